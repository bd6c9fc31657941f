/*
 * A name and version pair made by ArtifactReferenceBuilder.build.
 */
package oracle.glcm.opatch.common.api.alias;

public interface ArtifactReference {
	String getName();

	String getVersion();
}
