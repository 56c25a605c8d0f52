/*
 * Draws a dashed guide line across the document at a ruler position. setView must run first, since
 * every other method reads view and info. setActive switches the line on or off by giving the
 * painter to the word, or clearing it, and repainting; setPosition moves the line. In app type 2,
 * when the word sits in a ViewController of that type, painting goes through paintSlideViewRuler
 * instead.
 */
package emo.wp.ruler;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.android.a.a.ac;
import com.android.a.a.ae;
import com.android.a.a.ah;
import com.android.a.a.e_2;
import com.javax.swing.SwingUtilities;

import emo.editor.control.ViewController;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontGraphics;
import emo.main.MainApp;
import emo.simpletext.control.STWord;

public class RulerPainter2{
	public final static e_2 DASH_EFFECT = FontCache.getPaintFont(6,1.0f,new float[]{2,2});
	private RulerView view;
	private RulerInfo info; 
	private int position;
	private boolean visible;	
	private Paint paint = new Paint();
	private ae clipRect;
	private int orientation;
	
	public RulerPainter2(int type){
		clipRect = new ae();
		orientation = type;
		
	}

	private ae getVisibleArea(ae r) {
		return info.getWord().getVisibleRect();
	}

	public void setOrigin(int x) {
		position = x;
	}

	public void draw(Canvas canvas) {
		FontGraphics g = FontGraphics.createGraphics(info.getWord().getContext(), canvas, paint);
		// XOR mode means drawing the same line twice erases it.
		g.setXORMode(com.android.a.a.g.a);
		drawGuide(g, position);
		g.setPaintMode();
		g.dispose();
	}

	public void drawGuide(com.android.a.a.p g2, int off) {
		// 减去滚动距离，支持滚动后跟随显示
		if((info.unitType & 0x80) != 0){
			off = (int) (off - info.scrollOffset);
		}
		com.android.a.a.q g = (com.android.a.a.q) g2;
		com.android.a.a.g oc = g.getColor();
		ah oldStroke = g.getStroke();	
		g.setStroke(DASH_EFFECT);
		clipRect = info.getWord().getVisibleRect();
		g.setColor(com.android.a.a.g.h_3);
		// Orientation 0 draws a vertical line over the visible height, and any other value a
		// horizontal line over the visible width. A unitType of exactly 128 uses off as it is,
		// without converting it from ruler to word coordinates.
		if (orientation == 0) {
			if (view.getERulerInfo().unitType != 128) {
				ac p = SwingUtilities.convertPoint(view, off, 0, info.getWord());
				g.drawLine(p.x, clipRect.b, p.x, clipRect.b + clipRect.d);
			} else {
				g.drawLine(off, clipRect.b, off, clipRect.b + clipRect.d);
			}
		} else {
			g.drawLine(clipRect.a, off, clipRect.a + clipRect.c, off);
		}
		// The color and stroke are restored for the caller.
		g.setColor(oc);
		g.setStroke(oldStroke);
	}

	public void setView(RulerView ruler) {
		view = ruler;
		info = ruler.getERulerInfo();
	}

	/**
	 * Turns the ruler guide (the dotted lines that show ruler movement) on or
	 * off.
	 */
	public void setActive(boolean v) {
		// Acts only on a change of state, so repeated calls do not repaint.
		if (visible != v) {
			visible = v;
			getVisibleArea(clipRect);
			STWord wpi = info.getWord();
			if(MainApp.getInstance().getAppType() == 2
					&& wpi.getParent() instanceof ViewController
					&& ((ViewController) wpi.getParent()).getAppType() == 2){
				((ViewController) wpi.getParent()).paintSlideViewRuler(position, orientation, wpi);
				return;
			}
			wpi.setRulerRoute(visible? this : null);
			wpi.postInvalidate();
		}
	}

	/** Sets the position of the guide. */
	public void setPosition(int pos) {
		// Calls are ignored while the guide is inactive. In the slide case, the old and the new
		// position are both repainted.
		if (visible) {
			int oldPos = position;
			position = pos;
			STWord wpi = info.getWord();
			if(MainApp.getInstance().getAppType() == 2
					&& wpi.getParent() instanceof ViewController
					&& ((ViewController) wpi.getParent()).getAppType() == 2){
				((ViewController) wpi.getParent()).paintSlideViewRuler(oldPos, orientation, wpi);
				((ViewController) wpi.getParent()).paintSlideViewRuler(position, orientation, wpi);
				return;
			}
			wpi.postInvalidate();
		}
	}
}
