/*
 * Pixel sizes derived from the screen DPI (at 96 DPI: 96, 12 and 48), plus straight and curly
 * quote characters.
 */
package emo.format.tables;

import emo.commonkit.MeasureUtil;

public interface DisplayUnits {
   int fullSize = MeasureUtil.screenDpi;
   int eighthSize = (int)(MeasureUtil.screenDpi * 0.125D);
   int scaledSize = (int)(MeasureUtil.screenDpi * 36.0F / 72.0F + 0.5F);
   char[] singleQuotes = new char[]{'\'', '‘', '’'};
   char[] doubleQuotes = new char[]{'"', '“', '”'};
}
