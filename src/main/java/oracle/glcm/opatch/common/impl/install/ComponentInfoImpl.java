/*
 * Holds a component's name, version, optional patch level and reference count, with value equality
 * over the first three.
 */
package oracle.glcm.opatch.common.impl.install;

import oracle.glcm.opatch.common.api.install.ComponentInfo;

public class ComponentInfoImpl implements ComponentInfo {
    private String _name;
    private String _version;
    private String _patchLevel;
    private int _refCount;

    public ComponentInfoImpl(String name, String version, String patchLevel, int refCount) {
        // Name and version must be non-empty because equals, hashCode and toString call methods on
        // them without null checks; patch level may be null.
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("The component name provided was null or empty.");
        }
        if (version == null || version.isEmpty()) {
            throw new IllegalArgumentException("The component version provided was null or empty.");
        }
        
        _name = name;
        _version = version;
        _patchLevel = patchLevel;
        _refCount = refCount;
    }

    public String getName() {
        return _name;
    }
    
    public void setName(String name) {
        _name = name;
    }

    public String getVersion() {
        return _version;
    }
    
    public void setVersion(String version) {
        _version = version;
    }

    public String getPatchLevel() {
        return _patchLevel;
    }

    public void setPatchLevel(String patchLevel) {
        _patchLevel = patchLevel;
    }

    public int getRefCount() {
        return _refCount;
    }
    
    public void setRefCount(int refCount) {
        _refCount = refCount;
    }

    /**
     * The reference count is not compared, so two entries that differ only in count are equal.
     */
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ComponentInfoImpl)) return false;

        ComponentInfoImpl that = (ComponentInfoImpl) o;

        if (!getName().equals(that.getName())) return false;
        if (!getVersion().equals(that.getVersion())) return false;
        return getPatchLevel() != null ? getPatchLevel().equals(that.getPatchLevel()) : that.getPatchLevel() == null;
    }

    /**
     * Changing name, version or patch level changes this hash, so don't change them while the
     * object is a key in a hash map or set. Example: name "a", version "b" and no patch level give
     * 97*31+98=3105, then 3105*31+0=96255.
     */
    @Override public int hashCode() {
        int result = getName().hashCode();
        result = 31 * result + getVersion().hashCode();
        result = 31 * result + (getPatchLevel() != null ? getPatchLevel().hashCode() : 0);
        return result;
    }

    /**
     * Gives "db 19.0 (patch-level 3)", or just "db 19.0" when the patch level is null.
     */
    @Override public String toString() {
        return getName() + " " + getVersion() + (getPatchLevel() != null ? " (patch-level " + getPatchLevel() + ")" : "");
    }

}
