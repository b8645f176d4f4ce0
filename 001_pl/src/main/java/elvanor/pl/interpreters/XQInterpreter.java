package elvanor.pl.interpreters;

import elvanor.pl.ElvaNorPL;
import elvanor.pl.preferences.PreferenceConstants;

/**
 * Subclasses turn a query, source and target files into one command string. The interpreter path
 * is read once, from the plugin preference PreferenceConstants.P_INTERP, when the object is
 * constructed.
 */
public abstract class XQInterpreter {
	
	protected String interpreter; 
	/**
	 * Stays null unless a subclass assigns it.
	 */
	protected String name = null;
	
	/**
	 * Default constructor. Upon object specific interpreter characteristics, 
	 *   the getPrompt() method have to be used.
	 */
	public XQInterpreter() {
		
		// Because this is read only here, a later preference change does not reach instances that
		// already exist.
		interpreter = ElvaNorPL.getDefault().getPreferenceStore().
			getString(PreferenceConstants.P_INTERP);
		System.out.println(interpreter);
	}
	
	/**
	 * Abstract method that creates the prompt for the application 
	 *   of a transformation into String format, so it can be appropriately 
	 *   invoked by a system process call
	 * 
	 * @param queryFile
	 * @param sourceFolder
	 * @param sourceFiles
	 * @param targetFiles
	 * @param targetFolder
	 * @return the prompt to be launched
	 */
	public abstract String getPrompt(String queryFile, String sourceFolder, 
			String[] sourceFiles, String[] targetFiles, String targetFolder);

	/**
	 * 
	 * @return the name of the ReminerPL interpreter to be used
	 */
	public String getName () {
		return this.name;
	}
}
