package orge.dom4j.tree;

import java.io.IOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import org.dom4j.tree.DefaultDocumentType;

/**
 * The document type written at the head of HTML put on the clipboard: the root element name, the
 * public identifier and the system identifier (empty when there is none).
 */
public class CopyPasteDocumentType extends DefaultDocumentType {

    /** The clipboard header fields (Version, StartHTML, ...) written before the declaration, in order. */
    private final Map<String, String> header = new LinkedHashMap<String, String>();

    public CopyPasteDocumentType(String elementName, String publicID, String systemID) {
        super(elementName, publicID, systemID);
    }

    /** Sets one clipboard header field; a field set again keeps its place. */
    public void put(String name, String value) {
        header.put(name, value);
    }

    /**
     * An empty system identifier is left out, so the declaration keeps only the public
     * identifier.
     */
    public String asXML() {
        StringBuilder buffer = new StringBuilder();
        // choice: the header fields go one "name:value" line each (CRLF) ahead of the declaration,
        // as the clipboard HTML format lays them out.
        for (Map.Entry<String, String> field : header.entrySet()) {
            buffer.append(field.getKey()).append(':').append(field.getValue()).append("\r\n");
        }
        buffer.append("<!DOCTYPE ");
        buffer.append(getElementName());
        String publicID = getPublicID();
        String systemID = getSystemID();
        if (publicID != null && publicID.length() > 0) {
            buffer.append(" PUBLIC \"").append(publicID).append('"');
            if (systemID != null && systemID.length() > 0) {
                buffer.append(" \"").append(systemID).append('"');
            }
        } else if (systemID != null && systemID.length() > 0) {
            buffer.append(" SYSTEM \"").append(systemID).append('"');
        }
        buffer.append('>');
        return buffer.toString();
    }

    /** The writers put a document type out through write, so it writes the header too. */
    public void write(Writer writer) throws IOException {
        writer.write(asXML());
    }
}
