/*
 * Keeps a list of named action entries, each with a date and an actor, in an XML file under the
 * domain directory's domain_config_inventory folder. The constructor builds a JAXB marshaller and
 * unmarshaller that both validate against the XSD. It then either loads the existing file, or
 * creates the folder and file and writes an empty inventory to it. Every public query and update
 * method is synchronized on the instance and reloads the file before acting; the read methods
 * reload only when the file exists. addEntry and removeEntry write the changed inventory back at
 * once.
 */
package oracle.glcm.opatch.common.impl.dao;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.Iterator;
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
import oracle.glcm.opatch.common.impl.PatchXMLValidationEventHandler;
import oracle.glcm.opatch.common.impl.configinventory.action.ActionConfigInventory;
import oracle.glcm.opatch.common.impl.configinventory.action.ActionConfigInventory.ActionInventoryEntry;
import oracle.glcm.opatch.common.utils.LocalUtils;
import oracle.glcm.opatch.common.utils.SecureUnmarshaller;

import org.xml.sax.SAXException;

public class ActionConfigInventoryDAO {
    private final Logger logger = Logger.getLogger(this.getClass().getName());
    /**
     * The generated class is the anchor for setup: its package name builds the JAXB context, and
     * the XSD resource is looked up relative to it.
     */
    private static Class<ActionConfigInventory> aciClass = ActionConfigInventory.class;

    private static String aciPackage = aciClass.getPackage().getName();
    private static String aciXsdFile = "action_config_inventory.xsd";
    private static String dciDir  = "domain_config_inventory";
    private static String aciXmlFile = "action_config_inventory.xml";
    /**
     * Set once in the constructor to
     * domainDir/domain_config_inventory/action_config_inventory.xml; every later read and write
     * goes through this path.
     */
    private File aciXmlFileFullPath = null;

    /**
     * In-memory copy of the inventory, replaced on each reload from the file; the read methods
     * fall back to this copy when the file is missing.
     */
    private ActionConfigInventory  invObj = null;
    private Marshaller marshaller = null;
    private Unmarshaller unmarshaller = null;
    private Schema schema = null;

    /**
     * Throws FileNotFoundException if domainDir is not an existing directory, or if the inventory
     * folder or file cannot be created. JAXB or schema setup errors, and parse errors of an
     * existing file, become DomainInventoryLoadingException.
     */
    public ActionConfigInventoryDAO(String domainDir)
            throws FileNotFoundException, DomainInventoryLoadingException,
            DomainInventoryUpdatingException {

        logger.info("Enter ActionConfigInventoryDAO constructor...");

        File domainDirFile = new File(domainDir);
        if (!(domainDirFile.exists() && domainDirFile.isDirectory())) {
            throw new FileNotFoundException("Domain directory does not exist.");
        }

        // Initialize the JAXB context
        try {
            JAXBContext jaxbContext = JAXBContext.newInstance(aciPackage);
            SchemaFactory sf = SchemaFactory
                    .newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
            // The XSD is resolved on the classpath relative to the ActionConfigInventory class's
            // package.
            URL url = aciClass.getResource(aciXsdFile);

            schema = sf.newSchema(url);

            marshaller = jaxbContext.createMarshaller();
            // The marshaller and unmarshaller share one schema, so writes are validated as well as
            // reads, and violations are reported to PatchXMLValidationEventHandler.
            marshaller.setSchema(schema);
            marshaller.setEventHandler(new PatchXMLValidationEventHandler());
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT,
                    Boolean.TRUE);

            unmarshaller = jaxbContext.createUnmarshaller();
            unmarshaller.setSchema(schema);
            unmarshaller.setEventHandler(new PatchXMLValidationEventHandler());

        } catch (JAXBException e) {
            throw new DomainInventoryLoadingException("Failed to initialize jaxb context for domain config inventory", e);
        }  catch (SAXException e) {
            throw new DomainInventoryLoadingException("Failed to initialize jaxb context for domain config inventory", e);
        }

        //Load domain config inventory
        String file =  domainDir + File.separator + dciDir + File.separator + aciXmlFile;

        aciXmlFileFullPath = new File(file);

        if (aciXmlFileFullPath.exists() && aciXmlFileFullPath.isFile()) {
            try {
                this.invObj = (ActionConfigInventory) SecureUnmarshaller.unmarshal(this.unmarshaller, aciXmlFileFullPath);

                logger.info("Done loading existing xml file in ActionConfigInventoryDAO constructor");
            } catch (JAXBException je) {
                throw new DomainInventoryLoadingException("Failed to load or parse the action_config_inventory.xml", je);
            }
            logger.info("Done ActionConfigInventoryDAO constructor");
        } else {
            logger.info("Action Config Inventory xml file " + file + " does not exist. Create a new object");
            invObj = new ActionConfigInventory();

            File dciFullDirFile = new File(domainDir + File.separator + dciDir);
            // The folder is only created when it is missing or when the path is a plain file. In
            // the plain-file case mkdir fails and the constructor throws. An existing folder is
            // reused as it is.
            if ((!dciFullDirFile.exists() || dciFullDirFile.isFile())
                    && dciFullDirFile.mkdir() == false) {
                throw new FileNotFoundException("Cannot create directory:" + dciFullDirFile.getName());
            }

            try {
                // An IOException is rethrown as FileNotFoundException so that it fits the
                // constructor's declared exceptions.
                aciXmlFileFullPath.createNewFile();
            } catch (IOException e) {
                throw new FileNotFoundException("Cannot create file:" + aciXmlFileFullPath.getName());
            }
            // Writing the empty inventory right away leaves a schema-valid document on disk for
            // the later unmarshal calls, rather than a zero-length file.
            this.saveToFile(invObj);

            logger.info("Done done creating ActionConfigInventory obj in constructor, and created blank xml file");
        }
    }

    /**
     * Only the constructor calls this; the public update methods marshal directly.
     */
    private synchronized void saveToFile(ActionConfigInventory obj) throws DomainInventoryUpdatingException {
        try {
            marshaller.marshal(obj, aciXmlFileFullPath);
        } catch (JAXBException e) {
            throw new DomainInventoryUpdatingException("Failed to marshall to file action_config_inventory.xml", e);
        }
    }

    /**
     * Reloads from disk, then appends a new entry. If an entry with the same name already exists,
     * it logs a warning and returns without writing. The date is converted through
     * LocalUtils.convertDate before it is stored.
     */
    public synchronized void addEntry(String name, Date date, String actor)
            throws DomainInventoryUpdatingException {
        try {
            invObj = (ActionConfigInventory) SecureUnmarshaller.unmarshal(this.unmarshaller, aciXmlFileFullPath);
            List<ActionInventoryEntry> listAce = invObj.getActionInventoryEntry();
            for (ActionInventoryEntry e : listAce) {
                if (e.getName().equals(name)) {
                    logger.warning("The entry with name:" + name + " already exists in inventory");
                    return;
                }
            }

            ActionInventoryEntry ace = new ActionInventoryEntry();
            ace.setName(name);
            ace.setDate(LocalUtils.convertDate(date));
            ace.setActor(actor);
            listAce.add(ace);
            marshaller.marshal(invObj, aciXmlFileFullPath);
        } catch (JAXBException e) {
            throw new DomainInventoryUpdatingException("Failed to udpate action config inventory, marshalling failed", e);
        }
    }

    /**
     * Returns the last entry whose name equals the argument, because the loop does not stop at the
     * first match. Returns null when no entry matches.
     */
    public synchronized ActionInventoryEntry getEntry(String name)
            throws DomainInventoryLoadingException {
        ActionInventoryEntry result = null;
        try {
            if (aciXmlFileFullPath.exists() && aciXmlFileFullPath.isFile()) {
                invObj = (ActionConfigInventory) SecureUnmarshaller.unmarshal(this.unmarshaller, aciXmlFileFullPath);
            }
            for (ActionInventoryEntry e : this.invObj.getActionInventoryEntry()) {
                if (e.getName().equals(name)) {
                    result = e;
                }
            }
            return result;
        } catch (JAXBException e) {
            logger.severe("Failed to load action_config_inventory.xml file");
            throw new DomainInventoryLoadingException("Failed to load action_config_inventory.xml file");
        }
    }

    /**
     * Returns the entry list of the freshly loaded inventory, or of the cached one when the file
     * no longer exists.
     */
    public synchronized List<ActionInventoryEntry> getEntries() throws DomainInventoryLoadingException{
        try {
            if (aciXmlFileFullPath.exists() && aciXmlFileFullPath.isFile()) {
                invObj = (ActionConfigInventory) SecureUnmarshaller.unmarshal(this.unmarshaller, aciXmlFileFullPath);
            }
            return invObj.getActionInventoryEntry();
        } catch (JAXBException e) {
            logger.severe("Failed to load action_config_inventory.xml file");
            throw new DomainInventoryLoadingException("Failed to load action_config_inventory.xml file");
        }
    }

    /**
     * Removes every entry with a matching name and returns the last one removed. The file is
     * rewritten only when something was removed, so an unknown name leaves the file untouched and
     * returns null.
     */
    public synchronized ActionInventoryEntry removeEntry(String name)
            throws DomainInventoryLoadingException, DomainInventoryUpdatingException {
        ActionInventoryEntry result = null;
        try {
            invObj = (ActionConfigInventory) SecureUnmarshaller.unmarshal(this.unmarshaller, aciXmlFileFullPath);
            List<ActionInventoryEntry> listAce = invObj.getActionInventoryEntry();
            // An explicit iterator is used because removing inside a for-each loop would throw
            // ConcurrentModificationException.
            for (Iterator<ActionInventoryEntry> iterator = listAce.iterator(); iterator.hasNext();) {
                ActionInventoryEntry aie = iterator.next();
                if (aie.getName().equals(name)) {
                    result = aie;
                    iterator.remove();
                }
            }
            if (result == null) {
                logger.info("Entry with name: " + name + " does not exist in action config inventory");
            } else {
                marshaller.marshal(invObj, aciXmlFileFullPath);
            }
            return result;
        } catch (JAXBException e) {
            // Both load and write failures map to DomainInventoryUpdatingException here, even
            // though the method also declares the loading exception.
            throw new DomainInventoryUpdatingException("Error when trying to load or flush the action_config_inventory.xml", e);
        }
    }

    /**
     * Uses the same reload-then-scan as getEntry, but reports only whether any entry's name
     * matches.
     */
    public synchronized boolean entryExists(String name)
            throws DomainInventoryLoadingException {
        boolean result = false;
        try {
            if (aciXmlFileFullPath.exists() && aciXmlFileFullPath.isFile()) {
                invObj = (ActionConfigInventory) SecureUnmarshaller.unmarshal(this.unmarshaller, aciXmlFileFullPath);
            }
            for (ActionInventoryEntry e : this.invObj.getActionInventoryEntry()) {
                if (e.getName().equals(name)) {
                    result = true;
                }
            }
            return result;

        } catch (JAXBException e) {
            logger.severe("Failed to load action_config_inventory.xml file");
            throw new DomainInventoryLoadingException("Failed to load action_config_inventory.xml file");
        }
    }
}
