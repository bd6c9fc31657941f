/*
 * Lists patch files, each with a path, checksum text and application directory.
 */
package oracle.glcm.opatch.common.api;

import java.util.List;

public interface PatchChecksum {
    List<File> getFiles();

    interface File {
        String getPath();

        String getCheckSum();

        String getAppDir();
    }
}
