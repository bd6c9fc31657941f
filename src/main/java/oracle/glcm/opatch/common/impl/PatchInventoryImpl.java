/*
 * Exposes the metadata of one patch inventory file as read-only values, with every getter
 * forwarding to a PatchInventoryDAO built from the path given to the String constructor. The
 * nested classes are plain value holders for the entries those getters return. They are inner
 * classes, not static ones, so each needs an enclosing PatchInventoryImpl, and SingletonPatch uses
 * the no-arg constructor to supply one without loading any file. saveToDir writes the loaded
 * inventory out beneath another patch location, which is how SingletonPatch.cloneMetadata copies a
 * patch's inventory.
 */
package oracle.glcm.opatch.common.impl;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import oracle.glcm.opatch.common.api.ContentType;
import oracle.glcm.opatch.common.api.PatchInventory;
import oracle.glcm.opatch.common.api.PatchMetadataLoadingException;
import oracle.glcm.opatch.common.api.PatchMetadataWritingException;
import oracle.glcm.opatch.common.api.PatchSubType;
import oracle.glcm.opatch.common.impl.dao.PatchInventoryDAO;
import oracle.glcm.opatch.common.utils.LocalUtils;

public class PatchInventoryImpl implements PatchInventory {
	
    /**
     * Holds every loaded value; stays null for instances made with the no-arg constructor, so
     * getters may only be called on instances built from a file.
     */
    private PatchInventoryDAO pidao = null;
    /**
     * Builds an instance with no DAO; SingletonPatch.getComponents uses one only as the enclosing
     * instance for new ComponentImpl objects.
     */
    public PatchInventoryImpl() {
    }
    /**
     * Parsing happens here, once; if the DAO throws PatchMetadataLoadingException, no instance is
     * produced.
     */
    public PatchInventoryImpl(String inventoryLoc) throws PatchMetadataLoadingException {
        pidao = new PatchInventoryDAO(inventoryLoc);
    }
    
    public String getPatchId() {
    	return pidao.getPatchId();
    }
    
	public String getPatchUpid() {
		return pidao.getPatchUpid();
	}

    public List<Component> getComponents() {
        return pidao.getComponents();
    }

    public List<List<Component>> getAtLeastOneComponents() {
        return pidao.getAtLeastOneComponents();
    }

    /**
     * Makes sure the config directory under destinationPatchLoc exists, then has the DAO write the
     * inventory to destinationPatchLoc + PATH + INVENTORY_XML; callable within this package, as
     * SingletonPatch.cloneMetadata does.
     */
    protected void saveToDir(String destinationPatchLoc) throws PatchMetadataWritingException {
    	File dir = new File(destinationPatchLoc + Constants.PATH + Constants.PATCH_CONFIG_DIR);
    	// The return value of mkdirs is not used; the check below decides success instead, so a
    	// directory that appeared between the two checks is still accepted.
    	if(!dir.exists()) {
    		dir.mkdirs();
    	}
    	// Fails when the directory could not be created or the path already exists as a plain
    	// file; in both cases nothing is written.
    	if(dir.exists() && !dir.isFile()) {
	        String inventoryFile = destinationPatchLoc + Constants.PATH + Constants.INVENTORY_XML;
	    	pidao.save(inventoryFile);
    	}
    	else {
    		throw new PatchMetadataWritingException("Cannot create directory " + destinationPatchLoc + Constants.PATH + Constants.PATCH_CONFIG_DIR + " for cloning patch inventory.xml");
    	}
    }

    public String getPatchDescription() {
        return pidao.getPatchDescription();
    }

    public String getOpackVersion() {
    	return pidao.getOpackVersion();
    }

    public String getBundleDescription() {
    	return pidao.getBundleDescription();
    }

    public String getMinOpatchVersion() {
    	return pidao.getMinOpatchVersion();
    }
    
    public Boolean getCannotAutoRollback() {
    	return pidao.getCannotAutoRollback();
    }
    
    public Boolean getNotRollbackable() {
    	return pidao.getNotRollbackable();
    }
    
    public Calendar getDateOfPatch() {
    	return pidao.getDateOfPatch();
    }

    public String getUniqueTag() {
    	return pidao.getUniqueTag();
    }
    
    public List<Bug> getBugs() {
    	return pidao.getBugs();
    }
    
    public List<OsPlatform> getOsPlatforms() {
    	return pidao.getOsPlatforms();
    }
    
    public List<Executable> getExecutables() {
    	return pidao.getExecutables();
    }

    public Boolean getInstanceShutdown() {
    	return pidao.getInstanceShutdown();
    }

    public String getInstanceShutdownMessage() {
    	return pidao.getInstanceShutdownMessage();
    }

    public Boolean getOnlineRacInstallable() {
    	return pidao.getOnlineRacInstallable();
    }

    public Boolean getRunAsRoot() {
    	return pidao.getRunAsRoot();
    }

    public Boolean getSqlMigrate() {
    	return pidao.getSqlMigrate();
    }

    public List<Prereq> getWlsPrereqOneoffs() {
    	return pidao.getWlsPrereqOneoffs();
    }

    public List<Prereq> getPrereqOneoffs() {
    	return pidao.getPrereqOneoffs();
    }

    public List<Prereq> getCoreqOneoffs() {
    	return pidao.getCoreqOneoffs();
    }

    public List<Prereq> getOverlayOneoffs() {
    	return pidao.getOverlayOneoffs();
    }

    public String getPatchType() {
    	return pidao.getPatchType();
    }
    
    public PatchSubType getPatchSubType() {
    	return pidao.getPatchSubType();
    }
    
    public String getPatchLanguage() {
    	return pidao.getPatchLanguage();
    }
    
    public ProductFamily getProductFamily() {
    	return pidao.getProductFamily();
    }
    
    public String getPatchModel() {
    	return pidao.getPatchModel();
    }

    public Boolean getAuto() {
    	return pidao.getAuto();
    }

    public Boolean getExitIfPrescriptError() {
    	return pidao.getExitIfPrescriptError();
    }

    public Boolean getTranslatable() {
    	return pidao.getTranslatable();
    }

    public List<Application> getApplicationShutdownList() {
    	return pidao.getApplicationShutdownList();
    }

	@Override
	public String getApplicableProduct() {
		return pidao.getApplicableProduct();
	}
	
	public List<Product> getProducts() {
		return pidao.getProducts();
	}
	
	public List<PatchInventory.Automation> getAutomations() {
		return pidao.getAutomations();
	}
	
	public List<SystemComponent> getSystemComponentList() {
		return pidao.getSystemComponentList();
	}
	
	public List<ApplicationDir> getAppDirs() {
		return pidao.getAppDirs();
	}
	
	public PatchCharacteristics getPatchChara() {
		return pidao.getPatchChara();
	}
	
	public Boolean getStrsubsPropertyFile() {
		return pidao.getStrsubsPropertyFile();
	}
	
	/**
	 * A required or optional component with name, version and patch level; equality looks only at
	 * name and version.
	 */
	public class ComponentImpl implements Component {
    	private String name = null;
    	private String version = null;
    	private String patchLevel = null;
    	private String optString = null;
    	
    	public ComponentImpl(String name, String version, String patchLevel, String optString) {
    		this.name = name;
    		this.version = version;
    		this.patchLevel = patchLevel;
    		this.optString = optString;
    	}
    	
		public String getName() {
			return name;
		}
		public String getVersion() {
			return version;
		}
		public String getPatchLevel() {
			return patchLevel;
		}
	   /**
	    * True only when optString is "R" in either case, so "r" gives true and "O" gives false;
	    * optString must be non-null here.
	    */
	   public Boolean isRequired() {
		   return optString.equalsIgnoreCase("R");
	   }
	   public String getOptString() {
		   return optString;
		}
	   /**
	    * Hashes the concatenation of name and version, keeping it consistent with equals: name
	    * "db" and version "1.0" hash as the string "db1.0", and a null part contributes the text
	    * "null".
	    */
	   public int hashCode() {
		   String str = name+version;
		   return str.hashCode();
	   }
	   /**
	    * Components that differ only in patch level or option string compare equal, so a set keeps
	    * just the first one added; null names or versions match each other through Objects.equals.
	    */
	   public boolean equals(Object o) {
		   return o instanceof ComponentImpl && Objects.equals(name, ((ComponentImpl) o).name)
				   && Objects.equals(version, ((ComponentImpl) o).version);
	   }

	    /**
	     * Produces for example "db 1.0 (patch-level 2)", or just "db 1.0" when
	     * LocalUtils.isNullOrEmpty(patchLevel, true) is true.
	     */
	    @Override
	    public String toString() {
	        return getName() + " " + getVersion()
	            + (!LocalUtils.isNullOrEmpty(getPatchLevel(), true) ? " (patch-level " + getPatchLevel() + ")" : "")
	            ;
	    }
	}
	
    /**
     * A family value plus the names of its sub-products.
     */
    public class ProductFamilyImpl implements ProductFamily {
    	private List<String> subProducts = null;
    	private String value = "";

    	public ProductFamilyImpl(String value, List<String> subProducts) {
    		this.value = value;
    		this.subProducts = subProducts;
    	}

    	/**
    	 * A null list yields a new empty ArrayList on every call, so changes made to it are not
    	 * kept; a non-null list is returned as stored, so callers share it.
    	 */
    	public List<String> getSubProducts() {
    		if(null == subProducts) {
    			return new ArrayList<String>();
    		}
    		return subProducts;
    	}
    	
		public String getValue() {
			return value;
		}
    }
    
    public class OsPlatformImpl implements OsPlatform {
    	private String name = null;
    	private String id = null;
    	
    	public OsPlatformImpl(String name, String id) {
    		this.name = name;
    		this.id = id;
    	}
    	
		public String getName() {
			return name;
		}
		public String getId() {
			return id;
		}
    }
    
    public class BugImpl implements Bug {
    	private String number = null;
    	private String desc = null;
    	
    	public BugImpl(String number, String desc) {
    		this.number = number;
    		this.desc = desc;
    	}
    	
		public String getNumber() {
			return number;
		}
		public String getDescription() {
			return desc;
		}
    }
    
    public class ExecutableImpl implements Executable {
    	private String path = null;
    	
    	public ExecutableImpl(String path) {
    		this.path = path;
    	}
    	
		public String getPath() {
			return path;
		}
    }
    
    public class PrereqImpl implements Prereq {
    	private String id = null;
    	private String opt = null;
    	
    	public PrereqImpl(String id, String opt) {
    		this.id = id;
    		this.opt = opt;
    	}
    	
		public String getOneoffId() {
			return id;
		}
		public String getOption() {
			return opt;
		}
    }
    
    /**
     * Unlike ProductFamilyImpl, a null versions list is returned as null, so callers must check
     * it.
     */
    public class ProductImpl implements Product {
    	private String name = null;
    	private List<String> versions = null;
    	
    	public ProductImpl(String name, List<String> versions) {
    		this.name = name;
    		this.versions = versions;
    	}
    	
		public String getName() {
			return name;
		}

		public List<String> getVersions() {
			return versions;
		}
    }
    
    public class ApplicationImpl implements Application {
    	private String name = null;
    	private String version = null;
    	
    	public ApplicationImpl(String name, String version) {
    		this.name = name;
    		this.version = version;
    	}
    	public String getVersion() {return version;}
    	public String getName() {return this.name;}
    }
    
    public class AutomationImpl implements PatchInventory.Automation {
    	private String filename = null;
    	public AutomationImpl(String filename) {
    		this.filename = filename;
    	}
		public String getFileName() {
			return filename;
		}
    }
    
    public class SystemComponentImpl implements SystemComponent {
    	private String name = null;
    	private String version = null;
    	/**
    	 * Boolean rather than boolean, so a missing value stays null and callers must handle that.
    	 */
    	private Boolean shutdown = null;
    	public SystemComponentImpl(String name, String version, Boolean shutdown) {
    		this.name = name;
    		this.version = version;
    		this.shutdown = shutdown;
    	}
		public String getName() {
			return name;
		}
		public Boolean getShutDown() {
			return shutdown;
		}
		public String getVersion() {
			return version;
		}
    }
    
    /**
     * The constructor takes minOpatchVersion first and the hash function second, an order
     * different from the field list; getFunction returns the hash function name that
     * SingletonPatch passes to calculateHash.
     */
    public class FvalueImpl implements Fvalue {
    	String hashFunction = null;
    	String minOpatchVersion = null;
    	String value = null;
    	public FvalueImpl(String minOpatchVersion, String hashFunction, String value) {
    		this.hashFunction = hashFunction;
    		this.minOpatchVersion = minOpatchVersion;
    		this.value = value;
    	}
		@Override
		public String getFunction() {
			return hashFunction;
		}

		public String getMinOpatchVersion() {
			return minOpatchVersion;
		}

		@Override
		public String getValue() {
			return value;
		}
    }
	@Override
	public String getConstituentPatchId() {
		return pidao.getConstituentPatchId();
	}
	@Override
	public Boolean getFMWRolling() {
		return pidao.getFMWRolling();
	}
	@Override
	public Boolean getFMWFeatureBearing() {
		return pidao.getFMWFeatureBearing();
	}
	@Override
	public Boolean getSqlPatch() {
		return pidao.getSqlPatch();
	}
	@Override
	public String getSqlPatchDatabaseStartupMode() {
		return pidao.getSqlPatchDatabaseStartupMode();
	}
	@Override
	public Fvalue getFvalue() {
		return pidao.getFvalue();
	}
	@Override
	public Boolean getDeleteOldDirectory() {
		return pidao.getDeleteOldDirectory();
	}
	
	public class ApplicationDirImpl implements ApplicationDir {
		private String path = null;
		public ApplicationDirImpl(String path) {
			this.path = path;
		}
		public String getPath() {
			return path;
		}
	}
	
	/**
	 * The only holder here with a setter; contentType is null until setContentType is called.
	 */
	public class PatchCharacteristicsImpl implements PatchCharacteristics {
		private ContentType contentType = null;
		
		public void setContentType(ContentType ct) {
			contentType = ct;
		}
		public ContentType getContentType() {
			return contentType;
		}
	}
}
