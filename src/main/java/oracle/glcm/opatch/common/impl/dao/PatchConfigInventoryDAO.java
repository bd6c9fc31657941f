/*
 * Keeps a list of patch id and upid pairs in an XML file inside an instance directory, read and
 * written through JAXB with schema validation. The constructor builds the marshaller and
 * unmarshaller and parses the file if it exists, which sets the loaded flag. Otherwise the flag
 * stays false until load() creates an empty inventory. add and the map form of remove change the
 * in-memory list and then call save, which writes nothing while the flag is false.
 */
package oracle.glcm.opatch.common.impl.dao;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
import oracle.glcm.opatch.common.impl.Constants;
import oracle.glcm.opatch.common.impl.PatchXMLValidationEventHandler;
import oracle.glcm.opatch.common.impl.configinv.ConfigPatchInv;
import oracle.glcm.opatch.common.impl.configinv.ConfigPatchInv.Patch;
import oracle.glcm.opatch.common.utils.SecureUnmarshaller;

import org.xml.sax.SAXException;

public class PatchConfigInventoryDAO {

	private final Logger logger = Logger.getLogger(this.getClass().getName());
	private static Class<ConfigPatchInv> ConfigPatchInvClass = oracle.glcm.opatch.common.impl.configinv.ConfigPatchInv.class;
	private static String ConfigPatchInvPackage = ConfigPatchInvClass
			.getPackage().getName();
	/**
	 * Absolute classpath path, so Class.getResource resolves it from the classpath root rather
	 * than from the package of ConfigPatchInv.
	 */
	private static String ConfigPatchInvXSD = "/oracle/glcm/opatch/common/impl/configinv/configpatchinv.xsd";
	private static String configInventoryFileName = "configpatchinv.xml";
	private ConfigPatchInv invObj = null;
	private Marshaller marshaller = null;
	private Unmarshaller unmarshaller = null;
	private String configInventoryFileFullName = null;
	private Schema schema = null;
	/**
	 * True once invObj holds an inventory, either parsed in the constructor or created empty by
	 * load(). While it is false, save writes nothing and getAll returns an empty list.
	 */
	private boolean loaded = false;

	public PatchConfigInventoryDAO(String instanceDir)
			throws FileNotFoundException, DomainInventoryLoadingException {
		logger.info("Enter PatchConfigInventoryDAO constructor...");
		// load the xml file into the domain patch inventory file object
		try {
			JAXBContext jaxbContext = JAXBContext
					.newInstance(ConfigPatchInvPackage);

			// create the suitable schema for validation
			SchemaFactory sf = SchemaFactory
					.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
			// load the schema file
			URL url = ConfigPatchInvClass.getResource(ConfigPatchInvXSD);
			// The same schema is attached to both the marshaller and the unmarshaller below, so
			// content is validated when reading and when writing, with events going to
			// PatchXMLValidationEventHandler.
			schema = sf.newSchema(url);

			marshaller = jaxbContext.createMarshaller();
			marshaller.setSchema(schema);
			marshaller
					.setEventHandler(new PatchXMLValidationEventHandler());
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT,
					Boolean.TRUE);

			unmarshaller = jaxbContext.createUnmarshaller();
			unmarshaller.setSchema(schema);
			unmarshaller
					.setEventHandler(new PatchXMLValidationEventHandler());

		} catch (JAXBException e) {
			throw new DomainInventoryLoadingException(
					"Failed to initialize jaxb context for config inventory", e);
		} catch (SAXException e) {
			throw new DomainInventoryLoadingException(
					"Failed to initialize jaxb context for config inventory", e);
		}
		File fInstanceDir = new File(instanceDir);
		// This check runs only after the JAXB and schema setup has succeeded. A path that exists
		// as a plain file is rejected like a missing one.
		if (!fInstanceDir.exists() || fInstanceDir.isFile()) {
			throw new FileNotFoundException("Domain directory: " + instanceDir
					+ " does not exist");
		}
		this.configInventoryFileFullName = instanceDir + Constants.PATH
				+ PatchConfigInventoryDAO.configInventoryFileName;
		File file = new File(this.configInventoryFileFullName);
		// A missing file is not an error: invObj stays null and loaded stays false, so callers see
		// an empty inventory until load() or add() creates one.
		if (file.exists()) {
			try {
				invObj = (ConfigPatchInv) SecureUnmarshaller.unmarshal(unmarshaller, new File(
						this.configInventoryFileFullName));
			} catch (JAXBException je) {
				throw new DomainInventoryLoadingException(
						"Failed to load or parse the configpatchinv.xml", je);
			}
			loaded = true;
		}
		logger.info("Done PatchConfigInventoryDAO creation");
	}

	public void load() {
		// Creates an empty inventory only when nothing was parsed, so calling it after a
		// successful read keeps the parsed patches.
		if (!loaded) {
			invObj = new ConfigPatchInv();
			loaded = true;
		}

		logger.info(" PatchConfigInventoryDAO just loaded.");
	}

	public boolean isLoaded() {
		return loaded;
	}

	// writes the whole patch inventory out to the file system
	public void save() throws DomainInventoryUpdatingException {
		// With no inventory present, nothing is written and the disk stays untouched.
		if (loaded) {
			try {
				marshaller.marshal(invObj, new File(
						this.configInventoryFileFullName));
			} catch (JAXBException e) {
				throw new DomainInventoryUpdatingException(
						"Failed to save config patch inventory",e);
			}
		}
	}

	public void add(HashMap<String, String> map)
			throws DomainInventoryUpdatingException {
		// Lazily creates an empty inventory, so the first add on an instance without a file
		// produces a new file on save.
		if (!loaded)
			load();

		List<Patch> patchList = invObj.getPatch();

		// Each map entry is an id to upid pair, and a pair already stored is skipped. Example:
		// with (A,1) stored, the map {A:2, B:1} adds (A,2) and (B,1), because a match needs both
		// id and upid to be equal.
		for (Map.Entry<String, String> entry : map.entrySet()) {
			Patch found = null;
			for (Patch p : patchList) {
				if ((p.getId().equals(entry.getKey()))
						&& (p.getUpid().equals(entry.getValue()))) {
					found = p;
					break;
				}
			}

			if (found == null) {
				Patch newp = new Patch();
				newp.setId(entry.getKey());
				newp.setUpid(entry.getValue());
				patchList.add(newp);
			}
		}

		save();
	}

	public void remove(HashMap<String, String> map)
			throws DomainInventoryUpdatingException {
		Set<String> keyset = map.keySet();
		Iterator<String> iter = keyset.iterator();
		// Each pair goes to the overload below, which only edits memory; the single save
		// afterwards writes all removals at once.
		while (iter.hasNext()) {
			String patchId = iter.next();
			String patchUpid = map.get(patchId);
			remove(patchId, patchUpid);
		}
		save();
	}

	/**
	 * Removes at most the first patch whose id and upid both match. It does not write the file, so
	 * callers of this overload must call save themselves.
	 */
	public void remove(String patchId, String patchUpid) {
		if (!loaded)
			load();
		List<Patch> patchList = invObj.getPatch();
		Patch found = null;
		for (Patch p : patchList) {
			if ((p.getId().equals(patchId)) && (p.getUpid().equals(patchUpid))) {
				found = p;
				break;
			}
		}
		if (found != null)
			patchList.remove(found);
	}

	public List<String> getAll() {
		List<Patch> patchList = null;
		// Only ids are returned, so two entries sharing an id with different upids appear twice.
		// Before anything is loaded, the result is an empty list.
		if (loaded) {
			patchList = invObj.getPatch();
		}
		List<String> result = new ArrayList<String>();
		if (patchList != null)
			for (Patch p : patchList) {
				result.add(p.getId());
			}
		return result;
	}
}
