package app.doors;

/**
 * Named by an import of emo/fc/export2/AbstractUofWriter.java; no member of it is used yet.
 */
public class DocumentRecord {
}
