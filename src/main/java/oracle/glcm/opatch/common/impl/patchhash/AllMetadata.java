/*
 * Selects the widest set of files for a patch hash: for every singleton under each given patch,
 * its action and inventory files, plus its checksum, automation and deploy files whenever the
 * singleton names them. The base class then reads, filters and hashes the returned paths.
 */
package oracle.glcm.opatch.common.impl.patchhash;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import oracle.glcm.opatch.common.api.Patch;
import oracle.glcm.opatch.common.impl.SingletonPatch;

public class AllMetadata extends HashComputeFunction{
  
  protected List<String> fileList(String patchLocation, List<Patch> listSubPatch) {
    List<String> metaList = new ArrayList<String>() ;
    for (Patch p : listSubPatch ) {
      List<Patch> subsubpatches = p.getSubPatches() ;
      for (Patch p1 : subsubpatches) {
        // Every sub-subpatch must be a SingletonPatch, otherwise the cast throws
        // ClassCastException.
        SingletonPatch singleton = (SingletonPatch)p1 ;
        metaList.add(new File(singleton.getActionFile()).getAbsolutePath()) ;
        metaList.add(new File(singleton.getInventoryFile()).getAbsolutePath()) ;
        if (singleton.getChecksumFile()!= null) 
          metaList.add(new File(singleton.getChecksumFile()).getAbsolutePath()) ;
        if (singleton.getAutomationFile() != null)
          metaList.add(new File(singleton.getAutomationFile()).getAbsolutePath()) ;
        if (singleton.getPatchDeployFile() != null)
          metaList.add(new File(singleton.getPatchDeployFile()).getAbsolutePath()) ;
      }
    }
    return metaList ;
  }
  
 }
