/*
 * Reads a zip stream once, in the constructor, and turns each entry whose name ends in bundle.xml,
 * inventory.xml or composite.xml into a DAO that parses the shared stream. The bundle DAO is kept
 * on its own, inventories go in a map keyed by patch id, and composites go in a map keyed by
 * composite patch id. getFixedBugs then walks the bundle's subpatches and gathers the bug numbers
 * for each OPatch subpatch. A singleton uses its own inventory; a composite uses its composite
 * entry and then the inventory of each listed subpatch id. Every entry is read before any lookup,
 * so the order of entries in the archive does not matter.
 */
package oracle.glcm.opatch.common.impl;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import oracle.glcm.opatch.common.api.PatchInventory;
import oracle.glcm.opatch.common.api.PatchMetadataLoadingException;
import oracle.glcm.opatch.common.api.SystemPatchZip;
import oracle.glcm.opatch.common.api.SystemSubpatchInfo;
import oracle.glcm.opatch.common.impl.bundle.PatchTypes;
import oracle.glcm.opatch.common.impl.bundle.PatchingTools;
import oracle.glcm.opatch.common.impl.bundle.Subpatch;
import oracle.glcm.opatch.common.impl.dao.PatchBundleDAO;
import oracle.glcm.opatch.common.impl.dao.PatchCompositeDAO;
import oracle.glcm.opatch.common.impl.dao.PatchInventoryDAO;

public class SystemPatchZipImpl implements SystemPatchZip {
  private final Logger logger = Logger.getLogger(this.getClass().getName());
  private PatchBundleDAO pbdao = null;

  /**
   * Entries are matched by name suffix, so a path such as dir/bundle.xml matches, and so does any
   * name ending in these characters.
   */
  static String bundle = "bundle.xml";
  static String inventory = "inventory.xml";
  static String composite = "composite.xml";
  /**
   * HashMap.put replaces earlier values, so if two entries share an id the later one wins.
   */
  private HashMap<String, PatchInventoryDAO> mapInventories = new HashMap<>();
  private HashMap<String, PatchCompositeDAO> mapComposites = new HashMap<>();

  public SystemPatchZipImpl(InputStream inputStream)
      throws IOException, PatchMetadataLoadingException {
    // Closing this wrapper does nothing, so whatever parses an entry cannot end the archive read;
    // myclose releases the stream once the loop finishes.
    NonClosingZipInputStream zis = new NonClosingZipInputStream(inputStream);
    ZipEntry zentry = zis.getNextEntry();
    while (zentry != null) {
      String name = zentry.getName();
      if (name.endsWith(bundle)) {
        // If several entries end in bundle.xml, only the last one parsed is kept.
        pbdao = new PatchBundleDAO(zis);
      } else if (name.endsWith(inventory)) {
        PatchInventoryDAO pidao = new PatchInventoryDAO(zis);
        String patchid = pidao.getPatchId();
        // An inventory without a patch id is logged and dropped, so its bugs can never reach
        // getFixedBugs.
        if (patchid == null) {
          logger.severe("Entry:" + name + " has no patchid");
        } else {
          mapInventories.put(pidao.getPatchId(), pidao);
        }

      } else if (name.endsWith(composite)) {
        PatchCompositeDAO compdao = new PatchCompositeDAO(zis);
        mapComposites.put(compdao.getCompositePatchId(), compdao);
      }

      zentry = zis.getNextEntry();

    }
    // ZipInputStream.close also closes the wrapped stream, so the caller's inputStream is closed
    // when the constructor returns normally.
    zis.myclose();

  }



  @Override
  public HashMap<SystemSubpatchInfo, HashSet<String>> getFixedBugs() {
    HashMap<SystemSubpatchInfo, HashSet<String>> result =
        new HashMap<SystemSubpatchInfo, HashSet<String>>();
    // A bundle with no subpatches element gives an empty map.
    if (this.pbdao.getBundleObj().getSubpatches() == null) {
      return result;
    }
    List<Subpatch> subpatches = this.pbdao.getBundleObj().getSubpatches().getSubpatch();
    for (Subpatch sp : subpatches) {
      PatchTypes type = sp.getPatchType();
      String patchID = sp.getPatchId();
      // Each subpatch gets a new set, so bugs never carry over between subpatches.
      HashSet<String> bugSet = new HashSet<String>();
      // A subpatch with no type, or one whose tool is not OPatch, is skipped without logging and
      // never appears in the result.
      if (type != null && sp.getPatchingTool() != null
          && sp.getPatchingTool().equals(PatchingTools.OPATCH)) {
        if (type.equals(PatchTypes.SINGLETON)) {
          PatchInventoryDAO pidao = mapInventories.get(patchID);
          if (pidao != null) {
            List<PatchInventory.Bug> bugList = pidao.getBugs();
            for (PatchInventory.Bug bug : bugList) {
              bugSet.add(bug.getNumber());
            }
          } else {
            logger.severe(
                "Singleton " + sp.getLocation() + " has no matched/(or missed) patchid in inventory.xml ");
          }
        } else if (type.equals(PatchTypes.COMPOSITE)) {
          PatchCompositeDAO pcdao = mapComposites.get(patchID);
          if (pcdao == null) {
            logger.severe("Composite " + sp.getLocation() + " has no matched/(or missed) patchid in composite.xml ");
            // Skipping here means the composite gets no result entry at all.
            continue;
          }
          List<String> subpatchIDs = pcdao.getSubpatchIDs();
          // A missing inventory for one id is logged, but the other ids still add their bugs. For
          // ids A and B, with A listing bugs 1 and 2 and B missing, the set is {1, 2}.
          for (String id : subpatchIDs) {
            PatchInventoryDAO pidao = mapInventories.get(id);
            if (pidao != null) {
              List<PatchInventory.Bug> bugList = pidao.getBugs();
              for (PatchInventory.Bug bug : bugList) {
                bugSet.add(bug.getNumber());
              }
            } else {
              logger.severe(
                  "Composite " + sp.getLocation() + " with subpatch" + id + " has no matched/(or missed) patchid in inventory.xml ");

            }

          }
        } else {
          logger.severe("Subpatch " + sp.getLocation() + "has unknown target type" + type.name());
        }

        // put fixed bugs to result
        if (!bugSet.isEmpty()) {
          SystemSubpatchInfo sspi = new SystemSubpatchInfoImpl(sp);
          // Keys compare by patch id, so a later subpatch with the same id is ignored and its bugs
          // are not merged into the first set.
          if (!result.containsKey(sspi)) {
            result.put(sspi, bugSet);
          }
        }

      }
    }
    return result;
  }

  private class NonClosingZipInputStream extends ZipInputStream {
    public NonClosingZipInputStream(InputStream in) {
      super(in);
    }

    // Ignored so that reading one entry does not close the whole archive stream
    @Override
    public void close() throws IOException {
    }

    /**
     * The only path to the real ZipInputStream.close, since close() is a no-op.
     */
    public void myclose() throws IOException {
      super.close();
    }
  }


}
