/*
 * Builds a Zorba command string, or returns null when the configured interpreter path lacks
 * "zorba"; every path is quoted, and the command is logged at INFO before it is returned.
 */
package elvanor.xq.interpreters;

import org.eclipse.core.runtime.IStatus;

import elvanor.xq.ElvaNorXQ;

public class WinZorba extends XQInterpreter {
	
	public WinZorba() {
		name = "Zorba";
	}
	
	@Override
	public String getPrompt(String inFile, String xqFile, String[] argsNames, String[] args, String outFile) {
		
		if (!interpreter.contains("zorba")) return null;
		
		String argsPrompt = bindArguments(" -e %s:=\"%s\"", argsNames, args);
		
		String[] prompt = new String[8];
		
		prompt[0] = "\"" + interpreter + "\"";
		prompt[1] = " -e";
		prompt[2] = " path:=\"file:///" + inFile + "\"" + argsPrompt;
		prompt[3] = " -f";
		prompt[4] = " -q";
		prompt[5] = " \"" + xqFile + "\"";
		prompt[6] = " -o";
		prompt[7] = " \"" + outFile + "\"";
		String stPrompt = prompt[0] + prompt[1] + prompt[2] + prompt[3] + prompt[4] + prompt[5] + prompt[6] + prompt[7];
		
		ElvaNorXQ.log(IStatus.INFO, stPrompt);
		return stPrompt;
	}
}
