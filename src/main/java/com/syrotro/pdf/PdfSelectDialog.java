/*
 * Pops up a horizontal strip of icon buttons over a PDF view for the current selection and
 * forwards each tap to a PdfSelectActionInterface. The constructor builds a HorizontalScrollView
 * holding a LinearLayout and can invert its colors for night mode. init then picks buttons by info
 * type through addButton and styles their ends with setButtonBackground. Callers can ask canShow
 * whether the selection lies in the visible area above the keyboard, then place and show the popup
 * with a setDialogLocation overload; both overloads fade it in over 300 ms.
 */
package com.syrotro.pdf;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.syrotro.R;
import com.syrotro.pdf.scrollview.PdfSelectedInfo;
import com.syrotro.pdf.scrollview.SelectedArea;

public class PdfSelectDialog extends PopupWindow implements View.OnClickListener {

	/**
	 * Selects which drawable addButton puts on a new button.
	 */
	enum PDF_IMAGE {
		PDF_COPY,
		PDF_BRUSH,
		PDF_HIGHLIGHT,
		PDF_UNHIGHLIGHT,
		PDF_SAVE
	}
	private Context mContext;
	private HorizontalScrollView scrollView;
	private LinearLayout buttonLayout;
	private View mBtnCopy;
	private View mBtnCancelHighlight;
	private View mBtnBrush;
	private View mBtnHighlight;
	private View mBtnSave;
	private PdfSelectActionInterface mActionInterface;
	private View mHost;
	private PdfSelectedInfo mInfo;
	private int dialogWidth;
	private int mAnchorHeight;
	private int mDividerWidth;
	/**
	 * These are static but every constructor overwrites them from dimension resources. The values
	 * are therefore shared by all instances, and the 48 and 42 defaults hold only before the first
	 * construction.
	 */
	private static int BT_HEIGHT = 48;
	private static int BT_SEPARATE = 42;
	public PdfSelectDialog(Context context, View host, PdfSelectedInfo info, PdfSelectActionInterface listener, boolean nightMode) {
		super(context);
		setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
		BT_HEIGHT = context.getResources().getDimensionPixelSize(R.dimen.yozopdf_pop_menu_button_height);
		BT_SEPARATE = context.getResources().getDimensionPixelSize(R.dimen.yozopdf_copypaste_separate_height);
		mDividerWidth = context.getResources().getDimensionPixelOffset(R.dimen.yozopdf_ui_dp_1);
		mContext = context;
		this.setOutsideTouchable(true);

		scrollView = new HorizontalScrollView(context);
		scrollView.setHorizontalScrollBarEnabled(false);
		scrollView.fullScroll(View.FOCUS_LEFT);
		buttonLayout = new LinearLayout(context);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, BT_HEIGHT));
		buttonLayout.setGravity(Gravity.CENTER_VERTICAL);
		scrollView.addView(buttonLayout);
		scrollView.setBackgroundResource(R.drawable.yozopdf_image_shadow_bkg);
		setContentView(scrollView);

		if (nightMode) {
			Paint paint = new Paint();

			// Each color channel becomes 255 minus itself and alpha is kept, so the strip renders
			// inverted; the hardware layer applies this paint to the whole scroll view.
			ColorMatrix colorMatrix = new ColorMatrix(new float[] {
					-1.0f, 0.0f, 0.0f, 0.0f, 255.0f,
					0.0f, -1.0f, 0.0f, 0.0f, 255.0f,
					0.0f, 0.0f, -1.0f, 0.0f, 255.0f,
					0.0f, 0.0f, 0.0f, 1.0f, 0.0f
			});

			paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
			scrollView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);

		}

		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		mHost = host;
		mInfo = info;
		mActionInterface = listener;

		init();
	}

	/**
	 * Creates a square image button sized by the button-width dimension and appends it to
	 * buttonLayout, so the call order sets the left-to-right order.
	 */
	private View addButton(PDF_IMAGE style, int resId) {
		int BT_WIDTH = mContext.getResources().getDimensionPixelSize(R.dimen.yozopdf_pop_menu_button_width);

		int res = -1;
		ImageView button = new ImageView(mContext);

		switch (style) {
			case PDF_COPY:
				res = R.drawable.yozopdf_copy;
				break;
			case PDF_BRUSH:
				res = R.drawable.yozopdf_brush;
				break;
			case PDF_HIGHLIGHT:
				res = R.drawable.yozopdf_highlight;
				break;
			case PDF_UNHIGHLIGHT:
				res = R.drawable.yozopdf_unhighlight;
				break;
			case PDF_SAVE:
				res = R.drawable.yozopdf_save;
				break;
		}

		if (res != -1) {
			button.setImageResource(res);
		}

		button.setBackgroundColor(ContextCompat.getColor(mContext,R.color.yozo_ui_dialog_bg_color));
		// Vertical padding splits the gap between strip height and separate height evenly: 48 and
		// 42 give 3 px at top and bottom. Horizontal padding is a fixed 5 px.
		button.setPadding(5 , (BT_HEIGHT-BT_SEPARATE)/2, 5, (BT_HEIGHT-BT_SEPARATE)/2);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(BT_WIDTH, BT_WIDTH);
		params.gravity = Gravity.CENTER_VERTICAL;
		button.setLayoutParams(params);
        buttonLayout.addView(button);
		dialogWidth += BT_WIDTH;

		return button;
	}

	/**
	 * Buttons by info type: 1 gives copy, highlight, brush; 3 gives copy, highlight, brush, save.
	 * 109 gives copy, unhighlight, brush, plus save when a selected area has an image object; any
	 * other type gives brush alone. Apart from the early returns, the brush listener is attached
	 * once at the end.
	 */
	private void init() {
		if (mInfo.getInfoType() == 1) {
			mBtnCopy = addButton(PDF_IMAGE.PDF_COPY, -1);
			mBtnCopy.setOnClickListener(this);
			mBtnHighlight = addButton(PDF_IMAGE.PDF_HIGHLIGHT, -1);
			mBtnHighlight.setOnClickListener(this);
			mBtnBrush = addButton(PDF_IMAGE.PDF_BRUSH, -1);
		} else if (mInfo.getInfoType() == 3) {
			mBtnCopy = addButton(PDF_IMAGE.PDF_COPY, -1);
			mBtnCopy.setOnClickListener(this);
			mBtnHighlight = addButton(PDF_IMAGE.PDF_HIGHLIGHT, -1);
			mBtnHighlight.setOnClickListener(this);
			mBtnBrush = addButton(PDF_IMAGE.PDF_BRUSH, -1);
			mBtnBrush.setOnClickListener(this);
			mBtnSave = addButton(PDF_IMAGE.PDF_SAVE, -1);
			mBtnSave.setOnClickListener(this);
			setButtonBackground();
			return;
		} else {
			if (mInfo.getInfoType() == 109) {
				// The first area with an image builds the four-button set and returns, so later
				// areas are not examined.
				for (SelectedArea area : mInfo.getSelectedAreaList()) {
					if (area.getImageObject() != null) {
						mBtnCopy = addButton(PDF_IMAGE.PDF_COPY, -1);
						mBtnCopy.setOnClickListener(this);
						mBtnCancelHighlight = addButton(PDF_IMAGE.PDF_UNHIGHLIGHT, -1);
						mBtnCancelHighlight.setOnClickListener(this);
						mBtnBrush = addButton(PDF_IMAGE.PDF_BRUSH, -1);
						mBtnBrush.setOnClickListener(this);
						mBtnSave = addButton(PDF_IMAGE.PDF_SAVE, -1);
						mBtnSave.setOnClickListener(this);
						setButtonBackground();
						return;
					}
				}

				mBtnCopy = addButton(PDF_IMAGE.PDF_COPY, -1);
				mBtnCopy.setOnClickListener(this);
				mBtnCancelHighlight = addButton(PDF_IMAGE.PDF_UNHIGHLIGHT, -1);
				mBtnCancelHighlight.setOnClickListener(this);
			}
			mBtnBrush = addButton(PDF_IMAGE.PDF_BRUSH, -1);
		}

		mBtnBrush.setOnClickListener(this);
		setButtonBackground();
	}

	/**
	 * End buttons get left or right backgrounds and even-indexed middle buttons the center one;
	 * odd middle buttons keep the plain color set in addButton. Four buttons come out as left,
	 * unchanged, center, right, and a lone button gets the all-round selector.
	 */
	private void setButtonBackground() {
		if (buttonLayout == null) {
			return;
		}
		int count = buttonLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = buttonLayout.getChildAt(i);

			int resource = R.drawable.yozopdf_pop_menu_btn_bkg_right_selector;

			if (i == 0) {
				resource = (count == 1) ? R.drawable.yozopdf_pop_menu_btn_bkg_selector : R.drawable.yozopdf_pop_menu_btn_bkg_left_selector;
			} else if (i == count - 1) {
				resource = R.drawable.yozopdf_pop_menu_btn_bkg_right_selector;
			} else if (i % 2 == 0) {
				resource = R.drawable.yozopdf_pop_menu_btn_bkg_center_selector;
			} else {
				continue;
			}
			view.setBackgroundResource(resource);
		}
	}

	/**
	 * 判断弹框是否能显示，弹框位置若超出编辑区，则不显示弹框
	 * @param keyBoardHeight 键盘高度
	 * @return
	 */
	public boolean canShow(float keyBoardHeight) {
		// Builds two test points at half the host's visible width: one below the start rectangle
		// and one at the top of the end rectangle, each shifted by host top and status bar height.
		// A null rectangle falls back to host top plus status bar height. The popup may show if
		// either point lies in the host's visible rectangle after its bottom is raised by the
		// keyboard height.
		RectF startRect = mInfo.getStartLFRect();
		RectF endRect = mInfo.getEndRBRect();

		int top1 = 0;
		int top2 = 0;
		int ys = 0;
		// Status bar height comes from the platform dimension and stays 0 when the identifier is
		// not found.
		int resourceId = mContext.getResources().getIdentifier("status_bar_height","dimen","android");
		if (resourceId > 0) {
			ys = mContext.getResources().getDimensionPixelSize(resourceId);
		}
		if (startRect == null) {
			top1 = mHost.getTop() + ys;
		} else {
			top1 = mHost.getTop() + (int)(startRect.bottom + ys);
		}
		if (endRect == null) {
			top2 = mHost.getTop() + ys;
		} else {
			top2 = mHost.getTop() + (int)(endRect.top + ys);
		}
		Rect clientRect = new Rect();
		mHost.getGlobalVisibleRect(clientRect);
        clientRect.bottom = (int)(clientRect.bottom - keyBoardHeight);
		int x = clientRect.width()/2;

		return clientRect.contains(x, top1) || clientRect.contains(x, top2);
	}

	@Override
	public void onClick(View v) {
		// Buttons are told apart by identity. Taps are ignored when no listener was given, and the
		// popup is not dismissed here.
		if (mActionInterface != null) {
			if (v == mBtnCopy) {
				mActionInterface.actionCopy(mInfo);
			} else if (v == mBtnBrush) {
				mActionInterface.actionBrush();
			} else if (v == mBtnHighlight) {
				mActionInterface.actionHighlight(mInfo);
			} else if (v == mBtnCancelHighlight) {
				mActionInterface.actionCancelHighlight(mInfo);
			} else if (v == mBtnSave) {
				mActionInterface.actionSave(mInfo);
			}
		}
	}

	public void setDialogLocation(float anchorX, float anchorY, boolean invert, int keyBoardHeight){
		Rect clientRect = new Rect();
		mHost.getGlobalVisibleRect(clientRect);

		// Reads the last measured size without measuring, so it depends on scrollView having been
		// measured before this call.
		Rect dialogRect = new Rect(0, 0, scrollView.getMeasuredWidth(), scrollView.getMeasuredHeight());
		int left = (clientRect.width() - dialogRect.width()) / 2;
        int top = (clientRect.height() - dialogRect.height()) / 2;

		// Centers the popup on anchorX. When not inverted and the anchor lies within the keyboard
		// height of the top, the popup moves down by that height. A y past the host height is
		// pulled back so the popup's bottom meets the host's bottom.
		int x = (int)anchorX - dialogRect.width() / 2;
		int y = (int)anchorY;
		if (!invert && anchorY <= keyBoardHeight) {
            y += keyBoardHeight;
        }

		if (y > clientRect.height()) {
			y = clientRect.height() - dialogRect.height();
		}

		showAtLocation(mHost, Gravity.TOP, x - left, y + mHost.getTop());

		AlphaAnimation aa1 = new AlphaAnimation(0.0f,1.0f);
		aa1.setDuration(300);
		scrollView.setAnimation(aa1);
	}

	/**
	 * 显示弹窗
	 * @param keyBoardHeight 键盘高度
	 */
	public void setDialogLocation(boolean invert, int keyBoardHeight){
		// Measuring with UNSPECIFIED gives the strip its full natural width for all buttons, which
		// the clamping below relies on.
		scrollView.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),
        View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
        Rect dialogRect = new Rect(0, 0, scrollView.getMeasuredWidth(), scrollView.getMeasuredHeight());

        Rect clientRect = new Rect();
        mHost.getGlobalVisibleRect(clientRect);

		int left = (clientRect.width() - dialogRect.width()) / 2;
		int top = (clientRect.height() - dialogRect.height()) / 2;

		PointF start = mInfo.getStartLeftTop();
		PointF end = mInfo.getEndRightBottom();
		if (start == null) {
			start = new PointF();
		}
		if (end == null) {
			end = new PointF();
		}

		// Centers over the selection, then keeps it within the client's left and right edges:
		// start.x 100, end.x 300 and width 200 give 200 − 100 = 100.
		int x = (int) (start.x + (end.x - start.x) / 2);
		int y = (int) start.y;

		x = x - dialogRect.width() / 2;
		if (x < clientRect.left) {
			x = clientRect.left;
        }

        if (x + dialogRect.width() > clientRect.right) {
            x = clientRect.right - dialogRect.width();
        }

        // These steps run in order, each seeing the previous y. First lift y below the toolbar. If
        // not inverted and the start is near the top, push down past the selection end. If
        // inverted and too close to the start, move above it. If still at the toolbar, drop below
        // the end. Last, clamp to the host height.
        if (y < mContext.getResources().getDimensionPixelSize(R.dimen.yozo_ui_toolbar_height)) {
            y = mContext.getResources().getDimensionPixelSize(R.dimen.yozo_ui_toolbar_height) + dialogRect.height() / 2;
        }

        if (!invert && start.y <= mContext.getResources().getDimensionPixelSize(R.dimen.yozo_ui_toolbar_height) + keyBoardHeight) {
            y += end.y + dialogRect.height() / 2;
		}

        if (invert && Math.abs(start.y - y) < dialogRect.height()) {
            y = (int)(start.y - dialogRect.height());
        }

        if (y <= mContext.getResources().getDimensionPixelSize(R.dimen.yozo_ui_toolbar_height)) {
            y = (int)(end.y + dialogRect.height());
            if (!invert) {
                y += keyBoardHeight;
            }
        }

		if (y > clientRect.height()) {
			y = clientRect.height() - dialogRect.height();
		}

        // y is relative to the host, so the host's top is added for the window coordinate.
        showAtLocation(mHost, Gravity.TOP|Gravity.LEFT, x, y + mHost.getTop());


		AlphaAnimation aa1 = new AlphaAnimation(0.0f,1.0f);
		aa1.setDuration(300);
		scrollView.setAnimation(aa1);
	}

	/**
	 * Receives button actions; every call except actionBrush gets the selection info the popup was
	 * built with.
	 */
	public interface PdfSelectActionInterface {
		public void actionCopy(PdfSelectedInfo info);
		public void actionHighlight(PdfSelectedInfo info);
		public void actionCancelHighlight(PdfSelectedInfo info);
		public void actionBrush();
		public void actionSave(PdfSelectedInfo info);
	}
}
