/*
 * Loads a PatchDeploy record through a PatchDeployDAO at construction, exposes its fields through
 * the PatchDeployArtifact interface, and writes it out with save. Getters wrap nested parts in the
 * Impl adapters, so edits made through a returned PatchConfigActionImpl change the loaded record
 * directly. The setters instead build new nested records from copied data and replace the old
 * ones. Most setters ignore null arguments, but setPatchId and setSchemaVersion do not. validate()
 * checks through this artifact's DAO, and validate(String) loads and checks another file without
 * touching this instance.
 */
package oracle.glcm.opatch.common.impl;

import java.util.ArrayList;
import java.util.List;

import oracle.glcm.opatch.common.api.BackportPatchNotes;
import oracle.glcm.opatch.common.api.BackportReadmePostinstalls;
import oracle.glcm.opatch.common.api.BackportReadmePreinstalls;
import oracle.glcm.opatch.common.api.PatchConfigAction;
import oracle.glcm.opatch.common.api.PatchDeployArtifact;
import oracle.glcm.opatch.common.api.PatchMetadataLoadingException;
import oracle.glcm.opatch.common.api.PatchMetadataWritingException;
import oracle.glcm.opatch.common.impl.dao.PatchDeployDAO;
import oracle.glcm.opatch.common.impl.pad.ActionType;
import oracle.glcm.opatch.common.impl.pad.BackportPatchNotesType;
import oracle.glcm.opatch.common.impl.pad.BackportReadmePostinstallType;
import oracle.glcm.opatch.common.impl.pad.BackportReadmePreinstallType;
import oracle.glcm.opatch.common.impl.pad.PatchDeploy;

/**
 * concrete implementation for PatchDeploy Interface
 */

public class PatchDeployArtifactImpl  implements PatchDeployArtifact {

  /**
   * Handles loading and saving; save and validate() both go through this same DAO.
   */
  private PatchDeployDAO pddao = null;

  /**
   * The record is taken from the DAO once in the constructor; all getters read it and all setters
   * change it in place.
   */
  private PatchDeploy patchdeploy = null;

  public PatchDeployArtifactImpl(String patchDeployFileLocation) throws PatchMetadataLoadingException {
    pddao = new PatchDeployDAO(patchDeployFileLocation);
    patchdeploy = pddao.getPatchDeployObj();
  }

  protected PatchDeployArtifactImpl() throws PatchMetadataLoadingException {
    // Passes a null location, and the cast selects the DAO constructor that takes a String; the
    // record still comes from getPatchDeployObj.
    pddao = new PatchDeployDAO((String)null);
    patchdeploy = pddao.getPatchDeployObj();
  }

  public BackportPatchNotes getBackportPatchNotes() {
    return new BackportPatchNotesImpl(patchdeploy.getBackportPatchNotes());
  }

  public BackportReadmePostinstalls getBackportReadmePostinstall() {
    return new BackportReadmePostinstallsImpl(patchdeploy.getBackportReadmePostinstalls());
  }

  public BackportReadmePreinstalls getBackportReadmePreinstall() {
    return new BackportReadmePreinstallsImpl(patchdeploy.getBackportReadmePreinstalls());
  }

  public String getInstanceShutdown() {
    return patchdeploy.getInstanceShutdown();
  }

  /**
   * {@inheritDoc}
   */
  public String getPatchUptimeOption() {
    // Upper-cased like the action's option, so ROLLING and rolling read the same; null stays null.
    return patchdeploy.getPatchUptimeOption() == null ? null : patchdeploy.getPatchUptimeOption().toUpperCase();
  }

  @Override
  public List<PatchConfigAction> getPatchConfigAction() {
    List<PatchConfigAction> list = new ArrayList<PatchConfigAction>();
    List<ActionType> al = null;
    // A missing configuration or a missing action list yields an empty list rather than null.
    if (patchdeploy.getPatchConfiguration() != null &&
        patchdeploy.getPatchConfiguration().getAction() != null) {
      al = patchdeploy.getPatchConfiguration().getAction();
    }
    if (al != null && al.size()>0) {
      for (ActionType at : al) {
        // The wrappers share the ActionType objects in the record, so their setters edit the
        // record directly.
        list.add(new PatchConfigActionImpl(at));
      }
    }

    return list;
  }

  public String getUpid() {
    return patchdeploy.getPatchUpi();
  }

  public boolean validate() { 
    return pddao.validate();
  }

  /////////////////////////////////////////////////////////////////////////////////////
  // Setters 
  //////////////////////////////////////////////////////////////////////////////////////

  public void setBackportPatchNotes(BackportPatchNotes backportPatchNotes) { 
      if ((backportPatchNotes != null) && (patchdeploy != null)) {
      // Builds a new notes record from the given strings and swaps it in, replacing all earlier
      // notes. A null list in the argument leaves the new record empty, and a null argument
      // changes nothing.
      BackportPatchNotesType backportNotesType = new BackportPatchNotesType();
      // clear old patchnotes
      backportNotesType.getBackportPatchNote().clear();
      
      if (null != backportPatchNotes.getBackportPatchNote()) {
      for (String backportPatchNote : backportPatchNotes.getBackportPatchNote()) {
        backportNotesType.getBackportPatchNote().add(backportPatchNote);
      }
        }
      patchdeploy.setBackportPatchNotes(backportNotesType);
    }
  }

  public void setBackportReadmePostinstall(BackportReadmePostinstalls backportReadmePostinstalls) { 
    if ((backportReadmePostinstalls != null) && (patchdeploy != null)) {
      // Follows the same replace-all pattern as the patch notes.
      BackportReadmePostinstallType backportReadmePostinstallType = new BackportReadmePostinstallType();
      // clear
      backportReadmePostinstallType.getBackportReadmePostinstall().clear();
      if (null != backportReadmePostinstalls.getBackportReadmePostinstall()) {
      for (String backportReadmePostinstall : backportReadmePostinstalls.getBackportReadmePostinstall()) {
        backportReadmePostinstallType.getBackportReadmePostinstall().add(backportReadmePostinstall);
      }
        }
      patchdeploy.setBackportReadmePostinstalls(backportReadmePostinstallType);
    }
  }

  public void setBackportReadmePreinstall(BackportReadmePreinstalls backportReadmePreinstalls) {
    if ((backportReadmePreinstalls != null) && (patchdeploy != null)) {
      BackportReadmePreinstallType backportReadmePreinstallType = new BackportReadmePreinstallType();
      backportReadmePreinstallType.getBackportReadmePreinstall().clear(); 
      if (null != backportReadmePreinstalls.getBackportReadmePreinstall()) {
      for (String backportReadmePreinstall : backportReadmePreinstalls.getBackportReadmePreinstall()) {
        backportReadmePreinstallType.getBackportReadmePreinstall().add(backportReadmePreinstall);
      }
        }
      patchdeploy.setBackportReadmePreinstalls(backportReadmePreinstallType);
    }
  }

  public void setInstanceShutdown(String instanceShutdown) { 
    if (instanceShutdown != null && patchdeploy != null) {
      patchdeploy.setInstanceShutdown(instanceShutdown);
    }
  }

  public void setPatchConfigAction(List<PatchConfigAction> pcaList) {
    if (patchdeploy != null) {
      // Drops every existing action first, then adds converted copies. The record ends up holding
      // exactly pcaList's actions in order, and later edits to the passed objects are not seen.
      List<ActionType> atList = patchdeploy.getPatchConfiguration().getAction();
      atList.clear();
      for (PatchConfigAction pca : pcaList) {
        ActionType at = PatchConfigActionImpl.convertToActionType(pca);
        atList.add(at);
      }
    }
  }

  @Override
  public void setPatchUptimeOption(String uptimeOption) {
    if (uptimeOption != null && patchdeploy != null) {
      patchdeploy.setPatchUptimeOption(uptimeOption);
    }
  }

  public void setUpid(String upid) {
    if (upid != null && patchdeploy != null) {
      patchdeploy.setPatchUpi(upid);
    }
  }

  //////////////////////////////////////////////////////////////////////////////// 
  // file saving methods 
  ///////////////////////////////////////////////////////////////////////////////// 

  @Override
  public void save(String fileLocation) throws PatchMetadataWritingException {
    // Writes through the DAO to fileLocation; the setters above only change memory until this
    // runs.
    pddao.savePatchDeployObj(fileLocation);
  }

  public PatchConfigAction createPatchConfigAction() { 
    // The new action is not part of this record until it is passed to setPatchConfigAction, which
    // stores a copy of it.
    return new PatchConfigActionImpl();
  }

  protected void saveToDir(String patchLoc) throws PatchMetadataWritingException { 
    // Builds the file path from the patch directory, then Constants.PATH, then
    // Constants.PATCH_DEPLOY_XML.
    save(patchLoc + Constants.PATH +
         Constants.PATCH_DEPLOY_XML);
  }

  public String getPatchId() {
    return patchdeploy.getPatchId();    
  }
  
  public String getSchemaVersion() {
    return patchdeploy.getSchemaVersion();
  }

  public void setPatchId(String patchId) {
    // Unlike most setters here, this one passes null straight through.
    patchdeploy.setPatchId(patchId);
  }
  public void setSchemaVersion(String schemaVersion) {
    patchdeploy.setSchemaVersion(schemaVersion);
  }

  public boolean validate(String patchDeployFile) {
    // Uses its own DAO, so the file is validated apart from this artifact, and a loading failure
    // is reported as false instead of thrown.
    boolean result = false;
    try {
      PatchDeployDAO patchDeployObj = new PatchDeployDAO(patchDeployFile);
      result = patchDeployObj.validate();
    } catch (PatchMetadataLoadingException ex) {
      result = false;
    }
    return result;
  }

}
