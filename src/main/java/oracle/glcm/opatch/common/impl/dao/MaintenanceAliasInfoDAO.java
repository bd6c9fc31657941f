/*
 * Holds a MaintenanceAliasInfo object, made of a maintenance-aliases section and an
 * alias-to-artifact mapping section. It reads that object from, or writes it to, one XML file that
 * is checked against maintenance_alias_info.xsd. The constructor either loads the file, which must
 * already exist, or immediately writes an empty document to it. The add and set methods only
 * change the object in memory, so callers must call saveToFile afterwards to keep the changes. The
 * list getters return the section's list, or a new empty list when that section is absent.
 */
package oracle.glcm.opatch.common.impl.dao;

import com.oracle.xmlns.cie.glcm.patch.mai.ArtifactRefType;
import com.oracle.xmlns.cie.glcm.patch.mai.MaintenanceAliasArtifactsMappingType;
import com.oracle.xmlns.cie.glcm.patch.mai.MaintenanceAliasInfo;
import com.oracle.xmlns.cie.glcm.patch.mai.MaintenanceAliasType;
import com.oracle.xmlns.cie.glcm.patch.mai.MaintenanceAliasesType;
import com.oracle.xmlns.cie.glcm.patch.mai.MappingType;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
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
 * This class is used to retrieve properties of a Maintenance Alias from the
 * maintenance_alias_info.xml file and apply properties to it.
 * 
 */

public class MaintenanceAliasInfoDAO {
	
	private final Logger _logger = Logger.getLogger(this.getClass().getName());
	private static Class<MaintenanceAliasInfo> maiClass = MaintenanceAliasInfo.class;
	private static final String maiXsdFile = "maintenance_alias_info.xsd";
	
	/**
	 * Starts as an empty MaintenanceAliasInfo and is replaced by the parsed object when loading.
	 */
	private MaintenanceAliasInfo maiObj = null;
	private Marshaller marshaller = null;
	private Unmarshaller unmarshaller = null;
	private Schema schema = null;
	/**
	 * Despite the constructor parameter's name, this holds the path of the XML file itself;
	 * saveToFile creates its parent folders.
	 */
	private File aliasInfoFile = null;

	// Reads the given xml file when load is set, otherwise writes a new empty one
	public MaintenanceAliasInfoDAO(String fileDir, boolean load) throws MaintenanceAliasException {

		// Initialize the JAXB context 
		try {        	
			JAXBContext jaxbContext = JAXBContext.newInstance(MaintenanceAliasInfo.class);        	
			SchemaFactory sf = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);        		
			URL url = maiClass.getResource(maiXsdFile);

      schema = sf.newSchema(url);
			marshaller = jaxbContext.createMarshaller();
			marshaller.setSchema(schema);
			marshaller.setEventHandler(new PatchXMLValidationEventHandler());
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			unmarshaller = jaxbContext.createUnmarshaller();
			unmarshaller.setSchema(schema);
			unmarshaller.setEventHandler(new PatchXMLValidationEventHandler());

		} catch (Exception e) {        	
			// Any failure while building the context, schema, marshaller or unmarshaller is
			// wrapped in MaintenanceAliasException.
			throw new MaintenanceAliasException("Failed to initialize jaxb context", e);
		}

		// The JAXB setup runs before the path check below. When load is false, this empty object
		// is what gets written.
		maiObj = new MaintenanceAliasInfo();
		
		// A path made only of whitespace is rejected too, because it is trimmed before the
		// emptiness check.
		if (fileDir == null || fileDir.trim().isEmpty()) {
			throw new MaintenanceAliasException("The XML file cannot be null or empty");
		}
		
		aliasInfoFile = new File(fileDir);
		
		if (load) {
			if (!aliasInfoFile.exists() || !aliasInfoFile.isFile()) {
				throw new MaintenanceAliasException("The XML "
						+ aliasInfoFile.toString() + " is not a valid file.");
			}
			else {
				_logger.finest("Unmarshal from file " + aliasInfoFile.getPath());
				try {
					maiObj = (MaintenanceAliasInfo) 
						SecureUnmarshaller.unmarshal(unmarshaller, aliasInfoFile);
				} catch (JAXBException e) {
					throw new MaintenanceAliasException(e);
				}
			}
		} else {
			// With load false, any existing file at this path is overwritten with the empty
			// document.
			saveToFile();
		} 
	}
	
	public void setMaintenanceAliases(MaintenanceAliasesType aliasesObj) {
		maiObj.setMaintenanceAliases(aliasesObj);
	}
	
	public void setMaintenanceAliasArtifactsMapping(
			MaintenanceAliasArtifactsMappingType mappingsObj) {
		maiObj.setMaintenanceAliasArtifactsMapping(mappingsObj);
	}
	
	/**
	 * There is no check for an existing alias with the same key, so two calls with one key give
	 * two entries. When the aliases section is absent, a new one is created and attached to maiObj
	 * at the end.
	 */
	public void addMaintenanceAlias(String productFamily, String key, String product, 
			String bundleType, String version, String timestamp, String patchType, 
			String patchLevel) {
		//Get existing other aliases else create new alias list 
		MaintenanceAliasesType aliasesObj = getMaintenanceAliases();
		if (aliasesObj == null) {
			aliasesObj = new MaintenanceAliasesType();
		}
		List <MaintenanceAliasType> aliases = aliasesObj.getMaintenanceAlias();
		
		//Add the new alias
		MaintenanceAliasType alias = new MaintenanceAliasType();
		alias.setProductFamily(productFamily);
		alias.setMaintenanceAliasKey(key);
		alias.setProduct(product);
		alias.setBundleType(bundleType);
		alias.setVersion(version);
		alias.setTimestamp(timestamp);
		alias.setPatchType(patchType);
		alias.setPatchLevel(patchLevel);
		aliases.add(alias);
		maiObj.setMaintenanceAliases(aliasesObj);		
	}	
	
	/**
	 * Like addMaintenanceAlias, this appends without checking for a duplicate key. A null artifact
	 * list leaves that part of the mapping empty.
	 */
	public void addMapping(String key, List<ArtifactRefType> components, 
			List<ArtifactRefType> featuresets, List<ArtifactRefType> distributions) {
		//Get existing other alias mappings else create new mapping list 
		MaintenanceAliasArtifactsMappingType mappingsObj = 
			maiObj.getMaintenanceAliasArtifactsMapping();
		if (mappingsObj == null) {
			mappingsObj = new MaintenanceAliasArtifactsMappingType();
		}		
		List <MappingType> mappings = mappingsObj.getMapping();
		
		//Add the new mapping for the alias
		MappingType mapping = new MappingType();
		mapping.setMaintenanceAliasKey(key);
		addListToArtifact(mapping.getComponent(), components);
		addListToArtifact(mapping.getFeatureSet(), featuresets);
		addListToArtifact(mapping.getDistribution(), distributions);
		
		mappings.add(mapping);
		maiObj.setMaintenanceAliasArtifactsMapping(mappingsObj);
	}
	
	/**
	 * Copies the references one by one into the target list; a null source is treated as empty.
	 */
	private void addListToArtifact (List<ArtifactRefType> artifactsTo, 
			List<ArtifactRefType> artifactsFrom) {
		if (artifactsFrom != null) {
			for (ArtifactRefType artifact : artifactsFrom) {
				artifactsTo.add(artifact);
			}
		}
	}

	public MaintenanceAliasArtifactsMappingType getMaintenanceAliasArtifactsMapping() {
		return maiObj.getMaintenanceAliasArtifactsMapping();
	}

	public MaintenanceAliasesType getMaintenanceAliases() {
		return this.maiObj.getMaintenanceAliases();
	}

	/**
	 * Never returns null: a new empty list stands in when the aliases section is absent.
	 */
	public List<MaintenanceAliasType> getAliases() {
		List<MaintenanceAliasType> aliasList = new ArrayList<MaintenanceAliasType> ();  
		if (getMaintenanceAliases() != null) {
			aliasList = getMaintenanceAliases().getMaintenanceAlias();
		}
		return aliasList;
	}

	/**
	 * Never returns null: a new empty list stands in when the mapping section is absent.
	 */
	public List<MappingType> getMappings() {
		List<MappingType> mappingList = new ArrayList<MappingType> ();
		if (getMaintenanceAliasArtifactsMapping() != null) {
			mappingList = getMaintenanceAliasArtifactsMapping().getMapping();
		}
		return mappingList;
	}
	
	/**
	 * Creates missing parent folders first and ignores the mkdirs result. marshal then writes the
	 * whole object, replacing the file's content.
	 */
	public synchronized void saveToFile() throws MaintenanceAliasException {        
		_logger.finest("Marshal to file " + aliasInfoFile.getPath());	
		try {  
			File parentDir = aliasInfoFile.getParentFile();
			if (parentDir != null) {
				parentDir.mkdirs();
			}
			marshaller.marshal(maiObj, aliasInfoFile); 
		} catch (JAXBException e) {        	
			throw new MaintenanceAliasException(e);
		}        
	}	
}
