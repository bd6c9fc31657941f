/*
 * Wraps one bundle Subpatch and exposes its fields as strings, turning enum values into text on
 * each call. Equality and hashing use only the patch id, which is what lets getFixedBugs collapse
 * subpatches sharing an id into one map key.
 */
package oracle.glcm.opatch.common.impl;

import java.util.ArrayList;
import java.util.List;

import oracle.glcm.opatch.common.api.SystemSubpatchInfo;
import oracle.glcm.opatch.common.impl.bundle.Subpatch;
import oracle.glcm.opatch.common.impl.bundle.TargetType;

public class SystemSubpatchInfoImpl implements SystemSubpatchInfo {
  private Subpatch subpatch = null;

  public SystemSubpatchInfoImpl(Subpatch sp) {
    this.subpatch = sp;
  }

  public String getPatchId() {
    return subpatch.getPatchId();
  }

  public String getPatchUpi() {
    return subpatch.getUniquePatchId();
  }

  /**
   * A new list is built on every call, so changes to it do not reach the subpatch.
   */
  public List<String> getTargetTypes() {
    List<String> result = new ArrayList<String>();
    List<TargetType> ttList = subpatch.getTargetTypes().getTargetType();
    for(TargetType tt : ttList){
      result.add(tt.getType().name());
    }
    return result;
  }

  public String getPatchLocation() {
    return subpatch.getLocation();
  }

  public String getPatchType() {
    // Patch type and patching tool are rendered with value(), while target types use the enum
    // name().
    return subpatch.getPatchType().value();
  }

  public String getPatchingTool() {
    return subpatch.getPatchingTool().value();
  }

  public String getPlatform() {
    return subpatch.getPlatform();
  }

  @Override
  public int hashCode() {
    String patchId = this.subpatch.getPatchId();
    return patchId.hashCode();
  }

  /**
   * Only other SystemSubpatchInfoImpl objects can be equal; other SystemSubpatchInfo
   * implementations always compare false.
   */
  @Override
  public boolean equals(Object o) {
    return o instanceof SystemSubpatchInfoImpl && getPatchId().equals(((SystemSubpatchInfoImpl) o).getPatchId());
  }

  @Override
  public String toString(){
    // Output looks like (Patch
    // id:123,TargetTypes:[...],Platform:...,PatchType:...,PatchingTool:...).
    StringBuffer sb = new StringBuffer();
    sb.append("(Patch id:" + getPatchId());
    sb.append(",TargetTypes:" + getTargetTypes());
    sb.append(",Platform:" + getPlatform());
    sb.append(",PatchType:" + getPatchType());
    sb.append(",PatchingTool:" + getPatchingTool());
    sb.append(")");
    return sb.toString();
  }
}
