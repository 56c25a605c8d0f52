/*
 * Shows a floating action menu for a selected drawing object (shape, picture, chart) and carries
 * out the action chosen from it. show stores the controller and target in fields and builds a new
 * CopyPasteDialog. It adds only the buttons that the target, the selection and the app type allow,
 * then places the dialog over the object's on-screen bounds. onClick compares the clicked view by
 * reference with each stored button field and sends the action to the controller, a MainApp action
 * event or the format painter, then dismisses. One shared instance is reused through getInstance,
 * and dismiss keeps the dialog and showing fields in step.
 */
package emo.g.rotate;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.PopupWindow;

import com.android.a.a.d.p;
import com.syrotro.office.base.R;
import com.syrotro.ui.cmcc.CopyPasteDialog;

import emo.style.PictureObject;
import emo.layout.TextUtils2;
import emo.chart.control.ChartControl;
import emo.commonkit.ShapeUtils;
import emo.commonkit.ShapeUtils2;
import app.shape.edit.CellChange;
import app.shape.edit.LayoutHelper;
import emo.editor.control.EditableObject;
import emo.editor.control.ViewController;
import emo.editor.control.SolidObjectEditor;
import emo.interfacekit.table.TableUtils;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.main.YozoApplication;
import emo.pg.model.PresentationModel;
import emo.pg.ptext.PModelUtil;
import emo.pg.ptext.PUtilities;
import emo.pg.undo.WordCaretEdit;
import emo.presentation.view.PresentationView;
import emo.presentation.view.SlideView;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.model.SimpleAttributeSet;
import emo.ss.embed.SheetView;
import emo.ss.model.paste.AutoShapeDefaults;
import app.wp.control.EWord;
import app.wp.control.WPLayoutControl;
import emo.wp.model.WPDocument;
import app.table.model.TableModel;
import app.table.model.ElementContainer;
import emo.chart.attr.ChartObject;

public class ObjectPopup implements View.OnClickListener {
    /**
     * Set by show and read by onClick and applyFormatPainter, so both always act on the controller
     * and object from the latest show call.
     */
    private CellChange controller;
    private EditableObject target;
    /**
     * Created lazily by getInstance; release only clears the reference, so the next getInstance
     * builds a new object whose button fields are all null.
     */
    private static ObjectPopup instance;
    // button
    private View cutButton;
    private View copyButton;
    private View pasteButton;
    // objects
    private View deleteButton;
    private View editTextButton;
    private View rotateButton;
    CopyPasteDialog dialog;

    // edit
    private View formatPainterButton;
    private View brushCopyButton;
    private View commentsButton;

    private View switchRowColumnButton;
    private View dataSourceButton;
    private View saveAlbumButton;
    private View clipButton;
    /**
     * Set true at the end of show and false in dismiss; isShowing also requires a non-null dialog.
     */
    private boolean showing;

    /**
     * Registered on each new dialog in show, so closing the dialog by any route runs dismiss and
     * resets the dialog and showing fields.
     */
    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            dismiss();
        }
    };

    public static ObjectPopup getInstance() {
        if (instance == null) {
            instance = new ObjectPopup();
        }
        return instance;
    }

    public static void release() {
        if (instance != null) {
            instance = null;

        }
    }

    private ObjectPopup() {
    }


    /**
     * Pastes a stored format. With no active text editor, it paints through the controller onto
     * the target, and only while the painter mode is nonzero. Otherwise it applies the stored
     * attribute arrays to each selected range of the editor, inside one undoable compound edit.
     */
    private void applyFormatPainter() {
        STWord aw = PUtilities.getActiveEditor();
        if (aw == null) {
            if (controller == null) {
                return;
            }

            if (controller.getFormatPainterMode() != 0) {
                controller.select(target, true, false);
                controller.pasteFormatInfo(); // choice: target was just selected, and pasteFormatInfo paints the copied format onto the selection
            }

            return;
        }

        if (aw == null) {
            return;
        }

        WPDocument document = (WPDocument) aw.getDocument();

        // View events stay stopped until startViewEvent below, and the compound edit started with
        // a caret edit gathers every range change so that fireUndoableEditUpdate can close them as
        // one undo step.
        aw.stopViewEvent();
        aw.fireActiveCompoundEdit(WordCaretEdit.create(aw));

        // arr[0] holds the range count, and range i runs from arr[2i+2] to arr[2i+3]. For example,
        // arr[0]=2 paints arr[2]..arr[3] and arr[4]..arr[5]. With a null array or at most one
        // range, the single selection start and end are used instead.
        long[] arr = aw.getSelectionArray();

        if (arr == null || arr[0] <= 1) {
            long start = aw.getSelectionStart();
            long end = aw.getSelectionEnd();
            // A collapsed caret is widened to the word around it.
            if (start == end) {
                start = TextUtils2.getWordStart(aw.getDocument(), start);
                end = TextUtils2.getWordEnd(aw.getDocument(), end);
            }

            // If the range is still empty and the offset is an area exactly one character long,
            // the range grows to cover it. For example, start=end=10 with an area of 10..11 gives
            // 10..11.
            if (start == end && document.getAreaStartOffset(start) == start && document.getAreaEndOffset(start) == start + 1) {
                end++;
            }

            // If the range is still empty and the offset lies in a table, the whole containing
            // cell's range is painted.
            if (start == end) {
                TableModel table = TableUtils.getTableContaining(start, document);
                if (table != null) {

                    ElementContainer container = table.getCell(start, document);
                    if (container != null) {
                        start = container.getStartOffset();
                        end = container.getEndOffset();
                    }
                }
            }
            // choice: the painter's attribute arrays read from WPLayoutControl.getStylesByAppType, the
            // arrays setStyleArray stores for the current app type
            PModelUtil.setDocFormatPainter(aw, WPLayoutControl.getStylesByAppType(), start, end);
            // Marks the painted range for update, passing flag 2.
            aw.getDocument().getUpdatemanager().checkRange(start, end, 2);
        } else {
            for (int i = 0; i < arr[0]; i++) {
                SimpleAttributeSet set[][] = WPLayoutControl.getStylesByAppType();
                PModelUtil.setDocFormatPainter(aw, set, arr[i * 2 + 2], arr[i * 2 + 3]);
            }
        }

        // Painter mode 1 is cleared after this one use, together with the stored style arrays; any
        // other nonzero mode keeps both for further paints.
        if (aw.getWordInfo().getPainterMode() == 1) {
            aw.getWordInfo().setPainterMode(0);
            WPLayoutControl.setStyleArray(null);
        }

        aw.startViewEvent();
        aw.fireUndoableEditUpdate("\u5e94\u7528\u6587\u672c\u6837\u5f0f");

        // 刷新编辑器背景
        if (MainApp.getInstance().getAppType() == 2) {
            // The application pane is cast to PresentationView here, and this is done only for app
            // type 2.
            PresentationModel model = ((PresentationView) MainApp.getInstance().getApplicationPane()).getPresentation();
            if (model != null && model.getSpanX() != null && model.getSpanX().getView() != null) {
                model.getSpanX().getView().changeEditorBackground();
            }
        }
    }

    public void show(View parent, CellChange controller, EditableObject target) {
        this.controller = controller;
        this.target = target;
        // Any open copy-paste dialog is closed before a new one is created, so buttons from an
        // earlier menu never carry over.
        CopyPasteDialog.closeCopyPasteInstance();
        dialog = CopyPasteDialog.getCreateInstance(MainTool.getContext());
        dialog.addOnDismissListener(dismissListener);
        // Cut and copy are added only when canAddCopyAndCut allows them, and they are enabled only
        // if LayoutHelper.canCopy accepts the target.
        boolean canCopy = LayoutHelper.canCopy(target);
        if (YozoApplication.getInstance().canAddCopyAndCut()) {
            cutButton = dialog.addButton(parent.getResources().getString(R.string.a0000_cut), -1, 1);
            cutButton.setOnClickListener(this);
            cutButton.setEnabled(canCopy);
        }
        if (YozoApplication.getInstance().canAddCopyAndCut()) {
            copyButton = dialog.addButton(parent.getResources().getString(R.string.a0000_copy), -1, 2);
            copyButton.setOnClickListener(this);
            copyButton.setEnabled(canCopy);
        }

        // 编辑工具
        if (YozoApplication.getInstance().canAddCopyAndCut()) {
            formatPainterButton = dialog.addButton(parent.getResources().getString(R.string.brush), -1, 2);
            formatPainterButton.setOnClickListener(this);
        }

        // The brush-copy button appears only while a nonzero format painter mode is active,
        // matching the check in applyFormatPainter.
        if (controller != null && controller.getFormatPainterMode() != 0) {
            brushCopyButton = dialog.addButton(parent.getResources().getString(R.string.brush_copy), -1, 2);
            brushCopyButton.setOnClickListener(this);
        }

        // Paste is offered only when AutoShapeDefaults reports paste content.
        if (AutoShapeDefaults.hasPasteContent(parent.getContext(), 0)) {
            pasteButton = dialog.addButton(parent.getResources().getString(R.string.a0000_paste), -1, 2);
            pasteButton.setOnClickListener(this);
        }
        boolean canEdit = ShapeUtils.isSimpleShape(target);
        if (canEdit) {
            editTextButton = dialog.addButton(parent.getResources().getString(R.string.yozo_ui_object_popwindow_edit_text), -1, 2);
            editTextButton.setOnClickListener(this);
        }
        // A picture counts only in mode 0, a maths object is object type 22 when not inline, and a
        // group is more than one selected object. Clip, save-to-album and the app type 2 comments
        // button all need a single non-maths picture.
        boolean isPictureObject = target.getSolidObject() instanceof PictureObject && target.getMode() == 0;
        boolean isMathsObject = target.getObjectType() == 22 && !target.isInline();
        boolean isGroup = controller.getSelectedObjects().length > 1;
        if (isPictureObject && !isGroup && !isMathsObject) {
            clipButton = dialog.addButton(parent.getResources().getString(R.string.yozo_ui_object_popwindow_image_clip), -1, 2);
            clipButton.setOnClickListener(this);
        }
        if (LayoutHelper.canRotate(target, controller.getView())) {
            rotateButton = dialog.addButton(parent.getResources().getString(R.string.yozo_ui_object_popwindow_rotate_90), -1, 2);
            rotateButton.setOnClickListener(this);
        }
        if (isPictureObject && !isGroup && !isMathsObject) {
            saveAlbumButton = dialog.addButton(parent.getResources().getString(R.string.yozo_ui_object_popwindow_image_save_to_album), -1, 2);
            saveAlbumButton.setOnClickListener(this);
        }

        SolidObjectEditor editor = target.getSolidObject();

        // ss
        if (controller.getView().getAppType() == 0 && editor instanceof ChartObject) {
            if (!ChartControl.isChartSourceSheetNull(((ChartObject) editor).getChart())) {
                switchRowColumnButton = dialog.addButton(parent.getResources().getString(R.string.yozo_ui_ss_chart_popwindow_switch_row_cloumn), -1, 2);
                switchRowColumnButton.setOnClickListener(this);

            }
            dataSourceButton = dialog.addButton(parent.getResources().getString(R.string.yozo_ui_ss_chart_popwindow_datasource), -1, 2);
            dataSourceButton.setOnClickListener(this);
        }

        if ((controller.getView().getAppType() == 2 || controller.getView().getAppType() == 1) && editor instanceof ChartObject) {
            if (!ChartControl.isChartSourceSheetNull(((ChartObject) editor).getChart())) {
                switchRowColumnButton = dialog.addButton(parent.getResources().getString(R.string.yozo_ui_ss_chart_popwindow_switch_row_cloumn), -1, 2);
                switchRowColumnButton.setOnClickListener(this);
                dataSourceButton = dialog.addButton(parent.getResources().getString(R.string.yozo_ui_ss_chart_popwindow_datasource), -1, 2);
                dataSourceButton.setOnClickListener(this);
            }
        }

        // Delete is added for every target.
        deleteButton = dialog.addButton(parent.getResources().getString(R.string.a0000_delete), -1, 3);
        deleteButton.setOnClickListener(this);


        // Objects工具
        if (MainApp.getInstance().getAppType() == 2) {

            // Comments are offered only in app type 2: for an editable simple shape, for a single
            // non-maths picture, or for a chart with a source sheet.
            if (canEdit) {
                commentsButton = dialog.addButton(parent.getResources().getString(R.string.comments), -1, 3);
                commentsButton.setOnClickListener(this);

            } else {
                // 当对象是选择的图片且非组合、非公式的情况下， 显示批注
                if (isPictureObject && !isGroup && !isMathsObject) {
                    commentsButton = dialog.addButton(parent.getResources().getString(R.string.comments), -1, 3);
                    commentsButton.setOnClickListener(this);
                }
                // 选择的是图表
                if (editor instanceof ChartObject) {
                    if (!ChartControl.isChartSourceSheetNull(((ChartObject) editor).getChart())) {
                        commentsButton = dialog.addButton(parent.getResources().getString(R.string.comments), -1, 3);
                        commentsButton.setOnClickListener(this);
                    }
                }
            }
        }

        ViewController viewController = controller.getView();
        // choice: the popup is placed around the rotated outline, getShape(true), as drawn on screen
        com.android.a.a.d.p area = ShapeUtils2.transformShape(target.getShape(true), viewController.getViewScale(),
                viewController.getViewScale() / viewController.getWHScale(), viewController.getViewLocation()).getBounds2D();
        // objRect moves the transformed view-local bounds to screen coordinates by adding the
        // component's global visible top-left. For example, bounds x=40, y=30, w=100, h=50 with
        // rect.left=0 and rect.top=200 give 40,230 to 140,280.
        Rect rect = new Rect();
        viewController.getComponent().getGlobalVisibleRect(rect);
        Rect objRect = new Rect();
        objRect.left = (int) area.getX() + rect.left;
        objRect.top = (int) area.getY() + rect.top;
        objRect.right = (int) area.getWidth() + objRect.left;
        objRect.bottom = (int) area.getHeight() + objRect.top;
        // zoom stays 1 unless the app type supplies one. For type 1, the EWord scroll offsets are
        // also subtracted, since its content scrolls inside the component.
        float zoom = 1.0f;
        if (viewController.getAppType() == 1) {
            EWord v = (EWord) viewController.getComponent();
            objRect.left -= v.getScrollX();
            objRect.top -= v.getScrollY();
            zoom = ContentTypeUtil.getManager().getCurrentViweZoom(v);
        } else if (viewController.getAppType() == 0) {
            ViewParent viewParent = viewController.getComponent().getParent();
            if (viewParent instanceof SheetView) {
                zoom = ((SheetView) viewParent).getZoom();
            }
        } else if (viewController.getAppType() == 2) {
            ViewGroup documentView = viewController.getComponent();
            if (documentView instanceof SlideView) {
                double xscale = ((SlideView) documentView).getViewScale();
                zoom = (float) xscale;
            }
        }
        viewController.getComponent();

        // The dialog is placed from the component rect, the object rect and zoom.
        dialog.showbyRect(parent, rect, objRect, zoom);
        showing = true;
    }

    @Override
    public void onClick(View v) {
        if (v == copyButton) {
            controller.copy(target);
        } else if (v == cutButton) {
            controller.cut(target);
        } else if (v == deleteButton) {
            controller.delete(target);
        } else if (v == editTextButton) {
            if (MainApp.getInstance().getActiveMediator().getView() != null) {
                dismiss();
                MainApp.getInstance().getActiveMediator().getView().beginEdit();
                // For text inside a table cell, the caret is moved to the start of the containing
                // table.
                if (target.isInCellText()) {
                    STWord editor = PUtilities.getActiveEditor();
                    long start = editor.getSelectionStart();
                    TableModel table = TableUtils.getTableContaining(start, editor.getDocument());
                    start = table.getStartOffset();
                    editor.getCaret().setPosition(start, false);
                }
            }
            return;
        } else if (v == pasteButton) {
            controller.paste(target);
        } else if (v == rotateButton) {
            // The rotate button calls method_flip with argument 1.
            controller.method_flip(1);
        } else if (v == switchRowColumnButton) {
            EditableObject[] array = controller.getSelectedObjects();
            // Switch row/column and data source act only when exactly one object is selected.
            if (array != null && array.length == 1) {
                ChartControl.setRowOrColumn(true);
            }
        } else if (v == dataSourceButton) {
            EditableObject[] array = controller.getSelectedObjects();
            if (array != null && array.length == 1) {
                // The action event code sent depends on the view's app type (0, 2 or 1).
                if (controller.getView().getAppType() == 0) {
                    MainApp.getInstance().actionEvent(567, true);
                } else if (controller.getView().getAppType() == 2) {
                    MainApp.getInstance().actionEvent(554, null);
                } else if (controller.getView().getAppType() == 1) {
                    MainApp.getInstance().actionEvent(555, null);
                }
            }
        } else if (v == clipButton) {
            MainApp.getInstance().actionEvent(581, null);
        } else if (v == saveAlbumButton) {
            MainApp.getInstance().actionEvent(593, null);
        } else if (v == formatPainterButton) {
            // The painter button only calls PUtilities.formatPainter(2); the stored format is
            // applied later through the brush-copy button.
            PUtilities.formatPainter(2);
        } else if (v == brushCopyButton) {
            applyFormatPainter();
        } else if (v == commentsButton) {
            ((PresentationView) MainApp.getInstance().getApplicationPane()).getManager().insertComment(0);
        } else {
            return;
        }

        dismiss();

    }

    public void dismiss() {
        // dismiss closes the shared dialog and clears both fields. A repeat call, such as from the
        // dismiss listener after onClick, leaves the same state.
        CopyPasteDialog.closeCopyPasteInstance();
        dialog = null;
        showing = false;
    }

    public boolean isShowing() {
        // Both conditions are needed, because dismiss clears the dialog and the flag together,
        // while show sets the flag only after the dialog has been shown.
        return dialog != null && showing;
    }
}
