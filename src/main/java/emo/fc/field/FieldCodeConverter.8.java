package emo.fc.field;

import emo.style.IntArrayList;
import emo.commonkit.format.NumberParser2;
import emo.data.attr.constants.DefaultAttrs;
import emo.data.attr.constants.TextMarks;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.fc.convert.ShapeUtil;
import emo.fc.html.StyleParser;
import emo.fc.ooxml.PropertyTypes;
import emo.fc.ooxml.RelationResolver;
import emo.fc.util.NameLookup;
import emo.resource.object.file.PropertiesConstantsObj;
import emo.simpletext.model.SimpleAttributeSet;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.funcs.formField.FormFieldHandler;
import emo.wp.model.WPDocument;
import emo.wp.model.AttributeStyleManager;
import emo.wp.pastelink.LinkRangeHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Element;

public class FieldCodeConverter {

	private emo.commonkit.link.FileLink currentElement;
	private int currentDepth;
	private emo.fc.html.ParaState fieldInfo;
	private emo.simpletext.segment.TextSegment currentAttr;
	private int bookmarkCount;

	protected List parts;

	protected DoorsDocument context;
	public DoorsRecord docModel;
	public WPDocument wpDocument;

	protected AttributeStyleManager attrStyleManager;
	protected long currentPosition;
	protected int columnCount2;
	private RelationResolver primaryResolver;
	private RelationResolver secondaryResolver;

	protected int baseIndex = 111;

	protected long defaultFlags = 5764607523034234880L;

	protected emo.fc.loader.ShapeSnapshot fontDefaults = new emo.fc.loader.ShapeSnapshot();

	protected SimpleAttributeSet currentRun = new SimpleAttributeSet(DefaultAttrs.EMPTY);

	private Hashtable<String, Long> bookmarks = new Hashtable<String, Long>();
	private Hashtable<String, Long> commentEndOffsets = new Hashtable<String, Long>();
	private Vector<String> bookmarkIdList = new Vector<String>();
	private Vector<String> bookmarkIds = new Vector<String>();
	private Vector<String> bookmarkNames = new Vector<String>();
	private Hashtable<String, Long> bookmarkStarts = new Hashtable<String, Long>();
	private Hashtable<String, Long> bookmarkEnds = new Hashtable<String, Long>();
	protected emo.fc.para.PositionMapper positionMapper = new emo.fc.para.PositionMapper();
	private Vector<emo.commonkit.link.FileLink> elementStack = new Vector<emo.commonkit.link.FileLink>();

	private IntArrayList bookmarkList = new IntArrayList();
	private Vector<String> headerTexts = new Vector<String>();
	private Vector<String> linkTexts = new Vector<String>();
	private Vector<Long> linkStarts = new Vector<Long>();
	private Vector<Long> endOffsets = new Vector<Long>();
	private Hashtable<String, Integer> bookmarkIndexes = new Hashtable<String, Integer>();
	private IntArrayList bufferX = new IntArrayList();
	private IntArrayList bufferY = new IntArrayList();

	// Drop down list field.
	private void applyDropDownField() {
		try {
			FormFieldHandler handler = (FormFieldHandler) wpDocument.getHandler(25);
			currentAttr = currentStyle();
			if (fieldInfo.formFieldData == null || handler == null || currentAttr == null) {
				return;
			}
			Element nameElem = fieldInfo.formFieldData.element("name");
			if (nameElem != null) {
				String name = nameElem.attributeValue("val");
				// The same steps appear in applyCheckBoxField. A value that cannot be parsed
				// counts as non-zero, so it means enabled or true.
				handler.setFormBookmark(currentAttr, name);
			}

			// A missing element means enabled.
			boolean isEnabled = true;
			Element isEnabledElem = fieldInfo.formFieldData.element("enabled");
			if (isEnabledElem != null) {
				int valint = NumberParser2.parseIntOr(isEnabledElem.attributeValue("val"), -1);
				isEnabled = (valint != 0);
			}
			handler.setEnabled(currentAttr, isEnabled);

			// A missing element means true.
			boolean calcOnExit = true;
			Element calClk = fieldInfo.formFieldData.element("calcOnExit");
			if (calClk != null) {
				int valint = NumberParser2.parseIntOr(calClk.attributeValue("val"), -1);
				calcOnExit = (valint != 0);
			}
			handler.setCalculateOnExit(currentAttr, calcOnExit);

			Element helpStr = fieldInfo.formFieldData.element("statusText");
			if (helpStr != null) {
				String val = helpStr.attributeValue("val");
				handler.setHelpText(currentAttr, val);
			}

			Vector<String> listEntries = new Vector<String>();
			int index = 0;
			Element ddListElem = fieldInfo.formFieldData.element("ddList");
			if (ddListElem != null) {
				List sonList = ddListElem.elements();
				if (sonList != null) {
					int len = sonList.size();
					for (int i = 0; i < len; i++) {
						Element elem2 = (Element) (sonList.get(i));
						if (elem2 != null) {
							String name = elem2.getName();
							if ("result".equals(name)) {
								// An out-of-range or negative result index is reset to the first
								// entry below. This also happens when the list is empty.
								index = NumberParser2.parseIntOr(elem2.attributeValue("val"), 0);
							} else if ("listEntry".equals(name)) {
								listEntries.addElement(elem2.attributeValue("val"));
							}
						}
					}
				}
			}
			int count = listEntries.size();
			if (index < 0 || index >= count) {
				index = 0;
			}
			String[] list = new String[count];
			for (int i = 0; i < count; i++) {
				list[i] = listEntries.elementAt(i);
			}

			handler.setDropDownFormFillingVal(currentAttr, index);
			handler.setDropDownItems(currentAttr, list);

			// Opens the field result (state 20, section 1) at the current position and writes a
			// single space as the result. formFieldData is then cleared so this field is not
			// applied a second time.
			SimpleAttributeSet temp = currentRun.copy();
			fieldInfo.state = 20;
			fieldInfo.separatorPos = currentPosition;
			currentRun = temp.copy();
			addSection(1);
			SimpleAttributeSet result = temp.copy();
			setFieldFlag(result, 1);
			appendRun(result, " ");
			currentRun = temp.copy();
			fieldInfo.formFieldData = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void recordPendingEnd(Element elem) {
		String id = elem.attributeValue("id");
		if (StyleParser.hasText(id)) {
			commentEndOffsets.put(id, Long.valueOf(currentPosition));
		}
	}

	// Check box field.
	private void applyCheckBoxField() {
		try {
			FormFieldHandler handler = (FormFieldHandler) wpDocument.getHandler(25);
			currentAttr = currentStyle();
			if (fieldInfo.formFieldData == null || handler == null || currentAttr == null) {
				return;
			}

			Element nameElem = fieldInfo.formFieldData.element("name");
			if (nameElem != null) {
				String name = nameElem.attributeValue("val");
				handler.setFormBookmark(currentAttr, name);
			}

			// A missing element means enabled.
			boolean isEnabled = true;
			Element isEnabledElem = fieldInfo.formFieldData.element("enabled");
			if (isEnabledElem != null) {
				int valInt = NumberParser2.parseIntOr(isEnabledElem.attributeValue("val"), -1);
				isEnabled = (valInt != 0);
			}
			handler.setEnabled(currentAttr, isEnabled);

			// A missing element means true.
			boolean calcOnExit = true;
			Element calClk = fieldInfo.formFieldData.element("calcOnExit");
			if (calClk != null) {
				int valint = NumberParser2.parseIntOr(calClk.attributeValue("val"), -1);
				calcOnExit = (valint != 0);
			}
			handler.setCalculateOnExit(currentAttr, calcOnExit);

			Element helpStr = fieldInfo.formFieldData.element("statusText");
			if (helpStr != null) {
				String val = helpStr.attributeValue("val");
				handler.setHelpText(currentAttr, val);
			}
			int checkBoxsizeVal = 10;
			boolean isAuto = true;
			boolean checked = true;
			Element checkBoxElem = fieldInfo.formFieldData.element("checkBox");
			if (checkBoxElem != null) {
				Element sizeElem = checkBoxElem.element("size");
				if (sizeElem != null) {
					String val = sizeElem.attributeValue("val");
					if (StyleParser.hasText(val)) {
						checkBoxsizeVal = NumberParser2.parseIntOr(val, 20);
						isAuto = false;
						// The size value is halved: a size of 20 gives 10. When no size element is
						// present, the default of 10 is used and the size is set to auto.
						checkBoxsizeVal /= 2;
					}
				}

				Element checkedElem = checkBoxElem.element("checked");
				if (checkedElem != null) {
					String val = checkedElem.attributeValue("val");
					// Any value other than "0", including a missing one, means checked. When there
					// is no checked element, default is used; when neither exists, the box is
					// unchecked. With no checkBox element at all, the box stays checked.
					checked = !"0".equals(val);
				} else {
					Element defaultElem = checkBoxElem.element("default");
					if (defaultElem != null) {
						checked = !"0".equals(defaultElem.attributeValue("val"));
					} else {
						checked = false;
					}
				}
			}

			handler.setAuto(currentAttr, isAuto);
			handler.setExactlyValue(currentAttr, checkBoxsizeVal);
			handler.setChecked(currentAttr, checked);
			SimpleAttributeSet temp = currentRun.copy();
			fieldInfo.state = 20;
			fieldInfo.separatorPos = currentPosition;
			currentRun = temp.copy();
			addSection(1);
			SimpleAttributeSet result = temp.copy();
			setFieldFlag(result, 1);
			appendRun(result, " ");
			currentRun = temp.copy();
			fieldInfo.formFieldData = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void recordBookmarkStart(Element elem) {
		String id = elem.attributeValue("id");
		if (StyleParser.hasText(id)) {
			// The first start recorded for an id wins. commentEndOffsets starts at the same
			// position until recordPendingEnd moves it.
			if (!bookmarks.containsKey(id)) {
				bookmarks.put(id, Long.valueOf(currentPosition));
			}
			if (!commentEndOffsets.containsKey(id)) {
				commentEndOffsets.put(id, Long.valueOf(currentPosition));
			}
			bookmarkIdList.addElement(id);
			bookmarkCount++;
			SimpleAttributeSet temp = currentRun.copy();
			// The comment mark is written as hidden text. currentRun is then restored so the
			// hidden attribute does not spread to the text that follows.
			attrStyleManager.setCommentHidden(currentRun, true);
			appendText(TextMarks.COMMENT_MARK);
			currentRun = temp;
		}
	}

	private Vector<Bookmark> buildBookmarks() {
		try {
			int count = bookmarkNames.size();
			if (count > 0) {
				Vector<Bookmark> bmkList = new Vector<Bookmark>(count);
				for (int i = 0; i < count; ++i) {
					String id = bookmarkIds.elementAt(i);
					String name = bookmarkNames.elementAt(i);
					// OLE_LINK bookmarks are kept only when a hyperlink refers to them.
					if (name.startsWith("OLE_LINK")) {
						boolean hit = false;
						for (int k = 0; k < headerTexts.size(); ) {
							String elem = headerTexts.elementAt(k);
							if (name.equals(elem)) {
								headerTexts.removeElementAt(k);
								hit = true;
								continue;
							}
							++k;
						}
						if (!hit) {
							continue;
						}
					}
					if (StyleParser.hasText(name) && bookmarkStarts.containsKey(id) && bookmarkEnds.containsKey(id)) {
						long s = ((Long) bookmarkStarts.get(id)).longValue();
						long e = ((Long) bookmarkEnds.get(id)).longValue();
						// An inverted range or one that fails sameRange shrinks to an empty range
						// at its start. The bookmark is still kept, just with no length.
						if (s > e || !sameRange(s, e)) {
							e = s;
						}
						Bookmark b = new Bookmark();
						b.setName(name);
						b.setType(emo.fc.para.CellUtil.bookmarkType(name));
						b.setStart(positionMapper.toPosition(s, false));
						b.setEnd(positionMapper.toPosition(e, false));
						bmkList.add(b);
					}
				}
				return bmkList;
			}
		} catch (Exception ie) {
		}
		return null;
	}

	private void applyDocProperty(Element elem) {
		List sonList = elem.elements();
		String pro = elem.attributeValue("name");
		if (sonList != null && pro != null) {
			String link = elem.attributeValue("linkTarget");
			int len = sonList.size();
			for (int i = 0; i < len; ++i) {
				Element child = (Element) (sonList.get(i));
				if (child != null) {
					String name = child.getName();
					String text = child.getText();
					if (StyleParser.hasText(text)) {
						// Index into PropertiesConstantsObj.TYPE_ARRAY.
						int val = 0;
						if (NameLookup.indexOf(PropertyTypes.DATE_TYPES, name) != -1) {
							long time = StyleParser.parseLongValue(text);
							if (time > 0) {
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
								// Adds 28800000 ms (8 hours) to the stored time before formatting
								// only the date part. A time of 0 or less, or one that cannot be
								// parsed, stays as the raw text with type index 0.
								text = sdf.format(new Date(time + 28800000));
								val = 1;
							}
						} else if ("bool".equalsIgnoreCase(name)) {
							text = "true".equals(text) ? PropertiesConstantsObj.YES_OR_NO[0] : PropertiesConstantsObj.YES_OR_NO[1];
							val = 3;
						} else if (NameLookup.indexOf(PropertyTypes.NUMBER_TYPES, name) != -1) {
							try {
								// Parses only to check the text; the property keeps its original
								// text. Text that is not a number falls back to type index 0.
								Double.parseDouble(text);
								val = 2;
							} catch (NumberFormatException nfe) {
							}
						}
						emo.doors.settings.PropertyWriter.write(context, pro, null, PropertiesConstantsObj.TYPE_ARRAY[val], text);
						if (StyleParser.hasText(link)) {
							((app.doors.Document2) context).setProperty(pro.concat(".link"), (Object) link);
						}
					}
				}
			}
		}
	}

	private void parseHyperlinkField() {
		try {
			String url = fieldInfo.instruction.trim();
			if (url.toUpperCase().indexOf("HYPERLINK ") < 0) {
				return;
			}
			// Removes the 10-character "HYPERLINK " prefix. It assumes the keyword starts the
			// trimmed instruction, although the check above accepts it at any position.
			url = url.substring(10).trim();
			if (url.toUpperCase().endsWith("\\* MERGEFORMAT")) {
				if (url.length() <= 16) {
					return;
				}
				url = url.substring(0, url.length() - 14).trim();
			}

			if (url.length() < 3) {
				return;
			}
			String remark = "";
			// The "\o" switch starts the tooltip text. It counts only when a space comes before
			// it, so a backslash-o inside the target itself is kept.
			int index = url.indexOf("\\o");
			if (index > 0 && url.charAt(index - 1) == ' ') {
				remark = url.substring(index + 2, url.length()).trim();
				url = url.substring(0, index).trim();
			}

			// The "\t" and "\s" switches and everything after them are cut off. The target ends
			// before the first of these switches.
			index = url.indexOf("\\t");
			if (index >= 0) {
				url = url.substring(0, index).trim();
			}
			index = url.indexOf("\\s");
			if (index >= 0) {
				url = url.substring(0, index).trim();
			}

			// Link type: 0 URL, 1 local bookmark, 3 e-mail.
			int type = 0;
			boolean isLocal = false;
			if (url.startsWith("\\l")) {
				url = url.substring(2).trim();
				type = 1;
				isLocal = true;
			}

			if (url.startsWith("\"")) {
				url = url.substring(1).trim();
			}
			if (url.endsWith("\"")) {
				url = url.substring(0, url.length() - 1).trim();
			}
			// A local target keeps only its first word up to a quote or a space. This is the
			// bookmark name; any OLE_LINK name is recorded so buildBookmarks keeps that bookmark.
			if (isLocal) {
				index = url.indexOf("\"");
				if (index > 0) {
					url = url.substring(0, index).trim();
				}
				index = url.indexOf(" ");
				if (index > 0) {
					url = url.substring(0, index).trim();
				}
				if (url.toUpperCase().startsWith("OLE_LINK")) {
					headerTexts.addElement(url);
				}
			} else if (url.indexOf("mailto:") >= 0) {
				type = 3;
			} else {
				if (url.endsWith("\"")) {
					url = url.substring(0, url.length() - 1).trim();
				}
				String lower = url.toLowerCase();
				// Strips the 6-character "file:/" or "file:\" scheme, so "file:/C:/a.doc" becomes
				// "C:/a.doc".
				if (lower.startsWith("file:/") || lower.startsWith("file:\\")) {
					url = url.substring(6);
				}
			}
			addHyperlink(type, url, remark);
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}

	/**
	 * elementStack and bookmarkList are kept at the same depth. After a pop, the parent becomes
	 * current again, or null when the stack is empty.
	 */
	private void popElement() {
		currentElement = null;
		int count = elementStack.size();
		if (count > 0) {
			elementStack.removeElementAt(count - 1);
			bookmarkList.removeAt(count - 1);
			if (count > 1) {
				currentElement = elementStack.elementAt(count - 2);
				currentDepth = bookmarkList.get(count - 2);
			}
		}
	}

	private void parseOleLinkField() {
		try {
			if (fieldInfo.instruction.toLowerCase().indexOf("word.document") < 0) {
				return;
			}
			// The last "\a" splits the instruction. The part before it holds the link source; the
			// switches from "\a" on choose type 1 for "\r", or type 0 for "\t" or "\h".
			int index = fieldInfo.instruction.lastIndexOf("\\a");
			if (index < 0) {
				return;
			}
			String s1 = fieldInfo.instruction.substring(0, index).trim();
			String s2 = fieldInfo.instruction.substring(index).trim().toLowerCase();
			int type;
			if (s2.indexOf("\\r") >= 0) {
				type = 1;
			} else if (s2.indexOf("\\t") >= 0 || s2.indexOf("\\h") >= 0) {
				type = 0;
			} else {
				return;
			}
			index = s1.toUpperCase().lastIndexOf("OLE_LINK");
			if (index <= -1) {
				return;
			}
			s1 = s1.substring(index);
			if (s1.endsWith("\"")) {
				s1 = s1.substring(0, s1.length() - 1);
			}

			// These five lists grow together, one entry per OLE_LINK field. applyPendingLinks
			// stops without doing anything if their sizes differ.
			linkStarts.add(Long.valueOf(fieldInfo.beginPos));
			endOffsets.add(Long.valueOf(currentPosition));
			linkTexts.add(s1);

			bufferX.add(-1);
			bufferY.add(type);
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}

	// Pairs the collected OLE_LINK fields with the ranges of their bookmarks.
	private void applyPendingLinks() {
		try {
			int count = linkTexts.size();
			// bufferX is not in this size check, yet it is read at the same index as the others.
			if (count != linkStarts.size() || count != endOffsets.size() || count != bufferY.size()) {
				return;
			}
			// key is set outside the loop, so if a later name matches no bookmark, it keeps the
			// previous name's bookmark id. When several bookmark names match, the last one wins.
			String key = null;
			LinkRangeHandler handler = (LinkRangeHandler) wpDocument.getHandler(1);
			for (int i = 0; i < count; ++i) {
				String name = linkTexts.elementAt(i);
				int len = bookmarkNames.size();
				for (int k = 0; k < len; ++k) {
					String book = bookmarkNames.elementAt(k);
					if (book.equalsIgnoreCase(name)) {
						key = bookmarkIds.elementAt(k);
					}
				}
				if (key != null) {
					long s1 = bookmarkStarts.get(key) != null ? bookmarkStarts.get(key).longValue() : -1;
					long e1 = bookmarkEnds.get(key) != null ? bookmarkEnds.get(key).longValue() : -1;
					// A pair is created only when the bookmark has a start and an end and covers
					// at least one position, and the field itself also covers at least one
					// position.
					if (s1 > -1 && s1 < e1) {
						long s2 = ((Long) linkStarts.elementAt(i)).longValue();
						long e2 = ((Long) endOffsets.elementAt(i)).longValue();
						int b1 = bufferX.get(i);
						int b2 = bufferY.get(i);
						if (s2 < e2 && s2 >= 0) {
							int index = -1;
							if (bookmarkIndexes != null && bookmarkIndexes.get(name) != null) {
								index = ((Integer) bookmarkIndexes.get(name)).intValue();
							}
							handler.createLinkPair(index, s1, e1, b1, b2, s2, e2);
						}
					}
				}
			}
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}

	// Turns a MACROBUTTON field into a CUSTOM field showing the button text.
	private void applyMacroButtonField() {
		try {
			int count = fieldInfo.instructionParts.size();
			if (count > 0) {
				String instr = "";
				for (int i = 0; i < count; ++i) {
					instr += (String) fieldInfo.instructionParts.elementAt(i);
				}
				int index = instr.toUpperCase().indexOf("MACROBUTTON");
				if (index >= 0) {
					// 11 is the length of "MACROBUTTON". From here index counts characters in the
					// joined instruction text until it points past the macro name that follows the
					// keyword.
					index += 11;
					instr = instr.substring(index);
					int len = instr.length();
					if (len > 0) {
						for (int i = 0; i < len && instr.charAt(i) == ' '; ++i) {
							++index;
						}
					}
					instr = instr.trim();
					int pos = instr.indexOf(" ");
					if (pos < 0) {
						index += instr.length();
					} else {
						index += pos;
					}
					pos = 0;
					int flag = 1;
					int correct = -1;
					StringBuffer sb = new StringBuffer();
					SimpleAttributeSet attr = null;
					// Walks the instruction parts a second time, using the running length in pos
					// to find the part where the macro name ends. The text after that point
					// becomes the button text, and attr takes the attributes of the last part that
					// adds text.
					for (int i = 0; i < count; ++i) {
						instr = (String) fieldInfo.instructionParts.elementAt(i);
						pos += instr.length();
						if (pos > index) {
							if (flag == 1) {
								flag = 0;
								correct = instr.length();
								correct -= pos - index;
								len = pos - index;
								instr = instr.substring(correct);
								correct = 0;
								// Skips the leading spaces in the rest of the first part. It stops
								// one short of that rest's length, so charAt never reads past the
								// end.
								while (instr.charAt(correct) == ' ' && ++correct < len) {
									;
								}
								instr = instr.substring(correct).trim();
								if (instr.toUpperCase().startsWith("\\* MERGEFORMAT")) {
									instr = instr.substring(14).trim();
								}
								if (instr.length() > 0) {
									attr = (SimpleAttributeSet) fieldInfo.instructionAttrs.elementAt(i);
									sb.append(instr);
								}
							} else {
								if (instr.toUpperCase().startsWith("\\* MERGEFORMAT")) {
									instr = instr.substring(14).trim();
								}
								if (instr.length() > 0) {
									attr = (SimpleAttributeSet) fieldInfo.instructionAttrs.elementAt(i);
									sb.append(instr);
								}
							}
						}
					}
					if (sb.length() > 0 && attr != null) {
						// Writes a whole new field in three steps: begin (state 19, section 0),
						// the CUSTOM instruction, then separator (state 20, section 1) with the
						// button text as the result, then end (section 2). currentRun is restored
						// from temp between steps so field flags do not carry over.
						SimpleAttributeSet temp = currentRun.copy();
						fieldInfo.state = 19;
						fieldInfo.beginPos = currentPosition;
						fieldInfo.type = 126;
						addSection(0);
						currentRun = temp.copy();
						setFieldFlag(currentRun, 0);
						instr = "CUSTOM \"" + sb.toString() + "\" \\* MERGEFORMAT";
						appendRun(currentRun, instr);
						fieldInfo.state = 20;
						fieldInfo.separatorPos = currentPosition;
						currentRun = temp.copy();
						addSection(1);
						setFieldFlag(attr, 1);
						appendRun(attr, sb.toString());
						fieldInfo.endPos = currentPosition;
						currentRun = temp.copy();
						addSection(2);
						popPendingNode();
						currentRun = temp;
					}
				}
			}
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}

}
