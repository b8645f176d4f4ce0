package elvanor;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * The activator class of the Transformation Tools core, shared by the Prolog and XQuery plug-ins.
 */
public class ElvaNor extends Plugin {

	public static final String PLUGIN_ID = "elvanor";

	private static ElvaNor plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 */
	public static ElvaNor getDefault() {
		return plugin;
	}

	/**
	 * Writes a message to the Eclipse error log.
	 * @param severity - an IStatus severity
	 * @param message - the message to log
	 */
	public static void log(int severity, String message) {
		plugin.getLog().log(new Status(severity, PLUGIN_ID, message));
	}
}
