/*
 * Pairs an artifact reference with the kind of change made to it, is comparable for ordering, and
 * is built through its nested Builder.
 */
package oracle.glcm.opatch.common.api.alias.action;

import oracle.glcm.opatch.common.api.alias.ArtifactReference;

public interface ArtifactReferenceAction extends Comparable<ArtifactReferenceAction> {
	ArtifactReference getArtifactReference();

	ActionType getAction();

	interface Builder {
		ArtifactReferenceAction build();
	}
}
