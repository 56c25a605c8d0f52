/*
 * Writes one document holding three compound style attributes through EXMLWriter and parses the
 * bytes back with the JDK DOM parser. Each attribute must read as its name:value pairs joined by
 * ';'. The variants differ only in settings: single quotes with escaping, single quotes with
 * escaping switched off, and the default quote strategy.
 */
package orge.dom4j.io;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;

import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

/**
 * The exporters write style attributes through compound attributes; what they write must read
 * back (here with the JDK's XML parser, per XML 1.0 attribute values) as the same style text,
 * whichever quote the value asks for.
 */
public class EXMLWriterTest {

    @Test
    public void compoundAttributesReadBack() throws Exception {
        Document doc = DocumentHelper.createDocument();
        Element root = doc.addElement("root");
        // The value holds both a double quote and an apostrophe, so whichever quote delimits the
        // attribute, the other kind also appears inside it.
        String family = "\"Bradley's Hand\"";
        DefaultIValue single = new DefaultIValue();
        single.addAttribute("font-family", family);
        // The '<' and '&' must come back unchanged after parsing, which the parser allows only if
        // the writer escaped them.
        single.addAttribute("mso-x", "a<b&c");
        single.setQuoteStrategy(DefaultIValue.QUOTE_SINGLE);
        root.add(new CompoundAttribute("style", single));
        DefaultIValue raw = new DefaultIValue();
        raw.addAttribute("font-family", family);
        // Text escaping is switched off here, yet the same read-back is expected.
        raw.setEscapeText(false);
        raw.setQuoteStrategy(DefaultIValue.QUOTE_SINGLE);
        root.addElement("raw").add(new CompoundAttribute("style", raw));
        DefaultIValue plain = new DefaultIValue();
        plain.addAttribute("font-family", family);
        root.addElement("plain").add(new CompoundAttribute("style", plain));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        EXMLWriter writer = new EXMLWriter(out, "UTF-8");
        writer.write(doc);
        writer.flush();
        org.w3c.dom.Element read = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(out.toByteArray())).getDocumentElement();
        // Pairs come back in the order they were added, joined by ';' with no spaces.
        assertEquals("font-family:" + family + ";mso-x:a<b&c", read.getAttribute("style"));
        assertEquals("font-family:" + family,
                ((org.w3c.dom.Element) read.getElementsByTagName("raw").item(0)).getAttribute("style"));
        assertEquals("font-family:" + family,
                ((org.w3c.dom.Element) read.getElementsByTagName("plain").item(0)).getAttribute("style"));
    }
}
