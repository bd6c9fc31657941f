/*
 * Kinds of change an alias or artifact-reference action records: add, delete or update.
 */
package oracle.glcm.opatch.common.api.alias.action;

public enum ActionType {
	ADD, DELETE, UPDATE
}
