package emo.simpletext.layout;

import com.android.a.a.g;
import emo.commonkit.ConstantPool;

public class ElementDecoration implements Cloneable {

	/** The parts of the glow, outer scale and line color of a text effect; fill, outline, shadow and reflection are in styleSet, frame, paragraph and textStyle. */
	public TextStyleSet styleSet;
	public FrameAttr frame;
	public int glowType;
	public float glowSize;
	public com.android.a.a.g glowColor;
	public float glowTransparency;
	public float outerScale;
	public com.android.a.a.g lineColor;
	public TextStyle textStyle;
	/** The fill and outline as the text views draw them; getCharTextEffectForView sets them with styleSet and frame. */
	public TextEffectFill fill;
	public FrameAttr outline;
	
	public FrameAttr header;
	public TextStyleSet border;
	public com.android.a.a.g ruler;
	public float zoom;
	public int version;
	public float spacing;
	public TextStyle style;
	public SpacingAttr paragraph;
	public int flags;
	public com.android.a.a.g extra;
	
	/**
	 * One shared instance. Calling release on it or setting its fields affects every user, so
	 * clone it before changing.
	 */
	public final static ElementDecoration DEFAULT = new ElementDecoration();
	/** The name the text views reset the graphics' effect with; the same shared instance. */
	public final static ElementDecoration EMPTY = DEFAULT;
	
	public ElementDecoration() {
	}
	
	public void release() {
		// Each nested part is cleared before its reference is dropped. Numeric fields keep their
		// values.
		if (border != null) {
			border.clear();
			border = null;
		}
		if (header != null) {
			header.clear();
			header = null;
		}
		if (style != null) {
			style.release();
			style = null;
		}
		if (paragraph != null) {
			paragraph.reset();
			paragraph = null;
		}
		
		ruler = null;
		extra = null;
	}
	
	public Object clone() {
		Object ref = null;
        try {
            ref = super.clone();

            ElementDecoration decoration = (ElementDecoration) ref;
            // Nested parts are cloned so the copy owns them. The colors are only passed through
            // ConstantPool.
            if (header != null) {
            	decoration.header = (FrameAttr) header.clone();
    		}
            if (border != null) {
            	decoration.border = (TextStyleSet) border.clone();
    		}
            if (style != null) {
            	decoration.style = (TextStyle) style.clone();
    		}
            if (paragraph != null) {
            	decoration.paragraph = (SpacingAttr) paragraph.clone();
    		}
            if (fill != null) {
            	decoration.fill = fill.clone();
    		}
            if (outline != null) {
            	decoration.outline = (FrameAttr) outline.clone();
    		}
            
            decoration.ruler = ConstantPool.internColorOf(ruler);
            decoration.zoom = zoom;
            decoration.flags = flags;
            decoration.extra = ConstantPool.internColorOf(extra);
            decoration.spacing = spacing;
            decoration.version = version;
            
        } catch (CloneNotSupportedException e) {
        }

        // Null if super.clone throws.
        return ref;
    }
}
