/*
 * Holds a version string and two flags, one for next generation and one for cumulative upgrade
 * patching support, set once in the constructor and exposed only through getters.
 */
package oracle.glcm.opatch.common.impl.install;

import oracle.glcm.opatch.common.api.install.VersionInfo;

public class VersionInfoImpl implements VersionInfo {

        private String _version;
        private boolean _nextGen;
        private boolean _cupSupported;

        public VersionInfoImpl(String version, boolean nextGen, boolean cupSupported) {
            _version = version;
            _nextGen = nextGen;
            _cupSupported = cupSupported;
        }

        public String getVersion() {
            return _version;
        }

        public boolean isNextGen() {
            return _nextGen;
        }

        /**
         * Returns the cupSupported flag given to the constructor.
         */
        public boolean isCumulativeUpgradePatchingSupported() {
            return _cupSupported;
        }


}
