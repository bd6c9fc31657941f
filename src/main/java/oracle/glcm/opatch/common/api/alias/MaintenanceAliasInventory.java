/*
 * Returns every maintenance alias of an inventory, declaring MaintenanceAliasException for
 * failures.
 */
package oracle.glcm.opatch.common.api.alias;

import java.util.Collection;

public interface MaintenanceAliasInventory {
	Collection<MaintenanceAlias> getAllMaintenanceAliases() throws MaintenanceAliasException;
}
