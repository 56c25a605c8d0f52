/*
 * Hosts a ReaderView of slide pages from a PageAdapter and serves as the browser view that
 * MyImageView queries for size and notifies about scrolling. Moving to a page or setting the page
 * index updates the current slide number of the presentation held by the application pane. On
 * desktop builds a scroll interface reports the selected page's offset, range and visible extent,
 * and forwards scroll requests to the reader; a callback registered through it is told when
 * offsets or parameters change. The view also shows a notes button for the current slide, which
 * opens a dialog with the notes text.
 */
package com.sysafen.browser.pg;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.sysafen.browser.BrowserKit;
import com.sysafen.browser.BrowserViewInterFace;
import com.sysafen.browser.MyImageView;
import com.syrotro.office.IYozoApplication;
import com.syrotro.office.base.R;

import emo.editor.control.EditableObject;
import emo.main.MainApp;
import emo.main.SystemConfig;
import emo.main.YozoApplication;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.SlidePlaceholder;
import emo.pg.model.group.Slide;
import emo.pg.ptext.PUtilities;
import emo.presentation.view.PresentationView;
import app.wp.control.TextObject;

import java.util.Objects;

public class BrowserPgView extends FrameLayout implements BrowserViewInterFace {
    int pageIndex;
    private boolean isModified;
    private ReaderView readerView;
    private int outlineHeight;
    BrowserKit browserKit;
    private IYozoApplication.AppScrollCallback scrollCallback;
    /**
     * Null on non-desktop builds; the callback can then never be set, so the notify methods do
     * nothing.
     */
    private IYozoApplication.AppScrollInterface scrollInterface = SystemConfig.DESK ? new IYozoApplication.AppScrollInterface() {
        @Override
        public int getScrollOffset(boolean isXAxis) {
            View selectedView = getSelectedView();
            if (selectedView != null) {
                // Negated scroll of the selected page; a page with scrollX 120 reports -120.
                return -Math.round(
                        (isXAxis ? selectedView.getScrollX() : selectedView.getScrollY())
                );
            }
            return 0;
        }

        @Override
        public int getScrollRange(boolean isXAxis) {
            int length = 0;
            View selectedView = getSelectedView();
            if (selectedView != null) {
                // Laid-out size times the page's X scale factor on both axes; a page 800 wide at
                // scale 1.5 gives 1200.
                length = Math.round(
                        (isXAxis ? selectedView.getRight() - selectedView.getLeft() : selectedView.getBottom() - selectedView.getTop())
                                * selectedView.getScaleX());
            }
            return length;
        }

        @Override
        public int getThumbExtent(boolean isXAxis) {
            // Visible extent is the reader's current width or height.
            return isXAxis ? getViewWidth() : getViewHeight();
        }

        @Override
        public void scrollTo(int x, int y) {
            if (getSelectedView() != null) {
                getScrollOffset(true);
                getScrollOffset(false);
                // Scroll requests only move the reader while a page is selected.
                readerView.moveDistance(x, y);
            }
        }

        @Override
        public void setCallback(IYozoApplication.AppScrollCallback callback) {
            // Throws NullPointerException on a null callback, then reports the parameters at once
            // so the receiver starts with current values.
            Objects.requireNonNull(callback, "不提供这个参数我很难办的。");
            scrollCallback = callback;
            scrollCallback.onAppScrollParamChanged(this, true, true);
        }
    } : null;
    /**
     * Stored as a fraction: setZoomValue turns 150 into 1.5.
     */
    float zoomValue = 100f;
    private Dialog dlg;
    private Button noteShowBtn;
    private String noteStr;

    /**
     * Index 1 holds the page last set by setPageIndex, returned by getCurrentIndex; index 0 is set
     * to -1 there.
     */
    private int[] pageNum = {0, 0};

    public BrowserPgView(Context context, BrowserKit browserKit) {
        super(context);
        setId(R.id.pg_browser_view_id);
        this.browserKit = browserKit;

        readerView = new ReaderView(this, context) {
            @Override
            protected void onMoveToChild(int childIndex) {
                // With no BrowserKit the page change is not passed on, and the default handling is
                // skipped too.
                if (BrowserPgView.this.browserKit == null)
                    return;
                PUtilities.changeSlideNo(((PresentationView) MainApp.getInstance().getApplicationPane()).getPresentation(), childIndex);
                YozoApplication.getInstance().performActionFromApplication(439, new Object[]{6, 625, null});
                super.onMoveToChild(childIndex);
            }

            @Override
            protected void onSizeChanged(int width, int height, int oldw, int oldh) {
                // Refreshes only once the reader has a non-zero size, skipping layout passes
                // before it is measured.
                if (width != 0 && height != 0) {
                    refresh();
                }
            }
        };
        readerView.setAdapter(new PageAdapter(context, browserKit));
        addView(readerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        readerView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Each layout change publishes the reader's zoom as a rounded percentage, e.g.
                // 1.25 becomes 125.
                MainApp.getInstance().setZoomValue(Math.round(readerView.getZoom() * 100));
                resizeView();
            }
        });
    }

    @Override
    public void ConfigurationChanged() {
        resizeView();
    }

    @Override
    public void dispose() {
        if (readerView != null) {
            // Bitmaps of every page child are released before the children are removed; each child
            // must be a PageView.
            readerView.applyToChildren(new ReaderView.ViewMapper() {
                @Override
                void applyToView(View view) {
                    ((PageView) view).releaseBitmaps();
                }
            });
        }
        removeAllViews();
    }

    public int getCurrentIndex() {
        return pageNum[1];
    }

    @Override
    public ReaderView getMyGallery() {
        return readerView;
    }

    @Override
    public int getPageIndex() {
        return readerView.getDisplayedViewIndex();
    }

    public IYozoApplication.AppScrollInterface getScrollInterface() {
        return scrollInterface;
    }

    public View getSelectedView() {
        // May be null if the selected position has no child view.
        return readerView.getChildAt(readerView.getSelectedItemPosition());
    }

    @Override
    public int getViewHeight() {
        return readerView.getHeight();
    }

    @Override
    public int getViewWidth() {
        return readerView.getWidth();
    }

    @Override
    public float getZoomValue() {
        // Falls back to 100 when there is no reader.
        return readerView == null ? 100 : readerView.getZoom();
    }

    @Override
    public boolean isInkModify() {
        return isModified;
    }

    @Override
    public boolean isShown() {
        return super.isShown();
    }

    @Override
    public void myScroll() {
        View view = readerView.getDisplayedView();
        if (view instanceof AbsoluteLayout) {
            // The first child of a displayed AbsoluteLayout page is expected to be a MyImageView.
            MyImageView imageView = (MyImageView) ((AbsoluteLayout) view).getChildAt(0);
            float[] floats = new float[9];
            imageView.getImageMatrix().getValues(floats);
        }
    }

    public void notifyScrollOffsetChanged() {
        if (scrollCallback != null) {
            scrollCallback.onAppScrollOffsetChanged(scrollInterface, true, true);
        }
    }

    public void notifyScrollParamChanged() {
        if (scrollCallback != null)
            scrollCallback.onAppScrollParamChanged(scrollInterface, true, true);
    }

    @Override
    public void onResume() {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void resizeView() {
    }

    @Override
    public void saveInkData(String state) {
    }

    @Override
    public void setInkModifyFlag(boolean s) {
        isModified = s;
    }

    @Override
    public void setPageIndex(int index) {
        // Updates the stored index, the reader's displayed page and the slide number, which
        // requires the application pane to be a PresentationView.
        pageIndex = index;
        pageNum[0] = -1;
        pageNum[1] = index;
        readerView.setDisplayedViewIndex(index);
        PUtilities.changeSlideNo(((PresentationView) MainApp.getInstance().getApplicationPane()).getPresentation(), index);
    }

    @Override
    public void setZoomValue(float size) {
        // Sizes below 10 are ignored.
        if (readerView != null && !(size < 10)) {
            zoomValue = size / 100f;
            readerView.setZoom(zoomValue);
        }
    }

    @Override
    public void showToast(String msg) {
    }

    protected void updateNoteBtnState(PresentationModel doc) {
        TextObject tobj;
        Slide slide = doc.getCurrentSlide();
        if (slide == null) {
            return;
        }
        SlidePlaceholder holder = slide.getPlaceholder();
        // Notes come from placeholder element 12 and are used only when the slide's getTextStyle
        // is false; otherwise noteStr is cleared.
        EditableObject ceo = holder != null ? holder.getElement(12) : null;
        if (ceo != null && !slide.getTextStyle()) {
            tobj = (TextObject) ceo.getContent();
            noteStr = tobj.getTextString().trim();
        } else {
            noteStr = null;
        }

        // Without notes and without a button there is nothing to show or hide.
        if (noteShowBtn == null && noteStr == null) {
            return;
        }
        if (noteShowBtn == null) {
            // The button is created only once, the first time a slide has notes, and is then
            // reused for later slides.
            noteShowBtn = new Button(getContext());
            noteShowBtn.setBackgroundResource(R.drawable.note_play);
            int noteBtnWH = (int) YozoApplication.getInstance().getContext().getResources().getDimension(R.dimen.pg_note_wh);
            LayoutParams layoutParams = new LayoutParams(noteBtnWH, noteBtnWH);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
            addView(noteShowBtn, layoutParams);
            noteShowBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg = new Dialog(getContext(), R.style._no_title_transparent_dialog_nofullscreen);
                    dlg.setContentView(R.layout.pg_note_play);
                    Window dialogWindow = dlg.getWindow();
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    int w = getWidth();
                    int h = getHeight();
                    // Dialog is half the view's width; height is two thirds in landscape and one
                    // third in portrait, e.g. 1920x1080 gives 960x720.
                    if (w > h) {
                        lp.width = w / 2;
                        lp.height = h * 2 / 3;
                    } else {
                        lp.width = w / 2;
                        lp.height = h / 3;
                    }
                    lp.gravity = Gravity.CENTER | Gravity.RIGHT;
                    dialogWindow.setAttributes(lp);
                    dlg.show();

                    dlg.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dlg.dismiss();
                        }
                    });

                    EditText text = dlg.findViewById(R.id.show_note);
                    // noteStr is read when the button is clicked, so the dialog shows the notes of
                    // the slide current at that moment.
                    text.setText(noteStr);
                }
            });
        }
        // Visibility changes only when it differs, hiding the button for slides without notes.
        if (noteStr == null && noteShowBtn.getVisibility() == VISIBLE) {
            noteShowBtn.setVisibility(GONE);
        } else if (noteStr != null && noteShowBtn.getVisibility() == GONE) {
            noteShowBtn.setVisibility(VISIBLE);
        }
    }

    public void updateViewWhenReadEnd() {
        if (readerView != null) {
            // Tells the PageAdapter that its data changed so the reader rebuilds its pages.
            Adapter adapter = readerView.getAdapter();
            if (adapter instanceof PageAdapter) {
                ((PageAdapter) adapter).notifyDataSetChanged();
            }
        }
    }

}
