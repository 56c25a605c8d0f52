package emo.ss.model.pivot2;

import com.android.a.a.g;
import emo.book.model.SheetDataProvider;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.commonkit.ConstantPool;
import app.doors.Disposable;
import emo.style.IntArrayList;
import emo.style.TextStyle;
import emo.ss.model.pivot.RowModel;
import java.util.Vector;

public class BorderCalc implements Disposable, SheetDataProvider {
    private int rowIndex;
    private IntArrayList style;
    private Vector<Object> cachedValues;
    private PivotLayout arrayInfo;
    private int[] pairBuffer = new int[2];
    private int lastIndex = -1;
    DrawingState owner;
    private RowModel model;

    /**
     * Builds the 17 cell formats of a pivot table style; a style index of -1 gives the default set.
     */
    private TextStyle[] createBorderStyles(Workbook workbook, SheetView sheetView, int styleIndex, boolean reserved, boolean indented, int level) {
        // Builds the 17 cell formats of a pivot table style. sheetView is read only for the
        // slot-15 border color in cases 11, 13 and 16, and level changes only slot 15. Slots that
        // are given the same object share it, so setting a field through one slot changes every
        // slot in that group. Each variant is therefore made with clone(), after the base instance
        // is fully set up.
        TextStyle[] styles = new TextStyle[17];
        TextStyle style1 = new TextStyle();
        if (styleIndex != -1) {
            TextStyle style2;
            switch(styleIndex) {
                // Each of cases 10 to 19 fills all of slots 0 to 15 and leaves slot 16 null.
                case 10:
                    style1.setBold(true);
                    style1.hasColor = true;
                    style1.color = g.c;
                    style1.setSharedAttr(workbook, g.k);
                    style1.hasFlagTwo = true;
                    style1.flagTwoIndex = 0;
                    style1.flagTwoRatio = 0.25F;
                    if (indented) {
                        style1.setIndent(true);
                        style1.hasType = true;
                        style1.type = 2;
                    }

                    styles[0] = style1;
                    style2 = new TextStyle();
                    style2.setSharedAttr(workbook, g.c);
                    style2.hasFlagOne = true;
                    style2.hasFlagTwo = true;
                    style2.flagOneIndex = 0;
                    style2.flagTwoIndex = 0;
                    style2.flagOneRatio = 0.25F;
                    style2.flagTwoRatio = 0.25F;
                    if (indented) {
                        style2.setIndent(true);
                        style2.hasType = true;
                        style2.type = 2;
                    }

                    styles[2] = style2;
                    // Cloned after style2 is complete, so slot 1 has the same shared attribute,
                    // flags and indent as slot 2, plus bold.
                    TextStyle style3 = (TextStyle)style2.clone();
                    style3.setBold(true);
                    if (indented) {
                        style3.setIndent(true);
                        style3.hasType = true;
                        style3.type = 2;
                    }

                    styles[1] = style3;
                    TextStyle style4 = new TextStyle();
                    style4.setSharedAttr(workbook, g.c);
                    style4.hasFlagTwo = true;
                    style4.flagTwoIndex = 0;
                    style4.flagTwoRatio = 0.25F;
                    // Slots 3, 4 and 5 share one instance. The slot-15 variant below is a clone,
                    // so its flag three stays off those three slots.
                    styles[5] = style4;
                    styles[4] = style4;
                    styles[3] = style4;
                    TextStyle style5 = (TextStyle)style4.clone();
                    style5.hasFlagThree = true;
                    style5.flagThreeIndex = 0;
                    style5.flagThreeRatio = 0.25F;
                    if (level == 0) {
                        style5.hasFlagTwo = true;
                        style5.flagTwoIndex = 0;
                        style5.flagTwoRatio = 0.25F;
                    }

                    styles[15] = style5;
                    TextStyle style6 = new TextStyle();
                    style6.setBold(true);
                    style6.hasColor = true;
                    style6.color = g.c;
                    style6.setSharedAttr(workbook, g.k);
                    // Slots 6, 9 and 12 share this instance. When indented, slot 6 is replaced by
                    // its own indented clone.
                    styles[12] = style6;
                    styles[9] = style6;
                    styles[6] = style6;
                    if (indented) {
                        TextStyle style7 = (TextStyle)style6.clone();
                        style7.setIndent(true);
                        style7.hasType = true;
                        style7.type = 2;
                        styles[6] = style7;
                    }

                    TextStyle style8 = new TextStyle();
                    style8.setBold(true);
                    style8.setSharedAttr(workbook, g.c);
                    style8.hasFlagFour = true;
                    style8.hasFlagOne = true;
                    style8.flagFourIndex = 0;
                    style8.flagOneIndex = 0;
                    style8.flagFourRatio = 0.25F;
                    style8.flagOneRatio = 0.25F;
                    styles[10] = style8;
                    // Slot 7 is slot 10 plus flag two. When indented it also gets the indent and
                    // flag three.
                    TextStyle style9 = (TextStyle)style8.clone();
                    style9.hasFlagTwo = true;
                    style9.flagTwoIndex = 0;
                    style9.flagTwoRatio = 0.25F;
                    if (indented) {
                        style9.setIndent(true);
                        style9.hasFlagThree = true;
                        style9.flagThreeIndex = 0;
                        style9.flagThreeRatio = 0.25F;
                        style9.hasType = true;
                        style9.type = 2;
                    }

                    styles[7] = style9;
                    // Cloned from slot 10, not slot 7, so slot 13 gets flag three without slot 7's
                    // flag two or indent.
                    TextStyle style10 = (TextStyle)styles[10].clone();
                    style10.hasFlagThree = true;
                    style10.flagThreeIndex = 0;
                    style10.flagThreeRatio = 0.25F;
                    styles[13] = style10;
                    TextStyle style11 = new TextStyle();
                    style11.setSharedAttr(workbook, g.c);
                    style11.hasFlagFour = true;
                    style11.hasFlagOne = true;
                    style11.flagFourIndex = 0;
                    style11.flagOneIndex = 0;
                    style11.flagFourRatio = 0.25F;
                    style11.flagOneRatio = 0.25F;
                    styles[11] = style11;
                    TextStyle style12 = (TextStyle)style11.clone();
                    style12.hasFlagTwo = true;
                    style12.flagTwoIndex = 0;
                    style12.flagTwoRatio = 0.25F;
                    if (indented) {
                        style12.setIndent(true);
                        style12.hasFlagThree = true;
                        style12.flagThreeIndex = 0;
                        style12.flagThreeRatio = 0.25F;
                        style12.hasType = true;
                        style12.type = 2;
                    }

                    styles[8] = style12;
                    // Slot 14 clones slot 8, so unlike slot 13 it keeps flag two and, when
                    // indented, slot 8's indent and flag three.
                    TextStyle style13 = (TextStyle)styles[8].clone();
                    style13.hasFlagThree = true;
                    style13.flagThreeIndex = 0;
                    style13.flagThreeRatio = 0.25F;
                    styles[14] = style13;
                    break;
                case 11:
                    style1.setBold(true);
                    style1.hasFontSize = true;
                    style1.fontSize = 14.0F;
                    style1.hasColor = true;
                    style1.color = ConstantPool.pivotStyle11Color;
                    style1.setSharedAttr(workbook, g.e);
                    style1.hasFlagOne = true;
                    style1.hasFlagFour = true;
                    style1.hasFlagTwo = true;
                    style1.flagOneIndex = 0;
                    style1.flagFourIndex = 0;
                    style1.flagTwoIndex = 0;
                    style1.flagOneRatio = 0.25F;
                    style1.flagTwoRatio = 0.25F;
                    style1.flagFourRatio = 1.5F;
                    if (indented) {
                        style1.setIndent(true);
                        style1.hasType = true;
                        style1.type = 2;
                    }

                    styles[0] = style1;
                    style2 = new TextStyle();
                    style2.hasFlagOne = true;
                    style2.hasFlagTwo = true;
                    style2.flagOneIndex = 0;
                    style2.flagTwoIndex = 0;
                    style2.flagOneRatio = 0.25F;
                    style2.flagTwoRatio = 0.25F;
                    if (indented) {
                        style2.setIndent(true);
                        style2.hasType = true;
                        style2.type = 2;
                        style2.hasFlagOne = true;
                        style2.flagOneIndex = 0;
                        style2.flagOneRatio = 0.25F;
                    }

                    styles[2] = style2;
                    // Slot 1 is a bold clone of the finished slot 2, including any indent.
                    style3 = (TextStyle)style2.clone();
                    style3.setBold(true);
                    styles[1] = style3;
                    style4 = new TextStyle();
                    style4.setSharedAttr(workbook, g.c);
                    style4.hasFlagTwo = true;
                    style4.flagTwoIndex = 0;
                    style4.flagTwoRatio = 0.25F;
                    styles[5] = style4;
                    styles[4] = style4;
                    styles[3] = style4;
                    style5 = (TextStyle)style4.clone();
                    if (level > 0) {
                        // A flag is cleared by setting its has-field to false, its index to -1 and
                        // its ratio to 0. Level 0 instead keeps the flag two copied from style4.
                        style5.hasFlagTwo = false;
                        style5.flagTwoIndex = -1;
                        style5.flagTwoRatio = 0.0F;
                    } else {
                        // Uses the sheet view's border color when it has one, and falls back to
                        // g.e when it returns null.
                        style5.flagTwoColor = sheetView.getBorderColor() == null ? g.e : sheetView.getBorderColor();
                    }

                    style5.hasFlagThree = true;
                    style5.flagThreeIndex = 0;
                    style5.flagThreeRatio = 0.25F;
                    // Slot 15 gets type 3 whether or not the table is indented. The indented slots
                    // elsewhere use type 2.
                    style5.hasType = true;
                    style5.type = 3;
                    styles[15] = style5;
                    style6 = new TextStyle();
                    style6.setBold(true);
                    style6.hasFontSize = true;
                    style6.fontSize = 14.0F;
                    style6.hasColor = true;
                    style6.color = g.c;
                    style6.setSharedAttr(workbook, ConstantPool.pivotStyle11Color);
                    style6.hasFlagFour = true;
                    style6.flagFourIndex = 0;
                    style6.flagFourRatio = 1.5F;
                    styles[12] = style6;
                    styles[9] = style6;
                    // When indented, slot 9 gets its own indented clone and slot 12 keeps the
                    // unindented instance.
                    if (indented) {
                        style6 = (TextStyle)style6.clone();
                        styles[9] = style6;
                        styles[9].setIndent(true);
                        styles[9].hasType = true;
                        styles[9].type = 2;
                    }

                    // This clones whatever style6 holds at this point, which is the indented copy
                    // when indented. Slot 6 therefore inherits the indent in that case.
                    TextStyle style14 = (TextStyle)style6.clone();
                    style14.hasFlagTwo = true;
                    style14.flagTwoIndex = 0;
                    style14.flagTwoRatio = 0.25F;
                    styles[6] = style14;
                    TextStyle style15 = new TextStyle();
                    style15.setBold(true);
                    style15.hasFlagFour = true;
                    style15.hasFlagOne = true;
                    style15.flagFourIndex = 0;
                    style15.flagOneIndex = 0;
                    style15.flagFourRatio = 0.25F;
                    style15.flagOneRatio = 0.25F;
                    style15.setSharedAttr(workbook, g.e);
                    styles[10] = style15;
                    TextStyle style16 = (TextStyle)style15.clone();
                    style16.hasFlagTwo = true;
                    style16.flagTwoIndex = 0;
                    style16.flagTwoRatio = 0.25F;
                    if (indented) {
                        style16.hasFlagThree = true;
                        style16.flagThreeIndex = 0;
                        style16.flagThreeRatio = 0.25F;
                        style16.setIndent(true);
                        style16.hasType = true;
                        style16.type = 2;
                    }

                    styles[7] = style16;
                    TextStyle style17 = (TextStyle)styles[10].clone();
                    style17.hasFlagThree = true;
                    style17.flagThreeIndex = 0;
                    style17.flagThreeRatio = 0.25F;
                    styles[13] = style17;
                    TextStyle style18 = new TextStyle();
                    style18.setSharedAttr(workbook, g.c);
                    style18.hasFlagFour = true;
                    style18.hasFlagOne = true;
                    style18.flagFourIndex = 0;
                    style18.flagOneIndex = 0;
                    style18.flagFourRatio = 0.25F;
                    style18.flagOneRatio = 0.25F;
                    styles[11] = style18;
                    TextStyle style19 = (TextStyle)style18.clone();
                    style19.hasFlagTwo = true;
                    style19.flagTwoIndex = 0;
                    style19.flagTwoRatio = 0.25F;
                    if (indented) {
                        style19.hasFlagThree = true;
                        style19.flagThreeIndex = 0;
                        style19.flagThreeRatio = 0.25F;
                        style19.setIndent(true);
                        style19.hasType = true;
                        style19.type = 2;
                    }

                    styles[8] = style19;
                    // Slot 14 clones slot 11, not slot 8, so here it has flag three but no flag
                    // two or indent.
                    TextStyle style20 = (TextStyle)styles[11].clone();
                    style20.hasFlagThree = true;
                    style20.flagThreeIndex = 0;
                    style20.flagThreeRatio = 0.25F;
                    styles[14] = style20;
                    break;
                case 12:
                    style1.setBold(true);
                    style1.hasFlagTwo = true;
                    style1.flagTwoIndex = 0;
                    style1.flagTwoRatio = 0.25F;
                    if (indented) {
                        style1.setIndent(true);
                        style1.hasType = true;
                        style1.type = 2;
                    }

                    styles[0] = style1;
                    style2 = new TextStyle();
                    style2.setSharedAttr(workbook, g.c);
                    style2.hasFlagTwo = true;
                    style2.flagTwoIndex = 0;
                    style2.flagTwoRatio = 0.25F;
                    if (indented) {
                        style2.hasFlagTwo = false;
                        style2.flagTwoIndex = -1;
                        style2.flagTwoRatio = 0.0F;
                        style2.setIndent(true);
                        style2.hasType = true;
                        style2.type = 2;
                        styles[2] = style2;
                    }

                    styles[2] = style2;
                    styles[1] = style2;
                    // Slots 1 and 2 hold the same instance as style2 here. Clearing flag two
                    // through slot 1 therefore clears it for slot 2 and for style2 as well.
                    styles[1].hasFlagTwo = false;
                    styles[1].flagTwoIndex = -1;
                    styles[1].flagTwoRatio = 0.0F;
                    if (!indented) {
                        style3 = (TextStyle)style2.clone();
                        style3.hasFlagTwo = false;
                        style3.flagTwoIndex = -1;
                        style3.flagTwoRatio = 0.0F;
                        styles[2] = style3;
                    }

                    // style3 is reused here as the plain format shared by slots 4 and 5. Slot 3 is
                    // a clone of it that adds flag two.
                    style3 = new TextStyle();
                    style3.setSharedAttr(workbook, g.c);
                    styles[5] = style3;
                    styles[4] = style3;
                    style4 = (TextStyle)style3.clone();
                    style4.hasFlagTwo = true;
                    style4.flagTwoIndex = 0;
                    style4.flagTwoRatio = 0.25F;
                    styles[3] = style4;
                    // Cloned from slot 4 so that italic and flag three stay off the instance
                    // shared by slots 4 and 5.
                    style5 = (TextStyle)styles[4].clone();
                    style5.setItalic(true);
                    style5.hasFlagThree = true;
                    style5.flagThreeIndex = 0;
                    style5.flagThreeRatio = 0.25F;
                    // At level 0 flag four is cleared, with its color set to null, and flag two is
                    // set. Other levels keep only flag three.
                    if (level == 0) {
                        style5.setSharedAttr(workbook, g.c);
                        style5.hasFlagFour = false;
                        style5.flagFourIndex = -1;
                        style5.flagFourRatio = 0.0F;
                        style5.flagFourColor = null;
                        style5.hasFlagTwo = true;
                        style5.flagTwoIndex = 0;
                        style5.flagThreeRatio = 0.25F;
                        style5.flagTwoRatio = 0.25F;
                    }

                    styles[15] = style5;
                    style6 = new TextStyle();
                    style6.setBold(true);
                    style6.setSharedAttr(workbook, g.c);
                    style6.hasFlagFour = true;
                    style6.flagFourIndex = 0;
                    style6.flagFourRatio = 1.5F;
                    // One bold instance with a flag-four ratio of 1.5 fills slots 7 to 12. Slots
                    // that need more are replaced by clones below.
                    styles[8] = style6;
                    styles[12] = style6;
                    styles[11] = style6;
                    styles[10] = style6;
                    styles[9] = style6;
                    styles[7] = style6;
                    // When indented, slots 7, 8 and 9 share one indented clone with flag three at
                    // 1.5. Slots 10, 11 and 12 keep the plain instance.
                    if (indented) {
                        styles[7] = (TextStyle)style6.clone();
                        styles[7].hasFlagThree = true;
                        styles[7].flagThreeIndex = 0;
                        styles[7].flagThreeRatio = 1.5F;
                        styles[7].setIndent(true);
                        styles[7].hasType = true;
                        styles[7].type = 2;
                        styles[8] = styles[7];
                        styles[9] = styles[7];
                    }

                    // Slot 6 is derived from slot 9 before slot 9 gains flag one. Slot 6 therefore
                    // has flag two, and the indent when indented, but not flag one.
                    style14 = (TextStyle)styles[9].clone();
                    style14.hasFlagTwo = true;
                    style14.flagTwoIndex = 0;
                    style14.flagTwoRatio = 0.25F;
                    styles[6] = style14;
                    // Slot 9 gets its own copy so that flag one does not reach the other slots
                    // that shared its instance (7 to 12, or 7 and 8 when indented).
                    styles[9] = (TextStyle)styles[9].clone();
                    styles[9].hasFlagOne = true;
                    styles[9].flagOneIndex = 0;
                    styles[9].flagOneRatio = 1.5F;
                    // Copied so that flag three at 0.25 lands on slot 12 only, not on the slots
                    // still sharing style6.
                    styles[12] = (TextStyle)styles[12].clone();
                    styles[12].hasFlagThree = true;
                    styles[12].flagThreeIndex = 0;
                    styles[12].flagThreeRatio = 0.25F;
                    // Slots 13 and 14 share one copy of slot 10 with flag three at 2.0.
                    style17 = (TextStyle)styles[10].clone();
                    style17.hasFlagThree = true;
                    style17.flagThreeIndex = 0;
                    style17.flagThreeRatio = 2.0F;
                    styles[14] = style17;
                    styles[13] = style17;
                    break;
                case 13:
                    style1.setBold(true);
                    style1.setSharedAttr(workbook, ConstantPool.pivotStyle13Color);
                    style1.hasFlagThree = true;
                    style1.hasFlagFour = true;
                    style1.hasFlagTwo = true;
                    style1.flagThreeIndex = 0;
                    style1.flagFourIndex = 0;
                    style1.flagTwoIndex = 0;
                    style1.flagThreeRatio = 0.25F;
                    style1.flagFourRatio = 0.25F;
                    style1.flagTwoRatio = 0.25F;
                    if (indented) {
                        style1.setIndent(true);
                        style1.hasType = true;
                        style1.type = 2;
                    }

                    styles[0] = style1;
                    style2 = new TextStyle();
                    style2.setSharedAttr(workbook, g.c);
                    style2.setBold(true);
                    style2.hasFlagOne = true;
                    style2.flagOneIndex = 0;
                    style2.flagOneRatio = 0.25F;
                    if (indented) {
                        style2.hasFlagTwo = false;
                        style2.flagTwoIndex = -1;
                        style2.flagTwoRatio = 0.0F;
                        style2.setIndent(true);
                        style2.hasType = true;
                        style2.type = 2;
                    }

                    styles[1] = style2;
                    style3 = new TextStyle();
                    style3.setSharedAttr(workbook, g.c);
                    if (indented) {
                        style3.setIndent(true);
                        style3.hasType = true;
                        style3.type = 2;
                    }

                    styles[2] = style3;
                    style4 = new TextStyle();
                    style4.setSharedAttr(workbook, g.c);
                    styles[5] = style4;
                    styles[4] = style4;
                    style5 = (TextStyle)style4.clone();
                    style5.hasFlagTwo = true;
                    style5.flagTwoIndex = 0;
                    style5.flagTwoRatio = 0.25F;
                    styles[3] = style5;
                    style6 = new TextStyle();
                    style6.setBold(true);
                    style6.setItalic(true);
                    style6.setSharedAttr(workbook, ConstantPool.pivotStyle13Color);
                    style6.hasFlagOne = true;
                    style6.hasFlagFour = true;
                    style6.flagOneIndex = 0;
                    style6.flagFourIndex = 0;
                    style6.flagFourRatio = 2.0F;
                    style6.flagOneRatio = 0.25F;
                    // Slots 6 and 12 are both cloned from slot 9, so both keep its italic, flag
                    // one and flag-four ratio of 2.0.
                    styles[9] = style6;
                    style14 = (TextStyle)style6.clone();
                    style14.hasFlagTwo = true;
                    style14.flagTwoIndex = 0;
                    style14.flagTwoRatio = 0.25F;
                    if (indented) {
                        style14.setIndent(true);
                        style14.hasType = true;
                        style14.type = 2;
                        style14.hasFlagThree = true;
                        style14.flagThreeIndex = 0;
                        style14.flagThreeRatio = 0.25F;
                    }

                    styles[6] = style14;
                    TextStyle style7 = (TextStyle)styles[9].clone();
                    style7.hasFlagThree = true;
                    style7.flagThreeIndex = 0;
                    style7.flagThreeRatio = 0.25F;
                    styles[12] = style7;
                    style8 = new TextStyle();
                    style8.setBold(true);
                    style8.setSharedAttr(workbook, g.c);
                    style8.hasFlagOne = true;
                    style8.hasFlagFour = true;
                    style8.flagOneIndex = 0;
                    style8.flagFourIndex = 0;
                    style8.flagOneRatio = 0.25F;
                    style8.flagFourRatio = 0.25F;
                    styles[10] = style8;
                    // Slots 7 and 10 share style8. When indented, slot 7 is replaced by its own
                    // copy with indent and flag three.
                    styles[7] = style8;
                    if (indented) {
                        styles[7] = (TextStyle)style8.clone();
                        styles[7].setIndent(true);
                        styles[7].hasType = true;
                        styles[7].type = 2;
                        styles[7].hasFlagThree = true;
                        styles[7].flagThreeIndex = 0;
                        styles[7].flagThreeRatio = 0.25F;
                    }

                    // Cloned from style8 rather than the indented slot-7 copy, so slot 13 is never
                    // indented.
                    style9 = (TextStyle)style8.clone();
                    style9.hasFlagThree = true;
                    style9.flagThreeIndex = 0;
                    style9.flagThreeRatio = 0.25F;
                    styles[13] = style9;
                    style10 = new TextStyle();
                    style10.setSharedAttr(workbook, g.c);
                    style10.hasFlagFour = true;
                    style10.flagFourIndex = 0;
                    style10.flagFourRatio = 0.25F;
                    // Slots 8 and 11 share style10. When indented, slot 8 gets its own copy, and
                    // slot 14 below still clones the unindented style10.
                    styles[8] = style10;
                    styles[11] = style10;
                    if (indented) {
                        styles[8] = (TextStyle)style10.clone();
                        styles[8].setIndent(true);
                        styles[8].hasType = true;
                        styles[8].type = 2;
                        styles[8].hasFlagThree = true;
                        styles[8].flagThreeIndex = 0;
                        styles[8].flagThreeRatio = 0.25F;
                    }

                    style11 = (TextStyle)style10.clone();
                    style11.hasFlagThree = true;
                    style11.flagThreeIndex = 0;
                    style11.flagThreeRatio = 0.25F;
                    styles[14] = style11;
                    style12 = new TextStyle();
                    style12.setSharedAttr(workbook, g.c);
                    style12.hasFlagThree = true;
                    style12.flagThreeIndex = 0;
                    style12.flagThreeRatio = 0.25F;
                    // Only level 0 adds flag two to slot 15. Its color comes from the sheet view's
                    // border color, or g.e when that is null.
                    if (level == 0) {
                        style12.hasFlagTwo = true;
                        style12.flagTwoIndex = 0;
                        style12.flagTwoRatio = 0.25F;
                        style12.flagTwoColor = sheetView.getBorderColor() == null ? g.e : sheetView.getBorderColor();
                    }

                    styles[15] = style12;
                    break;
                case 14:
                    style1.setBold(true);
                    if (indented) {
                        style1.setIndent(true);
                        style1.hasType = true;
                        style1.type = 2;
                    }

                    styles[0] = style1;
                    style2 = new TextStyle();
                    style2.hasFlagTwo = true;
                    style2.flagTwoIndex = 0;
                    style2.flagTwoRatio = 0.25F;
                    // Slots 1 and 2 share this instance, which has only flag two with color g.c
                    // and no shared attribute.
                    style2.flagTwoColor = g.c;
                    if (indented) {
                        style2.setIndent(true);
                        style2.hasType = true;
                        style2.type = 2;
                    }

                    styles[2] = style2;
                    styles[1] = style2;
                    style3 = new TextStyle();
                    // Slot 3 uses flag one with color g.c and sets no shared attribute, unlike
                    // slots 4 and 5.
                    style3.hasFlagOne = true;
                    style3.flagOneIndex = 0;
                    style3.flagOneRatio = 0.25F;
                    style3.flagOneColor = g.c;
                    styles[3] = style3;
                    style4 = new TextStyle();
                    style4.setSharedAttr(workbook, g.c);
                    styles[5] = style4;
                    styles[4] = style4;
                    style5 = new TextStyle();
                    style5.setBold(true);
                    style5.setSharedAttr(workbook, g.c);
                    style5.hasFlagOne = true;
                    style5.flagOneIndex = 0;
                    style5.flagOneRatio = 0.25F;
                    styles[9] = style5;
                    TextStyle style21 = (TextStyle)style5.clone();
                    style21.hasFlagTwo = true;
                    style21.flagTwoIndex = 0;
                    style21.flagTwoRatio = 0.25F;
                    // When indented, slot 6 also gets flag three at 2.0.
                    if (indented) {
                        style21.hasFlagThree = true;
                        style21.flagThreeIndex = 0;
                        style21.flagThreeRatio = 2.0F;
                        style21.setIndent(true);
                        style21.hasType = true;
                        style21.type = 2;
                    }

                    styles[6] = style21;
                    TextStyle style22 = (TextStyle)styles[9].clone();
                    style22.hasFlagThree = true;
                    style22.flagThreeIndex = 0;
                    style22.flagThreeRatio = 2.0F;
                    styles[12] = style22;
                    TextStyle style23 = new TextStyle();
                    style23.setSharedAttr(workbook, g.c);
                    style23.hasFlagOne = true;
                    style23.flagOneIndex = 0;
                    style23.flagOneRatio = 0.25F;
                    styles[11] = style23;
                    styles[10] = style23;
                    // Slots 7 and 8 share this clone, so the indent applies to both.
                    TextStyle style24 = (TextStyle)style23.clone();
                    style24.hasFlagTwo = true;
                    style24.flagTwoIndex = 0;
                    style24.flagTwoRatio = 0.25F;
                    if (indented) {
                        style24.hasFlagThree = true;
                        style24.flagThreeIndex = 0;
                        style24.flagThreeRatio = 2.0F;
                        style24.setIndent(true);
                        style24.hasType = true;
                        style24.type = 2;
                    }

                    styles[8] = style24;
                    styles[7] = style24;
                    // Slots 13 and 14 share one copy of slot 10 with flag three at 2.0.
                    TextStyle style25 = (TextStyle)styles[10].clone();
                    style25.hasFlagThree = true;
                    style25.flagThreeIndex = 0;
                    style25.flagThreeRatio = 2.0F;
                    styles[14] = style25;
                    styles[13] = style25;
                    TextStyle style26 = new TextStyle();
                    style26.setItalic(true);
                    // Level 0 draws flag four in g.c and sets no shared attribute. Other levels
                    // set the shared attribute instead.
                    if (level == 0) {
                        style26.hasFlagFour = true;
                        style26.flagFourIndex = 0;
                        style26.flagFourRatio = 0.25F;
                        style26.flagFourColor = g.c;
                    } else {
                        style26.setSharedAttr(workbook, g.c);
                    }

                    style26.hasFlagThree = true;
                    style26.flagThreeIndex = 0;
                    style26.flagThreeRatio = 2.0F;
                    styles[15] = style26;
                    break;
                case 15:
                    style1.hasFlagOne = true;
                    style1.hasFlagTwo = true;
                    style1.flagOneIndex = 0;
                    style1.flagTwoIndex = 0;
                    style1.flagOneRatio = 0.25F;
                    style1.flagTwoRatio = 0.25F;
                    if (indented) {
                        style1.setIndent(true);
                        style1.hasType = true;
                        style1.type = 2;
                    }

                    // Slots 1 and 2 share style1. Slot 0 is a separate instance with the same
                    // flags and indent, plus a flag-two color of g.g.
                    styles[2] = style1;
                    styles[1] = style1;
                    style2 = new TextStyle();
                    style2.hasFlagOne = true;
                    style2.hasFlagTwo = true;
                    style2.flagOneIndex = 0;
                    style2.flagTwoIndex = 0;
                    style2.flagOneRatio = 0.25F;
                    style2.flagTwoRatio = 0.25F;
                    if (indented) {
                        style2.setIndent(true);
                        style2.hasType = true;
                        style2.type = 2;
                    }

                    style2.flagTwoColor = g.g;
                    styles[0] = style2;
                    style3 = new TextStyle();
                    style3.setSharedAttr(workbook, g.c);
                    style3.hasFlagTwo = true;
                    style3.flagTwoIndex = 0;
                    style3.flagTwoRatio = 0.25F;
                    style3.flagTwoColor = g.g;
                    styles[3] = style3;
                    style4 = new TextStyle();
                    style4.setSharedAttr(workbook, g.c);
                    style4.hasFlagTwo = true;
                    style4.flagTwoIndex = 0;
                    style4.flagTwoRatio = 0.25F;
                    styles[5] = style4;
                    styles[4] = style4;
                    style5 = new TextStyle();
                    style5.setBold(true);
                    style5.setSharedAttr(workbook, ConstantPool.pivotStyle15Color);
                    // Slots 6 and 9 share style5 unless indented, in which case slot 6 gets its
                    // own copy.
                    styles[6] = style5;
                    styles[9] = style5;
                    if (indented) {
                        styles[6] = (TextStyle)style5.clone();
                        styles[6].setIndent(true);
                        styles[6].hasType = true;
                        styles[6].type = 2;
                        styles[6].hasFlagFour = true;
                        styles[6].flagThreeIndex = 0;
                        styles[6].flagThreeRatio = 0.25F;
                    }

                    style6 = (TextStyle)style5.clone();
                    style6.hasFlagThree = true;
                    style6.flagThreeIndex = 0;
                    style6.flagThreeRatio = 0.25F;
                    styles[12] = style6;
                    style14 = new TextStyle();
                    style14.setSharedAttr(workbook, g.c);
                    style14.hasFlagOne = true;
                    style14.flagOneIndex = 0;
                    style14.flagOneRatio = 0.25F;
                    styles[10] = style14;
                    style7 = (TextStyle)style14.clone();
                    style7.hasFlagTwo = true;
                    style7.flagTwoIndex = 0;
                    style7.flagTwoRatio = 0.25F;
                    if (indented) {
                        style7.setIndent(true);
                        style7.hasType = true;
                        style7.type = 2;
                        style7.hasFlagFour = true;
                        style7.flagThreeIndex = 0;
                        style7.flagThreeRatio = 0.25F;
                    }

                    styles[7] = style7;
                    style8 = (TextStyle)styles[10].clone();
                    style8.hasFlagThree = true;
                    style8.flagThreeIndex = 0;
                    style8.flagThreeRatio = 0.25F;
                    styles[13] = style8;
                    // Slot 11 is slot 10 plus flag four. Slot 8 then clones slot 11 and adds flag
                    // two, so slot 8 has flags one, two and four.
                    style9 = (TextStyle)styles[10].clone();
                    style9.hasFlagFour = true;
                    style9.flagFourIndex = 0;
                    style9.flagFourRatio = 0.25F;
                    styles[11] = style9;
                    style10 = (TextStyle)styles[11].clone();
                    style10.hasFlagTwo = true;
                    style10.flagTwoIndex = 0;
                    style10.flagTwoRatio = 0.25F;
                    styles[8] = style10;
                    if (indented) {
                        styles[8] = (TextStyle)style10.clone();
                        styles[8].hasType = true;
                        styles[8].type = 2;
                        styles[8].hasFlagThree = true;
                        styles[8].flagThreeIndex = 0;
                        styles[8].flagThreeRatio = 0.25F;
                    }

                    style11 = (TextStyle)styles[11].clone();
                    style11.hasFlagThree = true;
                    style11.hasFlagFour = true;
                    style11.flagThreeIndex = 0;
                    style11.flagFourIndex = 0;
                    style11.flagThreeRatio = 0.25F;
                    style11.flagFourRatio = 0.25F;
                    styles[14] = style11;
                    style12 = new TextStyle();
                    style12.setSharedAttr(workbook, g.c);
                    style12.hasFlagTwo = true;
                    style12.hasFlagThree = true;
                    style12.flagTwoIndex = 0;
                    style12.flagThreeIndex = 0;
                    style12.flagTwoRatio = 0.25F;
                    style12.flagThreeRatio = 0.25F;
                    styles[15] = style12;
                    break;
                case 16:
                    style1.setBold(true);
                    style1.hasFlagTwo = true;
                    style1.flagTwoIndex = 0;
                    style1.flagTwoRatio = 1.5F;
                    if (indented) {
                        style1.setIndent(true);
                        style1.hasType = true;
                        style1.type = 2;
                    }

                    styles[0] = style1;
                    // Cloned after the indent is set, so slots 1 and 2 inherit it. Slot 1 lowers
                    // the flag-two ratio from 1.5 to 0.25, and slot 2 also drops bold.
                    style2 = (TextStyle)style1.clone();
                    style2.flagTwoRatio = 0.25F;
                    styles[1] = style2;
                    style3 = (TextStyle)style2.clone();
                    style3.setBold(false);
                    styles[2] = style3;
                    style4 = new TextStyle();
                    style4.setSharedAttr(workbook, g.c);
                    style4.hasFlagTwo = true;
                    style4.flagTwoIndex = 0;
                    style4.flagTwoRatio = 0.25F;
                    styles[5] = style4;
                    styles[4] = style4;
                    // Slot 3 is the only slot in this group with a flag-two ratio of 1.5. Slots 4
                    // and 5 keep 0.25.
                    style5 = (TextStyle)style4.clone();
                    style5.flagTwoRatio = 1.5F;
                    styles[3] = style5;
                    style6 = new TextStyle();
                    style6.setBold(true);
                    style6.setSharedAttr(workbook, g.e);
                    styles[9] = style6;
                    style14 = (TextStyle)style6.clone();
                    style14.hasFlagTwo = true;
                    style14.flagTwoIndex = 0;
                    style14.flagTwoRatio = 1.5F;
                    if (indented) {
                        style14.setIndent(true);
                        style14.hasType = true;
                        style14.type = 2;
                        style14.hasFlagThree = true;
                        style14.flagThreeIndex = 0;
                        style14.flagThreeRatio = 1.5F;
                    }

                    styles[6] = style14;
                    style7 = (TextStyle)styles[9].clone();
                    style7.hasFlagThree = true;
                    style7.flagThreeIndex = 0;
                    style7.flagThreeRatio = 1.5F;
                    styles[12] = style7;
                    style8 = new TextStyle();
                    style8.setBold(true);
                    style8.setSharedAttr(workbook, g.c);
                    style8.hasFlagFour = true;
                    style8.hasFlagOne = true;
                    style8.flagFourIndex = 0;
                    style8.flagOneIndex = 0;
                    style8.flagFourRatio = 0.25F;
                    style8.flagOneRatio = 0.25F;
                    styles[10] = style8;
                    style9 = (TextStyle)style8.clone();
                    style9.hasFlagTwo = true;
                    style9.flagTwoIndex = 0;
                    style9.flagTwoRatio = 0.25F;
                    if (indented) {
                        style9.setIndent(true);
                        style9.hasType = true;
                        style9.type = 2;
                        style9.hasFlagThree = true;
                        style9.flagThreeIndex = 0;
                        style9.flagThreeRatio = 1.5F;
                    }

                    styles[7] = style9;
                    style10 = (TextStyle)styles[10].clone();
                    style10.hasFlagThree = true;
                    style10.flagThreeIndex = 0;
                    style10.flagThreeRatio = 1.5F;
                    styles[13] = style10;
                    style11 = new TextStyle();
                    style11.setSharedAttr(workbook, g.c);
                    style11.hasFlagFour = true;
                    style11.hasFlagOne = true;
                    style11.flagFourIndex = 0;
                    style11.flagOneIndex = 0;
                    style11.flagFourRatio = 0.25F;
                    style11.flagOneRatio = 0.25F;
                    styles[11] = style11;
                    style12 = (TextStyle)style11.clone();
                    style12.hasFlagTwo = true;
                    style12.flagTwoIndex = 0;
                    style12.flagTwoRatio = 0.25F;
                    if (indented) {
                        style12.setIndent(true);
                        style12.hasType = true;
                        style12.type = 2;
                        style12.hasFlagThree = true;
                        style12.flagThreeIndex = 0;
                        style12.flagThreeRatio = 1.5F;
                    }

                    styles[8] = style12;
                    style13 = (TextStyle)styles[11].clone();
                    style13.hasFlagThree = true;
                    style13.flagThreeIndex = 0;
                    style13.flagThreeRatio = 1.5F;
                    styles[14] = style13;
                    style15 = new TextStyle();
                    style15.setSharedAttr(workbook, g.c);
                    style15.hasFlagThree = true;
                    style15.flagThreeIndex = 0;
                    style15.flagThreeRatio = 1.5F;
                    // Only level 0 adds flag two to slot 15, colored from the sheet view or g.e
                    // when that is null.
                    if (level == 0) {
                        style15.hasFlagTwo = true;
                        style15.flagTwoIndex = 0;
                        style15.flagTwoRatio = 0.25F;
                        style15.flagTwoColor = sheetView.getBorderColor() == null ? g.e : sheetView.getBorderColor();
                    }

                    styles[15] = style15;
                    break;
                case 17:
                    style1.hasFlagThree = true;
                    style1.hasFlagTwo = true;
                    style1.flagThreeIndex = 0;
                    style1.flagTwoIndex = 0;
                    style1.flagThreeRatio = 0.25F;
                    style1.flagTwoRatio = 0.25F;
                    if (indented) {
                        style1.setIndent(true);
                        style1.hasType = true;
                        style1.type = 2;
                    }

                    // Slots 0, 1 and 2 share one instance, and slots 3, 4 and 5 share another, so
                    // a change to one slot reaches its whole group.
                    styles[2] = style1;
                    styles[1] = style1;
                    styles[0] = style1;
                    style2 = new TextStyle();
                    style2.setSharedAttr(workbook, g.c);
                    style2.hasFlagTwo = true;
                    style2.flagTwoIndex = 0;
                    style2.flagTwoRatio = 0.25F;
                    styles[5] = style2;
                    styles[4] = style2;
                    styles[3] = style2;
                    style3 = new TextStyle();
                    style3.setBold(true);
                    style3.setSharedAttr(workbook, g.e);
                    styles[6] = style3;
                    styles[9] = style3;
                    // Slots 6 and 9 share style3. When indented, slot 6 is replaced by an indented
                    // copy with flag three.
                    if (indented) {
                        styles[6] = (TextStyle)style3.clone();
                        styles[6].setIndent(true);
                        styles[6].hasType = true;
                        styles[6].type = 2;
                        styles[6].hasFlagThree = true;
                        styles[6].flagThreeIndex = 0;
                        styles[6].flagThreeRatio = 0.25F;
                    }

                    style4 = (TextStyle)style3.clone();
                    style4.hasFlagThree = true;
                    style4.flagThreeIndex = 0;
                    style4.flagThreeRatio = 0.25F;
                    styles[12] = style4;
                    style5 = new TextStyle();
                    style5.setSharedAttr(workbook, g.c);
                    style5.hasFlagFour = true;
                    style5.hasFlagOne = true;
                    style5.flagFourIndex = 0;
                    style5.flagOneIndex = 0;
                    style5.flagFourRatio = 0.25F;
                    style5.flagOneRatio = 0.25F;
                    styles[11] = style5;
                    styles[10] = style5;
                    style6 = (TextStyle)style5.clone();
                    style6.hasFlagTwo = true;
                    style6.flagTwoIndex = 0;
                    style6.flagTwoRatio = 0.25F;
                    if (indented) {
                        style6 = (TextStyle)style6.clone();
                        style6.setIndent(true);
                        style6.hasType = true;
                        style6.type = 2;
                        style6.hasFlagThree = true;
                        style6.flagThreeIndex = 0;
                        style6.flagThreeRatio = 0.25F;
                    }

                    // Slots 7 and 8 share this instance, and slots 13 and 14 share the one below.
                    styles[8] = style6;
                    styles[7] = style6;
                    style7 = (TextStyle)styles[10].clone();
                    style7.hasFlagThree = true;
                    style7.flagThreeIndex = 0;
                    style7.flagThreeRatio = 0.25F;
                    styles[14] = style7;
                    styles[13] = style7;
                    style8 = new TextStyle();
                    style8.setSharedAttr(workbook, g.c);
                    style8.hasFlagTwo = true;
                    style8.hasFlagThree = true;
                    style8.flagTwoIndex = 0;
                    style8.flagThreeIndex = 0;
                    style8.flagTwoRatio = 0.25F;
                    style8.flagThreeRatio = 0.25F;
                    styles[15] = style8;
                    break;
                case 18:
                    style1.hasFlagThree = true;
                    style1.hasFlagTwo = true;
                    style1.flagThreeIndex = 0;
                    style1.flagTwoIndex = 0;
                    style1.flagThreeRatio = 0.25F;
                    style1.flagTwoRatio = 0.25F;
                    if (indented) {
                        style1.setIndent(true);
                        style1.hasType = true;
                        style1.type = 2;
                    }

                    styles[2] = style1;
                    styles[1] = style1;
                    // Slot 0 is a bold clone of the instance shared by slots 1 and 2, including
                    // any indent.
                    style2 = (TextStyle)style1.clone();
                    style2.setBold(true);
                    styles[0] = style2;
                    style3 = new TextStyle();
                    style3.setSharedAttr(workbook, g.c);
                    style3.hasFlagTwo = true;
                    style3.flagTwoIndex = 0;
                    style3.flagTwoRatio = 0.25F;
                    styles[5] = style3;
                    styles[4] = style3;
                    styles[3] = style3;
                    style4 = new TextStyle();
                    style4.setBold(true);
                    style4.hasColor = true;
                    style4.color = g.c;
                    style4.setSharedAttr(workbook, ConstantPool.pivotStyle18Color);
                    styles[9] = style4;
                    styles[6] = style4;
                    // The indented slot 6 gets only the indent and type 2. The other indented
                    // slots in this case also get flag three at 1.5.
                    if (indented) {
                        styles[6] = (TextStyle)style4.clone();
                        styles[6].setIndent(true);
                        styles[6].hasType = true;
                        styles[6].type = 2;
                    }

                    style5 = (TextStyle)style4.clone();
                    style5.hasFlagThree = true;
                    style5.flagThreeIndex = 0;
                    style5.flagThreeRatio = 1.5F;
                    styles[12] = style5;
                    style6 = new TextStyle();
                    style6.setBold(true);
                    style6.setSharedAttr(workbook, g.c);
                    style6.hasFlagOne = true;
                    style6.flagOneIndex = 0;
                    style6.flagOneRatio = 0.25F;
                    styles[10] = style6;
                    style14 = (TextStyle)style6.clone();
                    style14.hasFlagTwo = true;
                    style14.flagTwoIndex = 0;
                    style14.flagTwoRatio = 0.25F;
                    if (indented) {
                        style14.setIndent(true);
                        style14.hasType = true;
                        style14.type = 2;
                        style14.hasFlagThree = true;
                        style14.flagThreeIndex = 0;
                        style14.flagThreeRatio = 1.5F;
                    }

                    styles[7] = style14;
                    style7 = (TextStyle)styles[10].clone();
                    style7.hasFlagThree = true;
                    style7.flagThreeIndex = 0;
                    style7.flagThreeRatio = 1.5F;
                    styles[13] = style7;
                    style8 = new TextStyle();
                    style8.setSharedAttr(workbook, g.c);
                    style8.hasFlagFour = true;
                    style8.hasFlagOne = true;
                    style8.flagFourIndex = 0;
                    style8.flagOneIndex = 0;
                    style8.flagFourRatio = 0.25F;
                    style8.flagOneRatio = 0.25F;
                    styles[11] = style8;
                    style9 = (TextStyle)style8.clone();
                    style9.hasFlagTwo = true;
                    style9.flagTwoIndex = 0;
                    style9.flagTwoRatio = 0.25F;
                    if (indented) {
                        style9.setIndent(true);
                        style9.hasType = true;
                        style9.type = 2;
                        style9.hasFlagThree = true;
                        style9.flagThreeIndex = 0;
                        style9.flagThreeRatio = 1.5F;
                    }

                    styles[8] = style9;
                    style10 = (TextStyle)styles[11].clone();
                    style10.hasFlagThree = true;
                    style10.flagThreeIndex = 0;
                    style10.flagThreeRatio = 1.5F;
                    styles[14] = style10;
                    style11 = new TextStyle();
                    style11.setSharedAttr(workbook, g.c);
                    style11.hasFlagTwo = true;
                    style11.hasFlagThree = true;
                    style11.flagTwoIndex = 0;
                    style11.flagThreeIndex = 0;
                    // Slot 15 draws flag three at 1.5 and flag two at 0.25.
                    style11.flagThreeRatio = 1.5F;
                    style11.flagTwoRatio = 0.25F;
                    styles[15] = style11;
                    break;
                case 19:
                    style1.hasFlagThree = true;
                    style1.hasFlagTwo = true;
                    style1.flagThreeIndex = 0;
                    style1.flagTwoIndex = 0;
                    style1.flagThreeRatio = 0.25F;
                    style1.flagTwoRatio = 0.25F;
                    if (indented) {
                        style1.setIndent(true);
                        style1.hasType = true;
                        style1.type = 2;
                    }

                    styles[2] = style1;
                    styles[1] = style1;
                    styles[0] = style1;
                    style2 = new TextStyle();
                    style2.setSharedAttr(workbook, g.c);
                    style2.hasFlagTwo = true;
                    style2.flagTwoIndex = 0;
                    style2.flagTwoRatio = 0.25F;
                    styles[5] = style2;
                    styles[4] = style2;
                    styles[3] = style2;
                    style3 = new TextStyle();
                    style3.setBold(true);
                    style3.setSharedAttr(workbook, ConstantPool.pivotStyle19Color);
                    styles[9] = style3;
                    // Slot 6 is slot 9 plus flag two, with indent and flag three when indented.
                    // Slot 12 clones slot 9 and adds only flag three.
                    style4 = (TextStyle)style3.clone();
                    style4.hasFlagTwo = true;
                    style4.flagTwoIndex = 0;
                    style4.flagTwoRatio = 0.25F;
                    if (indented) {
                        style4.setIndent(true);
                        style4.hasType = true;
                        style4.type = 2;
                        style4.hasFlagThree = true;
                        style4.flagThreeIndex = 0;
                        style4.flagThreeRatio = 0.25F;
                    }

                    styles[6] = style4;
                    style5 = (TextStyle)styles[9].clone();
                    style5.hasFlagThree = true;
                    style5.flagThreeIndex = 0;
                    style5.flagThreeRatio = 0.25F;
                    styles[12] = style5;
                    style6 = new TextStyle();
                    style6.setBold(true);
                    style6.setSharedAttr(workbook, g.c);
                    style6.hasFlagFour = true;
                    style6.hasFlagOne = true;
                    style6.flagFourIndex = 0;
                    style6.flagOneIndex = 0;
                    style6.flagFourRatio = 0.25F;
                    style6.flagOneRatio = 0.25F;
                    styles[11] = style6;
                    styles[10] = style6;
                    style14 = (TextStyle)style6.clone();
                    style14.hasFlagTwo = true;
                    style14.flagTwoIndex = 0;
                    style14.flagTwoRatio = 0.25F;
                    if (indented) {
                        style14.setIndent(true);
                        style14.hasType = true;
                        style14.type = 2;
                        style14.hasFlagThree = true;
                        style14.flagThreeIndex = 0;
                        style14.flagThreeRatio = 0.25F;
                    }

                    styles[8] = style14;
                    styles[7] = style14;
                    style7 = (TextStyle)styles[10].clone();
                    style7.hasFlagThree = true;
                    style7.flagThreeIndex = 0;
                    style7.flagThreeRatio = 0.25F;
                    styles[14] = style7;
                    styles[13] = style7;
                    style8 = new TextStyle();
                    style8.setSharedAttr(workbook, g.c);
                    style8.hasFlagTwo = true;
                    style8.hasFlagThree = true;
                    style8.flagTwoIndex = 0;
                    style8.flagThreeIndex = 0;
                    style8.flagTwoRatio = 0.25F;
                    style8.flagThreeRatio = 0.25F;
                    styles[15] = style8;
                    break;
                // For an index outside 10 to 19, no slot is filled unless indented. In that case
                // only slots 0, 1, 2, 6, 7 and 8 are set, all to one shared instance, and the rest
                // stay null.
                default:
                    if (indented) {
                        style1.setIndent(true);
                        style1.hasType = true;
                        style1.type = 2;
                        styles[8] = style1;
                        styles[7] = style1;
                        styles[6] = style1;
                        styles[2] = style1;
                        styles[1] = style1;
                        styles[0] = style1;
                    }
            }
        } else {
            // No slot on this -1 path sets a shared attribute, bold or color. Only the flags and
            // the indent differ between slots.
            style1.hasFlagThree = true;
            style1.hasFlagTwo = true;
            style1.flagThreeIndex = 0;
            style1.flagTwoIndex = 0;
            style1.flagThreeRatio = 0.25F;
            style1.flagTwoRatio = 0.25F;
            if (indented) {
                style1.setIndent(true);
                style1.hasType = true;
                style1.type = 2;
            }

            styles[2] = style1;
            styles[1] = style1;
            styles[0] = style1;
            // Slots 3, 4 and 5 share one instance that has flag two only.
            TextStyle style2 = new TextStyle();
            style2.hasFlagTwo = true;
            style2.flagTwoIndex = 0;
            style2.flagTwoRatio = 0.25F;
            styles[5] = style2;
            styles[4] = style2;
            styles[3] = style2;
            TextStyle style3 = new TextStyle();
            style3.hasFlagTwo = true;
            style3.hasFlagThree = true;
            style3.flagTwoIndex = 0;
            style3.flagThreeIndex = 0;
            style3.flagTwoRatio = 0.25F;
            style3.flagThreeRatio = 0.25F;
            styles[15] = style3;
            TextStyle style4 = new TextStyle();
            style4.hasFlagOne = true;
            style4.hasFlagFour = true;
            style4.flagFourIndex = 0;
            style4.flagOneIndex = 0;
            style4.flagFourRatio = 0.25F;
            style4.flagOneRatio = 0.25F;
            // Slot 9 is left with flags one and four. Slots 6 and 12 are clones that add flag two
            // or flag three.
            styles[9] = style4;
            TextStyle style5 = (TextStyle)style4.clone();
            style5.hasFlagTwo = true;
            style5.flagTwoIndex = 0;
            style5.flagTwoRatio = 0.25F;
            if (indented) {
                style5.setIndent(true);
                style5.hasType = true;
                style5.type = 2;
                style5.hasFlagThree = true;
                style5.flagThreeIndex = 0;
                style5.flagThreeRatio = 0.25F;
            }

            styles[6] = style5;
            TextStyle style6 = (TextStyle)styles[9].clone();
            style6.hasFlagThree = true;
            style6.flagThreeIndex = 0;
            style6.flagThreeRatio = 0.25F;
            styles[12] = style6;
            TextStyle style7 = new TextStyle();
            style7.hasFlagFour = true;
            style7.hasFlagOne = true;
            style7.flagFourIndex = 0;
            style7.flagOneIndex = 0;
            style7.flagFourRatio = 0.25F;
            style7.flagOneRatio = 0.25F;
            styles[10] = style7;
            TextStyle style27 = (TextStyle)style7.clone();
            style27.hasFlagTwo = true;
            style27.flagTwoIndex = 0;
            style27.flagTwoRatio = 0.25F;
            if (indented) {
                style27.setIndent(true);
                style27.hasType = true;
                style27.type = 2;
                style27.hasFlagThree = true;
                style27.flagThreeIndex = 0;
                style27.flagThreeRatio = 0.25F;
            }

            styles[7] = style27;
            TextStyle style8 = (TextStyle)styles[10].clone();
            style8.hasFlagThree = true;
            style8.flagThreeIndex = 0;
            style8.flagThreeRatio = 0.25F;
            styles[13] = style8;
            TextStyle style9 = new TextStyle();
            style9.hasFlagFour = true;
            style9.hasFlagOne = true;
            style9.flagFourIndex = 0;
            style9.flagOneIndex = 0;
            style9.flagFourRatio = 0.25F;
            style9.flagOneRatio = 0.25F;
            styles[11] = style9;
            TextStyle style10 = (TextStyle)style9.clone();
            style10.hasFlagTwo = true;
            style10.flagTwoIndex = 0;
            style10.flagTwoRatio = 0.25F;
            if (indented) {
                style10.setIndent(true);
                style10.hasType = true;
                style10.type = 2;
                style10.hasFlagThree = true;
                style10.flagThreeIndex = 0;
                style10.flagThreeRatio = 0.25F;
            }

            styles[8] = style10;
            TextStyle style11 = (TextStyle)styles[11].clone();
            style11.hasFlagThree = true;
            style11.flagThreeIndex = 0;
            style11.flagThreeRatio = 0.25F;
            styles[14] = style11;
            style11.resetAll();
            style11.hasFlagThree = true;
            style11.hasFlagTwo = true;
            style11.flagThreeIndex = 0;
            style11.flagTwoIndex = 0;
            style11.flagThreeRatio = 0.25F;
            style11.flagTwoRatio = 0.25F;
            // Slot 16 is written only on this -1 path. For indexes 10 to 19 it stays null, so a
            // caller reading slot 16 gets null there.
            styles[16] = style11;
        }

        return styles;
    }
}
