/*
 * Exercises the XQuery plug-in: its new-project wizard, its preference page, the ApplyQuery
 * context-menu action and the CopyResourcePath action. Most tests create a project holding
 * shop.xmi and shop2.xmi, queue answers for the query selection, argument, warning and completion
 * dialogs, run ApplyQuery and then read the files it wrote. TransformationPerformance names each
 * output after its input and its query, and puts it under OutModels, or under the temporary folder
 * and then OutJava for the two code generation queries. setUp clears leftover answers and sets the
 * interpreter preference to xqilla, because queryIsRefused resets it.
 */
package elvanor.tests;

import static elvanor.tests.UI.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.File;

import javax.tools.ToolProvider;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import elvanor.xq.ElvaNorXQ;
import elvanor.xq.utils.OS.Linux;

public class XQueryTest {

	private static final String WIZARD = "elvanor.xq.wizards.TransformNewWizard";
	private static final String APPLY = "elvanor.xq.popup.actions.ApplyQuery";

	private IProject examples;

	@BeforeEach
	public void setUp() throws Exception {
		forgetAnswers();
		examples = examples();
		ElvaNorXQ.getDefault().getPreferenceStore().setValue("interpreterPreference", "xqilla");
	}

	private IProject project(String name) throws Exception {
		return newProject(WIZARD, name, examples.getFile("shop.xmi"), examples.getFile("shop2.xmi"));
	}

	@Test
	public void wizardCreatesProject() throws Exception {
		WizardDialog dialog = openWizard(WIZARD);
		find(dialog.getCurrentPage().getControl(), Text.class).get(0).setText("xqWizard");
		// A project name alone is not enough; the page stays incomplete until a model and a query
		// are both picked.
		assertFalse(dialog.getCurrentPage().isPageComplete());
		assertEquals("No diagram or XMI file(s) selected", dialog.getCurrentPage().getErrorMessage());
		// A Prolog file beside the model still leaves the page incomplete, so only an .xq file
		// counts as the query.
		browse(dialog, examples.getFile("shop.xmi"), examples.getFile("class2table.pl"));
		assertAllAnswered();
		assertFalse(dialog.getCurrentPage().isPageComplete());
		// The query has to declare an external $path variable, which queryIsRefused shows the
		// action requires.
		IFile query = write(examples.getFile("mine.xq"), "declare variable $path as xs:string external; doc($path)");
		browse(dialog, examples.getFile("shop.xmi"), query);
		assertTrue(dialog.getCurrentPage().isPageComplete());
		press(dialog.getShell(), "Finish");

		IProject project = examples.getWorkspace().getRoot().getProject("xqWizard");
		for (String folder : new String[] {"Transformers", "InModels", "OutModels", "OutJava"})
			assertTrue(project.getFolder(folder).exists());
		assertTrue(project.getFile("InModels/shop.xmi").exists());
		assertTrue(project.getFile("Transformers/mine.xq").exists());
		for (String lib : new String[] {"TTCodeGen/javaLib", "TTCodeGen/plainGenCall", "TTCodeGen/plainTransform",
				"TTCodeGen/smartGenCall", "TTCodeGen/smartTransform", "TTTransformation/transformCall",
				"TTTransformation/utcTransform", "TTXMILib/readLib", "TTXMILib/writeLib"})
			assertTrue(project.getFile("Transformers/" + lib + ".xq").exists(), lib);
		assertTrue(project.hasNature("elvanor.xq.nature"));
		assertTrue(project.hasNature("elvanor.nature"));
		finishFails(WIZARD, write(examples.getFile("gone.xq"), ""));
	}

	@Test
	public void preferencePageListsXQilla() throws Exception {
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(shell(), "elvanor.xq.preferences.PreferencePage", null, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		assertTrue(find(((IDialogPage) dialog.getSelectedPage()).getControl(), Button.class).stream()
				.anyMatch(b -> b.getText().equals("XQilla")));
		dialog.close();
		// the package must be the program itself, with or without its architecture
		assertFalse(Linux.isInstalled("xqill"));
		assertTrue(Linux.isInstalled("libc6"));
	}

	@Test
	public void applyQueryWritesOutputModels() throws Exception {
		IProject project = project("xqApply");
		// transformCall.xq is not a generation query, so each output goes to OutModels as input
		// name + "_" + query name + ".xmi", for example shop2.xmi giving shop2_transformCall.xmi.
		expect("Please select a query to apply", choose(project.getFile("Transformers/TTTransformation/transformCall.xq")));
		expect("Transformation Completed", UI::ok);
		run(APPLY, null, project.getFile("InModels/shop.xmi"), project.getFile("InModels/shop2.xmi"));
		assertAllAnswered();
		for (String name : new String[] {"shop", "shop2"}) {
			IFile out = project.getFile("OutModels/" + name + "_transformCall.xmi");
			assertTrue(out.exists(), "project refreshed");
			assertTrue(read(out).contains("<Table xmi:id=\"c1\" name=\"Customer\"><Column xmi:id=\"a1\" name=\"name\" type=\"String\"/>"), read(out));
		}
	}

	@Test
	public void applyQueryBindsPromptedVariables() throws Exception {
		IProject project = project("xqArgs");
		// $path is bound to the input file's path; $label has no such binding, so the action
		// prompts for its value.
		IFile query = write(project.getFile("Transformers/countClasses.xq"), "declare variable $path as xs:string external;\n"
				+ "declare variable $label as xs:string external;\n<report label=\"{$label}\" classes=\"{count(doc($path)//Class)}\"/>");
		expect("Please select a query to apply", choose(query));
		expect("Argument value required", type("Spring2026"));
		expect("Transformation Completed", UI::ok);
		run(APPLY, null, project.getFile("InModels/shop.xmi"));
		assertAllAnswered();
		String out = read(project.getFile("OutModels/shop_countClasses.xmi"));
		// shop.xmi holds three Class elements. The report gets the .xmi extension anyway because
		// the query is not a generation query.
		assertTrue(out.contains("<report label=\"Spring2026\" classes=\"3\"/>"), out);
	}

	private void generate(IProject project, String query) throws Exception {
		// doPerformTransformation takes the code generation path only when the query's name equals
		// one of the two generation-call constants; Customer.java appearing shows these files take
		// that path.
		expect("Please select a query to apply", choose(project.getFile("Transformers/TTCodeGen/" + query)));
		// Queued for every run, so the replacement warning must appear each time, including the
		// first run in a new project.
		expect("File replacement warning", UI::ok);
		expect("Transformation Completed", UI::ok);
		run(APPLY, null, project.getFile("InModels/shop.xmi"));
		assertAllAnswered();
	}

	@Test
	public void codeGenerationWritesJavaFiles() throws Exception {
		IProject project = project("xqGen");
		IFolder java = project.getFolder("OutJava");
		IFile customer = java.getFile("shop/model/Customer.java");

		generate(project, "plainGenCall.xq");
		assertTrue(customer.exists());
		assertTrue(read(customer).contains("private String name;"), read(customer));
		// The plain generator writes fields only, so no accessor may appear.
		assertFalse(read(customer).contains("getName"));

		// Overwrites the same Customer.java, now with accessors, after the warning is answered.
		generate(project, "smartGenCall.xq");
		String text = read(customer);
		assertTrue(text.startsWith("package shop.model;\npublic class Customer {"), text);
		assertTrue(text.contains("public String getName() {") && text.contains("public void setAge(int age) {"), text);
		assertTrue(java.getFile("shop/model/Order.java").exists());
		assertTrue(java.getFile("shop/model/Note.java").exists());
		// No generated file may be left directly under OutJava with a name starting "class"; every
		// class must land in its package folder.
		for (IResource member : java.members())
			assertFalse(member.getName().startsWith("class"), member.getName());
		File classes = project.getFolder("OutModels").getLocation().toFile();
		// The system Java compiler returns 0 only when both generated files compile. The class
		// files go into OutModels, so nothing is added to OutJava.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.getPath(),
				customer.getLocation().toOSString(), java.getFile("shop/model/Order.java").getLocation().toOSString()));
	}

	@Test
	public void queryIsRefused() throws Exception {
		IProject project = project("xqRefused");
		IFile shop = project.getFile("InModels/shop.xmi");

		// The variable is called $file and not $path, so the action can't bind the input path.
		IFile noPath = write(project.getFile("Transformers/noPath.xq"), "declare variable $file as xs:string external;\ndoc($file)");
		expect("Please select a query to apply", choose(noPath));
		expect("Error", UI::ok);
		run(APPLY, null, shop);
		assertAllAnswered();
		assertTrue(logged("Input file path parameter wasn't specified"));

		IFile noVariable = write(project.getFile("Transformers/noVariable.xq"), "doc('x')");
		expect("Please select a query to apply", choose(noVariable));
		expect("Error", UI::ok);
		run(APPLY, null, shop);
		assertAllAnswered();
		assertTrue(logged("The invoking function must have at least one parameter"));

		// The trailing // leaves the query unparsable, so xqilla writes an error line that
		// launchProcess counts.
		IFile failing = write(project.getFile("Transformers/failing.xq"), "declare variable $path as xs:string external;\ndoc($path)//");
		expect("Please select a query to apply", choose(failing));
		expect("Error", UI::ok);
		run(APPLY, null, shop);
		assertAllAnswered();
		assertTrue(logged("Found 1 errors applying the query to shop.xmi"));
		assertTrue(logged("xqilla error: "));

		// With no interpreter set the action fails before asking for a query, so only the Error
		// dialog is queued.
		ElvaNorXQ.getDefault().getPreferenceStore().setToDefault("interpreterPreference");
		expect("Error", UI::ok);
		run(APPLY, null, shop);
		assertAllAnswered();
		assertTrue(logged("No interpreter has been configured"));
	}

	@Test
	public void copyResourcePath() throws Exception {
		IProject project = project("xqCopy");
		IFile file = project.getFile("InModels/shop.xmi");
		run("elvanor.xq.popup.actions.CopyResourcePath", null, file);
		assertEquals(file.getLocation().toOSString(), Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		// Two selected files must be refused with a logged message instead of being copied.
		run("elvanor.xq.popup.actions.CopyResourcePath", null, file, project.getFile("InModels/shop2.xmi"));
		assertTrue(logged("Can't copy multiple resources' paths"));
	}
}
