package orge.dom4j.io.aelfred2;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * The namespace-aware SAX reader that ESAXReader parses with. Parsing is done by the platform's
 * SAX parser; this reader passes the events, features and properties through to it.
 */
public class SAXDriver extends XMLFilterImpl {

    public SAXDriver() {
        super(createParser());
    }

    private static XMLReader createParser() {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setValidating(false);
            return factory.newSAXParser().getXMLReader();
        } catch (Exception e) {
            throw new IllegalStateException("No SAX parser available", e);
        }
    }
}
