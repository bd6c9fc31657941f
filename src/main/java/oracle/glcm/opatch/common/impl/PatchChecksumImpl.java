/*
 * Holds patch checksum entries loaded by a PatchChecksumDAO. The location constructor loads them,
 * getFiles delegates to the DAO, and saveToDir writes them under a destination patch after making
 * sure the config directory exists. FileImpl is a plain holder for one entry's path, checksum and
 * app directory.
 */
package oracle.glcm.opatch.common.impl;

import java.util.List;

import oracle.glcm.opatch.common.api.PatchChecksum;
import oracle.glcm.opatch.common.api.PatchMetadataLoadingException;
import oracle.glcm.opatch.common.api.PatchMetadataWritingException;
import oracle.glcm.opatch.common.impl.dao.PatchChecksumDAO;

public class PatchChecksumImpl implements PatchChecksum {

    private PatchChecksumDAO pcsdao = null;

    /**
     * Leaves pcsdao null; getFiles and saveToDir dereference it, so they need an instance made
     * with the location constructor.
     */
    public PatchChecksumImpl() {
    }

    public PatchChecksumImpl(String checksumLoc) throws PatchMetadataLoadingException {
        pcsdao = new PatchChecksumDAO(checksumLoc);
    }

    protected void saveToDir(String destinationPatchLoc) throws PatchMetadataWritingException {

        // The directory path is built by concatenating the destination, Constants.PATH and
        // Constants.PATCH_CONFIG_DIR.
        java.io.File dir = new java.io.File(destinationPatchLoc + Constants.PATH + Constants.PATCH_CONFIG_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // The return value of mkdirs is not used; this re-check decides instead. It throws when
        // creation failed or when a regular file already holds that name.
        if (!dir.exists() || dir.isFile()) {
            throw new PatchMetadataWritingException("Cannot create directory " + destinationPatchLoc + Constants.PATH
                    + Constants.PATCH_CONFIG_DIR + " for cloning patch checksum.xml");
        } else {
            // Built separately from dir as the destination plus Constants.PATH and
            // Constants.CHECKSUM_XML; write failures propagate from the DAO as
            // PatchMetadataWritingException.
            String checksumFile = destinationPatchLoc + Constants.PATH + Constants.CHECKSUM_XML;
            pcsdao.save(checksumFile);
        }
    }

    public class FileImpl implements PatchChecksum.File {
        private String path = null;
        private String checksum = null;
        private String appDir = null;

        public FileImpl(String path, String checksum, String appDir) {
            this.path = path;
            this.checksum = checksum;
            this.appDir = appDir;
        }


        public String getPath() {
            return path;
        }

        public String getCheckSum() {
            return checksum;
        }

        public String getAppDir() {
            return appDir;
        }

    }


    public List<PatchChecksum.File> getFiles() {
        return pcsdao.getFiles();
    }

}
