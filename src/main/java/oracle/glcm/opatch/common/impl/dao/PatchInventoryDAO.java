/*
 * Loads a patch's inventory file, from a path or from a stream such as a zip entry, into a DOM and
 * keeps the original bytes for save. Text and boolean getters read one named element through
 * LocalUtils; list getters collect attribute rows of nested elements and wrap each row in an inner
 * class of the shared PatchInventoryImpl. The getters only read the DOM, so after construction
 * they can be called in any order. The static newBuilder, parse and save helpers also serve
 * PatchActionDAO.
 */
package oracle.glcm.opatch.common.impl.dao;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oracle.glcm.opatch.common.api.ContentType;
import oracle.glcm.opatch.common.api.PatchInventory;
import oracle.glcm.opatch.common.api.PatchMetadataLoadingException;
import oracle.glcm.opatch.common.api.PatchMetadataWritingException;
import oracle.glcm.opatch.common.api.PatchSubType;
import oracle.glcm.opatch.common.impl.PatchInventoryImpl;
import oracle.glcm.opatch.common.utils.LocalUtils;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/*
 * DOM reader of a patch's etc/config/inventory.xml (root oneoff_inventory).
 */
public class PatchInventoryDAO {

	private final Logger logger = Logger.getLogger(getClass().getName());

	private Document doc = null;
	// the file as it was read: save() writes it back unchanged, as hash functions 1 and 3 read it line by line
	private byte[] bytes = null;
	/**
	 * Names the source in LocalUtils messages: it stays the stream label for the stream
	 * constructor and becomes the path once a file has parsed.
	 */
	private String inventoryLoc = "inventory.xml stream";
	/**
	 * One outer instance owns every inner result object the getters create.
	 */
	private final PatchInventoryImpl pii = new PatchInventoryImpl();

	/**
	 * Reads all bytes first, then parses them; each failure kind is wrapped in
	 * PatchMetadataLoadingException with its cause.
	 */
	public PatchInventoryDAO(String inventoryFile) throws PatchMetadataLoadingException {
		logger.info("Enter PatchInventoryDAO constructor (file)...");
		try {
			bytes = Files.readAllBytes(Paths.get(inventoryFile));
			doc = parse(bytes);
			this.inventoryLoc = inventoryFile;
		} catch (ParserConfigurationException pe) {
			throw new PatchMetadataLoadingException("Failed to configure xml parser for inventory.xml", pe);
		} catch (IOException ioe) {
			throw new PatchMetadataLoadingException("Failed to read inventory.xml file", ioe);
		} catch (SAXException se) {
			throw new PatchMetadataLoadingException("Failed to parse inventory.xml file", se);
		}
		logger.info("Done PatchInventoryDAO constructor (file)...");
	}

	/**
	 * Reads the stream to its end but does not close it, so the caller still owns it; inventoryLoc
	 * keeps its stream label.
	 */
	public PatchInventoryDAO(InputStream zis) throws PatchMetadataLoadingException {
		logger.info("Enter PatchInventoryDAO constructor (stream)...");
		try {
			bytes = readAll(zis);
			doc = parse(bytes);
		} catch (ParserConfigurationException pe) {
			throw new PatchMetadataLoadingException("Failed to configure xml parser for inventory.xml stream", pe);
		} catch (IOException ioe) {
			throw new PatchMetadataLoadingException("Failed to read inventory.xml stream", ioe);
		} catch (SAXException se) {
			throw new PatchMetadataLoadingException("Failed to parse inventory.xml stream", se);
		}
		logger.info("Done PatchInventoryDAO constructor (stream)...");
	}

	/**
	 * Builds a new factory and builder on every call. A feature the platform parser does not
	 * support makes setFeature throw ParserConfigurationException, which the constructors here and
	 * in PatchActionDAO wrap as a loading failure.
	 */
	static DocumentBuilder newBuilder() throws ParserConfigurationException {
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		// keep external entities and DTDs out of the parse
		dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return dbFactory.newDocumentBuilder();
	}

	// the rest of the stream, i.e. the current zip entry of a system patch zip
	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Copies in chunks of up to 8192 bytes until read returns -1; a 20000-byte entry might
		// arrive as 8192, 8192 and 3616.
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static Document parse(byte[] bytes) throws ParserConfigurationException, SAXException, IOException {
		Document doc = newBuilder().parse(new ByteArrayInputStream(bytes));
		// normalize merges adjacent text nodes and drops empty ones, so each element's text is
		// read from a single node.
		doc.getDocumentElement().normalize();
		return doc;
	}

	public void save(String xmlFile) throws PatchMetadataWritingException {
		// Writes the bytes as read, so the saved file matches the source whatever the getters
		// read.
		save(bytes, xmlFile, "inventory.xml");
	}

	// writes the file back as it was read (used for cloning), shared with PatchActionDAO
	static void save(byte[] bytes, String xmlFile, String name) throws PatchMetadataWritingException {
		try {
			// Files.write with no options creates the file or truncates an existing one.
			Files.write(Paths.get(xmlFile), bytes);
		} catch (IOException ioe) {
			throw new PatchMetadataWritingException("Failed to write to file " + name + " file", ioe);
		}
	}

	// attributes of every <inner> under every <outer>, in document order
	private List<ArrayList<String>> attrs(String outer, String inner, String... names) {
		return LocalUtils.getAttributes(doc, outer, inner, Arrays.asList(names), inventoryLoc);
	}

	/**
	 * Text content of the named element; each one-line getter below passes a fixed element name to
	 * this or to bool.
	 */
	private String value(String element) {
		return LocalUtils.getValue(doc, element, inventoryLoc);
	}

	private Boolean bool(String element) {
		return LocalUtils.getBooleanValue(doc, element, inventoryLoc);
	}

	public String getPatchId() {
		// The number attribute of patch_id is preferred; the one of reference_id is used only when
		// that lookup returns null.
		String id = LocalUtils.getAttribute(doc, "patch_id", "number", inventoryLoc);
		return id != null ? id : LocalUtils.getAttribute(doc, "reference_id", "number", inventoryLoc);
	}

	public String getPatchUpid() { return value("unique_patch_id"); }
	public String getPatchDescription() { return value("patch_description"); }
	public String getOpackVersion() { return value("opack_version"); }
	public String getBundleDescription() { return value("bundle_description"); }
	public String getMinOpatchVersion() { return value("minimum_opatch_version"); }
	public String getUniqueTag() { return value("unique_tag"); }
	public String getInstanceShutdownMessage() { return value("instance_shutdown_message"); }
	public String getPatchType() { return value("patch_type"); }
	public String getPatchLanguage() { return value("patch_language"); }
	public String getPatchModel() { return value("patch_model"); }
	public String getApplicableProduct() { return value("applicable_product"); }
	public String getConstituentPatchId() { return value("constituent_patch_id"); }
	public String getSqlPatchDatabaseStartupMode() { return value("sql_patch_database_startup_mode"); }

	/**
	 * Flags come back boxed, exactly as LocalUtils.getBooleanValue returns them.
	 */
	public Boolean getCannotAutoRollback() { return bool("cannot_auto_rollback"); }
	public Boolean getNotRollbackable() { return bool("not_rollbackable"); }
	public Boolean getInstanceShutdown() { return bool("instance_shutdown"); }
	public Boolean getOnlineRacInstallable() { return bool("online_rac_installable"); }
	public Boolean getRunAsRoot() { return bool("run_as_root"); }
	public Boolean getSqlMigrate() { return bool("sql_migrate"); }
	public Boolean getAuto() { return bool("auto"); }
	public Boolean getExitIfPrescriptError() { return bool("exit_if_prescript_error"); }
	public Boolean getTranslatable() { return bool("translatable"); }
	public Boolean getStrsubsPropertyFile() { return bool("strsubs_property_file"); }
	public Boolean getFMWRolling() { return bool("fmw_rolling"); }
	public Boolean getFMWFeatureBearing() { return bool("fmw_feature_bearing"); }
	public Boolean getSqlPatch() { return bool("sql_patch"); }
	public Boolean getDeleteOldDirectory() { return bool("delete_old_directory"); }

	// throws RuntimeException when date_of_patch or one of its attributes is missing
	public Calendar getDateOfPatch() {
		return LocalUtils.getDate(doc, "date_of_patch", inventoryLoc);
	}

	public PatchSubType getPatchSubType() {
		String s = value("patch_sub_type");
		// Missing text gives null; otherwise the value is trimmed and upper-cased before lookup,
		// so ' abc ' is looked up as ABC, and text that names no constant throws
		// IllegalArgumentException.
		return s == null ? null : PatchSubType.valueOf(s.trim().toUpperCase());
	}

	public PatchInventory.PatchCharacteristics getPatchChara() {
		List<String> v = LocalUtils.getValues(doc, "patch_characteristics", Arrays.asList("content_type"), inventoryLoc);
		// An empty result means no characteristics and gives null; with several values only the
		// first sets the content type, which goes through the same trim and upper-case lookup.
		if (v.isEmpty()) {
			return null;
		}
		PatchInventoryImpl.PatchCharacteristicsImpl pc = pii.new PatchCharacteristicsImpl();
		pc.setContentType(ContentType.valueOf(v.get(0).trim().toUpperCase()));
		return pc;
	}

	public PatchInventory.Fvalue getFvalue() {
		List<String> a = LocalUtils.getAttributes(doc, "fvalue", Arrays.asList("min_opatch_version", "function", "value"), inventoryLoc);
		// An empty attribute list gives null; otherwise the three attributes are passed in the
		// order listed.
		return a.isEmpty() ? null : pii.new FvalueImpl(a.get(0), a.get(1), a.get(2));
	}

	public PatchInventory.ProductFamily getProductFamily() {
		String value = LocalUtils.getAttribute(doc, "product_family", "value", inventoryLoc);
		// A missing value attribute means no product family; sub_product names are then gathered
		// under every product_family element.
		if (value == null) {
			return null;
		}
		List<String> subProducts = new ArrayList<String>();
		for (List<String> a : attrs("product_family", "sub_product", "name")) {
			subProducts.add(a.get(0));
		}
		return pii.new ProductFamilyImpl(value, subProducts);
	}

	/**
	 * Attribute order shared by both component getters; ComponentImpl takes the values by
	 * position.
	 */
	private static final String[] COMPONENT_ATTRS = { "internal_name", "version", "patch_level", "opt_req" };

	public List<PatchInventory.Component> getComponents() {
		List<PatchInventory.Component> result = new ArrayList<PatchInventory.Component>();
		for (List<String> a : attrs("required_components", "component", COMPONENT_ATTRS)) {
			result.add(pii.new ComponentImpl(a.get(0), a.get(1), a.get(2), a.get(3)));
		}
		return result;
	}

	// one group per <at_least_one_components> element
	public List<List<PatchInventory.Component>> getAtLeastOneComponents() {
		List<List<PatchInventory.Component>> result = new ArrayList<List<PatchInventory.Component>>();
		// getAttributesMultiple keeps one row list per outer element, so two
		// at_least_one_components blocks give two groups, each with its own components.
		for (List<ArrayList<String>> group : LocalUtils.getAttributesMultiple(doc, "at_least_one_components",
				"component", Arrays.asList(COMPONENT_ATTRS), inventoryLoc)) {
			List<PatchInventory.Component> comps = new ArrayList<PatchInventory.Component>();
			for (List<String> a : group) {
				comps.add(pii.new ComponentImpl(a.get(0), a.get(1), a.get(2), a.get(3)));
			}
			result.add(comps);
		}
		return result;
	}

	public List<PatchInventory.Bug> getBugs() {
		List<PatchInventory.Bug> result = new ArrayList<PatchInventory.Bug>();
		// Each bug row gives number, then description, passed in that order to BugImpl.
		for (List<String> a : attrs("base_bugs", "bug", "number", "description")) {
			result.add(pii.new BugImpl(a.get(0), a.get(1)));
		}
		return result;
	}

	public List<PatchInventory.OsPlatform> getOsPlatforms() {
		List<PatchInventory.OsPlatform> result = new ArrayList<PatchInventory.OsPlatform>();
		// Platform rows give name, then id, in that constructor order.
		for (List<String> a : attrs("os_platforms", "platform", "name", "id")) {
			result.add(pii.new OsPlatformImpl(a.get(0), a.get(1)));
		}
		return result;
	}

	public List<PatchInventory.Executable> getExecutables() {
		List<PatchInventory.Executable> result = new ArrayList<PatchInventory.Executable>();
		// Single-attribute rows, as for automations and app_dirs below: each result wraps the
		// row's only value.
		for (List<String> a : attrs("executables", "executable", "path")) {
			result.add(pii.new ExecutableImpl(a.get(0)));
		}
		return result;
	}

	private List<PatchInventory.Prereq> prereqs(String outer) {
		List<PatchInventory.Prereq> result = new ArrayList<PatchInventory.Prereq>();
		// The four prereq sections differ only in the outer element; each oneoff row gives id,
		// then option.
		for (List<String> a : attrs(outer, "oneoff", "id", "option")) {
			result.add(pii.new PrereqImpl(a.get(0), a.get(1)));
		}
		return result;
	}

	public List<PatchInventory.Prereq> getWlsPrereqOneoffs() { return prereqs("wls_prereq_oneoffs"); }
	public List<PatchInventory.Prereq> getPrereqOneoffs() { return prereqs("prereq_oneoffs"); }
	public List<PatchInventory.Prereq> getCoreqOneoffs() { return prereqs("coreq_oneoffs"); }
	public List<PatchInventory.Prereq> getOverlayOneoffs() { return prereqs("overlay_oneoffs"); }

	public List<PatchInventory.Application> getApplicationShutdownList() {
		List<PatchInventory.Application> result = new ArrayList<PatchInventory.Application>();
		for (List<String> a : attrs("application_shutdown_list", "application", "name", "version")) {
			result.add(pii.new ApplicationImpl(a.get(0), a.get(1)));
		}
		return result;
	}

	// <products><product name=".."><version value=".."/>...</product></products>
	public List<PatchInventory.Product> getProducts() {
		List<PatchInventory.Product> result = new ArrayList<PatchInventory.Product>();
		// Names and version groups come from two separate scans paired by index, so the product
		// elements under products must be the only product elements, in the same order: products A
		// with versions 1.0 and 2.0, then B with 3.0, give A [1.0, 2.0] and B [3.0].
		List<ArrayList<String>> names = attrs("products", "product", "name");
		List<List<ArrayList<String>>> versions = LocalUtils.getAttributesMultiple(doc, "product", "version",
				Arrays.asList("value"), inventoryLoc);
		for (int i = 0; i < names.size(); i++) {
			List<String> vs = new ArrayList<String>();
			for (List<String> v : versions.get(i)) {
				vs.add(v.get(0));
			}
			result.add(pii.new ProductImpl(names.get(i).get(0), vs));
		}
		return result;
	}

	public List<PatchInventory.Automation> getAutomations() {
		List<PatchInventory.Automation> result = new ArrayList<PatchInventory.Automation>();
		for (List<String> a : attrs("automations", "automation", "file_name")) {
			result.add(pii.new AutomationImpl(a.get(0)));
		}
		return result;
	}

	public List<PatchInventory.SystemComponent> getSystemComponentList() {
		List<PatchInventory.SystemComponent> result = new ArrayList<PatchInventory.SystemComponent>();
		for (List<String> a : attrs("system_components", "system_component", "name", "version", "shutdown")) {
			// shutdown becomes true only when its value is 'true' in any letter case.
			result.add(pii.new SystemComponentImpl(a.get(0), a.get(1), Boolean.valueOf(a.get(2))));
		}
		return result;
	}

	public List<PatchInventory.ApplicationDir> getAppDirs() {
		List<PatchInventory.ApplicationDir> result = new ArrayList<PatchInventory.ApplicationDir>();
		for (List<String> a : attrs("app_dirs", "app_dir", "path")) {
			result.add(pii.new ApplicationDirImpl(a.get(0)));
		}
		return result;
	}
}
