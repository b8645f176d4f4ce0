package elvanor.pl.popup.actions;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

import elvanor.pl.ElvaNorPL;
import elvanor.utils.resources.EclipseIResources;

/**
 * Context-menu action that copies a single selected file's OS path to the system clipboard. It
 * works only when the file's project has the elvanor.pl nature.
 */
public class CopyResourcePath implements IObjectActionDelegate {

	private Shell shell;
	private ISelection selection;

	public CopyResourcePath() { }

	/**
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		shell = targetPart.getSite().getShell();
	}

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
	
		/* Validation of selection */
		if (selection instanceof IStructuredSelection) {
			// Only a single item may be selected
			if (((IStructuredSelection) selection).size() > 1) {
				// A multi-item selection is only logged; no dialog is shown.
				displayError(1, null, false);
				return;
			}
			
			Object obj = ((IStructuredSelection) selection).getFirstElement();
			IFile file = EclipseIResources.convertObjectToIFile(obj);
			IProject project = file.getProject();
			try {
				// Eclipse throws CoreException here when the project is missing or closed, and
				// that case goes through the generic error branch.
				if (project.isNatureEnabled("elvanor.pl.nature")) {
					Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
					String path = file.getRawLocation().toOSString();
					StringSelection ss = new StringSelection(path);
					// The selection object is also passed as clipboard owner, so it receives the
					// lost-ownership notice.
					cb.setContents(ss, ss);
					ElvaNorPL.log(IStatus.OK, "Path copied to clipboard: " + path);
				} else
					displayError(2, null, false);
			} catch (CoreException e) {
				displayError(0, e.getMessage(), false);
			}
		}
	}

	/**
	 * Display the error corresponding to the error
	 * @param errorType
	 * @param other - eventual message to display in error generic 
	 * @param dialog - whether to display a dialog message or not
	 */
	private void displayError(int errorType, String other, boolean dialog) {		
		String message = new String();
		switch (errorType) {
			/* ERROR: generic */
			case 0: 
				message = other;
				break;
			/* ERROR 001: Multiple selection of items */
			case 1:
				message = "Can't copy multiple resources' paths";
				break;
			/* ERROR 002: Item not being ElvaNorPL nature */
			case 2:
				message = "The selected file doesn't belong to a TT project";
				break;
			default: 
				message = "Unexpected error";
		}
		
		// Every call in this class passes dialog=false, so errors are logged, never shown as a
		// dialog.
		ElvaNorPL.log(IStatus.ERROR, message);
		
		if (dialog)
			MessageDialog.openError(shell, "Error", message);
	}
	
	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection;
		// Enabled for any non-empty selection; run rejects selections of more than one item.
		action.setEnabled(!selection.isEmpty());
	}

}
