/*
 * Record of one patch: the UPI is given to the factory, while the id, location, creation time and
 * application time go through chained builder setters before build, which may throw
 * MaintenanceAliasException.
 */
package oracle.glcm.opatch.common.api.alias.patch;

import java.util.Date;

import oracle.glcm.opatch.common.api.alias.MaintenanceAliasException;

public interface PatchRec {
	String getUpi();

	String getId();

	String getPatchLocation();

	Date getCreationTime();

	Date getApplicationTime();

	interface Builder {
		Builder setId(String id);

		Builder setPatchLocation(String patchLocation);

		Builder setCreationTime(Date creationTime);

		Builder setApplicationTime(Date applicationTime);

		PatchRec build() throws MaintenanceAliasException;
	}
}
