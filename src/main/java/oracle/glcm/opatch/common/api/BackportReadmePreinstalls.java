/*
 * Carries a backport's pre-install readme lines as a string collection, with getter and setter.
 */
package oracle.glcm.opatch.common.api;

import java.util.Collection;

public interface BackportReadmePreinstalls {
    Collection<String> getBackportReadmePreinstall();

    void setBackportReadmePreinstall(Collection<String> backportReadmePreinstalls);
}
