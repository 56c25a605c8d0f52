/*
 * Decides whether a span of the host word's document may be deleted or moved. countWordsIn applies
 * a chain of refusals and returns 1 at the first one that matches, or 0 when none does;
 * validateRange runs it against the host. isDeletable accepts a span only when that result is not
 * 1 and isBeforeAreaEnd also passes. isMovable and countWords send the base's names to these same
 * checks.
 */
package app.wp.control;

import emo.commonkit.ShapeUtils2;
import emo.editor.control.EditableObject;
import app.table.action.TextEditor;
import emo.doc.model.Document2;
import emo.interfacekit.table.FTControlUtil;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.STWord;
import emo.simpletext.control.WordRangeHelper;
import emo.simpletext.table.TableHelper;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

public class WordDeleteChecker extends WordRangeHelper {
    public WordDeleteChecker(final STWord st) {
        super(st);
    }

    @Override
    public boolean isDeletable(final long span, final long length, final int type) {
        // A result of 1 means some rule in countWordsIn refused the span. Here the span argument
        // is the start offset.
        if (this.validateRange(span, length, type) == 1) {
            return false;
        }
        return this.isBeforeAreaEnd(this.host.getDocument(), span, length, type);
    }

    @Override
    public int countWordsIn(final STWord stWord, final long offset, final long length, final int type) {
        if (!AttrApplier.isEditAllowed(offset, stWord)) {
            return 1;
        }
        final Document2 document = stWord.getDocument();
        // Each of the two area-mask values needs its own WpTextUtils flag check, and offsets in
        // any other area skip both checks.
        if (WpTextUtils.getAreaMask(offset) == 0x4000000000000000L && !WpTextUtils.isNoteFootRangeFlagged(document, offset, length)) {
            return 1;
        }
        if (WpTextUtils.getAreaMask(offset) == 0x3000000000000000L && !WpTextUtils.isNoteSectionFlagged(document, offset, length)) {
            return 1;
        }
        // The field handler is only consulted when one is registered under 4, so documents without
        // it pass this step.
        if (FUtilities.existHandler(4, document) && !((FieldHandler)document.getHandler(4)).canRemove(offset, length)) {
            return 1;
        }
        if (ControlUtil.isInObject(stWord.getComponentType(), offset)) {
            final TextEditor textObject;
            if ((textObject = stWord.getTextObject()) != null) {
                final long initCaretPosition;
                // Inside a text object, an offset before the object's initial caret position in
                // the same area is refused when the solid object is not fixed or is a table.
                if (WpTextUtils.getAreaMask(initCaretPosition = textObject.getInitCaretPosition()) == WpTextUtils.getAreaMask(offset) && offset < initCaretPosition && (!ShapeUtils2.isFixed(textObject.getSolidObject()) || TableHelper.isTableObject(textObject.getSolidObject()))) {
                    return 1;
                }
            }
        }
        if (!ProtectionUtil.canEditSpan(stWord, offset, length)) {
            return 1;
        }
        final boolean isProtected;
        // isProtected is reused by the next check, so it is computed once here.
        if ((isProtected = AttrApplier.isProtected(document)) && TableUtils.isInSpanningCell(offset, document)) {
            return 1;
        }
        if (isProtected && FTControlUtil.includingProtectTable((WPDocument)document, offset, offset + length)) {
            return 1;
        }
        // The search ends at offset + length. Any object found whose edit state is 0 refuses the
        // span, and a null array means no objects were found.
        final EditableObject[] objects = TableHelper.findObjectsInRange(document, offset, length + offset);
        if (objects != null) {
            for (int i = 0; i < objects.length; ++i) {
                if (objects[i].getEditState() == 0) {
                    return 1;
                }
            }
        }
        return 0;
    }

    @Override
    public boolean isBeforeAreaEnd(final Document2 document, final long offset, final long length, final int type) {
        if (!AttrApplier.isEditAllowed(offset, this.host)) {
            return false;
        }
        // An offset at or past its area's end is refused: if the area ends at 500, offset 500
        // returns false.
        if (offset >= AttrApplier.getAreaEnd(document, offset)) {
            return false;
        }
        if (!ProtectionUtil.canEditSpan(this.host, offset, length)) {
            return false;
        }
        return true;
    }

    @Override
    public int validateRange(final long offset, final long length, final int type) {
        return this.countWordsIn(this.host, offset, length, type);
    }

    @Override
    public void dispose() {
        this.host = null;
    }

    // ---- The base's names lead to this checker's own members.

    @Override
    public boolean isMovable(long left, long right, int movement) {
        return isDeletable(left, right, movement);
    }

    @Override
    public int countWords(long left, long right, int movement) {
        return validateRange(left, right, movement);
    }
}
