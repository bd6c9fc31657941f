/*
 * Replays maintenance alias changes recorded by applied patches onto the alias service of a home
 * directory, then returns the resulting alias list. The constructor loads the home's alias patch
 * record, if a readable file exists, and obtains the service. getAllMaintenanceAliasToDisplay then
 * walks the patches in time order and loads each patch's action file. Alias-level actions run
 * first, with ADD actions rebuilt to carry their mappings. Mapping actions run afterwards, only
 * for aliases not added or deleted in that patch, and every change goes through the shared
 * _service.
 */
package oracle.glcm.opatch.common.impl.alias.patch;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.glcm.opatch.common.api.alias.ArtifactReference;
import oracle.glcm.opatch.common.api.alias.MaintenanceAlias;
import oracle.glcm.opatch.common.api.alias.MaintenanceAliasBuilderFactory;
import oracle.glcm.opatch.common.api.alias.MaintenanceAliasException;
import oracle.glcm.opatch.common.api.alias.MaintenanceAliasInventory;
import oracle.glcm.opatch.common.api.alias.MaintenanceAliasService;
import oracle.glcm.opatch.common.api.alias.action.ActionType;
import oracle.glcm.opatch.common.api.alias.action.ArtifactReferenceAction;
import oracle.glcm.opatch.common.api.alias.action.MaintenanceAliasAction;
import oracle.glcm.opatch.common.api.alias.action.MaintenanceAliasActionHolder;
import oracle.glcm.opatch.common.api.alias.action.MappingAction;
import oracle.glcm.opatch.common.api.alias.patch.MaintenanceAliasPatchHandler;
import oracle.glcm.opatch.common.api.alias.patch.MaintenanceAliasPatchRec;
import oracle.glcm.opatch.common.api.alias.patch.PatchRec;
import oracle.glcm.opatch.common.helpers.MaintenanceAliasActionInfoHelper;
import oracle.glcm.opatch.common.helpers.MaintenanceAliasInfoHelper;
import oracle.glcm.opatch.common.impl.alias.MaintenanceAliasInventoryImpl;
import oracle.glcm.opatch.common.impl.alias.action.MaintenanceAliasActionImpl;
import oracle.glcm.opatch.common.impl.alias.action.MaintenanceAliasActionService;

public class MaintenanceAliasPatchHandlerImpl implements
		MaintenanceAliasPatchHandler {
	private static final Logger _logger = Logger.getLogger(
			MaintenanceAliasPatchHandlerImpl.class.getName());
    
	/**
	 * Home directory path from which both the alias patch file path and the alias service are
	 * derived.
	 */
	private String _oracleHome;
	//Represents the patch contents for the patch being applied
	private MaintenanceAliasPatchRec _maPatch = null;
	//Represents the Alias List for ORACLE_HOME
	private MaintenanceAliasService _service = null;
	public static final String ADD_ACTION = "ADD";
	public static final String UPDATE_ACTION = "UPDATE";
	public static final String DELETE_ACTION = "DELETE";
	/**
	 * 
	 * @param oracleHome Used to construct paths
	 * @throws MaintenanceAliasException
	 */
	public MaintenanceAliasPatchHandlerImpl(String oracleHome) throws MaintenanceAliasException{
		this._oracleHome = oracleHome;
		try {
			File mapatch_file = new File(
					MaintenanceAliasActionInfoHelper.getInstance()
					.getMaintenanceAliasPatchPath(_oracleHome));
			// Without a readable regular file the patch record stays null, so no patch actions are
			// replayed and the service's aliases are shown as they are.
			_maPatch = (mapatch_file != null && mapatch_file.exists() && mapatch_file.isFile() && mapatch_file.canRead()) ? 
					MaintenanceAliasPatchService.getInstance().loadMaintenanceAliasPatch(mapatch_file) : null;
			_service = MaintenanceAliasInfoHelper.getInstance().getMaintenanceAliasService(_oracleHome);
		} catch (MaintenanceAliasException e) {
			_logger.log(Level.FINE, e.getMessage());
			// Errors from loading the patch record or obtaining the service are logged at FINE and
			// rethrown with the same message, so construction fails instead of yielding a half-set
			// handler.
			throw (new MaintenanceAliasException(e.getMessage(), e));

		}
	}

	public Collection<MaintenanceAlias> getAllMaintenanceAliasToDisplay()
			throws MaintenanceAliasException {

		// Replaying changes _service itself, so the inventory built next reflects the alias state
		// after the recorded patches.
		if (_maPatch != null) {
			patchingMaintenanceAlias();
		}
		MaintenanceAliasInventory maInv = new MaintenanceAliasInventoryImpl(_service);
		return maInv.getAllMaintenanceAliases();
	}
	
	/*
	 * 
	 * Loops through all the actions of each applied patch, in order.
	 * Ignore all the mapping actions that are part of an ADD or DELETE maintenance alias action as they are implicitly processed by the service
	 */
	private void patchingMaintenanceAlias() throws MaintenanceAliasException {
		Set<PatchRec> patches = _maPatch.getPatchRecs();
		// Patches are replayed in sortPatchList order, so an alias added by one patch already
		// exists when a later patch updates or deletes it.
		List<PatchRec> patcheslist = sortPatchList(patches);
		for (PatchRec patch : patcheslist) {
			String patchLoc = patch.getPatchLocation();
			String patchFileLoc = MaintenanceAliasActionInfoHelper.getInstance()
										.getMaintenanceAliasInfoPathFromPatch(patchLoc);
			//Contains the maintenance alias keys that are added or deleted, used to ignore the mappings for these 
			//Maintenance Alias as they are handled by the service
			Set<String> patched = new HashSet<>();
			
			try {
				MaintenanceAliasActionService maService = MaintenanceAliasActionService.getInstance();
				MaintenanceAliasActionHolder maHolder = maService.loadMaintenanceAliasAction(new File(patchFileLoc));
				Set<MaintenanceAliasAction> maliases = maHolder.getMaintenanceAliasActions();
				Set<MappingAction> mappings = maHolder.getMappingActions();
				Map<String,MappingAction> maps = maService.getMappingActionMap(maHolder);
				for (MaintenanceAliasAction malias : maliases) {
					// For an ADD, the mapping action with the same alias key supplies the
					// references, so the alias is created already holding them.
					if (malias.getAction().toString().equals(ADD_ACTION)){
						MappingAction ma = maps.get(malias.getMaintenanceAlias().getMaintenanceAliasKey());
						malias = addMappingsToMA(malias,ma);
					}
					patchMaintenanceAliasInfo(malias);
					if (malias.getAction().toString().equals(DELETE_ACTION) ||
							malias.getAction().toString().equals(ADD_ACTION)) {
						// Keys added or deleted here are recorded so the second loop skips their
						// mapping actions; for an UPDATE the mappings are still applied one by one
						// below.
						patched.add(malias.getMaintenanceAlias().getMaintenanceAliasKey());						
					}
				}
	
				// Mapping actions run only after all alias actions of this patch, so they act on
				// aliases as they stand after this patch's alias changes.
				for (MappingAction mapping : mappings) {
					String key = mapping.getMaintenanceAliasKey();
					if (!patched.contains(key)){
						patchArtifactReference(mapping);
					}
				}
			} catch (MaintenanceAliasException e) {
				// The first failure stops the whole replay and the message gains the failing patch
				// id; changes already made to the service by earlier patches or actions are not
				// undone here.
				StringBuffer sb = new StringBuffer(e.getMessage());
				sb.append("\r\n");
				sb.append("Failed in patch: " + patch.getId());
				throw (new MaintenanceAliasException(sb.toString(), e));
			}
		}
	}

	//Rebuilds the maintenance alias so that it carries only the mappings associated with it
	private MaintenanceAliasAction addMappingsToMA (MaintenanceAliasAction malias, MappingAction map) {
		// References are listed as components, then distributions, then feature sets; only each
		// reference's name and version are copied, so the per-reference action types are dropped.
		List <ArtifactReference> mappings = new ArrayList<>();
		MaintenanceAliasBuilderFactory builder = MaintenanceAliasInfoHelper.getInstance().getMaintenanceAliasBuilderFactory();
		MaintenanceAlias tmpma = malias.getMaintenanceAlias();
		
		
		for (ArtifactReferenceAction comp : map.getComponentActions()) {
			mappings.add(builder.getComponentArtifactReferenceBuilder(
					comp.getArtifactReference().getName(),comp.getArtifactReference().getVersion()).
					build());
		}
		for (ArtifactReferenceAction dist : map.getDistributionActions()) {
			mappings.add(builder.getDistributionArtifactReferenceBuilder(
					dist.getArtifactReference().getName(),dist.getArtifactReference().getVersion()).
					build());
		}
		for (ArtifactReferenceAction fsa : map.getFeatureSetActions()) {
			mappings.add(builder.getFeatureSetArtifactReferenceBuilder(
					fsa.getArtifactReference().getName(),fsa.getArtifactReference().getVersion()).
					build());
		}
		// Every other alias field, patch level included, is carried over from the original, and
		// the result is wrapped in a new action with the original action type.
		MaintenanceAlias ma = builder.getMaintenanceAliasBuilder(tmpma.getProductFamily(), tmpma.getMaintenanceAliasKey(),
				tmpma.getProduct(), tmpma.getBundleType(), tmpma.getVersion(), tmpma.getTimestamp(), tmpma.getPatchType(), mappings).setPatchLevel(tmpma.getPatchLevel()).build();
		return new MaintenanceAliasActionImpl.Builder(ma,malias.getAction()).build();
	}
	
	/**
	 * Orders ascending by application time, breaking ties by creation time; for example A (applied
	 * 10, created 5), B (applied 10, created 3) and C (applied 9) come out as C, B, A.
	 */
	private List<PatchRec> sortPatchList(Set<PatchRec> patches){
		//Sorts by application time, then by creation time
		List<PatchRec> patchesList = new ArrayList<PatchRec>();
		for (PatchRec patch: patches) {
			patchesList.add(patch);
		}

		Collections.sort(patchesList,new  
				Comparator<PatchRec>(){  
					@Override
					public int compare(PatchRec arg0, PatchRec arg1) {
						if(arg0.getApplicationTime().compareTo(arg1.getApplicationTime()) == 0) 							
							return arg0.getCreationTime().compareTo(arg1.getCreationTime()); 
						else 
							return arg0.getApplicationTime().compareTo(arg1.getApplicationTime());  
					}  
		});

		return patchesList;
	}

	private void patchMaintenanceAliasInfo(MaintenanceAliasAction malias) throws MaintenanceAliasException{
		ActionType action = malias.getAction();
		MaintenanceAlias ma = malias.getMaintenanceAlias();
		boolean ispatched = false;
			// Each service call reports success as a boolean; a false result becomes an exception
			// naming the action and alias key, while action types other than these three are
			// passed over.
			switch (action){
			case ADD :
				ispatched = _service.addMaintenanceAlias(ma);
				break;
			case UPDATE:
				ispatched = _service.updateMaintenanceAlias(ma);
				break;
			case DELETE:
				ispatched =_service.deleteMaintenanceAlias(ma);
				break;
			default:
				//Ignore other actions
				ispatched = true;
				break;
			}
		if (!ispatched){
			throw new MaintenanceAliasException("Failed to " + action + " Maintenance Alias: " + ma.getMaintenanceAliasKey());
		}
	}
	
	/**
	 * Applies one mapping action's component, feature set and distribution reference actions to
	 * the alias with its key.
	 */
	private void patchArtifactReference(MappingAction mappingAction) throws MaintenanceAliasException{
		String maliaskey = mappingAction.getMaintenanceAliasKey();
		// Merging into a HashSet gives no fixed order across the three kinds, and references equal
		// to one another are applied once.
		Set<ArtifactReferenceAction> mappings = new HashSet<>();
		boolean ispatched = false;
		mappings.addAll(mappingAction.getComponentActions());
		mappings.addAll(mappingAction.getFeatureSetActions());
		mappings.addAll(mappingAction.getDistributionActions());
		for (ArtifactReferenceAction mapping : mappings) {
			ActionType action = mapping.getAction();
			ArtifactReference map = mapping.getArtifactReference();
			switch (action) {
			case ADD :
				ispatched= _service.addMaintenanceAliasMapping(maliaskey, map);
				break;
			case UPDATE:
				ispatched= _service.updateMaintenanceAliasMapping(maliaskey, map);
				break;
			case DELETE:
				ispatched=_service.deleteMaintenanceAliasMapping(maliaskey, map);
				break;
			// Unlike alias-level actions, a mapping action type other than ADD, UPDATE or DELETE
			// fails the patch.
			default:
				//other actions on a mapping are treated as failures
				ispatched=false;
				break;
			}
			// The loop stops at the first failed reference; references already applied stay
			// applied in the service.
			if (!ispatched){
				throw new MaintenanceAliasException("Failed to " + mapping.getAction() 
				+ " Maintenance Alias mapping: " + mapping.getArtifactReference().getName() 
				+ " " + mapping.getArtifactReference().getVersion());
			}
		}

	}
}
