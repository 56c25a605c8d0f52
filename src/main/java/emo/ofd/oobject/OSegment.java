/*
 * Holds a colour and a position read from an XML element. The colour comes from the Value
 * attribute of the child Color element, and the position comes from the Position attribute or else
 * the value the caller passes.
 */
package emo.ofd.oobject;

import com.android.a.a.g;

import emo.commonkit.ConstantPool;
import emo.commonkit.format.NumberParser2;
import emo.fc.export.ColorUtil;
import emo.fc.html.StyleParser;

import org.dom4j.Element;

public class OSegment {
	private g color;
	private float position;

	/**
	 * dom4j returns null when there is no Color child, and the attribute read on the next line
	 * then throws NullPointerException.
	 */
	public OSegment(Element xml, float pos) {
		Element element = xml.element("Color");
		String val = element.attributeValue("Value");
		if (StyleParser.hasText(val)) {
			String[] tokens = ColorUtil.splitList(val);
			int len = tokens.length;
			// at least the red, green and blue components are needed
			if (len >= 3) {
				// Every token is parsed, with 0 for tokens that do not parse, but only the first
				// three are used and alpha is always 255. For example, "128 64 0 50" gives an
				// opaque (128, 64, 0).
				short[] rgba = new short[len];
				for (int i = 0; i < len; i++) {
					rgba[i] = (short) NumberParser2.parseInt(tokens[i], 0);
				}
				this.color = ConstantPool.colorFromArgb(rgba[0], rgba[1], rgba[2], 255);
			}
		}

		// A blank or missing Position falls back to pos.
		val = xml.attributeValue("Position");
		if (StyleParser.hasText(val)) {
			this.position = NumberParser2.parseFloat(val);
		} else {
			this.position = pos;
		}
	}

	public g getColor() {
		return this.color;
	}

	public float getPosition() {
		return this.position;
	}

	public void setColor(g color) {
		this.color = color;
	}

	public void setPosition(float pos) {
		this.position = pos;
	}
}
