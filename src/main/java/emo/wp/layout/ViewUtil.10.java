package emo.wp.layout;

import com.android.a.a.g;
import com.android.a.a.aa;
import com.android.a.a.ac;
import com.android.a.a.ae;
import com.android.a.a.d.n.b;
import emo.commonkit.MeasureUtil;
import emo.commonkit.border.BorderBase;
import emo.commonkit.border.BorderFactory;
import emo.commonkit.border.BorderLine;
import emo.commonkit.border.BorderPainter;
import emo.commonkit.border.ManagedBorderBox;
import emo.commonkit.font.FontFamilyGroup;
import emo.doors.settings.AppSettings;
import emo.ebeans.ThemeColors;
import emo.interfacekit.table.TableUtils2;
import emo.editor.control.EditableObject;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.BoundsProvider;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.RootView;
import emo.i.i.layout.StyledView;
import emo.i.i.layout.ViewBounds;
import emo.layout.TextUtils2;
import emo.gradient.GradientSpec;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextSegment;
import emo.simpletext.table.TableHelper;
import emo.simpletext.util.field.FieldRange;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;
import java.util.Iterator;

public final class ViewUtil {
	// 用于定位视图的辅助类

	// 根据给定的偏移和偏向，获取偏移对应的位置
	public static long moveToNeighborOffset(STWord editor, long anchorPos,
		com.android.a.a.d.n.b headPoint, boolean forward) {
		if (editor == null || headPoint == null) {
			return anchorPos;
		}

		LayoutView anchorView = editor.getUI().getCurrentView().getChildView();
		if (anchorView.getType() == 10) {
			LayoutView view = ViewUtil.findParagraphInDocument((DocumentView) anchorView, headPoint.x, headPoint.y);
			if (view != null) {
				LayoutView target;
				if (WpTextUtils.getPositionType(anchorPos) == 1152921504606846976L) {
					if (forward) {
						view = view.getPreView();
						if (view == null) {
							return anchorPos;
						}
					}
					target = ((ParagraphView) view).getBackground();
				}
				else {
					if (!forward) {
						view = view.getNextView();
						if (view == null) {
							return anchorPos;
						}
					}
					target = ((ParagraphView) view).getStyle();
				}

				if (target != null) {
					anchorPos = target.getStartOffset(editor.getDocument());
					ViewBounds bounds = target.modelToView(anchorPos, false, NodeFactory.getInstance());

					headPoint.x = bounds.x;
					headPoint.y = bounds.y;

					bounds.resetAndRecycle();

					// 累加段落及其父视图的位置
					while (view != null) {
						headPoint.x += view.getX();
						headPoint.y += view.getY();

						if (view.getType() == 11) {
							break;
						}

						view = view.getParent();
					}

					return anchorPos;
				}
			}
		}
		return anchorPos;
	}

	// 设置类型和区域后作为画笔返回
	private static com.android.a.a.aa initPaint(GradientSpec spec, int type, com.android.a.a.ae bounds) {
		spec.setType(type);
		spec.setBounds(bounds);
		return spec;
	}

	// 计算出一个点对应的矩形区域
	public static com.android.a.a.ae getRectAtPoint(final float x, final float y, com.android.a.a.ae caretRect, STWord editor) {
		return getRectAtPointScaled(x, y, caretRect, editor, 1);
	}

	public static com.android.a.a.ae getRectAtPointScaled(float x, float y, com.android.a.a.ae caretRect, STWord editor, float zoom) {
		return computeRectAtPoint(x, y, caretRect, editor, zoom, getRootViewType(editor, 0));
	}

	public static com.android.a.a.ae computeRectAtPoint(float x, float y, com.android.a.a.ae caretRect, STWord editor, float zoom, int rootType) {
		EditorView editorView = (EditorView) editor.getUI().getCurrentView();
		DocumentView mainView;
		if (caretRect == null) {
			caretRect = new com.android.a.a.ae();
		}

		RootView root = ContentTypeUtil.getManager().getIRoot(editor.getDocument(), rootType);

		if (root != null && root.getType() == rootType) {

			mainView = (DocumentView) root;
            if (mainView.isHideSpaceEnabled()) {
                return computeRectInCompactView(x, y, caretRect, editor, zoom, rootType);
            }
			ParagraphView paraView = ViewUtil.findParagraphInDocument(mainView, x / zoom, y / zoom);

			if (paraView != null) {
				// 将相对坐标转换为绝对坐标
				caretRect.a = (int) ((paraView.getX() + editorView.getX() + mainView.getX()) * zoom);
				caretRect.b = (int) ((paraView.getY() + editorView.getY() + mainView.getY()) * zoom);
				caretRect.c = (int) (paraView.getLayoutSpan((byte) 0) * zoom);
				caretRect.d = (int) (paraView.getLayoutSpan((byte) 1) * zoom);
			}
		}

		return caretRect;
	}

	// 计算指定偏移位置的矩形区域
	public static com.android.a.a.ae getRectAtOffset(long offset, boolean forward, com.android.a.a.ae caretRect,
			STWord editor) {
		return computeRectAtOffset(offset, forward, caretRect, editor, getRootViewType(editor, 0));
	}

	public static com.android.a.a.ae computeRectAtOffset(long offset, boolean forward, com.android.a.a.ae caretRect,
			STWord editor, int rootType) {
		if (editor == null){
			return caretRect;
		}
		EditorView editorView = (EditorView) editor.getUI().getCurrentView();
		ParagraphView paraView = ViewUtil.findLeafAt(editor, offset, forward);
		RootView root = ContentTypeUtil.getManager().getIRoot(editor.getDocument(), rootType);
		if (root == null || root.getType() != rootType) {
			return caretRect;
		}
		LayoutView mainView = (LayoutView) root;
		if (paraView != null) {
			caretRect.a = (int) (paraView.getX() + editorView.getX() + mainView.getX());
			caretRect.b = (int) (paraView.getY() + editorView.getY() + mainView.getY());

			caretRect.c = (int) paraView.getLayoutSpan((byte) 0);
			caretRect.d = (int) paraView.getLayoutSpan((byte) 1);
		}
		return caretRect;
	}

	/** 获取偏移对应的矩形区域，特殊位置按给定点计算 */
	public static com.android.a.a.ae getRectForOffset(long offset, boolean forward, com.android.a.a.ae caretRect,
			STWord editor, com.android.a.a.d.n.b headPoint) {
		if (headPoint != null) {
			long posType = WpTextUtils.getPositionType(offset);
			if (posType == 1152921504606846976L
					|| posType == 2305843009213693952L) {
				return getRectAtPointScaled(headPoint.x, headPoint.y, caretRect, editor, 1.0F);
			}
		}

		return getRectAtOffset(offset, forward, caretRect, editor);
	}

	public static com.android.a.a.ae getRectForRange(com.android.a.a.ac headPoint, com.android.a.a.ae caretRect, STWord editor) {
		if (headPoint == null){
			return caretRect;
		}
		return getRectAtPointScaled(headPoint.x, headPoint.y, caretRect, editor, 1.0F);
	}

	// 获取字段对应背景色
	public static com.android.a.a.g getHighlightedFieldColor(AttributeStyleManager styleManager,
			boolean isEditable, boolean fillFlag, LayoutView view, boolean showMark, boolean isDraft, boolean isExport) {
		AttributeSet2 attrSet = view.getElement().getAttributes();
		com.android.a.a.g c = fillFlag ? styleManager.getHighlightColor(attrSet) : null;

		if ((c != null) || (!(view instanceof StyledView))) {
			return c;
		}

		StyledView styledView = (StyledView) view;
		CharStyle style = styledView.getCharStyle();
		Document2 doc = ((STWord) view.getContainer()).getDocument();
		boolean isGray = AppSettings.getDisplayMode() == 1;
		if (style != null
				&& ((style.hidden && isEditable && showMark) || style.hasBackground)
				&& !isDraft && styleManager.getEditorType() != 25)
		{
			if (style.hasBackground && isGray) {
				return com.android.a.a.g.GRAY;
			} else if (style.hidden && isEditable && showMark) {
				FieldHandler helper = (FieldHandler) doc.getHandler(4);
				FieldRange segment = helper.getOutsideField(styledView.getStartOffset(doc));
				if (segment == null){
					return com.android.a.a.g.GRAY;
				}
				int type = segment.getFieldType();
				if (type == 131 || type == 132 || type == 133) {
					return AppSettings.isExportMode() ? com.android.a.a.g.GRAY : null;
				} else if (isGray) {
					return com.android.a.a.g.GRAY;
				}
			}
		}

		return c;
	}

	// 创建字符边框
	protected static BorderBase createCharBorder(Document2 doc, Paragraph para, LayoutView view) {

		BorderBase brush = null;
		AttributeStyleManager styleManager = (AttributeStyleManager) ((WPDocument) doc)
				.getAttributeStyleManager();
		AttributeSet2 attr = view.getElement().getAttributes();
		short[] charBorder = styleManager.getCharBorder(attr, para);
		if (charBorder != null) {
			TextSegment segment = doc.getText(view.getStartOffset(doc),
					view.getEndOffset(doc) - view.getStartOffset(doc));
			char ch = segment.first();
			int len = segment.count;
			TextSegment.recycle(segment);
			// 文本很短且首字符为控制字符时不绘制边框
			if (len < 3 && ch >= '\n' && ch <= '\u000f') {
				ManagedBorderBox preBorderBox = null;
				if (view.getPreView() != null) {
					preBorderBox = (ManagedBorderBox) view.getPreView().getBorder();
				}
				if (preBorderBox != null) {
					preBorderBox.setRightCollapsed(false);
				}
				return null;
			}

			int borderType = styleManager.getBorderLineType(charBorder);
			if (borderType < 0) {
				return null;
			}
			com.android.a.a.g borderColor = styleManager.getBorderColor(charBorder);
			if (borderColor == null) {
				borderColor = ThemeColors.BORDER_DEFAULT;
			}
			float width = styleManager.getBorderWidth(charBorder)
					* MeasureUtil.pixelsPerPoint;
			BorderLine left = BorderFactory.createLine(borderType, borderColor, width);
			BorderLine right = BorderFactory.createLine(borderType, borderColor, width);
			right.setDirection(1);
			BorderLine top = null;
			BorderLine bottom = null;

			short[] secondCharBorder  = styleManager.getCharBorderTwo(attr, para);
			if (secondCharBorder != null) {
				int secondBorderType = styleManager.getBorderLineType(secondCharBorder);
				com.android.a.a.g secondBorderColor = styleManager.getBorderColor(secondCharBorder);

				if (secondBorderColor == null) {
					secondBorderColor = ThemeColors.BORDER_DEFAULT;
				}

				float secondWidth = styleManager.getBorderWidth(secondCharBorder) * MeasureUtil.pixelsPerPoint ;
				top = BorderFactory.createLine(secondBorderType, secondBorderColor, secondWidth);
				bottom = BorderFactory.createLine(secondBorderType, secondBorderColor, secondWidth);

				bottom.setDirection(1);
			} else {
				top = BorderFactory.createLine(borderType, borderColor, width);
				bottom = BorderFactory.createLine(borderType, borderColor, width);
				bottom.setDirection(1);
			}

			short[] borderSettings = styleManager.getBorderSetting(attr, para);
			boolean useShadow = false;
			if (borderSettings != null) {
				useShadow = styleManager.getBorderHasShadow(borderSettings);
			}

			BorderPainter patternTL = BorderFactory.createCorner(null, left, right,
					null);
			BorderPainter patternBL = BorderFactory.createCorner(null, null, bottom,
					left);
			BorderPainter patternTR = BorderFactory.createCorner(right, top, null,
					null);
			BorderPainter patternBR = BorderFactory.createCorner(bottom, null, null,
					top);

			ManagedBorderBox borderBox = new ManagedBorderBox(right, left, bottom, top, useShadow);
			borderBox.setCorners(patternTL, patternBL, patternBR, patternTR);

			ManagedBorderBox preBorderBox = null;
			if (view.getPreView() != null) {
				preBorderBox = (ManagedBorderBox) view.getPreView().getBorder();
			}

			short viewDir = 0;
			if (view.getParent() != null) {
				viewDir = view.getParent().getDirection();
			}

			// 处于横排环境
			if ((viewDir == 0)
					|| (viewDir == 1)) {
				if (!useShadow) {
					borderBox.setInsets(-1.0F, -1.0F, 0.0F, 0.0F);
				} else {
					borderBox.setInsets(-1.0F, -2.0F, 0.0F, 1.0F);
				}
				if ((top != null) && (preBorderBox != null)
						&& top.equals(preBorderBox.getTopLine())) {
					if (borderBox.hasShadow() == preBorderBox.hasShadow()) {
						borderBox.setTopCollapsed(true);
						preBorderBox.setRightCollapsed(true);
					}
				}
			} else {
				if (!useShadow) {
					borderBox.setInsets(0.0F, 0.0F, -1.0F, -1.0F);
				} else {
					borderBox.setInsets(1.0F, 0.0F, -2.0F, -1.0F);
				}
				//处于纵排环境
				if (viewDir == 2) {
					if ((top != null) && (preBorderBox != null)
							&& (top.equals(preBorderBox.getTopLine()))){
						if(borderBox.hasShadow() == preBorderBox.hasShadow()){
							borderBox.setLeftCollapsed(true);
							preBorderBox.setBottomCollapsed(true);
						}
					}
				}else if(viewDir == 3){
					if ((top != null) && (preBorderBox != null)
							&& (top.equals(preBorderBox.getTopLine()))){
						if(borderBox.hasShadow() == preBorderBox.hasShadow()){
							borderBox.setBottomCollapsed(true);
							preBorderBox.setLeftCollapsed(true);
						}
					}
				}
			}
			brush = borderBox;
		}
		return brush;
	}

	/**
	 * 根据视图所在环境解析字体
	 */
	public static FontFamilyGroup resolveFontForView(FontFamilyGroup group,
												 LayoutView view, Document2 doc) {

		LayoutView root = view.getParent().getParent().getParent();
		SimpleAttributeSet attrSet = null;

		if (root.getType() == 18) {
			FlowRootView rootView = (FlowRootView) root;
			attrSet  = (SimpleAttributeSet)rootView.getAttributes3();
		}

		return TextUtils2.applyFontStyle(group, doc, attrSet);
	}

	public static ViewBounds getAbsoluteBounds(LayoutView view) {
		if (view == null){
			return null;
		}
		ViewBounds b = new ViewBounds();
		if (view.getType() == 8){
			return b;
		}
		b.x = view.getLayoutLocation((byte) 0);
		b.y = view.getLayoutLocation((byte) 1);
		LayoutView parent = view.getParent();
		while (true) {
			if (parent == null) {
				return null;
			}
			if(parent.getType() == 8
					|| parent.getType() == 53
					|| parent.getType() == 16){
				break;
			}
			b.x += parent.getX();
			b.y += parent.getY();
			parent = parent.getParent();
		}
		return b;
	}

	public static ViewBounds translateBoundsToDocument(LayoutView view, ViewBounds bounds) {
		if (view == null){
			return bounds;
		}
		if (view .getType() == 18){
			return ((FlowRootView)view).toAbsoluteBounds(bounds);
		}else if (view .getType() == 54){
			return ((Balloon)view).getAbsoluteBounds(bounds);
		}
		bounds.x += view.getX();
		bounds.y += view.getY();
		if (view.getType() == 11){
			return bounds;
		}
		ViewBounds rootBounds = null;
		view = view.getParent();
		while(view != null){
			if (view .getType() == 18){
				rootBounds = ((FlowRootView)view).toAbsoluteBounds(NodeFactory.getInstance());
				break;
			}else if (view .getType() == 54){
				rootBounds = ((Balloon)view).getAbsoluteBounds(NodeFactory.getInstance());
				break;
			}
			bounds.x += view.getX();
			bounds.y += view.getY();
			if (view.getType() == 11){
				return bounds;
			}
			view = view.getParent();
		}
		if (rootBounds == null) {
			return bounds;
		}
		bounds.x += rootBounds.x;
		bounds.y += rootBounds.y;
		rootBounds.resetAndRecycle();
		return bounds;
	}

	public static ViewBounds translateBoundsFromView(LayoutView view, ViewBounds bounds, boolean isEnd, LayoutView virtualView) {
		if (isEnd) {
			while (view != null) {
				bounds.x += view.getX();
				bounds.y += view.getY();
				if (view.getType() == 7) {
					view = virtualView;
					break;
				}
				view = view.getParent();
			}
		}
		return translateBoundsToDocument(view, bounds);
	}

	/** 获取相对界面坐标 */
	public static ViewBounds getRelativeBounds(LayoutView view, boolean isFrame,
											   ViewBounds b, LayoutView virtualView) {
		if (view == null){
			return null;
		}

		b.x = 0;
		b.y = 0;
		b.width = view.getLayoutSpan((byte) 0);
		b.height = view.getLayoutSpan((byte) 1);
		if (isFrame) {
			b.x = view.getLayoutLocation((byte) 0);
			b.y = view.getLayoutLocation((byte) 1);
			LayoutView parent = view.getParent();
			while(parent != null){
				b.x += parent.getX();
				b.y += parent.getY();
				if (parent.getType() == 7){
					view = virtualView;
					break;
				}
				parent = parent.getParent();
			}
		}
		return ViewUtil.toRootLocation(view, b);
	}

	public static ViewBounds getRelativeBoundsInView(LayoutView view, boolean isFrame, LayoutView virtualView, ViewBounds b) {
		if (view == null){
			return b;
		}
		b = view.getViewBounds(b);
		b.x = 0;
		b.y = 0;
		if (isFrame){
			while(view != null){
				b.x += view.getX();
				b.y += view.getY();
				if (view.getType() == 7){
					view = virtualView;
					break;
				}
				view = view.getParent();
			}
		}
		return translateBoundsToDocument(view, b);
	}

	/**
	 * 获取光标相对界面坐标
	 */
	public static final ViewBounds getCaretBounds(STWord editor, long offset,
												  float xOffset, float yOffset, boolean forward,
												  float zoom, ViewBounds bounds) {
		long positionType = WpTextUtils.getPositionType(offset);
		if (ContentTypeUtil.isObjectPosition(offset)) {
			Document2 doc = editor.getDocument();
			EditableObject eo = TableHelper.findObjectAtPosition(doc, offset, false, forward);
			if (eo != null) {
				positionType = WpTextUtils.getPositionType(eo.getObjectType() == 23
						? doc.getPosition(eo.getPositionId())
						: WPShapeUtil.getShapeOffset(doc, eo));
			}
		}

		LayoutView view, realView;
		float offsetX = 0, offsetY = 0;

		if (positionType == 1152921504606846976L ||
				positionType == 2305843009213693952L) {

			// 获取段落View
			ParagraphView paragraphView = ViewUtil.findParagraphAt(editor, xOffset / zoom, yOffset / zoom);
			if (paragraphView != null) {

				if (positionType == 1152921504606846976L) {
					view = paragraphView.getStyle();
				} else {
					view = paragraphView.getBackground();
				}

				if (view != null) {
					realView = view.getParent();

					if (realView != null && realView != paragraphView) {
						// 以段落位置为基准修正偏移
						offsetX = paragraphView.getX() - realView.getX();
						offsetY= paragraphView.getY() - realView.getY();
					}

					view = view.getChildView(offset, forward);

					if (view != null) {
						if (view.getType() == 4) {
							view = TableUtils2.findCellAt(view, offset, forward);
						} else if (view.getType() == 66) {
							view = view.getChildView(offset, forward);
						}

						if (view == null || view.getType() != 3) {
							return bounds;
						}

						view = view.getChildView();
						Document2 doc = editor.getDocument();
						while (view != null) {
							long start = view.getStartOffset(doc);
							long end = view.getEndOffset(doc);

							if ((start <= offset && end > offset)
									|| (end == offset && forward)) {
								break;
							}
							view = view.getNextView();
						}
					}
				}

			} else {
				view = null;
			}

		} else {
			view = ViewUtil.getSectionAt(editor, offset, forward);
		}
		ViewBounds result = ViewUtil.computeAbsoluteLocation(view, bounds);
		if (result != null) {
			result.x += offsetX;
			result.y += offsetY;

			result.x *= zoom;
			result.y *= zoom;

			result.width *= zoom;
			result.height *= zoom;

			return result;
		}
		return bounds;
	}

	public static ViewBounds getCharBounds(STWord editor, long offset, boolean shapeOffset, ViewBounds bounds, boolean zoomed) {
		LayoutView page = ViewUtil.findPageAt(editor, offset);
		boolean backwawrd=false;
		Iterator<Balloon> iterator = ((PageView) page).getBalloons().iterator();
		while(iterator.hasNext()){
			Balloon balloon =iterator.next();
			byte type = balloon.getShapeType();
			if (type == 1 || type == 2){
				if (!balloon.containPosition(offset, false) && balloon.containPosition(offset, true)){
					backwawrd = true;
				}
				if (balloon.containPosition(offset, backwawrd ? false: shapeOffset)){
					BoundsProvider shapeBounds = balloon.getBounds();
					float zoom = zoomed ? editor.getZoom() : 1;
					bounds.setBounds((shapeBounds.getX() + page.getLayoutLocation((byte) 0)) * zoom,
							(shapeBounds.getY() + page.getLayoutLocation((byte) 1)) * zoom,
							shapeBounds.getWidth() * zoom, shapeBounds.getHeight() * zoom);
					return bounds;
				}
			}
		}
		if (page != null && bounds != null){
			float offsetX = page.getX();
			float offsetY = page.getY();
			LayoutView view = page.getChildView();

			while( view != null){
				if (view.containPosition(offset, backwawrd ? false : shapeOffset)){
					break;
				}
				view = view.getNextView();
			}
			if (view != null){
				float zoom = zoomed ? editor.getZoom() : 1;
				bounds.setBounds((offsetX + view.getLayoutLocation((byte) 0)) * zoom,
						(offsetY + view.getLayoutLocation((byte) 1)) * zoom,
						view.getLayoutSpan((byte) 0) * zoom, view.getLayoutSpan((byte) 1) * zoom);
			}
		}
		return bounds;
	}

	/**
	 * 获取offset对应View节点
	 */
	public final static LayoutView findViewAtOffset(Document2 doc, long offset, boolean forward, LayoutView rootView){
		if (offset < 0){
			offset = 0;
		}
		LayoutView view = ((RootView) rootView).getViewByPosition(offset, forward);
		while( view != null){
			long end = view.getEndOffset(doc);
			if (offset < end || (offset == end && forward)){
				break;
			}
			view = view.getNextView();
		}
		return view;
	}

	/**
	 * 获取offset所在子视图的前一个视图，没有则返回该子视图
	 */
	protected static LayoutView getChildViewAtOffset(LayoutView parentView, long offset) {
		LayoutView view = parentView.getChildView(offset);
		if (view != null) {
			LayoutView preView = view.getPreView();
			if (preView != null) {
				view = preView;
			}
		}
		return view;
	}

}
