/*
 * Applies edits to the alias list and the mapping list of a MaintenanceAliasInfoDAO loaded and
 * validated for an Oracle home. The two lists are linked only by alias key and searched linearly;
 * adding an alias also adds its mapping, deleting removes both, and the mapping methods edit the
 * component, feature-set or distribution list chosen by the artifact's type.
 * MaintenanceAliasInventoryImpl reads the same DAO through the package-private getter, so it sees
 * these edits.
 */
package oracle.glcm.opatch.common.impl.alias;

import com.oracle.xmlns.cie.glcm.patch.mai.ArtifactRefType;
import com.oracle.xmlns.cie.glcm.patch.mai.MaintenanceAliasType;
import com.oracle.xmlns.cie.glcm.patch.mai.MappingType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.glcm.opatch.common.api.alias.ArtifactReference;
import oracle.glcm.opatch.common.api.alias.MaintenanceAlias;
import oracle.glcm.opatch.common.api.alias.MaintenanceAliasException;
import oracle.glcm.opatch.common.api.alias.MaintenanceAliasService;
import oracle.glcm.opatch.common.helpers.MaintenanceAliasInfoHelper;
import oracle.glcm.opatch.common.impl.dao.MaintenanceAliasInfoDAO;

/**
 * Maintenance alias info of an Oracle home. The edits are kept in memory only,
 * the info file is never saved.
 */
public class MaintenanceAliasServiceImpl implements MaintenanceAliasService {
	private MaintenanceAliasInfoDAO _dao;

	public MaintenanceAliasServiceImpl(String oracleHome) throws MaintenanceAliasException {
		_dao = MaintenanceAliasInfoHelper.getInstance().getMaintenanceAliasInfoDAO(oracleHome);
		// Validation runs here on the loaded info, and again with each new alias in
		// addMaintenanceAlias.
		MaintenanceAliasInfoHelper.getInstance().validatesMaintenanceAliases(_dao);
	}

	MaintenanceAliasInfoDAO getMaintenanceAliasInfoDAO() {
		return _dao;
	}

	@Override
	public boolean addMaintenanceAlias(MaintenanceAlias maintenanceAlias) throws MaintenanceAliasException {
		MaintenanceAliasInfoHelper.getInstance().validatesMaintenanceAliases(_dao, maintenanceAlias);
		String key = maintenanceAlias.getMaintenanceAliasKey();
		// Validation comes first; a key already in use then turns the add into a no-op returning
		// false.
		if (findAlias(key) != null) {
			return false;
		}
		_dao.addMaintenanceAlias(maintenanceAlias.getProductFamily(), key, maintenanceAlias.getProduct(),
				maintenanceAlias.getBundleType(), maintenanceAlias.getVersion(), maintenanceAlias.getTimestamp(),
				maintenanceAlias.getPatchType(), maintenanceAlias.getPatchLevel());
		// A mapping is written even when all three artifact collections are empty.
		_dao.addMapping(key, toArtifactRefs(maintenanceAlias.getComponents()),
				toArtifactRefs(maintenanceAlias.getFeatureSets()), toArtifactRefs(maintenanceAlias.getDistributions()));
		return true;
	}

	/**
	 * Overwrites every stored field except the key in place; unlike add, nothing is validated and
	 * the mapping is left as it was.
	 */
	@Override
	public boolean updateMaintenanceAlias(MaintenanceAlias maintenanceAlias) {
		MaintenanceAliasType alias = findAlias(maintenanceAlias.getMaintenanceAliasKey());
		if (alias == null) {
			return false;
		}
		alias.setProductFamily(maintenanceAlias.getProductFamily());
		alias.setProduct(maintenanceAlias.getProduct());
		alias.setBundleType(maintenanceAlias.getBundleType());
		alias.setVersion(maintenanceAlias.getVersion());
		alias.setTimestamp(maintenanceAlias.getTimestamp());
		alias.setPatchType(maintenanceAlias.getPatchType());
		alias.setPatchLevel(maintenanceAlias.getPatchLevel());
		return true;
	}

	// Removes the alias together with its mapping
	@Override
	public boolean deleteMaintenanceAlias(MaintenanceAlias maintenanceAlias) {
		MaintenanceAliasType alias = findAlias(maintenanceAlias.getMaintenanceAliasKey());
		if (alias == null) {
			return false;
		}
		_dao.getAliases().remove(alias);
		// Aliases and mappings are separate lists, so the mapping is removed by its own lookup on
		// the same key.
		_dao.getMappings().remove(findMapping(maintenanceAlias.getMaintenanceAliasKey()));
		return true;
	}

	@Override
	public boolean addMaintenanceAliasMapping(String maintenanceAliasKey, ArtifactReference artifact) {
		MappingType mapping = findMapping(maintenanceAliasKey);
		if (mapping == null) {
			if (findAlias(maintenanceAliasKey) == null) {
				return false;
			}
			// An alias that exists without a mapping gets a new one first; the new entry is then
			// found again by key.
			_dao.addMapping(maintenanceAliasKey, null, null, null);
			mapping = findMapping(maintenanceAliasKey);
		}
		List<ArtifactRefType> artifacts = getArtifacts(mapping, artifact);
		// Duplicates need both name and version to match: with x 1.0 listed, adding x 2.0 succeeds
		// and adding x 1.0 returns false.
		if (findArtifact(artifacts, artifact.getName(), artifact.getVersion()) != null) {
			return false;
		}
		artifacts.add(toArtifactRef(artifact));
		return true;
	}

	// Changes the version of the artifact with the same name
	@Override
	public boolean updateMaintenanceAliasMapping(String maintenanceAliasKey, ArtifactReference artifact) {
		MappingType mapping = findMapping(maintenanceAliasKey);
		// Matching by name alone means only the first same-named ref in that type's list is
		// changed.
		ArtifactRefType ref = mapping == null ? null : findArtifact(getArtifacts(mapping, artifact), artifact.getName(), null);
		if (ref == null) {
			return false;
		}
		ref.setVersion(artifact.getVersion());
		return true;
	}

	@Override
	public boolean deleteMaintenanceAliasMapping(String maintenanceAliasKey, ArtifactReference artifact) {
		MappingType mapping = findMapping(maintenanceAliasKey);
		if (mapping == null) {
			return false;
		}
		List<ArtifactRefType> artifacts = getArtifacts(mapping, artifact);
		ArtifactRefType ref = findArtifact(artifacts, artifact.getName(), artifact.getVersion());
		// Nothing is removed, and false is returned, unless a ref with that name and version
		// exists; the mapping stays even if left empty.
		return ref != null && artifacts.remove(ref);
	}

	/**
	 * Calls equals on the argument, so a null key throws NullPointerException; findMapping does
	 * the same.
	 */
	private MaintenanceAliasType findAlias(String maintenanceAliasKey) {
		for (MaintenanceAliasType alias : _dao.getAliases()) {
			if (maintenanceAliasKey.equals(alias.getMaintenanceAliasKey())) {
				return alias;
			}
		}
		return null;
	}

	private MappingType findMapping(String maintenanceAliasKey) {
		for (MappingType mapping : _dao.getMappings()) {
			if (maintenanceAliasKey.equals(mapping.getMaintenanceAliasKey())) {
				return mapping;
			}
		}
		return null;
	}

	// The list of the mapping that holds artifacts of the type of the given one
	private List<ArtifactRefType> getArtifacts(MappingType mapping, ArtifactReference artifact) {
		// Any ArtifactReference that is not an ArtifactReferenceImpl throws ClassCastException;
		// every type other than component and featureSet falls to the distribution list.
		switch (((ArtifactReferenceImpl) artifact).getArtifactType()) {
		case component:
			return mapping.getComponent();
		case featureSet:
			return mapping.getFeatureSet();
		default:
			return mapping.getDistribution();
		}
	}

	// A null version matches any version
	private ArtifactRefType findArtifact(List<ArtifactRefType> artifacts, String name, String version) {
		for (ArtifactRefType ref : artifacts) {
			if (name.equals(ref.getName()) && (version == null || version.equals(ref.getVersion()))) {
				return ref;
			}
		}
		return null;
	}

	private List<ArtifactRefType> toArtifactRefs(Collection<ArtifactReference> artifacts) {
		List<ArtifactRefType> refs = new ArrayList<ArtifactRefType>();
		for (ArtifactReference artifact : artifacts) {
			refs.add(toArtifactRef(artifact));
		}
		return refs;
	}

	private ArtifactRefType toArtifactRef(ArtifactReference artifact) {
		// Only name and version are copied; the artifact's type is expressed by the list the ref
		// goes into.
		ArtifactRefType ref = new ArtifactRefType();
		ref.setName(artifact.getName());
		ref.setVersion(artifact.getVersion());
		return ref;
	}
}
