package oracle.glcm.opatch.common.api;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Built from a zip stream by PatchFactory.createSystemPatchZip.
 */
public interface SystemPatchZip {
    // fixed bug numbers per OPatch subpatch of the system patch
    HashMap<SystemSubpatchInfo, HashSet<String>> getFixedBugs();
}
