/*
 * Popup menu of text actions shown over the text view. The constructor builds a horizontal
 * scrolling row, optionally colour-inverted, then init adds buttons depending on whether editing
 * is allowed, whether text is selected and whether the clipboard has content. Callers position it
 * with setDialogLocation for a selection or showCursorDialog for a bare cursor; canShow tells
 * whether the selection is still on screen. Each click is forwarded to TextSelectActionInterface
 * and then dismisses the popup.
 */
package com.syrotro.txtreader;

import static android.view.View.MeasureSpec.makeMeasureSpec;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrotro.office.base.R;

import emo.main.Utils;
import emo.main.YozoApplication;

public class TextSelectDialog extends PopupWindow implements OnClickListener {
    private final Context mContext;
    private final TextSelectActionInterface mActionInterface;
    private final TextSelectedInfo mInfo;
    private final HorizontalScrollView scrollLayout;
    private final LinearLayout buttonLayout;
    private final int mDividerWidth;
    private final int mAnchorHeight;
    private final View mHost;
    private int dialogWidth;

    /**
     * Static, so every new dialog overwrites these from resources and all instances share the last
     * values read.
     */
    private static int BT_HEIGHT = 60, BT_SEPARATE = 42;
    /**
     * 控制编辑文档最大开启
     */
    public static final long TXT_EDIT_MAX_FILE_LENGTH = 10 * 1024 * 1024;

    private View mBtnCopy;
    private View mBtnEdit;
    private View mBtnSelect;
    private View mBtnSelectAll;
    private View mBtnPaste;
    private View mBtnCut;

    public TextSelectDialog(Context context, View host, TextSelectedInfo info,
                            TextSelectActionInterface actionInterface,
                            long fileLength, boolean needInverse) {
        super(context);

        Resources res = context.getResources();
        setBackgroundDrawable(ResourcesCompat.getDrawable(res, android.R.color.transparent, null));

        BT_HEIGHT = res.getDimensionPixelSize(R.dimen.yozo_ui_pop_menu_button_height);

        BT_SEPARATE = res.getDimensionPixelSize(R.dimen.a0000_copypaste_separate_height);

        mDividerWidth = res.getDimensionPixelOffset(R.dimen.yozo_ui_dp_1);

        mContext = context;

        // Anchor bitmap height is used as the extra gap when the popup flips below the selection.
        mAnchorHeight = BitmapFactory.decodeResource(res, R.drawable.selection_anchor).getHeight();

        setOutsideTouchable(true);
        scrollLayout = new HorizontalScrollView(context);
        scrollLayout.setHorizontalScrollBarEnabled(false);

        scrollLayout.fullScroll(ScrollView.FOCUS_LEFT);

        buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, BT_HEIGHT);
        buttonLayout.setLayoutParams(layoutParams);
        buttonLayout.setGravity(Gravity.CENTER_VERTICAL);
        scrollLayout.addView(buttonLayout);

        scrollLayout.setBackgroundResource(R.drawable.yozo_ui_common_shadow_bkg);
        setContentView(scrollLayout);

        if (needInverse) {
            Paint paint = new Paint();
            // Maps each RGB channel c to 255 - c and keeps alpha, inverting the menu's colours
            // through a hardware layer paint.
            ColorMatrix matrix = new ColorMatrix(new float[]{
                    -1, 0, 0, 0, 255,
                    0, -1, 0, 0, 255,
                    0, 0, -1, 0, 255,
                    0, 0, 0, 1, 0
            });
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
            scrollLayout.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        }

        setWidth(LayoutParams.WRAP_CONTENT);
        setHeight(LayoutParams.WRAP_CONTENT);

        mHost = host;
        mInfo = info;
        mActionInterface = actionInterface;

        init(fileLength);
    }

    private void init(long fileLength) {

        // With a null mInfo the editable branch offers select, select all and paste; with a
        // selection it offers cut, copy and paste. Paste appears only when the clipboard holds a
        // primary clip.
        if (mActionInterface.canEdit()) {
            if (mInfo == null) {//未选中文本

                mBtnSelect = addButton(mContext.getResources().getString(R.string.yozo_txt_select), -1);
                mBtnSelect.setOnClickListener(this);
                mBtnSelectAll = addButton(mContext.getResources().getString(R.string.a0000_selectall), -1);
                mBtnSelectAll.setOnClickListener(this);
                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard.hasPrimaryClip()) {
                    mBtnPaste = addButton(mContext.getResources().getString(R.string.a0000_paste), -1);
                    mBtnPaste.setOnClickListener(this);
                }
                // Disabled buttons stay in the row so the layout is unchanged, only greyed out.
                if (!mActionInterface.canSelect()) {
                    setBtnEnable(mBtnSelect, false);
                    setBtnEnable(mBtnSelectAll, false);
                }
            } else {
                if (YozoApplication.getInstance().canAddCopyAndCut()) {
                    mBtnCut = addButton(mContext.getResources().getString(R.string.a0000_cut), -1);
                    mBtnCut.setOnClickListener(this);
                    mBtnCopy = addButton(mContext.getResources().getString(R.string.yozo_txt_copy), -1);
                    mBtnCopy.setOnClickListener(this);
                }

                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard.hasPrimaryClip()) {
                    mBtnPaste = addButton(mContext.getResources().getString(R.string.a0000_paste), -1);
                    mBtnPaste.setOnClickListener(this);
                }
            }
        } else {

            if (YozoApplication.getInstance().canAddCopyAndCut()) {
                mBtnCopy = addButton(mContext.getResources().getString(R.string.yozo_txt_copy), -1);
                mBtnCopy.setOnClickListener(this);
            }
            // 编辑

            if (fileLength <= TXT_EDIT_MAX_FILE_LENGTH && mBtnEdit != null) {
                mBtnEdit.setOnClickListener(this);
            }

        }
        setButtonBackground();
    }

    /**
     * 设置按钮是否可用
     *
     * @param btn    目标按钮
     * @param enable 是否可用
     */
    private void setBtnEnable(View btn, boolean enable) {
        if (btn == null)
            return;

        // 灰色化
        float alpha = enable ? 1.0f : 0.5f;
        btn.setAlpha(alpha);

        btn.setEnabled(enable);
    }

    /**
     * Buttons sit at even child indices and dividers at odd ones, because addButton inserts a
     * divider before every button except the first. With three buttons the children are b0, d1,
     * b2, d3, b4: b0 gets the left background, b2 the centre one, b4 the right one, and dividers
     * keep their own. A single button gets the full rounded selector.
     */
    private void setButtonBackground() {
        if (buttonLayout == null)
            return;

        int count = buttonLayout.getChildCount();
        View child;
        for (int i = 0; i < count; i++) {
            child = buttonLayout.getChildAt(i);
            int resId = -1;
            if (i == 0) {
                resId = count == 1
                        ? R.drawable.yozo_ui_pop_menu_btn_bkg_selector
                        : R.drawable.yozo_ui_pop_menu_btn_bkg_left_selector;
            } else if (i == (count - 1)) {
                resId = R.drawable.yozo_ui_pop_menu_btn_bkg_right_selector;
            } else if ((i % 2) == 0) {
                resId = R.drawable.yozo_ui_pop_menu_btn_bkg_center_selector;
            }

            if (resId != -1)
                child.setBackgroundResource(resId);
        }
    }

    /**
     * width below zero asks for the default button width; it is ignored when the title has more
     * than two characters, which get the measured text width plus 25dp. Returns the TextView so
     * the caller can attach a listener.
     */
    public View addButton(String title, int width) {
        int height = BT_HEIGHT;
        TextView button = new TextView(mContext);
        if (Build.VERSION.SDK_INT >= 21) {
            button.setStateListAnimator(null);
        }
        if (buttonLayout.getChildCount() > 0) {
            ImageView divider = new ImageView(mContext);
            divider.setBackgroundResource(R.color.white);
            divider.setImageResource(R.color.yozo_ui_pop_menu_divider);
            // Vertical padding shrinks the visible divider line to BT_SEPARATE: with 60 and 42
            // each side gets 9 px.
            divider.setPadding(0, (BT_HEIGHT - BT_SEPARATE) / 2, 0, (BT_HEIGHT - BT_SEPARATE) / 2);
            LayoutParams dividerLp = new LayoutParams(mDividerWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            dividerLp.gravity = Gravity.CENTER_VERTICAL;
            divider.setLayoutParams(dividerLp);
            buttonLayout.addView(divider);
            dialogWidth += mDividerWidth;
        }

        button.setText(title);
        button.setTextColor(mContext.getResources().getColor(R.color.yozo_ui_pop_menu_text));
        float size = 14f;
        // The select title is shown at 20sp with no vertical padding; all other titles use 14sp.
        if (title.equals(buttonLayout.getResources().getString(R.string.yozo_ui_str_wp_select))) {
            button.setPadding(button.getPaddingLeft(), 0, button.getPaddingRight(), 0);
            size = 20f;
        }

        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);

        button.setGravity(Gravity.CENTER);
        button.setSingleLine(true);

        // 如果字符多于两个，宽度自适应
        if (title.length() > 2) {
            TextPaint tp = button.getPaint();
            // The paint's size is synced to the TextView's pixel size before measuring, so the
            // measured width matches the drawn text.
            tp.setTextSize(button.getTextSize());
            int w = (int) tp.measureText(title);
            width = w + Utils.dip2px(mContext, 25);
        } else {
            if (width < 0) {
                width = mContext.getResources().getDimensionPixelOffset(R.dimen.yozo_ui_pop_menu_button_width);
            }
        }

        buttonLayout.addView(button, width, height);
        dialogWidth += width;

        return button;
    }


    /**
     * 做弹窗可显示性的判断
     *
     * @param bottom 底部的区域值
     * @return true可显示
     */
    public boolean canShow(float bottom) {
        RectF rcStart = mInfo.getStartLFRect();
        RectF rcEnd = mInfo.getEndRBRect();

        int statusBarH = 0;
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarH = mContext.getResources().getDimensionPixelSize(resourceId);
        }

        Rect rect = new Rect();
        mHost.getGlobalVisibleRect(rect);
        // bottom pixels are removed from the host's visible rect, e.g. space covered by a bottom
        // bar.
        rect.bottom -= bottom;
        boolean can = true;

        if (rcStart != null && rcEnd != null) {

            // Selection rectangles are in host coordinates, so the host's top is added to compare
            // them with the global rect.
            int start_y = (int) rcStart.top + mHost.getTop();
            int end_y = (int) rcEnd.bottom + mHost.getTop();
            int x = rect.width() / 2;

            // Visible when the start top or end bottom falls inside the rect at its horizontal
            // middle, or when the selection spans beyond both the top and bottom of the rect.
            can = rect.contains(x, start_y) || rect.contains(x, end_y) || (rect.top > start_y && rect.bottom < end_y);
        }

        return can;
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnCopy) {
            if (mActionInterface != null)
                mActionInterface.actionCopy(mInfo.getSelectedText());
        } else if (v == mBtnEdit) {
            if (mActionInterface != null)
                mActionInterface.actionEdit();
        } else if (v == mBtnSelect) {
            if (mActionInterface != null) {
                mActionInterface.actionSelect();
            }
        } else if (v == mBtnSelectAll) {
            if (mActionInterface != null) {
                mActionInterface.actionSelectAll();
            }
        } else if (v == mBtnCut) {
            if (mActionInterface != null) {
                mActionInterface.actionCut(mInfo.getSelectedText());
            }
        } else if (v == mBtnPaste) {
            if (mActionInterface != null) {
                mActionInterface.actionPaste();
            }
        }
        // Every click, even on an unknown view, closes the popup.
        dismiss();
    }

    public void setDialogLocation() {
        //获取要显示的布局的宽高
        scrollLayout.measure(makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        Rect r = new Rect(0, 0, scrollLayout.getMeasuredWidth(), scrollLayout.getMeasuredHeight());

        //获得显示平面的长宽
        Rect hostRect = new Rect();
        mHost.getGlobalVisibleRect(hostRect);
        // xCenter is the left position that would centre the popup in the host; the x passed to
        // showAtLocation is made relative to it.
        int xCenter = (hostRect.width() - r.width()) / 2;
        int yCenter = (hostRect.height() - r.height()) / 2;

        PointF ltPoint = mInfo.getStartLeftTop();
        PointF rbPoint = mInfo.getEndRightBottom();

        int x, y;

        if (ltPoint == null || rbPoint == null) {
            x = xCenter;
            y = yCenter;
        } else {
            // Horizontally centred between selection start and end, then clamped to the host's
            // left and right edges.
            x = (int) (ltPoint.x + (rbPoint.x - ltPoint.x) / 2);
            y = (int) ltPoint.y;
            x -= r.width() / 2;
            if (x < hostRect.left) x = hostRect.left;
            if ((x + r.width()) > hostRect.right) x = hostRect.right - r.width();
            y -= r.height();
            // No room above the selection: place it below the end point, past the anchor handle.
            // If that passes the host's height, fall back to vertical centring.
            if (y < 0) {
                y = (int) rbPoint.y + mAnchorHeight;
            }
            if (y > hostRect.height()) {
                y = yCenter;
            }

        }

        showAtLocation(mHost, Gravity.TOP, x - xCenter, y + mHost.getTop());

        AlphaAnimation aa = new AlphaAnimation(0, 1);
        aa.setDuration(300);
        scrollLayout.setAnimation(aa);
    }

    public void showCursorDialog(RectF rect) {
        //获取要显示的布局的宽高
        scrollLayout.measure(makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        Rect r = new Rect(0, 0, scrollLayout.getMeasuredWidth(), scrollLayout.getMeasuredHeight());

        //获得显示平面的长宽
        Rect hostRect = new Rect();
        mHost.getGlobalVisibleRect(hostRect);
        int xCenter = (hostRect.width() - r.width()) / 2;
        int yCenter = (hostRect.height() - r.height()) / 2;

        int x = (int) rect.left;
        int y = (int) rect.top;

        int bottomHeight = mContext.getResources().getDimensionPixelSize(R.dimen.yozo_ui_txt_pop_menu_margin_bottom);

        x -= r.width() / 2;
        if (x < hostRect.left) x = hostRect.left;
        if ((x + r.width()) > hostRect.right) x = hostRect.right - r.width();
        // Subtracts popup height minus its bottom padding plus the margin: top 500, height 120,
        // padding 20 and margin 10 give y = 390.
        y -= r.height() - scrollLayout.getPaddingBottom() + bottomHeight;
        if (y < 0) {
            // No room above the cursor, so the popup goes under the cursor rectangle and its
            // anchor.
            y = (int) rect.bottom + mAnchorHeight - scrollLayout.getPaddingBottom() + bottomHeight;
        }
        if (y > hostRect.height()) {
            y = yCenter;
        }

        showAtLocation(mHost, Gravity.TOP, x - xCenter, y + mHost.getTop());

        AlphaAnimation aa = new AlphaAnimation(0, 1);
        aa.setDuration(300);
        scrollLayout.setAnimation(aa);
    }


    /**
     * Actions the popup delegates to; canEdit and canSelect are read once in init to choose and
     * enable buttons.
     */
    public interface TextSelectActionInterface {
        boolean canEdit();//是否可编辑

        boolean canSelect();//是否可选择

        void actionEdit();//编辑

        void actionCopy(String paperId);//复制

        void actionSelect();// 选择文本

        void actionSelectAll();// 全选

        void actionCut(String selectStr);//剪切

        void actionPaste();//粘贴
    }
}
