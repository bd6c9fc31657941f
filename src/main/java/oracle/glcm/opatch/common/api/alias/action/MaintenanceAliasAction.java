/*
 * Pairs a maintenance alias with the kind of change made to it, is comparable for ordering, and is
 * built through its nested Builder.
 */
package oracle.glcm.opatch.common.api.alias.action;

import oracle.glcm.opatch.common.api.alias.MaintenanceAlias;

public interface MaintenanceAliasAction extends Comparable<MaintenanceAliasAction> {
	MaintenanceAlias getMaintenanceAlias();

	ActionType getAction();

	interface Builder {
		MaintenanceAliasAction build();
	}
}
