/*
 * Installs a patch into an Oracle home by copying only its metadata, then records the patch
 * against maintenance aliases in an XML file in the same one-offs directory. apply creates the
 * per-patch directory, clones the metadata into it and calls updateMaintenanceAlias; if either
 * step throws, it removes the directory recursively so no partial install remains.
 * updateMaintenanceAlias gathers alias keys from the patch's action holders, loads the alias XML
 * or initializes it, adds a patch record when the UPI is new, attaches the UPI to the alias
 * records and writes the file back. One instance is handed out through getInstance.
 */
package oracle.glcm.opatch.common.impl;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import oracle.glcm.opatch.common.api.Patch;
import oracle.glcm.opatch.common.api.PatchFastInstall;
import oracle.glcm.opatch.common.api.PatchInstallException;
import oracle.glcm.opatch.common.api.PatchInventory;
import oracle.glcm.opatch.common.api.PatchMetadataWritingException;
import oracle.glcm.opatch.common.api.alias.MaintenanceAliasException;
import oracle.glcm.opatch.common.api.alias.action.MaintenanceAliasAction;
import oracle.glcm.opatch.common.api.alias.action.MaintenanceAliasActionHolder;
import oracle.glcm.opatch.common.api.alias.action.MappingAction;
import oracle.glcm.opatch.common.api.alias.patch.MaintenanceAliasPatchBuilderFactory;
import oracle.glcm.opatch.common.api.alias.patch.MaintenanceAliasPatchRec;
import oracle.glcm.opatch.common.api.alias.patch.MaintenanceAliasRec;
import oracle.glcm.opatch.common.api.alias.patch.PatchRec;
import oracle.glcm.opatch.common.impl.alias.patch.MaintenanceAliasPatchService;

public class PatchFastInstallImpl implements PatchFastInstall {

    private static PatchFastInstallImpl instance = null;

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private PatchFastInstallImpl() {
    };

    /**
     * Builds the instance on the first call and returns that same object on every later call.
     */
    public static PatchFastInstallImpl getInstance() {
        if (instance == null) {
            instance = new PatchFastInstallImpl();
        }
        return instance;
    }

    /**
     * This method applies the patch to an Oracle home as a metadata patch: it
     * clones the patch metadata into the Oracle home and then updates the
     * maintenance alias records.
     */
    public void apply(String oracleHome, Patch patch) throws PatchInstallException {
        // The target is oracleHome + PATH + OH_ONEOFFS_DIR + PATH + patch id;
        // updateMaintenanceAlias rebuilds the same path and records it as the patch location.
        StringBuilder destinationPatchLoc = new StringBuilder(oracleHome);
        destinationPatchLoc.append(Constants.PATH).append(Constants.OH_ONEOFFS_DIR).append(Constants.PATH)
                .append(patch.getPatchId());
        File dir = new File(destinationPatchLoc.toString());

        // An existing directory for this id means the patch is already present, so apply stops
        // rather than overwrite it.
        if (!dir.exists()) {
            dir.mkdirs();

            // The return value of mkdirs is not checked, so the directory is checked again; it
            // must exist and must not be a plain file.
            if (!dir.exists() || dir.isFile()) {
                throw new PatchInstallException("Cannot create directory " + dir.getPath()
                        + " for metadata patch fast install");
            }
        }
        else {
            throw new PatchInstallException("Patch " + patch.getPatchId() + " already exists in " + dir.getPath());
        }

        try {
            patch.cloneMetadata(dir.getPath());
            updateMaintenanceAlias(oracleHome, patch);
        }
        catch (PatchMetadataWritingException e) {
            // Removing the directory lets a later apply of the same id get past the existence
            // check above.
            delete(dir);
            PatchInstallException pie = new PatchInstallException("Failed to write metadata into " + dir.getPath(), e);
            // The wrapper takes the cause's stack trace, so logs show where writing failed instead
            // of this rethrow site.
            pie.setStackTrace(e.getStackTrace());
            throw pie;
        }
        catch (PatchInstallException e) {
            delete(dir);
            throw e;
        }
    }

    // removes a patch directory that a failed apply left behind
    private static void delete(File file) {
        // listFiles returns null for a plain file, which ends the recursion; children are deleted
        // first because File.delete does not remove a non-empty directory, and failed deletes are
        // ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    private void updateMaintenanceAlias(String oracleHome, Patch patch) throws PatchInstallException {
        // A set, so a key named by several actions or holders is handled once.
        Set<String> maintenanceAliasKeys = new HashSet<String>();
        List<MaintenanceAliasActionHolder> MaintenanceAliasActionHolders = patch.getMaintenanceAliasActionHolders();

        for (MaintenanceAliasActionHolder maintenanceAliasActionHolder : MaintenanceAliasActionHolders) {
            Set<MaintenanceAliasAction> maintenanceAliasActions = maintenanceAliasActionHolder.
                                                                      getMaintenanceAliasActions();
            for (MaintenanceAliasAction maintenanceAliasAction : maintenanceAliasActions) {
                String maintenanceAliasKey = maintenanceAliasAction.getMaintenanceAlias().
                                                 getMaintenanceAliasKey();
                maintenanceAliasKeys.add(maintenanceAliasKey);
            }

            Set<MappingAction> mappingActions = maintenanceAliasActionHolder.getMappingActions();
            for (MappingAction mappingAction : mappingActions) {
                String maintenanceAliasKey = mappingAction.getMaintenanceAliasKey();
                maintenanceAliasKeys.add(maintenanceAliasKey);
            }
        }

        // A patch with no alias actions returns here, leaving the alias XML untouched and not
        // creating it if absent.
        if (maintenanceAliasKeys == null || maintenanceAliasKeys.isEmpty()) {
            return;
        }

        File maintenanceAliasPatchXMLFile = null;
        try {
            StringBuilder maintenanceAliasPatchXMLFilePath = new StringBuilder(oracleHome);
            maintenanceAliasPatchXMLFilePath.append(Constants.PATH).append(Constants.OH_ONEOFFS_DIR).
                append(Constants.PATH).append(Constants.PATCH_MAINTENANCEALIAS_XML);

            maintenanceAliasPatchXMLFile = new File(maintenanceAliasPatchXMLFilePath.toString());
            MaintenanceAliasPatchService mapService = MaintenanceAliasPatchService.getInstance();

            // First alias update in this home: create the parent directories and an empty file,
            // then let the service write initial content so the load below has something to read.
            if (!maintenanceAliasPatchXMLFile.exists()) {
                File maintenanceAliasPatchXMLDir = maintenanceAliasPatchXMLFile.getParentFile();
                if (!maintenanceAliasPatchXMLDir.exists()) {
                    if (!maintenanceAliasPatchXMLDir.mkdirs()) {
                        throw new IOException("Failed to create new diretory at " +
                                              maintenanceAliasPatchXMLFile.getParent());
                    }
                }
                maintenanceAliasPatchXMLFile.createNewFile();
                mapService.initMaintenanceAliasPatch(maintenanceAliasPatchXMLFile);
            }

            String patchUPI = patch.getPatchUpi();
            String patchID = patch.getPatchId();

            StringBuilder destinationPatchLoc = new StringBuilder(oracleHome);
            destinationPatchLoc.append(Constants.PATH).append(Constants.OH_ONEOFFS_DIR).append(Constants.PATH).
                append(patch.getPatchId());

            String patchLocation = destinationPatchLoc.toString();
            // Only the first entry of getPatchInventories supplies the creation time.
            Date patchCreationTime = ((PatchInventory) patch.getPatchInventories().get(0)).getDateOfPatch().getTime();
            Date patchAppliactionTime = new Date();

            MaintenanceAliasPatchRec mapRec = mapService.loadMaintenanceAliasPatch(maintenanceAliasPatchXMLFile);
            MaintenanceAliasPatchBuilderFactory builderFactory = mapService.
                                                                     getMaintenanceAliasPatchBuilderFactory();
            
            // Reapplying under a UPI already in the file keeps the stored record and its original
            // times; only an unknown UPI gets a new record with this id, location, creation time
            // and the current time.
            PatchRec patchRec = mapService.retrievePatch(mapRec, patchUPI);
            if (patchRec == null) {
                patchRec = builderFactory.getPatchRecBuilder(patchUPI).setId(patchID).setPatchLocation(patchLocation)
                                         .setCreationTime(patchCreationTime).setApplicationTime(patchAppliactionTime).build();
                mapRec.addPatchRec(patchRec);
            }

            Set<MaintenanceAliasRec> maintenanceAliasRecs = mapService.filterMaintenanceAlias(mapRec,
                                                                                              maintenanceAliasKeys);
            if (!maintenanceAliasKeys.isEmpty()) {
                // new added maintenance alias
                for (String maintenanceAliasKey : maintenanceAliasKeys) {
                    // Each key still in maintenanceAliasKeys gets a fresh record with an empty UPI
                    // set, which goes into both the file's record set and the set that receives
                    // this patch's UPI below.
                    MaintenanceAliasRec maintenanceAliasRec = builderFactory.
                                                                  getMaintenanceAliasRecBuilder(maintenanceAliasKey).
                                                                  setPatchUpis(new HashSet<String>()).build();
                    maintenanceAliasRecs.add(maintenanceAliasRec);
                    mapRec.addMaintenanceAliasRec(maintenanceAliasRec);
                }
            }

            // Every gathered record, whether returned by the filter or just built, gets this
            // patch's UPI before anything is written.
            Iterator<MaintenanceAliasRec> iterator = maintenanceAliasRecs.iterator();
            while (iterator.hasNext()) {
                MaintenanceAliasRec maintenanceAliasRec = iterator.next();
                maintenanceAliasRec.addPatchUpi(patchUPI);
            }

            // Writes the whole updated record set back to the same file it was loaded from.
            mapService.storeMaintenanceAliasPatch(mapRec, maintenanceAliasPatchXMLFile);

        } catch (MaintenanceAliasException e) {
            throw new PatchInstallException("Errors occured when applying maintenance aliases", e);
        } catch (IOException e) {
            // maintenanceAliasPatchXMLFile is assigned before any step in the try block that can
            // throw IOException, so the message can name the file.
            throw new PatchInstallException("Failed to create new File at " +
                                            maintenanceAliasPatchXMLFile.getAbsolutePath(), e);
        }
    }
}
