package emo.fc.html;

import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.commonkit.CellTextUtil;
import emo.commonkit.link.FileLink;
import emo.commonkit.link.LinkHandler;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.fc.para.FileUtil2;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.style.TextStyle;
import app.wp.control.TextObject;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import java.util.Vector;

import orge.dom4j.Document;
import orge.dom4j.DocumentHelper;
import orge.dom4j.Element;
import orge.dom4j.QName;
import orge.dom4j.tree.DefaultIValue;

public class HtmlExporter4 {
    protected String fileExtension;
    private ExportResources namespaces;
    protected int currentRow;
    protected int colIndex;
    protected int rowSpan;
    protected int colSpan;
    private StringBuffer buffer = new StringBuffer();
    private StringBuffer textBuffer = new StringBuffer();
    private Vector<TextStyle> styleList;
    private String exportName;
    protected SheetView sheet;
    private Workbook workbook;
    private DoorsRecord sheetModel;
    private int cellCount;
    private int mergeRows;
    private Vector<CellRange> mergeRangeList;
    private int columnWidth;
    private AttributeTable sharedAttrLib;
    private IntHashtable2 attrTable;
    private int[] columnWidths;
    private boolean hasFontSize;
    private boolean useSheetLayout;
    private emo.book.text.model.Document2 document;
    private STAttrStyleManager styleManager;

    private String writeCellContent(Element cell, Element content, Object value, TextStyle style) {
        Element current = content;
        boolean keepTogether = style != null ? style.keepTogether : false;
        content.setIgnoreFormat(true);
        ComposeElement range = (ComposeElement) value;
        String plainText = CellTextUtil.getPlainText(range);
        // With breakFlag set, the plain text prefixed by an apostrophe is stored as x:str.
        if (style != null && style.breakFlag)
            content.addAttribute("x:str", "'".concat(plainText), true);
        emo.book.text.model.Document2 doc = document;
        emo.book.text.model.Paragraph[] paragraphs = doc.getParagraphs0(range);
        // Counts leaves over all paragraphs of the range. The order does not matter because only
        // the total is used.
        int paraIdx = paragraphs.length - 1;
        int leafCount = 0;
        for (; paraIdx >= 0; --paraIdx) {
            leafCount += doc.getLeafCount0(paragraphs[paraIdx]);
        }
        if (leafCount > 0) {
            // Leaves are then read one after another from the first paragraph's start, each step
            // advancing by the leaf's own length.
            long startOffset = paragraphs[0].getStartOffset(doc);
            int rowHeight = sheet.getContentWidth(currentRow, colIndex, false);
            if (style != null && style.hasRotation && style.rotation > 0)
                rowHeight += style.rotation * 28;
            // The width covers every column the cell already spans. Columns past the end of the
            // array repeat the last width: with widths {50,60}, colIndex 1 and colSpan 3, the
            // result is 60+60+60 = 180.
            columnWidth = columnWidths[colIndex];
            if (colSpan > 1) {
                for (int idx = 1; idx < colSpan; ++idx) {
                    int col = colIndex;
                    int[] widths = columnWidths;
                    if (idx + col >= widths.length)
                        columnWidth += widths[widths.length - 1];
                    else
                        columnWidth += widths[col + idx];
                }
            }
            // The span is only computed in sheet layout and when the text is wider than the summed
            // column width. splitRows receives just the overflow, and every other case keeps a
            // span of 1.
            int span = useSheetLayout ? (rowHeight > columnWidth ? splitRows(rowHeight - columnWidth,
                colIndex, 1) :
                1) : 1;
            if (span > 1) {
                // With keepTogether, the colspan is widened only for style type 6. Without it, any
                // span larger than the current colSpan widens it.
                if (keepTogether) {
                    if (keepTogether) {
                        if (style.type == 6) {
                            if (span > colSpan) {
                                cell.addAttribute("colspan", Integer.toString(span));
                                buffer.append(';');
                                // The insert offset 11 is the length of "mso-ignore:", so "colspan
                                // " lands just after the colon. For example, "mso-ignore:padding"
                                // becomes "mso-ignore:colspan padding".
                                int indexOf = buffer.indexOf("mso-ignore" + ":");
                                // insert right after "mso-ignore:"
                                if (indexOf > -1)
                                    buffer.insert(indexOf + 11, "colspan" + " ");
                                else buffer.append("mso-ignore:colspan");
                                if (span > colSpan)
                                    colSpan = span;
                            }
                        }
                    }
                } else if (span > colSpan) {
                    cell.addAttribute("colspan", Integer.toString(span));
                    buffer.append(';');
                    int indexOf = buffer.indexOf("mso-ignore" + ":");
                    if (indexOf > -1)
                        buffer.insert(indexOf + 11, "colspan" + " ");
                    else buffer.append("mso-ignore:colspan");
                    if (span > colSpan)
                        colSpan = span;
                }
            }
            // Set to 1 once the first leaf has been split. After that, no further leaf goes
            // through fitText.
            int idx = 0;
            for (int leafIdx = 0; leafIdx < leafCount; ++leafIdx) {
                emo.book.text.model.Paragraph leaf = doc.getLeaf(startOffset);
                // Only the last leaf is flagged, so paragraphText can treat the end of the cell
                // differently.
                String leafText = paragraphText(leaf, leafIdx == leafCount - 1);
                if (leafText != null && leafText.length() != 0) {
                    int length = leafText.length();
                    TextStyle textStyle = buildFontStyle(styleManager,
                        leaf.getAttributes(), emo.commonkit.font.FontNameUtil.isWideChar(leafText.charAt(0)));
                    String fontStyleStr = getFontName(textStyle);
                    // Leaves after a split, wrapped text and type-5 styles are always written
                    // whole.
                    if (idx != 0)
                        writeCellText(current.addElement("font"), leafText, fontStyleStr, textStyle, true, keepTogether);
                    else if (keepTogether || (style != null && style.type == 5)) {
                        writeCellText(current.addElement("font"), leafText, fontStyleStr, textStyle, true, keepTogether);
                    } else {
                        // The visible first part is written from textBuffer, not from leafText.
                        // The characters from fitCount onward go into a hidden SPAN.
                        int fitCount = fitText(textStyle, leafText);
                        writeCellText(current.addElement("font"), textBuffer.toString(), fontStyleStr, textStyle, true, keepTogether);
                        if (fitCount < length) {
                            // From here on, current is the hidden SPAN, so every later leaf of
                            // this cell is also written inside it.
                            current = current.addElement("SPAN");
                            writeCellText(current.addElement("font"), leafText.substring(fitCount, length), fontStyleStr, textStyle, true, keepTogether);
                            current.addAttribute("STYLE", "display:none");
                            idx = 1;
                        }
                    }
                }
                // Advance past this leaf even when its text was empty, so the next lookup starts
                // at the following leaf.
                startOffset += leaf.getLength(doc);
            }
        }
        return plainText;
    }

    /**
     * Joins the non-null ranges as comma-separated absolute addresses. Null entries are skipped
     * and an empty or all-null array gives "". This clears the shared buffer, so anything pending
     * in it is lost.
     */
    private String buildMergeRanges(CellRange[] ranges) {
        int length = ranges.length;
        buffer.setLength(0);
        for (int i = 0; i < length; ++i) {
            CellRange range = ranges[i];
            if (range != null) {
                buffer.append(",");
                buffer.append(CellTextUtil.formatAbsoluteAddress(range.getStartColumn2(),
                    range.getStartRowIndex(), range.getColumnCount(), range.getRowCount()));
            }
        }
        // Drops the leading comma. Two ranges give "A,B" rather than ",A,B".
        return buffer.length() > 1 ? buffer.substring(1) : "";
    }

    /**
     * Returns null for a null object, for an editor that is not a TextObject, for a one-row range
     * with no leaves, and for a lone line break. Otherwise it also sets the current level and the
     * pending index as a side effect.
     */
    private Vector<emo.book.text.model.Paragraph> collectSelectedLeaves(emo.editor.control.EditableObject f1) {
        emo.simpletext.model.ParagraphElement paraElement = null;
        if (f1 == null)
            return null;
        emo.editor.control.SolidObjectEditor editor = f1.getEditor();
        if (editor instanceof TextObject) {
            ComposeElement range = ((TextObject) editor).getRange();
            emo.book.text.model.Document2 doc = emo.simpletext.control.ContentTypeUtil.getInstance().getTextEditor(sheetModel, 12).getDocument();
            int startParaRow = range.getStartParaRow(doc);
            int endParaRow = range.getEndParaRow(doc);
            Vector<emo.book.text.model.Paragraph> result = new Vector<emo.book.text.model.Paragraph>(2);
            int align = 0;
            Object[] row = null;
            // One-row case. Slot 0 of the row holds the paragraph element and the leaves start at
            // slot 1, so the size minus one is the leaf count.
            if (endParaRow == startParaRow + 1) {
                row = sheetModel.getRowObjects(startParaRow);
                int paraCount = sheetModel.getRowSize(startParaRow) - 1;
                if (paraCount < 1) return null;
                else if (paraCount == 1) {
                    String text = ((emo.book.text.model.Paragraph) row[1]).getText();
                    // A single leaf that is only '\n' or '\r' counts as empty.
                    if (text.length() == 1 &&
                        (text.endsWith(String.valueOf('\n'))
                            || text.endsWith(String.valueOf('\r'))))
                        return null;
                    else result.add((emo.book.text.model.Paragraph) row[1]);
                } else {
                    int length = row.length;
                    for (int k = 1; k < length; ++k) {
                        if (row[k] != null)
                            result.add((emo.book.text.model.Paragraph) row[k]);
                    }
                }
                paraElement = (emo.simpletext.model.ParagraphElement) row[0];
            } else if (endParaRow > startParaRow) {
                // endParaRow is exclusive. Null rows are skipped, and the paragraph element comes
                // from the first non-null row.
                while (startParaRow < endParaRow) {
                    row = sheetModel.getRowObjects(startParaRow);
                    if (row != null) {
                        if (paraElement == null)
                            paraElement = (emo.simpletext.model.ParagraphElement) row[0];
                        int length = row.length;
                        for (int k = 1; k < length; ++k) {
                            if (row[k] != null)
                                result.add((emo.book.text.model.Paragraph) row[k]);
                        }
                    }
                    ++startParaRow;
                }
            }

            // Without a paragraph element, the alignment stays 0 and the rotation is 0.
            int rotation;
            if (paraElement != null) {
                if (AttributeTextBuilder.hasAttribute(paraElement, -329, doc))
                    align = ((AttributeStyleManager) doc.getAttributeStyleManager()).getParaAlignType(paraElement);
                rotation = emo.commonkit.ChartAttributes.getTint2(f1.getAttrSource(), f1.getAttrKind(), f1.getAttrIndex());
                if (align == 4) align = 7;
                if (rotation == 4) rotation = 7;
            } else {
                rotation = 0;
            }
            int layout = emo.commonkit.ChartAttributes.getLayout(f1.getAttrSource(), f1.getAttrKind(), f1.getAttrIndex());
            // Layouts 1 and 3 force level 3 unless the alignment is already 3.
            setCurrentLevel((layout == 1 || layout == 3) && align != 3 ? 3 : align);
            setPendingIndex(rotation);

            return result;
        }
        return null;
    }

    /**
     * Builds the html root with its namespaces. The head and frameset are written before an empty
     * body is added.
     */
    private Document createHtmlDocument(String name, int mode) {
        Document document = DocumentHelper.createDocument();
        Element element = document.addElement(new QName("html", namespaces.htmlNamespace));
        namespaces.declareNamespaces(element);
        String path = exportName;
        // The folder name replaces the extension after the last dot: "book.html" gives
        // "book.files". A name without a dot gives just "files".
        String filesDir = path.substring(0, path.lastIndexOf(".") + 1).concat("files");
        writeHead(filesDir, element, mode);
        writeFrameset(element, filesDir, name, mode);
        element.addElement("body");
        return document;
    }

    /**
     * Returns the element that cell content should go into. That is the SPAN inside the anchor,
     * the anchor itself for local file links, or parent unchanged when no link object exists.
     */
    private Element writeHyperlink(Element parent, CellAttribute cell, int styleIndex, int linkIndex) {
        FileLink fileLink = (FileLink) sheetModel.getObject(30, linkIndex);
        if (fileLink != null) {
            Element link = parent.addElement("a");
            int linkType = fileLink.getLinkType();
            String target = fileLink.getTarget();
            String title = fileLink.getTitle();
            if (title != null && !title.isEmpty())
                link.addAttribute("title", title, true);
            if (linkType == 1) {
                if (fileLink.getSubType() == 0) {
                    // A target like "Sheet!A1" is prefixed with the exported page of that sheet.
                    // The page number is the sheet index plus one, so index 0 gives "Sheet1" plus
                    // fileExtension, "#" and the full target. An unknown sheet name leaves the
                    // target as it is.
                    int lastIndexOf = target.lastIndexOf('!');
                    if (lastIndexOf >= 0) {
                        String sheetName = LinkHandler.unquote(target.substring(0, lastIndexOf));
                        int sheetIndex;
                        if ((sheetIndex = workbook.getSheetIndex(sheetName) + 1) > 0) {
                            target = "Sheet" + sheetIndex + fileExtension + "#" + target;
                        }
                    } else {
                        target = "#" + target;
                    }
                } else {
                    target = "#" + target;
                }
            } else if (linkType == 3) {
                // The mailto: prefix is added only once.
                if (!target.startsWith("mailto:"))
                    target = "mailto:".concat(target);
            } else if (linkType == 0) {
                String lowerTarget = fileLink.getResolvedPath().toLowerCase();
                if (!lowerTarget.startsWith("http:")
                    && !lowerTarget.startsWith("www.")
                    && !lowerTarget.startsWith("ftp://")
                    && !lowerTarget.startsWith("news:")
                    && !lowerTarget.startsWith("javascript:")) {
                    link.addAttribute("href", "file:///" + lowerTarget, false);
                    return link;
                }
            }
            link.addAttribute("href", target, true);
            parent = link.addElement("SPAN");
            if (styleIndex >= 0) {
                TextStyle style = (TextStyle) attrTable.get(styleIndex);
                if (style != null) {
                    // Links keep the underline only when the style's align is above 0. Otherwise
                    // the default link decoration is removed.
                    parent.addAttribute("STYLE", (style.align > 0 ? "" : "text-decoration:none;") + "color:" + cachedColorName(style.color, "windowtext"));
                }
            }
        }
        return parent;
    }


    /**
     * Builds the CSS for a text style. b1 forces colour windowtext when no colour is set, and when
     * b2 is false only font properties are written. An exception is logged and the partly filled
     * value is still returned.
     */
    private DefaultIValue createCellStyle(TextStyle textStyle, boolean b1, boolean b2) {
        DefaultIValue value4DefaultIValue = new DefaultIValue(b1);
        value4DefaultIValue.setEscapeText(false);
        value4DefaultIValue.setQuoteStrategy(2);
        try {
            if (textStyle.hasColor && textStyle.color != null) {
                // Each colour is passed to findColorIndex before its name is written. Keep that
                // pairing when adding colour properties.
                findColorIndex(textStyle.color.d());
                value4DefaultIValue.addAttribute("color", cachedColorName(textStyle.color, "windowtext"));
            } else if (b1 && textStyle.color == null) {
                value4DefaultIValue.addAttribute("color", "windowtext");
            }
            if (textStyle.hasFontSize)
                value4DefaultIValue.addAttribute("font-size", Float.toString(textStyle.fontSize).concat("pt"));
            if (textStyle.hasFontSecondary && emo.commonkit.FileFormatUtil.isSymbolFont(textStyle.fontSecondary)) {
                value4DefaultIValue.addAttribute("font-family", textStyle.fontSecondary);
            } else if (textStyle.hasFontName) {
                // Font names with non-ASCII characters are entity-escaped. Every name gets a
                // sans-serif fallback.
                value4DefaultIValue.addAttribute("font-family", !FileUtil2.containsNonAscii(textStyle.fontName) ? textStyle.fontName.concat(", sans-serif") : DefaultIValue.escapeAttributeEntities(textStyle.fontName, true).concat(", sans-serif"));
            }
            value4DefaultIValue.addAttribute("font-weight", textStyle.isBold ? "700" : "400");
            if (textStyle.isItalic) {
                value4DefaultIValue.addAttribute("font-style", "italic");
            } else {
                value4DefaultIValue.addAttribute("font-style", "normal");
            }
            // Underline is driven by the align field, and its value selects the underline style.
            if (textStyle.hasAlign && textStyle.align != 0) {
                value4DefaultIValue.addAttribute("text-decoration", "underline");
                value4DefaultIValue.addAttribute("text-underline-style", underlineStyle(textStyle.align));
            }
            if (!b2) return value4DefaultIValue;
            if (textStyle.hasLeading) {
                value4DefaultIValue.addAttribute("mso-rotate", numberToString(textStyle.leading));
            }
            if (textStyle.snap) {
                value4DefaultIValue.addAttribute("layout-flow", "vertical");
            }
            // Without frame text the format is "General". Some exact format strings are replaced
            // by fixed ones before writing.
            if (textStyle.hasFrame) {
                String frameText = textStyle.frameText != null ? textStyle.frameText : "General";
                if (hasFontSize)
                    frameText = quoteYenText(frameText, textStyle.frameType);
                if ("[DBNum5]General".equals(frameText))
                    frameText = "\"￥\"#,##0;[Red]\"￥\"#,##0";
                if ("#,##0.0;[Red]\"\\\"!-#,##0.0".equals(frameText))
                    frameText = "General";
                // For frameType 4, locale tags are put in front of the format. "d\\ ;@" is the one
                // d-prefixed format left unprefixed.
                if (textStyle.frameType == 4) {
                    if (frameText.startsWith("aaa")) {
                        frameText = "[$-804]".concat(frameText);
                    } else if (frameText.indexOf("AM/PM") != -1 || frameText.length() > 0 && frameText.charAt(0) == 'd' || frameText.startsWith("mmm")) {
                        if (!frameText.equals("d\\ ;@")) {
                            frameText = "[$-409]".concat(frameText);
                        }
                    } else if ("[DBNum1]m\"月\"d\"日\";@".equals(frameText)) {
                        frameText = "[DBNum1][$-804]m\"月\"d\"日\";@";
                    } else if ("[DBNum1]yyyy\"年\"m\"月\";@".equals(frameText)) {
                        frameText = "[DBNum1][$-804]yyyy\"年\"m\"月\";@";
                    } else if ("[DBNum1]yyyy\"年\"m\"月\"d\"日\";@".equals(frameText)) {
                        frameText = "[DBNum1][$-804]yyyy\"年\"m\"月\"d\"日\";@";
                    }
                } else if ("0.0Kgr".equals(frameText)) {
                    frameText = "0.0\\\\K\\\\g\\\\r";
                }
                // The format is escaped and then wrapped in double quotes inside the attribute.
                value4DefaultIValue.addAttribute("mso-number-format", "\"" + DefaultIValue.escapeAttributeEntities(frameText, true) + "\"");
            }
            if (textStyle.hasType) {
                value4DefaultIValue.addAttribute("text-align", horizontalAlign(textStyle.type));
            } else {
                value4DefaultIValue.addAttribute("text-align", "General");
            }
            value4DefaultIValue.addAttribute("vertical-align", textStyle.hasTextDirection ? verticalAlign(textStyle.textDirection) : "middle");
            // White-space normal needs both keepTogether and hasKeepTogether. Otherwise word-break
            // is written instead.
            if (textStyle.keepTogether && textStyle.hasKeepTogether) {
                value4DefaultIValue.addAttribute("white-space", "normal");
            } else {
                value4DefaultIValue.addAttribute("word-break", "break-word");
            }
            // Shrink-to-fit needs both the hidden value and its has-flag.
            if (textStyle.hidden && textStyle.hasHideFlag) {
                value4DefaultIValue.addAttribute("mso-text-control", "shrinktofit");
            }
            if (textStyle.hasFlagTwo) {
                // The shared buffer is cleared before each border. Text appended to it by
                // writeBorders does not survive a call to this method.
                buffer.setLength(0);
                if (textStyle.flagTwoIndex != -1) {
                    buffer.append(borderWidthCss(textStyle.flagTwoIndex, textStyle.flagTwoRatio));
                    buffer.append(" ");
                    buffer.append(borderStyle(textStyle.flagTwoIndex));
                    buffer.append(" ");
                    buffer.append(colorCss(textStyle.flagTwoColor));
                    value4DefaultIValue.addAttribute("border-left", buffer.toString());
                } else value4DefaultIValue.addAttribute("border-left", "none");
            }
            if (textStyle.hasFlagThree) {
                buffer.setLength(0);
                if (textStyle.flagThreeIndex != -1) {
                    buffer.append(borderWidthCss(textStyle.flagThreeIndex, textStyle.flagThreeRatio));
                    buffer.append(" ");
                    buffer.append(borderStyle(textStyle.flagThreeIndex));
                    buffer.append(" ");
                    buffer.append(colorCss(textStyle.flagThreeColor));
                    value4DefaultIValue.addAttribute("border-right", buffer.toString());
                } else value4DefaultIValue.addAttribute("border-right", "none");
            }
            if (textStyle.hasFlagOne) {
                buffer.setLength(0);
                if (textStyle.flagOneIndex != -1) {
                    buffer.append(borderWidthCss(textStyle.flagOneIndex, textStyle.flagOneRatio));
                    buffer.append(" ");
                    buffer.append(borderStyle(textStyle.flagOneIndex));
                    buffer.append(" ");
                    buffer.append(colorCss(textStyle.flagOneColor));
                    value4DefaultIValue.addAttribute("border-top", buffer.toString());
                } else value4DefaultIValue.addAttribute("border-top", "none");
            }
            if (textStyle.hasFlagFour) {
                buffer.setLength(0);
                // A missing bottom border index still writes "none", like the left, right and top
                // sides.
                String bottomBorder = "none";
                if (textStyle.flagFourIndex != -1) {
                    buffer.append(borderWidthCss(textStyle.flagFourIndex, textStyle.flagFourRatio));
                    buffer.append(" ");
                    buffer.append(borderStyle(textStyle.flagFourIndex));
                    buffer.append(" ");
                    buffer.append(colorCss(textStyle.flagFourColor));
                    bottomBorder = buffer.toString();
                }
                value4DefaultIValue.addAttribute("border-bottom", bottomBorder);
            }
            // Diagonals are written only when present. Unlike the four sides, they never write
            // "none".
            if (textStyle.hasFlagFive && textStyle.flagFiveIndex != -1) {
                buffer.setLength(0);
                buffer.append(borderWidthCss(textStyle.flagFiveIndex, textStyle.flagFiveRatio));
                buffer.append(" ");
                buffer.append(borderStyle(textStyle.flagFiveIndex));
                buffer.append(" ");
                buffer.append(colorCss(textStyle.flagFiveColor));
                value4DefaultIValue.addAttribute("mso-diagonal-down", buffer.toString());
            }
            if (textStyle.hasFlagSix && textStyle.flagSixIndex != -1) {
                buffer.setLength(0);
                buffer.append(borderWidthCss(textStyle.flagSixIndex, textStyle.flagSixRatio));
                buffer.append(" ");
                buffer.append(borderStyle(textStyle.flagSixIndex));
                buffer.append(" ");
                buffer.append(colorCss(textStyle.flagSixColor));
                value4DefaultIValue.addAttribute("mso-diagonal-up", buffer.toString());
            }
            if (textStyle.hasTabs) {
                value4DefaultIValue.setQuoteStrategy(2);
                int tabs = textStyle.tabs;
                int fillEffectIndex = emo.commonkit.FillAttrKit.getFillEffectIndex(sharedAttrLib, 268435479, tabs);
                // Fill effect -1 gives a solid fill colour, 0 depends on the fill alignment, and 2
                // gives a two-colour pattern. Any other value gives automatic background and
                // pattern.
                if (fillEffectIndex == -1) {
                    com.android.a.a.g colorValue2 = emo.commonkit.FillAttrKit.getFillColorByRef(sharedAttrLib, 268435479, tabs);
                    if (colorValue2 != null) {
                        findColorIndex(colorValue2.d());
                    }
                    value4DefaultIValue.addAttribute("background", cachedColorName(colorValue2, "auto"));
                    value4DefaultIValue.addAttribute("mso-pattern", "auto none");
                } else if (fillEffectIndex != 0) {
                    if (fillEffectIndex != 2) {
                        value4DefaultIValue.addAttribute("background", "auto");
                        value4DefaultIValue.addAttribute("mso-pattern", "auto");
                    } else {
                        int fillTypeIndex = emo.commonkit.FillAttrKit.getFillTypeIndex(sharedAttrLib, 268435479, tabs);
                        com.android.a.a.g fillColor = emo.commonkit.FillAttrKit.getFillColor(sharedAttrLib, 268435479, tabs);
                        com.android.a.a.g fillColor2 = emo.commonkit.FillAttrKit.getFillColor2(sharedAttrLib, 268435479, tabs);
                        if (fillColor != null) {
                            findColorIndex(fillColor.d());
                        }
                        if (fillColor2 != null) {
                            findColorIndex(fillColor2.d());
                        }
                        // For patterns, the background comes from the second colour. The first
                        // colour comes before the pattern name in mso-pattern.
                        value4DefaultIValue.addAttribute("background", cachedColorName(fillColor2, "auto"));
                        buffer.setLength(0);
                        buffer.append(cachedColorName(fillColor, "auto"));
                        buffer.append(" ");
                        buffer.append(patternName(fillTypeIndex));
                        value4DefaultIValue.addAttribute("mso-pattern", buffer.toString());
                    }
                } else {
                    int fillAlignment = emo.commonkit.FillAttrKit.getFillAlignment(sharedAttrLib, 268435479, tabs);
                    // Alignments 0 and 1 use the extra fill colour, 2 uses a fixed colour, and any
                    // other alignment writes no background.
                    if (fillAlignment == 0 || fillAlignment == 1) {
                        com.android.a.a.g fillColorEx = emo.commonkit.FillAttrKit.getFillColorEx(sharedAttrLib, 268435479, tabs);
                        if (fillColorEx != null) {
                            findColorIndex(fillColorEx.d());
                        }
                        value4DefaultIValue.addAttribute("background", cachedColorName(fillColorEx, "auto"));
                        value4DefaultIValue.addAttribute("mso-pattern", "auto none");
                    } else if (fillAlignment == 2) {
                        findColorIndex(0);
                        value4DefaultIValue.addAttribute("background", cachedColorName(com.android.a.a.g.a, "auto"));
                        value4DefaultIValue.addAttribute("mso-pattern", "auto none");
                    }
                }
            }
            if (textStyle.hasRotation && textStyle.rotation > 0) {
                // The indent is 28px per step, so 2 gives 56px. The raw count is also written as
                // mso-char-indent-count.
                value4DefaultIValue.addAttribute("padding-left", textStyle.rotation * 28 + "px");
                value4DefaultIValue.addAttribute("mso-char-indent-count", numberToString(textStyle.rotation));
            }
        } catch (Exception e) {
            emo.fc.convert.ShapeUtil.logException(e);
        }
        return value4DefaultIValue;
    }

    /**
     * Appends border rules to the shared buffer. In sheet layout it borrows borders from
     * neighbours; otherwise it delegates for non-negative style indexes only.
     */
    private void writeBorders(int styleIndex, int borderIndex, Element rowElement, int rowElementType) {
        if (useSheetLayout) {
            if (rowElementType == 1) {
                // A merged cell without its own bottom border takes the bottom border of its last
                // row. Failing that, it takes the top border of the row below the merge.
                if (mergeRows > 1 && !hasBorder(styleIndex, 3)) {
                    int neighborIndex = sheet.getStyleIndex(currentRow + mergeRows - 1, colIndex);
                    if (hasBorder(neighborIndex, 3)) {
                        TextStyle textStyle = (TextStyle) attrTable.get(neighborIndex);
                        buffer.append(';');
                        buffer.append("border-bottom");
                        buffer.append(":");
                        buffer.append(borderWidthCss(textStyle.flagFourIndex, textStyle.flagFourRatio));
                        buffer.append(" ");
                        buffer.append(borderStyle(textStyle.flagFourIndex));
                        buffer.append(" ");
                        buffer.append(colorCss(textStyle.flagFourColor));
                    } else {
                        neighborIndex = sheet.getStyleIndex(currentRow + mergeRows, colIndex);
                        if (hasBorder(neighborIndex, 2) || styleHasBorder(sheet.getCellStyle(currentRow + 1, colIndex), 2)) {
                            TextStyle textStyle = (TextStyle) attrTable.get(neighborIndex);
                            // When the table has no entry for the neighbour index, the cell style
                            // at that position is used instead.
                            textStyle = textStyle == null ? sheet.getCellStyle(currentRow + 1, colIndex) : textStyle;
                            buffer.append(';');
                            buffer.append("border-bottom");
                            buffer.append(":");
                            buffer.append(borderWidthCss(textStyle.flagOneIndex, textStyle.flagOneRatio));
                            buffer.append(" ");
                            buffer.append(borderStyle(textStyle.flagOneIndex));
                            buffer.append(" ");
                            buffer.append(colorCss(textStyle.flagOneColor));
                        }
                    }
                }
                // Same rule for the right side, using the last column of the merge or the column
                // after it.
                if (cellCount > 1 && !hasBorder(styleIndex, 1)) {
                    int neighborIndex = sheet.getStyleIndex(currentRow, colIndex + cellCount - 1);
                    if (hasBorder(neighborIndex, 1)) {
                        TextStyle textStyle = (TextStyle) attrTable.get(neighborIndex);
                        buffer.append(';');
                        buffer.append("border-right");
                        buffer.append(":");
                        buffer.append(borderWidthCss(textStyle.flagThreeIndex, textStyle.flagThreeRatio));
                        buffer.append(" ");
                        buffer.append(borderStyle(textStyle.flagThreeIndex));
                        buffer.append(" ");
                        buffer.append(colorCss(textStyle.flagThreeColor));
                    } else {
                        neighborIndex = sheet.getStyleIndex(currentRow, colIndex + cellCount);
                        if (hasBorder(neighborIndex, 0) || styleHasBorder(sheet.getCellStyle(currentRow, colIndex + 1), 0)) {
                            TextStyle textStyle = (TextStyle) attrTable.get(neighborIndex);
                            textStyle = textStyle == null ? sheet.getCellStyle(currentRow, colIndex + 1) : textStyle;
                            buffer.append(';');
                            buffer.append("border-right");
                            buffer.append(":");
                            buffer.append(borderWidthCss(textStyle.flagTwoIndex, textStyle.flagTwoRatio));
                            buffer.append(" ");
                            buffer.append(borderStyle(textStyle.flagTwoIndex));
                            buffer.append(" ");
                            buffer.append(colorCss(textStyle.flagTwoColor));
                        }
                    }
                }
            }
            // A cell with its own top border writes border-top:none except in row 0. The left
            // border follows the same rule except in column 0.
            if (currentRow > 0 && hasBorder(styleIndex, 2)) {
                buffer.append(';');
                buffer.append("border-top:none");
            }
            if (colIndex > 0 && hasBorder(styleIndex, 0)) {
                buffer.append(';');
                buffer.append("border-left:none");
            }
            // Without its own bottom border, the cell shows the next row's top border as its
            // bottom.
            if (!hasBorder(styleIndex, 3)) {
                int neighborIndex = sheet.getStyleIndex(currentRow + 1, colIndex);
                if (hasBorder(neighborIndex, 2) || styleHasBorder(sheet.getCellStyle(currentRow + 1, colIndex), 2)) {
                    TextStyle textStyle = (TextStyle) attrTable.get(neighborIndex);
                    textStyle = textStyle == null ? sheet.getCellStyle(currentRow + 1, colIndex) : textStyle;
                    buffer.append(';');
                    buffer.append("border-bottom");
                    buffer.append(":");
                    buffer.append(borderWidthCss(textStyle.flagOneIndex, textStyle.flagOneRatio));
                    buffer.append(" ");
                    buffer.append(borderStyle(textStyle.flagOneIndex));
                    buffer.append(" ");
                    buffer.append(colorCss(textStyle.flagOneColor));
                }
            }
            // Without its own right border, the cell shows the next column's left border as its
            // right.
            if (!hasBorder(styleIndex, 1)) {
                int neighborIndex = sheet.getStyleIndex(currentRow, colIndex + 1);
                if (hasBorder(neighborIndex, 0) || styleHasBorder(sheet.getCellStyle(currentRow, colIndex + 1), 0)) {
                    TextStyle textStyle = (TextStyle) attrTable.get(neighborIndex);
                    textStyle = textStyle == null ? sheet.getCellStyle(currentRow, colIndex + 1) : textStyle;
                    buffer.append(';');
                    buffer.append("border-right");
                    buffer.append(":");
                    buffer.append(borderWidthCss(textStyle.flagTwoIndex, textStyle.flagTwoRatio));
                    buffer.append(" ");
                    buffer.append(borderStyle(textStyle.flagTwoIndex));
                    buffer.append(" ");
                    buffer.append(colorCss(textStyle.flagTwoColor));
                }
            }
        } else {
            if (styleIndex >= 0) {
                writeStyleBorders(styleIndex, rowElement);
            }
        }
    }
}
