package emo.fc.html;

import com.javax.swing.text.AttributeSet;
import emo.commonkit.MeasureUtil;
import emo.commonkit.link.FileLink;
import emo.data.attr.core.DefaultAttrs;
import app.doors.DoorsRecord;
import emo.ebeans.SystemInfo;
import emo.editor.control.ContentObject;
import emo.editor.control.EditableObject;
import app.table.model.TableModel;
import emo.fc.convert.ShapeUtil;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style.TextStyle;
import app.wp.control.TextObject;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;

import java.io.File;
import java.util.ArrayList;

import orge.dom4j.Document;
import orge.dom4j.Element;
import orge.html.HTMLParser;

public class WriterParser {

    private String currentDirectory = ""; //文件路径
    private String currentFilePath;
    private FileLink colorMap;
    private AttributeStyleManager attrModel;
    private DoorsRecord charTable;
    private DoorsRecord attrStore;
    private WPDocument document;
    private DrawingState context;
    private HtmlStyler styler;
    private int cellIndex;
    private String tagName;

    private DocumentState stateStack = new DocumentState();
    private SimpleAttributeSet alignTarget = new SimpleAttributeSet(DefaultAttrs.BASE);

    /**
     * currentRow and maxUnit start at 251 and move together after each floating object.
     */
    protected int currentRow = 251;
    private int maxUnit = 251;
    private long currentOffset;

    private int mode;

    private boolean hasTocField;
    private boolean escapeText;

    /**
     * This stays -1 until initStyleIndexes runs, which both trimDefaultStyle and
     * removeDefaultAttributes(attrs, true) call before using it.
     */
    private int baseStyleId = -1;

    /**
     * The high 32 bits hold a counter that insertFloatingObject steps once per object, and
     * currentOffset mirrors this value.
     */
    private long baseIdMask = 0x5000000000000000L;

    private int pendingCount;
    private ArrayList<EditableObject> floatingFrames;

    private void setBorderWidthBits(TextStyle style, int sides, float width) {
        if ((sides & 1)!=0) {
            style.hasFlagOne = true;
            style.flagOneRatio = width;
        }
        if ((sides & 2)!=0) {
            style.hasFlagTwo = true;
            style.flagTwoRatio = width;
        }
        if ((sides & 4) !=0) {
            style.hasFlagFour = true;
            style.flagFourRatio = width;
        }
        if ((sides & 8)!=0) {
            style.hasFlagThree = true;
            style.flagThreeRatio = width;
        }

        if ((sides & 16)!=0 ) {
            style.hasFlagFive = true;
            style.flagFiveRatio = width;
        }
        if ((sides & 32)!=0 ) {
            style.hasFlagSix = true;
            style.flagSixRatio = width;
        }
    }

    private void setBorderStyleBits(TextStyle style, int sides, int styleIndex) {
        if ((sides & 1)!=0) {
            style.hasFlagOne = true;
            style.flagOneIndex = styleIndex;
        }
        if ((sides & 2)!=0) {
            style.hasFlagTwo = true;
            style.flagTwoIndex = styleIndex;
        }
        if ((sides & 4) !=0) {
            style.hasFlagFour = true;
            style.flagFourIndex = styleIndex;
        }
        if ((sides & 8)!=0) {
            style.hasFlagThree = true;
            style.flagThreeIndex = styleIndex;
        }
        if ((sides & 16)!=0) {
            style.hasFlagFive = true;
            style.flagFiveIndex = styleIndex;
        }
        if ((sides & 32)!=0) {
            style.hasFlagSix = true;
            style.flagSixIndex = styleIndex;
        }
    }

    private void setBorderColorBits(TextStyle style, int sides, com.android.a.a.g color) {
        if ((sides & 1)!=0) {
            style.hasFlagOne = true;
            style.flagOneColor = color;
        }
        if ((sides & 2)!=0) {
            style.hasFlagTwo = true;
            style.flagTwoColor = color;
        }
        if ((sides & 4) !=0) {
            style.hasFlagFour = true;
            style.flagFourColor = color;
        }
        if ((sides & 8)!=0) {
            style.hasFlagThree = true;
            style.flagThreeColor = color;
        }
        if ((sides & 16)!=0) {
            style.hasFlagFive = true;
            style.flagFiveColor = color;
        }
        if ((sides & 32)!=0) {
            style.hasFlagSix = true;
            style.flagSixColor = color;
        }
    }

    /**
     * The sides mask is 1 top, 2 left, 4 bottom, 8 right, 16 diagonal-down, 32 diagonal-up. Bit 4
     * writes the "Four" fields and bit 8 the "Three" fields. The style index and width start from
     * the first side in that order already flagged on the style, so a value with only a colour or
     * style keeps the earlier width.
     */
    private void parseBorderSide(TextStyle style, String value, int sides, boolean reversed) {
        int styleIndex = 0;
        float width = 0;
        if (style.hasFlagOne  && (sides & 1)!=0) {
            styleIndex = style.flagOneIndex;
            width = style.flagOneRatio;
        } else if (style.hasFlagTwo  && (sides & 2)!=0) {
            styleIndex = style.flagTwoIndex;
            width = style.flagTwoRatio;
        } else if (style.hasFlagFour  && (sides & 4) !=0) {
            styleIndex = style.flagFourIndex;
            width = style.flagFourRatio;
        } else if (style.hasFlagThree  && (sides & 8)!=0) {
            styleIndex = style.flagThreeIndex;
            width = style.flagThreeRatio;
        } else if (style.hasFlagFive  && (sides & 16)!=0) {
            styleIndex = style.flagFiveIndex;
            width = style.flagFiveRatio;
        } else if (style.hasFlagSix  && (sides & 32)!=0) {
            styleIndex = style.flagSixIndex;
            width = style.flagSixRatio;
        }

        String[] parts = StyleParser.splitWordsParens(value);
        if (parts != null && parts.length > 0) {
            for(int i=0,length=parts.length;i<length;i++) {
                // "!msorm" tokens are skipped. Other tokens are read in this order: none,
                // auto/windowtext, a number, a colour, then a border style name.
                if (!"!msorm".equalsIgnoreCase(parts[i])) {
                    if ("none".equalsIgnoreCase(parts[i])) {
                        setBorderStyleBits(style, sides, -2);
                    } else {
                        com.android.a.a.g color = null;
                        if ("auto".equalsIgnoreCase(parts[i]) || "windowtext".equalsIgnoreCase(parts[i])) {
                            color = null;
                            setBorderColorBits(style, sides, color);
                            continue;
                        }
                        char c = parts[i].charAt(0);
                        // A token starting with a digit or '.' is a width, parsed with 0.5 as the
                        // fallback.
                        if ((c >= '0' && c <= '9') || c == '.') {
                            width = StyleParser.parseCssLength(parts[i], 0.5f);
                            setBorderWidthBits(style, sides, width);
                        } else {
                            // "outset" and "solid" never go through colour parsing, so they always
                            // reach parseBorderStyle.
                            if (!"outset".equalsIgnoreCase(parts[i]) && !"solid".equalsIgnoreCase(parts[i])) {
                                color = StyleParser.parseColor(parts[i]);
                            }
                            if (color == null) {
                                styleIndex = styler.parseBorderStyle(parts[i]);
                                // reversed borders swap the paired styles 22 and 23
                                if (reversed) {
                                    if (styleIndex == 22) {
                                        styleIndex = 23;
                                    } else if (styleIndex == 23) {
                                        styleIndex = 22;
                                    }
                                }
                                setBorderStyleBits(style, sides, styleIndex);
                            } else {
                                setBorderColorBits(style, sides, color);
                            }
                        }
                    }
                }
            }
        }
        // The level adjustment uses the last style index seen. A non-positive result leaves any
        // width already written by the token loop in place.
        if (width > 0.0F) {
            width = styler.adjustSizeForLevel(width, false, styleIndex);
            if (width > 0.0F) {
                setBorderWidthBits(style, sides, width);
            }
        }
    }

    /**
     * Later attributes overwrite earlier ones. The order is border, per-side borders, diagonals,
     * then the border-style/color/width shorthands, and the mso-*-alt values last. A style index
     * of -2 means no border on that side.
     */
    private void applyBorderAttributes(AttributeSet attrs, TextStyle style, boolean reversed) {
        // The diagonals start as no border, so they are drawn only when mso-diagonal-down or
        // mso-diagonal-up sets them.
        style.hasFlagFive = true;
        style.flagFiveIndex = -2;
        style.hasFlagSix = true;
        style.flagSixIndex = -2;
        String collapse = (String)attrs.getAttribute("border-collapse");
        if (StyleParser.hasText(collapse) && "collapse".equals(collapse)) {
            // This writes to attrStore, not to the style.
            attrStore.setAttribute(203, 0, Integer.valueOf(0));
        }
        String border = (String)attrs.getAttribute("border");
        if (StyleParser.hasText(border)) {
            if ("none".equalsIgnoreCase(border)) {
                style.flagOneIndex = -2;
                style.hasFlagOne = true;
                style.flagTwoIndex = -2;
                style.hasFlagTwo = true;
                style.flagFourIndex = -2;
                style.hasFlagFour = true;
                style.flagThreeIndex = -2;
                style.hasFlagThree = true;
            } else {
                parseBorderSide(style, border, 15,reversed);
            }
        }
        String side = (String)attrs.getAttribute("border-top");
        if (StyleParser.hasText(side)) {
            parseBorderSide(style, side, 1,reversed);
        }
        side = (String)attrs.getAttribute("border-left");
        if (StyleParser.hasText(side)) {
            parseBorderSide(style, side, 2,reversed);
        }
        side = (String)attrs.getAttribute("border-bottom");
        if (StyleParser.hasText(side)) {
            parseBorderSide(style, side, 4,reversed);
        }
        side = (String)attrs.getAttribute("border-right");
        if (StyleParser.hasText(side)) {
            parseBorderSide(style, side, 8,reversed);
        }
        side = (String)attrs.getAttribute("mso-diagonal-down");
        if (StyleParser.hasText(side)) {
            parseBorderSide(style, side, 16,reversed);
        }
        side = (String)attrs.getAttribute("mso-diagonal-up");
        if (StyleParser.hasText(side)) {
            parseBorderSide(style, side, 32,reversed);
        }
        String borderStyle = (String)attrs.getAttribute("border-style");
        if (StyleParser.hasText(borderStyle)) {
            if ("none".equalsIgnoreCase(borderStyle)) {
                style.flagOneIndex = -2;
                style.hasFlagOne = true;
                style.flagTwoIndex = -2;
                style.hasFlagTwo = true;
                style.flagFourIndex = -2;
                style.hasFlagFour = true;
                style.flagThreeIndex = -2;
            } else {
                int styleIndex = styler.parseBorderStyle(borderStyle);
                style.flagOneIndex = styleIndex;
                style.hasFlagOne = true;
                style.flagTwoIndex = styleIndex;
                style.hasFlagTwo = true;
                style.flagFourIndex = styleIndex;
                style.hasFlagFour = true;
                style.flagThreeIndex = styleIndex;
            }
            // The flag for bit 8 is set here once, for both branches above.
            style.hasFlagThree = true;
        }
        String borderColor = (String)attrs.getAttribute("border-color");
        if (StyleParser.hasText(borderColor)) {
            com.android.a.a.g color = StyleParser.parseColor(borderColor);
            style.flagOneColor = color;
            style.hasFlagOne = true;
            style.flagTwoColor = color;
            style.hasFlagTwo = true;
            style.flagFourColor = color;
            style.hasFlagFour = true;
            style.flagThreeColor = color;
            style.hasFlagThree = true;
        }
        String borderWidth = (String)attrs.getAttribute("border-width");
        if (StyleParser.hasText(borderWidth)) {
            // A zero or unparseable width switches the four sides off instead of storing a width.
            float width = StyleParser.parseFloatValue(borderWidth,0.0F);
            if (width > 0.0F) {
                style.flagOneRatio = width;
                style.hasFlagOne = true;
                style.flagTwoRatio = width;
                style.hasFlagTwo = true;
                style.flagFourRatio = width;
                style.hasFlagFour = true;
                style.flagThreeRatio = width;
            } else {
                style.flagOneIndex = -2;
                style.hasFlagOne = true;
                style.flagTwoIndex = -2;
                style.hasFlagTwo = true;
                style.flagFourIndex = -2;
                style.hasFlagFour = true;
                style.flagThreeIndex = -2;
            }
            style.hasFlagThree = true;
        }
        String alt = (String)attrs.getAttribute("mso-border-alt");
        if (StyleParser.hasText(alt)) {
            if ("none".equalsIgnoreCase(alt)) {
                style.flagOneIndex = -2;
                style.hasFlagOne = true;
                style.flagTwoIndex = -2;
                style.hasFlagTwo = true;
                style.flagFourIndex = -2;
                style.hasFlagFour = true;
                style.flagThreeIndex = -2;
                style.hasFlagThree = true;
            } else {
                parseBorderSide(style, alt, 15,reversed);
            }
        }
        alt = (String)attrs.getAttribute("mso-border-top-alt");
        if (StyleParser.hasText(alt)) {
            parseBorderSide(style, alt, 1,reversed);
        }
        alt = (String)attrs.getAttribute("mso-border-left-alt");
        if (StyleParser.hasText(alt)) {
            parseBorderSide(style, alt, 2,reversed);
        }
        alt = (String)attrs.getAttribute("mso-border-bottom-alt");
        if (StyleParser.hasText(alt)) {
            parseBorderSide(style, alt, 4,reversed);
        }
        alt = (String)attrs.getAttribute("mso-border-right-alt");
        if (StyleParser.hasText(alt)) {
            parseBorderSide(style, alt, 8,reversed);
        }
        // Any side with a real style (index >= 0) but no positive width gets 0.5 as its default
        // width.
        if (style.hasFlagOne && style.flagOneIndex >= 0 && style.flagOneRatio <= 0.0F) {
            style.flagOneRatio = 0.5F;
        }
        if (style.hasFlagTwo && style.flagTwoIndex >= 0 && style.flagTwoRatio <= 0.0F) {
            style.flagTwoRatio = 0.5F;
        }
        if (style.hasFlagFour && style.flagFourIndex >= 0 && style.flagFourRatio <= 0.0F) {
            style.flagFourRatio = 0.5F;
        }
        if (style.hasFlagThree && style.flagThreeIndex >= 0 && style.flagThreeRatio <= 0.0F) {
            style.flagThreeRatio = 0.5F;
        }
        if (style.hasFlagFive && style.flagFiveIndex >= 0 && style.flagFiveRatio <= 0.0F) {
            style.flagFiveRatio = 0.5F;
        }
        if (style.hasFlagSix && style.flagSixIndex >= 0 && style.flagSixRatio <= 0.0F) {
            style.flagSixRatio = 0.5F;
        }

    }

    /**
     * Layout types 4 and 5 are kept in floatingFrames, which is created on first use. Every other
     * type is made inline. Either way, a new element is added and its offset range is recorded
     * under the object's range key.
     */
    private void insertFloatingObject(EditableObject col) {
        byte alignType = col.getLayoutType();
        if (alignType == 4 || alignType == 5) {
            if (this.floatingFrames == null) {
                this.floatingFrames = new ArrayList<>();
            }

            this.floatingFrames.add(col);
        } else {
            col.setInline(true);
        }

        // the offset keeps only the high word while the element is added, then steps it by one
        this.currentOffset = this.baseIdMask &= -4294967296L;
        ComposeElement element = new ComposeElement(this.charTable, this.currentRow, this.maxUnit, 0, (short)350);

        charTable.addElement(23,element);
        // Worked example: from the initial 0x5000000000000000, the first call leaves baseIdMask
        // and currentOffset at 0x5000000100000000. Each later call moves the high word up by one.
        this.currentOffset = this.baseIdMask += 4294967296L;
        ContentObject content = col.getContent();
        if (content != null && content instanceof TextObject) {
            ((TextObject)content).setEditingRange(element, null);
        } else {
            col.setContent(new TextObject(element, null, this.charTable.getModel().getId(), this.charTable, 13));
        }

        SimpleAttributeSet attrs = new SimpleAttributeSet(DefaultAttrs.BASE);
        ContentTypeUtil.applySize(this.attrModel, attrs, col.getContentWidth(), col.getContentHeight());
        int index = this.attrModel.addAttrToElement(element, null, attrs);
        element.setAttrsID(index, this.document);
        this.attrModel.resetAttrMemory();
        // currentRow and maxUnit move together past the new element's last row, so the next
        // element starts after it.
        this.currentRow = this.maxUnit = element.getEndRow() + 1;
        this.recordRange(col.getRangeKey(), element.getStartOffset(this.document), element.getEndOffset(this.document));

    }

    /**
     * A null object or element does nothing. Exceptions are logged and swallowed, so one bad shape
     * does not stop the import.
     */
    private void importFloatingSafely(EditableObject col,Element element, boolean isPicture) {
        if (col != null && element != null) {
            try {
                importShape(col,element, isPicture);
            } catch (Exception e) {
                ShapeUtil.logException(e);
            }

        }
    }

    /**
     * This does nothing while a TOC field is present or colorMap is null.
     */
    private void trimDefaultStyle(SimpleAttributeSet attrs) {
        if (!this.hasTocField && this.colorMap != null) {
            // drop attributes that only repeat the base style
            if (this.attrModel.getAutoshape(attrs) == -2
                    && this.attrModel.getParaSpecialType(this.alignTarget) != -48) {
                // The paragraph entry 32728 receives cellIndex - 1 unless the paragraph's special
                // type is -48.
                AttributeTextBuilder.putAttribute(attrs, 32728, this.cellIndex - 1);
            }
            if (this.attrModel.getAutoshape(attrs) == -2) {
                // The base style is applied only when -307 is absent.
                if (!AttributeTextBuilder.containsAttribute(attrs, -307,document)) {
                    this.initStyleIndexes();
                    this.attrModel.setBasedStyle(attrs, this.baseStyleId);
                    this.removeDefaultAttributes(attrs, false);
                }
            } else if (this.mode == 15) {
                attrs.removeAttr(-303);
                attrs.removeAttr(-301);
                attrs.removeAttr(-299);
            }

        }
    }

    /**
     * The attributes are always marked as a field. Hiding happens for type 0 or inside another
     * field.
     */
    private void markFieldHidden(SimpleAttributeSet attrs, int type) {
        this.attrModel.setIsField(attrs, true);
        if (type == 0 || this.hasEnclosingField()) {
            this.attrModel.setFieldHidden(attrs, true);
        }

    }

    /**
     * mso-table-* attributes take priority, with mso-element-* as the fallback. Horizontal anchors
     * map page 1, column 2, anything else 0. Vertical anchors map page 1, paragraph 2, anything
     * else 0.
     */
    private void applyFrameAnchors(SimpleAttributeSet attrs, AttributeSet style, DoorsRecord record, TableModel tableModel) {
        String horAnchor = (String)style.getAttribute("mso-table-anchor-horizontal");
        if (!StyleParser.hasText(horAnchor)) {
            horAnchor = (String)style.getAttribute("mso-element-anchor-horizontal");
        }

        boolean changed = false;
        byte alignType;
        if (StyleParser.hasText(horAnchor)) {
            alignType = 0;
            if ("page".equals(horAnchor)) {
                alignType = 1;
            } else if ("column".equals(horAnchor)) {
                alignType = 2;
            }

            tableModel.setHorAlignTo(alignType);
            changed = true;
        }

        String verAnchor = (String)style.getAttribute("mso-table-anchor-vertical");
        if (!StyleParser.hasText(verAnchor)) {
            verAnchor = (String)style.getAttribute("mso-element-anchor-vertical");
        }

        if (StyleParser.hasText(verAnchor)) {
            alignType = 0;
            if ("page".equals(verAnchor)) {
                alignType = 1;
            } else if ("paragraph".equals(verAnchor)) {
                alignType = 2;
            }

            tableModel.setVerAlignTo(alignType);
            // Only a paragraph anchor keeps the table moving with the text.
            if (alignType != 2) {
                tableModel.setMovedByText(false);
            }

            changed = true;
        }

        String left = (String)style.getAttribute("mso-table-left");
        boolean fromElement = false;
        if (!StyleParser.hasText(left)) {
            left = (String)style.getAttribute("mso-element-left");
            fromElement = true;
        }

        // The horizontal type is reset on every call, so a missing left value leaves type 0.
        tableModel.setHorAlignType((byte)0);
        if (StyleParser.hasText(left)) {
            if ("left".equals(left)) {
                tableModel.setHorAlignType((byte)0);
                // For keyword positions, the record entry 203/9 and the paragraph alignment get
                // the same 0/1/2 value as the table model.
                record.setAttribute(203, 9, Integer.valueOf(0));
                //段落对齐方式与tablemodel设置的标识有关
                this.attrModel.setParaAlignType(attrs, 0);
            } else if ("right".equals(left)) {
                tableModel.setHorAlignType((byte)2);
                record.setAttribute(203, 9, Integer.valueOf(2));
                this.attrModel.setParaAlignType(attrs, 2);
            } else if ("center".equals(left) || "middle".equals(left)) {
                tableModel.setHorAlignType((byte)1);
                record.setAttribute(203, 9, Integer.valueOf(1));
                this.attrModel.setParaAlignType(attrs, 1);
            } else {
                // inside is 3 and outside is 4. -1 marks a numeric offset, stored through setX.
                byte horType = -1;
                if ("inside".equals(left)) {
                    horType = 3;
                } else if ("outside".equals(left)) {
                    horType = 4;
                }

                float x = 0.0F;
                if (horType < 0) {
                    x = StyleParser.parseCssFloat(left);
                }

                // Only values taken from mso-element-left are shifted. For example, 1.05 becomes
                // 1.0 before scaling by dpiX.
                if (fromElement) {
                    x = (float)((double)x - 0.05D);
                }

                if (horType < 0) {
                    tableModel.setX(x * MeasureUtil.dpiX);
                }

                tableModel.setHorAlignType(horType);
            }

            changed = true;
        }

        String top = (String)style.getAttribute("mso-table-top");
        if (!StyleParser.hasText(top)) {
            top = (String)style.getAttribute("mso-element-top");
        }

        if (StyleParser.hasText(top)) {
            // top and bottom set the type directly. For the other values, -1 again marks a numeric
            // offset.
            byte verType = -1;
            if ("top".equals(top)) {
                tableModel.setVerAlignType((byte)0);
            } else if ("bottom".equals(top)) {
                tableModel.setVerAlignType((byte)2);
            } else {
                if ("center".equals(top) || "middle".equals(top)) {
                    verType = 1;
                } else if ("inside".equals(top)) {
                    verType = 3;
                } else if ("outside".equals(top)) {
                    verType = 4;
                }

                float y = 0.0F;
                if (verType < 0) {
                    y = StyleParser.parseCssFloat(top);
                    // Unlike the horizontal case, the 0.05 shift applies whichever attribute
                    // supplied the value.
                    y -= 0.05F;
                }

                if (verType < 0) {
                    tableModel.setY(y * MeasureUtil.dpiX);
                }

                tableModel.setVerAlignType(verType);
            }

            changed = true;
        }

        // Left and right spacing fall back to the same hspace value, and top and bottom to the
        // same vspace value. Zero or negative spacing is ignored and does not count as a change.
        String space = (String)style.getAttribute("mso-table-lspace");
        if (!StyleParser.hasText(space)) {
            space = (String)style.getAttribute("mso-element-frame-hspace");
        }

        float spaceValue;
        if (StyleParser.hasText(space)) {
            spaceValue = StyleParser.parseCssFloat(space);
            if (spaceValue > 0.0F) {
                tableModel.setLevelLeft(spaceValue * MeasureUtil.dpiX);
                changed = true;
            }
        }

        space = (String)style.getAttribute("mso-table-rspace");
        if (!StyleParser.hasText(space)) {
            space = (String)style.getAttribute("mso-element-frame-hspace");
        }

        if (StyleParser.hasText(space)) {
            spaceValue = StyleParser.parseCssFloat(space);
            if (spaceValue > 0.0F) {
                tableModel.setLevelRight(spaceValue * MeasureUtil.dpiX);
                changed = true;
            }
        }

        space = (String)style.getAttribute("mso-table-tspace");
        if (!StyleParser.hasText(space)) {
            space = (String)style.getAttribute("mso-element-frame-vspace");
        }

        if (StyleParser.hasText(space)) {
            spaceValue = StyleParser.parseCssFloat(space);
            if (spaceValue > 0.0F) {
                tableModel.setLevelUp(spaceValue * MeasureUtil.dpiX);
                changed = true;
            }
        }

        space = (String)style.getAttribute("mso-table-bspace");
        if (!StyleParser.hasText(space)) {
            space = (String)style.getAttribute("mso-element-frame-vspace");
        }

        if (StyleParser.hasText(space)) {
            spaceValue = StyleParser.parseCssFloat(space);
            if (spaceValue > 0.0F) {
                tableModel.setLevelDown(spaceValue * MeasureUtil.dpiX);
                changed = true;
            }
        }

        // Overlap is allowed unless mso-table-overlap is "never", ignoring case. This setting
        // alone does not mark the table changed.
        tableModel.setAllowOverlap(true);
        space = (String)style.getAttribute("mso-table-overlap");
        if ("never".equalsIgnoreCase(space)) {
            tableModel.setAllowOverlap(false);
        }

        // Any anchor, position or spacing found switches the table to layout type 0 and flags it
        // for relayout.
        if (changed) {
            record.setAttribute(203, 11, Integer.valueOf(1));
            this.attrModel.setNeedRaoPai(attrs, true);
            tableModel.setLayoutType((byte)0);
        }

    }

    /**
     * text must not be null. Its length, measured after optional encoding, advances currentOffset.
     * attrs and text are pushed as a pair, so modelList and stringList stay the same length.
     */
    private void appendText(SimpleAttributeSet attrs,String text) {
        this.trimDefaultStyle(attrs);

        if(this.escapeText){
            text = this.encodeText(text);
        }
        this.stateStack.modelList.addElement(attrs);
        this.stateStack.stringList.addElement(text);
        this.stateStack.counter++;
        this.currentOffset += text.length();
        this.stateStack.bookmarks.record(this.styler.listLevel);
        // Only runs inside a list with a non-zero level are counted as pending.
        if(this.styler.inList  && this.styler.listLevel != 0){
            this.pendingCount++;
        }
    }

    /**
     * Attributes are removed only when they match the base style baseStyleId. Colours must be
     * non-null and equal. Font size, bold and italic must also be present in the base style.
     * Underline type is compared even when the base style lacks it.
     */
    private void removeDefaultAttributes(SimpleAttributeSet attrs, boolean initStyles){
        if (initStyles) {
            this.initStyleIndexes();
        }
        SimpleAttributeSet defaultSet =  new SimpleAttributeSet(this.attrModel.getStyle(this.baseStyleId));
        if (AttributeTextBuilder.containsAttribute(attrs, -303,document)) {
            com.android.a.a.g fontColor = this.attrModel.getFontColor(attrs);
            if (fontColor != null && fontColor.equals(this.attrModel.getFontColor(defaultSet))) {
                attrs.removeAttr(-303);
            }
        }

        if (AttributeTextBuilder.containsAttribute(attrs, -301,document) && this.attrModel.getUnderlineType(attrs) == this.attrModel.getUnderlineType(defaultSet)) {
            attrs.removeAttr(-301);
        }

        if (AttributeTextBuilder.containsAttribute(attrs, -299,document)) {
            com.android.a.a.g underlineColor = this.attrModel.getUnderlineColor(attrs);
            if (underlineColor != null && underlineColor.equals(this.attrModel.getUnderlineColor(defaultSet))) {
                attrs.removeAttr(-299);
            }
        }

        if (AttributeTextBuilder.containsAttribute(attrs, -304,document)
                && AttributeTextBuilder.containsAttribute(defaultSet, -304,document)
                && this.attrModel.getFontSize(attrs) == this.attrModel.getFontSize(defaultSet)) {
            attrs.removeAttr(-304);
        }


        if (AttributeTextBuilder.containsAttribute(attrs, -306,document)
                && AttributeTextBuilder.containsAttribute(defaultSet, -306,document)
                && this.attrModel.isBold(attrs) == this.attrModel.isBold(defaultSet)) {
            attrs.removeAttr(-306);
        }
        if (AttributeTextBuilder.containsAttribute(attrs, -305,document)
                && AttributeTextBuilder.containsAttribute(defaultSet, -305,document)
                && this.attrModel.isItalic(attrs) == this.attrModel.isItalic(defaultSet)) {
            attrs.removeAttr(-305);
        }

    }

    /**
     * fileName is resolved against currentDirectory and context.baseLocation. Both path fields
     * point at the new file only while it is parsed, and are put back afterwards whether or not
     * the file exists.
     */
    private void loadHtmlFile(String fileName) {
        try {
            String path = this.currentDirectory;
            this.currentDirectory = StyleParser.resolveUrl(path, fileName, this.context.baseLocation).getPath();
            // The first character of the URL path is dropped. Only %20 is decoded; other escapes
            // stay as they are.
            this.currentDirectory = this.currentDirectory.substring(1);
            this.currentFilePath = this.currentDirectory = this.currentDirectory.replaceAll("%20", " ");
            if (SystemInfo.osType == 0) {
                // Only currentFilePath gets backslashes on osType 0. currentDirectory keeps
                // forward slashes for further resolving.
                this.currentFilePath = this.currentFilePath.replace('/', '\\');
            }

            String s = DrawingState.toLocalPath(this.currentDirectory);
            if (s != null && (new File(s)).exists()) {
                Document doc = (new HTMLParser()).parse(s);
                if (doc != null) {
                    Element body = doc.getBody();
                    if (body != null) {
                        // A FRAMESET body is walked child by child. Any other body is processed as
                        // one element.
                        if ("FRAMESET".equals(body.getName())) {
                            this.processChildren2(body);
                        } else {
                            this.processElement2(body);
                        }
                    }
                }

                this.currentDirectory = path;
                this.currentFilePath = path;
                return;
            }

            this.currentDirectory = path;
            this.currentFilePath = path;
        } catch (Exception e) {
            // The scanner's cancel message is not logged, so a cancelled load passes quietly.
            if (!"cancel-html-user009-HTMLScanner".equals(e.getMessage())) {
                ShapeUtil.logException(e);
            }
        }
    }
}
