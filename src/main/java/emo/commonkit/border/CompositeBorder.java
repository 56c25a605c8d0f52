/*
 * Extends the four-sided box with extra border lines kept in a map under integer codes; each code
 * chooses a drawing direction and a region of the box. draw paints these extra lines first, then
 * the inherited sides and corners on top, and restores the graphics color afterwards. recycle
 * drops the map entirely, while reset only empties it.
 */
package emo.commonkit.border;

import com.android.a.a.ag;
import com.android.a.a.p;

import java.util.Hashtable;

/**
 * 该类可容纳非四条边线的素材
 */
public class CompositeBorder extends BorderBox2 {

	/**
	 * Lines are looked up by the codes in shapeKeys. When shapes is non-null, shapeKeys must be
	 * non-null too, because drawElements reads its length.
	 */
	private Hashtable<Integer, BorderLine> shapes; //可容纳非四条边线的素材的容器
	/**
	 * Sets the drawing order. Null entries and codes with no stored line are skipped.
	 */
	private Integer[] shapeKeys; //对应可容纳非四条边线的素材容器中的素材的键值
	

	@Override 
	public void recycle() {
		super.recycle();
		if(shapes != null){
			shapes.clear();
			shapes = null;
		}
	}
	
	/**
	 * 繪制容器的素材及邊框
	 */
	@Override
	public void draw(p g, float rx, float by, float lx, float ty, float zoom, ag bounds) {
		com.android.a.a.g oldColor = g.getColor();
		drawElements(g, rx, by, lx, ty, zoom, bounds);
		super.draw(g, rx, by, lx, ty, zoom, bounds);
		g.setColor(oldColor);
	}
	
	/**
	 * 繪制容器的素材
	 * @param rx 容器的左坐標
	 * @param by 容器的上坐標
	 * @param lx 容器的寬度
	 * @param ty 容器的高度
	 * @param zoom 縮放齡
	 */
	protected void drawElements(p g, float rx, float by, float lx, float ty, float zoom, ag bounds){
		if(shapes != null){
			int s = shapeKeys.length;
			for (int i = 0; i < s; i++) {
				// Null keys are skipped before the switch, because switching on a null Integer
				// throws when it is unboxed.
				if(shapeKeys[i] == null){
					continue;
				}
				BorderLine shape = shapes.get(shapeKeys[i]);
				if(shape == null){
					continue;
				}
				float x = 0;
				float y = 0;
				float w = 0;
				float h = 0;
				// Codes pick the full box, a half or a quarter. For lx 100 and ty 60, code 14
				// gives w 50 and h 30 at rx + 50, by + 30, the lower-right quarter. Code 10 starts
				// at the right edge rx + lx with the full width. An unlisted code leaves all four
				// values at 0, and the line is still drawn with position and size 0.
				switch (shapeKeys[i]) {
				case 0:
				case 17:
					shape.setDirection(0);
					x = rx;
					y = by;
					w = lx;
					h = ty;
					break;
				case 1:
					shape.setDirection(2);
					x = rx;
					y = by;
					w = lx;
					h = ty / 2;
					break;
				case 2:
					shape.setDirection(2);
					x = rx;
					y = by;
					w = lx;
					h = ty;
					break;
				case 3:
					shape.setDirection(2);
					x = rx;
					y = by;
					w = lx / 2;
					h = ty;
					break;
				case 4:
					shape.setDirection(1);
					x = rx;
					y = by;
					w = lx;
					h = ty;
					break;
				case 5:
					shape.setDirection(2);
					w = lx / 2;
					x = rx + w;
					y = by;
					h = ty / 2;
					break;
				case 6:
					shape.setDirection(2);
					w = lx / 2;
					x = rx + w;
					y = by;
					h = ty;
					break;
				case 7:
					shape.setDirection(1);
					w = lx / 2;
					x = rx + w;
					y = by;
					h = ty;
					break;
				case 8:
					shape.setDirection(3);
					x = rx;
					y = by;
					w = lx / 2;
					h = ty;
					break;
				case 9:
					shape.setDirection(3);
					x = rx;
					y = by;
					w = lx / 2;
					h = ty / 2;
					break;
				case 10:
					shape.setDirection(1);
					x = rx + lx;
					y = by;
					w = lx;
					h = ty;
					break;
				case 11:
					shape.setDirection(3);
					w = lx / 2;
					x = rx + w;
					y = by;
					h = ty;
					break;
				case 12:
					shape.setDirection(3);
					x = rx;
					y = by;
					w = lx;
					h = ty;
					break;
				case 13:
					shape.setDirection(3);
					x = rx;
					y = by;
					w = lx;
					h = ty / 2;
					break;
				case 14:
					shape.setDirection(3);
					w = lx / 2;
					h = ty / 2;
					x = rx + w;
					y = by + h;
					break;
				case 15:
					shape.setDirection(3);
					h = ty / 2;
					x = rx;
					w = lx;
					y = by + h;
					break;
				case 16:
					shape.setDirection(0);
					h = ty / 2;
					x = rx;
					w = lx;
					y = by + h;
					break;
				case 18:
					shape.setDirection(2);
					h = ty / 2;
					x = rx;
					w = lx;
					y = by + h;
					break;
				case 19:
					shape.setDirection(2);
					h = ty / 2;
					w = lx / 2;
					y = by + h;
					x = rx;
					break;
				default:
					break;
				}
				shape.draw(g, x, y, w, h, zoom, bounds);
			}
		}
	}

	/**
	 * 重置该类，将所有属性还原为初始状态。
	 */
	@Override
	public void reset() {
		// The map object is kept for reuse here, unlike recycle, which drops it; shapeKeys is left
		// unchanged in both.
		super.reset();
		if(shapes != null){
			shapes.clear();
		}
	}


}
