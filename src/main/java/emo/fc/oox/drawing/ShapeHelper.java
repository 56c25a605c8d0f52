/*
 * Reads WordArt text and formatting from an OOXML element tree into public fields, then writes
 * them onto a TextArtShape held by a ShapeObject frame. Each constructor parses its element at
 * once. The body form reads bodyPr and DrawingML paragraphs and sets shapeKind to 2. The shape
 * form reads txbx, bodyPr and spPr and sets shapeKind to 1, and its text box runs give sizes in
 * half points. Callers then use createWordArtFrame, which builds a frame only for a recognised
 * warp preset, and apply, which writes text, fonts, alignment, effects, extrusion and adjust
 * values. clear drops the parsed element references and the text buffer, so it must come after
 * apply.
 */
package emo.fc.oox.drawing;

import emo.commonkit.FillAttrKit;
import emo.commonkit.ShadowHelper;
import emo.commonkit.format.NumberParser2;
import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import emo.drawing.shape.ShapeObject;
import emo.shape.TextArtShape;
import emo.ebeans.ThemeColors;
import emo.editor.control.EditableObject;
import emo.fc.html.StyleParser;
import emo.fc.ooxml.OoxConstants;
import emo.fc.ooxml.OoxmlDocument;
import emo.fc.ooxml.RelationResolver;
import emo.fc.util.ExceptionLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.tree.DefaultElement;

/**
 * Holds one shape's parse results as public fields. The parse methods fill them, and the apply
 * methods read them back, so a field that is never found keeps its Java default or the initialiser
 * shown here.
 */
public class ShapeHelper {
	/**
	 * Set true when the first non-empty paragraph ends, in either path. From then on parseRunProps
	 * and parseRunPr return at once, so only the first paragraph's run formatting is kept. Text
	 * from later paragraphs is still appended.
	 */
	private boolean paragraphDone;
	private Element shapeElement;
	private Element bodyElement;
	/**
	 * The txbxContent element of the shape form. It is kept only so that matchesTextBox can
	 * compare its first paragraph with another shape's.
	 */
	private Element textBoxContent;
	/**
	 * Filled from DrawingML pPr attributes by applyParagraphAttr. Numeric values that fail to
	 * parse become -1.
	 */
	public int level;
	public int indent;
	public int marginLeft;
	public int marginRight;
	public String align;
	public int defTabSize;
	public boolean rtl;
	public boolean eaLineBreak;
	public String fontAlign;
	public boolean latinLineBreak;
	public boolean hangingPunct;
	public String lang;
	public String altLang;
	public String spacingBefore;
	public String spacingAfter;
	public String spacingBeforeAuto;
	public String spacingAfterAuto;
	public String justification;
	public String textDirection;
	public String textAlignment;
	public String latinTypeface;
	public String eaTypeface;
	public String fontAscii;
	public String fontEastAsia;
	public String fontCsTheme;
	public String fontHint;
	/**
	 * The bold and italic element flags come from text box run properties and are used when
	 * shapeKind is 1. The boldAttr and italicAttr flags come from DrawingML rPr attributes and are
	 * used on the other path.
	 */
	public boolean bold;
	public boolean italic;
	public String colorVal;
	public String themeColor;
	public String themeTint;
	/**
	 * The value of the sz element, in half points. It stays 0 when absent and becomes -1 when the
	 * value does not parse.
	 */
	public int fontSize;
	/**
	 * The -1 start value marks "no sz attribute". applyParagraphProps then uses 36 points.
	 */
	public int fontSizeAttr=-1;
	public int fontSizeCs;
	public boolean boldAttr;
	public boolean italicAttr;
	public String underline;
	public String strike;
	/**
	 * The spc attribute of a DrawingML run. It stays 0 when absent, which applyCharSpacingScale
	 * maps to a factor of 1.0.
	 */
	public int spacingAttr;
	public String cap;
	public int kern;
	public boolean normalizeH;
	public String baseline;
	/**
	 * The val of a text box run's spacing element. applyFontScale maps only a few exact values of
	 * it to a scale.
	 */
	public int spacingPts;
	public Element glowElement;
	public Element shadowElement;
	public Element reflectionElement;
	public Element textOutlineElement;
	public boolean compatLnSpc;
	public String wrap;
	public boolean forceAntiAlias;
	public boolean upright;
	public String rotAttr;
	public String vertOverflow;
	public String horzOverflow;
	public String vert;
	public int leftInset;
	public int topInset;
	public int rightInset;
	public int bottomInset;
	public int numCol;
	public int spcCol;
	public boolean rtlCol;
	public boolean fromWordArt;
	public String anchor;
	public boolean spacingFirstLastPara;
	public boolean anchorCtr;
	public String presetGeometry;
	/**
	 * The numbers from prstTxWarp's avLst, in document order. It is null when there are none, and
	 * a length of 1 sends applyAdjustments to applySpacing instead of applyAdjustValues.
	 */
	public int[] adjustValues;
	public boolean wordArtCreated;
	public Element fillElement;
	public Element effectListElement;
	public Element lineElement;
	public Element textFillElement;
	public Element props3dElement;
	public Element scene3dElement;
	public Element sp3dElement;
	public int offsetX;
	public int offsetY;
	public int extentWidth;
	public int extentHeight;
	public int rotation;
	public boolean autoFit;
	/**
	 * Collects all run text, with a newline after each finished paragraph. clear sets it to null,
	 * after which apply would fail on toString.
	 */
	public StringBuilder textBuffer = new StringBuilder();
	/**
	 * Set by apply before any effect is applied. applyShapeRunEffects and applyWordArtRunEffects
	 * pass it to readWithRel so that relationship-based fills can be resolved.
	 */
	private RelationResolver context;
	/**
	 * It is 0 until a constructor parses a non-null element, then 1 for the shape form and 2 for
	 * the body form. It selects the apply path in apply, the scale method in applyBodyFlags and
	 * the default fill in applyShapeRunEffects. A value of 0 takes the same branches as 2 except
	 * for that default fill.
	 */
	private byte shapeKind;

	/**
	 * Parses the element immediately. A null element leaves every field at its default and
	 * shapeKind at 0.
	 */
	public ShapeHelper(Element bodyPrElement) {
		this.bodyElement = bodyPrElement;
		this.parseBodyElement();
	}

	/**
	 * Parses the shape element immediately. The record argument is not read here.
	 */
	public ShapeHelper(Element shapeElement, DoorsRecord shapePageRecord) {
		this.shapeElement = shapeElement;
		this.parseShapeElement();
	}

	/**
	 * Maps a prst name to its 1-based position among the first 40 entries of
	 * OoxConstants.textWarpPresets. A name equal to entry 0 gives 1, and one equal to entry 39
	 * gives 40. Null, empty or unmatched names give -1, which createWordArtFrame takes as "no
	 * WordArt".
	 */
	private int indexOfPreset(String prstValue) {
		int result = -1;
		if (prstValue != null && prstValue.length() != 0) {
			if (OoxConstants.textWarpPresets[0].equals(prstValue)) {
				result = 1;
			} else if (OoxConstants.textWarpPresets[1].equals(prstValue)) {
				result = 2;
			} else if (OoxConstants.textWarpPresets[2].equals(prstValue)) {
				result = 3;
			} else if (OoxConstants.textWarpPresets[3].equals(prstValue)) {
				result = 4;
			} else if (OoxConstants.textWarpPresets[4].equals(prstValue)) {
				result = 5;
			} else if (OoxConstants.textWarpPresets[5].equals(prstValue)) {
				result = 6;
			} else if (OoxConstants.textWarpPresets[6].equals(prstValue)) {
				result = 7;
			} else if (OoxConstants.textWarpPresets[7].equals(prstValue)) {
				result = 8;
			} else if (OoxConstants.textWarpPresets[8].equals(prstValue)) {
				result = 9;
			} else if (OoxConstants.textWarpPresets[9].equals(prstValue)) {
				result = 10;
			} else if (OoxConstants.textWarpPresets[10].equals(prstValue)) {
				result = 11;
			} else if (OoxConstants.textWarpPresets[11].equals(prstValue)) {
				result = 12;
			} else if (OoxConstants.textWarpPresets[12].equals(prstValue)) {
				result = 13;
			} else if (OoxConstants.textWarpPresets[13].equals(prstValue)) {
				result = 14;
			} else if (OoxConstants.textWarpPresets[14].equals(prstValue)) {
				result = 15;
			} else if (OoxConstants.textWarpPresets[15].equals(prstValue)) {
				result = 16;
			} else if (OoxConstants.textWarpPresets[16].equals(prstValue)) {
				result = 17;
			} else if (OoxConstants.textWarpPresets[17].equals(prstValue)) {
				result = 18;
			} else if (OoxConstants.textWarpPresets[18].equals(prstValue)) {
				result = 19;
			} else if (OoxConstants.textWarpPresets[19].equals(prstValue)) {
				result = 20;
			} else if (OoxConstants.textWarpPresets[20].equals(prstValue)) {
				result = 21;
			} else if (OoxConstants.textWarpPresets[21].equals(prstValue)) {
				result = 22;
			} else if (OoxConstants.textWarpPresets[22].equals(prstValue)) {
				result = 23;
			} else if (OoxConstants.textWarpPresets[23].equals(prstValue)) {
				result = 24;
			} else if (OoxConstants.textWarpPresets[24].equals(prstValue)) {
				result = 25;
			} else if (OoxConstants.textWarpPresets[25].equals(prstValue)) {
				result = 26;
			} else if (OoxConstants.textWarpPresets[26].equals(prstValue)) {
				result = 27;
			} else if (OoxConstants.textWarpPresets[27].equals(prstValue)) {
				result = 28;
			} else if (OoxConstants.textWarpPresets[28].equals(prstValue)) {
				result = 29;
			} else if (OoxConstants.textWarpPresets[29].equals(prstValue)) {
				result = 30;
			} else if (OoxConstants.textWarpPresets[30].equals(prstValue)) {
				result = 31;
			} else if (OoxConstants.textWarpPresets[31].equals(prstValue)) {
				result = 32;
			} else if (OoxConstants.textWarpPresets[32].equals(prstValue)) {
				result = 33;
			} else if (OoxConstants.textWarpPresets[33].equals(prstValue)) {
				result = 34;
			} else if (OoxConstants.textWarpPresets[34].equals(prstValue)) {
				result = 35;
			} else if (OoxConstants.textWarpPresets[35].equals(prstValue)) {
				result = 36;
			} else if (OoxConstants.textWarpPresets[36].equals(prstValue)) {
				result = 37;
			} else if (OoxConstants.textWarpPresets[37].equals(prstValue)) {
				result = 38;
			} else if (OoxConstants.textWarpPresets[38].equals(prstValue)) {
				result = 39;
			} else if (OoxConstants.textWarpPresets[39].equals(prstValue)) {
				result = 40;
			}
		}

		return result;
	}

	/**
	 * Converts a single avLst value into adjust slot 0. The formula depends on the number
	 * halfWidth returns. The listed cases and every unlisted number take the default, which
	 * rescales a 0..100000 proportion onto 0..21600.
	 */
	private void applySpacing(int adjustValue, TextArtShape wordArtShape) {
		int shapeType = wordArtShape.halfWidth();
		int spacingValue = -1;
		switch (shapeType) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			default:
				// For example, 50000 gives 50000 * 21600 / 100000 = 10800.
				spacingValue = (int) ((float) adjustValue * 21600.0F / 100000.0F);
				break;
			case 9:
			case 10:
				// whole degrees (60000ths) into 16.16 fixed point
				spacingValue = adjustValue / 60000 * 65536;
				break;
			case 11:
			case 12:
				// Converts to degrees, subtracts a full turn, then scales to 16.16. For example,
				// 10800000 gives 180 - 360 = -180, then -180 * 65536 = -11796480.
				float tmp = (float) adjustValue;
				spacingValue = (int) ((tmp / 60000.0F - 360.0F) * 65536.0F);
		}

		// Slot 0 is written unless the computed result happens to equal -1.
		if (spacingValue != -1) {
			wordArtShape.setAdjustValue(0, spacingValue);
		}

	}

	/**
	 * Applies DrawingML run effects for the body form in a fixed order: line style from ln, then
	 * fill, then effect list, then extrusion.
	 */
	private void applyShapeRunEffects(ShapeObject wordArtShape, OoxmlDocument pkg) {
		if (this.lineElement != null) {
			pkg.getStyleParser().getReaderHelper().applyLineStyle(this.lineElement, wordArtShape); // choice: applyLine read as FillEffectConverter.applyLineStyle (cap and join)
		}

		if (this.fillElement != null) {
			// readWithRel is tried first. Only when it returns false is the fill read by
			// DrawingMlConverter.readFill, whose returned index is stored with setLayer.
			if (!pkg.getStyleParser().readWithRel(this.fillElement, wordArtShape, this.context, 0)) {
				int fillColor = DrawingMlConverter.readFill(wordArtShape.getPage(), wordArtShape.getTypeCodeB(), wordArtShape.getLevelValue(), pkg, this.fillElement, this.context, null, null, -1);
				wordArtShape.setLayer(fillColor);
			}
		} else if (this.shapeKind == 2) {
			int levelValue = wordArtShape.getLevelValue();
			int fillColor = FillAttrKit.setFillColor(wordArtShape.getPage(), wordArtShape.getTypeCodeB(), levelValue, com.android.a.a.g.k);
			wordArtShape.setLayer(fillColor);
		}

		if (this.effectListElement != null) {
			pkg.getStyleParser().readTable(wordArtShape, this.effectListElement);
		}

		this.applyExtrusion(wordArtShape, pkg);
	}

	/**
	 * Applies the body form's first-run properties. The fields involved come from DrawingML rPr
	 * attributes and child elements.
	 */
	private void applyParagraphProps(TextArtShape wordArtShape, ShapeObject pkg, OoxmlDocument rec) {
		// An sz of exactly 100 sets the shadowed flag instead of a text size.
		if (this.fontSizeAttr == 100) {
			wordArtShape.setShadowed(true);
		} else {
			// sz is in hundredths of a point and is divided as an int before widening. For
			// example, 3650 gives 36.0, and a missing sz gives 36.0.
			float textSize = this.fontSizeAttr == -1 ? 36.0F : (float) (this.fontSizeAttr / 100);
			wordArtShape.setTextSize(textSize);
		}

		wordArtShape.setWrapText(this.boldAttr);
		wordArtShape.setVerticalText(this.italicAttr);
		// An empty or missing East Asian typeface is replaced in the field itself by the theme
		// fallback. Later reads of eaTypeface therefore see the fallback.
		if (this.eaTypeface == null || this.eaTypeface.length() == 0) {
			this.eaTypeface = ThemeColors.fontFamilyFallback;
		}

		wordArtShape.setEastAsianFont(this.eaTypeface);
		wordArtShape.setLatinFont(this.latinTypeface);
		this.applyAlignment(wordArtShape);
		this.applyBodyFlags(wordArtShape);
		this.applyShapeRunEffects(pkg, rec);
	}

	/**
	 * Stores one bodyPr attribute. Flag attributes are true only when the value parses to 1.
	 * Insets and column values become 0 when they do not parse. Unknown names are ignored.
	 */
	private void applyBodyPrAttr(String name, String value) {
		if (name != null) {
			if ("rot".equals(name)) {
				this.rotAttr = value;
			} else if ("spcFirstLastPara".equals(name)) {
				int intVal = NumberParser2.parseInt(value, -1);
				this.spacingFirstLastPara = intVal == 1;
			} else if ("vertOverflow".equals(name)) {
				this.vertOverflow = value;
			} else if ("horzOverflow".equals(name)) {
				this.horzOverflow = value;
			} else if ("vert".equals(name)) {
				this.vert = value;
			} else if ("wrap".equals(name)) {
				this.wrap = value;
			} else if ("lIns".equals(name)) {
				this.leftInset = NumberParser2.parseInt(value, 0);
			} else if ("tIns".equals(name)) {
				this.topInset = NumberParser2.parseInt(value, 0);
			} else if ("rIns".equals(name)) {
				this.rightInset = NumberParser2.parseInt(value, 0);
			} else if ("bIns".equals(name)) {
				this.bottomInset = NumberParser2.parseInt(value, 0);
			} else if ("numCol".equals(name)) {
				this.numCol = NumberParser2.parseInt(value, 0);
			} else if ("spcCol".equals(name)) {
				this.spcCol = NumberParser2.parseInt(value, 0);
			} else if ("rtlCol".equals(name)) {
				int intVal = NumberParser2.parseInt(value, -1);
				this.rtlCol = intVal == 1;
			} else if ("fromWordArt".equals(name)) {
				int intVal = NumberParser2.parseInt(value, -1);
				this.fromWordArt = intVal == 1;
			} else if ("anchor".equals(name)) {
				this.anchor = value;
			} else if ("anchorCtr".equals(name)) {
				int intVal = NumberParser2.parseInt(value, -1);
				this.anchorCtr = intVal == 1;
			} else if ("forceAA".equals(name)) {
				int intVal = NumberParser2.parseInt(value, -1);
				this.forceAntiAlias = intVal == 1;
			} else if ("upright".equals(name)) {
				int intVal = NumberParser2.parseInt(value, -1);
				this.upright = intVal == 1;
			} else if ("compatLnSpc".equals(name)) {
				int intVal = NumberParser2.parseInt(value, -1);
				this.compatLnSpc = intVal == 1;
			}
		}
	}

	/**
	 * Converts several avLst values into adjust slots 0 and up, with formulas that depend on the
	 * number halfWidth returns.
	 */
	private void applyAdjustValues(int[] adjustValues, TextArtShape wordArtShape) {
		int shapeType = wordArtShape.halfWidth();
		int adjustLength = adjustValues.length;

		for (int i = 0; i < adjustLength; ++i) {
			int adjustValue = -1;
			// For numbers 13 to 16, index 0 becomes whole 60000ths in 16.16 fixed point and index
			// 1 is rescaled from 100000 to 10800. For example, 50000 gives 5400. Index 2 and
			// higher stay -1 and are skipped.
			if (shapeType >= 13 && shapeType <= 16) {
				if (i == 0) {
					adjustValue = adjustValues[i] / 60000 * 65536;
				} else if (i == 1) {
					adjustValue = adjustValues[i] * 10800 / 100000;
				}
			} else {
				// For numbers 21 to 24, index 1 is raised by 50000 before scaling, and the array
				// entry itself is changed. For example, 25000 becomes 75000 and then 16200. A
				// second call on the same array would add 50000 again.
				if (i == 1 && shapeType >= 21 && shapeType <= 24) {
					adjustValues[i] += 50000;
				}

				adjustValue = (int) ((float) adjustValues[i] * 21600.0F / 100000.0F);
			}

			if (adjustValue != -1) {
				wordArtShape.setAdjustValue(i, adjustValue);
			}
		}

	}

	/**
	 * Compares the two elements' attributes by position. Both the count and each name and value
	 * must match, so the same attributes in a different order count as different. Both elements
	 * must be non-null.
	 */
	private boolean sameAttributes(Element xEl1, Element xEl2) {
		int attrCount1 = xEl1.attributeCount();
		int attrCount2 = xEl2.attributeCount();
		if (attrCount1 != attrCount2) {
			return false;
		} else {
			for (int i = 0; i < attrCount1; ++i) {
				Attribute attr1 = xEl1.attribute(i);
				Attribute attr2 = xEl2.attribute(i);
				if (!attr1.getName().equals(attr2.getName()) || !attr1.getValue().equals(attr2.getValue())) {
					return false;
				}
			}

			return true;
		}
	}

	/**
	 * Walks the body element's bodyPr and p children in document order. Any exception is logged
	 * and swallowed, which leaves whatever had been parsed up to that point.
	 */
	private void parseBodyElement() {
		try {
			if (this.bodyElement == null) {
				return;
			}

			// Set before the children are read, so that shapeKind reflects the body form even if
			// parsing stops part way.
			this.shapeKind = 2;
			List xBodyChildren = this.bodyElement.elements();
			if (xBodyChildren != null && xBodyChildren.size() > 0) {
				Iterator iterator = xBodyChildren.iterator();

				while (iterator.hasNext()) {
					Object obj = iterator.next();
					if (obj != null && obj instanceof Element) {
						Element childElement = (Element) obj;
						String nodeName = childElement.getName();
						if ("bodyPr".equals(nodeName)) {
							this.parseBodyPr(childElement);
						} else if ("p".equals(nodeName)) {
							this.parseParagraph(childElement);
						}
					}
				}
			}
		} catch (Exception ex) {
			ExceptionLogger.log(ex);
		}

	}

	/**
	 * Applies text box run effects for the shape form: textOutline as the line style, then fill,
	 * then glow, shadow and reflection, then extrusion.
	 */
	private void applyWordArtRunEffects(ShapeObject wordArtShape, OoxmlDocument zipPkg) throws CloneNotSupportedException {
		if (this.textOutlineElement != null) {
			zipPkg.getStyleParser().getReaderHelper().applyLineStyle(this.textOutlineElement, wordArtShape); // choice: applyLine read as FillEffectConverter.applyLineStyle (cap and join)
		}

		// A fill is applied only when both a textFill and a fill child of it were found. The
		// readFill fallback is given no resolver.
		if (this.textFillElement != null && this.fillElement != null && !zipPkg.getStyleParser().readWithRel(this.fillElement, wordArtShape, this.context, 0)) {
			int fillColor = DrawingMlConverter.readFill(wordArtShape.getPage(), wordArtShape.getTypeCodeB(), wordArtShape.getLevelValue(), zipPkg, this.fillElement, null, null, null, -1);
			wordArtShape.setLayer(fillColor);
		}

		// Gathers the three effect elements under a new effectLst, so that readCell can take them
		// as one list. Clones are added because dom4j does not allow an element that already has a
		// parent to be added.
		if (this.glowElement != null || this.shadowElement != null || this.reflectionElement != null) {
			Element effectList = new DefaultElement("effectLst");
			if (this.glowElement != null) {
				effectList.add((Element) this.glowElement.clone());
			}

			if (this.shadowElement != null) {
				effectList.add((Element) this.shadowElement.clone());
			}

			if (this.reflectionElement != null) {
				effectList.add((Element) this.reflectionElement.clone());
			}

			zipPkg.getStyleParser().readCell(wordArtShape, effectList, null, -1);
		}

		this.applyExtrusion(wordArtShape, zipPkg);
	}

	/**
	 * Maps algn to the adjustment code: a null value or "l" gives 1, "ctr" 2, "r" 3 and "just" 4.
	 * Any other value leaves the shape unchanged.
	 */
	private void applyAlignment(TextArtShape wordArtShape) {
		byte alignValue = -1;
		if (this.align != null && !"l".equals(this.align)) {
			if ("ctr".equals(this.align)) {
				alignValue = 2;
			} else if ("r".equals(this.align)) {
				alignValue = 3;
			} else if ("just".equals(this.align)) {
				alignValue = 4;
			}
		} else {
			alignValue = 1;
		}

		if (alignValue != -1) {
			wordArtShape.setAdjustment(alignValue);
		}
	}

	/**
	 * Applies the shape form's first-run properties, which come from text box rPr elements.
	 */
	private void applyWordArtParagraph(TextArtShape wordArtShape, ShapeObject pkg, OoxmlDocument rec) throws CloneNotSupportedException {
		// sz is given in half points
		float textSize = (float) this.fontSize / 2.0F;
		wordArtShape.setTextSize(textSize);
		wordArtShape.setWrapText(this.bold);
		wordArtShape.setVerticalText(this.italic);
		// An empty East Asian font is replaced in the field itself by the theme fallback, as on
		// the body path.
		if (this.fontEastAsia == null || this.fontEastAsia.length() == 0) {
			this.fontEastAsia = ThemeColors.fontFamilyFallback;
		}

		wordArtShape.setEastAsianFont(this.fontEastAsia);
		wordArtShape.setLatinFont(this.fontAscii);
		this.applyJustification(wordArtShape);
		this.applyBodyFlags(wordArtShape);
		this.applyWordArtRunEffects(pkg, rec);
	}

	/**
	 * Stores one pPr attribute. Numeric values become -1 when they do not parse, and flags are
	 * true only for 1. Unknown names are ignored.
	 */
	private void applyParagraphAttr(String name, String value) {
		if (name != null) {
			if ("marL".equals(name)) {
				this.marginLeft = NumberParser2.parseInt(value, -1);
			} else if ("marR".equals(name)) {
				this.marginRight = NumberParser2.parseInt(value, -1);
			} else if ("lvl".equals(name)) {
				this.level = NumberParser2.parseInt(value, -1);
			} else if ("indent".equals(name)) {
				this.indent = NumberParser2.parseInt(value, -1);
			} else if ("algn".equals(name)) {
				this.align = value;
			} else if ("defTabSz".equals(name)) {
				this.defTabSize = NumberParser2.parseInt(value, -1);
			} else if ("rtl".equals(name)) {
				int intVal = NumberParser2.parseInt(value, -1);
				this.rtl = intVal == 1;
			} else if ("eaLnBrk".equals(name)) {
				int intVal = NumberParser2.parseInt(value, -1);
				this.eaLineBreak = intVal == 1;
			} else if ("fontAlgn".equals(name)) {
				this.fontAlign = value;
			} else if ("latinLnBrk".equals(name)) {
				int intVal = NumberParser2.parseInt(value, -1);
				this.latinLineBreak = intVal == 1;
			} else if ("hangingPunct".equals(name)) {
				int intVal = NumberParser2.parseInt(value, -1);
				this.hangingPunct = intVal == 1;
			}
		}
	}

	/**
	 * Reads bodyPr attributes first, then the warp preset, auto-fit and 3-D children. A later
	 * bodyPr overwrites any values an earlier one set.
	 */
	private void parseBodyPr(Element xBodyPr) {
		List xBodyPrAttrs = xBodyPr.attributes();
		Iterator iterator;
		Object obj;
		Attribute attr;
		String attrName;
		String attrValue;
		if (xBodyPrAttrs != null && xBodyPrAttrs.size() > 0) {
			iterator = xBodyPrAttrs.iterator();

			while (iterator.hasNext()) {
				obj = iterator.next();
				if (obj != null && obj instanceof Attribute) {
					attr = (Attribute) obj;
					attrName = attr.getName();
					attrValue = attr.getValue();
					this.applyBodyPrAttr(attrName, attrValue);
				}
			}
		}

		List xBodyPrChildren = xBodyPr.elements();
		if (xBodyPrChildren != null && xBodyPrChildren.size() > 0) {
			iterator = xBodyPrChildren.iterator();

			while (iterator.hasNext()) {
				obj = iterator.next();
				if (obj != null && obj instanceof Element) {
					Element childElement = (Element) obj;
					String childName = childElement.getName();
					if ("prstTxWarp".equals(childName)) {
						this.parsePresetGeometry(childElement);
					} else if ("spAutoFit".equals(childName)) {
						this.autoFit = true;
					} else if ("scene3d".equals(childName)) {
						this.scene3dElement = childElement;
					} else if ("sp3d".equals(childName)) {
						this.sp3dElement = childElement;
					}
				}
			}
		}

	}

	/**
	 * Tells whether a name is one of the six DrawingML fill elements. Both parseRunPr and the
	 * textFill branch of parseRunProps use it.
	 */
	private boolean isFillElement(String name) {
		return "noFill".equals(name) || "solidFill".equals(name) || "gradFill".equals(name) || "blipFill".equals(name) || "pattFill".equals(name) || "grpFill".equals(name);
	}

	/**
	 * Walks the shape's txbx, bodyPr and spPr children in document order. Exceptions are logged
	 * and swallowed, which leaves any partial results in place.
	 */
	private void parseShapeElement() {
		try {
			if (this.shapeElement == null) {
				return;
			}

			this.shapeKind = 1;
			List xShapeChildren = this.shapeElement.elements();
			if (xShapeChildren != null && xShapeChildren.size() > 0) {
				Iterator iterator = xShapeChildren.iterator();

				while (iterator.hasNext()) {
					Object obj = iterator.next();
					if (obj != null && obj instanceof Element) {
						Element childElement = (Element) obj;
						String childName = childElement.getName();
						if ("txbx".equals(childName)) {
							this.parseTextBox(childElement);
						} else if ("bodyPr".equals(childName)) {
							this.parseBodyPr(childElement);
						} else if ("spPr".equals(childName)) {
							this.parseXfrm(childElement);
						}
					}
				}
			}
		} catch (Exception ex) {
			ExceptionLogger.log(ex);
		}

	}

	/**
	 * Applies the 3-D scene and, only when a scene3d was found, the sp3d extrusion. Each
	 * ShadowHelper call takes the current index and returns an updated one, which feeds the next
	 * call. The final index is stored with setOrderIndex.
	 */
	private void applyExtrusion(ShapeObject wordArtShape, OoxmlDocument pkg) {
		if (this.scene3dElement != null) {
			DrawingMlConverter.apply3dScene(null, wordArtShape, pkg, this.scene3dElement);
			if (this.sp3dElement != null) {
				AttributeTable attrTable = wordArtShape.getPage();
				int shapeIndex = wordArtShape.getTypeCodeD();
				int extrusionHeight = wordArtShape.getTopIndex();
				String extHeightStr = this.sp3dElement.attributeValue("extrusionH");
				// EMU to points
				int width = NumberParser2.parseInt(extHeightStr, 0) * 72 / 914400;
				extrusionHeight = ShadowHelper.setBlur(attrTable, shapeIndex, extrusionHeight, width);
				Node extrusionClrNode = StyleParser.getChildByName(this.sp3dElement, "extrusionClr");
				// Node type 1 is an element node. parseColor stores its result in the relationship
				// helper, and getColor must be read straight after it.
				if (extrusionClrNode != null && extrusionClrNode.getNodeType() == 1) {
					pkg.getRelationshipHelper().parseColor((Element) extrusionClrNode, null, -1);
					extrusionHeight = ShadowHelper.applyStyle(attrTable, shapeIndex, extrusionHeight, pkg.getRelationshipHelper().getColor()); // choice: the colour form of setIndex: applyStyle writes the colour under -447 with index -450 set to -1 (setIndex(int) writes the scheme slot -450)
				}

				String prstMaterial = this.sp3dElement.attributeValue("prstMaterial");
				// plastic gives 2 and metal gives 3. legacyWireframe keeps 0, and every other
				// value, including a missing attribute, gives 1.
				byte materialType = 0;
				if ("plastic".equalsIgnoreCase(prstMaterial)) {
					materialType = 2;
				} else if ("metal".equalsIgnoreCase(prstMaterial)) {
					materialType = 3;
				} else if (!"legacyWireframe".equalsIgnoreCase(prstMaterial)) {
					materialType = 1;
				}

				extrusionHeight = ShadowHelper.setType(attrTable, shapeIndex, extrusionHeight, materialType);
				wordArtShape.setOrderIndex(extrusionHeight);
			}
		}

	}

	/**
	 * Sets vertical text for the eaVert and wordArtVert values of vert, and sets bold only when
	 * kern is exactly 10. It then picks the spacing scale that suits the form the data came from.
	 */
	private void applyBodyFlags(TextArtShape wordArtShape) {
		wordArtShape.setInsetEnabled("eaVert".equals(this.vert) || "wordArtVert".equals(this.vert));
		wordArtShape.setOutlineEnabled(this.normalizeH);
		wordArtShape.setBold(this.kern == 10);
		if (this.shapeKind == 1) {
			this.applyFontScale(wordArtShape);
		} else {
			this.applyCharSpacingScale(wordArtShape);
		}

	}

	/**
	 * Stores one DrawingML rPr attribute. sz, kern and spc become -1 when they do not parse, and
	 * b, i and normalizeH are true only for 1.
	 */
	private void applyRunAttr(String name, String value) {
		if (name != null) {
			if ("lang".equals(name)) {
				this.lang = value;
			} else if ("altLang".equals(name)) {
				this.altLang = value;
			} else if ("sz".equals(name)) {
				this.fontSizeAttr = NumberParser2.parseInt(value, -1);
			} else if ("b".equals(name)) {
				int intVal = NumberParser2.parseInt(value, -1);
				this.boldAttr = intVal == 1;
			} else if ("i".equals(name)) {
				int intVal = NumberParser2.parseInt(value, -1);
				this.italicAttr = intVal == 1;
			} else if ("u".equals(name)) {
				this.underline = value;
			} else if ("strike".equals(name)) {
				this.strike = value;
			} else if ("kern".equals(name)) {
				this.kern = NumberParser2.parseInt(value, -1);
			} else if ("cap".equals(name)) {
				this.cap = value;
			} else if ("spc".equals(name)) {
				this.spacingAttr = NumberParser2.parseInt(value, -1);
			} else if ("normalizeH".equals(name)) {
				int intVal = NumberParser2.parseInt(value, -1);
				this.normalizeH = intVal == 1;
			} else if ("baseline".equals(name)) {
				this.baseline = value;
			}
		}
	}

	/**
	 * Reads rotation, offset and extent from spPr/xfrm. A missing or unparsable attribute gives 0,
	 * and a missing child leaves the fields unchanged.
	 */
	private void parseXfrm(Element xShapePr) {
		Element xXfrm = xShapePr.element("xfrm");
		if (xXfrm != null) {
			String rotStr = xXfrm.attributeValue("rot");
			if (rotStr != null) {
				this.rotation = NumberParser2.parseInt(rotStr, 0);
			}

			Element xOff = xXfrm.element("off");
			if (xOff != null) {
				this.offsetX = NumberParser2.parseInt(xOff.attributeValue("x"), 0);
				this.offsetY = NumberParser2.parseInt(xOff.attributeValue("y"), 0);
			}

			Element xExt = xXfrm.element("ext");
			if (xExt != null) {
				this.extentWidth = NumberParser2.parseInt(xExt.attributeValue("cx"), 0);
				this.extentHeight = NumberParser2.parseInt(xExt.attributeValue("cy"), 0);
			}
		}

	}

	/**
	 * Maps spc to a font scale. Exact values -360, -180, 720 and 1800 give 0.8, 0.9, 1.2 and 1.5.
	 * Values below -360 give 0.6 and values above 1800 give 1.7. Everything else, including the
	 * unparsed -1 and the unset 0, gives 1.0.
	 */
	private void applyCharSpacingScale(TextArtShape wordArtShape) {
		float scaleFactor = 1.0F;
		if (this.spacingAttr == -360) {
			scaleFactor = 0.8F;
		} else if (this.spacingAttr == -180) {
			scaleFactor = 0.9F;
		} else if (this.spacingAttr != -1) {
			if (this.spacingAttr == 720) {
				scaleFactor = 1.2F;
			} else if (this.spacingAttr == 1800) {
				scaleFactor = 1.5F;
			} else if (this.spacingAttr < -360) {
				scaleFactor = 0.6F;
			} else if (this.spacingAttr > 1800) {
				scaleFactor = 1.7F;
			}
		}

		wordArtShape.setFontSize(scaleFactor);
	}

	/**
	 * Reads one DrawingML paragraph: pPr attributes, then each run's rPr and then its text.
	 * endParaRPr is used only when no run came before it in that paragraph.
	 */
	private void parseParagraph(Element xParagraph) {
		List xParaChildren = xParagraph.elements();
		if (xParaChildren != null && xParaChildren.size() > 0) {
			boolean hasEndParaRPr = false;
			boolean hasRun = false;
			Iterator iterator = xParaChildren.iterator();

			while (iterator.hasNext()) {
				Object obj = iterator.next();
				if (obj != null && obj instanceof Element) {
					Element childElement = (Element) obj;
					String childName = childElement.getName();
					if ("pPr".equals(childName)) {
						this.parseParagraphAttrs(childElement);
					} else {
						Element textNode;
						if ("r".equals(childName)) {
							textNode = childElement.element("rPr");
							if (textNode != null) {
								this.parseRunPr(textNode);
							}

							textNode = childElement.element("t");
							if (textNode != null) {
								String textContent = textNode.getText();
								if (textContent != null && textContent.length() > 0) {
									this.textBuffer.append(textContent);
								}
							}

							hasRun = true;
						} else if ("endParaRPr".equals(childName) && !hasRun) {
							this.parseRunPr(childElement);
							hasEndParaRPr = true;
						}
					}
				}
			}

			// Marks the first paragraph as done even if it had no runs.
			this.paragraphDone = true;
			// The newline test looks at the whole buffer, so an empty paragraph after earlier text
			// still adds "\n". An empty first paragraph adds one only if it carried endParaRPr.
			if (this.textBuffer.length() > 0 || hasEndParaRPr) {
				this.textBuffer.append("\n");
			}
		}

	}

	/**
	 * Maps the text box spacing value to a font scale. Only -72, -36, 144 and 360 change it,
	 * giving 0.8, 0.9, 1.2 and 1.5, and any other value keeps 1.0.
	 */
	private void applyFontScale(TextArtShape wordArtShape) {
		float scaleFactor = 1.0F;
		switch (this.spacingPts) {
			case -72:
				scaleFactor = 0.8F;
				break;
			case -36:
				scaleFactor = 0.9F;
				break;
			case 144:
				scaleFactor = 1.2F;
				break;
			case 360:
				scaleFactor = 1.5F;
		}

		wordArtShape.setFontSize(scaleFactor);
	}

	/**
	 * Stores the prst name and collects avLst gd values whose name starts with "adj" and whose
	 * fmla has the form "val N". For example, "val 50000" gives 50000, and a number that does not
	 * parse gives -1.
	 */
	private void parsePresetGeometry(Element xPrstTxWarp) {
		String presetValue = xPrstTxWarp.attributeValue("prst");
		if (presetValue != null) {
			this.presetGeometry = presetValue;
		}

		Element xAvLst = xPrstTxWarp.element("avLst");
		if (xAvLst != null) {
			List xGdList = xAvLst.elements();
			if (xGdList != null && xGdList.size() > 0) {
				ArrayList adjList = new ArrayList(5);
				Iterator iterator = xGdList.iterator();

				while (iterator.hasNext()) {
					Object obj = iterator.next();
					if (obj != null && obj instanceof Element) {
						Element gdElement = (Element) obj;
						String gdName = gdElement.getName();
						// A gd element without a name attribute throws here. The exception reaches
						// the constructor's catch, which logs it and stops parsing.
						if ("gd".equals(gdName) && gdElement.attributeValue("name").startsWith("adj")) {
							String fmla = gdElement.attributeValue("fmla");
							if (fmla != null && fmla.length() > 4 && fmla.startsWith("val ")) {
								String val = fmla.substring(4);
								adjList.add(val);
							}
						}
					}
				}

				if (adjList.size() > 0) {
					this.adjustValues = new int[adjList.size()];

					for (int i = 0; i < adjList.size(); ++i) {
						this.adjustValues[i] = NumberParser2.parseInt((String) adjList.get(i), -1);
					}
				}
			}
		}

	}

	/**
	 * Maps the jc value to the same codes as applyAlignment. Unlike applyAlignment, a null value
	 * leaves the shape unchanged.
	 */
	private void applyJustification(TextArtShape wordArtShape) {
		byte alignValue = -1;
		if ("l".equals(this.justification)) {
			alignValue = 1;
		} else if ("ctr".equals(this.justification)) {
			alignValue = 2;
		} else if ("r".equals(this.justification)) {
			alignValue = 3;
		} else if ("just".equals(this.justification)) {
			alignValue = 4;
		}

		if (alignValue != -1) {
			wordArtShape.setAdjustment(alignValue);
		}

	}

	/**
	 * Keeps txbxContent for matchesTextBox and reads each of its p children.
	 */
	private void parseTextBox(Element xTxbxContent) {
		Element textContent = xTxbxContent.element("txbxContent");
		if (textContent != null) {
			this.textBoxContent = textContent;
			List xParaList = textContent.elements();
			if (xParaList != null && xParaList.size() > 0) {
				Iterator iterator = xParaList.iterator();

				while (iterator.hasNext()) {
					Object obj = iterator.next();
					if (obj != null && obj instanceof Element) {
						Element xP = (Element) obj;
						String pName = xP.getName();
						if ("p".equals(pName)) {
							this.parseTextBoxParagraph(xP);
						}
					}
				}
			}
		}

	}

	/**
	 * Reads one text box paragraph's pPr and runs. A newline is added only when the buffer is
	 * already non-empty, so leading empty paragraphs add nothing.
	 */
	private void parseTextBoxParagraph(Element xParagraph) {
		List xParaChildren = xParagraph.elements();
		if (xParaChildren != null && xParaChildren.size() > 0) {
			Iterator iterator = xParaChildren.iterator();

			while (iterator.hasNext()) {
				Object obj = iterator.next();
				if (obj != null && obj instanceof Element) {
					Element childElement = (Element) obj;
					String childName = childElement.getName();
					if ("pPr".equals(childName)) {
						this.parseParagraphProps(childElement);
					} else if ("r".equals(childName)) {
						this.parseRun(childElement);
					}
				}
			}

			this.paragraphDone = true;
			if (this.textBuffer.length() > 0) {
				this.textBuffer.append("\n");
			}
		}

	}

	/**
	 * Reads spacing, jc, textDirection and textAlignment from a text box pPr. The values are
	 * stored as raw strings.
	 */
	private void parseParagraphProps(Element xPPr) {
		List xPPrChildren = xPPr.elements();
		if (xPPrChildren != null && xPPrChildren.size() > 0) {
			Iterator iterator = xPPrChildren.iterator();

			while (iterator.hasNext()) {
				Object obj = iterator.next();
				if (obj != null && obj instanceof Element) {
					Element childElement = (Element) obj;
					String childName = childElement.getName();
					if ("spacing".equals(childName)) {
						this.parseSpacing(childElement);
					} else if ("jc".equals(childName)) {
						this.justification = childElement.attributeValue("val");
					} else if ("textDirection".equals(childName)) {
						this.textDirection = childElement.attributeValue("val");
					} else if ("textAlignment".equals(childName)) {
						this.textAlignment = childElement.attributeValue("val");
					}
				}
			}
		}

	}

	/**
	 * Handles rPr and t children in document order, so a run's properties are read before or after
	 * its text as they appear.
	 */
	private void parseRun(Element xRun) {
		List xRunChildren = xRun.elements();
		if (xRunChildren != null && xRunChildren.size() > 0) {
			Iterator iterator = xRunChildren.iterator();

			while (iterator.hasNext()) {
				Object obj = iterator.next();
				if (obj != null && obj instanceof Element) {
					Element childElement = (Element) obj;
					String childName = childElement.getName();
					if ("rPr".equals(childName)) {
						this.parseRunProps(childElement);
					} else if ("t".equals(childName)) {
						String textContent = childElement.getText();
						if (textContent != null && textContent.length() > 0) {
							this.textBuffer.append(textContent);
						}
					}
				}
			}
		}

	}

	/**
	 * Reads text box run properties. Within the first paragraph each later run overwrites the
	 * fields an earlier run set.
	 */
	private void parseRunProps(Element xRPr) {
		// only the first paragraph's run properties are used
		if (this.paragraphDone) {
			return;
		}

		List xRPrChildren = xRPr.elements();
		if (xRPrChildren != null && xRPrChildren.size() > 0) {
			Iterator iterator = xRPrChildren.iterator();

			while (iterator.hasNext()) {
				Object obj = iterator.next();
				if (obj != null && obj instanceof Element) {
					Element ns = (Element) obj;
					String childName = ns.getName();
					String fontName;
					if ("rFonts".equals(childName)) {
						fontName = ns.attributeValue("ascii");
						if (fontName != null) {
							this.fontAscii = fontName;
						}

						fontName = ns.attributeValue("eastAsia");
						if (fontName != null) {
							this.fontEastAsia = fontName;
						}

						fontName = ns.attributeValue("cstheme");
						if (fontName != null) {
							this.fontCsTheme = fontName;
						}

						fontName = ns.attributeValue("hint");
						if (fontName != null) {
							this.fontHint = fontName;
						}
					} else if ("b".equals(childName)) {
						this.bold = true;
					} else if ("i".equals(childName)) {
						this.italic = true;
					} else {
						String attrValue;
						if ("color".equals(childName)) {
							attrValue = ns.attributeValue("val");
							if (attrValue != null) {
								this.colorVal = attrValue;
							}

							attrValue = ns.attributeValue("themeColor");
							if (attrValue != null) {
								this.themeColor = attrValue;
							}

							attrValue = ns.attributeValue("themeTint");
							if (attrValue != null) {
								this.themeTint = attrValue;
							}
						} else if ("spacing".equals(childName)) {
							attrValue = ns.attributeValue("val");
							if (attrValue != null) {
								this.spacingPts = NumberParser2.parseInt(attrValue, 0);
							}
						} else if ("sz".equals(childName)) {
							attrValue = ns.attributeValue("val");
							if (attrValue != null) {
								this.fontSize = NumberParser2.parseInt(attrValue, -1);
							}
						} else if ("szCs".equals(childName)) {
							attrValue = ns.attributeValue("val");
							if (attrValue != null) {
								this.fontSizeCs = NumberParser2.parseInt(attrValue, -1);
							}
						} else if ("glow".equals(childName)) {
							this.glowElement = ns;
						} else if ("shadow".equals(childName)) {
							this.shadowElement = ns;
						} else if ("reflection".equals(childName)) {
							this.reflectionElement = ns;
						} else if ("textOutline".equals(childName)) {
							this.textOutlineElement = ns;
						} else if ("textFill".equals(childName)) {
							this.textFillElement = ns;
							List xTextFillChildren = ns.elements();
							if (xTextFillChildren != null && xTextFillChildren.size() > 0) {
								Iterator iterator2 = xTextFillChildren.iterator();

								while (iterator2.hasNext()) {
									Object obj2 = iterator2.next();
									if (obj2 != null && obj2 instanceof Element) {
										Element xFillElement = (Element) obj2;
										String fillName = xFillElement.getName();
										if (this.isFillElement(fillName)) {
											this.fillElement = xFillElement;
										}
									}
								}
							}
						} else if ("props3d".equals(childName)) {
							this.props3dElement = ns;
						}
					}
				}
			}
		}
	}

	/**
	 * Stores the before, after and autospacing attributes as raw strings. Other attributes are
	 * ignored.
	 */
	private void parseSpacing(Element xSpacing) {
		List xSpacingAttrs = xSpacing.attributes();
		if (xSpacingAttrs != null && xSpacingAttrs.size() > 0) {
			Iterator iterator = xSpacingAttrs.iterator();

			while (iterator.hasNext()) {
				Object obj = iterator.next();
				if (obj != null && obj instanceof Attribute) {
					Attribute attr = (Attribute) obj;
					String attrName = attr.getName();
					String attrValue = attr.getValue();
					if ("before".equals(attrName)) {
						this.spacingBefore = attrValue;
					} else if ("beforeAutospacing".equals(attrName)) {
						this.spacingBeforeAuto = attrValue;
					} else if ("after".equals(attrName)) {
						this.spacingAfter = attrValue;
					} else if ("afterAutospacing".equals(attrName)) {
						this.spacingAfterAuto = attrValue;
					}
				}
			}
		}

	}

	private void parseParagraphAttrs(Element xPPr) {
		List xPPrAttrs = xPPr.attributes();
		Iterator iterator;
		Object obj;
		Attribute attr;
		String attrName;
		String attrValue;
		if (xPPrAttrs != null && xPPrAttrs.size() > 0) {
			iterator = xPPrAttrs.iterator();

			while (iterator.hasNext()) {
				obj = iterator.next();
				if (obj != null && obj instanceof Attribute) {
					attr = (Attribute) obj;
					attrName = attr.getName();
					attrValue = attr.getValue();
					this.applyParagraphAttr(attrName, attrValue);
				}
			}
		}

	}

	/**
	 * Reads DrawingML rPr attributes, then its children. The line, fill and effect list elements
	 * are kept whole for the apply step. latin and ea typefaces count only when they are
	 * non-empty.
	 */
	private void parseRunPr(Element xRPr) {
		// only the first paragraph's run properties are used
		if (!this.paragraphDone) {
			List xRPrAttrs = xRPr.attributes();
			Iterator iterator;
			Object advance;
			Attribute attr;
			String attrName;
			String attrValue;
			if (xRPrAttrs != null && xRPrAttrs.size() > 0) {
				iterator = xRPrAttrs.iterator();

				while (iterator.hasNext()) {
					advance = iterator.next();
					if (advance != null && advance instanceof Attribute) {
						attr = (Attribute) advance;
						attrName = attr.getName();
						attrValue = attr.getValue();
						this.applyRunAttr(attrName, attrValue);
					}
				}
			}

			List xRPrChildren = xRPr.elements();
			if (xRPrChildren != null && xRPrChildren.size() > 0) {
				iterator = xRPrChildren.iterator();

				while (iterator.hasNext()) {
					advance = iterator.next();
					if (advance != null && advance instanceof Element) {
						Element childElement = (Element) advance;
						String childName = childElement.getName();
						if ("ln".equals(childName)) {
							this.lineElement = childElement;
						} else if (this.isFillElement(childName)) {
							this.fillElement = childElement;
						} else if ("effectLst".equals(childName)) {
							this.effectListElement = childElement;
						} else if ("latin".equals(childName)) {
							attrValue = childElement.attributeValue("typeface");
							if (attrValue != null && attrValue.length() > 0) {
								this.latinTypeface = attrValue;
							}
						} else if ("ea".equals(childName)) {
							attrValue = childElement.attributeValue("typeface");
							if (attrValue != null && attrValue.length() > 0) {
								this.eaTypeface = attrValue;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Builds a frame of content type 2 around a TextArtShape whose type is the preset index. It
	 * returns null unless bodyPr had fromWordArt set and the prst name matched a preset.
	 */
	public ShapeObject createWordArtFrame(DoorsRecord docRecord, EditableObject srcObject) {
		if (this.fromWordArt) {
			int presetIndex = this.indexOfPreset(this.presetGeometry);
			if (presetIndex != -1) {
				ShapeObject wordArtFrame = new ShapeObject(docRecord, 2, new TextArtShape(null, docRecord, presetIndex), null, null);
				// When a source object is given, its attributes and its position and size are
				// copied onto the new frame.
				if (srcObject != null) {
					wordArtFrame.setShapeAttributes(emo.pg.model.SlideHelper.getShapeAttributes(srcObject)); // choice: a source object's seven attribute rows copied onto a new object, as BackgroundSettings:144/193 copies them (SlideHelper.getShapeAttributes, then setShapeAttributes)
					wordArtFrame.setFrame(srcObject.getLeft(), srcObject.getTop(), srcObject.getWidth(), srcObject.getHeight()); // setFrame takes x, y, width, height; the false setBounds form takes corners
				}

				this.wordArtCreated = true;
				return wordArtFrame;
			}
		}
		return null;
	}

	/**
	 * Drops the parsed element references and the text buffer. Scalar fields keep their values.
	 * apply dereferences the buffer, so it must not be called after this.
	 */
	public void clear() {
		this.bodyElement = null;
		this.shapeElement = null;
		this.textBoxContent = null;
		this.adjustValues = null;
		this.scene3dElement = null;
		this.sp3dElement = null;
		this.effectListElement = null;
		this.fillElement = null;
		this.lineElement = null;
		this.glowElement = null;
		this.shadowElement = null;
		this.reflectionElement = null;
		this.textOutlineElement = null;
		this.textFillElement = null;
		this.props3dElement = null;
		this.textBuffer = null;
	}

	/**
	 * Does nothing unless the frame has content type 2, as made by createWordArtFrame. The
	 * resolver is stored first because the fill steps read it. Text is set before formatting, and
	 * the warp adjustments come last.
	 */
	public void apply(ShapeObject wordArtFrame, OoxmlDocument zipPkg, RelationResolver docResolver) throws CloneNotSupportedException {
		if (wordArtFrame.getContentType() == 2) {
			this.context = docResolver;
			TextArtShape wordArtShape = (TextArtShape) wordArtFrame.getPaintBounds();
			String textContent = this.textBuffer.toString();
			// An empty buffer is replaced with a single newline, so the shape always receives some
			// text.
			if (textContent == null || textContent.length() == 0) {
				textContent = "\n";
			}

			wordArtShape.setText(textContent);
			if (this.shapeKind == 1) {
				this.applyWordArtParagraph(wordArtShape, wordArtFrame, zipPkg);
			} else {
				this.applyParagraphProps(wordArtShape, wordArtFrame, zipPkg);
			}

			this.applyAdjustments(wordArtShape);
		}
	}

	/**
	 * Does nothing when no adjust values were parsed. One value goes to applySpacing, and two or
	 * more go to applyAdjustValues.
	 */
	public void applyAdjustments(TextArtShape wordArtShape) {
		if (this.adjustValues != null) {
			if (this.adjustValues.length == 1) {
				this.applySpacing(this.adjustValues[0], wordArtShape);
			} else {
				this.applyAdjustValues(this.adjustValues, wordArtShape);
			}

		}
	}

	/**
	 * Returns true when the first p of the given element's textbox/txbxContent has the same
	 * attributes, in the same order, as the first p stored by parseTextBox. The text itself is not
	 * compared, and without stored content the result is false.
	 */
	public boolean matchesTextBox(Element xWsp) {
		if (xWsp != null && this.textBoxContent != null) {
			Element xTextbox = xWsp.element("textbox");
			if (xTextbox != null) {
				Element xTxbxContent = xTextbox.element("txbxContent");
				if (xTxbxContent != null) {
					Element xCurrentP = xTxbxContent.element("p");
					Element xSavedP = this.textBoxContent.element("p");
					if (this.sameAttributes(xCurrentP, xSavedP)) {
						return true;
					}
				}
			}
		}

		return false;
	}
}
