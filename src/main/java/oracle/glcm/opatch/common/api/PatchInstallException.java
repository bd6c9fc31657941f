package oracle.glcm.opatch.common.api;

/**
 * Checked exception thrown by PatchFastInstall.apply, with an optional wrapped cause.
 */
public class PatchInstallException extends Exception {
    public PatchInstallException(String message) {
        super(message);
    }

    public PatchInstallException(String message, Throwable cause) {
        super(message, cause);
    }
}
