/*
 * Caches a merged view of the attributes shared by the objects in the current editor selection and
 * answers selection-state queries from it. setObjects stores the objects, takes the active
 * mediator and runs the compute passes. Each pass resets its own fields, reads the first object's
 * values (mostly after expanding groups) and replaces a value with a sentinel such as -1, NaN,
 * Float.MAX_VALUE, null or false as soon as a later object differs. getFillIndex and
 * getBorderIndex compare those cached values with preset tables, so setObjects must run before
 * them. Many other getters query the selection live through ShapeFlags, FillAttrKit, ShadowHelper
 * and the objects themselves.
 */
package app.shape.edit;

import android.view.View;

import emo.api.chart.ChartContext;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.SelectionState;
import emo.i.view.ShapeView;
import emo.style.PictureObject;
import emo.style2.ColorScheme;
import emo.chart.control.ChartCommage;
import emo.chart.control.VChart;
import emo.commonkit.ChartUtils;
import emo.commonkit.ColorUtil;
import emo.commonkit.FillAttrKit;
import emo.commonkit.ShadowHelper;
import emo.commonkit.ShapeUtils;
import emo.commonkit.ShapeUtils2;
import app.doors.AttributeTable;
import app.doors.CellRangeUtils;
import emo.graphics.ShapeFactory;
import emo.graphics.preset.ElbowPresets;
import emo.drawing.shape.GroupShape2;
import emo.drawing.shape.ShapeHelper;
import emo.g.style.CharAttrs;
import emo.g.style.ParagraphAttrs;
import emo.shape.TextArtShape;
import emo.main.MainApp;
import emo.simpletext.table.TableHelper;
import emo.system.link.paste.PasteLinkUtil;
import emo.table.control.TableControlUtil;
import app.wp.control.ControlUtil;

import java.util.Arrays;
import java.util.Vector;

/**
 * Fields written by the compute passes keep the first object's value only while every other object
 * agrees; the sentinel differs per field, so check the matching reset method before testing one.
 */
public class SelectionAttrs implements SelectionState, Cloneable {

	/**
	 * Sum of bits from computeAlignment: 1 for horizontal 100, 2 for horizontal 0, 4 for vertical
	 * 100, 8 for vertical 0; zero when the selection is not all pictures or the values differ.
	 */
	private int    alignFlags;
	private float  shadowOffsetX;
	private float  shadowOffsetY;
	/**
	 * Sum of bits from computeRotation: 1 or 2 when the merged angle is at least 90 or at most
	 * -90, and 4 or 8 for the merged offset by the same limits.
	 */
	private int    rotationFlags;
	private int      rotation;
	private int      borderStyleIndex;
	private float  transparency;
	private int      textOrientation;
	private int      textDirection;
	private float  lineSpacing;
	private float  shadowBlur;
	/**
	 * Built in computeFillColor from the shared low 24 bits of getBackColor().d(); null when the
	 * objects differ or the pass found nothing.
	 */
	private com.android.a.a.g fillColor;
	private float  brightness;
	private boolean   inEditMode;
	private boolean   hasLink;
	private int      formatCode;
	private boolean   verticalText;
	private int      textWrapMode;
	private float  lineWidth;
	private int      hAlign;
	private boolean   doubleUnderline;
	private int      layoutType;
	private int rightIndent;
	private int      fontStyle;
	private boolean   justified;
	private boolean   shrinkToFit;
	private boolean   locked;
	private int      verticalAlign;
	private boolean   hasShape;
	private boolean   hasPicture;
	/**
	 * The merged getCharShadowOffset value times 100, so 0.5 becomes 50; stays NaN when the
	 * objects differ.
	 */
	private float  fontPercent;
	private int      zoomIndex;
	private float  zoomScale;
	private int indentLeft;
	private int indentRight;
	private int      fillFlag;
	private boolean   uniformFlag;
	private int      pageOrientation;
	/**
	 * Container frame of the first selected object as found by setObjects; hasLink records whether
	 * one was found.
	 */
	private GroupShape2 linkInfo;
	private int fillIndex;
	private float  lineWidthIndex;
	private float  effectIndex;
	private float  glowSize;
	private int patternIndex;
	private int      borderType;
	private int gradientIndex;
	private boolean   hasRotation;
	private boolean   hasComment;
	private float  glowAlpha;
	/**
	 * The caller's array itself, stored by setObjects without copying; every pass and most getters
	 * read it, and reset sets it to null.
	 */
	private EditableObject[] selectedObjects;
	private EditorController mediator;
	private int shapeIndex;
	private float  kerning;
	private int      cellIndex;
	private boolean   wrapText;
	private float  fontSize;
	private com.android.a.a.g lineColor;
	private com.android.a.a.g backgroundColor;
	private com.android.a.a.g patternColor;

	/**
	 * Starts the sentinel fields at -1 or NaN; the remaining fields keep Java defaults until
	 * setObjects runs its passes, which also replaces the mediator with the active one.
	 */
	public SelectionAttrs(EditorController me) {
		fillFlag      = -1;
		fontSize      = Float.NaN;
		fontPercent   = Float.NaN;
		kerning       = Float.NaN;
		glowSize      = Float.NaN;
		glowAlpha     = Float.NaN;
		gradientIndex = -1;
		patternIndex  = -1;
		shapeIndex    = -1;
		cellIndex     = -1;
		mediator      = me;
	}

	/**
	 * True only for exactly one top-level object with content type 10; groups are not expanded
	 * here, so a group holding such an object gives false.
	 */
	private boolean isSingleShapeOnly() {
		return selectedObjects != null && selectedObjects.length == 1 && selectedObjects[0].getContentType() == 10;
	}

	/**
	 * Walks the groups-expanded selection: content type 2 sets hasShape, and types 3 and 14 set
	 * the returned flag that is also stored in hasPicture. hasShape is only ever set to true here,
	 * while hasPicture is rewritten on each call; a null expansion returns false and touches
	 * neither.
	 */
	private boolean scanObjectTypes() {
		boolean containsSpecial = false;
		EditableObject[] objs = ShapeUtils.expandGroups(selectedObjects);
		if (objs == null) {
			return false;
		} else {
			for (EditableObject obj : objs) {
				int type = obj.getContentType();
				switch (type) {
					case 2:
						hasShape = true;
						break;
					case 3:
					case 14:
						containsSpecial = true;
				}
			}

			hasPicture = containsSpecial;
			return containsSpecial;
		}
	}

	/**
	 * Gives -1 when there is no mediator or active cell sheet, otherwise
	 * ShapeFlags.findObjectIndex on the sheet's attribute table called with true; getFillIndex and
	 * getBorderIndex need it to be 0.
	 */
	private int queryCellState() {
		return mediator != null && mediator.getActiveCellSheet() != null ? ShapeFlags.findObjectIndex(mediator.getActiveCellSheet().getDocument().getAttrTable(), selectedObjects, true) : -1;
	}

	/**
	 * Merges text-art settings only when every top-level selected object has content type 2;
	 * groups are not expanded, and any other mix leaves the resetZoom values. Integer fields fall
	 * to -1 on disagreement, booleans stay true only when all objects report true, and zoomScale
	 * falls to -1.
	 */
	private void computeTextStyle() {
		resetZoom();
		int cnt = selectedObjects == null ? 0 : selectedObjects.length;
		Vector vec = null;
		if (cnt > 0) {
			vec = new Vector();

			for (int size = 0; size < cnt; ++size) {
				if (selectedObjects[size].getContentType() == 2) {
					vec.add(selectedObjects[size]);
				}
			}
		}

		int matched = vec == null ? 0 : vec.size();
		// matched equals cnt only when no object was filtered out, so a single object of another
		// type keeps every field at its reset value.
		if (matched > 0 && matched == cnt) {
			// The cast assumes a type-2 object's getShape() is a TextArtShape; any other shape
			// throws ClassCastException.
			TextArtShape first = (TextArtShape) ((EditableObject) vec.get(0)).getShape();
			hAlign = first.getHorizontalAlign();
			shrinkToFit = first.isShrinkToFit();
			justified = first.isJustified();
			fontStyle = first.getFontStyle();
			zoomScale = first.getZoomScale();

			for (int idx = 1; idx < matched; ++idx) {
				TextArtShape ta = (TextArtShape) ((EditableObject) vec.get(idx)).getShape();
				if (hAlign != -1 && hAlign != ta.getHorizontalAlign()) {
					hAlign = -1;
				}

				// Once false, a boolean stays false: true, true, false across three objects ends
				// false, and false on the first object is never raised back to true.
				if (shrinkToFit && shrinkToFit != ta.isShrinkToFit()) {
					shrinkToFit = false;
				}

				if (justified && justified != ta.isJustified()) {
					justified = false;
				}

				if (fontStyle != -1 && fontStyle != ta.getFontStyle()) {
					fontStyle = -1;
				}

				if (zoomScale != -1.0F && zoomScale != ta.getZoomScale()) {
					zoomScale = -1.0F;
				}
			}

			// Maps a shared scale to a zoom step with a tolerance below 0.01: 0.8, 0.9, 1.0, 1.2
			// and 1.5 give 0 to 4 and any other scale gives 5. For example 1.205 lies 0.005 from
			// 1.2 and gives 3, while 1.3 gives 5; a mixed scale leaves zoomIndex at -1.
			if (zoomScale != -1.0F) {
				if (Math.abs(zoomScale - 0.8F) < 0.01D) {
					zoomIndex = 0;
				} else if (Math.abs(zoomScale - 0.9F) < 0.01D) {
					zoomIndex = 1;
				} else if (Math.abs(zoomScale - 1.0F) < 0.01D) {
					zoomIndex = 2;
				} else if (Math.abs(zoomScale - 1.2F) < 0.01D) {
					zoomIndex = 3;
				} else if (Math.abs(zoomScale - 1.5F) < 0.01D) {
					zoomIndex = 4;
				} else if (zoomScale != -1.0F) {
					zoomIndex = 5;
				}
			}

		}
	}

	/**
	 * Values standing for a mixed or non-text-art selection; computeTextStyle calls this first so
	 * no value from an earlier selection survives a non-matching one.
	 */
	private void resetZoom() {
		hAlign = -1;
		shrinkToFit = false;
		justified = false;
		fontStyle = -1;
		zoomIndex = -1;
		zoomScale = -1.0F;
	}

	/**
	 * Works on the groups-expanded objects through the getTypeCodeE/getBottomIndex attribute pair.
	 * uniformFlag is true only when CharAttrs.isCharBold holds for every object. formatCode takes
	 * the first object's getCharStyle when uniform, else 20, and becomes -1 when another object's
	 * code (its style if flagged, else 20) differs; first unflagged and second flagged with style
	 * 5 gives 20 against 5, so -1.
	 */
	private void computeBorders() {
		this.resetBorders();
		EditableObject[] objs = ShapeUtils.expandGroups(selectedObjects);
		int len = objs == null ? 0 : objs.length;
		if (len == 0) {
			;
		} else {
			AttributeTable table = objs[0].getPage();
			int nType = objs[0].getTypeCodeE();
			int nPos = objs[0].getBottomIndex();
			boolean isBold = CharAttrs.isCharBold(table, nType, nPos);
			// Flags are kept per object so the later loops can tell which objects contribute a
			// style without calling isCharBold again.
			boolean[] boldFlags = new boolean[len];
			boldFlags[0] = uniformFlag = isBold;

			for (int i = 1; i < len; ++i) {
				isBold = CharAttrs.isCharBold(objs[i].getPage(), objs[i].getTypeCodeE(), objs[i].getBottomIndex());
				boldFlags[i] = isBold;
				if (!boldFlags[i]) {
					uniformFlag = false;
				}
			}

			formatCode = uniformFlag ? CharAttrs.getCharStyle(table, nType, nPos) : 20;
			// doubleUnderline starts true only when the first code is not 20 and its getCharFont
			// is 128; the loop below keeps it only while each other object is flagged, has a style
			// other than 20 and font 128, and stops at the first failure.
			doubleUnderline = formatCode != 20 && CharAttrs.getCharFont(table, nType, nPos) == 128;

			int code;
			for (int i = 1; i < len; ++i) {
				code = boldFlags[i] ? CharAttrs.getCharStyle(objs[i].getPage(), objs[i].getTypeCodeE(), objs[i].getBottomIndex()) : 20;
				if (code != formatCode) {
					formatCode = -1;
					break;
				}
			}

			for (int i = 1; i < len && doubleUnderline; ++i) {
				doubleUnderline = boldFlags[i] && CharAttrs.getCharStyle(objs[i].getPage(), objs[i].getTypeCodeE(), objs[i].getBottomIndex()) != 20 && CharAttrs.getCharFont(objs[i].getPage(), objs[i].getTypeCodeE(), objs[i].getBottomIndex()) == 128;
			}

			// Details are read only when all objects are flagged and the merged code is not 20,
			// which includes the mixed value -1; they come from the first object and are then
			// merged.
			if (uniformFlag && formatCode != 20) {
				// computeFont also writes these two and runs after this pass in setObjects, so its
				// values replace these whenever it reaches its detail block.
				indentLeft = CharAttrs.getCharUnderline(table, nType, nPos);
				indentRight = CharAttrs.getCharStrike(table, nType, nPos);
				layoutType = CharAttrs.getCharShade(table, nType, nPos);
				// A shade outside 0 to 11 makes the background value be read, with
				// withTransparency 0 and then ShapeFlags.resolveColor; for shades 0 to 11
				// backgroundColor stays null and the loop below never sets it.
				if (layoutType < 0 || layoutType > 11) {
					backgroundColor = ColorUtil.withTransparency(CharAttrs.getCharBackground(table, nType, nPos), 0);
					backgroundColor = ShapeFlags.resolveColor(table, objs[0], backgroundColor, 0, CharAttrs.getCharStyle(table, nType, nPos), 0);
				}

				for (int i = 1; i < len; ++i) {
					table = objs[i].getPage();
					nType = objs[i].getTypeCodeE();
					nPos = objs[i].getBottomIndex();
					if (layoutType != -1 && CharAttrs.getCharShade(table, nType, nPos) != layoutType) {
						layoutType = -1;
					}

					if (backgroundColor != null) {
						com.android.a.a.g color = ColorUtil.withTransparency(CharAttrs.getCharBackground(table, nType, nPos), 0);
						color = ShapeFlags.resolveColor(table, objs[i], color, 0, CharAttrs.getCharStyle(table, nType, nPos), 0);
						// A null or unequal value clears backgroundColor, and once null it is not
						// compared again.
						if (color == null || !color.equals(backgroundColor)) {
							backgroundColor = null;
						}
					}
				}
			}

		}
	}

	/**
	 * Uses the getAttrType2/getAttrF attribute pair of the groups-expanded objects; lineWidthIndex
	 * gets the shared findLineWidthIndex result or -1 and lineWidth the shared getLineSpacingRatio
	 * or NaN. An empty selection leaves the resetLineWidth values.
	 */
	private void computeLineWidth() {
		this.resetLineWidth();
		EditableObject[] objs = ShapeUtils.expandGroups(selectedObjects);
		int len = objs == null ? 0 : objs.length;
		if (len == 0) {
			;
		} else {
			AttributeTable table = objs[0].getPage();
			int nType = objs[0].getAttrType2();
			int nPos = objs[0].getAttrF();
			int idx = this.findLineWidthIndex(table, nType, nPos);
			float spacing = ParagraphAttrs.getLineSpacingRatio(table, nType, nPos);

			for (int i = 1; i < len; ++i) {
				table = objs[i].getPage();
				nType = objs[i].getAttrType2();
				nPos = objs[i].getAttrF();
				if (idx != -1 && this.findLineWidthIndex(table, nType, nPos) != idx) {
					idx = -1;
				}

				// NaN marks a value that differs between the selected objects
				if (spacing == spacing && ParagraphAttrs.getLineSpacingRatio(table, nType, nPos) != spacing) {
					spacing = Float.NaN;
				}
			}

			// Stored in a float field; the int results 0 to 6 and -1 convert exactly.
			lineWidthIndex = idx;
			lineWidth = spacing;
		}
	}

	/**
	 * Uses the same getAttrType2/getAttrF pair as computeLineWidth and merges the effect preset
	 * index, the back value masked to 24 bits, getOpacityRatio, getOpacity and the character
	 * shade.
	 */
	private void computeFillColor() {
		this.resetFillColor();
		EditableObject[] objs = ShapeUtils.expandGroups(selectedObjects);
		int len = objs == null ? 0 : objs.length;
		if (len == 0) {
			;
		} else {
			AttributeTable table = objs[0].getPage();
			int nType = objs[0].getAttrType2();
			int nPos = objs[0].getAttrF();
			int[][] presets = ElbowPresets.getIntPresets();
			int idx = this.findEffectIndex(presets, table, nType, nPos);
			// Masking to the low 24 bits keeps the value exactly representable in a float, whose
			// significand holds 24 bits, so it survives the float comparisons and the int cast at
			// the end, and NaN can mark disagreement.
			float color = (float) (ParagraphAttrs.getBackColor(table, nType, nPos).d() & 16777215);
			float shade = ParagraphAttrs.getOpacityRatio(table, nType, nPos);
			float transparency = (float) ParagraphAttrs.getOpacity(table, nType, nPos);
			int pattern = CharAttrs.getCharShade(table, nType, nPos);

			for (int i = 1; i < len; ++i) {
				table = objs[i].getPage();
				nType = objs[i].getAttrType2();
				nPos = objs[i].getAttrF();
				if (idx != -1 && this.findEffectIndex(presets, table, nType, nPos) != idx) {
					idx = -1;
				}

				if (transparency == transparency && (float) ParagraphAttrs.getOpacity(table, nType, nPos) != transparency) {
					transparency = Float.NaN;
				}

				if (shade == shade && ParagraphAttrs.getOpacityRatio(table, nType, nPos) != shade) {
					shade = Float.NaN;
				}

				if (color == color && (float) (ParagraphAttrs.getBackColor(table, nType, nPos).d() & 16777215) != color) {
					color = Float.NaN;
				}

				if (pattern != -1 && CharAttrs.getCharShade(table, nType, nPos) != pattern) {
					pattern = -1;
				}
			}

			// The transparency field receives the merged getOpacityRatio value and brightness the
			// merged getOpacity value.
			effectIndex = idx;
			// color != color is true only for NaN, so disagreeing objects yield null rather than a
			// value built from NaN.
			fillColor = color != color ? null : new com.android.a.a.g((int) color);
			this.transparency = shade;
			brightness = transparency;
			patternIndex = pattern;
		}
	}

	/**
	 * Uses the getTypeCodeG/getAttrE attribute pair. The first object's findFillIndex, right
	 * indent, space before, space after and line spacing are merged across the rest, becoming -1
	 * or NaN on disagreement, and are written to fillIndex, rightIndent, shadowOffsetX,
	 * shadowOffsetY and shadowBlur.
	 */
	private void computeShadow() {
		this.resetShadow();
		EditableObject[] objs = ShapeUtils.expandGroups(selectedObjects);
		int len = objs == null ? 0 : objs.length;
		if (len == 0) {
			;
		} else {
			AttributeTable table = objs[0].getPage();
			int nType = objs[0].getTypeCodeG();
			int nPos = objs[0].getAttrE();
			Object[] presets = ElbowPresets.getObjectPresets();
			int idx = this.findFillIndex(presets, table, nType, nPos);
			int indent = ParagraphAttrs.getRightIndent(table, nType, nPos);
			float offsetX = ParagraphAttrs.getSpaceBefore(table, nType, nPos);
			float offsetY = ParagraphAttrs.getSpaceAfter(table, nType, nPos);
			float blur = ParagraphAttrs.getLineSpacing(table, nType, nPos);

			for (int i = 1; i < len; ++i) {
				table = objs[i].getPage();
				nType = objs[i].getTypeCodeG();
				nPos = objs[i].getAttrE();
				if (idx != -1 && this.findFillIndex(presets, table, nType, nPos) != idx) {
					idx = -1;
				}

				if (indent != -1 && ParagraphAttrs.getRightIndent(table, nType, nPos) != indent) {
					indent = -1;
				}

				if (offsetX == offsetX && ParagraphAttrs.getSpaceBefore(table, nType, nPos) != offsetX) {
					offsetX = Float.NaN;
				}

				if (offsetY == offsetY && ParagraphAttrs.getSpaceAfter(table, nType, nPos) != offsetY) {
					offsetY = Float.NaN;
				}

				if (blur == blur && ParagraphAttrs.getLineSpacing(table, nType, nPos) != blur) {
					blur = Float.NaN;
				}
			}

			fillIndex = idx;
			rightIndent = indent;
			shadowOffsetX = offsetX;
			shadowOffsetY = offsetY;
			shadowBlur = blur;
		}
	}

	/**
	 * Reads character attributes through the getTypeCodeE/getBottomIndex pair. resetGradient
	 * leaves gradientIndex at 2000, which only an empty selection keeps. gradientIndex becomes the
	 * shared findGradientIndex result or -1, and the detail block runs unless it is 0 or 2000, so
	 * a mixed -1 still reads details from the first object and merges them.
	 */
	private void computeFont() {
		this.resetGradient();
		EditableObject[] objs = ShapeUtils.expandGroups(selectedObjects);
		int len = objs == null ? 0 : objs.length;
		if (len == 0) {
			;
		} else {
			AttributeTable table = objs[0].getPage();
			int nType = objs[0].getTypeCodeE();
			int nPos = objs[0].getBottomIndex();
			Object[] presets = ElbowPresets.getStylePresets();
			gradientIndex = this.findGradientIndex(presets, table, nType, nPos);
			// verticalAlign is merged only inside the detail block below; when gradientIndex is 0
			// it keeps the first object's weight unmerged.
			verticalAlign = CharAttrs.getCharWeight(table, nType, nPos);

			for (int i = 1; i < len; ++i) {
				int index = this.findGradientIndex(presets, objs[i].getPage(), objs[i].getTypeCodeE(), objs[i].getBottomIndex());
				if (index != gradientIndex) {
					gradientIndex = -1;
					break;
				}
			}

			if (gradientIndex != 0) {
				if (gradientIndex != 2000) {
					indentLeft = CharAttrs.getCharUnderline(table, nType, nPos);
					indentRight = CharAttrs.getCharStrike(table, nType, nPos);
					borderType = CharAttrs.getCharShade(table, nType, nPos);
					// As in computeBorders, a shade outside 0 to 11 is the case in which the
					// background value is kept, here in patternColor with withTransparency 0.
					if (borderType < 0 || borderType > 11) {
						com.android.a.a.g tmp = CharAttrs.getCharBackground(table, nType, nPos);
						patternColor = ColorUtil.withTransparency(tmp, 0);
					}

					float color = CharAttrs.getCharFont(table, nType, nPos);
					// A font value that CellRangeUtils.isValid rejects becomes NaN; NaN then skips
					// the comparisons below, so the merged result stays NaN.
					if (!CellRangeUtils.isValid((int) color)) {
						color = Float.NaN;
					}

					float shade = CharAttrs.getCharShadowOffset(table, nType, nPos);
					float transparency = CharAttrs.getCharSizeRatio(table, nType, nPos);
					float pattern = CharAttrs.getCharEmphasisRatio(table, nType, nPos);
					float shading = CharAttrs.getCharWidthRatio(table, nType, nPos);

					for (int i = 1; i < len; ++i) {
						table = objs[i].getPage();
						nType = objs[i].getTypeCodeE();
						nPos = objs[i].getBottomIndex();
						if (borderType != -1 && CharAttrs.getCharShade(table, nType, nPos) != borderType) {
							borderType = -1;
						}

						if (patternColor != null) {
							com.android.a.a.g nColor = CharAttrs.getCharBackground(table, nType, nPos);
							com.android.a.a.g tmpColor = ColorUtil.withTransparency(nColor, 0);
							tmpColor = ShapeFlags.resolveColor(table, objs[i], tmpColor, 0, CharAttrs.getCharStyle(table, nType, nPos), 0);
							// Values are compared only by the low 24 bits of d(), and each later
							// object's value goes through ShapeFlags.resolveColor before the
							// comparison.
							if (tmpColor == null || (tmpColor.d() & 16777215) != (16777215 & patternColor.d())) {
								patternColor = null;
							}
						}

						if (color == color && CharAttrs.getCharFont(table, nType, nPos) != color) {
							color = Float.NaN;
						}

						if (shade == shade && CharAttrs.getCharShadowOffset(table, nType, nPos) != shade) {
							shade = Float.NaN;
						}

						if (transparency == transparency && CharAttrs.getCharSizeRatio(table, nType, nPos) != transparency) {
							transparency = Float.NaN;
						}

						if (pattern == pattern && CharAttrs.getCharEmphasisRatio(table, nType, nPos) != pattern) {
							pattern = Float.NaN;
						}

						if (shading == shading && CharAttrs.getCharWidthRatio(table, nType, nPos) != shading) {
							shading = Float.NaN;
						}

						if (verticalAlign != CharAttrs.getCharWeight(table, nType, nPos)) {
							verticalAlign = -1;
						}
					}

					// fontSize takes the font value, kerning the size ratio, glowSize the emphasis
					// ratio and glowAlpha the width ratio; getFillIndex and getBorderIndex compare
					// these with preset float arrays.
					fontSize = color;
					// Scaling is skipped for NaN, which keeps fontPercent at its reset NaN; a
					// shared 1.0 gives exactly 100, the value the preset checks require.
					if (shade == shade) {
						fontPercent = shade * 100.0F;
					}

					kerning = transparency;
					glowSize = pattern;
					glowAlpha = shading;
				}
			}
		}
	}

	/**
	 * Acts only on a single type-10 object: when its getCharFontId is negative or 1, it passes the
	 * edit presets to ShadowEffects.applyShadowOptions with the current mediator and false. It
	 * runs inside setObjects, so setting the selection can trigger this call, and mediator must be
	 * assigned before it.
	 */
	private void applySingleObject() {
		if (this.isSingleShapeOnly()) {
			EditableObject obj = selectedObjects[0];
			int fontId = CharAttrs.getCharFontId(obj.getPage(), obj.getTypeCodeE(), obj.getBottomIndex());
			if (fontId < 0 || fontId == 1) {
				Object[] options = ElbowPresets.getEditPresets();
				ShadowEffects.applyShadowOptions(mediator, options, false);
			}
		}
	}

	private void resetFillColor() {
		effectIndex = -1.0F;
		fillColor = null;
		brightness = Float.NaN;
		transparency = Float.NaN;
		patternIndex = -1;
	}

	/**
	 * 2000 is the value only an empty selection keeps, since computeFont overwrites it whenever an
	 * object exists.
	 */
	private void resetGradient() {
		gradientIndex = 2000;
		verticalAlign = -1;
		borderType = -1;
		patternColor = null;
		fontSize = Float.NaN;
		fontPercent = Float.NaN;
		kerning = Float.NaN;
		glowSize = Float.NaN;
		glowAlpha = Float.NaN;
	}

	private void resetShadow() {
		rightIndent = -1;
		fillIndex = -1;
		shadowBlur = Float.NaN;
		shadowOffsetY = Float.NaN;
		shadowOffsetX = Float.NaN;
	}

	/**
	 * Reads through the getTypeCodeD/getTopIndex pair. hasComment becomes true if any object has a
	 * comment, while hasRotation stays true only if ShadowHelper.isEnabled holds for all. The
	 * preset is each object's findPresetIndex and falls to -1 on disagreement. Details are read
	 * only when all objects are enabled and the preset is not 20, which includes -1.
	 */
	private void computeRotation() {
		this.resetRotation();
		EditableObject[] objs = ShapeUtils.expandGroups(selectedObjects);
		int len = objs == null ? 0 : objs.length;
		if (len == 0) {
			;
		} else {
			AttributeTable table = objs[0].getPage();
			hasComment = LayoutHelper.hasComment(objs[0]);

			// The loop stops at the first object with a comment, so the result is an any-of test.
			for (int i = 1; i < len && !hasComment; ++i) {
				hasComment = LayoutHelper.hasComment(objs[i]);
			}

			int nType = objs[0].getTypeCodeD();
			int nPos = objs[0].getTopIndex();
			hasRotation = ShadowHelper.isEnabled(table, nType, nPos);
			// Disabled objects get 20, so an enabled and a disabled object compare as different
			// presets.
			int preset = hasRotation ? ShadowHelper.findPresetIndex(table, nType, nPos) : 20;

			for (int i = 1; i < len && hasRotation; ++i) {
				hasRotation = ShadowHelper.isEnabled(objs[i].getPage(), objs[i].getTypeCodeD(), objs[i].getTopIndex());
			}

			for (int i = 1; i < len; ++i) {
				boolean enabled = ShadowHelper.isEnabled(objs[i].getPage(), objs[i].getTypeCodeD(), objs[i].getTopIndex());
				int pr = enabled ? ShadowHelper.findPresetIndex(objs[i].getPage(), objs[i].getTypeCodeD(), objs[i].getTopIndex()) : 20;
				if (pr != preset) {
					preset = -1;
					break;
				}
			}

			rotation = preset;
			if (hasRotation && preset != 20) {
				float m_RotationAngle = ShadowHelper.getOffsetX(table, nType, nPos);
				float m_RotationOffset = ShadowHelper.getOffsetY(table, nType, nPos);
				lineSpacing = ShadowHelper.getBlur(table, nType, nPos);
				textDirection = ShadowHelper.angleToIndex(table, nType, nPos);
				verticalText = ShadowHelper.isRotatesWithShape(table, nType, nPos);
				textWrapMode = ShadowHelper.getGridPosition(table, nType, nPos);
				borderStyleIndex = this.indexOfAlpha(ShadowHelper.getTransparency(table, nType, nPos));
				textOrientation = ShadowHelper.getType(table, nType, nPos);
				pageOrientation = ShadowHelper.getIndex(table, nType, nPos);
				// lineColor is read when the index is outside 0 to 11 or the app type is not 2;
				// otherwise it stays null and the loop below leaves it null.
				if (pageOrientation < 0 || pageOrientation > 11 || MainApp.getInstance().getAppType() != 2) {
					lineColor = ShadowHelper.getStyle(table, nType, nPos);
				}

				for (int i = 1; i < len; ++i) {
					table = objs[i].getPage();
					nType = objs[i].getTypeCodeD();
					nPos = objs[i].getTopIndex();
					// Angle and offset use 0 rather than NaN to mark disagreement, so mixed values
					// set no rotationFlags bits below.
					if (m_RotationAngle != 0.0F && ShadowHelper.getOffsetX(table, nType, nPos) != m_RotationAngle) {
						m_RotationAngle = 0.0F;
					}

					if (m_RotationOffset != 0.0F && ShadowHelper.getOffsetY(table, nType, nPos) != m_RotationOffset) {
						m_RotationOffset = 0.0F;
					}

					// Every object is enabled in this branch, so this repeats the preset
					// comparison made above.
					if (rotation != -1 && ShadowHelper.findPresetIndex(table, nType, nPos) != rotation) {
						rotation = -1;
					}

					// lineSpacing uses Float.MAX_VALUE as its mixed sentinel, matching
					// resetRotation.
					if (lineSpacing != Float.MAX_VALUE && ShadowHelper.getBlur(table, nType, nPos) != lineSpacing) {
						lineSpacing = Float.MAX_VALUE;
					}

					if (textDirection != -1 && ShadowHelper.angleToIndex(table, nType, nPos) != textDirection) {
						textDirection = -1;
					}

					if (verticalText && ShadowHelper.isRotatesWithShape(table, nType, nPos) != verticalText) {
						verticalText = false;
					}

					if (textWrapMode != -1 && ShadowHelper.getGridPosition(table, nType, nPos) != textWrapMode) {
						textWrapMode = -1;
					}

					if (borderStyleIndex != -1 && this.indexOfAlpha(ShadowHelper.getTransparency(table, nType, nPos)) != borderStyleIndex) {
						borderStyleIndex = -1;
					}

					if (textOrientation != -1 && ShadowHelper.getType(table, nType, nPos) != textOrientation) {
						textOrientation = -1;
					}

					if (pageOrientation != -1 && ShadowHelper.getIndex(table, nType, nPos) != pageOrientation) {
						pageOrientation = -1;
					}

					if (lineColor != null) {
						com.android.a.a.g angle = ShadowHelper.getStyle(table, nType, nPos);
						if (angle == null || !angle.equals(lineColor)) {
							lineColor = null;
						}
					}
				}

				// A shared angle of 120 and offset of -95 give 1 + 8 = 9; an angle of 45 adds
				// nothing.
				if (m_RotationAngle >= 90.0F) {
					rotationFlags += 1;
				} else if (m_RotationAngle <= -90.0F) {
					rotationFlags += 2;
				}

				if (m_RotationOffset >= 90.0F) {
					rotationFlags += 4;
				} else if (m_RotationOffset <= -90.0F) {
					rotationFlags += 8;
				}

			}
		}
	}

	/**
	 * Exact float comparisons: only 1.0, 0.7 and 0.4 as stored floats give 0, 1 and 2; a value
	 * such as 0.70001 gives -1.
	 */
	private int indexOfAlpha(float fValue) {
		if (fValue == 1.0F) {
			return 0;
		} else if (fValue == 0.7F) {
			return 1;
		} else {
			return fValue == 0.4F ? 2 : -1;
		}
	}

	private void resetRotation() {
		hasComment = false;
		hasRotation = false;
		rotation = 20;
		rotationFlags = 0;
		lineSpacing = Float.MAX_VALUE;
		textDirection = -1;
		verticalText = false;
		textWrapMode = -1;
		borderStyleIndex = -1;
		textOrientation = -1;
		pageOrientation = -1;
		lineColor = null;
	}

	private void resetLineWidth() {
		lineWidthIndex = -1.0F;
		lineWidth = Float.NaN;
	}

	/**
	 * Returns 0 when getAlignment is not 1; otherwise the first preset row whose slots 0, 1 and 2
	 * equal the back value masked to 24 bits, the opacity ratio and the opacity, or -1 when none
	 * does, so row order decides ties.
	 */
	private int findEffectIndex(int[][] presets, AttributeTable table, int nType, int nPos) {
		if (ParagraphAttrs.getAlignment(table, nType, nPos) != 1) {
			return 0;
		} else {
			int color = ParagraphAttrs.getBackColor(table, nType, nPos).d() & 16777215;
			float shade = ParagraphAttrs.getOpacityRatio(table, nType, nPos);
			int transparency = ParagraphAttrs.getOpacity(table, nType, nPos);
			int presetsLen = presets.length;

			for (int i = 0; i < presetsLen; ++i) {
				int[] tmp = presets[i];
				if (transparency == tmp[2] && (float) shade == (float) tmp[1] && color == tmp[0]) {
					return i;
				}
			}

			return -1;
		}
	}

	/**
	 * Returns 0 when getAlignment2 is not 1; otherwise the position of the spacing ratio among 1,
	 * 2.5, 5, 10, 25 and 50 as 1 to 6, so 5.0 gives 3 and 7.0 gives -1. Slot 0 holds -1 and is
	 * never checked.
	 */
	private int findLineWidthIndex(AttributeTable table, int nType, int nPos) {
		int alignment = ParagraphAttrs.getAlignment2(table, nType, nPos);
		if (alignment != 1) {
			return 0;
		} else {
			float spacing = ParagraphAttrs.getLineSpacingRatio(table, nType, nPos);
			float[] ratios = new float[]{-1.0F, 1.0F, 2.5F, 5.0F, 10.0F, 25.0F, 50.0F};

			for (int i = 1; i < 7; ++i) {
				if (spacing == ratios[i]) {
					return i;
				}
			}

			return -1;
		}
	}

	// Bit flags describing the kind of the given object; groups combine the flags of their children
	public static final int getObjectTypeFlags(EditableObject obj) {
		// Null gives -1 and a special object gives 33554432 before the type is examined. flags
		// starts at 256, which only content type 12, and type 6 outside its placeholder case,
		// keep; unknown types fall to 2.
		if (obj == null) {
			return -1;
		}
		if (LayoutHelper.isSpecialObject(obj)) {
			return 33554432;
		}
		int type = obj.getContentType();
		int flags = 256;
		int linkFlags = 8192;
		switch (type) {
			case 0:
				flags = 64;
				// With app type 2, an unfilled placeholder gives 8192 in this and several later
				// cases, replacing the type's own value.
				if (MainApp.getInstance().getAppType() == 2 && obj.getPlaceholderType() == 22 && !obj.isFilled()) {
					flags = 8192;
				}
				break;
			case 1:
			case 22:
				// A filled type-1 object that is not an arrow shape gives 3; type 22 never takes
				// this branch because it also requires content type 1, and gives 2 unless it is an
				// arrow shape.
				if (!obj.isArrowShape() && obj.getContentType() == 1 && obj.isFilled()) {
					flags = 3;
					break;
				}
				// Arrow shapes OR together the flags of their group children, recursing through
				// getObjectTypeFlags, and set the top bit; children giving 8 and 16 produce 24 |
				// 0x80000000, a negative int.
				if (obj.isArrowShape()) {
					EditableObject[] children = ShapeUtils.getGroupChildren(obj);
					int count = children == null ? 0 : children.length;
					int merged = 0;
					for (int i = 0; i < count; ++i) {
						merged |= getObjectTypeFlags(children[i]);
					}
					flags = merged | 0x80000000;
					break;
				}
				flags = 2;
				break;
			case 2:
				flags = 8;
				break;
			case 3:
				flags = 32;
				if (MainApp.getInstance().getAppType() == 2 && obj instanceof EditableObject && obj.getPlaceholderType() == 20) {
					if (!obj.isFilled()) {
						flags = 8192;
						break;
					}
					// 8224 is 8192 plus this case's 32, given to a filled app-type-2 placeholder
					// of type 20.
					flags = 8224;
				}
				break;
			case 5:
			case 6:
				// Type 5 gives 512, while type 6 keeps the starting 256.
				if (obj.getContentType() == 5) {
					flags = 512;
				}
				if (MainApp.getInstance().getAppType() == 2 && obj.getPlaceholderType() == 24 && !obj.isFilled()) {
					flags = 8192;
				}
				break;
			case 7:
				flags = 4;
				if (MainApp.getInstance().getAppType() == 2 && obj instanceof EditableObject && obj.getPlaceholderType() > 0) {
					flags = 8193;
				}
				break;
			case 8:
				flags = 16;
				break;
			case 9:
				flags = 7;
				break;
			case 10:
			case 23:
				flags = 1024;
				break;
			case 11:
				{
					Object model = obj.getModel();
					// A missing model, one that is not a ShapeView, or a linked ShapeView gives 2;
					// only an unlinked ShapeView gives 2048.
					if (model == null || !(model instanceof ShapeView) || ((ShapeView) model).isLink()) {
						flags = 2;
						break;
					}
					flags = 2048;
					break;
				}
			case 12:
				break;
			case 13:
				flags = 4096;
				if (MainApp.getInstance().getAppType() == 2 && obj instanceof EditableObject && obj.getPlaceholderType() == 21) {
					if (!obj.isFilled()) {
						flags = 8192;
						break;
					}
					flags = 12288;
				}
				break;
			case 14:
				if (MainApp.getInstance().getAppType() == 2 && obj.getPlaceholderType() == 20 && !obj.isFilled()) {
					flags = 8192;
					break;
				}
				flags = 2;
				break;
			case 15:
				flags = 131072;
				break;
			case 16:
				flags = 262144;
				break;
			case 17:
				flags = 524288;
				break;
			case 18:
				flags = 1048576;
				break;
			case 20:
				flags = 67108864;
				break;
			case 21:
				// Inline frames give 128 and others 4194304, but an embedded frame gives 2
				// whatever its inline state.
				flags = obj.isInlineFrame() ? 128 : 4194304;
				if (obj.isEmbeddedFrame()) {
					flags = 2;
				}
				break;
			case 24:
				flags = 2097152;
				break;
			case 25:
			case 26:
			case 27:
				flags = 8388608;
				break;
			case 28:
				flags = 16777216;
				break;
			case 30:
				flags = 268435456;
				break;
			default:
				flags = 2;
				break;
		}
		// Content types above 10000 override every case above, and shape type 79 overrides even
		// that; setSelectedObject is called as a side effect.
		if (obj.getContentType() > 10000) {
			flags = 134217728;
		}
		// linkFlags starts at 8192 and stays there only for a content-type-14 object that is an
		// unfilled app-type-2 placeholder 20; other type-14 objects get 65536 and all other types
		// 32768.
		if (obj.getShapeType() == 79) {
			if (obj.getContentType() == 14) {
				if (MainApp.getInstance().getAppType() != 2 || obj.getPlaceholderType() != 20 || obj.isFilled()) {
					linkFlags = 65536;
				}
			} else {
				linkFlags = 32768;
			}
			PasteLinkUtil.setSelectedObject(obj);
			flags = linkFlags;
		}
		return flags;
	}

	/**
	 * Merges picture placement only when every top-level object passes ShapeFlags.isPictureObject;
	 * otherwise fillFlag stays -1, alignFlags 0 and wrapText false. A null model on the first
	 * object leaves both alignments at -1, while a null model on a later object is skipped rather
	 * than counted as a difference.
	 */
	private void computeAlignment() {
		fillFlag = -1;
		alignFlags = 0;
		wrapText = false;
		int cnt = selectedObjects == null ? 0 : selectedObjects.length;
		Vector vec = null;
		if (cnt > 0) {
			vec = new Vector();

			for (int size = 0; size < cnt; ++size) {
				if (ShapeFlags.isPictureObject(selectedObjects[size])) {
					vec.add(selectedObjects[size]);
				}
			}
		}

		int matched = vec == null ? 0 : vec.size();
		if (matched > 0 && matched == cnt) {
			// The cast assumes a picture object's model is a PictureObject or null.
			PictureObject first = (PictureObject) ((EditableObject) vec.get(0)).getModel();
			int horizontal;
			int vertical;
			if (first != null) {
				fillFlag = first.getAlignType();
				wrapText = first.hasContent() && first.isChecked();
				horizontal = first.getHorizontalAlign();
				vertical = first.getVerticalAlign();
			} else {
				horizontal = -1;
				vertical = -1;
			}

			for (int idx = 1; idx < matched; ++idx) {
				PictureObject pic = (PictureObject) ((EditableObject) vec.get(idx)).getModel();
				if (pic != null) {
					if (fillFlag != -1 && fillFlag != pic.getAlignType()) {
						fillFlag = -1;
					}

					if (!wrapText) {
						wrapText = true;
					}

					if (horizontal != -1 && horizontal != pic.getHorizontalAlign()) {
						horizontal = -1;
					}

					if (vertical != -1 && vertical != pic.getVerticalAlign()) {
						vertical = -1;
					}
				}
			}

			// Horizontal 0 and vertical 100 give 2 + 4 = 6; a mixed alignment is -1 and adds no
			// bit.
			if (horizontal == 100) {
				alignFlags += 1;
			} else if (horizontal == 0) {
				alignFlags += 2;
			}

			if (vertical == 100) {
				alignFlags += 4;
			} else if (vertical == 0) {
				alignFlags += 8;
			}

			// A shared fillFlag of 0 survives only when both alignments are 50, a shared 3 always
			// survives, and a 0 with any other alignment becomes -1; other values pass unchanged.
			if (horizontal == 50 && vertical == 50 && fillFlag == 0) {
				fillFlag = 0;
			} else if (fillFlag == 3) {
				fillFlag = 3;
			} else if (fillFlag == 0 || fillFlag == 3) {
				fillFlag = -1;
			}

		}
	}

	/**
	 * Counts the visible, non-special, groups-expanded objects by getState into simple types,
	 * special types and others, noting placeholders among the simple ones. common holds the state
	 * all counted objects share, or -1 when they differ or none were counted.
	 */
	private int computeFormatType() {
		EditableObject[] objs = ShapeUtils.expandGroups(selectedObjects);
		int len = objs == null ? 0 : objs.length;
		boolean isFirst = true;
		int simple = 0;
		int complex = 0;
		int others = 0;
		int placeholder = 0;
		int special = -1;
		int common = -1;
		if (len > 0) {
			for (int i = 0; i < len; ++i) {
				if (LayoutHelper.isVisibleTarget(objs[i]) && !LayoutHelper.isSpecialObject(objs[i])) {
					int state = objs[i].getState();
					if (ShapeUtils2.isSimpleType(state)) {
						if (ShapeHelper.isPlaceholderType(state, false)) {
							placeholder = 1;
						}
						++simple;
					} else if (ShapeUtils2.isSpecialType(state, false)) {
						++complex;
						special = state;
					} else {
						++others;
					}

					if (isFirst) {
						common = state;
						isFirst = false;
					} else if (common != state) {
						common = -1;
					}
				}
			}
		}

		// Any simple object gives 20, or 0 when one is a placeholder, or -1 when others are
		// present, whatever the special count. Otherwise special types give the last special state
		// seen, or -1 with others present, and with neither the shared state decides; two simple
		// objects plus one special give 20.
		if (simple > 0) {
			return others == 0 ? (placeholder == 0 ? 20 : 0) : -1;
		} else {
			return complex > 0 ? (others == 0 ? special : -1) : common;
		}
	}

	/**
	 * Null on both sides counts as equal and null on one side as different; otherwise the values
	 * must agree on c(), e() and f(), and d() is not compared.
	 */
	private boolean colorsEqual(com.android.a.a.g a, com.android.a.a.g b) {
		return a == null && b == null ? true :
				(a != null && b != null && a.c() == b.c() ?
						(a.e() != b.e() ? false : (a.f() != b.f() ?
								false :
								true))
						: false);
	}

	/**
	 * Compares two six-slot arrays laid out as built in getBorderIndex: slot 0 is ignored, slot 1
	 * as int arrays, slots 2 and 3 as Integers, slot 4 with a's g[] against b's int[] through each
	 * d(), and slot 5 as float arrays. Any other layout throws ClassCastException.
	 */
	private boolean isSameFillArray(Object[] a, Object[] b) {
		if (a == b) {
			return true;
		} else if (a != null && b != null && a.length == b.length) {
			if (!Arrays.equals((int[]) a[1], (int[]) b[1])) {
				return false;
			} else if (((Integer) a[2]).intValue() != ((Integer) b[2]).intValue()) {
				return false;
			} else if (((Integer) a[3]).intValue() != ((Integer) b[3]).intValue()) {
				return false;
			} else {
				com.android.a.a.g[] colors = (com.android.a.a.g[]) a[4];
				int[] values = (int[]) b[4];
				// A null g[] matches only a null int[]; a non-null g[] against a null int[] fails
				// the length check, since null counts as length -1.
				if (colors == null && values != null) {
					return false;
				}
				if (colors != null) {
					int count = colors.length;
					if (count != (values == null ? -1 : values.length)) {
						return false;
					}
					for (int i = 0; i < count; ++i) {
						if (colors[i].d() != values[i]) {
							return false;
						}
					}
				}
				if (!Arrays.equals((float[]) a[5], (float[]) b[5])) {
					return false;
				} else {
					return true;
				}
			}
		} else {
			return false;
		}
	}

	private void resetBorders() {
		uniformFlag = false;
		formatCode = 20;
		layoutType = -1;
		backgroundColor = null;
		doubleUnderline = false;
	}

	/**
	 * Returns 0 when getLeftIndent is not 1; otherwise the first float[] preset whose slots 1 to 4
	 * equal the right indent, space before, space after and line spacing, else -1. Slot 0 is not
	 * compared.
	 */
	private int findFillIndex(Object[] presets, AttributeTable table, int nType, int nPos) {
		int indent = ParagraphAttrs.getLeftIndent(table, nType, nPos);
		if (indent != 1) {
			return 0;
		} else {
			indent = ParagraphAttrs.getRightIndent(table, nType, nPos);
			float spaceBefore = ParagraphAttrs.getSpaceBefore(table, nType, nPos);
			float spaceAfter = ParagraphAttrs.getSpaceAfter(table, nType, nPos);
			float lineSpacing = ParagraphAttrs.getLineSpacing(table, nType, nPos);
			int presetsLen = presets.length;

			for (int i = 0; i < presetsLen; ++i) {
				float[] tmp = (float[]) presets[i];
				if ((float) indent == tmp[1] && spaceBefore == tmp[2] && spaceAfter == tmp[3] && lineSpacing == tmp[4]) {
					return i;
				}
			}

			return -1;
		}
	}

	/**
	 * Gives a category code per object: 11 for arrow shapes or disabled objects; for fixed-size
	 * objects 2 while editing text and 3 otherwise; 4 for content types 3 and 14; 10 for special
	 * frames; 14 and 15 for types 5 and 6; 8 for PictureObject models. The rest give 9 unless
	 * editing text, which gives 2 inside a table selection of the current view and 5 elsewhere.
	 */
	private int classifyObject(EditableObject obj) {
		if (!obj.isArrowShape() && !obj.isDisabled()) {
			if (obj.isFixedSize()) {
				return obj.isEditingText() ? 2 : 3;
			} else if (obj.getContentType() != 3 && obj.getContentType() != 14) {
				if (ShapeHelper.isSpecialFrame(obj)) {
					return 10;
				} else if (obj.getContentType() == 5) {
					return 14;
				} else if (obj.getContentType() == 6) {
					return 15;
				} else if (obj.getModel() instanceof PictureObject) {
					return 8;
				} else {
					return obj.isEditingText() ? (TableControlUtil.isTableSelection((View) ControlUtil.getCurrentView()) ? 2 : 5) : 9;
				}
			} else {
				return 4;
			}
		} else {
			return 11;
		}
	}

	private boolean hasLinkedModel(EditableObject obj) {
		if (obj == null) {
			return false;
		} else {
			return obj.getModel() != null;
		}
	}

	@Override
	public boolean isLocked() {
		return ShapeFlags.isAllLocked(selectedObjects);
	}

	@Override
	public void reset() {
		mediator = null;
		selectedObjects = null;
		backgroundColor = null;
		lineColor = null;
	}

	public boolean isEmptySelection() {
		// A null selection counts as empty; otherwise ShapeFlags.isAllEmpty decides.
		return this.selectedObjects == null ? true : ShapeFlags.isAllEmpty(this.selectedObjects);
	}

	/**
	 * An active chart whose mediator has a selection of its own is ignored, so findChartIndex gets
	 * null. With a valid table value this returns 16777215 when isFillTransparent is false, 0 when
	 * the fill is disabled, and, when getFillEffectIndex is -1, d() of getFillColorWithMode in
	 * mode 1 with the first object's ColorScheme or null. Every other path returns 0.
	 */
	public int getFillColorValue() {
		VChart activeVChart = ChartCommage.getActiveVChart();
		ColorScheme scheme = null;
		if (activeVChart != null && activeVChart.getChartMediator().getSelectedObjects() != null) {
			activeVChart = null;
		}
		EditorController mediator = this.mediator;
		if (mediator != null && mediator.getActiveCellSheet() != null) {
			AttributeTable table = this.mediator.getActiveCellSheet().getDocument().getAttrTable();
			int index = ShapeFlags.findChartIndex(table, selectedObjects, activeVChart);
			// 268435479 selects the fill attributes of the table
			if (index != -1 && CellRangeUtils.isValid(table.getShortValue(268435479, index, -233))) {
				if (!FillAttrKit.isFillTransparent(table, 268435479, index)) {
					return 16777215;
				}
				if (FillAttrKit.isFillDisabled(table, 268435479, index)) {
					return 0;
				}
				if (FillAttrKit.getFillEffectIndex(table, 268435479, index) == -1) {
					EditableObject[] ss = this.selectedObjects;
					if (ss != null && ss[0] != null) {
						return FillAttrKit.getFillColorWithMode(table, 268435479, index, ss[0].getEditInfo() != null ? this.selectedObjects[0].getEditInfo().getColorScheme() : scheme, 0, 1).d();
					}
				}
			}
		}
		return 0;
	}

	public int getBorderColorValue() {
		EditorController mediator = this.mediator;
		if (mediator != null && mediator.getActiveCellSheet() != null) {
			// Uses getChartIndex with a null scheme and mode 1; a null result gives 16777215 and
			// no active sheet gives 0.
			com.android.a.a.g fillColor = FillAttrKit.getFillColorWithMode(this.mediator.getActiveCellSheet().getDocument().getAttrTable(), 268435479, getChartIndex(), (ColorScheme) null, 0, 1);
			return fillColor != null ? fillColor.d() : 16777215;
		} else {
			return 0;
		}
	}

	public int getThemeIndex() {
		// Returns 0 when filtering yields null or a null first object; otherwise
		// AttrMerger.mergeColorIndex over the visible objects with the first one's page.
		EditableObject[] visible = ShapeFlags.filterVisibleObjects(ShapeUtils.expandGroups(selectedObjects));
		if (visible == null || visible[0] == null) {
			return 0;
		}
		int index = AttrMerger.mergeColorIndex(visible[0].getPage(), visible);
		return index;
	}

	public boolean isBorderless() {
		return ShapeFlags.isAllBorderless(selectedObjects);
	}

	/**
	 * Returns {preset index, g[] stops, float[] positions}; every fallback returns
	 * FillAttrKit.gradientColors with gradientFractions and index -1. Only a transparent fill
	 * found through findSelectionIndex is read, and only effect indexes -1 and 0 build their own
	 * arrays.
	 */
	public Object[] getStyleArray() {
		int length = selectedObjects == null ? 0 : selectedObjects.length;
		if (length > 0) {
			AttributeTable table = selectedObjects[0].getPage();
			int index = ShapeFlags.findSelectionIndex(table, selectedObjects);
			if (index != -1 && FillAttrKit.isFillTransparent(table, 268435479, index)) {
				ColorScheme scheme = selectedObjects[0].getEditInfo() == null ? null : selectedObjects[0].getEditInfo().getColorScheme();
				int effect = FillAttrKit.getFillEffectIndex(table, 268435479, index);
				if (effect == -1) {
					com.android.a.a.g mode = FillAttrKit.getFillColorWithMode(table, 268435479, index, scheme, 0, 1);
					if (mode != null) {
						// The g.c constant maps to the default stops; any other value gives three
						// stops: itself, FillAttrKit.lightenColor of it and fallbackColor.
						if (mode.equals(com.android.a.a.g.c)) {
							return new Object[] {-1, FillAttrKit.gradientColors, FillAttrKit.gradientFractions};
						}
						return new Object[] {-1, new com.android.a.a.g[] {mode, FillAttrKit.lightenColor(mode), FillAttrKit.fallbackColor}, FillAttrKit.gradientFractions};
					}
				}

				if (effect == 0) {
					int alignment = FillAttrKit.getFillAlignment(table, 268435479, index);
					if (alignment == 2) {
						com.android.a.a.g[] colors = FillAttrKit.getFillColorsFromLib(table, 268435479, index);
						float[] fractions = FillAttrKit.getFillFloats(table, 268435479, index);
						// Stops need exactly one colour more than widths; widths {0.3, 0.7} become
						// positions {0, 0.3, 1.0}.
						if (colors != null && fractions != null && colors.length == fractions.length + 1) {
							// turn the stop widths into cumulative positions
							float[] positions = new float[fractions.length + 1];
							positions[0] = 0.0F;

							for (int i = 0; i < fractions.length; ++i) {
								positions[i + 1] = fractions[i] + positions[i];
							}

							return new Object[] {-1, colors, positions};
						}
						// Preset detection runs only when alpha and margin X are 0 and margins Y
						// and Z are not positive; a non-zero entry in the colours array ends it
						// with index -1.
						if (FillAttrKit.getFillAlphaValue(table, 268435479, index) == 0 && FillAttrKit.getFillMarginX(table, 268435479, index) == 0 && FillAttrKit.getFillMarginY(table, 268435479, index) <= 0 && FillAttrKit.getFillMarginZ(table, 268435479, index) <= 0) {
							int[] prsts = FillAttrKit.getFillColorsArray(table, 268435479, index);
							if (prsts != null) {
								for (int i = 0; i < prsts.length; ++i) {
									if (prsts[i] != 0) {
										return new Object[] {-1, colors, fractions};
									}
								}

								int type = FillAttrKit.getFillTransformFlag(table, 268435479, index);
								// Transform flag 0 matches aux2 against slot 2 of presetRotations
								// rows 0 to 7; flags 1 and 2 match the flag and aux1 against slots
								// 0 and 1 of the rows from 8 on.
								if (type == 0) {
									float r = FillAttrKit.getFillAux2(table, 268435479, index);
									if (r >= 0.0F) {
										for (int i = 0; i < 8; ++i) {
											if (r == ShapeFactory.presetRotations[i][2]) {
												return new Object[] {i, colors, fractions};
											}
										}
									}
								}

								if (type == 1 || type == 2) {
									int angle = FillAttrKit.getFillAux1(table, 268435479, index);
									if (angle >= 0) {
										for (int i = 8; i < ShapeFactory.presetRotations.length; ++i) {
											if (type == ShapeFactory.presetRotations[i][0] && angle == ShapeFactory.presetRotations[i][1]) {
												return new Object[] {i, colors, fractions};
											}
										}
									}
								}
							}
						}

						// Reached for alignment 2 without a preset match, so colors or fractions
						// can be null here.
						return new Object[] {-1, colors, fractions};
					}

					// For other alignments the stops are a base value (defaultColor when null),
					// its lightened form and a third value: brightness-adjusted by
					// getFillColorIndex3 for alignment 0, getFillColorByIndex2 otherwise, and
					// fallbackColor when that is null.
					com.android.a.a.g baseColor = FillAttrKit.getFillColorByIndex(table, 268435479, index, scheme, 0);
					if (baseColor == null) {
						baseColor = FillAttrKit.defaultColor;
					}

					com.android.a.a.g colorValue;
					if (alignment == 0) {
						colorValue = ColorUtil.adjustBrightness(FillAttrKit.getFillColorByIndex(table, 268435479, index, scheme, 0), FillAttrKit.getFillColorIndex3(table, 268435479, index));
					} else {
						colorValue = FillAttrKit.getFillColorByIndex2(table, 268435479, index, scheme, 0);
					}

					if (colorValue == null) {
						colorValue = FillAttrKit.fallbackColor;
					}

					return new Object[] {-1, new com.android.a.a.g[] {baseColor, FillAttrKit.lightenColor(baseColor), colorValue}, FillAttrKit.gradientFractions};
				}
			}
		}

		return new Object[] {-1, FillAttrKit.gradientColors, FillAttrKit.gradientFractions};
	}

	/**
	 * Like getFillColorValue but located through findSelectionIndex, with mode 2 and no
	 * disabled-fill check: 16777215 when not transparent, the mode-2 d() for effect index -1, else
	 * 0.
	 */
	public int getLineColorValue() {
		EditorController mediator = this.mediator;
		if (mediator != null && mediator.getActiveCellSheet() != null) {
			AttributeTable table = this.mediator.getActiveCellSheet().getDocument().getAttrTable();
			int index = ShapeFlags.findSelectionIndex(table, selectedObjects);
			if (index != -1 && CellRangeUtils.isValid(table.getShortValue(268435479, index, -233))) {
				if (!FillAttrKit.isFillTransparent(table, 268435479, index)) {
					return 16777215;
				}
				if (FillAttrKit.getFillEffectIndex(table, 268435479, index) == -1) {
					EditableObject[] ss = this.selectedObjects;
					if (ss != null && ss[0] != null) {
						return FillAttrKit.getFillColorWithMode(table, 268435479, index, ss[0].getEditInfo() != null ? this.selectedObjects[0].getEditInfo().getColorScheme() : null, 0, 2).d();
					}
				}
			}
		}
		return 0;
	}

	@Override
	public boolean isVisible() {
		return ShapeFlags.isAllVisible(selectedObjects);
	}

	@Override
	public boolean isEnabled() {
		// Enabled whenever a selection array is set, even an empty one.
		return selectedObjects != null;
	}

	@Override
	public int getIndex() {
		int cnt = selectedObjects == null ? 0 : selectedObjects.length;
		if (cnt == 0) {
			return 11;
		} else {
			int index = this.classifyObject(selectedObjects[0]);

			for (int i = 1; i < cnt; ++i) {
				if (index != this.classifyObject(selectedObjects[i])) {
					return 11;
				}
			}

			return index;
		}
	}

	@Override
	public boolean isChanged() {
		// True only when every top-level object has a model; an empty or mixed selection gives
		// false.
		int cnt = selectedObjects == null ? 0 : selectedObjects.length;
		if (cnt == 0) {
			return false;
		} else {
			boolean status = this.hasLinkedModel(selectedObjects[0]);

			for (int i = 1; i < cnt; ++i) {
				if (status != this.hasLinkedModel(selectedObjects[i])) {
					return false;
				}
			}

			return status;
		}
	}

	public EditableObject[] getSelectedObjects2() {
		return selectedObjects;
	}

	/**
	 * Looks for a style preset matching the selection. color1 comes from
	 * FillAttrKit.getFillColorByRef at the index getFontSize returns, and presets are checked only
	 * when queryCellState and getCount are both 0. The first of the 21 presets whose colour (by
	 * colorsEqual) and percent match decides the answer, so the fields cached by setObjects must
	 * be current.
	 */
	public int getFillIndex() {
		int result = -1;
		if (mediator != null && selectedObjects != null && selectedObjects.length != 0) {
			com.android.a.a.g color1 = FillAttrKit.getFillColorByRef(ShapeUtils.filterSelectable(selectedObjects)[0].getPage(), 268435479, this.getFontSize());
			float percent1 = this.getFontScale();
			int cellState = this.queryCellState();
			int count = this.getCount();
			if (cellState == 0 && count == 0) {
				for (int presetIndex = 0; presetIndex < 21; ++presetIndex) {
					Object[] preset = ElbowPresets.getStylePreset(presetIndex);
					com.android.a.a.g presetColor = (com.android.a.a.g) preset[0];
					float presetPercent = (Float) preset[1];
					float[] gradientCheck = (float[]) preset[2];
					if (this.colorsEqual(color1, presetColor) && percent1 == presetPercent) {
						if (gradientCheck != null) {
							com.android.a.a.g highlight = com.android.a.a.g.j;
							// The preset's highlight is the g.j constant; since gradientCheck is
							// non-null in this branch, blurCheck is true whenever g.j is non-null.
							boolean blurCheck = gradientCheck != null && highlight != null;
							if (!blurCheck && this.gradientIndex > 0) {
								continue;
							}
							// Float slots 0, 2, 3 and 4 must equal fontSize, kerning, glowSize and
							// glowAlpha, with verticalAlign 1 and fontPercent exactly 100; a NaN
							// field never compares equal, so mixed text rejects the preset.
							if (blurCheck && (!this.colorsEqual(highlight, this.patternColor) || this.verticalAlign != 1 || gradientCheck[0] != this.fontSize || this.fontPercent != 100.0F || gradientCheck[2] != this.kerning || gradientCheck[3] != this.glowSize || gradientCheck[4] != this.glowAlpha)) {
								return result;
							}
						} else if (this.gradientIndex > 0) {
							return result;
						}

						// !(x > 0.0F) accepts 0, -1 and NaN, so only an effect or line-width
						// preset above 0, or a fillIndex above 0, blocks the match.
						if (this.fillIndex <= 0 && !(this.effectIndex > 0.0F) && !(this.lineWidthIndex > 0.0F)) {
							result = presetIndex;
						}
						return result;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Normalises getCharFontId to 1, 2 or 0; kind 0 returns -1 when CharAttrs.isCharBold holds,
	 * else 0. Otherwise a background value with c(), e() and f() all 0 is required, else -1, and
	 * each preset Object[] is compared by its kind in slot 0 and its float[] in slot 2. Shadow
	 * offset, emphasis width and spacing are read only for kind 1 and stay 0 for kind 2.
	 */
	protected int findGradientIndex(Object[] presets, AttributeTable table, int nType, int nPos) {
		int nFont = CharAttrs.getCharFontId(table, nType, nPos);
		if (nFont != 1 && nFont != 2) {
			nFont = 0;
		}

		if (nFont == 0) {
			return CharAttrs.isCharBold(table, nType, nPos) ? -1 : nFont;
		}

		com.android.a.a.g color1 = CharAttrs.getCharBackground(table, nType, nPos);
		if (color1 != null && color1.c() == 0 && color1.e() == 0 && color1.f() == 0) {
			CharAttrs.getCharWeight(table, nType, nPos);
			int font = CharAttrs.getCharFont(table, nType, nPos);
			float shadowOffset = 0.0F;
			float spaceAfter = CharAttrs.getCharSizeRatio(table, nType, nPos);
			float spaceBefore = CharAttrs.getCharEmphasisRatio(table, nType, nPos);
			float lineSpacing = CharAttrs.getCharWidthRatio(table, nType, nPos);
			float borderWidth;
			float spacing;
			if (nFont == 1) {
				shadowOffset = CharAttrs.getCharShadowOffset(table, nType, nPos);
				CharAttrs.getCharSpacing(table, nType, nPos);
				borderWidth = CharAttrs.getCharEmphasisWidth(table, nType, nPos);
				spacing = CharAttrs.getCharSpacing(table, nType, nPos);
			} else {
				borderWidth = 0.0F;
				spacing = 0.0F;
			}

			int presetsLen = presets.length;
			for (int i = 0; i < presetsLen; ++i) {
				int kind = (Integer) ((Object[]) presets[i])[0];
				float[] values = (float[]) ((Object[]) presets[i])[2];
				if (values != null) {
					int fontIndex = ElbowPresets.mapFontIndex(font);
					int presetFontIndex = ElbowPresets.mapFontIndex((int) values[1]);
					// Compares the mapped font index with slot 1 and then slots 2, 4, 5, 6, 7 and
					// 8 with shadow offset, emphasis width, spacing, size ratio, emphasis ratio
					// and width ratio; the first full match wins.
					if (nFont == kind && fontIndex == presetFontIndex && shadowOffset == values[2] && borderWidth == values[4] && spacing == values[5] && spaceAfter == values[6] && spaceBefore == values[7] && lineSpacing == values[8]) {
						return i;
					}
				}
			}
			return -1;
		}
		return -1;
	}

	public void setLocked(boolean locked) {
		// Read only by canArrange and isEditing3; setObjects does not change it.
		this.locked = locked;
	}

	@Override
	public void setObjects(EditableObject[] objects) {
		this.selectedObjects = objects;
		// linkInfo is assigned inside the condition, so it holds the first object's container
		// frame whenever hasLink becomes true.
		if (objects != null && objects.length > 0 && (linkInfo = CanvasLayout.findContainerFrame(objects[0])) != null) {
			hasLink = true;
		} else {
			hasLink = false;
		}
		mediator = MainApp.getInstance().getActiveMediator();
		computeRotation();
		computeBorders();
		computeFont();
		applySingleObject();
		computeTextStyle();
		computeAlignment();
		computeShadow();
		computeFillColor();
		computeLineWidth();
		scanObjectTypes();
	}

	// mode 0: all frames, 1: all frames of the first kind, otherwise all frames of the second kind
	public boolean isAllFrames(int mode) {
		// Mode 0 needs content type 21 for every object; mode 1 also needs each to be non-inline
		// with frame kind 0, and any other mode inline with frame kind 0. An empty array passes
		// every mode.
		if (this.selectedObjects == null && mode >= 0 && mode <= 2) {
			return false;
		}
		if (mode == 0) {
			for (int i = 0; i < selectedObjects.length; ++i) {
				if (selectedObjects[i].getContentType() != 21) {
					return false;
				}
			}
			return true;
		}
		if (mode == 1) {
			for (int i = 0; i < selectedObjects.length; ++i) {
				if (selectedObjects[i].getContentType() != 21 || selectedObjects[i].isInlineFrame() || selectedObjects[i].getFrameKind() != 0) {
					return false;
				}
			}
			return true;
		}
		for (int i = 0; i < selectedObjects.length; ++i) {
			if (selectedObjects[i].getContentType() != 21 || !selectedObjects[i].isInlineFrame() || selectedObjects[i].getFrameKind() != 0) {
				return false;
			}
		}
		return true;
	}

	public void markHasPicture() {
		hasPicture = true;
	}

	public int getBorderIndex() {
		// Works like getFillIndex over 35 int presets, with a check on slot 2: for preset kind 1
		// it must equal the chart fill value, for kind 2 its pair must match
		// ShapeFlags.getPresetValues through isSameFillArray, and other kinds match nothing. A
		// slot-2 mismatch moves on to the next preset, but once one passes, any later failure ends
		// the search with -1.
		if (mediator != null && selectedObjects != null && selectedObjects.length != 0) {
			EditableObject[] ss = ShapeUtils.filterSelectable(selectedObjects);
			if (ss != null && ss.length != 0) {
				AttributeTable table = selectedObjects[0].getPage();
				com.android.a.a.g color1 = FillAttrKit.getFillColorByRef(table, 268435479, this.getFontSize());
				float fontScale = this.getFontScale();
				int cellState = this.queryCellState();
				int count = this.getCount();
				if (cellState == 0 && count == 0) {
					int presetKind = ShapeFlags.getPresetKind(selectedObjects);
					com.android.a.a.g chartColor = FillAttrKit.getFillColorByRef(table, 268435479, this.getChartIndex());
					Object[] presets = ShapeFlags.getPresetValues(selectedObjects);

					for (int presetIndex = 0; presetIndex < 35; ++presetIndex) {
						Object[] oo = ElbowPresets.getIntPreset(presetIndex);
						com.android.a.a.g color2 = (com.android.a.a.g) oo[0];
						float percent2 = (Float) oo[1];
						Object ref = oo[2];
						Object[] highlight = (Object[]) oo[4];
						if (this.colorsEqual(color1, color2) && fontScale == percent2) {
							if (presetKind == 1 && ref instanceof com.android.a.a.g) {
								if (!this.colorsEqual(chartColor, (com.android.a.a.g) ref)) {
									continue;
								}
							} else {
								if (presetKind != 2 || !(ref instanceof Object[])) {
									continue;
								}
								Object[] refArray = (Object[]) ref;
								// Builds {-1, {0,0,0}, 0, 270, ref[1], ref[0]} so slot 4 gets the
								// reference's g[] and slot 5 its float[], the order
								// isSameFillArray casts to.
								if (!this.isSameFillArray(new Object[] {Integer.valueOf(-1), new int[] {0, 0, 0}, Integer.valueOf(0), Integer.valueOf(270), refArray[1], refArray[0]}, presets)) {
									continue;
								}
							}

							if (highlight != null) {
								float[] color = (float[]) highlight[0];
								com.android.a.a.g highlightColor = (com.android.a.a.g) highlight[1];
								boolean hasHighlight = color != null && highlightColor != null;
								if (!hasHighlight && this.gradientIndex > 0) {
									continue;
								}
								if (hasHighlight && (!this.colorsEqual(highlightColor, this.patternColor) || this.verticalAlign != 1 || color[0] != this.fontSize || this.fontPercent != 100.0F || color[2] != this.kerning || color[3] != this.glowSize || color[4] != this.glowAlpha)) {
									break;
								}
							} else if (this.gradientIndex > 0) {
								break;
							}

							if (this.fillIndex <= 0 && !(this.effectIndex > 0.0F) && !(this.lineWidthIndex > 0.0F)) {
								return presetIndex;
							}
							break;
						}
					}

					return -1;
				} else {
					return -1;
				}
			} else {
				return -1;
			}
		} else {
			return -1;
		}
	}

	public int getChartIndex() {
		// An active chart with a selection of its own is ignored; without a mediator or active
		// sheet the index is -1.
		ChartContext chart = ChartUtils.findActiveChartOrNull();
		if (chart != null && chart.getChartMediator().getSelectedObjects() != null) {
			chart = null;
		}
		EditorController mediator2 = mediator;
		return mediator2 != null && mediator2.getActiveCellSheet() != null ? ShapeFlags.findChartIndex(mediator2.getActiveCellSheet().getDocument().getAttrTable(), selectedObjects, chart) : -1;
	}

	public int getFontSize() {
		EditorController mediator2 = mediator;
		// Returns ShapeFlags.findSelectionIndex on the sheet's attribute table, -1 without one;
		// getFillIndex and getBorderIndex use it as their fill reference index.
		return mediator2 != null && mediator2.getActiveCellSheet() != null ? ShapeFlags.findSelectionIndex(mediator2.getActiveCellSheet().getDocument().getAttrTable(), selectedObjects) : -1;
	}

	public float getFontScale() {
		EditorController mediator2 = mediator;
		return mediator2 != null && mediator2.getActiveCellSheet() != null ? ShapeFlags.getFontScale(mediator2.getActiveCellSheet().getDocument().getAttrTable(), selectedObjects) : -1.0F;
	}

	@Override
	public int getCount() {
		EditorController mediator2 = mediator;
		// -1 without an active sheet; getFillIndex and getBorderIndex require this to be 0.
		return mediator2 != null && mediator2.getActiveCellSheet() != null ? ShapeFlags.findZoomIndex(mediator2.getActiveCellSheet().getDocument().getAttrTable(), selectedObjects, true) : -1;
	}

	public boolean isLinkSelected() {
		// A container frame with canvas children rules the selection out; otherwise the container
		// frame's visibility in the view decides when there is one, and ShapeFlags.isLinkedInView
		// over the objects when there is not.
		if (selectedObjects != null) {
			if (linkInfo != null && CanvasLayout.hasCanvasChild(linkInfo)) {
				return false;
			}

			if (this.hasLink) {
				return LayoutHelper.isInView(this.linkInfo, this.mediator.getView());
			}
		}

		if (this.mediator == null) {
			return false;
		}

		return ShapeFlags.isLinkedInView(this.selectedObjects, this.mediator.getView());
	}

	@Override
	public int getMode() {
		// Values outside 0 to 40 collapse to -1 and are written back to hAlign, so the field stays
		// clamped after the first call.
		int selectedmode = hAlign;
		if (selectedmode < 0 || selectedmode > 40) {
			selectedmode = -1;
		}

		this.hAlign = (int)selectedmode;
		return selectedmode;
	}

	public int getGradientIndex() {
		// 2000 for an empty selection, -1 for mixed presets, otherwise the shared
		// findGradientIndex result.
		int result = gradientIndex;
		return result;
	}

	@Override
	public boolean isActive() {
		// hasComment is the any-of result from computeRotation.
		return this.hasComment;
	}

	@Override
	public int getLevel() {
		// 20 for an empty or all-disabled selection, -1 when presets differ or enabled and
		// disabled objects are mixed.
		return rotation;
	}

	@Override
	public int getWidth() {
		// Recounted by computeFormatType on each call rather than cached.
		int type = this.computeFormatType();
		return type;
	}

	@Override
	public int getHeight() {
		// Takes the largest LayoutHelper.getLayoutKey over the groups-expanded objects, -1 when
		// empty; the scan returns 20 as soon as the running maximum equals 20, so later keys are
		// not examined.
		EditableObject[] objs = ShapeUtils.expandGroups(selectedObjects);
		int len = objs == null ? 0 : objs.length;
		int max = -1;

		for (int i = 0; i < len; ++i) {
			int key = LayoutHelper.getLayoutKey(objs[i]);
			if (max < key) {
				max = key;
			}

			if (max == 20) {
				return 20;
			}
		}

		return max;
	}

	/** Marks the selection as being edited, whatever the view reports (see isEditingSingle). */
	public void setEditing(boolean editing) {
		this.inEditMode = editing;
	}

	public boolean isEditingSingle() {
		// Without the override, the view's isEditing answers, except that a single type-15 object
		// in the mediator's own selection answers by whether getEditMode is 2.
		if (inEditMode) {
			return true;
		} else if (mediator != null && mediator.getView() != null) {
			boolean status = mediator.getView().isEditing();
			EditableObject[] objects = mediator.getSelectedObjects();
			int length = objects == null ? 0 : objects.length;
			if (length == 1 && objects[0].getContentType() == 15) {
				status = mediator.getView().getEditMode() == 2;
			}

			return status;
		} else {
			return false;
		}
	}

	@Override
	public boolean isFixed() {
		return true;
	}

	public boolean isEditing3() {
		// Returns the flag set through setLocked.
		return this.locked;
	}

	public boolean canApplyStyle() {
		// Picks a mediator: the active one when it has a selection, else the one the active table
		// returns from getPivotValue(21, null). Without a mediator or selection, or when
		// isSelected holds, the answer is false. A single type-21 object without a container frame
		// answers with !isMovable; otherwise true when any object has an owning canvas.
		EditorController mediator3 = MainApp.getInstance().getActiveMediator();
		EditableObject[] objs = null;
		if (mediator3 != null) {
			objs = mediator3.getSelectedObjects();
		}

		EditorController mediator4;
		if (objs != null && objs.length > 0) {
			mediator4 = MainApp.getInstance().getActiveMediator();
		} else {
			if (MainApp.getInstance().getActiveTable() == null) {
				return false;
			}

			mediator4 = (EditorController) MainApp.getInstance().getActiveTable().getPivotValue(21, (Object) null); // choice: twin ChartUtils:369 reads the table's mediator as getPivotValue(21, null)
		}

		if (mediator4 == null) {
			return false;
		}

		objs = mediator4.getSelectedObjects();
		if (objs == null) {
			return false;
		}

		if (this.isSelected()) {
			return false;
		}

		if (this.isEditingSingle()) {
			if (mediator4 == null) {
				return false;
			}
			// While editing, the objects come from the mediator captured by setObjects rather than
			// from mediator4.
			objs = mediator.getSelectedObjects();
		}

		if (objs == null) {
			return false;
		}

		int cnt = objs.length;
		if (cnt == 1 && objs[0].getContentType() == 21 && !this.hasLink) {
			return !objs[0].isMovable();
		}

		for (int i = 0; i < cnt; ++i) {
			if (CanvasLayout.findOwningCanvas(objs[i]) != null) {
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean isSelected() {
		// True when any object lies in a component of the mediator's view; expects mediator to be
		// set whenever objects are, as setObjects arranges.
		if (this.selectedObjects == null) {
			return false;
		} else {
			for (int i = 0; i < this.selectedObjects.length; ++i) {
				EditableObject shape1 = this.selectedObjects[i];
				if (TableHelper.isObjectInComponent(shape1, mediator.getView())) {
					return true;
				}
			}

			return false;
		}
	}

	@Override
	public boolean isMoving() {
		// True when setObjects found a container frame for the first object.
		return this.hasLink;
	}

	public boolean hasSpecialLayout() {
		int length = selectedObjects == null ? 0 : selectedObjects.length;

		for (int i = 0; i < length; ++i) {
			// isMoving is tested before findContainerFrame, so the container's layout type is read
			// only when the first object had a container frame.
			if (selectedObjects[i].getContentType() == 23 || selectedObjects[i].getLayoutType() == 6 || isMoving() && CanvasLayout.findContainerFrame(selectedObjects[i]).getLayoutType() == 6 || TableHelper.isEditableObject(selectedObjects[i])) {
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean isHidden() {
		return ShapeFlags.isAllHidden(selectedObjects);
	}

	@Override
	public boolean isGroup() {
		if (selectedObjects == null) {
			return false;
		} else {
			// Exactly one top-level object with content type 18 and state code 1.
			return selectedObjects.length == 1 && selectedObjects[0].getContentType() == 18 && selectedObjects[0].getStateCode() == 1;
		}
	}

	@Override
	public boolean isLinked() {
		// Reads the active mediator's selection rather than the cached one: true when its first
		// object has content type 10 and isEditingSingle holds.
		EditorController mediator = MainApp.getInstance().getActiveMediator();
		EditableObject[] objects = mediator.getSelectedObjects();
		return objects == null ? false : objects[0].getContentType() == 10 && this.isEditingSingle();
	}

	@Override
	public boolean isDirty() {
		return ShapeFlags.isAllDirty(selectedObjects);
	}

	@Override
	public boolean isReadOnly() {
		return ShapeFlags.isAllReadOnly(selectedObjects);
	}

	private EditableObject firstObject() {
		// null for a null or empty selection, which the getters below turn into -1, NaN or null.
		return selectedObjects == null || selectedObjects.length == 0 ? null : selectedObjects[0];
	}

	/** The fill transparency (a 0-100 percentage) of the first selected object, -1 with no selection. */
	public int getFillAlpha() {
		EditableObject obj = firstObject();
		return obj == null ? -1 : obj.getFillAlpha();
	}

	/** The fill pattern (texture) of the first selected object, -1 with no selection. */
	public int getFillTexture() {
		EditableObject obj = firstObject();
		return obj == null ? -1 : obj.getFillPattern();
	}

	/**
	 * The gradient of the first selected object as {gradient type, stop colours, stop positions};
	 * {-1, null, null} when there is none.
	 */
	public Object[] getGradientInfo() {
		EditableObject obj = firstObject();
		if (obj == null) {
			return new Object[]{-1, null, null};
		}
		// Slot 0 of the spec is returned as the type, slot 4 is an int[] whose values are each
		// wrapped in a new g, and slot 5 is returned as the positions; a null slot 4 gives null
		// colours.
		Object[] spec = FillAttrKit.getGradientSpec(obj.getAttributeTable(), obj.getFillDataIndex(), obj.getFillAttrIndex());
		int[] argb = (int[]) spec[4];
		com.android.a.a.g[] colors = null;
		if (argb != null) {
			colors = new com.android.a.a.g[argb.length];
			for (int i = 0; i < argb.length; i++) {
				colors[i] = new com.android.a.a.g(argb[i]);
			}
		}
		return new Object[]{spec[0], colors, spec[5]};
	}

	/** True when every selected object is of the given type code. */
	public boolean isOnlyType(int type) {
		// A null or empty selection gives false.
		if (selectedObjects == null || selectedObjects.length == 0) {
			return false;
		}
		for (EditableObject obj : selectedObjects) {
			if (obj.getType() != type) {
				return false;
			}
		}
		return true;
	}

	public int getDashType() {
		EditableObject obj = firstObject();
		return obj == null ? -1 : obj.getDashType();
	}

	public int getArrowType() {
		EditableObject obj = firstObject();
		return obj == null ? -1 : obj.getArrowType();
	}

	public int getShadowType() {
		EditableObject obj = firstObject();
		return obj == null ? -1 : obj.getShadowType();
	}

	public com.android.a.a.g getShadowColor() {
		EditableObject obj = firstObject();
		return obj == null ? null : obj.getShadowColorValue();
	}

	public float getShadowAlpha() {
		EditableObject obj = firstObject();
		// Read live from the first object through the same getTypeCodeD/getTopIndex pair
		// computeRotation uses; NaN with no selection.
		return obj == null ? Float.NaN : ShadowHelper.getTransparency(obj.getPage(), obj.getTypeCodeD(), obj.getTopIndex());
	}

	/** The shadow blur found by setObjects. */
	public float getShadowBlur() {
		return shadowBlur;
	}

	public float getShadowAngle() {
		EditableObject obj = firstObject();
		return obj == null ? Float.NaN : ShadowHelper.getAngle(obj.getPage(), obj.getTypeCodeD(), obj.getTopIndex());
	}

	public float getShadowDistance() {
		EditableObject obj = firstObject();
		return obj == null ? Float.NaN : ShadowHelper.getDistance(obj.getPage(), obj.getTypeCodeD(), obj.getTopIndex());
	}

	/** The shadow offset found by setObjects, as the larger of its two components. */
	public float getShadowSize() {
		// Math.max returns NaN when either offset is NaN, so mixed offsets give NaN; offsets -3
		// and 2 give 3.
		return Math.max(Math.abs(shadowOffsetX), Math.abs(shadowOffsetY));
	}

	/** The 3-D effect index of the first selected object, -1 with no selection. */
	public int get3DEffect() {
		EditableObject obj = firstObject();
		return obj == null ? -1 : obj.getEffectIndex();
	}

	public float getLineWidth() {
		EditableObject obj = firstObject();
		// A non-empty selection reads the first object live; the merged lineWidth field, NaN after
		// setObjects with no objects, is used only when nothing is selected.
		return obj == null ? lineWidth : obj.getLineWidth();
	}

	/** The object type of the selection: that of its objects when they share one, else -1. */
	public int getObjectType() {
		EditableObject obj = firstObject();
		if (obj == null) {
			return -1;
		}
		int type = obj.getObjectType();
		for (EditableObject other : selectedObjects) {
			if (other.getObjectType() != type) {
				return -1;
			}
		}
		return type;
	}

	/** Objects can be brought forward or sent backward when some unlocked object is selected. */
	public boolean canArrange() {
		return selectedObjects != null && selectedObjects.length > 0 && !locked;
	}

	/**
	 * Where the selection stands in the drawing order: 0 in between, 1 at the back, 2 at the
	 * front, 3 alone (nothing to arrange against).
	 */
	public int getArrangeState() {
		EditableObject obj = firstObject();
		// 3 when nothing is selected, no model exists or fewer than two objects are current.
		if (obj == null || mediator == null || mediator.getModel() == null) {
			return 3;
		}
		EditableObject[] all = mediator.getModel().getCurrentObjects();
		if (all == null || all.length < 2) {
			return 3;
		}
		// Finds the lowest and highest z-order over all current objects; for z-orders 1, 4 and 7
		// an object at 4 gives 0 and one at 7 gives 2. When all share one z-order the first test
		// wins and the result is 1.
		int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
		for (EditableObject o : all) {
			min = Math.min(min, o.getZOrder());
			max = Math.max(max, o.getZOrder());
		}
		int z = obj.getZOrder();
		return z <= min ? 1 : z >= max ? 2 : 0;
	}

	/** The index of the selection's style among getStyleArray's presets, -1 when none fits. */
	public int findPresetIndex() {
		// Returns the same value as getGradientIndex, including 2000 for an empty selection and -1
		// for mixed presets.
		return gradientIndex;
	}
}
