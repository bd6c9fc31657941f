package oracle.glcm.opatch.common.api;

/**
 * Checked exception for invalid patch metadata, with a message but no cause constructor.
 */
public class InvalidPatchMetadataException extends Exception {
    public InvalidPatchMetadataException(String message) {
        super(message);
    }
}
