/*
 * Builds a system patch directory from fixture files, zips it and reads the zip through
 * BasePatchFactory.createSystemPatchZip, comparing getFixedBugs by subpatch id. Several tests
 * first edit or delete fixture files so that a subpatch, or the whole subpatch list, yields no
 * bugs. Others check that reading the zip closes the given stream, that SystemSubpatchInfoImpl
 * equality depends on the patch id, and what the CheckFixedBugsInSystemPatch tool prints. Each
 * test calls systemPatch on its own temp directory before zipping, so edits never leak between
 * tests.
 */
package oracle.glcm.opatch.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.glcm.opatch.common.api.BasePatchFactory;
import oracle.glcm.opatch.common.api.SystemSubpatchInfo;
import oracle.glcm.opatch.common.impl.SystemSubpatchInfoImpl;
import oracle.glcm.opatch.common.impl.bundle.Subpatch;
import oracle.glcm.opatch.common.utils.CheckFixedBugsInSystemPatch;

/** The fixed bugs of a system patch zip, through the factory and the CheckFixedBugsInSystemPatch tool. */
class SystemPatchZipTest {

    /**
     * Bugs expected for singleton 30000001.
     */
    static final Set<String> BUGS_1 = Set.of("3000000101", "3000000102");
    /**
     * Bugs of composite 30000002, the union of its two subpatches: the 30000021 inventory gives
     * 3000002101 and 3000002102, and the inner 30000002 gives 3000000201 and 3000000202.
     */
    static final Set<String> BUGS_2 = Set.of("3000002101", "3000002102", "3000000201", "3000000202");

    /**
     * System patch parent/31000000 of the sample bundle.xml: singleton 30000001, composite 30000002
     * (subpatches 30000021 and 30000002) and rpm subpatch 30000003, here given an inventory.xml too.
     */
    static Path systemPatch(Path parent) throws IOException {
        Path sys = parent.resolve("31000000");
        Fixtures.copyXml("bundle.xml", sys.resolve("bundle.xml"));
        Fixtures.singleton(sys, "30000001", "23000001");
        Fixtures.composite(sys, "30000002", "30000021", "30000002");
        Fixtures.singleton(sys, "30000003", "23000003");
        return sys;
    }

    /**
     * Zips the directory to sys.zip beside it and parses that stream; try-with-resources closes it
     * even if parsing throws.
     */
    static Map<SystemSubpatchInfo, ? extends Set<String>> fixedBugs(Path sys) throws Exception {
        try (InputStream in = Files.newInputStream(Fixtures.zip(sys, sys.resolveSibling("sys.zip")))) {
            return BasePatchFactory.instance().createSystemPatchZip(in).getFixedBugs();
        }
    }

    /**
     * Keys by patch id so expected maps can be written as plain strings; the infos themselves are
     * compared by id (see the equality test).
     */
    static Map<String, Set<String>> byId(Map<SystemSubpatchInfo, ? extends Set<String>> bugs) {
        Map<String, Set<String>> result = new HashMap<>();
        bugs.forEach((info, set) -> result.put(info.getPatchId(), set));
        return result;
    }

    @Test
    void fixedBugsOfEachOPatchSubpatch(@TempDir Path tmp) throws Exception {
        Map<SystemSubpatchInfo, ? extends Set<String>> bugs = fixedBugs(systemPatch(tmp));
        // The rpm subpatch 30000003 is expected to be left out even though it has an inventory.
        assertEquals(Map.of("30000001", BUGS_1, "30000002", BUGS_2), byId(bugs));
        for (SystemSubpatchInfo info : bugs.keySet()) {
            String id = info.getPatchId();
            // Expected upi, type and target types depend on which of the two subpatches this entry
            // is.
            assertEquals(id.equals("30000001") ? List.of("23000001", "singleton", "[ORACLE_HOME]")
                    : List.of("23000002", "composite", "[WEBLOGIC_DOMAIN]"),
                    List.of(info.getPatchUpi(), info.getPatchType(), info.getTargetTypes().toString()));
            // The patch location is the subpatch's directory name, and both entries are generic
            // opatch patches.
            assertEquals(List.of(id, "opatch", "generic"), List.of(info.getPatchLocation(), info.getPatchingTool(), info.getPlatform()));
        }
    }

    @Test
    void subpatchesWithoutTheirInventoryFixNoBugs(@TempDir Path tmp) throws Exception {
        Path sys = systemPatch(tmp);
        // an inventory.xml without patch id is skipped, so the singleton has no bugs and is left out
        Path inv = Fixtures.config(sys.resolve("30000001"), "inventory.xml");
        // Deleting the patch_id element is enough to make that inventory be skipped.
        Fixtures.write(inv, Fixtures.read(inv).replace("<patch_id number=\"30000001\"/>", ""));
        // a composite whose subpatch inventory is missing keeps the bugs of the other subpatches
        Files.delete(Fixtures.config(sys.resolve("30000002").resolve("30000021"), "inventory.xml"));
        assertEquals(Map.of("30000002", Set.of("3000000201", "3000000202")), byId(fixedBugs(sys)));
    }

    @Test
    void aMissingCompositeOrSubpatchListFixesNoBugs(@TempDir Path tmp) throws Exception {
        Path sys = systemPatch(tmp);
        // Without the inner composite.xml the whole composite drops out, not just one subpatch.
        Files.delete(Fixtures.config(sys.resolve("30000002").resolve("30000002"), "composite.xml"));
        assertEquals(Map.of("30000001", BUGS_1), byId(fixedBugs(sys)));
        Path bundle = sys.resolve("bundle.xml");
        // (?s) lets .* span lines, so the whole subpatches section is removed and no subpatch
        // remains.
        Fixtures.write(bundle, Fixtures.read(bundle).replaceAll("(?s)<subpatches>.*</subpatches>", ""));
        assertEquals(Map.of(), fixedBugs(sys));
    }

    @Test
    void readingTheZipClosesIt(@TempDir Path tmp) throws Exception {
        // One-element array so the anonymous subclass can record the close.
        boolean[] closed = {false};
        InputStream in = new FilterInputStream(Files.newInputStream(Fixtures.zip(systemPatch(tmp), tmp.resolve("sys.zip")))) {
            @Override
            public void close() throws IOException {
                closed[0] = true;
                super.close();
            }
        };
        // Only the side effect on the stream is checked; the returned patch is ignored.
        BasePatchFactory.instance().createSystemPatchZip(in);
        assertTrue(closed[0]);
    }

    static SystemSubpatchInfo info(String id) {
        Subpatch sp = new Subpatch();
        sp.setPatchId(id);
        return new SystemSubpatchInfoImpl(sp);
    }

    @Test
    void subpatchInfosAreEqualOnlyForTheSamePatchId() {
        SystemSubpatchInfo aa = info("Aa");
        assertEquals(info("Aa"), aa);
        // Equality has to compare the ids themselves, since a hash-only check would wrongly match
        // here.
        assertFalse(info("BB").equals(aa)); // "Aa" and "BB" share a hash code
        assertFalse(aa.equals("Aa"));
        assertFalse(aa.equals(null));
    }

    @Test
    void toolPrintsTheOPatchSubpatchesAndTheirBugs(@TempDir Path tmp) throws Exception {
        Path zip = Fixtures.zip(systemPatch(tmp), tmp.resolve("sys.zip"));
        Fixtures.Run run = Fixtures.runTool(CheckFixedBugsInSystemPatch.class, List.of(), zip.toString());
        Map<String, Set<String>> printed = new HashMap<>();
        // Captures the info text in parentheses and the bracketed bug list, which is split on ", "
        // into a set.
        Matcher m = Pattern.compile("SubpatchInfo:(.*), Bugs fixed:\\[(.*)]").matcher(run.out);
        while (m.find()) {
            printed.put(m.group(1), Set.of(m.group(2).split(", ")));
        }
        assertEquals(Map.of(
                "(Patch id:30000001,TargetTypes:[ORACLE_HOME],Platform:generic,PatchType:singleton,PatchingTool:opatch)", BUGS_1,
                "(Patch id:30000002,TargetTypes:[WEBLOGIC_DOMAIN],Platform:generic,PatchType:composite,PatchingTool:opatch)", BUGS_2),
                printed, run.out + run.err);
        // Nothing about the rpm subpatch may appear in the output.
        assertFalse(run.out.contains("30000003"), run.out);
    }

    @Test
    void toolReportsAMissingZip(@TempDir Path tmp) throws Exception {
        String missing = tmp.resolve("missing.zip").toString();
        Fixtures.Run run = Fixtures.runTool(CheckFixedBugsInSystemPatch.class, List.of(), missing);
        // A missing file must be reported on stderr with the exception text, without an uncaught
        // exception trace and with nothing on stdout.
        assertTrue(run.err.contains("java.io.FileNotFoundException: " + missing), run.err);
        assertFalse(run.err.contains("Exception in thread"), run.err);
        assertEquals("", run.out.trim());
    }
}
