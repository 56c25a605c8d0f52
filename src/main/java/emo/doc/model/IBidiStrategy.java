package emo.doc.model;

/**
 * All three drawing methods share the same (doc, start, end, smFirst) signature, so callers can
 * switch between them without reshaping arguments.
 */
public interface IBidiStrategy {
	
	public Paragraph getRun(Document2 doc, long offset);
	
	public void paintRun(Document2 doc, long start, long end, boolean smFirst);

	public void fillRun(Document2 doc, long start, long end, boolean smFirst);

	public void drawRun(Document2 doc, long start, long end, boolean smFirst);

}
