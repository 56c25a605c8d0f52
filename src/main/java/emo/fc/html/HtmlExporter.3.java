package emo.fc.html;

import emo.commonkit.MeasureUtil;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.DoorsRecord;
import emo.drawing.shape.ShapeObject;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.CellUtil;
import emo.interfacekit.table.TableUtils;
import emo.editor.control.EditableObject;
import emo.book.model.SheetView;
import emo.interfaces.text.content.AttributeSet2;
import emo.interfaces.text.content.Paragraph;
import emo.simpletext.segment.TextSegment;
import emo.simpletext.edit.TextRun;
import emo.style.IntArrayList;
import emo.style.TextStyle;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPDocument;
import java.util.Hashtable;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.QName;
import orge.dom4j.io.OutputFormat;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

/**
 * Converts a word-processing document into an HTML element tree. Each write method appends child
 * elements to the element it is given and logs exceptions with ShapeUtil.logException instead of
 * throwing, so a failure in one part does not stop the export.
 */
public class HtmlExporter {
    private boolean hasBookmarks;
    private Vector<Long> bookmarkStarts;
    private Vector<Long> bookmarkEnds2;
    private Vector<String> bookmarkNames2;
    private boolean spanBookmarks;
    private Vector<TextSegment> elementsCache;
    private boolean fieldsEnabled;
    private Vector<Long> fieldPositions;
    private IntArrayList cellBorderTop;
    private IntArrayList cellBorderBottom;
    private int fieldIndex;
    private int fieldDepth2;
    protected AttributeTable context;
    private boolean fixedLayout;
    private Element bodyElement;
    private BookmarkState currentField;
    private Hashtable<Long, TextSegment> charStyleByPos;
    private Vector<BookmarkState> fieldStack;
    private Element headElement;
    private VmlShapeWriter cachedDrawingWriter;
    private boolean hasNumbering;
    private WPDocument document;
    private DoorsRecord attributeModel;
    private AttributeStyleManager attrHelper;
    private HtmlExporter3 namespaces;
    private OutputFormat outputFormat;
    private byte alignment;
    private CellRange[] cellBorders;
    private long currentOffset;
    private int exportMode;
    private CharStyleConverter exportState;
    private Element currentElement;
    private Vector<Long> endOffsets = new Vector<Long>();

    /**
     * Rebuilds fieldPositions as a flat list of marker triples (start, separator, end), tagged 19,
     * 20 and 21 in cellBorderTop, with the segment type kept at the same index in
     * cellBorderBottom. All three lists must stay the same length and in step. fieldsEnabled
     * becomes true only when at least one triple was recorded.
     */
    private void collectFieldRanges(long startOffset, long endOffset) {
        try {
            // Cleared first so that an early return or an exception leaves fields disabled.
            this.fieldsEnabled = false;
            int size = this.elementsCache.size();
            // With an empty cache the return comes before the clears, so data from the previous
            // call stays in the lists but is ignored because fieldsEnabled is false.
            if (size < 1) {
                return;
            }
            this.fieldPositions.clear();
            this.cellBorderTop.clear();
            this.cellBorderBottom.clear();
            this.fieldIndex = 0;
            this.fieldDepth2 = 0;
            this.fieldStack.clear();

            for (int i = 0; i < size; i++) {
                TextSegment segment = elementsCache.elementAt(i);
                int lineNumber = segment.getType();
                long barRangeOffset = this.document.getPosition(segment.getStart());
                // The separator and end positions are shifted back by one, while the start
                // position is used as it is.
                long startPosition = document.getPosition(segment.getSeparator()) - 1L;
                long endPosition = document.getPosition(segment.getEnd()) - 1L;

                // Check if this segment is within the specified range
                if (barRangeOffset >= startOffset && endPosition < endOffset && endPosition > startPosition && startPosition > barRangeOffset && barRangeOffset >= 0L) {
                    int insertIndex = -1;
                    int count = this.fieldPositions.size();
                    // Searches for an insertion point among the existing markers. With fewer than
                    // two markers this loop does not run, so the new triple is appended.
                    for (int j = 0; j < (count - 1); j++) {
                        long leftBound = this.fieldPositions.elementAt(j);
                        long rightBound = this.fieldPositions.elementAt(j + 1);

                        // The new segment ends before the first marker, so it goes in front of
                        // everything.
                        if (j == 0 && endPosition < leftBound) {
                            insertIndex = j;
                            break;
                        } else if (barRangeOffset > leftBound && endPosition < rightBound) {
                            insertIndex = j + 1;
                            break;
                        }
                    }

                    // Each triple takes three consecutive slots starting at insertIndex, with the
                    // same slot used in all three parallel lists.
                    if (insertIndex >= 0) {
                        // Insert at the found index
                        this.fieldPositions.insertElementAt(barRangeOffset, insertIndex);
                        this.cellBorderTop.insert(19, insertIndex);
                        this.cellBorderBottom.insert(lineNumber, insertIndex);

                        this.fieldPositions.insertElementAt(startPosition, insertIndex + 1);
                        this.cellBorderTop.insert(20, insertIndex + 1);
                        this.cellBorderBottom.insert(lineNumber, insertIndex + 1);

                        this.fieldPositions.insertElementAt(endPosition, insertIndex + 2);
                        this.cellBorderTop.insert(21, insertIndex + 2);
                        this.cellBorderBottom.insert(lineNumber, insertIndex + 2);
                    } else {
                        // Append to the end
                        this.fieldPositions.addElement(barRangeOffset);
                        this.fieldPositions.addElement(startPosition);
                        this.fieldPositions.addElement(endPosition);

                        this.cellBorderTop.append(19);
                        this.cellBorderTop.append(20);
                        this.cellBorderTop.append(21);
                        this.cellBorderBottom.append(lineNumber);
                        this.cellBorderBottom.append(lineNumber);
                        this.cellBorderBottom.append(lineNumber);
                    }
                    // Keyed by the adjusted end position. A later segment with the same end
                    // position replaces the earlier entry.
                    this.charStyleByPos.put(endPosition, segment);
                }
            }

            if (this.fieldPositions.size() >= 3) {
                this.fieldsEnabled = true;
            }
        } catch (Exception e) {
            this.fieldsEnabled = false;
            ShapeUtil.logException(e);
        }
    }

    private void writePageStyle(Paragraph para) {
        // Writes the stylesheet rule for the default page. The style attribute is added only if
        // the section conversion produced at least one property, so an empty rule gets no style.
        Element pageStyleElement = this.bodyElement.addSpeicalElement("@page", (short) 20);
        DefaultIValue pageAtts = new DefaultIValue(true);
        this.exportState.applySectionAttributes(para, pageAtts);
        if (pageAtts.size() > 0) {
            pageAtts.setQuoteStrategy(2);
            pageStyleElement.add(new CompoundAttribute("style", pageAtts));
        }
    }

    private void writeSection(Paragraph para, int sectionIndex) {
        // Each section gets a named page rule "@page SectionN" and a "div.SectionN" rule that
        // refers to it through the page attribute. The two names must match for the div to use
        // that page setup.
        Element sectionPageElement = this.bodyElement.addSpeicalElement("@page Section" + sectionIndex, (short) 20);
        DefaultIValue sectionAtts = new DefaultIValue(true);
        this.exportState.addPageSetup(para.getAttributes(), sectionAtts);
        if (sectionAtts.size() > 0) {
            sectionAtts.setQuoteStrategy(2);
            sectionPageElement.add(new CompoundAttribute("style", sectionAtts));
        }
        Element sectionDivElement = this.bodyElement.addSpeicalElement("div.Section" + sectionIndex, (short) 20);
        sectionDivElement.addAttribute("page", "Section" + sectionIndex);
        DefaultIValue divAtts = new DefaultIValue(true);
        int columnCount = CellUtil.getColumnCount(para, this.document);
        // The section's column count is passed along with the other attributes written into the
        // div rule.
        this.exportState.addNoteAttributes(para.getAttributes(), divAtts, columnCount, false);
        if (divAtts.size() > 0) {
            divAtts.setQuoteStrategy(2);
            sectionDivElement.add(new CompoundAttribute("style", divAtts));
        }
    }

    /**
     * Appends the non-null field segments found for key segSize to segments. Both an empty count
     * and a null array leave the list unchanged.
     */
    private void collectFieldsAt(Vector<TextSegment> segments, int segSize) {
        try {
            int count = attributeModel.getFieldCount(segSize);
            if (count < 1) {
                return;
            }
            Object[] fields = attributeModel.getFields(segSize);
            if (fields == null) {
                return;
            }
            // Iterates up to the reported count, not up to the array length. The code assumes the
            // array holds at least count entries, otherwise the exception is caught and logged.
            for (int i = 0; i < count; i++) {
                TextSegment segment = (TextSegment) fields[i];
                if (segment != null) {
                    segments.add(segment);
                }
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    private void writeHead(Element element) {
        this.headElement = element.addElement("head");
        // The head content is written before the stylesheet, so the style rules come after it
        // inside head.
        writeHead2(this.headElement);
        writeStyleSheet();
    }

    /**
     * Emits an anchor for each bookmark that starts at offset. bookmarkStarts, bookmarkEnds2 and
     * bookmarkNames2 are parallel and indexed together.
     */
    private void writeBookmarks(Element element, long offset) {
        int i = 0;
        try {
            while (i <= bookmarkStarts.size() - 1) {
                long startPos = this.bookmarkStarts.elementAt(i);
                long endPos = this.bookmarkEnds2.elementAt(i);
                if (startPos == offset) {
                    // Inside a table, or when spanBookmarks is set, a SPAN with an mso-bookmark
                    // style is written instead of an a name anchor.
                    if (!exportState.inTable && !this.spanBookmarks) {
                        Element bookmarkLink = element.addElement("a");
                        bookmarkLink.addAttribute("name", this.bookmarkNames2.elementAt(i));
                    } else {
                        Element bookmarkSpan = element.addElement("SPAN");
                        DefaultIValue bookmarkAtts = new DefaultIValue();
                        bookmarkAtts.addAttribute("mso-bookmark", bookmarkNames2.elementAt(i));
                        bookmarkSpan.add(new CompoundAttribute("style", bookmarkAtts));
                    }
                    // A zero-length bookmark is finished once it has been written, so all three
                    // entries are removed. The continue skips i++ because the next entry has moved
                    // into slot i.
                    if (startPos == endPos) {
                        bookmarkNames2.removeElementAt(i);
                        bookmarkStarts.removeElementAt(i);
                        bookmarkEnds2.removeElementAt(i);
                        continue;
                    }
                }
                i++;
            }
            // Once no bookmarks remain, hasBookmarks is cleared.
            if (bookmarkEnds2.size() == 0) {
                hasBookmarks = false;
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    private void writeCell(Element rowElement, DoorsRecord source, SheetView sheet, int row, int column, int rowHeight, int colWidth,
                           TextStyle contentStyle, CellRange span, float width, boolean percentWidth, boolean paragraphCellFlag,
                           String paddingStr, TextStyle parenStyle) {

        Element cellElement = rowElement.addElement("td");
        DefaultIValue cellAtts = new DefaultIValue();
        cellAtts.setQuoteStrategy(2);
        try {
            if (width > 0.0F) {
                // The width is given in points and converted to pixels for the HTML width
                // attribute. For example, 72 points at 1.333 pixels per point gives 96.
                cellElement.addAttribute("width", Integer.toString(Math.round(MeasureUtil.pixelsPerPoint * width)));
            }
            int widthVal = sheet.getAttributeValue(row, column, 16265);
            // 2147483647 (Integer.MAX_VALUE) and values of zero or less mean there is no width, so
            // no width is written.
            if (widthVal != 2147483647 && widthVal > 0) {
                if (percentWidth) {
                    // A percentage width is stored in thousandths of a percent and capped at 100%.
                    // For example, 52500 becomes 52.5% in the CSS and is rounded to 53% in the
                    // width attribute.
                    widthVal = widthVal > 100000 ? 100000 : widthVal;
                    float widthPct = widthVal / 1000.0F;
                    cellAtts.addAttribute("width", widthPct + "%");
                    cellElement.addAttribute("width", Math.round(widthPct) + "%");
                } else {
                    int twips = CellUtil.toMilliPoints(widthVal);
                    // The width is capped at 1584000 milli-points, which is 1584pt, and then
                    // written in points.
                    twips = twips > 1584000 ? 1584000 : twips;
                    cellAtts.addAttribute("width", twips / 1000.0F + "pt");
                }
            }

            // lastCol and lastRow are exclusive bounds of the cell's area, widened by colspan and
            // rowspan. They are passed to the border logic.
            int lastCol = column + 1;
            int lastRow = row + 1;
            if (span != null) {
                int colspan = span.getColumnCount();
                if (colspan > 1) {
                    cellElement.addAttribute("colspan", Integer.toString(colspan));
                    lastCol = column + colspan;
                }
                int rowSpan = span.getRowCount();
                if (rowSpan > 1) {
                    cellElement.addAttribute("rowspan", Integer.toString(rowSpan));
                    lastRow = row + rowSpan;
                }
            }
            // nowrap is written unless keepTogether is explicitly set to true. A missing flag also
            // produces nowrap.
            if (contentStyle.hasKeepTogether) {
                if (!contentStyle.keepTogether) {
                    cellElement.addAttribute("nowrap", "");
                }
            } else {
                cellElement.addAttribute("nowrap", "");
            }

            int contentType = 0;
            if (contentStyle.hasTextDirection) {
                contentType = contentStyle.textDirection;
            } else if (parenStyle != null && parenStyle.hasTextDirection) {
                contentType = parenStyle.textDirection;
            }
            // Values 0, 1 and anything else map to top, middle and bottom. The cell's own style is
            // checked before parenStyle.
            String valignAlignment = contentType == 0 ? "top" : (contentType == 1 ? "middle" : "bottom");
            cellElement.addAttribute("valign", valignAlignment);
            applyBackground(cellAtts, contentStyle);
            this.writeCellBorders(cellAtts, contentStyle, parenStyle, column, row, colWidth, rowHeight, source,
                    paragraphCellFlag, lastCol, lastRow);

            int kerning = sheet.getAttributeValue(row, column, 16267);
            StringBuffer paddingBuffer;
            // When the attribute is 0, the four padding sides are built from the style and the
            // sides that are missing become "0". Otherwise the padding string passed in by the
            // caller is used, if it is not empty.
            if (kerning == 0) {
                paddingBuffer = new StringBuffer();
                String indent = contentStyle.hasKerning ? Float.toString(CellUtil.toMilliPoints(contentStyle.kerning) / 1000.0F) : "0";
                paddingBuffer.append(indent).append("pt").append(" ");
                String scale = contentStyle.hasScale ? Float.toString(CellUtil.toMilliPoints(contentStyle.scale) / 1000.0F) : "0";
                paddingBuffer.append(scale).append("pt").append(" ");
                String offset = contentStyle.hasOffset ? Float.toString(CellUtil.toMilliPoints(contentStyle.offset) / 1000.0F) : "0";
                paddingBuffer.append(offset).append("pt").append(" ");
                String rotation = contentStyle.hasRotation ? Float.toString(CellUtil.toMilliPoints(contentStyle.rotation) / 1000.0F) : "0";
                paddingBuffer.append(rotation).append("pt");
                cellAtts.addAttribute("padding", paddingBuffer.toString());
            } else if (paddingStr != null && paddingStr.length() > 0) {
                cellAtts.addAttribute("padding", paddingStr);
            }

            if (contentStyle.hasHideFlag && contentStyle.hidden) {
                cellAtts.addAttribute("text-fit", "100%");
            }

            // Writing direction or rotation comes from the cell's style. parenStyle is used only
            // when the cell's style has no value, and unknown codes write nothing.
            if (contentStyle.hasCharset) {
                if (contentStyle.charset == 1) {
                    cellAtts.addAttribute("layout-flow", "vertical-ideographic");
                } else if (contentStyle.charset == 4) {
                    cellAtts.addAttribute("layout-flow", "horizontal-ideographic");
                } else if (contentStyle.charset == 2) {
                    cellAtts.addAttribute("mso-rotate", "90");
                } else if (contentStyle.charset == 3) {
                    cellAtts.addAttribute("mso-rotate", "-90");
                }
            } else if (parenStyle != null && parenStyle.hasCharset) {
                if (parenStyle.charset == 1) {
                    cellAtts.addAttribute("layout-flow", "vertical-ideographic");
                } else if (parenStyle.charset == 4) {
                    cellAtts.addAttribute("layout-flow", "horizontal-ideographic");
                } else if (parenStyle.charset == 2) {
                    cellAtts.addAttribute("mso-rotate", "90");
                } else if (parenStyle.charset == 3) {
                    cellAtts.addAttribute("mso-rotate", "-90");
                }
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        } finally {
            // The style attribute is attached even after an exception, so the td always gets
            // whatever was gathered before the failure.
            cellElement.add(new CompoundAttribute("style", cellAtts));
        }

        // The cell content is written outside the try block, so an exception here is not caught by
        // this method.
        writeComposeElement(cellElement, TableUtils.getCellValue(sheet, row, column), source);
    }

    private void writeShape(Element parentElement, ShapeObject shape, String shapeName) {
        Element groupshapeElement = parentElement.addElement(new QName("SHAPE", this.namespaces.vmlNs));
        groupshapeElement.addAttribute("type", "#_x0000_t75");
        groupshapeElement.addAttribute("id", "_x0000_s" + 1001026);
        groupshapeElement.addAttribute("filled", "f");

        DefaultIValue groupshapeAtts = new DefaultIValue();
        groupshapeAtts.addAttribute("text-indent", "0");
        // Shape sizes are in pixels and are converted to points for VML. For example, 96 pixels at
        // 1.333 pixels per point gives 72pt.
        groupshapeAtts.addAttribute("width", shape.getWidth() / MeasureUtil.pixelsPerPoint + "pt");
        groupshapeAtts.addAttribute("height", shape.getHeight() / MeasureUtil.pixelsPerPoint + "pt");

        groupshapeElement.add(new CompoundAttribute("STYLE", groupshapeAtts));

        Element imageDataElement = groupshapeElement.addElement(new QName("IMAGEDATA", this.namespaces.vmlNs));
        imageDataElement.addAttribute("src", shapeName);

        Element strokeElement = groupshapeElement.addElement(new QName("STROKE", this.namespaces.vmlNs));
        strokeElement.addAttribute("on", "f");

        Element wrapElement = groupshapeElement.addElement(new QName("wrap", this.namespaces.wordNs));
        wrapElement.addAttribute("type", "none");
    }

    private void writeEditableObject(Element element, EditableObject shape) {
        try {
            VmlShapeWriter shapeWriter;
            // In mode 5 without fixed layout, each shape gets a new standalone writer. Otherwise
            // one cached writer is reused and re-initialised before each use, so it must not keep
            // state from the previous shape.
            if (this.exportMode == 5 && !this.fixedLayout) {
                shapeWriter = new VmlShapeWriter(this.hasNumbering ? 8 : 2, this.namespaces, this);
                shapeWriter.standalone = true;
            } else {
                if (this.cachedDrawingWriter == null) {
                    this.cachedDrawingWriter = new VmlShapeWriter(this.hasNumbering ? 8 : 2, this.namespaces, this);
                } else {
                    this.cachedDrawingWriter.init(this.hasNumbering ? 8 : 2, this.namespaces, this);
                }
                shapeWriter = this.cachedDrawingWriter;
            }
            // Shapes are resized in modes 3 and 4, and in any other mode only when the layout is
            // fixed.
            boolean needResize = this.exportMode == 3 || this.exportMode == 4 ? true : this.fixedLayout;
            shapeWriter.writeShape(element, shape, needResize);
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    private void writeRuby(Element element, AttributeSet2 paraAttrs, String rubyText) {
        try {
            TextRun rubyRun = attrHelper.getPinYin(paraAttrs);
            String phonetic = rubyRun.getText();
            int align = rubyRun.getAlignment();
            com.android.a.a.g color = rubyRun.getColor(context);
            // When the ruby run has no color, the font color is used, taking the current character
            // attributes into account when they exist.
            if (color == null) {
                if (exportState.charAttributes != null) {
                    color = attrHelper.getFontColor(paraAttrs, exportState.charAttributes);
                } else {
                    color = attrHelper.getFontColor(paraAttrs);
                }
            }
            String fontName = rubyRun.getFontName(context);
            float fontSize = rubyRun.getFontSize(context);
            // Alignment code 1 means left and 2 means right. Any other value is centered.
            String alignment = "center";
            if (align == 1) {
                alignment = "left";
            } else if (align == 2) {
                alignment = "right";
            }

            Element paragraphElement = addParagraphElement(element, paraAttrs, true);
            if (exportState.inTable2) {
                paragraphElement.addAttribute("dir", "ltr");
            }
            Element rubyElement = paragraphElement.addElement("RUBY");

            DefaultIValue rubyAtts = new DefaultIValue();
            rubyAtts.addAttribute("ruby-align", alignment);
            rubyElement.add(new CompoundAttribute("style", rubyAtts));
            rubyElement.addText(rubyText, false);

            // The rp parentheses show the phonetic text inline for browsers that do not support
            // ruby.
            rubyElement.addElement("rp").addText("(", false);
            Element rtElement = rubyElement.addElement("rt");

            DefaultIValue rtAtts = new DefaultIValue();
            rtAtts.setQuoteStrategy(2);
            rtAtts.addAttribute("font-size", String.valueOf(fontSize) + "pt");
            rtAtts.addAttribute("font-family", fontName);
            // "windowtext" is passed as the fallback color value.
            String colorStr = StyleParser.colorToString(color, "windowtext");
            rtAtts.addAttribute("color", colorStr);
            rtElement.add(new CompoundAttribute("style", rtAtts));
            rtElement.addText(phonetic, false);

            rubyElement.addElement("rp").addText(")", false);
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

}
