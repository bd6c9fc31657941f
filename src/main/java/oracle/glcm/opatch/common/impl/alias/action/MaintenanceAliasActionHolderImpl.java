/*
 * Bundles the two results of loading an alias file: the set of alias actions and the set of
 * mapping actions. The nested Builder takes both sets up front and can replace either one before
 * build. Build then passes the builder to the private constructor, which keeps the very same Set
 * references. Changes a caller makes to those sets after building therefore show through the
 * getters.
 */
package oracle.glcm.opatch.common.impl.alias.action;

import java.util.Set;

import oracle.glcm.opatch.common.api.alias.action.MaintenanceAliasAction;
import oracle.glcm.opatch.common.api.alias.action.MaintenanceAliasActionHolder;
import oracle.glcm.opatch.common.api.alias.action.MappingAction;

public class MaintenanceAliasActionHolderImpl implements MaintenanceAliasActionHolder
{
    /**
     * Package-private fields, set only from the builder in the constructor.
     */
    Set<MaintenanceAliasAction> maintenanceAliasActions;
    Set<MappingAction> mappingActions;
    
    private MaintenanceAliasActionHolderImpl(MaintenanceAliasActionHolderImpl.Builder builder)
    {
        this.maintenanceAliasActions = builder.maintenanceAliasActions;
        this.mappingActions = builder.mappingActions;
    }

    @Override
    public Set<MaintenanceAliasAction> getMaintenanceAliasActions()
    {
        return maintenanceAliasActions;
    }

    @Override
    public Set<MappingAction> getMappingActions()
    {
        return mappingActions;
    }
    
    public static class Builder implements MaintenanceAliasActionHolder.Builder
    {
        Set<MaintenanceAliasAction> maintenanceAliasActions;
        Set<MappingAction> mappingActions;

        /**
         * Either set may be null. The getters then return null, which the service's
         * getMappingActionMap treats as an empty result.
         */
        public Builder(Set<MaintenanceAliasAction> maintenanceAliasActions, Set<MappingAction> mappingActions)
        {
            super();
            this.maintenanceAliasActions = maintenanceAliasActions;
            this.mappingActions = mappingActions;
        }

        public MaintenanceAliasActionHolder.Builder setMaintenanceAliasActions(Set<MaintenanceAliasAction> maintenanceAliasActions)
        {
            this.maintenanceAliasActions = maintenanceAliasActions;
            return this;
        }

        public MaintenanceAliasActionHolder.Builder setMappingActions(Set<MappingAction> mappingActions)
        {
            this.mappingActions = mappingActions;
            return this;
        }

        @Override
        public MaintenanceAliasActionHolder build()
        {
            return new MaintenanceAliasActionHolderImpl(this);
        }
    }
}
