package emo.fc.html;

import com.javax.swing.text.AttributeSet;
import emo.commonkit.format.NumberParser2;
import emo.doc.attr.common.DefaultAttrs;
import emo.doc.attr.common.ExportConstants;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.CellUtil;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style.IntArrayList;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.css.WStyleSheet;

public class WriterParser {

	private DocumentLoader context;
	private long currentOffset;
	private DocumentState stateStack = new DocumentState();
	private int lastIndex = -1;
	private IntArrayList indentStack = new IntArrayList();
	private WStyleSheet cssSheet = new WStyleSheet();
	private WStyleSheet styleSheet;
	private String tagName = "";
	private String label;
	private StringBuffer textBuffer = new StringBuffer();
	private SimpleAttributeSet currentRun = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
	private SimpleAttributeSet alignTarget = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
	private SimpleAttributeSet charStyle = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
	private com.android.a.a.g dataSource;
	private int baseSize;
	private boolean inTable;
	private boolean flushing;
	private boolean escapeText;
	private boolean inHeader;
	private boolean inField;
	private boolean inFootnote;
	private boolean inEndnote;
	private int footnoteIndex;
	private String commentAuthor;
	private int commentDepth;
	private int endIndex;
	private int mode;
	private int blockquoteDepth;
	private int elementIndex;
	private int baseStyleId = -1;
	private int lastBlockId = -1;
	private Vector<Boolean> flagStack = new Vector<>();
	private Vector<String> nameStack = new Vector<>();
	private int colSpan;
	private ParaState current;
	private Vector<Long> footnoteOffsets = new Vector<>();
	private Vector<Long> endOffsets = new Vector<>();
	private Vector<ParaState> fieldStack = new Vector<>();
	private boolean hasTocField;
	private Hashtable<String, Long> anchorIds = new Hashtable<>();
	private Hashtable<String, Long> anchorEnds = new Hashtable<>();
	private Hashtable<String, String> anchorValues = new Hashtable<>();
	private Hashtable<String, Long> commentDates = new Hashtable<>();
	private Hashtable<String, Integer> listCounters;
	private Vector<String> listCounterKeys;
	private SimpleAttributeSet bodyRange;
	private int pendingBreaks;
	private SimpleAttributeSet[] paraBackups = new SimpleAttributeSet[2];
	private MsoStyleImporter styler;
	private Calendar calendar;
	private AttributeSet currentStyle;
	private AttributeStyleManager attrModel;

	/**
	 * Converts one node: elements are dispatched by the length of their name, then by exact
	 * upper-case name; text nodes (type 3) are appended; comments (type 8) mark fragment bounds.
	 * Any exception is logged and swallowed, so the caller goes on with the next sibling.
	 */
	private void convertNode(List list, Node node, int index, int count) {
		try {
			if (node.getNodeType() == 1) {
				Element element = (Element) node;
				String name = element.getName();
				int length = name.length();
				// breaking out of this block only converts the children
				fallback: {
					// Names that match no case break out of the fallback block, so their children
					// are still converted without extra formatting.
					if (length != 1) {
						if (length != 2) {
							if (length == 3) {
								if ("DIV".equals(name)) {
									this.pendingBreaks = 0;
									this.pushAttributes();
									this.pushRun();
									this.addSection(element);
									this.pushPara();
									// Pending range attributes are flushed first so they end
									// before the DIV's own paragraphs begin.
									if (this.stateStack.counter > 0) {
										this.flushRangeAttrB();
									}

									if (this.inTable) {
										this.attrModel.setParaAlignType(this.alignTarget, 0);
									}

									if (this.acceptDivElement(element)) {
										// A footnote or endnote DIV seen before any reference was
										// recorded is dropped with its children. Every early
										// return must unwind in the reverse order of the pushes at
										// entry: popPara, popListLevel, popRun, popAttributes.
										if (this.inFootnote && this.commentDepth == 1 && this.footnoteOffsets.size() == 0) {
											this.inFootnote = false;
											this.popPara();
											this.popListLevel();
											this.popRun();
											this.popAttributes();
											return;
										}

										if (this.inEndnote && this.commentDepth == 4 && this.endOffsets.size() == 0) {
											this.inEndnote = false;
											this.popPara();
											this.popListLevel();
											this.popRun();
											this.popAttributes();
											return;
										}

										this.processChildren(element);
										if (this.inFootnote && this.commentDepth == 1) {
											this.inFootnote = false;
											// The last recorded footnote is not finished while
											// siblings still follow. For example, with 3 offsets,
											// footnoteIndex 2, index 0 and count 2, the DIV
											// returns before finishFootnote.
											if (this.footnoteIndex == this.footnoteOffsets.size() - 1 && index < count - 1) {
												this.popPara();
												this.popListLevel();
												this.popRun();
												this.popAttributes();
												return;
											}

											this.finishFootnote();
										} else if (this.inEndnote && this.commentDepth == 4) {
											this.inEndnote = false;
											if (this.endIndex == this.endOffsets.size() - 1 && index < count - 1) {
												this.popPara();
												this.popListLevel();
												this.popRun();
												this.popAttributes();
												return;
											}

											this.finishEndnote();
										}

										if (this.stateStack.counter > 0) {
											this.flushing = true;
											this.flushRangeAttrB();
											this.flushing = false;
										}
									}

									// The indent stack is popped only when non-empty, so an
									// unmatched DIV cannot underflow it.
									if (this.indentStack.size() > 0) {
										this.indentStack.dropLast();
									}

									this.pushAlign(-1, false);
									this.pushAlign(-1, false);
									this.popPara();
									if (this.inTable) {
										this.attrModel.setParaAlignType(this.alignTarget, 0);
									}

									this.popListLevel();
									this.popRun();
									this.popAttributes();
									return;
								}

								if ("IMG".equals(name)) {
									this.importImage(element);
									return;
								}

								if ("PRE".equals(name)) {
									this.pushRun();
									this.addSection(element);
									this.pushPara();
									this.importElement(element, 101);
									this.popPara();
									this.popListLevel();
								} else if ("DEL".equals(name)) {
									this.pushRun();
									this.importRevision(element, 2);
									this.processChildren(element);
								} else if ("INS".equals(name)) {
									this.pushRun();
									this.importRevision(element, 1);
									this.processChildren(element);
								} else {
									if (ShapeReader.isShapeTag(name, true)) {
										this.importParagraph(list, element);
										return;
									}

									if ("O:P".equals(name)) {
										this.pendingBreaks = 0;
										this.inHeader = true;
										this.stateStack.modified = true;
										// The current run is snapshotted and inHeader is set only
										// while the children are converted, which enables the
										// trimming applied to text nodes.
										this.stateStack.secondaryModel = this.currentRun.copy();
										this.processChildren(element);
										this.inHeader = false;
										return;
									}

									if ("DFN".equals(name)) {
										this.pushRun();
										this.applyNamedStyle(name, 99, true, false);
										this.applyStyleAttribute(element);
										this.processChildren(element);
									} else if ("KBD".equals(name)) {
										this.pushRun();
										this.applyNamedStyle(name, 100, true, false);
										this.applyStyleAttribute(element);
										this.processChildren(element);
									} else if ("VAR".equals(name)) {
										this.pushRun();
										this.applyNamedStyle(name, 104, true, false);
										this.applyStyleAttribute(element);
										this.processChildren(element);
									} else if ("SUP".equals(name)) {
										this.pushRun();
										this.attrModel.setScriptType(this.currentRun, 1);
										this.processChildren(element);
									} else if ("SUB".equals(name)) {
										this.pushRun();
										this.attrModel.setScriptType(this.currentRun, 2);
										this.processChildren(element);
									} else {
										if (!"BIG".equals(name)) {
											if ("XML".equals(name)) {
												this.pendingBreaks = 0;
												// colSpan is a 1-based index into fieldStack:
												// colSpan 2 stores the element in entry 1. With no
												// TOC field and colSpan 0, the XML element's
												// children are converted like any unknown tag.
												if (this.hasTocField || this.colSpan != 0) {
													if (this.colSpan > 0) {
														this.current = this.fieldStack.elementAt(this.colSpan - 1);
														this.current.element = element;
													}
													return;
												}
											}
											break fallback;
										}

										this.pushRun();
										int sizeLevel;
										// With no font size attribute (-304), the run counts as
										// HTML size level 3. BIG raises the level by one, capped
										// at 7, so 5 becomes 6 and 7 stays 7.
										if (AttributeTextBuilder.hasAttribute(this.currentRun, -304)) {
											sizeLevel = this.toHtmlSizeLevel((int) this.attrModel.getFontSize(this.currentRun));
										} else {
											sizeLevel = 3;
										}

										int newLevel = sizeLevel < 7 ? sizeLevel + 1 : sizeLevel;
										this.attrModel.setFontSize(this.currentRun, this.mapFontSize((float) newLevel));
										this.processChildren(element);
									}
								}
							} else if (length == 4) {
								if ("SPAN".equals(name)) {
									this.clearPendingFlags();
									this.pushRun();
									this.addSection(element);
									String dir = element.attributeValue("dir", false);
									if (StyleParser.hasText(dir)) {
										if (dir.trim().equalsIgnoreCase("rtl")) {
											this.attrModel.setTextBidiJoint(this.currentRun, 1);
										} else if (dir.trim().equalsIgnoreCase("ltr")) {
											this.attrModel.setTextBidiJoint(this.currentRun, 0);
										}
									}

									String className = element.attributeValue("class", false);
									if (StyleParser.hasText(className)) {
										this.applyNamedStyle(className, -1, true, false);
									}

									if (this.mode == 15) {
										this.currentStyle = this.getElementStyle(element, false, false);
										if (this.currentStyle != null) {
											this.styler.applySectionAttributes(this.currentStyle, this.currentRun);
										}
									}

									String onMouseOver = element.attributeValue("onmouseover", false);
									String id = element.attributeValue("id", false);
									// A comment anchor span is recognized only in the body
									// (commentDepth 0). The id after the last underscore is the
									// key, so "x_3" gives "3". A trailing underscore fails the
									// range check and the span is treated as ordinary.
									if (this.commentDepth == 0 && StyleParser.hasText(id) && StyleParser.hasText(onMouseOver) && onMouseOver.startsWith("msoCommentShow")) {
										int separator = id.lastIndexOf("_");
										if (separator >= 0 && separator < id.length() - 1) {
											String commentId = id.substring(separator + 1);
											// The end is recorded one past currentOffset because
											// the hidden comment mark is appended right after. The
											// span's children are not converted.
											this.anchorEnds.put(commentId, this.currentOffset + 1L);
											SimpleAttributeSet hiddenRun = this.currentRun.copy();
											this.attrModel.setCommentHidden(hiddenRun, true);
											this.appendStyledText(hiddenRun, ExportConstants.COMMENT_MARK);
											this.popListLevel();
											this.popRun();
											this.finishSpan();
											return;
										}
									}

									String style = element.attributeValue("style", false);
									if (StyleParser.hasText(style)) {
										this.currentStyle = this.cssSheet.getDeclaration(style);
										// A span whose style has mso-list:Ignore is dropped
										// together with its children.
										if ("Ignore".equalsIgnoreCase((String) this.currentStyle.getAttribute("mso-list"))) {
											this.popListLevel();
											this.popRun();
											this.finishSpan();
											return;
										}

										// The start and end marks bracket the children, so the
										// bookmark covers exactly the text they produce.
										if (style.startsWith("mso-bookmark")) {
											String bookmark = (String) this.currentStyle.getAttribute("mso-bookmark");
											this.addBookmark(bookmark, 0);
											this.processChildren(element);
											this.addBookmark(bookmark, 1);
											this.popListLevel();
											this.popRun();
											this.finishSpan();
											return;
										}

										if (style.startsWith("mso-field-code")) {
											this.importFieldCode(element);
											this.popListLevel();
											this.popRun();
											this.finishSpan();
											return;
										}

										// The field markers only push, advance or close the
										// current field entry; the span's children are still
										// converted below.
										if (style.indexOf("field-begin") >= 0) {
											this.pushFrame(true);
										} else if (style.indexOf("field-separator") >= 0) {
											this.applyTabLeader();
											this.closeEntry();
										} else if (style.indexOf("field-end") >= 0) {
											this.closeTopElement();
										} else if (style.indexOf("mso-ignore") >= 0) {
											// mso-ignore spans are imported specially only in the
											// body. Elsewhere they fall through to plain child
											// conversion with no style applied.
											if (this.commentDepth == 0) {
												this.importIgnoredElement(element);
												this.popListLevel();
												this.popRun();
												this.finishSpan();
												return;
											}
										} else if (this.commentDepth == 3 && style.indexOf("mso-comment-author") >= 0) {
											String author = (String) this.currentStyle.getAttribute("mso-comment-author");
											if (StyleParser.hasText(author)) {
												this.commentAuthor = author;
											}
										} else if (this.commentDepth == 0 && style.indexOf("mso-comment-reference") >= 0) {
											// A reference such as "ref_12" splits into prefix
											// "ref" and id "12". The start offset and the prefix
											// are stored under the id, and the parsed date, if
											// present, is stored under the same id.
											String reference = (String) this.currentStyle.getAttribute("mso-comment-reference");
											if (StyleParser.hasText(reference)) {
												int separator = reference.lastIndexOf("_");
												if (separator >= 0 && separator < reference.length() - 1) {
													String prefix = reference.substring(0, separator);
													String commentId = reference.substring(separator + 1);
													this.anchorIds.put(commentId, this.currentOffset);
													this.anchorValues.put(commentId, prefix);
													if (this.currentStyle != null) {
														String date = (String) this.currentStyle.getAttribute("mso-comment-date");
														if (StyleParser.hasText(date)) {
															// The Calendar is created on first use and reused
															// for every later comment date.
															if (this.calendar == null) {
																this.calendar = Calendar.getInstance();
															}

															this.commentDates.put(commentId, CellUtil.parseIsoDateMillis(date, this.calendar));
														}
													}
												}
											}
										} else if (style.indexOf("font-style:normal !msorm") >= 0) {
											this.bodyRange = this.currentRun.copy();
										} else if (style.indexOf("mso-prop-change") >= 0) {
											this.parseRevision(style);
										} else {
											if (style.startsWith("mso-tab-count")) {
												// The tab characters replace the span's content, so
												// its children are not converted. A count of 0 or
												// less appends no tab.
												int tabCount = NumberParser2.parseInt((String) this.currentStyle.getAttribute("mso-tab-count"), 1);

												for (int i = 0; i < tabCount; ++i) {
													this.appendText("\t");
												}

												this.popListLevel();
												this.popRun();
												this.finishSpan();
												return;
											}

											if (style.indexOf("mso-footnote-id") >= 0) {
												if (StyleParser.hasText((String) this.currentStyle.getAttribute("mso-footnote-id")) && this.commentDepth == 0) {
													this.attrModel.setNoteType(this.currentRun, 2);
													this.attrModel.setNoteTextType(this.currentRun, 2);
													// Footnote and endnote reference offsets are
													// recorded only in the body. These lists decide
													// whether a footnote or endnote DIV is kept or
													// dropped.
													this.footnoteOffsets.addElement(this.currentOffset);
												}
											} else if (style.indexOf("mso-endnote-id") >= 0) {
												if (StyleParser.hasText((String) this.currentStyle.getAttribute("mso-endnote-id")) && this.commentDepth == 0) {
													this.attrModel.setNoteType(this.currentRun, 1);
													this.attrModel.setNoteTextType(this.currentRun, 2);
													this.endOffsets.addElement(this.currentOffset);
												}
											} else if (style.indexOf("mso-special-character") >= 0) {
												String special = (String) this.currentStyle.getAttribute("mso-special-character");
												if ("footnote".equals(special)) {
													this.setNoteTypes();
													this.popListLevel();
													this.popRun();
													this.finishSpan();
													return;
												}

												if ("comment".equals(special)) {
													this.popListLevel();
													this.popRun();
													this.finishSpan();
													return;
												}
											} else if (style.indexOf("mso-special-format") >= 0) {
												String format = (String) this.currentStyle.getAttribute("mso-special-format");
												if (StyleParser.hasText(format)) {
													this.applyListStyle(format, node.getText());
													this.popListLevel();
													this.popRun();
													this.finishSpan();
													return;
												}
											} else {
												// inField is true only for spacerun spans. It is
												// cleared after the children, so nested spans do not
												// restore an outer span's value.
												this.inField = style.indexOf("mso-spacerun") >= 0;
												if (style.indexOf("mso-symbol-font-family") >= 0) {
													String fontFamily = (String) this.currentStyle.getAttribute("mso-symbol-font-family");
													if (StyleParser.hasText(fontFamily)) {
														String fontName = this.styler.capitalize(fontFamily);
														this.escapeText = true;
														this.attrModel.setReplaceFontName(this.currentRun, fontName);
														// Each symbol font name is added to the collected
														// list at most once.
														if (this.styler.collectFonts && !this.styler.fontNames.contains(fontName)) {
															this.styler.fontNames.addElement(fontName);
														}
													}
												}

												this.styler.applySectionAttributes(this.currentStyle, this.currentRun);
												this.styler.applyTextEffects(this.currentStyle, this.currentRun);
											}
										}
									}

									this.processChildren(element);
									// These flags are reset before the pops so they do not leak
									// into sibling nodes.
									this.inField = false;
									this.escapeText = false;
									this.popListLevel();
									this.popRun();
									this.finishSpan();
									return;
								}

								if ("FORM".equals(name)) {
									this.pendingBreaks = 0;
									break fallback;
								}

								if ("FONT".equals(name)) {
									this.pushRun();
									this.addSection(element);
									this.applyFont(element);
									this.processChildren(element);
									this.popListLevel();
								} else {
									if (ShapeReader.isShapeTag(name, true)) {
										this.importParagraph(list, element);
										return;
									}

									if ("RUBY".equals(name)) {
										this.pendingBreaks = 0;
										Vector<String> texts = new Vector<>();
										Vector<SimpleAttributeSet> runs = new Vector<>();
										this.collectText(element, texts, runs);
										this.addRubyText(texts, runs, element);
										return;
									}

									if ("CITE".equals(name)) {
										this.pushRun();
										this.addSection(element);
										this.applyNamedStyle(name, 97, true, false);
										this.applyStyleAttribute(element);
										this.processChildren(element);
										this.popListLevel();
									} else if ("CODE".equals(name)) {
										this.pushRun();
										this.applyNamedStyle(name, 98, true, false);
										this.applyStyleAttribute(element);
										this.processChildren(element);
									} else {
										if (!"SAMP".equals(name)) {
											// DATA is skipped entirely while a column span is
											// active; otherwise its children are converted.
											if ("DATA".equals(name)) {
												this.pendingBreaks = 0;
												if (this.colSpan != 0) {
													return;
												}
											}
											break fallback;
										}

										this.pushRun();
										this.applyNamedStyle(name, 102, true, false);
										this.applyStyleAttribute(element);
										this.processChildren(element);
									}
								}
							} else if (length == 5) {
								if ("TABLE".equals(name)) {
									this.pendingBreaks = 0;
									this.pushRun();
									this.addSection(element);
									this.pushPara();
									if (this.inTable) {
										// A table nested inside a table restarts from a 12-point
										// font size.
										this.attrModel.setFontSize(this.currentRun, 12.0F);
									}

									this.convertTableElement(element);
									this.popPara();
									this.popListLevel();
								} else {
									// The element's text must not appear in the document, so its
									// children are skipped.
									if ("TITLE".equals(name) || "STYLE".equals(name)) {
										return;
									}

									if (!"SMALL".equals(name)) {
										if (!ShapeReader.isShapeTag(name, true)) {
											break fallback;
										}

										this.importParagraph(list, element);
										return;
									}

									this.pushRun();
									int sizeLevel;
									if (AttributeTextBuilder.hasAttribute(this.currentRun, -304)) {
										sizeLevel = this.toHtmlSizeLevel((int) this.attrModel.getFontSize(this.currentRun));
									} else {
										sizeLevel = 3;
									}

									// SMALL lowers the level by one with a floor of 1, so 3
									// becomes 2 and 1 stays 1.
									int newLevel = sizeLevel > 1 ? sizeLevel - 1 : sizeLevel;
									this.attrModel.setFontSize(this.currentRun, this.mapFontSize((float) newLevel));
									this.processChildren(element);
								}
							} else if (length == 6) {
								if ("CENTER".equals(name)) {
									this.pushPara();
									if (this.stateStack.counter > 0) {
										this.flushRangeAttrB();
									}

									// The flushes before and after keep the centered alignment
									// limited to the children's paragraphs.
									this.pushAlign(1, true);
									this.attrModel.setParaAlignType(this.alignTarget, 1);
									this.processChildren(element);
									if (this.stateStack.counter > 0) {
										this.flushRangeAttrB();
									}

									this.pushAlign(-1, false);
									this.popPara();
									return;
								}

								if ("SCRIPT".equals(name)) {
									this.pendingBreaks = 0;
									return;
								}

								if ("STRONG".equals(name)) {
									this.pushRun();
									this.addSection(element);
									this.applyNamedStyle(name, 87, true, false);
									if (this.mode == 15) {
										this.currentStyle = this.getElementStyle(element, false, false);
										if (this.currentStyle != null) {
											this.styler.applySectionAttributes(this.currentStyle, this.currentRun);
										}
									}

									this.applyStyleAttribute(element);
									this.processChildren(element);
									this.popListLevel();
								} else {
									if (!"STRIKE".equals(name)) {
										if (!ShapeReader.isFormField(name)) {
											if ("IFRAME".equals(name)) {
												this.importLinkedHtml(element);
												return;
											}
											break fallback;
										}

										this.importParagraph(list, element);
										return;
									}

									this.pushRun();
									this.attrModel.setStrikeType(this.currentRun, 1);
									this.applyStyleAttribute(element);
									this.processChildren(element);
								}
							} else {
								if (length != 7) {
									if (length == 8) {
										if (!ShapeReader.isShapeTag(name, true)) {
											if ("BASEFONT".equals(name) || "FIELDSET".equals(name)) {
												break fallback;
											}

											"NOSCRIPT".equals(name);
											break fallback;
										}

										this.importParagraph(list, element);
										return;
									}

									if (ShapeReader.isShapeTag(name, true)) {
										this.importParagraph(list, element);
										return;
									}

									if (!"BLOCKQUOTE".equals(name)) {
										// When flushBuffers reports it handled the element, its
										// children are skipped; otherwise they are converted
										// normally.
										if ("![IF !VML]".equals(name)) {
											if (this.flushBuffers(element)) {
												return;
											}
											break fallback;
										}

										if ("OLEOBJECT".equals(name)) {
											return;
										}
										break fallback;
									}

									this.pushPara();
									if (this.stateStack.counter > 0) {
										this.flushRangeAttrB();
									}

									// blockquoteDepth counts nesting and is decremented only after
									// the closing flush, so the flush still sees the inner depth.
									++this.blockquoteDepth;
									this.processChildren(element);
									if (this.stateStack.counter > 0) {
										this.flushRangeAttrB();
									}

									--this.blockquoteDepth;
									this.popPara();
									return;
								}

								if ("ADDRESS".equals(name)) {
									this.pushRun();
									this.addSection(element);
									this.pushPara();
									this.importElement(element, 96);
									this.popPara();
									this.popListLevel();
								} else {
									if (!"ACRONYM".equals(name)) {
										break fallback;
									}

									this.pushRun();
									this.applyNamedStyle(name, 95, true, false);
									this.applyStyleAttribute(element);
									this.processChildren(element);
								}
							}
						} else {
							// A TD that isSpecialCell accepts is dropped with its children.
							if ("TD".equals(name) && this.isSpecialCell(element)) {
								this.pendingBreaks = 0;
								return;
							}

							if ("H1".equals(name)) {
								this.pushRun();
								this.addSection(element);
								this.pushPara();
								this.importElement(element, 1);
								this.popPara();
								this.popListLevel();
							} else if ("H2".equals(name)) {
								this.pushRun();
								this.addSection(element);
								this.pushPara();
								this.importElement(element, 2);
								this.popPara();
								this.popListLevel();
							} else if ("H3".equals(name)) {
								this.pushRun();
								this.addSection(element);
								this.pushPara();
								this.importElement(element, 3);
								this.popPara();
								this.popListLevel();
							} else if ("H4".equals(name)) {
								this.pushRun();
								this.addSection(element);
								this.pushPara();
								this.importElement(element, 4);
								this.popPara();
								this.popListLevel();
							} else if ("H5".equals(name)) {
								this.pushRun();
								this.addSection(element);
								this.pushPara();
								this.importElement(element, 5);
								this.popPara();
								this.popListLevel();
							} else if ("H6".equals(name)) {
								this.pushRun();
								this.addSection(element);
								this.pushPara();
								this.importElement(element, 6);
								this.popPara();
								this.popListLevel();
							} else if ("UL".equals(name)) {
								this.pendingBreaks = 0;
								this.pushRun();
								this.addSection(element);
								this.pushPara();
								this.importList(element, false);
								this.popPara();
								this.popListLevel();
							} else if ("OL".equals(name)) {
								this.pendingBreaks = 0;
								this.pushRun();
								this.addSection(element);
								this.pushPara();
								this.importList(element, true);
								// After an ordered list, the counter under the most recent key is
								// removed, so a later list does not continue its numbering.
								if (this.listCounters != null && this.listCounterKeys != null && this.listCounterKeys.size() > 0) {
									this.listCounters.remove(this.listCounterKeys.lastElement());
								}

								this.popPara();
								this.popListLevel();
							} else if ("LI".equals(name)) {
								this.pendingBreaks = 0;
								this.pushRun();
								this.addSection(element);
								this.pushPara();
								this.processListItem(element);
								this.popPara();
								this.popListLevel();
							} else {
								if ("HR".equals(name)) {
									this.pendingBreaks = 0;
									// Horizontal rules are dropped inside footnote (1) and endnote
									// (4) content.
									if (this.commentDepth == 1 || this.commentDepth == 4) {
										return;
									}

									this.pushPara();
									this.addHorizontalRule(element, this.getContentWidth());
									this.processChildren(element);
									this.popPara();
									return;
								}

								if ("BR".equals(name)) {
									this.pushRun();
									this.processPageBreak(element);
									this.processChildren(element);
								} else if ("TT".equals(name)) {
									this.pushRun();
									this.applyNamedStyle(name, 103, true, false);
									this.applyStyleAttribute(element);
									this.processChildren(element);
								} else if ("DL".equals(name)) {
									this.pendingBreaks = 0;
									this.pushRun();
									this.addSection(element);
									this.pushPara();
									if (this.mode == 15) {
										this.currentStyle = this.getElementStyle(element, true, false);
										if (this.currentStyle != null) {
											this.styler.applyParagraphAttributes(this.currentStyle, this.alignTarget, -1, false);
											this.styler.applyParagraphStyle(this.currentStyle, this.currentRun, true);
										}
									}

									this.processChildren(element);
									this.popPara();
									this.popListLevel();
								} else if ("DT".equals(name)) {
									this.pushRun();
									this.addSection(element);
									this.pushPara();
									this.importElement(element, -1);
									this.popPara();
									this.popListLevel();
								} else if ("DD".equals(name)) {
									this.pendingBreaks = 0;
									this.pushRun();
									this.addSection(element);
									this.pushPara();
									if (this.stateStack.counter > 0) {
										this.flushRangeAttrB();
									}

									// elementIndex tracks DD nesting and is restored after the
									// closing flush.
									++this.elementIndex;
									if (this.mode == 15) {
										this.currentStyle = this.getElementStyle(element, true, false);
										if (this.currentStyle != null) {
											this.styler.applyParagraphAttributes(this.currentStyle, this.alignTarget, -1, false);
											this.styler.applyParagraphStyle(this.currentStyle, this.currentRun, true);
										}
									}

									this.processChildren(element);
									if (this.stateStack.counter > 0) {
										this.flushRangeAttrB();
									}

									--this.elementIndex;
									this.popPara();
									this.popListLevel();
								} else {
									if (!"EM".equals(name)) {
										break fallback;
									}

									this.pushRun();
									this.addSection(element);
									this.applyNamedStyle(name, 88, true, false);
									this.applyStyleAttribute(element);
									this.processChildren(element);
									this.popListLevel();
								}
							}
						}
					} else if ("P".equals(name)) {
						this.pushRun();
						this.addSection(element);
						this.pushFlag();
						this.pushPara();
						this.importElement(element, 0);
						this.popPara();
						this.popFlag();
						this.popListLevel();
					} else if ("A".equals(name)) {
						this.pushRun();
						this.addSection(element);
						// When processSpecialSpan returns false, the anchor's children are skipped
						// and the pushes are undone here.
						if (!this.processSpecialSpan(element)) {
							this.popListLevel();
							this.popRun();
							return;
						}

						this.processChildren(element);
						this.popListLevel();
					} else if ("B".equals(name)) {
						this.pushRun();
						this.addSection(element);
						this.attrModel.setBold(this.currentRun, true);
						this.attrModel.setBoldComplexText(this.currentRun, true);
						if (this.mode == 15) {
							this.currentStyle = this.getElementStyle(element, false, false);
							if (this.currentStyle != null) {
								this.styler.applySectionAttributes(this.currentStyle, this.currentRun);
							}
						}

						this.applyStyleAttribute(element);
						this.processChildren(element);
						this.popListLevel();
					} else if ("I".equals(name)) {
						this.pushRun();
						this.attrModel.setItalic(this.currentRun, true);
						this.attrModel.setItalicComplexText(this.currentRun, true);
						this.applyStyleAttribute(element);
						this.processChildren(element);
					} else if ("U".equals(name)) {
						this.pushRun();
						this.attrModel.setUnderlineType(this.currentRun, 2);
						this.applyStyleAttribute(element);
						this.processChildren(element);
					} else {
						if (!"S".equals(name)) {
							break fallback;
						}

						this.pushRun();
						this.attrModel.setStrikeType(this.currentRun, 1);
						this.applyStyleAttribute(element);
						this.processChildren(element);
					}

					// This is the shared exit for cases that pushed a run. Cases that also called
					// addSection pop the list level themselves before reaching it.
					this.popRun();
					return;
				}

				this.processChildren(element);
			} else if (node.getNodeType() == 3) {
				// Any text clears bodyRange, so the saved range applies only up to the next text
				// node.
				this.bodyRange = null;
				String text = node.getText();
				if (this.inField || this.inHeader) {
					// Inside a spacerun span or an O:P element, non-breaking spaces become
					// ordinary spaces; only O:P text is also trimmed.
					text = text.replace('\u00a0', ' ');
				}

				if (this.inHeader) {
					text = text.trim();
				}

				// Header text that trims to empty writes nothing and leaves pendingBreaks in place
				// for the next text.
				if (text.length() > 0) {
					// emit the breaks held back before this text, each with its saved run style
					for (int i = 0; i < this.pendingBreaks; ++i) {
						SimpleAttributeSet savedRun = this.currentRun.copy();
						this.currentRun = this.paraBackups[i];
						this.appendText(ExportConstants.BREAK_TEXT);
						this.currentRun = savedRun;
					}

					this.pendingBreaks = 0;
					// The run is copied and restored around appendText, so anything the call
					// changes in currentRun does not carry over to later text.
					SimpleAttributeSet savedRun = this.currentRun.copy();
					this.appendText(text);
					this.currentRun = savedRun;
				}
			} else if (node.getNodeType() == 8) {
				String text = node.getText();
				if (text != null) {
					int length = text.length();
					// The lengths 13 and 11 are those of "StartFragment" and "EndFragment", so
					// other comments are rejected before any string compare.
					if (length == 13 || length == 11) {
						if ("StartFragment".equalsIgnoreCase(text)) {
							// A negative timestamp means no start marker has been seen yet, so
							// only the first StartFragment sets it; EndFragment overwrites
							// contentLength every time, so the last one wins.
							if (this.context.timestamp < 0L) {
								this.context.timestamp = this.currentOffset;
							}
						} else if ("EndFragment".equalsIgnoreCase(text)) {
							this.context.contentLength = this.currentOffset;
							if (index > 1) {
								Node previous = (Node) list.get(index - 1);
								if (previous != null && "TABLE".equals(previous.getName())) {
									this.context.contentLength = this.currentOffset;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}
}
