/*
 * A component as held in the inventory, adding its check result, affected files grouped by state,
 * a file-to-file map of backups, and the action taken.
 */
package oracle.glcm.opatch.common.api.install;

import java.io.File;
import java.util.List;
import java.util.Map;

import oracle.glcm.opatch.common.api.ComponentCheckResult;

public interface InventoryComponentInfo extends ComponentInfo {
	enum Action {
		ADD, REMOVE, UPDATE
	}

	ComponentCheckResult getComponentCheckResult();

	Map<FileState, List<File>> getAffectedFiles();

	Map<File, File> getBackupFiles();

	Action getAction();
}
