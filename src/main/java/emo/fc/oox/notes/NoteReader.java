/*
 * Collects comments, footnotes and endnotes from their parts, records where their markers fall in
 * the main text, and later builds their bodies as separate stories in the document model.
 * loadNotePart fills the id-keyed maps first. handleMarker is then called as each marker is met in
 * the body text; it stamps the current text offset onto the matching entry and queues that entry.
 * processPendingNotes afterwards parses each queued body and attaches it, and updateFields
 * refreshes the fields in the shapes queued along the way. All steps read and advance shared state
 * in SettingsContext (textOffset, startRow/endRow, position, story type), so the calls must follow
 * this order.
 */
package emo.fc.oox.notes;

import app.wp.control.ControlUtil;
import app.wp.control.TextObject;
import emo.commonkit.ChartAttributes;
import emo.doc.attr.common.DefaultAttrs;
import emo.doc.attr.common.ExportConstants;
import emo.drawing.shape.ShapeObject;
import emo.editor.control.SolidObjectEditor;
import emo.fc.convert.FileContext;
import emo.fc.convert.ShapeUtil;
import emo.fc.util.ValueUtil;
import emo.fc.html.StyleParser;
import emo.fc.ooxml.RelationResolver;
import emo.doc.model.Paragraph;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.model.WpTextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.dom4j.Element;
import org.dom4j.Node;

/**
 * 批注读取器
 */
public class NoteReader {

    /**
     * Comments keyed by id attribute, built by loadComments. The first comment with a given id is
     * kept and later duplicates are dropped.
     */
    private HashMap<String, Comment> comments;
    /**
     * Footnotes and endnotes keyed by id. Unlike comments, a later entry with a duplicate id
     * replaces the earlier one.
     */
    private HashMap<String, AnnotationInfo> footnotes;
    private HashMap<String, AnnotationInfo> endnotes;

    /**
     * Shapes from registerPendingField. This list stays index-aligned with pendingSources, and
     * pendingElements maps each shape to its field element; all three are created together on the
     * first registration.
     */
    private ArrayList<ShapeObject> pendingFields;
    private HashMap<ShapeObject, Element> pendingElements;

    private ArrayList<RelationResolver> pendingSources;

    /**
     * Shapes whose text fields updateFields refreshes once their bodies exist; insertCommentRange
     * and appendNoteBody fill it.
     */
    private ArrayList<ShapeObject> pendingTextFields;

    /**
     * Notes whose reference markers have been seen, in marker order. processPendingNotes removes
     * the ones it builds.
     */
    private ArrayList<AnnotationInfo> pendingFootnotes;
    private ArrayList<AnnotationInfo> pendingEndnotes;

    /**
     * Counts the comments appended to openComments. Once it exceeds 1, a repeated reference moves
     * its comment to the end of openComments instead of appending it again.
     */
    private int openCommentCount;
    /**
     * Sequence numbers passed to addFootnote and addEndnote. They advance only when a note body
     * added at least one paragraph.
     */
    private int footnoteCounter;
    private int endnoteCounter;

    /**
     * The entry looked up most recently. These are fields, so their values persist between calls.
     */
    private Comment currentComment;
    private AnnotationInfo currentFootnote;
    private AnnotationInfo currentEndnote;

    /**
     * Comments in the order their reference markers were seen. processPendingNotes uses each
     * comment's position here as its index.
     */
    private Vector<Comment> openComments;

    private SettingsContext context;


    public NoteReader(SettingsContext ctx) {
        context = ctx;
    }

    /**
     * 插入批注范围
     */
    private void insertCommentRange(Comment comment, int index) {
        // The comment body fills the rows from context.startRow to context.endRow that parseNode
        // has just produced. This element wraps those rows and is registered in the model under
        // 23.
        ComposeElement elem = new ComposeElement(context.model, context.startRow, context.endRow, 0, (short) 350);
        context.model.addElement(23, elem);
        // The start and end times were recorded by handleMarker as text offsets; toOffset turns
        // them into model offsets for the shape's anchors.
        int ut = context.offsetTable.toOffset(comment.getStartTime(), false);
        int et = context.offsetTable.toOffset(comment.getEndTime(), false);
        ShapeObject obj = new ShapeObject(context.model, 23, 1, null, null);
        obj.setAutoLayout(true);
        obj.setLocked2(true);
        obj.setPositionLocked(true);
        obj.setIndexValue(1);
        // If the shape already holds a TextObject, it is reused and pointed at the new range;
        // otherwise a new one is created over the range and attached.
        SolidObjectEditor oe = obj.getContentObject();
        TextObject text;
        if (oe != null && oe instanceof TextObject) {
            text = (TextObject) oe;
            text.setEditingRange(elem, null);
        } else {
            text = new TextObject(elem, null, context.shapeAttrs, context.model, 13);
            obj.setTarget(text);
        }
        text.setEditorType(13);
        // The caret starts just after the label text, since processPendingNotes advanced
        // textOffset past the label before parsing.
        text.setInitCaretPosition(comment.label().length());
        FileContext ctx = context.ooxDocument.getContext();
        // The context's ids are copied onto the shape only when getPictureId is positive;
        // otherwise the shape keeps its defaults.
        int pid = ctx.getPictureId();
        if (pid > 0) {
            obj.setLayer(pid);
            obj.setGroupIndex3(ctx.getWidthId());
            obj.setLayerIndex2(ctx.getHeightId());
            obj.setRotationIndex(ctx.getColorId());
            obj.setOrderIndex(ctx.getStyleId());
            obj.setGroupIndex(ctx.getTextId());
            obj.setSharedAttrIndex2(ctx.getMarkId());

        }
        obj.setStartPosition(ut); // the comment's anchor handles, where the comment readers (CommentHandler, CommentRect, TableWriter) read them, as the twin AbstractDocumentImporter and FieldCodeConverter store them
        obj.setEndPosition(et);
        obj.setAttribute(comment.getDate());
        int uid = context.document.getRevisionEditor().getAuthorIndex(comment.getAuthor()); // choice: the revision tracker holds the author table, as the first-commit twin AbstractDocumentImporter (comment import) calls it
        obj.setParentId(-1); // choice: the twin comment passages (AbstractDocumentImporter, BorderPool) set the parent to -1 between getAuthorIndex and setAuthorIndex
        obj.setAuthorIndex(uid);
        obj.setOwner((Object) comment.getInitials());
        obj.resize(comment.getWidth(), 17.0F);
        // setMode updates the shape's checked state in the shared shape attributes, and setVisible
        // returns the attribute id that is stored back through setGroupIndex. This replaces the
        // value set from getTextId above.
        int mode = obj.getCheckedState();
        int id = obj.getAttrCategory();
        mode = ChartAttributes.setMode(context.shapeAttrs, id, mode, true);
        id = ChartAttributes.setVisible(context.shapeAttrs, id, mode, true);
        obj.setGroupIndex(id);
        // The comment's position in openComments serves both as the rotation angle and as the slot
        // passed to setObject below.
        obj.setRotationAngle(index);
        // Layout types 4 and 5 are queued for updateFields; any other layout type makes the shape
        // inline.
        byte layoutType = obj.getLayoutType();
        if (layoutType == 4 || layoutType == 5) {
            if (pendingTextFields == null) pendingTextFields = new ArrayList<ShapeObject>();
            pendingTextFields.add(obj);
        } else {
            obj.setInline(true); // choice: the non-floating case of the 4/5 layout test, setInline(true) in the twin passages (BorderPool, WriterParser.insertFloatingObject)
        }

        context.model.setObject(65, index, obj);

        // The next body begins at the current end row, so the rows of two comment bodies do not
        // overlap.
        context.startRow = context.endRow;
        // advance the part counter in the upper 32 bits and reset the lower half
        context.position += 1L << 32;
        context.position &= ~((1L << 32) - 1 >> 0);
        // Records the shape's id with the start and end document offsets of its body element.
        context.addObjectRange(obj.getObjectId(), elem.getStartOffset(context.document), elem.getEndOffset(context.document));
    }

    private void appendNoteBody(ShapeObject shape, TextObject body, boolean isComment) {
        // If parsing left no rows (startRow equals endRow), an empty paragraph is created and
        // closed first, so the element below is not built over an empty span.
        if (context.startRow == context.endRow) {
            context.lastParagraph = context.createParagraph();
            context.closeParagraph();
        }
        ComposeElement element = new ComposeElement(context.model, context.startRow, context.endRow, 0, (short) 350);
        context.model.addElement(23, element);
        body.setEditingRange(element, null);
        SimpleAttributeSet set = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
        // The body's section size is taken from the shape's text width and height. The resulting
        // attribute id is attached to the element, and the attribute memory is reset before the
        // next body.
        ControlUtil.setSectionSize(context.attrManager, set, shape.getTextWidth(), shape.getTextHeight()); // choice: the section paper size of the note body, as the twin WriterParser passage (new set, applySectionSize(text width, height), addAttrToElement, setAttrsID)
        int id = context.attrManager.addAttrToElement(element, null, set);
        element.setAttrsID(id, context.document);
        context.attrManager.resetAttrMemory();
        // Both row markers move past the new element, so the next body starts on a fresh row.
        context.startRow = context.endRow = element.getEndRow() + 1;
        // Clearing the low 32 bits and then adding 1 << 32 gives the same result as
        // insertCommentRange's reverse order. For example, 0x1_0000_0005 becomes 0x2_0000_0000
        // either way.
        context.position &= ~((1L << 32) - 1 >> 0);
        context.position += 1L << 32;
        context.addObjectRange(shape.getObjectId(), element.getStartOffset(context.document), element.getEndOffset(context.document));
        byte layoutType = shape.getLayoutType();
        // When isComment is true the shape is always queued. Otherwise it is queued only for
        // layout type 4 or 5 and made inline for any other type. processPendingNotes always passes
        // false.
        if (isComment || layoutType == 4 || layoutType == 5) {
            if (pendingTextFields == null) pendingTextFields = new ArrayList<ShapeObject>();
            pendingTextFields.add(shape);
        } else {
            shape.setInline(true); // choice: the non-floating case of the 4/5 layout test, setInline(true) in the twin passages (BorderPool, WriterParser.insertFloatingObject)
        }
    }

    private void loadComments(String path) {
        // Any exception, including one thrown on a missing root, is logged. comments then stays
        // null if the failure came before the map was created, or keeps the entries added so far.
        try {
            Element root = context.ooxDocument.readRootElement(path);
            // A root with any other name returns before the map is created, so comments stays null
            // and handleMarker ignores comment markers.
            if (!"comments".equalsIgnoreCase(root.getName())) return;
            List list = root.content();
            comments = new HashMap<String, Comment>();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                Node node = (Node) list.get(i);
                String name = node.getName();
                if (node.getNodeType() == Node.ELEMENT_NODE &&
                        "comment".equalsIgnoreCase(name)) {
                    Comment comment = new Comment();
                    comment.load((Element) node);
                    String id = comment.getId();
                    if (StyleParser.hasText(id) && !comments.containsKey(id)) {
                        comments.put(comment.getId(), comment);
                    }
                }
            }
        } catch (Exception e) {
           ShapeUtil.logException(e);
        }
    }

    private void parseNode(Element element) {
        context.parseElement(element);
    }

    private void loadFootnotes(String path) {
        Element root = context.ooxDocument.readRootElement(path);
        // The map is built only when the root is named footnotes. currentFootnote is left pointing
        // at the last footnote loaded.
        if ("footnotes".equalsIgnoreCase(root.getName())) {
            List list = root.content();
            footnotes = new HashMap<String, AnnotationInfo>();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                Node node = (Node) list.get(i);
                String name = node.getName();
                if (node.getNodeType() == Node.ELEMENT_NODE && "footnote".equalsIgnoreCase(name)) {
                    currentFootnote = new AnnotationInfo();
                    currentFootnote.load((Element) node);
                    footnotes.put(currentFootnote.getId(), currentFootnote);
                }
            }
        }
    }

    private void hideComment() {
        // Works on a copy of the run attributes, marks the copy comment-hidden and applies only
        // its COMMENT_KEYS entries, leaving context.runAttrs itself untouched.
        SimpleAttributeSet set = context.runAttrs.copy();
        context.attrManager.setCommentHidden(set, true);
        context.applyAttributes(set, ExportConstants.COMMENT_KEYS);
    }

    private void loadEndnotes(String path) {
        Element root = context.ooxDocument.readRootElement(path);
        // Same steps as loadFootnotes, for a root named endnotes and its endnote children.
        if ("endnotes".equalsIgnoreCase(root.getName())) {
            List list = root.content();
            endnotes = new HashMap<String, AnnotationInfo>();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                Node node = (Node) list.get(i);
                String name = node.getName();
                if (node.getNodeType() == Node.ELEMENT_NODE && "endnote".equalsIgnoreCase(name)) {
                    currentEndnote = new AnnotationInfo();
                    currentEndnote.load((Element) node);
                    endnotes.put(currentEndnote.getId(), currentEndnote);
                }
            }
        }
    }

    public void processPendingNotes() {
        // Footnotes are built in marker order under story type 1. Each flagged note's element is
        // parsed. If context.footnoteParaEnd moved, the new paragraphs [start, ed) become a
        // footnote anchored at the note's reference offset.
        if (pendingFootnotes != null) {
            context.setStoryType(1);
            int size = pendingFootnotes.size();
            for (int i = 0; i < size; i++) {
                currentFootnote = pendingFootnotes.get(i);
                if (currentFootnote != null) {
                    Element element = currentFootnote.getElement();
                    if (currentFootnote.isFlag() && element != null) {
                        int start = context.footnoteParaEnd;
                        parseNode(element);
                        int ed = context.footnoteParaEnd;
                        // A flagged note whose parse added no paragraphs is still removed from the
                        // queue, but it gets no counter value.
                        if (start < ed) {
                            int offset = context.offsetTable.toOffset(currentFootnote.getTime(), true);
                            Paragraph range = WpTextUtils.createHeaderParagraphWithAttrs(context.document, start, ed, offset); // choice: the footnote story element (area 104, getFootNotes) over [start, ed) at the reference offset, as the first-commit DOCX twin DocxTableReader emitHeaders builds it
                            context.addFootnote(range, footnoteCounter++, context.noteTarget);
                        }
                        // Removing the note and stepping i and size back keeps the next entry from
                        // being skipped. For example, in queue [A, B], building A leaves [B],
                        // which is checked at i = 0. Unflagged notes and notes without an element
                        // stay queued.
                        pendingFootnotes.remove(i--);
                        size--;
                    }
                }
            }
        }
        // Endnotes follow the same steps under story type 4, using endnoteParaEnd and their own
        // counter.
        if (pendingEndnotes != null) {
            context.setStoryType(4);
            int size = pendingEndnotes.size();
            for (int i = 0; i < size; i++) {
                currentEndnote = pendingEndnotes.get(i);
                if (currentEndnote != null) {
                    Element element = currentEndnote.getElement();
                    if (currentEndnote.isFlag() && element != null) {
                        int start = context.endnoteParaEnd;
                        parseNode(element);
                        int ed = context.endnoteParaEnd;
                        if (start < ed) {
                            int offset = context.offsetTable.toOffset(currentEndnote.getTime(), true);
                            Paragraph range = WpTextUtils.createFooterParagraphWithAttrs(context.document, start, ed, offset); // choice: the endnote story element (area 105, getEndNotes) over [start, ed) at the reference offset, as the first-commit DOCX twin DocxTableReader emitFooters builds it
                            context.addEndnote(range, endnoteCounter++, context.noteTarget);
                        }
                        pendingEndnotes.remove(i--);
                        size--;
                    }
                }
            }
        }
        // Field shapes are parsed under story type 5, with the relations captured at registration
        // restored first. Relationship ids inside each field element then resolve against the part
        // they came from.
        if (pendingFields != null) {
            int size = pendingFields.size();
            for (int i = 0; i < size; i++) {
                context.setStoryType(5);
                context.relations = pendingSources.get(i);
                ShapeObject shape = pendingFields.get(i);
                int shapeType = shape.getShapeType();
                // Shapes of types 0, 17, 2, 3 and 14 are skipped and get no body.
                if (shapeType == 0 || shapeType == 17
                        || shapeType == 2 || shapeType == 3
                        || shapeType == 14) continue;
                // A shape without content gets a new TextObject before its element is parsed;
                // appendNoteBody then wraps the rows that were produced.
                TextObject body = (TextObject) shape.getContentObject();
                if (body == null) {
                    body = new TextObject(context.model, 13);
                    shape.setTarget(body);
                }
                Element fieldNode = pendingElements.get(shape);
                if (fieldNode != null) parseNode(fieldNode);
                appendNoteBody(shape, body, false);
            }
        }
        // Comments are built last, under story type 3, and only those with a recorded end time.
        // Each comment's position in openComments becomes its index.
        if (openComments != null) {
            context.setStoryType(3);
            int size = openComments.size();
            for (int i = 0; i < size; i++) {
                context.activeComment = openComments.get(i);
                if (context.activeComment != null && context.activeComment.hasEnd()) {
                    Element element = context.activeComment.getElement();
                    if (element != null) {
                        context.inComment = true;
                        context.activeComment.setIndex(i);
                        // textOffset moves past the comment label plus one before the body is
                        // parsed. For example, a four-character label advances it by 5.
                        context.textOffset = context.textOffset + (context.activeComment.label().length() + 1);
                        parseNode(element);
                        insertCommentRange(context.activeComment, i);
                    }
                }
            }
        }
    }

    /**
     * Gives each loaded comment the supplied width only if it has none yet. The loop runs over an
     * array copied from the map's values.
     */
    protected void scaleComments(float width) {
        if (comments != null) {
            Comment[] cms = comments.values().toArray(new Comment[comments.size()]);
            for (Comment c1 : cms) {
                currentComment = c1;
                if (c1 != null) {
                    c1.setWidthIfUnset(width);
                }
            }
        }
    }

    /**
     * Type 3 loads comments, 1 loads footnotes and 4 loads endnotes, the same codes
     * processPendingNotes passes to setStoryType. Any other type does nothing.
     */
    protected void loadNotePart(int type, String path) {
        if (type == 3) {
            loadComments(path);
        } else if (type == 1) {
            loadFootnotes(path);
        } else if (type == 4) {
            loadEndnotes(path);
        }
    }

    /**
     * The shape, its field element and the current context.relations are stored at matching
     * positions, so processPendingNotes can restore the relations when it parses the element
     * later. Registering the same shape twice lists it twice, but the map keeps only its latest
     * element.
     */
    public void registerPendingField(ShapeObject shape, Element fldChar) {
        if (pendingElements == null) {
            pendingElements = new HashMap<ShapeObject, Element>();
            pendingFields = new ArrayList<ShapeObject>();
            pendingSources = new ArrayList<RelationResolver>();
        }
        pendingFields.add(shape);
        pendingElements.put(shape, fldChar);
        pendingSources.add(context.relations);
    }

    protected void handleMarker(Element element, int marker) {
        // Marker 31 sets a comment's start offset only if none is set yet. Marker 32 likewise sets
        // the end, once, at one past the current offset.
        if (marker == 31) {
            if (comments != null) {
                String id = element.attributeValue("id");
                if (id != null) {
                    currentComment = comments.get(id);
                    if (currentComment != null && !currentComment.hasStart()) {
                        currentComment.setStartTime(context.textOffset);
                    }
                }
            }
        } else if (marker == 32) {
            if (comments != null) {
                String id = element.attributeValue("id");
                if (id != null) {
                    currentComment = comments.get(id);
                    if (currentComment != null && !currentComment.hasEnd()) {
                        currentComment.setEndTime(context.textOffset + 1L);
                    }
                }
            }
        } else if (marker == 30) {
            // Marker 30 is a comment reference. When needed it fixes a one-character span at the
            // current offset, then hides the reference run and queues the comment in openComments.
            if (comments != null) {
                String id = element.attributeValue("id");
                if (id != null) {
                    currentComment = comments.get(id);
                    if (currentComment != null) {
                        // A comment flagged by an earlier reference gets its span reset here. Once
                        // more than one comment is open, it is moved to the end of openComments
                        // rather than appended a second time.
                        if (currentComment.getFlag()) {
                            currentComment.setStartTime(context.textOffset);
                            currentComment.setEndTime(context.textOffset + 1L);
                            hideComment();
                            if (openCommentCount > 1) {
                                openComments.remove(currentComment);
                                openComments.addElement(currentComment);
                            }
                        } else {
                            // On the first reference to a comment with no recorded end, the span
                            // is set here and the flag raised. If range markers already recorded
                            // an end, that span is kept. Either way the comment is appended and
                            // counted.
                            if (!currentComment.hasEnd()) {
                                currentComment.setStartTime(context.textOffset);
                                currentComment.setEndTime(context.textOffset + 1L);
                                hideComment();
                                currentComment.setFlag(true);
                                if (openComments == null) {
                                    openComments = new Vector<Comment>();
                                }
                            } else {
                                hideComment();
                                if (openComments == null) {
                                    openComments = new Vector<Comment>();
                                }
                            }
                            openComments.addElement(currentComment);
                            openCommentCount++;
                        }
                    }
                }
            }
        } else if (marker == 10) {
            String id = element.attributeValue("id");
            // Marker 10 references a footnote by id and records the current offset. Unless
            // isFalseValue treats customMarkFollows as false, the note is flagged and NOTE_KEYS
            // are applied; processPendingNotes builds only flagged notes.
            if (footnotes != null && footnotes.get(id) != null) {
                currentFootnote = footnotes.get(id);
                currentFootnote.setTime(context.textOffset);
                context.attrManager.setNoteType(context.runAttrs, 2);
                if (!ValueUtil.isFalseValue(element.attributeValue("customMarkFollows"))) {
                    currentFootnote.setFlag(true);
                    context.attrManager.setNoteTextType(context.runAttrs, 1);
                    context.applyAttributes(context.runAttrs, ExportConstants.NOTE_KEYS);
                } else {
                    context.attrManager.setNoteTextType(context.runAttrs, 2);
                }
                if (pendingFootnotes == null)
                    pendingFootnotes = new ArrayList<AnnotationInfo>();
                // The footnote is queued even when it is not flagged, and such a note stays in
                // pendingFootnotes after processing.
                pendingFootnotes.add(currentFootnote);
            }
        } else if (marker == 11) {
            // Markers 11 and 41 only set and apply run attributes, with note types 2 and 1 as
            // markers 10 and 40 use; no note is looked up.
            context.attrManager.setNoteType(context.runAttrs, 2);
            context.attrManager.setNoteTextType(context.runAttrs, 1);
            context.applyAttributes(context.runAttrs, ExportConstants.NOTE_KEYS);
        } else if (marker == 40) {
            String id = element.attributeValue("id");
            if (endnotes != null && endnotes.get(id) != null) {
                // An endnote reference is skipped while context.nestingLevel is not zero; footnote
                // references have no such check.
                if (context.nestingLevel != 0) return;
                currentEndnote = endnotes.get(id);
                currentEndnote.setTime(context.textOffset);
                context.attrManager.setNoteType(context.runAttrs, 1);
                if (!ValueUtil.isFalseValue(element.attributeValue("customMarkFollows"))) {
                    currentEndnote.setFlag(true);
                    context.attrManager.setNoteTextType(context.runAttrs, 1);
                    context.applyAttributes(context.runAttrs, ExportConstants.NOTE_KEYS);
                } else {
                    context.attrManager.setNoteTextType(context.runAttrs, 2);
                }
                if (pendingEndnotes == null)
                    pendingEndnotes = new ArrayList<AnnotationInfo>();
                pendingEndnotes.add(currentEndnote);
            }
        } else if (marker == 41) {
            context.attrManager.setNoteType(context.runAttrs, 1);
            context.attrManager.setNoteTextType(context.runAttrs, 1);
            context.applyAttributes(context.runAttrs, ExportConstants.NOTE_KEYS);
        }
    }

    protected void updateFields() {
        if (pendingTextFields != null) {
            int size = pendingTextFields.size();
            for (int i = 0; i < size; i++) {
                ShapeObject shape = pendingTextFields.get(i);
                int attrId = shape.getAttrCategory();
                int mode = shape.getCheckedState();
                // For a visible shape, the fields in its text range are refreshed with a fixed
                // code list. Layout is then switched off, marked as needed and switched back on. A
                // shape that is not visible is made inline instead.
                if (ChartAttributes.isVisible(context.shapeAttrs, attrId, mode)) {
                    SolidObjectEditor editor = shape.getContentObject();
                    if (editor instanceof TextObject) {
                        Paragraph paragraph = ((TextObject) editor).getRange();
                        if (paragraph != null) {
                            FieldHandler handler = (FieldHandler) context.document.getHandler(4);
                            long offset = paragraph.getStartOffset(context.document);
                            long length = paragraph.getLength(context.document);
                            handler.update(offset, length, new int[]{76, 80, 75, 49});
                        }
                    }
                    shape.setAutoLayout(false);
                    shape.setNeedsLayout(true);
                    shape.setAutoLayout(true);
                } else {
                    shape.setInline(true); // choice: setAp is setInline: the twin passages (BorderPool, WriterParser.insertFloatingObject) call setInline(true) where these call setAp(true)
                }
            }
        }
    }
}
