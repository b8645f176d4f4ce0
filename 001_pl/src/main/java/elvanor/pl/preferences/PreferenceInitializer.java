/*
 * Registers a default for the interpreter preference in the plugin's preference store, so reading
 * it before the user picks an interpreter yields a placeholder string.
 */
package elvanor.pl.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

import elvanor.pl.ElvaNorPL;

public class PreferenceInitializer extends AbstractPreferenceInitializer {

	public void initializeDefaultPreferences() {
		IPreferenceStore store = ElvaNorPL.getDefault().getPreferenceStore();
		store.setDefault(PreferenceConstants.P_INTERP, "NoInterpreterSet");
	}

}
