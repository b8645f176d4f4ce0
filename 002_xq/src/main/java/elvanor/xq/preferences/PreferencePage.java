package elvanor.xq.preferences;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import elvanor.xq.ElvaNorXQ;
import elvanor.xq.utils.OS.GenericOS;
import elvanor.xq.utils.OS.Linux;

/**
 * This class represents a preference page that is contributed to the
 * Preferences dialog. By subclassing
 * <samp>FieldEditorPreferencePage</samp>, we can use the field support built
 * into JFace that allows us to create a page that is small and knows how to save,
 * restore and apply itself.
 * <p>
 * This page is used to modify preferences only. They are stored in the
 * preference store that belongs to the main plug-in class. That way,
 * preferences can be accessed directly via the preference store.
 */

public class PreferencePage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	public PreferencePage() {
		super(GRID);
		setPreferenceStore(ElvaNorXQ.getDefault().getPreferenceStore());
		setDescription("General Transformation Tools for XQuery preferences");
	}
	
	/**
	 * Creates the field editors. Field editors are abstractions of
	 * the common GUI blocks needed to manipulate various types
	 * of preferences. Each field editor knows how to save and
	 * restore itself.
	 */
	public void createFieldEditors() {
		if (GenericOS.isLinux()) {
			// Room for the two interpreters probed below. Only the rows actually filled are copied
			// into list.
			String[][] listAux = new String[2][2];
			String[][] list = null;
			int cont = 0;
			if(Linux.isInstalled("galax")) {
				// The first element is the radio label, and the second is the command stored as
				// the preference value.
				listAux[cont] = new String[] {"Galax", "galax-run"};
				cont++;
			}
			if(Linux.isInstalled("xqilla")) {
				listAux[cont] = new String[] {"XQilla", "xqilla"};
				cont++;
			}
			
			// If neither interpreter is installed, no field is added and the page stays empty.
			if (cont > 0) {
				list = new String[cont][2];
				for (int i = 0 ; i < cont ; i++) {
					list[i] = listAux[i];
				}
				addField(new RadioGroupFieldEditor(
						PreferenceConstants.P_INTERP,
						"Choose your XQuery implementation: ", 1, list,
						getFieldEditorParent()));
			}
			//TODO mostrar mensaje de error (no se instalado ningún interprete de XQuery)
			
		} else if (GenericOS.isWindows()) {
			 // Other systems get no field at all, so P_INTERP keeps its default.
			 addField(new FileFieldEditor(PreferenceConstants.P_INTERP, "&XQuery Interpreter:", getFieldEditorParent()));
		}
		//TODO else mac de siempre
	}
	
	public void init(IWorkbench workbench) {
	}
	
}
