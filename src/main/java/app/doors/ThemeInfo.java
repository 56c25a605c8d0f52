package app.doors;

/**
 * The theme of a document as the text colours are resolved against it (ThemeHelper.getTheme); no
 * member of it is used yet.
 */
public class ThemeInfo {
}
