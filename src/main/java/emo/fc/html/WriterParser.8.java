package emo.fc.html;

import com.javax.swing.text.AttributeSet;
import emo.commonkit.ConstantPool;
import emo.commonkit.FillAttrKit;
import emo.data.attr.common.DefaultAttrs;
import emo.data.attr.common.ExportConstants;
import emo.doc.model.Paragraph;
import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import emo.drawing.shape.ShapeObject;
import emo.editor.control.EditableObject;
import emo.fc.d.charfmt.DocFormatConstants;
import emo.fc.util.ExceptionHandler;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.edit.TextRun;
import emo.simpletext.model.SimpleAttributeSet;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.PageSetup;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.css.WStyleSheet;

/**
 * Walks dom4j elements and builds paragraphs, ruby runs, rules and header and footer cells in the
 * WPDocument. The fields carry state from one call to the next, so the methods depend on the order
 * they are called in.
 */
public class WriterParser {
    private int baseSize;
    private MsoStyleImporter styler;
    private int currentDepth;
    private boolean skipNextRun;
    private int rowIndex;
    private int colSpan;
    private ParaState current;
    private Vector<Element> footerRightElements;
    private Vector<Element> footerLeftElements;
    private Vector<Element> footerCenterElements;
    private Vector<Element> headerRightElements;
    private Vector<Element> headerLeftElements;
    private Vector<Element> headerCenterElements;
    private PageSetup paragraphStyles;
    private boolean insideSheet;
    private int pendingBreaks;
    private AttributeSet currentStyle;
    private WPDocument document;
    private DoorsRecord cellDoor;
    private DoorsRecord charTable;
    private AttributeStyleManager attrModel;
    private long currentOffset;
    private long currentPos;
    private int columnCount;
    private int defaultLevel = 111;
    private int lastRow = 111;
    private DocumentState stateStack = new DocumentState();
    private SimpleAttributeSet currentRun = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
    private SimpleAttributeSet alignTarget = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
    private Vector<Long> rowPositions = new Vector<>();
    private Vector<ParaState> fieldStack = new Vector<>();
    private WStyleSheet cssSheet = new WStyleSheet();
    private int listDepth = 0;
    private int mode;
    private String tagName;

    private void addRubyText(Vector<String> vector, Vector<SimpleAttributeSet> vector2, Element element) {
        try {
            int size = vector.size();
            if (size < 4) {
                return;
            }
            String rubyText = "";
            String baseText = "";
            int index = 0;
            int start;
            // The base text runs up to "(", the ruby text follows it up to the last token
            while (true) {
                if (index >= size) {
                    start = 0;
                    break;
                }
                String token = vector.elementAt(index);
                if ("(".equals(token)) {
                    start = index + 1;
                    break;
                }
                baseText = baseText.concat(token);
                index++;
            }
            // The last token is left out of the ruby text. With no "(" token, start is 0, so every
            // token but the last also becomes ruby text.
            int end = size - 1;
            for (int i = start; i < end; i++) {
                rubyText = rubyText.concat(vector.elementAt(i));
            }
            if (baseText.length() < 1) {
                return;
            }
            SimpleAttributeSet baseAttr = vector2.elementAt(0);
            // The pending field is closed before the base text is written. If an exception comes
            // later, the base text stays appended without its ruby run.
            this.closeField(baseAttr);
            this.appendText(baseAttr, baseText);
            int length = rubyText.length();
            if (length < 1) {
                return;
            }
            String style = element.attributeValue("style", false);
            int align;
            if (StyleParser.hasText(style)) {
                String rubyAlign = (String) (this.currentStyle = this.cssSheet.getDeclaration(style)).getAttribute("ruby-align");
                if (StyleParser.hasText(rubyAlign)) {
                    if (rubyAlign.equalsIgnoreCase("left")) {
                        align = 1;
                    } else if (rubyAlign.equalsIgnoreCase("right")) {
                        align = 2;
                    } else {
                        align = 0;
                    }
                } else {
                    align = 0;
                }
            } else {
                align = 0;
            }
            char[] chars = rubyText.toCharArray();
            int last = length - 1;
            int tone;
            boolean hasToneDigit;
            // The tone comes from a trailing digit, otherwise from an accented vowel
            if (Character.isDigit(chars[last])) {
                // Subtracting 48 turns an ASCII digit into its value, so '3' gives tone 3.
                // Character.isDigit also accepts other Unicode digits, whose values fall outside 0
                // to 4 and become tone 0. Any trailing digit still skips the accented-vowel scan
                // below.
                tone = chars[last] - 48;
                if (tone >= 0 && tone <= 4) {
                    hasToneDigit = true;
                } else {
                    hasToneDigit = true;
                    tone = 0;
                }
            } else {
                hasToneDigit = false;
                tone = 0;
            }
            if (!hasToneDigit) {
                for (int i = 0; i < length; i++) {
                    int vowelCount = DocFormatConstants.accentedVowels.length;
                    for (int j = 0; j < vowelCount; j++) {
                        if (chars[i] == DocFormatConstants.accentedVowels[j]) {
                            // The accented-vowel table is read in groups of four, so index j = 5
                            // gives tone 2. The break only leaves the inner loop, so the last
                            // accented vowel in the text decides the tone.
                            tone = j % 4 + 1;
                            break;
                        }
                    }
                }
            }
            // This relies on the two vectors staying parallel, one attribute set per text token,
            // as collectText builds them. Without a "(" token, start is 0, and the ruby run takes
            // the base token's attributes.
            SimpleAttributeSet rubyAttr = vector2.elementAt(start);
            int fontColorRGB = this.attrModel.getFontColorRGB(rubyAttr);
            // Integer.MIN_VALUE stands for no explicit font colour, since any real RGB value could
            // collide with a normal number.
            int color = this.attrModel.getFontColor(rubyAttr) == null ? Integer.MIN_VALUE : fontColorRGB;
            float fontSize = this.attrModel.getFontSize(rubyAttr, this.alignTarget);
            String fontName = AttributeTextBuilder.hasAttribute(rubyAttr, -58, this.document) && this.attrModel.isFarEastScript(rubyAttr)
                    ? this.attrModel.getAsiaNameForFC(rubyAttr)
                    : this.attrModel.getLatinNameForFC(rubyAttr);
            TextRun rubyRun = new TextRun();
            rubyRun.setAlignment(align);
            rubyRun.setOffset(0.0F);
            rubyRun.setRubyText(rubyText);
            rubyRun.setToneType(tone);
            rubyRun.setFont(this.document, fontName, fontSize, color);
            this.charTable.putObject(33, this.rowIndex++, rubyRun);
            // rowIndex was already advanced, so rowIndex - 1 is the slot that just received
            // rubyRun. Key 32733 on the base attribute links the base run to that slot.
            AttributeTextBuilder.setAttribute(baseAttr, 32733, this.rowIndex - 1);
        } catch (Exception exception) {
            ExceptionHandler.handle(exception);
        }
    }

    private void addHorizontalRule(Element element, float availableWidth) {
        // Pending text is flushed first so the rule gets its own paragraph. It is flushed again at
        // the end to close that paragraph.
        if (this.stateStack.counter > 0) {
            this.flushParagraph();
        }
        int alignType = 0;
        String width = element.attributeValue("width", false);
        String size = element.attributeValue("size", false);
        String align = element.attributeValue("align", false);
        String color = element.attributeValue("color", false);
        EditableObject editableObject = new ShapeObject(this.charTable, 1, 1, null, null);
        editableObject.setLineShape(true);
        boolean hasWidth = StyleParser.hasText(width);
        float ruleWidth = 450.0f;
        if (hasWidth) {
            if (width.endsWith("%")) {
                // Percent widths scale the available width, so "50%" of 600 gives 300. Without a
                // width the rule is 450 wide, and without a size it is 2 high.
                ruleWidth = availableWidth * StyleParser.parseFloatValue(width, 50.0f) / 100.0f;
            } else {
                ruleWidth = StyleParser.parseFloatValue(width, 450.0f);
            }
        }
        if (StyleParser.hasText(size)) {
            editableObject.setBounds(0.0f, 0.0f, ruleWidth, StyleParser.parseFloatValue(size, 2.0f));
        } else {
            editableObject.setBounds(0.0f, 0.0f, ruleWidth, 2.0f);
        }
        this.applyShapeLayout(editableObject);
        com.android.a.a.g defaultColor = ConstantPool.DEFAULT_COLOR;
        com.android.a.a.g lineColor = StyleParser.hasText(color) ? StyleParser.parseColor(color) : defaultColor;
        AttributeTable attributeTable = this.charTable.getModel().getAttributeTable();
        int sheetId = editableObject.getSheetId();
        // The rule is drawn as a filled shape in the given colour, with its outline turned off.
        editableObject.setFillAttr(FillAttrKit.setFillColor(attributeTable, sheetId, editableObject.getFillAttr(), lineColor));
        editableObject.setLineAttr(FillAttrKit.setFillFlag(attributeTable, sheetId, editableObject.getLineAttr(), false));
        // A missing align centres the rule, "left" gives 0, "right" gives 2, and any other value
        // centres it. The alignment goes on the paragraph, not on the shape.
        if (StyleParser.hasText(align)) {
            if (!"left".equalsIgnoreCase(align)) {
                if ("right".equalsIgnoreCase(align)) {
                    alignType = 2;
                } else {
                    alignType = 1;
                }
            }
        } else {
            alignType = 1;
        }
        this.attrModel.setParaAlignType(this.alignTarget, alignType);
        editableObject.setLayoutType((byte) 6);
        this.placeShape(editableObject);
        this.flushParagraph();
    }

    private void importElement(Element element, int level) {
        try {
            // A pending paragraph holding only the placeholder string is not flushed, unless
            // breaks are waiting.
            if (this.stateStack.counter > 0
                    && (this.stateStack.counter != 1 || !this.stateStack.stringList.elementAt(0).equals(ExportConstants.PARAGRAPH_PLACEHOLDER))
                    || this.pendingBreaks > 0) {
                this.flushParagraph();
            }
            this.pendingBreaks = 0;
            List list = element.content(false);
            // An element with no content adds no paragraph, and its pending breaks have already
            // been cleared.
            if (!StyleParser.isNotEmpty(list)) {
                return;
            }
            this.applyElementStyle(element, level, false);
            if (StyleParser.isNotEmpty(list)) {
                int size = list.size();
                for (int i = 0; i < size; ++i) {
                    this.convertNode(list, (Node) list.get(i), i, size);
                }
            }
            // In mode 15 with nothing pending, the state is reset instead of flushing an empty
            // paragraph.
            if (this.mode == 15 && this.stateStack.counter <= 0) {
                this.stateStack.reset();
            } else {
                this.flushParagraph();
            }
            // Breaks collected from the children must not carry over into the next element.
            this.pendingBreaks = 0;
        } catch (Exception exception) {
            ExceptionHandler.handle(exception);
        }
    }

    private void applyElementStyle(Element element, int level, boolean keepExisting) {
        try {
            String dir = element.attributeValue("dir", false);
            if (StyleParser.hasText(dir)) {
                if (dir.equalsIgnoreCase("rtl")) {
                    this.attrModel.setDirection(this.alignTarget, 1);
                    // rtl also right-aligns. The align attribute is read afterwards, so an
                    // explicit align overrides this.
                    this.attrModel.setParaAlignType(this.alignTarget, 2);
                } else if (dir.equalsIgnoreCase("ltr")) {
                    this.attrModel.setDirection(this.alignTarget, 0);
                }
            }
            String align = element.attributeValue("align", false);
            if (StyleParser.hasText(align)) {
                // These values are compared case-sensitively, unlike dir.
                if (align.equals("left")) {
                    this.attrModel.setParaAlignType(this.alignTarget, 0);
                } else if (align.equals("center")) {
                    this.attrModel.setParaAlignType(this.alignTarget, 1);
                } else if (align.equals("right")) {
                    this.attrModel.setParaAlignType(this.alignTarget, 2);
                }
            }
            if (level == 0) {
                String className = element.attributeValue("class", false);
                if (StyleParser.hasText(className)) {
                    this.applyNamedStyle(className, level, true, true);
                    // MsoNormal with no imported style of that name falls back to automatic 5 pt
                    // spacing before and after.
                    if (className.equalsIgnoreCase("MsoNormal") && this.styler.indexOfStyle(className.toLowerCase()) == -1) {
                        this.attrModel.setParaIsBeforeSpaceAuto(this.alignTarget, true);
                        this.attrModel.setParaBeforeSpace(this.alignTarget, 5.0f);
                        this.attrModel.setParaIsAfterSpaceAuto(this.alignTarget, true);
                        this.attrModel.setParaAfterSpace(this.alignTarget, 5.0f);
                    }
                } else {
                    this.applyNamedStyle("p", 94, true, true);
                }
                if (this.mode == 15) {
                    AttributeSet attributeSet = this.getElementStyle(element, false, false);
                    this.currentStyle = attributeSet;
                    if (attributeSet != null) {
                        this.styler.applyParagraphAttributes(attributeSet, this.alignTarget, -1, false);
                        this.styler.applyCharacterAttributes(this.currentStyle, this.currentRun, true);
                    }
                }
            } else if (level > 0) {
                this.applyNamedStyle(element.getName(), level, true, true);
                if (this.mode == 15) {
                    if (level == 1) {
                        this.attrModel.setBold(this.currentRun, true);
                        this.attrModel.setAutoSpaceFontSize(this.currentRun, 18.0f);
                        this.attrModel.setParaLevel(this.alignTarget, 1);
                    } else if (level == 2) {
                        this.attrModel.setBold(this.currentRun, true);
                        this.attrModel.setParaLevel(this.alignTarget, 2);
                    } else if (level >= 3 && level <= 6) {
                        this.attrModel.setBold(this.currentRun, true);
                        this.attrModel.setParaLevel(this.alignTarget, level);
                    }
                    AttributeSet attributeSet = this.getElementStyle(element, false, false);
                    this.currentStyle = attributeSet;
                    if (attributeSet != null) {
                        this.styler.applyParagraphAttributes(attributeSet, this.alignTarget, -1, false);
                        this.styler.applyCharacterAttributes(this.currentStyle, this.currentRun, true);
                        String fontSize = (String) this.currentStyle.getAttribute("font-size");
                        String font = (String) this.currentStyle.getAttribute("font");
                        // Headings without an explicit font get the default heading font
                        if (!StyleParser.hasText(fontSize) && !StyleParser.hasText(font)) {
                            this.setHeadingFont(level);
                        }
                    } else {
                        this.setHeadingFont(level);
                    }
                }
            } else {
                this.attrModel.setBasedStyle(this.alignTarget, 0);
                if (this.mode == 15) {
                    AttributeSet attributeSet = this.getElementStyle(element, false, false);
                    this.currentStyle = attributeSet;
                    if (attributeSet != null) {
                        this.styler.applyParagraphAttributes(attributeSet, this.alignTarget, -1, false);
                        this.styler.applyCharacterAttributes(this.currentStyle, this.currentRun, true);
                    }
                }
            }
            // The inline style attribute is applied last, so it overrides the class and heading
            // settings above.
            String style = element.attributeValue("style", false);
            if (StyleParser.hasText(style)) {
                AttributeSet declaration = this.cssSheet.getDeclaration(style);
                this.currentStyle = declaration;
                if (declaration != null) {
                    this.styler.applyParagraphAttributes(declaration, this.alignTarget, -1, keepExisting);
                    // The section or style for a list is captured once, on the first styled
                    // element inside a sheet, and then the flag is cleared.
                    if (this.insideSheet && this.listDepth > 0) {
                        this.insideSheet = false;
                        this.paragraphStyles = this.styler.getSection();
                    }
                    this.styler.applyCharacterAttributes(this.currentStyle, this.currentRun, true);
                }
            } else if (this.insideSheet && this.listDepth > 0) {
                this.insideSheet = false;
                this.paragraphStyles = this.styler.getStyleById(this.attrModel.getBasedStyle(this.alignTarget));
            }
        } catch (Exception exception) {
            ExceptionHandler.handle(exception);
        }
    }

    private void collectText(Element element, Vector<String> vector, Vector<SimpleAttributeSet> vector2) {
        try {
            List list = element.content(false);
            if (StyleParser.isNotEmpty(list)) {
                int size = list.size();
                for (int i = 0; i < size; ++i) {
                    Node node = (Node) list.get(i);
                    // Each child is wrapped in push and pop so that a child's inline style does
                    // not leak to its siblings.
                    this.pushRun();
                    // Node types 1 and 3 are the DOM element and text node types. Other node kinds
                    // add no token.
                    if (node.getNodeType() == 1) {
                        Element child = (Element) node;
                        String style = child.attributeValue("style", false);
                        if (StyleParser.hasText(style)) {
                            AttributeSet attributeSet = this.currentStyle = this.cssSheet.getDeclaration(style);
                            this.styler.applyRunAttributes(attributeSet, this.currentRun);
                        }
                        this.collectText(child, vector, vector2);
                    } else if (node.getNodeType() == 3) {
                        vector.add(node.getText());
                        vector2.add(this.currentRun);
                    }
                    this.popRun();
                }
            }
        } catch (Exception exception) {
            ExceptionHandler.handle(exception);
        }
    }

    private void importNodes(Element element, boolean bl) {
        int i = 0;
        List list = element.content(false);
        if (StyleParser.isNotEmpty(list)) {
            if (bl) {
                this.baseSize = list.size();
            }
            int size = list.size();
            for (; i < size; ++i) {
                this.convertNode(list, (Node) list.get(i), i, size);
                // When bl is set, baseSize holds the child count and skipIndex is told the index
                // of the next node after each conversion.
                if (bl) {
                    this.skipIndex(i + 1);
                }
            }
        }
    }

    private void pushFrame(boolean bl) {
        // colSpan counts the frames pushed. The new frame, with index 19, becomes current and sits
        // on top of fieldStack.
        ++this.colSpan;
        (this.current = new ParaState(bl)).index = 19;
        this.fieldStack.addElement(this.current);
    }

    private void writeBorderCell(boolean bl, int n, int n2, SimpleAttributeSet simpleAttributeSet) {
        Paragraph paragraph = WpTextUtils.insertElementWithAttrs(this.document, simpleAttributeSet, this.currentPos, PresetTables.lineSeparator.length + this.currentPos);
        this.cellDoor.putObject(this.defaultLevel, 0, paragraph);
        Paragraph separator = WpTextUtils.createTextElement(this.document, null, PresetTables.lineSeparator);
        this.cellDoor.putObject(this.defaultLevel, 1, separator);
        // currentPos and currentOffset move forward together by one after each blank cell.
        this.currentOffset = this.currentPos += 1L;
        // defaultLevel is raised before the link is built. The content above sits under the old
        // level and the link points from lastRow to the new one, which lastRow then takes over.
        Paragraph link = bl ? WpTextUtils.createHeaderParagraph(this.document, this.lastRow, ++this.defaultLevel)
                : WpTextUtils.createFooterParagraph(this.document, this.lastRow, ++this.defaultLevel);
        this.cellDoor.putObject(n, n2, link);
        this.lastRow = this.defaultLevel;
    }

    private void writeRowCell(boolean bl, int n, Vector<Element> vector, int n2, SimpleAttributeSet simpleAttributeSet) {
        // 102 holds the header links, 103 the footer links
        int n3;
        if (!bl) {
            n3 = 103;
        } else {
            n3 = 102;
        }
        int slotId = this.borderIndex(bl, n, n2);
        // Slot 0 or a null list means there is no matching element, and only column 0 then gets a
        // blank cell. Otherwise the first element whose id ends in slotId wins. With no match,
        // nothing is written for this cell.
        if (vector != null && slotId != 0) {
            int size = vector.size();
            for (int i = 0; i < size; ++i) {
                Element element = vector.get(i);
                String id = element.attributeValue("id", false);
                if (StyleParser.hasText(id) && slotId == StyleParser.parseTrailingInt(id)) {
                    this.importHeaderFooter(element);
                    Paragraph paragraph = bl ? WpTextUtils.createHeaderParagraph(this.document, this.lastRow, this.defaultLevel)
                            : WpTextUtils.createFooterParagraph(this.document, this.lastRow, this.defaultLevel);
                    // Each column has three slots, left, center and right, so column 2 right uses
                    // key 2 * 3 + 2 = 8.
                    this.cellDoor.putObject(n3, n2 * 3 + n, paragraph);
                    this.lastRow = this.defaultLevel;
                    return;
                }
            }
            return;
        }
        if (n2 == 0) {
            this.writeBorderCell(bl, n3, n, simpleAttributeSet);
        }
    }

    private void writeBorders(boolean bl, boolean bl2) {
        // Mode 2 is used for headers and mode 7 for footers. Key 102 or 103 follows the same
        // split.
        this.setParseMode(bl ? 2 : 7);
        int n;
        if (bl) {
            n = 102;
        } else {
            n = 103;
        }
        Vector<Element> leftElements = this.headerLeftElements;
        Vector<Element> centerElements = this.headerCenterElements;
        Vector<Element> rightElements = this.headerRightElements;
        if (!bl) {
            leftElements = this.footerLeftElements;
            centerElements = this.footerCenterElements;
            rightElements = this.footerRightElements;
        }
        SimpleAttributeSet simpleAttributeSet = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
        AttributeStyleManager attributeStyleManager = this.attrModel;
        attributeStyleManager.setBasedStyle(simpleAttributeSet, attributeStyleManager.getStyleIndexByID(bl ? 31 : 32));
        // With columns, each column gets left, center and right cells in positions 0, 1 and 2.
        // Otherwise three blank cells are written under the shared key.
        if (bl2) {
            for (int i = 0; i < this.columnCount; ++i) {
                this.writeRowCell(bl, 0, leftElements, i, simpleAttributeSet);
                this.writeRowCell(bl, 1, centerElements, i, simpleAttributeSet);
                this.writeRowCell(bl, 2, rightElements, i, simpleAttributeSet);
            }
        } else {
            this.writeBorderCell(bl, n, 0, simpleAttributeSet);
            this.writeBorderCell(bl, n, 1, simpleAttributeSet);
            this.writeBorderCell(bl, n, 2, simpleAttributeSet);
        }
    }

    private void processRow(Object[] objectArray) {
        if (objectArray != null) {
            boolean hide = false;
            // Only a first paragraph that carries a table marker forces a flush here.
            if (TableUtils.hasTableMarker((Paragraph) objectArray[0], this.document) && !this.attrModel.isNeedRaoPai((Paragraph) objectArray[0])) {
                SimpleAttributeSet savedRun = null;
                if (this.stateStack.counter == 0) {
                    hide = true;
                }
                // An empty pending paragraph is flushed as hidden text
                if (hide) {
                    // The run is copied and restored afterwards so the hidden flag applies only to
                    // the flushed empty paragraph.
                    savedRun = this.currentRun.copy();
                    this.attrModel.setHidden(this.currentRun, true);
                }
                this.flushParagraph();
                if (hide) {
                    this.currentRun = savedRun;
                }
            }
        }
    }

    /**
     * Checks that the first n tokens occur in order. Each search starts one past the previous hit,
     * so one entry cannot match twice. n = 0 returns true, and n larger than the vector size
     * throws.
     */
    private boolean matchesTokens(Vector<String> vector, int n) {
        int n2 = 0;
        for (int i = 0; i < n; ++i) {
            n2 = this.findEntry(vector.get(i), n2);
            if (n2 == -1) {
                return false;
            }
            ++n2;
        }
        return true;
    }
}
