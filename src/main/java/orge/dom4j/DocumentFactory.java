package orge.dom4j;

import org.dom4j.Element;
import org.dom4j.QName;

import orge.dom4j.tree.DefaultAttribute;

/**
 * dom4j's factory whose attributes are the exporters' own (orge.dom4j.Attribute), so that a
 * caller can tell the writers to keep an attribute's text as it is.
 */
public class DocumentFactory extends org.dom4j.DocumentFactory {

    private static final DocumentFactory INSTANCE = new DocumentFactory();

    public static DocumentFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public Attribute createAttribute(Element owner, QName qname, String value) {
        return new DefaultAttribute(qname, value);
    }
}
