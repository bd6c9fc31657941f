package oracle.glcm.opatch.common.api;

/**
 * Sub-type of a patch, interim, bundle or overlay, used by Patch and PatchInventory.
 */
public enum PatchSubType {
    INTERIM,
    BUNDLE,
    OVERLAY
}
