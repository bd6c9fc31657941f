/*
 * Exercises loading patch directories through BasePatchFactory and checks what the loaded Patch
 * objects report. Each test builds patch directories under its own JUnit temp directory with the
 * Fixtures helpers. Some tests then rewrite the XML text with edit, load the patch with load, and
 * compare getter output rendered as strings by map. The tests cover singleton, composite and
 * system patches, cloneMetadata round trips, createHash and verifyHash under hash functions 1, 3
 * and 4, listing the patches under inventory/oneoffs of a home, component equality, and the
 * exceptions raised for bad input. The helpers are static and keep no state between tests.
 */
package oracle.glcm.opatch.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.glcm.opatch.common.api.BasePatchFactory;
import oracle.glcm.opatch.common.api.ContentType;
import oracle.glcm.opatch.common.api.InvalidPatchMetadataException;
import oracle.glcm.opatch.common.api.Patch;
import oracle.glcm.opatch.common.api.PatchActions;
import oracle.glcm.opatch.common.api.PatchInventory;
import oracle.glcm.opatch.common.api.PatchMetadataLoadingException;
import oracle.glcm.opatch.common.api.PatchNotFoundException;
import oracle.glcm.opatch.common.api.PatchSubType;
import oracle.glcm.opatch.common.api.PatchType;
import oracle.glcm.opatch.common.api.alias.action.MaintenanceAliasActionHolder;
import oracle.glcm.opatch.common.api.alias.action.MappingAction;
import oracle.glcm.opatch.common.helpers.PatchHelper;
import oracle.glcm.opatch.common.impl.CompositePatch;
import oracle.glcm.opatch.common.impl.PatchInventoryImpl;

/** Loading singleton, composite and system patches; clone, hash, the patches of an Oracle home. */
class PatchLoadingTest {

    /**
     * Forty-character fvalue text that the singleton fixture's inventory carries:
     * loadsSingletonPatch reads it back unchanged, and signed and
     * compositeAndSystemHashesCoverAllSubpatches replace it with the output of createHash.
     */
    static final String ZEROS = "0".repeat(40);

    /**
     * The tests never name the patch kind; the same call yields SINGLETON_PATCH, COMPOSITE_PATCH
     * or SYSTEM_PATCH depending on what the directory holds, as the getPatchType assertions show.
     */
    static Patch load(Path dir) throws Exception {
        return BasePatchFactory.instance().createPatch(dir.toString());
    }

    /**
     * String.replace swaps every occurrence, not just the first. The assertTrue fails the test
     * when the anchor text is absent, so a fixture change cannot silently leave the file untouched
     * and let a later assertion pass for the wrong reason.
     */
    static void edit(Path file, String from, String to) throws IOException {
        String text = Fixtures.read(file);
        assertTrue(text.contains(from), from + " in " + file);
        Fixtures.write(file, text.replace(from, to));
    }

    /**
     * Applies f and then String.valueOf to each item, so a null becomes "null" and a nested list
     * prints as "[a, b]"; this is how content() and the assertions compare structured values as
     * plain strings.
     */
    static <T> List<String> map(List<T> items, Function<T, Object> f) {
        return items.stream().map(f.andThen(String::valueOf)).collect(Collectors.toList());
    }

    /**
     * Collects into a Set, which drops duplicates and ignores order; in loadsCompositePatch three
     * subpatches share components, yet only three distinct names are compared.
     */
    static Set<String> componentNames(Patch p) {
        return p.getComponents().stream().map(PatchInventory.Component::getName).collect(Collectors.toSet());
    }

    /** Everything a singleton's getters give, to compare a patch with its clone. */
    static List<Object> content(Patch p) {
        // Lists are reduced to ids, names or strings, while checksums, automations, deploy
        // artifacts and alias holders are compared only by count. A clone that changed their
        // contents but not their number would still match.
        return List.of(p.getPatchType(), p.getPatchId(), p.getPatchUpi(), p.getPatchDescription(),
                map(p.getSubPatches(), Patch::getPatchId), componentNames(p),
                map(p.getPatchInventories(), i -> map(i.getBugs(), b -> b.getNumber() + b.getDescription())),
                map(p.getActions(), a -> map(a.getComponents(), c -> c.getName() + map(c.getArchives(), x -> x.getObjectName()))),
                p.getChecksums().size(), p.getAutomations().size(), p.getPatchDeployArtifacts().size(),
                p.getMaintenanceAliasActionHolders().size());
    }

    /**
     * Builds a singleton that also has every optional metadata file: three sample XMLs are copied
     * in, and a two-entry checksum.xml is written whose entries loadsSingletonPatch expects back
     * as "bin/oracle 111" and "jlib/util.jar 222".
     */
    static Path fullSingleton(Path parent, String id) throws IOException {
        Path dir = Fixtures.singleton(parent, id, "23000001");
        for (String f : List.of("automation.xml", "patchdeploy.xml", "maintenance_alias.xml")) {
            Fixtures.copyXml(f, Fixtures.config(dir, f));
        }
        Fixtures.write(Fixtures.config(dir, "checksum.xml"), "<checksum_info>\n"
                + "  <file path=\"bin/oracle\" checksum=\"111\"/>\n  <file path=\"jlib/util.jar\" checksum=\"222\"/>\n"
                + "</checksum_info>\n");
        return dir;
    }

    @Test
    void loadsSingletonPatch(@TempDir Path tmp) throws Exception {
        Patch p = load(fullSingleton(tmp, "30000001"));
        assertEquals(PatchType.SINGLETON_PATCH, p.getPatchType());
        assertEquals(List.of("30000001", "23000001", "Sample singleton patch for tests"),
                List.of(p.getPatchId(), p.getPatchUpi(), p.getPatchDescription()));
        assertEquals(PatchSubType.INTERIM, p.getPatchSubType());
        // The identity function relies on Component's toString giving "name version", for example
        // "oracle.rdbms 12.2.0.1.0".
        assertEquals(List.of("oracle.rdbms 12.2.0.1.0", "oracle.rdbms.util 12.2.0.1.0"), map(p.getComponents(), c -> c));
        assertEquals(List.of("true", "false"), map(p.getComponents(), PatchInventory.Component::isRequired));

        PatchInventory inv = p.getPatchInventories().get(0);
        assertEquals(List.of("3000000101 first sample bug", "3000000102 second sample bug"),
                map(inv.getBugs(), b -> b.getNumber() + " " + b.getDescription()));
        assertEquals(List.of("226 Linux x86-64", "23 Oracle Solaris on SPARC (64-bit)"),
                map(inv.getOsPlatforms(), o -> o.getId() + " " + o.getName()));
        assertEquals(List.of("oracle.rdbms R", "oracle.rdbms.util O"),
                map(inv.getComponents(), c -> c.getName() + " " + c.getOptString()));
        Calendar d = inv.getDateOfPatch();
        // Calendar.MONTH is zero-based, so the month is compared with the JANUARY constant rather
        // than 1; milliseconds come out as 0 and the zone as GMT.
        assertEquals(List.of(2020, Calendar.JANUARY, 15, 10, 20, 30, 0), List.of(d.get(Calendar.YEAR), d.get(Calendar.MONTH),
                d.get(Calendar.DAY_OF_MONTH), d.get(Calendar.HOUR_OF_DAY), d.get(Calendar.MINUTE), d.get(Calendar.SECOND),
                d.get(Calendar.MILLISECOND)));
        assertEquals("GMT", d.getTimeZone().getID());
        assertEquals(List.of("1", ZEROS, "13.9.4.0.0"), List.of(inv.getFvalue().getFunction(), inv.getFvalue().getValue(),
                inv.getFvalue().getMinOpatchVersion()));
        assertEquals(ContentType.BINARY, inv.getPatchChara().getContentType());
        assertTrue(inv.getInstanceShutdown());

        // Actions are grouped per component, and each component holds its own lists of archives,
        // copies, makes, jars and deletes.
        List<PatchActions.Component> acts = p.getActions().get(0).getComponents();
        assertEquals(List.of("oracle.rdbms", "oracle.rdbms.util"), map(acts, PatchActions.Component::getName));
        PatchActions.Component rdbms = acts.get(0);
        // getOrder prints as a decimal ("1.0", "2.0"). Here the archive comes first and the copy
        // second within the oracle.rdbms component.
        assertEquals(List.of("1.0 lib/libserver12.a/kcb.o", "2.0 bin/oracle", "ioracle"),
                List.of(rdbms.getArchives().get(0).getOrder() + " " + rdbms.getArchives().get(0).getObjectName(),
                        rdbms.getCopies().get(0).getOrder() + " " + rdbms.getCopies().get(0).getFileName(),
                        rdbms.getMakes().get(0).getMakeTarget()));
        assertEquals(List.of("oracle/util/Util.class", "old.sql"),
                List.of(acts.get(1).getJars().get(0).getClassName(), acts.get(1).getDeletes().get(0).getName()));

        assertEquals(List.of("bin/oracle 111", "jlib/util.jar 222"),
                map(p.getChecksums().get(0).getFiles(), f -> f.getPath() + " " + f.getCheckSum()));
        assertEquals(List.of("DOMAIN_HOME", "ADMIN_PASSWORD"), map(p.getAutomations().get(0).getVariables(), v -> v.getName()));
        assertEquals("FMW_ROLLING_ORACLE_HOME", p.getPatchDeployArtifacts().get(0).getPatchUptimeOption());
        MaintenanceAliasActionHolder alias = p.getMaintenanceAliasActionHolders().get(0);
        assertEquals(1, alias.getMaintenanceAliasActions().size());
        assertEquals(Set.of("12.2.1.4.3", "12.2.1.4.1"), alias.getMappingActions().stream()
                .map(MappingAction::getMaintenanceAliasKey).collect(Collectors.toSet()));

        // the optional metadata is there only when its file is
        Patch bare = load(Fixtures.singleton(tmp, "30000002", "23000002"));
        assertEquals(List.of(0, 0, 0, 0), List.of(bare.getChecksums().size(), bare.getAutomations().size(),
                bare.getPatchDeployArtifacts().size(), bare.getMaintenanceAliasActionHolders().size()));
    }

    /**
     * The inventory is rewritten so the id comes from reference_id instead of patch_id, the
     * subtype is overlay and the content type is config; the id still comes out as 30000005.
     */
    @Test
    void readsLessCommonInventoryAndActionElements(@TempDir Path tmp) throws Exception {
        Path dir = Fixtures.singleton(tmp, "30000005", "23000005");
        Path inv = Fixtures.config(dir, "inventory.xml");
        edit(inv, "<patch_id number=\"30000005\"/>", "<reference_id number=\"30000005\"/>");
        edit(inv, "interim", "overlay");
        edit(inv, "binary", "config");
        // Replacing the closing tag with the new elements followed by the tag again keeps them
        // inside the oneoff_inventory root.
        edit(inv, "</oneoff_inventory>", """
                  <product_family value="fmw"><sub_product name="wls"/><sub_product name="soa"/></product_family>
                  <products><product name="p1"><version value="1.0"/><version value="1.1"/></product>
                    <product name="p2"><version value="2.0"/></product></products>
                  <prereq_oneoffs><oneoff id="111" option="R"/><oneoff id="222" option="O"/></prereq_oneoffs>
                  <at_least_one_components><component internal_name="a1" version="1"/><component internal_name="a2" version="1"/></at_least_one_components>
                  <at_least_one_components><component internal_name="b1" version="1"/></at_least_one_components>
                </oneoff_inventory>""");
        // Overwrites actions.xml with a single component holding one of each less common action
        // element.
        Fixtures.write(Fixtures.config(dir, "actions.xml"), """
                <oneoff_actions><component name="c" version="1" opt_req="R">
                  <copy name="a" path="p" file_name="f1"/><onewaycopy name="b" path="p" file_name="f2"/>
                  <unzip name="z.zip" path="p" file_name="z"/><sql name="s.sql" file_path="sql" apply="true" rollback="false"/>
                  <sqlproc name="sp" file_path="sql" proc_touch_list="t1"/><portal patch_name="pn"/>
                  <make change_dir="d" make_file="mf" make_target="mt"/>
                  <hotpatch name="h" object_name="o" modified_function="fn" file_name="hf" path="hp" mkpatch_param="m"/>
                  <stringsubs config="cfg" schema="sch"/>
                </component></oneoff_actions>
                """);
        Patch p = load(dir);
        PatchInventory pi = p.getPatchInventories().get(0);
        assertEquals("30000005", p.getPatchId());
        assertEquals(PatchSubType.OVERLAY, p.getPatchSubType());
        assertEquals(ContentType.CONFIG, pi.getPatchChara().getContentType());
        assertEquals("fmw [wls, soa]", pi.getProductFamily().getValue() + " " + pi.getProductFamily().getSubProducts());
        assertEquals(List.of("p1 [1.0, 1.1]", "p2 [2.0]"), map(pi.getProducts(), x -> x.getName() + " " + x.getVersions()));
        assertEquals(List.of("111 R", "222 O"), map(pi.getPrereqOneoffs(), x -> x.getOneoffId() + " " + x.getOption()));
        // Each at_least_one_components element becomes its own group, so the two elements give a
        // list of two lists: [a1, a2] and [b1].
        assertEquals(List.of("[a1, a2]", "[b1]"), map(pi.getAtLeastOneComponents(), g -> map(g, c -> c.getName())));

        PatchActions.Component c = p.getActions().get(0).getComponents().get(0);
        // Orders run 1.0 through 7.0 across copy, onewaycopy, unzip, sql, sqlproc, portal and make
        // in document order, whatever the element kind. The hotpatch and stringsubs entries are
        // checked only by their attributes.
        assertEquals(List.of("1.0 f1", "2.0 f2", "3.0 z", "4.0 s.sql true false", "5.0 t1",
                        "6.0 pn", "7.0 mt", "h o fn hf hp m", "cfg sch"),
                List.of(c.getCopies().get(0).getOrder() + " " + c.getCopies().get(0).getFileName(),
                        c.getOneWayCopies().get(0).getOrder() + " " + c.getOneWayCopies().get(0).getFileName(),
                        c.getUnzips().get(0).getOrder() + " " + c.getUnzips().get(0).getFileName(),
                        c.getSqls().get(0).getOrder() + " " + c.getSqls().get(0).getName() + " "
                                + c.getSqls().get(0).getApply() + " " + c.getSqls().get(0).getRollback(),
                        c.getSqlprocs().get(0).getOrder() + " " + c.getSqlprocs().get(0).getProcTouchedList(),
                        c.getPortal().get(0).getOrder() + " " + c.getPortal().get(0).getPatchName(),
                        c.getMakes().get(0).getOrder() + " " + c.getMakes().get(0).getMakeTarget(),
                        String.join(" ", c.getHotpatchs().get(0).getName(), c.getHotpatchs().get(0).getObjectName(),
                                c.getHotpatchs().get(0).getModifiedFunction(), c.getHotpatchs().get(0).getFileName(),
                                c.getHotpatchs().get(0).getPath(), c.getHotpatchs().get(0).getMkpatchParam()),
                        c.getStringSubs().get(0).getConfig() + " " + c.getStringSubs().get(0).getSchema()));
    }

    @Test
    void loadsCompositePatch(@TempDir Path tmp) throws Exception {
        // Subpatch 30000013 gets its oracle.rdbms.util component renamed to oracle.extra, so the
        // composite's component set is the union of three names rather than two.
        Path dir = Fixtures.composite(tmp, "comp", "30000013", "30000011", "30000012");
        edit(Fixtures.config(dir.resolve("30000013"), "actions.xml"), "oracle.rdbms.util", "oracle.extra");
        Patch p = load(dir);
        assertEquals(PatchType.COMPOSITE_PATCH, p.getPatchType());
        // The composite reports the id, UPI and description of one subpatch, 30000012 here. In
        // loadErrors, adding a composite.xml to a second subpatch makes loading fail.
        assertEquals(List.of("30000012", "U30000012", "Sample singleton patch for tests"),
                List.of(p.getPatchId(), p.getPatchUpi(), p.getPatchDescription()));
        // The subpatch order follows the order passed to Fixtures.composite, not numeric order, so
        // 30000013 comes first.
        assertEquals(List.of("30000013", "30000011", "30000012"), p.getOrderedSubPatchId());
        assertEquals(List.of("30000013", "30000011", "30000012"), map(p.getSubPatches(), Patch::getPatchId));
        assertEquals(Set.of("oracle.rdbms", "oracle.rdbms.util", "oracle.extra"), componentNames(p));
        assertEquals(3, p.getPatchInventories().size());
        CompositePatch cp = (CompositePatch) p;
        // Series, replaced series and replaced UPIs exist only on CompositePatch, hence the cast;
        // the UPI list is compared through its toString.
        assertEquals(List.of("S1", "S0", "[11, 12]"),
                List.of(cp.getSeries(), cp.getReplacesSeries(), cp.getReplacesUPIs().toString()));
    }

    @Test
    void loadsSystemPatch(@TempDir Path tmp) throws Exception {
        // SystemPatchZipTest.systemPatch builds the system patch directory whose bundle.xml lists
        // subpatches 30000001, 30000002 and 30000003.
        Path dir = SystemPatchZipTest.systemPatch(tmp);
        // a location may start with the system patch's own directory name
        edit(dir.resolve("bundle.xml"), "location=\"30000001\"", "location=\"31000000/30000001\"");
        Patch p = load(dir);
        assertEquals(PatchType.SYSTEM_PATCH, p.getPatchType());
        assertEquals(List.of("31000000", "24000000", "System patch for test"),
                List.of(p.getPatchId(), p.getPatchUpi(), p.getPatchDescription()));
        // the rpm subpatch 30000003 is not loaded
        assertEquals(List.of("30000001 SINGLETON_PATCH", "30000002 COMPOSITE_PATCH"),
                map(p.getSubPatches(), s -> s.getPatchId() + " " + s.getPatchType()));
        // The composite subpatch inside the system patch keeps its own subpatch order, with
        // 30000021 before 30000002.
        assertEquals(List.of("30000021", "30000002"), p.getSubPatches().get(1).getOrderedSubPatchId());
        // Three inventories: one from singleton 30000001 and two from the composite's subpatches;
        // the rpm subpatch adds none.
        assertEquals(3, p.getPatchInventories().size());
        assertEquals("System patch for test", p.getSystemPatchBundle().getPatchAbstract());
        // The bundle itself still lists all three subpatches, including the rpm one that is not
        // loaded as a Patch.
        assertEquals(List.of("30000001", "30000002", "30000003"),
                map(p.getSystemPatchBundle().getSubPatches(), s -> s.getPatchId()));
    }

    @Test
    void cloneMetadataLoadsBackTheSame(@TempDir Path tmp) throws Exception {
        // Each clone target is a fresh path under tmp that cloneMetadata fills and that load then
        // reads back like any other patch directory.
        Patch single = load(fullSingleton(tmp.resolve("s"), "30000001"));
        single.cloneMetadata(tmp.resolve("s2").toString());
        assertEquals(content(single), content(load(tmp.resolve("s2"))));

        CompositePatch comp = (CompositePatch) load(Fixtures.composite(tmp, "c", "30000013", "30000011"));
        comp.cloneMetadata(tmp.resolve("c2").toString());
        CompositePatch comp2 = (CompositePatch) load(tmp.resolve("c2"));
        assertEquals(content(comp), content(comp2));
        assertEquals(List.of("30000013", "30000011"), comp2.getOrderedSubPatchId());
        assertEquals(List.of("S1", "S0", "[11, 12]"),
                List.of(comp2.getSeries(), comp2.getReplacesSeries(), comp2.getReplacesUPIs().toString()));

        Patch sys = load(SystemPatchZipTest.systemPatch(tmp));
        // The destination directory is given the system patch's id, the same name as its source
        // directory.
        Path dest = tmp.resolve("copy").resolve("31000000");
        sys.cloneMetadata(dest.toString());
        Patch sys2 = load(dest);
        assertEquals(content(sys), content(sys2));
        assertEquals(List.of("30000001", "30000002", "30000003"),
                map(sys2.getSystemPatchBundle().getSubPatches(), s -> s.getPatchId()));

        // inventory.xml and actions.xml are written back byte for byte, so a clone of a clone still verifies
        for (String fn : List.of("1", "3")) {
            // Builds one signed singleton per hash function, 1 and 3, each in its own parent
            // directory so the ids do not clash.
            Path src = signed(tmp.resolve("f" + fn), "30000001", fn);
            Path c1 = tmp.resolve("f" + fn + "c1"), c2 = tmp.resolve("f" + fn + "c2");
            load(src).cloneMetadata(c1.toString());
            // Cloning the clone checks that a second round still carries a hash that verifies.
            load(c1).cloneMetadata(c2.toString());
            assertTrue(load(c2).verifyHash());
            for (Path c : List.of(c1, c2)) {
                for (String f : List.of("inventory.xml", "actions.xml")) {
                    // Files.mismatch returns -1 only when the two files are identical, byte for
                    // byte.
                    assertEquals(-1L, Files.mismatch(Fixtures.config(src, f), Fixtures.config(c, f)), c + " " + f);
                }
            }
        }
    }

    /** A singleton whose inventory names hash function fn and holds the hash createHash() gives. */
    static Path signed(Path parent, String id, String fn) throws Exception {
        // The fvalue is computed while the inventory still holds ZEROS and is then written in its
        // place. This only verifies if the chosen function's hash does not cover the fvalue line
        // itself, which the assertTrue after it checks.
        Path dir = Fixtures.singleton(parent, id, "23000001");
        Fixtures.copyXml("automation.xml", Fixtures.config(dir, "automation.xml"));
        // The function is set before hashing because it decides which files and lines createHash
        // covers.
        edit(Fixtures.config(dir, "inventory.xml"), "function=\"1\"", "function=\"" + fn + "\"");
        edit(Fixtures.config(dir, "inventory.xml"), ZEROS, load(dir).createHash());
        assertTrue(load(dir).verifyHash());
        return dir;
    }

    /**
     * Edits are made in place and accumulate, so each later call on the same directory sees every
     * earlier change.
     */
    static boolean verifyAfter(Path patch, String file, String from, String to) throws Exception {
        edit(Fixtures.config(patch, file), from, to);
        return load(patch).verifyHash();
    }

    @Test
    void verifyHashDetectsChangedMetadata(@TempDir Path tmp) throws Exception {
        // function 1 hashes inventory.xml and actions.xml without the unique_patch_id line (which holds the fvalue)
        Path f1 = signed(tmp, "30000001", "1");
        // Calls on f1 build on each other: by the actions.xml check, the patch already has a
        // changed UPI and a trailing comment in automation.xml.
        assertTrue(verifyAfter(f1, "inventory.xml", "23000001", "23000009"));
        assertTrue(verifyAfter(f1, "automation.xml", "</automation>", "</automation>\n<!-- x -->"));
        assertFalse(verifyAfter(f1, "actions.xml", "ioracle", "ioracle2"));
        // A fresh patch is signed here, because f1 no longer verifies after the actions.xml edit.
        assertFalse(verifyAfter(signed(tmp, "30000002", "1"), "inventory.xml", "<base_bugs>", "<base_bugs>\n"));

        // function 3 also skips blank lines and fvalue lines
        Path f3 = signed(tmp, "30000003", "3");
        // The same blank line that breaks a function-1 hash leaves a function-3 hash valid.
        assertTrue(verifyAfter(f3, "inventory.xml", "<base_bugs>", "<base_bugs>\n"));
        assertTrue(verifyAfter(f3, "automation.xml", "</automation>", "</automation>\n<!-- x -->"));
        assertFalse(verifyAfter(f3, "inventory.xml", "first sample bug", "changed bug"));

        // function 4 hashes automation.xml too
        assertFalse(verifyAfter(signed(tmp, "30000004", "4"), "automation.xml", "</automation>", "</automation>\n<!-- x -->"));
    }

    @Test
    void compositeAndSystemHashesCoverAllSubpatches(@TempDir Path tmp) throws Exception {
        Path comp = Fixtures.composite(tmp, "c", "30000011", "30000012");
        // The composite's hash is written into the inventory of subpatch 30000012, which then
        // verifies; an edit to the other subpatch 30000011 breaks it.
        edit(Fixtures.config(comp.resolve("30000012"), "inventory.xml"), ZEROS, load(comp).createHash());
        assertTrue(load(comp).verifyHash());
        edit(Fixtures.config(comp.resolve("30000011"), "inventory.xml"), "first sample bug", "changed bug");
        assertFalse(load(comp).verifyHash());

        Path sys = SystemPatchZipTest.systemPatch(tmp);
        // The bundle's fvalue starts as 0, so the system patch fails to verify until a real hash
        // is written into bundle.xml.
        assertFalse(load(sys).verifyHash());
        edit(sys.resolve("bundle.xml"), ">0</fvalue>", ">" + load(sys).createHash() + "</fvalue>");
        assertTrue(load(sys).verifyHash());
        // A change two levels down, in the composite subpatch inside the system patch, still
        // breaks the system hash.
        edit(Fixtures.config(sys.resolve("30000002").resolve("30000021"), "actions.xml"), "ioracle", "ioracle2");
        assertFalse(load(sys).verifyHash());
    }

    @Test
    void verifyHashIsFalseForAnUnknownHashFunction(@TempDir Path tmp) throws Exception {
        Path comp = Fixtures.composite(tmp, "c", "30000011", "30000012");
        // Function 9 makes verifyHash return false rather than throw.
        edit(Fixtures.config(comp.resolve("30000012"), "inventory.xml"), "function=\"1\"", "function=\"9\"");
        assertFalse(load(comp).verifyHash());
    }

    @Test
    void listsThePatchesOfAnOracleHome(@TempDir Path tmp) throws Exception {
        Path oneoffs = tmp.resolve("oh").resolve("inventory").resolve("oneoffs");
        Fixtures.singleton(oneoffs, "30100001", "23100001");
        Fixtures.singleton(oneoffs, "30100002", "23100002");
        // A plain file in oneoffs appears in none of the results, only the two patch directories
        // do.
        Fixtures.write(oneoffs.resolve("maintenance-alias-patch.xml"), "<x/>");
        String oh = tmp.resolve("oh").toString();

        // Results are sorted before comparing because the listing order is not asserted.
        assertEquals(List.of("30100001", "30100002"), PatchHelper.getPatchIDsInOH(oh, null).stream().sorted().toList());
        assertEquals(List.of("30100001 23100001", "30100002 23100002"),
                map(PatchHelper.getPatchesInOH(oh), p -> p.getPatchId() + " " + p.getPatchUpi()).stream().sorted().toList());
        assertEquals(List.of("30100002"), map(PatchHelper.getPatchesInOH(oh, List.of("30100002")), Patch::getPatchId));
        // A requested id given twice yields one entry.
        assertEquals(List.of("30100002"), PatchHelper.getPatchIDsInOH(oh, List.of("30100002", "30100002")));
        // An empty filter list gives no patches, while a null filter gives every patch.
        assertEquals(List.of(), PatchHelper.getPatchesInOH(oh, List.of()));
        // A directory with no inventory/oneoffs gives an empty list, whereas an oneoffs that is a
        // regular file throws (see oracleHomeErrors).
        assertEquals(List.of(), PatchHelper.getPatchIDsInOH(tmp.toString(), null));
    }

    @Test
    void componentsAreEqualOnlyForTheSameNameAndVersion() {
        PatchInventoryImpl inv = new PatchInventoryImpl();
        // Equality and hash code depend only on name and version: the third and fourth arguments
        // differ between aa and the equal component.
        PatchInventory.Component aa = inv.new ComponentImpl("Aa", "1", null, "R");
        assertEquals(inv.new ComponentImpl("Aa", "1", "2", "O"), aa);
        assertFalse(inv.new ComponentImpl("BB", "1", null, "R").equals(aa)); // "Aa1" and "BB1" share a hash code
        // equals(null) returns false rather than throwing.
        assertFalse(aa.equals(null));
    }

    @Test
    void oracleHomeErrors(@TempDir Path tmp) throws Exception {
        Path oneoffs = tmp.resolve("inventory").resolve("oneoffs");
        Fixtures.singleton(oneoffs, "30100003", "23100003");
        // A null or empty home path throws PatchNotFoundException, the same exception as an
        // unknown id.
        assertThrows(PatchNotFoundException.class, () -> PatchHelper.getPatchesInOH(null));
        assertThrows(PatchNotFoundException.class, () -> PatchHelper.getPatchesInOH(""));
        PatchNotFoundException e = assertThrows(PatchNotFoundException.class,
                () -> PatchHelper.getPatchesInOH(tmp.toString(), List.of("30100003", "30100009")));
        // The message names only the ids that were not found, in brackets, not the ones that were.
        assertTrue(e.getMessage().contains("[30100009]"), e.getMessage());

        Path fileHome = tmp.resolve("filehome");
        // Writes inventory/oneoffs as a regular file, so the home has the path but it is not a
        // directory.
        Fixtures.write(fileHome.resolve("inventory").resolve("oneoffs"), "not a directory");
        assertThrows(PatchNotFoundException.class, () -> PatchHelper.getPatchIDsInOH(fileHome.toString(), null));
    }

    @Test
    void loadErrors(@TempDir Path tmp) throws Exception {
        Files.createDirectories(tmp.resolve("empty"));
        // An empty directory and a path that does not exist both give PatchNotFoundException,
        // unlike broken metadata, which gives InvalidPatchMetadataException.
        assertThrows(PatchNotFoundException.class, () -> load(tmp.resolve("empty")));
        assertThrows(PatchNotFoundException.class, () -> load(tmp.resolve("missing")));

        Path noId = Fixtures.singleton(tmp, "30000001", "23000001");
        edit(Fixtures.config(noId, "inventory.xml"), "<patch_id number=\"30000001\"/>", "");
        // An inventory without patch_id is rejected, in contrast to the reference_id case, which
        // loads.
        assertThrows(InvalidPatchMetadataException.class, () -> load(noId));

        Path noActions = Fixtures.singleton(tmp, "30000002", "23000002");
        Files.delete(Fixtures.config(noActions, "actions.xml"));
        assertThrows(InvalidPatchMetadataException.class, () -> load(noActions));

        Path twoTops = Fixtures.composite(tmp, "c", "30000011", "30000012");
        Fixtures.write(Fixtures.config(twoTops.resolve("30000011"), "composite.xml"),
                "<composite><patch id=\"30000011\"/></composite>");
        // A second subpatch with its own composite.xml gives PatchMetadataLoadingException rather
        // than InvalidPatchMetadataException.
        assertThrows(PatchMetadataLoadingException.class, () -> load(twoTops));

        Path sys = SystemPatchZipTest.systemPatch(tmp.resolve("sys"));
        edit(sys.resolve("bundle.xml"), "location=\"30000001\"", "location=\"gone\"");
        // A bundle location that names no existing subpatch directory makes the whole system patch
        // load fail with PatchNotFoundException.
        assertThrows(PatchNotFoundException.class, () -> load(sys));
    }
}
