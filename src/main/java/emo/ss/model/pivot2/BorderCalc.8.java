package emo.ss.model.pivot2;

import com.android.a.a.g;
import emo.book.model.Sheet;
import emo.book.model.SheetDataProvider;
import emo.book.model.TableCursor;
import emo.book.model.Workbook;
import emo.commonkit.ConstantPool;
import app.doors.Disposable;
import emo.style.TextStyle;

/**
 * Maps a format index to four border style ids, each looked up in the workbook's lib set.
 */
public class BorderCalc implements Disposable, SheetDataProvider {
    private int mode;
    private int[] pairBuffer = new int[2];
    private int lastIndex = -1;

    BorderSpec owner;
    private DragHandleController context2;

    /**
     * Builds the four border style ids for the given format index; entries left at -2 are not set.
     */
    private int[] computeBorderIds(Workbook tc, Sheet sh2, int index, boolean groupEnabled) {
        // A slot stays at -2 when its case never assigns it. Cases 2 and 8 leave slots 0 and 3
        // unset, and case 11 leaves slot 3 unset. Case 21 sets only slot 0, and only when
        // groupEnabled; otherwise all four are -2.
        int[] libIDs = new int[]{-2, -2, -2, -2};
        TextStyle normalStyle = new TextStyle();
        // Each slot holds what tb.indexOf returns for the style at that moment. A lookup must come
        // after its style is complete and before the same object is changed for the next slot.
        TableCursor tb = tc.getLibSet();

        switch (index) {
            case 0:
                normalStyle.setSharedAttr(tc, g.c);

                libIDs[1] = libIDs[2] = tb.indexOf(normalStyle);

                // Slots 0 and 3 are looked up without the shared attribute, with flag four only.
                normalStyle.setSharedAttr(tc, null);

                normalStyle.hasFlagFour = true;
                normalStyle.flagFourIndex = 0;
                normalStyle.flagFourRatio = 0.25f;
                normalStyle.flagFourColor = g.c;

                libIDs[0] = libIDs[3] = tb.indexOf(normalStyle);
                break;
            case 1:
                normalStyle.setSharedAttr(tc, g.c);

                libIDs[1] = libIDs[2] = tb.indexOf(normalStyle);

                normalStyle.hasFlagTwo = true;
                normalStyle.flagTwoIndex = 0;
                normalStyle.flagTwoRatio = 0.25f;

                libIDs[0] = tb.indexOf(normalStyle);

                // A fresh style, so the flag-two settings used for slot 0 do not reach slot 3.
                // Slot 3 gets the shared attribute and flag three only.
                normalStyle = new TextStyle();
                normalStyle.setSharedAttr(tc, g.c);
                normalStyle.hasFlagThree = true;
                normalStyle.flagThreeIndex = 0;
                normalStyle.flagThreeRatio = 0.25f;

                libIDs[3] = tb.indexOf(normalStyle);
                break;
            // Same result as case 8: only slots 1 and 2 are set.
            case 2:
                normalStyle.setSharedAttr(tc, g.c);

                libIDs[1] = libIDs[2] = tb.indexOf(normalStyle);

                break;
            case 4:
            case 3:
                normalStyle.setSharedAttr(tc, g.c);

                libIDs[1] = libIDs[2] = tb.indexOf(normalStyle);

                normalStyle.hasFlagThree = true;
                normalStyle.flagThreeIndex = 0;
                normalStyle.flagThreeRatio = 0.25f;
                // Falls back to g.e when the sheet has no line colour. Every line-colour setting
                // in this method uses the same fallback.
                normalStyle.flagThreeColor = sh2.getLineColor() == null ? g.e : sh2.getLineColor();
                libIDs[3] = tb.indexOf(normalStyle);

                // Flag three is switched off before flag two is set, so slot 0 gets flag two and
                // not flag three.
                normalStyle.hasFlagThree = false;
                normalStyle.flagThreeIndex = -1;
                normalStyle.flagThreeRatio = 0f;

                normalStyle.hasFlagTwo = true;
                normalStyle.flagTwoIndex = 0;
                normalStyle.flagTwoRatio = 0.25f;
                normalStyle.flagTwoColor = sh2.getLineColor() == null ? g.e : sh2.getLineColor();

                libIDs[0] = tb.indexOf(normalStyle);
                break;
            case 5:
            case 6:
                normalStyle.setSharedAttr(tc, g.c);

                libIDs[1] = libIDs[2] = tb.indexOf(normalStyle);

                normalStyle.hasFlagTwo = true;
                normalStyle.flagTwoIndex = 0;
                // Index 5 uses ratio 2 for slot 0 and index 6 uses 0.25. Only index 5 sets the
                // flag-three colour for slot 3.
                normalStyle.flagTwoRatio = index == 5 ? 2f : 0.25f;

                libIDs[0] = tb.indexOf(normalStyle);

                normalStyle.hasFlagTwo = false;
                normalStyle.flagTwoIndex = -1;
                normalStyle.flagTwoRatio = 0f;
                normalStyle.hasFlagThree = true;
                normalStyle.flagThreeIndex = 0;
                normalStyle.flagThreeRatio = 0.25f;
                if (index == 5) {
                    normalStyle.flagThreeColor = sh2.getLineColor() == null ? g.e : sh2.getLineColor();
                }

                libIDs[3] = tb.indexOf(normalStyle);
                break;
            case 7:
                normalStyle.hasFlagThree = true;
                normalStyle.hasFlagTwo = true;
                normalStyle.flagThreeIndex = 0;
                normalStyle.flagTwoIndex = 0;
                normalStyle.flagThreeRatio = 0.25f;
                normalStyle.flagTwoRatio = 0.25f;
                // Unlike most cases, slots 1 and 2 get no shared attribute, only flags two and
                // three in colour g.c.
                normalStyle.flagTwoColor = normalStyle.flagThreeColor = g.c;

                libIDs[1] = libIDs[2] = tb.indexOf(normalStyle);

                // The flag-two and flag-three fields are put back by hand. Slots 0 and 3 then get
                // a style with neither flag and no shared attribute.
                normalStyle.hasFlagThree = false;
                normalStyle.hasFlagTwo = false;
                normalStyle.flagThreeIndex = -1;
                normalStyle.flagTwoIndex = -1;
                normalStyle.flagThreeRatio = 0;
                normalStyle.flagTwoRatio = 0;
                normalStyle.flagThreeColor = null;
                normalStyle.flagTwoColor = null;

                libIDs[0] = libIDs[3] = tb.indexOf(normalStyle);
                break;
            case 8:
                normalStyle.setSharedAttr(tc, g.c);

                libIDs[1] = libIDs[2] = tb.indexOf(normalStyle);

                break;
            case 9:
                normalStyle.setSharedAttr(tc, g.c);

                libIDs[1] = libIDs[2] = tb.indexOf(normalStyle);

                normalStyle.hasFlagTwo = true;
                normalStyle.flagTwoIndex = 0;
                normalStyle.flagTwoRatio = 0.25f;
                normalStyle.flagTwoColor = ConstantPool.paletteOliveDark;

                libIDs[0] = tb.indexOf(normalStyle);

                // Slot 3 is rebuilt after resetAll rather than from the slot 0 style. The shared
                // attribute and flag three are applied again.
                normalStyle.resetAll();
                normalStyle.setSharedAttr(tc, g.c);
                normalStyle.hasFlagThree = true;
                normalStyle.flagThreeIndex = 0;
                normalStyle.flagThreeRatio = 0.25f;
                normalStyle.flagThreeColor = sh2.getLineColor() == null ? g.e : sh2.getLineColor();

                libIDs[3] = tb.indexOf(normalStyle);
                break;
            case 10:
                normalStyle.setSharedAttr(tc, g.c);
                normalStyle.hasFlagOne = true;
                normalStyle.flagOneIndex = 0;
                normalStyle.flagOneRatio = 0.25f;

                libIDs[1] = libIDs[2] = tb.indexOf(normalStyle);

                normalStyle.resetAll();
                normalStyle.hasFlagOne = true;
                normalStyle.flagOneIndex = 0;
                normalStyle.flagOneRatio = 0.25f;

                libIDs[0] = libIDs[3] = tb.indexOf(normalStyle);

                if(groupEnabled){
                    // The indent goes on a copy, so the unindented style already used for slot 3
                    // is left as it was. Slot 0 is then overwritten with the indented id.
                    normalStyle = (TextStyle) normalStyle.clone();
                    normalStyle.setIndent(true);
                    libIDs[0] = tb.indexOf(normalStyle);
                }

                break;
            case 11:
                normalStyle.setSharedAttr(tc, g.c);
                normalStyle.hasFlagFour = true;
                normalStyle.flagFourIndex = 0;
                normalStyle.flagFourRatio = 0.25f;

                libIDs[1] = tb.indexOf(normalStyle);

                // The copy keeps flag four and the shared attribute. Slots 0 and 2 both carry them
                // besides their own flag.
                normalStyle = (TextStyle) normalStyle.clone();
                normalStyle.hasFlagTwo = true;
                normalStyle.flagTwoIndex = 0;
                normalStyle.flagTwoRatio = 0.25f;

                if(groupEnabled){
                    normalStyle.setIndent(true);
                }

                libIDs[0] = tb.indexOf(normalStyle);

                normalStyle.setSharedAttr(tc, g.c);
                normalStyle.hasFlagTwo = false;
                normalStyle.flagTwoIndex = -1;
                normalStyle.flagTwoRatio = 0;
                normalStyle.hasFlagThree = true;
                normalStyle.flagThreeIndex = 0;
                normalStyle.flagThreeRatio = 0.25f;

                libIDs[2] = tb.indexOf(normalStyle);
                break;
            case 12:
                normalStyle.setSharedAttr(tc, g.c);
                normalStyle.hasFlagOne = true;
                normalStyle.hasFlagFour = true;
                normalStyle.flagOneIndex = 0;
                normalStyle.flagFourIndex = 0;
                normalStyle.flagOneRatio = 0.25f;
                normalStyle.flagFourRatio = 0.25f;

                libIDs[1] = tb.indexOf(normalStyle);

                // The copy keeps flags one and four and the shared attribute. Flag three is added
                // for slot 2, then swapped for flag two for slot 0.
                normalStyle = (TextStyle) normalStyle.clone();
                normalStyle.hasFlagThree = true;
                normalStyle.flagThreeIndex = 0;
                normalStyle.flagThreeRatio = 0.25f;

                libIDs[2] = tb.indexOf(normalStyle);

                normalStyle.hasFlagThree = false;
                normalStyle.flagThreeIndex = -1;
                normalStyle.flagThreeRatio = 0;
                normalStyle.hasFlagTwo = true;
                normalStyle.flagTwoIndex = 0;
                normalStyle.flagTwoRatio = 0.25f;

                if(groupEnabled){
                    normalStyle.setIndent(true);
                }

                libIDs[0] = tb.indexOf(normalStyle);

                // Slot 3 starts again after resetAll, so nothing set for slot 0 is meant to carry
                // over. Its shared attribute and three flags are set again.
                normalStyle.resetAll();
                normalStyle.setSharedAttr(tc, g.c);
                normalStyle.hasFlagThree = true;
                normalStyle.hasFlagFour = true;
                normalStyle.flagThreeIndex = 0;
                normalStyle.flagFourIndex = 0;
                normalStyle.flagThreeRatio = 0.25f;
                normalStyle.flagFourRatio = 0.25f;
                normalStyle.hasFlagOne = true;
                normalStyle.flagOneIndex = 0;
                normalStyle.flagOneRatio = 0.25f;

                libIDs[3] = tb.indexOf(normalStyle);
                break;
            case 13:
                normalStyle.setSharedAttr(tc, g.c);
                normalStyle.hasFlagFour = true;
                normalStyle.hasFlagOne = true;
                normalStyle.flagFourIndex = 0;
                normalStyle.flagOneIndex = 0;
                normalStyle.flagFourRatio = 0.25f;
                normalStyle.flagOneRatio = 0.25f;

                libIDs[1] = tb.indexOf(normalStyle);

                normalStyle = (TextStyle) normalStyle.clone();
                normalStyle.hasFlagTwo = true;
                normalStyle.flagTwoIndex = 0;
                normalStyle.flagTwoRatio = 0.25f;

                if (groupEnabled) {
                    normalStyle.setIndent(true);
                }

                libIDs[0] = tb.indexOf(normalStyle);

                // Slots 2 and 3 share one lookup built after resetAll. They get the shared
                // attribute and flags one, three and four.
                normalStyle.resetAll();
                normalStyle.setSharedAttr(tc, g.c);
                normalStyle.hasFlagThree = true;
                normalStyle.hasFlagFour = true;
                normalStyle.hasFlagOne = true;
                normalStyle.flagThreeIndex = 0;
                normalStyle.flagFourIndex = 0;
                normalStyle.flagOneIndex = 0;
                normalStyle.flagThreeRatio = 0.25f;
                normalStyle.flagFourRatio = 0.25f;
                normalStyle.flagOneRatio = 0.25f;

                libIDs[2] = libIDs[3] = tb.indexOf(normalStyle);
                break;
            case 14:
                normalStyle.setSharedAttr(tc, g.c);
                normalStyle.hasFlagOne = true;
                normalStyle.flagOneIndex = 0;
                normalStyle.flagOneRatio = 0.25f;

                libIDs[1] = tb.indexOf(normalStyle);

                normalStyle = (TextStyle) normalStyle.clone();
                normalStyle.hasFlagTwo = true;
                normalStyle.flagTwoIndex = 0;
                normalStyle.flagTwoRatio = 0.25f;

                // When groupEnabled, slot 0 also gets flag three. The same object keeps it for the
                // later slots.
                if (groupEnabled) {
                    normalStyle.setIndent(true);
                    normalStyle.hasFlagThree = true;
                    normalStyle.flagThreeIndex = 0;
                    normalStyle.flagThreeRatio = 0.25f;
                }

                libIDs[0] = tb.indexOf(normalStyle);

                // The object built for slot 0 is reused here. Anything set above and not undone,
                // such as the indent and flag three when groupEnabled, is part of the styles for
                // slots 2 and 3 too.
                normalStyle.hasFlagTwo = false;
                normalStyle.flagTwoIndex = -1;
                normalStyle.flagTwoRatio = 0.0f;
                normalStyle.setSharedAttr(tc, g.c);
                normalStyle.hasFlagThree = true;
                normalStyle.flagThreeIndex = 0;
                normalStyle.flagThreeRatio = 2f;

                libIDs[2] = tb.indexOf(normalStyle);

                // Slot 2 must be looked up at ratio 2 before the same object is changed to 1.5 for
                // slot 3.
                normalStyle.flagThreeRatio = 1.5f;

                libIDs[3] = tb.indexOf(normalStyle);
                break;
            case 16:
                normalStyle.hasFlagOne = true;
                normalStyle.flagOneIndex = 0;
                normalStyle.flagOneRatio = 0.25f;
                normalStyle.hasFlagFour = true;
                normalStyle.flagFourIndex = 0;
                normalStyle.flagFourRatio = 0.25f;

                // Slot 0 is looked up before the shared attribute is added, so without
                // groupEnabled it has flags one and four only.
                libIDs[0] = tb.indexOf(normalStyle);

                TextStyle textStyle = (TextStyle) normalStyle.clone();

                textStyle.setSharedAttr(tc, g.c);

                libIDs[1] = tb.indexOf(textStyle);

                // With groupEnabled, slot 0 is replaced by the indented copy, and that copy also
                // carries the shared attribute.
                if(groupEnabled){
                    textStyle = (TextStyle) textStyle.clone();
                    textStyle.setIndent(true);
                    libIDs[0] = tb.indexOf(textStyle);
                }

                // Slots 2 and 3 build on the latest copy, so they include the indent when
                // groupEnabled.
                textStyle = (TextStyle) textStyle.clone();
                textStyle.hasFlagThree = true;
                textStyle.flagThreeIndex = 0;
                textStyle.flagThreeRatio = 1.5f;

                libIDs[2] = libIDs[3] = tb.indexOf(textStyle);
                break;
            case 17:
                normalStyle.setSharedAttr(tc, g.c);
                normalStyle.hasFlagOne = true;
                normalStyle.flagOneIndex = 0;
                normalStyle.flagOneRatio = 0.25f;

                libIDs[1] = tb.indexOf(normalStyle);

                normalStyle = (TextStyle) normalStyle.clone();
                normalStyle.hasFlagTwo = true;
                normalStyle.flagTwoIndex = 0;
                normalStyle.flagTwoRatio = 0.25f;

                if (groupEnabled) {
                    normalStyle.setIndent(true);
                    normalStyle.hasFlagThree = true;
                    normalStyle.flagThreeIndex = 0;
                    normalStyle.flagThreeRatio = 0.25f;
                }

                libIDs[0] = tb.indexOf(normalStyle);

                normalStyle.hasFlagTwo = false;
                normalStyle.flagTwoIndex = -1;
                normalStyle.flagTwoRatio = 0.0f;
                normalStyle.setSharedAttr(tc, g.c);
                normalStyle.hasFlagThree = true;
                normalStyle.flagThreeIndex = 0;
                normalStyle.flagThreeRatio = 0.25f;

                libIDs[3] = libIDs[2] = tb.indexOf(normalStyle);
                break;
            case 18:
                normalStyle.setSharedAttr(tc, g.c);
                normalStyle.hasFlagOne = true;
                normalStyle.flagOneIndex = 0;
                normalStyle.flagOneRatio = 0.25f;

                libIDs[1] = tb.indexOf(normalStyle);

                normalStyle = (TextStyle) normalStyle.clone();
                normalStyle.hasFlagTwo = true;
                normalStyle.flagTwoIndex = 0;
                normalStyle.flagTwoRatio = 0.25f;

                if (groupEnabled) {
                    normalStyle.setIndent(true);
                    normalStyle.hasFlagThree = true;
                    normalStyle.flagThreeIndex = 0;
                    normalStyle.flagThreeRatio = 0.25f;
                }

                libIDs[0] = tb.indexOf(normalStyle);

                normalStyle.hasFlagTwo = false;
                normalStyle.flagTwoIndex = -1;
                normalStyle.flagTwoRatio = 0.0f;
                normalStyle.setSharedAttr(tc, g.c);
                normalStyle.hasFlagThree = true;
                normalStyle.flagThreeIndex = 0;
                // This ratio, 1.5 instead of 0.25, is the only difference from case 17.
                normalStyle.flagThreeRatio = 1.5f;

                libIDs[3] = libIDs[2] = tb.indexOf(normalStyle);
                break;
            case 21:
                if(groupEnabled){
                    // Starts from an empty style, so slot 0 gets only the indent.
                    normalStyle = (TextStyle) normalStyle.clone();
                    normalStyle.setIndent(true);
                    libIDs[0] = tb.indexOf(normalStyle);
                }
                break;
            // Also taken by 15, 19 and 20, and by any index outside the listed cases, negative
            // ones included.
            default:
                normalStyle.setSharedAttr(tc, g.c);
                normalStyle.hasFlagFour = true;
                normalStyle.hasFlagOne = true;
                normalStyle.flagFourIndex = 0;
                normalStyle.flagOneIndex = 0;
                normalStyle.flagFourRatio = 0.25f;
                normalStyle.flagOneRatio = 0.25f;

                libIDs[1] = tb.indexOf(normalStyle);

                normalStyle = (TextStyle) normalStyle.clone();
                normalStyle.hasFlagTwo = true;
                normalStyle.flagTwoIndex = 0;
                normalStyle.flagTwoRatio = 0.25f;

                if(groupEnabled){
                    normalStyle.setIndent(true);
                    normalStyle.hasFlagThree = true;
                    normalStyle.flagThreeIndex = 0;
                    normalStyle.flagThreeRatio = 0.25f;
                }

                libIDs[0] = tb.indexOf(normalStyle);

                normalStyle.hasFlagTwo = false;
                normalStyle.flagTwoIndex = -1;
                normalStyle.flagTwoRatio = 0.0f;
                normalStyle.setSharedAttr(tc, g.c);
                normalStyle.hasFlagThree = true;
                normalStyle.flagThreeIndex = 0;
                normalStyle.flagThreeRatio = 0.25f;

                libIDs[3] = libIDs[2] = tb.indexOf(normalStyle);
                break;
        }

        return libIDs;

    }

}
