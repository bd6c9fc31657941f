/*
 * Command-line check that loads the domain configuration inventory of the domain home given as the
 * first argument, then prints its patch entries and its configured action entries. Each loading
 * failure is reported on standard error and ends the run early; an empty list gets its own message
 * instead of the list.
 */
package oracle.glcm.opatch.common.utils;

import java.io.FileNotFoundException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogManager;

import oracle.glcm.opatch.common.api.BasePatchFactory;
import oracle.glcm.opatch.common.api.DomainConfigInventory;
import oracle.glcm.opatch.common.api.DomainInventoryLoadingException;
import oracle.glcm.opatch.common.api.DomainInventoryUpdatingException;

public class CheckConfigPatchInventory {

  public static void main(String[] args) {

    //To ignore all the log messages :
    LogManager lm = LogManager.getLogManager();
    // Raising the root logger to SEVERE suppresses lower-level records from every logger that
    // inherits its level, so only the printed results remain.
    lm.getLogger("").setLevel(Level.SEVERE);

    // With no argument this throws ArrayIndexOutOfBoundsException before anything is loaded.
    String domainHome = args[0];
    DomainConfigInventory dci = null;

    List<DomainConfigInventory.PatchInventoryEntry> listPie = null;
    List<DomainConfigInventory.ActionInventoryEntry> listAie = null;

    try {
      dci = BasePatchFactory.instance().getDomainConfigInventory(domainHome);
    } catch(FileNotFoundException e) {
      System.err.println("Error: Domain home: " + domainHome + " not found.");
      return;
    } catch(DomainInventoryLoadingException e) {
      System.err.println("Error: Failed to load inventory from domain: " + domainHome);
      return;
    } catch(DomainInventoryUpdatingException e) {
      System.err.println("Error: Failed to load/update inventory from domain: " + domainHome);
      return;
    }

    try {
      listPie = dci.getPatchInventoryEntries();
      // Both lists are fetched in one try, so a failure in either prints the same message and
      // neither list is printed.
      listAie = dci.getEntries();
    } catch(DomainInventoryLoadingException e) {
      System.err.println("Error: Failed to get items from inventory " + domainHome);
      return;
    }

    if(listPie.size() == 0) {
      System.out.println("No patches have been found in domain configuration inventory " + domainHome);
    } else {
      System.out.println("List of patches in domain configuration inventory " + domainHome + listPie.toString());
    }

    if(listAie.size() == 0) {
      System.out.println("No actions have been found in domain configuration inventory " + domainHome);
    } else {
      System.out.println("List of configured actions in domain configuration inventory " + domainHome + listAie.toString());
    }
  }
}
