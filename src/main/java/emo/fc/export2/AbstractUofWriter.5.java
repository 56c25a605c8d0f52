package emo.fc.export2;

import emo.style.IntArrayList;
import emo.commonkit.font.FontNameUtil;
import emo.data.attr.defaults.DefaultAttrs;
import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.fc.export.ColorUtil;
import emo.fc.export.NodeInfo;
import emo.fc.export.UofConstants;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.CellUtil;
import emo.fc.para.FileUtil2;
import emo.drawing.shape.ShapeObject;
import emo.interfacekit.lookup.PackedTable;
import emo.editor.control.EditableObject;
import emo.book.model.SheetObject;
import emo.model.text.core.AttributeSet2;
import emo.model.text.core.Document2;
import emo.model.text.core.Paragraph;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;
import java.util.Vector;

import orge.dom4j.Document;
import orge.dom4j.DocumentHelper;
import orge.dom4j.Element;
import orge.dom4j.Namespace;
import orge.dom4j.QName;

/**
 * A class used to export document to uof.
 */
public abstract class AbstractUofWriter {
	/**命名空间*/
	public Namespace xsiNamespace;
	/**命名空间*/
	public Namespace borderNamespace;
	/**命名空间*/
	public Namespace docNamespace;
	/**命名空间*/
	public Namespace fontNamespace;
	/**命名空间*/
	public Namespace borderNamespace2;
	/**命名空间*/
	public Namespace colorNamespace;
	/**命名空间*/
	public Namespace revisionNamespace;
	/**生成的document对象*/
	public Document bodyDocument;
	/**生成的document对象*/
	public Document settingsDocument;
	/**生成的document对象*/
	public Document rulesDocument;
	/**用于导出的属性表*/
	public AttributeTable attributeStore;
	/**生成的式样集Element*/
	public Element styleElement;
	/**生成的自动编号集Element*/
	public Element numberingElement;
	/**生成的字体集Element*/
	private Element fontElement;
	/**当前超链接的标识符*/
	public String currentFile;
	/**uof的根元素*/
	public Element settingsElement;
	/**生成的规则公用处理规则集Element*/
	public Element rootElement;
	/**待写出标记的位置*/
	protected Vector<Long> deleteIds;
	/**与上述位置对应的字符串*/
	protected Vector<String> deleteAuthors;
	/**是否还有未处理的域边界*/
	private boolean fieldActive;
	/**域边界的位置*/
	private Vector<Long> fieldBoundaries;
	/**域边界的类型(19开始,20分隔,21结束)*/
	private IntArrayList attrWriter;
	/**域边界对应的域类型*/
	private IntArrayList fieldCodes;
	/**域边界对应的标志*/
	private Vector<Boolean> fieldFlags;
	/**当前处理到的域边界下标*/
	private int boundaryIndex;
	/**当前嵌套域的个数*/
	private int fieldDepth;
	/**当前域节点信息*/
	private NodeInfo currentEntry;
	/**域节点信息栈*/
	private Vector<NodeInfo> entryStack;
	/**是否正处于类型为86的域中*/
	private boolean inNestedRange;
	/**超链接标识符计数*/
	private int hyperIdCounter;
	/**当前段落的属性*/
	private AttributeSet2 currentAttributes;
	/**当前段落所基于的式样属性*/
	protected AttributeSet2 attrCollector;
	/**式样集的命名空间*/
	public Namespace bodyNamespace;
	/**导出的文档*/
	public Document2 layoutContext;
	/**属性式样管理器*/
	public STAttrStyleManager styleManager;
	/**生成的句元素个数*/
	private int elementCount;
	/**对象存储*/
	public DoorsRecord  attrSet;
	/**是否处理段落工作表*/
	private boolean hasTableFlag;
	/**是否处理目标对象*/
	private boolean hasRangeFlag;
	/**式样缓存*/
	protected IntHashtable2 styleCache;
	/**导出模式*/
	public int exportMode; 
	/**修订标识*/
	private int currentLevel;



	
	/**
	 * Equal only for two non-null arrays of exactly three elements; any other length gives false,
	 * even for identical arrays.
	 */
	private boolean sameIntArray(int[] values, int[] others) {
		if (values == null || others == null) {
			return false;
		} else if (values.length != 3 || others.length != 3) {
			return false;
		}
		int length = values.length; 
		for (int i = 0; i < length; i++) {
			if (values[i] != others[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * entries is read as a flat table of four-int records; intValue picks record intValue, so
	 * index 2 compares entries[8..11]. values needs at least four elements and the record must lie
	 * inside entries.
	 */
	private boolean matchesQuadAt(int[] values, int[] entries, int intValue) {
		return values[0] == entries[4 * intValue] && values[1] == entries[4 * intValue + 1]
				&& values[2] == entries[4 * intValue + 2] && values[3] == entries[4 * intValue + 3];
	}

	private String appendQuoted(String result, String value) {
		if (value.length() < 1) {
			return result;
		}

		// Only the first "aaaa" is replaced with "星期W"; the result is then wrapped in double
		// quotes. An empty value adds nothing, not even quotes.
		int i = value.indexOf("aaaa");
		if (i >= 0) {
			value = value.substring(0, i) + "星期W" + value.substring(i + 4);
		}
		return result + "\"" + value + "\"";
	}

	private Element wrapInSentence(Element arg0) {
		// Content added straight under a paragraph has to go inside a sentence, so a 句 with an
		// empty 句属性 is created; any other element is returned unchanged.
		if ("段落_416B".equals(arg0.getName())) {
			arg0 = arg0.addElement(new QName("句_419D", docNamespace));
			arg0.addElement(new QName("句属性_4158", docNamespace));
		}
		return arg0;
	}

	private Element writeParagraphSegment(Element arg0, Paragraph arg1, long arg2, String arg3) {
		long l = 0L;
		Element localElement = arg0;
		String str;
		int i;

		// Once every recorded boundary is consumed, the rest of the segment holds no field markers
		// and is written as one plain run; fieldActive is cleared so callers stop routing text
		// here.
		if (this.boundaryIndex >= this.fieldBoundaries.size()) {
			this.fieldActive = false;
			writeRun(arg0, (AttributeSet2) arg1, arg2, arg3);
			return arg0;
		}

		l = this.fieldBoundaries.elementAt(this.boundaryIndex).longValue();

		// A boundary at the current position occupies exactly one character of arg3; that
		// character is consumed below (arg2 + 1, substring(1)) whatever its type, so the marker
		// itself is never written as text.
		if (arg2 == l) {
			writeRevisionEnd(arg0, arg2);

			// The three lists are parallel and indexed by boundaryIndex: attrWriter holds the
			// boundary kind (19 start, 20 separator, 21 end), fieldCodes the field type,
			// fieldFlags the flag passed to writeDomainStart.
			int j = this.attrWriter.get(this.boundaryIndex);
			int k = this.fieldCodes.get(this.boundaryIndex);
			boolean bool = this.fieldFlags.elementAt(this.boundaryIndex).booleanValue();

			// A start always pushes a NodeInfo, even for field types that are not exported, so
			// fieldDepth and entryStack stay balanced with the matching end boundary, which pops
			// unconditionally.
			if (j == 19) {
				this.fieldDepth += 1;
				this.currentEntry = new NodeInfo();
				this.currentEntry.ordinal = k;
				this.currentEntry.type = 19;
				this.currentEntry.startPos = arg2;
				this.entryStack.addElement(this.currentEntry);
				// Only supported fields and types 87, 124, 125, 126 and 46 get a field element;
				// other starts are tracked on the stack but produce no output.
				if ((!CellUtil.isSupportedField(this.currentEntry.ordinal))
						&& (this.currentEntry.ordinal != 87)
						&& (this.currentEntry.ordinal != 124)
						&& (this.currentEntry.ordinal != 125)
						&& (this.currentEntry.ordinal != 126)
						&& (this.currentEntry.ordinal != 46)) {
				}else{
					this.currentEntry.element = arg0;
	
					// Type 66 inside an open type 86 range writes no field start; its text is
					// gathered into currentEntry.text, and its end closes a range with 区域结束
					// instead of a field end.
					if ((this.inNestedRange) && (this.currentEntry.ordinal == 66)) {
					}else{
						if (this.currentEntry.ordinal == 86) {
							this.inNestedRange = true;
						}
						str = ColorUtil.getFieldName(this.currentEntry.ordinal).toLowerCase();
						
						writeDomainStart(arg0, str, bool);
						// Field code text that follows is written into the new 域代码 paragraph, so
						// the recursive call continues with that element rather than arg0.
						localElement = addFieldCodeContainer(arg0);
					}
				}
			} else if (j == 20) {
				writePendingStyle(arg0, arg1, arg2);
				if (this.fieldDepth > 0) {
					// At a separator the innermost open field is marked type 20, so writeFieldText
					// treats the following text as field result instead of code; output returns to
					// the element saved at the start.
					this.currentEntry = this.entryStack.elementAt(this.fieldDepth - 1);
					this.currentEntry.type = 20;
					if ((this.currentEntry.element != null)
							&& ((CellUtil.isSupportedField(this.currentEntry.ordinal))
									|| (this.currentEntry.ordinal == 87)
									|| (this.currentEntry.ordinal == 124)
									|| (this.currentEntry.ordinal == 125)
									|| (this.currentEntry.ordinal == 126) || (this.currentEntry.ordinal == 46))) {
						localElement = this.currentEntry.element;
					}
				}
			} else if (j == 21) {
				// An end with nothing open is ignored, which keeps a stray end boundary from
				// popping an empty stack.
				if (this.fieldDepth > 0) {
					this.currentEntry = this.entryStack.elementAt(this.fieldDepth - 1);
					if ((this.inNestedRange) && (this.currentEntry.ordinal == 66)) {
						wrapInSentence(arg0).addElement(new QName("区域结束_4167", docNamespace))
								.addAttribute("标识符引用_4168", this.currentFile);
					} else if ((CellUtil.isSupportedField(this.currentEntry.ordinal))
							|| (this.currentEntry.ordinal == 87)
							|| (this.currentEntry.ordinal == 124)
							|| (this.currentEntry.ordinal == 125)
							|| (this.currentEntry.ordinal == 126) || (this.currentEntry.ordinal == 46)) {
						if (this.currentEntry.ordinal == 86) {
							this.inNestedRange = false;
						}

						if ((this.currentEntry.element != null)
								&& (CellUtil.isResultField(this.currentEntry.ordinal))) {
							localElement = this.currentEntry.element;
						}
						addFieldEnd(localElement);
					}

					// Pre-decrement: with depth 2 the element at index 1 is removed and depth
					// becomes 1, keeping fieldDepth equal to entryStack.size().
					this.entryStack.removeElementAt(--this.fieldDepth);
					this.currentEntry = null;
				}
			}

			this.boundaryIndex += 1;
			arg2 += 1L;
			arg3 = arg3.substring(1);
			if (this.boundaryIndex == this.fieldBoundaries.size())
				this.fieldActive = false;
		} else if (arg2 < l) {
			// The whole text ends before the next boundary: written as field text in one call.
			// Otherwise it is split at the boundary; e.g. arg2 = 10, l = 13, "abcdef" writes "abc"
			// and recurses on "def" at 13.
			if (arg3.length() + arg2 <= l) {
				writeFieldText(arg0, arg1, arg2, arg3);
				return arg0;
			}

			i = (int) (l - arg2);
			writeFieldText(arg0, arg1, arg2, arg3.substring(0, i));
			arg2 += i;
			arg3 = arg3.substring(i);
		} else if (arg2 > l) {
			int j = this.boundaryIndex;
			int k = this.fieldBoundaries.size() - 1;

			writeRun(arg0, (AttributeSet2) arg1, arg2, arg3);

			if (j >= k) {
				this.fieldActive = false;
				return arg0;
			}
			this.boundaryIndex += 1;
			return arg0;
		}

		// Recursion continues until the text is used up; each step either consumes a boundary or
		// reaches one, so depth is bounded by the boundaries inside the segment.
		return arg3.length() > 0 ? writeParagraphSegment(localElement, arg1, arg2, arg3) : localElement;
	}

	/** 写出位于该位置的所有标记 */
	private void writeMarksAt(Element arg0, long arg1) {
		if ((this.deleteIds != null) && (this.deleteIds.size() > 0)) {
			int i = 0;
			// i is advanced only on a mismatch; after a match the list is expected to shrink
			// through removeItemAt, otherwise this loop would not end.
			while (i < this.deleteIds.size()) {
				if (arg1 != this.deleteIds.elementAt(i).longValue()) {
					i++;
				} else {
					writeRangeEnd(arg0, false, this.deleteAuthors.get(i));
					removeItemAt(0, i, false);
				}
			}
		}
	}

	private void writeRevisionMark(Element arg0, AttributeSet2 arg1) {
		boolean bool = true;
		int[] arrayOfInt1 = this.styleManager.getRevision(arg1);

		if (arrayOfInt1 != null) {
			// Revisions are walked from last to first. Any type 12 revision writes old and changed
			// attributes inside a revision start and end and suppresses the ordinary character
			// properties below.
			for (int i = this.styleManager.getRevisionCount(arrayOfInt1) - 1; i >= 0; i--) {
				int j = this.styleManager.getRevisionType(arrayOfInt1, i);
				if (j == 12) {
					int k = PackedTable.lookup(arg1.getOtherAttr(), 16362);
					short[] arrayOfShort = this.attributeStore.lookupAttributes(268435470, k);
					// A missing or empty stored attribute array falls back to the defaults so the
					// old properties can still be written.
					SimpleAttributeSet localSimpleAttributeSet = (arrayOfShort == null) || (arrayOfShort.length <= 0) ? new SimpleAttributeSet(
							DefaultAttrs.DEFAULT) : new SimpleAttributeSet(arrayOfShort);
					writeStyleAttrs(arg0, localSimpleAttributeSet, false);
					writeRevisionStart(arg0, arrayOfInt1[(i * 4)], CellUtil.formatTime(this.styleManager.getRevisionTime(
							arrayOfInt1, i)), 12);

					short[] arrayOfShort1 = arg1.getAttributes(this.layoutContext);
					if ((arg1 instanceof Paragraph))
						arrayOfShort1 = ((Paragraph) arg1).getAttributesForFC(this.layoutContext);
					SimpleAttributeSet localSimpleAttributeSet1 = new SimpleAttributeSet(AttributeUtils.diffAttributes(
							arrayOfShort1, arrayOfShort, this.currentAttributes.getAttributes(this.layoutContext),
							this.layoutContext));
					writeStyleAttrs(arg0, localSimpleAttributeSet1, false);
					addRevisionEnd(arg0, this.currentLevel);

					bool = false;
				}
			}
		}

		if (bool)
			writeCharProperties(arg0, arg1, false);
	}

	private void writeTextRun(Element arg0, AttributeSet2 arg1, long arg2, String arg3) {
		Element localElement = arg0.addElement(new QName("句_419D", docNamespace));
		this.elementCount += 1;
		Object localObject1;
		int i;
		Object localObject3;

		writeRevisionMark(localElement, arg1);

		i = -2;
		// Autoshape anchors are looked up only in modes 0 and 1; in every other mode i stays -2
		// and the text path is taken.
		if ((this.exportMode == 1) || (this.exportMode == 0)) {
			i = this.styleManager.getAutoshape(arg1);
		}
		if (i != -2) {
			writeRevisionEnd(localElement, arg2);

			localObject1 = (EditableObject) this.attrSet.getObject(49, i);
			// An object that still has a container is skipped, leaving the sentence with only its
			// properties.
			if ((localObject1 != null) && (((EditableObject) localObject1).getContainer() != null)) {
				return;
			}
			writeShape(localElement, (EditableObject) localObject1);
		} else {
			boolean bool = false;
			// Attribute 16040 with value 2 or 1 routes the text to writeNoteRuns; the boolean
			// tells the two values apart.
			if (AttributeTextBuilder.hasAttrValue(arg1, 16040, 2, this.layoutContext)) {
				bool = true;
				writeNoteRuns(localElement, arg3, arg2, arg1, bool);
			} else if (AttributeTextBuilder
					.hasAttrValue(arg1, 16040, 1, this.layoutContext)) {
				writeNoteRuns(localElement, arg3, arg2, arg1, bool);
			} else {
				if (this.hasRangeFlag) {
					int j = this.styleManager.getTarget(arg1);
					if (j > 0) {
						writeRevisionEnd(localElement, arg2);
						writeCellShading(localElement, CellUtil.resolveTarget(this.attrSet,
								(WPDocument) this.layoutContext, j, arg2));

						writeMarksAt(localElement, arg2 + 1L);
					}
				}

				if (this.hasTableFlag) {
					if (this.currentAttributes != null) {
						int k = this.styleManager.getParaSpecialType(this.currentAttributes);
						// Special paragraph type -48 carries an embedded worksheet, exported as a
						// temporary shape object sized to the sheet, written before the paragraph
						// text.
						if ((k == -48)) {
							int m = this.styleManager.getParaWorkTable(this.currentAttributes);
							if (m >= 0) {
								localObject3 = (SheetObject) this.attrSet.getObject(91, m);
								if (localObject3 != null) {
									EditableObject localEditableObject = new ShapeObject(this.attrSet, 17, 1, null, null);
									localEditableObject.setSheet((SheetObject) localObject3);
									localEditableObject.setSize(((SheetObject) localObject3).getWidth(),
											((SheetObject) localObject3).getHeight());
									localEditableObject.setLayoutType(this.styleManager
											.isNeedRaoPai(this.currentAttributes) ? (byte) 0 : (byte) 6);

									writeRevisionEnd(localElement, arg2);

									writeShape(localElement, localEditableObject);

									// Marks are written at arg2 + 1, the position just after the
									// one-character object anchor.
									writeMarksAt(localElement, arg2 + 1L);
								}
							}
						}
					}
				}
				writeTextWithMarks(localElement, arg3, arg2);
			}
		}
	}

	private void writeEquation(Element arg0, AttributeSet2 arg1, String arg2, int arg3) {
		try {
			writeDomainStart(arg0, "Eq", false);
			Element localElement = addFieldCodeContainer(arg0);
			if (arg3 == 0) {
				// 带圈字符
				String str1 = this.styleManager.getCircle(arg1);
				float f1 = this.styleManager.getFontSize(arg1, this.currentAttributes);
				Element localElement1 = localElement.addElement(new QName("句_419D", docNamespace));
				this.elementCount += 1;
				writeRevisionMark(localElement1, arg1);
				addTextElement(localElement1, "eq \\o\\ac(");
				Element localElement2 = localElement.addElement(new QName("句_419D", docNamespace));
				this.elementCount += 1;
				if (this.styleManager.getCircledCharStyle(arg1) == 2) {
					SimpleAttributeSet localSimpleAttributeSet = new SimpleAttributeSet(arg1, this.layoutContext);
					this.styleManager.setCharPositionType(localSimpleAttributeSet, 2);
					this.styleManager.setCharPosition(localSimpleAttributeSet, -2.0F);
					// Style 2 shrinks the enclosing symbol to circleSize times the text font size
					// and lowers it by 2; style 1 instead shrinks the text by dividing by
					// circleSize.
					float f2 = this.styleManager.getCircleSize(arg1) * f1;
					this.styleManager.setFontSize(localSimpleAttributeSet, f2);
					writeRevisionMark(localElement2, localSimpleAttributeSet);
				} else {
					writeRevisionMark(localElement2, arg1);
				}
				addTextElement(localElement2, str1);
				StringBuffer localStringBuffer = new StringBuffer().append(",").append(arg2).append(")");
				Element localElement3 = localElement.addElement(new QName("句_419D", docNamespace));
				this.elementCount += 1;
				if (this.styleManager.getCircledCharStyle(arg1) == 1) {
					SimpleAttributeSet localSimpleAttributeSet = new SimpleAttributeSet(arg1, this.layoutContext);
					float f2 = f1 / this.styleManager.getCircleSize(arg1);
					this.styleManager.setFontSize(localSimpleAttributeSet, f2);
					writeRevisionMark(localElement3, localSimpleAttributeSet);
				} else {
					writeRevisionMark(localElement3, arg1);
				}
				addTextElement(localElement3, localStringBuffer.toString());
			} else if (arg3 == 1) {
				// 合并字符
				int j = (int) this.styleManager.getUnitedCharAboveLength(arg1);
				String str2;
				// The first j characters go on the upper line and the rest below; if j is out of
				// range the whole string stays on top and an ideographic space fills the lower
				// line.
				if (j < arg2.length() && j > 0) {
					String str3 = arg2.substring(0, j);
					str2 = arg2.substring(j);
					arg2 = str3;
				} else {
					str2 = "\u3000";
				}
				float f1 = this.styleManager.getUnitedCharFontSize(arg1);
				int k = (int) f1;
				StringBuffer localStringBuffer = new StringBuffer().append("eq \\o(\\s\\up ").append(k).append("(").append(arg2)
						.append("),\\s\\do ").append(k % 3 == 0 ? k / 3 : k / 3 + 1).append("(").append(str2)
						.append(")").append(")");
				Element localElement1 = localElement.addElement(new QName("句_419D", docNamespace));
				this.elementCount += 1;
				SimpleAttributeSet localSimpleAttributeSet = new SimpleAttributeSet(arg1, this.layoutContext);
				// arg2 must not be empty here; charAt(0) decides whether the combined font goes to
				// the Asian or the Latin name.
				if (FontNameUtil.isFarEastChar(arg2.charAt(0))) {
					this.styleManager.setAsiaName(localSimpleAttributeSet,
							this.styleManager.getUnitedAsiaFontName(arg1));
					this.styleManager.setFarEastScript(localSimpleAttributeSet, true);
				} else {
					this.styleManager.setLatinName(localSimpleAttributeSet,
							this.styleManager.getUnitedLatinFontName(arg1));
					this.styleManager.setFarEastScript(localSimpleAttributeSet, false);
				}
				this.styleManager.setFontSize(localSimpleAttributeSet, f1);
				this.styleManager.setCharZoom(localSimpleAttributeSet, this.styleManager.getUnitedCharZoom(arg1));
				writeRevisionMark(localElement1, localSimpleAttributeSet);
				addTextElement(localElement1, localStringBuffer.toString());
			}
			addFieldEnd(arg0);
		} catch (Exception localException) {
			ShapeUtil.logException(localException);
		}
	}

	private void writeParagraphProperties(Element arg0, AttributeSet2 arg1, boolean arg2) {
		String str = "";

		Element localElement = arg0.addElement(new QName("段落属性_419B", docNamespace));
		int i = this.styleManager.getBasedStyle(arg1);
		// In mode 2 a missing base style (0 or less) is replaced by style 1. Otherwise, when arg2
		// is false, a negative style falls back to 0.
		if ((i <= 0) && (this.exportMode == 2)) {
			i = 1;
		}

		if (!arg2 && (i < 0)) {
			i = 0;
		}

		if ((i >= 0)) {
			if (this.exportMode == 1) {
				// Mode 1 caches style attribute sets by index, so each style is built only once
				// per export.
				this.attrCollector = (AttributeSet2) styleCache.get(i);
				if (this.attrCollector == null) {
					this.attrCollector = new SimpleAttributeSet(this.styleManager.getStyle(i));
					this.styleCache.put(i, (SimpleAttributeSet) this.attrCollector);
				}
				localElement.addAttribute("式样引用_419C", ColorUtil.makeId("id", i));
			} else {
				short[] arrayOfShort = this.styleManager.getStyle(i);
				arrayOfShort = arrayOfShort == null ? DefaultAttrs.DEFAULT : arrayOfShort;
				this.attrCollector = new SimpleAttributeSet(arrayOfShort);
				if (this.exportMode == 2) {
					str = UofConstants.idAttributeNames[5];
					localElement.addAttribute("式样引用_419C", ColorUtil.makeId(str, i));
				}
			}
		}
		writeParaProperties(localElement, arg1, null, -1);
	}

	private void addTextElement(Element arg0, String arg1) {
		arg0.addElement(new QName("文本串_415B", docNamespace)).addText(arg1);
	}
	
	private int[] copyArray(int[] arg0) {

		// null yields an empty array, never null.
		if (arg0 == null) {
			return new int[0];
		}
		int i = arg0.length;
		int[] arrayOfInt = new int[i];
		System.arraycopy(arg0, 0, arrayOfInt, 0, i);
		return arrayOfInt;
	}

	/** 将域代码中\@后的格式串加上引号；没有\@时返回原串 */
	private String normalizeFieldCode(String arg1) {
		try {
			String str0 = arg1.trim();
			String str1 = "\\* MERGEFORMAT";
			String str2 = str0.toUpperCase();
			// A trailing \* MERGEFORMAT is matched case-insensitively and removed before the
			// format switch is searched.
			if ((str2.endsWith(str1))){
					str0 = str0.substring(0, str0.length() - str1.length()).trim();
			}
			
			StringBuffer localStringBuffer = new StringBuffer();
			String str3 = "\\@";
			
			int m = str0.indexOf(str3);
			
			// The loop runs at most once; only the first \@ switch is rewritten, and text after it
			// becomes the quoted format string.
			while ((m >= 0)) {
				// A switch at the very start gets a leading space.
				if (m == 0) {
					localStringBuffer.append(" ");
				}
				String str4 = str0.substring(0, m + 2) + " ";
				String str5 = str0.substring(m + 2).trim();
				if (str5.startsWith("\"")) {
					str5 = str5.substring(1);
				}
				if (str5.endsWith("\""))
					str5 = str5.substring(0, str5.length() - 1);
				arg1 = appendQuoted(localStringBuffer.append(str4).toString(), str5.trim());

				
				break;
			}
			return arg1;
		} catch (Exception localException) {
			ShapeUtil.logException(localException);
		}
		return arg1;
	}
	
	private Element addFieldCodeContainer(Element arg0) {
		return arg0.addElement(new QName("域代码_419F", docNamespace)).addElement(new QName("段落_416B", docNamespace));
	}

	private void addSpaceElement(Element arg0, int arg1) {
		Element localElement = arg0.addElement(new QName("空格符_4161", docNamespace));
		// One space is written without a count attribute; the count appears only from 2 up.
		if (arg1 > 1) {
			localElement.addAttribute("个数_4162", Integer.toString(arg1));
		}
	}

	private void writeFieldText(Element arg0, Paragraph arg1, long arg2, String arg3) {
		String str = "";
		AttributeSet2 localAttributeSet2 = arg1.getAttributes();

		if (this.fieldDepth > 0) {
			this.currentEntry = this.entryStack.elementAt(this.fieldDepth - 1);
			long l1 = this.currentEntry.startPos;
		    
			if ((CellUtil.isSupportedField(this.currentEntry.ordinal))
					|| (this.currentEntry.ordinal == 87)
					|| (this.currentEntry.ordinal == 124)
					|| (this.currentEntry.ordinal == 125)
					|| (this.currentEntry.ordinal == 126)) {
				// Text of a supported field is handled only while it is in code (19) or result
				// (20) state.
				if (this.currentEntry.type != 19){
					if ((this.currentEntry.type != 20)) {
						return;
					}
				}else{
					str = arg3;
					if (CellUtil.isCodeField(this.currentEntry.ordinal)){
						// The first code character right after the field start is split off: the
						// field keyword up to the first space is written as its own run and the
						// rest is gathered into the entry text.
						if ((arg2 == l1 + 1L) && (arg3.length() > 0)) {
						    String localObject1 = FileUtil2.trimLeadingSpaces(arg3);
						    int j = localObject1.length();
						    if (j > 0){
							    int k = localObject1.indexOf(" ");
							    if (k > 0) {
									writeRun(arg0, (AttributeSet2) arg1, arg2, localObject1.substring(0, k));
									str = localObject1.substring(k);
								} else {
									writeRun(arg0, (AttributeSet2) arg1, arg2, localObject1.substring(0, 1));
									str = localObject1.substring(1);
								}
						    }else{
						    	return;
						    }
						}
						this.currentEntry.text = this.currentEntry.text.concat(str);
						this.currentEntry.content = localAttributeSet2;
						return;
					}else if (this.currentEntry.ordinal == 92) {
						int k = arg3.toUpperCase().indexOf("FILENAMEPATH");
						if (k >= 0) {
							// 12 is the length of "FILENAMEPATH"; the switch is rewritten as
							// "FileName \p" followed by the remaining arguments.
							k += 12;
							str = "FileName \\p" + arg3.substring(k);
						}
						writeRun(arg0, (AttributeSet2) arg1, arg2, str);
						return;
					}else if (this.currentEntry.ordinal == 86) {
						int k = arg3.toLowerCase().indexOf("\\l");
						if (k >= 0) {
							String str1 = arg3.substring(k + 2).trim();
							str = arg3.substring(0, k);
							// After \l the quote and the next two characters are dropped.
							if (str1.startsWith("\""))
								str = str.concat(str1.substring(3).trim());
						}
						if (str.length() <= 0) {
							return;
						}
						writeRun(arg0, (AttributeSet2) arg1, arg2, str);
						return;
					}if ((this.inNestedRange) && (this.currentEntry.ordinal == 66)) {
						this.currentEntry.text = this.currentEntry.text.concat(str);
						this.currentEntry.content = localAttributeSet2;
						return;
					}
				}
			} else if (this.currentEntry.type != 20) {
				return;
			}
		} else if (this.styleManager.isFieldHidden(localAttributeSet2)) {
			return;
		}

		str = arg3;
		writeRun(arg0, (AttributeSet2) arg1, arg2, str);
	}

	private void createUofDocument(String arg0) {
		try {
			this.settingsElement = (this.settingsDocument = DocumentHelper.createDocument())
					.addElement(new QName("UOF_0000", borderNamespace));
			this.settingsElement.addAttribute("mimetype_0001", arg0);
			this.settingsElement.addAttribute("language_0002", UofConstants.languageCodes[0]);
			this.settingsElement.addAttribute("version_0003", "2.0");

			this.settingsElement.add(this.xsiNamespace);
			this.settingsElement.addAttribute(new QName("schemaLocation", this.xsiNamespace),
					"http://schemas.uof.org/cn/2009/uof D:\\UOF\\uof2_schema\\uof.xsd");
		} catch (Exception localException) {
			ShapeUtil.logException(localException);
		}
	}

	private void addFieldEnd(Element arg0) {
		arg0.addElement(new QName("域结束_41A0", docNamespace));
	}

	private void addTableCell(Element arg0, int arg1) {
		Element localElement = arg0.addElement(new QName("单元格_41BE", docNamespace))
				.addElement(new QName("单元格属性_41B7", docNamespace));
		// A column span is written only when it is greater than 1.
		if (arg1 > 1)
			localElement.addElement(new QName("跨列_41A7", docNamespace)).addText(Integer.toString(arg1));
	}

	private void addRevisionEnd(Element arg0, int arg1) {
		arg0.addElement(new QName("修订结束_4223", docNamespace)).addAttribute("开始标识引用_4224",
				ColorUtil.makeId("xd", arg1));
	}

	private void writeHyperlink() {
		try {
			String str1 = "";
			String str3 = "";
			String str4 = "\\l";
			String str5 = "";
			str5 = currentEntry.text.trim();

			if (str5.length() < 1)
				return;
			int i = str5.indexOf(str4);
			// A \l switch at index 0 or missing means no hyperlink is written; the target is the
			// text after it with surrounding quotes removed.
			if (i > 0) {
				str1 = str5.substring(i + str4.length()).trim();
				if (str1.startsWith("\""))
					str1 = str1.substring(1);
				if (str1.endsWith("\"")) {
					str3 = str1.substring(0, str1.length() - 1);
				} else {
					str3 = str1;
				}
			} else {
				return;
			}

			this.currentFile = newHyperlinkId();
			// hyperIdCounter increases with each hyperlink so generated ids stay distinct within
			// the export.
			addHyperlinkElement(ColorUtil.makeId("hyperId", this.hyperIdCounter++), this.currentFile, null, null, null,
					null, null, false, false, false, str3);
			writeRangeStart(this.currentEntry.element, this.currentFile, UofConstants.annotationTypes[2],
					UofConstants.annotationTypes[2]);
		} catch (Exception localException) {
			ShapeUtil.logException(localException);
		}
	}

	private void initStylesDocument() {
		bodyNamespace = new Namespace("式样", "http://schemas.uof.org/cn/2009/styles");
		this.styleElement = (this.bodyDocument = DocumentHelper.createDocument())
				.addElement(new QName("式样集_990B", bodyNamespace));

		this.styleElement.add(borderNamespace);
		this.styleElement.add(docNamespace);
		this.styleElement.add(fontNamespace);
		this.styleElement.add(colorNamespace);
		this.styleElement.add(xsiNamespace);

		this.styleElement.addAttribute(new QName("schemaLocation", xsiNamespace),
				"http://schemas.uof.org/cn/2009/styles D:\\UOF\\uof2_schema\\式样集.xsd");
		// The font set and numbering set are created empty here and filled later through these
		// fields.
		this.fontElement = this.styleElement.addElement(new QName("字体集_990C", bodyNamespace));

		this.numberingElement = this.styleElement.addElement(new QName("自动编号集_990E", bodyNamespace));
	}

	private void initRulesDocument() {
		this.rootElement = (this.rulesDocument = DocumentHelper.createDocument()).addElement(new QName(
				"公用处理规则_B665", revisionNamespace));
		this.rootElement.add(borderNamespace);

		this.rootElement.add(docNamespace);
		this.rootElement.add(borderNamespace2);
		this.rootElement.add(colorNamespace);
		this.rootElement.add(xsiNamespace);

		this.rootElement.addAttribute(new QName("schemaLocation", xsiNamespace),
				"http://schemas.uof.org/cn/2009/rules D:\\UOF\\uof2_schema\\公用处理规则.xsd");

		// Lengths in the rules document are declared in points.
		this.rootElement.addElement(new QName("长度单位_B666", revisionNamespace)).addText("pt");
	}
}
