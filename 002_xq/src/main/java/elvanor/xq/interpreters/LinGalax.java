package elvanor.xq.interpreters;

public class LinGalax extends XQInterpreter {
	
	public LinGalax() {
		name = "Galax";
	}
	
	@Override
	public String getPrompt(String inFile, String xqFile, String[] argsNames, String[] args, String outFile) {
		
		// Builds a command only when the configured interpreter path contains "galax"; otherwise
		// returns null.
		if (!interpreter.contains("galax")) return null;
		
		String prompt = new String();
		
		// Only the input file is bound, as variable path; argsNames and args are ignored.
		prompt = interpreter + " " + "-var path=" + inFile + " " + xqFile + " -serialize standard -output-xml " + outFile;
		
		return prompt;
	}
}
