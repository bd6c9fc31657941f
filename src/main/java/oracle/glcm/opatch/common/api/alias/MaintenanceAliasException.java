/*
 * Checked exception raised by the maintenance alias inventory, service and record builders, built
 * from a message, a cause, or both.
 */
package oracle.glcm.opatch.common.api.alias;

public class MaintenanceAliasException extends Exception {
	private static final long serialVersionUID = 1L;

	public MaintenanceAliasException(String message) {
		super(message);
	}

	public MaintenanceAliasException(String message, Throwable cause) {
		super(message, cause);
	}

	public MaintenanceAliasException(Throwable cause) {
		super(cause);
	}
}
