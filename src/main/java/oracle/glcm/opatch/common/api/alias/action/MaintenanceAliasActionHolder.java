/*
 * Holds a set of alias actions and a set of mapping actions side by side, created through its
 * Builder.
 */
package oracle.glcm.opatch.common.api.alias.action;

import java.util.Set;

public interface MaintenanceAliasActionHolder {
	Set<MaintenanceAliasAction> getMaintenanceAliasActions();

	Set<MappingAction> getMappingActions();

	interface Builder {
		MaintenanceAliasActionHolder build();
	}
}
