/*
 * Registers the default preference values in the plug-in's preference store.
 */
package elvanor.xq.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

import elvanor.xq.ElvaNorXQ;

/**
 * Class used to initialize default preference values.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer
	 * #initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() {
		IPreferenceStore store = ElvaNorXQ.getDefault().getPreferenceStore();
		// Until the user picks an interpreter, the P_INTERP key reads as "NoInterpreterSet".
		store.setDefault(PreferenceConstants.P_INTERP, "NoInterpreterSet");
	}

}
