/*
 * Links one alias key to a set of patch UPIs, which can be given to the builder or added later one
 * at a time; build may throw MaintenanceAliasException.
 */
package oracle.glcm.opatch.common.api.alias.patch;

import java.util.Set;

import oracle.glcm.opatch.common.api.alias.MaintenanceAliasException;

public interface MaintenanceAliasRec {
	String getMaintenanceAliasKey();

	Set<String> getPatchUpis();

	boolean addPatchUpi(String patchUpi);

	interface Builder {
		Builder setPatchUpis(Set<String> patchUpis);

		MaintenanceAliasRec build() throws MaintenanceAliasException;
	}
}
