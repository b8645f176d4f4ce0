package elvanor.pl.wizards;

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
 * The "New" wizard page allows setting the name of the new
 * transformation project and choosing the resources to import.
 */

public class TransformNewWizardPage extends WizardPage {
	protected FileFieldEditor editor;
	private Text folderText;
	private Text importContText;
	private ISelection selection;
	private Object[] result;

	/**
	 * Constructor for TransformNewWizardPage.
	 * @param selection
	 */
	public TransformNewWizardPage(ISelection selection) {
		super("wizardPage");
		setTitle("New Transformation Project");
		setDescription("This wizard creates a new directory with some input model files for the user to perform XQuery-based transformations with them.");
		this.selection = selection;
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		// There are three columns: label, text field and Browse button.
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
		
		// This empty label fills the third cell of the name row, so the next label starts a new
		// row.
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
		// dialogChanged always clears the error, so the page counts as complete from the start,
		// whatever the fields hold.
		dialogChanged();
		setControl(container);
	}

	private void initialize() {
	}

	/**
	 * Uses the resource selection dialog to choose the
	 * items to import and shows them in the import field.
	 */

	private void handleBrowse() {
		ResourceSelectionDialog dialog= new ResourceSelectionDialog(getShell(), ResourcesPlugin.getWorkspace().getRoot(), "Select Resource:");
		
		// When the dialog is reopened, the previous choice is preselected.
		if (result != null) {
			dialog.setInitialSelections(result);
		}
		
		dialog.setTitle("Import files selection");
		dialog.setMessage("Select the elements from the tree. Non-diagram or XMI files won't be copied");
		if (dialog.open() == Window.OK) {
			result = dialog.getResult();
			// A ticked folder that holds no file gives an empty result.
			if (result != null && result.length > 0) {
				// The items are joined with " ; " for display only; getResult() still returns the
				// selected objects.
				String cadResult= result[0].toString();
				for(int i=1; i<result.length; i++){
					cadResult += " ; "+result[i].toString();
				}
				importContText.setText(cadResult);
			} else {
				importContText.setText("No items selected");
			}
		}
	}

	/**
	 * Clears the error message and marks the page as complete.
	 */

	private void dialogChanged() {
		updateStatus(null);
	}

	/**
	 * A null message means the page is valid and complete.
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
	 * Returns true when the selection is empty or every item has the extension "xmi" or "pl". Any
	 * other extension, or none, as a folder has, gives false.
	 */
	public boolean checkResultExtensions(){
		if(result.length>0){
			for(int i=0; i<result.length; i++){
				IResource obj= (IResource)result[i];
				String ext= obj.getFileExtension();
				if("xmi".equals(ext)||"pl".equals(ext)){}
				else {return false;}
			}
			return true;
		}
		
		return true;
	}
}
