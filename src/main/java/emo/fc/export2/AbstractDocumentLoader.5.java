package emo.fc.export2;

import app.table.model.TableModel;
import emo.book.model.SheetView;
import emo.commonkit.MeasureUtil;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.fc.convert.ShapeUtil;
import emo.fc.loader.RunState;
import emo.fc.export.ColorUtil;
import emo.fc.export.UofConstants;
import emo.fc.html.StyleParser;
import emo.simpletext.model.SimpleAttributeSet;
import emo.wp.model.AttributeTextBuilder;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Element;

/**
 * Base for loaders that read element trees into a document model; docType picks how style
 * references are resolved (32 through stackDepth, 34 through styleMap).
 */
public abstract class AbstractDocumentLoader {

	protected emo.wp.model.AttributeStyleManager docModel;

	public double scale  =1;

	public int docType;
	protected HashMap<Integer, SimpleAttributeSet> styleMap;

	protected IntHashtable2 stackDepth = new IntHashtable2(12);

	protected Vector<String> hyperlinkTargets = new Vector<String>();

	protected long currentPosition;

	protected SimpleAttributeSet noteAttrs = new SimpleAttributeSet(
			emo.doc.attr.common.DefaultAttrs.defaultStyle);
	private Vector<Element> elementList = new Vector<Element>();
	private Vector<Element> elementList2 = new Vector<Element>();

	private Vector<Long> footNoteOffsets = new Vector<Long>();
	private Vector<Long> endNoteOffsets = new Vector<Long>();

	protected emo.book.model.TableCursor attrTable;
	protected int footNoteCount;
	protected int endNoteCount;

	private DoorsRecord attrSource;
	
	private SheetView attributeSink;
	
	private emo.style.TextStyle borderAttrs;
	private emo.style.IntArrayList blockLengths;
	private emo.style.IntArrayList columnCountSetter;


	private void applyTableProperties(Element element, TableModel table,
			SimpleAttributeSet attrs) {
		try {
			List children = element.elements();

             if(null == children){
            	 return;
             }
			int count = children.size();

			for (int k = 0; k < count; k++) {
				Element child = (Element) children.get(k);

				if (child != null) {
					String name = child.getName();

					if ("宽度_41A1".equals(name)) {
						String absoluteWidth = child.attributeValue(
								"绝对宽度_41BF");

						if (emo.fc.html.StyleParser.hasText(absoluteWidth)) {
							float width = (float) (ColorUtil
									.parseFloat(absoluteWidth, 0.0F) * this.scale);

							// Widths are scaled and then stored times 1000. For example, 72.5 at
							// scale 1 is stored as 72500. Values outside 0 to 1584 are ignored.
							if ((width >= 0.0F) && (width <= 1584.0F)) {
								// Key 8 records the width kind: 0 for absolute, 1 for relative. A
								// relative width is read only when there is no absolute width.
								this.attrSource.putValue(203, 8, Integer
										.valueOf(0));
								this.attrSource.putValue(203,
										5,
										Integer.valueOf((int) (width * 1000.0F)));
							}
						} else {
							String relativeWidth = child
									.attributeValue("相对宽度_41C0");

							if (emo.fc.html.StyleParser.hasText(relativeWidth)) {
								float percent = ColorUtil
										.parseFloat(relativeWidth, 0.0F);

								// Relative percentages are not scaled and may run up to 600.
								if ((percent >= 0.0F) && (percent <= 600.0F)) {
									this.attrSource.putValue(203, 8, Integer
											.valueOf(1));
									this.attrSource.putValue(203,
											5,
											Integer.valueOf((int) (percent * 1000.0F)));
								}
							}
						}
					} else if ("列宽集_41C1".equals(name)) {
						List columns = child.elements();

						if (columns != null) {
							int columnCount = columns.size();

							// The column count is pushed before the widths, even when some columns
							// have no text and append nothing to blockLengths.
							this.columnCountSetter.pushLast(columnCount);

							Element column = null;

							for (int m = 0; m < columnCount; m++) {
								column = (Element) columns.get(m);

								if ((column != null)
										&& ("列宽_41C2".equals(column
												.getName()))) {
									String widthText = column.getText();

									if (emo.fc.html.StyleParser.hasText(widthText)) {
										float width = (float) (ColorUtil
												.parseFloat(
														widthText,
														100.0F) * this.scale);

										int widthValue = (int) (width * 1000.0F);

										this.attributeSink
												.setValue(
														m,
														16263,
														widthValue);

										this.blockLengths.append(widthValue);
									}
								}
							}
						}
					} else if ("对齐_41C3".equals(name)) {
						String alignText = child.getText();

						if (emo.fc.html.StyleParser.hasText(alignText)) {
							int align = ColorUtil.indexOf(
									UofConstants.horizontalAlignments, alignText);

							// Only the first three alignment indices are kept; both the table
							// record and the paragraph alignment get the same value.
							if ((align >= 0) && (align < 3)) {
								this.attrSource.putValue(203, 9, Integer
										.valueOf(align));
								this.docModel.setParaAlignType(
										attrs, align);
							}
						}
					} else if ("左缩进_41C4".equals(name)) {
						String indentText = child.getText();

						if (emo.fc.html.StyleParser.hasText(indentText)) {
							float indent = (float) (ColorUtil
									.parseFloat(indentText, 0.0F) * this.scale);

							// The left indent may be negative, within plus or minus 1080.
							if ((indent >= -1080.0F) && (indent <= 1080.0F)) {
								this.attrSource.putValue(203, 10, Integer
										.valueOf((int) (indent * 1000.0F)));
							}
						}
					} else if ("文字表边框_4227".equals(name)) {
						parseBorders(child);
					} else if ("填充_4134".equals(name)) {
						parseBorderStyle(child);
					} else if ("是否自动调整大小_41C8".equals(name)) {
						String autoFitText = child.getText();

						if (emo.fc.html.StyleParser.hasText(autoFitText)) {
							this.attrSource.putValue(203, 6, Integer
									.valueOf(ColorUtil.parseBool(autoFitText) ? 1 : 0));
						}
					} else if ("默认单元格边距_41CA".equals(name)) {
						String marginText = child
								.attributeValue("左_C608");
						float margin;
						if (emo.fc.html.StyleParser.hasText(marginText)) {
							margin = (float) (ColorUtil
									.parseFloat(marginText, 5.4F) * this.scale);

							if ((margin >= 0.0F) && (margin <= 1584.0F)) {
								this.attrSource.putValue(203, 3, Integer
										.valueOf((int) (margin * 1000.0F)));
							}
						}

						marginText = child.attributeValue("上_C609");

						if (emo.fc.html.StyleParser.hasText(marginText)) {
							margin = (float) (ColorUtil
									.parseFloat(marginText, 0.0F) * this.scale);

							if ((margin >= 0.0F) && (margin <= 1584.0F)) {
								this.attrSource.putValue(203, 1, Integer
										.valueOf((int) (margin * 1000.0F)));
							}
						}

						marginText = child.attributeValue("右_C60A");

						if (emo.fc.html.StyleParser.hasText(marginText)) {
							margin = (float) (ColorUtil
									.parseFloat(marginText, 5.4F) * this.scale);

							if ((margin >= 0.0F) && (margin <= 1584.0F)) {
								this.attrSource.putValue(203, 4, Integer
										.valueOf((int) (margin * 1000.0F)));
							}
						}

						marginText = child.attributeValue("下_C60B");

						if (emo.fc.html.StyleParser.hasText(marginText)) {
							margin = (float) (ColorUtil
									.parseFloat(marginText, 0.0F) * this.scale);

							if ((margin >= 0.0F) && (margin <= 1584.0F)) {
								this.attrSource.putValue(203, 2, Integer
										.valueOf((int) (margin * 1000.0F)));
							}
						}
					} else if ("默认单元格间距_41CB".equals(name)) {
						String spacingText = child.getText();

						if (emo.fc.html.StyleParser.hasText(spacingText)) {
							float spacing = (float) (ColorUtil
									.parseFloat(spacingText, 0.0F) * this.scale);

							// A spacing of exactly 0 is stored as -1, a positive spacing is stored
							// times 1000, and a negative one is ignored.
							if ((spacing > 0.0F) && (spacing <= 1584.0F)) {
								this.attrSource.putValue(203, 0, Integer
										.valueOf((int) (spacing * 1000.0F)));
							} else if (spacing == 0.0F) {
								this.attrSource.putValue(203, 0, Integer
										.valueOf(-1));
							}
						}
					} else if ("绕排_41C5".equals(name)) {
						String wrapText = child.getText();

						// Only the value "around" passes this test, so the else branch below never
						// runs; wrapping also sets layout type 0.
						if ((emo.fc.html.StyleParser.hasText(wrapText))
								&& ("around".equals(wrapText))) {
							if ("around".equals(wrapText)) {
								this.attrSource.putValue(203, 11, Integer
										.valueOf(1));
								this.docModel.setNeedRaoPai(
										attrs, true);
								table.setLayoutType((byte) 0);
							} else {
								this.attrSource.putValue(203, 11, Integer
										.valueOf(0));
								this.docModel.setNeedRaoPai(
										attrs, false);
							}
						}
					} else if ("绕排边距_41C6".equals(name)) {
						String distanceText = child
								.attributeValue("左_C608");
						float distance;
						if (emo.fc.html.StyleParser.hasText(distanceText)) {
							distance = (float) (ColorUtil
									.parseFloat(distanceText, 0.0F) * this.scale);

							if ((distance >= 0.0F) && (distance <= 1584.0F)) {
								// Wrap distances are scaled and then converted to pixels with
								// pixelsPerPoint before they reach the table.
								table
										.setLevelLeft(distance
												* MeasureUtil.pixelsPerPoint);
							}
						}

						distanceText = child.attributeValue("上_C609");

						if (emo.fc.html.StyleParser.hasText(distanceText)) {
							distance = (float) (ColorUtil
									.parseFloat(distanceText, 0.0F) * this.scale);

							if ((distance >= 0.0F) && (distance <= 1584.0F)) {
								table.setLevelUp(distance * MeasureUtil.pixelsPerPoint);
							}
						}

						distanceText = child.attributeValue("右_C60A");

						if (emo.fc.html.StyleParser.hasText(distanceText)) {
							distance = (float) (ColorUtil
									.parseFloat(distanceText, 0.0F) * this.scale);

							if ((distance >= 0.0F) && (distance <= 1584.0F)) {
								table.setLevelRight(distance
										* MeasureUtil.pixelsPerPoint);
							}
						}

						distanceText = child.attributeValue("下_C60B");

						if (emo.fc.html.StyleParser.hasText(distanceText)) {
							distance = (float) (ColorUtil
									.parseFloat(distanceText, 0.0F) * this.scale);

							if ((distance >= 0.0F) && (distance <= 1584.0F)) {
								table.setLevelDown(distance
										* MeasureUtil.pixelsPerPoint);
							}
						}
					} else if ("位置_41C7".equals(name)) {
						Element horizontal = child
								.element("水平_4106");

						if (horizontal != null) {
							String relativeTo = horizontal
									.attributeValue("相对于_410C");

							if (emo.fc.html.StyleParser.hasText(relativeTo)) {
								int index = ColorUtil.indexOf(
										UofConstants.horizontalRelativeTo,
										relativeTo);

								if ((index >= 0) && (index < 3)) {
									table.setHorAlignTo((byte) index);
								}
							}

							List positions = horizontal.elements();

							// A position is read only when the element has exactly one child.
							if ((positions != null)
									&& (positions.size() == 1)) {
								Element position = (Element) positions
										.get(0);

								if (position != null) {
									String positionName = position
											.getName();

									if ("绝对_4107".equals(positionName)) {
										String valueText = position
												.attributeValue("值_4108");

										if (emo.fc.html.StyleParser
												.hasText(valueText)) {
											float x = ColorUtil.clamp(
													(float) (ColorUtil
															.parseFloat(valueText,
																	0.0F) * this.scale),
													1584.0F);

											table
													.setX(x
															* MeasureUtil.pixelsPerPoint);
											// An absolute x sets the horizontal alignment type to
											// -1.
											table.setHorAlignType((byte) -1);
										}
									} else if ("相对_4109".equals(positionName)) {
										String referenceText = position
												.attributeValue("参考点_410A");

										if (emo.fc.html.StyleParser
												.hasText(referenceText)) {
											int index = ColorUtil
													.indexOf(
															UofConstants.horizontalPositions,
															referenceText);

											// Relative indices 0 to 2 also set the table and
											// paragraph alignment; indices 3 and 4 set only the
											// table's alignment type.
											if ((index >= 0) && (index < 3)) {
												table.setHorAlignType((byte) index);

												this.attrSource
														.putValue(
																203,
																9,
																Integer.valueOf(index));

												this.docModel
														.setParaAlignType(
																attrs,
																index);
											} else if ((index >= 3) && (index < 5)) {
												table.setHorAlignType((byte) index);
											}
										}
									}
								}
							}
						}

						Element vertical = child
								.element("垂直_410D");

						if (vertical != null) {
							String relativeTo = vertical
									.attributeValue("相对于_C647");

							if (emo.fc.html.StyleParser.hasText(relativeTo)) {
								int index = ColorUtil.indexOf(
										UofConstants.verticalRelativeTo, relativeTo);

								if ((index >= 0) && (index < 3)) {
									table.setVerAlignTo((byte) index);

									// Any vertical reference other than index 2 turns off moving
									// with the text.
									if (index != 2) {
										table.setMovedByText(false);
									}
								}
							}

							List positions = vertical.elements();

							if ((positions != null)
									&& (positions.size() == 1)) {
								Element position = (Element) positions
										.get(0);

								if (position != null) {
									String positionName = position
											.getName();

									if ("绝对_4107".equals(positionName)) {
										String valueText = position
												.attributeValue("值_4108");

										if (emo.fc.html.StyleParser
												.hasText(valueText)) {
											float y = ColorUtil.clamp(
													(float) (ColorUtil
															.parseFloat(valueText,
																	0.0F) * this.scale),
													1584.0F);

											table
													.setY(y
															* MeasureUtil.pixelsPerPoint);
											table.setVerAlignType((byte) -1);
										}
									} else if ("相对_4109".equals(positionName)) {
										String referenceText = position
												.attributeValue("参考点_410B");

										if (emo.fc.html.StyleParser
												.hasText(referenceText)) {
											int index = ColorUtil
													.indexOf(
															UofConstants.verticalPositions,
															referenceText);

											if ((index >= 0) && (index < 5)) {
												table.setVerAlignType((byte) index);
											}
										}
									}
								}
							}
						}
					} else if ("是否允许重叠_4231".equals(name)) {
						String overlapText = child.getText();

						if (emo.fc.html.StyleParser.hasText(overlapText)) {
							table.setAllowOverlap(ColorUtil
									.parseBool(overlapText));
						}
					}
				}
			}
		} catch (Exception exception) {
			ShapeUtil.logException(exception);
		} finally {
			// Runs even after an exception, so the sink is always committed, using the index of
			// borderAttrs in attrTable, whatever part of the table properties was read.
			int index = this.attrTable.indexOf(this.borderAttrs);

			this.attributeSink.commit(index);
		}
	}

	private void applyTabStops(Element element, SimpleAttributeSet attrs) {
		List children = element.elements();

		if (children == null)
			return;

		int count = children.size();

		float[] deletedPositions = null;
		short[] tabs = null;

		int deletedCount = 0;

		Element tabElement = null;

		for (int k = 0; k < count; k++) {
			tabElement = (Element) children.get(k);

			if (tabElement == null || !"制表位_4171".equals(tabElement.getName())) {
				continue;
			}

			String positionText = tabElement.attributeValue("位置_4172");

			float position = 0.0F;

			if (emo.fc.html.StyleParser.hasText(positionText)) {
				position = ColorUtil.clamp((float) (ColorUtil
						.parseFloat(positionText, 0.0F) * this.scale), 1584.0F);
			}

			String cancelText = tabElement.attributeValue("取消制表位_4245");

			// A tab stop counts as set unless its cancel attribute is present and parses true;
			// only cancelled stops reach the deleted list.
			if ((!emo.fc.html.StyleParser.hasText(cancelText)) || (!ColorUtil.parseBool(cancelText))) {
				int alignType = ColorUtil
					.indexOf(UofConstants.tabAlignments, tabElement.attributeValue("类型_4173"));

                // An unknown or missing type name maps to alignment 4.
                if(alignType == -1){
                alignType = 4;
                }
				int leader = ColorUtil
					.parseIntValue(tabElement.attributeValue("前导符_4174"));

				tabs = AttributeTextBuilder.appendAttributes(tabs,
						position, alignType, leader);

			} else {
				boolean counted = true;

				// deletedPositions is kept sorted ascending without duplicates. It is sized to the
				// child count, which bounds the number of cancelled stops.
				if (deletedPositions == null) {
					deletedPositions = new float[count];
					deletedPositions[0] = position;
				} else {
					// Fast path: a position larger than the last kept one goes at the end.
					if (position > deletedPositions[(deletedCount - 1)]) {
						deletedPositions[deletedCount] = position;
					} else {
						counted = false;

						// Scans from the end for the first entry greater than the position, shifts
						// the tail right by one and inserts. An equal entry stops the scan with
						// counted false, so duplicates are dropped. For example, [10, 30] plus 20
						// gives [10, 20, 30], and plus 30 is left as [10, 30].
						for (int m = deletedCount - 1; m >= 0; m--) {
							if (position < deletedPositions[m]) {
								counted = true;
								System.arraycopy(deletedPositions, m, deletedPositions, m + 1, deletedCount - m);

								deletedPositions[m] = position;

								break;
							}

							if (position == deletedPositions[m])
								break;
						}
					}
				}
				if (counted)
					deletedCount++;
			}
		}
		// Only the filled prefix is passed on, trimmed to deletedCount.
		if (deletedCount > 0) {
			float[] deleted = new float[deletedCount];
			System.arraycopy(deletedPositions, 0, deleted, 0, deletedCount);

			this.docModel.setDeletedTabset(attrs, deleted);
		}

		// tabs stays null when no stop was set, and that null is still passed on.
		this.docModel.setTabset(attrs, tabs);
	}

	private void applySpacing(Element element, SimpleAttributeSet attrs,
			int which) {
		List children = element.elements();

		// The spacing element must have exactly one child; zero or several children leave attrs
		// untouched.
		if (children == null || children.size() != 1) {
			return;
		}

		Element child = (Element) children.get(0);

		if (child != null) {
			String name = child.getName();

			if ("自动_4182".equals(name)) {
				// Auto spacing stores a fixed 5 alongside the auto flag.
				float autoSpace = 5.0F;

				// which 0 sets the space before the paragraph; any other value sets the space
				// after it.
				if (which == 0) {
					this.docModel.setParaIsBeforeSpaceAuto(
							attrs, true);
					this.docModel.setParaBeforeSpace(attrs,
							autoSpace);

					return;
				}
				this.docModel.setParaIsAfterSpaceAuto(attrs,
						true);
				this.docModel.setParaAfterSpace(attrs, autoSpace);
			} else if ("绝对值_4183".equals(name)) {
				String spaceText = child.getText();

				if (!StyleParser.hasText(spaceText))
					return;

				float space = (float) (ColorUtil.parseFloat(spaceText, 0.0F) * scale);

				if (!(space >= 0.0F) || !(space <= 1584.0F))
					return;
				if (which == 0) {					docModel.setParaIsBeforeSpaceAuto(attrs, false);
					docModel.setParaBeforeSpace(attrs, space);

					return;
				}
				docModel.setParaIsAfterSpaceAuto(attrs, false);
				docModel.setParaAfterSpace(attrs, space);
			} else if ("相对值_4184".equals(name)) {
				String spaceText = child.getText();

				if (!StyleParser.hasText(spaceText))
					return;

				// Relative spacing is a count of lines, so scale is not applied to it, unlike the
				// absolute value.
				float lines = ColorUtil.parseFloat(spaceText, 0.0F);

				if (!(lines >= 0.0F) || !(lines <= 316.8F))
					return;
				if (which == 0) {					docModel.setParaIsBeforeSpaceAuto(attrs, false);
					docModel.setParaBeforeSpaceByChar(attrs, lines);

					return;
				}
				docModel.setParaIsAfterSpaceAuto(attrs, false);
				docModel.setParaAfterSpaceByChar(attrs, lines);
			}
		}
	}

	private void applyStyleReference(Element element, SimpleAttributeSet simpleAS, emo.simpletext.edit.style.TextStyle textStyle) {
		String str = element.attributeValue("式样引用_4247");

		if (StyleParser.hasText(str)) {
			int i = findStyleIndex(str);

			// A style found by index is merged only for docType 32. For docType 34 the map is
			// looked up only when the index search fails, keyed by the string's hashCode, so two
			// names with the same hash reach the same entry.
			if (i > -1) {
				if (this.docType == 32) {
					RunState runState = (RunState) this.stackDepth.get(i);

					if (runState != null) {
						AttributeTextBuilder.mergeStyle(simpleAS,
								runState.model);
					}
				}
			} else if (this.docType == 34) {
				HashMap<Integer, SimpleAttributeSet> map = styleMap;
				if (map != null) {
					SimpleAttributeSet styleSet = map
							.get(str.hashCode());

					if (styleSet != null) {
						AttributeTextBuilder.mergeStyle(simpleAS, styleSet);
					}
				}
			}
		}

		// Character properties are read after the style merge, so values set directly on the
		// element come last.
		readCharProperties(element, simpleAS, textStyle);
	}

	private void applyNote(Element element, boolean footNote) {
		// noteAttrs is edited in place for this note and then swapped back to the saved copy, so
		// the note type and text type set here never leak into the next note.
		SimpleAttributeSet savedAttrs = this.noteAttrs.copy();

		if (footNote) {
			this.docModel.setNoteType(this.noteAttrs, 2);

			// Each note records the current position alongside its element, so the offset vectors
			// and element vectors grow in step and share an index.
			this.footNoteOffsets.addElement(
					Long.valueOf(this.currentPosition));

			this.elementList.addElement(element);

			this.footNoteCount += 1;
		} else {
			this.docModel.setNoteType(this.noteAttrs, 1);

			this.endNoteOffsets.addElement(
					Long.valueOf(this.currentPosition));
			this.elementList2.addElement(element);

			this.endNoteCount += 1;
		}

		String noteText = element.attributeValue("引文体_4157");

		if (StyleParser.hasText(noteText)) {
			this.docModel.setNoteTextType(this.noteAttrs, 2);
		} else {
			this.docModel.setNoteTextType(this.noteAttrs, 1);

			// With no citation text the default font name is appended in its place and the note
			// text type is 1 instead of 2.
			noteText = emo.doc.attr.common.DefaultValues.defaultFontName;
		}
		appendText(noteText);

		this.noteAttrs = savedAttrs;
	}

	

}
