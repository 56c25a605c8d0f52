package orge.dom4j.tree;

import org.dom4j.tree.DefaultDocumentType;

/**
 * The document type written at the head of HTML put on the clipboard: the root element name, the
 * public identifier and the system identifier (empty when there is none).
 */
public class CopyPasteDocumentType extends DefaultDocumentType {

    public CopyPasteDocumentType(String elementName, String publicID, String systemID) {
        super(elementName, publicID, systemID);
    }

    /**
     * An empty system identifier is left out, so the declaration keeps only the public
     * identifier.
     */
    public String asXML() {
        StringBuilder buffer = new StringBuilder("<!DOCTYPE ");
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
}
