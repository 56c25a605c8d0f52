package emo.doors.config;

import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import emo.doors.settings.AppSettings;

/**
 * The save options of a document that the Word writer puts in the file.
 */
public final class DocumentOptions {

	private DocumentOptions() {
	}

	/** The encryption option of the active document: its provider type (AppSettings.getProviderType). */
	public static int getEncryptOption() {
		// choice: the active document's encryption provider type
		return AppSettings.getProviderType(DocumentRegistry.getActiveBinder());
	}

	/** Whether the document is to be opened read-only. */
	public static boolean isReadOnly(DoorsDocument document) {
		return document != null && document.isReadOnly();
	}
}
