package emo.fc.html;

import app.doors.DoorsRecord;
import app.table.action.TextEditor;
import emo.commonkit.link.FileLink;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.doc.attr.common.ExportConstants;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.shape.TextAnimation;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.TextSegment;
import emo.style2.ShapeStyle;

import java.util.HashMap;

import org.dom4j.Element;
import org.dom4j.QName;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

/**
 * The base of the web-page (HTML) exporter of a presentation (ShapeHelper): what VmlShapeWriter
 * asks of the slide exporter while it writes the VML of a slide or master. It holds the
 * presentation and the HTML save in progress, the shape animations of the page being written
 * (VmlShapeWriter fills them from the slide's build list), the slide numbering of the header and
 * footer fields, and it writes the click and mouse-over actions of a shape (the
 * ONMOUSECLICK/ONMOUSEMOVE elements the HTML slide reader, ColorRegistry.parseHyperlink, reads
 * back), the text of a master shape that is written as text, and tells which shapes the exporter
 * writes as pictures.
 */
public abstract class ImageFilter {

    /** The presentation being written. */
    protected PresentationModel document;

    /** The HTML save in progress: files folder, namespaces, file list and document properties. */
    protected HtmlExporter3 context;

    /** The extension of the slide pages (that of the saved file, ".htm" or ".html"). */
    protected String pageExtension = ".htm";

    /**
     * The animation of each shape of the slide being written, by shape id: VmlShapeWriter builds
     * it from the slide's build list before the shapes are written and drops it for every page.
     */
    protected HashMap<Integer, TextAnimation> animations;

    /** The numbering of the slides, for the slide number field of the masters' text. */
    protected SlideNumbering margins;

    /**
     * Starts a save of the presentation: the presentation, the HTML save and the extension of the
     * slide pages.
     */
    protected void begin(PresentationModel pm, HtmlExporter3 context, String extension) {
        this.document = pm;
        this.context = context;
        this.pageExtension = extension;
        this.margins = new SlideNumbering(pm);
    }

    /** The file name of the page of the slide at index (0 for the first): "slide0001.htm"... */
    protected String pageName(int index) {
        String digits = Integer.toString(index + 1);
        while (digits.length() < 4) {
            digits = "0" + digits;
        }
        return "slide" + digits + this.pageExtension;
    }

    /**
     * Whether the exporter writes the shape as a picture: the object shapes (tables, charts,
     * embedded objects), which have no HTML form. Their VML shape carries the picture data and no
     * shape type or shadow of its own, and the page also gets the picture for the browsers without
     * VML (ShapeHelper.writeObject).
     */
    public boolean exportsAsImage(EditableObject shape) {
        // choice: the same test the slide loop (VmlShapeWriter.writeShape(Element, ShapeGroup2,
        // ShapeHelper)) applies before it has the exporter write a shape as a picture
        return shape != null && shape.isObjectShape();
    }

    /** A length of the page in points, as the page's other boxes write it ("12.5pt"). */
    public String toLengthString(float pixels, boolean horizontal) {
        return emo.drawing.shape.ShapeHelper.formatLength(pixels, horizontal);
    }

    /**
     * Writes one action of a shape: the click action (level 0) as an ONMOUSECLICK element, the
     * mouse-over action (level 1) as an ONMOUSEMOVE element, added to parent, with the attributes
     * the HTML slide reader reads back (ColorRegistry.parseHyperlink): jump, hyperlinktype with
     * location or href, customshow, action, the flag bits and a SOUND child. A click action that
     * goes to a slide, a web address or a file also sets href on target, so the browsers follow
     * it. An action of no kind (state 0) without flags or sound, or one the format has no form for
     * (a macro), writes nothing.
     *
     * @param parent the element the action element is added to
     * @param target the shape element that takes the link of a click action
     * @param level  0 for the click action, 1 for the mouse-over action
     * @param action the action
     * @param link   the action's link (the link of the shape when the action was made from it)
     */
    public void writeStyle(Element parent, Element target, int level, ShapeStyle action, FileLink link) {
        if (action == null) {
            return;
        }
        if (link == null) {
            link = action.getPaint();
        }
        int state = action.getState();
        int flag = (action.isHidden() ? 1 : 0) | (action.isLocked() ? 2 : 0);
        String sound = action.getLevel() == 21 ? action.getDescription() : null;
        boolean hasSound = sound != null && sound.length() > 0;
        if (state == 0 && flag == 0 && !hasSound) {
            return;
        }
        Element element = parent.addElement(new QName(level == 0 ? "ONMOUSECLICK" : "ONMOUSEMOVE", this.context.pptNs));
        String name = action.getName();
        String path = link != null && link.getPath() != null && link.getPath().length() > 0 ? link.getPath() : name;
        String href = null;
        if (state == 1) {
            int mode = action.getMode();
            if (mode == 11 && link != null) {
                // A link made into an action (ColorHelper.createHyperlinkAction): a jump inside the
                // presentation by its sub type, a mail or web address otherwise, as the binary
                // writer (DocFormatWriter.writeHyperlink) resolves it.
                if (link.getLinkType() == 1 && link.getMode() == 2) {
                    mode = link.getSubType() == 0 ? 7 : link.getSubType() == 1 ? 6 : link.getBorderStyle();
                } else {
                    mode = 8;
                }
            }
            switch (mode) {
                case 0:
                    element.addAttribute("jump", "nextSlide");
                    break;
                case 1:
                    element.addAttribute("jump", "previousSlide");
                    break;
                case 2:
                    element.addAttribute("jump", "firstSlide");
                    break;
                case 3:
                    element.addAttribute("jump", "lastSlide");
                    break;
                case 4:
                    element.addAttribute("jump", "lastSlideViewed");
                    break;
                case 5:
                    element.addAttribute("jump", "endShow");
                    break;
                case 6:
                    if (name != null && name.length() > 0) {
                        element.addAttribute("customshow", name);
                    }
                    break;
                case 7: {
                    // The slide is kept by its id (the action's layer, else the link's count); the
                    // location is "id + 256,number,title", which the reader turns back into the id.
                    int slideId = action.getLayer();
                    if (slideId == -1 && link != null) {
                        slideId = link.getCount();
                    }
                    int index = slideId == -1 ? -1 : this.document.getSlideIndex(slideId);
                    if (index < 0) {
                        break;
                    }
                    element.addAttribute("hyperlinktype", "slideNumber");
                    element.addAttribute("location", (slideId + 256) + "," + (index + 1) + "," + (name != null ? name : ""));
                    href = pageName(index);
                    break;
                }
                case 8:
                    if (path != null && path.length() > 0) {
                        if (link != null && link.getLinkType() == 3 && !path.startsWith("mailto:")) {
                            path = "mailto:" + path;
                        }
                        element.addAttribute("hyperlinktype", "url");
                        element.addAttribute("href", path);
                        href = path;
                    }
                    break;
                case 9:
                case 10:
                    if (path != null && path.length() > 0) {
                        // Mode 10 is another presentation, mode 9 any other file (DocFormatWriter).
                        element.addAttribute("hyperlinktype", mode == 10 ? "otherPresentation" : "otherFile");
                        element.addAttribute("href", path);
                        href = path;
                    }
                    break;
                default:
                    break;
            }
        } else if (state == 2) {
            if (path != null && path.length() > 0) {
                element.addAttribute("action", "runProgram");
                element.addAttribute("href", path);
            }
        } else if (state == 4) {
            element.addAttribute("action", "playMedia");
        }
        if (flag != 0) {
            element.addAttribute("flag", Integer.toString(flag));
        }
        if (hasSound) {
            // The sound file goes into the files folder, beside the pages that link to it.
            String file = this.context.copyResource(sound, false);
            if (file != null) {
                this.context.addFileLink(file);
                element.addElement(new QName("SOUND", this.context.pptNs)).addAttribute("href", file);
            }
        }
        if (element.attributeCount() == 0 && element.nodeCount() == 0) {
            // An action this format has no form for (a macro, a slide that is gone).
            parent.remove(element);
            return;
        }
        if (level == 0 && href != null && target != null) {
            target.addAttribute("href", href);
        }
    }

    /**
     * Writes the text of a master shape that is not drawn as a picture as a block of the master's
     * shape ranges: placed over the shape, below the slide's content (zIndex), one paragraph a
     * line of the text. Header and footer fields (field types 1 footer, 2 date, 3 slide number, 4
     * header, as PModelUtil.replaceHeaderFooter and PUtilities number them) take their text from
     * fields.
     *
     * @param shape  the master shape
     * @param ranges the element of the master's shape ranges
     * @param fields the texts of the fields as VmlShapeWriter builds them: the footer (the page's
     *               getSelectionEnd, the text the PPT writer keeps as the footer), the date
     *               (getTool), the slide number and the header
     * @param zIndex the stacking of the block
     */
    public void writeShapeText(EditableObject shape, Element ranges, String[] fields, int zIndex) {
        SolidObjectEditor content = shape.getContent();
        if (!(content instanceof TextEditor)) {
            return;
        }
        String text = getFieldText(shape.getDocument(), (TextEditor) content, fields);
        if (text.length() == 0) {
            return;
        }
        Element block = ranges.addElement("div");
        DefaultIValue style = bounds(shape);
        style.addAttribute("z-index", Integer.toString(zIndex));
        block.add(new CompoundAttribute("STYLE", style));
        addParagraphs(block, text);
    }

    /**
     * The text of a shape with its header and footer fields (field types 1 to 4) replaced by their
     * texts; the model is only read.
     */
    private String getFieldText(DoorsRecord record, TextEditor editor, String[] fields) {
        StringBuilder text = new StringBuilder();
        try {
            ComposeElement range = editor.getRange();
            Document2 doc = ContentTypeUtil.getManager().getTextEditor(record, editor.getEditorType()).getDocument();
            STAttrStyleManager styles = doc.getAttributeStyleManager();
            long offset = range.getStartOffset(doc);
            long end = range.getEndOffset(doc);
            while (offset < end) {
                Paragraph leaf = doc.getLeaf(offset);
                long leafEnd = Math.min(doc.getLeafStartOffset(offset) + leaf.getLength(doc), end);
                if (leafEnd <= offset) {
                    break;
                }
                int type = styles.getPGFieldType(leaf.getAttributes());
                if (type >= 1 && type <= 4) {
                    int slot = type - 1; // fields hold footer, date, number, header for field types 1 to 4
                    if (fields != null && slot < fields.length && fields[slot] != null) {
                        text.append(fields[slot]);
                    }
                } else {
                    TextSegment segment = doc.getText(offset, leafEnd);
                    if (segment != null) {
                        text.append(segment.toString());
                    }
                }
                offset = leafEnd;
            }
        } catch (Exception e) {
            emo.fc.convert.ShapeUtil.logException(e);
        }
        return text.toString();
    }

    /**
     * Adds the paragraphs of a text to a block: paragraphs end with a carriage return or a line
     * feed; a vertical tab is a line break inside a paragraph.
     */
    protected void addParagraphs(Element block, String text) {
        String[] paragraphs = text.split("\r\n|\r|\n");
        for (String paragraph : paragraphs) {
            Element p = block.addElement("p");
            String[] lines = paragraph.split(ExportConstants.LINE_BREAK);
            for (int i = 0; i < lines.length; i++) {
                if (i > 0) {
                    p.addElement("br");
                }
                p.addText(lines[i]);
            }
        }
    }

    /** The absolute position and size of a shape, in points. */
    protected DefaultIValue bounds(EditableObject shape) {
        DefaultIValue style = new DefaultIValue();
        style.addAttribute("position", "absolute");
        style.addAttribute("left", toLengthString(shape.getLeft(), true));
        style.addAttribute("top", toLengthString(shape.getTop(), false));
        style.addAttribute("width", toLengthString(shape.getWidth(), true));
        style.addAttribute("height", toLengthString(shape.getHeight(), false));
        return style;
    }

    /**
     * The numbering of the slides in the show: a slide's number is its position plus the number
     * of the first slide (PUtilities, the header and footer fields of a slide).
     */
    protected static class SlideNumbering {

        private final PresentationModel presentation;

        SlideNumbering(PresentationModel presentation) {
            this.presentation = presentation;
        }

        /** The position of the page among the slides (0 for the first; -1 for a page that is no slide). */
        public int getOffset(ShapeGroup2 page) {
            return this.presentation.indexOfGroup(page);
        }

        /** The number of the first slide. */
        public int getMargin() {
            return this.presentation.getFirstIndex();
        }
    }
}
