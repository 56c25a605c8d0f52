package emo.wp.funcs.wpshape;

import emo.commonkit.ChartAttributes;
import emo.commonkit.FillAttrKit;
import emo.commonkit.ShapeUtils2;
import emo.commonkit.media.PlayableMedia;
import app.doors.DoorsRecord;
import emo.doors.settings.AppSettings;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import app.shape.edit.CanvasLayout;
import app.shape.edit.CellChange;
import app.shape.edit.LayoutHelper;
import app.shape.edit.ShapeLayoutAction;
import emo.drawing.shape.ObjectContainer;
import emo.drawing.shape.ShapeObject;
import emo.style.PictureObject;
import emo.interfacekit.table.TableUtils;
import emo.editor.control.ContentObject;
import emo.editor.control.EditableObject;
import app.table.action.TextEditor;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.editor.control.SolidObjectEditor;
import emo.i.i.layout.LayoutInfo;
import emo.i.i.layout.ViewBounds;
import emo.main.MainApp;
import emo.resource.object.insert.CaptionConstantsObj;
import emo.simpletext.control.STWord;
import emo.simpletext.table.TableHelper;
import emo.simpletext.table.field.Field;
import emo.simpletext.model.SimpleAttributeSet;
import app.wp.control.ControlUtil;
import app.wp.control.TextObject;
import emo.wp.funcs.caption.CaptionHandler;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.funcs.pagenumber.PNUtility;
import emo.wp.layout.ParaView;
import emo.wp.model.SheetNode;
import emo.wp.layout.ViewUtil;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;
import java.util.Comparator;
import java.util.List;

public class WPShapeMediator extends CellChange implements SolidObjectEditor, Comparator {

	private boolean isMouseInEditor = false;

	public void insertMedia(STWord word, long off, String name, float w, float h, boolean offsetS) {
		EditableObject shape = this.getSolidObject(5);
		PlayableMedia ole = (PlayableMedia) shape.getContentObject();
		try {
			if (ole == null) {
				shape.setTarget(new PlayableMedia(name));
			} else {
				ole.load(name, false);
			}
		} catch (Exception e) {
		}
		insertMedia(word, off, shape, w, h, offsetS);
	}

	public EditableObject insertPicture(STWord word, long off, String name, float w, float h) {
		return insertPicture2(word, off, false, null, name, w, h, AppSettings.getRecentCount(), true, true);
	}

	/* 插入图片 */
	public EditableObject insertPicture(STWord word, long off, boolean startOffColS, String name, float w, float h,
			String undomes) {
		word.initActiveCompoundEdit();
		EditableObject shape = insertPicture2(word, off, startOffColS, null, name, w, h, AppSettings.getRecentCount(), true,
				true);
		((ShapeObject) shape).setCanFlip(true);
		this.select(shape, true, false);
		word.fireUndoableEditUpdate(undomes);
		return shape;
	}

	public void insertPicture(STWord word, long off, String name, float w, float h, String undomes) {
		insertPicture(word, off, false, name, w, h, undomes);
	}

	@Override
	public void insertPicture(String name) {
		insertPicture(getWord(), -1L, name, -1f, -1f, "插入图片");
	}

	public EditableObject insertPicture2(STWord word, long off, EditableObject shape, String name, float w, float h, int layout,
			boolean offsetS, boolean selected) {
		return insertPicture2(word, off, false, shape, name, w, h, layout, offsetS, selected);
	}

	/**
	 * Shared by every file-based picture insert. A null word returns null. A null shape takes a
	 * new solid object of kind 0. A negative w means the picture's own size is used and h is
	 * ignored.
	 */
	public EditableObject insertPicture2(STWord word, long off, boolean startOffColS, EditableObject shape, String name, float w,
			float h, int layout, boolean offsetS, boolean selected) {
		if (word == null)
			return null;
		if (word.isTextClick()) {
			word.setTextClick(false);
		}

		Document2 doc = word.getDocument();
		DoorsRecord auxSheet = this.getDocument().getAuxSheet();
		if (shape == null) {
			shape = this.getSolidObject(0);
		}
		PictureObject picture = (PictureObject) shape.getContentObject();
		// An existing picture keeps its file unless a non-null name is given.
		if (picture == null) {
			picture = new PictureObject(name);
			shape.setTarget(picture);
		} else if (name != null) {
			picture.setFileName(name);
		}

		// App types 1 and 3 get no selection undo edit.
		if(MainApp.getInstance().getAppType() != 1 && MainApp.getInstance().getAppType() != 3){
			ShapeEdit.SelectEdit undoObj = new ShapeEdit.SelectEdit(this, this.getSelectedObjects(),
					new EditableObject[] { shape });
			undoObj.setType(0);
			doc.fireUndoableEditUpdate(undoObj);
		}
		picture.setAuxSheet(auxSheet);

		if (w < 0) {
			w = picture.getImageWidth();
			h = picture.getImageHeight();
			float scale = 1.0f;
			if (word.getTextObject() == null) {
				EditableObject[] objs = this.getSelectedObjects();
				// 如果选中的是文本框，则去重选
				if (objs != null && objs.length == 1 && objs[0] != null
						&& objs[0].getContentObject() instanceof TextObject) {
					TextObject shapeText = (TextObject) objs[0].getContentObject();
					long start = shapeText.getStartOffset();
					long end = shapeText.getEndOffset();
					if (start != -1 && end != -1) {
						ControlUtil.selectRange(word, start, end, true);
					}
				}
			} 
			// Layouts 3 and 4 keep the picture's own size. Every other layout is capped at the
			// canvas width with the aspect ratio kept. For example, a limit of 400 and an 800x600
			// image give a scale of 0.5 and a size of 400x300.
			if (layout == 3 || layout == 4) {
				shape.resize(w, h);
			} else {
				float pictureWidthLimit = this.getCanvasWidth(shape);
				if (pictureWidthLimit < w) {
					scale = pictureWidthLimit / w;
				}
				w = scale * w;
				h = scale * h;
				shape.resize(w, h);
			}
		} else {
			shape.resize(w, h);
		}

		SheetNode view = ViewUtil.findView(word, off);
		if (view != null) {
			ViewBounds bounds = view.modelToView(off, true, null);
			if (bounds != null) {
				shape.setPosition(bounds.x - view.getX(), bounds.y - view.getY());
			}
		}

		// Inside a canvas the shape is placed in the canvas and the method returns at once. The
		// wrap switch below and addObjectToModel are then skipped.
		ObjectContainer canvas = getCurrentCanvas();
		if (canvas != null && this.view.getEditMode() != 1) {
			doc.fireUndoableEditUpdate(CanvasLayout.placeObject(this, canvas, shape));
			long pos = doc.getPosition(canvas.getPositionID());
			// An auto caption is added only when the position lies outside [1152921504606846976,
			// 5764607523034234880).
			if (pos < 1152921504606846976L || pos >= 5764607523034234880L) {
				((CaptionHandler) word.getDocument().getHandler(16)).insertAutoCaption(
						CaptionConstantsObj.CHECK[2], word, canvas);
			}
			return shape;
		}
		// 图片插入时的插入点是光标的位置
		if (off == -1)
			off = this.getPictureOffset(shape, layout, w, h);
		// If no insertion offset can be found, the shape is returned resized but never added to
		// the model.
		if (off == -1)
			return shape;

		// 根据图文混排方式设置环绕方式的id
		int wrapid = 5;
		// Case 1 falls through into case 4 with wrapid 0. Case 4 on its own uses the default of 5.
		switch (layout) {
		case 0:
			shape.setLayoutType((byte) 6);
			// With startOffColS set, inline insertion leaves the current selection and activation
			// as they are.
			if (startOffColS) {
				break;
			}
			// Outside offset type 5 everything is deselected. Otherwise the selected objects are
			// deactivated and only the view's edit object is activated again.
			if (ControlUtil.getOffsetType(off) != 5) {
				this.deSelectAll();
				break;
			}
			EditableObject[] objsSelect = this.getSelectedObjects();
			if (objsSelect != null) {
				for (int i = 0; i < objsSelect.length; i++) {
					EditableObject object = objsSelect[i];
					object.activate(this.view, false);
				}
			}
			if (this.view.getEditObject() != null) {
				this.view.getEditObject().activate(this.view, true);
			}
			break;
		case 1:
			wrapid = 0;
		case 4:
			shape.setLayoutType((byte) wrapid);
			break;
		case 2:
			shape.setLayoutType((byte) 1);
			break;
		case 3:
			shape.setLayoutType((byte) 4);
			break;
		case 5:
			shape.setLayoutType((byte) 2);
			break;
		case 6:
			shape.setLayoutType((byte) 3);
			break;
		default:
			break;
		}
		
		// The offset is adjusted before insertion, so the caret move and the caption check below
		// use the adjusted value.
		off = WPShapeUtil.adjustOffset(doc, off);
		Edit edit = ((WPShapeModel) getModel()).addObjectToModel(shape, off, selected);
		doc.fireUndoableEditUpdate(edit);
		if(layout == 0){
			// An inline picture takes one position, so the caret lands just past it.
			word.getCaret().setDot(off+1);
		}
		// A caption needs offsetS, an app type other than 0 and an offset outside the same range
		// as the canvas check.
		if (offsetS && (off < 1152921504606846976L || off >= 5764607523034234880L)
		        && MainApp.getInstance().getAppType() != 0) {
			((CaptionHandler) word.getDocument().getHandler(16)).insertAutoCaption(
                    CaptionConstantsObj.CHECK[2], word, shape);
        }
		return shape;
	}
	@Override
	public void insertPicture3(STWord word, long off, EditableObject shape, com.android.a.a.e.e im, float w, float h, int layout,
			boolean offsetS, boolean selected) {
		// Like insertPicture2, but from an image already in memory. A null image inserts nothing.
		if (word == null || im == null)
			return;
		if (word.isTextClick()) {
			word.setTextClick(false);
		}
		Document2 doc = word.getDocument();
		DoorsRecord auxSheet = this.getDocument().getAuxSheet();
		if (shape == null) {
			shape = this.getSolidObject(0);
		}
		PictureObject picture = (PictureObject) shape.getContentObject();
		if (picture == null) {
			picture = new PictureObject();
			shape.setTarget(picture);
		}
		picture.setAuxSheet(auxSheet);
		picture.setImage(im, false);
		ShapeEdit.SelectEdit undoObj = null;
		if (MainApp.getInstance().getAppType() != 1 && MainApp.getInstance().getAppType() != 3) {
			undoObj = new ShapeEdit.SelectEdit(this, this.getSelectedObjects(), new EditableObject[] { shape });
			undoObj.setType(0);
			doc.fireUndoableEditUpdate(undoObj);
		}
		CompoundEdit autoFit = null;
		if (w < 0) {
			w = picture.getImageWidth();
			h = picture.getImageHeight();
			float scale = 1.0f;
			TextEditor textEditor = word.getTextObject();

			if (textEditor == null) {
				EditableObject[] objs = this.getSelectedObjects();
				if (objs != null && objs.length == 1) {
					if (objs[0].getObjectType() == 7) {
						textEditor = (TextObject) objs[0].getContentObject();
						long start = textEditor.getStartOffset();
						long end = textEditor.getEndOffset();
						if (start != -1 && end != -1) {
							ControlUtil.selectRange(word, start, end, true);
						}
					}
				}
			}
			// Inside a text object that is not fixed, or inside a table cell, the picture is
			// auto-fitted and forced inline. This path skips the width cap and does not call
			// resize here.
			if (textEditor != null && (!ShapeUtils2.isFixed(textEditor.getSolidObject()) || TableHelper.isCellObject(textEditor.getSolidObject()))) {
				autoFit = autoFit(shape, textEditor, w, h, true);
				layout = 0;
			} else {
				// Unlike insertPicture2, layouts 3 and 4 are width-capped here too.
				float pictureWidthLimit = this.getCanvasWidth(shape);
				if (pictureWidthLimit < w) {
					scale = pictureWidthLimit / w;
				}
				w = scale * w;
				h = scale * h;

				shape.resize(w, h);
			}
		} else {
			shape.resize(w, h);
		}

		ObjectContainer canvas = getCurrentCanvas();
		if (canvas != null && this.view.getEditMode() != 1) {
			doc.fireUndoableEditUpdate(CanvasLayout.placeObject(this, canvas, shape));
			long pos = doc.getPosition(canvas.getPositionID());
			if (pos < 1152921504606846976L || pos >= 5764607523034234880L) {
				((CaptionHandler) word.getDocument().getHandler(16)).insertAutoCaption(
						CaptionConstantsObj.CHECK[2], word, canvas);
			}
			return;
		}
		// 图片插入时的插入点是光标的位置
		if (off == -1)
			off = this.getPictureOffset(shape, layout, w, h);
		if (off == -1)
			return;
		// 根据图文混排方式设置环绕方式的id
		int wrapid = 5;
		// Unlike insertPicture2, case 1 does not fall through. Every non-inline layout also
		// selects the new shape.
		switch (layout) {
		case 0:
			shape.setLayoutType((byte) 6);
			if (ControlUtil.getOffsetType(off) != 5) {
				this.deSelectAll();
				break;
			}
			EditableObject[] objsSelect = this.getSelectedObjects();
			if (objsSelect != null) {
				for (int i = 0; i < objsSelect.length; i++) {
					EditableObject object = objsSelect[i];
					object.activate(this.view, false);
				}
			}
			if (this.view.getEditObject() != null) {
				this.view.getEditObject().activate(this.view, true);
			}
			break;
		case 1:
			wrapid = 0;
			shape.setLayoutType((byte) wrapid);
			select(shape, true);
			break;
		case 2:
			shape.setLayoutType((byte) 1);
			select(shape, true);
			break;
		case 3:
			wrapid = 4;
			shape.setLayoutType((byte) wrapid);
			select(shape, true);
			break;
		case 4:
			shape.setLayoutType((byte) wrapid);
			select(shape, true);
			break;
		case 5:
			shape.setLayoutType((byte) 2);
			select(shape, true);
			break;
		case 6:
			shape.setLayoutType((byte) 3);
			select(shape, true);
			break;
		default:
			break;
		}
		off = WPShapeUtil.adjustOffset(doc, off);
		Edit edit = ((WPShapeModel) getModel()).addObjectToModel(shape, off, selected);
		// The add edit joins the auto-fit compound, so undo reverses the fit and the insertion
		// together.
		if (autoFit != null) {
			autoFit.addEdit(edit);
			autoFit.end();
			doc.fireUndoableEditUpdate(autoFit);
		} else {
			doc.fireUndoableEditUpdate(edit);
		}
		if(layout == 0){
			word.getCaret().setDot(off+1);
		}
		if (offsetS && (off < 1152921504606846976L || off >= 5764607523034234880L)
		        && MainApp.getInstance().getAppType() != 0) {
			((CaptionHandler) word.getDocument().getHandler(16)).insertAutoCaption(
                    CaptionConstantsObj.CHECK[2], word, shape);
        }
	}
	/**
	 * 插入页码文本框
	 * @param pos 插入页码的片段开始位置
	 * @param add "-"
	 * @param prefix 前缀
	 */
	public EditableObject[] insertTextBox4PageNum(List list, long pos,
			boolean add, String prefix, SimpleAttributeSet attrs) {
		// Builds one page-number text box for each of the two header or footer indices of the
		// section holding pos, and returns both. list[0] is the type, where 0 means header and
		// anything else means footer. list[1] is the horizontal align.
		STWord word = getWord();
		Document2 doc = word.getDocument();
		int sectionIndex = doc.getSectionIndex(pos);

		int type = ((Integer) list.get(0)).intValue();
		byte align = ((Integer) list.get(1)).byteValue();
		FieldHandler handler = (FieldHandler) doc.getHandler(4);
		EditableObject[] objs = new EditableObject[2];
		Paragraph text;
		String lineChar = prefix;
		for (int i = 0; i <= 1; i++) {
			boolean find = false;
			if (type == 0) {
				int index = WpTextUtils.getHeaderFooterIndex(doc, sectionIndex, i, 102);
				text = doc.getHeaderElement(index);
			} else {
				int index = WpTextUtils.getHeaderFooterIndex(doc, sectionIndex, i, 103);
				text = doc.getFooterElement(index);
			}
			long tstart = text.getStartOffset(doc);
			long tlength = text.getLength(doc);

			ParaView view = ViewUtil.findParaView(word, tstart, false);
			long offset = view == null ? tstart : view.getStartOffset(doc);

			TextObject to = null;
			EditableObject shape = null;
			EditableObject[] shapes = ((WPShapeModel) model).getRangeObjects(tstart, tlength);
			// An existing page-number box is reused only when list has more than 17 entries and
			// list[17] is true.
			if (shapes != null && list.size() > 17 && (Boolean) list.get(17)) {
				for (int j = 0; j < shapes.length; j++) {
					shape = shapes[j];
					ContentObject contentObject = shape.getContentObject();
					if (contentObject instanceof TextObject) {
						to = (TextObject) contentObject;
						if (ViewUtil.isPageNumberBox(to)) {
							Paragraph para = to.getRange();
							long start = para.getStartOffset(doc);
							handler.changeFieldCode(start, para.getEndOffset(doc) - start, 55, "Page");
							find = true;
							break;
						}

					}
				}
				if (find) {
					ShapeLayoutAction edit = new ShapeLayoutAction(this, new EditableObject[] { shape }, 2);
					doc.fireUndoableEditUpdate(edit);
					LayoutInfo lweInfo = shape.getLayoutInfo();
					lweInfo.setLayoutType((byte) 0);
					lweInfo.setHorAlignType(align);
					lweInfo.setHorAlignTo(type == 2 ? (byte) 1 : (byte) 0);
					// Type 2 maps to vertical align 1, type 3 to 3 and higher types to 4, all
					// relative to 1. Lower types align to 2 here, while a new box below leaves the
					// vertical target unset.
					if (type >= 2) {
						if (type == 2) {
							lweInfo.setVerAlignType((byte) 1);
						} else {
							lweInfo.setVerAlignType(type == 3 ? (byte) 3 : (byte) 4);
						}
						lweInfo.setVerAlignTo((byte) 1);
					} else {
						lweInfo.setVerAlignTo((byte) 2);
					}
					shape.moveTo(0, 0, true);
					PNUtility.setParaIndent(doc, doc.getPosition(shape.getPositionID()), align);
					to.dolayout();
					LayoutHelper.layoutShape(shape, this.getView());
					objs[i] = shape;
					continue;
				}
			}
			if (!find) {
				// In a table paragraph or a link-range paragraph, a newline is inserted at the
				// paragraph start before the box is anchored.
				if (TableUtils.isTableParagraph(doc, offset) || LinkRangeUtil.isLRPara(doc, tstart)) {
					doc.insertString(offset, "\n", new SimpleAttributeSet());
				}
				long roffset = WPShapeUtil.adjustOffset(doc, offset);
				shape = getSolidObject(7);
				shape.setPosition(0, 0);
				LayoutInfo lweInfo = shape.getLayoutInfo();
				lweInfo.setLayoutType((byte) 0);
				lweInfo.setHorAlignType(align);
				if (type == 2) {
					lweInfo.setHorAlignTo((byte) 1);
				} else {
					lweInfo.setHorAlignTo((byte) 0);
				}
				if (type >= 2) {
					lweInfo.setVerAlignType(type == 2 ? (byte) 1
							: (type == 3 ? (byte) 3 : (byte) 4));
					lweInfo.setVerAlignTo((byte) 1);
				}
				shape.setIndexValue(1);

				// Fill and line flags are taken from the current attribute table id and stored on
				// the shape before it is positioned.
				int transID = doc.getAuxSheet().getAttributeTable().getCurrentId();
				int lineID = FillAttrKit.setFillFlag(transID, shape.getShapeId(), shape.getFillAttr(), false);
				shape.setLayer(lineID);

				shape.setLayoutType((byte) 0);
				shape.setLayerIndex2(shape.getHandlerSet().setLineFlag(shape.getPage(), shape.getShapeId(), shape.getLineAttr(), false));
				shape.setLevelUp(0);
				shape.setLevelDown(0);
				shape.setLevelLeft(0);
				shape.setLevelRight(0);

				shape.setPositionID(doc.createPosition(roffset, false));
				to = (TextObject) shape.getContentObject();
				Document2 doc2 = to.beginEditDoc();
				SimpleAttributeSet attrs2 = new SimpleAttributeSet();
				Paragraph para = to.getRange();
				long start = para.getStartOffset(doc2);
				if (add) {
					SimpleAttributeSet paraAttrs = new SimpleAttributeSet();
					doc.getAttributeStyleManager().setAllowEnglishNewLineInWord(paraAttrs, true);
					doc.setParagraphAttributes(start, 1, paraAttrs);

					// A null prefix becomes two spaces. It stays set for the second box as well.
					if (lineChar == null) {
						lineChar = "  ";
					}
					String lineString = "  \u2014" + lineChar;
					((WPDocument) doc).insertText(start, lineString, attrs != null ? attrs : attrs2);
					start = lineString.length() + start;

				}
				Field field2 = handler.insertField(start, 55, "Page", new SimpleAttributeSet());
				AttributeStyleManager mgr = (AttributeStyleManager) doc.getAttributeStyleManager();
				int styleIndex = mgr.getStyleIndexByID(41);
				long fstart = field2.getStartOffset(doc);
				((WPDocument) doc).setCharacterStyle(fstart, field2.getEndOffset(doc) - fstart, styleIndex);
				if (attrs != null) {
					((WPDocument) doc).setCharacterAttributes(fstart, field2.getEndOffset(doc) - fstart, attrs);
				}
				long fend = field2.getEndOffset(doc);

				if (add) {
					// The closing text mirrors the opening text and ends with a no-break space.
					String endString = lineChar + "\u2014  \u00A0";
					((WPDocument) doc).insertText(fend, endString, attrs != null ? attrs : attrs2);
				}
				// Both the field character style and the header or footer paragraph style are
				// marked in use and valid.
				mgr.addStyleInUse(styleIndex);
				mgr.addStyleValid(styleIndex);
				styleIndex = mgr.getStyleIndexByID(type == 0 ? 31 : 32);
				mgr.addStyleInUse(styleIndex);
				mgr.addStyleValid(styleIndex);

				para = doc.getParagraph(fstart);
				if (para != null) {
					((WPDocument) doc).setParagraphStyle(para.getStartOffset(doc), para.getLength(doc), styleIndex);
				}

				// Each call reads the current wrap attributes and stores the result, so mode,
				// visibility and then margins (0, 0, 1, 1) are applied in this order.
				shape.setGroupIndex(ChartAttributes.setMode(shape.getPage(), shape.getLayoutId(), shape.getWrapAttr(),
						false));
				shape.setGroupIndex(ChartAttributes.setVisible(shape.getPage(), shape.getLayoutId(), shape.getWrapAttr(),
						true));
				/** 根据文本框的环绕方式的属性，设置相应的环绕边距的值 */
				shape.setGroupIndex(ChartAttributes.setBox(shape.getPage(), shape.getLayoutId(), shape.getWrapAttr(),
						0, 0, 1, 1));

				// The text and the shape are laid out before resetSize, so the stored size
				// reflects the laid-out page number before the add edit is recorded.
				to.dolayout();
				LayoutHelper.layoutShape(shape, this.view);
				to.resetSize((int) shape.getLeft(), (int) shape.getTop(), (int) shape.getWidth(), (int) shape.getHeight(),
						word.getZoom());
				Edit edit = ((WPShapeModel) getModel()).addObjectToModel(shape, roffset);
				doc.fireUndoableEditUpdate(edit);
				PNUtility.setParaIndent(doc, roffset, align);
			}
			objs[i] = shape;
		}
		return objs;
	}

	/**
	 * Places shape as a watermark with layout type 4 anchored at the adjusted off. The add edit is
	 * returned but not fired, so the caller must fire it. A null po keeps the shape's current
	 * image index.
	 */
	public Edit insertWaterMark(PictureObject po, EditableObject shape, float x, float y, float w, float h, long off) {
		Document2 doc = getDocument();
		if (po != null)
			shape.setImageIndex(po.getImageIndex());
		shape.setLayoutType((byte) 4);

		long pos = WPShapeUtil.adjustOffset(doc, off);
		shape.setPositionID(doc.createPosition(pos, false));
		shape.resize(w, h);
		shape.setPosition(x, y);
		shape.setTableLayout(false);
		shape.setHorAlignType((byte) 1);
		shape.setHorAlignTo((byte) 0);
		shape.setVerAlignType((byte) 1);
		shape.setVerAlignTo((byte) 0);
		WPShapeModel model = (WPShapeModel) getModel();
		return model.addObjectToModel(shape, pos);
	}

	public void insertWaterMark1(EditableObject shape, float x, float y, float w, float h, long off) {
	}

	// 判断是否拖曳到锚点
	public boolean isDragAnchor() {
		return false;
	}

	/**
	 * 判断是否隐藏标识符
	 */
	@Override
	public boolean isMarkHide() {

		// Only an Integer value of 1 hides marks. A missing value counts as not hidden.
		Object obj = getActiveCellSheet().getAttributeTable().getAttribute(600001).getValue(4, 1);
		if (obj == null) {
			return false;
		} else {
			if (((Integer) obj).intValue() == 1) {
				return true;
			} else {
				return false;
			}
		}
	}

	@Override
	public boolean isMouseInEditor() {
		return isMouseInEditor;
	}

	/** 移动命令 */
	@Override
	public Edit moveShapeLeaf(EditableObject[] shapes, int type) {
		// Delegates with no point.
		return moveShapeLeaf(shapes, type, null);
	}

	@Override
	public Edit moveShapeLeaf(EditableObject[] shapes, int type, com.android.a.a.ac point) {
		return this.moveShapeLeaf(shapes, type, point, null);
	}
}
