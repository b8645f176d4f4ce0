/*
 * Creates a new workspace project from a name and a resource selection entered on
 * TransformNewWizardPage, which the workbench's call to init supplies the selection for.
 * performFinish reads the page's values and then runs doFinish on a worker thread under the
 * wizard's progress dialog. doFinish creates and opens the project and its Transformers, InModels
 * and OutModels folders. It copies the chosen files by extension, copies library files bundled
 * with the plug-in into Transformers/TTPtlLib, sets two nature ids and refreshes the project so
 * the workspace sees the copied files.
 */
package elvanor.pl.wizards;

import java.awt.AWTException;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

import elvanor.pl.ElvaNorPL;
import elvanor.pl.preferences.PreferenceConstants;
import elvanor.utils.resources.FileSystemResources;

/**
 * Wizard that creates a new transformation project with the
 * Transformers, InModels and OutModels folders, copies the selected
 * "xmi" and "pl" files into them and imports the TT library files.
 */

public class TransformNewWizard extends Wizard implements INewWizard {
	
	/**
	 * Built in addPages from the selection that init stored, so init must run before addPages.
	 */
	private TransformNewWizardPage page;
	private ISelection selection;

	/**
	 * Constructor for TransformNewWizard.
	 */
	public TransformNewWizard() {
		super();
		// Lets getContainer().run show a progress bar for the monitor passed to doFinish.
		setNeedsProgressMonitor(true);
	}
	
	/**
	 * Adding the page to the wizard.
	 */

	public void addPages() {
		page = new TransformNewWizardPage(selection);
		addPage(page);
	}

	/**
	 * This method is called when 'Finish' button is pressed in
	 * the wizard. We will create an operation and run it
	 * using wizard as execution context.
	 */
	public boolean performFinish() {
		
		// The page values are read here on the UI thread, because SWT widgets cannot be read from
		// the forked thread that runs doFinish.
		final String folderName = page.getFolderName();
		final Object[] result = page.getResult();
		
		// Runs in a forked, non-cancelable thread. A CoreException or a failed copy is wrapped and
		// reaches the error dialog; the other exceptions are printed and Finish still returns true.
		IRunnableWithProgress op = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException {
				try {
					doFinish(folderName, monitor, result);
				} catch (CoreException e) {
					throw new InvocationTargetException(e);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (IOException e) {
					throw new InvocationTargetException(e);
				} catch (AWTException e) {
					e.printStackTrace();
				} finally {
					monitor.done();
				}
			}
		};
		try {
			// fork is true, so the work runs off the UI thread; cancelable is false, so the user
			// cannot stop it halfway.
			getContainer().run(true, false, op);
		} catch (InterruptedException e) {
			return false;
		} catch (InvocationTargetException e) {
			Throwable realException = e.getTargetException();
			// getMessage can be null for some exceptions, and the dialog then shows no detail.
			MessageDialog.openError(getShell(), "Error", realException.getMessage());
			return false;
		}
		return true;
	}
	
	/**
	 * The worker method. It creates and opens the project, creates
	 * its folders, copies the selected files and sets the project natures.
	 * @throws InterruptedException 
	 */

	private void doFinish(String folderName, 	IProgressMonitor monitor, Object[] result)
		throws CoreException, InterruptedException, IOException, AWTException {
		monitor.beginTask("Creating " + folderName, 2);
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceRoot root = workspace.getRoot();
		IProject project = root.getProject(folderName);
		// Fails with a CoreException when a project of that name already exists; performFinish
		// then shows that error.
		project.create(monitor);
		project.open(monitor);
		IResource resource = root.findMember(new Path(folderName)); 
		IContainer container = (IContainer)resource;

		// Each path is resolved under the project, so this folder ends up at
		// <project>/Transformers.
		IFolder transformersFolder= container.getFolder(new Path("/Transformers"));
		IFolder inModelsFolder= container.getFolder(new Path("/InModels"));
		IFolder outModelsFolder= container.getFolder(new Path("/OutModels"));
		
		transformersFolder.create(true, true, monitor);
		inModelsFolder.create(true, true, monitor);
		outModelsFolder.create(true, true, monitor);
    	
		if(result!=null){
	    	for(int i=0;i<result.length;i++){
	    		// Selected folders are skipped, only files are copied
	    		if(!(result[i] instanceof IFile)){
	    			continue;
	    		}
	    		IFile file = (IFile) result[i]; 
    			// Copying goes through java.io on the files' disk locations and bypasses the
    			// workspace API, which is why refreshLocal is called later.
    			File src = new File(file.getLocation().toString());
	      		 // The extension check is case-sensitive, so "a.XMI" is not copied, and files with
	      		 // other extensions are skipped without notice.
	      		 if("xmi".equals(file.getFileExtension())){
	      			String ruta=inModelsFolder.getLocation().toString()+"/"+file.getName();
	      			File dst = new File(ruta);
	        		FileSystemResources.copy(src, dst);
	      		} else if("pl".equals(file.getFileExtension())){
	      			String ruta=transformersFolder.getLocation().toString()+"/"+file.getName();
	      			File dst = new File(ruta);
	        		FileSystemResources.copy(src, dst);
	      		}
	    		
	    	}
    	}
		
		importTTLibraries(transformersFolder,monitor);
		IProjectDescription description=project.getDescription();
		
		ArrayList<String> newIds = new ArrayList<String>();
		newIds.add("elvanor.pl.nature");
		newIds.add("elvanor.nature");
		// Replaces the whole list of nature ids, so any nature the new project already had is
		// dropped.
		description.setNatureIds(newIds.toArray(new String[newIds.size()]));
		project.setDescription(description,monitor);
		// Without this refresh the copied files would exist on disk but not show up in the
		// workspace.
		project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
		
		getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				IWorkbenchPage page = 
	                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			}
		});
		monitor.worked(1);
		
		monitor.done();
	}
	
	

	/**
	 * Returns true whenever it returns at all; any failure is thrown as an exception instead.
	 */
	private boolean importTTLibraries(IFolder transformersFolder, IProgressMonitor monitor)
		throws IOException, CoreException {
		IFolder ptlLibFolder=transformersFolder.getFolder(new Path("/TTPtlLib"));
		ptlLibFolder.create(true, true, monitor);
		importLibrary(PreferenceConstants.P_PTL_LIB_FILES,ptlLibFolder);
		return true;
	}

	private void importLibrary(String[] libFiles, IFolder destFolder)
		throws IOException {
		Bundle plugin = ElvaNorPL.getDefault().getBundle();
		for(int i=0;i<libFiles.length;i++){
			IPath libraryPath = new Path( libFiles[i] );
			// Gives null when the bundle has no entry at that path; that library file is then
			// logged and skipped rather than failing the wizard.
			URL fileInPlugin = FileLocator.find(plugin, libraryPath, null );
			if (fileInPlugin != null) {
				// Gives a file: URL; for a packed bundle the entry is first extracted to a local
				// cache, so the copy can read it as a plain file.
				URL fileURL = FileLocator.toFileURL( fileInPlugin    );
				File src = new File( fileURL.getPath() );
				String fileName=src.getName();
				String folderPath=destFolder.getLocation().toString();
				if(folderPath!=null && fileName!=null){
					// Only the file name is kept, so an entry such as "lib/x.pl" lands as
					// TTPtlLib/x.pl.
					String ruta=destFolder.getLocation().toString()+"/"+src.getName();
					File dst = new File(ruta);
					FileSystemResources.copy(src, dst);
        		}
			} else {
				ElvaNorPL.log(IStatus.INFO,"ElvaNor wasn't able to find the TT Library file: '"+libFiles[i]+"'. It won't be imported to the new project");
			}
		}
	}

	/**
	 * Stores the selection in the workbench.
	 * @see IWorkbenchWizard#init(IWorkbench, IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// Runs before addPages, which passes this selection to the page.
		this.selection = selection;
	}
}
