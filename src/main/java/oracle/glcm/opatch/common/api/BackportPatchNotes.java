/*
 * Exposes backport patch notes as a string collection, read and replaced whole.
 */
package oracle.glcm.opatch.common.api;

import java.util.Collection;

public interface BackportPatchNotes {
    Collection<String> getBackportPatchNote();

    void setBackportPatchNotes(Collection<String> backportPatchNotes);
}
