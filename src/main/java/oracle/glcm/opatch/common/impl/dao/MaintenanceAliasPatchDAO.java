/*
 * Loads and stores MaintenanceAliasPatch documents, validating both directions against
 * maintenance_alias_patch.xsd. getInstance lazily creates one shared instance holding one
 * marshaller and one unmarshaller. load and store take the file per call, so that one instance
 * serves any number of files. Both methods need the file to exist already, so a caller must create
 * it before the first store.
 */
package oracle.glcm.opatch.common.impl.dao;

import com.oracle.xmlns.cie.glcm.patch.map.MaintenanceAliasPatch;

import java.io.File;
import java.util.logging.Logger;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import oracle.glcm.opatch.common.api.alias.MaintenanceAliasException;
import oracle.glcm.opatch.common.impl.PatchXMLValidationEventHandler;
import oracle.glcm.opatch.common.utils.SecureUnmarshaller;

/**
 * This class is used for loading an XML file into MaintenanceAliasPatch object or
 * saving MaintenanceAliasPatch object into XML file.
 *
 */
public class MaintenanceAliasPatchDAO {
    private static final Logger logger = Logger.getLogger(MaintenanceAliasPatchDAO.class.getName());
    private static final String xsdFile = "maintenance_alias_patch.xsd";
    private Marshaller marshaller;
    private Unmarshaller unmarshaller;

    /**
     * Volatile so that the double-checked locking in getInstance sees a fully constructed instance
     * from any thread.
     */
    private static volatile MaintenanceAliasPatchDAO instance = null;

    /**
     * Checks twice: once without a lock for the usual case, and again inside the class lock so
     * that two threads racing on first use create only one instance. A constructor failure leaves
     * instance null, so a later call tries again.
     */
    public static MaintenanceAliasPatchDAO getInstance() throws MaintenanceAliasException {
        if (instance == null) {
            synchronized (MaintenanceAliasPatchDAO.class) {
                if (instance == null) {
                    instance = new MaintenanceAliasPatchDAO();
                }
            }
        }
        return instance;
    }

    private MaintenanceAliasPatchDAO() throws MaintenanceAliasException {
        try {
            JAXBContext context = JAXBContext.newInstance(MaintenanceAliasPatch.class);
            SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
            Schema schema = schemaFactory.newSchema(MaintenanceAliasPatch.class.getResource(xsdFile));

            marshaller = context.createMarshaller();
            marshaller.setSchema(schema);
            marshaller.setEventHandler(new PatchXMLValidationEventHandler());
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            // With fragment output off, the marshaller writes the XML declaration, which here
            // declares UTF-8 encoding.
            marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.FALSE);
            marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");

            unmarshaller = context.createUnmarshaller();
            unmarshaller.setSchema(schema);
            unmarshaller.setEventHandler(new PatchXMLValidationEventHandler());
        } catch (Exception e) {
            throw new MaintenanceAliasException("Failed to initialize jaxb context", e);
        }
    }

    /**
     * A null, missing, non-regular or unreadable file gets the generic invalid-file exception;
     * only parse and validation failures carry the JAXB cause.
     */
    public MaintenanceAliasPatch load(File xmlFile) throws MaintenanceAliasException {
        logger.finest("Unmarshal from file " + xmlFile);
        if (xmlFile != null && xmlFile.exists() && xmlFile.isFile() && xmlFile.canRead()) {
            try {
                return (MaintenanceAliasPatch) SecureUnmarshaller.unmarshal(unmarshaller, xmlFile);
            } catch (JAXBException e) {
                throw new MaintenanceAliasException(e);
            }
        } else {
            throw new MaintenanceAliasException("Can not load XML from an invalid file.");
        }
    }

    /**
     * Needs an existing, writable regular file, whose content marshal then replaces. Unlike
     * MaintenanceAliasInfoDAO.saveToFile, it creates neither the file nor its folder.
     */
    public void store(MaintenanceAliasPatch maintenanceAliasPatch, File xmlFile) throws MaintenanceAliasException {
        logger.finest("Marshal to file " + xmlFile);

        if (xmlFile != null && xmlFile.exists() && xmlFile.isFile() && xmlFile.canWrite()) {
            try {
                marshaller.marshal(maintenanceAliasPatch, xmlFile);
            } catch (JAXBException e) {
                throw new MaintenanceAliasException(e);
            }
        } else {
            throw new MaintenanceAliasException("Can not store XML to an invalid file.");
        }
    }
}
