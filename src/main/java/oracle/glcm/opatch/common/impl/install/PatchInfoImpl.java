/*
 * Holds one patch's description as a set of values filled in through a fluent builder. The
 * constructor is package-private, so other code gets instances through builder(), which the
 * factory exposes. Each builder setter stores its argument and returns the same builder, and build
 * passes every stored value to the constructor. The record has only getters, but the maps and
 * lists it holds are the same objects handed to the builder, so later changes to them show through
 * the getters.
 */
package oracle.glcm.opatch.common.impl.install;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.glcm.opatch.common.api.ComponentCheckResult;
import oracle.glcm.opatch.common.api.PatchSubType;
import oracle.glcm.opatch.common.api.install.ComponentInfo;
import oracle.glcm.opatch.common.api.install.FileState;
import oracle.glcm.opatch.common.api.install.InventoryComponentInfo;
import oracle.glcm.opatch.common.api.install.PatchInfo;

public class PatchInfoImpl implements PatchInfo {
    private String _patchId;
    private String _patchUpi;
    private PatchSubType _patchSubType;
    /**
     * When the keys are ComponentInfoImpl objects, components that differ only in reference count
     * count as one key.
     */
    private Map<ComponentInfo, ComponentCheckResult> _patchComponents;
    private List<InventoryComponentInfo> _inventoryComponents;
    private Map<FileState, List<File>> _affectedFiles;
    /**
     * False unless the builder's rollBack was called with true; read back through isRollBack.
     */
    private boolean _rollback;
    private List<String> _bugList;
    private String _description;
    private List<String> _preReqs;
    private List<Locale> _languages;
    private List<String> _supersededPatches;
    private Calendar _appliedDate;

    /**
     * Assigns each argument as given, without null checks or copies, so any value the builder
     * never set stays null.
     */
    PatchInfoImpl(String patchId,
                          String patchUpi,
                          PatchSubType patchSubType,
                          Map<ComponentInfo, ComponentCheckResult> patchComponents,
                          List<InventoryComponentInfo> inventoryComponents,
                          Map<FileState, List<File>> affectedFiles,
                          boolean rollback,
                          List<String> bugList,
                          String description,
                          List<String> preReqs,
                          List<Locale> languages,
                          List<String> supersededPatches,
                          Calendar appliedDate) {
        this._patchId = patchId;
        this._patchUpi = patchUpi;
        this._patchSubType = patchSubType;
        this._patchComponents = patchComponents;
        this._inventoryComponents = inventoryComponents;
        this._affectedFiles = affectedFiles;
        this._rollback = rollback;
        this._bugList = bugList;
        this._description = description;
        this._preReqs = preReqs;
        this._languages = languages;
        this._supersededPatches = supersededPatches;
        this._appliedDate = appliedDate;
    }

    public String getPatchId() {
        return _patchId;
    }

    public String getPatchUpi() {
        return _patchUpi;
    }

    public PatchSubType getPatchSubType() {
        return _patchSubType;
    }

    public Map<ComponentInfo, ComponentCheckResult> getPatchComponents() {
        return _patchComponents;
    }

    public List<InventoryComponentInfo> getInventoryComponents() {
        return _inventoryComponents;
    }

    public Map<FileState, List<File>> getAffectedFiles() {
        return _affectedFiles;
    }

    public boolean isRollBack() {
        return _rollback;
    }

    public List<String> getBugList() {
        return _bugList;
    }

    public String getDescription() {
        return _description;
    }

    public List<String> getPreReqs() {
        return _preReqs;
    }

    public List<Locale> getLanguages() {
        return _languages;
    }

    public List<String> getSupersededPatches() {
        return _supersededPatches;
    }

    public Calendar getAppliedDate() {
        return _appliedDate;
    }
    
    /**
     * Returns a fresh builder each time, typed as the interface so callers never see the nested
     * class.
     */
    public static PatchInfo.Builder builder() {
        return new PatchInfoImpl.Builder();
    }
    
    /**
     * Package-private and mutable, and none of its methods are synchronized, so one builder should
     * not be filled from several threads at once.
     */
    static class Builder implements PatchInfo.Builder {
        private String patchId;
        private String patchUpi;
        private PatchSubType patchSubType;
        private Map<ComponentInfo, ComponentCheckResult> patchComponents;
        private List<InventoryComponentInfo> inventoryComponents;
        private Map<FileState, List<File>> affectedFiles;
        /**
         * Defaults to false, the boolean field default, when rollBack is never called.
         */
        private boolean rollBack;
        private List<String> bugList;
        private String description;
        private List<String> preReqs;
        private List<Locale> languages;
        private List<String> supersededPatches;
        private Calendar appliedDate;
        
        /**
         * Each setter overwrites the earlier value, so calling it twice keeps the last one.
         */
        public PatchInfo.Builder patchId(String patchId) {
            this.patchId = patchId;
            return this;
        }

        public PatchInfo.Builder patchUpi(String patchUpi) {
            this.patchUpi = patchUpi;
            return this;
        }

        public PatchInfo.Builder patchSubType(PatchSubType patchSubType) {
            this.patchSubType = patchSubType;
            return this;
        }

        /**
         * The map is kept by reference, not copied.
         */
        public PatchInfo.Builder patchComponents(Map<ComponentInfo, ComponentCheckResult> patchComponents) {
            this.patchComponents = patchComponents;
            return this;
        }

        public PatchInfo.Builder inventoryComponents(List<InventoryComponentInfo> inventoryComponents) {
            this.inventoryComponents = inventoryComponents;
            return this;
        }

        public PatchInfo.Builder affectedFiles(Map<FileState, List<File>> affectedFiles) {
            this.affectedFiles = affectedFiles;
            return this;
        }

        public PatchInfo.Builder rollBack(boolean rollBack) {
            this.rollBack = rollBack;
            return this;
        }

        public PatchInfo.Builder bugList(List<String> bugList) {
            this.bugList = bugList;
            return this;
        }

        public PatchInfo.Builder description(String description) {
            this.description = description;
            return this;
        }

        public PatchInfo.Builder preReqs(List<String> preReqs) {
            this.preReqs = preReqs;
            return this;
        }

        public PatchInfo.Builder languages(List<Locale> languages) {
            this.languages = languages;
            return this;
        }

        public PatchInfo.Builder supersededPatches(List<String> supersededPatches) {
            this.supersededPatches = supersededPatches;
            return this;
        }

        public PatchInfo.Builder appliedDate(Calendar appliedDate) {
            this.appliedDate = appliedDate;
            return this;
        }

        /**
         * Can be called more than once; each call creates a new PatchInfoImpl holding the same
         * references, so the results share their maps and lists. Example:
         * builder().patchId("1").build() yields patch id "1", rollback false and null for every
         * other value.
         */
        public PatchInfo build() {
            return new PatchInfoImpl(
                    patchId, patchUpi, patchSubType, patchComponents, inventoryComponents,
                    affectedFiles, rollBack, bugList, description, preReqs, languages, supersededPatches, appliedDate
            );
        }
    }
}
