/*
 * Changeable description of one configuration action of a patch: identity, category, order,
 * failure mode, parameters, its own inventory entry reference and prerequisite references. Each
 * getter has a matching setter. The two create methods make the nested param and reference
 * objects, which callers fill in and pass back through setParameters or the reference setters.
 */
package oracle.glcm.opatch.common.api;

import java.util.List;

public interface PatchConfigAction {
    String getId();

    String getType();

    String getName();

    List<String> getCategory();

    InventoryEntryReferenceType getInventoryEntryReference();

    List<InventoryEntryReferenceType> getPrereqInventoryEntryReference();

    List<String> getExecutionDirective();

    List<String> getLifecycleHint();

    /**
     * Order is a String here, unlike the double order values in PatchActions.
     */
    String getOrder();

    String getFailureMode();

    List<PatchConfigActionParam> getParameters();

    String getPatchUptimeOption();

    String getComponentName();

    String getComponentVersion();

    void setId(String id);

    void setType(String type);

    void setName(String name);

    void setCategory(List<String> categories);

    void setInventoryEntryReference(InventoryEntryReferenceType ieft);

    void setPrereqInventoryEntryReference(List<InventoryEntryReferenceType> iertList);

    void setExecutionDirective(List<String> directives);

    void setLifecycleHint(List<String> lifecycleHints);

    void setOrder(String order);

    void setFailureMode(String failureMode);

    void setParameters(List<PatchConfigActionParam> pcapList);

    void setPatchUptimeOption(String uptimeOption);

    void setComponentName(String componentName);

    void setComponentVersion(String componentVersion);

    PatchConfigActionParam createPatchConfigActionParam();

    InventoryEntryReferenceType createInventoryEntryReferenceType();
}
