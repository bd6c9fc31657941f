/*
 * Picks a patch implementation by checking a patch location for marker files, then passes the
 * location to the implementation registered for that type. Registrations live in a static map that
 * every factory instance shares, and the constructor loads and initializes the three patch classes
 * before any lookup. Detection tests singleton, then composite, then system, and the first match
 * wins. The other methods build result, artifact and inventory objects. Domain config inventories
 * are cached per directory string for the life of the class.
 */
package oracle.glcm.opatch.common.impl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.logging.Logger;

import oracle.glcm.opatch.common.api.BasePatchFactory;
import oracle.glcm.opatch.common.api.ComponentCheckResult;
import oracle.glcm.opatch.common.api.DomainConfigInventory;
import oracle.glcm.opatch.common.api.DomainInventoryLoadingException;
import oracle.glcm.opatch.common.api.DomainInventoryUpdatingException;
import oracle.glcm.opatch.common.api.InvalidPatchMetadataException;
import oracle.glcm.opatch.common.api.Patch;
import oracle.glcm.opatch.common.api.PatchCheckResults;
import oracle.glcm.opatch.common.api.PatchDeployArtifact;
import oracle.glcm.opatch.common.api.PatchFastInstall;
import oracle.glcm.opatch.common.api.PatchInventory;
import oracle.glcm.opatch.common.api.PatchMetadataLoadingException;
import oracle.glcm.opatch.common.api.PatchNotFoundException;
import oracle.glcm.opatch.common.api.PatchType;
import oracle.glcm.opatch.common.api.SystemPatchZip;

public class PatchFactoryImpl extends BasePatchFactory {
    private final Logger logger = Logger.getLogger(this.getClass().getName());
    /**
     * Static, so a registration made through any instance is visible to all instances; a second
     * registration for the same type replaces the first.
     */
    private static    HashMap<PatchType, AbstractPatch> _mRegisteredPatches = new HashMap<PatchType, AbstractPatch>();
    /**
     * Static cache keyed by the exact directory string passed to getDomainConfigInventory; nothing
     * in this class ever removes an entry.
     */
    private static HashMap<String, DomainConfigInventory> domainConfigInventories = new HashMap<String, DomainConfigInventory>();
    

    public PatchFactoryImpl() {
        try {
            // Class.forName with one argument loads the class and runs its static initializers; if
            // any of the three classes is missing, no factory can be built and the cause is
            // wrapped in IllegalStateException.
            Class.forName("oracle.glcm.opatch.common.impl.SingletonPatch");
            Class.forName("oracle.glcm.opatch.common.impl.CompositePatch");
            Class.forName("oracle.glcm.opatch.common.impl.SystemPatch");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Failed to load patch classes", e);
        }
    }

    protected void registerPatch(PatchType patchType, AbstractPatch aPatch) {
        logger.info("Registering:" + patchType + ":" + aPatch.getClass().getName());
        // HashMap.put overwrites, so the latest object registered for a type is the one
        // createPatch uses.
        _mRegisteredPatches.put(patchType, aPatch);
    }

    public Patch createPatch(String patchLocation) throws PatchNotFoundException, PatchMetadataLoadingException, InvalidPatchMetadataException {
        // Example: a location that holds both the singleton inventory file and the bundle file
        // resolves to SINGLETON_PATCH, because getType tests singleton first.
        PatchType type = getType(patchLocation);
        if (type == PatchType.UNKNOWN_PATCH) {
            throw new PatchNotFoundException("The patch type is invalid in patch location: " + patchLocation);
        }

        logger.info("Patch type found: " + type);
        AbstractPatch patchObj = _mRegisteredPatches.get(type);
        if (patchObj != null) {
            // The registered object is not returned itself; its createPatch builds the patch for
            // this location, and the cast needs that result to be a Patch.
            return (Patch) patchObj.createPatch(patchLocation);
        } else {
            // Reached when a type is detected on disk but no class has registered an object for
            // it.
            throw new IllegalStateException("Patch type " + type + " has not been registered");
        }
    }

    private PatchType getType(String patchLocation) {
        if (isSingletonPatch(patchLocation))
            return PatchType.SINGLETON_PATCH;
        else if (isCompositePatch(patchLocation))
            return PatchType.COMPOSITE_PATCH;
        else if (isSystemPatch(patchLocation))
            return PatchType.SYSTEM_PATCH;
        else
            return PatchType.UNKNOWN_PATCH;
    }

    private boolean isSingletonPatch(String patchLocation) {
        // The marker must be a regular file; a directory with the same name counts as absent.
        File file = new File(patchLocation + Constants.PATH + Constants.INVENTORY_XML);
        if (file.exists() && !file.isDirectory()) {
            logger.info("Singleton  patch is found");
            return true;
        }
        logger.info("Singleton  patch not found");
        return false;
    }

    private boolean isCompositePatch(String patchLocation) {
        File patchLoc = new File(patchLocation);
        if(!patchLoc.isDirectory()) {
            logger.info("Composite patch NOT found");
            return false;
        }
        // Only the immediate children are checked, one level down, and the first child holding
        // COMPOSITE_XML as a file settles the result; for example, P/sub1/COMPOSITE_XML makes P
        // composite whatever the other children contain.
        String [] subdirs = patchLoc.list();
        for (int i = 0; i < subdirs.length; i ++) {
            String subpatchLoc = patchLocation + Constants.PATH +  subdirs[i] ;
            File file = new File(subpatchLoc + Constants.PATH + Constants.COMPOSITE_XML);
            if (file.exists() && !file.isDirectory()) {
                logger.info("Composite patch is found");
                return true;
            }
        }
        logger.info("Composite patch NOT found");
        return false;

    }

    private boolean isSystemPatch(String patchLocation) {
        File file = new File(patchLocation + Constants.PATH + Constants.BUNDLE_XML);
        if (file.exists() && !file.isDirectory()) {
            logger.info("System patch is found");
            return true;
        }
        logger.info("System patch NOT found");
        return false;
    }

    public PatchDeployArtifact createPatchDeployArtifact() throws PatchMetadataLoadingException {
        return new PatchDeployArtifactImpl();
    }

    public PatchConfigInventoryImpl createPatchConfigInventory(String instanceDir) throws FileNotFoundException, DomainInventoryLoadingException {
        return new PatchConfigInventoryImpl(instanceDir);
    }

    public SystemPatchZip createSystemPatchZip(InputStream is) throws IOException, PatchMetadataLoadingException {
        return new SystemPatchZipImpl(is);
    }

    public synchronized DomainConfigInventory getDomainConfigInventory(String domainDirectoryDir)
            throws FileNotFoundException, DomainInventoryLoadingException, DomainInventoryUpdatingException {
        // Example: the first call with "/dom" builds and caches an inventory, later calls with
        // "/dom" get that same object, and "/dom/" is a different key that builds another. If the
        // constructor throws, nothing is cached and the next call tries again.
        DomainConfigInventory domainConfigInventory=domainConfigInventories.get(domainDirectoryDir);
        if(domainConfigInventory == null) {
            domainConfigInventory=new DomainConfigInventoryImpl(domainDirectoryDir);
            domainConfigInventories.put(domainDirectoryDir, domainConfigInventory);
        }
        return domainConfigInventory;
    }

    public ComponentCheckResult createComponentCheckResult(PatchInventory.Component component) {
        return new ComponentCheckResultImpl(component);
    }


    public PatchCheckResults getPatchCheckResults(Patch patch){
        return new PatchCheckResultsImpl(patch);
    }

    public PatchFastInstall getPatchFastInstallInstance() {
        // Every factory hands out the one shared fast-install object rather than a new one.
        return PatchFastInstallImpl.getInstance();
    }
}
