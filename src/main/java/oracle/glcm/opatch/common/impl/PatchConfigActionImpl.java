/*
 * Adapts a generated ActionType record to the PatchConfigAction interface, holding it in one field
 * that every getter reads and every setter writes. Scalar getters return the record's values as
 * they are, except the uptime option, which is upper-cased. References and parameters are wrapped
 * in fresh InventoryEntryReferenceImpl and PatchConfigActionParamImpl objects on each call. List
 * setters append to the record's lists instead of replacing them. The static convertToActionType
 * copies any PatchConfigAction, from any implementation, into a new ActionType.
 */
package oracle.glcm.opatch.common.impl;

import java.util.ArrayList;
import java.util.List;

import oracle.glcm.opatch.common.api.InventoryEntryReferenceType;
import oracle.glcm.opatch.common.api.PatchConfigAction;
import oracle.glcm.opatch.common.api.PatchConfigActionParam;
import oracle.glcm.opatch.common.impl.pad.ActionType;
import oracle.glcm.opatch.common.impl.pad.InventoryEntryReference;
import oracle.glcm.opatch.common.impl.pad.ParameterType;

/**
 *  A class for PatchConfigAction Interface
 */
public class PatchConfigActionImpl implements PatchConfigAction {

  /**
   * The record is shared with whoever passed it in, so changes made here are seen by the holder of
   * that ActionType, such as the PatchDeploy it came from.
   */
  private ActionType action = null;

  public PatchConfigActionImpl(ActionType action) {
    this.action = action;
  }

  /**
   * Starts from an empty ActionType, for building a new action, as
   * PatchDeployArtifactImpl.createPatchConfigAction does.
   */
  protected PatchConfigActionImpl() { 
    action = new ActionType();
  }

  /// methods implementation ///
  public List<String> getCategory() {
    return action.getCategory();
  }

  public List<String> getExecutionDirective() {
    return action.getExecutionDirective();
  }

  public String getId() {
    return action.getId(); // can be null
  }

  public InventoryEntryReferenceType getInventoryEntryReference() {
    // Returns null when the record has no reference; otherwise it returns a new wrapper around the
    // same InventoryEntryReference on each call.
    InventoryEntryReference ief = action.getInventoryEntryReference();
    if (ief != null) {
      return new InventoryEntryReferenceImpl(ief);
    } else {
      return null;
    }

  }

  public List<String> getLifecycleHint() {
    return action.getLifecycleHint();
  }

  public List<PatchConfigActionParam> getParameters() {
    // Builds a new list on every call, but each element wraps the record's own ParameterType.
    // Calling setName or setValue on a returned parameter therefore changes this action, while
    // adding to or removing from the returned list does not.
    List<PatchConfigActionParam> list = new ArrayList<PatchConfigActionParam>();
    List<ParameterType> pl = action.getParameter();
    for (ParameterType pt : pl) {
      list.add(new PatchConfigActionParamImpl(pt));
    }
    return list;
  }

  public String getType() {
    return action.getType(); // can be null
  }

  public String getFailureMode() {
    return action.getFailureMode();
  }

  public void setFailureMode(String failureMode) {
    action.setFailureMode(failureMode);
  }

  public void setId(String id) {
    action.setId(id);
  }

  public void setLifecycleHint(List<String> lifecycleHints) {
    // Appends to the existing hints and clears nothing, so calling this twice with the same
    // one-entry list leaves that entry twice.
    action.getLifecycleHint().addAll(lifecycleHints);
  }

  public void setParameters(List<PatchConfigActionParam> pcapList) {
    List<ParameterType> paramList = action.getParameter();
    for (PatchConfigActionParam pcap : pcapList) {
      // Each parameter is copied into a new ParameterType, so later edits to pcap do not reach
      // this action; parameters already present are kept.
      paramList.add(convertToParameterType(pcap));
    }
  }

  public void setType(String type) {
    action.setType(type);
  }

  public PatchConfigActionParam createPatchConfigActionParam() {
    // The new parameter is not attached to this action; pass it through setParameters to add a
    // copy of it.
    return new PatchConfigActionParamImpl();
  }

  ///// helpers ///

  private ParameterType convertToParameterType(PatchConfigActionParam pcap) {
    ParameterType pt = new ParameterType();
    pt.setName(pcap.getName());
    pt.setValue(pcap.getValue());

    return pt;
  }

  @Override
  public String getOrder() { 
    return action.getOrder();
  }

  @Override
  public String getName() { 
    return action.getName();
  }

  public String getPatchUptimeOption() {
    // Null stays null; any other value is upper-cased with the default locale, so rolling becomes
    // ROLLING.
    return action.getPatchUptimeOption() == null ? null : action.getPatchUptimeOption().toUpperCase();
  }

  public void setCategory(List<String> categories) {
    action.getCategory().addAll(categories);
  }

  public void setExecutionDirective(List<String> directives) {
    action.getExecutionDirective().addAll(directives);
  }

  public void setInventoryEntryReference(InventoryEntryReferenceType ieft) {
    // Replaces the single reference with a converted copy of ieft.
    action.setInventoryEntryReference(
      InventoryEntryReferenceImpl.convertToInventoryEntryReference(ieft));
  }

  public void setOrder(String order) {
    action.setOrder(order);
  }

  @Override
  public List<InventoryEntryReferenceType> getPrereqInventoryEntryReference() {
    List<InventoryEntryReferenceType> result = new ArrayList<InventoryEntryReferenceType>();
    // Wraps each prerequisite reference in a fresh list; an empty list in the record gives an
    // empty result.
    for (InventoryEntryReference ief : action.getPrereqInventoryEntryReference()) {
      result.add(new InventoryEntryReferenceImpl(ief));
    }
    return result;
  }

  /// helpers /////////
  public static ActionType convertToActionType(PatchConfigAction pca) {
    // Copies every field into a new record, converting references and parameters rather than
    // sharing them, so the result does not change when pca does. The uptime option is read through
    // pca.getPatchUptimeOption, so when pca is a PatchConfigActionImpl it is stored upper-cased.
    ActionType at = new ActionType();

    at.setId(pca.getId());
    at.setType(pca.getType());
    at.setName(pca.getName());
    at.getCategory().addAll(pca.getCategory());
    at.setInventoryEntryReference(InventoryEntryReferenceImpl.convertToInventoryEntryReference(pca.getInventoryEntryReference()));

    for (InventoryEntryReferenceType ieft : pca.getPrereqInventoryEntryReference()) {
      at.getPrereqInventoryEntryReference().add(InventoryEntryReferenceImpl.convertToInventoryEntryReference(ieft));
    }

    at.getExecutionDirective().addAll(pca.getExecutionDirective());
    at.getLifecycleHint().addAll(pca.getLifecycleHint());
    at.setOrder(pca.getOrder());
    at.setFailureMode(pca.getFailureMode());
    at.setPatchUptimeOption(pca.getPatchUptimeOption());
    at.setComponentName(pca.getComponentName());
    at.setComponentVersion(pca.getComponentVersion());

    List<PatchConfigActionParam> pcapList = pca.getParameters();
    for (PatchConfigActionParam pcap : pcapList) {
      at.getParameter().add(PatchConfigActionParamImpl.convertToParameterType(pcap));
    }
    return at;
  }

  public void setPrereqInventoryEntryReference(List<InventoryEntryReferenceType> iertList) {
    for (InventoryEntryReferenceType iert : iertList) {
      // Appends converted copies to the existing prerequisites, and earlier entries remain.
      action.getPrereqInventoryEntryReference().add(InventoryEntryReferenceImpl.convertToInventoryEntryReference(iert));
    }
  }

  public InventoryEntryReferenceType createInventoryEntryReferenceType() {
    return new InventoryEntryReferenceImpl();
  }

  public void setName(String name) {
    action.setName(name);
  }

  /**
   * {@inheritDoc}
   */
  public void setPatchUptimeOption(String uptimeOption) {
    // A null value is ignored, so the uptime option cannot be cleared through this setter.
    if (uptimeOption != null && action != null) {
      action.setPatchUptimeOption(uptimeOption);
    }
  }

  public String getComponentName() {
    return action.getComponentName();
  }

  public void setComponentName(String componentName) {
    // Null is ignored here, as it is for the uptime option.
    if (componentName != null && action != null) {
      action.setComponentName(componentName);
    }
  }

  public String getComponentVersion() {
    return action.getComponentVersion();
  }

  public void setComponentVersion(String componentVersion) {
    if (componentVersion != null && action != null) {
      action.setComponentVersion(componentVersion);
    }
  }

}
