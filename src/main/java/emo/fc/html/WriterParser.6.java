package emo.fc.html;

import com.javax.swing.text.AttributeSet;
import emo.commonkit.color.ColorMap;
import emo.commonkit.format.NumberParser2;
import emo.doc.attr.common.DefaultAttrs;
import emo.doc.attr.common.ExportConstants;
import app.doors.DoorsRecord;
import emo.editor.control.EditableObject;
import emo.fc.d.writer.DocConvertUtil;
import emo.fc.convert.ShapeUtil;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.style.RangeStyle;
import emo.simpletext.style.TextStyle;
import emo.wp.funcs.list.ListHandler;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPDocument;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;

public class WriterParser {

    private StyleTable styler;
    private ColorMap colorMap;
    private int cellIndex;
    private RunGroup current;
    private boolean hasTocField;
    private ShapeDecoder excludedShapes;
    private String baseUrl;
    private int bookmarkPos;
    private int pendingBreaks;
    private AttributeSet currentStyle;
    private WPDocument document;
    private DoorsRecord charTable;
    private AttributeStyleManager attrModel;
    private long currentOffset;
    private int commentDepth;
    private SimpleAttributeSet currentRun = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
    private SimpleAttributeSet alignTarget = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
    private Vector<String> bookmarkNames = new Vector<>();
    private Hashtable<String, Long> bookmarkStarts = new Hashtable<>();
    private Hashtable<String, Long> bookmarkEnds = new Hashtable<>();
    private SimpleAttributeSet[] paraBackups = new SimpleAttributeSet[2];
    private String text;

	private void applyInlineStyle(String styleValue, int charCount) {
		try {
			int startPos = styleValue.indexOf("(");
			if (startPos >= 0) {
				styleValue = styleValue.substring(startPos + 1);
				// Shift the position by the characters dropped before "(" so it still counts from
				// the start of the original value. For example, "x(ab)" at 3 becomes "ab" at 5.
				charCount += startPos + 1;
			}
			startPos = styleValue.lastIndexOf(")");
			if (startPos > 0) {
				styleValue = styleValue.substring(0, startPos);
			}
			if (styleValue.length() < 1)
				return;
			SimpleAttributeSet attr = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
			// find the run that covers the character position
			int size = current.names.size();
			int pos = 0;
			// Run names are laid end to end; pick the run whose span holds the position. If none
			// does, the default attributes are used.
			for (int index = 0; index < size; index++) {
				String name = current.names.elementAt(index);
				if (charCount >= pos
						&& charCount < pos + name.length()) {
					attr = current.children.elementAt(index);
					break;
				}
				pos += name.length();
			}
			closeField(attr);
			appendText(attr, styleValue);
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}

	private void recordKey(String key, int mode, Vector<String> names, Hashtable<String,Long>
	        starts, Hashtable<String,Long> ends)
	{
		// Mode 0 records a key's start only the first time the key is seen. Any other mode adds a
		// start only for a new key, but always moves the end to the current offset.
		int size = names.size();
		if (mode == 0) {
			if (size == 0)
				names.add(key);
			else if (names.contains(key)) {
				return;
			} else {
				names.addElement(key);
			}
			starts.put(key, currentOffset);
		} else {
			if (size == 0 || !names.contains(key)) {
				names.addElement(key);
				starts.put(key, currentOffset);
			}
			ends.put(key, currentOffset);
		}
	}

	/**
	 * Apply the specified style's attributes in "mso-"
	 */
	private void applyNamedStyle(String styleId, int styleFlag,boolean digits, boolean isParagraph) 
	{
		int styleIndex = -1;
		// The lowercased name is looked up only when digits is set; otherwise, or if that fails, a
		// numeric id is used. That id must fall in 0 to 0xFFE, exclusive.
		if (digits)
			styleIndex = styler.indexOf2(styleId.toLowerCase());
		if (styleIndex == -1) {
			if (styleFlag > 0 && styleId.length() > 0) {
				styleFlag = styler.parseStyleId(styleId);
			}
			if (styleFlag >= 0 && styleFlag < 0xFFE)
				styleIndex = attrModel.getStyleIndexByID(styleFlag);
		}
		if (styleIndex > -1) {
			attrModel.setBasedStyle(isParagraph ? alignTarget : currentRun,
					styleIndex);
			// Each style index is kept at most once in each buffer.
			if (!styler.numberBuffer.contains(styleIndex))
				styler.numberBuffer.add(styleIndex);
			if (!styler.indexBuffer.contains(styleIndex))
				styler.indexBuffer.add(styleIndex);
		}
	}

	private void recordRange(String bookmarkName, long begin, long end) 
	{
		if (!isUserBookmark(bookmarkName)) // filter unsupported bookmark
		// type
		{
			return;
		}
		// Reject reversed ranges, negative starts and ends at or past the current offset.
		if (begin > end)
			return;
		if (begin < 0 || end >= currentOffset)
			return;
		// the offset band of the range end selects the mode
		int mode = -1;
		// The band holding the end value gives the mode; an end outside all three bands keeps -1.
		// The range is stored only when the mode equals commentDepth.
		if (end < 0x1000000000000000L) {
			mode = 0;
		} else if (end > 0x3000000000000000L && end < 0x4000000000000000L) {
			mode = 1;
		} else if (end > 0x4000000000000000L && end < 0x5000000000000000L) {
			mode = 4;
		}
		if (mode == commentDepth) {
			storeRange(bookmarkName, begin, end, bookmarkNames, bookmarkStarts,
					bookmarkEnds);
		}
	}

	private void storeRange(String key, long begin, long end,
			Vector<String> names, Hashtable<String,Long> starts, 
			Hashtable<String,Long> ends)
	{
		try {
			// The first range stored for a name wins; later ones with the same name leave its
			// start and end unchanged.
			if (names.size() == 0) {
				names.add(key);
				starts.put(key, begin);
				ends.put(key, end);
			} else
				if (names.contains(key)) {
					return;
				} else {
					names.add(key);
					starts.put(key, begin);
					ends.put(key, end);
				}
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}

	/**
	 * List style mso-
	 */
	private void applyListStyle(String listStyle, String lastCRText) {
		// Clearing the remembered list makes the next numbered paragraph start a new list.
		if ("lastCR".equals(listStyle) || listStyle.startsWith("nobullet")) {
			baseUrl = null;
			bookmarkPos = 0;
		} else {
			RangeStyle listInfo = new RangeStyle();
			listInfo.setTabbed(true);
			listInfo.setPriority((byte) 4);
			TextStyle listInfoExt = new TextStyle();
	        listInfoExt.setKind((byte) 2);
			//check is numbering or ...
			if (listStyle.startsWith("num")) {
				int bulletSize = 0;
				int level = 1;
				// The same numbering text as the last list reuses that list's index at level 0 and
				// adds no record.
				if (listStyle.equals(baseUrl)) {
					// same numbering as before: reuse its list
					attrModel.setBNIndex(alignTarget, bookmarkPos);
					attrModel.setBNLevel(alignTarget, (byte) 0);
					return;
				}
				int pos = listStyle.indexOf(",");
				// Size is read from index 9 up to the comma and level from after it, defaulting to
				// 0 and 1. For example, "numbering12,3" gives size 12, level 3.
				if (pos > 9) {
					bulletSize = NumberParser2.parseInt(listStyle
							.substring(9, pos), 0);
					level = NumberParser2.parseInt(listStyle
							.substring(pos + 1, listStyle.length()), 1);
				}
				listInfoExt.setType(DocConvertUtil.mapShortToCode((short) bulletSize));
				if (bulletSize == 12 || bulletSize == 10 || bulletSize == 8) {
					listInfoExt.setDataBytes(new byte[] { 2, 0, 0, 0, 0, 0, 0, 0, 0 });
				} else {
					listInfoExt.setDataBytes(new byte[] { 1, 0, 0, 0, 0, 0, 0, 0, 0 });
				}
				listInfoExt.setLevel(level);
				listInfoExt.setChars(getEscapeChars(bulletSize));
			} else {
				// other bullet characters
		        listInfoExt.setType((byte)23);
		        listInfoExt.setDataBytes(new byte[9]);
		        // lastCRText must not be empty here.
		        listInfoExt.setChars(new char[]{lastCRText.charAt(0)});
			}
	        SimpleAttributeSet listAttrs = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
	        styler.applySectionAttributes(currentStyle, listAttrs);
	        listInfoExt.setRanges(listAttrs.getAttributes(document));
	        // Both records share the new index, which is kept below for reuse by the next matching
	        // paragraph.
	        int oldIndex = charTable.newIndex(52, 52);
			ListHandler.createListID(charTable, listInfo);
	        charTable.setRecord(52, oldIndex, listInfo);
	        charTable.setRecord(53, oldIndex, listInfoExt);
	        attrModel.setBNIndex(alignTarget, oldIndex);
	        attrModel.setBNLevel(alignTarget, (byte) 0);
	        styler.bulletApplied = true;
	        styler.markStyleApplied(oldIndex, false);
	        baseUrl = listStyle;
	        bookmarkPos = oldIndex;
		}
	}

	
	/**
	 * Import pending breaks, shape, border and line of a paragraph
	 */
	private void importParagraph(List shapes, Element paraElement) 
	{
		// flush the pending breaks with their saved runs
		SimpleAttributeSet oldRun = currentRun.copy();
		int borderType = 0;
		// Each pending break is written with the run saved for it, so pendingBreaks must not
		// exceed paraBackups.length (2).
		for (int index = 0; index < pendingBreaks; index++) {
			currentRun = paraBackups[index];
			appendMark(ExportConstants.BREAK_MARK);
		}
		currentRun = oldRun;
		pendingBreaks = 0;
		updateShapeLayer();
		if (shapes != null)
			excludedShapes.scanOleObjects(shapes);
	    if (excludedShapes != null) {
	        Node ele = StyleParser.getChildByName(paraElement.getParent(), "IMG");
	        if (ele != null && ele.getNodeType() == Node.ELEMENT_NODE) {
	            String pic = ((Element) ele).attributeValue("src");
	            // A src of two or more characters is handed to the parser and cleared after
	            // parsing so it does not apply to later paragraphs.
	            if (pic != null && pic.length() > 1) {
	                excludedShapes.currentName = pic;
	            }
	        }
	    }
		EditableObject shape = excludedShapes.parseShape(paraElement,
				2, false);
	    if (excludedShapes != null && excludedShapes.currentName != null) {
	        excludedShapes.currentName = null;
	    }
	    // Only top-level shapes with a valid id get a mark. Its position is the offset of that
	    // mark, just appended.
	    if (shape != null && shape.getParentObject() == null) {
			int shapeID = shape.getShapeID();
			if (shapeID > -1) {
				// The autoshape attribute applies to the mark alone; the run is restored after it.
				oldRun = currentRun.copy();
				attrModel.setAutoshape(currentRun, shapeID);
				appendMark(ExportConstants.SHAPE_MARK);
				currentRun = oldRun;
				int position = document.createPosition(currentOffset - 1, true);
				shape.setPositionID(position);
				shapeID = shape.getObjectType();
			    if (shapeID == 22 || shapeID == 21) {
			        ShapeUtil.setPositionRecursive(shape, position);
			    }
			    if (shape.getLayoutType() == 6 && !hasTocField && colorMap != null) 
			    {
	            	shape.setCellIndex(cellIndex - 1);
	            }
			}
		}
		// import border
		if (excludedShapes.hasBorderTop) {
			short[] temp = attrModel.setBorderWidth(excludedShapes.borderWidth, null);
			temp = attrModel.setBorderColor(excludedShapes.borderColor, temp);
			if (excludedShapes.borderShadow) {
				short[] newtemp = attrModel.getBorderSetting(currentRun);
				attrModel.setBorderHasShadow(newtemp, true);
				attrModel.setBorderSetting(currentRun, newtemp);
			}
		    // The line type is the index of baseName in the preset table, or 0 if it is not found.
		    for (int index = 0, total = PresetTables.compoundLineStyles.length; index < total; index++) {
		        if (PresetTables.compoundLineStyles[index].equals(excludedShapes.baseName)) {
		            borderType = index;
		            break;
		        }
		    }
		    temp = attrModel.setBorderLineType(borderType, temp);
			attrModel.setCharBorder(currentRun, temp);
			attrModel.setCharBorderTwo(currentRun, null);
		}
		// import line
		if (excludedShapes.hasRule) {
			if (excludedShapes.scale != 0f) {
				// The rule width is a fraction of the content width, e.g. scale 0.5 of 400 gives
				// 200.
				float width = getContentWidth();
				if (shape != null)
					shape.setSize(width * excludedShapes.scale, shape.getHeight());
			}
			attrModel.setParaAlignType(alignTarget, excludedShapes.fillType2);
		}
	}	
	
}
