/*
 * Tracks which configuration patches are applied to an instance and loads Patch objects for a home
 * directory.
 */
package oracle.glcm.opatch.common.api;

import java.util.HashMap;
import java.util.List;

public interface PatchConfigInventory {
    List<String> getAppliedConfigPatches();

    /**
     * Both getDeltaPatchInfo overloads and getPatchInfo load Patch objects from the home, and can
     * fail for a missing patch, unreadable metadata or invalid metadata.
     */
    List<Patch> getDeltaPatchInfo(String oracleHome)
            throws PatchNotFoundException, PatchMetadataLoadingException, InvalidPatchMetadataException;

    List<Patch> getDeltaPatchInfo(String oracleHome, List<String> inputPatches)
            throws PatchNotFoundException, PatchMetadataLoadingException, InvalidPatchMetadataException;

    List<Patch> getPatchInfo(String oracleHome, List<String> inputPatches)
            throws PatchNotFoundException, PatchMetadataLoadingException, InvalidPatchMetadataException;

    /**
     * Removal and marking each come as a Patch-list form and a HashMap form; the parameter type
     * admits no other Map implementation.
     */
    void removeConfigPatchApplied(List<Patch> patchList) throws DomainInventoryUpdatingException;

    // map of patch id to patch UPI
    void removeConfigPatchApplied(HashMap<String, String> map) throws DomainInventoryUpdatingException;

    void setConfigPatchApplied(List<Patch> listPatches) throws DomainInventoryUpdatingException;

    // map of patch id to patch UPI
    void setConfigPatchApplied(HashMap<String, String> map) throws DomainInventoryUpdatingException;
}
