package emo.fc.d.charfmt;

import emo.api.model.attr.LayoutBlockAttribute;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.PageSetup;
import emo.wp.model.WPDocument;
import java.util.Stack;

/**
 * Writes paragraph properties into outputBuffer as an opcode followed by a value. Every put helper
 * returns the advanced write position, so each call must assign the result back to parentByteBuf
 * or the next property overwrites it.
 */
public class CharFormatEncoder {

    protected int baseOffset;

    protected int defaultInsertCode;

    protected String label;

    protected com.android.a.a.g fontColor;

    protected float charZoomRatio;

    protected boolean asianFontFlag;

    protected boolean dirty;

    protected String fontName;

    protected float positionOffset;

    protected float baseline;

    // Prepared byte blocks, indexed by slot; a slot may be null
    protected byte[][] bytePages;

    protected Stack<Integer> indexStack;

    // Frame properties used instead of the paragraph's own ones when set
    protected PageSetup docModel;

    protected boolean pageBreak;

    protected boolean chineseAlignEnabled;

    private WPDocument document;

    private RunStyle context;

    // Reader for paragraph attributes
    private AttributeStyleManager attrReader;

    // Buffer the encoded properties are written to
    protected byte[] outputBuffer;

    /**
     * Encodes the paragraph format attributes of a paragraph into the output buffer.
     *
     * @param pAttr paragraph attribute set
     * @param prevPAttr attribute set of the previous paragraph, used to reset values it had set
     * @param pageStyle layout kind; 10 writes char-based values directly, 11 marks table content
     * @param parentByteBuf write position in the output buffer
     * @param para whether the style index is written
     * @param wordBreakIndex style index written when para is set
     * @return the write position after the encoded properties
     */
    protected int encodeParaAttrs(
            LayoutBlockAttribute pAttr,
            LayoutBlockAttribute prevPAttr,
            int pageStyle,
            int parentByteBuf,
            boolean para,
            int wordBreakIndex) {

        // pAttrSet is only used to test whether an attribute is present. The values themselves are
        // read through attrReader from pAttr.
        short[] pAttrSet = pAttr.getAttributes(document);

        // Style index
        if (para && AttributeTextBuilder.hasAttr(pAttrSet, -307)) {
            // Written only when para is set and the set holds -307. The caller supplies the index
            // as wordBreakIndex.
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 17920);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, wordBreakIndex);
        }

        // Alignment, written once as is and once mirrored for right-to-left paragraphs
        if (AttributeTextBuilder.hasAttr(pAttrSet, -329)) {
            int val = attrReader.getParaAlignType(pAttr);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 9219);
            parentByteBuf = putByte(outputBuffer, parentByteBuf, val);
            if (attrReader.getDirection(pAttr) == 1) {
                // The second alignment value swaps 0 and 2 for direction 1 and keeps every other
                // value. For example, alignment 0 in a right-to-left paragraph writes 0 first and
                // 2 second.
                val = (val == 0) ? 2 : (val == 2) ? 0 : val;
            }
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 9313);
            parentByteBuf = putByte(outputBuffer, parentByteBuf, val);
        }

        if (AttributeTextBuilder.hasAttrBit(pAttrSet, -319, 128)) {
            boolean val = (attrReader.isNoNewPageInPara(pAttr));
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 9221);
            parentByteBuf = putByte(outputBuffer, parentByteBuf, val ? 1 : 0);
        }

        if (AttributeTextBuilder.hasAttrBit(pAttrSet, -319, 256)) {
            boolean val = (attrReader.isInSamePageWithNextPara(pAttr));
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 9222);
            parentByteBuf = putByte(outputBuffer, parentByteBuf, val ? 1 : 0);
        }

        if (AttributeTextBuilder.hasAttrBit(pAttrSet, -319, 512)) {
            boolean val = attrReader.isNewPageBeforePara(pAttr);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 9223);
            parentByteBuf = putByte(outputBuffer, parentByteBuf, val ? 1 : 0);
        }

        // Bullets and numbering
        boolean bBlit = false;
        if (attrReader.isHideBulletNumber(pAttr)) {
            // A hidden number is only written when the previous paragraph showed numbering, so
            // that the level is carried over and the code is cleared to 0. Otherwise nothing is
            // written and bBlit stays false.
            int prevBN = attrReader.getBNIndex(prevPAttr);
            if (prevBN > -1 && !attrReader.isHideBulletNumber(prevPAttr)) {
                byte bullets = attrReader.getBNLevel(pAttr);
                // Levels outside 0..8 are written as 0. For example, 9 or -1 become 0.
                bullets = (byte) (bullets > 8 || bullets < 0 ? 0 : bullets);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 9738);
                parentByteBuf = putByte(outputBuffer, parentByteBuf, bullets);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 17931);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 0);
                bBlit = true;
            }
        } else if (AttributeTextBuilder.hasAttr(pAttrSet, -10)
                || AttributeTextBuilder.hasAttr(pAttrSet, -54)) {
            int bnIndex = attrReader.getBNIndex(pAttr);
            // Numbering is written only for a non-negative index that has a bullet entry. Any
            // other index falls through to the reset branch below.
            if (bnIndex >= 0 && context.bulletTable.getBulletEntry(52, bnIndex) != null) {
                byte bullets = attrReader.getBNLevel(pAttr);
                bullets = (byte) (bullets > 8 || bullets < 0 ? 0 : bullets);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 9738);
                parentByteBuf = putByte(outputBuffer, parentByteBuf, bullets);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 17931);
                // Bounds check on bulletCodes. A missing or too-short table writes code 0 instead
                // of throwing.
                if (context.bulletCodes != null && context.bulletCodes.length > bnIndex) {
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, context.bulletCodes[bnIndex]);
                } else {
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, 0);
                }
                bBlit = true;
            } else {
                // Previous paragraph had numbering: reset it explicitly
                int prevBN = attrReader.getBNIndex(prevPAttr);
                // Neither this paragraph nor the previous one has numbering, so nothing is
                // written.
                if (prevBN < 0) {
                    bBlit = false;
                } else {
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, 9738);
                    parentByteBuf = putByte(outputBuffer, parentByteBuf, 0x0);
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, 17931);
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, 0);
                    bBlit = true;
                }
            }
        }

        if (AttributeTextBuilder.hasAttrBit(pAttrSet, -319, 1024)) {
            boolean val = attrReader.isNoLinenumber(pAttr);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 9228);
            parentByteBuf = putByte(outputBuffer, parentByteBuf, val ? 1 : 0);
        }

        // Tab stops
        byte buffer[] = buildTabBytes(attrReader.getTabset(pAttr),
                        attrReader.getDeletedTabset(pAttr),
                        attrReader.getTabset(prevPAttr));
        // A null result means there are no tab changes against the previous paragraph's tabset, so
        // nothing is written.
        if (buffer != null) {
            parentByteBuf = writeBytes(outputBuffer, parentByteBuf, buffer);
        }

        // Right Indent
        if (AttributeTextBuilder.hasAttr(pAttrSet, -326)) {
            // byChar describes the previous paragraph. It is only used to write 0 to the
            // char-based value when this paragraph switches back to point units.
            boolean byChar = attrReader.isParaRightIndentByChar(prevPAttr);
            boolean newByChar = attrReader.isParaRightIndentByChar(pAttr);
            float rIndent = attrReader.getParaRightIndent(pAttr);
            if (newByChar) {
                int rIndentTwips;
                if (pageStyle == 10) {
                    // With pageStyle 10 the char count is written times 100, so 2 chars give 200.
                    // Otherwise chars are converted by font size, so 2 chars at 10.5 pt give 420.
                    // The int casts truncate.
                    rIndentTwips = (int) (rIndent * 100f);
                } else {
                    rIndentTwips = (int) (rIndent * getCurrentFontSize() * 20f);
                }
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 33806);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, rIndentTwips);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 17493);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, (int) (rIndent * 100f));
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 33885);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, rIndentTwips);
            } else {
                // Points times 20, so 12.5 pt gives 250.
                int rIndentTwips = (int) (rIndent * 20f);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 33806);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, rIndentTwips);
                if (byChar) {
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, 17493);
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, 0);
                }
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 33885);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, rIndentTwips);
            }
        }

        // Left indent of this paragraph, if set
        boolean lIndentByChar = false;
        float lIndent = 0f;
        boolean lhasIndent = false;
        // The left indent is only read here. It is written by the special indent branch below, so
        // that a hanging indent can be subtracted from it first.
        if (AttributeTextBuilder.hasAttr(pAttrSet, -327)) {
            lIndentByChar = attrReader.isParaLeftIndentByChar(pAttr);
            lIndent = attrReader.getParaLeftIndent(pAttr);
            lhasIndent = true;
        }

        // Special indent; a hanging indent is folded into the left indent
        if (AttributeTextBuilder.hasAttr(pAttrSet, -325)) {
            boolean sIndentByChar = attrReader.isParaSpecialIndentByChar(pAttr);
            int sIndentType = attrReader.getParaSpecialIndentType(pAttr);
            float sIndent = attrReader.getParaSpecialIndentValue(pAttr);
            // Type 2 is a hanging indent. indentLevel is the negated special value, and the left
            // indent is written as left minus indentLevel. For example, left 36 pt with special 18
            // pt gives indentLevel -360 and a written left of 720 + 360 = 1080.
            if (sIndentType == 2) {
                float indentVal = -sIndent;
                int indentLevel = 0;
                if (sIndentByChar) {
                    if (pageStyle == 10) {
                        indentLevel = (int) (indentVal * 100f);
                    } else {
                        // Char-based special indents use getRangeFontSize, while char-based left
                        // indents use getCurrentFontSize.
                        indentLevel = (int) (indentVal * getRangeFontSize() * 20f);
                    }
                    if (lhasIndent) {
                        if (lIndentByChar) {
                            int leftIndent = 0;
                            if (pageStyle == 10) {
                                leftIndent = (int) (lIndent * 100f);
                            } else {
                                leftIndent = (int) (lIndent * getCurrentFontSize() * 20f);
                            }
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, 33807);
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, leftIndent - indentLevel);
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, 17494);
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, (int) (lIndent * 100f));
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, 33886);
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, leftIndent - indentLevel);
                        } else {
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, 33807);
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, (int) (lIndent * 20f) - indentLevel);
                            if (attrReader.isParaLeftIndentByChar(prevPAttr)) { // previous paragraph indented by char: reset explicitly
                                parentByteBuf = putShort(outputBuffer, parentByteBuf, 17494);
                                parentByteBuf = putShort(outputBuffer, parentByteBuf, 0);
                            }
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, 33886);
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, (int) (lIndent * 20f) - indentLevel);
                        }
                    } else {
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, 33807);
                        // Without a left indent, only the negated hanging amount is written as the
                        // left indent.
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, -indentLevel);
                        if (attrReader.isParaLeftIndentByChar(prevPAttr)) { // previous paragraph indented by char: reset explicitly
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, 17494);
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, 0);
                        }
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, 33886);
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, -indentLevel);
                    }
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, 33809);
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, indentLevel);
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, 17495);
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, (int) (indentVal * 100f));
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, 33888);
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, indentLevel);
                } else {
                    indentLevel = (int) (indentVal * 20f);
                    if (lhasIndent) {
                        if (lIndentByChar) {
                            int leftIndent = 0;
                            if (pageStyle == 10) {
                                leftIndent = (int) (lIndent * 100f);
                            } else {
                                leftIndent = (int) (lIndent * getCurrentFontSize() * 20f);
                            }
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, 33807);
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, leftIndent - indentLevel);
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, 17494);
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, (int) (lIndent * 100f));
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, 33886);
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, leftIndent - indentLevel);
                        } else {
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, 33807);
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, (int) (lIndent * 20f) - indentLevel);
                            if (attrReader.isParaLeftIndentByChar(prevPAttr)) { // previous paragraph indented by char: reset explicitly
                                parentByteBuf = putShort(outputBuffer, parentByteBuf, 17494);
                                parentByteBuf = putShort(outputBuffer, parentByteBuf, 0);
                            }
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, 33886);
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, (int) (lIndent * 20f) - indentLevel);
                        }
                    } else if (bBlit) {
                        // This is the numbering case without a left indent attribute: pAttr's own
                        // left indent is still read and adjusted by the hanging amount.
                        int leftIndent = (int) (attrReader.getParaLeftIndent(pAttr) * 20f);
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, 33807);
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, leftIndent - indentLevel);
                        if (attrReader.isParaLeftIndentByChar(prevPAttr)) { // previous paragraph indented by char: reset explicitly
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, 17494);
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, 0);
                        }
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, 33886);
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, leftIndent - indentLevel);
                    } else {
                        // No left indent and no numbering, so the previous paragraph's left indent
                        // is used as the base for the hanging adjustment.
                        float leftIndent = attrReader.getParaLeftIndent(prevPAttr);
                        if (attrReader.isParaLeftIndentByChar(prevPAttr)) {
                            int levelWidth = 0;
                            if (pageStyle == 10) {
                                levelWidth = (int) (leftIndent * 100f);
                            } else {
                                levelWidth = (int) (leftIndent * getCurrentFontSize() * 20f);
                            }
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, 33807);
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, levelWidth - indentLevel);
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, 33886);
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, levelWidth - indentLevel);
                        } else {
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, 33807);
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, (int) (leftIndent * 20f) - indentLevel);
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, 33886);
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, (int) (leftIndent * 20f) - indentLevel);
                        }
                    }

                    parentByteBuf = putShort(outputBuffer, parentByteBuf, 33809);
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, indentLevel);
                    if (attrReader.isParaSpecialIndentByChar(prevPAttr)) { // previous paragraph indented by char: reset explicitly
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, 17495);
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, 0);
                    }
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, 33888);
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, indentLevel);
                }
            } else {
                // These are non-hanging special indents. The left indent is written unchanged,
                // with no hanging amount subtracted.
                int sWith = 0;
                if (lhasIndent) {
                    if (lIndentByChar) {
                        if (pageStyle == 10) {
                            sWith = (int) (lIndent * 100f);
                        } else {
                            sWith = (int) (lIndent * getCurrentFontSize() * 20f);
                        }
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, 33807);
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, sWith);
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, 17494);
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, (int) (lIndent * 100f));
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, 33886);
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, sWith);
                    } else {
                        sWith = (int) (lIndent * 20f);
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, 33807);
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, sWith);
                        if (attrReader.isParaLeftIndentByChar(prevPAttr)) { // previous paragraph indented by char: reset explicitly
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, 17494);
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, 0);
                        }
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, 33886);
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, sWith);
                    }
                } else if (bBlit) {
                    sWith = (int) (attrReader.getParaLeftIndent(pAttr) * 20f);
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, 33807);
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, sWith);
                    if (attrReader.isParaLeftIndentByChar(prevPAttr)) { // previous paragraph indented by char: reset explicitly
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, 17494);
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, 0);
                    }
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, 33886);
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, sWith);
                } else if (attrReader.getParaSpecialIndentType(prevPAttr) == 2) {  // previous paragraph had a hanging indent: restore its plain left indent
                    float leftIndent = attrReader.getParaLeftIndent(prevPAttr);
                    if (attrReader.isParaLeftIndentByChar(prevPAttr)) {
                        int levelWidth = 0;
                        if (pageStyle == 10) {
                            levelWidth = (int) (leftIndent * 100f);
                        } else {
                            levelWidth = (int) (leftIndent * getCurrentFontSize() * 20f);
                        }
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, 33807);
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, levelWidth);
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, 33886);
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, levelWidth);
                    } else {
                        sWith = (int) (leftIndent * 20f);
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, 33807);
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, sWith);
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, 33886);
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, sWith);
                    }
                }
                if (sIndentByChar) {
                    // This path rounds the converted value, whereas the other char conversions
                    // truncate.
                    int sIndent3 = (pageStyle != 10) ? Math.round(getRangeFontSize() * sIndent * 20f) : (int) (sIndent * 100f);
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, 33809);
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, sIndent3);
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, 17495);
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, (int) (sIndent * 100f));
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, 33888);
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, sIndent3);
                } else {
                    int sIndent2 = (int) (sIndent * 20f);
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, 33809);
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, sIndent2);
                    if (attrReader.isParaSpecialIndentByChar(prevPAttr)) { // previous paragraph indented by char: reset explicitly
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, 17495);
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, 0);
                    }
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, 33888);
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, sIndent2);
                }
            }
        } else if (lhasIndent) {
            if (lIndentByChar) {
                int sIndent3 = 0;
                if (pageStyle == 10) {
                    sIndent3 = (int) (lIndent * 100f);
                } else {
                    sIndent3 = (int) (lIndent * getCurrentFontSize() * 20f);
                }
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 33807);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, sIndent3);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 17494);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, (int) (lIndent * 100f));
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 33886);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, sIndent3);
            } else {
                float indentVal = lIndent;
                // A hanging indent of this paragraph is added to the left indent
                if ((bBlit || !attrReader.isParaSpecialIndentByChar(prevPAttr))
                        && attrReader.getParaSpecialIndentType(pAttr) == 2) {
                    indentVal += attrReader.getParaSpecialIndentValue(pAttr);
                }
                int sIndent3 = (int) (indentVal * 20f);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 33807);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, sIndent3);
                if (attrReader.isParaLeftIndentByChar(prevPAttr)) { // previous paragraph indented by char: reset explicitly
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, 17494);
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, 0);
                }
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 33886);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, sIndent3);
            }
        } else if (bBlit) {
            if (attrReader.isParaLeftIndentByChar(prevPAttr)) { // previous paragraph indented by char: reset explicitly
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 17494);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 0);
            }
            if (attrReader.isParaSpecialIndentByChar(prevPAttr)) { // previous paragraph indented by char: reset explicitly
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 17495);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 0);
            }
        }

        // Space Between Lines
        if (AttributeTextBuilder.hasAttr(pAttrSet, -322)
                || AttributeTextBuilder.hasAttr(pAttrSet, -321)) {
            int sType = attrReader.getParaLineSpaceType(pAttr);
            // sValue is already in twentieths, so 12 pt gives 240.
            float sValue = attrReader.getParaLineSpaceValue(pAttr) * 20f;
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 25618);
            // Types 0, 1 and 2 write fixed values 240, 360 and 480 with flag 1. Type 3 writes the
            // exact value and type 4 writes its negation, both with flag 0. Any other type writes
            // a multiple as sValue * 12 with flag 1, so 1.5 gives 1.5 * 20 * 12 = 360.
            if (sType == 0) {
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 240);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 1);
            } else if (sType == 1) {
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 360);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 1);
            } else if (sType == 2) {
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 480);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 1);
            } else if (sType == 3) {
                parentByteBuf = putShort(outputBuffer, parentByteBuf, (int) sValue);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 0);
            } else if (sType == 4) {
                parentByteBuf = putShort(outputBuffer, parentByteBuf, -((int) (sValue)));
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 0);
            } else {
                parentByteBuf = putShort(outputBuffer, parentByteBuf, (int) (sValue * 12f));
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 1);
            }
        }

        // Space Before/After Paragraph
        if (AttributeTextBuilder.hasAttr(pAttrSet, -324)) {
            float sValue = attrReader.getParaBeforeSpace(pAttr);
            // Negative spacing is clamped to 0 before either unit is written.
            if (sValue < 0) {
                sValue = 0;
            }
            if (attrReader.isParaBeforeSpaceByChar(pAttr)) {
                // Outside pageStyle 10, char-based spacing is converted by the grid line span
                // instead of the font size.
                int beforeVal = (pageStyle != 10) ? (int) (getGridLineSpan() * sValue * 20f) : (int) (sValue * 100f);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 42003);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, beforeVal);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 17496);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, (int) (sValue * 100f));
            } else {
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 42003);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, (int) (sValue * 20f));
                if (attrReader.isParaBeforeSpaceByChar(prevPAttr)) { // previous paragraph spaced by char: reset explicitly
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, 17496);
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, 0);
                }
            }
        }
        if (AttributeTextBuilder.hasAttr(pAttrSet, -323)) {
            float sValue = attrReader.getParaAfterSpace(pAttr);
            if (sValue < 0) {
                sValue = 0;
            }
            if (attrReader.isParaAfterSpaceByChar(pAttr)) {
                int afterVal = (pageStyle != 10) ? (int) (getGridLineSpan() * sValue * 20f) : (int) (sValue * 100f);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 42004);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, afterVal);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 17497);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, (int) (sValue * 100f));
            } else {
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 42004);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, (int) (sValue * 20f));
                if (attrReader.isParaAfterSpaceByChar(prevPAttr)) { // previous paragraph spaced by char: reset explicitly
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, 17497);
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, 0);
                }
            }
        }
        // Table content writes flag 1. For a single column it also copies prepared block slot 10
        // when that slot is not null.
        if (pageStyle == 11) {
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 9238);
            parentByteBuf = putByte(outputBuffer, parentByteBuf, 1);
            if (context.columnCount == 1 && bytePages[10] != null) {
                parentByteBuf = writeBytes(outputBuffer, parentByteBuf, bytePages[10]);
            }
        }
        // Space Before/After Auto
        if (AttributeTextBuilder.hasAttr(pAttrSet, -309)) {
            boolean spaceBefore = attrReader.getParaIsBeforeSpaceAuto(pAttr);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 9307);
            parentByteBuf = putByte(outputBuffer, parentByteBuf, spaceBefore ? 1 : 0);
        }
        if (AttributeTextBuilder.hasAttr(pAttrSet, -308)) {
            boolean spaceAfter = attrReader.getParaIsAfterSpaceAuto(pAttr);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 9308);
            parentByteBuf = putByte(outputBuffer, parentByteBuf, spaceAfter ? 1 : 0);
        }

        if (AttributeTextBuilder.hasAttrBit(pAttrSet, -319, 2048)) {
            boolean hide = attrReader.isNoDispartWord(pAttr);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 9258);
            parentByteBuf = putByte(outputBuffer, parentByteBuf, hide ? 1 : 0);
        }

        if (AttributeTextBuilder.hasAttrBit(pAttrSet, -319, 64)) {
            boolean bcompact = attrReader.isIsolatedParaControl(pAttr);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 9265);
            parentByteBuf = putByte(outputBuffer, parentByteBuf, bcompact ? 1 : 0);
        }

        if (AttributeTextBuilder.hasAttrBit(pAttrSet, -318, 64)) {
            boolean hide = attrReader.isControlStartEndChar(pAttr);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 9267);
            parentByteBuf = putByte(outputBuffer, parentByteBuf, hide ? 1 : 0);
        }

        // Written inverted
        if (AttributeTextBuilder.hasAttrBit(pAttrSet, -318, 128)) {
            boolean hide = attrReader.isAllowEnglishNewLineInWord(pAttr);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 9268);
            // The byte is the inverse of the reader's value, so true writes 0.
            parentByteBuf = putByte(outputBuffer, parentByteBuf, hide ? 0 : 1);
        }

        if (AttributeTextBuilder.hasAttrBit(pAttrSet, -318, 256)) {
            boolean hide = attrReader.isAllowPunctuationOverflow(pAttr);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 9269);
            parentByteBuf = putByte(outputBuffer, parentByteBuf, hide ? 1 : 0);
        }

        if (AttributeTextBuilder.hasAttrBit(pAttrSet, -318, 512)) {
            boolean hide = attrReader.isAllowLineStartPuncuationCompress(pAttr);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 9270);
            parentByteBuf = putByte(outputBuffer, parentByteBuf, hide ? 1 : 0);
        }

        if (AttributeTextBuilder.hasAttrBit(pAttrSet, -318, 1024)) {
            boolean hide = attrReader.isAutoFitChineseEnglishSpace(pAttr);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 9271);
            parentByteBuf = putByte(outputBuffer, parentByteBuf, hide ? 1 : 0);
        }

        if (AttributeTextBuilder.hasAttrBit(pAttrSet, -318, 2048)) {
            boolean hide = attrReader.isAutoFitChineseNumberSpace(pAttr);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 9272);
            parentByteBuf = putByte(outputBuffer, parentByteBuf, hide ? 1 : 0);
        }

        // Chinese alignment; type 1 is written as 2 when enabled
        if (chineseAlignEnabled && attrReader.getChineseAlignType(pAttr) == 1) {
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 17465);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 2);
        } else if (AttributeTextBuilder.hasAttr(pAttrSet, -317)) {
            int alignment = attrReader.getChineseAlignType(pAttr);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 17465);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, alignment);
        }

        // Outline level, 9 when none
        if (AttributeTextBuilder.hasAttr(pAttrSet, -328)) {
            int paraLevel = attrReader.getParaLevel(pAttr);
            // Levels 1..9 become 0..8. A level of 0 or less becomes 9, so 0 goes to -1 and then to
            // 9.
            paraLevel--;
            if (paraLevel < 0) {
                paraLevel = 9;
            }
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 9792);
            parentByteBuf = putByte(outputBuffer, parentByteBuf, paraLevel);
        }

        // Right-to-left paragraph
        if (AttributeTextBuilder.hasAttr(pAttrSet, -8)) {
            boolean val = (attrReader.getDirection(pAttr) == 1);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 9281);
            parentByteBuf = putByte(outputBuffer, parentByteBuf, val ? 1 : 0);
        }

        if (AttributeTextBuilder.hasAttrBit(pAttrSet, -320, 32)) {
            boolean hide = attrReader.isParaSnapToGrid(pAttr);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 9287);
            parentByteBuf = putByte(outputBuffer, parentByteBuf, hide ? 1 : 0);
        }

        if (AttributeTextBuilder.hasAttrBit(pAttrSet, -320, 16)) {
            boolean hide = attrReader.isAutoFitRightIndentToGrid(pAttr);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 9288);
            parentByteBuf = putByte(outputBuffer, parentByteBuf, hide ? 1 : 0);
        }

        if (pageStyle == 11) {
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 26185);
            // Table content always writes the current columnCount from the shared context.
            parentByteBuf = writeInt(outputBuffer, parentByteBuf, context.columnCount);
        }

        // Written only once, the first time the level exceeds 1
        if (pageStyle == 11 && context.columnsPending && context.columnCount > 1) {
            context.columnsPending = false;
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 9291);
            parentByteBuf = putByte(outputBuffer, parentByteBuf, 1);
        }

        // Paragraph Shading
        if (AttributeTextBuilder.hasAttr(pAttrSet, 154)) {
            short[] shadingData = attrReader.getParaShading(pAttr);
            if (shadingData != null && shadingData.length > 0) {
                com.android.a.a.g colourFore = attrReader.getShadingForeground(shadingData);
                com.android.a.a.g colourBack = attrReader.getShadingBackground(shadingData);
                int iShapeIndex = attrReader.getShadingIndex(shadingData);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 50765);
                parentByteBuf = putByte(outputBuffer, parentByteBuf, 10);
                // An absent colour is written as bytes 0, 0, 0, 0xff. A set colour is written as
                // its three components followed by 0.
                if (colourFore == null) {  //auto
                    parentByteBuf = putByte(outputBuffer, parentByteBuf, (0x00));
                    parentByteBuf = putByte(outputBuffer, parentByteBuf, (0x00));
                    parentByteBuf = putByte(outputBuffer, parentByteBuf, (0x00));
                    parentByteBuf = putByte(outputBuffer, parentByteBuf, (0xff));
                } else {
                    parentByteBuf = putByte(outputBuffer, parentByteBuf, colourFore.c());
                    parentByteBuf = putByte(outputBuffer, parentByteBuf, colourFore.e());
                    parentByteBuf = putByte(outputBuffer, parentByteBuf, colourFore.f());
                    parentByteBuf = putByte(outputBuffer, parentByteBuf, 0);
                }
                if (colourBack == null) {  //auto
                    parentByteBuf = putByte(outputBuffer, parentByteBuf, (0x00));
                    parentByteBuf = putByte(outputBuffer, parentByteBuf, (0x00));
                    parentByteBuf = putByte(outputBuffer, parentByteBuf, (0x00));
                    parentByteBuf = putByte(outputBuffer, parentByteBuf, (0xff));
                } else {
                    parentByteBuf = putByte(outputBuffer, parentByteBuf, colourBack.c());
                    parentByteBuf = putByte(outputBuffer, parentByteBuf, colourBack.e());
                    parentByteBuf = putByte(outputBuffer, parentByteBuf, colourBack.f());
                    parentByteBuf = putByte(outputBuffer, parentByteBuf, (0x00));
                }
                parentByteBuf = putShort(outputBuffer, parentByteBuf, toShadingPattern(iShapeIndex));
            }
        }

        // Paragraph Border
        int parentShd = attrReader.getAttribute(pAttr, 151);
        // A negative index means no border set, which leaves shd null and the shadow false.
        short[] shd = (parentShd >= 0) ? (short[]) attrReader.getObject(536870969, parentShd) : null;
        boolean bshadow;
        if (shd != null) {
            bshadow = attrReader.getBorderHasShadow(shd);
        } else {
            bshadow = false;
        }

        // All four borders are written when the border set differs from the previous paragraph's and none is set singly
        int prevBorder = attrReader.getAttribute(prevPAttr, 151);
        // bcommon starts true only when this paragraph has a border set and its index differs from
        // the previous paragraph's. Any side written singly below clears it.
        boolean bcommon = (prevBorder != parentShd && parentShd >= 0);

        // Left border
        if (AttributeTextBuilder.hasAttr(pAttrSet, 49)) {
            parentByteBuf = encodeBorder(shd, attrReader.getParaLeftBorder(pAttr), 0, parentByteBuf, this.outputBuffer, bshadow);
            bcommon = false;
        }

        // Above border
        if (AttributeTextBuilder.hasAttr(pAttrSet, 47)) {
            parentByteBuf = encodeBorder(shd, attrReader.getParaAboveBorder(pAttr), 1, parentByteBuf, this.outputBuffer, bshadow);
            bcommon = false;
        }

        // Right border
        if (AttributeTextBuilder.hasAttr(pAttrSet, 50)) {
            parentByteBuf = encodeBorder(shd, attrReader.getParaRightBorder(pAttr), 2, parentByteBuf, this.outputBuffer, bshadow);
            bcommon = false;
        }

        // Below border
        if (AttributeTextBuilder.hasAttr(pAttrSet, 48)) {
            parentByteBuf = encodeBorder(shd, attrReader.getParaBelowBorder(pAttr), 3, parentByteBuf, this.outputBuffer, bshadow);
            bcommon = false;
        }

        // Border between paragraphs
        if (AttributeTextBuilder.hasAttr(pAttrSet, 153)) {
            // The between border does not clear bcommon, so it can be written alongside the four
            // common sides.
            parentByteBuf = encodeBorder(shd, attrReader.getParaCentreBorder(pAttr), 4, parentByteBuf, this.outputBuffer, bshadow);
        }

        if (bcommon) {
            parentByteBuf = encodeBorder(shd, attrReader.getParaLeftBorder(pAttr), 0, parentByteBuf, this.outputBuffer, bshadow);
            parentByteBuf = encodeBorder(shd, attrReader.getParaAboveBorder(pAttr), 1, parentByteBuf, this.outputBuffer, bshadow);
            parentByteBuf = encodeBorder(shd, attrReader.getParaRightBorder(pAttr), 2, parentByteBuf, this.outputBuffer, bshadow);
            parentByteBuf = encodeBorder(shd, attrReader.getParaBelowBorder(pAttr), 3, parentByteBuf, this.outputBuffer, bshadow);
        }

        if (AttributeTextBuilder.hasAttrBit(pAttrSet, -320, 8)) {
            boolean disAlign = attrReader.isNoSpaceBetweenSamePara(pAttr);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 9325);
            parentByteBuf = putByte(outputBuffer, parentByteBuf, disAlign ? 1 : 0);
        }

        // Frame position, size and wrapping
        if (pageStyle != 11 && AttributeTextBuilder.hasAttr(pAttr.getOtherAttr(), 32654) || !pageBreak && docModel != null) {
            PageSetup pageSetup = docModel;
            if (pageSetup == null) {
                pageSetup = attrReader.getPageSetup(pAttr);
            }
            if (pageSetup != null) {
                int leftChar = pageSetup.getHorizontalPosition();
                switch (leftChar) {
                    // Values just below Integer.MAX_VALUE map to fixed negative codes. Any other
                    // position is divided by 5 plus 1, so 100 gives 21.
                    case (int) (0x7FFFFFFE):
                        leftChar = 0;
                        break;
                    case (int) (0x7FFFFFFD):
                        leftChar = -8;
                        break;
                    case (int) (0x7FFFFFFC):
                        leftChar = -4;
                        break;
                    case (int) (0x7FFFFFFB):
                        leftChar = -12;
                        break;
                    case (int) (0x7FFFFFFA):
                        leftChar = -16;
                        break;
                    default:
                        leftChar = leftChar / 5 + 1;
                        break;
                }
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 33816);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, leftChar);
                int rightChar = pageSetup.getVerticalPosition();
                // The same sentinel values map to different codes here than for the horizontal
                // position.
                switch (rightChar) {
                    case (int) (0x7FFFFFFE):
                        rightChar = -4;
                        break;
                    case (int) (0x7FFFFFFD):
                        rightChar = -12;
                        break;
                    case (int) (0x7FFFFFFC):
                        rightChar = -8;
                        break;
                    case (int) (0x7FFFFFFB):
                        rightChar = -16;
                        break;
                    case (int) (0x7FFFFFFA):
                        rightChar = -20;
                        break;
                    default:
                        rightChar = rightChar / 5 + 1;
                        break;
                }
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 33817);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, rightChar);
                int width;
                if (pageSetup.getWidthType() == 0) {
                    // Width type 0 writes width 0 regardless of getWidth.
                    width = 0;
                } else {
                    width = (int) (pageSetup.getWidth() * 20f);
                }
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 33818);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, width);
                int offset = pageSetup.getHorizontalAnchor();
                int flag = pageSetup.getVerticalAnchor();
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 9755);
                // The horizontal anchor plus 1, taken modulo 3, goes into bits 6 and 7, and the
                // vertical anchor is shifted left by 4. For example, offset 0 and flag 2 give 64 |
                // 32 = 96. Flag is not masked.
                parentByteBuf = putByte(outputBuffer, parentByteBuf, ((offset + 1) % 3) << 6 | flag << 4);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 9251);
                parentByteBuf = putByte(outputBuffer, parentByteBuf, pageSetup.getWrapType() + 1);
                int para2 = pageSetup.getHeightRule();
                if (para2 == 0) {
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, 17451);
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, 0);
                } else if (para2 == 1) {
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, 17451);
                    // Height rule 1 adds 32768 to the twentieths value, so 10 pt gives 200 + 32768
                    // = 32968.
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, (int) (pageSetup.getHeight() * 20f) + 32768);
                } else {
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, 17451);
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, (int) (pageSetup.getHeight() * 20f));
                }
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 33838);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, (int) (pageSetup.getVerticalDistance() * 20f));
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 33839);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, (int) (pageSetup.getHorizontalDistance() * 20f));
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 9264);
                parentByteBuf = putByte(outputBuffer, parentByteBuf, pageSetup.isLocked() ? 1 : 0);
            }
        } else if (AttributeTextBuilder.hasAttr(prevPAttr.getOtherAttr(), 32654) && attrReader.getPageSetup(prevPAttr) != null) {
            // 之前段落有线条属性 而当前段落没有线条属性 清空
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 33816);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 0);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 33817);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 0);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 33818);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 0);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 9755);
            parentByteBuf = putByte(outputBuffer, parentByteBuf, 0);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 9251);
            parentByteBuf = putByte(outputBuffer, parentByteBuf, 0);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 17451);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 0);
        }
        // Text direction
        if (AttributeTextBuilder.hasAttr(pAttrSet, -362)) {
            int dir = attrReader.getTextDirection(pAttr);
            // Direction 1 maps to 5, 2 to 3 and 3 to 1. Any other value is written as it is.
            int textFlow = 3;
            if (dir == 1) {
                textFlow = 5;
            } else if (dir != 2) {
                textFlow = dir == 3 ? 1 : dir;
            }
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 17466);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, textFlow);
        }
        // This is the position just after the last byte written, ready for the caller's next
        // write.
        return parentByteBuf;
    }

}
