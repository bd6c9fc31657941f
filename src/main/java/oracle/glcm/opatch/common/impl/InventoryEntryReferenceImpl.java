package oracle.glcm.opatch.common.impl;

import oracle.glcm.opatch.common.api.InventoryEntryReferenceType;
import oracle.glcm.opatch.common.impl.pad.InventoryEntryReference;

/**
 * <code>InventoryEntryReferenceImpl</code> is an implementation class of InventoryEntryReferences.
 */
public class InventoryEntryReferenceImpl implements
        oracle.glcm.opatch.common.api.InventoryEntryReferenceType {
    
    /**
     * All getters and setters delegate to this object, so changes are shared with whoever else
     * holds it.
     */
    private InventoryEntryReference ief=null;
    
    /**
     * Constructs a new InventoryEntryReferenceImpl wrapping the given reference
     * @param ief
     */
    public InventoryEntryReferenceImpl(InventoryEntryReference  ief) {
        // The reference is kept, not copied; passing null makes every later getter and setter
        // throw.
        this.ief=ief;
    }
    
    /**
     * Constructs a new InventoryEntryReference
     * @param type
     * @param key
     */
    public InventoryEntryReferenceImpl(String type, String key) {
        ief = new InventoryEntryReference();
        ief.setInventoryType(type);
        ief.setKey(key);
    }

    /**
     * Starts with a reference whose type and key are unset until the setters are called.
     */
    protected InventoryEntryReferenceImpl() {
       ief=new InventoryEntryReference();
    }
    
    /* (non-Javadoc)
     * @see oracle.glcm.opatch.common.api.InventoryEntryReferenceType#getType()
     */
    public String getType() {
        return ief.getInventoryType();
    }

    /* (non-Javadoc)
     * @see oracle.glcm.opatch.common.api.InventoryEntryReferenceType#getKey()
     */
    public String getKey() {
        return ief.getKey();
    }

    public void setType(String type) {
        ief.setInventoryType(type);
    }

    public void setKey(String key) {
        ief.setKey(key);
    }

    /**
     * Converts a InventoryEntryReferenceType object into an InventoryEntryReference
     * @param ieft
     * @return InventoryEntryReference created from input object ieft
     */
    public static InventoryEntryReference convertToInventoryEntryReference(
            InventoryEntryReferenceType ieft) {
        
        // Builds a separate object holding only the type and key; a null argument throws
        // NullPointerException.
        InventoryEntryReference result= new InventoryEntryReference();
        result.setInventoryType(ieft.getType());
        result.setKey(ieft.getKey());
        return result;
    }
}
