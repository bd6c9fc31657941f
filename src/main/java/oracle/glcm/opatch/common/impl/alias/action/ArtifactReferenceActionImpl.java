/*
 * Pairs one artifact reference with the action to take on it (add, delete or update, as converted
 * by the service). Instances come only from the nested Builder, whose build hands itself to the
 * private constructor, and the object has no setters once built. Equality, hashing and ordering
 * all read both fields, so both must be non-null before an instance goes into a hash set or is
 * sorted.
 */
package oracle.glcm.opatch.common.impl.alias.action;

import oracle.glcm.opatch.common.api.alias.ArtifactReference;
import oracle.glcm.opatch.common.api.alias.action.ActionType;
import oracle.glcm.opatch.common.api.alias.action.ArtifactReferenceAction;

public class ArtifactReferenceActionImpl implements ArtifactReferenceAction
{
    private ArtifactReference artifactReference;
    private ActionType action;
    
    /**
     * Copies the builder's values as they stand now, so later setter calls on the same builder do
     * not change objects already built.
     */
    private ArtifactReferenceActionImpl(ArtifactReferenceActionImpl.Builder builder)
    {
        this.artifactReference = builder.artifactReference;
        this.action = builder.action;
    }
    
    @Override
    public ArtifactReference getArtifactReference()
    {
        return artifactReference;
    }

    @Override
    public ActionType getAction()
    {
        return action;
    }
    
    public static class Builder implements ArtifactReferenceAction.Builder
    {
        private ArtifactReference artifactReference;
        private ActionType action;

        public Builder(String maintenanceAliasKey, ArtifactReference artifactReference, ActionType action)
        {
            this.artifactReference = artifactReference;
            this.action = action;
        }

        public ArtifactReferenceAction.Builder setArtifactReference(ArtifactReference artifactReference)
        {
            this.artifactReference = artifactReference;
            return this;
        }

        public ArtifactReferenceAction.Builder setAction(ActionType action)
        {
            this.action = action;
            return this;
        }

        @Override
        public ArtifactReferenceAction build()
        {
            return new ArtifactReferenceActionImpl(this);
        }
    }
    
    /**
     * Combines the reference hash and the action hash with the usual 31 multiplier from seed 7,
     * matching the two fields that equals compares; a null field throws NullPointerException.
     */
    @Override
    public int hashCode()
    {
        int result = 7;
        result = 31 * result + artifactReference.hashCode();
        result = 31 * result + action.hashCode();
        return result;
    }
    
    @Override
    public boolean equals(Object obj)
    {
        boolean isEqual = false;
        if (this == obj)
        {
            isEqual = true;
        }
        else
        {
            // Accepts any ArtifactReferenceAction implementation and reads the other side through
            // its getters rather than its fields.
            if (obj instanceof ArtifactReferenceAction)
            {
                ArtifactReferenceAction artifactReferenceAction = (ArtifactReferenceAction) obj;
                isEqual = artifactReference.equals(artifactReferenceAction.getArtifactReference()) && action.equals(artifactReferenceAction.getAction());
            }
        }
        return isEqual;
    }

    /**
     * Orders by reference name, then reference version, then action. For example, name "a" sorts
     * before "b" whatever their versions, and the action decides only when both name and version
     * compare as zero.
     */
    @Override
    public int compareTo(ArtifactReferenceAction o)
    {
        int result = artifactReference.getName().compareTo(o.getArtifactReference().getName());
        if (result == 0)
        {
            result = artifactReference.getVersion().compareTo(o.getArtifactReference().getVersion());
            if (result == 0)
            {
                result = action.compareTo(o.getAction());
            }
        }
        return result;
    }
}
