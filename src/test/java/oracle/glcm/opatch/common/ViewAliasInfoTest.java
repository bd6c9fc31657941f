/*
 * Tests maintenance alias viewing at three levels: the ViewAliasInfo tool run against a temporary
 * Oracle home, MaintenanceAliasPatchHandlerImpl replaying patch alias files over the home's info
 * file, and the in-memory MaintenanceAliasService edit API. home() writes the base info file and
 * one maintenance_alias.xml per patch, plus a maintenance-alias-patch.xml whose times decide the
 * replay order. mai() and alias() build the XML for those patch files. lines() and info()
 * normalise the tool's stdout so assertions ignore column padding and value order.
 */
package oracle.glcm.opatch.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import oracle.glcm.opatch.common.api.alias.ArtifactReference;
import oracle.glcm.opatch.common.api.alias.MaintenanceAlias;
import oracle.glcm.opatch.common.api.alias.MaintenanceAliasBuilderFactory;
import oracle.glcm.opatch.common.api.alias.MaintenanceAliasException;
import oracle.glcm.opatch.common.api.alias.MaintenanceAliasService;
import oracle.glcm.opatch.common.helpers.MaintenanceAliasInfoHelper;
import oracle.glcm.opatch.common.impl.alias.MaintenanceAliasInventoryImpl;
import oracle.glcm.opatch.common.impl.alias.patch.MaintenanceAliasPatchHandlerImpl;
import oracle.glcm.opatch.common.utils.ViewAliasInfo;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ViewAliasInfoTest {

    /**
     * Base info file path, relative to an Oracle home.
     */
    static final String INFO = "inventory/maintenance-alias-info/maintenance-alias-info.xml";

    /**
     * JUnit injects a fresh directory per test; tests resolve subdirectories so that several homes
     * can coexist.
     */
    @TempDir
    Path tmp;

    /** A maintenance_alias.xml (or maintenance-alias-info.xml) with these aliases and mappings. */
    static String mai(String aliases, String mappings) {
        // Both sections are always present here; the test that leaves out the mapping section
        // writes its XML by hand.
        return """
                <maintenance-alias-info xmlns="http://xmlns.oracle.com/cie/glcm/patch/mai">
                <maintenance-aliases>%s</maintenance-aliases>
                <maintenance-alias-artifacts-mapping>%s</maintenance-alias-artifacts-mapping>
                </maintenance-alias-info>""".formatted(aliases, mappings);
    }

    /**
     * %2$s reuses the key as the version, so alias("add", "1", "1") has key and version "1",
     * product "p" and timestamp "t".
     */
    static String alias(String action, String key, String level) {
        return ("<maintenance-alias action=\"%s\" maintenance-alias-key=\"%s\" product-family=\"fmw\" product=\"p\""
                + " bundle-type=\"spb\" version=\"%2$s\" timestamp=\"t\" patch-type=\"bundle\" patch-level=\"%s\"/>")
                .formatted(action, key, level);
    }

    /**
     * A home with the sample info file and, for each given maintenance_alias.xml, a patch 3030000{i} recorded in
     * maintenance-alias-patch.xml (listed last first). Replay order: patch 0 is applied a second before the others,
     * though created last; the others share an application time and were created in order.
     */
    static Path home(Path oh, String... patchAliases) throws Exception {
        Fixtures.copyXml("maintenance-alias-info.xml", oh.resolve(INFO));
        StringBuilder recs = new StringBuilder();
        // Iterates from the last patch down, so the records appear as 30300002, 30300001, 30300000
        // for three patches.
        for (int i = patchAliases.length - 1; i >= 0; i--) {
            Path patch = oh.resolve("inventory/oneoffs/3030000" + i);
            Fixtures.write(Fixtures.config(patch, "maintenance_alias.xml"), patchAliases[i]);
            // Arguments are index, patch directory, creation day and application second; %1$d
            // repeats the index for the upi. Patch 0 gets creation day 9 but application second 0,
            // so it is created last yet applied first.
            recs.append(("<patch id=\"3030000%d\" upi=\"U%1$d\" patch-location=\"%s\" creation-time=\"2020-01-0%d 00:00:00 +0000\""
                    + " application-time=\"2021-01-01 00:00:0%d +0000\"/>\n").formatted(i, patch, i == 0 ? 9 : i, i == 0 ? 0 : 1));
        }
        // A home without patches gets no record file at all, only the base info.
        if (patchAliases.length > 0) {
            Fixtures.write(oh.resolve("inventory/oneoffs/maintenance-alias-patch.xml"),
                    "<maintenance-alias-patch xmlns=\"http://xmlns.oracle.com/cie/glcm/patch/map\">\n" + recs
                            + "</maintenance-alias-patch>\n");
        }
        return oh;
    }

    static Fixtures.Run view(Path oh, String... args) throws Exception {
        // The home is given through an ORACLE_HOME -D option; the remaining arguments go to the
        // tool.
        return Fixtures.runTool(ViewAliasInfo.class, List.of("-DORACLE_HOME=" + oh), args);
    }

    /** The printed lines, whitespace collapsed. */
    static List<String> lines(String out) {
        // Trims each line, collapses whitespace runs to one space and drops blank lines, so table
        // padding cannot break assertions.
        return out.lines().map(l -> l.trim().replaceAll("\\s+", " ")).filter(l -> !l.isEmpty()).toList();
    }

    /** -showAliasInfo output: label to its comma-separated values. */
    static Map<String, Set<String>> info(String out) {
        Map<String, Set<String>> info = new LinkedHashMap<>();
        for (String line : lines(out)) {
            // Limit 2 splits only on the first ": ", so values containing colons, such as the
            // alias timestamp, stay whole.
            String[] kv = line.split(": ", 2);
            // TreeSet makes value order irrelevant; set equality still matches the Set.of values
            // in expected().
            info.put(kv[0], new TreeSet<>(Arrays.asList(kv[1].trim().split(", "))));
        }
        return info;
    }

    static Map<String, Set<String>> expected(String key, String alias, Set<String> comps, Set<String> fs,
            Set<String> dists, String level) {
        // Labels in the order the tool prints them; map equality itself does not depend on order.
        Map<String, Set<String>> m = new LinkedHashMap<>();
        m.put("Key", Set.of(key));
        m.put("Alias", Set.of(alias));
        m.put("Components", comps);
        m.put("Feature Sets", fs);
        m.put("Distributions", dists);
        m.put("Patch Level", Set.of(level));
        m.put("Product Family", Set.of("fmw"));
        return m;
    }

    static Set<String> names(MaintenanceAlias a, String type) {
        // "c" selects components, "f" feature sets, and any other letter distributions.
        var refs = type.equals("c") ? a.getComponents() : type.equals("f") ? a.getFeatureSets() : a.getDistributions();
        return refs.stream().map(ArtifactReference::toString).collect(Collectors.toSet());
    }

    @Test
    void showsTheAliasesAsTheAppliedPatchLeftThem() throws Exception {
        // The one patch uses the sample maintenance_alias.xml, which accounts for the 12.2.1.4.3
        // alias and the changed wls.core version.
        Path oh = home(tmp.resolve("oh"), Fixtures.read(Fixtures.resource("xml/maintenance_alias.xml")));
        String before = Fixtures.read(oh.resolve(INFO));

        assertEquals(List.of("Key Alias",
                "12.2.1.4.1 wls spb 12.2.1.4.1 (2020-01-15 10:00:00)(bundle)",
                "12.2.1.4.2 soa spb 12.2.1.4.2 (2020-04-15 10:00:00)(bundle)",
                "12.2.1.4.3 osb spb 12.2.1.4.3 (2020-07-15 10:00:00)(bundle)"), lines(view(oh, "-showAliases").out));
        assertEquals(expected("12.2.1.4.1", "wls spb 12.2.1.4.1 (2020-01-15 10:00:00)(bundle)",
                Set.of("oracle.wls.core 12.2.1.4.3", "oracle.wls.libraries 12.2.1.4.1"), Set.of("wls 12.2.1.4.0"),
                Set.of("WebLogic Server 12.2.1.4.0"), "1"),
                info(view(oh, "-showAliasInfo", "-aliasKey", "12.2.1.4.1").out));
        assertEquals(expected("12.2.1.4.3", "osb spb 12.2.1.4.3 (2020-07-15 10:00:00)(bundle)",
                Set.of("oracle.osb.core 12.2.1.4.3", "oracle.osb.mgmt 12.2.1.4.3"), Set.of("osb 12.2.1.4.0"),
                Set.of("Service Bus 12.2.1.4.0"), "3"),
                info(view(oh, "-showAliasInfo", "-aliasKey", "12.2.1.4.3").out));

        // A misspelled option must print the error, the usage and the valid -showAliases line.
        List<String> bad = lines(view(oh, "-showAlias").out);
        assertEquals(List.of("Error:", "Invalid input parameter: -showAlias", "View Maintenance Alias Usage:"), bad.subList(0, 3));
        assertTrue(bad.contains("./viewAliasInfo.sh -showAliases"), bad::toString);
        assertEquals(before, Fixtures.read(oh.resolve(INFO)), "viewing must not change the info file");
    }

    @Test
    void replaysThePatchesInApplicationOrder() throws Exception {
        // Replay must follow application time: p0 (applied first) deletes 12.2.1.4.2, p1 re-adds
        // it at level 9 with one component, and p2 updates it to level 10 and edits 12.2.1.4.1.
        // Ordered by creation time, p0 would run last and the alias would be gone.
        String p0 = mai(alias("delete", "12.2.1.4.2", "2"), "");
        String p1 = mai(alias("add", "12.2.1.4.2", "9"), """
                <mapping maintenance-alias-key="12.2.1.4.2">
                  <component action="add" name="oracle.soa.core" version="12.2.1.4.9"/></mapping>""");
        String p2 = mai(alias("update", "12.2.1.4.2", "10"), """
                <mapping maintenance-alias-key="12.2.1.4.2">
                  <distribution action="add" name="SOA Suite" version="12.2.1.4.9"/></mapping>
                <mapping maintenance-alias-key="12.2.1.4.1">
                  <component action="delete" name="oracle.wls.libraries" version="12.2.1.4.1"/>
                  <feature-set action="add" name="wls.x" version="1.0"/>
                  <distribution action="update" name="WebLogic Server" version="12.2.1.4.9"/></mapping>""");
        Path oh = home(tmp.resolve("oh"), p0, p1, p2);

        // Copied into a list so aliases can be taken by position; the key order is asserted next.
        List<MaintenanceAlias> aliases = List.copyOf(new MaintenanceAliasPatchHandlerImpl(oh.toString())
                .getAllMaintenanceAliasToDisplay());
        assertEquals(List.of("12.2.1.4.1", "12.2.1.4.2"), aliases.stream().map(MaintenanceAlias::getMaintenanceAliasKey).toList());
        MaintenanceAlias wls = aliases.get(0);
        // p2 deleted wls.libraries, leaving only the base wls.core component.
        assertEquals(Set.of("oracle.wls.core 12.2.1.4.1"), names(wls, "c"));
        assertEquals(Set.of("wls 12.2.1.4.0", "wls.x 1.0"), names(wls, "f"));
        assertEquals(Set.of("WebLogic Server 12.2.1.4.9"), names(wls, "d"));
        assertEquals("1", wls.getPatchLevel());
        // the alias deleted by patch 0 (with its mapping), added by patch 1, updated by patch 2
        MaintenanceAlias soa = aliases.get(1);
        // Product "p" and the version come from the alias() template written by p2's update.
        assertEquals(List.of("10", "p", "12.2.1.4.2"), List.of(soa.getPatchLevel(), soa.getProduct(), soa.getVersion()));
        assertEquals(Set.of("oracle.soa.core 12.2.1.4.9"), names(soa, "c"));
        // The feature sets the base file gave this alias went with it when p0 deleted it.
        assertEquals(Set.of(), names(soa, "f"));
        assertEquals(Set.of("SOA Suite 12.2.1.4.9"), names(soa, "d"));
    }

    @Test
    void aPatchMayLeaveOutTheMappingSection() throws Exception {
        // both sections are optional in the schema; a patch that only deletes an alias has no mappings
        String deleteOnly = """
                <maintenance-alias-info xmlns="http://xmlns.oracle.com/cie/glcm/patch/mai">
                <maintenance-aliases>%s</maintenance-aliases></maintenance-alias-info>""".formatted(alias("delete", "12.2.1.4.2", "2"));
        // A delete-only patch without a mapping section must still be replayed.
        Path oh = home(tmp.resolve("oh"), deleteOnly);
        assertEquals(List.of("12.2.1.4.1"), new MaintenanceAliasPatchHandlerImpl(oh.toString())
                .getAllMaintenanceAliasToDisplay().stream().map(MaintenanceAlias::getMaintenanceAliasKey).toList());
    }

    @Test
    void aPatchWhoseActionFailsMakesTheToolPrintTheError() throws Exception {
        // Adding a key that already exists must make the tool print an error header, the message
        // and the id of the failing patch.
        String addExisting = mai(alias("add", "12.2.1.4.1", "5"), """
                <mapping maintenance-alias-key="12.2.1.4.1"><component action="add" name="c" version="1"/></mapping>""");
        List<String> out = lines(view(home(tmp.resolve("a"), addExisting), "-showAliases").out);
        assertEquals("View Maintenance Alias Error:", out.get(0));
        assertTrue(out.contains("Error: Duplicated maintenance alias key found: 12.2.1.4.1"), out::toString);
        assertTrue(out.contains("Failed in patch: 30300000"), out::toString);

        // Updating a mapping for a component the alias does not have also fails, and the alias
        // info is then not printed.
        String updateUnknown = mai("", """
                <mapping maintenance-alias-key="12.2.1.4.1"><component action="update" name="oracle.none" version="1.0"/></mapping>""");
        out = lines(view(home(tmp.resolve("u"), updateUnknown), "-showAliasInfo", "-aliasKey", "12.2.1.4.1").out);
        assertTrue(out.contains("Error: Failed to UPDATE Maintenance Alias mapping: oracle.none 1.0"), out::toString);
        assertFalse(out.contains("Key: 12.2.1.4.1"), out::toString);
    }

    @Test
    void toolArgumentsAndHomesWithoutPatchesOrAliases() throws Exception {
        // Without patches, only the two base aliases are shown.
        Path oh = home(tmp.resolve("oh"));
        String shown = view(oh, "-showAliases").out;
        assertEquals(List.of("Key Alias", "12.2.1.4.1 wls spb 12.2.1.4.1 (2020-01-15 10:00:00)(bundle)",
                "12.2.1.4.2 soa spb 12.2.1.4.2 (2020-04-15 10:00:00)(bundle)"), lines(shown));
        // lines() collapses spaces, so the single space is checked on the raw output.
        assertTrue(shown.contains(" wls spb 12.2.1.4.1 (2020-01-15"), shown); // one space before the timestamp

        // -aliasKey without -showAliasInfo is rejected with usage.
        List<String> out = lines(view(oh, "-aliasKey", "12.2.1.4.1").out);
        assertEquals(List.of("Error:", "-aliasKey option needs to be used with -showAliasInfo option.",
                "View Maintenance Alias Usage:"), out.subList(0, 3));

        Path missing = tmp.resolve("missing");
        // A nonexistent home is reported on stdout.
        assertTrue(view(missing, "-showAliases").out.contains("Error: The Oracle Home: " + missing + " does not exist."));

        Path empty = tmp.resolve("empty");
        // An info file with empty sections yields a single message line, not an empty table.
        Fixtures.write(empty.resolve(INFO), mai("", ""));
        assertEquals(List.of("No maintenance alias information found in Oracle Home: " + empty),
                lines(view(empty, "-showAliases").out));

        // the file is read in the encoding it declares
        Path latin = tmp.resolve("latin");
        Files.createDirectories(latin.resolve(INFO).getParent());
        // The bytes are Latin-1 and the declaration says so, so é is one byte and the product "p"
        // becomes "café" only if the parser honours the declared encoding.
        Files.write(latin.resolve(INFO), ("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"
                + mai(alias("add", "1", "1").replace("\"p\"", "\"caf\u00e9\""), "")).getBytes(StandardCharsets.ISO_8859_1));
        assertEquals(List.of("Key Alias", "1 caf\u00e9 spb 1 (t)(bundle)"), lines(view(latin, "-showAliases").out));
    }

    @Test
    void serviceEditsInMemoryAndReportsWhatItCannotDo() throws Exception {
        Path oh = home(tmp.resolve("oh"));
        // The service and builder factory come from the same helper singleton for this home.
        MaintenanceAliasInfoHelper helper = MaintenanceAliasInfoHelper.getInstance();
        MaintenanceAliasService service = helper.getMaintenanceAliasService(oh.toString());
        MaintenanceAliasBuilderFactory f = helper.getMaintenanceAliasBuilderFactory();
        ArtifactReference core = f.getComponentArtifactReferenceBuilder("oracle.wls.core", "12.2.1.4.1").build();
        ArtifactReference core2 = f.getComponentArtifactReferenceBuilder("oracle.wls.core", "12.2.1.4.2").build();
        ArtifactReference nofs = f.getFeatureSetArtifactReferenceBuilder("nofs", "1").build();

        // Adding a mapping with the same name and version is refused, while the same name with
        // another version is accepted.
        assertFalse(service.addMaintenanceAliasMapping("12.2.1.4.1", core), "same name and version");
        assertTrue(service.addMaintenanceAliasMapping("12.2.1.4.1", core2), "same name, other version");
        assertFalse(service.addMaintenanceAliasMapping("9.9", core), "unknown key");
        assertFalse(service.updateMaintenanceAliasMapping("12.2.1.4.1", nofs), "unknown feature set");
        // Deleting needs the exact version; version "1" matches nothing.
        assertFalse(service.deleteMaintenanceAliasMapping("12.2.1.4.2", f.getComponentArtifactReferenceBuilder(
                "oracle.soa.core", "1").build()), "delete needs the version");
        MaintenanceAlias unknown = f.getMaintenanceAliasBuilder("fmw", "9.9", "p", "spb", "9.9", "t", "bundle", List.of()).build();
        // Null product and version must still allow hashing and lookup in a set.
        MaintenanceAlias bare = f.getMaintenanceAliasBuilder("fmw", "9.8", null, "spb", null, "t", "bundle", List.of()).build();
        assertTrue(new HashSet<>(List.of(bare)).contains(bare)); // no product or version
        assertFalse(service.updateMaintenanceAlias(unknown));
        assertFalse(service.deleteMaintenanceAlias(unknown));
        // Adding an alias that has no mappings throws instead of returning false.
        MaintenanceAliasException noMapping = assertThrows(MaintenanceAliasException.class,
                () -> service.addMaintenanceAlias(unknown));
        assertTrue(noMapping.getMessage().contains("does not contain mappings"), noMapping.getMessage());

        // An inventory over this service sees the core2 mapping added above.
        MaintenanceAlias edited = List.copyOf(new MaintenanceAliasInventoryImpl(service).getAllMaintenanceAliases()).get(0);
        assertEquals(Set.of("oracle.wls.core 12.2.1.4.1", "oracle.wls.core 12.2.1.4.2", "oracle.wls.libraries 12.2.1.4.1"),
                names(edited, "c"));
        // The helper's inventory for the home still lists only the file's two components, since
        // the service edits were not saved.
        MaintenanceAlias stored = List.copyOf(helper.getMaintenanceAliasInventory(oh.toString()).getAllMaintenanceAliases()).get(0);
        assertEquals(Set.of("oracle.wls.core 12.2.1.4.1", "oracle.wls.libraries 12.2.1.4.1"), names(stored, "c"));
    }
}
