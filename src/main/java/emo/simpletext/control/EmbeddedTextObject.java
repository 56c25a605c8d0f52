/*
 * Binds a range of a sheet-held text document to a RootTextView layout and an STWord editor, so
 * that embedded text can be laid out, painted and edited in place. The document and word come
 * lazily from STWordCache through getDocument8 and getEWord, and the range comes lazily from
 * getRange. The view is built on first need by getTextLayout or createLayout and is closed by the
 * clear, dispose and disposeView methods. beginEdit sets the editing flag, caches the word, lays
 * out the view and places the caret, and stopEdit undoes this. Many methods branch on isEditing
 * and expect the view to exist while editing, because several of them create it only when not
 * editing. Direction values 0 and 4 take the horizontal path everywhere, and all other values take
 * the vertical path.
 */
package emo.simpletext.control;

import android.view.View;
import android.view.ViewGroup;

import com.android.a.a.d_2;

import emo.editor.control.EditableObject;
import emo.ss.embed.SheetView;
import emo.ss.view.SheetTable;
import app.table.action.EditorControl;
import app.table.action.PageRenderer;
import app.table.action.TextEditor;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.commonkit.ChartAttributes;
import app.doors.AttributeTable;
import app.doors.DoorsBaseObject;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.main.MainApp;
import emo.simpletext.layout.ContainerView2;
import emo.simpletext.layout.RootTextView;
import emo.simpletext.layout.SimpleElement;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.CodeClassifier;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementTreeUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextLeafElement;
import emo.simpletext.model.TextRangeElement;
import emo.simpletext.table.zoom.ZoomData2;
import emo.ss.embed.SheetView;
import emo.wp.model.AttributeTextBuilder;

/**
 * 嵌入式文字对象
 */
public class EmbeddedTextObject extends DoorsBaseObject implements TextEditor{
	//是否插入文字
	protected transient boolean contentInsert ;
	//是否正在编辑
	protected transient boolean editing;
	//编辑器的类型
	protected int editorType;
	//移除标记
	protected transient boolean removeFlag=false;
	//文字范围
	protected transient ComposeElement range;
	//共享属性库
	protected transient AttributeTable shareLib;
	//文字对象
	protected transient TextLeafElement textObject;
	/**
	 * Returned as is by getTableSpan, so callers share this two-element array rather than
	 * receiving a copy.
	 */
	protected transient float[] tableSpan = new float[2];
	//所在的sheet
	protected transient DoorsRecord cellObjectSheet;
	/**
	 * Starts at -1 and is passed with 23 to CodeClassifier.getCell by setRangeFromCol to look the
	 * range up again.
	 */
	protected int rangeAddr=-1;
	/**
	 * setDirection reads this field directly and rewrites its text format when it is non-null;
	 * getSolidObject here returns null whatever this field holds.
	 */
	protected transient EditableObject solidObject;
	//初始光标相对范围起点的偏移
	protected transient long initCaretOffset;
	/**
	 * Word reused by getEWordAdjustOffset before it asks the cache; getDocument8 overwrites it
	 * with the cache's word on every call, and stopEdit and dispose clear it.
	 */
	protected transient STWord cachedWord;
	/**
	 * Width limit handed to the view by setWrapTextType and applyWrap on the horizontal path;
	 * Float.MAX_VALUE leaves it unbounded until setMaxWidth is called.
	 */
	protected transient float maxWidth = Float.MAX_VALUE;
	/**
	 * Height limit handed to the view on the vertical path; ssVerticalAlign also uses it when the
	 * content reaches minHeight.
	 */
	protected transient float maxHeight = Float.MAX_VALUE;
	/**
	 * Set by changeVerAlignType; ssVerticalAlign moves the view to the bottom for 2 or 6 and
	 * centres it for 1 or 5.
	 */
	protected transient int verAlignType = 0;
	protected transient boolean verAlignChanged;
	/**
	 * With the default Float.MAX_VALUE, the min-height test in ssVerticalAlign only passes once
	 * content is that tall, so it effectively never fires until something lowers this value.
	 */
	protected transient float minHeight = Float.MAX_VALUE;
	/**
	 * -1 means no wrap type has been stored yet, in which case getXYWrapType uses 1 for both axes
	 * on editor types 7 and 24; getWrapTextType, applyWrap and setWrapTextType all overwrite it.
	 */
	protected byte wrapType = -1;// 换行类型
	/**
	 * Shared by almost every method; null until created, and set back to null after each close.
	 */
	protected transient RootTextView textLayout;
	protected transient com.android.a.a.d.p.b tempRect = new com.android.a.a.d.p.b();
	protected transient com.android.a.a.d.p.b tempPoint = new com.android.a.a.d.p.b();
	/**
	 * Set only by the constructor, for editor type 24; setEditorType does not recompute it.
	 */
	protected transient boolean textBoxFlag;//是不是文本框

	protected transient boolean pendingFlag = false;
	/**
	 * Reset to -1 and null by dispose.
	 */
	public transient long lastOffset = -1;
	public transient STWord lastWord = null;
	//默认文本种类
	protected byte defaultTextType;

	/**
	 * Leaves range, sheet and share library unset; setCellObjectSheet fills in the sheet, the
	 * share library and a fresh range together.
	 */
	public EmbeddedTextObject() {
		System.out.println("aa");
	}

	/**
	 * 构造器，初始化参数
	 * @param newRange       指向的文字逻辑表节点
	 * @param newShareLib    共享属性池
	 * @param newSheet       嵌入式文字所在的docs sheet
	 * @param editorType     处理器类型
	 * @param defaultTextType 默认文本种类
	 */
	public EmbeddedTextObject(ComposeElement newRange,
							  AttributeTable newShareLib, DoorsRecord newSheet,
							  int editorType, byte defaultTextType) {
		range = newRange;
		shareLib = newShareLib;
		cellObjectSheet = newSheet;
		this.editorType = editorType;
		this.defaultTextType = defaultTextType;
		// The text box flag is derived once here from the editor type passed in.
		if (editorType == 24) {
			textBoxFlag = true;
		}
	}

	/**
	 * Writes a page-view zoom into the section attributes of obj's range unless the document
	 * already holds an equal zoom. The view type is copied onto data before the comparison, so a
	 * difference in view type alone also triggers a write. The zoom is put into a fresh attribute
	 * set, and setTBDocAttribute applies it over the range's whole span from its start offset for
	 * its length.
	 */
	private void applyPageViewZoom(STWord com, EmbeddedTextObject obj,
								   ZoomData2 data) {
		final Document2 doc = com.getDocument();
		final SimpleAttributeSet pa = new SimpleAttributeSet();
		final ComposeElement section = obj.getRange();
		data.setViewType(com.getViewTypeForZoom());
		STAttrStyleManager am = doc.getAttributeStyleManager();
		ZoomData2 pageViewZoom = am.getPageViewZoom((AttributeSet2) doc);
		if (pageViewZoom != null && pageViewZoom.equals(data))
			return;
		am.setPageViewZoom(pa, data);

		long sOffset = section.getStartOffset(doc);
		long len = section.getLength(doc);
		doc.setTBDocAttribute(sOffset, len, pa);
	}

	/**
	 * 取得View层布局，没有时创建
	 */
	public RootTextView getTextLayout() {
		// Passing true makes a view created here an edit view; createLayout reuses an existing
		// view, so this only matters on first creation.
		if (textLayout == null)
			textLayout = createLayout(true);
		return textLayout;
	}

	/**
	 * Builds the root view once and reuses it afterwards, then reapplies section alignment,
	 * direction and wrap type to it. textLayout is assigned before the attribute steps because
	 * ensureLayout, applyWrap and setWrapTextType each call createLayout when it is null;
	 * assigning it first stops that recursion.
	 */
	public RootTextView createLayout(boolean isEdtView) {
		RootTextView root = null;
		STWord stWord = getEWord();
		Document2 doc = stWord.getDocument();
		STAttrStyleManager am = doc.getAttributeStyleManager();
		final SimpleAttributeSet pa = new SimpleAttributeSet();
		range = getRange();
		//获取默认的换行类型，垂直模式和水平模式
		short[] xywraptype = getXYWrapType();

		if (textLayout == null) {
			// The two wrap entries come from getXYWrapType: the first for the horizontal axis and
			// the second for the vertical axis.
			root = new RootTextView(doc, range, stWord.getUI().getLayout(),
					new SimpleElement(), editorType, isEdtView,
					xywraptype[0], xywraptype[1]);
			textLayout = root;
		} else {
			root = textLayout;
		}

		attachLayout(stWord, root);
		// Event firing on the word is switched off while the alignment, direction and wrap writes
		// go through, and switched back on before returning; an exception in between leaves it
		// off.
		stWord.setFireEventForTB(false);
		am.setSectionAlignType(pa, getSectionAlign());
		applyDirection(getDefaultDirection(), pa);
		// Alignment and direction are collected in one attribute set and applied to the range in a
		// single call.
		STWordCache.applyAttrNoRefresh(doc, range, pa);
		ensureLayout(getLayoutMode());
		//设置换行类型
		setWrapTextType(getWrapTextType());
		stWord.setFireEventForTB(true);
		return root;
	}

	/**
	 * Ignores both arguments and returns the cached field, which may be null; getWordDocument
	 * relies on this to avoid creating a word.
	 */
	protected STWord getCachedWord(DoorsRecord sheet, int editorType) {
		return cachedWord;
	}

	/**
	 * Ignores the sheet and creates a new blank element for the editor type on every call;
	 * getRange and setCellObjectSheet store the result so it is not rebuilt each time.
	 */
	protected ComposeElement findRange(DoorsRecord sheet, Document2 doc, int editorType) {
		return (ComposeElement) ElementFactory.createBlankElement(editorType, doc);
	}

	// 按比例设置页面视图缩放
	protected void applyZoom(double zoom, STWord com) {
		// Only a word of component type 7 receives a zoom. The value is truncated to a whole
		// percent, so 1.5 gives 150 and 0.333 gives 33.
		if (com.getComponentType() == 7) {
			ZoomData2 data = new ZoomData2();
			data.setValue((short) (int) (zoom * 100.0));
			applyPageViewZoom(com, this, data);
		}
	}

	/**
	 * 应用容器对象的大小
	 * 
	 * @param xpos
	 *          应用容器对象的X坐标
	 * @param ypos
	 *          应用容器对象的Y坐标
	 * @param width
	 *          容器对象的当前宽度
	 * @param height
	 *          容器对象的当前高度
	 * @param pgAngle
	 *          应用容器对象的角度
	 * @param isPage
	 *          是否重新布局
	 */
	protected void applySize(float xpos, float ypos, float width, float height,
					  double pgAngle, boolean isPage) {
	}

	/**
	 * The mode argument is ignored. While editing, nothing is created, so the view must already
	 * exist.
	 */
	protected void ensureLayout(int mode) {
		if (isEditing())
			return;
		if (textLayout == null)
			textLayout = createLayout(false);
	}

	/**
	 * Stores the wrap type and configures the view's alignments and size limits for the given
	 * direction. For editor type 19 the alignments are always set to 2,2, and the type-7/24
	 * branches below do not apply to it. The vertical path sets the max height and alignments
	 * 1,wrap; the horizontal path sets the max width and alignments wrap,1, with auto-fit on
	 * unless wrap is 0.
	 */
	protected void applyWrap(int wrap, int direction) {
		wrapType = (byte)wrap;
		if (!isEditing() && textLayout == null)
			textLayout = createLayout(false);
		if (editorType == 19) {
			textLayout.setAlignments((short) 2, (short) 2);
		}
		if (direction != 0 && direction != 4) { // 垂直
			textLayout.setMaxHeight(getMaxHeight());
			if (editorType == 7 || editorType == 24)
				textLayout.setAlignments((short) 1, (short) wrap);
		} else { // 水平布局
			textLayout.setMaxWidth(getMaxWidth());
			if (editorType == 7 || editorType == 24) {
				textLayout.setAlignments((short) wrap, (short) 1);
				if (wrap == 0)
					textLayout.setAutoFit(false);
				else
					textLayout.setAutoFit(true);
			}
		}
	}

	/**
	 * Writes the new direction into pa and reapplies wrap only when the orientation flips, using
	 * wrap entries computed for the old direction. For example, an old direction of 0 and a new
	 * one of 1 applies the first entry, while an old 2 and a new 3 returns at once. An old
	 * direction outside 0 to 4 counts as a flip to vertical.
	 */
	protected void applyDirection(int curdir, SimpleAttributeSet pa) {
		Document2 doc = getDocument8();
		int olddir = getDirection();
		short[] xywraptype = getXYWrapType();
		STAttrStyleManager sas = doc.getAttributeStyleManager();
		sas.setTextDirection(pa, curdir);
		if (curdir != 0 && curdir != 4) {
			if (olddir == 1 || olddir == 3 || olddir == 2)
				return;
			applyWrap(xywraptype[0], curdir);
		} else {
			if (olddir == 0 || olddir == 4)
				return;
			applyWrap(xywraptype[1], curdir);
		}
	}

	/**
	 * Empty hook that beginEdit calls last, with the group and getSolidObject().
	 */
	protected void onViewAttached(View v, EditableObject obj) {
	}

	/**
	 * 应用容器对象中的文字值
	 * @param orgText 文字对象(TextLeafElement)或范围(ComposeElement)
	 * @param pgAngle 范围的角度
	 * @param sectionAttr 范围本身的属性
	 * @param paraAttr 每一个段落的属性
	 * @param textAttr 文字的属性
	 * @param doLayout 是否重新布局
	 * @param isPage  属性的应用方式
	 */
	protected void applyValue(Paragraph orgText, double pgAngle,
					AttributeSet2 sectionAttr,
					AttributeSet2 paraAttr,
					AttributeSet2 textAttr,
					boolean doLayout, boolean isPage) {
		// The whole update holds the sheet's monitor, like applyValueWithSize and
		// setCellObjectSheet. A TextLeafElement value is written into the cell at the range's
		// start row, column 1. A ComposeElement value replaces the range. Attributes are then
		// stored: for a range through the attribute manager, and for a leaf through the share
		// library. Finally, the view is retargeted, rotated and optionally rebuilt.
		synchronized(cellObjectSheet) {
			STWord com = getEWord();
			Document2 doc = getDocument8();
			RootTextView root = null;
			// True means the range object did not change, so the view's element is not reset
			// before the attribute work.
			boolean keeped = true;
			range = getRange();
			ComposeElement oldRange = range;
			if (orgText instanceof TextLeafElement) {
				textObject = (TextLeafElement) orgText;
				try {
					// The lock is released in finally, so a failing cell write does not leave the
					// document locked.
					doc.writeLock();
					CodeClassifier.setRangeValue(doc, cellObjectSheet, range.getStartParaRow(doc), 1,
					orgText);
					Paragraph startPara = range.getChildOfIndex(doc, range.getStartIndex(doc));
					// The first paragraph's end is moved to its start plus the new text's length;
					// a start of 10 with 5 characters gives an end position of 15.
					long oldLen = startPara.getStartOffset(doc)
							+ textObject.getLength(doc);
					((TextRangeElement) startPara).setEndPos(oldLen);
				} finally {
					doc.writeUnlock();
				}
				keeped = true;
			} else if (orgText instanceof ComposeElement) {
				keeped = false;
				if (orgText == oldRange)
					keeped = true;
				oldRange = (ComposeElement) orgText;
				range = oldRange;
				// For editor types 7 and 24, addParaEndOffset is called when the paragraph at the
				// start row reports an end offset of zero or less.
				if ((editorType == 7 || editorType == 24)) {
					Paragraph para = range.getChildOfIndex(doc, range.getStartParaRow(doc));
					if (para != null) {
						long endOff = para.getEndOffset(doc);
						if (endOff <= 0)
							doc.addParaEndOffset(doc, range);
					}
				}
			}
			// When no view exists, one is built with doLayout passed as its edit-view flag, and it
			// is attached to the word.
			if (textLayout == null) {
				short[] xywraptype = getXYWrapType();
				root = new RootTextView(doc, range, com.getUI().getLayout(),
						new SimpleElement(), editorType, doLayout, xywraptype[0],
						xywraptype[1]);
				textLayout = root;
				attachLayout(com, root);
			} else {
				root = textLayout;
			}
			if (!keeped)
				root.setElement(range);
			STAttrStyleManager am = doc.getAttributeStyleManager();
			// For editor type 7 while editing, the caller's section set is forced to direction 0
			// before it is stored below.
			if (editorType == 7 && isEditing()) {
				am.setTextDirection((SimpleAttributeSet) sectionAttr, 0);
			}
			// The view is repointed when the cache hands back a different document, so it never
			// lays out a stale one.
			if(doc!=root.getDocument()){
				root.setDocument(doc);
			}
			int attrId = 0;
			if (orgText instanceof ComposeElement) { // 如果是ComposeElement表给出的值
				if (textAttr != null) {
					// In page mode, the text attributes become element attributes of the cell at
					// the start index, column 1. Any 16610 entry is then removed from the siblings
					// of the column-0 cell at that index.
					if (isPage) {
						Paragraph para = CodeClassifier.getCell(orgText.getSheet(doc), (int) orgText
								.getStartIndex(doc), 1);
						attrId = am.addAttrToElement(para, null, textAttr);
						para.setAttrsID(attrId, doc);
						am.resetAttrMemory();
						// The siblings are only rewritten when the 16610 lookup on the updated
						// paragraph returns something other than Integer.MIN_VALUE.
						if (AttributeTextBuilder.getAttr(para.getOtherAttr(), 16610) != Integer.MIN_VALUE) {
							Paragraph[] paras2 = ElementTreeUtil.siblingElements(doc,
									CodeClassifier.getCell(orgText.getSheet(doc), (int) orgText.getStartIndex(doc), 0));
							for (int j = 0; j < paras2.length; j++) {
								short[] destOtherAttrs = AttributeTextBuilder.removeAttr(paras2[j].getOtherAttr(),
										16610);
								if (destOtherAttrs != null) {
									// An empty array is stored as null, so a paragraph left with
									// no other attributes holds null rather than a zero-length
									// array.
									if (destOtherAttrs.length == 0)
										destOtherAttrs = null;
								}
								paras2[j].setOtherAttr(destOtherAttrs);
							}
						}
					} else {
						// Outside page mode, every index from start to end inclusive is visited.
						// The column-0 cell and its siblings get a 16610 entry pointing at the
						// pooled text attributes, or lose that entry when textAttr has no
						// attributes. Missing cells are skipped.
						for (int i = (int) orgText.getStartIndex(doc);
							 i <= orgText.getEndIndex(doc);
							 i++) {
							Paragraph para = CodeClassifier.getCell(orgText.getSheet(doc), i, 0);
							if (para == null)
								continue;
							Paragraph[] paras2 = ElementTreeUtil.siblingElements(doc, para);
							boolean lvalue = false;
							short[] attrs = textAttr.getAttributes(doc);
							if (attrs != null && attrs.length > 0) {
								lvalue = true;
							}
							// The text attributes are pooled under 268435470 even when they are
							// empty; the same pool key is used for leaf text attributes in the
							// share library below.
							attrId = am.addAttrToPool(textAttr.getAttributes(doc),
									268435470);
							for (int j = 0; j < paras2.length; j++) {
								if (lvalue)
									AttributeTextBuilder.setAttr(paras2[j].getOtherAttr(), 16610, attrId);
								else
									AttributeTextBuilder.removeAttr(paras2[j].getOtherAttr(), 16610);
								// The array that is actually stored comes from this second
								// computation.
								final short[] destOtherAttrs;
								if (lvalue)
									destOtherAttrs = AttributeTextBuilder.setAttr(paras2[j]
											.getOtherAttr(), 16610, attrId);
								else { // 删除成员属性
									short[] destOtherAttrs1 = AttributeTextBuilder.removeAttr(
											paras2[j].getOtherAttr(), 16610);
									if (destOtherAttrs1 != null) {
										if (destOtherAttrs1.length == 0)
											destOtherAttrs1 = null;
									}
									destOtherAttrs = destOtherAttrs1;
								}
								paras2[j].setOtherAttr(destOtherAttrs);
							}
						}
					}
				}
				// 为每一段落设置段落属性
				if (paraAttr != null) {
					// Rows run from the start row inclusive to the end row exclusive; rows 3 to 6
					// give paragraphs 3, 4 and 5, which is the same difference hasContent tests.
					int r1 = range.getStartParaRow(null);
					int r2 = range.getEndParaRow(null);
					for (int i = r1; i < r2; i++) {
						Paragraph para = CodeClassifier.getCell(orgText.getSheet(doc), i, 0);
						attrId = am.addAttrToElement(para, null, paraAttr);
						para.setAttrsID(attrId, doc);
						am.resetAttrMemory();
					}
				}
				// Section attributes go onto the value element itself, not onto the field range.
				if (sectionAttr != null) {
					attrId = am.addAttrToElement(orgText, null,
							sectionAttr);
					orgText.setAttrsID(attrId, doc);
					am.resetAttrMemory();
				}
			} else { // TextLeafElement文字对象给出的值
				// Reached for a TextLeafElement and also for a null value, since instanceof is
				// false for null.
				int attrIndex = -1;
				if (textAttr != null) {
					short[] attrs = textAttr.getAttributes(doc);
					// With a null value, the text attributes go to the leaf at the range's start
					// row, column 1, and also become the word's input attributes.
					if (orgText == null) {
						short[] attrs1 = textAttr.getAttributes(doc);
						if (textAttr != null) {
							TextLeafElement tleaf = (TextLeafElement) CodeClassifier.getCell(cellObjectSheet, range
									.getStartParaRow(doc), 1);
							if (tleaf != null) {
								attrId = shareLib.setShortsAt(attrs1, 268435470);
								tleaf.setAttrsID(attrId, doc);
								com.setInputAttrbutes((SimpleAttributeSet) textAttr);
							}
						}
					} else {
						// In this branch the share library is used instead of the attribute
						// manager, and the returned index becomes the leaf's id (page mode) or its
						// 16610 entry.
						attrIndex = shareLib.setShortsAt(attrs, 268435470);
						// Page mode makes the pooled set the leaf's own attributes and drops any
						// 16610 entry; otherwise the leaf keeps its id and only its 16610 entry is
						// pointed at the pooled set.
						if (isPage) {
							textObject.setAttrsID(attrIndex, doc);
							if (AttributeTextBuilder.getAttr(textObject.getOtherAttr(), 16610) != Integer.MIN_VALUE) {
								short[] destOtherAttrs = AttributeTextBuilder.removeAttr(textObject.getOtherAttr(),
										16610);
								if (destOtherAttrs != null) {
									if (destOtherAttrs.length == 0)
										destOtherAttrs = null;
								}
								textObject.setOtherAttr(destOtherAttrs);
							}
						} else {
							short[] destOtherAttrs = AttributeTextBuilder.setAttr(textObject
									.getOtherAttr(), 16610, attrIndex);
							textObject.setOtherAttr(destOtherAttrs);
						}
					}
				}
				// 设置段落属性
				if (paraAttr != null) {
					short[] attrs = paraAttr.getAttributes(doc);
					// Paragraph attributes are pooled under 268435469 and the same index is given
					// to every paragraph of the range.
					attrIndex = shareLib.setShortsAt(attrs, 268435469);
					Paragraph[] paras = doc.getParagraphs0(range);
					if(paras!=null){
						for(int i=0;i<paras.length;i++){
							paras[i].setAttrsID(attrIndex,doc);
						}
					}
				}

				if (sectionAttr != null) {
					short[] attrs_sw = sectionAttr.getAttributes(doc);
					// Section attributes are pooled under 268435468 and assigned to the range.
					attrIndex = shareLib.setShortsAt(attrs_sw, 268435468);
					range.setAttrsID(attrIndex, doc);
				}
			}

			// 重置textLayout的范围和角度
			root.setElement(range);
			root.setRotation(pgAngle);
			setWrapTextType(wrapType);
			if (doLayout)
				root.rebuildChildren(true);
		}
	}
	//应用容器对象中的文字值
	protected void applyValueWithSize(Paragraph orgText, float width,
									  float height, boolean keepStyle, double pgAngle, boolean isChkRow) {

		// Same value handling as applyValue, but without attributes; a width other than -1 applies
		// a paper size to the range instead.
		synchronized(cellObjectSheet) {
			STWord com = getEWord();
			Document2 doc = getDocument8();
			RootTextView root = null;
			boolean keeped = true;
			range = getRange();
			ComposeElement oldRange = range;
			if (orgText instanceof ComposeElement) {
				keeped = false;
				if (orgText == oldRange)
					keeped = true;
				oldRange = (ComposeElement) orgText;
				range = oldRange;

				if ((editorType == 7 || editorType == 24)) {
					Paragraph para = range.getChildOfIndex(doc, range.getStartParaRow(doc));
					if (para != null) {
						long endOff = para.getEndOffset(doc);
						if (endOff <= 0)
							doc.addParaEndOffset(doc, range);
					}
				}
			} else {
				// A null value lands here and clears textObject; the cell write below is then
				// skipped.
				textObject = (TextLeafElement) orgText;
			}

			if (orgText instanceof TextLeafElement) {
				try {
					doc.writeLock();
					CodeClassifier.setRangeValue(doc, cellObjectSheet, range.getStartParaRow(doc), 1,
					orgText);
					Paragraph startPara = range.getChildOfIndex(doc, range.getStartIndex(doc));
					long oldLen = startPara.getStartOffset(doc)
							+ textObject.getLength(doc);
					((TextRangeElement) startPara).setEndPos(oldLen);
				} finally {
					doc.writeUnlock();
				}
			}
			// The edit-view flag of a new view comes from isChkRow here.
			if (textLayout == null) {
				short[] xywraptype = getXYWrapType();
				root = new RootTextView(doc, range, com.getUI().getLayout(),
						new SimpleElement(), editorType, isChkRow, xywraptype[0],
						xywraptype[1]);
				textLayout = root;
				attachLayout(com, root);
			} else {
				root = textLayout;
			}
			if (!keeped)
				root.setElement(range);
			if(doc!=root.getDocument()){
				root.setDocument(doc);
			}
			// A width of -1, as sent by setTextObj, leaves the paper size untouched.
			if (width != -1.0F){
				ContentTypeUtil.applyPaperSize(doc, range, width, height, keepStyle);
			}
			// 重置textLayout的范围和角度
			root.setElement(range);
			root.setRotation(pgAngle);
		}
	}

	/**
	 * paint turns the highlighter off before drawing and highlight turns it back on in its finally
	 * block.
	 */
	protected void unhighlight(STWord com) {
		if (com != null) {
			PageRenderer hr = com.getHighlighter();
			if (hr != null)
				hr.setEnabled(false);
		}
	}

	/**
	 * The root is installed as child view 6 only when the word reports no text object, so a word
	 * that is already bound keeps its current child view.
	 */
	protected void attachLayout(STWord stWord, RootTextView root) {
		if (stWord.getTextObject() == null) {
			stWord.getUI().getLayout().setChildView((byte) 6, root, false);
		}
	}

	//验证文档是否需要重新布局
	protected boolean needsRelayout(Document2 doc, float width, float height,float viewScale) {
		// For editor types other than 7 and 24, any nonzero section margin forces a relayout
		// without any size comparison.
		float[] border = getMargins(doc);
		if (editorType != 7 && editorType != 24
				&& (border[0] != 0 || border[1] != 0 || border[2] != 0 || border[3] != 0))
			return true;
		float marginLeft = FontSizeUtil.scaleUp(getMarginLeft() * viewScale);
		float marginRight = FontSizeUtil.scaleUp(getMarginRight() * viewScale);
		float marginBottom = FontSizeUtil.scaleUp(getMarginBottom() * viewScale);
		float marginTop = FontSizeUtil.scaleUp(getMarginTop() * viewScale);
		// Converts the outer size to content size in unscaled units; 200 wide at scale 2 with
		// margins that scale to 0 gives 100.
		width = (width - marginLeft - marginRight) / viewScale;
		height = (height - marginBottom - marginTop) / viewScale;
		float[] pSize = getPaperSize(doc);
		int type = getWrapTextType();
		int wrapMode = getWrapMode();
		int direction = getDirection();
		// Horizontally, width is checked against paper width unless the wrap type is 2, and height
		// against paper height unless the wrap mode is 2; the vertical path swaps which axis each
		// setting guards. A difference of 1 or more counts, so 100 against a paper width of 98.5
		// returns true.
		if (direction == 0 || direction == 4) {
			if (type != 2 && Math.abs(pSize[0] - width) >= 1)
				return true;
			if (wrapMode != 2 && Math.abs(pSize[1] - height) >= 1)
				return true;
		} else {
			if (type != 2 && Math.abs(pSize[1] - height) >= 1)
				return true;
			if (wrapMode != 2 && Math.abs(pSize[0] - width) >= 1)
				return true;
		}

		return false;
	}

	// 返回true，表示还需要重新布局
	protected boolean layoutInWord(STWord com, Document2 doc, float xpos, float ypos,float width, float height, float scale, boolean zoomChanged, boolean doLayout, boolean angleChanged) {
		// The relayout test runs before batching starts; batching is switched off in finally on
		// every exit.
		boolean flag = needsRelayout(doc, width, height, scale);
		doc.getSysSheet().setBatching(true);
		boolean relayout;
		try {
			float marginLeft = FontSizeUtil.scaleUp(getMarginLeft() * scale);
			float marginRight = FontSizeUtil.scaleUp(getMarginRight() * scale);
			float marginBottom = FontSizeUtil.scaleUp(getMarginBottom() * scale);
			float marginTop = FontSizeUtil.scaleUp(getMarginTop() * scale);
			float x, y;
			// An xpos of -1 keeps the word at its current position instead of placing it at the
			// given point plus the margins.
			if (xpos == -1) {
				x = com.getX();
				y = com.getY();
			} else{
				x = xpos + marginLeft;
				y = ypos + marginTop;
			}
			float paperWidth = (width - marginLeft - marginRight) / scale ;
			float paperHeight = (height - marginBottom - marginTop) / scale ;
			// A content size that would be zero or negative is clamped to 2, so the paper size is
			// never set to an empty area.
			if (paperWidth <= 0) paperWidth = 2.0f;
			if (paperHeight <= 0) paperHeight = 2.0f;
			// Only editor types 7 and 24 get the new paper size written, but every type reports
			// that a relayout is needed.
			if (flag) {
				if(editorType==7||24==editorType)
					ContentTypeUtil.applyPaperSize(doc, range, paperWidth, paperHeight, true);
				relayout = true;
			} else {
				relayout = false;
			}
			if (zoomChanged) {
				relayout = true;
			}
			if (angleChanged) {
				relayout = true;
			}
			// When a container exists and editing is on, a requested layout is done immediately
			// after any size, zoom or angle change, which clears the returned flag; the word's
			// bounds are then set from its measured size.
			if (com.getUI().getLayout().getContainer() != null && isEditing()) { // choice: the container view's host (the EditorHost it was made for, ContainerView2.getContainer)
				if (doLayout) {
					if (textLayout != null && (zoomChanged || flag || angleChanged)) {
						textLayout.rebuildChildren(true);
						relayout = false;
					}
				}
				com.setBounds((int) x, (int) y, com.getUI().measure((View) com).a,
						com.getUI().measure((View) com).b);
			}
		} finally {
			doc.getSysSheet().setBatching(false);
		}
		return relayout;
	}

	/**
	 * Returns the range's section paper size as {width, height}, each passed through
	 * FontSizeUtil.scaleUp, in the units needsRelayout compares against.
	 */
	public float[] getPaperSize(Document2 doc) {
		STAttrStyleManager am = doc.getAttributeStyleManager();
		short[] attrs = am.getSectionPaper(range);
		float[] paperSize = new float[2];
		float paperWidth = FontSizeUtil.scaleUp(am.getPaperWidth(attrs));
		float paperHeight = FontSizeUtil.scaleUp(am.getPaperHeight(attrs));
		paperSize[0] = paperWidth;
		paperSize[1] = paperHeight;
		return paperSize;
	}

	@Override
	public void adjustAfterOpen(DoorsRecord sheet) {
	}

	@Override
	public void adjustAfterOpen(DoorsRecord sheet, int style, int flag) {
	}

	@Override
	public void adjustBeforeSave(DoorsRecord sheet, int style, int flag) {
	}

	/**
	 * Does nothing unless editing. The caret goes to one before the range end, so a range from 10
	 * to 25 inserts at 24, and the insertion is recorded as one undoable edit.
	 */
	@Override
	public void appendString(String aw) {
		if (isEditing()) {
			STWord stWord = getEWord();
			Document2 doc = getDocument8();
			long end = range.getEndOffset(doc) - 1;
			stWord.getCaret().setPosition(end);
			stWord.initActiveCompoundEdit();
			ContentTypeUtil.insertText(aw, stWord, true, false,
					stWord.getSelectionStart(), stWord.getSelectionEnd(), false);
			stWord.fireUndoableEditUpdate(aw, aw, end, false);
		}
	}

	public STWord getWord() {
		return getEWord();
	}

	public void setVerAlignType(int type) {
		this.verAlignType = type;
	}

	protected void highlight(STWord com) {
		if (com != null) {
			PageRenderer hr = com.getHighlighter();
			if (hr != null)
				hr.setEnabled(true);
		}
	}

	public void setVerAlignChanged(boolean changed) {
		this.verAlignChanged = changed;
	}

	//获取上下左右的边距
	public float[] getMargins(Document2 doc) {
		STAttrStyleManager am = doc.getAttributeStyleManager();
		short[] p = am.getSectionMargin(range);
		float[] border = new float[4];
		//文本框的边距
		border[0] = am.getAboveMargin(p);
		border[1] = am.getBelowMargin(p);
		border[2] = am.getLeftMargin(p);
		border[3] = am.getRightMargin(p);
		return border;
	}

	@Override
	public void beginEdit(ViewGroup group, float xpos, float ypos, float width, float height, double pgAngle,
						  float zoom) {
		// The editing flag is set first, so the layout calls below take their editing branches,
		// and ensureLayout inside createLayout does not create a second view.
		setContentInsert(false);
		setEditing(true);
		STWord stWord = getEWord();
		setCachedWord(stWord);
		stWord.setTextObject(this);
		Document2 doc = getDocument8();
		// The zoom is truncated to two decimals before comparing; 1.257 becomes 1.25, so a word
		// already at 1.25 counts as unchanged.
		boolean zoomChanged = (int) (zoom * 100.0F) / 100.0F != stWord.getZoom();
		range = getRange();
		boolean needLayout = false;
		if (textLayout == null) {
			textLayout = createLayout(false);
			needLayout = true;
		}
		if (zoomChanged) {
			applyZoom(zoom, stWord);
		}
		boolean angleChanged = false;
		// A new angle forces a rebuild even when the view already existed.
		if (pgAngle != textLayout.getAngle()) {
			angleChanged = true;
			needLayout = true;
		}
		textLayout.setRotation(pgAngle);
		attachLayout(stWord, textLayout);
		// Edit mode is true only for a SheetView that reports being in edit mode.
		boolean editMode = group instanceof SheetView ? ((SheetView) group).isInEditMode() : false;
		textLayout.attachDocument(doc, editMode);
		textLayout.setIgnoreAngle(editing);
		layoutInWord(stWord, doc, xpos, ypos, width, height, zoom, zoomChanged, true, angleChanged);
		if (needLayout) {
			textLayout.rebuildChildren(true);
		}
		if (stWord.getCaret() != null) {
			// For editor type 7 with an active table, the caret is hidden when the row from key 8
			// or the column from key 10 is protected, and left as it was otherwise; all other
			// cases show it.
			SheetView activeTable = MainApp.getInstance().getActiveTable();
			if (activeTable != null && editorType == 7) {
				// 受保护的行或列中不显示光标
				if (((SheetTable) activeTable.getPivotValue(23, null)).getSheet()
						.isRowProtected(((Integer) activeTable.getPivotValue(8, null)).intValue())
						|| ((SheetTable) activeTable.getPivotValue(23, null)).getSheet()
						.isColumnProtected(((Integer) activeTable.getPivotValue(10, null)).intValue())) {
					stWord.getCaret().setVisible(false);
				}
			} else {
				stWord.getCaret().setVisible(true);
			}
			// The caret starts at the range start plus the stored initial offset.
			stWord.getCaret().setPosition(getInitCaretPosition());
		}
		onViewAttached(group, getSolidObject());
		// Editor type 7 never adds the word to the group, and stopEdit never removes it either;
		// other types put it at index 0.
		if (editorType != 7) {
			group.addView(stWord, 0);
			stWord.invalidate();
		}
	}

	/**
	 * 返回文字对象所属的Docs文档
	 *
	 * @return 文字对象所属的Docs文档
	 */
	@Override
	public Document2 beginEditDoc() {
		return getDocument8();
	}

	public void setCachedWord(STWord word) {
		this.cachedWord = word;
	}

	public void setEditing(boolean editing) {
		this.editing = editing;
	}

	public boolean isVerAlignChanged() {
		return verAlignChanged;
	}

	@Override
	public boolean canEdit() {
		return true;
	}

	@Override
	public int canLinkAsTarget() {
		return -1;
	}

	@Override
	public void changeRange(Paragraph r, boolean flag) {
		Document2 doc = getDocument8();
		if (r instanceof ComposeElement) {
			range = (ComposeElement)r;
			if (range.getSheet() == null) {
				range.setSheet(cellObjectSheet);
			}
			if (this.textLayout != null) {
				this.textLayout.setElement(range);
				if(doc != this.textLayout.getDocument())
					textLayout.setDocument(doc);
				if (flag)
					this.textLayout.rebuildChildren(true);
			}
		}
	}

	@Override
	public SimpleAttributeSet changeVerAlignType(SimpleAttributeSet pa) {
		// Marks the alignment as changed when the set lacks a -333 entry. The incoming align type
		// is kept in verAlignType, and the set itself is rewritten to 4 for types 5 or 6 and to 0
		// otherwise. An incoming 6 therefore leaves the field at 6 for ssVerticalAlign while the
		// returned set holds 4.
		STAttrStyleManager am = getDocument8().getAttributeStyleManager();
		if (!AttributeUtils.hasAttrInSheet(pa, -333)) // choice: whether the set holds the key (the written test)
			setVerAlignChanged(true);
		setVerAlignType(am.getSectionAlignType(pa));
		am.setSectionAlignType(pa,
				(verAlignType == 5
						|| verAlignType == 6 ? 4
						: 0));
		return pa;
	}

	/**
	 * 清除嵌入式文字逻辑节点中指定范围的内容
	 *
	 * @param sheet
	 *            指定的logic sheet
	 * @param column
	 *            文字逻辑节点所处的列
	 * @param row
	 *            文字逻辑节点所处的行
	 */
	@Override
	public void clear(DoorsRecord sheet, int column, int row) {
		// start is the offset column for an element of type 350 and the start paragraph row
		// otherwise; a negative start or a range with no sheet skips every clearing step below
		// except releasing the view.
		int start = -1;
		boolean ok = true;

		if (range != null) {
			if (range.getElementType() == 350) {
				start = range.getOffsetCol();
			} else {
				start = range.getStartParaRow(getDocument8());
			}
			boolean do_clear = start >= 0 && range.getSheet() != null;
			if (do_clear)
				super.clear(sheet, column, row);
			if (isCaptionType())
				getEWord().getUI().getLayout().handleInput(getSolidObject()); // choice: the twin TextObject.clear releases its object from the root container with handleInput(getSolidObject()) right after super.clear
			// 删除TextLayout
			if (textLayout != null) {
				onLayoutRelease();
				textLayout.close();
				textLayout = null;
			}
			// The range and its slot-23 cell are removed only for non-special types, and only when
			// the solid object is absent or not of app type 12; the remove flag is set first.
			if (ok && do_clear && !isSpecialType()) {
				if (getSolidObject() == null)
					;
				else if (getSolidObject().getAppType() == 12)
					ok = false;
				if (ok) {
					if (range != null && getWordDocument() != null) {
						CodeClassifier.getCell(cellObjectSheet, 89, 0);
					}
					setRemoveFlag(true);
					range.clear(sheet, column, row);
					sheet.setCellObject(23, start, null);// 删除range
				}
			}
		}
	}

	/**
	 * Releases the layout and the range.
	 *
	 * @param removed
	 *            whether the range is disposed as well.
	 */
	@Override
	public void clear(boolean removed) {
		// The view is always released and the range reference dropped, so the next getRange builds
		// a new blank element; removed also disposes the range, which must not be null then.
		if (textLayout != null) {
			onLayoutRelease();
			textLayout.close();
			textLayout = null;
		}
		if (textObject != null)
			textObject = null;
		if (removed) {
			range.dispose();
		}
		range = null;
	}

	@Override
	public void clearChangedVerAlignAttr() {
		// Writes Integer.MIN_VALUE as the align type over the range's span and clears the flag,
		// even when there is no range to write to.
		if (isVerAlignChanged()) {
			if (range != null) {
				Document2 doc = getDocument8();
				STAttrStyleManager am = doc.getAttributeStyleManager();
				SimpleAttributeSet needSetAttrs = new SimpleAttributeSet();
				am.setSectionAlignType(needSetAttrs, Integer.MIN_VALUE);
				long start = range.getStartOffset(doc);
				long len = range.getLength(doc);
				doc.setTBAttribute(start, len, needSetAttrs);
			}
			setVerAlignChanged(false);
		}
	}

	@Override
	public DoorsObject clone(DoorsRecord fromElement, int fromRow,
							 DoorsRecord toElement, int toRow, int flag) {
		return null;
	}

	public boolean hasSingleText() {
		// True only when a range exists and it reports holding only one text.
		return (range != null && range.isOnlyOneText());
	}

	@Override
	public void dispose() {
		// Special types 9 and 10 keep their range, and everything else held by the object is
		// dropped.
		if (range != null && !isSpecialType())
			range = null;
		if (textLayout != null) {
			onLayoutRelease();
			textLayout.close();
			textLayout = null;
		}

		if (solidObject != null) {
			solidObject = null;
		}

		if (cachedWord != null)
			cachedWord = null;

		if (cellObjectSheet != null)
			cellObjectSheet = null;
		if (textObject != null)
			textObject = null;
		if (shareLib != null)
			shareLib = null;
		lastOffset = -1;
		lastWord = null;
	}

	@Override
	public void disposeView() {
		// Only the view and cached word are released; the range and sheet stay, so the object can
		// build a new view later.
		if (textLayout != null) {
			onLayoutRelease();
			textLayout.close();
			textLayout = null;
		}
		if (cachedWord != null)
			cachedWord = null;
	}

	@Override
	public float[] doLayout(int width, int height) {
		// Both branches set the size limits, rebuild the view and return its root size; the
		// non-editing branch also refreshes the range and creates the view. Editor type 19 swaps
		// the limits at exactly ±π/2, so 300 by 100 at π/2 gives a max width of 100 and a max
		// height of 300.
		float[] sizes = new float[2];
		Document2 doc = getDocument8();
		if (isEditing()) {
			if (editorType == 19) {
				double angle = textLayout.getAngle();
				if (angle == Math.PI / 2 || angle == -Math.PI / 2) {
					textLayout.setMaxWidth(height);
					textLayout.setMaxHeight(width);
				} else {
					textLayout.setMaxWidth(width);
					textLayout.setMaxHeight(height);
				}
			} else {
				textLayout.setMaxWidth(width);
				textLayout.setMaxHeight(height);
			}
			if(doc!=textLayout.getDocument()){
				textLayout.setDocument(doc);
			}
			textLayout.rebuildChildren(true);
			sizes[0] = textLayout.getRootWidth();
			sizes[1] = textLayout.getRootHeight();

		} else {
			range = getRange();
			if (textLayout == null) {
				textLayout = createLayout(false);
			}
			if (editorType == 19) {
				double angle = textLayout.getAngle();
				if (angle == Math.PI / 2 || angle == -Math.PI / 2) {
					textLayout.setMaxWidth(height);
					textLayout.setMaxHeight(width);
				} else {
					textLayout.setMaxWidth(width);
					textLayout.setMaxHeight(height);
				}
			} else {
				textLayout.setMaxWidth(width);
				textLayout.setMaxHeight(height);
			}
			if(doc!=textLayout.getDocument()){
				textLayout.setDocument(doc);
			}
			textLayout.rebuildChildren(true);
			sizes[0] = textLayout.getRootWidth();
			sizes[1] = textLayout.getRootHeight();
		}
		return sizes;
	}

	@Override
	public void dolayout() {
		// Delegates with a full rebuild.
		dolayout(true);
	}

	@Override
	public void dolayout(boolean isDoLayout_) {

		STWord com = getEWord();
		Document2 doc = getDocument8();
		SimpleAttributeSet pa = new SimpleAttributeSet();
		STAttrStyleManager am = doc.getAttributeStyleManager();
		if (isEditing()) {
			com.setFireEventForTB(false);
			// getLayoutMode returns 0 in this class, so the caret-mark and set-size steps for mode
			// 1 are not taken here.
			if (getLayoutMode() == 1) {
				com.getCaret().setAdjusting(true);
				com.getCaret().moveMark(getInitCaretPosition(), false);
				com.getCaret().setAdjusting(false);
			}
			ensureLayout(getLayoutMode());
			setWrapTextType(getWrapTextType());
			am.setSectionAlignType(pa, getSectionAlign());
			applyDirection(getDefaultDirection(), pa);
			STWordCache.applyAttrNoRefresh(doc, range, pa);
			com.setFireEventForTB(true);
			if(doc!=textLayout.getDocument()){
				textLayout.setDocument(doc);
			}
			if (isDoLayout_)
				textLayout.rebuildChildren(true);
			if (getLayoutMode() == 1)
				com.setSize(com.getUI().measure((View) com).a,
						com.getUI().measure((View) com).b);
			if (getWrapTextType() != 0
					&& (textLayout.getOffsetX() != 0 || textLayout
					.getOffsetY() != 0))
				textLayout.setOffset(0, 0);
			// 设置默认的大小
			com.resetSize(com.getUI().measure((View) com).a,
					com.getUI().measure((View) com).b);
		} else {
			if (textLayout == null) {
				// getTextLayout builds an edit view while createLayout(false) does not, so the
				// flag also decides the kind of view created.
				if (isDoLayout_) {
					textLayout = getTextLayout();
				} else {
					textLayout = createLayout(false);
				}
			} else {
				com.setFireEventForTB(false);
				ensureLayout(getLayoutMode());
				setWrapTextType(getWrapTextType());
				applyDirection(getDefaultDirection(), pa);
				am.setSectionAlignType(pa, getSectionAlign());
				STWordCache.applyAttrNoRefresh(doc, range, pa);
				com.setFireEventForTB(true);
				if(doc!=textLayout.getDocument()){
					textLayout.setDocument(doc);
				}
				if (isDoLayout_)
					textLayout.rebuildChildren(true);
			}
		}
	}

	@Override
	public void dolayoutForFC(boolean isDoLayout_) {
	}

	/**
	 * Every caller here compares the mode with 1, and 0 takes the plain path.
	 */
	protected int getLayoutMode() {
		return 0;
	}

	@Override
	public void endEditDoc(Document2 doc) {
	}

	// 按文字方向取换行类型
	protected int getWrapTextType() {
		int type = getDirection();
		wrapType = (byte)((type == 0 || type == 4)
				? getXYWrapType()[0]: getXYWrapType()[1]);
		return wrapType;
	}

	@Override
	public void fireAttrChange(int col) {
	}

	/**
	 * Editor types 12 and 13 report 0; others take the wrap entry of the axis that getWrapTextType
	 * does not use.
	 */
	protected int getWrapMode() {
		if (editorType == 13
				|| editorType == 12) {
			return 0;
		}
		int type = getDirection();
		return (type == 0 || type == 4)	? getXYWrapType()[1]
				: getXYWrapType()[0];
	}

	@Override
	public int getAttrType() {
		return 0;
	}

	@Override
	public int getAttributeIndex() {
		// Reports the attribute id of the leaf at the range start, or -1 when there is no range.
		Document2 doc = getDocument8();
		if (range == null)
			return -1;
		return doc.getLeaf(range.getStartOffset(doc)).getAttrsID();
	}

	@Override
	public byte[] getBytes(DoorsRecord sheet, int row) {
		 return null;
	}

	@Override
	public DoorsRecord getCellObjectSheet() {
		return cellObjectSheet;
	}

	@Override
	public int getClickMode() {
		return 1;
	}

	@Override
	public int getContentType() {
		return 7;
	}

	@Override
	public float[] getContentWH() {
		// Editor type 24 subtracts one unit along the writing axis; a horizontal root of 120 by 40
		// reports 119 by 40.
		float[] sizes = new float[2];
		int wAdd = 0;
		int hAdd = 0;
		textLayout = getTextLayout();
		if (editorType == 24) {
			int dir = getDirection();
			if (dir == 0
					|| dir == 4)
				wAdd = 1;
			else
				hAdd = 1;
		}
		sizes[0] = textLayout.getRootWidth() - wAdd;
		sizes[1] = textLayout.getRootHeight() - hAdd;
		return sizes;
	}

	@Override
	public byte getDefaultTextType(){
		return defaultTextType;
	}

	@Override
	public int getDirection() {
		Document2 doc = getDocument8();
		if (range != null) {
			STAttrStyleManager am = doc.getAttributeStyleManager();
			return am.getTextDirection(range);
		} else {
			return AttributeUtils.getDefaultValueForSheet(-362, editorType,
					doc);
		}
	}

	@Override
	public int getDoorsObjectType() {
		return 3670016;
	}

	/**
	 * 获取嵌入式文字编辑窗口对象
	 *
	 * @return 嵌入式文字编辑窗口对象
	 */
	@Override
	public STWord getEWord() {
		// Does not move the caret; use getEWordAdjustOffset(true) to pull it back inside the
		// range.
		return getEWordAdjustOffset(false);
	}

	@Override
	public STWord getEWordAdjustOffset(boolean adjustOffset) {
		// The cached word is preferred over the cache lookup. With adjustment, a caret outside the
		// range is collapsed to the range start, so a caret at 75 in a range from 40 to 60 moves
		// to 40. Exceptions from the offset lookup are swallowed, leaving the caret unchanged. The
		// result is always stored back into cachedWord.
		STWord stWord = cachedWord != null ? cachedWord : STWordCache
				.getOrCreateWord(cellObjectSheet, editorType);
		if (adjustOffset) {
			EditorControl caret = stWord.getCaret();
			if (caret == null) {
				cachedWord = stWord;
				return stWord;
			}
			long lastOff = caret.getDot();
			if (range != null) {
				long oldoffset = lastOff;
				try {
					long off = range.getStartOffset(stWord.getDocument());
					long end = range.getEndOffset(stWord.getDocument());
					if (oldoffset < off || oldoffset > end) {
						caret.setMark(off);
						caret.setDot(off);
						caret.update();
					}
				} catch (Exception e) {
				}
				RootTextView root = textLayout;
				if (root != null)
					attachLayout(stWord, root);
			}
		}
		cachedWord = stWord;
		return stWord;
	}

	@Override
	public View getEditor() {
		return getWord();
	}

	@Override
	public com.android.a.a.d.n getEditorOffset() {
		return new com.android.a.a.d.n.b(0.0F, 0.0F);
	}

	@Override
	public int getEditorType() {
		return editorType;
	}

	/**
	 * 取得指定TextRangeElement所指定范围的结束位置
	 *
	 * @return 指定范围的结束位置
	 */
	@Override
	public long getEndOffset() {
		Document2 doc = getDocument8();

		ComposeElement range = getRange();
		return (range != null) ? range.getEndOffset(doc) : -1;
	}

	/**
	 * 返回范围内第一个字符的字体颜色。
	 */
	@Override
	public com.android.a.a.g getFirstLeafColor() {
		if (range == null) return null;
		Document2 doc = getDocument8();
		STAttrStyleManager am = doc.getAttributeStyleManager();
		return am.getFontColor(doc.getLeaf(range.getStartOffset(doc)).getAttributes());
	}

	/**
	 * 取得文字初始光标位置
	 *
	 * @return 初始光标位置
	 */
	@Override
	public long getInitCaretPosition() {
		// Also refreshes the range; a range start of 100 with an initial offset of 3 gives 103.
		range = getRange();
		return range.getStartOffset(getDocument8()) + initCaretOffset;
	}

	@Override
	public int getInternalType() {
		return 3670016;
	}

	@Override
	public long[] getLineStart() {
		return null;
	}

	/**
	 * All four margin getters return 0 here, so the margin terms in needsRelayout, layoutInWord
	 * and paint reduce to FontSizeUtil.scaleUp of 0.
	 */
	@Override
	public float getMarginBottom() {
		return 0;
	}

	@Override
	public float getMarginLeft() {
		return 0;
	}

	@Override
	public float getMarginRight() {
		return 0;
	}

	@Override
	public float getMarginTop() {
		return 0;
	}

	@Override
	public float getMaxWidth() {
		return maxWidth;
	}

	/**
	 * 获取段落属性集合
	 *
	 * @param smark
	 *            段落中的位置
	 * @return 属性集合
	 */
	@Override
	public AttributeSet2 getParaAttrs(long smark) {
		Document2 doc = getDocument8();
		isEditing();
		return doc.getParagraph(smark).getAttributes();
	}

	@Override
	public ComposeElement getPgDefaultRange() {
		return null;
	}

	@Override
	public ComposeElement getRange() {
		// The range is created once through findRange and kept in the field, so repeated calls
		// return the same element until it is cleared.
		return (range != null)? range: (range = findRange(cellObjectSheet, getDocument8(), editorType));
	}

	@Override
	public int getRangeAddr() {
		return rangeAddr;
	}

	@Override
	public ComposeElement getRangeForFC() {
		// Returns the field directly, which may be null, without creating a range.
		return range;
	}

	@Override
	public LayoutView getRootView() {
		return getTextLayout();
	}

	@Override
	public AttributeSet2 getSectionAttrs() {
		ComposeElement range;
		// While editing, the field is used without lazy creation, so the range must already be
		// set.
		if (isEditing())
			range = this.range;
		else
			range = this.range = getRange();
		return range.getAttributes();
	}

	@Override
	public EditableObject getSolidObject() {
		return null;
	}

	@Override
	public long getStartOffset() {
		Document2 doc = getDocument8();
		ComposeElement range = getRange();
		return (range != null) ? range.getStartOffset(doc) : -1;
	}

	@Override
	public long getStartOffsetOfView(Document2 doc) {
		// Uses the field directly, so the range must not be null.
		return range.getStartOffset(doc);
	}

	@Override
	public float[] getTableSpan() {
		return tableSpan;
	}

	@Override
	public String getTextString() {
		return (range == null) ? null : range.getText();
	}

	@Override
	public String getTextString(long start, long end) {
		// The end is exclusive: start 5 and end 12 read 7 characters from 5.
		return getDocument8().getTextString(start, end - start);
	}

	@Override
	public Paragraph getValue() {
		// A range holding a single text returns the leaf at its start row, column 1; otherwise the
		// range itself is returned.
		if (hasSingleText()) {
			Document2 doc = getDocument8();
			if (range == null)
				return null;
			return (TextLeafElement) CodeClassifier.getCell(cellObjectSheet,
					range.getStartParaRow(doc), 1);
		}
		return range;
	}

	@Override
	public short[] getXYWrapType() {
		// Only editor types 7 and 24 fill in the pair; all others get {0,0}. Without a stored wrap
		// type both entries are 1. Otherwise the stored type goes on the writing axis and 1 on the
		// other, so editor type 24 with a vertical direction and wrap type 0 gives {1,0}.
		int direction = getDirection();
		short[] xy = new short[2];//x,y
		int typeDef = wrapType;
		if (direction == 0 || direction == 4) {
			if (typeDef == -1) {
				if (editorType == 7 || editorType == 24) {
					xy[0] = 1;
					xy[1] = 1;
				}
			} else if (editorType == 7 || editorType == 24) {
				xy[0] = (short) typeDef;
				xy[1] = 1;
			}
		} else {
			if (typeDef == -1) {
				if (editorType == 7 || editorType == 24) {
					xy[0] = 1;
					xy[1] = 1;
				}
			} else if (editorType == 7 || editorType == 24) {
				xy[0] = 1;
				xy[1] = (short) typeDef;
			}
		}
		return xy;
	}

	public int getSectionAlign(){
		return 0;
	}

	@Override
	public boolean hasContent() {
		// True when the range spans at least one paragraph row, measured as end row minus start
		// row.
		return range != null && (range.getEndParaRow(null) - range.getStartParaRow(null)) > 0;
	}

	@Override
	public boolean hasContentExceptEnter() {
		return false;
	}

	//缺省的文字方向为0
	protected int getDefaultDirection(){
		return 0;
	}

	@Override
	public boolean isChartTextBox(){
		return editorType == 12 && solidObject.getObjectType() == 3;
	}

	@Override
	public boolean isEditing() {
		return editing;
	}

	@Override
	public boolean isRootNull() {
		return textLayout == null;
	}

	@Override
	public boolean isWPTextObject() {
		return false;
	}

	public float getMaxHeight() {
		return maxHeight;
	}

	public float getMinHeight() {
		return minHeight;
	}

	protected Document2 getDocument8() {
		// Every call asks the cache and overwrites cachedWord, replacing whatever setCachedWord
		// stored.
		cachedWord = STWordCache.getOrCreateWord(cellObjectSheet, editorType);
		return cachedWord.getDocument();
	}

	protected Document2 getWordDocument() {
		// Returns null when no word is cached, without asking the cache.
		STWord word = getCachedWord(cellObjectSheet, editorType);
		return (word != null) ? word.getDocument() : null;
	}

	public boolean isSpecialType(){
		// Special types keep their range through dispose and skip the range removal in clear.
		return editorType == 10 || editorType == 9;
	}

	/**
	 * Hook called just before the view is closed in every release path.
	 */
	protected void onLayoutRelease() {
	}

	public boolean isCaptionType() {
		// Caption type 13 releases its object through the root layout in clear, and is not
		// unhighlighted by paint.
		return editorType == 13;
	}

	/**
	 * 容器对象绘制接口
	 */
	@Override
	public synchronized void paint(com.android.a.a.p Gmae,
								   float xpos,
								   float ypos,
								   float width,
								   float height,
								   float pgAngle,
								   int edtState,
								   float zoomFactor,
								   float defWidth,
								   boolean isDefWH,
								   int umask,
								   boolean forceVisible) {
		// Only the left and top margins move the drawing origin; the right and bottom values are
		// computed but do not affect the position.
		float marginLeft = FontSizeUtil.scaleUp(getMarginLeft());
		float marginRight = FontSizeUtil.scaleUp(getMarginRight());
		float marginBottom = FontSizeUtil.scaleUp(getMarginBottom());
		float marginTop = FontSizeUtil.scaleUp(getMarginTop());
		xpos += marginLeft;
		ypos += marginTop;

		// Masks from 4 to 6 lose 4 and masks of 7 or more lose 7, so 5 becomes 1 and 9 becomes 2;
		// values below 4 pass through unchanged.
		if (umask >= 4 && umask < 7) {
			umask -= 4;
		} else if (umask >= 7) {
			umask -= 7;
		}
		STWord stWord = getEWord();
		Document2 doc = getDocument8();
		doc.getSysSheet().setBatching(true);
		try {
			long len = 0;
			// When a default text type is set and the range has a length of exactly 1, no view is
			// created and nothing is drawn.
			if (defaultTextType != -1) {
				len = getRange().getLength(doc);
			}

			if (textLayout == null
					&& (defaultTextType == -1 || len != 1))
				textLayout = getTextLayout();

			if (textLayout == null) {
				return;
			}
			// A document swap rebuilds the view before drawing so it does not paint stale content.
			if(doc!=textLayout.getDocument()){
				textLayout.setDocument(doc);
				textLayout.rebuildChildren(true);
			}
			// Drawing happens only when the view has a frame parent, whose state is reset first.
			if (textLayout.getFrameParent() != null) {
				((ContainerView2) textLayout.getFrameParent()).setState(false, false, false);
				Object saveG = d_2.a(Gmae);
				textLayout.setShowType(umask);

				com.android.a.a.q g2d = (com.android.a.a.q) Gmae;
				// True when the angle is within 0.01 of π/2.
				boolean shortText = Math.abs(
						pgAngle - Math.PI / 2) < .01F;

				Object oldFA = null;
				Object height_obj;
				// For a rotated drawing two rendering hints are replaced and restored after
				// painting; near π/2 the first hint is left alone.
				if (pgAngle != 0F) {
					if (!shortText) {
						oldFA = g2d.getRenderingHint(com.android.a.a.af.b);
						g2d.setRenderingHint(com.android.a.a.af.b, com.android.a.a.af.c);
					}
					height_obj = g2d.getRenderingHint(com.android.a.a.af.J);
					g2d.setRenderingHint(com.android.a.a.af.J, com.android.a.a.af.K);
				} else {
					height_obj = null;
					oldFA = null;
				}
				if (isCaptionType() == false) {
					unhighlight(stWord); // 绘制时取消高亮
				}
				textLayout.paintContent(null, Gmae, null, xpos, ypos, zoomFactor);
				textLayout.setAutoSize(true);
				if (pgAngle != 0F) {
					if (!shortText)
						g2d.setRenderingHint(com.android.a.a.af.b, oldFA);
					g2d.setRenderingHint(com.android.a.a.af.J, height_obj);
				}
				d_2.a(Gmae, saveG);
			}
		} finally {
			// Highlight is restored and batching ended on every exit, including the early return
			// when there is no view.
			if (textLayout != null)
				highlight(stWord);
			doc.getSysSheet().setBatching(false);
		}
	}

	@Override
	public void prepareMove(DoorsRecord fromElement, int fromRow,DoorsRecord toElement, int toRow, int len, int direction) {
		return;
	}

	/**
	 * 将指定字符串替换相应编辑窗口的范围值
	 *
	 * @param value
	 *            要替换的值
	 */
	@Override
	public void replaceString(java.lang.String value) {
		// Does nothing unless editing. It replaces from the range start to one before its end, so
		// a range from 10 to 25 rewrites 10 to 24 as one undoable edit.
		if (isEditing()) {
			STWord stWord = getEWord();
			Document2 doc = getDocument8();
			long start =range.getStartOffset(doc);
			long end = range.getEndOffset(doc) - 1;
			stWord.initActiveCompoundEdit();
			ContentTypeUtil.insertText(value, stWord, true, false, start, end, false);
			stWord.fireUndoableEditUpdate(value, value, end, false);
		}
	}

	/**
	 * 设置指定的容器对象大小
	 *
	 * @param width
	 *            新宽度
	 * @param height
	 *            新高度
	 */
	@Override
	public void resetSize(float width, float height) {
		// Uses -1 for both positions and an angle of 1; applySize has an empty body in this class.
		applySize(-1, -1, width, height, 1, true);
	}

	/**
	 * 设置容器对象大小和位置
	 *
	 * @param xpos
	 *            X坐标
	 * @param ypos
	 *            Y坐标
	 * @param width
	 *            新宽度
	 * @param height
	 *            新高度
	 */
	@Override
	public void resetSize(float xpos, float ypos, float width, float height,
						  double pgAngle) {
		applySize(xpos, ypos, width, height, pgAngle, true);
	}

	/**
	 * 设置容器对象大小和位置，不重新布局
	 */
	@Override
	public void resetSizeNoLayout(float xpos, float ypos, float width,
								  float height, double pgAngle) {
		applySize(xpos, ypos, width, height, pgAngle, false);
	}

	/**
	 * 编辑时滚动使光标可见
	 */
	@Override
	public void scrollCaretVisible() {
		// Only scrolls while editing and when the word has a caret.
		if (isEditing()) {
			STWord stWord = getEWord();
			if (stWord != null && stWord.getCaret() != null)
				stWord.getCaret().scrollToVisible(true);
		}
	}

	@Override
	public void setCellObjectSheet(DoorsRecord _sheet) {
		// Locks on the new sheet. An identical sheet is a no-op; a different one brings a new
		// share library from its parent, switches the document and replaces the range with a fresh
		// one from findRange.
		synchronized(_sheet) {
			if (this.cellObjectSheet != _sheet) {
				this.cellObjectSheet = _sheet;
				this.shareLib = _sheet.getParent().getAttributeTable();
				Document2 doc = getDocument8();
				doc.changeSheet(cellObjectSheet);
				ComposeElement range;
				this.range = range = findRange(cellObjectSheet, doc, editorType);
				if (this.textLayout != null)
					this.textLayout.setElement(range);
			}
		}
	}

	@Override
	public void setContentInsert(boolean contentInsert){
		this.contentInsert = contentInsert;
	}

	@Override
	public void setDefaultTextType(byte defaultTextType){
		this.defaultTextType = defaultTextType;
	}

	@Override
	public void setDirection(int direction) {
		// Like applyDirection, but it also updates the solid object's text format when there is
		// one, and always applies the direction through setSectionAttrs, which rebuilds the view.
		Document2 doc = getDocument8();
		int olddir = getDirection();
		short[] xywraptype = getXYWrapType();
		STAttrStyleManager sas = doc.getAttributeStyleManager();
		SimpleAttributeSet pa = new SimpleAttributeSet();
		sas.setTextDirection(pa, direction);
		if (solidObject != null) {
			solidObject.setTextFormat(ChartAttributes.setLayout(solidObject.getTextFormat(), // choice: the twin setDirection passage TextObject:3508-3510 writes the text table's row/column
					solidObject.getTextLayout(), solidObject.getTextMargins(), direction));
		}
		if (direction != 0 && direction != 4) {
			if (olddir != 1 && olddir != 3 && olddir != 2)
				applyWrap(xywraptype[0], direction);
		} else if (olddir != 0 && olddir != 4) {
			applyWrap(xywraptype[1], direction);
		}
		setSectionAttrs(pa);
	}

	/**
	 * 设置嵌入式文字对象的编辑范围
	 * @param newRange 编辑范围
	 * @param view 编辑控件
	 */
	@Override
	public void setEditingRange(ComposeElement newRange, LayoutView view) {
		// A null view first releases the current view and word, and then leaves textLayout null; a
		// non-null view must be a RootTextView.
		this.range = newRange;
		if(view == null){
		  disposeView();
		}
		this.textLayout = (RootTextView)view;
	}

	@Override
	public void setEditorType(final int editorType) {
		this.editorType = editorType;
	}

	@Override
	public void setInitCaretPosition(long offset) {
		// Stored relative to the range start; getInitCaretPosition adds the current start offset.
		this.initCaretOffset = offset;
	}

	@Override
	public void setMaxHeight(float height) {
		// Creates the view if needed so the limit reaches it immediately.
		maxHeight = height;
		getTextLayout().setMaxHeight(height);
	}

	@Override
	public void setMaxWidth(float width) {
		this.maxWidth = width;
		getTextLayout().setMaxWidth(width);
	}

	/**
	 * 设置指定段落属性
	 *
	 * @param set
	 *            要设置的属性
	 */
	@Override
	public void setParaAttrs(AttributeSet2 set) {
		// Adds a paragraph end to the range first. While editing, view events are stopped around
		// the write over the whole range. With no view, the rows are updated and a view is built.
		// Otherwise the rows are updated with events off, and the view is resynced and rebuilt in
		// finally.
		STWord com = getEWord();
		Document2 doc = getDocument8();
		doc.addParaEndOffset(doc, getRange());
		if (isEditing()) {
			com.stopViewEvent();
			doc.setParagraphAttributes(range.getStartOffset(doc), range.getLength(doc), set);
			com.startViewEvent();
		} else if (textLayout == null) {
			STWordCache.applyAttrToRows(doc, range, set);
			textLayout = getTextLayout();
		} else {
			try {
				com.setFireEventForTB(false);
				STWordCache.applyAttrToRows(doc, range, set);
				com.setFireEventForTB(true);
			} finally {
				if(doc!=textLayout.getDocument()){
					textLayout.setDocument(doc);
				}
				textLayout.rebuildChildren(true);
			}
		}
	}

	@Override
	public void setPgDefaultRange(ComposeElement defRange) {
	}

	@Override
	public void setRangeFromCol(DoorsRecord sheet) {
		// Only a ComposeElement of element type 350 is accepted; anything else sets the range to
		// null, which getRange later replaces with a blank element.
		Paragraph range = CodeClassifier.getCell(sheet, 23, rangeAddr);
		if (!(range instanceof ComposeElement)
				|| ((ComposeElement) range).getElementType() != 350)
			range = null;
		this.range = (ComposeElement) range;
	}

	@Override
	public void setRemoveFlag(boolean removeFlag) {
		this.removeFlag = removeFlag;
	}

	/**
	 * 设置文字对象范围内的所有文字的章属性
	 *
	 * @param set
	 *            要设置的属性对象
	 */
	@Override
	public void setSectionAttrs(AttributeSet2 set) {
		// With no view, the set is applied and a view is created, which already applies its own
		// layout attributes, so the method returns early. The other branches resync the document
		// and rebuild at the end; if applying throws, the view is rebuilt before the error is
		// rethrown.
		STWord com = getEWord();
		Document2 doc = getDocument8();
		if (isEditing()) {
			STWordCache.applyAttrNoRefresh(doc, range, set);
			if(doc!=textLayout.getDocument()){
				textLayout.setDocument(doc);
			}
		} else if (textLayout == null) {
			STWordCache.applyAttrNoRefresh(doc, range, set);
			textLayout = getTextLayout();
			return;
		} else {
			try {
				com.setFireEventForTB(false);
				STWordCache.applyAttrNoRefresh(doc, range, set);
				com.setFireEventForTB(true);
			} catch (Throwable e) {
				if(doc!=textLayout.getDocument()){
					textLayout.setDocument(doc);
				}
				textLayout.rebuildChildren(true);
				throw e;
			}
			if(doc!=textLayout.getDocument()){
				textLayout.setDocument(doc);
			}
		}
		textLayout.rebuildChildren(true);
	}

	@Override
	public void setShareLib(AttributeTable newShareLib) {
		this.shareLib = newShareLib;
	}

	@Override
	public void setSolidObject(Object obj) {
		return;
	}

	/**
	 * 向解释器中设置指定对象的值
	 *
	 * @param val
	 *            指定的文字对象
	 * @param pgAngle
	 *            应用容器对象的角度
	 */
	@Override
	public void setTextObj(TextLeafElement val, double pgAngle) {
		// Uses -1 sizes and page mode; the five-argument form has an empty body in this class.
		setTextObj(val, -1, -1, pgAngle);
	}

	@Override
	public void setTextObj(TextLeafElement val, float width, float height, double pgAngle) {
		setTextObj(val, width, height, pgAngle, true);
	}

	@Override
	public void setTextObj(TextLeafElement val, float width, float height, double pgAngle, boolean isPage) {
	}

	/**
	 * 向解释器中设置指定对象中的值
	 *
	 * @param value
	 *            指定的文字对象或者TextRangeElement范围对象
	 * @param pgAngle
	 *            应用容器对象的角度
	 * @param sectionAttr 范围本身的属性
	 * @param paraAttr 每一个段落的属性
	 * @param textAttr 文字的属性
	 */
	@Override
	public void setValue(Paragraph value, double pgAngle,
						 AttributeSet2 sectionAttr,
						 AttributeSet2 paraAttr,
						 AttributeSet2 textAttr) {
		// Always lays out and applies text attributes in page mode.
		applyValue(value, pgAngle, sectionAttr, paraAttr, textAttr, true, true);
	}

	@Override
	public void setValue(Paragraph orgText, double pgAngle,
						 AttributeSet2 sectionAttr,
						 AttributeSet2 paraAttr,
						 AttributeSet2 textAttr,
						 boolean isPage) {
		applyValue(orgText, pgAngle, sectionAttr, paraAttr, textAttr, true, isPage);
	}

	@Override
	public void setValue(Paragraph value, float width, float height, double pgAngle) {
		// Keeps the style and passes true as the new view's edit-view flag.
		applyValueWithSize(value, width, height, true, pgAngle, true); 
	}

	@Override
	public void setValue(Paragraph value, float width, float height, boolean keepAttr, double pgAngle) {
		applyValueWithSize(value, width, height, keepAttr, pgAngle, true);
	}

	/**
	 * 设置换行的类型
	 *
	 * @param wrap
	 *            换行类型
	 */
	@Override
	public void setWrapTextType(int wrap) {
		// Reads the direction from the range before storing wrap. Unlike applyWrap, it has no
		// special case for editor type 19. While editing, the view is not created here, so it must
		// already exist.
		int direction = getDirection();
		wrapType = (byte)wrap;
		if (!isEditing() && textLayout == null) {
			textLayout = createLayout(false);
		}
		if (direction != 0 && direction != 4) { // 垂直
			textLayout.setMaxHeight(getMaxHeight());
			if (editorType == 7 || editorType == 24) {
				textLayout.setAlignments((short) 1, (short) wrap);
			}
		} else { // 水平布局
			textLayout.setMaxWidth(getMaxWidth());
			if (editorType == 7 || editorType == 24) {
				textLayout.setAlignments((short) wrap, (short) 1);
				if (wrap == 0)
					textLayout.setAutoFit(false);
				else
					textLayout.setAutoFit(true);
			}
		}
	}

	@Override
	public void ssVerticalAlign() {
		// Only while editing. Usable height is paper height minus the scaled top and bottom
		// margins; with a paper height of 200, margins scaling to 20 and content of 60, type 2
		// moves the view down by 120 and type 1 by 60.
		if (isEditing()) {
			ContainerView2 rootView = getEWord().getUI().getLayout();
			Document2 doc = getDocument8();
			float paperHeight = getPaperSize(doc)[1];
			float contenth = rootView.getContentHeight();
			float[] dt = getMargins(doc);
			paperHeight -= FontSizeUtil.scaleUp(dt[0] + dt[1]); // 去除边界上下的空白
			RootTextView root = textLayout;
			if (verAlignType == 2
					|| verAlignType == 6) {
				root.setLocation(root.getX(), paperHeight - contenth + textLayout
						.getY());
			} else if (verAlignType == 1
					|| verAlignType == 5) {
				root.setLocation(root.getX(), (paperHeight - contenth) / 2
						+ textLayout.getY());
			}
			// root and textLayout are the same view, so this step starts from the y already moved
			// above.
			if (getMinHeight() <= contenth) {
				textLayout.setLocation(textLayout.getX(), getMaxHeight() - contenth+ textLayout.getY());
			}
		}
	}

	@Override
	public void stopEdit(ViewGroup e) {
		// The editing flag is cleared first, so the view stops ignoring its angle. The word is
		// fetched before its cache entry is dropped.
		setEditing(false);
		textLayout.setIgnoreAngle(editing);
		STWord stWord = getEWord();
		setCachedWord(null);

		if (getSolidObject() != null && getSolidObject().isTableText()) { // choice: the twin TextObject.stopEdit resets the free-table state when the object is table text
			stWord.getFTState().clearState();
		}

		// 去除caret
		stWord.setTextObject(null);
		stWord.getCaret().setVisible(false);
		long pos = getInitCaretPosition();
		textLayout.setOffset(0, 0);
		// A valid initial position collapses the caret there so a later edit starts from it.
		if (pos >= 0) {
			EditorControl caret = stWord.getCaret();
			caret.setMark(pos);
			caret.setDot(pos);
			stWord.getCaret().refresh();
		}
		stWord.getMouseManager().getMouseInfo().getState().setState(0); // choice: the twin TextObject.stopEdit resets the mouse info's state and press point (4578-4579)
		stWord.getMouseManager().getMouseInfo().setAnchorPoint(new com.android.a.a.ac());
		// Only words that beginEdit added to the group are removed from it, and focus goes back to
		// the group.
		if (editorType != 7) {
			e.removeView(stWord);
			e.invalidate();
			e.requestFocus();
		}
	}
}
