package elvanor.utils.resources;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Operations on files of the file system, outside the workspace.
 */
public class FileSystemResources {

	/**
	 * Copies src to dst, replacing dst if it exists.
	 */
	public static void copy(File src, File dst) throws IOException {
		Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
