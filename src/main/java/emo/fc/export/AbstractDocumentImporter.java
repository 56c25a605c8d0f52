/*
 * Reads a locID-tagged XML document into a word-processing model: parser sends each top-level
 * section to the property, link, graphics, bookmark and font readers, then calls loadDocument,
 * relinks lists and calls prepareLayout. Text flows through processNode and processParagraphs,
 * which queue styled runs in composeContext with appendTextRun and flush each paragraph as a row
 * through advance and writeText; fieldSerial is the running offset every position is taken from.
 * Open fields sit on fieldStack with their ranges on openRanges, and bookmarks, revisions,
 * comments and OLE links gathered during the walk are resolved afterwards. pushContext and
 * restoreState swap this state around nested stories, and pushStyle must pair with popStyle.
 */
package emo.fc.export;

import emo.commonkit.format.NumberParser;
import emo.commonkit.link.FileLink;
import emo.doc.attr.common.DefaultAttrs;
import app.doors.AttributeTable;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.fc.html.DocumentState;
import emo.fc.d.charfmt.DocFormatConstants;
import emo.fc.convert.FileContext;
import emo.fc.convert.OleEmbedExtractor;
import emo.fc.convert.ShapeUtil;
import emo.simpletext.edit.TextRun;
import emo.simpletext.segment.TextSegment;
import emo.simpletext.style.TextStyle;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style.IntArrayList;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import orge.dom4j.Document;
import org.dom4j.Element;
import orge.html.sax.IProcessor;
import emo.commonkit.format.NumberParser2;
import emo.fc.html.DocumentState;
import emo.fc.html.StyleParser;
import emo.fc.html.StyleParser;
import emo.fc.loader.GrowableCharBuffer;
import emo.simpletext.style.RangeStyle;
import emo.wp.funcs.list.BNUtility;
import java.util.List;
import java.util.Random;
import com.android.a.a.g;
import emo.commonkit.font.FontDescriptor;
import emo.book.model.DocumentStore;
import emo.book.model.Workbook;
import emo.commonkit.font.FontNameUtil;
import emo.doc.attr.common.ExportConstants;
import emo.ebeans.ThemeColors;
import emo.fc.para.FileUtil2;
import emo.wp.model.WpTextUtils;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.fc.convert.ShapeUtil;
import emo.layout.ColorHelper;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.group.Slide;
import emo.resource.slide.SlidePromptStrings;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.TextRangeElement;
import app.wp.control.TextObject;
import emo.wp.funcs.list.PListHandler;
import app.doors.IntHashtable2;
import emo.fc.loader.RunState;
import app.doors.Document2;
import emo.doors.settings.PropertyWriter;
import emo.drawing.shape.ShapeObject;
import emo.fc.para.CellUtil;
import emo.resource.object.file.PropertiesConstantsObj;
import emo.resource.object.slide.ActionSlideConstanceObj;
import emo.resource.label.MiscLabels;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.TextLeafElement;
import org.dom4j.Node;
import emo.commonkit.ChartAttributes;
import emo.fc.core.TextRunBuffer;
import emo.editor.control.EditorController;
import emo.doc.model.Paragraph;
import emo.interfacekit.table.TableUtils;
import emo.wp.model.AuxSheetUtil;
import emo.book.model.SheetView;
import emo.simpletext.model.TextRangeElement;
import app.doors.DocumentRegistry;
import emo.fc.common.StringUtil;
import java.util.Enumeration;
import emo.fc.html.IDocumentLayout;
import emo.wp.pastelink.LinkRangeHandler;

public abstract class AbstractDocumentImporter implements IProcessor {

  /**
   * Mode 2 only: the paragraph style set found by name in indexToParagraph by
   * applyBasedStyle(Element). parseBasedStyle clones it as the starting currentModel, and
   * processNode clears it on every call so each node starts without one.
   */
  protected SimpleAttributeSet baseParaStyle;
  protected DocumentState documentState;
  /**
   * Link key (attribute 6 of a u0032 entry) to its row in dataStore area 30, filled by
   * registerStyle in mode 2 and read when applyAttribute opens a hyperlink mark.
   */
  protected HashMap<String, Integer> nameIndex;
  /**
   * Mode 0 only: link name (attribute 0 of a u0032 entry) to a clone of that element.
   */
  protected HashMap<String, Object> attributeMap;
  /**
   * Mode 1: link key to the FileLink built by registerStyle; applyAttribute copies it into area 30
   * only when a hyperlink mark actually uses it.
   */
  protected Hashtable<String, FileLink> nameToAttribute;
  /**
   * Mode 0: link key to a clone of its u0032 element, turned into a FileLink by buildLinkTarget
   * when applyAttribute meets the key.
   */
  protected HashMap<String, Element> clonedElements;
  /**
   * Mode 2: for action links with the hyperlinkActions[7] prefix, the area-30 row they were
   * registered at (lastIndex) to the text after that prefix.
   */
  protected HashMap<Integer, String> idToName;
  protected String[] fontNames;
  protected String[] attrNames;
  protected String[] colorNames;
  /**
   * When set, parseParaAttributes called with isTemplate and no t0086 child resets currentModel to
   * a copy of the pageTemplate entry at lineSpacing.
   */
  protected boolean hasFieldResult;
  protected int lineSpacing;
  protected String sourceName;
  /**
   * Mode 2: attribute value of each top-level node to the paraCount it was processed with.
   */
  protected Hashtable<String, Integer> hiddenIndex;
  /**
   * Attribute value of a top-level node to its table of run styles; processNode picks one as
   * currentStyle.
   */
  protected Hashtable<String, IntHashtable2> nameToStyle;
  /**
   * Run styles of the current top-level node keyed by block number; processParagraphs takes the
   * entry at blockIndex for each run group.
   */
  protected IntHashtable2 currentStyle;
  protected Element currentElement;
  protected HashMap<String, String> attributeValues;
  protected Element sectionElement;
  protected HashMap<TextStyle, String> attrTexts;
  /**
   * Paragraph style sets keyed by the hashCode of their style name, consulted in mode 2 when
   * lookupIndex finds no index for the name.
   */
  protected HashMap<Integer, SimpleAttributeSet> indexToParagraph;
  protected int fieldDepth;
  public ShapeUtil errorHandler;
  protected boolean fieldTypesEnabled;
  /**
   * Paragraph counter that advance keeps in 0..9, wrapping to 0 on the tenth paragraph.
   */
  private int counter;
  /**
   * Set once readBookmarks stores any bookmark in bookmarkTable; buildBookmarks walks that table
   * only when it is set.
   */
  private boolean fieldPending;
  /**
   * Number of open fields; fieldStack.elementAt(bookmarkCounter - 1) is the innermost. Every push
   * (beginItem, insertHyperlink) increments it and popItem decrements it before removing that
   * element, so it equals fieldStack.size() between calls.
   */
  private int bookmarkCounter;
  /**
   * The field most recently looked at. Many methods reassign it as a side effect (applyEventMarks,
   * appendText, finishItem, popItem), so after other calls it cannot be assumed to be the
   * innermost field.
   */
  private NodeInfo currentField;
  /**
   * Range last created or looked up by handleEvent.
   */
  private TextSegment currentRange;
  /**
   * Column of the next field range in dataStore area 64; handleEvent assigns it to the new range
   * and increments it.
   */
  private int nextRangeId;
  protected HashMap<String, Element> autoshapeElements;
  protected HashMap<String, Long> nameToLong;
  protected HashMap<String, Long> endOffsets;
  protected ArrayList<String> nameList;
  protected boolean commentPending;
  protected HashMap<String, Element> anchorElements;
  protected ArrayList<Float> floatValues;
  protected Vector<String> bulletNames;
  protected IntArrayList bulletLevelList;
  protected IntArrayList bulletIndexList;
  /**
   * Kind of story being written, set by setMode: 0 to 4 flush paragraphs into bodyTree and 5 and 6
   * into dataStore (advance). markLevelUsed maps it to a flagArray slot, and wrapTextRange creates
   * a comment shape when it is 5 in mode 1.
   */
  protected int bulletKind;
  protected boolean hasBulletName;
  protected Hashtable<String, Integer> bulletNameIndexes;
  protected Hashtable<Integer, String> positionToName;
  protected DoorsRecord auxTable;
  public AttributeTable docSettings;
  protected boolean active;
  /**
   * Product mode 0, 1 or 2 as checked by setProductType; most readers branch on it (IMPORT_WORD is
   * 1, IMPORT_OTHER is 2).
   */
  protected int importMode;
  /**
   * Initials of the comment being read; insertCommentByKey sets it and advance puts it into the
   * comment title.
   */
  private String bookmarkName;
  /**
   * Names of the active revisions, parallel to insertedStyles: addRevision adds to both at the
   * same index and every removal removes from both.
   */
  private ArrayList<String> insertedNames;
  /**
   * Revision records from createRevision, parallel to insertedNames; applyInsertRevision and
   * applyDeleteRevision pack four ints of each into a style's revision attribute.
   */
  private ArrayList<int[]> insertedStyles;
  private int elementSeq;
  /**
   * Run style saved before a t0086 property inside a revision; applyInsertRevision registers it
   * once as the previous format and clears it.
   */
  private SimpleAttributeSet firstModel;
  /**
   * Paragraph style saved before a t0052 inside a revision; applyDeleteRevision registers it once
   * as the previous paragraph format and clears it.
   */
  private SimpleAttributeSet endParagraph;
  /**
   * Ids already returned by newRandomId; readColumnDefs creates it afresh for each list table.
   */
  private IntArrayList cachedPositions;
  private FileContext fieldRecord;
  private OleEmbedExtractor fieldResult;
  /**
   * True once the instruction of an ordinal-86 field has received text, until popItem closes that
   * field. It makes ordinal-66 fields visible to isVisibleItem, and while it is set, type-1
   * hyperlinks are written as fields by insertHyperlink rather than as link runs.
   */
  private boolean dirtyFlag;
  /**
   * Names of OLE links found by recordOleLink. bookmarkStarts, bookmarkEnds, oleLinkFlags and
   * bookmarkRanges hold the field start, field end, render flag and text box id at the same index,
   * and applyPasteLinks requires the first four to have equal sizes.
   */
  private Vector<String> bookmarkNameList;
  private Vector<Long> bookmarkStarts;
  private Vector<Long> bookmarkEnds;
  private IntArrayList oleLinkFlags;
  /**
   * OLE link name to the object id of the text box that holds its paired target range, filled by
   * markBookmarkRanges.
   */
  private Hashtable<String, Integer> bookmarkPositions;
  private IntArrayList bookmarkRanges;
  /**
   * Next column of dataStore area 33 for an EQ annotation run; processEqField stores the run there
   * and points the base run at it.
   */
  private int fieldCount;
  /**
   * One-based number of the next run group in the current top-level node; processNode resets it to
   * 1 and processParagraphs uses it and then increments it.
   */
  private int blockIndex;
  private String[] alignAttrNames;
  private String[] operatorNames;
  private String[] fontAttrNames;
  private String[] yesNoNames;
  private String[] kuohaoAttrNames;
  private String[] sortNames;
  /**
   * Based style name of the active hyperlink (from linkTargetMap or registerStyle);
   * applyBasedStyle(SimpleAttributeSet) applies it in mode 1 and applyHiddenAttribute clears it.
   */
  private String basedStyleName;
  /**
   * Model of the run group that ended a top-level node, used for that node's paragraph mark.
   */
  private SimpleAttributeSet firstRoot;
  /**
   * Model of the last run group read inside a field result; writeGroupMarker uses it for the
   * separator and then clears it.
   */
  private SimpleAttributeSet lastParagraph;
  /**
   * Number of comments stored so far: the column in dataStore area 65 and, plus one, the number in
   * the comment title.
   */
  private int commentIndex;
  private int sectionIndex;
  protected Document document;
  protected String documentName;
  protected DoorsRecord bodyTree;
  protected DoorsRecord dataStore;
  protected DoorsRecord docTableC;
  protected WPDocument wpDocumentCopy;
  // the record whose shapes are being linked (set by ShapeLoader.applySheetsAndShapes, read back by buildTextShape); differs from dataStore, the loader's default document that buildTextShape saves and restores
  protected DoorsRecord currentDocument;
  protected AttributeStyleManager attrManager;
  protected DoorsDocument context;
  /**
   * Running character offset of the story being written: appendTextRun adds each queued run's
   * length, each flush sets it to the end of the written row, and setMode starts it at the story's
   * region. Field, bookmark, comment and shape positions are all taken from it.
   */
  protected long fieldSerial;
  /**
   * Offset where the next flushed row starts; writeText returns the new end, which advance stores
   * here and in fieldSerial.
   */
  protected long endOffset;
  /**
   * Number of t0107 anchors queued in annotationElements and offsetsA for commitSections.
   */
  protected int annotationCount;
  /**
   * Number of t0108 anchors queued in elementsB and offsetsB for commitTables.
   */
  protected int depthLevel;

  private final int typeNone = 0;
  private final int typeBegin = 1;
  private final int typeSeparate = 2;
  private final int typeEnd = 3;

  /**
   * Next row of bodyTree to write: advance, appendParagraph and insertObjectElement use it as the
   * row index and then increment it.
   */
  protected int fontSizeHalfPoints = 111;
  /**
   * Row of bodyTree where the current story started: setMode 3 and 4 copy fontSizeHalfPoints here,
   * and commitSections, commitTables and processRows compare it with fontSizeHalfPoints to tell
   * whether rows were written.
   */
  protected int charCount = 111;
  /**
   * Runs queued for the paragraph being built: parallel modelList and stringList with counter
   * entries, plus primaryModel for the paragraph itself. writeText turns them into one row and
   * reset empties them.
   */
  protected DocumentState composeContext = new DocumentState();
  /**
   * Unit of lengths in the source, passed to ColorUtil.convertUnit; set by setUnit or by setValue
   * with the key unit.
   */
  protected String unitName = "pt";
  protected double zoomFactor = 1.0;
  private Vector<Element> startElements = new Vector<>();
  private Vector<Element> endElements = new Vector<>();
  private Vector<Long> startPositions = new Vector<>();
  private Vector<Long> endPositions = new Vector<>();
  /**
   * Bookmarks read by readBookmarks, keyed by the reference id of their u0072 link; buildBookmarks
   * places them with the user-data start and end offsets stored under the same key.
   */
  private Hashtable<String, Bookmark> bookmarkTable = new Hashtable<>();
  private Hashtable<String, Long> bookmarkStartMap = new Hashtable<>();
  private Hashtable<String, Long> bookmarkEndMap = new Hashtable<>();

  /**
   * Open fields, outermost first; see bookmarkCounter.
   */
  private Vector<NodeInfo> fieldStack = new Vector<>();
  /**
   * Ranges of the open fields that are written as ranges (isVisibleItem), innermost last;
   * handleEvent(0) pushes and popItem pops.
   */
  private Vector<TextSegment> openRanges = new Vector<>();
  /**
   * Outermost field ranges only; nested ranges are linked under their parent by linkRanges
   * instead.
   */
  protected Vector<TextSegment> rangeList = new Vector<>();
  /**
   * Field behind each range, read by linkRanges to check where the parent started and whether it
   * has ended.
   */
  private Hashtable<TextSegment, NodeInfo> rangeItems = new Hashtable<>();

  /**
   * Bookmark name to the first offset recorded for it (recordPosition).
   */
  protected Hashtable<String, Long> bookmarkStartOffsets = new Hashtable<>();
  /**
   * Bookmark name to the last offset recorded for it.
   */
  protected Hashtable<String, Long> bookmarkEndOffsets = new Hashtable<>();
  /**
   * Target bookmark names paired by index with bookmarkSources; buildBookmarks, markBookmarkRanges
   * and applyPasteLinks read these pairs.
   */
  protected Vector<String> bookmarkTargets = new Vector<>();
  protected Vector<String> bookmarkSources = new Vector<>();

  /**
   * Mark name to its type text, filled by applyAttribute through the alias attributeMap2 so
   * applyHiddenAttribute can tell which kind of mark ends.
   */
  private Hashtable<String, String> attributeAliases = new Hashtable<>();
  /**
   * OLE_LINK frame targets of mode-1 hyperlinks (registerStyle); buildBookmarks keeps an OLE_LINK
   * bookmark only when its name appears here.
   */
  private Vector<String> attributeNames = new Vector<>();

  /**
   * Style index to a RunState whose model is copied when a style is applied in mode 1 with
   * applyChange set.
   */
  protected IntHashtable2 pageTemplate = new IntHashtable2(12);
  /**
   * Run style being built. pushStyle saves it and continues with a copy, popStyle restores it, and
   * most readers change it in place.
   */
  protected SimpleAttributeSet currentModel = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
  protected HashMap<String, Element> elementLookup = new HashMap<>();
  protected HashMap<String, String> fontNameMap = new HashMap<>();

  private HashMap<String, String> fontFamilies = new HashMap<>();
  private HashMap<String, String> bookmarkAliases = new HashMap<>();

  /**
   * Style indexes referenced by paragraphs or runs, each added once.
   */
  protected IntArrayList bodyBuffer = new IntArrayList();
  /**
   * hashCode of a style name to its index, read by lookupIndex.
   */
  protected IntHashtable2 indexMap = new IntHashtable2(12);
  /**
   * Link key to its based style name, read when applyAttribute opens the link.
   */
  private Hashtable<String, String> linkTargetMap = new Hashtable<>();

  /**
   * Saved currentModel values; see pushStyle and popStyle.
   */
  private Stack<SimpleAttributeSet> modelStack = new Stack<>();

  /**
   * Offset where the next data-store story starts. pushContext recomputes it, wrapTextRange and
   * restoreState clear its lower 32 bits, and advance in modes 5 and 6 keeps it at the end of the
   * story.
   */
  protected long byteOffset = 5764607523034234880L;
  /**
   * First dataStore row of the text box or object text being written.
   */
  protected int fontIndex = 251;
  /**
   * Next dataStore row to write: advance in modes 5 and 6 writes there and increments it, so
   * [fontIndex, endCharIndex) is the text just written.
   */
  protected int endCharIndex = 251;

  /**
   * Saved reader state, one entry for each pushContext not yet matched by restoreState.
   */
  protected Stack<emo.fc.export.DocumentState> contextStack = new Stack<>();

  protected final int stateIdle = 0;
  protected final int stateBegin = 1;
  protected final int stateSeparate = 2;
  private final int stateEnd = 3;
  private final int stateNested = 4;
  protected final int stateResult = 5;
  protected final int stateClosed = 6;

  /**
   * Next row of auxTable, used by advance while auxDepth is positive.
   */
  protected int auxIndex = 251;
  protected int nestingLevel = 0;

  /**
   * setProductType throws IllegalArgumentException for a mode outside 0..2, so no importer is
   * built with an unknown mode.
   */
  public AbstractDocumentImporter(int mode) {
    setProductType(mode);
  }

  /**
   * Innermost open field range, or null when none is open.
   */
  private TextSegment peekRange() {
    int size = this.openRanges.size();
    if (size > 0) {
      return openRanges.elementAt(size - 1);
    }
    return null;
  }

  /**
   * Drops the innermost open field range; nothing happens when none is open.
   */
  private void popRange() {
    int size = this.openRanges.size();
    if (size > 0) {
      openRanges.removeElementAt(size - 1);
    }
  }

  // Makes the innermost open field the current one, or clears it when none is open.
  private void restoreCurrentField() {
    if (bookmarkCounter > 0) {
      currentField = fieldStack.elementAt(bookmarkCounter - 1);
    } else {
      currentField = null;
    }
  }

  /**
   * For an innermost open field of ordinal 86, appends a hidden field-code switch \l "n", where n
   * is read from the tab stop with the largest position in the paragraph's tabset. Example: tabs
   * at 72 and 144 where the 144 tab gives 3 append \l "3". Without a tabset n stays 1, and a value
   * of 0 appends nothing. processNode calls it after a t0080 result and before finishItem.
   */
  private void addTabLeader() {
    try {
      if (bookmarkCounter > 0) {
        currentField = fieldStack.elementAt(bookmarkCounter - 1);
        int level = 1;
        if (currentField.ordinal == 86) {
          String insert = "\\l \"";
          short[] tabs = attrManager.getTabset(composeContext.primaryModel);
          if (tabs != null) {
            int num = AttributeUtils.countAttrs(tabs);
            float value = -1.0f;
            // Keeps the tab with the greatest position; for equal positions the first one stays.
            for (int i = 0; i < num; i++) {
              float more = AttributeUtils.getFloatAttr(tabs, i);
              if (more > value) {
                level = AttributeTextBuilder.getHighByteAttr(tabs, i); // choice: getTabLevel is the leader: the first-commit method is addTabLeader, and a leader of 0 (none) adds no switch
                value = more;
              }
            }
          }
          if (level == 0) {
            return;
          }
          // A leading space is added only when the instruction does not already end with one.
          if (!currentField.text.endsWith(" ")) {
            insert = " \\l \"";
          }
          insert = insert + String.valueOf(level) + "\"";
          // A copy is hidden and flagged so that currentModel keeps its visible state.
          SimpleAttributeSet style = currentModel.copy();
          setFieldFlags(style, 0);
          appendTextRun(style, insert);
        }
      }
    } catch (Exception e) {
      ShapeUtil.logException(e);
    }
  }

  /**
   * Parses a field of ordinal 69, reached from popItem, whose instruction contains the document
   * identifier tested below and an \a switch. Text after the last \a holding \r gives render 1,
   * holding \t or \h gives render 0, otherwise the field is ignored. Example: ... "OLE_LINK1" \a
   * \r records OLE_LINK1 with render 1, the field start, the current fieldSerial as its end and -1
   * as text box id.
   */
  private void recordOleLink() {
    try {
      if (currentField.text.length() == 0) {
        return;
      }
      if (currentField.text.indexOf("Word.Document") < 0) {
        return;
      }
      int begin = currentField.text.lastIndexOf("\\a");
      if (begin < 0) {
        return;
      }
      String head = currentField.text.substring(0, begin).trim();
      String tail = currentField.text.substring(begin).trim();
      tail = tail.toLowerCase();
      int render;
      if (tail.indexOf("\\r") >= 0) {
        render = 1;
      } else if (tail.indexOf("\\t") >= 0 || tail.indexOf("\\h") >= 0) {
        render = 0;
      } else {
        return;
      }
      // The name runs from the last OLE_LINK before \a to the end of that part, minus one trailing
      // quote.
      int ole_linkPos = head.lastIndexOf("OLE_LINK");
      if (ole_linkPos > -1) {
        String name = head.substring(ole_linkPos);
        if (name.endsWith("\"")) {
          name = name.substring(0, name.length() - 1);
        }
        // The five lists are created together, so appending needs all of them present.
        if (this.bookmarkNameList != null && bookmarkStarts != null && bookmarkEnds != null && oleLinkFlags != null && bookmarkRanges != null) {
          this.bookmarkNameList.addElement(name);
        } else {
          this.bookmarkNameList = new Vector<String>();
          bookmarkStarts = new Vector<Long>();
          bookmarkEnds = new Vector<Long>();
          oleLinkFlags = new IntArrayList();
          bookmarkRanges = new IntArrayList();
          this.bookmarkNameList.addElement(name);
        }
        bookmarkStarts.addElement(currentField.startPos);
        bookmarkEnds.addElement(fieldSerial);
        oleLinkFlags.append(render);
        // Stays -1 until markBookmarkRanges finds a text box that holds the field.
        bookmarkRanges.append(-1);
      }
    } catch (Exception e) {
      // On failure every list is emptied, so they keep equal lengths for applyPasteLinks.
      if (this.bookmarkNameList != null) {
        this.bookmarkNameList.clear();
        bookmarkStarts.clear();
        bookmarkEnds.clear();
        oleLinkFlags.clear();
        bookmarkRanges.clear();
      }
      ShapeUtil.logException(e);
    }
  }

  /**
   * Fields of ordinal 62: an instruction starting with "EQ \*" after trimming and upper-casing
   * goes to processEqField, any other to applyEqField.
   */
  private void processField() {
    if (currentField.text.trim().toUpperCase().startsWith("EQ \\*")) {
      processEqField();
    } else {
      applyEqField();
    }
  }

  // Reads the jc, Font:, hps and up switches of an "EQ \*" field and stores the
  // annotation text together with the base text run.
  private void processEqField() {
    try {
      // v is cut after each switch is found, so the switches are searched in the order jc, Font:,
      // hps, up, each search starting past the previous match.
      String v = currentField.text;
      String textStr = "";
      String varName = "";
      int hjust = 1;
      int fontID = 0;
      float ypt = 1.0F;
      float fontSizePt = 10.0F;

      // The jc value maps 3 to 1, 4 to 2 and anything else to 0: "jc2 " gives 0, "jc4 " gives 2.
      // Without a following space the value must end at a backslash, else it stays 1 and so
      // becomes 0. With no jc switch hjust stays 1.
      String attr = "jc";
      int br = v.indexOf(attr);
      if (br > 0) {
        v = v.substring(br + 2);
        br = v.indexOf(" ");
        if (br > 0) {
          hjust = NumberParser2.parseInt(v.substring(0, br).trim());
          v = v.substring(br + 1);
        } else {
          br = v.indexOf("\\");
          if (br <= 0) {
            hjust = 1;
          } else {
            hjust = NumberParser2.parseInt(v.substring(0, br).trim());
            v = v.substring(br + 1);
          }
        }
        if (hjust != 3 && hjust != 4) {
          hjust = 0;
        } else {
          hjust -= 2;
        }
      }

      // The font name ends at the next quote, or at the next backslash when no quote follows;
      // Font:Serif" gives Serif.
      attr = "Font:";
      br = v.indexOf(attr);
      String fontName = "";
      if (br > 0) {
        v = v.substring(br + attr.length());
        br = v.indexOf("\"");
        if (br > 0) {
          fontName = v.substring(0, br);
          v = v.substring(br + 1);
        } else {
          br = v.indexOf("\\");
          if (br <= 0) {
            fontName = "";
          } else {
            fontName = v.substring(0, br).trim();
            v = v.substring(br + 1);
          }
        }
      }

      // hps is in half points: hps20 gives a 10-point annotation font, and without hps it stays
      // 10.
      attr = "hps";
      br = v.indexOf(attr);
      if (br > 0) {
        v = v.substring(br + attr.length());
        br = v.indexOf(" ");
        if (br > 0) {
          fontSizePt = NumberParser2.parseFloat(v.substring(0, br).trim()) / 2.0F;
          v = v.substring(br + 1);
        } else {
          br = v.indexOf("\\");
          if (br > 0) {
            fontSizePt = NumberParser2.parseFloat(v.substring(0, br).trim()) / 2.0F;
            v = v.substring(br + 1);
          }
        }
      }

      // The up value is the number before the next "(": " 9(" gives 9; the default is 1.
      attr = "up";
      br = v.indexOf(attr);
      if (br > 0) {
        v = v.substring(br + attr.length());
        br = v.indexOf("(");
        if (br > 0) {
          ypt = NumberParser2.parseFloat(v.substring(0, br).trim());
        }
      }

      // The annotation text sits inside the last "(" and its ")", and the base text follows the
      // next comma (or semicolon) up to ")". Example: the remainder " 9(ha),xy)" gives textStr ha
      // and varName xy.
      br = v.lastIndexOf("(");
      if (br > 0) {
        v = v.substring(br + 1);
        br = v.indexOf(")");
        if (br > 0) {
          textStr = v.substring(0, br).trim();
        }
      }

      br = v.indexOf(",");
      if (br > 0) {
        v = v.substring(br + 1);
        br = v.indexOf(")");
        if (br > 0) {
          varName = v.substring(0, br);
        }
      } else {
        br = v.indexOf(";");
        if (br > 0) {
          v = v.substring(br + 1);
          br = v.indexOf(")");
          if (br > 0) {
            varName = v.substring(0, br);
          }
        }
      }

      // Without base text nothing is written.
      if (varName.length() < 1) {
        return;
      }
      // Accent index: a trailing digit 0..4, else taken from the accented vowels table.
      if (varName.length() > 0 && textStr.length() > 0) {
        char[] vs = textStr.toCharArray();
        int len = vs.length;
        boolean flag = false;
        int temp = len;
        // A final digit above 4 resets the index to 0; when several characters match the table,
        // the last match sets it.
        if (Character.isDigit(vs[--temp])) {
          fontID = vs[temp] - '0';
          if (fontID < 0 || fontID > 4) {
            fontID = 0;
          }
          flag = true;
        }
        if (!flag) {
          for (int x = 0; x < len; x++) {
            int fontType = DocFormatConstants.accentedVowels.length;
            for (int y = 0; y < fontType; y++) {
              if (vs[x] == DocFormatConstants.accentedVowels[y]) {
                fontID = y % 4 + 1;
              }
            }
          }
        }
      }

      // The base run takes the style of the recorded piece holding the last occurrence of varName.
      // Pieces are the texts appendText stored while the instruction was open, so summing their
      // lengths maps an instruction offset to its piece.
      SimpleAttributeSet style = currentModel;
      br = currentField.text.lastIndexOf(varName);
      String sss;
      if (br > 0) {
        int size = currentField.names.size();
        if (size > 0) {
          int index = 0;
          for (int i = 0; i < size; i++) {
            sss = currentField.names.elementAt(i);
            if (br >= index && br < index + sss.length()) {
              style = currentField.styles.elementAt(i);
              break;
            }
            index += sss.length();
          }
        }
      }
      // The annotation color comes from the piece holding the first occurrence of textStr;
      // Integer.MIN_VALUE marks a piece without an explicit font color.
      br = currentField.text.indexOf(textStr);
      int color = 0;
      if (br > 0) {
        int size = currentField.names.size();
        if (size > 0) {
          int index = 0;
          for (int i = 0; i < size; i++) {
            sss = currentField.names.elementAt(i);
            if (br >= index && br < index + sss.length()) {
              color = attrManager.getFontColorRGB(currentField.styles.elementAt(i));
              if (attrManager.getFontColor(currentField.styles.elementAt(i)) == null) {
                color = Integer.MIN_VALUE;
              }
              break;
            }
            index += sss.length();
          }
        }
      }
      // The base run is flagged for any field still written as a range, then queued as visible
      // text.
      applyEventMarks(style);
      appendTextRun(style, varName);
      if (textStr.length() < 1) {
        return;
      }
      // Raise relative to the base font size: up 9 over a 10.5-point base gives 9 - 10.5 + 1 =
      // -0.5.
      float delta = ypt - attrManager.getFontSize(style, composeContext.primaryModel) + 1.0F;
      TextRun mar = new TextRun();
      mar.setStyleIndex(hjust);
      mar.setSize(delta);
      mar.setText(textStr);
      mar.setFontId(fontID);
      mar.applyAttributes(document2, fontName, fontSizePt, color);
      // The annotation run goes to dataStore area 33 at the next fieldCount column, and attribute
      // 32733 on the same set object just queued as the base run holds that column.
      dataStore.setValue(33, fieldCount++, mar);
      AttributeTextBuilder.setAttribute(style, 32733, fieldCount - 1);
    } catch (Exception e) {
      ShapeUtil.logException(e);
    }
  }
    /**
     * Table whose area 52 holds list definitions and areas 53 onward their level styles, read by
     * relinkStyleBindings and copyStyleEntry.
     */
    protected DoorsRecord workbookHolder;
    /**
     * Model document where positions and elements are created; insertObjectElement and
     * wrapTextRange point it at wpDocumentCopy while they write and set it back afterwards.
     */
    protected WPDocument document2;
    protected HashMap<String, String> fontNames2 = fontNameMap; // choice: the base creates the word-to-web font name map as fontNameMap

    private void applyEqField() {
        try {
            String fieldText = this.currentField.text;
            String unitedText = "";
            // Arguments are the text between "(" and ")", split at the first ","
            int openParen = fieldText.indexOf("(");
            int comma = fieldText.indexOf(",");
            int closeParen = fieldText.lastIndexOf(")");

            int aboveLength = 0;
            if(openParen > 0 && comma > openParen && closeParen > comma) {
                int argStart = openParen + 1;
                String firstArg = fieldText.substring(argStart, comma);
                int secondStart = comma + 1;
                String secondArg = fieldText.substring(secondStart, closeParen);
                int acIndex = fieldText.indexOf("\\ac");
                int adIndex = fieldText.indexOf("\\ad");
                float fontSize;
                if(acIndex <= 0 && adIndex <= 0) {
                    int upIndex = fieldText.indexOf("\\up");
                    if(upIndex > 0) {
                        SimpleAttributeSet fieldAttrs = this.currentModel;
                        fontSize = 10.5F;
                        // 40 and 41 are the character codes of "(" and ")".
                        int innerOpen1 = firstArg.indexOf(40);
                        int innerClose1 = firstArg.indexOf(41);
                        int innerOpen2 = secondArg.indexOf(40);
                        int innerClose2 = secondArg.indexOf(41);
                        if(innerOpen1 > 0 && innerClose1 > innerOpen1) {
                            int upStart = firstArg.indexOf("\\up") + 3;
                            if(upStart < innerOpen1) {
                                fontSize = NumberParser2.parseFloat(firstArg.substring(upStart, innerOpen1).trim());
                            }

                            int innerStart = innerOpen1 + 1;
                            unitedText = unitedText + firstArg.substring(innerStart, innerClose1);
                            // aboveLength counts the characters taken from the first argument: ab
                            // gives 2, and unitedText becomes abcd once the second argument's
                            // inner text is added.
                            aboveLength = innerClose1 - innerOpen1 - 1;
                            int pieceCount = this.currentField.names.size();
                            if(pieceCount > 0) {
                                // Offset of the inner text within the whole instruction, used to
                                // find the piece whose style applies.
                                int textPos = innerStart + openParen + 1;
                                int offset = 0;

                                for(int i = 0; i < pieceCount; ++i) {
                                    String piece = this.currentField.names.elementAt(i);
                                    if(textPos >= offset && textPos < offset + piece.length()) {
                                        fieldAttrs = this.currentField.styles.elementAt(i);
                                        break;
                                    }

                                    offset += piece.length();
                                }
                            }
                        }

                        if(innerOpen2 > 0 && innerClose2 > innerOpen2) {
                            unitedText = unitedText + secondArg.substring(innerOpen2 + 1, innerClose2);
                        }

                        // When the first argument had no inner brackets, all the united text
                        // counts as the upper part.
                        if(aboveLength == 0) {
                            aboveLength = unitedText.length();
                        }

                        if(fieldAttrs != null) {
                            fontSize = this.attrManager.getFontSize(fieldAttrs, this.composeContext.primaryModel);
                        } else {
                            fieldAttrs = this.currentModel;
                            this.attrManager.setFontSize(fieldAttrs, fontSize);
                        }

                        if(unitedText.length() > 0) {
                            this.applyEventMarks(fieldAttrs);
                            this.appendTextRun(fieldAttrs, unitedText);
                            this.attrManager.setIsUnitedChar(fieldAttrs, true);
                            String latinNameForFC;
                            // The united font name is the Latin name when attribute -58 is present
                            // and the run is not far-east script, otherwise the Asian name; both
                            // united names receive it.
                            if(AttributeTextBuilder.hasAttribute(fieldAttrs, -58, this.document2) && !this.attrManager.isFarEastScript(fieldAttrs)) {
                                latinNameForFC = this.attrManager.getLatinNameForFC(fieldAttrs);
                            } else {
                                latinNameForFC = this.attrManager.getAsiaNameForFC(fieldAttrs);
                            }

                            this.attrManager.setUnitedAsiaFontName(fieldAttrs, latinNameForFC);
                            this.attrManager.setUnitedLatinFontName(fieldAttrs, latinNameForFC);
                            this.attrManager.setUnitedCharFontSize(fieldAttrs, fontSize);
                            this.attrManager.setUnitedCharAboveLength(fieldAttrs, aboveLength);
                            this.attrManager.setUnitedCharZoom(fieldAttrs, this.attrManager.getCharZoom(fieldAttrs));
                        }
                    } else {
                        SimpleAttributeSet fieldAttrs = this.currentModel;
                        this.appendTextRun(this.currentField.styles.size() > 0 ? this.currentField.styles.elementAt(0) : fieldAttrs, firstArg.concat(secondArg));
                    }
                } else {
                    // When StyleParser.hasText accepts the first argument, the arguments swap
                    // along with their start offsets, so the enclosed text comes from the second
                    // argument and the enclosure from the first. Example: \ac(O,1) writes 1
                    // enclosed by O.
                    if(StyleParser.hasText(firstArg)) {
                        int tmpStart = argStart;
                        argStart = secondStart;
                        secondStart = tmpStart;
                        String tmpText = firstArg;
                        firstArg = secondArg;
                        secondArg = tmpText;
                    }

                    SimpleAttributeSet fieldAttrs = this.currentModel;
                    int pieceCount = this.currentField.names.size();
                    int circleStyle = 1;
                    fontSize = 10.5F;
                    // The text style comes from the piece holding argStart; the enclosure's piece
                    // gives the size and, with character position type 2 under attribute -292,
                    // enclosure style 2.
                    if(pieceCount > 0) {
                        int offset = 0;

                        int k;
                        for(k = 0; k < pieceCount; ++k) {
                            String elementAt = this.currentField.names.elementAt(k);
                            if(argStart >= offset && argStart < offset + elementAt.length()) {
                                fieldAttrs = this.currentField.styles.elementAt(k);
                                break;
                            }

                            offset += elementAt.length();
                        }

                        offset = 0;

                        for(k = 0; k < pieceCount; ++k) {
                            String piece = this.currentField.names.elementAt(k);
                            if(secondStart >= offset && secondStart < offset + piece.length()) {
                                SimpleAttributeSet circleAttrs = this.currentField.styles.elementAt(k);
                                if(AttributeTextBuilder.hasAttribute(circleAttrs, -292, this.document2) && this.attrManager.getCharPositionType(circleAttrs) == 2) {
                                    circleStyle = 2;
                                }

                                fontSize = this.attrManager.getFontSize(circleAttrs, this.composeContext.primaryModel);
                                break;
                            }

                            offset += piece.length();
                        }
                    }

                    this.attrManager.setFarEastScript(fieldAttrs, true);
                    if(firstArg.length() > 0) {
                        this.applyEventMarks(fieldAttrs);
                        this.appendTextRun(fieldAttrs, firstArg);
                        float textFontSize = this.attrManager.getFontSize(fieldAttrs, this.composeContext.primaryModel);
                        // Style 1 resizes the text to the enclosure's size; the ratio uses the
                        // text size read before that change, so an enclosure of 10.5 over text of
                        // 14 gives 0.75.
                        if(circleStyle == 1) {
                            this.attrManager.setFontSize(fieldAttrs, fontSize);
                        }

                        this.attrManager.setCircledCharStyle(fieldAttrs, circleStyle);
                        this.attrManager.setCircle(fieldAttrs, secondArg);
                        this.attrManager.setCircleSize(fieldAttrs, fontSize / textFontSize);
                    }
                }
            } else if(openParen > 0 && closeParen > openParen) {
                // A single bracket pair: the inner text is written in the first piece's style.
                String innerText = fieldText.substring(openParen + 1, closeParen);
                if(innerText.length() > 0) {
                    SimpleAttributeSet defaultAttrs = this.currentModel;
                    this.appendTextRun(this.currentField.styles.size() > 0 ? this.currentField.styles.elementAt(0) : defaultAttrs, innerText);
                }
            }

        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /**
     * Fields of ordinal 107: writes the display text that follows the macro name. The pieces are
     * joined, 11 skips the word MACROBUTTON, leading spaces are skipped, and the name ends at the
     * next space (argEnd). The piece crossing argEnd contributes its tail without leading spaces;
     * every later piece is written whole except a lone backslash, and a leading * MERGEFORMAT (13
     * characters) is cut off.
     */
    private void applyMacroButton() {
        try {
            int pieceCount = this.currentField.names.size();
            if(pieceCount > 0) {
                String fullText = "";

                for(int i = 0; i < pieceCount; ++i) {
                    fullText = fullText + this.currentField.names.elementAt(i);
                }

                String upperText = fullText.toUpperCase();
                int keywordPos = upperText.indexOf("MACROBUTTON");
                if(keywordPos >= 0) {
                    keywordPos += 11;
                    String afterKeyword = fullText.substring(keywordPos);
                    int leadSpaces = 0;
                    if(afterKeyword.length() > 0) {
                        do {
                            if(afterKeyword.charAt(leadSpaces) != 32) {
                                break;
                            }

                            ++leadSpaces;
                        } while (leadSpaces < afterKeyword.length());
                    }

                    int argStart = keywordPos + leadSpaces;
                    String argText = afterKeyword.trim();
                    int spacePos = argText.indexOf(" ");
                    int argEnd;
                    if(spacePos < 0) {
                        argEnd = argStart + argText.length();
                    } else {
                        argEnd = argStart + spacePos;
                    }

                    // Example: pieces "MACROBUTTON Go " and "Click here" give argEnd 14; the first
                    // piece's one-character tail is a space and writes nothing, then "Click here"
                    // is written in its own style.
                    boolean needAppend = true;
                    int charsVisited = 0;

                    for(int k = 0; k < pieceCount; ++k) {
                        String piece = this.currentField.names.elementAt(k);
                        charsVisited += piece.length();
                        if(charsVisited > argEnd) {
                            if(needAppend) {
                                int pieceLength = piece.length();
                                int overlap = charsVisited - argEnd;
                                String tail = piece.substring(pieceLength - overlap);

                                int lead;
                                for(lead = 0; tail.charAt(lead) == 32 && ++lead < overlap; ) {
                                }

                                String value = tail.substring(lead);
                                if(value.length() > 0) {
                                    this.appendTextRun(this.currentField.styles.elementAt(k), value);
                                }

                                needAppend = false;
                            } else if(!piece.equals("\\")) {
                                String upperPiece = piece.toUpperCase();
                                if(upperPiece.startsWith("* MERGEFORMAT")) {
                                    piece = piece.substring(13).trim();
                                }

                                if(piece.length() > 0) {
                                    this.appendTextRun(this.currentField.styles.elementAt(k), piece);
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /**
     * Drops active revisions of type 12, the format revision addRevision creates for t0206 inside
     * runs, once a run group is done; stepping i back rechecks the entry that slid into the
     * removed slot.
     */
    private void removeDeletedRevisions() {
        if(this.insertedStyles != null && this.insertedStyles.size() > 0) {
            int size = this.insertedStyles.size();

            for(int i = 0; i < size; ++i) {
                int[] styleAttrs = this.insertedStyles.get(i);
                int revType = this.attrManager.getRevisionType(styleAttrs, 0);
                if(revType == 12) {
                    this.insertedStyles.remove(i);
                    this.insertedNames.remove(i);
                    --size;
                    --i;
                }
            }
        }

    }

    /**
     * Reads the level character styles of each w0003 entry (one attribute naming a list id known
     * to bulletNameIndexes) from the automatic numbering template, then detaches the template's
     * u0051 entry from the document.
     */
    private void applyAutoNumberStyles() {
        Element autoNumberSet = this.findTemplateElement("UOF/式样集/自动编号集");
        if(autoNumberSet != null) {
            List children = autoNumberSet.elements();
            int count = children == null ? 0 : children.size();

            for(int k = 0; k < count; ++k) {
                Element owner = (Element)children.get(k);
                if("w0003".equals(owner.attributeValue("locID"))) {
                    String[] attrList = ColorUtil.splitList(owner.attributeValue("attrList"));
                    if(attrList.length == 1) {
                        String value = owner.attributeValue(attrList[0]);
                        if(StyleParser.hasText(value)) {
                            Integer index = this.bulletNameIndexes.get(value);
                            if(index != null) {
                                this.readCharStyles(owner, index.intValue());
                            }
                        }
                    }
                }
            }

            Element parent = autoNumberSet.getParent();
            parent = parent.getParent();
            parent.detach();
        }

    }

    /**
     * Returns a random int not yet in cachedPositions and records it; a collision draws a new
     * value and the scan goes on. cachedPositions must already exist, which readColumnDefs
     * ensures.
     */
    private int newRandomId() {
        Random generator = new Random();
        int id = generator.nextInt();
        int count = this.cachedPositions.size();
        if(count > 0) {
            for(int i = 0; i < count; ++i) {
                if(id == this.cachedPositions.at(i)) {
                    id = generator.nextInt();
                    i = 0;
                }
            }
        }

        this.cachedPositions.append(id);
        return id;
    }

    /**
     * Run after the whole document is read: each list row whose definition named another list
     * (positionToName) is pointed at that list's row, and each of its nine level styles (areas 53
     * to 61) still missing gets a clone from the referenced row. Example: row 3 naming a list at
     * row 1 gets index 1 and its empty levels cloned from row 1.
     */
    private void relinkStyleBindings() {
        if(this.bulletNameIndexes != null && this.bulletNameIndexes.size() > 0) {
            if(this.positionToName != null && this.positionToName.size() > 0) {
                int count = this.workbookHolder.rowLength(52);

                for(int i = 0; i < count; ++i) {
                    String name = this.positionToName.get(i);
                    if(name != null) {
                        Integer index = this.bulletNameIndexes.get(name);
                        if(index != null) {
                            RangeStyle rangeStyle = (RangeStyle)this.workbookHolder.getObject(52, i);
                            if(rangeStyle != null) {
                                rangeStyle.setIndex(index.intValue());

                                // Fill missing levels from the referenced entry
                                for(int level = 0; level < 9; ++level) {
                                    if(this.workbookHolder.getObject(53 + level, i) == null) {
                                        TextStyle sourceStyle = (TextStyle)this.workbookHolder.getObject(53 + level, index.intValue());
                                        if(sourceStyle != null) {
                                            this.workbookHolder.setObject(53 + level, i, sourceStyle.clone());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Appends a copy of list row srcRow to area 52 and returns its row, or -1 when srcRow is
     * empty. The copy points at srcRow, or at srcRow's own target when it has one, gets a fresh
     * random start id, and copies one level when tabbed or all nine otherwise; level levelIndex of
     * the copy gets targetIndex through setLevel. parseBullet uses it for restarted lists.
     */
    private int copyStyleEntry(int srcRow, int levelIndex, int targetIndex) {
        int result = -1;
        RangeStyle srcRange = (RangeStyle)this.workbookHolder.getObject(52, srcRow);
        if(srcRange != null) {
            int newRow = this.workbookHolder.rowLength(52);
            RangeStyle newRange = (RangeStyle)srcRange.clone();
            if(srcRange.getIndex() > -1) {
                newRange.setIndex(srcRange.getIndex());
            } else {
                newRange.setIndex(srcRow);
            }

            newRange.setStart(this.newRandomId());
            int rowCount = 1;
            newRange.setCompact(true);
            this.workbookHolder.setObject(52, newRow, newRange);
            if(!newRange.isTabbed()) {
                rowCount = 9;
            }

            for(int i = 0; i < rowCount; ++i) {
                TextStyle originStyle = (TextStyle)this.workbookHolder.getObject(53 + i, srcRow);
                if(originStyle != null) {
                    TextStyle newStyle = (TextStyle)originStyle.clone();
                    this.workbookHolder.setObject(53 + i, newRow, newStyle);
                    if(levelIndex == i && targetIndex > -1) {
                        newStyle.setLevel(targetIndex);
                    }
                }
            }

            result = newRow;
        }

        return result;
    }

    /**
     * Mode 1, for a text box with object id targetRow whose text spans [start, end). A recorded
     * OLE link whose field range lies inside the box stores targetRow in bookmarkRanges, and one
     * whose paired target bookmark lies inside (first pairing only) maps its name to targetRow in
     * bookmarkPositions. Example: a box over [1000, 1200) holds a field over [1010, 1050) but not
     * one over [900, 1050).
     */
    private void markBookmarkRanges(int targetRow, long start, long end) {
        try {
            int count = -1;
            if(this.bookmarkNameList != null) {
                count = this.bookmarkNameList.size();
            }

            int sourceCount = this.bookmarkSources.size();
            if(count > 0 && sourceCount > 0) {
                if(this.bookmarkPositions == null) {
                    this.bookmarkPositions = new Hashtable<>();
                }

                for(int i = 0; i < count; ++i) {
                    String elementAt = this.bookmarkNameList.elementAt(i);
                    long bookmarkStart = this.bookmarkStarts.elementAt(i).longValue();
                    long bookmarkEnd = this.bookmarkEnds.elementAt(i).longValue();
                    // The field end must be below end and above its start, so an empty field range
                    // never matches.
                    if(bookmarkEnd > bookmarkStart && bookmarkStart >= start && bookmarkEnd < end) {
                        this.bookmarkRanges.set(i, targetRow);
                    }

                    if(this.bookmarkPositions.get(elementAt) == null) {
                        for(int k = 0; k < sourceCount; ++k) {
                            String source = this.bookmarkSources.elementAt(k);
                            if(elementAt.equalsIgnoreCase(source)) {
                                String targetName = this.bookmarkTargets.elementAt(k);
                                long targetStart;
                                if(this.bookmarkStartOffsets.get(targetName) != null) {
                                    targetStart = this.bookmarkStartOffsets.get(targetName).longValue();
                                } else {
                                    targetStart = -1L;
                                }

                                long targetEnd;
                                if(this.bookmarkEndOffsets.get(targetName) != null) {
                                    targetEnd = this.bookmarkEndOffsets.get(targetName).longValue();
                                } else {
                                    targetEnd = -1L;
                                }

                                if(targetEnd >= targetStart && targetStart > -1L && targetStart >= start && targetEnd < end) {
                                    this.bookmarkPositions.put(elementAt, targetRow);
                                }
                                break;
                            }
                        }
                    }
                }

            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /**
     * Writes a type-1 hyperlink as a field in mode 1 while dirtyFlag is set: pushes an ordinal-66
     * field, writes "{" and the hidden instruction Hyperlink \l "tooltip", then switches to the
     * result with "|". The field stays open; applyHiddenAttribute closes it through popItem when
     * the link mark ends. Copies of the saved model keep the hidden flags out of the result text.
     */
    private void insertHyperlink(FileLink link) {
        try {
            SimpleAttributeSet savedModel = this.currentModel.copy();
            ++this.bookmarkCounter;
            this.currentField = new NodeInfo();
            this.currentField.type = 19;
            this.fieldStack.addElement(this.currentField);
            this.currentField.startPos = this.fieldSerial;
            this.currentField.ordinal = 66;
            this.currentField.isEmpty = true;
            this.handleEvent(0);
            String instruction = "Hyperlink \\l \"" + link.getTooltip() + "\"";
            this.currentModel = savedModel.copy();
            this.setFieldFlags(this.currentModel, 0);
            this.appendTextRun(this.currentModel, instruction);
            this.currentField.type = 20;
            this.currentField.endPos = this.fieldSerial;
            this.currentModel = savedModel.copy();
            this.handleEvent(1);
            this.currentModel = savedModel;
        } catch (Exception e) {
        }

    }

    /**
     * Turns a format such as %1.%2. into text plus placeholder offsets: each % is removed and the
     * digit after it becomes a zero-based level (character minus 49, so 1 gives 0). Example:
     * %1.%2. becomes the characters 0 . 1 . with offsets 1 and 3, the one-based positions of the
     * placeholders. Only nine offsets are kept, and a final % with nothing after it is only
     * removed.
     */
    private void parseFormatPlaceholders(TextStyle textStyle, String text) {
        GrowableCharBuffer buffer = new GrowableCharBuffer(text);
        byte[] offsets = new byte[9];
        int length = text.length();

        int current = 0;
        int refIndex = 0;

        // Each "%" is removed and the following digit becomes a zero-based level index
        while(current < length) {
            if('%' != buffer.charAt(current)) {
                ++current;
                continue;
            }

            int next = current + 1;
            buffer.delete(current, next);
            if(current >= buffer.length()) {
                break;
            }

            buffer.setCharAt(current, (char)(buffer.charAt(current) - 49));
            if(refIndex >= 0 && refIndex < 9) {
                offsets[refIndex] = (byte)next;
                ++refIndex;
            }
            // The buffer lost one character, so the bound shrinks with it; current stays on the
            // converted digit, which is no longer %.
            --length;
        }

        textStyle.setChars(buffer.toCharArray());
        textStyle.setDataBytes(offsets);
    }

    /**
     * Every field character is flagged; flags 0 also hides it, the form used for instructions and
     * markers, while other values mark visible result text.
     */
    private void setFieldFlags(SimpleAttributeSet attrs, int flags) {
        this.attrManager.setIsField(attrs, true);
        if(flags == 0) {
            this.attrManager.setFieldHidden(attrs, true);
        }

    }

    /**
     * Mode 1: works out which tab stops this paragraph removes from its based style. A base tab
     * missing from the paragraph's tabset is listed, and the first-line indent of the paragraph's
     * list level, unless it is already a tab, is inserted before the first larger listed tab or at
     * the end. With keepExisting false the paragraph's tabset is emptied first, so every base tab
     * is listed. Example: base tabs 36 and 72, paragraph tab 72, list indent 18 give 18 and 36.
     */
    private void applyTabStops(SimpleAttributeSet attrs, boolean keepExisting) {
        try {
            float indentAttr = -1.0F;
            int bnIndex;
            byte bnLevel;
            short[] tabSet;
            // Only a paragraph with list attribute -10, a list index and level, and a level style
            // not flagged supplies the indent.
            if(AttributeTextBuilder.hasAttribute(attrs, -10, this.document2)) {
                bnIndex = this.attrManager.getBNIndex(attrs);
                if(bnIndex > -1) {
                    bnLevel = this.attrManager.getBNLevel(attrs);
                    if(bnLevel > -1) {
                        TextStyle levelStyle = BNUtility.getSysListLevel(this.document2, bnIndex, bnLevel);
                        if(levelStyle != null && !levelStyle.isFlagged()) {
                            indentAttr = levelStyle.getFirstLineIndentValue();
                        }
                    }
                }
            }

            float[] deletedTabs = null;
            int deletedCount = 0;
            int currentSize;
            if(keepExisting) {
                tabSet = this.attrManager.getTabset(attrs);
                currentSize = AttributeUtils.countAttrs(tabSet);
                if(indentAttr != -1.0F) {
                    for(int i = 0; i < currentSize; ++i) {
                        if(indentAttr == AttributeUtils.getFloatAttr(tabSet, i)) {
                            indentAttr = -1.0F;
                        }
                    }
                }
            } else {
                this.attrManager.setTabset(attrs, new short[0]);
                currentSize = 0;
                tabSet = null;
            }

            int baseIndex = this.attrManager.getBasedStyle(attrs);
            if(baseIndex > -1) {
                short[] baseStyle = this.attrManager.getStyle(baseIndex);
                if(baseStyle != null) {
                    SimpleAttributeSet baseAttrs = new SimpleAttributeSet(baseStyle);
                    short[] baseTabset = this.attrManager.getTabset(baseAttrs);
                    int baseSize = AttributeUtils.countAttrs(baseTabset);
                    // One extra slot leaves room for the indent.
                    deletedTabs = new float[baseSize + 1];
                    deletedCount = 0;

                    // Tabs of the based style that this paragraph does not define are recorded as deleted
                    for(int i = 0; i < baseSize; ++i) {
                        float baseValue = AttributeUtils.getFloatAttr(baseTabset, i);
                        boolean isNewTab = true;

                        for(int k = 0; k < currentSize; ++k) {
                            float currValue = AttributeUtils.getFloatAttr(tabSet, k);
                            if(baseValue == currValue) {
                                isNewTab = false;
                                break;
                            }
                        }

                        if(isNewTab) {
                            if(indentAttr != -1.0F) {
                                if(indentAttr < baseValue) {
                                    deletedTabs[deletedCount++] = indentAttr;
                                    indentAttr = -1.0F;
                                } else if(indentAttr == baseValue) {
                                    indentAttr = -1.0F;
                                }
                            }

                            deletedTabs[deletedCount++] = baseValue;
                        }
                    }
                }
            }

            // An indent larger than every listed tab, or one with no based style at all, is added
            // last.
            if(indentAttr != -1.0F) {
                if(deletedTabs == null) {
                    deletedTabs = new float[1];
                }

                deletedTabs[deletedCount++] = indentAttr;
            }

            if(deletedTabs != null && deletedCount > 0) {
                float[] result = new float[deletedCount];

                for(int i = 0; i < deletedCount; ++i) {
                    result[i] = deletedTabs[i];
                }

                this.attrManager.setDeletedTabset(attrs, result);
            }

        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }
    /**
     * Values of importMode tested by the readers below.
     */
    protected static final int IMPORT_WORD = 1;
    protected static final int IMPORT_OTHER = 2;
    /**
     * Row of the active link in dataStore area 30, -1 when none: registerStyle uses it as the next
     * free row in mode 2, applyAttribute sets it when a hyperlink mark opens, and appendTextRun
     * stamps runs with it through applyBasedStyle.
     */
    private int lastIndex;

    /**
     * For each w0004 child with three attributes (level, count, base), updates the level style
     * already stored at dataStore area 53 + level - 1, column styleIndex. Example: level 3, count
     * 3 and base 1 set count 3 and marker 1 on area 55; a base of 0, or one not below the
     * zero-based level, unlocks the style instead. Mode 2 also merges a font color scheme.
     */
    private void readCharStyles(Element self, int styleIndex) {
        List elements = self.elements();
        int size = (elements == null ? 0 : elements.size());
        for (int i = 0; i < size; i++) {
            Element e = (Element) elements.get(i);
            String tag = e.attributeValue("locID");
            if ("w0004".equals(tag)) {
                String[] attrNames = ColorUtil.splitList(e
                        .attributeValue("attrList"));
                int count = attrNames.length;
                if (count == 3) {
                    int level = ColorUtil.parseInt(
                            e.attributeValue(attrNames[0]), 0) - 1;
                    if (level > -1 && level < 9) {
                        TextStyle style = (TextStyle) dataStore.getValue(53
                                + level, styleIndex);
                        if (style != null) {
                            String numValue = e.attributeValue(attrNames[1]);
                            if (StyleParser.hasText(numValue)) {
                                int len = ColorUtil.parseInt(numValue, -1);
                                // A positive count also gives the style an empty ranges array when
                                // it has none.
                                if (len > 0) {
                                    style.setCount(len);
                                    if (style.getRanges() == null) {
                                        style.setRanges(new short[0]);
                                    }
                                }
                            }
                            String baseValue = e.attributeValue(attrNames[2]);
                            if (StyleParser.hasText(baseValue)) {
                                int base = ColorUtil.parseInt(baseValue, -1);
                                if (base > 0 && base < level) {
                                    style.setMarker((byte) base);
                                } else {
                                    style.setLocked(false);
                                }
                            }
                            if (importMode == IMPORT_OTHER) {
                                readFontColor(e, style);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 读出字体数据
     */
    private void readFontData(Element self, FontDescriptor font,
                              byte gulim) {
        // Builds the font's extra data: byte 0 is the character set, and a w0034 child with six
        // values appends them as big-endian ints, 25 bytes in all, so a value of 258 adds 0, 0, 1,
        // 2. A w0033 child with ten values sets the panose bytes, each truncated to a byte.
        // Without w0034 the data is the single character-set byte.
        List elements = self.elements();
        int size = elements.size();
        byte[] data = null;
        for (int i = 0; i < size; i++) {
            Element e = (Element) elements.get(i);
            String tag = e.attributeValue("locID");
            if ("w0033".equals(tag)) {
                String[] attrNames = ColorUtil.splitList(e
                        .attributeValue("attrList"));
                int count = attrNames.length;
                if (count == 10) {
                    byte[] texture = new byte[10];
                    for (int k = 0; k < 10; k++) {
                        String value = e.attributeValue(attrNames[k]);
                        int number = NumberParser2.parseInt(value, 0);
                        texture[k] = (byte) number;
                    }
                    font.setPanose(texture);
                }
            } else if ("w0034".equals(tag)) {
                String[] attrNames = ColorUtil.splitList(e
                        .attributeValue("attrList"));
                int count = attrNames.length;
                if (count == 6) {
                    // first byte, then six big-endian ints
                    data = new byte[25];
                    data[0] = gulim;
                    String value = e.attributeValue(attrNames[0]);
                    int w = NumberParser2.parseInt(value, 0);
                    data[1] = (byte) ((w >> 24) & 0xff);
                    data[2] = (byte) ((w >> 16) & 0xff);
                    data[3] = (byte) ((w >> 8) & 0xff);
                    data[4] = (byte) (w & 0xff);
                    value = e.attributeValue(attrNames[1]);
                    w = NumberParser2.parseInt(value, 0);
                    data[5] = (byte) ((w >> 24) & 0xff);
                    data[6] = (byte) ((w >> 16) & 0xff);
                    data[7] = (byte) ((w >> 8) & 0xff);
                    data[8] = (byte) (w & 0xff);
                    value = e.attributeValue(attrNames[2]);
                    w = NumberParser2.parseInt(value, 0);
                    data[9] = (byte) ((w >> 24) & 0xff);
                    data[10] = (byte) ((w >> 16) & 0xff);
                    data[11] = (byte) ((w >> 8) & 0xff);
                    data[12] = (byte) (w & 0xff);
                    value = e.attributeValue(attrNames[3]);
                    w = NumberParser2.parseInt(value, 0);
                    data[13] = (byte) ((w >> 24) & 0xff);
                    data[14] = (byte) ((w >> 16) & 0xff);
                    data[15] = (byte) ((w >> 8) & 0xff);
                    data[16] = (byte) (w & 0xff);
                    value = e.attributeValue(attrNames[4]);
                    w = NumberParser2.parseInt(value, 0);
                    data[17] = (byte) ((w >> 24) & 0xff);
                    data[18] = (byte) ((w >> 16) & 0xff);
                    data[19] = (byte) ((w >> 8) & 0xff);
                    data[20] = (byte) (w & 0xff);
                    value = e.attributeValue(attrNames[5]);
                    w = NumberParser2.parseInt(value, 0);
                    data[21] = (byte) ((w >> 24) & 0xff);
                    data[22] = (byte) ((w >> 16) & 0xff);
                    data[23] = (byte) ((w >> 8) & 0xff);
                    data[24] = (byte) (w & 0xff);
                }
            }
        }
        if (data == null) {
            data = new byte[1];
            data[0] = gulim;
        }
        font.setExtraData(data);
    }

    /**
     * Merges the font color scheme from each w0027/w0030 child holding a single value 0..7 into
     * the level style's ranges, or uses it as the ranges when the style has none.
     */
    private void readFontColor(Element self, TextStyle style) {
        List elements = self.elements();
        SimpleAttributeSet attrs = new SimpleAttributeSet(
                DefaultAttrs.DEFAULT);
        int size = elements.size();
        for (int i = 0; i < size; i++) {
            Element e = (Element) elements.get(i);
            String tag = e.attributeValue("locID");
            if ("w0027".equals(tag)) {
                List es = e.elements();
                if (e != null) {
                    int count = es.size();
                    for (int j = 0; j < count; j++) {
                        Element child = (Element) es.get(j);
                        tag = child.attributeValue("locID");
                        if ("w0030".equals(tag)) {
                            String[] attrNames = ColorUtil.splitList(child
                                    .attributeValue("attrList"));
                            int num = attrNames.length;
                            if (num == 1) {
                                String value = child
                                        .attributeValue(attrNames[0]);
                                if (StyleParser.hasText(value)) {
                                    int colorVal = NumberParser2.parseInt(
                                            value, -1);
                                    if (colorVal >= 0 && colorVal <= 7) {
                                        attrManager.setFontColorScheme(
                                                attrs, colorVal);
                                        short[] old = style.getRanges();
                                        style.setRanges(old == null ? attrs
                                                .getAttributes(document2)
                                                : AttributeTextBuilder
                                                .mergeRecords(old, attrs
                                                        .getAttributes(document2)));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads one border side from self and returns its line record, or an empty array when the line
     * type is unknown or the width is not positive. There are two layouts: six attributes (type,
     * dash, width, distance, color, shadow) and five (type, width, distance, color, shadow).
     * Distance and shadow go into attrs' existing border setting, and the distance is skipped in
     * mode 2.
     */
    private short[] readBorder(Element self, SimpleAttributeSet attrs,
                               int mode, int side) {
        short[] rec = attrManager.getBorderSetting(attrs);
        String[] attrNames = ColorUtil.splitList(self
                .attributeValue("attrList"));
        float width = 0f;
        int lineType = 0;
        g color = null;
        int attrNum = attrNames.length;
        // side: 0 left, 1 top, 2 right, 3 bottom
        if (attrNum == 6) {
            String value = self.attributeValue(attrNames[0]);
            if (value != null && value.length() > 0) {
                lineType = ColorUtil.parseLineType(value,
                        self.attributeValue(attrNames[1])); // choice: the UOF line/dash name pair reader
                if (lineType == -1) {
                    return new short[0];
                }
            }
            value = self.attributeValue(attrNames[2]);
            if (value != null && value.length() > 0) {
                width = (float) ColorUtil.convertUnit(
                        ColorUtil.parseFloat(value, 0f), unitName);
            }
            if (mode != IMPORT_OTHER) {
                value = self.attributeValue(attrNames[3]);
                if (value != null && value.length() > 0) {
                    float dis = (float) ColorUtil.convertUnit(
                            ColorUtil.parseFloat(value, 0f), unitName);
                    // The six-attribute layout clamps the distance to 0..31: 40 gives 31 and -2
                    // gives 0.
                    dis = dis < 0 ? 0 : (dis > 31 ? 31 : dis);
                    switch (side) {
                        case 1:
                            rec = attrManager.setBorderDistanceTop(rec,
                                    dis);
                            break;
                        case 2:
                            rec = attrManager.setBorderDistanceRight(rec,
                                    dis);
                            break;
                        case 3:
                            rec = attrManager.setBorderDistanceBottom(
                                    rec, dis);
                            break;
                        case 0:
                            rec = attrManager.setBorderDistanceLeft(rec,
                                    dis);
                            break;
                    }
                }
            }
            value = self.attributeValue(attrNames[4]);
            if (value != null && value.length() > 0) {
                color = ColorUtil.parseColor(value);
                if (color == null) {
                    color = g.j;
                }
            }
            value = self.attributeValue(attrNames[5]);
            if (value != null && value.length() > 0) {
                if (ColorUtil.isTrue(value)) {
                    rec = attrManager.setBorderHasShadow(rec, true);
                }
            }
        } else if (attrNum == 5) {
            String value = self.attributeValue(attrNames[0]);
            if (value != null && value.length() > 0) {
                lineType = ColorUtil.parseLineType(value, null); // choice: the line-type name reader of the six-attribute branch above, here without a dash attribute (none gives -1)
                if (lineType == -1) {
                    return new short[0];
                }
            }
            value = self.attributeValue(attrNames[1]);
            if (value != null && value.length() > 0) {
                width = (float) ColorUtil.convertUnit(
                        ColorUtil.parseDouble(value, 0.0), unitName);
            }
            if (mode != IMPORT_OTHER) {
                value = self.attributeValue(attrNames[2]);
                if (value != null && value.length() > 0) {
                    float dis = (float) ColorUtil.convertUnit(
                            ColorUtil.parseDouble(value, -1.0), unitName);
                    // The five-attribute layout replaces a distance outside 0..31 with 1 for top
                    // and bottom or 4 for left and right: 40 on the left gives 4.
                    switch (side) {
                        case 1:
                            rec = attrManager
                                    .setBorderDistanceTop(rec,
                                            dis < 0 || dis > 31 ? 1 : dis);
                            break;
                        case 2:
                            rec = attrManager
                                    .setBorderDistanceRight(rec,
                                            dis < 0 || dis > 31 ? 4 : dis);
                            break;
                        case 3:
                            rec = attrManager.setBorderDistanceBottom(
                                    rec, dis < 0 || dis > 31 ? 1 : dis);
                            break;
                        case 0:
                            rec = attrManager
                                    .setBorderDistanceLeft(rec,
                                            dis < 0 || dis > 31 ? 4 : dis);
                            break;
                    }
                }
            }
            value = self.attributeValue(attrNames[3]);
            if (value != null && value.length() > 0) {
                color = ColorUtil.parseColor(value);
                if (color == null) {
                    color = g.j;
                }
            }
            value = self.attributeValue(attrNames[4]);
            if (value != null && value.length() > 0) {
                if (ColorUtil.isTrue(value)) {
                    rec = attrManager.setBorderHasShadow(rec, true);
                }
            }
        }
        // The setting holding distance and shadow is stored first; rec is then replaced by the
        // line record built from type, width and color.
        attrManager.setBorderSetting(attrs, rec);
        if (width > 0) {
            rec = attrManager.setBorderLineType(lineType, null);
            rec = attrManager.setBorderWidth(width, rec);
            rec = attrManager.setBorderColor(color, rec);
        } else {
            return new short[0];
        }
        return rec;
    }

    /**
     * 根据XML元素生成简单样式对象
     */
    private void readParaAttrs(Element self, int styleIndex) {
        // Builds the TextStyle of one list level from a t0159 element and stores it in dataStore
        // at styleIndex. The attributes give the one-based level, the alignment (its index in
        // cellHorizontalAlignments becomes the spacing mode) and the follower (space 1, none 2).
        // Children give a symbol text (t0171), the character style (t0160), the level's paragraph
        // style (t0161), the number format (t0162), the format text (t0163), a symbol reference
        // (t0164), indents (t0165, t0166), the start value (t0167) and a wrap flag (t0168).
        TextStyle style = new TextStyle();
        int lvl = 0;
        try {
            List styleElements = self.elements();
            String[] attrNames = ColorUtil.splitList(self
                    .attributeValue("attrList"));
            int count = attrNames.length, index = 0;
            if (count == 3) {
                lvl = ColorUtil.parseInt(
                        self.attributeValue(attrNames[0]), 0) - 1;
                // A level outside 1..9 stores nothing.
                if (lvl < 0 || lvl > 8) {
                    return;
                }
                String value = self.attributeValue(attrNames[1]);
                if (StyleParser.hasText(value)) {
                    count = UofConstants.cellHorizontalAlignments.length;
                    for (int i = 0; i < count; i++) {
                        if (value
                                .equals(UofConstants.cellHorizontalAlignments[i])) {
                            style.setSpacingMode((byte) i);
                            break;
                        }
                    }
                }
                value = self.attributeValue(attrNames[2]);
                if ("space".equalsIgnoreCase(value)) {
                    style.setKind((byte) 1);
                } else if ("none".equalsIgnoreCase(value)) {
                    style.setKind((byte) 2);
                }
            }
            count = styleElements.size();
            boolean typeSetted = false;
            for (int i = 0; i < count; i++) {
                Element e = (Element) styleElements.get(i);
                String tag = e.attributeValue("locID");
                // A symbol text fixes the type to 23, so later t0162 and t0163 children are
                // skipped.
                boolean shouldBeHidden = "t0171".equals(tag);
                if (shouldBeHidden) {
                    String value = e.getText();
                    if (StyleParser.hasText(value)) {
                        typeSetted = true;
                        style.setType((byte) 23);
                        style.setChars(value.toCharArray());
                    }
                } else if ("t0160".equals(tag)) {
                    // The character style is read into currentModel, copied into the level style,
                    // and currentModel is reset for the next reader.
                    parseBasedStyle(e, true);
                    style.setRanges(currentModel
                            .getAttributes(document2));
                    currentModel.setAttributes(DefaultAttrs.DEFAULT); // choice: reset after the style takes its attributes, twin export2/AbstractDocumentLoader:1455-1456 (contains is a query on an int key)
                } else if ("t0161".equals(tag)) {
                    String value = e.getText();
                    if (StyleParser.hasText(value)) {
                        index = lookupIndex(value);
                        if (index > -1) {
                            style.setSequence(index);
                        }
                    }
                } else if (!typeSetted && "t0162".equals(tag)) {
                    String value = e.getText();
                    if (StyleParser.hasText(value)) {
                        byte type = toStyleCode(value);
                        if (type >= 0) {
                            style.setType(type);
                        }
                    }
                } else if (!typeSetted && "t0163".equals(tag)) {
                    String value = e.getText();
                    // With no format text, one placeholder for this level is used: zero-based
                    // level 1 gives %1., which parseFormatPlaceholders turns into placeholder 0
                    // followed by a dot.
                    if (value == null) {
                        value = "%" + lvl + ".";
                    } else if ("".equals(value)) {
                        style.setChars(new char[0]);
                        style.setDataBytes(new byte[9]);
                        style.setType((byte) 127);
                        continue;
                    }
                    parseFormatPlaceholders(style, value);
                } else if ("t0164".equals(tag)) {
                    String value = e.getText();
                    if (StyleParser.hasText(value)) {
                        if (attrTexts == null) {
                            attrTexts = new HashMap<TextStyle, String>();
                        }
                        // The symbol reference is resolved in parser once the graphics section has
                        // been loaded.
                        attrTexts.put(style, value);
                    }
                } else if ("t0165".equals(tag)) {
                    List styleAttrs = e.elements();
                    int attrNum = styleAttrs.size();
                    for (int j = 0; j < attrNum; j++) {
                        e = (Element) styleAttrs.get(j);
                        tag = e.attributeValue("locID");
                        if ("t0182".equals(tag)) {
                            List indents = e.elements();
                            int indentCount = indents.size();
                            for (int k = 0; k < indentCount; k++) {
                                e = (Element) indents.get(k);
                                tag = e.attributeValue("locID");
                                if ("t0185".equals(tag)) {
                                    attrNames = ColorUtil.splitList(e
                                            .attributeValue("attrList"));
                                    if (attrNames.length == 1) {
                                        String value = e
                                                .attributeValue(attrNames[0]);
                                        if (StyleParser
                                                .hasText(value)) {
                                            float indentValue = (float) ColorUtil
                                                    .convertUnit(
                                                            ColorUtil.parseFloat(
                                                                    value,
                                                                    0f),
                                                            unitName);
                                            // The left indent is converted to points and kept only
                                            // within plus or minus 1584.
                                            if (indentValue >= -1584.0F
                                                    && indentValue <= 1584.0F) {
                                                style.setLeftIndentValue(indentValue);
                                            }
                                        }
                                    }
                                }
                            }
                        } else if ("t0184".equals(tag)) {
                            List indents = e.elements();
                            int indentCount = indents.size();
                            for (int k = 0; k < indentCount; k++) {
                                e = (Element) indents.get(k);
                                tag = e.attributeValue("locID");
                                if ("t0189".equals(tag)) {
                                    attrNames = ColorUtil.splitList(e
                                            .attributeValue("attrList"));
                                    if (attrNames.length == 1) {
                                        String value = e
                                                .attributeValue(attrNames[0]);
                                        if (StyleParser
                                                .hasText(value)) {
                                            float indentValue = (float) ColorUtil
                                                    .convertUnit(
                                                            ColorUtil.parseFloat(
                                                                    value,
                                                                    0f),
                                                            unitName);
                                            if (indentValue >= -1584.0F
                                                    && indentValue <= 1584.0F) {
                                                // The t0189 value is stored as right indent = left
                                                // indent minus value: left 36 and value 18 give 18.
                                                style.setRightIndentValue(style
                                                        .getLeftIndentValue()
                                                        - indentValue);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if ("t0166".equals(tag)) {
                    String value = e.getText();
                    if (StyleParser.hasText(value)) {
                        float indentValue = (float) ColorUtil.convertUnit(
                                ColorUtil.parseFloat(value, 0f), unitName);
                        // The first-line indent is accepted only between 0 and 360.
                        if (indentValue >= 0 && indentValue <= 360) {
                            style.setFirstLineIndent(indentValue);
                        }
                    }
                } else if ("t0167".equals(tag)) {
                    String value = e.getText();
                    if (StyleParser.hasText(value)) {
                        style.setLevel(ColorUtil.parseInt(value, 1));
                    }
                } else if ("t0168".equals(tag)) {
                    attrNames = ColorUtil.splitList(e
                            .attributeValue("attrList"));
                    if (attrNames.length == 1) {
                        String value = e.attributeValue(attrNames[0]);
                        if (StyleParser.hasText(value)) {
                            if (ColorUtil.isTrue(value)) {
                                style.setWrapped(true);
                            }
                        }
                    }
                }
            }
            // Levels after the first are locked and marked with their zero-based level.
            if (lvl > 0) {
                style.setLocked(true);
                style.setMarker((byte) lvl);
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
        // Offsets default to nine zero bytes when no format text was read.
        if (style.getDataBytes() == null) {
            style.setDataBytes(new byte[9]);
        }
        // Mode 2 keeps every level in area 53; other modes use area 53 plus the zero-based level.
        if (importMode == IMPORT_OTHER) {
            dataStore.setValue(53,
                    styleIndex, style);
        } else {
            dataStore.setValue(53 + lvl, styleIndex,
                    style);
        }
    }

    /**
     * Builds the paragraph tabset from t0068 children with four attributes: position converted to
     * points, alignment from tabAlignments (unknown gives 4) and the leader as a number, appended
     * in document order. With no such child the tabset is set to null.
     */
    private void readTabset(Element self, SimpleAttributeSet attrs) {
        List styleElements = self.elements();
        int count = styleElements.size();
        short[] rec = null;
        for (int i = 0; i < count; i++) {
            Element e = (Element) styleElements.get(i);
            String tag = e.attributeValue("locID");
            if ("t0068".equals(tag)) {
                String[] attrNames = ColorUtil.splitList(e
                        .attributeValue("attrList"));
                int num = attrNames.length;
                if (num == 4) {
                    String value = e.attributeValue(attrNames[0]);
                    if (value != null && value.length() >= 0) {
                        float pos = (float) ColorUtil.convertUnit(
                                ColorUtil.parseFloat(value, 0f), unitName);
                        value = e.attributeValue(attrNames[1]);
                        int alignment = ColorUtil.indexOf(UofConstants.tabAlignments,
                                value);
                        if (alignment == -1) {
                            alignment = 4;
                        }
                        value = e.attributeValue(attrNames[2]);
                        int leader = ColorUtil.parseIntValue(value); // choice: the leader code as a number, as this package's AbstractUofWriter writes it (ColorUtil.getLeaderName) and AbstractDocumentLoader reads it back
                        rec = AttributeTextBuilder.appendAttributes(rec,
                                pos, alignment, leader);
                    }
                }
            }
        }
        attrManager.setTabset(attrs, rec);
    }

    /**
     * Called for each queued run while a link is active (lastIndex above -1). A run whose
     * autoshape value is -2 gets attribute 32728 = lastIndex unless the paragraph's special type
     * is -48, and in mode 1 a run without based style -307 takes the link's based style by name.
     */
    protected void applyBasedStyle(SimpleAttributeSet attrs) {
        if (lastIndex > -1) {
            byte type = (byte) attrManager.getAutoshape(attrs);
            if (type == -2) {
                if (attrManager
                        .getParaSpecialType(composeContext.primaryModel) != -48) {
                    AttributeTextBuilder.setAttribute(attrs, 32728,
                            lastIndex);
                }
            }
            if (importMode == IMPORT_WORD) {
                if (!AttributeTextBuilder.hasAttribute(attrs, -307,
                        document2)) {
                    if (StyleParser.hasText(basedStyleName)) {
                        int index = lookupIndex(basedStyleName);
                        if (index >= 0) {
                            attrManager.setBasedStyle(attrs, index);
                        }
                    }
                }
            }
        }
    }
    /**
     * t0107 anchor elements waiting for commitSections, parallel to offsetsA, which holds their
     * offsets.
     */
    private Vector<Element> annotationElements = new Vector<>();

    /**
     * t0108 anchor elements waiting for commitTables, parallel to offsetsB.
     */
    private Vector<Element> elementsB = new Vector<>();
    private Vector<Long> offsetsA = new Vector<>();

    private Vector<Long> offsetsB = new Vector<>();

    protected boolean[] flagArray = new boolean[7]; // piece 1's stateFlags slot

    /**
     * Reads a t0059 numbering reference with attributes list id, level, restart flag and start
     * value. The level is clamped to 0..9: 0 removes numbering in modes 0 and 1 and only hides the
     * number in mode 2, other levels become zero-based (3 gives 2). With paragraphIndex above -1
     * (a style definition) the reference is queued in bulletNames, bulletLevelList and
     * bulletIndexList; otherwise the id is resolved through bulletNameIndexes, a restart copies
     * the list with copyStyleEntry, and list row and level go on attrSet.
     */
    private void parseBullet(Element el, SimpleAttributeSet attrSet, int paragraphIndex) {
        int num;
        String str;
        String[] texAlignList = ColorUtil.splitList(el.attributeValue("attrList"));
        if (texAlignList.length == 4) {
            num = FileUtil2.clamp(
                    ColorUtil.parseInt(el.attributeValue(texAlignList[1]), 1),
                    0,
                    9);
            if (num == 0) {
                if (this.importMode != 2) {
                    this.attrManager.setBNIndex(attrSet, -1);
                    return;
                }
                this.attrManager.setHideBulletNumber(attrSet, true);
            } else {
                if (this.importMode == 2) {
                    this.attrManager.setHideBulletNumber(attrSet, false);
                }
                num -= 1;
            }
            str = el.attributeValue(texAlignList[0]);
            if (StyleParser.hasText(str)) {
                this.hasBulletName = true;
                if (paragraphIndex > -1) {
                    if (StyleParser.hasText(str)) {
                        if (this.bulletNames == null) {
                            this.bulletNames = new Vector<>();
                            this.bulletLevelList = new IntArrayList();
                            this.bulletIndexList = new IntArrayList();
                        }
                        this.bulletNames.add(str);
                        this.bulletLevelList.add(num);
                        this.bulletIndexList.add(paragraphIndex);
                    }
                } else if (this.bulletNameIndexes != null) {
                    Integer index = this.bulletNameIndexes.get(str);
                    if (index != null) {
                        int intValue = index;
                        if (ColorUtil.isTrue(el.attributeValue(texAlignList[2]))) {
                            intValue = copyStyleEntry(
                                    intValue,
                                    num,
                                    ColorUtil.parseInt(el.attributeValue(texAlignList[3]), 1));
                        }
                        this.attrManager.setBNIndex(attrSet, intValue);
                        this.attrManager.setBNLevel(attrSet, (byte) num);
                        // Mode 2 sets active when the level style used is not of type 23, the
                        // t0171 symbol type.
                        if (this.importMode == 2) {
                            TextStyle style = (TextStyle) this.dataStore.getRaw(53 + num, intValue);
                            if (style != null && style.getType() != 23) {
                                this.active = true;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the anchor of a t0107 (isAnnotation) or t0108 note: records its offset and element
     * for the later story pass, sets note type 2 or 1, and writes the custom mark from the single
     * attribute (text type 2) or NOTE_MARK (text type 1). currentModel is restored afterwards so
     * the note attributes stay on the anchor only.
     */
    private void parseNote(Element el, boolean isAnnotation) {
        String[] texAlignList = ColorUtil.splitList(el.attributeValue("attrList"));
        if (texAlignList.length == 1) {
            SimpleAttributeSet saveCurrentAttributeSet = this.currentModel.copy();
            if (isAnnotation) {
                this.attrManager.setNoteType(this.currentModel, 2);
                this.offsetsA.addElement(this.fieldSerial);
                this.annotationElements.addElement(el);
                this.annotationCount += 1;
            } else {
                this.attrManager.setNoteType(this.currentModel, 1);
                this.offsetsB.addElement(this.fieldSerial);
                this.elementsB.addElement(el);
                this.depthLevel += 1;
            }
            String attributeValue = el.attributeValue(texAlignList[0]);
            if (StyleParser.hasText(attributeValue)) {
                this.attrManager.setNoteTextType(this.currentModel, 2);
            } else {
                this.attrManager.setNoteTextType(this.currentModel, 1);
                attributeValue = ExportConstants.NOTE_MARK;
            }
            appendText(attributeValue);
            this.currentModel = saveCurrentAttributeSet;
        }
    }

    /**
     * Flags a run by the outermost field still written as a range (isEmpty and isVisibleItem):
     * hidden code inside its instruction (type 19), result text after its separator (type 20). It
     * leaves currentField at the last field checked.
     */
    private void applyEventMarks(SimpleAttributeSet simpleSet) {
        try {
            if (this.bookmarkCounter > 0) {
                int last = this.bookmarkCounter - 1;
                for (int i = 0; i <= last; i++) {
                    this.currentField = this.fieldStack.elementAt(i);
                    if (this.currentField.isEmpty && isVisibleItem()) {
                        if (this.currentField.type == 19) {
                            setFieldFlags(simpleSet, 0);
                            return;
                        } else {
                            if (this.currentField.type == 20) {
                                setFieldFlags(simpleSet, 1);
                                return;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * When revisions are active and the style has none yet, stores all of them newest first, four
     * ints each: entries A then B give B's four followed by A's four.
     */
    private SimpleAttributeSet applyInsertRevision(SimpleAttributeSet attrSet) {
        if (this.insertedNames == null || this.insertedNames.size() <= 0 || this.attrManager.getRevision(attrSet) != null) {
            return attrSet;
        }
        int len = this.insertedStyles.size();
        int[] revisionData = new int[len * 4];
        int i;
        int[] entry;
        // copy the entries in reverse order, four ints per entry
        for (i = 0; i < len; i++) {
            entry = this.insertedStyles.get(i);
            System.arraycopy(entry, 0, revisionData, ((len - 1) - i) * 4, 4);
        }
        this.attrManager.setRevision(attrSet, revisionData);
        // firstModel, when set, is registered as the previous format under attribute 16362 and
        // cleared, so only the first run after a t0086 gets it.
        if (this.firstModel != null) {
            AttributeTextBuilder.setAttribute(attrSet, 16362,
                    this.context.getAttributeStore().register(this.firstModel.getAttributes(this.document2), 268435470));
            this.firstModel = null;
        }
        return attrSet;
    }

    /**
     * Creates or finishes the range of the current field. 0 writes "{" at the field start
     * (beginItem sets startPos to fieldSerial first), creates the range with lock flag and
     * ordinal, stores it in area 64 and links it. 1 writes "|" at endPos and starts the body just
     * after it. 2 writes "}" at length and ends the range just after it. Example: a field opened
     * at 100 has "{" at 100 and starts there.
     */
    private void handleEvent(int i) {
        try {
            if (i == 0) {
                writeGroupMarker(0);
                this.currentRange = new TextSegment();
                this.currentRange.setSpanFlag(this.currentField.hasChildren); // choice: hasChildren holds the field start's 锁定 (locked); the UOF writer pair (export2/AbstractUofWriter:634, 2566, writeDomainStart) writes 锁定 from isSpanFlag; other importers set setSpanFlag here (FieldCodeConverter:2898)
                this.currentRange.setAuxFlag(false);
                this.currentRange.setLowFlags(this.currentField.ordinal);
                this.openRanges.add(this.currentRange);
                this.rangeItems.put(this.currentRange, this.currentField);
                this.currentRange.setIndex(this.nextRangeId);
                DoorsRecord doorsRecord = this.dataStore;
                int rangeId = this.nextRangeId;
                this.nextRangeId = rangeId + 1;
                doorsRecord.setValue(64, rangeId, this.currentRange);
                this.currentRange.setStartPosition(this.document2.createPosition(this.currentField.startPos, true));
                // Only an outermost range is listed in rangeList; nested ones are linked under
                // their parent.
                if (this.openRanges.size() == 1) {
                    this.rangeList.addElement(this.currentRange);
                    return;
                }
                linkRanges();
            } else if (i == 1) {
                writeGroupMarker(1);
                this.currentRange = peekRange();
                if (this.currentRange != null) {
                    this.currentRange.setBodyPosition(this.document2.createPosition(this.currentField.endPos + 1L, false));
                }
            } else if (i == 2) {
                writeGroupMarker(2);
                this.currentRange = peekRange();
                if (this.currentRange != null) {
                    this.currentRange.setEndPosition(this.document2.createPosition(this.currentField.length + 1L, false));
                }
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /**
     * Same packing as applyInsertRevision for a paragraph style, with endParagraph registered as
     * the previous paragraph format.
     */
    private SimpleAttributeSet applyDeleteRevision(SimpleAttributeSet attrSet) {
        if (this.insertedNames == null || this.insertedNames.size() <= 0 || this.attrManager.getRevision(attrSet) != null) {
            return attrSet;
        }
        int len = this.insertedStyles.size();
        int[] revisionData = new int[len * 4];
        int i;
        int[] entry;
        // copy the entries in reverse order, four ints per entry
        for (i = 0; i < len; i++) {
            entry = this.insertedStyles.get(i);
            System.arraycopy(entry, 0, revisionData, ((len - 1) - i) * 4, 4);
        }
        this.attrManager.setRevision(attrSet, revisionData);
        if (this.endParagraph != null) {
            AttributeTextBuilder.setAttribute(attrSet, 16362,
                    this.context.getAttributeStore().register(this.endParagraph.getAttributes(this.document2), 268435469));
            this.endParagraph = null;
        }
        return attrSet;
    }

    /**
     * Writes a hidden field marker run in currentModel: "{" for 0, "|" for 1, "}" otherwise. For
     * the separator with lastParagraph set, the marker takes that run group's style and
     * currentModel then goes back to the copy taken before.
     */
    private void writeGroupMarker(int i) {
        SimpleAttributeSet simpleSet;
        String str = "|";
        if (i == 0) {
            simpleSet = null;
            str = "{";
        } else if (i == 1) {
            if (this.lastParagraph != null) {
                simpleSet = this.currentModel.copy();
                this.currentModel = this.lastParagraph;
            } else {
                simpleSet = null;
            }
        } else {
            str = "}";
            simpleSet = null;
        }
        setFieldFlags(this.currentModel, 0);
        appendTextRun(this.currentModel, str);
        if (i == 1) {
            this.currentModel = simpleSet;
            this.lastParagraph = null;
        }
    }

    /**
     * Mark type codes shared by applyAttribute and applyHiddenAttribute: bookmark 0, annotation 1,
     * hyperlink 2, user-data 3, anything else -1; the match is exact and case-sensitive.
     */
    private int getMarkType(String str) {
        if ("hyperlink".equals(str)) {
            return 2;
        }
        if ("bookmark".equals(str)) {
            return 0;
        }
        if ("annotation".equals(str)) {
            return 1;
        }
        if ("user-data".equals(str)) {
            return 3;
        }
        return -1;
    }

    /**
     * Font family class names, ignoring case: roman 1, swiss 2, modern 3, script 4, decorative 5,
     * anything else 0.
     */
    private byte parseFontFamily(String str) {
        if ("roman".equalsIgnoreCase(str)) {
            return 1;
        }
        if ("swiss".equalsIgnoreCase(str)) {
            return 2;
        }
        if ("modern".equalsIgnoreCase(str)) {
            return 3;
        }
        if ("script".equalsIgnoreCase(str)) {
            return 4;
        }
        if ("decorative".equalsIgnoreCase(str)) {
            return 5;
        }
        return 0;
    }

    /**
     * Keeps the first offset seen for a bookmark and always moves its end: calls at 10 and then 25
     * give start 10 and end 25.
     */
    private void recordPosition(String str) {
        if (this.bookmarkStartOffsets.get(str) == null) {
            this.bookmarkStartOffsets.put(str, Long.valueOf(this.fieldSerial));
        }
        this.bookmarkEndOffsets.put(str, Long.valueOf(this.fieldSerial));
    }

    /**
     * Mode 1: reads document-field bookmarks from u0069/u0073 entries. An entry needs a u0072 link
     * with two attributes, the first giving the reference id; the u0070 flags set hide (inverted),
     * read-only (inverted) and print. The name is the 名称 attribute or else the u0071 node path
     * from its last slash, and always starts with @: the path a/b/c gives @/c. The bookmarks wait
     * in bookmarkTable for user-data positions.
     */
    private void readBookmarks(Element el) {
        String attributeValue;
        List<Element> elements = el.elements();
        if (elements != null) {
            int size = elements.size();
            Element element;
            for (int i = 0; i < size; i++) {
                element = (Element) elements.get(i);
                if ("u0069".equals(element.attributeValue("locID"))) {
                    List<Element> children;
                    Element el2;
                    String[] texAlignList2;
                    String str;
                    Element aHREFElement;

                    children = element.elements();
                    int count = children.size();
                    for (int j = 0; j < count; j++) {
                        el2 = (Element) children.get(j);
                        if ("u0073".equals(el2.attributeValue("locID"))) {
                            attributeValue = el2.attributeValue("名称");
                            aHREFElement = XmlElementUtil.findChildByLocId(el2,
                                    "u0072");
                            if (aHREFElement != null) {
                                texAlignList2 = ColorUtil.splitList(aHREFElement.attributeValue("attrList"));
                                if (texAlignList2.length == 2) {
                                    str = aHREFElement.attributeValue(texAlignList2[0]);
                                    if (StyleParser.hasText(str)) {
                                        String nodePath;
                                        Bookmark bookmark = new Bookmark();
                                        bookmark.setType(8);
                                        aHREFElement = XmlElementUtil.findChildByLocId(el2,
                                                "u0070");
                                        if (aHREFElement != null) {
                                            texAlignList2 = ColorUtil.splitList(aHREFElement.attributeValue("attrList"));
                                            if (texAlignList2.length == 3) {
                                                bookmark.setHide(!ColorUtil.isTrue(aHREFElement.attributeValue(texAlignList2[0])));
                                                bookmark.setReadonly(!ColorUtil.isTrue(aHREFElement.attributeValue(texAlignList2[1])));
                                                bookmark.setPrint(ColorUtil.isTrue(aHREFElement.attributeValue(texAlignList2[2])));
                                            }
                                        }
                                        if (!StyleParser.hasText(attributeValue)) {
                                            aHREFElement = XmlElementUtil.findChildByLocId(el2,
                                                    "u0071");
                                            if (aHREFElement != null) {
                                                nodePath = aHREFElement.attributeValue("节点路径");
                                                if (StyleParser.hasText(nodePath)) {
                                                    attributeValue = nodePath.substring(nodePath.lastIndexOf("/"));
                                                }
                                            }
                                        }
                                        if (!attributeValue.startsWith("@")) {
                                            attributeValue = "@" + attributeValue;
                                        }
                                        this.fieldPending = true;
                                        bookmark.setName(attributeValue);
                                        this.bookmarkTable.put(str, bookmark);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // w2012 relations whose 公文域引用标识 names a stored bookmark give it the texts of their
            // 公文域内容 children as its field list.
            Element relations = findTemplateElement("UOF/用户数据集/用户数据/关系/UOF");
            if (relations != null) {
                List<Element> elements2 = relations.elements();
                int count = elements2.size();
                for (int i = 0; i < count; i++) {
                    Element relation = (Element) elements2.get(i);
                    if ("w2012".equals(relation.attributeValue("locID"))) {
                        String str = relation.attributeValue("公文域引用标识");
                        if (StyleParser.hasText(str)) {
                            Bookmark bookmark2 = this.bookmarkTable.get(str);
                            if (bookmark2 != null) {
                                List<Element> elements3 = relation.elements("公文域内容");
                                int j2 = elements3.size();
                                String[] docFieldNames = new String[j2];
                                for (int j = 0; j < j2; j++) {
                                    docFieldNames[j] = ((Element) elements3.get(j)).getText();
                                }
                                bookmark2.setDocFieldList(this.document2, docFieldNames);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Reads a g0036 shading with four attributes, using pattern (0), foreground (2) and background
     * (3); a foreground without a pattern turns pattern 0 into 1. Any other attribute count
     * returns null.
     */
    private short[] parseShading(Element element) {
        String[] texAlignList = ColorUtil.splitList(element.attributeValue("attrList"));
        if (texAlignList.length != 4) {
            return null;
        }
        String str;
        com.android.a.a.g foreground = com.android.a.a.g.a;
        com.android.a.a.g defaultBackground = com.android.a.a.g.j;
        int pattern = 0;
        str = element.attributeValue(texAlignList[0]);
        if (str != null && str.length() > 0) {
            pattern = ColorUtil.parsePattern(str);
        }
        str = element.attributeValue(texAlignList[2]);
        if (str != null && str.length() > 0) {
            foreground = ColorUtil.parseColor(str);
            if (pattern == 0) {
                pattern = 1;
            }
        }
        str = element.attributeValue(texAlignList[3]);
        com.android.a.a.g background = str != null && str.length() > 0 ? ColorUtil.parseColor(str) : defaultBackground;
        short[] foregroundColor = this.attrManager.setShadingForeground(foreground, null);
        short[] backgroundColor = this.attrManager.setShadingBackground(background, foregroundColor);
        return this.attrManager.setShadingIndex(pattern, backgroundColor);
    }

    /**
     * Records in flagArray that the current story kind wrote a numbered paragraph: bulletKind 1
     * uses slot 2, 3 slot 1, 5 slot 3, others their own number, and kind 6 also sets slot 5.
     * writeText calls it for every flushed paragraph.
     */
    private void markLevelUsed() {
        // map the bullet kind to its slot in flagArray
        int i = this.bulletKind;
        if (i == 1) {
            i = 2;
        } else if (i == 3) {
            i = 1;
        } else if (i == 5) {
            i = 3;
        }
        if (!this.flagArray[i] && this.attrManager.getBNIndex(this.composeContext.primaryModel) >= 0) {
            this.flagArray[i] = true;
            if (this.bulletKind == 6) {
                this.flagArray[5] = true;
            }
        }
    }

    /**
     * Builds a FontDescriptor for each w0032 font whose name readAttributeMappings mapped, and
     * registers the array with the document. The two-attribute form takes the similar family from
     * the alternate-name map and the class from fontFamilies; the four-attribute form reads both
     * from its attributes. Unmapped fonts leave null slots.
     */
    private void readFontTable() {
        Element element = findTemplateElement("UOF/式样集/字体集");
        if (element != null) {
            List<Element> elements = element.elements();
            int size = elements.size();
            FontDescriptor[] fontDescriptorArr = new FontDescriptor[size];
            for (int i = 0; i < size; i++) {
                element = (Element) elements.get(i);
                if ("w0032".equals(element.attributeValue("locID"))) {
                    String[] texAlignList = ColorUtil.splitList(element.attributeValue("attrList"));
                    String familyName;
                    String family;
                    byte charSet;
                    String str;
                    if (texAlignList.length == 2) {
                        familyName = element.attributeValue(texAlignList[0]);
                        if (StyleParser.hasText(familyName)) {
                            family = this.fontNames2.get(familyName);
                            if (family != null) {
                                FontDescriptor fontDescriptor = new FontDescriptor();
                                fontDescriptor.setFamilyName(family);
                                str = this.bookmarkAliases.get(familyName);
                                if (str != null) {
                                    family = str;
                                }
                                fontDescriptor.setSimilarFamily(family);
                                charSet = (byte) NumberParser2.parseInt(element.attributeValue(texAlignList[1]), 0);
                                str = this.fontFamilies.get(familyName);
                                fontDescriptor.setCharSet(StyleParser.hasText(str) ? parseFontFamily(str) : (byte) 0);
                                readFontData(element, fontDescriptor, charSet);
                                fontDescriptorArr[i] = fontDescriptor;
                            }
                        }
                    } else if (texAlignList.length == 4) {
                        familyName = element.attributeValue(texAlignList[0]);
                        if (StyleParser.hasText(familyName)) {
                            family = this.fontNames2.get(familyName);
                            if (family != null) {
                                FontDescriptor fontDescriptor2 = new FontDescriptor();
                                fontDescriptor2.setFamilyName(family);
                                str = element.attributeValue(texAlignList[1]);
                                if (str != null) {
                                    family = str;
                                }
                                fontDescriptor2.setSimilarFamily(family);
                                charSet = (byte) NumberParser2.parseInt(element.attributeValue(texAlignList[2]), 0);
                                str = element.attributeValue(texAlignList[3]);
                                fontDescriptor2.setCharSet(StyleParser.hasText(str) ? parseFontFamily(str) : (byte) 0);
                                readFontData(element, fontDescriptor2, charSet);
                                fontDescriptorArr[i] = fontDescriptor2;
                            }
                        }
                    }
                }
            }
            FontNameUtil.registerFonts(this.context, fontDescriptorArr);
            element.getParent().getParent().detach();
        }
    }

    /**
     * Links currentRange under the next-outer open range when that range's field started earlier
     * and has not ended (length still -1), appending it after the parent's last child.
     */
    private void linkRanges() {
        try {
            if (this.openRanges.size() > 1) {
                TextSegment textSegment = this.openRanges.elementAt(this.openRanges.size() - 2);
                NodeInfo nodeInfo = this.rangeItems.get(textSegment);
                if (textSegment == null || nodeInfo == null || this.currentField.startPos <= nodeInfo.startPos || nodeInfo.length != -1L) {
                    return;
                }
                // nest the new range under the previous open range, after its last child
                if (textSegment.getFirstChild(this.document2) != null) {
                    textSegment = textSegment.getFirstChild(this.document2);
                    while (textSegment.getNext(this.document2) != null) {
                        textSegment = textSegment.getNext(this.document2);
                    }
                    textSegment.setNext(this.currentRange);
                    this.currentRange.setPrev(textSegment);
                } else {
                    textSegment.setFirstChild(this.currentRange);
                    this.currentRange.setParent(textSegment);
                }
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /**
     * Whether a field is written as a range with markers: ordinals 62, 69 and 107 never are
     * (popItem rebuilds them from their text), 66 only while dirtyFlag is set, all others always.
     */
    private boolean isVisibleItem() {
        int i = this.currentField.ordinal;
        if (i != 62) {
            if (i != 66) {
                if (i == 69 || i == 107) {
                    return false;
                }
            } else if (!this.dirtyFlag) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Closes a field that reached its end without a result: the separator goes at the current
     * offset and a single visible space becomes the result.
     */
    private void insertSpaceMark() {
        this.currentField.endPos = this.fieldSerial;
        this.currentField.type = 20;
        handleEvent(1);
        SimpleAttributeSet simpleAttributeSet = new SimpleAttributeSet(DefaultAttrs.base);
        setFieldFlags(simpleAttributeSet, 1);
        appendTextRun(simpleAttributeSet, " ");
    }

    /**
     * Limits f to [-limit, limit]: clamp(2000, 1584) is 1584 and clamp(-400, 316.8) is -316.8.
     */
    protected float clamp(float f, float limit) {
        float result;
        if (f < (-limit)) {
            result = -limit;
        } else if (f > limit) {
            result = limit;
        } else {
            result = f;
        }
        return result;
    }

    /**
     * Flushes the queued runs into row index of dataStore: entry 0 is the paragraph element over
     * [replaceStart, offset) and entries 1..counter the text leaves. Returns the end offset, so
     * runs ab and c from 100 give 103; callers reset composeContext after it.
     */
    protected long writeText(DoorsRecord dataStore, int index, long replaceStart) {
        markLevelUsed();
        Object[] dataArray = new Object[(this.composeContext.counter + 1)];
        int i = 0;
        long offset = replaceStart;
        int len = this.composeContext.counter;
        while (i < len) {
            String str = this.composeContext.stringList.elementAt(i);
            offset += (long) str.length();
            dataArray[i + 1] = WpTextUtils.createTextElement(this.document2, this.composeContext.modelList.elementAt(i), str.toCharArray());
            i += 1;
        }

        dataArray[0] = WpTextUtils.insertElementWithAttrs(this.document2, this.composeContext.primaryModel, replaceStart, offset);

        dataStore.setRow(index, dataArray);

        return offset;
    }

    /**
     * Builds a mode-0 hyperlink from a cloned u0032 element. A 目标 starting with the
     * hyperlinkActions[8] prefix gives type 3 with the rest as path. Otherwise a 书签 attribute sets
     * locked and a level of 1 when an entry of docTableC area 21 has that name (0 if not); a path
     * containing ! is type 1 with level 0, and other paths are type 1 with a 书签 and 0 without.
     * Example: Sheet1!A1 gives type 1, a.doc without 书签 type 0.
     */
    protected FileLink buildLinkTarget(Element element, DoorsRecord doorsRecord, Workbook workbook) {
        FileLink fileLink = new FileLink();
        fileLink.setDocument(doorsRecord);
        String path = element.attributeValue("目标");
        if (path != null && path.length() != 0) {
            if (path.startsWith(UofConstants.hyperlinkActions[8])) { // choice: the "mailto:" prefix AbstractUofWriter writes before a kind 3 link (hyperlinkActions[8])
                fileLink.setTypeAndPath(3, path.substring(UofConstants.hyperlinkActions[8].length()));
            } else {
                String bookmarkName = element.attributeValue("书签");
                int linkType = 1;
                int bookmarkType;
                if (bookmarkName != null) {
                    int found = 0;
                    for (int i = this.docTableC.rowLength(21) - 1; i >= 0; i--) {
                        DocumentStore documentStore = (DocumentStore) this.docTableC.getRaw(21, i);
                        if (documentStore != null && bookmarkName.equalsIgnoreCase(documentStore.getName())) {
                            found = 1;
                            break;
                        }
                    }
                    fileLink.setLevel(found);
                    fileLink.setLocked(true);
                    fileLink.setMode(0);
                    bookmarkType = 1;
                } else {
                    bookmarkType = 0;
                }
                if (path.indexOf("!") >= 0) {
                    fileLink.setLevel(0);
                    fileLink.setLocked(true);
                    fileLink.setMode(0);
                } else {
                    linkType = bookmarkType;
                }
                fileLink.setTypeAndPath(linkType, path);
            }
            path = element.attributeValue("提示");
            if (!(path == null || path.length() == 0)) {
                fileLink.setTooltip(path);
            }
        }

        return fileLink;
    }


    /**
     * Maps a source font name through fontNames2; an unmapped or empty result falls back to the
     * theme's secondary family for i 0 and the primary family otherwise.
     */
    public String getLabel(String str, int i) {
        String fontName = this.fontNames2.get(str);
        String fallback;
        if (!StyleParser.hasText(fontName)) {
            if (i == 0) {
                fallback = ThemeColors.fontFamilySecondary;
            } else {
                fallback = ThemeColors.fontFamilyPrimary;
            }
            fontName = fallback;
        }
        return fontName;
    }


    public abstract void onParseComplete();

    public void setLevel(int i) {
        this.fieldDepth = i;
    }

    protected int state;

    /** End offset reached in the data store while filling the document copy. */
    protected long copyEndOffset;

    /**
     * Applies color scheme colorSchemeIndex, unless -1, over the element's whole span with
     * document flag 0 set during the call. Then, if any paragraph of the element uses a list whose
     * area-53 style has a level other than -1, list numbering over the element's span is
     * recalculated once.
     */
    protected void applyColorScheme(int colorSchemeIndex,
                                    ComposeElement element) {
        if (colorSchemeIndex != -1) {
            SimpleAttributeSet attrs = new SimpleAttributeSet();
            attrManager.setFontColorScheme(attrs, colorSchemeIndex);
            this.document2.setFlag(0, true);
            long startOffset = element.getStartOffset(this.document2);

            WPDocument document = this.document2;
            document.setSectionAttributes(startOffset, element.getEndOffset(document)
                    - startOffset, attrs);
            this.document2.setFlag(0, false);
        }

        int startParaRow = element.getStartParaRow(null);
        int endParaRow = element.getEndParaRow(null);

        DoorsRecord sheet = element.getSheet();
        for (int paraRow = startParaRow; paraRow < endParaRow; paraRow++) {
            TextRangeElement r = (TextRangeElement) sheet.getObject(paraRow,
                    0);
            int BNIndex = attrManager.getBNIndex(r);
            if (BNIndex != Integer.MIN_VALUE) {
                TextStyle style = (TextStyle) sheet.getAuxRecord()
                        .getObject(53, BNIndex);
                if (style != null && style.getLevel() != -1) {
                    PListHandler.recalPGBNSequence(
                            document2,
                            element.getStartOffset(document2),
                            element.getEndOffset(document2));
                    return;
                }
            }
        }
    }

    /**
     * Gives an object with no editor or a TextObject editor an empty paragraph based on style i1.
     * With z1 the paragraph goes to bodyTree at fontSizeHalfPoints and its compose element to area
     * 200; otherwise it goes to dataStore row endCharIndex inside wpDocumentCopy, and a notes
     * placeholder (owner type 5, placeholder 12) gets the add-notes prompt instead of a paragraph
     * mark. Color scheme i2 is applied either way.
     */
    protected void insertObjectElement(EditableObject f1,
                                       int i1, boolean z1, int i2) {
        SolidObjectEditor editor = f1.getEditor();
        if (editor != null && !(editor instanceof TextObject)) {
            return;
        }
        SimpleAttributeSet h1 = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
        attrManager.setBasedStyle(h1, i1);
        composeContext.primaryModel = h1;

        if (z1) {
            appendTextRun(new SimpleAttributeSet(DefaultAttrs.DEFAULT),
                    ExportConstants.PARAGRAPH_MARK);
            fieldSerial = endOffset = writeText(bodyTree, fontSizeHalfPoints,
                    endOffset);
            fontSizeHalfPoints += 1;
            composeContext.reset();

            WPDocument document = document2;
            ComposeElement range;
            range = (ComposeElement) WpTextUtils.createElementFromSource(document, // choice: the 4-argument compose element over the rows is ElementFactory.createElementFromSource, as ComposeBuilder and SlideXmlLoader make the same call
                    null, fontSizeHalfPoints - 1, fontSizeHalfPoints);

            bodyTree.putObject(200, elementSeq++, range);

            TextObject object = (TextObject) f1.getEditor();
            if (object == null) {
                object = new TextObject(dataStore, 10);
                f1.setEditor(object);
            }
            object.setEditingRange(range, null);
            applyColorScheme(i2, range);
        } else {

            // The object's text starts at the next data-store row.
            this.fontIndex = this.endCharIndex;
            WPDocument hf = document2;
            copyEndOffset = 0;
            // The text is written into the document copy; the original document is restored at the end.
            document2 = wpDocumentCopy;

            SimpleAttributeSet h2;
            String text;
            if (((ShapeGroup2) f1.getOwner()).getType() == 5 && f1.getPlaceholderType() == 12) { // choice: a slide shape's owner is its page group (ShapeGroup2), as PModelUtil casts getOwner to Slide; page kind 5 is the notes page (getSlideKind gives the store rows 100-105)
                Slide slide = (Slide) this.bodyTree.getObject(104, ((ShapeGroup2) f1
                        .getOwner()).getIndex());
                slide.setHidden2(true);
                h2 = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
                text = SlidePromptStrings.addNotesPrompt + "\r";
            } else {
                h2 = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
                text = ExportConstants.PARAGRAPH_MARK;
            }
            appendTextRun(h2, text);
            fieldSerial = copyEndOffset = writeText(dataStore, endCharIndex, copyEndOffset);
            endCharIndex += 1;
            composeContext.reset();

            TextObject object = (TextObject) f1.getEditor();
            if (object == null) {
                object = new TextObject(dataStore, 14);
                f1.setEditor(object);
            }
            // The range covers the single row just written, [fontIndex, endCharIndex).
            ComposeElement range = new ComposeElement(dataStore,
                    this.fontIndex, this.endCharIndex,
                    ((AttributeStyleManager) this.document2
                            .getAttributeStyleManager())
                            .createElementAttrs(-1, 0x1000000C), (short) 350);
            range.setDataByPointer(this.document2);
            object.setEditingRange(range, null);
            // 对象内容在拷贝WPDocument中的范围，装载到被拷贝指定到的对象TextObject中。

            applyColorScheme(i2, range);
            this.document2 = hf;

        }
    }

    protected void applyDefaultFont(SimpleAttributeSet h1) {
        attrManager.setLatinName(h1, "Times New Roman");
        attrManager.setAsiaName(h1, "宋体");
        attrManager.setFontSize(h1, 10.5f);
    }

    /**
     * Queues one run; text StyleParser.hasText rejects is ignored. The run is stamped with the
     * active link and revisions, and fieldSerial grows at once so later positions count text not
     * yet flushed: fieldSerial 40 plus Hello gives 45.
     */
    protected void appendTextRun(SimpleAttributeSet h1, String string) {
        if (StyleParser.hasText(string)) {
            applyBasedStyle(h1);
            SimpleAttributeSet h2 = applyInsertRevision(h1);
            composeContext.modelList.addElement(h2);
            composeContext.stringList.addElement(string);

            composeContext.counter += 1;
            fieldSerial += string.length();
        }
    }

    /**
     * Sets the document name.
     */
    public void setSourceName(String name) {
        this.documentName = name;
    }

    /**
     * Looks up the u0050 element below the root of the given document.
     */
    public void readRootElement(Document source) {
        Element element = source.getRootElement();
        if (element == null) {
            return;
        }
        // findTemplateElement searches this element's children; a missing root leaves the previous
        // value in place.
        sectionElement = XmlElementUtil.findChildByLocId(element, "u0050");
    }

    public abstract void processElement(Element element2);

    /**
     * Reads the children of the element as the text content of the given
     * object and attaches the resulting range to it.
     */
    protected void processObjectElement(Element element, EditableObject f1,
                                        int i1) {
        // Reads each child as a top-level paragraph into bodyTree, then wraps rows [startParaRow,
        // fontSizeHalfPoints) as the object's text range in area 200.
        if (element == null || f1 == null)
            return;
        List list = element.elements();

        int i, startParaRow = this.fontSizeHalfPoints, c, size = list.size();
        long startOffset = fieldSerial;
        for (i = 0, c = 0; i < size; i++) {
            pushStyle();
            Element e = (Element) list.get(i);
            if (e != null) {
                processNode(e, true, c);
                popStyle();
                c++;
            }
        }
        // Only one single-character paragraph was added: take it back and wrap the element instead.
        if (ColorHelper.isBoundaryTypeB(f1.getObjectType())
                && this.fontSizeHalfPoints - startParaRow == 1
                && this.fieldSerial - startOffset == 1L) {
            // The paragraph is taken back: offsets and row counter return to their values on entry
            // and the row is deleted, then the element is read as a data-store story in context 5.
            this.fieldSerial = startOffset;
            this.fontSizeHalfPoints = startParaRow;
            this.endOffset = startOffset;
            this.bodyTree.deleteRange(startParaRow, 1);
            pushContext(5);
            wrapTextRange(element, f1, i1);
            restoreState();
            return;
        }
        TextObject object = (TextObject) f1.getEditor();
        if (object == null) {
            object = new TextObject(dataStore, 10);
            f1.setEditor(object);
        } else {
            object.setEditorType(10);
        }

        WPDocument document = this.document2;

        ComposeElement range = (ComposeElement) WpTextUtils
                .createElementFromSource(document, null, startParaRow, // choice: the 4-argument compose element over the rows is ElementFactory.createElementFromSource, as ComposeBuilder and SlideXmlLoader make the same call
                this.fontSizeHalfPoints);
        // 写入到文档表中。
        bodyTree.putObject(200, elementSeq++, range);
        object.setEditingRange(range, null);
        applyColorScheme(i1, range);
    }
    /**
     * Attribute names of the underline element, split once; reset to null when a list has an
     * unexpected count.
     */
    private String[] underlineAttrNames;
    /**
     * Applies character properties from n1's children to h1, one locID per property; out-of-range
     * numbers are clamped rather than rejected.
     */
    protected void applyFontAttributes(Element n1, SimpleAttributeSet h1) {
        try {
            List list = n1.elements();
            int i, childCount = list.size();
            Element element;
            String id;
            String attrName;
            String attr;
            String[] attrNames;
            for (i = 0; i < childCount; i++) {
                element = (Element) list.get(i);
                id = element.attributeValue("locID");
                // Font element: of its seven attributes, 0 Latin name, 1 Asian name, 2 replacement
                // name, 3 script flag, 4 size and 6 color are read; names pass through getLabel.
                if ("t0088".equals(id)) // Font.
                {
                    attrName = element.attributeValue("attrList");
                    if (attrName != null) {
                        // The names are split once and reused for later font elements; an
                        // unexpected count resets the cache so the next element splits again.
                        if (fontAttrNames == null) {
                            fontAttrNames = ColorUtil.splitList(attrName);
                        }
                        if (fontAttrNames.length == 7) {
                            attrName = element.attributeValue(fontAttrNames[0]);
                            if (StyleParser.hasText(attrName)) {
                                attrManager.setLatinName(h1, getLabel(attrName, 0));
                            }

                            attrName = element.attributeValue(fontAttrNames[1]);
                            if (StyleParser.hasText(attrName)) {
                                attrManager.setAsiaName(h1, getLabel(attrName, 1));
                            }

                            attrName = element.attributeValue(fontAttrNames[2]);
                            if (StyleParser.hasText(attrName)) {
                                attrManager.setReplaceFontName(h1, getLabel(attrName, 0));
                            }

                            attrName = element.attributeValue(fontAttrNames[3]);
                            if (StyleParser.hasText(attrName)) {
                                // The flag is inverted: true clears far-east script.
                                attrManager.setFarEastScript(h1, !ColorUtil.isTrue(attrName));
                            }

                            attrName = element.attributeValue(fontAttrNames[4]);
                            if (StyleParser.hasText(attrName)) {
                                // The size is made positive and clamped to 1..1638: -2000 gives
                                // 1638 and 0.5 gives 1.
                                float fontSize = ColorUtil.parseFloat(attrName, 12f);
                                if (fontSize < 0f) {
                                    fontSize = -fontSize;
                                }
                                if (fontSize < 1) {//1-1638
                                    fontSize = 1;
                                } else if (fontSize > 1638f) {
                                    fontSize = 1638f;
                                }
                                attrManager.setFontSize(h1, fontSize);
                                if (importMode == 2) {
                                    attrManager.setFontSizeComplexText(h1, fontSize);
                                }
                            }

                            attrName = element.attributeValue(fontAttrNames[6]);
                            if (StyleParser.hasText(attrName)) {
                                attrManager.setFontColor(h1, ColorUtil.parseColor(attrName));
                            }
                        } else {
                            fontAttrNames = null;
                        }
                    }
                } else if ("t0089".equals(id)) // bold
                {
                    attrNames = ColorUtil.splitList(element.attributeValue("attrList"));
                    if (attrNames.length == 1) {
                        attrName = element.attributeValue(attrNames[0]);
                        if (StyleParser.hasText(attrName)) {
                            attrManager.setBold(h1, ColorUtil.isTrue(attrName));
                        }
                    }
                } else if ("t0090".equals(id)) // Italic
                {
                    attrNames = ColorUtil.splitList(element.attributeValue("attrList"));
                    if (attrNames.length == 1) {
                        attrName = element.attributeValue(attrNames[0]);
                        if (StyleParser.hasText(attrName)) {
                            attrManager.setItalic(h1, ColorUtil.isTrue(attrName));
                        }
                    }
                } else if ("t0091".equals(id)) // Highlight
                {
                    attrNames = ColorUtil.splitList(element.attributeValue("attrList"));
                    if (attrNames.length == 1) {
                        g color = ColorUtil.parseColor(
                                element.attributeValue(attrNames[0]));
                        if (color != null) {
                            attrManager.setHighlightColor(h1, color);
                        }
                    }
                } else if ("t0092".equals(id)) // Border
                {
                    applyBorderAttributes(element, h1, 2);
                } else if ("t0093".equals(id))//Shading
                {
                    applyShadings(element, h1, 2);
                } else if ("t0094".equals(id)) // Strike type
                {
                    attrNames = ColorUtil.splitList(element.attributeValue("attrList"));
                    if (attrNames.length == 1) {
                        attrName = element.attributeValue(attrNames[0]);
                        if (StyleParser.hasText(attrName)) {
                            // The index of the matching name in underlineTypes becomes the strike
                            // type.
                            for (int j = 0, count = UofConstants.underlineTypes.length; j < count; j++) {
                                if (UofConstants.underlineTypes[j].equals(attrName)) {
                                    attrManager.setStrikeType(h1, j);
                                }
                            }
                        }
                    }
                } else if ("t0095".equals(id))//Underline
                {
                    attrName = element.attributeValue("attrList");
                    if (underlineAttrNames == null) {
                        underlineAttrNames = ColorUtil.splitList(attrName);
                    }
                    if (underlineAttrNames.length == 4) {
                        // The underline type is worked out from the first two attributes together.
                        int underlineType = StyleParser.parseUnderline(
                                element.attributeValue(underlineAttrNames[0]),
                                element.attributeValue(underlineAttrNames[1])); // choice: the 线型/虚实 pair read back as StyleParser.parseUnderline, as the twin ChartXmlLoader t0095 reader does
                        attrManager.setUnderlineType(h1, underlineType);

                        attrName = element.attributeValue(underlineAttrNames[2]);
                        if (StyleParser.hasText(attrName)) {
                            attrManager.setUnderlineColor(h1,
                                    ColorUtil.parseColor(attrName));
                        }

                        // Underline type 2 becomes type 1 when the fourth attribute is true.
                        if (underlineType == 2) {
                            if (ColorUtil.isTrue(element.attributeValue(
                                    underlineAttrNames[3]))) {
                                attrManager.setUnderlineType(h1, 1);
                            }
                        }
                    } else {
                        underlineAttrNames = null;
                    }
                } else if ("t0096".equals(id)) // Emphasis marks
                {
                    attrNames = ColorUtil.splitList(
                            element.attributeValue("attrList"));
                    if (attrNames.length == 2) {
                        attrName = element.attributeValue(attrNames[0]);
                        if (StyleParser.hasText(attrName)) {
                            // Only the first emphasis mark name gives 0; any other non-empty value
                            // gives 1.
                            if (UofConstants.emphasisMarks[0].equals(attrName)) {
                                attrManager.sethasEmphasisMark(h1, 0);
                            } else {
                                attrManager.sethasEmphasisMark(h1, 1);
                            }
                        }

                    }
                } else if ("t0097".equals(id)) // Hidden
                {
                    attrNames = ColorUtil.splitList(
                            element.attributeValue("attrList"));
                    if (attrNames.length == 1) {
                        attrName = element.attributeValue(attrNames[0]);
                        if (StyleParser.hasText(attrName)) {
                            attrManager.setHidden(h1,
                                    ColorUtil.isTrue(attrName));
                        }
                    }
                } else if ("t0098".equals(id)) // Hollow( Empty shadow)
                {
                    attrNames = ColorUtil.splitList(
                            element.attributeValue("attrList"));
                    if (attrNames.length == 1) {
                        attrName = element.attributeValue(attrNames[0]);
                        if (StyleParser.hasText(attrName)) {
                            attrManager.setHollow(h1,
                                    ColorUtil.isTrue(attrName));
                        }
                    }
                } else if ("t0099".equals(id)) //Emboss, Engrave( Light shadow)
                {
                    attrNames = ColorUtil.splitList(
                            element.attributeValue("attrList"));
                    if (attrNames.length == 1) {
                        attrName = element.attributeValue(attrNames[0]);
                        // A value matching none of the three, including null, leaves emboss and
                        // engrave untouched.
                        // choice: the emboss/engrave/none names are UofConstants.reliefEffects
                        if (UofConstants.reliefEffects[0].equals(attrName)) {
                            attrManager.setEmboss(h1, true);
                        } else if (UofConstants.reliefEffects[1].equals(attrName)) {
                            attrManager.setEngrave(h1, true);
                        } else if (UofConstants.reliefEffects[2].equals(attrName)) {
                            attrManager.setEmboss(h1, false);
                            attrManager.setEngrave(h1, false);
                        }
                    }
                } else if ("t0100".equals(id)) // Shadow( Real shadow)
                {
                    attrNames = ColorUtil.splitList(
                            element.attributeValue("attrList"));
                    if (attrNames.length == 1) {
                        attrName = element.attributeValue(attrNames[0]);
                        if (StyleParser.hasText(attrName)) {
                            attrManager.setShadow(h1,
                                    ColorUtil.isTrue(attrName));
                        }
                    }
                } else if ("t0101".equals(id)) // All capitals, Small capitals
                {
                    attrNames = ColorUtil.splitList(
                            element.attributeValue("attrList"));
                    if (attrNames.length == 1) {
                        attrName = element.attributeValue(attrNames[0]);
                        if (StyleParser.hasText(attrName)) {
                            if (UofConstants.fontCaseModes[1].equals(attrName)) {
                                attrManager.setCapsType(h1, 1);
                            } else if (UofConstants.fontCaseModes[2].equals(attrName)) {
                                attrManager.setCapsType(h1, 2);
                            } else {
                                attrManager.setCapsType(h1, 0);
                            }
                        }
                    }
                } else if ("t0102".equals(id))//Position(Upward, Downward)
                {
                    attrNames = ColorUtil.splitList(element.getTextTrim());
                    // The raise value is not unit-converted: positive gives type 1 capped at 1584,
                    // negative type 2 floored at -1584.
                    if (StyleParser.hasText(attrNames[0])) {
                        float pos = ColorUtil.parseFloat(attrNames[0], 0f);
                        if (pos >= 0) {
                            if (pos > 1584) {
                                pos = 1584;
                            }
                            attrManager.setCharPositionType(h1, 1);
                            attrManager.setCharPosition(h1, pos);
                        } else {
                            if (pos < -1584) {
                                pos = -1584;
                            }
                            attrManager.setCharPositionType(h1, 2);
                            attrManager.setCharPosition(h1, pos);
                        }
                    }
                } else if ("t0103".equals(id)) // Width-expansion rate
                {
                    attr = element.getTextTrim();
                    if (StyleParser.hasText(attr)) {
                        // A percentage clamped to 1..600 and stored as a fraction: 150 gives 1.5
                        // and 1000 gives 6; 0 or less is ignored.
                        float zoom = ColorUtil.parseFloat(attr, 100f);
                        if (zoom > 0) {
                            if (zoom < 1) {
                                zoom = 1;
                            } else if (zoom > 600) {
                                zoom = 600;
                            }
                            attrManager.setCharZoom(h1, zoom / 100f);
                        }
                    }
                } else if ("t0104".equals(id)) // Character spacing
                {
                    attr = element.getTextTrim();
                    if (StyleParser.hasText(attr)) {
                        // Spacing converted to points; its sign picks type 1 or 2 and its size is
                        // capped at 1584.
                        float space = ColorUtil.parseFloat(attr, 0f);
                        space = (float) ColorUtil.convertUnit(space, unitName);
                        if (space >= 0) {
                            if (space > 1584f) {
                                space = 1584f;
                            }
                            attrManager.setCharSpaceType(h1, 1);
                            attrManager.setCharSpace(h1, space);
                        } else {
                            if (space < -1584f) {
                                space = -1584f;
                            }
                            attrManager.setCharSpaceType(h1, 2);
                            attrManager.setCharSpace(h1, space);
                        }
                    }
                } else if ("t0105".equals(id)) // Auto spacing font size
                {
                    attr = element.getTextTrim();
                    if (StyleParser.hasText(attr)) {
                        // The size is made positive and capped at 1638.
                        float space = ColorUtil.parseFloat(attr, 0f);
                        space = (float) ColorUtil.convertUnit(space, unitName);
                        if (space < 0) {
                            space = -space;
                        }
                        if (space > 1638) {
                            space = 1638;
                        }
                        attrManager.setAutoSpaceFontSize(h1, space);
                    }
                } else if ("t0106".equals(id)) // Snap to grid
                {
                    attrName = element.attributeValue("attrList");
                    // The attrList value itself is used as the attribute name.
                    attrName = element.attributeValue(attrName);
                    if (StyleParser.hasText(attrName)) {
                        attrManager.setCharSnapToGrid(h1, ColorUtil.isTrue(attrName));
                    }
                } else if ("t0205".equals(id)) // Superscript, subscript
                {
                    attrNames = ColorUtil.splitList(element.attributeValue("attrList"));
                    if (attrNames.length == 1) {
                        attrName = element.attributeValue(attrNames[0]);
                        if (StyleParser.hasText(attrName)) {
                            if (UofConstants.scriptPositions[1].equals(attrName)) {
                                attrManager.setScriptType(h1, 1);
                            } else if (UofConstants.scriptPositions[2].equals(attrName)) {
                                attrManager.setScriptType(h1, 2);
                            } else {
                                attrManager.setScriptType(h1, 0);
                            }
                        }
                    }
                } else if ("t0214".equals(id))//Double line with brackets
                {
                    attrName = element.attributeValue("attrList");
                    if (kuohaoAttrNames == null) {
                        kuohaoAttrNames = ColorUtil.splitList(attrName);
                    }
                    if (kuohaoAttrNames.length == 3) {
                        String value = element.attributeValue(kuohaoAttrNames[0]);
                        if (StyleParser.hasText(value)) {
                            // A non-zero first value also sets the double-line id; the bracket
                            // type is the index in openingBrackets, unknown giving 0.
                            int index = NumberParser2.parseInt(value, 0);
                            attrManager.setDoubleline(h1, 2);
                            if (index != 0) {
                                attrManager.setDoublelineID(h1, index);
                            }
                            value = element.attributeValue(kuohaoAttrNames[1]);
                            index = ColorUtil.indexOf(UofConstants.openingBrackets, value);
                            if (index == -1) {
                                index = 0;
                            }
                            attrManager.setKuoHaoType(h1, index);
                        }
                    } else {
                        kuohaoAttrNames = null;
                    }
                }
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /**
     * Reads the borders below n1. A parentType of 0 sets section borders, 2 the
     * character border, any other value paragraph borders.
     */
    protected void applyBorderAttributes(Element n1, SimpleAttributeSet h1, int parentType) {
        // parentType 0 writes section borders and other values except 2 paragraph borders; u0057,
        // u0058, u0059 and u0060 map to readBorder sides 0 to 3.
        List list = n1.elements();
        int i, childCount = list.size();
        Element element;
        String id;
        if (parentType != 2) {
            short[] border;
            for (i = 0; i < childCount; i++) {
                element = (Element) list.get(i);
                id = element.attributeValue("locID");
                if ("u0057".equals(id))//Border left
                {
                    border = readBorder(element, h1, parentType, 0);
                    if (parentType == 0) {
                        attrManager.setSectLeftBorder(h1, border);
                    } else {
                        attrManager.setParaLeftBorder(h1, border);
                    }
                } else if ("u0058".equals(id))//Border above
                {
                    border = readBorder(element, h1, parentType, 1);
                    if (parentType == 0) {
                        attrManager.setSectAboveBorder(h1, border);
                    } else {
                        attrManager.setParaAboveBorder(h1, border);
                    }
                } else if ("u0059".equals(id))//Border right
                {
                    border = readBorder(element, h1, parentType, 2);
                    if (parentType == 0) {
                        attrManager.setSectRightBorder(h1, border);
                    } else {
                        attrManager.setParaRightBorder(h1, border);
                    }
                } else if ("u0060".equals(id))//Border below
                {
                    border = readBorder(element, h1, parentType, 3);
                    if (parentType == 0) {
                        attrManager.setSectBelowBorder(h1, border);
                    } else {
                        attrManager.setParaBelowBorder(h1, border);
                    }
                }
            }
        } else {
            // A character border is read from n1's own attributes as side 0.
            attrManager.setCharBorder(h1, readBorder(n1, h1, parentType, 0));
        }
    }

    /** 行距属性名称集 */
    private String[] attrNames2;

    /**
     * 说明：读取段落级别/对齐/间距等属性。
     */
    public void parseParaAttributes(Element paraEle, SimpleAttributeSet paraStyle, boolean applyChange, int addStyleIndex, boolean isTemplate) {
        // Reads paragraph properties from paraEle's children into paraStyle. applyChange merges
        // currentModel into paraStyle at the end and changes how a based style is applied,
        // isTemplate with hasFieldResult resets currentModel when no t0086 appears, and
        // addStyleIndex goes to parseBullet. Mode 1 finishes with applyTabStops.
        try {
            List children =  paraEle.elements();
            int size = children.size();

            boolean isDepended = false;
            boolean hasTab = false;

            for (int i = 0; i < size; i++) {
                Element element = (Element) children.get(i);
                String locId = element.attributeValue("locID");

                if ("t0054".equals(locId)) {// 字段：段落级别

                    String paraLevel = element.getText();
                    if (StyleParser.hasText(paraLevel)) {

                        int paraLevelValue = ColorUtil.parseInt(paraLevel, -1);

                        // Mode 1 stores the level plus one when it lands in 1..9, else 0: 0 gives
                        // 1 and 9 gives 0. Other modes keep 0..8 and store 1 otherwise; mode 2
                        // skips the level when isSupported returns false.
                        if (importMode == 1) {// 常规模式
                            paraLevelValue++;
                            if (paraLevelValue >= 1 && paraLevelValue <= 9) {
                                attrManager.setParaLevel(paraStyle, paraLevelValue);
                            } else {
                                attrManager.setParaLevel(paraStyle, 0);
                            }
                        } else {// 其它模式
                            if (importMode == 2 && !isSupported()) {
                                continue;
                            }
                            if (paraLevelValue >= 0 && paraLevelValue <= 8) {
                                attrManager.setParaLevel(paraStyle, paraLevelValue);
                            } else {
                                attrManager.setParaLevel(paraStyle, 1);
                            }
                        }
                    }
                }
                else if ("t0055".equals(locId)) {// 字段组：对齐方式

                    String fieldName = element.attributeValue("attrList");

                    // The names are split once and reused; a list of another length resets the
                    // cache and skips this element.
                    if (alignAttrNames == null) {
                        alignAttrNames = ColorUtil.splitList(fieldName);
                    }
                    if (alignAttrNames.length != 2) {
                        alignAttrNames = null;
                        continue;
                    }

                    // 标准字段：英文对齐
                    fieldName = alignAttrNames[0];
                    String engAlignType = element.attributeValue(fieldName);

                    if (StyleParser.hasText(engAlignType)) {
                        int engAlignInt = ColorUtil.indexOf(UofConstants.distributedAlignments, engAlignType);
                        if (engAlignInt != -1) {
                            attrManager.setParaAlignType(paraStyle, engAlignInt);
                        }
                    }

                    // 标准字段：中文对齐
                    fieldName = alignAttrNames[1];
                    String chAlignType = element.attributeValue(fieldName);

                    if (StyleParser.hasText(chAlignType)) {

                        // Each alignment is stored as its index in distributedAlignments or
                        // textAnchors, and skipped when not found.
                        int chAlignInt = ColorUtil.indexOf(UofConstants.textAnchors, chAlignType);
                        if (chAlignInt != -1) {
                            attrManager.setChineseAlignType(paraStyle, chAlignInt);
                        }
                    }
                }
                else if ("t0056".equals(locId)) {// 字段组：缩进

                    List indentChildren = element.elements();
                    int indentGroupSize = indentChildren.size();

                    for (int j = 0; j < indentGroupSize; j++) {
                        Element indentGroup = (Element) indentChildren.get(j);
                        String indentEleLocId = indentGroup.attributeValue("locID");

                        if ("t0182".equals(indentEleLocId)) {//缩进：从文本之前
                            List children2 = indentGroup.elements();
                            int size2 = children2.size();

                            for (int k = 0; k < size2; k++) {
                                Element element2 = (Element) children2.get(k);
                                String locId2 = element2.attributeValue("locID");

                                if ("t0185".equals(locId2)) {//左缩进
                                    String fieldName = element2.attributeValue("attrList");
                                    String[] attrNames = ColorUtil.splitList(fieldName);

                                    if (attrNames.length == 1) {
                                        String fieldElemValue = element2.attributeValue(attrNames[0]);

                                        if (StyleParser.hasText(fieldElemValue)) {

                                            float floatValue = ColorUtil.parseFloat( fieldElemValue, 0.0F);
                                            float floatValue2 = (float) ColorUtil.convertUnit(floatValue, unitName);
                                            // The left indent in points is clamped to plus or
                                            // minus 1584; the character-based form below is
                                            // clamped to 316.8 and not converted.
                                            floatValue2 = clamp(floatValue2, 1584.0F);

                                            attrManager.setParaLeftIndent(paraStyle, floatValue2);
                                        }
                                    }
                                }
                                else if ("t0186".equals(locId2)) {
                                    String fieldName = element2.attributeValue("attrList");//左缩进(字符)
                                    String[] attrNames = ColorUtil.splitList(fieldName);

                                    if (attrNames.length == 1) {
                                        String fieldElemValue = element2.attributeValue(attrNames[0]);

                                        if (StyleParser.hasText(fieldElemValue)) {
                                            float floatValue = ColorUtil.parseFloat(fieldElemValue, 0.0F);
                                            floatValue = clamp(floatValue, 316.8F);

                                            attrManager.setParaLeftIndentByChar(paraStyle, floatValue);
                                        }
                                    }
                                }
                            }
                        }
                        else if ("t0183".equals(indentEleLocId)) {//缩进：从文本之后
                            List children2 = indentGroup.elements();
                            int size2 = children2.size();

                            for (int k = 0; k < size2; k++) {
                                Element element2 = (Element) children2.get(k);
                                String locId2 = element2.attributeValue("locID");

                                if ("t0187".equals(locId2)) {
                                    String fieldName = element2.attributeValue("attrList");//右缩进
                                    String[] attrNames = ColorUtil.splitList(fieldName);

                                    if (attrNames.length == 1) {
                                        String fieldElemValue = element2.attributeValue(attrNames[0]);

                                        if (StyleParser.hasText(fieldElemValue)) {
                                            float floatValue = ColorUtil.parseFloat(fieldElemValue, 0.0F);
                                            floatValue = (float) ColorUtil.convertUnit(floatValue, unitName);
                                            floatValue = clamp(floatValue, 1584.0F);

                                            attrManager.setParaRightIndent(paraStyle, floatValue);
                                        }
                                    }
                                }
                                else if ("t0188".equals(locId2)) {
                                    String fieldName = element2.attributeValue("attrList");//右缩进（字符）
                                    String[] attrNames = ColorUtil.splitList(fieldName);

                                    if (attrNames.length == 1) {
                                        String fieldElemValue = element2.attributeValue(attrNames[0]);

                                        if (StyleParser.hasText(fieldElemValue)) {
                                            float floatValue = ColorUtil.parseFloat(fieldElemValue, 0.0F);
                                            floatValue = clamp(floatValue, 316.8F);

                                            attrManager.setParaRightIndentByChar(paraStyle, floatValue);
                                        }
                                    }
                                }
                            }
                        }
                        else if ("t0184".equals(indentEleLocId)) {//缩进：首行缩进

                            List children2 = indentGroup.elements();
                            int size2 = children2.size();

                            for (int k = 0; k < size2; k++) {
                                Element element2 = (Element) children2.get(k);
                                String locId2 = element2.attributeValue("locID");

                                if ("t0189".equals(locId2)) {//首行缩进
                                    String fieldName = element2.attributeValue("attrList");
                                    String[] attrNames = ColorUtil.splitList(fieldName);

                                    if (attrNames.length == 1) {
                                        String fieldElemValue = element2.attributeValue(attrNames[0]);

                                        if (StyleParser.hasText(fieldElemValue)) {
                                            float floatValue = ColorUtil.parseFloat(fieldElemValue, 0.0F);
                                            float floatValue2 = (float) ColorUtil.convertUnit(floatValue, unitName);

                                            // The sign picks special indent type 1 or 2 and the
                                            // value keeps its sign: -2000 gives type 2 and -1584.
                                            if (floatValue2 >= 0.0F) {
                                                int indentType = 1;

                                                if (floatValue2 > 1584.0F) {// 超出限值
                                                    floatValue2 = 1584.0F;
                                                }
                                                attrManager.setParaSpecialIndentType(paraStyle, indentType);
                                            } else {
                                                int indentType = 2;

                                                if (floatValue2 < -1584.0F) {// 超出限值
                                                    floatValue2 = -1584.0F;
                                                }
                                                attrManager.setParaSpecialIndentType(paraStyle, indentType);
                                            }
                                            attrManager.setParaSpecialIndentValue(paraStyle, floatValue2);
                                        }
                                    }
                                }
                                else if ("t0190".equals(locId2)) {//首行缩进(字符)
                                    String fieldName = element2.attributeValue("attrList");
                                    String[] attrNames = ColorUtil.splitList(fieldName);

                                    if (attrNames.length == 1) {
                                        String fieldElemValue = element2.attributeValue(attrNames[0]);

                                        if (StyleParser.hasText(fieldElemValue)) {
                                            float floatValue = ColorUtil.parseFloat(fieldElemValue, 0.0F);

                                            if (floatValue >= 0.0F) {
                                                int indentType = 1;

                                                if (floatValue > 316.8F) {//超出限值
                                                    floatValue = 316.8F;
                                                }
                                                attrManager.setParaSpecialIndentType(paraStyle, indentType);
                                            } else {
                                                int indentType = 2;

                                                if (floatValue < -316.8F) {// 超出限值
                                                    floatValue = -316.8F;
                                                }
                                                attrManager.setParaSpecialIndentType(paraStyle, indentType);
                                            }
                                            attrManager.setParaSpecialIndentByChar(paraStyle, floatValue);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                else if ("t0057".equals(locId)) {//行距

                    String fieldName = element.attributeValue("attrList");//行距

                    if (attrNames2 == null) {
                        attrNames2 = ColorUtil.splitList(fieldName);
                    }
                    if (attrNames2.length != 2) {
                        attrNames2 = null;
                        continue;
                    }
                    // 行距类型
                    String fieldElemName = attrNames2[0];
                    String fieldElemValue = element.attributeValue(fieldElemName);

                    // Types 3 and 4 take a converted length; type 5 is a multiple where 1, 1.5 and
                    // 2 become types 0, 1 and 2, and others keep type 5 with the raw multiple, so
                    // 1.2 stays type 5 with 1.2. The type is stored even when the value is empty.
                    int typeValue = ColorUtil.parseInt(fieldElemValue);

                    fieldElemName = attrNames2[1];
                    fieldElemValue = element.attributeValue(fieldElemName);

                    if (StyleParser.hasText(fieldElemValue)) {
                        float lineSpaceValue = ColorUtil.parseFloat(fieldElemValue, 0.0F);

                        // 行距值
                        if (typeValue == 3 || typeValue == 4) {// 值

                            lineSpaceValue = (float) ColorUtil.convertUnit(lineSpaceValue, unitName);
                            attrManager.setParaLineSpaceValue(paraStyle, lineSpaceValue);
                        }
                        else if (typeValue == 5) {// 倍数

                            // Truncated to hundredths: 1.5 gives 150.
                            int enumValue = (int) (100.0F * lineSpaceValue);

                            if (enumValue == 100) {// 单倍
                                typeValue = 0;
                            }
                            else if (enumValue == 150) {// 1.5倍
                                typeValue = 1;
                            }
                            else if (enumValue == 200) {// 双倍
                                typeValue = 2;
                            }
                            else {// 其它
                                attrManager.setParaLineSpaceValue(paraStyle, lineSpaceValue);
                            }
                        }
                    }
                    attrManager.setParaLineSpaceType(paraStyle, typeValue);
                }
                else if ("t0058".equals(locId)) {//段落间距

                    List paraIndentlist = element.elements();
                    int size2 = paraIndentlist.size();

                    for (int k = 0; k < size2; k++) {
                        Element element2 = (Element) paraIndentlist.get(k);
                        String locId2 = element2.attributeValue("locID");

                        if ("t0196".equals(locId2)) {//段前间距

                            List beforeSpaElements =  element2.elements();
                            int size3 = beforeSpaElements.size();

                            for (int m = 0; m < size3; m++) {
                                Element paraBeforeSApaceEle = (Element) beforeSpaElements.get(m);
                                String baseElementStyle = paraBeforeSApaceEle.attributeValue("locID");

                                if ("t0198".equals(baseElementStyle)) {//段前间距自动
                                    // Automatic spacing stores a nominal 5 points.
                                    attrManager.setParaIsBeforeSpaceAuto(paraStyle, true);
                                    attrManager.setParaBeforeSpace(paraStyle, 5.0F);
                                }
                                else if ("t0199".equals(baseElementStyle)) {//手工段前间距(度量单位)
                                    String fieldName = paraBeforeSApaceEle.attributeValue("attrList");
                                    String[] attrNames = ColorUtil.splitList(fieldName);

                                    if (attrNames.length == 1) {
                                        String fieldElemValue = paraBeforeSApaceEle.attributeValue(attrNames[0]);

                                        if (StyleParser.hasText(fieldElemValue)) {
                                            float floatValue = ColorUtil.parseFloat(fieldElemValue, 0.0F);
                                            floatValue = (float) ColorUtil.convertUnit(floatValue, unitName);

                                            // A negative manual spacing is ignored.
                                            if (floatValue >= 0.0F) {// 大于0

                                                if (floatValue > 1584.0F) {// 超出限值
                                                    floatValue = 1584.0F;
                                                }
                                                attrManager.setParaIsBeforeSpaceAuto(paraStyle, false);
                                                attrManager.setParaBeforeSpace(paraStyle, floatValue);
                                            }
                                        }
                                    }
                                }
                                else if ("t0200".equals(baseElementStyle)) {//手工段前间距(字符)
                                    String fieldName = paraBeforeSApaceEle.attributeValue("attrList");
                                    String[] attrNames = ColorUtil.splitList(fieldName);

                                    if (attrNames.length == 1) {
                                        String fieldElemValue = paraBeforeSApaceEle.attributeValue(attrNames[0]);

                                        if (StyleParser.hasText(fieldElemValue)) {
                                            float floatValue = ColorUtil.parseFloat(fieldElemValue, 0.0F);

                                            if (floatValue >= 0.0F) {// 大于0

                                                if (floatValue > 316.8F) {// 超出限值
                                                    floatValue = 316.8F;
                                                }
                                                attrManager.setParaIsBeforeSpaceAuto(paraStyle, false);
                                                attrManager.setParaBeforeSpaceByChar(paraStyle, floatValue);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        else if ("t0197".equals(locId2)) {//段后间距
                            List afterSpaList = element2.elements();
                            int size3 = afterSpaList.size();

                            for (int m = 0; m < size3; m++) {
                                Element afterSpaceEle = (Element) afterSpaList.get(m);
                                String afterSpaceEleId = afterSpaceEle.attributeValue("locID");

                                if ("t0201".equals(afterSpaceEleId)) {//段后间距自动
                                    attrManager.setParaIsAfterSpaceAuto(paraStyle, true);
                                    attrManager.setParaAfterSpace(paraStyle, 5.0F);
                                }
                                else if ("t0202".equals(afterSpaceEleId)) {//手工段后间距(度量单位)
                                    String fieldName = afterSpaceEle.attributeValue("attrList");
                                    String[] attrNames = ColorUtil.splitList(fieldName);

                                    if (attrNames.length == 1) {
                                        String fieldElemValue = afterSpaceEle.attributeValue(attrNames[0]);

                                        if (StyleParser.hasText(fieldElemValue)) {
                                            float floatValue = ColorUtil.parseFloat(fieldElemValue, 0.0F);
                                            floatValue = (float) ColorUtil.convertUnit(floatValue, unitName);

                                            if (floatValue >= 0.0F) {// 大于0

                                                if (floatValue > 1584.0F) {// 超出限值
                                                    floatValue = 1584.0F;
                                                }

                                                attrManager.setParaIsAfterSpaceAuto(paraStyle, false);
                                                attrManager.setParaAfterSpace(paraStyle, floatValue);
                                            }
                                        }
                                    }
                                }
                                else if ("t0203".equals(afterSpaceEleId)) {// 手工段后间距(字符)
                                    String fieldName = afterSpaceEle.attributeValue("attrList");
                                    String[] attrNames = ColorUtil.splitList(fieldName);

                                    if (attrNames.length == 1) {
                                        String fieldElemValue = afterSpaceEle.attributeValue(attrNames[0]);

                                        if (StyleParser.hasText(fieldElemValue)) {
                                            float floatValue = ColorUtil.parseFloat(fieldElemValue, 0.0F);

                                            if (floatValue >= 0.0F) {// 大于0

                                                if (floatValue > 316.8F) {//超出限值
                                                    floatValue = 316.8F;
                                                }

                                                attrManager.setParaIsAfterSpaceAuto(paraStyle, false);
                                                attrManager.setParaAfterSpaceByChar(paraStyle, floatValue);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                else if ("t0059".equals(locId)) {// 段落编号(项目符号列表)

                    parseBullet(element, paraStyle, addStyleIndex);
                }
                else if ("t0060".equals(locId)) {// 孤行控制

                    String isolated = element.getText();
                    if (StyleParser.hasText(isolated)) {
                        attrManager.setIsolatedParaControl(paraStyle, ColorUtil.isTrue(isolated));
                    }
                }
                else if ("t0062".equals(locId)) {// 段中不分页

                    String fieldName = element.attributeValue("attrList");
                    String[] attrNames = ColorUtil.splitList(fieldName);

                    if (attrNames.length == 1) {
                        String fieldElemValue = element.attributeValue(attrNames[0]);

                        if (StyleParser.hasText(fieldElemValue)) {
                            attrManager.setNoNewPageInPara(paraStyle, ColorUtil.isTrue(fieldElemValue));
                        }
                    }
                }
                else if ("t0063".equals(locId)) {//与下段同页
                    String fieldName = element.attributeValue("attrList");
                    String[] attrNames = ColorUtil.splitList(fieldName);

                    if (attrNames.length == 1) {
                        String fieldElemValue = element.attributeValue(attrNames[0]);

                        if (StyleParser.hasText(fieldElemValue)) {
                            attrManager.setInSamePageWithNextPara(paraStyle, ColorUtil.isTrue(fieldElemValue));
                        }
                    }
                }
                else if ("t0064".equals(locId)) {//段前分页

                    String fieldName = element.attributeValue("attrList");
                    String[] attrNames = ColorUtil.splitList(fieldName);

                    if (attrNames.length == 1) {
                        String fieldElemValue =  element.attributeValue(attrNames[0]);

                        if (StyleParser.hasText(fieldElemValue)) {
                            attrManager.setNewPageBeforePara(paraStyle, ColorUtil.isTrue(fieldElemValue));
                        }
                    }
                }
                else if ("t0065".equals(locId)) {// 段落边框
                    applyBorderAttributes( element, paraStyle, 1);
                }
                else if ("t0066".equals(locId)) {//底纹
                    applyShadings( element, paraStyle, 1);
                }
                else if ("t0067".equals(locId)) {//制表符

                    readTabset( element, paraStyle);
                    // hasTab tells applyTabStops to keep the tabset just read.
                    hasTab = true;
                }
                else if ("t0069".equals(locId)) {//对齐到网格
                    String fieldName = element.attributeValue("attrList");
                    String[]attrNames = ColorUtil.splitList(fieldName);

                    if (attrNames.length == 1) {
                        String fieldElemValue =  element.attributeValue(attrNames[0]);

                        if (StyleParser.hasText(fieldElemValue)) {
                            attrManager.setParaSnapToGrid(paraStyle, ColorUtil.isTrue(fieldElemValue));
                        }
                    }
                }
                else if ("t0071".equals(locId)) {//禁止断字

                    String fieldName = element.attributeValue("attrList");
                    String[] attrNames = ColorUtil.splitList(fieldName);

                    if (attrNames.length == 1) {
                        String fieldElemValue =  element.attributeValue(attrNames[0]);

                        if (StyleParser.hasText(fieldElemValue)) {
                            attrManager.setNoDispartWord(paraStyle, ColorUtil.isTrue(fieldElemValue));
                        }
                    }
                }
                else if ("t0072".equals(locId)){//隐藏行号

                    String fieldName = element.attributeValue("attrList");
                    String[] attrNames = ColorUtil.splitList(fieldName);

                    if (attrNames.length == 1) {
                        String fieldElemValue =  element.attributeValue(attrNames[0]);

                        if (StyleParser.hasText(fieldElemValue)) {
                            attrManager.setNoLinenumber(paraStyle, ColorUtil.isTrue(fieldElemValue));
                        }
                    }
                }
                else if ("t0073".equals(locId)) {//允许使用西文在单词中间换行
                    String fieldName = element.attributeValue("attrList");
                    String[] attrNames = ColorUtil.splitList(fieldName);

                    if (attrNames.length == 1) {
                        String fieldElemValue =  element.attributeValue(attrNames[0]);

                        if (StyleParser.hasText(fieldElemValue)) {
                            attrManager.setAllowEnglishNewLineInWord(paraStyle, ColorUtil.isTrue(fieldElemValue));
                        }
                    }
                }
                else if ("t0074".equals(locId)){//允许标点溢出

                    String fieldName = element.attributeValue("attrList");
                    String[] attrNames = ColorUtil.splitList(fieldName);

                    if (attrNames.length == 1) {
                        String fieldElemValue =  element.attributeValue(attrNames[0]);

                        if (StyleParser.hasText(fieldElemValue)) {
                            attrManager.setAllowPunctuationOverflow(paraStyle, ColorUtil.parseBoolOr(fieldElemValue, true));
                        }
                    }
                }
                else if ("t0075".equals(locId)){//允许行首标点压缩

                    String fieldName = element.attributeValue("attrList");
                    String[] attrNames = ColorUtil.splitList(fieldName);

                    if (attrNames.length == 1) {
                        String fieldElemValue =  element.attributeValue(attrNames[0]);

                        if (StyleParser.hasText(fieldElemValue)) {
                            attrManager.setAllowLineStartPuncuationCompress(paraStyle, ColorUtil.parseBoolOr(fieldElemValue, true));
                        }
                    }
                }
                else if ("t0076".equals(locId)) {//控制首尾字符

                    String fieldName = element.attributeValue("attrList");
                    String[] attrNames = ColorUtil.splitList(fieldName);

                    if (attrNames.length == 1) {
                        String fieldElemValue =  element.attributeValue(attrNames[0]);

                        if (StyleParser.hasText(fieldElemValue)) {
                            attrManager.setControlStartEndChar(paraStyle, ColorUtil.parseBoolOr(fieldElemValue, true));
                        }
                    }
                }
                else if ("t0077".equals(locId)) {//自动调整中文和英文的间距

                    String fieldName = element.attributeValue("attrList");
                    String[] attrNames = ColorUtil.splitList(fieldName);

                    if (attrNames.length == 1) {
                        String fieldElemValue =  element.attributeValue(attrNames[0]);

                        if (StyleParser.hasText(fieldElemValue)) {
                            attrManager.setAutoFitChineseEnglishSpace(paraStyle, ColorUtil.parseBoolOr(fieldElemValue, true));
                        }
                    }
                }
                else if ("t0078".equals(locId)) {//自动调整中文与数字的间距

                    String fieldName = element.attributeValue("attrList");
                    String[] attrNames = ColorUtil.splitList(fieldName);

                    if (attrNames.length == 1) {
                        String fieldElemValue =  element.attributeValue(attrNames[0]);

                        if (StyleParser.hasText(fieldElemValue)) {
                            attrManager.setAutoFitChineseNumberSpace(paraStyle, ColorUtil.parseBoolOr(fieldElemValue, true));
                        }
                    }
                }
                else if ("t0195".equals(locId)){// 如果定义了文档网格,则对右缩进进行调整

                    String fieldName = element.attributeValue("attrList");
                    String[] attrNames = ColorUtil.splitList(fieldName);

                    if (attrNames.length == 1) {
                        String fieldElemValue =  element.attributeValue(attrNames[0]);

                        if (StyleParser.hasText(fieldElemValue)){
                            attrManager.setAutoFitRightIndentToGrid(paraStyle, ColorUtil.isTrue(fieldElemValue));
                        }
                    }
                }
                else if ("u0066".equals(locId)) {//自动编号信息
                    List familys = element.elements();
                    int n = familys.size();

                    for (int j = 0; j < n; j++) {
                        Element elem = (Element) familys.get(j);
                        String id = elem.attributeValue("locID");

                        if ("u0067".equals(id)) {
                            String list = elem.getText();

                            // Matching text hides the number in mode 2 and removes the list
                            // otherwise.
                            if ("\u81ea\u52a8\u7f16\u53f7\u4fe1\u606f".equalsIgnoreCase(list)){// 隐藏自动编号
                                if (importMode == 2) {
                                    attrManager.setHideBulletNumber(paraStyle, true);
                                }
                                else {
                                    attrManager.setBNIndex(paraStyle, -1);
                                }
                            }
                        }
                    }
                }
                else if ("t0086".equals(locId)){//依赖样式
                    parseBasedStyle(element, applyChange);
                    isDepended = true;
                }
            }

            // 没有依赖样式时，从样式表中取得当前模型
            if (isTemplate && !isDepended && hasFieldResult) {
                // A template paragraph without a dependent style restarts the run style from the
                // pageTemplate entry at lineSpacing.
                currentModel = ((RunState) pageTemplate.get(lineSpacing)).model.copy();
            }

            // 继承父属性
            if (applyChange) {
                AttributeTextBuilder.mergeAttributes(paraStyle, currentModel);
            }

            // 模式1：处理段落制表符
            if (importMode == 1) {
                // applyTabStops runs even when no t0067 was present, in which case the paragraph's
                // tabset is emptied first.
                applyTabStops(paraStyle, hasTab);
            }
        } catch( Exception exception) {
            ShapeUtil.logException(exception);
        }
    }

    /**
     * 对象名称： 段落依赖样式
     *
     * 属性名称：依赖段落样式
     */
    @SuppressWarnings("unchecked")
    protected void parseBasedStyle(Element element, boolean applyChange) {

        // 模式2：以基础段落样式为起点
        if (importMode == 2 && baseParaStyle != null) {
            // Mode 2 restarts currentModel from baseParaStyle when one is set.
            currentModel = (SimpleAttributeSet) baseParaStyle.clone();
        }

        // 处理段落依赖
        String fieldName = element.attributeValue("attrList");
        String [] attrNames = ColorUtil.splitList(fieldName);

        if (attrNames.length == 1) {
            String fieldElemValue = element.attributeValue(attrNames[0]);

            if (StyleParser.hasText(fieldElemValue)) {

                // A known style sets the based style on currentModel and records its index, except
                // in mode 1 with applyChange, where currentModel becomes a copy of that style's
                // template model.
                int index = lookupIndex(fieldElemValue);
                if (index > -1) {
                    if (importMode != 1|| !applyChange) {
                        attrManager.setBasedStyle(currentModel, index);

                        // Each index is recorded once.
                        if (!bodyBuffer.contains(index)) {
                            bodyBuffer.append(index);
                        }
                    }
                    else {
                        RunState model = (RunState) pageTemplate.get(index);
                        if( model != null) {
                            currentModel = model.model.copy();
                        }
                    }
                }
                // 按样式名称查找
                else if (importMode == 2 && indexToParagraph != null) {

                    // Mode 2 falls back to the style set stored under the name's hashCode and
                    // merges it into currentModel.
                    SimpleAttributeSet baseParaStyle = indexToParagraph.get( fieldElemValue.hashCode());
                    if (baseParaStyle != null) {
                        if (currentModel != null) {
                            AttributeTextBuilder.mergeAttributes(currentModel, baseParaStyle);
                        }
                        else {
                            currentModel = (SimpleAttributeSet)baseParaStyle.clone();
                        }
                    }
                }
            }
        }
        // The element's font properties are always read into currentModel last.
        applyFontAttributes( element, currentModel);
    }
    protected String attrValue;

    // =========================================================================
    //  Core node processing
    // =========================================================================

    /**
     * Recursively processes a content tree node, dispatching based on locID.
     *
     * @param node       the current DOM node
     * @param isTopLevel whether this is being called at section root level
     * @param paraCount  index recorded against the node's attribute value in product type 2
     */
    public void processNode(Element node, boolean isTopLevel, int paraCount) {
        try {
            if (importMode == 2) {
                baseParaStyle = null;
            }
            List<Element> children = node.elements();

            if (isTopLevel) {
                blockIndex = 1;
                String attrListVal = node.attributeValue("attrList");
                String[] refElements = ColorUtil.splitList(attrListVal);

                if (refElements.length == 1) {
                    attrValue = node.attributeValue(refElements[0]);

                    if (StyleParser.hasText(attrValue)) {
                        if (importMode == 2) {
                            if (hiddenIndex == null) {
                                hiddenIndex = new Hashtable<String, Integer>();
                            }
                            hiddenIndex.put(attrValue, paraCount);
                        }
                        if (nameToStyle != null) {
                            currentStyle = nameToStyle.get(attrValue);
                        }
                    }
                }
                Element at = XmlElementUtil.findChildByLocId(node, "t0052");

                if (at != null) {
                    applyBasedStyle(at);
                    at.setDocument(null);
                    at.setParent(null);
                }
                if (importMode == 1 && !AttributeTextBuilder.hasAttribute(composeContext.primaryModel, -307)) {
                    attrManager.setBasedStyle(composeContext.primaryModel, 0);
                }
            }
            int j = children.size();
            boolean endsWithParagraphs = false;
            boolean inRevision = false;

            for (int k = 0; k < j; k++) {
                pushStyle();
                Element element = (Element) children.get(k);
                String s = element.attributeValue("locID");
                if ("t0052".equals(s)) {
                    if (inRevision) {
                        endParagraph = composeContext.primaryModel.copy();
                    }
                    applyBasedStyle(element);
                    if (inRevision) {
                        composeContext.primaryModel = applyDeleteRevision(composeContext.primaryModel);
                    }
                } else if ("t0085".equals(s)) {
                    processParagraphs(element);
                    if (isTopLevel) {
                        if (k == j - 1) {
                            endsWithParagraphs = true;
                            firstRoot = currentModel;
                        }
                    } else {
                        lastParagraph = currentModel;
                    }
                } else if ("t0079".equals(s)) {
                    beginItem(element);
                } else if ("t0080".equals(s)) {
                    List<Element> items = element.elements();
                    if (items.size() == 1) {
                        Element child = (Element) items.get(0);
                        if ("t0051".equals(child.attributeValue("locID"))) {
                            processNode(child, false, 0);
                        } else {
                            endField();
                        }
                    } else {
                        endField();
                    }
                    addTabLeader();
                    finishItem();
                } else if ("t0081".equals(s)) {
                    popItem();
                } else if ("t0206".equals(s)) {
                    addRevision(element, false);
                    inRevision = true;
                } else if ("t0207".equals(s)) {
                    removeIgnored(element);
                    inRevision = false;
                }
                popStyle();
                element.setDocument(null);
                element.setParent(null);
            }
            if (isTopLevel) {
                appendTextRun(endsWithParagraphs ? firstRoot : currentModel.copy(), ExportConstants.PARAGRAPH_MARK); // choice: the closing paragraph mark run, as the twin export2/AbstractDocumentLoader:5111 (appendTextRun(..., PARAGRAPH_MARK) before the block advance); setFieldFlags here is another piece's field-flag setter
                advance();
            }
        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
    }

    // =========================================================================
    //  Style / link definition resolution
    // =========================================================================

    /**
     * Registers a link definition read from the given element.
     */
    protected void registerStyle(Element styleElement, String[] attrNames)
            throws CloneNotSupportedException {
        String name = styleElement.attributeValue(attrNames[0]);
        String ignored = styleElement.attributeValue(attrNames[6]);

        if (importMode == 0) {
            if (!StyleParser.hasText(name)) {
                return;
            }
            if (attributeMap == null) {
                attributeMap = new HashMap<String, Object>();
            }
            attributeMap.put(name, styleElement.clone());
            if (!StyleParser.hasText(ignored)) {
                return;
            }
            if (clonedElements == null) {
                clonedElements = new HashMap<String, Element>();
            }
            clonedElements.put(ignored, (Element) styleElement.clone());
            return;
        }

        String key = styleElement.attributeValue(attrNames[6]);
        if (!StyleParser.hasText(key)) {
            return;
        }
        if (nameIndex == null) {
            nameIndex = new HashMap<String, Integer>();
        }
        if (nameToAttribute == null) {
            nameToAttribute = new Hashtable<String, FileLink>();
        }

        FileLink fl = new FileLink();
        String type = styleElement.attributeValue(attrNames[1]);
        if (!StyleParser.hasText(type)) {
            type = " ";
        }
        if (importMode == 2) {
            if (UofConstants.hyperlinkActions[0].equalsIgnoreCase(type)) {
                fl.setTypeAndPath(1, ActionSlideConstanceObj.ACTIONSLIDE_NAMES[0]);
                fl.setMode(2);
                fl.setSubType(2);
                fl.setBorderStyle(0);
            } else if (UofConstants.hyperlinkActions[1].equalsIgnoreCase(type)) {
                fl.setTypeAndPath(1, ActionSlideConstanceObj.ACTIONSLIDE_NAMES[1]);
                fl.setMode(2);
                fl.setSubType(2);
                fl.setBorderStyle(1);
            } else if (UofConstants.hyperlinkActions[2].equalsIgnoreCase(type)) {
                fl.setTypeAndPath(1, ActionSlideConstanceObj.ACTIONSLIDE_NAMES[2]);
                fl.setMode(2);
                fl.setSubType(2);
                fl.setBorderStyle(2);
            } else if (UofConstants.hyperlinkActions[3].equalsIgnoreCase(type)) {
                fl.setTypeAndPath(1, ActionSlideConstanceObj.ACTIONSLIDE_NAMES[3]);
                fl.setMode(2);
                fl.setSubType(2);
                fl.setBorderStyle(3);
            } else if (UofConstants.hyperlinkActions[4].equalsIgnoreCase(type)) {
                fl.setTypeAndPath(1, ActionSlideConstanceObj.ACTIONSLIDE_NAMES[4]);
                fl.setMode(2);
                fl.setSubType(2);
                fl.setBorderStyle(5);
            } else if (type.startsWith(UofConstants.hyperlinkActions[6])) {
                fl.setTypeAndPath(1, type.substring(UofConstants.hyperlinkActions[6].length()));
                fl.setMode(2);
                fl.setSubType(1);
                fl.setBorderStyle(6);
            } else if (type.startsWith(UofConstants.hyperlinkActions[7])) {
                if (idToName == null) {
                    idToName = new HashMap<Integer, String>();
                }
                idToName.put(lastIndex, type.substring(UofConstants.hyperlinkActions[7].length()));
                fl.setMode(2);
                fl.setSubType(0);
                fl.setBorderStyle(7);
            } else if (type.startsWith(UofConstants.hyperlinkActions[8])) {
                fl.setTypeAndPath(3, type.substring(UofConstants.hyperlinkActions[8].length()));
            } else {
                fl.setTypeAndPath(0, type);
            }
            fl.setSize(bodyTree.nextId());
            fl.setDocument(dataStore);
        } else {
            fl.setDocument(dataStore);
            if (importMode == 1) {
                fl.setFlags(bodyTree.nextId());
            }
            String target = styleElement.attributeValue(attrNames[2]);
            if (type.startsWith(UofConstants.hyperlinkActions[8])) {
                fl.setTypeAndPath(3, type.substring(UofConstants.hyperlinkActions[8].length()));
            } else if (target != null && importMode == 1) {
                if (target.equalsIgnoreCase("_Top")) {
                    fl.setWidth(0);
                    fl.setTooltip(target);
                    target = MiscLabels.TOP_DOCUMENT;
                } else if (target.startsWith("_")) {
                    fl.setWidth(1);
                    fl.setTooltip(target);
                    target = target.substring(1);
                } else {
                    fl.setWidth(2);
                    fl.setTooltip(target);
                    if (target.toUpperCase().startsWith("OLE_LINK")) {
                        attributeNames.addElement(target);
                    }
                }
                fl.setMode(1);
                fl.setTypeAndPath(1, target);
            } else {
                fl.setTypeAndPath(0, type.startsWith("/") && type.indexOf(":") == 2 ? type.substring(1) : type);
            }

            basedStyleName = styleElement.attributeValue(attrNames[3]);
            if (StyleParser.hasText(basedStyleName)) {
                linkTargetMap.put(key, basedStyleName);
            }
        }
        String displayName = styleElement.attributeValue(attrNames[5]);
        if (StyleParser.hasText(displayName)) {
            if (dataStore != null) {
                fl.setDisplayName(displayName);
            }
        }
        if (importMode == 1) {
            nameToAttribute.put(key, fl);
        } else {
            nameIndex.put(key, lastIndex);
            dataStore.insertCell(30, lastIndex++, fl);
        }
    }

    // =========================================================================
    //  Text range wrapping
    // =========================================================================

    /**
     * Wraps the content of an element into a TextObject + ComposeElement.
     *
     * @param paraElem   the element holding the text
     * @param editObject the EditableObject to attach content to (may be null)
     * @param sectIndex  index passed on when attaching the range in product type 2
     * @return the EditableObject (possibly newly created)
     */
    protected EditableObject wrapTextRange(Element paraElem, EditableObject editObject,
                                           int sectIndex) {
        EditableObject ap = editObject;

        if (paraElem == null || (ap == null && (importMode != 1 || bulletKind != 5))) {
            if (ap != null) {
                ap.setInline(true); // choice: setAp is setInline: the twin passages (BorderPool, WriterParser.insertFloatingObject) call setInline(true) where these call setAp(true)
            }
            return ap;
        }

        fontIndex = endCharIndex;
        WPDocument save = null;

        if (importMode == 2) {
            save = document2;
            document2 = wpDocumentCopy;
        } else {
            // keep only the upper 32 bits of the running offset
            byteOffset &= 0xFFFFFFFF00000000L;
        }

        processRows(paraElem);

        if (importMode == 2) {
            if (ap.getEditInfo().getType() == 5 && ap.getBorderValue() == 12) {
                Slide slide = (Slide) bodyTree.getObject(104, ap.getEditInfo().getIndex());
                TextRangeElement range = (TextRangeElement) dataStore.getRaw(fontIndex, 0);
                if (range == null || endCharIndex - fontIndex != 1 || range.getEndPos() - range.getStartPos() != 1) {
                    slide.setHidden2(false);
                } else {
                    slide.setHidden2(true);
                    TextLeafElement le = (TextLeafElement) dataStore.getRaw(fontIndex, 1);
                    char[] chars = (SlidePromptStrings.addNotesPrompt + "\r").toCharArray();
                    le.setChars(chars);
                    byteOffset += SlidePromptStrings.addNotesPrompt.length();
                }
            }
        }

        if (endCharIndex > fontIndex) {
            if (importMode == 1 && bulletKind == 5) {
                ap = new ShapeObject(dataStore, 23, 1, null, null);
                ap.setFixedSize(true);
                ap.setLocked2(true); // choice: the second flag of a new comment shape (type 23), setLocked2(true) in the twin passages (BorderPool, WriterParser, NoteReader, DocxTableReader)
                ap.setTextEditable(true); // choice: the third flag of a new comment shape (type 23), as the three-call twin DocxTableReader:1144 sets it (setLocked2, setTextEditable, then the content object)
            }
            TextObject tp = (TextObject) ap.getContentObject();
            if (tp == null) {
                if (importMode == 2) {
                    tp = new TextObject(dataStore, 14);
                } else if (importMode == 1) {
                    tp = new TextObject(dataStore, 13);
                } else {
                    tp = new TextObject(dataStore, 12);
                }
                ap.setTarget(tp);
            } else if (importMode == 2) {
                tp.setEditorType(14);
            } else if (importMode == 1) {
                tp.setEditorType(13);
            } else {
                tp.setEditorType(12);
            }
            SimpleAttributeSet temp = null;
            int attrID2 = 0;
            if (importMode == 2) {
                attrID2 = (((AttributeStyleManager) document2.getAttributeStyleManager()))
                        .createElementAttrs(-1, 268435468);
            }

            // create text range for the contained text
            ComposeElement ce = new ComposeElement(dataStore, fontIndex, endCharIndex,
                    attrID2, (short) 350);

            if (importMode == 2) {
                int border = ap.getBorderValue();
                if (border == 2 || border == 3 || border == 1 || border == 10 || border == 5) {
                    AttributeStyleManager attrStyle =
                            (AttributeStyleManager) wpDocumentCopy.getAttributeStyleManager();
                    temp = new SimpleAttributeSet();
                    attrStyle.setisMaster(temp, true);
                    attrID2 = attrStyle.addAttrToElement(ce, null, temp);
                    ce.setAttrsID(attrID2, wpDocumentCopy);
                    attrStyle.resetAttrMemory();
                }
                ce.setDataByPointer(document2);
            } else if (importMode != 0) {
                dataStore.addValue(23, ce);
                byteOffset += 4294967296L;
            } else {
                ce.setDataByPointer(document2);
            }
            tp.setEditingRange(ce, null);
            temp = new SimpleAttributeSet(DefaultAttrs.BASE);
            ContentTypeUtil.applyTextAttributes(attrManager, temp, ap.getStartIndex(), ap.getEndIndex()); // choice: the same text-box passage as BorderPool (applyTextAttributes, addAttrToElement, setAttrsID)
            attrID2 = attrManager.addAttrToElement(ce, null, temp);
            ce.setAttrsID(attrID2, document2);
            attrManager.resetAttrMemory();

            if (importMode == 1) {
                markBookmarkRanges(ap.getObjectId(), ce.getStartOffset(document2),
                        ce.getEndOffset(document2));
            } else if (importMode == 2) {
                applyColorScheme(sectIndex, ce);
            }
        }
        if (importMode == 2) {
            document2 = save;
        }
        if (ap != null) {
            ap.setInline(true); // choice: setAp is setInline: the twin passages (BorderPool, WriterParser.insertFloatingObject) call setInline(true) where these call setAp(true)
        }
        return ap;
    }

    // =========================================================================
    //  Template lookup
    // =========================================================================

    /**
     * Finds the u0056 element of the u0051 entry whose u0065 text equals the given name.
     */
    public Element findTemplateElement(String refName) {
        if (sectionElement == null) {
            return null;
        }
        List<Element> children = sectionElement.elements();
        Element ap = null;
        for (int i = 0, j = children.size(); i < j; i++) {
            Element at = (Element) children.get(i);
            if ("u0051".equals(at.attributeValue("locID"))) {
                at = XmlElementUtil.findChildByLocId(at, "u0054");
                if (at != null) {
                    Element begin = XmlElementUtil.findChildByLocId(at, "u0065");
                    if (begin != null) {
                        if (refName.equals(begin.getText())) {
                            ap = XmlElementUtil.findChildByLocId(at, "u0056");
                            return ap;
                        }
                    }
                }
            }
        }
        return null;
    }


    // =========================================================================
    //  Abstract methods
    // =========================================================================

    public abstract void finishDocument(); // choice: the abstract pre-read hook joined to the name parser() calls and SlideshowParser overrides


    /**
     * Sets the product type; only 0, 1 and 2 are accepted.
     */
    protected void setProductType(int type) {
        if (type < 0 || type > 2) {
            throw new IllegalArgumentException("\u975e\u6cd5\u4ea7\u54c1\u7c7b\u578b\u53c2\u6570" + type);
        }
        importMode = type;
    }

    // =========================================================================
    //  Paragraph appending
    // =========================================================================

    /**
     * Appends a finished paragraph with the given style.
     */
    protected void appendParagraph(SimpleAttributeSet attrs) {
        composeContext.primaryModel = attrs;
        appendTextRun( // choice: the paragraph mark run before writeText, as the twin insertObjectElement (appendTextRun(new SimpleAttributeSet(DefaultAttrs.DEFAULT), PARAGRAPH_MARK), writeText, createElementFromSource)
                new SimpleAttributeSet(DefaultAttrs.BASE),
                ExportConstants.PARAGRAPH_MARK);
        fieldSerial = endOffset = writeText(bodyTree, fontSizeHalfPoints, endOffset);
        fontSizeHalfPoints++;
        composeContext.reset();
        ComposeElement ce = (ComposeElement)
                WpTextUtils.createElementFromSource( // choice: the 4-argument compose element over the rows is ElementFactory.createElementFromSource, as ComposeBuilder and SlideXmlLoader make the same call
                        document2, null, fontSizeHalfPoints - 1, fontSizeHalfPoints);
        bodyTree.insertCell(200, elementSeq++, ce);
    }

    // =========================================================================
    //  Document properties
    // =========================================================================

    /**
     * Loads the given document.
     */
    public abstract void loadDocument(Document doc);

    /**
     * Processes document-level properties from the children of the given element.
     */
    protected void processDoorsProperties(Element propsElement) {
        try {
            int nc = propsElement.nodeCount();
            long l = 0L;
            float f = 0.0F;
            int i2 = 0;
            for (int i = 0; i < nc; i++) {
                Node child = propsElement.node(i);
                if (child.getNodeType() != 1) {
                    continue;
                }
                Element at = (Element) child;
                String locID = at.attributeValue("locID");
                String value = at.getText();
                if (locID == null && value == null && value == "") {
                    continue;
                }
                if ("u0002".equals(locID)) {
                    PropertyWriter.setTitle(context, value);
                    continue;
                }
                if ("u0003".equals(locID)) {
                    PropertyWriter.setSubject(context, value);
                    continue;
                }
                if ("u0004".equals(locID) || "u0005".equals(locID)) {
                    PropertyWriter.setAuthor(context, value);
                    continue;
                }
                if ("u0006".equals(locID)) {
                    PropertyWriter.setLastAuthor(context, value);
                    continue;
                }
                if ("u0007".equals(locID)) {
                    PropertyWriter.setDescription(context, value);
                    continue;
                }
                if ("u0008".equals(locID)) {
                    l = CellUtil.parseIsoDateTime(value);
                    if (l > 0L) {
                        PropertyWriter.setCreateTime(context, l);
                    }
                    continue;
                }
                if ("u0009".equals(locID)) {
                    i2 = ColorUtil.parseInt(value, 0);
                    if (i2 > 0) {
                        PropertyWriter.setEditCount(context, i2);
                    }
                    continue;
                }
                if ("u0010".equals(locID)) {
                    f = ColorUtil.parseFloatValue(value);
                    if (f > 0.0F) {
                        // The minutes are truncated toward zero and kept in seconds, so "12.7" writes 720.
                        PropertyWriter.setEditTime(context, (long) f * 60);
                    }
                    continue;
                }
                if ("u0012".equals(locID)) {
                    PropertyWriter.setCategory(context, value);
                    continue;
                }
                if ("u0014".equals(locID)) {
                    String str = null;
                    List<Element> elts = at.elements();
                    int len = elts.size();
                    for (int j = 0; j < len; j++) {
                        at = (Element) elts.get(j);
                        if (at != null && "u0015".equals(at.attributeValue("locID")) && StyleParser.hasText(at.getText())) {
                            str = str == null ? at.getText() : str + " " + at.getText();
                        }
                    }
                    if (str != null) {
                        PropertyWriter.setKeywords(context, str);
                    }
                    continue;
                }
                if ("u0018".equals(locID)) {
                    PropertyWriter.setCompany(context, value);
                    continue;
                }
                if ("u0019".equals(locID)) {
                    PropertyWriter.setManager(context, value);
                    continue;
                }
                if ("u0016".equals(locID)) {
                    List<Element> elts = at.elements();
                    int len = elts == null ? 0 : elts.size();
                    for (int j = 0; j < len; j++) {
                        at = (Element) elts.get(j);
                        String value2 = at.attributeValue("\u540d\u79f0");
                        if (value2 == null) {
                            value2 = "";
                        }
                        int index = ColorUtil.indexOf(UofConstants.dataTypes, // choice: the custom property 类型 names AbstractUofWriter writes (dataTypes[t], t 0..3)
                                at.attributeValue("\u7c7b\u578b"));
                        if (index < 0 || index > 3) {
                            index = 0;
                        }
                        value = at.getText();
                        PropertyWriter.addCustomProperty((Document2) context, value2, null,
                                PropertiesConstantsObj.TYPE_ARRAY[index], value);
                    }

                    continue;
                }
                if ("uu2010".equals(locID)) {
                    l = CellUtil.parseIsoDateTime(value);
                    if (l > 0L) {
                        PropertyWriter.setModifyTime(context, l);
                    }
                    continue;
                }
            }
        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
    }

    // =========================================================================
    //  Shading
    // =========================================================================

    /**
     * Applies shading from the g0036 and g0034 children of an element.
     *
     * @param parent   the parent element containing g0036 or g0034 children
     * @param model    the target style model
     * @param mask     2 for character shading, otherwise paragraph shading
     */
    protected void applyShadings(Element parent, SimpleAttributeSet model, int mask) {
        List<Element> children = parent.elements();
        for (int i = 0, j = children.size(); i < j; i++) {
            Element at = (Element) children.get(i);
            String locID = at.attributeValue("locID");
            if ("g0036".equals(locID)) {
                short[] arr = parseShading(at);
                if (mask == 2) {
                    attrManager.setCharShading(model, arr);
                } else {
                    attrManager.setParaShading(model, arr);
                }
            } else if ("g0034".equals(locID)) {
                short[] arr = attrManager.setShadingIndex(0, null);
                arr = attrManager.setShadingForeground(null, arr);
                com.android.a.a.g color = ColorUtil.parseColor(at.getText());
                arr = attrManager.setShadingBackground(color, arr);
                if (mask == 2) {
                    attrManager.setCharShading(model, arr);
                } else {
                    attrManager.setParaShading(model, arr);
                }
            }
        }
    }
   protected ShapeLoader converter;
   protected String author;
   protected int auxDepth;
   protected boolean continueFlag = true; // piece 1's firstRun slot

   // each mode writes into its own offset region (mode << 60)
   protected void setMode(int acMode) {
      switch(acMode) {
      case 0:
         this.bulletKind = acMode;
         this.fieldSerial = this.endOffset = 0L;
         this.continueFlag = true;
         break;
      case 1:
         this.bulletKind = acMode;
         this.fieldSerial = this.endOffset = 1152921504606846976L;
         this.continueFlag = true;
         break;
      case 2:
         this.bulletKind = acMode;
         this.fieldSerial = this.endOffset = 2305843009213693952L;
         this.continueFlag = true;
         break;
      case 3:
         this.bulletKind = acMode;
         this.fieldSerial = this.endOffset = 3458764513820540928L;
         this.charCount = this.fontSizeHalfPoints;
         this.continueFlag = true;
         break;
      case 4:
         this.bulletKind = acMode;
         this.fieldSerial = this.endOffset = 4611686018427387904L;
         this.charCount = this.fontSizeHalfPoints;
         this.continueFlag = true;
         break;
      case 5:
      case 6:
         this.bulletKind = acMode;
         this.fieldSerial = this.endOffset = this.byteOffset;
         this.continueFlag = false;
      }

   }

   protected void pushContext(int newContext) {
      // start of the comment offset region (5 << 60) plus the current table size
      this.byteOffset = this.dataStore.rowLength(23) * 4294967296L + 5764607523034234880L;
      int entryCount = this.dataStore.getRowCount(); // choice: the table count against 251, as ComposeBuilder reads activeSheet.getRowCount() against 251 for the same start row
      if(entryCount > 251) {
         this.endCharIndex = entryCount;
         this.fontIndex = entryCount;
      }

      emo.fc.export.DocumentState state = new emo.fc.export.DocumentState(); // the saved fields are those restoreState reads back
      this.contextStack.push(state);
      state.index = this.lastIndex;
      state.title = this.basedStyleName;
      state.author = this.author;
      state.blockIndex = this.blockIndex;
      state.currentStyle = this.currentStyle;
      state.modified = this.dirtyFlag;
      state.count = this.bookmarkCounter;
      int rangeCount = this.openRanges.size();
      state.styles = new Vector<>(rangeCount);
      for(int i = 0; i < rangeCount; ++i) {
         state.styles.addElement(this.openRanges.elementAt(i));
      }

      int fieldCount = this.fieldStack.size();
      state.nodes = new Vector<>(fieldCount);
      for(int i = 0; i < fieldCount; ++i) {
         state.nodes.addElement(this.fieldStack.elementAt(i));
      }

      this.lastIndex = -1;
      this.basedStyleName = null;
      this.author = null;
      this.blockIndex = 1;
      this.currentStyle = null;
      this.dirtyFlag = false;
      this.bookmarkCounter = 0;
      this.openRanges.clear();
      this.fieldStack.clear();
      state.startTime = this.fieldSerial;
      state.endTime = this.endOffset;
      state.level = this.bulletKind;
      state.readOnly = this.continueFlag;
      state.layout = this.composeContext;
      this.composeContext = new TextRunBuffer();
      this.setMode(newContext);
   }

   protected void advance() {
      if(++this.counter == 10) {
         this.counter = 0;
      }

      long net;
      if(this.auxDepth > 0) {
         net = this.writeText(this.auxTable, this.auxIndex, this.endOffset);
         this.fieldSerial = net;
         this.endOffset = net;
         ++this.auxIndex;
         this.composeContext.reset();
      } else {
         switch(this.bulletKind) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 4:
            net = this.writeText(this.bodyTree, this.fontSizeHalfPoints, this.endOffset);
            this.fieldSerial = net;
            this.endOffset = net;
            ++this.fontSizeHalfPoints;
            this.composeContext.reset();
            return;
         case 5:
            if(this.commentPending) {
               this.commentPending = false;
               String mark = ExportConstants.COMMENT_MARK;
               this.composeContext.stringList.insertElementAt(mark, 0);
               ++this.composeContext.counter;
               SimpleAttributeSet e1 = new SimpleAttributeSet(DefaultAttrs.EMPTY);
               this.attrManager.setCommentHidden(e1, true);
               this.composeContext.modelList.insertElementAt(e1, 0);
               if(this.bookmarkName == null) {
                  this.bookmarkName = "";
               }

               String title = "批注[" + this.bookmarkName + Integer.toString(this.commentIndex + 1) + "]：";
               this.composeContext.stringList.insertElementAt(title, 0);
               ++this.composeContext.counter;
               SimpleAttributeSet m = new SimpleAttributeSet(DefaultAttrs.EMPTY);
               int k = this.attrManager.getStyleIndexByID(106);
               if(k > -1) {
                  this.attrManager.setBasedStyle(m, k);
               }

               this.composeContext.modelList.insertElementAt(m, 0);
            }
         case 6:
            this.byteOffset = this.writeText(this.dataStore, this.endCharIndex, this.endOffset);
            this.fieldSerial = this.byteOffset;
            this.endOffset = this.byteOffset;
            ++this.endCharIndex;
            this.composeContext.reset();
            break;
         default:
            this.composeContext.reset();
         }

      }
   }

   protected void insertCommentByKey(String id) {
      if(this.autoshapeElements != null) {
         Element node = this.autoshapeElements.get(id);
         if(node != null) {
            String[] attrList = ColorUtil.splitList(node.attributeValue("attrList"));
            long time = System.currentTimeMillis();
            String author = null;
            this.bookmarkName = "";
            String attrName;
            if(attrList.length == 4) {
               attrName = node.attributeValue(attrList[2]);
               if(StyleParser.hasText(attrName)) {
                  time = CellUtil.parseIsoDateTime(attrName);
               }

               if(this.attributeValues != null && attrList[1] != null) {
                  attrName = node.attributeValue(attrList[1]);
                  if(StyleParser.hasText(attrName)) {
                     author = this.attributeValues.get(attrName);
                  }
               }

               if(attrList[3] != null) {
                  attrName = node.attributeValue(attrList[3]);
                  if(StyleParser.hasText(attrName)) {
                     this.bookmarkName = attrName;
                  }
               }
            }

            if(author == null || author.length() < 1) {
               author = "Unknown";
            }

            this.commentPending = true;
            this.pushContext(5);
            this.fieldSerial += (long)(("批注[" + this.bookmarkName + Integer.toString(this.commentIndex + 1) + "]：").length() + 1);
            EditableObject obj = this.wrapTextRange(node, (EditableObject)null, -1);
            this.restoreState();
            this.commentPending = false;
            if(obj != null) {
               long start = this.nameToLong.get(id).longValue();
               long end = this.endOffsets.get(id).longValue();
               obj.setStartPosition(this.document2.createPosition(start, false));
               obj.setEndPosition(this.document2.createPosition(end, false));
               obj.setObjectKind(1);
               ((TextObject)obj.getEditor()).setEditorType(13);
               FileContext authorId = this.getReaderHelper();
               int pageIndex = authorId.getPictureId(); // choice: the seven FileContext default attribute rows in the order of the twin ShapeRecordReader.applyDefaults (fill, line, line fill, shadow, 3D, auto shape, solid object)
               if(pageIndex > 0) {
                  obj.setFillAttr(pageIndex);
                  obj.setLineAttrIndex(authorId.getWidthId());
                  obj.setLineFillIndex(authorId.getHeightId());
                  obj.setShadowAttr(authorId.getColorId());
                  obj.setEffectAttr(authorId.getStyleId());
                  obj.setGroupIndex(authorId.getTextId()); // choice: setBalloonZoom is the group index, as the twin NoteReader sets the text id default and the visibility id with setGroupIndex
                  obj.setSharedAttrIndex2(authorId.getMarkId());
               }

               obj.setAttribute(time);
               int authorId1 = this.document2.getRevisionEditor().getAuthorIndex(author);
               obj.setParentId(-1); // choice: the comment has no parent, setParentId(-1) before setAuthorIndex as in the twin passage BorderPool (comment shapes)
               obj.setAuthorIndex(authorId1);
               obj.setInitials(this.bookmarkName);
               float width = 80.0F;
               if(this.floatValues != null) {
                  int sectionIdx = this.document2.getSectionIndex(end);
                  if(this.floatValues.size() > sectionIdx && sectionIdx >= 0) {
                     width = this.floatValues.get(sectionIdx).floatValue();
                  }
               }

               obj.setSize(width, 17.0F);
               int w = obj.getCheckedState(); // choice: the int-valued first-commit getWidth/getHeight are the auto shape row and its column, as the twin comment passages read them (NoteReader getCheckedState/getAttrCategory, BorderPool) before ChartAttributes.setMode/setVisible
               int h = obj.getAttrCategory();
               int zoomRatio = ChartAttributes.setMode(this.context.getRecordCache(), h, w, true); // choice: computeZoom/normalizeZoom on the document's attribute table are the twin comment passages' setMode/setVisible (NoteReader, BorderPool, FieldCodeConverter, AbstractDocumentLoader: same (table, column, row, true) form); the table as line 6351 binds it
               zoomRatio = ChartAttributes.setVisible(this.context.getRecordCache(), h, zoomRatio, true);
               obj.setGroupIndex(zoomRatio); // choice: setBalloonZoom, as above
               obj.setObjectIndex(this.commentIndex);
               obj.setNotifying(false);
               obj.setController((EditorController)null);
               obj.setNotifying(true);
               this.dataStore.setValue(65, this.commentIndex, obj);
               ++this.commentIndex;
            }
         }
      }
   }

   public void addRevision(Element element, boolean prevSibling) {
      String[] attrs = ColorUtil.splitList(element.attributeValue("attrList"));
      long revisionTime = System.currentTimeMillis();
      if(attrs != null && attrs.length >= 2) {
         boolean inserted = false;
         if(attrs[0] != null && attrs[1] != null) {
            String kind = element.attributeValue(attrs[1]);
            int revisionType;
            if(StyleParser.hasText(kind)) {
               if(kind.equals("insert")) {
                  revisionType = 1;
               } else if(kind.equals("delete")) {
                  revisionType = 2;
               } else if(kind.equals("format")) {
                  if(prevSibling) {
                     revisionType = 12;
                  } else {
                     revisionType = 17;
                  }
               } else {
                  revisionType = -1;
               }
            } else {
               revisionType = -1;
            }

            if(revisionType == -1) {
               return;
            }

            String name = element.attributeValue(attrs[0]);
            if(name != null) {
               String author = "Unknown";
               if(attrs.length == 3 && this.anchorElements != null) {
                  String ref = element.attributeValue(attrs[2]);
                  if(StyleParser.hasText(ref)) {
                     Element ref1 = this.anchorElements.get(ref);
                     if(ref1 != null) {
                        String[] rattrs = ColorUtil.splitList(ref1.attributeValue("attrList"));
                        if(rattrs.length == 3) {
                           String userKey;
                           String value;
                           if(this.attributeValues != null && rattrs[1] != null
                                 && StyleParser.hasText(userKey = ref1.attributeValue(rattrs[1]))) {
                              value = this.attributeValues.get(userKey);
                           } else {
                              value = "Unknown";
                           }

                           if(value != null && value.length() >= 1) {
                              author = value;
                           }

                           String refTime = ref1.attributeValue(rattrs[2]);
                           if(StyleParser.hasText(refTime)) {
                              revisionTime = CellUtil.parseIsoDateTime(refTime);
                           }
                        }
                     }
                  }
               }

               int[] revision = this.document2.getRevisionEditor().createRevision(false, null, author, revisionType, revisionTime);
               if(this.insertedNames == null) {
                  this.insertedNames = new ArrayList<>();
                  this.insertedStyles = new ArrayList<>();
               }

               if(revisionType == 1) {
                  int count = this.insertedStyles.size();

                  for(int i = 0; i < count; ++i) {
                     if(this.insertedStyles.get(i)[1] == 2) {
                        this.insertedNames.add(i, name);
                        this.insertedStyles.add(i, revision);
                        inserted = true;
                        break;
                     }
                  }
               }

               if(!inserted) {
                  this.insertedNames.add(name);
                  this.insertedStyles.add(revision);
               }
            }
         }
      }
   }

   protected void processRows(Element element) {
      List items = element.elements();
      int count = items.size();
      int index = 0;

      for(int i = 0; i < count; ++i) {
         this.pushStyle();
         Element temp = (Element)items.get(i);
         String sp = temp.attributeValue("locID");
         if("t0051".equals(sp)) {
            ++index;

            try {
               this.processNode(temp, true, index - 1);
            } catch (Exception e) {
               e.printStackTrace();
            }
         } else if("t0128".equals(sp)) {
            this.processElement2(temp);
         }

         this.popStyle();
      }

      if(this.importMode == 1) {
         if(this.continueFlag) {
            if(this.charCount >= this.fontSizeHalfPoints) {
               return;
            }

            Object[] entry = this.dataStore.getRow(this.fontSizeHalfPoints - 1);
            if(entry == null || !TableUtils.hasTableMarker((Paragraph)entry[0], this.document2)) {
               return;
            }
         } else {
            if(this.fontIndex >= this.endCharIndex) {
               return;
            }

            Object[] entry = this.dataStore.getRow(this.endCharIndex - 1);
            if(entry == null || !TableUtils.hasTableMarker((Paragraph)entry[0], this.document2)) {
               return;
            }
         }

         this.applyDefaults();
      }

   }

   public void processParagraphs(Element node) {
      try {
         if(this.currentStyle != null) {
            SimpleAttributeSet e = (SimpleAttributeSet)this.currentStyle.get(this.blockIndex);
            if(e != null) {
               this.currentModel = e;
            }
         }

         ++this.blockIndex;
         List items = node.elements();
         int count = items.size();
         boolean revisionFlag = false;

         for(int i = 0; i < count; ++i) {
            Element temp = (Element)items.get(i);
            String locID = temp.attributeValue("locID");
            SimpleAttributeSet tempModel;
            if("t0086".equals(locID)) {
               if(revisionFlag) {
                  this.firstModel = this.currentModel.copy();
                  this.currentModel = new SimpleAttributeSet(DefaultAttrs.EMPTY);
               }

               this.parseBasedStyle(temp, false); // choice: a t0086 run property (style reference and fonts) is read into currentModel as processNode reads the paragraph's t0086
               if(revisionFlag) {
                  tempModel = this.firstModel.copy();
                  AttributeTextBuilder.mergeAttributes(tempModel, this.currentModel);
                  this.currentModel = tempModel;
                  this.currentModel = this.applyInsertRevision(tempModel);
               }
            } else if("t0109".equals(locID)) {
               tempModel = this.currentModel.copy();
               String e = temp.getText();
               if(this.fieldTypesEnabled) {
                  if("<页脚>".equals(e)) {
                     this.attrManager.setPGFieldType(this.currentModel, 1);
                  } else if("<日期/时间>".equals(e)) {
                     this.attrManager.setPGFieldType(this.currentModel, 2);
                  } else if("<#>".equals(e)) {
                     this.attrManager.setPGFieldType(this.currentModel, 3);
                  } else if("<页眉>".equals(e)) {
                     this.attrManager.setPGFieldType(this.currentModel, 4);
                  }
               }

               this.appendText(e);
               this.currentModel = tempModel;
            } else if("t0107".equals(locID)) {
               this.parseNote(temp, true);
            } else if("t0108".equals(locID)) {
               this.parseNote(temp, false);
            } else if("t0204".equals(locID)) {
               tempModel = this.currentModel.copy();
               if(this.bulletKind == 4) {
                  this.attrManager.setNoteType(this.currentModel, 1);
               } else {
                  this.attrManager.setNoteType(this.currentModel, 2);
               }

               this.attrManager.setNoteTextType(this.currentModel, 1);
               this.appendText(ExportConstants.NOTE_MARK);
               this.currentModel = tempModel;
            } else if("t0110".equals(locID)) {
               EditableObject abstractShape = this.converter.buildTextShape(temp);
               if(abstractShape == null) {
                  List name = temp.elements();
                  int id = name.size();

                  for(int i2 = 0; i2 < id; ++i2) {
                     Element temp2 = (Element)name.get(i2);
                     if("t0120".equals(temp2.attributeValue("locID"))) {
                        String[] j = ColorUtil.splitList(temp2.attributeValue("attrList"));
                        if(j.length == 1) {
                           String key = temp2.attributeValue(j[0]);
                           if(key != null && key.length() > 0) {
                              EditableObject shapeObject = (EditableObject)this.converter.loadObject(key, true, null, false);
                              if(shapeObject != null) {
                                 int slotIndex = AuxSheetUtil.getCount(this.dataStore, 49); // choice: as SheetShapeWriter:124 (twin ShapeLoader:319 getCount(document, 49) before addObject)
                                 AuxSheetUtil.addObject(this.document2, this.dataStore, 49, slotIndex, shapeObject);
                                 shapeObject.setObjectIndex(slotIndex);
                                 shapeObject.setSourceIndex(shapeObject.getObjectIndex());
                                 shapeObject.setLinked(true);
                                 shapeObject.setLoaded(true);
                                 this.converter.shapesById.put(key, shapeObject);
                              }
                           }
                        }
                     }
                  }

                  abstractShape = this.converter.buildTextShape(temp);
               }

               if(abstractShape != null && abstractShape.getParentShape() == null) {
                  int posID = abstractShape.getObjectIndex();
                  if(posID > -1) {
                     int temp1 = this.document2.createPosition(this.fieldSerial, true);
                     abstractShape.setPositionID(temp1);
                     int layoutType = abstractShape.getShapeType();
                     if(layoutType == 22 || layoutType == 21) {
                        ShapeUtil.setPositionRecursive(abstractShape, temp1);
                     }

                     abstractShape.setCoordinateState((byte)1);
                     tempModel = this.currentModel.copy();
                     this.attrManager.setAutoshape(this.currentModel, posID);
                     this.appendText(ExportConstants.SHAPE_MARK);
                     this.currentModel = tempModel;
                     if(abstractShape.getLayoutType() == 6 && this.importMode == 1 && this.lastIndex > -1) {
                        abstractShape.setAnchorIndex(this.lastIndex);
                     }
                  }
               }
            } else if("t0121".equals(locID)) {
               this.applyAttribute(temp);
            } else if("t0122".equals(locID)) {
               this.applyHiddenAttribute(temp);
            } else if("t0123".equals(locID)) {
               this.appendText("\t");
            } else {
               String text;
               if("t0124".equals(locID)) {
                  text = ExportConstants.LINE_BREAK; // choice: 换行符 t0124, as the twin text reader export2.AbstractDocumentLoader:5476 appends LINE_BREAK for 换行符
                  this.appendText(text);
               } else if("t0126".equals(locID)) {
                  text = " ";
                  String[] spaceAttrs = ColorUtil.splitList(temp.attributeValue("attrList"));
                  if(spaceAttrs.length == 1) {
                     int spaceCount = NumberParser2.parseInt(temp.attributeValue(spaceAttrs[0]), 1);

                     for(int n = 0; n < spaceCount; ++n) {
                        this.appendText(text);
                     }
                  }
               } else if("t0127".equals(locID)) {
                  text = ExportConstants.PAGE_BREAK; // choice: 分页符 t0127, as the twin text reader export2.AbstractDocumentLoader:5492 appends PAGE_BREAK for 分页符
                  this.appendText(text);
               } else if("t0125".equals(locID)) {
                  text = ExportConstants.COLUMN_BREAK; // choice: 分栏符 t0125, as the twin text reader export2.AbstractDocumentLoader:5480 appends COLUMN_BREAK for 分栏符
                  this.appendText(text);
               } else if("t0206".equals(locID)) {
                  this.addRevision(temp, true);
                  revisionFlag = true;
               } else if("t0207".equals(locID)) {
                  this.removeIgnored(temp);
                  revisionFlag = false;
               }
            }
         }

         if(revisionFlag) {
            this.removeDeletedRevisions();
         }
      } catch (Exception e) {
         ShapeUtil.logException(e);
      }

   }

   public int lookupIndex(String idr) {
      Integer index = (Integer)this.indexMap.get(idr.hashCode());
      if(index == null) {
         return -1;
      } else {
         return index.intValue() < 0?-1:index.intValue();
      }
   }

   public abstract void prepareLayout();

   public abstract void finishLayout();

   public void appendText(String text) {
      if(this.bookmarkCounter > 0) {
         this.currentField = this.fieldStack.elementAt(this.bookmarkCounter - 1);
         if(this.currentField.type == 19) {
            this.currentField.text = this.currentField.text.concat(text);
            if(!this.currentField.isEmpty || !this.isVisibleItem()) {
               this.currentField.names.add(text);
               this.currentField.styles.add(this.currentModel);
               return;
            }

            if(this.currentField.ordinal == 86) {
               this.dirtyFlag = true;
            }

            this.setFieldFlags(this.currentModel, 0);
         } else if(this.currentField.type == 20) {
            if(this.currentField.isEmpty && this.isVisibleItem()) {
               this.setFieldFlags(this.currentModel, 1);
               if(this.dirtyFlag && (this.currentField.ordinal == 66 || this.currentField.ordinal == 71) && AttributeTextBuilder.hasAttribute(this.currentModel, -307, this.document2)) {
                  int styleID = this.attrManager.getBasedStyle(this.currentModel);
                  short[] ss = this.attrManager.getStyle(styleID);
                  if(ss != null && this.attrManager.getStyleID(ss) == 85) {
                     this.currentModel.removeAttr(-307);
                  }
               }
            } else if(this.currentField.ordinal == 107 || this.currentField.ordinal == 63 || this.currentField.ordinal == 62) {
               return;
            }
         }
      }

      this.appendTextRun(this.currentModel, text);
   }

	private HashMap<String, String> fontAltNames = bookmarkAliases; // choice: piece 4 reads the alternate font names (similar family) from bookmarkAliases, the HashMap declared in the same place (fontNames2, fontFamilies, bookmarkAliases) and created by the first-commit base

	private String[] names6;
	private Hashtable<String, String> attributeMap2 = attributeAliases; // choice: the base creates this map as attributeAliases, beside attributeNames as piece 10 declares attributeMap2

	protected String[] fontNameArray;
	private Hashtable<String, Long> bookmarkStartsA = bookmarkStartMap; // choice: the start and end maps after bookmarkTable, created by the base as bookmarkStartMap/bookmarkEndMap
	private Hashtable<String, Long> bookmarkStartsB = bookmarkEndMap;
	private Vector<String> oleLinkNames = attributeNames; // choice: the OLE_LINK hyperlink targets are collected in attributeNames (registerStyle) and consumed here
	private TextSegment currentSegment; // the open field range (peekRange)

	protected void applyAttribute(Element element) {
		String[] attrs = ColorUtil.splitList(element.attributeValue("attrList"));
		if (attrs.length != 3) {
			return;
		}
		String name = element.attributeValue(attrs[0]);
		if (name == null || name.length() <= 0)
			return;
		String value = element.attributeValue(attrs[2]);
		int ordinal = getMarkType(value);
		if (ordinal != -1) {
			attributeMap2.put(name, value);
		}
		if (ordinal == 1) {
			if (importMode != 0) {
				if (nameToLong == null) {
					nameToLong = new HashMap<String, Long>();
				}
				nameToLong.put(name, fieldSerial);

			}
		} else if (ordinal == 0) {
			recordPosition(name);
		} else if (ordinal == 2) {

			currentModel = currentModel.copy();
			if (importMode == 0) {
				if (clonedElements == null)
					return;
				Element clone = clonedElements.get(name);
				if (clone == null)
					return;
				DoorsRecord doors = dataStore;
				FileLink styleString = buildLinkTarget(clone, doors, ((SheetView) doors.getOwner()).getWorkbook()); // choice: the cloned hyperlink element made into a FileLink, as ShapeLoader builds it from the same clonedElements (buildLinkTarget(element, record, workbook)); processObjectElement is the void object reader
				if (styleString != null) {
					styleString.setDocument(dataStore);
					int styleIndex = dataStore.usedLength(30);
					lastIndex = styleIndex;
					dataStore.setValue(30, styleIndex, styleString);
					if (bulletKind == 6) {
						AttributeUtils.updateStyles(document2);
						AttributeUtils.updateParagraphs(document2);
					}
				}
			} else {
				if (importMode == 1) {
					if (nameToAttribute == null || nameToAttribute.get(name) == null){
						return;
					}
					FileLink styleString = nameToAttribute.get(name);
					if (dirtyFlag && styleString.getLinkType() == 1) {
						insertHyperlink(styleString);
						return;
					} else {
						int styleIndex = dataStore.usedLength(30);
						lastIndex = styleIndex;
						dataStore.setValue(30, styleIndex, styleString);
					}
				} else {
					if (nameIndex == null || nameIndex.get(name) == null) {
						return;
					}
					lastIndex = nameIndex.get(name);
				}
				basedStyleName = linkTargetMap.get(name); // choice: the link's based style is stored under the link name in linkTargetMap (beside nameToAttribute); bookmarkAliases holds the alternate font names
			}
		} else if (ordinal == 3) {
			Long position = bookmarkStartsA.get(name);
			if (position == null) {
				bookmarkStartsA.put(name, fieldSerial);
			}
		}
	}

	protected void applyDefaults() {
		attrManager
				.setBasedStyle(
						composeContext.primaryModel,
						0);
		appendTextRun(currentModel.copy(), ExportConstants.END_MARK); // choice: the closing END_MARK run after setBasedStyle(primaryModel, 0), as the twin export2/AbstractDocumentLoader.finishStyles
		advance();
	}

	protected void setUnit(String unitName) {
		this.unitName = unitName;
		if (!"pt".equalsIgnoreCase(this.unitName)) {
			// points per unit
			if ("mm".equals(unitName)) {
				this.zoomFactor = 2.834627813368105d;
			} else if ("cm".equals(unitName)) {
				this.zoomFactor = 28.34627813368105d;
			} else if ("inch".equals(unitName)) {
				this.zoomFactor = 71.99424046076314d;
			} else {
				throw new IllegalArgumentException("参数错误，允许的参数有:pt(磅) cm（厘米) mm(毫米) inch(英寸)，请检查");
			}
		}

	}

	protected void applyHiddenAttribute(Element element) {
		String[] values = ColorUtil.splitList(element.attributeValue("attrList"));
		if (values.length != 1) {
			return;
		}
		String id = element.attributeValue(values[0]);
		if (id == null || id.length() <= 0) {
			return;
		}
		String typeId = attributeMap2.get(id);
		if (typeId == null) {
			return;
		}
		int type = getMarkType(typeId);
		if (type == 1) {
			if (importMode != 0) {
				if (endOffsets == null) {
					endOffsets = new HashMap<String, Long>();
					nameList = new ArrayList<String>();
				}
				endOffsets.put(id, (fieldSerial + 1));
				nameList.add(id);
				if (nameToLong == null) {
					nameToLong = new HashMap<String, Long>();
				}
				Long offset = nameToLong.get(id);
				if (offset == null)
					nameToLong.put(id, fieldSerial);
				SimpleAttributeSet tempAttr = currentModel.copy();
				attrManager
						.setCommentHidden(currentModel, true);
				appendText(ExportConstants.COMMENT_MARK); // choice: the comment anchor written hidden, as the twin export2/AbstractDocumentLoader:3555-3558 (setCommentHidden, appendText(COMMENT_MARK), restore)
				currentModel = tempAttr;
			}
		} else if (type == 0) {
			recordPosition(id);
		} else if (type == 2) {
			SimpleAttributeSet set = currentModel.copy();
			set.removeAttr(32728);

			if (importMode == 1) {
				if (StringUtil.hasText(basedStyleName)
						&& lookupIndex(basedStyleName)
						== attrManager
						.getBasedStyle(set)) {
					set.removeAttr(-307);
				}
				if (nameToAttribute != null && nameToAttribute.get(id) != null) {
					FileLink styleString = nameToAttribute
							.get(id);
					if (dirtyFlag && styleString.getLinkType() == 1) {
						popItem();
					}
				}
			}
			currentModel = set;
			if (firstRoot != null) {
				firstRoot = set;
			}
			if (lastParagraph != null) {
				lastParagraph = set;
			}
			lastIndex = -1;
			basedStyleName = null;
		} else if (type == 3) {
			bookmarkStartsB.put(id, fieldSerial);
		}
	}

	protected byte toStyleCode(String type) {
		if (UofConstants.pageNumberFormats[0].equals(type)
				|| UofConstants.pageNumberFormats[10].equals(type)) {
			return (byte) 0;
		} else if (UofConstants.pageNumberFormats[1].equals(type)) {
			return (byte) 1;
		} else if (UofConstants.pageNumberFormats[2].equals(type)) {
			return (byte) 2;
		} else if (UofConstants.pageNumberFormats[3].equals(type)) {
			return (byte) 3;
		} else if (UofConstants.pageNumberFormats[4].equals(type)) {
			return (byte) 4;
		} else if (UofConstants.pageNumberFormats[5].equals(type)) {
			return (byte) 5;
		} else if (UofConstants.pageNumberFormats[6].equals(type)) {
			return (byte) 6;
		} else if (UofConstants.pageNumberFormats[7].equals(type)) {
			return (byte) 7;
		} else if (UofConstants.pageNumberFormats[8].equals(type)) {
			return (byte) 8;
		} else if (UofConstants.pageNumberFormats[9].equals(type)) {
			return (byte) 14;
		} else if (UofConstants.pageNumberFormats[11].equals(type)) {
			return (byte) 18;
		} else if (UofConstants.pageNumberFormats[12].equals(type)) {
			return (byte) 26;
		} else if (UofConstants.pageNumberFormats[13].equals(type)) {
			return (byte) 27;
		} else if (UofConstants.pageNumberFormats[14].equals(type)) {
			return (byte) 28;
		} else if (UofConstants.pageNumberFormats[15].equals(type)) {
			return (byte) 29;
		} else if (UofConstants.pageNumberFormats[16].equals(type)) {
			return (byte) 30;
		} else if (UofConstants.pageNumberFormats[17].equals(type)) {
			return (byte) 31;
		} else if (UofConstants.pageNumberFormats[18].equals(type)) {
			return (byte) 39;
		} else if (UofConstants.pageNumberFormats[19].equals(type)) {
			return (byte) 38;
		}
		return -1;
	}

	protected void commitSections() {
		setMode(3);
		int index;
		Paragraph range;
		int position;
		for (index = 0; index < annotationCount; index++) {
			processRows(annotationElements.get(index));
			if (charCount >= fontSizeHalfPoints) {
				continue;
			}
			position = document2.createPosition(offsetsA.get(index).longValue(), true);
			range = emo.wp.model.WpTextUtils.createHeaderParagraphWithAttrs(document2, charCount, // choice: the area-104 story element over [start, end) at the reference offset, as the twin DocxTableReader.emitHeaders builds it
					fontSizeHalfPoints, position);
			bodyTree.setValue(104, index, range);
			charCount = fontSizeHalfPoints;
		}
	}

	public void processElement2(Element paramElement) {
	}

	protected void commitTables() {
		setMode(4);
		int i, position;
		for (i = 0; i < depthLevel; i++) {
			processRows(elementsB.get(i));
			if (charCount >= fontSizeHalfPoints) {
				continue;
			}
			position = document2.createPosition(offsetsB.get(i).longValue(), true);
			Paragraph range = emo.wp.model.WpTextUtils.createFooterParagraphWithAttrs(document2, // choice: the area-105 story element, as the twin DocxTableReader.emitFooters builds it
					charCount, fontSizeHalfPoints, position);
			bodyTree.setValue(105, i, range);
			charCount = fontSizeHalfPoints;
		}
	}

	public void processChildAndDetach(Element element) {
		Element child = XmlElementUtil.findChildByLocId(element,
				"u0040");
		if (child != null) {
			readAttributeMappings(child);
			child.detach();
		}
	}

	@Override
	public void handleError() {
		if (context != null) {
			context.dispose();
			DocumentRegistry.removeBinder(this.context);
		}
	}

	public void applyBasedStyle(Element element) {
		String[] attrs = ColorUtil.splitList(element.attributeValue("attrList"));
		if (attrs.length == 1) {
			String name = element.attributeValue(attrs[0]);
			if (StringUtil.hasText(name)) {
				int index = lookupIndex(name);
				if (importMode == 2) {
					if (index == 0) {
						index = 1;
					}
					if (index < 0 && indexToParagraph != null) {
						SimpleAttributeSet set = indexToParagraph.get(name.hashCode());
						if (set != null) {
							composeContext.primaryModel = (SimpleAttributeSet) set
									.clone();
							baseParaStyle = set;
						}
					}
				}
				if (index > -1) {
					attrManager.setBasedStyle(
							composeContext.primaryModel,
							index);
					if (!bodyBuffer.contains(index)) {
						bodyBuffer.append(index);
					}
				}
			}
		}
		parseParaAttributes(element, composeContext.primaryModel,
				false, -1, false);
	}

	protected boolean isSupported() {
		return true;
	}

	public void pushStyle() {
		modelStack.push(currentModel);
		currentModel = currentModel.copy();
	}

	protected void readAttributeMappings(Element element) {
		List<Element> elements = element.elements();
		int size = elements.size();
		String wordName, name = null, webName;
		Element child;
		for (int index = 0; index < size; index++) {
			child = elements.get(index);
			if (!"u0041".equals(child.attributeValue("locID"))) {
				continue;
			}
			name = child.attributeValue("attrList");
			if (this.names6 == null) {
				this.names6 = ColorUtil.splitList(name);
			}
			if (this.names6.length == 4) {
				wordName = child.attributeValue(this.names6[0]);
				webName = child.attributeValue(this.names6[1]);
				if (StringUtil.hasText(wordName)
						&& StringUtil.hasText(webName)) {
					fontNames2.put(wordName, webName);
					fontFamilies.put(wordName,
							child.attributeValue(this.names6[2]));
					fontAltNames.put(wordName,
							child.attributeValue(this.names6[3]));
				}
			} else if (this.names6.length == 3) {
				wordName = child.attributeValue(this.names6[0]);
				webName = child.attributeValue(this.names6[1]);
				if (StringUtil.hasText(wordName)
						&& StringUtil.hasText(webName)) {
					fontNames2.put(wordName, webName);
				}
			} else {
				this.names6 = null;
			}
		}
		readFontTable();
	}

	public void popStyle() {
		if (modelStack.size() > 0) {
			currentModel = (SimpleAttributeSet) modelStack.pop();
		}
	}

	public void beginItem(Element element) {
		bookmarkCounter++;
		currentField = new NodeInfo();
		currentField.type = 19;
		fieldStack.addElement(currentField);
		String clz = element.attributeValue("类型");
		String edit = element.attributeValue("锁定");
		if (UofConstants.booleanTexts[1].equalsIgnoreCase(edit)) {
			currentField.hasChildren = true;
		}
		if (clz.equalsIgnoreCase("XE")) {
			currentField.ordinal = 87;
		} else if (clz.equalsIgnoreCase("Option")) {
			currentField.ordinal = 124;
		} else {
			currentField.ordinal = CellUtil
					.getFieldTypeCode(clz);
		}
		if (currentField.ordinal != -1) {
			currentField.isEmpty = true;
			currentField.startPos = fieldSerial;
			if (isVisibleItem()) {
				handleEvent(0);
			}
		}
	}

	public void finishItem() {
		if (bookmarkCounter > 0) {
			currentField = fieldStack.elementAt(bookmarkCounter - 1);
			currentField.type = 20;
			currentField.endPos = fieldSerial;
			if (currentField.isEmpty) {
				if (isVisibleItem()) {
					handleEvent(1);
				}
			}
		}
	}

	protected void readSpanStyles(Element element) throws CloneNotSupportedException {
		List<Element> elements = element.elements();
		int size = elements.size();
		String[] attrNames = null;
		Element child;
		for (int index = 0; index < size; index++) {
			child = elements.get(index);
			if (!"u0032".equals(child
					.attributeValue("locID"))) {
				continue;
			}
			if (attrNames == null) {
				attrNames = ColorUtil.splitList(child
						.attributeValue("attrList"));
			}
			if (attrNames.length != 7) {
				continue;
			}
			registerStyle(child, attrNames);
		}
		lastIndex = -1;
		basedStyleName = null;
	}

	public void popItem() {
		if (bookmarkCounter > 0) {
			currentField = fieldStack.elementAt(--bookmarkCounter);
			if (currentField.isEmpty && isVisibleItem()) {
				if (currentField.type == 19
						&& !CellUtil.isNumberedFieldType(currentField.ordinal)) {
					insertSpaceMark();
				}
				currentField.length = fieldSerial;
				if (currentField.ordinal == 86) {
					dirtyFlag = false;
				}
				handleEvent(2);
				popRange();
			} else if (currentField.ordinal == 69) {
				recordOleLink();
			} else if (currentField.ordinal == 62) {
				processField();
			} else if (currentField.ordinal == 107) {
				applyMacroButton();
			}
			fieldStack.removeElementAt(bookmarkCounter);
		}
		restoreCurrentField(); // choice: popField read as restoring the innermost open field
	}

	public void removeIgnored(Element element) {
		if (insertedNames == null) {
			return;
		}
		String[] attrs = ColorUtil.splitList(element.attributeValue("attrList"));
		if (attrs == null || attrs.length != 1) {
			return;
		}
		String name = element.attributeValue(attrs[0]);
		if (StringUtil.hasText(name)) {
			for (int index = 0, size = insertedNames.size(); index < size; index++) {
				if (name.equals(insertedNames.get(index))) {
					insertedNames.remove(index);
					insertedStyles.remove(index);
					size--;
					index--;
				}
			}
		}
	}

	public void endField() {
		if (bookmarkCounter > 0) {
			currentField = fieldStack.elementAt(bookmarkCounter - 1);
			if (currentField.isEmpty) {
				if (isVisibleItem()) {
					currentField.isEmpty = false;
					currentSegment = peekRange();
					if (currentSegment != null) {
						currentSegment.setLowFlags(2);
					}
				}
			}
		}
	}

	protected void readColumnDefs(Element element) {
		if (element == null) {
			return;
		}
		List<Element> elements = element.elements();
		int size = elements.size();
		if (size == 0) {
			return;
		}
		String[] names;
		String id, idList;
		Element child, child2;
		RangeStyle bullet;
		bulletNameIndexes = new Hashtable<String, Integer>();
		cachedPositions = new IntArrayList();
		for (int index = 0; index < size; index++) {
			child = elements.get(index);
			if (!"t0169".equals(child
					.attributeValue("locID"))) {
				continue;
			}
			names = ColorUtil.splitList(child
					.attributeValue("attrList"));
			if (names.length != 4) {
				continue;
			}
			id = child.attributeValue(names[0]);
			if (!StringUtil.hasText(id))
				continue;
			List<Element> children2 = child.elements();
			int childrenCount = children2.size();
			bullet = new RangeStyle();
			bulletNameIndexes.put(id, index);

			int listId = newRandomId(); // first-commit id maker; cachedPositions is made fresh above for it
			if (importMode == 2) {
				bullet.setPriority((byte) 4); // choice: the list kind AbstractUofWriter.writeNumbering reads back (getPriority() == 0 is 多级编号)
				bullet.setTabbed(true);
				bullet.setStart(listId);
				dataStore.setValue(52, index,
						bullet);
			} else {

				if (ColorUtil.isTrue(child
						.attributeValue(names[3]))) { // choice: names[3] is the 多级编号 flag AbstractUofWriter.writeNumbering writes as "true"/"false"; AbstractDocumentLoader reads it with isTrue
					bullet.setPriority((byte) 0);
				}
				if (childrenCount == 1) {
					bullet.setTabbed(true);
				}
				bullet.setStart(listId);
				dataStore.setValue(52, index,
						bullet);
			}

			idList = child.attributeValue(names[2]);
			if (StringUtil.hasText(idList)) {
				if (positionToName == null) {
					positionToName = new Hashtable<Integer, String>();
				}
				positionToName.put(index, idList);
			}

			for (int childIndex = 0; childIndex < childrenCount; childIndex++) {
				child2 = (Element) children2.get(childIndex);
				if ("t0159".equals(child2
						.attributeValue("locID")))
					readParaAttrs(child2, index);
			}
		}
		applyAutoNumberStyles();
	}

	public void buildBookmarks() {
		try {

			Vector<Bookmark> bookmarks = new Vector<Bookmark>();

			String annotationId;
			long start;
			long end;
			String typeId;
			int tableIndex;
			if (bookmarkTargets.size() > 0) {
				for (int i = 0, j = bookmarkTargets.size(); i < j; i++) {
					annotationId = bookmarkTargets.elementAt(i);
					if (bookmarkStartOffsets.get(annotationId) == null || bookmarkEndOffsets.get(annotationId) == null) {
						continue;
					}
					typeId = bookmarkSources.elementAt(i);
					if (typeId.toUpperCase().startsWith("OLE_LINK")) {
						boolean hasRemoved = false;
						int k = 0;
						while (k < oleLinkNames.size()) {
							if (typeId.equals(oleLinkNames.elementAt(k))) {
								oleLinkNames.removeElementAt(k);
								hasRemoved = true;
							} else {
								k++;
							}
						}
						if (!hasRemoved) {
							continue;
						}
					}
					start = (bookmarkStartOffsets.get(annotationId))
							.longValue();
					end = (bookmarkEndOffsets.get(annotationId))
							.longValue();
					if (start > -1 && end > -1) {
						if (start > end) {
							start = end;
						}
						Bookmark bookmark = new Bookmark();
						bookmark.setName(typeId);
						tableIndex = CellUtil
								.getBookmarkType(typeId);
						bookmark.setType(tableIndex);
						bookmark.setStart(document2.createPosition(
								start, false));
						bookmark.setEnd(document2.createPosition(end, false));
						bookmarks.add(bookmark);
					}
				}
			}
			if (fieldPending) {
				Enumeration<String> fieldNames = bookmarkTable.keys();
				Bookmark bookmark;
				while (fieldNames.hasMoreElements()) {
					typeId = fieldNames.nextElement();
					if (bookmarkStartsA.get(typeId) == null
							|| bookmarkStartsB.get(typeId) == null) {
						continue;
					}
					start = (bookmarkStartsA.get(typeId))
							.longValue();
					end = (bookmarkStartsB.get(typeId))
							.longValue();
					if (start > -1 && end > -1) {
						if (start > end) {
							start = end;
						}
						bookmark = (Bookmark) bookmarkTable
								.get(typeId);
						bookmark.setStart(document2.createPosition(start,
								bookmark.getReadonly()));
						bookmark.setEnd(document2.createPosition(end,
								!bookmark.getReadonly()));
						bookmarks.add(bookmark);
					}
				}
			}

			if (bookmarks.size() > 0) {
				CellUtil.sortBookmarks(bookmarks, document2, dataStore);
			}
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}

	protected String recordName;

	protected int parseType;

	protected int parseMode;


	public void applyPasteLinks() {
		try {
			if (bookmarkNameList == null || bookmarkStarts == null
					|| bookmarkEnds == null || oleLinkFlags == null) {
				return;
			}
			int listSize = bookmarkNameList.size();
			int startsSize = bookmarkStarts.size();
			int endsSize = bookmarkEnds.size();
			int linkFlagSize = oleLinkFlags.size();
			if (listSize != startsSize || startsSize != endsSize
					|| endsSize != linkFlagSize) {
				return;
			}
			int targetSize = (bookmarkTargets != null ? bookmarkTargets.size()
					: -1);
			LinkRangeHandler helper = (LinkRangeHandler) document2
					.getHandler(1);
			long rangeStart = -1;
			long rangeEnd = -1;
			boolean validRange = false;
			for (int i = 0; i < listSize; i++) {
				String bookmarkSourceName = bookmarkNameList.elementAt(i);
				// find the target range linked to this source bookmark
				for (int j = 0; j < targetSize; j++) {
					if (bookmarkSourceName.equalsIgnoreCase(bookmarkSources
							.elementAt(j))) {
						final String target = bookmarkTargets.elementAt(j);
						if (bookmarkStartOffsets.get(target) != null) {
							rangeStart = bookmarkStartOffsets.get(target);
						} else {
							rangeStart = -1;
						}
						if (bookmarkEndOffsets.get(target) != null) {
							rangeEnd = bookmarkEndOffsets.get(target);
							if (rangeEnd < rangeStart) {
								rangeEnd = rangeStart;
							}
						} else {
							rangeEnd = rangeStart;
						}

						if (rangeEnd >= rangeStart && rangeStart > -1) {
							validRange = true;
						}
						break;
					}
				}
				if (validRange) {
					long ranStart = bookmarkStarts.elementAt(i);
					long ranEnd = bookmarkEnds.elementAt(i);
					int oleLink = oleLinkFlags.get(i);
					int oleWidth = bookmarkRanges.get(i);
					if (ranEnd > ranStart && ranStart > -1 && rangeEnd >= rangeStart
							&& rangeStart > -1) {
						helper.createLinkPair(
								(bookmarkPositions != null
										&& bookmarkPositions
												.get(bookmarkSourceName) != null ? bookmarkPositions
										.get(bookmarkSourceName) : -1),
								rangeStart, rangeEnd, oleWidth, oleLink,
								ranStart, ranEnd);
					}
					validRange = false;
				}

			}
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}

	@Override
    public void parser(Document document) {
		try {
			this.document = document;
			if(FileUtil2.fcDir == null) {
				FileUtil2.getFcDir();
			}
			this.errorHandler = new ShapeUtil();
			finishLayout();
			finishDocument();
			Element root = document.getRootElement();
			int index = 0;
			int size = root.nodeCount();
			// dispatch the top-level sections by their locID
			while (index < size) {
				Node next = root.node(index);
				if (next != null && next.getNodeType() == Node.ELEMENT_NODE) {
					Element current = (Element) next;
					String locIDValue = current.attributeValue("locID");
					if ("u0001".equals(locIDValue)) {
						processDoorsProperties(current);
					} else if ("u0027".equals(locIDValue)) {
						processElement(current);
					} else if ("u0031".equals(locIDValue)) {
						readSpanStyles(current);
						lastIndex = -1;
					} else if ("u0033".equals(locIDValue)) {
						if (converter == null) {
							converter = new ShapeLoader(importMode,
									dataStore, this);
							getReaderHelper().bindStream(
									context.getRecordCache()); // choice: twin BiffSheetReader2:2426 binds the layout cache to the document's getAttributeTable()
						}
						converter.loadGraphicIndex(current);
						if (importMode != 0) {
							converter.loadShapeTree(current);
						}
						currentElement = current;
						// resolve the symbol texts collected before the graphics were loaded
						if (attrTexts != null) {
							for (TextStyle key : attrTexts.keySet()) {
								String value = attrTexts.get(key);
								if (StyleParser.hasText(value)) {
									String newKey = (String) converter
											.loadObject(value, false, null, false);
									if (StyleParser.hasText(newKey)) {
										key.setType((byte) 23);
										key.setDynamic(true);
										key.setPath(newKey);
										key.setGrouped(true);
									}
									char[] chars = key.getChars();
									if (chars == null || chars.length == 0) {
										key.setChars(new char[] {'l'});
									}

								}

							}
							attrTexts.clear();
							attrTexts = null;
						}
					} else if ("u0068".equals(locIDValue)) {
						if (importMode == 1) {
							readBookmarks(current);
						}
					} else if ("u0039".equals(locIDValue)) {
						if (importMode == 0) {
							currentElement = root.element("\u5bf9\u8c61\u96c6");
						}
						processChildAndDetach(current);
					}
				}
				index++;
			}
			lastIndex = -1;
			loadDocument(this.document);
			relinkStyleBindings();
			prepareLayout();

		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}

	@Override
	public void setValue(String key, String value) {
		if ("unit".equalsIgnoreCase(key)) {
			unitName = value;
		}
	}

	public abstract DoorsDocument getDocumentContext();

	public FileContext getReaderHelper() {
		if (fieldRecord == null) {
			fieldRecord = new FileContext();
		}
		return fieldRecord;
	}

	public OleEmbedExtractor getWriterHelper() {
		if (fieldResult == null) {
			fieldResult = new OleEmbedExtractor();
		}
		return fieldResult;
	}

	protected void restoreState() {
		emo.fc.export.DocumentState last = contextStack.pop();
		lastIndex = last.index;
		basedStyleName = last.title;
		dirtyFlag = last.modified;
		bookmarkCounter = last.count;
		openRanges = last.styles;
		fieldStack = last.nodes;
		fieldSerial = last.startTime;
		endOffset = last.endTime;
		bulletKind = last.level;
		continueFlag = last.readOnly;
		composeContext = last.layout;
		// clear the lower 32 bits
		byteOffset &= 0xffffffff00000000L;
	}

	public void reset() {
		documentName = null;
		unitName = null;
		document = null;
		document2 = null;
		bodyTree = null;
		dataStore = null;
		docTableC = null;
		attrManager = null;
		wpDocumentCopy = null;
		if (composeContext != null) {
			composeContext.release();
			composeContext = null;
		}
		if (converter != null) {
			converter.releaseCaches();
			converter = null;
		}
		if (fieldRecord != null) {
			fieldRecord.reset();
			fieldRecord = null;
		}
		currentField = null;
		currentSegment = null;
		if (fieldStack != null) {
			fieldStack.clear();
			fieldStack = null;
		}
		if (openRanges != null) {
			openRanges.clear();
			openRanges = null;
		}
		if (rangeList != null) {
			rangeList.clear();
			rangeList = null;
		}
		if (rangeItems != null) {
			rangeItems.clear();
			rangeItems = null;
		}
		if (bookmarkStartOffsets != null) {
			bookmarkStartOffsets.clear();
			bookmarkStartOffsets = null;
		}
		if (bookmarkEndOffsets != null) {
			bookmarkEndOffsets.clear();
			bookmarkEndOffsets = null;
		}
		if (bookmarkTargets != null) {
			bookmarkTargets.clear();
			bookmarkTargets = null;
		}
		if (bookmarkSources != null) {
			bookmarkSources.clear();
			bookmarkSources = null;
		}

		if (bookmarkTable != null) {
			bookmarkTable.clear();
			bookmarkTable = null;
		}
		if (bookmarkStartsA != null) {
			bookmarkStartsA.clear();
			bookmarkStartsA = null;
		}

		if (bookmarkStartsB != null) {
			bookmarkStartsB.clear();
			bookmarkStartsB = null;
		}
		if (attributeMap2 != null) {
			attributeMap2.clear();
			attributeMap2 = null;
		}
		if (attributeNames != null) {
			attributeNames.clear();
			attributeNames = null;
		}
		if (bookmarkNameList != null) {
			bookmarkNameList.clear();
			bookmarkNameList = null;
		}
		if (bookmarkStarts != null) {
			bookmarkStarts.clear();
			bookmarkStarts = null;
		}
		if (bookmarkEnds != null) {
			bookmarkEnds.clear();
			bookmarkEnds = null;
		}
		if (oleLinkFlags != null) {
			oleLinkFlags.clear();
			oleLinkFlags = null;
		}
		if (bookmarkPositions != null) {
			bookmarkPositions.clear();
			bookmarkPositions = null;
		}
		if (bookmarkRanges != null) {
			bookmarkRanges.clear();
			bookmarkRanges = null;
		}
		if (offsetsA != null) {
			offsetsA.clear();
			offsetsA = null;
		}
		if (offsetsB != null) {
			offsetsB.clear();
			offsetsB = null;
		}
		if (annotationElements != null) {
			annotationElements.clear();
			annotationElements = null;
		}
		if (elementsB != null) {
			elementsB.clear();
			elementsB = null;
		}

		if (linkTargetMap != null) {
			linkTargetMap.clear();
			linkTargetMap = null;
		}

		basedStyleName = null;
		recordName = null;
		currentModel = null;
		firstRoot = null;
		lastParagraph = null;
		alignAttrNames = null;
		attrNames2 = null;
		fontAttrNames = null;
		underlineAttrNames = null;
		kuohaoAttrNames = null;
		names6 = null;
		fontNames = null;
		attrNames = null;
		colorNames = null;
		if (hiddenIndex != null) {
			hiddenIndex.clear();
			hiddenIndex = null;
		}
		if (nameToStyle != null) {
			nameToStyle.clear();
			nameToStyle = null;
		}
		if (currentStyle != null) {
			currentStyle.clear();
			currentStyle = null;
		}
		if (elementLookup != null) {
			elementLookup.clear();
			elementLookup = null;
		}
		if (fontNames2 != null) {
			fontNames2.clear();
			fontNames2 = null;
		}
		if (fontFamilies != null) {
			fontFamilies.clear();
			fontFamilies = null;
		}
		if (bookmarkAliases != null) {
			bookmarkAliases.clear();
			bookmarkAliases = null;
		}
		if (pageTemplate != null) {
			pageTemplate.clear();
			pageTemplate = null;
		}
		if (bodyBuffer != null) {
			bodyBuffer.clear();
			bodyBuffer = null;
		}
		if (indexMap != null) {
			indexMap.clear();
			indexMap = null;
		}
		if (modelStack != null) {
			modelStack.clear();
			modelStack = null;
		}
		
		currentElement = null;
		if (nameIndex != null) {
			nameIndex.clear();
			nameIndex = null;
		}

		if (attributeMap != null) {
			attributeMap.clear();
			attributeMap = null;
		}

		if (nameToAttribute != null) {
			nameToAttribute.clear();
			nameToAttribute = null;
		}
		if (idToName != null) {
			idToName.clear();
			idToName = null;
		}
	
		if (contextStack != null) {
			contextStack.clear();
			contextStack = null;
		}
		if (cachedPositions != null) {
			cachedPositions.clear();
			cachedPositions = null;
		}
		if (bulletNameIndexes != null) {
			bulletNameIndexes.clear();
			bulletNameIndexes = null;
		}
		if (positionToName != null) {
			positionToName.clear();
			positionToName = null;
		}
		auxTable = null;
		if (attributeValues != null) {
			attributeValues.clear();
			attributeValues = null;
		}
		if (autoshapeElements != null) {
			autoshapeElements.clear();
			autoshapeElements = null;
		}
		if (nameToLong != null) {
			nameToLong.clear();
			nameToLong = null;
		}
		if (endOffsets != null) {
			endOffsets.clear();
			endOffsets = null;
		}
		if (nameList != null) {
			nameList.clear();
			nameList = null;
		}
		if (anchorElements != null) {
			anchorElements.clear();
			anchorElements = null;
		}
		if (insertedNames != null) {
			insertedNames.clear();
			insertedNames = null;
		}
		if (insertedStyles != null) {
			insertedStyles.clear();
			insertedStyles = null;
		}
		firstModel = null;
		endParagraph = null;
		bookmarkName = null;
		if(attrTexts!=null){
			attrTexts.clear();
			attrTexts=null;
		}
		if(floatValues!=null){
			floatValues.clear();
			floatValues=null;
		}

		if(bulletNames!=null){
			bulletNames.clear();
			bulletNames=null;
		}
    	if(bulletLevelList!=null){
    		bulletLevelList.clear();
    		bulletLevelList=null;
    	}
    	if(bulletIndexList!=null){
    		bulletIndexList.clear();
    		bulletIndexList=null;
    	}   
    	if(indexToParagraph!=null){
    		indexToParagraph.clear();
    		indexToParagraph=null;
    	}
    	baseParaStyle=null;
    	fieldResult=null;
    	if(errorHandler!=null){
    		errorHandler.release();
    		errorHandler = null;
    	}
    	flagArray=null;
	}

}
