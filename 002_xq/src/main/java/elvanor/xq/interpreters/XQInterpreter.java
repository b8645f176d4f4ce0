package elvanor.xq.interpreters;

import elvanor.xq.ElvaNorXQ;

public abstract class XQInterpreter {

	/**
	 * Read once, at construction, from the plugin preference store; each subclass checks it before
	 * building a command.
	 */
	protected String interpreter;
	/**
	 * Set by each subclass constructor to its display name.
	 */
	protected String name = null;
	
	public XQInterpreter() {
		interpreter = ElvaNorXQ.getDefault().getPreferenceStore().getString("interpreterPreference");
		System.out.println(interpreter);
	}
	
	/**
	 * Generates the prompt for the TT project's XQ files execution. 
	 * It also uses the user's interpreter's preferences and the passed parameters.
	 * 
	 */
	public abstract String getPrompt(String inFile, String xqFile, String[] argsNames, String[]args, String outFile);
	
	public String getName() {
		return name;
	}
}
