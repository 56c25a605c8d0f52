package emo.commonkit.font;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.android.a.a.aa;
import com.android.a.a.ag;
import com.android.a.a.ah;
import com.android.a.a.e_2;
import emo.commonkit.pool.ObjectPool;
import emo.commonkit.pool.PooledItem;
import emo.ebeans.ThemeColors;
import emo.graphics.common.GUtilities;
import emo.image.ShapePaints;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.layout.StyleConstants;
import java.text.AttributedCharacterIterator;

/**
 * Wraps the graphics object held in mGraphics and is pooled. When grayFlag is set, each public
 * draw first paints normally and then paints the same thing again in
 * StyleConstants.LIGHT_GRAY_ALPHA. The caller's color is restored afterwards, so the gray is an
 * overlay and not a replacement.
 */
public class FontGraphics extends com.android.a.a.q implements PooledItem,DeviceIdProvider{

	/**
	 * One static pool is shared by every instance, so a released object may be handed to any later
	 * caller.
	 */
	public static ObjectPool eioGraphicsPool = new ObjectPool(5, 5);
	com.android.a.a.q mGraphics;
	private aa cachePaint;
	protected Canvas canvas;
	protected boolean freeFlag;
	private int alpha=255;

    /**
     * Starts at CharStyle.DEFAULT so the strike-through and underline code can read style fields
     * before any style has been set.
     */
    private CharStyle fontAttrs = CharStyle.DEFAULT;
    private int fontSize;
    private byte charDirection;
    /**
     * 画布灰色：
     */
    private  boolean grayFlag;

    public void drawReturn( float x, float y, short chType, boolean lcOffset, float dx ) {
        drawReturn0(x, y, chType, lcOffset, dx);
        if (grayFlag) {
            com.android.a.a.g color = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            drawReturn0(x, y, chType, lcOffset, dx);
            setColor(color);
        }
    }

	private Paint linePaint=new Paint();
	private Paint shadingPaint=new Paint();

	@Override
	public void drawRoundRect( int x, int y, int w, int h, int x1, int x2 ) {
        drawRoundRect0(x, y, w, h, x1, x2);
        if (grayFlag) {
            com.android.a.a.g color = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            drawRoundRect0(x, y, w, h, x1, x2);
            setColor(color);
        }
    }
	public void drawSingleStrikeThrough( float x1, float y, float x2, short chType, boolean strikeThrough, float scale ) {
		// x2 is a length. Nothing is drawn when it is zero or negative, so color and stroke are
		// not touched either.
		if ( x2 <= 0 ) {
			return;
		}
		// Bit 0x1 means the color was saved and bit 0x2 means the stroke was replaced. Only the
		// flagged state is restored at the end.
		int colorFlag = 0;
		int px = (int)(x1 * scale);
		int py = (int)(y * scale);
		int len = (int)(x2 * scale);
		com.android.a.a.g color = null;
		if ( fontAttrs.overrideColor || fontAttrs.effectType == 3 || fontAttrs.effectType == 2 ) {
			colorFlag |= 0x1;
			color = mGraphics.getColor();
		}
		ah stroke = null;
		float thickness = getThickness( fontSize );
		if ( thickness > 1f ) {
			colorFlag |= 0x2;
			stroke = mGraphics.getStroke();
			e_2 nstroke = FontCache.getPaintFont(0,thickness,null);
			mGraphics.setStroke( nstroke );
		}
		if ( strikeThrough ) {
			int lc = getOriginalAscent();
			// A true strikeThrough draws a vertical line, backed off from the font-based x by a
			// fraction of the ascent. With ascent 20 the offset is 8 for chType 1 and 5 otherwise.
			int linePosX = (int)((int)resetXAxisFromFont( fontSize * 0.8f, px ) - ( ( chType == 1 ) ? lc / 2.5f : lc / 4f ));
			mGraphics.drawLine( linePosX, py, linePosX, py + len );
		}
		else {
			int linePosY = (int)((int)resetYAxisFromFont( fontSize * 0.8f, py ) - getOriginalAscent() / 4f );
			mGraphics.drawLine( px, linePosY, px + len, linePosY );
		}
		if ( ( colorFlag & 0x1 ) != 0 ) {
			mGraphics.setColor( color );
		}
		if ( ( colorFlag & 0x2 ) != 0 ) {
			mGraphics.setStroke( stroke );
		}
	}
	
	public void drawSingleStrikeThrough4Asian( int startX, int startY, int length, short ctrlChar, float scale ) {
		if ( length <= 0 ) return;
		int colorFlag = 0;
		com.android.a.a.g color = null;
		if ( fontAttrs.overrideColor || fontAttrs.effectType == 3 || fontAttrs.effectType == 2 ) {
			colorFlag |= 0x1;
			color = mGraphics.getColor();
		}
		
		ah stroke = null;
		float thickness = getThickness( fontSize );
		if ( thickness > 1f ) {
			colorFlag |= 0x2;
			stroke = mGraphics.getStroke();
			e_2 nstroke = FontCache.getPaintFont(0,thickness,null);
			mGraphics.setStroke( nstroke );
		}
		
		if ( ( colorFlag & 0x1 ) != 0 ) {
			// Only when the saved color equals g.c is it swapped for g.k while drawing. The saved
			// color is put back below.
			if ( color.equals( com.android.a.a.g.c ) ) {
				mGraphics.setColor( com.android.a.a.g.k );
			}
		}
		if(ctrlChar == 1)
		{
			int lc = this.getOriginalAscent();
			// Direction 1 keeps the start point as given. Other directions shift it by fractions
			// of fontSize. With fontSize 20 and slantType 0, startX gains 5 and startY loses 16.
			if ( this.charDirection == 1 ) {
				//不修正
			} else {
				if ( fontAttrs.slantType == 0){
				startX = (int)(startX + fontSize * 0.25f);
				startY = (int)(startY - fontSize * 0.8f);}
				else
				{startY = (int)(startY - fontSize * 0.4f);}
				
				
			}
			// Direction 3 draws upward, ending at the adjusted startY. Other vertical cases draw
			// downward from startY.
			if ( this.charDirection == 3 ) {
				if( fontAttrs.slantType !=0)
				{startX = (int)(startX - fontSize * 0.2f);
				startY = (int)(startY + fontSize * 0.4f);}
				else
				{startX = (int)(startX - fontSize * 0.5f);
				startY = (int)(startY + fontSize * 0.85f);}
				mGraphics.drawLine( startX, startY - length, startX, startY );
			} else {
				int linePosX = (int)(startX + lc / 4f);
				mGraphics.drawLine( linePosX, startY, linePosX, startY + length );
			}
		}
		else
		{
			int linePosY = (int)(startY - getOriginalAscent() / 4f);
			mGraphics.drawLine( startX, linePosY, startX + length, linePosY ); 
		}
		
		if ( ( colorFlag & 0x1 ) != 0 ) {
			mGraphics.setColor( color );
		}
		if ( ( colorFlag & 0x2 ) != 0 ) {
			mGraphics.setStroke( stroke );
		}
	}
	
	
	 public void drawSomeLine4AutoShap( CharStyle attr, float startX, float startY, float endX, float endY, short shapeType, float scale ) {
	        drawSomeLine4AutoShap0(attr, startX, startY, endX, endY, shapeType, scale);
	        if (grayFlag) {
	            com.android.a.a.g color = getColor();
	            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
	            drawSomeLine4AutoShap0(attr, startX, startY, endX, endY, shapeType, scale);
	            setColor(color);
	        }
	    }
	
	
	 public void drawSpace( float x, float y, int wscLen, boolean isWs, int b, float dx, int cursorX, short chType, float scale ) {
	        drawSpace0(x, y, wscLen, isWs, b, dx, cursorX, chType, scale);
	        if (grayFlag) {
	            com.android.a.a.g color = getColor();
	            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
	            drawSpace0(x, y, wscLen, isWs, b, dx, cursorX, chType, scale);
	            setColor(color);
	        }
	    }
	 public void drawSpecialReturn( float x, float y, short chType, float dx ) {
	        drawSpecialReturn0(x, y, chType, dx);
	        if (grayFlag) {
	            com.android.a.a.g color = getColor();
	            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
	            drawSpecialReturn0(x, y, chType, dx);
	            setColor(color);
	        }
	    }
	    public void drawSpecialTextBreak( float x, float y, short chType, float width ) {
	        drawSpecialTextBreak0(x, y, chType, width);
	        if (grayFlag) {
	            com.android.a.a.g color = getColor();
	            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
	            drawSpecialTextBreak0(x, y, chType, width);
	            setColor(color);
	        }
	    }
	@Override
	public void drawString( String str, float x, float y ) {
        drawString0(str, x, y);
        if (grayFlag) {
            com.android.a.a.g color = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            drawString0(str, x, y);
            setColor(color);
        }
    }
	@Override
	public void drawString( String str, int x, int y ) {
        drawString0(str, x, y);
        if (grayFlag) {
            com.android.a.a.g color = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            drawString0(str, x, y);
            setColor(color);
        }
    }

	@Override
	public void drawString( AttributedCharacterIterator iterator, float x, float y ) {
        drawString0(iterator, x, y);
        if (grayFlag) {
            com.android.a.a.g color = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            drawString0(iterator, x, y);
            setColor(color);
        }
	}
	@Override
	public void drawString( AttributedCharacterIterator iterator, int x, int y ) {
        drawString0(iterator, x, y);
        if (grayFlag) {
            com.android.a.a.g color = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            drawString0(iterator, x, y);
            setColor(color);
        }
	}
	public void drawStringInAsianFont( String str, int x, int y, int size, short lineType, float scale ) {
        drawStringInAsianFont0(str, x, y, size, lineType, scale);

        if (grayFlag) {
            com.android.a.a.g color = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            drawStringInAsianFont0(str, x, y, size, lineType, scale);
            setColor(color);
        }
    }
	
    public void drawTab( float x, float y, float width, short lineType, int clipStart, float clipLen ) {
        drawTab0(x, y, width, lineType, clipStart, clipLen);
        if (grayFlag) {
            com.android.a.a.g color = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            drawTab0(x, y, width, lineType, clipStart, clipLen);
            setColor(color);
        }
    }
	public void drawTextBreak( float x, float y, short chType, boolean lcOffset, float dx ) {
        drawTextBreak0(x, y, chType, lcOffset, dx);
        if (grayFlag) {
            com.android.a.a.g color = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            drawTextBreak0(x, y, chType, lcOffset, dx);
            setColor(color);
        }
    }

	public void drawUnderline (float x, float y, float width, float thickness, int lineType, boolean isBslash, boolean isSlash, float dx) {
        int tmpLineType;
        tmpLineType = lineType;
        // Clears bit 0x20 and every bit above 0xff before drawing. For example, 0x125 becomes
        // 0x05.
        tmpLineType &= 0xdf;
        drawUnderline0(x, y, width, thickness, tmpLineType, isBslash, isSlash, dx);
        if (grayFlag) {
            com.android.a.a.g color = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            drawUnderline0(x, y, width, thickness, tmpLineType, isBslash, isSlash, dx);
            setColor(color);
        }
    }

    public void drawUnderline( int x, int y, int width, float thickness, float dx ) {
        com.android.a.a.d.a curTransform = mGraphics.getTransform();
        final float scaleX = (float) curTransform.b();
        final float scaleY = (float) curTransform.c();
        // Lifts the line by a tenth of fontSize and widens it by thickness plus 1. With fontSize
        // 20, width 100 and thickness 2, y moves up 2 and width becomes 103.
        y = (int) (y - fontSize / 10f);
        width = (int) (width + thickness + 1f);
        // Divides out the scale read from the current transform. The original transform is put
        // back at the end, so the caller's transform is unchanged.
        mGraphics.scale(1f / scaleX, 1f / scaleY);
        com.android.a.a.g currentPenColor = mGraphics.getColor();
        aa currentPaint = mGraphics.getPaint();
        if (fontAttrs.usePaint && fontAttrs.paint != null) {
            mGraphics.setPaint(fontAttrs.paint);
        } else {
            mGraphics.setColor(fontAttrs.color);
        }
        // This overload uses the paint or color chosen just above. It does not pick the style
        // paint again itself.
        drawUnderline(x, y, width, false, dx * scaleX);
        //恢复
        mGraphics.setColor(currentPenColor);
        mGraphics.setPaint(currentPaint);
        mGraphics.setTransform(curTransform);
    }
    /**
     * 根据受 横向拉伸比率 和 纵向拉伸比率的约束来 画下划线
     */
    public void drawUnderline(int x, int y, int width, float thickness, float scaleX, float scaleY) {
        com.android.a.a.d.a curTransform = mGraphics.getTransform();
        y = (int) (y - fontSize / 10f);
        width = (int) (width + thickness + 1f);
        mGraphics.scale(1f / scaleX, 1f / scaleY);
        com.android.a.a.g currentPenColor = mGraphics.getColor();
        aa currentPaint = mGraphics.getPaint();
        if (fontAttrs.usePaint && fontAttrs.paint != null) {
            mGraphics.setPaint(fontAttrs.paint);
        } else {
            mGraphics.setColor(fontAttrs.color);
        }
        drawUnderline(x, y, width, false, scaleX, scaleY);
        //恢复
        mGraphics.setColor(currentPenColor);
        mGraphics.setPaint(currentPaint);
        mGraphics.setTransform(curTransform);
    }


	
	 /**
     * 绘制下划线，横向与纵向拉伸比率均为dx
     */
    public void drawUnderline(final int x, final int y, final int width, final boolean isSlash, final float dx) {
        float ansx = x;
        float ansy = y;
        int answ = width;
        float scaleX = dx, scaleY = dx;
        drawUnderline0(ansx, ansy, answ, isSlash, scaleX, scaleY);
        if (grayFlag) {
            /**设置灰色值,绘制下划线*/
            com.android.a.a.g color = mGraphics.getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            drawUnderline0(ansx, ansy, answ, isSlash, scaleX, scaleY);
            // Only the color is put back here. Any paint the caller set stays in place.
            mGraphics.setColor(color);
        }
    }

    /**
     * 根据横向拉伸比率 和 纵向拉伸比率的约束来 画下划线
     *
     * @param scaleX 横向拉伸比率
     * @param scaleY 纵向拉伸比率
     */
    public void drawUnderline(int x, int y, int width, boolean isSlash, float scaleX, float scaleY) {
        // Selects the style's paint or color itself, then restores both color and paint after the
        // normal and gray passes.
        com.android.a.a.g currentPenColor = mGraphics.getColor();
        aa currentPaint = mGraphics.getPaint();
        if (fontAttrs.usePaint && fontAttrs.paint != null) {
            mGraphics.setPaint(fontAttrs.paint);
        } else {
            mGraphics.setColor(fontAttrs.color);
        }
        float ansx = x;
        float ansy = y;
        int answ = width;
        drawUnderline0(ansx, ansy, answ, isSlash, scaleX, scaleY);
        if (grayFlag) {
            /**设置灰色值,绘制下划线*/
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            drawUnderline0(ansx, ansy, answ, isSlash, scaleX, scaleY);
        }
        mGraphics.setColor(currentPenColor);
        mGraphics.setPaint(currentPaint);
    }

	 public void drawUnderline4Input( float x1, float y, float x2, float d, int lineType, boolean s1, boolean s2, float dx,
	            boolean s3 ) {
	    int pX = (int) (x1 * dx);
	    int pY = (int) (y * dx);
	    int len = (int) (x2 * dx);
	    // The scaled thickness is rounded and is never below 1. With d 2 and dx 1.5, width is 3
	    // and lineWidth is 2.28. With s1 set, lineWidth becomes 5.7, and it is never below 2.
	    int width = (int) (d * dx + 0.5f);
	    if ( width < 1 ) {
	        width = 1;
	    }
	    float lineWidth = width * 0.76f;
	    
	     if(s1){
	            lineWidth = (float) (lineWidth * 2.5);
	            if(lineWidth < 2){
	                lineWidth = 2;
	            }
	        }

	    com.android.a.a.g color = null;
	    ah stroke = null;
	    // When s2 is false the line is horizontal, nudged 2 left and 1 down. When s2 is true the
	    // line is vertical.
	    if ( !s2 ) {
	        pX -= 2;
	        pY++;
	        if ( s3 ) {
	            stroke = mGraphics.getStroke();
	            // Draws a {2, 1} dashed line. This branch returns early because the color was
	            // never changed.
	            e_2 stk = FontCache.getPaintFont(lineType,lineWidth,new float[] { 2, 1 });
	            mGraphics.setStroke( stk );
	            int tex = (int) (lineWidth + 0.5f);
	            int tey = tex / 2;
	            // Insets both ends by about half the rounded width, and an odd width gives the
	            // extra pixel to the far end. For tex 3, tey is 1 and others is 2.
	            int others = (tex % 2) != 0 ? tey + 1 : tey;
	            mGraphics.drawLine( pX + tey, pY, pX + len - others, pY );
	            mGraphics.setStroke( stroke );
	            return;
	        }
	        else {
	            color = mGraphics.getColor();
	            int tex = (int) (0.5f + lineWidth);
	            int tey = tex / 2;
	            mGraphics.setColor( ThemeColors.INPUT_UNDERLINE_COLOR );
	            int others = (tex % 2) != 0 ? tey + 1 : tey;
	            // A stroked line is used when the line is thin or effectType is not 1. Otherwise a
	            // rectangle outline lineWidth - 1 high is drawn.
	            if ( lineWidth < 3 || fontAttrs.effectType != 1 ) {
	                if ( lineWidth > 1f ) {
	                    stroke = mGraphics.getStroke();
	                    e_2 stk = FontCache.getPaintFont(lineType,lineWidth,null);
	                    mGraphics.setStroke( stk );
	                }
	                mGraphics.drawLine( pX + tey, pY, pX + len - others, pY );
	                if ( lineWidth > 1f ) {
	                    mGraphics.setStroke( stroke );
	                }
	            }
	            else {
	                mGraphics.drawRect( pX + tey, pY, pX + len - others - (pX + tey), (int) (lineWidth - 1f) );
	            }
	        }
	    }
	    else {
	        if ( s3 ) {
	            stroke = mGraphics.getStroke();
	            e_2 stk = FontCache.getPaintFont(lineType,lineWidth,new float[] { 2, 1 });
	            mGraphics.setStroke( stk );
	            int tex = (int) (lineWidth + 0.5f);
	            int tey = tex / 2;
	            int others = (tex % 2) != 0 ? tey + 1 : tey;
	            mGraphics.drawLine( pX, pY + tey, pX, pY + len - others );
	            mGraphics.setStroke( stroke );
	            return;
	        }
	        else {
	            color = mGraphics.getColor();
	            int tex = (int) (0.5f + lineWidth);
	            int tey = tex / 2;
	            mGraphics.setColor( ThemeColors.INPUT_UNDERLINE_COLOR );
	            int others = (tex % 2) != 0 ? tey + 1 : tey;
	            if ( lineWidth < 3 || fontAttrs.effectType != 1 ) {
	                if ( lineWidth > 1f ) {
	                    stroke = mGraphics.getStroke();
	                    e_2 stk = FontCache.getPaintFont(lineType,lineWidth,null);
	                    mGraphics.setStroke( stk );
	                }
	                mGraphics.drawLine( pX, pY + tey, pX, pY + len - others );
	                if ( lineWidth > 1f ) {
	                    mGraphics.setStroke( stroke );
	                }
	            }
	            else {
	                mGraphics.drawRect( pX, pY, (int) (lineWidth - 1f), pY + len - others - (pY + tey) );
	            }
	        }
	    }
	    // Restores the color saved in the non-dashed branches.
	    mGraphics.setColor( color );
	}
	
    public void drawUnderline4SS(float x, float y, int width, boolean isSlash, float dx) {
        int tmpWidth = width;
        float ansx = x;
        float ansy = y;
        int answ = tmpWidth;
        float scaleX = dx, scaleY = dx;
        drawUnderline0(ansx, ansy, answ, isSlash, scaleX, scaleY);
        if (grayFlag) {
            /**设置灰色值,绘制下划线*/
            com.android.a.a.g color = mGraphics.getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            drawUnderline0(ansx, ansy, answ, isSlash, scaleX, scaleY);
            mGraphics.setColor(color);
        }
    }

    public void drawUnicodeCtrlChar( char ch, float x, float y, boolean hasBg, boolean checkCtrl, float scale ) {
	}
	 public void drawlineUserCanvas(int x,int y,int x1,int y1)
	 {
		 drawlineUserCanvas0(x, y, x1, y1);
	     if (grayFlag) {
	         com.android.a.a.g color = getColor();
	         setColor(StyleConstants.LIGHT_GRAY_ALPHA);
	         drawlineUserCanvas0(x, y, x1, y1);
	         setColor(color);
	     }
	 }
	public void drawlineUserCanvas0(int x,int y,int x1,int y1)
	{
		// Swaps in this object's alpha, which starts at 255, for the one call and then puts
		// linePaint's own alpha back.
		int c=linePaint.getAlpha();
		linePaint.setAlpha(this.alpha);
		canvas.drawLine(x, y , x1, y1, linePaint );
		linePaint.setAlpha(c);
	}
	@Override
	public void fill( ag s ) {
        fill0(s);
        if (grayFlag) {
            com.android.a.a.g color = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            fill0(s);
            setColor(color);
        }
    }

	@Override
	public void fill3DRect( int x, int y, int width, int height, boolean raised ) {
        fill3DRect0(x, y, width, height, raised);
        if (grayFlag) {
            com.android.a.a.g color = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            fill3DRect0(x, y, width, height, raised);
            setColor(color);
        }
	}

	@Override
	public void fillArc( int x, int y, int width, int height, int startAngle, int arcAngle ) {
        fillArc0(x, y, width, height, startAngle, arcAngle);
        if (grayFlag) {
            com.android.a.a.g color = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            fillArc0(x, y, width, height, startAngle, arcAngle);
            setColor(color);
        }
    }
	@Override
	public void fillOval( int x, int y, int width, int height ) {
        fillOval0(x, y, width, height);
        if (grayFlag) {
            com.android.a.a.g color = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            fillOval0(x, y, width, height);
            setColor(color);
        }
    }
	@Override
	public void fillPolygon( int[] xPoints, int[] yPoints, int nPoints ) {
        fillPolygon0(xPoints, yPoints, nPoints);
        if (grayFlag) {
            com.android.a.a.g color = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            fillPolygon0(xPoints, yPoints, nPoints);
            setColor(color);
        }
    }
	
	@Override
	public void fillRect( int x, int y, int width, int height ) {
        fillRect0(x, y, width, height);
        if (grayFlag) {
            com.android.a.a.g color = getColor();
            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
            // The gray pass for rectangles draws through ShapePaints with shadingPaint at alpha
            // 135 instead of repeating fillRect0. shadingPaint's alpha is restored afterwards.
            int c=shadingPaint.getAlpha();
			shadingPaint.setAlpha(135);
			ShapePaints.fillRect(x, y, width, height, this.canvas, shadingPaint, cachePaint, this);
			shadingPaint.setAlpha(c);
            setColor(color);
        }
    }
	 public void fillRect4Shading( int x, int y, int width, int height ) {
	        fillRect4Shading0(x, y, width, height);
	        if (grayFlag) {
	            com.android.a.a.g color = getColor();
	            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
	            fillRect4Shading0(x, y, width, height);
	            setColor(color);
	        }
	    }
	    @Override
	    public void fillRoundRect( int x, int y, int width, int height, int x2, int y2 ) {
	        fillRoundRect0(x, y, width, height, x2, y2);
	        if (grayFlag) {
	            com.android.a.a.g color = getColor();
	            setColor(StyleConstants.LIGHT_GRAY_ALPHA);
	            fillRoundRect0(x, y, width, height, x2, y2);
	            setColor(color);
	        }
	    }


	/**
	 * freeFlag stops the same object from being released into the pool twice. A second call does
	 * nothing.
	 */
	public void free() {
		if ( !freeFlag ) {
			eioGraphicsPool.release( this );
			freeFlag = true;
		}
	}

	/**
	 * 求点A(x1,y1)沿∠BAC平分线方向偏移dx后的坐标，B(x2,y2)、C(x3,y3)为另两点。
	 * 若偏移后的点与bArea要求的区域关系不符，则改向相反方向偏移。
	 * @param newPoint 存放结果坐标的数组。
	 * @param dx 偏移值
	 * @param bArea 点一定在区域内。
	 * @param allArea 所有区域。
	 * @return 返回点的最终坐标。
	 */
	public float[] getAnotherPoint (float x1, float y1, float x2, float y2, float x3, float y3, float[] newPoint, double dx, boolean bArea, ag allArea) {
		
		// Returns A unchanged when dx is 0, or when B lies within 2 of A on both axes. Point C is
		// not checked here.
		if (dx==0 || (Math.abs(x2-x1)<2 && Math.abs(y1-y2)<2)){
			newPoint[0] =x1;
			newPoint[1]=y1;
			return newPoint;
		}
		double dr = GUtilities.computAngleRad(x1, y1, x2, y2, x3, y3,0)/2.0;
		// When the full angle equals exactly this constant, newPoint is returned without being
		// written, so the caller gets whatever the array already held.
		if (dr*2.0==0.08726646259971647)
			return newPoint;
		// Distance along the bisector that keeps the point dx away from each side. At a 90° angle
		// with dx 2, d is about 2.83. Small angles give very large distances.
		double d = dx/Math.sin(dr);
		// The bisector direction is the mean of the directions from A to B and from A to C.
		double dAngle = (GUtilities.computAngleRad(x1, y1, x2, y2, 0)+GUtilities.computAngleRad(x1, y1, x3, y3,0))/2.0;
		newPoint[0] = (float)(x1+d*Math.cos(dAngle));
		newPoint[1] = (float)(y1+d*Math.sin(dAngle));
		boolean inCou = allArea.contains(newPoint[0], newPoint[1]);
		// If the point's inside/outside result disagrees with bArea, it is mirrored to the other
		// side of A. The mirrored point is returned whatever its containment.
		if ((inCou && !bArea) || (!inCou && bArea) ){
			newPoint[0] = (float)(x1-d*Math.cos(dAngle));
			newPoint[1] = (float)(y1-d*Math.sin(dAngle));
		}
		inCou = allArea.contains(newPoint[0], newPoint[1]);
		return newPoint;
	}

	@Override
	public com.android.a.a.g getBackground() {
		return mGraphics.getBackground();
	}

	public Canvas getCanvas() {
		return canvas;
	}

	@Override
	public ag getClip() {
		// Returns the clip bounds of mGraphics, not the clip shape itself.
		return mGraphics.getClipBounds();
	}

}
