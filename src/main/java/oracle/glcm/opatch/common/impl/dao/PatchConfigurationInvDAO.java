/*
 * Stores, for each patch, the status of its online and offline phases and of the configuration
 * actions within each phase, in an XML file under the domain directory, using JAXB with schema
 * validation. The constructor makes sure the file exists, writing an empty inventory when it is
 * missing, so later calls can always parse it. Each synchronized public method re-parses the file
 * into invObj before working, and the methods that change data write the whole inventory back.
 * updateActionStatus folds the statuses of a phase's actions into one phase status through a bit
 * mask built by getByteValue and read by getStatusValue.
 */
package oracle.glcm.opatch.common.impl.dao;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import oracle.glcm.opatch.common.api.DomainInventoryLoadingException;
import oracle.glcm.opatch.common.api.DomainInventoryUpdatingException;
import oracle.glcm.opatch.common.api.Patch;
import oracle.glcm.opatch.common.api.PatchConfigAction;
import oracle.glcm.opatch.common.api.PatchDeployArtifact;
import oracle.glcm.opatch.common.helpers.PatchHelper;
import oracle.glcm.opatch.common.impl.PatchXMLValidationEventHandler;
import oracle.glcm.opatch.common.impl.configinventory.patch.ActionType;
import oracle.glcm.opatch.common.impl.configinventory.patch.PatchConfigInv;
import oracle.glcm.opatch.common.impl.configinventory.patch.PatchType;
import oracle.glcm.opatch.common.impl.configinventory.patch.PhaseType;
import oracle.glcm.opatch.common.impl.configinventory.patch.PhaseTypeValue;
import oracle.glcm.opatch.common.impl.configinventory.patch.StatusValue;
import oracle.glcm.opatch.common.utils.LocalUtils;
import oracle.glcm.opatch.common.utils.SecureUnmarshaller;

import org.xml.sax.SAXException;

public class PatchConfigurationInvDAO  {

	private final Logger logger = Logger.getLogger(this.getClass().getName());
	private static Class<PatchConfigInv> pciClass = oracle.glcm.opatch.common.impl.configinventory.patch.PatchConfigInv.class;	
	private static String pciPackage = pciClass.getPackage().getName();
	/**
	 * Relative name, so Class.getResource looks it up in the package of PatchConfigInv.
	 */
	private static String pciXsdFile = "patch_config_inventory.xsd";
	private File pciXmlFileFullPath = null;
	/**
	 * Replaced by a fresh parse at the start of every public method, so it mirrors the file only
	 * for the duration of one call.
	 */
	private PatchConfigInv invObj = null;
	private Marshaller marshaller = null;
	private Unmarshaller unmarshaller = null;
	private Schema schema = null;

	public PatchConfigurationInvDAO(String domainDir)
									throws FileNotFoundException, DomainInventoryLoadingException,
									DomainInventoryUpdatingException {
		logger.info("Enter PatchConfigurationInvDAO constructor...");

		File domainDirFile = new File(domainDir);
		// The directory is checked before any JAXB setup, so a missing directory fails at once
		// with FileNotFoundException.
		if (!domainDirFile.exists() || !domainDirFile.isDirectory())
			throw new FileNotFoundException("Domain directory does not exist.");

		// load the xml file into the patch inventory file object
		try {
			JAXBContext jaxbContext = JAXBContext.newInstance(pciPackage);

			// create schema for validation
			SchemaFactory sf = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);

			// load schema file
			URL url  = pciClass.getResource(pciXsdFile);
			schema = sf.newSchema(url);

			marshaller = jaxbContext.createMarshaller();
			marshaller.setSchema(schema);
			marshaller.setEventHandler(new PatchXMLValidationEventHandler());
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);

			unmarshaller = jaxbContext.createUnmarshaller();
			unmarshaller.setSchema(schema);
			unmarshaller.setEventHandler(new PatchXMLValidationEventHandler());

		} catch (JAXBException e) {
			throw new DomainInventoryLoadingException(
					"Failed to initialize jaxb context for domain config inventory",e);
		} catch (SAXException e) {
			throw new DomainInventoryLoadingException(
					"Failed to initialize jaxb context for domain config inventory",e);
		}

		// PatchHelper supplies both the file location and its directory. That directory is created
		// below when it is missing.
		String file = PatchHelper.getPatchConfigInventoryFileLocation(domainDir);
		pciXmlFileFullPath = new File(file);
		
		if (pciXmlFileFullPath.exists() && pciXmlFileFullPath.isFile()) {
			try {
				invObj = (PatchConfigInv) SecureUnmarshaller.unmarshal(unmarshaller, pciXmlFileFullPath);
				logger.info("Done loading existing xml file in PatchConfigurationInvDAO constructor");
			} catch (JAXBException je) {
				throw new DomainInventoryLoadingException(
						"Failed to load or parse the patch_config_inventory.xml", je);
			}
			logger.info("Done PatchConfigurationInvDAO constructor");
		} else {
			logger.info("Patch Config Inventory xml file " + file + " does not exist. Create a new object");
			invObj = new PatchConfigInv();

			File dciFullDirFile = new File(PatchHelper.getDomainConfigInventoryDirLocation(domainDir));
			// If mkdirs returns false, the directory could not be made; the exception message
			// carries only the last path segment from getName.
			if (!dciFullDirFile.exists() || dciFullDirFile.isFile())
				if (!dciFullDirFile.mkdirs()) {
					throw new FileNotFoundException("Cannot create directory:" +
													dciFullDirFile.getName());
				}

			try {
				// createNewFile does not fail if the file already appeared. Either way, saveToFile
				// then writes an empty inventory into it, so later unmarshal calls find a valid
				// document instead of an empty file.
				pciXmlFileFullPath.createNewFile();
			} catch (IOException e) {
				throw new FileNotFoundException("Cannot create file:" + 
												pciXmlFileFullPath.getName());
			}
			saveToFile(invObj);
			logger.info("Done done creating PatchConfigInv obj in constructor, and created blank xml file");
		}
	}
	
	/**
	 * Synchronized like the public methods, so on one instance this write cannot interleave with
	 * their reads and writes of the same file.
	 */
	private synchronized void saveToFile(PatchConfigInv obj) throws DomainInventoryUpdatingException {
		try {
			marshaller.marshal(obj, pciXmlFileFullPath);
		} catch (JAXBException e) {
			throw new DomainInventoryUpdatingException("Failed to marshall to file patch_config_inventory.xml",e);
		}
	}
	
	/**
	 * Adds one entry per new patch, each with an online and an offline phase in INITIAL status. A
	 * patch whose UPI is already stored, including one added earlier from the same list, is logged
	 * and skipped. The file is written only after the whole list is processed, so a patch without
	 * a UPI throws and leaves the file as it was.
	 */
	public synchronized void createPatchEntries(List<Patch> listPatch)
					 throws DomainInventoryUpdatingException {
		try {
			invObj = (PatchConfigInv) SecureUnmarshaller.unmarshal(unmarshaller, pciXmlFileFullPath);
			List<PatchType> listPatchEntry = invObj.getPatch();
			for (Patch p : listPatch) {
				boolean duplicate = false;
				for (PatchType pt : listPatchEntry) {
					// Duplicates are detected by UPI alone, not by patch id.
					if (pt.getUpi().equals(p.getPatchUpi())) {
						duplicate = true;
						break;
					}
				}
				if (duplicate) {
					logger.warning("Duplicated patch with patch upi:" + 
									p.getPatchUpi() + " not added to inventory");
					continue;
				}
				PatchType pt = new PatchType();
				String patchUpi = p.getPatchUpi();
				if (patchUpi == null) {
					throw new DomainInventoryUpdatingException(
							"Patch: " + p.getPatchId() + "does not have patch UPI");
				}
				pt.setId(p.getPatchId());
				pt.setUpi(patchUpi);
				List<PhaseType> listPhase = pt.getPhase();
				listPhase.add(createPhase(p, PhaseTypeValue.ONLINE));
				listPhase.add(createPhase(p, PhaseTypeValue.OFFLINE));
				listPatchEntry.add(pt);
			}
			marshaller.marshal(invObj, pciXmlFileFullPath);
		} catch (JAXBException e) {
			throw new DomainInventoryUpdatingException(
					"Failed to udpate patch config inventory, marshalling failed",e);
		}
	}

	/**
	 * Builds one phase in INITIAL status. It holds an action for every configuration action of
	 * every deploy artifact whose categories match the phase value, as tested by
	 * LocalUtils.checkStringExistsInListIgnoreCase, each stamped with the current date and INITIAL
	 * status. When no action matches, the phase has an empty action list, which updateActionStatus
	 * handles when given a null action id.
	 */
	private PhaseType createPhase(Patch patch, PhaseTypeValue phase) {
		PhaseType pt = new PhaseType();
		pt.setPatchStatus(StatusValue.INITIAL);
		pt.setType(phase);
		List<ActionType> listAction = pt.getAction();
		// loop through all artifacts and look for action which has
		// category phase in it.
		List<PatchDeployArtifact> listPatchDeployArtifacts = patch.getPatchDeployArtifacts();
		for (PatchDeployArtifact pda : listPatchDeployArtifacts) {
			List<PatchConfigAction> listPca = pda.getPatchConfigAction();
			for (PatchConfigAction pca : listPca) {
				if (LocalUtils.checkStringExistsInListIgnoreCase(phase.value(), pca.getCategory())) {
					ActionType at = new ActionType();
					at.setId(pca.getId());
					at.setDate(LocalUtils.convertDate(new Date()));
					at.setActionStatus(StatusValue.INITIAL);
					listAction.add(at);
				}
			}
		}
		return pt;
	}

	/**
	 * Returns the first entry with the given id, or null when none matches. The entry belongs to a
	 * freshly parsed object, so edits to it are lost when the next call parses the file again.
	 */
	public synchronized PatchType getPatchInventoryEntry(String patchId) throws DomainInventoryLoadingException {
		PatchType result = null;
		try {
			invObj = (PatchConfigInv) SecureUnmarshaller.unmarshal(unmarshaller, pciXmlFileFullPath);
			List<PatchType> listPatchEntry = invObj.getPatch();
			for (PatchType pt : listPatchEntry) {
				if (pt.getId().equals(patchId)) {
					result = pt;
					break;
				}
			}
		} catch (JAXBException e) {
			logger.severe("Failed to load patch_config_inventory.xml file");
			throw new DomainInventoryLoadingException(
					"Failed to load patch_config_inventory.xml file",e);
		}
		return result;
	}

	/*
	 * Returns the reference to the list
	 */
	public synchronized List<PatchType> getPatchInventoryEntries() throws DomainInventoryLoadingException {
		// The returned list belongs to the object just parsed, so changes the caller makes are
		// dropped when the next call re-reads the file.
		try {
			invObj = (PatchConfigInv) SecureUnmarshaller.unmarshal(unmarshaller, pciXmlFileFullPath);
		} catch (JAXBException e) {
			logger.severe("Failed to load patch_config_inventory.xml file");
			throw new DomainInventoryLoadingException(
					"Failed to load patch_config_inventory.xml file",e);
		}
		return invObj.getPatch();
	}

	/**
	 * Removes the first entry with the id and returns it. When none matches, it returns null
	 * without writing the file. Breaking right after the remove stops the for-each loop from
	 * continuing over the list it just changed.
	 */
	public synchronized PatchType removePatchInventoryEntry(String patchId)
			throws DomainInventoryLoadingException, DomainInventoryUpdatingException {

		PatchType result = null;
		try {
			invObj = (PatchConfigInv) SecureUnmarshaller.unmarshal(unmarshaller, pciXmlFileFullPath);
			List<PatchType> listPatchEntry = invObj.getPatch();
			for (PatchType pt : listPatchEntry) {
				if (pt.getId().equals(patchId)) {
					result = pt;
					listPatchEntry.remove(pt);
					break;
				}
			}
			if (result == null) {
				logger.info("Patch Entry with id: " + patchId +
							" does not exist in patch config inventory");
				return result;
			}

			marshaller.marshal(invObj, pciXmlFileFullPath);
		} catch (JAXBException e) {
			throw new DomainInventoryUpdatingException(
					"Error when trying to load or flush the action_config_inventory.xml",e);
		}
		return result;
	}

	public synchronized StatusValue getPatchStatus(String patchId, PhaseTypeValue phase)
			throws DomainInventoryLoadingException {
		// Stays null when the patch or the phase is missing. The outer break stops at the first
		// entry with the id, so a later entry with the same id is never checked.
		StatusValue result = null;
		try {
			invObj = (PatchConfigInv) SecureUnmarshaller.unmarshal(unmarshaller, pciXmlFileFullPath);
			List<PatchType> listPatchEntry = invObj.getPatch();
			for (PatchType pt : listPatchEntry) {
				if (pt.getId().equals(patchId)) {
					List<PhaseType> listPhases = pt.getPhase();
					for (PhaseType phaseT : listPhases) {
						if (phaseT.getType() == phase) {
							result = phaseT.getPatchStatus();
							break;
						}
					}
					break;
				}
			}
		} catch (JAXBException e) {
			logger.severe("Failed to load patch_config_inventory.xml file");
			throw new DomainInventoryLoadingException(
					"Failed to load patch_config_inventory.xml file",e);
		}
		return result;
	}

	public synchronized void updateActionStatus(String patchId, String actionId, 
			PhaseTypeValue phase, StatusValue actionStatus)
					throws DomainInventoryLoadingException, DomainInventoryUpdatingException {
		try {
			invObj = (PatchConfigInv) SecureUnmarshaller.unmarshal(unmarshaller, pciXmlFileFullPath);
			List<PatchType> listPatchEntry = invObj.getPatch();
			for (PatchType pt : listPatchEntry) {
				if (pt.getId().equals(patchId)) {
					List<PhaseType> listPhases = pt.getPhase();
					for (PhaseType phaseT : listPhases) {
						if (phaseT.getType() == phase) {
							// detect no action case
							List<ActionType> listAction = phaseT.getAction();
							// A phase created without actions is updated by passing a null action
							// id, which sets the phase status directly.
							if (actionId == null && listAction.isEmpty()) {
								phaseT.setPatchStatus(actionStatus);
								break;
							}
							// Collects one bit per status over all actions of the phase, after the
							// matching action got its new status; getStatusValue then picks the
							// phase status. Example: actions at SUCCESS (2) and INITIAL (1) give
							// 3, bit 0 is set, so the phase stays INITIAL; once both are SUCCESS
							// the value is 2 and the phase becomes SUCCESS. An empty action list
							// with a non-null id leaves 0, for which getStatusValue throws.
							int tempStatus = 0;
							for (ActionType action : listAction) {
								if (action.getId().equals(actionId)) {
									action.setActionStatus(actionStatus);
									logger.info("Done seting status:" + 
											actionStatus.value() + " for action id:" +
											action.getId() + " in patch id:" + pt.getId() + " phase:" +
											phaseT.getType().value());
								}
								tempStatus = getByteValue(action.getActionStatus()) | tempStatus;
							}
							phaseT.setPatchStatus(getStatusValue(tempStatus));
							break;
						}
					}
					break;
				}
			}
			// The file is rewritten even when no patch or phase matched, in which case its content
			// is unchanged.
			marshaller.marshal(invObj, pciXmlFileFullPath);
		} catch (JAXBException e) {
			logger.severe("Failed to load patch_config_inventory.xml file");
			throw new DomainInventoryLoadingException(
					"Failed to load patch_config_inventory.xml file",e);
		}
	}

	// each status maps to its own bit so the statuses of all actions can be OR-ed together
	private byte getByteValue(StatusValue sv) {
		// Bits 0 to 4 line up with the testBit checks in getStatusValue; any status outside these
		// five throws a RuntimeException.
		if (sv == StatusValue.INITIAL)
			return 1;

		if (sv == StatusValue.SUCCESS)
			return 2;

		if (sv == StatusValue.FAILURE)
			return 4;

		if (sv == StatusValue.NOT_APPLICABLE)
			return 8;

		if (sv == StatusValue.WARNING)
			return 16;

		throw new RuntimeException("Error: Status value of actions is not valid:" + 
				sv.toString());
	}

	// picks the overall status by priority: failure, initial, warning, success, not applicable
	private StatusValue getStatusValue(int sv) {
		// Example: FAILURE (4) with SUCCESS (2) gives 6, and bit 2 is set, so FAILURE wins even
		// though another action succeeded. WARNING (16) with SUCCESS gives 18 and yields WARNING.
		BigInteger bi = BigInteger.valueOf(sv);

		if (bi.testBit(2))
			return StatusValue.FAILURE;

		if (bi.testBit(0))
			return StatusValue.INITIAL;

		if (bi.testBit(4))
			return StatusValue.WARNING;

		if (bi.testBit(1))
			return StatusValue.SUCCESS;

		if (bi.testBit(3))
			return StatusValue.NOT_APPLICABLE;

		// Reached for 0, which happens when no action contributed a bit.
		throw new RuntimeException("Integer value of action status is not valid:" + sv);
	}

	/**
	 * Returns a new list holding the patches from listPatch that still need work in the given
	 * phase; the argument list itself is not changed, and null or empty input gives an empty list.
	 * Example: for A and B, where A's entry has this phase at SUCCESS and B has no entry, only B
	 * is returned. A phase at INITIAL or FAILURE keeps its patch.
	 */
	public synchronized List<Patch> getDelta(List<Patch> listPatch, PhaseTypeValue ptv)
			throws DomainInventoryLoadingException {
		try {
			invObj = (PatchConfigInv) SecureUnmarshaller.unmarshal(unmarshaller, pciXmlFileFullPath);
			List<Patch> toBeRemoved = new ArrayList<Patch>();
			List<Patch> listPatchUpdated = new ArrayList<Patch>();
			if (listPatch == null || listPatch.isEmpty())
				return listPatchUpdated;

			listPatchUpdated.addAll(listPatch);
			List<PatchType> listPatchEntry = invObj.getPatch();
			for (Patch p : listPatchUpdated) {
				for (PatchType pt : listPatchEntry) {
					if (p.getPatchId().equals(pt.getId())) {
						List<PhaseType> listPhase = pt.getPhase();
						for (PhaseType phaseT : listPhase) {
							if ((phaseT.getType() == ptv) &&
								((phaseT.getPatchStatus() == StatusValue.SUCCESS) ||
								 (phaseT.getPatchStatus() == StatusValue.WARNING) ||
								 (phaseT.getPatchStatus() == StatusValue.NOT_APPLICABLE))) {
								// patches already completed in the given phase are
								// removed, so only the remaining ones are returned
								toBeRemoved.add(p);
							}
						}
					}
				}
			}
			if (!toBeRemoved.isEmpty()) {
				// removeAll drops every element equal to a collected one and returns false only
				// when nothing was removed. The list is returned either way.
				if (!listPatchUpdated.removeAll(toBeRemoved)) {
					logger.warning("Error while removing completed patches from the list patch");
				}
			}
			return listPatchUpdated;
		} catch (JAXBException e) {
			logger.severe("Failed to load patch_config_inventory.xml file");
			throw new DomainInventoryLoadingException(
					"Failed to load patch_config_inventory.xml file",e);
		}
	}
}
