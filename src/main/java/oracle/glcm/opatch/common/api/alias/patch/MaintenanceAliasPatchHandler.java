/*
 * Supplies the maintenance aliases to display, declaring MaintenanceAliasException for failures.
 */
package oracle.glcm.opatch.common.api.alias.patch;

import java.util.Collection;

import oracle.glcm.opatch.common.api.alias.MaintenanceAlias;
import oracle.glcm.opatch.common.api.alias.MaintenanceAliasException;

public interface MaintenanceAliasPatchHandler {
	Collection<MaintenanceAlias> getAllMaintenanceAliasToDisplay() throws MaintenanceAliasException;
}
