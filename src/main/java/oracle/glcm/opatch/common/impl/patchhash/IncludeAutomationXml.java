/*
 * Hashes each singleton's action and inventory files together with the patch's apply and rollback
 * automation XMLs under the automation folder of patchLocation.
 */
package oracle.glcm.opatch.common.impl.patchhash;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import oracle.glcm.opatch.common.api.Patch;
import oracle.glcm.opatch.common.impl.SingletonPatch;

public class IncludeAutomationXml extends HashComputeFunction {
  
  protected List<String> fileList(String patchLocation, List<Patch> listSubPatch) {
    List<String> metaList = new ArrayList<String>() ;
    for (Patch p : listSubPatch ) {
      List<Patch> subsubpatches = p.getSubPatches() ;
      for (Patch p1 : subsubpatches) {
        SingletonPatch singleton = (SingletonPatch)p1 ;
        metaList.add(new File(singleton.getActionFile()).getAbsolutePath()) ;
        metaList.add(new File(singleton.getInventoryFile()).getAbsolutePath()) ;
      }
    }
    
    //also include the apply and rollback automation XMLs of the patch
    metaList.add(new File(patchLocation, 
      "automation"+File.separator+"apply_automation.xml").getAbsolutePath()) ;
    // Like the apply XML above, this path is added without checking that the file exists; a
    // missing file makes the inherited getHashData throw FileNotFoundException when it opens it.
    metaList.add(new File(patchLocation, 
      "automation"+File.separator+"rollback_automation.xml").getAbsolutePath()) ;
    return metaList ;
  }
}
