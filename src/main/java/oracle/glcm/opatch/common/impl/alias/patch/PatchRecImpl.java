/*
 * Record of one patch: a UPI that must be non-empty, plus an id, a location and creation and
 * application times. It is filled through the nested Builder and checked when build() is called.
 * Equality and hash depend on the UPI alone, which makes patch sets hold at most one record per
 * UPI.
 */
package oracle.glcm.opatch.common.impl.alias.patch;

import java.util.Date;

import oracle.glcm.opatch.common.api.alias.MaintenanceAliasException;
import oracle.glcm.opatch.common.api.alias.patch.PatchRec;

public class PatchRecImpl implements PatchRec {
    
    String upi;
    String id;
    String patchLocation;
    Date creationTime;
    Date applicationTime;

    /**
     * Only the UPI is validated; the id, location and both times may be left null by the Builder.
     */
    private PatchRecImpl(Builder builder) throws MaintenanceAliasException
    {
        String upi = builder.upi;
        if(upi == null || upi.isEmpty())
        {
            throw new MaintenanceAliasException("Can not convert an invalid value to patch upi");
        }
        else
        {
            this.upi = upi;
            id = builder.id;
            patchLocation = builder.patchLocation;
            // The Date objects are stored without copying, so changing a Date passed to the
            // Builder also changes this record.
            creationTime = builder.creationTime;
            applicationTime = builder.applicationTime;
        }
    }
    
    public String getUpi()
    {
        return upi;
    }

    public String getId() 
    {
        return id;
    }

    public String getPatchLocation() 
    {
        return patchLocation;
    }

    public Date getCreationTime() 
    {
        return creationTime;
    }

    public Date getApplicationTime() 
    {
        return applicationTime;
    }
    
    public static class Builder implements PatchRec.Builder
    {
        // primary key - patch upi
        String upi;
        // patch attributes
        String id;
        String patchLocation;
        Date creationTime;
        Date applicationTime;
        
        public Builder(String upi)
        {
            this.upi = upi;
        }
        
        public PatchRec.Builder setId(String id) 
        {
            this.id = id;
            return this;
        }
        
        public PatchRec.Builder setPatchLocation(String patchLocation) 
        {
            this.patchLocation = patchLocation;
            return this;
        }

        public PatchRec.Builder setCreationTime(Date creationTime) 
        {
            this.creationTime = creationTime;
            return this;
        }
        
        public PatchRec.Builder setApplicationTime(Date applicationTime) 
        {
            this.applicationTime = applicationTime;
            return this;
        }
        
        public PatchRec build() throws MaintenanceAliasException
        {
            return new PatchRecImpl(this);
        }

    }
    
    /**
     * Hash and equals use only the UPI, so two patches with the same UPI but different ids or
     * times count as the same element in a set.
     */
    public int hashCode() 
    {
        return upi.hashCode();
    }

    public boolean equals(Object obj) 
    {
        if (this == obj) 
        {
            return true;
        } 
        else if (obj instanceof PatchRec) 
        {
            PatchRec patch = (PatchRec) obj;
            // Compares against any PatchRec implementation, matching how retrievePatch looks
            // patches up by UPI.
            return this.upi.equals(patch.getUpi());
        } 
        else 
        {
            return false;
        }
    }

}
