package emo.simpletext.layout;

import android.graphics.Canvas;
import emo.doc.model.Document2;
import emo.commonkit.font.FontGraphics;
import emo.commonkit.font.ScaledFontMetrics;

/**
 * Per-run layout hooks that the line layout queries for breaking, tab alignment, extra width,
 * spacing, kerning and leader painting.
 */
public interface TextLayoutEngine
{
  public abstract int getBreakType();

  public abstract boolean isAtomic();

  public abstract byte getTabAlign();

  /** The document grid the line snaps to: 0 none, 1 lines, 2 lines and characters (wp LineView keeps it). */
  public abstract byte getGridType();

  /** The pitch of the document grid's character cells (see getGridType). */
  public abstract float getGridPitch();

  public abstract float getExtraWidth(long position, float x, LayoutContext context, CharAttributes charAttr, Document2 doc);

  public abstract float getCharSpacing(int index);

  public abstract float getKerning(int index, char first, char second, CharStyle style, ScaledFontMetrics metrics, boolean enabled);

  public abstract int getTabStopCount(int index);

  public abstract int getTabStop(int index);

  public abstract float getLeading();

  /**
   * Tells the layout whether the pair at index in text needs spacing adjustment.
   */
  public abstract boolean shouldAdjustPair(char first, char second, int index, String text);

  /**
   * Paints a tab leader of leaderType across width starting at x, y, scaled by zoom.
   */
  public abstract void paintLeader(Canvas canvas, FontGraphics graphics, float x, float y, int width, byte leaderType, short count, byte align, float zoom);

  // The text layout code reaches the engine's methods under several names; each of these is the
  // interface method of the same form.

  /** The extra width at position (see getExtraWidth). */
  default float getCompression(int position, float x, LayoutContext context, CharAttributes charAttr, Document2 doc) {
    return getExtraWidth(position, x, context, charAttr, doc);
  }

  default float getWidthAdjustment(int position, float x, LayoutContext context, CharAttributes charAttr, Document2 doc) {
    return getExtraWidth(position, x, context, charAttr, doc);
  }

  default float getShift(int position, float x, LayoutContext context, CharAttributes charAttr, Document2 doc) {
    return getExtraWidth(position, x, context, charAttr, doc);
  }

  default float getAdjustment(int position, float x, LayoutContext context, CharAttributes charAttr, Document2 doc) {
    return getExtraWidth(position, x, context, charAttr, doc);
  }

  default float getCompressWidth(int position, float x, LayoutContext context, CharAttributes charAttr, Document2 doc) {
    return getExtraWidth(position, x, context, charAttr, doc);
  }

  default float getSpaceShrink(int position, float x, LayoutContext context, CharAttributes charAttr, Document2 doc) {
    return getExtraWidth(position, x, context, charAttr, doc);
  }

  default float getTrailingAt(int position, float x, LayoutContext context, CharAttributes charAttr, Document2 doc) {
    return getExtraWidth(position, x, context, charAttr, doc);
  }

  /** The spacing added after the character at index (see getCharSpacing). */
  default float getExtraSpace(int index) {
    return getCharSpacing(index);
  }

  default float getCharSpace(int index) {
    return getCharSpacing(index);
  }

  default float getSpacingAt(int index) {
    return getCharSpacing(index);
  }

  default float getDistributedSpacing(int index) {
    return getCharSpacing(index);
  }

  /** Whether the pair first, second is spaced (see shouldAdjustPair). */
  default boolean useAsianSpace(char first, char second, int index, String text) {
    return shouldAdjustPair(first, second, index, text);
  }
}
