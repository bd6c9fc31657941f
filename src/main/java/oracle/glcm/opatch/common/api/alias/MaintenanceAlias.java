/*
 * A maintenance alias: key, full alias text, product details, timestamp, patch type and level,
 * plus components, feature sets and distributions as name-version references.
 */
package oracle.glcm.opatch.common.api.alias;

import java.util.Collection;

public interface MaintenanceAlias {
	String getMaintenanceAliasKey();

	String getCompleteMaintenanceAlias();

	String getProduct();

	String getProductFamily();

	String getBundleType();

	String getVersion();

	String getTimestamp();

	String getPatchType();

	Collection<ArtifactReference> getComponents();

	Collection<ArtifactReference> getFeatureSets();

	Collection<ArtifactReference> getDistributions();

	String getPatchLevel();
}
