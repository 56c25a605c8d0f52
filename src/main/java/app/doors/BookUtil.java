package app.doors;

/**
 * Helpers for a doors document as a whole book.
 */
public final class BookUtil {

	private BookUtil() {
	}

	/** Brings the summary properties of the document up to date before they are written out. */
	public static void prepareSummary(DoorsDocument document) {
		DocumentRegistry.updateProperties(document);
	}
}
