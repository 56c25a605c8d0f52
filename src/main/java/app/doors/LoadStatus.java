package app.doors;

/**
 * The load state of a document that a loading task shares with it (see DoorsDocument.getStatus).
 */
public class LoadStatus {

	/** Set while the loading task asks the document's view to stop showing progress. */
	public boolean stopRequested;
}
