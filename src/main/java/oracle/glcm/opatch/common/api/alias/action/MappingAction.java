/*
 * Changes to the mapping of one alias key, kept as separate sets of artifact-reference actions for
 * components, distributions and feature sets; comparable and built through its Builder.
 */
package oracle.glcm.opatch.common.api.alias.action;

import java.util.Set;

public interface MappingAction extends Comparable<MappingAction> {
	String getMaintenanceAliasKey();

	Set<ArtifactReferenceAction> getComponentActions();

	Set<ArtifactReferenceAction> getDistributionActions();

	Set<ArtifactReferenceAction> getFeatureSetActions();

	interface Builder {
		MappingAction build();
	}
}
