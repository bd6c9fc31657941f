/*
 * Describes the per-component file actions of a patch: archives, jars, copies, unzips, deletes,
 * makes, SQL, portal, hot patches and string substitutions. Each component states its version and
 * patch level and groups its actions by kind in separate lists. Most action kinds carry a double
 * order value; Hotpatch and StringSubs carry none.
 */
package oracle.glcm.opatch.common.api;

import java.util.List;

public interface PatchActions {
    List<Component> getComponents();

    /**
     * This Component has the same name, version, level, required flag and option string as
     * PatchInventory.Component, and adds a symbol and the action lists.
     */
    interface Component {
        String getName();

        String getVersion();

        /**
         * Boxed Boolean, so a null result is possible as well as true or false.
         */
        Boolean isRequired();

        String getOptString();

        String getSymbol();

        String getPatchLevel();

        List<Archive> getArchives();

        List<Jar> getJars();

        List<Copy> getCopies();

        List<Unzip> getUnzips();

        List<Delete> getDeletes();

        List<Make> getMakes();

        /**
         * One-way copies reuse the Copy shape but are kept in a list apart from getCopies.
         */
        List<Copy> getOneWayCopies();

        List<Sql> getSqls();

        List<Sqlproc> getSqlprocs();

        List<Portal> getPortal();

        List<Hotpatch> getHotpatchs();

        List<StringSubs> getStringSubs();

        /**
         * Archive and Jar have the same fields, except that Archive names an object and Jar a
         * class.
         */
        interface Archive {
            double getOrder();

            String getName();

            String getPath();

            String getObjectName();

            String getShaolue();

            /**
             * The backup-in-zip flag recurs on most file actions and is boxed, so it can be null.
             */
            Boolean getBackupInZipFlag();
        }

        interface Jar {
            double getOrder();

            String getName();

            String getPath();

            String getClassName();

            String getShaolue();

            Boolean getBackupInZipFlag();
        }

        interface Copy {
            double getOrder();

            String getName();

            String getPath();

            String getFileName();

            Boolean getUpdateTimeStamp();

            String getFileVersion();

            String getDiagnosticString();

            Boolean getRetainPersmission();

            String getShaolue();

            String getAppDir();

            String getMode();

            Boolean getBackupInZipFlag();
        }

        interface Unzip {
            double getOrder();

            String getName();

            String getPath();

            String getFileName();

            Boolean getUpdateTimeStamp();

            String getFileVersion();

            Boolean getRetainPersmission();

            String getShaolue();

            Boolean getBackupInZipFlag();
        }

        /**
         * Delete marks one-way and directory cases with its own flags rather than a separate list,
         * unlike copies.
         */
        interface Delete {
            double getOrder();

            String getName();

            String getPath();

            String getFileVersion();

            String getOpt_Req();

            Boolean getOneWayFlag();

            Boolean getDirFlag();

            Boolean getBackupInZipFlag();
        }

        /**
         * Make gives a directory, makefile and target instead of a file path, and has no backup
         * flag.
         */
        interface Make {
            double getOrder();

            String getChangeDir();

            String getMakeFile();

            String getMakeTarget();
        }

        /**
         * Sql has separate boxed apply and rollback flags, so either can be null.
         */
        interface Sql {
            double getOrder();

            String getName();

            String getFilePath();

            Boolean getApply();

            Boolean getRollback();

            Boolean getBackupInZipFlag();
        }

        /**
         * The touched procedures come as one String, not a list.
         */
        interface Sqlproc {
            double getOrder();

            String getName();

            String getFilePath();

            String getProcTouchedList();

            Boolean getBackupInZipFlag();
        }

        interface Portal {
            double getOrder();

            String getPatchName();
        }

        /**
         * Hotpatch carries no order value and no backup flag.
         */
        interface Hotpatch {
            String getName();

            String getObjectName();

            String getModifiedFunction();

            String getFileName();

            String getPath();

            String getMkpatchParam();
        }

        /**
         * StringSubs holds only a config and a schema, with no order, name or path.
         */
        interface StringSubs {
            String getConfig();

            String getSchema();
        }
    }
}
