/*
 * Parses a checksum.xml into a DOM document, reads its file entries as PatchChecksum.File objects
 * and writes the document back out unchanged. The constructor parses once into the shared doc, and
 * getFiles, save and saveToDir all work on that document afterwards. getFiles walks every file
 * element under the first checksum_info element and copies its path, checksum and app_dir
 * attributes. saveToDir makes sure the patch config directory exists before save serializes the
 * document.
 */
package oracle.glcm.opatch.common.impl.dao;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.glcm.opatch.common.api.PatchChecksum;
import oracle.glcm.opatch.common.api.PatchMetadataLoadingException;
import oracle.glcm.opatch.common.api.PatchMetadataWritingException;
import oracle.glcm.opatch.common.impl.Constants;
import oracle.glcm.opatch.common.impl.PatchChecksumImpl;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PatchChecksumDAO {

	private final Logger logger = Logger.getLogger(getClass().getName());
	private static String CHECKSUM_INFO = "checksum_info";
	private static String PATH = "path";
	private static String FILE = "file";
	private static String CHECKSUM = "checksum";
	/**
	 * Element and attribute names read by getFiles.
	 */
	private static String APP_DIR = "app_dir";

	private Document doc = null;
	
	public PatchChecksumDAO(String checksumFile) throws PatchMetadataLoadingException {

		logger.info("Enter PatchChecksumDAO constructor (file)...");		

		try {
			File fXmlFile = new File(checksumFile);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// keep external entities and DTDs out of the parse
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			doc = dBuilder.parse(fXmlFile);
			// Merges adjacent text nodes so the tree holds one text node per run of text.
			doc.getDocumentElement().normalize();
		} catch (ParserConfigurationException pe) {
			throw new PatchMetadataLoadingException("Failed to configure xml parser for checksum.xml", pe);
		} catch (IOException ioe) {
			throw new PatchMetadataLoadingException("Failed to read checksum.xml file", ioe);
		} catch (SAXException se) {
			throw new PatchMetadataLoadingException("Failed to parse checksum.xml file", se);
		} 
		logger.info("Done PatchChecksumDAO constructor (file)...");
	}

	public void save(String xmlFile) throws PatchMetadataWritingException {
		FileOutputStream fos = null;
		
		try {
			TransformerFactory tFactory = TransformerFactory.newInstance();
			Transformer transformer = tFactory.newTransformer();
			// The identity transformer copies doc as is; INDENT only adds line breaks and
			// indentation to the output.
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			fos = new FileOutputStream(xmlFile);	
			transformer.transform(new DOMSource(doc), new StreamResult(fos));			
		} catch (TransformerException te) {
			throw new PatchMetadataWritingException("Failed transformation while writing out checksum.xml file", te);
		} catch (FileNotFoundException fnfe) {
			throw new PatchMetadataWritingException("Failed to write to file checksum.xml file", fnfe);
		} finally {
			// Closes the stream on success and failure alike; an error while closing is dropped,
			// so it never hides an exception from the transform.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {}
			}
		}
	}

	public void saveToDir(String destinationPatchLoc)  throws PatchMetadataWritingException {
		
		File dir = new File(destinationPatchLoc + Constants.PATH +Constants.PATCH_CONFIG_DIR);
		// The result of mkdirs is not checked here; the exists and isFile test below decides
		// whether writing goes ahead.
		if (!dir.exists())
			dir.mkdirs();
		
		if ( dir.exists() && !dir.isFile() ) {
			String fileFullName = destinationPatchLoc + Constants.PATH +Constants.CHECKSUM_XML;
			this.save(fileFullName);
		} else {
			// Reached when the directory could not be made or the path names a regular file.
			throw new PatchMetadataWritingException("Cannot create directory " + destinationPatchLoc + Constants.PATH +Constants.PATCH_CONFIG_DIR + " for cloning checksum.xml data");
		}
	}

	public List<PatchChecksum.File> getFiles() {
		List<PatchChecksum.File> result = new ArrayList<PatchChecksum.File>();

		NodeList topList = doc.getElementsByTagName(CHECKSUM_INFO);
		// Only the first checksum_info element is used, and getFiles expects one to exist.
		Element topElem = (Element) topList.item(0);
		
		// getElementsByTagName matches file elements at any depth below topElem, in document
		// order.
		NodeList nList = topElem.getElementsByTagName(FILE);
		PatchChecksumImpl csi = new PatchChecksumImpl();

		for (int i = 0; i < nList.getLength(); i++) {
			if (nList.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Element elem = (Element) nList.item(i);
				String path = elem.getAttribute(PATH);
				String checksum = elem.getAttribute(CHECKSUM);
				// getAttribute gives an empty string, not null, for an attribute the element
				// lacks.
				String appDir = elem.getAttribute(APP_DIR);
				// FileImpl is an inner class, so each entry is created through the single
				// PatchChecksumImpl instance csi.
				PatchChecksum.File f = csi.new FileImpl(path, checksum, appDir);
				result.add(f);
			} 
		}
		return result;
	}
}
