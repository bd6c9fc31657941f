/*
 * How an operation affects a file: added, modified or deleted.
 */
package oracle.glcm.opatch.common.api.install;

public enum FileState {
	ADDED, MODIFIED, DELETED
}
