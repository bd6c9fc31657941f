package oracle.glcm.opatch.common.api;

/**
 * A changeable type-and-key pair that PatchConfigAction uses to reference inventory entries.
 */
public interface InventoryEntryReferenceType {
    String getType();

    String getKey();

    void setType(String type);

    void setKey(String key);
}
