package elvanor.pl.popup.actions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

import elvanor.ElvaNor;
import elvanor.pl.ElvaNorPL;
import elvanor.pl.preferences.PreferenceConstants;
import elvanor.utils.resources.EclipseIResources;

/**
 * Abstract class for homonymous action delegates
 *
 */
public abstract class PLAction implements IObjectActionDelegate {

	/**
	 * Set by each subclass constructor. The project persistent property of this name holds the
	 * command prompt.
	 */
	private String actionName = null;
	private String prompt = null;
	private Shell shell;
	private ISelection selection;
	
	/**
	 * Counters and lists of the stderr lines of the last launch; launchProcess resets them.
	 */
	private int errors = 0;
	private List<String> errorList = new ArrayList<String>();
	private int warnings = 0;
	private List<String> warningList = new ArrayList<String>();
	private int others = 0;
	private List<String> otherList = new ArrayList<String>();

	
	/**
	 * Main run method. 
	 * 
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
	
		IProject project = null;
		
		ElvaNorPL.log(IStatus.INFO, "Initializing Transformation operation...");
		
		/* Validation of selection */
		if (selection instanceof IStructuredSelection) {
			Object[] obj = ((IStructuredSelection) selection).toArray();
			IProject projectPrev = null;
 			// Every selected item must map to a project with the nature, and all items must map to
 			// the same IProject instance (compared by reference).
 			for (int i =0; i<obj.length; i++) {			
				project = EclipseIResources.convertObjectToIProject(obj[i]);			
				try {
					if (!project.isNatureEnabled("elvanor.pl.nature")) {
						displayError(2, null, true);
						return;
					}
					// Verify that files belong to the same project
					if ( (i>0) && (project != projectPrev) ) {
						displayError(3, null, true);
						return;
					}
					
				} catch (CoreException e) {
					// Exception because there was a problem loading the project
					displayError(0, e.getMessage(), false);
					return;
				}
				
				projectPrev = project;
			}

			// After the loop, project is the last item's project, which equals all the others. On
			// an empty selection it is still null, and the call below throws the
			// NullPointerException caught further down.
			try {
				/* Load the project's prompt property for this action */
				String promptAux = project.getPersistentProperty(
						new QualifiedName("", this.getActionName()));

				/* Check the property was set */
				if (promptAux == null) {
					displayError(5, null, true);
					return;
				}
				
				// setPrompt prepends the quoted interpreter path taken from the preferences.
				setPrompt(promptAux);
				
			} catch (CoreException e) { //Problem while loading the project 
				displayError(-1, null, false);
				return;
				
			} catch (NullPointerException n) { //No project in the selection
				displayError(1, null, false);
				return;
			}

			// The result only controls the success log; the refresh below runs either way.
			if (this.doRun())
				ElvaNor.log(IStatus.OK, "Transformation was successfully applied");

			// refresh the project to show the changes
			try {
				// The process writes files outside Eclipse, so the workspace is refreshed to show
				// them.
				project.refreshLocal(IResource.DEPTH_INFINITE, null);
			} catch (CoreException e) {
				ElvaNor.log(IStatus.INFO, 
						"You may have to refresh your local workspace to see the changes");
			}
		}
		else
			displayError(4, null, true);
	}

	/**
	 * Secondary run method that should be used
	 *   only by descendants of PLAction
	 *   
	 * Actions invoking this method must have initialized 
	 * 	 appropriately their prompt property.
	 *   
	 * @return <code>true</code> if transformation operation
	 *   finished successfully; <code>false</code> otherwise
	 */
	public boolean doRun() {

		if (this.prompt != null) {

			System.out.println("IN 1");
			// Resource placeholders are resolved before string placeholders. Either step returns
			// null when the user cancels a dialog, and that stops the launch.
			this.prompt = parsePromptResources(this.prompt); 
			if (this.prompt != null)
				this.prompt = parsePromptStrings(this.prompt);

			if (this.prompt != null) {

				try {
					ElvaNor.log(IStatus.INFO, this.prompt);
					System.out.println(this.prompt);
					// Blocks until the process exits. Returns false when any stderr line looked
					// like an error or the process exited with a non-zero status.
					if (launchProcess(this.prompt))
						return true;
					else {
						ElvaNor.log(IStatus.ERROR, "Found " +  
								this.errors + " errors applying the query");
						return false;
					}
				} catch (IOException e) {
					ElvaNor.log(IStatus.ERROR, e.getMessage());
					return false;
				} catch (InterruptedException e) {
					ElvaNor.log(IStatus.ERROR, e.getMessage());
					return false;
				}				
			}
			
			//error message while parsing
			ElvaNor.log(IStatus.ERROR, 
				"Problems found when parsing the action's prompt");
			return false;
		}			
		
		//class haven't specified the prompt
		ElvaNor.log(IStatus.ERROR, 
			"No prompt registered for this action");
		return false;
	}

	
	/**
	 * Replace prompted resources with the resource chosen by user
	 * @param prompt - the uninterpreted prompt (actionName)
	 * @return <code>null</code> in the case there were some problem
	 *    while parsing; the appropriate parsed prompt otherwise;
	 */
	private String parsePromptResources(String prompt) {

		String promptAux = prompt;
		
		if (selection instanceof IStructuredSelection) {
			Object[] obj = ((IStructuredSelection) selection).toArray();
			// The resource tree dialog is rooted at the project of the first selected item.
			IProject project = EclipseIResources.convertObjectToIProject(obj[0]);

			while (promptAux.equals("") == false) {
				// A placeholder runs from "${" to the first "}" after it in the remaining text. For
				// example, in "-q ${q} -o ${/out}" the first pass takes "${q}", and the scan then
				// resumes at " -o ${/out}".
				int index = promptAux.indexOf("${");
				if (index >= 0) {
					String prompted = promptAux.substring(index, 
							promptAux.indexOf("}", index) + 1);
					ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(
							shell, new WorkbenchLabelProvider(), new BaseWorkbenchContentProvider());
					dialog.setTitle("Prompted resource selection");
					dialog.setMessage("Select a value for resource: " + prompted + ":");
					dialog.setInput(project);
					// Cancelling aborts the whole parse with null.
					if (dialog.open() == Window.OK) {
						IResource selectedResource = (IResource) dialog.getResult()[0];						
						ElvaNor.log(IStatus.INFO, 
								prompted + " = " + selectedResource.getLocation().toOSString());
						
						/*
						 * A resource written as ${/...} gets its path
						 * with forward slashes as separators.
						 */
						if (prompted.charAt(2) == '/') {
							
							// replace substitutes every occurrence in the full prompt. A repeated
							// placeholder is still asked again when the scan reaches it, but by
							// then there is nothing left to replace.
							prompt = prompt.replace(prompted, 
									selectedResource.getLocation().toOSString().replace('\\', '/'));
						}
						else
							prompt = prompt.replace(prompted, 
								selectedResource.getLocation().toOSString());
						// The scan continues after this placeholder's "}" in the remaining text, not
						// after the one in the full prompt.
						promptAux = promptAux.substring(promptAux.indexOf("}", index) + 1);
					}
					else
						return null;
				}
				else // no more resources to be parsed
					promptAux = "";
			}
			
			return prompt;
		}
		
		return null;		
	}
	
	/**
	 * Replace prompted string constants with the string value constant chosen by user
	 * @param prompt - the uninterpreted prompt (actionName)
	 * @return <code>null</code> in the case there were some problem
	 *    while parsing; the appropriate parsed prompt otherwise;
	 */
	private String parsePromptStrings(String prompt) {

		String promptAux = prompt;

		while (promptAux.equals("") == false) {
			// "?{...}" placeholders ask for free text. They run to the first "}" in the remaining
			// text, which holds no resource placeholder any more, and follow the same cancel rule.
			int index = promptAux.indexOf("?{");
			if (index >= 0) {
				String prompted = promptAux.substring(index, 
						promptAux.indexOf("}") + 1);
				InputDialog id = new InputDialog(shell, "String constant prompted", 
						"The launching process is requesting the string value of " + prompted,
						"221251230dtp", null);
				id.setBlockOnOpen(true);
				if (id.open() == Window.OK) {
					ElvaNor.log(IStatus.INFO, 
							prompted + " = " + id.getValue());
					// replace inside generic prompt
					prompt = prompt.replace(prompted, id.getValue());
					promptAux = promptAux.substring(promptAux.indexOf("}") + 1);
				}
				else
					return null;
			}
			else // no more strings to be parsed
				promptAux = "";
		}	
		
		return prompt;
			
	}

	/**
	 * 
	 * @param prompt - the prompt to be executed
	 * @return - <code>false</code> if the transformation operation
	 *    finished with errors, <code>true</code> otherwise
	 * @throws IOException
	 * @throws InterruptedException
	 */
	private boolean launchProcess(String prompt) throws IOException, InterruptedException {
		
		// Outside Windows the shell splits the command as its quotes mean.
		Process p = System.getProperty("os.name").startsWith("Windows") ? Runtime.getRuntime().exec(prompt)
				: Runtime.getRuntime().exec(new String[] {"sh", "-c", prompt});
		// Nothing is written to the process. Its stdout is drained in a thread of its own and its
		// stderr is read to its end before the process is waited for, so a long output can't fill
		// either pipe and block it.
		p.getOutputStream().close();
		new Thread(() -> {
			try (InputStream output = p.getInputStream()) {
				output.transferTo(OutputStream.nullOutputStream());
			} catch (IOException e) {
				// the process is gone; stdout holds nothing the action uses
			}
		}).start();
		BufferedReader input = new BufferedReader(new InputStreamReader(p.getErrorStream()));
		String line;
		this.errors = this.warnings = this.others = 0;
		this.errorList.clear();
		this.warningList.clear();
		this.otherList.clear();

		// parse errors and warnings given by the error output of the process
		while((line = input.readLine()) != null) {
			// The match is case-insensitive and needs the trailing space. A line containing both
			// markers counts as an error.
			if (line.toLowerCase().contains("error: ")) {
				this.errors++;
				this.errorList.add(line);
				ElvaNorPL.log(IStatus.ERROR, line);
			}
			else if (line.toLowerCase().contains("warning: ")) {
				this.warnings++;
				this.warningList.add(line);
				ElvaNorPL.log(IStatus.WARNING, line);
			}
			else {
				this.others++;
				this.otherList.add(line);
				ElvaNorPL.log(IStatus.INFO, line);
			}
		}
		input.close();
		// A process that fails, or a command that can't be started, counts as an error.
		int status = p.waitFor();
		if (status != 0 && this.errors == 0) {
			this.errors++;
			this.errorList.add("The process exited with status " + status);
			ElvaNorPL.log(IStatus.ERROR, this.errorList.get(0));
		}
		
		// Only errors and the exit status decide success; every line is collected and logged.
		if (this.errors == 0)
			return true;
		else
			return false;
	}

	/**
	 * Displays the error corresponding to errorType
	 * @param errorType
	 * @param other - eventual error's message to display in generic errors 
	 * @param dialog - whether to display a dialog message or not
	 */
	private void displayError(int errorType, String other, boolean dialog) {
		
		String message = new String();
		// Code -1 falls to the default "Unexpected error". Code 0 shows the caller's message,
		// which may be null.
		switch (errorType) {
			/* ERROR: generic */
			case 0: 
				message = other;
				break;
			/* ERROR 001: No project was selected */
			case 1:
				message = "No project was selected";
				break;
			/* ERROR 002: Item/s not being ElvaNorPL nature */
			case 2:
				message = "One or more items from selection don't belong to a TT-PL project";
				break;
			/* ERROR 003: Files belong to different projects */
			case 3:
				message = "Files selected belong to different projects";
				break;
			/* ERROR 004: Wrong selection */
			case 4:
				message = "Wrong selection";
				break;
			/* ERROR 005: Project wasn't configured */
			case 5:
				message = "Project properties must be configured before launching a command";
				break;
			default:
				message = "Unexpected error";
		}
		
		ElvaNorPL.log(IStatus.ERROR, message);
		
		if (dialog)
			MessageDialog.openError(shell, "Error", message);
	}
	
	/**
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		shell = targetPart.getSite().getShell();
	}

	/* setors and getors */
	
	public String getActionName() {
		return actionName;
	}
	public void setActionName(String actionName) {
		this.actionName = actionName;
	}
	public String getPrompt() {
		return prompt;
	}
	
	public void setPrompt(String prompt) {
		// For example, preference xq and prompt "-q ${q}" give "\"xq\" -q ${q}". Placeholders are
		// resolved later, in doRun.
		this.prompt = "\"" + 	
			ElvaNorPL.getDefault().getPreferenceStore().
				getString(PreferenceConstants.P_INTERP) + "\" " + prompt;
	}
	
	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection;
		// Enabled for any non-empty selection; run does the actual validation.
		action.setEnabled(!selection.isEmpty());
	}

}
