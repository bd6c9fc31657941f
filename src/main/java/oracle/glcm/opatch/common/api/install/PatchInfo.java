/*
 * Describes one patch for install operations: its ids and subtype, the components it touches with
 * their check results, the files it affects by state, and descriptive data such as bugs,
 * prerequisites and superseded patches. Instances come from the nested Builder, where each method
 * sets one field and returns a Builder so calls can chain before build.
 */
package oracle.glcm.opatch.common.api.install;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.glcm.opatch.common.api.ComponentCheckResult;
import oracle.glcm.opatch.common.api.PatchSubType;

public interface PatchInfo {
	String getPatchId();

	String getPatchUpi();

	PatchSubType getPatchSubType();

	/**
	 * Each component maps to its own check result.
	 */
	Map<ComponentInfo, ComponentCheckResult> getPatchComponents();

	List<InventoryComponentInfo> getInventoryComponents();

	Map<FileState, List<File>> getAffectedFiles();

	boolean isRollBack();

	List<String> getBugList();

	String getDescription();

	List<String> getPreReqs();

	List<Locale> getLanguages();

	List<String> getSupersededPatches();

	Calendar getAppliedDate();

	interface Builder {
		Builder patchId(String patchId);

		Builder patchUpi(String patchUpi);

		Builder patchSubType(PatchSubType patchSubType);

		Builder patchComponents(Map<ComponentInfo, ComponentCheckResult> patchComponents);

		Builder inventoryComponents(List<InventoryComponentInfo> inventoryComponents);

		Builder affectedFiles(Map<FileState, List<File>> affectedFiles);

		Builder rollBack(boolean rollBack);

		Builder bugList(List<String> bugList);

		Builder description(String description);

		Builder preReqs(List<String> preReqs);

		Builder languages(List<Locale> languages);

		Builder supersededPatches(List<String> supersededPatches);

		Builder appliedDate(Calendar appliedDate);

		PatchInfo build();
	}
}
