package app.doors;

import emo.system.StoragePaths;

import java.io.File;

/**
 * Copies the sheets of one document into another, as a new document takes them from its template
 * (Document2.createApplication). A copy runs between copySheet and endCopy.
 */
final class SheetCopier {

	/** The document that the running copy reads from; null outside a copy. */
	private static DoorsDocument source;

	private SheetCopier() {
	}

	/** The folder that holds the templates (Normal.eit). */
	static String getTemplateDir() {
		// choice: the Templates folder of the default storage path, beside ChartTemplates
		return StoragePaths.getPath(7) + File.separator + "Templates";
	}

	/**
	 * Copies the sheets of the given type from source into target and returns the id of the last
	 * sheet made in target, or -1 (see DocumentRegistry.importBinder).
	 */
	static synchronized int copySheet(DoorsDocument from, DoorsDocument target, int sheetType, int ctrlSheetId,
			boolean keepContent, String savePath) {
		source = from;
		return DocumentRegistry.importBinder(from, target, sheetType, ctrlSheetId, keepContent, savePath);
	}

	/** Ends the running copy: the source document is let go. */
	static synchronized void endCopy() {
		source = null;
	}

	/** Whether a copy is running (between copySheet and endCopy). */
	static synchronized boolean isCopying() {
		return source != null;
	}
}
