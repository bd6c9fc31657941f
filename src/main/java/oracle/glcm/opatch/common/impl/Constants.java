/*
 * Shared relative paths and file names for locating patch metadata, built with the platform file
 * separator.
 */
package oracle.glcm.opatch.common.impl;

import java.io.File;

public class Constants {

  /**
   * On Windows this makes COMPOSITE_XML etc\config\composite.xml; on Unix,
   * etc/config/composite.xml.
   */
  public static String PATH = File.separator;
  //
  // commonly used in oracle_home
  //
  public static String OH_ONEOFFS_DIR = "inventory" + PATH + "oneoffs";

  //
  // File names in singleton/composite patch
  //
  public static String PATCH_MAINTENANCEALIAS_XML = "maintenance-alias-patch.xml";
  public static String PATCH_CONFIG_DIR = "etc" + PATH + "config";
  public static String PATCH_DEPLOY_XML = PATCH_CONFIG_DIR + PATH + "patchdeploy.xml";
  public static String INVENTORY_XML = PATCH_CONFIG_DIR + PATH + "inventory.xml";
  public static String ACTIONS_XML = PATCH_CONFIG_DIR + PATH + "actions.xml";

  public static String CHECKSUM_XML = PATCH_CONFIG_DIR + PATH + "checksum.xml";
  public static String MAINTENANCEALIAS_XML =
      PATCH_CONFIG_DIR + PATH + "maintenance_alias.xml";
  public static String AUTOMATION_XML =
      PATCH_CONFIG_DIR + PATH + "automation.xml";
  public static String COMPOSITE_XML =
      PATCH_CONFIG_DIR + PATH + "composite.xml";
  /**
   * A bare file name with no etc/config prefix, unlike the config files above.
   */
  public static String BUNDLE_XML = "bundle.xml";

  /**
   * A fixed forward slash for URL paths, unlike PATH which follows the platform.
   */
  public static String URL_PATH = "/";

}
