package oracle.glcm.opatch.common.api;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Single entry point for building the API objects: patches read from a location, deploy artifacts,
 * config and domain inventories, system patch zips, check results and the fast installer. An
 * instance comes from BasePatchFactory.instance. Each method declares the checked exceptions of
 * its source, such as a missing file, unreadable or invalid metadata, or an inventory error.
 */
public interface PatchFactory {
    Patch createPatch(String patchLocation)
            throws PatchNotFoundException, PatchMetadataLoadingException, InvalidPatchMetadataException;

    PatchDeployArtifact createPatchDeployArtifact() throws PatchMetadataLoadingException;

    PatchConfigInventory createPatchConfigInventory(String instanceDir)
            throws FileNotFoundException, DomainInventoryLoadingException;

    // reads a system patch from a zip stream
    SystemPatchZip createSystemPatchZip(InputStream is) throws IOException, PatchMetadataLoadingException;

    /**
     * Besides loading errors, this may also throw DomainInventoryUpdatingException.
     */
    DomainConfigInventory getDomainConfigInventory(String domainDir)
            throws FileNotFoundException, DomainInventoryLoadingException, DomainInventoryUpdatingException;

    ComponentCheckResult createComponentCheckResult(PatchInventory.Component component);

    PatchCheckResults getPatchCheckResults(Patch patch);

    PatchFastInstall getPatchFastInstallInstance();
}
