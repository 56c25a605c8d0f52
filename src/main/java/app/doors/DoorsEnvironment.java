package app.doors;

import emo.autosave.DocumentSaver;

/**
 * The environment that the records of a document are made in: the format version in use.
 */
public final class DoorsEnvironment {

	private static final DoorsEnvironment instance = new DoorsEnvironment();

	private DoorsEnvironment() {
	}

	public static DoorsEnvironment getInstance() {
		return instance;
	}

	/** The format version in use (see DocumentSaver.getFormatVersion). */
	public long getVersion() {
		// choice: the environment's version is the saver's current format version
		return DocumentSaver.getFormatVersion();
	}
}
