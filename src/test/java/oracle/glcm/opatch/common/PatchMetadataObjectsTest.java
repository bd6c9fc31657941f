/*
 * Checks the patch metadata objects other than inventory and actions. A PatchDeployArtifact is
 * built through setters, saved as patchdeploy.xml and read back through PatchHelper,
 * PatchDeployArtifactImpl and a loaded patch. The tests also cover the default artifact, malformed
 * files, automation.xml read through the loaded patch with its per-phase getters, the DAO save and
 * reload paths, and PatchCheckResults with its overall result. The helpers action, ref and
 * describe create fully populated config actions and flatten them to one string, so a saved action
 * can be compared with its reloaded copy. Each test method gets its own tmp directory.
 */
package oracle.glcm.opatch.common;

import static oracle.glcm.opatch.common.api.PatchAutomation.PatchingPhase.PATCH_APPLICATION;
import static oracle.glcm.opatch.common.api.PatchAutomation.PatchingPhase.POST_PATCH_APPLICATION;
import static oracle.glcm.opatch.common.api.PatchAutomation.PatchingPhase.PRE_PATCH_APPLICATION;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import oracle.glcm.opatch.common.api.BasePatchFactory;
import oracle.glcm.opatch.common.api.ComponentCheckResult;
import oracle.glcm.opatch.common.api.InventoryEntryReferenceType;
import oracle.glcm.opatch.common.api.Patch;
import oracle.glcm.opatch.common.api.PatchAutomation;
import oracle.glcm.opatch.common.api.PatchCheckResults;
import oracle.glcm.opatch.common.api.PatchConfigAction;
import oracle.glcm.opatch.common.api.PatchConfigActionParam;
import oracle.glcm.opatch.common.api.PatchDeployArtifact;
import oracle.glcm.opatch.common.api.PatchFactory;
import oracle.glcm.opatch.common.api.PatchInventory;
import oracle.glcm.opatch.common.api.PatchMetadataLoadingException;
import oracle.glcm.opatch.common.api.Result;
import oracle.glcm.opatch.common.helpers.PatchDeployHelper;
import oracle.glcm.opatch.common.helpers.PatchHelper;
import oracle.glcm.opatch.common.impl.BackportPatchNotesImpl;
import oracle.glcm.opatch.common.impl.BackportReadmePostinstallsImpl;
import oracle.glcm.opatch.common.impl.BackportReadmePreinstallsImpl;
import oracle.glcm.opatch.common.impl.PatchAutomationImpl;
import oracle.glcm.opatch.common.impl.PatchDeployArtifactImpl;
import oracle.glcm.opatch.common.impl.dao.PatchAutomationDAO;
import oracle.glcm.opatch.common.impl.dao.PatchDeployDAO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Patch deploy artifacts (patchdeploy.xml), automation (automation.xml) and component check results. */
class PatchMetadataObjectsTest {

    /**
     * Factory singleton used by every test to create artifacts, patches and check results.
     */
    private static final PatchFactory FACTORY = BasePatchFactory.instance();

    /**
     * JUnit injects this field with a new directory before each test method under the default
     * per-method lifecycle.
     */
    @TempDir
    Path tmp;

    /**
     * Sets every field of the action, so describe can compare all of them after a save. The order
     * is the id's last character ("action-1" gives "1"), each parameter name p gets the value p +
     * "-value", and two prerequisite references are added.
     */
    private static PatchConfigAction action(PatchDeployArtifact pda, String id, String category, String... params) {
        PatchConfigAction a = pda.createPatchConfigAction();
        a.setId(id);
        a.setName("name of " + id);
        a.setType("sql");
        // Only the last character is kept, so this works only for ids ending in a single digit; an
        // empty id would make substring throw.
        a.setOrder(id.substring(id.length() - 1));
        a.setFailureMode("stop");
        a.setCategory(List.of(category));
        a.setExecutionDirective(List.of("once"));
        a.setLifecycleHint(List.of("shutdown", "restart"));
        // Parameters are made through the action's own factory method rather than constructed
        // directly.
        a.setParameters(java.util.Arrays.stream(params).map(p -> {
            PatchConfigActionParam prm = a.createPatchConfigActionParam();
            prm.setName(p);
            prm.setValue(p + "-value");
            return prm;
        }).toList());
        a.setPrereqInventoryEntryReference(List.of(ref(a, "patch", "30200100"), ref(a, "action", "pre-" + id)));
        return a;
    }

    /**
     * The reference is created through the action it will be attached to.
     */
    private static InventoryEntryReferenceType ref(PatchConfigAction a, String type, String key) {
        InventoryEntryReferenceType r = a.createInventoryEntryReferenceType();
        r.setType(type);
        r.setKey(key);
        return r;
    }

    /**
     * The category, directive and hint lists print side by side with no separator. An action with
     * no inventory reference prints "null" in that slot instead of throwing.
     */
    private static String describe(PatchConfigAction a) {
        return a.getId() + "|" + a.getName() + "|" + a.getType() + "|" + a.getOrder() + "|" + a.getFailureMode()
                + "|" + a.getCategory() + a.getExecutionDirective() + a.getLifecycleHint()
                + a.getParameters().stream().map(p -> p.getName() + "=" + p.getValue()).toList()
                + "|" + (a.getInventoryEntryReference() == null ? null
                        : a.getInventoryEntryReference().getType() + ":" + a.getInventoryEntryReference().getKey())
                + a.getPrereqInventoryEntryReference().stream().map(r -> r.getType() + ":" + r.getKey()).toList();
    }

    @Test
    void deployArtifactBuiltBySettersIsSavedAndReadBackEqual() throws Exception {
        PatchDeployArtifact pda = FACTORY.createPatchDeployArtifact();
        pda.setUpid("U30200101");
        pda.setPatchId("30200101");
        pda.setSchemaVersion("1.0");
        pda.setPatchUptimeOption("fmw_rolling_oracle_home");
        pda.setInstanceShutdown("true");
        BackportPatchNotesImpl notes = new BackportPatchNotesImpl();
        notes.setBackportPatchNotes(List.of("note 1", "note 2"));
        pda.setBackportPatchNotes(notes);
        BackportReadmePreinstallsImpl pre = new BackportReadmePreinstallsImpl();
        pre.setBackportReadmePreinstall(List.of("stop servers", "back up"));
        pda.setBackportReadmePreinstall(pre);
        BackportReadmePostinstallsImpl post = new BackportReadmePostinstallsImpl();
        post.setBackportReadmePostinstall(List.of("start servers", "clear cache"));
        pda.setBackportReadmePostinstall(post);
        PatchConfigAction a1 = action(pda, "action-1", "offline", "schema", "script");
        a1.setInventoryEntryReference(ref(a1, "action", "action-1"));
        PatchConfigAction a2 = action(pda, "action-2", "online", "app");
        a2.setInventoryEntryReference(ref(a2, "patch", "30200101"));
        pda.setPatchConfigAction(List.of(a1, a2));
        // The file is saved into a singleton's config directory so that
        // PatchHelper.getPatchDeployArtifact and createPatch both find it.
        Path patchDir = Fixtures.singleton(tmp, "30200101", "U30200101");
        pda.save(Fixtures.config(patchDir, "patchdeploy.xml").toString());

        PatchDeployArtifact back = PatchHelper.getPatchDeployArtifact(patchDir.toString());
        assertTrue(back.validate());
        assertEquals("U30200101 30200101 1.0 FMW_ROLLING_ORACLE_HOME true", back.getUpid() + " "
                + back.getPatchId() + " " + back.getSchemaVersion() + " " + back.getPatchUptimeOption() + " "
                + back.getInstanceShutdown());
        assertEquals(List.of("note 1", "note 2"), List.copyOf(back.getBackportPatchNotes().getBackportPatchNote()));
        assertEquals(List.of("stop servers", "back up"),
                List.copyOf(back.getBackportReadmePreinstall().getBackportReadmePreinstall()));
        assertEquals(List.of("start servers", "clear cache"),
                List.copyOf(back.getBackportReadmePostinstall().getBackportReadmePostinstall()));
        assertEquals(List.of(describe(a1), describe(a2)),
                back.getPatchConfigAction().stream().map(PatchMetadataObjectsTest::describe).toList());
        // The expected string is a worked example of describe for a1: order "1" comes from
        // "action-1", the two parameters get "-value" suffixes, and the prerequisites come from
        // action().
        assertEquals("action-1|name of action-1|sql|1|stop|[offline][once][shutdown, restart]"
                + "[schema=schema-value, script=script-value]|action:action-1[patch:30200100, action:pre-action-1]",
                describe(back.getPatchConfigAction().get(0)));
        // the patch loads it too, and the domain inventory records its actions from there
        Patch patch = FACTORY.createPatch(patchDir.toString());
        // Index 1 is action-2, so the loaded patch keeps the actions in the order they were saved.
        assertEquals("action-2", patch.getPatchDeployArtifacts().get(0).getPatchConfigAction().get(1).getId());
    }

    @Test
    void configActionKeepsComponentAndUptimeOptionWhenSaved() throws Exception {
        PatchDeployArtifact pda = FACTORY.createPatchDeployArtifact();
        PatchConfigAction a = action(pda, "action-1", "offline");
        a.setInventoryEntryReference(ref(a, "action", "action-1"));
        a.setComponentName("oracle.wls.core");
        a.setComponentVersion("12.2.1.4.0");
        a.setPatchUptimeOption("fmw_rolling_oracle_home");
        pda.setPatchConfigAction(List.of(a));
        pda.setPatchConfigAction(List.of(a)); // replaces the actions set before
        // Saved to an arbitrary path outside any patch directory, then read back with the
        // PatchDeployArtifactImpl path constructor.
        File file = tmp.resolve("pd.xml").toFile();
        pda.save(file.getPath());
        List<PatchConfigAction> actions = new PatchDeployArtifactImpl(file.getPath()).getPatchConfigAction();
        assertEquals(1, actions.size());
        PatchConfigAction back = actions.get(0);
        // The uptime option is upper-cased here as well, while the component name and version come
        // back as set.
        assertEquals("oracle.wls.core 12.2.1.4.0 FMW_ROLLING_ORACLE_HOME",
                back.getComponentName() + " " + back.getComponentVersion() + " " + back.getPatchUptimeOption());
    }

    @Test
    void defaultArtifactAndInvalidOrMissingFiles() throws Exception {
        // generateDefault creates the file inside the given directory and returns it.
        File def = PatchDeployHelper.getInstance().generateDefault(tmp.toFile());
        assertEquals(tmp.toFile(), def.getParentFile());
        PatchDeployArtifactImpl loaded = new PatchDeployArtifactImpl(def.getPath());
        assertEquals("FMW_ROLLING_ORACLE_HOME", loaded.getPatchUptimeOption());
        assertTrue(loaded.getPatchConfigAction().isEmpty());
        // The default artifact has no patch id and no actions, yet validate(path) still accepts
        // it.
        assertNull(loaded.getPatchId());
        assertTrue(loaded.validate(def.getPath()));

        Path patchDir = Fixtures.singleton(tmp, "30200102", "U30200102");
        // A missing patchdeploy.xml gives null, while a malformed one makes both the helper and
        // createPatch throw.
        assertNull(PatchHelper.getPatchDeployArtifact(patchDir.toString())); // no patchdeploy.xml
        // The XML is well formed and uses the artifact's namespace, but contains an element the
        // loader does not accept.
        Path bad = Fixtures.write(Fixtures.config(patchDir, "patchdeploy.xml"),
                "<patch-deploy xmlns=\"http://xmlns.oracle.com/cie/patch/pdy\"><unknown/></patch-deploy>");
        assertThrows(PatchMetadataLoadingException.class, () -> PatchHelper.getPatchDeployArtifact(patchDir.toString()));
        assertThrows(PatchMetadataLoadingException.class, () -> FACTORY.createPatch(patchDir.toString()));
        // validate(path) reports the bad file as false rather than throwing.
        assertFalse(loaded.validate(bad.toString()));
    }

    @Test
    void automationIsReadThroughThePatch() throws Exception {
        Path dir = Fixtures.singleton(tmp, "30200103", "U30200103");
        Fixtures.copyXml("automation.xml", Fixtures.config(dir, "automation.xml"));
        List<PatchAutomation> autos = FACTORY.createPatch(dir.toString()).getAutomations();
        assertEquals(1, autos.size());
        PatchAutomation auto = autos.get(0);

        // ADMIN_PASSWORD has no default and no prompt, yet getPromptUser still returns an object,
        // whose key and value print as "null".
        assertEquals(List.of("DOMAIN_HOME true false /u01/domains/base_domain prompt.domain.home Enter the domain home",
                "ADMIN_PASSWORD false true null null null"), auto.getVariables().stream()
                .map(v -> v.getName() + " " + v.isRequired() + " " + v.isSecured() + " " + v.getDefaultValue() + " "
                        + v.getPromptUser().getPropertyKey() + " " + v.getPromptUser().getValue()).toList());

        // Lifecycle actions are fetched per patching phase; the stop action is the first one in
        // the pre-application phase.
        PatchAutomation.J2EELifecycleAction stop = auto.getJ2EELifeCycleActions(PRE_PATCH_APPLICATION).get(0);
        assertEquals("stop stop-apps domain false oracle online STOP RUNNING false base_domain [app1, app2]",
                stop.getType() + " " + stop.getTag() + " " + stop.getActsOn() + " " + stop.getActsOnClone() + " "
                + stop.getRunAs() + " " + stop.getWhilePatching() + " " + stop.getOnError() + " "
                + stop.getServiceStatus() + " " + stop.getCmdRequiredPassword() + " " + stop.getDomain() + " "
                + stop.getApplicableEntityNames());
        PatchAutomation.Readme readme = stop.getReadme();
        // The troubleshoot text has a value but no property key, so it prints as "null:Check the
        // server logs".
        assertEquals("readme.message:Stops the applications readme.title:Stop applications null:Check the server logs",
                readme.getUserMessage().getPropertyKey() + ":" + readme.getUserMessage().getValue() + " "
                + readme.getTitle().getPropertyKey() + ":" + readme.getTitle().getValue() + " "
                + readme.getTroubleshoot().getPropertyKey() + ":" + readme.getTroubleshoot().getValue());
        assertEquals(List.of("timeout int 300", "force boolean false"), readme.getParameter().stream()
                .map(p -> p.getName() + " " + p.getType() + " " + p.getValue()).toList());
        assertEquals("fmw oracle_home /u01/oracle",
                stop.getStripe().getName() + " " + stop.getStripe().getHomeType() + " " + stop.getStripe().getTargetHome());
        assertEquals("admin-server The admin server must be running", stop.getDependency().get(0).getType() + " "
                + stop.getDependency().get(0).getReadme().getUserMessage().getValue());

        PatchAutomation.DeployAction deploy = auto.getDeployActions(POST_PATCH_APPLICATION).get(0);
        assertEquals("redeploy CONTINUE STOPPED base_domain", deploy.getType() + " " + deploy.getOnError() + " "
                + deploy.getServiceStatus() + " " + deploy.getDomain());
        // app2 has no revision attribute, so getRevision gives null and the flag is false.
        assertEquals(List.of("app1 app1.ear apps 2 true", "app2 app2.war apps null false"),
                deploy.getDeployArtifacts().stream().map(a -> a.getName() + " " + a.getFileName() + " "
                        + a.getDestinationPath() + " " + a.getRevision() + " " + a.getBaseCompositeDeployment()).toList());

        // Command actions hold a list of commands, and the first command of the first
        // post-application action is checked.
        PatchAutomation.Command cmd = auto.getCommandActions(POST_PATCH_APPLICATION).get(0).getCommand().get(0);
        assertEquals("/tmp file:bin/post.sh [-verbose, -force] ORACLE_HOME=/u01/oracle", cmd.getCurrentWorkingDir()
                + " " + cmd.getSource().getType() + ":" + cmd.getSource().getValue() + " " + cmd.getParameter() + " "
                + cmd.getEnvVar().stream().map(e -> e.getName() + "=" + e.getValue()).collect(Collectors.joining(",")));
    }

    @Test
    void automationActionsAreSortedByKindAndPhase() throws Exception {
        Path dir = Fixtures.singleton(tmp, "30200104", "U30200104");
        Fixtures.copyXml("automation.xml", Fixtures.config(dir, "automation.xml"));
        PatchAutomation auto = FACTORY.createPatch(dir.toString()).getAutomations().get(0);
        // each phase gives only the actions of the kind asked for
        assertEquals(1, auto.getJ2EELifeCycleActions(PRE_PATCH_APPLICATION).size());
        assertTrue(auto.getDeployActions(PRE_PATCH_APPLICATION).isEmpty());
        assertTrue(auto.getCommandActions(PRE_PATCH_APPLICATION).isEmpty());
        assertTrue(auto.getJ2EELifeCycleActions(POST_PATCH_APPLICATION).isEmpty());
        assertEquals(1, auto.getCommandActions(POST_PATCH_APPLICATION).size());
        // a phase absent from the file has no actions
        assertTrue(auto.getDeployActions(PATCH_APPLICATION).isEmpty());
        // an action without stripe or readme gives them empty
        PatchAutomation.DeployAction deploy = auto.getDeployActions(POST_PATCH_APPLICATION).get(0);
        // An action without a stripe or readme still returns objects from these getters, with null
        // fields.
        assertNull(deploy.getStripe().getName());
        assertNull(deploy.getReadme().getUserMessage());

        // An unknown element in automation.xml makes createPatch fail with
        // PatchMetadataLoadingException.
        Fixtures.write(Fixtures.config(dir, "automation.xml"), "<automation><bogus/></automation>");
        assertThrows(PatchMetadataLoadingException.class, () -> FACTORY.createPatch(dir.toString()));
    }

    @Test
    void daosBuiltFromAnObjectOrEmptySaveIt() throws Exception {
        Path auto = Fixtures.copyXml("automation.xml", tmp.resolve("automation.xml"));
        Path deploy = Fixtures.copyXml("patchdeploy.xml", tmp.resolve("patchdeploy.xml"));
        String autoOut = tmp.resolve("auto-out.xml").toString();
        String deployOut = tmp.resolve("deploy-out.xml").toString();
        // Reads the sample into a DAO, builds a second DAO from that object and saves it, checking
        // the object constructor and the save together.
        new PatchAutomationDAO(new PatchAutomationDAO(auto.toString()).getPatchAutomationObj()).savePatchAutomationObj(autoOut);
        assertTrue(new PatchAutomationDAO(autoOut).getPatchAutomationObj().getPostPatchApplication() != null);
        PatchDeployDAO fromObj = new PatchDeployDAO(new PatchDeployDAO(deploy.toString()).getPatchDeployObj());
        fromObj.savePatchDeployObj(deployOut);
        // The DAO built from an object and the DAO reloaded from its saved file must give the same
        // string form.
        assertEquals(fromObj.convertToString(), new PatchDeployDAO(deployOut).convertToString());
        // A DAO made with no file validates and saves without a post-application section, which
        // reads back as null.
        PatchAutomationDAO empty = new PatchAutomationDAO();
        assertTrue(empty.validate());
        empty.savePatchAutomationObj(autoOut);
        assertNull(new PatchAutomationDAO(autoOut).getPatchAutomationObj().getPostPatchApplication());
        PatchAutomationImpl emptyImpl = new PatchAutomationImpl();
        assertTrue(emptyImpl.getVariables().isEmpty());
        // saveToDir takes the patch directory and writes automation.xml at its config location;
        // the parent directories are created first, and that path is then reloaded.
        Path saved = Files.createDirectories(Fixtures.config(tmp, "automation.xml").getParent()).resolve("automation.xml");
        emptyImpl.saveToDir(tmp.toString());
        assertTrue(new PatchAutomationImpl(saved.toString()).getDeployActions(PATCH_APPLICATION).isEmpty());
    }

    /**
     * Filters by the given results, renders each as "name:result" and sorts them, so the output
     * does not depend on map order.
     */
    private static String results(PatchCheckResults r, Result... which) {
        return r.getComponentCheckResults(which).stream()
                .map(c -> c.getComponent().getName() + ":" + c.getResult()).sorted().toList().toString();
    }

    @Test
    void checkResultsPerComponentAndOverall() throws Exception {
        Patch patch = FACTORY.createPatch(Fixtures.singleton(tmp, "30200105", "U30200105").toString());
        // Results are created for every component of the patch, each starting as NOT_EVALUATED
        // with null details (see highLevelResultIsTheMostSevere).
        PatchCheckResults results = FACTORY.getPatchCheckResults(patch);
        List<PatchInventory.Component> comps = patch.getComponents();
        results.setResult(comps.get(0), Result.SUCCESS, "found");
        // Details may be null.
        results.setResult(comps.get(1), Result.SUCCESS, null);
        assertEquals(Result.SUCCESS, results.getHighLevelResult());
        assertEquals("[oracle.rdbms.util:SUCCESS, oracle.rdbms:SUCCESS]", results(results, Result.SUCCESS));
        assertTrue(results.getFailureResults().isEmpty());
        // components are matched by name and version: fresh component objects hit the same entries
        results.setResult(patch.getComponents().get(1), Result.VERSION_MISMATCH, "12.1 installed");
        // Still two entries: the second setResult replaced the entry for oracle.rdbms.util instead
        // of adding one.
        assertEquals(2, results.getComponentCheckResults().size());
        assertEquals("12.1 installed", results.getComponentCheckResult(comps.get(1)).getDetails());
        // With several results given, components matching any one of them are returned.
        assertEquals("[oracle.rdbms.util:VERSION_MISMATCH]", results(results, Result.VERSION_MISMATCH, Result.ERR_NOT_FOUND));
        assertEquals("[oracle.rdbms.util:VERSION_MISMATCH]", results.getFailureResults().stream()
                .map(c -> c.getComponent().getName() + ":" + c.getResult()).toList().toString());
        // The overall result follows the failing component, not the successful one.
        assertEquals(Result.VERSION_MISMATCH, results.getHighLevelResult());
    }

    @Test
    void highLevelResultIsTheMostSevere() throws Exception {
        Patch patch = FACTORY.createPatch(Fixtures.singleton(tmp, "30200106", "U30200106").toString());
        PatchCheckResults results = FACTORY.getPatchCheckResults(patch);
        List<PatchInventory.Component> comps = patch.getComponents();
        // nothing set yet: every component not evaluated
        assertEquals(Result.NOT_EVALUATED, results.getHighLevelResult());
        assertEquals("[oracle.rdbms.util:NOT_EVALUATED, oracle.rdbms:NOT_EVALUATED]",
                results(results, Result.NOT_EVALUATED));
        assertTrue(results.getComponentCheckResults().values().stream().allMatch(c -> c.getDetails() == null));
        results.setResult(comps.get(0), Result.SUCCESS, null);
        // One SUCCESS and one NOT_EVALUATED give NOT_EVALUATED overall.
        assertEquals(Result.NOT_EVALUATED, results.getHighLevelResult());
        results.setResult(comps.get(1), Result.VERSION_MISMATCH, null);
        assertEquals(Result.VERSION_MISMATCH, results.getHighLevelResult());
        results.setResult(comps.get(0), Result.ERR_NOT_FOUND, "missing");
        assertEquals(Result.ERR_NOT_FOUND, results.getHighLevelResult());
        // Both non-success entries, VERSION_MISMATCH and ERR_NOT_FOUND, count as failures.
        assertEquals(2, results.getFailureResults().size());
        // An empty filter array matches nothing.
        assertTrue(results.getComponentCheckResults(new Result[0]).isEmpty());

        // A standalone result created by the factory also starts as NOT_EVALUATED.
        ComponentCheckResult single = FACTORY.createComponentCheckResult(comps.get(0));
        assertEquals(Result.NOT_EVALUATED, single.getResult());
        single.setResult(Result.ERR_NOT_FOUND);
        single.setResult(null); // null means not evaluated
        assertEquals(Result.NOT_EVALUATED, single.getResult());
        // A null component is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> FACTORY.createComponentCheckResult(null));
    }
}
