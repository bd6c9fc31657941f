/*
 * Collects per-component check results for one patch and derives an overall Result from them.
 */
package oracle.glcm.opatch.common.api;

import java.util.Map;
import java.util.Set;

public interface PatchCheckResults {
    Patch getPatch();

    Map<PatchInventory.Component, ComponentCheckResult> getComponentCheckResults();

    ComponentCheckResult getComponentCheckResult(PatchInventory.Component component);

    // the most severe result of all components
    Result getHighLevelResult();

    void setResult(PatchInventory.Component component, Result result, String details);

    /**
     * Varargs filter returning the component results whose Result is one of those passed.
     */
    Set<ComponentCheckResult> getComponentCheckResults(Result... results);

    // the results ERR_NOT_FOUND and VERSION_MISMATCH
    Set<ComponentCheckResult> getFailureResults();
}
