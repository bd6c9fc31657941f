/*
 * Read-only view of a patch's inventory metadata: identity, components, bugs, platforms,
 * prerequisite, co-requisite and overlay patches, shutdown and rollback flags, and product and
 * automation details. Most flags are boxed Boolean, so each can be null rather than true or false.
 * Component is the shared component shape, also used as the key in PatchCheckResults and
 * ComponentCheckResult.
 */
package oracle.glcm.opatch.common.api;

import java.util.Calendar;
import java.util.List;

public interface PatchInventory {
    String getPatchId();

    String getPatchUpid();

    List<Component> getComponents();

    /**
     * Components grouped into lists, a separate structure from the flat getComponents list.
     */
    List<List<Component>> getAtLeastOneComponents();

    String getPatchDescription();

    String getOpackVersion();

    String getBundleDescription();

    String getMinOpatchVersion();

    Boolean getCannotAutoRollback();

    Boolean getNotRollbackable();

    /**
     * The date is a Calendar, while inventory entry dates elsewhere in this API are Strings.
     */
    Calendar getDateOfPatch();

    String getUniqueTag();

    List<Bug> getBugs();

    List<OsPlatform> getOsPlatforms();

    List<Executable> getExecutables();

    Boolean getInstanceShutdown();

    String getInstanceShutdownMessage();

    Boolean getOnlineRacInstallable();

    Boolean getRunAsRoot();

    Boolean getSqlMigrate();

    /**
     * The four prerequisite lists share the Prereq shape of a patch id and an option string.
     */
    List<Prereq> getWlsPrereqOneoffs();

    List<Prereq> getPrereqOneoffs();

    List<Prereq> getCoreqOneoffs();

    List<Prereq> getOverlayOneoffs();

    // the patch type text of inventory.xml
    String getPatchType();

    /**
     * Unlike getPatchType, which is text, the sub-type is already the PatchSubType enum.
     */
    PatchSubType getPatchSubType();

    String getPatchLanguage();

    ProductFamily getProductFamily();

    String getPatchModel();

    Boolean getAuto();

    Boolean getExitIfPrescriptError();

    Boolean getTranslatable();

    List<Application> getApplicationShutdownList();

    String getApplicableProduct();

    List<Product> getProducts();

    List<Automation> getAutomations();

    List<SystemComponent> getSystemComponentList();

    List<ApplicationDir> getAppDirs();

    /**
     * The characteristics object is the only part of this view with a setter.
     */
    PatchCharacteristics getPatchChara();

    Boolean getStrsubsPropertyFile();

    String getConstituentPatchId();

    Boolean getFMWRolling();

    Boolean getFMWFeatureBearing();

    Boolean getSqlPatch();

    String getSqlPatchDatabaseStartupMode();

    /**
     * Pairs a function and value with a minimum tool version.
     */
    Fvalue getFvalue();

    Boolean getDeleteOldDirectory();

    interface Component {
        String getName();

        String getVersion();

        String getPatchLevel();

        Boolean isRequired();

        String getOptString();
    }

    /**
     * A product family value with its sub-product names.
     */
    interface ProductFamily {
        List<String> getSubProducts();

        String getValue();
    }

    interface OsPlatform {
        String getName();

        String getId();
    }

    interface Bug {
        String getNumber();

        String getDescription();
    }

    interface Executable {
        String getPath();
    }

    interface Prereq {
        String getOneoffId();

        String getOption();
    }

    /**
     * One product can list several versions.
     */
    interface Product {
        String getName();

        List<String> getVersions();
    }

    interface Application {
        String getName();

        String getVersion();
    }

    interface Automation {
        String getFileName();
    }

    interface SystemComponent {
        String getName();

        String getVersion();

        Boolean getShutDown();
    }

    interface Fvalue {
        String getFunction();

        String getValue();

        String getMinOpatchVersion();
    }

    interface ApplicationDir {
        String getPath();
    }

    interface PatchCharacteristics {
        ContentType getContentType();

        void setContentType(ContentType contentType);
    }
}
