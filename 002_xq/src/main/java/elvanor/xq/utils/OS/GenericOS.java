package elvanor.xq.utils.OS;

/**
 * Tells which operating system Eclipse runs on.
 */
public class GenericOS {

	private static final String OS_NAME = System.getProperty("os.name").toLowerCase();

	public static boolean isLinux() {
		return OS_NAME.startsWith("linux");
	}

	public static boolean isWindows() {
		return OS_NAME.startsWith("windows");
	}
}
