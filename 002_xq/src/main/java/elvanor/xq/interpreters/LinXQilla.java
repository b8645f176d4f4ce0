package elvanor.xq.interpreters;

public class LinXQilla extends XQInterpreter {

	public LinXQilla() {
		name = "XQilla";
	}
	
	@Override
	public String getPrompt(String inFile, String xqFile, String[] argsNames, String[] args, String outFile) {
		
		// Builds a command only when the configured interpreter path contains "xqilla"; each extra
		// query argument is bound after path, as -v NAME VALUE.
		if (!interpreter.contains("xqilla")) return null;
		
		String argsPrompt = bindArguments(" -v %s %s", argsNames, args);
		
		return interpreter + " " + "-v path " + inFile + argsPrompt + " " + "-o " + outFile + " " + xqFile;
	}

}
