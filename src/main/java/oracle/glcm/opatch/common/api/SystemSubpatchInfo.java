/*
 * Identity, location, platform and tool of one system sub-patch, with type and tool as plain
 * Strings; used as the key type in SystemPatchZip.getFixedBugs.
 */
package oracle.glcm.opatch.common.api;

import java.util.List;

public interface SystemSubpatchInfo {
    String getPatchId();

    String getPatchUpi();

    List<String> getTargetTypes();

    String getPatchLocation();

    String getPatchType();

    String getPatchingTool();

    String getPlatform();
}
