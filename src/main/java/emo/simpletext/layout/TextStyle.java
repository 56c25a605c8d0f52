/*
 * Carries the reflection settings of a text effect, and a second group of type, data, count,
 * child, ratio and range fields.
 */
package emo.simpletext.layout;

import com.android.a.a.g;
import emo.commonkit.ConstantPool;

public class TextStyle implements Cloneable {

	/** The parts of the reflection of a text effect: its solid color and transparency or its gradient, and its offset, blur, opacity and outline width. */
	public com.android.a.a.g color;
	public int transparency;
	public ParaStyle gradient;
	public float offset;
	public float blur;
	public float opacity;
	public float outlineWidth;

	public byte type;
	public com.android.a.a.g data;
	public int count;
	public ParaStyle child;
	public float ratio;
	
	public int start;
	public int end;
	public int length;
	public int size;
	
	public TextStyle() {
		 
	}
	
	public void release() {
		// Clears child in place but keeps the reference, and drops data; the other fields are left
		// as they are.
		if (child != null) {
			child.clear();
		}
		data = null;
		
	}
	
	protected Object clone() {
		Object ref = null;
        try {
            // Besides the field copy from super.clone, interns data through
            // ConstantPool.internColorOf and gives the copy its own child; color and gradient stay
            // shared with the original.
            ref = super.clone();
            TextStyle style = (TextStyle) ref;
            style.type = this.type;
            style.data = ConstantPool.internColorOf(this.data);
            style.count = this.count;
            if (child != null) {
            	style.child = (ParaStyle) child.clone();
			}
            
            style.ratio = this.ratio;
            style.start = style.start = start;
            style.end = end;
            style.length = length;
            style.size = style.size;
            
        } catch (CloneNotSupportedException e) {
        }

        return ref;
    }
}
