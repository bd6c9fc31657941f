/*
 * A version string with two flags: next-gen and cumulative upgrade patching support.
 */
package oracle.glcm.opatch.common.api.install;

public interface VersionInfo {
	String getVersion();

	boolean isNextGen();

	boolean isCumulativeUpgradePatchingSupported();
}
