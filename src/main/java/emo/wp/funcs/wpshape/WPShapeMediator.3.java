package emo.wp.funcs.wpshape;

import com.android.a.a.ac;
import com.android.a.a.ae;
import app.table.action.TextEditor;
import emo.doc.model.CopyContext;
import emo.doc.model.Document2;
import emo.doc.model.ObjectHandler;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import app.table.model.ElementContainer;
import app.table.model.TableModel;
import app.ui.widget.FormatUtil;
import emo.commonkit.ChartAttributes;
import emo.commonkit.ReflectionHelper;
import emo.commonkit.ShapeUtils2;
import emo.doors.settings.AppSettings;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.interfacekit.table.FTControlUtil;
import emo.interfacekit.table.TableUtils;
import emo.ole.embed.EmbeddedPicture;
import emo.drawing.shape.ObjectContainer;
import app.shape.edit.CanvasLayout;
import app.shape.edit.CellChange;
import app.shape.edit.LayoutHelper;
import emo.drawing.model.ShapeData;
import emo.shape.TextArtShape;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.FontSizeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.table.TableHelper;
import emo.system.link.ClipBoard;
import emo.system.link.ClipItem;
import emo.table.model.TableModelOps;
import app.wp.control.AttrApplier;
import app.wp.control.ControlUtil;
import app.wp.control.EWord;
import app.wp.control.TextObject;
import emo.wp.funcs.caption.CaptionHandler;
import emo.wp.layout.ParagraphView;
import emo.wp.layout.ViewUtil;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.ElementAttributes;
import emo.wp.model.WPDocument;
import java.util.Comparator;
import java.util.Vector;

public class WPShapeMediator extends CellChange implements ObjectHandler, Comparator {
	private int layerSize;
	private int[] shapeLayers;
	
	protected WPDocument doc;

    /**
     * 设置首字下沉类型的特殊文本框属性
     */
    private void setDropcapBoxAttr(STWord eWord, long offset, EditableObject obj, boolean isEmptyPara, 
    		Vector vec, boolean noMerge) {
    	// Expects vec[1] to be a String font name, vec[2] and vec[3] Integers for drop-cap
    	// position and line count, and vec[4] a Float distance. A null vec returns before anything
    	// is changed.
    	if(vec == null) {
    		return;
    	}

    	Document2 doc = eWord.getDocument();
    	AttributeStyleManager attrHandler = (AttributeStyleManager)doc.getAttributeStyleManager();

		
		// 1.存放特殊文本框的首字的相关属性
		obj.setDropCapType(((Integer)vec.get(2)).byteValue());         // 下沉类型
    	obj.setDropCapLines(((Integer)vec.get(3)).byteValue());         // 下沉行数
		
		
				
		// 2.设置特殊文本框的样式
		// 2.1是否是在rtl排版
		boolean isVertical = false;
		// Direction 1 mirrors the horizontal or vertical align type chosen in each branch below.
		int direction = attrHandler.getDirection(doc.getParagraph(offset).getAttributes());
		if(direction == 1) {
			isVertical = true;
		}
		// 2.2是否下沉
		int dropCapPosition = ((Integer)vec.get(2)).intValue();   
		int layout = doc.getAttributeStyleManager().getTextDirection(doc.getSection(offset).getAttributes());
		float width = ((Float)vec.get(4)).floatValue();
		obj.setLineStyle(1);
		obj.setFillStyle(1);
		if(isEmptyPara) {
			obj.setLineAttrIndex(obj.getAttrHelper().clearAttr(obj.getAttrSheet(), obj.getShapeAttrKind(), obj.getLineAttrIndex(), false));
			obj.setFillAttrIndex(obj.getAttrHelper().clearAttr(obj.getAttrSheet(), obj.getShapeAttrKind(), obj.getFillAttrIndex(), false));
		}
		
		// 重置文本框的相关属性，采用缺省值
		obj.setTextAttrIndex(ChartAttributes.setLayout(obj.getAttrSheet(), obj.getTextAttrKind(), obj.getTextAttrIndex(), layout));
		obj.setTextAttrIndex(ChartAttributes.setMode(obj.getAttrSheet(), obj.getTextAttrKind(), obj.getTextAttrIndex(), false));
		obj.setTextAttrIndex(ChartAttributes.setVisible(obj.getAttrSheet(), obj.getTextAttrKind(), obj.getTextAttrIndex(), true));
		obj.setTextAttrIndex(ChartAttributes.setBox(obj.getAttrSheet(), obj.getTextAttrKind(), obj.getTextAttrIndex(), 0.0F, 0.0F, 0.0F, 0.0F));
		obj.setLocation(0.0F, 0.0F, true);
		obj.setLayoutType((byte) 0);
               
		// 设置首字下沉物件的对齐方式；类型不支持时保留原对齐方式
		alignment: {
			if(layout == 0 || layout == 4) {              //水平排版
				if(dropCapPosition == 1) {                          // 在段落内下沉
					obj.setHorAlignTo((byte)2);
					if(!isVertical) {
						obj.setHorAlignType((byte)0);
					} else {
						obj.setHorAlignType((byte)2);
					}
				} else if(dropCapPosition == 2) {                   // 在页边距下沉
					obj.setHorAlignTo((byte)1);
					if(!isVertical) {
						obj.setHorAlignType((byte)0);
					} else {
						obj.setHorAlignType((byte)2);
					}
				} else {
					break alignment;
				}
				obj.setVerAlignTo((byte)2);
				// 设置形状文字与形状的上、下、左、右的距离
				obj.setLevelUp(0.0F);
				obj.setLevelDown(0.0F);
				// In horizontal layouts (0 and 4) the distance from vec[4] goes to left and right.
				// In the other layouts it goes to top and bottom.
				obj.setLevelLeft(width);
				obj.setLevelRight(width);
			} else {       // 垂直排版
				if(layout == 2) {
					if(dropCapPosition == 1) {
						obj.setHorAlignTo((byte)3);
						obj.setHorAlignType((byte)0);
						obj.setVerAlignTo((byte)0);
						if(isVertical) {
							obj.setVerAlignType((byte)0);
						} else {
							obj.setVerAlignType((byte)2);
						}
					} else if(dropCapPosition == 2) {
						obj.setHorAlignTo((byte)3);
						obj.setHorAlignType((byte)0);
						obj.setVerAlignTo((byte)1);
						if(isVertical) {
							obj.setVerAlignType((byte)0);
						} else {
							obj.setVerAlignType((byte)2);
						}
					} else {
						break alignment;
					}
				} else if(layout == 1 || layout == 3) {
					if(dropCapPosition == 1) {
						obj.setHorAlignTo((byte)3);
						obj.setHorAlignType((byte)0);
						obj.setVerAlignTo((byte)0);
						if(!isVertical) {
							obj.setVerAlignType((byte)0);
						} else {
							obj.setVerAlignType((byte)2);
						}
					} else if(dropCapPosition == 2) {
						obj.setHorAlignTo((byte)3);
						obj.setHorAlignType((byte)2);
						obj.setVerAlignTo((byte)1);
						if(!isVertical) {
							obj.setVerAlignType((byte)0);
						} else {
							obj.setVerAlignType((byte)2);
						}
					} else {
						break alignment;
					}
				} else {
					break alignment;
				}
				// 设置形状文字与形状的上、下、左、右的距离
				obj.setLevelUp(width);
				obj.setLevelDown(width);
				obj.setLevelLeft(0.0F);
				obj.setLevelRight(0.0F);
			}
		}
			        
		// 3．调整行距、段落间距、字号等
	    // 得到对应的行距值、字号值
		float[] values = AttrApplier.getDropCapMetrics(eWord, offset, ((Integer)vec.get(3)).intValue());
			        

		// 4.调整首字大小
		TextObject textObj = (TextObject)obj.getEditor();

		STWord cep = textObj.getEWord();
		AttributeStyleManager asm = (AttributeStyleManager)cep.getDocument().getAttributeStyleManager();
		
		// 修改首字字号
    	Document2 edoc = textObj.beginEditDoc();
		long shapeoffset = textObj.getRange().getStartOffset(edoc);
		long len = textObj.getRange().getLength(edoc);
		
		SimpleAttributeSet attr = new SimpleAttributeSet();
		// values[1] holds the drop-cap font size and values[0] the fixed line spacing used further
		// down.
		float fontSize = values[1];
		// 设置字号大小
		asm.setFontSize(attr, fontSize);
		asm.setFontSizeComplexText(attr, fontSize);
		// 设置字体名称
		String fontname = (String)vec.get(1);
		boolean isCJK = FormatUtil.isCjkFont(fontname);
		if (isCJK) {
			asm.setAsiaName(attr, fontname);
		}
		asm.setLatinName(attr, fontname);
		asm.setHyperLink(attr, null);
		cep.getDocument().setLeafAttributes(shapeoffset, len, attr);
		
		
		// 5. 设置原段落属性
		SimpleAttributeSet paraAttr = new SimpleAttributeSet(doc.getParagraph(offset).getAttributes(), doc);
		eWord.stopViewEvent();
		SimpleAttributeSet as = (SimpleAttributeSet) paraAttr.clone();
		int type = attrHandler.getParaSpecialIndentType(as);
		float value = attrHandler.getParaSpecialIndentValue(as);
		boolean byChar = attrHandler.isParaSpecialIndentByChar(as);
		// A by-character indent is turned into an absolute value, e.g. 2 chars × 10.5 char width =
		// 21.
		if (byChar) {
			float charwidth = ViewUtil.getCharWidth(doc, offset);
			value *= charwidth;
		}
		// Special indent is cleared on the source paragraph. A positive type-2 value moves into
		// its left indent so the text keeps its position.
		attrHandler.setParaSpecialIndentType(as, 0);
		if (type == 2 && value > 0) {
			attrHandler.setParaLeftIndent(as, value);
		}
		// 段前换页
		if (isEmptyPara) {
			attrHandler.setNewPageBeforePara(as, noMerge);
		}
		// The source paragraph is updated between stopViewEvent and startViewEvent; keep the two
		// calls paired.
		doc.setParagraphAttributes(offset, 1L, as);
		eWord.startViewEvent();

		attrHandler.setBNIndex(paraAttr, -1);
		attrHandler.setBNLevel(paraAttr, (byte) -1);
		attrHandler.setParaAboveBorder(paraAttr, null);
		attrHandler.setParaLeftBorder(paraAttr, null);
		attrHandler.setParaRightBorder(paraAttr, null);
		attrHandler.setParaBelowBorder(paraAttr, null);
		attrHandler.setParaCentreBorder(paraAttr, null);
		// 设置行距为固定值
		asm.setParaLineSpaceType(paraAttr, 4);
		asm.setParaLineSpaceValue(paraAttr, values[0]);
		// 设置中文对齐方式
		asm.setChineseAlignType(paraAttr, 1);
		asm.setInSamePageWithNextPara(paraAttr, true);
		if (isEmptyPara && noMerge) {
			asm.setNewPageBeforePara(paraAttr, true);
		}
		// Reads "as", which may already carry the left indent moved in from the special indent.
		if (attrHandler.getParaLeftIndent(as) < 0) {
			attrHandler.setParaLeftIndent(paraAttr, 0f);
		}
		asm.setParaRightIndent(paraAttr, 0f);

		asm.setParaSpecialIndentType(paraAttr, type);
		asm.setParaSpecialIndentValue(paraAttr, value);
	
		// 设置段前、段后间距
		long end = offset - 1;
		float prepara = (end < 0) ? 0
				: attrHandler.getParaAfterSpace(doc.getParagraph(end).getAttributes());
		float afterpara = attrHandler.getParaBeforeSpace(as) - prepara;
		afterpara = (afterpara > 0) ? afterpara : 0;
		asm.setParaBeforeSpace(paraAttr, afterpara);
		asm.setParaAfterSpace(paraAttr, 0);
		cep.getDocument().setParagraphAttributes(shapeoffset, len, paraAttr);
		textObj.dolayout();
		// 重设father
		obj.setMediator(this);
			
		// 将shape在新的父件中安排位置
		LayoutHelper.placeInParent(obj, view);
    }
    
   
    /**
     * 把插入的物件居中
     */
    private void setObjectToCenterForWP(EditableObject[] objs, int pos) {
    	if (objs == null) {
    		return;
    	}
    	STWord eword = getWord();
		long offset = eword.getMinOffset();
		float x = 0, y = 0;
		EditableObject topLeft = null;
		// The anchor is the object with the smallest page x, and NaN coordinates count as 0. On a
		// tie in x, the later object becomes the anchor while y keeps the smaller of the two
		// values.
		for(int i=0;i<objs.length;i++) {
			float objx = objs[i].getPageX();
			float objy = objs[i].getPageY();
			if(Float.isNaN(objx) || Float.isNaN(objy)) {
				objx = 0;
				objy = 0;
			}
			if(i==0) {
				topLeft = objs[i];
				x = objx;
				y = objy;
			}else {
				if(objx < x) {
					topLeft = objs[i];
					x = objx;
					y = objy;
				}else if(objx == x){
					if(objy < y) {
						y = objy;
					}
					topLeft = objs[i];
				}
			}
		}
		
		// 获取文档视图区域大小
		ae rect = ViewUtil.fillViewRect(offset, false, new ae(), eword);
		
		ac p1 = new ac();
		p1.a(x+rect.a, y+rect.b);
		ac p2 = new ac();
		p2.a(topLeft.getWidth()+x+rect.a, y+rect.b);
		ac p3 = new ac();
		p3.a(topLeft.getWidth()+x+rect.a, topLeft.getHeight()+y+rect.b);
		ac p4 = new ac();
		p4.a(x+rect.a, topLeft.getHeight()+y+rect.b);
		
		// If rect.b is true for any corner of the anchor's box, shifted by the rect origin, no
		// object is moved.
		if(rect.b(p1) || rect.b(p2) || rect.b(p3) || rect.b(p4)) {
		    return;
		}
		
		// 插入的相对位置
		float dx = (rect.c - topLeft.getWidth())/2;
		float dy = (rect.d - topLeft.getHeight())/2;
		x -= dx;
		y -= dy;
		
		for(int i=0;i<objs.length;i++) {
			EditableObject obj = objs[i];
			// Each object is placed at its absolute distance from the shifted origin, plus pos on
			// both axes.
			float nx = Math.abs(objs[i].getX() - x); 
			float ny = Math.abs(objs[i].getY() - y); 
			// 设置插入位置
			obj.setLocation(nx+pos, ny+pos, true);
			// 设置页面坐标系的坐标
			WPShapeUtil.setPageCoordinate(objs[i], this, null);
		}
		
    }

    /**
     * type != 0 takes the width of the rect at the caret. In edit mode 1 it is the edited object's
     * width minus its scaled offset and spacing. Otherwise it is the canvas width.
     */
    private void setWordArtBounds(EditableObject obj, int type) {
		float width = 0;
		if(type != 0) {
			STWord word = getWord();
			ae rect = new ae();
			rect = ViewUtil.getRectAtOffset(word.getCaret().getPosition(), false, rect, word);
			
			width = rect.c;
		}else {
			if(view.getEditMode() == 1) {
				EditableObject editobj = view.getEditObject();
				// 去掉边框、左右边距等属性值，得到真正的画布的宽度
				float leftAndRightMargin = FontSizeUtil.scaleUp(ChartAttributes.getOffset(editobj.getAttrSheet(), editobj.getTextAttrKind(), editobj.getTextAttrIndex()));
				float adjustBlankSpacing = FontSizeUtil.scaleUp(ChartAttributes.getSpacing(editobj.getAttrSheet(), editobj.getTextAttrKind(), editobj.getTextAttrIndex()));
				width = editobj.getWidth() - leftAndRightMargin-adjustBlankSpacing;
			}else {
				width = getCanvasWidth(obj);
			}
			
		}
		
		// Height is always 3/5 of width, e.g. 500 → 300.
		obj.setSize(width, 3.0F * width / 5.0F);
    }
    
    
    
    public void addLayer(int layerIdx) {
    	Document2 doc = getDocument();
    	// The first call seeds the two marker entries, -100 and -50, which later inserts use as
    	// anchors, and counts them in layerSize. Later calls reload both values from the aux
    	// sheet, replacing the fields.
    	if (shapeLayers == null)// 该文档还没有层信息
		{
			shapeLayers = new int[100];
			shapeLayers[0] = -100;
			shapeLayers[1] = -50;
			layerSize += 2;
			AuxSheetUtil.setValue(doc, doc.getAuxSheet(), 77, 1, shapeLayers);
			AuxSheetUtil.setValue(doc, doc.getAuxSheet(), 78, 1, Integer
							.valueOf(layerSize));
		} else {
			shapeLayers = (int[]) AuxSheetUtil.getValue(doc.getAuxSheet(), 77, 1);
			layerSize = ((Integer)AuxSheetUtil.getValue(doc.getAuxSheet(), 78, 1)).intValue();
		}
    	
    	// Capacity grows by 100 entries when the array is full.
    	if (layerSize >= shapeLayers.length) {// 增加容量
			int[] tmp = new int[shapeLayers.length + 100];
			System.arraycopy(shapeLayers, 0, tmp, 0, shapeLayers.length);
			shapeLayers = tmp;
		}
    	
    	// 把该层插在合适位置
		EditableObject obj = (EditableObject) AuxSheetUtil.getValue(
				doc.getAuxSheet(), 49, layerIdx);
		// A missing object is treated as layout type 6. Types 4 and 6 are inserted at the -100 and
		// -50 markers respectively; every other type is appended at the end.
		int laytype = obj == null ? 6 : obj.getLayoutType();
		if(laytype != 4 && laytype != 6) {
			shapeLayers[layerSize++] = layerIdx;
			AuxSheetUtil.setValue(doc, doc.getAuxSheet(), 77, 1, shapeLayers);
			AuxSheetUtil.setValue(doc, doc.getAuxSheet(), 78, 1, Integer
							.valueOf(layerSize));
		} else {
			int idx;
			if(laytype == 4){
				idx = getLayerIndex(-100);
			} else {
				idx = getLayerIndex(-50);
			}
			insertLayer(idx, layerIdx);
		}
    }
    
    
    // 绘制形状前，把视图位置设到可见区域中心所在的段落
    @Override
    public void addNewShape(int newId,
            int toolId,
            int editState){
        STWord word = getWord();
	    float z = word.getZoom();
	    ae rect = word.getVisibleRect();
	    // The centre of the visible rect is divided by zoom for the lookup, and the paragraph
	    // position is multiplied back. At zoom 2, a centre of 400 looks up at 200.
	    float px =  rect.a + rect.c / 2;
	    float py =  rect.b + rect.d / 2;
	    ParagraphView pv = ViewUtil.findViewAt(word,
	            px / z, py / z);
	    if(pv != null){
		    float ax = pv.getX();
		    float ay = pv.getY();
		    com.android.a.a.d.n.b p = new com.android.a.a.d.n.b(ax * z, ay * z);
		    ((WPShapeView)view).setViewLocation(p);
	    }
	    super.addNewShape(newId, toolId, editState);
    }
    
	@Override
	public Edit addObject(int layoutNumber) {
		Edit edit = ((WPShapeModel)getModel()).addObject(layoutNumber);
		return edit;
	}
	
	@Override
	public Edit addObject(int layoutNumber, boolean overrideStatus) {
		Edit edit = ((WPShapeModel)getModel()).addObject(layoutNumber, overrideStatus);
		return edit;
	}
    
    /**
     * 插入艺术字
     */
    public void addWordArtObject(int textArtType) {
    	addWordArtObject(null, textArtType);
    }
 
    @Override
    public void addWordArtObject(EditableObject record) {
    	String defaultText = "\u63d2\u5165\u827a\u672f\u5b57";
    	addWordArtObject(record, defaultText);
    }
    
	public void addWordArtObject(EditableObject record, int textArtType) {
		addWordArtObject(record, textArtType, -1);
	}

	public void addWordArtObject(EditableObject record, int textArtType, long insertOffset) {
		addWordArtObject2(record, textArtType, insertOffset);
	}
 
	/**
	 * 加艺术字的具体实现
	 */
    public boolean addWordArtObject2(EditableObject record, int textArtType, long insertOffset) {
    	STWord word = getWord();
    	
    	if(word == null)
    		return false;
    	
    	if(word.isTextClick())
			word.setTextClick(false);
    			
    	Document2 doc = word.getDocument();
    	
    	// The layout comes from AppSettings and is forced to 0 when the component is not a
    	// document.
    	int layout = AppSettings.getRecentCount();
    	
    	if(!ContentTypeUtil.isDocumentComponent(word.getComponentType()))
    		layout = 0;
    	
    	EditableObject obj = null;
    	if(textArtType != -1) {
    		obj = (EditableObject) AuxSheetUtil.getValue(doc.getAuxSheet(), 49, textArtType);
    	} else {
    		obj = record;
    	}
		
    	ShapeData artobj = obj.getShapeData();
    	// 设置艺术字对象的宽高默认值
    	if(artobj instanceof TextArtShape) {
    		String aktx = ((TextArtShape)artobj).getText();
    		// Empty text also counts as line-breaks only, so it gets the default size too.
    		boolean onlyLineBreaks = true;
    		char ce;
    		for(int ia=0;ia<aktx.length();ia++) {
    			ce = aktx.charAt(ia);
    			if(ce != '\n') {
    				onlyLineBreaks = false;
    				break;
    			}
    		}
    		if(onlyLineBreaks) {
    			setWordArtBounds(obj, layout);
    		}
    	}
    	
    	com.android.a.a.d.p geom = obj.getShapeBounds();
    	
    	float objWidth = (float)geom.d();
    	float objHeight = (float)geom.c();
    	
    	ObjectContainer canvas = getCurrentCanvas();
    	
    	// 当前有画布且画布比插入的对象大时，把对象插入画布中
    	if(canvas != null && view.getEditMode() != 1
    			&& canvas.getWidth() > objWidth && canvas.getHeight() > objHeight) {
			doc.fireUndoableEditUpdate(CanvasLayout.insertIntoCanvas(this, canvas, obj));
    		return true;
    	}

    	
    	float shrinkRatio = 1;
    	
    	TextEditor textEditor = word.getTextObject();
		// 没有正在编辑的文本时，以唯一选中的文本框作为插入位置
		if(textEditor == null) {
			EditableObject objs[] = getSelectedObjects();
			if ( objs != null && objs.length == 1 ){
				SolidObjectEditor editor = objs[0].getEditor();
				if(editor instanceof TextObject){
					textEditor = (TextObject)editor; 
					long start = ((TextObject)textEditor).getStartOffset();
					long end = ((TextObject)textEditor).getEndOffset();
					if(start != -1 && end != -1)
						ControlUtil.setSelection(word, start, end, true);
				}
			}
		}
		if(insertOffset == -1) {
			insertOffset = getPictureOffset(obj, layout, objWidth, objHeight);
		}

		// Returns false without changes when no insert offset can be found.
		if(insertOffset == -1) {
			return false;
		}
			
		CompoundEdit mE = null;

		// When autoFit runs, its compound edit later absorbs the add edit, so undo removes both in
		// one step.
		if(textEditor != null && ((!ContentTypeUtil.isDocumentComponent(word.getComponentType())) || layout == 0)
				&& (!ShapeUtils2.hasAttachedContent(textEditor.getSolidObject()) ||
    				TableHelper.isNonEmptyObject(textEditor.getSolidObject()))) {
			mE = autoFit(obj, textEditor, objWidth, objHeight, false);
		} else {
			view.stopEdit();
			if(layout == 0) {
				// 对象比画布宽时按比例缩小
				float canvasWidth = getCanvasWidth(obj);
				if(canvasWidth < objWidth) {
					// For example, a canvas of 400 and an object of 800×600 give a ratio of 0.5,
					// so the object becomes 400×300.
					shrinkRatio = canvasWidth / objWidth;
				}
				
				obj.setSize(objWidth * shrinkRatio, objHeight * shrinkRatio);
			}
		}
		
		// Maps the layout setting to a layout type: 0→6, 1→0, 2→1, 3→4, 4→5, 5→2, 6→3. Only layout
		// 0 leaves the object unselected.
		switch(layout) {
			case 0 :
				obj.setLayoutType((byte) 6);
				obj.setActive(view, false);
				
				// At offset type 5 the edited object is reactivated instead of everything being
				// deselected.
				if(ControlUtil.getOffsetType(insertOffset) == 5) {
					EditableObject[] objs = getSelectedObjects();
					if (objs == null) {
						if (view.getEditObject() != null) { //进入编辑状态
							view.getEditObject().setActive(view, true);
						}
					} else {
						for(int i = 0; i < objs.length; i++) {
							objs[i].setActive(view, false);
						}
						if (view.getEditObject() != null) { //进入编辑状态
							view.getEditObject().setActive(view, true);
						}
					}
					
				} else{
					deSelectAll();
				}
				break;
			case 1 :
				obj.setLayoutType((byte) 0);
				// 设置选择当前物件
				select(obj, true);
				break;
			case 2 :
				obj.setLayoutType((byte) 1);
                // 设置选择当前物件
				select(obj, true);
				break;
			case 3 :
				obj.setLayoutType((byte) 4);
                 // 设置选择当前物件
				select(obj, true);
				break;
			case 4 :
				obj.setLayoutType((byte) 5);
				// 设置选择当前物件
				select(obj, true);
				break;
			case 5 :
				obj.setLayoutType((byte) 2);
				// 设置选择当前物件
				select(obj, true);
				break;
			case 6 :
				obj.setLayoutType((byte) 3);
				// 设置选择当前物件
				select(obj, true);
				break;
			default :
				break;
		}
		// 设置位置标识
		obj.setPositionID(getDocument().createPosition(insertOffset, false));
		Edit addObjectEdit = null;
    	if(textArtType == -1) {
			if(FTControlUtil.isInFreeTable(doc, insertOffset)) {
				TableModel tbM = TableUtils.getTableContaining(insertOffset, doc);
				if(tbM != null) {
					ElementContainer cell = tbM.getCell(insertOffset,doc);
					if (cell != null) {
				    	// A changed free-table cell is refreshed before the object is added into
				    	// it.
				    	if(cell.getCellInfo().isChanged()) {
				    		TableModelOps.refreshCell(doc, tbM,cell);
				    	}
				    }
				}
		    }
			// 将对象插入该模型中
			addObjectEdit = ((WPShapeModel)model).addObjectToModel(obj, insertOffset);
    	} else {
			addObjectEdit = ((WPShapeModel)model).addObject(textArtType);
    	}
			
		if(mE != null) {
			mE.addEdit(addObjectEdit);
			mE.end();
			doc.fireUndoableEditUpdate(mE);
		} else {
			doc.fireUndoableEditUpdate(addObjectEdit);
		}
		
		if(layout == 0) {
			// 把光标放到插入对象的下一个位置
			word.getCaret().setPosition(insertOffset + 1);
		}
			
		// 插入图片题注自动规则
		if((insertOffset < 0x1000000000000000L) || (insertOffset >= 0x5000000000000000L)) {
			CaptionHandler captionHandle = (CaptionHandler)word.getDocument().getHandler(16);
			int appid = obj.getAppType();
			if(appid == 17) {
				EmbeddedPicture pic = (EmbeddedPicture)obj.getEditor();
				captionHandle.insertAutoCaption(pic.getDisplayName(), word, obj);
			}
		}
    	return true;
    }
    
	/**
	 * 把物件放入剪贴项并粘贴到文档中
	 */
	public void afterInsertObject(EditableObject obj, String s) {
		// Wraps the object in a clip item whose ranges and table data come from the collected copy
		// context. It is then pasted through the CtrlY handler with s.
		ClipItem ci = ClipBoard.createClipItem();
		ElementAttributes papar = new ElementAttributes();
		papar.setFlag(0, true);
		ElementAttributes dra = new ElementAttributes((short) 111, ci.getSheet(), doc);
		copyShapeOfSelected(doc, ci, dra, obj);
		papar.addChild((CopyContext) dra);
		ci.setTableData(new int[][][]{dra.collectRanges()});
		long[][] adjustRanges = papar.collectChildArrays();
		ci.setRanges(adjustRanges);
		ci.setElement(papar);
		ci.setContentType(1);
		ci.setOptions(doc.getSysSheet().getBook().getId());
		ci.setSource(doc.getSysSheet().getSource());
		EWord eword = (EWord)getWord();
        eword.getCtrlYHandler().copypaste(ci, s);
	}
    
	
	
	@Override
	protected Edit applyTextFormat(EditableObject[] objs) {
		CompoundEdit mE = null;
		Object[] args = {null, objs};
		mE = (CompoundEdit) ReflectionHelper.createInstanceWithArgs("emo.pg.undo.TextRecalcEdit", args);
		Vector shapes = null;
		
		for (int i = 0; i < objs.length; i++) {
			SolidObjectEditor editor = objs[i].getEditor();
		
			if (editor instanceof TextObject) {
				TextObject textObject = (TextObject) editor;
				// Objects whose text range has a -1 end get no format edit and no relayout.
				long startOff = textObject.getStartOffset();
				long endOff = textObject.getEndOffset();
		
				if (startOff != -1 && endOff != -1) {
					Edit edit = ControlUtil.createFormatEdit(textObject.getEWord(),
							new long[] { 1L, 0, startOff,
									endOff }, false, false);
	
					mE.addEdit(edit);
					
					// Chained objects are laid out without the final pass here. The first object
					// of each chain is laid out once after the loop, and the vector removes
					// duplicates.
					if(ShapeUtils2.hasAttachedContent(objs[i])) {
		    			if (shapes == null) {
		    				shapes = new Vector();
		    			}
		    			textObject.dolayout(false);
		    			EditableObject shape = TableHelper.getFirstInChain(objs[i]);
		    			if(!shapes.contains(shape)) {
		    				shapes.add(shape);
		    			}
		    		}else{
				        textObject.dolayout();
		    		}
				}
			}
		}
		if(shapes != null){
			for(int i=0;i<shapes.size();i++){
				TextObject textObject = (TextObject)((EditableObject)shapes.get(i)).getEditor();
		
				textObject.dolayout();
			}
		}
		
		view.repaint(objs, false);
		// The compound edit is ended only after every edit has been added and the repaint has been
		// requested.
		mE.end();
		return mE;
	}
}
