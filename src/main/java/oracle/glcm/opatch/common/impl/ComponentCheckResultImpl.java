/*
 * Records the outcome of checking one inventory component: the component fixed at construction, a
 * result that defaults to NOT_EVALUATED, and optional details text. Equality and hashing depend
 * only on the component's name, version and patch level, so results for the same component
 * collapse in hash-based collections whatever their result or details.
 */
package oracle.glcm.opatch.common.impl;

import oracle.glcm.opatch.common.api.ComponentCheckResult;
import oracle.glcm.opatch.common.api.PatchInventory;
import oracle.glcm.opatch.common.api.Result;
import oracle.glcm.opatch.common.utils.LocalUtils;

public class ComponentCheckResultImpl implements ComponentCheckResult {

  private PatchInventory.Component _component;
  private Result _result = Result.NOT_EVALUATED;
  private String _details;

  /**
   * Rejecting null here lets toString, equals and hashCode dereference the component without
   * checks.
   */
  public ComponentCheckResultImpl(PatchInventory.Component component) {
    if (component == null) {
      throw new IllegalArgumentException(
          "The component provided was null.");
    }
    _component = component;
  }

  public PatchInventory.Component getComponent() {
    return _component;
  }


  public Result getResult() {
    return _result;
  }

  public void setResult(Result result) {
    // Null maps back to NOT_EVALUATED, so getResult never returns null.
    _result = result != null ? result : Result.NOT_EVALUATED;
  }

  public String getDetails() {
    return _details;
  }

  public void setDetails(String details) {
    _details = details;
  }

  /**
   * E.g. name "db", version "19.0", patch level "p1" and the default result give "Component db
   * 19.0 (patch-level p1) Result: NOT_EVALUATED"; the patch level and details are left out when
   * LocalUtils reports them null or empty.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();

    sb.append("Component ").append(getComponent().getName()).append(" ").append(getComponent().getVersion());
    if (!LocalUtils.isNullOrEmpty(getComponent().getPatchLevel(), true)) {
      sb.append(" (patch-level ").append(getComponent().getPatchLevel()).append(")");
    }
    sb.append(" Result: ").append(getResult());
    String details = getDetails();
    if (!LocalUtils.isNullOrEmpty(details, true)) {
      sb.append(" Details: ").append(details);
    }

    return sb.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (!(o instanceof ComponentCheckResultImpl)) {
      return false;
    }

    ComponentCheckResultImpl that = (ComponentCheckResultImpl) o;

    PatchInventory.Component thisComponent = getComponent();
    PatchInventory.Component thatComponent = that.getComponent();


    if (thisComponent.getName().equals(thatComponent.getName()) &&
        thisComponent.getVersion().equals(thatComponent.getVersion())) {

      String thisPatchLevel = thisComponent.getPatchLevel();
      String thatPatchLevel = thatComponent.getPatchLevel();

      // Patch levels match when both are null or the strings are equal; one null and one set
      // counts as different.
      return (thisPatchLevel != null && thisPatchLevel.equals(thatPatchLevel)) ||
          (thisPatchLevel ==null && thatPatchLevel == null);
    }
    return false;
  }

  @Override
  public int hashCode() {
    String thisName = getComponent().getName();
    String thisVersion = getComponent().getVersion();
    String thisPatchLevel = getComponent().getPatchLevel();

    // Combines the same three fields that equals compares with the usual 31 multiplier, with a
    // null field contributing 0.
    int result = (thisName != null ? thisName.hashCode() : 0);
    result = 31 * result + (thisVersion != null ? thisVersion.hashCode() : 0);
    result = 31 * result + (thisPatchLevel != null ? thisPatchLevel.hashCode() : 0);

    return result;
  }
}
