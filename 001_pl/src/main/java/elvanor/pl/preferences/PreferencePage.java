package elvanor.pl.preferences;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import elvanor.pl.ElvaNorPL;

/**
 * In Eclipse from the menu "Windows > Preferences" this page can be accessed
 * which allows to change preferences related to Transformation Tools. The
 * single preference that can be set refers to the Prolog interpreter with which
 * Transformation Tools for Prolog will work.
 */

public class PreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	public PreferencePage() {
		// GRID lays out each field editor's label and control in columns.
		super(GRID);
		setPreferenceStore(ElvaNorPL.getDefault().getPreferenceStore());
		setDescription("General Transformation Tools for Prolog properties");
	}

	/**
	 * Creates the field editors. Field editors are abstractions of the common GUI
	 * blocks needed to manipulate various types of preferences. Each field editor
	 * knows how to save and restore itself.
	 */

	public void createFieldEditors() {
		// Stores the chosen file path under P_INTERP in the plugin's store. The & makes P the
		// mnemonic.
		addField(new FileFieldEditor(PreferenceConstants.P_INTERP, "&Prolog Interpreter:", getFieldEditorParent()));
	}

	/**
	 * Nothing to prepare here, because the store is already attached in the constructor.
	 */
	public void init(IWorkbench workbench) {
	}

}
