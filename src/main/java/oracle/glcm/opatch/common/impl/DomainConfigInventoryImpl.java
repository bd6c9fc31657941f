/*
 * Exposes a domain's configuration inventory through the public DomainConfigInventory API by
 * handing each call to one of two DAOs built on the same domain directory: one holds patch entries
 * with their phases and actions, the other holds named action entries. Phase and status enums
 * cross between the API types and the inventory binding types by matching their value() strings.
 * Results come back as binding objects and are copied into the inner snapshot classes.
 * PatchInventoryEntryImpl builds one PhaseImpl per phase, and each PhaseImpl builds one
 * ActionEntryImpl per action.
 */
package oracle.glcm.opatch.common.impl;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import oracle.glcm.opatch.common.api.DomainConfigInventory;
import oracle.glcm.opatch.common.api.DomainInventoryLoadingException;
import oracle.glcm.opatch.common.api.DomainInventoryUpdatingException;
import oracle.glcm.opatch.common.api.Patch;
import oracle.glcm.opatch.common.impl.configinventory.action.ActionConfigInventory;
import oracle.glcm.opatch.common.impl.configinventory.patch.ActionType;
import oracle.glcm.opatch.common.impl.configinventory.patch.PatchType;
import oracle.glcm.opatch.common.impl.configinventory.patch.PhaseTypeValue;
import oracle.glcm.opatch.common.impl.configinventory.patch.StatusValue;
import oracle.glcm.opatch.common.impl.dao.ActionConfigInventoryDAO;
import oracle.glcm.opatch.common.impl.dao.PatchConfigurationInvDAO;

/**
 * Stateless facade apart from its two DAOs; every public method is a single delegation plus type
 * conversion.
 */
public class DomainConfigInventoryImpl implements
        oracle.glcm.opatch.common.api.DomainConfigInventory {

    private final Logger logger = Logger.getLogger(this.getClass().getName());
    /**
     * Both DAOs are assigned once in the constructor, so no method here sees them null after
     * construction.
     */
    private ActionConfigInventoryDAO aciDAO=null;
    private PatchConfigurationInvDAO pciDAO=null;
    private String domainDir=null;

    /**
     * Protected, so only subclasses or code in this package create instances; any exception from
     * either DAO constructor propagates and no object is produced.
     */
    protected DomainConfigInventoryImpl(String domainDirectory) throws
FileNotFoundException, DomainInventoryLoadingException,
             DomainInventoryUpdatingException {
        aciDAO= new ActionConfigInventoryDAO(domainDirectory);
        pciDAO= new PatchConfigurationInvDAO(domainDirectory);
        domainDir=domainDirectory;
    }
    
    public void createPatchEntries( List<Patch> patchList ) throws DomainInventoryUpdatingException {
        pciDAO.createPatchEntries(patchList);
    }

    /**
     * The DAO result is wrapped without a null check; a null result yields an entry whose id and
     * upi are null and whose phase list is empty.
     */
    public PatchInventoryEntry removePatchEntry(String code) throws DomainInventoryLoadingException,
            DomainInventoryUpdatingException {
            return new PatchInventoryEntryImpl(pciDAO.removePatchInventoryEntry(code));
    }

    /**
     * A null list gives an empty result; otherwise codes are removed one at a time in list order,
     * and an exception on any code abandons the rest.
     */
    public List<PatchInventoryEntry> removePatchEntry(List<String> codeList)
            throws DomainInventoryLoadingException, DomainInventoryUpdatingException {

        List<PatchInventoryEntry> result= new ArrayList<PatchInventoryEntry>() ;
        if(codeList!=null) {
            for(String id: codeList) {
                result.add(new PatchInventoryEntryImpl(pciDAO.removePatchInventoryEntry(id)));
            }
        }
        return result;
    }

    /**
     * A null phase fails with NullPointerException at phase.value(); the DAO's StatusValue is
     * turned back into the API Status through its value string.
     */
    public Status getPatchStatus(String patchId, PhaseType phase) throws DomainInventoryLoadingException {
        PhaseTypeValue ptv=PhaseTypeValue.fromValue(phase.value());
        StatusValue sv=pciDAO.getPatchStatus(patchId,ptv);
        return Status.fromValue(sv.value());
    }

    /**
     * Keyed by patch id, so a duplicated id does one lookup per occurrence but keeps a single key;
     * a null list throws NullPointerException.
     */
    public Map<String, Status> getPatchStatus(List<String> listPatchId, PhaseType phase) throws
            DomainInventoryLoadingException {
        Map<String,Status> result= new HashMap<String, Status>();
         for(String s: listPatchId) {
             result.put(s,getPatchStatus(s,phase));
         }
         return result;
    }

    public PatchInventoryEntry getPatchInventoryEntry(String patchId) throws
            DomainInventoryLoadingException {
        // The DAO is queried twice when the entry exists, once for the null test and once to build
        // the wrapper.
        if(pciDAO.getPatchInventoryEntry(patchId)!=null) {
            return new PatchInventoryEntryImpl(pciDAO.getPatchInventoryEntry(patchId));
        } else {
            return null;
        }
    }

    public List<PatchInventoryEntry> getPatchInventoryEntries() throws DomainInventoryLoadingException {
        List<PatchInventoryEntry> result= new ArrayList<PatchInventoryEntry>();
        // One wrapper per DAO entry, in the DAO's order.
        List<PatchType> ptList=pciDAO.getPatchInventoryEntries();
        for(PatchType pt:ptList) {
            result.add(new PatchInventoryEntryImpl(pt));
        }
        return result;
    }

    public List<Patch> getDelta(List<Patch> patchList, PhaseType phase) throws
            DomainInventoryLoadingException {
            
        // Only the phase is converted; the DAO's patch list is returned unchanged.
        return pciDAO.getDelta(patchList,PhaseTypeValue.fromValue(phase.value()));
    }
    
    public void updateActionStatus(String actionID, String patchID,
            PhaseType phase, Status status) throws
            DomainInventoryLoadingException, DomainInventoryUpdatingException {
        // The API takes the action id before the patch id, but the DAO call receives patchID
        // first, so keep this order when changing either side.
        this.pciDAO.updateActionStatus(patchID,actionID,PhaseTypeValue.fromValue(phase.value()),StatusValue.fromValue(status.value()));
    }

    public void addEntry(String entryName, Date entryDate, String actor) throws
            DomainInventoryUpdatingException {
        aciDAO.addEntry(entryName,entryDate,actor);
    }

    public ActionInventoryEntry removeEntry(String name) throws
            DomainInventoryLoadingException, DomainInventoryUpdatingException {
        ActionConfigInventory.ActionInventoryEntry entry;
        // Action entries live in the action DAO, not with the patch entries above.
        entry=aciDAO.removeEntry(name);
        
        // Absence is reported as null here, unlike removePatchEntry(String), which always wraps.
        if(entry!=null) {
            return new ActionInventoryEntryImpl(entry);
        } else {
            return null;
        }
    }

    public ActionInventoryEntry getEntry(String entryName) throws DomainInventoryLoadingException {
        ActionConfigInventory.ActionInventoryEntry entry;
        entry=aciDAO.getEntry(entryName);
        
        if(entry!=null) {
            return new ActionInventoryEntryImpl(entry);
        } else {
            return null;
        }
    }

    public boolean entryExists(String entryName) throws DomainInventoryLoadingException {
        return aciDAO.entryExists(entryName);
    }

    public List<ActionInventoryEntry> getEntries() throws DomainInventoryLoadingException {
        return getListActionInventoryEntry(aciDAO.getEntries());
    }

    /**
     * Copies each binding entry into an ActionInventoryEntryImpl, keeping list order.
     */
    private List<ActionInventoryEntry> getListActionInventoryEntry(List<ActionConfigInventory.ActionInventoryEntry> list) {
        List<ActionInventoryEntry> result= new ArrayList<ActionInventoryEntry>();
        for(ActionConfigInventory.ActionInventoryEntry e: list) {
            result.add(new ActionInventoryEntryImpl(e));
        }
        return result;
    }

    /**
     * Snapshot of one action entry: the three strings are copied at construction, and a null
     * source leaves all three null.
     */
    class ActionInventoryEntryImpl implements ActionInventoryEntry {

        private String name=null;
        private String date=null;
        private String actor=null;

        public ActionInventoryEntryImpl(ActionConfigInventory.ActionInventoryEntry ace) {
            if(ace!=null) {
                this.name=ace.getName();
                this.date=ace.getDate();
                this.actor=ace.getActor();
            }
        }

        public String getName() {
            return this.name;
        }

        public String getDate() {
            return this.date;
        }

        public String getActor() {
            return this.actor;
        }

        public String toString() {
            // The leading newline and tab let several entries be concatenated into a readable
            // listing.
            return "\n\tAction Entry content: name:"+getName()+", date:"+getDate()+", actor:"+getActor();
        }
    }

    /**
     * Snapshot of one patch entry with its phases, built eagerly from the binding PatchType.
     */
    class PatchInventoryEntryImpl implements PatchInventoryEntry {
    
        private String patchId=null;
        private String patchUpi=null;
        private List<Phase> listPhase=new ArrayList<Phase>();
        
        public PatchInventoryEntryImpl(PatchType pt) {
            if(pt!=null) {
                patchId=pt.getId();
                patchUpi=pt.getUpi();
                // Fully qualified because the unqualified PhaseType in this class is the API enum
                // inherited from DomainConfigInventory.
                List<oracle.glcm.opatch.common.impl.configinventory.patch.PhaseType> phaseList = pt.getPhase();
                if(phaseList!=null) {
                    for(oracle.glcm.opatch.common.impl.configinventory.patch.PhaseType phaseT:phaseList) {
                        listPhase.add(new PhaseImpl(phaseT));
                    }
                }
            }
        }
        
        public String getPatchId() {
            return patchId;
        }

        public String getPatchUpi() {
            return patchUpi;
        }

        /**
         * Returns the internal list itself, so a caller's additions or removals change this entry.
         */
        public List<Phase> getPhases() {
            return listPhase;
        }
        public String toString() {
            // Header line first, then each phase's own multi-line text.
            StringBuffer sb=new StringBuffer();
            sb.append("\nPatch Id:"+getPatchId()+" Upi:"+getPatchUpi());
            for(Phase p: listPhase) {
                sb.append(p.toString());
            }
            return sb.toString();
        }
        
        
        /**
         * One phase of a patch, holding its API phase type, its status and its action entries.
         */
        class PhaseImpl implements PatchInventoryEntry.Phase {
            
            private oracle.glcm.opatch.common.api.DomainConfigInventory.Status status=null;
            private oracle.glcm.opatch.common.api.DomainConfigInventory.PhaseType phase=null;
            private List<Phase.ActionEntry> actionList=new ArrayList<Phase.ActionEntry>();
            
            public PhaseImpl(oracle.glcm.opatch.common.impl.configinventory.patch.PhaseType pt) {
                if(pt!=null) {
                    // Both the binding's patch status and its type must be non-null, or
                    // construction throws NullPointerException.
                    status=oracle.glcm.opatch.common.api.DomainConfigInventory.Status.fromValue(pt.getPatchStatus().value());
                    phase=oracle.glcm.opatch.common.api.DomainConfigInventory.PhaseType.fromValue(pt.getType().value());
                    List<ActionType> listAt= pt.getAction();
                    if(listAt!=null) {
                        for(ActionType at:listAt) {
                            actionList.add(new ActionEntryImpl(at));
                        }
                    }
                }
            }
            
            public oracle.glcm.opatch.common.api.DomainConfigInventory.PhaseType getPhaseType() {
                return phase;
            }
            
            public oracle.glcm.opatch.common.api.DomainConfigInventory.Status getPatchStatus() {
                return status;
            }
            
            public List<Phase.ActionEntry> getActionEntries() {
                return actionList;
            }
            
            /** Sets the status of this phase
             * @param status The status to set. 
             * @see oracle.glcm.opatch.common.api.DomainConfigInventory.Status
             */
            public void setPatchStatus(oracle.glcm.opatch.common.api.DomainConfigInventory.Status status) { 
                // Changes only this in-memory object; no DAO is called, so the stored inventory is
                // not updated.
                this.status=status;
            }
            
            public String toString() {
                StringBuffer sb= new StringBuffer();
                // Throws NullPointerException when the phase was built from a null source, since
                // type and status are then null.
                sb.append(" \n\tContent of a phase: phaseType:"+getPhaseType().value()+ " phaseStatus:"+getPatchStatus().value());
                for(Phase.ActionEntry ae:getActionEntries()) {
                    sb.append(ae.toString());
                }
                return sb.toString();
            }
            
        }
        
        /**
         * One action within a phase: its id, its date string and its API status.
         */
        class ActionEntryImpl implements Phase.ActionEntry {
            
            private String actionId=null;
            private String date=null;
            private oracle.glcm.opatch.common.api.DomainConfigInventory.Status status=null;
    
            public ActionEntryImpl(oracle.glcm.opatch.common.impl.configinventory.patch.ActionType at) {
                if(at!=null) {
                    actionId=at.getId();
                    date=at.getDate();
                    // The binding's action status must be non-null, or construction throws
                    // NullPointerException.
                    status=oracle.glcm.opatch.common.api.DomainConfigInventory.Status.fromValue(at.getActionStatus().value());
                }
            }
            
            public String getActionId() {
                return actionId;
            }
            
            public oracle.glcm.opatch.common.api.DomainConfigInventory.Status getActionStatus() {
                return status;
            }
            
            public String getDate() {
                return date;
            }
            public String toString() {
                // The double tab nests actions under the phase line emitted by PhaseImpl.toString;
                // a null status makes this throw.
                return "\n\t\tAction Entry: id:"+getActionId()+" date:"+getDate()+ " status:"+getActionStatus().value();
            }
        }
    }
}
