package oracle.glcm.opatch.common.api;

/**
 * Checked exception thrown by Patch.cloneMetadata and PatchDeployArtifact.save, with an optional
 * wrapped cause.
 */
public class PatchMetadataWritingException extends Exception {
    public PatchMetadataWritingException(String message) {
        super(message);
    }

    public PatchMetadataWritingException(String message, Throwable cause) {
        super(message, cause);
    }
}
