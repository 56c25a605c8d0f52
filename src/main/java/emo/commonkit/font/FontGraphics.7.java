package emo.commonkit.font;

import com.android.a.a.ah;
import com.android.a.a.d.i;
import com.android.a.a.e_2;
import com.android.a.a.q;
import emo.commonkit.pool.PooledItem;
import emo.simpletext.layout.CharStyle;

/**
 * The drawing calls in this method go through mGraphics, not through this object's own q methods.
 */
public class FontGraphics extends q implements PooledItem, ShapeContentWriter {

	q mGraphics;

	/**
	 * This field starts as CharStyle.DEFAULT, and its borderStyle picks the underline style.
	 */
	private CharStyle fontAttrs = CharStyle.DEFAULT;

	/**
	 * The font size used to move the underline off the text's start coordinate.
	 */
	private int fontSize;

	/**
	 * Draws the underline selected by fontAttrs.borderStyle for a run of the given length.
	 * Horizontal text draws along x from (x, y). Vertical text draws along y, with the line offset
	 * in x. The start point is scaled by scalex and scaley, but the length is scaled by scalex in
	 * both directions.
	 */
	private void drawUnderline0(float x, float y, int width, boolean vert, float scalex, float scaley) {// 绘制下划线
		int dx = (int) (x * scalex), dy = (int) (y * scaley);
		int ascent = getOriginalAscent();
		// The unit for every size below is ascent / 14, with integer division. An ascent of 28
		// gives spacing 2, dashLen 4, underScoreDashLen 14, underlineWidth 1.52 and
		// doublelineWidth 1.8. Any ascent under 14 gives spacing 0.
		int spacing = ascent / 14;

		// This compound assignment narrows back to int and drops the fraction. A width of 10 with
		// scalex 1.5 gives 15, and 0.9 * 7 = 6.3 gives 6.
		width *= scalex;

		// Dash lengths are taken from spacing before spacing is raised to 1, so each one carries
		// its own floor of 1. With ascent 10, dashLen and underScoreDashLen are both 1.
		float underScoreDashLen = spacing * 7;
		if (underScoreDashLen < 1f) {
			underScoreDashLen = 1f;
		}

		float dashLen = spacing * 2;
		if (dashLen < 1f) {
			dashLen = 1f;
		}

		// From here on spacing is at least 1. Wave amplitudes and double-line gaps therefore never
		// collapse to 0, and an ascent of 10 gives underlineWidth 0.76 and doublelineWidth 1.5.
		if (spacing < 1)
			spacing = 1;

		float underlineWidth = spacing;
		underlineWidth *= 0.76f;

		float doublelineWidth = spacing;
		doublelineWidth *= 0.9f;
		if (doublelineWidth < 1.5f) {
			doublelineWidth = 1.5f;
		}

		float ffontsize = fontSize;
		// Only the coordinate across the line is moved from the font size. In vertical text that
		// is x, otherwise y.
		if (vert) {
			dx = (int) resetXAxisFromFont(ffontsize, dx);
		} else {
			dy = (int) resetYAxisFromFont(ffontsize, dy);
		}

		// Every case that replaces the stroke puts this one back before it returns, so the
		// caller's stroke is left as it was.
		ah old = null;

		// Only styles 2 through 17 draw anything. Every other value returns without drawing.
		byte lineStyle = fontAttrs.borderStyle;
		if (!vert) {

			switch (lineStyle) {
				case 2: {// 绘制单下划线
					// 线宽不大于1时沿用当前画笔
					if (underlineWidth > 1f) {
						// The stroke is saved only under the same condition that later restores
						// it. The two tests must stay identical, or setStroke(null) would be
						// called.
						old = mGraphics.getStroke();
						e_2 stroke = FontCache.getPaintFont(lineStyle, underlineWidth, null);
						mGraphics.setStroke(stroke);
					}
					// The stroke width is rounded half up, and the ends are pulled inward so a
					// stroke this wide stays inside [dx, dx + width]. With iw 3, off is 1 and the
					// line runs from dx + 1 to dx + width - 2. With iw 2, it runs from dx + 1 to
					// dx + width - 1.
					int iw = (int) (underlineWidth + 0.5);
					int off = iw / 2;
					int _x1 = dx + off;
					int _x2 = dx + width - ((iw % 2 == 0) ? off : off + 1);
					drawStyleLine4Other(_x1, dy, _x2, dy, underlineWidth, false);

					if (underlineWidth > 1f) {
						mGraphics.setStroke(old);
					}
					return;
				}
				case 3: {// 绘制双下划线
					if (underlineWidth > 1f) {
						old = mGraphics.getStroke();
						e_2 stroke = FontCache.getPaintFont(lineStyle, underlineWidth, null);
						mGraphics.setStroke(stroke);
					}
					int iw = (int) (underlineWidth + 0.5);
					int off = iw / 2;
					// The first line is drawn one pixel above the baseline. The second is spacing
					// + 1 below it, so spacing 2 puts the lines at dy - 1 and dy + 2.
					int _y1 = dy - 1;
					int _x1 = dx + off;
					int _x2 = dx + width - ((iw % 2 == 0) ? off : off + 1);
					drawStyleLine4Other(_x1, _y1, _x2, _y1, underlineWidth, false);
					int _y2 = _y1 + (spacing + 1);
					drawStyleLine4Other(_x1, _y2, _x2, _y2, underlineWidth, false);

					if (underlineWidth > 1f) {
						mGraphics.setStroke(old);
					}
					return;
				}
				case 4: {// 绘制粗下划线
					old = mGraphics.getStroke();
					e_2 stroke = FontCache.getPaintFont(lineStyle, doublelineWidth, null);

					mGraphics.setStroke(stroke);
					int iw = (int) (doublelineWidth + 0.5);
					int off = iw / 2;
					int _x1 = dx + off;
					int _x2 = dx + width - ((iw % 2 == 0) ? off : off + 1);
					drawStyleLine4Other(_x1, dy, _x2, dy, doublelineWidth, false);

					mGraphics.setStroke(old);
					return;
				}
				case 5:// 绘制点虚线
				{
					old = mGraphics.getStroke();
					e_2 ul_dash = FontCache.getPaintFont(lineStyle, underlineWidth, new float[]{dashLen, dashLen});
					mGraphics.setStroke(ul_dash);
					int iw = (int) (underlineWidth + 0.5);
					int off = iw / 2;
					int _x1 = dx + off;
					int _x2 = dx + width - (iw % 2 == 0 ? off : off + 1);
					drawStyleLine4Other(_x1, dy, _x2, dy, 0, false);
					mGraphics.setStroke(old);
					return;
				}
				case 6://重度点线
				{
					old = mGraphics.getStroke();
					// The heavy dots are spacing * 2.7 long, with a floor of 1. Spacing 2 gives
					// 5.4.
					float mm = spacing * 2.7f;
					if (mm < 1f)
						mm = 1f;
					e_2 ul_dash = FontCache.getPaintFont(lineStyle, doublelineWidth, new float[]{mm, mm});
					mGraphics.setStroke(ul_dash);
					int iw = (int) (doublelineWidth + 0.5);
					int off = iw / 2;
					int _x1 = dx + off;
					int _x2 = dx + width - (iw % 2 == 0 ? off : off + 1);
					drawStyleLine4Other(_x1, dy, _x2, dy, 0, false);
					mGraphics.setStroke(old);
					return;
				}
				case 7:// 绘制虚线
				{
					old = mGraphics.getStroke();
					// The dash is four dot lengths on and two off. dashLen 4 gives 16 and 8.
					e_2 ul_bold = FontCache.getPaintFont(lineStyle, underlineWidth, new float[]{dashLen * 4, dashLen * 2});
					mGraphics.setStroke(ul_bold);
					int wwide = (int) (underlineWidth + 0.5);
					int off = wwide / 2;
					int _x1 = dx + off;
					int _x2 = dx + width - (wwide % 2 == 0 ? off : off + 1);
					drawStyleLine4Other(_x1, dy, _x2, dy, 0, false);

					mGraphics.setStroke(old);
					return;
				}
				case 8:// 粗虚线
				{
					old = mGraphics.getStroke();
					e_2 ul_bold = FontCache.getPaintFont(lineStyle, doublelineWidth, new float[]{dashLen * 4, dashLen * 2});
					mGraphics.setStroke(ul_bold);
					int wwide = (int) (doublelineWidth + 0.5);
					int off = wwide / 2;
					int _x1 = dx + off;
					int _x2 = dx + width - (wwide % 2 == 0 ? off : off + 1);
					drawStyleLine4Other(_x1, dy, _x2, dy, 0, false);

					mGraphics.setStroke(old);
					return;
				}
				case 9:// 长虚线
				{
					old = mGraphics.getStroke();
					// The long dash is spacing * 15 on and dashLen * 4 off. Spacing 2 gives 30 on
					// and 16 off.
					float len = spacing * 15f;
					e_2 ul_bold = FontCache.getPaintFont(lineStyle, underlineWidth, new float[]{len, dashLen * 4f});
					mGraphics.setStroke(ul_bold);
					int wwide = (int) (underlineWidth + 0.5);
					int off = wwide / 2;
					int _x1 = dx + off;
					int _x2 = dx + width - (wwide % 2 == 0 ? off : off + 1);
					drawStyleLine4Other(_x1, dy, _x2, dy, 0, false);

					mGraphics.setStroke(old);
					return;
				}
				case 10:// 粗长虚线
				{
					old = mGraphics.getStroke();
					float len = spacing * 15f;
					e_2 ul_bold = FontCache.getPaintFont(lineStyle, doublelineWidth, new float[]{len, dashLen * 4f});
					mGraphics.setStroke(ul_bold);
					int wwide = (int) (doublelineWidth + 0.5);
					int off = wwide / 2;
					int _x1 = dx + off;
					int _x2 = dx + width - (wwide % 2 == 0 ? off : off + 1);
					drawStyleLine4Other(_x1, dy, _x2, dy, 0, false);

					mGraphics.setStroke(old);
					return;
				}
				case 11://点划线
				{
					old = mGraphics.getStroke();
					// The dash-dot pattern is dot, gap, dash, gap. dashLen 4 gives 4, 4, 16, 4.
					e_2 ul_bold = FontCache.getPaintFont(lineStyle, underlineWidth, new float[]{dashLen * 1f, dashLen * 1f, dashLen * 4f, dashLen * 1f});
					mGraphics.setStroke(ul_bold);
					int wwide = (int) (underlineWidth + 0.5);
					int off = wwide / 2;
					int _x1 = dx + off;
					int _x2 = dx + width - (wwide % 2 == 0 ? off : off + 1);
					drawStyleLine4Other(_x1, dy, _x2, dy, 0, false);

					mGraphics.setStroke(old);
					return;
				}
				case 12://重点划线
				{
					old = mGraphics.getStroke();
					e_2 ul_bold = FontCache.getPaintFont(lineStyle, doublelineWidth, new float[]{dashLen * 1f, dashLen * 1f, dashLen * 4f, dashLen * 1f});
					mGraphics.setStroke(ul_bold);
					int wwide = (int) (doublelineWidth + 0.5);
					int off = wwide / 2;
					int _x1 = dx + off;
					int _x2 = dx + width - (wwide % 2 == 0 ? off : off + 1);
					drawStyleLine4Other(_x1, dy, _x2, dy, 0, false);

					mGraphics.setStroke(old);
					return;
				}
				case 13://双点划线
				{
					old = mGraphics.getStroke();
					// The double dash-dot pattern is two dots followed by one long dash. dashLen 4
					// and underScoreDashLen 14 give 4, 4, 4, 4, 14, 4.
					e_2 ul_bold = FontCache.getPaintFont(lineStyle, underlineWidth, new float[]{dashLen, dashLen, dashLen, dashLen, underScoreDashLen, dashLen});
					mGraphics.setStroke(ul_bold);
					int wwide = (int) (underlineWidth + 0.5);
					int off = wwide / 2;
					int _x1 = dx + off;
					int _x2 = dx + width - (wwide % 2 == 0 ? off : off + 1);
					drawStyleLine4Other(_x1, dy, _x2, dy, 0, false);

					mGraphics.setStroke(old);
					return;
				}
				case 14://重双点划线
				{
					old = mGraphics.getStroke();
					e_2 ul_bold = FontCache.getPaintFont(lineStyle, doublelineWidth, new float[]{dashLen, dashLen, dashLen, dashLen, underScoreDashLen, dashLen});
					mGraphics.setStroke(ul_bold);
					int wwide = (int) (doublelineWidth + 0.5);
					int off = wwide / 2;
					int _x1 = dx + off;
					int _x2 = dx + width - (wwide % 2 == 0 ? off : off + 1);
					drawStyleLine4Other(_x1, dy, _x2, dy, 0, false);

					mGraphics.setStroke(old);
					return;
				}
				case 15: {// 绘制单波浪线
					int _width = dx + width;
					int center = spacing;
					// 每6像素画一个波峰, 最后不足的部分按比例截短
					for (int _x1 = dx; _x1 < _width; _x1 += 6) {
						int _hw = _x1 + 3;
						if (_hw >= _width) {
							mGraphics.drawLine(_x1, dy, _width, (_hw - _width) * center / 3 + dy);
						} else {
							int _x2 = _x1 + 6;
							int _y = dy + center;
							int _d;
							drawStyleLine4Other(_x1, dy, _hw, _y, 0, false);
							if (_x2 >= _width) {
								_d = dy + (_x2 - _width) * center / 3;
								_x2 = _width;
							} else {
								_d = dy;
							}
							drawStyleLine4Other(_hw, _y, _x2, _d, 0, false);
						}
					}
					return;
				}
				case 16: {// 绘制粗波浪线
					old = mGraphics.getStroke();
					// The thick wave uses a fixed stroke width of 2 whatever the font size.
					e_2 sw = FontCache.getPaintFont(lineStyle, 2, null);

					mGraphics.setStroke(sw);

					int _width = dx + width;
					int center = spacing;
					for (int _x1 = dx; _x1 < _width; _x1 += 6) {
						int _hw = _x1 + 3;
						if (_hw >= _width) {
							int _y = dy + (_hw - _width) * center / 3;
							drawStyleLine4Other(_x1, dy, _width, _y, 0, false);
						} else {
							int _x2 = _x1 + 6;
							int _y = dy + center;
							int _d;
							drawStyleLine4Other(_x1, dy, _hw, _y, 0, false);
							if (_x2 >= _width) {
								_d = dy + (_x2 - _width) * center / 3;
								_x2 = _width;
							} else {
								_d = dy;
							}
							drawStyleLine4Other(_hw, _y, _x2, _d, 0, false);
						}
					}
					mGraphics.setStroke(old);
					return;
				}
				case 17: {// 绘制双波浪线
					i path = new i();
					// The amplitude of the double wave comes from the underline width, not from
					// spacing. Width 1.52 gives (int)1.01 = 1, and width 0.76 gives 0, which is
					// raised to 1. Since size is 2 or 3 times center, it is at least 2 and the
					// width / size divisions below cannot divide by zero.
					int center = (int) ((0.5f + underlineWidth) / 2f);
					if (center < 1) center = 1;
					int size, hh;

					if (underlineWidth < 1) {
						size = center * 2;
						hh = center * 2;
					} else {
						size = center * 3;
						hh = center * 3;
					}

					int _y = dy + (spacing - 1 - center);
					int _width = dx + width;

					path.a(dx, _y);
					int _x1 = dx;
					// The wave alternates a step down by hh with a step back up to _y, each size
					// pixels wide, until it reaches _width.
					while (_x1 < _width) {
						int _x2 = _x1 + size;
						if (_x2 > _width) {
							// rest is width modulo size and shortens the final partial stroke.
							// With width 20 and size 3, rest is 2, so k is 4 for a thick line and
							// 1 for a thin one.
							int rest = width - size * (width / size);
							int k = underlineWidth < 1 ? rest / 2 : rest * 2;
							path.b(_width, _y + k);
							break;
						}
						path.b(_x2, _y + hh);

						_x1 = _x2 + size;
						if (_x1 > _width) {
							int rest = width - size * (width / size);
							int k = underlineWidth < 1 ? rest / 2 : rest * 2;
							path.b(_width, _y + center * 2 - k);
							break;
						}
						path.b(_x1, _y);
					}

					int down;
					int _y2;
					if (underlineWidth < 1) {
						down = center * 2;
						// The second wave sits above the first, 3 * center higher, plus 1 more
						// pixel for the wider setting. Both waves go into one path, which is drawn
						// once.
						_y2 = _y - center * 3;
					} else {
						down = center * 3;
						_y2 = _y - (center * 3 + 1);
					}
					path.a(dx, _y2);
					_x1 = dx;
					while (_x1 < _width) {
						int _x2 = _x1 + size;
						if (_x2 > _width) {
							int rest = width - size * (width / size);
							path.b(_width, _y2 + (underlineWidth < 1 ? rest / 2 : rest * 2));
							break;
						}
						path.b(_x2, _y2 + down);

						_x1 = _x2 + size;
						if (_x1 > _width) {
							int rest = width - size * (width / size);
							path.b(_width, _y2 + center * 2 - (underlineWidth < 1 ? rest / 2 : rest * 2));
							break;
						}
						path.b(_x1, _y2);
					}

					mGraphics.draw(path);
					return;
				}
				default:
					return;
			}
		} else {//vertical
			switch (lineStyle) {
				case 2: {// 绘制单下划线
					if (underlineWidth > 1f) {
						old = mGraphics.getStroke();
						e_2 stroke = FontCache.getPaintFont(lineStyle, underlineWidth, null);
						mGraphics.setStroke(stroke);
					}
					int iw = (int) (underlineWidth + 0.5);
					int off = iw / 2;
					int _y1 = dy + off;
					int _y2 = dy + width - ((iw % 2 == 0) ? off : off + 1);
					drawStyleLine4Other(dx, _y1, dx, _y2, underlineWidth, true);

					if (underlineWidth > 1f) {
						mGraphics.setStroke(old);
					}
					return;
				}
				case 3: {// 绘制双下划线
					if (underlineWidth > 1f) {
						old = mGraphics.getStroke();
						e_2 stroke = FontCache.getPaintFont(lineStyle, underlineWidth, null);
						mGraphics.setStroke(stroke);
					}
					int iw = (int) (underlineWidth + 0.5);
					int off = iw / 2;
					int _y1 = dy + off;
					int _y2 = dy + width - ((iw % 2 == 0) ? off : off + 1);
					drawStyleLine4Other(dx, _y1, dx, _y2, underlineWidth, true);
					// In vertical text the second line goes spacing + 1 to the left of dx.
					int _x2 = dx - (spacing + 1);
					drawStyleLine4Other(_x2, _y1, _x2, _y2, underlineWidth, true);

					if (underlineWidth > 1f) {
						mGraphics.setStroke(old);
					}
					return;
				}
				case 4: {// 绘制粗下划线
					old = mGraphics.getStroke();
					e_2 stroke = FontCache.getPaintFont(lineStyle, doublelineWidth, null);

					mGraphics.setStroke(stroke);
					int iw = (int) (doublelineWidth + 0.5);
					int off = iw / 2;
					int _y1 = dy + off;
					int _y2 = dy + width - ((iw % 2 == 0) ? off : off + 1);
					drawStyleLine4Other(dx, _y1, dx, _y2, doublelineWidth, true);

					mGraphics.setStroke(old);

					return;
				}
				case 5:// 绘制点虚线
				{
					old = mGraphics.getStroke();

					// Vertical dots are spacing * 0.7 long, with a floor of 1. Spacing 2 gives
					// 1.4.
					float a = spacing * 0.7f;
					if (a < 1f)
						a = 1f;
					e_2 ul_dash = FontCache.getPaintFont(lineStyle, underlineWidth, new float[]{a, a});

					mGraphics.setStroke(ul_dash);
					int iw = (int) (underlineWidth + 0.5);
					int off = iw / 2;
					int _y1 = dy + off;
					int _y2 = dy + width - ((iw % 2 == 0) ? off : off + 1);
					drawStyleLine4Other(dx, _y1, dx, _y2, 0, true);

					mGraphics.setStroke(old);
					return;
				}
				case 6://重度点线
				{
					old = mGraphics.getStroke();
					float a = 1f;
					if (spacing >= 1)
						a = spacing;
					e_2 ul_dash = FontCache.getPaintFont(lineStyle, doublelineWidth, new float[]{a, a});

					mGraphics.setStroke(ul_dash);
					int iw = (int) (doublelineWidth + 0.5);
					int off = iw / 2;
					int _y1 = dy + off;
					int _y2 = dy + width - ((iw % 2 == 0) ? off : off + 1);
					drawStyleLine4Other(dx, _y1, dx, _y2, 0, true);

					mGraphics.setStroke(old);
					return;
				}
				case 7:// 绘制虚线
				{
					old = mGraphics.getStroke();
					e_2 ul_dash = FontCache.getPaintFont(lineStyle, underlineWidth, new float[]{dashLen * 4f, dashLen * 2f});

					mGraphics.setStroke(ul_dash);
					int iw = (int) (underlineWidth + 0.5);
					int off = iw / 2;
					int _y1 = dy + off;
					int _y2 = dy + width - ((iw % 2 == 0) ? off : off + 1);
					drawStyleLine4Other(dx, _y1, dx, _y2, 0, true);

					mGraphics.setStroke(old);
					return;
				}
				case 8:// 粗虚线
				{
					old = mGraphics.getStroke();
					e_2 ul_dash = FontCache.getPaintFont(lineStyle, doublelineWidth, new float[]{dashLen * 4f, dashLen * 2f});

					mGraphics.setStroke(ul_dash);
					int iw = (int) (doublelineWidth + 0.5);
					int off = iw / 2;
					int _y1 = dy + off;
					int _y2 = dy + width - ((iw % 2 == 0) ? off : off + 1);
					drawStyleLine4Other(dx, _y1, dx, _y2, 0, true);

					mGraphics.setStroke(old);
					return;
				}
				case 9: {
					old = mGraphics.getStroke();
					e_2 ul_dash = FontCache.getPaintFont(lineStyle, underlineWidth, new float[]{dashLen * 4f, dashLen * 2f});

					mGraphics.setStroke(ul_dash);
					int iw = (int) (underlineWidth + 0.5);
					int off = iw / 2;
					int _y1 = dy + off;
					int _y2 = dy + width - ((iw % 2 == 0) ? off : off + 1);
					drawStyleLine4Other(dx, _y1, dx, _y2, 0, true);

					mGraphics.setStroke(old);
					return;
				}
				case 10://重长虚线下划线
				{
					old = mGraphics.getStroke();
					e_2 ul_bold = FontCache.getPaintFont(lineStyle, doublelineWidth, new float[]{spacing * 15f, dashLen * 4f});

					mGraphics.setStroke(ul_bold);
					int iw = (int) (doublelineWidth + 0.5);
					int off = iw / 2;
					int _y1 = dy + off;
					int _y2 = dy + width - ((iw % 2 == 0) ? off : off + 1);
					drawStyleLine4Other(dx, _y1, dx, _y2, 0, true);

					mGraphics.setStroke(old);
					return;
				}
				case 11://点划线
				{
					old = mGraphics.getStroke();
					e_2 ul_bold = FontCache.getPaintFont(lineStyle, underlineWidth, new float[]{dashLen * 1f, dashLen * 1f, dashLen * 4f, dashLen * 1f});

					mGraphics.setStroke(ul_bold);
					int iw = (int) (underlineWidth + 0.5);
					int off = iw / 2;
					int _y1 = dy + off;
					int _y2 = dy + width - ((iw % 2 == 0) ? off : off + 1);
					drawStyleLine4Other(dx, _y1, dx, _y2, 0, true);

					mGraphics.setStroke(old);
					return;
				}
				case 12://重点划线下划线
				{
					old = mGraphics.getStroke();
					e_2 ul_bold = FontCache.getPaintFont(lineStyle, doublelineWidth, new float[]{dashLen * 1f, dashLen * 1f, dashLen * 4f, dashLen * 1f});

					mGraphics.setStroke(ul_bold);
					int iw = (int) (doublelineWidth + 0.5);
					int off = iw / 2;
					int _y1 = dy + off;
					int _y2 = dy + width - ((iw % 2 == 0) ? off : off + 1);
					drawStyleLine4Other(dx, _y1, dx, _y2, 0, true);

					mGraphics.setStroke(old);
					return;
				}
				case 13://双点画线
				{
					old = mGraphics.getStroke();
					e_2 ul_bold = FontCache.getPaintFont(lineStyle, underlineWidth, new float[]{dashLen, dashLen, dashLen, dashLen, underScoreDashLen, dashLen});

					mGraphics.setStroke(ul_bold);
					int iw = (int) (underlineWidth + 0.5);
					int off = iw / 2;
					int _y1 = dy + off;
					int _y2 = dy + width - ((iw % 2 == 0) ? off : off + 1);
					drawStyleLine4Other(dx, _y1, dx, _y2, 0, true);

					mGraphics.setStroke(old);
					return;
				}
				case 14://重双点画线下划线
				{
					old = mGraphics.getStroke();
					e_2 ul_bold = FontCache.getPaintFont(lineStyle, doublelineWidth, new float[]{dashLen, dashLen, dashLen, dashLen, underScoreDashLen, dashLen});

					mGraphics.setStroke(ul_bold);
					int iw = (int) (doublelineWidth + 0.5);
					int off = iw / 2;
					int _y1 = dy + off;
					int _y2 = dy + width - ((iw % 2 == 0) ? off : off + 1);
					drawStyleLine4Other(dx, _y1, dx, _y2, 0, true);

					mGraphics.setStroke(old);
					return;
				}
				case 15: {// 绘制单波浪线
					int _height = dy + width;
					int center = spacing;
					for (int _y1 = dy; _y1 < _height; _y1 += 6) {
						int _hh = _y1 + 3;
						if (_hh >= _height) {
							mGraphics.drawLine(dx, _y1, (_hh - _height) * center / 3 + dx, _height);
						} else {
							int _y2 = _y1 + 6;
							int _x = dx + center;
							int _d;
							drawStyleLine4Other(dx, _y1, _x, _hh, 0, true);
							if (_y2 >= _height) {
								_d = dx + (_y2 - _height) * center / 3;
								_y2 = _height;
							} else {
								_d = dx;
							}
							drawStyleLine4Other(_x, _hh, _d, _y2, 0, true);
						}
					}
					return;
				}
				case 16: {// 绘制粗波浪线
					old = mGraphics.getStroke();
					e_2 sw = FontCache.getPaintFont(lineStyle, 2, null);

					mGraphics.setStroke(sw);

					int _height = dy + width;
					int center = spacing;
					for (int _y1 = dy; _y1 < _height; _y1 += 6) {
						int _hh = _y1 + 3;
						if (_hh >= _height) {
							mGraphics.drawLine(dx, _y1, (_hh - _height) * center / 3 + dx, _height);
						} else {
							int _y2 = _y1 + 6;
							int _x = dx + center;
							int _d;
							drawStyleLine4Other(dx, _y1, _x, _hh, 0, true);
							if (_y2 >= _height) {
								_d = dx + (_y2 - _height) * center / 3;
								_y2 = _height;
							} else {
								_d = dx;
							}
							drawStyleLine4Other(_x, _hh, _d, _y2, 0, true);
						}
					}
					mGraphics.setStroke(old);
					return;
				}
				case 17: {// 绘制双波浪线
					i path = new i();
					int center = (int) ((0.5f + underlineWidth) / 2f);
					if (center < 1) center = 1;
					int size, hh;

					if (underlineWidth < 1) {
						hh = center * 2;
						size = center * 2;
					} else {
						hh = center * 3;
						size = center * 3;
					}

					int _height = dy + width;

					path.a(dx, dy);
					int _y1 = dy;
					while (_y1 < _height) {
						int _y2 = _y1 + size;
						if (_y2 > _height) {
							int rest = width - size * (width / size);
							path.b((underlineWidth < 1 ? rest / 2 : rest * 2) + dx, _height);
							break;
						}
						path.b(dx + hh, _y2);

						_y1 = _y2 + size;
						if (_y1 > _height) {
							int _dy1K = width / size;
							if (underlineWidth < 1) {
								int half = hh / 2;
							}
							path.b(center * 2 + dx - hh, _height);
							break;
						}
						path.b(dx, _y1);
					}

					int down;
					int _x;
					if (underlineWidth < 1) {
						down = center * 2;
						_x = dx - center * 3;
					} else {
						down = center * 3;
						_x = dx - (center * 3 + 1);
					}
					path.a(_x, dy);
					_y1 = dy;
					while (_y1 < _height) {
						int _y2 = _y1 + size;
						if (_y2 > _height) {
							int rest = width - size * (width / size);
							path.b(_x + (underlineWidth < 1 ? rest / 2 : rest * 2), _height);
							break;
						}
						path.b(_x + down, _y2);

						_y1 = _y2 + size;
						if (_y1 > _height) {
							int rest = width - size * (width / size);
							path.b(_x + center * 2 - (underlineWidth < 1 ? rest / 2 : rest * 2), _height);
							break;
						}
						path.b(_x, _y1);
					}

					mGraphics.draw(path);
					return;
				}
				default:
					return;
			}
		}
	}
}
