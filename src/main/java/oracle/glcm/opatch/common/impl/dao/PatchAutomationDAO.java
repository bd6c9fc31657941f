/*
 * Loads and saves an Automation object as XML through JAXB, checking both directions against an
 * XSD read from the classpath. Each constructor first builds the JAXB context, schema, marshaller
 * and unmarshaller. It then fills the shared automationObj from a file, with a new empty
 * Automation, or with an object the caller passes in. getPatchAutomationObj hands that object out
 * for editing, and savePatchAutomationObj writes its current state back out with formatted output.
 */
package oracle.glcm.opatch.common.impl.dao;

import java.io.File;
import java.net.URL;
import java.util.logging.Logger;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import oracle.glcm.opatch.common.api.PatchMetadataLoadingException;
import oracle.glcm.opatch.common.api.PatchMetadataWritingException;
import oracle.glcm.opatch.common.impl.PatchXMLValidationEventHandler;
import oracle.glcm.opatch.common.impl.automation.Automation;
import oracle.glcm.opatch.common.utils.SecureUnmarshaller;

import org.xml.sax.SAXException;

public class PatchAutomationDAO {

	private final Logger logger = Logger.getLogger(getClass().getName());
	
	private static Class<Automation> AutomationClass = Automation.class;
	/**
	 * Context path for JAXBContext.newInstance; JAXB expects the package named here to hold an
	 * ObjectFactory or jaxb.index for the Automation types.
	 */
	private static String AutomationPackage = AutomationClass.getPackage().getName();
	private static String automationXSD = "/oracle/glcm/opatch/common/impl/automation/automation.xsd";

	private Automation automationObj = null;
	private Marshaller marshaller = null;
	private Unmarshaller unmarshaller = null;
	private Schema schema=null;

	public PatchAutomationDAO() throws PatchMetadataLoadingException {
		// The cast picks the String overload, since a bare null would match both the String and
		// the Automation constructors; a null location yields a new empty Automation.
		this((String)null);
	}

	public PatchAutomationDAO(Automation automationObj) throws PatchMetadataLoadingException {
	    this((String)null);
	    // Replaces the empty Automation the delegated constructor created, so the JAXB setup runs
	    // once and the caller's object is the one that gets saved.
	    this.automationObj = automationObj;
	}
	
	public PatchAutomationDAO(String automationLocation) throws PatchMetadataLoadingException  {
		logger.info("Enter PatchAutomationDAO constructor...");
		try {
			JAXBContext jaxbContext = JAXBContext.newInstance(AutomationPackage);
			SchemaFactory sf = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
			URL url = AutomationClass.getResource(automationXSD); 			
			// The same schema guards reading and writing, so a file or an object that breaks the
			// XSD reaches PatchXMLValidationEventHandler on either path.
			schema = sf.newSchema(url);

			marshaller = jaxbContext.createMarshaller();
			marshaller.setSchema(schema);
			marshaller.setEventHandler(new PatchXMLValidationEventHandler());
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);

			unmarshaller = jaxbContext.createUnmarshaller();
			unmarshaller.setSchema(schema);
			unmarshaller.setEventHandler(new PatchXMLValidationEventHandler());			
			
		} catch ( JAXBException e) {
			throw new PatchMetadataLoadingException("Failed to initialize jaxb context for patch deploy", e);
		} catch (SAXException e) {
			throw new PatchMetadataLoadingException("Failed to initialize jaxb context for patch deploy", e); 			
		} 
		
		try {
			this.automationObj = automationLocation == null ? new Automation()
					: (Automation) SecureUnmarshaller.unmarshal(unmarshaller, new File(automationLocation));
		} catch (JAXBException je) {				
			throw new PatchMetadataLoadingException("Failed to load or parse "+automationLocation, je); 	
		}
		logger.info("Done PatchDeployDAO creation.");		
	}

	public boolean validate() {
		// True whenever an Automation is held; passing null to the Automation constructor is one
		// way to reach false.
		if (automationObj != null)
			return true;
		else
			return false;				
	}
	
	public Automation getPatchAutomationObj() {
		return this.automationObj;
	}
	
	public void savePatchAutomationObj(String fileLoc) throws PatchMetadataWritingException {
		try {
			// Writes automationObj as it stands now, so edits made through getPatchAutomationObj
			// are what end up in the file.
			marshaller.marshal(automationObj, new File(fileLoc));
		} catch (JAXBException je) {
			throw new PatchMetadataWritingException("Failed to write or parse the patch deploy artifact",je);
		}
	}

}
