/*
 * A single shared factory that hands out builders for the four action types in this package, so
 * callers depend only on the builder interfaces. Every method creates a new builder on each call,
 * so builders are never shared between callers, and the factory keeps no state beyond its
 * instance. The service uses it to turn parsed alias data into actions and then into one holder.
 */
package oracle.glcm.opatch.common.impl.alias.action;

import java.util.Set;

import oracle.glcm.opatch.common.api.alias.ArtifactReference;
import oracle.glcm.opatch.common.api.alias.MaintenanceAlias;
import oracle.glcm.opatch.common.api.alias.action.ActionType;
import oracle.glcm.opatch.common.api.alias.action.ArtifactReferenceAction;
import oracle.glcm.opatch.common.api.alias.action.MaintenanceAliasAction;
import oracle.glcm.opatch.common.api.alias.action.MaintenanceAliasActionBuilderFactory;
import oracle.glcm.opatch.common.api.alias.action.MaintenanceAliasActionHolder;
import oracle.glcm.opatch.common.api.alias.action.MappingAction;

public class MaintenanceAliasActionBuilderFactoryImpl implements MaintenanceAliasActionBuilderFactory
{
    /**
     * volatile makes the fully constructed instance visible to other threads once it is assigned,
     * which the double-checked locking below relies on.
     */
    private volatile static MaintenanceAliasActionBuilderFactoryImpl instance = null;
    
    /**
     * The unlocked check gives a fast path once the instance exists. The second check inside the
     * lock makes sure two threads racing on first use still create only one instance.
     */
    public static MaintenanceAliasActionBuilderFactory getInstance()
    {
        if (instance == null)
        {
            synchronized (MaintenanceAliasActionBuilderFactoryImpl.class)
            {
                if (instance == null)
                {
                    instance = new MaintenanceAliasActionBuilderFactoryImpl();
                }
            }
        }
        return instance;
    }
    
    /**
     * The alias key is passed to the builder together with the reference and the action.
     */
    @Override
    public ArtifactReferenceAction.Builder getArtifactReferenceActionBuilder(String maintenanceAliasKey, ArtifactReference artifactReference, ActionType action)
    {
        return new ArtifactReferenceActionImpl.Builder(maintenanceAliasKey, artifactReference, action);
    }
    
    @Override
    public MappingAction.Builder getMappingActionBuilder(String maintenanceAliasKey, Set<ArtifactReferenceAction> componentActions, Set<ArtifactReferenceAction> distributionActions, Set<ArtifactReferenceAction> featureSetActions)
    {
        return new MappingActionImpl.Builder(maintenanceAliasKey, componentActions, distributionActions, featureSetActions);
    }

    @Override
    public MaintenanceAliasAction.Builder getMaintenanceAliasActionBuilder(MaintenanceAlias maintenanceAlias, ActionType action)
    {
        return new MaintenanceAliasActionImpl.Builder(maintenanceAlias, action);
    }

    @Override
    public MaintenanceAliasActionHolder.Builder getMaintenanceAliasActionHolderBuilder(Set<MaintenanceAliasAction> maintenanceAliasActions, Set<MappingAction> mappingActions)
    {
        return new MaintenanceAliasActionHolderImpl.Builder(maintenanceAliasActions, mappingActions);
    }
}
