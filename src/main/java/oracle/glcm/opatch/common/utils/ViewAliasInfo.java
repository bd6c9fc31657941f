/*
 * Command-line tool that prints the maintenance aliases of the Oracle Home named by the
 * ORACLE_HOME system property. main parses arguments into static flags, checks the home, loads
 * aliases through MaintenanceAliasPatchHandlerImpl, then prints either a key/alias table or the
 * full details of one alias. Because all state lives in static fields, processArgs must run before
 * validateArgs and before main reads the flags. Argument errors print the message followed by
 * usage; any other exception prints a framed error block.
 */
package oracle.glcm.opatch.common.utils;

import java.io.File;
import java.util.Collection;

import oracle.glcm.opatch.common.api.alias.ArtifactReference;
import oracle.glcm.opatch.common.api.alias.MaintenanceAlias;
import oracle.glcm.opatch.common.impl.alias.patch.MaintenanceAliasPatchHandlerImpl;

/**
 *
 * This utility returns: 1) The list of alias available in the parent Oracle Home 2) The details of a
 * given alias.
 *
 */
public class ViewAliasInfo {

  private static final String SHOW_ALIASES_ARG = "-showAliases";
  private static final String SHOW_ALIAS_INFO_ARG = "-showAliasInfo";
  private static final String ALIAS_KEY_ARG = "-aliasKey";
  private static final String HELP_ARG = "-help";

  // Input parameters
  private static boolean _help = false;
  private static boolean _showAliases = false;
  private static boolean _showAliasInfo = false;
  private static String _aliasKey = "";

  // Oracle Home
  private static String _oraHomePath;
  private static MaintenanceAliasPatchHandlerImpl _maPatch;

  /**
   * Default column widths of 10 and 70; configureFormat replaces this before the table is printed.
   */
  private static String _format = " %-10s %-70s %n";
  private static String HEADER_KEY = "Key";
  private static String HEADER_ALIAS = "Alias";
  private static String HEADER_ARTIFACT = "Artifact";
  private static String HEADER_TYPE = "Type";
  private static String HEADER_PATCH_LEVEL = "Patch Level";
  private static String HEADER_PRODUCT_FAMILY = "Product Family";

  public static void main(String[] args) {
    try {
      processArgs(args);
      // validateArgs throws a plain Exception, so a missing or absent home reaches the generic
      // handler below rather than the usage path.
      validateArgs();
      // With -help, usage has already been printed during parsing, so nothing is loaded.
      if (!_help) {
          _maPatch = new MaintenanceAliasPatchHandlerImpl(_oraHomePath);

        Collection<MaintenanceAlias> aliases =
            _maPatch.getAllMaintenanceAliasToDisplay();

        if (!aliases.isEmpty()) {
          if (_showAliases)
          {
            configureFormat(aliases);
            printHeader();
            for (MaintenanceAlias maintenanceAlias: aliases)
            {
              printAlias(maintenanceAlias, false);
            }
          }
          else if (_showAliasInfo) {

            // Only the first alias whose key equals the -aliasKey value exactly is printed; if
            // none matches, nothing is output.
            for (MaintenanceAlias maintenanceAlias: aliases) {
              if (maintenanceAlias.getMaintenanceAliasKey().equals(_aliasKey)) {
                printAlias(maintenanceAlias, true);
                break;
              }
            }
          }
        }
        else
        {
          StringBuffer sb = new StringBuffer("\r\nNo maintenance alias information found in Oracle Home: ");
          sb.append(_oraHomePath);
          System.out.println(sb.toString());
        }
      }
    } catch (IllegalArgumentException iae) {
      StringBuffer sb = new StringBuffer("\nError: ");
      sb.append("\n\t" + iae.getMessage());
      sb.append("\n");
      System.out.println(sb.toString());
      printUsageInstructions();
    } catch (Exception e) {
      StringBuffer sb = new StringBuffer("View Maintenance Alias Error:");
      sb.append("\r\n");
      sb.append("----------------------Error Message----------------------");
      sb.append("\r\n");
      sb.append("Error: ");
      sb.append(e.getMessage());
      sb.append("\r\n");
      sb.append("-------------------------The End-------------------------");
      System.out.println(sb.toString());
    }
  }

  /**
   * Widens the column format to fit the longest key and alias.
   *
   * @param aliases
   */
  private static void configureFormat(Collection<MaintenanceAlias> aliases)
  {
    // Widths start at the header lengths so the header always fits. For example, a longest key of
    // 9 chars and a longest alias of 40 give " %-9s %-40s %n".
    int keyLength = HEADER_KEY.length();
    int aliasLength = HEADER_ALIAS.length();
    for (MaintenanceAlias maintenanceAlias : aliases)
    {
      // Each ternary keeps the running maximum of the current width and this alias's length.
      keyLength = maintenanceAlias.getMaintenanceAliasKey().length() > keyLength ? maintenanceAlias.getMaintenanceAliasKey().length() : keyLength;
      aliasLength = maintenanceAlias.getCompleteMaintenanceAlias().length() > aliasLength ? maintenanceAlias.getCompleteMaintenanceAlias().length() : aliasLength;
    }

    _format = " %-" + keyLength + "s %-" + aliasLength + "s %n";
  }

  private static void printHeader()
  {
    System.out.format(_format, HEADER_KEY, HEADER_ALIAS);
  }

  private static void printAlias(MaintenanceAlias maintenanceAlias, boolean fullDetails)
  {
    String key = maintenanceAlias.getMaintenanceAliasKey();
    String completeAlias = maintenanceAlias.getCompleteMaintenanceAlias();
    if (fullDetails)
    {
      String patchType = maintenanceAlias.getPatchType();
      // A missing patch level is shown as "None" rather than "null".
      String patchlevel = maintenanceAlias.getPatchLevel() != null ? maintenanceAlias.getPatchLevel() : "None";
      String productFamily = maintenanceAlias.getProductFamily();
      String components = "";
      String featureSets = "";
      String distributions = "";
      for (ArtifactReference component : maintenanceAlias.getComponents())
      {
        // The first item gets a leading space and later ones ", ". References A and B give " A,
        // B", using each reference's toString.
        components = components + (components.isEmpty() ? (" " + component) : (", " + component));
      }

      for (ArtifactReference fs : maintenanceAlias.getFeatureSets())
      {
        featureSets = featureSets + (featureSets.isEmpty() ? (" " + fs) : (", " + fs));
      }

      for (ArtifactReference dist : maintenanceAlias.getDistributions())
      {
        distributions = distributions + (distributions.isEmpty() ? (" " + dist) : (", " + dist));
      }

      // The leading line separator puts a blank line between the details and any earlier output.
      System.out.println(System.getProperty("line.separator") +
                         HEADER_KEY + ": " + key);
      System.out.println(HEADER_ALIAS + ": " + completeAlias);
      // Empty lists are left out entirely rather than printed with no items.
      if (!components.isEmpty())
      {
        System.out.println("Components: " + components);
      }
      if (!featureSets.isEmpty())
      {
        System.out.println("Feature Sets: " + featureSets);
      }
      if (!distributions.isEmpty())
      {
        System.out.println("Distributions: " + distributions);
      }
      System.out.println(HEADER_PATCH_LEVEL + ": " + patchlevel);
      System.out.println(HEADER_PRODUCT_FAMILY  + ": " + productFamily);
    }
    else
    {
      System.out.format(_format, key, completeAlias);
    }
  }

  /**
   * Both checks are skipped under -help, since that path never touches the Oracle Home.
   */
  private static boolean validateArgs() throws Exception {
    // Oracle Home must not be null or empty
    if (!_help && (_oraHomePath == null || _oraHomePath.isEmpty())) {
      throw new Exception("The Oracle Home has not been specified or is empty.");
    }
    // Oracle Home must exist
    if (!_help && !new File(_oraHomePath).exists()) {
      throw new Exception("The Oracle Home: " + _oraHomePath + " does not exist.");
    }

    return true;
  }

  private static void processArgs(String[] args) {
    String option = null;
    String value = null;
    // Options are matched case-insensitively, and order matters. -showAliasInfo must come before
    // -aliasKey. Once -showAliases is seen, a later -showAliasInfo falls through to "Invalid input
    // parameter".
    for (int i = 0; i < args.length; i++) {
      option = args[i];
      // value is a lookahead at the next argument; only -aliasKey consumes it. For the last
      // argument it stays null, so a trailing -aliasKey reports an empty key.
      if (i + 1 < args.length) {
        value = args[i + 1];
      }
      if (option.equalsIgnoreCase(SHOW_ALIASES_ARG)) {
        _showAliases = true;
      } else if (!_showAliases && option.equalsIgnoreCase(SHOW_ALIAS_INFO_ARG)) {
        _showAliasInfo = true;
      } else if (option.equalsIgnoreCase(ALIAS_KEY_ARG)) {
        if (!_showAliasInfo) {
          throw new IllegalArgumentException(ALIAS_KEY_ARG + " option needs to be used with "
              + SHOW_ALIAS_INFO_ARG + " option.");
        }
        if (value == null || value.isEmpty()) {
          throw new IllegalArgumentException("The " + ALIAS_KEY_ARG + " hasn't been specified"
              + " or is empty.");
        }
        _aliasKey = value;
        // Skips the key value so it is not parsed as an option.
        i++;
      } else if (option.equalsIgnoreCase(HELP_ARG)) {
        _help = true;
        // Usage is printed at once, and parsing continues, so a bad option after -help still
        // throws.
        printUsageInstructions();
      } else {
        throw new IllegalArgumentException("Invalid input parameter: " + option);
      }

      // Reset so that the lookahead from one iteration cannot leak into the next.
      option = null;
      value = null;
    }

    // The home comes from a JVM system property, not from the arguments or the environment.
    _oraHomePath = System.getProperty("ORACLE_HOME");

    // With no arguments the loop never runs, so an empty command line is only caught here.
    if (args.length == 0) {
      throw new IllegalArgumentException("Syntax Error... No command specified.");
    }
  }

  /**
   * Builds the usage text with the same option constants the parser matches, so both stay in step.
   */
  private static void printUsageInstructions() {
    StringBuffer sb = new StringBuffer("View Maintenance Alias Usage:");
    sb.append("\n\n\tviewAliasInfo {").append(SHOW_ALIASES_ARG).append(" |  ").append(
        SHOW_ALIAS_INFO_ARG).append(" [" + ALIAS_KEY_ARG + " <maintenance_alias>]");
    sb.append("\n\n").append(SHOW_ALIASES_ARG).append(
        " : Display all patch level aliases available in the parent Oracle Home..");
    sb.append("\n").append(SHOW_ALIAS_INFO_ARG).append(
        ": Display the specific details of a given alias.");
    sb.append("\n").append(ALIAS_KEY_ARG).append(" <maintenance_alias>: Indicate which alias to display info for.");

    sb.append("\n").append(HELP_ARG).append(" : Prints usage instructions");

    sb.append("\n\nExample:");
    sb.append("\n\t./viewAliasInfo.sh " + SHOW_ALIASES_ARG);
    sb.append("\n\t./viewAliasInfo.sh " + SHOW_ALIAS_INFO_ARG + " -aliasKey 133456222");

    System.out.println(sb.toString());
  }
}
