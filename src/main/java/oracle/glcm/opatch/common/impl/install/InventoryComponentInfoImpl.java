/*
 * Extends a component record with what an inventory operation does to it: the action, the files it
 * touches grouped by state, pairs of home and backup files, and a check result. Equality and
 * hashing come from ComponentInfoImpl, so none of these fields take part in them.
 */
package oracle.glcm.opatch.common.impl.install;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.glcm.opatch.common.api.ComponentCheckResult;
import oracle.glcm.opatch.common.api.install.FileState;
import oracle.glcm.opatch.common.api.install.InventoryComponentInfo;

public class InventoryComponentInfoImpl extends ComponentInfoImpl implements InventoryComponentInfo {
    private Map<FileState, List<File>> affectedFiles = new HashMap<>();
    private Map<File,File> backupFiles = new HashMap<>();
    private ComponentCheckResult compCheckResult;
    private Action action;

    public InventoryComponentInfoImpl(String name, String version, String patchLevel, Action action, int refCount) {
        super(name, version, patchLevel, refCount);
        this.action = action;
    }


    /**
     * Null until setComponentCheckResult is called.
     */
    public ComponentCheckResult getComponentCheckResult() {
        return compCheckResult;
    }

    /**
     * Returns the live map, so changes the caller makes are seen by this object.
     */
    public Map<FileState, List<File>> getAffectedFiles() {
        return affectedFiles;
    }

    public void addAffectedFile(FileState fileState, File file) {
        // A state's list is created on first use; later files are appended in call order and
        // duplicates are kept.
        if(!affectedFiles.containsKey(fileState)) {
            List<File> affectedStateFiles = new ArrayList<>();
            affectedFiles.put(fileState, affectedStateFiles);
        }
        List<File> affectedStateFiles = affectedFiles.get(fileState);
        affectedStateFiles.add(file);
        affectedFiles.put(fileState, affectedStateFiles);
    }

    public Map<File, File> getBackupFiles() {
        return backupFiles;
    }
    
    public void addBackupFile(File homeFile, File backupFile) {
        // A second backup for the same home file replaces the first.
        backupFiles.put(homeFile, backupFile);
    }

    
    public void setComponentCheckResult(ComponentCheckResult result) {
        compCheckResult = result;
    }

    public Action getAction() {
        return action;
    }


    public void setAction(Action action) {
        this.action = action;
    }
}
