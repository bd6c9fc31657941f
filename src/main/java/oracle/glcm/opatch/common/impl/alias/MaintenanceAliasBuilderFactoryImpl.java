/*
 * Stateless factory that returns builders for artifact references and maintenance aliases. Each
 * artifact method fixes one ArtifactType and passes name and version through. The alias method
 * hands every argument to MaintenanceAliasBuilderImpl. Because both implementation constructors
 * are private, these builders are the way callers obtain instances. MaintenanceAliasImpl casts
 * mapping entries to ArtifactReferenceImpl, which the artifact builders here satisfy.
 */
package oracle.glcm.opatch.common.impl.alias;

import java.util.List;

import oracle.glcm.opatch.common.api.alias.ArtifactReference;
import oracle.glcm.opatch.common.api.alias.ArtifactReferenceBuilder;
import oracle.glcm.opatch.common.api.alias.MaintenanceAliasBuilder;
import oracle.glcm.opatch.common.api.alias.MaintenanceAliasBuilderFactory;

public class MaintenanceAliasBuilderFactoryImpl implements MaintenanceAliasBuilderFactory {

  @Override
  public ArtifactReferenceBuilder getComponentArtifactReferenceBuilder(String name, String version) {
    return new ArtifactReferenceImpl.ArtifactReferenceBuilderImpl(name, version, ArtifactReferenceImpl.ArtifactType.component);
  }

  @Override
  public ArtifactReferenceBuilder getFeatureSetArtifactReferenceBuilder(String name, String version) {
    return new ArtifactReferenceImpl.ArtifactReferenceBuilderImpl(name, version, ArtifactReferenceImpl.ArtifactType.featureSet);
  }

  @Override
  public ArtifactReferenceBuilder getDistributionArtifactReferenceBuilder(String name, String version) {
    return new ArtifactReferenceImpl.ArtifactReferenceBuilderImpl(name, version, ArtifactReferenceImpl.ArtifactType.distribution);
  }

  @Override
  public MaintenanceAliasBuilder getMaintenanceAliasBuilder(String productFamily, String maintenanceAliasKey, 
		  String product, String bundleType, String version, String timestamp, String patchType, List<ArtifactReference> mapping) {
    return new MaintenanceAliasImpl.MaintenanceAliasBuilderImpl(productFamily, maintenanceAliasKey, product, bundleType, version, 
    		timestamp, patchType, mapping);
  }

}
