package orge.dom4j.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.XMLWriter;

import orge.dom4j.ISpeical;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;
import orge.dom4j.tree.IFElement;
import orge.dom4j.tree.RawText;

/**
 * <p>
 * <code>EXMLWriter</code> is the XML writer of the file formats: it writes elements one tag at a
 * time for streamed output, compound attributes (whose value object builds the text) with their
 * own quote and escaping, and special elements as style sheet rules.
 * </p>
 */
public class EXMLWriter extends XMLWriter {

    public EXMLWriter() throws UnsupportedEncodingException {
        super(new OutputFormat());
    }

    public EXMLWriter(OutputStream out, String encoding) throws UnsupportedEncodingException {
        super(out, createFormat(encoding));
    }

    private static OutputFormat createFormat(String encoding) {
        OutputFormat format = new OutputFormat();
        format.setEncoding(encoding);
        return format;
    }

    public OutputFormat getOutputFormat() {
        return (OutputFormat) super.getOutputFormat();
    }

    /**
     * In OOXML mode the declaration says that the part stands alone.
     */
    protected void writeDeclaration() throws IOException {
        OutputFormat format = getOutputFormat();
        if (!format.isOOXML() || format.isSuppressDeclaration()) {
            super.writeDeclaration();
            return;
        }
        String encoding = format.getEncoding();
        writer.write("<?xml version=\"1.0\" encoding=\"" + encoding + "\" standalone=\"yes\"?>");
        if (format.isNewLineAfterDeclaration()) {
            println();
        }
    }

    /**
     * Writes the start tag of the element with its attributes, leaving it open for content.
     */
    public void writeBeginElement(Element element) throws IOException {
        writeOpen(element);
    }

    /**
     * Writes the end tag of an element begun with writeBeginElement.
     */
    public void writeEndElement(Element element) throws IOException {
        writeClose(element);
    }

    protected void writeAttribute(Attribute attribute) throws IOException {
        if (isRawAttribute(attribute)) {
            writeAttributeText(writer, attribute.getQualifiedName(), attribute.getValue(), false,
                    getOutputFormat().getAttributeQuoteCharacter());
            return;
        }
        if (!(attribute instanceof CompoundAttribute)) {
            super.writeAttribute(attribute);
            return;
        }
        writeCompoundAttribute(writer, (CompoundAttribute) attribute,
                getOutputFormat().getEncoding());
    }

    /**
     * Whether the attribute's text is to be written as it is (setEscapeText(false)).
     */
    static boolean isRawAttribute(Attribute attribute) {
        return attribute instanceof orge.dom4j.Attribute
                && !((orge.dom4j.Attribute) attribute).isEscapeText();
    }

    /**
     * Writes a compound attribute with the quote and escaping that its value object asks for.
     */
    static void writeCompoundAttribute(Writer writer, CompoundAttribute compound, String encoding)
            throws IOException {
        String value = compound.getValue(encoder(encoding));
        boolean escape = true;
        char quote = '"';
        Object data = compound.getData();
        if (data instanceof DefaultIValue) {
            DefaultIValue iValue = (DefaultIValue) data;
            escape = iValue.isEscapeText();
            if (iValue.getQuoteStrategy() == DefaultIValue.QUOTE_SINGLE) {
                quote = '\'';
            }
        }
        writeAttributeText(writer, compound.getQualifiedName(), value, escape, quote);
    }

    /**
     * Writes an attribute between the quotes; unescaped text keeps its markup, only the quote
     * itself is replaced.
     */
    static void writeAttributeText(Writer writer, String name, String value, boolean escape,
            char quote) throws IOException {
        if (escape) {
            value = DefaultIValue.escapeAttributeEntities(value, false);
        }
        if (value.indexOf(quote) >= 0) {
            // the quote itself must never end the value early
            value = value.replace(String.valueOf(quote), quote == '"' ? "&quot;" : "&#39;");
        }
        writer.write(' ');
        writer.write(name);
        writer.write('=');
        writer.write(quote);
        writer.write(value);
        writer.write(quote);
    }

    /**
     * A special element is written as a style sheet rule: its name, then the text of its
     * compound attributes between braces.
     */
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
            writeSpecialElement(writer, (Element) node, getOutputFormat().getEncoding());
        } else {
            super.writeNode(node);
        }
    }

    /**
     * Writes a special element as a style sheet rule.
     */
    static void writeSpecialElement(Writer writer, Element element, String encoding)
            throws IOException {
        writer.write(element.getName());
        writer.write("\n\t{");
        for (int i = 0, size = element.attributeCount(); i < size; i++) {
            Attribute attr = element.attribute(i);
            if (attr instanceof CompoundAttribute) {
                writer.write(((CompoundAttribute) attr).getValue(encoder(encoding)));
            } else {
                writer.write(attr.getValue());
            }
        }
        writer.write("}\n");
    }

    static CharsetEncoder encoder(String encoding) {
        try {
            return encoding == null ? null : Charset.forName(encoding).newEncoder();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A text node "#RefFile@" + path stands for the content of that file, spooled by a writer to
     * keep the tree small: "#RefFile@noEncode" + path is an XML fragment written by an EXMLWriter
     * in UTF-8 (e.g. SSToXLSX.writeSheetData's rows, the UOF section bodies) and is copied as it
     * is; "#RefFile@" + path alone is a binary file (ShapeExporter's UOF 数据) written as Base64,
     * which ShapeLoader.saveEmbeddedFile decodes. Any other text is written as usual.
     */
    protected void writeNodeText(Node node) throws IOException {
        String text = node.getText();
        if (!isRefFile(text)) {
            super.writeNodeText(node);
        } else if (writeRefFile(writer, text)) {
            lastOutputNodeType = Node.TEXT_NODE;
        }
    }

    /**
     * Whether a text node's text is a "#RefFile@" marker that writeRefFile resolves.
     */
    static boolean isRefFile(String text) {
        return text != null && text.startsWith("#RefFile@");
    }

    /**
     * Writes the content of the file that a "#RefFile@" marker names (see writeNodeText): a
     * "noEncode" fragment, read as UTF-8, is copied as it is (it is already markup); any other
     * file is written as Base64. Returns false, writing nothing, when the file does not exist.
     * EXMLWriter and HTMLWriter both resolve their markers here.
     */
    static boolean writeRefFile(Writer writer, String text) throws IOException {
        String path = text.substring("#RefFile@".length());
        // choice: the prefix names the form, as the writers build it ("#RefFile@noEncode" + path)
        boolean raw = path.startsWith("noEncode");
        if (raw) {
            path = path.substring("noEncode".length());
        }
        java.io.File file = new java.io.File(path);
        if (!file.isFile()) {
            return false;
        }
        if (raw) {
            java.io.Reader in = new java.io.InputStreamReader(new java.io.FileInputStream(file), "UTF-8");
            try {
                char[] buffer = new char[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    writer.write(buffer, 0, read);
                }
            } finally {
                in.close();
            }
        } else {
            java.io.InputStream in = new java.io.FileInputStream(file);
            java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    data.write(buffer, 0, read);
                }
            } finally {
                in.close();
            }
            writer.write(android.util.Base64.encodeToString(data.toByteArray(), android.util.Base64.NO_WRAP));
        }
        return true;
    }
}
