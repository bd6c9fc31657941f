/*
 * Exposes a generated ParameterType's name and value through the PatchConfigActionParam interface,
 * reading and writing the wrapped record directly so changes reach whoever holds it. The protected
 * constructor starts from an empty record. The static convertToParameterType copies any
 * implementation's name and value into a new, independent ParameterType.
 */
package oracle.glcm.opatch.common.impl;

import oracle.glcm.opatch.common.api.PatchConfigActionParam;
import oracle.glcm.opatch.common.impl.pad.ParameterType;

/**
 *  A class for PatchConfigActionParam Interface
 */
public class PatchConfigActionParamImpl implements PatchConfigActionParam {

  private ParameterType param = null;

  public PatchConfigActionParamImpl(ParameterType pt) {
    param = pt;
  }

  protected PatchConfigActionParamImpl() { 
    param = new ParameterType();
  }

  /// methods implementation ///
  public String getName() {
    return param.getName();
  } // can be null

  public String getValue() {
    return param.getValue();
  } // can be null 

  public void setName(String name) {
    param.setName(name);
  }

  public void setValue(String value) {
    param.setValue(value);
  }

  /////helpers ///////
  public static ParameterType convertToParameterType(PatchConfigActionParam pcat) {
    ParameterType pt = new ParameterType();

    pt.setName(pcat.getName());
    pt.setValue(pcat.getValue());

    return pt;
  }

}
