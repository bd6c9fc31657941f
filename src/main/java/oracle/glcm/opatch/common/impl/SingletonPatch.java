/*
 * Represents a single patch laid out in one directory, loading its XML metadata into objects when
 * constructed from a patch location. The static initializer registers a blank prototype with
 * PatchFactoryImpl, and createPatch on that prototype builds the real instances. The inventory and
 * actions files are required; the checksum, automation, deploy and maintenance alias files are
 * optional, and each list getter returns zero or one element depending on what loaded.
 * cloneMetadata writes the loaded metadata to another location, and the hash methods check the
 * patch against the value stored in the inventory.
 */
package oracle.glcm.opatch.common.impl;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import oracle.glcm.opatch.common.api.InvalidPatchMetadataException;
import oracle.glcm.opatch.common.api.Patch;
import oracle.glcm.opatch.common.api.PatchActions;
import oracle.glcm.opatch.common.api.PatchAutomation;
import oracle.glcm.opatch.common.api.PatchChecksum;
import oracle.glcm.opatch.common.api.PatchDeployArtifact;
import oracle.glcm.opatch.common.api.PatchInventory;
import oracle.glcm.opatch.common.api.PatchMetadataLoadingException;
import oracle.glcm.opatch.common.api.PatchMetadataWritingException;
import oracle.glcm.opatch.common.api.PatchNotFoundException;
import oracle.glcm.opatch.common.api.PatchSubType;
import oracle.glcm.opatch.common.api.PatchType;
import oracle.glcm.opatch.common.api.SystemPatchBundle;
import oracle.glcm.opatch.common.api.alias.MaintenanceAliasException;
import oracle.glcm.opatch.common.api.alias.action.MaintenanceAliasActionHolder;
import oracle.glcm.opatch.common.impl.alias.action.MaintenanceAliasActionService;

public class SingletonPatch extends AbstractPatch implements Patch {
    private final Logger logger = Logger.getLogger(this.getClass().getName());
     
	// representing patch type: singleton
	private final PatchType type = PatchType.SINGLETON_PATCH;
	
	/**
	 * For the optional files, each path is reset to null when the file is absent or fails to load,
	 * so a non-null path means the matching object was built.
	 */
	private String patchLocation = null;
	private String inventoryFile = null;
	private String actionFile = null;
	private String checksumFile = null;
	private String maintenanceAliasFile = null;
	private String automationFile = null;
	private String patchDeployFile = null;

	private PatchDeployArtifactImpl pdi = null;
	private PatchInventoryImpl pii = null;
	private PatchActionsImpl pai = null;
	private PatchChecksumImpl pcsi = null;
	private MaintenanceAliasActionHolder maah = null;
	private PatchAutomationImpl paui = null;
	
	private String patchID = null;
	
	static {
		new PatchFactoryImpl().registerPatch(PatchType.SINGLETON_PATCH, new SingletonPatch());
	}

	/**
	 * Always writes the inventory and the actions, then only the optional parts that were loaded.
	 * The maintenance alias file is copied byte for byte instead of re-serialized, and any
	 * existing copy at the destination is overwritten. If a step fails, files already written stay
	 * in place.
	 */
	public void cloneMetadata(String destinationPatchLoc) throws PatchMetadataWritingException {
		pii.saveToDir(destinationPatchLoc);
		pai.saveToDir(destinationPatchLoc);
		if(null != pcsi) {
			pcsi.saveToDir(destinationPatchLoc);
		}
	    if(null != paui) {
	    	paui.saveToDir(destinationPatchLoc);
	    }
	    if(null != pdi) {
	    	pdi.saveToDir(destinationPatchLoc);
	    }
	    if(null != maintenanceAliasFile) {
	    	try {
	    		Files.copy(Paths.get(maintenanceAliasFile), Paths.get(destinationPatchLoc, Constants.MAINTENANCEALIAS_XML), StandardCopyOption.REPLACE_EXISTING);
	    	} catch (IOException e) {
	    		throw new PatchMetadataWritingException("Failed to clone " + maintenanceAliasFile, e);
	    	}
	    }
	}

	/**
	 * Builds the component list from the actions metadata, not from the inventory, turning each
	 * entry into an inventory ComponentImpl with the same name, version, patch level and option
	 * string.
	 */
	public List<PatchInventory.Component> getComponents() {
		List<PatchInventory.Component> result = new ArrayList<PatchInventory.Component>();
		List<PatchActions.Component> aComps = pai.getComponents();
		// DAO-less instance used only as the enclosing instance that the inner ComponentImpl class
		// requires.
		PatchInventoryImpl im = new PatchInventoryImpl();
		for(PatchActions.Component c:aComps) {
			PatchInventoryImpl.ComponentImpl iComp = im.new ComponentImpl(
					c.getName(), c.getVersion(), c.getPatchLevel(), c.getOptString());
			result.add(iComp);
		}
		return result;
	}

	public List<PatchDeployArtifact> getPatchDeployArtifacts() {
		List<PatchDeployArtifact> result = new ArrayList<PatchDeployArtifact>();
		if (null != pdi) {
			result.add(pdi);
		}
		return result;
	}

	public String getPatchId() {
		return patchID;
	}

	@Override
	public String getPatchUpi() {
		return pii.getPatchUpid();
	}

	public List<PatchInventory> getPatchInventories() {
		List<PatchInventory> result = new ArrayList<PatchInventory>();
		if(null != pii) {
			result.add(pii);
		}
		return result;
	}
	
	@Override
	public PatchType getPatchType() {
		return type;
	}
	
	public PatchSubType getPatchSubType() {
		return pii.getPatchSubType();
	}
	
	/**
	 * A singleton is its own only sub-patch; the result is a modifiable ArrayList holding just
	 * this object, and the hash methods pass it to calculateHash.
	 */
	public List<Patch> getSubPatches() {
		return new ArrayList<Patch>(Arrays.asList(new SingletonPatch[] { this }));
	}

	/**
	 * Takes the hash function name from the inventory's Fvalue and passes it, the patch location
	 * and getSubPatches() to AbstractPatch.calculateHash.
	 */
	public String createHash() {
		PatchInventory.Fvalue fvalue = pii.getFvalue();
		String function = fvalue.getFunction();
		return calculateHash(function, patchLocation, getSubPatches());
	}

	/**
	 * Recomputes the hash exactly as createHash does and returns true only when it equals,
	 * case-sensitively, the value stored in the inventory's Fvalue.
	 */
	public boolean verifyHash() {
		PatchInventory.Fvalue fvalue = pii.getFvalue();
		String function = fvalue.getFunction();
		String hash = calculateHash(function, patchLocation, getSubPatches());
	    return hash.equals(fvalue.getValue());
	}
	
	/**
	 * Called on the registered prototype; each call loads a fresh patch from patchLocation.
	 */
	protected AbstractPatch createPatch(String patchLocation) throws PatchNotFoundException,
			PatchMetadataLoadingException, InvalidPatchMetadataException {
		return new SingletonPatch(patchLocation);
	}
	
	/**
	 * Used only for the static prototype; leaves every field null.
	 */
	private SingletonPatch() {
	}
	
	/**
	 * The inventory is loaded first because it supplies the patch ID, and a missing ID rejects the
	 * patch before any other file is read; the actions file comes next and is also required.
	 */
	protected SingletonPatch(String patchLoc) throws PatchNotFoundException, PatchMetadataLoadingException, InvalidPatchMetadataException {
		this.patchLocation = patchLoc;
		inventoryFile = this.patchLocation + Constants.PATH + Constants.INVENTORY_XML;
		File invFile = new File(inventoryFile);
		// A directory with the inventory's name counts as missing and gives
		// PatchNotFoundException.
		if(invFile.exists() && !invFile.isDirectory()) {
		    logger.info("PatchInventoryImpl is creating from "+inventoryFile);
		    pii = new PatchInventoryImpl(inventoryFile);
		    logger.info("PatchInventoryImpl has been created from "+inventoryFile);
		    patchID = pii.getPatchId();
		    if(null == patchID) {
			  throw new InvalidPatchMetadataException("Patch ID or Reference_ID does not exist in patch inventory.xml");
		    }
		    logger.info("Patch id:"+patchID);
		}
		else {
			throw new PatchNotFoundException("PatchInventory.xml file does not exist in patchlocation:"+patchLocation);
		}
		
		actionFile = patchLocation + Constants.PATH + Constants.ACTIONS_XML;
		File actFile = new File(actionFile);
		if(actFile.exists() && !actFile.isDirectory()) {
		    logger.info("PatchActionsImpl is creating from "+actionFile);
		    pai = new PatchActionsImpl(actionFile);
		    logger.info("PatchActionsImpl has been created from "+actionFile);		
		}
		else {
			throw new InvalidPatchMetadataException("PatchActions.xml file does not exist in patchlocation:"+patchLocation);
		}

		checksumFile = patchLocation + Constants.PATH + Constants.CHECKSUM_XML;
		File csFile = new File(checksumFile);
		if(csFile.exists() && !csFile.isDirectory()) {		
		    logger.info("PatchChecksumImpl is creating from "+checksumFile);
		    pcsi = new PatchChecksumImpl(checksumFile);
		    logger.info("PatchChecksumImpl has been created from "+checksumFile);
		}
		else {
			logger.info(checksumFile+ " does not exist");
			checksumFile = null;
		}
		
		automationFile = patchLocation + Constants.PATH + Constants.AUTOMATION_XML;
		File autoFile = new File(automationFile);
		if(autoFile.exists() && !autoFile.isDirectory()) {
		    logger.info("PatchAutomationImpl is creating from "+automationFile);
			paui = new PatchAutomationImpl(automationFile);
		    logger.info("PatchAutomationImpl has been created from "+automationFile);
		}
		else {
			logger.info(automationFile+ " does not exist");
			automationFile = null;
		}

		patchDeployFile = patchLocation + Constants.PATH + Constants.PATCH_DEPLOY_XML;
		File pdfile = new File(patchDeployFile);
		if(pdfile.exists() && !pdfile.isDirectory()) {
		    logger.info("PatchDeployArtifactImpl is creating from "+patchDeployFile);
			pdi = new PatchDeployArtifactImpl(patchDeployFile);
		    logger.info("PatchDeployArtifactImpl has been created from "+patchDeployFile);
		}
		else {
			logger.info("Patch Deploy artifact does not exist");
			patchDeployFile = null;
		}
		
		maintenanceAliasFile = patchLocation + Constants.PATH + Constants.MAINTENANCEALIAS_XML;
		File maFile = new File(maintenanceAliasFile);
		if(maFile.exists() && !maFile.isDirectory()) {
		    // A malformed alias file does not fail the patch: the stack trace is printed, maah
		    // stays null and the path is cleared, so cloneMetadata skips the copy.
		    try {
				logger.info("MaintenanceAlias is creating from "+maintenanceAliasFile);
				maah = MaintenanceAliasActionService.getInstance().loadMaintenanceAliasAction(maFile);
			    logger.info("MaintenanceAlias has been created from "+maintenanceAliasFile);
			} catch (MaintenanceAliasException e) {
				e.printStackTrace();
				maintenanceAliasFile = null;
			}
		}
		else {
			logger.info(maintenanceAliasFile +" does not exist");
			maintenanceAliasFile = null;
		}
	}

	public String getActionFile() {
		return actionFile;
	}
	
	public String getInventoryFile() {
		return inventoryFile;
	}

	public String getChecksumFile() {
		return checksumFile;
	}
	
	public String getMaintenanceAliasFile() {
		return maintenanceAliasFile;
	}
	
	public String getAutomationFile() {
		return automationFile;
	}
	
	public String getPatchDeployFile() {
		return patchDeployFile;
	}
	
	@Override
	public String getPatchDescription() {
		return pii.getPatchDescription();
	}

	/**
	 * Like the other list getters, returns a new list on each call holding the loaded object or
	 * nothing, so absent optional metadata shows up as an empty list.
	 */
	@Override
	public List<PatchActions> getActions() {
		List<PatchActions> result = new ArrayList<PatchActions>();
		if(null != pai) {
			result.add(pai);
		}
		return result;
	}

	@Override
	public List<PatchChecksum> getChecksums() {
		List<PatchChecksum> result = new ArrayList<PatchChecksum>();
		if(null != pcsi) {
			result.add(pcsi);
		}
		return result;
	}

	@Override
	public List<MaintenanceAliasActionHolder> getMaintenanceAliasActionHolders() {
		List<MaintenanceAliasActionHolder> result = new ArrayList<MaintenanceAliasActionHolder>();
		if(null != maah) {
			result.add(maah);
		}
		return result;
	}

	@Override
	public List<PatchAutomation> getAutomations() {
		List<PatchAutomation> result = new ArrayList<PatchAutomation>();
		if(null != paui) {
			result.add(paui);
		}
		return result;
	}

	/**
	 * Always null for a singleton, so callers must check the result before iterating.
	 */
	@Override
	public List<String> getOrderedSubPatchId() {
		logger.info("Not applicable method for this object");
		return null;
	}

	public String getPatchLocation() {
		return patchLocation;
	}

	/**
	 * Always null here, since a singleton has no bundle.
	 */
	@Override
	public SystemPatchBundle getSystemPatchBundle() {
		logger.warning("Warning: singleton patch does not have bundle");
		return null;
	}
}
