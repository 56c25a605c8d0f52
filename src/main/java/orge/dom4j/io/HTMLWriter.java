package orge.dom4j.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.Node;

import orge.dom4j.ISpeical;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.IFElement;
import orge.dom4j.tree.RawText;

/**
 * <p>
 * <code>HTMLWriter</code> writes the HTML of the exporters: dom4j's HTML writer, with the
 * compound (style) attributes, the style sheet rules and the raw text of the file formats, and
 * with rows that can be streamed one element at a time.
 * </p>
 */
public class HTMLWriter extends org.dom4j.io.HTMLWriter {

    public HTMLWriter(OutputStream out) throws UnsupportedEncodingException {
        super(out, new OutputFormat());
    }

    public HTMLWriter(OutputStream out, OutputFormat format) throws UnsupportedEncodingException {
        super(out, format);
    }

    public HTMLWriter(Writer writer, OutputFormat format) {
        super(writer, format);
    }

    public OutputFormat getOutputFormat() {
        return (OutputFormat) super.getOutputFormat();
    }

    /**
     * Writes an element of a streamed table: with whole the element with its tags, else only its
     * content.
     */
    public void write(Element element, boolean whole) throws IOException {
        if (whole) {
            write(element);
        } else {
            for (int i = 0, size = element.nodeCount(); i < size; i++) {
                write(element.node(i));
            }
        }
    }

    /**
     * Flushes what is written and closes the output; the writer is not used afterwards.
     */
    public void dispose() throws IOException {
        flush();
        close();
    }

    protected void writeAttribute(Attribute attribute) throws IOException {
        if (EXMLWriter.isRawAttribute(attribute)) {
            EXMLWriter.writeAttributeText(writer, attribute.getQualifiedName(),
                    attribute.getValue(), false, getOutputFormat().getAttributeQuoteCharacter());
        } else if (attribute instanceof CompoundAttribute) {
            EXMLWriter.writeCompoundAttribute(writer, (CompoundAttribute) attribute,
                    getOutputFormat().getEncoding());
        } else {
            super.writeAttribute(attribute);
        }
    }

    protected void writeNode(Node node) throws IOException {
        if (node instanceof RawText) {
            writer.write(node.getText());
        } else if (node instanceof IFElement) {
            IFElement block = (IFElement) node;
            writer.write(block.getStartText());
            for (int i = 0, size = block.nodeCount(); i < size; i++) {
                writeNode(block.node(i));
            }
            writer.write(block.getEndText());
        } else if (node instanceof ISpeical && node instanceof Element) {
            EXMLWriter.writeSpecialElement(writer, (Element) node, getOutputFormat().getEncoding());
        } else {
            super.writeNode(node);
        }
    }

    /**
     * A "#RefFile@" text node (HtmlExporter4's spooled sheet rows and clipboard table) is
     * replaced by the content of its file, as EXMLWriter does; a noEncode fragment is already
     * HTML, so it is copied without escaping.
     */
    protected void writeNodeText(Node node) throws IOException {
        String text = node.getText();
        if (!EXMLWriter.isRefFile(text)) {
            super.writeNodeText(node);
        } else if (EXMLWriter.writeRefFile(writer, text)) {
            lastOutputNodeType = Node.TEXT_NODE;
        }
    }
}
