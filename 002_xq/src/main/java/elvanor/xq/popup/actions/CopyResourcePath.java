/*
 * Copies the file-system location of one selected file to the system clipboard, but only if its
 * project has the elvanor.xq.nature nature. selectionChanged stores the selection and enables the
 * action only when the selection is non-empty. run then rejects selections of more than one item
 * and files outside such projects. Errors are only logged, because every call passes false for
 * dialog, so no message box ever appears.
 */
package elvanor.xq.popup.actions;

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

import elvanor.utils.resources.EclipseIResources;
import elvanor.xq.ElvaNorXQ;

public class CopyResourcePath implements IObjectActionDelegate {

	private Shell shell;
	
	private ISelection selection;
	
	public CopyResourcePath() {
		super();
	}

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
		
		// A selection that is not structured is ignored without any log entry.
		if (selection instanceof IStructuredSelection) {
			
			if (((IStructuredSelection)selection).size() > 1) {
				displayError(1, null, false);
				return;
			}
			
			Object obj = ((IStructuredSelection)selection).getFirstElement();
			IFile file = EclipseIResources.convertObjectToIFile(obj);
			
			//Check if it belongs to a TT-XQ project
			IProject project = file.getProject();
			try {
				if (project.isNatureEnabled("elvanor.xq.nature")) {
					
					// This is the AWT system clipboard. Passing ss as both contents and owner
					// means it is told when another copy replaces it.
					Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
					
					// toOSString converts the raw location to the platform's path separators
					// before it is copied.
					String path = file.getRawLocation().toOSString();
					StringSelection ss = new StringSelection (path);
					
					cb.setContents (ss, ss);
					ElvaNorXQ.log(IStatus.OK, "Path copied to clipboard: " + path);
					
				} else {
					displayError(2, null, false);
					return;
				}
			} catch (CoreException e) {
				displayError(0, e.getMessage(), false);
			}
		}
	}

	/**
	 * Maps an error code to a message, with code 0 using the caller's text. It logs the message at
	 * ERROR and opens an error dialog only when dialog is true.
	 */
	private void displayError(int error, String other, boolean dialog) {
		
		String message = new String();
		
		switch (error) {
		case 0: message = other; break;
		case 1: message = "Can't copy multiple resources' paths"; break;
		case 2: message = "The selected file doesn't belong to a TT project"; break;
		default: message = "Unexpected error"; break;
		}
		
		ElvaNorXQ.log(IStatus.ERROR, message);
		if (dialog) MessageDialog.openError(shell, "Error", message);
	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection sel) {
		this.selection = sel;
		action.setEnabled(!sel.isEmpty());
	}
}
