/*
 * Shared string constants: the preference key for the interpreter path, relative library file
 * paths, and two folder names.
 */
package elvanor.pl.preferences;

public class PreferenceConstants {

	/**
	 * Preference key for the interpreter path.
	 */
	public static final String P_INTERP = "interpreterPreference";  

	/**
	 * Five relative paths, all under the data/TTLibrary folder.
	 */
	public static final String[] P_PTL_LIB_FILES =  {
		"data/TTLibrary/loading.pl",
		"data/TTLibrary/mm2xmi.pl",
		"data/TTLibrary/ptl.pl", 
	    "data/TTLibrary/writing.pl",
	    "data/TTLibrary/xmi2mm.pl"
	    };
	
	public static final String P_TEMP_FOLDER = ".temp";

	public static final String P_IN_MODELS_FOLDER = "InModels";

}
