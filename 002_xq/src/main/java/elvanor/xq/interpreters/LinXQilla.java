package elvanor.xq.interpreters;

public class LinXQilla extends XQInterpreter {

	public LinXQilla() {
		name = "XQilla";
	}
	
	@Override
	public String getPrompt(String inFile, String xqFile, String[] argsNames, String[] args, String outFile) {
		
		// Builds a command only when the configured interpreter path contains "xqilla"; extra
		// query arguments are not passed.
		if (!interpreter.contains("xqilla")) return null;
		
		String prompt = new String();
		
		prompt = interpreter + " " + "-v path " + inFile + " " + "-o " + outFile + " " + xqFile;
		
		return prompt;
	}

}
