package oracle.glcm.opatch.common.api;

/**
 * Checked exception thrown when an inventory write or update fails, with or without a wrapped
 * cause.
 */
public class DomainInventoryUpdatingException extends Exception {
    public DomainInventoryUpdatingException(String message) {
        super(message);
    }

    public DomainInventoryUpdatingException(String message, Throwable cause) {
        super(message, cause);
    }
}
