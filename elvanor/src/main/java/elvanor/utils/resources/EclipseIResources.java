package elvanor.utils.resources;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;

/**
 * Conversions between the elements a user selects in the workbench and Eclipse resources.
 */
public class EclipseIResources {

	/**
	 * @param obj - a selected element: a resource or something that adapts to one
	 * @return the file it stands for, or <code>null</code> if it is not a file
	 */
	public static IFile convertObjectToIFile(Object obj) {
		return Adapters.adapt(obj, IFile.class);
	}

	/**
	 * @param obj - a selected element: a resource or something that adapts to one
	 * @return the project the element belongs to, or <code>null</code> if it is no resource
	 */
	public static IProject convertObjectToIProject(Object obj) {
		IResource resource = Adapters.adapt(obj, IResource.class);
		return (resource == null) ? null : resource.getProject();
	}

	/**
	 * @return the file in the file system at the location of the given workspace file
	 */
	public static File ifileToFile(IFile file) {
		return file.getLocation().toFile();
	}
}
