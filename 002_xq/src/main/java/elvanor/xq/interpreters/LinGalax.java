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
		
		// The input file is bound as variable path, each extra query argument as -var NAME=VALUE.
		String argsPrompt = bindArguments(" -var %s=%s", argsNames, args);
		
		return interpreter + " " + "-var path=" + inFile + argsPrompt + " " + xqFile + " -serialize standard -output-xml " + outFile;
	}
}
