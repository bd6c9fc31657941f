/*
 * Represents a patch bundle whose layout is described by a bundle.xml file in the patch directory.
 * The directory's contents are split into subpatches. The private constructor reads bundle.xml
 * through PatchBundleDAO and keeps the patch id, unique id and abstract. It then resolves a
 * directory for each subpatch whose patching tool is OPATCH and asks PatchFactoryImpl to build a
 * Patch for each one. Most query methods return the combined results of those subpatches. Hash
 * creation and checking run the superclass calculateHash over the patch location and the
 * subpatches, using the function named in the bundle's Fvalue. A static block registers a
 * prototype instance with the factory under SYSTEM_PATCH, and createPatch builds loaded instances
 * from a location.
 */
package oracle.glcm.opatch.common.impl;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import oracle.glcm.opatch.common.api.InvalidPatchMetadataException;
import oracle.glcm.opatch.common.api.Patch;
import oracle.glcm.opatch.common.api.PatchActions;
import oracle.glcm.opatch.common.api.PatchAutomation;
import oracle.glcm.opatch.common.api.PatchChecksum;
import oracle.glcm.opatch.common.api.PatchDeployArtifact;
import oracle.glcm.opatch.common.api.PatchInventory;
import oracle.glcm.opatch.common.api.PatchMetadataLoadingException;
import oracle.glcm.opatch.common.api.PatchMetadataWritingException;
import oracle.glcm.opatch.common.api.PatchNotFoundException;
import oracle.glcm.opatch.common.api.PatchSubType;
import oracle.glcm.opatch.common.api.PatchType;
import oracle.glcm.opatch.common.api.SystemPatchBundle;
import oracle.glcm.opatch.common.api.alias.action.MaintenanceAliasActionHolder;
import oracle.glcm.opatch.common.impl.bundle.Subpatch;
import oracle.glcm.opatch.common.impl.bundle.SystemPatchBundleXml;
import oracle.glcm.opatch.common.impl.bundle.SystemPatchBundleXmlType;
import oracle.glcm.opatch.common.impl.dao.PatchBundleDAO;

public class SystemPatch extends AbstractPatch implements Patch {
    
    private final Logger logger = Logger.getLogger(this.getClass().getName());
    /**
     * Resolved directories of the OPATCH subpatches, in bundle.xml order, filled by
     * getSubpatchDirs.
     */
    private List<String> subpatchDirs = new ArrayList<String>();
    /**
     * Patch objects for the subpatches, in the same order as subpatchDirs; stays empty on the
     * prototype instance.
     */
    private List<Patch>  subpatchObjs = new ArrayList<Patch>();
    private String patchLocation = null;
    /**
     * Null on the prototype built by the no-arg constructor, so cloneMetadata (with subpatches),
     * createHash, verifyHash and getSystemPatchBundle need an instance built from a patch
     * location.
     */
    private PatchBundleDAO pbdao = null;
    private final PatchType type = PatchType.SYSTEM_PATCH;
    private String patchId = null;
    private String patchUpi = null;
    private String patchDesc = null;
    
    static {
        // Runs once when the class is loaded, registering an empty prototype that holds no bundle
        // data.
        new PatchFactoryImpl().registerPatch(PatchType.SYSTEM_PATCH, new SystemPatch());
    }

    /**
     * Each subpatch clones its own metadata into a subdirectory of the destination named after its
     * patch id, and only then is bundle.xml saved to the destination root; with no subpatches
     * nothing at all is written, not even bundle.xml.
     */
    @Override
    public void cloneMetadata(String destinationPatchLoc)
            throws PatchMetadataWritingException {
        // cloning subpatches
        if (subpatchObjs != null && subpatchObjs.size() > 0) {
            for (Patch p : subpatchObjs) {
                String patchID = p.getPatchId();
                p.cloneMetadata(destinationPatchLoc + Constants.PATH
                        + patchID);
            }
            // cloning bundle.xml
            pbdao.saveToDir(destinationPatchLoc);
        }        
    }

    /**
     * Merges components through a HashSet, so a component reported by several subpatches appears
     * once (by its equals/hashCode), and the returned order is not the subpatch order.
     */
    @Override
    public List<PatchInventory.Component> getComponents() {
        List<PatchInventory.Component> list = new ArrayList<PatchInventory.Component>();

        if (subpatchObjs == null) {
            return list;
        }

        HashSet<PatchInventory.Component> componentSet = new HashSet<PatchInventory.Component>();
        // Retrieving all the subpatches
        for (Patch p : subpatchObjs) {
            componentSet.addAll(p.getComponents());
        }
        list.addAll(componentSet);
        logger.info("Number of components:" + list.size());

        return list;
    }

    /**
     * Plain concatenation in subpatch order; unlike getComponents, duplicates are kept.
     */
    @Override
    public List<PatchDeployArtifact> getPatchDeployArtifacts() {
        List<PatchDeployArtifact> result = new ArrayList<PatchDeployArtifact>();

        if (subpatchObjs == null) {
            return result;
        }

        // Retrieving all the subpatches
        for (Patch p : subpatchObjs) {
            result.addAll(p.getPatchDeployArtifacts());
        }

        logger.info("Number of patch deploy artifact:" + result.size());

        return result;
    }

    @Override
    public String getPatchId() {
        return patchId;
    }

    @Override
    public String getPatchUpi() {
        return patchUpi;
    }

    @Override
    public List<PatchInventory> getPatchInventories() {

        List<PatchInventory> result = new ArrayList<PatchInventory>();

        if (subpatchObjs == null) {
            return result;
        }

        for (Patch p : subpatchObjs) {
            result.addAll(p.getPatchInventories());
        }

        return result;
    }

    @Override
    public PatchType getPatchType() {
        return type;
    }

    /**
     * Always returns null; a system patch carries no subtype here.
     */
    public PatchSubType getPatchSubType() {
        return null;
    }

    /**
     * Returns the internal list itself rather than a copy, so a caller that modifies it changes
     * this patch's subpatches.
     */
    @Override
    public List<Patch> getSubPatches() {
        if (subpatchObjs == null) {
            return new ArrayList<Patch>();
        }
        return subpatchObjs;
    }

    public String createHash() {
        SystemPatchBundleXml bundleObj = pbdao.getBundleObj();
        String function = bundleObj.getFvalue().getFunction();
        return calculateHash(function, patchLocation, subpatchObjs);
    }

    /**
     * Recomputes the hash the same way createHash does and compares it with the value stored in
     * bundle.xml's Fvalue; both are logged so a mismatch can be seen in the log.
     */
    public boolean verifyHash() {

        SystemPatchBundleXml bundleObj = pbdao.getBundleObj();
        String hashValue = "";
        String calHashValue = "";

        String function = bundleObj.getFvalue().getFunction();
        hashValue = bundleObj.getFvalue().getValue();

        calHashValue = calculateHash(function, patchLocation, subpatchObjs);

        logger.info("Hash from patch:" + hashValue);
        logger.info("Calculated hash:" + calHashValue);

        return hashValue.equals(calHashValue);

    }

    /**
     * Builds a fully loaded instance; any failure reading bundle.xml or building a subpatch
     * propagates to the caller.
     */
    @Override
    protected AbstractPatch createPatch(String patchLocation) throws PatchNotFoundException,
            PatchMetadataLoadingException, InvalidPatchMetadataException {
        return new SystemPatch(patchLocation);
    }

    /**
     * Used only for the static registration; leaves pbdao, ids and location null.
     */
    private SystemPatch() {

    }

    private SystemPatch(String patchLocation) throws PatchNotFoundException,
            PatchMetadataLoadingException, InvalidPatchMetadataException {

        this.patchLocation = patchLocation;
        // Must run before createSubpatches, because it sets pbdao and fills subpatchDirs, which
        // createSubpatches reads.
        getSubpatchDirs();
        createSubpatches();
    }

    /**
     * Throws PatchNotFoundException when bundle.xml is missing or is a directory. If the DAO
     * yields no bundle object, the ids stay null and subpatchDirs stays empty, so the patch ends
     * up with zero subpatches.
     */
    private void getSubpatchDirs() throws PatchNotFoundException,
            PatchMetadataLoadingException {

        String bundleFile = patchLocation + Constants.PATH
                + Constants.BUNDLE_XML;
        File bFile = new File(bundleFile);

        if (!bFile.exists() || bFile.isDirectory()) {
            throw new PatchNotFoundException(
                    "bundle.xml file does not exist in patchlocation:"
                            + patchLocation);
        } else {
            pbdao = new PatchBundleDAO(bundleFile);
            SystemPatchBundleXml bundleObj = pbdao.getBundleObj();
            if (bundleObj != null) {
                patchId = bundleObj.getPatchId();
                patchUpi = bundleObj.getUniquePatchId();
                patchDesc = bundleObj.getPatchAbstract();

                // read the subpatch directories and return
                SystemPatchBundleXmlType.Subpatches subPatches = bundleObj
                        .getSubpatches();
                if (subPatches != null) {
                    subpatchDirs = new ArrayList<String>();
                    List<Subpatch> subpatchList = subPatches.getSubpatch();
                    for (Subpatch sb : subpatchList) {
                        // The tool name is compared case-insensitively; subpatches for any other
                        // tool are left out of subpatchDirs and so never become Patch objects.
                        if (sb.getPatchingTool().value()
                                .equalsIgnoreCase("OPATCH")) {
                            subpatchDirs.add(processSubPatchLoc(sb
                                    .getLocation()));
                        }
                    }
                }// End of if (subPatches != null) {
            }// End of (bundleObj != null)
        }// end of else

    }// End of getSubpatchDirs method

    /**
     * Method to process the Subpatch location retrieved from the
     * bundle.xml
     * 
     * @param subPatchLoc - Subpatch location retrieved from Bundle.xml
     * @return The location of subpatch
     */
    private String processSubPatchLoc(String subPatchLoc) {

        // Example with '/' as separator: patchLocation "/p/1234" and subPatchLoc "1234/sub1" give
        // a first segment "1234", which matches the last segment of the location, so the result is
        // "/p/1234" joined with "sub1". With subPatchLoc "sub1" the result is "/p/1234" joined
        // with "sub1" as given.
        String result = null;
        StringTokenizer patchLocationTokens = new StringTokenizer(
                patchLocation, File.separator);

        /* Replace occurrence of '\' or '/' with file separator */
        subPatchLoc = subPatchLoc.replace("\\", File.separator).replace("/",
                File.separator);

        /* Checking whether the subPatchLoc starts with the patch directory name */
        StringTokenizer subPatchLocTokens = new StringTokenizer(subPatchLoc,
                File.separator);

        // A single-segment location cannot start with the patch directory name, so it falls
        // through and is appended unchanged.
        if (subPatchLocTokens.countTokens() > 1) {

            String patchIdInSubpatchLoc = subPatchLocTokens.nextToken();
            String patchIdInPatchLoc = null;

            /*
             * Loop to get name of last directory. Here we are assuming that last
             * directory name is the patch id
             */
            while (patchLocationTokens.hasMoreElements()) {
                // After the loop this holds the last path segment, or null if patchLocation has
                // none, in which case the equals check below fails.
                patchIdInPatchLoc = patchLocationTokens.nextToken();
            }
            
            /* if PatchID in SubpatchLoc equals PatchID in PatchLoc */
            if (patchIdInSubpatchLoc.equals(patchIdInPatchLoc)) {
                result = patchLocation
                        + Constants.PATH
                        + subPatchLoc.substring(patchIdInSubpatchLoc.length()
                                + 1);
                return result;
            }
        }
        result = patchLocation + Constants.PATH + subPatchLoc;

        return result;
    }
    
    /**
     * Method to create Patch objects of subpatches and add to List.
     * 
     * @throws PatchNotFoundException
     * @throws PatchMetadataLoadingException
     */
    private void createSubpatches() throws PatchNotFoundException,
            PatchMetadataLoadingException, InvalidPatchMetadataException {

        if (subpatchDirs != null) {

            // Replaces the list with one Patch per directory, in order; the first factory failure
            // aborts construction of this patch.
            subpatchObjs = new ArrayList<Patch>();
            PatchFactoryImpl patchFac = new PatchFactoryImpl();
            for (String subDir : subpatchDirs) {
                subpatchObjs.add(patchFac.createPatch(subDir));
            }
        }
    }

    @Override
    public String getPatchDescription() {
        return patchDesc;
    }

    @Override
    public List<PatchActions> getActions() {
        List<PatchActions> result = new ArrayList<PatchActions>();

        if (subpatchObjs == null) {
            return result;
        }

        //Retrieving all the subpatches
        for (Patch p : subpatchObjs) {
            result.addAll(p.getActions());
        }

        return result;
    }

    @Override
    public List<PatchChecksum> getChecksums() {
        List<PatchChecksum> result = new ArrayList<PatchChecksum>();

        if (subpatchObjs == null) {
            return result;
        }

        // Retrieving all the subpatches
        for (Patch p : subpatchObjs) {
            result.addAll(p.getChecksums());
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * oracle.glcm.opatch.common.api.Patch#getMaintenanceAliasActionHolders()
     */
    @Override
    public List<MaintenanceAliasActionHolder> getMaintenanceAliasActionHolders() {
        List<MaintenanceAliasActionHolder> result = new ArrayList<MaintenanceAliasActionHolder>();

        if (subpatchObjs == null) {
            return result;
        }

        // Retrieving all the subpatches
        for (Patch p : subpatchObjs) {
            result.addAll(p.getMaintenanceAliasActionHolders());
        }

        return result;
    }

    @Override
    public List<PatchAutomation> getAutomations() {
        List<PatchAutomation> result = new ArrayList<PatchAutomation>();

        if (subpatchObjs == null) {
            return result;
        }

        // Retrieving all the subpatches
        for (Patch p : subpatchObjs) {
            result.addAll(p.getAutomations());
        }

        return result;
    }

    /**
     * Only logs and always returns null.
     */
    public List<String> getOrderedSubPatchId() {
        logger.info("Not applicable method for this object");
        return null;
    }

    public String getPatchLocation() {
        return patchLocation;
    }

    public SystemPatchBundle getSystemPatchBundle() {
        // A new wrapper over the same DAO on each call, so it reads whatever bundle object the DAO
        // currently holds.
        return new SystemPatchBundleImpl(pbdao);
    }
}
