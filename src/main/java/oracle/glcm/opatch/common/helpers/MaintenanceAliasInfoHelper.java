/*
 * Locates, reads, creates and validates the maintenance alias info file under an oracle home's
 * inventory, and hands out alias factories, services and inventories. getMaintenanceAliasInfoPath
 * builds the path that both getMaintenanceAliasInfoDAO and initMaintenanceAliasInfoFile pass to
 * the DAO constructor. Validation requires the mapping keys in a DAO to be unique. When a new
 * alias is supplied, validation also requires its fields to be set, its key to be unmapped so far
 * and its mappings to be present. Access goes through a lazily created shared instance.
 */
package oracle.glcm.opatch.common.helpers;

import com.oracle.xmlns.cie.glcm.patch.mai.MaintenanceAliasType;
import com.oracle.xmlns.cie.glcm.patch.mai.MappingType;

import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.glcm.opatch.common.api.alias.MaintenanceAlias;
import oracle.glcm.opatch.common.api.alias.MaintenanceAliasBuilderFactory;
import oracle.glcm.opatch.common.api.alias.MaintenanceAliasException;
import oracle.glcm.opatch.common.api.alias.MaintenanceAliasInventory;
import oracle.glcm.opatch.common.api.alias.MaintenanceAliasService;
import oracle.glcm.opatch.common.impl.Constants;
import oracle.glcm.opatch.common.impl.alias.MaintenanceAliasBuilderFactoryImpl;
import oracle.glcm.opatch.common.impl.alias.MaintenanceAliasImpl;
import oracle.glcm.opatch.common.impl.alias.MaintenanceAliasInventoryImpl;
import oracle.glcm.opatch.common.impl.alias.MaintenanceAliasServiceImpl;
import oracle.glcm.opatch.common.impl.dao.MaintenanceAliasInfoDAO;

public class MaintenanceAliasInfoHelper {
    private static final Logger _logger = Logger.getLogger(
            MaintenanceAliasInfoHelper.class.getName());
	public static final String MAINTENANCE_ALIAS_INFO_FILE_NAME = "maintenance-alias-info.xml";

	public static final String MAINTENANCE_ALIAS_INFO_LOC = "inventory"+Constants.PATH+"maintenance-alias-info"+Constants.PATH+
			MAINTENANCE_ALIAS_INFO_FILE_NAME;

	private static MaintenanceAliasInfoHelper _instance;

	public static MaintenanceAliasInfoHelper getInstance(){
		if (_instance == null){
			_instance = new MaintenanceAliasInfoHelper();
		}

		return _instance;
	}

	public String getMaintenanceAliasInfoPath(
			String oracleHome) {
		return (oracleHome + Constants.PATH + MAINTENANCE_ALIAS_INFO_LOC);
	}

	/**
	 * Throws on the first mapping key seen twice. It then only logs a warning for each alias whose
	 * key has no mapping, so aliases without a mapping do not fail validation.
	 */
	public void validatesMaintenanceAliases(MaintenanceAliasInfoDAO info) throws MaintenanceAliasException {
		HashSet<String> mKeys = new HashSet<String>();

		for (MappingType mapping:info.getMappings()){
			if (mKeys.contains(mapping.getMaintenanceAliasKey()))
				throw new MaintenanceAliasException("Duplicated maintenance alias key found.");
			mKeys.add(mapping.getMaintenanceAliasKey());
		}

		for (MaintenanceAliasType alias:info.getAliases()){
			if (!mKeys.contains(alias.getMaintenanceAliasKey())){
				_logger.log(Level.WARNING, "The alias key "+alias.getMaintenanceAliasKey()+" doesn't correspond to any mapping.");
			}
		}
	}

	/**
	 * Reads the DAO from the oracle home's info file, then runs the alias-specific checks on it.
	 * Load failures arrive as MaintenanceAliasException.
	 */
	public void validatesMaintenanceAliases(String oracleHome, MaintenanceAlias maintenanceAlias) throws MaintenanceAliasException {
		MaintenanceAliasInfoDAO info = getMaintenanceAliasInfoDAO(oracleHome);
		validatesMaintenanceAliases(info, maintenanceAlias);
	}

	/**
	 * Checks run in order: the required fields must be non-null, the existing mapping keys must be
	 * unique, the new key must not be among them, and the alias must carry at least one mapping.
	 * For example, if the file already maps key K, an alias with key K fails before its mappings
	 * are looked at.
	 */
	public void validatesMaintenanceAliases(MaintenanceAliasInfoDAO info, MaintenanceAlias maintenanceAlias) throws MaintenanceAliasException {
		if (maintenanceAlias == null){
			throw new MaintenanceAliasException("The maintenance alias can not be null.");
		}
		if (maintenanceAlias.getMaintenanceAliasKey() == null){
			throw new MaintenanceAliasException("The maintenance alias key can not be null.");
		}

		if (maintenanceAlias.getProduct() == null){
			throw new MaintenanceAliasException("The product can not be null.");
		}

		if (maintenanceAlias.getPatchType() == null){
			throw new MaintenanceAliasException("The patch type can not be null.");
		}

		if (maintenanceAlias.getProductFamily() == null){
			throw new MaintenanceAliasException("The product family can not be null.");
		}

		HashSet<String> mKeys = new HashSet<String>();

		for (MappingType mapping:info.getMappings()){
			if (mKeys.contains(mapping.getMaintenanceAliasKey()))
				throw new MaintenanceAliasException("Duplicated maintenance alias key found.");
			mKeys.add(mapping.getMaintenanceAliasKey());
		}

		if (mKeys.contains(maintenanceAlias.getMaintenanceAliasKey())){
			throw new MaintenanceAliasException("Duplicated maintenance alias key found: "+maintenanceAlias.getMaintenanceAliasKey());
		}

		// The cast needs the alias to be a MaintenanceAliasImpl. Any other implementation raises
		// ClassCastException only after the key checks have passed.
		MaintenanceAliasImpl aliasImpl = (MaintenanceAliasImpl) maintenanceAlias;

		// Aliases already in the file that lack a mapping only produce a warning, and that warning
		// names their product.
		for (MaintenanceAliasType alias:info.getAliases()){
			if (!mKeys.contains(alias.getMaintenanceAliasKey())){
				_logger.log(Level.WARNING, "The alias key of "+alias.getProduct()+" doesn't correspong to any mapping.");
			}
		}

		if (aliasImpl.getMapping() == null || aliasImpl.getMapping().isEmpty())
			throw new MaintenanceAliasException("The mainteinance alias: "+maintenanceAlias.getMaintenanceAliasKey()+" does not contain mappings.");
	}

	/**
	 * Any load or parse failure from the DAO is wrapped in a new MaintenanceAliasException that
	 * keeps the original as its cause.
	 */
	public MaintenanceAliasInfoDAO getMaintenanceAliasInfoDAO(String oracleHome) throws MaintenanceAliasException {
		MaintenanceAliasInfoDAO dao = null;

		try {
			dao = new MaintenanceAliasInfoDAO(getMaintenanceAliasInfoPath(oracleHome), true);
		} catch (MaintenanceAliasException e) {
			throw new MaintenanceAliasException("Problem loading or parsing maintenance alias info file. ", e);
		}

		return dao;
	}

	/**
	 * Builds a DAO with false as the second argument and writes it to the info path at once, then
	 * returns the same DAO. Errors from either step are wrapped in the same way as in
	 * getMaintenanceAliasInfoDAO.
	 */
	public MaintenanceAliasInfoDAO initMaintenanceAliasInfoFile(String oracleHome) throws MaintenanceAliasException {
		MaintenanceAliasInfoDAO dao = null;

		try {
			dao = new MaintenanceAliasInfoDAO(getMaintenanceAliasInfoPath(oracleHome), false);
			dao.saveToFile();
		} catch (MaintenanceAliasException e) {
			throw new MaintenanceAliasException("Problem loading or parsing maintenance alias info file. ", e);
		}

		return dao;
	}

	/**
	 * This factory and the two after it build a new object on every call, and nothing is cached
	 * between calls or per oracle home.
	 */
	public MaintenanceAliasBuilderFactory getMaintenanceAliasBuilderFactory(){
		return new MaintenanceAliasBuilderFactoryImpl();
	}

	public MaintenanceAliasService getMaintenanceAliasService(String oracleHome) throws MaintenanceAliasException{
		return new MaintenanceAliasServiceImpl(oracleHome);
	}

	public MaintenanceAliasInventory getMaintenanceAliasInventory(String oracleHome) throws MaintenanceAliasException{
		return new MaintenanceAliasInventoryImpl(oracleHome);
	}
}
