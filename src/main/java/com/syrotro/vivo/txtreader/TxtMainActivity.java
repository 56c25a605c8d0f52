/*
 * Takes the file path and flags from the launching intent, waits until its container can have a
 * size, and reads and pages the file in the background with TxtModel. It then adds a PageTurnView
 * beneath any watermark layer. Side taps turn pages, and a centre tap, or Edit in the selection
 * menu, swaps in an editable TxtScrollView once, when editing is allowed. Copy, cut and select-all
 * act on the clipboard and the scroll view, subject to forbid_copyandCut. Back saves changed text
 * first, and finish always sets the result from fileStatus and the model's page count.
 */
package com.syrotro.vivo.txtreader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.syrotro.txtreader.PageTurnView;
import com.syrotro.txtreader.TextSelectDialog;
import com.syrotro.txtreader.TextSelectedInfo;
import com.syrotro.txtreader.TxtEventListener;
import com.syrotro.txtreader.TxtModel;
import com.syrotro.txtreader.TxtScrollView;

/**
 * The text reader's screen. It opens File_Path, pages the text one page at a time (PageTurnView),
 * and with Start_Type 1 lets it be edited in the scrolling view (TxtScrollView) and saved back.
 * Extras: File_Path, Start_Type (1 edit, 0 read only), WaterMarkText / WaterMarkSize /
 * WaterMarkColor, User_Name, forbid_copyandCut, forbid_screenshot. The result carries FileStatus
 * (1 saved, 0 unchanged) and PageCount.
 */
public class TxtMainActivity extends Activity implements TxtEventListener, TextSelectDialog.TextSelectActionInterface {

    private static final int FONT_SIZE_SP = 18;

    private FrameLayout container;
    private TxtModel txtModel;
    private PageTurnView pageTurnView;
    private TxtScrollView scrollView;
    private TextSelectDialog textSelectDialog;
    private String filePath;
    private boolean editable;
    private boolean forbidCopy;
    /**
     * Set only after readFile succeeds; a failed read leaves it false even though txtModel exists.
     */
    private boolean loaded;
    /**
     * Stays 0 until save writes the file, then stays 1 for the rest of the screen's life.
     */
    private int fileStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        filePath = intent.getStringExtra("File_Path");
        // A missing or any other Start_Type means the file is read only.
        editable = intent.getIntExtra("Start_Type", 0) == 1;
        forbidCopy = intent.getBooleanExtra("forbid_copyandCut", false);
        if (intent.getBooleanExtra("forbid_screenshot", false)) {
            // FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        container = new FrameLayout(this);
        container.setBackgroundColor(Color.WHITE);
        setContentView(container);

        String waterMark = intent.getStringExtra("WaterMarkText");
        // isEmpty covers null and the empty string, and the trim check also skips a mark made only
        // of spaces. The mark view is added first, so views added later at index 0 stay under it.
        if (!TextUtils.isEmpty(waterMark) && waterMark.trim().length() > 0) {
            View markView = new View(this);
            markView.setBackground(new com.syrotro.pdf.WatermarkTextDrawable(this, waterMark,
                    intent.getIntExtra("WaterMarkColor", Color.LTGRAY), intent.getIntExtra("WaterMarkSize", 50)));
            container.addView(markView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        if (TextUtils.isEmpty(filePath)) {
            showToastMessage("no file");
            // finish still sets a result, with FileStatus 0 and PageCount 0, since no model
            // exists.
            finish();
            return;
        }
        // Deferred so the container can be laid out first; before layout its width and height read
        // 0.
        container.post(new Runnable() {
            @Override
            public void run() {
                open(container.getWidth(), container.getHeight());
            }
        });
    }

    /** Reads and pages the file off the main thread, then shows its first page. */
    private void open(final int width, final int height) {
        // With no size nothing is built: txtModel stays null and the getters return their
        // defaults.
        if (width <= 0 || height <= 0) {
            return;
        }
        txtModel = new TxtModel(this, this, filePath, width, height, FONT_SIZE_SP, Color.BLACK, true);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                return txtModel.readFile();
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                // A failed read only shows a toast; the screen stays open with no page view and
                // loaded stays false.
                if (!ok) {
                    showToastMessage("cannot open " + filePath);
                    return;
                }
                loaded = true;
                showPages(width, height);
            }
        }.execute();
    }

    private void showPages(int width, int height) {
        pageTurnView = new PageTurnView(this, txtModel, this, width, height);
        // Index 0 keeps the pages under the watermark view that onCreate added.
        container.addView(pageTurnView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        pageTurnView.loadPageData();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public TxtModel getTxtModel() {
        return txtModel;
    }

    public int getCurrentPageIndex() {
        return txtModel == null ? 0 : txtModel.getCurrentPageIndex();
    }

    /** Turns to the next page; false on the last one. */
    public boolean nextPage() {
        return pageTurnView != null && pageTurnView.nextPage();
    }

    public boolean prePage() {
        return pageTurnView != null && pageTurnView.prePage();
    }

    /**
     * Leaves page turning for the scrolling, editable view; only when the file was opened for
     * editing.
     */
    public TxtScrollView enterEditMode() {
        // Returns null when the file was opened read only, or before open has built the model; a
        // model whose read failed still passes this check.
        if (!editable || txtModel == null) {
            return null;
        }
        // Only the first call switches views, and later calls return the same view. The model is
        // reset and re-paged for editing before the TxtScrollView is built on it.
        if (scrollView == null) {
            txtModel.resetTurnModel(false);
            txtModel.resetPageAndParagraph();
            txtModel.calculatePageForEdit();
            scrollView = new TxtScrollView(this, txtModel, this);
            scrollView.setTextEditable(true);
            if (pageTurnView != null) {
                // The page view is removed but not disposed; the field still points at it, so
                // onDestroy disposes it.
                container.removeView(pageTurnView);
            }
            container.addView(scrollView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            scrollView.requestFocus();
        }
        return scrollView;
    }

    /** Writes the text back to its file when it was changed; returns whether it was written. */
    public boolean save() {
        // With no model, or nothing to save, this returns false and leaves fileStatus as it was.
        if (txtModel == null || !txtModel.mustSave()) {
            return false;
        }
        // A write counts as done when save returns a non-null result.
        boolean saved = txtModel.save(null, true) != null;
        if (saved) {
            fileStatus = 1;
        }
        return saved;
    }

    @Override
    public void onBackPressed() {
        // Saving runs on the main thread before the default back handling finishes the activity,
        // so finish reports the saved status.
        save();
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // Setting the result here covers every way the screen closes; the code is RESULT_OK even
        // when nothing was saved or the file never opened.
        Intent data = new Intent();
        data.putExtra("FileStatus", fileStatus);
        data.putExtra("PageCount", txtModel == null ? 0 : txtModel.getPageCount());
        setResult(RESULT_OK, data);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (pageTurnView != null) {
            pageTurnView.dispose();
        }
        if (txtModel != null) {
            txtModel.clearTask();
        }
        super.onDestroy();
    }

    @Override
    public void showToastMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    // TxtEventListener

    @Override
    public void onPageNumberDismiss() {
    }

    @Override
    public void onScrolling(int dy) {
    }

    @Override
    public void onFling(float dx, float dy) {
    }

    @Override
    public void onFastScrolling(float dx, float dy, float percent) {
    }

    @Override
    public boolean onDragging(int dy) {
        return false;
    }

    @Override
    public void onDraggingEnd() {
    }

    @Override
    public void onViewPageLoadFinished() {
    }

    @Override
    public int getTurnViewMarginTop() {
        return 0;
    }

    @Override
    public float getTitleTranslationY() {
        return 0;
    }

    @Override
    public void prepareShowSoftInput(Runnable runnable) {
        runnable.run();
    }

    @Override
    public void onCallback(CallbackType type) {
        // A centre tap enters edit mode only when editing is allowed, right and left taps turn
        // pages, and other callback types are ignored.
        if (type == CallbackType.Onclick_Center && editable) {
            enterEditMode();
        } else if (type == CallbackType.Onclick_Right) {
            nextPage();
        } else if (type == CallbackType.Onclick_Left) {
            prePage();
        }
    }

    @Override
    public void onDocumentLayoutInitialized() {
    }

    @Override
    public void showCursorClickDialog(RectF rect) {
    }

    @Override
    public void onShowSelectedAnchor() {
    }

    @Override
    public void showTextSelectedDialog(TextSelectedInfo info) {
        // Only one selection dialog is kept, so an older one is dismissed first; the file length
        // passed is 0 when there is no model.
        dismissTextSelectedDialog();
        textSelectDialog = new TextSelectDialog(this, container, info, this,
                txtModel == null ? 0 : txtModel.getFileLength(), false);
        textSelectDialog.setDialogLocation();
    }

    @Override
    public void dismissTextSelectedDialog() {
        if (textSelectDialog != null && textSelectDialog.isShowing()) {
            textSelectDialog.dismiss();
        }
        textSelectDialog = null;
    }

    // TextSelectDialog.TextSelectActionInterface

    @Override
    public boolean canEdit() {
        return editable;
    }

    @Override
    public boolean canSelect() {
        return !forbidCopy;
    }

    @Override
    public void actionEdit() {
        enterEditMode();
    }

    @Override
    public void actionCopy(String text) {
        // Checked here too, because actionCut calls this method directly.
        if (forbidCopy) {
            return;
        }
        android.content.ClipboardManager cm = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(android.content.ClipData.newPlainText("", text));
        }
    }

    @Override
    public void actionSelect() {
    }

    @Override
    public void actionSelectAll() {
        // last is -1 without a model or with no paragraphs, and then nothing is selected. With
        // three paragraphs it selects from paragraph 0, offset 0, to the end of paragraph 2's
        // text. This works only in edit mode, when scrollView exists.
        int last = txtModel == null ? -1 : txtModel.getParagraphCount() - 1;
        if (scrollView != null && last >= 0) {
            scrollView.setSelection(0, 0, last, txtModel.getParagraph(last).text.length());
        }
    }

    @Override
    public void actionCut(String selectStr) {
        // When copying is forbidden neither step happens, so cut removes nothing; otherwise
        // backSpace runs on the scroll view after the copy, in edit mode only.
        actionCopy(selectStr);
        if (scrollView != null && !forbidCopy) {
            scrollView.backSpace();
        }
    }

    @Override
    public void actionPaste() {
        android.content.ClipboardManager cm = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Paste works only in edit mode with at least one clipboard item, and forbid_copyandCut
        // does not limit it; coerceToText turns a non-text item into text.
        if (scrollView != null && cm != null && cm.hasPrimaryClip() && cm.getPrimaryClip().getItemCount() > 0) {
            CharSequence text = cm.getPrimaryClip().getItemAt(0).coerceToText(this);
            scrollView.insert(text.toString());
        }
    }
}
