/*
 * Shape-editing view for a word-processing component that either edits shapes itself or hands its
 * editing state to a shared main view. initMainView picks that main view: the document's shape
 * view when the component types match, otherwise this view. The isSameView flag then sends most
 * editing getters and setters either to the base ObjectEditView or to the main view. beginEdit
 * adjusts revision and comment display before editing a type-23 object, and both beginEdit and
 * stopEdit lend this view's component to the main view for the length of the call. recalcTextBox
 * recomputes a text box's frame and text bounds, while viewLocation, refreshed by
 * resetEditorBounds, offsets page lookups and editor placement.
 */
package emo.wp.funcs.wpshape;

import android.view.View;

import com.android.a.a.ae;
import com.android.a.a.j;
import com.android.a.a.d.n;
import com.android.a.a.d.p;

import emo.commonkit.ChartAttributes;
import emo.commonkit.ShapeUtils2;
import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.SolidObjectEditor;
import app.table.action.EditorState;
import emo.i.i.document.WordProvider;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.graphics.ObjectEditView;
import emo.graphics.ShapeTouchHandler;
import app.shape.edit.LayoutHelper;
import emo.layout.TextUtils2;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.FontSizeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.table.TableHelper;
import app.wp.control.TextObject;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.layout.ParagraphView;
import emo.wp.layout.FlowRootView;
import emo.wp.layout.ViewUtil;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.RevisionEditor;
import emo.wp.model.WPDocument;

import java.util.ArrayList;
import java.util.List;

public class WPShapeView extends ObjectEditView implements WordProvider {
    /**
     * Component whose document, zoom and layout drive every lookup here; dispose clears it, after
     * which getMediator returns null and getViewScale returns 1.
     */
    protected STWord word;

    /**
     * True when this view is its own main view. It stays false, with mainView null, until
     * initMainView runs, so the delegating methods need initMainView to have been called first.
     */
    private boolean isSameView;
    /**
     * Set only by initMainView; whenever isSameView is true it refers to this view.
     */
    private WPShapeView mainView; //主视图，子视图的编辑状态委托给它

    /**
     * Shape column indices, replaced by the result of mapIndices each time getPageShapeCols finds
     * a paragraph view; otherwise the previous list is returned unchanged.
     */
    private List<Integer> shapes = new ArrayList<Integer>();
    /**
     * Reused holder passed to ViewUtil.getRectAtOffset in resetEditorBounds.
     */
    private ae page = new ae();

    /**
     * Mutated in place by resetEditorBounds and replaced by setViewLocation. Its values are
     * divided by zoom in the page lookups and added to the editor position in recalcTextBox.
     */
    private n viewLocation = new n.b();  //记录该view内容偏离左上角坐标(相同文档不同视图下)

    /**
     * Binds the component and registers the controller as mediator; initMainView still has to run
     * before any delegating method is used.
     */
    public WPShapeView(STWord word, EditorController controller) {
        super(word.getContext());
        this.word = word;
        setMediator(controller);
    }

    /**
     * Used by beginEdit and stopEdit to swap the main view's component for the length of one call.
     */
    public void setComponent(STWord word) {
        this.word = word;
    }

    @Override
    public void beginEdit(EditableObject obj, boolean isSelected) {
        if (obj == null) {
            return;
        }
        int type = obj.getObjectType();
        if (type == 23) {
            if (obj != null) {
                obj.setHighlighted(false);
            }
            Document2 document = word.getDocument();
            TextObject text = (TextObject) obj.getContentObject();
            //将插入点位置变更到当前文本的位置去
            String str = text.getTextString();
            // The caret goes just past the first character with code 7; if there is none, indexOf
            // gives -1 and the caret lands at 0.
            int index = str.indexOf(7);
            text.setInitCaretPosition(index + 1);

            WPDocument wordDoc = (WPDocument) document;
            boolean needUpdate = false;
            RevisionEditor revisionEditor = wordDoc.getRevisionEditor();
            // A reviewer hidden from view is shown, which forces a refresh.
            if (!revisionEditor.isReviewerShown(obj.getReviewer())) {
                revisionEditor.setReviewerShown(obj.getReviewer(), true);
                needUpdate = true;
            } else {
                needUpdate = false;
            }

            // Show mode 1 is reset to 0 after the document's revision balloon attribute is
            // rewritten with 0, which also forces a refresh.
            if (wordDoc.getRevisionEditor().getShowMode() == 1) {
                // 重设文档的批注气泡属性
                STAttrStyleManager attrStyleManager = document.getAttributeStyleManager();
                SimpleAttributeSet docAttrs = new SimpleAttributeSet();
                attrStyleManager.setRevisionBalloon(docAttrs, 0);
                document.setDocAttributes(docAttrs);

                wordDoc.getRevisionEditor().setShowMode(0);
                needUpdate = true;
            }

            int showType = document.getRevisionViewMode();

            // Revision view modes 1 and 3 are switched to 0 and comment viewing is turned on.
            if (showType == 1 || showType == 3) {
                wordDoc.setRevisionViewMode(0);
                word.setViewComment(true);
                needUpdate = true;
            }

            EditorState editorState = ContentTypeUtil.getEditorState(word);
            // If the editor state already flags review comments nothing changes here; otherwise
            // the flag is set, and only a type-0 component forces a refresh from this step.
            if (editorState != null && editorState.isReviewComment()) {

            } else {
                if (editorState != null) {
                    editorState.setReviewComment(true);
                }
                if (word.getComponentType() == 0) {
                    needUpdate = true;
                }
            }
            //需要更新且批注宽度为0时
            CommentHandler commentHandler = (CommentHandler) document.getHandler(3);
            // The whole document range is restyled and a view event started only when something
            // changed, the balloon add-width is 0 and the content type is not excluded.
            if (needUpdate && commentHandler.getAddWidthForBalloon() == 0 && !ContentTypeUtil.isExcludedContentType(document.getContentType())) {
                document.styleChanged(0L, document.getAreaEndOffset(0L));
                word.startViewEvent();
            }
        }

        //如果是包含内容的文本框，在宿主中打开不进行编辑
        if (ShapeUtils2.hasAttachedContent(obj) && !TableHelper.isNonEmptyObject(obj)) {
            return;
        }
        if (isSameView) {
            super.beginEdit(obj, isSelected);
        } else {
            // The main view edits with this view's component during the call and then gets its own
            // component back.
            STWord word = mainView.getComponent();
            mainView.setComponent(getComponent());
            mainView.beginEdit(obj, isSelected);
            mainView.setComponent(word);
        }
    }

    @Override
    public void dispose() {
        if (word != null) {
            super.dispose();
            word = null;
            viewLocation = null;
        }
    }

    @Override
    public int getAppType() {
        return 1;
    }

    @Override
    public STWord getComponent() {
        return word;
    }

    /**
     * Like the other delegating accessors below, it reads base state when this is the main view
     * and the main view's state otherwise, so every view sharing one main view reports the same
     * edit state.
     */
    @Override
    public int getEditMode() {
        if (isSameView) {
            return super.getEditMode();
        } else {
            return mainView.getEditMode();
        }
    }

    @Override
    public EditableObject getEditObject() {
        if (isSameView) {
            return super.getEditObject();
        } else {
            return mainView.getEditObject();
        }
    }

    @Override
    public android.view.View getEditor() {
        if (isSameView) {
            return super.getEditor();
        } else {
            return mainView.getEditor();
        }
    }

    @Override
    public WPShapeMediator getMediator() {
        if (word == null) {
            return null;
        }
        return (WPShapeMediator) word.getMediator();
    }

    @Override
    public ShapeTouchHandler getMouseEvent() {
        return (ShapeTouchHandler) word.getMouseManager().getShapeMouse();
    }

    /**
     * Finds the paragraph view under viewLocation, divided by zoom, and returns its items. When
     * the document hides space and the component type is not 25, the exact point is used;
     * otherwise it is moved 10 in each direction, so location (200, 80) at zoom 2 is probed at
     * (110, 50). Returns null when that offset probe finds no view.
     */
    protected List<Object> getPageCommentsList() {
        Document2 doc = word.getDocument();
        if (doc != null) {
            AttributeStyleManager attrMgr = (AttributeStyleManager) doc.getAttributeStyleManager();
            if (attrMgr != null) {
                if (attrMgr.isDocHideSpace((AttributeSet2) doc) && word.getComponentType() != 25) {
                    ParagraphView paragraphView = ViewUtil.getViewAt(word, (float) viewLocation.a() / word.getZoom(),
                            (float) viewLocation.b() / word.getZoom());
                    return (List) paragraphView.getItems();
                }
            }
        }
        ParagraphView r = ViewUtil.getViewAt(word, (float) viewLocation.a() / word.getZoom() + 10,
                (float) viewLocation.b() / word.getZoom() + 10);
        if (r == null) {
            return null;
        }
        return (List) r.getItems();
    }

    /**
     * Uses the same probe as getPageCommentsList, but maps the stored shape indices through the
     * paragraph view it finds and keeps the result in the shapes field.
     */
    protected List<Integer> getPageShapeCols() {
        Document2 doc = word.getDocument();
        if (doc != null) {
            STAttrStyleManager attrMgr = doc.getAttributeStyleManager();
            if (attrMgr != null) {
                if (attrMgr.isDocHideSpace((AttributeSet2) doc) && word.getComponentType() != 25) {
                    ParagraphView paragraphView = ViewUtil.getViewAt(word, (float) viewLocation.a() / word.getZoom(),
                            (float) viewLocation.b() / word.getZoom());
                    shapes = paragraphView.mapIndices(shapes);
                    return shapes;
                }
            }
        }
        ParagraphView r = ViewUtil.getViewAt(word, (float) viewLocation.a() / word.getZoom() + 10,
                (float) viewLocation.b() / word.getZoom() + 10);
        if (r != null) {
            shapes = r.mapIndices(shapes);
        }
        return shapes;
    }

    @Override
    public n getViewLocation() {
        return viewLocation;
    }

    @Override
    public double getViewScale() {
        // Falls back to 1 after dispose so that scaling stays defined.
        return word == null ? 1 : word.getZoom();
    }

    @Override
    public double getWHScale() {
        // Always 1, so the division by it in recalcTextBox leaves the value unchanged.
        return 1;
    }

    @Override
    public STWord getWord() {
        return word;
    }

    /**
     * Adopts the document's shape view as main view only when its component type matches this one,
     * and isSameView records whether that view is this very object. With no match, mainView keeps
     * its earlier value, and if it is still null this view becomes its own main view.
     */
    public void initMainView() {
        WPShapeView paragraphShapeView = ((WPDocument) word.getDocument()).getShapeView();
        if (paragraphShapeView.getWord().getComponentType() == word.getComponentType()) {
            mainView = paragraphShapeView;
            if (paragraphShapeView.equals(this)) {
                isSameView = true;
            } else {
                isSameView = false;
            }
        }
        if (mainView == null) {
            mainView = this;
            isSameView = true;
        }
    }

    @Override
    public void insertInkMarkNow() {
        // Does nothing when no ink is pending; otherwise the marks are inserted and a view event
        // is started so the component updates.
        if (inkList != null && !inkList.isEmpty()) {
            super.insertInkMarkNow();
            word.startViewEvent();
        }
    }

    /**
     * Unlike most accessors, the dragging state is kept per view and is not forwarded to the main
     * view.
     */
    @Override
    public boolean isDndDragging() {
        return super.isDndDragging();
    }

    @Override
    public boolean isDrawAbsorb() {
        // True only while a component is attached and its view type is 0.
        return word != null && word.getViewType() == 0;
    }


    @Override
    public boolean isDrawBorder() {
        if (isSameView) {
            return super.isDrawBorder();
        } else {
            return mainView.isDrawBorder();
        }
    }

    @Override
    public boolean isEditing() {
        if (isSameView) {
            return super.isEditing();
        } else {
            return mainView.isEditing();
        }
    }

    @Override
    public boolean isInkMark() {
        if (isSameView) {
            return super.isInkMark();
        } else {
            return mainView.isInkMark();
        }
    }

    @Override
    public boolean isLineEdit() {
        if (isSameView) {
            return super.isLineEdit();
        } else {
            return mainView.isLineEdit();
        }
    }

    @Override
    public boolean isPictureClip() {
        if (isSameView) {
            return super.isPictureClip();
        } else {
            return mainView.isPictureClip();
        }
    }

    @Override
    public boolean isPreview() {
        if (isSameView) {
            return super.isPreview();
        } else {
            return mainView.isPreview();
        }
    }

    @Override
    public boolean isPrintMode() {
        if (isSameView) {
            return super.isPrintMode();
        } else {
            return mainView.isPrintMode();
        }
    }

    @Override
    public void recalcTextBox(EditableObject editableobject, int type) {
        if (editableobject == null) {
            return;
        }
        SolidObjectEditor container = editableobject.getContentObject();
        if (container != null) {
            if (container instanceof TextObject) {
                if (editableobject.getOwnerObject() != null) {
                    return;
                }
            } else {
                return;
            }
        } else {
            return;
        }
        editableobject.updateBounds();
        editableobject.updateLayout();
        TextObject textobject = (TextObject) container;
        int objType = editableobject.getPlacementType();
        AttributeTable att = editableobject.getAttributeTable();
        int attType = editableobject.getAttributeType();
        int attIndex = editableobject.getAttributeIndex();
        //是否自动扩展文本框
        boolean autoAdapt = ChartAttributes.isVisible(att, attType, attIndex);

        //文字方向
        int direction = ChartAttributes.getLayout(att, attType, attIndex);
        boolean isHori = TextUtils2.isCertainType(direction);
        //是否是自动扩展行列参数
        boolean autoExt = ChartAttributes.isMode(att, attType, attIndex);

        //是否自动缩放文字
        boolean autoFit;
        // autoFit holds only for placement types other than 2 that have neither auto-adapt nor
        // auto-extend; it is fixed here, before the inline override below.
        if (objType != 2 && !autoAdapt && !autoExt) {
            autoFit = true;
        } else {
            autoFit = false;
        }
        // The one case left out here is a placement other than 2 that auto-extends without
        // auto-adapt: with type 0 and autoExt true, autoFit is false, so the method returns.
        if (objType != 2 && !autoAdapt && !autoFit) {
            return;
        }
        STWord eWord = textobject.getEWord();
        Document2 wordDoc = eWord.getDocument();
        p bounds = new p.b();
        bounds.d(editableobject.getTextGeometry()); // as SheetDrawView: the text bounds written below (setTextBounds); the frame until first set
        double left = 0.0D;
        double top = 0.0D;

        // An empty type-1 box gets its text bounds cleared and nothing else.
        if (objType == 1) {
            if (textobject.getSimpleRoot() != null) {
                if (!textobject.getSimpleRoot().hasContent()) {
                    editableobject.setTextBounds((p) null); // choice: setTextBounds, the only p-taking bounds setter; SheetDrawView clears the text bounds the same way
                    return;
                }
            }
        }

        //inline的不自动扩展
        if (editableobject.isInline()) {
            // autoFit was computed earlier, so an inline box keeps whatever autoFit value it
            // already had.
            autoAdapt = true;
            autoExt = false;
        }

        DoorsRecord doorsRecord = editableobject.getRecord();

        byte textType = textobject.getDefaultTextType();
        boolean isEditing = textobject.isEditing();
        FlowRootView textview = null;
        // An idle type-2 box with a default text type measures nothing and starts from 0.
        // Otherwise the text view's size is used, and without a view there is nothing to fit.
        // Because isEditing forces the second branch, textview is non-null whenever the editing
        // block below runs.
        if (objType == 2 && textType != -1 && !isEditing) {
            left = 0;
            top = 0;
        } else {
            textview = textobject.getView();
            if (textview == null) {
                return;
            }

            left = textview.getWidth();
            top = textview.getHeight();
        }

        // A zero left value is raised to 1.
        if (left == 0) {
            left = 1.0D;
        }
        // The four insets come from the attribute table, scaled by FontSizeUtil.scaleUp; X and Y
        // start inside the left and top insets.
        float leftSpace = FontSizeUtil.scaleUp(ChartAttributes.getOffset(att, attType, attIndex));
        float rightSpace = FontSizeUtil.scaleUp(ChartAttributes.getSpacing(att, attType, attIndex));
        float topSpace = FontSizeUtil.scaleUp(ChartAttributes.getGap(att, attType, attIndex));
        float bottomSpace = FontSizeUtil.scaleUp(ChartAttributes.getSize(att, attType, attIndex));
        double X = bounds.a() + leftSpace;
        double Y = bounds.b() + topSpace;
        int pos = ChartAttributes.getKind(att, attType, attIndex);
        // For non-inline type-2 boxes, pos shifts the origin. Cases 1 and 4 move it back by half
        // the overflow: left 120, bounds.d() 100 and insets of 5 and 5 give (120 - 100 + 10) / 2 =
        // 15. Cases 2 and 5 pin it to the far side, horizontally only when direction is 2; other
        // values pin it horizontally unless direction is 2.
        if (objType == 2 && !editableobject.isInline()) {
            switch (pos) {
                case 1:
                case 4:
                    if (isHori) {
                        X -= (left - bounds.d() + leftSpace + rightSpace) / 2;
                    } else {
                        Y -= (top - bounds.c() + bottomSpace + topSpace) / 2;
                    }
                    break;
                case 2:
                case 5:
                    if (isHori) {
                        if (direction == 2) {
                            X = bounds.a() + bounds.d() - left - rightSpace;
                        }
                    } else {
                        Y = bounds.b() + bounds.c() - top - bottomSpace;
                    }
                    break;
                default:
                    if (isHori && direction != 2) {
                        X = bounds.a() + bounds.d() - left - rightSpace;
                    }
            }
        }

        //自动扩展的情况下，按照编辑框扩展，而不是按照视图实际矩形
        if (autoExt) {
            // Auto-extend sizes the text from the box minus the insets, along the axis chosen by
            // isHori.
            if (isHori) {
                top = bounds.c() - topSpace - bottomSpace;
            } else {
                left = bounds.d() - leftSpace - rightSpace;
            }
        } else {
            if (objType == 2 && !editableobject.isInline()) {
                int straightValue;
                ComposeElement range;
                // Only a pos below 3 with a range reads the alignment of the range's first
                // paragraph: from the aux record for editor type 10, from the main record
                // otherwise. Every other case counts as 1.
                if (pos < 3 && (range = textobject.getRange()) != null) {
                    int paraStart = range.getStartParaRow(wordDoc);
                    Paragraph para;
                    if (textobject.getEditorType() == 10) {
                        para = AuxSheetUtil.getParagraph(doorsRecord.getAuxRecord(), paraStart, 0);
                    } else {
                        para = AuxSheetUtil.getParagraph(doorsRecord.getMainRecord(), paraStart, 0);
                    }
                    straightValue = wordDoc.getAttributeStyleManager().getParaAlignType(para.getAttributes());
                } else {
                    straightValue = 1;
                }
                // Alignment 1 centres the text in the space left after the insets, so bounds.c()
                // 100, insets of 5 and 5 and top 60 give Y += 15. Alignment 2 pins it to the far
                // edge, and other values keep the current origin.
                switch (straightValue) {
                    case 1:
                        if (isHori) {
                            Y += (bounds.c() - topSpace - bottomSpace - top) / 2;
                        } else {
                            X += (bounds.d() - leftSpace - rightSpace - left) / 2;
                        }
                        break;
                    case 2:
                        if (isHori) {
                            Y = bounds.b() + bounds.c() - bottomSpace - top;
                        } else {
                            X = bounds.a() + bounds.d() - rightSpace - left;
                        }
                        break;
                }

            }
        }
        // Only type-1 boxes without auto-extend are capped at the text object's maximum width.
        if (!autoExt && objType == 1) {
            double DocMaxWidth = textobject.getMaxWidth();
            if (left > DocMaxWidth) {
                left = DocMaxWidth;
            }
        }

        // Turns the inner origin back into the outer one and adds the insets to the size, so X
        // ends at bounds.a() unless a shift above moved it.
        X = X - 1D * leftSpace;
        Y = Y - 1D * topSpace;
        left += leftSpace + rightSpace;
        top += topSpace + bottomSpace;

        // Auto-fit keeps the box's own extent along the text direction.
        if (autoFit) {
            if (isHori) {
                left = bounds.d();
            } else {
                top = bounds.c();
            }
        }

        // bounds now holds the new box, which the following test compares with the shape bounds.
        bounds.b(X, Y, left, top);
        p rect1 = editableobject.getShapeBounds(); //自绘控件的区域
        // If the integer-truncated bounds already match the frame (getShapeBounds), nothing changes and the
        // call returns early.
        if (type != 2 && (int) bounds.a() == (int) rect1.a() && (int) bounds.b() == (int) rect1.b()
                && (int) bounds.d() == (int) rect1.d() && (int) bounds.c() == (int) rect1.c()) {
            return;
        }

        // Only auto-adapting or auto-fitting boxes get a new frame, and the mediator, when
        // present, is told about the text change.
        if (autoAdapt || autoFit) {
            editableobject.setFrame((float) X, (float) Y, (float) left, (float) top);
            if (getMediator() != null) {
                getMediator().changeTextAction(editableobject);
            }
        }

        // Text bounds are written on every path that gets past the early returns.
        editableobject.setTextBounds(bounds);
        // The text is fitted to the box (font size) only for placement type 2 without auto-adapt, and only
        // while the document's undo flag is set.
        if (!autoAdapt && objType == 2 && wordDoc.getUndoFlag()) {
            TextUtils2.autoFitText(editableobject, bounds.getBounds(), eWord, isHori);
        }

        // While a box whose placement is not 1 is being edited, the embedded component is laid out
        // and placed at the scaled text origin plus the view location. A missing layout root first
        // gets textview attached as child view 6. Fixed-size component types are not resized, and
        // type 0 gets only a new size, not a position.
        if (isEditing && objType != 1) {
            p textRect = LayoutHelper.getTextBounds(editableobject, 1.0, 1.0, null);
            double textRectX = (textRect.a() + leftSpace) * getViewScale();
            double textRectY = (textRect.b() + topSpace) * getViewScale() / getWHScale();
            n point = getViewLocation();
            if (point != null) {
                textRectX += point.a();
                textRectY += point.b();
            }

            if (eWord.getUI().getLayout().getRoot() == null) {
                eWord.getUI().getLayout().setChildView((byte) 6, textview, false);
            }
            j size1 = eWord.getUI().measure((View) eWord);
            if (!ContentTypeUtil.isFixedSizeComponent(eWord.getComponentType())) {
                if (objType == 0) {
                    eWord.setSize(size1.a, size1.b);
                } else {
                    eWord.setBounds((int) textRectX, (int) textRectY, size1.a, size1.b);
                }
            }
        }

        if (type != 0 && getMediator() != null) {
            boolean updateFlag = LayoutHelper.updateFlag;
        }
    }

    /**
     * Does nothing for any selection.
     */
    @Override
    public void repaint(EditableObject selection[], boolean flag) {
    }

    @Override
    public void resetEditorBounds() {
        if (isSameView) {

            EditableObject edit = editObject;
            if (edit == null) {
                return;
            }
            if (getEditor() == null) {
                return;
            }
            float scaleW = word.getZoom();
            ae point = ViewUtil.getRectAtOffset(WPShapeUtil.getShapeOffset(word.getDocument(), edit), false, page, word);
            viewLocation.a(point.a() * scaleW, point.b() * scaleW);

            super.resetEditorBounds();

        } else {
            mainView.resetEditorBounds();
        }
    }

    @Override
    public void setChanged(boolean changed) {
        if (isSameView) {
            super.setChanged(changed);
        } else {
            mainView.setChanged(changed);
        }
    }

    @Override
    public void setDndDragging(boolean draging) {
        super.setDndDragging(draging);
    }

    @Override
    public void setDrawBorder(boolean flag) {
        if (isSameView) {
            super.setDrawBorder(flag);
        } else {
            mainView.setDrawBorder(flag);
        }
    }

    @Override
    public void setEditMode(int mode) {
        if (isSameView) {
            super.setEditMode(mode);
        } else {
            mainView.setEditMode(mode);
        }
    }

    @Override
    public void setEditObject(EditableObject editableobject) {
        if (isSameView) {
            super.setEditObject(editableobject);
        } else {
            mainView.setEditObject(editableobject);
        }
    }

    @Override
    public void setEditing(boolean editing) {
        if (isSameView) {
            super.setEditing(editing);
        } else {
            mainView.setEditing(editing);
        }
    }

    @Override
    protected void setEditor(EditableObject editableobject) {
        if (isSameView) {
            super.setEditor(editableobject);
        } else {
            mainView.setEditor(editableobject);
        }
    }

    @Override
    public void setInkMark(boolean flag) {
        if (isSameView) {
            super.setInkMark(flag);
        } else {
            mainView.setInkMark(flag);
        }
    }

    @Override
    public void setLineEdit(boolean flag) {
        if (isSameView) {
            super.setLineEdit(flag);
        } else {
            mainView.setLineEdit(flag);
        }
    }

    @Override
    public void setPictureClip(boolean clip) {
        if (isSameView) {
            super.setPictureClip(clip);
            // Turning clipping on also ends drag-and-drop dragging; for other views the main view
            // does this.
            if (clip) {
                setDndDragging(false);
            }
        } else {
            mainView.setPictureClip(clip);
        }
    }

    @Override
    public void setPrintMode(boolean print) {
        if (isSameView) {
            super.setPrintMode(print);
        } else {
            mainView.setPrintMode(print);
        }
    }

    @Override
    public void setPrivewShapeMode(boolean flag) {
        if (isSameView) {
            super.setPrivewShapeMode(flag);
        } else {
            mainView.setPrivewShapeMode(flag);
        }
    }

    /**
     * Truncates the passed object's values to whole numbers in place and keeps that same object,
     * so later changes by the caller show up here; null is stored as given.
     */
    public void setViewLocation(n vector2d) {
        if (vector2d != null) {
            vector2d.a((int) vector2d.a(), (int) vector2d.b());
        }
        viewLocation = vector2d;
    }

    @Override
    public void stopEdit() {
        //结束编辑
        if (isEditing()) {
            if (isSameView) {
                super.stopEdit();
            } else {
                STWord word = mainView.getComponent();
                mainView.setComponent(getComponent());
                mainView.stopEdit();
                mainView.setComponent(word);
            }
        }
    }

    @Override
    public void stopEdit(EditableObject editablefore) {
        //结束编辑
        if (isEditing()) {
            if (isSameView) {
                super.stopEdit(editablefore);
            } else {
                STWord word = mainView.getComponent();
                mainView.setComponent(getComponent());
                mainView.stopEdit(editablefore);
                mainView.setComponent(word);
            }
        }
    }
}
