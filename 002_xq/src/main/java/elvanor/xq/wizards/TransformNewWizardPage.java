/*
 * Wizard page that collects a project name and a set of workspace resources to import. The Browse
 * button opens a resource dialog whose result array is stored and shown as text in the import
 * field; that setText fires the field's modify listener, which re-runs dialogChanged.
 * dialogChanged marks the page complete only from the stored result and its extension check.
 * TransformNewWizard reads getFolderName and getResult when Finish is pressed.
 */
package elvanor.xq.wizards;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ResourceSelectionDialog;

/**
 * The aspect of the Wizard page dialog.
 */
public class TransformNewWizardPage extends WizardPage {
	protected FileFieldEditor editor;

	private Text folderText;

	private Text importContText;

	private ISelection selection;

	/**
	 * Resources ticked in the last accepted browse dialog; null until then.
	 */
	private Object[] result;

	/**
	 * Constructor for TransformNewWizardPage.
	 * 
	 * @param selection
	 */
	public TransformNewWizardPage(ISelection selection) {
		super("wizardPage");
		setTitle("New Transformation Project");
		setDescription("This wizard creates a new directory with some input model files "
				+ "for the user to perform XQuery-based transformations with them.");
		this.selection = selection;
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		// Three columns: label, text field, and a third cell that holds an empty label in row one
		// and the Browse button in row two.
		layout.numColumns = 3;
		layout.verticalSpacing = 9;
		Label label = new Label(container, SWT.NULL);
		label.setText("&Transformation Project name:");

		folderText = new Text(container, SWT.BORDER | SWT.SINGLE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		folderText.setLayoutData(gd);
		folderText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
		// Fills the third cell of the first row so the next label starts the second row.
		label = new Label(container, SWT.NULL);
		label.setText("");

		label = new Label(container, SWT.NULL);
		label.setText("&Items and folders to import:");
		importContText = new Text(container, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		importContText.setLayoutData(gd);
		importContText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});

		Button browseButton = new Button(container, SWT.PUSH);
		browseButton.setText("Browse...");
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleBrowse();
			}
		});

		initialize();
		// Runs once while result is still null, so the page opens with an error message and Finish
		// disabled.
		dialogChanged();
		setControl(container);
	}

	private void initialize() {
	}

	/**
	 * Uses the resource selection dialog to choose the elements to import and
	 * shows them in the import field.
	 */

	private void handleBrowse() {
		ResourceSelectionDialog dialog = new ResourceSelectionDialog(
				getShell(), ResourcesPlugin.getWorkspace().getRoot(),
				"Select Resource:");
		// Reopening the dialog pre-ticks the earlier selection.
		if (result != null) {
			dialog.setInitialSelections(result);
		}
		dialog.setTitle("Import files selection");
		dialog
				.setMessage("Select the elements from the tree. Non-diagram or XMI files won't be copied");
		if (dialog.open() == Window.OK) {
			// A later OK replaces the whole previous selection.
			result = dialog.getResult();
			if (result != null && result.length > 0) {
				// Joins the items' toString values with " ; ", so three items x, y and z give "x ;
				// y ; z".
				String cadResult = result[0].toString();
				for (int i = 1; i < result.length; i++)
					cadResult = cadResult + " ; " + result[i].toString();

				// setText fires the modify listener, which re-validates the page after browsing.
				importContText.setText(cadResult);
			} else {
				importContText.setText("No items selected");
			}
		}
	}

	/**
	 * Ensures that files were selected and that all of them have a valid
	 * extension.
	 */

	private void dialogChanged() {

		if (result == null) {
			updateStatus("No diagram or XMI file(s) selected");
			return;
		} else if (!checkResultExtensions()) {
			updateStatus("Non-diagram or XMI file(s) were selected. Please check it out.");
			return;
		}
		updateStatus(null);
	}

	/**
	 * A null message clears the error and enables Finish; any text is shown as the error and
	 * blocks completion.
	 */
	private void updateStatus(String message) {
		setErrorMessage(message);
		setPageComplete(message == null);
	}

	public String getFolderName() {
		return folderText.getText();
	}

	public String getImportContName() {
		return importContText.getText();
	}

	public Object[] getResult() {
		return result;
	}

	/**
	 * An empty array passes. Each element is cast to IResource; one with no extension, or with an
	 * extension other than xmi or xq, fails the whole check, e.g. model.uml gives ext "uml" and
	 * returns false. & binds tighter than ||, so the null test guards both equals calls.
	 */
	public boolean checkResultExtensions() {
		if (result.length > 0) {
			IResource obj;
			String ext;
			for (int i = 0; i < result.length; i++) {
				obj = (IResource) result[i];
				ext = obj.getFileExtension();

				if (ext == null || !ext.equals("xmi") & !ext.equals("xq")) {

					return false;
				}
			}
		} else
			return true;
		return true;
	}

}
