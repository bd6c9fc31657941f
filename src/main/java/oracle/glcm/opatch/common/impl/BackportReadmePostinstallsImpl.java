/*
 * Wraps a pad-layer holder of post-install readme lines, exposing the lines, replacing them in
 * place, and rendering them as multi-line text.
 */
package oracle.glcm.opatch.common.impl;

import java.util.Collection;

import oracle.glcm.opatch.common.api.BackportReadmePostinstalls;
import oracle.glcm.opatch.common.impl.pad.BackportReadmePostinstallType;

public class BackportReadmePostinstallsImpl implements BackportReadmePostinstalls {
  private BackportReadmePostinstallType _backportReadmePostinstallType;


  public BackportReadmePostinstallsImpl(BackportReadmePostinstallType backportReadmePostinstallType) {
    this._backportReadmePostinstallType = backportReadmePostinstallType;
  }

  /**
   * The no-argument form starts with a fresh holder so the setter has somewhere to write; the
   * other constructor keeps the holder it is given.
   */
  public BackportReadmePostinstallsImpl() {
    this._backportReadmePostinstallType = new BackportReadmePostinstallType();
  }

  @Override
  public Collection<String> getBackportReadmePostinstall() {
    if (_backportReadmePostinstallType != null) {
      return _backportReadmePostinstallType.getBackportReadmePostinstall();
    }
    return null;
  }

  /**
   * Clears before adding, so the holder ends with exactly the given lines in their iteration
   * order.
   */
  public void setBackportReadmePostinstall(Collection<String> backportReadmePostinstalls) {
    _backportReadmePostinstallType.getBackportReadmePostinstall().clear();
    _backportReadmePostinstallType.getBackportReadmePostinstall().addAll(backportReadmePostinstalls);
  }

  /**
   * Lines are joined by the platform line separator with none leading; a missing holder or a null
   * or empty list yields "". The separator is added only once the buffer is non-empty, so an empty
   * first line means the second line follows with no separator.
   */
  public String toString() {
    if (_backportReadmePostinstallType != null
        && _backportReadmePostinstallType.getBackportReadmePostinstall() != null
        && !_backportReadmePostinstallType.getBackportReadmePostinstall().isEmpty()) {
      StringBuffer sb = new StringBuffer();

      for (String backportReadmePostInstall : _backportReadmePostinstallType.getBackportReadmePostinstall()) {
        if (sb.length() == 0) {
          sb.append(backportReadmePostInstall);
        } else {
          sb.append(System.getProperty("line.separator") + backportReadmePostInstall);
        }
      }
      return sb.toString();
    }
    return "";
  }
}
