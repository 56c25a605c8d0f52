package emo.doors.settings;

import app.doors.DoorsDocument;

/**
 * Reads and writes the summary properties of a document (title, subject, author, times, counts
 * ...) and its custom properties. They are kept in the document's property table under the keys
 * below; the whole table is also stored as text in sheet 600001, row 1, column 23.
 */
public final class PropertyWriter {

	public static final String TITLE = "title";
	public static final String SUBJECT = "subject";
	public static final String AUTHOR = "author";
	public static final String KEYWORDS = "keywords";
	public static final String DESCRIPTION = "description";
	public static final String LAST_AUTHOR = "lastAuthor";
	public static final String MANAGER = "manager";
	public static final String COMPANY = "company";
	public static final String CATEGORY = "category";
	public static final String REVISION = "revision";
	public static final String CREATED = "created";
	public static final String MODIFIED = "modified";
	public static final String EDIT_TIME = "editTime";
	public static final String EDIT_COUNT = "editCount";
	public static final String PAGE_COUNT = "pageCount";
	public static final String LINE_COUNT = "lineCount";
	public static final String WORD_COUNT = "wordCount";
	public static final String THUMBNAIL = "savePreviewPicture";
	public static final String VIEW_OPTIONS = "viewOptions";
	public static final String EDIT_OPTIONS = "editOptions";
	public static final String PRINT_OPTIONS = "printOptions";
	public static final String COMPAT_OPTIONS = "compatOptions";
	public static final String GENERAL_OPTIONS = "generalOptions";

	/** Suffixes of the keys that keep the link and the type of a custom property. */
	public static final String LINK_SUFFIX = ".link";
	public static final String TYPE_SUFFIX = ".type";

	/** Where the property table is kept as text. */
	private static final int PROPERTY_SHEET = 600001;
	private static final int PROPERTY_ROW = 1;
	private static final int PROPERTY_COLUMN = 23;
	private static final int CREATED_COLUMN = 5;
	private static final int MODIFIED_COLUMN = 6;

	private PropertyWriter() {
	}

	private static void put(DoorsDocument doc, String key, Object value) {
		if (doc != null) {
			doc.setProperty(key, value);
		}
	}

	private static String text(DoorsDocument doc, String key) {
		Object v = doc == null ? null : doc.getProperty(key);
		return v == null ? null : v.toString();
	}

	private static long number(DoorsDocument doc, String key) {
		Object v = doc == null ? null : doc.getProperty(key);
		if (v instanceof Number) {
			return ((Number) v).longValue();
		}
		if (v != null) {
			try {
				return Long.parseLong(v.toString().trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}

	private static boolean flag(DoorsDocument doc, String key) {
		Object v = doc == null ? null : doc.getProperty(key);
		return v instanceof Boolean ? ((Boolean) v).booleanValue() : v != null && Boolean.parseBoolean(v.toString());
	}

	// ---- texts

	public static String getTitle(DoorsDocument doc) {
		return text(doc, TITLE);
	}

	public static void setTitle(DoorsDocument doc, String value) {
		put(doc, TITLE, value);
	}

	/** The title, or the file name without its extension when there is none. */
	public static String getDocumentTitle(DoorsDocument doc) {
		String title = getTitle(doc);
		if ((title == null || title.length() == 0) && doc != null) {
			String name = doc.getFileName();
			int dot = name == null ? -1 : name.lastIndexOf('.');
			title = dot > 0 ? name.substring(0, dot) : name;
		}
		return title;
	}

	/** The file name of the document. */
	public static String getDocumentName(DoorsDocument doc) {
		return doc == null ? null : doc.getFileName();
	}

	public static String getSubject(DoorsDocument doc) {
		return text(doc, SUBJECT);
	}

	public static void setSubject(DoorsDocument doc, String value) {
		put(doc, SUBJECT, value);
	}

	public static String getAuthor(DoorsDocument doc) {
		return text(doc, AUTHOR);
	}

	public static void setAuthor(DoorsDocument doc, String value) {
		put(doc, AUTHOR, value);
	}

	public static void setCreator(DoorsDocument doc, String value) {
		put(doc, AUTHOR, value);
	}

	public static String getKeywords(DoorsDocument doc) {
		return text(doc, KEYWORDS);
	}

	public static void setKeywords(DoorsDocument doc, String value) {
		put(doc, KEYWORDS, value);
	}

	/** The description (also called comments, summary or abstract). */
	public static String getDescription(DoorsDocument doc) {
		return text(doc, DESCRIPTION);
	}

	public static void setDescription(DoorsDocument doc, String value) {
		put(doc, DESCRIPTION, value);
	}

	public static void setComments(DoorsDocument doc, String value) {
		put(doc, DESCRIPTION, value);
	}

	public static void setSummary(DoorsDocument doc, String value) {
		put(doc, DESCRIPTION, value);
	}

	/** The last author: the user of this application, who saves the document. */
	public static String getLastAuthor() {
		return AppSettings.getUserName();
	}

	public static String getLastSavedBy() {
		return AppSettings.getUserName();
	}

	public static String getUserName() {
		return AppSettings.getUserName();
	}

	public static String getCurrentUser() {
		return AppSettings.getUserName();
	}

	/** The name written as the user who last refreshed or saved; the user of this application. */
	public static String getDefaultName() {
		return AppSettings.getUserName();
	}

	public static void setLastAuthor(DoorsDocument doc, String value) {
		put(doc, LAST_AUTHOR, value);
	}

	public static void setLastModifiedBy(DoorsDocument doc, String value) {
		put(doc, LAST_AUTHOR, value);
	}

	public static String getManager(DoorsDocument doc) {
		return text(doc, MANAGER);
	}

	public static void setManager(DoorsDocument doc, String value) {
		put(doc, MANAGER, value);
	}

	public static String getCompany(DoorsDocument doc) {
		return text(doc, COMPANY);
	}

	public static void setCompany(DoorsDocument doc, String value) {
		put(doc, COMPANY, value);
	}

	public static String getCategory(DoorsDocument doc) {
		return text(doc, CATEGORY);
	}

	public static void setCategory(DoorsDocument doc, String value) {
		put(doc, CATEGORY, value);
	}

	/** A sheet or property name as it is written: never null. */
	public static String getStringProperty(String name) {
		return name == null ? "" : name;
	}

	// ---- numbers

	public static int getRevision(DoorsDocument doc) {
		return (int) number(doc, REVISION);
	}

	public static void setRevision(DoorsDocument doc, int value) {
		put(doc, REVISION, Integer.valueOf(value));
	}

	public static int getEditCount(DoorsDocument doc) {
		return (int) number(doc, EDIT_COUNT);
	}

	public static void setEditCount(DoorsDocument doc, int value) {
		put(doc, EDIT_COUNT, Integer.valueOf(value));
	}

	// ---- times (milliseconds)

	/** Created and modified times are kept in cells 5 and 6 of row 1 of sheet 600001, where
	 * DocumentRegistry stamps them (5 when a document is made, 6 before every save). */
	private static long time(DoorsDocument doc, int column) {
		Object v = doc == null ? null : doc.getCellValue(PROPERTY_SHEET, PROPERTY_ROW, column);
		return v instanceof Number ? ((Number) v).longValue() : 0;
	}

	public static long getCreateTime(DoorsDocument doc) {
		return time(doc, CREATED_COLUMN);
	}

	public static void setCreateTime(DoorsDocument doc, long time) {
		if (doc != null) {
			doc.setCellValue(PROPERTY_SHEET, PROPERTY_ROW, CREATED_COLUMN, Long.valueOf(time));
		}
	}

	public static long getModifyDate(DoorsDocument doc) {
		return time(doc, MODIFIED_COLUMN);
	}

	public static void setModifyTime(DoorsDocument doc, long time) {
		if (doc != null) {
			doc.setCellValue(PROPERTY_SHEET, PROPERTY_ROW, MODIFIED_COLUMN, Long.valueOf(time));
		}
	}

	/** The time of the last save, or now when the document has none. */
	public static long getTimestamp(DoorsDocument doc) {
		long time = getModifyDate(doc);
		return time != 0 ? time : System.currentTimeMillis();
	}

	/** Total editing time. */
	public static long getEditTime(DoorsDocument doc) {
		return number(doc, EDIT_TIME);
	}

	public static void setEditTime(DoorsDocument doc, long time) {
		put(doc, EDIT_TIME, Long.valueOf(time));
	}

	// ---- flags and options

	/** Whether a preview picture is saved with the document. */
	public static boolean hasThumbnail(DoorsDocument doc) {
		return flag(doc, THUMBNAIL);
	}

	public static void setHasThumbnail(DoorsDocument doc, boolean value) {
		put(doc, THUMBNAIL, Boolean.valueOf(value));
	}

	/** Sets the preview-picture flag of the settings when they are a document's. */
	public static void writeFlag(Object settings, boolean value) {
		if (settings instanceof DoorsDocument) {
			setHasThumbnail((DoorsDocument) settings, value);
		}
	}

	public static int getViewOptions(DoorsDocument doc) {
		return (int) number(doc, VIEW_OPTIONS);
	}

	public static int getEditOptions(DoorsDocument doc) {
		return (int) number(doc, EDIT_OPTIONS);
	}

	public static int getPrintOptions(DoorsDocument doc) {
		return (int) number(doc, PRINT_OPTIONS);
	}

	public static int getCompatOptions(DoorsDocument doc) {
		return (int) number(doc, COMPAT_OPTIONS);
	}

	public static int getGeneralOptions(DoorsDocument doc) {
		return (int) number(doc, GENERAL_OPTIONS);
	}

	// ---- custom properties and the whole table

	/**
	 * Sets a custom property: its value under its name, its link (when given) under name + ".link"
	 * and its type name under name + ".type".
	 */
	public static void addCustomProperty(DoorsDocument doc, String name, Object link, String type, Object value) {
		if (doc == null || name == null) {
			return;
		}
		put(doc, name, value);
		if (link != null) {
			put(doc, name + LINK_SUFFIX, link);
		}
		if (type != null) {
			put(doc, name + TYPE_SUFFIX, type);
		}
	}

	/** The property table as it is stored, "key=value" lines. */
	public static String getProperty(DoorsDocument doc) {
		Object v = doc == null ? null : doc.getCellValue(PROPERTY_SHEET, PROPERTY_ROW, PROPERTY_COLUMN);
		return v instanceof String ? (String) v : null;
	}

	/** Stores the property table text back (as got by getProperty). */
	public static void setProperty(DoorsDocument doc, String properties) {
		if (doc != null) {
			doc.setCellValue(PROPERTY_SHEET, PROPERTY_ROW, PROPERTY_COLUMN, properties);
		}
	}
}
