/*
 * Nine points converted to pixels through MeasureUtil.pixelsPerPoint, computed once.
 */
package emo.ui.metrics;

import emo.commonkit.MeasureUtil;

public interface LayoutConstants2 {
   float scaledWidth = MeasureUtil.pixelsPerPoint * 9.0F * 1.0F;
}
