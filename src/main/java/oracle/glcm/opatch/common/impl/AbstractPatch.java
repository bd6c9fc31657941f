/*
 * Shared base for patch kinds: subclasses supply a factory that builds a patch from a directory,
 * and inherit hash computation that looks up a named hash function and runs it over the patch
 * location and its sub-patches.
 */
package oracle.glcm.opatch.common.impl;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.logging.Logger;

import oracle.glcm.opatch.common.api.InvalidPatchMetadataException;
import oracle.glcm.opatch.common.api.Patch;
import oracle.glcm.opatch.common.api.PatchMetadataLoadingException;
import oracle.glcm.opatch.common.api.PatchNotFoundException;
import oracle.glcm.opatch.common.impl.patchhash.HashComputeFunction;

public abstract class AbstractPatch {

  private final Logger logger = Logger.getLogger(this.getClass().getName());

  protected abstract AbstractPatch createPatch(String patchLoc)
      throws PatchNotFoundException, PatchMetadataLoadingException,
      InvalidPatchMetadataException;

  /**
   * Returns null instead of throwing when the function name is unknown or hashing fails with a
   * missing algorithm or an I/O error; each failure is only logged, so callers must treat null as
   * a hash that could not be computed.
   */
  public String calculateHash(String function, String patchLocation,
                              List<Patch> subpatchObjs) {
    HashComputeFunction hashFunc = HashComputeFunction.getHashFunction(function);
    String hash = null;
    if (hashFunc != null) {
      try {
        hash = hashFunc.computeHash(patchLocation, subpatchObjs);
      } catch (NoSuchAlgorithmException e) {
        logger.severe("Hash algorithm invalid: " + e.getMessage());
      } catch (IOException e) {
        logger.severe("IO error when reading hash data: " + e.getMessage());
      }
    } else {
      logger.severe("Invalid hash function: " + function);
    }
    return hash;
  }

}
