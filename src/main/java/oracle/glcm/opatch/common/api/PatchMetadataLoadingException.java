package oracle.glcm.opatch.common.api;

/**
 * Checked exception thrown when patch metadata cannot be loaded, e.g. by PatchFactory.createPatch,
 * with an optional cause.
 */
public class PatchMetadataLoadingException extends Exception {
    public PatchMetadataLoadingException(String message) {
        super(message);
    }

    public PatchMetadataLoadingException(String message, Throwable cause) {
        super(message, cause);
    }
}
