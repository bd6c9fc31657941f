/*
 * Command-line check that opens the system patch zip named by the first argument, builds it
 * through the patch factory and prints, for each subpatch, the set of bugs it fixes. I/O and
 * metadata errors only print a stack trace.
 */
package oracle.glcm.opatch.common.utils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.LogManager;

import oracle.glcm.opatch.common.api.BasePatchFactory;
import oracle.glcm.opatch.common.api.PatchFactory;
import oracle.glcm.opatch.common.api.PatchMetadataLoadingException;
import oracle.glcm.opatch.common.api.SystemPatchZip;
import oracle.glcm.opatch.common.api.SystemSubpatchInfo;

public class CheckFixedBugsInSystemPatch {

  public static void main(String[] args) {
    
    //To ignore all the log messages :
    LogManager lm = LogManager.getLogManager();
    lm.getLogger("").setLevel(Level.SEVERE);
    
    String zipfile = args[0] ;
    try {
      InputStream is = new FileInputStream(zipfile) ;
      PatchFactory fac = BasePatchFactory.instance() ;
      SystemPatchZip spz = fac.createSystemPatchZip(is) ;

      // Each key is a subpatch's info and its value the set of bug ids reported for it.
      HashMap<SystemSubpatchInfo, HashSet<String>> map = spz.getFixedBugs() ;
      printFixedBugs(map) ;
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (PatchMetadataLoadingException e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Prints one line per entry, each preceded by a newline, in HashMap iteration order, which is
   * unspecified; an empty map prints only a blank line.
   */
  static void printFixedBugs(HashMap<SystemSubpatchInfo, HashSet<String>> map) {
    StringBuffer sb = new StringBuffer() ;
    for( Map.Entry<SystemSubpatchInfo, HashSet<String>> entry : map.entrySet() ) {
      SystemSubpatchInfo key = entry.getKey() ;
      HashSet<String> set = entry.getValue() ;
      sb.append("\nSubpatchInfo:"+key+", Bugs fixed:"+set) ;
    }
    System.out.println(sb.toString()) ;
  }
}
