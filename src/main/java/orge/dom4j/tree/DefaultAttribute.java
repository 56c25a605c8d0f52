package orge.dom4j.tree;

import org.dom4j.QName;

import orge.dom4j.Attribute;

/**
 * dom4j's attribute with the escape flag of the exporters (see orge.dom4j.Attribute).
 */
public class DefaultAttribute extends org.dom4j.tree.DefaultAttribute implements Attribute {

    private boolean escapeText = true;

    public DefaultAttribute(QName qname, String value) {
        super(qname, value);
    }

    public boolean isEscapeText() {
        return escapeText;
    }

    public void setEscapeText(boolean escapeText) {
        this.escapeText = escapeText;
    }
}
