package elvanor.nature;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

/**
 * The nature of Transformation Tools projects. It marks a project only: it adds no builder, so
 * one class serves the natures elvanor.nature, elvanor.pl.nature and elvanor.xq.nature.
 */
public class ElvaNorNature implements IProjectNature {

	private IProject project;

	public void configure() {
	}

	public void deconfigure() {
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}
}
