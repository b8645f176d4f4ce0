/*
 * Holds the plug-in's preference key, the paths of the bundled XQuery library scripts for code
 * generation, transformation and XMI reading and writing, the names of the plain and smart
 * generation call scripts, and the name of the temporary folder.
 */
package elvanor.xq.preferences;

/**
 * Constant definitions for plug-in preferences
 */
public class PreferenceConstants {

	/**
	 * Key for the chosen XQuery interpreter; PreferenceInitializer defaults it and PreferencePage
	 * edits it.
	 */
	public static final String P_INTERP = "interpreterPreference";
	
	// libraries names location
	public static final String[] P_GEN_LIB_FILES = {
		"data/TTLibrary/TTCodeGen/javaLib.xq",
		"data/TTLibrary/TTCodeGen/plainGenCall.xq",
		"data/TTLibrary/TTCodeGen/plainTransform.xq",
		"data/TTLibrary/TTCodeGen/smartGenCall.xq",
		"data/TTLibrary/TTCodeGen/smartTransform.xq"};
	public static final String[] P_TRANSFORM_LIB_FILES = {
		"data/TTLibrary/TTTransformation/transformCall.xq",
		"data/TTLibrary/TTTransformation/utcTransform.xq"};
	public static final String[] P_XMI_LIB_FILES = {
		"data/TTLibrary/TTXMILib/readLib.xq",
		"data/TTLibrary/TTXMILib/writeLib.xq"};
	
	// Plain and Smart Codegen location+name
	public static final String P_PLAIN_GEN_CALL = "plainGenCall.xq";
	public static final String P_SMART_GEN_CALL = "smartGenCall.xq";
	
	public static final String P_TEMP_FOLDER = ".temp"; 
}
