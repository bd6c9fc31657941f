/*
 * Holds the fields of a maintenance alias and a collection of artifact references. The nested
 * builder takes every field except patch level in its constructor, takes patch level through a
 * chainable setter, and copies all of them into a new instance on build().
 * getCompleteMaintenanceAlias assembles a display string from the non-null fields. The component,
 * feature-set and distribution getters filter the mapping by artifact type into new sets. Equality
 * compares the assembled display strings, while the hash uses product and version.
 */
package oracle.glcm.opatch.common.impl.alias;

import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import oracle.glcm.opatch.common.api.alias.ArtifactReference;
import oracle.glcm.opatch.common.api.alias.MaintenanceAlias;
import oracle.glcm.opatch.common.api.alias.MaintenanceAliasBuilder;

public class MaintenanceAliasImpl implements MaintenanceAlias {
  private String _productFamily;
  private String _maintenanceAliasKey;
  private String _product;
  private String _bundleType;
  private String _version;
  private String _timestamp;
  private String _patchType;
  private String _patchLevel;
  /**
   * This is the same collection object the builder received; the constructor stores the reference.
   */
  private Collection<ArtifactReference> _mapping;

  public static class MaintenanceAliasBuilderImpl implements MaintenanceAliasBuilder {
    private String _productFamily;
    private String _maintenanceAliasKey;
    private String _product;
    private String _bundleType;
    private String _version;
    private String _timestamp;
    private String _patchType;
    private String _patchLevel;
    private Collection<ArtifactReference> _mapping;

    public MaintenanceAliasBuilderImpl(String productFamily, String maintenanceAliasKey, 
    		String product, String bundleType, String version, String timestamp, String patchType, Collection<ArtifactReference> mapping) {
      _productFamily = productFamily;
      _maintenanceAliasKey = maintenanceAliasKey;
      _product = product;
      _bundleType = bundleType;
      _version = version;
      _timestamp = timestamp;
      _patchType = patchType;
      _mapping = mapping;
    }

    @Override
    public MaintenanceAliasBuilder setPatchLevel(String patchLevel) {
      _patchLevel = patchLevel;
      return this;
    }

    @Override
    public MaintenanceAlias build() {
      MaintenanceAliasImpl impl = new MaintenanceAliasImpl(this);
      // Patch level is copied here rather than in the constructor, so each build() takes the
      // builder's current value.
      impl._patchLevel = _patchLevel;
      return impl;
    }
  }

  private MaintenanceAliasImpl(MaintenanceAliasBuilderImpl builder) {
    _productFamily = builder._productFamily;
    _maintenanceAliasKey = builder._maintenanceAliasKey;
    _product = builder._product;
    _bundleType = builder._bundleType;
    _version = builder._version;
    _timestamp = builder._timestamp;
    _patchType = builder._patchType;
    _mapping = builder._mapping;
  }

  @Override
  public String getMaintenanceAliasKey() {
    return _maintenanceAliasKey;
  }

  public Collection<ArtifactReference> getMapping() {
    return _mapping;
  }

  @Override
  public String getCompleteMaintenanceAlias() {
    // With product "P", no bundle type, version "1.0", timestamp "T" and patch type "X", the
    // result is "P 1.0 (T)(X)". If the last value present is product, bundle type or version, a
    // trailing space remains. Family, key and patch level are never included.
    StringBuilder builder = new StringBuilder();
    String separator = " ";
    if (_product != null) {
      builder.append(_product);
      builder.append(separator);
    }
    if (_bundleType != null) {
      builder.append(_bundleType);
      builder.append(separator);
    }
    if (_version != null) {
      builder.append(_version);
      builder.append(separator);
    }
    if (_timestamp != null) {
      builder.append("(");
      builder.append(_timestamp);
      builder.append(")");
    }
    if (_patchType != null) {
      builder.append("(");
      builder.append(_patchType);
      builder.append(")");
    }
    return builder.toString();
  }

  @Override
  public String getProduct() {
    return _product;
  }

  @Override
  public String getProductFamily() {
    return _productFamily;
  }

  @Override
  public String getBundleType() {
    return _bundleType;
  }

  @Override
  public String getVersion() {
    return _version;
  }

  @Override
  public String getTimestamp() {
    return _timestamp;
  }

  @Override
  public String getPatchType() {
    return _patchType;
  }

  @Override
  public Collection<ArtifactReference> getComponents() {
    Set<ArtifactReference> comps = new HashSet<>();
    for (ArtifactReference artifactRef : _mapping) {
      // Every mapping entry must be an ArtifactReferenceImpl for this cast to work. The HashSet
      // drops entries with the same name and version.
      if (((ArtifactReferenceImpl) artifactRef).getArtifactType().equals(ArtifactReferenceImpl.ArtifactType.component)) {
        comps.add(artifactRef);
      }
    }
    return comps;
  }

  @Override
  public Collection<ArtifactReference> getFeatureSets() {
    Set<ArtifactReference> featuresets = new HashSet<>();
    for (ArtifactReference artifactRef : _mapping) {
      if (((ArtifactReferenceImpl) artifactRef).getArtifactType().equals(ArtifactReferenceImpl.ArtifactType.featureSet)) {
        featuresets.add(artifactRef);
      }
    }
    return featuresets;
  }

  @Override
  public Collection<ArtifactReference> getDistributions() {
    Set<ArtifactReference> distributions = new HashSet<>();
    for (ArtifactReference artifactRef : _mapping) {
      if (((ArtifactReferenceImpl) artifactRef).getArtifactType().equals(ArtifactReferenceImpl.ArtifactType.distribution)) {
        distributions.add(artifactRef);
      }
    }
    return distributions;
  }

  @Override
  public int hashCode() {
    int result = 7;
    // Objects.hashCode turns a null product or version into 0 instead of throwing.
    result = 31 * result + Objects.hashCode(this.getProduct());
    result = 31 * result + Objects.hashCode(this.getVersion());
    return result;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }

    if (!(o instanceof MaintenanceAlias))
      return false;

    MaintenanceAlias c = (MaintenanceAlias) o;

    // Only the rendered string counts, so family, key, patch level and mapping do not affect
    // equality, and any MaintenanceAlias implementation can match.
    return c.getCompleteMaintenanceAlias().equals(this.getCompleteMaintenanceAlias());
  }

  @Override
  public String getPatchLevel() {
    return _patchLevel;
  }
}
