/*
 * Read-only view of one loaded patch: its identity, type and sub-type, components, file actions,
 * checksums, alias actions and automations. Sub-patches are themselves Patch objects, so the
 * structure nests, and a system patch also exposes its SystemPatchBundle.
 */
package oracle.glcm.opatch.common.api;

import java.util.List;

import oracle.glcm.opatch.common.api.alias.action.MaintenanceAliasActionHolder;

public interface Patch {
    // writes the patch metadata files under destinationPatchLoc
    void cloneMetadata(String destinationPatchLoc) throws PatchMetadataWritingException;

    List<PatchInventory.Component> getComponents();

    List<PatchDeployArtifact> getPatchDeployArtifacts();

    String getPatchId();

    String getPatchUpi();

    List<PatchInventory> getPatchInventories();

    PatchType getPatchType();

    PatchSubType getPatchSubType();

    List<Patch> getSubPatches();

    /**
     * createHash returns the hash as text and verifyHash gives a plain boolean, with no exception
     * for a mismatch.
     */
    String createHash();

    boolean verifyHash();

    String getPatchDescription();

    List<PatchActions> getActions();

    List<PatchChecksum> getChecksums();

    List<MaintenanceAliasActionHolder> getMaintenanceAliasActionHolders();

    List<PatchAutomation> getAutomations();

    /**
     * Sub-patch ids in order, kept as a separate list from getSubPatches.
     */
    List<String> getOrderedSubPatchId();

    SystemPatchBundle getSystemPatchBundle();
}
