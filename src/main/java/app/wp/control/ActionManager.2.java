package app.wp.control;
import android.view.View;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import app.table.model.TableAttributes;
import app.table.model.TableModel;
import app.table.state.TableCellEditor;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.ViewBounds;
import app.ui.widget.ViewState;
import emo.layout.ColorHelper;
import emo.commonkit.ShapeUtils;
import emo.edit.texttool.TextToolOptions;
import emo.graphics.ShapeSelectionEvent;
import app.shape.edit.CellChange;
import emo.interfacekit.table.FTBorderUtil;
import emo.interfacekit.table.FTControlUtil;
import emo.interfacekit.table.FTModelUtil;
import emo.interfacekit.table.TableUtils2;
import emo.pg.model.PresentationModel;
import emo.resource.label.CommandLabels;
import emo.simpletext.access.TextAccess;
import emo.simpletext.control.FontSizeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextRangeElement;
import emo.table.format.TableFormatter;
import emo.table.model.undo.ShapeInsertEdit;
import emo.table.model.undo.TableAttrEdit;
import emo.table.view.FTView;
import emo.table.view.TableViewFactory;
import emo.wp.funcs.documentkit.DocKitHandler;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.RevisionEditor;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

public class ActionManager extends WordControlAdapter {

    /**
     * Applies paragraph alignment in one of two ways, chosen by the view's edit mode. Mode 0
     * changes whole selected text boxes, mode 1 changes the word being edited, and any other mode
     * does nothing.
     */
    public static void paraAlign_TextBox(EditableObject[] editObjs, CellChange ctrl, int alignment) {
        int editMode = ctrl.getView().getEditMode();
        // The alignment is written into a fresh attribute set and applied to every object with
        // operation type 1, under the paragraph-alignment undo label. Nothing is applied when no
        // style manager is found.
        if (editMode == 0) {
            SimpleAttributeSet textAttrs = new SimpleAttributeSet();
            STAttrStyleManager sm = ControlUtil.getStyleManager(ctrl);
            if (sm != null) {
                sm.setParaAlignType(textAttrs, alignment);
                ActionManager.setTextBoxAttr(editObjs, ctrl, textAttrs, 1, CommandLabels.PARAGRAPH_ALIGNMENT);
            }
        } else if (editMode == 1) {
            // With no current word there is nothing to align.
            STWord word = TextAccess.getCurrentWord();
            if (word == null) {
                return;
            }
            // The word's action manager must be an ActionManager, or the cast throws.
            ActionManager m = (ActionManager) word.getActionManager();
            m.barAlignment(word, alignment);
        }
    }

    private void performSetCellBorderAttr(ViewState viewState, STWord word) {
        // setBorderData compares the requested state with the current border and marks flags on
        // viewState before applyBorder reads it, so it must run first.
        ViewState oldState = FTBorderUtil.getCurrentBorder(word);
        setBorderData(oldState, viewState);
        TableFormatter.applyBorder(viewState, FTBorderUtil.getSelection(word, false),
                FTModelUtil.getTableAtOffset(word.getDocument(), word.getCaret().getOffset()), word);
    }

    private SimpleAttributeSet rightIndent(STWord word, long start, long end, boolean barOp, boolean isEndEdit) {

        return WordViewUtil.setRightIndent(word, start, end, barOp, isEndEdit);
    }

    /**
     * Marks on newState each border property that differs from oldState. Only newState's flags are
     * set, except the mode, which is copied into oldState.
     */
    private void setBorderData(ViewState oldState, ViewState newState) {
        if (oldState.getMode() != newState.getMode()) {
            newState.setReady(true);
        }
        oldState.setMode(newState.getMode());

        if (oldState.getStateIdValue() != newState.getStateIdValue()) {
            newState.setLoaded(true);
        }

        if (oldState.isFocused() != newState.isFocused()) {
            // When the side toggles on a loaded state whose id is 0, its start index is reset to
            // -1.
            if (newState.isLoaded() && newState.getStateIdValue() == 0) {
                newState.setStartIndex(-1);
                newState.setCompactFlag(true);
            }
            newState.setCount(true);
        }

        // A colour counts as changed when oldState is flagged, when the old value is non-null and
        // not equal to the new one, or when only the new value is non-null. This order keeps
        // equals() from being called on null.
        if (oldState.isFlagged()) {
            newState.setCached(true);
        } else if (oldState.getStartColorRefValue() != null) {
            if (!oldState.getStartColorRefValue().equals(newState.getStartColorRefValue())) {
                newState.setCached(true);
            }
        } else {
            if (newState.getStartColorRefValue() != null) {
                newState.setCached(true);
            }
        }

        // In modes above 1 with state id 1 or 3, the new start index is passed through
        // flipPairedCode before it is compared with the old raw value.
        int startIndex1 = newState.getStartIndexRaw();
        if (newState.getMode() > 1) {
            if (newState.getStateIdValue() == 1 ||
                    newState.getStateIdValue() == 3) {
                startIndex1 = FontSizeUtil.flipPairedCode(startIndex1);
            }
        }
        if (oldState.getStartIndexRaw() != startIndex1) {
            newState.setCompactFlag(true);
        }

        if (oldState.getStartScale() != newState.getStartScale()) {
            newState.setHovered(true);
        }

        if (1 == newState.getMode()) {
            oldState.isInset();
            newState.isInset();
        }
        newState.setCompactFlag(true);

        if (oldState.isBoldFlag() != newState.isBoldFlag()) {
            if (newState.isLoaded() && newState.getStateIdValue() == 0) {
                newState.setStartIndexFlag(-1);
                newState.setExpanded(true);
            }
            newState.setStroked(true);
        }

        if (oldState.isBolded()) {
            newState.setSpinning(true);
        } else if (oldState.getStartColor() != null) {
            if (!oldState.getStartColor().equals(newState.getStartColor())) {
                newState.setSpinning(true);
            }
        } else {
            if (newState.getStartColor() != null) {
                newState.setSpinning(true);
            }
        }

        if (oldState.getStartIndexValue() != newState.getStartIndexValue()) {
            newState.setExpanded(true);
        }

        if (oldState.getTopScale() != newState.getTopScale()) {
            newState.setMuted(true);
        }

        if (1 == newState.getMode()) {
            oldState.isInverted();
            newState.isInverted();
        }
        newState.setExpanded(true);

        if (oldState.isVisibleOnly() != newState.isVisibleOnly()) {
            if (newState.isLoaded() && newState.getStateIdValue() == 0) {
                newState.setSecondIndex(-1);
                newState.setSharp(true);
            }
            newState.setHidden(true);
        }

        if (oldState.isHighlighted()) {
            newState.setLeftFlag(true);
        } else if (oldState.getOutlineRefValue() != null) {
            if (!oldState.getOutlineRefValue().equals(newState.getOutlineRefValue())) {
                newState.setLeftFlag(true);
            }
        } else {
            if (newState.getOutlineRefValue() != null) {
                newState.setLeftFlag(true);
            }

        }

        if (oldState.getPrimaryIndexValue() != newState.getPrimaryIndexValue()) {
            newState.setSharp(true);
        }

        if (oldState.getMiddleScaleValue() != newState.getMiddleScaleValue()) {
            newState.setInverted(true);
        }

        if (1 == newState.getMode()) {
            oldState.isSelected();
            newState.isSelected();

        }
        newState.setSharp(true);

        if (oldState.isSunken() != newState.isSunken()) {
            if (newState.isLoaded() && newState.getStateIdValue() == 0) {
                newState.setEndIndex(-1);
                newState.setLocked(true);
            }
            newState.setLayered(true);
        }

        if (oldState.isPrimaryFlag()) {
            newState.setMarked(true);
        } else if (oldState.getSecondaryColor() != null) {
            if (!oldState.getSecondaryColor().equals(newState.getSecondaryColor())) {
                newState.setMarked(true);
            }

        } else {
            if (newState.getSecondaryColor() != null) {
                newState.setMarked(true);
            }
        }

        // The index gets the same flip as the start index before it is compared.
        int indexValue = newState.getIndex();
        if (newState.getMode() > 1) {
            if (newState.getStateIdValue() == 1 ||
                    newState.getStateIdValue() == 3) {
                indexValue = FontSizeUtil.flipPairedCode(indexValue);
            }
        }
        if (oldState.getIndex() != indexValue) {
            newState.setLocked(true);
        }

        if (oldState.getStartLevel() != newState.getStartLevel()) {
            newState.setDotted(true);
        }

        if (1 == newState.getMode()) {
            oldState.isFilled();
            newState.isFilled();
        }
        newState.setLocked(true);

        // The properties below are compared only when at least one of these four states holds on
        // newState.
        if (newState.isPrimaryHeld() || newState.isHoverOn() || newState.isTypedFlag() || newState.isIdle()) {

            if (oldState.isHeld() != newState.isHeld()) {
                newState.setFaded(true);
            }

            if (newState.isShown()) {
                newState.setBlurred(true);
            } else if (oldState.getPrimaryStyleRef() != null) {
                if (!oldState.getPrimaryStyleRef().equals(newState.getPrimaryStyleRef())) {
                    newState.setBlurred(true);
                }

            } else {
                if (newState.getPrimaryStyleRef() != null) {
                    newState.setBlurred(true);
                }
            }

            if (oldState.getPrimaryIndex() != newState.getPrimaryIndex()) {
                newState.setLit(true);
            }

            if (oldState.getPrimaryWeight() != newState.getPrimaryWeight()) {
                newState.setTinted(true);
            }

            newState.setLit(true);

            if (oldState.isPending() != newState.isPending()) {
                newState.setFramed(true);
            }

            if (newState.isSpecial()) {
                newState.setFocusedFlag(true);
            } else if (oldState.getEndColor() != null) {
                if (!oldState.getEndColor().equals(newState.getEndColor())) {
                    newState.setFocusedFlag(true);
                }
            } else {
                if (newState.getEndColor() != null) {
                    newState.setFocusedFlag(true);
                }
            }

            if (oldState.getEndStyle() != newState.getEndStyle()) {
                newState.setShaded(true);
            }

            if (oldState.getEndWeight() != newState.getEndWeight()) {
                newState.setGlowing(true);
            }

            newState.setShaded(true);

            if (oldState.isSolid() != newState.isSolid()) {
                newState.setUnderlined(true);
            }

            if (newState.isFlaggedState()) {
                newState.setDashed(true);
            } else if (oldState.getSecondaryStyle() != null) {
                if (!oldState.getSecondaryStyle().equals(newState.getSecondaryStyle())) {
                    newState.setDashed(true);
                }
            } else {
                if (newState.getSecondaryStyle() != null) {
                    newState.setDashed(true);
                }
            }

            if (oldState.getPrimaryId() != newState.getPrimaryId()) {
                newState.setShownFlag(true);
            }

            if (oldState.getPrimaryScale() != newState.getPrimaryScale()) {
                newState.setCrossed(true);
            }

            newState.setShownFlag(true);

            if (oldState.isOutlineShown() != newState.isOutlineShown()) {
                newState.setClipped(true);
            }

            if (newState.isClipped()) {
                newState.setVisibleFlag(true);
            } else if (oldState.getOutlineColor() != null) {
                if (!oldState.getOutlineColor().equals(newState.getOutlineColor())) {
                    newState.setVisibleFlag(true);
                }
            } else {
                if (newState.getOutlineColor() != null) {
                    newState.setVisibleFlag(true);
                }
            }

            if (oldState.getOutlineStyle() != newState.getOutlineStyle()) {
                newState.setFilled(true);
            }

            if (oldState.getOutlineWeight() != newState.getOutlineWeight()) {
                newState.setBold(true);
            }

            newState.setFilled(true);
        }
    }

    // The numeric codes passed to TableAttrEdit identify which table attribute an undo entry restores.
    private void setFTWrap(STWord doc, TableModel ft) {
        Document2 document = doc.getDocument();

        TableAttributes tableAttr = ft.getTableAttr();
        if (!ft.isSurrounded()) {
            tableAttr.setWrapEnabled(true);

            // The wrap flag stored in the element's attributes is recorded before setNeedRaoPai
            // overwrites it, so the undo entry keeps the old value.
            if (document.getUndoFlag()) {
                AttributeSet2 oldSet = ((TextRangeElement) ft.getElement()).getAttributes();
                boolean isRaoPai = document.getAttributeStyleManager().isNeedRaoPai(oldSet);
                ShapeInsertEdit se = new ShapeInsertEdit(document, ft, (TextRangeElement) ft.getElement(), isRaoPai, true);
                document.fireUndoableEditUpdate(se);
            }
            SimpleAttributeSet set = new SimpleAttributeSet();
            document.getAttributeStyleManager().setNeedRaoPai(set, true);
            ((TextRangeElement) ft.getElement()).applyAttributes(set, document.getAuxSheet());
            if (document.getUndoFlag()) {
                // Each property follows the same pattern. When undo is on and the value will
                // change, an edit holding the old value is fired before the setter runs, so undo
                // can restore it. A value that already equals the default gets no entry.
                if (ft.getHorAlignTo() != 2) {
                    TableAttrEdit e16 = new TableAttrEdit(ft, ft.getHorAlignTo(), 16298);
                    document.fireUndoableEditUpdate(e16);
                }
            }
            ft.setHorAlignTo((byte) 2);

            // A horizontal alignment of 0 maps to 0 and 1 maps to 1; every other value maps to 2.
            int reType = tableAttr.getHorAlign();
            byte type = reType == 0
                    ? (byte) 0
                    : (reType == 1
                    ? (byte) 1
                    : (byte) 2);
            if (document.getUndoFlag()) {
                if (ft.getHorAlignType() != type) {
                    TableAttrEdit e15 = new TableAttrEdit(ft, ft.getHorAlignType(), 16297);
                    document.fireUndoableEditUpdate(e15);
                }
            }
            ft.setHorAlignType(type);

            if (document.getUndoFlag()) {
                if (ft.getVerAlignTo() != 2) {
                    TableAttrEdit e18 = new TableAttrEdit(ft, ft.getVerAlignTo(), 16300);
                    document.fireUndoableEditUpdate(e18);
                }
            }
            ft.setVerAlignTo((byte) 2);
            FTView pView = (FTView) TableUtils2.getTablePartView(doc, ft.getStartOffset());
            // The page Y below comes from the bounds of the host view's parent, not from the part
            // view found at the table's start.
            FTView view = (FTView) pView.getStrategy().getHostView();

            ViewBounds rec = TableViewFactory.getBounds(view.getParent());
            if (document.getUndoFlag()) {
                if (ft.getPageX() != 0) {
                    TableAttrEdit e = new TableAttrEdit(ft, ft.getPageX(), 100003);
                    document.fireUndoableEditUpdate(e);
                }
            }
            ft.setPageX(0);

            if (document.getUndoFlag()) {
                if (ft.getVerAlignType() != -1) {
                    TableAttrEdit e17 = new TableAttrEdit(ft, ft.getVerAlignType(), 16299);
                    document.fireUndoableEditUpdate(e17);
                }
            }
            ft.setVerAlignType((byte) -1);

            if (document.getUndoFlag()) {
                if (ft.getY() != 0) {
                    TableAttrEdit e13 = new TableAttrEdit(ft, ft.getY(), 16296);
                    document.fireUndoableEditUpdate(e13);
                }
            }
            // Y is zeroed before the page Y is computed, so the page Y ends up equal to
            // rec.getY().
            ft.setY(0);

            float y = (float) (ft.getY() + rec.getY());
            if (document.getUndoFlag()) {
                if (ft.getPageY() != y) {
                    TableAttrEdit e14 = new TableAttrEdit(ft, ft.getPageY(), 100004);
                    document.fireUndoableEditUpdate(e14);
                }
            }
            ft.setPageY(ft.getY() + rec.getY());

            if (document.getUndoFlag()) {
                if (!ft.isMovedByText()) {
                    TableAttrEdit e12 = new TableAttrEdit(ft, ft.isMovedByText(), 16301);
                    document.fireUndoableEditUpdate(e12);
                }
            }
            ft.setAllowOverlap(false);

            if (document.getUndoFlag()) {
                if (ft.getLevelUp() != 0) {
                    TableAttrEdit tae0 = new TableAttrEdit(ft, ft.getLevelUp(), 16307);
                    document.fireUndoableEditUpdate(tae0);
                }
            }
            ft.setLevelUp(0);

            if (document.getUndoFlag()) {
                if (ft.getLevelDown() != 0) {
                    TableAttrEdit e3 = new TableAttrEdit(ft, ft.getLevelDown(), 16308);
                    document.fireUndoableEditUpdate(e3);
                }
            }
            ft.setLevelDown(0);

            if (document.getUndoFlag()) {
                // The left and right levels default to 12, while the up and down levels default to
                // 0.
                if (ft.getLevelRight() != 12) {
                    TableAttrEdit e5 = new TableAttrEdit(ft, ft.getLevelRight(), 16310);
                    document.fireUndoableEditUpdate(e5);
                }
            }
            ft.setLevelRight(12);

            if (document.getUndoFlag()) {
                if (ft.getLevelLeft() != 12) {
                    TableAttrEdit e4 = new TableAttrEdit(ft, ft.getLevelLeft(), 16309);
                    document.fireUndoableEditUpdate(e4);
                }
            }
            ft.setLevelLeft(12);

            if (document.getUndoFlag()) {
                if (ft.getPositionID() != ft.getDocument().createPosition(ft.getStartOffset(), false)) {
                    TableAttrEdit e10 = new TableAttrEdit(ft, ft.getPositionID(), 16311);
                    document.fireUndoableEditUpdate(e10);
                }
            }
            ft.setPositionID(ft.getDocument().createPosition(ft.getStartOffset(), false));

            if (document.getUndoFlag()) {
                if (ft.getWrapTextType() != 0) {
                    TableAttrEdit e6 = new TableAttrEdit(ft, ft.getWrapTextType(), 16306);
                    document.fireUndoableEditUpdate(e6);
                }
            }
            ft.setWrapTextType((byte) 0);

            if (document.getUndoFlag()) {
                if (ft.getLayoutType() != 0) {
                    TableAttrEdit e7 = new TableAttrEdit(ft, ft.getLayoutType(), 16305);
                    document.fireUndoableEditUpdate(e7);
                }
            }
            ft.setLayoutType((byte) 0);

            if (document.getUndoFlag()) {
                if (ft.getCoordinateState() != 1) {
                    TableAttrEdit fte = new TableAttrEdit(ft, ft.getCoordinateState(), 100005);
                    document.fireUndoableEditUpdate(fte);
                }
            }
            ft.setCoordinateState((byte) 1);
        }
    }

    /**
     * Sets the vertical spacing (up and down) and the horizontal spacing (left and right) of the
     * table in the suited range. Nothing happens when the range holds no table.
     */
    private void setFTWrapLevel(STWord word, float levelY, float levelX) {
        Document2 document = word.getDocument();
        long[] selectedOffset = FTControlUtil.getSuitedRange(word);
        long startOffset = selectedOffset[0];
        long endOffset = selectedOffset[selectedOffset.length - 1];
        TableModel ft = FTModelUtil.getTableInRange(document, selectedOffset);
        if (ft == null)
            return;
        // View events stay stopped and edits are grouped in one compound edit, so every change,
        // including those made by setFTWrap, is undone as a single table-properties step.
        word.stopViewEvent();
        word.initActiveCompoundEdit();
        // setFTWrap resets the levels to 0 and 12, and the requested values below then overwrite
        // them.
        if (!ft.isSurrounded()) {
            setFTWrap(word, ft);
        }
        // Levels are compared as floats, so only an exact match skips the update and its undo
        // entry.
        if (ft.getLevelUp() != levelY) {
            if (document.getUndoFlag()) {
                TableAttrEdit e0 = new TableAttrEdit(ft, ft.getLevelUp(), 16307);
                document.fireUndoableEditUpdate(e0);
            }
            ft.setLevelUp(levelY);
        }
        if (ft.getLevelDown() != levelY) {
            if (document.getUndoFlag()) {
                TableAttrEdit e3 = new TableAttrEdit(ft, ft.getLevelDown(), 16308);
                document.fireUndoableEditUpdate(e3);
            }
            ft.setLevelDown(levelY);
        }
        if (ft.getLevelLeft() != levelX) {
            if (document.getUndoFlag()) {
                TableAttrEdit e4 = new TableAttrEdit(ft, ft.getLevelLeft(), 16309);
                document.fireUndoableEditUpdate(e4);
            }
            ft.setLevelLeft(levelX);
        }
        if (ft.getLevelRight() != levelX) {
            if (document.getUndoFlag()) {
                TableAttrEdit e5 = new TableAttrEdit(ft, ft.getLevelRight(), 16310);
                document.fireUndoableEditUpdate(e5);
            }
            ft.setLevelRight(levelX);
        }
        word.fireUndoableEditUpdate(CommandLabels.TABLE_PROPERTIES);
        word.startViewEvent();
        // Operation type 15 includes bit 8, so actionEnd also resets the input attributes.
        actionEnd(word, 15);
    }

    /**
     * Builds an attribute set that holds only the section's paper size and margins with the given
     * values. marginArr needs at least six entries, in this order: width, height, top, bottom,
     * left, right.
     */
    private SimpleAttributeSet setInfoToAttr(STAttrStyleManager manager, float[] marginArr, AttributeSet2 aSet) {
        short[] margin = manager.getSectionMargin(aSet);
        short[] paperSize = manager.getSectionPaper(aSet);
        short[] marginT = new short[margin.length];
        short[] paperSizeT = new short[paperSize.length];
        // The section's arrays are copied so that the manager's setters change the copies and not
        // the arrays held by aSet.
        System.arraycopy(margin, 0, marginT, 0, margin.length);
        System.arraycopy(paperSize, 0, paperSizeT, 0, paperSize.length);

        SimpleAttributeSet set = new SimpleAttributeSet();

        short[] paperSizeT0 = manager.setPaperWidth(paperSizeT, marginArr[0]);
        short[] paperSizeT1 = manager.setPaperHeight(paperSizeT0, marginArr[1]);

        short[] marginT0 = manager.setAboveMargin(marginT, marginArr[2]);
        short[] marginT1 = manager.setBelowMargin(marginT0, marginArr[3]);
        short[] marginT2 = manager.setLeftMargin(marginT1, marginArr[4]);
        short[] marginT3 = manager.setRightMargin(marginT2, marginArr[5]);
        manager.setSectionMargin(set, marginT3);
        manager.setSectionPaper(set, paperSizeT1);
        return set;
    }

    private static void setTextBoxAttr(EditableObject[] editObjs, CellChange ctrl, SimpleAttributeSet attributeSet, int operationType, String undoName) {
        // A null object list is ignored. An empty list still fires the selection event and
        // synchronizes.
        if (editObjs == null) {
            return;
        }

        View view = TextAccess.getAppView(ctrl);
        // Without an app view the attributes are not applied, but the selection event and state
        // sync still run.
        if (view != null) {
            ControlUtil.applyTextBoxAttr(view, editObjs, attributeSet, operationType, ControlUtil.getCurrentIndex(ctrl), undoName);
        }
        ShapeSelectionEvent event = ShapeSelectionEvent.obtain(ctrl.getView(), editObjs);
        ctrl.getModel().fireStateChangeEvent(event);
        ctrl.synchronizeState(editObjs);
    }

    /**
     * Runs the chosen text-tool operations on the text of each selected text object, one object at
     * a time. The steps run in the order written, so later steps see the text as earlier steps
     * left it.
     */
    public static void textTool(EditorController controller, EditableObject[] editObjs, Object options) {
        TextToolOptions textToolOptions = (TextToolOptions) options;
        if (controller == null || editObjs == null) {
            return;
        }
        // Nothing runs while the view is in editing mode.
        if (controller.getView().isEditing()) {
            return;
        }
        for (int i = 0; i < editObjs.length; i++) {
            // Objects whose data object is not a TextObject are skipped.
            if (editObjs[i].getDataObject() instanceof TextObject) {
                TextObject tObject = (TextObject) editObjs[i].getDataObject();
                STWord word = tObject.getEWordAdjustOffset(false);
                DocKitHandler docKitHandler = new DocKitHandler(word);

                //①自定义文字缩进
                if (textToolOptions.isSetParaHeadSpace()) {
                    // The existing leading space is removed first so that the custom indent
                    // replaces it rather than adding to it.
                    docKitHandler.deleteParaHeadSpace1(controller, editObjs[i]);
                    docKitHandler.addParaHeadSpace1(textToolOptions.getParaHeadSpace(), controller, editObjs[i]);
                }

                //01段首去空格
                if (textToolOptions.isDeleteParaHeadSpace()) {
                    docKitHandler.deleteParaHeadSpace1(controller, editObjs[i]);
                }
                if (textToolOptions.isChangeToNSpace()) {
                    docKitHandler.changeToNSpace1(textToolOptions.getNSpace(), controller, editObjs[i]);
                }
                //03段首空格
                if (textToolOptions.isAddParaHeadNchar()) {
                    docKitHandler.addParaHeadNchar1(textToolOptions.getParaHeadNchar(), controller, editObjs[i]);
                }
                //04去除空格
                if (textToolOptions.isDeleteSpace()) {
                    docKitHandler.deleteSpace1(controller, editObjs[i]);
                }
                if (textToolOptions.isAddSpace()) {
                    docKitHandler.addSpace1(textToolOptions.getSpace(), controller, editObjs[i]);
                }
                //05去除空格
                if (textToolOptions.isDelSpaceBesideCN()) {
                    docKitHandler.delSpaceBesideCN1(controller, editObjs[i]);
                }
                //在西文前加空格
                if (textToolOptions.isAddNspaceInWest()) {
                    docKitHandler.addNspaceInWest1(textToolOptions.getWestSpace(), controller, editObjs[i]);
                }
                // Some operations need both their option and a matching "allowed" flag.
                if (textToolOptions.isAddNullPara() && textToolOptions.isAddNullParaAllowed()) {
                    docKitHandler.addNullPara1(textToolOptions.getNullPara(), controller, editObjs[i]);
                }
                //06空段落
                if (textToolOptions.isDeleteDeadPara() && textToolOptions.isDeleteDeadParaAllowed()) {
                    docKitHandler.deleteDeadPara1(controller, editObjs[i]);
                }
                //07手动换行
                if (textToolOptions.isDelShiftEnter() && textToolOptions.isDelShiftEnterAllowed()) {
                    docKitHandler.delShiftEnter1(controller, editObjs[i]);
                }
                //08手动换行
                if (textToolOptions.isShiftEnterToEnter() && textToolOptions.isShiftEnterToEnterAllowed()) {
                    docKitHandler.changeShiftEnterToEnter1(controller, editObjs[i]);
                }
                if (textToolOptions.isParaReset() && textToolOptions.isParaResetAllowed()) {
                    docKitHandler.paraReset1(controller, editObjs[i]);
                }
                //10带圈字符取消样式
                if (textToolOptions.isDelCircledCharStyle()) {
                    docKitHandler.delCircledCharStyle1(controller, editObjs[i]);
                }
                //11自动超链接
                if (textToolOptions.isDeleteAllHyperlink()) {
                    docKitHandler.deleteAllhypelink1(controller, editObjs[i]);
                }
                //12全角半角
                if (textToolOptions.isSemiangleToCompleteangle()) {
                    docKitHandler.changeSemiangleToCompleteangle1(controller, editObjs[i]);
                }
            }
        }
    }

    @Override
    public boolean actionBegin(STWord word, int operationType) {
        // Special component types skip every table preparation step below. The ink mark is kept
        // for ink boxes (type 12) as well.
        boolean isFlag = false;
        if (word.isTextClick()) {
            word.setTextClick(false);
        }
        int type = word.getComponentType();
        if (ControlUtil.isSpecialType(type)) {

            isFlag = true;
        }
        boolean isInkBox = word.getComponentType() == 12;
        boolean isSpeInt = isInkBox || isFlag;

        // operationType is a bit mask. 8 clears the ink mark, 0x20 prepares table properties, 0x40
        // table borders, 0x200 table insertion, 0x100 column deletion and 0x400 the part
        // background. For example, 1023 sets bits 0 to 9, so every step runs for an ordinary word.
        if (!isSpeInt && (operationType & 8) == 8) {
            word.getMediator().getView().setInkMark(false);
        }
        if (!isFlag && (operationType & 0x20) == 32) {
            AttrApplier.prepareTableProperties();
        }
        if (!isFlag && (operationType & 0x40) == 64) {
            AttrApplier.prepareTableBorder();
        }
        if (!isFlag && (operationType & 0x200) == 512) {
            AttrApplier.prepareInsertTable();
        }
        if (!isFlag && (operationType & 0x100) == 256) {
            AttrApplier.prepareDeleteColumn();
        }
        if (!isFlag && (operationType & 0x400) == 1024) {
            AttrApplier.preparePartBackground(word);
        }
        // Always returns true, so callers that check the result always go on.
        return true;
    }

    @Override
    public void actionEnd(STWord word, int operationType) {
        // View events are restarted even when the word is inactive and the rest is skipped.
        word.startViewEvent();
        if (!word.isActive()) {
            return;
        }
        TableCellEditor state = word.getFTState();

        if (state != null) {
            state.refresh();
        }

        word.getUndoManager();
        // Bit 8 resets the input attributes; 15 includes it.
        if ((operationType & 8) == 8) {
            word.getInputAttrManager().reset();
        }
    }

    public void autoFormateForFT(STWord word, int style, int attrStyle) {
        if (!actionBegin(word, 1023)) {
            return;
        }
        word.initActiveCompoundEdit();
        word.stopViewEvent();
        // Only the slot at attrStyle receives style, and the other four slots are -1. For example,
        // attrStyle 2 with style 7 gives [-1, -1, 7, -1, -1]. An attrStyle outside 0 to 4 leaves
        // all five slots at -1.
        int[] styleValues = new int[5];

        for (int i = 0; i < 5; i++) {
            styleValues[i] = i == attrStyle ? style : -1;
        }
        TableFormatter.applyAutoFormat(word, styleValues, false);
        word.fireUndoableEditUpdate(CommandLabels.AUTOFORMAT);
        word.startViewEvent();
        actionEnd(word, 15);
        // For editing component types, the presentation sheet's editor background is refreshed
        // after the format is applied.
        if (ControlUtil.isEditingType(word.getComponentType())) {
            PresentationModel sheet = (PresentationModel) ColorHelper.getSheetFromDocument(word.getDocument());
            if (sheet != null) {
                if (sheet.getSpanX() != null) {
                    sheet.getSpanX().changeEditorBackground();
                }
            }
        }
    }

    @Override
    public void barAcceptAll(STWord word) {
        // The result is ignored, since actionBegin always returns true.
        actionBegin(word, 1023);

        word.initActiveCompoundEdit();
        word.stopViewEvent();

        WPDocument doc = (WPDocument) word.getDocument();
        RevisionEditor revisionEditor = doc.getRevisionTracker();
        // The caret's area start is worked out before the revisions are accepted, and the caret is
        // moved there afterwards.
        long offset = word.getCaret().getOffset();
        long eOffset = 0;
        Paragraph header = null;
        // The high bits of an offset tell whether it lies in a header, a footer or the main text.
        if (WpTextUtils.getHighBits(offset) == 1152921504606846976L) {
            header = doc.getHeader(offset);
            eOffset = header.getStartOffset(doc);
        } else if (WpTextUtils.getHighBits(offset) == 2305843009213693952L) {
            header = doc.getFooter(offset);
            eOffset = header.getStartOffset(doc);
        } else {
            eOffset = doc.getAreaStartOffset(offset);
        }
        revisionEditor.acceptAllRevisions();
        word.startViewEvent();
        word.getCaret().setOffset(eOffset);
        // If no header element ends at that offset, the caret falls back to offset 0.
        if (WpTextUtils.getHeaderElementAtEnd(doc, eOffset) == null) {
            word.getCaret().setOffset(0);
        }
        if (ControlUtil.getViewType(eOffset) == 5) {
            if (ControlUtil.isFormatType(word.getComponentType())) {
                EditableObject shape = WPShapeUtil.getTextBoxByOffset(doc, eOffset);
                CellChange ctrl = word.getMediator();

                // Returning here skips the undo label and actionEnd, although view events have
                // already been restarted.
                if (ctrl == null || shape == null) {
                    return;
                }
                // The text box holding the offset is made visible and synchronized, and the caret
                // goes back to 0.
                shape.setVisibleFlag(true);
                ctrl.synchronizeState(shape);
                word.getCaret().setOffset(0);
            }
        }
        word.fireUndoableEditUpdate("接受修订");

        actionEnd(word, 15);
    }

    @Override
    public void barAcceptTrack(STWord word) {
        Document2 doc = word.getDocument();
        CellChange ctrl = word.getMediator();

        EditableObject shapes[] = ShapeUtils.filterSelectable(ctrl.getSelectedObjects());
        // A single selectable text object that is not layout type 6 and not excluded has its whole
        // text range accepted. Otherwise the current selection range is used.
        if (shapes != null && shapes.length == 1 && shapes[0] != null && shapes[0].getLayoutType() != 6
                && (shapes[0].getDataObject() instanceof TextObject) && (!shapes[0].isExcluded())) {
            TextObject textObject = (TextObject) shapes[0].getDataObject();
            long startOffset = textObject.getRange().getStartOffset(doc);
            long endOffset = textObject.getRange().getEndOffset(doc);
            barAcceptTrack(word, startOffset, endOffset);
        } else {
            barAcceptTrack(word, word.getSelectionStart(), word.getSelectionEnd());

        }
    }

    @Override
    public void barAcceptTrack(STWord word, long startOffset, long endOffset) {
        // Delegates with -1 as the extra argument.
        barAcceptTrack(word, startOffset, endOffset, -1);

    }

    @Override
    public void barAlignment(STWord word, int align) {
        // Delegates with false as the extra argument.
        barAlignment(word, align, false);
    }
}
