package emo.ui.defaults;

import com.android.a.a.g;
import com.android.a.a.k;

import emo.commonkit.ConstantPool;
import emo.ebeans.ThemeColors;

/**
 * Every implementer shares these objects, and the arrays are mutable, so changing an element
 * changes it for every user.
 */
public interface AlignNames {
   g background = new g(255, 255, 220);
   k titleFont = new k(ThemeColors.fontFamilyFallback, 1, 14);
   k bodyFont = new k(ThemeColors.fontFamilyFallback, 0, 12);
   k captionFont = new k(ThemeColors.fontFamilyFallback, 1, 12);
   Integer defaultSize = ConstantPool.integerZero;
   Integer smallSize = ConstantPool.internInteger(200);
   Integer mediumSize = ConstantPool.internInteger(300);
   Integer largeSize = ConstantPool.internInteger(150);
   Integer xlargeSize = ConstantPool.internInteger(400);
   Integer minusSize = ConstantPool.internInteger(-30000);
   String[] operatorQuotes = new String[]{"'", "'", "^", "\"", "\\", "'", "^", "'", ""};
   String[] operators = new String[]{"", "+", "-", "*", "/"};
   /**
    * Shared arrays; copy one before changing it locally.
    */
   int[] defaultSpread = new int[]{1, 1};
   int[] zeroSpread = new int[]{0, 0};
   /**
    * The label prefix of each horizontal alignment (0 general ... 7 distributed; 8 for a value that
    * is not text), as a cell's prefix reports it; the same array as operatorQuotes.
    */
   String[] NAMES = operatorQuotes;
}
