package app.doors;

/**
 * Named by an import of emo/fc/html/HtmlExporter.java; no member of it is used yet.
 */
public class WorkbookHolder {
}
