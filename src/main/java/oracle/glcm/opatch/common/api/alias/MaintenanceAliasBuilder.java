package oracle.glcm.opatch.common.api.alias;

/**
 * Chained builder: setPatchLevel returns the builder, then build makes the alias.
 */
public interface MaintenanceAliasBuilder {
	MaintenanceAliasBuilder setPatchLevel(String patchLevel);

	MaintenanceAlias build();
}
