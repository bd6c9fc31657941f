/*
 * Exposes the contents of a bundle.xml, as held by PatchBundleDAO's bundle object, through the
 * SystemPatchBundle API. The top-level getters read the DAO's bundle object on every call instead
 * of caching it. getSystem, getSubPatches, getAutomation and getFvalue wrap the generated bundle
 * classes in inner implementation classes. Those inner classes copy every field once at
 * construction. Enumerated values such as target type, patching tool, patch type, payload format
 * and bundle type are converted by passing the generated enum's value() string to the API enum's
 * fromValue. The inner classes are non-static, so creating one needs an enclosing instance, which
 * is why a ReleaseImpl is built through a fresh TargetTypeImpl.
 */
package oracle.glcm.opatch.common.impl;

import java.util.ArrayList;
import java.util.List;

import oracle.glcm.opatch.common.api.SystemPatchBundle;
import oracle.glcm.opatch.common.impl.bundle.Subpatch;
import oracle.glcm.opatch.common.impl.bundle.SystemTargetType;
import oracle.glcm.opatch.common.impl.dao.PatchBundleDAO;

public class SystemPatchBundleImpl implements SystemPatchBundle {

    /**
     * Every top-level getter dereferences this and its bundle object, so both must be non-null
     * before any of them is called.
     */
    private PatchBundleDAO pbdao = null;

    public SystemPatchBundleImpl(PatchBundleDAO pbdao) {
        this.pbdao = pbdao;
    }

    /**
     * Snapshot of one bundle target type; later changes to the source object are not reflected.
     */
    class TargetTypeImpl implements SystemPatchBundle.TargetType {

        private String propertyName = null;
        private String propertyValue = null;
        private SystemPatchBundle.TargetType.EmTargetType type = null;
        private String version = null;
        private String versionAfterPatching = null;
        private Product product = null;
        private Release release = null;

        /**
         * Leaves every field null, including product and release; it lets SubPatchImpl create a
         * ReleaseImpl, which as an inner class needs a TargetTypeImpl around it.
         */
        public TargetTypeImpl() {
        }

        /**
         * The argument must be non-null because its getters are called directly; the type is
         * converted only when present, otherwise it stays null.
         */
        public TargetTypeImpl(
                oracle.glcm.opatch.common.impl.bundle.TargetType targetType) {
            this.propertyName = targetType.getPropertyName();
            this.propertyValue = targetType.getPropertyValue();
            if (targetType.getType() != null)
                this.type = SystemPatchBundle.TargetType.EmTargetType
                        .fromValue(targetType.getType().value());
            this.version = targetType.getVersion();
            this.versionAfterPatching = targetType.getVersionAfterPatching();
            // Product and release wrappers are always created even when the source has none, so
            // for this constructor getProduct and getRelease never return null and toString can
            // call them.
            this.product = new ProductImpl(targetType.getProduct());
            this.release = new ReleaseImpl(targetType.getRelease());
        }

        /**
         * @see oracle.glcm.opatch.common.impl.bundle.Product()
         */
        class ProductImpl implements Product {

            private String qPartId = null;
            private String aruId = null;
            private String value = null;

            public ProductImpl(
                    oracle.glcm.opatch.common.impl.bundle.Product product) {
                // A missing product leaves all three fields null instead of failing.
                if (product != null) {
                    qPartId = product.getQpartId();
                    aruId = product.getAruId();
                    value = product.getValue();
                }
            }

            public String getQpartId() {
                return this.qPartId;
            }

            public String getAruId() {
                return this.aruId;
            }

            public String getValue() {
                return this.value;
            }

            @Override
            public String toString() {
                // Missing fields print as "null", for example "QpartId:null AruId:null Value:null"
                // when built from a null product.
                return "QpartId:" + getQpartId() + " AruId:" + getAruId()
                        + " Value:" + getValue();
            }

        }

        /**
         * @see oracle.glcm.opatch.common.impl.bundle.Release()
         */
        class ReleaseImpl implements Release {

            private String urmId = null;
            private String aruId = null;
            private String value = null;

            public ReleaseImpl(
                    oracle.glcm.opatch.common.impl.bundle.Release release) {
                // A missing release leaves all three fields null; SubPatchImpl relies on this for
                // a subpatch without a release-after-patching.
                if (release != null) {
                    urmId = release.getUrmId();
                    aruId = release.getAruId();
                    value = release.getValue();
                }
            }

            public String getUrmId() {
                return this.urmId;
            }

            public String getAruId() {
                return this.aruId;
            }

            public String getValue() {
                return this.value;
            }

            @Override
            public String toString() {
                return "UrmId:" + getUrmId() + " AruId:" + getAruId()
                        + " Value:" + getValue();
            }
        }

        public TargetType.EmTargetType getType() {
            return this.type;
        }

        public String getVersion() {
            return this.version;
        }

        public String getVersionAfterPatching() {
            return this.versionAfterPatching;
        }

        public String getPropertyName() {
            return this.propertyName;
        }

        public String getPropertyValue() {
            return this.propertyValue;
        }

        public Product getProduct() {
            return this.product;
        }

        public Release getRelease() {
            return this.release;
        }

        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append(" PropertyName: " + this.getPropertyName());
            sb.append(" Property Value: " + this.getPropertyValue());
            sb.append(" Type: "
                    + (this.getType() == null ? null : this.getType().value()));
            sb.append(" Version : " + this.getVersion());
            sb.append(" Version After Patching: "
                    + this.getVersionAfterPatching());
            sb.append(" Product: " + this.getProduct().toString());
            sb.append(" Release: " + this.getRelease().toString());
            return sb.toString();
        }
    }

    /**
     * @see oracle.glcm.opatch.common.impl.bundle.TargetType()
     */
    class SystemImpl extends TargetTypeImpl implements System {

        private String urmId = null;

        public SystemImpl(SystemTargetType systemTargetType) {
            // The SystemTargetType must be non-null, since both this call and the next line
            // dereference it.
            super(systemTargetType);
            this.urmId = systemTargetType.getUrmId();
        }

        public String getUrmId() {
            return this.urmId;
        }

    }

    /**
     * @see oracle.glcm.opatch.common.impl.bundle.Subpatch()
     */
    class SubPatchImpl implements SubPatch {

        private String patchUpi = null;
        private String patchId = null;
        private String platform = null;
        private String location = null;
        private PatchingTool patchingTool = null;
        private String toolVersion = null;
        private PatchType patchType = null;
        private String versionAfterPatching = null;
        private PayloadFormat payloadFormat = null;
        private Boolean areRpmFilesPackaged = null;
        private String destinationRepoLocation = null;
        private String rebootRequired = null;
        private TargetType.Release releaseAfterPatching = null;
        private List<TargetType> targetTypeList = new ArrayList<TargetType>();

        public SubPatchImpl(Subpatch subpatch) {
            this.patchUpi = subpatch.getUniquePatchId();
            this.patchId = subpatch.getPatchId();
            this.platform = subpatch.getPlatform();
            this.location = subpatch.getLocation();
            // Patching tool and payload format are optional and stay null when absent, but the
            // patch type and target types below are read unconditionally, so each subpatch entry
            // must carry them.
            if (subpatch.getPatchingTool() != null)
                this.patchingTool = PatchingTool.fromValue(subpatch
                        .getPatchingTool().value());
            this.toolVersion = subpatch.getToolVersion();
            this.patchType = PatchType.fromValue(subpatch.getPatchType()
                    .value());
            this.versionAfterPatching = subpatch.getVersionAfterPatching();
            if (subpatch.getPayloadFormat() != null)
                this.payloadFormat = PayloadFormat.fromValue(subpatch
                        .getPayloadFormat().value());
            this.areRpmFilesPackaged = subpatch.isAreRpmFilesPackaged();
            this.destinationRepoLocation = subpatch
                    .getDestinationRepoLocation();
            this.rebootRequired = subpatch.getRebootRequired();
            // The throwaway TargetTypeImpl supplies the enclosing instance that the inner
            // ReleaseImpl needs; the release wrapper is therefore never null, even when the
            // subpatch has no release-after-patching.
            this.releaseAfterPatching = new TargetTypeImpl().new ReleaseImpl(
                    subpatch.getReleaseAfterPatching());

            List<oracle.glcm.opatch.common.impl.bundle.TargetType> targetTypes = subpatch
                    .getTargetTypes().getTargetType();
            // Wraps each target type in bundle order, so getTargetTypes matches the bundle's
            // order.
            for (oracle.glcm.opatch.common.impl.bundle.TargetType targetType : targetTypes) {
                this.targetTypeList.add(new TargetTypeImpl(targetType));
            }
        }

        public String getPatchUpi() {
            return this.patchUpi;
        }

        public String getPatchId() {
            return this.patchId;
        }

        public String getPlatform() {
            return this.platform;
        }

        public String getLocation() {
            return this.location;
        }

        public PatchingTool getPatchingTool() {
            return this.patchingTool;
        }

        public String getToolVersion() {
            return this.toolVersion;
        }

        public PatchType getPatchType() {
            return this.patchType;
        }

        public String getVersionAfterPatching() {
            return this.versionAfterPatching;
        }

        public PayloadFormat getPayloadFormat() {
            return this.payloadFormat;
        }

        /**
         * Returns the boxed value as read, so it can be null when the bundle does not state it.
         */
        public Boolean areRpmFilesPackaged() {
            return this.areRpmFilesPackaged;
        }

        public String getDestinationRepoLocation() {
            return this.destinationRepoLocation;
        }

        public String getRebootRequired() {
            return this.rebootRequired;
        }

        public TargetType.Release getReleaseAfterPatching() {
            return this.releaseAfterPatching;
        }

        public List<TargetType> getTargetTypes() {
            return this.targetTypeList;
        }

    }

    /**
     * @see oracle.glcm.opatch.common.impl.bundle.Automation()
     */
    class AutomationImpl implements Automation {

        private String hash = null;
        private String oplanVersion = null;

        public AutomationImpl(
                oracle.glcm.opatch.common.impl.bundle.Automation automation) {
            // A missing automation element yields a wrapper whose hash and version are both null.
            if (automation != null) {
                this.hash = automation.getHash();
                this.oplanVersion = automation.getOplanVersion();
            }
        }

        public String getHash() {
            return this.hash;
        }

        public String getOplanVersion() {
            return this.oplanVersion;
        }

        public String toString() {
            return "Hash:" + getHash() + " OplanVersion:" + getOplanVersion();
        }

    }

    /**
     * @see oracle.glcm.opatch.common.impl.bundle.Fvalue()
     */
    class FvalueImpl implements Fvalue {

        private String minOpatchVersion = null;
        private String value = null;
        private String function = null;

        public FvalueImpl(
                oracle.glcm.opatch.common.impl.bundle.Fvalue fvalue) {
            // Unlike the other wrappers, this dereferences its argument directly, so getFvalue
            // needs the bundle to contain an Fvalue element.
            this.minOpatchVersion = fvalue.getMinOpatchVersion();
            this.value = fvalue.getValue();
            this.function = fvalue.getFunction();
        }

        public String getMinOpatchVersion() {
            return this.minOpatchVersion;
        }

        public String getValue() {
            return this.value;
        }

        public String getFunction() {
            return this.function;
        }

        public String toString() {
            return "MinOpatchVersion:" + getMinOpatchVersion() + " Value:"
                    + getValue() + " Function:" + getFunction();
        }

    }

    public String getTypeVersion() {
        return pbdao.getBundleObj().getTypeVersion();
    }

    public PatchType getBundleType() {
        // Returns null when the bundle states no type; otherwise maps the generated enum's string
        // value onto PatchType.
        if (pbdao.getBundleObj().getBundleType() != null) {
            return PatchType.fromValue(pbdao.getBundleObj().getBundleType()
                    .value());
        }
        return null;
    }

    public String getPatchAbstract() {
        return pbdao.getBundleObj().getPatchAbstract();
    }

    public String getPatchId() {
        return pbdao.getBundleObj().getPatchId();
    }

    public String getPatchUpi() {
        return pbdao.getBundleObj().getUniquePatchId();
    }

    public String getIsDeployOrderRequired() {
        return pbdao.getBundleObj().getIsDeployOrderRequired();
    }

    public System getSystem() {
        // Builds a new wrapper on every call; a bundle without a system element causes a failure
        // inside the wrapper's constructor.
        return new SystemImpl(pbdao.getBundleObj().getSystem());
    }

    public List<SubPatch> getSubPatches() {

        List<SubPatch> result = new ArrayList<SubPatch>();
        // With no subpatches element the result is an empty list rather than null.
        if (pbdao.getBundleObj().getSubpatches() == null) {
            return result;
        }
        List<Subpatch> subpatchList = pbdao.getBundleObj().getSubpatches()
                .getSubpatch();
        for (Subpatch subpatch : subpatchList) {
            result.add(new SubPatchImpl(subpatch));
        }

        return result;
    }

    public Automation getAutomation() {
        // New wrapper per call; always non-null, even when the bundle has no automation.
        return new AutomationImpl(pbdao.getBundleObj().getAutomation());
    }

    public Fvalue getFvalue() {
        return new FvalueImpl(pbdao.getBundleObj().getFvalue());
    }

}
