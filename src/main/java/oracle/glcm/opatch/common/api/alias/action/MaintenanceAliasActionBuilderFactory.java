/*
 * Hands out builders for each kind of alias action: an artifact-reference action for one key, a
 * mapping action that groups such actions for a key into component, distribution and feature-set
 * sets, an alias action, and a holder that collects alias and mapping actions together.
 */
package oracle.glcm.opatch.common.api.alias.action;

import java.util.Set;

import oracle.glcm.opatch.common.api.alias.ArtifactReference;
import oracle.glcm.opatch.common.api.alias.MaintenanceAlias;

public interface MaintenanceAliasActionBuilderFactory {
	ArtifactReferenceAction.Builder getArtifactReferenceActionBuilder(String maintenanceAliasKey,
			ArtifactReference artifactReference, ActionType action);

	MappingAction.Builder getMappingActionBuilder(String maintenanceAliasKey, Set<ArtifactReferenceAction> componentActions,
			Set<ArtifactReferenceAction> distributionActions, Set<ArtifactReferenceAction> featureSetActions);

	MaintenanceAliasAction.Builder getMaintenanceAliasActionBuilder(MaintenanceAlias maintenanceAlias, ActionType action);

	MaintenanceAliasActionHolder.Builder getMaintenanceAliasActionHolderBuilder(Set<MaintenanceAliasAction> maintenanceAliasActions,
			Set<MappingAction> mappingActions);
}
