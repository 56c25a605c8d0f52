package emo.ss.model.pivot2;

import emo.book.model.SheetDataProvider;
import emo.book.model.Workbook;
import emo.commonkit.ConstantPool;
import app.doors.Disposable;
import emo.style.TextStyle;

/**
 * Builds the cell style arrays of the preset table styles, one array of eleven slots per preset
 * index.
 */
public class BorderCalc implements Disposable, SheetDataProvider {

    private int[] pairBuffer = new int[2];
    private int lastIndex = -1;
    BorderSpec owner;

    /**
     * Builds the eleven cell styles of the preset table style with the given index.
     */
    private TextStyle[] createPresetStyles(Workbook palette, int styleIndex) {
        // Each of the slots 0 to 10 holds one cell style or stays null. When the same object is
        // stored in several slots, a later change made through any one of them shows up in all of
        // them.
        TextStyle[] array = new TextStyle[11];
        // textStyle is the first style of every preset. Which slots it fills depends on the case.
        TextStyle textStyle = new TextStyle();
        // Indexes 0 to 9 select a preset. Any other value, negative ones included, falls through
        // to the default preset.
        switch (styleIndex) {
            // Preset 0 fills every slot except 7, which stays null. Slots 5 and 8 share one
            // object.
            case 0: {
                textStyle.setBold(true);
                textStyle.hasFlagTwo = true;
                textStyle.hasFlagFour = true;
                textStyle.flagTwoIndex = 0;
                textStyle.flagFourIndex = 0;
                textStyle.flagTwoRatio = 0.25f;
                textStyle.flagFourRatio = 0.25f;
                textStyle.flagTwoColor = com.android.a.a.g.c;
                textStyle.hasFontSize = true;
                textStyle.fontSize = 14.0f;
                array[0] = textStyle;
                TextStyle textStyle2 = (TextStyle) textStyle.clone();
                // The clone carries the flag-two border setup from array[0], so all four flag-two
                // fields are cleared here. Leaving any of them set would keep part of that border
                // on slot 3.
                textStyle2.hasFlagTwo = false;
                textStyle2.flagTwoIndex = -1;
                textStyle2.flagTwoRatio = 0.0f;
                textStyle2.flagTwoColor = null;
                textStyle2.hasType = true;
                textStyle2.type = 1;
                array[3] = textStyle2;
                // textStyle3 starts from textStyle2, so it keeps type 1 and the cleared flag-two
                // fields. Only the shared attribute is added.
                TextStyle textStyle3 = (TextStyle) textStyle2.clone();
                textStyle3.setSharedAttr(palette, com.android.a.a.g.c);
                array[6] = textStyle3;
                TextStyle textStyle4 = new TextStyle();
                textStyle4.hasFontSize = true;
                textStyle4.fontSize = 14.0f;
                textStyle4.hasFlagTwo = true;
                textStyle4.hasFlagFour = true;
                textStyle4.flagTwoIndex = 0;
                textStyle4.flagFourIndex = 0;
                textStyle4.flagTwoRatio = 0.25f;
                textStyle4.flagFourRatio = 0.25f;
                // The chained assignment gives flag four and flag two the same color. The header
                // style in array[0] sets only flagTwoColor, so this is where the two styles differ
                // in border color.
                textStyle4.flagFourColor = textStyle4.flagTwoColor = com.android.a.a.g.c;
                array[1] = textStyle4;
                TextStyle textStyle5 = (TextStyle) textStyle4.clone();
                textStyle5.setSharedAttr(palette, com.android.a.a.g.c);
                textStyle5.hasType = true;
                textStyle5.type = 1;
                array[4] = textStyle5;
                TextStyle textStyle6 = (TextStyle) textStyle5.clone();
                // reset runs on the clone before bold and the shared attribute are set. Whatever
                // reset clears from the values copied from textStyle5, and through it from
                // textStyle4, therefore does not reach slot 2.
                textStyle6.reset();
                textStyle6.setBold(true);
                textStyle6.setSharedAttr(palette, com.android.a.a.g.e);
                array[2] = textStyle6;
                TextStyle textStyle7 = (TextStyle) textStyle6.clone();
                textStyle7.setItalic(true);
                textStyle7.setBold(false);
                textStyle7.hasType = true;
                textStyle7.type = 1;
                array[8] = textStyle7;
                array[5] = textStyle7;
                TextStyle textStyle8 = new TextStyle();
                textStyle8.setSharedAttr(palette, com.android.a.a.g.c);
                array[9] = textStyle8;
                TextStyle textStyle9 = (TextStyle) textStyle8.clone();
                // Passing null replaces, on the clone only, the shared-attribute value copied from
                // textStyle8. Slot 9 keeps its own value.
                textStyle9.setSharedAttr(palette, null);
                textStyle9.hasFlagTwo = true;
                textStyle9.hasFlagFour = true;
                textStyle9.flagTwoIndex = 0;
                textStyle9.flagFourIndex = 0;
                textStyle9.flagTwoRatio = 0.25f;
                textStyle9.flagFourRatio = 0.25f;
                textStyle9.flagFourColor = textStyle9.flagTwoColor = com.android.a.a.g.c;
                array[10] = textStyle9;
                break;
            }
            // Preset 1 fills all 11 slots. Slots 3 and 6 share one object, and slots 4, 5 and 7
            // share another.
            case 1: {
                textStyle.setBold(true);
                textStyle.setSharedAttr(palette, ConstantPool.getColor(255, 255, 204));
                textStyle.hasFontSize = true;
                textStyle.fontSize = 14.0f;
                array[0] = textStyle;
                TextStyle textStyle2 = (TextStyle) textStyle.clone();
                textStyle2.hasType = true;
                textStyle2.type = 1;
                array[6] = textStyle2;
                array[3] = textStyle2;
                TextStyle textStyle3 = new TextStyle();
                textStyle3.setBold(true);
                array[1] = textStyle3;
                TextStyle textStyle4 = (TextStyle) textStyle3.clone();
                textStyle4.setSharedAttr(palette, com.android.a.a.g.c);
                textStyle4.hasType = true;
                textStyle4.type = 1;
                array[7] = textStyle4;
                array[5] = textStyle4;
                array[4] = textStyle4;
                TextStyle textStyle5 = new TextStyle();
                textStyle5.setBold(true);
                textStyle5.hasFlagFour = true;
                textStyle5.flagFourIndex = 0;
                textStyle5.flagFourRatio = 0.25f;
                array[2] = textStyle5;
                TextStyle textStyle6 = (TextStyle) textStyle5.clone();
                textStyle6.hasType = true;
                textStyle6.type = 1;
                array[8] = textStyle6;
                TextStyle textStyle7 = new TextStyle();
                textStyle7.setSharedAttr(palette, com.android.a.a.g.c);
                array[10] = textStyle7;
                TextStyle textStyle8 = (TextStyle) textStyle7.clone();
                textStyle8.hasType = true;
                textStyle8.type = 1;
                array[9] = textStyle8;
                break;
            }
            // Preset 2 never assigns slot 7, so it stays null. Slots 0 and 3 share one object, as
            // do slots 2 and 8.
            case 2: {
                textStyle.setBold(true);
                textStyle.hasFlagFour = true;
                textStyle.hasFlagTwo = true;
                textStyle.flagFourIndex = 0;
                textStyle.flagTwoIndex = 0;
                textStyle.flagFourRatio = 0.25f;
                textStyle.flagTwoRatio = 0.25f;
                textStyle.flagTwoColor = textStyle.flagFourColor = com.android.a.a.g.c;
                array[1] = textStyle;
                TextStyle textStyle2 = new TextStyle();
                textStyle2.setBold(true);
                textStyle2.setSharedAttr(palette, com.android.a.a.g.c);
                array[4] = textStyle2;
                TextStyle textStyle3 = (TextStyle) textStyle2.clone();
                textStyle3.hasFlagFour = true;
                textStyle3.flagFourIndex = 0;
                textStyle3.flagFourRatio = 0.25f;
                array[6] = textStyle3;
                TextStyle textStyle4 = (TextStyle) textStyle3.clone();
                // textStyle4 inherits bold and the flag-four border from textStyle3. Its shared
                // attribute is replaced and a color is added, and the result fills both slot 0 and
                // slot 3.
                textStyle4.setSharedAttr(palette, ConstantPool.paletteLightLavender);
                textStyle4.hasColor = true;
                textStyle4.color = com.android.a.a.g.c;
                array[3] = textStyle4;
                array[0] = textStyle4;
                // array[1] is textStyle itself, so this clone copies the full two-sided border and
                // then drops only flagFourColor. The result has flagFourColor null while
                // hasFlagFour stays true.
                TextStyle textStyle5 = (TextStyle) array[1].clone();
                textStyle5.flagFourColor = null;
                array[8] = textStyle5;
                array[2] = textStyle5;
                // Slot 5 keeps the border fields of slots 2 and 8 but adds a shared attribute of
                // its own.
                TextStyle textStyle6 = (TextStyle) textStyle5.clone();
                textStyle6.setSharedAttr(palette, ConstantPool.paletteMaroonLight);
                array[5] = textStyle6;
                TextStyle textStyle7 = new TextStyle();
                textStyle7.setSharedAttr(palette, com.android.a.a.g.c);
                array[9] = textStyle7;
                TextStyle textStyle8 = new TextStyle();
                textStyle8.hasFlagFour = true;
                textStyle8.hasFlagTwo = true;
                textStyle8.flagFourIndex = 0;
                textStyle8.flagTwoIndex = 0;
                textStyle8.flagFourRatio = 0.25f;
                textStyle8.flagTwoRatio = 0.25f;
                textStyle8.flagTwoColor = textStyle8.flagFourColor = com.android.a.a.g.c;
                array[10] = textStyle8;
                break;
            }
            // Preset 3 fills all 11 slots. Slots 3 and 6 share one object, and slots 9 and 10
            // share another.
            case 3: {
                textStyle.setBold(true);
                textStyle.hasFontSize = true;
                textStyle.fontSize = 14.0f;
                textStyle.setSharedAttr(palette, ConstantPool.paletteAccent);
                array[0] = textStyle;
                TextStyle textStyle2 = (TextStyle) textStyle.clone();
                textStyle2.hasType = true;
                textStyle2.type = 1;
                array[6] = textStyle2;
                array[3] = textStyle2;
                TextStyle textStyle3 = new TextStyle();
                textStyle3.setBold(true);
                textStyle3.hasFlagTwo = true;
                textStyle3.hasFlagFour = true;
                textStyle3.flagTwoIndex = 0;
                textStyle3.flagFourIndex = 0;
                textStyle3.flagFourRatio = 2.25f;
                textStyle3.flagTwoRatio = 0.25f;
                textStyle3.flagTwoColor = com.android.a.a.g.c;
                textStyle3.flagFourColor = ConstantPool.paletteIndigoGrey;
                array[1] = textStyle3;
                // textStyle4 keeps textStyle3's borders, ratios and flag-two color, then takes a
                // different flag-four color. textStyle5 switches that color back to the one slot 1
                // uses while keeping type 1 and the shared attribute.
                TextStyle textStyle4 = (TextStyle) textStyle3.clone();
                textStyle4.setSharedAttr(palette, com.android.a.a.g.c);
                textStyle4.hasType = true;
                textStyle4.type = 1;
                textStyle4.flagFourColor = ConstantPool.paletteIndigo;
                array[4] = textStyle4;
                TextStyle textStyle5 = (TextStyle) textStyle4.clone();
                textStyle5.flagFourColor = ConstantPool.paletteIndigoGrey;
                array[7] = textStyle5;
                TextStyle textStyle6 = new TextStyle();
                textStyle6.setBold(true);
                textStyle6.hasColor = true;
                textStyle6.color = ConstantPool.paletteIndigoGrey;
                array[5] = textStyle6;
                // textStyle7 starts with textStyle6's bold and color and then adds three borders.
                // Flag one and flag four share a color, while flag two uses another.
                TextStyle textStyle7 = (TextStyle) textStyle6.clone();
                textStyle7.hasFlagTwo = true;
                textStyle7.hasFlagOne = true;
                textStyle7.hasFlagFour = true;
                textStyle7.flagTwoIndex = 0;
                textStyle7.flagOneIndex = 0;
                textStyle7.flagFourIndex = 0;
                textStyle7.flagFourRatio = 2.25f;
                textStyle7.flagFourColor = ConstantPool.paletteIndigoGrey;
                textStyle7.flagTwoRatio = 0.25f;
                textStyle7.flagOneRatio = 0.25f;
                textStyle7.flagOneColor = ConstantPool.paletteIndigoGrey;
                textStyle7.flagTwoColor = com.android.a.a.g.c;
                array[2] = textStyle7;
                TextStyle textStyle8 = (TextStyle) textStyle7.clone();
                textStyle8.hasType = true;
                textStyle8.type = 1;
                array[8] = textStyle8;
                TextStyle textStyle9 = new TextStyle();
                textStyle9.setBold(true);
                textStyle9.hasColor = true;
                textStyle9.color = ConstantPool.paletteIndigo;
                textStyle9.hasFlagFour = true;
                textStyle9.hasFlagTwo = true;
                textStyle9.flagFourIndex = 0;
                textStyle9.flagTwoIndex = 0;
                textStyle9.flagFourRatio = 0.25f;
                textStyle9.flagTwoRatio = 0.25f;
                textStyle9.flagTwoColor = textStyle9.flagFourColor = com.android.a.a.g.c;
                array[9] = textStyle9;
                array[10] = textStyle9;
                break;
            }
            // Preset 4 fills all 11 slots. Only slots 3 and 6 share an object.
            case 4: {
                textStyle.setSharedAttr(palette, ConstantPool.paletteMaroonLight);
                textStyle.setBold(true);
                array[0] = textStyle;
                TextStyle textStyle2 = (TextStyle) textStyle.clone();
                textStyle2.hasType = true;
                textStyle2.type = 1;
                array[6] = textStyle2;
                array[3] = textStyle2;
                TextStyle textStyle3 = new TextStyle();
                textStyle3.setBold(true);
                textStyle3.hasFlagOne = true;
                textStyle3.flagOneIndex = 0;
                textStyle3.flagOneRatio = 0.25f;
                array[1] = textStyle3;
                TextStyle textStyle4 = (TextStyle) textStyle3.clone();
                textStyle4.setSharedAttr(palette, com.android.a.a.g.c);
                textStyle4.hasType = true;
                textStyle4.type = 1;
                array[7] = textStyle4;
                TextStyle textStyle5 = new TextStyle();
                textStyle5.setBold(true);
                textStyle5.setSharedAttr(palette, com.android.a.a.g.c);
                textStyle5.hasFlagFour = true;
                textStyle5.flagFourIndex = 0;
                textStyle5.flagFourRatio = 0.25f;
                array[4] = textStyle5;
                TextStyle textStyle6 = new TextStyle();
                textStyle6.setBold(true);
                textStyle6.hasColor = true;
                textStyle6.color = com.android.a.a.g.g;
                array[5] = textStyle6;
                // textStyle7 keeps textStyle6's bold and color. Flag one uses index 1, while flags
                // two and four use index 0.
                TextStyle textStyle7 = (TextStyle) textStyle6.clone();
                textStyle7.hasFlagTwo = true;
                textStyle7.hasFlagFour = true;
                textStyle7.hasFlagOne = true;
                textStyle7.flagOneIndex = 1;
                textStyle7.flagTwoIndex = 0;
                textStyle7.flagFourIndex = 0;
                textStyle7.flagTwoRatio = 0.25f;
                textStyle7.flagFourRatio = 0.25f;
                textStyle7.flagOneRatio = 0.25f;
                textStyle7.flagFourColor = textStyle7.flagTwoColor = com.android.a.a.g.c;
                textStyle7.flagOneColor = com.android.a.a.g.g;
                array[2] = textStyle7;
                TextStyle textStyle8 = (TextStyle) textStyle7.clone();
                textStyle8.hasType = true;
                textStyle8.type = 1;
                array[8] = textStyle8;
                TextStyle textStyle9 = new TextStyle();
                textStyle9.hasColor = true;
                textStyle9.color = ConstantPool.paletteLightLavender;
                textStyle9.hasFlagTwo = true;
                textStyle9.hasFlagFour = true;
                textStyle9.flagTwoIndex = 0;
                textStyle9.flagFourIndex = 0;
                textStyle9.flagTwoRatio = 0.25f;
                textStyle9.flagFourRatio = 0.25f;
                textStyle9.flagFourColor = textStyle9.flagTwoColor = com.android.a.a.g.c;
                array[10] = textStyle9;
                TextStyle textStyle10 = (TextStyle) textStyle9.clone();
                textStyle10.hasType = true;
                textStyle10.type = 1;
                array[9] = textStyle10;
                break;
            }
            // Preset 5 never assigns slot 8, so it stays null. Slots 3 and 6 share one object, and
            // slots 4 and 7 share another.
            case 5: {
                textStyle.setSharedAttr(palette, ConstantPool.paletteDarkBlue);
                textStyle.hasColor = true;
                textStyle.color = com.android.a.a.g.c;
                textStyle.setBold(true);
                array[0] = textStyle;
                TextStyle textStyle2 = (TextStyle) textStyle.clone();
                textStyle2.hasType = true;
                textStyle2.type = 1;
                array[6] = textStyle2;
                array[3] = textStyle2;
                TextStyle textStyle3 = new TextStyle();
                textStyle3.setBold(true);
                textStyle3.setSharedAttr(palette, com.android.a.a.g.g);
                textStyle3.hasColor = true;
                textStyle3.color = com.android.a.a.g.c;
                array[1] = textStyle3;
                TextStyle textStyle4 = new TextStyle();
                textStyle4.setBold(true);
                textStyle4.setSharedAttr(palette, com.android.a.a.g.c);
                textStyle4.hasFlagFour = true;
                textStyle4.flagFourIndex = 0;
                textStyle4.flagFourRatio = 0.25f;
                textStyle4.flagFourColor = ConstantPool.paletteBrown;
                array[7] = textStyle4;
                array[4] = textStyle4;
                TextStyle textStyle5 = new TextStyle();
                textStyle5.setBold(true);
                textStyle5.hasColor = true;
                textStyle5.color = ConstantPool.paletteDarkBlue;
                array[2] = textStyle5;
                // textStyle6 inherits bold and color from textStyle5 and adds only a flag-four
                // border.
                TextStyle textStyle6 = (TextStyle) textStyle5.clone();
                textStyle6.hasFlagFour = true;
                textStyle6.flagFourIndex = 0;
                textStyle6.flagFourRatio = 2.25f;
                textStyle6.flagFourColor = ConstantPool.paletteIndigoGrey;
                array[5] = textStyle6;
                TextStyle textStyle7 = new TextStyle();
                textStyle7.hasColor = true;
                textStyle7.color = ConstantPool.paletteDarkBlue;
                textStyle7.setSharedAttr(palette, com.android.a.a.g.c);
                textStyle7.hasFlagTwo = true;
                textStyle7.flagTwoIndex = 1;
                textStyle7.flagTwoRatio = 0.25f;
                textStyle7.flagTwoColor = ConstantPool.paletteDarkBlue;
                array[9] = textStyle7;
                // Slot 10 is built fresh rather than cloned from textStyle7. It repeats
                // textStyle7's color and shared attribute but has none of its flag-two settings.
                TextStyle textStyle8 = new TextStyle();
                textStyle8.hasColor = true;
                textStyle8.color = ConstantPool.paletteDarkBlue;
                textStyle8.setSharedAttr(palette, com.android.a.a.g.c);
                array[10] = textStyle8;
                break;
            }
            // In preset 6, one object fills slots 0, 3 and 6, another fills 1 and 7, and a third
            // fills 2 and 8. None of this preset's styles sets hasType.
            case 6: {
                textStyle.setSharedAttr(palette, com.android.a.a.g.k);
                textStyle.hasColor = true;
                textStyle.color = com.android.a.a.g.c;
                textStyle.setBold(true);
                textStyle.hasFontSize = true;
                textStyle.fontSize = 16.0f;
                array[6] = textStyle;
                array[3] = textStyle;
                array[0] = textStyle;
                TextStyle textStyle2 = new TextStyle();
                textStyle2.setSharedAttr(palette, ConstantPool.paletteMaroonLight);
                array[7] = textStyle2;
                array[1] = textStyle2;
                // textStyle3 keeps textStyle2's shared attribute and adds flag-two and flag-four
                // borders without setting any border color.
                TextStyle textStyle3 = (TextStyle) textStyle2.clone();
                textStyle3.hasFlagTwo = true;
                textStyle3.hasFlagFour = true;
                textStyle3.flagTwoIndex = 0;
                textStyle3.flagFourIndex = 0;
                textStyle3.flagTwoRatio = 0.25f;
                textStyle3.flagFourRatio = 0.25f;
                array[4] = textStyle3;
                TextStyle textStyle4 = new TextStyle();
                textStyle4.setBold(true);
                textStyle4.hasFlagOne = true;
                textStyle4.flagOneIndex = 0;
                // flagOneRatio is 1.0f here, four times the 0.25f that most borders in this method
                // use.
                textStyle4.flagOneRatio = 1.0f;
                array[8] = textStyle4;
                array[2] = textStyle4;
                TextStyle textStyle5 = (TextStyle) textStyle4.clone();
                textStyle5.hasFlagTwo = true;
                textStyle5.hasFlagFour = true;
                textStyle5.flagTwoIndex = 0;
                textStyle5.flagFourIndex = 0;
                textStyle5.flagTwoRatio = 0.25f;
                textStyle5.flagFourRatio = 0.25f;
                array[5] = textStyle5;
                TextStyle textStyle6 = new TextStyle();
                textStyle6.hasColor = true;
                textStyle6.color = ConstantPool.paletteLightLavender;
                textStyle6.setSharedAttr(palette, com.android.a.a.g.c);
                array[10] = textStyle6;
                // textStyle7 keeps textStyle6's color and shared attribute and adds a flag-two
                // border at index 1.
                TextStyle textStyle7 = (TextStyle) textStyle6.clone();
                textStyle7.hasFlagTwo = true;
                textStyle7.flagTwoIndex = 1;
                textStyle7.flagTwoRatio = 0.25f;
                array[9] = textStyle7;
                break;
            }
            // Preset 7 fills all 11 slots. Slots 3 and 6 share one object, while slot 0 has its
            // own.
            case 7: {
                textStyle.setSharedAttr(palette, ConstantPool.paletteIndigo);
                textStyle.hasColor = true;
                textStyle.color = com.android.a.a.g.c;
                textStyle.setBold(true);
                array[0] = textStyle;
                TextStyle textStyle2 = (TextStyle) textStyle.clone();
                textStyle2.hasType = true;
                textStyle2.type = 1;
                array[6] = textStyle2;
                array[3] = textStyle2;
                TextStyle textStyle3 = new TextStyle();
                textStyle3.setBold(true);
                textStyle3.hasFlagTwo = true;
                textStyle3.hasFlagOne = true;
                textStyle3.hasFlagFour = true;
                textStyle3.flagTwoIndex = 0;
                textStyle3.flagOneIndex = 0;
                textStyle3.flagFourIndex = 0;
                textStyle3.flagTwoRatio = 0.25f;
                textStyle3.flagOneRatio = 0.25f;
                textStyle3.flagFourRatio = 0.25f;
                textStyle3.flagTwoColor = com.android.a.a.g.c;
                array[1] = textStyle3;
                // textStyle4 keeps all three borders of textStyle3, with a color set only for flag
                // two, and adds type 1 and the shared attribute.
                TextStyle textStyle4 = (TextStyle) textStyle3.clone();
                textStyle4.hasType = true;
                textStyle4.type = 1;
                textStyle4.setSharedAttr(palette, com.android.a.a.g.c);
                array[7] = textStyle4;
                TextStyle textStyle5 = new TextStyle();
                textStyle5.setBold(true);
                textStyle5.setSharedAttr(palette, com.android.a.a.g.c);
                array[4] = textStyle5;
                TextStyle textStyle6 = new TextStyle();
                textStyle6.setBold(true);
                textStyle6.hasColor = true;
                textStyle6.color = com.android.a.a.g.g;
                textStyle6.hasFlagTwo = true;
                textStyle6.hasFlagFour = true;
                textStyle6.hasFlagOne = true;
                // Flags one and four use index 1 while flag two uses index 0. Only flag two is
                // given a color.
                textStyle6.flagFourIndex = 1;
                textStyle6.flagOneIndex = 1;
                textStyle6.flagTwoIndex = 0;
                textStyle6.flagTwoRatio = 0.25f;
                textStyle6.flagFourRatio = 0.25f;
                textStyle6.flagOneRatio = 0.25f;
                textStyle6.flagTwoColor = com.android.a.a.g.c;
                array[2] = textStyle6;
                TextStyle textStyle7 = (TextStyle) textStyle6.clone();
                textStyle7.hasType = true;
                textStyle7.type = 1;
                array[8] = textStyle7;
                TextStyle textStyle8 = new TextStyle();
                textStyle8.setBold(true);
                textStyle8.hasColor = true;
                textStyle8.color = com.android.a.a.g.g;
                textStyle8.hasType = true;
                textStyle8.type = 1;
                array[5] = textStyle8;
                TextStyle textStyle9 = new TextStyle();
                textStyle9.hasColor = true;
                textStyle9.color = com.android.a.a.g.g;
                textStyle9.hasFlagTwo = true;
                textStyle9.hasFlagOne = true;
                textStyle9.flagTwoIndex = 0;
                textStyle9.flagOneIndex = 0;
                textStyle9.flagTwoRatio = 0.25f;
                textStyle9.flagOneRatio = 0.25f;
                textStyle9.flagOneColor = textStyle9.flagTwoColor = com.android.a.a.g.c;
                array[10] = textStyle9;
                TextStyle textStyle10 = (TextStyle) textStyle9.clone();
                textStyle10.hasType = true;
                textStyle10.type = 1;
                array[9] = textStyle10;
                break;
            }
            // Preset 8 shares slots the same way as preset 6: one object for slots 0, 3 and 6, one
            // for 1 and 7, and one for 2 and 8.
            case 8: {
                textStyle.setSharedAttr(palette, com.android.a.a.g.g);
                textStyle.hasColor = true;
                textStyle.color = com.android.a.a.g.c;
                textStyle.setBold(true);
                textStyle.hasFontSize = true;
                textStyle.fontSize = 16.0f;
                array[6] = textStyle;
                array[3] = textStyle;
                array[0] = textStyle;
                TextStyle textStyle2 = new TextStyle();
                textStyle2.setBold(true);
                textStyle2.setSharedAttr(palette, ConstantPool.paletteMaroonLight);
                array[7] = textStyle2;
                array[1] = textStyle2;
                TextStyle textStyle3 = (TextStyle) textStyle2.clone();
                textStyle3.hasFlagTwo = true;
                textStyle3.flagTwoIndex = 0;
                textStyle3.flagTwoRatio = 2.25f;
                array[4] = textStyle3;
                TextStyle textStyle4 = new TextStyle();
                textStyle4.hasFlagOne = true;
                textStyle4.hasFlagFour = true;
                textStyle4.flagOneIndex = 0;
                textStyle4.flagFourIndex = 0;
                textStyle4.flagOneRatio = 0.25f;
                textStyle4.flagFourRatio = 0.25f;
                array[8] = textStyle4;
                array[2] = textStyle4;
                // textStyle5 keeps textStyle4's flag-one and flag-four borders and adds a flag-two
                // border, a shared attribute and a color.
                TextStyle textStyle5 = (TextStyle) textStyle4.clone();
                textStyle5.setSharedAttr(palette, com.android.a.a.g.k);
                textStyle5.hasColor = true;
                textStyle5.color = com.android.a.a.g.c;
                textStyle5.hasFlagTwo = true;
                textStyle5.flagTwoIndex = 0;
                textStyle5.flagTwoRatio = 2.25f;
                textStyle5.flagTwoColor = ConstantPool.paletteGrey150;
                array[5] = textStyle5;
                TextStyle textStyle6 = new TextStyle();
                textStyle6.setSharedAttr(palette, com.android.a.a.g.c);
                array[10] = textStyle6;
                TextStyle textStyle7 = (TextStyle) textStyle6.clone();
                textStyle7.setItalic(true);
                array[9] = textStyle7;
                break;
            }
            // Preset 9 fills all 11 slots. Slots 5 and 8 share one object.
            case 9: {
                textStyle.setBold(true);
                textStyle.hasFontSize = true;
                textStyle.fontSize = 20.0f;
                textStyle.hasFlagTwo = true;
                textStyle.hasFlagFour = true;
                textStyle.flagTwoIndex = 0;
                textStyle.flagFourIndex = 0;
                textStyle.flagTwoRatio = 0.25f;
                textStyle.flagFourRatio = 0.25f;
                textStyle.flagFourColor = textStyle.flagTwoColor = com.android.a.a.g.c;
                array[0] = textStyle;
                TextStyle textStyle2 = (TextStyle) textStyle.clone();
                textStyle2.hasType = true;
                textStyle2.type = 1;
                array[6] = textStyle2;
                // textStyle3 already has hasFlagTwo, index 0 and ratio 0.25f from textStyle2, and
                // it also keeps type 1. Of these lines, only the color assignment changes
                // anything.
                TextStyle textStyle3 = (TextStyle) textStyle2.clone();
                textStyle3.hasFlagTwo = true;
                textStyle3.flagTwoIndex = 0;
                textStyle3.flagTwoRatio = 0.25f;
                textStyle3.flagTwoColor = ConstantPool.paletteOliveDark;
                array[3] = textStyle3;
                TextStyle textStyle4 = new TextStyle();
                textStyle4.setBold(true);
                textStyle4.setSharedAttr(palette, ConstantPool.paletteOliveDark);
                textStyle4.hasColor = true;
                textStyle4.color = com.android.a.a.g.c;
                array[1] = textStyle4;
                TextStyle textStyle5 = (TextStyle) textStyle4.clone();
                textStyle5.hasType = true;
                textStyle5.type = 1;
                array[4] = textStyle5;
                TextStyle textStyle6 = new TextStyle();
                textStyle6.hasFlagFour = true;
                // This flag-four border uses index 1, while the other borders in this preset use
                // index 0.
                textStyle6.flagFourIndex = 1;
                textStyle6.flagFourRatio = 0.25f;
                textStyle6.flagFourColor = ConstantPool.paletteOliveDark;
                array[7] = textStyle6;
                TextStyle textStyle7 = new TextStyle();
                textStyle7.setBold(true);
                textStyle7.hasFlagTwo = true;
                textStyle7.hasFlagFour = true;
                textStyle7.flagTwoIndex = 0;
                textStyle7.flagFourIndex = 0;
                textStyle7.flagFourRatio = 2.25f;
                textStyle7.flagTwoRatio = 0.25f;
                textStyle7.flagTwoColor = com.android.a.a.g.c;
                array[2] = textStyle7;
                TextStyle textStyle8 = (TextStyle) textStyle7.clone();
                textStyle8.hasType = true;
                textStyle8.type = 1;
                array[8] = textStyle8;
                array[5] = textStyle8;
                TextStyle textStyle9 = new TextStyle();
                textStyle9.hasColor = true;
                textStyle9.color = ConstantPool.paletteOliveDark;
                textStyle9.setSharedAttr(palette, com.android.a.a.g.c);
                array[10] = textStyle9;
                TextStyle textStyle10 = (TextStyle) textStyle9.clone();
                textStyle10.hasType = true;
                textStyle10.type = 1;
                array[9] = textStyle10;
                break;
            }
            // In the default preset, three objects fill slots 0 to 2, 3 to 5 and 6 to 8, and slots
            // 9 and 10 have their own. This is the only preset that sets the flag-three fields.
            default: {
                textStyle.hasFlagFour = true;
                textStyle.hasFlagOne = true;
                textStyle.flagFourIndex = 0;
                textStyle.flagOneIndex = 0;
                textStyle.flagFourRatio = 0.25f;
                textStyle.flagOneRatio = 0.25f;
                textStyle.setSharedAttr(palette, com.android.a.a.g.c);
                array[2] = textStyle;
                array[1] = textStyle;
                array[0] = textStyle;
                TextStyle textStyle2 = new TextStyle();
                textStyle2.hasFlagTwo = true;
                textStyle2.flagTwoIndex = 0;
                textStyle2.flagTwoRatio = 0.25f;
                textStyle2.setSharedAttr(palette, com.android.a.a.g.c);
                array[5] = textStyle2;
                array[4] = textStyle2;
                array[3] = textStyle2;
                TextStyle textStyle3 = new TextStyle();
                textStyle3.setSharedAttr(palette, com.android.a.a.g.c);
                array[8] = textStyle3;
                array[7] = textStyle3;
                array[6] = textStyle3;
                TextStyle textStyle4 = new TextStyle();
                textStyle4.hasFlagThree = true;
                textStyle4.hasFlagTwo = true;
                textStyle4.flagThreeIndex = 0;
                textStyle4.flagTwoIndex = 0;
                textStyle4.flagThreeRatio = 0.25f;
                textStyle4.flagTwoRatio = 0.25f;
                array[9] = textStyle4;
                TextStyle textStyle5 = new TextStyle();
                textStyle5.setSharedAttr(palette, com.android.a.a.g.c);
                array[10] = textStyle5;
                break;
            }
        }
        // Every call builds new TextStyle objects, so a caller's edits to one returned array never
        // reach the array from another call. Within one array, several slots can hold the same
        // object. Presets 0 and 2 leave slot 7 null and preset 5 leaves slot 8 null, so callers
        // must allow for null entries.
        return array;
    }

}
