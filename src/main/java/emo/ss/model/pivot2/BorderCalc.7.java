package emo.ss.model.pivot2;
import emo.book.model.SheetDataProvider;
import emo.book.model.TableCursor;
import emo.book.model.Workbook;
import emo.commonkit.ConstantPool;
import app.doors.Disposable;
import emo.ss.model.pivot.data.PivotSource;
import emo.ss.style.StyleRecord;
import emo.style.TextStyle;
import java.util.Vector;

/**
 * Holds the pivot configuration, layout and source. buildStyleIds turns an auto-format number into
 * twelve style indexes from the workbook's TableCursor.
 */
public class BorderCalc implements Disposable, SheetDataProvider {

    private StyleRecord styleRecord;
    private Vector<Object> items;
    private int[] pairBuffer = new int[2];
    private int lastIndex = -1;
    PivotConfig config;
    private PivotLayout layout;
    private PivotSource source;

    // 按自动套用格式编号生成各区域的样式索引，-2 表示未设置
    private int[] buildStyleIds(Workbook workbook, int autoFormatId, boolean outline, int param) {
        // There are twelve slots, and a case leaves every slot it does not assign at -2. Only case
        // -1 writes slot 11. The default branch writes slots 0, 2 and 5, and only when outline is
        // true, so callers must accept -2 in any slot.
        int[] styleIds = {
                -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2
        };
        TableCursor tc = workbook.getLibSet();
        // One TextStyle is changed step by step within each case, and every tc.indexOf call looks
        // up whatever ts holds at that moment. Settings stay in effect until the next resetAll, so
        // moving a lookup above or below a setter changes which slots share attributes.
        TextStyle ts = new TextStyle();

        // The handled format numbers are -1 and 10 through 19. Any other value reaches default.
        switch (autoFormatId) {
            case -1:
                ts.hasFlagOne = true;
                ts.flagOneIndex = 0;
                ts.flagOneRatio = 0.25f;
                styleIds[1] = styleIds[6] = tc.indexOf(ts);

                ts.hasFlagTwo = true;
                ts.flagTwoIndex = 0;
                ts.flagTwoRatio = 0.25f;
                styleIds[7] = styleIds[5] = styleIds[0] = tc.indexOf(ts);

                if (!outline) {
                    // Without outline, ts still holds flag one and flag two from the lookups
                    // above, so slot 2 is looked up on the same state as slots 0, 5 and 7.
                    styleIds[2] = tc.indexOf(ts);
                } else {
                    ts.hasFlagFour = true;
                    ts.flagFourIndex = 0;
                    ts.flagFourRatio = 0.25f;
                    styleIds[2] = tc.indexOf(ts);
                }

                // From here each group starts from resetAll instead of building on the previous
                // lookups.
                ts.resetAll();
                ts.hasFlagTwo = true;
                ts.flagTwoIndex = 0;
                ts.flagTwoRatio = 0.25f;
                styleIds[3] = styleIds[8] = tc.indexOf(ts);

                ts.resetAll();
                ts.hasFlagFour = true;
                ts.hasFlagThree = true;
                ts.hasFlagTwo = true;
                ts.flagFourIndex = 0;
                ts.flagThreeIndex = 0;
                ts.flagTwoIndex = 0;
                ts.flagFourRatio = 0.25f;
                ts.flagThreeRatio = 0.25f;
                ts.flagTwoRatio = 0.25f;
                styleIds[4] = styleIds[9] = tc.indexOf(ts);

                ts.resetAll();
                ts.hasFlagFour = true;
                ts.hasFlagOne = true;
                ts.flagFourIndex = 0;
                ts.flagOneIndex = 0;
                ts.flagFourRatio = 0.25f;
                ts.flagOneRatio = 0.25f;
                if (outline) {
                    ts.hasFlagTwo = true;
                    ts.flagTwoIndex = 0;
                    ts.flagTwoRatio = 0.25f;
                    ts.flagTwoRatio = 0.25f;
                }
                // With outline, slot 10 gets flag two in addition to flags four and one.
                styleIds[10] = tc.indexOf(ts);

                ts.resetAll();
                ts.hasFlagFour = true;
                ts.hasFlagTwo = true;
                ts.hasFlagOne = true;
                ts.flagFourIndex = 0;
                ts.flagTwoIndex = 0;
                ts.flagOneIndex = 0;
                ts.flagFourRatio = 0.25f;
                ts.flagTwoRatio = 0.25f;
                ts.flagOneRatio = 0.25f;
                styleIds[11] = tc.indexOf(ts);
                break;
            case 10:
                ts.setBold(true);//粗体
                ts.hasColor = true;
                ts.color = com.android.a.a.g.c;
                ts.setSharedAttr(workbook, com.android.a.a.g.k);
                ts.hasFlagOne = true;
                ts.flagOneIndex = 0;
                ts.flagOneRatio = 0.25f;
                styleIds[1] = tc.indexOf(ts);
                ts.hasFlagTwo = true;
                ts.flagTwoIndex = 0;
                ts.flagTwoRatio = 0.25f;
                if (outline) {
                    // With outline, the indent and type 2 stay on ts for slots 0 and 2. They
                    // remain until the reset at line 116.
                    ts.setIndent(true);//设置缩进
                    ts.hasType = true;
                    ts.type = 2;
                }
                styleIds[0] = styleIds[2] = tc.indexOf(ts);

                ts.resetAll();
                ts.hasFlagTwo = true;
                ts.flagTwoIndex = 0;
                ts.flagTwoRatio = 0.25f;
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                styleIds[3] = styleIds[8] = tc.indexOf(ts);

                ts.hasFlagThree = true;
                ts.hasFlagFour = true;
                ts.flagThreeIndex = 0;
                ts.flagFourIndex = 0;
                ts.flagThreeRatio = 0.25f;
                ts.flagFourRatio = 0.25f;
                styleIds[4] = styleIds[9] = tc.indexOf(ts);

                ts.resetAll();
                ts.setBold(true);//粗体
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.hasFlagOne = true;
                ts.flagOneIndex = 0;
                ts.flagOneRatio = 0.25f;
                styleIds[6] = tc.indexOf(ts);
                if (outline) {
                    // The indent is added after slot 6's lookup, so only slots 5 and 7 carry it.
                    ts.setIndent(true);//设置缩进
                    ts.hasType = true;
                    ts.type = 2;
                }
                ts.hasFlagTwo = true;
                ts.flagTwoIndex = 0;
                ts.flagTwoRatio = 0.25f;
                styleIds[5] = styleIds[7] = tc.indexOf(ts);

                ts.resetAll();
                ts.setBold(true);//粗体
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.hasFontSize = true;//字体大小
                ts.fontSize = 11f;
                ts.hasFlagFour = true;
                ts.hasFlagOne = true;
                ts.flagFourIndex = 0;
                ts.flagOneIndex = 0;
                ts.flagFourRatio = 0.25f;
                ts.flagOneRatio = 0.25f;
                ts.hasType = true;
                ts.type = 2;
                styleIds[10] = tc.indexOf(ts);
                break;
            case 11:
                ts.setBold(true);//粗体
                ts.hasColor = true;
                ts.color = ConstantPool.HEADER_TEXT_COLOR;
                ts.setSharedAttr(workbook, com.android.a.a.g.e);
                ts.hasFlagOne = true;
                ts.flagOneIndex = 0;
                ts.flagOneRatio = 0.25f;
                // When param is below 2, flag four is added before slot 1. No reset follows, so
                // slots 0 and 2 carry flag four as well.
                if (param < 2) {
                    ts.hasFlagFour = true;
                    ts.flagFourIndex = 0;
                    ts.flagFourRatio = 0.25f;
                }
                styleIds[1] = tc.indexOf(ts);

                ts.hasFlagTwo = true;
                ts.flagTwoIndex = 0;
                ts.flagTwoRatio = 0.25f;
                if (outline) {
                    ts.setIndent(true);//设置缩进
                    ts.hasType = true;
                    ts.type = 2;
                }
                styleIds[0] = styleIds[2] = tc.indexOf(ts);

                ts.resetAll();
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.hasFlagTwo = true;
                ts.flagTwoIndex = 0;
                ts.flagTwoRatio = 0.25f;
                styleIds[3] = styleIds[8] = tc.indexOf(ts);
                ts.hasFlagThree = true;
                ts.hasFlagFour = true;
                ts.flagThreeIndex = 0;
                ts.flagFourIndex = 0;
                ts.flagThreeRatio = 0.25f;
                ts.flagFourRatio = 0.25f;
                styleIds[4] = tc.indexOf(ts);

                ts.resetAll();
                ts.setBold(true);//粗体
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.hasFlagOne = true;
                ts.flagOneIndex = 0;
                ts.flagOneRatio = 0.25f;
                styleIds[6] = tc.indexOf(ts);
                ts.hasFlagTwo = true;
                ts.flagTwoIndex = 0;
                ts.flagTwoRatio = 0.25f;
                if (outline) {
                    ts.setIndent(true);//设置缩进
                    ts.hasType = true;
                    ts.type = 2;
                }
                styleIds[5] = styleIds[7] = tc.indexOf(ts);

                ts.resetAll();
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.hasFlagTwo = true;
                ts.hasFlagFour = true;
                ts.flagTwoIndex = 0;
                ts.flagFourIndex = 0;
                ts.flagTwoRatio = 0.25f;
                ts.flagFourRatio = 0.25f;
                styleIds[9] = tc.indexOf(ts);

                ts.resetAll();
                ts.setBold(true);//粗体
                ts.hasFontSize = true;//字体大小
                ts.fontSize = 11f;
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.hasFlagFour = true;
                ts.hasFlagOne = true;
                ts.flagFourIndex = 0;
                ts.flagOneIndex = 0;
                ts.flagFourRatio = 0.25f;
                ts.flagOneRatio = 0.25f;
                ts.hasType = true;
                ts.type = 3;
                styleIds[10] = tc.indexOf(ts);
                break;
            case 12:
                ts.setBold(true);//粗体
                ts.hasColor = true;
                ts.color = com.android.a.a.g.c;
                ts.setSharedAttr(workbook, ConstantPool.HEADER_FILL_COLOR);
                ts.hasFlagOne = true;
                ts.flagOneIndex = 0;
                ts.flagOneRatio = 0.25f;
                styleIds[1] = tc.indexOf(ts);
                ts.hasFlagTwo = true;
                ts.flagTwoIndex = 0;
                ts.flagTwoRatio = 0.25f;
                ts.hasType = true;
                ts.type = 2;
                if (outline) {
                    ts.setIndent(true);//设置缩进
                    ts.hasType = true;
                    ts.type = 2;
                }
                // Slot 0 has type 2 set whether or not outline is true, so outline adds only the
                // indent here.
                styleIds[0] = tc.indexOf(ts);

                ts.resetAll();
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.hasFlagTwo = true;
                ts.flagTwoIndex = 0;
                ts.flagTwoRatio = 0.25f;
                styleIds[3] = tc.indexOf(ts);

                // This builds on slot 3's shared attribute and flag two, adding bold, flag one and
                // type 2 for slot 2.
                ts.setBold(true);//粗体
                ts.hasFlagOne = true;
                ts.flagOneIndex = 0;
                ts.flagOneRatio = 0.25f;
                ts.hasType = true;
                ts.type = 2;
                if (outline) {
                    ts.setIndent(true);//设置缩进
                    ts.hasType = true;
                    ts.type = 2;
                }
                styleIds[2] = tc.indexOf(ts);

                ts.resetAll();
                ts.hasFlagFour = true;
                ts.hasFlagThree = true;
                ts.hasFlagTwo = true;
                ts.flagFourIndex = 0;
                ts.flagThreeIndex = 0;
                ts.flagTwoIndex = 0;
                ts.flagFourRatio = 0.25f;
                ts.flagThreeRatio = 0.25f;
                ts.flagTwoRatio = 0.25f;
                styleIds[4] = styleIds[9] = tc.indexOf(ts);

                ts.resetAll();
                ts.setBold(true);//粗体
                ts.hasFlagOne = true;
                ts.hasFlagTwo = true;
                ts.flagOneIndex = 0;
                ts.flagTwoIndex = 0;
                // Slots 6 and 5 use a flag-two ratio of 2.0, while every other slot in this case
                // uses 0.25.
                ts.flagTwoRatio = 2.0f;
                ts.flagOneRatio = 0.25f;
                ts.hasType = true;
                ts.type = 2;
                // Slot 6 is taken before the outline indent and slot 5 after it, so without
                // outline both slots are looked up on the same state.
                styleIds[6] = tc.indexOf(ts);
                if (outline) {
                    ts.setIndent(true);//设置缩进
                    ts.hasType = true;
                    ts.type = 2;
                }
                styleIds[5] = tc.indexOf(ts);

                ts.resetAll();
                ts.setBold(true);//粗体
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.hasFlagTwo = true;
                ts.flagTwoIndex = 0;
                ts.flagTwoRatio = 0.25f;
                ts.hasType = true;
                ts.type = 2;
                // Slot 8 is taken before the outline indent and slot 7 after it. This is the same
                // pairing as slots 6 and 5 above.
                styleIds[8] = tc.indexOf(ts);
                if (outline) {
                    ts.setIndent(true);//设置缩进
                    ts.hasType = true;
                    ts.type = 2;
                }
                styleIds[7] = tc.indexOf(ts);

                ts.resetAll();
                ts.setBold(true);//粗体
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.hasFlagFour = true;
                ts.hasFlagOne = true;
                ts.flagFourIndex = 0;
                ts.flagOneIndex = 0;
                ts.flagFourRatio = 0.25f;
                ts.flagOneRatio = 0.25f;
                ts.hasType = true;
                ts.type = 2;
                styleIds[10] = tc.indexOf(ts);
                break;
            case 13:
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.hasFlagOne = true;
                ts.flagOneIndex = 0;
                ts.flagOneRatio = 0.25f;
                styleIds[1] = styleIds[6] = tc.indexOf(ts);

                ts.setBold(true);//粗体
                ts.hasFlagTwo = true;
                ts.flagTwoIndex = 0;
                ts.flagTwoRatio = 0.25f;
                if (outline) {
                    ts.setIndent(true);//设置缩进
                    ts.hasType = true;
                    ts.type = 2;
                }
                // One lookup feeds four slots, so slots 0, 2, 5 and 7 always hold the same index
                // in this case.
                int style = tc.indexOf(ts);
                styleIds[0] = styleIds[2] = styleIds[5] = styleIds[7] = style;

                ts.resetAll();
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.hasFlagTwo = true;
                ts.flagTwoIndex = 0;
                ts.flagTwoRatio = 0.25f;
                styleIds[3] = styleIds[8] = tc.indexOf(ts);

                ts.resetAll();
                ts.hasFlagFour = true;
                ts.hasFlagThree = true;
                ts.hasFlagTwo = true;
                ts.flagFourIndex = 0;
                ts.flagThreeIndex = 0;
                ts.flagTwoIndex = 0;
                ts.flagFourRatio = 0.25f;
                ts.flagThreeRatio = 0.25f;
                ts.flagTwoRatio = 0.25f;
                styleIds[4] = styleIds[9] = tc.indexOf(ts);

                ts.resetAll();
                ts.setBold(true);//粗体
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.hasFlagFour = true;
                ts.hasFlagOne = true;
                ts.flagFourIndex = 0;
                ts.flagOneIndex = 0;
                ts.flagFourRatio = 0.25f;
                ts.flagOneRatio = 0.25f;
                ts.hasType = true;
                ts.type = 3;
                styleIds[10] = tc.indexOf(ts);
                break;
            case 14:
                ts.hasFontSize = true;//字体大小
                ts.fontSize = 16f;
                ts.setBold(true);//粗体
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.hasFlagTwo = true;
                ts.flagTwoIndex = 0;
                ts.flagTwoRatio = 1.5f;
                ts.hasType = true;
                ts.type = 1;
                ts.setOffset(90);
                if (outline) {
                    ts.setIndent(true);//设置缩进
                    ts.hasType = true;
                    ts.type = 2;
                }
                styleIds[0] = tc.indexOf(ts);

                // Slot 0 was taken with flag-two ratio 1.5, type 1 (or 2 with outline) and offset
                // 90. Slot 2 keeps all of that, lowers the ratio to 0.25 and adds flag one.
                ts.flagTwoRatio = 0.25f;
                ts.hasFlagOne = true;
                ts.flagOneIndex = 0;
                ts.flagOneRatio = 0.25f;
                styleIds[2] = tc.indexOf(ts);

                ts.resetAll();
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                // Slot 1 carries only the shared attribute. Flag two is then added for slots 3 and
                // 8.
                styleIds[1] = tc.indexOf(ts);

                ts.hasFlagTwo = true;
                ts.flagTwoIndex = 0;
                ts.flagTwoRatio = 0.25f;
                styleIds[3] = styleIds[8] = tc.indexOf(ts);

                ts.resetAll();
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.hasFlagOne = true;
                ts.flagOneIndex = 0;
                ts.flagOneRatio = 0.25f;
                styleIds[6] = tc.indexOf(ts);

                ts.resetAll();
                ts.setBold(true);//粗体
                ts.hasFlagOne = true;
                ts.hasFlagTwo = true;
                ts.flagOneIndex = 0;
                ts.flagTwoIndex = 0;
                ts.flagOneRatio = 0.25f;
                ts.flagTwoRatio = 0.25f;
                if (outline) {
                    ts.setIndent(true);//设置缩进
                    ts.hasType = true;
                    ts.type = 2;
                }
                styleIds[5] = styleIds[7] = tc.indexOf(ts);

                ts.resetAll();
                ts.setBold(true);
                ts.hasColor = true;
                ts.color = com.android.a.a.g.c;
                ts.setSharedAttr(workbook, com.android.a.a.g.k);
                ts.hasFlagFour = true;
                ts.hasFlagOne = true;
                ts.flagFourIndex = 0;
                ts.flagOneIndex = 0;
                ts.flagFourRatio = 0.25f;
                ts.flagOneRatio = 0.25f;
                ts.hasType = true;
                ts.type = 3;
                // When param is below 2, slot 10 also gets offset 90 and font size 16.
                if (param < 2) {
                    ts.setOffset(90);
                    ts.hasFontSize = true;//字体大小
                    ts.fontSize = 16f;
                }
                styleIds[10] = tc.indexOf(ts);
                break;
            case 15:
                ts.setBold(true);//粗体
                ts.hasColor = true;
                ts.color = ConstantPool.ACCENT_TEXT_COLOR;
                ts.setSharedAttr(workbook, ConstantPool.ACCENT_FILL_COLOR);
                styleIds[1] = tc.indexOf(ts);

                ts.setSharedAttr(workbook, ConstantPool.ACCENT_FILL_COLOR);
                ts.hasFlagTwo = true;
                ts.flagTwoIndex = 0;
                ts.flagTwoRatio = 0.25f;
                if (outline) {
                    ts.setIndent(true);//设置缩进
                    ts.hasType = true;
                    ts.type = 2;
                }
                styleIds[0] = styleIds[2] = tc.indexOf(ts);

                ts.resetAll();
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                // Slot 6 and slot 7 differ only by the outline indent and type 2. Without outline
                // they share one state.
                styleIds[6] = tc.indexOf(ts);
                if (outline) {
                    ts.setIndent(true);//设置缩进
                    ts.hasType = true;
                    ts.type = 2;
                }
                styleIds[7] = tc.indexOf(ts);

                ts.resetAll();
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.hasFlagTwo = true;
                ts.flagTwoIndex = 0;
                ts.flagTwoRatio = 0.25f;
                if (outline) {
                    ts.setIndent(true);//设置缩进
                    ts.hasType = true;
                    ts.type = 2;
                }
                styleIds[5] = tc.indexOf(ts);

                ts.resetAll();
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.hasFlagTwo = true;
                ts.hasFlagThree = true;
                ts.flagTwoIndex = 0;
                ts.flagThreeIndex = 0;
                ts.flagTwoRatio = 0.25f;
                ts.flagThreeRatio = 0.25f;
                // Slot 3 has flags two and three. Slots 4 and 9 add flag four on top of that
                // without a reset.
                styleIds[3] = tc.indexOf(ts);

                ts.hasFlagFour = true;
                ts.flagFourIndex = 0;
                ts.flagFourRatio = 0.25f;
                styleIds[4] = styleIds[9] = tc.indexOf(ts);

                ts.resetAll();
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                if (outline) {
                    ts.setIndent(true);//设置缩进
                    ts.hasType = true;
                    ts.type = 2;
                }
                ts.hasFlagTwo = true;
                ts.hasFlagFour = true;
                ts.flagTwoIndex = 0;
                ts.flagFourIndex = 0;
                ts.flagTwoRatio = 0.25f;
                ts.flagFourRatio = 0.25f;
                ts.hasType = true;
                ts.type = 2;
                styleIds[10] = tc.indexOf(ts);
                break;
            case 16:
                ts.setSharedAttr(workbook, com.android.a.a.g.e);
                styleIds[1] = tc.indexOf(ts);

                // From here on the changes go to the object returned by clone, and ts now names
                // that object. Slot 1 was looked up on ts as it stood at line 544.
                ts = (TextStyle) ts.clone();
                ts.setBold(true);
                ts.hasFlagTwo = true;
                ts.flagTwoIndex = 0;
                ts.flagTwoRatio = 1.5f;
                if (outline) {
                    ts.setIndent(true);//设置缩进
                    ts.hasType = true;
                    ts.type = 2;
                }
                styleIds[0] = tc.indexOf(ts);

                ts.resetAll();
                ts.setBold(true);
                ts.hasFlagTwo = true;
                ts.flagTwoIndex = 0;
                ts.flagTwoRatio = 1.5f;
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                // Slot 3 is looked up before the outline indent, and slots 5 and 2 after it.
                styleIds[3] = tc.indexOf(ts);
                if (outline) {
                    ts.setIndent(true);//设置缩进
                    ts.hasType = true;
                    ts.type = 2;
                }
                styleIds[5] = styleIds[2] = tc.indexOf(ts);

                ts.resetAll();
                ts.hasFlagFour = true;
                ts.hasFlagThree = true;
                ts.hasFlagTwo = true;
                ts.flagFourIndex = 0;
                ts.flagThreeIndex = 0;
                ts.flagTwoIndex = 0;
                ts.flagThreeRatio = 1.5f;
                ts.flagTwoRatio = 1.5f;
                ts.flagFourRatio = 0.25f;
                styleIds[4] = styleIds[9] = tc.indexOf(ts);

                ts.resetAll();
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                // Slots 6 and 8 share the plain shared-attribute style. Slot 7 adds bold and, with
                // outline, the indent.
                styleIds[6] = styleIds[8] = tc.indexOf(ts);

                ts.setBold(true);
                if (outline) {
                    ts.setIndent(true);//设置缩进
                    ts.hasType = true;
                    ts.type = 2;
                }
                styleIds[7] = tc.indexOf(ts);

                ts.resetAll();
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.setBold(true);//粗体
                ts.hasColor = true;
                ts.color = com.android.a.a.g.c;
                ts.setSharedAttr(workbook, com.android.a.a.g.k);
                styleIds[10] = tc.indexOf(ts);
                break;
            case 17:
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.hasFlagFour = true;
                ts.hasFlagOne = true;
                ts.flagFourIndex = 0;
                ts.flagOneIndex = 0;
                ts.flagFourRatio = 0.25f;
                ts.flagOneRatio = 0.25f;
                styleIds[1] = tc.indexOf(ts);

                ts.setBold(true);//粗体
                ts.hasFontSize = true;//字体大小
                ts.fontSize = 16f;
                // The text colour on slot 0 is added only when param is above 1. The other
                // settings here apply either way.
                if (param > 1) {
                    ts.hasColor = true;
                    ts.color = ConstantPool.ACCENT_TEXT_COLOR;
                }
                ts.hasFlagTwo = true;
                ts.flagTwoIndex = 0;
                ts.flagTwoRatio = 0.25f;
                ts.setOffset(90);
                ts.hasType = true;
                // With outline the type is 2 and indent is set. Otherwise the type is 1 with no
                // indent. Line 649 repeats this for slot 2.
                if (outline) {
                    ts.setIndent(true);
                    ts.type = 2;
                } else {
                    ts.type = 1;
                }
                styleIds[0] = tc.indexOf(ts);

                ts.resetAll();
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.hasFlagTwo = true;
                ts.flagTwoIndex = 0;
                ts.flagTwoRatio = 0.25f;
                styleIds[3] = tc.indexOf(ts);

                ts.setBold(true);//粗体
                ts.hasFontSize = true;//字体大小
                ts.fontSize = 16f;
                ts.hasFlagOne = true;
                ts.flagOneIndex = 0;
                ts.flagOneRatio = 0.25f;
                ts.setOffset(90);
                ts.hasType = true;
                if (outline) {
                    ts.setIndent(true);
                    ts.type = 2;
                } else {
                    ts.type = 1;
                }
                styleIds[2] = tc.indexOf(ts);

                ts.resetAll();
                ts.hasFlagFour = true;
                ts.hasFlagThree = true;
                ts.hasFlagTwo = true;
                ts.flagFourIndex = 0;
                ts.flagThreeIndex = 0;
                ts.flagTwoIndex = 0;
                ts.flagFourRatio = 0.25f;
                ts.flagThreeRatio = 0.25f;
                ts.flagTwoRatio = 0.25f;
                styleIds[4] = styleIds[9] = tc.indexOf(ts);

                ts.resetAll();
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                styleIds[6] = tc.indexOf(ts);

                ts.resetAll();
                ts.hasFlagTwo = true;
                // In this case only slot 5 uses flag-two index 1. Line 686 puts the index back to
                // 0 before slot 7, which also adds the shared attribute and flag one on top of
                // slot 5's state.
                ts.flagTwoIndex = 1;
                ts.flagTwoRatio = 0.25f;
                if (outline) {
                    ts.setIndent(true);
                    ts.hasType = true;
                    ts.type = 2;
                }
                styleIds[5] = tc.indexOf(ts);

                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.flagOneIndex = 0;
                ts.flagTwoIndex = 0;
                ts.hasFlagOne = true;
                ts.flagOneRatio = 0.25f;
                styleIds[7] = tc.indexOf(ts);

                ts.resetAll();
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.hasFlagTwo = true;
                ts.flagTwoIndex = 0;
                ts.flagTwoRatio = 0.25f;
                styleIds[8] = tc.indexOf(ts);

                ts.resetAll();
                ts.hasFlagFour = true;
                ts.hasFlagOne = true;
                ts.flagFourIndex = 0;
                ts.flagOneIndex = 0;
                ts.flagFourRatio = 0.25f;
                ts.flagOneRatio = 0.25f;
                styleIds[10] = tc.indexOf(ts);
                break;
            case 18:
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.hasFlagOne = true;
                ts.flagOneIndex = 0;
                ts.flagOneRatio = 0.25f;
                styleIds[1] = styleIds[6] = tc.indexOf(ts);

                ts.setBold(true);//粗体
                // When param is above 1, slots 2 and 0 get font size 16 and flag two at ratio 1.5.
                // When param is 0 or 1, they get neither.
                if (param > 1) {
                    ts.hasFontSize = true;//字体大小
                    ts.fontSize = 16f;
                    ts.hasFlagTwo = true;
                    ts.flagTwoIndex = 0;
                    ts.flagTwoRatio = 1.5f;
                }
                ts.setOffset(90);
                ts.hasType = true;
                if (outline) {
                    ts.setIndent(true);
                    ts.type = 2;
                } else {
                    ts.type = 1;
                }
                styleIds[2] = tc.indexOf(ts);
                // Slot 2 is looked up before this branch, so slot 0 is slot 2's style plus one
                // more setting. That is the shared attribute g.e when param is above 1, or flag
                // four at ratio 0.25 otherwise.
                if (param > 1) {
                    ts.setSharedAttr(workbook, com.android.a.a.g.e);
                } else {
                    ts.hasFlagFour = true;
                    ts.flagFourIndex = 0;
                    ts.flagFourRatio = 0.25f;
                }
                styleIds[0] = tc.indexOf(ts);

                ts.resetAll();
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.hasFlagTwo = true;
                ts.flagTwoIndex = 0;
                ts.flagTwoRatio = 1.5f;
                styleIds[3] = tc.indexOf(ts);

                ts.resetAll();
                ts.hasFlagFour = true;
                ts.hasFlagThree = true;
                ts.hasFlagTwo = true;
                ts.flagFourIndex = 0;
                ts.flagThreeIndex = 0;
                ts.flagTwoIndex = 0;
                ts.flagThreeRatio = 1.5f;
                ts.flagTwoRatio = 1.5f;
                ts.flagFourRatio = 0.25f;
                // Slots 4 and 9 have the same three flags. Slot 4 uses ratio 1.5 on flags two and
                // three, and the next two lines drop both to 0.25 for slot 9.
                styleIds[4] = tc.indexOf(ts);
                ts.flagThreeRatio = 0.25f;
                ts.flagTwoRatio = 0.25f;
                styleIds[9] = tc.indexOf(ts);

                ts.resetAll();
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.setBold(true);//粗体
                ts.hasFlagOne = true;
                ts.hasFlagTwo = true;
                ts.flagOneIndex = 0;
                ts.flagTwoIndex = 0;
                ts.flagOneRatio = 0.25f;
                ts.flagTwoRatio = 1.5f;
                if (outline) {
                    ts.setIndent(true);//设置缩进
                    ts.hasType = true;
                    ts.type = 2;
                }
                styleIds[5] = tc.indexOf(ts);
                // Slot 5 keeps flag-two ratio 1.5. Slot 7 is the same style with that ratio
                // lowered to 0.25.
                ts.flagTwoRatio = 0.25f;
                styleIds[7] = tc.indexOf(ts);

                ts.resetAll();
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.hasFlagTwo = true;
                ts.flagTwoIndex = 0;
                ts.flagTwoRatio = 0.25f;
                styleIds[8] = tc.indexOf(ts);

                ts.resetAll();
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.setBold(true);//粗体
                ts.hasFlagTwo = true;
                ts.hasFlagFour = true;
                ts.hasFlagOne = true;
                ts.flagTwoIndex = 0;
                ts.flagFourIndex = 0;
                ts.flagOneIndex = 0;
                ts.flagFourRatio = 0.25f;
                ts.flagOneRatio = 0.25f;
                ts.flagTwoRatio = 1.5f;
                ts.hasType = true;
                ts.type = 2;
                styleIds[10] = tc.indexOf(ts);
                break;
            case 19:
                ts.setSharedAttr(workbook, com.android.a.a.g.k);
                ts.hasFlagOne = true;
                ts.flagOneIndex = 0;
                ts.flagOneRatio = 0.25f;
                styleIds[1] = tc.indexOf(ts);

                ts.setBold(true);//粗体
                ts.hasColor = true;
                ts.color = ConstantPool.HIGHLIGHT_TEXT_COLOR;
                ts.hasFlagTwo = true;
                ts.flagTwoIndex = 0;
                ts.flagTwoRatio = 0.25f;
                if (outline) {
                    ts.setIndent(true);//设置缩进
                    ts.hasType = true;
                    ts.type = 2;
                }
                styleIds[0] = styleIds[2] = tc.indexOf(ts);

                ts.resetAll();
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.hasFlagTwo = true;
                ts.flagTwoIndex = 0;
                ts.flagTwoRatio = 0.25f;
                styleIds[3] = styleIds[8] = tc.indexOf(ts);

                ts.resetAll();
                ts.hasFlagFour = true;
                ts.hasFlagThree = true;
                ts.hasFlagTwo = true;
                ts.flagFourIndex = 0;
                ts.flagThreeIndex = 0;
                ts.flagTwoIndex = 0;
                ts.flagFourRatio = 1.0f;
                ts.flagThreeRatio = 1.0f;
                ts.flagTwoRatio = 1.0f;
                // This case uses ratio 1.0 on all three flags for slots 4 and 9, where the other
                // cases use 0.25 or 1.5.
                styleIds[4] = styleIds[9] = tc.indexOf(ts);

                ts.resetAll();
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.hasFlagOne = true;
                ts.flagOneIndex = 0;
                ts.flagOneRatio = 0.25f;
                styleIds[6] = tc.indexOf(ts);
                ts.hasFlagTwo = true;
                // Slot 5 gets flag two with index 1 on top of slot 6's state. Lines 857 to 859 put
                // the index back to 0, so slot 7 differs from slot 5 only in that index.
                ts.flagTwoIndex = 1;
                ts.flagTwoRatio = 0.25f;
                if (outline) {
                    ts.setIndent(true);//设置缩进
                    ts.hasType = true;
                    ts.type = 2;
                }
                styleIds[5] = tc.indexOf(ts);
                ts.hasFlagTwo = true;
                ts.flagTwoIndex = 0;
                ts.flagTwoRatio = 0.25f;
                styleIds[7] = tc.indexOf(ts);

                ts.resetAll();
                ts.setBold(true);//粗体
                ts.setSharedAttr(workbook, com.android.a.a.g.c);
                ts.hasFlagFour = true;
                ts.hasFlagOne = true;
                ts.flagFourIndex = 0;
                ts.flagOneIndex = 0;
                ts.flagFourRatio = 0.25f;
                ts.flagOneRatio = 0.25f;
                ts.hasType = true;
                ts.type = 2;
                styleIds[10] = tc.indexOf(ts);
                break;
            default:
                // For unlisted format numbers only the outline indent is looked up. Without
                // outline the method returns all twelve slots as -2.
                if (outline) {
                    ts.setIndent(true);//设置缩进
                    ts.hasType = true;
                    ts.type = 2;
                    int indentStyle = tc.indexOf(ts);
                    styleIds[0] = styleIds[2] = styleIds[5] = indentStyle;
                }
                break;
        }

        return styleIds;
    }
}
