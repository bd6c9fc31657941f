/*
 * Hands out builders for patch records keyed by UPI, alias records keyed by alias key, and the
 * record that joins sets of both.
 */
package oracle.glcm.opatch.common.api.alias.patch;

import java.util.Set;

public interface MaintenanceAliasPatchBuilderFactory {
	PatchRec.Builder getPatchRecBuilder(String upi);

	MaintenanceAliasRec.Builder getMaintenanceAliasRecBuilder(String maintenanceAliasKey);

	MaintenanceAliasPatchRec.Builder getMaintenanceAliasPatchRecBuilder(Set<MaintenanceAliasRec> maintenanceAliasRecs,
			Set<PatchRec> patchRecs);
}
