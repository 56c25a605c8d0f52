package emo.wp.funcs.wpshape;

import com.android.a.a.ac;
import com.android.a.a.ae;

import app.doors.CellRangeUtils;
import app.doors.DoorsRecord;
import emo.doors.undo.Edit;
import emo.graphics.ShapeSelectionEvent;
import app.shape.edit.CanvasLayout;
import app.shape.edit.CellChange;
import app.shape.edit.LayoutHelper;
import emo.drawing.shape.GroupShape2;
import emo.drawing.shape.ObjectContainer;
import emo.drawing.shape.ShapeHelper;
import emo.editor.control.ActionHandler;
import emo.editor.control.EditableObject;
import emo.editor.control.EditModel;
import emo.editor.control.SolidObjectEditor;
import emo.editor.control.ViewController;
import emo.doc.model.CopyContext;
import emo.doc.model.Document2;
import emo.doc.model.ObjectHandler;
import emo.simpletext.model.ParagraphElement;
import emo.doc.model.UndoManager;
import emo.interfacekit.table.FTControlUtil;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.model.ElementTreeUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextLeafElement;
import emo.simpletext.table.TableHelper;
import emo.ss.model.paste.AutoShapeDefaults;
import emo.system.link.ClipItem;
import app.wp.control.TextObject;
import app.wp.control.ControlUtil;
import app.wp.control.PasteController;
import app.wp.control.SelectionUtils;
import emo.wp.layout.ViewUtil;
import emo.wp.layout.ParagraphView;
import emo.wp.funcs.bookmark.BookmarkHandler;
import emo.wp.funcs.crossref.CrossRefHandler;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;
import emo.wp.model.SheetNode;
import emo.wp.pastelink.PasteLinkHelper;
import java.util.Comparator;
import java.util.Hashtable;

/** 形状协调者 */

public class WPShapeMediator extends CellChange
		implements ObjectHandler, Comparator {

	/** 文本文档 */
	protected WPDocument doc;
	
	private boolean isBatChCopyPaste = false;

	/** 保存之前的图形 */
	private EditableObject[] objs;

	/** 保存克隆的图形 */
	private EditableObject[] clonedObjs;
	
	private ae page;
	
	/** 保存各组件对应的view */
	private Hashtable viewCollection;
	
	/**
	 * 移动形状至给定偏移量的位置
	 * 
	 * @param shapes
	 *            形状
	 * @param position
	 *            给定位置的偏移量
	 */
	@Override
	public Edit moveShapeLeaf(EditableObject[] shapes, int eventId, ac point, Long position) {
		// shapes must hold at least one element, since shapes[0] is read next.
		if(shapes == null){
			return null;
		}
		// If the first shape sits inside a canvas, nothing moves and no edit is recorded; inside a
		// free table only the table holding the canvas is selected.
		ObjectContainer container = CanvasLayout.findOwningCanvas(shapes[0]);
		if (container != null) {
			long canvasPos = doc.getPosition(container.getPositionID());
			if(FTControlUtil.isInFreeTable(doc, canvasPos)){
				STWord word = getWord();
				word.getTableManager().getTableActionManager().selectTable(word, canvasPos);
			}
			// 已经在画布里面则直接返回
			return null;
		}
		STWord v = getWord();
		UndoManager um = v.getUndoManager();
		// Edits are collected under key 2 until endCollectEdit(2) at the end, so every path past
		// this point must reach that return; both early returns happen before collection starts.
		um.startCollectEdit(2);
		WPShapeView view = (WPShapeView) getView();
		WPDocument doc = (WPDocument) getDocument();
		STAttrStyleManager asm = doc.getAttributeStyleManager();
		if (shapes != null) {
			long newOffset;
			if (position == null) {
				EditableObject groupShape = CanvasLayout
						.findOwningCanvas(shapes[0]);
				float factor = v.getZoom();
				int[] positions = new int[shapes.length];
				// The loop stops at the first shape whose record is not on a layer, so shapes
				// after it get no target computed.
				for (int i = 0; i < shapes.length
						&& getLayerIndex(shapes[i].getRecordId()) != -1; i++) {
					WPShapeModel.checkShapeOffset(doc, shapes[i]);// 先检验shape的位置是否有效
					int index = shapes[i].getPositionID();
					com.android.a.a.d.n offset = view.getViewLocation();
					long position1 = doc.getPosition(index);
					// In page mode with root view type 47, an anchor on another page moves the
					// view location to that paragraph's leaf (scaled by zoom), so the offset added
					// below is measured from that page.
					if (ViewUtil.getRootViewType(v, 0) == 47
							&& ControlUtil.isPageMode(v)) {
						boolean isInSamePage = WPShapeUtil.isInSamePage(v,
								position1, offset);
						if (!isInSamePage) {
							ParagraphView leafView = ViewUtil
									.getLeafAt(v, position1, false);
							if (leafView != null) {
								com.android.a.a.d.n p1 = new com.android.a.a.d.n.b();
								p1.a(leafView.getX() * v.getZoom(),
										leafView.getY() * v.getZoom());
								view.setViewLocation(p1);
								offset = view.getViewLocation();
							}
						}
					}
					TextLeafElement leaf = (TextLeafElement) doc
							.getLeaf(position1);
					// The anchor must be a leaf of exactly one '\b' char; otherwise a '\b' leaf
					// carrying the shape's record id as its autoshape attribute is inserted.
					if (leaf.getLength(doc) > 1
							|| leaf.charAt(0) != '\b') {
						// 在该形状位置插入一个特殊字符'\b'，并设置指向此形状的属性
						SimpleAttributeSet attr = new SimpleAttributeSet();
						asm.setAutoshape(attr, shapes[i].getRecordId());
						long endOffset = doc.getAreaEndOffset(position1);
						// Clamp to the last offset of the area so the insert stays in the anchor's
						// own area.
						if (position1 > endOffset) {
							position1 = endOffset - 1;
						}
						doc.insertShapeLeaf(position1, attr);
					}
					if (!shapes[i].isAnchorLock()
							&& doc.getParagraph(position1) != null) {
						long targetOffset;
						// Area type 5 maps pixel coordinates with viewToModel; other areas divide
						// the view offset by zoom, e.g. offset.a 200 at zoom 2 adds 100 to rect.a.
						if (ControlUtil.getAreaType(position1) == 5) {// 从表格里移出来
							targetOffset = v.viewToModel(
									(int) (shapes[i].getX() + offset.a()),
									(int) (shapes[i].getY() + (int) offset.b()));
						} else if (groupShape != null
								&& groupShape.getLayoutType() == 6) {
							targetOffset = position1;
						} else {
							com.android.a.a.d.p.b rect = WPShapeUtil.getRealRect(
									shapes[i], new com.android.a.a.d.p.b());
							if (ControlUtil.isPageMode(v)) {
								// A negative x is pinned to 0 so locateOffset searches from the
								// left edge.
								if (rect.a() < 0) {
									rect.a = 0;
								}
							}
							targetOffset = ViewUtil.locateOffset(v,
									(float) rect.a() + (float) offset.a()
											/ factor,
									(float) rect.b() + (float) offset.b()
											/ factor);
						}
						// A negative result means no position was found; the anchor stays put.
						if (targetOffset < 0) {
							targetOffset = position1;
						}
						if (groupShape == null
								|| groupShape.getLayoutType() != 6) {
							targetOffset = checkShapeOffset(targetOffset);
							// A merged cell cannot hold the anchor, so step back one offset, never
							// below 0.
							if (TableUtils.isMergedCellAt(targetOffset, doc)) {
								targetOffset = (targetOffset - 1) < 0 ? 0
										: (targetOffset - 1);
							}
						}

						long endOffset = doc.getAreaEndOffset(targetOffset);
						if (targetOffset > endOffset) {
							targetOffset = endOffset - 1;
						}
						// For event 143 the anchor follows the target only when both are on the
						// same page.
						if (eventId == 143) {
							int indexStart = ViewUtil.getPageIndex(position1, false, v);
							int indexEnd = ViewUtil.getPageIndex(targetOffset, false, v);
							if (indexStart == indexEnd) {
								position1 = targetOffset;
							}
						} else if (point != null
								&& ControlUtil.getAreaType(position1) == 0) {// 说明在页面区域
							boolean drop = ViewUtil.getWordRect(
									point.x, point.y, page, v, factor).b(point);
							// Dropped outside the page rect: moving up anchors at the start of the
							// paragraph leaf at the current anchor; otherwise at the target.
							if (!drop) {
								if (targetOffset < position1) {// 向上移动的情况
									ParagraphView pv = ViewUtil
											.getLeafAt(v, position1, false);
									if (pv != null) {
										position1 = WPShapeUtil
												.adjustShapeOffset1(
														doc,
														checkShapeOffset(pv
																.getStartOffset(doc)));
									} else {
										position1 = targetOffset;
									}
								} else {
									position1 = targetOffset;
								}
							} else {
								int index1 = ViewUtil.getPageIndex(targetOffset,
										false, v);
								int index2 = ViewUtil.getPageIndexAt(
										(int) (point.x / factor),
										(int) (point.y / factor), v);
								// Target and pointer on different pages: re-locate from the
								// pointer; a negative result leaves the anchor unchanged.
								if (index1 != index2) {
									long dropOffset = ViewUtil.locateOffset(v,
											point.x / factor,
											point.y / factor);
									if (dropOffset >= 0) {
										position1 = WPShapeUtil
												.adjustShapeOffset1(
														doc,
														checkShapeOffset(dropOffset));
									}
								} else {
									position1 = targetOffset;
								}
							}
						} else {
							position1 = targetOffset;
						}
					}
					// 将新的document offset转化为position推到PM中
					positions[i] = doc.getPM2().createPosition(position1, true);
					// Each target offset is saved as a PM2 position before any leaf moves, because
					// every moveShapeLeaf shifts later offsets; the second pass reads back the
					// shifted value through getOffset.
					if (shapes[i] != null) {
						shapes[i].setCoordinateState((byte) 0);
					}
				}
				// After the loop newOffset holds the last shape's new offset, where the caret is
				// placed.
				newOffset = -1;
				for (int i = 0; i < shapes.length; i++) {
					long position1 = doc.getPosition(shapes[i].getPositionID());
					newOffset = doc.getPM2().getOffset(positions[i]);
					if (position1 != newOffset)
						doc.moveShapeLeaf(position1, newOffset);
					// 回收产生的position
					doc.getPM2().removePosition(positions[i]);
				}
			} else {// 直接移动到给定位置
				newOffset = -1;
				for (int i = 0; i < shapes.length; i++) {
					long offset = doc.getPosition(shapes[i].getPositionID());
					newOffset = position;
					if (offset != newOffset)
						doc.moveShapeLeaf(offset, newOffset);
				}
			}
			// 设置光标位置
			if (newOffset != -1) {
				v.getCaret().setDot(newOffset);
			}
		}
		return um.endCollectEdit(2);
	}

	/** 执行编辑器的粘贴操作 */
	@Override
	public void paste(EditableObject obj) {
		STWord v = getWord();
		if (v != null) {
			v.getActionManager().editPaste(v, 0);
		}
	}

	/** 向当前文档粘贴复制上下文中存放的形状 */
	@Override
	public void paste(Document2 doc, long oldOffset, long newOffset,
			CopyContext context) {
		int[][] block = context.getBlocks();
		if (block == null || block.length < 1) {
			return;
		}

		/** 复制粘贴后新的控件 */
		EditableObject[] newObjs = new EditableObject[block.length];
		/** 根据id获取的原控件 */
		EditableObject[] oldObjs = new EditableObject[block.length];
		/** 插入的主文档序号 */
		int[] indexes = new int[block.length];
		/** 移动形状时的主文档序号 */
		int[] oldIndexes = new int[block.length];
		/** 移动形状时形状的位置标识 */
		long[] oldObjOffset = new long[block.length];

		long area = WpTextUtils.getAreaMask(oldOffset);
		// Pasting into any of these three areas, or into content of type 6, makes every pasted
		// shape floating.
		boolean isSingleShape = area == 4611686018427387904L
				|| area == 3458764513820540928L
				|| area == 5764607523034234880L
				|| ContentTypeUtil.typeOfContent(doc) == 6;
		int nPos = 0;
		int counter = 0;

		ParagraphElement[] paras = ElementTreeUtil.getElementsInRange(doc,
				oldOffset, newOffset);
		long offset = doc.getLeafStartOffset(oldOffset);// 取line起始位置
		boolean isPrintConstructDoc = ((WPDocument) doc)
				.isPrintConstructDoc();
		if (doc.isTrackRevisions() && this.view != null && this.view.isEditing()
				&& ControlUtil.getAreaType(oldOffset) == 5) {
			EditableObject shape = view.getEditObject();
			if (shape != null && !shape.isReadOnly()) {
				EditableObject[] selShapes = getSelectedObjects();
				
				if(selShapes!=null){
					for(EditableObject one:selShapes){
		    			one.release(view, false);
		    		}
				}
				
			}
		}
		ClipItem clipItem = PasteController.clipboard.getClipItem();
		DoorsRecord auxSheet = doc.getAuxSheet();
		// offset tracks the start of paragraph i; blocks are consumed in order, one per autoshape
		// paragraph, and autoshape paragraphs beyond the block count are skipped.
		for (int i = 0; paras != null && i < paras.length; i++) {
			// 检验属性组中自选图形属性，粘贴进文档时用新id替换原id
			STAttrStyleManager attr = doc.getAttributeStyleManager();
			int id = attr.getAutoshape(paras[i].getAttributes());

			if (id >= 0 && nPos < block.length) {
				// Block layout: [0] start row, [2] start column, [3] end row, [4] end column.
				int row1 = block[nPos][0];// 获取head起始行列
				int col1 = block[nPos][2];
				int row2 = block[nPos][3];// 获取head结束行列
				int col2 = block[nPos][4];
				DoorsRecord src = context.getSheetSystem().getSheet(col1);
				oldObjs[nPos] = (EditableObject) context.getObject(col1, row1, row2,
						col2);
				int nid = -1;
				boolean flag = false;
				// External clips convert shapes of type 3, 14 or 9, and groups holding such a
				// child are rebuilt child by child; anything else leaves flag false and is moved
				// by cell reference below.
				if (clipItem != null && clipItem.isExternal()) {
					if (oldObjs[nPos].getType() != 3
							&& oldObjs[nPos].getType() != 14
							&& oldObjs[nPos].getType() != 9) {
						if (oldObjs[nPos].isGroup()
								&& oldObjs[nPos] instanceof GroupShape2) {
							EditableObject[] objs = ((GroupShape2) oldObjs[nPos])
									.getChildren();
							boolean has = false;
							for (int j = 0; j < objs.length; j++) {
								if (objs[j].getType() == 3
										|| objs[j].getType() == 14
										|| objs[j].getType() == 9) {
									has = true;
									break;
								}
							}
							if (has) {
								GroupShape2 group = new GroupShape2(
										doc.getAuxSheet(), objs.length);
								EditableObject[] objs1 = new EditableObject[objs.length];
								for (int j = 0; j < objs.length; j++) {
									if (objs[j].getType() == 3
											|| objs[j].getType() == 14
											|| objs[j].getType() == 9) {
										objs1[j] = AutoShapeDefaults.convert(this,
												auxSheet, objs[j], clipItem
														.getData());
										int id1 = doc.getAuxSheet().addObject(49,
												objs1[j]);
										objs1[j].setRecordId(id1);
									} else {
										objs1[j] = (EditableObject) objs[j].copyTo(src,
												auxSheet, 536870912,
												false);
										int id1 = doc.getAuxSheet().addObject(49,
												objs1[j]);
										objs1[j].setRecordId(id1);
									}
								}
								group.addChildren(objs1, 0);
								nid = doc.getAuxSheet().addObject(49, group);
								newObjs[nPos] = group;
								flag = true;
							}
						}
					} else {
						newObjs[nPos] = AutoShapeDefaults.convert(this,
								doc.getAuxSheet(), oldObjs[nPos], clipItem.getData());
						nid = doc.getAuxSheet().addObject(49, newObjs[nPos]);
						flag = true;
					}
				}
				if (!flag) {
					nid = CellRangeUtils.moveCellRef(src, row2, col2, auxSheet,
							49, -1, 536870912);
					newObjs[nPos] = (EditableObject) auxSheet.getObject(49,
							nid);
				}
				int sid = nid;
				SolidObjectEditor soe = newObjs[nPos].getEditor();
				if (soe != null && soe instanceof ActionHandler) {
					((ActionHandler) soe).attach(this);
				}
				if (getWord() != null
						&& newObjs[nPos].getType() == 18)
					ShapeHelper.addDocField(this, newObjs[nPos]);
				// The source position id is kept so bookmarks can be retargeted to the new
				// position further down.
				int startPosID = oldObjs[nPos].getPositionID();
				if (PasteLinkHelper.isSuspended() || CrossRefHandler.getCrossRefPasteState()) {
					newObjs[nPos].release(view, false);
				}
					
				// The new shape is anchored at the start of the paragraph that carried its
				// autoshape attribute.
				newObjs[nPos].setPositionID(doc
						.createPosition(offset, true));
				newObjs[nPos].setRecordId(sid);
				newObjs[nPos].reset();
				newObjs[nPos].setObjectID(((WPShapeModel) getModel()).getObjectID()); // 关联图形控制器

				addLayer(sid);
				if (isSingleShape || flag) {
					// 设置为浮动图形
					newObjs[nPos].setLayoutType((byte) 6);
					newObjs[nPos].release(view, false);
				}
				// Children of type 27 groups are neither reset nor relinked to the model.
				if (newObjs[nPos].isGroup()
						&& newObjs[nPos].getType() != 27) {
					EditableObject[] editObjs = newObjs[nPos].getChildren();
					for (int k = 0, len = editObjs.length; k < len; k++) {
						editObjs[k].reset();
						EditModel edit = getModel();
						edit.setObjectID(editObjs[k]);
						SolidObjectEditor soe2 = editObjs[k].getEditor();
						if (soe2 != null && soe2 instanceof TextObject) {
							pasteTextObject(doc, (TextObject) soe2, editObjs[k],
									context, counter);
							// counter numbers text objects across single shapes and group children
							// in paste order.
							counter++;
						}
					}
				} else {
					SolidObjectEditor soe2 = newObjs[nPos].getEditor();
					if (soe2 != null && soe2 instanceof TextObject) {
						pasteTextObject(doc, (TextObject) soe2, newObjs[nPos],
								context, counter);
						counter++;
					}
				}
				indexes[nPos] = sid;
				oldObjOffset[nPos] = offset;
				short[] attr1 = paras[i].getOtherAttr();
				
				// Other attributes come in triples; only the first entry of type 49 gets its
				// following slot overwritten with the new record id.
				for (int j = 0; j < attr1.length; j += 3) {
					int type = CellRangeUtils.getRefType(attr1[j]);
					if (type == 49) { // 自选图形控件
						j++;
						CellRangeUtils.setInt(attr1, j, sid);// 设置为粘贴后的记录编码
						break;
					}
				}

				if (doc.existHandler(0)) {
					BookmarkHandler handler = (BookmarkHandler) doc
							.getHandler(0);
					handler.changeBMPostion(startPosID,
							newObjs[nPos].getPositionID());
				}
				nPos++;
			}

			offset += paras[i].getLength(doc);
		}

		// 重置view
		WPShapeView v = (WPShapeView) getView();
		int len = newObjs.length;
		for (int i = 0; i < len; i++) {
			if (newObjs[i] != null) {
				SolidObjectEditor soe2 = newObjs[i].getEditor();
				if (soe2 != null && soe2 instanceof TextObject) {
					// A begin and stop edit pair on each text object; only one level of group
					// children is visited.
					v.beginEdit(newObjs[i], false);
					v.stopEdit(newObjs[i]);
				} else if (newObjs[i].isGroup()) {
					EditableObject[] edits = newObjs[i].getChildren();
					for (int j = 0, len1 = edits.length; j < len1; j++) {
						SolidObjectEditor soe3 = edits[j].getEditor();
						if (soe3 != null && soe3 instanceof TextObject) {
							v.beginEdit(edits[j], false);
							v.stopEdit(edits[j]);
						}
					}
				}
			}
		}
		// One paragraph with one shape inside a cell object auto-fits the shape to that text
		// object.
		if (paras != null && paras.length == 1 && len == 1 && newObjs[0] != null) {
			EditableObject obj = TableHelper.findObjectAt(doc, oldOffset);
			if (obj != null) {
				TextObject txt = (TextObject) obj.getEditor();
				if (txt != null) {
					// 图片自适应
					doc.fireUndoableEditUpdate(autoFit(newObjs[0], txt,
							newObjs[0].getWidth(), newObjs[0].getHeight(), false));
				}
			}
		}
		
		// In batch mode old and new shapes accumulate across calls, still untrimmed, instead of
		// copying layout now.
		if (isBatChCopyPaste) {
			if (objs == null) {
				objs = (EditableObject[]) oldObjs.clone();
				clonedObjs = (EditableObject[]) newObjs.clone();
			} else {
				EditableObject[] temp = new EditableObject[objs.length
						+ oldObjs.length];
				System.arraycopy(objs, 0, temp, 0, objs.length);
				System.arraycopy(oldObjs, 0, temp, objs.length, oldObjs.length);
				objs = temp;
				temp = new EditableObject[clonedObjs.length + newObjs.length];
				System.arraycopy(clonedObjs, 0, temp, 0, clonedObjs.length);
				System.arraycopy(newObjs, 0, temp, clonedObjs.length,
						newObjs.length);
				clonedObjs = temp;
			}
		} else {
			LayoutHelper.copyLayout(oldObjs, newObjs);
		}

		// Fewer shapes than blocks were found, so all arrays are cut to nPos.
		if (oldObjs.length != nPos) {
			EditableObject[] temp = new EditableObject[nPos];
			EditableObject[] temp2 = new EditableObject[nPos];
			int[] temp3 = new int[nPos];
			int[] temp4 = new int[nPos];
			long[] temp5 = new long[nPos];
			for (int i = 0; i < nPos; i++) {
				temp[i] = newObjs[i];
				temp2[i] = oldObjs[i];
				temp3[i] = indexes[i];
				temp4[i] = oldIndexes[i];
				temp5[i] = oldObjOffset[i];

			}
			newObjs = temp;
			oldObjs = temp2;
			indexes = temp3;
			oldIndexes = temp4;
			oldObjOffset = temp5;
		}
		SelectionUtils.replaceSelection(oldObjs, newObjs);
		// Layers are removed, sorted by a copy of positionsC, and re-added so layer order follows
		// that order.
		for (int i = 0; i < indexes.length; i++) {
			removeLayer(indexes[i]);
		}
		SheetNode baseTemp = (SheetNode) context;

		WPShapeUtil.sortShapes((int[]) baseTemp.positionsC.clone(), indexes,
				this);
		WPShapeModel sm1 = (WPShapeModel) getModel();
		// 确保positionID中对应的offset和indexes数组中的id所对应的偏移量一样
		for (int i = 0; i < indexes.length; i++) {
			addLayer(indexes[i]);
			// oldIndexes receives the layer index after re-adding, and newObjs is refilled from
			// the model in sorted order.
			oldIndexes[i] = getLayerIndex(indexes[i]);
			EditableObject objxxx = sm1.getShape(indexes[i]);

			newObjs[i] = objxxx;
			oldObjOffset[i] = doc.getPosition(objxxx.getPositionID());
		}
		Edit edit = doc.getSysSheet().getBook().getEditFactory()
				.createPasteEdit(baseTemp, oldObjs, newObjs, doc.getAuxSheet());
		// Both undo edits are fired only while the undo flag is set.
		if (doc.getUndoFlag()) {
			doc.fireUndoableEditUpdate(edit);
			doc.fireUndoableEditUpdate(new PasteShapeEdit(newObjs, oldIndexes,
					oldObjOffset, doc, this));
		}
		if (!isPrintConstructDoc) {
			fireStateChangeEvent2(ShapeSelectionEvent.obtain(
					getView(), newObjs, false), false);
		}
	}

	/** 在画布中粘贴复制的自选图形 */
	public void pasteShapeIncanvas(Document2 doc, ClipItem clip, long offset,
			SheetNode context) {
		this.pasteShapeOfSelected(doc, clip, offset, context, true);
	}
	
	/** 拷贝粘贴复制自选图形 */
	public void pasteShapeOfSelected(Document2 doc, ClipItem clip, long offset, SheetNode context) {
		this.pasteShapeOfSelected(doc, clip, offset, context, false);
	}

	@Override
	public void registerView(ViewController view) {
		// The first view registered, or one whose component type is 0, becomes the primary view.
		if (this.view == null
				|| ((STWord) view.getComponent()).getComponentType() == 0) {
			this.view = view;
		}
		if (!viewCollection.contains(view)) {
			viewCollection.put(view.getComponent(), this.view);
		}
		// Components of a clear-layer type wipe all layers on registration.
		if (ContentTypeUtil.isClearLayerType(((STWord) view.getComponent())
				.getComponentType())) {
			clearLayer();
		}
	}
}
