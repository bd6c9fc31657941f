package oracle.glcm.opatch.common.api;

/**
 * Message-only checked exception thrown by patch creation and patch lookups.
 */
public class PatchNotFoundException extends Exception {
    public PatchNotFoundException(String message) {
        super(message);
    }
}
