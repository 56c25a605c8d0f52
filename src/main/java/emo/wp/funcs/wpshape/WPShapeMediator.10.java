package emo.wp.funcs.wpshape;

import android.view.MotionEvent;

import com.android.a.a.ae;

import emo.api.shape.FloatView;
import emo.editor.control.ViewController;
import app.table.action.EditorControl;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.ObjectHandler;
import emo.doc.model.Paragraph;
import emo.interfaces.text.view.ElementView;
import emo.commonkit.ShapeUtils;
import app.doors.CellSheet;
import emo.doors.undo.Edit;
import app.ui.widget.FormatAttributes;
import emo.main.MainApp;
import emo.graphics.ShapeSelectionEvent;
import app.shape.edit.CanvasLayout;
import app.shape.edit.CellChange;
import app.shape.edit.LayoutHelper;
import app.shape.edit.ObjectEditor;
import app.shape.edit.ShapeLayoutAction;
import emo.ss.model.data.Shape;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.control.undo.LayoutEdit;
import emo.simpletext.model.ElementTreeUtil;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.TextSegment;
import emo.simpletext.table.TableHelper;
import emo.simpletext.util.field.FieldRange;
import emo.system.link.ClipBoard;
import emo.system.link.ClipItem;
import emo.wp.insert.frame.InsertionUtil;
import app.wp.control.AttrApplier;
import app.wp.control.ControlUtil;
import app.wp.control.PasteController;
import app.wp.control.TextObject;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.layout.FloatTableView;
import emo.wp.layout.ViewUtil;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WPDocument;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Vector;

/**
 * Coordinates shapes anchored in a word-processing document: removal with text, drop caps, layers,
 * ink marks, placement and caret/selection sync.
 */
public class WPShapeMediator extends CellChange implements ObjectHandler , Comparator{

	private boolean isMouseInEditor;
	/**
	 * These are reloaded from the aux sheet on each removeLayer call.
	 */
	private int layerSize;
	private int[] shapeLayers;

    @Override
    public void remove(long startOffset, long endOffset) {
        Document2 doc = getDocument();
        // 非正文文档（类型12）也需要进行删除
        int type = doc.getContentType();
        if(!ContentTypeUtil.isBodyContent(type) && type!=12) return;
        Paragraph[] paras = ElementTreeUtil.getParagraphs(doc, startOffset, endOffset);
        if(paras == null) return;
        WPShapeModel shapeModel = (WPShapeModel)getModel();
        Vector<FloatView> shapeList = null;
        STAttrStyleManager styleManager = doc.getAttributeStyleManager();
        // A negative autoshape id means the paragraph has no anchored shape.
        for (int i = 0;i<paras.length;i++) {
            AttributeSet2 paraAttr = paras[i].getAttributes();
            int id = styleManager.getAutoshape(paraAttr);
            if(id>=0) {
                FloatView shape = (FloatView)AuxSheetUtil.getValue(doc.getAuxSheet(), 49, id);
                if(shape!=null) {
                    // The vector is created only when a shape is found, so shapeList stays null
                    // and the whole removal is skipped when none is.
                    if(shapeList==null) {
                        shapeList = new Vector<FloatView>();
                    }
                    shapeList.add(shape);
                }
            }
        }
        if(shapeList!=null) {
            // The edits follow a fixed order: unlink, then the layout edit that collects affected
            // objects, then removal. Each is posted only while the undo flag is set.
            doBeforeRemove(shapeList);
            getUndoEditKit();
            Edit unlinkEdit = ObjectEditor.unlinkObjects(shapeList);
            if (doc.getUndoFlag())
                doc.fireUndoableEditUpdate(unlinkEdit);
            FloatView[] delObjs = shapeList.toArray(new FloatView[0]);
            LayoutEdit layoutEdit = new LayoutEdit(this, 2);
            FloatView[] objs = TableHelper.collectObjectsForEdit(shapeList, layoutEdit);
            layoutEdit.end();
            // The selection event fires only when the layout edit reports other affected objects.
            if(objs!=null) {
                ShapeSelectionEvent evt = ShapeSelectionEvent.obtain(
                        getView(), delObjs, true, 2);
                evt.setExtraShapes(objs);
                fireStateChangeEvent(evt);
            }
            if (doc.getUndoFlag())
                doc.fireUndoableEditUpdate(layoutEdit);
            Edit objEdit = shapeModel.removeObjects(delObjs, 0, false);
            if (doc.getUndoFlag()) {
                doc.fireUndoableEditUpdate(objEdit);
            }
        }
    }

    @Override
    public boolean removeAutoCanvas() {
        boolean rem = super.removeAutoCanvas();
        // The caret collapses to the selection start only when a canvas was actually removed.
        if (rem) {
        	STWord word = getWord();
        	word.getCaret().setPosition(word.getSelectionStart());
        }
        return rem;
    }

	/**
	 * 删除指定图层
	 * @param layerId 图层标识
	 */
	public void removeLayer(int layerId) {
		// A result of -1 means the layer is unknown, and the aux sheet is left untouched.
		int layoutIndex = getLayerIndex(layerId);
		if (layoutIndex == -1) {
			return;
		}

		Document2 doc = getDocument();
		shapeLayers = (int[])AuxSheetUtil.getValue(doc.getAuxSheet(), 77, 1);
		layerSize = ((Integer)AuxSheetUtil.getValue(doc.getAuxSheet(), 78, 1)).intValue();
		// Entries after layoutIndex shift left by one and the freed last slot is zeroed. With
		// layerSize 5 and layoutIndex 1, three entries move from 2..4 to 1..3, slot 4 becomes 0,
		// and the size drops to 4.
		System.arraycopy(shapeLayers, layoutIndex+1, shapeLayers, layoutIndex, layerSize-layoutIndex-1);
		shapeLayers[--layerSize] = 0;

		// The array and its count are both written back, so the two aux-sheet entries stay
		// consistent.
		AuxSheetUtil.setValue(doc, doc.getAuxSheet(), 77, 1, shapeLayers);
		AuxSheetUtil.setValue(doc, doc.getAuxSheet(), 78, 1, Integer.valueOf(layerSize));
	}

	public void removeObjectInCanvas(Shape canvas) {
		// This deletes the current selection and posts its edit to the document.
		Edit edit = deleteSelectObjects(true);
        getDocument().fireUndoableEditUpdate(edit);
	}

    /**
     * 设置默认的属性
     * @param shape 形状
     */
    @Override
    public void setDefaultOthers(FloatView shape) {
        super.setDefaultOthers(shape);
        // Text boxes also get wrap mode 1 and direction 0.
        if(LayoutHelper.isTextBox(shape)) {
            shape.setTextWrap(1);
            shape.setTextDirection(0);
        }

        // The anchor mode applies to every shape and is set after the superclass defaults.
        shape.setAnchorMode(1);
    }

	@Override
	public void setDocFieldCount (int count) {
        getActiveCellSheet().getEventManager().getListener(600001).fireEvent(
                4, 200, count);
    }

    /**
     * 设置首字下沉。
     * @param data 保存参数的对象
     * @return 返回true 表示设置成功。
     */
    public boolean setDropCap(Object data) {
        if(data==null) {
            return false;
        }
        Vector types = (Vector)data;
        STWord word = getWord();
        if(word==null) {
            return false;
        }
        word.stopViewEvent();
        Document2 doc = word.getDocument();
        // 设置期间暂不记录修订
        boolean acceptMode = doc.isTrackRevisions();
        doc.setTrackRevisions(false);
        word.initActiveCompoundEdit();
        long start = word.getCaret().getDot();
        long end = word.getCaret().getMark();
        EditorControl caret = word.getCaret();
        // offset is the smaller of dot and mark, the start of the selection whichever way it was
        // made.
        long offset = (start>=end) ? caret.getMark() : caret.getDot();
        // 跨段选中时收集各段的段首
        long[] select = word.getSelectionArray();
        ArrayList<Long> offsets = new ArrayList<Long>();
        // select[0] holds the range count. Only a multi-range selection collects paragraph starts,
        // taking one whenever the offsets at consecutive even indices lie in different paragraphs.
        if(select!=null && select[0]>1) {
            for(int i = 1; i < select[0]; i++) {
                if(!doc.getParagraph(select[i*2]).equals(doc.getParagraph(select[(i+1)*2]))) {
                    offsets.add(Long.valueOf(doc.getParagraph(select[i*2]).getStartOffset(doc)));
                }
            }
            // offset becomes select[2 * select[0]]. With a count of 3 that is select[6], and its
            // paragraph start is always added last.
            offset = (int)select[0]*2;
            offset = select[(int)offset];
        }
        offsets.add(Long.valueOf(doc.getParagraph(offset).getStartOffset(doc)));
        int count = offsets.size();
        FloatView newObj = null;
        boolean isPos = false;
        for (int index=0;index<count;index++) {
            long paraStart = offsets.get(index);
            // 已选中形状时以形状所在段落为准
            if(word.getMediator().getSelectedObjects(0) != null){
                paraStart = doc.getParagraph(WPShapeUtil.getShapeOffset(doc, word.getMediator().getSelectedObjects(0)[0])).getStartOffset(doc);
            }
            FloatView obj1;
            long shapeOffset;
            if(ControlUtil.getOffsetType(paraStart) == 5) {
                obj1 = TableHelper.findShapeAt(doc, paraStart);
                shapeOffset = doc.getParagraph(WPShapeUtil.getShapeOffset(doc, obj1)).getStartOffset(doc);
                paraStart = shapeOffset;
            }
            else {
                // 可能会有多个形状，找出首字下沉框
                obj1 = WPShapeUtil.getShapeByOffset(doc, paraStart);
                shapeOffset = paraStart;
                // This scans forward one offset at a time until it finds a shape of type 28 or
                // getShapeByOffset returns null.
                while(obj1!=null){
                    if(obj1.getShapeType()==28) {
                        break;
                    }
                    else {
                        shapeOffset++;
                        obj1 = WPShapeUtil.getShapeByOffset(doc, shapeOffset);
                    }
                }
            }
            if(obj1!=null && obj1.getShapeType()==28) {
                if(((Integer)types.get(2)).intValue()==0) {
                    // 取消首字下沉：删除原来的形状
                    TextObject textObject = (TextObject)obj1.getDataObject();
                    long leafOffset = AttrApplier.getTextStart(word, shapeOffset)+1;
                    Paragraph para = doc.getLeaf(leafOffset);
                    long paraLeft = doc.getLeafStartOffset(leafOffset);
                    AttributeSet2 as = para.getAttributes();
                    AttributeStyleManager attrstyleMgr = (AttributeStyleManager)word.getDocument().getAttributeStyleManager();
                    Object[] result = attrstyleMgr .divideAttrs(as.getAttributes(doc));
                    // This walks forward leaf by leaf until divideAttrs gives no second part.
                    // paraLeft then serves as a one-range collapsed selection {count 1, 0,
                    // paraLeft, paraLeft}.
                    while (result[1]!=null) {
                        paraLeft = doc.getLeafEndOffset(paraLeft);
                        as = doc.getLeaf(paraLeft).getAttributes();
                        result = attrstyleMgr .divideAttrs(as.getAttributes(doc));
                    }
                    long[] ss = new long[] {1,0,paraLeft,paraLeft,};
                    FormatAttributes other = (FormatAttributes)InsertionUtil.getFormatAttributes(word, ss);
                    AttributeSet2 paraAttr = doc.getParagraph(shapeOffset).getAttributes();
                    SimpleAttributeSet leafs = new SimpleAttributeSet();
                    // 删除首字下沉后不应再看到边框
                    InsertionUtil.resetFormat(other);
                    other.setShowBorder(false);
                    leafs = ContentTypeUtil.applyFormat(attrstyleMgr, leafs, other);
                    attrstyleMgr.setCharBorder(leafs, attrstyleMgr.getCharBorder(as,paraAttr));
                    attrstyleMgr.setCharShading(leafs, attrstyleMgr.getCharShading(as, paraAttr));
                    Document2 objDoc = textObject.beginEditDoc();
                    long objOffset = textObject.getRange().getStartOffset(objDoc);
                    long leftObjOffset = objOffset;
                    long rightObjOffset =  textObject.getRange().getEndOffset(objDoc);
                    long[] objSelect = new long[] {leftObjOffset,rightObjOffset-1};
                    long startSegOffset = AttrApplier.getTextStart(objDoc, leftObjOffset);
                    // This is the frame text length without its last offset. With startSegOffset
                    // 10 and rightObjOffset 14, it is 3.
                    long removeLen = rightObjOffset - startSegOffset -1;
                    word.initActiveCompoundEdit();
                    SimpleAttributeSet attrs_0 = new SimpleAttributeSet(
                    		new short[]{-9,0,0});
                    objDoc.setLeafAttributes(startSegOffset, removeLen, attrs_0);
                    objDoc.setParagraphAttributes(startSegOffset, removeLen, attrs_0);
                    ClipItem clip = PasteController.helper.copy(word, objSelect);
                    getView().stopEdit();
                    // The single anchor character is removed and the frame text is pasted in its
                    // place. The saved character and paragraph attributes are then reapplied over
                    // removeLen characters from that offset.
                    word.remove(shapeOffset, 1);
                    PasteController.helper.paste(word, clip, new long[] {shapeOffset,shapeOffset});
                    WPDocument word1 = (WPDocument)doc;
                    word1.setLeafAttributes(shapeOffset, removeLen, leafs);
                    word1.setParagraphAttributes(shapeOffset, removeLen, paraAttr);
                    ControlUtil.setSelection(word, shapeOffset, shapeOffset, false);
                    word.fireUndoableEditUpdate("首字下沉");
                    doc.setTrackRevisions(acceptMode);
                    word.startViewEvent();
                    // Cancelling returns after the first frame it finds, so later entries in
                    // offsets are not visited.
                    return true;
                }
                // The relayout is added to the group edit after the attributes change, so one undo
                // step covers both.
                ObjectEditor.ObjectGroupEdit edit = new ObjectEditor.ObjectGroupEdit(
                        this, new FloatView[] {obj1},
                        new FloatView[] {obj1}, true);
                ShapeLayoutAction relayout = new ShapeLayoutAction(this,
                        new FloatView[] {obj1}, 10, true, false, true);
                setDropcapBoxAttr(word, shapeOffset, obj1, false, types, isPos);
                ((TextObject)obj1.getDataObject()).dolayout();
                fireStateChangeEvent(ShapeSelectionEvent.obtain(getView(), obj1));
                edit.addEdit(relayout);
                edit.end();
                doc.fireUndoableEditUpdate(edit);
            }
            else {
                // With no frame present, a cancel request has nothing to undo and returns at once.
                if(((Integer)types.get(2)).intValue()==0) {
                    doc.setTrackRevisions(acceptMode);
                    word.startViewEvent();
                    return true;
                }
                word.getCaret().clearSelection();
                long textOffset = AttrApplier.getTextStart(word, shapeOffset);
                // A paragraph with no text start is skipped.
                if(textOffset==-1) {
                    continue;
                }
                TextSegment segment = doc.getText(textOffset, 1);
                if(segment!=null && segment.first()==0x0f) {
                    doc.remove(textOffset, 1);
                    doc.insertString(textOffset, "\n", null);
                    textOffset = AttrApplier.getNextTextStart(word, textOffset+1);
                    paraStart = doc.getParagraph(textOffset).getStartOffset(doc);
                    isPos = true; // 下沉后再悬挂
                    shapeOffset = paraStart;
                }
                ClipItem cb = ClipBoard.createClipItem();
                long ff = textOffset;
                // By default one character is cut into the frame.
                int extraSegs = 1;
                AttributeStyleManager styleMgr = (AttributeStyleManager)doc.getAttributeStyleManager();
                if(styleMgr.isField(doc.getLeaf(ff).getAttributes())) {
                    FieldHandler fieldHandler = (FieldHandler)doc.getHandler(4);
                    FieldRange seg = fieldHandler.getOutsideField(ff);
                    if(seg!=null && seg.getFieldType()!=86) {
                        long fieldEndRange = seg.getEndOffset(doc);
                        // 域结果只有一个字符时整个域一起移入下沉框
                        if(fieldEndRange - 1 - seg.getSeparatorOffset(doc)==1) {
                            ff = seg.getStartOffset(doc);
                            // The whole field is cut. With a field start of 20 and an end of 26,
                            // this cuts 6 characters.
                            extraSegs = (int)(fieldEndRange - ff);
                        }
                    }
                }
                // 保持段落原有的基础样式
                Paragraph para = doc.getParagraph(shapeOffset);
                // The style is read before the cut, so the frame's paragraph gets the based style
                // of the original paragraph.
                int listLevel = ControlUtil.getStyleIndex(doc, para);
                int checkLevel = styleMgr.getBasedStyle(listLevel);
                doc.cut(ff, extraSegs, cb);
                word.startViewEvent();
                word.stopViewEvent();
                FloatView newFrame = getSolidObject(28);
                WPShapeModel shapeModel = (WPShapeModel)getModel();
                // The new frame is anchored at the paragraph start, and its add edit is posted
                // immediately.
                doc.fireUndoableEditUpdate(shapeModel.addObjectToModel(newFrame,
                        doc.getParagraph(paraStart).getStartOffset(doc)));

                getView(word).beginEdit(newFrame);
                TextObject obj = (TextObject)newFrame.getDataObject();
                Document2 objDoc = obj.beginEditDoc();
                long objOffset = obj.getRange().getStartOffset(objDoc);
                objDoc.paste(objOffset, cb);
                doc.setParagraphStyle(objOffset, 1, checkLevel);
                getView().stopEdit();
                obj1 = newFrame;
                setDropcapBoxAttr(word, shapeOffset, newFrame, true, types, isPos);
            }
            // Only the frame from the first paragraph is selected at the end.
            if (index==0) {
                newObj = obj1;
            }
        }
        if (newObj!=null) {
            select(newObj, true, false, true);
        }
        word.fireUndoableEditUpdate("首字下沉");
        doc.setTrackRevisions(acceptMode);
        return true;
    }

	public void setMarkHide(boolean hide) {
        CellSheet cs = getActiveCellSheet();
        cs.getEventManager().getListener(600001).fireEvent(
                4,
                1,
                hide ? 1 : 0);

		if (hide) {
			// Hiding the marks also turns rubber mode off.
			setMarkRubberMode(false, false);
		}
        synchronizeState(getSelectedObjects());
        FloatView[] objs = WPShapeUtil.getInkMarks(getDocument());
        fireStateChangeEvent(ShapeSelectionEvent.obtain(getView(), objs, true));
        // The two further groups of ink marks fire events only when present.
        objs = WPShapeUtil.getInkMarks(getDocument(), ControlUtil.getOffsetType(1152921504606846976L), true);
        if(objs!=null) {
            fireStateChangeEvent(ShapeSelectionEvent.obtain(getView(), objs, true));
        }
        objs = WPShapeUtil.getInkMarks(getDocument(), ControlUtil.getOffsetType(2305843009213693952L), true);
        if(objs!=null) {
            fireStateChangeEvent(ShapeSelectionEvent.obtain(getView(), objs, true));
        }
        initData();
    }

	public void setMouseInEditor(boolean isMouseInEditor) {
		this.isMouseInEditor = isMouseInEditor;
	}
	/**
	 * 通过偏移量设置形状的位置
	 * @param obj
	 * @param offset
	 */
	public void setObjectLocation(FloatView obj, long offset){
		STWord doc = getWord();
		ae rect = doc.modelToView(offset, false);
		// An offset with no view rectangle leaves the shape where it is.
		if(rect == null)
			return;
		if (obj != null) {
			com.android.a.a.d.n pagePoint = WPShapeUtil.getPagePoint(doc,
					offset);
			float zoom = doc.getZoom();
			// View coordinates minus the page origin, divided by zoom, give unzoomed page
			// coordinates. With rect.a 300, a page x of 100 and zoom 2, x becomes 100.
			obj.setLocation((float)(rect.a - pagePoint.a())
					/ zoom, (float)(rect.b - pagePoint.b())
					/ zoom);
		}
	}

	/**
	 * 将所选的形状移到文档区域中间
	 * @param objs
	 * @param setPos 附加的位置偏移量
	 */
	public void setObjectToCenter(FloatView[] objs, int setPos) {
		if(objs==null) {
			return;
		}
		STWord word = getWord();
		long caretOffset = word.getMinOffset();
		FloatView minObj = null;
		float leftMinX;
		float leftMinY;

		leftMinX = 0;
		leftMinY = 0;

		for (int i = 0; i < objs.length; i++) {
			if (i == 0) {
					leftMinX = objs[i].getLeft();
					leftMinY = objs[i].getTop();
					minObj = objs[i];
			}
			else if (objs[i].getLeft() < leftMinX) {
				leftMinX = objs[i].getLeft();
				leftMinY = objs[i].getTop();
				minObj = objs[i];
				
			} else if (objs[i].getLeft() == leftMinX) {
				leftMinY = objs[i].getTop() > leftMinY ? leftMinY
						: objs[i].getTop();
				minObj = objs[i];
			}
		}

		ae rect2 = ViewUtil.getRectForOffset(caretOffset,false, new ae(),word);

		float minObjWidth = minObj.getShapeWidth();
		float minObjHeight = minObj.getShapeHeight();
		// A zero or negative height is replaced by 5, so the comparison rectangle is never empty.
		minObjHeight = minObjHeight > 0 ? minObjHeight : 5;
		ae curRect = new ae((int)leftMinX,
				(int)leftMinY,
				(int)minObjWidth, (int)minObjHeight);
        // When rect2.e(curRect) holds, no shape is moved.
        if(rect2.e(curRect)) {
            return;
        }
		float caretWidth = rect2.c;
		float caretHeight = rect2.d;
		// This centres the leftmost shape in the caret rectangle. A caret width of 200 and a shape
		// width of 50 give 75.
		float offsetW = (caretWidth - minObj.getShapeWidth()) / 2.0f;
		float offsetH = (caretHeight - minObj.getShapeHeight()) / 2.0f;
		float translateX = leftMinX - offsetW;
		float translateY = leftMinY - offsetH;

		for (int i = 0; i < objs.length; i++) {
			FloatView obj = objs[i];
			// Every shape shifts by the same translation, plus setPos on both axes.
			float mx = Math.abs(objs[i].getLeft() - translateX) + setPos;
			float my = Math.abs(objs[i].getTop() - translateY) + setPos;
			obj.moveTo(mx, my, true);
			// Page coordinates are refreshed after each move.
			WPShapeUtil.setPageCoordinate(objs[i], this, null);
		}
	}

	@Override
	public void setShapeMode(int shadowConfig, int shapeConfig) {
		// Highlighting is switched off before the mode change.
		ContentTypeUtil.getHighlighter().setHlightState(false);
		super.setShapeMode(shadowConfig, shapeConfig);
	}

	/**
	 * 根据触摸位置设置视图定位
	 * @param word
	 * @param e
	 */
	public void setViewLocation(STWord word, MotionEvent e) {
		int type = word.getComponentType();
		if(!ControlUtil.isBodyComponent(type)) {
			return;
		}
		float zoom = word.getZoom();
		// Touch coordinates are divided by zoom to find the element, and its position is scaled
		// back by zoom for the view.
		ElementView rvtext = ViewUtil.findViewAt(word, e.getX() / zoom, e.getY() / zoom);
		if(rvtext != null)
			((WPShapeView)view).setViewLocation(new com.android.a.a.d.n.b(
					rvtext.getX() * zoom, rvtext.getY() * zoom));
	}

	@Override
	public void startInkMark() {
		startMark();
		FloatView[] objs = getSelectedObjects();
		if(objs!=null && objs.length>0) {
			for(int i = 0; i < objs.length; i++) {
				Shape shape = CanvasLayout.findOwningCanvas(objs[i]);
				// A type 21 shape is deselected as a canvas itself. Any other shape deselects its
				// owning canvas, or itself when it has none.
				if(objs[i].getShapeType()==21) {
					shape = (Shape)objs[i];
				}
				if(shape!=null) {
					CanvasLayout.deselectCanvas(view, shape);
				}
				else {
                	objs[i].setSelected(view, false);
				}
			}
			fireStateChangeEvent(ShapeSelectionEvent.obtain(getView(), objs, true));
		}
		// 隐藏光标
		STWord word = getWord();
		if (word != null) {
			word.getCaret().clearSelection();
			word.getCaret().setVisible(false);
		}
		if(word!=null) {
			FloatTableView floatTableView = LinkRangeUtil.getCurrentLR(word);
			// A selected floating table moves the caret to its end offset.
			if(floatTableView!=null && floatTableView.selected) {
				long offset = floatTableView.getEndOffset(word.getDocument());
				word.getCaret().setPosition(offset);
			}
		}
		
		getView().setInsertMark(true);
		setMarkRubberMode(false, false);
		
		setShapeType(new int[] { 1, 0, 5 });
		
		resetCursor();
		synchronizeState(getSelectedObjects());
	}

	@Override
	public void synchronizeState(FloatView[] objs) {
		STWord ps = getWord();
		if(ps == null)
			return;
		int type = ps.getComponentType();
		// For component types 14 and 12, the edit object comes from the active mediator's view,
		// and the method returns without the single-argument super call.
		if (type == 14 || type == 12) {
			CellChange md = MainApp.getInstance().getActiveMediator();
			if (md == null)
				return;
			ViewController evtSource = md.getView();
			if (evtSource != null)
				super.synchronizeState(objs, evtSource.isEditing() ? evtSource.getEditObject() : null);
			if (objs != null && objs.length > 0) {
				LinkRangeUtil.deSelectAllLR(ps);
				if (evtSource.isEditing()
						&& !TableHelper.isObjectSelectable(objs[0], ps))
					ps.getCaret().setVisible(true);
				else
					ps.getCaret().setVisible(false);
				ps.fireRulerEvent();
				ps.fireStatusEvent();
			} else
				ps.getCaret().setVisible(true);
			return;
		} else if (!checkSynchronizeState(type)) {
			return;
		}
		if (objs != null && objs.length > 0) {
			LinkRangeUtil.deSelectAllLR(ps);
			// 文本框中的形状不取消光标，用于保持与选中框互斥
			if (this.view.isEditing()) {
				if (!TableHelper.isObjectSelectable(objs[0], ps))
					ps.getCaret().setVisible(true);
				else
					ps.getCaret().setVisible(false);
			}
			else {
				ps.getCaret().setVisible(false);
				FloatView topAncestor = ShapeUtils.getTopAncestor(objs[0]);
				if (topAncestor == null)
					topAncestor = objs[0];
				if (topAncestor.getLayoutType() != 6
						&& !ps.isCtrlPressed())// 内嵌型图形除外
					ps.getCaret().clearSelection();
			}
			ps.fireRulerEvent();
			ps.getInputAttrManager().refresh();
			ps.fireStatusEvent();
		} else {
				// With nothing selected, the caret stays hidden only in ink-mark mode.
				if(!isInkMark())
					ps.getCaret().setVisible(true);
		}
		// The superclass runs after the caret and ruler updates.
		super.synchronizeState(objs);
	}

}
