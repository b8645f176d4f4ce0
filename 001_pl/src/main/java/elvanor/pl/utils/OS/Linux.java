package elvanor.pl.utils.OS;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class Linux {

	public static boolean isInstalled(String program) {
		try {

			Runtime rt = Runtime.getRuntime();
			Process pr = rt.exec("dpkg --get-selections");
			BufferedReader input = new BufferedReader(new InputStreamReader(pr
					.getInputStream()));

			// A line counts only when it starts with the program name and ends with "install"; a
			// prefix match is enough, and any exception gives false.
			String line = null;
			while ((line = input.readLine()) != null) {
				if (line.startsWith(program) && line.endsWith("install")) {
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
