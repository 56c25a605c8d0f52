package emo.fc.field;

import emo.commonkit.font.FontNameUtil;
import emo.commonkit.format.NumberParser2;
import emo.commonkit.link.FileLink;
import emo.data.attr.common.DefaultAttrs;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.fc.html.ParaState;
import emo.fc.convert.FileContext;
import emo.fc.convert.ShapeUtil;
import emo.fc.d.charfmt.DocFormatConstants;
import emo.fc.doc.context.FormatContext;
import emo.fc.oox.drawing.DrawingReader;
import emo.fc.oox.notes.FormatInfo;
import emo.fc.oox.notes.PropertySet;
import emo.fc.para.CellUtil;
import emo.fc.para.ParaBuffer;
import emo.drawing.shape.ShapeObject;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.edit.TextRun;
import emo.simpletext.segment.TextSegment;
import emo.sheet.SheetView;
import emo.sheet.StyleAttrCache;
import emo.sheet.WorkBook;
import emo.style.IntArrayList;
import emo.style.TextStyle;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;
import java.util.Hashtable;
import java.util.Vector;

import orge.dom4j.Element;

public class DocxTableReader {

    private WorkBook workBook;
    private SheetView currentSheet;
    private int sheetIndex;
    private StyleAttrCache cellRef;
    private DoorsRecord currentRecord;
    private Vector<CellRange> cellRanges;
    private IntArrayList rowValues;
    private TextStyle textStyle;
    private boolean tableFlag;
    private emo.fc.doc.charfmt.TextStyle charStyle;
    private boolean formatPending;
    private ParaState curState;
    private TextSegment curElement;
    private int elementIndex;
    private FormatInfo formatInfo;
    private int objectIndex;
    private DrawingReader ooxEntry;
    private int baseOffset;
    private int charCount;
    private boolean suppressed;
    private int blockType;
    private String baseUri;
    private int anchorInfo;
    private FileContext fileHandler;
    private int depth;
    private FileLink autoShapeRef;
    private int autoShapeValue;
    private boolean commentPending;
    private int commentIndex;
    protected DoorsDocument docModel;
    protected DoorsRecord sink;
    public DoorsRecord docAttributes;
    public WPDocument document;
    protected AttributeStyleManager attrManager;
    protected AttributeTable docContext;
    protected StyleParser2 toolSelector;
    protected long PgLSRef;
    protected long PsLSRef;
    protected int counter;
    private boolean fromEnd;
    private PropertySet propertySet;
    protected int pendingEnd = 111;
    protected int pendingStart = 111;
    protected long cursorBase = 5764607523034234880L;
    protected int bucketCount = 251;
    protected int commentStart = 251;
    protected FormatContext formatContext = new FormatContext();
    private Vector<SimpleAttributeSet> elements = new Vector<SimpleAttributeSet>();
    protected SimpleAttributeSet cursor = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
    private IntArrayList styleDefs = new IntArrayList();
    private Vector<PropertySet> propertySets = new Vector<PropertySet>();
    private boolean firstRowFlag = false;
    private Vector<Boolean> boolStack = new Vector<Boolean>();
    private boolean firstColLook = false;
    private Vector<Boolean> boolList = new Vector<Boolean>();
    private IntArrayList attrA = new IntArrayList();
    private IntArrayList attrB = new IntArrayList();
    private Vector<StyleAttrCache> cellRefs = new Vector<StyleAttrCache>();
    private int colCount = 251;
    private IntArrayList attrC = new IntArrayList();
    private Vector<Vector<CellRange>> cellGroups = new Vector<Vector<CellRange>>();
    private Vector<IntArrayList> attrList = new Vector<IntArrayList>();
    private Vector<Boolean> flagList = new Vector<Boolean>();
    private Vector<Element> endnoteRefs = new Vector<Element>();
    private Vector<Element> footerElements = new Vector<Element>();
    private Vector<Long> endnoteIds = new Vector<Long>();
    private Vector<Long> footerTimes = new Vector<Long>();
    private Hashtable<String, Element> commentById = new Hashtable<String, Element>();
    private Hashtable<String, Long> commentCreated = new Hashtable<String, Long>();
    private Hashtable<String, Long> commentEnds = new Hashtable<String, Long>();
    private Vector<String> commentIds = new Vector<String>();
    public Vector<ShapeObject> frames = new Vector<ShapeObject>();
    private Vector<Element> frameElements = new Vector<Element>();
    private Vector<int[]> elementRanges = new Vector<int[]>();
    private Vector<String> bookmarkIds = new Vector<String>();
    private Vector<String> bookmarkNames = new Vector<String>();
    private Hashtable<String, Long> bookmarkStart = new Hashtable<String, Long>();
    private Hashtable<String, Long> bookmarkEnd = new Hashtable<String, Long>();
    protected ParaBuffer textBuffer = new ParaBuffer();
    private Vector<FileLink> brushes = new Vector<FileLink>();
    private IntArrayList attrD = new IntArrayList();
    private Vector<String> oleLinks = new Vector<String>();
    private Vector<ParaState> fieldResults = new Vector<ParaState>();
    private Vector<TextSegment> pendingElems = new Vector<TextSegment>();
    private Vector<TextSegment> docElements = new Vector<TextSegment>();
    private Hashtable<TextSegment, ParaState> elemRunMap = new Hashtable<TextSegment, ParaState>();
    private Vector<String> bookmarkLabels = new Vector<String>();
    private Vector<Long> keyOffsets = new Vector<Long>();
    private Vector<Long> endOffsets = new Vector<Long>();
    private Hashtable<String, Integer> indexByName = new Hashtable<String, Integer>();
    private IntArrayList attrE = new IntArrayList();
    private IntArrayList attrF = new IntArrayList();
    private boolean[] flagArray = new boolean[7];
    protected DocumentLoader colorResolver;
    private String basePath;

    public DocxTableReader(DocumentLoader colorResolver, String basePath) {
        this.colorResolver = colorResolver;
        this.basePath = basePath;
    }


    /**
     * The prefix test is done on the trimmed, upper-cased code, so spacing and case of "EQ" do not
     * matter.
     */
    private void dispatchField() {
        if (curState.key.trim().toUpperCase().startsWith("EQ \\*")) {
            applyEquationField();
        } else {
            applyFieldCode();
        }
    }

    /**
     * Turns a field code of the form "...(a,b...)" into appended text. The pieces are mapped back
     * to the runs of curState by their character offsets in key. This assumes the concatenated
     * runTexts line up with key. An opening parenthesis at index 0 is not recognised.
     */
    private void applyFieldCode() {
        try {
            String txt = curState.key;
            int pos1 = txt.indexOf("("), pos2 = txt.indexOf(","), pos3 = txt.lastIndexOf(")");
            String txt1 = null, txt2 = null;
            if (pos1 > 0 && pos2 > pos1 && pos3 > pos2) {
                txt1 = txt.substring(pos1 + 1, pos2);
                txt2 = txt.substring(pos2 + 1, pos3);
                int tempStart = pos2 + 1;
                // 处理重复 和上标的处理
                int n = countChar(',', txt);
                if (n != 1) {  // 多个参数时逐段处理
                    applyTextAt(txt1, pos1 + 1);
                    // Each piece is applied at its own offset in key. For "X(a,b,c)", the calls
                    // are "a" at 2, "b" at 4 and "c" at 6.
                    while (true) {
                        int end = txt2.indexOf(",");
                        if (end < 0) {
                            break;
                        }
                        applyTextAt(txt2.substring(0, end), tempStart);
                        end++;
                        txt2 = txt2.substring(end);
                        tempStart += end;
                    }
                    applyTextAt(txt2, tempStart);

                    return;
                }
                // The switch must be past index 0, so a code starting with "\ac" or "\ad" falls
                // through to the plain branches.
                int index1 = txt.indexOf("\\ac");
                int index2 = txt.indexOf("\\ad");
                if (index1 > 0 || index2 > 0) { // 圈注
                    int txt1Start = pos1 + 1;
                    int txt2Start = pos2 + 1;
                    // After the swap, txt1 is always the text that is written and txt2 is the
                    // enclosure. Their offsets are swapped too, so each still finds its own run.
                    if (CellUtil.isFieldCode(txt1)) { // 交换两段文字及其位置
                        int tempPos = txt1Start;
                        txt1Start = txt2Start;
                        txt2Start = tempPos;
                        String temp = txt1;
                        txt1 = txt2;
                        txt2 = temp;

                    }

                    // If no run covers an offset, the shared cursor itself is modified and
                    // appended.
                    SimpleAttributeSet attr = cursor, attr1 = cursor;
                    int n1 = curState.runTexts.size();
                    int type = 1;
                    float size = 10.5f;
                    if (n1 > 0) {
                        int size1 = 0;
                        for (int i = 0; i < n1; i++) {
                            String runTxt = (String) curState.runTexts.elementAt(i);
                            if (txt1Start >= size1 && txt1Start < size1 + runTxt.length()) {
                                attr = (SimpleAttributeSet) curState.runAttrs.elementAt(i);
                                break;
                            } else
                                size1 += runTxt.length();
                        }


                        int size2 = 0;
                        for (int i = 0; i < n1; i++) {
                            String runTxt = (String) curState.runTexts.elementAt(i);
                            if (txt2Start >= size2 && txt2Start < size2 + runTxt.length()) {
                                attr1 = (SimpleAttributeSet) curState.runAttrs.elementAt(i);

                                // Type 2 is chosen only when the enclosure run carries attribute
                                // -292 with position type 2. In that case the written text keeps
                                // its own size.
                                if (AttributeTextBuilder.checkAttr(attr1, -292, document) && attrManager.getCharPositionType(attr1) == 2) {
                                    type = 2;
                                }

                                size = attrManager.getFontSize(attr1, formatContext.attributeSource);
                                break;
                            } else
                                size2 += runTxt.length();
                        }
                    }

                    attrManager.setFarEastScript(attr, true);
                    // An empty text returns after far-east script has already been set on attr.
                    if (txt1.length() <= 0) return;
                    appendText(attr, txt1);
                    // f is read before the size may be overwritten, so the ratio is enclosure size
                    // over the text's original size. For example, 10.5 over 21 gives 0.5.
                    float f = attrManager.getFontSize(attr, formatContext.attributeSource);
                    if (type == 1) {
                        attrManager.setFontSize(attr, size);
                    }
                    attrManager.setCircledCharStyle(attr, type);
                    attrManager.setCircle(attr, txt2);
                    attrManager.setCircleSize(attr, size / f);

                    return;
                } else if (txt.indexOf("\\up") > 0) { // 上标
                    SimpleAttributeSet target = cursor;
                    String txt0 = "";
                    int pos11 = txt1.indexOf('('), pos12 = txt1.indexOf(')'), pos21 = txt2.indexOf('('), pos22 = txt2.indexOf(')');
                    float upSize = 10.5f;
                    int effectLen = 0;
                    if (pos11 > 0 && pos12 > pos11) {
                        int index = txt1.indexOf("\\up") + "\\up".length();
                        if (index < pos11) {
                            String aa = txt1.substring(index, pos11).trim();
                            upSize = NumberParser2.parseIntRadix(aa, 10);
                        }
                        txt0 += txt1.substring(pos11 + 1, pos12);
                        effectLen = pos12 - pos11 - 1;
                        int n1 = curState.runTexts.size();
                        if (n1 > 0) {
                            // This is the offset in key of the first character inside txt1's inner
                            // parentheses. It is used to pick that character's run.
                            int size1 = pos11 + 1 + pos1 + 1;
                            int size2 = 0;
                            for (int i = 0; i < n1; i++) {
                                String runTxt = (String) curState.runTexts.elementAt(i);
                                if (size1 >= size2 && size1 < size2 + runTxt.length()) {
                                    target = (SimpleAttributeSet) curState.runAttrs.elementAt(i);
                                    break;
                                } else
                                    size2 += runTxt.length();
                            }
                        }
                    }
                    if (pos21 > 0 && pos22 > pos21) {
                        txt0 += txt2.substring(pos21 + 1, pos22);
                    } else if (txt2.length() > 0) {
                        txt0 += txt2;
                    }
                    // When txt1 has no inner parenthesised part, the whole joined text counts as
                    // raised.
                    if (effectLen == 0) effectLen = txt0.length();
                    if (target != null) {
                        upSize = attrManager.getFontSize(target, formatContext.attributeSource);
                    } else {
                        target = cursor;
                        attrManager.setFontSize(target, upSize);
                    }
                    if (txt0.length() <= 0) return;
                    appendText(target, txt0);
                    attrManager.setIsUnitedChar(target, true);
                    String str1 = null;
                    // A far-east name is used if the run is marked far-east, or if the first
                    // character is far-east. The same name then goes to both the Asia and Latin
                    // united fonts.
                    if (AttributeTextBuilder.checkAttr(target, -58, document) && attrManager.isFarEastScript(target)
                            || FontNameUtil.isFarEastChar(txt0.charAt(0), false)) {
                        str1 = attrManager.getAsiaNameForFC(target, formatContext.attributeSource);
                    } else str1 = attrManager.getLatinNameForFC(target, formatContext.attributeSource);
                    attrManager.setUnitedAsiaFontName(target, str1);
                    attrManager.setUnitedLatinFontName(target, str1);
                    attrManager.setUnitedCharFontSize(target, upSize);
                    attrManager.setUnitedCharAboveLength(target, effectLen);
                    attrManager.setUnitedCharZoom(target, attrManager.getCharZoom(target, formatContext.attributeSource));
                    return;
                }

                SimpleAttributeSet attr = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
                if (curState.runAttrs.size() > 0)
                    attr = (SimpleAttributeSet) curState.runAttrs.elementAt(0);

                // A leading "\switch(" is dropped from the first piece.
                int sta1 = txt1.indexOf("\\");
                int pod1 = txt1.indexOf("(");
                if (sta1 >= 0 && pod1 > sta1)
                    txt1 = txt1.substring(pod1 + 1);

                // When the first piece closes a group and the second holds another switch group,
                // nothing is appended.
                if (txt1.endsWith(")") && txt2.indexOf("(") >= 0 && txt2.indexOf(")") > 0 && txt2.indexOf("\\") >= 0)
                    return;
                txt = txt1 + txt2;
                appendText(attr, txt);
            } else if (pos1 > 0 && pos3 > pos1) {
                txt = txt.substring(pos1 + 1, pos3);
                if (txt.length() <= 0) return;
                SimpleAttributeSet attr = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
                if (curState.runAttrs.size() > 0)
                    attr = (SimpleAttributeSet) curState.runAttrs.elementAt(0);
                appendText(attr, txt);
            } else return;
        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
    }

    /**
     * Reads an EQ field with alignment, font, half-point size and raise switches. It appends the
     * base text and stores the annotation text as a separate run linked to it. Any exception is
     * logged and swallowed, and text already appended stays.
     */
    private void applyEquationField() {
        try {
            String txt = curState.key;
            float size = 10;
            int style = 1;
            int pos = txt.indexOf("jc");
            if (pos > 0) {
                pos += 2;
                txt = txt.substring(pos);


                int pos1 = txt.indexOf(" ");
                if (pos1 > 0) {
                    style = NumberParser2.parseIntValue(txt.substring(0, pos1).trim());
                    txt = txt.substring(pos1 + 1);
                } else {
                    pos1 = txt.indexOf("\\");
                    if (pos1 > 0) {
                        style = NumberParser2.parseIntValue(txt.substring(0, pos1).trim());
                        txt = txt.substring(pos1 + 1);
                    }
                }

                // A jc value of 3 or 4 becomes 1 or 2, and any other value becomes 0. If no jc
                // switch is present, style stays 1.
                if (style == 3 || style == 4)
                    style -= 2;
                else
                    style =0;
            }

            pos = txt.indexOf("Font:");
            String fontName = "";
            if (pos > 0) {
                pos += "Font:".length();
                txt = txt.substring(pos);
                int pos1 = txt.indexOf("\"");
                if (pos1 > 0) {
                    fontName = txt.substring(0, pos1);
                    txt = txt.substring(pos1 + 1);
                } else {
                    pos1 = txt.indexOf("\\");
                    if (pos1 <= 0) ;
                    else {
                        fontName = txt.substring(0, pos1).trim();
                        txt = txt.substring(pos1 + 1);
                    }
                }
            }

            // hps is in half-points. For example, "hps24" gives size 12.
            pos = txt.indexOf("hps");
            if (pos > 0) {
                txt = txt.substring(pos + "hps".length());
                int pos1 = txt.indexOf(" ");
                if (pos1 > 0) {
                    float v = NumberParser2.parseFloatValue(txt.substring(0, pos1).trim());
                    size = v / 2;
                    txt = txt.substring(pos1 + 1);
                } else {
                    pos1 = txt.indexOf("\\");
                    if (pos1 > 0) {
                        float v = NumberParser2.parseFloatValue(txt.substring(0, pos1).trim());
                        size = v / 2;
                        txt = txt.substring(pos1 + 1);
                    }
                }
            }

            float up = 1;
            // Only a number written before the opening parenthesis is read as the raise. Otherwise
            // up stays 1.
            pos = txt.indexOf("up");
            if (pos > 0) {
                pos += "up".length();
                txt = txt.substring(pos);
                pos = txt.indexOf("(");
                if (pos > 0) { // 数字在前
                    float v = NumberParser2.parseFloatValue(txt.substring(0, pos).trim());
                    up = v;
                }
            }


            // str1 is the text inside the last opening parenthesis. txt is cut to what follows
            // that parenthesis, so str2 below is searched only in that tail.
            int pos1 = txt.lastIndexOf("(");
            String str1 = "";
            if (pos1 > 0) {
                txt = txt.substring(pos1 + 1);
                int pos2 = txt.indexOf(")");
                if (pos2 > 0) {
                    str1 = txt.substring(0, pos2).trim();
                }
            }


            // The base text follows a comma or, failing that, a semicolon, and runs up to the next
            // closing parenthesis.
            int pos2 = txt.indexOf(",");
            String str2 = "";
            if (pos2 > 0) {
                String rest = txt.substring(pos2 + 1);
                pos2 = rest.indexOf(")");
                if (pos2 > 0) str2 = rest.substring(0, pos2);
            } else {
                pos2 = txt.indexOf(";");
                if (pos2 > 0) {
                    String rest = txt.substring(pos2 + 1);
                    pos2 = rest.indexOf(")");
                    if (pos2 > 0) str2 = rest.substring(0, pos2);
                }
            }

            // With no base text the field produces nothing, not even the annotation.
            if (str2.length() < 1) return;

            // 声调：末尾的数字，或带声调的元音
            int type = 0;
            int style1 = 0;
            int len = str1.length();
            if (len > 0) {
                char val1 = str1.charAt(len - 1);
                boolean flag = false;
                if (Character.isDigit(val1)) {
                    flag = true;
                    // Only a trailing digit 0 to 4 sets the tone type. Digits 5 to 9 are read but
                    // leave type at 0. For example, "ma3" gives type 3.
                    style1 = val1 - 0x30;
                    if (style1 >= 0 && style1 <= 4) {
                        type = style1;
                    }
                }

                int num = DocFormatConstants.accentedVowels.length;
                if (!flag) {
                    // Without a digit, the tone comes from the accented-vowel table, where each
                    // group of four entries is tones 1 to 4. Every character is scanned, so the
                    // last accented vowel wins.
                    for (int i = 0; i < len; i++) {
                        for (int k = 0; k < num; k++) {
                            if (str1.charAt(i) == DocFormatConstants.accentedVowels[k]) {
                                style1 = k % 4 + 1;
                                type = style1;
                            }
                        }
                    }

                }
            }

            SimpleAttributeSet attr = cursor;
            // This finds the first occurrence of the base text anywhere in the field code. If the
            // same characters appear earlier, for instance inside a switch, the run found is the
            // one covering that earlier spot.
            pos1 = curState.key.indexOf(str2);
            if (pos1 > 0) {
                int n1 = curState.runTexts.size();
                if (n1 > 0) {
                    int size1 = 0;
                    for (int i = 0; i < n1; i++) {
                        String runTxt = (String) curState.runTexts.elementAt(i);
                        if (pos1 >= size1 && pos1 < size1 + runTxt.length()) {
                            attr = (SimpleAttributeSet) curState.runAttrs.elementAt(i);
                            break;
                        } else
                            size1 += runTxt.length();
                    }
                }
            }

            int sym = 0;
            int pos5 = curState.key.indexOf(str1);
            if (pos5 > 0) {
                int n1 = curState.runTexts.size();
                if (n1 > 0) {
                    int size1 = 0;
                    for (int i = 0; i < n1; i++) {
                        String runTxt = (String) curState.runTexts.elementAt(i);
                        if (pos5 >= size1 && pos5 < size1 + runTxt.length()) {
                            int s = attrManager.getFontColorRGB(curState.runAttrs.elementAt(i));
                            // Integer.MIN_VALUE marks a run with no explicit font colour, so it is
                            // kept apart from a real RGB value such as black.
                            sym = attrManager.getFontColor(curState.runAttrs.elementAt(i)) == null ? Integer.MIN_VALUE : s;
                            break;
                        } else
                            size1 += runTxt.length();
                    }

                }
            }

            // The base text is appended before the empty-annotation check, so it is kept even when
            // there is nothing to place above it.
            appendText(attr, str2);

            if (str1.length() < 1) return;

            // The offset is relative to the base text size. For example, up 10 over a 12pt base
            // gives 10 - 12 + 1 = -1.
            float upSize = up - attrManager.getFontSize(attr, formatContext.attributeSource) + 1;
            TextRun element = new TextRun();
            element.setStyleIndex(style);
            element.setSize(upSize);
            element.setText(str1);
            element.setFontId(type);
            element.applyAttributes(document, fontName, size, sym);

            // The run is stored under the current objectIndex, which is then advanced, so the
            // attribute below records objectIndex - 1, the index this run was just inserted at.
            // Changing the post-increment would point the text at the wrong run.
            docAttributes.insert(33, objectIndex++, element);
            AttributeTextBuilder.setAttrValue(attr, 32733, objectIndex - 1);
        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
    }
}
