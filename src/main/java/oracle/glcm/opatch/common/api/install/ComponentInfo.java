/*
 * Name, version, patch level and reference count of a component.
 */
package oracle.glcm.opatch.common.api.install;

public interface ComponentInfo {
	String getName();

	String getVersion();

	String getPatchLevel();

	int getRefCount();
}
