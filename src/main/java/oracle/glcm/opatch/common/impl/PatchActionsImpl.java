/*
 * Holds patch action metadata for the PatchActions API. The constructor that takes a location
 * builds a PatchActionDAO from it, getComponents returns the DAO's component list, and saveToDir
 * has the DAO write its data under a destination patch location once the config directory there
 * exists. ComponentImpl and the classes nested in it hold data only. A component carries name,
 * version, symbol, patch level and option fields, plus one list per kind of action (archives,
 * jars, copies, unzips, deletes, makes, SQL, portals, hotpatches, string substitutions). Each
 * action object takes its core fields at construction and optional ones through setters. Nothing
 * here sorts, checks or copies the values; they are stored and returned exactly as given.
 */
package oracle.glcm.opatch.common.impl;

import java.io.File;
import java.util.List;

import oracle.glcm.opatch.common.api.PatchActions;
import oracle.glcm.opatch.common.api.PatchMetadataLoadingException;
import oracle.glcm.opatch.common.api.PatchMetadataWritingException;
import oracle.glcm.opatch.common.impl.dao.PatchActionDAO;

public class PatchActionsImpl implements PatchActions {
	/**
	 * Every outer-class operation goes through this DAO. Only the String constructor sets it, so
	 * on an instance made with the no-argument constructor, getComponents and saveToDir throw
	 * NullPointerException.
	 */
	private PatchActionDAO padao = null;

	/**
	 * Leaves padao null. Such an instance can still be the enclosing object for ComponentImpl
	 * instances, which as inner classes need one, but its own getComponents and saveToDir need a
	 * DAO.
	 */
	public PatchActionsImpl() {

	}

	/**
	 * Any PatchMetadataLoadingException thrown while building the DAO propagates out of the
	 * constructor, so no instance without a DAO is returned from this path.
	 */
	public PatchActionsImpl(String actionsLoc)
			throws PatchMetadataLoadingException {
		padao = new PatchActionDAO(actionsLoc);
	}

	/**
	 * Protected, so only this package and subclasses can trigger the write. It needs an instance
	 * built with the String constructor.
	 */
	protected void saveToDir(String destinationPatchLoc)
			throws PatchMetadataWritingException {
		// The directory path is destinationPatchLoc, Constants.PATH and Constants.PATCH_CONFIG_DIR
		// joined by plain concatenation, so the only separator is whatever Constants.PATH holds.
		File dir = new File(destinationPatchLoc + Constants.PATH
				+ Constants.PATCH_CONFIG_DIR);
		// The boolean result of mkdirs is ignored; the exists check below decides instead, which
		// also accepts a directory created by someone else in between.
		if (!dir.exists())
			dir.mkdirs();
		// Goes on only when the path exists and is not a regular file. If mkdirs failed, or a
		// plain file already sits at that path, control reaches the exception branch.
		if (dir.exists() && (!dir.isFile())) {
			// The output path is built from destinationPatchLoc and Constants.ACTIONS_XML, not
			// from dir, so whether the file lands inside the config directory depends on what that
			// constant holds.
			String inventoryFile = destinationPatchLoc + Constants.PATH
					+ Constants.ACTIONS_XML;
			// The DAO does the writing itself; any PatchMetadataWritingException it raises
			// propagates unchanged to the caller.
			padao.save(inventoryFile);
		} else {
			// The message repeats the full directory path that could not be created or was found
			// to be a file.
			throw new PatchMetadataWritingException("Cannot create directory "
					+ destinationPatchLoc + Constants.PATH
					+ Constants.PATCH_CONFIG_DIR
					+ " for cloning patch actions.xml");
		}

	}

	/**
	 * Inner rather than static, so creating one needs an enclosing PatchActionsImpl, as in
	 * outer.new ComponentImpl(). Every field starts null and is filled only through setters, so
	 * the getter for a field that was never set returns null, not an empty list or string.
	 */
	public class ComponentImpl implements Component {
		private String name = null;

		private String version = null;

		private String symbol = null;

		private String patchLevel = null;

		private String optString = null;

		/**
		 * Each list setter stores the caller's list reference itself, and its getter returns that
		 * same reference. A change made through either side is therefore seen by both.
		 */
		private List<Component.Archive> archives = null;

		private List<Component.Jar> jars = null;

		private List<Component.Copy> copies = null;

		private List<Component.Unzip> unzips = null;

		private List<Component.Delete> deletes = null;

		private List<Component.Make> makes = null;

		/**
		 * Holds the same Component.Copy element type as copies but is set and read through
		 * separate methods, so the two lists never share entries unless the caller passes the same
		 * list to both.
		 */
		private List<Component.Copy> oneWayCopies = null;

		private List<Component.Sql> sqls = null;

		private List<Component.Sqlproc> sqlProcs = null;

		private List<Component.Portal> portals = null;

		private List<Component.Hotpatch> hotpatchs = null;

		private List<Component.StringSubs> stringsubs = null;

		public void setName(String name) {
			this.name = name;
		}

		public void setVersion(String version) {
			this.version = version;
		}

		public void setOptString(String optString) {
			this.optString = optString;
		}

		public void setSymbol(String symbol) {
			this.symbol = symbol;
		}

		public void setPatchLevel(String patchLevel) {
			this.patchLevel = patchLevel;
		}

		public void setArchives(List<Component.Archive> list) {
			archives = list;
		}

		public void setJars(List<Component.Jar> list) {
			jars = list;
		}

		public void setCopies(List<Component.Copy> list) {
			copies = list;
		}

		public void setUnzips(List<Component.Unzip> list) {
			unzips = list;
		}

		public void setDeletes(List<Component.Delete> list) {
			deletes = list;
		}

		public void setOneWayCopies(List<Component.Copy> list) {
			oneWayCopies = list;
		}

		public void setMakes(List<Component.Make> list) {
			makes = list;
		}

		public void setSqls(List<Component.Sql> list) {
			sqls = list;
		}

		public void setSqlprocs(List<Component.Sqlproc> list) {
			sqlProcs = list;
		}

		public void setPortals(List<Component.Portal> list) {
			portals = list;
		}

		public void setHotpatchs(List<Component.Hotpatch> list) {
			hotpatchs = list;
		}

		public void setStringSubs(List<Component.StringSubs> list) {
			stringsubs = list;
		}

		public String getName() {
			return this.name;
		}

		public String getVersion() {
			return this.version;
		}

		/**
		 * Compares optString with "R" ignoring case: "R" or "r" gives true, while "O" or an empty
		 * string gives false. setOptString must have stored a non-null value first, since calling
		 * equalsIgnoreCase on a null optString throws NullPointerException.
		 */
		public Boolean isRequired() {

			return this.optString.equalsIgnoreCase("R");
		}

		public String getOptString() {
			return this.optString;
		}

		public String getSymbol() {
			return this.symbol;
		}

		public String getPatchLevel() {
			return this.patchLevel;
		}

		/**
		 * Inner class of ComponentImpl, so each instance needs an enclosing component, as in
		 * component.new ArchiveImpl(...). Name, path, objectName and shaolue are fixed at
		 * construction; order and the backup flag are set afterwards.
		 */
		public class ArchiveImpl implements Component.Archive {
			/**
			 * Stays 0.0 until setOrder is called. Because it is a double, fractional values such
			 * as 1.5 can be stored.
			 */
			private double order = 0d;

			private String name = null;

			private String path = null;

			private String objectName = null;

			private String shaolue = null;

			/**
			 * A boxed Boolean defaulting to false. The setter also accepts null, and then the
			 * getter returns null, which would throw if unboxed.
			 */
			private Boolean backupInZipFlag = false;

			public ArchiveImpl(String name, String path, String objectName,
					String shaolue) {
				this.name = name;
				this.path = path;
				this.objectName = objectName;
				this.shaolue = shaolue;
			}

			public double getOrder() {
				return this.order;
			}

			public void setOrder(double order) {
				this.order = order;
			}

			public String getName() {
				return this.name;
			}

			public String getPath() {
				return this.path;
			}

			public String getObjectName() {
				return this.objectName;
			}

			public String getShaolue() {
				return this.shaolue;
			}

			public Boolean getBackupInZipFlag() {
				return backupInZipFlag;
			}

			public void setBackupInZipFlag(Boolean b) {
				this.backupInZipFlag = b;
			}
		}

		/**
		 * Same shape and defaults as ArchiveImpl, with className in place of objectName.
		 */
		public class JarImpl implements Component.Jar {
			private double order = 0d;

			private String name = null;

			private String path = null;

			private String className = null;

			private String shaolue = null;

			private Boolean backupInZipFlag = false;

			public JarImpl(String name, String path, String className,
					String shaolue) {
				this.name = name;
				this.path = path;
				this.className = className;
				this.shaolue = shaolue;
			}

			public double getOrder() {
				return this.order;
			}

			public void setOrder(double order) {
				this.order = order;
			}

			public String getName() {
				return this.name;
			}

			public String getPath() {
				return this.path;
			}

			public String getClassName() {
				return this.className;
			}

			public String getShaolue() {
				return this.shaolue;
			}

			public Boolean getBackupInZipFlag() {
				return backupInZipFlag;
			}

			public void setBackupInZipFlag(Boolean b) {
				this.backupInZipFlag = b;
			}
		}

		/**
		 * Only name, path, fileName and shaolue come from the constructor. Timestamp, permission,
		 * version, diagnostic string, appDir, mode, order and backup flag keep their defaults
		 * (false, null or 0.0) until their setters run.
		 */
		public class CopyImpl implements Component.Copy {
			private double order = 0d;

			private String name = null;

			private String path = null;

			private String fileName = null;

			private Boolean updateTimeStamp = false;

			private String fileVersion = null;

			private String diagnosticString = null;

			private Boolean retainPermission = false;

			private String shaolue = null;

			private String appDir = null;// NOPMD

			private String mode = null;

			private Boolean backupInZipFlag = false;

			public CopyImpl(String name, String path, String fileName,
					String shaolue) {
				this.name = name;
				this.path = path;
				this.fileName = fileName;
				this.shaolue = shaolue;
			}

			public double getOrder() {
				return this.order;
			}

			public void setOrder(double order) {
				this.order = order;
			}

			public void setUpdateTimeStamp(Boolean b) {
				this.updateTimeStamp = b;
			}

			public void setRetainPermission(Boolean b) {
				this.retainPermission = b;
			}

			public void setFileVersion(String fileVersion) {
				this.fileVersion = fileVersion;
			}

			public void setDiagnosticString(String diagString) {
				this.diagnosticString = diagString;
			}

			public void setAppDir(String appDir) {
				this.appDir = appDir;
			}

			public void setMode(String mode) {
				this.mode = mode;
			}

			public void setBackupInZipFlag(Boolean b) {
				this.backupInZipFlag = b;
			}

			public String getName() {
				return this.name;
			}

			public String getPath() {
				return this.path;
			}

			public String getFileName() {
				return this.fileName;
			}

			public Boolean getUpdateTimeStamp() {
				return updateTimeStamp;
			}

			public String getFileVersion() {
				return this.fileVersion;
			}

			public String getDiagnosticString() {
				return this.diagnosticString;
			}

			/**
			 * Returns the value stored by setRetainPermission, although the getter's name is
			 * spelled differently.
			 */
			public Boolean getRetainPersmission() {
				return retainPermission;
			}

			public String getShaolue() {
				return this.shaolue;
			}

			public String getAppDir() {
				return this.appDir;
			}

			public String getMode() {
				return this.mode;
			}

			public Boolean getBackupInZipFlag() {
				return backupInZipFlag;
			}

		}

		/**
		 * Same pattern as CopyImpl, but without diagnosticString, appDir and mode.
		 */
		public class UnzipImpl implements Component.Unzip {
			private double order = 0d;

			private String name = null;

			private String path = null;

			private String fileName = null;

			private Boolean updateTimeStamp = false;

			private String fileVersion = null;

			private Boolean retainPermission = false;

			private String shaolue = null;// NOPMD

			private Boolean backupInZipFlag = false;

			public UnzipImpl(String name, String path, String fileName,
					String shaolue) {
				this.name = name;
				this.path = path;
				this.fileName = fileName;
				this.shaolue = shaolue;
			}

			public double getOrder() {
				return this.order;
			}

			public void setOrder(double order) {
				this.order = order;
			}

			public void setFileVersion(String fileVersion) {
				this.fileVersion = fileVersion;
			}

			public void setRetainPermission(Boolean b) {
				this.retainPermission = b;
			}

			public void setUpdateTimeStamp(Boolean b) {
				this.updateTimeStamp = b;
			}

			public void setBackupInZipFlag(Boolean b) {
				this.backupInZipFlag = b;
			}

			public String getName() {
				return this.name;
			}

			public String getPath() {
				return this.path;
			}

			public String getFileName() {
				return this.fileName;
			}

			public Boolean getUpdateTimeStamp() {
				return this.updateTimeStamp;
			}

			public String getFileVersion() {
				return this.fileVersion;
			}

			public Boolean getRetainPersmission() {
				return this.retainPermission;
			}

			public String getShaolue() {
				return this.shaolue;
			}

			public Boolean getBackupInZipFlag() {
				return this.backupInZipFlag;
			}

		}

		/**
		 * Only name and path are required at construction. opt_req is kept as the raw string, and
		 * unlike ComponentImpl.isRequired nothing in this class interprets it.
		 */
		public class DeleteImpl implements Component.Delete {
			private double order = 0d;

			private String name = null;

			private String path = null;

			private String fileVersion = null;

			private String opt_req = null;

			/**
			 * oneWayFlag and dirFlag both default to false until their setters are called.
			 */
			private Boolean oneWayFlag = false;

			private Boolean dirFlag = false;

			private Boolean backupInZipFlag = false;

			public DeleteImpl(String name, String path) {
				this.name = name;
				this.path = path;
			}

			public double getOrder() {
				return this.order;
			}

			public void setOrder(double order) {
				this.order = order;
			}

			public void setFileVersion(String fileVersion) {
				this.fileVersion = fileVersion;
			}

			public void setOpt_Req(String s) {
				this.opt_req = s;
			}

			public void setOneWayFlag(Boolean b) {
				this.oneWayFlag = b;
			}

			public void setDirFlag(Boolean b) {
				this.dirFlag = b;
			}

			public void setBackupInZipFlag(Boolean b) {
				this.backupInZipFlag = b;
			}

			public String getName() {
				return this.name;
			}

			public String getPath() {
				return this.path;
			}

			public String getFileVersion() {
				return this.fileVersion;
			}

			public String getOpt_Req() {
				return this.opt_req;
			}

			public Boolean getOneWayFlag() {
				return this.oneWayFlag;
			}

			public Boolean getDirFlag() {
				return this.dirFlag;
			}

			public Boolean getBackupInZipFlag() {
				return this.backupInZipFlag;
			}

		}

		/**
		 * Takes its change directory, makefile and target at construction, and only order can be
		 * changed later; unlike the file-based actions it has no backup flag.
		 */
		public class MakeImpl implements Component.Make {
			private double order = 0d;

			private String changeDir = null;

			private String makeFile = null;

			private String makeTarget = null;

			public MakeImpl(String changeDir, String makeFile, String makeTarget) {
				this.changeDir = changeDir;
				this.makeFile = makeFile;
				this.makeTarget = makeTarget;
			}

			public double getOrder() {
				return this.order;
			}

			public void setOrder(double order) {
				this.order = order;
			}

			public String getChangeDir() {
				return this.changeDir;
			}

			public String getMakeFile() {
				return this.makeFile;
			}

			public String getMakeTarget() {
				return this.makeTarget;
			}

		}

		/**
		 * apply and rollback are boxed and kept exactly as passed, so either may be null.
		 * backupInZipFlag, by contrast, defaults to false.
		 */
		public class SqlImpl implements Component.Sql {
			private double order = 0d;

			private String name = null;

			private String filePath = null;

			private Boolean apply = null;

			private Boolean rollback = null;

			private Boolean backupInZipFlag = false;

			public SqlImpl(String name, String filePath, Boolean apply,
					Boolean rollback) {
				this.name = name;
				this.filePath = filePath;
				this.apply = apply;
				this.rollback = rollback;
			}

			public double getOrder() {
				return this.order;
			}

			public void setOrder(double order) {
				this.order = order;
			}

			public void setBackupInZipFlag(Boolean b) {
				this.backupInZipFlag = b;
			}

			public String getName() {
				return this.name;
			}

			public String getFilePath() {
				return this.filePath;
			}

			public Boolean getApply() {
				return this.apply;
			}

			public Boolean getRollback() {
				return this.rollback;
			}

			public Boolean getBackupInZipFlag() {
				return this.backupInZipFlag;
			}

		}

		/**
		 * procTouchList comes from the constructor and is read back through getProcTouchedList.
		 */
		public class SqlprocImpl implements Component.Sqlproc {
			private double order = 0d;

			private String name = null;

			private String filePath = null;

			private String procTouchList = null;

			private Boolean backupInZipFlag = false;

			public SqlprocImpl(String name, String filePath, String procTouchList) {
				this.name = name;
				this.filePath = filePath;
				this.procTouchList = procTouchList;
			}

			public double getOrder() {
				return this.order;
			}

			public void setOrder(double order) {
				this.order = order;
			}

			public void setBackupInZipFlag(Boolean b) {
				this.backupInZipFlag = b;
			}

			public String getName() {
				return this.name;
			}

			public String getFilePath() {
				return this.filePath;
			}

			public String getProcTouchedList() {
				return this.procTouchList;
			}

			public Boolean getBackupInZipFlag() {
				return this.backupInZipFlag;
			}

		}

		/**
		 * Holds only a patch name fixed at construction, plus an order that defaults to 0.0.
		 */
		public class PortalImpl implements Component.Portal {
			private double order = 0d;

			private String patchName = null;

			public PortalImpl(String patchName) {
				this.patchName = patchName;
			}

			public double getOrder() {
				return this.order;
			}

			public void setOrder(double order) {
				this.order = order;
			}

			public String getPatchName() {
				return this.patchName;
			}

		}

		/**
		 * All six values are fixed at construction, and the class has no setters. Unlike most of
		 * its sibling classes it has no order field and no backup flag.
		 */
		public class HotpatchImpl implements Component.Hotpatch {
			private String name = null;

			private String objectName = null;

			private String modifiedFunction = null;

			private String fileName = null;

			private String path = null;

			private String mkPatchParam = null;

			public HotpatchImpl(String name, String objectName,
					String modifiedFunction, String fileName, String path,
					String mkPatchParam) {
				this.name = name;
				this.objectName = objectName;
				this.modifiedFunction = modifiedFunction;
				this.fileName = fileName;
				this.path = path;
				this.mkPatchParam = mkPatchParam;
			}

			public String getName() {
				return this.name;
			}

			public String getObjectName() {
				return this.objectName;
			}

			public String getModifiedFunction() {
				return this.modifiedFunction;
			}

			public String getFileName() {
				return this.fileName;
			}

			public String getPath() {
				return this.path;
			}

			public String getMkpatchParam() {
				return this.mkPatchParam;
			}

		}

		/**
		 * Holds two strings fixed at construction, with no order field and no backup flag.
		 */
		public class StringSubsImpl implements Component.StringSubs {
			private String config = null;

			private String schema = null;

			public StringSubsImpl(String config, String schema) {
				this.config = config;
				this.schema = schema;
			}

			public String getConfig() {
				return this.config;
			}

			public String getSchema() {
				return this.schema;
			}

		}

		/**
		 * Returns the stored reference unchanged, or null if setArchives was never called; the
		 * getters below work the same way.
		 */
		public List<Archive> getArchives() {
			return this.archives;
		}

		public List<Jar> getJars() {
			return this.jars;
		}

		public List<Component.Copy> getCopies() {
			return this.copies;
		}

		public List<Unzip> getUnzips() {
			return this.unzips;
		}

		public List<Delete> getDeletes() {
			return this.deletes;
		}

		public List<Make> getMakes() {
			return this.makes;
		}

		public List<Component.Copy> getOneWayCopies() {
			return this.oneWayCopies;
		}

		public List<Component.Sql> getSqls() {
			return this.sqls;
		}

		public List<Component.Sqlproc> getSqlprocs() {
			return this.sqlProcs;
		}

		/**
		 * The name is singular, but it returns the list stored by setPortals.
		 */
		public List<Component.Portal> getPortal() {
			return this.portals;
		}

		public List<Component.Hotpatch> getHotpatchs() {
			return this.hotpatchs;
		}

		public List<Component.StringSubs> getStringSubs() {
			return this.stringsubs;
		}
	}

	/**
	 * Hands back whatever list the DAO holds, with no copy made here. It needs an instance built
	 * with the String constructor.
	 */
	public List<Component> getComponents() {
		return this.padao.getComponents();
	}
}
