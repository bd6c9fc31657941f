/*
 * Turns the alias and mapping entries of a MaintenanceAliasInfoDAO into MaintenanceAlias objects
 * made with the helper's builder factory. The DAO is either the live one of a
 * MaintenanceAliasServiceImpl or one the helper loads for an Oracle home path.
 * getAllMaintenanceAliases joins each alias to its mapping by key and converts that mapping's
 * artifact refs.
 */
package oracle.glcm.opatch.common.impl.alias;

import com.oracle.xmlns.cie.glcm.patch.mai.ArtifactRefType;
import com.oracle.xmlns.cie.glcm.patch.mai.MaintenanceAliasType;
import com.oracle.xmlns.cie.glcm.patch.mai.MappingType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.glcm.opatch.common.api.alias.ArtifactReference;
import oracle.glcm.opatch.common.api.alias.MaintenanceAlias;
import oracle.glcm.opatch.common.api.alias.MaintenanceAliasBuilderFactory;
import oracle.glcm.opatch.common.api.alias.MaintenanceAliasException;
import oracle.glcm.opatch.common.api.alias.MaintenanceAliasInventory;
import oracle.glcm.opatch.common.api.alias.MaintenanceAliasService;
import oracle.glcm.opatch.common.helpers.MaintenanceAliasInfoHelper;
import oracle.glcm.opatch.common.impl.dao.MaintenanceAliasInfoDAO;

public class MaintenanceAliasInventoryImpl implements MaintenanceAliasInventory {
	private MaintenanceAliasInfoDAO _dao;

	// Reads the in-memory state of the service
	public MaintenanceAliasInventoryImpl(MaintenanceAliasService service) {
		// Only a MaintenanceAliasServiceImpl is accepted; any other implementation throws
		// ClassCastException. The DAO object is shared with the service, so its later edits show
		// up in later reads.
		_dao = ((MaintenanceAliasServiceImpl) service).getMaintenanceAliasInfoDAO();
	}

	// Reads the info file of the Oracle home as stored
	public MaintenanceAliasInventoryImpl(String oracleHome) throws MaintenanceAliasException {
		_dao = MaintenanceAliasInfoHelper.getInstance().getMaintenanceAliasInfoDAO(oracleHome);
	}

	// The aliases in file order, each with its mapping (empty when it has none)
	@Override
	public Collection<MaintenanceAlias> getAllMaintenanceAliases() {
		MaintenanceAliasBuilderFactory factory = MaintenanceAliasInfoHelper.getInstance().getMaintenanceAliasBuilderFactory();
		// Mappings are indexed by key so each alias needs one lookup; if two mappings share a key,
		// the later one wins because put overwrites.
		Map<String, MappingType> mappings = new HashMap<String, MappingType>();
		for (MappingType mapping : _dao.getMappings()) {
			mappings.put(mapping.getMaintenanceAliasKey(), mapping);
		}
		List<MaintenanceAlias> aliases = new ArrayList<MaintenanceAlias>();
		for (MaintenanceAliasType alias : _dao.getAliases()) {
			List<ArtifactReference> refs = new ArrayList<ArtifactReference>();
			MappingType mapping = mappings.get(alias.getMaintenanceAliasKey());
			if (mapping != null) {
				// Refs come out as components, then feature sets, then distributions, each kind in
				// the mapping's own order.
				for (ArtifactRefType ref : mapping.getComponent()) {
					refs.add(factory.getComponentArtifactReferenceBuilder(ref.getName(), ref.getVersion()).build());
				}
				for (ArtifactRefType ref : mapping.getFeatureSet()) {
					refs.add(factory.getFeatureSetArtifactReferenceBuilder(ref.getName(), ref.getVersion()).build());
				}
				for (ArtifactRefType ref : mapping.getDistribution()) {
					refs.add(factory.getDistributionArtifactReferenceBuilder(ref.getName(), ref.getVersion()).build());
				}
			}
			// The patch level goes through a setter rather than the builder's constructor
			// arguments.
			aliases.add(factory.getMaintenanceAliasBuilder(alias.getProductFamily(), alias.getMaintenanceAliasKey(),
					alias.getProduct(), alias.getBundleType(), alias.getVersion(), alias.getTimestamp(), alias.getPatchType(), refs)
					.setPatchLevel(alias.getPatchLevel()).build());
		}
		return aliases;
	}
}
