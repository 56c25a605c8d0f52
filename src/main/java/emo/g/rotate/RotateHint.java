/*
 * Shows floating hints while an editable object is resized, moved, zoomed or rotated. The size,
 * position and zoom hints build a text string, size one lazily created TextView in measureLabel,
 * place it inside the parent's scrolled bounds, and add it to the parent the first time. The
 * rotation path works differently: updateRotation and showRotation store the anchor, the angle in
 * whole degrees and the endpoints of two guide lines in fields. drawGuides and drawRotationLabel
 * paint those fields later, and only while label is non-null. removeLabel detaches and nulls the
 * label, which stops that drawing until the next show or update call recreates it.
 */
package emo.g.rotate;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.a.a.e_2;
import com.android.a.a.g;
import com.android.a.a.k;
import com.android.a.a.q;
import com.android.a.a.d.n;
import com.syrotro.office.base.R;

import emo.commonkit.ChartAttributes;
import emo.commonkit.MeasureUtil;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontGraphics;
import emo.ebeans.ThemeColors;
import emo.editor.control.EditModel;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.editor.control.ViewController;
import emo.main.MainApp;
import emo.main.MainTool;
import app.shape.edit.LayoutHelper;
import app.wp.control.EWord;

public class RotateHint {

	/**
	 * Start of the main guide, offsetPx from the anchor on the side opposite endX/endY, so the
	 * line passes through the anchor.
	 */
	private int startX;
	private int startY;
	
	/**
	 * Far end of the main guide, beyond the object's rotated top edge; drawRotationLabel also
	 * centres its background on it.
	 */
	private int endX;
	private int endY;
	/**
	 * Ends of a short line through the anchor, perpendicular to the main guide and 2 * offsetPx
	 * long.
	 */
	private int secondStartX;
	private int secondStartY;
	private int secondEndX;
	private int secondEndY;
	/**
	 * Rotation anchor in view pixels, truncated to int; drawGuides draws an 8px figure centred
	 * here.
	 */
	private int anchorX;
	private int anchorY;
	
	/**
	 * Rotation in whole degrees, truncated; multiples of 45 switch the guides to yellow and a 1.3
	 * stroke.
	 */
	private int angle;

	/**
	 * 旋转用提示框
	 */
	private TextView label;

	/**
	 * 气泡提示
	 */
	private GradientDrawable bubbleDrawable;
	/**
	 * 白色
	 */
	private final com.android.a.a.g	whiteColor = new com.android.a.a.g( 255, 255, 255 );
	/**
	 * 黄色
	 */
	private final com.android.a.a.g	yellowColor = new com.android.a.a.g( 255, 204, 0 );
	/**
	 * 辅助线端点相对锚点的偏移量（2dp）
	 */
	private final int offsetPx = MeasureUtil.dpToPx(MainTool.getContext(), 2);

	/**
	 * Rotation label size set by updateRotation; the height includes 5dp of padding above and
	 * below, and drawRotationLabel reads both.
	 */
	int textWidth;
	int textHeight;
	/**
	 * Loaded once when the hint is constructed and re-bounded on every drawRotationLabel call.
	 */
	private Drawable backgroundDrawable = MainTool.getContext().getResources().getDrawable(R.drawable.yozo_ui_object_rotate_message_background);

	/**
	 * 可用状态。
	 */
	private boolean enabled = false;

	/**
	 * 测量 提示框大小
	 * 
	 * @param textLabel
	 * @param text
	 */
	private Rect measureLabel(View textLabel, String text) {
		// One label is shared by every hint; after removeLabel nulls it, the next call builds a
		// new one from the current view's context.
		if (label == null) {
			label = new TextView(textLabel.getContext());
			ViewGroup.LayoutParams vg = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			label.setLayoutParams(vg);
			label.setTextColor(Color.WHITE);
			label.setTextSize(16);
			label.setTypeface(FontCache.getTypeface(ThemeColors.fontFamilySecondary, Typeface.BOLD));
		}
		label.setText(text);
		Rect rectFixed = new Rect();
		// The ink bounds of the single-line text get 25px of horizontal and 15px of vertical
		// padding; for example, bounds of 120x20 give a 145x35 label.
		label.getPaint().getTextBounds(text, 0, text.length(), rectFixed);
		int realityWidth = rectFixed.width() + 25;
		int realityHeight = rectFixed.height() + 15;

		/*
		 * 如果存在屏幕宽度不够的情况下进行分行处理；
		 * 取两行中的最长行；两行；
		 */
		if(textLabel.getWidth()<realityWidth){
			int index = text.indexOf(", ");
			if (index != -1) {
				index += 2;
				String subText1 = text.substring(0, index);
				String subText2 = text.substring(index);
				String subText = subText1 + "\n" + subText2;
				label.setText(subText);
				Rect rect1 = new Rect();
				Rect rect2 = new Rect();
				label.getPaint().getTextBounds(subText1, 0, subText1.length(), rect1);
				label.getPaint().getTextBounds(subText2, 0, subText2.length(), rect2);
				// Width is the wider of the two lines plus 25, and height is twice the single-line
				// ink height plus 15; that ink height is read before bottom is reassigned.
				realityWidth = rect1.width() > rect2.width() ? rect1.width() : rect2.width();
				rectFixed.right = rectFixed.left + realityWidth + 25;
				rectFixed.bottom = rectFixed.top + rectFixed.height() * 2 + 15;
				realityWidth = rectFixed.width();
				realityHeight = rectFixed.height();
			}
		}else{
			// Only the width and height of the returned rectangle are used by callers; its left
			// and top stay those of the ink bounds.
			rectFixed.right = rectFixed.left + realityWidth;
			rectFixed.bottom = rectFixed.top + realityHeight;
		}
		
		// The size is applied through both the layout params and setWidth/setHeight, so the
		// TextView keeps this fixed size instead of wrapping.
		label.getLayoutParams().width = realityWidth;
		label.getLayoutParams().height = realityHeight;
		label.setHeight(realityHeight);
		label.setGravity(Gravity.NO_GRAVITY);
		label.setGravity(Gravity.CENTER);
		label.setWidth(realityWidth);

		return rectFixed;
	}

	/**
	 * 生成气泡Drawable
	 * 
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	private Drawable createBubbleDrawable(int left, int top, int right, int bottom) {

		// The gradient is built once with three colour stops from top to bottom and a 4px corner
		// radius; later calls only move its bounds.
		if (bubbleDrawable == null) {

			GradientDrawable.Orientation[] GRAD_ORIET = new GradientDrawable.Orientation[] { GradientDrawable.Orientation.TOP_BOTTOM };
			int TBColor = Integer.MAX_VALUE;

			int MCOLORS[] = new int[] { TBColor, 2130706432, TBColor };

			GradientDrawable.Orientation orientation = GRAD_ORIET[0];

			int[] colors = MCOLORS;
			bubbleDrawable = new GradientDrawable(orientation, colors);

			bubbleDrawable.setCornerRadius(4);
		}

		bubbleDrawable.setBounds(left, top, right, bottom);
		return bubbleDrawable;
	}

	/**
	 * Layout标签
	 * 
	 * @param parent
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	private void layoutLabel(ViewGroup parent, int left, int top, int right, int bottom) {
		// Parent bounds are shifted by the scroll offset so the right and bottom checks use the
		// visible part of the content.
		Rect parentBounds = new Rect(0, 0, parent.getWidth(), parent.getHeight());
		parentBounds.offset(parent.getScrollX(), parent.getScrollY());

		// Each check shifts the rectangle without changing its size, so left -10 and right 90
		// become 0 and 100; a rectangle wider than the parent can end with a negative left after
		// the right check.
		if (left < 0) {
			right -= left;
			left = 0;
		}
		if (top < 0) {
			bottom -= top;
			top = 0;
		}
		if (right > parentBounds.right) {
			left += parentBounds.right - right;
			right = parentBounds.right;
		}
		if (bottom > parentBounds.bottom) {
			top += parentBounds.bottom - bottom;
			bottom = parentBounds.bottom;
		}
		// After clamping, the label grows by 5dp on every side.
		int gap = MeasureUtil.dpToPx(parent.getContext(), 5);
		label.layout(left - gap, top - gap, right + gap, bottom + gap);
	}

	/**
	 * 在上面布局
	 * @param parent
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 * @param heightHalf
	 */
	private void layoutLabelAbove(ViewGroup parent, int left, int top,
								  int right, int bottom, int heightHalf) {

		// Uses the same clamping as layoutLabel, then lifts the result by 30dp plus heightHalf;
		// showRotation passes the full label height here.
		Rect parentBounds = new Rect(0, 0, parent.getWidth(), parent.getHeight());
		parentBounds.offset(parent.getScrollX(), parent.getScrollY());

		if (left < 0) {
			right -= left;
			left = 0;
		}
		if (top < 0) {
			bottom -= top;
			top = 0;
		}
		if (right > parentBounds.right) {
			left += parentBounds.right - right;
			right = parentBounds.right;
		}
		if (bottom > parentBounds.bottom) {
			top += parentBounds.bottom - bottom;
			bottom = parentBounds.bottom;
		}
		int gap = MeasureUtil.dpToPx(parent.getContext(), 5);
		int heightMax = MeasureUtil.dpToPx(parent.getContext(), 30);

		label.layout(left - gap, top - gap - heightMax - heightHalf, right + gap, bottom + gap - heightMax - heightHalf);
	}

	/**
	 * 测量 说明：测量气泡提示，说明信息 高度固定
	 * 
	 * @param viewLabel
	 * @param text
	 */
	private Rect measureRotateLabel(View viewLabel, String text) {

		MeasureUtil.dpToPx(viewLabel.getContext(), 7);
		if (label == null) {
			label = new TextView(viewLabel.getContext());
			ViewGroup.LayoutParams vg = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			label.setLayoutParams(vg);
			label.setTextColor(Color.WHITE);
			label.setTypeface(FontCache.getTypeface(ThemeColors.fontFamilySecondary, Typeface.BOLD));
		}

		label.setText("111°");

		Rect rectFixed = new Rect();
		label.getPaint().getTextBounds(text, 0, text.length(), rectFixed);
		// Height comes from a fixed dimension resource, and width is the text's ink width plus
		// another dimension, so an angle of any length keeps the same height.
		int realityWidth = rectFixed.width() + viewLabel.getResources().getDimensionPixelSize(R.dimen.yozo_ui_object_rotate_message_width);
		int realityHeight = viewLabel.getResources().getDimensionPixelSize(R.dimen.yozo_ui_object_rotate_message_height);

		rectFixed.right = rectFixed.left + realityWidth;
		rectFixed.bottom = rectFixed.top + realityHeight;

		// The real text is set only after measuring, and the label gets no explicit text size on
		// this path.
		label.setText(text);
		label.getLayoutParams().width = realityWidth;
		label.getLayoutParams().height = realityHeight;
		label.setHeight(realityHeight);
		label.setGravity(Gravity.NO_GRAVITY);
		label.setGravity(Gravity.CENTER);

		label.setWidth(realityWidth);

		return rectFixed;

	}

	/**
	 * 显示Size的提示
	 * 
	 * @param left
	 * @param top
	 * @param view
	 * @param object
	 */
	public void showSizeHint(float left, float top, ViewGroup view, EditableObject object) {

		if (!this.enabled) return;

		// Absolute values keep flipped objects from showing negative sizes; after unit conversion
		// each value is rounded to two decimals, so 3.14159 becomes 3.14.
		float width = MeasureUtil.toUnit(MeasureUtil.pixelsToRoundedUnit(Math.abs(object.getWidth())), 1);
		float height = MeasureUtil.toUnit(MeasureUtil.pixelsToRoundedUnit(Math.abs(object.getHeight())), 1);

		float numW = Math.round(width * 100) / 100f;
		float numH = Math.round(height * 100) / 100f;
		String message = view.getContext().getString(R.string.a0000_object_width) + ": " + numW + view.getContext().getString(R.string.a0000_object_unit) + ", "
				+ view.getContext().getString(R.string.a0000_object_height) + ": " + numH + view.getContext().getString(R.string.a0000_object_unit);

		Rect rect = this.measureLabel(view, message);
		int lw = rect.width();
		int lh = rect.height();

		// The label's left edge sits at the given x and its bottom 30px above the given y, before
		// layoutLabel clamps and pads it.
		int ix = (int) left;
		int iy = (int) top;
		int x0 = ix;
		int y0 = iy - lh - 30;
		int x1 = lw + ix;
		int y1 = iy - 30;

		this.layoutLabel(view, x0, y0, x1, y1);
		// The background and addView happen only on the first attach; later calls just lay out the
		// existing label again.
		if (label.getParent() == null) {
			label.setBackgroundDrawable(this.createBubbleDrawable(x0, y0, x1, y1));
			view.addView(label);
		}
	}

	/***
	 * 位置的提示
	 * 
	 * @param left
	 * @param top
	 * @param view
	 * @param settings
	 * @param object
	 */
	public void showPositionHint(float left, float top, ViewGroup view, EditModel settings, EditableObject object) {

		if (!enabled) return;

		if( object == null ){
			return;
		}

		// The position is measured from the model origin, except in EWord views or when there is
		// no origin, where the raw object coordinates are shown.
		double dx = 0, dy = 0;
		com.android.a.a.d.n origin = settings.getOrigin();
		if (origin != null && !(view instanceof  EWord)) {
			dx = origin.getX();
			dy = origin.getY();
		}
		float x = (float) (MeasureUtil.pixelsToRoundedUnit((float) (object.getX() - dx)));
		float y = (float) (MeasureUtil.pixelsToRoundedUnit((float) (object.getY() - dy)));

		x = MeasureUtil.toUnit(x, 1);
		y = MeasureUtil.toUnit(y, 1);

		float numX = Math.round(x * 100) / 100f;
		float numY = Math.round(y * 100) / 100f;
		String message = "x: " + numX + view.getContext().getString(R.string.a0000_object_unit) + ", " + "y: " + numY + view.getContext().getString(R.string.a0000_object_unit);

		Rect rect = this.measureLabel(view, message);
		int width = rect.width();
		int height = rect.height();

		int ix = (int) left;
		// The label is centred on left: a 100px label at x 200 spans 150 to 250, and integer
		// division drops one pixel for odd widths.
		int lx0 = ix - width / 2;
		int lx1 = ix + width / 2;

		int iy = (int) top;
		int ly0 = iy - height - 30;
		int ly1 = iy - 30;

		this.layoutLabel(view, lx0, ly0, lx1, ly1);

		if (label.getParent() == null) {
			label.setBackgroundDrawable(this.createBubbleDrawable(lx0, ly0, lx1, ly1));
			view.addView(label);
		}

	}

	/***
	 * 删除标签
	 * 
	 * @param view
	 */
	public void removeLabel(ViewGroup view) {
		// Nulling the label also stops drawGuides and drawRotationLabel from drawing until a later
		// call creates it again.
		if (label != null) {
			view.removeView(label);
			label = null;
		}
	}

	/**
	 * 显示旋转信息
	 * 
	 * @param view
	 * @param controller
	 * @param object
	 * @param dangle
	 * @param factor
	 * @param anchorPoint
	 */
	public void updateRotation(ViewGroup view, ViewController controller, EditableObject object, double dangle, double factor,
							   com.android.a.a.d.n anchorPoint) {
		// Computes the guide geometry and label size and then repaints; unlike showRotation it
		// never lays out or attaches the label.
		object.getContainer().setUpdating(false);
		com.android.a.a.d.n point = object.getOffsetAt(dangle, factor, anchorPoint); // choice: the rotation anchor is the centre getOffsetAt gives (ShapeObject.getRotationCenter)
		this.anchorX = (int)point.getX();
		this.anchorY = (int)point.getY();
		SolidObjectEditor editor = object.getEditor();
		double angle;
		// 对象处于编辑状态时角度按0处理
		// choice: chart attributes read from getAttributes() (getDocument() is a DoorsRecord, not an AttributeTable) at the text box column/row, as the same test in ShapeObject (getTypeCodeF/getCheckedState)
		if (editor != null && editor.isEditing()
				&& (editor.getContentType() == 7 && ChartAttributes.isEnabled(object.getAttributes(), object.getTypeCodeF(), object.getCheckedState())
						|| editor.getContentType() != 7)) {
			angle = 0.0D;
		} else {
			// Only in this branch is the object's own angle used and its container refreshed.
			angle = object.getRotationAngle();
			object.getContainer().refresh();
		}

		// Truncation means 44.9 becomes 44, so the 45-degree highlight starts at exactly 45.
		this.angle = (int)angle;

		String guide = this.angle + "°";
		Rect rect = this.measureRotateLabel(view, guide);

		this.textWidth = rect.width();
		this.textHeight = rect.height() + MeasureUtil.dpToPx(view.getContext(), 5) * 2;
		// 角度弧度
		double dAngale = (angle * Math.PI) / 180;

		// The end point lies on the rotated vertical axis: the top centre is the anchor plus
		// halfHeight * (sin, -cos), then distance further. At 0 degrees, a height of 100 and
		// factor 1, the top is at anchorY - 50 and endY at anchorY - 50 - distance.
		double dXnew = point.getX();
		// 文字距离
		double distance = LayoutHelper.handleDistance + Math.sqrt(textHeight * textHeight / 4 + textWidth * textWidth / 4);
		// 要素高度
		double dYnew = object.getHeight() * factor;

		// 图表对象高度加6
		if (editor != null && ( editor.getContentType() == 7 )) {
			// Charts (content type 7) add 6px to the height before it is halved.
			dYnew += 6;
		}

		double dY;
		if (dAngale != 0) {
			double halfHeight = dYnew / 2.0;
			dXnew += Math.sin(dAngale) * halfHeight;
			dY = halfHeight * Math.cos(dAngale);
		} else {
			// Matches the rotated formula at zero, where sin is 0 and cos is 1.
			dY = dYnew / 2.0;
		}
		double dYTop = point.getY() - dY;

		this.startX = (int) Math.round(anchorX - offsetPx * Math.sin(dAngale));
		this.startY = (int) Math.round(anchorY + offsetPx * Math.cos(dAngale));
		this.endX = (int) Math.round(dXnew + distance * Math.sin(dAngale));
		this.endY = (int) Math.round(dYTop - distance * Math.cos(dAngale));

		//垂直辅助线
		this.secondStartX = (int) Math.round(anchorX - offsetPx * Math.cos(dAngale));
		this.secondStartY = (int) Math.round(anchorY - offsetPx * Math.sin(dAngale));
		this.secondEndX = (int) Math.round(anchorX + offsetPx * Math.cos(dAngale));
		this.secondEndY = (int) Math.round(anchorY + offsetPx * Math.sin(dAngale));

		// Triggers the repaint in which drawGuides and drawRotationLabel read the fields set
		// above.
		view.invalidate();

	}
	
	/**
	 * The background is centred on endX and shifted 80px up, and the text starts a quarter of the
	 * label width left of endX. The cast needs graphics2 to be a FontGraphics, or it throws
	 * ClassCastException.
	 */
	public void drawRotationLabel(com.android.a.a.q graphics2) {
		if (label != null) {
			graphics2.setColor(whiteColor);
			graphics2.setStroke(new com.android.a.a.e_2((angle % 45 == 0) ? 1.3f:1));
			Canvas canvas =  ((FontGraphics)graphics2).getCanvas();
			backgroundDrawable.setBounds(this.endX - textWidth / 2, this.endY - 80, this.endX - textWidth / 2 + textWidth, this.endY + textHeight - 80);
			backgroundDrawable.draw(canvas);

			// The 16sp font size is converted to pixels with the display metrics.
			graphics2.setFont(new com.android.a.a.k(null, Typeface.BOLD, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, MainApp.getInstance().getResources().getDisplayMetrics())));
			graphics2.drawString(angle + "°", this.endX - textWidth / 4, this.endY + textHeight / 2 + MeasureUtil.dpToPx(MainApp.getInstance().getContext(), 5) - 80);
		}
	}

	/**
	 * 缩放通知
	 * 
	 * @param controller
	 */
	public void showZoomHint(ViewController controller) {

		// The scale is truncated to a whole percent, so 1.256 shows " 125% ".
		if (!enabled) return;

		ViewGroup view = controller.getComponent();

		float wcx = view.getRight() / 2f;
		float wcy = view.getBottom() / 2f;

		String message = " " + (int) (controller.getViewScale() * 100.0) + "% ";

		Rect rect = this.measureLabel(view, message);
		int lw = rect.width();
		int lh = rect.height();

		// The label's bottom-right corner sits at the view's centre, placed directly without
		// clamping or the 5dp gap.
		int x0 = (int) wcx - lw;
		int y0 = (int) wcy - lh;
		int x1 = (int) wcx;
		int y1 = (int) wcy;

		label.layout(x0, y0, x1, y1);

		if (label.getParent() == null) {
			label.setBackgroundDrawable(this.createBubbleDrawable(x0, y0, x1, y1));
			view.addView(label);
		}
	}

	/**
	 * 显示旋转信息
	 * 
	 * @param view
	 * @param controller
	 * @param object
	 * @param dangle
	 * @param factor
	 * @param anchorPoint
	 */
	public void showRotation(ViewGroup view, ViewController controller, EditableObject object, double dangle, double factor, com.android.a.a.d.n anchorPoint) {

		// Same anchor and angle logic as updateRotation, but the radius uses half the handle
		// distance, the main guide stops at the label's border, and the label is laid out and
		// attached.
		object.getContainer().setUpdating(false);

		com.android.a.a.d.n point = object.getOffsetAt(dangle, factor, anchorPoint);
		this.anchorX = (int)point.getX();
		this.anchorY = (int)point.getY();

		SolidObjectEditor editor = object.getEditor();
		double angle;
		// 对象处于编辑状态时角度按0处理
		// choice: chart attributes read from getAttributes() (getDocument() is a DoorsRecord, not an AttributeTable) at the text box column/row, as the same test in ShapeObject (getTypeCodeF/getCheckedState)
		if (editor != null && editor.isEditing()
				&& (editor.getContentType() == 7 && ChartAttributes.isEnabled(object.getAttributes(), object.getTypeCodeF(), object.getCheckedState())
						|| editor.getContentType() != 7)) {
			angle = 0.0D;
		} else {
			angle = object.getRotationAngle();
			object.getContainer().refresh();
		}
		this.angle = (int)angle;

		String guide = this.angle + "°";
		Rect rect = this.measureRotateLabel(view, guide);
		int realityWidth = rect.width();
		int realityHeight = rect.height();

		double obtain_angle = (angle * Math.PI) / 180;
		// The radius is half the handle distance plus half the label's diagonal.
		double radius = LayoutHelper.handleDistance / 2.0 + Math.sqrt(realityHeight * realityHeight / 4 + realityWidth * realityWidth / 4);

		double objectHeight = object.getHeight() * factor;

		// 图表对象高度加6
		double yHeightDown = editor != null && editor.getContentType() == 7 ? objectHeight + 6.0 : objectHeight;

		double cos = Math.cos(obtain_angle);
		double sin = Math.sin(obtain_angle);
		double halfHeight = yHeightDown / 2.0;
		// This is the rotated top centre of the object, including the chart's extra 6px.
		double xNewDown = point.getX() + halfHeight * sin;
		double yNewDown = point.getY() - halfHeight * cos;

		double dk = Math.tan(obtain_angle);
		double absCos = Math.abs(cos);
		double absTan = Math.abs(dk);

		// The label centre lies radius further along the rotated upward direction.
		double yNewUp = yNewDown - radius * cos;
		double xNewUp = radius * sin + xNewDown;

		/*
		 * 标签中心到其矩形边界沿旋转方向的距离
		 */
		double edge = absTan < realityWidth * 1.0 / realityHeight ? realityHeight / 2 / absCos : realityWidth / 2 / Math.abs(sin);

		this.startX = (int) Math.round(anchorX - offsetPx * sin);
		this.startY = (int) Math.round(anchorY + offsetPx * cos);
		// A ray from the top centre leaves the label through its top or bottom when |tan| <
		// width/height (edge = height/2/|cos|), otherwise through a side (width/2/|sin|). For a
		// 100x40 label, edge is 20 at 0 degrees and 50 at 90 degrees, so the guide ends at the
		// border.
		double distance = radius - edge;
		this.endX = (int) Math.round(xNewDown + distance * sin);
		this.endY = (int) Math.round(yNewDown - distance * cos);

		//垂直辅助线
		this.secondStartX = (int) Math.round(anchorX - offsetPx * cos);
		this.secondStartY = (int) Math.round(anchorY - offsetPx * sin);
		this.secondEndX = (int) Math.round(anchorX + offsetPx * cos);
		this.secondEndY = (int) Math.round(anchorY + offsetPx * sin);

		// The label rectangle is centred on the computed point, and layoutLabelAbove then lifts it
		// by 30dp plus its own height.
		int x0 = (int) xNewUp - realityWidth / 2;
		int y0 = (int) yNewUp - realityHeight / 2;
		int x1 = (int) xNewUp + realityWidth / 2;
		int y1 = (int) yNewUp + realityHeight / 2;

		this.layoutLabelAbove(view, x0, y0, x1, y1, realityHeight);
		// The background resource is set only on the first attach.
		if (label.getParent() == null) {
			label.setBackgroundResource(R.drawable.yozo_ui_object_rotate_message_background);
			view.addView(label);
		}

		// Moves the label above any children added after it.
		label.bringToFront();
		return;
	}

	/***
	 * 辅助线的绘制
	 * 
	 * @param g2
	 */
	public void drawGuides(com.android.a.a.q g2) {

		// Draws only while enabled and while a label exists, so removeLabel also hides the guides.
		if (!enabled) return;

		if (label != null) {
			// Multiples of 45 degrees, including 0 and negative ones, use yellow and the thicker
			// stroke.
			g2.setColor((angle % 45 == 0) ? yellowColor: whiteColor);
			g2.setStroke(new com.android.a.a.e_2((angle % 45 == 0) ? 1.3f:1));
			g2.drawLine(startX, startY, endX, endY);
			g2.drawLine(secondStartX, secondStartY, secondEndX, secondEndY);
			// The box passed here is centred on the anchor, 4px to each side.
			g2.drawOval(anchorX - 4, anchorY - 4, 8, 8);
		}
	}

}
