package emo.simpletext.control;

import app.table.action.EditorControl;
import app.table.action.Marker2;
import app.table.action.WordActionHandler;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.doc.model.UndoManager;
import emo.i.i.layout.LayoutView;
import emo.simpletext.model.UndoEditManager;
import emo.main.MainApp;
import emo.resource.label.CommandLabels;
import emo.simpletext.layout.TextLayoutUtil;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.ElementTreeUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import app.wp.control.ProtectionUtil;

public class TextKeyAction implements Marker2, Runnable{

    protected com.android.a.a.ae visibleRect = new com.android.a.a.ae();
    public final static int SHIFT_MASK = 1;
    public final static int CTRL_MASK = 1 << 1;
    public final static int META_MASK = 1 << 2;
    public final static int ALT_MASK = 1 << 3;

    protected boolean isNeedFire4Backspace;
    protected boolean[] biasRet = {true};
    protected int mask;
    protected int index;
    protected STWord actionWord;

    public TextKeyAction(int mask, int index){
        this.mask = mask;
        this.index = index;
    }

    public TextKeyAction(int mask, int index, STWord word){
        this.mask = mask;
        this.index = index;
        this.actionWord = word;
    }

    public TextKeyAction(STWord word){
        this.actionWord = word;
    }

    public static void checkDotAndTextBox(STWord word, long offset) {
    }

    private void directionKey(STWord word, int keyCode) {
        EditorControl editorControl = word.getCaret();
        word.setNeedCheck(true);
        editorControl.setVisible(false);
        switch (keyCode) {
            case 19: // 箭头键：向上
                up(word);
                break;
            case 20: // 箭头键：向下
                down(word);
                break;
            case 21: // 箭头键：向左
                left(word);
                break;
            case 22: // 箭头键：向右
                right(word);
                break;
            case 122:
                home(word);
                break;
            case 123:
                end(word);
                break;
            default:
                break;
        }
        editorControl.setVisible(true);
    }

    /**
     * 光标下移一行.
     */
    private void down(STWord word){
        EditorControl editorControl = word.getCaret();
        long cursorPos = editorControl.getDot();
        long markPos = editorControl.getMark();
        Document2 doc = word.getDocument();

        boolean[] isForward = new boolean[2];
        long pos = Math.abs(cursorPos-markPos) != 1 ? Math.max(cursorPos, markPos) : cursorPos;
        long endOff = doc.getAreaStartOffset(pos);
        long nowEndOff = doc.getAreaEndOffset(pos);
        boolean isBackward = editorControl.getBias();
        if(cursorPos != markPos){
            if(pos >= nowEndOff) {
                pos = nowEndOff - 1;
                isBackward = false;
            }
        }else{
            pos = cursorPos;
        }
        long prevEndOff = nowEndOff;
        if (cursorPos >= endOff + 1) {
            prevEndOff = doc.getAreaEndOffset(cursorPos - 1);
            if (nowEndOff != prevEndOff) {
                endOff = doc.getAreaStartOffset(cursorPos - 1);
            } else {
                prevEndOff = nowEndOff;
            }
        }
        if (pos >= 0 && pos != cursorPos) {
            com.android.a.a.ae rect2 = word.getUI().modelToView(pos, true);
            if (rect2 != null) {
                editorControl.setMagicPosition(new com.android.a.a.ac(rect2.a, rect2.b));
            }
        }
        TextUI ui = word.getUI();
        long end = ui.getNextPosition(pos, pos == endOff ? false : isBackward,
                isForward, (byte) 2, editorControl.getMagicPosition().x,
                editorControl.getMagicPosition().y, editorControl.getPositionState(), editorControl.getEditingPoint(), false);

        int componentType = word.getComponentType();
        boolean isTextBox = componentType == 7 || componentType == 12;
        if (isTextBox && pos == end) {
            long nextOffset = TextLayoutUtil.getLineEnd(word, Math.max(pos, markPos), true);
            if (nextOffset == prevEndOff && pos >= editorControl.getMark()) {
                isForward[0] = false;
                isForward[1] = false;
                end = prevEndOff;
            }
        }
        com.android.a.a.d.n.b p = editorControl.getEditingPoint();
        word.setEditingPoint(p.a, p.b);

        if (end >= 0) {
            long caret = end;
            if (end == prevEndOff) {
                caret = prevEndOff - 1;
            }
            biasRet[0] = isForward[0];
            if (end != caret) {
                editorControl.setMark(caret);
                editorControl.setDot(caret);
            } else {
                editorControl.setDotBiased(caret, isForward[0]);
            }
            ContentTypeUtil.ensureVisible(word, caret);
            end = caret;
        }
        if (end >= 0 && isForward[1]) {
            com.android.a.a.ae rect2 = word.getUI().modelToView(end, editorControl.getBias());
            if (rect2 != null) {
                editorControl.setMagicPosition(new com.android.a.a.ac(rect2.a, rect2.b));
            }
        }
    }

    private void end(STWord word) {
        EditorControl editorControl = word.getCaret();
        editorControl.refresh();

        long cursorPos = editorControl.getDot();
        long markPos = editorControl.getMark();
        long caret = Math.max(cursorPos, markPos);
        long off;
        off = TextLayoutUtil.getLineEnd(word, caret, editorControl.getBias());
        boolean isBreak;
        isBreak = ContentTypeUtil.isBreakAt(word, off, true)
                || ContentTypeUtil.isBoundary(word, Math.min(caret, editorControl.getMark()),
                off, true);
        if (isBreak) {
            --off;
        }
        if (off != caret) {
            editorControl.setDotBiased(off, !isBreak);
        } else if (word.getSelectionArray() != null) {
            editorControl.setDotBiased(off, false);
        }
        com.android.a.a.ae rect2 = word.getUI().modelToView(editorControl.getDot(), editorControl.getBias());
        if (rect2 != null) {
            editorControl.setMagicPosition(new com.android.a.a.ac(rect2.a, rect2.b));
        }
    }


    private void gotoHomeEnd(STWord word, int keyCode, boolean selGroup){
        long pos, off;
        Document2 doc = word.getDocument();
        EditorControl editorControl = word.getCaret();
        pos = editorControl.getDot();
        long type = ContentTypeUtil.getAreaType(pos);
        if(type == 3458764513820540928L || type == 4611686018427387904L){
            pos = 0L;
        }
        if(keyCode == 122){
            off = doc.getAreaStartOffset(pos);
        }else{
            off = doc.getAreaEndOffset(pos) - 1L;
        }
        // 在正文区按End时定位到最后一个存在的节的末尾
        if (keyCode == 123 && ContentTypeUtil.getAreaType(off) == 0L){
            int sectIndex = doc.getSectionIndex(off);
            for (int i = sectIndex; i >= 0; i--) {
                Paragraph ei = doc.getSectionElement(i);
                if (ei != null) {
                    off = ei.getEndOffset(doc);
                    if (!selGroup && off > 0) {
                        off -= 1;
                    }
                    break;
                }
            }
        }
        if(selGroup){
            editorControl.moveDot(off);
        }else{
            editorControl.setDotBiased(off, false);
        }
    }

    private void gotoKey(STWord word, int keyCode, boolean selGroup){
        switch(keyCode){
            case 19: // 箭头键：向上
            case 20: // 箭头键：向下
                gotoUpDown(word, keyCode, selGroup);
                break;
            case 21: // 箭头键：向左
            case 22: // 箭头键：向右
                gotoLeftRight(word, keyCode, selGroup);
                break;
            case 122:
            case 123:
                gotoHomeEnd(word, keyCode, selGroup);
                break;
            default:
                break;
        }
    }

    private void gotoLeftRight(STWord word, int keyCode, boolean selGroup){
        long pos, off;
        Document2 doc = word.getDocument();
        EditorControl editorControl = word.getCaret();
        pos = editorControl.getDot();
        off = pos;
        if(keyCode == 21){
            // 跳过光标前的空格
            while(pos > doc.getAreaStartOffset(editorControl.getMark())){
                char chr = doc.getChar(pos - 1);
                if(chr != ' '){
                    break;
                }
                pos--;
            }
            off = ContentTypeUtil.previousWordBoundary(word, pos);
        }else if(keyCode == 22){
            long areaEndOffset = doc.getAreaEndOffset(editorControl.getMark());
            if(pos == areaEndOffset){
                return;
            }
            off = ContentTypeUtil.nextWordBoundary(word, pos);
            if(!selGroup && off == areaEndOffset){
                off -= 1L;
            }
            while(doc.getChar(off) == ' '){
                off ++;
            }
        }
        long[] tmp = {
                editorControl.getMark(), off, editorControl.getDot()
        };
        ContentTypeUtil.adjustSelection(word, tmp);
        off = tmp[1];
        boolean isNeedContains = false;
        if(off != doc.getAreaStartOffset(off)){
            LayoutView lv = TextLayoutUtil.getLineView(word, off, true);
            if(lv == null || off != lv.getEndOffset(doc)){
                isNeedContains = true;
            }
        }
        if(selGroup){
            editorControl.moveDotBiased(off, isNeedContains);
        }else{
            editorControl.setDotBiased(off, isNeedContains);
        }
    }
    
    private void gotoUpDown(STWord word, int keyCode, boolean selGroup){
        long pos;
        long off;
        Document2 doc = word.getDocument();
        EditorControl editorControl = word.getCaret();
        pos = editorControl.getDot();
        off = pos;
        long selStart = editorControl.getMark();
        long[] cellOff = word.getSelectionArray();
        Paragraph ei = null;
        if(keyCode == 19){
            if(cellOff == null){
                pos = Math.min(pos, selStart);
            }
            ei = doc.getParagraph(pos);
            if(ei == null){
                return;
            }
            off = ei.getStartOffset(doc);
        }else if(keyCode == 20){
            if(cellOff == null){
                pos = Math.max(pos, selStart);
            }
            ei = doc.getParagraph(pos);
            if(ei == null){
                return;
            }
            off = ei.getEndOffset(doc);
        }
        if(selGroup){
            editorControl.moveDot(off);
        }else{
            editorControl.setDotBiased(off, false);
        }
    }

    private void home(STWord word) {
        EditorControl editorControl = word.getCaret();
        long cursorPos = editorControl.getDot();
        word.getSelectionArray();
        long start = TextLayoutUtil.getLineStart(word, cursorPos, editorControl.getBias());
        editorControl.setDotBiased(start, false);

        com.android.a.a.ae rect2 = word.getUI().modelToView(editorControl.getDot(), editorControl.getBias());
        if (rect2 != null) {
            editorControl.setMagicPosition(new com.android.a.a.ac(rect2.a, rect2.b));
        }

    }

    public static boolean isEnterJumpTable(Document2 activeDocument, long offset) {
        // 判断偏移是否位于与外层同类型的相邻元素的起始处
        boolean flag = false;
        ElementCursor[] elementCursorLink = ElementTreeUtil.getCursorPath(activeDocument, offset);
        int elementCursorLinkLength = elementCursorLink.length - 1;
        int preOffsetIndex = elementCursorLinkLength - 2;
        if (elementCursorLinkLength >= 2 && elementCursorLink[elementCursorLinkLength].element.getType(activeDocument) == elementCursorLink[preOffsetIndex].element.getType(activeDocument)) {
            if (offset == elementCursorLink[preOffsetIndex].element.getStartOffset(activeDocument)) {
                flag = true;
            }
        }
        for (int i = 0; i <= elementCursorLinkLength; i++) {
            ElementCursor.recycle(elementCursorLink[i]);
        }
        return flag;
    }

    private boolean isParaStart(STWord word, long pos) {
        Document2 document = word.getDocument();
        Paragraph paragraph = document.getParagraph(pos);
        if (paragraph == null) {
            return false;
        }
        return pos == paragraph.getStartOffset(document);
    }

    private void left(STWord word) {
        Document2 document = word.getDocument();
        EditorControl editorControl = word.getCaret();
        long cursorPos = editorControl.getDot();
        long markPos = editorControl.getMark();
        boolean[] isForward = {true, true};
        long end;
        if (word.getSelectionArray() != null) {
            end = Math.min(cursorPos, markPos);
        } else {
            end = word.getUI().getNextPosition(cursorPos, editorControl.getBias(), isForward,
                    (byte) 3, editorControl.getMagicPosition().x, editorControl.getMagicPosition().y,
                    editorControl.getPositionState(), editorControl.getEditingPoint(), false);
        }
        com.android.a.a.d.n.b d = editorControl.getEditingPoint();
        word.setEditingPoint(d.a, d.b);
        if (end >= 0) {
            editorControl.setDotBiased(end, false);
        }
        if (end >= 0) {
            ContentTypeUtil.ensureVisible(word, end);

            Paragraph section = document.getSection(end);
            STAttrStyleManager attributeStyleManager = document.getAttributeStyleManager();
            int sectionDirection = attributeStyleManager.getSectionDirection(section.getAttributes());
            if (sectionDirection == 0) {
                com.android.a.a.ae rect2 = word.getUI().modelToView(end, editorControl.getBias());
                if (rect2 != null) {
                    editorControl.setMagicPosition(new com.android.a.a.ac(rect2.a, rect2.b));
                }
            }
        }
    }

    public static void resetAutoShapeOff(STWord actionWord) {
    }

    private void right(STWord word) {
        EditorControl editorControl = word.getCaret();

        long cursorPos = editorControl.getDot();
        long markPos = editorControl.getMark();
        boolean[] isForward = {false, true};
        long isRightBorder;
        Document2 activeDocument = word.getDocument();
        if (cursorPos != markPos) {
            isRightBorder = Math.max(cursorPos, markPos);
        } else {
            long pos = cursorPos > markPos ? markPos : cursorPos;
            long rightSentence = activeDocument.getAreaStartOffset(pos);
            long rightSentenceEnd = activeDocument.getAreaEndOffset(pos);
            long end;
            if (cursorPos != markPos) {
                end = Math.max(cursorPos, markPos);
                if (end >= rightSentenceEnd) {
                    end = rightSentenceEnd - 1;
                }
            } else {
                end = cursorPos;
            }
            if (cursorPos >= rightSentence + 1) {
                long prevEndOff = activeDocument.getAreaEndOffset(cursorPos - 1);
                if (rightSentenceEnd != prevEndOff) {
                    activeDocument.getAreaEndOffset(cursorPos - 1);
                }
            }
            isRightBorder = word.getUI().getNextPosition(end, editorControl.getBias(), isForward,
                    (byte) 1, editorControl.getMagicPosition().x, editorControl.getMagicPosition().y,
                    editorControl.getPositionState(), editorControl.getEditingPoint(), false);
        }
        com.android.a.a.d.n.b d = editorControl.getEditingPoint();
        word.setEditingPoint(d.a, d.b);
        long selectionStart = word.getSelectionStart();
        long areaEndOffset = activeDocument.getAreaEndOffset(selectionStart);
        if (isRightBorder == areaEndOffset) {
            isRightBorder -= 1;
        }

        if (isRightBorder >= 0) {
            editorControl.setDotBiased(isRightBorder, isRightBorder != activeDocument.getAreaEndOffset(isRightBorder) - 1 ? isForward[0] : false);
        }
        if (isRightBorder >= 0) {
            ContentTypeUtil.ensureVisible(word, isRightBorder);

            if (isForward[1]) {
                com.android.a.a.ae rect2 = word.getUI().modelToView(isRightBorder, editorControl.getBias());
                if (rect2 != null) {
                    editorControl.setMagicPosition(new com.android.a.a.ac(rect2.a, rect2.b));
                }
            }
        }
    }

    private void up(STWord word) {
        EditorControl editorControl = word.getCaret();
        long cursorPos = editorControl.getDot();
        long markPos = editorControl.getMark();
        Document2 activeDocument = word.getDocument();
        boolean[] isForward = {true, false};
        long leftSentence = cursorPos > markPos ? markPos : cursorPos;
        long leftSentenceStart = activeDocument.getAreaStartOffset(leftSentence);
        long leftSentenceEnd = activeDocument.getAreaEndOffset(leftSentence);
        long end = Math.min(cursorPos, markPos);
        long prevEndOff = leftSentenceEnd;
        if (cursorPos >= leftSentenceStart + 1) {
            prevEndOff = activeDocument.getAreaEndOffset(cursorPos - 1);
            if (leftSentenceEnd != prevEndOff) {
                leftSentenceStart = activeDocument.getAreaStartOffset(cursorPos - 1);
            } else {
                prevEndOff = leftSentenceEnd;
            }
        }
        if (end >= 0 && end != cursorPos) {
            com.android.a.a.ae rect2 = word.getUI().modelToView(end, false);
            if (rect2 != null) {
                editorControl.setMagicPosition(new com.android.a.a.ac(rect2.a, rect2.b));
            }
        }
        long end1 = word.getUI().getNextPosition(end,
                end == cursorPos ? editorControl.getBias() : false,
                isForward, (byte) 0,
                editorControl.getMagicPosition().x, editorControl.getMagicPosition().y, editorControl.getPositionState(),
                editorControl.getEditingPoint(), false);

        int componentType = word.getComponentType();
        boolean isTextBox = componentType == 7 || componentType == 12;
        if (isTextBox && end == end1) {
            long nextOffset = TextLayoutUtil.getLineStart(word, Math.min(end, markPos), true);
            if (nextOffset == leftSentenceStart && end <= editorControl.getMark()) {
                isForward[0] = false;
                isForward[1] = false;
                end1 = leftSentenceStart;
            }
        }
        com.android.a.a.d.n.b point = editorControl.getEditingPoint();
        word.setEditingPoint(point.a, point.b);

        if (end1 >= 0) {
            isForward[0] = end1 == end1 ? isForward[0] : false;
            if (end1 == prevEndOff) {
                end1 = prevEndOff - 1;
            }
            biasRet[0] = (end1 == leftSentenceStart ? false : isForward[0]);
            editorControl.setDotBiased(end1, biasRet[0]);
            ContentTypeUtil.ensureVisible(word, end1);
        }
        if (end1 >= 0) {
            if (isForward[1]) {
                com.android.a.a.ae rect2 = word.getUI().modelToView(end1, editorControl.getBias());
                if (rect2 != null) {
                    editorControl.setMagicPosition(new com.android.a.a.ac(rect2.a, rect2.b));
                }
            }
        }
    }

    protected void escape_for_wp(STWord target) {
    }

    public void actionPerformed(com.android.a.a.b.a e) {
        STWord target = actionWord;
        if (target == null && e != null && mask != 20) {
            Object source = e.getSource();
            if (!(source instanceof STWord)) {
                return;
            }
            target = (STWord) source;
        }
        if (target == null) {
            return;
        }
        if (target.isOnlyRead()) {
            if (mask != 113 && mask != 114
                    || index != 31) {
                return;
            }
        }
        if (target.getActionManager() != null) {
            int subKey;
            if (mask == 3 && index == 86) {
                subKey = 609;
            } else if (mask == 0 && index == 4) {
                subKey = 415;
            } else if ((mask == 1 && index == 4)
                    || (mask == 0 && index == 61)
                    || (mask == 1 && index == 61)) {
                subKey = 927;
            } else if (mask == 0 && index == 111) {
                subKey = 864;
            } else if (mask == 1 && index == 121) {
                subKey = 998;
            } else if (mask == 0 && index == 525) {
                subKey = 1006;
            } else if ((mask == 2 && index == 53)
                    || (mask == 2 && index == 54)) {
                subKey = 0;
            } else if (index == 136) {
                subKey = 0;
            } else if (index == 141 || index == 139) {
                subKey = 1015;
            } else if (mask == 0 && index == 66) {
                if (target.getComponentType() == 14) {
                    subKey = 751;
                } else {
                    subKey = 767;
                }
            } else if (mask == 9 && index == 31) {
                subKey = 1022;
            } else {
                subKey = 1023;
            }
            // 受保护文档只响应方向键及允许的按键
            if (ContentTypeUtil.getProtectionType(target.getDocument()) == 3) {
                if (index != 21
                        && index != 22
                        && index != 122
                        && index != 123
                        && !ProtectionUtil.isKeyAllowed(target, mask, index)) {
                    return;
                }
            }
            if (!target.getActionManager().actionBegin(target, subKey)) {
                return;
            }
        }
        switch (mask) {
            case 0:
                if (index == 4) {
                    target.getInputAttrManager().startSelectionAttr();
                }
                singleKeyAction(e, target);
                if (index == 4) {
                    target.getInputAttrManager().resetAttrState();
                    if (!isNeedFire4Backspace) {
                        return;
                    }
                    target.getActionManager().actionEnd(target, 6);
                    return;
                } else if (index == 67) {
                    target.getActionManager().actionEnd(target, 6);
                    return;
                } else if (index == 111) {
                    WordActionHandler actionManager = target.getActionManager();
                    if (actionManager == null || MainApp.getInstance().getAppType() == 2) {
                        return;
                    }
                    int componentType = target.getComponentType();
                    if (!ContentTypeUtil.isCellType(componentType)) {
                        return;
                    }

                    actionManager.actionEnd(target, 6);
                    return;
                } else {
                    if (index == 66) {
                        return;
                    }
                    if (ContentTypeUtil.isInputKey(index)) {
                        return;
                    }
                }
                break;
            case 1:
                shiftAction(e, target);
                if (index != 140) {
                    break;
                }
                target.getActionManager().actionEnd(target, 0);
                return;
            case 2:
                ctrlAction(e, target);
                if (index == 91 || index == 93) {
                    return;
                }
                break;
            case 3:
                target.getCaret().getMark();
                ctrlShiftAction(e, target);
                if (target.getActionManager() != null) {
                    break;
                }
                return;
            case 8:
                altAction(e, target);
                break;
            case 9:
                altShiftAction(e, target);
                if (target.getActionManager() != null) {
                    break;
                }
                return;
            case 10:
                ctrlAltAction(e, target);
                break;
            case 11:
                ctrlShiftAltAction(e, target);
                if (target.getActionManager() != null) {
                    break;
                }
                return;
            case 20:
                rightMenuAction(e, target);
                return;
            default:
                return;
        }
        target.getActionManager().actionEnd(target, 15);
    }

    protected void ctrlAltAction(com.android.a.a.b.a e, STWord target) {
        String replaceStr;
        switch (index) {
            case 33:
                replaceStr = "€";
                ContentTypeUtil.insertText(replaceStr, target, true, true, target.getSelectionStart(), target.getSelectionEnd(), false);
                break;
            case 46:
                replaceStr = "®";
                ContentTypeUtil.insertText(replaceStr, target, true, true, target.getSelectionStart(), target.getSelectionEnd(), false);
                break;
            case 48:
                replaceStr = "™";
                ContentTypeUtil.insertText(replaceStr, target, true, true, target.getSelectionStart(), target.getSelectionEnd(), false);
                break;
            case 31:
                replaceStr = "©";
                ContentTypeUtil.insertText(replaceStr, target, true, true, target.getSelectionStart(), target.getSelectionEnd(), false);
                break;
            default:
                break;
        }
    }

    protected void ctrlAction(com.android.a.a.b.a e, STWord target) {
        Document2 doc = target.getDocument();
        long areaEndOffset;
        long selectionStart;
        long selectionEnd;
        EditorControl editorControl;
        com.android.a.a.ae rect2;
        UndoManager manager;
        String operation;
        switch (index) {
            case 67:
                target.initActiveCompoundEdit();
                target.stopViewEvent();
                selectionStart = target.getSelectionStart();
                areaEndOffset = doc.getAreaEndOffset(selectionStart);
                long end = areaEndOffset - 1;
                if (selectionStart >= end) {
                    return;
                }
                long nextWord = ContentTypeUtil.nextWordBoundary(target, selectionStart);
                if (nextWord < areaEndOffset) {
                    char lastChar = doc.getChar(nextWord);
                    end = nextWord;
                    while (lastChar == ' ' || lastChar == '\u3000') {
                        end++;
                        lastChar = doc.getChar(end);
                    }
                }

                selectionEnd = end - selectionStart;
                if (target.checkRemove(selectionStart, selectionEnd) == 1) {
                    return;
                }
                target.remove(selectionStart, selectionEnd, true, false);
                target.startViewEvent();
                target.getCaret().setDot(selectionStart);
                operation = "\u5220\u9664\u4e0b\u4e00\u5b57";
                break;

            case 4:
                target.initActiveCompoundEdit();
                target.stopViewEvent();
                selectionStart = target.getSelectionStart();
                if (ContentTypeUtil.getAreaType(selectionStart) == 0L
                        && selectionStart == doc.getAreaStartOffset(selectionStart)) {
                    return;
                }
                long wordStart = ContentTypeUtil.getWordStart(target, selectionStart - 1);
                selectionEnd = selectionStart - wordStart;
                if (target.checkRemove(wordStart, selectionEnd) == 1) {
                    return;
                }

                target.remove(wordStart, selectionEnd, true, false);
                target.startViewEvent();
                target.getCaret().setDot(wordStart);
                operation = "\u5220\u9664\u524d\u4e00\u5b57";
                break;

            case 71:
                target.getActionManager().barChangeFontSize(target, false);
                return;

            case 72:
                target.getActionManager().barChangeFontSize(target, true);
                return;
            case 29:
                target.getActionManager().editSelectAll(target);
                editorControl = target.getCaret();
                rect2 = target.getUI().modelToView(editorControl
                        .getDot(), editorControl.getBias());
                if (rect2 != null) {
                    editorControl.setMagicPosition(new com.android.a.a.ac(rect2.a, rect2.b));
                }
                return;
            case 50:
                target.getActionManager().editPaste(target, 0);
                return;

            case 62:
                target.getActionManager().clearFontFormat(target,
                        target.getSelectionArray());
                return;

            case 45:
                target.getActionManager().clearParagraphFormat(
                        target, target.getSelectionArray());
                return;
            case 48:
                target.initActiveCompoundEdit();
                target.stopViewEvent();

                SimpleAttributeSet attr = new SimpleAttributeSet();
                selectionStart = target.getSelectionStart();
                selectionEnd = target.getSelectionEnd();
                target.getActionManager().setParagraphAttributes(
                        target,
                        new long[] { 1, 0, selectionStart, selectionEnd },
                        attr);
                target.fireUndoableEditUpdate("\u60ac\u6302\u7f29\u8fdb");
                target.startViewEvent();
                return;
            case 52:
                target.getActionManager().editCut(target);
                return;
            case 31:
                target.getActionManager().editCopy(target);
                return;
            case 53:
                if ((ContentTypeUtil.isCellType(target
                        .getComponentType()) || ContentTypeUtil.isShapeType(target.getComponentType())
                                || ContentTypeUtil.isPresentationType(target.getComponentType()))
                        && !MainApp.getInstance().isCanRedo()) {
                    return;
                }
                manager = target.getUndoManager();
                if (manager instanceof UndoEditManager && ((UndoEditManager) manager).editToBeRedone() == null) {
                    return;
                }
                target.getActionManager().editRedo(target);
                return;

            case 54:
                if ((ContentTypeUtil.isCellType(target
                        .getComponentType()) || ContentTypeUtil.isShapeType(target.getComponentType())
                                || ContentTypeUtil.isPresentationType(target.getComponentType()))
                        && !MainApp.getInstance().isCanUndo()) {
                    return;
                }
                manager = target.getUndoManager();
                if (manager instanceof UndoEditManager && ((UndoEditManager) manager).editToBeUndone() == null) {
                    return;
                }
                target.getActionManager().editUndo(target);
                return;
            case 19:
            case 20:
            case 21:
            case 22:
            case 122:
            case 123:
                gotoKey(target, index, false);
                return;

            default:
                return;
        }
        target.fireUndoableEditUpdate(operation);
    }


    protected void ctrlShiftAltAction(com.android.a.a.b.a evt, final STWord target) {
        String replaceStr;
        if (index == 47) {
            replaceStr = "¿";
            ContentTypeUtil.insertText(replaceStr, target, true, true, target.getSelectionStart(), target.getSelectionEnd(), false);
        }

    }


    protected void ctrlShiftAction(com.android.a.a.b.a e, final STWord target) {
        Document2 activeDocument = target.getDocument();
        switch (index) {
            case 39: {
                if (target.getSelectionArray() == null) {
                    return;
                }
                long from = target.getSelectionStart();
                long to = target.getSelectionEnd();
                String text = target.getDocument().getText(from, to - from).toString();
                int type = -1;
                // 按第一个字母的大小写决定转换方式
                for (int i = 0; i < text.length(); i++) {
                    char textSel = text.charAt(i);
                    if (textSel >= 'a' && textSel <= 'z') {
                        type = 2;
                        break;
                    } else if (textSel >= 'A' && textSel <= 'Z') {
                        type = 1;
                        break;
                    }
                }
                if (type == -1) {
                    return;
                }
                target.getActionManager().formatChangeCase(type, target, target.getMediator());
                break;
            }
            case 69:
                ContentTypeUtil.insertText("\u2500", target, true, true, target.getSelectionStart(), target.getSelectionEnd(), false);
                break;
            case 48: { // 悬挂缩进
                target.initActiveCompoundEdit();
                target.stopViewEvent();
                STAttrStyleManager ssm = activeDocument.getAttributeStyleManager();
                SimpleAttributeSet attr = new SimpleAttributeSet();
                long selectionStart = target.getSelectionStart();
                long selectionEnd = target.getSelectionEnd();
                AttributeSet2 paras = activeDocument.getParagraph(selectionStart).getAttributes();
                float defaultTab = ssm.getDocTab(activeDocument.getSection(selectionStart).getAttributes());
                float leftIndent = ssm.getParaLeftIndent(paras);
                int paraSpecialIndentType = ssm.getParaSpecialIndentType(paras);
                float paraSpecialIndentValue = ssm.getParaSpecialIndentValue(paras);
                float changeir = ssm.getParaSpecialIndentValue(paras);

                if (paraSpecialIndentType == 2) {
                    if (changeir > defaultTab) {
                        ssm.setParaSpecialIndentType(attr, 2);
                        ssm.setParaSpecialIndentValue(attr, changeir - defaultTab);
                        ssm.setParaLeftIndent(attr, leftIndent);
                    } else if (changeir == defaultTab) {
                        ssm.setParaSpecialIndentType(attr, 0);
                        ssm.setParaSpecialIndentValue(attr, 0f);
                        ssm.setParaLeftIndent(attr, leftIndent);
                    } else {
                        float newChangeir = leftIndent + changeir;
                        float changeL = leftIndent;
                        if (newChangeir > defaultTab) {
                            changeL = defaultTab - changeir;
                        }
                        float lneftIndent = 0;
                        if (newChangeir > defaultTab) {
                            lneftIndent = leftIndent - changeL;
                        }
                        ssm.setParaSpecialIndentType(
                                attr,
                                1);
                        ssm.setParaSpecialIndentValue(attr, changeL);
                        ssm.setParaLeftIndent(attr, lneftIndent);
                    }
                } else {
                    float newLeft = leftIndent - defaultTab;
                    float newChangeir;
                    if (newLeft >= 0) {
                        newChangeir = paraSpecialIndentValue + defaultTab;
                    } else {
                        newChangeir = paraSpecialIndentValue + leftIndent;
                    }
                    newLeft = newLeft >= 0 ? newLeft : 0f;
                    ssm.setParaSpecialIndentType(
                            attr,
                            1);
                    ssm.setParaSpecialIndentValue(attr, newChangeir);
                    ssm.setParaLeftIndent(attr, newLeft);
                }

                target.getActionManager().setParagraphAttributes(target,
                        new long[]{1, 0, selectionStart, selectionEnd}, attr);
                target.fireUndoableEditUpdate("\u60ac\u6302\u7f29\u8fdb");
                target.startViewEvent();
                break;
            }

            case 19:
            case 20:
            case 21:
            case 22:
            case 122:
            case 123:
                gotoKey(target, index, true);
                break;

            case 10: { // 插入分栏符
                target.stopViewEvent();
                if (ContentTypeUtil.getAreaType(target.getCaret().getMark()) != 0L) {
                    target.startViewEvent();
                    return;
                }

                target.initActiveCompoundEdit();
                long[] selectionArray = target.getSelectionArray();
                long insertOffset; // the insert offset of text
                if (selectionArray != null) {
                    if (selectionArray[0] > 1) {
                        return;
                    }

                    insertOffset = target.getSelectionStart();
                    long end = target.getSelectionEnd();
                    target.remove(insertOffset, end - insertOffset);

                    // 段落首或紧接分行符处无需插入分行符
                    if (!isParaStart(target, insertOffset)
                            && !ContentTypeUtil.isBreakChar(target.getText(insertOffset - 1, 1)
                                    .charAt(0))) {
                        target.insertString(insertOffset, String.valueOf('\r'),
                                target.getInputAttributes());
                        insertOffset++;
                    }
                } else {
                    insertOffset = target.getCaret().getDot();

                    if (target.getMediator() != null && target.getMediator().getSelectedObjects() != null) {
                        return;
                    }

                    // 段落首或紧接分行符处无需插入分行符
                    if (!isParaStart(target, insertOffset)
                            && !ContentTypeUtil.isBreakChar(target.getText(insertOffset - 1, 1)
                                    .charAt(0))) {
                        ContentTypeUtil.insertText(String.valueOf('\r'), target, true, true,
                                target.getSelectionStart(), target.getSelectionEnd(), false);
                        insertOffset++;
                    }
                }

                if (!target.checkInsert(insertOffset, 1)) {
                    return;
                }
                activeDocument.insertBreak(insertOffset,
                        target.getInputAttributes(), 1, -1);

                target.startViewEvent();

                target.getCaret().setDotBiased(insertOffset + 1, false);
                target.fireUndoableEditUpdate("插入分栏符");
                break;
            }
            default:
                break;
        }
    }


    public void rightMenuAction(com.android.a.a.b.a e, STWord target) {
        switch (index) {
            case 0:
                target.getActionManager().replaceWordOrSentence(target, e.b(), 1);
                break;
            case 15:
                target.getActionManager().barDeleteComment(target);
                break;
            case 14:
                target.getActionManager().barEditComment(target);
                break;
            case 45:
                target.getActionManager().contentManager(target, e.b());
                break;
            default:
                break;
        }
    }

    protected void processCtrlTab(STWord ac) {
    }


    protected void shiftTab(STWord ac) {
    }

    protected void tabAction(STWord ac) {

        ac.initActiveCompoundEdit();

        int componentType = ac.getComponentType();

        if (ContentTypeUtil.isTextType(componentType)) {
            ContentTypeUtil.insertText("\t", ac, true, false, ac.getSelectionStart(),
                    ac.getSelectionEnd(), false);
        } else {
            return;
        }

        ac.fireUndoableEditUpdate(CommandLabels.INSERT_TAB);
    }

    protected void altShiftAction(com.android.a.a.b.a evt, final STWord target) {
    }

    protected void altAction(com.android.a.a.b.a evt, final STWord target) {
    }

    public int getIndex() {
        return index;
    }

    public int getMask() {
        return mask;
    }

    public Object doAction(Object target, int x, int y){
        return null;
    }

    protected void shiftAction(com.android.a.a.b.a evt, final STWord target) {
        Document2 doc = target.getDocument();
        switch (index) {
            case 4:
                backSpace(target);
                break;
            case 66: {
                target.stopViewEvent();
                long insertOffset; // the insert offset of text
                target.initActiveCompoundEdit();
                insertOffset = target.getSelectionStart();
                long end = target.getSelectionEnd();
                if (insertOffset != end) {
                    target.remove(insertOffset, end - insertOffset);
                }
                doc.insertBreak(insertOffset, target
                        .getInputAttributes(), 2, -1);
                target.fireUndoableEditUpdate(String
                        .valueOf('\u000b'), String.valueOf('\u000b'),
                        insertOffset, false);
                target.startViewEvent();
                target.getCaret().setFireEnabled(false);
                target.getCaret().setDotBiased(
                        insertOffset + 1, false);
                target.getCaret().setFireEnabled(true);

                target.isNeedAutoCorrect();
                break;
            }
            case 122: {
                EditorControl editorControl = target.getCaret();
                long cursorPos = editorControl.getDot();
                long off = TextLayoutUtil.getLineStart(target, cursorPos, editorControl.getBias());
                editorControl.moveDotBiased(off, false);

                if (cursorPos != editorControl.getDot()) {
                    editorControl.setVisible(false);
                    com.android.a.a.ae rect2 = target.getUI().modelToView(editorControl.getDot(), editorControl.getBias());
                    if (rect2 != null) {
                        editorControl.setMagicPosition(new com.android.a.a.ac(rect2.a, rect2.b));
                    }
                    editorControl.setVisible(true);
                }
                break;
            }
            case 123: {
                EditorControl editorControl = target.getCaret();
                long cursorPos = editorControl.getDot();
                long off = TextLayoutUtil.getLineEnd(target, cursorPos, editorControl.getBias());
                boolean isBorder = ContentTypeUtil.isBreakAt(target, off, true)
                        || ContentTypeUtil.isBoundary(target, Math
                        .min(cursorPos, editorControl.getMark()),
                        off, true);
                if (isBorder) {
                    off--;
                }
                editorControl.moveDotBiased(off, true);
                if (cursorPos != editorControl.getDot()) {
                    com.android.a.a.ae rect2 = target.getUI().modelToView(editorControl.getDot(), editorControl.getBias());
                    if (rect2 != null) {
                        editorControl.setMagicPosition(new com.android.a.a.ac(rect2.a, rect2.b));
                    }
                }
                break;
            }
            case 22: {
                EditorControl editorControl = target.getCaret();
                editorControl.setVisible(false);
                long pos = editorControl.getDot();
                boolean[] isForward = new boolean[2];
                long cursor = target.getUI().getNextSelectionPosition(pos, editorControl.getBias(), isForward,
                        (byte) 1, editorControl.getMagicPosition().x, editorControl.getMagicPosition().y,
                        editorControl.getPositionState(), true);
                boolean isRightBorder = ContentTypeUtil.isBreakAt(target, cursor, true)
                        || ContentTypeUtil.isBoundary(target, Math.min(pos, editorControl.getMark()), cursor, true);
                if (isRightBorder) {
                    cursor--;
                }
                editorControl.moveDotBiased(cursor, isForward[0]);
                if (isForward[1]) {
                    com.android.a.a.ae rect2 = target.getUI().modelToView(editorControl.getDot(), editorControl.getBias());
                    if (rect2 != null) {
                        editorControl.setMagicPosition(new com.android.a.a.ac(rect2.a, rect2.b));
                    }
                }
                editorControl.setVisible(true);
                break;
            }
            case 21: {
                EditorControl editorControl = target.getCaret();
                long cursorPos = editorControl.getDot();
                long startOffset = doc.getAreaStartOffset(editorControl.getMark());
                if (cursorPos < startOffset) {
                    return;
                }
                editorControl.setVisible(false);
                boolean[] isForward = new boolean[2];
                long cursor = target.getUI().getNextSelectionPosition(cursorPos, editorControl.getBias(), isForward,
                        (byte) 3, editorControl.getMagicPosition().x, editorControl.getMagicPosition().y,
                        editorControl.getPositionState(), true);
                editorControl.moveDotBiased(cursor, isForward[0]);
                editorControl.setBias(isForward[0]);
                if (isForward[1]) {
                    com.android.a.a.ae rect2 = target.getUI().modelToView(editorControl.getDot(), editorControl.getBias());
                    if (rect2 != null) {
                        editorControl.setMagicPosition(new com.android.a.a.ac(rect2.a, rect2.b));
                    }
                }
                editorControl.setVisible(true);
                break;
            }
            case 19: {
                EditorControl editorControl = target.getCaret();
                long cursorPos = editorControl.getDot();
                editorControl.setVisible(false);
                boolean[] isForward = {false, false};
                long end = target.getUI().getNextSelectionPosition(cursorPos, editorControl.getBias(), isForward,
                        (byte) 0, editorControl.getMagicPosition().x, editorControl.getMagicPosition().y,
                        editorControl.getPositionState(), true);
                long min = Math.min(editorControl.getDot(), editorControl.getMark());
                long startArea = doc.getAreaStartOffset(min);
                if (cursorPos == end && TextLayoutUtil.getLineStart(target, min, true) == startArea) {
                    isForward[0] = false;
                    isForward[1] = true;
                    end = startArea;
                }
                editorControl.moveDotBiased(end, isForward[0]);
                if (isForward[1]) {
                    com.android.a.a.ae rect2 = target.getUI().modelToView(end, editorControl.getBias());
                    if (rect2 != null) {
                        editorControl.setMagicPosition(new com.android.a.a.ac(rect2.a, rect2.b));
                    }
                }
                editorControl.setVisible(true);
                break;
            }
            case 20: {
                EditorControl editorControl = target.getCaret();
                editorControl.setVisible(false);
                long cursorPos = editorControl.getDot();
                com.android.a.a.ac pt = editorControl.getMagicPosition();
                long docLength = doc.getAreaEndOffset(cursorPos);
                boolean[] isForward = {false, false};
                STAttrStyleManager attributeStyleManager = doc.getAttributeStyleManager();
                long sectionOffset = cursorPos != doc.getAreaStartOffset(cursorPos) ? cursorPos - 1 : cursorPos;
                int flag = attributeStyleManager.getTextDirection(doc.getSection(sectionOffset).getAttributes());
                // 横排文本且已位于区域末行时不再下移
                if ((flag == 0 || flag == 4) && (cursorPos == docLength - 1 || cursorPos == docLength
                        || TextLayoutUtil.getLineEnd(target, cursorPos, false) == docLength)) {
                    isForward[0] = true;
                    isForward[1] = true;
                } else {
                    docLength = target.getUI().getNextSelectionPosition(cursorPos, editorControl.getBias(), isForward,
                            (byte) 4, pt.x, pt.y, editorControl.getPositionState(), true);
                }
                boolean isRightBorder = ContentTypeUtil.isBreakAt(target, docLength, true)
                        || ContentTypeUtil.isBoundary(target, Math.min(cursorPos, editorControl.getMark()), docLength, true);
                if (isRightBorder) {
                    docLength--;
                }
                editorControl.moveDotBiased(docLength, isForward[0]);
                if (isForward[1]) {
                    com.android.a.a.ae rect2 = target.getUI().modelToView(cursorPos, editorControl.getBias());
                    if (rect2 != null) {
                        editorControl.setMagicPosition(new com.android.a.a.ac(rect2.a, rect2.b));
                    }
                }
                editorControl.setVisible(true);
                break;
            }
            case 140:
                popupMenu(target);
                break;

            case 133: {
                if (target.getSelectionArray() == null) {
                    return;
                }
                long startCha = target.getSelectionStart();
                long endCha = target.getSelectionEnd();
                String tmpSelectStr = target.getDocument().getText(startCha, endCha - startCha).toString();
                char first = tmpSelectStr.charAt(0);
                char second = tmpSelectStr.length() == 1 ? tmpSelectStr.charAt(0) : tmpSelectStr.charAt(1);   //如果只有一个字符
                int type;
                if ((first >= 'a' && first <= 'z') && (second >= 'A' && second <= 'Z')) {
                    type = -1;
                } else {
                    type = ContentTypeUtil.getCaseStyle(tmpSelectStr);
                }

                if (type == 1) {
                    type = 2;
                } else if (type == 3) {
                    type = 1;
                } else if (type == 2 || type == -1) {
                    if (startCha == ContentTypeUtil.getWordStart(target, startCha)) {
                        type = 3;
                    } else {
                        type = 2;
                    }
                } else if (type == 0) {
                    return;
                }

                target.getActionManager().formatChangeCase(type, target, target.getMediator());
                break;
            }
            default:
                break;

        }
    }

    protected void popupMenu(STWord target) {
        long cPos = target.getSelectionStart();
        com.android.a.a.ae startBounds = target.getUI().modelToView(cPos,
                target.getSelectionArray() != null ? false : target.getCaret().getBias());

        if (startBounds != null) {
            startBounds.a();
            int sy = (int) (startBounds.b() + startBounds.c());

            com.android.a.a.ae rect2 = target.getVisibleRect();
            if(sy < rect2.b){
                int y = rect2.b;
                int x = rect2.a;
            }
        }
    }

    public void backSpace(STWord target) {
        isNeedFire4Backspace = true;
        Document2 doc = target.getDocument();
        int type = target.getComponentType();
        if (ContentTypeUtil.isTextType(type)) {
            long startPos = target.getCaret().getDot();
            long endPos = target.getCaret().getMark();
            long off = Math.min(startPos, endPos);
            long endOff = Math.max(startPos, endPos);
            long caret = ContentTypeUtil.validOffset(target, off, off);
            long next = ContentTypeUtil.validOffset(target, caret, endOff);

            if (caret == next) {
                long prevOffset = caret - 1;
                AttributeSet2 attr = doc.getLeaf(prevOffset).getAttributes();
                byte placeholderId = (byte) (doc.getAttributeStyleManager().getPlaceHolder(attr) - 1);
                if (placeholderId >= 0 && placeholderId <= 8) {
                    target.startViewEvent();
                    target.getCaret().setDot(prevOffset);
                    target.getCaret().moveDot(caret);
                    return;
                }
            }

        }
        target.stopViewEvent();
        target.initActiveCompoundEdit();
        target.stopViewEvent();
        target.initActiveCompoundEdit();
        long[] cellOff = target.getSelectionArray();
        long startPos = target.getCaret().getDot();
        long endPos = target.getCaret().getMark();
        long off = Math.min(startPos, endPos);
        long endOff = Math.max(startPos, endPos);
        long areaStartOffset = doc.getAreaStartOffset(off);
        long caret = ContentTypeUtil.validOffset(target, off, off);
        ContentTypeUtil.validOffset(target, caret, endOff);
        if (cellOff == null) {
            if (caret < areaStartOffset) {
                return;
            }

            if (ContentTypeUtil.getAreaType(caret) == 0L
                    && caret == doc.getAreaStartOffset(caret)) {
                return;
            }
            SimpleAttributeSet attrs = null;
            if (doc.getParagraph(caret).getStartOffset(doc) == caret
                    && doc.getParagraph(caret - 1).getEndOffset(doc) == caret) {
                long paraEndOffset = doc.getParagraph(caret).getEndOffset(doc);
                if (doc.getLeaf(caret - 1).getAttrsID() != doc.getLeaf(
                                paraEndOffset - 1).getAttrsID()) {
                    attrs = new SimpleAttributeSet(doc.getLeaf(caret - 1).getAttributes().getAttributes(doc));
                }
            }
            long removeOffset = caret - 1;
            if (target.checkRemove(removeOffset, 1) == 1) {
                isNeedFire4Backspace = false;
                return;
            }

            target.remove(removeOffset, 1, true, false, false);
            if (attrs != null) {
                Paragraph para = doc.getParagraph(removeOffset);
                SimpleAttributeSet resetAttrs = new SimpleAttributeSet(
                        new short[]{-9, 0, 0});
                doc.setLeafAttributes(para.getEndOffset(doc) - 1, 1, resetAttrs);
                doc.setLeafAttributes(para.getEndOffset(doc) - 1, 1, attrs);
            }
            target.startViewEvent();

            target.getCaret().setUpdateEnabled(false);
            target.getCaret().setAutoScroll(false);
            long nextOffset = TextLayoutUtil.getLineStart(target, removeOffset, false);
            EditorControl caret2 = target.getCaret();

            if (removeOffset == nextOffset) {
                caret2.setDotBiased(removeOffset, false);
            } else {
                caret2.setDotBiased(removeOffset, true);
            }
            target.getCaret().setAutoScroll(true);
            target.getCaret().setUpdateEnabled(true);
        } else {
            doc.getAreaEndOffset(caret);
            long insertSect = 0;
            long selectStart = target.getSelectionStart();
            long selectEnd = target.getSelectionEnd();
            if (selectEnd == doc.getAreaEndOffset(selectStart)) {
                if (selectStart == areaStartOffset && (selectStart + 1) == selectEnd) {
                    insertSect = 1;
                }
                selectEnd -= 1;

            } else {
                // 多个段落选中时保持后一段的段落格式
                if (selectEnd - 1 > areaStartOffset
                        && selectEnd == doc.getParagraph(selectEnd - 1).getEndOffset(doc)
                        && selectStart != doc.getParagraph(selectStart).getStartOffset(doc)) {
                    Paragraph startParagraph = doc.getParagraph(selectStart);
                    if (startParagraph != doc.getParagraph(selectEnd - 1)
                            || startParagraph.getAttrsID() != doc.getParagraph(selectEnd).getAttrsID()) {
                        selectEnd -= 1;
                    }
                } else if (selectStart + 1 == selectEnd) {
                    Paragraph selParagraph = doc.getParagraph(selectStart);
                    if (selectEnd == selParagraph.getEndOffset(doc) && selectStart != selParagraph.getStartOffset(doc)) {
                        SimpleAttributeSet attrs = new SimpleAttributeSet(doc.getParagraph(selectStart).getAttributes().getAttributes(doc));
                        doc.setParagraphAttributes(selectStart + 1, 1, new SimpleAttributeSet());
                        doc.setParagraphAttributes(selectStart + 1, 1, attrs);
                    }
                }
            }

            long removeCount = selectEnd - selectStart;

            if (target.checkRemove(selectStart, removeCount) == 1) {
                return;
            }

            target.remove(selectStart, removeCount, true, true, false);

            target.startViewEvent();
            if (selectStart == TextLayoutUtil.getLineStart(target, selectStart, false)) {
                target.getCaret().resetDot(selectStart, false);
            } else {
                target.getCaret().resetDot(selectStart, true);
            }
            selectStart = target.getCaret().getDot();
            if (insertSect > 0) {
                SimpleAttributeSet attrs = new SimpleAttributeSet(
                        new short[]{-9, 0, 0});
                doc.setParagraphAttributes(selectStart, 1, attrs);
                doc.setLeafAttributes(selectStart, 1, attrs);
            }
        }
        target.fireUndoableEditUpdate(CommandLabels.CLEAR);
    }

    public void singleKeyAction(com.android.a.a.b.a evt, STWord target) {
        int keyCode = index;
        boolean isInputChar = ContentTypeUtil.isInputKey(keyCode);
        if (!isInputChar)
            target.initActiveCompoundEdit();
        Document2 doc = target.getDocument();

        switch (keyCode) {
            case 4:
                backSpace(target);
                break;

            case 19:
            case 20:
            case 21:
            case 22:
            case 122:
            case 123:
                directionKey(target, keyCode);
                break;
            case 67:
                if (ContentTypeUtil.isTextType(target.getComponentType())) {
                    long startPos = target.getCaret().getDot();
                    long endPos = target.getCaret().getMark();
                    long off = Math.min(startPos, endPos);
                    long endOff = Math.max(startPos, endPos);
                    long caret = ContentTypeUtil.validOffset(target, off, off);
                    long next = ContentTypeUtil
                            .validOffset(target, caret, endOff);
                    if (caret == next) { // 无选中内容
                        AttributeSet2 attr = doc.getLeaf(caret).getAttributes();
                        byte placeholderId = (byte) (doc.getAttributeStyleManager().getPlaceHolder(attr) - 1);
                        if (placeholderId >= 0 && placeholderId <= 8) {
                            target.startViewEvent();
                            target.getCaret().setDot(caret);
                            target.getCaret().moveDot(caret + 1);
                            return;
                        }
                    }
                }
                target.getActionManager().delete(
                        target, target.getSelectionArray());
                break;

            case 124:
                target.getDocument().isTrackRevisions();
                return;

            case 66:
                if (target.isNeedInputEnter()) {
                    target.stopViewEvent();
                    ContentTypeUtil.insertText(String.valueOf('\n'), target, true, true,
                            target.getSelectionStart(), target
                                    .getSelectionEnd(), false);
                    target.getActionManager().actionEnd(
                            target, 5);
                }
                break;

            case 139:
                if ((ContentTypeUtil.getProtectionType(doc) == 6 || ContentTypeUtil.getProtectionType(doc) == 7)
                        && target.getRSManager() != null) {
                    target.getRSManager()
                            .showMessage("\u6587\u6863\u6b63\u5904\u4e8e\u4fdd\u62a4\u72b6\u6001\uff0c\u4e0d\u652f\u6301\u7f16\u8f91\u64cd\u4f5c\u3002\u5982\u9700\u4fee\u6539\u6587\u6863\u5185\u5bb9\uff0c\u8bf7\u5148\u53d6\u6d88\u6587\u6863\u4fdd\u62a4\uff0c\u4f7f\u6587\u6863\u9000\u51fa\u4fdd\u62a4\u72b6\u6001\u3002");
                }
                break;
            case 61:
                tabAction(target);

                break;

            case 111:
                if (MainApp.getInstance().getAppType() != 1 && MainApp.getInstance().getAppType() != 3) {
                    MainApp.getInstance().getAppType();
                }
                break;

            case 525:
                popupMenu(target);
                break;

            default:
                return;
        }
    }

    @Override
    public void run(){
    }
}
