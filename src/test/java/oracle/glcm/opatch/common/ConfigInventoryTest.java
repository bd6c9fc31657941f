/*
 * Exercises the per-domain configuration inventory, the per-instance applied-patch inventory and
 * the inventory printing tool against patches built in a temporary directory. Each test stages
 * singleton patches with patch(), optionally swapping in a patchdeploy.xml whose action categories
 * decide which phases get which actions, then records them in an inventory opened on a directory
 * under tmp. Several tests open the same directory a second time through the factory to show that
 * recorded state is read back from disk. The tool tests start the tool in a separate JVM through
 * Fixtures.runTool and match its stdout and stderr text.
 */
package oracle.glcm.opatch.common;

import static oracle.glcm.opatch.common.api.DomainConfigInventory.PhaseType.OFFLINE;
import static oracle.glcm.opatch.common.api.DomainConfigInventory.PhaseType.ONLINE;
import static oracle.glcm.opatch.common.api.DomainConfigInventory.Status.FAILURE;
import static oracle.glcm.opatch.common.api.DomainConfigInventory.Status.INITIAL;
import static oracle.glcm.opatch.common.api.DomainConfigInventory.Status.NOT_APPLICABLE;
import static oracle.glcm.opatch.common.api.DomainConfigInventory.Status.SUCCESS;
import static oracle.glcm.opatch.common.api.DomainConfigInventory.Status.WARNING;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.glcm.opatch.common.api.BasePatchFactory;
import oracle.glcm.opatch.common.api.DomainConfigInventory;
import oracle.glcm.opatch.common.api.DomainInventoryUpdatingException;
import oracle.glcm.opatch.common.api.DomainConfigInventory.PatchInventoryEntry;
import oracle.glcm.opatch.common.api.DomainConfigInventory.PatchInventoryEntry.Phase;
import oracle.glcm.opatch.common.api.DomainConfigInventory.PhaseType;
import oracle.glcm.opatch.common.api.DomainConfigInventory.Status;
import oracle.glcm.opatch.common.api.Patch;
import oracle.glcm.opatch.common.api.PatchConfigInventory;
import oracle.glcm.opatch.common.api.PatchFactory;
import oracle.glcm.opatch.common.api.PatchNotFoundException;
import oracle.glcm.opatch.common.utils.CheckConfigPatchInventory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Domain configuration inventory, instance config patch inventory and CheckConfigPatchInventory. */
class ConfigInventoryTest {

    private static final PatchFactory FACTORY = BasePatchFactory.instance();

    /**
     * A non-static field, so JUnit gives each test method its own empty directory, and stage and
     * domain names can repeat across tests.
     */
    @TempDir
    Path tmp;

    /** The sample patchdeploy.xml: action-1 (offline), action-2 (online). */
    private static String sampleDeploy() throws Exception {
        return Fixtures.read(Fixtures.resource("xml/patchdeploy.xml"));
    }

    /** action-1 also online (upper case: categories match ignoring case): online has two actions. */
    private static String twoOnlineDeploy() throws Exception {
        // Adding an ONLINE category after the offline one puts action-1 in both phases, so online
        // lists action-1 then action-2 while offline keeps only action-1, as the phase() strings
        // in the tests expect.
        return sampleDeploy().replace("<category>offline</category>",
                "<category>offline</category><category>ONLINE</category>");
    }

    /** A singleton patch {id} (UPI U{id}) with the given patchdeploy.xml (none if null). */
    private Patch patch(String id, String deployXml) throws Exception {
        // Every patch is staged under tmp/stage/{id}, so distinct ids keep the patches of one test
        // from overwriting each other.
        Path dir = Fixtures.singleton(tmp.resolve("stage"), id, "U" + id);
        if (deployXml != null) {
            Fixtures.write(Fixtures.config(dir, "patchdeploy.xml"), deployXml);
        }
        return FACTORY.createPatch(dir.toString());
    }

    private DomainConfigInventory domain(String name) throws Exception {
        // createDirectories makes tmp/{name} exist before the factory sees it and returns that
        // same path.
        return FACTORY.getDomainConfigInventory(Files.createDirectories(tmp.resolve(name)).toString());
    }

    private static List<String> ids(List<Patch> patches) {
        // Sorted so that comparisons do not depend on the order in which getDelta or
        // getDeltaPatchInfo return patches.
        return patches.stream().map(Patch::getPatchId).sorted().toList();
    }

    /**
     * Renders one phase as its status followed by id=status for each action in stored order, e.g.
     * "initial action-1=initial action-2=initial"; orElseThrow fails the test if the entry has no
     * phase of that type.
     */
    private static String phase(PatchInventoryEntry e, PhaseType type) {
        Phase p = e.getPhases().stream().filter(ph -> ph.getPhaseType() == type).findFirst().orElseThrow();
        StringBuilder sb = new StringBuilder(p.getPatchStatus().value());
        p.getActionEntries().forEach(a -> sb.append(' ').append(a.getActionId()).append('=')
                .append(a.getActionStatus().value()));
        return sb.toString();
    }

    @Test
    void domainInventoryRecordsPatchesAndActionsThatANewInstanceReadsBack() throws Exception {
        Patch p1 = patch("30200001", twoOnlineDeploy());
        Patch p2 = patch("30200002", sampleDeploy());
        DomainConfigInventory inv = domain("domain");
        // Both patches are recorded with every action initial; then only action-2 of 30200002
        // moves to success, and two configured-action entries are added whose dates are 0 and
        // 86,400,000 ms (one day) after the epoch.
        inv.createPatchEntries(List.of(p1, p2));
        inv.updateActionStatus("action-2", "30200002", ONLINE, SUCCESS);
        inv.addEntry("deploy-app1", new Date(0), "weblogic");
        inv.addEntry("deploy-app2", new Date(86_400_000L), "oracle");

        // another spelling of the same directory: a new instance that loads the files again
        DomainConfigInventory again = FACTORY.getDomainConfigInventory(tmp.resolve("domain") + File.separator + ".");
        // The path text differs, so a new object is returned and the assertions below see only
        // what the first instance wrote to disk.
        assertNotSame(inv, again);
        assertEquals(List.of("30200001", "30200002"),
                again.getPatchInventoryEntries().stream().map(PatchInventoryEntry::getPatchId).toList());
        PatchInventoryEntry e1 = again.getPatchInventoryEntry("30200001");
        assertEquals("U30200001", e1.getPatchUpi());
        assertEquals("initial action-1=initial action-2=initial", phase(e1, ONLINE));
        assertEquals("initial action-1=initial", phase(e1, OFFLINE));
        // Action dates are stored as fourteen digits then Z, the same form in which new Date(0)
        // appears below as 19700101000000Z.
        assertTrue(e1.getPhases().get(0).getActionEntries().get(0).getDate().matches("\\d{14}Z"));
        // The only online action of 30200002 is at success, so its online phase status is success
        // too.
        assertEquals("success action-2=success", phase(again.getPatchInventoryEntry("30200002"), ONLINE));
        assertEquals(SUCCESS, again.getPatchStatus("30200002", ONLINE));
        assertEquals(Map.of("30200001", INITIAL, "30200002", SUCCESS),
                again.getPatchStatus(List.of("30200001", "30200002"), ONLINE));
        // Only 30200001, still initial online, is left to do; 30200002 is done online and is
        // dropped.
        assertEquals(List.of("30200001"), ids(again.getDelta(List.of(p1, p2), ONLINE)));

        assertEquals(List.of("deploy-app1 19700101000000Z weblogic", "deploy-app2 19700102000000Z oracle"),
                again.getEntries().stream().map(a -> a.getName() + " " + a.getDate() + " " + a.getActor()).toList());
        assertEquals("weblogic", again.getEntry("deploy-app1").getActor());
        assertTrue(again.entryExists("deploy-app2"));

        assertEquals("deploy-app1", again.removeEntry("deploy-app1").getName());
        assertEquals("U30200001", again.removePatchEntry("30200001").getPatchUpi());
        // The first instance reflects removals made through the second one.
        assertEquals(List.of("30200002"),
                inv.getPatchInventoryEntries().stream().map(PatchInventoryEntry::getPatchId).toList());
        assertFalse(inv.entryExists("deploy-app1"));
        assertEquals(List.of("deploy-app2"), inv.getEntries().stream().map(a -> a.getName()).toList());
    }

    @Test
    void entriesAreNotDuplicatedAndUnknownOnesAreNull() throws Exception {
        Patch p1 = patch("30200003", sampleDeploy());
        DomainConfigInventory inv = domain("dup");
        inv.createPatchEntries(List.of(p1));
        inv.createPatchEntries(List.of(p1)); // same UPI: skipped
        inv.addEntry("deploy-app1", new Date(0), "weblogic");
        inv.addEntry("deploy-app1", new Date(), "other"); // same name: first one kept
        assertEquals(1, inv.getPatchInventoryEntries().size());
        assertEquals(List.of("weblogic"), inv.getEntries().stream().map(a -> a.getActor()).toList());
        assertNull(inv.getPatchInventoryEntry("30209999"));
        assertNull(inv.getEntry("nope"));
        assertNull(inv.removeEntry("nope"));
        assertFalse(inv.entryExists("nope"));
        // The list form of removal returns the removed entries, here the single entry for
        // 30200003.
        List<PatchInventoryEntry> removed = inv.removePatchEntry(List.of("30200003"));
        assertEquals("30200003", removed.get(0).getPatchId());
        assertTrue(inv.getPatchInventoryEntries().isEmpty());
        // a patch without UPI fails the whole update: the patch before it is not recorded either
        Patch noUpi = FACTORY.createPatch(Fixtures.singleton(tmp.resolve("stage"), "30200010", "").toString());
        assertThrows(DomainInventoryUpdatingException.class, () -> inv.createPatchEntries(List.of(p1, noUpi)));
        assertTrue(inv.getPatchInventoryEntries().isEmpty());
    }

    @Test
    void phaseStatusFollowsActionStatusesByPriority() throws Exception {
        Patch p = patch("30200004", twoOnlineDeploy());
        Patch none = patch("30200005", null); // no patchdeploy.xml: phases without actions
        DomainConfigInventory inv = domain("status");
        inv.createPatchEntries(List.of(p, none));
        String id = "30200004";
        // failure > initial > warning > success > not applicable
        Object[][] steps = {
            {"action-1", SUCCESS, INITIAL},
            {"action-2", WARNING, WARNING},
            {"action-2", FAILURE, FAILURE},
            {"action-2", NOT_APPLICABLE, SUCCESS},
            {"action-1", NOT_APPLICABLE, NOT_APPLICABLE},
            {"action-9", SUCCESS, NOT_APPLICABLE}, // unknown action: status recomputed, unchanged
        };
        // Each row is action id, status set and expected online phase status. With action-1
        // success and action-2 still initial the phase is initial; action-2 warning gives warning;
        // failure outranks everything; action-2 not applicable beside action-1 success gives
        // success; both not applicable gives not applicable.
        for (Object[] s : steps) {
            inv.updateActionStatus((String) s[0], id, ONLINE, (Status) s[1]);
            // The message names the step, so a failing row can be told apart.
            assertEquals(s[2], inv.getPatchStatus(id, ONLINE), s[0] + "=" + s[1]);
        }
        // the same action id in the other phase is untouched
        assertEquals("initial action-1=initial", phase(inv.getPatchInventoryEntry(id), OFFLINE));
        // a phase without actions takes the status given with no action id
        inv.updateActionStatus(null, "30200005", OFFLINE, WARNING);
        // 30200005 has no actions; setting its offline phase with a null action id leaves its
        // online phase at initial, so the two phases are independent.
        assertEquals(WARNING, inv.getPatchStatus("30200005", OFFLINE));
        assertEquals(INITIAL, inv.getPatchStatus("30200005", ONLINE));
    }

    @Test
    void deltaLeavesOutPatchesDoneInThatPhase() throws Exception {
        Patch p1 = patch("30200006", sampleDeploy());
        Patch p2 = patch("30200007", sampleDeploy());
        Patch na = patch("30200008", null);
        Patch absent = patch("30200009", sampleDeploy());
        DomainConfigInventory inv = domain("delta");
        // The patch absent is never recorded in the inventory.
        inv.createPatchEntries(List.of(p1, p2, na));
        inv.updateActionStatus("action-2", "30200006", ONLINE, SUCCESS);   // p1 online done
        inv.updateActionStatus("action-2", "30200007", ONLINE, FAILURE);   // p2 online failed
        inv.updateActionStatus("action-1", "30200007", OFFLINE, WARNING);  // p2 offline done
        inv.updateActionStatus(null, "30200008", ONLINE, NOT_APPLICABLE);  // na online done
        List<Patch> all = List.of(p1, p2, na, absent);
        // Online, p1 (success) and na (not applicable) are done, p2 failed and absent was never
        // recorded, so both remain. Offline, only p2 (warning) is done, so p1, na and absent
        // remain.
        assertEquals(List.of("30200007", "30200009"), ids(inv.getDelta(all, ONLINE)));
        assertEquals(List.of("30200006", "30200008", "30200009"), ids(inv.getDelta(all, OFFLINE)));
        // An empty list and null both give an empty delta rather than an error.
        assertTrue(inv.getDelta(List.of(), ONLINE).isEmpty());
        assertTrue(inv.getDelta(null, ONLINE).isEmpty());
    }

    @Test
    void instanceInventoryRecordsAppliedPatchesAndGivesTheHomesOthers() throws Exception {
        // A home whose inventory/oneoffs holds three singleton patches.
        Path oh = tmp.resolve("oh");
        Path oneoffs = oh.resolve("inventory").resolve("oneoffs");
        for (String id : List.of("30200011", "30200012", "30200013")) {
            Fixtures.singleton(oneoffs, id, "U" + id);
        }
        String inst = Files.createDirectories(tmp.resolve("instance")).toString();
        PatchConfigInventory inv = FACTORY.createPatchConfigInventory(inst);
        assertTrue(inv.getAppliedConfigPatches().isEmpty());
        // Nothing is recorded for the instance yet, so all three patches of the home form the
        // delta.
        assertEquals(List.of("30200011", "30200012", "30200013"), ids(inv.getDeltaPatchInfo(oh.toString())));

        Patch p11 = FACTORY.createPatch(oneoffs.resolve("30200011").toString());
        // Patches are marked applied in two forms: as Patch objects and as an id-to-UPI map.
        inv.setConfigPatchApplied(List.of(p11));
        inv.setConfigPatchApplied(new HashMap<>(Map.of("30200012", "U30200012")));
        inv.setConfigPatchApplied(new HashMap<>(Map.of("30200012", "U30200012"))); // recorded once

        PatchConfigInventory again = FACTORY.createPatchConfigInventory(inst);
        // A fresh instance on the same directory reads back 30200012 only once, so the repeated
        // map call added no duplicate.
        assertEquals(List.of("30200011", "30200012"), again.getAppliedConfigPatches());
        List<Patch> delta = again.getDeltaPatchInfo(oh.toString());
        assertEquals(List.of("30200013"), ids(delta));
        assertEquals("U30200013", delta.get(0).getPatchUpi());
        // The two-argument form limits the delta to the listed ids: 30200011 is applied, so only
        // 30200013 is left.
        assertEquals(List.of("30200013"), ids(again.getDeltaPatchInfo(oh.toString(), List.of("30200011", "30200013"))));

        again.removeConfigPatchApplied(List.of(p11));
        again.removeConfigPatchApplied(new HashMap<>(Map.of("30200012", "OTHER"))); // UPI differs: kept
        // 30200011 is gone while 30200012 stays, so removal through the map needs the UPI to match
        // as well as the id.
        assertEquals(List.of("30200012"), FACTORY.createPatchConfigInventory(inst).getAppliedConfigPatches());
        // With only 30200012 applied, the other two patches of the home are the delta again.
        assertEquals(List.of("30200011", "30200013"), ids(again.getDeltaPatchInfo(oh.toString())));

        // An id the home lacks throws instead of being skipped, and opening an inventory on an
        // instance directory that does not exist throws FileNotFoundException.
        assertThrows(PatchNotFoundException.class, () -> again.getDeltaPatchInfo(oh.toString(), List.of("30209999")));
        assertThrows(FileNotFoundException.class,
                () -> FACTORY.createPatchConfigInventory(tmp.resolve("missing").toString()));
    }

    @Test
    void checkConfigPatchInventoryPrintsPatchesAndActions() throws Exception {
        Patch p1 = patch("30200021", twoOnlineDeploy());
        Patch p2 = patch("30200022", null);
        DomainConfigInventory inv = domain("tooldomain");
        inv.createPatchEntries(List.of(p1, p2));
        // The failed action-2 makes the online phase of 30200021 failure, which the tool is
        // expected to print.
        inv.updateActionStatus("action-2", "30200021", ONLINE, FAILURE);
        inv.addEntry("deploy-app1", new Date(0), "weblogic");
        inv.addEntry("deploy-app2", new Date(0), "oracle");
        String dir = tmp.resolve("tooldomain").toString();

        // The domain directory is the only argument, and the tool runs in its own JVM, so only its
        // captured stdout is checked.
        String out = Fixtures.runTool(CheckConfigPatchInventory.class, List.of(), dir).out;
        assertTrue(out.contains("List of patches in domain configuration inventory " + dir), out);
        assertTrue(out.contains("Patch Id:30200021 Upi:U30200021"), out);
        assertTrue(out.contains("Patch Id:30200022 Upi:U30200022"), out);
        assertTrue(out.contains("phaseType:online phaseStatus:failure"), out);
        // (?s) lets .* span lines, so the pattern checks that action-1 is printed before action-2,
        // each with a fourteen-digit date ending in Z.
        assertTrue(out.matches("(?s).*Action Entry: id:action-1 date:\\d{14}Z status:initial.*"
                + "Action Entry: id:action-2 date:\\d{14}Z status:failure.*"), out);
        assertTrue(out.contains("List of configured actions in domain configuration inventory " + dir), out);
        assertTrue(out.contains("Action Entry content: name:deploy-app1, date:19700101000000Z, actor:weblogic"), out);
        assertTrue(out.contains("Action Entry content: name:deploy-app2, date:19700101000000Z, actor:oracle"), out);
    }

    @Test
    void checkConfigPatchInventoryOnEmptyAndMissingDomains() throws Exception {
        String empty = Files.createDirectories(tmp.resolve("empty")).toString();
        String out = Fixtures.runTool(CheckConfigPatchInventory.class, List.of(), empty).out;
        // An existing directory without inventory data gives two "No ... found" lines rather than
        // an error.
        assertTrue(out.contains("No patches have been found in domain configuration inventory " + empty), out);
        assertTrue(out.contains("No actions have been found in domain configuration inventory " + empty), out);

        String missing = tmp.resolve("missing").toString();
        Fixtures.Run run = Fixtures.runTool(CheckConfigPatchInventory.class, List.of(), missing);
        // A missing domain is reported on stderr only, and stdout stays empty.
        assertEquals("Error: Domain home: " + missing + " not found.", run.err.strip());
        assertEquals("", run.out);
    }
}
