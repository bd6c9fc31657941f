/*
 * Describes a system patch: its identity and bundle type, the target system, the sub-patches it is
 * made of, automation data and an Fvalue. Each SubPatch gives its location, platform, patching
 * tool and payload format and lists the target types it applies to, each with product and release
 * data. Its nested enums map to lowercase text through value, and fromValue does an exact,
 * case-sensitive lookup that throws IllegalArgumentException for unknown or null text.
 */
package oracle.glcm.opatch.common.api;

import java.util.List;

public interface SystemPatchBundle {
    String getTypeVersion();

    PatchType getBundleType();

    String getPatchAbstract();

    String getPatchId();

    String getPatchUpi();

    /**
     * Kept as text, not a Boolean.
     */
    String getIsDeployOrderRequired();

    System getSystem();

    List<SubPatch> getSubPatches();

    Automation getAutomation();

    Fvalue getFvalue();

    /**
     * This nested PatchType, singleton or composite, is a different type from the top-level
     * PatchType enum; inside this interface the simple name refers to the nested one.
     */
    enum PatchType {
        SINGLETON("singleton"),
        COMPOSITE("composite");

        private final String value;

        PatchType(String v) {
            value = v;
        }

        public String value() {
            return value;
        }

        /**
         * For example "composite" gives COMPOSITE, while "Composite" throws.
         */
        public static PatchType fromValue(String v) {
            for (PatchType c : values()) {
                if (c.value.equals(v)) {
                    return c;
                }
            }
            throw new IllegalArgumentException(v);
        }
    }

    /**
     * The tool that applies a sub-patch; its RPM constant is a different value from
     * PayloadFormat.RPM, though both map to "rpm".
     */
    enum PatchingTool {
        OPATCH("opatch"),
        RPM("rpm");

        private final String value;

        PatchingTool(String v) {
            value = v;
        }

        public String value() {
            return value;
        }

        public static PatchingTool fromValue(String v) {
            for (PatchingTool c : values()) {
                if (c.value.equals(v)) {
                    return c;
                }
            }
            throw new IllegalArgumentException(v);
        }
    }

    /**
     * Payload format of a sub-patch; fromValue("rpm") here returns PayloadFormat.RPM, never
     * PatchingTool.RPM.
     */
    enum PayloadFormat {
        ZIP("zip"),
        RPM("rpm");

        private final String value;

        PayloadFormat(String v) {
            value = v;
        }

        public String value() {
            return value;
        }

        public static PayloadFormat fromValue(String v) {
            for (PayloadFormat c : values()) {
                if (c.value.equals(v)) {
                    return c;
                }
            }
            throw new IllegalArgumentException(v);
        }
    }

    /**
     * A target a sub-patch applies to, with a version and a version after patching, a property
     * name-value pair, and product and release ids.
     */
    interface TargetType {
        EmTargetType getType();

        String getVersion();

        String getVersionAfterPatching();

        String getPropertyName();

        String getPropertyValue();

        Product getProduct();

        Release getRelease();

        /**
         * Text forms use underscores, e.g. WEBLOGIC_DOMAIN maps to "weblogic_domain".
         */
        enum EmTargetType {
            ORACLE_HOME("oracle_home"),
            ORACLE_DATABASE("oracle_database"),
            WEBLOGIC_DOMAIN("weblogic_domain");

            private final String value;

            EmTargetType(String v) {
                value = v;
            }

            public String value() {
                return value;
            }

            public static EmTargetType fromValue(String v) {
                for (EmTargetType c : values()) {
                    if (c.value.equals(v)) {
                        return c;
                    }
                }
                throw new IllegalArgumentException(v);
            }
        }

        interface Product {
            String getQpartId();

            String getAruId();

            String getValue();
        }

        interface Release {
            String getUrmId();

            String getAruId();

            String getValue();
        }
    }

    // the system target of the bundle (shadows java.lang.System in this type)
    interface System extends TargetType {
        String getUrmId();
    }

    /**
     * One part of the bundle; getPatchType here returns the nested singleton/composite type.
     */
    interface SubPatch {
        String getPatchUpi();

        String getPatchId();

        String getPlatform();

        String getLocation();

        PatchingTool getPatchingTool();

        String getToolVersion();

        PatchType getPatchType();

        String getVersionAfterPatching();

        PayloadFormat getPayloadFormat();

        /**
         * Boxed Boolean, so null is possible.
         */
        Boolean areRpmFilesPackaged();

        String getDestinationRepoLocation();

        /**
         * The reboot need is text, as getIsDeployOrderRequired is.
         */
        String getRebootRequired();

        TargetType.Release getReleaseAfterPatching();

        List<TargetType> getTargetTypes();
    }

    interface Automation {
        String getHash();

        String getOplanVersion();
    }

    /**
     * Same function, value and minimum-version fields as PatchInventory.Fvalue, but a separate
     * type.
     */
    interface Fvalue {
        String getMinOpatchVersion();

        String getValue();

        String getFunction();
    }
}
