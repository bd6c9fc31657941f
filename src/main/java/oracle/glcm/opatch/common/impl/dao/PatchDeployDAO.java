/*
 * Loads, holds and writes one PatchDeploy object as XML through JAXB, checking it against a schema
 * bundled on the classpath. Each constructor builds a JAXB context from the PatchDeploy package,
 * compiles the schema and attaches it to both a formatted-output marshaller and an unmarshaller,
 * so reads and writes go through the same validation. The object then comes from a file, from the
 * caller, or starts empty. savePatchDeployObj and convertToString marshal whatever it holds at
 * that moment, including changes made through getPatchDeployObj.
 */
package oracle.glcm.opatch.common.impl.dao;

import java.io.File;
import java.io.StringWriter;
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
import oracle.glcm.opatch.common.impl.pad.PatchConfigurationType;
import oracle.glcm.opatch.common.impl.pad.PatchDeploy;
import oracle.glcm.opatch.common.utils.SecureUnmarshaller;

import org.xml.sax.SAXException;

public class PatchDeployDAO {
    final private Logger logger = Logger.getLogger(this.getClass().getName());
    /**
     * The context is created from this package name, so JAXB looks for the package's ObjectFactory
     * or jaxb.index to find the bound classes.
     */
    private static Class<PatchDeploy> PatchDeployClass = PatchDeploy.class;
    private static String PatchDeployPackage = PatchDeployClass.getPackage().getName();
    
    /**
     * The leading slash makes Class.getResource resolve the path from the classpath root rather
     * than from the PatchDeploy package.
     */
    private static String patchDeployXSD = "/oracle/glcm/opatch/common/impl/pad/patchdeploy.xsd";
    
    String padLocation = null;
    private PatchDeploy patchDeployObj = null;
    
    private Marshaller marshaller = null;
    private Unmarshaller unmarshaller = null;
    private Schema schema = null;

    
    public PatchDeployDAO() throws PatchMetadataLoadingException{
        // The cast picks the String constructor over the PatchDeploy one, since a bare null would
        // match both.
        this((String)null);
    }

    public PatchDeployDAO(PatchDeploy patchDeployObj) throws PatchMetadataLoadingException {
        // An empty PatchDeploy is built first and then replaced by the given object; passing null
        // here leaves the field null, so validate returns false.
        this((String)null);
        this.patchDeployObj = patchDeployObj;
    }

    public PatchDeployDAO(String padLocation)  throws PatchMetadataLoadingException  {
        
        logger.info("Enter PatchDeployDAO constructor...");
        
        try {
            JAXBContext jaxbContext = JAXBContext.newInstance(PatchDeployPackage);

            // validate against the bundled patch deploy schema
            SchemaFactory sf = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
            URL url = PatchDeployClass.getResource(patchDeployXSD);
            schema = sf.newSchema(url);
            
            marshaller = jaxbContext.createMarshaller();
            marshaller.setSchema(schema);
            marshaller.setEventHandler(new PatchXMLValidationEventHandler());
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);            

            unmarshaller = jaxbContext.createUnmarshaller();
            unmarshaller.setSchema(schema);
            unmarshaller.setEventHandler(new PatchXMLValidationEventHandler());
            
        } catch (JAXBException e) {
            throw new PatchMetadataLoadingException("Failed to initialize jaxb context for patch deploy", e);
        } catch (SAXException e) {
            throw new PatchMetadataLoadingException("Failed to initialize jaxb context for patch deploy", e);
        }

        // With no path the object starts with an empty patch configuration rather than none, so
        // later code can fill it in.
        if (padLocation == null) {
            patchDeployObj = new PatchDeploy();
            patchDeployObj.setPatchConfiguration(new PatchConfigurationType());
        }else {
            try {
                    patchDeployObj = (PatchDeploy)SecureUnmarshaller.unmarshal(unmarshaller, new File(padLocation));
            } catch (JAXBException je) {
                    // Any JAXBException from reading the file is wrapped here, with the path in
                    // the message.
                    throw new PatchMetadataLoadingException("Failed to load or parse " + padLocation, je);
            }
        }
        logger.info("Done PatchDeployDAO creation.");
    }
    
    public boolean validate() {
        // True whenever an object is held; the object is not checked against the schema here.
        if (patchDeployObj != null)
            return true;
        return false;
    }
    
    
    public PatchDeploy getPatchDeployObj() {
        return patchDeployObj;
    }
    
    
    public void savePatchDeployObj(String fileLoc) throws PatchMetadataWritingException {
        try {
            // The marshaller carries the schema and event handler, so writing goes through the
            // same validation as loading.
            marshaller.marshal(patchDeployObj, new File(fileLoc));
        } catch (JAXBException je) {
            throw new PatchMetadataWritingException("Failed to write or parse the patch deploy artifact", je);
        }        
    }
    
   /**
    * Returns the same formatted XML that savePatchDeployObj would write, and wraps a JAXBException
    * in a plain Exception.
    */
   public String convertToString() throws Exception {
       StringWriter stringWriter = new StringWriter();
       String xmlString = null;
       try {
           marshaller.marshal(patchDeployObj, stringWriter);
           xmlString = stringWriter.toString();
           
       } catch (JAXBException e) {
           throw new Exception(e);
       }  finally {
           if(stringWriter!= null) {
               stringWriter.close();
           }
       }

        return xmlString;
    }
}
