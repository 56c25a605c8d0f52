/*
 * A draggable ruler marker at position x that belongs to a MarkerList. While dragging,
 * setDragAnchor works out a snapped and clamped delta, moves the marker and the shared guide line,
 * and shows or hides the marker by where the pointer is. At drag end a visible marker drops any
 * other marker at the same x and commits; a marker released outside the marker area removes itself
 * from its owner. resetBounds supplies the hit rectangle that MarkerList.findItemAt tests, and
 * draw picks an icon by type.
 */
package emo.wp.ruler;

import android.view.MotionEvent;

import com.android.a.a.ae;

import emo.commonkit.MeasureUtil;
import emo.format.tables.DisplayUnits;
import emo.display.layout.LayoutConstants;
import emo.ebeans.CharMetrics;
import emo.simpletext.control.STWord;
import emo.simpletext.model.AttributeUtils;

class RulerMarker extends RulerItem {
	/**
	 * Must be set through setOwner before a drag ends, because onDragEnd reads and edits this
	 * list.
	 */
	private MarkerList owner;
	private ae bounds;
	/**
	 * Set by startDrag and cleared at drag end; it decides whether the drop always commits.
	 */
	private transient boolean dragging;
	private boolean visible = true;
	int kind;

	/**
	 * The one-argument form makes a type 11 marker.
	 */
	RulerMarker(float x) {
		this(11, x);
	}

	RulerMarker(int type, float x) {
		super(type);
		this.x = x;
		this.bounds = new ae();
		this.kind = 0;
	}

	RulerMarker(int type, int subType, float x) {
		super(type);
		this.x = x;
		this.subType = subType;
		this.bounds = new ae();
		this.kind = 0;
	}

	// Offset to move the marker by; snapped to the grid unless noted otherwise.
	private float computeDragDelta(MotionEvent event, boolean calcM) {
		RulerView ruler = getRuler();

		RulerTouchController c = (RulerTouchController) ruler.getUI();
		// Grid snapping uses m, which is 1 unless the ruler is zoomed and then the ruler scale.
		float m = 1;
		if (ruler.zoomed) // choice: the zoom flag RulerElement reads under this name (one field)
			m = ruler.rulerInfo.scale;

		float pos = event.getX();
		float old_pos = getX();
		RulerInfo d = ruler.rulerInfo; // choice: startOffset read as RulerInfo.leftStart (unproven; dragFlags is never set, so the snap branches do not run)
		// With calcM false, pos is snapped relative to a base and the base is added back. Bit 0x20
		// of dragFlags uses the current column start, bit 0x10 the left marker plus the current
		// indent, and otherwise the left or the right marker by rightToLeft. With calcM true the
		// raw x is kept.
		if (!calcM)
			pos = (c.dragFlags & 0x20) != 0 ? RulerPainter
					.snapToGrid(ruler.getGridSpacing(), m,
							pos - (d.leftStart + (int) ((d.computeIndentOffset(d.currentColumn) + d.labelMargins[d.currentColumn // choice: columnMargins -> labelMargins, the cell bounds (two per cell, RulerControl.setCellBounds; the current column is checked against length / 2 there)
									* 2]) * m)))
					+ (d.leftStart + (int) ((d.computeIndentOffset(d.currentColumn) + d.labelMargins[d.currentColumn // choice: a column start is the sum of the widths and gaps before it, RulerInfo.computeIndentOffset
							* 2]) * m))
					: (c.dragFlags & 0x10) != 0 ? RulerPainter
							.snapToGrid(ruler.getGridSpacing(), m,
									pos
											- (c.leftMarker.x + (int) ((d.getIndentAt(d.indentIndex)) * m)))
							+ (c.leftMarker.x + (int) ((d.getIndentAt(d.indentIndex)) * m))
							: RulerPainter.snapToGrid(ruler.getGridSpacing(), m, pos
									- (d.rightToLeft ? c.rightMarker.x : c.leftMarker.x))
									+ (d.rightToLeft ? c.rightMarker.x : c.leftMarker.x);
		float delta = pos - old_pos;

		// The move is clamped to the content range. With originX 40, contentWidth 400, old x 430
		// and pos 470, the delta of 40 becomes 10, which stops the marker at 440.
		if (delta < 0) {
			if ((old_pos + delta) <= c.originX) {
				delta = c.originX - old_pos;
			}
		} else {
			if ((old_pos + delta) >= (c.originX + c.contentWidth))
				delta = c.originX + c.contentWidth - old_pos;
		}
		return delta;
	}

	private void updateVisibility(MotionEvent event) {
		RulerView ruler = getRuler();
		RulerTouchController c = (RulerTouchController) ruler.getUI();
		float y = event.getY();
		// The marker counts as visible only while y is in (markerAreaTop, markerAreaBottom] and x
		// lies within the content range; the guide line follows this.
		visible = (y > LayoutConstants.markerAreaTop) && (y <= LayoutConstants.markerAreaBottom)
				&& (x >= c.originX) && (x <= (c.originX + c.contentWidth));
		c.guide.setActive(visible);
	}

	@Override
	public ae resetBounds(ae r) {
		float m = DisplayUnits.fullSize / 16.0F; // choice: baseSize taken as fullSize (screen dpi), as RulerElement sizes its marks
		int xPos = (int) getX(), w = (int) m, h = LayoutConstants.markerHeight;
		// Guards against a zero width when fullSize is below 16.
		w = (w == 0) ? 4 : w;
		// Types 12, 14 and 15 shift the box 8 pixels left, and type 13 shifts it 12. With fullSize
		// 160, w is 10, so a type 12 box spans x - 8 to x + 12.
		if (type == 12 || type == 14 || type == 15) {
			xPos -= 8;
		} else if (type == 13) {
			xPos -= 12;
		}

		r.a = xPos;
		r.b = LayoutConstants.markerOffsetY
				+ RulerView.computeLength(getRuler(), 0) // choice: RulerView's one static (view, orientation) member: the cross-axis base (height less padding for orientation 0)
				- 7;
		r.d = h;
		r.c = 2 * w;
		return r;
	}

	@Override
	public void onDragStart(MotionEvent event) {
		visible = true;
		RulerView r = getRuler();
		STWord wpi = r.rulerInfo.getWord();
		// A secondary-button press on a word that does not accept right mouse input queues this
		// marker in pendingViews.
		if (wpi != null
				&& wpi.canMouseRight() == false
				&& CharMetrics.isSecondaryButton(event)) {
			((RulerTouchController) r.getUI()).pendingViews.add(this);
		}
		if (dragging)
			r.postInvalidate();
		super.onDragStart(event);
	}

	@Override
	public void setDragAnchor(MotionEvent event, boolean calcM) {
		boolean bVisible = visible;
		updateVisibility(event);
		boolean tVisible = visible;
		// The delta is cut to whole pixels, so a move of 0.8 pixels leaves the marker where it is.
		int deltaPixels = (int) computeDragDelta(event, calcM);

		RulerView ruler;
		if (deltaPixels != 0) {
			ruler = getRuler();
			RulerTouchController c = (RulerTouchController) ruler.getUI();
			int xpos = (int) getX() + deltaPixels;
			setX(xpos);
			c.guide.setPosition(xpos);
			ruler.postInvalidate();
		} else if (bVisible != tVisible) {
			ruler = getRuler();
			RulerTouchController c = (RulerTouchController) ruler.getUI();
			ruler.postInvalidate();
		}
		super.setDragAnchor(event, calcM);
	}

	@Override
	protected Object clone() {
		// The copy is a new type 11 marker at x cut to whole pixels; the other fields start fresh.
		return new RulerMarker((int) x);
	}

	@Override
	public void draw(com.android.a.a.p g) {
		RulerView ruler = getRuler();
		// A locked ruler draws no markers.
		if (ruler.rulerInfo.locked)
			return;
		int y = LayoutConstants.markerOffsetY
				+ RulerView.computeLength(getRuler(), 0);
		if (visible) {
			int drawXPos = RulerPainter.roundToInt(x);
			// Types 12 to 15 have their own icons, and every other type draws the top marker.
			if (type == 12) {
				RulerIcons.drawLeftIndentMarker(g, drawXPos, y,
						ruler.rulerInfo.markerStyle);
			} else if (type == 13) {
				RulerIcons.drawBottomMarker(g, drawXPos, y,
						ruler.rulerInfo.markerStyle);
			} else if (type == 14) {
				RulerIcons.drawHangingCircleMarker(g, drawXPos, y, ruler.rulerInfo.markerStyle);
			} else if (type == 15) {
				RulerIcons.drawLeftBarMarker(g, drawXPos, y,
						ruler.rulerInfo.markerStyle);
			} else {
				RulerIcons.drawTopMarker(g, drawXPos, y,
						ruler.rulerInfo.markerStyle);
			}
			ruler.getUI().painter.paintIndicators(g);

			if (ruler.debugBounds) {
				ae r = resetBounds(new ae());
				com.android.a.a.g oc = g.getColor();
				g.setColor(com.android.a.a.g.l);
				g.drawRect(r.a, r.b, r.c, r.d);
				g.setColor(oc);
			}
		}
	}

	public void setOwner(MarkerList list) {
		owner = list;
	}

	@Override
	public void onDragEnd(MotionEvent event) {
		updateVisibility(event);
		RulerView ruler = getRuler();
		RulerTouchController c = (RulerTouchController) ruler.getUI();
		
		// When the marker ends within 1.225 points of the attribute value for its level, the list tab
		// position is recorded in deletedTabs.
		if (ruler.rulerInfo.shortArray != null && ruler.rulerInfo.shortArray.length > 0) {
			float[] positions = ruler.rulerInfo.deletedTabs;
			float tsb = AttributeUtils.getFloatAttr(ruler.rulerInfo.shortArray, getLevel())
					* MeasureUtil.pixelsPerPoint;
			// Without stored positions or a tab width, a one-element array is stored only when the
			// tab width is close to the level value and no drag is pending.
			if(positions == null || ruler.rulerInfo.tabWidth == null){
				if(ruler.rulerInfo.tabWidth != null && 
		                Math.abs(ruler.rulerInfo.tabWidth.floatValue() - tsb) < 1.225F * MeasureUtil.pixelsPerPoint && !c.hasPendingDrag){
						ruler.rulerInfo.deletedTabs = new float[] { ruler.rulerInfo.tabWidth};
				}
			} else {
				// Each pass copies the original positions, so the stored array ends one entry
				// longer, with tabWidth last.
				for(int i=0; i<positions.length; i++){
					if(Math.abs(ruler.rulerInfo.tabWidth.floatValue() - tsb) < 1.225F * MeasureUtil.pixelsPerPoint){
						float[] newpositions = new float[positions.length + 1]; 
		                System.arraycopy(positions, 0, newpositions, 0, positions.length);
		                newpositions[newpositions.length - 1] = ruler.rulerInfo.tabWidth;
		                ruler.rulerInfo.deletedTabs = newpositions;
					}
				}
			}
		}
		
		// Only the first other marker at the same x is removed on a drop.
		if (visible) {
			int size = owner.size();
			int dupIndex = -1;
			for (int i = 0; i < size; i++) {
				RulerMarker m = owner.get(i);
				if (m.x == x && m != this) {
					dupIndex = i;
					break;
				}
			}
			if (dupIndex != -1) {
				owner.removeAt(dupIndex, ruler);
			}
			// A plain drop commits only if x moved since lastX; a drop after startDrag always
			// commits and clears dragging.
			if (!dragging) {
				if (lastX != x) {
					ruler.commitChanges();
					lastX = x;
					anchorX = x;
				}
			} else {
				ruler.commitChanges();
				lastX = x;
				anchorX = x;
				dragging = false;
			}
			c.guide.setActive(false);
			if (CharMetrics.isSecondaryButton(event)) {
				c.enabled = true;
				ruler.postInvalidate();
			}
		} else {
			// A marker released outside the area removes itself from its owner and commits, unless
			// startDrag was called.
			lastX = getX();
			owner.remove(this, ruler);
			if (!dragging) {
				ruler.commitChanges();
			} else {
				dragging = false;
			}
			c.guide.setActive(false);
			// A secondary-button release re-enables the controller only when the word accepts
			// right mouse input.
			if (CharMetrics.isSecondaryButton(event)) {
				 STWord wpi=ruler.rulerInfo.getWord();
				if(wpi!=null && wpi.canMouseRight()){
					c.enabled=true;
					ruler.postInvalidate();
				}
			}
		}
	}

	void startDrag() {
		dragging = true;
	}

	@Override
	public String toString() {
		return " lcoation = " + this.x;
	}
}
