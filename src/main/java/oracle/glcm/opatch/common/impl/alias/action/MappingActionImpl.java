/*
 * Groups, for one alias key, the actions to apply to its component, distribution and feature-set
 * artifact references. The nested Builder takes all four values up front and can replace the key,
 * distribution and feature-set values before build hands it to the private constructor. Identity
 * is the alias key alone: equals, hashCode and compareTo ignore the three action sets. Two
 * mappings with the same key but different contents therefore count as equal, and the service's
 * HashSet keeps whichever was added first.
 */
package oracle.glcm.opatch.common.impl.alias.action;

import java.util.Set;

import oracle.glcm.opatch.common.api.alias.action.ArtifactReferenceAction;
import oracle.glcm.opatch.common.api.alias.action.MappingAction;

public class MappingActionImpl implements MappingAction
{
    private String maintenanceAliasKey;
    /**
     * The three sets are the same objects handed to the builder; they are not copied, so later
     * changes to them show through the getters.
     */
    private Set<ArtifactReferenceAction> componentActions;
    private Set<ArtifactReferenceAction> distributionActions;
    private Set<ArtifactReferenceAction> featureSetActions;
    
    private MappingActionImpl(MappingActionImpl.Builder builder)
    {
        this.maintenanceAliasKey = builder.maintenanceAliasKey;
        this.componentActions = builder.componentActions;
        this.distributionActions = builder.distributionActions;
        this.featureSetActions = builder.featureSetActions;
    }
    
    @Override
    public String getMaintenanceAliasKey()
    {
        return maintenanceAliasKey;
    }

    @Override
    public Set<ArtifactReferenceAction> getComponentActions()
    {
        return componentActions;
    }
    
    @Override
    public Set<ArtifactReferenceAction> getDistributionActions()
    {
        return distributionActions;
    }
    
    @Override
    public Set<ArtifactReferenceAction> getFeatureSetActions()
    {
        return featureSetActions;
    }

    /**
     * The outer constructor reads these fields directly at build time, so values set after a build
     * affect only later builds.
     */
    public static class Builder implements MappingAction.Builder
    {
        private String maintenanceAliasKey;
        private Set<ArtifactReferenceAction> componentActions;
        private Set<ArtifactReferenceAction> distributionActions;
        private Set<ArtifactReferenceAction> featureSetActions;

        public Builder(String maintenanceAliasKey, Set<ArtifactReferenceAction> componentActions, Set<ArtifactReferenceAction> distributionActions, Set<ArtifactReferenceAction> featureSetActions)
        {
            this.maintenanceAliasKey = maintenanceAliasKey;
            this.componentActions = componentActions;
            this.distributionActions = distributionActions;
            this.featureSetActions = featureSetActions;
        }

        public MappingAction.Builder setMaintenanceAliasKey(String maintenanceAliasKey)
        {
            this.maintenanceAliasKey = maintenanceAliasKey;
            return this;
        }

        public MappingAction.Builder setDistributionActions(Set<ArtifactReferenceAction> distributionActions)
        {
            this.distributionActions = distributionActions;
            return this;
        }

        public MappingAction.Builder setFeatureSetActions(Set<ArtifactReferenceAction> featureSetActions)
        {
            this.featureSetActions = featureSetActions;
            return this;
        }

        @Override
        public MappingAction build()
        {
            return new MappingActionImpl(this);
        }
    }
    
    /**
     * Uses only the key's hash, matching equals; a null key throws NullPointerException.
     */
    @Override
    public int hashCode()
    {
        return maintenanceAliasKey.hashCode();
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj instanceof MappingAction)
        {
            MappingAction mappingAction = (MappingAction) obj;
            return maintenanceAliasKey.equals(mappingAction.getMaintenanceAliasKey());
        }
        return false;
    }

    /**
     * Plain string order on the key, so "A2" sorts before "B1"; comparing an instance whose key is
     * null throws NullPointerException.
     */
    @Override
    public int compareTo(MappingAction o)
    {
        return maintenanceAliasKey.compareTo(o.getMaintenanceAliasKey());
    }
}
