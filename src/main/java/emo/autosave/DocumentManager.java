package emo.autosave;

import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;

import java.io.File;

/**
 * The saver's view of the open documents, kept by the document registry: looking a document up
 * by its path, bringing the registry up to date after a document changed, and giving up an open
 * that failed.
 */
public final class DocumentManager {

	private DocumentManager() {
	}

	/** The open document stored at the path, or null. */
	public static DoorsDocument findByPath(String path) {
		return DocumentRegistry.findBinderByPath(path);
	}

	/** Brings the registry up to date with the document (see DocumentRegistry.update). */
	public static void update(DoorsDocument doc) {
		DocumentRegistry.update(doc);
	}

	/** Gives up an open that failed: the imports it started are undone. */
	public static void cancelOpen() {
		if (DocumentRegistry.getActiveBinder() != null) {
			DocumentRegistry.resetImports();
		}
	}

	/** The folder where the saver keeps its temporary files (the backup folder). */
	public static String getTempDir() {
		return DocumentSaver.backupDir + File.separatorChar + "temp";
	}
}
