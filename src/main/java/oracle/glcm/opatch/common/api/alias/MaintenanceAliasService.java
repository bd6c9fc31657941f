/*
 * Alias methods take a whole MaintenanceAlias, while mapping methods name the alias by key and
 * change one artifact reference in its mapping; every method declares MaintenanceAliasException.
 */
package oracle.glcm.opatch.common.api.alias;

// Edits to the Oracle home's maintenance alias info; each method returns false on failure
public interface MaintenanceAliasService {
	boolean addMaintenanceAlias(MaintenanceAlias maintenanceAlias) throws MaintenanceAliasException;

	boolean updateMaintenanceAlias(MaintenanceAlias maintenanceAlias) throws MaintenanceAliasException;

	boolean deleteMaintenanceAlias(MaintenanceAlias maintenanceAlias) throws MaintenanceAliasException;

	boolean addMaintenanceAliasMapping(String maintenanceAliasKey, ArtifactReference artifact) throws MaintenanceAliasException;

	boolean updateMaintenanceAliasMapping(String maintenanceAliasKey, ArtifactReference artifact) throws MaintenanceAliasException;

	boolean deleteMaintenanceAliasMapping(String maintenanceAliasKey, ArtifactReference artifact) throws MaintenanceAliasException;
}
