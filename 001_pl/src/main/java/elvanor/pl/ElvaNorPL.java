package elvanor.pl;

import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class ElvaNorPL extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "elvanor.pl";

	private static ElvaNorPL plugin;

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
	public static ElvaNorPL getDefault() {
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
