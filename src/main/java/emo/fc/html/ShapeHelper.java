package emo.fc.html;

import app.doors.DoorsRecord;
import app.wp.control.TextObject;
import emo.commonkit.image.ImageToFile;
import emo.doc.attr.common.ExportConstants;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.fc.convert.PictureWriter;
import emo.layout.TextUtils2;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.MasterPage;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.group.Slide;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;
import orge.dom4j.io.HTMLWriter;
import orge.dom4j.io.OutputFormat;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;
import orge.dom4j.tree.IFElement;

/**
 * The web-page (HTML) writer of a presentation, which HtmlExporter3 runs for its slide save
 * (docType 2). Into the ".files" folder it writes one page a slide ("slide0001.htm"...), whose
 * background and shapes VmlShapeWriter writes as VML, with the shapes' text as HTML blocks and
 * object shapes as pictures; the shapes of each master the slides use ("master&lt;N&gt;.xml", the
 * file the slides' master shape ranges link to); and an outline page with the slide titles. The
 * page at the save path is the frame page that shows the outline beside the slides. Every file
 * written is added to the exporter's file list. What VmlShapeWriter asks of the exporter while
 * it writes a page (shape actions, picture shapes, the masters' text) is in the base, ImageFilter.
 */
public class ShapeHelper extends ImageFilter {

    /** The frame the slide pages are shown in; the outline's links open slides there. */
    private static final String SLIDE_FRAME = "PPTSld";

    /** The VML writer of the masters' and slides' shapes; one for the whole save, so the shape ids go on. */
    private VmlShapeWriter writer;

    /** The page whose shapes are being written. */
    private ShapeGroup2 page;

    private OutputFormat format;

    /**
     * Writes the presentation as a web page: path is the frame page, and the slide, master and
     * outline files go into the exporter's files folder.
     */
    public void exportSlides(String path, HtmlExporter3 context, PresentationModel pm) throws Exception {
        if (pm == null) {
            return;
        }
        this.format = new OutputFormat("  ", true);
        this.format.setEncoding(ExportConstants.ENCODING);
        context.ensureFilesDir();

        // The pages keep the extension of the saved file (".htm" or ".html").
        int dot = path.lastIndexOf('.');
        String extension = dot > path.lastIndexOf(File.separator) ? path.substring(dot) : ".htm";
        begin(pm, context, extension);
        int count = pm.getSlideCount();
        String[] pages = new String[count];
        String[] titles = new String[count];
        HashSet<Integer> masters = new HashSet<Integer>();
        this.writer = new VmlShapeWriter(5, context);
        try {
            for (int i = 0; i < count; i++) {
                Slide slide = pm.getSlide(i);
                if (slide == null) {
                    continue;
                }
                MasterPage master = slide.isAutoFitWidth();
                // A master is written once, before its first slide, so the ids of its shapes are
                // known when the slides link to them.
                if (master != null && masters.add(master.getId())) {
                    writeMaster(master);
                }
                pages[i] = pageName(i);
                titles[i] = slide.getTitleText(false);
                writeSlide(slide, titles[i], pages[i]);
            }
            writeOutline(pages, titles, "outline" + extension);
            writeFramePage(path, pages, "outline" + extension);
        } finally {
            this.writer.release();
            this.writer = null;
            this.page = null;
        }
    }

    /**
     * Adds the shapes of the slide's master (the shape ranges VmlShapeWriter built from the master,
     * linked to its master file) to the slide page, behind the slide's own shapes.
     */
    public void writeGroup(Element parent, Element ranges, ShapeGroup2 slide) {
        if (ranges != null && slide instanceof Slide) {
            parent.add(ranges);
        }
    }

    /**
     * Writes an object shape (table, chart, embedded object), which has no HTML form, as its
     * picture, shown by the browsers that do not draw VML.
     */
    public void writeObject(EditableObject shape, Element parent) {
        com.android.a.a.x image = PictureWriter.renderImage(shape);
        if (image == null) {
            return;
        }
        String file = this.context.nextFileName(this.context.filesDir, ".png");
        if (!ImageToFile.imageToFile(image, file)) {
            new File(file).delete();
            return;
        }
        String name = file.substring(file.lastIndexOf(File.separator) + 1);
        this.context.addFileLink(name);
        Element img = IFElement.addIFElement(parent, "[if !vml]", IFElement.REVEALED_BLOCK).addElement("img");
        // The slide pages lie in the files folder, next to the picture.
        img.addAttribute("src", name);
        String id = this.writer.getShapeId(shape.getObjectId());
        if (id != null) {
            img.addAttribute(new QName("shapes", this.context.vmlNs), id);
        }
        img.add(new CompoundAttribute("STYLE", bounds(shape)));
    }

    /**
     * Writes the text of a text shape as a block placed over the shape, one paragraph a line of
     * the text, tied to the VML shape by its id. A shape whose text is drawn (rendered is true) also
     * has the text in its picture, so its block is written for the VML browsers only.
     *
     * @param parent   the page element
     * @param shape    the text shape
     * @param block    the element the paragraphs go into; null for a new block in parent
     * @param rendered whether the shape's text is drawn with the shape
     */
    public void writeText(Element parent, EditableObject shape, Element block, boolean rendered) {
        SolidObjectEditor content = shape.getContent();
        if (!(content instanceof TextObject)) {
            return;
        }
        DoorsRecord record = this.page != null ? this.page.getDocument6() : this.document.getDocument6();
        String text = TextUtils2.getEditorText(record, (TextObject) content);
        if (text == null || text.length() == 0) {
            return;
        }
        if (block == null) {
            Element holder = rendered ? IFElement.addIFComment(parent, "[if vml]") : parent;
            block = holder.addElement("div");
            String id = this.writer.getShapeId(shape.getObjectId());
            if (id != null) {
                block.addAttribute(new QName("shape", this.context.vmlNs), id);
            }
            block.add(new CompoundAttribute("STYLE", bounds(shape)));
        }
        addParagraphs(block, text);
    }

    /**
     * Writes the shapes of a master into "master&lt;N&gt;.xml", N being the master id plus 3: the
     * file and shape ids the slides' master shape ranges link to.
     */
    private void writeMaster(MasterPage master) throws Exception {
        this.writer.init(4, this.context, null);
        this.page = master;
        Document doc = DocumentHelper.createDocument();
        Element root = doc.addElement("xml");
        this.context.addNamespaces(root);
        this.writer.writeShape(root, master, this);
        writePage(doc, "master" + (master.getId() + 3) + ".xml");
    }

    /** Writes the page of one slide: its background, its shapes and their text. */
    private void writeSlide(Slide slide, String title, String name) throws Exception {
        this.writer.init(5, this.context, null);
        this.page = slide;
        Document doc = DocumentHelper.createDocument();
        Element html = doc.addElement(new QName("html", this.context.htmlNs));
        this.context.addNamespaces(html);
        Element head = html.addElement("head");
        addMeta(head);
        head.addElement("title").addText(title != null ? title : "");
        Element body = html.addElement("body");
        DefaultIValue size = new DefaultIValue();
        size.addAttribute("position", "absolute");
        size.addAttribute("left", "0pt");
        size.addAttribute("top", "0pt");
        size.addAttribute("width", toLengthString(this.document.getSlideWidth(), true));
        size.addAttribute("height", toLengthString(this.document.getSlideHeight(), false));
        Element slidePage = body.addElement("div");
        slidePage.add(new CompoundAttribute("STYLE", size));
        this.writer.writeShape(slidePage, slide, this);
        writePage(doc, name);
    }

    /** Writes the outline page: the slide titles, each a link that opens its slide in the slide frame. */
    private void writeOutline(String[] pages, String[] titles, String name) throws Exception {
        Document doc = DocumentHelper.createDocument();
        Element html = doc.addElement(new QName("html", this.context.htmlNs));
        this.context.addNamespaces(html);
        Element head = html.addElement("head");
        addMeta(head);
        Element list = html.addElement("body").addElement("ol");
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] == null) {
                continue;
            }
            Element link = list.addElement("li").addElement("a");
            link.addAttribute("href", pages[i]);
            link.addAttribute("target", SLIDE_FRAME);
            link.addText(titles[i] != null ? titles[i] : "");
        }
        writePage(doc, name);
    }

    /**
     * Writes the frame page at path: the document head of the exporter (properties, file list and
     * title) and a frame set of the outline beside the first slide.
     */
    private void writeFramePage(String path, String[] pages, String outline) throws Exception {
        Document doc = DocumentHelper.createDocument();
        Element html = doc.addElement(new QName("html", this.context.htmlNs));
        this.context.addNamespaces(html);
        Element head = html.addElement("head");
        this.context.writeHeadLinks(head);
        this.context.writeTitle(head);
        Element frames = html.addElement("frameset");
        frames.addAttribute("cols", "25%,*");
        Element frame = frames.addElement("frame");
        frame.addAttribute("src", this.context.relativeDir + outline);
        frame.addAttribute("name", "PPTOtl");
        String first = null;
        for (int i = 0; i < pages.length && first == null; i++) {
            first = pages[i];
        }
        frame = frames.addElement("frame");
        if (first != null) {
            frame.addAttribute("src", this.context.relativeDir + first);
        }
        frame.addAttribute("name", SLIDE_FRAME);
        write(doc, path);
    }

    /** The content type and program id of a page in the files folder. */
    private void addMeta(Element head) {
        Element meta = head.addElement("meta");
        meta.addAttribute("http-equiv", "Content-Type");
        meta.addAttribute("content", ExportConstants.CONTENT_TYPE);
        meta = head.addElement("meta");
        meta.addAttribute("name", "ProgId");
        meta.addAttribute("content", "PowerPoint.Slide");
    }

    /** Writes a page into the files folder and adds it to the file list. */
    private void writePage(Document doc, String name) throws Exception {
        write(doc, this.context.filesDir + File.separator + name);
        this.context.addFileLink(name);
    }

    private void write(Document doc, String file) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        try {
            HTMLWriter html = new HTMLWriter(out, this.format);
            html.write(doc);
            html.close();
        } finally {
            out.close();
            doc.clearContent();
        }
    }
}
