/*
 * Parses a patch's actions file into a DOM once and turns each component element into a
 * ComponentImpl holding one list per action kind. Each action gets a 1-based position from a
 * counter shared by all kinds within its component, so relative order survives even though actions
 * of different kinds land in separate lists. Parsing and the save of the original bytes reuse
 * PatchInventoryDAO's static helpers.
 */
package oracle.glcm.opatch.common.impl.dao;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import oracle.glcm.opatch.common.api.PatchActions;
import oracle.glcm.opatch.common.api.PatchActions.Component;
import oracle.glcm.opatch.common.api.PatchMetadataLoadingException;
import oracle.glcm.opatch.common.api.PatchMetadataWritingException;
import oracle.glcm.opatch.common.impl.PatchActionsImpl;
import oracle.glcm.opatch.common.utils.LocalUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/*
 * DOM reader of a patch's etc/config/actions.xml: root oneoff_actions, one <component> per component,
 * its child elements are the actions (their order in the component is the action order).
 */
public class PatchActionDAO {

	private final Logger logger = Logger.getLogger(getClass().getName());

	private Document doc = null;
	/**
	 * The file as read; save writes these bytes back, not a serialization of the DOM.
	 */
	private byte[] bytes = null;
	/**
	 * Path passed to LocalUtils for its messages; assigned only once parsing has succeeded.
	 */
	private String actionsLoc = null;

	/**
	 * Each failure kind (parser setup, file read, XML parse) is wrapped in
	 * PatchMetadataLoadingException with the original cause kept.
	 */
	public PatchActionDAO(String actionsFile) throws PatchMetadataLoadingException {
		logger.info("Enter PatchActionDAO constructor (file)...");
		try {
			bytes = Files.readAllBytes(Paths.get(actionsFile));
			doc = PatchInventoryDAO.parse(bytes);
			this.actionsLoc = actionsFile;
		} catch (ParserConfigurationException pe) {
			throw new PatchMetadataLoadingException("Failed to configure xml parser for actions.xml", pe);
		} catch (IOException ioe) {
			throw new PatchMetadataLoadingException("Failed to read actions.xml file", ioe);
		} catch (SAXException se) {
			throw new PatchMetadataLoadingException("Failed to parse actions.xml file", se);
		}
		logger.info("Done PatchActionDAO constructor (file)...");
	}

	/**
	 * Copies the original bytes to xmlFile; failures are reported under the name actions.xml.
	 */
	public void save(String xmlFile) throws PatchMetadataWritingException {
		PatchInventoryDAO.save(bytes, xmlFile, "actions.xml");
	}

	/**
	 * Callers read the result by index, in the order of the names given.
	 */
	private List<String> attrs(Element e, String... names) {
		return LocalUtils.getAttributes(e, Arrays.asList(names), actionsLoc);
	}

	public List<PatchActions.Component> getComponents() {
		List<PatchActions.Component> result = new ArrayList<PatchActions.Component>();
		// getElementsByTagName searches the whole document in document order, so component
		// elements at any depth are included, not only children of the root.
		NodeList cList = doc.getElementsByTagName("component");
		for (int i = 0; i < cList.getLength(); i++) {
			Element ce = (Element) cList.item(i);
			List<String> c = attrs(ce, "name", "version", "opt_req", "symbol", "patch_level");
			// A new PatchActionsImpl per component serves only as the outer instance of the inner
			// ComponentImpl, and comp in turn owns each action object.
			PatchActionsImpl.ComponentImpl comp = new PatchActionsImpl().new ComponentImpl();
			comp.setName(c.get(0));
			comp.setVersion(c.get(1));
			comp.setOptString(c.get(2));
			comp.setSymbol(c.get(3));
			comp.setPatchLevel(c.get(4));

			List<Component.Archive> archives = new ArrayList<Component.Archive>();
			List<Component.Jar> jars = new ArrayList<Component.Jar>();
			List<Component.Copy> copies = new ArrayList<Component.Copy>();
			List<Component.Copy> oneWayCopies = new ArrayList<Component.Copy>();
			List<Component.Unzip> unzips = new ArrayList<Component.Unzip>();
			List<Component.Delete> deletes = new ArrayList<Component.Delete>();
			List<Component.Make> makes = new ArrayList<Component.Make>();
			List<Component.Sql> sqls = new ArrayList<Component.Sql>();
			List<Component.Sqlproc> sqlprocs = new ArrayList<Component.Sqlproc>();
			List<Component.Portal> portals = new ArrayList<Component.Portal>();
			List<Component.Hotpatch> hotpatchs = new ArrayList<Component.Hotpatch>();
			List<Component.StringSubs> stringSubs = new ArrayList<Component.StringSubs>();

			NodeList aList = ce.getChildNodes();
			int order = 0;
			for (int j = 0; j < aList.getLength(); j++) {
				if (aList.item(j).getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				Element ae = (Element) aList.item(j);
				// Only element children count, and each of them advances the counter, including
				// hotpatch, stringsubs and unknown tags that never store it: children archive,
				// text, portal, copy get 1, 2, 3.
				order++;
				List<String> a;
				switch (ae.getTagName()) {
				case "archive":
					a = attrs(ae, "name", "path", "object_name", "shaolue", "backup_in_zip_flag");
					PatchActionsImpl.ComponentImpl.ArchiveImpl ar = comp.new ArchiveImpl(a.get(0), a.get(1), a.get(2), a.get(3));
					ar.setOrder(order);
					// Boolean.valueOf gives true only for 'true' in any letter case, and false for
					// a null value; the same holds for every flag below.
					ar.setBackupInZipFlag(Boolean.valueOf(a.get(4)));
					archives.add(ar);
					break;
				case "jar":
					a = attrs(ae, "name", "path", "class_name", "shaolue", "backup_in_zip_flag");
					PatchActionsImpl.ComponentImpl.JarImpl jar = comp.new JarImpl(a.get(0), a.get(1), a.get(2), a.get(3));
					jar.setOrder(order);
					jar.setBackupInZipFlag(Boolean.valueOf(a.get(4)));
					jars.add(jar);
					break;
				// copy and onewaycopy share one parse and differ only in the list they are added
				// to.
				case "copy":
				case "onewaycopy":
					a = attrs(ae, "name", "path", "file_name", "shaolue", "update_time_stamp", "retain_permission",
							"file_version", "diagnostic_string", "app_dir", "mode", "backup_in_zip_flag");
					PatchActionsImpl.ComponentImpl.CopyImpl cp = comp.new CopyImpl(a.get(0), a.get(1), a.get(2), a.get(3));
					cp.setOrder(order);
					cp.setUpdateTimeStamp(Boolean.valueOf(a.get(4)));
					cp.setRetainPermission(Boolean.valueOf(a.get(5)));
					cp.setFileVersion(a.get(6));
					cp.setDiagnosticString(a.get(7));
					cp.setAppDir(a.get(8));
					cp.setMode(a.get(9));
					cp.setBackupInZipFlag(Boolean.valueOf(a.get(10)));
					(ae.getTagName().equals("copy") ? copies : oneWayCopies).add(cp);
					break;
				case "unzip":
					a = attrs(ae, "name", "path", "file_name", "shaolue", "update_time_stamp", "retain_permission",
							"file_version", "backup_in_zip_flag");
					PatchActionsImpl.ComponentImpl.UnzipImpl uz = comp.new UnzipImpl(a.get(0), a.get(1), a.get(2), a.get(3));
					uz.setOrder(order);
					uz.setUpdateTimeStamp(Boolean.valueOf(a.get(4)));
					uz.setRetainPermission(Boolean.valueOf(a.get(5)));
					uz.setFileVersion(a.get(6));
					uz.setBackupInZipFlag(Boolean.valueOf(a.get(7)));
					unzips.add(uz);
					break;
				case "delete":
					// The constructor takes just name and path; opt_req stays text and the two
					// flags become booleans.
					a = attrs(ae, "name", "path", "file_version", "opt_req", "one_way_flag", "dir_flag", "backup_in_zip_flag");
					PatchActionsImpl.ComponentImpl.DeleteImpl del = comp.new DeleteImpl(a.get(0), a.get(1));
					del.setOrder(order);
					del.setFileVersion(a.get(2));
					del.setOpt_Req(a.get(3));
					del.setOneWayFlag(Boolean.valueOf(a.get(4)));
					del.setDirFlag(Boolean.valueOf(a.get(5)));
					del.setBackupInZipFlag(Boolean.valueOf(a.get(6)));
					deletes.add(del);
					break;
				case "make":
					// make has no name, path or backup flag; its three attributes go straight to
					// the constructor.
					a = attrs(ae, "change_dir", "make_file", "make_target");
					PatchActionsImpl.ComponentImpl.MakeImpl mk = comp.new MakeImpl(a.get(0), a.get(1), a.get(2));
					mk.setOrder(order);
					makes.add(mk);
					break;
				case "sql":
					a = attrs(ae, "name", "file_path", "apply", "rollback", "backup_in_zip_flag");
					// apply and rollback become booleans, so any value other than 'true' means
					// false.
					PatchActionsImpl.ComponentImpl.SqlImpl sql = comp.new SqlImpl(a.get(0), a.get(1),
							Boolean.valueOf(a.get(2)), Boolean.valueOf(a.get(3)));
					sql.setOrder(order);
					sql.setBackupInZipFlag(Boolean.valueOf(a.get(4)));
					sqls.add(sql);
					break;
				case "sqlproc":
					a = attrs(ae, "name", "file_path", "proc_touch_list", "backup_in_zip_flag");
					PatchActionsImpl.ComponentImpl.SqlprocImpl sp = comp.new SqlprocImpl(a.get(0), a.get(1), a.get(2));
					sp.setOrder(order);
					sp.setBackupInZipFlag(Boolean.valueOf(a.get(3)));
					sqlprocs.add(sp);
					break;
				case "portal":
					// portal and stringsubs read attributes directly from the DOM element instead
					// of through attrs.
					PatchActionsImpl.ComponentImpl.PortalImpl po = comp.new PortalImpl(ae.getAttribute("patch_name"));
					po.setOrder(order);
					portals.add(po);
					break;
				case "hotpatch":
					a = attrs(ae, "name", "object_name", "modified_function", "file_name", "path", "mkpatch_param");
					// No setOrder here, although this element has already used up an order number.
					hotpatchs.add(comp.new HotpatchImpl(a.get(0), a.get(1), a.get(2), a.get(3), a.get(4), a.get(5)));
					break;
				case "stringsubs":
					stringSubs.add(comp.new StringSubsImpl(ae.getAttribute("config"), ae.getAttribute("schema")));
					break;
				default:
					// Unknown tags are only logged; the component is still built from the tags
					// that are recognised.
					logger.info("Unknown action " + ae.getTagName() + " in " + actionsLoc);
				}
			}
			// All twelve lists are set, empty or not, before the component is added to the result.
			comp.setArchives(archives);
			comp.setJars(jars);
			comp.setCopies(copies);
			comp.setOneWayCopies(oneWayCopies);
			comp.setUnzips(unzips);
			comp.setDeletes(deletes);
			comp.setMakes(makes);
			comp.setSqls(sqls);
			comp.setSqlprocs(sqlprocs);
			comp.setPortals(portals);
			comp.setHotpatchs(hotpatchs);
			comp.setStringSubs(stringSubs);
			result.add(comp);
		}
		return result;
	}
}
