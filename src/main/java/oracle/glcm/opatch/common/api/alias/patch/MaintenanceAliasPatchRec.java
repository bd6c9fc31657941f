/*
 * Mutable record of alias records and patch records, with add methods that return a boolean
 * result, built through its Builder.
 */
package oracle.glcm.opatch.common.api.alias.patch;

import java.util.Set;

public interface MaintenanceAliasPatchRec {
	Set<MaintenanceAliasRec> getMaintenanceAliasRecs();

	Set<PatchRec> getPatchRecs();

	boolean addMaintenanceAliasRec(MaintenanceAliasRec maintenanceAliasRec);

	boolean addPatchRec(PatchRec patchRec);

	interface Builder {
		MaintenanceAliasPatchRec build();
	}
}
