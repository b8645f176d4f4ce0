/*
 * Builds a new transformation project from the wizard page's input. performFinish reads the
 * project name and the selected workspace files on the UI thread, then runs doFinish in a
 * background thread under the wizard's progress monitor. doFinish creates and opens the project,
 * makes four top-level folders, copies the selected .xmi files into InModels and .xq files into
 * Transformers, and fills three subfolders of Transformers with library files from the plugin
 * bundle. It then sets the project natures and refreshes the project so the workspace sees the
 * files written through java.io.
 */
package elvanor.xq.wizards;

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
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

import elvanor.utils.resources.FileSystemResources;
import elvanor.xq.ElvaNorXQ;
import elvanor.xq.preferences.PreferenceConstants;

public class TransformNewWizard extends Wizard implements INewWizard {
	/**
	 * Created in addPages and read by performFinish for the project name and the selected
	 * resources.
	 */
	private TransformNewWizardPage page;
	/**
	 * Workbench selection stored by init and handed to the page when addPages builds it.
	 */
	private ISelection selection;

	/**
	 * Constructor for TransformNewWizard.
	 */
	public TransformNewWizard() {
		super();
		// Lets getContainer().run in performFinish show a progress bar inside the wizard dialog.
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
	 * This method is called when 'Finish' button is pressed in the wizard. We
	 * will create an operation and run it using wizard as execution context.
	 */
	
	public boolean performFinish() {
		// Both values are read here on the UI thread, because the runnable below runs in a
		// separate thread where the page's SWT widgets cannot be read.
		final String folderName = page.getFolderName();
		final Object[] result = page.getResult();
		IRunnableWithProgress op = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor)
					throws InvocationTargetException {
				try {
					doFinish(folderName, monitor, result);
				} catch (CoreException e) {
					// A CoreException or a failed copy reaches the error dialog; the other
					// failures are printed and the wizard still finishes as successful.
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
			// fork=true runs op outside the UI thread and cancelable=false offers no cancel
			// button; the call blocks until doFinish returns or throws.
			getContainer().run(true, false, op);
		} catch (InterruptedException e) {
			return false;
		} catch (InvocationTargetException e) {
			// Unwraps the CoreException or IOException wrapped by the runnable so its own message
			// fills the dialog; returning false keeps the wizard open.
			Throwable realException = e.getTargetException();
			MessageDialog.openError(getShell(), "Error", realException
					.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * The worker method. It will create the project and its folders; copy the
	 * selected elements into them; import the TT libraries; and set the
	 * project natures.
	 */

	private void doFinish(String folderName, IProgressMonitor monitor,
			Object[] result) throws CoreException, InterruptedException,
			IOException, AWTException {
		monitor.beginTask("Creating " + folderName, 2);
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		// getProject only makes a handle; create throws a CoreException if a project of that name
		// already exists, and that ends in the error dialog.
		IProject project = root.getProject(folderName); // Creates a new project
		project.create(monitor);
		project.open(monitor);

		// Finds the project just created and opened, so the cast to IContainer holds.
		IResource resource = root.findMember(new Path(folderName));

		IContainer container = (IContainer) resource;
		final IFolder transformersFolder = container.getFolder(new Path(
				"/Transformers"));
		final IFolder inModelsFolder = container.getFolder(new Path(
				"/InModels"));
		final IFolder outModelsFolder = container.getFolder(new Path(
				"/OutModels"));
		final IFolder outJavaFolder = container.getFolder(new Path(
				"/OutJava"));

		// Each folder is created on disk with force and local set to true.
		transformersFolder.create(true, true, monitor);
		inModelsFolder.create(true, true, monitor);
		outModelsFolder.create(true, true, monitor);
		outJavaFolder.create(true, true, monitor);
		
		//copying the items from the selection
		IFile file;
		File src, dst;
		String ruta;
		// Casts each selected element to IFile and calls getFileExtension on it, relying on the
		// page having accepted only resources with an xmi or xq extension; a file keeps its name,
		// so a.xmi lands in InModels/a.xmi and t.xq in Transformers/t.xq.
		for (int i = 0; i < result.length; i++) {
			file = (IFile) result[i];
			src = new File(file.getLocation().toString());

			if (file.getFileExtension().equals("xmi")) {
				ruta = inModelsFolder.getLocation().toString() + "/"
						+ file.getName();
				dst = new File(ruta);
				FileSystemResources.copy(src, dst);

			} else if (file.getFileExtension().equals("xq")) {
				ruta = transformersFolder.getLocation().toString() + "/"
						+ file.getName();
				dst = new File(ruta);
				FileSystemResources.copy(src, dst);
			}
		}
		
		// Import the TT libraries into the given folder
		importTTLibraries(transformersFolder,monitor);

		// modifying description project to add appropiate nature
		IProjectDescription description = project.getDescription();
		// setNatureIds sets the full list, so the new project carries exactly these two natures.
		ArrayList<String> newIds = new ArrayList<String>();
		newIds.add("elvanor.xq.nature");
		newIds.add("elvanor.nature");
		description.setNatureIds(newIds.toArray(new String[newIds
						.size()]));
		// set the new description.
		project.setDescription(description, monitor);
		// Picks up every file copied in through java.io.
		project.refreshLocal(IResource.DEPTH_INFINITE, monitor);

		getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				PlatformUI.getWorkbench().getActiveWorkbenchWindow()
						.getActivePage();
			}
		});
		monitor.worked(1);
		monitor.done();

	}

	/**
	 * Creates TTCodeGen, TTTransformation and TTXMILib under Transformers and fills each from the
	 * file list in the matching preference constant; create or copy failures propagate to
	 * doFinish, otherwise it returns true.
	 */
	private boolean importTTLibraries(IFolder transformersFolder,
			IProgressMonitor monitor) throws IOException, CoreException {
		IFolder codeGenFolder = transformersFolder.getFolder(new Path(
				"/TTCodeGen"));
		IFolder transformationFolder = transformersFolder.getFolder(new Path(
				"/TTTransformation"));
		IFolder libraryFolder = transformersFolder.getFolder(new Path(
				"/TTXMILib"));

		codeGenFolder.create(true, true, monitor);
		transformationFolder.create(true, true, monitor);
		libraryFolder.create(true, true, monitor);
		importLibrary(PreferenceConstants.P_GEN_LIB_FILES, codeGenFolder);
		importLibrary(PreferenceConstants.P_TRANSFORM_LIB_FILES,
				transformationFolder);
		importLibrary(PreferenceConstants.P_XMI_LIB_FILES, libraryFolder);
		return true;
	}

	private void importLibrary(String[] libFiles, IFolder destFolder)
			throws IOException {
		Bundle plugin = ElvaNorXQ.getDefault().getBundle();

		for (int i = 0; i < libFiles.length; i++) {
			IPath libraryPath = new Path(libFiles[i]);
			// A null URL means the path is not in the bundle; that file is logged at INFO and
			// skipped, and the project is still created without it.
			URL fileInPlugin = FileLocator.find(plugin, libraryPath, null);

			if (fileInPlugin != null) {
				// toFileURL gives a file: URL, extracting the entry to disk if needed, so it can
				// be opened as a java.io.File.
				URL srcUrl = FileLocator.toFileURL(fileInPlugin);
				File src = new File(srcUrl.getPath());
				
				String fileName = src.getName();
				String folderPath = destFolder.getLocation().toString();
				if (folderPath != null && fileName != null) {
					// Only the last name segment is kept, e.g. a bundle entry lib/gen/x.xq is
					// written as x.xq directly inside destFolder.
					String ruta = folderPath + "/" + src.getName();
					File dst = new File(ruta);
					FileSystemResources.copy(src, dst);
				}
			} else {
				ElvaNorXQ.log(IStatus.INFO,
						"ElvaNor wasn't able to find the TT Library file: '"
								+ libFiles[i]
								+ "'. It won't be imported to the new project");
			}
		}
	}

	/**
	 * We will accept the selection in the workbench to see if we can initialize
	 * from it.
	 */

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// Runs before addPages, which passes this selection to the page.
		this.selection = selection;
	}

}
