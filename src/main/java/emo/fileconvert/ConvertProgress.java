package emo.fileconvert;

/**
 * Progress figures of the running conversion, shared by the importers.
 */
public final class ConvertProgress {

	/** Slides read so far; the presentation importer counts one up per slide it reads. */
	public static int slideCount;

	private ConvertProgress() {
	}
}
