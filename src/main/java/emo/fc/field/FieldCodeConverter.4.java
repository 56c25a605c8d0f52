package emo.fc.field;

import emo.api.text.element.Paragraph;
import emo.commonkit.format.NumberParser2;
import emo.commonkit.link.FileLink;
import emo.doc.attr.text.DefaultAttrs;
import app.doors.DoorsRecord;
import emo.fc.d.charfmt.DocFormatConstants;
import emo.fc.loader.ShapeSnapshot;
import emo.fc.oox.notes.PropertyGroups;
import emo.fc.oox.notes.PropertySet;
import emo.resource.label.MiscLabels;
import emo.simpletext.model.SimpleAttributeSet;
import emo.sheet.SheetView;
import emo.sheet.StyleAttrCache;
import emo.style.IntArrayList;
import emo.style.TextStyle;
import emo.table.model.FTModel;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Element;

public class FieldCodeConverter {
    private PropertyGroups tableStyle;

    private StyleAttrCache attrPool;

    private SheetView cellProps;

    private DoorsRecord record;

    private TextStyle cellAttrs;

    private FileLink currentElement;

    private int currentDepth;

    protected List parts;

    protected DoorsRecord docWriter;

    public DoorsRecord store;

    public WPDocument wpDocument;

    protected AttributeStyleManager attrStyleManager;

    protected StyleReader styleReader;

    protected long currentPosition;

    protected long altStartOffset;

    protected int columnCount2;

    protected int defaultCharSet = 111;
    protected int baseIndex = 111;
    protected ShapeSnapshot fontDefaults = new ShapeSnapshot();
    private boolean firstRowFlag = false;
    private boolean firstColFlag = false;
    private IntArrayList bufferO = new IntArrayList();

    private Vector<FileLink> elementStack = new Vector<>();

    private IntArrayList bookmarkList = new IntArrayList();

    private boolean[] flagArray = new boolean[7];

    /**
     * Styles of text Portion, these texts have the same style
     */
    private long writeTextRuns(DoorsRecord rd, int para, long off0) {
        if (fontDefaults.shapeRef != null) {
            attrStyleManager.setTextDirection(fontDefaults.area, fontDefaults.shapeRef.direction);
            attrStyleManager.applyAttributes(fontDefaults.area, emo.fc.para.CellUtil.attributesOf(fontDefaults.shapeRef));
        }
        // Kind 7 shares its flag slot with kind 2, so a bullet or numbering index seen in either
        // kind marks the same entry. flagArray has seven entries, so columnCount2 must be 0 to 7
        // here or the lookup below throws.
        int idx = columnCount2;
        if (idx == 7) {
            idx = 2;
        }
        // Remember per kind whether a paragraph with a bullet/numbering index was written
        if (!flagArray[idx] && attrStyleManager.getBNIndex(fontDefaults.area) >= 0) {
            flagArray[idx] = true;
            if (columnCount2 == 5) {
                flagArray[6] = true;
            }
        }
        // Run widths are equalized and adjacent runs merged before the runs are counted, so the
        // loop below sees the final run list; doing it later would leave the element array sized
        // for the unmerged runs.
        equalizeWidths();
        mergeRuns();
        // Slot 0 is kept for the paragraph element, which can only be built after all run lengths
        // are summed; the runs fill slots 1 to count.
        Object[] children = new Object[fontDefaults.count + 1];
        long off = off0;
        for (int i = 0; i < fontDefaults.count; i++) {
            String text = fontDefaults.texts.elementAt(i);
            // off advances by each run's length, so the paragraph spans off0 to off0 plus the
            // total text length. For example, runs "ab" and "cde" starting at 10 give a paragraph
            // from 10 to 15, and 15 is returned as the next start offset.
            off += text.length();
            children[i + 1] = emo.wp.model.WpTextUtils.createTextElement(wpDocument,
                    fontDefaults.attributes.elementAt(i), text.toCharArray());
        }
        children[0] = emo.wp.model.WpTextUtils.insertElementWithAttrs(
                wpDocument, fontDefaults.area, off0, off);
        rd.setValues(para, children);
        return off;
    }

    /**
     * Reads the row properties (w:trPr) of a table row.
     *
     * @param rttr Element
     * @param i_0  Row values
     * @param sa   attributes of the row paragraph
     * @return the conditional style that applies to the row, or null
     */
    private PropertySet parseRowProperties(Element rttr, int i_0, SimpleAttributeSet sa) {
        try {
            PropertySet lps = null;
            List list = rttr.elements();
            if (list != null) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    Element element = (Element) list.get(i);
                    if (element == null) {
                        continue;
                    }
                    String tagName = element.getName();
                    if (tableStyle != null && "cnfStyle".equalsIgnoreCase(tagName)) {
                        String val = element.attributeValue("val");
                        if (emo.fc.html.StyleParser.hasText(val)) {
                            try {
                                long type = Long.parseLong(val);
                                // cnfStyle values are compared as whole decimal numbers, so only
                                // these four exact values select a conditional style. Any other
                                // value, including a mix of several bits, leaves lps unchanged,
                                // and a value that fails to parse is skipped silently.
                                if (type == 100000000000L) {
                                    if (tableStyle.lineProps != null) {
                                        applyRowFlags(tableStyle.lineProps, i_0);
                                        // When several cnfStyle children are present, the last
                                        // match wins, both for the returned style and for the row
                                        // flags written by applyRowFlags.
                                        lps = tableStyle.lineProps;
                                    }
                                } else if (type == 10000000000L) {
                                    if (tableStyle.shadowProps != null) {
                                        applyRowFlags(tableStyle.shadowProps, i_0);
                                        lps = tableStyle.shadowProps;
                                    }
                                } else if (type == 100000L) {
                                    if (tableStyle.bodyProps != null) {
                                        applyRowFlags(tableStyle.bodyProps, i_0);
                                        lps = tableStyle.bodyProps;
                                    }
                                } else if (type == 10000L) {
                                    if (tableStyle.outlineProps != null) {
                                        applyRowFlags(tableStyle.outlineProps, i_0);
                                        lps = tableStyle.outlineProps;
                                    }
                                }
                            } catch (Exception ex) {
                            }
                        }
                    } else if ("trHeight".equalsIgnoreCase(tagName)) {
                        boolean exact = false;//This value is false, which means "at least" hRule
                        String hRule = element.attributeValue("hRule");
                        // The hRule defaults to "at least"; only the literal "exact" switches to a
                        // fixed height.
                        if (emo.fc.html.StyleParser.hasText(hRule) && "exact".equalsIgnoreCase(hRule)) {
                            exact = true;
                        }
                        String val = element.attributeValue("val");
                        if (emo.fc.html.StyleParser.hasText(val)) {
                            int height = NumberParser2.parseIntOr(val, 0);
                            height = styleReader.normalizeAngle(height, 31680);
                            // A negative height flips the rule set by hRule: "at least" becomes
                            // exact and exact becomes "at least". The magnitude is kept either
                            // way.
                            if (height < 0) {
                                exact = !exact;
                                height = -height;
                            }
                            if (exact) {
                                cellProps.setColumnAttribute(i_0, 16269, 1);
                            }
                            // The height is stored at 50 times the parsed value. For example, val
                            // 400 is stored as 20000.
                            cellProps.setColumnAttribute(i_0, 16260, height * 50);
                        }
                    } else if ("tblHeader".equalsIgnoreCase(tagName)) {
                        cellProps.setColumnAttribute(i_0, 16262, 1);
                    } else if ("cantSplit".equalsIgnoreCase(tagName)) {
                        cellProps.setColumnAttribute(i_0, 16261, 0);
                    } else if ("gridBefore".equalsIgnoreCase(tagName)) {
                        String val = element.attributeValue("val");
                        if (emo.fc.html.StyleParser.hasText(val)) {
                            int span = NumberParser2.parseIntOr(val, 0);
                            if (span > 0) {
                                // Only positive spans are queued; zero, negative or unparsable
                                // gridBefore values add nothing to bufferO.
                                bufferO.pushLast(span);
                            }
                        }
                    } else if ("hidden".equalsIgnoreCase(tagName)) {
                        attrStyleManager.setHidden(sa, true);
                    }
                }
            }
            return lps;
        } catch (Exception ex) {
            // Any failure while reading the row is logged and the method returns null, so the
            // caller gets no conditional style even if some attributes were already written to
            // cellProps.
            emo.fc.convert.ShapeUtil.logException(ex);
        }
        return null;
    }

    /**
     * Reads the table properties (w:tblPr) of a table.
     */
    private FTModel parseTableProperties(Element tblpr, SimpleAttributeSet sa) {
        // The table attributes are reset before parsing so that values left over from a previous
        // table do not carry into this one.
        AttributeTextBuilder.setAttribute(sa, -311, 0);

        // Restore attribute instance
        if (cellAttrs == null) {
            cellAttrs = new TextStyle();
        } else {
            cellAttrs.resetAll();
        }
        cellAttrs.hasFlagOne = true;
        cellAttrs.flagOneIndex = -2;
        cellAttrs.hasFlagTwo = true;
        cellAttrs.flagTwoIndex = -2;
        cellAttrs.hasFlagFour = true;
        cellAttrs.flagFourIndex = -2;
        cellAttrs.hasFlagThree = true;
        cellAttrs.flagThreeIndex = -2;
        record.setProperty(203, 18, Integer.valueOf(-2));
        record.setProperty(203, 21, Integer.valueOf(-2));
        FTModel ftt = null;
        try {
            boolean allowOverlap = true;
            int tss = -1;
            boolean wb = false;
            boolean fb = false;
            List list = tblpr.elements();
            if (list != null) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    Element element = (Element) list.get(i);
                    if (element == null) {
                        continue;
                    }
                    String tagName = element.getName();
                    if ("tblStyle".equalsIgnoreCase(tagName)) {
                        String id = element.attributeValue("val");
                        if (emo.fc.html.StyleParser.hasText(id)) {
                            // Table styles are looked up by the hash code of their id, so two ids
                            // with the same hash share one entry.
                            int ik = id.hashCode();
                            tss = styleReader.getTableStyleIndex(ik);
                            tableStyle = (PropertyGroups) styleReader.tableStyleProps.get(ik);
                            if (tableStyle != null) {
                                // This recursion applies the base properties of the style first.
                                // It resets cellAttrs and the record defaults again, then the
                                // remaining elements of this tblPr override what the style set. A
                                // style's fillProps must not lead back to the same style, or the
                                // recursion never ends.
                                parseTableProperties(tableStyle.fillProps, sa);
                            }
                        }
                    } else if ("tblLook".equalsIgnoreCase(tagName)) {
                        String val = element.attributeValue("val");
                        if (emo.fc.html.StyleParser.hasText(val)) {
                            String str = "0x" + val;
                            // tblLook val is read as hexadecimal. For example, "04A0" gives 0x4A0,
                            // which sets bits 32 and 128 but not 64 or 256.
                            int flag = emo.fc.ooxml.ColorUtil.parseHex(str, 0);
                            firstRowFlag = (flag & 32) != 0;
                            firstColFlag = (flag & 64) != 0;
                            wb = (flag & 128) != 0;
                            fb = (flag & 256) != 0;
                        }
                    } else if ("tblW".equalsIgnoreCase(tagName)) {
                        String type = element.attributeValue("type");
                        if (emo.fc.html.StyleParser.hasText(type)) {
                            if ("dxa".equalsIgnoreCase(type)) {
                                String w = element.attributeValue("w");
                                if (emo.fc.html.StyleParser.hasText(w)) {
                                    int value = NumberParser2.parseIntOr(w, 0);
                                    // A dxa width is clamped to 0 to 31680 and then stored at 50
                                    // times that value, so the largest stored width is 1584000.
                                    if (value > 31680) {
                                        value = 31680;
                                    } else if (value < 0) {
                                        value = 0;
                                    }
                                    record.setProperty(203, 5,
                                            Integer.valueOf(value * 50));
                                }
                            } else if ("pct".equalsIgnoreCase(type)) {
                                record.setProperty(203, 8,
                                        Integer.valueOf(1));
                                String w = element.attributeValue("w");
                                if (emo.fc.html.StyleParser.hasText(w)) {
                                    int value = 0;
                                    value = NumberParser2.parseIntOr(w, 0);
                                    // A pct width is clamped to 0 to 30000 and stored at 20 times
                                    // that value. The type flag in slot 8 is set even when w is
                                    // missing.
                                    if (value > 30000) {
                                        value = 30000;
                                    } else if (value < 0) {
                                        value = 0;
                                    }
                                    record.setProperty(203, 5,
                                            Integer.valueOf(value * 20));
                                }
                            }
                        }
                    } else if ("jc".equalsIgnoreCase(tagName)) {
                        String val = element.attributeValue("val");
                        if (emo.fc.html.StyleParser.hasText(val)) {
                            if ("left".equalsIgnoreCase(val)) {
                                record.setProperty(203, 9,
                                        Integer.valueOf(0));
                                this.attrStyleManager.setParaAlignType(sa, 0);
                            } else if ("center".equalsIgnoreCase(val)) {
                                record.setProperty(203, 9,
                                        Integer.valueOf(1));
                                this.attrStyleManager.setParaAlignType(sa, 1);
                            } else if ("right".equalsIgnoreCase(val)) {
                                record.setProperty(203, 9,
                                        Integer.valueOf(2));
                                this.attrStyleManager.setParaAlignType(sa, 2);
                            }
                        }
                    } else if ("tblInd".equalsIgnoreCase(tagName)) {
                        String type = element.attributeValue("type");
                        if (emo.fc.html.StyleParser.hasText(type) && "dxa".equalsIgnoreCase(type)) {
                            String w = element.attributeValue("w");
                            if (emo.fc.html.StyleParser.hasText(w)) {
                                int value = NumberParser2.parseIntOr(w, 0);
                                // The indent is normalized against 21600, while the other lengths
                                // in this file use 31680.
                                value = styleReader.normalizeAngle(value, 21600);
                                record.setProperty(203, 10,
                                        Integer.valueOf(value * 50));
                            }
                        }
                    } else if ("tblBorders".equalsIgnoreCase(tagName)) {
                        parseBorders(element, false);
                    } else if ("tblCellSpacing".equalsIgnoreCase(tagName)) {
                        String type = element.attributeValue("type");
                        if (emo.fc.html.StyleParser.hasText(type) && "dxa".equalsIgnoreCase(type)) {
                            String w = element.attributeValue("w");
                            if (emo.fc.html.StyleParser.hasText(w)) {
                                int value = NumberParser2.parseIntOr(w, 0);
                                // A cell spacing of 0 is stored as -1. Positive values are capped
                                // at 31680 and stored at 100 times that value, and negative values
                                // are ignored.
                                if (value > 0) {
                                    if (value > 31680) {
                                        value = 31680;
                                    }
                                    record.setProperty(203, 0,
                                            Integer.valueOf(value * 100));
                                } else if (value == 0) {
                                    record.setProperty(203, 0,
                                            Integer.valueOf(-1));
                                }
                            }
                        }
                    } else if ("tblCellMar".equalsIgnoreCase(tagName)) {
                        parseCellMargins(element);
                    } else if ("tblLayout".equalsIgnoreCase(tagName)) {
                        String type = element.attributeValue("type");
                        if (emo.fc.html.StyleParser.hasText(type) && "fixed".equalsIgnoreCase(type)) {
                            record.setProperty(203, 6,
                                    Integer.valueOf(0));
                        }
                    } else if ("bidiVisual".equalsIgnoreCase(tagName)) {
                        this.attrStyleManager.setDirection(sa, 1);
                    } else if ("tblpPr".equalsIgnoreCase(tagName)) {
                        //If present, the table floats and text wraps around it
                        ftt = new FTModel();
                        record.setProperty(203, 11, Integer.valueOf(1));
                        this.attrStyleManager.setNeedRaoPai(sa, true);
                        ftt.setLayoutType((byte) 0);
                        ftt.setHorAlignTo((byte) 2);
                        ftt.setMovedByText(false);
                        ftt.setHorAlignType((byte) 0);
                        ftt.setVerAlignTo((byte) 0);
                        //Obtain environment separation text
                        String wsr = element.attributeValue("leftFromText");
                        if (emo.fc.html.StyleParser.hasText(wsr)) {
                            int value = NumberParser2.parseIntOr(wsr, 0);
                            if (value > 31680) {
                                value = 31680;
                            } else if (value < 0) {
                                value = 0;
                            }
                            ftt.setLevelLeft(value * DocFormatConstants.pointScale);
                        }
                        String lsr = element.attributeValue("rightFromText");
                        if (emo.fc.html.StyleParser.hasText(lsr)) {
                            int value = NumberParser2.parseIntOr(lsr, 0);
                            if (value > 31680) {
                                value = 31680;
                            } else if (value < 0) {
                                value = 0;
                            }
                            ftt.setLevelRight(value * DocFormatConstants.pointScale);
                        }
                        String usr = element.attributeValue("topFromText");
                        if (emo.fc.html.StyleParser.hasText(usr)) {
                            int value = NumberParser2.parseIntOr(usr, 0);
                            if (value > 31680) {
                                value = 31680;
                            } else if (value < 0) {
                                value = 0;
                            }
                            ftt.setLevelUp(value * DocFormatConstants.pointScale);
                        }
                        String dsr = element.attributeValue("bottomFromText");
                        if (emo.fc.html.StyleParser.hasText(dsr)) {
                            int value = NumberParser2.parseIntOr(dsr, 0);
                            if (value > 31680) {
                                value = 31680;
                            } else if (value < 0) {
                                value = 0;
                            }
                            ftt.setLevelDown(value * DocFormatConstants.pointScale);
                        }
                        //Get the absolute alignment reference frame
                        String horzAnchor = element.attributeValue("horzAnchor");
                        if (emo.fc.html.StyleParser.hasText(horzAnchor)) {
                            if ("margin".equalsIgnoreCase(horzAnchor)) {
                                ftt.setHorAlignTo((byte) 0);
                            } else if ("page".equalsIgnoreCase(horzAnchor)) {
                                ftt.setHorAlignTo((byte) 1);
                            }
                        }
                        //Horizontal offset
                        String tblpX = element.attributeValue("tblpX");
                        if (emo.fc.html.StyleParser.hasText(tblpX)) {
                            int value = NumberParser2.parseIntOr(tblpX, 0);
                            value = styleReader.normalizeAngle(value, 31680);
                            // The stored offset is one unit less than the parsed value. For
                            // example, tblpX 1441 gives 1440 times pointScale.
                            ftt.setX((value - 1) * DocFormatConstants.pointScale);
                            // An explicit offset sets the alignment type to -1. If tblpXSpec is
                            // also present, it is read afterwards and replaces this with a
                            // predefined position.
                            ftt.setHorAlignType((byte) -1);
                        }
                        //The horizontal alignment specifies the predefined position:
                        String tblpXSpec = element.attributeValue("tblpXSpec");
                        boolean flg = emo.fc.html.StyleParser.hasText(tblpXSpec);
                        if (flg) {
                            if ("left".equalsIgnoreCase(tblpXSpec)) {
                                ftt.setHorAlignType((byte) 0);
                                record.setProperty(203, 9,
                                        Integer.valueOf(0));
                                this.attrStyleManager.setParaAlignType(sa, 0);
                            } else if ("center".equalsIgnoreCase(tblpXSpec)) {
                                ftt.setHorAlignType((byte) 1);
                                record.setProperty(203, 9,
                                        Integer.valueOf(1));
                                this.attrStyleManager.setParaAlignType(sa, 1);
                            } else if ("right".equalsIgnoreCase(tblpXSpec)) {
                                ftt.setHorAlignType((byte) 2);
                                record.setProperty(203, 9,
                                        Integer.valueOf(2));
                                this.attrStyleManager.setParaAlignType(sa, 2);
                            } else if ("inside".equalsIgnoreCase(tblpXSpec)) {
                                ftt.setHorAlignType((byte) 3);
                            } else if ("outside".equalsIgnoreCase(tblpXSpec)) {
                                ftt.setHorAlignType((byte) 4);
                            }
                        }
                        //Get the absolute alignment reference frame of the vertical axis
                        String vertAnchor = element.attributeValue("vertAnchor");
                        if (emo.fc.html.StyleParser.hasText(vertAnchor)) {
                            if ("page".equalsIgnoreCase(vertAnchor)) {
                                ftt.setVerAlignTo((byte) 1);
                            } else if ("text".equalsIgnoreCase(vertAnchor)) {
                                ftt.setVerAlignTo((byte) 2);
                                // Only a "text" vertical anchor makes the table move with the
                                // text; the other anchors keep the false set above.
                                ftt.setMovedByText(true);
                            }
                        }
                        //Vertical offset
                        String tblpY = element.attributeValue("tblpY");
                        if (emo.fc.html.StyleParser.hasText(tblpY)) {
                            int value = NumberParser2.parseIntOr(tblpY, 0);
                            value = styleReader.normalizeAngle(value, 31680);
                            ftt.setY((value - 1) * DocFormatConstants.pointScale);
                            // As with X, the -1 marks an explicit offset that a later tblpYSpec
                            // replaces.
                            ftt.setVerAlignType((byte) -1);
                        }
                        //Vertical alignment specifies a predefined position:
                        String tblpYSpec = element.attributeValue("tblpYSpec");
                        if (emo.fc.html.StyleParser.hasText(tblpYSpec)) {
                            if ("top".equalsIgnoreCase(tblpYSpec)) {
                                ftt.setVerAlignType((byte) 0);
                            } else if ("bottom".equalsIgnoreCase(tblpYSpec)) {
                                ftt.setVerAlignType((byte) 2);
                            } else if ("center".equalsIgnoreCase(tblpYSpec)) {
                                ftt.setVerAlignType((byte) 1);
                            } else if ("inside".equalsIgnoreCase(tblpYSpec)) {
                                ftt.setVerAlignType((byte) 3);
                            } else if ("outside".equalsIgnoreCase(tblpYSpec)) {
                                ftt.setVerAlignType((byte) 4);
                            }
                        }
                    } else if ("tblOverlap".equalsIgnoreCase(tagName)) {
                        String val = element.attributeValue("val");
                        if (emo.fc.html.StyleParser.hasText(val) && "never".equalsIgnoreCase(val)) {
                            allowOverlap = false;
                        }
                    }
                }
            }
            if (ftt != null) {
                // tblOverlap may come before or after tblpPr, so the overlap setting is applied
                // only after the whole element list has been read.
                ftt.setAllowOverlap(allowOverlap);
            }
            if (tss >= 0) {
                // Slot 0 holds the style index. Slots 1 to 4 hold 2 when the first-row,
                // first-column, and the bit-128 and bit-256 look flags are set, and stay 0
                // otherwise. This is written only when a table style was found.
                int indexes[] = new int[5];
                indexes[0] = tss;
                if (firstRowFlag) {
                    indexes[1] = 2;
                }
                if (firstColFlag) {
                    indexes[2] = 2;
                }
                if (wb) {
                    indexes[3] = 2;
                }
                if (fb) {
                    indexes[4] = 2;
                }
                record.setProperty(203, 7, indexes);
            }
        } catch (Exception ex) {
            emo.fc.convert.ShapeUtil.logException(ex);
        } finally {
            // Runs even after a parse failure, so the row always gets the index of the current
            // cellAttrs in the pool.
            int ia = attrPool.indexOf(cellAttrs);
            cellProps.setPrintAttr(ia);
        }
        return ftt;
    }

    /**
     * Finds a child of the xmlData element of a package part.
     *
     * @param respect Part name without the leading slash
     * @param ele     Subelement name
     * @return xml
     */
    private Element findPart(String respect, String ele) {
        // Part names in the package carry a leading slash, which the caller leaves off.
        String partName = "/".concat(respect);
        int size = parts.size();
        for (int i = 0; i < size; i++) {
            Element part = (Element) parts.get(i);
            if (part != null && "part".equals(part.getName())) {
                String name = part.attributeValue("name");
                if (partName.equals(name)) {
                    Element xmlData = part.element("xmlData");
                    if (xmlData != null) {
                        // Only the first part with a matching name is used, and null is returned
                        // if that part has no xmlData, without looking at later parts.
                        return xmlData.element(ele);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Writes an empty paragraph with the given attributes and links it
     * as a paragraph at the given index.
     *
     * @param index paragraph index
     * @param sa    SimpleAttributeSet
     */
    private void appendPartRef(int index, SimpleAttributeSet sa) {
        // Append the attribute, set to the paragraph position
        Object[] tmcelm = new Object[2];
        // Reserves exactly one character position for the empty paragraph: the element spans
        // altStartOffset to altStartOffset + 1, and the pre-increment leaves altStartOffset
        // pointing past it so the next inserted paragraph starts right after.
        tmcelm[0] = emo.wp.model.WpTextUtils.insertElementWithAttrs(wpDocument, sa, altStartOffset, ++altStartOffset);
        currentPosition = altStartOffset;
        //Create text flow
        tmcelm[1] = emo.wp.model.WpTextUtils.createTextElement(wpDocument, null, DefaultAttrs.emptyChars);
        // The element pair is stored under the current defaultCharSet slot, which is then
        // advanced, so each call consumes one slot and no two calls write into the same one.
        docWriter.setValues(defaultCharSet, tmcelm);
        defaultCharSet++;
        // The new paragraph covers the range from the previous end (baseIndex) to the slot just
        // advanced to; baseIndex is then moved up so the next paragraph starts where this one
        // ended. Both counters start at 111, so the first call spans 111 to 112.
        Paragraph np = emo.wp.model.WpTextUtils.createParagraphAt(wpDocument, baseIndex, defaultCharSet);
        docWriter.setProperty(102, index, np);
        baseIndex = defaultCharSet;
    }

    /**
     * Insert hyperlink
     */
    private void addHyperlink(int hlinkType, String path, String displayName) {
        this.currentElement = new FileLink();
        this.currentElement.setDocument(docWriter);
        this.currentElement.setFlags(docWriter.getIndex());
        if (hlinkType == 1) {
            // "_Top" points to the start of the current document, and the shown label replaces it
            // as the path. Other names with a leading underscore lose the underscore, and any
            // other name is kept as is. The original name is kept as the tooltip in all three
            // cases.
            if (path.equalsIgnoreCase("_Top")) { //Name of current document
                this.currentElement.resetWidth(0);
                this.currentElement.setWidth(0);
                this.currentElement.setTooltip(path);
                path = MiscLabels.TOP_DOCUMENT;
            } else if (path.startsWith("_")) {
                this.currentElement.resetWidth(1);
                this.currentElement.setWidth(1);
                this.currentElement.setTooltip(path);
                path = path.substring(1);
            } else {
                this.currentElement.resetWidth(2);
                this.currentElement.setWidth(2);
                this.currentElement.setTooltip(path);
            }
            this.currentElement.setMode(1);
        }
        this.currentElement.setTypeAndPath(hlinkType, path);
        if (displayName != null && displayName.length() > 0) {
            this.currentElement.setDisplayName(displayName);
        }

        // Every link type other than 1 is locked.
        if (hlinkType != 1) {
            this.currentElement.setLocked(true);
        }
        this.currentElement.setVisible(true);

        // Each link gets a fresh id from the store. The link and its id are pushed together so
        // that elementStack and bookmarkList stay in step, entry for entry.
        currentDepth = store.nextId(30);
        store.setProperty(30, currentDepth, this.currentElement);
        elementStack.add(this.currentElement);
        bookmarkList.add(currentDepth);
    }

    /**
     * Copies the header-row and split flags of a conditional style onto a row.
     */
    private void applyRowFlags(PropertySet rf, int i_0) {
        // Both flags are always written, so a style whose flags are false clears any header or
        // no-split setting made earlier on this row, and a later cantSplit or tblHeader element
        // overrides it again.
        cellProps.setColumnAttribute(i_0, 16262, rf.visible ? 1 : 0);
        cellProps.setColumnAttribute(i_0, 16261, rf.hasLine ? 1 : 0);
    }
}
