/*
 * Hands out new builders for the three patch record types, each seeded only with the identifying
 * values the caller passes in; the factory keeps no state of its own.
 */
package oracle.glcm.opatch.common.impl.alias.patch;

import java.util.Set;

import oracle.glcm.opatch.common.api.alias.patch.MaintenanceAliasPatchBuilderFactory;
import oracle.glcm.opatch.common.api.alias.patch.MaintenanceAliasPatchRec;
import oracle.glcm.opatch.common.api.alias.patch.MaintenanceAliasRec;
import oracle.glcm.opatch.common.api.alias.patch.PatchRec;

/**
 *
 * Builder instance factory for Patch records
 */
public class MaintenanceAliasPatchBuilderFactoryImpl implements MaintenanceAliasPatchBuilderFactory
{
	/* (non-Javadoc)
	 * @see oracle.glcm.opatch.common.api.alias.patch.MaintenanceAliasPatchBuilderFactory#getPatchRecBuilder(String)
	 */
	public PatchRec.Builder getPatchRecBuilder(
		String upi)
	{
		// The upi given here is the only value handed to the new patch record builder.
		return new PatchRecImpl.Builder(upi);
	}

	/* (non-Javadoc)
	 * @see oracle.glcm.opatch.common.api.alias.patch.MaintenanceAliasPatchBuilderFactory#getMaintenanceAliasRecBuilder(String)
	 */
	public MaintenanceAliasRec.Builder getMaintenanceAliasRecBuilder(
		String maintenanceAliasKey)
	{
		// The alias key alone seeds a fresh alias record builder on each call.
		return new MaintenanceAliasRecImpl.Builder(maintenanceAliasKey);
	}

	/* (non-Javadoc)
	 * @see oracle.glcm.opatch.common.api.alias.patch.MaintenanceAliasPatchBuilderFactory#getMaintenanceAliasPatchRecBuilder(Set, Set)
	 */
	public MaintenanceAliasPatchRec.Builder getMaintenanceAliasPatchRecBuilder(
		Set<MaintenanceAliasRec> maintenanceAliasRecs,
		Set<PatchRec> patchRecs)
	{
		// Both sets are passed by reference, and the built record stores them as given, so it
		// holds these very sets rather than copies.
		return new MaintenanceAliasPatchRecImpl.Builder(maintenanceAliasRecs,patchRecs);
	}
}
