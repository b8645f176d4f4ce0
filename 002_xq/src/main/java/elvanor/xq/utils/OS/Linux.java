package elvanor.xq.utils.OS;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

/**
 * Aglutinates methods for searching presence of given software in the computer.
 * 
 */
public class Linux {
	/**
	 * Looks for the input program and returns true/false whether its found or
	 * not.
	 * 
	 * @param program
	 *            The program's name
	 * @return True or false depending on the result
	 */

	public static boolean isInstalled(String program) {
		// Any failure to run or read dpkg is reported as not installed, the same as a missing
		// package.
		try {
			Runtime rt = Runtime.getRuntime();
			Process pr = rt.exec("dpkg --get-selections");
			BufferedReader input = new BufferedReader(new InputStreamReader(pr
					.getInputStream()));

			String line = null;
			while ((line = input.readLine()) != null) {
				// The package must be the program, with or without ":arch", and its selection
				// "install"; dpkg may still be writing, and ends once nobody reads.
				if (line.matches(Pattern.quote(program) + "(:\\S+)?\\s+install")) {
					input.close();
					return true;
				}
			}
			pr.waitFor();
			return false;
		} catch (Exception e) {
			return false;
		}
	}
}
