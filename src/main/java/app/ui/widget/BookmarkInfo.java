package app.ui.widget;

/**
 * One bookmark as the bookmark list and dialogs show it: its name, the document range it marks and
 * its type (0 for a bookmark the user inserted; other types are made by fields and forms).
 */
public class BookmarkInfo {
	/** Whether the list also shows hidden bookmarks. */
	private static boolean showHidden;
	/** Whether the list shows bookmarks of every type, not only type 0. */
	private static boolean allowAll;

	private final String name;
	private final long start;
	private final long end;
	private final int type;

	public BookmarkInfo(String name, long start, long end, int type) {
		this.name = name;
		this.start = start;
		this.end = end;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	/** Bookmarks are told apart by their names, so the name is the id. */
	public String getId() {
		return name;
	}

	public long getStart() {
		return start;
	}

	public long getEnd() {
		return end;
	}

	public int getType() {
		return type;
	}

	public static boolean isShowHidden() {
		return showHidden;
	}

	public static void setShowHidden(boolean show) {
		showHidden = show;
	}

	public static boolean isAllowAll() {
		return allowAll;
	}

	public static void setAllowAll(boolean all) {
		allowAll = all;
	}
}
