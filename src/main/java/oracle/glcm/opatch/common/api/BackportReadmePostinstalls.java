/*
 * Carries a backport's post-install readme lines as a string collection, with getter and setter.
 */
package oracle.glcm.opatch.common.api;

import java.util.Collection;

public interface BackportReadmePostinstalls {
    Collection<String> getBackportReadmePostinstall();

    void setBackportReadmePostinstall(Collection<String> backportReadmePostinstalls);
}
