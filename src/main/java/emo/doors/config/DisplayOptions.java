package emo.doors.config;

/**
 * The application's display options of documents: whether formatting marks and text boundaries
 * are shown, and the texture picked last for the page background.
 */
public final class DisplayOptions {

	/** Bit of getDisplayFlags: formatting marks (paragraph, space and tab marks) are shown. */
	public static final int SHOW_FORMAT_MARKS = 1;
	/** Bit of getDisplayFlags: the boundaries of the text area are shown. */
	public static final int SHOW_TEXT_BOUNDARIES = 2;

	private static int displayFlags;
	/** Index of the bundled picture used as background texture, -1 while none was picked. */
	private static int backgroundTexture = -1;

	private DisplayOptions() {
	}

	public static synchronized void setShowFormatMarks(boolean show) {
		displayFlags = show ? displayFlags | SHOW_FORMAT_MARKS : displayFlags & ~SHOW_FORMAT_MARKS;
	}

	public static synchronized void setShowTextBoundaries(boolean show) {
		displayFlags = show ? displayFlags | SHOW_TEXT_BOUNDARIES : displayFlags & ~SHOW_TEXT_BOUNDARIES;
	}

	/** The shown options, as bits SHOW_FORMAT_MARKS and SHOW_TEXT_BOUNDARIES. */
	public static synchronized int getDisplayFlags() {
		return displayFlags;
	}

	public static synchronized void setBackgroundTexture(int index) {
		backgroundTexture = index;
	}

	public static synchronized int getBackgroundTexture() {
		return backgroundTexture;
	}
}
