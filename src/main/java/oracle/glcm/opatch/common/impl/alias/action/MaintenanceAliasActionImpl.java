/*
 * Pairs a maintenance alias with the action to apply to it, and is built only through the nested
 * Builder. Identity rests on the alias key and the action alone: equals, hashCode and compareTo
 * ignore every other alias property, such as version or patch level. So when the service adds
 * actions to a HashSet, a second alias with the same key and action counts as a duplicate, and the
 * first one stays.
 */
package oracle.glcm.opatch.common.impl.alias.action;

import oracle.glcm.opatch.common.api.alias.MaintenanceAlias;
import oracle.glcm.opatch.common.api.alias.action.ActionType;
import oracle.glcm.opatch.common.api.alias.action.MaintenanceAliasAction;

public class MaintenanceAliasActionImpl implements MaintenanceAliasAction
{
    private MaintenanceAlias maintenanceAlias;
    private ActionType action;
    
    private MaintenanceAliasActionImpl(MaintenanceAliasActionImpl.Builder builder)
    {
        this.maintenanceAlias = builder.maintenanceAlias;
        this.action = builder.action;
    }
    
    @Override
    public MaintenanceAlias getMaintenanceAlias()
    {
        return maintenanceAlias;
    }

    @Override
    public ActionType getAction()
    {
        return action;
    }
    
    public static class Builder implements MaintenanceAliasAction.Builder
    {
        private MaintenanceAlias maintenanceAlias;
        private ActionType action;

        public Builder(MaintenanceAlias maintenanceAlias, ActionType action)
        {
            this.maintenanceAlias = maintenanceAlias;
            this.action = action;
        }

        public MaintenanceAliasAction.Builder setMaintenanceAlias(MaintenanceAlias maintenanceAlias)
        {
            this.maintenanceAlias = maintenanceAlias;
            return this;
        }

        public MaintenanceAliasAction.Builder setAction(ActionType action)
        {
            this.action = action;
            return this;
        }

        @Override
        public MaintenanceAliasAction build()
        {
            return new MaintenanceAliasActionImpl(this);
        }
    }
    
    /**
     * Hashes the alias key rather than the whole alias, staying consistent with equals; a null
     * alias, key or action throws NullPointerException.
     */
    @Override
    public int hashCode()
    {
        int result = 7;
        result = 31 * result + maintenanceAlias.getMaintenanceAliasKey().hashCode();
        result = 31 * result + action.hashCode();
        return result;
    }
    
    @Override
    public boolean equals(Object obj)
    {
        boolean isEquals = false;
        if (this == obj)
        {
            isEquals = true;
        }
        else
        {
            // Works with any MaintenanceAliasAction and reads the other side through its getters.
            if (obj instanceof MaintenanceAliasAction)
            {
                MaintenanceAliasAction maintenanceAliasAction = (MaintenanceAliasAction) obj;
                isEquals = maintenanceAlias.getMaintenanceAliasKey().equals(maintenanceAliasAction.getMaintenanceAlias().getMaintenanceAliasKey())
                        && action.equals(maintenanceAliasAction.getAction());
            }
        }
        return isEquals;
    }

    /**
     * Orders by alias key string, then by action. For example, keys "A1" and "B1" sort by key
     * alone, while two entries keyed "A1" fall back to comparing their actions.
     */
    @Override
    public int compareTo(MaintenanceAliasAction o)
    {
        int result = maintenanceAlias.getMaintenanceAliasKey().compareTo(o.getMaintenanceAlias().getMaintenanceAliasKey());
        if (result == 0)
        {
            result = action.compareTo(o.getAction());
        }
        return result;
    }
}
