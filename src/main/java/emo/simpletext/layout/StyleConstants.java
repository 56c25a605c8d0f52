/*
 * Holds constants shared by the layout code: five com.android.a.a.g values, font sizes, the
 * default font name, font and metrics, two e_2 strokes, four com.android.a.a.d.a values and two
 * lengths.
 */
package emo.simpletext.layout;

import com.android.a.a.e_2;
import emo.commonkit.MeasureUtil;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontCache;
import emo.ebeans.ThemeColors;

/**
 * Presently, only constants are defined here.
 */
public interface StyleConstants 
{
    final static com.android.a.a.g LIGHT_GRAY_ALPHA=new com.android.a.a.g(192, 192, 192, 135);
    final static com.android.a.a.g WHITE_ALPHA=new com.android.a.a.g(255, 255, 255, 135);
    final static com.android.a.a.g GRAY_COLOR=new com.android.a.a.g(0x99, 0x99, 0x99);
    final static com.android.a.a.g BLUE_COLOR=new com.android.a.a.g(0x3d, 0x6c, 0xc0);
    final static com.android.a.a.g SILVER_COLOR=new com.android.a.a.g(0xbc, 0xb9, 0xbc);
    
    /**
     * Each size multiplies a point size by MeasureUtil.pixelsPerPoint once, when the interface is
     * initialized; if that factor is 2, BODY_FONT_SIZE is 14.3 × 2 = 28.6.
     */
    public final static float TITLE_FONT_SIZE=MeasureUtil.pixelsPerPoint*18F;
    public final static float BODY_FONT_SIZE=MeasureUtil.pixelsPerPoint*14.3F;
    public final static float SMALL_FONT_SIZE=MeasureUtil.pixelsPerPoint*12.3F;
    public final static float LARGE_FONT_SIZE=MeasureUtil.pixelsPerPoint*18F;
    public final static float NOTE_FONT_SIZE=MeasureUtil.pixelsPerPoint*9F;
    public final static float CAPTION_FONT_SIZE=MeasureUtil.pixelsPerPoint*12F;
    public final static String DEFAULT_FONT_NAME=ThemeColors.fontFamilyPrimary;
    /**
     * Loaded from FontCache by the primary theme font family name with arguments 0 and 9F;
     * DEFAULT_FONT_METRICS below is derived from this value, so it must stay declared first.
     */
    public final static com.android.a.a.k DEFAULT_FONT=FontCache.getFontByName(DEFAULT_FONT_NAME, 0, 9F);
    /**
     * 默认字体的度量。
     */
    public final static CompositeFont DEFAULT_FONT_METRICS=FontCache.getFontMetrics(DEFAULT_FONT);
    
    public final static e_2 DASH_STROKE=new e_2(1F, 0, 0, 1F, new float[]{1F, 1F}, 0F);
    public final static e_2 DOT_STROKE=new e_2(1F, 0, 0, 1F, new float[]{1F, 3F}, 0F);
	
	final static com.android.a.a.d.a HALF_PI_ROTATION = com.android.a.a.d.a.b( Math.PI/2 );
	final static com.android.a.a.d.a NEG_HALF_PI_ROTATION = com.android.a.a.d.a.b( -Math.PI/2 );
	final static com.android.a.a.d.a SKEW_TRANSFORM = com.android.a.a.d.a.getShearInstance( 0, 0.3 );
	final static com.android.a.a.d.a MINUS_HALF_PI_TRANSFORM = com.android.a.a.d.a.b( -Math.PI/2 );
	
	/**
	 * Lengths in points converted the same way: 1584 and 144 points.
	 */
	public final static float WIDE_LENGTH=1584F*MeasureUtil.pixelsPerPoint;
	public final static float NARROW_LENGTH=144F*MeasureUtil.pixelsPerPoint;
}
