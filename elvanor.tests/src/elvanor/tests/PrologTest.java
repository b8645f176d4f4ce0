/*
 * Exercises the Prolog plug-in as a user would: its new-project wizard, its preference and
 * property pages, and its context-menu actions, all driven through the helpers in UI. Each test
 * first builds its own project through the wizard, from the shared examples project. Every test
 * that launches a command first presses Apply and Close on the property page so that the default
 * templates are stored. It then queues one answer for each dialog, in the order the action opens
 * them, runs the action and checks the Eclipse log. setUp clears any answers a failed test left
 * and points the interpreter preference back at swipl.
 */
package elvanor.tests;

import static elvanor.tests.UI.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import elvanor.pl.ElvaNorPL;

public class PrologTest {

	private static final String WIZARD = "elvanor.pl.wizards.TransformNewWizard";
	private static final String ACTIONS = "elvanor.pl.popup.actions.";
	/**
	 * The order follows the six template fields of the property page, so an index into templates()
	 * and an index here name the same template: 0 is TRANSFORM and 5 is TRACE.
	 */
	private static final String[] PROPERTIES = {"TRANSFORM", "VALIDATE_SOURCE", "VALIDATE_TARGET", "CROSS_VALIDATION", "DEBUG", "TRACE"};

	private IProject examples;

	@BeforeEach
	public void setUp() throws Exception {
		forgetAnswers();
		examples = examples();
		// The preference store outlives a single test, and two tests reset this key to its
		// default, so it is set again before every test.
		ElvaNorPL.getDefault().getPreferenceStore().setValue("interpreterPreference", "/usr/bin/swipl");
	}

	private IProject project(String name) throws Exception {
		// Besides the four example files, the wizard's selection also holds the examples project
		// itself.
		return newProject(WIZARD, name, examples.getFile("shop.xmi"), examples.getFile("class2table.pl"),
				examples.getFile("validationA.pl"), examples.getFile("validationAB.pl"), examples);
	}

	/** Project > Properties on the project, then OK: the templates shown are stored. */
	private PreferenceDialog properties(IProject project) {
		PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(shell(), project,
				"elvanor.pl.properties.PLProjectPropertyPage", null, null);
		// Without this, open() would block in a modal loop and the test could never reach the
		// page's controls.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	private List<Text> templates(PreferenceDialog dialog) {
		List<Text> texts = find(((IDialogPage) dialog.getSelectedPage()).getControl(), Text.class);
		// Takes the last six Text widgets on the page, so this depends on the template fields
		// coming last in the widget tree and in PROPERTIES order.
		return texts.subList(texts.size() - 6, texts.size());
	}

	/** Answers the resource prompts of the default templates: ptl.pl, its folder, then the files. */
	private void expectResources(IProject project, IResource... files) {
		// All these prompts share one title and UI.poll answers only the head of the queue, so the
		// answers must be queued in the exact order the action asks for them.
		expect("Prompted resource selection", choose(project.getFile("Transformers/TTPtlLib/ptl.pl")));
		expect("Prompted resource selection", choose(project.getFolder("Transformers/TTPtlLib")));
		for (IResource file : files)
			expect("Prompted resource selection", choose(file));
	}

	@Test
	public void wizardCreatesProject() throws Exception {
		IProject project = project("plWizard");
		for (String folder : new String[] {"Transformers", "InModels", "OutModels"})
			assertTrue(project.getFolder(folder).exists());
		assertTrue(project.getFile("InModels/shop.xmi").exists());
		assertTrue(project.getFile("Transformers/class2table.pl").exists());
		for (String lib : new String[] {"loading", "mm2xmi", "ptl", "writing", "xmi2mm"})
			assertTrue(project.getFile("Transformers/TTPtlLib/" + lib + ".pl").exists(), lib);
		assertTrue(project.hasNature("elvanor.pl.nature"));
		assertTrue(project.hasNature("elvanor.nature"));

		// a ticked folder that holds no file
		WizardDialog dialog = openWizard(WIZARD);
		browse(dialog);
		assertAllAnswered();
		assertEquals("No items selected", find(dialog.getCurrentPage().getControl(), Text.class).get(1).getText());
		dialog.close();
		// gone.xmi is written empty here and deleted from disk by finishFails after it has been
		// picked.
		finishFails(WIZARD, write(examples.getFile("gone.xmi"), ""));
	}

	@Test
	public void preferencePageStoresInterpreter() throws Exception {
		// Restores the default first, so the page starts from "NoInterpreterSet" and not from the
		// value setUp stored.
		ElvaNorPL.getDefault().getPreferenceStore().setToDefault("interpreterPreference");
		assertEquals("NoInterpreterSet", ElvaNorPL.getDefault().getPreferenceStore().getString("interpreterPreference"));
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(shell(), "elvanor.pl.preferences.PreferencePage", null, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		find(((IDialogPage) dialog.getSelectedPage()).getControl(), Text.class).get(0).setText("/usr/bin/swipl");
		press(dialog.getShell(), "Apply and Close");
		assertEquals("/usr/bin/swipl", ElvaNorPL.getDefault().getPreferenceStore().getString("interpreterPreference"));
	}

	@Test
	public void propertyPageStoresTemplates() throws Exception {
		IProject project = project("plProperties");
		PreferenceDialog dialog = properties(project);
		List<Text> texts = templates(dialog);
		String transform = texts.get(0).getText();
		// Keeps the default TRANSFORM text, which the Restore Defaults step and the stored
		// property are both compared against.
		assertTrue(transform.contains("transform(['${/file1}','${/file2}','${/file3}'])"), transform);
		texts.get(0).setText("changed");
		press(dialog.getShell(), "Restore Defaults");
		assertEquals(transform, texts.get(0).getText());
		texts.get(5).setText("-t halt");
		press(dialog.getShell(), "Apply and Close");
		for (int i = 0; i < 5; i++)
			assertNotNull(project.getPersistentProperty(new QualifiedName("", PROPERTIES[i])));
		assertEquals(transform, project.getPersistentProperty(new QualifiedName("", "TRANSFORM")));
		assertEquals("-t halt", project.getPersistentProperty(new QualifiedName("", "TRACE")));
	}

	@Test
	public void transformWritesTargetModel() throws Exception {
		IProject project = project("plTransform");
		// Apply and Close with no edits stores the default templates; without stored properties
		// the action refuses to launch, as launchIsRefused shows.
		press(properties(project).getShell(), "Apply and Close");
		// The target is written empty first so that it exists and can be offered in the selection
		// dialog.
		IFile target = write(project.getFile("OutModels/tables.xmi"), "");
		// The three files fill ${/file1}, ${/file2} and ${/file3} in that order: source model,
		// transformation and target.
		expectResources(project, project.getFile("InModels/shop.xmi"), project.getFile("Transformers/class2table.pl"), target);
		run(ACTIONS + "Transform", null, project.getFile("InModels/shop.xmi"));
		assertAllAnswered();
		// The model was written by an outside process, so being in sync means the action refreshed
		// the project after the run.
		assertTrue(target.isSynchronized(IResource.DEPTH_ZERO), "project refreshed");
		String model = read(target);
		assertTrue(model.contains("<Table xmi:id=\"c1\" name=\"Customer\">"), model);
		assertTrue(model.contains("<Column xmi:id=\"a3\" name=\"total\" type=\"double\"/>"), model);
	}

	@Test
	public void validationCountsViolationsAsErrors() throws Exception {
		IProject project = project("plValidate");
		press(properties(project).getShell(), "Apply and Close");
		IFile source = project.getFile("InModels/shop.xmi");
		expectResources(project, source, project.getFile("Transformers/validationA.pl"));
		IObjectActionDelegate action = run(ACTIONS + "ValidateSource", null, source);
		assertTrue(logged("Error: class Note (c3) has no attributes"));
		assertTrue(logged("Found 1 errors"));

		// Clearing the log stops the messages of the first run from satisfying the checks of the
		// second.
		log.clear();
		expectResources(project, source, project.getFile("Transformers/class2table.pl"));
		run(null, action, source);
		assertAllAnswered();
		assertTrue(logged("Transformation was successfully applied"));
	}

	@Test
	public void traceAsksForTheElementId() throws Exception {
		IProject project = project("plTrace");
		press(properties(project).getShell(), "Apply and Close");
		expectResources(project, project.getFile("InModels/shop.xmi"), project.getFile("Transformers/class2table.pl"),
				write(project.getFile("OutModels/tables.xmi"), ""));
		// The ?{id} placeholder opens a text prompt; a2 is typed as the element whose trace is
		// asked for.
		expect("String constant prompted", type("a2"));
		run(ACTIONS + "Trace", null, project.getFile("InModels/shop.xmi"));
		assertAllAnswered();
		assertTrue(logged("Attribute a2 became Column a2 by rule attribute2column"));

		// a template with the id placeholder before the resource ones
		project.setPersistentProperty(new QualifiedName("", "TRACE"),
				"-s \"${PtlFile}\" -g \"X='?{id}',cd('${/PtlLibFolder}'),tracing(['${/file1}','${/file2}','${/file3}'],X)\" -t halt");
		// The resource answers are still queued before the id answer, even though the template
		// puts ?{id} first. Because poll answers only the head of the queue, the test passes only
		// if the resource prompts are shown before the id prompt, whatever their place in the
		// template.
		expectResources(project, project.getFile("InModels/shop.xmi"), project.getFile("Transformers/class2table.pl"),
				project.getFile("OutModels/tables.xmi"));
		expect("String constant prompted", type("c1"));
		run(ACTIONS + "Trace", null, project.getFile("InModels/shop.xmi"));
		assertAllAnswered();
		assertTrue(logged("Class c1 became Table c1 by rule class2table"));
	}

	@Test
	public void launchIsRefused() throws Exception {
		IProject project = project("plRefused");
		IProject other = project("plOther");
		IFile source = project.getFile("InModels/shop.xmi");

		// no property set for the project
		expect("Error", UI::ok);
		run(ACTIONS + "Transform", null, source);
		assertAllAnswered();
		assertTrue(logged("Project properties must be configured before launching a command"));

		// files of two projects
		expect("Error", UI::ok);
		run(ACTIONS + "Transform", null, source, other.getFile("InModels/shop.xmi"));
		assertAllAnswered();
		assertTrue(logged("Files selected belong to different projects"));

		// a resource prompt cancelled
		press(properties(project).getShell(), "Apply and Close");
		log.clear();
		expect("Prompted resource selection", UI::cancel);
		run(ACTIONS + "Debug", null, source);
		assertAllAnswered();
		assertTrue(logged("Problems found when parsing the action's prompt"));
		assertFalse(log.stream().anyMatch(m -> m.contains("swipl")));
	}

	/**
	 * Volatile because the deadline thread writes it and the test thread reads it.
	 */
	private volatile boolean killed;

	/** Runs the action; a launch still running after a minute is killed, and the test fails. */
	private void runWithDeadline(String action, IFile source) throws Exception {
		killed = false;
		Thread deadline = new Thread(() -> {
			try {
				Thread.sleep(60000);
				killed = true;
				// Forcibly destroys every child process of the test JVM, which lets a launch
				// blocked on a hung process return.
				ProcessHandle.current().descendants().forEach(ProcessHandle::destroyForcibly);
			} catch (InterruptedException e) {
			}
		});
		deadline.start();
		run(ACTIONS + action, null, source);
		// Ends the sleep early, so the watcher can't kill processes that belong to a later step;
		// its empty catch is the normal way out.
		deadline.interrupt();
		assertAllAnswered();
		assertFalse(killed, action + " still running after a minute");
	}

	@Test
	public void failedLaunchesAreErrors() throws Exception {
		IProject project = project("plFaults");
		press(properties(project).getShell(), "Apply and Close");
		IFile source = project.getFile("InModels/shop.xmi");
		IFile rules = project.getFile("Transformers/class2table.pl");

		// a target that can't be written: its error is logged once and the command returns
		log.clear();
		// The OutModels folder is chosen as the target file, so the command has nowhere to write
		// its output.
		expectResources(project, source, rules, project.getFolder("OutModels"));
		runWithDeadline("Transform", source);
		// Exactly one line starting with "ERROR: " must appear, so the error is neither lost nor
		// logged twice.
		assertEquals(1, log.stream().filter(m -> m.startsWith("ERROR: ")).count(), log.toString());
		assertTrue(logged("Found 1 errors applying the query"));
		assertFalse(logged("Transformation was successfully applied"));

		// Debug output larger than the pipe holds
		StringBuilder model = new StringBuilder("<xmi:XMI xmlns:xmi=\"http://www.omg.org/XMI\"><Package xmi:id=\"p\" name=\"big\">");
		// Builds 3000 classes, ids c0 to c2999; the check for c2999 below holds only if the output
		// was read to its end.
		for (int i = 0; i < 3000; i++)
			model.append("<Class xmi:id=\"c" + i + "\" name=\"C" + i + "\"/>");
		IFile big = write(project.getFile("InModels/big.xmi"), model + "</Package></xmi:XMI>");
		IFile target = write(project.getFile("OutModels/big.xmi"), "");
		log.clear();
		expectResources(project, big, rules, target);
		runWithDeadline("Debug", big);
		assertTrue(logged("Rule class2table: c2999 -> Table c2999"));
		assertTrue(logged("Transformation was successfully applied"));

		// a transformation that prints more than the pipe holds
		IFile noisy = write(project.getFile("Transformers/noisy.pl"),
				"rule(noisy, element(T, I, _), element(T, I, [])) :- forall(between(1, 50000, _), write(I)).");
		log.clear();
		expectResources(project, source, noisy, target);
		runWithDeadline("Transform", source);
		assertTrue(logged("Transformation was successfully applied"));

		// no interpreter set
		ElvaNorPL.getDefault().getPreferenceStore().setToDefault("interpreterPreference");
		log.clear();
		expectResources(project, source, rules, target);
		runWithDeadline("Transform", source);
		// The failed launch must surface as its exit status and be counted as one error, not
		// reported as a success.
		assertTrue(logged("The process exited with status 127"));
		assertTrue(logged("Found 1 errors applying the query"));
		assertFalse(logged("Transformation was successfully applied"));
	}

	@Test
	public void copyResourcePath() throws Exception {
		IProject project = project("plCopy");
		IFile file = project.getFile("InModels/shop.xmi");
		run(ACTIONS + "CopyResourcePath", null, file);
		// The clipboard has to hold the file's absolute OS path, not its workspace path.
		assertEquals(file.getLocation().toOSString(), Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

		// Two selected resources have to be refused with a logged message rather than copied.
		run(ACTIONS + "CopyResourcePath", null, file, project.getFile("Transformers/class2table.pl"));
		assertTrue(logged("Can't copy multiple resources' paths"));
	}
}
