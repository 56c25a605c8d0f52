package emo.fc.html;

import emo.editor.control.EditableObject;
import app.table.model.TableModel;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.book.model.Workbook;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Paragraph;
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
import org.dom4j.Element;
import orge.dom4j.io.OutputFormat;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;
import emo.api.control.CommentInfo;
import emo.api.doc.DocStyle;
import app.table.view.node.TableView;
import emo.fc.loader.GrowableCharBuffer;
import emo.fc.util.NumberUtil;
import emo.interfacekit.lookup.PackedTable;
import emo.wp.funcs.bookmark.Bookmark;
import org.dom4j.Attribute;
import emo.drawing.shape.ShapeObject;
import emo.editor.control.EditableObject;
import emo.simpletext.edit.TextRun;
import org.dom4j.QName;
import emo.commonkit.font.FontNameUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.TextLeafElement;
import java.text.Bidi;
import emo.book.model.CellAttribute;
import emo.book.model.LibSet;
import app.table.model.ElementContainer;
import emo.commonkit.FillAttrKit;
import app.doors.AttributeStore;
import app.doors.WorkbookHolder;
import com.android.a.a.g;
import emo.interfacekit.table.TableUtils;
import app.wp.control.TextObject;
import emo.wp.numbering.list.ListNumberFormatter;
import app.doors.DoorsDocument;
import emo.system.ErrorLog;
import emo.fc.ooxml.OoxConstants;
import emo.book.model.SheetObject;
import emo.editor.control.EditableObject;
import emo.doc.attr.common.ExportConstants;
import emo.fc.para.FileUtil2;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.formField.FormFieldHandler;
import emo.fc.d.charfmt.DocFormatConstants;
import com.android.a.a.x;
import emo.commonkit.image.IMetedata;
import emo.commonkit.image.ImageToFile;
import emo.commonkit.image.PictureUtil;
import emo.simpletext.style.RangeStyle;
import emo.simpletext.model.TextRangeElement;
import emo.wp.funcs.list.BNUtility;
import java.io.File;
import emo.fc.util.ExceptionLogger;
import emo.main.MainControl;
import emo.simpletext.table.zoom.ZoomData2;
import app.wp.control.SelectionSet;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import orge.dom4j.io.HTMLWriter;
import orge.dom4j.tree.IFElement;
import orge.dom4j.tree.RawText;
import orge.dom4j.tree.SpecialElement;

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
    private boolean skipNextField; // choice: the slot after inFieldCode: pieces 2/10 summaryFlag, 3 spanBookmarks, 7 useSpanMarkup, 8 skipBookmarks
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
    private Vector<EditableObject> commentElements;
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
    private HtmlStyleExporter exportState; // choice: HtmlStyleExporter holds the first commit's addFontAttributes/addNoteAttributes of this converter (both files declared the same style fields)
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
                fieldText = CellUtil.convertNumberFormat(sb.toString(), fmtPart.trim()); // choice: the same \@ picture passage as TableWriter.stripFormatSwitches, which calls convertNumberFormat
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
            marginPt = CellUtil.roundToTwipStep(leftMargin.intValue()) / 1000.0F;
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
                float spacingPt = CellUtil.roundToTwipStep(cellSpacing.intValue()) / 1000.0F;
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
            TextStyle re = this.docStyle.cellAt(view.getTableAttrIndex());
            if (re == null) {
                re = CellUtil.createDefaultCellFormat(tableDoor); // choice: the default table border format (style 0, width 0.5 on each side) built from the table record, as writeCellBorders takes it
            }
            
            this.exportState.addParagraphBorders(style, re, isCurrentColumn); // choice: the border writer over a table style's four sides
            // The style is looked up again here without the fallback, so applyBorderStyle may
            // receive null while writeTableBorders above got the fallback.
            TextStyle textStyle = this.docStyle.cellAt(view.getTableAttrIndex());
            applyBackground(style, textStyle); // choice: the cell twin (line 1731) writes a cell style's background beside its borders with applyBackground, which also accepts the null style noted above
            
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
                        float widthPt = CellUtil.roundToTwipStep(width) / 1000.0F;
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
            int keepRows = view.getRowProperty(rowIndex, 16261);
            switch (keepRows) {
                case 0: style.addAttribute("page-break-inside", "avoid"); break;
            }

            int height = view.getRowProperty(rowIndex, 16260);
            // Integer.MAX_VALUE is treated like an unset height, so no height is written. The
            // height rule is looked up only when a height is written.
            if (height > 0 && height != Integer.MAX_VALUE) {
                style.addAttribute("height", CellUtil.roundToTwipStep(height) / 1000.0F + "pt");

                int rule = view.getRowProperty(rowIndex, 16269);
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
        if (AttributeTextBuilder.containsAttrSafe(as2.getAttributes(this.document), 51)) {
            // A run with the same border as the previous one reuses the open border SPAN, so
            // neighbouring runs share one bordered box.
            if (this.exportState.isSameCharBorder(as2)) {
                return (this.currentBorderSpan != null) ? this.currentBorderSpan : parent;
            }
            if (this.exportState.borderAttributes != null && this.exportState.borderAttributes.length > 0) {
                this.currentBorderSpan = parent.addElement("SPAN");
                DefaultIValue spanStyle = new DefaultIValue();
                spanStyle.setQuoteStrategy(2);
                this.exportState.addBorderLine(this.exportState.borderAttributes, spanStyle, this.exportState.alignment, 0, "border", "mso-border-alt", null);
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
        this.exportState.writeParaStyle(paraAttrs, style, el, docIndex);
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

        Element block = this.exportState.addCharStyleElement(parent, htmlStyleId);
        // Inside a table, id 85 is also left without a class, besides the fixed excluded ids.
        if (!this.noStyles && htmlStyleId > 0 && htmlStyleId != 87 && htmlStyleId != 88 && htmlStyleId != 95 && htmlStyleId != 97 && htmlStyleId != 98 && htmlStyleId != 99 && htmlStyleId != 100 && htmlStyleId != 102 && htmlStyleId != 103 && htmlStyleId != 104 && (!this.exportState.inTable || htmlStyleId != 85)) {
            block.addAttribute("class", (String) this.exportState.elementPool.get(basedStyle));
        }

        return addStyleAttributes(block, para, inTable); // choice: addStyleAttributes(Element, AttributeSet2, boolean) writes the run's style attribute on the new element and returns it (no other caller); writeParagraphs(Element, ComposeElement) writes a whole block's paragraphs
    }

    private Element addFieldElement(Element parent, Paragraph paraRange, long start) {
        if (this.hasBookmarks) {
            writeBookmarks2(parent, start);
            writeBookmarks(parent, start);
        }
        // The first entry of the sorted set is taken off before the pending fields are flushed, so
        // each position is flushed only once.
        if (this.commentsActive && this.exportMode == 0 && CellUtil.firstInRange(start, start, this.bookmarkSet)) {
            this.bookmarkSet.remove(this.bookmarkSet.first());
            flushPendingFields(parent, paraRange, start);
        }
        if (CellUtil.isSupportedFieldType(this.currentField.fieldType) || CellUtil.isFormFieldType(this.currentField.fieldType)) {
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
                    parent = IFElement.addIFComment(parent, "[if supportFields]");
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
            this.currentField.kind = 20;
            if (CellUtil.isSupportedFieldType(this.currentField.fieldType) || CellUtil.isFormFieldType(this.currentField.fieldType)) {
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
	private Element pendingElement;
	private GrowableCharBuffer attributeCache = new GrowableCharBuffer(); // choice: AttributeCache read as the char buffer its uses (append, length, toString, clear) describe
	private long lastPosition = -1L;

		/**
		 * 只写出落在当前导出范围内的那部分文本
		 */
		private Element writeTextRun(Element htmlElem, Element styleElem,Paragraph paragraph, long start, String text) {
			int len=text.length();
			long end=start + len;
			String text2 = text;
			long offset2 = start;
			long eStart=rangeStart;
			// The export window is the half-open span [rangeStart, rangeEnd); a run that reaches
			// rangeEnd sets aborted so the caller stops after it. Example: start 10, text length
			// 5, range [8, 15) gives end 15, the whole run is kept and aborted is set.
			if (( (start>=eStart)&&(end<=rangeEnd))) {
				if (end==rangeEnd) {
					aborted = true;
				} //end if
			} else {
				// The run starts inside the window but runs past its end, so only the head up to
				// rangeEnd is kept. Example: start 10, length 8, rangeEnd 15 keeps the first 5
				// characters.
				if (( (start>=eStart)&&(start<rangeEnd))&&(end>rangeEnd)) {
					text2 = text.substring(0,(int)( rangeEnd-start));
					aborted = true;
				} else {
					// The run starts before the window and ends inside it, so the leading part
					// before rangeStart is cut and the written offset moves to rangeStart.
					// Example: start 5, length 7, rangeStart 8 keeps characters 3 to 7 at offset
					// 8.
					if (( start<eStart)&&(end<=rangeEnd)&&(end>eStart)) {
						if (end==rangeEnd) {
							aborted = true;
						} //end if
						int from=(int) (eStart-start);
						int to=(int) (end-start);
						text2 = text.substring(from,to);
						offset2 = eStart;//这里涉及前后了
					} else {
						// The run covers the whole window, so only the middle slice from
						// rangeStart to rangeEnd is kept, and export stops after it.
						if (( start<eStart)&&(end>rangeEnd)) {
							aborted = true;
							int from=(int) (eStart-start);
							int to=(int) (rangeEnd-start);
							text2 = text.substring(from,to);
						} else {
							// Runs wholly outside the window are skipped, including a run that
							// ends exactly at rangeStart.
							return htmlElem;
						} //end if
					} //end if
				} //end if
			} //end if
			// A zero-length slice writes nothing, so the field writer is never called with empty
			// text.
			if (text2.length()==0) {
				return htmlElem;
			}
			// The possibly trimmed text is written with the trimmed offset, and only when the
			// paragraph attributes pass shouldExport.
			return hasNoDeletions(paragraph.getAttributes()) ? writeField(htmlElem, styleElem, paragraph, offset2, text2) : htmlElem; // choice: text under a deletion revision is not exported (shouldExport mended)
		}

	private DefaultIValue addTableCell(Element tableElem, int cellWidth, int colspan, String cssAttr, DefaultIValue iValue) {
		short ppt=2;
		Element cellElem = tableElem.addElement("td");
		DefaultIValue cellStyle = new DefaultIValue();
		cellStyle.setQuoteStrategy(ppt);
		try {
			cellElem.addAttribute("width", Integer.toString(cellWidth));
			if (colspan>1) {
				cellElem.addAttribute("colspan", Integer.toString(colspan));
			} //end if
			cellStyle.addAttribute("mso-cell-special", "placeholder"); //占位
			cellStyle.addAttribute("border", "none");//去边框
			cellStyle.addAttribute("padding", "0pt 0pt 0pt 0pt");//去边距
			Element addElement = cellElem.addElement("p");
			addElement.addAttribute("class", "MsoNormal");
			addElement.addText(" ");
			// The width is turned from pixels into points and kept at three decimals. Example: 96
			// px at 1.333 px per point gives 72000, written as 72.0pt.
			int octalNum = (int) (cellWidth / MeasureUtil.pixelsPerPoint * 1000.0f);
			iValue.addAttribute(cssAttr, NumberUtil.round(octalNum) / 1000.0f + "pt");
		} catch (Exception e) {
			ShapeUtil.logException(e);
		} finally {
			// The style attribute is attached in finally, so the cell keeps its placeholder style
			// even when a step above throws.
			cellElem.add(new CompoundAttribute("style", cellStyle));
		}
		return cellStyle;
	}


	private void clearState() {
		int endIndex=0;
		try {
				if (attributeModel!=null) {
					 endIndex = attributeModel.rowLength(48);
					// Entries added during export in tables 48 and 26 are removed from the end
					// back down to the saved counts bodyFontAttr and columnIndex, so the shared
					// model returns to its earlier size.
					if (endIndex>bodyFontAttr) {
						endIndex--;
						while (endIndex >= bodyFontAttr) {
							attributeModel.removeObject(48, endIndex);
							endIndex--;
						}
					} //end if
					endIndex = attributeModel.rowLength(26);
					if (endIndex>columnIndex) {
						endIndex--;
						while (endIndex >= columnIndex) {
							attributeModel.removeObject(26, endIndex);
							endIndex--;
						}
					} //end if
				}
					this.headElement = null;
					this.document = null;
					this.bodyDoor = null;
					this.attributeModel = null;
					this.bookHolder = null;
					this.book = null;
					this.attrHelper = null;
					this.context = null;
					this.namespaces = null;
					this.outputPath = null;
				// The output stream is closed before the remaining state is released. Any
				// exception from here on is logged, and every field after that point stays set.
				if (output!=null) {
					output.close();
					output = null;
				}
					this.outputFormat = null;
				this.exportState = null;
				this.aborted = false;
				this.cellBorders = null;
					this.currentRange = null;
					this.prevRange = null;
					this.currentLink = null;
					this.currentElement = null;
					this.inField = false;
					this.bodyElement = null;
					this.hasBookmarks = false;
				if (this.beginPositions!=null) {
						this.beginPositions.clear();
						this.beginPositions = null;
					}
				if (this.bookmarkEnds!=null) {
						this.bookmarkEnds.clear();
						this.bookmarkEnds = null;
					}
				if (this.bookmarkNames!=null) {
						this.bookmarkNames.clear();
						this.bookmarkNames = null;
					}
				if (this.bookmarkStarts!=null) {
						this.bookmarkStarts.clear();
						this.bookmarkStarts = null;
					}
				if (this.bookmarkEnds2!=null) {
						this.bookmarkEnds2.clear();
						this.bookmarkEnds2 = null;
					}
				if (this.bookmarkStarts2!=null) {
						this.bookmarkStarts2.clear();
						this.bookmarkStarts2 = null;
					}
				if (this.bookmarkEnds3!=null) {
						this.bookmarkEnds3.clear();
						this.bookmarkEnds3 = null;
					}
				if (this.bookmarkNames2!=null) {
						this.bookmarkNames2.clear();
						this.bookmarkNames2 = null;
					}
				if (this.fieldStrings!=null) {
						this.fieldStrings.clear();
						this.fieldStrings = null;
					}
				if (this.bookmarks!=null) {
						this.bookmarks.clear();
						this.bookmarks = null;
					}
					this.hasPendingRuns = false;
				if (this.pendingPositionsA!=null) {
						this.pendingPositionsA.clear();
						this.pendingPositionsA = null;
					}
				if (this.pendingPositionsB!=null) {
						this.pendingPositionsB.clear();
						this.pendingPositionsB = null;
					}
				if (this.pendingPositionsC!=null) {
						this.pendingPositionsC.clear();
						this.pendingPositionsC = null;
					}
				if (this.endOffsets!=null) {
						this.endOffsets.clear();
						this.endOffsets = null;
					}
				if (this.savedNames!=null) {
						this.savedNames.clear();
						this.savedNames = null;
					}
				if (this.pendingNames!=null) {
						this.pendingNames.clear();
						this.pendingNames = null;
					}
				if (this.pendingNamesB!=null) {
						this.pendingNamesB.clear();
						this.pendingNamesB = null;
					}
					this.fontBorder = null;
					this.hasCaption = false;
					this.hasSummary = false;
					this.fieldsEnabled = false;
				if (this.charStyleByPos!=null) {
						this.charStyleByPos.clear();
						this.charStyleByPos = null;
					}
				if (this.fieldPositions!=null) {
						this.fieldPositions.clear();
						this.fieldPositions = null;
					}
				if (this.cellBorderTop!=null) {
						this.cellBorderTop.clear();
						this.cellBorderTop = null;
					}
				if (this.cellBorderBottom!=null) {
						this.cellBorderBottom.clear();
						this.cellBorderBottom = null;
					}
					this.currentField = null;
				if (this.fieldStack !=null) {
						this.fieldStack .clear();
						this.fieldStack = null;
					}
				if (this.elementsCache!=null) {
						this.elementsCache.clear();
						this.elementsCache = null;
					}
					this.hasPendingParagraph = false;
				if (this.pendingLongs!=null) {
						this.pendingLongs.clear();
						this.pendingLongs = null;
					}
				if (this.savedLevelCounters!=null) {
						this.savedLevelCounters.clear();
						this.savedLevelCounters = null;
					}
				if (this.frameStyles!=null) {
						this.frameStyles.clear();
						this.frameStyles = null;
					}
					this.currentShape = null;
				if (this.fieldStackCopy!=null) {
						this.fieldStackCopy.clear();
						this.fieldStackCopy = null;
					}
				if (this.blockAttributes!=null) {
						this.blockAttributes.clear();
						this.blockAttributes = null;
					}
				if (this.footnoteElements!=null) {
						this.footnoteElements.clear();
						this.footnoteElements = null;
					}
				if (this.endnoteElements!=null) {
						this.endnoteElements.clear();
						this.endnoteElements = null;
					}
				if (this.exportState!=null) {
						this.exportState.release();
						this.exportState = null;
					}
					this.attributeCache = null;
					this.docStyle = null;
					this.currentTableView = null;
				if (this.commentRefStarts!=null) {
						this.commentRefStarts.clear();
						this.commentRefStarts = null;
					}
				if (this.commentEnds!=null) {
						this.commentEnds.clear();
						this.commentEnds = null;
					}
				if (this.annotationStarts!=null) {
						this.annotationStarts.clear();
						this.annotationStarts = null;
					}
				if (this.annotationEnds!=null) {
						this.annotationEnds.clear();
						this.annotationEnds = null;
					}
				if (this.annotationIds!=null) {
						this.annotationIds.clear();
						this.annotationIds = null;
					}
				if (this.bookmarkIndex !=null) {
						this.bookmarkIndex.clear();
						this.bookmarkIndex = null;
					}
				if (this.commentBorderBottom!=null) {
						this.commentBorderBottom.clear();
						this.commentBorderBottom = null;
					}
				if (this.commentElements!=null) {
						this.commentElements.clear();
						this.commentElements = null;
					}
				if (this.bookmarkSet!=null) {
						this.bookmarkSet.clear();
						this.bookmarkSet = null;
					}
				if (this.commentAnchors!=null) {
						this.commentAnchors.clear();
						this.commentAnchors = null;
					}
				if (this.commentLabels!=null) {
						this.commentLabels.clear();
						this.commentLabels = null;
					}
				if (this.fieldTextParts!=null) {
						this.fieldTextParts.clear();
						this.fieldTextParts = null;
					}
					this.calendar = null;
					this.pendingElement = null;
					this.pendingBorderElement = null;
					this.pendingShorts = null;
		} catch (Exception e){
			ShapeUtil.logException(e);
		}
	}

	/**
	 * 	收集书签的起止位置和名称，类型为7、8的书签不收集
	 */
	private void collectBookmarks(int bookmarkIndex) {
		try {
			int cCount = attributeModel.rowLength(bookmarkIndex);
			if (cCount>0) {
				Object[] nodeObject = attributeModel.getObjects(bookmarkIndex);
				for (int i=0;i<cCount;i++) {
					Bookmark bookmark=(Bookmark) nodeObject[i];
					if (bookmark!=null) {
						int type = bookmark.getType();
						// Bookmarks of type 7 and 8 are skipped. The three lists get one entry per
						// kept bookmark, so they stay parallel by index.
						if (type==7||type==8) {
							continue;
						} else {
							long startPos = document.getPosition(bookmark.getStart());
							long endPos = document.getPosition(bookmark.getEnd());
							beginPositions.addElement(startPos);
							bookmarkEnds.addElement(endPos);
							bookmarkNames.addElement(bookmark.getName());
						} //end if
					} //end if
				} //end for
			} //end if
		} catch (Exception e){
			ShapeUtil.logException(e);
		}
	}

	/**
	 * 保存当前导出范围的状态，并切换到新的范围
	 */
	private void pushRange(int sonTableIndex,long offset, long end) {
		// The old mode and window are kept in index, position and currentOffset before the new
		// window replaces them, so the outer range can be resumed later.
		index = exportMode;
		exportMode = sonTableIndex;
		position = rangeStart;
		currentOffset = rangeEnd;
		rangeStart = offset;
		rangeEnd = end;
		prevRange = currentRange;
		hasPendingParagraph = false;
		pendingLongs.clear();
		savedLevelCounters.clear();
		frameStyles.clear();
		savedLevel = 0;
		savedNestingDepth = 0;
		currentShape = null;
		fieldStackCopy.clear();
		hasPendingRuns = false;
		pendingPositionsA.clear();
		pendingPositionsB.clear();
		pendingPositionsC.clear();
		endOffsets.clear();
		savedNames.clear();
		pendingNames = null;
		pendingNamesB.clear();

		// Open field state is moved into the pending copies and then cleared, so fields opened in
		// the outer range do not leak into the nested one. The three lists are read at the same
		// index i and must stay the same length.
		if (fieldsEnabled) {
			hasPendingParagraph = true;
			for (int i = 0; i < fieldPositions.size(); i++) {
				pendingLongs.add(fieldPositions.elementAt(i));
				savedLevelCounters.add(cellBorderTop.get(i));
				frameStyles.add(cellBorderBottom.get(i));
			}
			savedLevel = fieldIndex;
			savedNestingDepth = fieldDepth2;
			currentShape = currentField;
			fieldStackCopy.addAll(fieldStack);
			fieldsEnabled = false;
			fieldPositions.clear();
			cellBorderTop.clear();
			cellBorderBottom.clear();
			fieldIndex = 0;
			fieldDepth2 = 0;
			currentField = null;
			fieldStack.clear();
		} //end if
		// Bookmark state is handed over in the same way; fieldStrings is copied only when it
		// exists, and pendingNames stays null otherwise.
		if (hasBookmarks) {
			hasPendingRuns = true;
			pendingPositionsA.addAll(bookmarkStarts);
			pendingPositionsB.addAll(bookmarkEnds2);
			pendingPositionsC.addAll(bookmarkStarts2);
			endOffsets.addAll(bookmarkEnds3);
			savedNames.addAll(bookmarkNames2);
			if (fieldStrings!=null) {
				pendingNames = new Vector<>();
				pendingNames.addAll(fieldStrings);
			} //end if
			pendingNamesB.addAll(bookmarks);
			hasBookmarks = false;
			bookmarkStarts.clear();
			bookmarkEnds2.clear();
			bookmarkNames2.clear();
			bookmarkStarts2.clear();
			bookmarkEnds3.clear();
			fieldStrings = null;
			bookmarks.clear();
		} //end if

		fontBorder = currentLink;
		hasCaption = inFieldCode;
		hasSummary = skipNextField;

		// The outer aborted flag and border settings are saved before clearPendingState runs,
		// because that call may reset them.
		inParagraph = aborted;
		pendingBorderElement = currentBorderSpan; // choice: the live border span is currentBorderSpan (set and read where char borders open a SPAN, cleared by clearPendingState); piece 2's pendingElement sits in the slot piece 10 names currentBorderSpan, before the saved copy pendingBorderElement/currentElms
		pendingShorts = exportState.borderAttributes;
		alignmentCode = exportState.alignment;

		clearPendingState();
		// The previous border-suppression flag is saved first and borders are then suppressed for
		// the whole nested range.
		inEquation = exportState.borderSuppressed;
		exportState.borderSuppressed = true;
	}

	private void writeStyle(int styleIndex, byte[] visitedFlags, String[] names, IntHashtable2 parentNameMap, short[] borderAttrs) {
		try {
			// visitedFlags marks styles already written, so a style reached again through a parent
			// chain is emitted only once and cycles end.
			if (visitedFlags[styleIndex] > 0) {
				return;
			}
			// Style index 10 is never written as its own rule; when it is a parent,
			// defaultParaModel stands in for its attributes.
			if (styleIndex == 10) {
				return;
			}
			visitedFlags[styleIndex] = 1;
			String styleName = names[styleIndex].substring(1);
			parentNameMap.put(styleIndex, styleName);
			// The packed attributes for style n are stored at slot n + 2 of table 50.
			int packedOffset = styleIndex + 2;
			short[] attrs = (short[])this.attributeModel.getObject(50, packedOffset);
			SimpleAttributeSet resolvedAttrs = new SimpleAttributeSet(attrs);
			this.blockAttributes.put(styleIndex, resolvedAttrs);
			if (styleIndex == 0) {
				this.exportState.charAttrs = resolvedAttrs;
			}
			int parentStyleId = this.attrHelper.getBasedStyle(attrs);
			// A style naming itself as its parent is treated as having no parent, the same as an
			// out-of-range parent id.
			if (parentStyleId == styleIndex) {
				parentStyleId = 4095;
			}
			AttributeSet2 parentAttrSet = null;
			if (parentStyleId > -1 && parentStyleId < this.maxStyleIndex) {
				// The parent is written first, so its resolved attributes and name are in
				// blockAttributes and parentNameMap before this style uses them.
				if (visitedFlags[parentStyleId] == 0) {
					this.writeStyle(parentStyleId, visitedFlags, names, parentNameMap, borderAttrs);
				}
				parentAttrSet = parentStyleId == 10 ? this.exportState.defaultParaModel : (AttributeSet2)this.blockAttributes.get(parentStyleId);
				this.exportState.charElement = parentAttrSet;
			} else {
				parentStyleId = 4095;
				this.exportState.charElement = this.exportState.defaultParaModel;
			}
			int nextStyleId = PackedTable.lookup(attrs, -12);
			// A missing or out-of-range next-style id falls back to the style itself, and then no
			// mso-style-next is written.
			if (nextStyleId < 0 || nextStyleId >= this.maxStyleIndex) {
				nextStyleId = styleIndex;
			}
			// The first character of the stored name is a digit; an odd value marks a paragraph
			// style. The rest of the name, after that digit, is the style name.
			int nestingDepth = names[styleIndex].charAt(0) - 48;
			boolean isParagraph = nestingDepth % 2 != 0;
			int styleId = this.attrHelper.getStyleID(attrs);
			String elementName = null;
			// Ids below 333 use built-in names, and such a style is dropped when no name is known.
			// Other ids get sequential generated names and also write mso-style-name.
			if (styleId < 0 || styleId >= 333) {
				elementName = Integer.toString(++this.generatedStyleCount);
				this.exportState.elementPool.put(styleIndex, elementName);
			} else {
				elementName = this.exportState.getStyleName(styleId);
				if (elementName == null) {
					return;
				}
				this.exportState.elementPool.put(styleIndex, elementName);
			}
			// Most paragraph styles apply to p, li and div with the class; id 94 becomes plain p,
			// and the listed ids keep the bare name.
			if (isParagraph) {
				if (styleId == 94) {
					elementName = "p";
				} else if (styleId != 1 && styleId != 2 && styleId != 3 && styleId != 4 && styleId != 5 && styleId != 6 && styleId != 96 && styleId != 101) {
					elementName = "p." + elementName + ", li." + elementName + ", div." + elementName;
				}
			} else if (styleId == 85) {
				elementName = "a:link, span." + elementName;
			} else if (styleId == 86) {
				elementName = "a:visited, span." + elementName;
			} else if (styleId != 87 && styleId != 88 && styleId != 95 && styleId != 97 && styleId != 98 && styleId != 99 && styleId != 100 && styleId != 102 && styleId != 103 && styleId != 104) {
				elementName = "span." + elementName;
			}
			Element styleElement = SpecialElement.addSpeicalElement(this.bodyElement, elementName, (short)20);
			DefaultIValue iValue;
			// 字符样式继承父样式的属性，但不继承边框和底纹
			if (!isParagraph && parentStyleId != 4095 && parentStyleId != 10) {
				iValue = (DefaultIValue)this.exportState.paraPool.get(parentStyleId);
				if (iValue == null) {
					iValue = new DefaultIValue(true);
				} else {
					iValue = new DefaultIValue(iValue);
					iValue.setCSS(true);
					int idx = 0;
					// The index advances only when nothing is removed, because a removal shifts
					// the next attribute into the current slot.
					while (idx < iValue.size()) {
						Attribute attr = iValue.getAttribute(idx);
						String attrName = attr.getName();
						if (attrName.equalsIgnoreCase("border") || attrName.equalsIgnoreCase("border-top") || attrName.equalsIgnoreCase("border-left") || attrName.equalsIgnoreCase("border-bottom") || attrName.equalsIgnoreCase("border-right") || attrName.equalsIgnoreCase("border-color") || attrName.equalsIgnoreCase("border-width") || attrName.equalsIgnoreCase("mso-border-top-alt") || attrName.equalsIgnoreCase("mso-border-left-alt") || attrName.equalsIgnoreCase("mso-border-bottom-alt") || attrName.equalsIgnoreCase("mso-border-right-alt") || attrName.equalsIgnoreCase("mso-border-color-alt") || attrName.equalsIgnoreCase("mso-border-width-alt") || attrName.equalsIgnoreCase("mso-border-shadow") || attrName.equalsIgnoreCase("background") || attrName.equalsIgnoreCase("mso-shading") || attrName.equalsIgnoreCase("mso-pattern")) {
							iValue.remove(attr);
							continue;
						}
						++idx;
					}
				}
			} else {
				iValue = new DefaultIValue(true);
			}
			if (nestingDepth == 2 || nestingDepth == 3) {
				iValue.replaceAttribute("mso-style-update", "auto");
			}
			if (styleId >= 333) {
				iValue.replaceAttribute("mso-style-name", "\"" + DefaultIValue.escapeAttributeEntities(styleName, true) + "\"");
			}
			String parentStyleName = null;
			// Having no parent is written as an empty mso-style-parent. Parents 0 and 10 are left
			// out, as is a parent whose name is empty.
			if (parentStyleId == 4095) {
				parentStyleName = "";
				iValue.replaceAttribute("mso-style-parent", parentStyleName);
			} else if (parentStyleId != 0 && parentStyleId != 10) {
				parentStyleName = (String)parentNameMap.get(parentStyleId);
				if (parentStyleName != null && parentStyleName.length() > 0) {
					parentStyleName = "\"" + DefaultIValue.escapeAttributeEntities(parentStyleName, true) + "\"";
					iValue.replaceAttribute("mso-style-parent", parentStyleName);
				}
			}
			if (nextStyleId != styleIndex && nextStyleId != 10) {
				String nextStyleName = (String)parentNameMap.get(nextStyleId);
				if (nextStyleName != null && nextStyleName.length() > 0) {
					iValue.replaceAttribute("mso-style-next", "\"" + DefaultIValue.escapeAttributeEntities(nextStyleName, true) + "\"");
				}
			}
			if (isParagraph) {
				this.exportState.writeParaStyle(resolvedAttrs, iValue);
				this.exportState.addFontAttributes(resolvedAttrs, iValue, styleId, borderAttrs);
			} else {
				this.exportState.writeCharStyle(resolvedAttrs, iValue, styleId);
				// Only character styles are cached in paraPool, so later character styles can
				// inherit from them.
				this.exportState.paraPool.put(styleIndex, iValue);
			}
			// An empty style block adds no style attribute to the rule.
			if (iValue.size() > 0) {
				iValue.setEscapeText(false);
				iValue.setQuoteStrategy(2);
				styleElement.add(new CompoundAttribute("style", iValue));
			}
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}

	/**
	 * 按位置的高位确定导出范围的类型
	 */
	private void updateLevel(long bit) {
		int level = 0;
		// The thresholds are successive multiples of 2^60, so the top bits of a position select
		// the range type: below 2^60 is 0, up to 2*2^60 is 1, and so on, with 5 for anything from
		// 5*2^60 upward.
		if (bit < 1152921504606846976L) {
			level = 0;
		} else if (bit < 2305843009213693952L) {
			level = 1;
		} else if (bit < 3458764513820540928L) {
			level = 2;
		} else if (bit < 4611686018427387904L) {
			level = 3;
		} else if (bit < 5764607523034234880L) {
			level = 4;
		} else {
			// This test can never be true here, because the earlier branch already caught every
			// value below the same threshold; level 5 is always set.
			if (bit < 5764607523034234880L) {
				return;
			}
			level = 5;
		}
		exportMode = level;
	}
    private boolean hasNumbering;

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
                int lineNumber = segment.getLowFlags(); // choice: the segment's type is the value kept in its low flags
                long barRangeOffset = this.document.getPosition(segment.getStartPosition());
                // The separator and end positions are shifted back by one, while the start
                // position is used as it is.
                long startPosition = document.getPosition(segment.getBodyPosition()) - 1L;
                long endPosition = document.getPosition(segment.getEndPosition()) - 1L;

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
        Element pageStyleElement = SpecialElement.addSpeicalElement(this.bodyElement, "@page", (short) 20);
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
        Element sectionPageElement = SpecialElement.addSpeicalElement(this.bodyElement, "@page Section" + sectionIndex, (short) 20);
        DefaultIValue sectionAtts = new DefaultIValue(true);
        this.exportState.addPageSetup(para.getAttributes(), sectionAtts);
        if (sectionAtts.size() > 0) {
            sectionAtts.setQuoteStrategy(2);
            sectionPageElement.add(new CompoundAttribute("style", sectionAtts));
        }
        Element sectionDivElement = SpecialElement.addSpeicalElement(this.bodyElement, "div.Section" + sectionIndex, (short) 20);
        sectionDivElement.addAttribute("page", "Section" + sectionIndex);
        DefaultIValue divAtts = new DefaultIValue(true);
        int columnCount = CellUtil.getRangeFlags(para, this.document); // choice: addNoteAttributes takes the section's note bits (1 footnotes, 2 endnotes), which the twin section writers (DocumentXmlWriter:965, UofWordWriter:907) read with getRangeFlags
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
            int count = attributeModel.rowLength(segSize);
            if (count < 1) {
                return;
            }
            Object[] fields = attributeModel.getRow(segSize);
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
                    // Inside a table, or when skipNextField is set, a SPAN with an mso-bookmark
                    // style is written instead of an a name anchor.
                    if (!exportState.inTable && !this.skipNextField) {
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
            int widthVal = sheet.getExtAttrValue(row, column, 16265);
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
                    int twips = CellUtil.roundToTwipStep(widthVal);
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

            int kerning = sheet.getExtAttrValue(row, column, 16267);
            StringBuffer paddingBuffer;
            // When the attribute is 0, the four padding sides are built from the style and the
            // sides that are missing become "0". Otherwise the padding string passed in by the
            // caller is used, if it is not empty.
            if (kerning == 0) {
                paddingBuffer = new StringBuffer();
                String indent = contentStyle.hasKerning ? Float.toString(CellUtil.roundToTwipStep(contentStyle.kerning) / 1000.0F) : "0";
                paddingBuffer.append(indent).append("pt").append(" ");
                String scale = contentStyle.hasScale ? Float.toString(CellUtil.roundToTwipStep(contentStyle.scale) / 1000.0F) : "0";
                paddingBuffer.append(scale).append("pt").append(" ");
                String offset = contentStyle.hasOffset ? Float.toString(CellUtil.roundToTwipStep(contentStyle.offset) / 1000.0F) : "0";
                paddingBuffer.append(offset).append("pt").append(" ");
                String rotation = contentStyle.hasRotation ? Float.toString(CellUtil.roundToTwipStep(contentStyle.rotation) / 1000.0F) : "0";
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
            String phonetic = rubyRun.getTextString();
            int align = rubyRun.getStyleIndex(); // choice: style index holds the ruby alignment (PhoneticRun: 1 start, 2 right, else centre)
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
            float fontSize = rubyRun.getSpacing(context); // choice: -304 holds the point size (applyAttributes writes it; createFont reads it as the size)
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
            rubyElement.add(new RawText(rubyText));

            // The rp parentheses show the phonetic text inline for browsers that do not support
            // ruby.
            rubyElement.addElement("rp").add(new RawText("("));
            Element rtElement = rubyElement.addElement("rt");

            DefaultIValue rtAtts = new DefaultIValue();
            rtAtts.setQuoteStrategy(2);
            rtAtts.addAttribute("font-size", String.valueOf(fontSize) + "pt");
            rtAtts.addAttribute("font-family", fontName);
            // "windowtext" is passed as the fallback color value.
            String colorStr = StyleParser.colorToString(color, "windowtext");
            rtAtts.addAttribute("color", colorStr);
            rtElement.add(new CompoundAttribute("style", rtAtts));
            rtElement.add(new RawText(phonetic));

            rubyElement.addElement("rp").add(new RawText(")"));
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }


   /**
    * Writes a character annotation as a field plus a plain fallback. charIdx 0 is an enclosed
    * (circled) character, 1 is united characters, and any other value writes only empty field
    * begin and end.
    */
   private void writeCharAnnotation(Element parent, AttributeSet2 attr, String text, int charIdx) {
      try {
         String aboveText = text;
         Element fieldElem = this.addParagraphElement(IFElement.addIFComment(parent, "[if supportFields]"), attr, false);
         this.writeFieldBegin(fieldElem);
         String fontName;
         if(charIdx == 0) {
            StringBuffer buffer = new StringBuffer();
            String circle = this.attrHelper.getCircle(attr);
            fieldElem.add(new RawText("eq \\o\\ac("));
            Element circleElem = fieldElem.addElement("SPAN");
            DefaultIValue v = new DefaultIValue();
            v.addAttribute("font-family", this.attrHelper.getAsiaNameForFC(attr, this.exportState.charAttributes));
            // Style 2 enlarges the circle glyph and raises it. For example, a 10pt font with
            // circle size 2 gives a 20pt circle.
            if(this.attrHelper.getCircledCharStyle(attr) == 2) {
               v.addAttribute("mso-text-raise", Float.toString(-2.0F) + "pt");
               v.addAttribute("font-size", Float.toString(this.attrHelper.getFontSize(attr, this.exportState.charAttributes) * this.attrHelper.getCircleSize(attr)) + "pt");
            }

            v.setQuoteStrategy(2);
            circleElem.add(new CompoundAttribute("style", v));
            circleElem.add(new RawText(circle));
            // Style 1 shrinks the enclosed text instead, so 10pt with circle size 2 gives 5pt.
            // fieldElem is reassigned, so the text below lands inside this nested span.
            if(this.attrHelper.getCircledCharStyle(attr) == 1) {
               fieldElem = fieldElem.addElement("SPAN");
               DefaultIValue v1 = new DefaultIValue();
               v1.addAttribute("font-size", Float.toString(this.attrHelper.getFontSize(attr, this.exportState.charAttributes) / this.attrHelper.getCircleSize(attr)) + "pt");
               v1.setQuoteStrategy(2);
               fieldElem.add(new CompoundAttribute("style", v1));
            }

            // The buffer is empty here, so this writes ",", the text and ")" to close the eq
            // field.
            fieldElem.add(new RawText(buffer.append(",").append(text).append(")").toString()));
            boolean farEastScript = AttributeTextBuilder.hasAttribute(attr, -58, this.document) ? this.attrHelper.isFarEastScript(attr) : FontNameUtil.isFarEastLocale();
            // This is the fallback for readers without field support: the plain text with the same
            // shrink as the field.
            Element plainElem = IFElement.addIFElement(this.addParagraphElement(parent, attr, FontNameUtil.isAsianChar(text.charAt(0), farEastScript)), "[if !supportFields]", (short)15); // choice: the port holds the conditional block as IFElement.addIFElement(parent, ...), as VmlShapeWriter calls it
            if(this.attrHelper.getCircledCharStyle(attr) == 1) {
               plainElem = plainElem.addElement("SPAN");
               DefaultIValue aV = new DefaultIValue();
               aV.addAttribute("font-size", Float.toString(this.attrHelper.getFontSize(attr, this.exportState.charAttributes) / this.attrHelper.getCircleSize(attr)) + "pt");
               aV.setQuoteStrategy(2);
               plainElem.add(new CompoundAttribute("style", aV));
            }

            plainElem.add(new RawText(text));
            fontName = null;
         } else if(charIdx == 1) {
            int aboveLength = (int)this.attrHelper.getUnitedCharAboveLength(attr);
            String belowText;
            // Text is split only when the above length lies strictly between 0 and the text
            // length. Otherwise the whole text goes above and one ideographic space (U+3000) goes
            // below.
            if(aboveLength < text.length() && aboveLength > 0) {
               aboveText = text.substring(0, aboveLength);
               belowText = text.substring(aboveLength);
            } else {
               belowText = "\u3000";
            }

            float unitedFontSize = this.attrHelper.getUnitedCharFontSize(attr);
            int fontSize = (int)unitedFontSize;
            // The lower offset is fontSize / 3 rounded up. For example, 10 gives 4 and 9 gives 3,
            // while the upper offset is the full size.
            StringBuffer buffer = (new StringBuffer()).append("eq \\o(\\s\\up ").append(fontSize).append("(").append(aboveText).append("),\\s\\do ").append(fontSize % 3 == 0?fontSize / 3:fontSize / 3 + 1).append("(").append(belowText).append(")").append(")");
            Element unitedElem = fieldElem.addElement("SPAN");
            DefaultIValue styleVal = new DefaultIValue();
            styleVal.addAttribute("font-size", Float.toString(unitedFontSize) + "pt");
            fontName = this.attrHelper.getUnitedAsiaFontName(attr);
            // The Latin font is used when the first above character is not Asian. This throws on
            // empty text, and the exception is caught below.
            if(!FontNameUtil.isAsianChar(aboveText.charAt(0))) {
               fontName = this.attrHelper.getUnitedLatinFontName(attr);
            }

            styleVal.addAttribute("font-family", fontName);
            this.exportState.cacheFont(fontName);
            // The zoom is stored as a factor. For example, 0.8 becomes 80%, and 1.0 (100) is left
            // out of the style.
            int zoom = (int)(this.attrHelper.getUnitedCharZoom(attr) * 100.0F);
            if(zoom != 100) {
               styleVal.addAttribute("mso-font-width", Integer.toString(zoom) + "%");
            }

            styleVal.setQuoteStrategy(2);
            unitedElem.add(new CompoundAttribute("style", styleVal));
            unitedElem.add(new RawText(buffer.toString()));
         } else {
            fontName = null;
         }

         // The field end is written in its own supportFields comment. For charIdx 1 the plain
         // fallback follows it; for charIdx 0 the fallback was already written before it.
         this.writeFieldEnd(this.addParagraphElement(IFElement.addIFComment(parent, "[if supportFields]"), attr, false));
         if(charIdx == 1) {
            Element plainElem = IFElement.addIFElement(parent, "[if !supportFields]", (short)15);
            boolean farEastScript = AttributeTextBuilder.hasAttribute(attr, -58, this.document) ? this.attrHelper.isFarEastScript(attr) : FontNameUtil.isFarEastLocale();
            Element unitedElem = this.addParagraphElement(plainElem, attr, FontNameUtil.isAsianChar(text.charAt(0), farEastScript)).addElement("SPAN");
            DefaultIValue styleVal = new DefaultIValue();
            styleVal.addAttribute("font-size", Float.toString(this.attrHelper.getUnitedCharFontSize(attr)) + "pt");
            // This reuses fontName from the charIdx == 1 branch above, which is the only branch
            // where this block runs.
            styleVal.addAttribute("font-family", fontName);
            styleVal.setQuoteStrategy(2);
            unitedElem.add(new CompoundAttribute("style", styleVal));
            unitedElem.add(new RawText(text));
         }
      } catch (Exception ex) {
         ShapeUtil.logException(ex);
      }

   }

   /**
    * Splits text into runs at each change between far-east and other characters. For example,
    * "ab中" gives "ab" then "中". Only the last run gets endOnly.
    */
   private void writeTextRuns(Element parent, AttributeSet2 attr, String text, int length, boolean endOnly) {
      boolean farEastScript = AttributeTextBuilder.hasAttribute(attr, -58, this.document) ? this.attrHelper.isFarEastScript(attr) : FontNameUtil.isFarEastLocale();
      boolean split = false;
      if(length > 1) {
         boolean runFarEast = FontNameUtil.isAsianChar(text.charAt(0), farEastScript);
         int runStart = 0;

         for(int i = 1; i < length; ++i) {
            boolean nextFarEast = FontNameUtil.isAsianChar(text.charAt(i), farEastScript);
            if(nextFarEast != runFarEast) {
               this.writeTextRun(parent, attr, text.substring(runStart, i), i - runStart, false, runFarEast);
               runStart = i;
               runFarEast = nextFarEast;
               split = true;
            }
         }

         if(split) {
            this.writeTextRun(parent, attr, text.substring(runStart, length), length - runStart, endOnly, runFarEast);
         }
      }

      if(!split) {
         // With no split, one run covers the whole text. Empty text is treated as not far-east.
         this.writeTextRun(parent, attr, text, length, endOnly, length > 0?FontNameUtil.isAsianChar(text.charAt(0), farEastScript):false);
      }

   }

   private void writeTextRun(Element parent, AttributeSet2 attr, String text, int length, boolean paraEnd, boolean farEast) {
      Element paraE = this.addParagraphElement(parent, attr, farEast);
      char[] charA = text.toCharArray();
      // Direction is rtl when the characters need bidi handling or the bidi joint attribute equals
      // 1. ltr is written only when inTable2 (the paragraph is rtl) is set.
      if(!Bidi.requiresBidi(charA, 0, length) && (!AttributeTextBuilder.hasAttribute(attr, -145, this.document) || this.attrHelper.getTextBidiJoint(attr) != 1)) {
         if(this.exportState.inTable2) { // choice: the rtl-paragraph flag the ruby twin tests before its dir="ltr" (first-commit HtmlExporter.3:490)
            paraE.addAttribute("dir", "ltr");
         }
      } else {
         paraE.addAttribute("dir", "rtl");
      }

      if(length > 0) {
         // inFooter stays set only while each run starts with a space.
         this.inFooter = this.inFooter && text.startsWith(" ");
         this.writeFontTextRun(paraE, attr, text, farEast);
         this.writeRefFieldData(paraE);
      }

      // The office p element is appended after the text to mark the paragraph end.
      if(paraEnd) {
         paraE.addElement(new QName("p", this.namespaces.officeNs));
      }

   }

   private void writeFontTextRun(Element parent, AttributeSet2 attr, String text, boolean charLatinA) {
      boolean replaceSymbol = AttributeTextBuilder.hasAttribute(attr, 109, this.document);

      if(replaceSymbol) {
         String replaceFont = this.attrHelper.getReplaceFontName(attr);
         if(FontNameUtil.isSymbolFont(replaceFont)) {
            int length = text.length();

            for(int i = 0; i < length; ++i) {
               Element symbolElem = parent.addElement("SPAN");
               DefaultIValue styleVal = new DefaultIValue();
               styleVal.setQuoteStrategy(2);
               styleVal.addAttribute("mso-char-type", "symbol");
               styleVal.addAttribute("mso-symbol-font-family", replaceFont);
               symbolElem.add(new CompoundAttribute("style", styleVal));
               char c = text.charAt(i);
               // symbol fonts map their glyphs into the private use range U+F020..U+F0FF
               if(c >= '\uf020' && c <= '\uf0ff') {
                  c = (char)(c - '\uf000');
               }

               symbolElem.addText(String.valueOf(c));
            }

            // Symbol-font text is fully written one span per character, so the normal word path is
            // skipped.
            return;
         }
      }

      boolean symbolLatin = false;
      // The symbol Latin handling applies only to runs that are not far-east.
      if(!charLatinA && FontNameUtil.isSymbolFont(this.attrHelper.getLatinNameForFC(attr))) {
         symbolLatin = true;
      }

      // -1 means no operand, used when the attribute is absent.
      int operand = -1;
      if(AttributeTextBuilder.hasAttribute(attr, -630, this.document)) {
         operand = this.attrHelper.getLBCOperand(attr);
      }

      this.writeWords(parent, text, symbolLatin, operand);
   }

   /**
    * Each stored line starts where the previous one ended. The runEnd argument is always
    * recomputed, so the passed value is ignored.
    */
   private void writeTextLines(Element parent, Paragraph paragraph, long runStart, long runEnd) {
      int lineCount = this.fieldTextParts.size();
      long pos = runStart;

      for(int i = 0; i < lineCount; ++i) {
         String lineText = this.fieldTextParts.elementAt(i);
         if(i > 0) {
            runStart = pos;
         }

         runEnd = runStart + (long)lineText.length();
         this.writeCommentRefs(parent, runStart);
         Element textElem = this.addCommentMarkers(this.addCommentReferences(parent, runStart, runEnd), runStart, paragraph, (String)null);
         this.writeAnnotationAnchors(this.addParagraphElement(parent, paragraph.getAttributes(), false), runEnd);

         try {
            // Leading characters with code 7 are dropped. A line made only of them writes no text.
            for(; lineText.length() > 0 && lineText.charAt(0) == 7; lineText = lineText.substring(1)) {
               ;
            }

            if(lineText.length() > 0) {
               this.writeTextWithBookmarks(textElem, paragraph, runStart, lineText);
            }
         } catch (Exception ex) {
            ShapeUtil.logException(ex);
         }

         // Pending annotation ends are moved to the start list after each line, so they carry into
         // the next line.
         int endCount = this.annotationEnds.size();

         for(int j = 0; j < endCount; ++j) {
            this.annotationStarts.addElement(this.annotationEnds.get(j));
            this.bookmarkIndex.append(this.annotationIds.at(j));
         }

         this.annotationEnds.clear();
         this.annotationIds.clear();
         pos = runStart = runEnd;
      }

      this.updateBookmarkFlag();
   }

   private void writeTextSegment(Element parent, Paragraph paragraph, long segStart, String segText) {
      AttributeSet2 attr = paragraph.getAttributes();
      // A link from findAutoshape takes precedence over the text hyperlink.
      this.currentLink = this.findAutoshape(attr);
      if(this.currentLink == null) {
         this.currentLink = this.attrHelper.getHyperLink(attr);
      }

      if(this.currentLink != null) {
         if(this.hasBookmarks) {
            this.writeBookmarkAnchors(parent, segStart);
         }

         parent = this.addHyperlink(parent);
      }

      if(this.commentsActive && this.exportMode == 0 && CellUtil.firstInRange(segStart, (long)segText.length() + segStart, this.bookmarkSet)) { // choice: firstInRange is CellUtil's only (long,long,TreeSet<Long>) test, the next pending comment position within the range; the same guard at addFieldElement calls it on bookmarkSet, which is consumed in order and leaves commentsActive off once empty
         this.writeFieldText2(parent, paragraph, segStart, segText);
      } else {
         this.writeTextWithBookmarks(parent, paragraph, segStart, segText);
      }

      // When the anchor closes, the link is cleared so it does not leak into the next segment.
      if(this.exportState.insideAnchor) {
         this.exportState.insideAnchor = false;
         this.currentLink = null;
      }

   }

   private void writeNoteReferences(Element parent, Paragraph paragraph, String noteText, long noteOffset, boolean isFootnote) {
      try {
         Paragraph notePara = null;
         int remaining = noteText.length();
         AttributeSet2 attr = paragraph.getAttributes();
         int textType = this.attrHelper.getNoteTextType(attr);
         int chunk = CellUtil.findBoundaryOffset(this.document, textType, noteOffset, remaining, isFootnote);
         Element aElem = parent;

         // The loop stops when the next chunk is 0 or larger than what remains, so a bad length
         // cannot loop forever.
         for(; remaining > 0 && chunk > 0 && chunk <= remaining; chunk = CellUtil.findBoundaryOffset(this.document, textType, noteOffset, remaining, isFootnote)) {
            if(this.exportMode == 0) {
               if(isFootnote) {
                  notePara = this.document.getFootNote(noteOffset);
               } else {
                  notePara = this.document.getEndNote(noteOffset);
               }

               if(notePara != null) {
                  DefaultIValue styleVal = new DefaultIValue();
                  // Inside an existing anchor a SPAN is used, because anchors cannot nest. Each
                  // chunk nests one level deeper than the last.
                  if(this.exportState.insideAnchor) {
                     aElem = aElem.addElement("SPAN");
                  } else {
                     aElem = aElem.addElement("a");
                  }

                  String refName;
                  if(isFootnote) {
                     this.footnoteElements.addElement(notePara);
                     // Counters are pre-incremented, so ids start at 1. The "ftnN" id and the
                     // "#_ftnN" href must match writeNoteBody's id for the same N.
                     ++this.footnoteCount;
                     styleVal.addAttribute("mso-footnote-id", "ftn" + this.footnoteCount);
                     aElem.add(new CompoundAttribute("style", styleVal));
                     aElem.addAttribute("href", "#_ftn" + this.footnoteCount);
                     refName = "_ftnref" + this.footnoteCount;
                  } else {
                     this.endnoteElements.addElement(notePara);
                     ++this.endnoteCount;
                     styleVal.addAttribute("mso-endnote-id", "edn" + this.endnoteCount);
                     aElem.add(new CompoundAttribute("style", styleVal));
                     aElem.addAttribute("href", "#_edn" + this.endnoteCount);
                     refName = "_ednref" + this.endnoteCount;
                  }

                  aElem.addAttribute("name", refName);
                  aElem.addAttribute("title", "");
               }
            }

            boolean farEastScript = AttributeTextBuilder.hasAttribute(attr, -58, this.document) ? this.attrHelper.isFarEastScript(attr) : FontNameUtil.isFarEastLocale();
            boolean farEast = FontNameUtil.isAsianChar(noteText.charAt(0), farEastScript);
            aElem = this.addParagraphElement(aElem, attr, farEast);
            if(textType == 1) {
               // The label depends on whether a note paragraph was found. Outside mode 0 none is
               // looked up, so this always passes false.
               String markLabel = this.nextNoteNumber(isFootnote, notePara != null);
               Element markElem = aElem.addElement("SPAN");
               DefaultIValue markStyle = new DefaultIValue();
               markStyle.addAttribute("mso-special-character", "footnote");
               markElem.add(new CompoundAttribute("style", markStyle));
               aElem = IFElement.addIFElement(markElem, "[if !supportFootnotes]", (short)15);
               aElem.addText("[" + markLabel + "]");
            } else {
               this.writeFontTextRun(aElem, attr, noteText.substring(0, chunk), farEast);
            }

            // The offset advances so the next chunk length is measured from the new position.
            noteOffset += (long)chunk;
            remaining -= chunk;
         }
      } catch (Exception ex) {
         ShapeUtil.logException(ex);
      }

   }

   private void writeParagraphs(Element parent, ComposeElement compose) {
      Element parentElem;
      // After a field, the current element is reused once instead of opening a new DIV.
      if(this.inField && this.currentElement != null) {
         parentElem = this.currentElement;
         this.inField = false;
      } else {
         parentElem = parent.addElement("DIV");
         this.currentElement = parentElem;
      }

      int startRow = compose.getStartParaRow(this.document);
      int endRow = compose.getEndParaRow(this.document);

      for(int i = startRow; i < endRow; ++i) {
         Object[] nodes = this.attributeModel.getRow(i);
         if(nodes[0] != null) {
            this.currentRange = (TextRangeElement)nodes[0];
            long nodeStart = this.currentRange.getStartOffset(this.document);
            long nodeEnd = 0L;
            // A row ends where the next row starts, and the last row ends at the compose end. Rows
            // whose next row has no first node are skipped.
            if(i < endRow - 1) {
               Object[] nextNodes = this.attributeModel.getRow(i + 1);
               if(nextNodes[0] == null) {
                  continue;
               }

               nodeEnd = ((TextRangeElement)nextNodes[0]).getStartOffset(this.document);
            } else {
               nodeEnd = compose.getEndOffset(this.document);
            }

            // This is a half-open overlap test between the row and the export range. Rows that
            // only touch it are skipped.
            if(this.rangeStart < nodeEnd && this.rangeEnd > nodeStart) {
               this.writeByMode(parentElem, nodes, this.attributeModel.rowLength(i));
               if(this.aborted) {
                  return;
               }
            }
         }
      }

   }

   /**
    * Mode 3 writes a footnote DIV and mode 4 an endnote DIV, with an id matching the reference.
    * Other modes write a plain DIV with no id.
    */
   private void writeNoteBody(Element parent, ComposeElement compose, int noteNum) {
      Element noteElem = parent.addElement("DIV");
      StringBuilder refSb;
      String refName;
      if(this.exportMode == 3) {
         DefaultIValue styleVal = new DefaultIValue();
         styleVal.addAttribute("mso-element", "footnote");
         noteElem.add(new CompoundAttribute("style", styleVal));
         refSb = new StringBuilder();
         refName = "ftn";
         noteElem.addAttribute("id", refSb.append(refName).append(noteNum).toString());
      } else if(this.exportMode == 4) {
         DefaultIValue styleVal = new DefaultIValue();
         styleVal.addAttribute("mso-element", "endnote");
         noteElem.add(new CompoundAttribute("style", styleVal));
         refSb = new StringBuilder();
         refName = "edn";
         noteElem.addAttribute("id", refSb.append(refName).append(noteNum).toString());
      }

      int startRow = compose.getStartParaRow(this.document);
      int endRow = compose.getEndParaRow(this.document);

      for(int i = startRow; i < endRow; ++i) {
         Object[] nodes = this.bodyDoor.getRow(i);
         if(nodes[0] != null) {
            this.currentRange = (TextRangeElement)nodes[0];
            // A final paragraph holding only the single character 12 is not written.
            if(i == endRow - 1 && this.bodyDoor.rowLength(i) == 2 && nodes[1] != null) {
               String lastText = ((Paragraph)nodes[1]).getText();
               if(lastText.length() == 1 && lastText.charAt(0) == 12) {
                  return;
               }
            }

            this.writeRunGroup(noteElem, nodes, this.bodyDoor.rowLength(i));
         }
      }

   }

   private void writeSection(Element parent, ComposeElement compose, long startPos) {
      try {
         Object e;
         if(this.inField && this.currentElement != null) {
            e = this.currentElement;
            this.inField = false;
         } else {
            e = parent.addElement("DIV");
            if(this.exportMode == 0) {
               // The section number increments per section, and setup runs only for the first
               // section.
               ++this.outlineLevel;
               if(this.outlineLevel == 1) {
                  this.writePageStyle(compose); // choice: the uncalled writer of the default @page rule, once for the first section
               }

               ((Element)e).addAttribute("class", "Section" + this.outlineLevel);
               this.writeSection(compose, this.outlineLevel); // choice: the uncalled (Paragraph, int) writer of the "@page SectionN" and "div.SectionN" rules for the div of class SectionN
               if(this.exportState.gridAttributes.size() > 0) { // choice: the section's layout grid that addSectionAttributes keeps for the section div
                  ((Element)e).add(new CompoundAttribute("style", this.exportState.gridAttributes));
               }
            }

            this.currentElement = (Element)e;
         }

         // Row bounds persist across calls. A later call resumes at lastFieldIndex until both are
         // reset to -1.
         if(this.lastFieldIndex == -1 || this.endRowIndex == -1) {
            this.lastFieldIndex = compose.getStartParaRow(this.document);
            this.endRowIndex = compose.getEndParaRow(this.document);
         }

         for(int i = this.lastFieldIndex; i < this.endRowIndex; ++i) {
            Object[] nodes = this.bodyDoor.getRow(i);
            if(nodes[0] != null) {
               this.currentRange = (TextRangeElement)nodes[0];
               long nodeStart = this.currentRange.getStartOffset(this.document);
               long nodeEnd = 0L;
               // The last row ends at startPos rather than at the compose end.
               if(i == this.endRowIndex - 1) {
                  nodeEnd = startPos;
               } else {
                  Object[] nextNodes = this.bodyDoor.getRow(i + 1);
                  if(nextNodes[0] == null) {
                     continue;
                  }

                  nodeEnd = ((TextRangeElement)nextNodes[0]).getStartOffset(this.document);
               }

               // The resume point is recorded before the range test, so skipped rows are not
               // revisited.
               this.lastFieldIndex = i;
               if(this.rangeStart < nodeEnd && this.rangeEnd > nodeStart) {
                  if(i == this.endRowIndex - 1 && this.bodyDoor.rowLength(i) == 2 && nodes[1] != null) {
                     String lastText = ((Paragraph)nodes[1]).getText();
                     if(lastText.length() == 1 && lastText.charAt(0) == 12) {
                        return;
                     }
                  }

                  this.writeByMode((Element)e, nodes, this.bodyDoor.rowLength(i));
                  if(this.aborted) {
                     return;
                  }
               }
            }
         }
      } catch (Exception ex) {
         ShapeUtil.logException(ex);
      }

   }

   private void writeComposeElement(Element parent, Object atom, DoorsRecord door) {
      try {
         if(atom instanceof ComposeElement && door != null) {
            ComposeElement compose = (ComposeElement)atom;
            long startPos = compose.getStartOffset(this.document);
            long endPos = compose.getEndOffset(this.document);
            if(this.rangeStart < endPos && this.rangeEnd > startPos) {
               int startRow = compose.getStartRow();
               int endRow = startRow + compose.getRowCount();

               for(int i = startRow; i < endRow; ++i) {
                  Object[] nodes = door.getRow(i);
                  if(nodes[0] != null) {
                     this.currentRange = (TextRangeElement)nodes[0];
                     long nodeStart = this.currentRange.getStartOffset(this.document);
                     long nodeEnd = 0L;
                     // For the last row, lastBookmarkPosition is the row start plus the lengths of
                     // its leaf nodes up to the first null. It is reset to -1 after the loop.
                     if(i == endRow - 1) {
                        nodeEnd = endPos;
                        this.lastBookmarkPosition = nodeStart;

                        for(int j = 1; j < nodes.length; ++j) {
                           TextLeafElement tempAtom = (TextLeafElement)nodes[j];
                           if(tempAtom == null) {
                              break;
                           }

                           this.lastBookmarkPosition += (long)tempAtom.getLength(this.document);
                        }
                     } else {
                        Object[] nextNodes = door.getRow(i + 1);
                        if(nextNodes[0] == null) {
                           continue;
                        }

                        nodeEnd = ((TextRangeElement)nextNodes[0]).getStartOffset(this.document);
                     }

                     if(this.rangeStart < nodeEnd && this.rangeEnd > nodeStart) {
                        this.writeRun(parent, nodes, door.rowLength(i));
                        if(this.aborted) {
                           break;
                        }
                     }
                  }
               }

               this.lastBookmarkPosition = -1L;
            }

            // Bookmarks are written on the parent's parent even when the element lies outside the
            // range.
            if(this.hasBookmarks) {
               this.writeBookmarks(parent.getParent());
            }

         }
      } catch (Exception ex) {
         ShapeUtil.logException(ex);
      }

   }

   private void writeWords(Element parent, String textWord, boolean isLatinFont, int compressionType) {
      // While locked, all text is swallowed. A lone character 7 unlocks without writing anything.
      if(this.anchorLocked) {
         if(textWord.length() == 1 && textWord.charAt(0) == 7) {
            this.anchorLocked = false;
         }

      } else {
         int spaceIndex = textWord.indexOf(32);
         if(spaceIndex >= 0) {
            int length = textWord.length();

            int lastIndex;
            for(lastIndex = 0; spaceIndex >= 0 && lastIndex < length; spaceIndex = textWord.indexOf(32, lastIndex)) {
               this.writeCharacters(parent, textWord.substring(lastIndex, spaceIndex), isLatinFont, compressionType);
               lastIndex = spaceIndex + 1;
               // A trailing space becomes a space run once when inFooter is set, and a plain space
               // otherwise.
               if(lastIndex == length) {
                  if(this.inFooter) {
                     this.writeSpaceRun(parent);
                     this.inFooter = false;
                  } else {
                     parent.add(new RawText(" "));
                  }
                  break;
               }

               if(textWord.charAt(lastIndex) == 32) {
                  // consecutive spaces are kept as an mso-spacerun span
                  ++lastIndex;

                  while(lastIndex < length && textWord.charAt(lastIndex) == 32) {
                     ++lastIndex;
                  }

                  Element spaceElem = parent.addElement("SPAN");
                  DefaultIValue styleVal = new DefaultIValue();
                  styleVal.setQuoteStrategy(2);
                  styleVal.addAttribute("mso-spacerun", "yes");
                  spaceElem.add(new CompoundAttribute("style", styleVal));
                  // For n consecutive spaces, n-1 are copied and one more is added. For example,
                  // "a   b" puts two spaces plus " " in the span, then continues at "b".
                  spaceElem.addText(textWord.substring(spaceIndex, lastIndex - 1));
                  spaceElem.add(new RawText(" "));
               } else if(this.inFooter) {
                  this.writeSpaceRun(parent);
                  this.inFooter = false;
               } else {
                  parent.add(new RawText(" "));
               }
            }

            // Text ending in spaces has already been fully written.
            if(lastIndex >= length) {
               return;
            }

            textWord = textWord.substring(lastIndex, length);
         }

         this.writeCharacters(parent, textWord, isLatinFont, compressionType);
      }
   }
    private HtmlExportSupport exportSupport;
    private Vector<Long> startPositions = new Vector<>();
    private Vector<Long> endPositions = new Vector<>();

    private void writeSheetTable(Element element, Object[] os) {
        try {
            // Only a selection made of exactly one cell range is exported as a table; multiple
            // ranges, or no range, write nothing.
            if (this.cellBorders != null && this.cellBorders.length == 1) {
                if (this.currentTableView == null) {
                    return;
                }
            } else {
                return;
            }

            if (this.bookHolder == null) {
                return;
            }
            if (this.book == null) {
                this.book = this.bookHolder.getWorkBook();
                if (this.book == null) {
                    return;
                }
            }

            SheetView sheet = this.book.getSheet(this.currentTableView.getSheetID());
            if (sheet == null) {
                return;
            }

            DoorsRecord record = sheet.getRecord();
            if (record == null) {
                return;
            }

            if (this.docStyle == null) {
                this.docStyle = this.book.getLibSet();
            }

            Vector mergedRanges = null;
            if (sheet.getMergedRanges() != null) {
                // Matched merged ranges are removed from this list as rows are passed, so a copy
                // is used to leave the sheet's own list unchanged.
                mergedRanges = (Vector) sheet.getMergedRanges().clone();
            }

            AttributeSet2 attributes = ((Paragraph) os[0]).getAttributes();
            int startRow = this.cellBorders[0].getStartRow();
            int endRow = this.cellBorders[0].getEndRow();
            int startColumn = this.cellBorders[0].getStartColumn();
            int endColumn = this.cellBorders[0].getEndColumn();
            int colCount = this.currentTableView.getEndCol();
            // Widths are indexed relative to startColumn, so array[0] is the width of startColumn.
            float[] array = new float[endColumn - startColumn + 1];
            for (int i = 0; i <= endColumn - startColumn; ++i) {
                int width = sheet.getColumnAttr(i + startColumn, 16263);
                // The maximum int marks a width with no value; 25000 is used instead and becomes
                // 25.0 after the division below.
                if (0x7fffffff == width) {
                    width = 25000;
                }
                // Stored widths are divided by 1000, e.g. 12500 becomes 12.5.
                array[i] = ((float) width) / 1000f;
            }

            Element table = element.addElement("table");
            int tableWidth = CellUtil.resolveParaAlign(attributes, record, // choice: the value goes to buildTableStyle's alignment; the UOF writers' twin passages (export2.AbstractUofWriter:450, TableWriter:3259) read it with resolveParaAlign from the same arguments
                    this.attrHelper.getDirection(attributes) == 1, this.document, this.attrHelper);

            int[] indices = CellUtil.getCellMargins(record); // choice: the array is buildTableStyle's cell padding (top, left, bottom, right); the twin table writers (emo.fc.export.AbstractUofWriter:2255, TableWriter:3222) read it with getCellMargins

            TextStyle defaultStyle = this.docStyle.cellAt(sheet.getDefaultAttrIndex());

            boolean needRaoPai = this.attrHelper.isNeedRaoPai(attributes);
            String tableStyle = this.buildTableStyle(table, record, sheet, tableWidth, indices, attributes,
                    this.currentTableView, this.currentTableView.getColCount() - 1 == endColumn - startColumn + 1,
                    needRaoPai, false);

            // Null or zero means the table has no border flag set.
            Integer borderFlag = (Integer) record.getAttr(203, 0);
            boolean bordered = (borderFlag != null && borderFlag.intValue() != 0);

            // column spans of merged cells written so far, stored as start/end pairs
            IntArrayList mergedSpans = new IntArrayList();
            boolean layoutFlag = Integer.valueOf(1).equals(record.getAttr(203, 12));

            Element thead = null;
            int splitBoundaryIndex = 0;
            boolean skipMergeCheck = false;
            int row = startRow;

            while (row <= endRow) {
                boolean headerRow = sheet.getRowProperty(row, 16262) == 1;
                // A THEAD is opened only when header rows begin at row 0. The first non-header row
                // clears it, so later header rows go into the table body.
                if (row == 0 && headerRow) {
                    thead = table.addElement("THEAD");
                }

                DefaultIValue rowAttrs = new DefaultIValue();
                Element tr;
                if (thead != null && headerRow) {
                    tr = this.addTableRow(thead, row, sheet, rowAttrs);
                } else {
                    tr = this.addTableRow(table, row, sheet, rowAttrs);
                    thead = null;
                }

                // Columns at or past splitBoundaryIndex are not treated as content for this row.
                splitBoundaryIndex = this.findCellColumnBackward(splitBoundaryIndex, row, startColumn, endColumn,
                        colCount, sheet);

                int col = startColumn;
                // firstColumn moves right past indented cells with no content, so those columns
                // are not counted in the left margin.
                int firstColumn = col;
                TextStyle leftBorderStyle = null;
                DefaultIValue leftMargin = null;
                int leftNextRow = -1;
                TextStyle rightBorderStyle = null;
                DefaultIValue rightMargin = null;
                int rightNextRow = -1;
                boolean cellWritten = false;
                boolean inContent = false;

                while (col <= endColumn) {
                    CellAttribute cell = sheet.getCell(row, col);
                    if (cell != null && TableUtils.getCellValue(sheet, row, col) instanceof ComposeElement
                            && col < splitBoundaryIndex) {
                        TextStyle cellStyle = this.docStyle.cellAt(cell.getAttrIndex());
                        if (!inContent) {
                            // Columns from firstColumn up to the first content cell are written as
                            // one spanning margin cell.
                            int leftCount = col - firstColumn;
                            if (leftCount > 0) {
                                // columns before the first content cell become a left row margin
                                int marginWidth = 0;
                                for (int i = 0; i < leftCount; i++) {
                                    marginWidth += (int) (array[i] * MeasureUtil.pixelsPerPoint);
                                }
                                DefaultIValue marginAttrs = this.addTableCell(tr, marginWidth, leftCount,
                                        "mso-row-margin-left", rowAttrs);
                                int nextRow = row + 1;
                                if (nextRow <= endRow) {
                                    try {
                                        ElementContainer cellForGrid = this.currentTableView.getCellForGrid(nextRow,
                                                col - 1);
                                        // The margin is linked to the next row only if that row's
                                        // grid cell is present and not covered, and its content
                                        // starts at startColumn. Its style is then used for the
                                        // margin's bottom border after the row is written.
                                        if (cellForGrid != null && !cellForGrid.isEmpty()
                                                && this.findCellColumnForward(nextRow, startColumn, endColumn,
                                                        sheet) == startColumn) {
                                            leftBorderStyle = TableUtils.getLibStyleAt(sheet,
                                                    cellForGrid.getRange().getStartRow(),
                                                    cellForGrid.getRange().getStartColumn());
                                            leftMargin = marginAttrs;
                                            leftNextRow = nextRow;
                                        }
                                    } catch (Exception e) {
                                        ShapeUtil.logException(e);
                                    }
                                }
                                // Once a row has a margin, span-overlap tracking stops for the
                                // rest of the table.
                                skipMergeCheck = true;
                            }
                            inContent = true;
                        }

                        if (cellStyle == null) {
                            cellStyle = new TextStyle();
                        }

                        // Indented cells are matched against merged ranges that start in this
                        // column. Other cells are written one column at a time.
                        if (mergedRanges != null && cellStyle.hasIndent && cellStyle.indent) {
                            int size = mergedRanges.size();
                            boolean matched = false;
                            for (int index = 0; index < size; index++) {
                                CellRange range = (CellRange) mergedRanges.get(index);
                                if (range == null || col != range.getStartColumn()) {
                                    continue;
                                }
                                // The span end is exclusive and is clamped to endColumn, so the
                                // last selected column is left out of mergedWidth when a range
                                // reaches or passes it.
                                int spanEnd = range.getEndColumn() + 1;
                                if (spanEnd > endColumn) {
                                    spanEnd = endColumn;
                                }
                                int rangeStartRow = range.getStartRow();
                                // Only the top row of a merged range writes the cell. Lower rows
                                // just skip the covered columns.
                                if (row == rangeStartRow) { // merged-range start
                                    float mergedWidth = 0.0F;
                                    for (int column = col; column < spanEnd; column++) {
                                        mergedWidth += array[column - startColumn];
                                    }

                                    // The bottom edge style comes from the cell in the range's
                                    // last row, so the merged cell shows that row's bottom border.
                                    // The style is cloned first so the shared library style is not
                                    // changed.
                                    CellAttribute bottomCell = sheet.getCell(range.getEndRow(), col);
                                    if (bottomCell != null) {
                                        TextStyle bottomStyle = this.docStyle.cellAt(bottomCell.getAttrIndex());
                                        if (bottomStyle != null) {
                                            cellStyle = (TextStyle) cellStyle.clone();
                                            cellStyle.hasFlagFour = bottomStyle.hasFlagFour;
                                            cellStyle.flagFourColor = bottomStyle.flagFourColor;
                                            cellStyle.flagFourIndex = bottomStyle.flagFourIndex;
                                            cellStyle.flagFourRatio = bottomStyle.flagFourRatio;
                                        }
                                    }

                                    // The style is resolved at the range's last column, so
                                    // right-edge attributes come from the far side of the merge.
                                    cellStyle = CellUtil.applyCellStyle(cellStyle, this.docStyle, sheet, row,
                                            range.getEndColumn());

                                    this.writeCell(tr, record, sheet, row, col, endRow + 1, splitBoundaryIndex,
                                            cellStyle, range, mergedWidth, layoutFlag, bordered, tableStyle,
                                            defaultStyle);

                                    // This records each multi-column merge span. If a new span
                                    // starts or ends strictly inside an earlier one, the list is
                                    // dropped and checking stops for the whole table.
                                    if (!skipMergeCheck && range.getColumnCount() > 1) {
                                        int pairCount = mergedSpans.size() / 2;
                                        for (int pair = 0; pair < pairCount; pair++) {
                                            if (col > mergedSpans.get(pair) && col < mergedSpans.get(pair + 1)
                                                    || spanEnd > mergedSpans.get(pair)
                                                            && spanEnd < mergedSpans.get(pair + 1)) {
                                                mergedSpans.dispose();
                                                mergedSpans = null;
                                                skipMergeCheck = true;
                                                break;
                                            }
                                        }
                                        if (!skipMergeCheck) {
                                            mergedSpans.add(col);
                                            mergedSpans.add(spanEnd);
                                        }
                                    }

                                    // This skips every column the merge covers, including columns
                                    // past endColumn; the outer loop bound ends the row.
                                    col += range.getColumnCount();
                                    // A single-row range is complete after this row, so it is
                                    // removed to shorten later searches.
                                    if (rangeStartRow == range.getEndRow()) {
                                        mergedRanges.remove(index);
                                        cellWritten = true;
                                    }
                                    matched = true;
                                    break;
                                }
                                // Rows inside a range write nothing for it; only its columns are
                                // skipped.
                                if (row > rangeStartRow && row < range.getEndRow()) {
                                    col = range.getColumnCount() + col;
                                    matched = true;
                                    break;
                                }
                                // On the range's last row, the range is removed because no later
                                // row can match it.
                                if (row == range.getEndRow()) {
                                    col = range.getColumnCount() + col;
                                    mergedRanges.remove(index);
                                    matched = true;
                                    break;
                                }
                            }

                            // An indented cell that no range claims is written as a plain cell,
                            // with its indent flags cleared.
                            if (!matched) {
                                TextStyle plainStyle = (TextStyle) cellStyle.clone();
                                plainStyle.indent = false;
                                plainStyle.hasIndent = false;
                                this.writeCell(tr, record, sheet, row, col, endRow + 1, splitBoundaryIndex,
                                        plainStyle, null, array[col - startColumn], layoutFlag, bordered, tableStyle,
                                        defaultStyle);
                                col++;
                                cellWritten = true;
                            }
                        } else {
                            int nextCol = col + 1;
                            int lastRow = endRow + 1;
                            this.writeCell(tr, record, sheet, row, col, lastRow, splitBoundaryIndex,
                                    cellStyle, null, array[col - startColumn], layoutFlag, bordered, tableStyle,
                                    defaultStyle);
                            col = nextCol;
                            cellWritten = true;
                        }
                    } else if (inContent) {
                        // Once content has started, cells without composed content that lie before
                        // the boundary are skipped without writing a td.
                        if (cell != null && col < splitBoundaryIndex) {
                            col++;
                            continue;
                        }

                        // the remaining columns become a right row margin
                        int marginWidth = 0;
                        for (int column = col; column <= endColumn; column++) {
                            marginWidth += (int) (array[column - startColumn] * MeasureUtil.pixelsPerPoint);
                        }
                        rightMargin = this.addTableCell(tr, marginWidth, endColumn - col + 1,
                                "mso-row-margin-right", rowAttrs);

                        int nextRow = row + 1;
                        boolean linked = false;
                        if (nextRow <= endRow) {
                            try {
                                ElementContainer cellForGrid = this.currentTableView.getCellForGrid(nextRow, col);
                                // The right margin is linked only when the next row's grid cell at
                                // this column is present and not covered, and that row's content
                                // runs to endColumn.
                                if (cellForGrid != null && !cellForGrid.isEmpty()
                                        && this.findCellColumnBackward(splitBoundaryIndex, nextRow, startColumn,
                                                endColumn, colCount, sheet) == endColumn + 1) {
                                    int linkedRow = cellForGrid.getRange().getStartRow();
                                    int linkedColumn = cellForGrid.getRange().getStartColumn();
                                    rightBorderStyle = TableUtils.getLibStyleAt(sheet, linkedRow, linkedColumn);
                                    rightNextRow = nextRow;
                                    linked = true;
                                }
                            } catch (Exception e) {
                                ShapeUtil.logException(e);
                            }
                        }
                        // An unlinked right margin gets no bottom border, so its reference is
                        // dropped.
                        if (!linked) {
                            rightMargin = null;
                        }
                        skipMergeCheck = true;
                        break;
                    } else {
                        col++;
                        if (cell != null && this.docStyle.cellAt(cell.getAttrIndex()) != null
                                && this.docStyle.cellAt(cell.getAttrIndex()).indent) {
                            firstColumn++;
                        }
                    }
                }

                // A row with no written cell still gets filler content, so the tr is not left
                // empty.
                if (!cellWritten) {
                    this.writeMisalignedRowsFallback(tr); // choice: a row with no written cell gets the misaligned-rows fallback cell, as at the twin writeEmptyRow call (line 4127)
                }
                if (rowAttrs.size() > 0) {
                    // Row margin properties collected by addTableCell are emitted as one style
                    // attribute on the tr.
                    rowAttrs.setQuoteStrategy(2);
                    tr.add(new CompoundAttribute("style", rowAttrs));
                }

                // bottom borders of the row margins
                if (leftMargin != null || rightMargin != null) {
                    try {
                        TextStyle sheetStyle = this.docStyle.cellAt(sheet.getDefaultAttrIndex());
                        if (sheetStyle == null) {
                            sheetStyle = CellUtil.createDefaultCellFormat(record); // choice: the default table cell format when the style table has none, as writeCellBorders takes it (createDefaultCellFormat)
                        }

                        // A value of -2, or a missing value, means no table-level border line. In
                        // that case the line type is -2, with no color and width 0.
                        Integer borderType = (Integer) record.getAttr(203, 18);
                        int lineType;
                        com.android.a.a.g lineColor;
                        float lineWidth;
                        if (borderType != null && borderType.intValue() != -2) {
                            lineType = borderType;
                            Integer colorIndex = (Integer) record.getAttr(203, 19);
                            if (colorIndex != null) {
                                lineColor = TableUtils.toColor(colorIndex.intValue());
                            } else {
                                lineColor = null;
                            }
                            Float width = (Float) record.getAttr(203, 20);
                            if (width != null) {
                                lineWidth = width;
                            } else {
                                lineWidth = 0.0F;
                            }
                        } else {
                            lineColor = null;
                            lineType = -2;
                            lineWidth = 0.0F;
                        }

                        // The linked cell's own bottom line takes priority when it has a real
                        // index (not -1). Otherwise the sheet default is used.
                        if (leftMargin != null && leftBorderStyle != null) {
                            if (leftBorderStyle.hasFlagOne && leftBorderStyle.flagOneIndex != -1) {
                                this.exportState.addBorderLineWithCss(leftBorderStyle.flagOneColor,
                                        leftBorderStyle.flagOneIndex, leftBorderStyle.flagOneRatio, leftMargin,
                                        "border-bottom", "mso-border-bottom-alt");
                            } else if (sheetStyle != null) {
                                // For a next row of 0 on an unbordered table, the sheet default
                                // style decides; in every other case the table-level line is used.
                                if (leftNextRow == 0 && !bordered) {
                                    if (sheetStyle.hasFlagOne) {
                                        this.exportState.addBorderLineWithCss(sheetStyle.flagOneColor,
                                                sheetStyle.flagOneIndex, sheetStyle.flagOneRatio, leftMargin,
                                                "border-bottom", "mso-border-bottom-alt");
                                    }
                                } else {
                                    this.exportState.addBorderLineWithCss(lineColor, lineType, lineWidth,
                                            leftMargin, "border-bottom", "mso-border-bottom-alt");
                                }
                            }
                        }
                        if (rightMargin != null && rightBorderStyle != null) {
                            if (rightBorderStyle.hasFlagOne && rightBorderStyle.flagOneIndex != -1) {
                                this.exportState.addBorderLineWithCss(rightBorderStyle.flagOneColor,
                                        rightBorderStyle.flagOneIndex, rightBorderStyle.flagOneRatio, rightMargin,
                                        "border-bottom", "mso-border-bottom-alt");
                            } else if (sheetStyle != null) {
                                if (rightNextRow == 0 && !bordered) {
                                    if (sheetStyle.hasFlagOne) {
                                        this.exportState.addBorderLineWithCss(sheetStyle.flagOneColor,
                                                sheetStyle.flagOneIndex, sheetStyle.flagOneRatio, rightMargin,
                                                "border-bottom", "mso-border-bottom-alt");
                                    }
                                } else {
                                    this.exportState.addBorderLineWithCss(lineColor, lineType, lineWidth,
                                            rightMargin, "border-bottom", "mso-border-bottom-alt");
                                }
                            }
                        }
                    } catch (Exception e) {
                        ShapeUtil.logException(e);
                    }
                }

                row++;
            }
        } catch (Exception e) {
            // Any failure is logged and the elements already added are left in place.
            ShapeUtil.logException(e);
        }
    }

    // Dispatches on the export mode: 0 writes runs, 1 sheet cells, 2 a sheet table.
    private void writeByMode(Element element, Object[] os, int mode) {
        // Dispatch reads the alignment field: 0 writes runs, 1 writes sheet cells, and 2 writes a
        // sheet table. The mode argument is passed only to writeRun. Any other value writes
        // nothing.
        byte alignment = this.alignment;
        if (alignment == 0) {
            this.writeRun(element, os, mode);
        } else if (alignment == 1) {
            this.writeSheetCells(element);
        } else if (alignment == 2) {
            this.writeSheetTable(element, os);
        }
    }

    private void applyBackground(DefaultIValue value, TextStyle style) {

        // A tabs value of 0 means no fill and is written as a transparent background.
        if (style != null && style.hasTabs && style.tabs == 0) {

            value.addAttribute("background", "transparent");

        } else if (style != null && style.hasTabs && style.tabs != 0) {

            // A non-zero tabs value is a fill index. Shading is written only when that fill is
            // transparent and its effect index is 2; otherwise no background is added.
            if (FillAttrKit.isFillTransparent(context, 268435479, style.tabs)
                    && FillAttrKit.getFillEffectIndex(context, 268435479, style.tabs) == 2) {

                this.exportState.addShading(value, FillAttrKit.getFillColor(context, 268435479, style.tabs),
                        FillAttrKit.getFillColor2(context, 268435479, style.tabs),
                        FillAttrKit.getFillTypeIndex(context, 268435479, style.tabs));
            }
        }
    }
    private boolean skipNext;
    private CharStyleConverter attrUtil;

    private void writeCellBorders(DefaultIValue style, TextStyle runStyle, TextStyle defaultStyle,
            int startCol, int startRow, int lastCol, int lastRow, DoorsRecord cellRecord,
            boolean isMerged, int endCol, int endRow)
    {
        Integer tlTBR;
        TextStyle currentStyle;
        if (defaultStyle == null) {
            currentStyle = CellUtil.createDefaultCellFormat(cellRecord);
        } else {
            currentStyle = defaultStyle;
        }
        g topColor = null;
        g tlColor = null;
        int topStyle = -2;
        float topWidth = 0.0F;
        int tlStyle = -2;
        float tlWidth = 0.0F;

        tlTBR = (Integer) cellRecord.getObject(203, 18);
        if (tlTBR != null && tlTBR != -2) {
            tlStyle = tlTBR.intValue();
            Integer tlClr = (Integer) cellRecord.getObject(203, 19);
            if (tlClr != null) {
                tlColor = TableUtils.toColor(tlClr.intValue());
            }
            Float tlW = (Float) cellRecord.getObject(203, 20);
            if (tlW != null) {
                tlWidth = tlW.floatValue();
            }
        }

        Integer brTBL = (Integer) cellRecord.getObject(203, 21);
        if (brTBL != null && brTBL != -2) {
            topStyle = brTBL.intValue();
            Integer brClr = (Integer) cellRecord.getObject(203, 22);
            if (brClr != null) {
                topColor = TableUtils.toColor(brClr.intValue());
            }
            Float brW = (Float) cellRecord.getObject(203, 23);
            if (brW != null) {
                topWidth = brW.floatValue();
            }
        }

        if (!runStyle.hasFlagOne || runStyle.flagOneIndex == -1) {
            if (currentStyle == null) {
                style.addAttribute("border-top", "none");
            } else if (startRow != 0 || isMerged) {
                attrUtil.addBorderLineWithCss(tlColor, tlStyle, tlWidth,
                        style, "border-top", "mso-border-top-alt");
            } else {
                if (currentStyle.hasFlagOne) {
                    attrUtil.addBorderLineWithCss(currentStyle.flagOneColor, currentStyle.flagOneIndex, currentStyle.flagOneRatio,
                            style, "border-top", "mso-border-top-alt");
                }
            }
        } else {
            attrUtil.addBorderLineWithCss(runStyle.flagOneColor, runStyle.flagOneIndex, runStyle.flagOneRatio,
                    style, "border-top", "mso-border-top-alt");
        }

        if (!runStyle.hasFlagTwo || runStyle.flagTwoIndex == -1) {
            if (currentStyle == null) {
                style.addAttribute("border-left", "none");
            } else if (startCol != 0 || isMerged) {
                attrUtil.addBorderLineWithCss(topColor, topStyle, topWidth,
                        style, "border-left", "mso-border-left-alt");
            } else {
                if (currentStyle.hasFlagTwo) {
                    attrUtil.addBorderLineWithCss(currentStyle.flagTwoColor, currentStyle.flagTwoIndex, currentStyle.flagTwoRatio,
                            style, "border-left", "mso-border-left-alt");
                }
            }
        } else {
            attrUtil.addBorderLineWithCss(runStyle.flagTwoColor, runStyle.flagTwoIndex, runStyle.flagTwoRatio,
                    style, "border-left", "mso-border-left-alt");
        }

        if (!runStyle.hasFlagFour || runStyle.flagFourIndex == -1) {
            if (currentStyle == null) {
                style.addAttribute("border-bottom", "none");
            } else if (endRow != lastRow || isMerged) {
                attrUtil.addBorderLineWithCss(tlColor, tlStyle, tlWidth,
                        style, "border-bottom", "mso-border-bottom-alt");
            } else {
                if (currentStyle.hasFlagFour) {
                    attrUtil.addBorderLineWithCss(currentStyle.flagFourColor, currentStyle.flagFourIndex, currentStyle.flagFourRatio,
                            style, "border-bottom", "mso-border-bottom-alt");
                }
            }
        } else {
            attrUtil.addBorderLineWithCss(runStyle.flagFourColor, runStyle.flagFourIndex, runStyle.flagFourRatio,
                    style, "border-bottom", "mso-border-bottom-alt");
        }

        if (!runStyle.hasFlagThree || runStyle.flagThreeIndex == -1) {
            if (currentStyle == null) {
                style.addAttribute("border-right", "none");
            } else if (endCol != lastCol || isMerged) {
                attrUtil.addBorderLineWithCss(topColor, topStyle, topWidth,
                        style, "border-right", "mso-border-right-alt");
            } else {
                if (currentStyle.hasFlagThree) {
                    attrUtil.addBorderLineWithCss(currentStyle.flagThreeColor, currentStyle.flagThreeIndex, currentStyle.flagThreeRatio,
                            style, "border-right", "mso-border-right-alt");
                }
            }
        } else {
            attrUtil.addBorderLineWithCss(runStyle.flagThreeColor, runStyle.flagThreeIndex, runStyle.flagThreeRatio,
                    style, "border-right", "mso-border-right-alt");
        }

        if (runStyle.hasFlagFive && runStyle.flagFiveIndex > -1) {
            attrUtil.addBorderLineWithCss(runStyle.flagFiveColor, runStyle.flagFiveIndex, runStyle.flagFiveRatio,
                    style, "mso-diagonal-down", "mso-diagonal-down");
        } else if (currentStyle != null && currentStyle.hasFlagFive && currentStyle.flagFiveIndex > -1) {
            attrUtil.addBorderLineWithCss(currentStyle.flagFiveColor, currentStyle.flagFiveIndex, currentStyle.flagFiveRatio,
                    style, "mso-diagonal-down", "mso-diagonal-down");
        }

        if (runStyle.hasFlagSix && runStyle.flagSixIndex > -1) {
            attrUtil.addBorderLineWithCss(runStyle.flagSixColor, runStyle.flagSixIndex, runStyle.flagSixRatio,
                    style, "mso-diagonal-up", "mso-diagonal-up");
        } else if (currentStyle != null && currentStyle.hasFlagSix && currentStyle.flagSixIndex > -1) {
            attrUtil.addBorderLineWithCss(currentStyle.flagSixColor, currentStyle.flagSixIndex, currentStyle.flagSixRatio,
                    style, "mso-diagonal-up", "mso-diagonal-up");
        }
    }

    private void collectComments(boolean collect, boolean finalPass) {
        if (exportMode != 0) {
            return;
        }

        if (collect) {
            Object[] comments = attributeModel.getObjects(65);
            if (comments != null) {
                commentRefStarts = new Vector<Long>();
                commentEnds = new Vector<Long>();
                commentElements = new Vector<emo.editor.control.EditableObject>();
                bookmarkSet = new TreeSet<Long>();
                bookmarkIndex = new IntArrayList();

                int count = comments.length;
                for (int i = 0; i < count; i++) {
                    if (comments[i] == null) continue;
                    emo.editor.control.EditableObject comment = (emo.editor.control.EditableObject) comments[i];
                    int anchor = comment.getEndPosition();
                    long endPos = document.getPosition(anchor);
                    if (endPos >= rangeStart) {
                        boolean isNested;
                        if (commentEnds.size() > 0) {
                            isNested = endPos <= commentEnds.get(commentEnds.size() - 1).longValue();
                        } else {
                            isNested = false;
                        }
                        if (!isNested) {
                            commentEnds.add(endPos);
                            long startPos = document.getPosition(comment.getStartPosition());
                            if (startPos >= endPos) {
                                startPos = endPos - 1;
                            }
                            commentRefStarts.add(startPos);
                            commentElements.add(comment);
                            bookmarkIndex.add(i);
                        }
                    }
                }
            }
        }

        if (commentElements != null && commentElements.size() > 0) {
            int count = commentElements.size();
            for (int i = 0; i < count; i++) {
                long end = commentEnds.get(i).longValue();
                long start = commentRefStarts.get(i).longValue();
                if (end >= rangeStart && end <= rangeEnd) {
                    if (start < rangeStart) {
                        commentRefStarts.remove(i);
                        commentRefStarts.insertElementAt(Long.valueOf(rangeStart), i);
                        start = rangeStart;
                    }
                    bookmarkSet.add(start);
                    bookmarkSet.add(end);
                } else if (end > rangeEnd) {
                    if (finalPass) {
                        commentElements.setSize(i);
                        commentRefStarts.setSize(i);
                        commentEnds.setSize(i);
                    }
                    break;
                } else {
                    bookmarkIndex.take(i);
                    commentElements.remove(i);
                    commentEnds.remove(i);
                    commentRefStarts.remove(i);
                    i--;
                    count--;
                }
            }
        }

        if (finalPass && bookmarkSet != null && bookmarkSet.size() > 0) {
            commentsActive = true;
            commentLabels = new HashMap<Integer, String>();
            commentAnchors = new ArrayList<Long>();
            commentBorderBottom = new IntArrayList();

            int count = commentElements.size();
            for (int i = 0; i < count; i++) {
                emo.editor.control.SolidObjectEditor solidObj = commentElements.get(i).getEditor();
                if (!(solidObj instanceof TextObject)) continue;
                ComposeElement docRange = ((TextObject) solidObj).getRange();
                if (docRange == null) continue;

                int bookmarkIdx = docRange.getStartParaRow(document);
                Object[] paragraphs = attributeModel.getObjects(bookmarkIdx);
                if (paragraphs == null || paragraphs.length <= 1) continue;

                String bookmarkText = null;
                int paraCount = paragraphs.length;
                for (int j = 1; j < paraCount; j++) {
                    String text = ((emo.doc.model.Paragraph) paragraphs[j]).getText();
                    if (text.length() == 1 && text.charAt(0) == '\u0007' && bookmarkText != null) {
                        // keep the part between "[" and the trailing comment number
                        int start = bookmarkText.indexOf("[") + 1;
                        int idx = Integer.toString(bookmarkIndex.at(i) + 1).length();
                        int end = bookmarkText.length() - 2 - idx;
                        if (start > 0 && start < end && end <= bookmarkText.length()) {
                            bookmarkText = bookmarkText.substring(start, end);
                        }
                        break;
                    }
                    bookmarkText = (bookmarkText == null) ? text : bookmarkText + text;
                }

                commentAnchors.add(Long.valueOf(commentElements.get(i).getObjectId()));
                commentBorderBottom.add(i);
                commentLabels.put(Integer.valueOf(i), bookmarkText);
            }

            if (count == commentLabels.size()) {
                bookmarkIndex.clear();
                annotationStarts = new Vector<Long>();
                annotationEnds = new Vector<Long>();
                annotationIds = new IntArrayList();
            } else {
                commentsActive = false;
                commentLabels.clear();
                commentLabels = null;
                commentBorderBottom.clear();
                commentBorderBottom = null;
                commentRefStarts.clear();
                commentRefStarts = null;
                commentEnds.clear();
                commentEnds = null;
                bookmarkSet.clear();
                bookmarkSet = null;
                commentElements.clear();
                commentElements = null;
                commentAnchors.clear();
                commentAnchors = null;
            }
        }
    }

    private boolean hasNoDeletions(emo.doc.model.AttributeSet2 attrs) {
        int[] revisions = attrHelper.getRevision(attrs);
        if (revisions != null) {
            int count = attrHelper.getRevisionCount(revisions);
            for (int i = 0; i < count; i++) {
                if (attrHelper.getRevisionType(revisions, i) == 2) {
                    return false;
                }
            }
        }
        return true;
    }

    private FileLink findAutoshape(emo.doc.model.AttributeSet2 attrs) {
        try {
            int autoShapeIndex = attrHelper.getAutoshape(attrs);
            if (autoShapeIndex == -2) {
                return null;
            }
            emo.editor.control.EditableObject shape = (emo.editor.control.EditableObject) attributeModel.getObject(49, autoShapeIndex);
            if (shape == null || shape.getLayoutType() != 6) {
                return null;
            }
            int shapeId = shape.getShapeType();
            switch (shapeId) {
                case 1:
                    if (shape.getRotation() == 0.0F && ShapeUtil.getShapeCategory(shape) == 3) { // choice: the first-commit twin passages (export2 AbstractUofWriter, TableWriter) test getShapeCategory(shape) == 3 with rotation 0 before taking the FileLink content
                        return (FileLink) shape.getContent();
                    }
                    return null;
                case 2:
                    return (FileLink) shape.getContent();
                case 7:
                case 18:
                case 21:
                case 22:
                case 28:
                    return null;
                case 15:
                case 27:
                    if (shape.getRotation() != 0.0F) {
                        return null;
                    }
                    return (FileLink) shape.getContent();
                case 0:
                case 8:
                case 24:
                    if (shape.getRotation() != 0.0F
                            && (exportMode == 0 || exportMode == 1 || exportMode == 2)) {
                        return null;
                    }
                    return (FileLink) shape.getContent();
                default:
                    return (FileLink) shape.getContent();
            }
        } catch (Exception e) {
            return null;
        }
    }

    private String padTwoDigits(String str) {
        try {
            int len = str.length();
            if (len == 1) {
                str = "0" + str;
            } else if (len > 2) {
                str = str.substring(len - 2);
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
        return str;
    }

    private String nextNoteNumber(boolean isFootnote, boolean enabled) {
        if (exportMode == 0) {
            if (!enabled) {
                return "1";
            }
            if (!isFootnote) {
                endnoteIndex++;
                return ListNumberFormatter.format(endnoteIndex, (byte) attrUtil.cellIndex);
            }
            footnoteIndex++;
            return ListNumberFormatter.format(footnoteIndex, (byte) attrUtil.columnCount);
        }
        if (exportMode == 4) {
            return ListNumberFormatter.format(borderSpacing, (byte) attrUtil.cellIndex);
        }
        if (exportMode == 3) {
            return ListNumberFormatter.format(borderWidth, (byte) attrUtil.columnCount);
        }
        return "1";
    }

    private Element addCommentReferences(Element parent, long start, long end) {
        int count = commentRefStarts.size();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                if (start != commentRefStarts.elementAt(i).longValue() || end > commentEnds.elementAt(i).longValue()) {
                    continue;
                }
                int index = commentBorderBottom.at(i);
                parent = parent.addElement("a");
                DefaultIValue styleVal = new DefaultIValue();
                CompoundAttribute attr = new CompoundAttribute("style", styleVal);
                String name = commentLabels.get(Integer.valueOf(index));
                if (name == null) {
                    name = "u";
                }
                styleVal.addAttribute("mso-comment-reference",
                        name + "_" + Integer.toString(index + 1));
                parent.add(attr);
                annotationEnds.addElement(commentEnds.get(i));
                annotationIds.append(commentBorderBottom.at(i));
                commentRefStarts.remove(i);
                commentEnds.remove(i);
                commentBorderBottom.take(i);
                i--;
                count--;
            }
        }
        return parent;
    }

    private Element addStyleAttributes(Element parent, emo.doc.model.AttributeSet2 attrs, boolean forAnchor) {
        DefaultIValue styleVal = new DefaultIValue();
        attrUtil.writeMsoFontStyle(attrs, attrUtil.charAttributes, styleVal, forAnchor);
        if (styleVal.size() > 0) {
            styleVal.setQuoteStrategy(2);
            parent.add(new CompoundAttribute("style", styleVal));
        }
        return parent;
    }

    private Element finishElement(Element root, Element parent, emo.doc.model.Paragraph para, long offset) {
        if (fieldDepth2 <= 0) {
            return root;
        }

        if (hasBookmarks) {
            writeBookmarks2(root, offset);
            writeBookmarks(root, offset);
        }

        if (commentsActive && exportMode == 0 && CellUtil.firstInRange(offset, offset, bookmarkSet) /* choice: the same test as the twin passage in addFieldElement (firstInRange, then the first entry is removed) */) {
            bookmarkSet.remove(bookmarkSet.first());
            flushPendingFields(root, para, offset);
        }

        currentField = fieldStack.elementAt(fieldDepth2 - 1);
        boolean result = CellUtil.isSupportedFieldType(currentField.fieldType)
                || CellUtil.isFormFieldType(currentField.fieldType)
                || currentField.fieldType == 124
                || currentField.fieldType == 126;

        if (result) {
            if (inFieldCode && currentField.fieldType == 66) {
                skipNextField = false;
                root = parent;
            } else {
                if (currentField.fieldType == 86) {
                    inFieldCode = false;
                } else if (inFieldCode && currentField.fieldType == 71) {
                    attrUtil.emptyPara = false;
                } else if (currentField.fieldType == 131) {
                    writeFormFieldData(root, para, offset);
                } else if (currentField.fieldType == 132) {
                    writeTextFormField(root, para, offset);
                } else if (currentField.fieldType == 133) {
                    writeDropDownFormField(root, para, offset);
                } else if (currentField.fieldType == 134) {
                    writeAddinData(root, para, offset);
                }
                writeFieldEnd(addParagraphElement(
                        isTopLevelField() ? IFElement.addIFComment(root, "[if supportFields]") : root,
                        para.getAttributes(), false));
            }
        }

        fieldDepth2--;
        fieldStack.removeElementAt(fieldDepth2);
        currentField = null;
        return root;
    }

    private Element writeField(Element parent, Element wrapper, emo.doc.model.Paragraph para, long offset, String text) {
        emo.doc.model.AttributeSet2 attrs = para.getAttributes();
        if (fieldsEnabled && attrHelper.isField(attrs)) {
            parent = writeRuns(parent, wrapper, para, offset, text);
        } else if (!attrHelper.isFieldHidden(attrs)) {
            writeTextSegment(parent, para, offset, text);
        }
        return parent;
    }

    private void resetState() {
        detectFieldSupport();
        initState();
        resetFieldLists();
    }

    private void collectRevisions(long rangeFrom, long rangeTo) {
        try {
            hasBookmarks = false;
            int count = bookmarkNames.size();
            if (count < 1) return;

            bookmarkStarts.clear();
            bookmarkEnds2.clear();
            bookmarkNames2.clear();
            bookmarkStarts2.clear();
            bookmarkEnds3.clear();

            for (int i = 0; i < count; i++) {
                long beginPos = beginPositions.elementAt(i).longValue();
                long endPos = bookmarkEnds.elementAt(i).longValue();
                if (beginPos > endPos || beginPos < rangeFrom || endPos >= rangeTo) continue;

                String name = bookmarkNames.elementAt(i);
                bookmarkStarts.addElement(Long.valueOf(beginPos));
                bookmarkStarts2.addElement(Long.valueOf(beginPos));
                bookmarkNames2.addElement(name);
                bookmarkEnds2.addElement(Long.valueOf(endPos));
                bookmarkEnds3.addElement(Long.valueOf(endPos));
            }

            if (bookmarkNames2.size() > 0) {
                hasBookmarks = true;
            }
        } catch (Exception e) {
            hasBookmarks = false;
            ShapeUtil.logException(e);
        }
    }

    private void writeRangeElements(Element rootElement) {
        try {
            if (exportMode == 0) {
                Object[] sections = bodyDoor.getObjects(101);
                int sectionCount = sections.length;
                int written = 0;
                for (int i = fieldDepth; i < sectionCount && sections[i] != null; i++) {
                    fieldDepth = i;
                    ComposeElement section = (ComposeElement) sections[i];
                    long startOffset = section.getStartOffset(document);
                    long endOffset = section.getEndOffset(document);
                    if (rangeStart < endOffset && rangeEnd > startOffset) {
                        if (written > 0) {
                            writeSectionBreak(rootElement, section);
                        }
                        writeSection(rootElement, section, endOffset);
                        written++;
                        if (aborted) {
                            if (currentElement != null) {
                                inField = true;
                            }
                            return;
                        }
                    }
                    lastFieldIndex = -1;
                    endRowIndex = -1;
                }
            } else if (exportMode == 1) {
                Object[] paragraphs = bodyDoor.getObjects(102);
                int count = paragraphs.length;
                for (int i = 0; i < count; i++) {
                    if (paragraphs[i] == null) continue;
                    lastFieldIndex = -1;
                    endRowIndex = -1;
                    ComposeElement para = (ComposeElement) paragraphs[i];
                    long startOffset = para.getStartOffset(document);
                    long endOffset = para.getEndOffset(document);
                    if (rangeStart < endOffset && rangeEnd > startOffset) {
                        writeSection(rootElement, para, endOffset);
                        if (currentElement != null) {
                            inField = true;
                        }
                        return;
                    }
                }
            } else if (exportMode == 2) {
                Object[] cells = bodyDoor.getObjects(103);
                int count = cells.length;
                for (int i = 0; i < count; i++) {
                    if (cells[i] == null) continue;
                    lastFieldIndex = -1;
                    endRowIndex = -1;
                    ComposeElement cell = (ComposeElement) cells[i];
                    long startOffset = cell.getStartOffset(document);
                    long endOffset = cell.getEndOffset(document);
                    if (rangeStart < endOffset && rangeEnd > startOffset) {
                        writeSection(rootElement, cell, endOffset);
                        if (currentElement != null) {
                            inField = true;
                        }
                        return;
                    }
                }
            } else if (exportMode == 3) {
                Object[] cells = bodyDoor.getObjects(104);
                int count = cells.length;
                for (int i = 0; i < count; i++) {
                    if (cells[i] == null) continue;
                    lastFieldIndex = -1;
                    endRowIndex = -1;
                    ComposeElement cell = (ComposeElement) cells[i];
                    long startOffset = cell.getStartOffset(document);
                    long endOffset = cell.getEndOffset(document);
                    if (rangeStart < endOffset && rangeEnd > startOffset) {
                        writeSection(rootElement, cell, endOffset);
                        if (currentElement != null) {
                            inField = true;
                        }
                    }
                }
            } else if (exportMode == 4) {
                Object[] tables = bodyDoor.getObjects(105);
                int count = tables.length;
                for (int i = 0; i < count; i++) {
                    if (tables[i] == null) continue;
                    lastFieldIndex = -1;
                    endRowIndex = -1;
                    ComposeElement cell = (ComposeElement) tables[i];
                    long startOffset = cell.getStartOffset(document);
                    long endOffset = cell.getEndOffset(document);
                    if (rangeStart < endOffset && rangeEnd > startOffset) {
                        writeSection(rootElement, cell, endOffset);
                        if (currentElement != null) {
                            inField = true;
                        }
                    }
                }
            } else if (exportMode == 5) {
                Object[] shapes = attributeModel.getObjects(23);
                int count = shapes.length;
                for (int i = 0; i < count; i++) {
                    if (shapes[i] == null || !(shapes[i] instanceof ComposeElement)) continue;
                    lastFieldIndex = -1;
                    endRowIndex = -1;
                    ComposeElement shape = (ComposeElement) shapes[i];
                    long startOffset = shape.getStartOffset(document);
                    long endOffset = shape.getEndOffset(document);
                    if (rangeStart < endOffset && rangeEnd > startOffset) {
                        writeParagraphs(rootElement, shape);
                        if (currentElement != null) {
                            inField = true;
                        }
                        return;
                    }
                }
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }
    private DoorsDocument doorsContainer;

    private long startPosition;


    private void writeBookmarks2(Element parentElement, long position) {
        try {
            for (int i = 0; i < bookmarkEnds2.size(); ) {
                long bmStart = bookmarkStarts.elementAt(i).longValue();
                long bmEnd = bookmarkEnds2.elementAt(i).longValue();
                if (bmEnd == position) {
                    Element bkEl;
                    Element eSpan;

                    if (bmStart == bmEnd) {
                        if (exportState.inTable || skipNextField) {
                            eSpan = parentElement.addElement("SPAN");
                            DefaultIValue style = new DefaultIValue();

                            style.addAttribute("mso-bookmark", bookmarkNames2.elementAt(i));
                            CompoundAttribute attr = new CompoundAttribute("style", style);
                            eSpan.add(attr);
                        } else {
                            bkEl = parentElement.addElement("a");
                            bkEl.addAttribute("name", bookmarkNames2.elementAt(i));
                        }
                    } else {//产生出来的html格式更加合理接近原格式
                        eSpan = parentElement.addElement("SPAN");
                        DefaultIValue style = new DefaultIValue();

                        style.addAttribute("mso-bookmark", bookmarkNames2.elementAt(i));
                        CompoundAttribute attr = new CompoundAttribute("style", style);
                        eSpan.add(attr);
                    }

                    bookmarkNames2.removeElementAt(i);
                    bookmarkStarts.removeElementAt(i);
                    bookmarkEnds2.removeElementAt(i);
                } else {
                    i++;
                }
            }

            if (bookmarkEnds2.size() == 0) {
                hasBookmarks = false;
            }
        } catch (Exception e) {
            ErrorLog.logException(e);
        }
    }


    private void writeStackTop(Element parentElement, Paragraph p, long position) {
        if (fieldDepth2 > 0) {
            currentField = fieldStack.elementAt(fieldDepth2 - 1);
            if (CellUtil.isDateFieldType(currentField.fieldType)) { // choice: the first commit's CellUtil int test on the field type, as the twin TableWriter.writePendingField tests isDateFieldType at the separator
                // choice: the field code text after the first word is kept in instruction (see the date-field branch of the run writer)
                String textValue = formatDateField(currentField.instruction);
                if (textValue.length() > 0) {
                    long tStart = position - textValue.length();
                    writeTextSegment(parentElement, p, tStart, textValue);
                }
            }
        }
    }


    private void writeTextWithBookmarks(Element parentElement, Paragraph p, long tStart, String tempTxt) {
        if (hasBookmarks) {
            fieldStrings = CellUtil.splitAtBoundaries(tempTxt, tStart, tStart + tempTxt.length(), bookmarkStarts2, bookmarkEnds3);
            if (fieldStrings == null) {
                fieldStrings = new Vector();
            }
            if (fieldStrings.size() < 2) {
                fieldStrings.addElement(tempTxt);
            }
            writeFieldStrings(parentElement, p, tStart);

            if (fieldStrings != null) {
                fieldStrings.clear();
            }
        } else {
            writeTextRun(parentElement, p, tStart, tempTxt);
        }

    }


    private void writeSectionBreak(Element parentElement, ComposeElement wpe) {
        AttributeSet2 attr = wpe.getAttributes();
        Element brEl;
        CompoundAttribute style;

        int jumpType = attrHelper.getSectionType(attr);
        brEl = parentElement.addElement("BR");
        brEl.addAttribute("clear", "all");
        DefaultIValue oa = new DefaultIValue();
        style = new CompoundAttribute("style", oa);
        if (jumpType == 0) {
            oa.addAttribute("page-break-before", "always");
        } else if (jumpType == 2) {
            oa.addAttribute("page-break-before", "left");
        } else if (jumpType == 3) {
            oa.addAttribute("page-break-before", "right");
        } else if (jumpType == 1) {
            oa.addAttribute("page-break-before", "auto");
        } else if (jumpType == 4) {
            oa.addAttribute("mso-column-break-before", "always");
        }
        // Mark the break as a section break
        oa.addAttribute("mso-break-type", "section-break");
        brEl.add(style);
    }

    private void writeCharacters(Element la, String tempTxt, boolean symbolFont, int clearType) {
        char c;
        Element brEl;
        CompoundAttribute style;
        int len = tempTxt.length();
        for (int i = 0; i < len; i++) {
            if ((c = tempTxt.charAt(i)) == '\u000f') { // page break
				flushTextBuffer(la);
                brEl = la.addElement("BR");
                brEl.addAttribute("clear", "all");
                DefaultIValue oa = new DefaultIValue();
                oa.setQuoteStrategy(2);
                oa.addAttribute("page-break-before", "always");
                style = new CompoundAttribute("style", oa);
                brEl.add(style);
            } else if (c == '\u000e') { // column break
				flushTextBuffer(la);
                brEl = la.addElement("BR");
                brEl.addAttribute("clear", "all");
                DefaultIValue oa = new DefaultIValue();
                oa.setQuoteStrategy(2);
                oa.addAttribute("mso-column-break-before", "always");
                style = new CompoundAttribute("style", oa);
                brEl.add(style);
            } else if (c == '\u000b') {
				flushTextBuffer(la);
                brEl = la.addElement("BR");
                if (clearType > 0 && clearType <= 3) {
                    brEl.addAttribute("clear", OoxConstants.clearValues[clearType]);
                }
            } else if (symbolFont && c >= '\uf020' && c <= '\uf0ff') {
				attributeCache.append((char) (c - 0xf000));
            } else {
				attributeCache.append(c);
            }
        }
		flushTextBuffer(la);
    }


    private void writeTable(Element parentElement, Object[] objects) {
        try {
            int index = PackedTable.lookup(((Paragraph) objects[0]).getOtherAttr(), 16048);
            if (index < 0 || index > attributeModel.rowLength(89)) {
                return;
            }

            Object model = attributeModel.getValue(89, index);
            if (!(model instanceof TableModel)) {
                return;
            }

            TableModel tableModel = (TableModel) model;
            if (bookHolder == null) { // choice: piece 7's doorsContainer sits where piece 2 has bookHolder (attributeModel, it, book); the export sets bookHolder from bodyDoor.getDoorsDocument(), and the twins take the workbook the same way (if bookHolder == null ...; book = bookHolder.getWorkbook())
                return;
            }

            if (book == null) {
                book = bookHolder.getWorkBook();
                if (book == null) {
                    return;
                }
            }

            SheetView SheetView = book.getSheet(tableModel.getSheetID());
            if (SheetView == null) {
                return;
            }

            DoorsRecord tempModel = SheetView.getRecord();
            if (tempModel == null) {
                return;
            }

            if (docStyle == null) {
                docStyle = book.getLibSet();
            }

            Vector<CellRange> rangeList = null;
            if (SheetView.getRangeList() != null) {
                rangeList = (Vector) SheetView.getRangeList().clone();
            }

            AttributeSet2 oa = ((Paragraph) objects[0]).getAttributes();

            int rowCnt = tableModel.getRowCount();
            int colCnt = tableModel.getColCount() - 1;

            float columnSize[] = new float[colCnt];//Columns widths in points.

            // Get column widths
            for (int i = 0; i < colCnt; i++) {
                int width = SheetView.getColumnAttr(i, 16263);
                if (Integer.MAX_VALUE == width) {
                    width = 25000;
                }
                columnSize[i] = (float) width / 1000f;
            }

            Element tableEl = parentElement.addElement("table");

            int indentSize = CellUtil.resolveParaAlign(oa, tempModel, attrHelper.getDirection(oa) == 1, document, attrHelper); // choice: as at the first table writer above (buildTableStyle's alignment)

            Integer headRec = (Integer) tempModel.getValue(203, 0);

            boolean needComment = !(headRec == null || headRec == 0);

            final int[] spanOffset = CellUtil.getCellMargins(tempModel); // choice: as at the first table writer above (buildTableStyle's padding)
            TextStyle defaultCellStyle = docStyle.cellAt(SheetView.getRecoveredViewId());
            String className = buildTableStyle(tableEl, tempModel, SheetView, indentSize, spanOffset, oa, tableModel, true, attrHelper.isNeedRaoPai(oa), needComment);

            // Start and end columns of the merged cells written so far.
            IntArrayList startEndCellNums = new IntArrayList();
            boolean misAlignedTable = false;

            boolean firstColUseBorders = Integer.valueOf(1).equals(tempModel.getValue(203, 12));
            Element theadEl = null;
            boolean isHead = false;


            for (int i = 0; i < rowCnt; i++) {
                isHead = (SheetView.getRowProperty(i, 16262) == 1);
                if (i == 0 && isHead) {
                    theadEl = tableEl.addElement("THEAD");
                }
                DefaultIValue rowStyle = new DefaultIValue();
                Element trEl;
                if (theadEl != null && isHead) {
                    trEl = addTableRow(theadEl, i, SheetView, rowStyle);
                } else {
                    trEl = addTableRow(tableEl, i, SheetView, rowStyle);
                    theadEl = null;
                }

                int spanEnd = CellUtil.findLastRowWithCell(i, colCnt, SheetView);

                int num = 0;
                boolean covered = true;
                TextStyle effCoveredStyle = null;
                DefaultIValue coveredMargin = null;
                int coveredRow = -1;
                DefaultIValue backMargin = null;
                TextStyle effBackStyle = null;
                int rightMarginStartCol = -1;
                int leadingSpacerIndent = 0;

                for (int j = 0; j < colCnt; ) {
                    CellAttribute cellAttr = SheetView.getCell(i, j);
                    if (cellAttr != null && TableUtils.getCellValue(SheetView, i, j) instanceof ComposeElement && j < spanEnd) {
                        TextStyle style = docStyle.cellAt(cellAttr.getAttrIndex());

                        if (covered) {
                            covered = false;
                            if (j - leadingSpacerIndent > 0) {
                                int w = 0;
                                for (int k = 0; k < j - leadingSpacerIndent; k++) {// to set the right width for the cell
                                    w += (int) (columnSize[k] * MeasureUtil.pixelsPerPoint);
                                }
                                DefaultIValue accountValue = addTableCell(trEl, w, j - leadingSpacerIndent, "mso-row-margin-left", rowStyle);
                                int rowRight = i + 1;
								if (rowRight < rowCnt) {// draw border line
									ElementContainer rightCCb = null;
									try {
										rightCCb = tableModel.getCellForGrid(rowRight, j - 1);
										if (rightCCb != null && !rightCCb.isEmpty()) {
											int rightSpanRemain = CellUtil.findFirstRowWithCell(rowRight, colCnt, SheetView); // choice: the next row's leading offset, its first column holding a value (0 = no left margin); the partner of findLastRowWithCell (the span end read above for this row), called nowhere else
											if (rightSpanRemain == 0) {
												effCoveredStyle = TableUtils.getLibStyleAt(SheetView, rightCCb.getRange().getStartRow(), rightCCb.getRange().getStartColumn());
												coveredMargin = accountValue;
												coveredRow = rowRight;
											}
										}
									} catch (Exception e) {
										ErrorLog.logException(e);
									}
								}
                                misAlignedTable = true;
                            }
                        }

                        if (style == null) {
                            style = new TextStyle();
                        }

                        boolean addFatory = false;
                        if (rangeList != null && (style.hasIndent && style.indent)) {
                            int count = rangeList.size();
                            for (int m = 0; m < count; m++) {
                                CellRange range = rangeList.get(m);

                                if (range != null && j == range.getStartColumn()) {
                                    CellAttribute cell;
                                    int right = range.getEndColumn() + 1;
                                    int topRow = range.getStartRow();

                                    if (i == topRow) {
                                        addFatory = true;
                                        float totalWidth = 0;
                                        for (int k = j; k < right; k++) {
                                            totalWidth += columnSize[k];
                                        }

                                        cell = SheetView.getCell(range.getEndRow(), j);
                                        if (cell != null) {
                                            TextStyle refStyle = docStyle.cellAt(cell.getAttrIndex());
                                            if (refStyle != null) {
                                                style = (TextStyle) style.clone();

                                                style.flagFourIndex = refStyle.flagFourIndex;
                                                style.flagFourColor = refStyle.flagFourColor;
                                                style.flagFourRatio = refStyle.flagFourRatio;
                                                style.hasFlagFour = refStyle.hasFlagFour;
                                            }
                                        }
                                        style = CellUtil.applyCellStyle(style, docStyle, SheetView, i, range.getEndColumn());
                                        writeCell(trEl, tempModel, SheetView, i, j, rowCnt, spanEnd, style, range, totalWidth, firstColUseBorders, needComment, className, defaultCellStyle);

                                        // Merged cell spanning more than one column
                                        if (!misAlignedTable && range.getColumnCount() > 1) {
                                            int recordNum = startEndCellNums.size() / 2;
                                            for (int n = 0; n < recordNum; n++) {
                                                // Overlaps a recorded merged cell: the columns are misaligned
                                                if ((j > startEndCellNums.get(n) && j < startEndCellNums.get(n + 1)) || (right > startEndCellNums.get(n) && right < startEndCellNums.get(n + 1))) {
                                                    startEndCellNums.dispose();
                                                    startEndCellNums = null;
                                                    misAlignedTable = true;
                                                    break;
                                                }
                                            }
                                            if (!misAlignedTable) {
                                                startEndCellNums.add(j);
                                                startEndCellNums.add(right);
                                            }
                                        }

                                        j += range.getColumnCount();
                                        if (topRow == range.getEndRow()) {
                                            //Has been written. Remove it from the range list.
                                            rangeList.remove(m);
                                            num = 1;
                                        }
                                        break;
                                    } else if (i > topRow && i < range.getEndRow()) {// row lies inside a vertically merged cell
                                        addFatory = true;
                                        j += range.getColumnCount();
                                        break;
                                    } else if (i == range.getEndRow()) {
                                        addFatory = true;
                                        j += range.getColumnCount();
                                        rangeList.remove(m);
                                        break;
                                    }
                                }

                            }
                            if (!addFatory) {
                                TextStyle otherStyle = (TextStyle) style.clone();
                                otherStyle.indent = false;
                                otherStyle.hasIndent = false;
                                writeCell(trEl, tempModel, SheetView, i, j, rowCnt, spanEnd, otherStyle, null, columnSize[j], firstColUseBorders, needComment, className, defaultCellStyle);

                                j++;
                                num = 1;
                            }
                        } else {
                            writeCell(trEl, tempModel, SheetView, i, j, rowCnt, spanEnd, style, null, columnSize[j], firstColUseBorders, needComment, className, defaultCellStyle);
                            j++;
                            num = 1;
                        }

                    } else {
                        if (covered) {
                            j++;
							if (cellAttr != null
									&& docStyle.cellAt(cellAttr.getAttrIndex()) != null
									&& docStyle.cellAt(cellAttr.getAttrIndex()).indent) {
								leadingSpacerIndent++;
                            }
                            continue;
                        }

                        if (cellAttr == null || j >= spanEnd) {
                            int y = 0;
                            for (int k = j; k < colCnt; k++) {// to set the right width for the cell
                                y += (int) (columnSize[k] * MeasureUtil.pixelsPerPoint);
                            }

                            backMargin = addTableCell(trEl, y, colCnt - j, "mso-row-margin-right", rowStyle);

                            boolean underBorder = false;
							int underRow = i + 1;
							if (underRow < rowCnt) {// draw border line
								try {
									ElementContainer rightCCb = tableModel.getCellForGrid(underRow, j);
									if (rightCCb != null && !rightCCb.isEmpty()) {
										int right = CellUtil.findLastRowWithCell(underRow, colCnt, SheetView);
										{
											if (right == colCnt) {
												effBackStyle = TableUtils.getLibStyleAt(SheetView, rightCCb.getRange().getStartRow(), rightCCb.getRange().getStartColumn());
												rightMarginStartCol = underRow;
												underBorder = true;
											}
										}
									}
								} catch (Exception e) {
									ErrorLog.logException(e);
								}
							}
                            if (!underBorder) {
                                backMargin = null;
                            }
                            misAlignedTable = true;
                            break;
                        }
                        j++;
                    }
                }
                if (num == 0) {
                    writeMisalignedRowsFallback(trEl); // choice: a row with no cells gets the misaligned-rows fallback cell
                }

                if (rowStyle.size() > 0) {
                    rowStyle.setQuoteStrategy(2);
                    trEl.add(new CompoundAttribute("style", rowStyle));
                }

                try {
					if (coveredMargin != null || backMargin != null) {
						TextStyle rowDefaultStyle = docStyle.cellAt(SheetView.getRecoveredViewId());
						if (rowDefaultStyle == null) {
							rowDefaultStyle = CellUtil.createDefaultCellFormat(tempModel); // choice: as above
						}

						float defaultLineRatio;
						int defaultLineIndex;
						g defaultlineColor;
						defaultLineIndex = -2;
						defaultLineRatio = 0.0f;
						defaultlineColor = null;
						Integer tempStype = (Integer) tempModel.getValue(203, 18);
						if (tempStype == null || tempStype == -2) { //default
							defaultLineIndex = -2;
						} else {
							defaultLineIndex = tempStype;
							Integer tempcolor = (Integer) tempModel.getValue(203, 19);
							if (tempcolor != null) {
								defaultlineColor = TableUtils.toColor(tempcolor);
							}
							Float templine = (Float) tempModel.getValue(203, 20);
							if (templine != null) {
								defaultLineRatio = templine;
							}
						}

						if (coveredMargin != null) {
							if (effCoveredStyle != null) {
								if (effCoveredStyle.hasFlagOne && effCoveredStyle.flagOneIndex != -1) {
									exportState.addBorderLineWithCss(effCoveredStyle.flagOneColor,
											effCoveredStyle.flagOneIndex, effCoveredStyle.flagOneRatio, coveredMargin, "border-bottom",
											"mso-border-bottom-alt");
								} else if (rowDefaultStyle != null) {
									if (coveredRow == 0
											&& !needComment) {
										if (rowDefaultStyle.hasFlagOne) {

											exportState.addBorderLineWithCss(rowDefaultStyle.flagOneColor,
													rowDefaultStyle.flagOneIndex, rowDefaultStyle.flagOneRatio, coveredMargin, "border-bottom",
													"mso-border-bottom-alt");
										}
									} else {
										exportState.addBorderLineWithCss(defaultlineColor, defaultLineIndex, defaultLineRatio, coveredMargin,
												"border-bottom", "mso-border-bottom-alt");
									}
								}
							}
						}

						if (backMargin != null) {
							if (effBackStyle != null) {
								if (effBackStyle.hasFlagOne && effBackStyle.flagOneIndex != -1) {
									exportState.addBorderLineWithCss(effBackStyle.flagOneColor,
											effBackStyle.flagOneIndex, effBackStyle.flagOneRatio, backMargin, "border-bottom",
											"mso-border-bottom-alt");
								} else if (rowDefaultStyle != null) {
									if (rightMarginStartCol == 0
											&& !needComment) {
										if (rowDefaultStyle.hasFlagOne) {

											exportState.addBorderLineWithCss(rowDefaultStyle.flagOneColor,
													rowDefaultStyle.flagOneIndex, rowDefaultStyle.flagOneRatio, backMargin, "border-bottom",
													"mso-border-bottom-alt");
										}
									} else {
										exportState.addBorderLineWithCss(defaultlineColor, defaultLineIndex, defaultLineRatio, backMargin,
												"border-bottom", "mso-border-bottom-alt");
									}
								}
							}
						}
					}
                } catch (Exception e) {
                    ErrorLog.logException(e);
                }
            }

            if (misAlignedTable) {
				Element trEl = IFElement.addIFElement(tableEl, "[if !supportMisalignedColumns]", (short) 15).addElement("tr");
                trEl.addAttribute("height", "0");

                DefaultIValue defaultValue = new DefaultIValue();
                defaultValue.setQuoteStrategy(2);
                defaultValue.addAttribute("border", "none");

                for (int i = 0; i < colCnt; i++) {
                    Element tdEl = trEl.addElement("td");
                    tdEl.addAttribute("width", Integer.toString((int) (columnSize[i] * MeasureUtil.pixelsPerPoint)));
                    CompoundAttribute style = new CompoundAttribute("style", defaultValue);
                    tdEl.add(style);
                }
            }

        } catch (Exception e) {
            ErrorLog.logException(e);
        }
    }


    private void writeRun(Element parentElement, Object[] objects, int count) {
        try {
            if (TableUtils.hasTableMarker((Paragraph) objects[0], document)) {
                writeTable(parentElement, objects);
                return;
            }

            exportState.charAttributes = currentRange.getAttributes();

            exportState.inTable2 = (attrHelper.getDirection(exportState.charAttributes) == 1);

            exportState.textFitCount++;
            exportState.lastTextFitWidth = 0;
            exportState.combineCount++;

            if (count > 1) {//at least two paragraph
                exportState.charIndentSize = attrHelper.getFontSize((Paragraph) objects[1],
                        exportState.charAttributes);
                exportState.charWidth = attrHelper.getCharZoom((Paragraph) objects[1], exportState.charAttributes);
                exportState.lineSpacing = attrHelper.getCharSpace((Paragraph) objects[1], exportState.charAttributes);
                exportState.currentAttributes = ((Paragraph) objects[count - 1]).getAttributes();
            }

            long tStart = currentRange.getStartOffset(document);

            Element currentRunElement = addStyledElement(parentElement,
                    exportState.charAttributes, tStart);
            if (count == 2) {
                if (objects[1] == null) {
                    return;
                }

                String s = ((Paragraph) objects[1]).getText();
                if (s.length() == 1) {
                    char ch = s.charAt(0);
                    if ((ch == '\r') || (ch == '\n')) {
                        inHeader = true;
                    }
                }
            }

            inFooter = true;
            Element temp = currentRunElement;
            for (int j = 1; (j < count) && (objects[j] != null); j++) {
                if (j == count - 1) {
                    inTextBox = true;
                }

                Paragraph m1 = (Paragraph) objects[j];
                Paragraph m = (Paragraph) objects[j];
                String tempTxt = m.getText();
                int tempLen = tempTxt.length();
                AttributeSet2 tempAttrs = m.getAttributes();

                if (!attrHelper.isField(tempAttrs)) {
                    temp = addBorderElement(temp, tempAttrs);
                    exportState.borderSuppressed = false;
                } else {
                    clearPendingState();
                    exportState.borderSuppressed = true;
                }

                short[] tempOtherAttrs = m1.getOtherAttr();
                if (tempOtherAttrs != null && tempOtherAttrs.length > 0) {
                    int type = attrHelper.getAttribute(tempOtherAttrs, 16524);
                    if (type == 10001) {
                        AttributeSet2 attrs = m1.getAttributes();
                        long endPos = attrHelper.getEndPosition(attrs);
                        lastCharPos = document.getPosition((int) endPos);
                    }

                }

                if (tStart >= lastCharPos) {
                    temp = writeTextRun(temp, currentRunElement, m1, tStart, tempTxt); // choice: the uncalled (Element, Element, Paragraph, long, String) run writer that clips to the export range and sets aborted, which this loop checks
                }

                if (currentBorderSpan != null) {
                    if (!temp.equals(currentBorderSpan)) {
                        clearPendingState();
                    } else {
                        temp = currentBorderSpan.getParent();
                    }
                }

                if (aborted) {
                    break;
                }
                tStart = tStart + tempLen;
            }

            clearPendingState();
            inFooter = false;
            inTextBox = false;
            inHeader = false;
        } catch (Exception e) {
            inFooter = false;
            inTextBox = false;
            inHeader = false;

            ErrorLog.logException(e);
        }
    }

	/**
	 * Writes a run that may contain field markers, splitting it at each marker position and
	 * recursing on the remainder. Returns the element that later runs should be appended to.
	 */
	private Element writeRuns(final Element parentElement, final Element outputParent, final Paragraph run, long pos,
			String text) {
		Element element = parentElement;
		// All field markers have been used, so the rest is plain text written under outputParent.
		if (fieldIndex >= fieldPositions.size()) {
			fieldsEnabled = false;
			writeTextSegment(outputParent, run, pos, text);
			return parentElement;
		}
		// Field marker positions are visited in order through fieldIndex; each marker takes one
		// character of the run.
		long breakPos = fieldPositions.elementAt(fieldIndex).longValue();
		if (pos == breakPos) {
			// The kind (19, 20 or 21) and the field code for a marker are kept at the same index
			// as its position in fieldPositions.
			int fieldStackPos = cellBorderTop.get(fieldIndex);
			int fieldMarkerCode = cellBorderBottom.get(fieldIndex);
			// Kind 19 opens a field. A new entry is pushed on fieldStack and fieldDepth2 counts
			// the nesting level.
			if (fieldStackPos == 19) {
				fieldDepth2++;
				currentField = new ParaState(true);
				currentField.fieldType = fieldMarkerCode;
				currentField.kind = 19;
				currentField.startPos = pos;
				fieldStack.addElement(currentField);
				element = addFieldElement(parentElement, run, pos);
			} else if (fieldStackPos == 20) {
				writeStackTop(parentElement, run, pos);
				element = addFieldEnd(parentElement, outputParent, run, pos);

			} else if (fieldStackPos == 21) {
				if (isInsideField())
					element = outputParent;
				writeMacroOrCheckbox(element);
				element = finishElement(element, outputParent, run, pos);

			}
			// The marker character is used up here: move to the next marker and drop the first
			// character of the text.
			fieldIndex++;
			pos++;
			text = text.substring(1);
			// No markers are left after this one, so later runs skip the field splitting.
			if (fieldIndex == fieldPositions.size())
				fieldsEnabled = false;
		} else if (pos < breakPos) {
			long nextPos = pos + text.length();
			if (nextPos <= breakPos) {
				writeFieldText(parentElement, run, pos, text);
				return parentElement;
			} else if (nextPos > breakPos) {
				// Split the run at the next field marker: write the part before it as field text,
				// then recurse on the rest. Example: pos 10, text "abcdef", marker at 13 writes
				// "abc" and recurses with pos 13 on "def".
				int breakIndex = (int) (breakPos - pos);
				writeFieldText(parentElement, run, pos, text.substring(0, breakIndex));
				text = text.substring(breakIndex);
				pos += breakIndex;
			}
		} else if (pos > breakPos) {
			// The run starts after the current marker. It is written plainly, and the index moves
			// on by only one marker, even when the run covers several.
			if (fieldIndex >= (fieldPositions.size() - 1)) {
				writeTextSegment(outputParent, run, pos, text);
				fieldsEnabled = false;
				return outputParent;
			} else {
				writeTextSegment(outputParent, run, pos, text);
				fieldIndex++;
				return outputParent;
			}
		}
		// 剩余的文本继续按域位置拆分输出
		if (text.length() > 0) {
			return writeRuns(element, outputParent, run, pos, text);
		} else {
			return element;
		}

	}

	private void initState() {
		charStyleByPos = new Hashtable();

		fieldPositions = new Vector();

		cellBorderTop = new IntArrayList();

		cellBorderBottom = new IntArrayList();

		elementsCache = new Vector();

		fieldStack = new Vector();

		// The field data collected here fills the caches used by writeRuns and the character-style
		// lookups.
		collectFieldsAt(elementsCache, 64);

	}

	private void writeSpaceRun(Element outputParent) {
		Element element = outputParent.addElement("SPAN");
		DefaultIValue value = new DefaultIValue();
		value.setQuoteStrategy(2);
		value.addAttribute("mso-spacerun", "yes");
		element.add(new CompoundAttribute("style", value));
		element.addText(" ");
	}

	private void writeBookmarkAnchors(final Element element, final long pos) {
		try {
			for (int i = 0; i < bookmarkStarts.size(); i++) {
				long start = bookmarkStarts.elementAt(i).longValue();
				long end = bookmarkEnds2.elementAt(i).longValue();
				// Anchors are not written inside tables or while bookmarks are suppressed.
				if (start == pos && !exportState.inTable && !skipNextField) {
					element.addElement("a").addAttribute("name", bookmarkNames2.elementAt(i));
					// A bookmark whose start equals its end is used up once its anchor is written,
					// so it is removed. The index steps back so the next entry is not skipped.
					if (start == end) {
						bookmarkNames2.removeElementAt(i);
						bookmarkStarts.removeElementAt(i);
						bookmarkEnds2.removeElementAt(i);
						i--;
					}
				}
			}
		} catch (Exception ex) {
		}
	}

	private void writeAddinData(final Element element, final Paragraph paragraph, final long pos) {
		try {
			TextSegment style = charStyleByPos.get(Long.valueOf(pos));
			FieldHandler handler = (FieldHandler) document.getHandler(4);

			if (style == null || handler == null) {
				return;
			}
			String data = handler.getAddinData(style);
			if (StyleParser.hasText(data)) {
				StringBuffer sbuf = new StringBuffer();
				int len = data.length();
				// 每个字符按低字节、高字节的顺序写成十六进制
				for (int i = 0; i < len; i++) {
					char c = data.charAt(i);
					sbuf.append(padTwoDigits(Integer.toHexString(c)));
					sbuf.append(padTwoDigits(Integer.toHexString((c >> 8) & 0xff)));
				}
				Element element2 = addParagraphElement(element, paragraph.getAttributes(), false);
				// The data is wrapped in an "if gte mso 9" conditional comment, so only readers
				// that handle that condition will parse it.
				IFElement.addIFComment(element2, "[if gte mso 9]").addElement("xml").addElement(new QName("data", namespaces.wordNs))
						.add(new RawText(sbuf.toString().toUpperCase()));
			}
		} catch (Exception e) {

			ShapeUtil.logException(e);
		}
	}

	private void writeTextRun(final Element outputParent, final Paragraph run, final long pos, final String text) {
		String text2 = text;
		AttributeSet2 as = run.getAttributes();

		int anID = attrHelper.getAutoshape(as);

		if (attrHelper.getPinYin(as) != null) {
			writeRuby(outputParent, as, text);
		} else if (attrHelper.getCircledCharStyle(as) > 0) {
			writeCharAnnotation(outputParent, as, text, 0);
		} else if (attrHelper.isUnitedChar(as)) {
			writeCharAnnotation(outputParent, as, text, 1);
		} else {

			// Superscript takes precedence, so subscript is checked only when superscript is not
			// set.
			boolean superscript = emo.simpletext.model.AttributeUtils.hasAttrFlags(as, 16040, 2, document); // 上标
			boolean subscript = !superscript && emo.simpletext.model.AttributeUtils.hasAttrFlags(as, 16040, 1, document); // 下标
			if (superscript || subscript) {
				writeNoteReferences(outputParent, run, text, pos, superscript);
			} else if (anID != -2) {
				EditableObject shape = (EditableObject) attributeModel.getRaw(49, anID);
				if (shape != null) {
					writeEditableObject(outputParent, shape);
				}
			} else {
				if (hasFieldSupport) {
					int fieldMark2 = attrHelper.getTarget(as);
					if (fieldMark2 > 0) {
						EditableObject shape = CellUtil.createLinkedShape(attributeModel, document, fieldMark2, pos); // choice: createLinkedShape builds the linked object's shape from the target index (keys 79/86, as TableHelper.getLinkedViewport reads getTarget) placed at the text position; called nowhere else
						if (shape != null) {
							writeEditableObject(outputParent, shape);
						}
					}
				}

				if (floatingObject && exportState.charAttributes != null
						&& attrHelper.getParaSpecialType(exportState.charAttributes) == -48) {
					int paraWorkTable = attrHelper.getParaWorkTable(exportState.charAttributes);
					SheetObject nt = (SheetObject) attributeModel.getRaw(91, paraWorkTable);
					if (nt != null) {
						EditableObject shape = new ShapeObject(attributeModel, 17, 1, null, null);
						shape.setContent(nt); // choice: first-commit twin TableWriter.3:593 puts the paragraph's work-table SheetObject (slot 91) into its 17-type ShapeObject with setContent
						shape.setSize(nt.getWidth(), nt.getHeight());
						shape.setLayoutType(attrHelper.isNeedRaoPai(exportState.charAttributes) ? (byte) 0 : (byte) 6);
						writeEditableObject(outputParent, shape);
					}
				}
				boolean stripEndReturn = false;
				if (inHeader) {
					Element element2 = addParagraphElement(outputParent, as, false);
					element2.addElement(new QName("p", namespaces.officeNs)).addText(" ");

				} else {
					int textLen = text.length();
					// In a text box, a trailing paragraph-end suffix is removed before the text is
					// written, and this is flagged with stripEndReturn.
					if (inTextBox && textLen > 0
							&& (text.endsWith(ExportConstants.TEXT_SUFFIX_1) || text.endsWith(ExportConstants.TEXT_SUFFIX_2)
									|| text.endsWith(ExportConstants.TEXT_SUFFIX_3))) {
						textLen--;
						text2 = text.substring(0, textLen);
						stripEndReturn = true;
					}
					writeTextRuns(outputParent, as, text2, textLen, stripEndReturn);
				}

			}
		}

	}

	/**
	 * runs[0] holds the paragraph range and runs[1..len-1] hold its text runs. A table marker on
	 * runs[0] sends the whole group to table output.
	 */
	private void writeRunGroup(final Element parentElement, final Object[] runs, final int len) {
		try {

			if (runs[0] == null) {
				return;
			}

			if (TableUtils.hasTableMarker((Paragraph) runs[0], document)) {
				writeTable(parentElement, runs);
				return;
			}

			currentRange = (TextRangeElement) runs[0];
			exportState.charAttributes = currentRange.getAttributes();
			exportState.inTable2 = attrHelper.getDirection(exportState.charAttributes) == 1;
			exportState.textFitCount++;
			exportState.lastTextFitWidth = 0;
			exportState.combineCount++;
			if (len > 1) {
				exportState.charIndentSize = attrHelper.getFontSize((Paragraph) runs[1], exportState.charAttributes);
				exportState.charWidth = attrHelper.getCharZoom((Paragraph) runs[1], exportState.charAttributes);
				exportState.lineSpacing = attrHelper.getCharSpace((Paragraph) runs[1], exportState.charAttributes);
				exportState.currentAttributes = ((Paragraph) runs[len - 1]).getAttributes();
			}
			Element parentElement2 = addStyledElement(parentElement, exportState.charAttributes,
					currentRange.getStartOffset(document));

			Element current = parentElement2;
			// Mode 3 writes a pending footnote anchor and mode 4 a pending endnote anchor, each
			// used once and numbered by its counter.
			if (exportMode == 3) {
				if (footnotePending) {
					footnotePending = false;
					current = parentElement2.addElement("a");
					DefaultIValue value = new DefaultIValue();
					value.addAttribute("mso-footnote-id", "ftn" + borderWidth);
					current.add(new CompoundAttribute("style", value));
					current.addAttribute("href", "#_ftnref" + borderWidth);
					current.addAttribute("name", "_ftn" + borderWidth);
					current.addAttribute("title", "");
				}
			}

			else if (exportMode == 4) {
				if (endnotePending) {
					endnotePending = false;
					current = parentElement2.addElement("a");
					DefaultIValue value = new DefaultIValue();
					value.addAttribute("mso-endnote-id", "edn" + borderSpacing);
					current.add(new CompoundAttribute("style", value));
					current.addAttribute("href", "#_ednref" + borderSpacing);
					current.addAttribute("name", "_edn" + borderSpacing);
					current.addAttribute("title", "");
				}
			}

			Element elements = parentElement2;

			long pos = currentRange.getStartOffset(document);
			// A group with a single run that is just a line break sets inHeader, so writeTextRun
			// writes a placeholder paragraph for it.
			if (len == 2) {
				if (runs[1] == null) {
					return;
				}
				String str2 = ((Paragraph) runs[1]).getText();
				if (str2.length() == 1) {
					char ch = str2.charAt(0);
					if (ch == '\r' || ch == '\n') {
						inHeader = true;
					}
				}
			}
			inFooter = true;

			for (int i = 1; i < len; i++) {
				if (runs[i] == null) {
					break;
				}

				// inTextBox is set only for the last run, so only that run has its trailing
				// paragraph mark stripped.
				if (i == len - 1) {
					inTextBox = true;
				}
				Paragraph nt = (Paragraph) runs[i];
				String str = nt.getText();
				AttributeSet2 as = nt.getAttributes();

				if (!attrHelper.isField(as)) {
					elements = addParagraphElement(elements, as, false); // choice: false as at the twin call above (4556)
					exportState.borderSuppressed = false;

				} else {
					clearPendingState();
					exportState.borderSuppressed = true;
				}
				elements = writeField(elements, parentElement2, nt, pos, str);
				// When the field output ends on the pending border span, the next run is appended
				// to that span's parent instead.
				if (currentBorderSpan != null) {
					if (!elements.equals(currentBorderSpan)) {
						clearPendingState();

					} else {
						elements = currentBorderSpan.getParent();
					}
				}
				// pos moves forward by each run's length, so field and bookmark positions stay in
				// line with the document offsets.
				pos += str.length();
			}

			clearPendingState();
			inFooter = false;
			inTextBox = false;
			inHeader = false;
		} catch (Exception e) {
			// The flags are reset on failure as well, so they do not carry over into the next
			// group.
			inFooter = false;
			inTextBox = false;
			inHeader = false;

			ShapeUtil.logException(e);
		}

	}

	/**
	 * Buffered text is written as a single text node and then cleared. An empty buffer adds
	 * nothing.
	 */
	private void flushTextBuffer(Element element) {
		if (attributeCache.length() > 0) {
			element.addText(attributeCache.toString());
			attributeCache.clear();
		}
	}

	private void writeCommentRefs(final Element outputParent, final long pos) {
		if (commentRefStarts.size() > 0) {
			// Comment references are kept in position order. Only those at the head of the list
			// that match pos are written and removed, and the loop stops at the first one that
			// does not match.
			for (int count = commentRefStarts.size(); count > 0; count--) {
				if (pos == commentRefStarts.elementAt(0).longValue()) {
					// A reference is written only when its end is at pos or pos+1, that is, for a
					// comment range of length 0 or 1.
					if (pos == commentEnds.elementAt(0).longValue()
							|| pos == commentEnds.elementAt(0).longValue() - 1) {
						int commentIndex = commentBorderBottom.at(0);
						Element element = outputParent.addElement("a");
						DefaultIValue value = new DefaultIValue();
						CompoundAttribute arr = new CompoundAttribute("style", value);
						// Comments with no label get the prefix "u". The visible number is the
						// index plus 1, for example index 0 gives "[u1]".
						String prefix = commentLabels.get(commentIndex);
						if (prefix == null) {
							prefix = "u";
						}
						String commentMark = prefix + "_" + Integer.toString(commentIndex + 1);
						value.addAttribute("mso-comment-reference", commentMark);
						if (calendar == null) {
							calendar = Calendar.getInstance();
						}
						value.addAttribute("mso-comment-date", CellUtil
								.formatPackedDateTime(commentAnchors.get(commentIndex).longValue(), true, calendar));
						element.add(arr);
						Element element2 = IFElement.addIFElement(outputParent, "[if !supportAnnotations]", (short) 15)
								.addElement("a");
						element2.addAttribute("class", "msocomanchor");
						element2.addAttribute("id", "_anchor_".concat(Integer.toString(commentIndex + 1)));
						element2.addAttribute("name", "_msoanchor_" + Integer.toString(commentIndex + 1));
						element2.addAttribute("href", "#_msocom_" + Integer.toString(commentIndex + 1));
						element2.addText(
								"[" + prefix + Integer.toString(commentIndex + 1) + "]");
						commentRefStarts.remove(0);
						commentEnds.remove(0);
						commentBorderBottom.take(0);
					} else
						break;
				} else
					break;
			}
		}
	}

	private void writeFormFieldData(final Element outputElement, final Paragraph run, final long pos) {
		try {
			TextSegment attrs = charStyleByPos.get(Long.valueOf(pos));
			FormFieldHandler handler = (FormFieldHandler) document.getHandler(25);

			if (attrs == null || handler == null) {
				return;
			}
			StringBuffer sbuf = new StringBuffer();
			// The form field data is built as a hex string in which each 16-bit value is written
			// low byte first.
			sbuf.append("FFFFFFFF");
			int formType = handler.getFormType(attrs);

			// The base type code depends on the form type. Any type other than 1 to 5 falls back
			// to 0x100.
			int ffTypeCode = 0;
			if (formType == 1) {
				ffTypeCode = 0x800;
			} else if (formType == 2) {
				ffTypeCode = 0x1100;
			} else if (formType == 3) {
				ffTypeCode = 0x1b00;
			} else if (formType == 4) {
				ffTypeCode = 0x2300;
			} else if (formType == 5) {
				ffTypeCode = 0x2b00;
			} else {
				ffTypeCode = 0x100;
			}

			boolean ffEnabled = handler.isEnabled(attrs);
			if (!ffEnabled) {
				// Bit 0x200 is set when the field is disabled and cleared when it is enabled.
				ffTypeCode |= 0x200;
			} else
				ffTypeCode &= ~0x200;

			boolean onExit = handler.isCalculateOnExit(attrs);
			if (onExit) {
				ffTypeCode |= 0x4000;
			} else
				ffTypeCode &= ~0x4000;

			String helpText = handler.getHelpText(attrs);
			if (StyleParser.hasText(helpText)) {
				// Setting 0x100 marks that help text follows later in the record.
				ffTypeCode |= 0x100;
			}

			sbuf.append(padTwoDigits(Integer.toHexString(ffTypeCode)));
			sbuf.append(padTwoDigits(Integer.toHexString((ffTypeCode >> 8) & 0xFF)));

			int maxLen = handler.getMaxLen(attrs);
			// Integer.MAX_VALUE is taken as no limit and written as 0. Other values are clamped to
			// 0..32767 so they fit in two bytes.
			if (maxLen == Integer.MAX_VALUE) {
				maxLen = 0;
			}

			if (maxLen > 32767)
				maxLen = 32767;
			if (maxLen < 0)
				maxLen = 0;
			sbuf.append(padTwoDigits(Integer.toHexString(maxLen)));
			sbuf.append(padTwoDigits(Integer.toHexString((maxLen >> 8) & 0xFF)));

			sbuf.append("0000");

			String bookMark = handler.getFormBookmark(attrs);
			if (bookMark == null) {
				bookMark = "";
			}
			// Each string is written as a two-byte length followed by two bytes per char. Null
			// strings are treated as empty and written as length 0.
			int len = bookMark.length();
			sbuf.append(padTwoDigits(Integer.toHexString(len)));
			sbuf.append(padTwoDigits(Integer.toHexString((len >> 8) & 0xFF)));
			for (int i = 0; i < len; i++) {
				char ch = bookMark.charAt(i);
				sbuf.append(padTwoDigits(Integer.toHexString(ch)));
				sbuf.append(padTwoDigits(Integer.toHexString((ch >> 8) & 0xFF)));
			}

			sbuf.append("0000");

			String defaultText = handler.getDefaultText(attrs);
			if (defaultText == null) {
				defaultText = "";
			}
			len = defaultText.length();
			sbuf.append(padTwoDigits(Integer.toHexString(len)));
			sbuf.append(padTwoDigits(Integer.toHexString((len >> 8) & 0xFF)));

			for (int i = 0; i < len; i++) {
				char ch = defaultText.charAt(i);
				sbuf.append(padTwoDigits(Integer.toHexString(ch)));
				sbuf.append(padTwoDigits(Integer.toHexString((ch >> 8) & 0xFF)));
			}

			sbuf.append("0000");

			int textFormatIdx = handler.getTextFormFormat(attrs);
			String textFormat = CellUtil.getStyleNameByType(formType, textFormatIdx, false);
			len = textFormat.length();
			sbuf.append(padTwoDigits(Integer.toHexString(len)));
			sbuf.append(padTwoDigits(Integer.toHexString((len >> 8) & 0xFF)));
			for (int i = 0; i < len; i++) {
				char ch = textFormat.charAt(i);
				sbuf.append(padTwoDigits(Integer.toHexString(ch)));
				sbuf.append(padTwoDigits(Integer.toHexString((ch >> 8) & 0xFF)));
			}

			sbuf.append("0000");

			sbuf.append("0000");

			sbuf.append("0000");

			// Without help text, only a zero length is written in its slot.
			if (StyleParser.hasText(helpText)) {
				len = helpText.length();
				sbuf.append(padTwoDigits(Integer.toHexString(len)));
				sbuf.append(padTwoDigits(Integer.toHexString((len >> 8) & 0xFF)));

				for (int i = 0; i < len; i++) {
					char ch = helpText.charAt(i);
					sbuf.append(padTwoDigits(Integer.toHexString(ch)));
					sbuf.append(padTwoDigits(Integer.toHexString((ch >> 8) & 0xFF)));
				}
			} else {
				sbuf.append("0000");
			}

			sbuf.append("0000").append("0000").append("0000");

			sbuf.append("0000").append("0000");

			Element contentElement = addParagraphElement(outputElement, run.getAttributes(), false);
			IFElement.addIFComment(contentElement, "[if gte mso 9]").addElement("xml")
					.addElement(new QName("data", namespaces.wordNs)).add(new RawText(sbuf.toString().toUpperCase()));
		} catch (Exception e) {

			ShapeUtil.logException(e);
		}
	}

	private void writeFieldText(final Element element, final Paragraph run, long pos, String text) {
		String text2 = text;

		// Inside a field, the innermost open field (the top of fieldStack) decides whether this
		// text is written, buffered, or dropped.
		if (fieldDepth2 > 0) {
			currentField = fieldStack.elementAt(fieldDepth2 - 1);
			long fieldStartPos = currentField.startPos;

			if (!CellUtil.isSupportedFieldType(currentField.fieldType) && !CellUtil.isFormFieldType(currentField.fieldType)) { // choice: the field-type pair of the twin run writer TableWriter (startFieldRange, the passage at 5325) and of addFieldElement above

				// Text of a field that is not in its result part is not written here. Bookmarks
				// that start or end inside it are still emitted.
				if (currentField.kind != 20) {
					if (currentField.kind == 19 && hasBookmarks) {
						writeBookmarks2(element, pos);
						writeBookmarks(element, pos + text.length());
					}
					return;
				}

				// For field codes 124 and 126, the result text and its attributes are collected on
				// the field instead of being written now.
				if (currentField.fieldType == 124 || currentField.fieldType == 126) {

					currentField.resultTexts.add(text);

					currentField.attributeSets.add(run.getAttributes());
					return;
				}

			} else {

				if (currentField.kind == 19) {
					if (!CellUtil.isDateFieldType(currentField.fieldType)) { // choice: the branch that writes the first word of the code, as TableWriter's twin passage tests with isDateFieldType
						if (currentField.fieldType == 92) {
							// The offset 12 is the length of "FILENAMEPATH", so the text after
							// that keyword is kept.
							int addinPos = text.toUpperCase().indexOf("FILENAMEPATH");
							if (addinPos >= 0) {
								text2 = "FileName \\p" + text.substring(addinPos + 12);
							}

							writeTextSegment(element, run, pos, text2);
							return;

						}

						else if (currentField.fieldType == 86) {
							int urlPos = text.toLowerCase().indexOf("\\l");
							if (urlPos >= 0) {
								String url2 = text.substring(urlPos + 2).trim();

								text2 = text.substring(0, urlPos);

								if (url2.startsWith("\"")) {
									// Skips three characters after the quote that follows the \l
									// switch, then appends the trimmed remainder.
									text2 = text2.concat(url2.substring(3).trim());
								}
							}
							if (text2.length() > 0) {
								writeTextSegment(element, run, pos, text2);
								return;
							} else {
								return;
							}
						}

						else if (!inFieldCode || currentField.fieldType != 66) {

							writeTextSegment(element, run, pos, text);

							if (currentField.fieldType != 71 && currentField.fieldType != 73) {

								return;
							}
						}

					} else {
						// For date fields, the first word of the code right after the field start
						// is written. The rest is stored in instruction.
						if (pos == fieldStartPos + 1 && text.length() > 0) {
							String trimText = FileUtil2.trimLeadingSpaces(text);

							if (trimText.length() > 0) {
								int verySpacePos = trimText.indexOf(" ");

								if (verySpacePos > 0) {
									writeTextSegment(element, run, pos, trimText.substring(0, verySpacePos));
									text2 = trimText.substring(verySpacePos);

								} else {
									writeTextSegment(element, run, pos, trimText.substring(0, 1));
									text2 = trimText.substring(1);
								}
							} else {
								return;
							}
						}
					}

					currentField.instruction = currentField.instruction.concat(text2);
					return;

				}

				if (currentField.kind != 20 || currentField.fieldType == 132 || currentField.fieldType == 133) {
					return;
				}
			}
		}

		else {
			// Outside any field, runs whose attributes are marked hidden for fields are skipped.
			if (attrHelper.isFieldHidden(run.getAttributes()))
				return;
		}

		writeTextSegment(element, run, pos, text);

	}

	/**
	 * True when the innermost field has no enclosing field of kind 19. A depth of 0 returns false.
	 */
	private boolean isTopLevelField() {
		if (fieldDepth2 == 1)
			return true;
		if (fieldDepth2 > 1) {
			for (int i = 0; i < fieldDepth2 - 1; i++) {
				if (fieldStack.elementAt(i).kind == 19)
					return false;
			}
			return true;
		} else {
			return false;
		}
	}

	private Element writeAnnotationAnchors(final Element parent, final long pos) {
		int len = annotationStarts.size();
		int len2 = annotationEnds.size();
		for (int i = 0; i < len; i++) {
			if (pos == annotationStarts.elementAt(i).longValue()) {
				int index = bookmarkIndex.at(i);
				Element element = IFElement.addIFElement(parent, "[if !supportAnnotations]", (short) 15).addElement("a");
				element.addAttribute("class", "msocomanchor");
				element.addAttribute("id", "_anchor_".concat(Integer.toString(bookmarkIndex.at(i) + 1)));
				element.addAttribute("name", "_msoanchor_" + Integer.toString(index + 1));
				element.addAttribute("href", "#_msocom_" + Integer.toString(index + 1));

				String prefix = commentLabels.get(index);
				if (prefix == null) {
					prefix = "u";
				}
				element.addText("[" + prefix + Integer.toString(index + 1) + "]");
				// Start entries that have been written are removed from the list, and i and len
				// are adjusted to match. End entries are not removed, so they can match again at
				// the same pos.
				annotationStarts.remove(i);
				bookmarkIndex.take(i);
				i--;
				len--;

			}
		}
		for (int i = 0; i < len2; i++) {
			if (pos == annotationEnds.elementAt(i).longValue()) {
				int id = annotationIds.at(i);
				Element element = IFElement.addIFElement(parent, "[if !supportAnnotations]", (short) 15).addElement("a");
				element.addAttribute("class", "msocomanchor");
				element.addAttribute("id", "_anchor_".concat(Integer.toString(id + 1)));

				element.addAttribute("href", "#_mso_" + Integer.toString(id + 1));
				String prefix = commentLabels.get(id);
				if (prefix == null) {
					prefix = "u";
				}
				element.addText("[" + prefix + Integer.toString(id + 1) + "]");
			}
		}
		return parent;
	}
    private AttributeStyleManager formatter;
    
    private void writeRefFieldData(Element refFieldElement) {
        try {
            int depth = this.fieldDepth2;
            if (depth > 0) {
                ParaState state = this.fieldStack.elementAt(depth - 1);
                // Only field types 71 and 73 are written; for every other type, and for an
                // instruction that starts with neither keyword, the instruction is still cleared.
                if (state.fieldType == 71 || state.fieldType == 73) {
                    String s = state.instruction.trim();
                    String rest;
                    if (s.toUpperCase().startsWith("PAGEREF")) {
                        rest = s.substring(7);
                    } else {
                        if (!s.toUpperCase().startsWith("REF")) {
                            state.instruction = "";
                            return;
                        }
                        rest = s.substring(3);
                    }
                    // A switch must follow the bookmark name at an index above zero; an
                    // instruction with no switch, or with the switch right after the keyword,
                    // writes no data element.
                    int pos = rest.indexOf("\\");
                    if (pos > 0) {
                        String refName = rest.substring(0, pos).trim();
                        if (refName.startsWith("\"")) {
                            refName = refName.substring(1);
                        }
                        if (refName.endsWith("\"")) {
                            refName = refName.substring(0, refName.length() - 1);
                        }
                        if (refName.length() > 0) {
                            Element dataEl = IFElement.addIFComment(refFieldElement, "[if gte mso 9]")
                                .addElement("xml")
                                .addElement(new QName("data", this.namespaces.wordNs));
                            // Header bytes, then the bookmark name as UTF-16LE, all hex-encoded
                            StringBuffer hex = new StringBuffer();
                            int hlen = DocFormatConstants.headerE.length; // choice: headerE is the hyperlink data header (08, StdHyperlink CLSID 79EAC9D0-BAF9-11CE-8C82-00AA004BA90B, 02000000, 08000000) Word writes before the REF bookmark name
                            for (int i = 0; i < hlen; i++) {
                                hex.append(this.padTwoDigits(Integer.toHexString(DocFormatConstants.headerE[i])));
                            }
                            int nlen = refName.length();
                            // Byte count of the name plus one, written as a single hex byte; a
                            // name of 255 or more characters gives more than two digits and shifts
                            // the layout. Example: "Ref1" writes 05 then 000000.
                            hex.append(this.padTwoDigits(Integer.toHexString(nlen + 1)));
                            hex.append("000000");
                            for (int i = 0; i < nlen; i++) {
                                // Only the low byte of each character is written, with 00 as the
                                // high byte, so characters above 0xFF come out as more than two
                                // hex digits and break the layout.
                                int c = refName.charAt(i);
                                hex.append(this.padTwoDigits(Integer.toHexString(c)));
                                hex.append("00");
                            }
                            // Two zero bytes end the UTF-16LE name.
                            hex.append("0000");
                            dataEl.add(new RawText(hex.toString().toUpperCase()));
                        }
                    }
                }
                // Clearing the instruction stops the same field from being written twice.
                state.instruction = "";
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }
    
    private void writeTextFormField(Element parentEl, Paragraph para, long charPos) {
        try {
            TextSegment style = this.charStyleByPos.get(charPos);
            FormFieldHandler formFieldHandler = (FormFieldHandler)this.document.getHandler(25);
            // Nothing is written when the position has no character style or the document has no
            // handler 25.
            if (style == null || formFieldHandler == null) return;
            
            StringBuffer fbuf = new StringBuffer();
            fbuf.append("FFFFFFFF");
            // Start with flag word 613 (0x265) for automatic fields and 1637 (0x665) otherwise,
            // then set or clear the bits for enabled (512), calculate-on-exit (16384) and help
            // text (256).
            int val = 613;
            if (!formFieldHandler.isAuto(style)) {
                val = 1637;
            }
            if (formFieldHandler.isEnabled(style)) {
                // 65023 is 0xFDFF, so this clears only bit 9 (512), the disabled bit.
                val &= 65023;
            } else {
                val |= 512;
            }
            if (formFieldHandler.isCalculateOnExit(style)) {
                val |= 16384;
            } else {
                // 49151 is 0xBFFF, so this clears only bit 14 (16384).
                val &= 49151;
            }
            String helpText = formFieldHandler.getHelpText(style);
            if (StyleParser.hasText(helpText)) {
                val |= 256;
            }
            // Written little-endian: low byte first, then high byte. padTwoDigits is called on the
            // whole value, so a low byte above 0xFF has to be masked by the caller or the output
            // gains digits.
            fbuf.append(this.padTwoDigits(Integer.toHexString(val)));
            fbuf.append(this.padTwoDigits(Integer.toHexString(val >> 8 & 255)));
            fbuf.append("0000");
            // The value is doubled before writing. Example: 10 becomes 20, written as 14 00.
            int maxLen = formFieldHandler.getExactlyValue(style) * 2;
            fbuf.append(this.padTwoDigits(Integer.toHexString(maxLen)));
            fbuf.append(this.padTwoDigits(Integer.toHexString(maxLen >> 8 & 255)));
            String bookmark = formFieldHandler.getFormBookmark(style);
            if (bookmark == null) {
                bookmark = "";
            }
            int bookmarkLen = bookmark.length();
            // Length fields count characters, not bytes; each character then takes two bytes, low
            // byte first.
            fbuf.append(this.padTwoDigits(Integer.toHexString(bookmarkLen)));
            fbuf.append(this.padTwoDigits(Integer.toHexString(bookmarkLen >> 8 & 255)));
            for (int i = 0; i < bookmarkLen; i++) {
                char ch = bookmark.charAt(i);
                fbuf.append(this.padTwoDigits(Integer.toHexString(ch)));
                fbuf.append(this.padTwoDigits(Integer.toHexString(ch >> 8 & 255)));
            }
            fbuf.append("0000");
            // The checked state takes one byte, padded by zeros to four bytes.
            fbuf.append(this.padTwoDigits(Integer.toHexString(formFieldHandler.isChecked(style) ? 1 : 0)));
            fbuf.append("000000");
            fbuf.append("0000");
            fbuf.append("0000");
            fbuf.append("0000");
            if (StyleParser.hasText(helpText)) {
                int len = helpText.length();
                fbuf.append(this.padTwoDigits(Integer.toHexString(len)));
                fbuf.append(this.padTwoDigits(Integer.toHexString(len >> 8 & 255)));
                for (int j = 0; j < len; j++) {
                    char ch = helpText.charAt(j);
                    fbuf.append(this.padTwoDigits(Integer.toHexString(ch)));
                    fbuf.append(this.padTwoDigits(Integer.toHexString(ch >> 8 & 255)));
                }
            } else {
                fbuf.append("0000");
            }
            fbuf.append("0000");
            fbuf.append("0000");
            fbuf.append("0000");
            fbuf.append("0000");
            fbuf.append("0000");
            // The data element goes into a new paragraph element, not into parentEl itself.
            Element pEl = this.addParagraphElement(parentEl, para.getAttributes(), false);
            Element xmlEl = IFElement.addIFComment(pEl, "[if gte mso 9]")
                .addElement("xml")
                .addElement(new QName("data", this.namespaces.wordNs));
            xmlEl.add(new RawText(fbuf.toString().toUpperCase()));
        } catch (Exception e) {
            // empty
        }
    }
    
    private void writeFieldText2(Element el, Paragraph para, long startPos, String text) {
        long endPos = startPos + text.length();
        // When splitting yields fewer than two parts, the whole text is added as one more part, so
        // writeTextLines always gets at least one part. The list is cleared afterwards so the
        // parts are not reused by the next call.
        this.fieldTextParts = CellUtil.splitAtPositions(text, startPos, endPos, this.bookmarkSet);
        if (this.fieldTextParts == null) {
            this.fieldTextParts = new Vector<String>();
        }
        if (this.fieldTextParts.size() < 2) {
            this.fieldTextParts.addElement(text);
        }
        this.updateBookmarkFlag();
        this.writeTextLines(el, para, startPos, endPos);
        this.fieldTextParts.clear();
    }
    
    private boolean isInsideField() {
        int depth = this.fieldDepth2;
        if (depth > 0) {
            this.currentField = this.fieldStack.elementAt(depth - 1);
            if (CellUtil.isLinkField(this.currentField.fieldType)) {
                if (this.fieldDepth2 == 1) {
                    return true;
                }
                // A nested link field counts as inside a field only if some enclosing field on the
                // stack has mark character 20, the field separator; a link field at depth 1 always
                // counts.
                for (int i = 0; i < this.fieldDepth2 - 1; i++) {
                    int id = this.fieldStack.elementAt(i).kind; // choice: kind, set to 20 at the separator in addFieldEnd
                    if (id == 20) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    private void resetFieldLists() {
        this.beginPositions = new Vector<Long>();
        this.bookmarkEnds = new Vector<Long>();
        this.bookmarkNames = new Vector<String>();
        this.bookmarkStarts = new Vector<Long>();
        this.bookmarkEnds2 = new Vector<Long>();
        this.bookmarkNames2 = new Vector<String>();
        this.bookmarkStarts2 = new Vector<Long>();
        this.bookmarkEnds3 = new Vector<Long>();
        // The lists have to be replaced before collectBookmarks refills them.
        this.collectBookmarks(63);
    }
    
    private void writeFieldBegin(Element el) {
        Element span = el.addElement("SPAN");
        DefaultIValue style = new DefaultIValue();
        style.setQuoteStrategy(2);
        style.addAttribute("mso-element", "field-begin");
        span.add(new CompoundAttribute("style", style));
    }
    
    private void writeDropDownFormField(Element parentEl, Paragraph para, long charPos) {
        try {
            TextSegment style = this.charStyleByPos.get(charPos);
            FormFieldHandler formFieldHandler = (FormFieldHandler)this.document.getHandler(25);
            if (style == null || formFieldHandler == null) return;
            
            StringBuffer fbuf = new StringBuffer();
            fbuf.append("FFFFFFFF");
            int val;
            if (formFieldHandler.isEnabled(style)) {
                // 49152 is 0xC000 and 49664 is 0xC200; the disabled case also has bit 9 set.
                val = 49152;
            } else {
                val = 49664;
            }
            if (formFieldHandler.isCalculateOnExit(style)) {
                val |= 16384;
            } else {
                val &= 49151;
            }
            int listVal = formFieldHandler.getDropDownFormFillingVal(style);
            // only the low byte carries the selected-item value
            val = val | (listVal * 4 + 130 & 255);
            String helpText = formFieldHandler.getHelpText(style);
            if (StyleParser.hasText(helpText)) {
                val |= 256;
            }
            fbuf.append(this.padTwoDigits(Integer.toHexString(val)));
            fbuf.append(this.padTwoDigits(Integer.toHexString(val >> 8 & 255)));
            fbuf.append("0000");
            fbuf.append("0000");
            String bookmark = formFieldHandler.getFormBookmark(style);
            if (bookmark == null) {
                bookmark = "";
            }
            int bookmarkLen = bookmark.length();
            fbuf.append(this.padTwoDigits(Integer.toHexString(bookmarkLen)));
            fbuf.append(this.padTwoDigits(Integer.toHexString(bookmarkLen >> 8 & 255)));
            for (int i = 0; i < bookmarkLen; i++) {
                char ch = bookmark.charAt(i);
                fbuf.append(this.padTwoDigits(Integer.toHexString(ch)));
                fbuf.append(this.padTwoDigits(Integer.toHexString(ch >> 8 & 255)));
            }
            fbuf.append("0000");
            fbuf.append("0000");
            fbuf.append("0000");
            fbuf.append("0000");
            fbuf.append("0000");
            fbuf.append("0000");
            if (StyleParser.hasText(helpText)) {
                int len = helpText.length();
                fbuf.append(this.padTwoDigits(Integer.toHexString(len)));
                fbuf.append(this.padTwoDigits(Integer.toHexString(len >> 8 & 255)));
                for (int j = 0; j < len; j++) {
                    char ch = helpText.charAt(j);
                    fbuf.append(this.padTwoDigits(Integer.toHexString(ch)));
                    fbuf.append(this.padTwoDigits(Integer.toHexString(ch >> 8 & 255)));
                }
            } else {
                fbuf.append("0000");
            }
            fbuf.append("0000");
            fbuf.append("0000");
            fbuf.append("0000");
            fbuf.append("0000");
            fbuf.append("0000");
            String[] items = formFieldHandler.getDropDownItems(style);
            int itemCount = items != null ? items.length : 0;
            // Item list header: FFFF, then the item count as one byte padded to four bytes, then
            // four zero bytes.
            fbuf.append("FFFF");
            fbuf.append(this.padTwoDigits(Integer.toHexString(itemCount)));
            fbuf.append("00");
            fbuf.append("0000");
            for (int k = 0; k < itemCount; k++) {
                String item = items[k];
                // A null item is written as a single space, so it still takes a length and one
                // character.
                if (item == null) {
                    item = " ";
                }
                int itemLen = item.length();
                if (itemLen > 0) {
                    fbuf.append(this.padTwoDigits(Integer.toHexString(itemLen)));
                    fbuf.append(this.padTwoDigits(Integer.toHexString(itemLen >> 8 & 255)));
                    for (int l = 0; l < itemLen; l++) {
                        char ch = item.charAt(l);
                        fbuf.append(this.padTwoDigits(Integer.toHexString(ch)));
                        fbuf.append(this.padTwoDigits(Integer.toHexString(ch >> 8 & 255)));
                    }
                } else {
                    // An empty item writes a zero length and no characters.
                    fbuf.append("0000");
                }
            }
            Element pEl = this.addParagraphElement(parentEl, para.getAttributes(), false);
            Element xmlEl = IFElement.addIFComment(pEl, "[if gte mso 9]")
                .addElement("xml")
                .addElement(new QName("data", this.namespaces.wordNs));
            xmlEl.add(new RawText(fbuf.toString().toUpperCase()));
        } catch (Exception e) {
            // empty
        }
    }
    
    private void detectFieldSupport() {
        if (this.attributeModel.rowLength(86) > 0) {
            this.hasFieldSupport = true;
        }
        // Unlike field support, which needs a value above zero, zero counts here; only a negative
        // value leaves floatingObject unset.
        if (this.attributeModel.rowLength(91) >= 0) {
            this.floatingObject = true;
        }
    }
    
    private void writeFieldSeparator(Element el) {
        Element span = el.addElement("SPAN");
        DefaultIValue style = new DefaultIValue();
        style.setQuoteStrategy(2);
        style.addAttribute("mso-element", "field-separator");
        span.add(new CompoundAttribute("style", style));
    }
    
    private void writeFieldStrings(Element el, Paragraph para, long startPos) {
        int size = this.fieldStrings.size();
        long pos = startPos;
        for (int i = 0; i < size; i++) {
            String str = this.fieldStrings.elementAt(i);
            long endPos = pos + str.length();
            Element container = el;
            // Each string gets its own bookmark spans over its range; positions move forward by
            // the string length, so each string covers the range after the one before it.
            if (this.hasBookmarks) {
                container = this.addBookmarkSpans(el, pos, endPos);
            }
            this.writeTextRun(container, para, pos, str);
            pos = endPos;
        }
    }
    
    private void updateBookmarkFlag() {
        if (this.bookmarkSet.size() == 0) {
            // With no bookmark positions left, commentsActive is turned off.
            this.commentsActive = false;
        }
    }
    
    private void writeFieldEnd(Element el) {
        Element span = el.addElement("SPAN");
        DefaultIValue style = new DefaultIValue();
        style.setQuoteStrategy(2);
        style.addAttribute("mso-element", "field-end");
        span.add(new CompoundAttribute("style", style));
    }
    
    private void flushPendingFields(Element el, Paragraph para, long charPos) {
        // Comment references are written before the paragraph element is added, and anchors after
        // it.
        this.writeCommentRefs(el, charPos);
        this.addCommentReferences(el, charPos, charPos);
        Element pEl = this.addParagraphElement(el, para.getAttributes(), false);
        this.writeAnnotationAnchors(pEl, charPos);
        int size = this.annotationEnds.size();
        // Pending annotation ends and their ids are moved to the start lists at the same index,
        // keeping the two lists aligned, and then cleared.
        for (int i = 0; i < size; i++) {
            this.annotationStarts.addElement(this.annotationEnds.get(i));
            this.bookmarkIndex.append(this.annotationIds.at(i));
        }
        this.annotationEnds.clear();
        this.annotationIds.clear();
        this.updateBookmarkFlag();
    }
    
    private void writeStyleSheet() {
        int[] activeIds = (int[])this.bodyDoor.getObject(19, 4);
        // A missing or empty active-style list writes no STYLE element and sets noStyles.
        if (activeIds == null || activeIds.length == 0) {
            this.noStyles = true;
            return;
        }
        Element styleEl = this.headElement.addElement("STYLE");
        this.bodyElement = IFElement.addIFComment(styleEl, "");
        String[] catalog = (String[])this.attributeModel.getObject(50, 0);
        int activeCount = activeIds.length;
        int catalogSize = catalog.length;
        for (int i = 0; i < activeCount; i++) {
            // Ids at or beyond the catalog size are ignored when looking for the highest index.
            if (activeIds[i] < catalogSize && this.maxStyleIndex < activeIds[i]) {
                this.maxStyleIndex = activeIds[i];
            }
        }
        // maxStyleIndex is raised by one so that it becomes a count, and index maxStyleIndex fits
        // into renderFlags.
        byte[] renderFlags = new byte[++this.maxStyleIndex];
        // The hash table is sized at about 4/3 of the style count. Example: 30 styles give 40/3+1
        // = 14.
        int tableSize = (this.maxStyleIndex << 2) / 3 + 1;
        this.exportState.elementPool = new IntHashtable2(tableSize);
        IntHashtable2 hashTable = new IntHashtable2(tableSize);
        short[] headingAttrs = null;
        for (int i = 0; i < activeCount; i++) {
            short[] attrs = (short[])this.attributeModel.getObject(50, activeIds[i] + 2);
            // If more than one style has style id 94, the last one wins.
            if (this.attrHelper.getStyleID(attrs) == 94) { // choice: piece 9 names the AttributeStyleManager between book and namespaces formatter; the other pieces name that slot attrHelper, the manager the export sets up
                headingAttrs = attrs;
            }
        }
        // Styles are written in ascending id order whatever order the active list has; an id in
        // the list twice is written twice.
        for (int i = 0; i < this.maxStyleIndex; i++) {
            for (int j = 0; j < activeCount; j++) {
                if (i == activeIds[j]) {
                    this.writeStyle(i, renderFlags, catalog, hashTable, headingAttrs);
                }
            }
        }
        this.writeListStyles();
    }
    
    private void writeMacroOrCheckbox(Element el) {
        try {
            int depth = this.fieldDepth2;
            if (depth > 0) {
                this.currentField = this.fieldStack.elementAt(depth - 1);
                if (this.currentField.fieldType == 126 && this.currentField.resultTexts.size() > 0) {
                    StringBuffer sb = new StringBuffer();
                    int size = this.currentField.resultTexts.size();
                    for (int i = 0; i < size; i++) {
                        sb.append(this.currentField.resultTexts.elementAt(i));
                    }
                    String fieldText = "MACROBUTTON emptymacro " + sb.toString();
                    // No-break spaces are replaced by en spaces in the macro button text.
                    fieldText = fieldText.replace('\u00a0', '\u2002');
                    Element ifEl = IFElement.addIFComment(el, "[if supportFields]");
                    Element pEl = this.addParagraphElement(ifEl, this.currentField.attributeSets.elementAt(0), false);
                    this.writeFieldBegin(pEl);
                    pEl.addText(fieldText);
                } else if (this.currentField.fieldType == 124 && this.currentField.resultTexts.size() > 0) {
                    Element ifEl = IFElement.addIFComment(el, "[if supportFields]");
                    Element pEl = this.addParagraphElement(ifEl, this.currentField.attributeSets.elementAt(0), false);
                    this.writeFieldBegin(pEl);
                    pEl.addText("FORMCHECKBOX");
                    Element checkboxPEl = this.addParagraphElement(el, this.currentField.attributeSets.elementAt(0), false);
                    Element xmlEl = IFElement.addIFComment(checkboxPEl, "[if gte mso 9]")
                        .addElement("xml")
                        .addElement(new QName("data", this.namespaces.wordNs));
                    float fontSize = this.attrHelper.getFontSize(this.currentField.attributeSets.elementAt(0), this.exportState.charAttributes);
                    if (fontSize > 0.0f) {
                        int sizeBytes = (int)(fontSize * 2.0f);
                        // PresetTables.flagBytes is a shared array that is changed in place. The
                        // size is doubled before being stored in bytes 8 and 9, low byte first,
                        // and stays there for later calls whenever fontSize is not positive.
                        PresetTables.flagBytes[8] = (byte)sizeBytes;
                        PresetTables.flagBytes[9] = (byte)(sizeBytes >>> 8);
                    }
                    String charStr = this.currentField.resultTexts.elementAt(0);
                    // The first result character, 61522 (0xF052), sets byte 14 to 1, the checked
                    // state.
                    if (charStr.charAt(0) == 61522) {
                        PresetTables.flagBytes[14] = 1;
                    } else {
                        PresetTables.flagBytes[14] = 0;
                    }
                    StringBuffer sb = new StringBuffer();
                    int flagLen = PresetTables.flagBytes.length;
                    for (int i = 0; i < flagLen; i++) {
                        // Negative bytes widen to ints with sign extension, so bytes at or above
                        // 0x80 come out as eight hex digits.
                        sb.append(this.padTwoDigits(Integer.toHexString(PresetTables.flagBytes[i])));
                    }
                    xmlEl.add(new RawText(sb.toString().toUpperCase()));
                }
            }
        } catch (Exception e) {
            // empty
        }
    }
    
    private Element addHyperlinkAnchor(Element container) {
        String fieldInstruction = this.currentField.instruction;
        String href = "#";
        // The bookmark is taken only when \l comes after index 0. Everything after it, with the
        // quotes removed, becomes the fragment; with no bookmark the href is just "#".
        int lPos = fieldInstruction.indexOf("\\l");
        if (lPos > 0) {
            String bookmark = fieldInstruction.substring(lPos + 2).trim();
            if (bookmark.startsWith("\"")) {
                bookmark = bookmark.substring(1);
            }
            if (bookmark.endsWith("\"")) {
                bookmark = bookmark.substring(0, bookmark.length() - 1);
            }
            href = "#" + bookmark;
        }
        Element anchor = container.addElement("a");
        anchor.addAttribute("href", href);
        return anchor;
    }
    private Element styleSheet;
    private Element currentElms;
    private short[] rules;
    private byte droprop;
    private boolean ignoreNotesTracking;
    private AttributeStyleManager asm;
    private HtmlExporter3 ecr;
    private FileOutputStream outputStream;
    private byte exportFormat;
    private long fieldStackStartPos;
    private long fieldLinkEndPos;
    private int fieldStackStartIndex;
    private CharStyleConverter cStyleConvert;
    private TextRangeElement prevTr;
    private Element body;
    private Vector<Long> backupPositionsA = new Vector<>();
    private Vector<Long> backupPositionsB = new Vector<>();
    private Vector<Long> backupPositionsC = new Vector<>();
    private Vector<Long> backupEndOffsets = new Vector<>();
    private Vector<String> backupNames = new Vector<>();
    private Vector<String> backupBookmarks = new Vector<>();

    private void writeListStyles() {
        // 获取列表样式数量
        int count = attributeModel.rowLength(52);
        if (count <= 0) {
            return;
        }

        // Overrides are collected per exported document: each list index maps to the start values
        // of every override that refers to it, so the lfo number of each override stays unique.
        cStyleConvert.listOverrides = new Hashtable<>();

        // 遍历所有列表样式
        for (int i = 0; i < count; ++i) {
            RangeStyle style = (RangeStyle) attributeModel
                    .getAttribute(52, i);
            if (style == null) {
                continue;
            }

            int listIndex = style.getIndex();
            String prefix = null;
            String suffix = null;

            // 列表覆盖 (>= 0)，引用已有列表
            if (listIndex >= 0) {
                // An override is named after the list index it refers to, while a definition uses
                // its own position i in the attribute table, so an override finds its definition
                // only when that definition's position equals the referenced index.
                prefix = "@list l" + listIndex + ":level";
                IntArrayList startLevels;

                if (cStyleConvert.listOverrides.containsKey(listIndex)) {
                    startLevels = cStyleConvert.listOverrides
                            .get(listIndex);
                } else {
                    startLevels = new IntArrayList();
                }

                startLevels.add(style.getStart());
                // The suffix counts overrides already recorded for this list: the first override
                // of list 3 gives level names like "@list l3:level1 lfo2", the second "lfo3".
                suffix = " lfo" + (startLevels.size() + 1);
                cStyleConvert.listOverrides.put(listIndex, startLevels);
            }
            // 列表定义 (< 0)
            else {
                String listName = "@list l" + i;
                prefix = listName + ":level";
                Element listElement = SpecialElement.addSpeicalElement(this.bodyElement, listName, (short) 20); // choice: writeStyleSheet sets bodyElement to the comment inside the STYLE element; the style rules are added to it with the same SpecialElement.addSpeicalElement(bodyElement, name, (short) 20) call
                listElement.addAttribute("mso-list-id",
                        Integer.toString(style.getStart()));
                if (style.getPriority() != 0) {
                    listElement.addAttribute("mso-list-type", "hybrid");
                }
                listElement.addAttribute("mso-list-template-ids",
                        Integer.toString(style.getEnd()));
            }

            // 确定列表级别数
            int levelCount;
            // A tabbed list style exports a single level; every other style exports all nine, and
            // levels whose attribute is missing are skipped.
            if (style.isTabbed()) {
                levelCount = 1;
            } else {
                levelCount = 9;
            }

            // 遍历所有级别
            for (int level = 0; level < levelCount; ++level) {
                // Level attributes sit in attribute types 53 and up, one type per level and
                // indexed by the same position as the list style.
                emo.simpletext.style.TextStyle textStyle = (emo.simpletext.style.TextStyle) attributeModel
                        .getAttribute(level + 53, i);
                if (textStyle == null) {
                    continue;
                }

                String tagName = prefix + (level + 1);
                if (listIndex >= 0) {
                    tagName += suffix;
                }

                Element subListElement = SpecialElement.addSpeicalElement(this.bodyElement, tagName, (short) 20);
                DefaultIValue styleValue = new DefaultIValue(true);
                styleValue.setEscapeText(false);
                styleValue.setQuoteStrategy(2);

                // A failure while reading one level is logged and the level is still written with
                // whatever attributes were gathered, because the finally block always attaches the
                // style.
                try {
                    // 起始编号
                    int startLevel = textStyle.getLevel();
                    // Start values of -1 and 1 are left out and fall back to the default start of
                    // 1.
                    if (startLevel != -1 && startLevel != 1) {
                        styleValue.addAttribute("mso-level-start-at",
                                Integer.toString(startLevel));
                    }

                    // 编号方式
                    if (listIndex > -1 && !style.isCompact()) {
                        styleValue.addAttribute("mso-level-numbering", "continue");
                    }

                    // 处理图片列表符号
                    if (textStyle.isDynamic()) {
                        styleValue.addAttribute("mso-level-number-format", "image");
                        String imgPath = textStyle.getPicturePath();
                        if (imgPath != null && imgPath.length() > 0) {
                            // 获取图片真实路径
                            String fullPath;
                            if (textStyle.isGrouped()) {
                                fullPath = imgPath;
                            } else {
                                fullPath = emo.system.StoragePaths
                                        .getDefaultPath().concat(imgPath);
                            }

                            // 验证图片文件是否存在
                            boolean exists = emo.commonkit.ImageFileHelper.fileExists(fullPath);

                            // 文件不存在时，由列表样式取得图片路径
                            if (!exists) {
                                fullPath = emo.commonkit.ImageFileHelper
                                        .getImagePath(textStyle, 2);
                            }

                            // 复制图片资源并添加到样式
                            String copiedPath = namespaces.copyResource(fullPath, true); // choice: piece 10's ecr sits where piece 2 has namespaces (after the style manager, before outputPath): the export resources (files dir, file links)
                            if (copiedPath != null && copiedPath.length() > 0) {
                                StringBuffer imgUrl = new StringBuffer(copiedPath);
                                int k = 0;
                                // Doubles each lone File.separator so every separator in the
                                // copied path appears twice; a run that is already doubled is
                                // stepped over. The scan stops two characters before the end, so a
                                // separator in the last two positions is never doubled. Example:
                                // "a\b" becomes "a\\b".
                                while (k + 2 < imgUrl.length()) {
                                    if (File.separator.equalsIgnoreCase(imgUrl
                                            .substring(k, k + 1))
                                            && !File.separator
                                            .equalsIgnoreCase(imgUrl
                                                    .substring(k + 1, k + 2))) {
                                        imgUrl.insert(k + 1, File.separator);
                                        ++k;
                                    }
                                    ++k;
                                }

                                String imgUrlStr = imgUrl.toString();
                                styleValue.addAttribute("list-style-image",
                                        "url(\"" + imgUrlStr + "\")");

                                // 缓存图片 URL
                                if (cStyleConvert.attributeCache == null) {
                                    cStyleConvert.attributeCache = new Hashtable<>();
                                }
                                IMetedata metedata =
                                        PictureUtil.getPictureService()
                                                .getMetedata(fullPath);
                                // For a PNG bullet the cached URL is replaced by a JPG rendered
                                // from the bullet image; if rendering or writing fails, the copied
                                // PNG URL stays cached. Only the first reported suffix is
                                // compared.
                                if (metedata != null && "png".equalsIgnoreCase(metedata.getSuffix()[0])) {
                                    com.android.a.a.x i2 = BNUtility.getBulletImage(imgPath, textStyle.isGrouped());
                                    if (i2 != null) {
                                        String filePath = namespaces.nextFileName(namespaces.filesDir, ".jpg");
                                        if (ImageToFile.imageToFile(i2, filePath, 0)) {
                                            String fileName = filePath.substring(filePath.lastIndexOf(File.separator) + 1);
                                            namespaces.addFileLink(fileName);
                                            imgUrlStr = namespaces.relativeDir.concat(fileName);
                                        }
                                    }
                                }
                                // The cache is keyed by the stored picture path, not the resolved
                                // one, so later lookups must use the same key.
                                cStyleConvert.attributeCache.put(imgPath, imgUrlStr);
                            }
                        }
                    } else {
                        // 处理文本列表符号
                        byte bType = textStyle.getType();
                        if (bType != 0) {
                            String symbol = cStyleConvert.getNumberFormat(bType);
                            // A number type with no format string is written as "none" rather than
                            // as an empty value.
                            if ("".equals(symbol)) {
                                styleValue.addAttribute("mso-level-number-format",
                                        "none");
                            } else {
                                styleValue.addAttribute("mso-level-number-format",
                                        symbol);
                            }
                        }
                    }

                    // 重新编号的级别
                    if (textStyle.isLocked()) {
                        int m = textStyle.getMarker();
                        // A reset level is written only when it refers to a higher level than the
                        // current one; otherwise no reset is written.
                        if (m < level) {
                            styleValue.addAttribute("mso-level-reset-level",
                                    "level" + (m + 1));
                        }
                    } else if (level != 0) {
                        styleValue.addAttribute("mso-level-reset-level", "level1");
                    }

                    // 关联样式
                    int styleIndex = textStyle.getSequence();
                    if (styleIndex != -1) {
                        String styleName = attrHelper.getStyleName(styleIndex); // choice: piece 10's asm sits where piece 2 has attrHelper (attributeModel, manager, resources, outputPath)
                        if (styleName != null) {
                            styleValue.addAttribute("mso-level-style-link",
                                    "\"" + styleName + "\"");
                        }
                    }

                    // 使用法律格式
                    if (textStyle.isWrapped()) {
                        styleValue.addAttribute("mso-level-legal-format", "yes");
                    }

                    // 编号后缀
                    byte kind = textStyle.getKind();
                    if (kind != 0) {
                        String suffixStr = "none";
                        if (kind == 1) {
                            suffixStr = "space";
                        }
                        styleValue.addAttribute("mso-level-suffix", suffixStr);
                    }

                    // 编号文本
                    char[] chars = textStyle.getChars();
                    if (chars != null) {
                        StringBuffer sb = new StringBuffer();
                        int chLen = chars.length;
                        for (int m = 0; m < chLen; ++m) {
                            // Characters 0 through 8 are level placeholders: character 0 becomes
                            // "%1" and character 8 becomes "%9".
                            if (chars[m] >= 0 && chars[m] <= '\b') {
                                sb.append("%" + (chars[m] + 1));
                            } else {
                                sb.append(chars[m]);
                            }
                        }
                        String text = DefaultIValue.escapeAttributeEntities(
                                sb.toString(), true);
                        styleValue.addAttribute("mso-level-text", "\"" + text + "\"");
                    }

                    // 遗留
                    if (textStyle.isFlagged()) {
                        styleValue.addAttribute("mso-level-legacy", "yes");
                    } else {
                        styleValue.addAttribute("mso-level-tab-stop",
                                Float.toString(textStyle.getFirstLineIndentValue()) + "pt");
                    }

                    // 符号位置
                    byte aligure = textStyle.getSpacingMode();
                    String aligstr = "right";
                    if (aligure == 0) {
                        aligstr = "left";
                    } else if (aligure == 1) {
                        aligstr = "center";
                    }
                    styleValue.addAttribute("mso-level-number-position", aligstr);

                    // 左边距
                    styleValue.addAttribute("margin-left",
                            Float.toString(textStyle.getRightIndentValue()) + "pt");

                    // 缩进
                    float findentvalue = textStyle.getLeftIndentValue()
                            - textStyle.getRightIndentValue();
                    styleValue.addAttribute("text-indent",
                            Float.toString(findentvalue) + "pt");

                    // 内嵌字符属性
                    short[] rangepa = textStyle.getRanges();
                    if (rangepa != null && rangepa.length > 0) {
                        SimpleAttributeSet ssdoor = new SimpleAttributeSet(rangepa);
                        boolean isChinese = false;
                        // Only the first character of the number text decides whether the
                        // character attributes are converted as Chinese text.
                        if (chars != null && chars.length > 0) {
                            isChinese = emo.commonkit.font.FontNameUtil.isChineseChar(chars[0]);
                        }
                        cStyleConvert.addCharAttributes(ssdoor, null, styleValue,
                                true, true, isChinese, false);
                    }
                } catch (Exception ex) {
                    emo.fc.convert.ShapeUtil.logException(ex);
                } finally {
                    subListElement.add(new CompoundAttribute("style", styleValue));
                }
            }
        }
    }

    private Element addHyperlink(Element currElement) {
        try {
            // 父域类型为 19 时不生成链接
            if (fieldDepth2 > 0 // choice: the field nesting depth that pushes/pops fieldStack is fieldDepth2 (restoreState and every other fieldStack.elementAt(depth - 1) read); fieldDepth is the section loop index
                    && fieldStack.elementAt(fieldDepth2 - 1).kind == 19) {
                return currElement;
            }
            String targetPath = "";
            String targetTile = "";
            if (currentLink != null) {
                targetPath = currentLink.resolveAgainst(outputPath);
                // A single space still makes an href attribute when the target path cannot be
                // resolved.
                if (targetPath == null) {// 相对路径转换失败时用空格
                    targetPath = " ";
                }
                String tile = currentLink.getDisplayName();
                if (tile != null && tile.length() > 0) {
                    targetTile = tile;
                }
                int targetType = currentLink.getLinkType();
                if (targetType == 0 || targetType == 2) {
                    String path = currentLink.getPath();
                    // A path starting with "#" and containing no dot is treated as a jump inside
                    // the document, even when it is stored as type 0 or 2.
                    if (path.startsWith("#") && path.indexOf(".") < 0) {
                        targetType = 1;
                    } else if (targetPath.indexOf(":") < 0 && path.indexOf(":") > 0) {// 原路径带协议或盘符时用原路径
                        targetPath = path;
                    }
                }
                if (targetType == 1) {// 文档内跳转
                    int pageLinkType = currentLink.getMode();
                    if (pageLinkType == 1) {
                        targetPath = "#" + currentLink.getTooltip();
                    } else if (pageLinkType == 0 || pageLinkType == 2) {
                        targetPath = "#" + targetPath;
                    } else {
                        targetPath = "# ";
                    }
                } else if (targetType == 3) {// 邮件链接
                    // Text that already holds "mailto:" anywhere, in any case, is kept as it is.
                    if (targetPath.toLowerCase().indexOf("mailto:") < 0) {
                        targetPath = "mailto:" + targetPath;
                    }
                } else {// 本地路径问题
                    String lowerpath = targetPath.toLowerCase();
                    // Only text containing a slash or backslash is treated as a path; a bare name
                    // passes through unchanged.
                    if (lowerpath.indexOf('/') >= 0 || lowerpath.indexOf('\\') >= 0) {// 认为有路径
                        if (!lowerpath.startsWith("http:") && !lowerpath.startsWith("https:")
                                && !lowerpath.startsWith("javascript")) {// WEB链接保持不变
                            targetPath = targetPath.replaceAll(" ", "%20");// 空格URL编码
                            // Relative paths and ftp addresses keep their form; everything else is
                            // made into a file URL.
                            if (targetPath.startsWith(".") || targetPath.toLowerCase().startsWith("ftp:")) {

                            } else {// 认为是本地路径
                                targetPath = "file:///" + targetPath;
                            }
                        }
                    }
                }
                if (targetPath == null || targetPath.length() == 0) {
                    targetPath = " ";
                }
            }
            Element linkelem = currElement.addElement("a");
            if (targetPath.length() > 0) {
                linkelem.addAttribute("href", targetPath);
            }
            if (targetTile.length() > 0) {
                linkelem.addAttribute("title", targetTile);
            }
            // Setting this flag after the anchor is added marks that link content is being
            // written; it is cleared only when creating the anchor fails.
            cStyleConvert.inTable = true;
            currElement = linkelem;
        } catch (Exception e) {
            emo.fc.convert.ShapeUtil.logException(e);
            cStyleConvert.inTable = false;
        }

        return currElement;
    }

    /**
     * Returns the position to the start of the field stack and swaps the saved field and bookmark
     * state back in. Every list is cleared first so the restore never adds to stale entries.
     */
    private void restoreState() {
        exportMode = index; // choice: restoreState undoes pushRange, which saves the mode in index, the window in position/currentOffset, the range in prevRange, the live bookmark/field lists in the pending/saved copies and the border span/attributes in pendingBorderElement/pendingShorts/alignmentCode/inEquation; this piece's field list names the same slots (rangeStart, rangeEnd, fieldStackStartPos, fieldLinkEndPos, index, fieldStackStartIndex, cStyleConvert ... prevTr) as piece 2's (rangeStart, rangeEnd, position, currentOffset, exportMode, index, exportState ... prevRange)
        rangeStart = position;
        rangeEnd = currentOffset;
        currentRange = prevRange;
        fieldsEnabled = false;
        fieldPositions.clear();
        cellBorderTop.clear();
        cellBorderBottom.clear();
        fieldIndex = 0;
        fieldDepth2 = 0;
        currentField = null;
        fieldStack.clear();
        hasBookmarks = false;
        bookmarkStarts.clear();
        bookmarkEnds2.clear();
        bookmarkStarts2.clear();
        bookmarkEnds3.clear();
        bookmarkNames2.clear();
        fieldStrings = null;
        bookmarks.clear();
        // 恢复保存的域状态
        if (hasPendingParagraph) {
            fieldsEnabled = hasPendingParagraph;

            // The three saved lists are read together by index, so they must hold the same number
            // of entries.
            int n = pendingLongs.size();
            for (int i = 0; i < n; i++) {
                fieldPositions.add(pendingLongs.elementAt(i));
                cellBorderTop.add(savedLevelCounters.get(i));
                cellBorderBottom.add(frameStyles.get(i));
            }
            fieldIndex = savedLevel;
            fieldDepth2 = savedNestingDepth;
            currentField = currentShape;
            fieldStack.addAll(fieldStackCopy);
        }

        // 恢复保存的书签状态
        if (hasPendingRuns) {
            hasBookmarks = hasPendingRuns;
            bookmarkStarts.addAll(pendingPositionsA);
            bookmarkEnds2.addAll(pendingPositionsB);
            bookmarkStarts2.addAll(pendingPositionsC);
            bookmarkEnds3.addAll(endOffsets);
            bookmarkNames2.addAll(savedNames);
            // fieldStrings stays null unless there were saved names to copy.
            if (pendingNames != null) {
                fieldStrings = new Vector<>();
                fieldStrings.addAll(pendingNames);
            }
            bookmarks.addAll(pendingNamesB);
        }

        currentLink = fontBorder;
        inFieldCode = hasCaption;
        skipNextField = hasSummary;
        aborted = inParagraph;
        currentBorderSpan = pendingBorderElement;
        // Each saved value is moved back and its holder reset, so a second restore without a new
        // save does not bring back the same span, rules, alignment or note flag.
        pendingBorderElement = null;
        exportState.borderAttributes = pendingShorts; // choice: the saved rules are the converter's paragraph border attributes (used with alignment)
        pendingShorts = null;
        exportState.alignment = alignmentCode;
        alignmentCode = -1;
        exportState.borderSuppressed = inEquation;
        inEquation = false;
    }

    private void clearPendingState() {
        currentBorderSpan = null;
        exportState.borderAttributes = null; // choice: piece 10's cStyleConvert is piece 2's exportState (same slot before aborted/inParagraph); the border span code reads exportState.borderAttributes/alignment
        exportState.alignment = -1;
    }

    private void writeBookmarks(Element output) {
        try {
            int n = bookmarks.size();
            for (int i = 0; i < n; ++i) {
                // 每个书签嵌套在上一层 SPAN 内
                output = output.addElement("SPAN");
                DefaultIValue iv = new DefaultIValue();
                iv.addAttribute("mso-bookmark", bookmarks.elementAt(i));
                output.add(new CompoundAttribute("style", iv));
            }
            bookmarks.clear();
        } catch (Exception e) {
            bookmarks.clear();
            emo.fc.convert.ShapeUtil.logException(e);
        }
    }

    private void writeComments(Element output) {
        Element currElement = output.addElement("DIV");
        DefaultIValue iv = new DefaultIValue();// style
        iv.setQuoteStrategy(2);
        CompoundAttribute ca = new CompoundAttribute("style", iv);
        iv.addAttribute("mso-element", "comment-list");
        currElement.add(ca);

        Element hr = IFElement.addIFElement(currElement, "[if !supportAnnotations]", (short) 15).addElement("hr");
        hr.addAttribute("align", "left");
        hr.addAttribute("size", "1");
        hr.addAttribute("width", "33%");

        int count = commentElements.size();
        for (int i = 0; i < count; ++i) {
            EditableObject textbox = commentElements.get(i);
            // Comments without a text document are skipped, but the numbering still uses the list
            // position, so the ids remain tied to the anchors in the body.
            if (textbox.getDataObject() == null) {
                continue;
            }

            String name = document.getRevisionEditor().getAuthorName(textbox.getAuthorIndex()); // choice: the revision tracker holds the author names (RevisionEditor.getAuthorName), as the comment importers use it

            Element commentDiv = currElement.addElement("DIV");
            iv = new DefaultIValue();// style
            ca = new CompoundAttribute("style", iv);
            iv.addAttribute("mso-element", "comment");
            commentDiv.add(ca);

            Element innerElement = commentDiv.addElement("DIV");
            // Ids, names and link targets are numbered from 1 at the same position, so comment 1
            // links "_msocom_1" to "#_msoanchor_1".
            innerElement.addAttribute("id", "_com_" + Integer.toString((i + 1)));
            innerElement.addAttribute("class", "msocomtxt");

            Element elem = innerElement.addElement("SPAN");
            iv = new DefaultIValue();
            ca = new CompoundAttribute("style", iv);
            if (name == null) {
                name = "Unknown";
            }
            iv.addAttribute("mso-comment-author", name);
            elem.add(ca);

            elem = IFElement.addIFElement(innerElement, "[if !supportAnnotations]",
                    (short) 15);
            elem = elem.addElement("a");
            elem.addAttribute("name", "_msocom_" + (i + 1));
            elem.addAttribute("href", "#_msoanchor_" + (i + 1));
            // The label is looked up by the zero-based position while the shown number starts at
            // 1, giving text such as "[AB1]".
            elem.addText("[" + commentLabels.get(i) + (i + 1) + "]");

            writeTextObject(textbox, innerElement, true);
        }
    }

	/**
	 * 输出选中表格中的单元格内容
	 *
	 * @param root
	 */
	private void writeSheetCells(Element root) {
		try {
			if (currentTableView == null) {
				return;
			}

			if (bookHolder == null) {
				return;
			}

			if (book == null) {
				if ((book = bookHolder.getWorkBook()) == null) {
					return;
				}
			}

			SheetView sheetView = book.getSheet(currentTableView.getSheetID());

			if (sheetView == null) {
				return;
			}

			DoorsRecord dr = sheetView.getRecord();

			if (dr == null) {
				return;
			}

			if (docStyle == null) {
				docStyle = book.getLibSet();
			}

			Vector<CellRange> lines = null;

			if(sheetView.getRangeList() != null) {
				// The ranges are cloned because entries are removed as they finish; removing from
				// the sheet's own list would change the sheet.
				lines = (Vector<CellRange>) sheetView.getRangeList().clone();
			}

			int rows = currentTableView.getRowCount();
			int cols = currentTableView.getColCount();
			for (int i = 0; i < rows; i++) {
				// The loop over columns stops at the column end from CellUtil for this row, not at
				// the table's column count.
				int colEnd = CellUtil.findLastRowWithCell(i, cols - 1, sheetView); // choice: the row's last column with a value, as the table writers' twin loops take it (export2.AbstractUofWriter:1997, StreamWriter:1276, with the column count less one)
				int c = 0;
				while (c < colEnd) {
					CellAttribute ca = sheetView.getCellAttribute(i, c);
					if (ca == null) {
						c++;
						continue;
					}
					TextStyle ts = docStyle.cellAt(ca.getAttrIndex());

					// A cell is written only when its style has indent set or its value is a
					// ComposeElement; all other cells are skipped.
					if ((ts == null || ts.indent == false)
							&& !(TableUtils.getCellValue(sheetView, i, c) instanceof ComposeElement)) {
						c++;
						continue;
					}

					// From here on a null style means a ComposeElement value with no style, and a
					// default TextStyle stands in so the checks below can read its fields.
					if (ts == null) {
						ts = new TextStyle();
					}

					// Set only when the merged-range loop below writes or skips cells; it then has
					// already moved c past the range, so the plain c++ path must not run as well.
					boolean handled = false;
					if (lines != null && ts.hasIndent && ts.indent) {
						int size = lines.size();
						for (int ii = 0; ii < size; ii++) {
							CellRange cr = lines.get(ii);
							if (cr == null) {
								continue;
							}

							if (c == cr.getStartColumn()) {
								int rr = cr.getStartRow();
								if (i == rr) {
									handled = true;
									// A merged range's value is written once, on its start row at
									// its start column, and c then jumps over every column the
									// range covers.
									writeComposeElement(root, TableUtils.getCellValue(sheetView, i, c), dr);
									c += cr.getColumnCount();

									if (rr == cr.getEndRow()) {
										// A single-row range is removed as soon as it is written,
										// because no later row can match it.
										lines.remove(ii);
									}
									break;
								}

								// Rows strictly inside a multi-row range write nothing; only the
								// covered columns are skipped.
								if (i > rr && i < cr.getEndRow()) {
									c += cr.getColumnCount();
									handled = true;
									break;
								}

								if (i == cr.getEndRow()) {
									c += cr.getColumnCount();
									// The range is removed on its last row, so later rows no
									// longer scan it.
									lines.remove(ii);
									handled = true;
									break;
								}
							}
						}
					}

					// 区域已处理，列号已移到区域之后
					if(handled) {
						continue;
					}

					writeComposeElement(root, TableUtils.getCellValue(sheetView, i, c), dr);
					c++;
				}
			}
		} catch (Exception ex) {
			ExceptionLogger.log(ex);
		}

	}

	/**
	 * 不支持非对齐行
	 */
	private void writeMisalignedRowsFallback(Element root) {
		try {
			// The fallback cell is placed inside a conditional comment, so it shows only where
			// misaligned rows are not supported.
			Element ifEle = IFElement.addIFElement(root, "[if !supportMisalignedRows]",
					(short) 15);
			Element td = ifEle.addElement("td");
			DefaultIValue eleStyle = new DefaultIValue();
			eleStyle.setQuoteStrategy(2);
			eleStyle.addAttribute("border", "none");
			td.add(new CompoundAttribute("style", eleStyle));
			td.addAttribute("width", "0");
		} catch (Exception ex) {
			ExceptionLogger.log(ex);

		}

	}

	/**
	 * 输出页脚注
	 *
	 * @param root
	 */
	private void writeFootnotes(Element root) {
		exportMode = 3;// 表示是在输出页脚注
		footnoteIndex = 0;
		Element div = root.addElement("DIV");
		DefaultIValue tattr = new DefaultIValue();
		tattr.addAttribute("mso-element", "footnote-list");
		div.add(new CompoundAttribute("style", tattr));

		// 输出脚注开始的横线
		Element ifele = IFElement.addIFElement(div, "[if !supportFootnotes]",
				(short) 15);
		Element br = ifele.addElement("BR");
		br.addAttribute("clear", "all");
		Element hr = ifele.addElement("hr");
		hr.addAttribute("align", "left");
		String s = "1";
		hr.addAttribute("size", s);
		s = "33%";
		hr.addAttribute("width", s);

		Paragraph f;
		ComposeElement note;
		// borderWidth is the footnote counter here. It is incremented before writeNoteBody, so
		// notes are numbered from 1 (the first note is passed 1).
		for (borderWidth = 0; borderWidth < footnoteCount; ) {
			// The flag is set again for every note, so each note starts its output with it set.
			footnotePending = true;// 重新设置脚注输出标识符
			f = this.footnoteElements.get(borderWidth++);
			note = (ComposeElement) f;
			// The range bounds of each note replace the selection bounds, and field and revision
			// data are collected again for that note alone.
			rangeStart = note.getStartOffset(document);// 取得这个页脚注的开始结束
			rangeEnd = note.getEndOffset(document);
			this.collectFieldRanges(rangeStart, rangeEnd);

			this.collectRevisions(this.rangeStart, this.rangeEnd);
			this.writeNoteBody(div, note, borderWidth);
		}
	}

	private void writeEndnotes(Element root) {
		this.exportMode = 4;

		this.endnoteIndex = 0;

		Element div = root.addElement("DIV");
		DefaultIValue tattr = new DefaultIValue();
		tattr.addAttribute("mso-element", "endnote-list");
		div.add(new CompoundAttribute("style", tattr));

		Element ifele = IFElement.addIFElement(div, "[if !supportEndnotes]",
				(short) 15);
		Element br = ifele.addElement("BR");
		br.addAttribute("clear", "all");
		Element hr = ifele.addElement("hr");
		hr.addAttribute("align", "left");
		String s = "1";
		hr.addAttribute("size", s);
		s = "33%";
		hr.addAttribute("width", s);

		Paragraph f;
		ComposeElement note;
		// borderSpacing is the endnote counter; as with footnotes, the first note is passed 1.
		for (borderSpacing = 0; borderSpacing < endnoteCount; ) {
			endnotePending = true;

			f = this.endnoteElements.get(borderSpacing++);
			note = (ComposeElement) f;
			rangeStart = note.getStartOffset(document);
			rangeEnd = note.getEndOffset(document);
			this.collectFieldRanges(rangeStart, rangeEnd);

			this.collectRevisions(this.rangeStart, this.rangeEnd);
			this.writeNoteBody(div, note, borderSpacing);
		}
	}

	/**
	 * Writes the fragment PRE information (includes STYLE and META
	 * elements).
	 */
	private void writeHead2(Element root) {
		Element head = root;

		String s;
		Element meta;
		Element link;

		meta = head.addElement("meta");
		meta.addAttribute("http-equiv", "Content-Type");
		s = "text/html; charset=UTF-8";
		meta.addAttribute("content", s);

		meta = head.addElement("meta");
		meta.addAttribute("name", "ProgId");
		s = "Word.Document";
		meta.addAttribute("content", s);

		meta = head.addElement("meta");
		meta.addAttribute("name", "Generator");
		s = "Microsoft Word 10";
		meta.addAttribute("content", s);

		meta = head.addElement("meta");
		meta.addAttribute("name", "Originator");
		s = "Microsoft Word 10";
		meta.addAttribute("content", s);

		// This first link element is added with no attributes, whatever the path is.
		link = head.addElement("link");

		// The two link elements are added only when the file name has an extension after its last
		// separator. For a path such as dir/out.htm, index1 is the position just after the
		// separator and the links point to dir/clip_editdata.mso. A path with no separator, or
		// with no dot after it, gets neither link.
		if (outputPath.length() > 0) {
			s = File.separator;
			int index1 = outputPath.lastIndexOf(s) + 1;
			index1 = index1 < outputPath.lastIndexOf(".") ? index1 : 0;
			if (index1 > 0) {
				s = "file:///" + outputPath.substring(0, index1);
				link = head.addElement("link");
				link.addAttribute("rel", "Edit-Time-Data");
				link.addAttribute("href", s + "clip_editdata.mso");

				s = "file:///" + outputPath.substring(0, index1);
				link = head.addElement("link");
				link.addAttribute("rel", "OLE-Object-Data");
				link.addAttribute("href", s + "clip_oledata.mso");
			}
		}

		this.writeVmlAndWordSettings(head);
	}

	/**
	 * Adds the VML behaviour STYLE rules (for browsers other than Word) and the WordDocument
	 * settings (for Word 9 and later) to head.
	 */
	private void writeVmlAndWordSettings(Element head) {
		Element ifele = IFElement.addIFComment(head, "[if !mso]");
		Element style = ifele.addElement("STYLE");
		style.addText("V\\:*{behavior:url(#default#VML);}");
		style.addText("O\\:*{behavior:url(#default#VML);}");
		style.addText("W\\:*{behavior:url(#default#VML);}");

		ifele = IFElement.addIFComment(head, "[if gte mso 9]");
		Element xml = ifele.addElement("xml");
		Element wordDocument = xml.addElement(new QName("WordDocument",
				this.namespaces.wordNs));
		this.writeWordSettings(wordDocument);
	}

	/**
	 * The set-up shared by exportDocument and buildWholeDocument: drops the files the old file
	 * list names, takes the document, its records and style manager, saves the entry counts of
	 * tables 48 and 26 and creates the style converter.
	 */
	private void beginExport(WPDocument doc, String xmlPath, HtmlExporter3 namespaces) {
		StyleParser.cleanFileList(namespaces);

		this.namespaces = namespaces;
		this.outputPath = xmlPath;
		this.document = doc;
		bodyDoor = doc.getSysSheet();
		this.attributeModel = doc.getAuxSheet();

		this.bookHolder = bodyDoor.getOwner();
		this.context = this.bookHolder.getRecordCache();

		this.attrHelper = (AttributeStyleManager) doc
				.getAttributeStyleManager();

		this.bodyFontAttr = this.attributeModel.rowLength(48); // choice: the row's entry count, saved here and restored by clearState, which trims table 48 back to it against getCount(48)
		this.columnIndex = this.attributeModel.rowLength(26); // choice: the row's entry count, saved here and restored by clearState, which trims table 26 back to it against getCount(26)
		this.exportState = new HtmlStyleExporter(doc, this.attrHelper,
				this.bookHolder, this.attributeModel);
		// cStyleConvert and attrUtil name the same style converter.
		this.cStyleConvert = this.exportState;
		this.attrUtil = this.exportState;
	}

	/**
	 * Writes the footnotes, endnotes and comments gathered while the body was written. They are
	 * written only while exportMode is still 0, because writing them changes the mode to 3 or 4.
	 */
	private void writeNotesAndComments(Element root) {
		if (this.exportMode == 0) {

			// 输出页脚脚注
			if (footnoteCount > 0) {
				writeFootnotes(root);
				this.aborted = false;
			}

			// 输出尾注
			if (endnoteCount > 0) {
				writeEndnotes(root);
				this.aborted = false;
			}

			// 输出批注
			if (commentElements != null && commentElements.size() > 0) {
				// fixedLayout is true only while comments are being written.
				this.fixedLayout = true;
				writeComments(root);
				this.fixedLayout = false;
				this.aborted = false;
			}
		}
	}

	private void writeWordSettings(Element wordDocument) {
		Element ele;

		ele = wordDocument.addElement(new QName("View",
				this.namespaces.wordNs));
		String s = "Print";
		int viewType = this.attrHelper.getDocViewType(this.document);
		if (viewType == 2) {
			s = "normal";
		} else if (viewType == 1) {
			s = "masterpages";
		}
		ele.addText(s);

		ele = wordDocument.addElement(new QName("Zoom",
				this.namespaces.wordNs));
		ZoomData2 z = this.attrHelper.getPageViewZoom(this.document);
		if (z != null) {
			byte b = z.getStyle();
			if (b == 1) {
				s = "BestFit";
			} else if (b == 2) {
				s = "TextFit";
			} else if (b == 3) {
				s = "FullPage";
			} else {
				s = String.valueOf(z.getValue());
			}
			ele.addText(s);
		}

		// PunctuationKerning adjustEnglishPunctuationSpace
		boolean boo = this.attrHelper.isAdjustEnglishPunctuationSpace(this.document);
		if (boo) {
			ele = wordDocument.addElement(new QName(
					"PunctuationKerning", this.namespaces.wordNs));
		}

		ele = wordDocument.addElement(new QName(
				"DoNotOptimizeForBrowser", this.namespaces.wordNs));

		float f1 = this.attrHelper.getGridVerticalSpace(this.document);
		ele = wordDocument.addElement(new QName(
				"DrawingGridVerticalSpacing", this.namespaces.wordNs));
		// Grid spacing is clamped to the range 0.05 to 1584 before it is written. For example, 0.0
		// is written as "0.05 磅" and 2000 as "1584.0 磅".
		if (f1 < 0.05) {
			f1 = 0.05F;
		} else if (f1 > 1584.0F) {
			f1 = 1584.0F;
		}
		s = Float.toString(f1);
		String unitText = " 磅";
		s = s + unitText;
		ele.add(new RawText(s));

		float v = this.attrHelper.getGridHorizontalSpace(this.document);
		ele = wordDocument.addElement(new QName(
				"DrawingGridHorizontalSpacing", this.namespaces.wordNs));
		if (v < 0.05) {
			v = 0.05F;
		} else if (v > 1584.0F) {
			v = 1584.0F;
		}
		s = Float.toString(v);
		s = s + unitText;
		ele.add(new RawText(s));

		boolean useMargin = this.attrHelper.isGridUseMargin(this.document);
		// The origin elements are written only when the grid does not use the margins as its
		// origin; each origin is clamped to 0 to 1584.
		if (!useMargin) {
			ele = wordDocument.addElement(new QName(
					"UseMarginsForDrawingGridOrigin", this.namespaces.wordNs));
			v = this.attrHelper.getGridHorizontalStart(this.document);
			ele = wordDocument.addElement(new QName(
					"DrawingGridHorizontalOrigin", this.namespaces.wordNs));
			if (v < 0.0) {
				v = 0.0F;
			} else if (v > 1584.0F) {
				v = 1584.0F;
			}
			s = Float.toString(v);
			s = s + unitText;
			ele.add(new RawText(s));

			v = this.attrHelper.getGridVerticalStart(this.document);
			ele = wordDocument.addElement(new QName(
					"DrawingGridVerticalOrigin", this.namespaces.wordNs));
			if (v < 0.0) {
				v = 0.0F;
			} else if (v > 1584.0F) {
				v = 1584.0F;
			}
			s = Float.toString(v);
			s = s + unitText;
			ele.add(new RawText(s));
		}

		int span = this.attrHelper.getGridVerticalSpan(this.document);
		// The grid display interval is clamped to 0 to 30 before it is written.
		if (span < 0) {
			span = 0;
		} else if (span > 30) {
			span = 30;
		}
		ele = wordDocument.addElement(new QName(
				"DisplayHorizontalDrawingGridEvery", this.namespaces.wordNs));
		s = Integer.toString(span);
		ele.addText(s);

		span = this.attrHelper.getGridHorizontalSpan(this.document);
		if (span < 0) {
			span = 0;
		} else if (span > 30) {
			span = 30;
		}
		ele = wordDocument.addElement(new QName(
				"DisplayVerticalDrawingGridEvery", this.namespaces.wordNs));
		s = Integer.toString(span);
		ele.addText(s);

		boolean boo1 = this.attrHelper.isDocNotAddTabsetForHanging(this.document);
		boolean boo2 = this.attrHelper.isDocSnapToTableRow(this.document);
		boolean boo3 = this.attrHelper.isDocAddUnderlineForEndSpace(this.document);
		boolean boo4 = this.attrHelper.isDocNotUseHtmlParaAutoSpace(this.document);
		boolean boo5 = this.attrHelper.isDocNotChangeTableRowHeightToGrid(this.document);
		boolean boo6 = this.attrHelper.isDocFullAngleHalfAngle(this.document);
		boolean boo7 = this.attrHelper.isAddNoSpaceForShift(this.document);
		boolean boo8 = this.attrHelper.isDocNotAllowTableCrossPage(this.document);
		boolean boo9 = this.attrHelper.isDocNotUseHanging(this.document);

		// The Compatibility element is added only when at least one flag below adds a child. boo8
		// is inverted, so BreakWrappedTables is written when tables are not barred from crossing
		// pages.
		if (boo1 || boo2 || boo3 || boo4 || boo5 || boo6 || boo7 || !boo8
				|| boo9) {
			Element compatibility = wordDocument.addElement(new QName("Compatibility",
					this.namespaces.wordNs));
			if (boo1) {
				compatibility.addElement(new QName("NoTabHangIndent",
						this.namespaces.wordNs));
			}

			if (boo2) {
				compatibility.addElement(new QName("AlignTablesRowByRow",
						this.namespaces.wordNs));
			}

			if (boo3) {
				compatibility.addElement(new QName("ULTrailSpace",
						this.namespaces.wordNs));
			}

			if (boo4) {
				compatibility.addElement(new QName(
						"DoNotUseHTMLParagraphAutoSpacing",
						this.namespaces.wordNs));
			}

			if (boo5) {
				compatibility.addElement(new QName("AdjustLineHeightInTable",
						this.namespaces.wordNs));
			}

			if (boo6) {
				compatibility.addElement(new QName("BalanceSingleByteDoubleByteWidth",
						this.namespaces.wordNs));
			}

			if (boo7) {
				compatibility.addElement(new QName("DoNotExpandShiftReturn",
						this.namespaces.wordNs));
			}

			if (!boo8) {
				compatibility.addElement(new QName("BreakWrappedTables",
						this.namespaces.wordNs));
			}

			if (boo9) {
				compatibility.addElement(new QName(
						"DontUseIndentAsNumberingTabStop",
						this.namespaces.wordNs));
			}
		}
	}

	/**
	 * 處理文本对象数据
	 *
	 * @param obj
	 *            数据对象
	 * @param root
	 *            输出节点
	 * @param boo
	 *            是否为第一段暫時設置標識
	 */
	protected void writeTextObject(EditableObject obj, Element root,
			boolean boo) {
		try {
			if (obj.getObjectType() == 28) {
				this.exportState.baselineAlign = true;
			}

			TextObject to = (TextObject) obj.getDataObject();
			ComposeElement range = to.getRange();

			if (range != null) {
				int paraid = range.getStartParaRow(this.document);
				// Every pushRange must be matched by restoreState once the rows are written, so
				// that outer range state comes back.
				this.pushRange(5, range.getStartOffset(this.document),
						range.getEndOffset(this.document));
				int cIndex = range.getEndRow();
				// Every paragraph row from the range's start paragraph to its end row is written
				// in order. anchorLocked is set only for the first row when boo is true, and is
				// cleared after each row.
				for (int j = paraid; j <= cIndex; j++) {
					if (boo && j == paraid) {
						this.anchorLocked = true;
					}
					this.writeRunGroup(root, this.attributeModel.getRow(j), // choice: piece 11's (Element, row, count) writer, setting currentRange itself; getIntValue is rowLength as at 6529
							this.attributeModel.rowLength(j));
					this.anchorLocked = false;
				}
				this.restoreState();
			}

			// Cleared after the rows are written, whatever the object type, so the setting from
			// type 28 does not carry into later text.
			this.exportState.baselineAlign = false;
		} catch (Exception ex) {
			ExceptionLogger.log(ex);
		}
	}

	/**
	 * Writes the whole document to the HTML file f, with its ".files" folder, through the
	 * document (type 1) file saver of HtmlExporter3.
	 */
	public boolean export(WPDocument doc, File f) {
		HtmlExporter3 saver = new HtmlExporter3(1);
		try {
			return saver.save(doc, f, "UTF-8");
		} finally {
			saver.dispose();
		}
	}

	/**
	 * 开始输出文档的位置
	 *
	 * @param doc
	 * @param xmlPath
	 * @param namespaces
	 * @param sel
	 * @return
	 */
	public boolean exportDocument(WPDocument doc, String xmlPath,
			HtmlExporter3 namespaces, SelectionSet sel) {
		try {
			if (doc == null || sel == null) {
				return false;
			}

			int size = sel.size();

			if (size <= 0) {
				return false;
			}

			File f = new File(xmlPath);

			// Opening the stream creates or truncates the file, so the exists check below only
			// fails if creation did not really happen.
			this.output = new FileOutputStream(f);

			if (!f.exists()) {
				return false;
			}

			this.beginExport(doc, xmlPath, namespaces);

			this.outputFormat = new OutputFormat("  ", true);
			this.outputFormat.setEncoding("UTF-8");
			this.resetState();

			Document doc2 = DocumentHelper.createDocument();
			Element xhtml = doc2.addElement(new QName("html",
					(namespaces).htmlNs));
			namespaces.addNamespaces(xhtml);
			this.writeHead(xhtml);
			Element root = xhtml.addElement("body");
			root.addComment("StartFragment");

			// Selections are written in order. Content selections set alignment to 0 (no table) or
			// 1 (table); table selections set 2 along with the selected cells. Any other kind gets
			// an empty range and is skipped.
			for (int i = 0; i < size; i++) {
				SelectionSet.Selection2 selection = sel.getSelection(i); // choice: SelectionSet's selection interface is Selection2 (getSelection's type, implemented by ContentSelection and TableSelection)
				if (selection instanceof SelectionSet.ContentSelection) {
					SelectionSet.ContentSelection cs = (SelectionSet.ContentSelection) selection;
					rangeStart = cs.getOffset();
					rangeEnd = rangeStart + cs.getLength();

					if (cs.hasTable()) {
						this.alignment = 1;
						this.currentTableView = cs.getTable();
					} else {
						this.alignment = 0;
					}
				} else if (selection instanceof SelectionSet.TableSelection) {
					SelectionSet.TableSelection ts = (SelectionSet.TableSelection) selection;
					rangeStart = ts.getStart();
					rangeEnd = ts.getEnd();
					this.alignment = 2;
					this.currentTableView = ts.getTable();
					this.cellBorders = ts.getCells();
				} else {
					rangeStart = 0;
					rangeEnd = 0;
				}

				// Empty ranges write nothing; field, revision and comment data are collected just
				// before each range is written.
				if (this.rangeStart != this.rangeEnd) {
					this.collectFieldRanges(this.rangeStart, this.rangeEnd);
					this.collectRevisions(this.rangeStart, this.rangeEnd);
					this.updateLevel(this.rangeStart);

					boolean isFirstSel = i == 0;

					boolean isLastSel = i == size - 1;

					this.collectComments(isFirstSel, isLastSel);
					this.writeRangeElements(root);
					this.aborted = false;
				}
			}

			// Notes and comments come after all selections, so that footnoteCount, endnoteCount
			// and commentElements hold everything gathered while the body was written. They are
			// written only while exportMode is still 0, because writing them changes the mode to 3
			// or 4.
			this.writeNotesAndComments(root);

			root.addComment("EndFragment");

			// The doctype is left out when running for EIO conversion.
			if (!MainControl.forEIOConvert) {
				namespaces.addDocType(doc2);
			}

			HTMLWriter output = new HTMLWriter(this.output, this.outputFormat);

			output.write(doc2);

			output.dispose();
			doc2.clearContent();
		} catch (Exception ex) {
			ExceptionLogger.log(ex);
			return false;
		} finally {
			// State is always cleared, even after a failure, so a reused exporter does not carry
			// document references or counters into the next export.
			this.clearState();
		}

		return true;
	}


	/**
	 * Builds the whole main text of doc, from offset 0 to the end of the main area, as a saved
	 * web page for the document file save (AnchorHolder, HtmlExporter3 type 1). It runs the same
	 * set-up, style sheet, section walk, notes and comments as exportDocument; unlike the
	 * clipboard fragment, the head takes the saver's meta data, file list, OLE data and property
	 * links (writeHeadLinks) and the title, the body has no fragment marks and no clipboard header
	 * is added. The page is returned unwritten; the state is cleared afterwards as exportDocument
	 * clears it.
	 */
	protected Document buildWholeDocument(WPDocument doc, String xmlPath, HtmlExporter3 namespaces) {
		try {
			// A page saved over an earlier one first drops the files its old file list names.
			this.beginExport(doc, xmlPath, namespaces);
			this.resetState();

			Document page = DocumentHelper.createDocument();
			Element xhtml = page.addElement(new QName("html", namespaces.htmlNs));
			namespaces.addNamespaces(xhtml);

			this.headElement = xhtml.addElement("head");
			namespaces.writeHeadLinks(this.headElement);
			namespaces.writeTitle(this.headElement);
			// the VML behaviour rules and the Word settings, as writeHead2 writes them
			this.writeVmlAndWordSettings(this.headElement);
			this.writeStyleSheet();

			Element root = xhtml.addElement("body");

			// One content range over the whole main area (mode 0: the sections of the body).
			this.rangeStart = 0L;
			this.rangeEnd = doc.getAreaEndOffset(0L);
			this.alignment = 0;
			if (this.rangeStart != this.rangeEnd) {
				this.collectFieldRanges(this.rangeStart, this.rangeEnd);
				this.collectRevisions(this.rangeStart, this.rangeEnd);
				this.updateLevel(this.rangeStart);
				this.collectComments(true, true);
				this.writeRangeElements(root);
				this.aborted = false;
			}

			// Notes and comments follow the body, as in exportDocument.
			this.writeNotesAndComments(root);
			return page;
		} finally {
			this.clearState();
		}
	}

}
