/*
 * Searches the text objects of a presentation for a string, one match at a time in either
 * direction, counts matches, and replaces the current selection or every match. Slides are visited
 * in order, and each slide's page objects are expanded and filtered, so each text object is
 * searched through the FindHandler registered on its document. The find string, the option bit
 * mask in value and the slide/object cursors are fields shared between calls, so a find must set
 * them before excute or replaceAll runs. Replace-all runs its search on a worker thread while the
 * calling thread spins a Looper, and each replacement is applied on the UI thread in lock-step
 * through a semaphore.
 */
package emo.pg.ptext;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import emo.commonkit.ShapeUtils;
import emo.doors.undo.CompoundEdit;
import app.shape.edit.ShapeFlags;
import emo.drawing.shape.ShapeObject;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.SolidObjectEditor;
import app.table.model.TableModel;
import emo.doc.model.Document2;
import emo.interfacekit.table.TableUtils;
import emo.main.MainApp;
import emo.main.ProgressDialogUtil;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.undo.LayoutEdit;
import emo.presentation.view.PresentationView;
import emo.simpletext.control.STWord;
import emo.simpletext.model.SimpleAttributeSet;
import emo.ss.embed.SheetView;
import emo.system.MessageDialog;
import app.wp.control.EWord;
import app.wp.control.TextObject;
import emo.wp.funcs.find.FindHandler;

import java.util.concurrent.Semaphore;
import java.util.regex.Pattern;

public class PgFindReplace {
    private PresentationView pv;
    /**
     * Option bit mask passed to FindHandler.findNext_forPG; bit 1 follows matchCase, bit 4 follows
     * wholeWord, and bit 0x10 is set by findBackward and replaceAll but cleared by findForward.
     */
    private int value;
    private String find;
    /**
     * Passed as both attribute-set arguments of every findNext_forPG call.
     */
    private SimpleAttributeSet tempSet = new SimpleAttributeSet();
    private boolean matchCase = false;
    private boolean wholeWord = false;
    private int findCount = 0;

    /**
     * 全部
     */
    private boolean isFindAll = false;

    /**
     * Number of slides when replace-all started.
     */
    private int slideCount = 0;

    /**
     * Worker-thread cursors for replace-all; the worker resumes from whatever slide and object
     * index these hold, and an object index of -1 makes it start from the slide's last object.
     */
    private int replaceAll_slideindex = 0;
    private int replaceAll_objindex = 0;
    private int replaceAll_replaceCount = 0;
    /**
     * False until the UI thread has applied the first replacement in the current object, so the
     * first search in an object is unbounded and later ones start from the current selection.
     */
    private boolean initobj = false;
    private PresentationModel replaceAll_model;
    private ShapeGroup2 replaceAll_slide;
    private ShapeObject replaceAll_so;
    /**
     * Collects one LayoutEdit per replacement so the whole replace-all is fired as a single
     * undoable edit.
     */
    private CompoundEdit comEdit;
    private TextObject replaceAll_text;
    private EWord replaceAll_word;
    /**
     * Created with zero permits before each UI-thread replacement; the worker blocks on it until
     * the UI runnable releases it.
     */
    private Semaphore semaphore;
    /**
     * Editing state of the view when replace-all began; when false, the caret of a newly handled
     * document is moved to the start of its text range.
     */
    private boolean editing;

    public PgFindReplace(PresentationView pv) {
        this.pv = pv;
    }

    /**
     * Search cursors kept between calls: slideindex is reset to the current slide on every excute,
     * but objindex carries over, so the next find resumes in the object of the last match; dispose
     * sets both back to -1.
     */
    int slideindex = -1;
    int objindex = -1;

    /**
     * Walks slides from the current one and objects from objindex, wrapping round the slide list,
     * and selects the first match findNext_forPG returns; findFlag becomes 1 on a match, otherwise
     * the not-found message is shown unless a find-all is running.
     */
    private void excute(boolean forward) {
        findFlag = 0;
        PresentationModel pm = pv.getPresentation();
        int count = pm.getSlideCount();
        if (count == 0) {
            return;
        }
        EditorController control = pv.getMediator();

        MainApp app = MainApp.getInstance();
        SheetView view = app.getActiveTable();
        if (view != null && view.isEditing()) {
            control.deSelectAll(false);
        }

        slideindex = pm.getCurrentIndex();

        EditableObject obj;
        boolean editing = control.getView().isEditing();

        obj = control.getView().getEditObject();
        ShapeObject shapeObject = (ShapeObject) obj;
        // The starting object is remembered so it can be searched twice: once on entry and once
        // more after the walk wraps back to it.
        int find_slideindex = slideindex;
        int find_objindex = objindex;
        // temp2 toggles each time the starting object is reached; tempPage counts slides visited
        // to stop the walk after one full lap.
        int temp2 = 0;
        int tempPage = 0;
        while (slideindex < count && slideindex >= 0) {
            tempPage++;
            ShapeGroup2 slide = pm.getSlide(slideindex);
            EditableObject[] shapeAta_arr = slide.getPage();
            // Groups are expanded and the result filtered, so objects inside groups are searched
            // individually.
            shapeAta_arr = ShapeUtils.expandGroups(shapeAta_arr);
            shapeAta_arr = ShapeFlags.filterShapes(shapeAta_arr);
            // A fresh cursor of -1 begins at the first object going forward or the last object
            // going backward.
            if (forward && objindex == -1 && shapeAta_arr != null) {
                objindex = 0;
            }
            if (!forward && objindex == -1 && shapeAta_arr != null) {
                objindex = shapeAta_arr.length - 1;
            }
            while (shapeAta_arr != null && objindex < shapeAta_arr.length && objindex >= 0) {
                EditableObject shapeAta = shapeAta_arr[objindex];
                ShapeObject so = (ShapeObject) shapeAta;
                SolidObjectEditor obj2 = so.getContentObject();
                if (obj2 instanceof TextObject) {
                    TextObject to = (TextObject) obj2;
                    EWord word = (EWord) to.getEWord();
                    Document2 doc = word.getDocument();
                    // For a component of type 14 whose caret sits at 0, the caret is moved to the
                    // start of the object's range so the search begins inside this text object.
                    if (word.getComponentType() == 14
                            && word.getCaret().getDot() == 0) {
                        word.getCaret().setMark(
                                to.getRange().getStartOffset(doc));
                        word.getCaret().setDot(to.getRange().getStartOffset(doc));
                    }
                    // Registers a FindHandler under key 24 the first time the document is
                    // searched; without editing in progress the caret is first placed at the range
                    // start.
                    if (!doc.existHandler(24)) {
                        // 选择对象时，主要是为了在没有开始编辑时，其起始位置在文本框开始位置
                        if (!editing) {
                            word.getCaret().setMark(
                                    to.getRange().getStartOffset(doc));
                            word.getCaret().setDot(to.getRange().getStartOffset(doc));
                        }

                        FindHandler handler = new FindHandler(word);
                        doc.addHandler(24, handler);
                    }
                    // A handler whose document is null is replaced by a new one, with the same
                    // caret placement.
                    FindHandler handler = (FindHandler) doc.getHandler(24);
                    // 再次进来后，模型丢了，重新生成新的。
                    if (handler.getDocument() == null) {
                        // 选择对象时，主要是为了在没有开始编辑时，其起始位置在文本框开始位置
                        if (!editing) {
                            word.getCaret().setMark(
                                    to.getRange().getStartOffset(doc));
                            word.getCaret().setDot(to.getRange().getStartOffset(doc));
                        }
                        handler = new FindHandler(word);
                        doc.addHandler(24, handler);
                    }

                    long[] temp = null;
                    long start = -1;
                    long end = -1;

                    // Only the starting object gets a bounded search; every other object is
                    // searched with start and end of -1.
                    if (slideindex == find_slideindex && objindex == find_objindex) {
                        boolean flag3 = to.isEditing();
                        // First visit: going forward, if the selection equals the find string
                        // ignoring case, the search starts after it so the same match is not found
                        // again; e.g. find "cat" with "Cat" selected at 10..13 gives start 13;
                        // going backward it ends at the selection start.
                        if (temp2 == 0) {
                            // 如果当前页面中有文本框正在输入，并且有选中文字时，首先判断这个选择的文字是否和要查找的相同
                            if (flag3) {
                                if (forward) {
                                    start = word.getSelectionEnd()
                                            - word.getSelectionStart();
                                    String searchStr = doc.getTextString(
                                            word.getSelectionStart(), start);
                                    searchStr = searchStr.toLowerCase();
                                    if (start == find.length()
                                            && searchStr.equals(find
                                            .toLowerCase())) {
                                        start = to.getEWord()
                                                .getSelectionEnd();
                                    } else {
                                        start = -1;
                                    }
                                } else {
                                    end = to.getEWord().getSelectionStart();
                                }
                            } else {
                                start = -1;
                                end = -1;
                            }
                        } else {
                            // Second visit after a full lap: forward searches only up to the
                            // selection start and backward only from the selection end, covering
                            // the part skipped on the first visit.
                            if (flag3) {
                                if (forward) {
                                    end = to.getEWord().getSelectionStart();
                                } else {
                                    start = to.getEWord().getSelectionEnd();
                                }
                            } else {
                                start = -1;
                                end = -1;
                            }
                        }
                        // Flipping temp2 makes the next arrival at this object count as the second
                        // visit.
                        temp2 = temp2 == 0 ? 1 : 0;
                    } else {
                        start = -1;
                        end = -1;
                    }
                    temp = handler.findNext_forPG(to, value, find, tempSet,
                            tempSet, start, end);
                    // On a match the slide is shown, the shape is selected and put into text
                    // editing if it is not already, and the match range is selected.
                    if (temp != null) {
                        PUtilities.changeSlideNo(pm, slideindex);
                        if (!so.isEditingText()) {
                            pv.getMediator().select(so, true, true, true);
                            pv.getMediator().getView().beginEdit(false);
                        }
                        to.getEWord().select(temp[0], temp[1]);
                        findFlag = 1;
                        return;
                    }
                }
                if (forward) {
                    objindex++;
                } else {
                    objindex--;
                }
            }
            // Moving to the next slide resets the object cursor to 0 forward or to -1 backward, so
            // the backward walk restarts from that slide's last object.
            if (forward) {
                objindex = 0;
                slideindex++;
            } else {
                objindex = -1;
                slideindex--;
            }
            // Slide index wraps in both directions. The walk stops once tempPage exceeds the slide
            // count; e.g. with 3 slides starting at slide 1 it visits 1, 2, 0, 1 and stops after
            // the fourth visit, so the starting slide is searched twice.
            if (slideindex < 0) {
                slideindex = count - 1;
            } else if (slideindex >= count) {
                slideindex = 0;
            }

            //如果循环遍历了所有页，也没有找到，跳出统计
            if (tempPage > count) break;
        }
        // Find-all calls pass through here repeatedly, so the not-found message is suppressed for
        // them.
        if (!isFindAll) {
            MessageDialog.showOnUiThread("w10064");
        }
    }

    /**
     * Handler bound to the calling thread's Looper; its only job is to throw, which ends
     * Looper.loop in replaceAll.
     */
    private static Handler mHandler;

    /**
     * Runs the replace-all loop on a worker thread while the calling thread blocks in Looper.loop;
     * control returns here only after the worker posts its final message, and then the undo edit
     * is fired and the count reported.
     */
    private void replaceAll(String replace) {
        findFlag = 0;
        replaceAll_model = pv.getPresentation();
        slideCount = replaceAll_model.getSlideCount();
        if (slideCount == 0) {
            return;
        }

        // Captured before the worker starts so the worker's caret placement does not depend on
        // view state changed by its own replacements.
        editing = pv.getMediator().getView().isEditing();
        replaceAll_so = (ShapeObject) pv.getMediator().getView().getEditObject();

        comEdit = new CompoundEdit();
        replaceAll_text = null;
        replaceAll_word = null;
        initobj = false;

        // Looper.loop below needs a Looper on this thread, so one is prepared if the thread has
        // none.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Thrown on purpose: Looper.loop propagates it and the empty catch around the loop
                // call swallows it, which is how the calling thread resumes.
                throw new RuntimeException();
            }
        };

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Worker loop over slides and their expanded, filtered objects, mirroring the
                // object walk in excute but without wrapping.
                while (replaceAll_slideindex < slideCount && replaceAll_slideindex >= 0) {
                    replaceAll_slide = replaceAll_model.getSlide(replaceAll_slideindex);
                    EditableObject[] shapeAta_arr = replaceAll_slide.getPage();
                    shapeAta_arr = ShapeUtils.expandGroups(shapeAta_arr);
                    shapeAta_arr = ShapeFlags.filterShapes(shapeAta_arr);
                    if (replaceAll_objindex == -1) {
                        replaceAll_objindex = shapeAta_arr.length - 1;
                    }
                    while (shapeAta_arr != null && replaceAll_objindex < shapeAta_arr.length && replaceAll_objindex >= 0) {
                        EditableObject shapeAta = shapeAta_arr[replaceAll_objindex];
                        replaceAll_so = (ShapeObject) shapeAta;
                        SolidObjectEditor obj2 = replaceAll_so.getContentObject();
                        if (obj2 instanceof TextObject) {
                            replaceAll_text = (TextObject) obj2;
                            replaceAll_word = (EWord) replaceAll_text.getEWord();
                            Document2 doc = replaceAll_word.getDocument();
                            if (replaceAll_word.getComponentType() == 14
                                    && replaceAll_word.getCaret().getDot() == 0) {
                                replaceAll_word.getCaret().setMark(
                                        replaceAll_text.getRange().getStartOffset(doc));
                                replaceAll_word.getCaret().setDot(replaceAll_text.getRange().getStartOffset(doc));
                            }
                            if (!doc.existHandler(24)) {
                                // 选择对象时，主要是为了在没有开始编辑时，其起始位置在文本框开始位置
                                if (!editing) {
                                    replaceAll_word.getCaret().setMark(
                                            replaceAll_text.getRange().getStartOffset(doc));
                                    replaceAll_word.getCaret().setDot(replaceAll_text.getRange().getStartOffset(doc));
                                }
                                FindHandler handler = new FindHandler(replaceAll_word);
                                doc.addHandler(24, handler);
                            }

                            FindHandler handler = (FindHandler) doc.getHandler(24);
                            // 再次进来后，模型丢了，重新生成新的。
                            if (handler.getDocument() == null) {
                                // 选择对象时，主要是为了在没有开始编辑时，其起始位置在文本框开始位置
                                if (!editing) {
                                    replaceAll_word.getCaret().setMark(
                                            replaceAll_text.getRange().getStartOffset(doc));
                                    replaceAll_word.getCaret().setDot(replaceAll_text.getRange().getStartOffset(doc));
                                }
                                handler = new FindHandler(replaceAll_word);
                                doc.addHandler(24, handler);
                            }

                            // Reset for each text object so its first search runs over the whole
                            // object.
                            initobj = false;
                            // Repeats search-and-replace inside one object until findNext_forPG
                            // returns null.
                            while (true) {
                                long start = -1;
                                long end = -1;

                                // After a replacement the new text is selected, so the next search
                                // is bounded by that selection: when bit 0x10 of value is set (as
                                // replaceAll sets it) the search ends at the selection start,
                                // otherwise it starts at the selection end.
                                if (replaceAll_text.isEditing() && initobj) {
                                    if ((value & 48) >> 4 == 1) {
                                        end = replaceAll_word.getSelectionStart();
                                    } else {
                                        start = replaceAll_word.getSelectionEnd();
                                    }
                                }

                                final long[] result = handler.findNext_forPG(replaceAll_text, value, find, tempSet, tempSet, start, end);

                                if (result == null) {
                                    break;
                                }
                                // A new zero-permit semaphore per match, so acquire below blocks
                                // until this match's UI runnable has finished.
                                semaphore = new Semaphore(0);
                                // 选择和替换在UI线程中执行，本线程等待信号量
                                MainApp.getInstance().getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Set on the UI thread before the worker resumes, so the
                                        // next iteration of the search loop uses the selection
                                        // bounds.
                                        initobj = true;
                                        PUtilities.changeSlideNo(
                                                replaceAll_model, replaceAll_slideindex);
                                        if (!replaceAll_so.isEditingText()) {
                                            pv.getMediator().select(replaceAll_so, true, true, true);
                                            pv.getMediator().getView().beginEdit(false);
                                        }
                                        replaceAll_text.getEWord().select(result[0], result[1]);

                                        if (replaceAll_word != null) {
                                            long offset = replaceAll_word.getSelectionStart();
                                            // startCollectEdit(2) and endCollectEdit(2) bracket
                                            // replaceSelection so the replacement's edits come
                                            // back as one CompoundEdit, which is wrapped in a
                                            // LayoutEdit for the shape and added to comEdit.
                                            replaceAll_word.getUndoManager().startCollectEdit(2);
                                            replaceAll_word.replaceSelection(replace);

                                            replaceAll_replaceCount++;
                                            CompoundEdit edit = replaceAll_word.getUndoManager().endCollectEdit(2);
                                            LayoutEdit pedit = new LayoutEdit(replaceAll_model, replaceAll_so);
                                            pedit.addEdit(edit);
                                            pedit.end();
                                            comEdit.addEdit(pedit);
                                            replaceAll_word.startViewEvent();
                                            // Selecting the inserted text gives the next search
                                            // its starting point; e.g. replacing at offset 20 with
                                            // "dog" selects 20..23.
                                            replaceAll_word.select(offset, offset + replace.length());
                                        }

                                        //执行完后，才可执行其他代码
                                        semaphore.release();
                                    }
                                });

                                try {
                                    // Blocks the worker until the UI thread releases, so the
                                    // shared replaceAll_* fields are not changed while the UI
                                    // runnable reads them.
                                    semaphore.acquire();
                                    semaphore = null;
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Objects that are not text, or whose matches are exhausted, advance the
                        // object cursor.
                        replaceAll_objindex++;
                    }
                    replaceAll_slideindex++;
                    replaceAll_objindex = 0;
                }

                try {
                    // Short pause before posting the message that ends Looper.loop on the calling
                    // thread.
                    Thread.currentThread().sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                //抛出异常，中断looper的loop
                Message msg = mHandler.obtainMessage();
                mHandler.sendMessage(msg);
            }
        }).start();

        //启动loop，从中断异常中退出
        try {
            // Blocks this thread, dispatching messages until the handler's exception breaks out of
            // the loop.
            Looper.loop();
        } catch (Exception e) {
        }

        // One undo entry for all replacements; the message shows the number of replacements made.
        replaceAll_model.fireUndoableEditUpdate(comEdit, "替换");
        MessageDialog.showOnUiThread("c10841", String.valueOf(replaceAll_replaceCount), "");

        // Dismissed after the worker has finished, since Looper.loop only exits after that.
        ProgressDialogUtil.Instance().dismissDlg();
    }

    /**
     * 全角转化为半角
     */
    private String toHalfAngle(String s) {
        char[] cha = s.toCharArray();
        for (int i = 0; i < cha.length; i++) {
            // 12288 (U+3000) becomes a plain space; characters 65281..65374 are shifted down by
            // 65248 into 33..126, e.g. 65313 becomes 65, 'A'.
            if (cha[i] == 12288) {
                cha[i] = ' ';
            } else if (cha[i] > 65280 && cha[i] < 65375) {
                cha[i] = (char) (cha[i] - 65248);
            }
        }
        return String.valueOf(cha);
    }

    /**
     * Ends text editing in the view and drops references so the instance can no longer search; a
     * later call that reads pv will fail.
     */
    public void dispose() {
        if (pv != null) {
            pv.getMediator().getView().stopEdit();
            pv = null;
        }
        slideindex = -1;
        objindex = -1;
        if (replaceAll_slide != null) {
            replaceAll_slide = null;
        }
        if (replaceAll_model != null) {
            replaceAll_model = null;
        }
        if (replaceAll_so != null) {
            replaceAll_so = null;
        }
        if (comEdit != null) {
            comEdit = null;
        }
        if (replaceAll_text != null) {
            replaceAll_text = null;
        }
        if (replaceAll_word != null) {
            replaceAll_word = null;
        }
    }

    /**
     * Counts occurrences of find across all slides' text objects, lowercasing both sides; each
     * occurrence found is removed from the text and counted.
     */
    public int findAllCount() {
        findCount = 0;
        PresentationModel pm = pv.getPresentation();
        int count = pm.getSlideCount();
        if (count == 0)
            return 0;
        // Lowercased regardless of matchCase, so the count is always case-insensitive.
        String str = find;
        str = str.toLowerCase();
        for (int i = 0; i < count; i++) {
            ShapeGroup2 slide = pm.getSlide(i);
            EditableObject[] shapeAta_arr = slide.getPage();
            shapeAta_arr = ShapeUtils.expandGroups(shapeAta_arr);
            shapeAta_arr = ShapeFlags.filterShapes(shapeAta_arr);
            if (shapeAta_arr != null) {
                for (int j = 0; j < shapeAta_arr.length; j++) {
                    EditableObject shapeAta = shapeAta_arr[j];
                    SolidObjectEditor solidObj = shapeAta.getContentObject();
                    if (solidObj instanceof TextObject) {
                        TextObject obj = (TextObject) solidObj;
                        String text = obj.getTextString().toLowerCase();
                        if (text != null) {
                            Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
                            p.matcher(str);
                            // For a fixed-size shape inside a table, the whole table's text with
                            // all whitespace removed is counted instead of the object's own text.
                            if (shapeAta.isFixedSize()) {
                                Document2 doc = obj.getEWord().getDocument();
                                TableModel tab = TableUtils.getTableContaining(obj.getRange().getStartOffset(doc), doc);
                                if (tab != null) {
                                    long from = tab.getStartOffset();
                                    long length = tab.getEndOffset() - from;
                                    text = doc.getTextString(from, length);
                                    text = text.replaceAll("\\s", "");
                                }
                            }
                            // Removes the first literal occurrence per pass, so overlaps are not
                            // double-counted; e.g. "abab" with "ab" counts 2: "ab" remains after
                            // the first pass, then "", then the check fails. The loop also stops
                            // after text.length() passes.
                            for (int tem = 0; tem < text.length() && toHalfAngle(text).indexOf(str) >= 0; tem++) {
                                text = text.replaceFirst(Pattern.quote(str), "");
                                findCount++;
                            }
                        }
                    }
                }
            }
        }
        return findCount;
    }

    /**
     * Sets bit 0x10 in value and then searches backward from the current position; the option bits
     * are derived from the flags as in findForward.
     */
    public void findBackward(boolean matchCase, boolean wholeWord, String find) {
        isFindAll = false;
        this.matchCase = matchCase;
        this.wholeWord = wholeWord;
        // Base mask 0x820000; bits 0x30 are cleared, then bit 0x10 set here, and bit 0x20000000
        // cleared by the 0xdfffffff mask.
        value = 0x820000;
        value = (value & ~0x30);
        value = (value | 16);
        value = (value & 0xdfffffff);
        value = matchCase ? (value | 1)
                : (value & ~1);
        value = wholeWord ? (value | 4)
                : (value & ~4);
        this.find = find;
        excute(false);
    }

    /**
     * Builds value with bit 0x10 cleared, stores the find string and runs the forward search.
     */
    public void findForward(boolean matchCase, boolean wholeWord, String find) {
        this.matchCase = matchCase;
        this.wholeWord = wholeWord;
        value = 0x820000;
        value = (value & ~0x30);
        value = (value & 0xdfffffff);
        value = matchCase ? (value | 1)
                : (value & ~1);
        value = wholeWord ? (value | 4)
                : (value & ~4);
        this.find = find;
        excute(true);
        // Cleared after the search (find-all passes through here), as findBackward clears it.
        isFindAll = false;
    }

    /**
     * Sets isFindAll for the duration of one forward search so a miss shows no dialog.
     */
    public void findForward(boolean matchCase, boolean wholeWord, String find, boolean isFindAll) {
        this.isFindAll = isFindAll;
        findForward(matchCase, wholeWord, find);
    }

    /**
     * Returns the ordinal of the match at or after the caret in the edited object, counting
     * matches from slide 0 through the current slide; tempIndex sums the text lengths of earlier
     * text objects to place the caret in that running offset.
     */
    public int findIndex() {
        PresentationModel pm = pv.getPresentation();
        ShapeGroup2 slide;
        int count = pm.getCurrentIndex();
        int tempIndex = 0;
        int matchCount = 0;
        String findTemp;
        if (!matchCase) {
            findTemp = find.toLowerCase();
        } else {
            findTemp = find;
        }
        // Caret offset of the edited text object; stays 0 when the edited object is not text.
        long caretIndex = 0;
        SolidObjectEditor solidObject = pv.getMediator().getView().getEditObject().getContentObject();
        if (solidObject instanceof TextObject) {
            TextObject textObject = (TextObject) solidObject;
            STWord word = textObject.getEWord();
            word.getDocument();
            caretIndex = word.getCaret().getDot();
        }
        // Slides after the current one are not counted, since the loop stops at the current index.
        for (int i = 0; i <= count; i++) {
            slide = pm.getSlide(i);
            EditableObject[] shapeAta_arr = slide.getPage();
            if (shapeAta_arr != null) {
                for (int j = 0; j < shapeAta_arr.length; j++) {
                    EditableObject shapeAta = shapeAta_arr[j];
                    SolidObjectEditor solidObj = shapeAta.getContentObject();
                    if (solidObj instanceof TextObject) {
                        TextObject obj = (TextObject) solidObj;
                        String strAll = obj.getTextString();
                        if (!matchCase) {
                            strAll = strAll.toLowerCase();
                        }
                        if (strAll != null) {
                            int length = strAll.length();
                            int indexTemp;
                            int startT = 0;
                            // The letter-only test is a full-string match, so wholeWord uses exact
                            // comparison only for objects whose text is letters alone; everything
                            // else uses the substring count.
                            if (!wholeWord || !strAll.matches("^[a-zA-Z]*")) {
                                for (int tem = 0; tem < strAll.length() && strAll.indexOf(findTemp) >= 0; tem++) {
                                    strAll = strAll.replaceFirst(Pattern.quote(findTemp), "");
                                    matchCount++;
                                    // In the edited object, j is set past the end so no later
                                    // object on the slide is scanned; the count is returned at the
                                    // first match whose estimated offset is at or past the caret,
                                    // e.g. "abab" with caret 0 returns 1 on the first pass.
                                    if (solidObject == null || solidObject == solidObj) {
                                        j = shapeAta_arr.length;
                                        indexTemp = strAll.indexOf(findTemp) + findTemp.length() * tem + tempIndex;
                                        if (caretIndex <= indexTemp) {
                                            return matchCount;
                                        }
                                    }
                                }
                            } else {
                                // Whole-word mode: the object counts once when its whole text
                                // equals the find string, else each newline-terminated line equal
                                // to it counts once.
                                if (strAll.equals(findTemp)) {
                                    matchCount++;
                                    if (solidObject == null || solidObject == solidObj) {
                                        return matchCount;
                                    }
                                } else if (strAll.indexOf('\n') >= 0) {
                                    for (int tem = 0; tem < length; tem++) {
                                        indexTemp = strAll.indexOf('\n', startT);
                                        if (indexTemp > 0) {
                                            String str1 = strAll.substring(startT, indexTemp);
                                            if (str1.equals(findTemp)) {
                                                matchCount++;
                                                if (solidObject == null || solidObject == solidObj) {
                                                    j = shapeAta_arr.length;
                                                    if (caretIndex <= startT + tempIndex) {
                                                        return matchCount;
                                                    }
                                                }
                                            }
                                        }
                                        if (indexTemp >= 0) {
                                            startT = indexTemp + 1;
                                        } else {
                                            break;
                                        }
                                    }
                                }
                            }
                            // Advances the running offset by this object's text length before the
                            // next object.
                            tempIndex += length;
                        }
                    }
                }
            }
        }
        return matchCount;
    }

    /**
     * 1 after excute selected a match, 0 otherwise; reset at the start of excute and replaceAll.
     */
    private int findFlag;

    public int getFindFlag() {
        return findFlag;
    }

    /**
     * Replaces the current selection only when its half-width form equals find exactly; otherwise
     * the prompt to find first is shown and false is returned. matchCase and wholeWord do not
     * affect the check.
     */
    public boolean replace(boolean matchCase, boolean wholeWord, String find,
                           String replace) {
        EWord word = (EWord) pv.getMediator().getView().getEditor();
        if (word != null && replace != null) {
            long offset = word.getSelectionStart();
            String temp = word.getSelectedText();
            temp = toHalfAngle(temp);
            if (temp.equals(find)) {
                // initActiveCompoundEdit and fireUndoableEditUpdate bracket the change so the
                // replacement becomes one undo entry.
                word.initActiveCompoundEdit();
                word.replaceSelection(replace);
                word.startViewEvent();
                // Reselects the inserted text, e.g. offset 5 with "dog" selects 5..8, so a
                // following find starts after it.
                word.select(offset, offset + replace.length());
                word.fireUndoableEditUpdate("替换");
                return true;
            } else {
                MessageDialog.showOnUiThread("w1_prompt_find_first");
                return false;
            }
        } else {
            MessageDialog.showOnUiThread("w1_prompt_find_first");
            return false;
        }
    }

    /**
     * Builds the same mask as findBackward, with bit 0x10 set, then runs the threaded replace-all;
     * the progress dialog is dismissed when it ends.
     */
    public void replaceAll(boolean matchCase, boolean wholeWord, String find,
                           String replace) {
        value = 0x820000;
        value = (value & ~0x30);
        value = (value | 16);
        value = (value & 0xdfffffff);
        value = matchCase ? (value | 1)
                : (value & ~1);
        value = wholeWord ? (value | 4)
                : (value & ~4);

        this.find = find;

        replaceAll(replace);

    }

    /**
     * Sets only the find string, which findAllCount and findIndex read without rebuilding value.
     */
    public void setFind(String find) {
        this.find = find;
    }
}
