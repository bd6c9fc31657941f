/*
 * Builds one ArtifactReference; builders come from MaintenanceAliasBuilderFactory with a name and
 * version.
 */
package oracle.glcm.opatch.common.api.alias;

public interface ArtifactReferenceBuilder {
	ArtifactReference build();
}
