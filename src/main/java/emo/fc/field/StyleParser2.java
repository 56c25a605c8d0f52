/*
 * Reads word-processing XML property elements through dom4j and turns them into the attribute
 * arrays of a document: fonts, list definitions and instances, styles, settings, sections, and
 * paragraph and run properties. Most parsers write into the one shared accumulator paragraphAttrs
 * and then flush it with toArray and clear, so each flush must finish before the next parser
 * starts. parseFonts should run before run properties so that font names are collected. parseLists
 * must run before parseStyles so list levels can receive style indexes, and parseStyles before
 * paragraphs so style ids resolve. parseSettings must run before sections, which read foldMode and
 * gutterPosition; dispose comes last.
 */
package emo.fc.field;

import android.util.Base64;

import emo.commonkit.FillAttrKit;
import emo.commonkit.font.FontDescriptor;
import emo.commonkit.font.FontNameUtil;
import emo.commonkit.format.NumberParser2;
import emo.doc.attr.common.DefaultAttrs;
import app.doors.AttributeTable;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.doors.settings.AppSettings;
import emo.doors.settings.PropertyWriter;
import emo.fc.convert.ShapeUtil;
import emo.fc.loader.GrowableCharBuffer;
import emo.fc.loader.RunState;
import emo.fc.doc.attr.FrameProperties;
import emo.fc.d.charfmt.DocFormatConstants;
import emo.fc.html.StyleParser;
import emo.fc.ooxml.OoxConstants;
import emo.fc.oox.ColorUtil;
import emo.fc.oox.notes.PropertyGroups;
import emo.fc.oox.notes.PropertySet;
import emo.fc.para.CellUtil;
import emo.fc.para.FileUtil2;
import emo.fc.util.ValueUtil;
import emo.fc.para.ParaAttributes;
import emo.chart.edit.ArrayUtil;
import emo.ole.convert.PageSettings;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.style.RangeStyle;
import emo.simpletext.style.TextStyle;
import emo.simpletext.table.zoom.ZoomData2;
import emo.api.table.model.CellAttributes;
import emo.style.IntArrayList;
import app.ui.widget.CharFormat;
import emo.wp.border.BorderShadingUtil;
import emo.wp.funcs.list.BNUtility;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.dom4j.Element;

public class StyleParser2 {

    /**
     * Receives the section attributes that parseSection flushes; each parseSection call sets them
     * from the section it has just read.
     */
    protected SimpleAttributeSet documentStyle;
    /**
     * Becomes true when parseRunProperties reads a fitText element with a non-zero id and a
     * positive width.
     */
    protected boolean fitTextUsed;
    /**
     * Set by a documentProtection element whose edit value is forms; the stored protection mode
     * then stays 3.
     */
    protected boolean formsProtected;
    /**
     * Set when a section's formProt element has val "off", together with clearing that section's
     * protection flag.
     */
    protected boolean formProtected;
    /**
     * Holds the last fitText id parsed; it is assigned as soon as the id has text, even when the
     * width that follows is missing or not positive.
     */
    protected int fitTextId;
    /**
     * Slot in headerTable and footerTable that the next parseSection call fills; it is read but
     * never advanced in this class.
     */
    protected int sectionIndex;
    /**
     * Becomes true on the first parseSection call, even when the sectPr element has no children.
     */
    protected boolean sectionsParsed;
    /**
     * Turned on by parseFont when it records a font; until then run fonts are not added to
     * fontNames, and registerFonts does nothing.
     */
    protected boolean fontNamesCollected;
    /**
     * Converts color attribute strings into color objects for borders, shading, underline,
     * highlight and run colors.
     */
    private DocumentLoader colorResolver;
    /**
     * Set by every createRevision call, whether the revision comes from an insertion, a deletion
     * or a formatting change.
     */
    protected boolean hasRevisions;
    /**
     * Per section index, the array of three header elements (even, default, first) gathered by
     * parseSection.
     */
    protected Vector<Element[]> headerTable;
    /**
     * Per section index, the array of three footer elements (even, default, first) gathered by
     * parseSection.
     */
    protected Vector<Element[]> footerTable;
    /**
     * Index of the last non-character style marked default="on"; a later default style replaces an
     * earlier one.
     */
    protected int defaultParaStyleId;
    /**
     * Sized to listCount by parseLists; parseParaProperties marks each list slot a paragraph uses
     * and its base definition. It stays null when no list slot was created.
     */
    protected boolean[] listLevelUsed;
    /** Set when the paragraph just read ends a section; the reader then ends it with the alternate mark. */
    protected boolean useAltStyle;

    /**
     * Parses the style whose styleId hash sits at index in list, first resolving the styles it
     * links to or is based on by recursing on their positions in list. A finished style is removed
     * from styleElements, so a second visit finds null and returns; this lets parseStyles call it
     * for every index without parsing any style twice. The result is a style index in styleIdMap,
     * a RunState in styleList and, when the style has attributes, its array in the document model.
     * Failures are logged and parseStyles goes on with the next index.
     */
    private void parseStyle(final int index, final int end, final IntArrayList list) {
        if (index < 0 || index >= end) {
            return;
        }
        try {
            int int1 = list.get(index);
            // A null element means the style was parsed already and removed at the end of that
            // parse, or its id was never collected by parseStyles.
            Element element = (Element) this.styleElements.get(int1);
            if (element == null) {
                return; // 没有该样式
            }
            // f collects the name, kind and next-style hash for styleList: pendingBreak marks a
            // character style here and visible marks autoRedefine, and finishStyles turns both
            // into the kind prefix of the name.
            RunState f = new RunState();
            String attributeValue = element.attributeValue("type");
            if (StyleParser.hasText(attributeValue)) {
                if ("character".equalsIgnoreCase(attributeValue)) {
                    f.pendingBreak = true;
                } else {
                    // Table styles are handed to parseTableStyle and get no entry in styleIdMap or
                    // styleList; list styles are skipped entirely.
                    if ("table".equalsIgnoreCase(attributeValue)) {
                        this.parseTableStyle(element, int1);
                        return;
                    }
                    if ("list".equalsIgnoreCase(attributeValue)) {
                        return;
                    }
                }
            }
            // The default flag is applied only after the children are read, and only for
            // non-character styles.
            attributeValue = element.attributeValue("default");
            boolean b = StyleParser.hasText(attributeValue) && "on".equals(attributeValue);
            short[] a;
            // Starts as the next free index without taking it; this.nextStyleId is advanced only
            // when the style turns out not to be built in or has no name element.
            int nextStyleId = this.nextStyleId;
            List elements = element.elements();
            if (elements != null) {
                int i = elements.size();
                boolean b2 = false;
                FrameProperties a2 = null;
                String s = null;
                boolean b3 = false;
                // A character style linked to another style in list takes that style's index
                // instead of its own: the linked style is parsed first, this id is mapped to its
                // index and removed, and nothing more of this element is read.
                if (f.pendingBreak) {
                    for (int j = 0; j < i; ++j) {
                        Element element2 = (Element) elements.get(j);
                        if (element2 != null) {
                            if ("link".equalsIgnoreCase(element2.getName())) {
                                String attributeValue2 = element2.attributeValue("val");
                                if (StyleParser.hasText(attributeValue2)) {
                                    int hashCode = attributeValue2.hashCode();
                                    if (hashCode != int1) {
                                        int index2;
                                        if ((index2 = list.indexOf(hashCode)) >= 0) {
                                            this.parseStyle(index2, end, list);
                                            this.styleIdMap.put(int1, this.styleIdMap.get(hashCode));
                                            this.styleElements.remove(int1);
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // only the first basedOn element is looked at
                for (int n = 0; n < i; ++n) {
                    Element element3;
                    if ((element3 = (Element) elements.get(n)) == null) {
                        continue;
                    }
                    if (!"basedOn".equalsIgnoreCase(element3.getName())) {
                        continue;
                    }
                    final String attributeValue3 = element3.attributeValue("val");
                    if (StyleParser.hasText(attributeValue3)) {
                        final int hashCode2 = attributeValue3.hashCode();
                        if (hashCode2 != int1) {
                            final int index3;
                            if ((index3 = list.indexOf(hashCode2)) >= 0) {
                                // The parent is parsed before this style puts anything into
                                // paragraphAttrs, because finishing the parent clears that shared
                                // buffer. Its index is then written as the based-on style, and its
                                // frame is copied so this style's framePr extends a separate
                                // object.
                                this.parseStyle(index3, end, list);
                                this.paragraphAttrs.setInt307((Integer) this.styleIdMap.get(hashCode2));
                                if ((a2 = (FrameProperties) this.styleParaProps.get(hashCode2)) != null) {
                                    a2 = FrameProperties.copy(a2);
                                }
                                b2 = true; //有继承
                            }
                        }
                    }
                    break;
                }

                for (int k = 0; k < i; ++k) {
                    Element element4;
                    if ((element4 = (Element) elements.get(k)) != null) {
                        final String name = element4.getName();
                        if ("name".equalsIgnoreCase(name)) {
                            final String attributeValue4 = element4.attributeValue("val");
                            if (StyleParser.hasText(attributeValue4)) {
                                f.name = attributeValue4;
                                // Worked cases: a name whose hash maps to 0 keeps index 0; one
                                // mapping to 65 is stored in slot 10; one mapping to 30 gets a
                                // fresh index such as 15 while -271 still records 30; an unknown
                                // name (4094) gets a fresh index and no -271 entry.
                                nextStyleId = this.builtinStyleIndex(attributeValue4.hashCode());
                                if (nextStyleId < 0 || nextStyleId >= 4094) {
                                    nextStyleId = this.nextStyleId++;
                                } else {
                                    this.paragraphAttrs.put(-271, nextStyleId);
                                    if (nextStyleId == 65) {
                                        nextStyleId = 10;
                                    } else if (nextStyleId < 0 || nextStyleId > 9) {
                                        nextStyleId = this.nextStyleId++;
                                    }
                                    // A second style that lands on an index already taken is only
                                    // aliased to it through styleIdMap; its own properties are not
                                    // read and it is not added to styleList.
                                    if (this.stylesAdded.contains(nextStyleId)) {
                                        this.styleIdMap.put(int1, Integer.valueOf(nextStyleId));
                                        return;
                                    }
                                    b2 = true;
                                }
                                b3 = true;
                            }
                        } else if ("aliases".equalsIgnoreCase(name)) {
                            final String attributeValue5 = element4.attributeValue("val");
                            if (StyleParser.hasText(attributeValue5)) {
                                // The aliases are kept aside and appended to the name after a
                                // comma once the name is final.
                                s = "," + attributeValue5;
                            }
                        } else if ("next".equalsIgnoreCase(name)) {
                            final String attributeValue6 = element4.attributeValue("val");
                            if (StyleParser.hasText(attributeValue6)) {
                                // Only the hash of the next style's id is kept; finishStyles
                                // resolves it through styleIdMap once every style has an index.
                                f.start = attributeValue6.hashCode();
                            }
                        } else if ("autoRedefine".equalsIgnoreCase(name)) {
                            f.visible = true;
                        } else if ("pPr".equalsIgnoreCase(name)) {
                            b2 = true;
                            // Style paragraph properties are parsed in style-only mode, so they
                            // stay in paragraphAttrs, and the frame returned extends the one
                            // copied from the parent.
                            a2 = this.parseParaProperties(element4, null, a2, true);
                        } else if ("rPr".equalsIgnoreCase(name)) {
                            // Run properties also accumulate in paragraphAttrs (there is no target
                            // set in style-only mode), so a style's paragraph and run attributes
                            // end up in one array.
                            this.parseRunProperties(element4, (SimpleAttributeSet) null, true);
                            b2 = true;
                        }
                    }
                }
                // Without a name element the style is called "Style" and takes a fresh index.
                if (!b3) {
                    f.name = "Style";
                    nextStyleId = this.nextStyleId++;
                }
                // A frame, inherited or its own, is encoded into the style's attributes and kept
                // by styleId hash, both for styles based on this one and for paragraphs that name
                // it.
                if (a2 != null) {
                    this.paragraphAttrs.setPageSetup(CellUtil.encodeFrame(a2));
                    this.styleParaProps.put(int1, a2);
                    b2 = true;
                }
                // b2 is true when the style inherits, is built in, has pPr or rPr, or has a frame;
                // only then is the buffer snapshotted into the RunState model and cleared. The
                // default font size used for the grid character pitch comes from style index 0.
                if (b2) {
                    a = this.paragraphAttrs.toArray();
                    f.model.setAttributes(a);
                    this.paragraphAttrs.clear();
                    if (nextStyleId == 0) {
                        this.defaultFontSize = this.styleAccessor.getFontSize(f.model);
                    }
                } else {
                    a = null;
                }
                if (s != null) {
                    final RunState runState = f;
                    runState.name = runState.name + s;
                }
            } else {
                a = null;
            }
            if (!f.pendingBreak && b) {
                this.defaultParaStyleId = nextStyleId;
            }
            // A style without attributes is not written to the model, but it still receives an
            // index and a styleList entry below.
            if (a != null) {
                this.paragraphAttrs.values.put(nextStyleId, a); // choice: the style table that findInt follows through -307
                // Slot index + 2 of value 50 holds the style's attributes; finishStyles writes it
                // again after setting the follow style, and slot 0 later receives the names.
                this.documentModel.setValue(50, nextStyleId + 2, a);
            }
            this.styleIdMap.put(int1, Integer.valueOf(nextStyleId));

            if (this.pStyleLevelMap != null) { // 创建自动编号
                int[] array;
                // A list level whose pStyle named this style (recorded by parseListLevel as list
                // slot and level) now receives this style's index, which is why lists must be
                // parsed before styles.
                if ((array = (int[]) this.pStyleLevelMap.get(int1)) != null) {
                    ((TextStyle) this.documentModel.getValue(array[1] + 53, array[0])).setIntValue(nextStyleId);
                }
            }
            this.styleList.put(nextStyleId, f);
            if (!this.stylesAdded.contains(nextStyleId)) {
                this.stylesAdded.add(nextStyleId);
            }
            // styleCount ends one above the highest index and sizes the names array in
            // finishStyles.
            if (this.styleCount < nextStyleId + 1) {
                this.styleCount = nextStyleId + 1;
            }
            // Removing the element marks the style as parsed, so later recursive or loop visits
            // return at once.
            this.styleElements.remove(int1);
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /**
     * Style indexes named by pStyle or rStyle in content; finishDefaultStyles adds 0 and writes
     * the list to slot 1 of value 50.
     */
    private IntArrayList paraStyleSet;
    /**
     * Maps the String.hashCode of a styleId to the index parseStyle chose; styleIndexOf and
     * finishStyles resolve ids through it.
     */
    private IntHashtable2 styleIdMap;
    /**
     * Indexes already given to a style; parseStyle uses it to detect a second style mapped onto
     * the same built-in index.
     */
    private IntArrayList stylesAdded;
    /**
     * Next free index for styles that are not built in; the initializer starts it at 15.
     */
    private int nextStyleId;
    /**
     * Frame properties of each style by styleId hash; styles based on it and paragraphs naming it
     * start from a copy.
     */
    private IntHashtable2 styleParaProps;
    /**
     * RunState per style index, holding the name, kind flags, next-style hash and the attribute
     * model that finishStyles completes.
     */
    private IntHashtable2 styleList;
    /**
     * PropertyGroups of each table style, keyed by styleId hash.
     */
    protected IntHashtable2 tableStyles;
    /**
     * Built-in table style index per table styleId hash, read back by tableStyleIndex.
     */
    private IntHashtable2 numIdMap;
    /**
     * Document-level settings accumulator filled by parseSettings and parseCompat.
     */
    protected ParaAttributes settings;
    /**
     * Font size of style index 0 once it is parsed, 10.5 before that; parseSection adds it to the
     * grid character pitch.
     */
    private float defaultFontSize;
    /**
     * Scratch for one border or shading array; each user clears it first and snapshots it with
     * toArray before the next use.
     */
    private ParaAttributes borderParams;
    /**
     * Scratch for the border settings shared by all sides of one border group; it is cleared once
     * per group, not per side.
     */
    private ParaAttributes shadingParams;
    /**
     * Run font names in first-seen order; registerFonts resolves them against fontsByName.
     */
    protected Vector<String> fontNames;
    /**
     * Descriptor per capitalized font name; the first font element for a name wins.
     */
    private Hashtable<String, FontDescriptor> fontsByName;
    /**
     * Buffer in which parseLevelText rewrites a list level's text.
     */
    protected GrowableCharBuffer levelTextBuffer;
    /** Scratch buffer of the run texts that DocxTableReader folds into one item. */
    protected GrowableCharBuffer runBuffer = new GrowableCharBuffer();
    /**
     * Shared accumulator for style, paragraph, run and section attributes; every flush empties it
     * so the next parser starts clean.
     */
    protected ParaAttributes paragraphAttrs;
    /**
     * Style elements not yet parsed, keyed by styleId hash; parseStyle removes each one it
     * finishes.
     */
    private IntHashtable2 styleElements;
    /**
     * Record that receives the list of added style indexes at 19, 4.
     */
    private DoorsRecord styleSheet;
    /**
     * Maps a style id hash to {list slot, level} for list levels that name it in pStyle.
     */
    private IntHashtable2 pStyleLevelMap; // 被编号的pStyle
    /**
     * Record holding the styles (value 50), list definitions (52) and list levels (53 + level).
     */
    private DoorsRecord documentModel;
    private DoorsDocument fontContext;
    private AttributeStyleManager styleAccessor;
    private AttributeTable attributeFactory;
    private WPDocument wpDocument;
    /**
     * Next list slot at value 52; definitions and override copies share this counter, and levels
     * are stored at the current count before it advances.
     */
    private int listCount;
    /**
     * Slot of each list definition by its listDefId.
     */
    private Hashtable<String, Integer> listIdByName;
    /**
     * Slot used by paragraphs for each list instance, keyed by its ilfo value.
     */
    private Hashtable<String, Integer> listOverrideIndex;
    /**
     * pict element of each picture bullet by listPicBulletId, gathered before any level is parsed.
     */
    private Hashtable<String, Element> pictBulletElements;
    /**
     * startOverride value of the override being parsed, -1 when there is none; parseListLevel
     * reads it.
     */
    private int restartLevel;
    /**
     * One more than the highest style index given.
     */
    private int styleCount;
    /**
     * Header elements of the section being parsed; each parseSection call creates a new array and
     * stores it in headerTable.
     */
    private Element[] headerElements;
    private Element[] footerElements;
    /**
     * Becomes 1 after gutterAtTop and is passed to the equal-column computation.
     */
    private byte gutterPosition;
    /**
     * Page fold mode chosen in settings, 0 until set; parseSection doubles the page for modes 2, 3
     * and 4.
     */
    private int foldMode;
    /**
     * Receives the rPr found inside a paragraph's pPr.
     */
    protected SimpleAttributeSet sectionDefaults;

    {
        // Non-built-in styles are numbered from 15 up, above the 0 to 10 that parseStyle keeps for
        // built-in styles, and the default font size is 10.5 until style 0 is parsed.
        this.paraStyleSet = new IntArrayList();
        this.styleIdMap = new IntHashtable2(12);
        this.stylesAdded = new IntArrayList();
        this.nextStyleId = 15;
        this.styleParaProps = new IntHashtable2(12);
        this.styleList = new IntHashtable2(12);
        this.tableStyles = new IntHashtable2(12);
        this.numIdMap = new IntHashtable2(12);
        this.settings = new ParaAttributes();
        this.documentStyle = new SimpleAttributeSet(DefaultAttrs.emptyAttrs);
        this.defaultFontSize = 10.5f;
        this.borderParams = new ParaAttributes(9);
        this.shadingParams = new ParaAttributes(27);
        this.fontNames = new Vector<String>();
        this.fontsByName = new Hashtable<String, FontDescriptor>();
        this.levelTextBuffer = new GrowableCharBuffer();
    }

    /**
     * Binds both accumulators to the reader's document, attribute context and sink index, and
     * borrows the reader's records, style manager and color resolver; dispose drops these
     * references.
     */
    public StyleParser2(final DocxTableReader docxTableReader) {
        this.paragraphAttrs = new ParaAttributes();
        this.paragraphAttrs.init(docxTableReader.document, docxTableReader.docContext, docxTableReader.sink.getIndex(), 0);
        this.settings.init(docxTableReader.document, docxTableReader.docContext, docxTableReader.sink.getIndex(), 0);
        this.styleSheet = docxTableReader.sink; // choice: styleRecord read as the document record (sink), modelRecord as its data record (docAttributes), as BorderPool sets value 50 on the attribute sheet
        this.documentModel = docxTableReader.docAttributes;
        this.fontContext = docxTableReader.doorsDocument;
        this.styleAccessor = docxTableReader.styleManager;
        this.attributeFactory = docxTableReader.docContext;
        this.wpDocument = docxTableReader.document;
        this.colorResolver = docxTableReader.colorResolver;
        this.sectionDefaults = docxTableReader.formatState.secondaryModel; // choice: the paragraph-mark run attributes are the state's secondaryModel, the set DocxTableReader appends the paragraph mark with
    }

    /**
     * Per-character width used to turn a character-count indent into a length: font size times the
     * character scale, plus twice the character spacing, floored at 0. Example: 10.5 at scale 1.0
     * with spacing 0.5 gives 10.5 + 1.0 = 11.5; a negative sum gives 0.
     */
    private float computeSpacing(final ParaAttributes paragraphAttrs) {
        final float n = paragraphAttrs.getFloat304() * paragraphAttrs.getFloat290() + paragraphAttrs.getFloat293() * 2.0f; // choice: -290 the character scale and -293 the character spacing, as STAttrStyleManager.getCharZoom reads them
        return (n > 0.0f) ? n : 0.0f;
    }

    /**
     * Value of one lowercase hex digit: '7' - '0' is 7 and 'c' - 'W' (87) is 12. Uppercase letters
     * fall below 'a' and would be taken as digits, so parseFont lowercases the string first.
     */
    private int hexDigitValue(final char c) {
        return c - ((c < 'a') ? '0' : 'W');
    }

    /**
     * Rewrites lvlText so each "%n" with n from 1 to 9 becomes one character holding n - 1, and
     * records in up to nine data bytes the position just after each placeholder. Example: "%1.%2"
     * becomes the characters 0, '.', 1 with data bytes 1 and 3.
     */
    private void parseLevelText(final TextStyle textStyle, final String s) {
        this.levelTextBuffer.clear();
        this.levelTextBuffer.append(s);
        final byte[] array = new byte[9];
        int length = s.length();
        int i = 0;
        int j = 0;
        while (i < length) {
            if ('%' == this.levelTextBuffer.charAt(i) && i < length - 1) {
                final char b;
                // A '%' followed by '0' or a non-digit stays literal; i has already moved past the
                // '%', so the next pass looks at the following character.
                if ((b = this.levelTextBuffer.charAt(++i)) <= '0' || b > '9') {
                    continue;
                }
                // "%n" becomes one placeholder char holding the level number n - 1
                this.levelTextBuffer.delete(i - 1, i);
                --length;
                this.levelTextBuffer.setCharAt(i - 1, (char) (b - '1'));
                // At most nine positions are recorded; each stored value is the placeholder's
                // index plus one, because i now points just past it.
                if (j > -1 && j < 9) {
                    array[j] = (byte) i;
                    ++j;
                }
                // i is not advanced here, since deleting the '%' already moved the next character
                // to index i.
                continue;
            }
            ++i;
        }
        // The rewritten buffer becomes the level text, and the positions array, with unused slots
        // left 0, becomes its data bytes.
        textStyle.setChars(this.levelTextBuffer.toCharArray());

        textStyle.setDataBytes(array);
    }

    /**
     * Reads a list level's pPr. Only the first tab child of tabs is checked, and it counts only
     * with val "list" and a pos; it then sets the level's tab position and clears the legacy flag.
     * For ind, left goes to setRightIndent and left minus hanging (or plus firstLine) to
     * setLeftIndent: left=720 with hanging=360 stores 720 and 360.
     */
    private void applyTabsAndIndent(final TextStyle textStyle, final Element element) {
        final List elements;
        if ((elements = element.elements()) == null) {
            return;
        }
        for (int size = elements.size(), i = 0; i < size; ++i) {
            Element element2;
            if ((element2 = (Element) elements.get(i)) == null) {
                continue;
            }
            final String name = element2.getName();
            if ("tabs".equalsIgnoreCase(name)) {
                Element element3;
                if ((element3 = element2.element("tab")) == null) {
                    continue;
                }
                if (!"list".equalsIgnoreCase(element3.attributeValue("val"))) {
                    continue;
                }
                String position = element3.attributeValue("pos");
                if (!StyleParser.hasText(position)) {
                    continue;
                }
                textStyle.setFlagged(false); // choice: w:legacy flag, as first-commit NumberingParser:814
                textStyle.setFirstLineIndent(NumberParser2.parseInt(position, 0));
            } else {
                if (!"ind".equalsIgnoreCase(name)) {
                    continue;
                }
                // a starts at 0, so without a left attribute the hanging or firstLine value is
                // taken relative to 0.
                int a = 0;
                String value;
                if (StyleParser.hasText(value = element2.attributeValue("left"))) {
                    a = NumberParser2.parseInt(value, 0);
                    textStyle.setRightIndent(a);
                }
                if (StyleParser.hasText(value = element2.attributeValue("hanging"))) {
                    a -= NumberParser2.parseInt(value, 0);
                } else {
                    // With neither hanging nor firstLine the left-indent setter is not called,
                    // even when left was read.
                    if (!StyleParser.hasText(value = element2.attributeValue("firstLine"))) {
                        continue;
                    }
                    a += NumberParser2.parseInt(value, 0);
                }

                textStyle.setLeftIndent(a);
            }
        }
    }

    /**
     * Builds a section's column layout from a cols element and writes it into paragraphAttrs,
     * which parseSection then flushes. n is the page width after fold doubling, n2 and n3 the left
     * and right margins and n4 the gutter, all in points. A num of 1 or less, which is also the
     * default when num is missing, writes no columns.
     */
    private void applyColumns(Element element, final float n, final float n2, final float n3, final float n4) {
        int a = NumberParser2.parseInt(element.attributeValue("num"), 1);
        if (a <= 1) {
            return;
        }
        // a section holds at most 45 columns
        if (a > 45) {
            a = 45;
        }
        final float[] array = new float[a];
        final float[] array2 = new float[a];
        // Twips to points. The default spacing of 720 twips (ECMA-376 CT_Columns space) is 36 points.
        float n5 = Math.abs(NumberParser2.parseInt(element.attributeValue("space"), 720) / 20.0f);
        // The section-wide space goes to the first spacing slot; the unequal branch overwrites it
        // when a col element is read.
        array2[0] = n5;
        final boolean equalWidth = !"off".equals(element.attributeValue("equalWidth"));
        final boolean separator = "on".equals(element.attributeValue("sep"));
        // Unequal columns take widths and spacing from col elements in order. Example with num=3
        // and two cols of w=2880 and space=720: widths 144 and 144 with spacing 36 and 36; the
        // fill loop then copies width 144 to column 3 and gives it spacing 0.
        if (!equalWidth) {
            final List list = element.elements();
            int n6 = 0;
            if (list != null) {
                for (int size = list.size(), i = 0; i < size; ++i) {
                    final Element element2;
                    if ((element2 = (Element) list.get(i)) != null && "col".equalsIgnoreCase(element2.getName())) {
                        array[n6] = Math.abs(NumberParser2.parseInt(element2.attributeValue("w"), 0) / 20.0f);
                        // The col for the last column ends reading: its spacing is 0 and further
                        // col elements are ignored, so n6 never passes num.
                        if (n6 + 1 == a) {
                            array2[n6] = 0;
                            n6++;
                            break;
                        }
                        array2[n6] = Math.abs(NumberParser2.parseInt(element2.attributeValue("space"), 36) / 20.0f);
                        n6++;
                    }
                }
            }
            // columns without their own col element repeat the previous one
            for (int j = n6; j < a; ++j) {
                array[j] = array[j - 1];
                // The last column gets spacing 0; the others repeat the spacing before them.
                if (j == a - 1) {
                    array2[j] = 0;
                } else {
                    array2[j] = array2[j - 1];
                }
            }
        } else {
            // Equal columns: computeEvenSpacing receives the page and margin figures,
            // gutterPosition and array2, whose first entry holds the space read above, and returns
            // the single width stored in array[0].
            array[0] = AttributeTextBuilder.computeEvenSpacing(a, n, n2, n3, n4, gutterPosition, array2);
        }
        CellUtil.applyColumnLayout(paragraphAttrs, a, array, array2, equalWidth, separator);
    }

    /**
     * Reads one border element into the side of attrs picked by side. val is looked up in
     * borderStyleNames; "none" and "nil" give -2, a missing val gives 0, and an unknown name (-1)
     * leaves attrs untouched.
     */
    private void parseBorder(Element element, int side, CellAttributes attrs) {
        String value = element.attributeValue("val");
        int style;
        if (StyleParser.hasText(value)) {
            if (!"none".equalsIgnoreCase(value) && !"nil".equalsIgnoreCase(value)) {
                style = ArrayUtil.indexOf(Constants2.borderStyleNames, value); // choice: the WordML 2003 border names of Constants2 under the same name; this parser reads WordML 2003
            } else {
                style = -2;
            }
        } else {
            style = 0;
        }
        String sizeValue = element.attributeValue("sz");
        int width;
        // sz is in eighths of a point: 4 gives 0.5; a missing sz or one outside 1..48 falls back
        // to 2, which gives 0.25.
        if (!StyleParser.hasText(sizeValue) || (width = NumberParser2.parseInt(sizeValue, 0)) < 1 || width > 48) {
            width = 2;
        }
        String colorValue = element.attributeValue("color");
        com.android.a.a.g color;
        if (StyleParser.hasText(colorValue)) {
            color = colorResolver.getColor(colorValue);
        } else {
            color = null;
        }
        if (style == -1) {
            return;
        }
        // Sides 0 to 3 are top, left, bottom and right. 4 and 6 both fill the insideH fields and 5
        // and 7 the insideV fields, so the diagonal sides that parseBorders passes for cells share
        // storage with the inside borders; any other side is ignored.
        if (side == 0) {
            attrs.hasTopBorder = true;
            attrs.topBorderStyle = style;
            attrs.topBorderWidth = width / 8.0F;
            attrs.topBorderColor = color;
        } else if (side == 1) {
            attrs.hasLeftBorder = true;
            attrs.leftBorderStyle = style;
            attrs.leftBorderWidth = width / 8.0F;
            attrs.leftBorderColor = color;
        } else if (side == 2) {
            attrs.hasBottomBorder = true;
            attrs.bottomBorderStyle = style;
            attrs.bottomBorderWidth = width / 8.0F;
            attrs.bottomBorderColor = color;
        } else if (side == 3) {
            attrs.hasRightBorder = true;
            attrs.rightBorderStyle = style;
            attrs.rightBorderWidth = width / 8.0F;
            attrs.rightBorderColor = color;
        } else if (side != 4 && side != 6) {
            if (side == 5 || side == 7) {
                attrs.hasInsideVBorder = true;
                attrs.insideVBorderStyle = style;
                attrs.insideVBorderWidth = width / 8.0F;
                attrs.insideVBorderColor = color;
            }
        } else {
            attrs.hasInsideHBorder = true;
            attrs.insideHBorderStyle = style;
            attrs.insideHBorderWidth = width / 8.0F;
            attrs.insideHBorderColor = color;
        }
    }

    /**
     * Sets one default cell margin of a table style. Only type "dxa" is read; w above 31680 is
     * capped, negatives become 0, and the result is multiplied by 50, so w=108 gives 5400. Sides 0
     * to 3 are top, left, bottom and right; other sides are ignored.
     */
    private void parseCellMargin(Element element, int side, PropertySet properties) {
        String type = element.attributeValue("type");
        if (StyleParser.hasText(type) && "dxa".equalsIgnoreCase(type)) {
            String widthValue = element.attributeValue("w");
            if (StyleParser.hasText(widthValue)) {
                int clamped = 0;
                int width = NumberParser2.parseInt(widthValue, 0);
                if (width > 31680) {
                    clamped = 31680;
                } else if (width >= 0) {
                    clamped = width;
                }
                int margin = clamped * 50;
                if (side == 0) {
                    properties.topMargin = margin;
                } else if (side == 1) {
                    properties.leftMargin = margin;
                } else if (side == 2) {
                    properties.bottomMargin = margin;
                } else if (side == 3) {
                    properties.rightMargin = margin;
                }
            }
        }
    }

    /**
     * Builds one list level from a lvl element and stores it at value 53 + levelIndex under slot
     * listCount, the slot the definition or override copy being parsed will take. Levels above 0
     * start with the marker set to levelIndex and locked, which lvlRestart can replace. With
     * fromOverride, a startOverride value held in restartLevel replaces the start read here.
     */
    private void parseListLevel(Element element, int levelIndex, boolean fromOverride) {
        List children = element.elements();
        if (children == null) {
            return;
        }
        // Defaults for absent children: nine zero data bytes, empty text and type 0.
        TextStyle level = new TextStyle(0);
        level.setDataBytes(new byte[9]);
        level.setChars(new char[0]);
        level.setType((byte) 0);
        if (levelIndex > 0) {
            level.setMarker((byte) levelIndex);
            level.setLocked(true);
        }
        int count = children.size();
        for (int i = 0; i < count; i++) {
            Element child = (Element) children.get(i);
            if (child != null) {
                String name = child.getName();
                if ("start".equalsIgnoreCase(name)) {
                    // The start number is stored with setLevel; an unparsable value gives 0.
                    level.setLevel(NumberParser2.parseInt(child.attributeValue("val"), 0));
                } else if ("nfc".equalsIgnoreCase(name)) {
                    level.setType((byte) NumberParser2.parseInt(child.attributeValue("val"), 0));
                } else if ("lvlRestart".equalsIgnoreCase(name)) {
                    // Restart values 1 to 8 become the marker and lock it; 0, 9 and anything else
                    // clear both, replacing the levelIndex default set above.
                    int restart = NumberParser2.parseInt(child.attributeValue("val"), 0);
                    if (restart > 0 && restart < 9) {
                        level.setMarker((byte) restart);
                        level.setLocked(true);
                    } else {
                        level.setMarker((byte) 0);
                        level.setLocked(false);
                    }
                } else if ("pStyle".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StyleParser.hasText(value)) {
                        if (pStyleLevelMap == null) {
                            pStyleLevelMap = new IntHashtable2(12);
                        }
                        // The style id's hash is mapped to this level's list slot and index;
                        // parseStyle later writes the style's index into the level. A second level
                        // naming the same style replaces the entry.
                        pStyleLevelMap.put(value.hashCode(), new int[]{listCount, levelIndex});
                    }
                } else if ("isLgl".equalsIgnoreCase(name)) {
                    level.setWrapped(true);
                } else if ("suff".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if ("space".equalsIgnoreCase(value)) {
                        level.setKind((byte) 1); // the suffix kind, as first-commit NumberingParser:678 and the writers' getKind
                    } else if ("nothing".equalsIgnoreCase(value)) {
                        level.setKind((byte) 2);
                    }
                } else if ("lvlText".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StyleParser.hasText(value)) {
                        parseLevelText(level, value);
                    }
                } else if ("lvlPicBulletId".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    // A picture bullet is used only when parseLists gathered its pict and
                    // savePictureBullet returns a path; the level then becomes type 23 with that
                    // path.
                    if (pictBulletElements != null && StyleParser.hasText(value)) {
                        Element pict = pictBulletElements.get(value);
                        if (pict != null) {
                            String path = savePictureBullet(pict);
                            if (StyleParser.hasText(path)) {
                                level.setType((byte) 23);
                                level.setDynamic(true);
                                level.setPath(path);
                                level.setGrouped(true);
                            }
                        }
                    }
                } else if ("legacy".equalsIgnoreCase(name)) {
                    // The flag is read from the element's own legacy attribute and is set only for
                    // the value "on".
                    String value = child.attributeValue("legacy");
                    if (StyleParser.hasText(value) && "on".equals(value)) {
                        level.setFlagged(true); // choice: w:legacy flag, as first-commit NumberingParser:717
                    } else {
                        level.setFlagged(false);
                    }
                } else if ("lvlJc".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    // Only center and right change the justification; left and unknown values keep
                    // 0.
                    if ("center".equalsIgnoreCase(value)) {
                        level.setSpacingMode((byte) 1);
                    } else if ("right".equalsIgnoreCase(value)) {
                        level.setSpacingMode((byte) 2);
                    }
                } else if ("pPr".equalsIgnoreCase(name)) {
                    // A level's paragraph properties supply only its list tab and indents, through
                    // applyTabsAndIndent.
                    applyTabsAndIndent(level, child);
                } else if ("rPr".equalsIgnoreCase(name)) {
                    SimpleAttributeSet runAttrs = new SimpleAttributeSet(DefaultAttrs.emptyAttrs);
                    // Run properties are parsed in full mode into a fresh set, which flushes and
                    // clears paragraphAttrs; the level keeps the resulting array as its ranges.
                    parseRunProperties(child, runAttrs, false);
                    level.setRanges(runAttrs.getAttributes(wpDocument));
                }
            }
        }
        if (fromOverride) {
            // A startOverride of 0 or more replaces the start number; -1 (none) keeps the lvl's
            // own start.
            int start = restartLevel;
            if (start > -1) {
                level.setLevel(start);
            }
        }
        // The level is stored before its definition or override copy, which takes the same slot
        // afterwards.
        documentModel.setValue(levelIndex + 53, listCount, level);
    }

    /**
     * Reads a tcPr element into attrs. vAlign top, center and bottom give 0, 1 and 2 and set the
     * has-flag; other values change nothing. An exception is logged and the remaining children are
     * skipped.
     */
    private void parseCellProperties(Element element, CellAttributes attrs) {
        try {
            List children = element.elements();
            if (children == null) {
                return;
            }
            int count = children.size();
            for (int i = 0; i < count; i++) {
                Element child = (Element) children.get(i);
                if (child != null) {
                    String name = child.getName();
                    if ("vAlign".equalsIgnoreCase(name)) {
                        String value = child.attributeValue("val");
                        if (StyleParser.hasText(value)) {
                            if ("top".equalsIgnoreCase(value)) {
                                attrs.hasVerticalAlign = true;
                                attrs.verticalAlign = 0;
                            } else if ("center".equalsIgnoreCase(value)) {
                                attrs.hasVerticalAlign = true;
                                attrs.verticalAlign = 1;
                            } else if ("bottom".equalsIgnoreCase(value)) {
                                attrs.hasVerticalAlign = true;
                                attrs.verticalAlign = 2;
                            }
                        }
                    } else if ("tcBorders".equalsIgnoreCase(name)) {
                        parseBorders(child, attrs, false);
                    } else if ("shd".equalsIgnoreCase(name)) {
                        // parseCellShading returns a registered fill id; only an id above -1 marks
                        // shading as present.
                        attrs.shading = parseCellShading(child);
                        if (attrs.shading > -1) {
                            attrs.hasShading = true;
                        }
                    } else if ("tcMar".equalsIgnoreCase(name)) {
                        parseCellMargins(child, attrs);
                    } else if ("nowrap".equalsIgnoreCase(name)) {
                        attrs.wrapText = false;
                        attrs.hasWrapText = false;
                    }
                }
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /**
     * Dispatches the sides of a border group to parseBorder. With tableLevel the group accepts
     * insideH and insideV and rejects the diagonals; a cell's tcBorders does the reverse, taking
     * tl2br and tr2bl as sides 6 and 7.
     */
    private void parseBorders(Element element, CellAttributes attrs, boolean tableLevel) {
        List children = element.elements();
        if (children == null) {
            return;
        }
        int count = children.size();
        for (int i = 0; i < count; i++) {
            Element child = (Element) children.get(i);
            if (child != null) {
                String name = child.getName();
                if ("top".equalsIgnoreCase(name)) {
                    parseBorder(child, 0, attrs);
                } else {
                    int side;
                    if ("left".equalsIgnoreCase(name)) {
                        side = 1;
                    } else if ("bottom".equalsIgnoreCase(name)) {
                        side = 2;
                    } else if ("right".equalsIgnoreCase(name)) {
                        side = 3;
                    } else if (tableLevel && "insideH".equalsIgnoreCase(name)) {
                        side = 4;
                    } else if (tableLevel && "insideV".equalsIgnoreCase(name)) {
                        side = 5;
                    } else if (!tableLevel && "tl2br".equalsIgnoreCase(name)) {
                        side = 6;
                    } else {
                        if (tableLevel || !"tr2bl".equalsIgnoreCase(name)) {
                            continue;
                        }
                        side = 7;
                    }
                    parseBorder(child, side, attrs);
                }
            }
        }
    }

    /**
     * Reads a tblPr element into the whole-table PropertySet and the band sizes of groups. Widths
     * count only with type "dxa". Exceptions are logged and end the loop.
     */
    private void parseTableProperties(Element element, PropertyGroups groups) {
        try {
            List children = element.elements();
            if (children == null) {
                return;
            }
            int count = children.size();
            for (int i = 0; i < count; i++) {
                Element child = (Element) children.get(i);
                if (child != null) {
                    String name = child.getName();
                    if ("jc".equalsIgnoreCase(name)) {
                        String value = child.attributeValue("val");
                        if (StyleParser.hasText(value)) {
                            if ("left".equalsIgnoreCase(value)) {
                                groups.wholeTable.alignment = 0;
                            } else if ("center".equalsIgnoreCase(value)) {
                                groups.wholeTable.alignment = 1;
                            } else if ("right".equalsIgnoreCase(value)) {
                                groups.wholeTable.alignment = 2;
                            }
                        }
                    } else if ("tblInd".equalsIgnoreCase(name)) {
                        String type = child.attributeValue("type");
                        if (StyleParser.hasText(type) && "dxa".equalsIgnoreCase(type)) {
                            String width = child.attributeValue("w");
                            if (StyleParser.hasText(width)) {
                                // The indent is wrapped into ±21600 by normalizeTwips: 22000 gives
                                // 0, because 22000 - 65536 lies below -21600.
                                groups.wholeTable.indent = NumberParser2.parseInt(width, 0);
                                groups.wholeTable.indent = normalizeTwips(groups.wholeTable.indent, 21600);
                            }
                        }
                    } else if ("tblBorders".equalsIgnoreCase(name)) {
                        parseBorders(child, groups.wholeTable.borders, true);
                    } else if ("tblCellSpacing".equalsIgnoreCase(name)) {
                        String type = child.attributeValue("type");
                        if (StyleParser.hasText(type) && "dxa".equalsIgnoreCase(type)) {
                            String width = child.attributeValue("w");
                            if (StyleParser.hasText(width)) {
                                // Cell spacing is capped at 31680 from above only; negative values
                                // are kept as parsed.
                                groups.wholeTable.cellSpacing = NumberParser2.parseInt(width, 0);
                                if (groups.wholeTable.cellSpacing > 31680) {
                                    groups.wholeTable.cellSpacing = 31680;
                                }
                            }
                        }
                    } else if ("tblCellMar".equalsIgnoreCase(name)) {
                        parseTableCellMargins(child, groups.wholeTable);
                    } else if ("tblLayout".equalsIgnoreCase(name)) {
                        String type = child.attributeValue("type");
                        if (StyleParser.hasText(type) && "fixed".equalsIgnoreCase(type)) {
                            // Only "fixed" turns autoFit off; other layout types leave the
                            // PropertySet value as it is.
                            groups.wholeTable.autoFit = false;
                        }
                    } else if ("tblStyleRowBandSize".equalsIgnoreCase(name)) {
                        String value = child.attributeValue("val");
                        if (StyleParser.hasText(value)) {
                            groups.rowBandSize = NumberParser2.parseInt(value, 0);
                        }
                    } else if ("tblStyleColBandSize".equalsIgnoreCase(name)) {
                        String value = child.attributeValue("val");
                        if (StyleParser.hasText(value)) {
                            groups.colBandSize = NumberParser2.parseInt(value, 0);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /**
     * Reads the row and cell properties of one tblStylePr into its PropertySet; other children of
     * the element are not read here.
     */
    private void parseConditionalFormat(Element element, PropertySet properties) {
        List children = element.elements();
        if (children == null) {
            return;
        }
        int count = children.size();
        for (int i = 0; i < count; i++) {
            Element child = (Element) children.get(i);
            if (child != null) {
                String name = child.getName();
                if ("trPr".equalsIgnoreCase(name)) {
                    parseRowProperties(child, properties);
                } else if ("tcPr".equalsIgnoreCase(name)) {
                    parseCellProperties(child, properties.cellAttrs);
                }
            }
        }
    }

    /**
     * Records a paragraph formatting revision. The type 17 revision is created first, so it is
     * registered even when no content element follows. The old pPr inside content is parsed into
     * its own set, given style 0 when it names none, and compared with attrs; only when they
     * differ are the old attributes registered and stored in attrs and the revision attached.
     */
    private void parseParaRevision(Element element, SimpleAttributeSet attrs) {
        int[] revision = createRevision(element, 17, attrs);
        Element content = element.element("content");
        if (content == null) {
            return;
        }
        Element paraProps = content.element("pPr");
        if (paraProps != null) {
            SimpleAttributeSet previous = new SimpleAttributeSet(DefaultAttrs.emptyAttrs);
            // paragraphAttrs is empty here because parseParaProperties flushes it before calling
            // this method; the nested full-mode call resets the style to 0 and flushes again.
            parseParaProperties(paraProps, previous, null, false);
            if (!AttributeTextBuilder.hasAttribute(previous, -307, wpDocument)) {
                styleAccessor.setBasedStyle(previous, 0);
            }
            short[] current = attrs.getAttributes(wpDocument);
            short[] old = previous.getAttributes(wpDocument);
            if (AttributeTextBuilder.computeStyleDiff(current, old, wpDocument).getCount() != 0) {
                AttributeTextBuilder.setAttribute(attrs, 16362, attributeFactory.register(old, 268435469));
                styleAccessor.setRevision(attrs, revision);
            }
        }
    }

    /**
     * Turns one border side into a border array, or emptyAttrs for none, nil, an unknown style or
     * a size of 0 or less. borderParams is cleared per call and snapshotted on return, while
     * shadingParams is not cleared: each side adds its distance and shadow flag, and the caller
     * clears it once and writes it after all sides.
     */
    private short[] parsePageBorder(Element element, int side) {
        borderParams.clear();
        String value = element.attributeValue("val");
        if (!"none".equalsIgnoreCase(value) && !"nil".equalsIgnoreCase(value)) {
            int style = ArrayUtil.indexOf(Constants2.borderStyleNames, value); // choice: WordMLConstants is Constants2, the WordML 2003 (hyphenated) value tables that nothing else reads; this parser reads WordML 2003 ("each-sect", "horz-cross")
            if (style == -1) {
                return DefaultAttrs.emptyAttrs;
            }
            // sz is in eighths of a point: 12 gives 1.5.
            float width = NumberParser2.parseInt(element.attributeValue("sz"), 0);
            if (width <= 0.0F) {
                return DefaultAttrs.emptyAttrs;
            }
            borderParams.setFloat203(width / 8.0F);
            String space = element.attributeValue("space");
            // A missing space gives 1 for top and bottom and 4 for left and right; side 4, the
            // between border, stores no distance.
            if (side == 0) {
                float distance = NumberParser2.parseInt(space, 1);
                shadingParams.setFloat24(distance); // choice: -24, the top border distance (STAttrStyleManager.setBorderDistanceTop)
            } else if (side == 1) {
                float distance = NumberParser2.parseInt(space, 4);
                shadingParams.setFloat26(distance); // choice: -26, the left border distance (STAttrStyleManager.setBorderDistanceLeft)
            } else if (side == 2) {
                float distance = NumberParser2.parseInt(space, 1);
                shadingParams.setFloat23(distance); // choice: -23, the bottom border distance (STAttrStyleManager.setBorderDistanceBottom)
            } else if (side == 3) {
                float distance = NumberParser2.parseInt(space, 4);
                shadingParams.setFloat25(distance); // choice: -25, the right border distance (STAttrStyleManager.setBorderDistanceRight)
            }
            String colorValue = element.attributeValue("color");
            if (StyleParser.hasText(colorValue)) {
                borderParams.setColor204(colorResolver.getColor(colorValue));
            }
            // A shadow turns the style of the bottom and right sides into the line type from
            // toLineType; top and left keep the plain style.
            if ("on".equals(element.attributeValue("shadow"))) {
                shadingParams.setFlag15(true); // choice: -15, the border shadow in the border settings (STAttrStyleManager.setBorderHasShadow)
                if (side == 2 || side == 3) {
                    style = BorderShadingUtil.toLineType(style);
                }
            } else {
                shadingParams.setFlag15(false); // choice: -15, the border shadow in the border settings (STAttrStyleManager.setBorderHasShadow)
            }
            borderParams.setInt205(style);
            return borderParams.toArray();
        }
        return DefaultAttrs.emptyAttrs;
    }

    // maps the hash of a built-in style id to its style index, 4094 when not built in
    private int builtinStyleIndex(int hash) {
        switch (hash) {
            case -2065843651: return 80;
            case -2065843650: return 81;
            case -2018643632: return 50;
            case -2018643631: return 51;
            case -2018643630: return 52;
            case -2018643629: return 53;
            case -1995853768: return 74;
            case -1955878649: return 0;
            case -1930765344: return 65;
            case -1809176356: return 100;
            case -1808112969: return 87;
            case -1763773291: return 63;
            case -1653724626: return 95;
            case -1637944225: return 96;
            case -1539704762: return 85;
            case -1532207206: return 39;
            case -1504271404: return 79;
            case -1479679009: return 102;
            case -1338885629: return 90;
            case -1316668154: return 73;
            case -1310467881: return 89;
            case -1268861541: return 32;
            case -1246070876: return 36;
            case -1235111430: return 41;
            case -1221270899: return 31;
            case -1217415016: return 64;
            case -1215538364: return 94;
            case -1167798594: return 153;
            case -1124846296: return 46;
            case -1097120533: return 66;
            case -1074097888: return 84;
            case -970783656: return 35;
            case -699268981: return 38;
            case -692393440: return 43;
            case -597939690: return 86;
            case -565790152: return 42;
            case -415399567: return 77;
            case -178273815: return 68;
            case -130371167: return 67;
            case 2122702: return 76;
            case 2368702: return 47;
            case 80818744: return 62;
            case 89897965: return 29;
            case 103652300: return 45;
            case 232975683: return 78;
            case 318339317: return 40;
            case 455768046: return 101;
            case 552573414: return 34;
            case 651518660: return 48;
            case 732465009: return 104;
            case 762651192: return 75;
            case 905253068: return 97;
            case 905258338: return 98;
            case 995088651: return 49;
            case 1066631432: return 99;
            case 1253996956: return 88;
            case 1476612276: return 33;
            case 1542251511: return 91;
            case 1686875106: return 103;
            case 1796730750: return 30;
            case 1938994693: return 28;
            case 1971923840: return 37;
            case 2073378107: return 106;
            case 2097346794: return 44;
            case -1497512355: return 58;
            case -1497512354: return 59;
            case -1497512353: return 60;
            case -1497512352: return 61;
            case -955791914: return 54;
            case -955791913: return 55;
            case -955791912: return 56;
            case -955791911: return 57;
            case -732638861: return 82;
            case -732638860: return 83;
            case -209712749: return 1;
            case -209712748: return 2;
            case -209712747: return 3;
            case -209712746: return 4;
            case -209712745: return 5;
            case -209712744: return 6;
            case -209712743: return 7;
            case -209712742: return 8;
            case -209712741: return 9;
            case 110531417: return 19;
            case 110531418: return 20;
            case 110531419: return 21;
            case 110531420: return 22;
            case 110531421: return 23;
            case 110531422: return 24;
            case 110531423: return 25;
            case 110531424: return 26;
            case 110531425: return 27;
            case 477556667: return 69;
            case 477556668: return 70;
            case 477556669: return 71;
            case 477556670: return 72;
            case 1943289955: return 10;
            case 1943289956: return 11;
            case 1943289957: return 12;
            case 1943289958: return 13;
            case 1943289959: return 14;
            case 1943289960: return 15;
            case 1943289961: return 16;
            case 1943289962: return 17;
            case 1943289963: return 18;
            default: return 4094;
        }
    }

    /**
     * Builds the PropertyGroups of a table style and stores them in tableStyles by styleId hash,
     * even when they stay empty. The whole-table block is filled from tblPr, trPr and tcPr; each
     * tblStylePr type gets a new PropertySet, so a repeated type replaces the earlier one, and
     * unknown types are skipped.
     */
    private void parseTableStyle(Element element, int styleHash) {
        PropertyGroups groups = new PropertyGroups();
        List children = element.elements();
        if (children != null) {
            int count = children.size();
            for (int i = 0; i < count; i++) {
                Element child = (Element) children.get(i);
                if (child != null) {
                    String name = child.getName();
                    if ("name".equalsIgnoreCase(name)) {
                        String value = child.attributeValue("val");
                        if (StyleParser.hasText(value)) {
                            // The built-in table index comes from the name's hash; a name that is
                            // not built in still records 0.
                            numIdMap.put(styleHash, Integer.valueOf(builtinTableStyleIndex(value.hashCode())));
                        }
                    } else if ("tblPr".equalsIgnoreCase(name)) {
                        parseTableProperties(child, groups);
                    } else if ("trPr".equalsIgnoreCase(name)) {
                        parseRowProperties(child, groups.wholeTable);
                    } else if ("tcPr".equalsIgnoreCase(name)) {
                        parseCellProperties(child, groups.wholeTable.cellAttrs);
                    } else if ("tblStylePr".equalsIgnoreCase(name)) {
                        String type = child.attributeValue("type");
                        if (StyleParser.hasText(type)) {
                            PropertySet target;
                            if ("firstRow".equalsIgnoreCase(type)) {
                                groups.firstRow = new PropertySet();
                                target = groups.firstRow;
                            } else if ("lastRow".equalsIgnoreCase(type)) {
                                groups.lastRow = new PropertySet();
                                target = groups.lastRow;
                            } else if ("firstCol".equalsIgnoreCase(type)) {
                                groups.firstCol = new PropertySet();
                                target = groups.firstCol;
                            } else if ("lastCol".equalsIgnoreCase(type)) {
                                groups.lastCol = new PropertySet();
                                target = groups.lastCol;
                            } else if ("band1Vert".equalsIgnoreCase(type)) {
                                groups.band1Vert = new PropertySet();
                                target = groups.band1Vert;
                            } else if ("band2Vert".equalsIgnoreCase(type)) {
                                groups.band2Vert = new PropertySet();
                                target = groups.band2Vert;
                            } else if ("band1Horz".equalsIgnoreCase(type)) {
                                groups.band1Horz = new PropertySet();
                                target = groups.band1Horz;
                            } else if ("band2Horz".equalsIgnoreCase(type)) {
                                groups.band2Horz = new PropertySet();
                                target = groups.band2Horz;
                            } else if ("neCell".equalsIgnoreCase(type)) {
                                groups.neCell = new PropertySet();
                                target = groups.neCell;
                            } else if ("nwCell".equalsIgnoreCase(type)) {
                                groups.nwCell = new PropertySet();
                                target = groups.nwCell;
                            } else if ("seCell".equalsIgnoreCase(type)) {
                                groups.seCell = new PropertySet();
                                target = groups.seCell;
                            } else {
                                if (!"swCell".equalsIgnoreCase(type)) {
                                    continue;
                                }
                                groups.swCell = new PropertySet();
                                target = groups.swCell;
                            }
                            parseConditionalFormat(child, target);
                        }
                    }
                }
            }
        }
        tableStyles.put(styleHash, groups);
    }

    /**
     * Same conversion as parseCellMargin (type dxa, clamped to 0..31680, times 50), but for a
     * cell's tcMar, also setting the side's has-flag so a margin of 0 is stored as present.
     */
    private void parseCellMarginSide(Element element, int side, CellAttributes attrs) {
        String type = element.attributeValue("type");
        if (StyleParser.hasText(type) && "dxa".equalsIgnoreCase(type)) {
            String widthValue = element.attributeValue("w");
            if (StyleParser.hasText(widthValue)) {
                int clamped = 0;
                int width = NumberParser2.parseInt(widthValue, 0);
                if (width > 31680) {
                    clamped = 31680;
                } else if (width >= 0) {
                    clamped = width;
                }
                int margin = clamped * 50;
                if (side == 0) {
                    attrs.hasTopMargin = true;
                    attrs.topMargin = margin;
                } else if (side == 1) {
                    attrs.hasLeftMargin = true;
                    attrs.leftMargin = margin;
                } else if (side == 2) {
                    attrs.hasBottomMargin = true;
                    attrs.bottomMargin = margin;
                } else if (side == 3) {
                    attrs.hasRightMargin = true;
                    attrs.rightMargin = margin;
                }
            }
        }
    }

    /**
     * Maps the top, left, bottom and right children of tcMar to sides 0 to 3; other children are
     * skipped.
     */
    private void parseCellMargins(Element element, CellAttributes attrs) {
        List children = element.elements();
        if (children == null) {
            return;
        }
        int count = children.size();
        for (int i = 0; i < count; i++) {
            Element child = (Element) children.get(i);
            if (child != null) {
                String name = child.getName();
                if ("top".equalsIgnoreCase(name)) {
                    parseCellMarginSide(child, 0, attrs);
                } else {
                    int side;
                    if ("left".equalsIgnoreCase(name)) {
                        side = 1;
                    } else if ("bottom".equalsIgnoreCase(name)) {
                        side = 2;
                    } else {
                        if (!"right".equalsIgnoreCase(name)) {
                            continue;
                        }
                        side = 3;
                    }
                    parseCellMarginSide(child, side, attrs);
                }
            }
        }
    }

    /**
     * Only the presence of tblHeader and cantSplit counts; their val attributes are not read.
     * Exceptions are logged and end the loop.
     */
    private void parseRowProperties(Element element, PropertySet properties) {
        try {
            List children = element.elements();
            if (children == null) {
                return;
            }
            int count = children.size();
            for (int i = 0; i < count; i++) {
                Element child = (Element) children.get(i);
                if (child != null) {
                    String name = child.getName();
                    if ("tblHeader".equalsIgnoreCase(name)) {
                        properties.repeatHeader = true;
                    } else if ("cantSplit".equalsIgnoreCase(name)) {
                        properties.canSplit = false;
                    }
                }
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /**
     * Run counterpart of parseParaRevision: creates a type 12 revision, parses the old rPr from
     * content into a separate set and, when it differs from attrs, registers the old array and
     * attaches the revision. It runs after parseRunProperties has flushed, so paragraphAttrs is
     * empty for the nested parse.
     */
    private void parseRunRevision(Element element, SimpleAttributeSet attrs) {
        int[] revision = createRevision(element, 12, attrs);
        Element content = element.element("content");
        if (content == null) {
            return;
        }
        Element runProps = content.element("rPr");
        if (runProps != null) {
            SimpleAttributeSet previous = new SimpleAttributeSet(DefaultAttrs.emptyAttrs);
            parseRunProperties(runProps, previous, false);
            short[] current = attrs.getAttributes(wpDocument);
            short[] old = previous.getAttributes(wpDocument);
            if (AttributeTextBuilder.computeStyleDiff(current, old, wpDocument).getCount() != 0) {
                AttributeTextBuilder.setAttribute(attrs, 16362, attributeFactory.register(old, 268435470));
                styleAccessor.setRevision(attrs, revision);
            }
        }
    }

    // maps the hash of a built-in table style name to its index, 0 when not built in
    private int builtinTableStyleIndex(int hash) {
        switch (hash) {
            case -1880191843: return 1;
            case -1880191842: return 2;
            case -1880191841: return 3;
            case -1223407828: return 4;
            case -1174608043: return 20;
            case 1074483809: return 19;
            case 2105041273: return 32;
            case -585996644: return 21;
            case -585996643: return 22;
            case -585996642: return 23;
            case 439090857: return 24;
            case 439090858: return 25;
            case 439090859: return 26;
            case 439090860: return 27;
            case 439090861: return 28;
            case 439090862: return 29;
            case 439090863: return 30;
            case 439090864: return 31;
            case 574238209: return 12;
            case 574238210: return 13;
            case 574238211: return 14;
            case 574238212: return 15;
            case 574238213: return 16;
            case 574238214: return 17;
            case 574238215: return 18;
            case 1228721557: return 9;
            case 1228721558: return 10;
            case 1228721559: return 11;
            case 1551019537: return 5;
            case 1551019538: return 6;
            case 1551019539: return 7;
            case 1551019540: return 8;
            default: return 0;
        }
    }

    /**
     * Maps the top, left, bottom and right children of tblCellMar to sides 0 to 3 of the
     * whole-table margins; other children are skipped.
     */
    private void parseTableCellMargins(Element element, PropertySet properties) {
        List children = element.elements();
        if (children == null) {
            return;
        }
        int count = children.size();
        for (int i = 0; i < count; i++) {
            Element child = (Element) children.get(i);
            if (child != null) {
                String name = child.getName();
                if ("top".equalsIgnoreCase(name)) {
                    parseCellMargin(child, 0, properties);
                } else {
                    int side;
                    if ("left".equalsIgnoreCase(name)) {
                        side = 1;
                    } else if ("bottom".equalsIgnoreCase(name)) {
                        side = 2;
                    } else {
                        if (!"right".equalsIgnoreCase(name)) {
                            continue;
                        }
                        side = 3;
                    }
                    parseCellMargin(child, side, properties);
                }
            }
        }
    }

    /**
     * Turns a pgNumType fmt into a field switch string: the index of fmt in
     * numberFormatSubsetNames picks an entry of fieldSwitches, index 0 when fmt is missing or
     * unknown, and a leading space is added.
     */
    private String pageNumberFormat(String value) {
        int found = ArrayUtil.indexOf(Constants2.numberFormatSubsetNames, value); // choice: WordMLConstants is Constants2, the WordML 2003 (hyphenated) value tables that nothing else reads; this parser reads WordML 2003 ("each-sect", "horz-cross")
        int index = found == -1 ? 0 : found;
        return " " + DocFormatConstants.fieldSwitches[index];
    }

    /**
     * Family names give 1 to 5 in the order roman, swiss, modern, script, decorative; any other
     * value gives 0.
     */
    private byte fontFamily(String value) {
        if ("roman".equalsIgnoreCase(value)) {
            return 1;
        }
        if ("swiss".equalsIgnoreCase(value)) {
            return 2;
        }
        if ("modern".equalsIgnoreCase(value)) {
            return 3;
        }
        if ("script".equalsIgnoreCase(value)) {
            return 4;
        }
        if ("decorative".equalsIgnoreCase(value)) {
            return 5;
        }
        return 0;
    }

    /**
     * Completes every parsed style once all indexes exist: prefixes its name with its kind,
     * resolves the follow style, rewrites its attribute array and collects the names into slot 0
     * of value 50. Then the fixed indexes are added to stylesAdded and the list is written to the
     * style sheet record.
     */
    private void finishStyles() {
        int[] indexes = styleList.keys();
        String[] names = new String[styleCount];
        for (int index : indexes) {
            RunState entry = (RunState) styleList.get(index);
            // the name is prefixed with the style kind
            String prefixed;
            // Example: a character style "Emphasis" becomes "0Emphasis", or "2Emphasis" with
            // autoRedefine; a paragraph style gets "1" or, with autoRedefine, "3".
            if (entry.pendingBreak) {
                if (entry.visible) {
                    prefixed = Integer.toString(2) + entry.name;
                } else {
                    prefixed = Integer.toString(0) + entry.name;
                }
            } else if (entry.visible) {
                prefixed = Integer.toString(3) + entry.name;
            } else {
                prefixed = Integer.toString(1) + entry.name;
            }
            entry.name = prefixed;
            names[index] = entry.name;
            Integer next;
            // The next style is used only when its id maps to an index that has a styleList entry;
            // otherwise the style follows itself, which is also the result when start stayed -1.
            if (entry.start != -1 && (next = (Integer) styleIdMap.get(entry.start)) != null && next.intValue() >= 0
                    && styleList.containsKey(next.intValue())) {
                styleAccessor.setFollowStyle(entry.model, next);
            } else {
                styleAccessor.setFollowStyle(entry.model, index);
            }
            // The model changed with the follow style, so its array is written again over the one
            // parseStyle stored.
            documentModel.setValue(50, index + 2, entry.model.getAttributes(wpDocument));
        }
        // names is indexed by style index; indexes without a style stay null.
        documentModel.setValue(50, 0, names);
        // Indexes 0, 1, 2, 3 and 10 are listed as added whether or not a style took them.
        if (!stylesAdded.contains(0)) {
            stylesAdded.add(0);
        }
        if (!stylesAdded.contains(1)) {
            stylesAdded.add(1);
        }
        if (!stylesAdded.contains(2)) {
            stylesAdded.add(2);
        }
        if (!stylesAdded.contains(3)) {
            stylesAdded.add(3);
        }
        if (!stylesAdded.contains(10)) {
            stylesAdded.add(10);
        }
        styleSheet.setValue(19, 4, stylesAdded.toArray());
    }

    /**
     * Upper-cases the first character only; an empty string would throw, so parseFont calls it
     * only after hasText.
     */
    private String capitalize(String value) {
        return Character.toUpperCase(value.charAt(0)) + value.substring(1);
    }

    /**
     * Looks a styleId up by its hash; table styles, ids never parsed and negative stored indexes
     * give -1.
     */
    private int styleIndexOf(String styleId) {
        Integer index = (Integer) styleIdMap.get(styleId.hashCode());
        if (index != null && index.intValue() >= 0) {
            return index;
        }
        return -1;
    }

    /**
     * Compatibility options only switch flags on; resetCompatSettings clears them. The presence of
     * an element counts and its val attribute is not read.
     */
    private void parseCompat(Element element) {
        List children = element.elements();
        if (children == null) {
            return;
        }
        int count = children.size();
        for (int i = 0; i < count; i++) {
            Element child = (Element) children.get(i);
            if (child != null) {
                String name = child.getName();
                if ("adjustLineHeightInTable".equalsIgnoreCase(name)) {
                    settings.setAdjustLineHeightInTable(true);
                } else if ("alignTablesRowByRow".equalsIgnoreCase(name)) {
                    settings.setFlag375(true);
                } else if ("balanceSingleByteDoubleByteWidth".equalsIgnoreCase(name)) {
                    settings.setFlag372(true);
                } else if ("noTabHangInd".equalsIgnoreCase(name)) {
                    settings.setFlag376(true);
                } else if ("doNotBreakWrappedTables".equalsIgnoreCase(name)) {
                    settings.setFlag68(true);
                } else if ("doNotExpandShiftReturn".equalsIgnoreCase(name)) {
                    settings.setFlag56(true);
                } else if ("doNotUseHTMLParagraphAutoSpacing".equalsIgnoreCase(name)) {
                    settings.setFlag374(true);
                } else if ("ulTrailSpace".equalsIgnoreCase(name)) {
                    settings.setFlag1(true);
                }
            }
        }
    }

    /**
     * Reads section footnote options into paragraphAttrs while parseSection is filling it, so they
     * end up in documentStyle. Unknown numFmt names are skipped, numStart falls back to 1 when
     * unparsable, only each-sect and each-page change the restart, and only beneath-text sets the
     * position.
     */
    private void parseFootnoteProps(Element element) {
        List children = element.elements();
        if (children == null) {
            return;
        }
        int count = children.size();
        for (int i = 0; i < count; i++) {
            Element child = (Element) children.get(i);
            if (child != null) {
                String name = child.getName();
                if ("numFmt".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StyleParser.hasText(value)) {
                        int format = ArrayUtil.indexOf(Constants2.numberFormatNames, value); // choice: WordMLConstants is Constants2, the WordML 2003 (hyphenated) value tables that nothing else reads; this parser reads WordML 2003 ("each-sect", "horz-cross")
                        if (format >= 0) {
                            paragraphAttrs.setInt332(format); // choice: -332, the footnote number format (STAttrStyleManager.setFootNoteNumberFormat)
                        }
                    }
                } else if ("numStart".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StyleParser.hasText(value)) {
                        paragraphAttrs.setInt360(NumberParser2.parseInt(value, 1)); // choice: -360, the footnote start number (STAttrStyleManager.setFootNoteBeginNumber)
                    }
                } else if ("numRestart".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if ("each-sect".equalsIgnoreCase(value)) {
                        paragraphAttrs.setInt361B(1); // choice: -361 bits 1-2, the footnote restart (STAttrStyleManager.setFootNoteNumberType)
                    } else if ("each-page".equalsIgnoreCase(value)) {
                        paragraphAttrs.setInt361B(2); // choice: -361 bits 1-2, the footnote restart (STAttrStyleManager.setFootNoteNumberType)
                    }
                } else if ("pos".equalsIgnoreCase(name)
                        && "beneath-text".equalsIgnoreCase(child.attributeValue("val"))) {
                    paragraphAttrs.setInt361A(1); // choice: -361 bit 0, the footnote position (STAttrStyleManager.setFootNotePositionType)
                }
            }
        }
    }

    /**
     * Endnote counterpart of parseFootnoteProps, also writing into the section being filled; only
     * each-sect changes the restart, and there is no position option.
     */
    private void parseEndnoteProps(Element element) {
        List children = element.elements();
        if (children == null) {
            return;
        }
        int count = children.size();
        for (int i = 0; i < count; i++) {
            Element child = (Element) children.get(i);
            if (child != null) {
                String name = child.getName();
                if ("numFmt".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StyleParser.hasText(value)) {
                        int format = ArrayUtil.indexOf(Constants2.numberFormatNames, value); // choice: WordMLConstants is Constants2, the WordML 2003 (hyphenated) value tables that nothing else reads; this parser reads WordML 2003 ("each-sect", "horz-cross")
                        if (format >= 0) {
                            paragraphAttrs.setInt331(format); // choice: -331, the endnote number format (STAttrStyleManager.setEndNoteNumberFormat)
                        }
                    }
                } else if ("numStart".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StyleParser.hasText(value)) {
                        paragraphAttrs.setInt358(NumberParser2.parseInt(value, 1)); // choice: -358, the endnote start number (STAttrStyleManager.setEndNoteBeginNumber)
                    }
                } else if ("numRestart".equalsIgnoreCase(name)
                        && "each-sect".equalsIgnoreCase(child.attributeValue("val"))) {
                    paragraphAttrs.setInt359B(1); // choice: -359 bits 1-2, the endnote restart (STAttrStyleManager.setEndNoteNumberType)
                }
            }
        }
    }

    /**
     * Builds the section's page borders: shadingParams is cleared once and given display, offset
     * origin and z-order, then each side's parsePageBorder adds its distance and shadow, and
     * finally the settings array is written. A missing z-order puts the border in front, and a
     * missing offset-from stores origin 0.
     */
    private void parsePageBorders(Element element) {
        shadingParams.clear();
        String display = element.attributeValue("display");
        if ("first-page".equalsIgnoreCase(display)) {
            shadingParams.setFlag20(true); // choice: -20, borders on the first page (STAttrStyleManager.setBorderApplyToFirstPage)
        } else if ("not-first-page".equalsIgnoreCase(display)) {
            shadingParams.setFlag19(true); // choice: -19, borders on the other pages (STAttrStyleManager.setBorderApplyToOtherPage)
        }
        if ("page".equalsIgnoreCase(element.attributeValue("offset-from"))) {
            shadingParams.setInt22(1); // choice: -22, the border distance origin (STAttrStyleManager.setBorderDistanceFrom)
        } else {
            shadingParams.setInt22(0); // choice: -22, the border distance origin (STAttrStyleManager.setBorderDistanceFrom)
        }
        if ("back".equalsIgnoreCase(element.attributeValue("z-order"))) {
            shadingParams.setFlag18(false); // choice: -18, the border in front (STAttrStyleManager.setBorderIsInFront)
        } else {
            shadingParams.setFlag18(true); // choice: -18, the border in front (STAttrStyleManager.setBorderIsInFront)
        }
        List children = element.elements();
        if (children != null) {
            int count = children.size();
            for (int i = 0; i < count; i++) {
                Element child = (Element) children.get(i);
                if (child != null) {
                    String name = child.getName();
                    if ("top".equalsIgnoreCase(name)) {
                        paragraphAttrs.setTabsE(parsePageBorder(child, 0));
                    } else if ("left".equalsIgnoreCase(name)) {
                        paragraphAttrs.setShortsG(parsePageBorder(child, 1));
                    } else if ("bottom".equalsIgnoreCase(name)) {
                        paragraphAttrs.setShortsF(parsePageBorder(child, 2));
                    } else if ("right".equalsIgnoreCase(name)) {
                        paragraphAttrs.setShortsH(parsePageBorder(child, 3));
                    }
                }
            }
        }
        paragraphAttrs.setShorts151(shadingParams.toArray()); // choice: 151, the border settings (STAttrStyleManager.setBorderSetting)
    }

    /**
     * Paragraph counterpart of parsePageBorders with a fifth, between side. Without children it
     * returns before clearing shadingParams or writing the settings array.
     */
    private void parseParaBorders(Element element) {
        List children = element.elements();
        if (children == null) {
            return;
        }
        shadingParams.clear();
        int count = children.size();
        for (int i = 0; i < count; i++) {
            Element child = (Element) children.get(i);
            if (child != null) {
                String name = child.getName();
                if ("top".equalsIgnoreCase(name)) {
                    paragraphAttrs.setTabsN(parsePageBorder(child, 0));
                } else if ("left".equalsIgnoreCase(name)) {
                    paragraphAttrs.setTabsP(parsePageBorder(child, 1));
                } else if ("bottom".equalsIgnoreCase(name)) {
                    paragraphAttrs.setTabsO(parsePageBorder(child, 2));
                } else if ("right".equalsIgnoreCase(name)) {
                    paragraphAttrs.setTabsQ(parsePageBorder(child, 3));
                } else if ("Between".equalsIgnoreCase(name)) {
                    paragraphAttrs.setTabsR(parsePageBorder(child, 4));
                }
            }
        }
        paragraphAttrs.setShorts151(shadingParams.toArray()); // choice: 151, the border settings (STAttrStyleManager.setBorderSetting)
    }

    /**
     * Reads a run border into the first character border and, when frame is "on" or shadow is set,
     * a second border drawn with the toLineType style; otherwise the second is cleared. none, nil,
     * an unknown style or a size of 0 or less clear both.
     */
    private void parseCharBorder(Element element) {
        borderParams.clear();
        shadingParams.clear();
        String value = element.attributeValue("val");
        if (!"none".equalsIgnoreCase(value) && !"nil".equalsIgnoreCase(value)) {
            int style = ArrayUtil.indexOf(Constants2.borderStyleNames, value); // choice: WordMLConstants is Constants2, the WordML 2003 (hyphenated) value tables that nothing else reads; this parser reads WordML 2003 ("each-sect", "horz-cross")
            if (style == -1) {
                paragraphAttrs.setTabsU(null); // choice: 51, the character border (STAttrStyleManager.setCharBorder)
                paragraphAttrs.setTabsV(null); // choice: 150, the second character border (STAttrStyleManager.setCharBorderTwo)
                return;
            }
            float width = NumberParser2.parseInt(element.attributeValue("sz"), 0);
            if (width <= 0.0F) {
                paragraphAttrs.setTabsU(null); // choice: 51, the character border (STAttrStyleManager.setCharBorder)
                paragraphAttrs.setTabsV(null); // choice: 150, the second character border (STAttrStyleManager.setCharBorderTwo)
                return;
            }
            borderParams.setFloat203(width / 8.0F);
            String colorValue = element.attributeValue("color");
            if (StyleParser.hasText(colorValue)) {
                borderParams.setColor204(colorResolver.getColor(colorValue));
            }
            boolean shadow = "on".equals(element.attributeValue("shadow"));
            shadingParams.setFlag15(shadow); // choice: -15, the border shadow in the border settings (STAttrStyleManager.setBorderHasShadow)
            if (!"on".equals(element.attributeValue("frame")) && !shadow) {
                paragraphAttrs.setTabsV(null); // choice: 150, the second character border (STAttrStyleManager.setCharBorderTwo)
            } else {
                // borderParams is one object: the second border is snapshotted with the line type
                // first, then the plain style overwrites it for the first border, so these steps
                // must stay in this order.
                borderParams.setInt205(BorderShadingUtil.toLineType(style));
                paragraphAttrs.setTabsV(borderParams.toArray()); // choice: 150, the second character border (STAttrStyleManager.setCharBorderTwo)
            }
            borderParams.setInt205(style);
            paragraphAttrs.setTabsU(borderParams.toArray()); // choice: 51, the character border (STAttrStyleManager.setCharBorder)
            paragraphAttrs.setShorts151(shadingParams.toArray()); // choice: 151, the border settings (STAttrStyleManager.setBorderSetting)
            return;
        }
        paragraphAttrs.setTabsU(null); // choice: 51, the character border (STAttrStyleManager.setCharBorder)
        paragraphAttrs.setTabsV(null); // choice: 150, the second character border (STAttrStyleManager.setCharBorderTwo)
    }

    /**
     * Packs one shd element into a shading array: pattern from shadingPattern, color and fill
     * through colorResolver. borderParams is reused, so the array must be taken before the next
     * border or shading call.
     */
    private short[] parseShading(Element element) {
        borderParams.clear();
        int pattern = shadingPattern(element.attributeValue("val"));
        borderParams.setInt230(pattern);
        String colorValue = element.attributeValue("color");
        com.android.a.a.g color = colorResolver.getColor(colorValue);
        borderParams.setColor229(color);
        String fillValue = element.attributeValue("fill");
        com.android.a.a.g fill = colorResolver.getColor(fillValue);
        borderParams.setColor212(fill);
        return borderParams.toArray();
    }

    /**
     * Reads tab stops into paragraphAttrs. Each tab is either a clear (val "clear") or a set stop;
     * both lists are kept sorted by position, and for a repeated position the first tab read wins.
     * Clears become points in the deleted-tab list; set stops become the tab set, merged with any
     * tab set paragraphAttrs already holds.
     */
    private void parseTabs(Element element) {
        List children = element.elements();
        if (children == null) {
            return;
        }
        int count = children.size();
        short[] stops = null;
        IntArrayList clears = null;
        IntArrayList sets = null;
        int clearCount = 0;
        int setCount = 0;
        outer:
        for (int i = 0; i < count; i++) {
            Element child = (Element) children.get(i);
            if (child != null && "tab".equalsIgnoreCase(child.getName())) {
                // A missing or unparsable pos yields Integer.MIN_VALUE, which fails the ±31680
                // test, so the tab is dropped.
                int position = NumberParser2.parseInt(child.attributeValue("pos"), Integer.MIN_VALUE);
                if (position <= 31680 && position >= -31680) {
                    int alignment = tabAlignment(child.attributeValue("val"));
                    // Example: clears at 720, 360 and 720 give [360, 720]: 360 is inserted before
                    // 720, and the second 720 is skipped and not counted.
                    if (alignment == -1) {
                        // cleared tab positions are kept sorted and unique
                        if (clears != null && position <= clears.get(clearCount - 1)) {
                            int j = 0;
                            while (true) {
                                if (j >= clearCount) {
                                    continue outer;
                                }
                                int existing = clears.get(j);
                                if (existing > position) {
                                    clears.insert(position, j);
                                    break;
                                }
                                if (existing == position) {
                                    continue outer;
                                }
                                j++;
                            }
                        } else {
                            if (clears == null) {
                                clears = new IntArrayList(count);
                            }
                            clears.append(position);
                        }
                        clearCount++;
                    } else {
                        int leader = tabLeader(child.attributeValue("leader"));
                        // set tabs are kept sorted as position, alignment, leader triples
                        if (sets != null && position <= sets.get(setCount - 3)) {
                            // Each set stop is a triple of position, alignment and leader; the
                            // scan steps by 3 and inserts the triple before the first larger
                            // position. Example: pos 1440, center, dot leader is stored as 1440,
                            // 1, 1.
                            int j = 0;
                            while (true) {
                                if (j >= setCount) {
                                    continue outer;
                                }
                                int existing = sets.get(j);
                                if (existing > position) {
                                    sets.insert(leader, j);
                                    sets.insert(alignment, j);
                                    sets.insert(position, j);
                                    break;
                                }
                                if (existing == position) {
                                    continue outer;
                                }
                                j += 3;
                            }
                        } else {
                            if (sets == null) {
                                sets = new IntArrayList(count * 3);
                            }
                            sets.append(position);
                            sets.append(alignment);
                            sets.append(leader);
                        }
                        setCount += 3;
                    }
                }
            }
        }
        short[] existingTabs = paragraphAttrs.getTabs();
        float[] clearPositions;
        if (clears != null) {
            clearPositions = new float[clearCount];
            for (int i = 0; i < clearCount; i++) {
                // Clear positions go from twips to points: 720 becomes 36.0.
                clearPositions[i] = clears.get(i) / 20.0F;
            }
            paragraphAttrs.setFloats155(clearPositions); // choice: 155, the cleared tab positions (STAttrStyleManager.setDeletedTabset)
        } else {
            clearPositions = null;
        }
        if (sets != null) {
            stops = new short[setCount];
            for (int i = 0; i < setCount; i += 3) {
                // A stop's position goes from twips to hundredths of a point (1440 gives 7200) and
                // is written by setShortAt from slot i; slot i+2 holds alignment plus leader
                // shifted left by 8, so center with dot gives 1 + 256 = 257.
                AttributeTextBuilder.setShortAt(stops, i, (int) (sets.get(i) * 100 / 20.0F));
                int last = i + 2;
                stops[last] = (short) (sets.get(i + 1) + (sets.get(last) << 8));
            }
        }
        // Merging happens only when the accumulator already has tabs; stops may be null here when
        // only clears were read.
        if (existingTabs != null && (clearPositions != null || stops != null)) {
            stops = ColorUtil.mergeByPosition(stops, clearPositions, existingTabs);
        }
        if (stops != null) {
            paragraphAttrs.setTabsT(stops); // choice: 145, the tab set (STAttrStyleManager.setTabset)
        }
    }

    /**
     * Registers one list instance keyed by its ilfo value. It finds its definition through
     * listIdByName; an instance without lvlOverride reuses the definition's slot, while one with
     * overrides gets a clone of the definition in a new slot, with its overridden levels parsed
     * into that slot. An unknown definition, or a call before any definition was registered,
     * leaves the instance unmapped.
     */
    private void parseList(Element element) {
        String listId = element.attributeValue("ilfo");
        if (!StyleParser.hasText(listId)) {
            return;
        }
        List children = element.elements();
        if (children == null) {
            return;
        }
        String listDefId = null;
        Vector overrides = new Vector<>();
        int count = children.size();
        int overrideCount = 0;
        for (int i = 0; i < count; i++) {
            Element child = (Element) children.get(i);
            if (child != null) {
                String name = child.getName();
                if ("ilst".equalsIgnoreCase(name)) {
                    listDefId = child.attributeValue("val");
                } else if ("lvlOverride".equalsIgnoreCase(name)) {
                    overrides.addElement(child);
                    overrideCount++;
                }
            }
        }
        if (StyleParser.hasText(listDefId)) {
            Hashtable<String, Integer> definitions = listIdByName;
            if (definitions != null) {
                Integer definition = definitions.get(listDefId);
                if (definition == null) {
                    return;
                }
                int baseIndex = definition;
                if (baseIndex < 0) {
                    return;
                }
                if (listOverrideIndex == null) {
                    listOverrideIndex = new Hashtable<>();
                }
                if (overrideCount == 0) {
                    listOverrideIndex.put(listId, baseIndex);
                    return;
                }
                // The clone remembers its base slot through setIndex, so parseParaProperties can
                // also mark the base definition as used.
                RangeStyle copy = (RangeStyle) ((RangeStyle) documentModel.getValue(52, baseIndex)).clone();
                copy.setIndex(baseIndex);
                for (int i = 0; i < overrideCount; i++) {
                    Element override = (Element) overrides.get(i);
                    int levelIndex = NumberParser2.parseInt(override.attributeValue("ilvl"), -1);
                    if (levelIndex >= 0 && levelIndex <= 8) {
                        // restartLevel is reset for each override and read by parseListLevel, so
                        // the startOverride must be read before the lvl is parsed.
                        restartLevel = -1;
                        Element startOverride = override.element("startOverride");
                        if (startOverride != null) {
                            restartLevel = NumberParser2.parseInt(startOverride.attributeValue("val"), -1);
                        }
                        Element levelElement = override.element("lvl");
                        if (levelElement != null) {
                            parseListLevel(levelElement, levelIndex, true);
                        }
                        // A start override marks the clone as restarting, even when no lvl element
                        // follows.
                        if (restartLevel > -1) {
                            copy.setCompact(true); // choice: a level start override restarts the list numbering
                        }
                    }
                }
                // Override levels were stored at listCount above; the clone takes that same slot
                // and the counter moves on.
                listOverrideIndex.put(listId, listCount);
                documentModel.setValue(52, listCount++, copy);
            }
        }
    }

    /**
     * Registers one list definition under its listDefId at slot listCount. The lvl children are
     * stored first at value 53 + ilvl for that slot, ignoring ilvl outside 0..8, then the
     * definition itself at value 52, and only then does listCount advance, so levels and
     * definition share the slot.
     */
    private void parseListDef(Element element) {
        String listDefId = element.attributeValue("listDefId");
        if (!StyleParser.hasText(listDefId)) {
            return;
        }
        List children = element.elements();
        if (children == null) {
            return;
        }
        RangeStyle definition = new RangeStyle();
        int count = children.size();
        for (int i = 0; i < count; i++) {
            Element child = (Element) children.get(i);
            if (child != null) {
                String name = child.getName();
                if ("lvl".equalsIgnoreCase(name)) {
                    int levelIndex = NumberParser2.parseInt(child.attributeValue("ilvl"), -1);
                    if (levelIndex >= 0 && levelIndex <= 8) {
                        parseListLevel(child, levelIndex, false);
                    }
                } else if ("plt".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    // plt multilevel gives priority 0; every other value gives 4, with tabbed set
                    // only for singleLevel.
                    if ("multilevel".equalsIgnoreCase(value)) {
                        definition.setPriority((byte) 0);
                    } else {
                        boolean singleLevel = "singleLevel".equalsIgnoreCase(value);
                        definition.setPriority((byte) 4);
                        if (singleLevel) {
                            definition.setTabbed(true);
                        } else {
                            definition.setTabbed(false);
                        }
                    }
                } else if ("lsid".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StyleParser.hasText(value)) {
                        // lsid and tmpl are hex strings parsed with a 0x prefix; an lsid that is 0
                        // or fails to parse is not stored.
                        int id = NumberParser2.parseInt("0x".concat(value), 0) & ~0;
                        if (id != 0) {
                            definition.setStart(id);
                        }
                    }
                } else if ("tmpl".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StyleParser.hasText(value)) {
                        definition.setEnd(NumberParser2.parseInt("0x".concat(value), 0) & ~0); // choice: template id kept in end, as first-commit NumberingParser:612
                    }
                }
            }
        }
        if (listIdByName == null) {
            listIdByName = new Hashtable<>();
        }
        // A repeated listDefId is mapped to the newer slot; the older definition stays in the
        // model.
        listIdByName.put(listDefId, listCount);
        documentModel.setValue(52, listCount++, definition);
    }

    // writes the embedded picture to a temporary file and returns its path
    private String savePictureBullet(Element element) {
        Element binData = element.element("binData");
        String path = null;
        if (binData == null) {
            return null;
        }
        String name = binData.attributeValue("name");
        if (StyleParser.hasText(name)) {
            int dot = name.lastIndexOf(".");
            String extension;
            if (dot != -1) {
                dot++;
                extension = name.substring(dot, name.length());
            } else {
                extension = null;
            }
            if (StyleParser.hasText(extension)) {
                String text = binData.getText();
                if (StyleParser.hasText(text)) {
                    path = FileUtil2.createTempPath("binData." + extension);
                    try {
                        byte[] bytes = Base64.decode(text, 0);
                        if (path != null) {
                            BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(path));
                            stream.write(bytes, 0, bytes.length);
                            stream.close();
                        }
                    } catch (Exception e) {
                        ShapeUtil.logException(e);
                    }
                }
            }
        }
        return path;
    }

    /**
     * Records a font descriptor under the capitalized name of a font element; the first element
     * for a name wins. Recording turns on fontNamesCollected, which makes run properties start
     * collecting font names. A font element without children is skipped, and any exception is
     * logged and leaves that font out.
     */
    private void parseFont(Element element) {
        try {
            String rawName = element.attributeValue("name");
            if (StyleParser.hasText(rawName)) {
                String fontName = capitalize(rawName);
                byte[] panose = new byte[10];
                byte[] signature = null;
                List children = element.elements();
                if (children == null) {
                    return;
                }
                int count = children.size();
                String altName = fontName;
                byte family = 0;
                byte charset = 0;
                for (int i = 0; i < count; i++) {
                    Element child = (Element) children.get(i);
                    if (child != null) {
                        String name = child.getName();
                        if ("altName".equalsIgnoreCase(name)) {
                            String value = child.attributeValue("val");
                            if (StyleParser.hasText(value)) {
                                altName = value;
                            }
                        } else if ("panose-1".equalsIgnoreCase(name)) {
                            String value = child.attributeValue("val");
                            if (StyleParser.hasText(value)) {
                                String hex = value.toLowerCase();
                                // panose-1 is read as 20 hex digits in pairs into ten bytes, high
                                // digit first, so "0a" gives 10; the string is lowercased so
                                // hexDigitValue sees only lowercase letters.
                                for (int j = 0; j < 10; j++) {
                                    int offset = j * 2;
                                    int high = hexDigitValue(hex.charAt(offset)) << 4;
                                    panose[j] = (byte) (hexDigitValue(hex.charAt(offset + 1)) | high);
                                }
                            }
                        } else if ("charset".equalsIgnoreCase(name)) {
                            String value = child.attributeValue("val");
                            if (StyleParser.hasText(value)) {
                                // charset is one hex byte; it must come before sig in the element
                                // to reach signature[0], since sig copies the value read so far.
                                charset = (byte) ColorUtil.parseHexInt("0x".concat(value), 0);
                            }
                        } else if ("family".equalsIgnoreCase(name)) {
                            String value = child.attributeValue("val");
                            if (StyleParser.hasText(value)) {
                                family = fontFamily(value);
                            }
                        } else if ("sig".equalsIgnoreCase(name)) {
                            // The signature is 25 bytes: the charset, then the four usb and two
                            // csb values, each stored big-endian in four bytes, so 0x01020304
                            // gives 1, 2, 3, 4. Missing attributes leave their bytes 0.
                            signature = new byte[25];
                            signature[0] = charset;
                            String usb0 = child.attributeValue("usb-0");
                            if (StyleParser.hasText(usb0)) {
                                int bits = ColorUtil.parseHexInt("0x".concat(usb0), 0);
                                signature[1] = (byte) (bits >> 24 & 0xff);
                                signature[2] = (byte) (bits >> 16 & 0xff);
                                signature[3] = (byte) (bits >> 8 & 0xff);
                                signature[4] = (byte) (bits & 0xff);
                            }
                            String usb1 = child.attributeValue("usb-1");
                            if (StyleParser.hasText(usb1)) {
                                int bits = ColorUtil.parseHexInt("0x".concat(usb1), 0);
                                signature[5] = (byte) (bits >> 24 & 0xff);
                                signature[6] = (byte) (bits >> 16 & 0xff);
                                signature[7] = (byte) (bits >> 8 & 0xff);
                                signature[8] = (byte) (bits & 0xff);
                            }
                            String usb2 = child.attributeValue("usb-2");
                            if (StyleParser.hasText(usb2)) {
                                int bits = ColorUtil.parseHexInt("0x".concat(usb2), 0);
                                signature[9] = (byte) (bits >> 24 & 0xff);
                                signature[10] = (byte) (bits >> 16 & 0xff);
                                signature[11] = (byte) (bits >> 8 & 0xff);
                                signature[12] = (byte) (bits & 0xff);
                            }
                            String usb3 = child.attributeValue("usb-3");
                            if (StyleParser.hasText(usb3)) {
                                int bits = ColorUtil.parseHexInt("0x".concat(usb3), 0);
                                signature[13] = (byte) (bits >> 24 & 0xff);
                                signature[14] = (byte) (bits >> 16 & 0xff);
                                signature[15] = (byte) (bits >> 8 & 0xff);
                                signature[16] = (byte) (bits & 0xff);
                            }
                            String csb0 = child.attributeValue("csb-0");
                            if (StyleParser.hasText(csb0)) {
                                int bits = ColorUtil.parseHexInt("0x".concat(csb0), 0);
                                signature[17] = (byte) (bits >> 24 & 0xff);
                                signature[18] = (byte) (bits >> 16 & 0xff);
                                signature[19] = (byte) (bits >> 8 & 0xff);
                                signature[20] = (byte) (bits & 0xff);
                            }
                            String csb1 = child.attributeValue("csb-1");
                            if (StyleParser.hasText(csb1)) {
                                int bits = ColorUtil.parseHexInt("0x".concat(csb1), 0);
                                signature[21] = (byte) (bits >> 24 & 0xff);
                                signature[22] = (byte) (bits >> 16 & 0xff);
                                signature[23] = (byte) (bits >> 8 & 0xff);
                                signature[24] = (byte) (bits & 0xff);
                            }
                        }
                    }
                }
                // Without sig the charset information is the single charset byte.
                byte[] charsetInfo = signature == null ? new byte[]{charset} : signature;
                // A later element with the same capitalized name is ignored and does not turn the
                // collection flag on again.
                if (!fontsByName.containsKey(fontName)) {
                    fontNamesCollected = true;
                    fontsByName.put(fontName, new FontDescriptor(panose, fontName, family, altName, charsetInfo));
                }
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /**
     * Returns the built-in table style index recorded for a table styleId hash, 0 for unknown or
     * unnamed table styles.
     */
    protected int tableStyleIndex(int styleHash) {
        Integer index = (Integer) numIdMap.get(styleHash);
        return index != null ? index.intValue() : 0;
    }

    // wraps the value into the 16 bit range and returns 0 when it lies outside -limit..limit
    protected int normalizeTwips(int value, int limit) {
        int wrapped = value % 65536;
        int lower = -limit;
        if (wrapped < lower) {
            wrapped += 65536;
            if (wrapped <= limit) {
                return wrapped;
            }
        } else {
            if (wrapped <= limit) {
                return wrapped;
            }
            wrapped -= 65536;
            if (wrapped >= lower) {
                return wrapped;
            }
        }
        return 0;
    }

    /**
     * Maps a shading val to a pattern index. Values shorter than 5 or longer than 24 characters,
     * unknown names and percentages outside 1..95 give 0. value must not be null, since length()
     * is called first.
     */
    protected int shadingPattern(String value) {
        int length = value.length();
        if (length >= 5 && length <= 24) {
            if ("clear".equalsIgnoreCase(value)) {
                return 0;
            }
            if ("solid".equalsIgnoreCase(value)) {
                return 1;
            }
            if (value.regionMatches(true, 0, "pct-", 0, 4)) {
                int percent = NumberParser2.parseInt(value.substring(4), -1);
                if (percent >= 1 && percent <= 95) {
                    // Worked values: pct-5 gives 1 + 1 = 2, pct-10 gives 2 + 1 = 3, pct-50 gives
                    // 10 + 3 = 13 and pct-95 gives 19 + 5 = 24.
                    return (percent + 4) / 5 + (percent + 35) / 25;
                }
                return 0;
            }
            if ("horz-cross".equalsIgnoreCase(value)) {
                return 57;
            }
            if ("diag-cross".equalsIgnoreCase(value)) {
                return 53;
            }
            if ("horz-stripe".equalsIgnoreCase(value)) {
                return 36;
            }
            if ("vert-stripe".equalsIgnoreCase(value)) {
                return 35;
            }
            if ("diag-stripe".equalsIgnoreCase(value)) {
                return 28;
            }
            if ("reverse-diag-stripe".equalsIgnoreCase(value)) {
                return 27;
            }
            if ("thin-horz-stripe".equalsIgnoreCase(value)) {
                return 32;
            }
            if ("thin-vert-stripe".equalsIgnoreCase(value)) {
                return 31;
            }
            if ("thin-reverse-diag-stripe".equalsIgnoreCase(value)) {
                return 25;
            }
            if ("thin-diag-stripe".equalsIgnoreCase(value)) {
                return 26;
            }
            if ("thin-horz-cross".equalsIgnoreCase(value)) {
                return 55;
            }
            if ("thin-diag-cross".equalsIgnoreCase(value)) {
                return 53;
            }
        }
        return 0;
    }

    /**
     * Reads a pPr element into paragraphAttrs and returns the frame that applies, starting from
     * baseFrame. In style-only mode the attributes stay in paragraphAttrs for parseStyle to flush,
     * and pStyle, sectPr, rPr and textDirection are ignored. Otherwise the paragraph starts from
     * style 0 and its frame, indents are resolved after the loop, and the attributes are flushed
     * into attrs before the section, paragraph-mark run properties and revision are handled.
     * Exceptions are logged and the frame built so far is returned.
     */
    protected FrameProperties parseParaProperties(Element element, SimpleAttributeSet attrs, FrameProperties baseFrame, boolean styleOnly) {
        FrameProperties frame = baseFrame;
        try {
            List children = element.elements();
            if (children == null) {
                return frame;
            }
            if (!styleOnly) {
                // Every paragraph starts on style 0; a pStyle child replaces it and its frame.
                paragraphAttrs.setInt307(0);
                // frame of the style whose id hash maps to the default style
                frame = (FrameProperties) styleParaProps.get(-1955878649);
                if (frame != null) {
                    frame = FrameProperties.copy(frame);
                }
            }
            int count = children.size();
            Element sectionElement = null;
            Element tabsElement = null;
            Element runElement = null;
            Element annotationElement = null;
            Integer listId = null;
            byte listLevel = -1;
            // Indents are collected during the loop and resolved afterwards, because the twips and
            // character forms interact with each other and with list membership. A has flag
            // records that an attribute was present; a CharsValue flag records that a non-zero
            // character value was stored.
            int leftTwips = 0;
            boolean hasLeft = false;
            boolean hasLeftCharsValue = false;
            boolean hasLeftChars = false;
            int rightTwips = 0;
            boolean hasRight = false;
            boolean hasRightCharsValue = false;
            boolean hasRightChars = false;
            int firstLineTwips = 0;
            boolean hasFirstLine = false;
            boolean isFirstLine = false;
            boolean hasSpecialCharsValue = false;
            boolean hasSpecialChars = false;
            boolean hasList = false;
            for (int i = 0; i < count; i++) {
                Element child = (Element) children.get(i);
                if (child == null) {
                    continue;
                }
                String name = child.getName();
                if ("jc".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StyleParser.hasText(value)) {
                        if ("left".equalsIgnoreCase(value)) {
                            paragraphAttrs.setAlignment(0);
                        } else if ("center".equalsIgnoreCase(value)) {
                            paragraphAttrs.setAlignment(1);
                        } else if ("right".equalsIgnoreCase(value)) {
                            paragraphAttrs.setAlignment(2);
                        } else if ("both".equalsIgnoreCase(value)) {
                            paragraphAttrs.setAlignment(3);
                        } else if ("distribute".equalsIgnoreCase(value)) {
                            paragraphAttrs.setAlignment(4);
                        }
                    }
                    continue;
                }
                if ("textAlignment".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StyleParser.hasText(value)) {
                        if ("auto".equalsIgnoreCase(value)) {
                            paragraphAttrs.setTextAlignment(4);
                        } else if ("top".equalsIgnoreCase(value)) {
                            paragraphAttrs.setTextAlignment(0);
                        } else if ("center".equalsIgnoreCase(value)) {
                            paragraphAttrs.setTextAlignment(1);
                        } else if ("baseline".equalsIgnoreCase(value)) {
                            paragraphAttrs.setTextAlignment(2);
                        } else if ("bottom".equalsIgnoreCase(value)) {
                            paragraphAttrs.setTextAlignment(3);
                        }
                    }
                    continue;
                }
                if ("ind".equalsIgnoreCase(name)) {
                    String left = child.attributeValue("left");
                    if (StyleParser.hasText(left)) {
                        // Twips indents are wrapped into ±31680 by normalizeTwips.
                        leftTwips = normalizeTwips(NumberParser2.parseInt(left, 0), 31680);
                        hasLeft = true;
                    }
                    String leftChars = child.attributeValue("left-chars");
                    if (StyleParser.hasText(leftChars)) {
                        // A non-zero left-chars is stored in hundredths of a character, so 200
                        // gives 2.0; a zero only records that the attribute was present, which
                        // later lets the twips value replace an inherited character value.
                        int value = NumberParser2.parseInt(leftChars, 0);
                        if (value != 0) {
                            int normalized = normalizeTwips(value, 31680);
                            paragraphAttrs.setFloat327B(normalized / 100.0F); // choice: -327 with low bit 1, the left indent in characters (as the hangingChars branch packs -325)
                            hasLeftCharsValue = true;
                        }
                        hasLeftChars = true;
                    }
                    String right = child.attributeValue("right");
                    if (StyleParser.hasText(right)) {
                        rightTwips = normalizeTwips(NumberParser2.parseInt(right, 0), 31680);
                        hasRight = true;
                    }
                    String rightChars = child.attributeValue("right-chars");
                    if (StyleParser.hasText(rightChars)) {
                        int value = NumberParser2.parseInt(rightChars, 0);
                        if (value != 0) {
                            int normalized = normalizeTwips(value, 31680);
                            paragraphAttrs.setFloat326B(normalized / 100.0F); // choice: -326 with low bit 1, the right indent in characters (isAutoIndent reads the bit)
                            hasRightChars = true;
                            hasRightCharsValue = true;
                        } else {
                            hasRightChars = true;
                        }
                    }
                    String hanging = child.attributeValue("hanging");
                    if (StyleParser.hasText(hanging)) {
                        // hanging is stored negated, so hanging=360 gives -360 and first-line=360
                        // gives 360; hanging wins when both are present.
                        firstLineTwips = normalizeTwips(-NumberParser2.parseInt(hanging, 0), 31680);
                        hasFirstLine = true;
                    } else {
                        String firstLine = child.attributeValue("first-line");
                        if (StyleParser.hasText(firstLine)) {
                            firstLineTwips = normalizeTwips(NumberParser2.parseInt(firstLine, 0), 31680);
                            hasFirstLine = true;
                            isFirstLine = true;
                        }
                    }
                    String hangingChars = child.attributeValue("hanging-chars");
                    if (StyleParser.hasText(hangingChars)) {
                        int value = NumberParser2.parseInt(hangingChars, 0);
                        if (value != 0) {
                            int normalized = normalizeTwips(value, 31680);
                            // Character first-line indents are packed as value << 1 with bit 0
                            // set: hanging-chars=200 gives -400 | 1 = -399, and
                            // first-line-chars=200 gives 401.
                            paragraphAttrs.put(-325, -normalized << 1 | 1);
                            hasSpecialCharsValue = true;
                        }
                    } else {
                        String firstLineChars = child.attributeValue("first-line-chars");
                        // Without either character first-line attribute, continue skips setting
                        // hasSpecialChars.
                        if (!StyleParser.hasText(firstLineChars)) {
                            continue;
                        }
                        int value = NumberParser2.parseInt(firstLineChars, 0);
                        if (value != 0) {
                            int normalized = normalizeTwips(value, 31680);
                            paragraphAttrs.put(-325, normalized << 1 | 1);
                            hasSpecialCharsValue = true;
                        }
                    }
                    hasSpecialChars = true;
                } else if ("outlineLvl".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StyleParser.hasText(value)) {
                        // outlineLvl 0..8 is stored as 1..9; any other value, including a missing
                        // or unparsable one (default 9), stores 0.
                        int level = NumberParser2.parseInt(value, 9);
                        if (level >= 0 && level <= 8) {
                            paragraphAttrs.setOutlineLevel(level + 1);
                        } else {
                            paragraphAttrs.setOutlineLevel(0);
                        }
                    }
                } else if ("adjustRightInd".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    paragraphAttrs.setFlag320B(!(StyleParser.hasText(value) && "off".equals(value)));
                } else if ("spacing".equalsIgnoreCase(name)) {
                    String before = child.attributeValue("before");
                    if (StyleParser.hasText(before)) {
                        // Spacing before and after is clamped to 0..31680 twips and stored in
                        // points, so 240 gives 12.0; the -lines forms are hundredths of a line
                        // clamped the same way, so 150 gives 1.5.
                        int value = NumberParser2.parseInt(before, 0);
                        if (value < 0) {
                            value = 0;
                        } else if (value > 31680) {
                            value = 31680;
                        }
                        paragraphAttrs.setFloat324(value / 20.0F);
                    }
                    String after = child.attributeValue("after");
                    if (StyleParser.hasText(after)) {
                        int value = NumberParser2.parseInt(after, 0);
                        if (value < 0) {
                            value = 0;
                        } else if (value > 31680) {
                            value = 31680;
                        }
                        paragraphAttrs.setFloat323(value / 20.0F);
                    }
                    String beforeLines = child.attributeValue("before-lines");
                    if (StyleParser.hasText(beforeLines)) {
                        int value = NumberParser2.parseInt(beforeLines, 0);
                        if (value < 0) {
                            value = 0;
                        } else if (value > 31680) {
                            value = 31680;
                        }
                        paragraphAttrs.setFloat324B(value / 100.0F);
                    }
                    String afterLines = child.attributeValue("after-lines");
                    if (StyleParser.hasText(afterLines)) {
                        int value = NumberParser2.parseInt(afterLines, 0);
                        if (value < 0) {
                            value = 0;
                        } else if (value > 31680) {
                            value = 31680;
                        }
                        paragraphAttrs.setFloat323B(value / 100.0F);
                    }
                    String beforeAuto = child.attributeValue("before-autospacing");
                    if (StyleParser.hasText(beforeAuto)) {
                        paragraphAttrs.setFlag309(!"off".equals(beforeAuto)); // choice: -309, space before is auto (STAttrStyleManager.setParaIsBeforeSpaceAuto)
                    }
                    String afterAuto = child.attributeValue("after-autospacing");
                    if (StyleParser.hasText(afterAuto)) {
                        paragraphAttrs.setFlag308(!"off".equals(afterAuto)); // choice: -308, space after is auto (STAttrStyleManager.setParaIsAfterSpaceAuto)
                    }
                    String lineRule = child.attributeValue("line-rule");
                    int rule;
                    if (StyleParser.hasText(lineRule)) {
                        // line-rule auto gives 5, at-least 3, and exact or any other value 4.
                        if ("auto".equalsIgnoreCase(lineRule)) {
                            rule = 5;
                        } else if (!"exact".equalsIgnoreCase(lineRule) && "at-least".equalsIgnoreCase(lineRule)) {
                            rule = 3;
                        } else {
                            rule = 4;
                        }
                    } else {
                        rule = 4;
                    }
                    String line = child.attributeValue("line");
                    if (StyleParser.hasText(line)) {
                        int value = NumberParser2.parseInt(line, 0);
                        // A negative line value is made positive and stored in points, with rule 3
                        // when the rule was exact or absent and 4 otherwise; -240 gives 12.0.
                        // Values below -31680 are clamped first.
                        if (value < 0) {
                            paragraphAttrs.setInt322(rule == 4 ? 3 : 4);
                            if (value < -31680) {
                                value = -31680;
                            }
                            paragraphAttrs.setFloat321(-value / 20.0F);
                        } else {
                            int spacing = 31680;
                            if (value <= 31680) {
                                spacing = value;
                            }
                            // Auto spacing maps 240, 360 and 480 to the preset rules 0, 1 and 2;
                            // other values use rule 5 with a multiple of 240, so 300 gives 1.25.
                            // Exact and at-least store the rule with the value in points.
                            if (rule != 4 && rule != 3) {
                                if (spacing == 240) {
                                    paragraphAttrs.setInt322(0);
                                } else if (spacing == 360) {
                                    paragraphAttrs.setInt322(1);
                                } else if (spacing != 480) {
                                    paragraphAttrs.setInt322(5);
                                    paragraphAttrs.setFloat321(spacing / 240.0F);
                                } else {
                                    paragraphAttrs.setInt322(2);
                                }
                            } else {
                                paragraphAttrs.setInt322(rule);
                                paragraphAttrs.setFloat321(spacing / 20.0F);
                            }
                        }
                    }
                } else if ("contextualSpacing".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    paragraphAttrs.setFlag320A(!(StyleParser.hasText(value) && "off".equals(value)));
                } else if ("snapToGrid".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    paragraphAttrs.setFlag320C(!(StyleParser.hasText(value) && "off".equals(value)));
                } else if ("widowControl".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    paragraphAttrs.setFlag319A(!(StyleParser.hasText(value) && "off".equals(value)));
                } else if ("keepNext".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    paragraphAttrs.setFlag319C(!(StyleParser.hasText(value) && "off".equals(value)));
                } else if ("keepLines".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    paragraphAttrs.setFlag319B(!(StyleParser.hasText(value) && "off".equals(value)));
                } else if ("pageBreakBefore".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    paragraphAttrs.setFlag319D(!(StyleParser.hasText(value) && "off".equals(value)));
                } else if ("suppressLineNumbers".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    paragraphAttrs.setFlag319E(!(StyleParser.hasText(value) && "off".equals(value)));
                } else if ("suppressAutoHyphens".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    paragraphAttrs.setFlag319F(!(StyleParser.hasText(value) && "off".equals(value)));
                } else if ("kinsoku".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    paragraphAttrs.setFlag318A(!(StyleParser.hasText(value) && "off".equals(value)));
                } else if ("wordWrap".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    // wordWrap is inverted against its siblings: the flag is set only when val is
                    // "off".
                    paragraphAttrs.setFlag318B(StyleParser.hasText(value) && "off".equals(value));
                } else if ("overflowPunct".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    paragraphAttrs.setFlag318C(!(StyleParser.hasText(value) && "off".equals(value)));
                } else if ("topLinePunct".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    paragraphAttrs.setFlag318D(!(StyleParser.hasText(value) && "off".equals(value)));
                } else if ("autoSpaceDE".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    paragraphAttrs.setFlag318E(!(StyleParser.hasText(value) && "off".equals(value)));
                } else if ("autoSpaceDN".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    paragraphAttrs.setFlag318F(!(StyleParser.hasText(value) && "off".equals(value)));
                } else if ("bidi".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    // bidi stores 1 unless val is "off".
                    paragraphAttrs.setInt8(StyleParser.hasText(value) && "off".equals(value) ? 0 : 1);
                } else if ("tabs".equalsIgnoreCase(name)) {
                    tabsElement = child;
                } else if ("listPr".equalsIgnoreCase(name)) {
                    // List membership is read only once parseLists has registered list instances;
                    // ilvl counts only inside an element that has ilfo.
                    if (listOverrideIndex != null) {
                        Element ilfo = child.element("ilfo");
                        if (ilfo != null) {
                            String value = ilfo.attributeValue("val");
                            if (StyleParser.hasText(value)) {
                                listId = listOverrideIndex.get(value);
                            }
                            Element ilvl = child.element("ilvl");
                            if (ilvl != null) {
                                listLevel = (byte) NumberParser2.parseInt(ilvl.attributeValue("val"), 0);
                            }
                            // A known instance stores the list index and a level clamped to 0..8
                            // and marks both its slot and its base definition as used; an unknown
                            // ilfo stores -1. Either way hasList makes the indent logic below
                            // treat the paragraph as a list paragraph.
                            if (listId != null) {
                                paragraphAttrs.setInt10(listId.intValue()); // choice: -10, the paragraph list index (STAttrStyleManager.setBNIndex)
                                if (listLevel < 0 || listLevel > 8) {
                                    listLevel = 0;
                                }
                                paragraphAttrs.setByte54(listLevel); // choice: -54, the list level (STAttrStyleManager.setBNLevel)
                                int baseList = ((RangeStyle) documentModel.getValue(52, listId.intValue())).getIndex();
                                if (baseList > -1) {
                                    listLevelUsed[baseList] = true;
                                }
                                listLevelUsed[listId.intValue()] = true;
                            } else {
                                listId = -1;
                                paragraphAttrs.setInt10(-1); // choice: -10, the paragraph list index (STAttrStyleManager.setBNIndex)
                            }
                            hasList = true;
                        }
                    }
                } else if ("pBdr".equalsIgnoreCase(name)) {
                    parseParaBorders(child);
                } else if ("shd".equalsIgnoreCase(name)) {
                    paragraphAttrs.setTabsS(parseShading(child)); // choice: 154, the paragraph shading (STAttrStyleManager.setParaShading)
                } else if ("framePr".equalsIgnoreCase(name)) {
                    // framePr edits the frame in place: the copy from the style or default, or a
                    // new one.
                    if (frame == null) {
                        frame = new FrameProperties();
                    }
                    String dropCap = child.attributeValue("drop-cap");
                    if (StyleParser.hasText(dropCap)) {
                        if ("drop".equalsIgnoreCase(dropCap)) {
                            frame.dropCap = 1;
                        } else if ("margin".equalsIgnoreCase(dropCap)) {
                            frame.dropCap = 2;
                        }
                    }
                    String lines = child.attributeValue("lines");
                    if (StyleParser.hasText(lines)) {
                        // lines is clamped to 1..10.
                        int value = NumberParser2.parseInt(lines, 0);
                        if (value < 1) {
                            value = 1;
                        } else if (value > 10) {
                            value = 10;
                        }
                        frame.lines = (byte) value;
                    }
                    String width = child.attributeValue("w");
                    if (StyleParser.hasText(width)) {
                        // w=0 means automatic width; other widths are clamped to 1..31680 twips.
                        int value = NumberParser2.parseInt(width, 0);
                        if (value == 0) {
                            frame.autoWidth = true;
                        } else {
                            if (value < 1) {
                                value = 1;
                            } else if (value > 31680) {
                                value = 31680;
                            }
                            frame.autoWidth = false;
                            frame.width = value;
                        }
                    }
                    String heightRule = child.attributeValue("h-rule");
                    boolean exact;
                    if (StyleParser.hasText(heightRule)) {
                        if ("exact".equalsIgnoreCase(heightRule)) {
                            exact = true;
                        } else {
                            if ("auto".equalsIgnoreCase(heightRule)) {
                                frame.autoHeight = true;
                            }
                            exact = false;
                        }
                    } else {
                        exact = false;
                    }
                    String height = child.attributeValue("h");
                    if (StyleParser.hasText(height)) {
                        // Heights are wrapped into a 15-bit range, and values from -1087 to 0 mean
                        // automatic height. Example: h=400 without h-rule "exact" is stored as
                        // -400; with exact it stays 400.
                        int value = NumberParser2.parseInt(height, 0) % 32768;
                        if (value > 31680) {
                            value -= 32768;
                        }
                        if (value > -1088 && value <= 0) {
                            frame.autoHeight = true;
                        } else {
                            if (value < 0) {
                                value += 32768;
                            }
                            frame.autoHeight = false;
                            // a negative height marks an "at least" height
                            if (!exact) {
                                value = -value;
                            }
                            frame.height = value;
                        }
                    }
                    String horizontalAnchor = child.attributeValue("hanchor");
                    if (StyleParser.hasText(horizontalAnchor)) {
                        if ("margin".equalsIgnoreCase(horizontalAnchor)) {
                            frame.horizontalAnchor = 1;
                        } else if ("page".equalsIgnoreCase(horizontalAnchor)) {
                            frame.horizontalAnchor = 2;
                        }
                    }
                    String verticalAnchor = child.attributeValue("vanchor");
                    if (StyleParser.hasText(verticalAnchor)) {
                        frame.hasVerticalAnchor = true;
                        if ("page".equalsIgnoreCase(verticalAnchor)) {
                            frame.verticalAnchor = 1;
                        } else if ("text".equalsIgnoreCase(verticalAnchor)) {
                            frame.verticalAnchor = 2;
                        }
                    }
                    String x = child.attributeValue("x");
                    if (StyleParser.hasText(x)) {
                        // x and y are wrapped into ±31680; x-align and y-align then replace them
                        // with negative codes, so an alignment wins over a number.
                        frame.x = (short) normalizeTwips(NumberParser2.parseInt(x, 0), 31680);
                    }
                    String y = child.attributeValue("y");
                    if (StyleParser.hasText(y)) {
                        frame.hasY = true;
                        frame.y = (short) normalizeTwips(NumberParser2.parseInt(y, 0), 31680);
                    }
                    String xAlign = child.attributeValue("x-align");
                    if (StyleParser.hasText(xAlign)) {
                        if ("right".equalsIgnoreCase(xAlign)) {
                            frame.x = -8;
                        } else if ("center".equalsIgnoreCase(xAlign)) {
                            frame.x = -4;
                        } else if ("inside".equalsIgnoreCase(xAlign)) {
                            frame.x = -12;
                        } else if ("outside".equalsIgnoreCase(xAlign)) {
                            frame.x = -16;
                        }
                    }
                    String yAlign = child.attributeValue("y-align");
                    if (StyleParser.hasText(yAlign)) {
                        frame.hasY = true;
                        if ("top".equalsIgnoreCase(yAlign)) {
                            frame.y = -4;
                        } else if ("bottom".equalsIgnoreCase(yAlign)) {
                            frame.y = -12;
                        } else if ("center".equalsIgnoreCase(yAlign)) {
                            frame.y = -8;
                        } else if ("inside".equalsIgnoreCase(yAlign)) {
                            frame.y = -16;
                        } else if ("outside".equalsIgnoreCase(yAlign)) {
                            frame.y = -20;
                        }
                    }
                    String horizontalSpace = child.attributeValue("hspace");
                    if (StyleParser.hasText(horizontalSpace)) {
                        int value = NumberParser2.parseInt(horizontalSpace, 0);
                        if (value < 0) {
                            value = 0;
                        } else if (value > 31680) {
                            value = 31680;
                        }
                        frame.horizontalSpace = (short) value;
                    }
                    String verticalSpace = child.attributeValue("vspace");
                    if (StyleParser.hasText(verticalSpace)) {
                        int value = NumberParser2.parseInt(verticalSpace, 0);
                        int clamped = 31680;
                        if (value < 0) {
                            clamped = 0;
                        } else if (value <= 31680) {
                            clamped = value;
                        }
                        frame.verticalSpace = (short) clamped;
                    }
                    String wrap = child.attributeValue("wrap");
                    if (StyleParser.hasText(wrap)) {
                        if ("not-beside".equalsIgnoreCase(wrap)) {
                            frame.wrap = 1;
                        } else if ("around".equalsIgnoreCase(wrap)) {
                            frame.wrap = 2;
                        }
                    }
                    String anchorLock = child.attributeValue("anchor-lock");
                    if (StyleParser.hasText(anchorLock) && !"off".equals(anchorLock)) {
                        frame.anchorLocked = true;
                    }
                    // a frame with only default values is dropped
                    if (frame.autoWidth && (frame.autoHeight && (frame.wrap == 0 && (frame.horizontalAnchor == 0
                            && (frame.verticalAnchor == 0 && (frame.x == 0 && frame.y == 0)))))) {
                        frame = null;
                    }
                } else if ("annotation".equalsIgnoreCase(name)) {
                    // Only a Word.Formatting annotation with an id is kept; it is compared with
                    // the paragraph after the flush.
                    if (StyleParser.hasText(child.attributeValue("id"))
                            && "Word.Formatting".equalsIgnoreCase(child.attributeValue("type"))) {
                        annotationElement = child;
                    }
                } else if (!styleOnly) {
                    // pStyle sets the style index, records the style as used and replaces the
                    // frame with a copy of that style's frame, so a framePr read before it in the
                    // same element is dropped.
                    if ("pStyle".equalsIgnoreCase(name)) {
                        String value = child.attributeValue("val");
                        if (StyleParser.hasText(value)) {
                            int styleIndex = styleIndexOf(value);
                            if (styleIndex > -1) {
                                paragraphAttrs.setInt307(styleIndex);
                                if (!paraStyleSet.contains(styleIndex)) {
                                    paraStyleSet.add(styleIndex);
                                }
                                frame = (FrameProperties) styleParaProps.get(value.hashCode());
                                if (frame != null) {
                                    frame = FrameProperties.copy(frame);
                                }
                            }
                        }
                    } else if ("sectPr".equalsIgnoreCase(name)) {
                        sectionElement = child;
                    } else if ("rPr".equalsIgnoreCase(name)) {
                        runElement = child;
                    } else if (frame != null && "textDirection".equalsIgnoreCase(name)) {
                        String value = child.attributeValue("val");
                        if (StyleParser.hasText(value)) {
                            if ("bt-lr".equalsIgnoreCase(value)) {
                                frame.textDirection = 2;
                            } else if ("tb-rl-v".equalsIgnoreCase(value)) {
                                frame.textDirection = 1;
                            } else if ("tb-rl".equalsIgnoreCase(value)) {
                                frame.textDirection = 3;
                            } else if ("lr-tb-v".equalsIgnoreCase(value)) {
                                frame.textDirection = 4;
                            }
                        }
                    }
                }
            }
            // Tabs are parsed after the loop so the merge sees whatever tab set the accumulator
            // already holds.
            if (tabsElement != null) {
                parseTabs(tabsElement);
            }
            // Right indent: a non-zero right-chars value wins. Otherwise twips are stored in
            // points (720 gives 36.0) when right was given and either right-chars was present as 0
            // or no character right indent is in effect.
            if (!hasRightCharsValue) {
                if (hasRight && (hasRightChars || !paragraphAttrs.isAutoIndent())) { // choice: bit 0 of -326, the right indent given in characters
                    paragraphAttrs.setFloat326(rightTwips / 20.0F);
                } else if (!hasRight && hasRightChars) {
                    if (paragraphAttrs.isAutoIndent()) { // choice: bit 0 of -326, the right indent given in characters
                        paragraphAttrs.setFloat326(paragraphAttrs.getSpaceAfter() * 5.0F); // choice: -326 above bit 0 in hundredths, the right indent in characters
                    }
                }
            }
            boolean specialIndentSet;
            // A first-line indent in twips is stored as hundredths of a point shifted left with
            // bit 0 clear: first-line=360 gives 1800 << 1 = 3600, and hanging=360 gives -3600. It
            // applies unless a non-zero character value was read, and over an inherited character
            // value only when a character attribute was present too.
            if (hasFirstLine && !hasSpecialCharsValue && (hasSpecialChars || !paragraphAttrs.hasSpecialIndentChars())) {
                paragraphAttrs.put(-325, firstLineTwips * 5 << 1);
                specialIndentSet = true;
            } else if (!hasFirstLine && !hasSpecialCharsValue && hasSpecialChars && !hasList
                    && paragraphAttrs.hasSpecialIndentChars()) {
                // Reached only for a zero character attribute without a first-line value, outside
                // a list: the character count in effect is multiplied by computeSpacing.
                paragraphAttrs.setFloat325(paragraphAttrs.getSpecialIndentChars() * computeSpacing(paragraphAttrs)); // choice: -325, the first-line indent in points that setFloat325 stores in hundredths, keeping the stored sign
                specialIndentSet = true;
            } else {
                specialIndentSet = false;
            }
            // Left indent from twips, unless a non-zero left-chars was read; for indent type 2 the
            // first-line indent is folded into the left value, otherwise the left twips are stored
            // in points.
            if (hasLeft && !hasLeftCharsValue && (hasLeftChars || !paragraphAttrs.hasLeftIndentChars())) {
                if (paragraphAttrs.getIndentType() == 2) {
                    float specialChars = paragraphAttrs.getSpecialIndentChars();
                    if (!paragraphAttrs.hasSpecialIndentChars()) {
                        paragraphAttrs.setFloat327(leftTwips / 20.0F - specialChars);
                    } else if (leftTwips != 0) {
                        int firstLine = isFirstLine ? -firstLineTwips : firstLineTwips;
                        paragraphAttrs.setFloat327((leftTwips + firstLine) / 20.0F);
                    }
                } else {
                    paragraphAttrs.setFloat327(leftTwips / 20.0F);
                }
            } else {
                // When left was not given in points: a list paragraph with a first-line indent
                // takes its left indent from the list level's first-line value, plus the
                // first-line indent for type 2; a non-list type 2 paragraph adds the first-line
                // points to its current left indent and, when its style is type 2 too, the style's
                // special indent.
                float listIndent = 0.0F;
                if (!hasLeftCharsValue && (specialIndentSet || hasSpecialCharsValue) && !paragraphAttrs.hasLeftIndentChars()) {
                    int specialType = paragraphAttrs.getIndentType();
                    if (hasList) {
                        TextStyle sysListLevel = BNUtility.getSysListLevel(wpDocument, listId, listLevel);
                        if (sysListLevel != null) {
                            listIndent = sysListLevel.getFirstLineIndentValue();
                        }
                        if (specialType == 2) {
                            if (specialIndentSet) {
                                paragraphAttrs.setFloat327(listIndent + firstLineTwips / 20.0F);
                            } else {
                                paragraphAttrs.setFloat327(listIndent - paragraphAttrs.getSpecialIndentChars() * computeSpacing(paragraphAttrs));
                            }
                        } else {
                            paragraphAttrs.setFloat327(listIndent);
                        }
                    } else if (!hasSpecialCharsValue && specialType == 2) {
                        float leftIndent = paragraphAttrs.getLeftIndent();
                        int styleIndex = paragraphAttrs.getSpaceLine(); // choice: -307, the style index (STAttrStyleManager.setBasedStyle)
                        RunState entry;
                        if (styleIndex >= 0 && styleIndex < styleCount && (entry = (RunState) styleList.get(styleIndex)) != null
                                && styleAccessor.getParaSpecialIndentType(entry.model) == 2) {
                            paragraphAttrs.setFloat327(styleAccessor.getParaSpecialIndentValue(entry.model) + leftIndent + firstLineTwips / 20.0F);
                        } else {
                            paragraphAttrs.setFloat327(leftIndent + firstLineTwips / 20.0F);
                        }
                    }
                } else if (!hasList && hasLeftChars && !hasLeftCharsValue && paragraphAttrs.hasLeftIndentChars()) {
                    // listIndent is still 0 here, so a zero left-chars outside a list with a
                    // character left indent in effect sets the left indent to 0.
                    paragraphAttrs.setFloat327(listIndent);
                }
            }
            // Order matters: the paragraph's attributes are flushed into attrs first, then
            // parseSection and parseRunProperties each fill and clear the same buffer for the
            // section and the paragraph mark, and the revision compare runs last on an empty
            // buffer.
            if (!styleOnly) {
                attrs.setAttributes(paragraphAttrs.toArray());
                paragraphAttrs.clear();
                if (sectionElement != null) {
                    // A paragraph that carries a sectPr ends its section: it takes the alternate
                    // paragraph mark (DocxTableReader.applyParagraphStyle clears the flag).
                    useAltStyle = true; // choice: set where a paragraph's own sectPr is read
                    parseSection(sectionElement);
                }
                if (runElement != null) {
                    parseRunProperties(runElement, sectionDefaults, false);
                }
                if (annotationElement != null) {
                    parseParaRevision(annotationElement, attrs);
                }
                return frame;
            }
            return frame;
        } catch (Exception e) {
            ShapeUtil.logException(e);
            return frame;
        }
    }

    /**
     * Clears the compatibility and layout flags that parseCompat and parseSettings can switch on.
     */
    protected void resetCompatSettings() {
        settings.setFlag396B(false);
        settings.setFlag65(false);
        settings.setAdjustLineHeightInTable(false);
        settings.setFlag56(false);
        settings.setFlag372(false);
        settings.setFlag1(false);
        settings.setFlag375(false);
        settings.setFlag374(false);
        settings.setFlag68(false);
    }

    /**
     * Reads document settings into settings and a page view zoom. Each child passes two chains:
     * the first covers zoom, view, drawing grid, gutter and header options; the second covers
     * revision tracking, protection, compatibility, punctuation, fold modes and a few flags.
     * foldMode and gutterPosition set here are read by parseSection later.
     */
    protected void parseSettings(Element element) {
        List children = element.elements();
        if (children == null) {
            return;
        }
        // The view object is stored at the end even when no zoom or view element appears.
        ZoomData2 view = new ZoomData2();
        int count = children.size();
        for (int i = 0; i < count; i++) {
            Element child = (Element) children.get(i);
            if (child != null) {
                String name = child.getName();
                // mode is reset to 3 for every child; protection and fold handling overwrite it.
                int mode = 3;
                if ("zoom".equalsIgnoreCase(name)) {
                    String percent = child.attributeValue("percent");
                    if (StyleParser.hasText(percent)) {
                        view.setPercent((short) NumberParser2.parseInt(percent, 100));
                    }
                    String value = child.attributeValue("val");
                    int zoomType;
                    if (StyleParser.hasText(value)) {
                        // percent is stored as given, 100 when unparsable; best-fit, text-fit and
                        // full-page set zoom modes 1 to 3, full-page also setting one row and one
                        // column, and other values leave the mode.
                        if ("best-fit".equalsIgnoreCase(value)) {
                            zoomType = 1;
                        } else if ("text-fit".equalsIgnoreCase(value)) {
                            zoomType = 2;
                        } else if ("full-page".equalsIgnoreCase(value)) {
                            view.setRowsColumns((byte) 1, (byte) 1);
                            zoomType = 3;
                        } else {
                            zoomType = 0;
                        }
                    } else {
                        zoomType = 0;
                    }
                    if (zoomType != 0) {
                        view.setZoomMode((byte) zoomType);
                    }
                } else if ("view".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    int viewType;
                    // web and normal both give view type 2, outline 1, anything else 0.
                    if (!"web".equalsIgnoreCase(value)) {
                        if ("outline".equalsIgnoreCase(value)) {
                            viewType = 1;
                        } else if (!"normal".equalsIgnoreCase(value)) {
                            viewType = 0;
                        } else {
                            viewType = 2;
                        }
                    } else {
                        viewType = 2;
                    }
                    settings.setViewType(viewType);
                    view.setViewType(viewType);
                } else if ("gutterAtTop".equalsIgnoreCase(name)) {
                    gutterPosition = 1;
                    settings.setIndentFlag(1); // choice: as StyleParser, key -42 (binding-line position)
                } else if ("evenAndOddHeaders".equalsIgnoreCase(name)) {
                    settings.setEvenAndOddHeaders(true);
                } else if ("drawingGridHorizontalSpacing".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    // Grid spacing and origin defaults are in twips: 180, 156, 1800 and 1440 give
                    // 9, 7.8, 90 and 72 points.
                    settings.setFloat404(NumberParser2.parseInt(value, 180) / 20.0F);
                } else if ("drawingGridVerticalSpacing".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    settings.setFloat403(NumberParser2.parseInt(value, 156) / 20.0F);
                } else if ("doNotUseMarginsForDrawingGridOrigin".equalsIgnoreCase(name)) {
                    settings.setFlag402(false);
                } else if ("drawingGridHorizontalOrigin".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    settings.setFloat401(NumberParser2.parseInt(value, 1800) / 20.0F);
                } else if ("drawingGridVerticalOrigin".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    settings.setFloat400(NumberParser2.parseInt(value, 1440) / 20.0F);
                } else if ("displayHorizontalDrawingGridEvery".equalsIgnoreCase(name)) {
                    settings.setInt399(0); // choice: -399, the grid display type, as the twin in StyleParser
                    String value = child.attributeValue("val");
                    settings.setGridHorizontalEvery(NumberParser2.parseInt(value, 0));
                } else if ("displayVerticalDrawingGridEvery".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    settings.setGridVerticalEvery(NumberParser2.parseInt(value, 2));
                } else if ("endnotePr".equalsIgnoreCase(name)) {
                    // child is replaced by the pos element, but name still holds endnotePr, so the
                    // second chain does not match it.
                    child = child.element("pos");
                    if (child != null && "sect-end".equalsIgnoreCase(child.attributeValue("val"))) {
                        settings.setEndnotePosition(0);
                    }
                }
                if ("trackRevisions".equalsIgnoreCase(name)) {
                    settings.setFlag395(true);
                } else if ("documentProtection".equalsIgnoreCase(name)) {
                    // Protection counts unless enforcement is "off". tracked-changes gives mode 1
                    // and turns on tracking, comments gives 2, read-only and unknown values give
                    // 6, and forms sets formsProtected while keeping mode 3.
                    if (!"off".equals(child.attributeValue("enforcement"))) {
                        String edit = child.attributeValue("edit");
                        if ("tracked-changes".equalsIgnoreCase(edit)) {
                            settings.setProtectTrackedChanges(true);
                            settings.setFlag395(true);
                            mode = 1;
                        } else if (!"read-only".equalsIgnoreCase(edit)) {
                            if ("comments".equalsIgnoreCase(edit)) {
                                mode = 2;
                            } else if ("forms".equalsIgnoreCase(edit)) {
                                formsProtected = true;
                            } else {
                                mode = 6;
                            }
                        } else {
                            mode = 6;
                        }
                        settings.setInt388(mode); // choice: -388, the document protection mode (STAttrStyleManager getDocProtectMode)
                        String password = child.attributeValue("unprotectPassword");
                        if (StyleParser.hasText(password)) {
                            // The password is read as hex; a result of -1, from a parse failure,
                            // is not stored.
                            int hash = NumberParser2.parseInt("0x" + password, -1);
                            if (hash != -1) {
                                settings.setInt142(hash); // choice: -142, the 32-bit protection password key (STAttrStyleManager.setDocFCPassword)
                            }
                        }
                    }
                } else if ("compat".equalsIgnoreCase(name)) {
                    parseCompat(child);
                } else if ("defaultTabStop".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StyleParser.hasText(value)) {
                        int tabStop = NumberParser2.parseInt(value, -1);
                        if (tabStop > -1) {
                            // defaultTabStop is in twips, so 720 gives 36.0 points; negative or
                            // unparsable values are skipped.
                            settings.setDefaultTabStop(tabStop / 20.0F);
                        }
                    }
                } else if ("noPunctuationKerning".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    // An off value turns punctuation kerning on; anything else, including no
                    // value, turns it off.
                    if (StyleParser.hasText(value) && !ValueUtil.isFalseValue(value)) {
                        settings.setFlag396A(true); // choice: punctuation kerning is -396 bit 1 (setFlag396A = STAttrStyleManager.setAdjustEnglishPunctuationSpace); HtmlExporter writes PunctuationKerning from isAdjustEnglishPunctuationSpace
                    } else {
                        settings.setFlag396A(false);
                    }
                } else if ("characterSpacingControl".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StyleParser.hasText(value) && "compressPunctuation".equalsIgnoreCase(value)) {
                        settings.setFlag396B(true);
                    } else {
                        settings.setFlag396B(false);
                    }
                } else if ("noLineBreaksAfter".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    // Both elements store their characters, even an empty string, and turn on the
                    // same flag.
                    if (value != null) {
                        settings.setFlag396C(true);
                        settings.setNumberText(value);
                    }
                } else if ("noLineBreaksBefore".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (value != null) {
                        settings.setFlag396C(true);
                        settings.setBulletText(value);
                    }
                } else if ("savePreviewPicture".equalsIgnoreCase(name)) {
                    PropertyWriter.setHasThumbnail(documentModel.getOwner(), true);
                } else if ("alignBordersAndEdges".equalsIgnoreCase(name)) {
                    settings.setFlag21(true);
                } else if ("bordersDoNotSurroundHeader".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    // Only an off value sets the flag; other values leave it as it is.
                    if (StyleParser.hasText(value) && !ValueUtil.isFalseValue(value)) {
                        settings.setFlag17(true);
                    }
                } else if ("bordersDoNotSurroundFooter".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StyleParser.hasText(value) && !ValueUtil.isFalseValue(value)) {
                        settings.setFlag16(true);
                    }
                } else if (OoxConstants.foldModeNames[1].equalsIgnoreCase(name)) {
                    foldMode = 1;
                    // choice: the multiple-pages mode is key -38 (setInt38, STAttrStyleManager.setMultiPageType); book-fold sheets -37 (setInt37, setVolumePageCount)
                    settings.setInt38(1);
                } else if (OoxConstants.foldModeNames[2].equalsIgnoreCase(name)) {
                    foldMode = 2;
                    settings.setInt38(2);
                } else {
                    // Every other name reaches this block, where mode 4 is assigned but left
                    // unused because continue follows, unless the name is foldModeNames[4].
                    if (!OoxConstants.foldModeNames[3].equalsIgnoreCase(name)) {
                        String[] modeNames = OoxConstants.foldModeNames;
                        mode = 4;
                        if (!modeNames[4].equalsIgnoreCase(name)) {
                            if ("bookFoldPrintingSheets".equalsIgnoreCase(name)) {
                                String value = child.attributeValue("val");
                                if (StyleParser.hasText(value)) {
                                    settings.setInt37(CellUtil.offsetToIndex(NumberParser2.parseInt(value, 0))); // choice: the sheet count as the stored book-fold index, as WriterParser reads BOOKFOLDPRINTINGSHEETS
                                }
                                continue;
                            }
                            if ("displayBackgroundShape".equalsIgnoreCase(name)) {
                                settings.setFlag65(true);
                                continue;
                            }
                            if ("doNotShadeFormData".equalsIgnoreCase(name)) {
                                AppSettings.setAutoScroll(false);
                            }
                            continue;
                        }
                    }
                    foldMode = mode;
                    settings.setInt38(mode);
                }
            }
        }
        settings.setBorder(view); // choice: 129, the page view zoom (STAttrStyleManager.setPageViewZoom)
    }

    /**
     * Reads an rPr element into paragraphAttrs. In style-only mode the result stays in the buffer
     * for parseStyle, and rStyle, highlight, combined lines, fit text, rtl and insert or delete
     * revisions are skipped. Otherwise the buffer is flushed into attrs, and a Word.Formatting
     * annotation is then compared through parseRunRevision. Exceptions are logged.
     */
    protected void parseRunProperties(Element element, SimpleAttributeSet attrs, boolean styleOnly) {
        try {
            List children = element.elements();
            if (children == null) {
                return;
            }
            Element formatting = null;
            int count = children.size();
            for (int i = 0; i < count; i++) {
                Element child = (Element) children.get(i);
                if (child == null) {
                    continue;
                }
                String name = child.getName();
                if ("rFonts".equalsIgnoreCase(name)) {
                    String ascii = child.attributeValue("ascii");
                    if (StyleParser.hasText(ascii)) {
                        paragraphAttrs.setTextD(ascii);
                        // Font names are collected for registerFonts only after parseFont has
                        // recorded at least one font.
                        if (fontNamesCollected && !fontNames.contains(ascii)) {
                            fontNames.addElement(ascii);
                        }
                    }
                    String farEast = child.attributeValue("fareast");
                    if (StyleParser.hasText(farEast)) {
                        paragraphAttrs.setTextE(farEast);
                        if (fontNamesCollected && !fontNames.contains(farEast)) {
                            fontNames.addElement(farEast);
                        }
                    }
                    String complex = child.attributeValue("cs");
                    if (StyleParser.hasText(complex)) {
                        paragraphAttrs.setTextF(complex);
                        if (fontNamesCollected && !fontNames.contains(complex)) {
                            fontNames.addElement(complex);
                        }
                    }
                    // The hint is ignored for styles; any hint other than fareast clears the flag.
                    if (!styleOnly) {
                        String hint = child.attributeValue("hint");
                        if (StyleParser.hasText(hint)) {
                            if ("fareast".equalsIgnoreCase(hint)) {
                                paragraphAttrs.setFlag58(true); // choice: -58 is the far-east script flag (STAttrStyleManager.setFarEastScript), which the fareast hint sets
                            } else {
                                paragraphAttrs.setFlag58(false);
                            }
                        }
                    }
                } else if ("b".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    paragraphAttrs.setBold(!(StyleParser.hasText(value) && "off".equals(value)));
                } else if ("b-cs".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    paragraphAttrs.setFlag284(!(StyleParser.hasText(value) && "off".equals(value))); // choice: -284, complex-script bold (STAttrStyleManager.setBoldComplexText)
                } else if ("i".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    paragraphAttrs.setItalic(!(StyleParser.hasText(value) && "off".equals(value)));
                } else if ("i-cs".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    paragraphAttrs.setFlag283(!(StyleParser.hasText(value) && "off".equals(value))); // choice: -283, complex-script italic (STAttrStyleManager.setItalicComplexText)
                } else if ("color".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StyleParser.hasText(value)) {
                        paragraphAttrs.setColor(colorResolver.getColor(value));
                    }
                } else if ("sz".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    // Sizes are half-points, so 21 gives 10.5. 0 and 1 become 2 (1.0), negative
                    // values and values above 3276 become 3276 (1638.0), and an unparsable value
                    // gives 24 (12.0).
                    if (StyleParser.hasText(value)) {
                        int size = 3276;
                        int halfPoints = NumberParser2.parseInt(value, 24);
                        if (halfPoints >= 0 && halfPoints <= 3276) {
                            size = halfPoints < 2 ? 2 : halfPoints;
                        }
                        paragraphAttrs.setFontSize(size / 2.0F);
                    }
                } else if ("sz-cs".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StyleParser.hasText(value)) {
                        int size = 3276;
                        int halfPoints = NumberParser2.parseInt(value, 24);
                        if (halfPoints >= 0 && halfPoints <= 3276) {
                            size = halfPoints < 2 ? 2 : halfPoints;
                        }
                        paragraphAttrs.setFloat302(size / 2.0F); // choice: -302, the complex-script font size (STAttrStyleManager.setFontSizeComplexText)
                    }
                } else if ("u".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StyleParser.hasText(value)) {
                        int length = OoxConstants.underlineTypes.length;
                        for (int j = 0; j < length; j++) {
                            // The index of the matching name in underlineTypes becomes the
                            // underline type; no match leaves it unset.
                            if (OoxConstants.underlineTypes[j].equalsIgnoreCase(value)) {
                                paragraphAttrs.setUnderline(j);
                            }
                        }
                    }
                    String colorValue = child.attributeValue("color");
                    if (StyleParser.hasText(colorValue)) {
                        paragraphAttrs.setColor299(colorResolver.getColor(colorValue));
                    }
                } else if ("em".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StyleParser.hasText(value)) {
                        // Both dot and comma store emphasis 1.
                        if ("dot".equalsIgnoreCase(value)) {
                            paragraphAttrs.setEmphasisMark(1);
                        } else if ("comma".equalsIgnoreCase(value)) {
                            paragraphAttrs.setEmphasisMark(1);
                        } else if ("none".equalsIgnoreCase(value)) {
                            paragraphAttrs.setEmphasisMark(0);
                        }
                    }
                } else if ("vertAlign".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StyleParser.hasText(value)) {
                        if ("superscript".equalsIgnoreCase(value)) {
                            paragraphAttrs.setInt297(1);
                        } else if ("subscript".equalsIgnoreCase(value)) {
                            paragraphAttrs.setInt297(2);
                        } else if ("baseline".equalsIgnoreCase(value)) {
                            paragraphAttrs.setInt297(0);
                        }
                    }
                } else if ("strike".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    // strike and dstrike share one value, 1 for single and 2 for double, and an
                    // "off" clears it only when the other kind is not stored.
                    if (StyleParser.hasText(value) && "off".equals(value)) {
                        // switching off single strike keeps a double strike
                        if (paragraphAttrs.getInt298() != 2) { // choice: -298, the strike type setStrike stores
                            paragraphAttrs.setStrike(0);
                        }
                    } else {
                        paragraphAttrs.setStrike(1);
                    }
                } else if ("dstrike".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    // Without val, or with any val other than "off", dstrike stores 2 over a
                    // single strike; its "off" keeps a single strike.
                    if (!StyleParser.hasText(value) || !"off".equals(value)) {
                        paragraphAttrs.setStrike(2);
                    } else if (paragraphAttrs.getInt298() != 1) { // choice: -298, the strike type setStrike stores
                        paragraphAttrs.setStrike(0);
                    }
                } else if ("shadow".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    paragraphAttrs.setFlag296A(!(StyleParser.hasText(value) && "off".equals(value)));
                } else if ("outline".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    paragraphAttrs.setFlag296B(!(StyleParser.hasText(value) && "off".equals(value)));
                } else if ("emboss".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    paragraphAttrs.setFlag296C(!(StyleParser.hasText(value) && "off".equals(value)));
                } else if ("imprint".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    paragraphAttrs.setFlag296D(!(StyleParser.hasText(value) && "off".equals(value)));
                } else if ("smallCaps".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    // caps and smallCaps share one value, 1 for small caps and 2 for caps, and an
                    // "off" clears it only when the other kind is not stored.
                    if (StyleParser.hasText(value) && "off".equals(value)) {
                        if (paragraphAttrs.getInt295() != 2) { // choice: -295, the caps type setCaps stores
                            paragraphAttrs.setCaps(0);
                        }
                    } else {
                        paragraphAttrs.setCaps(1);
                    }
                } else if ("caps".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (!StyleParser.hasText(value) || !"off".equals(value)) {
                        paragraphAttrs.setCaps(2);
                    } else if (paragraphAttrs.getInt295() != 1) { // choice: -295, the caps type setCaps stores
                        paragraphAttrs.setCaps(0);
                    }
                } else if ("vanish".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    paragraphAttrs.setHidden(!(StyleParser.hasText(value) && "off".equals(value)));
                } else if ("snapToGrid".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    paragraphAttrs.setCharSnapToGrid(!(StyleParser.hasText(value) && "off".equals(value)));
                } else if ("w".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StyleParser.hasText(value)) {
                        int scale = NumberParser2.parseInt(value, 100);
                        // The width scale is a percentage clamped to 1..600, so 150 gives 1.5.
                        int clamped = scale < 1 ? 1 : scale > 600 ? 600 : scale;
                        paragraphAttrs.setFloat290(clamped / 100.0F); // choice: -290, the run's character zoom (STAttrStyleManager.getCharZoom; CharFormatEncoder writes sprmCCharScale from it)
                    }
                } else if ("spacing".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StyleParser.hasText(value)) {
                        // Character spacing is wrapped into ±31680 and multiplied by 5, so 20
                        // gives 100.
                        int spacing = normalizeTwips(NumberParser2.parseInt(value, 0), 31680);
                        paragraphAttrs.put(-293, spacing * 5);
                    }
                } else if ("position".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StyleParser.hasText(value)) {
                        // Position is wrapped into ±3168 and multiplied by 50, so 6 gives 300.
                        int position = normalizeTwips(NumberParser2.parseInt(value, 0), 3168);
                        paragraphAttrs.put(-292, position * 50);
                    }
                } else if ("kern".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StyleParser.hasText(value)) {
                        int size = 3276;
                        // Kerning is in half-points: 0 stays 0, 1 or any negative value becomes 2
                        // (1.0), values above 3276 become 3276, and 28 gives 14.0.
                        int kern = NumberParser2.parseInt(value, 0);
                        if (kern < 2 && kern != 0) {
                            size = 2;
                        } else if (kern <= 3276) {
                            size = kern;
                        }
                        paragraphAttrs.setFloat288(size / 2.0F); // choice: -288, the kerning font size in points (STAttrStyleManager.setAutoSpaceFontSize, which TextBodyConverter fills from kern)
                    }
                } else if ("lang".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StyleParser.hasText(value)) {
                        // Each language tag goes through localeToLcid; a negative result leaves
                        // that language unset.
                        int language = FileUtil2.localeToLcid(value);
                        if (language > -1) {
                            paragraphAttrs.setInt371(language);
                        }
                    }
                    String farEast = child.attributeValue("fareast");
                    if (StyleParser.hasText(farEast)) {
                        int language = FileUtil2.localeToLcid(farEast);
                        if (language > -1) {
                            paragraphAttrs.setInt268(language);
                        }
                    }
                    String bidi = child.attributeValue("bidi");
                    if (StyleParser.hasText(bidi)) {
                        int language = FileUtil2.localeToLcid(bidi);
                        if (language > -1) {
                            paragraphAttrs.setSize507(language);
                        }
                    }
                } else if ("bdr".equalsIgnoreCase(name)) {
                    parseCharBorder(child);
                } else if ("shd".equalsIgnoreCase(name)) {
                    paragraphAttrs.setShorts62(parseShading(child)); // choice: 62, the character shading (STAttrStyleManager.setCharShading)
                } else if ("annotation".equalsIgnoreCase(name)) {
                    // A formatting annotation is kept for after the flush, while an insertion
                    // (type 1) or deletion (type 2) creates its revision at once from the revision
                    // attrs already holds.
                    if (StyleParser.hasText(child.attributeValue("id"))) {
                        String type = child.attributeValue("type");
                        if ("Word.Formatting".equalsIgnoreCase(type)) {
                            formatting = child;
                        } else if (!styleOnly && "Word.Insertion".equalsIgnoreCase(type)) {
                            paragraphAttrs.setInts16042(createRevision(child, 1, attrs)); // choice: 16042, the revision ids (STAttrStyleManager.setRevision)
                        } else if (!styleOnly && "Word.Deletion".equalsIgnoreCase(type)) {
                            paragraphAttrs.setInts16042(createRevision(child, 2, attrs)); // choice: 16042, the revision ids (STAttrStyleManager.setRevision)
                        }
                    }
                    if (StyleParser.hasText(child.attributeValue("id"))
                            && "Word.Formatting".equalsIgnoreCase(child.attributeValue("type"))) {
                        formatting = child;
                    }
                } else if (!styleOnly) {
                    if ("rStyle".equalsIgnoreCase(name)) {
                        String value = child.attributeValue("val");
                        if (StyleParser.hasText(value)) {
                            int styleIndex = styleIndexOf(value);
                            if (styleIndex > -1) {
                                // rStyle shares the style index slot with pStyle and is recorded
                                // in paraStyleSet the same way.
                                paragraphAttrs.setInt307(styleIndex);
                                if (!paraStyleSet.contains(styleIndex)) {
                                    paraStyleSet.add(styleIndex);
                                }
                            }
                        }
                    } else if ("highlight".equalsIgnoreCase(name)) {
                        String value = child.attributeValue("val");
                        if (StyleParser.hasText(value)) {
                            paragraphAttrs.setColor287(colorResolver.getColor(value));
                        }
                    } else if ("asianLayout".equalsIgnoreCase(name)) {
                        String combine = child.attributeValue("combine");
                        // Combined lines need combine "lines" and a non-zero id; the brackets are
                        // optional.
                        if (StyleParser.hasText(combine) && "lines".equals(combine)) {
                            String id = child.attributeValue("id");
                            if (StyleParser.hasText(id)) {
                                int layoutId = NumberParser2.parseInt(id, 0);
                                if (layoutId != 0) {
                                    paragraphAttrs.setInt487(2); // choice: -487, the combine (two lines in one) type (STAttrStyleManager.setDoubleline, as MsoStyleImporter sets 2)
                                    paragraphAttrs.setInt489(layoutId); // choice: -489, the combine id (STAttrStyleManager.setDoublelineID)
                                    String brackets = child.attributeValue("combine-brackets");
                                    if (StyleParser.hasText(brackets)) {
                                        paragraphAttrs.setInt488(CellUtil.getBorderShapeCode(brackets)); // choice: -488, the combine brackets (STAttrStyleManager.setKuoHaoType)
                                    }
                                }
                            }
                        }
                    } else if ("fitText".equalsIgnoreCase(name)) {
                        String id = child.attributeValue("id");
                        // fitTextId keeps any parsed id even when the width is missing or not
                        // positive; only a positive width sets fitTextUsed and the width
                        // attribute.
                        if (StyleParser.hasText(id) && (fitTextId = NumberParser2.parseInt(id, 0)) != 0) {
                            String value = child.attributeValue("val");
                            if (StyleParser.hasText(value)) {
                                int width = NumberParser2.parseInt(value, 0);
                                if (width > 0) {
                                    fitTextUsed = true;
                                    paragraphAttrs.setInt16428(width);
                                }
                            }
                        }
                    } else if ("rtl".equalsIgnoreCase(name)) {
                        paragraphAttrs.setInt145(1);
                    }
                }
            }
            if (!styleOnly) {
                // The flush sets attrs from the buffer and empties it; a formatting revision then
                // compares the new attrs with the old rPr.
                attrs.setAttributes(paragraphAttrs.toArray());
                paragraphAttrs.clear();
                if (formatting != null) {
                    parseRunRevision(formatting, attrs);
                }
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /**
     * Registers a revision of the given type with the document's revision editor and returns its
     * ids. createdate goes through parseDate and falls back to the current time; a missing author
     * becomes "Unknown". The revision already on attrs is passed along, and hasRevisions is set on
     * every call.
     */
    protected int[] createRevision(Element element, int type, SimpleAttributeSet attrs) {
        hasRevisions = true;
        long currentTimeMillis = System.currentTimeMillis();
        String createDate = element.attributeValue("createdate");
        long time = StyleParser.hasText(createDate) ? CellUtil.parseDate(createDate) : currentTimeMillis;
        String authorValue = element.attributeValue("author");
        String author = !StyleParser.hasText(authorValue) ? "Unknown" : authorValue;
        return wpDocument.getRevisionEditor().addRevision(false, styleAccessor.getRevision(attrs), author, type, time);
    }

    /**
     * Leader names give dot 1, hyphen 2, underscore 3 and middle-dot 4; missing or other names
     * give 0.
     */
    protected int tabLeader(String value) {
        if (!StyleParser.hasText(value)) {
            return 0;
        }
        if (value.equalsIgnoreCase("dot")) {
            return 1;
        }
        if (value.equalsIgnoreCase("hyphen")) {
            return 2;
        }
        if (value.equalsIgnoreCase("underscore")) {
            return 3;
        }
        if (value.equalsIgnoreCase("middle-dot")) {
            return 4;
        }
        return 0;
    }

    /**
     * Adds style 0 to the styles used by content and the fixed indexes 0, 1, 2, 3 and 10 to the
     * added list, then writes both lists. It belongs after all paragraphs, since paraStyleSet
     * grows as pStyle and rStyle are read.
     */
    protected void finishDefaultStyles() {
        if (!paraStyleSet.contains(0)) {
            paraStyleSet.add(0);
        }
        if (!stylesAdded.contains(0)) {
            stylesAdded.add(0);
        }
        if (!stylesAdded.contains(1)) {
            stylesAdded.add(1);
        }
        if (!stylesAdded.contains(2)) {
            stylesAdded.add(2);
        }
        if (!stylesAdded.contains(3)) {
            stylesAdded.add(3);
        }
        if (!stylesAdded.contains(10)) {
            stylesAdded.add(10);
        }
        styleSheet.setValue(19, 4, stylesAdded.toArray());
        documentModel.setValue(50, 1, paraStyleSet.toArray());
    }

    /**
     * Reads a sectPr into paragraphAttrs and flushes it into documentStyle. Grid, margins and
     * paper are built in their own ParaAttributes and attached at the end; columns and page
     * numbering are applied after the loop so they see pgSz, pgMar and titlePg wherever these
     * appear; header and footer elements are stored for the current sectionIndex. It shares the
     * buffer, so callers flush their own attributes first.
     */
    protected void parseSection(Element element) {
        sectionsParsed = true;
        List children = element.elements();
        if (children == null) {
            return;
        }
        ParaAttributes gridParams = new ParaAttributes(9);
        // Grid type 0 and margin direction 1 are the defaults kept when docGrid or a landscape
        // pgSz is missing.
        gridParams.setGridType(0);
        ParaAttributes marginParams = new ParaAttributes(24);
        marginParams.setInt39(1); // -39, the margin direction getMarginDirection reads (the DOC writer's sprmSBOrientation and RtfWriter write from it); -38 is the document's multi-page type
        ParaAttributes pageParams = new ParaAttributes(9);
        headerElements = new Element[3];
        footerElements = new Element[3];
        int count = children.size();
        // Defaults used only by applyColumns when pgSz or pgMar is missing: 90-point margins and a
        // width of 595.35 points, which is 11907 twips.
        float leftMargin = 90.0F;
        Element columns = null;
        CharFormat pageNumbering = null;
        float pageWidth = 595.35F;
        float rightMargin = 90.0F;
        float gutter = 0.0F;
        boolean titlePage = false;
        for (int i = 0; i < count; i++) {
            Element child = (Element) children.get(i);
            if (child != null) {
                String name = child.getName();
                if ("type".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    int start;
                    if (StyleParser.hasText(value)) {
                        if ("continuous".equalsIgnoreCase(value)) {
                            start = 1;
                        } else if ("next-column".equalsIgnoreCase(value)) {
                            start = 4;
                        } else if ("even-page".equalsIgnoreCase(value)) {
                            start = 2;
                        } else if ("odd-page".equalsIgnoreCase(value)) {
                            start = 3;
                        } else {
                            start = 0;
                        }
                    } else {
                        start = 0;
                    }
                    paragraphAttrs.setSectionType(start); // choice: -363, the section start type, as WmlPropertyReader sets it from the same values
                } else if ("pgSz".equalsIgnoreCase(name)) {
                    // Page size goes from twips to points: the defaults 11907 and 16839 give
                    // 595.35 by 841.95.
                    pageWidth = NumberParser2.parseInt(child.attributeValue("w"), 11907) / 20.0F;
                    float pageHeight = NumberParser2.parseInt(child.attributeValue("h"), 16839) / 20.0F;
                    String orient = child.attributeValue("orient");
                    boolean landscape;
                    if (StyleParser.hasText(orient) && "landscape".equalsIgnoreCase(orient)) {
                        marginParams.setInt39(0);
                        landscape = true;
                    } else {
                        landscape = false;
                    }
                    // Fold mode 2 doubles the width of a landscape page or the height of a
                    // portrait one; modes 3 and 4 double the width, and the paper size index is
                    // looked up from the doubled size.
                    int mode = foldMode;
                    if (mode == 2) {
                        if (landscape) {
                            pageWidth *= 2.0F;
                        } else {
                            pageHeight *= 2.0F;
                        }
                    } else if (mode == 3 || mode == 4) {
                        pageWidth *= 2.0F;
                    }
                    pageParams.setPaperWidth(pageWidth);
                    pageParams.setPaperHeight(pageHeight);
                    pageParams.setPaperSize(PageSettings.findPaperSizeIndex(pageWidth, pageHeight));
                } else if ("pgMar".equalsIgnoreCase(name)) {
                    // Margins are stored as absolute values in points; a missing attribute gives
                    // 0, not the 90-point defaults above.
                    marginParams.setTopMargin(Math.abs(NumberParser2.parseInt(child.attributeValue("top"), 0) / 20.0F));
                    rightMargin = Math.abs(NumberParser2.parseInt(child.attributeValue("right"), 0) / 20.0F);
                    marginParams.setRightMargin(rightMargin);
                    marginParams.setBottomMargin(Math.abs(NumberParser2.parseInt(child.attributeValue("bottom"), 0) / 20.0F));
                    leftMargin = Math.abs(NumberParser2.parseInt(child.attributeValue("left"), 0) / 20.0F);
                    marginParams.setLeftMargin(leftMargin);
                    marginParams.setFloat41(Math.abs(NumberParser2.parseInt(child.attributeValue("header"), 0) / 20.0F)); // choice: -41 and -40 are the header and footer space STAttrStyleManager.getHeaderSpace/getFooterSpace read
                    marginParams.setFloat40(Math.abs(NumberParser2.parseInt(child.attributeValue("footer"), 0) / 20.0F));
                    gutter = Math.abs(NumberParser2.parseInt(child.attributeValue("gutter"), 0) / 20.0F);
                    marginParams.setFloat43(gutter);
                } else if ("cols".equalsIgnoreCase(name)) {
                    columns = child;
                } else if ("docGrid".equalsIgnoreCase(name)) {
                    String type = child.attributeValue("type");
                    int gridType;
                    if (StyleParser.hasText(type)) {
                        if ("lines".equalsIgnoreCase(type)) {
                            gridType = 1;
                        } else if ("lines-and-chars".equalsIgnoreCase(type)) {
                            gridType = 2;
                        } else if ("snap-to-chars".equalsIgnoreCase(type)) {
                            gridType = 3;
                        } else {
                            gridType = 0;
                        }
                    } else {
                        gridType = 0;
                    }
                    gridParams.setGridType(gridType);
                    // line-pitch defaults to 312 twips, which is 15.6 points.
                    String linePitch = child.attributeValue("line-pitch");
                    int pitch = 312;
                    if (StyleParser.hasText(linePitch)) {
                        pitch = NumberParser2.parseInt(linePitch, 312);
                    }
                    gridParams.setFloat32(Math.abs(pitch / 20.0F)); // choice: -32, the line pitch (STAttrStyleManager.getPageLineSpan, written as sprmSDyaLinePitch by CharFormatEncoder)
                    float fontSize = defaultFontSize;
                    String charSpace = child.attributeValue("char-space");
                    // char-space is in 4096ths added to the default font size, so 4096 with the
                    // default 10.5 gives 11.5. That size comes from style 0, so styles must be
                    // parsed before sections.
                    gridParams.setFloat34(Math.abs((StyleParser.hasText(charSpace) ? NumberParser2.parseInt(charSpace, 0) : 0) / 4096.0F + fontSize)); // choice: -34, the character pitch (STAttrStyleManager.getLineCharSpan, written as sprmSDxtCharSpace by CharFormatEncoder)
                } else if ("lnNumType".equalsIgnoreCase(name)) {
                    paragraphAttrs.setFlag351(true); // choice: -351, line numbers on (STAttrStyleManager.setHasLineNumber)
                    // count-by outside 1..100 becomes 1; start is stored plus one, so 0 gives 1,
                    // and distance goes from twips to points.
                    int countBy = NumberParser2.parseInt(child.attributeValue("count-by"), 1);
                    if (countBy < 1 || countBy > 100) {
                        countBy = 1;
                    }
                    paragraphAttrs.setInt348(countBy); // choice: -348, the count-by (read as mso-line-numbers-count-by by CharStyleConverter)
                    int start = NumberParser2.parseInt(child.attributeValue("start"), 0);
                    paragraphAttrs.setLineNumberStart(start + 1);
                    String distance = child.attributeValue("distance");
                    paragraphAttrs.setLineNumberDistance(NumberParser2.parseInt(distance, 0) / 20.0F);
                    String restart = child.attributeValue("restart");
                    int restartMode;
                    if (StyleParser.hasText(restart)) {
                        if ("new-section".equalsIgnoreCase(restart)) {
                            restartMode = 1;
                        } else if ("continuous".equalsIgnoreCase(restart)) {
                            restartMode = 2;
                        } else {
                            restartMode = 0;
                        }
                    } else {
                        restartMode = 0;
                    }
                    paragraphAttrs.setInt347(restartMode); // choice: -347, the restart type (1 new-section, 2 continuous, as CharStyleConverter reads it)
                } else if ("textFlow".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StyleParser.hasText(value)) {
                        // tb-rl-v and tb-lr-v give 2, tb-rl 1, bt-lr 3, lr-tb-v 4 and any other
                        // value 0.
                        int flow = !"tb-rl-v".equalsIgnoreCase(value) && !"tb-lr-v".equalsIgnoreCase(value)
                                ? "tb-rl".equalsIgnoreCase(value) ? 1
                                : "bt-lr".equalsIgnoreCase(value) ? 3 : "lr-tb-v".equalsIgnoreCase(value) ? 4 : 0 : 2;
                        paragraphAttrs.setTextDirection(flow);
                    }
                } else if ("vAlign".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    int alignment;
                    if (StyleParser.hasText(value)) {
                        // center gives 1, bottom 2, both 3 and anything else 0.
                        if ("center".equalsIgnoreCase(value)) {
                            alignment = 1;
                        } else if ("both".equalsIgnoreCase(value)) {
                            alignment = 3;
                        } else if ("bottom".equalsIgnoreCase(value)) {
                            alignment = 2;
                        } else {
                            alignment = 0;
                        }
                    } else {
                        alignment = 0;
                    }
                    paragraphAttrs.setInt333(alignment); // choice: -333, the section vertical alignment (STAttrStyleManager.setSectionAlignType)
                } else if ("titlePg".equalsIgnoreCase(name)) {
                    paragraphAttrs.setFlag365(true);
                    titlePage = true;
                } else if ("footnotePr".equalsIgnoreCase(name)) {
                    parseFootnoteProps(child);
                } else if ("endnotePr".equalsIgnoreCase(name)) {
                    parseEndnoteProps(child);
                } else if ("noEndnote".equalsIgnoreCase(name)) {
                    paragraphAttrs.setFlag334(true); // choice: -334, no endnote (STAttrStyleManager.setisNoEndNote)
                } else if ("formProt".equalsIgnoreCase(name)) {
                    // formProt acts only with val "off", which sets formProtected and clears the
                    // section's protection.
                    if ("off".equals(child.attributeValue("val"))) {
                        formProtected = true;
                        paragraphAttrs.setFlag51(false); // choice: -51, the section protection (STAttrStyleManager.setSectionProtected)
                    }
                } else if ("hdr".equalsIgnoreCase(name)) {
                    // even goes to slot 0, first to slot 2 and any other typed element to slot 1;
                    // an element without type is dropped.
                    String type = child.attributeValue("type");
                    if (StyleParser.hasText(type)) {
                        if ("even".equalsIgnoreCase(type)) {
                            headerElements[0] = child;
                        } else if ("first".equalsIgnoreCase(type)) {
                            headerElements[2] = child;
                        } else {
                            headerElements[1] = child;
                        }
                    }
                } else if ("ftr".equalsIgnoreCase(name)) {
                    String type = child.attributeValue("type");
                    if (StyleParser.hasText(type)) {
                        if ("even".equalsIgnoreCase(type)) {
                            footerElements[0] = child;
                        } else if ("first".equalsIgnoreCase(type)) {
                            footerElements[2] = child;
                        } else {
                            footerElements[1] = child;
                        }
                    }
                } else if ("pgBorders".equalsIgnoreCase(name)) {
                    parsePageBorders(child);
                } else if ("pgNumType".equalsIgnoreCase(name)) {
                    pageNumbering = new CharFormat();
                    pageNumbering.setFormat(pageNumberFormat(child.attributeValue("fmt")));
                    String start = child.attributeValue("start");
                    if (StyleParser.hasText(start)) {
                        // A start number turns continuous numbering off and is floored at 0;
                        // without start the numbering continues.
                        int value = NumberParser2.parseInt(start, 0);
                        pageNumbering.setStartNumber(value < 0 ? 0 : value);
                        pageNumbering.setContinuous(false);
                    } else {
                        pageNumbering.setContinuous(true);
                    }
                    String chapterStyle = child.attributeValue("chap-style");
                    if (StyleParser.hasText(chapterStyle)) {
                        // chap-style 1 to 9 becomes 0 to 8 and other values 0; chap-sep stores its
                        // index in punctuationNames plus one, so 0 when unknown.
                        int level = NumberParser2.parseInt(chapterStyle, 1);
                        if (level > 0 && level < 10) {
                            level--;
                        } else {
                            level = 0;
                        }
                        pageNumbering.setChapterStyle(level);
                        pageNumbering.setIncludeChapter(true);
                    }
                    String chapterSeparator = child.attributeValue("chap-sep");
                    if (StyleParser.hasText(chapterSeparator)) {
                        pageNumbering.setSeparator(ArrayUtil.indexOf(Constants2.punctuationNames, chapterSeparator) + 1); // choice: WordMLConstants is Constants2, the WordML 2003 (hyphenated) value tables that nothing else reads; this parser reads WordML 2003 ("each-sect", "horz-cross")
                    }
                } else if ("paperSrc".equalsIgnoreCase(name)) {
                    String first = child.attributeValue("first");
                    // Paper source trays are stored as integers, 0 when unparsable.
                    if (StyleParser.hasText(first)) {
                        paragraphAttrs.setDefaultTab(NumberParser2.parseInt(first, 0)); // choice: setDefaultTab puts -28 as STAttrStyleManager.setSectionPaperFirst does
                    }
                    String other = child.attributeValue("other");
                    if (StyleParser.hasText(other)) {
                        paragraphAttrs.setInt27(NumberParser2.parseInt(other, 0));
                    }
                }
            }
        }
        // The tables grow with setSize, so sectionIndex is a valid slot before set; each holds the
        // arrays this call created.
        if (headerTable == null) {
            headerTable = new Vector<>(sectionIndex);
        }
        int headerSize = headerTable.size();
        int headerIndex = sectionIndex;
        if (headerSize <= headerIndex) {
            headerTable.setSize(headerIndex + 1);
        }
        headerTable.set(sectionIndex, headerElements);
        if (footerTable == null) {
            footerTable = new Vector<>(sectionIndex);
        }
        int footerSize = footerTable.size();
        int footerIndex = sectionIndex;
        if (footerSize <= footerIndex) {
            footerTable.setSize(footerIndex + 1);
        }
        footerTable.set(sectionIndex, footerElements);
        // Columns are applied after the loop so they use the final page width, margins and gutter.
        if (columns != null) {
            applyColumns(columns, pageWidth, leftMargin, rightMargin, gutter);
        }
        // Page numbering is disabled when the section has a title page.
        if (pageNumbering != null) {
            pageNumbering.setEnabled(!titlePage);
            paragraphAttrs.setShading(pageNumbering);
        }
        // The grid, margin and paper arrays are attached and everything is flushed into
        // documentStyle, leaving the buffer empty.
        paragraphAttrs.setShortsB(gridParams.toArray()); // choice: 90, the section grid (STAttrStyleManager.setSectionGrid)
        paragraphAttrs.setShortsD(marginParams.toArray()); // choice: 113, the section margins (STAttrStyleManager.setSectionMargin)
        paragraphAttrs.setShorts114(pageParams.toArray()); // choice: 114, the section paper (STAttrStyleManager.setSectionPaper)
        documentStyle.setAttributes(paragraphAttrs.toArray());
        paragraphAttrs.clear();
    }

    /**
     * center gives 1, right 2, decimal 3, bar 4, clear -1, which parseTabs treats as a removal,
     * and anything else or a missing value 0.
     */
    protected int tabAlignment(String value) {
        if (!StyleParser.hasText(value)) {
            return 0;
        }
        if ("clear".equalsIgnoreCase(value)) {
            return -1;
        }
        if ("center".equalsIgnoreCase(value)) {
            return 1;
        }
        if ("right".equalsIgnoreCase(value)) {
            return 2;
        }
        if ("Decimal".equalsIgnoreCase(value)) {
            return 3;
        }
        if ("Bar".equalsIgnoreCase(value)) {
            return 4;
        }
        return 0;
    }

    /**
     * Builds a fill from a shd element and returns the id FillAttrKit registers; a missing val
     * gives pattern 0, and missing colors are passed as null.
     */
    protected int parseCellShading(Element element) {
        String value = element.attributeValue("val");
        int pattern = StyleParser.hasText(value) ? shadingPattern(value) : 0;
        String colorValue = element.attributeValue("color");
        com.android.a.a.g color = StyleParser.hasText(colorValue) ? colorResolver.getColor(colorValue) : null;
        String fillValue = element.attributeValue("fill");
        com.android.a.a.g fill = StyleParser.hasText(fillValue) ? colorResolver.getColor(fillValue) : null;
        return FillAttrKit.buildColorFill(attributeFactory, 268435479, -1, pattern, -1, color, -1, fill, 0);
    }

    /**
     * Hands the fonts named in runs to the font context in first-use order, each looked up in
     * fontsByName; a name without an entry there gives a null slot.
     */
    protected void registerFonts() {
        if (fontNamesCollected) {
            int size = fontNames.size();
            if (size > 0) {
                FontDescriptor[] descriptors = new FontDescriptor[size];
                for (int i = 0; i < size; i++) {
                    descriptors[i] = fontsByName.get(fontNames.get(i));
                }
                FontNameUtil.registerFonts(fontContext, descriptors);
            }
        }
    }

    /**
     * Releases the accumulators, clears every table and drops the borrowed document references;
     * afterwards no parser can run, since the fields they use are null.
     */
    public void dispose() {
        styleSheet = null;
        documentModel = null;
        fontContext = null;
        styleAccessor = null;
        attributeFactory = null;
        wpDocument = null;
        colorResolver = null;
        documentStyle = null;
        headerElements = null;
        footerElements = null;
        listLevelUsed = null;
        ParaAttributes paragraphAttrs = this.paragraphAttrs;
        if (paragraphAttrs != null) {
            paragraphAttrs.release();
            this.paragraphAttrs = null;
        }
        ParaAttributes settings = this.settings;
        if (settings != null) {
            settings.release();
            this.settings = null;
        }
        IntArrayList paraStyleSet = this.paraStyleSet;
        if (paraStyleSet != null) {
            paraStyleSet.clear();
            this.paraStyleSet = null;
        }
        IntHashtable2 styleIdMap = this.styleIdMap;
        if (styleIdMap != null) {
            styleIdMap.clear();
            this.styleIdMap = null;
        }
        IntArrayList stylesAdded = this.stylesAdded;
        if (stylesAdded != null) {
            stylesAdded.clear();
            this.stylesAdded = null;
        }
        IntHashtable2 styleElements = this.styleElements;
        if (styleElements != null) {
            styleElements.clear();
            this.styleElements = null;
        }
        IntHashtable2 styleList = this.styleList;
        if (styleList != null) {
            styleList.clear();
            this.styleList = null;
        }
        IntHashtable2 numIdMap = this.numIdMap;
        if (numIdMap != null) {
            numIdMap.clear();
            this.numIdMap = null;
        }
        IntHashtable2 tableStyles = this.tableStyles;
        if (tableStyles != null) {
            tableStyles.clear();
            this.tableStyles = null;
        }
        ParaAttributes borderParams = this.borderParams;
        if (borderParams != null) {
            borderParams.release();
            this.borderParams = null;
        }
        ParaAttributes shadingParams = this.shadingParams;
        if (shadingParams != null) {
            shadingParams.release();
            this.shadingParams = null;
        }
        Vector<String> fontNames = this.fontNames;
        if (fontNames != null) {
            fontNames.clear();
            this.fontNames = null;
        }
        Hashtable<String, FontDescriptor> fontsByName = this.fontsByName;
        if (fontsByName != null) {
            fontsByName.clear();
            this.fontsByName = null;
        }
        Vector<Element[]> headerTable = this.headerTable;
        if (headerTable != null) {
            headerTable.clear();
            this.headerTable = null;
        }
        Vector<Element[]> footerTable = this.footerTable;
        if (footerTable != null) {
            footerTable.clear();
            this.footerTable = null;
        }
        Hashtable<String, Integer> listIdByName = this.listIdByName;
        if (listIdByName != null) {
            listIdByName.clear();
            this.listIdByName = null;
        }
        Hashtable<String, Integer> listOverrideIndex = this.listOverrideIndex;
        if (listOverrideIndex != null) {
            listOverrideIndex.clear();
            this.listOverrideIndex = null;
        }
        IntHashtable2 pStyleLevelMap = this.pStyleLevelMap;
        if (pStyleLevelMap != null) {
            pStyleLevelMap.clear();
            this.pStyleLevelMap = null;
        }
        GrowableCharBuffer levelTextBuffer = this.levelTextBuffer;
        if (levelTextBuffer != null) {
            levelTextBuffer.dispose();
            this.levelTextBuffer = null;
        }
        IntHashtable2 styleParaProps = this.styleParaProps;
        if (styleParaProps != null) {
            styleParaProps.clear();
            this.styleParaProps = null;
        }
    }

    /**
     * Reads a lists element. All children are sorted first, so every definition and picture bullet
     * is registered before any list instance, whatever their order: parseList looks definitions up
     * by id, and parseListLevel looks pictures up by id. listLevelUsed is then sized to the number
     * of slots. Exceptions are logged.
     */
    protected void parseLists(Element element) {
        try {
            List children = element.elements();
            if (children == null) {
                return;
            }
            Vector definitions = new Vector<>();
            Vector lists = new Vector<>();
            int count = children.size();
            for (int i = 0; i < count; i++) {
                Element child = (Element) children.get(i);
                if (child != null) {
                    String name = child.getName();
                    if ("listDef".equalsIgnoreCase(name)) {
                        definitions.addElement(child);
                    } else if ("list".equalsIgnoreCase(name)) {
                        lists.addElement(child);
                    } else if ("listPicBullet".equalsIgnoreCase(name)) {
                        String bulletId = child.attributeValue("listPicBulletId");
                        if (StyleParser.hasText(bulletId)) {
                            Element pict = child.element("pict");
                            if (pict != null) {
                                if (pictBulletElements == null) {
                                    pictBulletElements = new Hashtable<>();
                                }
                                pictBulletElements.put(bulletId, pict);
                            }
                        }
                    }
                }
            }
            // Definitions take their slots in document order; each one's levels share its slot.
            int definitionCount = definitions.size();
            for (int i = 0; i < definitionCount; i++) {
                parseListDef((Element) definitions.get(i));
            }
            int listTotal = lists.size();
            for (int i = 0; i < listTotal; i++) {
                parseList((Element) lists.get(i));
            }
            // The slot count covers definitions plus override copies; with no slots listLevelUsed
            // stays null.
            int total = listCount;
            if (total > 0) {
                listLevelUsed = new boolean[total];
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /**
     * Indexes every style element by the hash of its styleId, then parses them in document order.
     * parseStyle recurses into parents and linked styles first and removes each finished element,
     * so the loop skips styles already reached that way. finishStyles runs last, once every index
     * is known.
     */
    protected void parseStyles(Element element) {
        try {
            List children = element.elements();
            if (children == null) {
                return;
            }
            int count = children.size();
            IntArrayList ids = new IntArrayList(count);
            styleElements = new IntHashtable2(count, 1.0F);
            for (int i = 0; i < count; i++) {
                Element child = (Element) children.get(i);
                if (child != null && "style".equalsIgnoreCase(child.getName())) {
                    String styleId = child.attributeValue("styleId");
                    if (StyleParser.hasText(styleId)) {
                        int hashCode = styleId.hashCode();
                        ids.add(hashCode);
                        styleElements.put(hashCode, child);
                    }
                }
            }
            // total is taken before the loop, since parseStyle removes entries as it goes.
            int total = styleElements.size();
            for (int i = 0; i < total; i++) {
                parseStyle(i, total, ids);
            }
            // Runs after every style has an index, so next-style references can be resolved.
            finishStyles();
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /**
     * Records each font child through parseFont; other children are ignored and exceptions are
     * logged.
     */
    protected void parseFonts(Element element) {
        try {
            List children = element.elements();
            if (children == null) {
                return;
            }
            int count = children.size();
            for (int i = 0; i < count; i++) {
                Element child = (Element) children.get(i);
                if (child != null && "font".equalsIgnoreCase(child.getName())) {
                    parseFont(child);
                }
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }
}
