package oracle.glcm.opatch.common.api;

import java.util.List;

/**
 * Changeable deploy descriptor of a patch: backport notes and readme steps, shutdown and uptime
 * options, config actions and identity fields. Callers build config actions with
 * createPatchConfigAction, set them with setPatchConfigAction, then write the whole artifact to a
 * location with save, which reports failure as PatchMetadataWritingException.
 */
public interface PatchDeployArtifact {
    BackportPatchNotes getBackportPatchNotes();

    BackportReadmePostinstalls getBackportReadmePostinstall();

    BackportReadmePreinstalls getBackportReadmePreinstall();

    String getInstanceShutdown();

    String getPatchUptimeOption();

    List<PatchConfigAction> getPatchConfigAction();

    String getUpid();

    String getPatchId();

    String getSchemaVersion();

    /**
     * Reports validity as a boolean rather than by throwing.
     */
    boolean validate();

    void setBackportPatchNotes(BackportPatchNotes backportPatchNotes);

    void setBackportReadmePostinstall(BackportReadmePostinstalls backportReadmePostinstalls);

    void setBackportReadmePreinstall(BackportReadmePreinstalls backportReadmePreinstalls);

    void setInstanceShutdown(String instanceShutdown);

    void setPatchConfigAction(List<PatchConfigAction> pcaList);

    void setPatchUptimeOption(String uptimeOption);

    void setUpid(String upid);

    void setPatchId(String patchId);

    void setSchemaVersion(String schemaVersion);

    PatchConfigAction createPatchConfigAction();

    void save(String fileLocation) throws PatchMetadataWritingException;
}
