package orge.html.parsers;

import org.htmlunit.cyberneko.parsers.SAXParser;
import org.htmlunit.cyberneko.xerces.xni.Augmentations;
import org.htmlunit.cyberneko.xerces.xni.QName;
import org.htmlunit.cyberneko.xerces.xni.XMLAttributes;
import org.htmlunit.cyberneko.xerces.xni.XNIException;

/**
 * The neko SAX parser, telling for each element that starts whether the tag balancer added it
 * (a TBODY around the rows of a table, say) rather than the file.
 */
public class HTMLSAXParser extends SAXParser {

    private static final String AUGMENTATIONS = "http://cyberneko.org/html/features/augmentations";

    private boolean synthesized;

    public HTMLSAXParser() {
        try {
            setFeature(AUGMENTATIONS, true);
        } catch (org.xml.sax.SAXException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** Whether the element whose start was reported last was added by the tag balancer. */
    public boolean isSynthesized() {
        return synthesized;
    }

    @Override
    public void startElement(QName element, XMLAttributes attributes, Augmentations augs) throws XNIException {
        synthesized = augs != null && augs.isSynthesized();
        super.startElement(element, attributes, augs);
    }
}
