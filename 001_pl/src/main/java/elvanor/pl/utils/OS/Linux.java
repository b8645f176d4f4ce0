package elvanor.pl.utils.OS;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

public class Linux {

	public static boolean isInstalled(String program) {
		try {

			Runtime rt = Runtime.getRuntime();
			Process pr = rt.exec("dpkg --get-selections");
			BufferedReader input = new BufferedReader(new InputStreamReader(pr
					.getInputStream()));

			// A line counts only when its package is the program, with or without ":arch", and its
			// selection is "install"; any exception gives false.
			String line = null;
			while ((line = input.readLine()) != null) {
				if (line.matches(Pattern.quote(program) + "(:\\S+)?\\s+install")) {
					input.close(); // dpkg may still be writing, and ends once nobody reads
					return true;
				}
			}
			pr.waitFor();

		} catch (Exception e) {
			return false;
		}
		return false;
	}

}
