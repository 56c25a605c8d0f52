package emo.fc.oox.notes;

import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import emo.fc.ooxml.OoxmlDocument;
import emo.fc.ooxml.RelationResolver;
import emo.fc.para.ParaBuffer;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.wp.model.WPDocument;

import java.util.HashMap;

/**
 * The state that the readers of one word-processing part share while it is read: the package
 * being read, the document and its record, the attribute tables, the property reader and the
 * running position of the comment being placed. WmlPropertyReader, NumberingParser and
 * NoteReader take their fields from it in their constructors; NoteReader moves the row range
 * and the position on as it places each comment.
 */
public class SettingsContext {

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

    public SettingsContext() {
    }

    public void setStoryType(int type) {
        this.storyType = type;
    }

    /** Records the text range of the object with the given id (a comment or note body). */
    public void addObjectRange(int objectId, long start, long end) {
        objectRanges.put(objectId, new long[]{start, end});
    }
}
