package app.wp.control;

import com.android.a.a.g;
import com.android.a.a.q;
import com.android.a.a.d.a;
import com.android.a.a.d.n;
import com.android.a.a.d.p;
import com.android.a.a.e.e;
import emo.commonkit.ConstantPool;
import emo.commonkit.FillAttrKit;
import emo.commonkit.ShadowHelper;
import emo.commonkit.ShapeUtils;
import emo.commonkit.font.Canvas;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontGraphics;
import emo.commonkit.image.ImageToFile;
import emo.style.PictureObject;
import app.ui.widget.BookmarkInfo;
import app.doors.AttributeTable;
import app.doors.EditableFeature;
import emo.doors.undo.UndoableEdit;
import emo.graphics.ShapeSelectionEvent;
import emo.g.style.CharAttrs;
import app.shape.edit.LayoutHelper;
import emo.graphics.control.ViewPlayer;
import emo.drawing.shape.ShapeObject;
import emo.shape.TextArtShape;
import emo.interfacekit.table.FTControlUtil;
import emo.interfacekit.table.TableBorderHelper;
import emo.interfacekit.table.TableUtils;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import app.table.model.TableAttributes;
import app.table.model.TableModel;
import emo.api.text.model.AttributeSet;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.main.ApplicationPane;
import emo.main.MainApp;
import emo.resource.format.WatermarkStrings;
import emo.simpletext.control.STWord;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.STAttrStyleManager;
import emo.system.ErrorLog;
import emo.wp.funcs.bookmark.BookmarkHandler;
import emo.wp.funcs.list.BNUtility;
import emo.wp.funcs.list.ListHandler;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;
import emo.wp.layout.ParagraphView;
import emo.wp.layout.ViewUtil;
import java.util.Arrays;
import java.util.Vector;

public class ActionManager extends DrawingState {

	private long offset;
	
	/**
	 * Tiled layout only runs for a positive font size with tiling on. Otherwise the call is passed
	 * on unchanged with the given font size.
	 */
	public void formatWaterMark(STWord textView, String type, com.android.a.a.g color,
			int fontSize, boolean isTiled) {
		if (fontSize > 0 && isTiled) {
			com.android.a.a.d.n cp = textView.getCaret().getCaretPoint();

			ParagraphView pView = ViewUtil.findViewAt(textView,
					(float) cp.getX(), (float) cp.getY());

			float leftIndent = pView.getLeftInset();
			float rightIndent = pView.getRightInset();
			float topIndent = pView.getTopInset();
			float bottomIndent = pView.getBottomInset();
			float availableWidth = pView.getWidth() - leftIndent - rightIndent;
			float availableHeight = pView.getHeight() - topIndent
					- bottomIndent;

			// The tile bitmap covers the paragraph view minus its insets. Float sizes are
			// truncated to whole pixels.
			Bitmap2 image = new com.android.a.a.e.e((int) availableWidth,
					(int) availableHeight, 2);
			Canvas imageCanvas = (Canvas) image.getGraphics();
			com.android.a.a.q g2 = FontGraphics.createGraphics(imageCanvas);
			WPShapeMediator mediator = (WPShapeMediator) textView
					.getMediator();

			EditableFeature aux = textView.getDocument().getAuxSheet();
			TextArtShape art = new TextArtShape(textView.getMediator(), aux);
			art.setTextWrapable(false);
			art.setFormattable(false);
			art.setAlignment(2);
			art.setInsideScale(1.0f);
			art.setInset(0);
			art.initShapeType(1);
			art.setText(type);
			art.setFont(FontCache.getFont("宋体",
					0, fontSize));
			art.updateBounds();
			art.setShadowed(false);
			EditableObject obj = new ShapeObject(aux, 2, art,
					null, mediator);
			obj.refresh();
			obj.setTextValue(type);
			AttributeTable attributeTable = obj.getPage();
			int pt = obj.getTypeCodeB();
			int fill = FillAttrKit.buildFillWithMode(attributeTable,
					268435479, pt, false,
					-1, color, 50);
			obj.setLayer(fill);
			int lineFill = FillAttrKit.setFillFlag(attributeTable, pt,
					obj.getAuxType(), false);
			obj.setLayerIndex2(lineFill);
			int clrT = obj.getTypeCodeE();
			int borderStyle = obj.getBottomIndex();
			lineFill = CharAttrs.setCharFormat(attributeTable,
					clrT, borderStyle, false,
					13, 0,
					0, -1, ConstantPool.colorFromRgb(128, 128, 128),
					128);
			obj.setRotationIndex(lineFill);
			clrT = obj.getTypeCodeD();
			lineFill = obj.getTopIndex();
			lineFill = ShadowHelper.setEnabled(attributeTable,
					clrT, lineFill, false);
			obj.setOrderIndex(lineFill);
			// This builds the same text art as the untiled path, but with the 315 angle and the
			// tiled fill value always applied.
			obj.setAngle(315f);

			com.android.a.a.d.p.b rect = obj.getBoundsOne();
			float objWidth = rect.c;
			float objHeight = rect.d;

			// Example: 500 wide and an object 120 wide give 4 columns. At least one column and one
			// row is kept, even when the object is wider or taller than the space.
			int tileCountX = (int) (availableWidth / objWidth);
			if (tileCountX == 0) {
				tileCountX = 1;
			}
			int tileCountY = (int) (availableHeight / objHeight);
			if (tileCountY == 0) {
				tileCountY = 1;
			}

			// When only a single tile fits, tiling is dropped and the untiled path is used
			// instead, with -1 passed as the font size.
			if (tileCountX == 1 && tileCountY == 1) {
				formatWatermark(textView, type, color, -1);
				return;
			}

			// Each tile gets an equal cell, with the object centred in it. Example: 500 / 4 = 125
			// per cell, so the gap is (125 - 120) / 2 = 2.5. Columns then start at 2.5, 127.5,
			// 252.5 and 377.5.
			float offsetX = availableWidth / tileCountX;
			float offsetY = availableHeight / tileCountY;
			float gapX = (offsetX - objWidth) / 2;
			float gapY = (offsetY - objHeight) / 2;

			com.android.a.a.d.a af = g2.getTransform();
			float px = 0;
			float py = 0;
			for (int i = 0; i < tileCountX; i++) {
				px = i * offsetX + gapX;
				for (int j = 0; j < tileCountY; j++) {
					py = j * offsetY + gapY;
					// The transform is restored after every tile, so each translate is taken from
					// the original origin and does not add up.
					g2.translate(px, py);

					obj.paint(g2, 1.0, 1.0,
							null, true, true, true);

					g2.setTransform(af);
				}
			}
			formatWatermark(textView, ImageToFile.imageToFile(image,
					3));
			return;
		}
		formatWatermark(textView, type, color, fontSize);
	}

	@Override
	public UndoableEdit formatWatermark(STWord textView, Object param,
			long deletePos) {
		// Returns null without inserting anything when the action cannot begin, when no paragraph
		// view is at the caret, or when the type is neither 1 nor 2.
		if (!actionBegin(textView, 1023))
			return null;
		WPShapeMediator mediator = (WPShapeMediator) textView.getMediator();
		Document2 doc = textView.getDocument();
		com.android.a.a.d.n cp = textView.getCaret().getCaretPoint();

		ParagraphView pView = ViewUtil.findViewAt(textView,
				(float) cp.getX(), (float) cp.getY());
		if (pView == null) {
			return null;
		}
		float imageX;
		float imageY;
		float objWidth = 0;
		float objHeight = 0;
		PictureObject content = null;
		EditableObject obj = null;

		float leftIndent = pView.getLeftInset();
		float rightIndent = pView.getRightInset();
		float topIndent = pView.getTopInset();
		float bottomIndent = pView.getBottomInset();

		// Layout of param: index 0 holds the type. Type 2 then holds text, font name, color,
		// tiled, rotation, shadow and font size. Type 1 holds file, size percent, wash-out and
		// scale-to-fit.
		int type = ((Integer) ((Vector) param).get(0)).intValue();

		if (type == 2) {
			String text = (String) ((Vector) param).get(1);
			String fontName = (String) ((Vector) param).get(2);
			com.android.a.a.g color = (com.android.a.a.g) ((Vector) param).get(3);
			boolean isTiled = ((Boolean) ((Vector) param).get(4)).booleanValue();
			boolean isRotation = ((Boolean) ((Vector) param).get(5)).booleanValue();
			boolean isShadow = ((Boolean) ((Vector) param).get(6)).booleanValue();

			int fontSize = ((Integer) ((Vector) param).get(7)).intValue();

			EditableFeature aux = doc.getAuxSheet();
			TextArtShape art = new TextArtShape(textView.getMediator(), aux);
			art.setTextWrapable(false);
			art.setFormattable(false);
			art.setAlignment(2);
			art.setInsideScale(1.0f);
			art.setInset(0);
			art.initShapeType(1);
			art.setText(text);
			art.setFont(FontCache.getFont(fontName,
					0, fontSize));
			art.updateBounds();
			art.setShadowed(isShadow);

			obj = new ShapeObject(aux, 2, art, null,
					mediator);
			obj.refresh();
			obj.setTextValue(text);
			AttributeTable attributeTable = obj.getPage();
			int pt = obj.getTypeCodeB();
			int fill = FillAttrKit.buildFillWithMode(attributeTable,
					268435479, pt, false,
					-1, color, isTiled ? 50 : 0);
			obj.setLayer(fill);
			int lineFill = FillAttrKit.setFillFlag(attributeTable, pt,
					obj.getAuxType(), false);
			obj.setLayerIndex2(lineFill);
			int clrT = obj.getTypeCodeE();
			int borderStyle = obj.getBottomIndex();
			lineFill = CharAttrs.setCharFormat(attributeTable,
					clrT, borderStyle, false,
					13, 0,
					0, -1, ConstantPool.colorFromRgb(128, 128, 128),
					128);
			obj.setRotationIndex(lineFill);
			clrT = obj.getTypeCodeD();
			lineFill = obj.getTopIndex();
			lineFill = ShadowHelper.setEnabled(attributeTable,
					clrT, lineFill, false);
			obj.setOrderIndex(lineFill);
			// The angle is 315 when rotation is asked for, and 0 otherwise.
			obj.setAngle(isRotation ? 315f : 0);
			obj.attachToView(false);

			objWidth = obj.getWidth();
			objHeight = obj.getHeight();

			float availableWidth = pView.getWidth() - leftIndent - rightIndent;
			float availableHeight = pView.getHeight() - topIndent
					- bottomIndent;

			// Centres the text inside the inset area. Example: left inset 50, width 500 and object
			// 200 give x = 50 + 150 = 200.
			imageX = leftIndent + (availableWidth - objWidth) / 2;
			imageY = topIndent + (availableHeight - objHeight) / 2;
		} else if (type == 1) {
			String file = (String) ((Vector) param).get(1);
			int size = ((Integer) ((Vector) param).get(2)).intValue();
			boolean isWashOut = ((Boolean) ((Vector) param).get(3)).booleanValue();
			boolean isScale = ((Boolean) ((Vector) param).get(4)).booleanValue();

			EditableFeature aux = doc.getAuxSheet();
			obj = new ShapeObject(aux, 0);
			SolidObjectEditor co = obj.getContentObject();
			content = (PictureObject) co;
			content.setAuxSheet(aux);
			content.loadImage(file);
			objWidth = content.getImageWidth();
			objHeight = content.getImageHeight();

			float viewWidth = pView.getLayoutSpan((byte) 0);
			float viewHeight = pView.getLayoutSpan((byte) 1);
			if (isScale) {
				// Scales the image to the width between the insets. Example: view 600, insets 50
				// each, image 250x100 gives per 2.0 and a size of 500x200. The image is then
				// placed at the left inset and centred vertically.
				float per = (viewWidth - leftIndent - rightIndent) / objWidth;
				objWidth = (per == 1.0f) ? objWidth : objWidth * per;
				objHeight = (per == 1.0f) ? objHeight : objHeight * per;
				imageY = (viewHeight - objHeight) / 2;
				imageX = leftIndent;
			} else {
				// Size is a percentage. Example: 150 gives a factor of 1.5, and the image is
				// centred on the whole view span.
				float per = (float) size / 100;

				objWidth *= per;
				objHeight *= per;

				imageY = viewHeight / 2 - objHeight / 2;
				imageX = viewWidth / 2 - objWidth / 2;
			}

			if (isWashOut) {
				content.setColorMode(3);
			}
		} else {
			return null;
		}

		return mediator.insertWaterMark(content, obj, imageX, imageY, objWidth,
				objHeight, deletePos);
	}

	@Override
	public void formatWatermark(STWord textView, Object param) {
		textView.initActiveCompoundEdit();
		Document2 doc = textView.getDocument();

		long pos = textView.getCaret().getDot();
		int x = textView.getCaret().getCaretX();
		int y = textView.getCaret().getCaretY();

		Paragraph para = doc.getParagraph(pos);

		UndoableEdit undo = null;
		// Existing watermarks are removed before inserting, so repeated calls replace the
		// watermark instead of stacking it.
		undo = WPShapeUtil.removeWartermark(doc);
		doc.fireUndoableEditUpdate(undo);

		Paragraph header = doc.getSection(pos);
		// The watermark is inserted once into each of the section's first, even and odd headers,
		// so that every header variant shows it.
		long textPos = WpTextUtils.getFirstHeader(doc, header).getStartOffset(doc);
		undo = formatWatermark(textView, param, textPos);
		doc.fireUndoableEditUpdate(undo);

		textPos = WpTextUtils.getEvenHeader(doc, header).getStartOffset(doc);
		undo = formatWatermark(textView, param, textPos);
		doc.fireUndoableEditUpdate(undo);

		textPos = WpTextUtils.getOddHeader(doc, header).getStartOffset(doc);
		undo = formatWatermark(textView, param, textPos);
		doc.fireUndoableEditUpdate(undo);

		actionEnd(textView, 15);
		// 光标所在段落已变化时，按原坐标重新定位光标
		Paragraph para2 = doc.getParagraph(pos);
		if (para != para2) {
			long offset = textView.viewToModel(x, y);
			textView.getCaret().setDot(offset);
		}

		STAttrStyleManager sm = doc.getAttributeStyleManager();
		sm.addStyleValid(sm.getStyleIndexByID(31));
		sm.addStyleValid(sm.getStyleIndexByID(32));
		textView.fireUndoableEditUpdate(WatermarkStrings.WATERMARK);

		MainApp.getInstance().updateUndo(true);

	}

	public int[] getAutoFormatForFT(STWord textView) {
		Document2 doc = textView.getDocument();
		long[] array = FTControlUtil.getSuitedRange(textView);
		// Table lookup uses the whole suited range. With no table, or no stored auto format, a
		// zeroed five-element array comes back, never null.
		long begin = array[0];
		long end = array[array.length - 1];

		// 确定begin，end位置落在用一段表格
		TableModel ft = TableUtils.findTable(doc, array);
		if (ft == null) {
			return new int[5];
		}

		TableAttributes ftAttr = ft.getTableAttr();
		int[] result = ftAttr.getAutoFormat();
		if (result != null) {
			return result;
		}
		return new int[5];
	}

	public float[] getCellDefaultMargin(STWord textView) {
		Document2 doc = textView.getDocument();
		long[] array = FTControlUtil.getSuitedRange(textView);
		long begin = array[0];
		long end = array[array.length - 1];

		// 确定begin，end位置落在用一段表格，若不是，则返回null;
		TableModel ft = TableUtils.findTable(doc, array);
		if (ft == null) {
			return null;
		}

		// The order is top, bottom, left, right.
		float[] margin = new float[4];
		TableAttributes ftAttr = ft.getTableAttr();
		margin[0] = ftAttr.getTopMargin();
		margin[1] = ftAttr.getBottomMargin();
		margin[2] = ftAttr.getLeftMargin();
		margin[3] = ftAttr.getRightMargin();
		return margin;
	}

	public int getCellTextVerAlignment(STWord word) {
		return 0;
	}

	public float getFTWrapLevel(STWord textView) {
		Document2 doc = textView.getDocument();
		long[] array = FTControlUtil.getSuitedRange(textView);
		long begin = array[0];
		long end = array[array.length - 1];

		// 确定begin，end位置落在用一段表格
		TableModel table = TableUtils.findTable(doc, array);
		if (table == null) {
			return 0;
		}

		float downLevel = table.getLevelDown();
		float upLevel = table.getLevelUp();
		float leftLevel = table.getLevelLeft();
		float rightLevel = table.getLevelRight();
		// Takes the larger of down and up, and the larger of left and right. A horizontal value
		// over 500 counts as 0. The result is the larger of the two. Example: down 10, up 20, left
		// 600, right 30 gives max(20, 0) = 20.
		float level1 = !(downLevel > upLevel) ? upLevel : downLevel;
		float level2 = !(leftLevel > rightLevel) ? rightLevel : leftLevel;
		float level = !(level2 > 500f) ? level2 : 0f;
		level = !(level1 > level) ? level : level1;

		return level;
	}

	public int getGotoBookmarkScrollY(STWord textView, BookmarkInfo bookmark) {
		// Returns -1 when the action cannot begin.
		if (!actionBegin(textView, 1023))
			return -1;

		Document2 doc = textView.getDocument();
		BookmarkHandler handler = (BookmarkHandler) doc
				.getHandler(0);

		textView.getCaret().setScrollToVisible(true);
		return handler.getBotoBookmarkScrollY(textView, bookmark.getName());
	}

	public int getHilightColor(ApplicationPane pane) {
		int defaultColor = 0xffffff;

		if (pane instanceof WordProcessor) {
			WordProcessor editor = (WordProcessor) pane;
			ViewPlayer mediator = MainApp.getInstance()
					.getActiveMediator();

			EditableObject[] selObjs = mediator
					.getSelectedObjects(2);
			WPDocument doc = null;
			long[] position = null;

			// Selected shapes are used only when not in text editing. Only a single text object
			// counts, and its range becomes a one-range position array; any other object selection
			// gives the default.
			if ((selObjs != null) && (!mediator.getView().isEditing())) {
				if ((selObjs.length == 1) && (selObjs[0].getContentObject() instanceof TextObject)) {
					TextObject textObj = (TextObject) selObjs[0].getContentObject();
					doc = (WPDocument) textObj.getEWord().getDocument();
					position = new long[] { 1, 0,
							textObj.getRange().getStartOffset(doc),
							textObj.getRange().getEndOffset(doc) };
				} else {
					return defaultColor;
				}
			} else {
				STWord view = editor.getEWord();
				doc = (WPDocument) view.getDocument();
				position = view.getSelectionArray();
			}

			if (position == null) {
				return defaultColor;
			}

			STAttrStyleManager sm = doc.getAttributeStyleManager();

			com.android.a.a.g hilight = null;
			boolean flag = false;

			// Position layout is [count, 0, start1, end1, ...]. Only the first range is checked.
			if (1 > position[0]) {
				return defaultColor;
			} else {
				long begin = position[1 * 2];
				long end = position[1 * 2 + 1];

				long pend = doc.getAreaEndOffset(begin);
				ElementCursor child = doc.getLeafPath(begin);
				if (child == null) {
					return defaultColor;
				}

				com.android.a.a.g thisHilight = null;
				// The walk stops at the selection end or at the end of the area holding begin,
				// whisever comes first.
				for (; child != null
						&& child.getStartOffset2() < end
						&& child.getStartOffset2() < pend; child = child.next()) {
					AttributeSet attr = child.getElement().getAttributes();

					thisHilight = (attr != null) ? sm.getHighlightColor(attr)
							: null;

					// The first leaf sets the reference color. A later leaf that differs,
					// including where one has a highlight and the other has none, returns 0 for
					// mixed, which is not the white default. Leaves with no highlight on either
					// side are skipped.
					if (!flag) {
						hilight = thisHilight;
						flag = true;
						continue;
					} else {
						if ((hilight != null) || (thisHilight != null)) {
							if ((hilight != null) || (thisHilight == null)) {
								if ((hilight == null) || (thisHilight != null)) {
									if (hilight == thisHilight) {
										hilight = thisHilight;
										continue;
									}
									return 0;
								}
								return 0;
							}
							return 0;
						}
					}
				}

			}
			if (hilight != null) {
				return hilight.getRGB();
			}
			return defaultColor;
		}
		return defaultColor;
	}

	public long getOffset() {
		return offset;
	}

	public Object getTableBorder(STWord textView) {
		return new Object[] { FTControlUtil.getBorder(textView),
				com.android.a.a.g.DEFAULT_COLOR };
	}

	public com.android.a.a.g getTableShade(STWord word) {
		return TableBorderHelper.getShading(word).getColor();
	}

	@Override
	public void gotoBookmark(STWord textView, BookmarkInfo bookmark) {
		if (!actionBegin(textView, 1023))
			return;
		textView.stopViewEvent();
		textView.initActiveCompoundEdit();
		Document2 doc = textView.getDocument();
		BookmarkHandler handler = (BookmarkHandler) doc
				.getHandler(0);

		textView.getCaret().setSelectionVisible(true);
		textView.getCaret().setScrollToVisible(true);

		handler.gotoBookmark(textView, bookmark.getName(), true);
		textView.startViewEvent();
		actionEnd(textView, 15);
	}

	public void graphicsSetLayer(STWord word, int layer) {
		ViewPlayer mediator = MainApp.getInstance().getActiveMediator();
		if (mediator == null) {
			return;
		}
		// Failures are logged and not rethrown, so the caller always returns normally.
		try {
			WPShapeMediator wpShapeMed = (WPShapeMediator) word.getMediator();
			wpShapeMed.changePosition(layer, null);
			wpShapeMed.fireStateChangeEvent(ShapeSelectionEvent.obtain(
					wpShapeMed.getView(),
					wpShapeMed.getSelectedObjectsAndComment(0)));
		} catch (Exception e) {
			ErrorLog.log(e);
		}
	}

	public void hideFTTableBorder(STWord view, boolean toBeHide) {
		view.repaint();
		actionEnd(view, 2);
	}

	@Override
	public void increaseIndent(STWord view, long[] positions, boolean forTable,
			boolean isLeftIndent) {
		// Delegates with toIndent true, so this call opens and closes its own compound edit and
		// view events.
		increaseIndent(view, positions, forTable, true, isLeftIndent);
	}

	public void increaseIndent(STWord view, long[] pos, boolean forTable,
			boolean toIndent, boolean isLeftIndent) {
		// When toIndent is false, the caller is expected to own the compound edit, view events and
		// actionEnd.
		if (!actionBegin(view, 1023))
			return;
		if (toIndent) {
			view.initActiveCompoundEdit();
			view.stopViewEvent();
		}
		Document2 doc = view.getDocument();

		long[] fts = ((WPCaretControl) view.getCaret()).getSelectedTableRange();
		if (fts != null
				&& FTControlUtil.isInSameFTTable(doc, fts[0], fts[1])
				&& FTControlUtil.getSelection(view) == 4) {
			// The table range end is exclusive, so one is subtracted to stay inside the table.
			// Example: 10..20 looks up offset 19, while a collapsed range uses its start.
			long caretOffset = fts[0] == fts[1] ? fts[0] : fts[1] - 1;
			TableModel table = TableUtils.findTableAt(caretOffset, doc);

			if (table == null) {
				return;
			}

			TableAttributes tableAttr = table
					.getTableAttr();
			tableAttr.increaseIndent();
		} else {
			long[] position = null;
			if (pos == null) {
				position = new long[] { 1, 0, view.getSelectionStart(),
						view.getSelectionEnd() };
			} else {
				// A single caret range is kept as is. Otherwise every paragraph touched by any
				// range is collected once, in first-seen order, and turned into one start/end pair
				// per paragraph.
				if (pos[0] == 1 && pos[2] == pos[3]) {
					position = pos;
				} else {
					// 收集选区涉及的所有段落
					Vector<Paragraph> vec = new Vector<Paragraph>();
					for (int i = 1; i <= pos[0]; i++) {
						long start = pos[2 * i];
						long end = pos[2 * i + 1];
						Paragraph p;
						while (true) {
							p = doc.getParagraph(start);
							if (start < end) {
								if (!vec.contains(p)) {
									vec.add(p);
								}
								start = p.getEndOffset(doc);
							} else {
								break;
							}
						}

					}
					position = new long[2 + vec.size() * 2];
					position[0] = vec.size();
					position[1] = 0;
					for (int i = 0; i < position[0]; i++) {
						Paragraph p = vec.get(i);
						position[2 + i * 2] = p.getStartOffset(doc);
						position[2 + i * 2 + 1] = p.getEndOffset(doc);
					}
				}
			}

			// 如果是列表，需要修改列表级别，此处不能修改段落级别
			if (!forTable) {
				// A copy is used so that bullet offset changes do not alter the paragraph ranges
				// used for indenting below.
				long[] tmpRange = (long[]) position.clone();
				int type = FTControlUtil.getSelection(view);
				if ((type == 3) || (type == 8) || (type == 9)) {
					FTControlUtil.modifyOffsetForBullet(view, tmpRange);
					tmpRange = BNUtility.mergeFTTableSelectRange(tmpRange);

				}
				// When the list level changes, paragraph indents are left untouched and the method
				// returns early.
				if (BNUtility.canChangeListLevel(view, tmpRange)) {
					ListHandler handler = (ListHandler) doc
							.getHandler(5);
					handler.changeListLevel(view, tmpRange, false);

					if (toIndent) {
						view.fireUndoableEditUpdate("增加缩进");
						view.startViewEvent();
						actionEnd(view, 14);
					}
					return;
				}
			}

			for (int i = 0; i < position[0]; i++) {
				long start = position[i * 2 + 2];
				long end = position[i * 2 + 3];
				if (isLeftIndent) {
					leftIndent(view, start, end, true, forTable);
				} else {
					rightIndent(view, start, end, true, forTable);
				}
			}
		}

		if (toIndent) {
			view.startViewEvent();
			view.fireUndoableEditUpdate("增加缩进量");
			actionEnd(view, 14);

		}
	}

	@Override
	public void insertBookMark(STWord textView, BookmarkInfo bookmark) {
		if (!actionBegin(textView, 1023))
			return;
		textView.stopViewEvent();
		textView.initActiveCompoundEdit();
		Document2 doc = textView.getDocument();
		BookmarkHandler handler = (BookmarkHandler) doc
				.getHandler(0);
		// A bookmark with the same name is replaced, not duplicated.
		if (handler.getBookmark(bookmark.getName()) != null) {
			handler.deleteBookMark(bookmark.getName());
		}

		EditableObject[] objs = textView.getMediator()
				.getSelectedObjects();
		boolean forSelObj = false;

		if (objs != null) {
			forSelObj = true;
			if (objs.length == 1) {
				EditableObject so = objs[0];
				SolidObjectEditor content = null;
				boolean isTextObj;
				// A group counts only when it has exactly one child; that child is then treated as
				// the selection.
				if (so.isGroup()) {
					EditableObject[] array = LayoutHelper.getChildren(so);
					if (array != null && array.length == 1) {
						so = array[0];
						content = so.getContentObject();
						isTextObj = content instanceof TextObject;
					} else {
						isTextObj = false;
					}
				} else {
					content = so.getContentObject();
					isTextObj = content instanceof TextObject;
				}

				// 非文本对象或无文本范围的文本对象，书签建在对象上
				boolean notText = !isTextObj;
				if (isTextObj && content != null) {
					TextObject tObj = (TextObject) content;
					// A text object with no text range (-1 at both ends) is bookmarked as an
					// object.
					if (tObj.getStartOffset() == -1L
							&& tObj.getEndOffset() == -1L) {
						notText = true;
					}
				}

				// For layout type 6 the bookmark always goes on the object, whether or not it is
				// text.
				if (objs[0].getLayoutType() != 6)
					forSelObj = notText;
			} else if (objs.length > 1) {
				// 多个对象位置须连续
				long[] positions = new long[objs.length];
				// Several objects must sit at consecutive positions. Example: 40, 41, 42
				// qualifies, but 40, 42 falls back to the text range.
				for (int i = 0; i < objs.length; i++) {
					positions[i] = doc.getPosition(objs[i].getPositionID());
				}
				Arrays.sort(positions);
				for (int i = 1; i < objs.length; i++) {
					if (positions[i - 1] + 1L != positions[i]) {
						forSelObj = false;
						break;
					}
				}
			} else {
				forSelObj = false;
			}
			if (forSelObj) {
				// The owner shape is preferred, so the bookmark marks the outer shape. Start and
				// end are the same position.
				EditableObject so = ShapeUtils.getOwnerShape(objs[0]);
				if (so != null) {
					handler.createBookMarkForObject(so.getPositionID(),
							so.getPositionID(), bookmark.getName());
				} else {
					handler.createBookMarkForObject(objs[0].getPositionID(),
							objs[0].getPositionID(), bookmark.getName());
				}
			}
		}
		if (!forSelObj) {
			handler.createBookMark(bookmark.getStart(), bookmark.getEnd(), bookmark
					.getName(), bookmark.getType());
		}
		textView.startViewEvent();
		textView.fireUndoableEditUpdate("编辑书签");
		actionEnd(textView, 15);

		ControlUtil.refreshState(textView);
	}

}
