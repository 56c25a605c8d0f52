package emo.fc.html;

import emo.style.IntArrayList;
import emo.commonkit.MeasureUtil;
import emo.commonkit.format.NumberParser2;
import emo.doc.attr.consts.AttributeDefaults;
import emo.doc.attr.consts.ExportConstants;
import app.doors.CellRangeUtils;
import app.doors.DoorsRecord;
import emo.doors.settings.AppSettings;
import emo.fc.para.CellUtil;
import emo.interfacekit.table.TableUtils;
import emo.editor.control.EditableObject;
import emo.book.model.SheetView;
import emo.doc.model.Paragraph;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.spacing.ZoomData2;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;

/**
 * Converts a dom4j HTML tree into the word-processing model. Each block handler pushes run,
 * paragraph and style state before its children and pops it afterwards.
 */
public class WriterParser {

	private int baseSize;

	private MsoStyleImporter styler;

	private int columnCount;

	private int baseStyleId;

	private boolean inTable;

	private EditableObject currentShape; 

	private ComposeElement pendingCompose; 

	private Hashtable<String, Integer> listCounters;

	private Vector<String> bookmarkNames2; 

	private int pendingBreaks;

	private SheetView currentSheet;

	private DoorsRecord attrStore;

	private WPDocument document;

	private AttributeStyleManager attrModel;

	private long currentOffset; 

	private int commentDepth; 

	private int elementIndex; 

	private DocumentState stateStack = new DocumentState(); 

	private IntArrayList indentStack = new IntArrayList(); 

	private SimpleAttributeSet currentRun = new SimpleAttributeSet(AttributeDefaults.DEFAULT); 

	private SimpleAttributeSet alignTarget = new SimpleAttributeSet(AttributeDefaults.DEFAULT);

	private SimpleAttributeSet charStyle = new SimpleAttributeSet(AttributeDefaults.DEFAULT);

	private int lastBlockId = -1; 

	private int blockquoteDepth = -1; 

	private Vector<Boolean> flagStack = new Vector<>(); 

	private Vector<String> nameStack = new Vector<>(); 

	private SimpleAttributeSet[] paraBackups = new SimpleAttributeSet[2]; 

	private int listDepth = 0; 

	private IntArrayList colCursor = new IntArrayList(); 

	private IntArrayList attrBuilder = new IntArrayList(); 

	private IntArrayList listIds = new IntArrayList(); 

	private int fileIndex = 251; 

	private String tagName; 

	private DocumentLoader context;

	/**
	 * Applies document-level settings from the child elements to styler.baseStyle2. Only element
	 * nodes are read, and unknown names are skipped. Punctuation and protection are settled after
	 * the loop, because each depends on more than one child.
	 */
	private void readSettings(Element first) {
		List syt = first.content(false);
		if (ParseUtils.isNotEmpty(syt)) {
			int size = syt.size();
			int i = 0;
			boolean switchOfPunctuation = false;
			String password = null;
			int protectType = 0;

			while (i < size) { 
				Node item = (Node) syt.get(i);
				if (item.getNodeType() == 1) {
					Element temp = (Element) item;
					String text = temp.getText();
					String nodeName = temp.getName();
					if ("VIEW".equals(nodeName)) {
						int vType;
						// "masterpages" gives 1 and "Print" gives 0. "normal" and every other
						// value give 2.
						if (text.equalsIgnoreCase("masterpages")) {
							vType = 1;
						} else {
							if (!text.equalsIgnoreCase("normal")) {
								if (text.equalsIgnoreCase("Print")) {
									vType = 0;
								} else {
									vType = 2;
								}
							} else {
								vType = 2;
							}
						}
						attrModel.setDocViewType (styler.baseStyle2, vType);
					} else if ("ZOOM".equals(nodeName)) {
						ZoomData2 zoom = new ZoomData2();
						if (text.equalsIgnoreCase("BestFit")) {
							zoom.setStyle((byte) 1);
						} else if (text.equalsIgnoreCase("TextFit")) {
							zoom.setStyle((byte) 2);
						} else if (text.equalsIgnoreCase("FullPage")) {
							zoom.setStyle((byte) 3);
						} else {
							// The parsed value is truncated, and non-positive results fall back to
							// 100. For example, "75.6" gives 75, and "0" or unparsable text gives
							// 100.
							short value = (short) (int) NumberParser2.parseFloat(text, 100f);
							if (value <= 0) {
								value = 100;
							}
							zoom.setValue(value);
						}
						attrModel.setPageViewZoom (styler.baseStyle2, zoom);
					} else if ("NOLINEBREAKSAFTER".equals(nodeName)) {
						attrModel.setStartPunctuation(styler.baseStyle2, text);
						switchOfPunctuation = true;
					} else if ("NOLINEBREAKSBEFORE".equals(nodeName)) {
						attrModel.setEndPunctuation(styler.baseStyle2, text);
						switchOfPunctuation = true;
					} else if ("COMPATIBILITY".equals(nodeName)) {
						List cpts = temp.content(false);
						if (ParseUtils.isNotEmpty(cpts)) {
							int j = 0;
							int Num_c = cpts.size();
							while (j < Num_c) {
								Node cpt = (Node) cpts.get(j);
								if (cpt.getNodeType() == 1) {
									temp = (Element) cpt;
									String cptName = temp.getName();
									if ("NOTABHANGINDENT".equals(cptName)) {
										attrModel.setDocNotAddTabsetForHanging (styler.baseStyle2, true);
									} else if ("ALIGNTABLESROWBYROW".equals(cptName)) {
										attrModel.setDocSnapToTableRow (styler.baseStyle2, true);
									} else if ("ULTRAILSPACE"
											.equals(cptName)) {
										attrModel.setDocAddUnderlineForEndSpace (styler.baseStyle2, true);
									} else if (
											"DONOTUSEHTMLPARAGRAPHAUTOSPACING".equals(cptName)) {
										attrModel.setDocNotUseHtmlParaAutoSpace (styler.baseStyle2, true);
									} else if ("ADJUSTLINEHEIGHTINTABLE"
											.equals(cptName)) {
										attrModel.setDocNotChangeTableRowHeightToGrid (styler.baseStyle2, true);
									} else if (
											"BALANCESINGLEBYTEDOUBLEBYTEWIDTH".equals(cptName)) {
										attrModel.setDocFullAngleHalfAngle (styler.baseStyle2, true);
									} else if ("DONOTEXPANDSHIFTRETURN"
											.equals(cptName)) {
										attrModel.setAddNoSpaceForShift (styler.baseStyle2, true);
									} else if ("BREAKWRAPPEDTABLES"
											.equals(cptName)) {
										// Unlike the other compatibility entries, this one clears
										// its flag.
										attrModel.setDocNotAllowTableCrossPage (styler.baseStyle2, 
														false);
									}
									if ("DONTUSEINDENTASNUMBERINGTABSTOP"
											.equals(cptName)) {
										attrModel.setDocNotUseHanging (styler.baseStyle2, true);
									}
								}
								j++;
							}
						} 
					} else if ("BOOKFOLDPRINTING".equals(nodeName)) {
						attrModel.setMultiPageType (styler.baseStyle2, 3);
					} else if ("BOOKFOLDREVPRINTING".equals(nodeName)) {
						attrModel.setMultiPageType (styler.baseStyle2, 4);
					} else if ("BOOKFOLDPRINTINGSHEETS" .equals(nodeName)) {
						attrModel.setVolumePageCount (styler.baseStyle2, 
										CellUtil.offsetToIndex(NumberParser2
												.parseInt(text, 0)));
					} else if ("PRINTTWOONONE".equals(nodeName)) {
						attrModel.setMultiPageType (styler.baseStyle2, 2);
					} else if ("DISPLAYBACKGROUNDSHAPE".equals(nodeName)) {
						attrModel.setDocShowBackground (styler.baseStyle2, true);
					} else if ("PUNCTUATIONKERNING".equals(nodeName)) {
						attrModel.setAdjustEnglishPunctuationSpace (styler.baseStyle2, true);
					} else if ("DOCUMENTPROTECTION".equals(nodeName)) {
						if ("TrackedChanges".equalsIgnoreCase(text)) {
							protectType = 1;
						} else if ("Comments".equalsIgnoreCase(text)) {
							protectType = 2;
						} else if ("Forms".equalsIgnoreCase(text)) {
							protectType = 3;
							// Forms protection also sets styler.inTable.
							styler.inTable = true;
						} else if ("ReadOnly".equalsIgnoreCase(text)) {
							protectType = 6;
						}
					} else if ("UNPROTECTPASSWORD".equals(nodeName)) {
						password = text;
					} else if ("TRACKREVISIONS".equals(nodeName)) {
						attrModel.setIsTrackRevisions (styler.baseStyle2, true);
					} else if ("DONOTSHOWREVISIONS".equals(nodeName)) {
						// ignored
					} else if ("DRAWINGGRIDVERTICALSPACING" .equals(nodeName)) {
						float space;
						// A number is read only when text comes before the unit suffix. Otherwise
						// the default 7.8 is used. The result is clamped to the range 0.05 to
						// 1584, so "3000" followed by the suffix gives 1584.
						int index = text.indexOf("磅");
						if (index > 0) {
							String value = text.substring(0, index);
							space = NumberParser2.parseFloat(value, 7.8f);
						} else {
							space = 7.8f;
						}
						if (space > 1584.0f) {
							space = 1584.0f;
						} else if (space < 0.05f) {
							space = 0.05f;
						}
						attrModel.setGridVerticalSpace(styler.baseStyle2,
								space);
					} else if ("DRAWINGGRIDHORIZONTALSPACING"
							.equals(nodeName)) {
						float space;
						int index = text.indexOf("磅");
						if (index > 0) {
							String value = text.substring(0, index);
							space = NumberParser2.parseFloat(value, 5.25f);
						} else {
							space = 5.25f;
						}
						if (space > 1584.0f) {
							space = 1584.0f;
						} else if (space < 0.05f) {
							space = 0.05f;
						}
						attrModel.setGridHorizontalSpace(styler.baseStyle2,
								space);
					} else if ("DISPLAYVERTICALDRAWINGGRIDEVERY"
							.equals(nodeName)) {
						// The value is clamped to the range 0 to 30, with a default of 0. This
						// entry also sets the show-grid type to 0.
						int space = (int) NumberParser2.parseFloat(text, 0f);
						if (space < 0) {
							space = 0;
						} else if (space > 30) {
							space = 30;
						}
						attrModel.setShowGridType(styler.baseStyle2, 0);
						attrModel.setGridHorizontalSpan(styler.baseStyle2,
								space);
					} else if ("DISPLAYHORIZONTALDRAWINGGRIDEVERY"
							.equals(nodeName)) {
						int space = (int) NumberParser2.parseFloat(text, 2f);
						if (space < 0) {
							space = 0;
						} else if (space > 30) {
							space = 30;
						}
						attrModel.setGridVerticalSpan(styler.baseStyle2, space);
					} else if ("DRAWINGGRIDHORIZONTALORIGIN"
							.equals(nodeName)) {
						// Origins are clamped to the range 0 to 1584. The default is 90 here and
						// 72 for the vertical origin.
						float space;
						int index = text.indexOf("磅");
						if (index > 0) {
							String value = text.substring(0, index);
							space = NumberParser2.parseFloat(value, 90f);
						} else {
							space = 90f;
						}
						if (space < 0) {
							space = 0;
						} else if (space > 1584.0f) {
							space = 1584.0f;
						}
						attrModel.setGridHorizontalStart(styler.baseStyle2, space);
					} else if ("DRAWINGGRIDVERTICALORIGIN" .equals(nodeName)) {
						float space;
						int index = text.indexOf("磅");
						if (index > 0) {
							String value = text.substring(0, index);
							space = NumberParser2.parseFloat(value, 72f);
						} else {
							space = 72f;
						}
						if (space < 0) {
							space = 0;
						} else if (space > 1584.0f) {
							space = 1584.0f;
						}
						attrModel.setGridVerticalStart(styler.baseStyle2, space);
						// Setting a vertical origin also turns off the margin-based origin.
						attrModel.setGridUseMargin(styler.baseStyle2,
								false);
					} else if ("USEMARGINSFORDRAWINGGRIDORIGIN".equals(nodeName)) {
						attrModel.setGridUseMargin(styler.baseStyle2,
								false);
					} else if ("DONOTSHADEFORMDATA".equals(nodeName)) {
						AppSettings.setAutoScroll(false);
					}
				}
				i++;

			} 
			// If neither no-line-break list was given, custom punctuation is turned off and both
			// lists are cleared. Otherwise it is turned on.
			if (!switchOfPunctuation) { 

				attrModel.setFirstCharCustom(styler.baseStyle2, false);
				attrModel.setStartPunctuation(styler.baseStyle2, null);
				attrModel.setEndPunctuation(styler.baseStyle2, null);
			} else {
				attrModel.setFirstCharCustom(styler.baseStyle2, true);
			}

			// protectType reaches this point only as 1, 2, 3 or 6. A password is stored only when
			// protection is set. It is prefixed with "0x" before parsing, with -1 as the fallback.
			if (protectType > 0 && protectType <= 6) {
				attrModel.setDocProtectMode(styler.baseStyle2, protectType);
				if (ParseUtils.hasText(password)) {
					password = "0x" + password;
					int pw = NumberParser2.parseInt(password, -1);
					attrModel.setDocFCPassword(styler.baseStyle2, pw);
				}
			}
		}
	}

	/**
	 * Reads the child nodes of dom4j into the document. When table is true, the element is treated
	 * as a table cell: the cell position is taken from the stacks before the children are read,
	 * and the cell content is attached to the sheet afterwards.
	 */
	private void readElements(Element dom4j, boolean table) {
		int topDiv = 0;
		int rowSet = 0;
		if (table) {
			// Text collected before the cell is flushed first, so it does not end up inside the
			// cell.
			if (stateStack.counter > 0) {
				flushParagraph();
			}
			applyAlignment(dom4j);
			// The caller pushes the table id and the column cursor before reading a cell. The
			// cursor is advanced with findFreeAttrIndex and pushed back, so the next cell in the
			// row starts from this result.
			topDiv = attrBuilder.pop();
			rowSet = findFreeAttrIndex(topDiv, colCursor.pop());
			colCursor.pushLast(rowSet);
			this.parseCell(dom4j);
		}

		List sItems = dom4j.content(false);
		if (ParseUtils.isNotEmpty(sItems)) {

			int itemCount = sItems.size();
			for (int i = 0; i < itemCount; i++) {
				Node item = (Node) sItems.get(i);
				if (item.getNodeType() == 1) {
					String nodeName = item.getName();

					Element temp = (Element) item;

					// Tags are dispatched on name length first, to limit string comparisons.
					// Unmatched tags clear pendingBreaks and are read recursively as plain
					// containers.
					switch (nodeName.length()) {
					case 1:
						if ("P".equals(nodeName)) {
							addSection(temp);

							// The three pops undo this block's state in reverse order. Leaving one
							// out keeps this block's run or paragraph state on the stacks for the
							// following siblings.
							pushRun();
							pushPara();
							// The second argument selects the block kind: 0 for P, 1 to 6 for H1
							// to H6, 101 for PRE and 96 for ADDRESS.
							importElement(temp, 0);
							popPara();
							popRun();
							popStyle();

							break;
						}
						if ("A".equals(nodeName) || //
								"B".equals(nodeName) || //
								"I".equals(nodeName) || //
								"U".equals(nodeName) || //
								"S".equals(nodeName)) {
							convertNode(sItems, item, i, itemCount);
							break;
						}
						pendingBreaks = 0;
						readElements(temp, false);
						break;
					case 2:
						if ("H1".equals(nodeName)) {
							addSection(temp);

							pushRun();
							pushPara();

							importElement(temp, 1);

							popPara();
							popRun();
							popStyle();

							break;
						}
						if ("H2".equals(nodeName)) {
							addSection(temp);

							pushRun();
							pushPara();
							importElement(temp, 2);
							popPara();
							popRun();
							popStyle();

							break;
						}
						if ("H3".equals(nodeName)) {
							addSection(temp);

							pushRun();
							pushPara();

							importElement(temp, 3);

							popPara();
							popRun();
							popStyle();

							break;
						}
						if ("H4".equals(nodeName)) {
							addSection(temp);

							pushRun();
							pushPara();

							importElement(temp, 4);

							popPara();
							popRun();
							popStyle();

							break;
						}
						if ("H5".equals(nodeName)) {
							addSection(temp);

							pushRun();
							pushPara();

							importElement(temp, 5);

							popPara();
							popRun();
							popStyle();

							break;
						}
						if ("H6".equals(nodeName)) {
							addSection(temp);

							pushRun();
							pushPara();
							importElement(temp, 6);
							popPara();
							popRun();
							popStyle();

							break;
						}
						if ("BR".equals(nodeName)) {
							convertNode(sItems, item, i, itemCount);
							break;
						}
						if ("EM".equals(nodeName)) {
							convertNode(sItems, item, i, itemCount);
							break;
						}
						if ("TT".equals(nodeName)) {
							convertNode(sItems, item, i, itemCount);
							break;
						}

						if ("HR".equals(nodeName)) {
							convertNode(sItems, item, i, itemCount);
							break;
						}
						if ("UL".equals(nodeName)) {

							pendingBreaks = 0;

							addSection(temp);

							pushRun();
							pushPara();

							importList(temp, false);

							popPara();
							popRun();
							popStyle();

							break;
						}
						if ("OL".equals(nodeName)) {

							pendingBreaks = 0;

							addSection(temp);

							pushRun();
							pushPara();

							importList(temp, true);

							// Once the list is done, the counter stored under the last name in
							// bookmarkNames2 is dropped.
							if (listCounters != null && bookmarkNames2 != null
									&& bookmarkNames2.size() > 0) {
								listCounters.remove(bookmarkNames2
										.lastElement());
							}

							popPara();
							popRun();
							popStyle();

							break;
						}
						if ("LI".equals(nodeName)) {

							pendingBreaks = 0;

							addSection(temp);

							pushRun();
							pushPara();

							processListItem(temp);

							popPara();
							popRun();
							popStyle();

							break;
						}
						pendingBreaks = 0;
						readElements(temp, false);
						break;
					case 3:
						if ("PRE".equals(nodeName)) {
							addSection(temp);

							pushRun();
							pushPara();

							importElement(temp, 101);

							popPara();
							popRun();
							popStyle();

							break;
						}
						if ("DIV".equals(nodeName)) {

							pendingBreaks = 0;

							// pushAttributes and popAttributes bracket the whole DIV. The flushes
							// before and after the children keep DIV content in paragraphs
							// separate from its neighbours.
							pushAttributes();

							addSection(temp);

							pushRun();
							pushPara();

							if (stateStack.counter > 0) {
								flushParagraph();
							}

							readDivAttributes(temp);

							readElements(temp, false);
							if (stateStack.counter > 0) {
								flushParagraph();
							}

							if (indentStack.size() > 0) {
								indentStack.dropLast();
							}
							pushAlign(-1, false);
							pushAlign(-1, false);

							popPara();
							popRun();
							popStyle();

							popAttributes();

							break;
						}
						if ("SUP".equals(nodeName)) {
							convertNode(sItems, item, i, itemCount);
							break;
						}
						if ("SUB".equals(nodeName)) {
							convertNode(sItems, item, i, itemCount);
							break;
						}
						if ("DFN".equals(nodeName)) {
							convertNode(sItems, item, i, itemCount);
							break;
						}
						if ("KBD".equals(nodeName)) {
							convertNode(sItems, item, i, itemCount);
							break;
						}
						if ("VAR".equals(nodeName)) {
							convertNode(sItems, item, i, itemCount);
							break;
						}
						if ("IMG".equals(nodeName)) {
							convertNode(sItems, item, i, itemCount);
							break;
						}
						if ("BIG".equals(nodeName)) {
							convertNode(sItems, item, i, itemCount);
							break;
						}
						if (ShapeReader.isShapeTag(nodeName, true)) {
							convertNode(sItems, item, i, itemCount);
							break;
						}
						pendingBreaks = 0;
						readElements(temp, false);
						break;
					case 4:
						if ("SPAN".equals(nodeName)) {
							convertNode(sItems, item, i, itemCount);
							break;
						}
						if ("FONT".equals(nodeName)) {
							convertNode(sItems, item, i, itemCount);
							break;
						}
						if ("CODE".equals(nodeName)) {
							convertNode(sItems, item, i, itemCount);
							break;
						}
						if ("CITE".equals(nodeName)) {
							convertNode(sItems, item, i, itemCount);
							break;
						}
						if ("SAMP".equals(nodeName)) {
							convertNode(sItems, item, i, itemCount);
							break;
						}
						if (ShapeReader.isShapeTag(nodeName, true)) {
							convertNode(sItems, item, i, itemCount);
							break;
						}
						pendingBreaks = 0;
						readElements(temp, false);
						break;
					case 5:
						if ("TABLE".equals(nodeName)) {

							pendingBreaks = 0;

							addSection(temp);

							pushRun();
							pushPara();

							convertTableElement(temp);

							popPara();
							popRun();
							popStyle();

							break;
						}
						// STYLE content is skipped entirely. SCRIPT content is skipped too, after
						// clearing pendingBreaks.
						if ("STYLE".equals(nodeName)) {
							break;
						}
						if ("SMALL".equals(nodeName)) {
							convertNode(sItems, item, i, itemCount);
							break;
						}
						if (ShapeReader.isShapeTag(nodeName, true)) {
							convertNode(sItems, item, i, itemCount);
							break;
						}
						pendingBreaks = 0;
						readElements(temp, false);
						break;
					case 6:
						if ("STRIKE".equals(nodeName)) {
							convertNode(sItems, item, i, itemCount);
							break;
						}
						if ("STRONG".equals(nodeName)) {
							convertNode(sItems, item, i, itemCount);
							break;
						}
						if (ShapeReader.isFormField(nodeName)) {
							convertNode(sItems, item, i, itemCount);
							break;
						}
						if ("IFRAME".equals(nodeName)) {
							convertNode(sItems, item, i, itemCount);
							break;
						}
						if ("SCRIPT".equals(nodeName)) {

							pendingBreaks = 0;

							break;
						}
						if ("CENTER".equals(nodeName)) {

							// CENTER pushes only paragraph state, with no run or style. Its
							// content is flushed on both sides so that alignment 1 applies only to
							// paragraphs inside it.
							pushPara();
							if (stateStack.counter > 0) {
								flushParagraph();
							}
							pushAlign(1, true);
							attrModel.setParaAlignType (alignTarget, 1);
							readElements(temp, false);
							if (stateStack.counter > 0) {
								flushParagraph();
							}
							pushAlign(-1, false);
							popPara();

							break;
						}
						pendingBreaks = 0;
						readElements(temp, false);
						break;
					case 7:
						if ("ADDRESS".equals(nodeName)) {

							addSection(temp);

							pushRun();
							pushPara();

							importElement(temp, 96);

							popPara();
							popRun();
							popStyle();

							break;
						}
						if ("ACRONYM".equals(nodeName)) {
							convertNode(sItems, item, i, itemCount);
							break;
						}
						pendingBreaks = 0;
						readElements(temp, false);
						break;
					default:
						if ("![IF !VML]".equals(nodeName) || ShapeReader.isShapeTag(nodeName, true)) {
							convertNode(sItems, item, i, itemCount);
							break;
						}
						pendingBreaks = 0;
						readElements(temp, false);
						break;
					}
				} else if (item.getNodeType() == 3) {

					// Pending line breaks must be written before the text that follows them. Each
					// break uses the run stored in paraBackups[j], and the current run is restored
					// afterwards. paraBackups holds two entries, so pendingBreaks must not exceed
					// 2 when a text node arrives.
					int count = pendingBreaks;
					if (count > 0) { // flush pending line breaks
						int size = count;
						for (int j = 0; j < size; j++) {
							SimpleAttributeSet attr = currentRun.copy();
							currentRun = paraBackups[j];
							insertString(ExportConstants.LINE_BREAK);
							currentRun = attr;
						}
					}
					pendingBreaks = 0;

					String s = item.getText();
					if (ParseUtils.hasText(s)) {
						// The run is copied before appendText and put back afterwards, so
						// formatting applied to this text does not carry over to the next sibling.
						SimpleAttributeSet attr = currentRun.copy();
						appendText(currentRun, s);
						currentRun = attr;
					}

				} else if (item.getNodeType() == 8) {
					String txt = item.getText();
					// Only comments of length 13 or 11 can be "StartFragment" or "EndFragment", so
					// other comments skip the string tests. A negative timestamp means it is not
					// set yet, so only the first StartFragment is recorded. Each EndFragment
					// overwrites contentLength, so the last one wins.
					if (txt != null && (txt.length() == 13 || txt.length() == 11)) {
						if ("StartFragment".equalsIgnoreCase(txt)) {
							if (context.timestamp < 0L) {
								context.timestamp = currentOffset;
							}
						} else if ("EndFragment".equalsIgnoreCase(txt)) {
							context.contentLength = currentOffset;
						}
					}
				}
			}
		}

		// finish the table cell
		if (table) {
			if (stateStack.counter > 0) {
				flushParagraph();
			}

			// listIds holds the entry index where this cell began. If it still equals fileIndex,
			// the cell produced no entries, so one paragraph is flushed to give the cell content.
			// Its font may first be shrunk to fit the cell width. For example, a rounded width of
			// 9000 gives a newSize of 9, which replaces the default 12.
			int lastIndex = listIds.pop();
			if (lastIndex == this.fileIndex) {
				int width = currentSheet.getAttribute(attrBuilder.pop(), 16260);
				if (width > 0 && CellRangeUtils.isValid(width)) {
					float fontSize = 12.0F;
					if (AttributeTextBuilder.hasAttribute(currentRun, -304)) {
						fontSize = attrModel.getFontSize(currentRun);
					}
					int newSize = Math.round(CellUtil.roundToTwipStep(width) / 1000f);
					if (2 * newSize < (int) (2.0F * fontSize)) {
						attrModel.setFontSize (currentRun, newSize);
					}
				}
				flushParagraph();
			}

			// One more paragraph is flushed when the entry just before fileIndex holds a table
			// marker.
			Object infos[] = attrStore.getEntry(fileIndex - 1);

			if ((infos != null)
					&& TableUtils.hasTableMarker((Paragraph) infos[0], document)) {
				flushParagraph();
			}

			// A ComposeElement is created only when the cell gained entries. It spans lastIndex to
			// fileIndex and is stored at (topDiv, rowSet). fileIndex is then pushed so the next
			// cell starts where this one ended.
			if (fileIndex > lastIndex) {

				int itemClass = attrModel.createElementAttrs(-1, 268435468);
				ComposeElement layout = new ComposeElement(attrStore, lastIndex, 
										fileIndex, itemClass, (short) 10000);
				TableUtils.setCellObject (currentSheet, topDiv, rowSet, layout);

				pendingCompose = layout;
				listIds.pushLast(this.fileIndex);
			}
		}

	}

	/**
	 * Returns the text area width in pixels. It is 1 inside a list. It is the shape width when
	 * commentDepth is 5, or 0 with no shape. It is 0.6 of the right margin when commentDepth is 3.
	 * Otherwise it is the paper width minus both margins, minus the binding line when the binding
	 * position is 0. For example, a paper of 595 with 90 on each side and no binding line gives
	 * 415 points before scaling.
	 */
	private float getContentWidth() { 
		float contenrWidth;
		if (listDepth > 0) {
			contenrWidth = (float) 1;
		} else if (commentDepth == 5) {
			contenrWidth = (float) 0;

			if (currentShape != null) {
				contenrWidth = currentShape.getWidth();
			}
		} else if (commentDepth == 3) {
			contenrWidth = 0.6f * attrModel.getRightMargin(attrModel.getSectionMargin(charStyle));
		} else {
			short[] sectionInfo = attrModel.getSectionPaper(charStyle);
			float paperWidth = attrModel.getPaperWidth(sectionInfo);
			short[] margin = attrModel
								.getSectionMargin(charStyle);
			contenrWidth = paperWidth
					- attrModel.getLeftMargin(margin) - attrModel.getRightMargin(margin);

			if ( attrModel.getBindingLinePosition(charStyle) == 0 ) {
					contenrWidth -= attrModel.getBindingLine(margin);
			}
		}
		return contenrWidth * MeasureUtil.pixelsPerPoint;
	}

	/**
	 * Maps a point size to an HTML font size from 1 to 7: 7→1, 10→2, 12→3, 13→4, 18→5, 24→6 and
	 * 36→7. Any other size, such as 11 or 14, gives 3.
	 */
	private int toHtmlSizeLevel(int fontSize) {
		int i = 3;
		switch (fontSize) {
		case 7:
			i = 1;
			break;
		case 10:
			i = 2;
			break;
		case 12:
			break;
		case 13:
			i = 4;
			break;
		case 18:
			i = 5;
			break;
		case 24:
			i = 6;
			break;
		case 36:
			i = 7;
			break;
		}
		return i;
	}
}
