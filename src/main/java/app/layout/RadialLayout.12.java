package app.layout;

import com.android.a.a.ac;
import emo.editor.control.EditableObject;

public class RadialLayout implements Layout2
{

	/**
	 * Lays children out as a row of vertical strips, each rotated a quarter turn, with an optional
	 * corner shape (child[0]) and a side panel (child[1]). Children are read from getChildNodes();
	 * attached shapes come from getAttachedShapes().
	 */
	private static void layoutRotatedNodes(EditableObject parent) {
		EditableObject[] children = parent.getChildNodes();
		if (children == null || children.length == 0)
			return;
		int nums = children.length;

		float x = parent.getX();
		float y = parent.getY();
		float w = parent.getWidth();
		float h = parent.getHeight();

		// Each cell is 1 unit wide plus a 0.2 gap, with no gap after the last cell. For example, 3
		// children give 3.4 units, so a width of 340 gives x_w = 100.
		double ypars = nums * 1.2 - 0.2;
		float x_w = (float) (w / ypars);

		float y_h_min;
		float x_s;
		float y_s;
		// Cells wider than the parent is tall are limited by the height instead, and the leftover
		// width is split evenly so the row stays centred.
		if (x_w > h) {
			x_s = (w - (float) ypars * h) / 2.0F;
			y_s = 0;
			y_h_min = h;
		} else {
			// When width is the limit, 10% of the spare height goes above and below, and the unit
			// size h becomes the cell width.
			y_s = (float) ((h - x_w) * 0.1);
			x_s = 0;
			y_h_min = h - y_s * 2.0F;
			h = x_w;
		}

		double size = h;
		float x_fill_3 = (float) (0.15 * size);
		float x_fill_5 = (float) (0.85 * size);
		float y_horn_h = (float) (size * 0.3); // 小角
		float x_horn_w = (float) (y_horn_h * 0.66); // 小角宽
		float x_horn_w_fill = (float) (size * 0.2);
		float node_len = y_h_min - x_horn_w;
		float horn_gap = y_horn_h - x_horn_w;
		// Offset so the unrotated box has its centre at (cx + x_fill_3/2, cy + node_len/2). A
		// quarter turn about that centre then fills a column x_fill_3 wide and node_len tall
		// starting at (cx, cy).
		float y_b = (node_len - x_fill_3) / 2.0F;
		float y_top = y_s + x_horn_w;

		if (parent.isLeftToRight()) {// 正向
			for (int len = 0; len < nums; len++) {
				EditableObject child_node = children[len];
				// A null child skips the increments of x_s below, so the next child takes its
				// slot.
				if (child_node == null)
					continue;

				child_node.setRotation(-90);
				float cx = x + x_s;
				float cy = y + y_top;
				child_node.setBounds(cx - y_b, cy + y_b, node_len, x_fill_3);
				child_node.setInsets(0, horn_gap, 0, 0);

				EditableObject[] child = child_node.getAttachedShapes();

				if (child != null && child.length > 0 && child[0] != null) {
					child[0].setRotation(0);
					child[0].setBounds(cx, y + y_s, y_horn_h, y_horn_h);
				}
				// Each cell advances 0.15 + 0.85 + 0.2 units. The side panel starts after the
				// strip's 0.15 units.
				x_s += x_fill_3;
				if (child != null && child.length > 1 && child[1] != null) {
					child[1].setRotation(0);
					child[1].setBounds(x + x_s, cy, x_fill_5, node_len);
					child[1].setInsets(0, horn_gap, 0, 0);
				}
				x_s += x_fill_5 + x_horn_w_fill;
			}
		} else {// 反向
			// Mirrored layout: rx walks leftward from the right edge, with the same insets and
			// sizes.
			float rx = w - x_s;
			for (int len = 0; len < nums; len++) {
				EditableObject child_node = children[len];
				if (child_node == null)
					continue;

				child_node.setRotation(90);
				float sx = x + rx;
				float cy = y + y_top;
				child_node.setBounds(sx - x_fill_3 - y_b, cy + y_b, node_len, x_fill_3);
				child_node.setInsets(0, horn_gap, 0, 0);

				EditableObject[] child = child_node.getAttachedShapes();

				if (child != null && child.length > 0 && child[0] != null) {
					child[0].setRotation(0);
					child[0].setBounds(sx - y_horn_h, y + y_s, y_horn_h, y_horn_h);
				}
				rx -= x_fill_3 + x_fill_5;
				if (child != null && child.length > 1 && child[1] != null) {
					child[1].setRotation(0);
					child[1].setBounds(x + rx, cy, x_fill_5, node_len);
					child[1].setInsets(0, horn_gap, 0, 0);
				}
				rx -= x_horn_w_fill;
			}
		}
	}

	/**
	 * Wraps children into a grid of p.a columns by p.b rows, using the cell size fitCellSize
	 * chooses for these proportions.
	 */
	private void layoutWrappedGrid2(EditableObject parent)
	{
		EditableObject[] children = parent.getChildNodes();
		if (children == null || children.length == 0)
			return;
		int nums = children.length;
		float startX = parent.getX();
		float startY = parent.getY();
		float w = parent.getWidth();
		float h = parent.getHeight();

		ac p = new ac();
		float t = fitCellSize(w, h, nums, 1.06F, 0.08F, 0.16F, p);// 按比例取大值
		double size = t;
		float xw = (float) (1.08 * size);
		int numsx = p.x;
		int numsy = p.y;
		float oksy = (float) (1.06 * size);
		float xh = (float) (1.22 * size);
		float ypos_f = (float) (0.08 * size);
		float inset = (float) (size * 0.077);
		// Centres the grid vertically. The 0.16 added back removes the trailing row gap from the
		// total height.
		float y = (float) ((h - numsy * xh + size * 0.16) / 2.0);
		float sx = t - inset;
		float box_h = (float) (oksy * 0.65);
		float y_box_h = (float) (box_h * 0.43);
		float x = (w - numsx * xw + ypos_f) / 2.0F;
		float msx = (float) (sx * 0.35);

		if (parent.isLeftToRight()) {// 正向
			int iy = 0;
			int ix = 0;
			for (int len = 0; len < nums; len++) {
				// A new row starts every numsx children. A final short row is re-centred on its
				// own count, and that x is then kept.
				if (len != 0 && len % numsx == 0) {
					iy++;
					if (len + numsx > nums)
						x = (w - (nums - len) * xw + ypos_f) / 2.0F;
					ix = 0;
				}
				float cx = ix * xw + x;
				float cy = iy * xh + y;

				EditableObject child_node = children[len];
				if (child_node != null) {
					EditableObject[] child = child_node.getAttachedShapes();
					if (child != null && child.length > 0 && child[0] != null) {
						child[0].setRotation(0);
						child[0].setBounds(startX + cx, startY + cy, sx, box_h);
					}
					child_node.setRotation(0);
					float nx = startX + cx;
					float ny = startY + cy;
					child_node.setBounds(nx, ny + box_h, sx, y_box_h);
					// The right inset keeps text clear of the small badge (child[1]) placed in the
					// cell's bottom-right corner.
					child_node.setInsets(0, 0, msx - inset, 0);

					if (child != null && child.length > 1 && child[1] != null) {
						child[1].setRotation(0);
						child[1].setBounds(nx + t - msx, ny + oksy - msx, msx, msx);
					}
				}

				ix++;
			}
		} else {// 反向
			// The mirrored grid counts cells leftward from the right, so rx is the left edge of
			// the first cell in each row.
			float rx = w - x - sx;
			int iy = 0;
			int ix = 0;

			for (int len = 0; len < nums; len++) {
				if (len != 0 && len % numsx == 0) {
					iy++;
					if (len + numsx > nums)
						rx = w - (w - (nums - len) * xw + ypos_f) / 2.0F - t;
					ix = 0;
				}
				float cx = rx - ix * xw;
				float cy = y + iy * xh;

				EditableObject child_node = children[len];
				if (child_node != null) {
					EditableObject[] child = child_node.getAttachedShapes();
					if (child != null && child.length > 0 && child[0] != null) {
						child[0].setRotation(0);
						child[0].setBounds(startX + cx, startY + cy, sx, box_h);
					}
					child_node.setRotation(0);
					float nx = startX + cx;
					float ny = startY + cy;
					child_node.setBounds(nx, ny + box_h, sx, y_box_h);
					// In the mirrored grid the badge sits at the left, so the inset moves to the
					// left side.
					child_node.setInsets(msx - inset, 0, 0, 0);

					if (child != null && child.length > 1 && child[1] != null) {
						child[1].setRotation(0);
						child[1].setBounds(nx - inset, ny + oksy - msx, msx, msx);
					}
				}

				ix++;
			}
		}

	}


	/**
	 * Each child is a header with its attached shapes stacked beneath it. numsy is the tallest
	 * stack, with a minimum of 1, and it sets the required height.
	 */
	private void layoutNestedGrid(EditableObject parent) // 嵌套式
	{
		EditableObject[] children = parent.getChildNodes();
		if (children == null || children.length == 0)
			return;
		float x = parent.getX();
		float y = parent.getY();
		float w = parent.getWidth();
		float h = parent.getHeight();

		int nums = children.length;
		EditableObject[][] allchild = new EditableObject[nums][];
		int numsy = 1;
		for (int i = 0; i < nums; i++) {
			if (children[i] != null) {
				allchild[i] = children[i].getAttachedShapes();
				if (allchild[i] != null && numsy < allchild[i].length)
					numsy = allchild[i].length;
			} else
				allchild[i] = null;
		}

		// Columns take 1.25 units each, less a 0.1 trailing gap. For example, 4 children give 4.9
		// units.
		float ypars = (float) (nums * 1.25 - 0.1);
		float txy = w / ypars;
		// 这个用来屏幕先适配后，随着重复的次度增加，控件将缩小
		while (true) {
			double unit = txy;
			float xh = (float) (unit * 0.75);
			float yh = (float) (xh * 0.667);
			float xlenth = numsy * yh;
			double t_w = unit * 0.2;
			if ((float) (xlenth + t_w) <= h) {
				float t_2 = txy / 2.0F;
				float box_y = (float) (unit * 0.4);
				float box_w = (float) (unit * 0.85);
				float boxs = (float) (unit * 0.1);
				float head_h = (float) t_w;
				float back_step = (float) (0.65 * unit);
				float back_gap = (float) (unit * 0.6);
				// Left over horizontal and vertical space is halved so the block is centred.
				float max_yh = (w - txy * ypars) / 2.0F;
				float max_xh = (h - (xlenth + head_h)) / 2.0F;
				if (parent.isLeftToRight()) {// 正向
					for (int i = 0; i < nums; i++) {
						if (children[i] != null) {
							children[i].setRotation(0);
							children[i].setBounds(x + max_yh, y + max_xh, t_2, t_2);
						}
						float col = max_yh + box_y;
						if (allchild[i] != null) {
							// A null stack entry still takes its row, so the rows stay aligned by
							// index across columns.
							for (int len = 0; len < allchild[i].length; len++) {
								if (allchild[i][len] == null)
									continue;

								EditableObject t_child = allchild[i][len];
								t_child.setRotation(0);
								t_child.setBounds(x + col, y + (max_xh + head_h + len * yh), xh, yh);
								t_child.setInsets(boxs, 0, 0, 0);
							}
						}
						// The next column starts 0.85 units after this column's stack offset, 1.25
						// units in total.
						max_yh = col + box_w;
					}
				} else {// 反向
					float x_add = w - max_yh - t_2;
					for (int i = 0; i < nums; i++) {
						if (children[i] != null) {
							children[i].setRotation(0);
							children[i].setBounds(x + x_add, y + max_xh, t_2, t_2);
						}
						float col = x_add - back_step;
						if (allchild[i] != null) {
							for (int len = 0; len < allchild[i].length; len++) {
								if (allchild[i][len] == null)
									continue;

								EditableObject t_child = allchild[i][len];
								t_child.setRotation(0);
								t_child.setBounds(x + col, y + (max_xh + head_h + len * yh), xh, yh);
								t_child.setInsets(0, 0, boxs, 0);
							}
						}
						x_add = col - back_gap;
					}
				}
				return;
			}
			txy = (float) (unit * 0.99);
		}
	}


	/**
	 * Full-height columns: the top 30% is the child's header area, given as a bottom inset. The
	 * attached shapes fill the lower 65% as stacked boxes.
	 */
	private void layoutStackedColumns(EditableObject parent)
	{
		EditableObject[] children = parent.getChildNodes();
		if (children == null || children.length == 0)
			return;
		int nums = children.length;
		float x = parent.getX();
		float y = parent.getY();
		float w = parent.getWidth();
		float h = parent.getHeight();

		// Columns are 1 unit plus a 0.075 gap, with no trailing gap. For example, 4 children and w
		// = 845 give t = 200.
		float t = w / (float) (nums * 1.075 - 0.075);
		double hd = h;
		float box_h = (float) (0.65 * hd);
		double td = t;
		float box_w = (float) (0.8 * td);
		float box_x = (float) (1.075 * td);
		float box_b = (float) (td * 0.1);

		float yl = (float) (hd * 0.3);
		float y_bh = h - yl;
		EditableObject child;
		EditableObject[] t_child;

		if (parent.isLeftToRight()) {// 正向
			float sx = 0;
			float sx_t = box_b;
			for (int len = 0; len < nums; len++) {
				child = children[len];
				if (child != null) {
					child.setRotation(0);
					child.setBounds(x + sx, y, t, h);
					child.setInsets(0, 0, 0, y_bh);

					t_child = child.getAttachedShapes();
					if (t_child != null) {
						int t_len = t_child.length;
						// Boxes are 1 unit plus a 0.1 gap. With 3 shapes in 65 px, each box is
						// 65/3.2 ≈ 20.3 px. An empty array gives a negative divisor but places
						// nothing.
						float xk = box_h / (float) (t_len * 1.1 - 0.1);
						float xk_median = yl;
						for (int i = 0; i < t_len; i++) {
							if (t_child[i] != null) {
								t_child[i].setRotation(0);
								t_child[i].setBounds(x + sx_t, y + xk_median, box_w, xk);
							}
							xk_median = (float) (xk_median + xk * 1.1);
						}
					}
				}
				// A null child still advances the column position, so its slot stays empty.
				sx += box_x;
				sx_t = sx + box_b;
			}
		} else {// 反向
			float sx = w - t;
			float sx_t = sx + box_b;
			for (int len = 0; len < nums; len++) {
				child = children[len];
				if (child != null) {
					child.setRotation(0);
					child.setBounds(x + sx, y, t, h);
					child.setInsets(0, 0, 0, y_bh);

					t_child = child.getAttachedShapes();
					if (t_child != null) {
						int t_len = t_child.length;
						float xk = box_h / (float) (t_len * 1.1 - 0.1);
						float xk_median = yl;
						for (int i = 0; i < t_len; i++) {
							if (t_child[i] != null) {
								t_child[i].setRotation(0);
								t_child[i].setBounds(x + sx_t, y + xk_median, box_w, xk);
							}
							xk_median = (float) (xk_median + xk * 1.1);
						}
					}
				}
				sx -= box_x;
				sx_t = sx + box_b;
			}
		}
	}

	private void layoutHeaderRows(EditableObject parent)
	{
		EditableObject[] children = parent.getChildNodes();
		if (children == null || children.length == 0)
			return;

		int nums = children.length;
		float x = parent.getX();
		float y = parent.getY();
		float w = parent.getWidth();
		float h = parent.getHeight();

		double wd = w;
		// Children fill 94% of the width, leaving a 3% margin on each side. Each column is 1 unit
		// plus a 0.1 gap between columns.
		float t = (float) (0.94 * wd / (nums * 1.1 - 0.1));

		double hd = h;
		float box_h = (float) (0.33 * hd);
		float box_h1 = (float) (0.55 * hd);
		float box_w = t;

		float box_x = (float) (wd * 0.03);
		float box_y = (float) (0.06 * hd);
		float box_y1 = (float) (hd * 0.45);
		float t_w_n = (float) (t * 1.1);

		EditableObject child;
		EditableObject[] t_child;
		// The first attached shape of the parent is a background over the top 45%, where the
		// header shapes sit.
		EditableObject[] back = parent.getAttachedShapes();// 背景
		if (back != null && back.length > 0 && back[0] != null) {
			back[0].setRotation(0);
			back[0].setBounds(x, y, w, box_y1);
		}
		if (parent.isLeftToRight()) {// 正向
			float sx = box_x;
			for (int len = 0; len < nums; len++) {
				child = children[len];
				if (child != null) {
					t_child = child.getAttachedShapes();
					if (t_child != null && t_child.length > 0 && t_child[0] != null) {
						t_child[0].setRotation(0);
						t_child[0].setBounds(x + sx, y + box_y, box_w, box_h);
					}
					child.setRotation(0);
					child.setBounds(x + sx, y + box_y1, box_w, box_h1);
				}
				sx += t_w_n;
			}
		} else {// 反向
			float sx = w - box_x - t;
			for (int len = 0; len < nums; len++) {
				child = children[len];
				if (child != null) {
					t_child = child.getAttachedShapes();
					if (t_child != null && t_child.length > 0 && t_child[0] != null) {
						t_child[0].setRotation(0);
						t_child[0].setBounds(x + sx, y + box_y, box_w, box_h);
					}
					child.setRotation(0);
					child.setBounds(x + sx, y + box_y1, box_w, box_h1);
				}
				sx -= t_w_n;
			}
		}
	}


	private void layoutBarsWithHeader(EditableObject parent) {
		EditableObject[] children = parent.getChildNodes();
		if (children == null || children.length == 0)
			return;

		int nums = children.length;
		float x = parent.getX();
		float y = parent.getY();
		float w = parent.getWidth();
		float h = parent.getHeight();

		// Columns are 1 unit plus a 0.03 gap. The square header shape is capped at one third of
		// the height and centred in its column by xk.
		float t = w / (float) (nums * 1.03 - 0.03);
		double hd = h;
		float box_w = (float) (0.333 * hd);
		float ok_w = t > box_w ? box_w : t;

		float box_y = (float) (0.06 * hd);
		float y_le = (float) (hd * 0.2);
		float xk = (t - ok_w) / 2.0F;
		float min_xt = (float) (t * 1.03);

		EditableObject[] detail = parent.getAttachedShapes();// 细节
		if (detail != null && detail.length > 0 && detail[0] != null) {
			detail[0].setRotation(0);
			double wd = w;
			// A detail strip spans 92% of the width, centred, in the band from 80% to 95% of the
			// height.
			detail[0].setBounds((float) (wd * 0.04) + x, (float) (hd * 0.8) + y, (float) (wd * 0.92), (float) (hd * 0.15));
		}

		float xk_de;
		EditableObject child_node;
		if (parent.isLeftToRight()) {// 正向
			xk_de = 0;
			for (int len = 0; len < nums; len++) {
				child_node = children[len];
				if (child_node != null) {
					child_node.setRotation(0);
					child_node.setBounds(x + xk_de, y, t, h);
					child_node.setInsets(0, box_y + box_w, 0, y_le);

					EditableObject[] child_t = child_node.getAttachedShapes();
					if (child_t != null && child_t.length > 0 && child_t[0] != null) {
						child_t[0].setRotation(0);
						child_t[0].setBounds(x + xk, y + box_y, ok_w, box_w);
					}
				}
				xk_de += min_xt;
				xk += min_xt;
			}
		} else {// 反向
			// xk keeps its centring offset, now relative to the rightmost column.
			xk_de = w - t;
			xk = xk + xk_de;
			for (int len = 0; len < nums; len++) {
				child_node = children[len];
				if (child_node != null) {
					child_node.setRotation(0);
					child_node.setBounds(x + xk_de, y, t, h);
					child_node.setInsets(0, box_y + box_w, 0, y_le);

					EditableObject[] child_t = child_node.getAttachedShapes();
					if (child_t != null && child_t.length > 0 && child_t[0] != null) {
						child_t[0].setRotation(0);
						child_t[0].setBounds(x + xk, y + box_y, ok_w, box_w);
					}
				}
				xk_de -= min_xt;
				xk -= min_xt;
			}
		}
	}

	/**
	 * Grid of tiles, each with a small tag shape at its top-left corner, or at its top-right when
	 * mirrored. A tile is size wide and a third of size tall, plus a 10% gap.
	 */
	private static void layoutWrappedTiles(EditableObject parent)
	{
		EditableObject[] children = parent.getChildNodes();
		if (children == null || children.length == 0)
			return;

		int nums = children.length;
		float x = parent.getX();
		float y = parent.getY();
		float w = parent.getWidth();
		float h = parent.getHeight();

		ac p = new ac();
		float t = fitCellSize(w, h, nums, (float)(1.0/3.0), (float)(1.0/30.0), (float)(1.0/30.0), p);//按比例取大值
		double size = t;
		float xw = (float) (3.1 * size / 3.0);
		double x_w = t / 3.0F;
		float xh = (float) (1.1 * x_w);
		int numsx = p.x;
		int numsy = p.y;
		double gap = x_w * 0.1;
		// The added gap removes the trailing row gap when centring vertically.
		float ypar = (float) ((h - numsy * xh + gap) / 2.0);
		float ok_w = (float) (0.96 * size);
		float ok_h = (float) (x_w * 0.9);
		float ypos = (float) ((w - numsx * xw + gap) / 2.0);
		float xh_t = (float) (size * 0.21);
		float xw_t = (float) (size * 0.315);
		float cx = (float) (size * 0.17);

		int iy = 0, ix = 0;
		EditableObject child;
		EditableObject[] t_child;

		if (parent.isLeftToRight()) {
			for (int len = 0; len < nums; len++) {

				// Wrap after numsx tiles. A short last row is re-centred using only its remaining
				// count.
				if (len != 0 && len % numsx == 0) {// 换行
					iy++;
					if (len + numsx > nums)
						ypos = (float) ((w - (nums - len) * xw + size * 0.1) / 2.0);
					ix = 0;
				}

				child = children[len];
				if (child != null) {
					child.setRotation(0);
					float ox = ix * xw;
					float oy = iy * xh;
					child.setBounds(x + ((float) (size * 0.04) + ypos) + ox, y + ((float) gap + ypar) + oy, ok_w, ok_h);
					child.setInsets(cx, 0, 0, 0);

					t_child = child.getAttachedShapes();
					if (t_child != null && t_child.length > 0 && t_child[0] != null) {
						t_child[0].setRotation(0);
						t_child[0].setBounds(x + ypos + ox, y + ypar + oy, xh_t, xw_t);
					}
				}

				ix++;

			}
		} else {
			// Mirrored: rx is the right edge of the row, and tiles are placed at rx - t moving
			// leftward.
			float rx = w - ypos;

			for (int len = 0; len < nums; len++) {
				if (len != 0 && len % numsx == 0) {// 换行
					iy++;
					if (len + numsx > nums)
						rx = w - (float) ((w - (nums - len) * xw + size * 0.1) / 2.0);
					ix = 0;
				}

				child = children[len];
				if (child != null) {
					child.setRotation(0);
					float ox = x + rx - ix * xw;
					float oy = iy * xh;
					child.setBounds(ox - t, y + ((float) gap + ypar) + oy, ok_w, ok_h);
					child.setInsets(0, 0, cx, 0);

					t_child = child.getAttachedShapes();
					if (t_child != null && t_child.length > 0 && t_child[0] != null) {
						t_child[0].setRotation(0);
						t_child[0].setBounds(ox - xh_t, y + ypar + oy, xh_t, xw_t);
					}
				}

				ix++;
			}

		}
	}
}
