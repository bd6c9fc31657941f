/*
 * Reads a bundle.xml into a SystemPatchBundleXml through JAXB, from either a file or a stream, and
 * can write the held object back out. Both constructors call init first, because unmarshalling
 * needs the unmarshaller it creates. No schema is set, so only JAXB's own binding checks and
 * PatchXMLValidationEventHandler apply. getBundleObj exposes the object for changes, and saveToDir
 * writes it as bundle.xml under a patch directory.
 */
package oracle.glcm.opatch.common.impl.dao;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import oracle.glcm.opatch.common.api.PatchMetadataLoadingException;
import oracle.glcm.opatch.common.api.PatchMetadataWritingException;
import oracle.glcm.opatch.common.impl.Constants;
import oracle.glcm.opatch.common.impl.PatchXMLValidationEventHandler;
import oracle.glcm.opatch.common.impl.bundle.SystemPatchBundleXml;
import oracle.glcm.opatch.common.utils.SecureUnmarshaller;

public class PatchBundleDAO {

	private final Logger logger = Logger.getLogger(getClass().getName());
	
	private static Class<SystemPatchBundleXml> bundleClass = SystemPatchBundleXml.class;
	/**
	 * Context path handed to JAXBContext.newInstance in init.
	 */
	private static String bundlePackage = bundleClass.getPackage().getName();

	private SystemPatchBundleXml bundleObj = null;
	private Marshaller marshaller = null;
	private Unmarshaller unmarshaller = null;

	public PatchBundleDAO(String bundleLocation) throws PatchMetadataLoadingException  {
		logger.info("Enter PatchBundleDAO constructor (from file)...");		
		init();
		try {
			bundleObj = (SystemPatchBundleXml) SecureUnmarshaller.unmarshal(unmarshaller, new File(bundleLocation));
		} catch (JAXBException je) {				
			throw new PatchMetadataLoadingException("Failed to load or parse the bundle.xml", je); 	
		}		
		logger.info("Done PatchBundleDAO creation (from file.");		
	}
	
	public PatchBundleDAO(InputStream zis) throws PatchMetadataLoadingException  {
		logger.info("Enter PatchBundleDAO constructor (from ZipInputStream)...");
		init();
		try {
			// Any JAXB failure, including malformed XML in the stream, becomes a
			// PatchMetadataLoadingException carrying the cause.
			this.bundleObj = (SystemPatchBundleXml) SecureUnmarshaller.unmarshal(unmarshaller, zis);
		} catch (JAXBException je) {				
			throw new PatchMetadataLoadingException("Failed to load or parse the bundle.xml", je); 	
		}
		logger.info("Done PatchBundleDAO creation (from ZipInputStream.");		
	}

	/**
	 * Each instance gets its own context, marshaller and unmarshaller; marshal output is indented
	 * because JAXB_FORMATTED_OUTPUT is true.
	 */
	private void init() throws PatchMetadataLoadingException {
		try {
			JAXBContext jaxbContext = JAXBContext.newInstance(bundlePackage);
	
			marshaller = jaxbContext.createMarshaller();
			marshaller.setEventHandler(new PatchXMLValidationEventHandler());
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);

			unmarshaller = jaxbContext.createUnmarshaller();
			unmarshaller.setEventHandler(new PatchXMLValidationEventHandler());			
			
		} catch (JAXBException e) {
			throw new PatchMetadataLoadingException("Failed to initialize jaxb context for bundle.xml", e);
		} 
	}

	public SystemPatchBundleXml getBundleObj() {
		return this.bundleObj;
	}

	protected void save(String bundleFile) throws PatchMetadataWritingException {
		try {
			// Overwrites bundleFile with whatever bundleObj holds now, including edits made
			// through getBundleObj.
			marshaller.marshal(this.bundleObj, new File(bundleFile));
		} catch (JAXBException e) {
			throw new PatchMetadataWritingException("Failed to save bundle.xml",e);
		}
	}

	public void saveToDir(String patchLocation) throws PatchMetadataWritingException   {
		// Joins the patch directory, Constants.PATH and Constants.BUNDLE_XML by plain
		// concatenation; nothing here creates the directory, so it must already exist.
		String bundleFile = patchLocation + Constants.PATH + Constants.BUNDLE_XML;
		this.save(bundleFile);	
	}

}
