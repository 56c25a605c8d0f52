package emo.fc.html;

import com.javax.swing.text.AttributeSet;
import emo.commonkit.format.NumberParser2;
import emo.data.attr.common.DefaultAttrs;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.fc.convert.ShapeUtil;
import emo.fc.export.ColorUtil;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.style.RangeStyle;
import emo.simpletext.style.TextStyle;
import emo.style.IntArrayList;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;

import java.io.File;
import java.util.Hashtable;

/**
 * Turns mso- and CSS style properties into word-processing attributes: list definitions and levels
 * in attributeStore, page borders, footnote and endnote settings, and paragraph spacing and
 * indents.
 */
public class MsoStyleImporter {

	protected boolean changed;
	protected SimpleAttributeSet baseStyle2 = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
	private WPDocument document;
	private DoorsRecord attributeStore;
	private AttributeStyleManager attrModifier;
	private String baseDir;
	/**
	 * Maps a list number to a table from lfo number to an entry index under key 52. Lfo 0 is the
	 * list's base entry, and every higher lfo is an override whose parent is that base entry.
	 */
	private Hashtable<Integer, Hashtable<Integer, Integer>> charSpacingMap = new Hashtable<Integer, Hashtable<Integer, Integer>>();
	private IntHashtable2 ignoredStyles = new IntHashtable2(12);
	protected IntArrayList numberBuffer = new IntArrayList();

	/**
	 * Records either a list definition ("list lN" with no level and no colon) or a list level
	 * ("list lN:levelM", optionally followed by "lfoK") in attributeStore. A null css does
	 * nothing.
	 */
	private void applyListLevel(String css, AttributeSet container) {
		if (css == null) {
			return;
		}

		int levelIndex = 0;
		int listIndex = css.indexOf("list l");
		int levelMarkerIndex = css.indexOf("level");
		int separatorIndex = css.indexOf(":");
		int lfoIndex = css.indexOf("lfo");

		try {
			int listNumber = -1;
			int lfoNumber = 0;
			// Definition branch: there is one base entry per list number, created on first sight
			// and reused afterwards.
			if (listIndex != -1 && levelMarkerIndex == -1 && separatorIndex == -1) {
				listNumber = NumberParser2.parseInt(css.substring(listIndex + 6).trim(), -1);
				if (listNumber != -1) {
					Hashtable<Integer, Integer> rangeRecord = null;
					if (this.charSpacingMap.containsKey(listNumber)) {
						rangeRecord = this.charSpacingMap.get(listNumber);
						if (rangeRecord.containsKey(0))
							levelIndex = rangeRecord.get(0);
						else {
							levelIndex = attributeStore.newIndex(52);
							rangeRecord.put(0, levelIndex);
						}
					} else {
						rangeRecord = new Hashtable<Integer, Integer>();
						levelIndex = attributeStore.newIndex(52);
						rangeRecord.put(0, levelIndex);
						this.charSpacingMap.put(listNumber, rangeRecord);
					}

					RangeStyle rs = (RangeStyle) attributeStore.getObject(52, levelIndex);
					if (rs == null) {
						rs = new RangeStyle();
					}

					String val = (String) container.getAttribute("mso-list-id");
					if (StyleParser.hasText(val)) {
						// mso-list-id and mso-list-template-ids fall back to the entry index when
						// they do not parse.
						rs.setStart(NumberParser2.parseInt(val, levelIndex));
					}
					val = (String) container.getAttribute("mso-list-type");
					if ("hybrid".equalsIgnoreCase(val))
						rs.setPriority((byte) 4);
					else
						rs.setPriority((byte) 0);

					val = (String) container.getAttribute("mso-list-template-ids");
					if (StyleParser.hasText(val)) {
						rs.setEnd(NumberParser2.parseInt(val, levelIndex));
					}

					attributeStore.setObject(52, levelIndex, rs);
				}
			}

			if (listIndex != -1 && levelMarkerIndex != -1 && separatorIndex != -1) {
				int level = 0;
				if (lfoIndex != -1) {
					String num = css.substring(lfoIndex + 3).trim();
					lfoNumber = NumberParser2.parseInt(num, -1);
				}
				listNumber = NumberParser2.parseInt(css.substring(listIndex + 6, separatorIndex).trim(), -1);
				// The level digits lie between "level" and "lfo", or run to the end. For "list
				// l2:level3 lfo1" this gives list 2 from the text before the colon, level 3 and
				// lfo 1.
				String num = lfoIndex == -1 ? css.substring(levelMarkerIndex + 5) : css.substring(levelMarkerIndex + 5, lfoIndex);
				level = NumberParser2.parseInt(num.trim(), -1);
				// A missing or unparsable list or level number abandons the entry before anything
				// is written.
				if (listNumber == -1 || level == -1) {
					return;
				}

				int parentIndex = lfoNumber;
				Hashtable<Integer, Integer> rangeRecord = null;
				if (lfoNumber >= 0) {
					if (this.charSpacingMap.containsKey(listNumber)) {
						rangeRecord = this.charSpacingMap.get(listNumber);
						if (rangeRecord.containsKey(lfoNumber))
							levelIndex = rangeRecord.get(lfoNumber);
						else {
							levelIndex = attributeStore.newIndex(52);
							rangeRecord.put(lfoNumber, levelIndex);
						}
						if (lfoNumber > 0)
							parentIndex = rangeRecord.get(0);
						else
							parentIndex = -1;
					} else {
						rangeRecord = new Hashtable<Integer, Integer>();
						levelIndex = attributeStore.newIndex(52);
						rangeRecord.put(0, levelIndex);
						this.charSpacingMap.put(listNumber, rangeRecord);
						// The base entry is reserved but left empty. When an override is built,
						// the new index below receives the style while the base stays null, so the
						// parent lookup below finds nothing and a fresh RangeStyle is made.
						attributeStore.setObject(52, levelIndex, null);
						if (lfoNumber > 0) {
							levelIndex = attributeStore.newIndex(52);
							rangeRecord.put(lfoNumber, levelIndex);
							parentIndex = rangeRecord.get(0);
						} else {
							parentIndex = -1;
						}
					}
				}

				if (attributeStore.getObject(52, levelIndex) == null) {
					RangeStyle parentStyle = null;
					if (parentIndex >= 0) {
						parentStyle = (RangeStyle) attributeStore.getObject(52, parentIndex);
					}
					RangeStyle rs = null;
					if (parentStyle == null) {
						rs = new RangeStyle();
					} else {
						rs = (RangeStyle) parentStyle.clone();
					}
					// start holds the entry's own index, and index holds its parent's index, which
					// is -1 for a base entry.
					rs.setStart(levelIndex);
					rs.setIndex(parentIndex);
					attributeStore.setObject(52, levelIndex, rs);
				}

				// each list level is stored under its own key, starting at 53
				TextStyle ts = null;
				// A level style is written only if none exists yet for this entry and level, so a
				// later definition of the same level is ignored. An override starts from a clone
				// of its parent's style at the same level, so edits here leave the parent
				// unchanged.
				if (attributeStore.getObject(53 + (level) - 1, levelIndex) == null) {
					RangeStyle rs = (RangeStyle) attributeStore.getObject(52, levelIndex);
					if (rs != null && rs.getIndex() != -1) {
						ts = (TextStyle) attributeStore.getObject(53 + (level) - 1, rs.getIndex());
						if (ts != null) {
							ts = (TextStyle) ts.clone();
						}
					}
					if (ts == null) {
						ts = new TextStyle();
					}

					SimpleAttributeSet attr = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
					this.applySectionAttributes(container, attr);
					ts.setAttributes(attr.getAttributes(document));
					String text = (String) container.getAttribute("mso-level-text");
					// Without mso-level-text, only a base entry gets a default pattern: level 2
					// gives "%2.". An override keeps the text cloned from its parent.
					if (text == null) {
						if (parentIndex == -1) {
							text = "%" + (level) + ".";
							this.applyLevelText(ts, text);
						}
					} else if ("".equals(text)) {
						ts.setChars(new char[0]);
						ts.setDataBytes(new byte[9]);
						ts.setType((byte) 127);
					} else {
						this.applyLevelText(ts, text);
					}

					String value = (String) container.getAttribute("mso-level-legacy");
					if ("yes".equalsIgnoreCase(value)) {
						ts.setFlagged(true);
					}

					value = (String) container.getAttribute("mso-level-tab-stop");
					if (StyleParser.hasText(value) && !"none".equalsIgnoreCase(value)) {
						float dist = StyleParser.parseCssFloat(value);
						// A tab stop clears the flag that mso-level-legacy may have just set, so
						// the tab stop wins when both are present.
						ts.setFlagged(false);
						ts.setFirstLineIndent(dist);
					}

					value = (String) container.getAttribute("mso-level-number-position");
					if (StyleParser.hasText(value)) {
						byte pos = 2;
						if ("left".equals(value))
							pos = 0;
						else if ("center".equals(value))
							pos = 1;
						else
							pos = 2;
						ts.setSpacingMode(pos);
					}

					value = (String) container.getAttribute("margin-left");
					if (StyleParser.hasText(value)) {
						float indent = StyleParser.parseCssFloat(value);
						ts.setRightIndentValue(indent);
					}

					value = (String) container.getAttribute("text-indent");
					if (StyleParser.hasText(value)) {
						float indent = StyleParser.parseCssFloat(value);
						// This reads the value stored from margin-left above, so that step must
						// run first. For example, margin-left 36 with text-indent -18 gives 18.
						ts.setLeftIndentValue(indent + ts.getRightIndentValue());
					}

					value = (String) container.getAttribute("mso-level-start-at");
					if (StyleParser.hasText(value)) {
						float f = StyleParser.parseFloatValue(value, -1.0f);
						int start = (int) f;
						// The value is parsed as a float and truncated, so "2.7" gives 2. Values
						// outside 0 to 32767 are ignored.
						if (start >= 0 && start <= 32767)
							ts.setLevel(start);
					}
					// The type is reset to 0 here whatever was set above. Only
					// mso-level-number-format below can change it.
					ts.setType((byte) 0);

					value = (String) container.getAttribute("mso-level-number-format");
					if (StyleParser.hasText(value)) {
						if ("IMAGE".equalsIgnoreCase(value)) {
							value = (String) container.getAttribute("list-style-image");
							if (StyleParser.hasText(value)) {
								try {
									int j = value.indexOf('(');
									int k = value.lastIndexOf(')');
									if (j != -1 && k != -1) {
										value = value.substring(j + 1, k);
										int end = value.indexOf("file:///");
										if (end != -1) {
											end += 8;
											value = value.substring(end);
										} else {
											value = baseDir + File.separator + value;
										}
										ts.setPath(value);
										ts.setDynamic(true);
										ts.setGrouped(true);
										ts.setType((byte) 23);
									}
								} catch (Exception e) {
									ShapeUtil.logException(e);
								}
							}
						} else if ("none".equalsIgnoreCase(value)) {
							ts.setType((byte) 127);
						} else {
							int type = numberFormatCode(value);
							if (type != -1)
								ts.setType((byte) type);
						}
					}

					value = (String) container.getAttribute("mso-level-reset-level");
					if (StyleParser.hasText(value)) {
						float f = StyleParser.parseFloatValue(value, 1.0f);
						int rest = (int) f;
						if (rest != 1) {
							// The marker holds reset-level minus one, so 3 gives 2. A value of 1,
							// or one that does not parse, sets nothing. Without the attribute,
							// level 3 still gets marker 2 and level 1 gets none.
							ts.setMarker((byte) (rest - 1));
							ts.setLocked(true);
						}
					} else {
						if (level != 1) {
							ts.setMarker((byte) (level - 1));
							ts.setLocked(true);
						}
					}

					value = (String) container.getAttribute("mso-level-style-link");
					if (StyleParser.hasText(value)) {
						int i = this.indexOf2(value);
						if (i != -1)
							ts.setSequence(i);
					}

					value = (String) container.getAttribute("mso-level-legal-format");
					if (StyleParser.hasText(value)) {
						if ("yes".equals(value))
							ts.setWrapped(true);
					}

					value = (String) container.getAttribute("mso-level-suffix");
					if (StyleParser.hasText(value)) {
						if ("space".equals(value))
							ts.setKind((byte) 1);
						else if ("none".equals(value))
							ts.setKind((byte) 2);
					}

					attributeStore.setObject(53 + (level) - 1, levelIndex, ts);
				}
			}
		} catch (Exception e) {
			// Any failure ends processing of this entry after logging. Store changes already made
			// stay in place.
			ShapeUtil.logException(e);
		}
	}

	/**
	 * value must be non-null. A "gd" suffix in any case means characters, so "1.5gd" sets 1.5. A
	 * bare "gd" returns at once, leaving the auto flag as it was. Other values are clamped to 0 to
	 * 1584.
	 */
	private void applyAfterSpace(String value, SimpleAttributeSet attr) {
		// values ending in "gd" are given in characters
		if (value.toLowerCase().endsWith("gd")) {
			if (value.length() <= 2) {
				return;
			}
			value = value.substring(0, value.length() - 2);
			float v = NumberParser2.parseFloat(value, 0.0f);
			attrModifier.setParaAfterSpaceByChar(attr, v);
		} else {
			float v = StyleParser.parseCssFloat(value);
			if (v < 0)
				v = 0;
			else if (v > 1584)
				v = 1584;
			attrModifier.setParaAfterSpace(attr, v);
		}
		// Both branches that set a space mark it as explicit rather than auto.
		attrModifier.setParaIsAfterSpaceAuto(attr, false);
	}

	/**
	 * Returns the stored record's own buffer, so changes made through it stay in that record. A
	 * position with no record gets a fresh default set on each call.
	 */
	private SimpleAttributeSet getSectionAttrs(int pos) {
		SimpleAttributeSet attr = null;
		if (this.ignoredStyles.get(pos) != null) {
			TextRecord s = (TextRecord) this.ignoredStyles.get(pos);
			attr = s.buffer;
		} else {
			attr = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
		}
		return attr;
	}

	/**
	 * beneath-text sets position 1, and other positions leave it unchanged. Start numbers fall
	 * back to 1 when unparsable. Footnote restart maps each-section to 1 and each-page to 2, while
	 * endnote restart accepts only each-section.
	 */
	private void applyFootnoteAttrs(AttributeSet container, SimpleAttributeSet attr) {
		String value = (String) container.getAttribute("mso-footnote-position");
		if (StyleParser.hasText(value)) {
			if ("beneath-text".equals(value)) {
				attrModifier.setFootNotePositionType(attr, 1);
			}
		}

		value = (String) container.getAttribute("mso-footnote-numbering-style");
		if (StyleParser.hasText(value)) {
			int index = numberFormatCode(value);
			if (index >= 0) {
				attrModifier.setFootNoteNumberFormat(attr, index);
			}
		}

		value = (String) container.getAttribute("mso-footnote-numbering-start");
		if (StyleParser.hasText(value)) {
			int v = NumberParser2.parseInt(value, 1);
			attrModifier.setFootNoteBeginNumber(attr, v);
		}

		value = (String) container.getAttribute("mso-footnote-numbering-restart");
		if (StyleParser.hasText(value)) {
			if ("each-section".equals(value))
				attrModifier.setFootNoteNumberType(attr, 1);
			else if ("each-page".equals(value))
				attrModifier.setFootNoteNumberType(attr, 2);
		}

		value = (String) container.getAttribute("mso-endnote-numbering-style");
		if (StyleParser.hasText(value)) {
			int index = numberFormatCode(value);
			if (index >= 0) {
				attrModifier.setEndNoteNumberFormat(attr, index);
			}
		}

		value = (String) container.getAttribute("mso-endnote-numbering-start");
		if (StyleParser.hasText(value)) {
			int v = NumberParser2.parseInt(value, 1);
			attrModifier.setEndNoteBeginNumber(attr, v);
		}

		value = (String) container.getAttribute("mso-endnote-numbering-restart");
		if (StyleParser.hasText(value)) {
			if ("each-section".equals(value))
				attrModifier.setEndNoteNumberType(attr, 1);
		}
	}

	/**
	 * Puts paragraph formatting back to defaults: before and after spacing of 5 marked auto,
	 * default borders and tabs, no shading, and BN index -1.
	 */
	private void resetParaDefaults(SimpleAttributeSet attr) {
		attrModifier.setDirection(attr, 0);
		attrModifier.setParaAlignType(attr, 0);
		attrModifier.setParaLeftIndent(attr, 0.0f);
		attrModifier.setParaRightIndent(attr, 0.0f);
		AttributeTextBuilder.setAttribute(attr, -325, 0);
		attrModifier.setParaLineSpaceType(attr, 0);
		attrModifier.setParaLevel(attr, 0);
		AttributeTextBuilder.setAttribute(attr, -319, 4033);
		AttributeTextBuilder.setAttribute(attr, -320, 62);
		AttributeTextBuilder.setAttribute(attr, -318, 4085);
		attrModifier.setChineseAlignType(attr, 4);
		attrModifier.setParaBeforeSpace(attr, 5.0f);
		attrModifier.setParaIsBeforeSpaceAuto(attr, true);
		attrModifier.setParaAfterSpace(attr, 5.0f);
		attrModifier.setParaIsAfterSpaceAuto(attr, true);
		attrModifier.setParaAboveBorder(attr, DefaultAttrs.DEFAULT);
		attrModifier.setParaLeftBorder(attr, DefaultAttrs.DEFAULT);
		attrModifier.setParaBelowBorder(attr, DefaultAttrs.DEFAULT);
		attrModifier.setParaRightBorder(attr, DefaultAttrs.DEFAULT);
		attrModifier.setBorderSetting(attr, DefaultAttrs.DEFAULT);
		attrModifier.setParaShading(attr, null);
		attrModifier.setTabset(attr, DefaultAttrs.DEFAULT);
		attrModifier.setBNIndex(attr, -1);
	}

	/**
	 * As in applyAfterSpace, a bare "gd" is ignored, but here nothing is clamped and the auto flag
	 * is left alone.
	 */
	private void applyLeftIndent(String value, SimpleAttributeSet attr) {
		if (value.toLowerCase().endsWith("gd")) {
			if (value.length() > 2) {
				value = value.substring(0, value.length() - 2);
				float v = NumberParser2.parseFloat(value, 0.0f);
				attrModifier.setParaLeftIndentByChar(attr, v);
			}
		} else {
			float v = StyleParser.parseCssFloat(value);
			attrModifier.setParaLeftIndent(attr, v);
		}
	}

	/**
	 * The border setting array is read first, updated through setters that each return the new
	 * array, and stored once at the end. A setter result that is not reassigned to value is lost.
	 */
	private void applyPageBorders(AttributeSet container, SimpleAttributeSet attr) {
		short[] value = attrModifier.getBorderSetting(attr);
		String strVal = null;

		boolean hasShadow = false;
		strVal = (String) container.getAttribute("mso-border-shadow");
		if (StyleParser.hasText(strVal)) {
			hasShadow = true;
			value = attrModifier.setBorderHasShadow(value, true);
		}

		// art border types are the clipart index offset by 64, 0 when none
		int artType = 0;
		int leftArtType = 0;
		int bottomArtType = 0;
		int rightArtType = 0;

		// One art name applies to all four sides, and the per-side art attributes are then
		// skipped. Unknown names give 0.
		strVal = (String) container.getAttribute("mso-page-border-art");
		if (StyleParser.hasText(strVal)) {
			artType = ColorUtil.indexOf(PresetTables.clipartNames, strVal);
			if (artType >= 0) {
				artType += 64;
				leftArtType = artType;
				bottomArtType = artType;
				rightArtType = artType;
			} else {
				artType = 0;
			}
		} else {

			strVal = (String) container.getAttribute("mso-page-border-top-art");
			if (StyleParser.hasText(strVal)) {
				artType = ColorUtil.indexOf(PresetTables.clipartNames, strVal);
				artType = artType >= 0 ? artType + 64 : 0;
			}

			strVal = (String) container.getAttribute("mso-page-border-left-art");
			if (StyleParser.hasText(strVal)) {
				leftArtType = ColorUtil.indexOf(PresetTables.clipartNames, strVal);
				leftArtType = leftArtType >= 0 ? leftArtType + 64 : 0;
			}

			strVal = (String) container.getAttribute("mso-page-border-bottom-art");
			if (StyleParser.hasText(strVal)) {
				bottomArtType = ColorUtil.indexOf(PresetTables.clipartNames, strVal);
				bottomArtType = bottomArtType >= 0 ? bottomArtType + 64 : 0;
			}

			strVal = (String) container.getAttribute("mso-page-border-right-art");
			if (StyleParser.hasText(strVal)) {
				rightArtType = ColorUtil.indexOf(PresetTables.clipartNames, strVal);
				rightArtType = rightArtType >= 0 ? rightArtType + 64 : 0;
			}
		}

		strVal = (String) container.getAttribute("mso-border-alt");
		if (StyleParser.hasText(strVal)) {
			if (!"none".equals(strVal)) {
				// The all-sides border uses the top art type on every side. The per-side
				// attributes below then overwrite single sides, so they must stay after this step.
				// A value of "none" leaves all four sides untouched, and mso-border-alt takes
				// precedence over border.
				short[] tmp = parseBorder(strVal, container, hasShadow, artType);
				attrModifier.setSectAboveBorder(attr, tmp);
				attrModifier.setSectLeftBorder(attr, tmp);
				attrModifier.setSectBelowBorder(attr, tmp);
				attrModifier.setSectRightBorder(attr, tmp);
			}
		} else {
			strVal = (String) container.getAttribute("border");
			if (StyleParser.hasText(strVal)) {
				if (!"none".equals(strVal)) {
					short[] tmp = parseBorder(strVal, container, hasShadow, artType);
					attrModifier.setSectAboveBorder(attr, tmp);
					attrModifier.setSectLeftBorder(attr, tmp);
					attrModifier.setSectBelowBorder(attr, tmp);
					attrModifier.setSectRightBorder(attr, tmp);
				}
			}
		}

		strVal = (String) container.getAttribute("mso-border-top-alt");
		if (StyleParser.hasText(strVal)) {
			short[] tmp = parseBorder(strVal, container, hasShadow, artType);
			attrModifier.setSectAboveBorder(attr, tmp);
		} else {
			strVal = (String) container.getAttribute("border-top");
			if (StyleParser.hasText(strVal)) {
				short[] tmp = parseBorder(strVal, container, hasShadow, artType);
				attrModifier.setSectAboveBorder(attr, tmp);
			}
		}

		strVal = (String) container.getAttribute("mso-border-left-alt");
		if (StyleParser.hasText(strVal)) {
			short[] tmp = parseBorder(strVal, container, hasShadow, leftArtType);
			attrModifier.setSectLeftBorder(attr, tmp);
		} else {
			strVal = (String) container.getAttribute("border-left");
			if (StyleParser.hasText(strVal)) {
				short[] tmp = parseBorder(strVal, container, hasShadow, leftArtType);
				attrModifier.setSectLeftBorder(attr, tmp);
			}
		}

		strVal = (String) container.getAttribute("mso-border-bottom-alt");
		if (StyleParser.hasText(strVal)) {
			short[] tmp = parseBorder(strVal, container, hasShadow, bottomArtType);
			attrModifier.setSectBelowBorder(attr, tmp);
		} else {
			strVal = (String) container.getAttribute("border-bottom");
			if (StyleParser.hasText(strVal)) {
				short[] tmp = parseBorder(strVal, container, hasShadow, bottomArtType);
				attrModifier.setSectBelowBorder(attr, tmp);
			}
		}

		strVal = (String) container.getAttribute("mso-border-right-alt");
		if (StyleParser.hasText(strVal)) {
			short[] tmp = parseBorder(strVal, container, hasShadow, rightArtType);
			attrModifier.setSectRightBorder(attr, tmp);
		} else {
			strVal = (String) container.getAttribute("border-right");
			if (StyleParser.hasText(strVal)) {
				short[] tmp = parseBorder(strVal, container, hasShadow, rightArtType);
				attrModifier.setSectRightBorder(attr, tmp);
			}
		}

		strVal = (String) container.getAttribute("padding");
		if (StyleParser.hasText(strVal)) {
			float[] padding = StyleParser.parseSpaceFloats(strVal);
			// Padding values are taken in top, right, bottom, left order.
			value = attrModifier.setBorderDistanceTop(value, padding[0]);
			value = attrModifier.setBorderDistanceRight(value, padding[1]);
			value = attrModifier.setBorderDistanceBottom(value, padding[2]);
			value = attrModifier.setBorderDistanceLeft(value, padding[3]);
		}

		strVal = (String) container.getAttribute("mso-page-border-display");
		if (StyleParser.hasText(strVal)) {
			// Any other value leaves both page flags unset.
			if (strVal.equalsIgnoreCase("first-page")) {
				value = attrModifier.setBorderApplyToFirstPage(value, true);
			} else if (strVal.equalsIgnoreCase("all-pages-except-first")) {
				value = attrModifier.setBorderApplyToOtherPage(value, true);
			}
		}

		strVal = (String) container.getAttribute("mso-page-border-offset-from");
		if ("text".equalsIgnoreCase(strVal)) {
			value = attrModifier.setBorderDistanceFrom(value, 0);
		}

		strVal = (String) container.getAttribute("mso-page-border-z-order");
		if ("in-back".equalsIgnoreCase(strVal)) {
			value = attrModifier.setBorderIsInFront(value, false);
		}

		attrModifier.setBorderSetting(attr, value);
	}

	private void applyRightIndent(String value, SimpleAttributeSet attr) {
		if (value.toLowerCase().endsWith("gd")) {
			if (value.length() > 2) {
				value = value.substring(0, value.length() - 2);
				float v = NumberParser2.parseFloat(value, 0.0f);
				attrModifier.setParaRightIndentByChar(attr, v);
			}
		} else {
			float v = StyleParser.parseCssFloat(value);
			attrModifier.setParaRightIndent(attr, v);
		}
	}

};
