package orge.dom4j;

import org.dom4j.Element;

import orge.dom4j.io.DispatchHandler;
import orge.html.css.WStyleSheet;

/**
 * A dom4j document as the HTML and UOF readers build it: besides the tree it keeps the handlers
 * that are told about the elements of a path while the document is read, the style sheet of an
 * HTML document, the file it was read from and the settings found while reading.
 */
public interface Document extends org.dom4j.Document {

    /** Adds a handler for the elements of an absolute path such as "/HTML/BODY/TABLE". */
    void addHandler(String path, ElementHandler handler);

    /** Removes the handler of the path and returns it (null when there was none). */
    ElementHandler removeHandler(String path);

    /** The dispatcher that keeps the handlers of the paths (created on first use). */
    DispatchHandler getDispatchHandler();

    /** Shares the dispatcher of a reader, so that its handlers and this document's are one. */
    void setDispatchHandler(DispatchHandler handler);

    /** The HEAD element of an HTML document, or null. */
    Element getHead();

    /** The BODY element of an HTML document (its FRAMESET when it has no body), or null. */
    Element getBody();

    /** The text of the TITLE element of an HTML document, or null. */
    String getTitle();

    /** The style sheet of the style elements and linked sheets of an HTML document. */
    WStyleSheet getWStyleSheet();

    /** The path or address the document was read from. */
    String getFileName();

    void setFileName(String fileName);

    /** A setting found while reading (such as "SourceURL", the address a page was saved from). */
    Object getProperty(String key);

    void setProperty(String key, Object value);

    /** Drops the content, handlers and style sheet of the document. */
    void dispose();
}
