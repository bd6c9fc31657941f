/*
 * Writes a default patch-deploy XML file into a given directory and exposes the root element name
 * and namespace for that document, through a lazily created shared instance. generateDefault gets
 * a new artifact from PatchFactoryImpl, creates a temp file, sets the artifact's uptime option and
 * saves it there.
 */
package oracle.glcm.opatch.common.helpers;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

import oracle.glcm.opatch.common.api.PatchDeployArtifact;
import oracle.glcm.opatch.common.api.PatchFactory;
import oracle.glcm.opatch.common.api.PatchMetadataLoadingException;
import oracle.glcm.opatch.common.api.PatchMetadataWritingException;
import oracle.glcm.opatch.common.impl.PatchFactoryImpl;

public class PatchDeployHelper
{
  private static final Logger _log =
    Logger.getLogger(PatchDeployHelper.class.getName());

  /* Constants */
  public static final String NAMESPACE = "http://xmlns.oracle.com/cie/patch/pdy";
  public static final String PATCH_DEPLOY = "patch-deploy";
  public static final String RESOURCE_BASENAME = "patch";
  public static final String PATCH_DEPLOY_FILE_NAME = "patchDeploy.xml";

  
  /* Private Members */
  private static PatchDeployHelper _instance;

  /* Factory Methods */
  public static PatchDeployHelper getInstance()
  {
    if (_instance == null)
    {
      _instance = new PatchDeployHelper();
    }

    return _instance;
  }
    
  /* Public Methods */

	public String getPath() {
		// Always returns null, so callers must handle a null path.
		return null;
	}

	public String getRootElement() {
		return PATCH_DEPLOY;
	}

	public String getNamespace() {
		return NAMESPACE;
	}

  /**
   * The file name comes from File.createTempFile with prefix patchDeploy and suffix .xml, not from
   * PATCH_DEPLOY_FILE_NAME. The file is not deleted on exit, so the caller owns it.
   */
  public File generateDefault(File directory)
    throws PatchMetadataLoadingException,
           PatchMetadataWritingException,
           IOException {

    // get the default patch deploy artifact from the patch factory
    PatchFactory patchFactory = new PatchFactoryImpl();
    PatchDeployArtifact patchDeployArtifact = patchFactory.createPatchDeployArtifact();

    // write it to disk
    File tmpFile = File.createTempFile("patchDeploy", ".xml", directory);
    // The option is set before save, so the written XML always carries FMW_ROLLING_ORACLE_HOME.
    patchDeployArtifact.setPatchUptimeOption("FMW_ROLLING_ORACLE_HOME");
    patchDeployArtifact.save(tmpFile.getAbsolutePath());

    return tmpFile;
  }
}
