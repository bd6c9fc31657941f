/*
 * Tracks which patches have already had their configuration actions applied, using a
 * PatchConfigInventoryDAO opened for an instance directory when the object is built. The delta
 * methods take the stored list of done patch IDs and keep only the candidate IDs not in it. They
 * then load a Patch for each remaining ID through the shared patch factory. The set and remove
 * methods turn patches into a map from patch ID to UPI and hand it to the DAO.
 */
package oracle.glcm.opatch.common.impl;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

import oracle.glcm.opatch.common.api.BasePatchFactory;
import oracle.glcm.opatch.common.api.DomainInventoryLoadingException;
import oracle.glcm.opatch.common.api.DomainInventoryUpdatingException;
import oracle.glcm.opatch.common.api.InvalidPatchMetadataException;
import oracle.glcm.opatch.common.api.Patch;
import oracle.glcm.opatch.common.api.PatchConfigInventory;
import oracle.glcm.opatch.common.api.PatchFactory;
import oracle.glcm.opatch.common.api.PatchMetadataLoadingException;
import oracle.glcm.opatch.common.api.PatchNotFoundException;
import oracle.glcm.opatch.common.helpers.PatchHelper;
import oracle.glcm.opatch.common.impl.dao.PatchConfigInventoryDAO;

public class PatchConfigInventoryImpl implements PatchConfigInventory {

  private final Logger logger = Logger.getLogger(getClass().getName());

  /**
   * Created once in the constructor, and every method goes through it.
   */
  private PatchConfigInventoryDAO pcidao = null;

  public List<String> getAppliedConfigPatches() {
    return pcidao.getAll();
  }
  
  public List<Patch> getDeltaPatchInfo(String oracleHome) 
    throws PatchNotFoundException, PatchMetadataLoadingException, InvalidPatchMetadataException {
    /*
       returns the Patchs for patches in the Oracle home that have not been config automated;
       the already config automated ones come from the inventory
    */
    List<String> doneList = pcidao.getAll();
    logger.info("Configured patch list: " + doneList);
    List<String> patchesInOh = PatchHelper.getPatchIdsInOH(oracleHome);
    logger.info("In OH patch list:" + patchesInOh);
    List<String> listDelta = findDelta(patchesInOh, doneList);
    logger.info("Delta patch list: " + listDelta);
    return getPatchInfo(oracleHome, listDelta);
  }

  public List<Patch> getDeltaPatchInfo(String oracleHome, List<String> inputPatches) 
    throws PatchNotFoundException, PatchMetadataLoadingException, InvalidPatchMetadataException {
    List<String> doneList = pcidao.getAll();
    logger.info("Configured patch list: " + doneList);
    logger.info("Incomming patches:" + inputPatches);
    List<String> listDelta = findDelta(inputPatches, doneList);
    logger.info("Delta patch list: " + listDelta);
    return getPatchInfo(oracleHome, listDelta);
  }

  public List<Patch> getPatchInfo(String oracleHome, List<String> inputPatches) 
    throws PatchNotFoundException, PatchMetadataLoadingException, InvalidPatchMetadataException {
    List<Patch> result = new ArrayList<Patch>();
    // The helper receives both the home and the requested IDs and decides which IDs get loaded.
    // With Constants.PATH as the separator, ID 123 under home H resolves to H, separator,
    // PatchHelper.ONEOFFS_PATH, separator, 123.
    List<String> patchIds = PatchHelper.getPatchIDsInOH(oracleHome, inputPatches);
    PatchFactory patchFac = BasePatchFactory.instance();
    for (String patchId : patchIds) {
      String absoluteLoc = oracleHome + Constants.PATH + PatchHelper.ONEOFFS_PATH + Constants.PATH +patchId;
      Patch patch = patchFac.createPatch(absoluteLoc);
      // IDs for which the factory returns null are dropped without notice, so the result can be
      // shorter than patchIds.
      if (patch!=null)
        result.add(patch);      
    }
    return result;
  }

  public void removeConfigPatchApplied(List<Patch> patchList) throws DomainInventoryUpdatingException {
    // The map is keyed by patch ID, so if two patches share an ID only the last one's UPI is sent.
    HashMap<String, String> map = new HashMap<String, String>();
    for (Patch patch : patchList) {
      map.put(patch.getPatchId(), patch.getPatchUpi());
    }
    pcidao.remove(map);
  }
  
  public void removeConfigPatchApplied(HashMap<String, String> map) throws DomainInventoryUpdatingException {
    pcidao.remove(map);
  }


  public void setConfigPatchApplied(List<Patch> listPatches) throws DomainInventoryUpdatingException {
    HashMap<String,String> map = new HashMap<String,String>();
    for (Patch patch : listPatches) {
      map.put(patch.getPatchId(), patch.getPatchUpi());
    }
    // Delegates to the map overload so both entry points reach the DAO the same way.
    setConfigPatchApplied(map);
  }

  public void setConfigPatchApplied(HashMap<String, String> map) throws DomainInventoryUpdatingException {
    pcidao.add(map);
  }

  protected PatchConfigInventoryImpl(String instanceDir) throws FileNotFoundException, DomainInventoryLoadingException {
    pcidao = new PatchConfigInventoryDAO(instanceDir);
  }

  /**
   * Keeps the entries of notdone that equal no entry of done, in their original order, and keeps
   * duplicates within notdone. For example, notdone [1, 2, 3] and done [2] give [1, 3], and an
   * empty done returns a copy of notdone. Each candidate scans the whole done list, so the cost
   * grows with the product of the two sizes.
   */
  private List<String> findDelta(List<String> notdone,
                                 List<String> done) { 
    List<String> result = new ArrayList<String>();
    for (String sNotDone : notdone) {
      boolean found = false;
      for (String sDone : done) {
        if (sNotDone.equals(sDone)) {
          found = true;
          break;
        }
      }
      if (!found) {
        result.add(sNotDone);
      }
    }

    return result;
  }


}
