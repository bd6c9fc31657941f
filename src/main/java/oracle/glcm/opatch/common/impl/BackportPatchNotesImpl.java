/*
 * Wraps a pad-layer notes holder and exposes its backport patch notes, letting callers replace the
 * notes in place and render them as one block of text.
 */
package oracle.glcm.opatch.common.impl;

import java.util.Collection;

import oracle.glcm.opatch.common.api.BackportPatchNotes;
import oracle.glcm.opatch.common.impl.pad.BackportPatchNotesType;

public class BackportPatchNotesImpl implements BackportPatchNotes {
  private BackportPatchNotesType _backportPatchNotesType;


  public BackportPatchNotesImpl(BackportPatchNotesType backportPatchNotesType) {
    this._backportPatchNotesType = backportPatchNotesType;
  }

  /**
   * The no-argument form starts with a fresh holder so the setter has somewhere to write; the
   * other constructor keeps whatever holder it is given.
   */
  public BackportPatchNotesImpl() {
    this._backportPatchNotesType = new BackportPatchNotesType();
  }

  @Override
  public Collection<String> getBackportPatchNote() {
    if (null != _backportPatchNotesType) {
      return _backportPatchNotesType.getBackportPatchNote();
    }
    return null;
  }

  /**
   * Clears first, so the holder ends with exactly the given notes in their iteration order rather
   * than appending to earlier ones.
   */
  public void setBackportPatchNotes(Collection<String> backportPatchNotes) {
    _backportPatchNotesType.getBackportPatchNote().clear();
    _backportPatchNotesType.getBackportPatchNote().addAll(backportPatchNotes);
  }

  /**
   * Joins notes with the platform line separator and puts none before the first, e.g. notes "a"
   * and "b" give "a", separator, "b"; a missing holder or a null or empty list yields "".
   */
  public String toString() {
    if (_backportPatchNotesType != null
        && _backportPatchNotesType.getBackportPatchNote() != null
        && !_backportPatchNotesType.getBackportPatchNote().isEmpty()) {
      StringBuffer sb = new StringBuffer();

      for (String backportPatchNotes : _backportPatchNotesType.getBackportPatchNote()) {
        if (sb.length() == 0) {
          sb.append(backportPatchNotes);
        } else {
          sb.append(System.getProperty("line.separator") + backportPatchNotes);
        }
      }
      return sb.toString();
    }
    return "";
  }
}
