/*
 * Records a check outcome and details for each component of one patch, keyed by component. The
 * constructor seeds an entry with null result and null details for every component the patch
 * lists, so later setResult calls update those entries in place. getHighLevelResult folds all
 * stored results through Result.getHighLevelResult, and the filter methods select entries whose
 * result is in a given set.
 */
package oracle.glcm.opatch.common.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.glcm.opatch.common.api.BasePatchFactory;
import oracle.glcm.opatch.common.api.ComponentCheckResult;
import oracle.glcm.opatch.common.api.Patch;
import oracle.glcm.opatch.common.api.PatchCheckResults;
import oracle.glcm.opatch.common.api.PatchInventory;
import oracle.glcm.opatch.common.api.Result;

public class PatchCheckResultsImpl implements PatchCheckResults {
	
	private Patch _patch;
	/**
	 * Insertion order follows the patch's component order, so values and filtered sets iterate in
	 * that order. getComponentCheckResults returns this map itself.
	 */
	private Map<PatchInventory.Component,ComponentCheckResult> _results = new LinkedHashMap<PatchInventory.Component,ComponentCheckResult>();
	
	/**
	 * The patch must be non-null because getComponents is called on it; a null component list
	 * leaves the map empty.
	 */
	public PatchCheckResultsImpl(Patch patch){
		_patch = patch;
		
		List<PatchInventory.Component> components = patch.getComponents();
		if(components != null){
			for(PatchInventory.Component c : components){
				setResult(c, null, null);
			}
		}
	}
	
	public Patch getPatch() {
		return _patch;
	}

	public Map<PatchInventory.Component, ComponentCheckResult> getComponentCheckResults() {
		return _results;
	}
	
	public ComponentCheckResult getComponentCheckResult(PatchInventory.Component component) {
		return getComponentCheckResults().get(component);
	}

	/**
	 * Entries that were never set still contribute a null result here; how that counts is left to
	 * Result.getHighLevelResult.
	 */
	public Result getHighLevelResult() {
		List<Result> results = new ArrayList<Result>();
		
		for(ComponentCheckResult r : getComponentCheckResults().values()){
			results.add(r.getResult());			
		}
		
		return Result.getHighLevelResult(results);
	}
	
	/**
	 * Creates the entry through BasePatchFactory on first use for a component. Both result and
	 * details are overwritten on each call, so passing null clears them.
	 */
	public void setResult(PatchInventory.Component component, Result result, String details){
		ComponentCheckResult r = _results.get(component);
		
		if(r == null){
			r = BasePatchFactory.instance().createComponentCheckResult(component);
			_results.put(component, r);
		}
		
		r.setResult(result);
		r.setDetails(details);
	}

	/**
	 * Null or empty varargs give an empty set. Because HashSet accepts null, passing null as one
	 * of the results matches entries that were seeded but never set.
	 */
	public Set<ComponentCheckResult> getComponentCheckResults(Result... results) {
		Set<ComponentCheckResult> matches = new LinkedHashSet<ComponentCheckResult>();
		
		if(results != null && results.length > 0){
			Set<Result> resultSet = new HashSet<Result>(Arrays.asList(results));
			
			for(ComponentCheckResult r : getComponentCheckResults().values()){
				if(resultSet.contains(r.getResult())){
					matches.add(r);
				}
			}
		}
		
		return matches;
	}
	
	/**
	 * A failure is any component whose result is ERR_NOT_FOUND or VERSION_MISMATCH.
	 */
	public Set<ComponentCheckResult> getFailureResults(){
		return getComponentCheckResults(Result.ERR_NOT_FOUND, Result.VERSION_MISMATCH);
	}
}
