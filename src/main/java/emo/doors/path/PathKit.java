package emo.doors.path;

import java.io.File;

/**
 * Paths that a document stores for linked files, which may be relative to the document.
 */
public class PathKit {

	private PathKit() {
	}

	/** Whether path needs no resolving: it is absolute, or there is no base to resolve it on. */
	public static boolean isResolved(String base, String path) {
		return path == null || base == null || base.length() == 0 || new File(path).isAbsolute();
	}

	/** path taken relative to the folder of the file base. */
	public static String resolve(String base, String path) {
		File parent = new File(base).getParentFile();
		return parent == null ? path : new File(parent, path).getPath();
	}
}
