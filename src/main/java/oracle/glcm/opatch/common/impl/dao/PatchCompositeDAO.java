/*
 * Parses a composite.xml into a DOM document and answers questions about it: which sub-patch ids
 * it lists, which one is the composite id, and its series, replaced series and replaced UPIs. The
 * file constructor also keeps the path for log messages and for LocalUtils.getValue, while the
 * stream constructor leaves it null. getSubpatchIDs and getCompositePatchId share one cached id
 * list, filled by whichever of them is called first. save and saveToDir serialize the document to
 * an indented file, creating the patch config directory if needed.
 */
package oracle.glcm.opatch.common.impl.dao;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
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

import oracle.glcm.opatch.common.api.PatchMetadataLoadingException;
import oracle.glcm.opatch.common.api.PatchMetadataWritingException;
import oracle.glcm.opatch.common.impl.Constants;
import oracle.glcm.opatch.common.utils.LocalUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PatchCompositeDAO {

	private final Logger logger = Logger.getLogger(getClass().getName());
	private static String PATCH = "patch";
	private static String ID = "id";
    private static String UPI = "upi";
	private static String SERIES = "series";
	private static String REPLACES_SERIES = "replaces_series";
	private static String REPLACES_UPIS = "replaces_upis";	

	private Document doc = null;
	/**
	 * Cache of patch ids in document order; null until getSubpatchIDs or getCompositePatchId first
	 * runs.
	 */
	private List<String> listSubpatchIds = null;
	/**
	 * Null when built from a stream, in which case the log messages below print the word null
	 * after their text.
	 */
	private String compositeFileLoc = null;

	public PatchCompositeDAO(String compositeFile) throws PatchMetadataLoadingException {

		logger.info("Enter PatchCompositeDAO constructor (file)...");		

		try {
			File fXmlFile = new File(compositeFile);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// keep external entities and DTDs out of the parse
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			doc = dBuilder.parse(fXmlFile);
			doc.getDocumentElement().normalize();
			this.compositeFileLoc = compositeFile; 
		} catch (ParserConfigurationException pe) {
			throw new PatchMetadataLoadingException("Failed to configure xml parser for composite.xml", pe);
		} catch (IOException ioe) {
			throw new PatchMetadataLoadingException("Failed to read composite.xml file", ioe);
		} catch (SAXException se) {
			throw new PatchMetadataLoadingException("Failed to parse composite.xml file", se);
		} 
		logger.info("Done PatchCompositeDAO constructor (file)...");
	}
	
	public PatchCompositeDAO(InputStream zis) throws PatchMetadataLoadingException {

		logger.info("Enter PatchCompositeDAO constructor (stream )...");		

		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// keep external entities and DTDs out of the parse
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			// Same parse settings as the file constructor; compositeFileLoc stays null, so
			// getSeries and getReplacesSeries pass null to LocalUtils.getValue.
			doc = dBuilder.parse(zis);
			doc.getDocumentElement().normalize();
		} catch (ParserConfigurationException pe) {
			throw new PatchMetadataLoadingException("Failed to configure xml parser for composite.xml stream", pe);
		} catch (IOException ioe) {
			throw new PatchMetadataLoadingException("Failed to read composite.xml stream", ioe);
		} catch (SAXException se) {
			throw new PatchMetadataLoadingException("Failed to parse composite.xml stream", se);
		} 
		logger.info("Done PatchCompositeDAO constructor (stream)...");
	}


	public void save(String xmlFile) throws PatchMetadataWritingException {
		FileOutputStream fos = null;
		
		try {
			TransformerFactory tFactory = TransformerFactory.newInstance();
			Transformer transformer = tFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			fos = new FileOutputStream(xmlFile);	
			transformer.transform(new DOMSource(doc), new StreamResult(fos));			
		} catch (TransformerException te) {
			throw new PatchMetadataWritingException("Failed transformation while writing out composite.xml file", te);
		} catch (FileNotFoundException fnfe) {
			throw new PatchMetadataWritingException("Failed to write to file composite.xml file", fnfe);
        } finally {
        	if (fos != null) {
        		try {
        			fos.close();
        		} catch (IOException e) {}
        	}
        }
	}

	public void saveToDir(String destinationPatchLoc)  throws PatchMetadataWritingException {
		
		File dir = new File(destinationPatchLoc + Constants.PATH +Constants.PATCH_CONFIG_DIR);
		// mkdirs may fail without throwing; the check below catches that, and also a plain file
		// sitting at this path.
		if (!dir.exists())
			dir.mkdirs();
		
		if ( dir.exists() && !dir.isFile() ) {
			String fileFullName = destinationPatchLoc + Constants.PATH +Constants.COMPOSITE_XML;
			this.save(fileFullName);
		} else {
			throw new PatchMetadataWritingException("Cannot create directory " + destinationPatchLoc + Constants.PATH +Constants.PATCH_CONFIG_DIR + " for cloning composite.xml data");
		}
	}

	public List<String> getSubpatchIDs() {

		if(listSubpatchIds != null) {
			// Returns the cached list itself, so a caller that modifies it also changes what later
			// calls and getCompositePatchId see.
			return this.listSubpatchIds;
		} 
		
		List<String> result = new ArrayList<String>();
		// Matches patch elements at any depth, including the root if it is one, in document order.
		NodeList nList = doc.getElementsByTagName(PATCH);

	    for (int i = 0; i < nList.getLength(); i++) {
	        Node nNode = nList.item(i);
	        if (nNode.getNodeType() == Node.ELEMENT_NODE) {
	        	// An element without an id attribute contributes an empty string rather than being
	        	// skipped.
	        	result.add(((Element) nNode).getAttribute(ID));
	        }
	    }
	    this.listSubpatchIds = result;
	    return result;
	}

	public String getCompositePatchId() {

		if (this.listSubpatchIds != null) {
			// The composite id is the last patch id in document order; for ids 101, 102, 103 this
			// returns 103.
			return this.listSubpatchIds.get(this.listSubpatchIds.size()-1);
		}
		// Builds the same list as getSubpatchIDs and caches it, so the two methods can be called
		// in either order. With no patch elements, size()-1 is -1 and get throws
		// IndexOutOfBoundsException.
		List<String> result = new ArrayList<String>();
		NodeList nList = doc.getElementsByTagName(PATCH);

	    for (int i = 0; i < nList.getLength(); i++) {
	        Node nNode = nList.item(i);
	        if (nNode.getNodeType() == Node.ELEMENT_NODE) {
	        	result.add(((Element) nNode).getAttribute(ID));
	        }
	    }	    
	    this.listSubpatchIds = result;
		return this.listSubpatchIds.get(this.listSubpatchIds.size()-1);
	}

	public String getSeries() {
		// The result comes from LocalUtils.getValue; a null return is treated as an absent series,
		// logged and passed on to the caller.
		String series = LocalUtils.getValue(doc, SERIES, this.compositeFileLoc);
		
		if (series == null) {
			logger.info("BP_SERIES does not exist in this composite patch" + this.compositeFileLoc);
		}
		return series;
	
	}

	public String getReplacesSeries() {
		// Same lookup as getSeries, keyed by the replaces_series name; null when absent.
		String series = LocalUtils.getValue(doc, REPLACES_SERIES, this.compositeFileLoc);
		
		if (series == null) {
			logger.info("REPLACES_SERIES does not exist in this composite patch" + this.compositeFileLoc);
		}
		return series;
	
	}

	public List<String> getReplacesUPIs() {
		// A new list on each call; empty, not null, when no replaces_upis element exists.
		List<String> result = new ArrayList<String>();
		NodeList nList = doc.getElementsByTagName(REPLACES_UPIS);
		
		if (nList == null || nList.getLength() == 0) {
			logger.info("REPLACES_UPIS does not exist in this composite patch" + this.compositeFileLoc);
			return result;
		}

		Node overridingNode = nList.item(0); // only the first replaces_upis element is read
	    if (overridingNode.getNodeType() == Node.ELEMENT_NODE) {
	    	Element eElement = (Element) overridingNode;

			// Collects upi elements at any depth inside that element; the cast below holds because
			// getElementsByTagName returns only elements.
			NodeList upiList = eElement.getElementsByTagName(UPI);			
		    for (int j = 0; j < upiList.getLength(); j++) {
		    	Node nNode = upiList.item(j);
		        // getTextContent joins all text inside the upi element, whitespace included,
		        // without trimming.
		        result.add(((Element) nNode).getTextContent());
		    }
	    }
	    return result;
	}

}
