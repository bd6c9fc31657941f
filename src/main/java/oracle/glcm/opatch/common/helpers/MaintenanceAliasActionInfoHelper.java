/*
 * Builds file paths to maintenance alias XML files, one inside a patch directory and one under an
 * oracle home's inventory oneoffs directory, through a lazily created shared instance.
 */
package oracle.glcm.opatch.common.helpers;

import java.util.logging.Logger;

import oracle.glcm.opatch.common.impl.Constants;

public class MaintenanceAliasActionInfoHelper {
    private static final Logger _logger = Logger.getLogger(
            MaintenanceAliasActionInfoHelper.class.getName());
	public static final String MAINTENANCE_ALIAS_FILE_NAME = "maintenance_alias.xml";
	public static final String MAINTENANCE_ALIAS_PATCH_FILE_NAME = "maintenance-alias-patch.xml";

	public static final String MAINTENANCE_ALIAS_INFO_LOC_FROM_PATCH = "etc"+Constants.PATH+"config"+Constants.PATH+"maintenance_alias.xml";
	public static final String MAINTENANCE_ALIAS_PATCH_LOC = "inventory"+Constants.PATH+"oneoffs"+Constants.PATH+MAINTENANCE_ALIAS_PATCH_FILE_NAME;

	private static MaintenanceAliasActionInfoHelper _instance;

	/**
	 * The instance is created on the first call, and that same object is returned on every later
	 * call.
	 */
	public static MaintenanceAliasActionInfoHelper getInstance(){
		if (_instance == null){
			_instance = new MaintenanceAliasActionInfoHelper();
		}
		return _instance;
	}

	/**
	 * Appends etc/config/maintenance_alias.xml, joined with Constants.PATH, to the patch location
	 * without checking that the file exists.
	 */
	public String getMaintenanceAliasInfoPathFromPatch(
			String patchLoc) {
		return (patchLoc + Constants.PATH + MAINTENANCE_ALIAS_INFO_LOC_FROM_PATCH);
	}
	
	/**
	 * Appends inventory/oneoffs/maintenance-alias-patch.xml to the oracle home in the same way.
	 */
	public String getMaintenanceAliasPatchPath(
			String oracleHome) {
		return (oracleHome + Constants.PATH + MAINTENANCE_ALIAS_PATCH_LOC);
	}

}
