/*
 * Pairs one inventory component with its changeable check Result and a free-text details string.
 */
package oracle.glcm.opatch.common.api;

public interface ComponentCheckResult {
    PatchInventory.Component getComponent();

    Result getResult();

    void setResult(Result result);

    String getDetails();

    void setDetails(String details);
}
