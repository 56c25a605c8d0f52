package emo.fc.html;

import emo.book.common.CommentItem;
import app.table.model.TableModel;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.book.model.Workbook;
import emo.book.text.attr.AttributeSet2;
import emo.book.text.attr.Paragraph;
import emo.commonkit.MeasureUtil;
import emo.commonkit.link.FileLink;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.fc.loader.GrowableCharBuffer;
import emo.fc.para.CellUtil;
import emo.fc.convert.ShapeUtil;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextRangeElement;
import emo.simpletext.segment.TextSegment;
import emo.style.IntArrayList;
import emo.style.TextStyle;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.io.OutputFormat;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

public class HtmlExporter {

    private boolean inField;
    private int fieldDepth;
    private Vector<Long> beginPositions;
    private Vector<Long> bookmarkEnds;
    private Vector<String> bookmarkNames;
    private boolean hasBookmarks;
    private Vector<Long> bookmarkStarts;
    private Vector<Long> bookmarkEnds2;
    private Vector<Long> bookmarkStarts2;
    private Vector<Long> bookmarkEnds3;
    private Vector<String> bookmarkNames2;
    private Vector<String> fieldStrings;
    private boolean inFieldCode;
    private boolean skipNextField;
    private FileLink currentLink;
    private Vector<TextSegment> elementsCache;
    private boolean fieldsEnabled;
    private Vector<Long> fieldPositions;
    private IntArrayList cellBorderTop;
    private IntArrayList cellBorderBottom;
    private int fieldIndex;
    private int fieldDepth2;

    protected AttributeTable context;
    private Vector<Long> commentRefStarts;
    private Vector<Long> commentEnds;
    private Vector<Long> annotationStarts;
    private Vector<Long> annotationEnds;
    private IntArrayList annotationIds;
    private IntArrayList bookmarkIndex;
    private IntArrayList commentBorderBottom;
    private Vector<CommentItem> commentElements;
    private TreeSet<Long> bookmarkSet;
    private ArrayList<Long> commentAnchors;
    private HashMap<Integer, String> commentLabels;

    private Vector<String> fieldTextParts;
    private int footnoteIndex;
    private int endnoteIndex;
    private int bodyFontAttr;
    private int columnIndex;
    private Calendar calendar;

    private boolean fixedLayout;

    private Element bodyElement;
    private int maxStyleIndex;
    private int generatedStyleCount;

    private boolean inHeader;
    private boolean inFooter;
    private boolean inTextBox;

    private ParaState currentField;
    private Hashtable<Long, TextSegment> charStyleByPos;
    private Vector<ParaState> fieldStack;

    private boolean hasPendingRuns;
    private Vector<String> pendingNames;
    @SuppressWarnings("unused")
    private FileLink fontBorder;
    private boolean hasCaption;
    private boolean hasSummary;
    private boolean hasPendingParagraph;
    private int savedLevel;
    private int savedNestingDepth;
    private ParaState currentShape;
    private boolean hasFieldSupport;
    private boolean floatingObject;
    
    private boolean anchorLocked;
    
    private boolean commentsActive;
    
    private Element headElement;
    private int footnoteCount;
    private int endnoteCount;
    
    private boolean footnotePending;
    
    private boolean endnotePending;
    
    private int borderWidth;
    private int borderSpacing;
    private boolean noStyles;

    private TableModel currentTableView;
    private TableCursor docStyle;
    private VmlShapeWriter cachedDrawingWriter;
    private boolean pendingBorder;
    private Element currentBorderSpan;
    private Element pendingBorderElement;
    private short[] pendingShorts;
    private byte alignmentCode;
    private boolean inEquation;
    
    private int outlineLevel;
    private WPDocument document;
    private DoorsRecord bodyDoor;
    
    private DoorsRecord attributeModel;
    private DoorsDocument bookHolder;
    private Workbook book;
    private AttributeStyleManager attrHelper;
    private HtmlExporter3 namespaces;
    private String outputPath;
    private FileOutputStream output;
    private OutputFormat outputFormat;
    private byte alignment;
    private CellRange[] cellBorders;
    
    private long rangeStart;
    private long rangeEnd;
    private long position;
    
    private long currentOffset;
    private int exportMode;
    private int index;
    private CharStyleConverter exportState;
    private boolean aborted;
    
    private boolean inParagraph;

    private TextRangeElement currentRange;

    private TextRangeElement prevRange;

    private Element currentElement;

    private int lastFieldIndex = -1;

    private int endRowIndex = -1;

    private long lastBookmarkPosition = -1L;

    private Vector<String> bookmarks = new Vector<>();
    
    private Vector<Long> pendingPositionsA = new Vector<>();
    private Vector<Long> pendingPositionsB = new Vector<>();
    private Vector<Long> pendingPositionsC = new Vector<>();
    private Vector<Long> endOffsets = new Vector<>();
    private Vector<String> savedNames = new Vector<>();
    @SuppressWarnings("unused")
    private Vector<String> pendingNamesB = new Vector<>();
    private Vector<Long> pendingLongs = new Vector<>();
    private IntArrayList savedLevelCounters = new IntArrayList();
    
    @SuppressWarnings("unused")
    private IntArrayList frameStyles = new IntArrayList();
    private Vector<ParaState> fieldStackCopy = new Vector<>();
    private IntHashtable2 blockAttributes = new IntHashtable2(24);
    private GrowableCharBuffer textBuffer = new GrowableCharBuffer();
    private Vector<Paragraph> footnoteElements = new Vector<>();
    private Vector<Paragraph> endnoteElements = new Vector<>();
    private long lastCharPos = -1L;

    private int findCellColumnBackward(int startCol, int row, int minCol, int beforeAll, int afterFirst, SheetView view) {
        for (int col = beforeAll + 1; col >= minCol; col--) {
            if (TableUtils.getCellValue(view, row, col) != null || (col < afterFirst && col == startCol)) {
                return col;
            }
        }
        return minCol;
    }

    private int findCellColumnForward(int row, int startCol, int endCol, SheetView view) {
        for (int col = startCol; col <= endCol; col++) {
            if (TableUtils.getCellValue(view, row, col) != null) {
                return col;
            }
        }
        return startCol;
    }

    private String formatDateField(String fieldText) {
        try {
            String trimmed = fieldText.trim();
            if (trimmed.toUpperCase().endsWith("\\* MERGEFORMAT")) {
                // The suffix "\* MERGEFORMAT" is exactly 14 characters, so this strips it whatever
                // its case, since only the upper-cased copy was tested. For example, "DATE \@
                // "d/M" \* mergeformat" becomes "DATE \@ "d/M"".
                trimmed = trimmed.substring(0, trimmed.length() - 14).trim();
            }
            StringBuffer sb = new StringBuffer();
            int atIdx = trimmed.indexOf("\\@");
            if (atIdx >= 0) {
                // A switch at the very start has no leading field name, so a space is put in front
                // to keep the prefix passed to the formatter non-empty before the switch.
                if (atIdx == 0) {
                    sb.append(" ");
                }
                // The index is moved past the two characters of the switch, so the prefix keeps
                // "\@" and the format part starts right after it.
                atIdx += 2;
                sb.append(trimmed.substring(0, atIdx) + " ");
                String fmtPart = trimmed.substring(atIdx).trim();
                // Only one surrounding quote is removed from each end. A picture with no quotes is
                // passed on unchanged apart from trimming.
                if (fmtPart.startsWith("\"")) {
                    fmtPart = fmtPart.substring(1);
                }
                if (fmtPart.endsWith("\"")) {
                    fmtPart = fmtPart.substring(0, fmtPart.length() - 1);
                }
                // fieldText is replaced only when a "\@" switch exists. Otherwise, or when any
                // step throws, the original text is returned unchanged.
                fieldText = CellUtil.formatDateCode(sb.toString(), fmtPart.trim());
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
        return fieldText;
    }

    // Writes the table's style attribute; returns the padding text, or null when no side has padding
    private String buildTableStyle(Element tableEl, DoorsRecord tableDoor, SheetView view, int alignment, int[] padding, AttributeSet2 attrs, TableModel model, boolean floating, boolean hasPadding, boolean isCurrentColumn) {
        // The style attribute is attached in the finally block, so the table always gets whatever
        // style entries were added before an exception, even a partial set.
        DefaultIValue style = new DefaultIValue();
        style.setQuoteStrategy(2);
        Integer leftMargin = (Integer) tableDoor.getAttribute(203, 10);
        float marginPt = 0.0F;
        if (leftMargin != null) {
            // Lengths read from the table record go through convertLength and are divided by 1000
            // to give points. The same scale is used for spacing, width, row height and padding
            // below.
            marginPt = CellUtil.convertLength(leftMargin.intValue()) / 1000.0F;
        }
        String padStr = null;
        try {
            if (attrHelper.getDirection(attrs) == 1) {
                tableEl.addAttribute("dir", "rtl");
                style.addAttribute("mso-table-dir", "bidi");
            }
            
            // Only a left-aligned table gets a margin here. A non-zero margin is written again
            // with a "pt" unit further down when the table is not floating, and that later value
            // replaces this unitless one if addAttribute overwrites the key.
            if (alignment == 0 && !attrHelper.isNeedRaoPai(attrs)) {
                style.addAttribute("margin-left", Float.toString(marginPt));
            }
            
            tableEl.addAttribute("border", Integer.toString(1));
            style.addAttribute("border", "none");
            
            Integer cellSpacing = (Integer) tableDoor.getAttribute(203, 0);
            // A missing or zero spacing collapses the borders. Any other value keeps separate
            // borders and writes the spacing in both points and pixels.
            if (cellSpacing == null || cellSpacing.intValue() == 0) {
                tableEl.addAttribute("cellspacing", "0");
                style.addAttribute("border-collapse", "collapse");
            } else {
                float spacingPt = CellUtil.convertLength(cellSpacing.intValue()) / 1000.0F;
                // A stored spacing of -1 is treated as zero points, so it yields mso-cellspacing
                // "0.0pt" and cellspacing "0" rather than collapsing the borders.
                if (cellSpacing.intValue() == -1) {
                    spacingPt = 0.0F;
                }
                
                if (spacingPt >= 0.0F) {
                    style.addAttribute("mso-cellspacing", spacingPt + "pt");
                    // The HTML attribute needs whole pixels. For example, 1.5pt at 1.333 pixels
                    // per point rounds to 2.
                    tableEl.addAttribute("cellspacing", Integer.toString(Math.round(spacingPt * MeasureUtil.pixelsPerPoint)));
                }
            }

            Integer autoFit = (Integer) tableDoor.getAttribute(203, 6);
            if (autoFit != null && autoFit.intValue() == 0) {
                style.addAttribute("mso-table-layout-alt", "fixed");
            }
            
            // When the sheet view's style id has no entry, the border style is built from the
            // table record instead, so the border writer gets a style in either case.
            TextStyle re = this.docStyle.getStyle(view.getTableStyleId());
            if (re == null) {
                re = CellUtil.getTableBorder(tableDoor);
            }
            
            this.exportState.writeTableBorders(style, re, isCurrentColumn);
            // The style is looked up again here without the fallback, so applyBorderStyle may
            // receive null while writeTableBorders above got the fallback.
            TextStyle textStyle = this.docStyle.getStyle(view.getTableStyleId());
            applyBorderStyle(style, textStyle);
            
            String hAlign = null;
            // A floating table is positioned through the mso-table-left and mso-table-top entries
            // below, so it gets no HTML align attribute.
            if (!floating && alignment > 0) {
                tableEl.addAttribute("align", (alignment == 1) ? "center" : "right");
            }
            
            tableEl.addAttribute("cellpadding", "0");
            
            if (hasPadding) {
                Integer tableWidth = (Integer) tableDoor.getAttribute(203, 5);
                if (tableWidth != null) {
                    int width = tableWidth.intValue();
                    Object wtype = tableDoor.getAttribute(203, 8);
                    if (wtype != null && ((Integer) wtype).intValue() == 1) {
                        // Percent widths are stored times 1000 and capped at 600%. For example,
                        // 50000 gives "50.0%" in the style and "50%" on the element.
                        float widthPct = width / 1000.0F;
	                    if (widthPct > 600.0F) {
	                    	widthPct = 600.0F;
	                    }
	                    style.addAttribute("width", widthPct + "%");
	                    tableEl.addAttribute("width", Math.round(widthPct) + "%");
                    } else if (width > 0) {
                        float widthPt = CellUtil.convertLength(width) / 1000.0F;
                        // Absolute widths are capped at 1584pt before being written in points and,
                        // rounded, in pixels. A zero or negative width writes no width at all.
                        if (widthPt > 1584.0F) {
                            widthPt = 1584.0F;
                        }
                        style.addAttribute("width", widthPt + "pt");
                        tableEl.addAttribute("width", Integer.toString(Math.round(widthPt * MeasureUtil.pixelsPerPoint)));
                    }
                }
            }
            
            if (padding != null) {
                // The CSS shorthand order is top, right, bottom, left, so slots 0, 3, 2 and 1 are
                // read in that order. Each non-positive side prints as "0pt".
                String padText = new StringBuffer()
                    .append((padding[0] > 0) ? Float.toString(padding[0] / 1000.0F) : "0").append("pt")
                    .append(" ")
                    .append((padding[3] > 0) ? Float.toString(padding[3] / 1000.0F) : "0").append("pt")
                    .append(" ")
                    .append((padding[2] > 0) ? Float.toString(padding[2] / 1000.0F) : "0").append("pt")
                    .append(" ")
                    .append((padding[1] > 0) ? Float.toString(padding[1] / 1000.0F) : "0").append("pt")
                    .toString();
                style.addAttribute("mso-padding-alt", padText);
                // mso-padding-alt is still written when every side is zero, but the caller then
                // gets null to show that no padding is needed.
                if (padding[0] <= 0 && padding[1] <= 0 && padding[2] <= 0 && padding[3] <= 0) {
                    padText = null;
                }
                padStr = padText;
            }
            
            if (!floating) {
                if (marginPt != 0.0F && alignment == 0) {
                    style.addAttribute("margin-left", marginPt + "pt");
                }
            } else if (Integer.valueOf(1).equals(tableDoor.getAttribute(203, 11))) {
                byte horAlignTo = model.getHorAlignTo();
                style.addAttribute("mso-table-anchor-horizontal", (horAlignTo == 0) ? "margin" : ((horAlignTo == 1) ? "page" : "column"));
                
                byte verAlignTo = model.getVerAlignTo();
                style.addAttribute("mso-table-anchor-vertical", (verAlignTo == 0) ? "margin" : ((verAlignTo == 1) ? "page" : "paragraph"));

                byte horAlignType = model.getHorAlignType();
                if (horAlignType == -1) {
                    // A position type of -1 means an explicit offset, so the pixel X is turned
                    // into points instead of a keyword.
                    hAlign = model.getX() / MeasureUtil.pixelsPerPoint + "pt";
                } else if (horAlignType == 1) {
                    hAlign = "center";
                } else if (horAlignType == 2) {
                    hAlign = "right";
                } else if (horAlignType == 3) {
                    hAlign = "inside";
                } else if (horAlignType == 4) {
                    hAlign = "outside";
                } else {
                    hAlign = "left";
                }
                style.addAttribute("mso-table-left", hAlign);

                byte verAlignType = model.getVerAlignType();
                String vAlign = null;
                // When the vertical anchor is 2, the offset is always written, whatever the
                // alignment type. The extra 0.05pt is added to the converted Y.
                if (verAlignType == -1 || verAlignTo == 2) {
                    vAlign = model.getY() / MeasureUtil.pixelsPerPoint + 0.05F + "pt";
                } else if (verAlignType == 0) {
                    vAlign = "top";
                } else if (verAlignType == 1) {
                    vAlign = "middle";
                } else if (verAlignType == 2) {
                    vAlign = "bottom";
                } else if (verAlignType == 3) {
                    vAlign = "inside";
                } else if (verAlignType == 4) {
                    vAlign = "outside";
                } else {
                    vAlign = "top";
                }
                style.addAttribute("mso-table-top", vAlign);
                
                float levelLeft = model.getLevelLeft();
                // Side distances are written only when positive, and converted from pixels to
                // points.
                if (levelLeft > 0.0F) {
                    style.addAttribute("mso-table-lspace", levelLeft / MeasureUtil.pixelsPerPoint + "pt");
                }
                
                float levelRight = model.getLevelRight();
                if (levelRight > 0.0F) {
                    style.addAttribute("mso-table-rspace", levelRight / MeasureUtil.pixelsPerPoint + "pt");
                }
                
                float levelUp = model.getLevelUp();
                if (levelUp > 0.0F) {
                    style.addAttribute("mso-table-tspace", levelUp / MeasureUtil.pixelsPerPoint + "pt");
                }
                
                float levelDown = model.getLevelDown();
                if (levelDown > 0.0F) {
                    style.addAttribute("mso-table-bspace", levelDown / MeasureUtil.pixelsPerPoint + "pt");
                }
                
                if (!model.isAllowOverlap()) {
                    style.addAttribute("mso-table-overlap", "never");
                }
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        } finally {
            CompoundAttribute attr = new CompoundAttribute("style", style);
            tableEl.add(attr);
        }
        
        return padStr;
    }

    private Element addBlockElement(Element parent, int styleId) {
        String tag;
        switch (styleId) {
            case 96:
                tag = "address";
                break;
            case 101:
                tag = "pre";
                break;
            case 1: tag = "h1"; break;
            case 2: tag = "h2"; break;
            case 3: tag = "h3"; break;
            case 4: tag = "h4"; break;
            case 5: tag = "h5"; break;
            case 6: tag = "h6"; break;
            default: tag = "p"; break;
        }
        return parent.addElement(tag);
    }

    private Element addTableRow(Element table, int rowIndex, SheetView view, DefaultIValue style) {
        Element el = table.addElement("tr");
        try {
            // The returned value is compared only against 0, and only that value adds
            // page-break-inside:avoid.
            int keepRows = view.getRowAttribute(rowIndex, 16261);
            switch (keepRows) {
                case 0: style.addAttribute("page-break-inside", "avoid"); break;
            }

            int height = view.getRowAttribute(rowIndex, 16260);
            // Integer.MAX_VALUE is treated like an unset height, so no height is written. The
            // height rule is looked up only when a height is written.
            if (height > 0 && height != Integer.MAX_VALUE) {
                style.addAttribute("height", CellUtil.convertLength(height) / 1000.0F + "pt");

                int rule = view.getRowAttribute(rowIndex, 16269);
                switch (rule) {
                    case 1:
                        style.addAttribute("mso-height-rule", "exactly");
                        break;
                }
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
        return el;
    }

    private Element addBookmarkSpans(Element parent, long pos, long modelIndex) {
        try {
            writeBookmarks2(parent, pos);
            writeBookmarks(parent, pos);
            // Each matching bookmark wraps the content in one more nested SPAN, and the innermost
            // span becomes the returned parent. The three vectors are parallel and must stay the
            // same length.
            for (int i = 0; i < bookmarkEnds2.size(); i++) {
                long startPos = bookmarkStarts.elementAt(i).longValue();
                long endPos = bookmarkEnds2.elementAt(i).longValue();
                if (endPos > startPos && startPos <= pos && endPos >= modelIndex) {
                    Element span = parent.addElement("SPAN");
                    DefaultIValue spanStyle = new DefaultIValue();
                    spanStyle.addAttribute("mso-bookmark", bookmarkNames2.elementAt(i));
                    span.add(new CompoundAttribute("style", spanStyle));
                    parent = span;
                    // A bookmark that ends at the last recorded position is moved to the finished
                    // list and removed from all three parallel vectors together.
                    if (endPos == lastBookmarkPosition) {
                        bookmarks.add(bookmarkNames2.elementAt(i));
                        bookmarkNames2.removeElementAt(i);
                        bookmarkStarts.removeElementAt(i);
                        bookmarkEnds2.removeElementAt(i);
                        // the following entry has moved into slot i
                        i--;
                    }
                }
            }
            // Once no open bookmarks remain, the flag lets later calls skip bookmark work.
            if (bookmarkEnds2.size() == 0) {
                hasBookmarks = false;
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
        return parent;
    }

    private Element addCommentMarkers(Element parent, long pos, Paragraph para, String text) {
        // Every comment that starts after pos opens another nested continuation SPAN. Its number
        // is the matching bookmarkIndex entry plus one, so the vectors must stay aligned.
        int size = annotationStarts.size();
        long commentId;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                commentId = annotationStarts.elementAt(i).longValue();
                if (pos < commentId) {
                    Element span = parent.addElement("SPAN");
                    DefaultIValue spanStyle = new DefaultIValue();
                    CompoundAttribute attr = new CompoundAttribute("style", spanStyle);
                    spanStyle.addAttribute("mso-comment-continuation", Integer.toString(bookmarkIndex.get(i) + 1));
                    span.add(attr);
                    parent = span;
                }
            }
        }
        // Text is written inside the innermost span. A null text only opens the spans.
        if (text != null) {
            try {
                writeTextWithBookmarks(parent, para, pos, text);
            } catch (Exception e) {
                ShapeUtil.logException(e);
            }
        }
        return parent;
    }

    private Element addBorderElement(Element parent, AttributeSet2 as2) {
        if (AttributeTextBuilder.containsAttribute(as2.getAttributes(this.document), 51)) {
            // A run with the same border as the previous one reuses the open border SPAN, so
            // neighbouring runs share one bordered box.
            if (this.exportState.isSameBorder(as2)) {
                return (this.currentBorderSpan != null) ? this.currentBorderSpan : parent;
            }
            if (this.exportState.borderAttributes != null && this.exportState.borderAttributes.length > 0) {
                this.currentBorderSpan = parent.addElement("SPAN");
                DefaultIValue spanStyle = new DefaultIValue();
                spanStyle.setQuoteStrategy(2);
                this.exportState.writeBorder(this.exportState.borderAttributes, spanStyle, this.exportState.alignment, 0, "border", "mso-border-alt", null);
                CompoundAttribute attr = new CompoundAttribute("style", spanStyle);
                this.currentBorderSpan.add(attr);
                return this.currentBorderSpan;
            }
        }
        // A run without a border ends any open border span by clearing the pending state.
        if (this.currentBorderSpan != null) {
            clearPendingState();
        }
        return parent;
    }

    private Element addStyledElement(Element parent, AttributeSet2 paraAttrs, long docIndex) {
        int charStyleId = attrHelper.getBasedStyle(this.exportState.charAttributes);
        // A negative based-style id falls back to style 0.
        if (charStyleId < 0) {
            charStyleId = 0;
        }

        // Attribute sets for a style are built once and cached in blockAttributes, keyed by style
        // id.
        this.exportState.charElement = (AttributeSet2) this.blockAttributes.get(charStyleId);
        short[] charAttrValues = null;
        if (this.exportState.charElement == null) {
            charAttrValues = attrHelper.getStyle(charStyleId);
            this.exportState.charElement = new SimpleAttributeSet(charAttrValues);
            this.blockAttributes.put(charStyleId, this.exportState.charElement);
        } else {
            charAttrValues = this.exportState.charElement.getAttributes(this.document);
        }

        int htmlStyleId = attrHelper.getStyleID(charAttrValues);
        Element el = addBlockElement(parent, htmlStyleId);
        // Elements produced from heading, address and pre style ids carry no class. Their tag
        // already expresses the style.
        if (!this.noStyles && htmlStyleId != 1 && htmlStyleId != 2 && htmlStyleId != 3 && htmlStyleId != 4 && htmlStyleId != 5 && htmlStyleId != 6 && htmlStyleId != 94 && htmlStyleId != 96 && htmlStyleId != 101) {
            el.addAttribute("class", (String) this.exportState.elementPool.get(charStyleId));
        }

        DefaultIValue style = new DefaultIValue();
        this.exportState.writeParagraphStyle(paraAttrs, style, el, docIndex);
        // An empty style attribute is not written.
        if (style.size() > 0) {
            style.setQuoteStrategy(2);
            CompoundAttribute attr = new CompoundAttribute("style", style);
            el.add(attr);
        }
        return el;
    }

    private Element addParagraphElement(Element parent, AttributeSet2 para, boolean inTable) {
        int basedStyle = 0;
        int htmlStyleId = 0;
        // Without the base-style attribute, both ids stay 0, so the element is created with id 0
        // and gets no class.
        boolean hasBaseStyle = AttributeTextBuilder.hasAttribute(para, -307, this.document);
        if (hasBaseStyle) {
            basedStyle = attrHelper.getBasedStyle(para);
            short[] attrValues = attrHelper.getStyle(basedStyle);
            this.exportState.charElement = (AttributeSet2) this.blockAttributes.get(basedStyle);
            if (this.exportState.charElement == null) {
                this.exportState.charElement = new SimpleAttributeSet(attrValues);
                this.blockAttributes.put(basedStyle, this.exportState.charElement);
            }
            htmlStyleId = attrHelper.getStyleID(attrValues);
        }

        Element block = this.exportState.createParagraphElement(parent, htmlStyleId);
        // Inside a table, id 85 is also left without a class, besides the fixed excluded ids.
        if (!this.noStyles && htmlStyleId > 0 && htmlStyleId != 87 && htmlStyleId != 88 && htmlStyleId != 95 && htmlStyleId != 97 && htmlStyleId != 98 && htmlStyleId != 99 && htmlStyleId != 100 && htmlStyleId != 102 && htmlStyleId != 103 && htmlStyleId != 104 && (!this.exportState.inTable || htmlStyleId != 85)) {
            block.addAttribute("class", (String) this.exportState.elementPool.get(basedStyle));
        }

        return writeParagraphs(block, para, inTable);
    }

    private Element addFieldElement(Element parent, Paragraph paraRange, long start) {
        if (this.hasBookmarks) {
            writeBookmarks2(parent, start);
            writeBookmarks(parent, start);
        }
        // The first entry of the sorted set is taken off before the pending fields are flushed, so
        // each position is flushed only once.
        if (this.commentsActive && this.exportMode == 0 && CellUtil.containsRange(start, start, this.bookmarkSet)) {
            this.bookmarkSet.remove(this.bookmarkSet.first());
            flushPendingFields(parent, paraRange, start);
        }
        if (CellUtil.isResultField(this.currentField.fieldType) || CellUtil.isCodeField(this.currentField.fieldType)) {
            // Nested fields of type 66 inside a field code are skipped and recorded in
            // skipNextField. This decides which parent addFieldEnd restores.
            if (!this.inFieldCode || this.currentField.fieldType != 66) {
                if (this.currentField.fieldType == 86) {
                    this.inFieldCode = true;
                } else if (this.inFieldCode && this.currentField.fieldType == 71 && this.fieldDepth2 == 3) {
                    this.exportState.inNestedField = true;
                }
                // Only the outermost field opens the conditional comment. Nested fields are
                // written inside it.
                if (isTopLevelField()) {
                    parent = parent.addIFComment("[if supportFields]");
                }
                AttributeSet2 paraAttrs = paraRange.getAttributes();
                Element fieldEl = addParagraphElement(parent, paraAttrs, false);
                writeFieldBegin(fieldEl);
            } else {
                this.skipNextField = true;
            }
        }
        return parent;
    }

    private Element addFieldEnd(Element parent, Element prev, Paragraph para, long start) {
        AttributeSet2 paraAttrs;
        Element fieldEl;
        if (this.fieldDepth2 > 0) {
            if (this.hasBookmarks) {
                writeBookmarks2(parent, start);
                writeBookmarks(parent, start);
            }
            // The field on top of the stack is the one being closed, so fieldDepth2 must be above
            // 0, as checked above.
            this.currentField = this.fieldStack.elementAt(this.fieldDepth2 - 1);
            this.currentField.stage = 20;
            if (CellUtil.isResultField(this.currentField.fieldType) || CellUtil.isCodeField(this.currentField.fieldType)) {
                if (!this.inFieldCode || this.currentField.fieldType != 66) {
                    paraAttrs = para.getAttributes();
                    fieldEl = addParagraphElement(parent, paraAttrs, false);
                    // Types 132 and 133 get no separator mark.
                    if (this.currentField.fieldType != 132 && this.currentField.fieldType != 133) {
                        writeFieldSeparator(fieldEl);
                    }
                    if (isTopLevelField()) {
                        // When the field was skipped, the conditional comment is left through its
                        // parent. Otherwise the element passed in by the caller becomes the parent
                        // again.
                        if (this.skipNextField) {
                            parent = parent.getParent();
                        } else {
                            parent = prev;
                        }
                    }
                } else {
                    parent = addHyperlinkAnchor(parent);
                }
            }
        }
        return parent;
    }

}
