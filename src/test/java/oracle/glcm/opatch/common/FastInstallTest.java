/*
 * Checks fast install of singleton patches into a home seeded with the sample
 * maintenance-alias-info.xml: each apply copies the patch into inventory/oneoffs/{id} and, when
 * the patch carries a readable maintenance_alias.xml, records which UPIs touched which alias key.
 * Tests read that record file back through MaintenanceAliasPatchService and flatten it with
 * aliasRecs and patchRecs into sorted maps for comparison. The alias view tool, run through the
 * ViewAliasInfoTest helpers, confirms the merged alias info after two patches. Failure cases check
 * that a failed apply leaves no copy in the home, so the same patch can be applied again.
 */
package oracle.glcm.opatch.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import oracle.glcm.opatch.common.api.BasePatchFactory;
import oracle.glcm.opatch.common.api.Patch;
import oracle.glcm.opatch.common.api.PatchFastInstall;
import oracle.glcm.opatch.common.api.PatchInstallException;
import oracle.glcm.opatch.common.api.alias.patch.MaintenanceAliasPatchRec;
import oracle.glcm.opatch.common.api.alias.patch.MaintenanceAliasRec;
import oracle.glcm.opatch.common.api.alias.patch.PatchRec;
import oracle.glcm.opatch.common.helpers.PatchHelper;
import oracle.glcm.opatch.common.impl.alias.patch.MaintenanceAliasPatchService;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FastInstallTest {

    /**
     * This path is relative to the home, and the file appears there only once some applied patch
     * touches an alias.
     */
    static final String RECORDS = "inventory/oneoffs/maintenance-alias-patch.xml";

    /** Applied after the sample (which adds 12.2.1.4.3): updates that alias and adds a feature set to 12.2.1.4.2. */
    static final String SECOND = ViewAliasInfoTest.mai(ViewAliasInfoTest.alias("update", "12.2.1.4.3", "4"), """
            <mapping maintenance-alias-key="12.2.1.4.3">
              <component action="update" name="oracle.osb.core" version="12.2.1.4.4"/></mapping>
            <mapping maintenance-alias-key="12.2.1.4.2">
              <feature-set action="add" name="soa.b2b" version="12.2.1.4.0"/></mapping>""");

    /**
     * The home is passed to apply on each call rather than held by this object.
     */
    final PatchFastInstall fastInstall = BasePatchFactory.instance().getPatchFastInstallInstance();

    @TempDir
    Path tmp;

    Path home() throws Exception {
        // The three getParent calls walk from the written file back up to tmp/oh, which relies on
        // INFO being three path segments long.
        return Fixtures.copyXml("maintenance-alias-info.xml", tmp.resolve("oh").resolve(ViewAliasInfoTest.INFO))
                .getParent().getParent().getParent();
    }

    /** Singleton patch {id} (UPI U{id}) with the given maintenance_alias.xml, or none; year of its date of patch. */
    Patch patch(String id, String aliases, String year) throws Exception {
        Path dir = Fixtures.singleton(tmp.resolve("stage"), id, "U" + id);
        Path inv = Fixtures.config(dir, "inventory.xml");
        // Rewrites the year attribute in the copied inventory.xml, so the two patches of the first
        // test get different years.
        Fixtures.write(inv, Fixtures.read(inv).replace("year=\"2020\"", "year=\"" + year + "\""));
        if (aliases != null) {
            Fixtures.write(Fixtures.config(dir, "maintenance_alias.xml"), aliases);
        }
        return BasePatchFactory.instance().createPatch(dir.toString());
    }

    static MaintenanceAliasPatchRec records(Path oh) throws Exception {
        // Reads the record file straight from the home, apart from any apply call.
        return MaintenanceAliasPatchService.getInstance().loadMaintenanceAliasPatch(oh.resolve(RECORDS).toString());
    }

    /** Alias key to the UPIs of the patches that touched it. */
    static Map<String, Set<String>> aliasRecs(MaintenanceAliasPatchRec recs) {
        Map<String, Set<String>> m = new TreeMap<>();
        for (MaintenanceAliasRec r : recs.getMaintenanceAliasRecs()) {
            // TreeMap and TreeSet keep the result sorted, and they compare equal to Map.of and
            // Set.of literals.
            m.put(r.getMaintenanceAliasKey(), new TreeSet<>(r.getPatchUpis()));
        }
        return m;
    }

    /** UPI to "id location" of each patch record. */
    static Map<String, String> patchRecs(MaintenanceAliasPatchRec recs) {
        Map<String, String> m = new TreeMap<>();
        for (PatchRec r : recs.getPatchRecs()) {
            // A later record with the same UPI would replace an earlier one in this map.
            m.put(r.getUpi(), r.getId() + " " + r.getPatchLocation());
        }
        return m;
    }

    @Test
    void appliesTwoPatchesAndRecordsTheAliasesTheyTouch() throws Exception {
        Path oh = home();
        String sample = Fixtures.read(Fixtures.resource("xml/maintenance_alias.xml"));
        Patch first = patch("30300101", sample, "2020");
        Patch second = patch("30300102", SECOND, "2021");
        // The order matters: SECOND updates 12.2.1.4.3, which the sample adds first.
        fastInstall.apply(oh.toString(), first);
        fastInstall.apply(oh.toString(), second);

        Path oneoffs = oh.resolve("inventory/oneoffs");
        for (String id : new String[] {"30300101", "30300102"}) {
            Path copy = oneoffs.resolve(id);
            assertTrue(Files.isRegularFile(Fixtures.config(copy, "inventory.xml")), id);
            assertTrue(Files.isRegularFile(Fixtures.config(copy, "actions.xml")), id);
            // The copy in the home keeps the alias file of each patch unchanged.
            assertEquals(id.endsWith("1") ? sample : SECOND, Fixtures.read(Fixtures.config(copy, "maintenance_alias.xml")));
        }
        MaintenanceAliasPatchRec recs = records(oh);
        // 12.2.1.4.3 lists both UPIs because the sample adds it and SECOND updates it, while
        // 12.2.1.4.1 comes from the sample alone and 12.2.1.4.2 from SECOND alone.
        assertEquals(Map.of("12.2.1.4.1", Set.of("U30300101"), "12.2.1.4.2", Set.of("U30300102"),
                "12.2.1.4.3", Set.of("U30300101", "U30300102")), aliasRecs(recs));
        assertEquals(Map.of("U30300101", "30300101 " + oneoffs.resolve("30300101"),
                "U30300102", "30300102 " + oneoffs.resolve("30300102")), patchRecs(recs));

        // A second apply of the same patch is refused and leaves the alias records as they were.
        PatchInstallException again = assertThrows(PatchInstallException.class, () -> fastInstall.apply(oh.toString(), first));
        assertTrue(again.getMessage().contains("Patch 30300101 already exists"), again.getMessage());
        assertEquals(aliasRecs(recs), aliasRecs(records(oh)));

        Map<String, String> inOh = new TreeMap<>();
        for (Patch p : PatchHelper.getPatchesInOH(oh.toString())) {
            inOh.put(p.getPatchId(), p.getPatchUpi() + " " + p.getMaintenanceAliasActionHolders().size());
        }
        // Each applied patch exposes exactly one maintenance alias action holder.
        assertEquals(Map.of("30300101", "U30300101 1", "30300102", "U30300102 1"), inOh);

        // After both patches, the view of 12.2.1.4.3 shows the component version 12.2.1.4.4 set by
        // SECOND next to the values the sample gave.
        assertEquals(ViewAliasInfoTest.expected("12.2.1.4.3", "p spb 12.2.1.4.3 (t)(bundle)",
                Set.of("oracle.osb.core 12.2.1.4.4", "oracle.osb.mgmt 12.2.1.4.3"), Set.of("osb 12.2.1.4.0"),
                Set.of("Service Bus 12.2.1.4.0"), "4"),
                ViewAliasInfoTest.info(ViewAliasInfoTest.view(oh, "-showAliasInfo", "-aliasKey", "12.2.1.4.3").out));
        // The feature set added by SECOND joins the one 12.2.1.4.2 already had.
        assertEquals(Set.of("soa 12.2.1.4.0", "soa.b2b 12.2.1.4.0"), ViewAliasInfoTest.info(
                ViewAliasInfoTest.view(oh, "-showAliasInfo", "-aliasKey", "12.2.1.4.2").out).get("Feature Sets"));
    }

    @Test
    void onlyPatchesThatTouchAliasesAreRecorded() throws Exception {
        Path oh = home();
        fastInstall.apply(oh.toString(), patch("30300111", null, "2020"));
        assertTrue(Files.isDirectory(oh.resolve("inventory/oneoffs/30300111/etc/config")));
        assertFalse(Files.exists(oh.resolve(RECORDS)), "no record file for a patch without maintenance_alias.xml");

        fastInstall.apply(oh.toString(), patch("30300112", SECOND, "2020"));
        String written = Fixtures.read(oh.resolve(RECORDS));
        // SECOND alone touches 12.2.1.4.2 and 12.2.1.4.3, so only its UPI is recorded under each
        // of them.
        assertEquals(Map.of("12.2.1.4.2", Set.of("U30300112"), "12.2.1.4.3", Set.of("U30300112")), aliasRecs(records(oh)));
        assertEquals(Set.of("U30300112"), patchRecs(records(oh)).keySet());

        // a maintenance_alias.xml that cannot be read gives no aliases and is not copied
        fastInstall.apply(oh.toString(), patch("30300113", "<broken", "2020"));
        // The record file text is unchanged, yet the patch was still applied, since the home now
        // holds three patches.
        assertEquals(written, Fixtures.read(oh.resolve(RECORDS)));
        assertFalse(Files.exists(Fixtures.config(oh.resolve("inventory/oneoffs/30300113"), "maintenance_alias.xml")));
        assertEquals(3, PatchHelper.getPatchIdsInOH(oh.toString()).size());

        // a record built without UPIs takes one and is stored
        MaintenanceAliasPatchService service = MaintenanceAliasPatchService.getInstance();
        // A record built this way starts with no UPIs, and addPatchUpi returns true when it adds
        // one.
        MaintenanceAliasRec added = service.getMaintenanceAliasPatchBuilderFactory().getMaintenanceAliasRecBuilder("9.9").build();
        assertTrue(added.addPatchUpi("U9"));
        MaintenanceAliasPatchRec recs = records(oh);
        recs.addMaintenanceAliasRec(added);
        // Storing and then reloading shows the added record survives the round trip under key 9.9.
        service.storeMaintenanceAliasPatch(recs, oh.resolve(RECORDS).toString());
        assertEquals(Set.of("U9"), aliasRecs(records(oh)).get("9.9"));
    }

    @Test
    void aFailedApplyLeavesNoPatchBehindSoItCanBeRetried() throws Exception {
        Path oh = home();
        String sample = Fixtures.read(Fixtures.resource("xml/maintenance_alias.xml"));
        Patch p = patch("30300121", sample, "2020");
        Fixtures.write(oh.resolve(RECORDS), "<broken"); // the alias update fails
        assertThrows(PatchInstallException.class, () -> fastInstall.apply(oh.toString(), p));
        // No oneoffs directory is left after the failed alias update.
        assertFalse(Files.exists(oh.resolve("inventory/oneoffs/30300121")));

        // Deleting the broken record file lets the later applies start without one.
        Files.delete(oh.resolve(RECORDS));
        Patch q = patch("30300122", sample, "2020");
        Files.delete(Fixtures.config(tmp.resolve("stage").resolve("30300122"), "maintenance_alias.xml")); // cloning fails
        assertThrows(PatchInstallException.class, () -> fastInstall.apply(oh.toString(), q));
        assertFalse(Files.exists(oh.resolve("inventory/oneoffs/30300122")));

        // The same p that failed earlier now applies, and only its UPI is recorded because q never
        // got in.
        fastInstall.apply(oh.toString(), p);
        assertEquals(Set.of("U30300121"), patchRecs(records(oh)).keySet());
    }
}
