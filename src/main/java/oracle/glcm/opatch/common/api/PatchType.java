package oracle.glcm.opatch.common.api;

/**
 * Overall patch kind returned by Patch.getPatchType, distinct from SystemPatchBundle.PatchType.
 */
public enum PatchType {
    SINGLETON_PATCH,
    COMPOSITE_PATCH,
    SYSTEM_PATCH,
    UNKNOWN_PATCH
}
