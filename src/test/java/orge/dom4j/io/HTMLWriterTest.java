package orge.dom4j.io;

import static org.junit.Assert.assertEquals;

import java.io.StringWriter;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;
import org.junit.Test;

import orge.dom4j.tree.IFElement;
import orge.dom4j.tree.RawText;

/**
 * The HTML exporters write Office's conditional blocks and ready-made markup through this
 * writer: Office HTML hides "[if ...]" content from other browsers in a comment and reveals it
 * with the bare "<![if ...]>" form, and text that is already markup must not be escaped again.
 */
public class HTMLWriterTest {

    private static String write(Element element) throws Exception {
        StringWriter out = new StringWriter();
        HTMLWriter writer = new HTMLWriter(out, new OutputFormat());
        writer.write(element);
        writer.flush();
        return out.toString();
    }

    @Test
    public void conditionalBlocksAsOfficeWritesThem() throws Exception {
        Element p = new DefaultElement("p");
        IFElement.addIFElement(p, "[if gte mso 9]", IFElement.HIDDEN_BLOCK).addElement("xml").addText("x");
        IFElement.addIFElement(p, "[if !supportLists]", IFElement.REVEALED_BLOCK)
                .addElement("span").addText("1.");
        assertEquals("<p><!--[if gte mso 9]><xml>x</xml><![endif]-->"
                + "<![if !supportLists]><span>1.</span><![endif]></p>", write(p));
    }

    @Test
    public void rawTextIsNotEscapedButPlainTextIs() throws Exception {
        Element td = new DefaultElement("td");
        td.add(new RawText("<b>1&nbsp;2</b>"));
        td.addText("a<b & c");
        assertEquals("<td><b>1&nbsp;2</b>a&lt;b &amp; c</td>", write(td));
    }
}
