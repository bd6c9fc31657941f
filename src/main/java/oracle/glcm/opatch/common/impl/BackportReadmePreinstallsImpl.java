/*
 * Wraps a pad-layer holder of pre-install readme lines, exposing the lines, replacing them in
 * place, and rendering them as multi-line text.
 */
package oracle.glcm.opatch.common.impl;

import java.util.Collection;

import oracle.glcm.opatch.common.api.BackportReadmePreinstalls;
import oracle.glcm.opatch.common.impl.pad.BackportReadmePreinstallType;

public class BackportReadmePreinstallsImpl implements BackportReadmePreinstalls {
  private BackportReadmePreinstallType _backportReadmePreinstallType;


  public BackportReadmePreinstallsImpl(BackportReadmePreinstallType backportReadmePreinstallType) {
    this._backportReadmePreinstallType = backportReadmePreinstallType;
  }

  /**
   * The no-argument form supplies a fresh holder for the setter to fill; the other constructor
   * keeps the holder it is given.
   */
  public BackportReadmePreinstallsImpl() {
    this._backportReadmePreinstallType = new BackportReadmePreinstallType();
  }

  @Override
  public Collection<String> getBackportReadmePreinstall() {
    if (_backportReadmePreinstallType != null) {
      return _backportReadmePreinstallType.getBackportReadmePreinstall();
    }
    return null;
  }

  /**
   * Clears before adding, so the holder ends with exactly the given lines in their iteration
   * order.
   */
  public void setBackportReadmePreinstall(Collection<String> backportReadmePreinstalls) {
    _backportReadmePreinstallType.getBackportReadmePreinstall().clear();
    _backportReadmePreinstallType.getBackportReadmePreinstall().addAll(backportReadmePreinstalls);
  }

  /**
   * Joins lines with the platform line separator and none leading; a missing holder or a null or
   * empty list gives "". Since the separator depends on the buffer being non-empty, an empty first
   * line makes the second line follow with no separator.
   */
  public String toString() {
    if (_backportReadmePreinstallType != null
        && _backportReadmePreinstallType.getBackportReadmePreinstall() != null
        && !_backportReadmePreinstallType.getBackportReadmePreinstall().isEmpty()) {
      StringBuffer sb = new StringBuffer();

      for (String backportReadmePreInstall : _backportReadmePreinstallType.getBackportReadmePreinstall()) {
        if (sb.length() == 0) {
          sb.append(backportReadmePreInstall);
        } else {
          sb.append(System.getProperty("line.separator") + backportReadmePreInstall);
        }
      }
      return sb.toString();
    }
    return "";
  }
}
