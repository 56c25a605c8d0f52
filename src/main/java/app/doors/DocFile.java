package app.doors;

import java.io.File;

/**
 * The file that a document was read from or is saved to, as a record reports it: its path, and
 * whether the file is there.
 */
public class DocFile {
	private final String path;

	public DocFile(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public String getName() {
		return new File(path).getName();
	}

	public boolean exists() {
		return new File(path).exists();
	}
}
