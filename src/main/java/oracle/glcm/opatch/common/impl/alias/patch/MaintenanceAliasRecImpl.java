/*
 * Record of one maintenance alias: a key that must be non-empty plus a mutable set of patch UPIs.
 * It is created only through the nested Builder, and its equality and hash use the key alone.
 */
package oracle.glcm.opatch.common.impl.alias.patch;

import java.util.HashSet;
import java.util.Set;

import oracle.glcm.opatch.common.api.alias.MaintenanceAliasException;
import oracle.glcm.opatch.common.api.alias.patch.MaintenanceAliasRec;

public class MaintenanceAliasRecImpl implements MaintenanceAliasRec {

    String maintenanceAliasKey;
    Set<String> patchUpis;
    
    /**
     * Validation happens here, so an invalid key set on the Builder only fails when build() is
     * called.
     */
    private MaintenanceAliasRecImpl(Builder builder) throws MaintenanceAliasException
    {
        String maintenanceAliasKey = builder.maintenanceAliasKey;
        if(maintenanceAliasKey == null || maintenanceAliasKey.isEmpty())
        {
            throw new MaintenanceAliasException("Can not convert an invalid value to maintenance alias key");
        }
        else
        {
            this.maintenanceAliasKey = maintenanceAliasKey;
            // The builder's set is stored as is, not copied, so addPatchUpi and delPatchUpi change
            // the same set object the caller passed to setPatchUpis.
            patchUpis = builder.patchUpis;
        }
    }
    
    public String getMaintenanceAliasKey() 
    {
        return maintenanceAliasKey;
    }
    
    public Set<String> getPatchUpis() 
    {
        return patchUpis;
    }
    
    /**
     * Returns true only if the UPI was not already in the set.
     */
    public boolean addPatchUpi(String patchUpi)
    {
        return patchUpis.add(patchUpi);
    }

    public boolean delPatchUpi(String patchUpi) 
    {
        return patchUpis.remove(patchUpi);
    }
    
    public static class Builder implements MaintenanceAliasRec.Builder
    {
        String maintenanceAliasKey;
        /**
         * Defaults to an empty set, so building without setPatchUpis gives an alias with no UPIs.
         */
        Set<String> patchUpis = new HashSet<String>();
        
        public Builder(String maintenanceAliasKey)
        {
            this.maintenanceAliasKey = maintenanceAliasKey;
        }
        
        public MaintenanceAliasRec.Builder setPatchUpis(Set<String> patchUpis) 
        {
            this.patchUpis = patchUpis;
            return this;
        }
        
        public MaintenanceAliasRec build() throws MaintenanceAliasException
        {
            return new MaintenanceAliasRecImpl(this);
        }
    }

    /**
     * Only the key counts, so two aliases with the same key but different UPIs are equal and a
     * HashSet keeps just one of them.
     */
    public int hashCode() 
    {
        return maintenanceAliasKey.hashCode();
    }

    public boolean equals(Object obj) {
        if (this == obj) 
        {
            return true;
        } 
        else if (obj instanceof MaintenanceAliasRec) 
        {
            MaintenanceAliasRec maintenanceAlias = (MaintenanceAliasRec) obj;
            // Compares against any MaintenanceAliasRec implementation, not only this class.
            return this.maintenanceAliasKey.equals(maintenanceAlias.getMaintenanceAliasKey());
        } 
        else 
        {
            return false;
        }
    }

}
