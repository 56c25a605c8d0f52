/*
 * Builds and runs the presentation edit screen: a slide editing area, a scrollable strip of slide
 * thumbnails with an add-slide button, and a note editor that differs by device. The constructor
 * loads pixel sizes into static fields, then initViews places the slide area and the strip by
 * orientation (a vertical strip on the left in landscape, a horizontal strip at the bottom in
 * portrait) and ends in refreshNoteView. refreshNoteView picks a layout from the SystemConfig
 * flags: a hint button plus dialog on PHONE, a side editor on DESK without MINI_PAD, or a closable
 * panel on MINI_PAD. Note text goes from the shared noteEvn into the editors through
 * refreshNoteText, and comes back through onFocusChange into applyNoteText, which writes it into
 * the model. rebuildLayout redoes the placement after an orientation change, and on DESK builds an
 * AppScrollInterface reports the strip's scroll range and offset to a registered callback.
 */
package emo.presentation.view;

import android.app.Dialog;
import emo.simpletext.layout.LayoutConfig;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.syrotro.office.IYozoApplication;
import com.syrotro.office.base.R;
import com.syrotro.pdf.pdfui.widget.EditTextNoEmoji;
import com.syrotro.ui.cmcc.CopyPasteDialog;

import emo.commonkit.MeasureUtil;
import app.shape.edit.CellChange;
import emo.editor.control.EditableObject;
import emo.doc.model.Document2;
import emo.main.MainApp;
import emo.main.SystemConfig;
import emo.main.YozoApplication;
import emo.pg.model.group.Slide;
import emo.pg.model.group.SlidePlaceholder;
import emo.simpletext.control.STWord;
import app.wp.control.TextObject;

import java.util.Objects;

/**
 * This view is the click listener for every button it creates and the focus listener for both note
 * editors, so onClick and onFocusChange tell sources apart by comparing the view reference with
 * the fields. Several fields are created only under one device flag and stay null otherwise:
 * noteHintButton only on PHONE, padProNoteView only on DESK without MINI_PAD, and the miniPad
 * fields only on MINI_PAD.
 */
public final class OutlineView extends RelativeLayout implements View.OnClickListener,View.OnFocusChangeListener{
    // 幻灯片编辑视图的容器
    private FrameLayout slideContainer;
    // 幻灯片编辑视图
    private SlideView slideView;
    // 大纲列表
    private SlideOutlineView outlineList;
    //<editor-fold desc="大纲列表的滚动容器">
    // 横屏时使用的纵向滚动容器
    private Scroll verticalScroll;
    // 竖屏时使用的横向滚动容器
    private HScroll horizontalScroll;
    // 装载verticalScroll或horizontalScroll的容器
    private RelativeLayout outlineContainer;
    //</editor-fold>
    // 新增幻灯片按钮
    private ImageButton addSlideButton;

    /**
     * Supplies the presentation model, the mediator and the manager used throughout. It must be
     * set before initViews runs, and dispose sets it to null.
     */
    private PresentationView host;

    // 为true时不改变大纲的显示状态
    public boolean suspended = false;

    /**
     * Set only through setCallback of the DESK scroll interface. notifyScrollOffset and
     * notifyScrollParamChanged do nothing while it is null, so on other builds no scroll events go
     * out.
     */
    private IYozoApplication.AppScrollCallback scrollCallback;

    //<editor-fold desc="MiniPad备注视图">
    private RelativeLayout miniPadNoteView;
    /**
     * Created once in initMiniPadNoteView inside miniPadNoteView, below the close button. Losing
     * focus saves its trimmed text as the note.
     */
    private EditTextNoEmoji miniPadNoteEditText;
    /**
     * Sits at the top end of the mini-pad panel. onClick handles a click on it by saving, hiding
     * the panel and re-laying the slide area.
     */
    private ImageView miniPadNoteCloseButton;
    //</editor-fold>

    private IYozoApplication.AppScrollInterface outlineScrollInterface;

    //<editor-fold desc="备注相关">
    // NoteEvn
    private NoteEvn noteEvn;
    // 备注提示按钮
    private View noteHintButton;
    /**
     * Phone-only note dialog, rebuilt by createNoteDialog on every showNoteDialog call. The close
     * and delete paths in onClick, and rebuildLayout, set it to null after dismissing it.
     */
    private Dialog noteDialog;
    /**
     * Found inside the current dialog's layout each time createNoteDialog runs, so it always
     * refers to the latest dialog. refreshNoteHint writes the note text into it while the dialog
     * exists.
     */
    private EditText noteShowEditText;
    /**
     * Created once in initPadProNoteView and GONE until toggleNoteView shows it. Losing focus
     * saves its trimmed text through applyNoteText.
     */
    private EditTextNoEmoji padProNoteView;
    /**
     * The close buttons for the two orientations both live in the dialog layout. createNoteDialog
     * shows one and hides the other, and onClick handles both the same way.
     */
    private View noteCloseVerButton;
    private View noteCloseHorButton;
    /**
     * Dismisses the dialog and hands off to the manager's editNote. Unlike the close buttons, the
     * click leaves noteDialog to be cleared by the dismiss listener.
     */
    private ImageButton noteEditButton;
    /**
     * Deletes by hiding noteEvn's textSection and marking the note empty, then records an undo
     * step.
     */
    private ImageButton noteDeleteButton;
    //</editor-fold>

    // 大纲视图宽度
    public static int outlineWidth;
    // 新增幻灯片按钮的宽度
    public static int addSlideButtonWidth;
    /**
     * Size of the phone hint button; width and height are swapped in landscape. These are static
     * and shared, and loadDimensions overwrites them each time an instance is constructed.
     */
    public static int noteWidth;
    public static int noteHeight;

    /**
     * An empty or null string clears noteEvn.text, marks the note empty and hides the textSection
     * slide, without touching any text shape. Other text unhides the slide and finds or builds a
     * text shape. It then replaces the shape's whole text range with the new string, re-lays it
     * out and refreshes it.
     */
    private void applyNoteText(String str) {
        // Callers pass trimmed text, so whitespace-only input also has length 0 and takes the
        // hiding branch.
        int len = str == null ? 0 : str.length();
        Slide spg = noteEvn.textSection;
        EditableObject component = noteEvn.component;
        SlidePlaceholder holder = noteEvn.holder;
        if (len == 0) {
            noteEvn.text = null;
            noteEvn.empty = true;
            spg.setHidden2(true);
        } else {
            noteEvn.text = str;
            noteEvn.empty = false;
            spg.setHidden2(false);
            host.getPresentation().applyScheme();
            // A holder is built and bound to the presentation only when noteEvn has none.
            // findPlaceholder can still return null, which falls through to the creation branch
            // below.
            if (holder == null) {
                holder = new SlidePlaceholder();
                holder.setSlide2(spg);
                holder.bind(host.getPresentation(), spg);
                component = holder.findPlaceholder(12);
            }
            // Either the component from noteEvn or the one found above is reused. Only when both
            // are missing is a fresh text shape made and appended to the holder.
            if (component == null) {
                component = holder.createTextShape();
                holder.appendChild(component);
            }
            TextObject to = (TextObject) component.getObject();
            STWord e = to.getEWord();
            Document2 dc = e.getDocument();
            // The start and end offsets cover the shape's whole range, so replaceSelection swaps
            // all old note text for the new string in one call. It passes the attributes of the
            // leaf at the start offset, so the new text takes on that leaf's formatting.
            long ss = to.getRange().getStartOffset(dc);
            long se = to.getRange().getEndOffset(dc);
            e.replaceSelection(str, ss, se, dc.getLeaf(ss).getAttributes());
            // Layout runs before refresh so the component redraws with the new text already
            // measured.
            to.dolayout();
            component.refresh();
        }
    }

    /**
     * loadDimensions runs before initViews because initViews sizes the strip and the add button
     * from outlineWidth and addSlideButtonWidth. host must be assigned before initViews, which
     * reads the presentation and the mediator from it.
     */
    public OutlineView(Context ctx, PresentationView host) {
        super(ctx);
        // The interface is created only on DESK builds; elsewhere it is null, and
        // getOutlineScrollInterface returns null. A granularity of true selects the horizontal
        // axis. For example, a list 2000 px wide in a 600 px horizontal scroller scrolled to 300
        // reports range 2000, extent 600 and offset 300.
        outlineScrollInterface = SystemConfig.DESK ? new IYozoApplication.AppScrollInterface() {
            @Override
            public int getScrollRange(boolean granularity) {
                if (granularity) {
                    return outlineList.getWidth();
                }
                return outlineList.getHeight();
            }

            @Override
            public int getThumbExtent(boolean granularity) {
                if (granularity) {
                    return horizontalScroll.getWidth();
                }
                return verticalScroll.getHeight();
            }

            @Override
            public int getScrollOffset(boolean granularity) {
                if (granularity) {
                    return horizontalScroll.getScrollX();
                }
                return verticalScroll.getScrollY();
            }

            @Override
            public void scrollTo(int x, int y) {
                horizontalScroll.scrollTo(x, horizontalScroll.getScrollY());
                verticalScroll.scrollTo(verticalScroll.getScrollX(), y);
            }

            @Override
            public void setCallback(IYozoApplication.AppScrollCallback callback) {
                // A null callback throws NullPointerException here. Otherwise the new callback is
                // told at once that both axes changed, so it can read the starting values.
                scrollCallback = Objects.requireNonNull(callback, "不提供这个参数我很难办的。");
                scrollCallback.onAppScrollParamChanged(this, true, true);
            }
        } : null;
        // 初始化相关资源配置文件
        loadDimensions();
        this.host = host;
        // 初始化界面各个组件
        initViews(ctx);
    }

    /**
     * Builds every child view once. Both scrollers are made here, but only the one for the current
     * orientation holds outlineList; rebuildLayout moves the list between them later.
     */
    private void initViews(Context ctx) {
        slideView = new SlideView(ctx, (CellChange) host.getMediator());
        slideView.setId(R.id.a0000_pg_slide_view_id);
        slideContainer = new FrameLayout(ctx);
        slideContainer.setId(R.id.a0000_view_id_pg_slide_container);
        verticalScroll = (Scroll) inflate(getContext(), R.layout.yozo_office_pg_outline_scroll, null);
        horizontalScroll = (HScroll) inflate(getContext(), R.layout.yozo_office_pg_outline_hscroll, null);
        horizontalScroll.setBackgroundResource(R.drawable.yozo_ui_pg_outline_scroll_view_background_ver);
        verticalScroll.setBackgroundResource(R.drawable.yozo_ui_pg_outline_scroll_view_background_hor);
        verticalScroll.setId(R.id.pg_outline_ver_scroller_view_id);
        horizontalScroll.setId(R.id.pg_outline_hor_scroller_view_id);
        outlineList = new SlideOutlineView(ctx, host.getPresentation());

        verticalScroll.setNormalView(this);
        horizontalScroll.setNormalView(this);
        outlineContainer = new RelativeLayout(ctx);
        // Clicks on the container go to onClick. onClick always deselects everything and closes
        // the copy-paste popup, even for a view that matches none of its branches.
        outlineContainer.setOnClickListener(this);
        outlineContainer.setId(R.id.a0000_pg_outline_view_id);
        addSlideButton = new ImageButton(ctx);
        addSlideButton.setImageResource(R.drawable.yozo_ui_icon_pg_add_slide);
        addSlideButton.setScaleType(ImageView.ScaleType.CENTER);
        addSlideButton.setId(R.id.a0000_pg_add_slide_button_id);
        addSlideButton.setOnClickListener(this);
        // On DESK builds without MINI_PAD the scroll bars are hidden. Every layout change of the
        // container then reports new range and extent values to the scroll callback.
        if (SystemConfig.DESK && !SystemConfig.MINI_PAD) {
            verticalScroll.setVerticalScrollBarEnabled(false);
            horizontalScroll.setHorizontalScrollBarEnabled(false);
            outlineContainer.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    notifyScrollParamChanged();
                }
            });
        }
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT in these layout params, so the slide view
        // fills its container.
        slideContainer.addView(slideView, -1, -1);
        RelativeLayout.LayoutParams lparam;
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            addSlideButton.setBackgroundResource(R.drawable.yozo_ui_pg_outline_add_button_background_ver);
            // 横屏时大纲纵向排列
            verticalScroll.addView(outlineList);
            outlineList.setOrientation(LinearLayout.VERTICAL);

            // 新增幻灯片按钮位于大纲底部
            RelativeLayout.LayoutParams param =
                    new RelativeLayout.LayoutParams(-1, addSlideButtonWidth);
            param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            outlineContainer.addView(addSlideButton, param);

            // 滚动区域位于新增幻灯片按钮上方
            param = new RelativeLayout.LayoutParams(outlineWidth, -2);
            param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            param.addRule(RelativeLayout.ABOVE, R.id.a0000_pg_add_slide_button_id);
            param.setMargins(0, MeasureUtil.dpToPx(getContext(), 8), 0, 0);
            outlineContainer.addView(verticalScroll, param);
            // The container is outlineWidth wide and full height. It has no position rule, so it
            // sits at the top-left.
            addView(outlineContainer, outlineWidth, -1);

            // 幻灯片区域位于大纲右侧
            lparam = new RelativeLayout.LayoutParams(-2, -1);
            lparam.addRule(ALIGN_PARENT_RIGHT);
            lparam.addRule(RIGHT_OF, R.id.a0000_pg_outline_view_id);
        } else {
            addSlideButton.setBackgroundResource(R.drawable.yozo_ui_pg_outline_add_button_background_hor);
            // 竖屏时大纲横向排列
            horizontalScroll.addView(outlineList);
            outlineList.setOrientation(LinearLayout.HORIZONTAL);
            // 新增幻灯片按钮位于大纲右侧
            RelativeLayout.LayoutParams param =
                    new RelativeLayout.LayoutParams(addSlideButtonWidth, -1);
            param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            outlineContainer.addView(addSlideButton, param);
            // In portrait the scroller is one thumbnail row high (itemHeight) and fills the width
            // left of the add button.
            RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(-2, SlideOutlineView.itemHeight);
            param2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            param2.addRule(LEFT_OF, R.id.a0000_pg_add_slide_button_id);
            outlineContainer.addView(horizontalScroll, param2);
            // 大纲位于底部
            RelativeLayout.LayoutParams p4 = new RelativeLayout.LayoutParams(-1, SlideOutlineView.itemHeight);
            p4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            addView(outlineContainer, p4);
            // 幻灯片区域位于大纲上方
            lparam = new RelativeLayout.LayoutParams(-1, -1);
            lparam.addRule(ABOVE, R.id.a0000_pg_outline_view_id);
        }
        // With alignWithParent, RelativeLayout anchors to the parent when the outline container is
        // GONE, so the slide area takes over the strip's space when it is hidden.
        lparam.alignWithParent = true;
        addView(slideContainer, lparam);
        // 显示备注相关视图
        refreshNoteView();
    }

    /**
     * Places the phone hint button beside the thumbnail selected by noteEvn.mode, minus the
     * current scroll. In landscape, with mode 2, itemHeight 120, noteWidth 40 and scrollY 50,
     * topMargin = 240 + 40 - 50 = 230. In portrait, with mode 3, outlineWidth 160, noteWidth 40
     * and scrollX 100, leftMargin = 480 + 60 - 100 = 380.
     */
    private void updateNoteHintLayout() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) noteHintButton.getLayoutParams();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            noteHintButton.setBackgroundResource(R.drawable.yozo_ui_icon_pg_note_hint_ver);
            params.width = noteHeight;
            params.height = noteWidth;
            params.addRule(RelativeLayout.RIGHT_OF, R.id.a0000_pg_outline_view_id);
            // The params object is reused across orientation changes. addRule with anchor 0
            // removes the rule the other orientation set, so RIGHT_OF and ABOVE never both apply.
            params.addRule(RelativeLayout.ABOVE, 0);
            params.topMargin = noteEvn.mode * SlideOutlineView.itemHeight
                    + (SlideOutlineView.itemHeight - noteWidth) / 2 - verticalScroll.getScrollY();
            params.leftMargin = 0;
        } else {
            noteHintButton.setBackgroundResource(R.drawable.yozo_ui_icon_pg_note_hint_hor);
            params.width = noteWidth;
            params.height = noteHeight;
            params.addRule(RelativeLayout.RIGHT_OF, 0);
            params.addRule(RelativeLayout.ABOVE, R.id.a0000_pg_outline_view_id);
            params.topMargin = 0;
            params.leftMargin = noteEvn.mode * outlineWidth + (outlineWidth - noteWidth) / 2
                    - horizontalScroll.getScrollX();
        }
        // Setting the params again, even though they were changed in place, asks for a new layout
        // pass.
        noteHintButton.setLayoutParams(params);
    }

    /**
     * The first matching flag wins: PHONE, then DESK without MINI_PAD, then MINI_PAD, then a
     * default. Only MINI_PAD picks the width by orientation, and that choice holds until
     * updateDimensions runs. The note hint sizes are the same on every build.
     */
    private void loadDimensions() {
        Resources resources = getContext().getResources();
        if (SystemConfig.PHONE) {
            outlineWidth = resources.getDimensionPixelSize(R.dimen.yozo_ui_pg_outline_width);
            addSlideButtonWidth = resources.getDimensionPixelSize(R.dimen.yozo_ui_pg_outline_add_slide_button_width);
        } else if (SystemConfig.DESK && !SystemConfig.MINI_PAD) {
            outlineWidth = resources.getDimensionPixelSize(R.dimen.yozo_ui_pg_outline_width_pad_pro);
            addSlideButtonWidth = resources.getDimensionPixelSize(R.dimen.yozo_ui_pg_outline_add_slide_button_width_pad_pro);
        } else if (SystemConfig.MINI_PAD) {
            if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                outlineWidth = resources.getDimensionPixelSize(R.dimen.yozo_ui_pg_outline_width_mini_pad);
            } else {
                outlineWidth = resources.getDimensionPixelSize(R.dimen.yozo_ui_pg_outline_width_portrait_mini_pad);
            }
            addSlideButtonWidth = resources.getDimensionPixelSize(R.dimen.yozo_ui_pg_outline_add_slide_button_width_mini_pad);
        } else {
            outlineWidth = resources.getDimensionPixelSize(R.dimen.a0000_pg_outline_width);
            addSlideButtonWidth = resources.getDimensionPixelSize(R.dimen.a0000_pg_slide_button_width);
        }
        noteWidth = resources.getDimensionPixelSize(R.dimen.yozo_ui_pg_outline_note_width);
        noteHeight = resources.getDimensionPixelSize(R.dimen.yozo_ui_pg_outline_note_height);
    }

    /**
     * A new NoteEvn replaces the old one on every call, so its text, empty and showing state come
     * only from the reload in refreshOutline(true) at the end. That reload happens on PHONE and
     * DESK builds.
     */
    private void refreshNoteView() {
        noteEvn = new NoteEvn(host.getPresentation());
        if (SystemConfig.PHONE) {
            // The hint button is created once and stays GONE until refreshOutline finds a note.
            // Later calls only reset its background and position.
            if (noteHintButton == null) {
                // 手机上用按钮提示当前幻灯片有备注
                noteHintButton = new Button(getContext());
                noteHintButton.setOnClickListener(this);
                noteHintButton.setVisibility(View.GONE);
            }
            RelativeLayout.LayoutParams params;
            if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                noteHintButton.setBackgroundResource(R.drawable.yozo_ui_icon_pg_note_hint_ver);
                params = new RelativeLayout.LayoutParams(noteHeight, noteWidth);
                params.addRule(RelativeLayout.RIGHT_OF, R.id.a0000_pg_outline_view_id);
            } else {
                noteHintButton.setBackgroundResource(R.drawable.yozo_ui_icon_pg_note_hint_hor);
                params = new RelativeLayout.LayoutParams(noteWidth, noteHeight);
                params.addRule(RelativeLayout.ABOVE, R.id.a0000_pg_outline_view_id);
            }
            // The button is added only the first time. After that, fresh params replace the old
            // ones, which drops the margins from updateNoteHintLayout until refreshOutline(true)
            // calls it again for a visible button.
            if (noteHintButton.getParent() == null) {
                addView(noteHintButton, params);
            } else {
                noteHintButton.setLayoutParams(params);
            }
        } else if (SystemConfig.DESK && !SystemConfig.MINI_PAD) {
            // 平板中“新增幻灯片”按钮的设置
            addSlideButton.setImageResource(R.drawable.yozo_ui_icon_pg_add_slide_pad_pro);
            addSlideButton.setBackgroundColor(ContextCompat.getColor(getContext(),
                    R.color.yozo_office_pg_outline_new_slide_btn_bg_color));
            initPadProNoteView();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -1);
            // 幻灯片区域位于大纲右侧
            params.addRule(RelativeLayout.RIGHT_OF, R.id.a0000_pg_outline_view_id);
            // VISIBLE anchors the slide area LEFT_OF the note editor, and GONE anchors it to the
            // parent's right edge. INVISIBLE adds neither rule, so the slide area just wraps its
            // content right of the strip.
            if (padProNoteView.getVisibility() != View.VISIBLE) {
                if (padProNoteView.getVisibility() == View.GONE) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
            } else {
                // 备注视图显示时，幻灯片区域位于其左侧
                int id = R.id.yozo_pg_outline_note_view_pad_pro_id;
                params.addRule(RelativeLayout.LEFT_OF, id);
            }
            slideContainer.setLayoutParams(params);
        } else if (SystemConfig.MINI_PAD) {
            addSlideButton.setImageResource(R.drawable.yozo_ui_icon_pg_add_slide_pad_pro);
            addSlideButton.setBackgroundColor(ContextCompat.getColor(getContext(),
                    R.color.yozo_office_pg_outline_new_slide_btn_bg_color));

            initMiniPadNoteView();
            RelativeLayout.LayoutParams pa;
            // In mini-pad portrait the slide area fills the width above the note panel when it is
            // VISIBLE, which itself sits above the strip. When the panel is GONE the slide area
            // sits directly above the strip. Landscape follows the same three cases as the DESK
            // branch.
            if (getContext().getResources().getConfiguration().orientation
                    != Configuration.ORIENTATION_LANDSCAPE) {
                pa = new RelativeLayout.LayoutParams(-1, -1);
                if (miniPadNoteView.getVisibility() == View.VISIBLE) {
                    pa.addRule(RelativeLayout.ABOVE, R.id.yozo_pg_outline_note_view_mini_pad_id);
                } else if (miniPadNoteView.getVisibility() == View.GONE) {
                    pa.addRule(RelativeLayout.ABOVE, R.id.a0000_pg_outline_view_id);
                }
            } else {
                pa = new RelativeLayout.LayoutParams(-2, -1);
                pa.addRule(RelativeLayout.RIGHT_OF, R.id.a0000_pg_outline_view_id);

                if (miniPadNoteView.getVisibility() != View.VISIBLE) {
                    if (miniPadNoteView.getVisibility() == View.GONE) {
                        pa.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    }
                } else {
                    // 备注视图显示时，幻灯片区域位于其左侧
                    int id = R.id.yozo_pg_outline_note_view_mini_pad_id;
                    pa.addRule(RelativeLayout.LEFT_OF, id);
                }
            }
            slideContainer.setLayoutParams(pa);
        }
        // This runs after the note views are laid out, so showing reflects their current
        // visibility or the dialog state.
        noteEvn.showing = isNoteViewShowing();
        refreshOutline(true);
    }

    /** Whether this device's note editor (pad view, mini-pad view or phone dialog) is on screen. */
    private boolean isNoteViewShowing() {
        if (SystemConfig.DESK && !SystemConfig.MINI_PAD) {
            return padProNoteView != null && padProNoteView.getVisibility() == View.VISIBLE;
        } else if (SystemConfig.MINI_PAD) {
            return miniPadNoteView != null && miniPadNoteView.getVisibility() == View.VISIBLE;
        }
        return noteDialog != null && noteDialog.isShowing();
    }

    /** Ends the typing in the note editor, keeping what was typed (as clearNoteViewFocus). */
    public void cancelEditing() {
        // choice: cancelling the note edit keeps the text, since losing the focus saves it
        hideSoftKeyboard();
    }

    /** Takes the focus off the note editor; onFocusChange then saves the note. */
    public void clearNoteViewFocus() {
        if (padProNoteView != null && padProNoteView.getVisibility() == View.VISIBLE) {
            padProNoteView.clearFocus();
        } else if (miniPadNoteEditText != null && miniPadNoteView != null && miniPadNoteView.getVisibility() == VISIBLE) {
            miniPadNoteEditText.clearFocus();
        }
    }

    /* 刷新备注提示的显示状态 */
    protected void refreshNoteHint() {
        if (noteEvn.empty) {
            if (noteDialog != null) {
                noteDialog.dismiss();
                noteDialog = null;
                noteHintButton.setVisibility(View.GONE);
            }
        } else if (noteDialog != null) {
            noteShowEditText.setText(noteEvn.text);
        } else if (noteHintButton.getVisibility() == View.GONE) {
            noteHintButton.setVisibility(View.VISIBLE);
            updateNoteHintLayout();
        }
    }

    /**
     * Events from any view other than the two scrollers are ignored. The vertical scroller reports
     * the vertical axis, and the horizontal one the horizontal axis.
     */
    public void onScrollChanged(View ref, int x, int y, int oldx, int oldy) {
        boolean horizontal;
        if (ref == verticalScroll) {
            horizontal = false;
        } else if (ref == horizontalScroll) {
            horizontal = true;
        } else {
            return;
        }
        notifyScrollOffset(horizontal);
    }


    /**
     * On PHONE, shown=true reloads the note and shows or hides the hint, and an empty note or zero
     * slides hides it and returns before layout. shown=false only repositions a button that is
     * already visible. DESK builds reload and push the text into the editor whatever shown is, and
     * other builds do nothing.
     */
    public void refreshOutline(boolean shown) {
        if (SystemConfig.PHONE) {
            if (shown) {
                noteEvn.load();
                if (noteEvn.empty || host.getPresentation().getSlideCount() == 0) {
                    noteHintButton.setVisibility(View.GONE);
                    return;
                } else if (noteHintButton.getVisibility() == View.GONE) {
                    noteHintButton.setVisibility(View.VISIBLE);
                }
            } else {
                if (noteHintButton.getVisibility() != View.VISIBLE) {
                    return;
                }
            }
            updateNoteHintLayout();
        } else if (SystemConfig.DESK) {
            noteEvn.load();
            refreshNoteText();
        }
    }

    // 横竖屏切换后重新布局大纲和幻灯片区域
    public void rebuildLayout() {
        // All three containers are emptied first because addView throws IllegalStateException for
        // a child that still has a parent, and outlineList and the scrollers are re-added below.
        outlineContainer.removeAllViews();
        verticalScroll.removeAllViews();
        horizontalScroll.removeAllViews();
        RelativeLayout.LayoutParams slideParam;
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            addSlideButton.setBackgroundResource(R.drawable.yozo_ui_pg_outline_add_button_background_ver);
            // This follows the same placement as initViews, with two differences: an explicit
            // ALIGN_PARENT_LEFT for the strip, and a wrap-height slide area pinned to the top in
            // portrait. It uses whatever outlineWidth holds; on MINI_PAD only updateDimensions
            // changes that value after construction.
            verticalScroll.addView(outlineList);
            outlineList.setOrientation(LinearLayout.VERTICAL);

            RelativeLayout.LayoutParams param;

            param = new RelativeLayout.LayoutParams(-1, addSlideButtonWidth);
            param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            outlineContainer.addView(addSlideButton, param);

            param = new RelativeLayout.LayoutParams(outlineWidth, -2);
            param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            param.addRule(RelativeLayout.ABOVE, R.id.a0000_pg_add_slide_button_id);
            param.setMargins(0, MeasureUtil.dpToPx(getContext(), 8), 0, 0);
            outlineContainer.addView(verticalScroll, param);
            param = new RelativeLayout.LayoutParams(outlineWidth, -1);
            param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // The container may be detached by setOutlineEnabled or getPGOutlineView. If so it is
            // added back; otherwise only its params are replaced.
            if (outlineContainer.getParent() == null) {
                addView(outlineContainer, param);
            } else {
                outlineContainer.setLayoutParams(param);
            }
            slideParam = new RelativeLayout.LayoutParams(-2, -1);
            slideParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            slideParam.addRule(RelativeLayout.RIGHT_OF, R.id.a0000_pg_outline_view_id);
        } else {
            addSlideButton.setBackgroundResource(R.drawable.yozo_ui_pg_outline_add_button_background_hor);
            horizontalScroll.addView(outlineList);
            outlineList.setOrientation(LinearLayout.HORIZONTAL);

            RelativeLayout.LayoutParams param =
                    new RelativeLayout.LayoutParams(addSlideButtonWidth, -1);
            param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            outlineContainer.addView(addSlideButton, param);
            RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(-2, SlideOutlineView.itemHeight);
            param2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            param2.addRule(LEFT_OF, R.id.a0000_pg_add_slide_button_id);
            outlineContainer.addView(horizontalScroll, param2);
            RelativeLayout.LayoutParams p4 = new RelativeLayout.LayoutParams(-1, SlideOutlineView.itemHeight);
            p4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            if (outlineContainer.getParent() == null) {
                addView(outlineContainer, p4);
            } else {
                outlineContainer.setLayoutParams(p4);
            }
            slideParam = new RelativeLayout.LayoutParams(-1, -2);
            slideParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            slideParam.addRule(RelativeLayout.ABOVE, R.id.a0000_pg_outline_view_id);
        }
        slideContainer.setLayoutParams(slideParam);
        // The list is scrolled back to the current slide, and the strip is forced VISIBLE even if
        // setOutlineVisible had hidden it.
        outlineList.scrollToCurrentSlide();
        outlineContainer.setVisibility(VISIBLE);

        // refreshNoteView recreates noteEvn and re-anchors the note views for the new orientation.
        // An open phone dialog is then closed because its window position was computed for the old
        // orientation.
        refreshNoteView();
        if (noteDialog != null && noteDialog.isShowing()) {
            noteDialog.dismiss();
            noteDialog = null;
        }


    }

    /**
     * Does nothing unless SystemConfig.SHOWOUTLINE is set. true removes the container, and false
     * adds it back only when it is not already a child of this view.
     */
    public void setOutlineEnabled(boolean enabled) {
        if (!SystemConfig.SHOWOUTLINE) return;
        if (enabled) {
            removeView(outlineContainer);
        } else {
            if (outlineContainer.getParent() != this) {
                addView(outlineContainer);
                return;
            }
        }
    }

    /**
     * The slide view and the list get their own dispose and release calls before their references
     * are dropped. Both scrollers are emptied, and finally every child is removed from this view.
     */
    public void dispose() {
        if (slideView != null) {
            slideView.dispose();
            slideView = null;
        }
        if (outlineList != null) {
            outlineList.release();
            outlineList = null;
        }
        if (verticalScroll != null) {
            verticalScroll.removeAllViews();
            verticalScroll = null;
        }
        if (horizontalScroll != null) {
            horizontalScroll.removeAllViews();
            horizontalScroll = null;
        }
        host = null;
        removeAllViews();
    }

    /**
     * Ignored while suspended. The check compares the container's VISIBLE state with the request,
     * so INVISIBLE counts as hidden. Hiding also hides the hint button and pins the slide area to
     * the parent edge the strip occupied.
     */
    public void setOutlineVisible(boolean visible) {
        if (suspended) {
            return;
        }

        RelativeLayout.LayoutParams param;
        // 显示状态发生了改变
        if (outlineContainer.getVisibility() == View.VISIBLE != visible) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                param = new RelativeLayout.LayoutParams(-2, -1);
                param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                if (visible) {
                    outlineContainer.setVisibility(View.VISIBLE);
                    param.addRule(RelativeLayout.RIGHT_OF, R.id.a0000_pg_outline_view_id);
                } else {
                    outlineContainer.setVisibility(View.GONE);
                    noteHintButton.setVisibility(View.GONE);
                    param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                }
            } else {
                param = new RelativeLayout.LayoutParams(-1, -2);
                param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                if (visible) {
                    outlineContainer.setVisibility(View.VISIBLE);
                    param.addRule(RelativeLayout.ABOVE, R.id.a0000_pg_outline_view_id);
                } else {
                    outlineContainer.setVisibility(View.GONE);
                    noteHintButton.setVisibility(View.GONE);
                    param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }
            }
            slideContainer.setLayoutParams(param);
        }

    }

    /**
     * Builds a new dialog from the application context each time. onShow hides the hint and marks
     * the note as showing. onDismiss clears showing and, when the note is not empty, shows the
     * hint again and drops the reference.
     */
    public void createNoteDialog() {
        int margin = MeasureUtil.dpToPx(getContext(), 10);
        int thin = MeasureUtil.dpToPx(getContext(), 3);
        int mid = MeasureUtil.dpToPx(getContext(), 7);
        int orientation = getContext().getResources().getConfiguration().orientation;
        /* 创建备注对话框 */
        View contentView = View.inflate(getContext(), R.layout.yozo_ui_pg_page_note_phone, null);
        Context wrap = MainApp.getInstance().getContext();
        noteDialog = new Dialog(wrap, R.style._no_title_transparent_dialog_nofullscreen);
        noteDialog.setContentView(contentView);
        noteDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            /* 对话框显示时隐藏备注提示按钮 */
            public void onShow(DialogInterface dialog) {
                noteHintButton.setVisibility(View.GONE);
                noteEvn.showing = true;
            }
        });
        noteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                noteEvn.showing = false;
                if (!noteEvn.empty) {
                    noteHintButton.setVisibility(View.VISIBLE);
                    if (noteDialog != null) {
                        noteDialog = null;
                    }
                }
            }
        });
        noteCloseHorButton = noteDialog.findViewById(R.id.yozo_ui_pg_note_close_note_hor);
        noteCloseHorButton.setOnClickListener(this);
        noteCloseVerButton = noteDialog.findViewById(R.id.yozo_ui_pg_note_close_note_ver);
        noteCloseVerButton.setOnClickListener(this);
        noteShowEditText = (EditText) noteDialog.findViewById(R.id.yozo_ui_pg_note_body_show_note);
        noteShowEditText.setText(noteEvn.text);
        noteEditButton = (ImageButton) noteDialog.findViewById(R.id.yozo_ui_pg_note_body_edit_note);
        noteEditButton.setOnClickListener(this);
        noteDeleteButton = (ImageButton) noteDialog.findViewById(R.id.yozo_ui_pg_note_body_delete_note);
        noteDeleteButton.setOnClickListener(this);
        View noteBody = noteDialog.findViewById(R.id.yozo_ui_pg_note_body);
        // This looks up the same id as noteShowEditText, so both names refer to one view.
        EditText editNote = (EditText) noteDialog.findViewById(R.id.yozo_ui_pg_note_body_show_note);


        /* 大纲容器在屏幕上的位置 */
        int location[] = new int[2];
        // The container's screen position supplies the dialog's y in landscape, so the dialog's
        // top lines up with the strip.
        outlineContainer.getLocationOnScreen(location);
        /* 根据屏幕方向调整对话框窗口的位置和大小 */
        WindowManager.LayoutParams params = noteDialog.getWindow().getAttributes();
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // In landscape the window sits right of the strip, with x = outlineWidth, the strip's
        // height, and width = text body width plus 12 dp (bytes). In portrait it spans the width,
        // anchored at bottom-left, with y lifted by the strip's height; a 200 px strip puts the
        // dialog's bottom 200 px above the screen bottom.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            noteCloseHorButton.setVisibility(View.GONE);
            noteCloseVerButton.setVisibility(View.VISIBLE);
            noteBody.setBackgroundResource(R.drawable.yozo_ui_pg_outline_scroll_view_background_hor);
            int textHeight = getResources().getDimensionPixelSize(R.dimen.yozo_ui_pg_note_page_text_height);
            int bytes = MeasureUtil.dpToPx(getContext(), 12);
            RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) noteBody.getLayoutParams();
            textParams.width = textHeight;
            textParams.height = -1;
            noteBody.setLayoutParams(textParams);
            noteBody.setPadding(thin, thin, thin, mid);
            editNote.setPadding(margin, margin, margin, 0);
            params.width = textHeight + bytes;
            params.height = outlineContainer.getHeight();
            params.x = outlineWidth;
            params.y = location[1];
            params.gravity = Gravity.LEFT | Gravity.TOP;
        } else {
            noteCloseHorButton.setVisibility(View.VISIBLE);
            noteCloseVerButton.setVisibility(View.GONE);
            noteBody.setBackgroundResource(R.drawable.yozo_ui_pg_outline_scroll_view_background_ver);
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.x = 0;
            params.y = outlineContainer.getHeight() + 0;
            params.gravity = Gravity.LEFT | Gravity.BOTTOM;
        }
        noteDialog.getWindow().setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        host.getMediator().deSelectAll();
        CopyPasteDialog.closeCopyPasteInstance();
        if (v == addSlideButton) {
            host.getManager().addSlide(0, false);
        } else if (v == noteHintButton) {
            showNoteDialog();
        } else if (v == this.noteCloseHorButton) {
            noteDialog.dismiss();
            noteDialog = null;
            noteHintButton.setVisibility(View.VISIBLE);
        } else if (v == this.noteCloseVerButton) {
            noteDialog.dismiss();
            noteDialog = null;
            noteHintButton.setVisibility(View.VISIBLE);
        } else if (v == noteEditButton) {
            noteDialog.dismiss();
            host.getManager().editNote();
        } else if (v == noteDeleteButton) {
            noteEvn.textSection.setHidden2(true);
            noteEvn.empty = true;
            noteDialog.dismiss();
            noteDialog = null;
            MainApp.getInstance().updateUndo(true);
        } else if (v == miniPadNoteCloseButton) {
            hideSoftKeyboard();
            hideNoteView();
            refreshNoteView();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v == padProNoteView) {
            if (!hasFocus) {
                String trim = padProNoteView.getText().toString().trim();
                applyNoteText(trim);
                MainApp.getInstance().updateUndo(true);
            }
        } else if (v == miniPadNoteEditText) {
            if (hasFocus) {
                miniPadNoteEditText.setGravity(Gravity.TOP);
            } else {
                String trim = miniPadNoteEditText.getText().toString().trim();
                applyNoteText(trim);
                MainApp.getInstance().updateUndo(true);
                YozoApplication.getInstance().performActionFromApplication(562, noteEvn.empty);
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space, so the scroller anchored beside it
     * keeps its size and position.
     */
    public void setAddButtonState(boolean enabled) {
        addSlideButton.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }


    /**
     * Any open dialog is dismissed first. A new one is built each time so its window follows the
     * current orientation and strip position.
     */
    public void showNoteDialog() {
        if (noteDialog != null) {
            noteDialog.dismiss();
            noteDialog = null;
        }
        createNoteDialog();
        noteDialog.show();
    }

    /**
     * true reports only the horizontal axis and false only the vertical one, matching the scroller
     * that moved.
     */
    public void notifyScrollOffset(boolean horizontal) {
        if (scrollCallback != null) {
            scrollCallback.onAppScrollOffsetChanged(outlineScrollInterface, horizontal, !horizontal);
        }
    }

    /**
     * Both axes are reported because a layout change can alter range and extent in either
     * direction.
     */
    public void notifyScrollParamChanged() {
        if (scrollCallback != null) {
            scrollCallback.onAppScrollParamChanged(outlineScrollInterface, true, true);
        }
    }

    /**
     * Creates the side editor once and keeps it GONE until toggled. Every call reloads its text
     * and re-anchors it at the parent's end with the fixed width and full height.
     */
    public void initPadProNoteView() {
        int wd = getResources().getDimensionPixelSize(R.dimen.yozo_ui_pg_outline_note_view_width_pad_pro);
        int padding = MeasureUtil.dpToPx(getContext(), 10);
        if (padProNoteView == null) {
            padProNoteView = new EditTextNoEmoji(getContext());
            padProNoteView.setId(R.id.yozo_pg_outline_note_view_pad_pro_id);
            padProNoteView.setTextSize(14f);
            padProNoteView.setBackgroundResource(
                    R.drawable.yozo_ui_pg_outline_note_view_background_pad_pro);
            padProNoteView.setPadding(padding, padding, padding, padding);
            padProNoteView.setGravity(Gravity.TOP);
            // 默认不显示
            padProNoteView.setVisibility(GONE);
            padProNoteView.setOnFocusChangeListener(this);
        }
        refreshNoteText();
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(wd, -1);
        p.addRule(RelativeLayout.ALIGN_PARENT_END);
        if (padProNoteView.getParent() == null) {
            addView(padProNoteView, p);
        } else {
            padProNoteView.setLayoutParams(p);
        }
    }

    /**
     * Creates the panel once, with the close button at the top end and the editor filling the
     * space below it. Each call reloads the text and re-anchors the panel: 140 dp tall above the
     * strip in portrait, or 140 dp wide at the parent's end in landscape.
     */
    public void initMiniPadNoteView() {
        int paddingSize = MeasureUtil.dpToPx(getContext(), 10);
        int noteViewSize = MeasureUtil.dpToPx(getContext(), 140);
        if (miniPadNoteView == null) {
            miniPadNoteView = new RelativeLayout(getContext());
            miniPadNoteView.setId(R.id.yozo_pg_outline_note_view_mini_pad_id);
            miniPadNoteView.setBackgroundResource(R.drawable.yozo_ui_pg_outline_note_view_background_pad_pro);
            // 默认不显示
            miniPadNoteView.setVisibility(GONE);

            miniPadNoteCloseButton = new ImageView(getContext());
            miniPadNoteCloseButton.setId(R.id.yozo_pg_outline_note_view_close_mini_pad_id);
            miniPadNoteCloseButton.setImageResource(R.drawable.yozo_ui_icon_mini_pad_note_view_close);
            miniPadNoteCloseButton.setBackgroundResource(R.drawable.yozo_ui_mini_pad_note_view_close_selector);
            miniPadNoteCloseButton.setScaleType(ImageView.ScaleType.CENTER);
            miniPadNoteCloseButton.setOnClickListener(this);
            // The padding is one fifth of 10 dp in pixels, using integer division. At a density of
            // 3, that is 30 / 5 = 6 px on each side.
            miniPadNoteCloseButton.setPadding(paddingSize / 5
                    , paddingSize / 5, paddingSize / 5, paddingSize / 5);
            RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(-2, -2);
            p1.setMargins(0, paddingSize / 2, paddingSize / 2, 0);
            p1.addRule(RelativeLayout.ALIGN_PARENT_END);
            p1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            miniPadNoteView.addView(miniPadNoteCloseButton, p1);

            miniPadNoteEditText = new EditTextNoEmoji(getContext());
            miniPadNoteEditText.setTextSize(14);
            miniPadNoteEditText.setBackgroundResource(0);
            miniPadNoteEditText.setGravity(Gravity.TOP);
            miniPadNoteEditText.setOnFocusChangeListener(this);
            RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(-1, -1);
            p2.addRule(RelativeLayout.BELOW, miniPadNoteCloseButton.getId());
            miniPadNoteView.addView(miniPadNoteEditText, p2);
        }

        RelativeLayout.LayoutParams p;
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            p = new RelativeLayout.LayoutParams(-1, noteViewSize);
            p.addRule(RelativeLayout.ABOVE, R.id.a0000_pg_outline_view_id);
        } else {
            p = new RelativeLayout.LayoutParams(noteViewSize, -1);
            p.addRule(RelativeLayout.ALIGN_PARENT_END);
        }

        refreshNoteText();
        if (miniPadNoteView.getParent() == null) {
            addView(miniPadNoteView, p);
        } else {
            miniPadNoteView.setLayoutParams(p);
        }
    }

    /**
     * Updates the static spacing and top-margin values for the current orientation, then rebuilds
     * the list's children so they take effect. MINI_PAD also resets outlineWidth and hides the
     * keyboard; other non-PHONE builds change nothing.
     */
    public void updateDimensions() {
        if (SystemConfig.PHONE) {
            if (getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE) {
                SlideOutlineView.itemSpacing =
                        getContext().getResources().
                                getDimensionPixelSize(R.dimen.yozo_ui_pg_outline_space_landscape);
                LayoutConfig.itemTopMargin = getContext().getResources().
                        getDimensionPixelSize(R.dimen.yozo_ui_pg_outline_item_top_margin_landscape);
            } else {
                SlideOutlineView.itemSpacing =
                        getContext().getResources().
                                getDimensionPixelSize(R.dimen.yozo_ui_pg_outline_space);
                LayoutConfig.itemTopMargin = getContext().getResources().
                        getDimensionPixelSize(R.dimen.yozo_ui_pg_outline_item_top_margin);
            }
            outlineList.rebuildChildren();
        } else if (SystemConfig.MINI_PAD) {
            if (getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE) {
                SlideOutlineView.itemSpacing = getResources().
                        getDimensionPixelSize(R.dimen.yozo_ui_pg_outline_space_landscape);
                LayoutConfig.itemTopMargin = 0;
                outlineWidth = getResources().
                        getDimensionPixelSize(R.dimen.yozo_ui_pg_outline_width_mini_pad);
            } else {
                SlideOutlineView.itemSpacing =
                        getResources().
                                getDimensionPixelSize(R.dimen.yozo_ui_pg_outline_space);
                LayoutConfig.itemTopMargin = getResources().
                        getDimensionPixelSize(R.dimen.yozo_ui_pg_outline_item_top_margin_mini_pad);
                outlineWidth = getResources().
                        getDimensionPixelSize(R.dimen.yozo_ui_pg_outline_width_portrait_mini_pad);
            }

            outlineList.rebuildChildren();
            hideSoftKeyboard();
        }

    }

    public HorizontalScrollView getHScroll() {
        return horizontalScroll;
    }

    public NoteEvn getNoteEvn() {
        return noteEvn;
    }

    public IYozoApplication.AppScrollInterface getOutlineScrollInterface() {
        return outlineScrollInterface;
    }

    public SlideOutlineView getOutlineView() {
        return outlineList;
    }

    /**
     * Returns the strip's thickness across the slide area: its width in landscape, one item height
     * in portrait.
     */
    public int getOutlineViewSize() {
        if (getContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            return outlineWidth;
        }
        return SlideOutlineView.itemHeight;
    }

    /**
     * Detaches the container from this view and strips the add button, leaving only the scroller
     * for the current orientation, and returns the container. removeAllViews also detaches the
     * scroller, which is why it can be added back right away.
     */
    public RelativeLayout getPGOutlineView() {
        outlineContainer.setVisibility(View.VISIBLE);
        removeView(outlineContainer);
        outlineContainer.removeAllViews();
        RelativeLayout.LayoutParams param;
        // 只保留滚动区域，不含新增幻灯片按钮
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            param = new RelativeLayout.LayoutParams(outlineWidth, -1);
            param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            param.setMargins(0, MeasureUtil.dpToPx(getContext(), 8), 0, 0);
            outlineContainer.addView(verticalScroll, param);
        } else {
            param = new RelativeLayout.LayoutParams(-2, SlideOutlineView.itemHeight);
            param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            outlineContainer.addView(horizontalScroll, param);
        }
        return outlineContainer;
    }

    public ScrollView getScroll() {
        return verticalScroll;
    }

    public SlideView getSlideView() {
        return slideView;
    }

    // 切换备注视图的显示状态
    public void toggleNoteView() {
        if (SystemConfig.DESK && !SystemConfig.MINI_PAD) {
            if (padProNoteView.getVisibility() == View.VISIBLE) {
                padProNoteView.setVisibility(View.GONE);
            } else if (padProNoteView.getVisibility() == View.GONE) {
                padProNoteView.setVisibility(View.VISIBLE);
            }
        } else if (SystemConfig.MINI_PAD) {
            if (miniPadNoteView.getVisibility() == View.VISIBLE) {
                miniPadNoteView.setVisibility(View.GONE);
            } else if (miniPadNoteView.getVisibility() == View.GONE) {
                miniPadNoteView.setVisibility(View.VISIBLE);
            }
        }
        refreshNoteView();
    }

    /**
     * Full-screen mode (EVENT_PG_IS_ENTER_FULL_SCREEN_MODE): the slide area alone fills the view,
     * as when the show plays; the outline strip and the note views are hidden.
     */
    public void showPlayView() {
        // choice: full screen in the edit view is the slide area without the outline and the notes
        hideSoftKeyboard();
        setOutlineVisible(false);
        hideNoteView();
    }

    /**
     * Only the DESK and MINI_PAD panels are hidden here; on PHONE the showing flag comes from the
     * dialog state. The null check covers calls made before noteEvn exists.
     */
    public void hideNoteView() {
        if (SystemConfig.DESK && !SystemConfig.MINI_PAD) {
            padProNoteView.setVisibility(View.GONE);
        } else if (SystemConfig.MINI_PAD) {
            miniPadNoteView.setVisibility(GONE);
        }
        if (noteEvn != null) {
            noteEvn.showing = isNoteViewShowing();
        }
    }

    /**
     * Acts only on a visible panel. It asks the app to hide the soft input only when the editor
     * has focus, then clears focus, which triggers the save in onFocusChange.
     */
    public void hideSoftKeyboard() {
        if (padProNoteView != null && padProNoteView.getVisibility() == View.VISIBLE) {
            if (padProNoteView.isFocused()) {
                MainApp.getInstance().hideSoftInput();
            }
            padProNoteView.clearFocus();
        } else if (miniPadNoteView != null && miniPadNoteView.getVisibility() == VISIBLE) {
            if (miniPadNoteEditText.isFocused()) {
                MainApp.getInstance().hideSoftInput();
            }
            miniPadNoteEditText.clearFocus();
        }
    }

    /**
     * Returns early until the editor and noteEvn both exist. During refreshNoteView it runs once
     * before load() is called on the new noteEvn and again after load through
     * refreshOutline(true); the second call sets what the editor shows.
     */
    public void refreshNoteText() {
        if (SystemConfig.DESK && !SystemConfig.MINI_PAD) {
            if (padProNoteView == null || noteEvn == null) return;
            if (!noteEvn.empty) {
                padProNoteView.setText(noteEvn.text);
                // 光标移到文本末尾
                if (padProNoteView.getText() != null) {
                    padProNoteView.setSelection(padProNoteView.getText().length());
                }
            } else {
                // 没有备注时显示提示文字
                padProNoteView.setText(null);
                padProNoteView.setHint(getResources().getString(R.string.a0000_CLICK_TO_ADD_NOTES));
            }
        } else if (SystemConfig.MINI_PAD) {
            if (miniPadNoteView == null || noteEvn == null) return;
            if (!noteEvn.empty) {
                // A real note goes in with the cursor at its end and top gravity. An empty note
                // clears the text so the hint shows, centred.
                miniPadNoteEditText.setText(noteEvn.text);
                // 光标移到文本末尾
                if (miniPadNoteEditText.getText() != null) {
                    miniPadNoteEditText.setSelection(miniPadNoteEditText.getText().length());
                }
                miniPadNoteEditText.setGravity(Gravity.TOP);
            } else {
                // 没有备注时显示提示文字
                miniPadNoteEditText.setText(null);
                miniPadNoteEditText.setHint(getResources().getString(R.string.a0000_CLICK_TO_ADD_NOTES));
                miniPadNoteEditText.setGravity(Gravity.CENTER);
            }
            // The empty state is reported to the application instance after each refresh, matching
            // the report made when the mini-pad editor loses focus.
            YozoApplication.getInstance().performActionFromApplication(562, noteEvn.empty);
        }
    }


}
