/*
 * Defines the per-domain inventory of configuration patches and of named entries, with read
 * failures and write failures reported through separate checked exceptions. Each patch entry holds
 * a patch id and UPI plus a list of phases, online or offline, and each phase has a patch status
 * and its own action entries. Callers create entries for a patch list, record action and patch
 * statuses per phase, and use getDelta to find which patches still need a given phase. A second
 * set of named entries, each with a date and actor, is kept beside the patch entries.
 */
package oracle.glcm.opatch.common.api;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface DomainConfigInventory {
    void createPatchEntries(List<Patch> patchList) throws DomainInventoryUpdatingException;

    /**
     * Can fail while reading the inventory or while writing the change back.
     */
    PatchInventoryEntry removePatchEntry(String patchId)
            throws DomainInventoryLoadingException, DomainInventoryUpdatingException;

    /**
     * Bulk form of the single-id removal, returning one entry per removed patch.
     */
    List<PatchInventoryEntry> removePatchEntry(List<String> patchIds)
            throws DomainInventoryLoadingException, DomainInventoryUpdatingException;

    Status getPatchStatus(String patchId, PhaseType phase) throws DomainInventoryLoadingException;

    /**
     * Bulk lookup for one phase, keyed by patch id.
     */
    Map<String, Status> getPatchStatus(List<String> patchIds, PhaseType phase) throws DomainInventoryLoadingException;

    PatchInventoryEntry getPatchInventoryEntry(String patchId) throws DomainInventoryLoadingException;

    List<PatchInventoryEntry> getPatchInventoryEntries() throws DomainInventoryLoadingException;

    // the patches of patchList not yet done in the given phase
    List<Patch> getDelta(List<Patch> patchList, PhaseType phase) throws DomainInventoryLoadingException;

    /**
     * Records the status of one action inside a patch's phase; the action id matches
     * ActionEntry.getActionId.
     */
    void updateActionStatus(String actionId, String patchId, PhaseType phase, Status status)
            throws DomainInventoryLoadingException, DomainInventoryUpdatingException;

    /**
     * Takes a Date, but entries read back as ActionInventoryEntry give their date as a String.
     */
    void addEntry(String entryName, Date entryDate, String actor) throws DomainInventoryUpdatingException;

    ActionInventoryEntry removeEntry(String name)
            throws DomainInventoryLoadingException, DomainInventoryUpdatingException;

    ActionInventoryEntry getEntry(String entryName) throws DomainInventoryLoadingException;

    boolean entryExists(String entryName) throws DomainInventoryLoadingException;

    List<ActionInventoryEntry> getEntries() throws DomainInventoryLoadingException;

    /**
     * Each status maps to a lowercase text form through value and fromValue.
     */
    enum Status {
        INITIAL("initial"),
        SUCCESS("success"),
        FAILURE("failure"),
        NOT_APPLICABLE("not_applicable"),
        WARNING("warning");

        private final String value;

        Status(String v) {
            value = v;
        }

        public String value() {
            return value;
        }

        /**
         * Exact, case-sensitive match: "success" gives SUCCESS, while "SUCCESS" throws
         * IllegalArgumentException; null also throws, since equals(null) is false for every
         * constant.
         */
        public static Status fromValue(String v) {
            for (Status c : values()) {
                if (c.value.equals(v)) {
                    return c;
                }
            }
            throw new IllegalArgumentException(v);
        }
    }

    /**
     * The phase a patch status applies to; value gives the lowercase text, e.g. ONLINE gives
     * "online".
     */
    enum PhaseType {
        ONLINE("online"),
        OFFLINE("offline");

        private final String value;

        PhaseType(String v) {
            value = v;
        }

        public String value() {
            return value;
        }

        /**
         * Same exact-match lookup as Status.fromValue; unknown or null text throws
         * IllegalArgumentException.
         */
        public static PhaseType fromValue(String v) {
            for (PhaseType c : values()) {
                if (c.value.equals(v)) {
                    return c;
                }
            }
            throw new IllegalArgumentException(v);
        }
    }

    /**
     * One patch in the inventory, with a separate status for each phase.
     */
    interface PatchInventoryEntry {
        String getPatchId();

        String getPatchUpi();

        List<Phase> getPhases();

        /**
         * A phase's patch status can be changed here; its action entries carry their own status
         * and a date kept as text.
         */
        interface Phase {
            PhaseType getPhaseType();

            Status getPatchStatus();

            List<ActionEntry> getActionEntries();

            void setPatchStatus(Status status);

            interface ActionEntry {
                String getActionId();

                Status getActionStatus();

                String getDate();
            }
        }
    }

    /**
     * A named entry as added by addEntry, with its date returned as text rather than a Date.
     */
    interface ActionInventoryEntry {
        String getName();

        String getDate();

        String getActor();
    }
}
