package emo.fc.export2;

import com.android.a.a.g;

import emo.style.IntArrayList;
import emo.commonkit.ChartAttributes;
import emo.commonkit.FillAttrKit;
import emo.commonkit.format.NumberParser2;
import emo.doc.attr.constants.DefaultAttrs;
import emo.doc.attr.constants.ExportConstants;
import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.drawing.shape.ShapeObject;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.SolidObjectEditor;
import emo.fc.convert.ShapeUtil;
import emo.fc.core.StyleContext;
import emo.fc.html.StyleParser;
import emo.fc.i.export.ElementLoader;
import emo.fc.export2.export.ShapeFactory;
import emo.fc.i.export.ShapeLoader;
import emo.fc.export.ColorUtil;
import emo.fc.para.CellUtil;
import emo.fc.para.DrawingState;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.style.RangeStyle;
import app.wp.control.TextObject;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.StyleMerger;
import emo.wp.model.WPDocument;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Element;

public abstract class AbstractDocumentLoader {

	protected HashMap<String, String> authorNames;

	protected HashMap<String, Element> comments;

	protected String basePath;

	// 阅读状态
	protected int fieldState;

	protected int sectionCount;

	protected int tableCount;

	protected HashMap<Integer, SimpleAttributeSet> styleAttributes;

	protected HashMap<Integer, SimpleAttributeSet> styleRunAttributes;

	private ArrayList<String> openBookmarkIds;

	private ArrayList<int[]> revisionRanges;

	private SimpleAttributeSet headerStyle;

	private HashMap<String, Long> startPositions;

	private HashMap<String, Long> endPositions;

	private HashMap<String, Integer> commentColorIndices;

	private Vector<String> commentIds;

	private boolean fixedWidth;

	private int commentCounter;

	private IntArrayList autoNumberContext;

	protected Element rootElement;

	protected Hashtable<String, Integer> fontIndexByName;

	public ElementLoader fieldResolver;

	protected boolean fieldTypesEnabled;

	public DoorsRecord bodyContainer;

	private Hashtable<Integer, String> idNames;

	public WPDocument document;

	protected AttributeStyleManager docModel;

	// 属性表构造器
	protected AttributeTable attrBuilder;

	/**
	 * DOM元素节点
	 */
	protected Element currentElement;

	// 当前文档的位置
	protected long currentPosition;

	// 文档的最后读取位置
	protected long lastPos;

	public double scale = 1.0;

	protected long defaultMask = 5764607523034234880L;

	protected int bodyStartIndex = 251;

	protected int bodyEndIndex = 251;

	protected int defaultHeightA = 111;

	protected int activeLevel = 111;

	protected boolean enabled = true;

	protected StyleContext styleContext = new StyleContext();

	protected SimpleAttributeSet currentAttributes = new SimpleAttributeSet(
			DefaultAttrs.EMPTY);

	private Vector<Element> elementStack = new Vector<>();

	protected HashMap<String, String> nameMap = new HashMap<>();

	protected IntArrayList usedStyles = new IntArrayList();

	protected IntHashtable2 buffer = new IntHashtable2(12);

	private DrawingState borderBuilder = new DrawingState(9);

	public String basePath2;

	public int docType;

	public short[] readLineBorder(Element element, DrawingState borderSink, int borderSide, boolean isBorderSink) {
		this.borderBuilder.reset();
		int lineType = ColorUtil.parseLineType(element.attributeValue("\u7ebf\u578b_C60D"), element.attributeValue("\u865a\u5b9e_C60E"));
		if (lineType == -1)
			return DefaultAttrs.EMPTY;
		this.borderBuilder.setLineType(lineType);
		String str = element.attributeValue("\u5bbd\u5ea6_C60F");
		float width;
		if (StyleParser.hasText(str)) {
			width = (float) (ColorUtil.parseFloat(str, 0.0F) * this.scale);
			if (width <= 0.0F)
				return DefaultAttrs.EMPTY;
			this.borderBuilder.setLineWidth(width);
		}
		if (isBorderSink) {
			str = element.attributeValue("\u8fb9\u8ddd_C610");
			if (StyleParser.hasText(str)) {
				width = (float) (ColorUtil.parseFloat(str, 0.0F) * this.scale);
				float margin;
				if (width < 0.0F) {
					margin = 0.0F;
				} else if (width > 31.0F) {
					margin = 31.0F;
				} else {
					margin = width;
				}
				if (borderSide == 0) {
					borderSink.setTopMargin(margin);
				} else if (borderSide == 1) {
					borderSink.setLeftMargin(margin);
				} else if (borderSide == 2) {
					borderSink.setBottomMargin(margin);
				} else if (borderSide == 3) {
					borderSink.setRightMargin(margin);
				}
			}
		}
		str = element.attributeValue("\u989c\u8272_C611");

		if (StyleParser.hasText(str))
			this.borderBuilder.setColor(ColorUtil.parseColor(str));
		return this.borderBuilder.toAttributes();
	}

	public Element getMetaXml() {
		return loadXml(this.basePath2 + "_meta" + File.separator + "meta.xml");
	}

	public Element findExtension(String path) {
		if (this.rootElement == null)
			return null;

		List<Element> extensions = this.rootElement.elements();
		if (extensions == null)
			return null;
		int j = extensions.size();
		for (int i = 0; i < j; ++i) {
			Element extension = extensions.get(i);
			if ((extension == null) || !"\u6269\u5c55_B201".equals(extension.getName()))
				continue;
			extension = extension.element("\u6269\u5c55\u5185\u5bb9_B204");
			if (extension == null)
				continue;
			Element pathElement = extension.element("\u8def\u5f84_B205");
			if ((pathElement == null) || !path.equals(pathElement.getText()))
				continue;
			return extension.element("\u5185\u5bb9_B206");
		}
		return null;
	}

	protected void appendComments(int editorType) {
		if (this.comments == null)
			return;
		boolean bl = editorType == 13;
		int i = this.commentIds.size();
		for (int j = 0; j < i; ++j) {
			String commentId = this.commentIds.get(j);
			Element commentElement = this.comments.get(commentId);
			if (commentElement == null)
				continue;
			long time = System.currentTimeMillis();
			String dateStr = commentElement.attributeValue("\u65e5\u671f_41DE");
			if (StyleParser.hasText(dateStr))
				time = CellUtil.parseDate(dateStr);
			String authorKey = commentElement.attributeValue("\u4f5c\u8005_41DD");
			String authorName = null;
			if ((this.authorNames != null) && (StyleParser.hasText(authorKey)))
				authorName = this.authorNames.get(authorKey);
			if (!StyleParser.hasText(authorName))
				authorName = "Unknown";
			String initials = commentElement.attributeValue("\u4f5c\u8005\u7f29\u5199_41DF");
			if (!StyleParser.hasText(initials))
				initials = "";
			this.defaultMask &= -4294967296L;

			setReadMode(5);
			this.basePath = ("\u6279\u6ce8[" + initials);
			if (bl) {
				this.basePath = (this.basePath + Integer
						.toString(this.commentCounter + 1));
			}
			this.basePath = (this.basePath + "]" + (bl ? "\uff1a" : ":"));
			this.currentPosition += this.basePath.length() + 1;

			this.fixedWidth = true;
			loadBody(commentElement);
			this.fixedWidth = false;

			int k = this.bodyStartIndex;
			int m = this.bodyEndIndex;
			if (k < m) {
				ComposeElement composeElement = new ComposeElement(
							bodyContainer, k, m, 0, (short) 350);
				bodyContainer.addElement(23, composeElement);
				EditableObject shape = new ShapeObject(bodyContainer, 23, 1, null, null);
				shape.setSuspended(true);
				shape.setTextBox(true);
				shape.setAutoFit(true);
				SolidObjectEditor editor = shape.getEditor();
				if ((editor != null) && ((editor instanceof TextObject))) {
					TextObject textObject = (TextObject) editor;
					textObject.setEditorType(editorType);
					textObject.setEditingRange(composeElement, null);
				} else {
					shape.setEditor(new TextObject(composeElement, null, this.attrBuilder, bodyContainer, editorType));
				}
				long start = this.startPositions.get(commentId).longValue();

				long end = this.endPositions.get(commentId).longValue();
				shape.setStartPosition(this.document.createPosition(start, false));
				shape.setEndPosition(this.document.createPosition(end, false));
				shape.setCommentType(bl ? 1 : 2);
				attachEditor(shape);
				shape.setTime(time);
				int authorIndex = this.document.getUserTable().getUserIndex(authorName);
				shape.setInitialAuthor(-1);
				shape.setAuthor(authorIndex);
				shape.setInitials(initials);
				shape.setSize(396.9F, 113.4F);

				int styleAttr = shape.getStyleAttr();
				int attrType = shape.getAttrType();
				styleAttr = ChartAttributes.setMode(this.attrBuilder, attrType, styleAttr, true);
				shape.setStyleAttr(ChartAttributes.setVisible(this.attrBuilder, attrType, styleAttr, true));
				if (!bl) {
					int colorType = shape.getColorType();
					g authorColor = this.document.getUserTable().getUserColor(authorIndex);
					shape.setFillAttr(FillAttrKit.setFillColor(this.attrBuilder, colorType, shape.getFillAttr(), authorColor));
					g color = ((CommentHandler) this.document
							.getHandler(3)).getColor(authorColor, true);
					shape.setLineAttr(FillAttrKit.setFillColor(this.attrBuilder, colorType, shape.getLineAttr(), color));
					applyColorScheme(this.commentColorIndices.get(commentId).intValue(), composeElement);
				}
				shape.setCommentIndex(this.commentCounter);
				shape.setHasText(true);
				shape.setSuspended(false);

				shape.setController((EditorController) null);
				shape.setSuspended(true);
				this.bodyContainer.putValue(65, this.commentCounter++, shape);
				this.bodyStartIndex = this.bodyEndIndex;
				this.defaultMask += 4294967296L;
			}
		}
	}

	// 读取段落
	public void readBody(Element textContent) {
		try {
			List<Element> elements = (List<Element>) textContent.elements();
			if (elements == null)
				return;
			int i = elements.size();
			boolean revisionMode = false;
			for (int j = 0; j < i; ++j) {
				Element paraChild = elements.get(j);
				if (paraChild == null)
					continue;
				String str2 = paraChild.getName();

				if ("\u53e5\u5c5e\u6027_4158".equals(str2)) {
					if (revisionMode)
						this.headerStyle = this.currentAttributes.copy();
					this.readStyleReference(paraChild, currentAttributes, false);
					if (revisionMode)
						this.flushRevisions(this.currentAttributes);
					continue;
				}

				if ("\u6587\u672c\u4e32_415B".equals(str2)) {
					SimpleAttributeSet localAttrDelta = currentAttributes.copy();
					String str3 = paraChild.getText();
					if (fieldTypesEnabled) {
						if ("<\u9875\u811a>".equals(str3)) {
							this.docModel.setPGFieldType(this.currentAttributes, 1);
						} else if ("<\u65e5\u671f/\u65f6\u95f4>".equals(str3)) {
							this.docModel.setPGFieldType(this.currentAttributes, 2);
						} else if ("<#>".equals(str3)) {
							this.docModel.setPGFieldType(this.currentAttributes, 3);
						} else if ("<\u9875\u7709>".equals(str3)) {
							this.docModel.setPGFieldType(this.currentAttributes, 4);
						}
					}
					appendText(str3);
					currentAttributes = localAttrDelta;
					continue;
				}
				if ("\u811a\u6ce8_4159".equals(str2)) {
					this.applyNote(paraChild, true);
					continue;
				}

				if ("\u5c3e\u6ce8_415A".equals(str2)) {
					this.applyNote(paraChild, false);
					continue;
				}
				if ("\u5f15\u6587\u7b26\u53f7_4164".equals(str2)) {
					SimpleAttributeSet localAttrDelta = currentAttributes.copy();
					if (fieldState == 4) {
						docModel.setNoteType(currentAttributes, 1);
					} else {
						docModel.setNoteType(currentAttributes, 2);
					}
					docModel.setNoteTextType(currentAttributes, 1);
					appendText(ExportConstants.NOTE_MARK);
					currentAttributes = localAttrDelta;
					continue;
				}

				if ("\u951a\u70b9_C644".equals(str2)) {
					EditableObject freeObject = null;
					if (this.docType == 32) {
						ShapeLoader s = (ShapeLoader) this.fieldResolver;
						freeObject = s.indexDataElements(paraChild);
					} else if (this.docType == 33) {
						// 锚点是否位于页眉页脚的段落中
						boolean bl = false;
						Element ancestor = textContent.getParent();
						if ((ancestor != null)
								&& (ancestor.getName().equals("\u6bb5\u843d_416B"))) {
							ancestor = ancestor.getParent();
							if ((ancestor != null)
									&& (ancestor.getName()
											.equals("\u9875\u7709\u9875\u811a_E7C6"))) {
								bl = true;
							}
						}
						ShapeFactory s = (ShapeFactory) this.fieldResolver;
						freeObject = s.createShape(paraChild, bl);
					}
					if (freeObject != null
							&& freeObject.getGroup() == null) {
						int shapeIndex = freeObject.getShapeIndex();
						if (shapeIndex > -1) {
							int pos = document.createPosition(
									currentPosition, true);

							freeObject.setPositionID(pos);
							int n = freeObject.getShapeType();
							if (n == 22
									|| n == 21) {
								ShapeUtil.setPositionRecursive(freeObject, pos);
							}
							freeObject.setCoordinateState((byte) 1);
							SimpleAttributeSet savedAttributes = this.currentAttributes
									.copy();
							this.docModel.setAutoshape(this.currentAttributes,
									shapeIndex);
							appendText(ExportConstants.ANCHOR_MARK);
							currentAttributes = savedAttributes;
						}
					}
					continue;
				}

				if ("\u533a\u57df\u5f00\u59cb_4165".equals(str2)) {
					parseBookmarkDef(paraChild);
					continue;
				} else if ("\u533a\u57df\u7ed3\u675f_4167".equals(str2)) {
					parseBookmarkRef(paraChild);
					continue;
				}

				if ("\u5236\u8868\u7b26_415E".equals(str2)) {
					appendText("\t");
					continue;
				} else if ("\u6362\u884c\u7b26_415F".equals(str2)) {
					appendText(ExportConstants.LINE_BREAK);
					continue;
				}
				if ("\u5206\u680f\u7b26_4160".equals(str2)) {
					appendText(ExportConstants.COLUMN_BREAK);
					continue;
				}

				if ("\u7a7a\u683c\u7b26_4161".equals(str2)) {
					int count = NumberParser2.parseInt(paraChild.attributeValue("\u4e2a\u6570_4162"), 1);
					for (int k = 0; k < count; k++) {
						appendText(" ");
					}
					continue;
				}

				if ("\u5206\u9875\u7b26_4163".equals(str2)) {
					appendText(ExportConstants.PAGE_BREAK);
					continue;

				}

				// 标记修订模式
				if ("\u4fee\u8ba2\u5f00\u59cb_421F".equals(str2)) {
					applyStyle(paraChild, true);
					revisionMode = true;
					continue;
				} else if ("\u4fee\u8ba2\u7ed3\u675f_4223".equals(str2)) {
					removeBookmark(paraChild);
					revisionMode = false;
					continue;
				}

				if ("\u8f6c\u4e49\u5e8f\u5217_4250".equals(str2)) {
					String[] strs = ColorUtil.splitValues(paraChild.attributeValue("\u503c_4251"));
					for (String tmpStr : strs) {
						int charInt = NumberParser2.parseInt(tmpStr, 32);
						appendText(String.valueOf((char) charInt));
					}

				}
			}
			if (revisionMode) {
				removeRevisionDeletes();
			}
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}

	public int findStyleIndex(String styleName) {
		Integer index = (Integer) this.buffer.get(styleName.hashCode());
		if (index == null)
			return -1;
		if (index.intValue() < 0)
			return -1;
		return index;

	}

	public Element getContentXml() {
		return loadXml(this.basePath2.concat("content.xml"));
	}

	protected void applyFloatingObjects(int editorType) {
		ElementLoader resolver = this.fieldResolver;
		if ((resolver == null)
				|| (resolver.shapesByName == null))
			return;
		HashMap elements = this.fieldResolver.getShapeElements();
		if (elements == null)
			return;
		int i = elements.size();
		String[] elementNames = (String[]) elements.keySet().toArray(
				new String[i]);
		for (int j = 0; j < i; ++j) {
			Element shapeElement = (Element) elements.get(elementNames[j]);
			EditableObject shapeObject = this.fieldResolver.shapesByName
					.get(elementNames[j]);
			if ((shapeElement == null) || (shapeObject == null))
				continue;
			this.defaultMask &= -4294967296L;

			setReadMode(6);
			loadBody(shapeElement);
			int k = this.bodyStartIndex;
			int m = this.bodyEndIndex;
			if (k < m) {
				ComposeElement composeElement = new ComposeElement(
							bodyContainer, k, m, 0, (short) 350);
				bodyContainer.addElement(23, composeElement);
				SolidObjectEditor editor = shapeObject.getEditor();
				if ((editor != null) && ((editor instanceof TextObject))) {
					TextObject textObject = (TextObject) editor;
					textObject.setEditorType(editorType);
					textObject.setEditingRange(composeElement, null);
				} else {
					TextObject textObject = new TextObject(composeElement, null,
								this.attrBuilder, bodyContainer, editorType);
					shapeObject.setEditor(textObject);
				}
				shapeObject.setHasText(true);
				this.bodyStartIndex = this.bodyEndIndex;
				this.defaultMask += 4294967296L;
			}
		}
		elements.clear();
	}

	public void readParagraphStyle(Element element) {
		String styleRef = element.attributeValue("\u5f0f\u6837\u5f15\u7528_419C");
		if (StyleParser.hasText(styleRef)) {
			int index = findStyleIndex(styleRef);
			if (this.docType == 34) {
				if (index == 0) {
					index = 1;
				} else if (index < 0) {
					HashMap<Integer, SimpleAttributeSet> map = this.styleAttributes;
					if (map != null) {
						SimpleAttributeSet attributes = map.get(styleRef.hashCode());
						if (attributes != null) {
							this.styleContext.attributes = (SimpleAttributeSet) attributes.clone();
							HashMap<Integer, SimpleAttributeSet> runMap = this.styleRunAttributes;
							if (runMap != null) {
								SimpleAttributeSet runAttributes = runMap.get(styleRef.hashCode());
								if (runAttributes != null) {
									StyleMerger.merge(this.currentAttributes, runAttributes);
								}
							}
						}
					}
				}
			}
			if (index > -1) {
				this.docModel.setBasedStyle(this.styleContext.attributes, index);
				if (!this.usedStyles.contains(index)) {
					this.usedStyles.add(index);
				}
			}
		}
		readAttributes(element, this.styleContext.attributes, false, -1, false);
	}

	public Element getRulesXml() {
		return loadXml(this.basePath2.concat("rules.xml"));
	}

	// 每种读取模式使用各自的位置区段
	protected void setReadMode(int fieldState) {
		switch (fieldState) {
		case 0:
			this.fieldState = fieldState;
			this.currentPosition = (this.lastPos = 0L);
			this.enabled = true;
			break;
		case 1:
			this.fieldState = fieldState;
			this.currentPosition = (this.lastPos = 1152921504606846976L);
			this.enabled = true;
			break;
		case 2:
			this.fieldState = fieldState;
			this.currentPosition = (this.lastPos = 2305843009213693952L);
			this.enabled = true;
			break;
		case 3:
			this.fieldState = fieldState;
			this.currentPosition = (this.lastPos = 3458764513820540928L);
			this.activeLevel = this.defaultHeightA;
			this.enabled = true;
			break;
		case 4:
			this.fieldState = fieldState;
			this.currentPosition = (this.lastPos = 4611686018427387904L);
			this.activeLevel = this.defaultHeightA;
			this.enabled = true;
			break;
		case 5:
		case 6:
			this.fieldState = fieldState;
			this.currentPosition = (this.lastPos = this.defaultMask);
			this.enabled = false;
			break;
		default:
			break;
		}
	}

	protected void readCommentMap(Element comments) {
		List<Element> commentsList = (List<Element>) comments.elements();
		if (commentsList == null)
			return;
		this.comments = new HashMap<String, Element>();
		int j = commentsList.size();
		for (int i = 0; i < j; ++i) {
			comments = commentsList.get(i);
			if (comments != null
					&& "\u6279\u6ce8_B66A".equals(comments.getName())) {
				String id = comments.attributeValue("\u533a\u57df\u5f15\u7528_41CE");
				if (StyleParser.hasText(id))
					this.comments.put(id, comments);
			}
		}
	}

	public Element getStylesXml() {
		return loadXml(this.basePath2.concat("styles.xml"));
	}

	protected void readUsers(Element paraElement) {// 从用户信息表获取用户信息
		List userList = paraElement.elements();
		if (userList == null)
			return;
		this.authorNames = new HashMap<String, String>();
		int i = userList.size();
		for (int j = 0; j < i; ++j) {
			Element userElement = (Element) userList.get(j);
			if ((userElement == null) || !"\u7528\u6237_B668".equals(userElement.getName()))
				continue;
			String userId = userElement.attributeValue("\u6807\u8bc6\u7b26_4100");
			String userName = userElement.attributeValue("\u59d3\u540d_41DC");
			if ((!StyleParser.hasText(userId))
					|| !StyleParser.hasText(userName))
				continue;
			this.authorNames.put(userId, userName);
		}
	}

	public Element getBookmarksXml() {
		return loadXml(this.basePath2.concat("bookmarks.xml"));
	}

	protected void removeBookmark(Element revisionEnd) {
		if (this.openBookmarkIds == null)
			return;
		String id = revisionEnd.attributeValue("\u5f00\u59cb\u6807\u8bc6\u5f15\u7528_4224");
		if (!StyleParser.hasText(id))
			return;
		int index = this.openBookmarkIds.indexOf(id);
		if (index >= 0) {
			this.openBookmarkIds.remove(index);
			this.revisionRanges.remove(index);
		}
	}

	public Element getHyperlinksXml() {
		return loadXml(this.basePath2.concat("hyperlinks.xml"));
	}

	protected void readAutoNumbers(Element paramElement) {
		List numberingList = paramElement.elements();
		if (numberingList == null)
			return;
		int i = numberingList.size();
		if (i == 0)
			return;
		this.fontIndexByName = new Hashtable<String, Integer>();
		this.autoNumberContext = new IntArrayList();
		for (int j = 0; j < i; ++j) {
			Element numberingElement = (Element) numberingList.get(j);
			if ((numberingElement == null) || !"\u81ea\u52a8\u7f16\u53f7_4124".equals(numberingElement.getName()))
				continue;
			String numberingId = numberingElement.attributeValue("\u6807\u8bc6\u7b26_4100");
			if (!StyleParser.hasText(numberingId))
				continue;
			List levelList = numberingElement.elements();
			if (levelList == null)
				continue;
			int k = levelList.size();
			RangeStyle style = new RangeStyle();
			this.fontIndexByName.put(numberingId, Integer.valueOf(j));
			int m = newRandomId();
			if (this.docType == 34) {
				style.setPriority((byte) 4);
				style.setTabbed(true);
			} else {
				String multiLevel = numberingElement.attributeValue("\u662f\u5426\u591a\u7ea7\u7f16\u53f7_4125");
				if (ColorUtil.parseBoolean(multiLevel))
					style.setPriority((byte) 0);
				if (k == 1) {
					style.setTabbed(true);
				}
			}
			style.setStart(m);
			this.bodyContainer.putValue(52, j, style);
			String parentRef = numberingElement.attributeValue("\u7236\u7f16\u53f7\u5f15\u7528_4123");
			if (StyleParser.hasText(parentRef)) {
				if (this.idNames == null)
					this.idNames = new Hashtable<Integer, String>();
				this.idNames.put(Integer.valueOf(j), parentRef);
			}
			for (int i2 = 0; i2 < k; ++i2) {
				Element levelElement = (Element) levelList.get(i2);
				if ((levelElement == null) || (!"\u7ea7\u522b_4112".equals(levelElement.getName())))
					continue;
				applyRowAttributes(levelElement, j);
			}
		}

		syncBookmarkNames();
	}

	public Element getThemeXml() {
		return loadXml(this.basePath2.concat("theme.xml"));
	}
}
