package oracle.glcm.opatch.common.api;

/**
 * Applies one Patch to a home directory, failing with PatchInstallException.
 */
public interface PatchFastInstall {
    void apply(String oracleHome, Patch patch) throws PatchInstallException;
}
