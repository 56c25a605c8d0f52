package emo.fc.export;

import emo.commonkit.format.NumberParser;
import emo.commonkit.link.FileLink;
import emo.doc.attr.common.DefaultAttrs;
import app.doors.AttributeTable;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import app.doors.IntHashtable;
import emo.fc.compose.ComposeContext;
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
import orge.dom4j.Element;
import orge.html.sax.IProcessor;

public abstract class AbstractDocumentImporter implements IProcessor {

  protected SimpleAttributeSet baseParaStyle;
  protected DocumentState documentState;
  protected HashMap<String, Integer> nameIndex;
  protected HashMap<String, Object> attributeMap;
  protected Hashtable<String, FileLink> nameToAttribute;
  protected HashMap<String, Element> clonedElements;
  protected HashMap<Integer, String> idToName;
  protected String[] fontNames;
  protected String[] attrNames;
  protected String[] colorNames;
  protected boolean hasFieldResult;
  protected int lineSpacing;
  protected String sourceName;
  protected Hashtable<String, Integer> hiddenIndex;
  protected Hashtable<String, IntHashtable> nameToStyle;
  protected IntHashtable currentStyle;
  protected Element currentElement;
  protected HashMap<String, String> attributeValues;
  protected Element sectionElement;
  protected HashMap<TextStyle, String> attrTexts;
  protected HashMap<Integer, SimpleAttributeSet> indexToParagraph;
  protected int fieldDepth;
  public ShapeUtil errorHandler;
  protected boolean fieldTypesEnabled;
  private int counter;
  private boolean fieldPending;
  private int bookmarkCounter;
  private NodeInfo currentField;
  private TextSegment currentRange;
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
  protected int bulletKind;
  protected boolean hasBulletName;
  protected Hashtable<String, Integer> bulletNameIndexes;
  protected Hashtable<Integer, String> positionToName;
  protected DoorsRecord auxTable;
  public AttributeTable docSettings;
  protected boolean active;
  protected int importMode;
  private String bookmarkName;
  private ArrayList<String> insertedNames;
  private ArrayList<int[]> insertedStyles;
  private int elementSeq;
  private SimpleAttributeSet firstModel;
  private SimpleAttributeSet endParagraph;
  private IntArrayList cachedPositions;
  private FileContext fieldRecord;
  private OleEmbedExtractor fieldResult;
  private boolean dirtyFlag;
  private Vector<String> bookmarkNameList;
  private Vector<Long> bookmarkStarts;
  private Vector<Long> bookmarkEnds;
  private IntArrayList oleLinkFlags;
  private Hashtable<String, Integer> bookmarkPositions;
  private IntArrayList bookmarkRanges;
  private int fieldCount;
  private int blockIndex;
  private String[] alignAttrNames;
  private String[] operatorNames;
  private String[] fontAttrNames;
  private String[] yesNoNames;
  private String[] kuohaoAttrNames;
  private String[] sortNames;
  private String basedStyleName;
  private SimpleAttributeSet firstRoot;
  private SimpleAttributeSet lastParagraph;
  private int commentIndex;
  private int sectionIndex;
  protected Document document;
  protected String documentName;
  protected DoorsRecord bodyTree;
  protected DoorsRecord dataStore;
  protected DoorsRecord docTableC;
  protected WPDocument wpDocument;
  protected WPDocument wpDocumentCopy;
  protected AttributeStyleManager attrManager;
  protected DoorsDocument context;
  protected long fieldSerial;
  protected long endOffset;
  protected int annotationCount;
  protected int depthLevel;

  private final int typeNone = 0;
  private final int typeBegin = 1;
  private final int typeSeparate = 2;
  private final int typeEnd = 3;

  protected int fontSizeHalfPoints = 111;
  protected int charCount = 111;
  protected ComposeContext composeContext = new ComposeContext();
  protected String unitName = "pt";
  protected double zoomFactor = 1.0;
  private Vector<Element> startElements = new Vector<>();
  private Vector<Element> endElements = new Vector<>();
  private Vector<Long> startPositions = new Vector<>();
  private Vector<Long> endPositions = new Vector<>();
  private Hashtable<String, Bookmark> bookmarkTable = new Hashtable<>();
  private Hashtable<String, Long> bookmarkStartMap = new Hashtable<>();
  private Hashtable<String, Long> bookmarkEndMap = new Hashtable<>();

  private Vector<NodeInfo> fieldStack = new Vector<>();
  private Vector<TextSegment> openRanges = new Vector<>();
  protected Vector<TextSegment> rangeList = new Vector<>();
  private Hashtable<TextSegment, NodeInfo> rangeItems = new Hashtable<>();

  protected Hashtable<String, Long> bookmarkStartOffsets = new Hashtable<>();
  protected Hashtable<String, Long> bookmarkEndOffsets = new Hashtable<>();
  protected Vector<String> bookmarkTargets = new Vector<>();
  protected Vector<String> bookmarkSources = new Vector<>();

  private Hashtable<String, String> attributeAliases = new Hashtable<>();
  private Vector<String> attributeNames = new Vector<>();

  protected IntHashtable pageTemplate = new IntHashtable(12);
  protected SimpleAttributeSet currentModel = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
  protected HashMap<String, Element> elementLookup = new HashMap<>();
  protected HashMap<String, String> fontNameMap = new HashMap<>();

  private HashMap<String, String> fontFamilies = new HashMap<>();
  private HashMap<String, String> bookmarkAliases = new HashMap<>();

  protected IntArrayList bodyBuffer = new IntArrayList();
  protected IntHashtable indexMap = new IntHashtable(12);
  private Hashtable<String, String> linkTargetMap = new Hashtable<>();

  private Stack<SimpleAttributeSet> modelStack = new Stack<>();

  protected long byteOffset = 5764607523034234880L;
  protected int fontIndex = 251;
  protected int endCharIndex = 251;

  protected Stack<ElementState> contextStack = new Stack<>();

  protected final int stateIdle = 0;
  protected final int stateBegin = 1;
  protected final int stateSeparate = 2;
  private final int stateEnd = 3;
  private final int stateNested = 4;
  protected final int stateResult = 5;
  protected final int stateClosed = 6;

  protected int auxIndex = 251;
  protected int nestingLevel = 0;
  protected boolean firstRun = true;
  protected boolean[] stateFlags = new boolean[7];

  public AbstractDocumentImporter(int mode) {
    setProductType(mode);
  }

  /**
   * Returns null when no range is open.
   */
  private TextSegment peekRange() {
    int size = this.openRanges.size();
    if (size > 0) {
      return openRanges.elementAt(size - 1);
    }
    return null;
  }

  /**
   * Does nothing when no range is open.
   */
  private void popRange() {
    int size = this.openRanges.size();
    if (size > 0) {
      openRanges.removeElementAt(size - 1);
    }
  }

  // Makes the innermost open field the current one, or clears it when none is open.
  private void restoreCurrentField() {
    // bookmarkCounter counts the open fields held in fieldStack.
    if (bookmarkCounter > 0) {
      currentField = fieldStack.elementAt(bookmarkCounter - 1);
    } else {
      currentField = null;
    }
  }

  /**
   * Adds a \l switch, built from the current tab set, to the innermost open field.
   */
  private void addTabLeader() {
    try {
      if (bookmarkCounter > 0) {
        // currentField is reset to the innermost open field before it is tested.
        currentField = fieldStack.elementAt(bookmarkCounter - 1);
        int level = 1;
        // Only fields with ordinal 86 get a \l switch.
        if (currentField.ordinal == 86) {
          String insert = "\\l \"";
          short[] tabs = attrManager.getTabset(composeContext.primaryModel);
          if (tabs != null) {
            int num = AttributeUtils.countAttrs(tabs);
            float value = -1.0f;
            // Takes the level of the tab stop with the largest value; on a tie the first one is
            // kept.
            for (int i = 0; i < num; i++) {
              float more = AttributeUtils.getFloatAttr(tabs, i);
              if (more > value) {
                level = AttributeTextBuilder.getTabLevel(tabs, i);
                value = more;
              }
            }
          }
          // The level stays 1 when there is no tab set; a level of 0 means no switch is added.
          if (level == 0) {
            return;
          }
          if (!currentField.text.endsWith(" ")) {
            insert = " \\l \"";
          }
          // For example, level 2 gives \l "2". A leading space is added only when the field text
          // does not already end in one.
          insert = insert + String.valueOf(level) + "\"";
          // A copy is used so the cleared field flags do not change currentModel.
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
   * Records an OLE_LINK bookmark named in the field text, together with the field's start position
   * and the current field serial as its end.
   */
  private void recordOleLink() {
    try {
      if (currentField.text.length() == 0) {
        return;
      }
      // Only Word.Document links that carry an \a switch are recorded.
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
      // \r takes precedence over \t and \h. A link with none of them is not recorded.
      if (tail.indexOf("\\r") >= 0) {
        render = 1;
      } else if (tail.indexOf("\\t") >= 0 || tail.indexOf("\\h") >= 0) {
        render = 0;
      } else {
        return;
      }
      int ole_linkPos = head.lastIndexOf("OLE_LINK");
      if (ole_linkPos > -1) {
        // The name runs from the last OLE_LINK to the end of the part before \a, with a trailing
        // quote removed.
        String name = head.substring(ole_linkPos);
        if (name.endsWith("\"")) {
          name = name.substring(0, name.length() - 1);
        }
        // These five lists are parallel. They are created together on first use, and each recorded
        // link appends exactly one item to each.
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
        // -1 is a placeholder range for a link that has no range yet.
        bookmarkRanges.append(-1);
      }
    } catch (Exception e) {
      // On any failure all five lists are cleared together so they keep equal lengths.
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

  private void processField() {
    // The test ignores case and surrounding spaces.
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
      String v = currentField.text;
      String textStr = "";
      String varName = "";
      int hjust = 1;
      int fontID = 0;
      float ypt = 1.0F;
      float fontSizePt = 10.0F;

      String attr = "jc";
      int br = v.indexOf(attr);
      // Each switch is cut off from v once read, so jc, Font:, hps and up are only found in that
      // order. A match at index 0 is ignored because every test requires an index above 0.
      if (br > 0) {
        v = v.substring(br + 2);
        br = v.indexOf(" ");
        if (br > 0) {
          hjust = NumberParser.parseInt(v.substring(0, br).trim());
          v = v.substring(br + 1);
        } else {
          br = v.indexOf("\\");
          if (br <= 0) {
            hjust = 1;
          } else {
            hjust = NumberParser.parseInt(v.substring(0, br).trim());
            v = v.substring(br + 1);
          }
        }
        // Only jc 3 and 4 are kept, shifted down to 1 and 2; any other value becomes 0. For
        // example "jc3" gives 1. Without a jc switch the value stays 1.
        if (hjust != 3 && hjust != 4) {
          hjust = 0;
        } else {
          hjust -= 2;
        }
      }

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

      attr = "hps";
      br = v.indexOf(attr);
      if (br > 0) {
        v = v.substring(br + attr.length());
        br = v.indexOf(" ");
        if (br > 0) {
          // hps is given in half points, so "hps21" gives 10.5 pt. Without the switch the size
          // stays 10 pt.
          fontSizePt = NumberParser.parseFloat(v.substring(0, br).trim()) / 2.0F;
          v = v.substring(br + 1);
        } else {
          br = v.indexOf("\\");
          if (br > 0) {
            fontSizePt = NumberParser.parseFloat(v.substring(0, br).trim()) / 2.0F;
            v = v.substring(br + 1);
          }
        }
      }

      attr = "up";
      br = v.indexOf(attr);
      if (br > 0) {
        v = v.substring(br + attr.length());
        br = v.indexOf("(");
        if (br > 0) {
          ypt = NumberParser.parseFloat(v.substring(0, br).trim());
        }
      }

      // The annotation text is read from the last "(" group, up to the next ")".
      br = v.lastIndexOf("(");
      if (br > 0) {
        v = v.substring(br + 1);
        br = v.indexOf(")");
        if (br > 0) {
          textStr = v.substring(0, br).trim();
        }
      }

      // The base text lies after the first comma, or after the first semicolon when there is no
      // comma, up to the next ")".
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

      // Without base text nothing is appended, not even the annotation.
      if (varName.length() < 1) {
        return;
      }
      // Accent index: a trailing digit 0..4, else taken from the accented vowels table.
      if (varName.length() > 0 && textStr.length() > 0) {
        char[] vs = textStr.toCharArray();
        int len = vs.length;
        boolean flag = false;
        int temp = len;
        // The length is above 0 here, so the last character always exists.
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
                // Later matches overwrite earlier ones, so the last accented vowel in the text
                // decides the index.
                fontID = y % 4 + 1;
              }
            }
          }
        }
      }

      // style can be currentModel itself, so the marks and attribute set below change the current
      // model directly when no run matches.
      SimpleAttributeSet style = currentModel;
      // names and styles are parallel per-run lists; the running offset finds the run whose text
      // covers the match. A match at offset 0 keeps the default style.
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
                // MIN_VALUE stands for "no explicit colour" so it cannot clash with a real RGB
                // value.
                color = Integer.MIN_VALUE;
              }
              break;
            }
            index += sss.length();
          }
        }
      }
      applyEventMarks(style);
      appendTextRun(style, varName);
      if (textStr.length() < 1) {
        return;
      }
      // The raise is relative to the base run's font size. For example, up 12 over a 10 pt style
      // gives 12 - 10 + 1 = 3.
      float delta = ypt - attrManager.getFontSize(style, composeContext.primaryModel) + 1.0F;
      TextRun mar = new TextRun();
      mar.setStyleIndex(hjust);
      mar.setSize(delta);
      mar.setText(textStr);
      mar.setFontId(fontID);
      mar.applyAttributes(wpDocument, fontName, fontSizePt, color);
      // The entry is keyed by the field count before the increment, and the attribute below stores
      // that same index, so the run can find its TextRun again.
      dataStore.put(33, fieldCount++, mar);
      AttributeTextBuilder.setAttribute(style, 32733, fieldCount - 1);
    } catch (Exception e) {
      ShapeUtil.logException(e);
    }
  }

}
