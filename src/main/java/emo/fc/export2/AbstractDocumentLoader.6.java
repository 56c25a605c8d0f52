package emo.fc.export2;

import com.android.a.a.g;
import emo.book.model.SheetView;
import emo.commonkit.FillAttrKit;
import emo.doc.attr.consts.DefaultAttrs;
import emo.doc.attr.consts.ExportConstants;
import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import emo.fc.convert.ShapeUtil;
import emo.fc.export.ColorUtil;
import emo.fc.export.NodeInfo;
import emo.fc.export.UofConstants;
import emo.fc.html.DocumentState;
import emo.fc.html.StyleParser;
import emo.fc.para.CellUtil;
import emo.fc.para.ParaAttributes;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.segment.TextSegment;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style.IntArrayList;
import emo.style.TextStyle;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Element;

public abstract class AbstractDocumentLoader {
    protected HashMap<String, Element> elementsById;
    protected HashMap<String, Element> comments;
    protected int index;
    protected String basePath;
    protected boolean commentOpen;

    private int processRows(Element element, int row) {
        List list = element.elements();
        if (list != null) {
            int startCursor = this.cellCursor;
            int size = list.size();
            for (int i = 0; i < size; ++i) {
                Element child = (Element)list.get(i);
                if (child == null) continue;
                String name = child.getName();
                if ("\u8868\u884c\u5c5e\u6027_41BD".equals(name)) {
                    this.applyRowProperties(child, row);
                    continue;
                }
                if (!"\u5355\u5143\u683c_41BE".equals(name)) continue;
                // The last child is flagged so loadCells can tell the final cell of the row.
                this.loadCells(child, row, i == size - 1);
            }
            // The row is left unchanged when no cell advanced cellCursor and findFreeRow reports
            // nothing free (0 or less). Otherwise a closing cell element is written and the row
            // count advances.
            if (startCursor >= this.cellCursor && this.findFreeRow(row, this.boundsFlags.peek()) <= 0) return row;
            this.builder.reset();
            this.beginBlock();
            int newRow = this.findFreeRow(row, this.boundsFlags.peek());
            int packed = this.docModel.createElementAttrs(-1, 268435468);
            // The composed element spans exactly one slot, from cellCursor - 1 to cellCursor,
            // which is the last cell position loaded.
            ComposeElement element2 = new ComposeElement(this.attrSource, this.cellCursor - 1, this.cellCursor, packed, (short)10000);
            TableUtils.setCellObject(this.attributeSink, row, newRow, element2);
            ++row;
            // The next level starts with the larger of the current column count and bounds flag,
            // and its bounds flag is reset to 0. Both stacks grow together, so they stay the same
            // depth.
            int idx = Math.max(this.colCounts.peek(), this.boundsFlags.peek());
            this.colCounts.pushLast(idx);
            this.boundsFlags.pushLast(0);
        }
        return row;
    }

    private boolean inFieldCode;

    private void applyLeadingMarks(SimpleAttributeSet attrs) {
        try {
            if (this.depth > 0) {
                int last = this.depth - 1;
                // Only the first open field that is still empty and should emit text gets a
                // marker. The loop stops after one begin (19) or separator (20) mark. Nodes of
                // other types do not stop the loop.
                for (int i = 0; i <= last; ++i) {
                    this.current = this.fieldList.elementAt(i);
                    if (this.current.isEmpty && this.shouldEmitText()) {
                        if (this.current.type == 19) {
                            this.markField(attrs, 0);
                            break;
                        }
                        if (this.current.type == 20) {
                            this.markField(attrs, 1);
                            break;
                        }
                    }
                }
            }
        }
        catch (Exception e) {
        }
    }

    private ArrayList<String> openBookmarkIds;
    private ArrayList<int[]> revisionRanges;

    private void flushRevisions(SimpleAttributeSet attrs) {
        // Revision data is attached only while openBookmarkIds exists and only when attrs carries
        // no revision yet, so an existing revision is never overwritten. When nothing is attached,
        // headerStyle stays pending for a later call.
        if (this.openBookmarkIds != null && this.docModel.getRevision(attrs) == null) {
            int size = this.revisionRanges.size();
            if (size > 0) {
                // ranges are stored in reverse order, four ints each
                int[] fAttrs = new int[size * 4];
                for (int i = 0; i < size; ++i) {
                    // Entry 0 of revisionRanges is copied to the last four-int slot and the last
                    // entry to slot 0. With 3 ranges, entry 0 lands at offset 8, entry 1 at 4 and
                    // entry 2 at 0, so fAttrs holds 12 ints.
                    System.arraycopy(this.revisionRanges.get(i), 0, fAttrs, (size - 1 - i) * 4, 4);
                }
                this.docModel.setRevision(attrs, fAttrs);
                if (this.headerStyle != null) {
                    // The pending header style is stored under key 16362 with tag 268435470 and
                    // then cleared, so it is attached to one run only.
                    AttributeTextBuilder.setAttribute(attrs, 16362, this.attrBuilder.setValue(this.headerStyle.getAttributes(this.document), 268435470));
                    this.headerStyle = null;
                }
            }
        }
    }

    private SimpleAttributeSet headerStyle;
    private SimpleAttributeSet currentParaStyle;

    /**
     * This follows the same steps as flushRevisions but uses currentParaStyle and tag 268435469
     * instead of headerStyle and 268435470.
     */
    private void flushTrailingRevisions(SimpleAttributeSet attrs) {
        if (this.openBookmarkIds != null && this.docModel.getRevision(attrs) == null) {
            int size = this.revisionRanges.size();
            if (size > 0) {
                int[] fAttrs = new int[size * 4];
                for (int i = 0; i < size; ++i) {
                    System.arraycopy(this.revisionRanges.get(i), 0, fAttrs, (size - 1 - i) * 4, 4);
                }
                this.docModel.setRevision(attrs, fAttrs);
                if (this.currentParaStyle != null) {
                    AttributeTextBuilder.setAttribute(attrs, 16362, this.attrBuilder.setValue(this.currentParaStyle.getAttributes(this.document), 268435469));
                    this.currentParaStyle = null;
                }
            }
        }
    }

    private void recordPosition(String id) {
        // The first call for an id fixes its start and every later call moves its end. A single
        // call gives start equal to end.
        if (this.bookmarkStarts2.get(id) == null) {
            this.bookmarkStarts2.put(id, this.currentPosition);
        }
        this.bookmarkEnds2.put(id, this.currentPosition);
    }

    private void recordBookmarkPosition(String id) {
        if (this.bookmarkStarts.get(id) == null) {
            this.bookmarkStarts.put(id, this.currentPosition);
        }
        this.bookmarkEnds.put(id, this.currentPosition);
    }

    private void applyRowProperties(Element element, int row) {
        Element child;
        List list = element.elements();
        if (list == null) {
            return;
        }
        int len = list.size();
        int i = 0;
        while (i < len) {
            child = (Element)list.get(i);
            if (child != null) {
                String name = child.getName();
                if ("\u9ad8\u5ea6_41B8".equals(name)) {
                    String t = child.attributeValue("\u56fa\u5b9a\u503c_41B9");
                    if (StyleParser.hasText(t)) {
                        float v = (float)(ColorUtil.parseFloatValue(t, 0.0f) * this.scale);
                        // Heights outside 0 to 1584 after scaling are ignored. Accepted values are
                        // stored in thousandths, so 12.5 becomes 12500.
                        if (v >= 0.0f && v <= 1584.0f) {
                            // fixed height: flag it before storing the height
                            this.attributeSink.setAttrInt(row, 16269, 1);
                            this.attributeSink.setAttrInt(row, 16260, Math.round(v * 1000.0f));
                        }
                    } else {
                        String min = child.attributeValue("\u6700\u5c0f\u503c_41BA");
                        if (StyleParser.hasText(min)) {
                            float v = (float)(ColorUtil.parseFloatValue(min, 0.0f) * this.scale);
                            if (v >= 0.0f && v <= 1584.0f) {
                                this.attributeSink.setAttrInt(row, 16260, Math.round(v * 1000.0f));
                            }
                        }
                    }
                } else if ("\u662f\u5426\u8de8\u9875_41BB".equals(name)) {
                    String s = child.getText();
                    if (StyleParser.hasText(s) && ColorUtil.isTrueText(s)) {
                        this.attributeSink.setAttrInt(row, 16261, 1);
                    }
                } else if ("\u662f\u5426\u8868\u5934\u884c_41BC".equals(name)) {
                    String s = child.getText();
                    if (StyleParser.hasText(s) && ColorUtil.isTrueText(s)) {
                        this.attributeSink.setAttrInt(row, 16262, 1);
                    }
                }
            }
            ++i;
        }
    }

    private void handleRangeEvent(int type) {
        try {
            if (type == 0) {
                this.appendMarker(0);
                this.currentNode = new TextSegment();
                this.currentNode.setSpanFlag(this.current.hasChildren);
                this.currentNode.setAuxFlag(false);
                this.currentNode.setLowFlags(this.current.ordinal);
                this.nodeStack.add(this.currentNode);
                this.blockOwners.put(this.currentNode, this.current);
                this.currentNode.setIndex(this.lineCount);
                // lineCount is incremented after use, so each begin node gets a distinct slot
                // index in bodyContainer.
                this.bodyContainer.insertSegment(64, this.lineCount++, this.currentNode);
                this.currentNode.setStartPosition(this.document.createPosition(this.current.startPos, true));
                // Only outermost fields, where the stack holds just this node, go into nodes.
                // Nested ones are linked through relinkNodes.
                if (this.nodeStack.size() == 1) {
                    this.nodes.addElement(this.currentNode);
                    return;
                }
                this.relinkNodes();
                return;
            }
            if (type == 1) {
                this.appendMarker(1);
                this.currentNode = this.peekNode();
                // A separator or end event with no open node is ignored.
                if (this.currentNode == null) return;
                // The separator position is endPos + 1, one past the recorded end. It is created
                // with the opposite bias to the start position.
                this.currentNode.setBodyPosition(this.document.createPosition(this.current.endPos + 1L, false));
                return;
            }
            if (type != 2) return;
            this.appendMarker(2);
            this.currentNode = this.peekNode();
            if (this.currentNode == null) return;
            this.currentNode.setEndPosition(this.document.createPosition(this.current.length + 1L, false));
            return;
        }
        catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    // field begin, separator and end markers
    private void appendMarker(int type) {
        String marker = type == 0 ? "{" : (type == 1 ? "|" : "}");
        this.markField(this.currentAttributes, 0);
        this.appendTextRun(this.currentAttributes, marker);
    }

    private void appendText(String str) {
        if (this.depth > 0) {
            // Text inside an open field begin is accumulated in current.text. Once the field has
            // emitted its marker, later text is only queued in names and styles and is not written
            // yet.
            if ((this.current = this.fieldList.elementAt(this.depth - 1)).type == 19) {
                this.current.text = this.current.text.concat(str);
                if (this.current.isEmpty && this.shouldEmitText()) {
                    // Ordinal 86 sets inFieldCode, and that flag changes how attribute -307 is
                    // treated in result text.
                    if (this.current.ordinal == 86) {
                        this.inFieldCode = true;
                    }
                    this.markField(this.currentAttributes, 0);
                } else {
                    this.current.names.add(str);
                    this.current.styles.add(this.currentAttributes);
                    return;
                }
            } else if (this.current.type == 20) {
                if (this.current.isEmpty && this.shouldEmitText()) {
                    this.markField(this.currentAttributes, 1);
                    // Attribute -307 is removed from result text only for ordinals 66 or 71 when
                    // the based style has ID 85.
                    if (this.inFieldCode && (this.current.ordinal == 66 || this.current.ordinal == 71) && AttributeTextBuilder.hasAttribute(this.currentAttributes, -307, this.document)) {
                        short[] fAttrs = this.docModel.getStyle(this.docModel.getBasedStyle(this.currentAttributes));
                        if (fAttrs != null && this.docModel.getStyleID(fAttrs) == 85) {
                            this.currentAttributes.removeAttr(-307);
                        }
                    }
                } else if (this.current.ordinal == 107 || this.current.ordinal == 63 || this.current.ordinal == 62) {
                    return;
                }
            }
        }
        this.appendTextRun(this.currentAttributes, str);
    }

    private void parseFieldLink(Element element) {
        try {
            String id = element.attributeValue("\u6807\u8bc6\u7b26_AA0A");
            // A link needs both an id and a source text. Without either, nothing is recorded.
            if (!StyleParser.hasText(id)) return;
            Element element1 = element.element("\u94fe\u6e90_AA00");
            String source = element1 != null ? element1.getText() : null;
            if (!StyleParser.hasText(source)) return;
            Element element2 = element.element("\u76ee\u6807_AA01");
            String target = element2 != null ? element2.getText() : null;
            Element element3 = element.element("\u5f0f\u6837_AA02");
            String style = element3 != null ? element3.attributeValue("\u672a\u8bbf\u95ee\u5f0f\u6837\u5f15\u7528_AA03") : null;
            Element element4 = element.element("\u63d0\u793a_AA05");
            String tip = element4 != null ? element4.getText() : null;
            Element element5 = element.element("\u58f0\u97f3_AA06");
            String presetSound = null;
            String customSound = null;
            boolean loop = false;
            if (element5 != null) {
                presetSound = element5.attributeValue("\u9884\u5b9a\u4e49\u58f0\u97f3_C631");
                customSound = element5.attributeValue("\u81ea\u5b9a\u4e49\u58f0\u97f3_C632");
                // Flags are true only for the literal "true", ignoring case. Missing attributes
                // give false.
                loop = "true".equalsIgnoreCase(element5.attributeValue("\u662f\u5426\u5faa\u73af\u64ad\u653e_C633"));
            }
            Element element6 = element.element("\u89e6\u53d1\u65b9\u5f0f_AA07");
            boolean highlight = false;
            boolean clickTrigger = false;
            if (element6 != null) {
                highlight = "true".equalsIgnoreCase(element6.attributeValue("\u662f\u5426\u9ad8\u4eae\u663e\u793a_AA08"));
                clickTrigger = "true".equalsIgnoreCase(element6.attributeValue("\u662f\u5426\u70b9\u51fb\u89e6\u53d1_AA09"));
            }
            Element element7 = element.element("\u4e66\u7b7e_AA0D");
            String bookmark = element7 != null ? element7.getText() : null;
            this.addEntry(id, source, target, style, tip, presetSound, customSound, loop, highlight, clickTrigger, bookmark);
            return;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void beginField(Element element) {
        ++this.depth;
        this.current = new NodeInfo();
        // 19 marks a field begin node
        this.current.type = 19;
        this.fieldList.addElement(this.current);
        String fieldType = element.attributeValue("\u7c7b\u578b_416E");
        String locked = element.attributeValue("\u662f\u5426\u9501\u5b9a_416F");
        if (UofConstants.booleanTexts[1].equalsIgnoreCase(locked)) {
            this.current.hasChildren = true;
        }
        if ("FilePath".equalsIgnoreCase(fieldType)) {
            this.current.ordinal = 46;
        } else if ("XE".equalsIgnoreCase(fieldType)) {
            this.current.ordinal = 87;
        } else if ("Option".equalsIgnoreCase(fieldType)) {
            this.current.ordinal = 124;
        } else if ("Judge".equalsIgnoreCase(fieldType)) {
            this.current.ordinal = 125;
        } else if ("Custom".equalsIgnoreCase(fieldType)) {
            this.current.ordinal = 126;
        } else {
            this.current.ordinal = CellUtil.fieldCodeOf(fieldType);
        }
        // An unknown field type (-1) is kept on fieldList and counted in depth but never marked
        // empty and never opens a range node.
        if (this.current.ordinal == -1) {
            return;
        }
        this.current.isEmpty = true;
        this.current.startPos = this.currentPosition;
        if (this.shouldEmitText()) {
            this.handleRangeEvent(0);
        }
    }

    private void parseBookmarkDef(Element element) {
        try {
            String id = element.attributeValue("\u6807\u8bc6\u7b26_4100");
            String type = element.attributeValue("\u7c7b\u578b_413B");
            if (!StyleParser.hasText(id) || !StyleParser.hasText(type)) {
                return;
            }
            // The id's type is kept so the matching end reference can look it up in replacements.
            this.replacements.put(id, type);
            if (UofConstants.annotationTypes[0].equalsIgnoreCase(type)) {
                this.recordPosition(id);
            } else if (UofConstants.annotationTypes[1].equalsIgnoreCase(type)) {
                if (this.startPositions == null) {
                    this.startPositions = new HashMap<>();
                }
                // Only the first start for an id is kept, so repeated starts do not move it.
                if (this.startPositions.get(id) == null) {
                    this.startPositions.put(id, this.currentPosition);
                }
            } else if (UofConstants.annotationTypes[2].equalsIgnoreCase(type)) {
                this.applyStyle(id, true);
            } else if (UofConstants.annotationTypes[3].equalsIgnoreCase(type)) {
                this.recordBookmarkPosition(id);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseBookmarkRef(Element element) {
        try {
            String refId = element.attributeValue("\u6807\u8bc6\u7b26\u5f15\u7528_4168");
            // An end reference whose id was never defined gets no type and is skipped.
            String refType = this.replacements.get(refId);
            if (!StyleParser.hasText(refId) || !StyleParser.hasText(refType)) {
                return;
            }
            if (UofConstants.annotationTypes[0].equalsIgnoreCase(refType)) {
                this.recordPosition(refId);
            } else if (UofConstants.annotationTypes[1].equalsIgnoreCase(refType)) {
                if (this.endPositions == null) {
                    this.endPositions = new HashMap<>();
                    this.autoNumberIds = new HashMap<>();
                    this.commentIds = new Vector<>();
                }
                // The end is stored one past the current position, so the anchor character written
                // just after falls inside the range.
                this.endPositions.put(refId, this.currentPosition + 1L);
                this.autoNumberIds.put(refId, this.index);
                this.commentIds.addElement(refId);
                if (this.startPositions == null) {
                    this.startPositions = new HashMap<>();
                }
                if (this.startPositions.get(refId) == null) {
                    this.startPositions.put(refId, this.currentPosition);
                }
                this.commentOpen = true;
                // the comment anchor is written hidden, then the previous attributes come back
                SimpleAttributeSet saved = this.currentAttributes.copy();
                this.docModel.setCommentHidden(this.currentAttributes, true);
                this.appendText(ExportConstants.COMMENT_MARK);
                this.currentAttributes = saved;
            } else if (UofConstants.annotationTypes[2].equalsIgnoreCase(refType)) {
                this.applyStyle(refId, false);
                this.currentIndex = -1;
                this.pendingName = null;
            } else if (UofConstants.annotationTypes[3].equalsIgnoreCase(refType)) {
                this.recordBookmarkPosition(refId);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private short[] parseShading(Element element) {
        List list = element.elements();
        // Shading is read only when there is exactly one child. Otherwise null is returned and
        // nothing is built.
        if (list == null || list.size() != 1) {
            return null;
        }
        Element child = (Element)list.get(0);
        if (child == null) {
            return null;
        }
        this.borderBuilder.clear();
        String name = child.getName();
        if ("\u56fe\u6848_800A".equals(name)) {
            int pattern = ColorUtil.parseIntValue(child.attributeValue("\u7c7b\u578b_8008"));
            String fore = child.attributeValue("\u524d\u666f\u8272_800B");
            if (StyleParser.hasText(fore)) {
                this.borderBuilder.setFillColor(ColorUtil.parseColorValue(fore));
                // A foreground colour with pattern 0 is raised to pattern 1 so the colour is
                // shown.
                if (pattern == 0) {
                    pattern = 1;
                }
            }
            String bg = child.attributeValue("\u80cc\u666f\u8272_800C");
            if (StyleParser.hasText(bg)) {
                this.borderBuilder.setHighlightColor(ColorUtil.parseColorValue(bg));
            }
            this.borderBuilder.setSize230(pattern);
        } else if ("\u989c\u8272_8004".equals(name)) {
            String color = child.getText();
            if (StyleParser.hasText(color)) {
                // A plain colour resets the pattern to 0, clears the foreground and keeps the
                // colour as the highlight.
                this.borderBuilder.setSize230(0);
                this.borderBuilder.setFillColor((g)null);
                this.borderBuilder.setHighlightColor(ColorUtil.parseColorValue(color));
            }
        }
        return this.borderBuilder.toArray();
    }

    private void parseBorders(Element element) {
        List list = element.elements();
        if (list == null) {
            return;
        }
        int len = list.size();
        int i = 0;
        while (i < len) {
            Element child = (Element)list.get(i);
            if (child != null) {
                String name = child.getName();
                // Border sides map to slots 0 to 7: left, top, right, bottom, inner horizontal,
                // inner vertical and the two diagonals. Unknown names are ignored.
                if ("\u5de6_C613".equals(name)) {
                    this.applyLineBorder(child, 0);
                } else if ("\u4e0a_C614".equals(name)) {
                    this.applyLineBorder(child, 1);
                } else if ("\u53f3_C615".equals(name)) {
                    this.applyLineBorder(child, 2);
                } else if ("\u4e0b_C616".equals(name)) {
                    this.applyLineBorder(child, 3);
                } else if ("\u5185\u90e8\u6a2a\u7ebf_C619".equals(name)) {
                    this.applyLineBorder(child, 4);
                } else if ("\u5185\u90e8\u7ad6\u7ebf_C61A".equals(name)) {
                    this.applyLineBorder(child, 5);
                } else if ("\u5bf9\u89d2\u7ebf1_C617".equals(name)) {
                    this.applyLineBorder(child, 6);
                } else if ("\u5bf9\u89d2\u7ebf2_C618".equals(name)) {
                    this.applyLineBorder(child, 7);
                }
            }
            ++i;
        }
    }

    private void parseBorderStyle(Element element) {
        List list = element.elements();
        // This follows the same rules as parseShading but stores the fill in borderAttrs.tabs and
        // sets hasTabs.
        if (list == null || list.size() != 1) {
            return;
        }
        Element child = (Element)list.get(0);
        if (child == null) {
            return;
        }
        String name = child.getName();
        if ("\u56fe\u6848_800A".equals(name)) {
            int pattern = ColorUtil.parseIntValue(child.attributeValue("\u7c7b\u578b_8008"));
            String fore = child.attributeValue("\u524d\u666f\u8272_800B");
            boolean hasFore = StyleParser.hasText(fore);
            g cv = null;
            if (hasFore) {
                cv = ColorUtil.parseColorValue(fore);
                if (pattern == 0) {
                    pattern = 1;
                }
            }
            String bg = child.attributeValue("\u80cc\u666f\u8272_800C");
            g bgValue = StyleParser.hasText(bg) ? ColorUtil.parseColorValue(bg) : null;
            this.borderAttrs.hasTabs = true;
            this.borderAttrs.tabs = FillAttrKit.buildColorFill(this.attrBuilder, 268435479, -1, pattern, -1, cv, -1, bgValue, 0);
        } else if ("\u989c\u8272_8004".equals(name)) {
            String color = child.getText();
            if (StyleParser.hasText(color)) {
                this.borderAttrs.hasTabs = true;
                this.borderAttrs.tabs = FillAttrKit.buildColorFill(this.attrBuilder, 268435479, -1, 0, -1, null, -1, ColorUtil.parseColorValue(color), 0);
            }
        }
    }

    public DoorsRecord bodyContainer;
    private SheetView attributeSink;
    private DoorsRecord attrSource;
    private TextStyle borderAttrs;
    private IntArrayList boundsFlags;
    private IntArrayList colCounts;
    public WPDocument document;
    protected AttributeStyleManager docModel;
    protected AttributeTable attrBuilder;
    protected Element currentElement;
    protected long currentPosition;
    public double scale = 1.0;
    protected Vector<String> hyperlinkTargets = new Vector<>();
    public int currentIndex = -1;
    protected Hashtable<String, Long> bookmarkStarts2 = new Hashtable<>();
    protected Hashtable<String, Long> bookmarkEnds2 = new Hashtable<>();
    protected Hashtable<String, String> replacements = new Hashtable<>();
    private Vector<NodeInfo> fieldList = new Vector<>();
    private Vector<TextSegment> nodeStack = new Vector<>();
    protected Vector<TextSegment> nodes = new Vector<>();
    private Hashtable<TextSegment, NodeInfo> blockOwners = new Hashtable<>();
    protected DocumentState builder = new DocumentState();
    protected SimpleAttributeSet currentAttributes = new SimpleAttributeSet(DefaultAttrs.ATTRS);
    protected IntArrayList bulletLevels;
    private ParaAttributes borderBuilder = new ParaAttributes(9);
    private NodeInfo current;
    private TextSegment currentNode;
    private int lineCount;
    /**
     * Cell positions start at 251 and are advanced while cells load.
     */
    private int cellCursor = 251;
    private int depth;
    private HashMap<String, Long> startPositions;
    private HashMap<String, Long> endPositions;
    private HashMap<String, Integer> autoNumberIds;
    private Vector<String> commentIds;
    private String pendingName;
    private Hashtable<String, Long> bookmarkStarts = new Hashtable<>();
    private Hashtable<String, Long> bookmarkEnds = new Hashtable<>();
    public int docType;
}
