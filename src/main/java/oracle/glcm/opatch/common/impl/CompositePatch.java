/*
 * Models a composite patch: a directory whose children are individual patches, one of which holds
 * a composite.xml listing the sub-patch ids in order. Construction finds that top patch, reads the
 * ordered ids through PatchCompositeDAO, and builds a SingletonPatch per id, taking UPI and
 * description from the top one. Most queries then merge the matching lists from the sub-patches,
 * while series and replacement data come from the DAO. A private prototype registered in a static
 * block lets the factory build loaded instances through createPatch.
 */
package oracle.glcm.opatch.common.impl;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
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
import oracle.glcm.opatch.common.impl.dao.PatchCompositeDAO;

public class CompositePatch extends AbstractPatch implements Patch {

  private final Logger logger = Logger.getLogger(this.getClass().getName());
  /**
   * Set only by the loading constructor; on the registered prototype it stays null, so the
   * DAO-backed getters are meant for loaded instances.
   */
  private PatchCompositeDAO compDao = null;

  /**
   * Paths of the form patchLocation + separator + id, in the order composite.xml lists the ids.
   */
  private List<String> oneoff_subdirs = null;

  private List<String> orderedSubPatchIds = null;

  private String patchLocation = null;

  private List<Patch> listOneoffs = null;

  /**
   * The sub-patch whose id equals the directory holding composite.xml; createHash and verifyHash
   * read the hash function and expected value from its first inventory.
   */
  private Patch topPatch = null;

  private String patchId = null;
  private String patchUpi = null;
  private String patchDesc = null;
  private final PatchType type = PatchType.COMPOSITE_PATCH;

  static {
    // register this patch type.
    new PatchFactoryImpl().registerPatch(PatchType.COMPOSITE_PATCH, new CompositePatch());
  }

  /**
   * Each sub-patch writes its metadata under destinationPatchLoc/<its id>, then composite.xml is
   * saved under the top patch's id; with no sub-patches nothing is written, not even
   * composite.xml.
   */
  public void cloneMetadata(String destinationPatchLoc)
      throws PatchMetadataWritingException {
    logger.info("Starting cloning patch metadata...");
    if (listOneoffs == null || listOneoffs.size() <= 0) {
      return;
    }
    for (Patch patch : listOneoffs) {

      String patchID = patch.getPatchId();
      patch.cloneMetadata(destinationPatchLoc + Constants.PATH + patchID);
    }

    // Now clone composite.xml
    cloneCompositeXml(destinationPatchLoc + Constants.PATH + patchId);
    logger.info("Done cloning patch metadata...");
  }

  /**
   * Goes through a HashSet so a component shared by several sub-patches appears once by the
   * components' own equality, which also means the result does not keep sub-patch order.
   */
  public List<PatchInventory.Component> getComponents() {
    List<PatchInventory.Component> list = new ArrayList<PatchInventory.Component>();

    if (listOneoffs == null) {
      return list;
    }

    HashSet<PatchInventory.Component> hs = new HashSet<PatchInventory.Component>();


    // add result from all one-off sub patches
    for (Patch oneoff : listOneoffs) {
      hs.addAll(oneoff.getComponents());
    }

    list.addAll(hs);
    logger.info("Number of components:" + list.size());
    return list;
  }

  /**
   * Unlike getComponents, keeps duplicates and sub-patch order.
   */
  public List<PatchDeployArtifact> getPatchDeployArtifacts() {
    List<PatchDeployArtifact> result = new ArrayList<PatchDeployArtifact>();
    if (listOneoffs == null) {
      return result;
    }

    // add result from all one-off sub patches
    for (Patch oneoff : listOneoffs) {
      result.addAll(oneoff.getPatchDeployArtifacts());
    }
    logger.info("Number of patch deploy artifact:" + result.size());
    return result;
  }

  public String getPatchId() {
    return patchId;
  }

  public String getPatchUpi() {
    return patchUpi;
  }

  public PatchType getPatchType() {
    return type;
  }

  /**
   * Composite patches carry no subtype, so this always returns null.
   */
  public PatchSubType getPatchSubType() {
    return null;
  }

  /**
   * Hands back the internal list itself once loaded, so changes by a caller affect later
   * aggregation; before loading, a fresh empty list is returned.
   */
  public List<Patch> getSubPatches() {
    if (listOneoffs == null) {
      return new ArrayList<Patch>();
    }
    return listOneoffs;
  }

  /**
   * Expects a loaded instance whose top patch has at least one inventory; the hash spans the whole
   * composite location plus every sub-patch and may be null as calculateHash allows.
   */
  public String createHash() {
    PatchInventory.Fvalue fvalue =
        topPatch.getPatchInventories().get(0).getFvalue();
    String function = fvalue.getFunction();

    return calculateHash(function, patchLocation, getSubPatches());
  }

  public boolean verifyHash() {
    PatchInventory.Fvalue fvalue = topPatch.getPatchInventories().get(0).getFvalue();
    String function = fvalue.getFunction();
    String hash = calculateHash(function, patchLocation, getSubPatches());
    // A null computed hash, from an unknown function or a read failure, fails verification.
    return hash != null && hash.equals(fvalue.getValue());
  }

  @Override
  protected AbstractPatch createPatch(String patchLoc)
      throws PatchNotFoundException, PatchMetadataLoadingException,
      InvalidPatchMetadataException {
    // Called on the registered prototype to produce a fully loaded instance for patchLoc.
    return new CompositePatch(patchLoc);
  }

  private CompositePatch() {
    // prototype instance used for registration
  }

  private CompositePatch(String patchLoc)
      throws PatchNotFoundException, PatchMetadataLoadingException,
      InvalidPatchMetadataException {
    logger.info("Composite patch is creating from location" + patchLoc);
    patchLocation = patchLoc;
    // getDirs must come first: it sets patchId and the sub-patch directories that createSubpatches
    // walks.
    getDirs();
    createSubpatches();
    logger.info("Composite patch has been created from location" + patchLocation);
  }


  private void getDirs()
      throws PatchMetadataLoadingException {
    File patchLoc = new File(this.patchLocation);
    String compositeFileName = null;

    // Scans only the immediate children of the patch location, testing each for
    // child/etc/config/composite.xml as a regular file.
    String[] subdirs = patchLoc.list();
    int countCompositeXml = 0;
    for (int i = 0; i < subdirs.length; i++) {
      String subpatchLoc =
          this.patchLocation + Constants.PATH + subdirs[i];
      String cFileName = subpatchLoc + Constants.PATH + Constants.COMPOSITE_XML;
      File file = new File(cFileName);
      if (file.exists() && !file.isDirectory()) {
        compositeFileName = cFileName;
        logger.info("Found composite.xml file at " + compositeFileName);
        // The name of the child directory holding composite.xml becomes the composite's patch id.
        this.patchId = subdirs[i];
        countCompositeXml++;
      }
      // Checked inside the loop, so loading stops at the second composite.xml found.
      if (countCompositeXml > 1) {
        throw new PatchMetadataLoadingException("Error: There are more than one composite.xml file in this composite patch");
      }
    }

    getSubdirs(compositeFileName);
  }

  private void getSubdirs(String compositeFileName)
      throws PatchMetadataLoadingException {
    compDao = new PatchCompositeDAO(compositeFileName);
    // The DAO's order is kept unchanged; it drives sub-patch creation and the order of the
    // concatenated results below.
    this.orderedSubPatchIds = compDao.getSubpatchIDs();
    List<String> listSubDirs = new ArrayList<String>();
    for (String s : this.orderedSubPatchIds) {
      listSubDirs.add(this.patchLocation + Constants.PATH + s);
    }
    this.oneoff_subdirs = listSubDirs;
    logger.info("Directories of sub-patches:" + this.oneoff_subdirs);
  }

  private void createSubpatches()
      throws PatchNotFoundException, PatchMetadataLoadingException,
      InvalidPatchMetadataException {
    List<Patch> list = new ArrayList<Patch>();

    for (Iterator<String> iter = oneoff_subdirs.iterator(); iter.hasNext();) {
      Patch p = new SingletonPatch(iter.next());
      // see if we have composite patch itself
      if (p.getPatchId().equals(patchId)) {
        this.topPatch = p;
        // only get UPI and description from top patch
        this.patchUpi = p.getPatchUpi();
        this.patchDesc = p.getPatchDescription();
      }
      list.add(p);
    }
    this.listOneoffs = list;
    logger.info("Done creating " + list.size() + " patches");
  }

  private void cloneCompositeXml(String patchLoc)
      throws PatchMetadataWritingException {
    compDao.saveToDir(patchLoc);
  }

  public String getPatchDescription() {
    return patchDesc;
  }

  /**
   * This and the following aggregators concatenate each sub-patch's list in composite.xml order
   * without removing duplicates, returning an empty list on an unloaded instance.
   */
  public List<PatchInventory> getPatchInventories() {

    List<PatchInventory> result = new ArrayList<PatchInventory>();
    if (listOneoffs == null) {
      return result;
    }
    // add result from all one-off sub patches
    for (Patch oneoff : listOneoffs) {
      result.addAll(oneoff.getPatchInventories());
    }
    return result;
  }

  public List<PatchActions> getActions() {
    List<PatchActions> result = new ArrayList<PatchActions>();
    if (listOneoffs == null) {
      return result;
    }
    // add result from all one-off sub patches
    for (Patch oneoff : listOneoffs) {
      result.addAll(oneoff.getActions());
    }
    return result;
  }

  public List<PatchChecksum> getChecksums() {
    List<PatchChecksum> result = new ArrayList<PatchChecksum>();
    if (listOneoffs == null) {
      return result;
    }
    // add result from all one-off sub patches
    for (Patch oneoff : listOneoffs) {
      result.addAll(oneoff.getChecksums());
    }
    return result;
  }

  public List<MaintenanceAliasActionHolder> getMaintenanceAliasActionHolders() {
    List<MaintenanceAliasActionHolder> result = new ArrayList<MaintenanceAliasActionHolder>();
    if (listOneoffs == null) {
      return result;
    }
    // add result from all one-off sub patches
    for (Patch oneoff : listOneoffs) {
      result.addAll(oneoff.getMaintenanceAliasActionHolders());
    }
    return result;
  }

  public List<PatchAutomation> getAutomations() {
    List<PatchAutomation> result = new ArrayList<PatchAutomation>();
    if (listOneoffs == null) {
      return result;
    }
    // add result from all one-off sub patches
    for (Patch oneoff : listOneoffs) {
      result.addAll(oneoff.getAutomations());
    }
    return result;
  }

  /**
   * Returns the DAO's list directly; null on the prototype.
   */
  public List<String> getOrderedSubPatchId() {
    return orderedSubPatchIds;
  }

  public String getPatchLocation() {
    return patchLocation;
  }

  /**
   * Composites have no bundle, so this logs a warning and always returns null.
   */
  public SystemPatchBundle getSystemPatchBundle() {
    logger.warning("Warning: composite patch does not have bundle");
    return null;
  }
  
  /**
   * Replacement and series data come from composite.xml through the DAO, not from the sub-patches.
   */
  public List<String> getReplacesUPIs() {
    return compDao.getReplacesUPIs();
  }

  public String getSeries() {
    return compDao.getSeries();
  }

  public String getReplacesSeries() {
    return compDao.getReplacesSeries();
  }


}
