package elvanor.xq.interpreters;

import elvanor.xq.ElvaNorXQ;
import elvanor.xq.preferences.PreferenceConstants;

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
		interpreter = ElvaNorXQ.getDefault().getPreferenceStore().getString(PreferenceConstants.P_INTERP);
		System.out.println(interpreter);
	}
	
	/**
	 * Generates the prompt for the TT project's XQ files execution. 
	 * It also uses the user's interpreter's preferences and the passed parameters.
	 * 
	 */
	public abstract String getPrompt(String inFile, String xqFile, String[] argsNames, String[]args, String outFile);
	
	/**
	 * Binds each extra query argument by the format, whose two %s take its name and value, as
	 * " -v %s %s" does. Arguments are bound only when both arrays exist and have equal length.
	 */
	protected static String bindArguments(String format, String[] argsNames, String[] args) {
		String argsPrompt = "";
		if (argsNames != null && args != null && args.length == argsNames.length)
			for (int i = 0; i < args.length; i++)
				argsPrompt += String.format(format, argsNames[i], args[i]);
		return argsPrompt;
	}
	
	public String getName() {
		return name;
	}
}
