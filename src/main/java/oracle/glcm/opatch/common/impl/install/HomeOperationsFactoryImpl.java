/*
 * Supplies the install-API value objects by creating this package's implementations, so callers
 * depend only on HomeOperationsFactory and the interface types it returns.
 */
package oracle.glcm.opatch.common.impl.install;

import oracle.glcm.opatch.common.api.install.ComponentInfo;
import oracle.glcm.opatch.common.api.install.HomeOperationsFactory;
import oracle.glcm.opatch.common.api.install.InventoryComponentInfo;
import oracle.glcm.opatch.common.api.install.PatchInfo;
import oracle.glcm.opatch.common.api.install.VersionInfo;

public class HomeOperationsFactoryImpl extends HomeOperationsFactory {

    @Override
    public ComponentInfo getComponentInfo(String name, String version, String patchLevel, int refCount) {
        // Throws IllegalArgumentException when name or version is null or empty, from the
        // ComponentInfoImpl constructor.
        return new ComponentInfoImpl(name, version, patchLevel, refCount);
    }

    @Override
    public InventoryComponentInfo getInventoryComponentInfo(String name, String version, String patchLevel, InventoryComponentInfo.Action action, int refCount) {
        return new InventoryComponentInfoImpl(name, version, patchLevel, action, refCount);
    }

    @Override
    public VersionInfo getVersionInfo(String version, boolean nextGen, boolean cupSupported) {
        return new VersionInfoImpl(version, nextGen, cupSupported);
    }

    @Override
    public PatchInfo.Builder getPatchInfoBuilder() {
        // Each call returns a new, separate builder.
        return PatchInfoImpl.builder();
    }
}
