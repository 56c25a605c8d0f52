package emo.fc.field;

/**
 * The XML import that owns a DocxTableReader.
 */
public class XmlImporter {
}
