package oracle.glcm.opatch.common.api.alias;

import java.util.List;

/**
 * Hands out builders: reference builders for components, feature sets and distributions, and an
 * alias builder that takes the alias fields plus a list of references.
 */
public interface MaintenanceAliasBuilderFactory {
	ArtifactReferenceBuilder getComponentArtifactReferenceBuilder(String name, String version);

	ArtifactReferenceBuilder getFeatureSetArtifactReferenceBuilder(String name, String version);

	ArtifactReferenceBuilder getDistributionArtifactReferenceBuilder(String name, String version);

	/**
	 * Patch level is not a parameter here; it is set afterwards through
	 * MaintenanceAliasBuilder.setPatchLevel.
	 */
	MaintenanceAliasBuilder getMaintenanceAliasBuilder(String productFamily, String maintenanceAliasKey,
			String product, String bundleType, String version, String timestamp, String patchType,
			List<ArtifactReference> mapping);
}
