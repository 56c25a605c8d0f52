package orge.html.sax;

import orge.dom4j.Document;

/**
 * Receives a parsed document: the reader hands it the settings found while parsing, then the
 * document, and asks it whether parsing should stop.
 */
public interface IProcessor {

    /** Called when parsing fails, so the processor can drop what it built. */
    public void handleError();

    /** Builds the application's document from the parsed one. */
    public void parser(Document document);

    /** Takes one setting of the source (such as its unit). */
    public void setValue(String key, String value);

    /** True when the reader should stop parsing. */
    public boolean stopParser();

    /** The file type being parsed. */
    public int getParsingFileType();

    /** Called once the whole document has been handed over. */
    public void endDocument(Document document);
}
