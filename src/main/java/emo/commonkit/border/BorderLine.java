/*
 * Draws one side of a cell or shape border as a single line, in one of four forms: a stroked dash
 * pattern when a stroke is set, or else stacked solid bands split by gaps, bands in up to three
 * colors, or bands filled from a texture chosen by line type. The setters store thicknesses in
 * unscaled units, and every draw converts them to whole pixels in the reused dashWidths and
 * gapWidths arrays. The arrays are sized in drawWithDirection and filled in drawSide, which then
 * routes by direction to the horizontal, vertical or one of two diagonal painters. Both diagonal
 * painters rotate the graphics and reuse the horizontal painter. scaledLength and remainder
 * predict the pixel thickness a draw will use, and the caller's graphics color is put back after
 * each draw.
 */
package emo.commonkit.border;

import com.android.a.a.e_2;
import com.android.a.a.g;
import com.android.a.a.p;
import com.android.a.a.q;
import com.android.a.a.d_2;
import com.android.a.a.aa;
import com.android.a.a.ae;
import com.android.a.a.af;
import com.android.a.a.ag;
import com.android.a.a.ah;
import com.android.a.a.d.a;
import com.java.awt.TexturePaint;

import emo.commonkit.CellTextUtil;
import emo.commonkit.font.FontGraphics;
import emo.ebeans.ThemeColors;
import emo.image.ShapePaints;
import emo.ofd.control.OUtilities;

/**
 * Cloneable through Object.clone, which copies fields shallowly, so clones share the dash, gap and
 * color arrays and the scratch rect.
 */
public class BorderLine implements Cloneable{
	private com.android.a.a.g color;
	/**
	 * Unscaled band thicknesses; band i is followed by gaps[i] before band i + 1, so the band
	 * loops read one gap fewer than there are bands.
	 */
	private float[] dashes;
	private float[] gaps;
	/**
	 * Sum of every dash and gap, kept by setPattern; equals and getWidth read it.
	 */
	protected float totalLength;
	/**
	 * Scratch rectangle reused by the stroked painters to intersect the band with a rectangular
	 * caller clip, so no rectangle is allocated per draw.
	 */
	private com.android.a.a.ae rect = new com.android.a.a.ae();
	
	private com.android.a.a.e_2 stroke;
	/**
	 * Sum of the stroke's dash array, added to by configure and zeroed by reset.
	 */
	private float strokeLength;
	/**
	 * 0 draws horizontally, 1 vertically, 2 along the box diagonal from top left and 3 from bottom
	 * left; drawSide draws nothing for any other value.
	 */
	private int direction;
	private int lineType;
	private com.android.a.a.g[] colors;
	/**
	 * Pixel widths for the current scale, sized by drawWithDirection on first use and overwritten
	 * by drawSide on every draw.
	 */
	private int[] dashWidths;
	private int[] gapWidths;
	/**
	 * Passed to PatternPaints for texture types 64 and up and 222 to 225.
	 */
	private int patternScale;

    public BorderLine() {
    	
    }
    
    /**
     * Pixel thickness the line will take at this scale. With a stroke it is the width times scale,
     * truncated, with a floor of 1. Otherwise each dash and gap is rounded to nearest with a floor
     * of 1 and the results are summed. Example: dashes {1, 1}, gaps {0.5}, scale 1.5 gives 2 + 2 +
     * 1 = 5.
     */
    public float scaledLength(float scale) {
    	int r = 1;
    	if (stroke != null) {
    		r = (int)(scale * stroke.getLineWidth());
    		if (r < 1)
    			r = 1;
    	} else {
    		// Start from 0 so a line with neither dashes nor gaps measures 0 rather than 1.
    		r = 0;
    		if (dashes != null) {
    			int n = dashes.length;
    			int v;
    			for (int i=0; i < n; i++) {
    				v = (int)(dashes[i] * scale + 0.5f);
    		    	if (v < 1) {
    		    		v = 1;
    		    	}
    		    	r += v;
    			}
    		}
    		if (gaps != null) {
    			int n = gaps.length;
    			int v;
    			for (int i = 0; i < n; i++) {
    				v = (int)(gaps[i] * scale + 0.5f);
    		    	if (v < 1) {
    		    		v = 1;
    		    	}
    		    	r += v;
    			}
    		}
    	}
    	return r;
    }
    
    public com.android.a.a.g getColor(){
    	return color;
    }
    
    public void setDirection(int direction) {
    	this.direction = direction;
    }

    /**
     * setPattern runs first so totalLength is current. A non-null stroke must return a non-null
     * dash array, or the loop fails.
     */
    public void configure(com.android.a.a.g color, float[] dashes, float[] gaps,
    		com.android.a.a.e_2 stroke) {
    	setPattern(dashes, gaps);
    	this.color = color;
    	this.stroke = stroke;
    	if (stroke != null) {
    		float[] s = stroke.getDashArray();
    		for (int i = s.length - 1; i >= 0; i--) {
    			this.strokeLength += s[i];
    		}
    	}    	
    }
    
    public void draw(com.android.a.a.p g, float x, float y, float w, float h, float scale, com.android.a.a.ag clip) {
    	drawWithDirection(g, x, y, w, h, scale, clip, direction);
    }
    
    /**
     * The dash and gap width arrays are allocated once, from the first arrays seen, and kept.
     * reset nulls them so the next draw allocates them again.
     */
    public void drawWithDirection(com.android.a.a.p g, float x, float y, float w, float h, float scale, com.android.a.a.ag clip, int direction) {
    	// drawSide and its painters set their own colors, so the caller's color is saved here and
    	// restored after drawing.
    	com.android.a.a.g tmp = g.getColor();
    	if (dashes != null && dashWidths == null) {
    		dashWidths = new int[dashes.length];
    	}
    	if (gaps != null && gapWidths == null) {
    		gapWidths = new int[gaps.length];
    	}
        drawSide(g, x, y, w, h, scale, clip, direction);
        g.setColor(tmp);
    }
    
    public void setColors(com.android.a.a.g[] colors) {
    	this.colors = colors;
    }
    
    public void setLineType(int type) {
    	this.lineType = type;
    }
    
    /**
     * Rounding error of the predicted thickness: the pixel total that scaledLength would give,
     * minus the exact scaled thickness. With a stroke of width 1.5 at scale 1, this is 1 - 1.5 =
     * -0.5. With dashes {1} and gaps {0.4}, the gap's 0.4 rounds to 0 and is lifted to 1, so the
     * result is 2 - 1.4 = 0.6.
     */
    public float remainder(float scale) {
    	float d = 0;
    	float s = 1;
    	if (stroke != null) {
    		s = scale * stroke.getLineWidth();
    		d = (int)s;
    		if (d < 1)
    			d = 1;
    	} else {
    		s = 0;
    		if (dashes != null) {
    			d = 0;
    			float v;
    			int n = dashes.length;
    			float f;
    			for (int i=0; i < n; i++) {
    				f = dashes[i] * scale;
    				s+=f;
    				v = (int)(f + 0.5f);
    		    	if (v < 1) {
    		    		v = 1f;
    		    	}
    		    	d += v;
    			}
    		}
    		if (gaps != null) {
    			float v;
    			int n = gaps.length;
    			float f;
    			for (int i=0; i < n; i++) {
    				f = gaps[i] * scale;
    				s+=f;
    				v = (int)(f + 0.5f);
    		    	if (v < 1) {
    		    		v = 1f;
    		    	}
    		    	d += v;
    			}
    		}
    	}
    	return d - s;
    }
    
    public void setPatternScale(int scale) {
    	patternScale = scale;
    }
    
    public com.android.a.a.g[] getColors() {
    	return colors;
    }
    
    public float[] getDashes(){
    	return dashes;
    }
    
    /**
     * On any exception the result is null; the copy shares arrays with this line.
     */
    public Object clone() {
    	try {
    		return super.clone();
    	}catch(Exception e) {
    		
    	}
    	return null;
    }
    
    public int getDashCount() {
    	if (dashes != null) {
    		return dashes.length;
    	}
    	return 0;
    }

    public float[] getGaps() {
        return gaps;
    }
    
    /**
     * Two lines are equal when their type, their summed thickness and their color's RGB match.
     * Dash layout and stroke are not compared, so {1, 2} and {2, 1} with equal gaps compare equal.
     * A line with a null color equals no line, not even itself.
     */
    public boolean equals(Object obj) {
    	if (obj == null) {
    		return false;
    	}
    	boolean result = false;
    	if (obj instanceof BorderLine) {
    		BorderLine line = (BorderLine)obj;
    		if (this.lineType == line.lineType && this.totalLength == line.totalLength) {
    			if (this.color != null && line.color != null && this.color.getRGB() == line.color.getRGB()) {
    				result = true;
    			}
    		}
    	}
    	return result;
    }
    
    public int getLineType() {
        return lineType;
    }

    public float getTotalLength() {
        return totalLength;
    }

    /**
     * Any line with a stroke counts as wavy; without one, only types 17 to 19 do.
     */
    public boolean isWavy() {
        return stroke == null ? stroke == null && lineType > 16 && lineType < 20
                : true;
    }
    
    /**
     * Clears every setting back to its empty value, including the width arrays and the scratch
     * rect; patternScale is left as it was.
     */
    public void reset() {
    	color = null;
    	stroke = null;
    	strokeLength = 0;
    	dashes = null;
    	gaps = null;
    	totalLength = 0;
    	direction = 0;
    	lineType = 0;
    	colors = null;
    	dashWidths = null;
    	gapWidths = null;
    	rect = null;
    }
    
    /**
     * Multiplies position and size by scale, then builds what the painters need: a scaled copy of
     * the stroke, or whole-pixel band and gap widths, plus len, the total band thickness.
     */
    private void drawSide(com.android.a.a.p g, float x2, float y2, float width2,
			float height2, float scale, com.android.a.a.ag clip, int dir) {
		float w = width2 * scale;
		float h = height2 * scale;
		float x = x2 * scale;
		float y = y2 * scale;
		float len = 0;
		float sLen = 0;
		com.android.a.a.e_2 s = null;
		if (stroke != null){
			// A stroke narrower than one pixel after scaling is widened to 1 so it stays visible.
			len = stroke.getLineWidth() * scale;
			if (len < 1){
				len = 1;
			}
			// The array returned by getDashArray is scaled and floored at 1 in place. sLen
			// collects one whole dash period, which the painters use to align the line's start.
			float[] dash = stroke.getDashArray();
			for (int i = dash.length - 1; i >= 0; i--){
				dash[i] *= scale;
				if (dash[i] < 1){
					dash[i] = 1f;
				}
				sLen += dash[i];
			}
			s = new com.android.a.a.e_2(len, stroke.getEndCap(), stroke.getLineJoin(), stroke.getMiterLimit(),
					dash,stroke.getDashPhase());
		}else{
			if (dashes != null){
				int n = dashes.length;
				for (int i = 0; i < n; i++){
					dashWidths[i] = (int)(dashes[i] * scale + 0.5f);
					// line type 18 needs even dash widths of at least 2
					if (lineType == 18) {
						// A width is odd when halving it as a float and as an int disagree, so 5
						// becomes 4 and 1 becomes 0; the floor below then lifts the 0 to 2.
						if (dashWidths[i] / 2f != dashWidths[i] / 2)
							dashWidths[i]--;
						if (dashWidths[i] < 2)
							dashWidths[i] = 2;
					}
					// Rounding can give 0 for a thin band, and the floor keeps every band one
					// pixel thick at least.
					if (dashWidths[i] < 1){
						dashWidths[i] = 1;
					}
					len += dashWidths[i];
				}
			}
			if (gaps != null){
				int n = gaps.length;
				for (int i = 0; i < n; i++){
					// Gaps get the same rounding and floor of 1, so two bands never touch even
					// when the gap scales below half a pixel.
					gapWidths[i] = (int)(gaps[i] * scale + 0.5f);
					if (gapWidths[i] < 1){
						gapWidths[i] = 1;
					}
					len += gapWidths[i];
				}
			}
		}
		// The horizontal line starts one scale unit left of x and widens by the same amount, so
		// its right end stays at x + w. Example: x 10, w 50, scale 2 draws from 18 to 120. The
		// vertical painter gets the height as its length and len as its thickness.
		if (dir == 0){
			drawHorizontalPattern(g, x -  scale, y, w + scale, len, dashWidths, gapWidths, s, sLen, clip);
		}else if (dir == 1){
		    drawVerticalPattern(g, x, y, h, len, dashWidths, gapWidths, s, sLen, clip);
		}else if (dir == 2) {
			drawRotatedLine(g, x, y, w, h, len, dashWidths, gapWidths, s, sLen, clip);
		}else if (dir == 3) {
			drawRotatedLineReversed(g, x, y, w, h, len, dashWidths, gapWidths, s, sLen, clip);
		}
	}
    
    /**
     * Draws the band along the box diagonal. l is the diagonal's length and a is atan(h / w); w of
     * 0 leaves the angle at 0. After translating to (x, y) and rotating by a, the drawn x axis
     * runs toward (x + w, y + h), so a horizontal band of length l from the origin covers the
     * diagonal. Example: w 30, h 40 gives l 50 and an angle near 0.927 rad.
     */
    private void drawRotatedLine(com.android.a.a.p g, float x, float y, float w, float h, float w2, int[] dashWidths2, int[] gapWidths2, com.android.a.a.e_2 s,
    		float sLen, com.android.a.a.ag clip) {
    	double l = Math.sqrt(w * w + h * h);
    	double a = 0;
    	if (w > 0) {
    		a = Math.atan((double)h / (double)w);
    	}
    	// draw along the x axis then rotate.
    	com.android.a.a.q g2 = (com.android.a.a.q)g;
    	// The canvas save pairs with the restore below, and the clip limits drawing to the
    	// bounding box of the diagonal.
    	ShapePaints.resolveCanvas(g2).save();
    	g.clipRect((int)x, (int)y, (int)w, (int)h);
    	com.android.a.a.d.a oldTransform = g2.getTransform();
    	g2.translate(x, y);
    	g2.rotate(a);
    	
    	// Antialiasing and fractional metrics are turned on for the slanted edges. The prior hints
    	// are read first so they can be put back afterwards.
    	Object oAnti = g2.getRenderingHint(com.android.a.a.af.KEY_ANTIALIASING);
    	Object oFM = g2.getRenderingHint(com.android.a.a.af.KEY_FRACTIONALMETRICS);
    	g2.setRenderingHint(com.android.a.a.af.KEY_ANTIALIASING, com.android.a.a.af.VALUE_ANTIALIAS_ON);
    	g2.setRenderingHint(com.android.a.a.af.KEY_FRACTIONALMETRICS, com.android.a.a.af.VALUE_FRACTIONALMETRICS_ON);
    	
    	// The y offset of minus half the thickness centers the band on the diagonal. The clip
    	// passed down is the one just narrowed to the box.
    	drawHorizontalPattern(g2, 0, -(int)(w2 / 2f), (float)l, w2, dashWidths2, gapWidths2, s, sLen,
    			g2.getClip());
    	
    	// A missing antialias hint is restored as the default value, while fractional metrics are
    	// restored only when they had been set.
    	g2.setRenderingHint(com.android.a.a.af.KEY_ANTIALIASING, oAnti == null ? com.android.a.a.af.VALUE_ANTIALIAS_DEFAULT : oAnti);
    	if(oFM!=null){
    	g2.setRenderingHint(com.android.a.a.af.KEY_FRACTIONALMETRICS, oFM);}
    	
    	ShapePaints.resolveCanvas(g2).restore();
    	g2.setTransform(oldTransform);
    	// The transform is restored before the caller's clip is reapplied, so that clip lands in
    	// untransformed coordinates.
    	com.android.a.a.d_2.applyClip(g2, clip);

	}
    
    /**
     * Paints a horizontal line of length w and thickness h at (x, y), using the scaled stroke when
     * s is set and otherwise painting bands by line type.
     */
    private void drawHorizontalPattern(com.android.a.a.p g, float x, float y, float w, float h, 
    		int[] dashWidths2, int[] gapWidths2, com.android.a.a.e_2 s, float sLen,
    		com.android.a.a.ag clip){
    	com.android.a.a.q g2 = (com.android.a.a.q)g;
    	// Show type 2 on a FontGraphics swaps the color for the grayscale line color; otherwise a
    	// missing color falls back to the theme's muted text color.
    	if (g instanceof FontGraphics && ((FontGraphics) g).getShowType() == 2) {
        	g.setColor(com.android.a.a.g.GRAYSCALE_LINE);
    	} else {
        	g.setColor(color == null ? ThemeColors.mutedText : color);
    	}
    	   	
    	if (s != null){
    		// The stroked line is clipped to the band. The span is computed as (int)(x + w) -
    		// (int)x so it ends on the same pixel as the band, and a thickness that truncates to 0
    		// is drawn 1 pixel high.
    		com.android.a.a.d_2.prepare(g);
    		com.android.a.a.ah s1 = g2.getStroke();
    		g2.setStroke(s);
    		
    		com.android.a.a.ag proofClip = clip;
    		// With no caller clip, the current clip is saved in proofClip, so the applyClip call
    		// at the end puts it back after this narrower clip.
    		if (proofClip == null) {
    			proofClip = g2.getClip();
    			g2.clipRect((int)x, (int)y, (int)(x + w) - (int)x, (int)h == 0 ? 1 : (int)h);
    		}else if (clip instanceof com.android.a.a.ae){
    			// A rectangular caller clip is intersected with the band in the scratch rect, so
    			// the result never goes outside either one.
    			rect.a = (int)x;
    			rect.b = (int)y;
    			rect.c = (int)(x + w) - rect.a;
    			rect.d = (int)h == 0 ? 1 : (int)h;
    			CellTextUtil.intersectRect(rect, (com.android.a.a.ae)clip);
    			com.android.a.a.d_2.applyClip(g2, rect);
    		}else{
    			g2.clipRect((int)x, (int)y, (int)(x + w) - (int)x, (int)h == 0 ? 1 : (int)h);
    		}
    		// The line runs through the middle row of the band; a band of 1 pixel or less draws on
    		// its top row.
    		float halfLen = (int)h > 1 ? (int)(h / 2f) : 0;
        	
    		if (!OUtilities.isOFDGraphics(g2)){
            	// The start is rounded down to a whole multiple of the dash period, so the dashes
            	// line up on absolute positions whatever x is. Example: x 25 with sLen 10 starts
            	// at 20, and the clip hides 20 to 25.
            	g2.drawLine((int)((int)(x/sLen)*sLen), (int)(halfLen + y), (int)(x + w), (int)(halfLen + y));
    		}else{
    			if (OUtilities.isOFDGraphics(g2)){
    				// On OFD graphics, every field of the scratch rect is lowered by one and
    				// applied as the clip for this line, then raised back and reapplied. In this
    				// branch the line starts at x itself instead of the aligned start.
    				rect.a--;
	    			rect.b--;
	    			rect.c--;
	    			rect.d--;
	    			com.android.a.a.d_2.applyClip(g2, rect);
    			}
    			g2.drawLine((int)(x), (int)(halfLen + y), (int)(x + w), (int)(halfLen + y));
    			if (OUtilities.isOFDGraphics(g2)){
    				rect.a++;
	    			rect.b++;
	    			rect.c++;
	    			rect.d++;
	    			com.android.a.a.d_2.applyClip(g2, rect);
    			}
    		}
    		
    		com.android.a.a.d_2.applyClip(g, proofClip);
    		
    		g2.setStroke(s1);
    		return;
    	}
    	
    	
    	// Types 22 to 63 are painted as type 0, plain bands, so only 20 and 21 reach the colored
    	// segments below.
    	int lType = lineType;
    	if (lType >= 22 && lType < 64){
    		lType = 0;
    	}
    	
    	if (lType >= 20 && lType < 64){
    		drawColoredSegments(g, x, y, w, dashWidths2, gapWidths2, false);
    	} 
    	else if (lType >= 17 && lType < 21 || lType
				>= 64 && lType != 211 && lType != 212 && lType != 213 && lType != 214
				&& lType != 222 && lType != 223 && lType != 224 && lType != 225) {
			TexturePaint tp;
    		com.android.a.a.aa p;
    	    com.android.a.a.d.a old;
    	    int type = 0;
    	    if (g instanceof FontGraphics) {
    	    	type = ((FontGraphics) g).getShowType();
    	    }
    		
    		p = g2.getPaint();
    		old = g2.getTransform();
 
        	// Types below 64 use one texture for the full width. Translating to the band origin
        	// anchors the texture there, and each band is filled at offset o, the sum of the
        	// earlier bands and gaps, which needs at least one gap for each band after the first.
        	if (lType < 64) {
    			int t = lineType;
    			if (type == 0) {
    				tp = PatternPaints.getPattern(t, this.color, false, h);
    			} else {
    				tp = PatternPaints.getPattern(t, com.android.a.a.g.GRAYSCALE_PATTERN, false, h);
    			}
    			g2.setPaint(tp);
    			g2.translate((int)x, (int)(y));
    			if (dashWidths2 != null && dashWidths2.length > 0){
    				int width = dashWidths2[0];
    				int w1 = (int)(x + w) - (int)x;
    				g.fillRect(0, 0, w1, width);
    				int n = dashWidths2.length - 1, i = 0;
    				int o = 0;
    				for (i = 0; i < n; i++){
    					o += dashWidths2[i] + gapWidths2[i];
    					g.fillRect(0, o, w1, dashWidths2[i + 1]);
    				}
    			}
        	} else {
        		int t = lineType;
    			int ps = patternScale;
    			TexturePaint paint;
    			if (type == 0) {
    				paint = PatternPaints.getPattern(t, ps, color, false,h, (int)w);
    			} else {
    				paint = PatternPaints.getPattern(t, ps, com.android.a.a.g.GRAYSCALE_PATTERN, false, h, (int)w);
    			}
    			if (paint == null) {
    				return;
    			}
    			// From type 64 up, the width is split into all whole texture tiles but one (v),
    			// then the rest (d), which gets its own texture sized to d. Example: w 115 and
    			// tile 30 give v 60 and d 55. Since 55 - 30 exceeds 55 / 3, d is halved to 27.5.
    			// Only the first band is filled.
    			int pw = paint.getImage().getWidth();
    			float v = pw * ((int)(w / pw) - 1);
    			float d = w - v;
    			g2.setPaint(paint);
    			g2.translate((int)x, (int)(y));
    			if (dashWidths2 != null && dashWidths2.length > 0){
    				int width = dashWidths2[0];
    				int w1 = (int)(x + v) - (int)x;
    				g.fillRect(0, 0, w1, width);
    			}
    			// The transform is restored before the second translate, so the offset x + v is
    			// measured from the original origin.
    			g2.setTransform(old);
    			if (d - pw > d / 3) {
    				d = d / 2f;
    			}    			
    			if (type == 0) {
    				paint = PatternPaints.getPattern(t, ps, color, false,h, d);
    			} else {
    				paint = PatternPaints.getPattern(t, ps, com.android.a.a.g.GRAYSCALE_PATTERN, false,h, d);
    			}
    			g2.setPaint(paint);
    			g2.translate((int)(x + v), (int)(y));
    			if (dashWidths2 != null && dashWidths2.length > 0){
    				int width = dashWidths2[0];
    				int w1 = (int)(x + v + d) - (int)(x + v);
    				g.fillRect(0, 0, w1, width);
    			}
        	}
        	
        	g2.setTransform(old);
		    g2.setPaint(p);
		    return;
    	    
    	}
    	else {
    		// Types 222 to 225 fill the first band with one texture sized to the full width. This
    		// branch reads dashWidths2[0] without a check, so these types need at least one dash.
    		if (lType == 222 || lType == 223 || lType == 224 || lType == 225) {
    			TexturePaint tp;
    	    	com.android.a.a.aa p;
    	        com.android.a.a.d.a old;
    	    	
    	        int type = 0;
        	    if (g instanceof FontGraphics) {
        	    	type = ((FontGraphics) g).getShowType();
        	    }
        		
    			p = g2.getPaint();
        		old = g2.getTransform();
        		
        		if (type == 0) {
        			tp = PatternPaints.getPattern(lType, patternScale, 
        					color, false, h, w);
        		} else {
        			tp = PatternPaints.getPattern(lType, patternScale, 
        					com.android.a.a.g.GRAYSCALE_PATTERN, false, h,w);
        		}
        		
        		g2.setPaint(tp);
    			g2.translate((int)x, (int)(y));
    			int width = dashWidths2[0];
    			int w1 = (int)(x + w) - (int)x;
    			g.fillRect(0, 0, w1, width);
    			
    			g2.setTransform(old);
    			g2.setPaint(p);
        		
        		return;
    		}    		
    		
    		// Plain bands fill the whole width, stacked downward. Example: widths {2, 3} and gap
    		// {1} fill rows 0 to 1, then rows 3 to 5.
    		if (dashWidths2 != null && dashWidths2.length > 0){
    			int width = dashWidths2[0];
    			int x1 = (int)x;
    			int y1 = (int)y;
    			int w1 = (int)(x + w) - x1;
        		g.fillRect(x1, y1, w1, width);
    			int n = dashWidths2.length - 1, i = 0;
    			int o = 0;
    			for (i = 0; i < n; i++){
    				o += dashWidths2[i] + gapWidths2[i];
    				g.fillRect(x1, y1 + o, w1, dashWidths2[i + 1]);
    			}
    		}
    	}
	}    
    
	/**
	 * Paints bands in colors from the colors array. w is the length along the line, and vertical
	 * lays the bands side by side along x instead of stacked along y. With no bands, only the
	 * color is reset; with no colors, nothing is drawn.
	 */
	private void drawColoredSegments(com.android.a.a.p g, float x, float y, float w, int[] dashWidths, int[] gapWidths, boolean vertical){
    	com.android.a.a.g oColor = g.getColor();
    	if (dashWidths == null || dashWidths.length <= 0){
    		g.setColor(oColor);
    		return;
    	}
    	if (colors == null) {
    		return;
    	}
    	
    	// Show type 2 overwrites the entries of the colors array itself with the grayscale line
    	// color, so they stay grayscale for later draws too.
    	if (g instanceof FontGraphics && ((FontGraphics) g).getShowType() == 2) {
        	int len = colors.length;
        	for (int i = 0; i < len; i++){
        		colors[i] = com.android.a.a.g.GRAYSCALE_LINE;
        	}
    	}
    	
    	// For types other than 20 and 21, the first band takes colors[0], each later band takes
    	// colors[2], and gaps are left unpainted.
    	if (lineType != 20 && lineType != 21) {
    		if (vertical) {
    			g.setColor(colors[0] == null ? ThemeColors.mutedText : colors[0]);
    			int width = dashWidths[0];
        		int h1 = (int)(y + w) - (int)y;
        		int x1 = (int)x;
    			int y1 = (int)y;
        		g.fillRect(x1, y1, width, h1);
    			int n = dashWidths.length - 1, i = 0;
    			int o = 0;
    			for (i = 0; i < n; i++){
    				g.setColor(colors[2] == null ? ThemeColors.mutedText : colors[2]);
    				
    				o += dashWidths[i] + gapWidths[i];
    				g.fillRect(x1 + o, y1, dashWidths[i + 1], h1);
    			}
    		} else {
            	g.setColor(colors[0] == null ? ThemeColors.mutedText : colors[0]);
    			int width = dashWidths[0];
    			int x1 = (int)x;
    			int y1 = (int)y;
    			int w1 = (int)(x + w) - x1;
        		g.fillRect(x1, y1, w1, width);
    			int n = dashWidths.length - 1, i = 0;
    			int o = 0;
    			for (i = 0; i < n; i++){
    				g.setColor(colors[2] == null ? ThemeColors.mutedText : colors[2]);
    				
    				o += dashWidths[i] + gapWidths[i];
    				g.fillRect(x1, y1 + o, w1, dashWidths[i + 1]);
    			}
    		}
    	} 
    	else {
    		// Types 20 and 21 also fill each gap with colors[1]. o advances first past a band, to
    		// the gap's start, then past the gap, to the next band. Example: bands {2, 2} and gap
    		// {1} paint band 0 at 0, the gap at 2 and band 1 at 3.
    		if (vertical) {
    			g.setColor(colors[0] == null ? ThemeColors.mutedText : colors[0]);
    			int width = dashWidths[0];
        		int h1 = (int)(y + w) - (int)y;
        		int x1 = (int)x;
    			int y1 = (int)y;
        		g.fillRect(x1, y1, width, h1);
    			int n = dashWidths.length - 1, i = 0;
    			int o = 0;
    			for (i = 0; i < n; i++){
    				g.setColor(colors[1] == null ? ThemeColors.mutedText : colors[1]);
    				
    				o += dashWidths[i];
    				g.fillRect(x1 + o, y1, gapWidths[i], h1);
    				g.setColor(colors[2] == null ? ThemeColors.mutedText : colors[2]);
    				
    				o += gapWidths[i];
    				g.fillRect(x1 + o, y1, dashWidths[i + 1], h1);
    				g.setColor(oColor);
    			}
    		} else {
            	g.setColor(colors[0] == null ? ThemeColors.mutedText : colors[0]);
    			int width = dashWidths[0];
    			int x1 = (int)x;
    			int y1 = (int)y;
    			int w1 = (int)(x + w) - x1;
        		g.fillRect(x1, y1, w1, width);
    			int n = dashWidths.length - 1, i = 0;
    			int o = 0;
    			for (i = 0; i < n; i++){
    				g.setColor(colors[1] == null ? ThemeColors.mutedText : colors[1]);
    				
    				o += dashWidths[i];
    				g.fillRect(x1, y1 + o, w1, gapWidths[i]);
    				g.setColor(colors[2] == null ? ThemeColors.mutedText : colors[2]);
    				
    				o += gapWidths[i];
    				g.fillRect( x1, y1 + o, w1, dashWidths[i + 1]);
    				g.setColor(oColor);
    			}
    		}
    	}
		// The caller's color is restored on the normal path too, not only inside the loops.
		g.setColor(oColor);
    }
    
	/**
	 * Mirror of drawRotatedLine for the other diagonal. The origin moves to the bottom left corner
	 * (x, y + h) and the rotation is by minus a, so the drawn x axis runs toward (x + w, y).
	 */
	private void drawRotatedLineReversed(com.android.a.a.p g, float x, float y, float w, float h, float w2, int[] dashWidths2, int[] gapWidths2, com.android.a.a.e_2 s,
    		float sLen, com.android.a.a.ag clip) {
    	double l = Math.sqrt(w * w + h * h);
    	double a = 0;
    	if (w > 0) {
    		a = Math.atan((double)h / (double)w);
    	}
    	com.android.a.a.q g2 = (com.android.a.a.q)g;
    	ShapePaints.resolveCanvas(g2).save();
    	g.clipRect((int)x, (int)y, (int)w, (int)h);
    	com.android.a.a.d.a oldTransform = g2.getTransform();
    	g2.translate(x, y + h);
    	g2.rotate(-a);
    	
    	Object oAnti = g2.getRenderingHint(com.android.a.a.af.KEY_ANTIALIASING);
    	Object oFM = g2.getRenderingHint(com.android.a.a.af.KEY_FRACTIONALMETRICS);
    	g2.setRenderingHint(com.android.a.a.af.KEY_ANTIALIASING, com.android.a.a.af.VALUE_ANTIALIAS_ON);
    	g2.setRenderingHint(com.android.a.a.af.KEY_FRACTIONALMETRICS, com.android.a.a.af.VALUE_FRACTIONALMETRICS_ON);
    	
    	drawHorizontalPattern(g, 0, -(int)(w2 / 2f), (float)l, w2, dashWidths2, gapWidths2, s, sLen, g2.getClip());
    	
    	g2.setRenderingHint(com.android.a.a.af.KEY_ANTIALIASING, oAnti == null ? com.android.a.a.af.VALUE_ANTIALIAS_DEFAULT : oAnti);
    	if(oFM!=null){
    	g2.setRenderingHint(com.android.a.a.af.KEY_FRACTIONALMETRICS, oFM);}
    	
    	ShapePaints.resolveCanvas(g2).restore();
    	g2.setTransform(oldTransform);
    	com.android.a.a.d_2.applyClip(g2, clip);
	}

	/**
	 * Vertical counterpart of drawHorizontalPattern. Here w is the length along y, h is the
	 * thickness along x, and bands are laid out left to right.
	 */
	private void drawVerticalPattern(com.android.a.a.p g, float x, float y, float w, float h,
    		int[] dashWidths2, int[] gapWidths2, com.android.a.a.e_2 s, float sLen,
    		com.android.a.a.ag clip) {
		com.android.a.a.q g2 = (com.android.a.a.q)g;
    	if (g instanceof FontGraphics && ((FontGraphics) g).getShowType() == 2) {
        	g.setColor(com.android.a.a.g.GRAYSCALE_LINE);
    	} else {
        	g.setColor(color == null ? ThemeColors.mutedText : color);
    	}
    	
    	if (s != null){
    		com.android.a.a.d_2.prepare(g2);
    		com.android.a.a.ah s1 = g2.getStroke();
    		g2.setStroke(s);
    		
    		com.android.a.a.ag proofClip = clip;
    		if (proofClip == null) {
    			proofClip = g2.getClip();
    			// The clip is max(1, (int)h) wide and spans from (int)y to (int)(y + w), matching
    			// the band's pixel rows.
    			g2.clipRect((int)x, (int)y, (int)h == 0 ? 1 : (int)h, (int)(y + w) - (int)y);
    		}else if (clip instanceof com.android.a.a.ae){
    			rect.a = (int)x;
    			rect.b = (int)y;
    			rect.c = (int)h == 0 ? 1 : (int)h;
    			rect.d = (int)(y + w) - rect.b;
    			CellTextUtil.intersectRect(rect, (com.android.a.a.ae)clip);
    			com.android.a.a.d_2.applyClip(g2, rect);
    		}else{
    			g2.clipRect((int)x, (int)y, (int)h == 0 ? 1 : (int)h, (int)(y + w) - (int)y);
    		}
    		
    		float halfLen = (int)h > 1 ? (int)(h / 2f) : 0;
    		if (!OUtilities.isOFDGraphics(g2)){
            	// The line runs down the band's middle column. Its start is rounded down to a
            	// multiple of the dash period, as in the horizontal painter.
            	g2.drawLine((int)(x + halfLen), (int)((int)(y/sLen)*sLen), (int)(x + halfLen), (int)(y + w));
    		}else{
    			if (OUtilities.isOFDGraphics(g2)){
    				rect.a--;
	    			rect.b--;
	    			rect.c--;
	    			rect.d--;
	    			com.android.a.a.d_2.applyClip(g2, rect);
    			}
    			g2.drawLine((int)(x + halfLen), (int)(y), (int)(x + halfLen), (int)(y + w));
    			if (OUtilities.isOFDGraphics(g2)){
    				rect.a++;
	    			rect.b++;
	    			rect.c++;
	    			rect.d++;
	    			com.android.a.a.d_2.applyClip(g2, rect);
    			}
    		}
    		
    		com.android.a.a.d_2.applyClip((com.android.a.a.p) g2, (Object) proofClip);
    		
    		g2.setStroke(s1);
    		return;
    	}
    	
    	int lType = lineType;
    	if (lType >= 22 && lType < 64){
    		lType = 0;
    	}
    	if (lType >= 20 && lType < 64){
    		drawColoredSegments(g, x, y, w, dashWidths2, gapWidths2, true);
    	} else if (lType >= 17 && lType < 21 || lType
				>= 64 && lType != 211 && lType != 212 && lType != 213 
				         && lType != 214 && (lType < 222 || lType > 224)) {
    		TexturePaint tp;
    	    com.android.a.a.aa p;
    	    com.android.a.a.d.a old;
    	    int type = 0;
    	    if (g instanceof FontGraphics) {
    	    	type = ((FontGraphics) g).getShowType();
    	    }
    	    
    		// Same split into whole tiles and a remainder as the horizontal painter, except
    		// measured along y, so the tile size is the texture image's height.
    		if (lType >= 64) {
        	    int t = lineType;
        	    
        	    p = g2.getPaint();
        	    
        	    TexturePaint paint;
        	    if (type == 0) {
        	    	paint = PatternPaints.getPattern(t, this.patternScale, 
        	    			this.color, true, h, (int)w);
        		} else {
        	    	paint = PatternPaints.getPattern(t, this.patternScale,
        	    			com.android.a.a.g.GRAYSCALE_PATTERN, true, h, (int)w);
        		}
        	    if (paint == null) {
        			return;
        		}
        		g2.setPaint(paint);
        		int pw = paint.getImage().getHeight();
    			float v = pw * ((int)(w / pw) - 1);
    			float d = w - v;
        		old = g2.getTransform();
        		g2.translate((int)x, (int)(y));
        		if (dashWidths2 != null && dashWidths2.length > 0){
        			int width = dashWidths2[0];
        			int h1 = (int)(y + v) - (int)y;
            		g.fillRect(0, 0, width, h1);
        		}
        		g2.setTransform(old);
    			if (d - pw > d / 3) {
    				d = d / 2f;
    			}
    			if (type == 0) {
    				paint = PatternPaints.getPattern(t, this.patternScale,
    						color, true, h, d);
    			} else {
            	    paint = PatternPaints.getPattern(t, this.patternScale, com.android.a.a.g.GRAYSCALE_PATTERN, true, h, d);
    			}
        		g2.setPaint(paint);
        		old = g2.getTransform();
        		g2.translate((int)(x), (int)(y + v));
        		if (dashWidths2 != null && dashWidths2.length > 0){
        			int width = dashWidths2[0];
        			int h1 = (int)(y + v + d) - (int)(y + v);
            		g.fillRect(0, 0, width, h1);
        		}
        		g2.setTransform(old);
        		g2.setPaint(p);
        		return;
    		}
        	
        	// Types 17 to 19 fill the first band over the full length with a single vertical
        	// texture.
        	tp = PatternPaints.getPattern(lType, type == 0 ? color : com.android.a.a.g.GRAYSCALE_PATTERN, true, h);
    		
    		p = g2.getPaint();
    		g2.setPaint(tp);
    		old = g2.getTransform();
			g2.translate((int)x, (int)(y));
			if (dashWidths2 != null && dashWidths2.length > 0){
				int width = dashWidths2[0];
				int h1 = (int)(y + w) - (int)y;
        		g.fillRect(0, 0, width, h1);
			}
			
			g2.setTransform(old);
	    	g2.setPaint(p);
	    	return;
    	} else {
    		// Types 222 to 225 are filled the same way as in the horizontal painter, and likewise
    		// need at least one dash.
    		if (lType == 222 || lType == 223 || lType == 224 || lType == 225) {
    			TexturePaint tp;
    	    	com.android.a.a.aa p;
    	        com.android.a.a.d.a old;
    	    	
    	        int type = 0;
        	    if (g instanceof FontGraphics) {
        	    	type = ((FontGraphics) g).getShowType();
        	    }
        		
    			p = g2.getPaint();
    			
    			if (type == 0) {
    				tp = PatternPaints.getPattern(lType, this.patternScale, 
    						color, true, h, w);
    			} else {
    				tp = PatternPaints.getPattern(lType, this.patternScale,
    						com.android.a.a.g.GRAYSCALE_PATTERN, true, h, w);
    			}
        		
        		g2.setPaint(tp);
        		old = g2.getTransform();
    			g2.translate((int)x, (int)(y));
    			int width = dashWidths2[0];
    			int h1 = (int)(y + w) - (int)y;
            	g.fillRect(0, 0, width, h1);
    			
    			g2.setTransform(old);
    			g2.setPaint(p);
        		
        		return;
    		}    		
    		
    		// Plain bands span the full length, placed side by side to the right.
    		if (dashWidths2 != null && dashWidths2.length > 0){
    			int width = dashWidths2[0];
    			int x1 = (int)x;
    			int y1 = (int)y;
    			int h1 = (int)(y + w) - y1;
        		g.fillRect(x1, y1, width, h1);
    			int n = dashWidths2.length - 1, i = 0;
    			int o = 0;
    			for (i = 0; i < n; i++){
    				o += dashWidths2[i] + gapWidths2[i];
    				g.fillRect(x1 + o, y1, dashWidths2[i + 1], h1);
    			}
    		}
    	}
	}

	/**
	 * Keeps the given arrays as they are, without copying them, and sums them into totalLength.
	 * Example: dashes {1, 1} and gaps {0.5} give 2.5; null arrays add nothing.
	 */
	public void setPattern(float[] dashes, float[] gaps){
    	this.dashes = dashes;
    	this.gaps = gaps;
    	totalLength = 0;
    	if (dashes != null){
	    	int i = dashes.length - 1;
	    	for (; i >= 0; i--){
	    		totalLength += dashes[i];
	    	}
    	}
    	if (gaps != null){
	    	int i = gaps.length - 1;
	    	for (; i >= 0; i--){
	    		totalLength += gaps[i];
	    	}
    	}
    }

	/** The line's type (see setLineType), as the table border layout reads it. */
	public int getType() {
		return lineType;
	}

	/** The line's style, which is its type (see getType). */
	public int getStyle() {
		return lineType;
	}

	/** The line's thickness: the stroke's width, else the sum of its bands and gaps. */
	public float getWidth() {
		// totalLength is in unscaled units, so for a patterned line this differs from scaledLength
		// at any scale other than 1.
		return stroke != null ? stroke.getLineWidth() : totalLength;
	}
}
