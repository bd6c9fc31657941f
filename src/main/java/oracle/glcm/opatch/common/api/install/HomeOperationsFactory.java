/*
 * Abstract factory for the install value objects: component info, inventory component info with
 * its action, version info, and a patch info builder.
 */
package oracle.glcm.opatch.common.api.install;

public abstract class HomeOperationsFactory {
	public abstract ComponentInfo getComponentInfo(String name, String version, String patchLevel, int refCount);

	public abstract InventoryComponentInfo getInventoryComponentInfo(String name, String version, String patchLevel,
			InventoryComponentInfo.Action action, int refCount);

	public abstract VersionInfo getVersionInfo(String version, boolean nextGen, boolean cupSupported);

	public abstract PatchInfo.Builder getPatchInfoBuilder();
}
