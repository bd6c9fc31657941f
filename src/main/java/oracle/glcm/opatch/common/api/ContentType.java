/*
 * Kinds of patch content, binary or configuration, as held by PatchInventory.PatchCharacteristics.
 */
package oracle.glcm.opatch.common.api;

public enum ContentType {
    BINARY,
    CONFIG
}
