package emo.fc.html;

import app.wp.control.TextObject;
import emo.doc.attr.common.ExportConstants;
import emo.editor.control.EditableObject;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.ComposeElement;
import emo.wp.model.WPDocument;

import java.io.FileOutputStream;
import java.io.IOException;

import org.dom4j.Document;
import org.dom4j.Element;
import orge.dom4j.io.HTMLWriter;
import orge.dom4j.io.OutputFormat;

/**
 * The web page save of a whole word-processor document (HtmlExporter3, document type 1): the
 * document walk of the clipboard exporter HtmlExporter run over the whole main text, with the
 * head of the file saver (file list, OLE data, properties, title), written to the page file.
 * While the page is written the VML shape writer (document types 2 and 8, not in clip mode)
 * holds this exporter: it writes the text of text boxes through writeAnchor and reports shapes
 * laid in front of or behind the text through hasFloatingShape.
 */
public class AnchorHolder extends HtmlExporter {

    /**
     * Whether a shape laid in front of or behind the text (layout types 4 and 5) was written into
     * the body; set by the VML shape writer.
     */
    public boolean hasFloatingShape;

    /** Whether the text of a text box is being written (set around writeAnchor). */
    private boolean textBoxMode;

    /** hasFloatingShape as it stood when the text box text began. */
    private boolean bodyFloatingShape;

    /** The document being saved. */
    private WPDocument wdoc;

    /**
     * Writes the whole document wdoc to the page file path. The shapes, pictures and object data
     * go into the files folder of saver, which lists them afterwards.
     */
    public void writeDocument(WPDocument wdoc, String path, HtmlExporter3 saver) throws IOException {
        this.wdoc = wdoc;
        this.hasFloatingShape = false;
        this.textBoxMode = false;
        Document page = null;
        try {
            page = buildWholeDocument(wdoc, path, saver);
            if (this.hasFloatingShape) {
                // Shapes in front of or behind the text are placed absolutely (VmlShapeWriter,
                // "mso-ignore:vglayout"); a clearing break ends the body below them.
                Element body = page.getRootElement().element("body");
                Element br = body.addElement("br");
                br.addAttribute("style", "mso-ignore:vglayout");
                br.addAttribute("clear", "all");
            }

            OutputFormat format = new OutputFormat("  ", true);
            format.setEncoding(ExportConstants.ENCODING);
            FileOutputStream stream = new FileOutputStream(path);
            try {
                HTMLWriter writer = new HTMLWriter(stream, format);
                writer.write(page);
                writer.flush();
            } finally {
                stream.close();
            }
        } finally {
            if (page != null) {
                page.clearContent();
            }
            this.wdoc = null;
        }
    }

    /**
     * Turns text box mode on before the text of a text box is written and off after it. Shapes
     * met inside the box are positioned within the box, so a floating shape there does not mark
     * the body: the body's flag is kept when the mode starts and put back when it ends.
     */
    public void setTextBoxMode(boolean on) {
        if (on == this.textBoxMode) {
            return;
        }
        if (on) {
            this.bodyFloatingShape = this.hasFloatingShape;
        } else {
            this.hasFloatingShape = this.bodyFloatingShape;
        }
        this.textBoxMode = on;
    }

    /**
     * Writes the text that shape holds into element (the text box DIV of the shape). mode is the
     * text area the text lies in, numbered as the walk's export modes: the top bits of the offset
     * (0 the main text, up to 5 and above the text boxes). The paragraphs are written by
     * writeTextObject, which walks the text box area (mode 5), so only text of that area is
     * written, and only when the caller asks for it.
     */
    public void writeAnchor(EditableObject shape, Element element, int mode) {
        if (shape == null || element == null || this.wdoc == null
                || !(shape.getDataObject() instanceof TextObject)) {
            return;
        }
        ComposeElement range = ((TextObject) shape.getDataObject()).getRange();
        if (range == null) {
            return;
        }
        // the area of an offset is its top four bits (mode << 60), as HtmlExporter.updateLevel reads them
        long area = ContentTypeUtil.getAreaType(range.getStartOffset(this.wdoc));
        if (mode != 5 || area != ((long) mode << 60)) {
            return;
        }
        writeTextObject(shape, element, false);
    }
}
