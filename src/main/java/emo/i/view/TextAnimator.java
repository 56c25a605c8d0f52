/*
 * Paints animated text with a font graphics context at a point and scale; one overload also takes
 * start and end bounds.
 */
package emo.i.view;

import emo.commonkit.font.FontGraphics;

import emo.simpletext.model.SimpleAttributeSet;

public interface TextAnimator
{
  public abstract void paintTextAnimation(FontGraphics graphics, float x, float y, float scale, long start, long end, SimpleAttributeSet attributes);
  
  public abstract void paintTextAnimation(FontGraphics graphics, float x, float y, float scale, SimpleAttributeSet attributes);
}
