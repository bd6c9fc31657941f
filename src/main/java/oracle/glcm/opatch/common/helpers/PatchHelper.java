package oracle.glcm.opatch.common.helpers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import oracle.glcm.opatch.common.api.BasePatchFactory;
import oracle.glcm.opatch.common.api.InvalidPatchMetadataException;
import oracle.glcm.opatch.common.api.Patch;
import oracle.glcm.opatch.common.api.PatchDeployArtifact;
import oracle.glcm.opatch.common.api.PatchFactory;
import oracle.glcm.opatch.common.api.PatchMetadataLoadingException;
import oracle.glcm.opatch.common.api.PatchNotFoundException;
import oracle.glcm.opatch.common.api.PatchType;
import oracle.glcm.opatch.common.impl.Constants;
import oracle.glcm.opatch.common.impl.PatchDeployArtifactImpl;

public class PatchHelper
{
  /* Constants */

  private static final Logger _logger = Logger.getLogger(PatchHelper.class.getName());

  /* Constant Values */

  public static final String ONEOFFS_PATH = "inventory" + Constants.PATH + "oneoffs";
  public static final String PATCH_CONFIG_INVENTORY_FILENAME = "patch_config_inventory.xml";
  public static final String DOMAIN_CONFIG_INVENTORY_DIR = "domain_config_inventory";

  /* Static Class Members */
  /**
   * Internal cache to store already parsed patches.
   */
  private static Map<String, Patch> _patchesCache = new HashMap<>();

  /* Static Class methods */
  /**
   * Get a previously cached a patch by patchId
   * @param patchId patchId key to get cached patch
   * @return Cached Patch object.  Null if not found.
   */
  public static Patch getCachedPatch(String patchId) {
    // The cache is static and keyed only by patchId, not by oracle home. A patch cached from one
    // home is returned for the same id in any other home.
    return _patchesCache.get(patchId);
  }

  /**
   * Cascade down the POJO tree and cache each patch/subpatch.  Each patch will
   * be cached with its patchId as the key.
   * @param patch The patch to cache.  No-op if patch is null.
   */
  public static void cachePatch(Patch patch) {
    if (patch == null) {
      return;
    }

    // Subpatches are cached under their own ids. putAll replaces any earlier entry with the same
    // id.
    _patchesCache.putAll(getAllPatches(patch));
  }

  /**
   * Get all patches including subpatches for a patch.  Only searches for the
   * patch and not the individual patches within the oneoffs directory.  The
   * returned map include the specified patch at the top level (if one was
   * passed in) and all subpatches underneath it.  This will recurse down to all
   * patches referenced from the patch.  The keys in the map are the patchIds.
   * The order of the patches in the map will be in the same order as the tree
   * of the patch subpatches.
   * @param patch The patch.  A null patch will return an empty map.
   * @return Always returns a map.  Returns empty map if no patch or subpatches
   * were provided.
   */
  public static Map<String, Patch> getAllPatches(Patch patch) {
    // A null type means no filtering.
    return getAllPatches(patch, (PatchType)null);
  }

  /**
   * Get all patches including subpatches for a patch.  Only searches for the
   * patch and not the individual patches within the oneoffs directory.  The
   * returned map include the specified patch at the top level (if one was
   * passed in) and all subpatches underneath it.  This will recurse down to all
   * patches referenced from the patch.  The keys in the map are the patchIds.
   * The order of the patches in the map will be in the same order as the tree
   * of the patch subpatches.
   * @param patch The patch.  A null patch will return an empty map.
   * @param patchType Optional filter for type of patches to return.  Supplying
   * a filter type will remove any patch returned from the map that does not
   * match the type provided.
   * @return Always returns a map.  Returns empty map if no patch or subpatches
   * were provided or no patches found match the patchType.
   */
  public static Map<String, Patch> getAllPatches(Patch patch, PatchType patchType) {
    Map<String, Patch> patches = new LinkedHashMap<>();
    getAllPatches(patch, patches);

    // Filtering happens after the full traversal, so subpatches of a non-matching parent are still
    // found. For example, a parent of another type is dropped, but its matching subpatches stay in
    // the map.
    if (patchType != null && !patches.isEmpty()) {
      Iterator<Map.Entry<String, Patch>> it = patches.entrySet().iterator();
      while (it.hasNext()) {
        if (it.next().getValue().getPatchType() != patchType) {
          it.remove();
        }
      }
    }

    return patches;
  }

  /**
   * Adds all patches that are included into the patch.
   * @param patch The current Patch to process.
   * @param patches The patches map to add to, keyed by patchId.
   */
  private static void getAllPatches(Patch patch, Map<String, Patch> patches) {
    if ((patch == null) || (patches == null)) {
      return;
    }

    String patchId = patch.getPatchId();
    // Stopping on an already seen id ends cycles and repeated subpatches. The first patch seen
    // with a given id is kept.
    if (patches.containsKey(patchId)) {
      return;
    }

    // Added before its subpatches, so the LinkedHashMap holds the tree in pre-order with each
    // parent ahead of its children.
    patches.put(patchId, patch);

    List<Patch> subPatches = patch.getSubPatches();
    if (subPatches != null) {
      for (Patch subPatch : subPatches) {
        getAllPatches(subPatch, patches);
      }
    }
  }

  public static String getOneoffsDirectoryPath(String oracleHome) {
    return oracleHome + Constants.PATH + ONEOFFS_PATH;
  }

  public static List<Patch> getPatchesInOH(String oracleHome)
    throws
    PatchNotFoundException,
    InvalidPatchMetadataException,
    PatchMetadataLoadingException {

    return getPatchesInOH(oracleHome, null);
  }

  public static List<Patch> getPatchesInOH(String oracleHome,
                                           List<String> inputPatches)
    throws
    PatchNotFoundException,
    InvalidPatchMetadataException,
    PatchMetadataLoadingException {

    List<Patch> patches = new ArrayList<>();

    List<String> patchIds = getPatchIDsInOH(oracleHome, inputPatches);
    if (!patchIds.isEmpty()) {
      PatchFactory patchFactory = BasePatchFactory.instance();

      for (String patchId : patchIds) {

        // A cached patch is reused without reading its metadata from disk again.
        Patch patch = getCachedPatch(patchId);
        if (patch == null) //if not found, load patch metadata
        {
          String absoluteLoc = getOneoffsDirectoryPath(oracleHome) + Constants.PATH + patchId;
          patch = patchFactory.createPatch(absoluteLoc);
          // Caching the whole tree means later ids that are subpatches of this one are served from
          // the cache.
          cachePatch(patch);
        }

        patches.add(patch);
      }
    }

    return patches;
  }

  /**
   * This method finds all of the patches present in the Oracle Home
   * @param oracleHome The oracle home to search for the patches
   * @return a list of patch ids which exist in the oracle home. An empty list is returned in cases
   * where there are no patches.
   * @throws PatchNotFoundException Any errors in trying to determine if patches exist.
   */
  public static List<String> getPatchIdsInOH(String oracleHome)
    throws
    PatchNotFoundException {
    return getPatchIDsInOH(oracleHome, null);
  }

  /**
   * Given an input list of patches and an OH, this method computes the intersection set of both sets. Note that if
   * the input patches list is not empty, the result is also not empty. If 1 patch_id in the input set does not exist
   * in the OH, an exception is thrown.
   * @param oracleHome The oracle home to search for the patches
   * @param inputPatches The patch ids to look for, or null for all patches
   * @return the patch ids found in the oracle home
   * @throws PatchNotFoundException If the oracle home is null or empty, the oneoffs path is not a directory,
   * or an input patch does not exist in the oracle home.
   */
  public static List<String> getPatchIDsInOH(String oracleHome, List<String> inputPatches)
    throws
    PatchNotFoundException {

    // Only null and "" are rejected here; a whitespace-only home passes through.
    if ((oracleHome == null) || oracleHome.isEmpty()) {
      throw new PatchNotFoundException("The oracle home value specified was null or empty.");
    }

    List<String> result = new ArrayList<String>();
    // An empty list returns at once without touching the disk. A null list means every patch.
    if ((inputPatches != null) && inputPatches.isEmpty()) {
      return result;
    }

    File oneoffsDir = new File(oracleHome, ONEOFFS_PATH);

    // A missing oneoffs directory is not an error. list() then returns null and nothing is found,
    // but any requested id still fails the check below.
    if (oneoffsDir.exists() && !oneoffsDir.isDirectory()) {
      throw new PatchNotFoundException("The oneoffs directory in oracle home was not a directory:" + oneoffsDir);
    }

    String[] oneoffsDirs = oneoffsDir.list();
    if (oneoffsDirs != null) {
      for (String patchId : oneoffsDirs) {
        // Only subdirectories count as patches; plain files are ignored. Order follows
        // File.list(), which guarantees no ordering.
        if (((inputPatches == null) || inputPatches.contains(patchId)) && new File(oneoffsDir, patchId).isDirectory()) {
          result.add(patchId);
        }
      }
    }

    // Every requested id must be present. Duplicates in the request do not matter to containsAll.
    if ((inputPatches != null) && !result.containsAll(inputPatches)) {

      //there exists atleast 1 patch in the input set that does not exist in the oracle home.

      List<String> missing = new ArrayList<String>(inputPatches);
      // removeAll drops every copy of a found id, so only truly absent ids are reported.
      missing.removeAll(result);
      throw new PatchNotFoundException("Patches " + missing + " do not exist in oracle home " + oracleHome);
    }
    return result;
  }

  public static String getDomainConfigInventoryDirLocation(String domainDir) {
    // Uses File.separator, unlike the oracle home paths, which use Constants.PATH.
    return domainDir + File.separator + DOMAIN_CONFIG_INVENTORY_DIR;
  }

  public static String getPatchConfigInventoryFileLocation(String domainDir) {
    return getDomainConfigInventoryDirLocation(domainDir) + File.separator + PATCH_CONFIG_INVENTORY_FILENAME;
  }

  public static String getPatchDeployLocation(String patchLocation) {
    return patchLocation + Constants.PATH + Constants.PATCH_DEPLOY_XML;
  }

  public static PatchDeployArtifact getPatchDeployArtifact(String patchLocation)
    throws PatchMetadataLoadingException {
    PatchDeployArtifact pdi = null;
    String patchDeployFile = PatchHelper.getPatchDeployLocation(patchLocation);
    File pdfile = new File(patchDeployFile);

    // Returns null when the file is absent or is a directory, so callers must handle null.
    if (pdfile.exists() && !pdfile.isDirectory()) {
      _logger.info("PatchDeployArtifactImpl is being created from " + patchDeployFile);
      pdi = new PatchDeployArtifactImpl(patchDeployFile);
      _logger.info("PatchDeployArtifactImpl has been created from " + patchDeployFile);
    } else {
      _logger.info("Patch Deploy artifact does not exist or was a directory.");
    }

    return pdi;
  }

  /**
   * This method provides the list of patch ids stored in a collection of patches.
   * @param patches The patches, may be null
   * @return the patch ids, empty if no patches were given
   */
  public static List<String> getPatchIds(List<Patch> patches) {
    List<String> patchIds = new ArrayList<String>();
    if (patches == null) {
      return patchIds;
    }
    // Ids keep the order of the input list.
    for (Patch patch : patches) {
      patchIds.add(patch.getPatchId());
    }
    return patchIds;
  }

}
