/*
 * Builds DrawingML fill, line, color and effect XML with dom4j by adding child elements and
 * attributes to parent elements the caller supplies. Most methods take an isW14 flag. When it is
 * true, names go through addW14Element or addW14Attribute and are qualified with the context's w14
 * namespace. When it is false, elements come from context.addAElement and attributes are
 * unqualified. Numeric inputs are scaled by fixed factors and cut to int before being written as
 * strings. Once release clears the shared ExportContext, any method that reads it throws a
 * NullPointerException.
 */
package emo.fc.oox.drawing;

import com.android.a.a.g;
import emo.fc.export.ColorUtil;
import emo.fc.ooxml.ExportContext;
import org.dom4j.Element;
import org.dom4j.QName;

public class EffectWriter {
	/**
	 * Supplies the w14 and relationship namespaces and the addAElement factory used by nearly
	 * every method. Set by the constructor and nulled by release.
	 */
	private ExportContext context;

	public EffectWriter(ExportContext context) {
		this.context = context;
	}

	// Non-negative values go to targetA, negative ones to targetW14.
	private void addSignedAttr(Element targetA, Element targetW14, String name, int value, boolean isW14) {
		// In this branch the attribute is w14-qualified on whichever element is picked. Zero
		// counts as non-negative, so it goes to targetA.
		if (isW14) {
			if (value >= 0)
				addW14Attribute(targetA, name, String.valueOf(value));
			else
				addW14Attribute(targetW14, name, String.valueOf(value));
		} else {
			if (value >= 0)
				targetA.addAttribute(name, String.valueOf(value));
			else
				targetW14.addAttribute(name, String.valueOf(value));
		}
	}

	public Element addTextFill(Element parent) {
		return addW14Element(parent, "textFill");
	}

	public Element addSoftEdge(Element parent, float size) {
		Element eSE = context.addAElement(parent, "softEdge");
		// The size is cut to an int with no scaling, so 3.9 is written as "3".
		eSE.addAttribute("rad", String.valueOf((int) size));
		return eSE;
	}

	public Element addOuterShadow(Element parent, float rad, float dist, float direction, float algn) {
		// The four floats are passed on to addScaleSkew as scaleX, scaleY, skewX and skewY, so rad
		// 1 becomes sx "100000".
		Element eOS = addOuterShadowElement(parent);
		addScaleSkew(eOS, rad, dist, direction, algn);
		return eOS;
	}

	public Element addGlow(Element parent, float len, boolean isW14) {
		Element eGlow;
		if (isW14) {
			eGlow = addW14Element(parent, "glow");
			// As in addSoftEdge, the length is cut to an int with no unit scaling.
			addW14Attribute(eGlow, "rad", String.valueOf((int) len));
		} else {
			eGlow = context.addAElement(parent, "glow");
			eGlow.addAttribute("rad", String.valueOf((int) len));
		}
		return eGlow;
	}

	public Element addSrgbColor(Element parent, g cv, boolean isW14) {
		Element eColor;
		String val = ColorUtil.toColorString(cv);
		if (isW14) {
			eColor = addW14Element(parent, "srgbClr");
			// ColorUtil's "auto" result, matched case-insensitively, is replaced by the fixed
			// value "808080". Any other string is written as it is.
			if (val.equalsIgnoreCase("auto"))
				addW14Attribute(eColor, "val", "808080");
			else
				addW14Attribute(eColor, "val", val);
		} else {
			eColor = context.addAElement(parent, "srgbClr");
			if (val.equalsIgnoreCase("auto"))
				eColor.addAttribute("val", "808080");
			else
				eColor.addAttribute("val", val);
		}
		return eColor;
	}

	public Element addW14Element(Element parent, String name) {
		// Uses the context field, so this and every w14 helper fail after release.
		return parent.addElement(new QName(name, context.w14NameSpace));
	}

	public Element addGradFill(Element parent, boolean isW14) {
		if (isW14)
			return addW14Element(parent, "gradFill");
		else
			return context.addAElement(parent, "gradFill");
	}

	public void release() {
		// The writer cannot be used after this call.
		context = null;
	}

	/**
	 * Scales are always written, multiplied by 100000 and cut to int: 0.5 gives "50000". Skews are
	 * written only when non-zero and use a 10000000 factor: 0.1 gives "1000000".
	 */
	public void addScaleSkewAttrs(Element e, float scaleX, float scaleY, float skewX, float skewY, boolean isW14) {
		float dScaleY = 100000.0F * scaleY;
		String x = String.valueOf((int) (100000.0F * scaleX));
		if (isW14) {
			addW14Attribute(e, "sx", x);
			addW14Attribute(e, "sy", String.valueOf((int) dScaleY));
		} else {
			e.addAttribute("sx", x);
			e.addAttribute("sy", String.valueOf((int) dScaleY));
		}
		if (skewX != 0.0F) {
			x = String.valueOf((int) (10000000.0F * skewX));
			if (isW14)
				addW14Attribute(e, "kx", x);
			else
				e.addAttribute("kx", x);
		}
		if (skewY != 0.0F) {
			x = String.valueOf((int) (10000000.0F * skewY));
			if (isW14)
				addW14Attribute(e, "ky", x);
			else
				e.addAttribute("ky", x);
		}
	}

	public void addAlpha(Element e, int v) {
		// Always writes an unqualified alpha, and unlike the w14 branch it does so even for 255.
		addAlphaValue(e, v, false);
	}

	public void addLuminance(Element e, int v, boolean isW14) {
		if (!isW14) {
			Element el = context.addAElement(e, "lumMod");
			// For v 25 this writes lumMod 75000 and lumOff 25000. For v -30 it writes lumMod 70000
			// and no lumOff. For v 0 it writes lumMod 100000 only.
			el.addAttribute("val", String.valueOf((v > 0 ? (100 - v) : (100 + v)) * 1000));
			if (v > 0) {
				el = context.addAElement(e, "lumOff");
				el.addAttribute("val", String.valueOf(v * 1000));
			}
		} else {
			Element el = addW14Element(e, "lumMod");
			addW14Attribute(el, "val", String.valueOf((v > 0 ? (100 - v) : (100 + v)) * 1000));
			if (v > 0) {
				el = addW14Element(e, "lumOff");
				addW14Attribute(el, "val", String.valueOf(v * 1000));
			}
		}
	}

	public void addForegroundColor(Element parent, g cv) {
		// The parameter is reassigned, so the color goes inside the new fgClr element.
		parent = context.addAElement(parent, "fgClr");
		addColor(parent, cv);
	}

	public  void addW14Attribute(Element e, String name, String value) {
		// Qualified attributes like this sit beside unqualified ones; addAttribute chooses between
		// the two.
		e.addAttribute(new QName(name, context.w14NameSpace), value);
	}

	public void addAttribute(Element e, String name, String value, boolean isW14) {
		if (isW14)
			addW14Attribute(e, name, value);
		else
			e.addAttribute(name, value);
	}

	public void setRotWithShape(Element e, String v, boolean isW14) {
		if (isW14)
			addW14Attribute(e, "rotWithShape", v);
		else
			e.addAttribute("rotWithShape", v);
	}

	/**
	 * Creates fillToRect under parent and tileRect under parent2 before any attribute is placed.
	 * addSignedAttr then sends each edge to one of the two by sign, so both elements always exist
	 * even when every edge goes to one of them.
	 */
	public void addFillToRect(Element parent, Element parent2, int l, int t, int r, int b, boolean isW14) {
		Element el, el2;
		if (isW14) {
			el = addW14Element(parent, "fillToRect");
			el2 = addW14Element(parent2, "tileRect");
		} else {
			el = context.addAElement(parent, "fillToRect");
			el2 = context.addAElement(parent2, "tileRect");
		}
		addSignedAttr(el, el2, "l", l, isW14);
		addSignedAttr(el, el2, "t", t, isW14);
		addSignedAttr(el, el2, "r", r, isW14);
		addSignedAttr(el, el2, "b", b, isW14);
	}

	public Element addBlipFill(Element parent) {
		return context.addAElement(parent, "blipFill");
	}

	public Element addLinear(Element parent, boolean isW14) {
		if (isW14)
			return addW14Element(parent, "lin");
		else
			return context.addAElement(parent, "lin");
	}

	public void addFadeDirection(Element e, float v) {
		// Always w14-qualified. The factor 60000 turns 45 into "2700000".
		addW14Attribute(e, "fadeDir", String.valueOf((int) (60000.0F * v)));
	}

	/**
	 * Attributes are always unqualified. Offsets are multiplied by 12700 and scales by 1000, so tx
	 * 2 gives "25400" and sx 0.5 gives "500".
	 */
	public void addTranslateScale(Element e, float tx, float ty, float sx, float sy) {
		e.addAttribute("tx", String.valueOf((int) (12700.0F * tx)));
		e.addAttribute("ty", String.valueOf((int) (12700.0F * ty)));
		e.addAttribute("sx", String.valueOf((int) (1000.0F * sx)));
		e.addAttribute("sy", String.valueOf((int) (1000.0F * sy)));
	}

	public void addBlurRadius(Element e, float v, boolean isW14) {
		// Multiplied by 12700 and cut to int: 2.5 gives "31750".
		String val = String.valueOf((int) (12700.0F * v));
		if (isW14)
			addW14Attribute(e, "blurRad", val);
		else
			e.addAttribute("blurRad", val);
	}

	public void addInvertedAlpha(Element parent, int v) {
		// A value of 255 or more adds nothing. For 128, Math.round(12800000 / 255.0F) is 50196, so
		// val is 100000 - 50196 = 49804.
		if (v < 255) {
			Element eAlpha = addW14Element(parent, "alpha");
			addW14Attribute(eAlpha, "val", String.valueOf(100000 - Math.round(v * 100000 / 255.0F)));
		}
	}

	public void addAlphaValue(Element parent, int v, boolean isW14) {
		Element eAlpha;
		if (isW14) {
			if (v < 255) {
				eAlpha = addW14Element(parent, "alpha");
				// Integer arithmetic that truncates: 128 gives 12800000 / 255 = 50196. An int v
				// above 21474 overflows 100000 * v.
				addW14Attribute(eAlpha, "val", String.valueOf(100000 * v / 255));
			}
		} else {
			// Unlike the w14 branch there is no 255 check, so 255 writes "100000".
			eAlpha = context.addAElement(parent, "alpha");
			eAlpha.addAttribute("val", String.valueOf(100000 * v / 255));
		}
	}

	public void addBackgroundColor(Element parent, g cv) {
		// As in addForegroundColor, the color is nested inside the new bgClr element.
		parent = context.addAElement(parent, "bgClr");
		addColor(parent, cv);
	}

	public void setRotWithShapeDefault(Element e, String v) {
		setRotWithShape(e, v, false);
	}

	public void addPlainAttribute(Element e, String name, String value) {
		addAttribute(e, name, value, false);
	}

	public void addAngle(Element e, String v, boolean isW14) {
		if (isW14)
			addW14Attribute(e, "ang", v);
		else
			e.addAttribute("ang", v);
	}

	public Element addBlip(Element parent) {
		return context.addAElement(parent, "blip");
	}

	public Element addColor(Element parent, g cv) {
		// Always uses the plain srgbClr form, including the "auto" replacement.
		return addSrgbColor(parent, cv, false);
	}

	public Element addPatternFill(Element parent, String v) {
		Element eFill = context.addAElement(parent, "pattFill");
		eFill.addAttribute("prst", v);
		return eFill;
	}

	public Element addPathElement(Element parent, boolean isW14) {
		if (isW14)
			return addW14Element(parent, "path");
		else
			return context.addAElement(parent, "path");
	}

	public void addFillRect(Element parent, float left, float top, float right, float bottom) {
		// The element is left out entirely when all four edges are zero. Otherwise only the
		// non-zero edges are written, each times 1000, so left 0.25 gives l "250".
		if (!((left == 0.0F) && (top == 0.0F) && (right == 0.0F) && (bottom == 0.0F))) {
			Element el = context.addAElement(parent, "fillRect");
			if (left != 0.0F)
				el.addAttribute("l", String.valueOf((int) (1000.0F * left)));
			if (top != 0.0F)
				el.addAttribute("t", String.valueOf((int) (1000.0F * top)));
			if (right != 0.0F)
				el.addAttribute("r", String.valueOf((int) (1000.0F * right)));
			if (bottom != 0.0F)
				el.addAttribute("b", String.valueOf((int) (1000.0F * bottom)));
		}
	}

	public void addDistance(Element e, float v, boolean isW14) {
		// Uses the same 12700 factor as addBlurRadius.
		String val = String.valueOf((int) (12700.0F * v));
		if (isW14)
			addW14Attribute(e, "dist", val);
		else
			e.addAttribute("dist", val);
	}

	public void addAlphaModFix(Element parent, int v) {
		Element eAlpha = context.addAElement(parent, "alphaModFix");
		// The input is inverted: v 30 gives amt "70000".
		eAlpha.addAttribute("amt", String.valueOf((100 - v) * 1000));
	}

	public void addAlphaFromOpacity(Element parent, int v, boolean isW14) {
		Element eAlpha;
		// The two branches differ. With v 30, the w14 form writes "30000" and the plain form
		// writes the inverted "70000".
		if (isW14) {
			eAlpha = addW14Element(parent, "alpha");
			addW14Attribute(eAlpha, "val", String.valueOf(v * 1000));
		} else {
			eAlpha = context.addAElement(parent, "alpha");
			eAlpha.addAttribute("val", String.valueOf((100 - v) * 1000));
		}
	}

	public void addScaled(Element e, String v, boolean isW14) {
		if (isW14)
			addW14Attribute(e, "scaled", v);
		else
			e.addAttribute("scaled", v);
	}

	public Element addTile(Element parent) {
		return context.addAElement(parent, "tile");
	}

	public Element addGsList(Element parent, boolean isW14) {
		if (isW14)
			return addW14Element(parent, "gsLst");
		else
			return context.addAElement(parent, "gsLst");
	}

	public void addScaleSkew(Element e, float rad, float dist, float direction, float angle) {
		// Always unqualified; the parameter names differ from the scale and skew meanings they are
		// passed on as.
		addScaleSkewAttrs(e, rad, dist, direction, angle, false);
	}

	public void addEndPosition(Element e, float v, boolean isW14) {
		// Multiplied by 1000 and cut to int, so 0.35 gives "350".
		String val = String.valueOf((int) (1000.0F * v));
		if (isW14)
			addW14Attribute(e, "endPos", val);
		else
			e.addAttribute("endPos", val);
	}

	public void addFlip(Element e, int flip) {
		String v = null;
		// Only 0 to 3 map to none, x, y and xy. Any other value leaves the flip attribute off.
		if (flip == 0)
			v = "none";
		else if (flip == 1)
			v = "x";
		else if (flip == 2)
			v = "y";
		else if (flip == 3)
			v = "xy";
		if (v != null)
			e.addAttribute("flip", v);
	}

	public void addStartAlpha(Element e, int v, boolean isW14) {
		// v 50 gives "50000"; no range check is made.
		String val = String.valueOf(1000 * v);
		if (isW14)
			addW14Attribute(e, "stA", val);
		else
			e.addAttribute("stA", val);
	}

	public void addEmbed(Element e, String v) {
		// The value is written as given, qualified with the context's relationship namespace.
		e.addAttribute(new QName("embed", context.relNameSpace), v);
	}

	public void addPathAttribute(Element e, String v, boolean isW14) {
		if (isW14)
			addW14Attribute(e, "path", v);
		else
			e.addAttribute("path", v);
	}

	public Element addStretch(Element parent) {
		return context.addAElement(parent, "stretch");
	}

	/**
	 * The position string is written as given, so the caller must scale it first.
	 */
	public Element addGradientStop(Element parent, String v, boolean isW14) {
		Element el;
		if (isW14) {
			el = addW14Element(parent, "gs");
			addW14Attribute(el, "pos", v);
		} else {
			el = context.addAElement(parent, "gs");
			el.addAttribute("pos", v);
		}
		return el;
	}

	public Element addReflection(Element parent, boolean isW14) {
		if (isW14)
			return addW14Element(parent, "reflection");
		else
			return context.addAElement(parent, "reflection");
	}

	public void addDirection(Element e, float value, boolean isW14) {
		// Same 60000 factor as addFadeDirection, but the w14 qualification is optional here.
		String v = String.valueOf((int) (60000.0F * value));
		if (isW14)
			addW14Attribute(e, "dir", v);
		else
			e.addAttribute("dir", v);
	}

	public void addLineCap(Element e, int cap, boolean isW14) {
		String v = null;
		// 0 maps to flat, 1 to rnd and 2 to sq. Any other code writes no cap.
		if (cap == 2)
			v = "sq";
		else if (cap == 1)
			v = "rnd";
		else if (cap == 0)
			v = "flat";
		if (v != null) {
			if (isW14)
				addW14Attribute(e, "cap", v);
			else
				e.addAttribute("cap", v);
		}
	}

	public void addAlignment(Element e, String v) {
		addAlignmentAttr(e, v, false);
	}

	public Element addInnerShadow(Element parent) {
		Element eSS = context.addAElement(parent, "innerShdw");
		return eSS;
	}

	public Element addHexColor(Element parent, String v, boolean isW14) {
		Element eColor;
		if (isW14) {
			eColor = addW14Element(parent, "srgbClr");
			addW14Attribute(eColor, "val", v);
		} else {
			eColor = context.addAElement(parent, "srgbClr");
			eColor.addAttribute("val", v);
		}
		return eColor;
	}

	public Element addNoFill(Element parent, boolean isW14) {
		if (isW14)
			return addW14Element(parent, "noFill");
		else
			return context.addAElement(parent, "noFill");
	}

	public void addWidth(Element e, float v, boolean isW14) {
		// Cut to int with no scaling.
		String val = String.valueOf((int) v);
		if (isW14)
			addW14Attribute(e, "w", val);
		else
			e.addAttribute("w", val);
	}

	public void addLineCapFlat(Element e, int cap, boolean isW14) {
		String v = null;
		// Ends 0 and 2 are mapped the other way round from addLineCap: 0 gives sq and 2 gives
		// flat. 1 still gives rnd.
		if (cap == 2)
			v = "flat";
		else if (cap == 1)
			v = "rnd";
		else if (cap == 0)
			v = "sq";
		if (v != null) {
			if (isW14)
				addW14Attribute(e, "cap", v);
			else
				e.addAttribute("cap", v);
		}
	}

	public Element addOuterShadowElement(Element parent) {
		Element eOS = context.addAElement(parent, "outerShdw");
		return eOS;
	}

	public Element addSolidFill(Element parent, boolean isW14) {
		if (isW14)
			return addW14Element(parent, "solidFill");
		else
			return context.addAElement(parent, "solidFill");
	}

	public void addEndAlpha(Element e, String v, boolean isW14) {
		if (isW14)
			addW14Attribute(e, "endA", v);
		else
			e.addAttribute("endA", v);
	}

	public void addMirrorShadow(Element e) {
		// Always w14-qualified, whatever form the element itself has. The negative sy with
		// bottom-left alignment gives a vertically flipped shadow.
		addAttribute(e, "sx", "100000", true);
		addAttribute(e, "sy", "-100000", true);
		addAlignmentAttr(e, "bl", true);
	}

	public void addAlignmentAttr(Element e, String v, boolean isW14) {
		if (isW14)
			addW14Attribute(e, "algn", v);
		else
			e.addAttribute("algn", v);
	}

	public Element addEffectList(Element parent) {
		return context.addAElement(parent, "effectLst");
	}

	public void addCompound(Element e, String v, boolean isW14) {
		if (isW14)
			addW14Attribute(e, "cmpd", v);
		else
			e.addAttribute("cmpd", v);
	}

	public Element addTextOutline(Element parent) {
		// Always in the w14 namespace; there is no plain form.
		return addW14Element(parent, "textOutline");
	}

	public void addPresetDash(Element e, String v, boolean isW14) {
		if (isW14) {
			// The dash is a child prstDash element carrying val, not an attribute on e.
			Element eDash = addW14Element(e, "prstDash");
			addW14Attribute(eDash, "val", v);
		} else {
			Element eDash = context.addAElement(e, "prstDash");
			eDash.addAttribute("val", v);
		}
	}

	public Element addLine(Element parent) {
		return context.addAElement(parent, "ln");
	}

	public Element addNamedElement(Element parent, String name, boolean isW14) {
		// Generic form of the fixed-name element helpers, with the same namespace choice.
		if (isW14) {
			return addW14Element(parent, name);
		} else {
			return context.addAElement(parent, name);
		}
	}
}
