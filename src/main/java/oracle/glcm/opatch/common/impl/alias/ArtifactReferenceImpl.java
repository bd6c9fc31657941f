/*
 * Holds a name, version and artifact type that are fixed once built. The private constructor means
 * instances only come from the nested builder, which stores its three arguments and creates a new
 * instance on each build() call. Equality and hashing ignore the type, so a component and a
 * feature set with the same name and version are equal and collapse in a HashSet.
 */
package oracle.glcm.opatch.common.impl.alias;

import oracle.glcm.opatch.common.api.alias.ArtifactReference;
import oracle.glcm.opatch.common.api.alias.ArtifactReferenceBuilder;

public class ArtifactReferenceImpl implements ArtifactReference {

  private String _name;
  private String _version;
  private ArtifactType _type;

  /**
   * The lowercase constant names are what name() and toString() return.
   */
  public static enum ArtifactType {
    component, featureSet, distribution
  }

  public static class ArtifactReferenceBuilderImpl implements ArtifactReferenceBuilder {
    private String _name;
    private String _version;
    private ArtifactType _type;

    public ArtifactReferenceBuilderImpl(String name, String version, ArtifactType type) {
      _name = name;
      _version = version;
      _type = type;
    }

    @Override
    public ArtifactReference build() {
      return new ArtifactReferenceImpl(this);
    }
  }
  
  private ArtifactReferenceImpl(ArtifactReferenceBuilderImpl builder) {
	    this._name = builder._name;
	    this._version = builder._version;
	    this._type = builder._type;
	  }

  @Override
  public String getName() {
    return _name;
  }

  @Override
  public String getVersion() {
    return _version;
  }
  
  public ArtifactType getArtifactType() {
	 return _type;
  }
  
  @Override
  public int hashCode() {
    // The hash is 31 * (31 * 7 + name hash) + version hash; the type is left out so hashing agrees
    // with equals.
    int result = 7;
    result = 31 * result + _name.hashCode();
    result = 31 * result + _version.hashCode();
    return result;
  }
  
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }

    // Any ArtifactReference implementation can be equal to this one if its name and version match.
    if (!(o instanceof ArtifactReference))
      return false;

    ArtifactReference ref = (ArtifactReference) o;

    return ref.getName().equals(this.getName()) && ref.getVersion().equals(this.getVersion());
  }
  
  @Override
  public String toString() {
    // Renders as name and version separated by one space, for example "core 1.0".
    return this.getName() + " " + this.getVersion();
  }
}
