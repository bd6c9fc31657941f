/*
 * Holds a set of alias records and a set of patch records, both taken from a builder and then read
 * and edited in place. Deleting by key or upi builds a fresh record from that value alone and
 * removes whatever element in the set equals it, so a match depends on how those record types
 * define equality.
 */
package oracle.glcm.opatch.common.impl.alias.patch;

import java.util.Set;

import oracle.glcm.opatch.common.api.alias.MaintenanceAliasException;
import oracle.glcm.opatch.common.api.alias.patch.MaintenanceAliasPatchRec;
import oracle.glcm.opatch.common.api.alias.patch.MaintenanceAliasRec;
import oracle.glcm.opatch.common.api.alias.patch.PatchRec;

/**
 * Maintenance Alias Mapping Patch record
 * 
 */
public class MaintenanceAliasPatchRecImpl implements MaintenanceAliasPatchRec {
	/**
	 * Package-private and shared with the builder's sets: no copy is made, so additions and
	 * removals here also change the sets the caller supplied.
	 */
	Set<MaintenanceAliasRec> maintenanceAliasRecs;
	Set<PatchRec> patchRecs;

	private MaintenanceAliasPatchRecImpl(Builder builder) {
		maintenanceAliasRecs = builder.maintenanceAliasRecs;
		patchRecs = builder.patchRecs;
	}

	/* (non-Javadoc)
	 * @see oracle.glcm.opatch.common.api.alias.patch.MaintenanceAliasPatchRec#getMaintenanceAliasRecs()
	 */
	public Set<MaintenanceAliasRec> getMaintenanceAliasRecs() {
		return maintenanceAliasRecs;
	}

	/* (non-Javadoc)
	 * @see oracle.glcm.opatch.common.api.alias.patch.MaintenanceAliasPatchRec#getPatchRecs()
	 */
	public Set<PatchRec> getPatchRecs() {
		return patchRecs;
	}
	
	/* (non-Javadoc)
	 * @see oracle.glcm.opatch.common.api.alias.patch.MaintenanceAliasPatchRec#addMaintenanceAliasRec(oracle.glcm.opatch.common.api.alias.patch.MaintenanceAliasRec)
	 */
	public boolean addMaintenanceAliasRec(MaintenanceAliasRec maintenanceAliasRec) {
		return maintenanceAliasRecs.add(maintenanceAliasRec);
	}
	
	/* (non-Javadoc)
	 * @see oracle.glcm.opatch.common.api.alias.patch.MaintenanceAliasPatchRec#addPatchRec(oracle.glcm.opatch.common.api.alias.patch.PatchRec)
	 */
	public boolean addPatchRec(PatchRec patchRec) {
		return patchRecs.add(patchRec);
	}

	/**
	 * Deletes the maintenanceAliasRec from the set.
	 * 
	 * @param maintenanceAliasKey
	 * @return true if record deleted, false otherwise
	 */
	public boolean delMaintenanceAliasRec(String maintenanceAliasKey) {
		MaintenanceAliasRec maintenanceAliasRec = null;

		try {
			// A key the builder rejects with an exception reports false instead of propagating the
			// error, the same as a key that is not present.
			maintenanceAliasRec = new MaintenanceAliasRecImpl.Builder(
					maintenanceAliasKey).build();
		} catch (MaintenanceAliasException e) {
			return false;
		}

		return maintenanceAliasRecs.remove(maintenanceAliasRec);
	}

	/**
	 * Delete a PatchRec from the set.
	 * 
	 * @param patchUpi
	 *            upi of the patch record
	 * @return true if deleted, false otherwise
	 */
	public boolean delPatchRec(String patchUpi) {
		PatchRec patchRec = null;

		try {
			// Only the upi is given to this probe record, so removal finds a stored patch record
			// only if equality for patch records rests on what the probe holds.
			patchRec = new PatchRecImpl.Builder(patchUpi).build();

		} catch (MaintenanceAliasException e) {
			return false;
		}

		return patchRecs.remove(patchRec);
	}

	/**
	 * Collects the two sets for the private constructor; build can be called more than once, and
	 * every resulting record shares the same sets.
	 */
	public static class Builder implements MaintenanceAliasPatchRec.Builder {
		Set<MaintenanceAliasRec> maintenanceAliasRecs;
		Set<PatchRec> patchRecs;

		public Builder(Set<MaintenanceAliasRec> maintenanceAliasRecs,
				Set<PatchRec> patchRecs) {
			this.maintenanceAliasRecs = maintenanceAliasRecs;
			this.patchRecs = patchRecs;
		}

		/* (non-Javadoc)
		 * @see oracle.glcm.opatch.common.api.alias.patch.MaintenanceAliasPatchRec.Builder#build()
		 */
		public MaintenanceAliasPatchRec build() {
			return new MaintenanceAliasPatchRecImpl(this);
		}
	}
}
