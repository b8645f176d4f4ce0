package elvanor.xq.popup.actions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.internal.resources.Container;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.dialogs.ResourceListSelectionDialog;

import elvanor.utils.resources.EclipseIResources;
import elvanor.xq.ElvaNorXQ;
import elvanor.xq.preferences.PreferenceConstants;

/**
 * Context-menu action that applies a query from the project's Transformers folder to the selected
 * files.
 */
public class ApplyQuery implements IObjectActionDelegate {

	private Shell shell;
	
	private ISelection selection;
	
	public ApplyQuery() {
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
		doApplyQuery();
	}

	private void doApplyQuery() {
		
		//Codes
		int dialogCancel = 0;
		
		//Initialize Transformation
		ElvaNorXQ.log(IStatus.INFO, "Initializing Transformation operation...");
		
		//Validate selection
		if (selection instanceof IStructuredSelection) {
			
			//Check if its a TT project
			Object[] selectedObjects = ((IStructuredSelection)selection).toArray();
			IProject projectPrev = null;
			// Every selected file must belong to a project with the TT-XQ nature, and all of them
			// to the same project as the first one.
			for (int i = 0; i < selectedObjects.length; i++) {
				
				IFile file = EclipseIResources.convertObjectToIFile(selectedObjects[i]);
				IProject project = file.getProject();
				try {
					if (!project.isNatureEnabled("elvanor.xq.nature")) {
						displayError(2, null, true);
						return;
					}
					if (i > 0 && project != projectPrev) {
						displayError(3, null, true);
						return;
					}
				} catch (CoreException e) {
					displayError(0, e.getMessage(), false);
					return;
				}
				projectPrev = project;
			}
			
			//Check if interpreter is configured
			String interpreterPath = ElvaNorXQ.getDefault().getPreferenceStore().
					getString(PreferenceConstants.P_INTERP);
			String interpreterDefault = ElvaNorXQ.getDefault().getPreferenceStore().
					getDefaultString(PreferenceConstants.P_INTERP);
			// An interpreter preference still equal to its default value counts as not configured.
			if (interpreterPath.equals(interpreterDefault)) {
				displayError(1, null, true);
				return;
			}
			
			//Get selected file
			Object[] selectedItems = ((IStructuredSelection)selection).toArray();
			IFile file = EclipseIResources.convertObjectToIFile(selectedItems[0]);
			
			//Check if Transformers folder exists
			IProject project = file.getProject();
			// Queries are looked up only under the project's top-level Transformers folder, which
			// is then searched recursively.
			IResource transformersFolder = project.findMember("Transformers");
			if (transformersFolder != null) {
				
				//Get contained query files
				Container transformersContainer = (Container)transformersFolder;
				List<IFile> queries;
				try {
					queries = getQueriesFromFolder(transformersContainer);
					if (!queries.isEmpty()) {
						
						//Selection dialog for queries
						ResourceListSelectionDialog dialog = new
							ResourceListSelectionDialog(shell, queries.toArray(new IFile[0]));
						
						//Queries available -> use queries' file list for queries dialog selection
						dialog.setTitle("Please select a query to apply");
						if (dialog.open() == Window.OK) {
							
							//Get the selected query
							IFile queryFile = (IFile)dialog.getResult()[0];
							
							//Get selected input files should it be more than one. 
							Object[] currentSelection = ((IStructuredSelection)selection).toArray();
							IFile[] xmiFile = new IFile[currentSelection.length];
							for (int i = 0; i < currentSelection.length; i++) {
								xmiFile[i] = EclipseIResources.convertObjectToIFile(selectedItems[i]);	
							}
							
							//Get query's parameters
							List<String[]> argsObj = getQueryParameters(queryFile);
							if (argsObj == null) return;
							
							//Check if query function has the "path" parameter
							if (!isInputFilePathSpecified(argsObj.get(0), argsObj.get(1))) {
								displayError(10, null, true);
								return;
							}
							
							//Prompt user for argument values
							String[] argValues = promptArguments(argsObj.get(0), argsObj.get(1));
							// argValues is null only when an argument dialog was cancelled.
							if (argValues == null && argsObj.get(0).length > 1) return;
							
							//Delete "path" argument before execution
							String[] args = deletePathFromArgs(argsObj.get(0), argsObj.get(1));
							
							//DoTheTransformation.
							TransformationPerformance transformation = new TransformationPerformance(queryFile, xmiFile, args, 
									argValues, shell, true, true, true);
							String transfOutput = transformation.doPerformTransformation();
							// A non-null result means the transformation failed; the collected
							// errors are logged after the summary message.
							if (transfOutput != null) {
								displayError(0, transfOutput, true);
								for (int i = 0; i < transformation.getErrors(); i++)
									displayError(0, transformation.getErrorList().get(i), false);
								return;
							}
							
							//Process and log all the messages from all performed transformations:
							for (int i = 0; i < transformation.getWarnings(); i++)
								displayWarning(transformation.getWarningList().get(i));
							for (int i = 0; i < transformation.getOthers(); i++)
								displayInfo(transformation.getOtherList().get(i));
							
							//If it reaches this far, the process has been executed succesfully
							if (dialogCancel == 0) {
								ElvaNorXQ.log(IStatus.OK, "Transformation Completed");
								MessageDialog.openInformation(shell, "Transformation Completed", "Transformations were completed succesfully");
							}
							// Refreshes the whole project so files written to disk during the run
							// show up in the workspace.
							project.refreshLocal(IResource.DEPTH_INFINITE, null);
							
						} else dialogCancel = 1;
							
					} else {
						displayError(6, null, true);
						return;
					}
					
				} catch (CoreException e) {
					displayError(0, e.getMessage(), false);
					return;
				} catch (IOException e) {
					displayError(0, e.getMessage(), false);
					return;
				} catch (InterruptedException e) {
					displayError(0, e.getMessage(), false);
					return;
				} 
				
			} else {
				displayError(5, null, true);
				return;
			}
		} else {
			displayError(4, null, true);
			return;
		}
	}

	/**
	 * Get contained queries' files from "folder".
	 */
	@SuppressWarnings("deprecation")
	private List<IFile> getQueriesFromFolder(Container folder) throws CoreException {
		
		// Collects .xq files at any depth. Example: Transformers/a.xq and Transformers/sub/b.xq
		// give [a.xq, b.xq]. Members with no extension are descended only if they are containers.
		IResource[] folderMembers = folder.members();
		List<IFile> queries = new ArrayList<IFile>();
		
		for (int i = 0; i < folderMembers.length; i++) {
			//If its a file
			if (folderMembers[i].getFileExtension() != null && folderMembers[i].getFileExtension().equals("xq")) {
				queries.add((IFile)folderMembers[i]);
			}
			//If its a folder
			else if (folderMembers[i].getFileExtension() == null && folderMembers[i] instanceof Container) {
				List<IFile> moreQueries = getQueriesFromFolder((Container)folderMembers[i]);
				if (!moreQueries.isEmpty()) queries.addAll(moreQueries);
			}
		}
		
		return queries;
	}
	
	/**
	 * Get parameters from query file's "invoking function".
	 * This function specifies the type of "external" declared variables (parameters) issued to the query as input
	 * 
	 * return null if errors are found.
	 */
	private List<String[]> getQueryParameters(IFile query) {
		
		// Parses the query text line by line, so a declaration is found only if "declare variable
		// " and "external;" sit on the same line.
		List<String> argNames = new ArrayList<String>();
		List<String> argTypes = new ArrayList<String>();
		
		//Open file as a file for the parsing process
		File file = new File(query.getLocation().toString());
		
		try (FileReader fr = new FileReader(file); BufferedReader br = new BufferedReader(fr)) {
			
			String line;
			while ((line = br.readLine()) != null) {
				
				//Check if the line specifies the use of an external parameter
				if (line.contains("declare variable ") && line.contains("external;")) {
					
					//Get argument name and its type
					String name = getVariableName(line);
					String type = getVariableType(line);
					
					//Verify it is a valid value for name and type
					if (name == null || type == null || name.length() <= 0 || type.length() <= 0) {
						displayError(8, null, true);
						return null;
					}
					
					if (name == "") {
						displayError(8, null, true);
						return null;
					}
					if (type == "") {
						displayError(8, null, true);
						return null;
					}
					
					//Add to the uses list
					argNames.add(name);
					argTypes.add(type);
				}
			}
			
			// At least one external variable is required, since path must be among them.
			if (argNames.isEmpty() || argTypes.isEmpty()) {
				displayError(9, null, true);
				return null;
			}
			
			// Returns two parallel arrays: names, then types.
			List<String[]> ret = new ArrayList<String[]>();
			String[] names = new String[argNames.size()];
			String[] types = new String[argTypes.size()];
			for (int i = 0; i < argNames.size(); i++) {
				names[i] = argNames.get(i);
			}
			for (int i = 0; i < argTypes.size(); i++) {
				types[i] = argTypes.get(i);
			}
			ret.add(names); ret.add(types);
			
			return ret;
			
			
		} catch (FileNotFoundException e) {
			displayError(7, null, true);
			return null;
		} catch (IOException e) {
			displayError(7, null, true);
			return null;
		}
	}

	/**
	 * Use panels for getting external parameters values required for the queries
	 */
	private String[] promptArguments(String[] names, String[] types) {
		
		// Sized for every parameter except path; relies on isInputFilePathSpecified having found a
		// path entry.
		String[] argValues = new String[names.length - 1];
		int j = 0;
		
		for (int i = 0; i < names.length; i++) {
			
			if (names[i].equals("path")) continue; //don't request the path variable
			
			InputDialog ipDialog = new InputDialog(shell, "Argument value required", names[i] + "(" + types[i] + ")", "", null);
			// Cancelling any one dialog aborts the whole prompt and returns null.
			if (ipDialog.open() == IDialogConstants.OK_ID) {
				argValues[j] = ipDialog.getValue();
				j++;
			} else {
				displayError(11, null, true);
				return null;
			}
		}
		
		return argValues;
	}
	
	/*
	 * When passing the args array to execute the query externally, must delete "path" value, as it is a default value
	 * for all queries that will define its input file processing.
	 */
	private String[] deletePathFromArgs(String[] names, String[] types) {
		
		// Same sizing and order as promptArguments, so names line up with the values it returns.
		String[] args = new String[names.length - 1];
		int j = 0;
		
		for (int i = 0; i < names.length; i++) {
			
			if (names[i].equals("path")) continue; //don't request the path variable
			
			args[j] = names[i];
			j++;
		}
		
		return args;
	}
	
	/**
	 * Parse the method's parameter names
	 */
	private String getVariableName(String line) {
		// Example: "declare variable $path as xs:string external;" has "$" at 17 and " as " at 22,
		// giving "path".
		int start = line.indexOf("$");
		int end = line.indexOf(" as ");
		// Returns null when " as " is missing or comes directly after "$", leaving no name.
		if (end < start + 1) return null; //no typed variable declaration
		return line.substring(start + 1, end);
	}
	
	/**
	 * Parse the method's parameter types
	 */
	private String getVariableType(String line) {
		// Same example: " as " at 22 and " external;" at 35 give substring(26, 35), which is
		// "xs:string".
		int start = line.indexOf(" as ");
		int end = line.indexOf(" external;");
		if (start < 0 || end < start + 4) return null; //no type before " external;"
		return line.substring(start + 4, end);
	}
	
	/**
	 * path must be declared as xs:string; any other type for path is rejected.
	 */
	boolean isInputFilePathSpecified(String[] names, String[] types) {
		
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals("path") && types[i].equals("xs:string")) return true;
		}
		
		return false;
	}
	

	
	/**
	 * Code 0 shows the caller's text; the other codes map to fixed messages. Every error is
	 * logged, and a dialog opens only when dialog is true.
	 */
	private void displayError(int error, String other, boolean dialog) {
		
		String message = new String();
		
		switch (error) {
		case 0: message = other; break;
		case 1: message = "No interpreter has been configured"; break;
		case 2: message = "One or more items from selection don't belong to a TT project"; break;
		case 3: message = "Files selected belong to different projects"; break;
		case 4: message = "Wrong selection"; break;
		case 5: message = "No Transformers folder found"; break;
		case 6: message = "Transformers folder contains no queries"; break;
		case 7: message = "The query file doesn't exist"; break;
		case 8: message = "Problems found when parsing parameters"; break;
		case 9: message = "The invoking function must have at least one parameter ($path, xs:string)"; break;
		case 10: message = "Input file path parameter wasn't specified in the invoking function ($path, xs:string)"; break;
		case 11: message = "Parameters values must be specified"; break;
		default: message = "Unexpected error"; break;
		}
		
		ElvaNorXQ.log(IStatus.ERROR, message);
		if (dialog) MessageDialog.openError(shell, "Error", message);
	}
	
	private void displayWarning(String message) {
		ElvaNorXQ.log(IStatus.WARNING, message);
	}
	
	private void displayInfo(String message) {
		ElvaNorXQ.log(IStatus.INFO, message);
	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection sel) {
		this.selection = sel;
		// Enabled only for a non-empty selection.
		action.setEnabled(!sel.isEmpty());
	}
}
