/*
 * Reads a presentation stored as a set of XML parts into the editor's presentation model, building
 * masters, slides, notes pages, text and animation data. onProgress drives the whole load: it
 * opens the container, reads the styles part, the theme's colour schemes and the rules part's
 * settings, then the content part's masters and slides, and finally resolves queued slide-jump
 * links before reset drops the per-load tables. Masters are read before slides because loadSlide
 * looks masters, layouts and header-footer elements up by reference. Text goes either into the
 * main flow (rows counted by defaultHeightA, sections in table layerId) or into the body container
 * (rows bodyStartIndex to bodyEndIndex). flushPendingObjects gives each page's queued anchored
 * shapes their text once the page's anchors are read.
 */
package emo.fc.i.presentation;

import com.android.a.a.g;

import emo.style2.ColorScheme;
import emo.style2.LayoutInfo;
import emo.style2.NamedIndexList;
import emo.layout.ColorHelper;
import emo.commonkit.format.NumberParser2;
import emo.commonkit.link.FileLink;
import emo.doc.attr.common.DefaultAttrs;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.doc.model.Paragraph;
import emo.fc.convert.ShapeUtil;
import emo.fc.convert.ShapeRecordReader;
import emo.fc.convert.ObjectReader;
import emo.fc.d.writer.DocConvertUtil;
import emo.fc.export.ColorUtil;
import emo.fc.export.UofConstants;
import emo.fc.html.StyleParser;
import emo.fc.para.CellUtil;
import emo.fc.export2.AbstractDocumentLoader;
import emo.fc.i.export.ShapeXmlWriter; // the slide shape loader (was emo.fc.uof.export.FieldResolver)
import app.shape.edit.OverlayPainter;
import emo.drawing.shape.ShapeHelper;
import emo.pg.model.PresentationModel;
import emo.layout.ColorHelper;
import emo.pg.model.group.BackgroundSettings;
import emo.pg.model.group.SelectableShapes;
import emo.pg.model.group.MasterPage;
import emo.pg.model.group.MasterSlide;
import emo.pg.model.group.NotesPage;
import emo.pg.model.group.ObjectSetting;
import emo.pg.model.group.ShapeGroup;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.group.Slide;
import emo.pg.model.group.SlidePlaceholder;
import emo.pg.model.group.TitleSlide;
import emo.pg.model.shape.TextAnimation;
import emo.pg.ptext.PModelUtil;
import emo.resource.object.insert.FieldConstantsObj;
import emo.resource.slide.SlidePromptStrings;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextLeafElement;
import emo.simpletext.model.TextRangeElement;
import app.wp.control.TextObject;
import emo.wp.funcs.list.PListHandler;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WpTextUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.dom4j.Element;

public class SlideXmlLoader extends AbstractDocumentLoader {
	/**
	 * Base style slot for the page being read; applyEditMode and loadParagraphStyleDefs add
	 * offsets to it. loadMasterSlides sets it to layoutCounter times 18 for a slide master, 9 for
	 * a type 3 master and 0 for a type 2 one; loadSlide takes it from the slide's master and
	 * loadNotesMaster sets 9. With styleBase 18, a type 13 body gets style 27 and a type 2
	 * placeholder style 28.
	 */
	private int styleBase;
	/**
	 * Master objects keyed by their identifier attribute. loadMasterSlides fills it for types 0, 1
	 * and 3 but not type 2, and loadSlide and loadNotesMaster resolve their master references
	 * through it. It is created on first use, so it stays null when the file has no masters.
	 */
	private HashMap<String, ObjectSetting> masters;
	/**
	 * Position of the next slide in container table 104. loadSlides assigns it only to slides with
	 * an identifier, so slides without one take no position; the same value goes into
	 * slideIndexById and into startSlideIndex or endSlideIndex.
	 */
	private int slideIndex;
	/**
	 * Character-style and text-style elements keyed by identifier, filled by loadCharStyles and
	 * loadTextStyles. applyTextEmphasis reads character styles from it and loadLayoutSettings
	 * reads text styles; both check it for null first.
	 */
	private HashMap<String, Element> styleElements;
	/**
	 * Set false at the start of loadAnimationTarget and true by loadTiming when an effect is filed
	 * under a trigger shape. loadAnimationTarget then returns null, so the effect is not also
	 * added to the page's ordinary sequence group.
	 */
	private boolean triggered;
	/**
	 * The two slide identifiers of a non-custom slide sequence that has exactly two ids, kept by
	 * loadSlideSequence; loadSlides compares every slide identifier against both entries to find
	 * the show range.
	 */
	private String[] triggerIds;
	/**
	 * Slide positions whose identifiers match triggerIds[0] and triggerIds[1]; onProgress adds
	 * firstPageNumber to both when the show type is 1.
	 */
	private int startSlideIndex, endSlideIndex;
	/**
	 * The type 3 master built by loadMasterSlides; resolveStyleIndex falls back to its scheme
	 * index for pages of type 5.
	 */
	private BackgroundSettings mainMaster;
	/**
	 * Next slot in container table layerId for the section elements that createEditObject,
	 * appendAttributeElement and loadAnchoredObject add to the main flow.
	 */
	private int elementIndex;
	/**
	 * currentPosition saved when body-container text starts while enabled is true; popState copies
	 * it back into currentPosition and lastPos before main-flow text is written.
	 */
	private long savedOffset;
	/**
	 * True only while loadMasterSlides runs; loadEditableText turns field types on for placeholder
	 * types 6 to 9 only in this phase.
	 */
	private boolean parsingMasters;
	/**
	 * Container table that receives main-flow section elements; onProgress takes its id from
	 * pageSettings2.getSelectionStart().
	 */
	private int layerId;
	/**
	 * Distinct sound names in first-seen order. An entry's position is the sound index
	 * addSoundPath returns, and onProgress hands the whole list to setSlideNames.
	 */
	private Vector<String> uniqueNames;
	/**
	 * Slide position by slide identifier, filled by loadSlides and read afterwards by
	 * finishPendingNode to resolve jump links.
	 */
	private HashMap<String, Integer> slideIndexById;
	/**
	 * The presentation model made in onProgress; every settings reader writes into it, and reset
	 * sets it to null, so the readers only work inside onProgress.
	 */
	protected PresentationModel pageSettings2;
	/**
	 * Theme colour schemes by identifier, read by applyColorScheme(ShapeGroup2, String); a
	 * repeated identifier keeps the last scheme.
	 */
	private HashMap<String, ColorScheme> colorSchemes;
	/**
	 * The same schemes in file order, duplicates included, which applyColorSchemes appends to each
	 * slide master's scheme list.
	 */
	private Vector<ColorScheme> colorSchemeList;
	/**
	 * The one non-slide element kept by loadViewSlides; endCurrentItem copies its display flags
	 * and texts onto the master that pageSettings2.loadMasterSlide() returns.
	 */
	private Element slideShowOptions;
	/**
	 * Elements handed to loadHeaderFooter, keyed by identifier; loadSlide and loadMasterSlides
	 * look them up through their reference attributes.
	 */
	private Hashtable<String, Element> slideElements;
	/**
	 * Layouts made by loadPageLayouts, keyed by identifier; loadSlide applies the one its layout
	 * reference names through setFillStyle.
	 */
	private Hashtable<String, LayoutInfo> pageLayouts;
	/**
	 * Next position in container table 101, shared by slide masters and the title masters that
	 * follow them.
	 */
	private int objectCounter;
	/**
	 * Number of slide masters read so far; each slide master sets styleBase to its new count times
	 * 18, so the first uses 18 and the second 36.
	 */
	private int layoutCounter;
	/**
	 * Starting page number from the page settings, 1 when absent. It shifts the zero-based show
	 * range in onProgress, so range slides at positions 0 and 4 become 1 and 5.
	 */
	private int firstPageNumber = 1;

	/**
	 * Passes the file key, source path and source type to AbstractDocumentLoader; all reading
	 * happens later in onProgress.
	 */
	public SlideXmlLoader(String fileKey, String srcPath, int srcType) {
		super(fileKey, srcPath, srcType);
	}

	/**
	 * Reads the styles part's fonts, automatic numbering, character styles, paragraph styles and
	 * text styles, choosing the reader by each child element's name and ignoring other children. A
	 * missing part or child list ends it quietly, and any exception is logged and stops the
	 * remaining children. It runs before the content part because styleElements and the style maps
	 * these readers fill are read while masters and slides load.
	 */
	private void initUnit() {
		try {
			Element docs = getStylesXml();
			if (docs != null) {
				List list = docs.elements();
				if (list == null) {
					return;
				}
				int size = list.size();
				for (int i = 0; i < size; i++) {
					Element element = (Element) list.get(i);
					if (element != null) {
						String child = element.getName();
						if ("\u5b57\u4f53\u96c6_990C".equals(child)) {
							loadFonts(element);
						} else if ("\u81ea\u52a8\u7f16\u53f7\u96c6_990E".equals(child)) {
							readAutoNumbers(element);
						} else if ("\u53e5\u5f0f\u6837\u96c6_990F".equals(child)) {
							loadCharStyles(element);
						} else if ("\u6bb5\u843d\u5f0f\u6837\u96c6_9911".equals(child)) {
							loadParagraphStyles(element);
						} else if ("\u6587\u672c\u5f0f\u6837\u96c6_9913".equals(child)) {
							loadTextStyles(element);
						}
					}
				}
			}
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}

	/**
	 * Builds colour schemes from the theme part. For each scheme element with a non-empty
	 * identifier, eight colour children are parsed into slots 0 to 7 in a fixed order, empty or
	 * missing ones become g.c, and slots 8 to 11 take the scheme's own defaults. Each scheme goes
	 * into colorSchemes by identifier and into colorSchemeList in file order. Both collections are
	 * replaced only when the theme part exists.
	 */
	private void updateStyleFlag() {
		try {
			Element doc = this.getThemeXml(); // choice: the color schemes are read from the theme part
			if (doc != null) {
				this.colorSchemes = new HashMap<>();
				this.colorSchemeList = new Vector<>();
				List list = doc.elements();
				if (list == null) {
					return;
				}
				int size = list.size();
				for (int i = 0; i < size; i++) {
					Element element = (Element) list.get(i);
					if (element != null && "\u914d\u8272\u65b9\u6848_6BE4".equals(element.getName())) {
						String flag = element.attributeValue("\u6807\u8bc6\u7b26_6B0A");
						if (StyleParser.hasText(flag)) {
							ColorScheme scheme = new ColorScheme();
							// Each slot's index is fixed by which child is read into it, so the
							// eight lookups below must keep their positions; a missing or empty
							// child leaves its slot null until the fill loop.
							g[] derv = new g[8];
							Element bgElem = element.element("\u80cc\u666f\u8272_6B02");
							if (bgElem != null) {
								String bgColor = bgElem.getText();
								if (StyleParser.hasText(bgColor)) {
									derv[0] = ColorUtil.parseColor(bgColor);
								}
							}

							Element lineElem = element.element("\u6587\u672c\u548c\u7ebf\u6761_6B03");
							if (lineElem != null) {
								String lineColor = lineElem.getText();
								if (StyleParser.hasText(lineColor)) {
									derv[1] = ColorUtil.parseColor(lineColor);
								}
							}

							Element shadowElem = element.element("\u9634\u5f71_6B04");
							if (shadowElem != null) {
								String shadowColor = shadowElem.getText();
								if (StyleParser.hasText(shadowColor)) {
									derv[2] = ColorUtil.parseColor(shadowColor);
								}
							}

							Element titleElem = element.element("\u6807\u9898\u6587\u672c_6B05");
							if (titleElem != null) {
								String titleColor = titleElem.getText();
								if (StyleParser.hasText(titleColor)) {
									derv[3] = ColorUtil.parseColor(titleColor);
								}
							}

							Element fillElem = element.element("\u586b\u5145_6B06");
							if (fillElem != null) {
								String fillColor = fillElem.getText();
								if (StyleParser.hasText(fillColor)) {
									derv[4] = ColorUtil.parseColor(fillColor);
								}
							}

							Element emphasisElem = element.element("\u5f3a\u8c03_6B07");
							if (emphasisElem != null) {
								String emphasisColor = emphasisElem.getText();
								if (StyleParser.hasText(emphasisColor)) {
									derv[5] = ColorUtil.parseColor(emphasisColor);
								}
							}

							Element hyperlinkElem = element.element("\u5f3a\u8c03\u548c\u8d85\u7ea7\u94fe\u63a5_6B08");
							if (hyperlinkElem != null) {
								String hyperlinkColor = hyperlinkElem.getText();
								if (StyleParser.hasText(hyperlinkColor)) {
									derv[6] = ColorUtil.parseColor(hyperlinkColor);
								}
							}

							Element followElem = element.element("\u5f3a\u8c03\u548c\u5c3e\u968f\u8d85\u7ea7\u94fe\u63a5_6B09");
							if (followElem != null) {
								String followColor = followElem.getText();
								if (StyleParser.hasText(followColor)) {
									derv[7] = ColorUtil.parseColor(followColor);
								}
							}

							// Every scheme ends with all eight slots set: a theme entry giving
							// only the first two colours yields g.c in slots 2 to 7.
							for (int k = 0; k < 8; ++k) {
								if (derv[k] == null) {
									derv[k] = g.c;
								}

								scheme.setColor(k, derv[k]);
							}

							// Slots 8 to 11 are never read from the theme; they always come from
							// getDefaultColor.
							for (int m = 8; m < 12; ++m) {
								scheme.setColor(m, scheme.getDefaultColor(m));
							}

							this.colorSchemes.put(flag, scheme);
							this.colorSchemeList.add(scheme);
						}
					}
				}
			}
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}

	/**
	 * Reads the rules part's root: users and comments first, then each child of the presentation
	 * element, dispatched by name to loadPageSettings, loadViewSettings, loadGridSettings,
	 * applyZoom, loadViewSlides, loadPageLayouts, loadSlideSequence and applyShowType in file
	 * order. Unknown children are ignored. onProgress runs it before the content part, since
	 * masters and slides use the slideElements, slideShowOptions, pageLayouts and show range it
	 * fills.
	 */
	private void mergeSimilarRuns() {
		// choice: the users, comments and presentation settings are children of the rules root (rulesElement, as 长度单位_B666)
		if (this.rulesElement != null) {
			Element userEle = this.rulesElement.element("\u7528\u6237\u96c6_B667");
			if (userEle != null) {
				this.readUsers(userEle);
			}

			Element reviewEle = this.rulesElement.element("\u6279\u6ce8\u96c6_B669");
			if (reviewEle != null) {
				this.readCommentMap(reviewEle);
			}

			Element pptEle = this.rulesElement.element("\u6f14\u793a\u6587\u7a3f_B66D");
			if (pptEle != null) {
				List list = pptEle.elements();
				// A presentation element without a child list ends the method after users and
				// comments have already been read.
				if (list == null) {
					return;
				}
				int size = list.size();
				for (int i = 0; i < size; i++) {
					Element element = (Element) list.get(i);
					if (element != null) {
						String child = element.getName();
						if ("\u9875\u9762\u8bbe\u7f6e\u96c6_B670".equals(child)) {
							this.loadPageSettings(element);
						} else if ("\u6700\u540e\u89c6\u56fe_B639".equals(child)) {
							this.loadViewSettings(element);
						} else if ("\u7ed8\u56fe\u7f51\u683c\u4e0e\u53c2\u8003\u7ebf_B602".equals(child)) {
							this.loadGridSettings(element);
						} else if ("\u663e\u793a\u6bd4\u4f8b_B63F".equals(child)) {
							this.applyZoom(element);
						} else if ("\u9875\u7709\u9875\u811a\u96c6_B640".equals(child)) {
							loadViewSlides(element);
						} else if ("\u9875\u9762\u7248\u5f0f\u96c6_B651".equals(child)) {
							loadPageLayouts(element);
						} else if ("\u653e\u6620\u8bbe\u7f6e_B653".equals(child)) {
							loadSlideSequence(element);
						} else if ("\u5e7b\u706f\u7247\u64ad\u653e\u7c7b\u578b_B663".equals(child)) {
							applyShowType(element);
						}
					}
				}
			}
		}
	}

	/**
	 * Copies the display settings kept in slideShowOptions onto the master returned by
	 * pageSettings2.loadMasterSlide(). Footer, header and date visibility default to on and turn
	 * off only for the text false; page numbers are hidden only for an explicit false, and
	 * automatic date update needs an explicit true. Header and footer texts are taken only when
	 * shown and non-empty. The date part either resolves a format into an index and a language or
	 * stores a fixed date text. Nothing happens when the master or slideShowOptions is null;
	 * exceptions are printed.
	 */
	private void endCurrentItem() {
		try {
			BackgroundSettings obj = pageSettings2.loadMasterSlide();
			if (obj != null && slideShowOptions != null) {
				boolean showFooter = !"false".equalsIgnoreCase(slideShowOptions.attributeValue("\u662f\u5426\u663e\u793a\u9875\u811a_B648"));
				obj.setClosed(showFooter);
				boolean showHeader = !"false".equalsIgnoreCase(slideShowOptions.attributeValue("\u662f\u5426\u663e\u793a\u9875\u7709_B64F"));
				obj.setHeaderVisible(showHeader);
				// A missing attribute keeps the page number renderable; only false, in any case,
				// turns it off.
				boolean hidePageNumber = "false".equalsIgnoreCase(slideShowOptions.attributeValue("\u662f\u5426\u663e\u793a\u9875\u7801_B650"));
				if (hidePageNumber) {
					obj.setRenderable(false);
				} else {
					obj.setRenderable(true);
				}

				boolean showDate = !"false".equalsIgnoreCase(slideShowOptions.attributeValue("\u662f\u5426\u663e\u793a\u65e5\u671f\u548c\u65f6\u95f4_B647"));
				obj.setEnabled(showDate);
				boolean autoUpdate = "true".equalsIgnoreCase(slideShowOptions.attributeValue("\u662f\u5426\u81ea\u52a8\u66f4\u65b0\u65e5\u671f\u548c\u65f6\u95f4_B649"));
				obj.setAutoFit(autoUpdate);
				if (showHeader) {
					Element headerElem = slideShowOptions.element("\u9875\u7709_B64D");
					if (headerElem != null) {
						String text = headerElem.getText();
						if (StyleParser.hasText(text)) {
							obj.setHeaderText(text);
						}
					}
				}
				if (showFooter) {
					Element footerElem = slideShowOptions.element("\u9875\u811a_B644");
					if (footerElem != null) {
						String text = footerElem.getText();
						if (StyleParser.hasText(text)) {
							obj.setFooterText(text);
						}
					}
				}
				if (showDate) {
					if (autoUpdate) {
						Element dateElem = slideShowOptions.element("\u65e5\u671f\u548c\u65f6\u95f4\u683c\u5f0f_B642");
						if (dateElem != null) {
							String dateTimeString = dateElem.getText();
							if (StyleParser.hasText(dateTimeString)) {
								// English formats use language 1, Chinese formats language 0
								int formatIndex = 0;
								int formatLang = 0;
								int len = FieldConstantsObj.ENGLISH_DATE_TIME_FORMAT.length;
								// The English table is tried first with a case-insensitive match
								// and the first matching position wins. A format equal to
								// ENGLISH_DATE_TIME_FORMAT[2] gives setCharSpacing(2) and
								// setTextSize(1).
								for (int index = 0; index < len; ++index) {
									if (dateTimeString.equalsIgnoreCase(FieldConstantsObj.ENGLISH_DATE_TIME_FORMAT[index])) {
										formatIndex = index;
										formatLang = 1;
										break;
									}
								}

								if (formatLang == 0) {
									len = FieldConstantsObj.CHINESE_DATE_TIME_FORMAT.length;
									// Before the second table is tried, a fixed three-character
									// token in the format is replaced with aaaa; the substring
									// from pos + 3 skips exactly that token and keeps the rest of
									// the format.
									int pos = dateTimeString.indexOf("\u661f\u671fW");
									if (pos >= 0) {
										dateTimeString = dateTimeString.substring(0, pos) + "aaaa" + dateTimeString.substring(pos + 3);
									}

									for (int index = 0; index < len; ++index) {
										if (dateTimeString.equalsIgnoreCase(FieldConstantsObj.CHINESE_DATE_TIME_FORMAT[index])) {
											obj.setCharSpacing(index);
											obj.setTextSize(0);
											// A match in the second table, say at index 4, stores
											// 4 and language 0 and returns at once, so the
											// fallback calls below, which would store index 0, are
											// not reached.
											return;
										}
									}
								}

								// Reached on an English match or when neither table matched; in
								// the second case both stored values are 0.
								obj.setCharSpacing(formatIndex);
								obj.setTextSize(formatLang);
							}
						}
					} else {
						// Without automatic update the fixed date string is stored instead, and
						// only when it is non-empty.
						Element dateElem = slideShowOptions.element("\u65e5\u671f\u548c\u65f6\u95f4\u5b57\u7b26\u4e32_B643");
						if (dateElem != null) {
							String text = dateElem.getText();
							if (StyleParser.hasText(text)) {
								obj.setDateText(text);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Restores the text position saved in savedOffset when enabled is false, clearing fieldState
	 * and setting enabled again; when enabled is already true it does nothing. Each main-flow
	 * writer calls it first, so main-flow text continues from the offset saved before the last
	 * body-container read rather than from where that read left currentPosition.
	 */
	private void popState() {
		if (!this.enabled) {
			this.fieldState = 0;
			this.enabled = true;
			this.currentPosition = this.savedOffset;
			this.lastPos = this.currentPosition;
		}
	}

	/**
	 * Resolves the slide-jump links queued while loading. Each link whose target identifier is
	 * found in slideIndexById gets that slide's position as its count and the slide's name as a
	 * type 1 path; links with an empty or unknown target are left as they were. It needs
	 * slideIndexById and container table 104 to be complete, so onProgress calls it only after
	 * loadSlides. Exceptions are printed.
	 */
	private void finishPendingNode() {
		try {
			// the jump links and their target slide ids are queued in attrList and nameList at one index (AbstractDocumentLoader)
			if (this.attrList != null && this.nameList != null && this.slideIndexById != null) {
				int size = this.attrList.size();
				for (int i = 0; i < size; i++) {
					FileLink link = this.attrList.elementAt(i);
					if (link != null) {
						String target = this.nameList.elementAt(i);
						if (StyleParser.hasText(target)) {
							Integer index = this.slideIndexById.get(target);
							if (index != null) {
								link.setCount(index.intValue());
								// A target identifier mapped to 3 gives setCount(3) and the name
								// of the Slide at position 3 of table 104.
								link.setTypeAndPath(1, ((Slide) this.container.getObject(104, index.intValue())).getName());
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the colour scheme index a page uses, -1 meaning unset. A page with its own index
	 * keeps it; a type 4 page falls back to its master's and a type 5 page to mainMaster's when
	 * one was read; other types stay -1. A slide with no scheme whose master has scheme 3 gives 3.
	 * loadSlide calls it after applyColorScheme, so a slide's own scheme takes precedence, and
	 * passes the result to flushPendingObjects.
	 */
	private int resolveStyleIndex(ShapeGroup2 slide) {
		int styleIdx = slide.getSchemeIndex(); // choice: the value only reaches applyColorScheme; ShapeGroup2.getCurrentSlide resolves the scheme index (key 32748, -1 unset) the same way
		if (styleIdx == -1) {
			int type = slide.getType();
			if (type == 4) {
				styleIdx = ((Slide) slide).getMaster().getSchemeIndex(); // choice: MasterPage.getStyleIndex is its first paragraph style, not the colour scheme
			} else if (type == 5 && this.mainMaster != null) {
				styleIdx = this.mainMaster.getSchemeIndex(); // choice: as above
			}
		}

		return styleIdx;
	}

	/**
	 * Reads one animation sequence element into node and returns the shape it animates, or null.
	 * The object reference names the shape in fieldResolver.shapesByName; a paragraph reference
	 * found in bookmarkPositions sets a paragraph index and build level 2, otherwise -1 and 0.
	 * Timing, enhancement and effect children are read in file order. Null is returned when the
	 * reference is empty or unknown, when the element has no child list, or when loadTiming filed
	 * the effect under a trigger shape, and loadSequences groups only the shapes it gets back.
	 */
	private EditableObject loadAnimationTarget(Element ele, TextAnimation node, ShapeGroup2 slide) {
		String objRef = ele.attributeValue("\u5bf9\u8c61\u5f15\u7528_6C28");
		if (!StyleParser.hasText(objRef)) {
			return null;
		}
		String paraRef = ele.attributeValue("\u6bb5\u843d\u5f15\u7528_6C27");
		Integer paraObjId;
		if (StyleParser.hasText(paraRef) && this.bookmarkPositions != null && (paraObjId = this.bookmarkPositions.get(paraRef)) != null) {
			node.setParagraphIndex(paraObjId.intValue());
			node.setBuildLevel(2);
		} else {
			node.setParagraphIndex(-1);
			node.setBuildLevel(0);
		}

		// Reset before the children are read, because only loadTiming sets it and a value left
		// from the previous sequence would drop this one.
		this.triggered = false;
		EditableObject shape;
		if (this.fieldResolver.shapesByName != null) {
			shape = this.fieldResolver.shapesByName.get(objRef);
		} else {
			shape = null;
		}

		if (shape != null) {
			// An editor whose content type is not 7 overrides the level chosen above with -1;
			// applyTextBuild can still set a level afterwards when the element has a text build
			// child.
			if (shape.getEditor() != null && shape.getEditor().getContentType() != 7) {
				node.setBuildLevel(-1);
			}

			// The node holds the shape's id before the children run; loadTiming copies it into the
			// source id when a trigger is found.
			node.setNodeId(shape.getId());
			List list = ele.elements();
			if (list == null) {
				return null;
			}

			int size = list.size();
			for (int i = 0; i < size; ++i) {
				Element element = (Element) list.get(i);
				if (element != null) {
					String child = element.getName();
					if ("\u5b9a\u65f6_6B2E".equals(child)) {
						this.loadTiming(element, node, slide);
					} else if ("\u589e\u5f3a_6B35".equals(child)) {
						this.loadAnimationEffects(element, node);
					} else if ("\u6548\u679c_6B40".equals(child)) {
						this.loadEffectSequence(element, node, shape);
					}
				}
			}
		}

		if (this.triggered) {
			return null;
		}

		return shape;
	}

	/**
	 * Picks the style slot and the flow for a placeholder without text of its own, then calls
	 * createEditObject. Type 0 shapes of kind 7 or special frames, and types 6 to 9, use slot 1 in
	 * the body container; types 5 and 12 without an editor use slot 10. Otherwise types 2, 14 and
	 * 18 use styleBase + 10, types 10 and 16 styleBase + 1, types 3 and 15 styleBase, types 1 and
	 * 13 styleBase + 9, and only 13 and 15 go into the main flow. Any other type, and 5 or 12 with
	 * an editor, returns without creating text. With styleBase 36, type 14 gets slot 46.
	 */
	private void applyEditMode(EditableObject shape, int slotCode, int extType) {
		int styleIndex;
		boolean inMainText;
		if (extType == 0 && (shape.getKind() == 7 || ShapeHelper.isSpecialFrame(shape)) || extType == 6 || extType == 8 || extType == 7 || extType == 9) { // choice: isSpecialFrame tests the frame object itself, as its other callers pass it
			styleIndex = 1;
			inMainText = false;
		} else if (extType != 5 && extType != 12 || shape.getEditor() != null) {
			if (extType == 14 || extType == 2 || extType == 18) {
				styleIndex = 10 + this.styleBase;
				inMainText = false;
			} else if (extType == 16 || extType == 10) {
				styleIndex = this.styleBase + 1;
				inMainText = false;
			} else if (extType == 15) {
				styleIndex = this.styleBase;
				inMainText = true;
			} else if (extType == 3) {
				styleIndex = this.styleBase;
				inMainText = false;
			} else if (extType == 13) {
				styleIndex = this.styleBase + 9;
				inMainText = true;
			} else {
				if (extType != 1) {
					return;
				}
				styleIndex = this.styleBase + 9;
				inMainText = false;
			}
		} else {
			styleIndex = 10;
			inMainText = false;
		}

		this.createEditObject(shape, styleIndex, inMainText, slotCode, extType);
	}

	/**
	 * Gives shape an empty text object with style slot styleIndex, reusing its TextObject editor
	 * or creating one; a shape whose editor is of another kind is left alone. In the main flow it
	 * adds a one-character paragraph at lastPos to the container rows, wraps the rows from
	 * activeLevel in a section element stored in table layerId and uses editor type 10. In the
	 * body container it adds the paragraph at bodyEndIndex, builds a ComposeElement over
	 * bodyStartIndex to bodyEndIndex and uses editor type 14. Both paths end with
	 * applyColorScheme(slotCode, ...) on the new element.
	 */
	private void createEditObject(EditableObject shape, int styleIndex, boolean inMainText, int slotCode, int extType) {
		SolidObjectEditor editor = shape.getEditor();
		if (editor != null && !(editor instanceof TextObject)) {
			return;
		}
		SimpleAttributeSet key = new SimpleAttributeSet(DefaultAttrs.baseAttrs);
		this.docModel.setBasedStyle(key, styleIndex);
		if (inMainText) {
			// Main-flow text continues from the saved offset, so the position is restored before
			// lastPos is used.
			this.popState();
			Object[] eles = new Object[2];
			// Java evaluates the arguments left to right, so the paragraph runs from the old
			// lastPos to the incremented one: from lastPos 100 it covers 100 to 101 and leaves
			// lastPos at 101.
			eles[0] = WpTextUtils.insertElementWithAttrs(this.document, key, this.lastPos, this.lastPos += 1L);
			this.currentPosition = this.lastPos;
			eles[1] = WpTextUtils.createTextElement(this.document, null, DefaultAttrs.TEXT_SEPARATOR);
			// The paragraph and its text go in at row defaultHeightA; the increment makes the
			// section element below end after that row.
			this.container.insertElements(this.defaultHeightA, eles);
			this.defaultHeightA++;
			ComposeElement oe2 = (ComposeElement) ElementFactory.createElementFromSource(this.document, null, this.activeLevel, this.defaultHeightA); // choice: the section element over the rows, as PModelUtil2 makes it
			this.container.setObject(this.layerId, this.elementIndex++, oe2);
			// The next section starts where this one ended, so consecutive main-flow sections
			// never share rows.
			this.activeLevel = this.defaultHeightA;
			TextObject oldEditor = (TextObject) editor;
			if (oldEditor == null) {
				shape.setEditor(new TextObject(oe2, null, this.attrBuilder, this.bodyContainer, 10));
			} else {
				oldEditor.setEditorType(10);
				oldEditor.setEditingRange(oe2, null);
			}

			this.applyColorScheme(slotCode, oe2);
		} else {
			// The offset is saved only while enabled is true, so a second body read before
			// popState keeps the first saved offset.
			if (this.enabled) {
				this.savedOffset = this.currentPosition;
			}

			// The mask -4294967296L keeps the high 32 bits of defaultMask and zeroes the low 32
			// bits.
			this.defaultMask &= -4294967296L;
			this.setReadMode(6);
			Object[] eles = new Object[2];
			if (extType == 12 && shape.getEditInfo().getType() == 5) { // choice: getElementRef is getEditInfo: the first-commit twin AbstractDocumentImporter:4530 tests ap.getEditInfo().getType() == 5 and reads getIndex() for slide 104
				((Slide) this.container.getObject(104, shape.getEditInfo().getIndex())).setHidden2(true); // the notes-prompt flag the twin AbstractDocumentImporter sets (setHidden2) and PTextTracker keeps
				// The notes prompt plus a carriage return becomes the paragraph's text, so the
				// range length is the prompt length plus 1 instead of the single separator of the
				// other branch.
				char[] chars = (SlidePromptStrings.addNotesPrompt + "\r").toCharArray(); // choice: the notes prompt, as the twin AbstractDocumentImporter:4541
				long len = chars.length;
				eles[0] = WpTextUtils.insertElementWithAttrs(this.document, key, this.lastPos, this.lastPos + len);
				eles[1] = WpTextUtils.createTextElement(this.document, null, chars);
				this.lastPos += len;
				this.currentPosition = this.lastPos;
			} else {
				eles[0] = WpTextUtils.insertElementWithAttrs(this.document, key, this.lastPos, this.lastPos += 1L);
				eles[1] = WpTextUtils.createTextElement(this.document, null, DefaultAttrs.TEXT_SEPARATOR);
				this.currentPosition = this.lastPos;
			}

			// The paragraph goes in at row bodyEndIndex; the increment makes the ComposeElement
			// below include it.
			this.bodyContainer.insertElements(this.bodyEndIndex, eles);
			++this.bodyEndIndex;
			int attrsId;
			// Only types 1, 2, 3, 5 and 10 get a pooled attribute set carrying the master flag;
			// every other type uses attribute id 0.
			if (extType != 2 && extType != 3 && extType != 1 && extType != 10 && extType != 5) {
				attrsId = 0;
			} else {
				SimpleAttributeSet set = new SimpleAttributeSet(DefaultAttrs.baseAttrs);
				this.docModel.setisMaster(set, true);
				attrsId = this.docModel.addAttrToPool(set.getAttributes(this.document), 268435468);
			}

			ComposeElement oe2 = new ComposeElement(this.bodyContainer, this.bodyStartIndex, this.bodyEndIndex, attrsId, (short) 350);
			this.bodyContainer.addElement(23, oe2);
			TextObject oldEditor = (TextObject) editor;
			if (oldEditor == null) {
				shape.setEditor(new TextObject(oe2, null, this.attrBuilder, this.bodyContainer, 14));
			} else {
				oldEditor.setEditorType(14);
				oldEditor.setEditingRange(oe2, null);
			}

			this.applyColorScheme(slotCode, oe2);
			// Moving bodyStartIndex up to bodyEndIndex makes the next body object start after this
			// one's rows.
			this.bodyStartIndex = this.bodyEndIndex;
			// Adding 4294967296L raises the high 32-bit word of defaultMask by one for each
			// finished body object.
			this.defaultMask += 4294967296L;
		}
	}

	/**
	 * Gives one queued anchored shape its text. An element with children is read as real text
	 * through dispatchEditObject; otherwise applyEditMode creates the default empty text for the
	 * placeholder type. Afterwards a TextObject editor gets its default text type from
	 * DocConvertUtil.mapKindCode, and when closed is true the bullet numbering over the editor's
	 * range is recalculated and closed is cleared. A null shape, which flushPendingObjects passes
	 * for names without a registered shape, does nothing.
	 */
	private void applyEditObject(EditableObject shape, Element ele, int slotCode) {
		if (shape == null) {
			return;
		}
		int type = shape.getPlaceholderType(); // the placeholder kind, as the twin SlideshowParser reads it for applyEditMode and mapKindCode
		if (ele != null && ele.elements().size() > 0) {
			this.dispatchEditObject(shape, ele, slotCode, type);
		} else {
			this.applyEditMode(shape, slotCode, type);
		}

		SolidObjectEditor editor = shape.getEditor();
		if (editor != null && editor instanceof TextObject) {
			TextObject textEditor = (TextObject) editor;
			textEditor.setDefaultTextType(DocConvertUtil.mapKindCode(type));
			if (this.closed) {
				ComposeElement pe = textEditor.getRange();
				if (pe != null) {
					PListHandler.recalPGBNSequence(this.document, pe.getStartOffset(this.document), pe.getEndOffset(this.document));
				}

				this.closed = false;
			}
		}
	}

	/**
	 * Placeholder types 13 to 18 are read into the main flow by loadAnchoredObject; every other
	 * type goes to the body container through loadEditableText.
	 */
	private void dispatchEditObject(EditableObject shape, Element ele, int slotCode, int type) {
		if (type != 14 && type != 13 && type != 18 && type != 17 && type != 15 && type != 16) {
			this.loadEditableText(ele, shape, slotCode, type);
		} else {
			this.loadAnchoredObject(ele, shape, slotCode, type);
		}
	}

	/**
	 * Sets the page's colour scheme from colorSchemes by name, falling back to
	 * ColorScheme.createScheme(0) when there is no map, the name is empty or it is not found, so
	 * the page always ends up with a scheme.
	 */
	private void applyColorScheme(ShapeGroup2 slide, String name) {
		ColorScheme scheme;
		if (this.colorSchemes == null || !StyleParser.hasText(name) || (scheme = this.colorSchemes.get(name)) == null) {
			scheme = ColorScheme.createScheme(0);
		}
		slide.setColorScheme(scheme);
	}

	/**
	 * Gives a master its selectable scheme list: the 12 schemes made by createScheme(0) to
	 * createScheme(11), followed by each document scheme whose first eight colours do not all
	 * match one of them. Three document schemes of which one matches a built-in give a list of 14.
	 * Without document schemes, or when every one matches, only the 12 built-ins are set.
	 * Exceptions are printed.
	 */
	private void applyColorSchemes(ObjectSetting shape) {
		try {
			ColorScheme[] rdefs = new ColorScheme[12];
			for (int i = 0; i < 12; ++i) {
				rdefs[i] = ColorScheme.createScheme(i);
			}

			if (this.colorSchemeList != null) {
				int size = this.colorSchemeList.size();
				Vector<ColorScheme> array = new Vector<>(size);
				for (int k = 0; k < size; ++k) {
					ColorScheme scheme = this.colorSchemeList.elementAt(k);
					g[] colors = scheme.getColors();
					boolean isExisted = false;
					for (int j = 0; j < 12; ++j) {
						g[] rv = rdefs[j].getColors();
						// Only slots 0 to 7 are compared, by d(), since updateStyleFlag fills
						// slots 8 to 11 from scheme defaults in every scheme.
						if (rv.length == colors.length && colors[0].d() == rv[0].d() && colors[1].d() == rv[1].d() && colors[2].d() == rv[2].d() && colors[3].d() == rv[3].d() && colors[4].d() == rv[4].d() && colors[5].d() == rv[5].d() && colors[6].d() == rv[6].d() && colors[7].d() == rv[7].d()) {
							isExisted = true;
							break;
						}
					}

					// Document schemes are not compared with each other, so two equal schemes that
					// match no built-in are both appended.
					if (!isExisted) {
						array.add(scheme);
					}
				}

				int count = array.size();
				if (count > 0) {
					ColorScheme[] all = new ColorScheme[12 + count];
					System.arraycopy(rdefs, 0, all, 0, 12);
					for (int i = 0; i < count; ++i) {
						all[i + 12] = array.elementAt(i);
					}

					shape.setBorderStyles(all);
					return;
				}
			}
			shape.setBorderStyles(rdefs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills one slide from its element. It links the master named by the master reference, or the
	 * first master when the reference is empty or unknown, and takes styleBase from it; then
	 * applies the layout, the header-footer element, the hidden and printable flags and the
	 * slide's own colour scheme. Anchors are read in a first pass and flushed with the resolved
	 * scheme index; only then are animations, notes, background and transition read in a second
	 * pass. A slide without a notes child gets setEmptyNotes(true). Exceptions are printed and end
	 * the slide where they occur.
	 */
	private void loadSlide(Slide parent, Element ele, int index) {
		try {
			String masterRef = ele.attributeValue("\u6bcd\u7248\u5f15\u7528_6B26");
			MasterPage oldMaster = null;
			if (this.masters != null && StyleParser.hasText(masterRef)) {
				oldMaster = (MasterPage) this.masters.get(masterRef);
			}

			int base;
			if (oldMaster != null) {
				parent.setMaster(oldMaster);
				base = oldMaster.getPlaceholderIndex();
			} else {
				MasterPage defaultMaster = this.pageSettings2.getMasterAt(0);
				parent.setMaster(defaultMaster);
				base = defaultMaster.getPlaceholderIndex();
			}

			// The style slots chosen for this slide's queued placeholders and its fallback
			// paragraph are offset from this value, so it must be set before the anchors are read.
			this.styleBase = base;
			String layoutRef = ele.attributeValue("\u9875\u9762\u7248\u5f0f\u5f15\u7528_6B27");
			if (StyleParser.hasText(layoutRef) && this.pageLayouts != null) {
				LayoutInfo layout = this.pageLayouts.get(layoutRef);
				if (layout != null) {
					parent.setFillStyle(layout);
				}
			}

			String elementKey = ele.attributeValue("\u9875\u7709\u9875\u811a\u5f15\u7528_6C15");
			if (StyleParser.hasText(elementKey)) {
				Element hfEle = this.slideElements.get(elementKey);
				if (hfEle != null) {
					this.loadHeaderFooter(hfEle, parent);
				}
			}

			// Only an explicit false hides the slide; a missing attribute leaves it visible.
			if ("false".equalsIgnoreCase(ele.attributeValue("\u662f\u5426\u663e\u793a_6B28"))) {
				parent.setHidden(true);
			}

			// An explicit false on this attribute calls setPrintable(true); any other value leaves
			// the slide as it is.
			if ("false".equalsIgnoreCase(ele.attributeValue("\u662f\u5426\u663e\u793a\u80cc\u666f\u5bf9\u8c61_6B2A"))) {
				parent.setPrintable(true);
			}

			String name = ele.attributeValue("\u914d\u8272\u65b9\u6848\u5f15\u7528_6C12");
			if (StyleParser.hasText(name)) {
				this.applyColorScheme(parent, name);
			}

			// Computed after applyColorScheme so a slide's own scheme takes precedence over its
			// master's.
			int styleIndex = this.resolveStyleIndex(parent);
			List list = ele.elements();
			if (list == null) {
				return;
			}

			int size = list.size();
			boolean hasBody = false;
			boolean hasTitle = false;
			boolean hasSubTitle = false;
			// Anchors with the recognised placeholder types are read with the third argument true,
			// the title-type case only while no body-type anchor has been seen. Every other
			// anchor, including those without a placeholder or a type, is read with false.
			for (int i = 0; i < size; ++i) {
				Element child = (Element) list.get(i);
				if (child != null && "\u951a\u70b9_C644".equals(child.getName())) {
					Element phEle = child.element("\u5360\u4f4d\u7b26_C626");
					if (phEle != null) {
						String type = phEle.attributeValue("\u7c7b\u578b_C627");
						if (UofConstants.placeholderTypesExt[0].equals(type)) {
							((ShapeXmlWriter) this.fieldResolver).readObject(child, parent, true);
							hasBody = true;
							continue;
						}
						if (!hasBody && UofConstants.placeholderTypesExt[17].equals(type)) {
							((ShapeXmlWriter) this.fieldResolver).readObject(child, parent, true);
							hasTitle = true;
							continue;
						}
						if (!hasBody && !hasTitle && UofConstants.placeholderTypesExt[0].equals(type)) {
							((ShapeXmlWriter) this.fieldResolver).readObject(child, parent, true);
							hasSubTitle = true;
							continue;
						}
					}
					((ShapeXmlWriter) this.fieldResolver).readObject(child, parent, false);
				}
			}

			// When no anchor was read with the true flag, an empty main-flow paragraph is appended
			// with styleBase for layout kind 0 and styleBase + 9 otherwise, so the slide still has
			// a paragraph in the main flow.
			if (!hasBody && !hasTitle && !hasSubTitle) {
				SimpleAttributeSet attrs = new SimpleAttributeSet(DefaultAttrs.baseAttrs);
				this.docModel.setBasedStyle(attrs, parent.getLayoutKind() == 0 ? this.styleBase : this.styleBase + 9);
				this.appendAttributeElement(attrs);
			}

			// Gives the shapes queued by this slide's anchors their text before the second pass,
			// so animation targets and the notes page see shapes that already have their editors.
			this.flushPendingObjects(styleIndex);
			// The same child list as the first pass; this time only the non-anchor children are
			// handled.
			size = list.size();
			boolean hasNotes = false;
			for (int i = 0; i < size; ++i) {
				Element child = (Element) list.get(i);
				if (child != null) {
					String childName = child.getName();
					if ("\u52a8\u753b_6B1A".equals(childName)) {
						this.loadSequences(child, parent);
					} else if ("\u5e7b\u706f\u7247\u5907\u6ce8_6B1D".equals(childName)) {
						// The notes page is stored at the slide's own position in table 105 and
						// sets styleBase to 9; the next slide resets it from its master.
						this.loadNotesMaster(child, parent, index);
						hasNotes = true;
					} else if ("\u80cc\u666f_6B2C".equals(childName)) {
						// The background is parsed against the shared attribute builder together
						// with the slide's current getScrollY value.
						parent.setShapeType(((ShapeXmlWriter) this.fieldResolver).parseAndLayout(child, this.attrBuilder, 268435479, parent.getScrollY())); // choice: first-commit RecordParser.3:745 pair (getScrollY/setShapeType hold the fill attribute key 19, getDocument7 the table)
					} else if ("\u5207\u6362_6B1F".equals(childName)) {
						this.loadTriggerSettings(child, parent);
					}
				}
			}

			// Only the text true, in any case, triggers the expand call; any other value leaves
			// the slide collapsed state untouched.
			if ("true".equalsIgnoreCase(ele.attributeValue("\u662f\u5426\u6298\u53e0\u663e\u793a\u5927\u7eb2_6B2B"))) {
				PModelUtil.setSlideExpand(this.pageSettings2, parent.getOpenIndex(), 0); // choice: the slide's index is the open index set from slideIndex before loadSlide (:3960), as SlideshowParser passes its slideCounter
			}

			// Without a notes child no NotesPage was built for this slide, and this flag records
			// that.
			if (!hasNotes) {
				parent.setEmptyNotes(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps a motion path shape name to an effect code from 0 to 63, comparing without case. Each
	 * listed name has its own code, while an unrecognised non-empty name gets 48, the code of
	 * vertical-figure-8; an empty or null name leaves the effect unchanged. loadMotionPath calls
	 * it for each shape child it accepts, so the last one read wins.
	 */
	private void applyShapeType(String s, TextAnimation node) {
		if (StyleParser.hasText(s)) {
			if ("octagon".equalsIgnoreCase(s)) {
				node.setEffect(0);
			} else if ("8-point-star".equalsIgnoreCase(s)) {
				node.setEffect(1);
			} else if ("equal-triangle".equalsIgnoreCase(s)) {
				node.setEffect(2);
			} else if ("football".equalsIgnoreCase(s)) {
				node.setEffect(3);
			} else if ("teardrop".equalsIgnoreCase(s)) {
				node.setEffect(4);
			} else if ("diamond".equalsIgnoreCase(s)) {
				node.setEffect(5);
			} else if ("hexagon".equalsIgnoreCase(s)) {
				node.setEffect(6);
			} else if ("6-point-star".equalsIgnoreCase(s)) {
				node.setEffect(7);
			} else if ("parallelogram".equalsIgnoreCase(s)) {
				node.setEffect(8);
			} else if ("4-point-star".equalsIgnoreCase(s)) {
				node.setEffect(9);
			} else if ("trapezoid".equalsIgnoreCase(s)) {
				node.setEffect(10);
			} else if ("pentagon".equalsIgnoreCase(s)) {
				node.setEffect(11);
			} else if ("5-point-star".equalsIgnoreCase(s)) {
				node.setEffect(12);
			} else if ("heart".equalsIgnoreCase(s)) {
				node.setEffect(13);
			} else if ("crescent-moon".equalsIgnoreCase(s)) {
				node.setEffect(14);
			} else if ("circle".equalsIgnoreCase(s)) {
				node.setEffect(15);
			} else if ("square".equalsIgnoreCase(s)) {
				node.setEffect(16);
			} else if ("right-triangle".equalsIgnoreCase(s)) {
				node.setEffect(17);
			} else if ("s-curve-1".equalsIgnoreCase(s)) {
				node.setEffect(18);
			} else if ("s-curve-2".equalsIgnoreCase(s)) {
				node.setEffect(19);
			} else if ("wave".equalsIgnoreCase(s)) {
				node.setEffect(20);
			} else if ("spring".equalsIgnoreCase(s)) {
				node.setEffect(21);
			} else if ("diagonal-up-right".equalsIgnoreCase(s)) {
				node.setEffect(22);
			} else if ("diagonal-down-right".equalsIgnoreCase(s)) {
				node.setEffect(23);
			} else if ("funnel".equalsIgnoreCase(s)) {
				node.setEffect(24);
			} else if ("spiral-right".equalsIgnoreCase(s)) {
				node.setEffect(25);
			} else if ("spiral-left".equalsIgnoreCase(s)) {
				node.setEffect(26);
			} else if ("decaying-wave".equalsIgnoreCase(s)) {
				node.setEffect(27);
			} else if ("zigzag".equalsIgnoreCase(s)) {
				node.setEffect(28);
			} else if ("up".equalsIgnoreCase(s)) {
				node.setEffect(29);
			} else if ("arc-up".equalsIgnoreCase(s)) {
				node.setEffect(30);
			} else if ("turn-up".equalsIgnoreCase(s)) {
				node.setEffect(31);
			} else if ("down".equalsIgnoreCase(s)) {
				node.setEffect(32);
			} else if ("arc-down".equalsIgnoreCase(s)) {
				node.setEffect(33);
			} else if ("stairs-down".equalsIgnoreCase(s)) {
				node.setEffect(34);
			} else if ("turn-down".equalsIgnoreCase(s)) {
				node.setEffect(35);
			} else if ("right".equalsIgnoreCase(s)) {
				node.setEffect(36);
			} else if ("bounce-right".equalsIgnoreCase(s)) {
				node.setEffect(37);
			} else if ("arc-right".equalsIgnoreCase(s)) {
				node.setEffect(38);
			} else if ("turn-up-right".equalsIgnoreCase(s)) {
				node.setEffect(39);
			} else if ("curvy-right".equalsIgnoreCase(s)) {
				node.setEffect(40);
			} else if ("turn-down-right".equalsIgnoreCase(s)) {
				node.setEffect(41);
			} else if ("left".equalsIgnoreCase(s)) {
				node.setEffect(42);
			} else if ("bounce-left".equalsIgnoreCase(s)) {
				node.setEffect(43);
			} else if ("arc-left".equalsIgnoreCase(s)) {
				node.setEffect(44);
			} else if ("curvy-left".equalsIgnoreCase(s)) {
				node.setEffect(45);
			} else if ("heartbeat".equalsIgnoreCase(s)) {
				node.setEffect(46);
			} else if ("sine-wave".equalsIgnoreCase(s)) {
				node.setEffect(47);
			} else if ("vertical-figure-8".equalsIgnoreCase(s)) {
				node.setEffect(48);
			} else if ("bean".equalsIgnoreCase(s)) {
				node.setEffect(49);
			} else if ("peanut".equalsIgnoreCase(s)) {
				node.setEffect(50);
			} else if ("pointy-star".equalsIgnoreCase(s)) {
				node.setEffect(51);
			} else if ("swoosh".equalsIgnoreCase(s)) {
				node.setEffect(52);
			} else if ("loop-de-loop".equalsIgnoreCase(s)) {
				node.setEffect(53);
			} else if ("inverted-triangle".equalsIgnoreCase(s)) {
				node.setEffect(54);
			} else if ("plus".equalsIgnoreCase(s)) {
				node.setEffect(55);
			} else if ("figure-8-four".equalsIgnoreCase(s)) {
				node.setEffect(56);
			} else if ("horizontal-figure-8".equalsIgnoreCase(s)) {
				node.setEffect(57);
			} else if ("curved-x".equalsIgnoreCase(s)) {
				node.setEffect(58);
			} else if ("curvy-star".equalsIgnoreCase(s)) {
				node.setEffect(59);
			} else if ("curved-square".equalsIgnoreCase(s)) {
				node.setEffect(60);
			} else if ("buzz-saw".equalsIgnoreCase(s)) {
				node.setEffect(61);
			} else if ("inverted-square".equalsIgnoreCase(s)) {
				node.setEffect(62);
			} else if ("neutron".equalsIgnoreCase(s)) {
				node.setEffect(63);
			} else {
				node.setEffect(48);
			}
		}
	}

	/**
	 * Collects the placeholder types of a layout's anchors, in anchor order, into an eight-slot
	 * array for LayoutInfo.setSlots. Each anchor with a non-empty type is resolved by
	 * ColorUtil.resolvePlaceholder and takes the next slot; anchors without a placeholder or type
	 * take none. Unused slots stay 0, so three typed anchors give their three types followed by
	 * five zeros. On an exception the slots are not set.
	 */
	private void readLayoutPlaceholders(Element ele, LayoutInfo obj) {
		try {
			List list = ele.elements();
			if (list == null) {
				return;
			}

			int[] array = new int[8];
			int num = 0;

			int size = list.size();
			for (int i = 0; i < size; i++) {
				Element child = (Element) list.get(i);
				if (child != null && "\u951a\u70b9_C644".equals(child.getName())) {
					Element phEle = child.element("\u5360\u4f4d\u7b26_C626");
					if (phEle != null) {
						String type = phEle.attributeValue("\u7c7b\u578b_C627");
						if (StyleParser.hasText(type)) {
							array[(num++)] = ColorUtil.resolvePlaceholder(type, 4, ""); // choice: resolvePlaceholder, the one member of the placeholder name -> type job (ShapeLoader:2275); kind 4 = slide layout
							// Stops once the eighth slot is filled, since a ninth write would run
							// past the array; any further anchors are ignored.
							if (num >= 8) {
								break;
							}
						}
					}
				}
			}

			obj.setSlots(array);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads a header-footer element either into document-wide settings, when slide is null, or
	 * onto one slide. Date and footer visibility are on unless the attribute is false; automatic
	 * update, page numbers and display on title slides need an explicit true. An automatic date
	 * format is resolved to an index and a language, a fixed date text is taken otherwise, and the
	 * footer text only when the footer is shown. A null element does nothing; exceptions are
	 * printed.
	 */
	private void loadHeaderFooter(Element ele, ShapeGroup2 slide) {
		if (ele == null) {
			return;
		}
		try {
			boolean showDate = !"false".equalsIgnoreCase(ele.attributeValue("\u662f\u5426\u663e\u793a\u65e5\u671f\u548c\u65f6\u95f4_B647"));
			boolean showFoot = !"false".equalsIgnoreCase(ele.attributeValue("\u662f\u5426\u663e\u793a\u9875\u811a_B648"));
			boolean autoUpdate = "true".equalsIgnoreCase(ele.attributeValue("\u662f\u5426\u81ea\u52a8\u66f4\u65b0\u65e5\u671f\u548c\u65f6\u95f4_B649"));
			boolean showPageNum = "true".equalsIgnoreCase(ele.attributeValue("\u662f\u5426\u663e\u793a\u5e7b\u706f\u7247\u7f16\u53f7_B64A"));
			boolean showOnTitle = "true".equalsIgnoreCase(ele.attributeValue("\u6807\u9898\u5e7b\u706f\u7247\u4e2d\u662f\u5426\u663e\u793a_B64B"));
			// Both stay 0 when the date is hidden, fixed, or its format matches neither table.
			int formatIndex = 0;
			int formatLang = 0;
			String dateText = null;
			if (showDate) {
				if (autoUpdate) {
					Element element = ele.element("\u65e5\u671f\u548c\u65f6\u95f4\u683c\u5f0f_B642");
					if (element != null) {
						String format = element.getText();
						if (StyleParser.hasText(format)) {
							// English formats use language 1, Chinese formats language 0
							int len = FieldConstantsObj.ENGLISH_DATE_TIME_FORMAT.length;
							for (int index = 0; index < len; ++index) {
								if (format.equalsIgnoreCase(FieldConstantsObj.ENGLISH_DATE_TIME_FORMAT[index])) {
									formatIndex = index;
									formatLang = 1;
									break;
								}
							}

							// Unlike endCurrentItem, a match in this table only records the index
							// and lets both values be written below, with the language staying 0.
							if (formatLang == 0) {
								len = FieldConstantsObj.CHINESE_DATE_TIME_FORMAT.length;
								int pos = format.indexOf("\u661f\u671fW");
								if (pos >= 0) {
									// The same token replacement as in endCurrentItem: text after
									// pos + 3 is kept unchanged.
									format = format.substring(0, pos) + "aaaa" + format.substring(pos + 3);
								}

								for (int index = 0; index < len; ++index) {
									if (format.equalsIgnoreCase(FieldConstantsObj.CHINESE_DATE_TIME_FORMAT[index])) {
										formatIndex = index;
										break;
									}
								}
							}
						}
					}
				} else {
					Element element = ele.element("\u65e5\u671f\u548c\u65f6\u95f4\u5b57\u7b26\u4e32_B643");
					if (element != null) {
						dateText = element.getText();
					}
				}
			}

			String footText = null;
			Element footElem;
			if (showFoot && (footElem = ele.element("\u9875\u811a_B644")) != null) {
				footText = footElem.getText();
			}

			// loadMasterSlides is the only caller passing null, and at most once per load, for the
			// first slide master whose reference resolves.
			if (slide == null) {
				this.pageSettings2.setShowDate(showDate);
				this.pageSettings2.setShowFooter(showFoot);
				this.pageSettings2.setAutoUpdateDate(autoUpdate);
				this.pageSettings2.setShowPageNumbers(showPageNum);
				// The title-slide setting exists only document-wide; the per-slide branch below
				// has no counterpart.
				this.pageSettings2.setShowOnTitleSlide(showOnTitle);
				if (showDate) {
					if (autoUpdate) {
						this.pageSettings2.setDateFormatIndex(formatIndex);
						this.pageSettings2.setDateFormatLang(formatLang);
					} else if (StyleParser.hasText(dateText)) {
						this.pageSettings2.setDateText(dateText);
					}
				}

				if (showFoot && StyleParser.hasText(footText)) {
					this.pageSettings2.setFooterKey(footText);
				}
			} else {
				// Per slide the values go to the same setters endCurrentItem uses: setEnabled for
				// the date, setClosed for the footer, setAutoFit for automatic update and
				// setRenderable for page numbers.
				slide.setEnabled(showDate);
				slide.setClosed(showFoot);
				slide.setAutoFit(autoUpdate);
				slide.setRenderable(showPageNum);
				if (showDate) {
					if (autoUpdate) {
						slide.setCharSpacing(formatIndex);
						slide.setTextSize(formatLang);
					} else if (StyleParser.hasText(dateText)) {
						slide.setDateText(dateText);
					}
				}

				if (showFoot && StyleParser.hasText(footText)) {
					slide.setFooterText(footText);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the notes page for one slide. The NotesPage is stored in table 105 at the slide's
	 * position, linked to the notes master its reference names, and filled from its anchors and
	 * background. After the queued shapes are flushed, the text range of placeholder 12, when it
	 * has a TextObject editor, becomes the slide's notes range through setComposeElement.
	 * styleBase is set to 9 for the page's styles and stays 9 after the call. Exceptions are
	 * printed.
	 */
	private void loadNotesMaster(Element ele, Slide slide, int slideKey) { // choice: its caller passes a Slide, and setComposeElement is a Slide member (twin SlideshowParser.readMasterPage(Slide ...))
		try {
			this.styleBase = 9;
			NotesPage element = new NotesPage(); // choice: a notes page is the SlidePlaceholder subclass NotesPage that holds setNotesMaster, as the twin SlideshowParser:2157 and StyleLoader:1620 build it and PptImporter/AbstractSlideView cast notes pages to it
			element.setModel(this.pageSettings2);
			element.setDocument(this.bodyContainer);
			element.setOpenIndex(slideKey);
			String masterRef = ele.attributeValue("\u5907\u6ce8\u6bcd\u7248\u5f15\u7528_6B2D");
			if (this.masters != null && this.masters.get(masterRef) != null) {
				element.setNotesMaster((BackgroundSettings) this.masters.get(masterRef));
			}

			// The page is stored before its anchors are read, so the container already holds it
			// while its shapes are created.
			this.container.setObject(105, slideKey, element);
			int styleIndex = this.resolveStyleIndex(element);
			List list = ele.elements();
			if (list == null) {
				return;
			}

			int size = list.size();
			for (int i = 0; i < size; ++i) {
				Element child = (Element) list.get(i);
				if (child != null) {
					String childName = child.getName();
					if ("\u951a\u70b9_C644".equals(childName)) {
						((ShapeXmlWriter) this.fieldResolver).readObject(child, element, false);
					} else if ("\u80cc\u666f_6B2C".equals(childName)) {
						element.setShapeType(((ShapeXmlWriter) this.fieldResolver).parseAndLayout(child, element.getDocument7(), 268435479, element.getScrollY())); // choice: first-commit RecordParser.3:745 pair (getScrollY/setShapeType hold the fill attribute key 19, getDocument7 the table)
					}
				}
			}

			// The flush comes before the placeholder lookup because flushing is where queued
			// shapes receive their TextObject editors.
			this.flushPendingObjects(styleIndex);
			// The notes body placeholder (type 12) is read as the notes body shape. Its text range
			// becomes the slide's notes range.
			EditableObject notesShape = element.getPlaceholder(12); // choice: ColorUtil.resolvePlaceholder gives "notes" on a notes page (zoom 5) type 12; twin SlideshowParser reads getPlaceholder(12), getObjectAt is the child at a position
			if (notesShape != null) {
				TextObject textObject = (TextObject) notesShape.getEditor();
				if (textObject != null) {
					slide.setComposeElement(textObject.getRange());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills a master from its element: the colour scheme its reference names, then the paragraph
	 * styles of its text style, then its anchors, flushed with the resolved scheme index, and
	 * finally background and animations. Text styles are applied under the styleBase
	 * loadMasterSlides set just before, so each master's paragraph styles land in its own slot
	 * range. Unknown children are ignored.
	 */
	private void loadLayoutSettings(Element ele, ObjectSetting obj) {
		// applyColorScheme accepts a null or empty name and falls back to scheme 0, so every
		// master gets a scheme even without this attribute.
		this.applyColorScheme(obj, ele.attributeValue("\u914d\u8272\u65b9\u6848\u5f15\u7528_6BEB"));
		String styleRef = ele.attributeValue("\u6587\u672c\u5f0f\u6837\u5f15\u7528_6BED");
		if (StyleParser.hasText(styleRef) && this.styleElements != null) {
			Element s = this.styleElements.get(styleRef);
			if (s != null) {
				// Relies on styleElements having been filled by loadTextStyles during initUnit,
				// which onProgress runs before the masters.
				this.loadParagraphStyleDefs(s);
			}
		}

		int styleIdx = this.resolveStyleIndex(obj);
		List list = ele.elements();
		if (list == null) {
			return;
		}

		int size = list.size();
		for (int i = 0; i < size; ++i) {
			Element child = (Element) list.get(i);
			if (child != null && "\u951a\u70b9_C644".equals(child.getName())) {
				((ShapeXmlWriter) this.fieldResolver).readObject(child, obj, false);
			}
		}

		this.flushPendingObjects(styleIdx);
		size = list.size();
		for (int i = 0; i < size; ++i) {
			Element element = (Element) list.get(i);
			if (element != null) {
				String childName = element.getName();
				if ("\u80cc\u666f_6B2C".equals(childName)) {
					obj.setShapeType(((ShapeXmlWriter) this.fieldResolver).parseAndLayout(element, this.attrBuilder, 268435479, obj.getScrollY())); // choice: first-commit RecordParser.3:745 pair (getScrollY/setShapeType hold the fill attribute key 19, getDocument7 the table)
				} else if ("\u52a8\u753b_6B1A".equals(childName)) {
					this.loadSequences(element, obj);
				}
			}
		}
	}

	/**
	 * Dispatches the enhancement children of a sequence by name to applyAnimationFlags,
	 * applyTextBuild and applySoundEffect, ignoring other children; exceptions are printed.
	 */
	private void loadAnimationEffects(Element ele, TextAnimation node) {
		try {
			List list = ele.elements();
			if (list == null) {
				return;
			}

			int size = list.size();
			for (int i = 0; i < size; ++i) {
				Element child = (Element) list.get(i);
				if (child != null) {
					String childName = child.getName();
					if ("\u52a8\u753b\u64ad\u653e\u540e_6B36".equals(childName)) {
						this.applyAnimationFlags(child, node);
					} else if ("\u52a8\u753b\u6587\u672c_6B3A".equals(childName)) {
						this.applyTextBuild(child, node);
					} else if ("\u58f0\u97f3_6B22".equals(childName)) {
						this.applySoundEffect(child, node);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the effect children of a sequence and records the effect class: 0 after
	 * applyEntranceEffects, 1 after applyEmphasisEffects, 2 after applyExitEffects and 3 after
	 * loadMotionPath. With several recognised children each reader writes onto the node in turn
	 * and the last one decides the class.
	 */
	private void loadEffectSequence(Element ele, TextAnimation node, EditableObject rootObj) {
		try {
			List list = ele.elements();
			if (list == null) {
				return;
			}

			// 4 is the class stored when none of the four kinds is present.
			int effectClass = 4;
			int size = list.size();
			for (int i = 0; i < size; ++i) {
				Element child = (Element) list.get(i);
				if (child != null) {
					String childName = child.getName();
					if ("\u8fdb\u5165_6B41".equals(childName)) {
						this.applyEntranceEffects(child, node);
						effectClass = 0;
					} else if ("\u5f3a\u8c03_6B07".equals(childName)) {
						this.applyEmphasisEffects(child, node);
						effectClass = 1;
					} else if ("\u9000\u51fa_6BBE".equals(childName)) {
						this.applyExitEffects(child, node);
						effectClass = 2;
					} else if ("\u52a8\u4f5c\u8def\u5f84_6BD1".equals(childName)) {
						this.loadMotionPath(child, node, rootObj);
						effectClass = 3;
					}
				}
			}

			node.setEffectType(effectClass);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends an empty paragraph with attrs to the main flow and wraps it in a new section element
	 * in table layerId, like the main-flow branch of createEditObject but with no editor. The
	 * paragraph runs from lastPos to lastPos + 1, and defaultHeightA, activeLevel and elementIndex
	 * each move on by one. loadSlide uses it when no anchor was read with the true flag.
	 */
	private void appendAttributeElement(SimpleAttributeSet attrs) {
		this.popState();
		Object[] eles = new Object[2];
		eles[0] = WpTextUtils.insertElementWithAttrs(this.document, attrs, this.lastPos, this.lastPos += 1L);
		this.currentPosition = this.lastPos;
		eles[1] = WpTextUtils.createTextElement(this.document, null, DefaultAttrs.TEXT_SEPARATOR);
		this.container.insertElements(this.defaultHeightA, eles);
		++this.defaultHeightA;
		Paragraph oe2 = ElementFactory.createElementFromSource(this.document, null, this.activeLevel, this.defaultHeightA);
		this.container.setObject(this.layerId, this.elementIndex++, oe2);
		this.activeLevel = this.defaultHeightA;
	}

	/**
	 * Sets a speed code from a speed name: very-slow to very-fast give 0 to 4, compared without
	 * case. The two literal durations 0.08s and 15.0s set speed -1 with a custom duration of 0.08
	 * or 15. Any other text, and an empty or null one, leaves the speed as it was.
	 */
	private void applySpeed(String slotCode, TextAnimation node) {
		if (StyleParser.hasText(slotCode)) {
			if ("very-slow".equalsIgnoreCase(slotCode)) {
				node.setSpeed(0);
			} else if ("slow".equalsIgnoreCase(slotCode)) {
				node.setSpeed(1);
			} else if ("medium".equalsIgnoreCase(slotCode)) {
				node.setSpeed(2);
			} else if ("fast".equalsIgnoreCase(slotCode)) {
				node.setSpeed(3);
			} else if ("very-fast".equalsIgnoreCase(slotCode)) {
				node.setSpeed(4);
			} else {
				float secs;
				if ("0.08s".equalsIgnoreCase(slotCode)) {
					node.setSpeed(-1);
					secs = 0.08F;
					node.setCustomDuration(secs);
				} else if ("15.0s".equalsIgnoreCase(slotCode)) {
					node.setSpeed(-1);
					secs = 15.0F;
					node.setCustomDuration(secs);
				}
			}
		}
	}

	/**
	 * Reads a body into the main flow for placeholder types 13 to 18. It restores the saved
	 * position, records the starting row and offset, reads the body, and wraps the new rows from
	 * activeLevel in a section element in table layerId with a type 10 editor. When
	 * ColorHelper.isBoundaryTypeB accepts the type and the body produced exactly one row of one
	 * character, the row is removed, the positions are rolled back and loadEditableText reads the
	 * body again into the body container. A null element or shape does nothing.
	 */
	private void loadAnchoredObject(Element ele, EditableObject shape, int slotCode, int elockType) {
		if (ele != null && shape != null) {
			this.popState();
			int beginIndex = this.defaultHeightA;
			long beginOffset = this.currentPosition;
			this.loadBody(ele);
			// a single empty paragraph is loaded as ordinary text instead
			if (ColorHelper.isBoundaryTypeB(elockType) && this.defaultHeightA - beginIndex == 1 && this.currentPosition - beginOffset == 1L) { // choice: the body kinds 14/16/18 among the 13-18 main-flow kinds, as the first-commit twin AbstractDocumentImporter.5:299 tests before rolling back a single paragraph and wrapping the element instead
				// Starting at row 12 and offset 500, a body that ends at row 13 and offset 501
				// takes this path and puts all three positions back to row 12 and offset 500.
				this.currentPosition = beginOffset;
				this.defaultHeightA = beginIndex;
				this.lastPos = this.currentPosition;
				// The row is deleted after the counters are restored, so beginIndex is both the
				// deleted row and the next free one.
				this.container.deleteRows(beginIndex, 1);
				this.loadEditableText(ele, shape, slotCode, elockType);
				return;
			}
			ComposeElement oe2 = (ComposeElement) ElementFactory.createElementFromSource(this.document, null, this.activeLevel, this.defaultHeightA);
			this.container.setObject(this.layerId, this.elementIndex++, oe2);
			this.activeLevel = this.defaultHeightA;
			SolidObjectEditor editor = shape.getEditor();
			if (editor != null && editor instanceof TextObject) {
				TextObject oldEditor = (TextObject) editor;
				oldEditor.setEditorType(10);
				oldEditor.setEditingRange(oe2, null);
			} else {
				shape.setEditor(new TextObject(oe2, null, this.attrBuilder, this.bodyContainer, 10));
			}

			this.applyColorScheme(slotCode, oe2);
		}
	}

	/**
	 * Reads a slide's transition element: effect, speed, sound and advance mode, each child by
	 * name and in any order. The effect is its case-insensitive position in
	 * UofConstants.transitionEffectCodes, and the speed its exact-case position in
	 * transitionSpeeds, left unchanged when not found. Exceptions are printed and stop the
	 * remaining children.
	 */
	private void loadTriggerSettings(Element ele, ShapeGroup2 slide) {
		try {
			List list = ele.elements();
			if (list == null) {
				return;
			}
			int size = list.size();
			for (int i = 0; i < size; i++) {
				Element child = (Element) list.get(i);
				if (child == null) {
					continue;
				}
				String childName = child.getName();
				if ("\u6548\u679c_6B20".equals(childName)) {
					String text = child.getText();
					int length = UofConstants.transitionEffectCodes.length; // choice: the UOF 2 names are the hyphenated tables (transitionEffectCodes, soundCodes, placeholderTypesExt)
					int effect = 0;
					for (int k = 0; k < length; k++) {
						if (UofConstants.transitionEffectCodes[k].equalsIgnoreCase(text)) {
							effect = k;
							break;
						}
					}
					// An unknown or empty effect name stores 0, the first table position.
					slide.setFillMode(effect);
				} else if ("\u901f\u5ea6_6B21".equals(childName)) {
					String text = child.getText();
					int length = UofConstants.transitionSpeeds.length;
					for (int k = 0; k < length; k++) {
						if (UofConstants.transitionSpeeds[k].equals(text)) {
							slide.setRotationStep(k);
							break;
						}
					}
				} else if ("\u58f0\u97f3_6B17".equals(childName)) {
					// Looping from ColorUtil.isTrue is stored only together with a resolved
					// predefined or custom sound.
					boolean loop = ColorUtil.isTrue(child.attributeValue("\u662f\u5426\u5faa\u73af\u64ad\u653e_C633"));
					String predefined = child.attributeValue("\u9884\u5b9a\u4e49\u58f0\u97f3_C631");
					if (StyleParser.hasText(predefined)) {
						boolean found = false;
						for (int k = 0; k < UofConstants.soundCodes.length; k++) {
							if (UofConstants.soundCodes[k].equalsIgnoreCase(predefined)) {
								slide.setShadowOffset(k);
								slide.setLoopSound(loop);
								found = true;
								break;
							}
						}
						// A matched predefined sound finishes this child; an unmatched name falls
						// through to the custom sound.
						if (found) {
							continue;
						}
					}
					String custom = child.attributeValue("\u81ea\u5b9a\u4e49\u58f0\u97f3_C632");
					if (StyleParser.hasText(custom)) {
						// A custom sound is stored as its index in uniqueNames, so the same file
						// named on several slides shares one index.
						int soundIndex = this.addSoundPath(custom);
						if (soundIndex >= 0) {
							slide.setShadowPreset(soundIndex);
							slide.setLoopSound(loop);
							continue;
						}
					}
					// Reached when neither sound resolved, including a custom name for which
					// addSoundPath returns -1; offset 0 is stored and looping is not.
					slide.setShadowOffset(0);
				} else if ("\u65b9\u5f0f_6B23".equals(childName)) {
					Element clickElem = child.element("\u5355\u51fb\u9f20\u6807_6B24");
					// Only an explicit false text in the first advance child calls
					// setVisibleFlag(false); otherwise the flag keeps its value.
					if (clickElem != null && "false".equalsIgnoreCase(clickElem.getText())) {
						slide.setVisibleFlag(false);
					}
					Element timeElem = child.element("\u65f6\u95f4\u95f4\u9694_6B25");
					if (timeElem != null) {
						String text = timeElem.getText();
						if (StyleParser.hasText(text)) {
							// The interval is multiplied by 1000 and truncated to an int, so 2.5
							// becomes 2500 and 0.0015 becomes 1; setShadowed(true) records that an
							// interval was given.
							slide.setLineMode((int) (ColorUtil.parseFloat(text) * 1000.0F));
							slide.setShadowed(true);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the after-animation setting from the first recognised child and then stops. A colour
	 * child stores its parsed colour and after-effect 1; the two hide children store 3 and 4, but
	 * only when their text is true. Children with other names are skipped; a recognised child with
	 * empty colour text or a value other than true ends the method without storing anything, so
	 * later children are never read.
	 */
	private void applyAnimationFlags(Element ele, TextAnimation node) {
		List list = ele.elements();
		if (list == null) {
			return;
		}
		int size = list.size();
		for (int i = 0; i < size; i++) {
			Element child = (Element) list.get(i);
			if (child != null) {
				String childName = child.getName();
				int afterEffect;
				if ("\u989c\u8272_6B37".equals(childName)) {
					String text = child.getText();
					if (!StyleParser.hasText(text)) {
						return;
					}
					node.setDimColorValue(ColorUtil.parseColor(text).d());
					afterEffect = 1;
				} else if ("\u662f\u5426\u64ad\u653e\u540e\u9690\u85cf_6B38".equals(childName)) {
					if (!"true".equalsIgnoreCase(child.getText())) {
						return;
					}
					afterEffect = 3;
				} else {
					if (!"\u662f\u5426\u5355\u51fb\u540e\u9690\u85cf_6B39".equals(childName)) {
						continue;
					}
					if (!"true".equalsIgnoreCase(child.getText())) {
						return;
					}
					afterEffect = 4;
				}
				node.setAfterAnimation(afterEffect);
				return;
			}
		}
	}

	/**
	 * Builds the motion path for one effect. The path data becomes a new shape from
	 * OverlayPainter.createTextShape, which takes the layout defaults and the lock flag, is set to
	 * angle 0, added as a child of the animated shape, and its id is stored on the node. Smooth
	 * start, smooth end and auto-reverse go on the node and reverse-path on the path shape, each
	 * true only for an explicit true. Each child of the shape element with one of three accepted
	 * names passes its text to applyShapeType, the last one winning.
	 */
	private void loadMotionPath(Element ele, TextAnimation node, EditableObject shape) {
		applySpeed(ele.attributeValue("\u901f\u5ea6_6B44"), node);
		String pathData = ele.attributeValue("\u8def\u5f84_6BD6");
		EditableObject path = OverlayPainter.createTextShape(this.bodyContainer, pathData, 1, 1, null, -1);
		ShapeRecordReader.applyDefaults(path, this.layoutContext); // choice: the new path shape takes the file context's default attribute rows before applyDefaultOthers, as the twin motion-path passages do at this step (SlideshowParser: applyDefaults(motionPath, getReaderHelper()); ShapeRecordParser: link(shape, context)); this loader's FileContext is layoutContext (bindStream in onProgress)
		ShapeUtil.applyDefaultOthers(path); // choice: the first-commit call here was initShape, joined to applyDefaultOthers tree-wide; SlideshowParser's twin motion-path passage calls it prepareShape
		if ("true".equalsIgnoreCase(ele.attributeValue("\u662f\u5426\u9501\u5b9a_6BD7"))) {
			path.setLocked(true);
		} else {
			path.setLocked(false);
		}
		if ("true".equalsIgnoreCase(ele.attributeValue("\u662f\u5426\u5e73\u7a33\u5f00\u59cb_6BD8"))) {
			node.setSmoothStart(true);
		} else {
			node.setSmoothStart(false);
		}
		if ("true".equalsIgnoreCase(ele.attributeValue("\u662f\u5426\u5e73\u7a33\u7ed3\u675f_6BD9"))) {
			node.setSmoothEnd(true);
		} else {
			node.setSmoothEnd(false);
		}
		if ("true".equalsIgnoreCase(ele.attributeValue("\u662f\u5426\u81ea\u52a8\u7ffb\u8f6c_6BDA"))) {
			node.setAutoReverse(true);
		} else {
			node.setAutoReverse(false);
		}
		if ("true".equalsIgnoreCase(ele.attributeValue("\u662f\u5426\u53cd\u8f6c\u8def\u5f84\u65b9\u5411_6BDC"))) {
			path.setReversePath(true);
		} else {
			path.setReversePath(false);
		}
		path.setAngle(0.0F);
		shape.addChild(path); // choice: the path becomes a child shape (table 49 id, read back by getSubObject(getPathObjectId) and removed by removeSubObject in PresentationController)
		node.setPathObjectId(path.getId());
		Element shapeElem = ele.element("\u5f62\u72b6_6BD2");
		if (shapeElem != null) {
			List list = shapeElem.elements();
			if (list == null) {
				return;
			}
			int size = list.size();
			for (int i = 0; i < size; i++) {
				Element child = (Element) list.get(i);
				if (child != null) {
					String childName = child.getName();
					if ("\u57fa\u672c_6BD3".equals(childName) || "\u76f4\u7ebf\u548c\u66f2\u7ebf_6BD4".equals(childName)
							|| "\u7279\u6b8a_6BD5".equals(childName)) {
						applyShapeType(child.getText(), node);
					}
				}
			}
		}
	}

	/**
	 * Reads a sequence's timing: start event, delay, repeat, rewind and trigger. The event gives
	 * direction 1 or 2 for the second and third entries of animationTriggers and 0 otherwise; the
	 * delay is parsed as a float when present. A trigger reference naming a known shape files the
	 * node under that shape's id and sets triggered, which makes loadAnimationTarget leave it out
	 * of the ordinary sequence. Exceptions are printed and stop at the failing step.
	 */
	private void loadTiming(Element ele, TextAnimation node, ShapeGroup2 slide) {
		try {
			String event = ele.attributeValue("\u4e8b\u4ef6_6B2F");
			if (UofConstants.animationTriggers[1].equalsIgnoreCase(event)) { // choice: timing events, repeats and text builds read as animationTriggers, animationRepeatCounts, textBuildModes, paragraphBuildModes
				node.setDirection(1);
			} else if (UofConstants.animationTriggers[2].equalsIgnoreCase(event)) {
				node.setDirection(2);
			} else {
				node.setDirection(0);
			}

			String delay = ele.attributeValue("\u5ef6\u65f6_6B30");
			if (StyleParser.hasText(delay)) {
				node.setDelay(ColorUtil.parseFloat(delay));
			}

			// Repeat codes: the second entry of animationRepeatCounts gives 1, the third keeps 2,
			// the fourth to eighth give 3 to 7, and anything else, a missing attribute included,
			// gives 0.
			int repeat = 2;
			String repeatValue = ele.attributeValue("\u91cd\u590d_6B32");
			if (UofConstants.animationRepeatCounts[1].equalsIgnoreCase(repeatValue)) {
				repeat = 1;
			} else if (!UofConstants.animationRepeatCounts[2].equalsIgnoreCase(repeatValue)) {
				if (UofConstants.animationRepeatCounts[3].equalsIgnoreCase(repeatValue)) {
					repeat = 3;
				} else if (UofConstants.animationRepeatCounts[4].equalsIgnoreCase(repeatValue)) {
					repeat = 4;
				} else if (UofConstants.animationRepeatCounts[5].equalsIgnoreCase(repeatValue)) {
					repeat = 5;
				} else if (UofConstants.animationRepeatCounts[6].equalsIgnoreCase(repeatValue)) {
					repeat = 6;
				} else if (UofConstants.animationRepeatCounts[7].equalsIgnoreCase(repeatValue)) {
					repeat = 7;
				} else {
					repeat = 0;
				}
			}
			node.setRepeatType(repeat);

			// This comparison is case-sensitive, unlike most flags in this class, so only a
			// lower-case true sets rewind.
			if ("true".equals(ele.attributeValue("\u662f\u5426\u56de\u5377_6B33"))) {
				node.setRewind(true);
			} else {
				node.setRewind(false);
			}

			String triggerRef = ele.attributeValue("\u89e6\u53d1\u5bf9\u8c61\u5f15\u7528_6B34");
			if (StyleParser.hasText(triggerRef) && this.fieldResolver.shapesByName != null) {
				EditableObject trigger = this.fieldResolver.shapesByName.get(triggerRef);
				if (trigger != null) {
					int objId = trigger.getId();
					// The effect's target id is copied into its trigger slot before the node is filed
					// under the trigger shape's id.
					node.setSourceId(node.getNodeId());
					slide.addEffect(objId, node); // choice: files the effect under the trigger shape's id, as PresentationController files click-triggered effects (GroupEditor.insertShape -> addEffect)
					this.triggered = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Collects style flags for an emphasis effect from the character style named by slotCode in
	 * styleElements. The first two flag children add 1 and 2 when their text is true; the third
	 * adds 4 whenever it is present, whatever its text. A style with all three gives 7, one with
	 * the first and third 5. Nothing happens when styleElements is null, the name is unknown or
	 * the style has no child list.
	 */
	private void applyTextEmphasis(String slotCode, TextAnimation node) {
		if (this.styleElements != null) {
			Element s = this.styleElements.get(slotCode);
			if (s != null) {
				List list = s.elements();
				if (list == null) {
					return;
				}

				int flags = 0;
				int size = list.size();
				for (int i = 0; i < size; ++i) {
					Element element = (Element) list.get(i);
					if (element != null) {
						String childName = element.getName();
						if ("\u662f\u5426\u7c97\u4f53_4130".equals(childName)) {
							if ("true".equalsIgnoreCase(element.getText())) {
								flags |= 1;
							}
						} else if ("\u662f\u5426\u659c\u4f53_4131".equals(childName)) {
							if ("true".equalsIgnoreCase(element.getText())) {
								flags |= 2;
							}
						} else if ("\u4e0b\u5212\u7ebf_4136".equals(childName)) {
							flags |= 4;
						}
					}
				}

				node.addHighlightFlags(flags);
			}
		}
	}

	/**
	 * Reads a page's animation sequences into one ShapeGroup. Each sequence child becomes a
	 * TextAnimation through loadAnimationTarget, and each non-null target is appended under its
	 * shape id in file order. A non-empty group is inserted as a single row at bodyEndIndex of the
	 * body container and its row becomes the page's link id; an empty group leaves the container
	 * and the link id untouched. Exceptions are printed.
	 */
	private void loadSequences(Element ele, ShapeGroup2 slide) {
		try {
			List list = ele.elements();
			if (list == null) {
				return;
			}

			Vector<Object> objs = new Vector<>();
			ShapeGroup gh = new ShapeGroup(this.bodyContainer);
			int size = list.size();
			for (int i = 0; i < size; ++i) {
				Element child = (Element) list.get(i);
				if (child != null && "\u5e8f\u5217_6B1B".equals(child.getName())) {
					TextAnimation node = new TextAnimation(this.bodyContainer);
					EditableObject shape = this.loadAnimationTarget(child, node, slide);
					if (shape != null) {
						gh.insertShapeAt(shape.getId(), node, gh.shapeCount(), false);
					}
				}
			}

			if (gh.shapeCount() > 0) {
				objs.add(gh);
				Object[] eles = objs.toArray();
				this.bodyContainer.insertElements(this.bodyEndIndex, eles);
				// The index is recorded before bodyEndIndex advances, so it points at the group just
				// inserted.
				slide.setLinkId(this.bodyEndIndex); // choice: the row of the page's animation groups is its link id (16070), which GroupEditor.getGroup reads; first-commit twins BlockView.2:610 and ColorRegistry.2:214 (setRow, setLinkId, index++)
				++this.bodyEndIndex;
				// bodyStartIndex follows so the next body text range does not include the group
				// row.
				this.bodyStartIndex = this.bodyEndIndex;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads an effect's text build settings. The send mode matches the first three entries of
	 * textBuildModes to word modes 0 to 2, and an interval enables the text delay and stores its
	 * value as the word delay percent. The background and reverse-order flags are true only for an
	 * explicit true. The combined-text value sets the build level to its position in
	 * paragraphBuildModes, replacing the level loadAnimationTarget chose before the children were
	 * read.
	 */
	private void applyTextBuild(Element ele, TextAnimation node) {
		String e = ele.attributeValue("\u53d1\u9001_6B3B");
		if (StyleParser.hasText(e)) {
			if (UofConstants.textBuildModes[0].equalsIgnoreCase(e)) {
				node.setWordMode(0);
			} else if (UofConstants.textBuildModes[1].equalsIgnoreCase(e)) {
				node.setWordMode(1);
			} else if (UofConstants.textBuildModes[2].equalsIgnoreCase(e)) {
				node.setWordMode(2);
			}
		}

		e = ele.attributeValue("\u95f4\u9694_6B3C");
		if (StyleParser.hasText(e)) {
			node.setTextDelayEnabled(true); // choice: the twin UOF build reader SlideshowParser:543 marks the interval with setTextDelayEnabled(true) before setWordDelayPercent
			node.setWordDelayPercent(ColorUtil.parseFloat(e));
		}

		e = ele.attributeValue("\u662f\u5426\u4f7f\u7528\u52a8\u753b\u5f62\u72b6_6B3D");
		if ("true".equalsIgnoreCase(e)) {
			node.setAnimateBackground(true);
		} else {
			node.setAnimateBackground(false);
		}

		e = ele.attributeValue("\u662f\u5426\u4f7f\u7528\u76f8\u53cd\u987a\u5e8f_6B3E");
		if ("true".equalsIgnoreCase(e)) {
			node.setReverseOrder(true);
		} else {
			node.setReverseOrder(false);
		}

		e = ele.attributeValue("\u7ec4\u5408\u6587\u672c_6B3F");
		if (StyleParser.hasText(e)) {
			int len = UofConstants.paragraphBuildModes.length;
			// The whole table is scanned and each match overwrites the level; a text that matches
			// nothing keeps the level from loadAnimationTarget.
			for (int index = 0; index < len; ++index) {
				if (UofConstants.paragraphBuildModes[index].equalsIgnoreCase(e)) {
					node.setBuildLevel(index);
				}
			}
		}
	}

	/**
	 * Maps a layout type name from UofConstants.LAYOUT_TYPES to the code passed to setLayoutType.
	 * Most names share 1 or 8; the first name gives 0, the second 7, the sixth 17, the seventh 16
	 * and the nineteenth 18. A missing or empty name gives 16 and any unlisted one 1.
	 */
	private int recordPosition(String posValue) {
		if (!StyleParser.hasText(posValue)) {
			return 16;
		} else if (UofConstants.LAYOUT_TYPES[0].equalsIgnoreCase(posValue)) {
			return 0;
		} else if (UofConstants.LAYOUT_TYPES[1].equalsIgnoreCase(posValue)) {
			return 7;
		} else if (UofConstants.LAYOUT_TYPES[2].equalsIgnoreCase(posValue)) {
			return 1;
		} else if (UofConstants.LAYOUT_TYPES[3].equalsIgnoreCase(posValue)) {
			return 8;
		} else if (UofConstants.LAYOUT_TYPES[4].equalsIgnoreCase(posValue)) {
			return 1;
		} else if (UofConstants.LAYOUT_TYPES[5].equalsIgnoreCase(posValue)) {
			return 17;
		} else if (UofConstants.LAYOUT_TYPES[6].equalsIgnoreCase(posValue)) {
			return 16;
		} else if (UofConstants.LAYOUT_TYPES[7].equalsIgnoreCase(posValue)) {
			return 1;
		} else if (UofConstants.LAYOUT_TYPES[8].equalsIgnoreCase(posValue)) {
			return 8;
		} else if (UofConstants.LAYOUT_TYPES[9].equalsIgnoreCase(posValue)) {
			return 8;
		} else if (UofConstants.LAYOUT_TYPES[10].equalsIgnoreCase(posValue)) {
			return 8;
		} else if (UofConstants.LAYOUT_TYPES[11].equalsIgnoreCase(posValue)) {
			return 8;
		} else if (UofConstants.LAYOUT_TYPES[12].equalsIgnoreCase(posValue)) {
			return 1;
		} else if (UofConstants.LAYOUT_TYPES[13].equalsIgnoreCase(posValue)) {
			return 1;
		} else if (UofConstants.LAYOUT_TYPES[14].equalsIgnoreCase(posValue)) {
			return 8;
		} else if (UofConstants.LAYOUT_TYPES[15].equalsIgnoreCase(posValue)) {
			return 8;
		} else if (UofConstants.LAYOUT_TYPES[16].equalsIgnoreCase(posValue)) {
			return 8;
		} else if (UofConstants.LAYOUT_TYPES[17].equalsIgnoreCase(posValue)) {
			return 8;
		} else if (UofConstants.LAYOUT_TYPES[18].equalsIgnoreCase(posValue)) {
			return 18;
		} else {
			UofConstants.LAYOUT_TYPES[19].equalsIgnoreCase(posValue);
			return 1;
		}
	}

	/**
	 * Sets an effect's sound. A predefined name gives its position in UofConstants.soundCodes as
	 * the sound id. Otherwise a custom name is registered through addSoundPath and stored as the
	 * custom sound with id -1; no custom name, or one addSoundPath rejects, gives id 0. An unknown
	 * predefined name falls through to the custom attribute.
	 */
	private void applySoundEffect(Element ele, TextAnimation node) {
		String e = ele.attributeValue("\u9884\u5b9a\u4e49\u58f0\u97f3_C631");
		if (StyleParser.hasText(e)) {
			for (int i = 0; i < UofConstants.soundCodes.length; ++i) {
				if (UofConstants.soundCodes[i].equalsIgnoreCase(e)) {
					node.setSoundId(i);
					return;
				}
			}
		}

		String text = ele.attributeValue("\u81ea\u5b9a\u4e49\u58f0\u97f3_C632");
		if (!StyleParser.hasText(text)) {
			node.setSoundId(0);
		} else {
			int i = this.addSoundPath(text);
			if (i >= 0) {
				node.setCustomSound(i);
				node.setSoundId(-1);
			} else {
				node.setSoundId(0);
			}
		}
	}

	/**
	 * Maps a master type name to 0 to 3 by its position in UofConstants.presentationViewTypes, -1
	 * for an unknown name. A null name gives 1, the same as the second entry, so a master element
	 * without a type attribute is treated as type 1 by loadMasterSlides.
	 */
	private int mapLayoutIndex(String type) {
		return !UofConstants.presentationViewTypes[0].equals(type) ? (!UofConstants.presentationViewTypes[1].equals(type) && type != null ? (UofConstants.presentationViewTypes[2].equals(type) ? 2 : (UofConstants.presentationViewTypes[3].equals(type) ? 3 : -1)) : 1) : 0; // choice: the master kinds slide, title, handout, notes (presentationViewTypes)
	}

	/**
	 * Gives the shapes queued by the shape reader since the last flush their text, in queue order,
	 * passing each shape and its stored element to applyEditObject with loadTarget as the scheme
	 * code. The name list and element map are cleared afterwards, so each page's flush sees only
	 * its own shapes. Nothing happens without a resolver, a shape map, or either collection.
	 */
	private void flushPendingObjects(int loadTarget) {
		if (this.fieldResolver != null && this.fieldResolver.shapesByName != null) {
			Vector<String> names = ((ShapeXmlWriter) this.fieldResolver).registerShape();
			HashMap<String, Element> elements = this.fieldResolver.getShapeElements();
			if (names != null && elements != null) {
				this.currentStyleIndex = loadTarget;
				int size = names.size();
				for (int index = 0; index < size; ++index) {
					String name = names.get(index);
					if (name != null) {
						this.applyEditObject(this.fieldResolver.shapesByName.get(name), elements.get(name), loadTarget);
					}
				}

				names.clear();
				elements.clear();
			}
		}
	}

	/**
	 * Dispatches the four entrance families to their readers. Their codes share one range:
	 * applyBasicEntrance uses 0 to 18, applyGradientEffects 19 to 22, applyTransformEffects 23 to
	 * 34 and applyFancyEffects 35 to 51. Each child overwrites the node's effect, so the last
	 * family present decides it.
	 */
	private void applyEntranceEffects(Element ele, TextAnimation node) {
		List list = ele.elements();
		if (list == null) {
			return;
		}

		int size = list.size();
		for (int i = 0; i < size; ++i) {
			Element child = (Element) list.get(i);
			if (child != null) {
				String childName = child.getName();
				if ("\u57fa\u672c\u578b_6B42".equals(childName)) {
					this.applyBasicEntrance(child, node);
				} else if ("\u7ec6\u5fae\u578b_6B66".equals(childName)) {
					this.applyGradientEffects(child, node);
				} else if ("\u6e29\u548c\u578b_6B6D".equals(childName)) {
					this.applyTransformEffects(child, node);
				} else if ("\u534e\u4e3d\u578b_6B7C".equals(childName)) {
					this.applyFancyEffects(child, node);
				}
			}
		}
	}

	/**
	 * Registers a sound file name and returns its index in uniqueNames, or -1 when
	 * fieldResolver.loadText gives no text. A resolved name already listed returns its first
	 * index, so registering a, b and a again yields 0, 1 and 0. The list is created on first use
	 * and exported through setSlideNames at the end of onProgress.
	 */
	private int addSoundPath(String name) {
		String uniqueName = this.fieldResolver.loadText(name);
		if (StyleParser.hasText(uniqueName)) {
			if (this.uniqueNames == null) {
				this.uniqueNames = new Vector<>();
			}

			if (!this.uniqueNames.contains(uniqueName)) {
				this.uniqueNames.add(uniqueName);
				return this.uniqueNames.size() - 1;
			}
			return this.uniqueNames.indexOf(uniqueName);
		}

		return -1;
	}

	/**
	 * Reads the first entrance family: each recognised child sets a code from 0 to 18 and most
	 * also a speed and a direction. Directions come from the first four or eight entries of
	 * UofConstants.DIRECTIONS or from literal names such as in and out, across and down, or spoke
	 * counts. An unrecognised direction leaves the node's direction unchanged, except for codes 0
	 * and 15, which store 0. A child with an unknown name sets code 0, and with several children
	 * the last wins.
	 */
	private void applyBasicEntrance(Element ele, TextAnimation node) {
		List list = ele.elements();
		if (list == null) {
			return;
		}

		int selOffset = 0;
		int size = list.size();
		for (int i = 0; i < size; ++i) {
			Element child = (Element) list.get(i);
			if (child == null) {
				continue;
			}
			String childName = child.getName();
			String dir;
			if ("\u767e\u53f6\u7a97_6B43".equals(childName)) {
				node.setEffect(0);
				applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
				dir = child.attributeValue("\u65b9\u5411_6B45");
				// Only vertical, in any case, gives direction 1; any other or missing value gives
				// 0.
				if (StyleParser.hasText(dir) && "vertical".equalsIgnoreCase(dir)) {
					selOffset = 1;
				} else {
					selOffset = 0;
				}

				node.setDirection(selOffset);
			} else if ("\u64e6\u9664_6B57".equals(childName)) {
				node.setEffect(1);
				applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
				dir = child.attributeValue("\u65b9\u5411_6B58");
				if (StyleParser.hasText(dir)) {
					if (UofConstants.DIRECTIONS[0].equalsIgnoreCase(dir)) {
						selOffset = 0;
						node.setDirection(selOffset);
					} else if (UofConstants.DIRECTIONS[1].equalsIgnoreCase(dir)) {
						selOffset = 1;
						node.setDirection(selOffset);
					} else if (UofConstants.DIRECTIONS[2].equalsIgnoreCase(dir)) {
						selOffset = 2;
						node.setDirection(selOffset);
					} else if (UofConstants.DIRECTIONS[3].equalsIgnoreCase(dir)) {
						selOffset = 3;
						node.setDirection(selOffset);
					}
				}
			} else if ("\u51fa\u73b0_6B46".equals(childName)) {
				// Code 2 reads neither speed nor direction.
				node.setEffect(2);
			} else if ("\u98de\u5165_6B59".equals(childName)) {
				// Code 3 takes eight directions: DIRECTIONS entries 0 to 7 give 0 to 7.
				node.setEffect(3);
				applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
				dir = child.attributeValue("\u65b9\u5411_6B5A");
				if (StyleParser.hasText(dir)) {
					if (UofConstants.DIRECTIONS[0].equalsIgnoreCase(dir)) {
						selOffset = 0;
						node.setDirection(selOffset);
					} else if (UofConstants.DIRECTIONS[1].equalsIgnoreCase(dir)) {
						selOffset = 1;
						node.setDirection(selOffset);
					} else if (UofConstants.DIRECTIONS[2].equalsIgnoreCase(dir)) {
						selOffset = 2;
						node.setDirection(selOffset);
					} else if (UofConstants.DIRECTIONS[3].equalsIgnoreCase(dir)) {
						selOffset = 3;
						node.setDirection(selOffset);
					} else if (UofConstants.DIRECTIONS[4].equalsIgnoreCase(dir)) {
						selOffset = 4;
						node.setDirection(selOffset);
					} else if (UofConstants.DIRECTIONS[5].equalsIgnoreCase(dir)) {
						selOffset = 5;
						node.setDirection(selOffset);
					} else if (UofConstants.DIRECTIONS[6].equalsIgnoreCase(dir)) {
						selOffset = 6;
						node.setDirection(selOffset);
					} else if (UofConstants.DIRECTIONS[7].equalsIgnoreCase(dir)) {
						selOffset = 7;
						node.setDirection(selOffset);
					}
				}
			} else if ("\u76d2\u72b6_6B47".equals(childName)) {
				node.setEffect(4);
				applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
				dir = child.attributeValue("\u65b9\u5411_6B48");
				if (StyleParser.hasText(dir)) {
					if ("in".equalsIgnoreCase(dir)) {
						selOffset = 0;
						node.setDirection(selOffset);
					} else if ("out".equalsIgnoreCase(dir)) {
						selOffset = 1;
						node.setDirection(selOffset);
					}
				}
			} else if ("\u7f13\u6162\u8fdb\u5165_6B5B".equals(childName)) {
				node.setEffect(5);
				applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
				dir = child.attributeValue("\u65b9\u5411_6B58");
				if (StyleParser.hasText(dir)) {
					if (UofConstants.DIRECTIONS[0].equalsIgnoreCase(dir)) {
						selOffset = 0;
						node.setDirection(selOffset);
					} else if (UofConstants.DIRECTIONS[1].equalsIgnoreCase(dir)) {
						selOffset = 1;
						node.setDirection(selOffset);
					} else if (UofConstants.DIRECTIONS[2].equalsIgnoreCase(dir)) {
						selOffset = 2;
						node.setDirection(selOffset);
					} else if (UofConstants.DIRECTIONS[3].equalsIgnoreCase(dir)) {
						selOffset = 3;
						node.setDirection(selOffset);
					}
				}
			} else if ("\u9636\u68af\u72b6_6B49".equals(childName)) {
				node.setEffect(6);
				applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
				dir = child.attributeValue("\u65b9\u5411_6B4A");
				if (StyleParser.hasText(dir)) {
					if ("left-down".equalsIgnoreCase(dir)) {
						selOffset = 0;
						node.setDirection(selOffset);
					} else if ("left-up".equalsIgnoreCase(dir)) {
						selOffset = 1;
						node.setDirection(selOffset);
					} else if ("right-down".equalsIgnoreCase(dir)) {
						selOffset = 2;
						node.setDirection(selOffset);
					} else if ("right-up".equalsIgnoreCase(dir)) {
						selOffset = 3;
						node.setDirection(selOffset);
					}
				}
			} else if ("\u83f1\u5f62_6B5D".equals(childName)) {
				node.setEffect(7);
				applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
				dir = child.attributeValue("\u65b9\u5411_6B48");
				if (StyleParser.hasText(dir)) {
					if ("in".equalsIgnoreCase(dir)) {
						selOffset = 0;
						node.setDirection(selOffset);
					} else if ("out".equalsIgnoreCase(dir)) {
						selOffset = 1;
						node.setDirection(selOffset);
					}
				}
			} else if ("\u8f6e\u5b50_6B4B".equals(childName)) {
				node.setEffect(8);
				applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
				dir = child.attributeValue("\u8f6e\u8f90_6B4D");
				if (StyleParser.hasText(dir)) {
					// Spoke counts 1, 2, 3, 4 and 8 become directions 0 to 4; any other count,
					// such as 5, changes nothing.
					if ("1".equalsIgnoreCase(dir)) {
						selOffset = 0;
						node.setDirection(selOffset);
					} else if ("2".equalsIgnoreCase(dir)) {
						selOffset = 1;
						node.setDirection(selOffset);
					} else if ("3".equalsIgnoreCase(dir)) {
						selOffset = 2;
						node.setDirection(selOffset);
					} else if ("4".equalsIgnoreCase(dir)) {
						selOffset = 3;
						node.setDirection(selOffset);
					} else if ("8".equalsIgnoreCase(dir)) {
						selOffset = 4;
						node.setDirection(selOffset);
					}
				}
			} else if ("\u5288\u88c2_6B5E".equals(childName)) {
				node.setEffect(9);
				applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
				dir = child.attributeValue("\u65b9\u5411_6B5F");
				if (StyleParser.hasText(dir)) {
					if ("horizontal-in".equalsIgnoreCase(dir)) {
						selOffset = 0;
						node.setDirection(selOffset);
					} else if ("vertical-in".equalsIgnoreCase(dir)) {
						selOffset = 1;
						node.setDirection(selOffset);
					} else if ("horizontal-out".equalsIgnoreCase(dir)) {
						selOffset = 2;
						node.setDirection(selOffset);
					} else if ("vertical-out".equalsIgnoreCase(dir)) {
						selOffset = 3;
						node.setDirection(selOffset);
					}
				}
			} else if ("\u68cb\u76d8_6B4E".equals(childName)) {
				node.setEffect(10);
				applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
				dir = child.attributeValue("\u65b9\u5411_6B50");
				if (StyleParser.hasText(dir)) {
					if ("across".equalsIgnoreCase(dir)) {
						selOffset = 0;
						node.setDirection(selOffset);
					} else if ("down".equalsIgnoreCase(dir)) {
						selOffset = 1;
						node.setDirection(selOffset);
					}
				}
			} else if ("\u5207\u5165_6B60".equals(childName)) {
				node.setEffect(11);
				applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
				dir = child.attributeValue("\u65b9\u5411_6B58");
				if (StyleParser.hasText(dir)) {
					if (UofConstants.DIRECTIONS[0].equalsIgnoreCase(dir)) {
						selOffset = 0;
						node.setDirection(selOffset);
					} else if (UofConstants.DIRECTIONS[1].equalsIgnoreCase(dir)) {
						selOffset = 1;
						node.setDirection(selOffset);
					} else if (UofConstants.DIRECTIONS[2].equalsIgnoreCase(dir)) {
						selOffset = 2;
						node.setDirection(selOffset);
					} else if (UofConstants.DIRECTIONS[3].equalsIgnoreCase(dir)) {
						selOffset = 3;
						node.setDirection(selOffset);
					}
				}
			} else if ("\u95ea\u70c1\u4e00\u6b21_6B51".equals(childName)) {
				node.setEffect(12);
				applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
			} else if ("\u6247\u5f62\u5c55\u5f00_6B61".equals(childName)) {
				node.setEffect(13);
				applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
			} else if ("\u5341\u5b57\u5f62\u6269\u5c55_6B53".equals(childName)) {
				node.setEffect(14);
				applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
				dir = child.attributeValue("\u65b9\u5411_6B48");
				if (StyleParser.hasText(dir)) {
					if ("in".equalsIgnoreCase(dir)) {
						selOffset = 0;
						node.setDirection(selOffset);
					} else if ("out".equalsIgnoreCase(dir)) {
						selOffset = 1;
						node.setDirection(selOffset);
					}
				}
			} else if ("\u968f\u673a\u7ebf\u6761_6B62".equals(childName)) {
				node.setEffect(15);
				applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
				dir = child.attributeValue("\u65b9\u5411_6B45");
				if (StyleParser.hasText(dir) && "vertical".equalsIgnoreCase(dir)) {
					selOffset = 1;
				} else {
					selOffset = 0;
				}

				node.setDirection(selOffset);
			} else if ("\u968f\u673a\u6548\u679c_6B55".equals(childName)) {
				// Code 16 reads neither speed nor direction.
				node.setEffect(16);
			} else if ("\u5411\u5185\u6eb6\u89e3_6B64".equals(childName)) {
				node.setEffect(17);
				applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
			} else if ("\u5706\u5f62\u6269\u5c55_6B56".equals(childName)) {
				node.setEffect(18);
				applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
				dir = child.attributeValue("\u65b9\u5411_6B48");
				if (StyleParser.hasText(dir)) {
					if ("in".equalsIgnoreCase(dir)) {
						selOffset = 0;
						node.setDirection(selOffset);
					} else if ("out".equalsIgnoreCase(dir)) {
						selOffset = 1;
						node.setDirection(selOffset);
					}
				}
			} else {
				// An unrecognised child still overwrites the effect, with 0.
				node.setEffect(0);
			}
		}
	}

	/**
	 * Maps a duration text to a code 0 to 6: 5.0, 3.0, 2.0, 1.0 and 0.5 give 0 to 4, the two until
	 * names 5 and 6, and anything else 6. The comparison is exact, so 5 or 5.00 also map to 6.
	 */
	private int mapTiming(String value) {
		int index;
		if ("5.0".equals(value)) {
			index = 0;
		} else if ("3.0".equals(value)) {
			index = 1;
		} else if ("2.0".equals(value)) {
			index = 2;
		} else if ("1.0".equals(value)) {
			index = 3;
		} else if ("0.5".equals(value)) {
			index = 4;
		} else if ("until-next-click".equals(value)) {
			index = 5;
		} else if ("until-end-of-slide".equals(value)) {
			index = 6;
		} else {
			index = 6;
		}

		return index;
	}

	/**
	 * Reads the second entrance family, codes 19 to 22, each with a speed. An unknown child sets
	 * 19 and skips the speed; the last child read decides the effect.
	 */
	private void applyGradientEffects(Element ele, TextAnimation node) {
		List list = ele.elements();
		if (list == null) {
			return;
		}

		int size = list.size();
		for (int i = 0; i < size; ++i) {
			Element child = (Element) list.get(i);
			if (child != null) {
				String childName = child.getName();
				if ("\u6e10\u53d8_6B67".equals(childName)) {
					node.setEffect(19);
				} else if ("\u6e10\u53d8\u5f0f\u56de\u65cb_6B69".equals(childName)) {
					node.setEffect(20);
				} else if ("\u6e10\u53d8\u5f0f\u7f29\u653e_6B6A".equals(childName)) {
					node.setEffect(21);
				} else if ("\u5c55\u5f00_6B6B".equals(childName)) {
					node.setEffect(22);
				} else {
					node.setEffect(19);
					continue;
				}

				applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
			}
		}
	}

	/**
	 * Reads the third entrance family, codes 23 to 34. Most children take only the shared speed
	 * call after the chain; codes 27 and 29 read their speed and direction themselves and skip it.
	 * An unknown child sets 23 without a speed.
	 */
	private void applyTransformEffects(Element ele, TextAnimation node) {
		List list = ele.elements();
		if (list == null) {
			return;
		}

		int size = list.size();
		for (int i = 0; i < size; ++i) {
			Element child = (Element) list.get(i);
			if (child != null) {
				String childName = child.getName();
				if ("\u7ffb\u8f6c\u65f6\u7531\u8fdc\u53ca\u8fd1_6B6E".equals(childName)) {
					node.setEffect(23);
				} else if ("\u56de\u65cb_6B75".equals(childName)) {
					node.setEffect(24);
				} else if ("\u6e10\u5165_6B6F".equals(childName)) {
					node.setEffect(25);
				} else if ("\u4e0a\u5347_6B76".equals(childName)) {
					node.setEffect(26);
				} else if ("\u4f38\u5c55_6B70".equals(childName)) {
					node.setEffect(27);
					applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
					// Five directions, across, from-bottom, from-left, from-right and from-top,
					// give 0 to 4.
					String dir = child.attributeValue("\u65b9\u5411_6B71");
					if (StyleParser.hasText(dir)) {
						if ("across".equalsIgnoreCase(dir)) {
							node.setDirection(0);
						} else if ("from-bottom".equalsIgnoreCase(dir)) {
							node.setDirection(1);
						} else if ("from-left".equalsIgnoreCase(dir)) {
							node.setDirection(2);
						} else if ("from-right".equalsIgnoreCase(dir)) {
							node.setDirection(3);
						} else if ("from-top".equalsIgnoreCase(dir)) {
							node.setDirection(4);
						}
					}
					continue;
				} else if ("\u5347\u8d77_6B77".equals(childName)) {
					node.setEffect(28);
				} else if ("\u7f29\u653e_6B72".equals(childName)) {
					node.setEffect(29);
					applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
					// Six directions, in, in-from-screen-center, in-slightly, out,
					// out-from-screen-bottom and out-slightly, give 0 to 5.
					String dir = child.attributeValue("\u65b9\u5411_6B73");
					if (StyleParser.hasText(dir)) {
						if ("in".equalsIgnoreCase(dir)) {
							node.setDirection(0);
						} else if ("in-from-screen-center".equalsIgnoreCase(dir)) {
							node.setDirection(1);
						} else if ("in-slightly".equalsIgnoreCase(dir)) {
							node.setDirection(2);
						} else if ("out".equalsIgnoreCase(dir)) {
							node.setDirection(3);
						} else if ("out-from-screen-bottom".equalsIgnoreCase(dir)) {
							node.setDirection(4);
						} else if ("out-slightly".equalsIgnoreCase(dir)) {
							node.setDirection(5);
						}
					}
					continue;
				} else if ("\u4e0b\u964d_6B78".equals(childName)) {
					node.setEffect(30);
				} else if ("\u538b\u7f29_6B74".equals(childName)) {
					node.setEffect(31);
				} else if ("\u989c\u8272\u6253\u5b57\u673a_6B79".equals(childName)) {
					node.setEffect(32);
				} else if ("\u5c55\u5f00_6B6B".equals(childName)) {
					node.setEffect(33);
				} else if ("\u4e2d\u5fc3\u65cb\u8f6c_6B7B".equals(childName)) {
					node.setEffect(34);
				} else {
					node.setEffect(23);
					continue;
				}

				applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
			}
		}
	}

	/**
	 * Reads the fourth entrance family, codes 35 to 51. Code 49 also takes a direction, 1 only for
	 * vertical, and reads its own speed; every other recognised child gets the shared speed call,
	 * and an unknown one sets 35 without it.
	 */
	private void applyFancyEffects(Element ele, TextAnimation node) {
		List list = ele.elements();
		if (list == null) {
			return;
		}

		int size = list.size();
		for (int i = 0; i < size; ++i) {
			Element child = (Element) list.get(i);
			if (child != null) {
				String childName = child.getName();
				if ("\u5f39\u8df3_6B7D".equals(childName)) {
					node.setEffect(35);
				} else if ("\u653e\u5927_6B89".equals(childName)) {
					node.setEffect(36);
				} else if ("\u98de\u65cb_6B7E".equals(childName)) {
					node.setEffect(37);
				} else if ("\u6d6e\u52a8_6B8A".equals(childName)) {
					node.setEffect(38);
				} else if ("\u5149\u901f_6B7F".equals(childName)) {
					node.setEffect(39);
				} else if ("\u6ed1\u7fd4_6B8B".equals(childName)) {
					node.setEffect(40);
				} else if ("\u6325\u97ad\u5f0f_6B80".equals(childName)) {
					node.setEffect(41);
				} else if ("\u6325\u821e_6B8C".equals(childName)) {
					node.setEffect(42);
				} else if ("\u7a7a\u7ffb_6B81".equals(childName)) {
					node.setEffect(43);
				} else if ("\u87ba\u65cb\u98de\u5165_6B8D".equals(childName)) {
					node.setEffect(44);
				} else if ("\u66f2\u7ebf\u5411\u4e0a_6B82".equals(childName)) {
					node.setEffect(45);
				} else if ("\u6295\u63b7_6B8E".equals(childName)) {
					node.setEffect(46);
				} else if ("\u73a9\u5177\u98ce\u8f66_6B83".equals(childName)) {
					node.setEffect(47);
				} else if ("\u7ebf\u5f62_6B8F".equals(childName)) {
					node.setEffect(48);
				} else if ("\u65cb\u8f6c_6B84".equals(childName)) {
					node.setEffect(49);
					applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
					if ("vertical".equalsIgnoreCase(child.attributeValue("\u65b9\u5411_6B45"))) {
						node.setDirection(1);
					} else {
						node.setDirection(0);
					}
					continue;
				} else if ("\u6298\u53e0_6B90".equals(childName)) {
					node.setEffect(50);
				} else if ("\u5b57\u5e55\u5f0f_6B87".equals(childName)) {
					node.setEffect(51);
				} else {
					node.setEffect(35);
					continue;
				}

				applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
			}
		}
	}

	/**
	 * Registers each character style with a non-empty identifier twice: its element in
	 * styleElements for applyTextEmphasis, and its parsed attributes in styleMap keyed by the
	 * identifier's hashCode. A later style with the same identifier replaces the earlier one in
	 * both maps.
	 */
	private void loadCharStyles(Element ele) {
		List list = ele.elements();
		if (list == null) {
			return;
		}
		int size = list.size();
		for (int i = 0; i < size; i++) {
			Element child = (Element) list.get(i);
			if (child != null && "\u53e5\u5f0f\u6837_9910".equals(child.getName())) {
				String flag = child.attributeValue("\u6807\u8bc6\u7b26_4100");
				if (StyleParser.hasText(flag)) {
					if (this.styleElements == null) {
						this.styleElements = new HashMap<>();
					}
					this.styleElements.put(flag, child);
					SimpleAttributeSet attrs = new SimpleAttributeSet(DefaultAttrs.baseAttrs);
					this.readCharProperties(child, attrs, null);
					if (this.styleMap == null) {
						this.styleMap = new HashMap<>();
					}
					this.styleMap.put(flag.hashCode(), attrs);
				}
			}
		}
	}

	/**
	 * Dispatches the four emphasis families: applyBasicEmphasis uses codes 0 to 8,
	 * applyColorEffects 9 to 21, applyColorFlashEffects 22 to 25 and applyExcitingEmphasis 26 to
	 * 30.
	 */
	private void applyEmphasisEffects(Element ele, TextAnimation node) {
		List list = ele.elements();
		if (list == null) {
			return;
		}
		int size = list.size();
		for (int i = 0; i < size; i++) {
			Element child = (Element) list.get(i);
			if (child != null) {
				String childName = child.getName();
				if ("\u57fa\u672c\u578b_6C19".equals(childName)) {
					this.applyBasicEmphasis(child, node);
				} else if ("\u7ec6\u5fae\u578b_6C20".equals(childName)) {
					this.applyColorEffects(child, node);
				} else if ("\u6e29\u548c\u578b_6C21".equals(childName)) {
					this.applyColorFlashEffects(child, node);
				} else if ("\u534e\u4e3d\u578b_6C22".equals(childName)) {
					this.applyExcitingEmphasis(child, node);
				}
			}
		}
	}

	/**
	 * Reads paragraph styles from the styles part or from a text style element. Styles not named
	 * by the second or third entry of PARA_STYLE_NAMES go into paraStyleMap by identifier hash,
	 * with their character properties, when present, into styleMap. The two named kinds are read
	 * as level styles into body container table 50 and buffer: the second entry's levels 1 to 8
	 * take slots 10 to 17, the third entry's levels 1 to 8 slots 1 to 8 and its level 0 slot 9.
	 * Other levels store nothing.
	 */
	private void loadParagraphStyles(Element ele) {
		List list = ele.elements();
		if (list == null) {
			return;
		}
		int size = list.size();
		for (int i = 0; i < size; i++) {
			Element child = (Element) list.get(i);
			if (child != null && "\u6bb5\u843d\u5f0f\u6837_9912".equals(child.getName())) {
				String flag = child.attributeValue("\u6807\u8bc6\u7b26_4100");
				if (StyleParser.hasText(flag)) {
					String name = child.attributeValue("\u540d\u79f0_4101");
					SimpleAttributeSet attrs = new SimpleAttributeSet(DefaultAttrs.baseAttrs);
					if (!name.equalsIgnoreCase(UofConstants.PARA_STYLE_NAMES[2]) && !name.equalsIgnoreCase(UofConstants.PARA_STYLE_NAMES[1])) {
						this.loadParaProps(child, attrs, false, -2, false);
						if (this.paraStyleMap == null) {
							this.paraStyleMap = new HashMap<>();
						}
						this.paraStyleMap.put(flag.hashCode(), attrs);
						Element charElem = child.element("\u53e5\u5c5e\u6027_4158");
						if (charElem != null) {
							SimpleAttributeSet charAttrs = new SimpleAttributeSet(DefaultAttrs.baseAttrs);
							this.readCharProperties(charElem, charAttrs, null);
							if (this.styleMap == null) {
								this.styleMap = new HashMap<>();
							}
							this.styleMap.put(flag.hashCode(), charAttrs);
						}
					} else {
						this.loadParaProps(child, attrs, true, -1, false);
						// A level 3 style named by the second entry lands in slot 12; one named by
						// the third entry lands in slot 3.
						int level = this.docModel.getParaLevel(attrs);
						if (level > 0 && level <= 8) {
							if (name.equalsIgnoreCase(UofConstants.PARA_STYLE_NAMES[1])) {
								level += 9;
							}
							// buffer (read back by findStyleIndex) is used without a null check here; it has to be
							// created before styles are read.
							this.buffer.put(flag.hashCode(), Integer.valueOf(level));
							this.bodyContainer.setObject(50, level, attrs.getAttributes(null));
						} else if (level == 0 && name.equalsIgnoreCase(UofConstants.PARA_STYLE_NAMES[2])) {
							this.buffer.put(flag.hashCode(), Integer.valueOf(9));
							this.bodyContainer.setObject(50, 9, attrs.getAttributes(null));
						}
					}
				}
			}
		}
	}

	/**
	 * Reads the first emphasis family, codes 0 to 8. Code 0 takes a scale axis and either a preset
	 * size, giving index 0 to 3 and amounts 0.25, 0.5, 1.5 or 4.0, or a custom factor; codes 1, 2
	 * and 5 store a parsed colour; code 3 a preset index or custom amount; code 4 a font name as
	 * text; code 6 flags from a character style and a duration; code 7 a preset or custom amount
	 * and a duration; code 8 a spin direction and angle. An unknown child sets 0.
	 */
	private void applyBasicEmphasis(Element ele, TextAnimation node) {
		List list = ele.elements();
		if (list == null) {
			return;
		}
		int size = list.size();
		for (int i = 0; i < size; i++) {
			Element child = (Element) list.get(i);
			if (child == null) {
				continue;
			}
			String childName = child.getName();
			if ("\u7f29\u653e_6B72".equals(childName)) {
				node.setEffect(0);
				applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
				String dir = child.attributeValue("\u65b9\u5411_6B91");
				if (StyleParser.hasText(dir)) {
					if ("horizontal".equalsIgnoreCase(dir)) {
						node.setScaleAxis(0);
					} else if ("vertical".equalsIgnoreCase(dir)) {
						node.setScaleAxis(1);
					} else if ("both".equalsIgnoreCase(dir)) {
						node.setScaleAxis(2);
					}
				}
				String preset = child.attributeValue("\u9884\u5b9a\u4e49\u5c3a\u5bf8_6B92");
				if (StyleParser.hasText(preset)) {
					// choice: the preset size names (tiny, smaller, larger, huge) are UofConstants.fontSizeRelatives
					if (UofConstants.fontSizeRelatives[0].equalsIgnoreCase(preset)) {
						node.setPresetIndex(0);
						node.setEffectAmount(0.25F);
					} else if (UofConstants.fontSizeRelatives[1].equalsIgnoreCase(preset)) {
						node.setPresetIndex(1);
						node.setEffectAmount(0.5F);
					} else if (UofConstants.fontSizeRelatives[2].equalsIgnoreCase(preset)) {
						node.setPresetIndex(2);
						node.setEffectAmount(1.5F);
					} else if (UofConstants.fontSizeRelatives[3].equalsIgnoreCase(preset)) {
						node.setPresetIndex(3);
						node.setEffectAmount(4.0F);
					}
				} else {
					String custom = child.attributeValue("\u81ea\u5b9a\u4e49\u5c3a\u5bf8_6B93");
					// Without a preset or custom size the node keeps whatever amount it had.
					if (!StyleParser.hasText(custom)) {
						continue;
					}
					node.setPresetIndex(-1);
					// A custom size is a factor turned into a percent: 1.23456 gives 123.456,
					// which setScale(2, 4), rounding half up, makes 123.46, stored as about
					// 1.2346.
					float percent = ColorUtil.parseFloat(custom, 1.5F) * 100.0F;
					// rounded to two decimals of a percent
					node.setEffectAmount(new BigDecimal(percent).setScale(2, 4).floatValue() / 100.0F);
				}
			} else if ("\u66f4\u6539\u586b\u5145\u989c\u8272_6B9F".equals(childName)) {
				node.setEffect(1);
				applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
				String color = child.attributeValue("\u989c\u8272_6B95");
				if (StyleParser.hasText(color)) {
					g cv = ColorUtil.parseColor(color);
					if (cv != null) {
						node.setColorValue(cv.d());
					}
				}
			} else if ("\u66f4\u6539\u7ebf\u6761\u989c\u8272_6B94".equals(childName)) {
				node.setEffect(2);
				applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
				String color = child.attributeValue("\u989c\u8272_6B95");
				if (StyleParser.hasText(color)) {
					g cv = ColorUtil.parseColor(color);
					if (cv != null) {
						node.setColorValue(cv.d());
					}
				}
			} else if ("\u66f4\u6539\u5b57\u53f7_6BA0".equals(childName)) {
				node.setEffect(3);
				applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
				String preset = child.attributeValue("\u9884\u5b9a\u4e49\u5c3a\u5bf8_6B92");
				if (StyleParser.hasText(preset)) {
					if (UofConstants.fontSizeRelatives[0].equalsIgnoreCase(preset)) {
						node.setPresetIndex(0);
					} else if (UofConstants.fontSizeRelatives[1].equalsIgnoreCase(preset)) {
						node.setPresetIndex(1);
					} else if (UofConstants.fontSizeRelatives[2].equalsIgnoreCase(preset)) {
						node.setPresetIndex(2);
					} else if (UofConstants.fontSizeRelatives[3].equalsIgnoreCase(preset)) {
						node.setPresetIndex(3);
					}
				} else {
					String custom = child.attributeValue("\u81ea\u5b9a\u4e49\u5c3a\u5bf8_6B93");
					if (StyleParser.hasText(custom)) {
						node.setEffectAmount(ColorUtil.parseFloat(custom, 1.5F));
					}
				}
			} else if ("\u66f4\u6539\u5b57\u4f53_6B99".equals(childName)) {
				node.setEffect(4);
				String font = child.attributeValue("\u5b57\u4f53_6B9A");
				if (StyleParser.hasText(font)) {
					node.setText(font);
				}
			} else if ("\u66f4\u6539\u5b57\u4f53\u989c\u8272_6BA2".equals(childName)) {
				node.setEffect(5);
				applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
				String color = child.attributeValue("\u989c\u8272_6B95");
				if (StyleParser.hasText(color)) {
					g cv = ColorUtil.parseColor(color);
					if (cv != null) {
						node.setColorValue(cv.d());
					}
				}
			} else if ("\u66f4\u6539\u5b57\u5f62_6B96".equals(childName)) {
				node.setEffect(6);
				String fontStyle = child.attributeValue("\u5b57\u5f62_6B97");
				if (StyleParser.hasText(fontStyle)) {
					applyTextEmphasis(fontStyle, node);
				}
				String period = child.attributeValue("\u671f\u95f4_6B98");
				if (StyleParser.hasText(period)) {
					node.setSpeed(mapTiming(period)); // choice: the 期间 (duration) code of mapTiming (5.0/3.0/2.0/1.0/0.5 s, until-next-click, until-end-of-slide = 0..6) is the speed code setSpeed turns back into those seconds (AnimationWriter writes 5/6 as "indefinite")
				}
			} else if ("\u900f\u660e_6BA3".equals(childName)) {
				node.setEffect(7);
				String preset = child.attributeValue("\u9884\u5b9a\u4e49\u900f\u660e\u5ea6_6BA4");
				if (StyleParser.hasText(preset)) {
					// Presets 25, 50, 75 and 100 give indexes 0 to 3 by exact text; any other
					// preset leaves the index unchanged.
					if ("25".equals(preset)) {
						node.setPresetIndex(0);
					} else if ("50".equals(preset)) {
						node.setPresetIndex(1);
					} else if ("75".equals(preset)) {
						node.setPresetIndex(2);
					} else if ("100".equals(preset)) {
						node.setPresetIndex(3);
					}
				} else {
					String custom = child.attributeValue("\u81ea\u5b9a\u4e49\u900f\u660e\u5ea6_6BA5");
					if (StyleParser.hasText(custom)) {
						node.setEffectAmount(ColorUtil.parseFloat(custom, 0.5F));
					}
				}
				String period = child.attributeValue("\u671f\u95f4_6BA6");
				if (StyleParser.hasText(period)) {
					node.setSpeed(mapTiming(period)); // choice: the 期间 (duration) code of mapTiming (5.0/3.0/2.0/1.0/0.5 s, until-next-click, until-end-of-slide = 0..6) is the speed code setSpeed turns back into those seconds (AnimationWriter writes 5/6 as "indefinite")
				}
			} else if ("\u9640\u87ba\u65cb_6B9B".equals(childName)) {
				node.setEffect(8);
				applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
				// Only an explicit false gives spin direction 1; a missing attribute gives 0.
				if ("false".equalsIgnoreCase(child.attributeValue("\u662f\u5426\u987a\u65f6\u9488\u65b9\u5411_6B9C"))) {
					node.setSpinDirection(1);
				} else {
					node.setSpinDirection(0);
				}
				String preset = child.attributeValue("\u9884\u5b9a\u4e49\u89d2\u5ea6_6B9D");
				if (StyleParser.hasText(preset)) {
					if ("quarter-spin".equalsIgnoreCase(preset)) {
						node.setPresetIndex(0);
						node.setEffectAmount(90.0F);
					} else if ("half-spin".equalsIgnoreCase(preset)) {
						node.setPresetIndex(1);
						node.setEffectAmount(180.0F);
					} else if ("full-spin".equalsIgnoreCase(preset) || !"two-spins".equalsIgnoreCase(preset)) {
						node.setPresetIndex(2);
						node.setEffectAmount(360.0F);
					} else {
						node.setPresetIndex(3);
						node.setEffectAmount(720.0F);
					}
				} else {
					String custom = child.attributeValue("\u81ea\u5b9a\u4e49\u89d2\u5ea6_6B9E");
					if (StyleParser.hasText(custom)) {
						node.setEffectAmount(ColorUtil.parseFloat(custom, 1.5F));
					}
				}
			} else {
				node.setEffect(0);
			}
		}
	}

	/**
	 * Keeps each text style element by identifier in styleElements and reads its children through
	 * loadParagraphStyles. loadLayoutSettings looks the element up again later and applies it with
	 * loadParagraphStyleDefs under the master's styleBase.
	 */
	private void loadTextStyles(Element ele) {
		List list = ele.elements();
		if (list == null) {
			return;
		}
		int size = list.size();
		for (int i = 0; i < size; i++) {
			Element child = (Element) list.get(i);
			if (child != null && "\u6587\u672c\u5f0f\u6837_9914".equals(child.getName())) {
				String flag = child.attributeValue("\u6807\u8bc6\u7b26_9909");
				if (StyleParser.hasText(flag)) {
					if (this.styleElements == null) {
						this.styleElements = new HashMap<>();
					}
					this.styleElements.put(flag, child);
					this.loadParagraphStyles(child);
				}
			}
		}
	}

	/**
	 * Reads the second emphasis family, codes 9 to 21. Codes 13, 14, 17 and 21 read a speed and a
	 * parsed colour and end there; the other recognised children take the shared speed call after
	 * the chain. A missing or unparsable colour keeps the speed but stores no colour, and an
	 * unknown child sets 9 without a speed.
	 */
	private void applyColorEffects(Element ele, TextAnimation node) {
		List list = ele.elements();
		if (list == null) {
			return;
		}

		int size = list.size();
		for (int i = 0; i < size; ++i) {
			Element child = (Element) list.get(i);
			if (child != null) {
				g cv;
				String childName = child.getName();
				if ("\u53d8\u6de1_6BA7".equals(childName)) {
					node.setEffect(9);
				} else if ("\u8865\u8272_6BAE".equals(childName)) {
					node.setEffect(10);
				} else if ("\u8865\u82722_6BA8".equals(childName)) {
					node.setEffect(11);
				} else if ("\u4e0d\u9971\u548c_6BAF".equals(childName)) {
					node.setEffect(12);
				} else if ("\u5f69\u8272\u6ce2\u7eb9_6BA9".equals(childName)) {
					node.setEffect(13);
					applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
					String color = child.attributeValue("\u989c\u8272_6B95");
					if (!StyleParser.hasText(color)) {
						continue;
					}

					cv = ColorUtil.parseColor(color);
					if (cv == null) {
						continue;
					}

					node.setColorValue(cv.d());
					continue;
				} else if ("\u5782\u76f4\u7a81\u51fa\u663e\u793a_6BB0".equals(childName)) {
					node.setEffect(14);
					applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
					String color = child.attributeValue("\u989c\u8272_6B95");
					if (!StyleParser.hasText(color)) {
						continue;
					}

					cv = ColorUtil.parseColor(color);
					if (cv == null) {
						continue;
					}

					node.setColorValue(cv.d());
					continue;
				} else if ("\u5bf9\u6bd4\u8272_6BAA".equals(childName)) {
					node.setEffect(15);
				} else if ("\u5ffd\u660e\u5ffd\u6697_6BB2".equals(childName)) {
					node.setEffect(16);
				} else if ("\u6df7\u8272_6BAB".equals(childName)) {
					node.setEffect(17);
					applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
					String color = child.attributeValue("\u989c\u8272_6B95");
					if (!StyleParser.hasText(color)) {
						continue;
					}

					cv = ColorUtil.parseColor(color);
					if (cv == null) {
						continue;
					}

					node.setColorValue(cv.d());
					continue;
				} else if ("\u52a0\u7c97\u95ea\u70c1_6BB3".equals(childName)) {
					node.setEffect(18);
				} else if ("\u52a0\u6df1_6BAC".equals(childName)) {
					node.setEffect(19);
				} else if ("\u6dfb\u52a0\u4e0b\u5212\u7ebf_6BB4".equals(childName)) {
					node.setEffect(20);
				} else if ("\u7740\u8272_6BAD".equals(childName)) {
					node.setEffect(21);
					applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
					String color = child.attributeValue("\u989c\u8272_6B95");
					if (!StyleParser.hasText(color)) {
						continue;
					}

					cv = ColorUtil.parseColor(color);
					if (cv == null) {
						continue;
					}

					node.setColorValue(cv.d());
					continue;
				} else {
					node.setEffect(9);
					continue;
				}

				applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
			}
		}
	}

	/**
	 * Applies a master's text style: paragraph styles named by the first, second or fourth entry
	 * of PARA_STYLE_NAMES are read as level styles for levels 0 to 8 and stored in body container
	 * table 50 and in buffer. Default fonts are set first unless the style names a base style or
	 * is of the second kind. First-kind levels go to level + styleBase + 9, fourth-kind levels to
	 * level + styleBase, based on the first-kind slot of the same level, and second-kind levels to
	 * level + 9.
	 */
	private void loadParagraphStyleDefs(Element ele) {
		List list = ele.elements();
		if (list == null) {
			return;
		}

		int size = list.size();
		for (int i = 0; i < size; ++i) {
			Element child = (Element) list.get(i);
			if (child != null && "\u6bb5\u843d\u5f0f\u6837_9905".equals(child.getName())) {
				String flag = child.attributeValue("\u6807\u8bc6\u7b26_4100");
				if (StyleParser.hasText(flag)) {
					String name = child.attributeValue("\u540d\u79f0_4101");
					if (name.equalsIgnoreCase(UofConstants.PARA_STYLE_NAMES[0]) || name.equalsIgnoreCase(UofConstants.PARA_STYLE_NAMES[1]) || name.equalsIgnoreCase(UofConstants.PARA_STYLE_NAMES[3])) {
						SimpleAttributeSet base = new SimpleAttributeSet(DefaultAttrs.baseAttrs);
						if (!StyleParser.hasText(child.attributeValue("\u57fa\u5f0f\u6837\u5f15\u7528_4104")) && !name.equalsIgnoreCase(UofConstants.PARA_STYLE_NAMES[1])) {
							this.setDefaultFonts(base);
						}

						this.loadParaProps(child, base, true, -1, false);
						int level = this.docModel.getParaLevel(base);
						// With styleBase 18, a first-kind level 2 goes to slot 29 and a
						// fourth-kind level 2 to slot 20 based on slot 29, while a second-kind
						// level 2 goes to slot 11 whatever the master.
						if (level >= 0 && level <= 8) {
							if (name.equalsIgnoreCase(UofConstants.PARA_STYLE_NAMES[0])) {
								level += this.styleBase + 9;
							} else if (name.equalsIgnoreCase(UofConstants.PARA_STYLE_NAMES[3])) {
								level += this.styleBase;
								this.docModel.setBasedStyle(base, level + 9);
							} else if (name.equalsIgnoreCase(UofConstants.PARA_STYLE_NAMES[1])) {
								level += 9;
							}

							this.buffer.put(flag.hashCode(), Integer.valueOf(level));
							this.bodyContainer.setObject(50, level, base.getAttributes(null));
						}
					}
				}
			}
		}
	}

	/**
	 * Reads the third emphasis family, codes 22 to 25. Codes 22 to 24 store their parsed colour
	 * after the chain, and only when a colour parses; code 25 reads just a speed. An unknown child
	 * sets 22.
	 */
	private void applyColorFlashEffects(Element ele, TextAnimation node) {
		List list = ele.elements();
		if (list == null) {
			return;
		}

		int size = list.size();
		for (int i = 0; i < size; ++i) {
			Element child = (Element) list.get(i);
			if (child != null) {
				g cv;
				String childName = child.getName();
				if ("\u5f69\u8272\u5ef6\u4f38_6BB5".equals(childName)) {
					node.setEffect(22);
					applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
					String color = child.attributeValue("\u989c\u8272_6B95");
					if (!StyleParser.hasText(color)) {
						continue;
					}

					cv = ColorUtil.parseColor(color);
					if (cv == null) {
						continue;
					}
				} else if ("\u8df7\u8df7\u677f_6BB7".equals(childName)) {
					node.setEffect(23);
					applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
					String color = child.attributeValue("\u989c\u8272_6B95");
					if (!StyleParser.hasText(color)) {
						continue;
					}

					cv = ColorUtil.parseColor(color);
					if (cv == null) {
						continue;
					}
				} else if ("\u95ea\u52a8_6BB6".equals(childName)) {
					node.setEffect(24);
					applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
					String color = child.attributeValue("\u989c\u8272_6B95");
					if (!StyleParser.hasText(color)) {
						continue;
					}

					cv = ColorUtil.parseColor(color);
					if (cv == null) {
						continue;
					}
				} else if ("\u95ea\u73b0_6BB8".equals(childName)) {
					node.setEffect(25);
					applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
					continue;
				} else {
					node.setEffect(22);
					continue;
				}

				node.setColorValue(cv.d());
			}
		}
	}

	/**
	 * Reads the page settings: slide size, page numbering and orientation. Each dimension is
	 * multiplied by scale, kept only from 72 to 1583, and stored times 1000, so 540 after scaling
	 * becomes 540000, while a missing one, parsed as 0, is ignored. The numbering start defaults
	 * to 1 and goes into both firstPageNumber and the model; a number format is set only when
	 * ColorUtil.parseNumberFormat recognises it. Orientation is portrait only for the text
	 * portrait, landscape for anything else. Exceptions are printed.
	 */
	private void loadPageSettings(Element ele) {
		try {
			Element sub = ele.element("\u9875\u9762\u8bbe\u7f6e_B638");
			if (sub == null) return;
			List list = sub.elements();
			if (list == null) return;
			int size = list.size();
			for (int i = 0; i < size; i++) {
				Element child = (Element) list.get(i);
				if (child == null) continue;
				String childName = child.getName();
				if ("\u7eb8\u5f20_6BDD".equals(childName)) {
					float len = (float) (ColorUtil.parseFloat(child.attributeValue("\u957f_C604"), 0.0F) * this.scale);
					if (len >= 72.0F && len <= 1583.0F) {
						this.pageSettings2.setSlideHeight((int) (len * 1000.0F));
					}
					len = (float) (ColorUtil.parseFloat(child.attributeValue("\u5bbd_C605"), 0.0F) * this.scale);
					if (len >= 72.0F && len <= 1583.0F) {
						this.pageSettings2.setSlideWidth((int) (len * 1000.0F));
					}
				} else if ("\u9875\u7801\u683c\u5f0f_6BDF".equals(childName)) {
					this.firstPageNumber = ColorUtil.parseInt(child.attributeValue("\u8d77\u59cb\u7f16\u53f7_6BE0"), 1);
					this.pageSettings2.setFirstIndex(firstPageNumber);
					String formatName = child.getStringValue();
					if (StyleParser.hasText(formatName)) {
						int info = ColorUtil.parseNumberFormat(formatName);
						if (info != -1) {
							// A failure while setting the number format is swallowed so the
							// remaining page settings still load.
							try {
								this.pageSettings2.setNumberFormat(info);
							} catch (Exception ignored) {}
						}
					}
				} else if ("\u7eb8\u5f20\u65b9\u5411_6BE1".equals(childName)) {
					String orient = child.getText();
					if ("portrait".equalsIgnoreCase(orient)) {
						this.pageSettings2.setLandscape(false);
					} else {
						this.pageSettings2.setLandscape(true);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the fourth emphasis family, codes 26 to 30. Codes 26 and 30 store an optional colour,
	 * 28 and 30 a duration through mapTiming, and 26, 27 and 29 a speed. An unknown child sets 26.
	 */
	private void applyExcitingEmphasis(Element ele, TextAnimation node) {
		List list = ele.elements();
		if (list == null) {
			return;
		}

		int size = list.size();
		for (int i = 0; i < size; ++i) {
			Element child = (Element) list.get(i);
			if (child != null) {
				g cv;
				String childName = child.getName();
				if ("\u7206\u70b8_6BB9".equals(childName)) {
					node.setEffect(26);
					applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
					String color = child.attributeValue("\u989c\u8272_6B95");
					if (StyleParser.hasText(color)) {
						cv = ColorUtil.parseColor(color);
						if (cv != null) {
							node.setColorValue(cv.d());
						}
					}
				} else if ("\u6ce2\u6d6a\u5f62_6BBC".equals(childName)) {
					node.setEffect(27);
					applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
				} else if ("\u52a0\u7c97\u5c55\u793a_6BBA".equals(childName)) {
					node.setEffect(28);
					String time = child.attributeValue("\u671f\u95f4_6B98");
					if (!StyleParser.hasText(time)) {
						continue;
					}

					node.setSpeed(this.mapTiming(time)); // choice: the 期间 (duration) code of mapTiming (5.0/3.0/2.0/1.0/0.5 s, until-next-click, until-end-of-slide = 0..6) is the speed code setSpeed turns back into those seconds (AnimationWriter writes 5/6 as "indefinite")
				} else if ("\u95ea\u70c1_6BBD".equals(childName)) {
					node.setEffect(29);
					applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
				} else if ("\u6837\u5f0f\u5f3a\u8c03_6BBB".equals(childName)) {
					node.setEffect(30);
					String color = child.attributeValue("\u989c\u8272_6B95");
					if (StyleParser.hasText(color)) {
						cv = ColorUtil.parseColor(color);
						if (cv != null) {
							node.setColorValue(cv.d());
						}
					}

					String time = child.attributeValue("\u671f\u95f4_6B98");
					if (!StyleParser.hasText(time)) {
						continue;
					}

					node.setSpeed(this.mapTiming(time)); // choice: the 期间 (duration) code of mapTiming (5.0/3.0/2.0/1.0/0.5 s, until-next-click, until-end-of-slide = 0..6) is the speed code setSpeed turns back into those seconds (AnimationWriter writes 5/6 as "indefinite")
				} else {
					node.setEffect(26);
				}
			}
		}
	}

	/**
	 * Reads the last view: view type, thumbnail flag and splitter position. The seven type names
	 * map to view modes 0, 3, 5, 7, 8, 9 and 0; only the last also sets viewMode to 0, and
	 * setOrientation receives viewMode after every type child. Splitter percentages are divided by
	 * 100 and go to the outline splitters when viewMode is 0 and to the pane ratios otherwise.
	 * Exceptions are printed.
	 */
	private void loadViewSettings(Element ele) {
		try {
			List list = ele.elements();
			if (list == null) {
				return;
			}

			// viewMode starts at 1, so a splitter child placed before the type child, or a view
			// without a type child, is read with the pane-ratio setters.
			int viewMode = 1;
			int size = list.size();
			for (int i = 0; i < size; ++i) {
				Element child = (Element) list.get(i);
				if (child != null) {
					String childName = child.getName();
					if ("\u7c7b\u578b_B63A".equals(childName)) {
						String type = child.getText();
						// choice: the seven view type names (outline last) are UofConstants.viewTypesExt
						if (UofConstants.viewTypesExt[0].equalsIgnoreCase(type)) {
							this.pageSettings2.setViewMode(0);
						} else if (UofConstants.viewTypesExt[1].equalsIgnoreCase(type)) {
							this.pageSettings2.setViewMode(3);
						} else if (UofConstants.viewTypesExt[2].equalsIgnoreCase(type)) {
							this.pageSettings2.setViewMode(5);
						} else if (UofConstants.viewTypesExt[3].equalsIgnoreCase(type)) {
							this.pageSettings2.setViewMode(7);
						} else if (UofConstants.viewTypesExt[4].equalsIgnoreCase(type)) {
							this.pageSettings2.setViewMode(8);
						} else if (UofConstants.viewTypesExt[5].equalsIgnoreCase(type)) {
							this.pageSettings2.setViewMode(9);
						} else if (UofConstants.viewTypesExt[6].equalsIgnoreCase(type)) {
							this.pageSettings2.setViewMode(0);
							viewMode = 0;
						}

						this.pageSettings2.setOrientation(viewMode); // the normal-view layout (first commit: a setter apart from the view type's)
					} else if ("\u662f\u5426\u4e3a\u7f29\u7565\u56fe_B63B".equals(childName)) {
						if ("true".equalsIgnoreCase(child.getText())) {
							this.pageSettings2.setThumbnail(true);
						} else {
							this.pageSettings2.setThumbnail(false);
						}
					} else if ("\u5206\u9694\u680f\u4f4d\u7f6e_B63C".equals(childName)) {
						// A vertical value of 25 becomes 0.25; a missing value gives 0.
						float vertical = NumberParser2.parseFloat(child.attributeValue("\u5782\u76f4_B63D"), 0.0F) / 100.0F;
						if (viewMode == 0) {
							this.pageSettings2.setOutlineSplitVertical(vertical);
						} else {
							this.pageSettings2.setLeftPaneRatio(vertical); // choice: the normal view's vertical splitter is the left pane ratio (fraction), as PptImporter.parseNormalView restoredLeft
						}

						float horizontal = NumberParser2.parseFloat(child.attributeValue("\u6c34\u5e73_B63E"), 0.0F) / 100.0F;
						if (viewMode == 0) {
							this.pageSettings2.setOutlineSplitHorizontal(horizontal);
						} else {
							this.pageSettings2.setTopPaneRatio(horizontal); // choice: the normal view's horizontal splitter is the top pane ratio (fraction), as PptImporter.parseNormalView restoredTop
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dispatches the four exit families: applyExitBasic uses codes 0 to 18, applyZoomEffects 19 to
	 * 22, applyMotionFlags 23 to 34 and applyFancyExitEffects 35 to 51.
	 */
	private void applyExitEffects(Element ele, TextAnimation node) {
		List list = ele.elements();
		if (list == null) {
			return;
		}
		int size = list.size();
		for (int i = 0; i < size; i++) {
			Element child = (Element) list.get(i);
			if (child != null) {
				String childName = child.getName();
				if ("\u57fa\u672c\u578b_6C23".equals(childName)) {
					this.applyExitBasic(child, node);
				} else if ("\u7ec6\u5fae\u578b_6C24".equals(childName)) {
					this.applyZoomEffects(child, node);
				} else if ("\u6e29\u548c\u578b_6C25".equals(childName)) {
					this.applyMotionFlags(child, node);
				} else if ("\u534e\u4e3d\u578b_6C26".equals(childName)) {
					this.applyFancyExitEffects(child, node);
				}
			}
		}
	}

	/**
	 * Sets the guide, grid-constraint and grid-display flags, each true only for an explicit true,
	 * and the grid spacing. The spacing is converted by the unit in langCode and stored only from
	 * 0.1 to 5.079. Exceptions are printed.
	 */
	private void loadGridSettings(Element ele) {
		try {
			if ("true".equalsIgnoreCase(ele.attributeValue("\u662f\u5426\u663e\u793a\u53c2\u8003\u7ebf_C600"))) {
				this.pageSettings2.setShowGuides(true);
			} else {
				this.pageSettings2.setShowGuides(false);
			}
			if ("true".equalsIgnoreCase(ele.attributeValue("\u5bf9\u8c61\u662f\u5426\u5bf9\u9f50\u7ed8\u56fe\u7f51\u683c_C601"))) {
				this.pageSettings2.setConstrainGrid(true);
			} else {
				this.pageSettings2.setConstrainGrid(false);
			}
			if ("true".equalsIgnoreCase(ele.attributeValue("\u662f\u5426\u663e\u793a\u7ed8\u56fe\u7f51\u683c_C602"))) {
				this.pageSettings2.setShowGrid(true);
			} else {
				this.pageSettings2.setShowGrid(false);
			}
			// spacing is converted to centimetres
			float spacing = NumberParser2.parseFloat(ele.attributeValue("\u7ed8\u56fe\u7f51\u683c\u95f4\u8ddd_C603"), 0.0F);
			// 12 with langCode pt gives 12 × 0.035278 ≈ 0.4233 and is kept; 2 inch gives about
			// 5.0796, just over 5.079, and is dropped. Any other langCode leaves the value
			// unconverted.
			if ("mm".equals(this.langCode)) {
				spacing /= 10.0F;
			} else if ("pt".equals(this.langCode)) {
				spacing *= 0.035278F;
			} else if ("inch".equals(this.langCode)) {
				spacing *= 2.5398128F;
			}
			double value = spacing;
			if (value >= 0.1 && value <= 5.079) {
				this.pageSettings2.setSlideScale(spacing);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the first exit family, codes 0 to 18. Directions here are literal texts: code 1 uses
	 * from-bottom, from-left, from-right and from-top, code 2 the eight to- names, codes 4 and 10
	 * the four plain to- names, and code 9 across and up. An unrecognised direction leaves the
	 * node's direction unchanged, except for codes 0 and 14, which store 0; an unknown child sets
	 * 0.
	 */
	private void applyExitBasic(Element ele, TextAnimation node) {
		List list = ele.elements();
		if (list == null) {
			return;
		}

		int selOffset = 0;
		int size = list.size();
		for (int i = 0; i < size; ++i) {
			Element child = (Element) list.get(i);
			if (child != null) {
				String dir;
				String childName = child.getName();
				if ("\u767e\u53f6\u7a97_6B43".equals(childName)) {
					node.setEffect(0);
					applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
					dir = child.attributeValue("\u65b9\u5411_6B45");
					if (StyleParser.hasText(dir) && "vertical".equalsIgnoreCase(dir)) {
						selOffset = 1;
					} else {
						selOffset = 0;
					}

					node.setDirection(selOffset);
				} else if ("\u64e6\u9664_6B57".equals(childName)) {
					node.setEffect(1);
					applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
					dir = child.attributeValue("\u65b9\u5411_6B58");
					if (StyleParser.hasText(dir)) {
						if ("from-bottom".equalsIgnoreCase(dir)) {
							selOffset = 0;
							node.setDirection(selOffset);
						} else if ("from-left".equalsIgnoreCase(dir)) {
							selOffset = 1;
							node.setDirection(selOffset);
						} else if ("from-right".equalsIgnoreCase(dir)) {
							selOffset = 2;
							node.setDirection(selOffset);
						} else if ("from-top".equalsIgnoreCase(dir)) {
							selOffset = 3;
							node.setDirection(selOffset);
						}
					}
				} else if ("\u98de\u51fa_6BBF".equals(childName)) {
					node.setEffect(2);
					applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
					dir = child.attributeValue("\u65b9\u5411_6BC0");
					if (StyleParser.hasText(dir)) {
						if ("to-bottom".equalsIgnoreCase(dir)) {
							selOffset = 0;
							node.setDirection(selOffset);
						} else if ("to-left".equalsIgnoreCase(dir)) {
							selOffset = 1;
							node.setDirection(selOffset);
						} else if ("to-right".equalsIgnoreCase(dir)) {
							selOffset = 2;
							node.setDirection(selOffset);
						} else if ("to-top".equalsIgnoreCase(dir)) {
							selOffset = 3;
							node.setDirection(selOffset);
						} else if ("to-bottom-left".equalsIgnoreCase(dir)) {
							selOffset = 4;
							node.setDirection(selOffset);
						} else if ("to-bottom-right".equalsIgnoreCase(dir)) {
							selOffset = 5;
							node.setDirection(selOffset);
						} else if ("to-top-left".equalsIgnoreCase(dir)) {
							selOffset = 6;
							node.setDirection(selOffset);
						} else if ("to-top-right".equalsIgnoreCase(dir)) {
							selOffset = 7;
							node.setDirection(selOffset);
						}
					}
				} else if ("\u76d2\u72b6_6B47".equals(childName)) {
					node.setEffect(3);
					applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
					dir = child.attributeValue("\u65b9\u5411_6B48");
					if (StyleParser.hasText(dir)) {
						if ("in".equalsIgnoreCase(dir)) {
							selOffset = 0;
							node.setDirection(selOffset);
						} else if ("out".equalsIgnoreCase(dir)) {
							selOffset = 1;
							node.setDirection(selOffset);
						}
					}
				} else if ("\u7f13\u6162\u79fb\u51fa_6BC1".equals(childName)) {
					node.setEffect(4);
					applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
					dir = child.attributeValue("\u65b9\u5411_6BC2");
					if (StyleParser.hasText(dir)) {
						if ("to-bottom".equalsIgnoreCase(dir)) {
							selOffset = 0;
							node.setDirection(selOffset);
						} else if ("to-left".equalsIgnoreCase(dir)) {
							selOffset = 1;
							node.setDirection(selOffset);
						} else if ("to-right".equalsIgnoreCase(dir)) {
							selOffset = 2;
							node.setDirection(selOffset);
						} else if ("to-top".equalsIgnoreCase(dir)) {
							selOffset = 3;
							node.setDirection(selOffset);
						}
					}
				} else if ("\u9636\u68af\u72b6_6B49".equals(childName)) {
					node.setEffect(5);
					applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
					dir = child.attributeValue("\u65b9\u5411_6B4A");
					if (StyleParser.hasText(dir)) {
						if ("left-down".equalsIgnoreCase(dir)) {
							selOffset = 0;
							node.setDirection(selOffset);
						} else if ("left-up".equalsIgnoreCase(dir)) {
							selOffset = 1;
							node.setDirection(selOffset);
						} else if ("right-down".equalsIgnoreCase(dir)) {
							selOffset = 2;
							node.setDirection(selOffset);
						} else if ("right-up".equalsIgnoreCase(dir)) {
							selOffset = 3;
							node.setDirection(selOffset);
						}
					}
				} else if ("\u83f1\u5f62_6B5D".equals(childName)) {
					node.setEffect(6);
					applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
					dir = child.attributeValue("\u65b9\u5411_6B48");
					if (StyleParser.hasText(dir)) {
						if ("in".equalsIgnoreCase(dir)) {
							selOffset = 0;
							node.setDirection(selOffset);
						} else if ("out".equalsIgnoreCase(dir)) {
							selOffset = 1;
							node.setDirection(selOffset);
						}
					}
				} else if ("\u8f6e\u5b50_6B4B".equals(childName)) {
					node.setEffect(7);
					applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
					dir = child.attributeValue("\u8f6e\u8f90_6B4D");
					if (StyleParser.hasText(dir)) {
						// Spoke counts are compared exactly here, with the same 1, 2, 3, 4, 8 to 0
						// to 4 mapping as the entrance reader.
						if ("1".equals(dir)) {
							selOffset = 0;
							node.setDirection(selOffset);
						} else if ("2".equals(dir)) {
							selOffset = 1;
							node.setDirection(selOffset);
						} else if ("3".equals(dir)) {
							selOffset = 2;
							node.setDirection(selOffset);
						} else if ("4".equals(dir)) {
							selOffset = 3;
							node.setDirection(selOffset);
						} else if ("8".equals(dir)) {
							selOffset = 4;
							node.setDirection(selOffset);
						}
					}
				} else if ("\u5288\u88c2_6B5E".equals(childName)) {
					node.setEffect(8);
					applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
					dir = child.attributeValue("\u65b9\u5411_6B5F");
					if (StyleParser.hasText(dir)) {
						if ("horizontal-in".equalsIgnoreCase(dir)) {
							selOffset = 0;
							node.setDirection(selOffset);
						} else if ("vertical-in".equalsIgnoreCase(dir)) {
							selOffset = 1;
							node.setDirection(selOffset);
						} else if ("horizontal-out".equalsIgnoreCase(dir)) {
							selOffset = 2;
							node.setDirection(selOffset);
						} else if ("vertical-out".equalsIgnoreCase(dir)) {
							selOffset = 3;
							node.setDirection(selOffset);
						}
					}
				} else if ("\u68cb\u76d8_6B4E".equals(childName)) {
					node.setEffect(9);
					applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
					dir = child.attributeValue("\u65b9\u5411_6B50");
					if (StyleParser.hasText(dir)) {
						if ("across".equalsIgnoreCase(dir)) {
							selOffset = 0;
							node.setDirection(selOffset);
						} else if ("up".equalsIgnoreCase(dir)) {
							selOffset = 1;
							node.setDirection(selOffset);
						}
					}
				} else if ("\u5207\u51fa_6BC4".equals(childName)) {
					node.setEffect(10);
					applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
					dir = child.attributeValue("\u65b9\u5411_6BC2");
					if (StyleParser.hasText(dir)) {
						if ("to-bottom".equalsIgnoreCase(dir)) {
							selOffset = 0;
							node.setDirection(selOffset);
						} else if ("to-left".equalsIgnoreCase(dir)) {
							selOffset = 1;
							node.setDirection(selOffset);
						} else if ("to-right".equalsIgnoreCase(dir)) {
							selOffset = 2;
							node.setDirection(selOffset);
						} else if ("to-top".equalsIgnoreCase(dir)) {
							selOffset = 3;
							node.setDirection(selOffset);
						}
					}
				} else if ("\u95ea\u70c1\u4e00\u6b21_6B51".equals(childName)) {
					node.setEffect(11);
					applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
				} else if ("\u6247\u5f62\u5c55\u5f00_6B61".equals(childName)) {
					node.setEffect(12);
					applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
				} else if ("\u5341\u5b57\u5f62\u6269\u5c55_6B53".equals(childName)) {
					node.setEffect(13);
					applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
					dir = child.attributeValue("\u65b9\u5411_6B48");
					if (StyleParser.hasText(dir)) {
						if ("in".equalsIgnoreCase(dir)) {
							selOffset = 0;
							node.setDirection(selOffset);
						} else if ("out".equalsIgnoreCase(dir)) {
							selOffset = 1;
							node.setDirection(selOffset);
						}
					}
				} else if ("\u968f\u673a\u7ebf\u6761_6B62".equals(childName)) {
					node.setEffect(14);
					applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
					dir = child.attributeValue("\u65b9\u5411_6B45");
					if (StyleParser.hasText(dir) && "vertical".equalsIgnoreCase(dir)) {
						selOffset = 1;
					} else {
						selOffset = 0;
					}

					node.setDirection(selOffset);
				} else if ("\u968f\u673a\u6548\u679c_6B55".equals(childName)) {
					node.setEffect(15);
				} else if ("\u5411\u5916\u6eb6\u89e3_6BC5".equals(childName)) {
					node.setEffect(16);
					applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
				} else if ("\u6d88\u5931_6BC7".equals(childName)) {
					node.setEffect(17);
				} else if ("\u5706\u5f62\u6269\u5c55_6B56".equals(childName)) {
					node.setEffect(18);
					applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
					dir = child.attributeValue("\u65b9\u5411_6B48");
					if (StyleParser.hasText(dir)) {
						if ("in".equalsIgnoreCase(dir)) {
							selOffset = 0;
							node.setDirection(selOffset);
						} else if ("out".equalsIgnoreCase(dir)) {
							selOffset = 1;
							node.setDirection(selOffset);
						}
					}
				} else {
					node.setEffect(0);
				}
			}
		}
	}

	/**
	 * Sets a fixed zoom when the text is a whole number from 10 to 200, also turning fit-to-window
	 * off; any other value, or text NumberParser2 cannot parse (read as 0), leaves both settings
	 * alone.
	 */
	private void applyZoom(Element ele) {
		try {
			int zoom = NumberParser2.parseInt(ele.getText(), 0);
			if (zoom >= 10 && zoom <= 200) {
				this.pageSettings2.setSlideFitWindow(false);
				this.pageSettings2.setZoomPercent(zoom);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the second exit family, codes 19 to 22, each with a speed; an unknown child sets 19
	 * without a speed.
	 */
	private void applyZoomEffects(Element ele, TextAnimation node) {
		List list = ele.elements();
		if (list == null) {
			return;
		}

		int size = list.size();
		for (int i = 0; i < size; ++i) {
			Element child = (Element) list.get(i);
			if (child != null) {
				String childName = child.getName();
				if ("\u6e10\u53d8_6B67".equals(childName)) {
					node.setEffect(19);
				} else if ("\u6e10\u53d8\u5f0f\u56de\u65cb_6B69".equals(childName)) {
					node.setEffect(20);
				} else if ("\u6e10\u53d8\u5f0f\u7f29\u653e_6B6A".equals(childName)) {
					node.setEffect(21);
				} else if ("\u6536\u7f29_6BC8".equals(childName)) {
					node.setEffect(22);
				} else {
					node.setEffect(19);
					continue;
				}

				applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
			}
		}
	}

	/**
	 * Keeps this element's children for later: each slide child with an identifier goes into
	 * slideElements, and the other recognised child becomes slideShowOptions, the last one
	 * winning. Nothing is applied here; loadSlide, loadMasterSlides and endCurrentItem read these
	 * elements afterwards.
	 */
	private void loadViewSlides(Element ele) {
		try {
			List list = ele.elements();
			if (list == null) {
				return;
			}

			int size = list.size();
			for (int i = 0; i < size; ++i) {
				Element child = (Element) list.get(i);
				if (child != null) {
					String childName = child.getName();
					if ("\u5e7b\u706f\u7247_B641".equals(childName)) {
						String flag = child.attributeValue("\u6807\u8bc6\u7b26_B646");
						if (StyleParser.hasText(flag)) {
							if (this.slideElements == null) {
								this.slideElements = new Hashtable<>();
							}

							this.slideElements.put(flag, child);
						}
					} else if ("\u8bb2\u4e49\u548c\u5907\u6ce8_B64C".equals(childName)) {
						this.slideShowOptions = child;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the third exit family, codes 23 to 34; every recognised child reads a speed, and codes
	 * 23 and 29 also a direction. An unknown child sets 23.
	 */
	private void applyMotionFlags(Element ele, TextAnimation node) {
		List list = ele.elements();
		if (list == null) {
			return;
		}

		int size = list.size();
		for (int i = 0; i < size; ++i) {
			Element child = (Element) list.get(i);
			if (child != null) {
				String dir;
				String childName = child.getName();
				if ("\u5c42\u53e0_6BC9".equals(childName)) {
					node.setEffect(23);
					applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
					dir = child.attributeValue("\u65b9\u5411_6BCA");
					if (StyleParser.hasText(dir)) {
						if ("across".equalsIgnoreCase(dir)) {
							node.setDirection(0);
						} else if ("to-bottom".equalsIgnoreCase(dir)) {
							node.setDirection(1);
						} else if ("to-left".equalsIgnoreCase(dir)) {
							node.setDirection(2);
						} else if ("to-right".equalsIgnoreCase(dir)) {
							node.setDirection(3);
						} else if ("to-top".equalsIgnoreCase(dir)) {
							node.setDirection(4);
						}
					}
				} else if ("\u7ffb\u8f6c\u65f6\u7531\u8fd1\u53ca\u8fdc_6BCB".equals(childName)) {
					node.setEffect(24);
					applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
				} else if ("\u56de\u65cb_6B75".equals(childName)) {
					node.setEffect(25);
					applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
				} else if ("\u6e10\u51fa_6BCC".equals(childName)) {
					node.setEffect(26);
					applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
				} else if ("\u4e0a\u5347_6B76".equals(childName)) {
					node.setEffect(27);
					applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
				} else if ("\u4f38\u7f29_6BCD".equals(childName)) {
					node.setEffect(28);
					applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
				} else if ("\u7f29\u653e_6B72".equals(childName)) {
					node.setEffect(29);
					applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
					// Six directions, out, out-to-screen-center, out-slightly, in,
					// in-to-screen-bottom and in-slightly, give 0 to 5.
					dir = child.attributeValue("\u65b9\u5411_E829");
					if (StyleParser.hasText(dir)) {
						if ("out".equalsIgnoreCase(dir)) {
							node.setDirection(0);
						} else if ("out-to-screen-center".equalsIgnoreCase(dir)) {
							node.setDirection(1);
						} else if ("out-slightly".equalsIgnoreCase(dir)) {
							node.setDirection(2);
						} else if ("in".equalsIgnoreCase(dir)) {
							node.setDirection(3);
						} else if ("in-to-screen-bottom".equalsIgnoreCase(dir)) {
							node.setDirection(4);
						} else if ("in-slightly".equalsIgnoreCase(dir)) {
							node.setDirection(5);
						}
					}
				} else if ("\u4e0b\u6c89_6BCE".equals(childName)) {
					node.setEffect(30);
					applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
				} else if ("\u4e0b\u964d_6B78".equals(childName)) {
					node.setEffect(31);
					applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
				} else if ("\u989c\u8272\u6253\u5b57\u673a_6B79".equals(childName)) {
					node.setEffect(32);
					applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
				} else if ("\u5c55\u5f00_6B6B".equals(childName)) {
					node.setEffect(33);
					applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
				} else if ("\u4e2d\u5fc3\u65cb\u8f6c_6B7B".equals(childName)) {
					node.setEffect(34);
					applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
				} else {
					node.setEffect(23);
				}
			}
		}
	}

	/**
	 * Builds a LayoutInfo for each layout child with an identifier: its layout code from
	 * recordPosition, 16 when the type child is missing, and its placeholder slots from
	 * readLayoutPlaceholders when it has at least one anchor child. Layouts without an identifier
	 * are skipped and a repeated identifier replaces the earlier one. Exceptions are printed.
	 */
	private void loadPageLayouts(Element ele) {
		try {
			List list = ele.elements();
			if (list == null) {
				return;
			}
			int size = list.size();
			for (int i = 0; i < size; i++) {
				Element child = (Element) list.get(i);
				if (child != null && "\u9875\u9762\u7248\u5f0f_B652".equals(child.getName())) {
					LayoutInfo layout = new LayoutInfo();
					String flag = child.attributeValue("\u6807\u8bc6\u7b26_6B0D");
					if (StyleParser.hasText(flag)) {
						String type = null;
						Element typeElem = child.element("\u5e03\u5c40\u7c7b\u578b_6BE2");
						if (typeElem != null) {
							type = typeElem.getText();
						}
						layout.setLayoutType(recordPosition(type));
						if (child.element("\u951a\u70b9_C644") != null) {
							readLayoutPlaceholders(child, layout);
						}
						if (this.pageLayouts == null) {
							this.pageLayouts = new Hashtable<>(size);
						}
						this.pageLayouts.put(flag, layout);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the fourth exit family, codes 35 to 51. Code 49 reads its own speed and a direction, 1
	 * only for vertical; every other recognised child gets the shared speed call, and an unknown
	 * one sets 35 without it.
	 */
	private void applyFancyExitEffects(Element ele, TextAnimation node) {
		List list = ele.elements();
		if (list == null) {
			return;
		}
		int size = list.size();
		for (int i = 0; i < size; i++) {
			Element child = (Element) list.get(i);
			if (child != null) {
				String childName = child.getName();
				if ("\u5f39\u8df3_6B7D".equals(childName)) {
					node.setEffect(35);
				} else if ("\u653e\u5927_6B89".equals(childName)) {
					node.setEffect(36);
				} else if ("\u98de\u65cb_6B7E".equals(childName)) {
					node.setEffect(37);
				} else if ("\u6d6e\u52a8_6B8A".equals(childName)) {
					node.setEffect(38);
				} else if ("\u5149\u901f_6B7F".equals(childName)) {
					node.setEffect(39);
				} else if ("\u6ed1\u7fd4_6B8B".equals(childName)) {
					node.setEffect(40);
				} else if ("\u6325\u97ad\u5f0f_6B80".equals(childName)) {
					node.setEffect(41);
				} else if ("\u6325\u821e_6B8C".equals(childName)) {
					node.setEffect(42);
				} else if ("\u7a7a\u7ffb_6B81".equals(childName)) {
					node.setEffect(43);
				} else if ("\u87ba\u65cb\u98de\u51fa_6BCF".equals(childName)) {
					node.setEffect(44);
				} else if ("\u6295\u63b7_6B8E".equals(childName)) {
					node.setEffect(45);
				} else if ("\u73a9\u5177\u98ce\u8f66_6B83".equals(childName)) {
					node.setEffect(46);
				} else if ("\u7ebf\u5f62_6B8F".equals(childName)) {
					node.setEffect(47);
				} else if ("\u5411\u4e0b\u66f2\u7ebf_6BD0".equals(childName)) {
					node.setEffect(48);
				} else if ("\u65cb\u8f6c_6B84".equals(childName)) {
					node.setEffect(49);
					applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
					if ("vertical".equalsIgnoreCase(child.attributeValue("\u65b9\u5411_6B45"))) {
						node.setDirection(1);
					} else {
						node.setDirection(0);
					}
					continue;
				} else if ("\u6298\u53e0_6B90".equals(childName)) {
					node.setEffect(50);
				} else if ("\u5b57\u5e55\u5f0f_6B87".equals(childName)) {
					node.setEffect(51);
				} else {
					node.setEffect(35);
					continue;
				}

				applySpeed(child.attributeValue("\u901f\u5ea6_6B44"), node);
			}
		}
	}

	/**
	 * Reads the slide show settings. Custom sequences become NamedIndexList entries in body
	 * container table 81, numbered from 0, with their identifier mapped to that number; a
	 * non-custom sequence with exactly two ids becomes the show range in triggerIds. The order
	 * child then picks show type 1 for the range or type 2 with the custom sequence's number.
	 * Further children drive setAutoFitWidth, setHidden3, setLockedFlag, setKioskMode, setPenColor
	 * and setAutoFitHeight. The order child only sees sequences read before it. Exceptions are
	 * printed.
	 */
	private void loadSlideSequence(Element ele) {
		try {
			List list = ele.elements();
			if (list == null) {
				return;
			}

			HashMap<String, Integer> orders = new HashMap<>();
			String triggerId = null;
			int size = list.size();
			int orderSize = 0;
			for (int i = 0; i < size; ++i) {
				Element child = (Element) list.get(i);
				if (child == null) {
					continue;
				}
				String name = child.getName();
				if ("\u5e7b\u706f\u7247\u5e8f\u5217_B654".equalsIgnoreCase(name)) {
					String flag = child.attributeValue("\u6807\u8bc6\u7b26_B655");
					if (StyleParser.hasText(flag)) {
						String showName = child.attributeValue("\u540d\u79f0_B656");
						NamedIndexList nsl = new NamedIndexList();
						if (StyleParser.hasText(showName)) {
							nsl.setName(showName);
						}

						String[] ids = ColorUtil.splitList(child.getText());
						if ("true".equalsIgnoreCase(child.attributeValue("\u662f\u5426\u81ea\u5b9a\u4e49_B657"))) {
							Vector<Integer> values = new Vector<>();
							for (String id : ids) {
								// Ids for which ColorUtil.parseIntValue returns -1 are dropped; if
								// none remain, the list is still stored without indices.
								int value = ColorUtil.parseIntValue(id);
								if (value != -1) {
									values.addElement(value);
								}
							}

							if (values.size() > 0) {
								nsl.setIndices(values);
							}

							if (StyleParser.hasText(flag)) {
								orders.put(flag, orderSize);
							}

							this.bodyContainer.setObject(81, orderSize, nsl);
							++orderSize;
						} else if (ids.length == 2) {
							this.triggerIds = ids;
							triggerId = flag;
						}
					}
				} else if ("\u653e\u6620\u987a\u5e8f_B658".equalsIgnoreCase(name)) {
					String order = child.getText();
					if (StyleParser.hasText(order)) {
						// A custom sequence A and a two-id sequence B followed by an order naming
						// A give show type 2 with index 0; an order naming B gives type 1.
						if (order.equals(triggerId)) {
							this.pageSettings2.setShowType(1);
						} else {
							Integer indexObj = orders.get(order);
							if (indexObj != null) {
								this.pageSettings2.setShowType(2);
								this.pageSettings2.setOthersE(indexObj.intValue());
							}
						}
					}
				} else if ("\u662f\u5426\u5faa\u73af\u653e\u6620_B65A".equalsIgnoreCase(name)) {
					if ("true".equalsIgnoreCase(child.getText())) {
						this.pageSettings2.setAutoFitWidth(true); // choice: DocumentWriter.writeFlags writes 16095-16098 as the slide-show loop, narration, animation and manual-advance bits
					} else {
						this.pageSettings2.setAutoFitWidth(false);
					}
				} else if ("\u662f\u5426\u624b\u52a8\u65b9\u5f0f_B65C".equalsIgnoreCase(name)) {
					if ("true".equalsIgnoreCase(child.getText())) {
						this.pageSettings2.setHidden3(true);
					} else {
						this.pageSettings2.setHidden3(false);
					}
				} else if ("\u662f\u5426\u653e\u6620\u52a8\u753b_B65E".equalsIgnoreCase(name)) {
					if ("true".equalsIgnoreCase(child.getText())) {
						this.pageSettings2.setLockedFlag(true);
					} else {
						this.pageSettings2.setLockedFlag(false);
					}
				} else if ("\u662f\u5426\u524d\u7aef\u663e\u793a_B65F".equalsIgnoreCase(name)) {
					// Kiosk mode is only switched on here; other values leave it as applyShowType
					// set it.
					if (ColorUtil.parseIntCode(child.getText()) == 1) {
						this.pageSettings2.setKioskMode(true); // choice: the first commit calls the show type setShowType(1) here as applyShowType does for kiosk, apart from setShowRange (放映顺序, key 16054)
					}
				} else if ("\u7ed8\u56fe\u7b14\u989c\u8272_B661".equalsIgnoreCase(name)) {
					String val = child.getText();
					if (StyleParser.hasText(val)) {
						g cv = ColorUtil.parseColor(val);
						this.pageSettings2.setPenColor(cv);
						// A pen colour in the file also stores -1 through setOthersD.
						this.pageSettings2.setOthersD(-1);
					}
				} else if ("\u662f\u5426\u4f7f\u7528\u58f0\u97f3\u65c1\u767d_B662".equalsIgnoreCase(name)) {
					if ("true".equalsIgnoreCase(child.getText())) {
						this.pageSettings2.setAutoFitHeight(true);
					} else {
						this.pageSettings2.setAutoFitHeight(false);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns kiosk mode on when the text matches the second entry of UofConstants.showTypes, in any
	 * case, and off for anything else, an empty element included. Exceptions are printed.
	 */
	private void applyShowType(Element ele) {
		try {
			String e = ele.getText();
			if (UofConstants.showTypes[1].equalsIgnoreCase(e)) {
				this.pageSettings2.setKioskMode(true); // choice: showTypes {speaker, kiosk}; the first commit's setShowType, apart from setShowRange (key 16054 the writers read as the slide range)
			} else {
				this.pageSettings2.setKioskMode(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the masters, dispatching on mapLayoutIndex of each master's type; masters without an
	 * identifier or with an unknown type are skipped. Slide masters (type 0) and title masters
	 * (type 1) share container table 101 through objectCounter, the type 2 master goes to table
	 * 100 slot 1 and the type 3 master to table 103 slot 0. Each built master is then filled by
	 * loadLayoutSettings and given its colour indices by ObjectReader.applyColorIndices.
	 * Exceptions are printed and end the loop.
	 */
	private void loadMasterSlides(Element ele) {
		try {
			List list = ele.elements();
			if (list == null) {
				return;
			}

			int size = list.size();
			ObjectSetting obj = null;
			int index = -1;
			// The document-wide header and footer come from the first slide master whose reference
			// resolves; later references are not read.
			boolean headerFooterLoaded = false;
			for (int i = 0; i < size; ++i) {
				Element child = (Element) list.get(i);
				if (child != null && "\u6bcd\u7248_6C0D".equals(child.getName())) {
					String slotCode = child.attributeValue("\u6807\u8bc6\u7b26_6BE8");
					if (StyleParser.hasText(slotCode)) {
						String name = child.attributeValue("\u540d\u79f0_6BE9");
						int type = this.mapLayoutIndex(child.attributeValue("\u7c7b\u578b_6BEA"));
						if (type != -1) {
							if (type == 0) {
								MasterSlide slideMaster = new MasterSlide();
								slideMaster.setModel(this.pageSettings2);
								slideMaster.setDocument(this.bodyContainer);
								// index remembers this slide master so the next type 1 master can
								// link to it.
								slideMaster.setOpenIndex(this.objectCounter);
								index = this.objectCounter;
								this.applyColorSchemes(slideMaster);
								if (StyleParser.hasText(name)) {
									slideMaster.setName(name);
								}

								String hfRef = child.attributeValue("\u9875\u7709\u9875\u811a\u5f15\u7528_6C16");
								if (StyleParser.hasText(hfRef) && this.slideElements != null && !headerFooterLoaded) {
									Element hfEle = this.slideElements.get(hfRef);
									if (hfEle != null) {
										this.loadHeaderFooter(hfEle, (ShapeGroup2) null);
										headerFooterLoaded = true;
									}
								}

								// Each slide master gets its own block of 18 style slots: the
								// first starts at 18, the second at 36.
								this.styleBase = ++this.layoutCounter * 18;
								slideMaster.setStyleColumn(this.styleBase);
								this.container.setObject(101, this.objectCounter++, slideMaster);
								if (this.masters == null) {
									this.masters = new HashMap<>();
								}

								this.masters.put(slotCode, slideMaster);
								obj = slideMaster;
							} else if (type == 1) {
								// A title master needs an unpaired slide master before it; one
								// that comes first, or a second one after the same slide master,
								// is skipped entirely.
								if (index == -1) {
									continue;
								}

								TitleSlide tmaster = new TitleSlide();
								obj = tmaster;
								obj.setModel(this.pageSettings2);
								obj.setDocument(this.bodyContainer);
								obj.setOpenIndex(this.objectCounter);
								this.container.setObject(101, this.objectCounter++, obj);
								if (this.masters == null) {
									this.masters = new HashMap<>();
								}

								this.masters.put(slotCode, obj);
								MasterSlide mstSlide = (MasterSlide) this.container.getObject(101, index);
								tmaster.setMaster(mstSlide);
								this.styleBase = mstSlide.getPlaceholderIndex();
								// Clearing index pairs each slide master with at most one title
								// master: slide master A, a title master, then slide master B put
								// A at 101[0], the title at 101[1] linked to A, and B at 101[2].
								index = -1;
							} else if (type == 2) {
								obj = new SelectableShapes();
								obj.setModel(this.pageSettings2);
								obj.setDocument(this.bodyContainer);
								obj.setOpenIndex(0);
								// This master is stored at table 100 slot 1 and never put into
								// masters, so no slide or notes reference resolves to it.
								this.container.setObject(100, 1, obj);
								this.styleBase = 0;
							} else if (type == 3) {
								BackgroundSettings tobj = new BackgroundSettings();
								obj = tobj;
								obj.setModel(this.pageSettings2);
								obj.setDocument(this.bodyContainer);
								obj.setOpenIndex(1);
								// The type 3 master starts with all four display flags off.
								obj.setEnabled(false);
								obj.setClosed(false);
								obj.setHeaderVisible(false);
								obj.setRenderable(false);
								this.container.setObject(103, 0, obj);
								this.mainMaster = tobj;
								if (this.masters == null) {
									this.masters = new HashMap<>();
								}

								this.masters.put(slotCode, obj);
								this.styleBase = 9;
							}

							// obj is always the master built in this iteration, since unknown
							// types are filtered above and a skipped title master leaves through
							// continue.
							this.loadLayoutSettings(child, obj);
							ObjectReader.applyColorIndices(obj, obj.getType(), this.layoutContext);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates a Slide for each slide child with an identifier, in file order: it stores the slide
	 * in table 104 at slideIndex, maps the identifier in slideIndexById, notes the positions of
	 * the show-range identifiers and fills the slide through loadSlide. The slide is stored before
	 * loadSlide runs, so code reached from there can already fetch it from table 104 by its
	 * position.
	 */
	private void loadSlides(Element ele) {
		List list = ele.elements();
		if (list == null) {
			return;
		}

		int size = list.size();
		for (int i = 0; i < size; ++i) {
			Element child = (Element) list.get(i);
			if (child != null && "\u5e7b\u706f\u7247_6C0F".equals(child.getName())) {
				String slideKey = child.attributeValue("\u6807\u8bc6\u7b26_6B0A");
				if (StyleParser.hasText(slideKey)) {
					if (this.triggerIds != null) {
						if (slideKey.equals(this.triggerIds[0])) {
							this.startSlideIndex = this.slideIndex;
						}

						if (slideKey.equals(this.triggerIds[1])) {
							this.endSlideIndex = this.slideIndex;
						}
					}

					if (this.slideIndexById == null) {
						this.slideIndexById = new HashMap<>();
					}

					this.slideIndexById.put(slideKey, this.slideIndex);
					Slide slide = new Slide();
					slide.setModel(this.pageSettings2);
					slide.setDocument(this.bodyContainer);
					slide.setOpenIndex(this.slideIndex);
					this.container.setObject(104, this.slideIndex, slide);
					this.loadSlide(slide, child, this.slideIndex);
					++this.slideIndex;
				}
			}
		}
	}

	/**
	 * Drops the per-load model and tables after AbstractDocumentLoader.reset; onProgress calls it
	 * from finally, so they are released even when loading fails.
	 */
	@Override
	public void reset() {
		super.reset();
		this.pageSettings2 = null;
		if (this.colorSchemes != null) {
			this.colorSchemes.clear();
			this.colorSchemes = null;
		}

		if (this.colorSchemeList != null) {
			this.colorSchemeList.clear();
			this.colorSchemeList = null;
		}

		if (this.slideShowOptions != null) {
			// clearContent removes the kept element's children from the parsed tree before the
			// reference is dropped.
			this.slideShowOptions.clearContent();
			this.slideShowOptions = null;
		}

		if (this.slideElements != null) {
			this.slideElements.clear();
			this.slideElements = null;
		}

		if (this.pageLayouts != null) {
			this.pageLayouts.clear();
			this.pageLayouts = null;
		}

		if (this.masters != null) {
			this.masters.clear();
			this.masters = null;
		}

		if (this.styleElements != null) {
			this.styleElements.clear();
			this.styleElements = null;
		}

		if (this.uniqueNames != null) {
			this.uniqueNames.clear();
			this.uniqueNames = null;
		}

		if (this.slideIndexById != null) {
			this.slideIndexById.clear();
			this.slideIndexById = null;
		}

		this.triggerIds = null;
		this.mainMaster = null;
	}

	/**
	 * Returns the document that onProgress takes from the container's owner.
	 */
	@Override
	public DoorsDocument createContext() {
		return this.workbookHolder;
	}

	/**
	 * Runs a full load. modifyFlag 1 opens the container with DocumentRegistry.openTableSheet, any
	 * other value with createPreviewSheet. It then prepares the model with date, footer, header
	 * and page numbers off, creates the text document, reads hyperlinks, styles, properties, theme
	 * and rules, loads masters and slides from the content part, appends comments, exports sound
	 * names, links elements, applies the show range and resolves jump links. Any exception is
	 * logged, and reset always runs afterwards.
	 */
	@Override
	public void onProgress(int modifyFlag) {
		try {
			if (modifyFlag == 1) {
				this.container = DocumentRegistry.openTableSheet(this.headerText);
			} else {
				this.container = DocumentRegistry.createPreviewSheet(this.headerText);
			}

			this.bodyContainer = this.container.getMainSheet(); // choice: the opened document's main sheet, as the first-commit twin SlideshowParser.finishLayout takes it right after opening (mainSheet = binder.getMainSheet())
			// choice: the loaded document is the loader's workbookHolder (fonts and properties are registered on it)
			this.workbookHolder = this.container.getOwner();
			this.attrBuilder = this.workbookHolder.getRecordCache();
			this.layoutContext.bindStream(this.attrBuilder);
			this.pageSettings2 = DocConvertUtil.createDefaultModel(this.container);
			this.pageSettings2.prepare();
			// These stay off unless the rules part or a master turns them on.
			this.pageSettings2.setShowDate(false);
			this.pageSettings2.setShowFooter(false);
			this.pageSettings2.setHeaderVisible(false);
			this.pageSettings2.setShowPageNumbers(false);
			this.document = DocConvertUtil.createDocument(this.container, this.pageSettings2);
			this.docModel = (AttributeStyleManager) this.document.getAttributeStyleManager();
			// The section table and the first free main-flow row come from the freshly made model;
			// activeLevel starts at that row so the first section begins there.
			this.layerId = this.pageSettings2.getSelectionStart();
			this.defaultHeightA = this.pageSettings2.getOutlineWidth();
			this.activeLevel = this.defaultHeightA;
			// Made before any part that reads anchors, since every shape read below goes through
			// fieldResolver.
			this.fieldResolver = new ShapeXmlWriter(this, this.bodyContainer);
			this.loadHyperlinks(); // choice: the base's hyperlink part reader, as the first-commit twin DocumentSettingsLoader.onProgress calls it (parseHyperlinks) right after the document model is made; its docType 34 branch queues the slide jumps that finishPendingNode resolves after the slides
			// Styles, theme and rules are read before the content part because masters and slides
			// look up the maps and elements these steps fill.
			this.initUnit();
			this.loadDocProperties(); // choice: the base's metadata part reader onto workbookHolder, the second base step of the first-commit twin DocumentSettingsLoader.onProgress (after the hyperlinks)
			this.updateStyleFlag();
			this.mergeSimilarRuns();
			Element docRoot = this.getContentXml();
			if (docRoot != null) {
				Element masterEle = docRoot.element("\u6bcd\u7248\u96c6_6C0C");
				if (masterEle != null) {
					// parsingMasters is true only around master reading, so loadEditableText never
					// turns field types on for slide text.
					this.parsingMasters = true;
					this.loadMasterSlides(masterEle);
					this.parsingMasters = false;
					// Runs after the masters exist, so the master that
					// pageSettings2.loadMasterSlide() returns receives the display options.
					this.endCurrentItem();
				}

				Element slidesEle = docRoot.element("\u5e7b\u706f\u7247\u96c6_6C0E");
				if (slidesEle != null) {
					this.loadSlides(slidesEle);
				}
			}

			if (this.commentOpen) {
				this.appendComments(14);
			}

			// Sound names are exported once every slide has registered its sounds; position i in
			// the array is sound index i.
			if (this.uniqueNames != null) {
				int len = this.uniqueNames.size();
				String[] names = new String[len];
				for (int i = 0; i < len; ++i) {
					names[i] = this.uniqueNames.get(i);
				}

				this.pageSettings2.setSlideNames(names);
			}

			CellUtil.sortAndLinkElements(this.nodes, this.document);
			ShapeUtil.applyTextFlags(this.bodyContainer);
			// The stored positions are zero-based and shifted by the first page number: with first
			// number 1, positions 2 and 5 become 3 and 6.
			if (this.startSlideIndex != -1 && this.endSlideIndex != -1 && this.pageSettings2.getSlideShowType() == 1) {
				this.pageSettings2.setShowStartSlide(this.startSlideIndex + firstPageNumber);
				this.pageSettings2.setShowEndSlide(this.endSlideIndex + firstPageNumber);
			}

			// Runs after loadSlides, since it needs every slide's position and name.
			this.finishPendingNode();
			if (this.fieldResolver != null) {
				this.applyFieldNames();
				this.fieldResolver.release();
			}
		} catch (Exception e) {
			ShapeUtil.logException(e);
		} finally {
			this.reset();
		}
	}

	/**
	 * Reads a placeholder body into the body container. It saves the position when enabled, zeroes
	 * the low word of defaultMask, switches to read mode 6 and, only while masters are read, turns
	 * field types on for types 6 to 9 during loadBody. A type 12 body on a page whose edit info
	 * has type 5 updates that slide's notes flag: an empty body gets the prompt text. When
	 * loadBody added rows, a ComposeElement over them becomes the shape's type 14 text. A null
	 * element or shape does nothing.
	 */
	protected void loadEditableText(Element ele, EditableObject shape, int slotCode, int type) {
		if (ele != null && shape != null) {
			if (this.enabled) {
				this.savedOffset = this.currentPosition;
			}

			this.defaultMask &= -4294967296L;
			this.setReadMode(6);
			if (this.parsingMasters && (type == 6 || type == 9 || type == 8 || type == 7)) {
				this.fieldTypesEnabled = true; // choice: the base's flag that turns the <页脚>/<日期/时间>/<#>/<页眉> texts into field types while the body loads, as the first-commit twin SlideshowParser:1983 sets it for types 6-9
			}

			// setTextLoaded depends on loadBody's result; the range below is built whenever rows
			// were added, whatever that result.
			if (this.loadBody(ele)) {
				shape.setTextLoaded(true);
			}

			this.fieldTypesEnabled = false; // choice: cleared after the body, as the twin SlideshowParser:1986
			if (type == 12 && shape.getEditInfo().getType() == 5) { // choice: as at 604 (twin AbstractDocumentImporter:4530)
				Slide sobj = (Slide) this.container.getObject(104, shape.getEditInfo().getIndex());
				// The paragraph and the text leaf inserted together at row bodyStartIndex sit at
				// columns 0 and 1.
				TextRangeElement pe = (TextRangeElement) this.bodyContainer.getObject(this.bodyStartIndex, 0);
				// an empty notes body gets the prompt text
				if (pe != null && this.bodyEndIndex - this.bodyStartIndex == 1 && pe.getEndPos() - pe.getStartPos() == 1L) {
					sobj.setHidden2(true);
					((TextLeafElement) this.bodyContainer.getObject(this.bodyStartIndex, 1)).setChars((SlidePromptStrings.addNotesPrompt + "\r").toCharArray());
					// The low word of defaultMask grows by the prompt's length, the characters
					// added beyond the single character the empty body already had.
					this.defaultMask += (long) SlidePromptStrings.addNotesPrompt.length(); // choice: the notes prompt, as the twin AbstractDocumentImporter:4541-4543
				} else {
					sobj.setHidden2(false);
				}
			}

			if (this.bodyStartIndex < this.bodyEndIndex) {
				int attrsId;
				// The same attribute rule as the body branch of createEditObject: only types 1, 2,
				// 3, 5 and 10 get the pooled set with the master flag.
				if (type != 2 && type != 3 && type != 1 && type != 10 && type != 5) {
					attrsId = 0;
				} else {
					SimpleAttributeSet set = new SimpleAttributeSet(DefaultAttrs.baseAttrs);
					this.docModel.setisMaster(set, true);
					attrsId = this.docModel.addAttrToPool(set.getAttributes(this.document), 268435468);
				}

				ComposeElement oe3 = new ComposeElement(this.bodyContainer, this.bodyStartIndex, this.bodyEndIndex, attrsId, (short) 350);
				this.bodyContainer.addElement(23, oe3);
				SolidObjectEditor editor = shape.getEditor();
				if (editor != null && editor instanceof TextObject) {
					TextObject oldEditor = (TextObject) editor;
					oldEditor.setEditorType(14);
					oldEditor.setEditingRange(oe3, null);
				} else {
					shape.setEditor(new TextObject(oe3, null, this.attrBuilder, this.bodyContainer, 14));
				}
				this.applyColorScheme(slotCode, oe3);
				this.bodyStartIndex = this.bodyEndIndex;
				// Counts this text object in the high word of defaultMask. The count only rises
				// when bodyStartIndex < bodyEndIndex, so an empty body leaves it unchanged.
				this.defaultMask += 4294967296L;
			}
		}
	}

	/**
	 * The style slot (styleIndex) whose anchors flushPendingObjects is creating text for; set
	 * while the queued shapes are filled, kept as given.
	 */
	private int currentStyleIndex;
}
