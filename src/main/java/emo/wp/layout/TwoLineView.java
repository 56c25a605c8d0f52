/*
 * Draws a fixed, unsplittable run of two lines: the given name on top and a label chosen by a type
 * code below it. setup reads attributes of the document's style 153 to pick font, colour and
 * character style, and sizes the run to the label width plus 15 and twice the font height. paint
 * draws both lines with that font and colour and restores the graphics font and colour afterwards.
 * Instances come from pool2 through obtain2 and go back through dispose or returnToPool, which
 * first drop their references to document, font and texts.
 */
package emo.wp.layout;

import android.graphics.Canvas;
import android.view.View;

import emo.doc.model.Document2;
import emo.i.i.layout.PaintContext;
import emo.i.i.layout.ViewBounds;
import emo.commonkit.ConstantPool;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontFamilyGroup;
import emo.commonkit.font.FontGraphics;
import emo.commonkit.pool.MemBlock;
import emo.ebeans.ThemeColors;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.model.SimpleAttributeSet;
import emo.wp.model.AttributeStyleManager;

public class TwoLineView extends TextRun implements emo.simpletext.layout.TextLayoutEngine
{
    private static emo.commonkit.pool.PooledItem prototype;
    public static emo.commonkit.pool.ObjectPool pool2 = new emo.commonkit.pool.ObjectPool(512, 256);

    /** The ascent of the font of the two lines; the baseline offset is derived from it. */
    private float ascent;

    public TwoLineView(emo.doc.model.Paragraph leaf)
    {
        super(leaf);
    }

    @Override
    public byte getTabAlign()
    {
        return 0;
    }

    @Override
    public float getExtraWidth(long start, float endOffset, LayoutContext f, CharAttributes h, Document2 para) 
    {
        return 0;
    }
    
    
    @Override
    public void paintLeader(Canvas g, FontGraphics h, float startOffset, float y,
			int type, byte dateStyle, short dir, byte TextAlem, float fontAscent) {
	}
    
    @Override
    public void setLeaf(emo.doc.model.Paragraph leaf) 
    {
        document = leaf;
    }
    
    @Override
    public emo.i.i.layout.LayoutView getParent() {
		return parentView;
	}
    
    /**
     * Asks the parent for its container, giving null while detached.
     */
    @Override
    public View getContainer() 
    {
    	View container = null;
		if (null != parentView) 
		{
			container = parentView.getContainer();
		}
		return container;
	}

	@Override
	public void setParent(emo.i.i.layout.LayoutView parentView) {
		this.parentView = parentView;
	}
	
    @Override
    public void setLocation(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public int getType() 
    {
        return 9;
    }
    
    @Override
    public float getX() 
    {
        return x;
    }

    @Override
    public float getY() 
    {
        return y;
    }

    @Override
    public float getWidth() 
    {
        return width2;
    }

    @Override
    public float getHeight() 
    {
        return height2;
    }

    @Override
    public boolean isSplittable() 
    {
        return false;
    }

    @Override
    public Object getContent() 
    {
        return firstText;
    }

    @Override
    public float getAdjustPosition()
    {
        // charFontAttrs is set only by setup and nulled by clearFields, so this is valid only
        // between the two.
        return charFontAttrs.charPosition;
    }

    @Override
    public float getTabExtra() 
    {
        return padding;
    }

    @Override
    public void close() 
    {
        dispose();
    }

    @Override
    public synchronized void dispose() 
    {
        // References are cleared before release, and being synchronized like paint, this cannot
        // clear fields while a paint is running on the same view.
        clearFields();
        returnToPool();
    }

    @Override
    public float getLeftInset() 
    {
        return leftInset2;
    }

    @Override
    public float getRightInset() 
    {
        return rightInset2;
    }

    @Override
    public float getTopInset() 
    {
        return topInset2;
    }

    @Override
    public float getBottomInset() 
    {
        return bottomInset2;
    }

    @Override
    public void setLeftInset(float leftInset1) 
    {
        leftInset2 = leftInset1;
    }

    @Override
    public void setRightInset(float rightInset1) 
    {
        rightInset2 = rightInset1;
    }

    @Override
    public void setTopInset(float topInset1) 
    {
        topInset2 = topInset1;
    }

    @Override
    public void setBottomInset(float bottomInset1) 
    {
        bottomInset2 = bottomInset1;
    }

    @Override
    public float getLayoutLocation(byte axis2) 
    {
        if (axis2 == 1) 
        {
            return y;
        }
        return x;
    }

    @Override
    public float getLayoutSpan(byte axis2) 
    {
        if (axis2 == 1) 
        {
            return height2;
        }
        return width2;
    }
    
    @Override
    public Object getCopy() 
    {
        // The copy carries only position and ascent; with no texts set, its paint returns at once
        // until setup runs on it.
        TwoLineView clone = new TwoLineView(document);
        clone.x = x;
        clone.y = y;
        clone.ascent = ascent;
        return clone;
    }

    @Override
    public boolean isSpace() 
    {
        return false;
    }

    @Override
    public void reset() 
    {
        // Beyond clearFields this also zeroes size, content width, padding, ascent, state,
        // direction, alignment and time stamps.
        clearFields();
        height2 = 0;
        width2 = 0;
        contentWidth = 0;
        padding = 0;
        ascent = 0;
        state = 0;
        direction3 = 0;
        align = 0;
        createdTime = 0;
        updatedTime = 0;
    }

    @Override
    public int getCharCount() 
    {
        return 0;
    }

    @Override
    public int getTabStop(int offset) 
    {
        return 0;
    }

    @Override
    public float getTotalSpan() 
    {
        // contentWidth is the label width plus 15, as set by setup.
        return contentWidth + padding;
    }

    @Override
    public boolean shouldAdjustPair(char ch, char script, int model, String str) 
    {
        return false;
    }

    private void clearFields() 
    {
        // Size, content width and type survive this; reset clears those as well.
        fontMetrics = null;
        charFontAttrs = null;
        parentView = null;
        firstText = null;
        secondText = null;
        document = null;
        color2 = null;
        textStyle = null;
        x = 0;
        y = 0;
        leftInset2 = 0;
        rightInset2 = 0;
        topInset2 = 0;
        bottomInset2 = 0;
    }

    @Override
    public synchronized void paint(Canvas g, FontGraphics h, PaintContext rectangle, float x, float y, float zoom) 
    {
    	// 1. 未初始化/已close
        if (firstText == null || fontMetrics == null || secondText == null) 
        {
            return;
        }
        // 2. 保护现场
        com.android.a.a.k previousFont = h.getFont();
        com.android.a.a.g previousColor = h.getColor();
        // 3. 第一行
        com.android.a.a.k fontMetricsFont = fontMetrics.getFont();
        // With a zoom other than 1 the stored font set is scaled by zoom, which requires it to be
        // a FontFamilyGroup; at zoom 1 it is used as is.
        h.setFont((zoom != 1f) ? FontCache.scaleFontSet((FontFamilyGroup) fontMetricsFont, zoom) : fontMetricsFont, charFontAttrs);
        h.setColor(color2);
        // Both lines share one left edge: the caller's x plus the run's own x.
        float leftWidth = (x + this.x);
        float verticalHeight = (y + this.y) + fontMetrics.getAscent();
        // firstText and secondText are cast to String, which setup guarantees since it stores a
        // name and a label.
        char[] charsRun1 = ((String) firstText).toCharArray();
        ViewUtil.layoutLeafChars(charsRun1, charsRun1.length, leftWidth, verticalHeight, 
        		h, fontMetrics, this, 0, 0, (short) 0, (byte) 0, 
        		false, 0, 0, zoom);
        // 4. 第二行
        verticalHeight = (y + this.y) + fontMetrics.getAscent() * 2 + 5.0f;
        char[] charsRun2 = ((String) secondText).toCharArray();
        ViewUtil.layoutLeafChars(charsRun2, charsRun2.length, leftWidth, verticalHeight, 
        		h, fontMetrics, this, 0, 0, (short) 0, (byte) 0, 
        		false, 0, 0, zoom);
        // 5. 恢复现场
        h.setFont(previousFont);
        h.setColor(previousColor);
    }

    @Override
    public void paintTextAnimation(FontGraphics h, float  width2, float y1, float  width3, long start, long end,
            SimpleAttributeSet f) 
    {
    }

    @Override
    public void paintTextAnimation(FontGraphics h, float textScale, float width3, float equationVector2, SimpleAttributeSet f) 
    {
    }

    @Override
    public float getLeading() 
    {
        return 0;
    }

    @Override
    public float getCharSpacing(int index) 
    {
        return 0;
    }

    @Override
    public float getSpacingFor(boolean trailing) 
    {
        return 0;
    }

    @Override
    public int getTabStopCount(int index) 
    {
        return 0;
    }

    @Override
    public short getDirection() 
    {
        return direction3;
    }

    @Override
    public void setDirection(short direction) 
    {
        direction3 = direction;
    }

    @Override
    public Document2 getDocument() 
    {
        // The document is taken from the parent rather than from the stored paragraph, so a
        // detached run reports null.
        return parentView != null ? parentView.getDocument() : null;
    }

    @Override
    public ViewBounds getViewBounds(ViewBounds bounds) 
    {
        // A new ViewBounds is created when the caller passes none.
        if (bounds == null) 
        {
            bounds = new ViewBounds();
        }
        bounds.setBounds(x, y, width2, height2);
        return bounds;
    }

    @Override
    public float getBaseline() 
    {
        // Measured from the run's top to the baseline of the second line.
        return ascent * 2.0F + 5.0F;
    }

    @Override
    public CompositeFont getFontInfo() 
    {
        return fontMetrics;
    }

    @Override
    public void setBounds(float x, float y, float width, float height) 
    {
        this.x = x;
        this.y = y;
        width2 = width;
        height2 = height;
    }

    @Override
    public void setHeight(float height) 
    {
        height2 = height;
    }

    @Override
    public void setSize(float width, float height) 
    {
        width2 = width;
        height2 = height;
    }

    @Override
    public void setWidth(float width) 
    {
        width2 = width;
    }

    @Override
    public void setX(float x) 
    {
        this.x = x;
    }

    @Override
    public void setY(float y) 
    {
        this.y = y;
    }

    @Override
    public void setIndexInBlock(int index) 
    {
        indexInBlock2 = index;
    }

    @Override
    public int getIndexInBlock() 
    {
        return indexInBlock2;
    }

    @Override
    public void setMemBlock(MemBlock memBlock) 
    {
        this.memBlock = memBlock;
    }

    @Override
    public MemBlock getMemBlock() 
    {
        return this.memBlock;
    }

    @Override
    public void setFreeFlag(boolean freeFlag) 
    {
        free = freeFlag;
    }

    @Override
    public void returnToPool() 
    {
        // free keeps the same run from being released into pool2 twice.
        if (!free) 
		{
            pool2.release(this);
            free = true;
        }
    }

    public static TwoLineView obtain2(emo.doc.model.Paragraph leaf) 
    {
        // The prototype is built once from the first leaf; every acquired run is rebound to the
        // given leaf through setLeaf.
        if (prototype == null) 
		{
            prototype = new TwoLineView(leaf);
        }
        TwoLineView result =  (TwoLineView) pool2.acquire(prototype);
        result.setLeaf(leaf);
        return result;
    }

    public String getLabel(byte type) 
    {
    	// Types other than 1, 2, 12, 17 and 19 keep this fixed placeholder label.
    	String label = "暂时未实现的修订属性";
        switch (type) 
		{
            case 1:
            {
            	label = emo.resource.label.ResourceStrings.revisionBalloonInsert;
            	break;
            }
            case 2:
            {
    			label = emo.resource.label.ResourceStrings.revisionBalloonDelete;
    			break;
            }
            case 12:
        	case 17:
        	case 19:
            {
    			label = emo.resource.label.ResourceStrings.revisionBalloonAttribute;
    			break;
            }
            default:
            {
                break;
            }
        }
        return label;
    }

    public void setup(Document2 doc, emo.doc.model.Paragraph leaf, CharAttributes charAttrs, byte type, LayoutContext context, String name) 
    {
    	AttributeStyleManager list = (AttributeStyleManager) doc.getAttributeStyleManager();
        // Order matters: the texts and the font must be set before the width, ascent and size are
        // derived from them.
        this.type = type;
        firstText = name;
        secondText = getLabel(type);
        fontMetrics = createFont(doc, type, leaf, charAttrs);
        // Width measures only the label, not the name, plus 15, e.g. a label 40 wide gives 55.
        contentWidth = fontMetrics.stringWidth(secondText.toString()) + 15;
        ascent = fontMetrics.getAscent();
        setSize(contentWidth, 2 * fontMetrics.getHeight());
        short[] styles = list.getStyleByID(153);
        switch (this.type) 
		{
            case 1:
            case 2:
            {
                // The attribute read with key -303 is treated as an ARGB colour; when it equals
                // -2147483647 the muted theme colour is used instead.
                int maxAscent = list.getAttribute(styles, -303);
                if (maxAscent == -2147483647) 
				{
                    color2 = ThemeColors.mutedText;
                } 
				else 
				{
                    color2 = ConstantPool.colorFromArgbInt(maxAscent);
                }
                // Types 1 and 2 build their character attributes from the style's attributes
                // through context.textModel, so context must not be null for them.
                SimpleAttributeSet att2 = new SimpleAttributeSet(styles);
                charFontAttrs = list.getCharFontAttrsForView(context.textModel, 
                		att2,att2, null);
                break;
            }
            default:
            {
    			color2 = ThemeColors.mutedText;
    			// Other types get a plain CharStyle, made bold only when attribute -298 of the
    			// style equals 1.
    			charFontAttrs = new CharStyle();
    			if (list.getAttribute(styles, -298) == 1) 
    			{
    				charFontAttrs.bold = true;
    			}
    			break;
            }
        }
    }

    private CompositeFont createFont(Document2 doc, long model, emo.doc.model.Paragraph leaf, CharAttributes charAttrs) 
    {	
    	AttributeStyleManager list = (AttributeStyleManager) doc.getAttributeStyleManager();
       	// A bold attribute set supplies the font size, converted from points to pixels through
       	// pixelsPerPoint.
       	SimpleAttributeSet set = new SimpleAttributeSet();
       	list.setBold(set, true);
       	list.setBoldComplexText(set, true);
       	float fontSize = list.getFontSize(set, set);
        fontSize = emo.commonkit.MeasureUtil.pixelsPerPoint * fontSize;
        FontFamilyGroup language0FontGroup = FontCache.getFontSetFromStyle(list, 153, set);
        // The style-153 font group is scaled by (group size + 0.5) / pixel size, e.g. group size
        // 15.5 against 16 pixels gives a factor of 1, and then styled with 1.
        return FontCache.getFontInfo(FontCache.getStyledFontSet(
        		FontCache.scaleFontSet(language0FontGroup, (language0FontGroup.getSize() + 0.5f) / fontSize), 1));
    }

    /**
     * Selects in setup both the label text and whether colour and character style come from the
     * style attributes.
     */
    private byte type;
    private Object firstText;
    private Object secondText;
    private CompositeFont fontMetrics;
    private com.android.a.a.g color2;
    private CharStyle charFontAttrs;
    private com.android.a.a.e.e textStyle;
    protected emo.doc.model.Paragraph document;
    private emo.i.i.layout.LayoutView parentView;
    private int indexInBlock2;
    private MemBlock memBlock;
    private float contentWidth;
    private float padding;
    private byte state;
    protected float x;
    protected float y;
    protected float width2;
    protected float height2;
    protected short direction3;
    private byte align;
    /**
     * True while the run sits in the pool; returnToPool releases only when it is false.
     */
    private boolean free = true;
    private long createdTime;
    private long updatedTime;
    private float leftInset2;
    private float rightInset2;
    private float topInset2;
    private float bottomInset2;

}
