/*
 * Applies shadow, reflection-style, soft edge and glow attribute changes to shapes and packages
 * them as undoable edits. Each public apply or command method filters the controller's selection
 * with ShapeUtils.filterSelectable and wraps it in an ObjectGroupEdit. It then expands groups into
 * their children, adds the edit built by a per-shape builder and calls end(); when asked, it then
 * fires the undo update, a ShapeSelectionEvent and synchronizeState, in that order. Builders
 * create a ShapeLayoutAction before touching any shape's AttributeTable and thread each setter's
 * returned flag back into the shape. Float options use NaN to mean leave unchanged, and several
 * shadow edits stage negative keys with allocShorts and setShortsAtX before removeShorts yields
 * the new flag.
 */
package app.shape.edit;

import emo.commonkit.ShadowHelper;
import emo.commonkit.ShapeUtils;
import app.doors.AttributeTable;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.doors.undo.PasteResult;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.i.view.CellState;
import emo.graphics.ShapeSelectionEvent;
import emo.graphics.effect.EffectPresets;
import emo.g.style.CharAttrs;
import emo.g.style.ParagraphAttrs;

/**
 * Shadow, reflection, soft edge and glow effect operations for shapes.
 */
public class ShadowEffects {

    /**
     * Writes five float parameters into each shape's reflection attribute set through the
     * ParagraphAttrs setters and returns the ShapeLayoutAction, or null when there are no shapes.
     * params needs at least five entries; entry 0 is truncated to int and decides whether entries
     * 1 to 4 are applied at all.
     */
    private static final PasteResult buildShadowEdit(EditorController controller,
            EditableObject[] shapes, float[] params) {
        if (shapes == null || shapes.length == 0)
            return null;

        // The action is created before any attribute is touched and is returned as the edit for
        // the whole batch.
        ShapeLayoutAction edit = new ShapeLayoutAction(controller, shapes, 0);
        int indent = (int) params[0];
        float firstLine = params[1];
        float left = params[2];
        float right = params[3];
        float spacing = params[4];

        for (int i = 0; i < shapes.length; i++) {
            EditableObject eo = shapes[i];
            AttributeTable attrs = eo.getAttributeTable();
            int index = eo.getReflectionIndex();
            int pflag = eo.getReflectionAttr();

            // Entry 0 is written on every shape, even when it is 0; each setter returns the
            // updated flag, which must be passed to the next call and stored back at the end.
            pflag = ParagraphAttrs.setLeftIndent(attrs, index, pflag, indent);

            // NaN values leave the attribute unchanged
            if (indent != 0) {
                // Because of the guard above, params {0, 3, 2, 2, 1.5} only writes 0 through
                // setLeftIndent; entry 1, when used, is truncated to int before it is stored.
                if (firstLine == firstLine)
                    pflag = ParagraphAttrs.setRightIndent(attrs, index, pflag, (int) firstLine);

                if (left == left)
                    pflag = ParagraphAttrs.setFirstLineIndent(attrs, index, pflag, left);

                if (right == right)
                    pflag = ParagraphAttrs.setLastLineIndent(attrs, index, pflag, right);

                if (spacing == spacing)
                    pflag = ParagraphAttrs.setLineSpacing(attrs, index, pflag, spacing);
            }

            // Storing the flag back is what makes the changes take effect on the shape; modified
            // and dirty are set even when only entry 0 was written.
            eo.setReflectionAttr(pflag);
            eo.setModified(true);
            eo.setDirty(true);
        }

        return edit;
    }

    /**
     * Applies a type code, a com.android.a.a.g value and a float array to each shape's shadow
     * attributes. params[0] is an Integer code, params[1] is the com.android.a.a.g value or null,
     * and params[2] holds at least nine floats, with an optional tenth stored under key -441.
     * Unlike buildShadowEdit, a null shapes array still yields the empty action rather than null.
     */
    public static final PasteResult buildShadowOptionsEdit(EditorController controller,
            EditableObject[] shapes, Object[] params) {
        ShapeLayoutAction edit = new ShapeLayoutAction(controller, shapes, 0);
        if (shapes == null)
            return edit;

        for (int i = 0; i < shapes.length; i++) {
            EditableObject eo = shapes[i];
            AttributeTable attrs = eo.getAttributeTable();
            int index = eo.getShadowAttrType();
            int flag = eo.getShadowAttr();
            // The code is re-read on every pass because the 1000 case below rewrites itype for
            // each shape from that shape's own current type.
            int itype = (Integer) params[0];

            if (itype >= 0) {
                // Any non-negative code clears key -445 first; -1 leaves it alone.
                flag = attrs.setInt(index, flag, -445, 0);
            }

            boolean isGlow = false;
            if (itype != -1) {
                int shadowLevel = CharAttrs.getShadowType(attrs, index, flag);
                // Code 1000 resolves to the shape's current shadow type, or to 1 when that type is
                // 0 or less. For example, current 2 gives itype 2 with isGlow true, and current 0
                // gives itype 1 with isGlow false.
                if (itype == 1000) {
                    isGlow = shadowLevel > 0;
                    if (!isGlow) shadowLevel = 1;
                    itype = shadowLevel;
                }
                flag = CharAttrs.setCharLanguage(attrs, index, flag, itype);
            }

            // Code -1 also enters this branch, so the options are applied while the type is kept;
            // only a resolved 0 takes the reset branch.
            if (itype != 0) {
                com.android.a.a.g shadowColor = (com.android.a.a.g) params[1];
                if (shadowColor != null) {
                    flag = CharAttrs.setCharColor(attrs, index, flag, shadowColor);
                    float[] pp = (float[]) params[2];
                    // Only when params[1] is non-null: the tenth float, if present, goes under key
                    // -441, and a shorter array stores -1.
                    flag = attrs.setInt(index, flag, -441, pp.length >= 10 ? (int) pp[9] : -1);
                }
                // params[2] is read again here, and a null array skips every option below.
                float[] opts = (float[]) params[2];
                if (opts != null) {
                    float hori = opts[0], vert = opts[1], alpha = opts[2], alpha2 = opts[3];
                    float am = opts[4], am2 = opts[5], alpha3 = opts[6], alpha4 = opts[7], alpha5 = opts[8];

                    // For isGlow these four options become NaN, so the tests below skip them and
                    // the shape keeps its existing values.
                    if (isGlow) {
                        hori = Float.NaN;
                        am = Float.NaN;
                        alpha2 = Float.NaN;
                        am2 = Float.NaN;
                    }

                    if (hori == hori)
                        flag = CharAttrs.setShadowHorizontalOffset(attrs, index, flag, (int) hori);
                    if (vert == vert)
                        flag = CharAttrs.setShadowVerticalOffset(attrs, index, flag, (int) vert);
                    if (alpha3 == alpha3)
                        flag = CharAttrs.setShadowTransparency(attrs, index, flag, alpha3);
                    if (alpha4 == alpha4)
                        flag = CharAttrs.setCharSizeRatio(attrs, index, flag, alpha4);
                    if (alpha5 == alpha5)
                        flag = CharAttrs.setCharEmphasisRatio(attrs, index, flag, alpha5);

                    // The scale options are written only when the resolved type is 1.
                    if (itype == 1) {
                        if (alpha == alpha) {
                            // The current scale is read before it is overwritten; 0 is replaced by
                            // 1 so the division below cannot divide by zero.
                            float fz = CharAttrs.getCharScale(attrs, index, flag);
                            if (fz == 0)
                                fz = 1;

                            flag = CharAttrs.setCharScale(attrs, index, flag, alpha);
                            // keep the previous aspect ratio when no second scale is given
                            if (alpha2 != alpha2)
                                alpha2 = CharAttrs.getShadowScaleY(attrs, index, flag) / fz;

                            // Example: current scale 2 and scale Y 4, with alpha 3 and no second
                            // value, gives alpha2 = 4 / 2 = 2, so 2 * 3 = 6 is written.
                            flag = CharAttrs.setCharKerning(attrs, index, flag, alpha2 * alpha);
                        }
                        // Written only for type 1 and never for isGlow, because of the NaN forcing
                        // above.
                        if (am == am)
                            flag = CharAttrs.setCharEmphasisWidth(attrs, index, flag, am);
                        if (am2 == am2)
                            flag = CharAttrs.setCharFontScale(attrs, index, flag, am2);
                    }
                }
            } else {
                // Type 0 resets these three values to 1, 0 and 0 and clears the customized mark;
                // the float options are ignored in this case.
                flag = CharAttrs.setCharKerning(attrs, index, flag, 1.0F);
                flag = CharAttrs.setCharEmphasisWidth(attrs, index, flag, 0.0F);
                flag = CharAttrs.setCharFontScale(attrs, index, flag, 0.0F);
                eo.setShadowCustomized(false);
            }

            // Every shape in the array gets its final flag stored and is marked modified and
            // dirty, whichever branch ran.
            eo.setShadowAttr(flag);
            eo.setModified(true);
            eo.setDirty(true);
        }

        return edit;
    }

    /**
     * Applies reflection parameters to the current shape selection.
     * @param controller  the editor controller
     * @param params      [mode (0 or 1), four option values]; NaN options are left unchanged
     * @param affectNow   true to also fire the undo and state change events
     * @return The edit, or null if nothing changed.
     */
    public static Edit applySoftenEdgeParams(EditorController controller,
            float[] params, boolean affectNow) {
        if (params == null)
            return null;

        float first = params[0];
        if (first != first) // NaN
            return null;

        // A negative mode with all four options NaN leaves nothing to apply. This test matters
        // because the cast below truncates toward zero: -0.5 becomes 0 and passes the mode check,
        // so -0.5 with any option set is treated as mode 0.
        if (first < 0 && params[1] != params[1] && params[2] != params[2]
                && params[3] != params[3] && params[4] != params[4])
            return null;

        int idx = (int) first;
        // Only modes 0 and 1 are accepted; 2 or -1 returns null before the selection is read.
        boolean valid = idx == 0 || idx == 1;
        if (!valid)
            return null;

        // The ObjectGroupEdit wraps the filtered top-level selection, while the builder works on
        // the group-expanded children.
        EditableObject[] eobjs = ShapeUtils.filterSelectable(controller.getSelectedObjects());
        CompoundEdit edit = new ObjectEditor.ObjectGroupEdit(controller, eobjs, eobjs, true);
        EditableObject[] children = ShapeUtils.expandGroups(eobjs);
        // The whole params array is passed, mode included, so the builder re-reads entry 0 as its
        // first value; an empty expansion adds a null child.
        edit.addEdit(buildShadowEdit(controller, children, params));
        // end() closes the compound edit before any event is fired.
        edit.end();

        // With affectNow false the finished edit is only returned, and no undo or state event is
        // sent.
        if (affectNow) {
            controller.fireUndoableEditUpdate(edit, "\u6620\u50cf");
            controller.getModel().fireStateChangeEvent(ShapeSelectionEvent.obtain(controller.getView(), eobjs, true));
            controller.synchronizeState(eobjs);
        }
        return edit;
    }

    /**
     * Turns on the shadow for each shape that LayoutHelper.canHaveShadow accepts, marks it
     * customized, flips key -439 between two levels and then disables the shape's effect set
     * through ShadowHelper. shapes must not be null.
     */
    public static final Edit enableShadow(EditorController controller, EditableObject[] shapes) {
        ShapeLayoutAction edit = new ShapeLayoutAction(controller, shapes, 0);
        for (int i = 0; i < shapes.length; i++) {
            EditableObject eo = shapes[i];
            if (!LayoutHelper.canHaveShadow(eo))
                continue;
            AttributeTable attrs = shapes[i].getAttributeTable();
            eo.setShadowCustomized(true);
            int index = eo.getShadowAttrType();
            int flag = eo.getShadowAttr();
            int style = CharAttrs.getCharStyle(attrs, index, flag);
            int shadowLevel = CharAttrs.getShadowOpacity(attrs, index, flag);
            // The count matches the keys written below: -445, -439 and, for style 20 only, -444,
            // so 3 for style 20 and 2 otherwise.
            int insertPos = attrs.allocShorts(style == 20 ? 3 : 2);
            attrs.setShortsAtX(insertPos, -445, 1);
            if (style == 20)
                attrs.setShortsAtX(insertPos, -444, 13);

            // A current opacity of 128 gives 255, and any other value gives 128, so repeated calls
            // alternate between the two.
            attrs.setShortsAtX(insertPos, -439, shadowLevel == 128 ? 255 : 128);
            // removeShorts takes the staged shorts with the current index and flag and returns the
            // flag that becomes the shape's shadow attr.
            flag = attrs.removeShorts(insertPos, index, flag);
            eo.setShadowAttr(flag);
            flag = eo.getEffectAttr();
            // The effect set is switched off after the shadow flag is stored, using the effect
            // attr type rather than the shadow index.
            flag = ShadowHelper.setEnabled(attrs, eo.getEffectAttrType(), flag, false);
            eo.setEffectAttr(flag);
            eo.setDirty(true);
        }
        return edit;
    }

    /**
     * The relative form of offsetShadowEdit: x and y are added to each shape's current shadow
     * offset.
     */
    public static final Edit offsetShadow(EditorController controller, EditableObject[] shapes, int x, int y) {
        return offsetShadowEdit(controller, shapes, x, y, false);
    }

    /**
     * Writes a shadow offset for each shadow-capable shape, taken as absolute when fix is true and
     * added to the current offset when fix is false, then disables the effect set the same way
     * enableShadow does.
     */
    public static final Edit offsetShadowEdit(EditorController controller, EditableObject[] shapes, int x, int y, boolean fix) {
        ShapeLayoutAction edit = new ShapeLayoutAction(controller, shapes, 0);
        for (int i = 0; i < shapes.length; i++) {
            EditableObject eo = shapes[i];
            if (!LayoutHelper.canHaveShadow(eo))
                continue;
            AttributeTable attrs = eo.getAttributeTable();
            int index = eo.getShadowAttrType();
            int flag = eo.getShadowAttr();
            int style = CharAttrs.getCharStyle(attrs, index, flag);
            // Four shorts for style 20 (-445, -444, -443, -442) and three otherwise.
            int insertPos = attrs.allocShorts(style == 20 ? 4 : 3);
            attrs.setShortsAtX(insertPos, -445, 1);
            if (style == 20)
                attrs.setShortsAtX(insertPos, -444, 13);

            // Example: a current X offset of 5 with x = 3 stores 8 when fix is false and 3 when
            // fix is true; Y follows the same rule under -442.
            attrs.setShortsAtX(insertPos, -443, fix ? x : CharAttrs.getShadowOffsetX(attrs, index, flag) + x);
            attrs.setShortsAtX(insertPos, -442, fix ? y : CharAttrs.getShadowOffsetY(attrs, index, flag) + y);
            flag = attrs.removeShorts(insertPos, index, flag);
            eo.setShadowAttr(flag);
            flag = eo.getEffectAttr();
            flag = ShadowHelper.setEnabled(attrs, eo.getEffectAttrType(), flag, false);
            eo.setEffectAttr(flag);
            eo.setModified(true);
            eo.setDirty(true);
        }
        return edit;
    }

    /**
     * Stores color and colorIndex as the shadow value of each shadow-capable shape, and marks the
     * shape customized only when color differs from what the shape held before.
     */
    public static final Edit setShadowColorEdit(EditorController controller, EditableObject[] shapes,
            com.android.a.a.g color, int colorIndex) {
        ShapeLayoutAction edit = new ShapeLayoutAction(controller, shapes, 0);
        for (int i = 0; i < shapes.length; i++) {
            EditableObject eo = shapes[i];
            if (!LayoutHelper.canHaveShadow(eo))
                continue;
            AttributeTable attrs = eo.getAttributeTable();
            int index = eo.getShadowAttrType();
            int flag = eo.getShadowAttr();
            CellState cellState = eo.getCellState();
            Integer colorValue = null;
            // The old value is read with the shape's color scheme when it has a CellState, and
            // with null otherwise.
            com.android.a.a.g oldShadowColor = CharAttrs.getCharColor(attrs, index, flag,
                    cellState == null ? null : eo.getCellState().getColorScheme(), 0);

            // Customized is set when exactly one of the two values is null, or when both are
            // non-null and not equal; passing the same value leaves the mark as it was.
            if (oldShadowColor == null ^ color == null || oldShadowColor != null && color != null && !oldShadowColor.equals(color))
                eo.setShadowCustomized(true);

            int style = CharAttrs.getCharStyle(attrs, index, flag);
            // Four shorts for style 20 (-445, -444, -441, -440) and three otherwise.
            int insertPos = attrs.allocShorts(style == 20 ? 4 : 3);
            attrs.setShortsAtX(insertPos, -445, 1);
            if (style == 20)
                attrs.setShortsAtX(insertPos, -444, 13);

            // colorIndex goes under -441, and the result of color.d() under -440.
            attrs.setShortsAtX(insertPos, -441, colorIndex);
            if (color != null)
                colorValue = color.d();

            attrs.setShortsAtX(insertPos, -440, colorValue.intValue());
            flag = attrs.removeShorts(insertPos, index, flag);
            eo.setShadowAttr(flag);
            flag = eo.getEffectAttr();
            flag = ShadowHelper.setEnabled(attrs, eo.getEffectAttrType(), flag, false);
            eo.setEffectAttr(flag);
            eo.setDirty(true);
        }
        return edit;
    }

    /**
     * Applies shadow effect parameters to the current shape selection.
     * @param controller  the editor controller
     * @param params      [shadow type (-1 keeps it, 0 removes the shadow, 1000 keeps the current type),
     *                     color, float options with the color index at position 9]
     * @param flag        true to also fire the undo and state change events
     * @return The edit, or null if nothing changed.
     */
    public static Edit applyShadowOptions(EditorController controller,
            Object[] params, boolean flag) {
        // A null params[1] returns null before anything else, even for type 0; params itself must
        // be non-null, and controller is checked only after it.
        if (params[1] == null)
            return null;

        if (controller == null)
            return null;

        EditableObject[] eobjs = ShapeUtils.filterSelectable(controller.getSelectedObjects());
        // This follows the same sequence as applySoftenEdgeParams: the group edit wraps the
        // filtered selection, the options are built on the expanded children, and end() is called
        // before any event.
        CompoundEdit edit = new ObjectEditor.ObjectGroupEdit(controller, eobjs, eobjs, true);
        EditableObject[] children = ShapeUtils.expandGroups(eobjs);
        // buildShadowOptionsEdit returns an action even for an empty or null expansion, so the
        // compound edit here gets a non-null child.
        edit.addEdit(buildShadowOptionsEdit(controller, children, params));
        edit.end();

        if (flag) {
            controller.fireUndoableEditUpdate(edit, "\u9634\u5f71");
            controller.getModel().fireStateChangeEvent(ShapeSelectionEvent.obtain(controller.getView(), eobjs, true));
            controller.synchronizeState(eobjs);
        }

        return edit;
    }

    /** Enables shadows on the selected shapes. */
    public static void applyShadowCommand(EditorController controller) {
        // Unlike the apply methods, this command uses the three-argument ObjectGroupEdit, fires
        // the undo update unconditionally and passes false to ShapeSelectionEvent.obtain.
        EditableObject[] eobjs0 = ShapeUtils.filterSelectable(controller.getSelectedObjects());
        CompoundEdit edit = new ObjectEditor.ObjectGroupEdit(controller, eobjs0, eobjs0);
        EditableObject[] eobjs = ShapeUtils.expandGroups(eobjs0);
        edit.addEdit(enableShadow(controller, eobjs));
        edit.end();
        // The events and synchronizeState receive the top-level selection eobjs0, not the expanded
        // children that the edit changed.
        controller.fireUndoableEditUpdate(edit, "\u7ed8\u56fe\u547d\u4ee4");
        controller.getModel().fireStateChangeEvent(ShapeSelectionEvent.obtain(controller.getView(), eobjs0, false));
        controller.synchronizeState(eobjs0);
    }

    public static void softenShadow(EditorController controller, int level) {
        // The preset for level is passed to applySoftenEdgeParams with affectNow true, and the
        // returned edit is dropped; a preset that fails the mode checks makes this call do
        // nothing.
        applySoftenEdgeParams(controller, EffectPresets.getReflectionParams(level), true);
    }

    /**
     * Moves the selected shapes' shadows by x and y relative to their current offsets as one
     * undoable edit, and fires the state event with true.
     */
    public static void offsetShadowCommand(EditorController controller, int x, int y) {
        EditableObject[] eobjs0 = ShapeUtils.filterSelectable(controller.getSelectedObjects());
        CompoundEdit edit = new ObjectEditor.ObjectGroupEdit(controller, eobjs0, eobjs0);
        EditableObject[] eobjs = ShapeUtils.expandGroups(eobjs0);
        edit.addEdit(offsetShadow(controller, eobjs, x, y));
        edit.end();
        controller.fireUndoableEditUpdate(edit, "\u5fae\u79fb\u9634\u5f71");
        controller.getModel().fireStateChangeEvent(ShapeSelectionEvent.obtain(controller.getView(), eobjs0, true));
        controller.synchronizeState(eobjs0);
    }

    /**
     * Applies cv and fiIndex to every selected shadow-capable shape, fires the undo update and a
     * state event with false, and then synchronizes the top-level selection.
     */
    public static void setShadowColorCommand(EditorController controller, com.android.a.a.g cv, int fiIndex) {
        EditableObject[] eobjs0 = ShapeUtils.filterSelectable(controller.getSelectedObjects());
        CompoundEdit edit = new ObjectEditor.ObjectGroupEdit(controller, eobjs0, eobjs0);
        EditableObject[] eobjs = ShapeUtils.expandGroups(eobjs0);
        edit.addEdit(setShadowColorEdit(controller, eobjs, cv, fiIndex));
        edit.end();
        controller.fireUndoableEditUpdate(edit, "\u9634\u5f71\u989c\u8272");
        controller.getModel().fireStateChangeEvent(ShapeSelectionEvent.obtain(controller.getView(), eobjs0, false));
        controller.synchronizeState(eobjs0);
    }

    /**
     * Writes two values into each shape's edge attribute set: entry 0 as an int through
     * setAlignment2 when it is non-negative, and entry 1 through setLineSpacing2 when entry 0 is
     * not 0 and entry 1 is not NaN. For example, {-1, 4} keeps the first value and writes 4, while
     * {0, 4} writes 0 and ignores 4. Returns null when there are no shapes.
     */
    private static final PasteResult buildSoftenEdgeEdit(EditorController controller,
            EditableObject[] shapes, float[] params) {
        if (shapes == null || shapes.length == 0)
            return null;

        ShapeLayoutAction edit = new ShapeLayoutAction(controller, shapes, 0);
        int attach = (int) params[0];
        float alpha = params[1];

        for (int i = 0; i < shapes.length; i++) {
            EditableObject eo = shapes[i];
            AttributeTable attrs = eo.getAttributeTable();
            int index = eo.getEdgeIndex();
            int pflag = eo.getEdgeAttr();
            if (attach >= 0)
                pflag = ParagraphAttrs.setAlignment2(attrs, index, pflag, attach);

            if (attach != 0 && alpha == alpha)
                pflag = ParagraphAttrs.setLineSpacing2(attrs, index, pflag, alpha);

            eo.setEdgeAttr(pflag);
            eo.setModified(true);
            eo.setDirty(true);
        }

        return edit;
    }

    /**
     * Writes glow values into the same edge attribute set that buildSoftenEdgeEdit uses. params[0]
     * is a com.android.a.a.g value or null, and params[1] holds at least three floats, with an
     * optional fourth stored under key -441 (or -1 when absent). Returns null when there are no
     * shapes.
     */
    private static final PasteResult buildGlowEdit(EditorController controller,
            EditableObject[] shapes, Object[] params) {
        if (shapes == null || shapes.length == 0)
            return null;

        ShapeLayoutAction edit = new ShapeLayoutAction(controller, shapes, 0);
        com.android.a.a.g bgColor = (com.android.a.a.g) params[0];
        float[] opts = (float[]) params[1];
        int attach = (int) opts[0];
        float alpha = opts[1];
        float opayc = opts[2];

        for (int i = 0; i < shapes.length; i++) {
            EditableObject eo = shapes[i];
            AttributeTable attrs = eo.getAttributeTable();
            int index = eo.getEdgeIndex();
            int pflag = eo.getEdgeAttr();
            if (attach >= 0)
                pflag = ParagraphAttrs.setAlignment(attrs, index, pflag, attach);

            // An entry 0 of 0 writes only setAlignment; -1 leaves that value alone and still
            // applies the rest.
            if (attach != 0) {
                if (bgColor != null) {
                    pflag = ParagraphAttrs.setBackColor(attrs, index, pflag, bgColor);
                    pflag = attrs.setInt(index, pflag, -441,
                            opts.length >= 4 ? (int) opts[3] : -1);
                }
                // Entry 2 is truncated to int for setOpacity, while entry 1 goes to setSpaceAfter
                // unchanged.
                if (opayc == opayc)
                    pflag = ParagraphAttrs.setOpacity(attrs, index, pflag, (int) opayc);

                if (alpha == alpha)
                    pflag = ParagraphAttrs.setSpaceAfter(attrs, index, pflag, alpha);
            }

            eo.setEdgeAttr(pflag);
            eo.setModified(true);
            eo.setDirty(true);
        }

        return edit;
    }

    /**
     * Applies soft edge parameters to the current shape selection.
     * @param controller  the editor controller
     * @param params      [attach, alpha]
     * @param flag        true to also fire the undo and state change events
     * @return The edit, or null if nothing changed.
     */
    public static Edit applySoftenEdge(EditorController controller,
            float[] params, boolean flag) {
        if (params == null)
            return null;

        int attach = (int) params[0];
        float alpha = params[1];
        // Returns null only when there is nothing to write: a negative entry 0 together with a NaN
        // entry 1, such as {-1, NaN}.
        if (attach < 0 && alpha != alpha)
            return null;

        EditableObject[] eobjs = ShapeUtils.filterSelectable(controller.getSelectedObjects());
        // Same group-edit, expand, build and end sequence as the other apply methods; an empty
        // expansion adds a null child.
        CompoundEdit edit = new ObjectEditor.ObjectGroupEdit(controller, eobjs, eobjs, true);
        EditableObject[] children = ShapeUtils.expandGroups(eobjs);
        edit.addEdit(buildSoftenEdgeEdit(controller, children, params));
        edit.end();

        if (flag) {
            controller.fireUndoableEditUpdate(edit, "\u67d4\u5316\u8fb9\u7f18");
            controller.getModel().fireStateChangeEvent(ShapeSelectionEvent.obtain(controller.getView(), eobjs, true));
            controller.synchronizeState(eobjs);
        }

        return edit;
    }

    /**
     * Applies glow effect parameters to the current shape selection.
     * @param controller  the editor controller
     * @param params      [bgColor, [attach, alpha, opayc, cpos]]
     * @param flag        true to also fire the undo and state change events
     * @return The edit, or null if nothing changed.
     */
    public static Edit applyGlowOptions(EditorController controller,
            Object[] params, boolean flag) {
        if (params == null)
            return null;

        com.android.a.a.g bgColor = (com.android.a.a.g) params[0];
        float[] opts = (float[]) params[1];
        // params must be non-null, and params[1] must hold at least three floats.
        int sb0 = (int) opts[0];
        float fSize = opts[1];
        float alpha = opts[2];
        // Proceeds when any single input could be written: a non-negative entry 0, a non-null
        // params[0], or a non-NaN entry 1 or 2. For example, {null, {-1, NaN, NaN}} returns null.
        boolean bEqual = sb0 >= 0 || bgColor != null || fSize == fSize || alpha == alpha;
        if (!bEqual)
            return null;

        EditableObject[] eobjs = ShapeUtils.filterSelectable(controller.getSelectedObjects());
        CompoundEdit edit = new ObjectEditor.ObjectGroupEdit(controller, eobjs, eobjs, true);
        EditableObject[] children = ShapeUtils.expandGroups(eobjs);
        edit.addEdit(buildGlowEdit(controller, children, params));
        edit.end();

        if (flag) {
            controller.fireUndoableEditUpdate(edit, "\u53d1\u5149");
            controller.getModel().fireStateChangeEvent(ShapeSelectionEvent.obtain(controller.getView(), eobjs, true));
            controller.synchronizeState(eobjs);
        }

        return edit;
    }

    /**
     * For shapes that LayoutHelper accepts, this either switches off the effect set and stages key
     * -445 (plus -444 for style 20), or, when every shape is a curve, calls setCharFormat with
     * false. Shapes it rejects only get their effect set disabled. A null array returns the empty
     * action.
     */
    public static final Edit toggleShadow(EditorController controller, EditableObject[] shapes) {
        ShapeLayoutAction edit = new ShapeLayoutAction(controller, shapes, 0);
        if (shapes == null)
            return edit;

        boolean hasNoneText = false;
        boolean hasText = false;
        // The first pass only classifies: CurveUtil.isCurve sets hasNoneText and anything else
        // sets hasText, and the loop stops once both are set.
        for (int i = 0; i < shapes.length; i++) {
            EditableObject eo = shapes[i];
            eo.getAttributeTable();
            if (CurveUtil.isCurve(eo))
                hasNoneText = true;
            else
                hasText = true;
            if (hasNoneText && hasText)
                break;
        }

        for (int i = 0; i < shapes.length; i++) {
            EditableObject eo = shapes[i];
            eo.setDirty(true);
            AttributeTable attrs = eo.getAttributeTable();
            int index = eo.getShadowAttrType();
            int flag = eo.getShadowAttr();
            if (LayoutHelper.canHaveShadow(eo)) {
                // Checked case by case, this condition is false only when hasNoneText is true and
                // hasText is false, that is when every shape is a curve; any mix, or no curves at
                // all, takes the first branch.
                if (hasNoneText && hasText || !hasNoneText || hasText) {
                    // A shape that reads as bold is skipped by continue, so it is marked dirty
                    // above but not modified, and its shadow attr is left as it was.
                    if (CharAttrs.isCharBold(attrs, index, flag))
                        continue;

                    int effectAttr = eo.getEffectAttr();
                    if (ShadowHelper.isEnabled(attrs, eo.getEffectAttrType(), effectAttr))
                        eo.setEffectAttr(ShadowHelper.setEnabled(attrs, eo.getEffectAttrType(), effectAttr, false));

                    int style = CharAttrs.getCharStyle(attrs, index, flag);
                    // One short for -445, plus one for -444 when the style is 20.
                    int insertPos = attrs.allocShorts(style == 20 ? 2 : 1);
                    attrs.setShortsAtX(insertPos, -445, 1);
                    if (style == 20)
                        attrs.setShortsAtX(insertPos, -444, 13);

                    flag = attrs.removeShorts(insertPos, index, flag);
                } else {
                    flag = CharAttrs.setCharFormat(attrs, index, flag, false);
                }
                eo.setShadowAttr(flag);
            } else {
                // Shapes that cannot have a shadow only have their effect set switched off, and
                // only when it is currently on.
                flag = eo.getEffectAttr();
                if (ShadowHelper.isEnabled(attrs, eo.getEffectAttrType(), flag))
                    eo.setEffectAttr(ShadowHelper.setEnabled(attrs, eo.getEffectAttrType(), flag, false));
            }
            eo.setModified(true);
        }
        return edit;
    }

    /**
     * Toggles shadows on the selected shapes as one undoable edit, then fires the undo update, a
     * state event with true and synchronizeState on the top-level selection.
     */
    public static void toggleShadowCommand(EditorController controller) {
        EditableObject[] eobjs0 = ShapeUtils.filterSelectable(controller.getSelectedObjects());
        CompoundEdit edit = new ObjectEditor.ObjectGroupEdit(controller, eobjs0, eobjs0);
        EditableObject[] eobjs = ShapeUtils.expandGroups(eobjs0);
        edit.addEdit(toggleShadow(controller, eobjs));
        edit.end();
        controller.fireUndoableEditUpdate(edit, "\u5207\u6362\u9634\u5f71");
        controller.getModel().fireStateChangeEvent(ShapeSelectionEvent.obtain(controller.getView(), eobjs0, true));
        controller.synchronizeState(eobjs0);
    }
}
