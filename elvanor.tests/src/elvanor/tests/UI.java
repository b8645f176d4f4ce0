package elvanor.tests;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.PlatformUI;

/**
 * Drives the workbench as a user does: wizards, context-menu actions as plugin.xml contributes
 * them, and the dialogs they open, answered in order.
 */
public class UI {

	/** Every message written to the Eclipse log since the tests started. */
	static final List<String> log = new ArrayList<String>();

	private static final Deque<Object[]> answers = new ArrayDeque<Object[]>();

	static {
		Platform.addLogListener((IStatus status, String plugin) -> log.add(status.getMessage()));
	}

	static boolean logged(String text) {
		return log.stream().anyMatch(m -> m != null && m.contains(text));
	}

	/** The next dialog shown with this title gets this answer. */
	static void expect(String title, Consumer<Shell> answer) {
		answers.add(new Object[] {title, answer});
		if (answers.size() == 1)
			Display.getCurrent().timerExec(100, UI::poll);
	}

	@SuppressWarnings("unchecked")
	private static void poll() {
		if (answers.isEmpty())
			return;
		for (Shell shell : Display.getCurrent().getShells())
			if (shell.isVisible() && shell.getText().equals(answers.peek()[0])) {
				((Consumer<Shell>) answers.poll()[1]).accept(shell);
				break;
			} else if (shell.isVisible() && shell.getText().equals("Error"))
				ok(shell); // an error no test waits for is closed, and the test's own checks fail
		Display.getCurrent().timerExec(100, UI::poll);
	}

	/** Drops the answers that a failed test left, so that they can't take another test's dialogs. */
	static void forgetAnswers() {
		answers.clear();
	}

	static void assertAllAnswered() {
		int left = answers.size();
		answers.clear(); // so that the next test's dialogs are not left waiting behind these
		assertTrue(left == 0, "dialogs not shown: " + left);
	}

	static void press(Composite parent, String label) {
		for (Button b : find(parent, Button.class))
			if (b.getText().replace("&", "").equals(label)) {
				b.notifyListeners(SWT.Selection, new Event());
				return;
			}
		throw new AssertionError("no button " + label);
	}

	static void ok(Shell shell) {
		press(shell, "OK");
	}

	static void cancel(Shell shell) {
		press(shell, "Cancel");
	}

	/** Answers an input dialog with the text. */
	static Consumer<Shell> type(String text) {
		return shell -> {
			find(shell, Text.class).get(0).setText(text);
			ok(shell);
		};
	}

	/** Answers a selection dialog with the given elements, as its OK button would. */
	static Consumer<Shell> choose(Object... result) {
		return shell -> {
			try {
				Object dialog = shell.getData();
				call(dialog, "setResult", List.class, Arrays.asList(result));
				call(dialog, "setReturnCode", int.class, 0);
				call(dialog, "close", null, null);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		};
	}

	private static void call(Object target, String name, Class<?> type, Object arg) throws Exception {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass())
			for (Method m : c.getDeclaredMethods())
				if (m.getName().equals(name) && m.getParameterCount() == (type == null ? 0 : 1)
						&& (type == null || m.getParameterTypes()[0] == type)) {
					m.setAccessible(true);
					if (type == null)
						m.invoke(target);
					else
						m.invoke(target, arg);
					return;
				}
	}

	static <T extends Control> List<T> find(Control control, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(control))
			found.add(type.cast(control));
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				found.addAll(find(child, type));
		return found;
	}

	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			if (!Display.getCurrent().readAndDispatch())
				Thread.sleep(10);
	}

	static Shell shell() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}

	/** A plain project holding the README's example files, as a user's workspace does. */
	static IProject examples() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("examples");
		if (!project.exists()) {
			project.create(null);
			project.open(null);
			for (String name : new String[] {"shop.xmi", "class2table.pl", "validationA.pl", "validationAB.pl"})
				write(project.getFile(name), new String(Files.readAllBytes(Paths.get(System.getProperty("examples"), name))));
			write(project.getFile("shop2.xmi"), new String(Files.readAllBytes(Paths.get(System.getProperty("examples"), "shop.xmi"))));
		}
		return project;
	}

	static IFile write(IFile file, String text) throws Exception {
		if (file.exists())
			file.setContents(new ByteArrayInputStream(text.getBytes()), true, false, null);
		else
			file.create(new ByteArrayInputStream(text.getBytes()), true, null);
		return file;
	}

	static String read(IResource file) throws Exception {
		return new String(Files.readAllBytes(file.getLocation().toFile().toPath()));
	}

	/** Opens the new-project wizard of plugin.xml, names the project, picks the files and finishes. */
	static WizardDialog openWizard(String wizardId) throws Exception {
		INewWizard wizard = (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(wizardId).createWizard();
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		WizardDialog dialog = new WizardDialog(shell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	static void browse(WizardDialog dialog, Object... files) {
		expect("Import files selection", choose(files));
		press((Composite) dialog.getCurrentPage().getControl(), "Browse...");
	}

	static IProject newProject(String wizardId, String name, Object... files) throws Exception {
		WizardDialog dialog = openWizard(wizardId);
		find(dialog.getCurrentPage().getControl(), Text.class).get(0).setText(name);
		browse(dialog, files);
		press(dialog.getShell(), "Finish");
		return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}

	/** Picks a file that is then gone from the disk: Finish shows the error and the wizard stays open. */
	static void finishFails(String wizardId, IFile lost) throws Exception {
		WizardDialog dialog = openWizard(wizardId);
		find(dialog.getCurrentPage().getControl(), Text.class).get(0).setText(lost.getName());
		browse(dialog, lost);
		lost.getLocation().toFile().delete();
		expect("Error", UI::ok);
		press(dialog.getShell(), "Finish");
		assertAllAnswered();
		dialog.close();
	}

	/** Runs the context-menu action with this id of plugin.xml on the selected resources. */
	static IObjectActionDelegate run(String actionId, IObjectActionDelegate delegate, Object... selection) throws Exception {
		if (delegate == null)
			for (IConfigurationElement contribution : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.popupMenus"))
				for (IConfigurationElement action : contribution.getChildren("action"))
					if (actionId.equals(action.getAttribute("id")))
						delegate = (IObjectActionDelegate) action.createExecutableExtension("class");
		Action action = new Action() {
		};
		delegate.setActivePart(action, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView(IPageLayout.ID_PROJECT_EXPLORER));
		delegate.selectionChanged(action, new StructuredSelection(selection));
		delegate.run(action);
		return delegate;
	}
}
