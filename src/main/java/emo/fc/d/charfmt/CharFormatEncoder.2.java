package emo.fc.d.charfmt;

import emo.api.text.model.AttributeSet;
import emo.commonkit.font.FontFileParseKit;
import app.doors.IntHashtable2;
import emo.fc.para.CellUtil;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style.IntArrayList;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.PageSetup;
import emo.wp.model.WPDocument;

public class CharFormatEncoder {

    protected int flags = 0xf;
    protected int lineCount;
    protected boolean inLayout;
    protected int adjustIndex;
    protected int lastAdjustWidth;
    protected int doublelineIndex;
    protected IntHashtable2 pageLines = new IntHashtable2(24);
    protected IntArrayList intStackG = new IntArrayList();
    protected IntHashtable2 levelIdMap = new IntHashtable2(24);
    protected IntHashtable2 basedStyleMap = new IntHashtable2(24);
    private IntArrayList doublelineIdSet = new IntArrayList();
    protected int currentPage = -1;
    private WPDocument document;
    private AttributeStyleManager attrReader;
    protected PageSetup docModel;
    protected String fontName;
    protected com.android.a.a.g fontColor;
    protected float indentScale;
    protected boolean asianFontFlag;
    protected boolean dirty;
    protected String label;
    protected float charZoomRatio;
    protected float positionOffset;
    protected boolean finished;
    protected byte[] encodeBuffer;

    // Writes the character property modifiers of cur that differ from ref (or from its based style) into encodeBuffer at pos; returns the new position.
    private int writeCharFormat(AttributeSet cur, final AttributeSet ref, final int runType, int pos, final boolean forceWrite, boolean keepAdjustCount) {
        final short[] cbv = cur.getAttributes(document);
        final short[] rbv = ref.getAttributes(document);
        // If the highlight colour has no index, the fixed code 7 is written in its place.
        if (AttributeTextBuilder.contains(cbv, -287)) {
            int code = CellUtil.getColorIndex(attrReader.getHighlightColor(cur));
            if (code > -1) {
                pos = putShort(encodeBuffer, pos, 10764);
                pos = putByte(encodeBuffer, pos, code);
            } else {
                pos = putShort(encodeBuffer, pos, 10764);
                pos = putByte(encodeBuffer, pos, 7);
            }
        }
        boolean emphVaild = false;
        boolean basedStyleFlag = false;
        short[] baseValue = null;
        AttributeSet basedStyle = null;
        int basedIndex;
        // Runs of type 10 never resolve a based style, so every comparison below falls back to
        // ref. The same test also skips the adjust-width and double-line block at the end.
        if (runType != 10
                && AttributeTextBuilder.contains(cbv, -307) && (basedIndex = attrReader.getBasedStyle(cur)) > -1 && basedIndex < lineCount) {
            basedStyle = (AttributeSet) basedStyleMap.get(basedIndex);
            if (basedStyle == null) {
                basedStyle = new SimpleAttributeSet(attrReader.getStyle(basedIndex));
                basedStyleMap.put(basedIndex, basedStyle);
                // Style indexes above 0xa get a fresh id from the flags counter, which is
                // post-incremented. Indexes up to 0xa keep their own value. For example, with
                // flags at 15, based index 12 is mapped to 15 and flags becomes 16, while index 10
                // maps to 10.
                pageLines.put(basedIndex, basedIndex > 0xa ? flags++ : basedIndex);
                // Only indexes 1 to 9 go on intStackG. Those indexes are then renumbered through
                // levelIdMap below, and their pageLines entry is never read.
                if (basedIndex > 0 && basedIndex < 0xa) {
                    intStackG.append(basedIndex);
                }
            }
            baseValue = basedStyle.getAttributes(document);
            // Styles on intStackG are always renumbered through levelIdMap. All other styles use
            // the id stored in pageLines, or keep their raw index if pageLines has no entry.
            if (intStackG.contains(basedIndex)) {
                Integer obj = (Integer) levelIdMap.get(basedIndex);
                if (obj == null) {
                    // give the not yet numbered styles of the based-on chain their own ids first
                    AttributeSet tekLvl = basedStyle;
                    // This walks the based-on chain only through styles already cached in
                    // basedStyleMap. A parent that is not cached yet makes tekLvl null and ends
                    // the walk.
                    while (tekLvl != null && AttributeTextBuilder.hasAttribute(tekLvl, -307, document)) {
                        final int level = attrReader.getBasedStyle(tekLvl);
                        // The level != basedIndex test and the levelIdMap null test stop the walk
                        // on a self reference, or on a style that already has an id. This keeps a
                        // cyclic chain from looping forever.
                        if (level > 0 && level < lineCount && level != basedIndex && levelIdMap.get(level) == null) {
                            levelIdMap.put(level, flags++);
                            tekLvl = (AttributeSet) basedStyleMap.get(level);
                        } else
                            break;
                    }
                    // Ancestors receive ids before the style itself. For example, with flags at 16
                    // and one unnumbered parent 3, parent 3 gets 16, this style gets 17, and flags
                    // ends at 18.
                    levelIdMap.put(basedIndex, flags);
                    basedIndex = flags;
                    flags++;
                } else
                    basedIndex = obj.intValue();
            } else {
                Integer obj = (Integer) pageLines.get(basedIndex);
                if (obj != null)
                    basedIndex = obj.intValue();
            }
            // basedStyleFlag tells every property check below to compare against the based style,
            // when that style defines the property, instead of against ref.
            basedStyleFlag = true;
            // The based-style record must be written before any property record that was computed
            // relative to that style.
            pos = putShort(encodeBuffer, pos, 0x4a30);
            pos = putShort(encodeBuffer, pos, basedIndex);
        }


        if (AttributeTextBuilder.contains(cbv, -279)) {
            int sm = attrReader.hasEmphasisMark(cur);
            // Emphasis values 2 and 3 are written as 1 and 2. They also set emphVaild, which later
            // forces language id 0x411. Any other value is written unchanged and does not force
            // the id.
            if (sm == 2 || sm == 3) {
                sm--;
                emphVaild = true;
            } else {
                emphVaild = false;
            }
            pos = putShort(encodeBuffer, pos, 0x2a34);
            pos = putByte(encodeBuffer, pos, sm);
        }

        if (AttributeTextBuilder.contains(cbv, -306)) {
            // The base value comes from the based style only when that style carries the attribute
            // itself. Otherwise ref supplies it.
            boolean baseP = basedStyleFlag
                    && AttributeTextBuilder.contains(baseValue, -306) ?
                    attrReader.isBold(basedStyle) :
                    attrReader.isBold(ref);
            boolean currentP = attrReader.isBold(cur);
            // A difference writes 0x81. With no difference, a record is written only under
            // forceWrite, and it then carries the literal 1 or 0.
            if (baseP != currentP) {
                pos = putShort(encodeBuffer, pos, 2101);
                pos = putByte(encodeBuffer, pos, 0x81);
            } else if (forceWrite) {
                pos = putShort(encodeBuffer, pos, 2101);
                pos = putByte(encodeBuffer, pos, currentP ? 1 : 0);
            }
        }


        if (AttributeTextBuilder.contains(cbv, -305)) {
            boolean baseP = basedStyleFlag
                    && AttributeTextBuilder.contains(baseValue, -305) ?
                    attrReader.isItalic(basedStyle) :
                    attrReader.isItalic(ref);
            boolean currentP = attrReader.isItalic(cur);
            if (baseP != currentP) {
                pos = putShort(encodeBuffer, pos, 2102);
                pos = putByte(encodeBuffer, pos, 0x81);
            } else if (forceWrite) {
                pos = putShort(encodeBuffer, pos, 2102);
                pos = putByte(encodeBuffer, pos, currentP ? 1 : 0);
            }
        }

        if (AttributeTextBuilder.contains(cbv, -298)) {
            int sm = attrReader.getStrikeType(cur);
            // Strike types 1 and 2 use separate records, 2103 and 10835. Moving from one type to
            // the other writes both records, and the second record carries a plain 0 or 1 rather
            // than 0x81.
            if (sm == 1) {
                if (basedStyleFlag && AttributeTextBuilder.contains(baseValue, -298)) {
                    int sm_b = attrReader.getStrikeType(basedStyle);
                    if (sm_b == 2) {
                        pos = putShort(encodeBuffer, pos, 2103);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 10835);
                        pos = putByte(encodeBuffer, pos, 0);
                    } else if (sm_b == 0) {
                        pos = putShort(encodeBuffer, pos, 2103);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    }
                } else if (AttributeTextBuilder.contains(rbv, -298)) {
                    int sm_b = attrReader.getStrikeType(ref);
                    if (sm_b == 2) {
                        pos = putShort(encodeBuffer, pos, 2103);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 10835);
                        pos = putByte(encodeBuffer, pos, 0);
                    } else if (sm_b == 0) {
                        pos = putShort(encodeBuffer, pos, 2103);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    }
                } else {
                    pos = putShort(encodeBuffer, pos, 2103);
                    pos = putByte(encodeBuffer, pos, 0x81);
                }
            } else if (sm == 2) {
                if (basedStyleFlag && AttributeTextBuilder.contains(baseValue, -298)) {
                    int base_sm = attrReader.getStrikeType(basedStyle);
                    if (base_sm == 1) {
                        pos = putShort(encodeBuffer, pos, 2103);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 10835);
                        pos = putByte(encodeBuffer, pos, 1);
                    } else if (base_sm == 0) {
                        pos = putShort(encodeBuffer, pos, 10835);
                        pos = putByte(encodeBuffer, pos, 1);
                    }
                } else if (AttributeTextBuilder.contains(rbv, -298)) {
                    int base_sm = attrReader.getStrikeType(ref);
                    if (base_sm == 1) {
                        pos = putShort(encodeBuffer, pos, 2103);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 10835);
                        pos = putByte(encodeBuffer, pos, 1);
                    } else if (base_sm == 0) {
                        pos = putShort(encodeBuffer, pos, 10835);
                        pos = putByte(encodeBuffer, pos, 1);
                    }
                } else {
                    pos = putShort(encodeBuffer, pos, 10835);
                    pos = putByte(encodeBuffer, pos, 1);
                }
            } else {
                if (basedStyleFlag && AttributeTextBuilder.contains(baseValue, -298)) {
                    int sm_b = attrReader.getStrikeType(basedStyle);
                    if (sm_b == 1) {
                        pos = putShort(encodeBuffer, pos, 2103);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 2) {
                        pos = putShort(encodeBuffer, pos, 10835);
                        pos = putByte(encodeBuffer, pos, 0);
                    }
                } else if (AttributeTextBuilder.contains(rbv, -298)) {
                    int sm_b = attrReader.getStrikeType(ref);
                    if (sm_b == 1) {
                        pos = putShort(encodeBuffer, pos, 2103);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 2) {
                        pos = putShort(encodeBuffer, pos, 10835);
                        pos = putByte(encodeBuffer, pos, 0);
                    }
                }
            }
        }

        // For decoration, value 3 is emitted as both the 2104 and the 2105 toggles. Values 8 and 4
        // add 2132 and 2136 respectively. Each branch writes a 0x81 toggle for every record that
        // differs between the current value and the base value.
        if (AttributeTextBuilder.contains(cbv, -296)) {
            int sm = attrReader.getDecorateType(cur);
            // An equal current and base value matches no inner branch, so nothing is written.
            if (sm == 2) {
                if (basedStyleFlag && AttributeTextBuilder.contains(baseValue, -296)) {
                    int sm_b = attrReader.getDecorateType(basedStyle);
                    if (sm_b == 1) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 3) {
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);

                    } else if (sm_b == 8) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2132);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 4) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2136);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 0) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    }
                } else if (AttributeTextBuilder.contains(rbv, -296)) {
                    int sm_b = attrReader.getDecorateType(ref);
                    if (sm_b == 1) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 3) {
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 8) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2132);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 4) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2136);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 0) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    }
                } else {
                    pos = putShort(encodeBuffer, pos, 2104);
                    pos = putByte(encodeBuffer, pos, 0x81);
                }
            } else if (sm == 1) {
                if (basedStyleFlag && AttributeTextBuilder.contains(baseValue, -296)) {
                    int sm_b = attrReader.getDecorateType(basedStyle);
                    if (sm_b == 2) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 3) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);

                    } else if (sm_b == 8) {
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2132);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 4) {
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2136);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 0) {
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    }
                } else if (AttributeTextBuilder.contains(rbv, -296)) {
                    int sm_b = attrReader.getDecorateType(ref);
                    if (sm_b == 2) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 3) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 8) {
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2132);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 4) {
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2136);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 0) {
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    }
                } else {
                    pos = putShort(encodeBuffer, pos, 2105);
                    pos = putByte(encodeBuffer, pos, 0x81);
                }
            } else if (sm == 3) {
                if (basedStyleFlag && AttributeTextBuilder.contains(baseValue, -296)) {
                    int sm_b = attrReader.getDecorateType(basedStyle);
                    if (sm_b == 2) {
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 1) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);


                    } else if (sm_b == 8) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);

                        pos = putShort(encodeBuffer, pos, 2132);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 4) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);

                        pos = putShort(encodeBuffer, pos, 2136);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 0) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);

                    }
                } else if (AttributeTextBuilder.contains(rbv, -296)) {
                    int sm_b = attrReader.getDecorateType(ref);
                    if (sm_b == 2) {
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 1) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 8) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);

                        pos = putShort(encodeBuffer, pos, 2132);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 4) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);

                        pos = putShort(encodeBuffer, pos, 2136);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 0) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);

                    }
                } else {
                    pos = putShort(encodeBuffer, pos, 2104);
                    pos = putByte(encodeBuffer, pos, 0x81);
                    pos = putShort(encodeBuffer, pos, 2105);
                    pos = putByte(encodeBuffer, pos, 0x81);
                }
            } else if (sm == 8) {

                if (basedStyleFlag && AttributeTextBuilder.contains(baseValue, -296)) {
                    int sm_b = attrReader.getDecorateType(basedStyle);
                    if (sm_b == 2) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2132);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 1) {
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2132);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 3) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2132);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 4) {
                        pos = putShort(encodeBuffer, pos, 2132);
                        pos = putByte(encodeBuffer, pos, 0x81);

                        pos = putShort(encodeBuffer, pos, 2136);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 0) {
                        pos = putShort(encodeBuffer, pos, 2132);
                        pos = putByte(encodeBuffer, pos, 0x81);

                    }
                } else if (AttributeTextBuilder.contains(rbv, -296)) {
                    int sm_b = attrReader.getDecorateType(ref);
                    if (sm_b == 2) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2132);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 1) {
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2132);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 3) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);

                        pos = putShort(encodeBuffer, pos, 2132);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 4) {
                        pos = putShort(encodeBuffer, pos, 2132);
                        pos = putByte(encodeBuffer, pos, 0x81);

                        pos = putShort(encodeBuffer, pos, 2136);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 0) {
                        pos = putShort(encodeBuffer, pos, 2132);
                        pos = putByte(encodeBuffer, pos, 0x81);

                    }
                } else {

                    pos = putShort(encodeBuffer, pos, 2132);
                    pos = putByte(encodeBuffer, pos, 0x81);
                }
            } else if (sm == 4) {

                if (basedStyleFlag && AttributeTextBuilder.contains(baseValue, -296)) {
                    int sm_b = attrReader.getDecorateType(basedStyle);
                    if (sm_b == 2) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2136);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 1) {
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2136);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 3) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);

                        pos = putShort(encodeBuffer, pos, 2136);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 8) {
                        pos = putShort(encodeBuffer, pos, 2132);
                        pos = putByte(encodeBuffer, pos, 0x81);

                        pos = putShort(encodeBuffer, pos, 2136);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 0) {
                        pos = putShort(encodeBuffer, pos, 2136);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    }
                } else if (AttributeTextBuilder.contains(rbv, -296)) {
                    int sm_b = attrReader.getDecorateType(ref);
                    if (sm_b == 2) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2136);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 1) {
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2136);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 3) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);

                        pos = putShort(encodeBuffer, pos, 2136);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 8) {
                        pos = putShort(encodeBuffer, pos, 2132);
                        pos = putByte(encodeBuffer, pos, 0x81);

                        pos = putShort(encodeBuffer, pos, 2136);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 0) {
                        pos = putShort(encodeBuffer, pos, 2136);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    }
                } else {
                    pos = putShort(encodeBuffer, pos, 2136);
                    pos = putByte(encodeBuffer, pos, 0x81);
                }
            } else {
                if (basedStyleFlag && AttributeTextBuilder.contains(baseValue, -296)) {
                    int sm_b = attrReader.getDecorateType(basedStyle);
                    if (sm_b == 2) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 1) {
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 3) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 8) {
                        pos = putShort(encodeBuffer, pos, 2132);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 4) {
                        pos = putShort(encodeBuffer, pos, 2136);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    }
                } else if (AttributeTextBuilder.contains(rbv, -296)) {
                    int sm_b = attrReader.getDecorateType(ref);
                    if (sm_b == 2) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 1) {
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 3) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 8) {
                        pos = putShort(encodeBuffer, pos, 2132);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 4) {
                        pos = putShort(encodeBuffer, pos, 2136);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    }
                }
            }
        }

        if (AttributeTextBuilder.contains(cbv, -295)) {
            int sm = attrReader.getCapsType(cur);
            // Caps types 1 and 2 are exclusive and use the records 2106 and 2107. Changing from
            // one type to the other toggles both.
            if (sm == 1) {
                if (basedStyleFlag && AttributeTextBuilder.contains(baseValue, -295)) {
                    int sm_b = attrReader.getCapsType(basedStyle);
                    if (sm_b == 2) {
                        pos = putShort(encodeBuffer, pos, 2106);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2107);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 0) {
                        pos = putShort(encodeBuffer, pos, 2106);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    }
                } else if (AttributeTextBuilder.contains(rbv, -295)) {
                    int sm_b = attrReader.getCapsType(ref);
                    if (sm_b == 2) {
                        pos = putShort(encodeBuffer, pos, 2106);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2107);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 0) {
                        pos = putShort(encodeBuffer, pos, 2106);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    }
                } else {
                    pos = putShort(encodeBuffer, pos, 2106);
                    pos = putByte(encodeBuffer, pos, 0x81);
                }
            } else if (sm == 2) {
                if (basedStyleFlag && AttributeTextBuilder.contains(baseValue, -295)) {
                    int sm_b = attrReader.getCapsType(basedStyle);
                    if (sm_b == 1) {
                        pos = putShort(encodeBuffer, pos, 2106);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2107);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 0) {
                        pos = putShort(encodeBuffer, pos, 2107);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    }
                } else if (AttributeTextBuilder.contains(rbv, -295)) {
                    int sm_b = attrReader.getCapsType(ref);
                    if (sm_b == 1) {
                        pos = putShort(encodeBuffer, pos, 2106);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2107);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 0) {
                        pos = putShort(encodeBuffer, pos, 2107);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    }
                } else {
                    pos = putShort(encodeBuffer, pos, 2107);
                    pos = putByte(encodeBuffer, pos, 0x81);
                }
            } else {
                if (basedStyleFlag && AttributeTextBuilder.contains(baseValue, -295)) {
                    int sm_b = attrReader.getCapsType(basedStyle);
                    if (sm_b == 1) {
                        pos = putShort(encodeBuffer, pos, 2106);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 2) {
                        pos = putShort(encodeBuffer, pos, 2107);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    }
                } else if (AttributeTextBuilder.contains(rbv, -295)) {
                    int sm_b = attrReader.getCapsType(ref);
                    if (sm_b == 1) {
                        pos = putShort(encodeBuffer, pos, 2106);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 2) {
                        pos = putShort(encodeBuffer, pos, 2107);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    }
                }
            }
        }

        if (AttributeTextBuilder.contains(cbv, -294)) {
            boolean baseP = basedStyleFlag
                    && AttributeTextBuilder.contains(baseValue, -294) ?
                    attrReader.isHidden(basedStyle) :
                    attrReader.isHidden(ref);
            boolean currentP = attrReader.isHidden(cur);
            // Hidden, bold complex text and italic complex text are written only when they differ
            // from the base value. Unlike bold and italic, forceWrite has no effect on them.
            if (baseP != currentP) {
                pos = putShort(encodeBuffer, pos, 2108);
                pos = putByte(encodeBuffer, pos, 0x81);
            }
        }
        if (AttributeTextBuilder.contains(cbv, -301)) {
            int style = attrReader.getUnderlineType(cur);
            // An underline type outside the idMap bounds writes no record rather than risking an
            // out-of-range index.
            if (style >= 0 && style < DocFormatConstants.idMap.length) {
                pos = putShort(encodeBuffer, pos, 0x2a3e);
                pos = putByte(encodeBuffer, pos, DocFormatConstants.idMap[style]);
            }
        }

        if (AttributeTextBuilder.contains(cbv, -293)) {
            // The spacing is scaled by 20 and truncated toward zero, and type 2 makes it negative.
            // For example, 1.5 gives 30, or -30 with type 2.
            int space = (int) (attrReader.getCharSpace(cur) * 20f);
            space = (attrReader.getCharSpaceType(cur) == 2) ? -space : space;
            pos = putShort(encodeBuffer, pos, 0x8840);
            pos = putShort(encodeBuffer, pos, space);
        }

        // For run types 8, 9 and 12, a positive indentScale replaces the run's own font size.
        if ((runType == 9 || runType == 8 || runType == 12)
                && indentScale > 0)
        {
            pos = putShort(encodeBuffer, pos, 0x4a43);
            // The size is doubled and rounded. For example, 10.5 is written as 21.
            pos = putShort(encodeBuffer, pos, Math.round(2 * indentScale));
        } else if (AttributeTextBuilder.contains(cbv, -304)) {
            pos = putShort(encodeBuffer, pos, 0x4a43);
            pos = putShort(encodeBuffer, pos, Math.round(2 * attrReader.getFontSize(cur)));
        }

        // For type 8, dirty forces -4. For type 13, a nonzero positionOffset is negated after
        // doubling and truncating. For example, 3.25 becomes -(int) 6.5, which is -6.
        if (runType == 8 && dirty) {
            pos = putShort(encodeBuffer, pos, 0x4845);
            pos = putShort(encodeBuffer, pos, -4);
        } else if (runType == 13 && positionOffset != 0) {
            pos = putShort(encodeBuffer, pos, 0x4845);
            pos = putShort(encodeBuffer, pos, -(int) (2 * positionOffset));
        } else if (AttributeTextBuilder.contains(cbv, -292))
        {
            // The position is doubled and truncated, and type 2 negates it. For example, 4.5 with
            // type 2 gives -9.
            int cp = (int) (2 * attrReader.getCharPosition(cur));
            cp = (attrReader.getCharPositionType(cur) == 2) ? -cp : cp;
            pos = putShort(encodeBuffer, pos, 0x4845);
            pos = putShort(encodeBuffer, pos, cp);
        }

        if (AttributeTextBuilder.contains(cbv, -297)) {
            pos = putShort(encodeBuffer, pos, 0x2a48);
            pos = putByte(encodeBuffer, pos, attrReader.getScriptType(cur));
        }

        if (AttributeTextBuilder.contains(cbv, -288)) {
            pos = putShort(encodeBuffer, pos, 0x484b);
            pos = putShort(encodeBuffer, pos, (int) (2 * attrReader.getAutoSpaceFontSize(cur)));
        }

        boolean cjkFont = false;
        // Type 9 runs take the font from the fontName field instead of the attribute set.
        if (runType == 9) {
            int fid = registerFont(fontName);
            pos = putShort(encodeBuffer, pos, 0x4a4f);
            pos = putShort(encodeBuffer, pos, fid);
            cjkFont = FontFileParseKit.isCJKFont(fontName);
            if (!cjkFont) {
                pos = putShort(encodeBuffer, pos, 0x4a51);
                pos = putShort(encodeBuffer, pos, fid);
            }
        } else if (AttributeTextBuilder.contains(cbv, 106))
        {
            String name = attrReader.getLatinNameForFC(cur);
            int fid = registerFont(name);
            pos = putShort(encodeBuffer, pos, 0x4a4f);
            pos = putShort(encodeBuffer, pos, fid);
            // The Asian name comes from ref when the run itself has no attribute 107.
            String other = AttributeTextBuilder.contains(cbv, 107) ? attrReader.getAsiaNameForFC(cur) : attrReader.getAsiaNameForFC(ref);

            // The font counts as CJK only if the Latin and Asian names are equal and the font is
            // CJK. A CJK font skips the 0x4a51 record and later forces 0x286f to 1 for run types 0
            // and 1.
            cjkFont = name.equals(other) && FontFileParseKit.isCJKFont(name);
            if (!cjkFont) {
                pos = putShort(encodeBuffer, pos, 0x4a51);
                pos = putShort(encodeBuffer, pos, fid);
            }
        }

        if (runType == 9 && asianFontFlag) {
            pos = putShort(encodeBuffer, pos, 0x4a50);
            pos = putShort(encodeBuffer, pos, registerFont(fontName));
        } else if (AttributeTextBuilder.contains(cbv, 107)) {
            pos = putShort(encodeBuffer, pos, 0x4a50);
            pos = putShort(encodeBuffer, pos, registerFont(attrReader.getAsiaNameForFC(cur)));
        }

        if (runType == 9 && charZoomRatio > 0) {
            pos = putShort(encodeBuffer, pos, 0x4852);
            // The zoom is written as a truncated percentage. For example, 1.5 is written as 150.
            pos = putShort(encodeBuffer, pos, (int) (100 * charZoomRatio));
        } else if (AttributeTextBuilder.contains(cbv, -290)) {
            pos = putShort(encodeBuffer, pos, 0x4852);
            pos = putShort(encodeBuffer, pos, (int) (100 * attrReader.getCharZoom(cur)));
        }

        // finished forces this record for every run, whatever its type or attributes.
        if (finished
                || runType == 0 && AttributeTextBuilder.contains(cbv, -145) && attrReader.getTextBidiJoint(cur) == 1) {
            pos = putShort(encodeBuffer, pos, 0x085a);
            pos = putByte(encodeBuffer, pos, 0x81);
        }

        if (AttributeTextBuilder.contains(cbv, -284)) {
            boolean baseP = basedStyleFlag
                    && AttributeTextBuilder.contains(baseValue, -284) ?
                    attrReader.isBoldComplexText(basedStyle) :
                    attrReader.isBoldComplexText(ref);
            boolean currentP = attrReader.isBoldComplexText(cur);
            if (baseP != currentP) {
                pos = putShort(encodeBuffer, pos, 0x085c);
                pos = putByte(encodeBuffer, pos, 0x81);
            }
        }
        if (AttributeTextBuilder.contains(cbv, -283)) {
            boolean baseP = basedStyleFlag
                    && AttributeTextBuilder.contains(baseValue, -283) ?
                    attrReader.isItalicComplexText(basedStyle) :
                    attrReader.isItalicComplexText(ref);
            boolean currentP = attrReader.isItalicComplexText(cur);
            if (baseP != currentP) {
                pos = putShort(encodeBuffer, pos, 0x085d);
                pos = putByte(encodeBuffer, pos, 0x81);
            }
        }

        // The default 1025 reaches the output only when attribute 108 is present without -507.
        int complexFID = 1025;
        boolean hasFID = false;
        if (AttributeTextBuilder.contains(cbv, -507)) {
            complexFID = attrReader.getComplexLanguage(cur);
            hasFID = true;
        }
        if (AttributeTextBuilder.contains(cbv, 108)) {
            String name = attrReader.getComplexTextName(cur);
            pos = putShort(encodeBuffer, pos, 0x4a5e);
            pos = putShort(encodeBuffer, pos, registerFont(name));
            pos = putShort(encodeBuffer, pos, 0x485f);
            pos = putShort(encodeBuffer, pos, complexFID);
        } else if (hasFID) {
            pos = putShort(encodeBuffer, pos, 0x485f);
            pos = putShort(encodeBuffer, pos, complexFID);
        }

        if (AttributeTextBuilder.contains(cbv, -302)) {
            pos = putShort(encodeBuffer, pos, 0x4a61);
            pos = putShort(encodeBuffer, pos, Math.round(2 * attrReader.getFontSizeComplexText(cur)));
        }

        if (AttributeTextBuilder.contains(cbv, -289)) {
            pos = putShort(encodeBuffer, pos, 0x868);
            pos = putByte(encodeBuffer, pos, attrReader.isCharSnapToGrid(cur) ? 1 : 0);
        }

        // Run types 8 and 9 write 0x286f only when asianFontFlag is set. Types 0 and 1 use the CJK
        // result or attribute -58. All other types never write it.
        if (runType != 8 && runType != 9) {
            if (runType == 0 || runType == 1) {
                if (cjkFont) {
                    pos = putShort(encodeBuffer, pos, 0x286f);
                    pos = putByte(encodeBuffer, pos, 1);
                } else if (AttributeTextBuilder.contains(cbv, -58)) {
                    pos = putShort(encodeBuffer, pos, 0x286f);
                    pos = putByte(encodeBuffer, pos, attrReader.isFarEastScript(cur) ? 1 : 0);
                }
            }
        } else if (asianFontFlag) {
            pos = putShort(encodeBuffer, pos, 0x286f);
            pos = putByte(encodeBuffer, pos, 1);
        }

        if (AttributeTextBuilder.contains(cbv, -616)
                && attrReader.getLangScript(cur) == 2) {
            pos = putShort(encodeBuffer, pos, 0x0882);
            pos = putByte(encodeBuffer, pos, 0x81);
        }

        boolean hasNFLID = false;
        int NFLID = 0x0409;
        if (AttributeTextBuilder.contains(cbv, -371)) {
            // Any language record sets inLayout. The flag is only ever set here, never cleared.
            inLayout = true;
            NFLID = attrReader.getNoFareastLanguageMark(cur);
            pos = putShort(encodeBuffer, pos, 0x486d);
            pos = putShort(encodeBuffer, pos, NFLID);
            pos = putShort(encodeBuffer, pos, 0x4873);
            pos = putShort(encodeBuffer, pos, NFLID);
            hasNFLID = true;
        }
        boolean hasLID = false;
        // An emphasis mark of value 2 or 3 overrides the run's own language mark with 0x411.
        if (emphVaild) {
            inLayout = true;
            final int LID = 0x411;
            pos = putShort(encodeBuffer, pos, 0x486e);
            pos = putShort(encodeBuffer, pos, LID);
            pos = putShort(encodeBuffer, pos, 0x4874);
            pos = putShort(encodeBuffer, pos, LID);
            hasLID = true;
        } else if (AttributeTextBuilder.contains(cbv, -268)) {
            inLayout = true;
            int LID = attrReader.getLanguageMark(cur);
            pos = putShort(encodeBuffer, pos, 0x486e);
            pos = putShort(encodeBuffer, pos, LID);
            pos = putShort(encodeBuffer, pos, 0x4874);
            pos = putShort(encodeBuffer, pos, LID);
            hasLID = true;
        }
        // Without a far-east language id, 0x4874 repeats the non-far-east id, so that record is
        // written in every case where 0x486d was written.
        if (hasNFLID && !hasLID) {
            pos = putShort(encodeBuffer, pos, 0x4874);
            pos = putShort(encodeBuffer, pos, NFLID);
        }

        // Type 4 runs use the fontColor field. A null colour writes index 0 and 0xff, the same as
        // a null run colour below.
        if (runType == 4) {
            if (fontColor != null) {
                int code = CellUtil.getColorIndex(fontColor);
                // The 0x2a42 index record is left out when the colour has no index, but the 0x6870
                // colour record is always written.
                if (code > -1) {
                    pos = putShort(encodeBuffer, pos, 0x2a42);
                    pos = putByte(encodeBuffer, pos, code);
                }
                pos = putShort(encodeBuffer, pos, 0x6870);
                // The colour value is shifted left by 8, so its low byte is 0. The null case
                // writes 0xff instead.
                pos = putInt(encodeBuffer, pos, fontColor.d() << 8);
            } else {
                pos = putShort(encodeBuffer, pos, 0x2a42);
                pos = putByte(encodeBuffer, pos, 0);
                pos = putShort(encodeBuffer, pos, 0x6870);
                pos = putInt(encodeBuffer, pos, 0xff);
            }
        } else if (AttributeTextBuilder.contains(cbv, -303)) {
            com.android.a.a.g fc = attrReader.getFontColor(cur);
            if (fc != null) {
                int code = CellUtil.getColorIndex(fc);
                if (code > -1) {
                    pos = putShort(encodeBuffer, pos, 0x2a42);
                    pos = putByte(encodeBuffer, pos, code);
                }
                pos = putShort(encodeBuffer, pos, 0x6870);
                pos = putInt(encodeBuffer, pos, fc.d() << 8);
            } else {

                pos = putShort(encodeBuffer, pos, 0x2a42);
                pos = putByte(encodeBuffer, pos, 0);
                pos = putShort(encodeBuffer, pos, 0x6870);
                pos = putInt(encodeBuffer, pos, 0xff);
            }
        }

        if (AttributeTextBuilder.contains(cbv, -299)) {
            int rgb = attrReader.getUnderlineColorRGB(cur);
            pos = putShort(encodeBuffer, pos, 0x6877);
            // Only the two most negative int values fall to 0xff. Every other value is shifted
            // left by 8.
            if (rgb > -0x7fffffff) {
                pos = putInt(encodeBuffer, pos, rgb << 8);
            } else {
                pos = putInt(encodeBuffer, pos, 0xff);
            }
        }
        boolean cb2 = AttributeTextBuilder.contains(cbv, 0x33),
                cb3 = AttributeTextBuilder.contains(cbv, 0x97);
        if (cb2 || cb3) {
            short[] charBorder = attrReader.getCharBorder(cur);
            // A missing border and a negative width both write the same zeroed pair of border
            // records.
            if (charBorder == null) {
                pos = putShort(encodeBuffer, pos, 0x6865);
                pos = putInt(encodeBuffer, pos, 0);
                pos = putShort(encodeBuffer, pos, 0xca72);
                pos = putByte(encodeBuffer, pos, 0x8);
                pos = putInt(encodeBuffer, pos, 0xff);
                pos = putInt(encodeBuffer, pos, 0);
            } else {
                float borderSize = attrReader.getBorderWidth(charBorder);
                if (borderSize < 0) {
                    pos = putShort(encodeBuffer, pos, 0x6865);
                    pos = putInt(encodeBuffer, pos, 0);
                    pos = putShort(encodeBuffer, pos, 0xca72);
                    pos = putByte(encodeBuffer, pos, 0x8);
                    pos = putInt(encodeBuffer, pos, 0xff);
                    pos = putInt(encodeBuffer, pos, 0);
                } else {
                    short[] bdw = attrReader.getBorderSetting(cur);
                    boolean shadow = attrReader.getBorderHasShadow(bdw);
                    int type = mapBorderStyle(attrReader.getBorderLineType(charBorder));
                    com.android.a.a.g bcolor = attrReader.getBorderColor(charBorder);

                    byte str3d = 0;
                    // A shadow takes precedence, and 64 is used only without a shadow. 64 also
                    // requires a non-empty second border array and one of the listed line types.
                    if (shadow) {
                        str3d = 32;
                    } else {
                        short[] b2 = attrReader.getCharBorderTwo(cur);
                        if (b2 != null && b2.length > 0) {
                            if (type == 8
                                    || type == 9
                                    || type == 11
                                    || type == 12
                                    || type == 14
                                    || type == 15
                                    || type == 24
                                    || type == 25
                            ) {
                                str3d = 64;
                            }
                        }
                    }

                    int fclr = CellUtil.getColorIndex(bcolor);
                    // The 0x6865 record is written only when the colour maps to an index. The
                    // 0xca72 record that follows is always written.
                    if (fclr != -1) {
                        pos = putShort(encodeBuffer, pos, 0x6865);
                        // The width is scaled by 8 and truncated. For example, 0.75 is written as
                        // 6.
                        pos = putByte(encodeBuffer, pos, (int) (8 * borderSize));
                        pos = putByte(encodeBuffer, pos, type);
                        pos = putByte(encodeBuffer, pos, fclr);
                        pos = putByte(encodeBuffer, pos, str3d);
                    }

                    pos = putShort(encodeBuffer, pos, 0xca72);
                    pos = putByte(encodeBuffer, pos, 0x8);
                    // A null border colour writes zero colour bytes. The record length stays the
                    // same, so the fixed size 8 still holds.
                    if (bcolor != null) {
                        pos = putByte(encodeBuffer, pos, bcolor.c());
                        pos = putByte(encodeBuffer, pos, bcolor.e());
                        pos = putByte(encodeBuffer, pos, bcolor.f());
                    } else {
                        pos = putByte(encodeBuffer, pos, 0);
                        pos = putByte(encodeBuffer, pos, 0);
                        pos = putByte(encodeBuffer, pos, 0);
                    }
                    pos = putByte(encodeBuffer, pos, 0);
                    pos = putByte(encodeBuffer, pos, (int) (8 * borderSize));
                    pos = putByte(encodeBuffer, pos, type);
                    pos = putByte(encodeBuffer, pos, str3d);
                    pos = putByte(encodeBuffer, pos, 0);
                }
            }
        }

        if (AttributeTextBuilder.contains(cbv, 0x3e)) {
            short[] shading = attrReader.getCharShading(cur);
            // A null or empty shading array writes no shading record.
            if (shading != null && shading.length > 0) {
                com.android.a.a.g fcolor = attrReader.getShadingForeground(shading);
                com.android.a.a.g bcolor = attrReader.getShadingBackground(shading);
                int code = attrReader.getShadingIndex(shading);

                pos = putShort(encodeBuffer, pos, 0xca71);
                pos = putByte(encodeBuffer, pos, 0xa);
                // Each colour takes four bytes. A null colour writes three zero bytes followed by
                // 0xff, and a real colour writes its components followed by 0.
                if (fcolor == null) {
                    pos = putByte(encodeBuffer, pos, 0);
                    pos = putByte(encodeBuffer, pos, 0);
                    pos = putByte(encodeBuffer, pos, 0);
                    pos = putByte(encodeBuffer, pos, 0xff);
                } else {
                    pos = putByte(encodeBuffer, pos, fcolor.c());
                    pos = putByte(encodeBuffer, pos, fcolor.e());
                    pos = putByte(encodeBuffer, pos, fcolor.f());
                    pos = putByte(encodeBuffer, pos, 0);
                }
                if (bcolor == null) {
                    pos = putByte(encodeBuffer, pos, 0);
                    pos = putByte(encodeBuffer, pos, 0);
                    pos = putByte(encodeBuffer, pos, 0);
                    pos = putByte(encodeBuffer, pos, 0xff);
                } else {
                    pos = putByte(encodeBuffer, pos, bcolor.c());
                    pos = putByte(encodeBuffer, pos, bcolor.e());
                    pos = putByte(encodeBuffer, pos, bcolor.f());
                    pos = putByte(encodeBuffer, pos, 0);
                }
                // The index is passed through mapFontCode before it is written as a short.
                code = mapFontCode(code);
                pos = putShort(encodeBuffer, pos, code);
            }
        }
        if (runType != 10) {
            // This checks getOtherAttr rather than cbv.
            if (AttributeTextBuilder.contains(cur.getOtherAttr(), 16428)) {
                final short width = attrReader.getTextAdjustWidth(cur);
                // A zero or negative width writes nothing and leaves adjustIndex and
                // lastAdjustWidth unchanged.
                if (width > 0) {
                    pos = putShort(encodeBuffer, pos, 0xca76);
                    pos = putByte(encodeBuffer, pos, 0x8);
                    pos = putShort(encodeBuffer, pos, width);
                    pos = putShort(encodeBuffer, pos, 0);
                    // consecutive runs of the same adjusted width share one id
                    if (width == lastAdjustWidth) {
                        pos = writeInt(encodeBuffer, pos, adjustIndex);
                    } else {
                        pos = writeInt(encodeBuffer, pos, ++adjustIndex);
                        lastAdjustWidth = width;
                    }
                }
            } else if (!keepAdjustCount) {
                adjustIndex += 1;
                lastAdjustWidth = 0;
            }

            if (attrReader.getDoubleline(cur) > 0) {
                pos = putShort(encodeBuffer, pos, 0xca78);
                pos = putByte(encodeBuffer, pos, 0x6);
                pos = putByte(encodeBuffer, pos, 0x2);
                int repeat = attrReader.getKuoHaoType(cur);
                // Values outside 0 to 4 are written as 0.
                if (repeat < 0 || repeat > 4) {
                    repeat = 0;
                }
                pos = putByte(encodeBuffer, pos, repeat);
                if (AttributeTextBuilder.contains(cbv, -489)) {
                    // An explicit id is recorded in doublelineIdSet, so that ids generated later
                    // skip it.
                    int doublelineID = attrReader.getDoublelineID(cur);
                    pos = writeInt(encodeBuffer, pos, doublelineID);
                    doublelineIdSet.append(doublelineID);
                } else {
                    // currentPage holds the last repeat value seen here and starts at -1. The
                    // first implicit double-line run therefore always advances the index, and so
                    // does any change of repeat value.
                    if (repeat != currentPage) {
                        doublelineIndex += 1;
                        currentPage = repeat;
                    }
                    // skip ids already taken by explicit double-line ids
                    while (doublelineIdSet.contains(doublelineIndex)) {
                        doublelineIndex++;
                    }
                    pos = writeInt(encodeBuffer, pos, doublelineIndex);
                }
            } else {
                // A run without a double line still advances the index, so the next double-line
                // group never shares an id with the previous one.
                doublelineIndex += 1;
            }
        }
        // This record is written only for type 0 runs.
        if (runType == 0 && AttributeTextBuilder.contains(cbv, -630)) {
            pos = putShort(encodeBuffer, pos, 0x2879);
            pos = putByte(encodeBuffer, pos, attrReader.getLBCOperand(cur));
        }
        return pos;
    }
}
