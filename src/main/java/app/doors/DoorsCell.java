package app.doors;

/**
 * Named by an import of emo/fc/export2/AbstractDocumentLoader.java; no member of it is used yet.
 */
public class DoorsCell {
}
