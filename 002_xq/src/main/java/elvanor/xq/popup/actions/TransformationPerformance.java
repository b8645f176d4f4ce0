package elvanor.xq.popup.actions;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Shell;

import elvanor.xq.ElvaNorXQ;
import elvanor.xq.interpreters.LinGalax;
import elvanor.xq.interpreters.LinXQilla;
import elvanor.xq.interpreters.WinZorba;
import elvanor.xq.interpreters.XQInterpreter;
import elvanor.xq.preferences.PreferenceConstants;

/**
 * Applies a query to each input file through the configured XQuery interpreter. A model query
 * writes its result into OutModels; a code generation query writes XSDML into the temporary
 * folder, which is then turned into Java files under OutJava.
 */
public class TransformationPerformance {

	private IFile query;
	private IFile[] inputs;
	private String[] argNames;
	private String[] argValues;
	private Shell shell;
	/** Whether each command launched is written to the log. */
	private boolean logCommands;
	/** Whether missing output folders are created before the query runs. */
	private boolean createFolders;
	/** Whether the XSDML of a code generation query is turned into Java files. */
	private boolean generateJava;

	private int errors = 0;
	private List<String> errorList = new ArrayList<String>();
	private int warnings = 0;
	private List<String> warningList = new ArrayList<String>();
	private int others = 0;
	private List<String> otherList = new ArrayList<String>();

	public TransformationPerformance(IFile query, IFile[] inputs, String[] argNames,
			String[] argValues, Shell shell, boolean logCommands, boolean createFolders,
			boolean generateJava) {
		this.query = query;
		this.inputs = inputs;
		this.argNames = argNames;
		this.argValues = argValues;
		this.shell = shell;
		this.logCommands = logCommands;
		this.createFolders = createFolders;
		this.generateJava = generateJava;
	}

	/**
	 * Runs the query on every input file.
	 * @return <code>null</code> if every run succeeded; the message to show otherwise
	 */
	public String doPerformTransformation() throws CoreException, IOException, InterruptedException {

		IProject project = query.getProject();
		String queryName = query.getName();
		boolean codeGeneration = queryName.equals(PreferenceConstants.P_PLAIN_GEN_CALL)
				|| queryName.equals(PreferenceConstants.P_SMART_GEN_CALL);
		IFolder outFolder = project.getFolder(codeGeneration ? PreferenceConstants.P_TEMP_FOLDER : "OutModels");
		if (createFolders && !outFolder.exists())
			outFolder.create(true, true, null);

		XQInterpreter[] interpreters = {new LinXQilla(), new LinGalax(), new WinZorba()};
		for (int i = 0; i < inputs.length; i++) {
			String inName = inputs[i].getName().substring(0, inputs[i].getName().lastIndexOf('.'));
			String outName = inName + "_" + queryName.substring(0, queryName.lastIndexOf('.'))
					+ (codeGeneration ? ".xsdml" : ".xmi");
			File outFile = outFolder.getLocation().append(outName).toFile();

			String prompt = null;
			for (int j = 0; j < interpreters.length && prompt == null; j++)
				prompt = interpreters[j].getPrompt(inputs[i].getLocation().toOSString(),
						query.getLocation().toOSString(), argNames, argValues, outFile.getPath());
			if (prompt == null)
				return "The configured interpreter is not supported";
			if (logCommands)
				ElvaNorXQ.log(IStatus.INFO, prompt);

			if (!launchProcess(prompt))
				return "Found " + errors + " errors applying the query to " + inputs[i].getName();

			if (codeGeneration && generateJava) {
				IFolder javaFolder = project.getFolder("OutJava");
				if (createFolders && !javaFolder.exists())
					javaFolder.create(true, true, null);
				String conversion = new XSDMLtoJavaConverter(shell, outFile, javaFolder).doPerformConversion(shell);
				if (conversion != null)
					return conversion;
			}
		}
		return null;
	}

	/**
	 * Runs the command and sorts the lines of its error output into errors, warnings and others.
	 * @return <code>false</code> if an error line was found
	 */
	private boolean launchProcess(String prompt) throws IOException, InterruptedException {
		Process p = Runtime.getRuntime().exec(prompt);
		BufferedReader input = new BufferedReader(new InputStreamReader(p.getErrorStream()));
		String line;
		while ((line = input.readLine()) != null) {
			if (line.toLowerCase().contains("error: ")) {
				errors++;
				errorList.add(line);
			} else if (line.toLowerCase().contains("warning: ")) {
				warnings++;
				warningList.add(line);
			} else {
				others++;
				otherList.add(line);
			}
		}
		input.close();
		p.waitFor();
		return errors == 0;
	}

	public int getErrors() {
		return errors;
	}

	public List<String> getErrorList() {
		return errorList;
	}

	public int getWarnings() {
		return warnings;
	}

	public List<String> getWarningList() {
		return warningList;
	}

	public int getOthers() {
		return others;
	}

	public List<String> getOtherList() {
		return otherList;
	}
}
