package oracle.glcm.opatch.common.api;

/**
 * Checked exception thrown when an inventory is loaded or read, with or without a wrapped cause.
 */
public class DomainInventoryLoadingException extends Exception {
    public DomainInventoryLoadingException(String message) {
        super(message);
    }

    public DomainInventoryLoadingException(String message, Throwable cause) {
        super(message, cause);
    }
}
