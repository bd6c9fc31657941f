package oracle.glcm.opatch.common.api;

/**
 * A changeable name-value String pair, made by PatchConfigAction.createPatchConfigActionParam.
 */
public interface PatchConfigActionParam {
    String getName();

    String getValue();

    void setName(String name);

    void setValue(String value);
}
