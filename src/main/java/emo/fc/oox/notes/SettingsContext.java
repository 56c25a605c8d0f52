package emo.fc.oox.notes;

import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import emo.doc.attr.common.DefaultAttrs;
import emo.doc.model.Paragraph;
import emo.fc.loader.ShapeSnapshot;
import emo.fc.ooxml.OoxmlDocument;
import emo.fc.ooxml.RelationResolver;
import emo.fc.para.ParaAttributes;
import emo.fc.para.ParaBuffer;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.wp.model.WPDocument;

import java.util.HashMap;
import java.util.Vector;

import org.dom4j.Element;

/**
 * The state that the readers of one word-processing part share while it is read: the package
 * being read, the document and its record, the attribute tables, the property reader and the
 * running position of the comment being placed. WmlPropertyReader, NumberingParser and
 * NoteReader take their fields from it in their constructors; NoteReader moves the row range
 * and the position on as it places each comment. The main-part reader (emo.fc.oox.docx.DocReader)
 * is the one implementation: it writes the paragraphs these readers hand back to it.
 */
public abstract class SettingsContext {

    /** The package (part store and relationships) being read. */
    public OoxmlDocument ooxDocument;

    /** The document the text goes into. */
    public WPDocument document;

    /** The record that holds the document's styles (the style sheet). */
    public DoorsRecord host;

    /** The record that comment elements and shapes are added to. */
    public DoorsRecord model;

    /** The paragraph/run attribute table. */
    public AttributeTable attributeTable;

    /** The attribute table of the shapes (comment boxes). */
    public AttributeTable shapeAttrs;

    /** Builds and sets the text attributes (boxes, notes, hidden comment text). */
    public STAttrStyleManager attrManager; // choice: WmlPropertyReader's settings.styleManager is read as this one manager

    /** The run attributes in force at the reading position. */
    public SimpleAttributeSet runAttrs;

    /** The relationships of the part being read (the main part, or a note/comment part). */
    public RelationResolver relations;

    /** The comment whose text is being read, and whether a comment is being read. */
    public Comment activeComment;
    public boolean inComment;

    /** The character offset reached in the document text. */
    public long textOffset;

    /** How deep the reader is inside nested stories (0 in the main text). */
    public int nestingLevel;

    /** The paragraph ends reached in the footnote and endnote stories. */
    public int footnoteParaEnd;
    public int endnoteParaEnd;

    /** The reader of run, paragraph and numbering properties. */
    public WmlPropertyReader propertyReader;

    /** Maps a character position of the text to its offset in the paragraph buffer. */
    public ParaBuffer offsetTable;

    /** The paragraph rows the next comment element spans. */
    public int startRow;
    public int endRow;

    /** The position of the next comment; NoteReader steps it by 1 << 32 per comment. */
    public long position;

    /** The kind of story being read; NoteReader sets it before each queued kind of note. */
    public int storyType; // choice: 0 main text, 1 footnotes, 3 comments, 4 endnotes, 5 field/text box bodies, as NoteReader passes them

    /** The text range [start, end] of each placed comment or note body, by object id. */
    public HashMap<Integer, long[]> objectRanges = new HashMap<Integer, long[]>();

    /** The paragraph being written (NoteReader keeps the empty one it makes for a blank body). */
    public ShapeSnapshot lastParagraph;

    /** The record the footnote and endnote story elements are inserted into (tables 104/105). */
    public DoorsRecord noteTarget;

    /** The attributes a paragraph starts from; WmlPropertyReader reads the pPr's rPr into runStyle. */
    public final ParagraphDefaults defaults = new ParagraphDefaults();

    /** The starting attributes of each paragraph: runStyle is the run format of its paragraph mark. */
    public static class ParagraphDefaults {
        public final SimpleAttributeSet runStyle = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
    }

    public SettingsContext() {
    }

    /** Reads the block content (paragraphs, tables) of a story element into the current story. */
    public abstract void parseElement(Element element);

    /** Starts a new paragraph in the current story and returns its buffer. */
    public abstract ShapeSnapshot createParagraph();

    /** Ends the current paragraph with its mark and writes it into the current story. */
    public abstract void closeParagraph();

    /** Writes text (a mark) with the given run attributes at the current position. */
    public abstract void applyAttributes(SimpleAttributeSet attrs, String text);

    /** Inserts a footnote story element (table 104) at the given index into target. */
    public void addFootnote(Paragraph range, int index, DoorsRecord target) {
        target.insertCell(104, index, range);
    }

    /** Inserts an endnote story element (table 105) at the given index into target. */
    public void addEndnote(Paragraph range, int index, DoorsRecord target) {
        target.insertCell(105, index, range);
    }

    public void setStoryType(int type) {
        this.storyType = type;
    }

    /** Records the text range of the object with the given id (a comment or note body). */
    public void addObjectRange(int objectId, long start, long end) {
        objectRanges.put(objectId, new long[]{start, end});
    }

    // The steps below reach the protected members of the part readers of this package for the
    // main-part reader, which lives in another package.

    /** Reads a pPr into out (and its sectPr and paragraph-mark rPr, as WmlPropertyReader does). */
    protected void readParagraphProperties(Element pPr, SimpleAttributeSet out, boolean inTable) {
        propertyReader.parseParagraphPr(pPr, out, null, false, inTable);
    }

    /** Reads an rPr into out. */
    protected void readRunProperties(Element rPr, SimpleAttributeSet out) {
        propertyReader.parseRunPr(rPr, out, false);
    }

    /** Reads a body-level sectPr. */
    protected void readSectionProperties(Element sectPr) {
        propertyReader.parseSectionPr(sectPr);
    }

    /** True once when a sectPr has been read since the last call: the section ends here. */
    protected boolean takeSectionEnd() {
        boolean open = propertyReader.sectionOpen;
        propertyReader.sectionOpen = false;
        return open;
    }

    /** The attributes of the last section read. */
    protected SimpleAttributeSet getSectionStyle() {
        return propertyReader.sectionStyle;
    }

    /** Reads the settings part root into the document settings. */
    protected void readSettings(Element settings, ParaAttributes target) {
        propertyReader.parseDocumentSettings(settings, target);
    }

    /** Whether the settings ask for forms-only protection of a form-protected section. */
    protected boolean isFormProtected() {
        return propertyReader.formsOnly && propertyReader.formProtected;
    }

    /** Whether tracked revisions were read. */
    protected boolean hasRevisions() {
        return propertyReader.revisionsFound;
    }

    /** The list ids that paragraphs used (null when none). */
    protected boolean[] getUsedListIds() {
        return propertyReader.usedListIds;
    }

    /** The header (or footer) part names per section: [even, default, first]. */
    protected Vector<String[]> getHeaderParts(boolean footer) {
        return footer ? propertyReader.footerRefs : propertyReader.headerRefs;
    }

    /** Reads the numbering part into the lists of the style sheet. */
    protected void readNumbering(String partName) {
        new NumberingParser(this, partName).parseNumbering();
    }

    /** Loads a comments (3), footnotes (1) or endnotes (4) part. */
    protected void loadNotePart(NoteReader notes, int type, String partName) {
        notes.loadNotePart(type, partName);
    }

    /** Hands a note or comment marker of the text to the note reader. */
    protected void handleMarker(NoteReader notes, Element element, int marker) {
        notes.handleMarker(element, marker);
    }

    /** Builds the queued note, text box and comment bodies, then updates their fields. */
    protected void finishNotes(NoteReader notes) {
        notes.scaleComments(propertyReader.rightMarginValue);
        notes.processPendingNotes();
        notes.updateFields();
    }

    /** The label the body of the comment being read starts with. */
    protected String getCommentLabel() {
        return activeComment.label();
    }
}
