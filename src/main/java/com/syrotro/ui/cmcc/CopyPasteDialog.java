/*
 * A singleton popup window shows a horizontal row of text buttons beside a selection or at a given
 * point in a document view. Callers obtain it through getCreateInstance and add buttons with
 * addButton, which also inserts dividers and sums the popup width. They then place it with show,
 * showbyRect or showDialogOnSS; all three end in showbyxy, which applies button backgrounds,
 * clamps the position to the anchor's visible rectangle and fades the row in.
 * closeCopyPasteInstance empties and hides the shared instance for the next use, and dispose drops
 * it. Dismiss events fan out to listeners added with addOnDismissListener, and in app type 1 an
 * inner helper re-shows the popup when the anchor's layout moves it out of view.
 */
package com.syrotro.ui.cmcc;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.syrotro.office.base.R;

import emo.doors.settings.AppSettings;
import emo.main.MainApp;
import emo.main.Utils;
import emo.main.YozoApplication;
import emo.simpletext.control.STWord;

import java.util.ArrayList;

public class CopyPasteDialog extends PopupWindow {
    private HorizontalScrollView iLayout;
    private LinearLayout buttonLayout;
    private Context iContext;
    /**
     * Sum of all button and divider widths added since the last removeAll; zero means no buttons,
     * and showbyxy then refuses to show.
     */
    private int dialogWidth;
    private int type;
    /**
     * Button height, button width and divider line height in pixels; they are static, so each
     * constructor call overwrites them from dimension resources and the new values apply to every
     * instance.
     */
    private static int BT_HEIGHT = 60;
    private static int BT_WIDTH = 105;
    private static int BT_SEPARATE = 42;
    private int mDividerWidth;
    private IconButton arrowLayout;
    private AdjustPosition adjustPosition;
    /**
     * Set by AdjustPosition when a layout change pushes the popup out of the anchor's visible
     * area, cleared by closeCopyPasteInstance, and read through isIsneedshow.
     */
    private boolean isneedshow;

    /**
     * Listeners receive dismiss events in insertion order; addOnDismissListener keeps each one at
     * most once.
     */
    private ArrayList<OnDismissListener> dismissListeners = new ArrayList<>();

    /**
     * Installed in the constructor as the single PopupWindow dismiss listener, because
     * setOnDismissListener is overridden to throw.
     */
    private OnDismissListener dismissListenerWrap = new OnDismissListener() {

        @Override
        public void onDismiss() {
            for (OnDismissListener listener : dismissListeners) {
                listener.onDismiss();
            }
        }
    };

    /**
     * When true, showbyxy shows the popup even in read-only and sign views; closeCopyPasteInstance
     * resets it.
     */
    private boolean isHyperLinkDialog = false;

    private CopyPasteDialog(Context context) {
        super(context);
        // A transparent window background leaves the shadow drawable set on iLayout as the only
        // visible frame.
        setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
        // Height of the selection handle image, which showbyRect uses to push the popup below the
        // handle.
        CARET_HANDLE_HEIGHT = context.getResources().getDrawable(R.drawable.a0000_select_control_wp).getIntrinsicHeight();
        iContext = context;
        BT_HEIGHT = context.getResources().getDimensionPixelSize(R.dimen.yozo_ui_pop_menu_button_height);
        BT_WIDTH = context.getResources().getDimensionPixelSize(R.dimen.yozo_ui_pop_menu_button_width);
        BT_SEPARATE = context.getResources().getDimensionPixelSize(R.dimen.a0000_copypaste_separate_height);
        mDividerWidth = context.getResources().getDimensionPixelOffset(R.dimen.yozo_ui_dp_1);

        setOutsideTouchable(true);

        iLayout = new HorizontalScrollView(context);
        iLayout.setHorizontalScrollBarEnabled(false);
        iLayout.fullScroll(HorizontalScrollView.FOCUS_LEFT);

        buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Every row has the fixed button height, and buttons and dividers are centred vertically
        // inside it.
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BT_HEIGHT);
        buttonLayout.setLayoutParams(buttonLayoutParams);
        buttonLayout.setGravity(Gravity.CENTER_VERTICAL);
        iLayout.addView(buttonLayout);

        iLayout.setBackgroundResource(R.drawable.yozo_ui_common_shadow_bkg);
        setContentView(iLayout);

        // When the setting is on, the whole popup is drawn through a hardware layer whose paint
        // applies the colour matrix below to every pixel.
        if (AppSettings.isEnabled()) {
            Paint paint = new Paint();
            float[] array = new float[]{-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0};
            ColorMatrix colorMatrix = new ColorMatrix(array);
            ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
            paint.setColorFilter(colorFilter);
            iLayout.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        }

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        super.setOnDismissListener(dismissListenerWrap);
    }

    private static CopyPasteDialog instance;

    /**
     * Returns the shared popup. A new one is built on first use or when the context differs from
     * the one the current instance was built with, and the previous instance is then simply
     * replaced.
     */
    public static CopyPasteDialog getCreateInstance(Context context) {
        if (instance == null) {
            instance = new CopyPasteDialog(context);
        } else if (!context.equals(instance.iContext)) {
            instance = new CopyPasteDialog(context);
        }
        return instance;
    }

    /**
     * Hides the shared popup and clears its buttons, width and flags so the next caller can fill
     * it anew; the instance itself is kept.
     */
    public static void closeCopyPasteInstance() {
        if (instance != null) {
            if (instance.isShowing()) {
                instance.dismiss();
            }
            instance.dialogWidth = 0;
            instance.removeAll();
            instance.isneedshow = false;
            instance.isHyperLinkDialog = false;
        }
    }

    /**
     * Drops the shared instance and its view references; a later getCreateInstance builds a fresh
     * popup.
     */
    public static void dispose() {
        if (instance != null) {
            instance.iContext = null;
            instance.iLayout = null;
            instance.buttonLayout = null;
            instance = null;
        }
    }

    /**
     * Children alternate button, divider, button, because addButton puts a divider before every
     * button but the first, so even indexes are buttons. For three buttons the children are B D B
     * D B: index 0 gets the left background, 4 the right one and 2 the centre one, while the
     * dividers at 1 and 3 are skipped. A single button gets only the left background.
     */
    private void setButtonBackground() {
        if (buttonLayout == null) {
            return;
        }
        int count = buttonLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = buttonLayout.getChildAt(i);
            int resid = 0;
            if (i == 0) {
                resid = R.drawable.yozo_ui_pop_menu_btn_bkg_left_selector;
            } else if (i == count - 1) {
                resid = R.drawable.yozo_ui_pop_menu_btn_bkg_right_selector;
            } else if (i % 2 == 0) {
                resid = R.drawable.yozo_ui_pop_menu_btn_bkg_center_selector;
            } else {
                continue;
            }
            v.setBackgroundResource(resid);
        }
    }

    private void setButtonBackgroundAndPadding(Button button, int index) {
        int vPadding = iContext.getResources().getDimensionPixelSize(R.dimen.popup_panel_top_padding);
        int hPadding = iContext.getResources().getDimensionPixelSize(R.dimen.popup_panel_side_padding);
        switch (index) {
            case LEFT:
                button.setBackgroundResource(R.drawable.copy_left_bg);
                button.setPadding(0, -vPadding, -hPadding, 0);
                break;
            case CENTER:
                button.setBackgroundResource(R.drawable.copy_center_bg);
                button.setPadding(0, -vPadding, 0, 0);
                break;
            case RIGHT:
                button.setBackgroundResource(R.drawable.copy_right_bg);
                button.setPadding(-hPadding, -vPadding, 0, 0);
                break;
        }
    }

    public void addOnDismissListener(OnDismissListener listener) {
        if (!dismissListeners.contains(listener)) {
            dismissListeners.add(listener);
        }
    }

    public void removeOnDismissListener(OnDismissListener listener) {
        dismissListeners.remove(listener);
    }

    /**
     * Throws unconditionally; the constructor registers the wrapper through super directly, which
     * this override would otherwise block.
     */
    @Override
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        // 该方法被征用，请使用addOnDismissListener代替。
        throw new UnsupportedOperationException("该方法被征用，请使用addOnDismissListener代替。");
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    private Drawable getButtonBackground() {
        return (Drawable) YozoApplication.getInstance().requestValueFromApplication(427);
    }

    private Drawable getSeparateBackground() {
        return (Drawable) YozoApplication.getInstance().requestValueFromApplication(428);
    }

    public static final int LEFT = 1;
    public static final int CENTER = 2;
    public static final int RIGHT = 3;
    public static final int LEFT_ARROW = 4;

    public static final int NORMAL = 5;
    /**
     * Pixels that show subtracts from the requested y to lift the popup above the given point.
     */
    private static final int yGap = 70;

    /**
     * Appends one button, with a divider before it if the row is not empty, and adds both widths
     * to dialogWidth. The h argument is replaced by BT_HEIGHT, so all buttons share one height.
     */
    public View addButton(String str, int w, int h) {
        h = BT_HEIGHT;
        Button button = new Button(iContext);
        // Clearing the state list animator, available from API 21, removes the button's default
        // press animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            button.setStateListAnimator(null);
        }

        if (buttonLayout.getChildCount() > 0) {
            ImageView divider = new ImageView(iContext);
            divider.setBackgroundResource(R.color.white);
            divider.setImageResource(R.color.yozo_ui_pop_menu_divider);
            // Vertical padding shrinks the divider's visible line to BT_SEPARATE, centred: with
            // BT_HEIGHT 60 and BT_SEPARATE 42, 9 pixels go above and 9 below.
            divider.setPadding(0, (BT_HEIGHT - BT_SEPARATE) / 2, 0, (BT_HEIGHT - BT_SEPARATE) / 2);
            LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(mDividerWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            dividerParams.gravity = Gravity.CENTER_VERTICAL;
            divider.setLayoutParams(dividerParams);
            buttonLayout.addView(divider);
            dialogWidth += mDividerWidth;
        }

        button.setText(str);
        button.setTextColor(iContext.getResources().getColor(R.color.yozo_ui_pop_menu_text));
        // The select label gets larger text and no vertical padding; every other label uses 14sp.
        if (str.equals(buttonLayout.getResources().getString(R.string.yozo_ui_str_wp_select))) {
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            button.setPadding(button.getPaddingLeft(), 0, button.getPaddingRight(), 0);
        } else {
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        button.setGravity(Gravity.CENTER);
        button.setSingleLine(true);

        int minWidth = w;
        // Labels longer than two characters are sized to their measured text plus 25dp, ignoring
        // w; shorter ones use w, or the default button width when w is negative. For example, text
        // measuring 80 px with 25dp equal to 50 px gives a 130 px button.
        if (str != null && str.length() > 2) {
            Paint paint = button.getPaint();
            paint.setTextSize(button.getTextSize());
            minWidth = (int) paint.measureText(str) + Utils.dip2px(iContext, 25);
        } else if (minWidth < 0) {
            minWidth = iContext.getResources().getDimensionPixelOffset(R.dimen.yozo_ui_pop_menu_button_width);
        }

        // Padding is cleared after measuring so the text fills the exact width computed above.
        button.setPadding(0, 0, 0, 0);

        buttonLayout.addView(button, minWidth, h);
        // For two buttons of 100 and 120 pixels with a 2 pixel divider, dialogWidth ends at 222.
        dialogWidth += minWidth;
        return button;
    }

    public int getDialogWidth() {
        return dialogWidth;
    }

    /**
     * Adds the shadow background's bottom padding twice, treating top and bottom padding as equal.
     */
    public int getDialogHeight() {
        return BT_HEIGHT + iLayout.getPaddingBottom() * 2;
    }


    private int get_w() {
        return dialogWidth;
    }

    private int get_h() {
        return BT_HEIGHT;
    }

    /**
     * Distance in unscaled pixels between the popup and the selection; showbyRect multiplies it by
     * the scale.
     */
    private int get_gap() {//和控件的间隔
        return 25;
    }

    /**
     * dialogWidth is reset at once, but the views are removed on the main thread, posted there
     * when called from another thread, since Android views may only be changed on the UI thread.
     */
    public void removeAll() {
        dialogWidth = 0;
        if (buttonLayout != null && buttonLayout.getChildCount() > 0) {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                buttonLayout.removeAllViews();
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        buttonLayout.removeAllViews();
                    }
                });
            }
        }
    }

    /**
     * Centres the popup horizontally on x and lifts it by yGap. Points near the top, with y under
     * 200, are first moved down by 50 plus BT_HEIGHT. With BT_HEIGHT 60, y 150 becomes 190 and y
     * 300 becomes 230.
     */
    public void show(View wordview, int x, int y) {
        x = x - dialogWidth / 2;
        if (y < 200) {
            y += 50;
            y += BT_HEIGHT;
        }
        y -= yGap;
        showbyxy(wordview, x, y);
    }

    private void showbyxy(View view, int x, int y) {
        showbyxy(view, x, y, dialogWidth);
    }

    private void showbyxy(View view, int x, int y, int dialogWidth) {
        // In read-only views of app type 0 and in sign view, only the hyperlink popup may appear.
        if (MainApp.getInstance().getAppType() == 0 && MainApp.getInstance().isReadOnlyView() && !isHyperLinkDialog) {
            return;
        }
        if (MainApp.getInstance().isSignView() && !isHyperLinkDialog) {
            return;
        }
        // With no buttons added there is nothing to show.
        if (this.dialogWidth == 0) {
            return;
        }
        setButtonBackground();

        Rect anchorBounds = new Rect();
        View docView = view;
        // The anchor's visible rectangle in screen coordinates bounds the popup vertically.
        docView.getGlobalVisibleRect(anchorBounds);
        int dh = getDialogHeight();
        // If the popup is shorter than the visible area, y is clamped inside it; otherwise the
        // popup is centred on it. With a visible area from 100 to 900 and a height of 80, y 50
        // becomes 100 and y 850 becomes 820.
        if (dh < anchorBounds.height()) {
            if(y < anchorBounds.top) {
                y = anchorBounds.top;
            }
            if(getDialogHeight() + y > anchorBounds.bottom) {
                y = anchorBounds.bottom - getDialogHeight();
            }
        } else {
            y = anchorBounds.top + (anchorBounds.height() - dh) / 2;
        }

        // App type 1 watches the anchor's layout so the popup can be re-shown if the anchor moves;
        // the helper is created once and reused.
        if (MainApp.getInstance().getAppType() == 1) {
            if (adjustPosition == null) {
                adjustPosition = new AdjustPosition();
            }
            adjustPosition.setup(view, y);
        }

        showAtLocation(view, Gravity.NO_GRAVITY, x, y);


        // A 300 ms fade-in runs on the button row each time the popup appears.
        AlphaAnimation anim = new AlphaAnimation(0, 1);
        anim.setDuration(300);
        CopyPasteDialog.this.iLayout.setAnimation(anim);
    }

    private final int CARET_HANDLE_HEIGHT;

    /**
     * Chooses a position from the document's bounds and the selection's bounds, shows the popup,
     * and returns the chosen x and y before the start padding is subtracted. In app type 1 the
     * caller's selectionBounds is changed in place, its bottom extended by the handle height.
     */
    public int[] showbyRect(View doc, Rect docBounds, Rect selectionBounds, float scale) {
        Log.i("copyPasteDialog", docBounds + " " + selectionBounds);
        int dw = get_w();
        int dh = get_h();
        // The gap grows with the document scale: scale 2 gives 50 pixels.
        int scaleGap = (int) (get_gap() * scale);
        int x;
        int y;
        if (MainApp.getInstance().getAppType() == 1) {
            selectionBounds.bottom += CARET_HANDLE_HEIGHT;
        }
        int selectionWidth = selectionBounds.right - selectionBounds.left;
        // When the selection lies partly outside the document, x and y are each chosen by which
        // edges it crosses; the comparisons are strict, so a selection edge lying exactly on a
        // document edge falls to a later branch.
        if (!docBounds.contains(selectionBounds)) {//不能全显示
            // For x, both sides inside centres on the selection; only the right side out uses the
            // left edge plus half the popup width; only the left side out uses the part right of
            // the document's left edge; otherwise the popup centres on the document.
            if ((selectionBounds.right < docBounds.right) && (selectionBounds.left > docBounds.left)) {
                //横着的矩形 1
                x = (selectionBounds.left + selectionWidth / 2) - dw / 2;
            } else if ((selectionBounds.right > docBounds.right) && (selectionBounds.left > docBounds.left)) {
                //竖着的矩形 2
                x = selectionBounds.left + dw / 2;
            } else if ((selectionBounds.right < docBounds.right) && (selectionBounds.left < docBounds.left)) {
                //大矩形如chooselist 3
                x = (selectionBounds.right - dw / 2) - ((selectionBounds.right - docBounds.left) / 2);
            } else {
                x = (docBounds.left + (docBounds.right - docBounds.left) / 2) - dw / 2;
            }

            //矩阵高度的限制？
            if ((selectionBounds.bottom < docBounds.bottom) && (selectionBounds.top > docBounds.top)) {//横着的矩形
                // With top and bottom both inside, the popup goes above unless that would reach
                // the document's top, then below; the shadow padding is subtracted above and added
                // below.
                if ((selectionBounds.top - (dh + scaleGap)) <= docBounds.top) {//没有位置显示上copyp 就显示在下面
                    y = selectionBounds.bottom + scaleGap;
                    y += iLayout.getPaddingTop();//stretch 阴影效果
                } else {
                    y = selectionBounds.top - (dh + scaleGap);
                    y += -iLayout.getPaddingBottom();//stretch 阴影效果
                }
            } else if ((selectionBounds.bottom > docBounds.bottom) && (selectionBounds.top > docBounds.top)) {//竖着的矩形
                // A selection running past the document's bottom puts the popup above it.
                y = selectionBounds.top - (dh + scaleGap);
                y += -iLayout.getPaddingBottom();//stretch 阴影效果
            } else if ((selectionBounds.bottom < docBounds.bottom) && (selectionBounds.top < docBounds.top)) {//大矩阵
                y = selectionBounds.bottom + scaleGap;
                y += iLayout.getPaddingTop();
            } else {
                // Any other case places the popup just above the document's middle.
                y = (docBounds.top + (docBounds.bottom - docBounds.top) / 2) - (scaleGap + dh);
            }
        } else {//能显示
            // A fully visible selection prefers the space above, then below, then just above the
            // document's middle. With document top 0, selection top 300, height 60 and gap 25, 300
            // minus 85 is 215, greater than 0, so the popup goes above at 215 before padding.
            if ((selectionBounds.top - (dh + scaleGap)) > docBounds.top) {
                //能显示在上一行 默认显示在上一行
                x = (selectionBounds.left + selectionWidth / 2) - dw / 2;
                y = selectionBounds.top - (dh + scaleGap);
                y += -iLayout.getPaddingBottom();//stretch 阴影效果
            } else {
                if ((selectionBounds.bottom + (dh + scaleGap)) >= docBounds.bottom) {
                    //位置不够显示上+下 显示在屏幕中间偏上
                    x = (selectionBounds.left + selectionWidth / 2) - dw / 2;
                    y = (docBounds.top + (docBounds.bottom - docBounds.top) / 2) - (dh + scaleGap);
                } else {
                    //位置显示下
                    x = (selectionBounds.left + selectionWidth / 2) - dw / 2;
                    y = selectionBounds.bottom + scaleGap;
                    y += iLayout.getPaddingTop();//stretch 阴影效果
                }
            }
        }

        // Only the right and bottom edges are clamped here; showbyxy still clamps y to the
        // anchor's visible area.
        if (x + dw > docBounds.right) {//边界检测 右
            x = docBounds.right - dw;
        }
        if (y + dh > docBounds.bottom) {//边界检测 下
            y = docBounds.bottom - dh;
        }
        // The start padding is removed so the shadow margin, not the buttons, sits left of x.
        showbyxy(doc, x - iLayout.getPaddingStart(), y);
        return new int[]{x, y};
    }

    //按箭头位置设置箭头布局宽度：1 居左，3 居右，其余铺满
    public void setArrowsetOrientation(int arrowLocation) {
        if (arrowLayout == null) {
            return;
        }
        LinearLayout.LayoutParams arrowParams = null;
        switch (arrowLocation) {
            case LEFT:
                arrowParams = new LinearLayout.LayoutParams(dialogWidth / 2, 10);
                break;
            default:
                arrowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10);
                break;
            case RIGHT:
                arrowParams = new LinearLayout.LayoutParams(dialogWidth * 3 / 2, 10);
                break;
        }
        arrowLayout.setLayoutParams(arrowParams);
    }

    public boolean isIsneedshow() {
        return isneedshow;
    }

    public void setIsneedshow(boolean isneedshow) {
        this.isneedshow = isneedshow;
    }

    public void setHyperLinkDialog(boolean hyperLinkDialog) {
        isHyperLinkDialog = hyperLinkDialog;
    }

    /**
     * Shows at the given point with none of the offsets that show applies, though showbyxy still
     * clamps y.
     */
    public void showDialogOnSS(View view, int x, int y) {
        showbyxy(view, x, y, dialogWidth);
    }

    /**
     * Re-shows the popup when a layout change of an STWord anchor leaves the last y outside its
     * visible area; it is attached in setup and detached on dismiss.
     */
    private class AdjustPosition implements View.OnLayoutChangeListener, OnDismissListener {
        private View anchorView;
        private int y;

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Only vertical changes of the anchor's bounds matter, since only y is rechecked.
            if (anchorView instanceof STWord && (top != oldTop || bottom != oldBottom)) {
                Rect rect = new Rect();
                anchorView.getGlobalVisibleRect(rect);
                if (y < rect.top || (y + getDialogHeight()) > rect.bottom) {
                    setIsneedshow(true);
                    // Posting defers the re-show until the current layout pass has finished.
                    anchorView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (anchorView != null) {
                                ((STWord) anchorView).getMouseManager().showCopyPasteDialog();
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onDismiss() {
            // Detaches from the anchor so later layout changes no longer trigger a re-show; the
            // helper stays in the dismiss listener list, which ignores the repeated add in setup.
            if (anchorView != null) {
                anchorView.removeOnLayoutChangeListener(this);
                anchorView = null;
            }
        }

        /**
         * Records the y just used and attaches to the anchor; showbyxy calls it on each show in
         * app type 1.
         */
        public void setup(View anchorView, int y) {
            this.y = y;
            this.anchorView = anchorView;
            anchorView.addOnLayoutChangeListener(this);
            addOnDismissListener(this);
        }
    }
}
