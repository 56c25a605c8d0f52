package app.wp.control;

import emo.doc.model.AttributeSet2;
import emo.layout.TextUtils2;
import emo.doors.settings.AppSettings;
import emo.editor.control.EditableObject;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import app.table.action.EditorControl;
import app.wp.control.TextObject;
import emo.resource.label.CommandLabels;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.table.TableHelper;
import emo.simpletext.segment.TextSegment;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.undo.UndoManager;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.funcs.bookmark.BookmarkHandler;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.formField.FormFieldHandler;
import emo.wp.funcs.formField.FormFieldUtility;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.WpTextUtils;

import java.util.Vector;

public class ProtectionUtil {

    /**
     * Maps one character of the stored password. A letter moves four places forward within its own
     * case and wraps at the end of the alphabet. A digit moves three places forward and wraps
     * within 0..9. Every other character is kept. For example 'a' gives 'e'. 'x' gives 'x'+4 =
     * '|', which is past 'z', so 26 is taken off to give 'b'. '8' gives ';', which is past '9', so
     * 10 is taken off to give '1'.
     */
    private static char encodeChar(char ch) {
        // A character outside a..z goes on to the upper-case and digit tests. An upper-case letter
        // passes both inner ifs without returning, so it joins the lower-case shift below.
        if (ch<'a'||ch>'z') {
            if (ch<'A'||ch>'Z') {
                if (ch<'0'||ch>'9') {
                    return (char) ch;
                }
                // Digits are shifted by 3 and wrapped by 10 when they pass '9': '7' becomes ':'
                // and then '0'.
                ch = (char) (ch+3);
                if (ch<='9') {
                    return (char) ch;
                }
                ch = (char) (ch-10);
                return (char) ch;
            }
        }
        // After adding 4, an upper-case letter can only overflow into '['..'^' ('Z'+4 is '^') and
        // a lower-case letter only past 'z' ('z'+4 is '~'), so this test wraps exactly the letters
        // that overflowed. For example 'Y' becomes ']' and then 'C'.
        ch = (char) (ch+4);
        if ((ch>'Z'&&ch<='^')||ch>'z') {
            ch = (char) (ch-26);
        }
        return (char) ch;
    }

    /**
     * Reverses encodeChar one character at a time: digits go back three places with wrap, letters
     * go back four. For instance '1' gives '.', which is below '0', so 10 is added back to give
     * '8'; encodeChar maps '8' to '1'.
     */
    private static char decodeChar(char ch) {
        if (ch<'a'||ch>'z') {
            if (ch<'A'||ch>'Z') {
                if (ch<'0'||ch>'9') {
                    return (char) ch;
                }
                ch = (char) (ch-3);
                if (ch>='0') {
                    return (char) ch;
                }
                ch = (char) (ch+10);
                return (char) ch;
            }
        }
        // Letters a..d and A..D are the ones encodeChar produced by wrapping, so they are raised
        // by 26 before the shift back. 'b' becomes '|' and then 'x', and 'C' becomes ']' and then
        // 'Y'.
        if ((ch>='a'&&ch<='d')||(ch>='A'&&ch<='D')) {
            ch = (char) (ch+26);
        }
        ch = (char) (ch-4);
        return (char) ch;
    }

    /**
     * Encodes each character with encodeChar and also reverses the order: j reads the input from
     * the front while i fills the output from the back. So "ab1" becomes "4fe". Null stays null,
     * and an empty string gives an empty string.
     */
    private static String encodeString(String strPass) {
        if (strPass==null) {
            return null;
        }
        int length = strPass.length();
        char[] chars = new char[length];
        int i = length-1;
        for (int j = 0; i>=0; ++j) {
            chars[i] = ProtectionUtil.encodeChar(strPass.charAt(j));
            --i;
        }
        return new String(chars);
    }

    /**
     * Inverse of encodeString: it reads the input from the back and writes decoded characters from
     * the front. So "4fe" gives back "ab1": 'e' to 'a', 'f' to 'b', '4' to '1'.
     */
    private static String decodeString(String string) {
        if (string==null) {
            return null;
        }
        int length = string.length();
        char[] chars = new char[length];
        int i = length-1;
        for (int j = 0; j<length; ++j) {
            chars[j] = ProtectionUtil.decodeChar(string.charAt(i));
            --i;
        }
        return new String(chars);
    }

    /**
     * 按序号循环取16种颜色之一，-1 取默认颜色。
     */
    public static int getUserColor(int index) {
        // Picks one of sixteen fixed triples by index modulo 16, or a separate triple for -1, and
        // returns what d() gives for it; index 17 picks the same triple as 1. Any other negative
        // index leaves a negative remainder in Java (-3 % 16 is -3), so it reaches default and
        // returns 0.
        com.android.a.a.g color;
        if (index==-1) {
            color = new com.android.a.a.g(128, 128, 0);
        } else {
            switch (index%16) {
                case 0:
                    color = new com.android.a.a.g(255, 153, 204);
                    break;
                case 1:
                    color = new com.android.a.a.g(255, 204, 153);
                    break;
                case 2:
                    color = new com.android.a.a.g(255, 255, 153);
                    break;
                case 3:
                    color = new com.android.a.a.g(204, 255, 204);
                    break;
                case 4:
                    color = new com.android.a.a.g(204, 255, 255);
                    break;
                case 5:
                    color = new com.android.a.a.g(153, 204, 255);
                    break;
                case 6:
                    color = new com.android.a.a.g(204, 153, 255);
                    break;
                case 7:
                    color = new com.android.a.a.g(255, 0, 255);
                    break;
                case 8:
                    color = new com.android.a.a.g(255, 204, 0);
                    break;
                case 9:
                    color = new com.android.a.a.g(255, 255, 0);
                    break;
                case 10:
                    color = new com.android.a.a.g(0, 255, 0);
                    break;
                case 11:
                    color = new com.android.a.a.g(0, 255, 255);
                    break;
                case 12:
                    color = new com.android.a.a.g(0, 204, 255);
                    break;
                case 13:
                    color = new com.android.a.a.g(153, 204, 0);
                    break;
                case 14:
                    color = new com.android.a.a.g(51, 204, 204);
                    break;
                case 15:
                    color = new com.android.a.a.g(102, 102, 153);
                    break;
                default:
                    return 0;
            }
        }
        return color.d();
    }

    /**
     * Reads the encoded protect code from the document's attributes and decodes it with
     * decodeString. A null document gives null, and a null code also decodes to null.
     */
    public static String getProtectPassword(Document2 document) {
        String string = null;
        if (document!=null) {
            STAttrStyleManager styleManager = document.getAttributeStyleManager();
            string = ProtectionUtil.decodeString(styleManager.getDocProtectCode((AttributeSet2) document));
        }
        return string;
    }

    /**
     * Returns the mode kept in the document attributes, and 0 for a null document. A stored mode 4
     * is reported as 3 when getSectionCount(0L) is 1. So a one-section document protected with 4
     * reads as 3, while with two or more sections the stored 4 is returned.
     */
    public static int getProtectMode(Document2 document) {
        if (document==null) {
            return 0;
        }
        STAttrStyleManager styleManager = document.getAttributeStyleManager();
        int state = styleManager.getDocProtectMode((AttributeSet2) document);
        if (state==4&&document.getSectionCount(0L)==1) {
            state = 3;
        }
        return state;
    }

    /**
     * Writes a new encoded protect code as a document attribute. A null password stays null
     * through encodeString, which is how clearProtectState and applyProtectedEdit remove a stored
     * code. All changes go into one fresh attribute set, which is applied with a single
     * setDocAttributes call.
     */
    public static void setProtectPassword(Document2 document, String password) {
        if (document!=null) {
            password = ProtectionUtil.encodeString(password);
            STAttrStyleManager styleManager = document.getAttributeStyleManager();
            SimpleAttributeSet simpleAttributeSet = new SimpleAttributeSet();
            styleManager.setDocProtectCode(simpleAttributeSet, password);
            Document2 doc = (Document2) document;
            // When a new code is written, the other stored password values are reset in the same
            // set: a nonzero FC password goes to 0, and an existing hash is cleared together with
            // its salt and spin count.
            if (styleManager.getDocFCPassword((AttributeSet2) doc) != 0) {
                styleManager.setDocFCPassword(simpleAttributeSet, 0);
            }
            if (styleManager.getDocProtectHash((AttributeSet2) doc) != null) {
                styleManager.setDocProtectSpinCount(simpleAttributeSet, Integer.MIN_VALUE);
                styleManager.setDocProtectHash(simpleAttributeSet, null);
                styleManager.setDocProtectSalt(simpleAttributeSet, null);
            }
            document.setDocAttributes(simpleAttributeSet);
        }
    }

    /**
     * Sets each section's protected flag to split[i]; a null split means every section counted by
     * getSectionCount(0L) becomes protected. A section is written only when its current flag
     * differs, each with its own setSectionAttributes call over the section element's start and
     * length. A missing section element is skipped. The loop runs over split.length, so a shorter
     * array leaves the later sections as they are.
     */
    public static void setSectionProtection(Document2 doc, boolean[] split) {
        if (doc==null) {
            return;
        }
        STAttrStyleManager styleManager = doc.getAttributeStyleManager();
        if (split==null) {
            int sectionCount = doc.getSectionCount(0L);
            boolean[] flag = new boolean[sectionCount];
            for (int i = 0; i<sectionCount; ++i) {
                flag[i] = true;
            }
            split = flag;
        }
        for (int i = 0; i<split.length; ++i) {
            SimpleAttributeSet simpleAttributeSet;
            Paragraph para = doc.getSectionElement(i);
            if (para==null||split[i]==styleManager.isSectionProtected(para)) continue;
            simpleAttributeSet = new SimpleAttributeSet();
            styleManager.setSectionProtected(simpleAttributeSet, split[i]);
            doc.setSectionAttributes(para.getStartOffset(doc), para.getLength(doc), simpleAttributeSet);
        }
    }

    /**
     * Turns protection off for the editor's document. Content type 5 returns at once. Type 6 first
     * calls changePBPosDirect(false) on the bookmark handler while the old mode is still set, and
     * types 1, 2 and 6 switch off revision tracking in both the document and the track-change
     * handler. Then the mode becomes 0, the protect code is removed, the undo manager is cleared
     * if empty, and the status is refreshed.
     */
    public static void clearProtectState(STWord word) {
        Document2 document = word.getDocument();
        int contentType = ContentTypeUtil.getContentType(document);
        if (contentType==5) {
            return;
        }
        if (contentType==6) {
            ((BookmarkHandler)word.getDocument().getHandler(0)).changePBPosDirect(false);
        }
        if (contentType==1||contentType==6||contentType==2) {
            document.setTrackRevisions(false);
            word.getRSManager().getTrackChangeHandler().setTrackEnabled(false);
        }
        TableHelper.setProtectMode(document, 0);
        ProtectionUtil.setProtectPassword(document, null);
        ((UndoManager)word.getUndoManager()).clearIfEmpty(word.getDocument());
        word.getStatusControl().updateStatus(word); // choice: the written updateStatus(STWord) refreshes every state; the 0 had no parameter to go to
    }

    /**
     * Switches the document into protection mode `mode` with the given password. The caret and
     * selection are prepared first, and protect bookmarks are adjusted afterwards. A non-null
     * sections array forces mode 4, and mode 3 moves the caret onto a form field. Non-empty text
     * replaces the selection and is wrapped in a new protect bookmark. Modes 6 and 7 skip the
     * common setProtectMode step and are handled in the bookmark branch below. The method always
     * ends by firing an INSERT_PROTEXT undoable edit.
     */
    public static void applyProtectedEdit(STWord word, int mode, String password, boolean[] sections, String text) {
        BookmarkHandler bookmarkHandler;
        if (word==null) {
            return;
        }
        // Any mode above 0 first closes an open paragraph-adjust edit with escapeParaEditing.
        if (mode>0&&word.getAdjustParaHandler().isParaEditing) {
            word.getAdjustParaHandler().escapeParaEditing();
        }
        // Mode 2 drops the current selection and its highlights before anything else runs.
        if (mode==2) {
            word.getMediator().deSelectAll();
            word.getHighlighter().clearHighlights();
        }
        Document2 document = word.getDocument();
        // hasMarkers is read before the mode changes, so it describes the protection already in
        // place, and it later chooses the bookmark branch.
        boolean hasMarkers = ProtectionUtil.hasProtectMarkers(document);
        boolean inFormField = false;
        // With a sections array, the caret is first moved away from protected text with
        // adjustCursorPosition. When the document has form fields, it then goes to a field
        // position from checkFormDot; inside a field whose low flags are 131, the whole field is
        // selected. The field offset is stored with setFormFieldSelectOffset, and inFormField
        // makes the later mode-4 caret handling skip.
        if (sections!=null) {
            long offset = ProtectionUtil.adjustCursorPosition(word, word.getSelectionStart(), true);
            FormFieldHandler formFieldHandler = (FormFieldHandler)word.getDocument().getHandler(25);
            Vector<TextSegment> formFields = formFieldHandler.getAllFormFields();
            if (formFields!=null&&formFields.size()>0) {
                if (word.getMediator() != null) {
                    word.getMediator().deSelectAll();
                }
                long formDot = FormFieldUtility.checkFormDot(word, offset, true);
                if (ControlUtil.isInFormField(word, offset, 0L)) {
                    word.getCaret().setDot(offset);
                    TextSegment formField = formFieldHandler.getFormField(word, offset);
                    if (formField!=null&&formField.getLowFlags()==131) {
                        long fieldStart = formField.getStartOffset(document);
                        long fieldEnd = formField.getEndOffset(document);
                        FormFieldUtility.selectWithoutScoll(word, fieldStart, fieldEnd);
                    }
                } else {
                    word.getCaret().setDot(formDot);
                }
                word.setFormFieldSelectOffset(formDot);
                inFormField = true;
            }
            // Header/footer editing is closed before the mode changes.
            if (word.getHFEditing()) {
                word.getActionManager().viewPageHeaderAndFooter(word, false);
            }
            // The mode the caller passed is replaced here, so any non-null sections array always
            // leads to mode 4.
            mode = 4;
        } else if (mode==3) {
            int fieldType;
            long offset = ProtectionUtil.adjustCursorPosition(word, word.getSelectionStart(), true);
            FormFieldHandler formFieldHandler = (FormFieldHandler)word.getDocument().getHandler(25);
            Vector<TextSegment> formFields = formFieldHandler.getAllFormFields();
            if (formFields!=null&&formFields.size()>0) {
                if (word.getMediator() != null) {
                    word.getMediator().deSelectAll();
                }
                offset = FormFieldUtility.checkFormDot(word, offset, true);
                if (ControlUtil.isInFormField(word, offset, 0L)) {
                    word.getCaret().setDot(offset);
                    TextSegment formField = formFieldHandler.getFormField(word, offset);
                    if (formField!=null) {
                        fieldType = formField.getLowFlags();
                        if (fieldType==131) {
                            word.getCaret().setVisible(false);
                            long fieldStart = formField.getStartOffset(document);
                            long fieldEnd = formField.getEndOffset(document);
                            FormFieldUtility.selectWithoutScoll(word, fieldStart, fieldEnd);
                        } else if (fieldType==133) {
                            word.getCaret().setVisible(false);
                        }
                    }
                } else {
                    word.getCaret().setDot(offset);
                    word.getCaret().setVisible(false);
                }
                word.setFormFieldSelectOffset(offset);
                inFormField = true;
            } else {
                ProtectionUtil.setSectionProtection(document, null);
            }
            // If the first selected object is being edited, or a form field took the caret, the
            // selection and caret are left alone. Otherwise the selection is dropped and the caret
            // goes to offset 0. Link-range selections are cleared in every case.
            EditableObject[] selectedObjects = word.getMediator().getSelectedObjects();
            boolean editing = false;
            if (selectedObjects!=null&&selectedObjects.length>0) {
                editing = selectedObjects[0].isEditing();
            }
            if (!editing&&word.getMediator()!=null&&!inFormField) {
                word.getMediator().deSelectAll();
            }
            if (word.getHFEditing()) {
                word.getActionManager().viewPageHeaderAndFooter(word, false);
            }
            LinkRangeUtil.deSelectAllLR(word);
            if (!editing&&!inFormField) {
                word.getCaret().setDot(0L);
            }
        }
        // oldMode is read before setProtectMode runs, so the comparisons at the end can tell in
        // which direction the mode moved.
        int oldMode = ContentTypeUtil.getContentType(document);
        if (!(mode==6||mode==7)) {
            TableHelper.setProtectMode(document, mode);
        }
        // The password is written for every mode, so passing null removes a stored code.
        ProtectionUtil.setProtectPassword(document, password);
        // Mode 1 turns revision tracking on in the document and in the track-change handler.
        if (mode==1) {
            document.setTrackRevisions(true);
            word.getRSManager().getTrackChangeHandler().setTrackEnabled(true);
        } else if (mode==4&&!inFormField) {
            if (word.getMediator()!=null) {
                EditableObject[] selectedObjects = word.getMediator().getSelectedObjects();
                long objectOffset = -1L;
                if (selectedObjects!=null&&selectedObjects.length==1&&selectedObjects[0]!=null&&selectedObjects[0].getLayoutType()==6) {
                    objectOffset = ControlUtil.getObjectsOffset(document, selectedObjects);
                }
                word.getMediator().deSelectAll();
                if (objectOffset==-1L||ControlUtil.getAreaType(objectOffset)!=0) {
                    word.startViewEvent();
                    word.getCaret().setDot(word.getCaret().getDot());
                } else {
                    word.startViewEvent();
                    word.getCaret().setDot(objectOffset);
                }
            } else {
                word.startViewEvent();
                word.getCaret().setDot(word.getCaret().getDot());
            }
        } else if (mode==0||mode==6||hasMarkers||mode==7||mode==2) {
            long selectionStart = word.getSelectionStart();
            long selectionEnd = word.getSelectionEnd();
            bookmarkHandler = (BookmarkHandler)word.getDocument().getHandler(0);
            // Non-empty text replaces the selection inside one compound edit: the selection is
            // removed, the text is inserted at its start, and a protect bookmark covers the
            // inserted span. For a selection 10..14 and text "abc", if insertString returns 10,
            // selectionStart becomes 13 and the bookmark spans 10..13.
            if (text!=null&&text.length()>0) {
                word.initActiveCompoundEdit();
                word.remove(selectionStart, selectionEnd - selectionStart);
                long insertStart = document.insertString(selectionStart, text, (SimpleAttributeSet)word.getInputAttributes());
                selectionStart = text.length()+insertStart;
                bookmarkHandler.createProtectBookmark(insertStart, selectionStart);
                word.startViewEvent();
                word.getCaret().setDot(selectionStart);
            }
            // For modes 6 and 7, or when markers already existed, the caret is moved away from
            // protected text. If a type-7 bookmark covers the new offset, the caret goes to that
            // bookmark's start instead.
            if (mode==6||hasMarkers||mode==7) {
                long caretOffset;
                if (!hasMarkers) {
                    TableHelper.setProtectMode(document, mode==7?7:6);
                }
                if (word.getMediator()!=null) {
                    word.getMediator().deSelectAll();
                }
                caretOffset = ProtectionUtil.adjustCursorPosition(word, selectionStart, true);
                Bookmark bookmark = bookmarkHandler.getBookmark(caretOffset, 7);
                if (bookmark!=null) {
                    word.getCaret().setDot(bookmark.getStart(document));
                } else {
                    word.getCaret().setDot(caretOffset);
                }
            }
            // changePBPosDirect is called only when the mode moves between 0 and 2 or 6. It gets
            // true when entering 2 or 6 and false when returning to 0; a change between 2 and 6
            // makes no call.
            if (mode!=oldMode&&(mode==0&&(oldMode==6||oldMode==2)||(mode==6||mode==2)&&oldMode==0)) {
                bookmarkHandler.changePBPosDirect(mode==6||mode==2);
            }
            // The same rule for moves between 0 and 7, through the overload that takes 7.
            if (mode!=oldMode&&(mode==0&&oldMode==7||mode==7&&oldMode==0)) {
                bookmarkHandler.changePBPosDirect(7, mode==7);
            }
        }
        // Both branches fire the INSERT_PROTEXT edit; only a nonzero mode then calls clearIfEmpty
        // on the undo manager.
        if (mode!=0) {
            word.fireUndoableEditUpdate(CommandLabels.INSERT_PROTEXT);
            ((UndoManager)word.getUndoManager()).clearIfEmpty(word.getDocument());
        } else {
            word.fireUndoableEditUpdate(CommandLabels.INSERT_PROTEXT);
        }
    }

    /**
     * Static switch shared by every caller in the process, read and written only through the
     * accessors below.
     */
    private static boolean protectBypass = false;

    private static boolean protectSuspended = false;

    public static void setProtectBypass(boolean bypass) {
        protectBypass = bypass;
    }

    public static boolean isProtectBypass() {
        return protectBypass;
    }

    public static boolean isProtectSuspended() {
        return protectSuspended;
    }

    /**
     * Decides from fixed pairs of key code and state. The first test wins: key code 9 with state
     * 19, 20, 21 or 22 is refused. Any other key code with those states, or with 92, 93 or 124, is
     * accepted. Key code 193 passes with states 121, 35 or 36, and 28672 passes with state 67.
     * Everything else is refused.
     */
    public static boolean isAllowedKey(int keyCode, int state) {
        if (keyCode == 9 && (state == 21 || state == 22 || state == 19 || state == 20)) {
            return false;
        }
        if (state == 21 || state == 22 || state == 19 || state == 20 || state == 92 || state == 93 || state == 124) {
            return true;
        }
        if (keyCode == 193) {
            if (state == 121 || state == 35 || state == 36) {
                return true;
            }
        } else if (keyCode == 28672 && state == 67) {
            return true;
        }
        return false;
    }

    /**
     * Whether a single offset may be edited. For content type 6, or any document with protect
     * markers, the point must have the fixed area mask tested below or be an exception position in
     * ControlUtil. For type 7, a type-12 bookmark at the point blocks editing. Every other case
     * allows it.
     */
    public static boolean canEditPosition(Document2 doc, long point) {
        if (ContentTypeUtil.getContentType(doc)==6||ProtectionUtil.hasProtectMarkers(doc)) {
            return (WpTextUtils.getAreaMask(point)==5764607523034234880L) || ControlUtil.isExceptionPosition(doc, point, false);
        }
        if (ContentTypeUtil.getContentType(doc)==7&&ProtectionUtil.hasBookmarkAt(doc, point)) {
            return false;
        }
        return true;
    }

    /**
     * Span form of the offset check, over start and length. With protect markers, a span starting
     * at the fixed area mask is refused; otherwise isExceptionRange decides. Type 6 with a
     * bookmark handler asks isExceptionRange only when the start has a different mask. Type 7
     * refuses any span for which hasAreaProtection is true.
     */
    public static boolean canEditSpanDoc(Document2 doc, long start, long length) {
        if (ProtectionUtil.hasProtectMarkers(doc)) {
            if (WpTextUtils.getAreaMask(start)==5764607523034234880L) {
                return false;
            }
            return ControlUtil.isExceptionRange(doc, start, length);
        }
        int contentType = ContentTypeUtil.getContentType(doc);
        if (contentType==6&&FUtilities.existHandler(0, doc)&&WpTextUtils.getAreaMask(start)!=5764607523034234880L) {
            return ControlUtil.isExceptionRange(doc, start, length);
        }
        if (contentType==7&&ProtectionUtil.hasAreaProtection(doc, start, length)) {
            return false;
        }
        return true;
    }

    /**
     * 书签名以“^”分隔，前半部分为可编辑的用户；“每个人”或当前用户可编辑。
     */
    public static boolean canUserEditBookmark(Document2 doc, Bookmark bookmark) {
        // The user test applies only when a bookmark is given and the protect mode is not 0;
        // otherwise editing is allowed, and a name without '^' is allowed too. For a name "u1^x",
        // "u1" is compared with AppSettings.getUserName(). A user part that starts with the fixed
        // prefix string passes for every user.
        if (bookmark!=null&&ProtectionUtil.getProtectMode(doc)!=0) {
            String name = bookmark.getName();
            int index = name.indexOf("^");
            if (index!=-1) {
                String user = name.substring(0, index);
                if (user.startsWith("\u6bcf\u4e2a\u4eba")) {
                    return true;
                }
                return AppSettings.getUserName().equals(user);
            }
        }
        return true;
    }

    /**
     * True when protection is on and at least one type-7 bookmark has a '^' in its name, which is
     * the name form canUserEditBookmark splits. Null entries and names without '^' are skipped.
     * Mode 0, or no type-7 bookmarks at all, gives false.
     */
    public static boolean hasProtectMarkers(Document2 doc) {
        if (ProtectionUtil.getProtectMode(doc)==0) {
            return false;
        }
        BookmarkHandler bookmarkHandler = (BookmarkHandler)doc.getHandler(0);
        Bookmark[] bookmarks = bookmarkHandler.getAllBookmark(7);
        if (bookmarks==null||bookmarks.length==0) {
            return false;
        }
        for (int i = 0; i<bookmarks.length; ++i) {
            String string;
            if (bookmarks[i]==null||(string = bookmarks[i].getName()).indexOf("^")==-1) continue;
            return true;
        }
        return false;
    }

    /**
     * Finds the section index for point. When the point's area mask equals the fixed constant, the
     * loop climbs from the object found in the auxiliary sheet to its outermost parent, and the
     * section of that object's position is used. So text inside nested objects counts toward the
     * section that holds the outer object. If no object is found, or its position is negative, the
     * point's own section index is used.
     */
    private static int getSectionIndexAt(STWord word, long point) {
        Document2 document = word.getDocument();
        if (WpTextUtils.getAreaMask(point)==5764607523034234880L) {
            EditableObject object;
            // 取最外层的父对象
            for (object = TextUtils2.findTextObject(document.getAuxSheet(), point); object!=null&&object.getParentObject()!=null; object = (EditableObject)object.getParentObject()) {
            }
            long position;
            if (object!=null) {
                position = document.getPosition(object.getPositionID());
            } else {
                position = -1L;
            }
            if (position>=0L) {
                return document.getSectionIndex(position);
            }
        }
        return document.getSectionIndex(point);
    }

    /**
     * Whether the point lies in a type-7 bookmark that the current user may edit. A point inside a
     * comment shape is first replaced by the shape's start position, so the comment is judged at
     * that position. A point exactly at the bookmark's end position, while getEnd() is negative,
     * counts as outside.
     */
    public static boolean hasProtectBookmark(Document2 doc, long point) {
        if (ContentTypeUtil.isInComment(doc, point)) {
            EditableObject commentShape = CommentHandler.isInCommentShape(doc, point);
            if (commentShape!=null) {
                point = doc.getPosition(commentShape.getStartPosition());
            }
        }
        Bookmark bookmark = ((BookmarkHandler)doc.getHandler(0)).getBookmark(point, 7);
        if (bookmark!=null) {
            if (point==bookmark.getEndPosition(doc) && bookmark.getEnd() < 0) {
                return false;
            }
            return ProtectionUtil.canUserEditBookmark(doc, bookmark);
        }
        return false;
    }

    /**
     * Uses the same end rule as hasProtectBookmark, but for type-12 bookmarks and without the user
     * check: any such bookmark at the point gives true.
     */
    public static boolean hasBookmarkAt(Document2 doc, long point) {
        BookmarkHandler bookmarkHandler = (BookmarkHandler)doc.getHandler(0);
        Bookmark bookmark = bookmarkHandler.getBookmark(point, 12);
        if (bookmark!=null) {
            if (point==bookmark.getEndPosition(doc) && bookmark.getEnd() < 0) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Stops at the first type-12 bookmark for which hasAreaProtectBookmark holds over start and
     * length; with no bookmarks the result is false.
     */
    public static boolean hasAreaProtection(Document2 doc, long start, long length) {
        boolean found = false;
        BookmarkHandler bookmarkHandler = (BookmarkHandler)doc.getHandler(0);
        Bookmark[] bookmarks = bookmarkHandler.getAllBookmark(12);
        if (bookmarks!=null&&bookmarks.length>0) {
            for (int i = 0; i<bookmarks.length; ++i) {
                found = bookmarkHandler.hasAreaProtectBookmark(start, length, bookmarks[i]);
                if (!found) continue;
                break;
            }
        }
        return found;
    }

    /**
     * @return true/false:
     * 判断文档的受保护模式，并有相应的提示，返回true表示可以编辑文档。
     */
    public static boolean canEditWord(STWord word) {
        // Prompting form of checkEditPermission; it looks only at the selection start, not at a
        // range.
        return ProtectionUtil.checkEditPermission(word, true);
    }

    /**
     * Here doc is an offset and start a length, as checkEditRange passes them. With protect
     * markers, the fixed area mask refuses and otherwise canEditExceptionRange decides. Types 2
     * and 3 refuse with a message, except type 2 while a comment is being edited and the offset is
     * in a comment. Type 6 with bookmarks works like the marker case, and type 7 refuses when area
     * protection is found.
     */
    private static boolean canEditRangeInDoc(STWord word, long doc, long start) {
        if (word==null) {
            return true;
        }
        Document2 document = word.getDocument();
        if (ProtectionUtil.hasProtectMarkers(document)) {
            if (WpTextUtils.getAreaMask(doc)==5764607523034234880L) {
                return false;
            }
            return ControlUtil.canEditExceptionRange(word, doc, start);
        }
        int contentType = ContentTypeUtil.getContentType(document);
        if (contentType==2&&FUtilities.existHandler(3, document)&&((CommentHandler)document.getHandler(3)).getIsEditComment(word)&&ControlUtil.isInComment(word.getComponentType(), doc)) {
            return true;
        }
        if (contentType==2||contentType==3) {
            if (word.getRSManager() != null) {
                word.getRSManager().showMessage("\u6587\u6863\u6b63\u5904\u4e8e\u4fdd\u62a4\u72b6\u6001\uff0c\u4e0d\u652f\u6301\u7f16\u8f91\u64cd\u4f5c\u3002\u5982\u9700\u4fee\u6539\u6587\u6863\u5185\u5bb9\uff0c\u8bf7\u5148\u53d6\u6d88\u6587\u6863\u4fdd\u62a4\uff0c\u4f7f\u6587\u6863\u9000\u51fa\u4fdd\u62a4\u72b6\u6001\u3002");
            }
            return false;
        }
        if (contentType==6&&FUtilities.existHandler(0, document)) {
            if (WpTextUtils.getAreaMask(doc)==5764607523034234880L) {
                return false;
            }
            return ControlUtil.canEditExceptionRange(word, doc, start);
        }
        if (contentType==7&&FUtilities.existHandler(0, document)&&ProtectionUtil.hasAreaProtection(document, doc, start+doc)) {
            return false;
        }
        return true;
    }

    /**
     * Range check used by canEditSpan, with doc as the start offset and start as the length.
     * Components that are not word-processor types always pass. The first gate is
     * canEditRangeInDoc when checkRange is set and the selection-based canEditWord otherwise; a
     * refusal there ends the check, and the later tests narrow it by content type. Any exception
     * thrown along the way is caught, and true is returned.
     */
    public static boolean checkEditRange(STWord word, long doc, long start, boolean checkRange) {
        if (!ContentTypeUtil.isWPType(word.getComponentType())) {
            return true;
        }
        try {
            if (checkRange ? !ProtectionUtil.canEditRangeInDoc(word, doc, start) : !ProtectionUtil.canEditWord(word)) {
                return false;
            }
            Document2 document = word.getDocument();
            int contentType = ContentTypeUtil.getContentType(document);
            // With protect markers, type 2 allows offsets inside a comment; otherwise types 2 and
            // 6 defer to canEditExceptionRange.
            if (ProtectionUtil.hasProtectMarkers(document)&&(contentType==6||contentType==2)) {
                if (contentType==2&&ContentTypeUtil.isInComment(document, doc)) {
                    return true;
                }
                return ControlUtil.canEditExceptionRange(word, doc, start);
            }
            if (contentType==6&&FUtilities.existHandler(0, document)&&WpTextUtils.getAreaMask(doc)!=5764607523034234880L) {
                return ControlUtil.canEditExceptionRange(word, doc, start);
            }
            if (contentType==7&&ProtectionUtil.hasAreaProtection(document, doc, doc+start)) {
                return false;
            }
            // Type 3 with a bookmark handler allows only spans inside a form field.
            if (contentType==3&&FUtilities.existHandler(0, document)&&WpTextUtils.getAreaMask(doc)!=5764607523034234880L) {
                return ControlUtil.isInFormField(word, doc, start);
            }
            STAttrStyleManager styleManager = document.getAttributeStyleManager();
            // Inside a text box, the offset is replaced by the offset of the box's solid object,
            // so the section test below uses the section that holds the box.
            if (ControlUtil.isInTextBox(word.getComponentType(), doc)) {
                TextObject textObject = (TextObject) word.getTextObject();
                if (textObject!=null) {
                    doc = ControlUtil.getObjectsOffset(document, new EditableObject[]{textObject.getSolidObject()});
                }
            }
            // Type 4 walks each section from the start's section to the section of doc + start (or
            // only the start's section when the length is 0). The first protected section refuses
            // with a message. The exception is when a bookmark handler exists and the mask
            // differs; then only a span inside a form field passes.
            if (contentType==4) {
                int i = document.getSectionIndex(doc);
                int last = start>0L ? document.getSectionIndex(doc+start) : i;
                while (i<=last) {
                    if (styleManager.isSectionProtected(document.getSectionElement(i).getAttributes())) {
                        if (FUtilities.existHandler(0, document)&&WpTextUtils.getAreaMask(doc)!=5764607523034234880L) {
                            return ControlUtil.isInFormField(word, doc, start);
                        }
                        word.getRSManager().showMessage("\u6587\u6863\u6b63\u5904\u4e8e\u4fdd\u62a4\u72b6\u6001\uff0c\u4e0d\u652f\u6301\u7f16\u8f91\u64cd\u4f5c\u3002\u5982\u9700\u4fee\u6539\u6587\u6863\u5185\u5bb9\uff0c\u8bf7\u5148\u53d6\u6d88\u6587\u6863\u4fdd\u62a4\uff0c\u4f7f\u6587\u6863\u9000\u51fa\u4fdd\u62a4\u72b6\u6001\u3002");
                        return false;
                    }
                    ++i;
                }
            }
        }
        catch (Exception exception) {
        }
        return true;
    }

    /**
     * @return true/false:
     * 判断文档是否处于受保护模式，并根据参数输出信息提示，返回false表示处于受保护模式，返回true表示可以编辑文档。
     */
    public static boolean checkEditPermission(STWord word, boolean prompt) {
        // A null word allows editing, and so does type 2 while a comment is being edited.
        if (word==null) {
            return true;
        }
        Document2 document = word.getDocument();
        int contentType = ContentTypeUtil.getContentType(document);
        if (contentType==2&&FUtilities.existHandler(3, document)&&((CommentHandler)document.getHandler(3)).getIsEditComment(word)) {
            return true;
        }
        // For types 2, 3 and 6: types 2 and 6 pass when the selection start lies in a protect
        // bookmark the user may edit, and type 3 passes when the document has any form field.
        // Otherwise a message is shown when prompt is set, and editing is refused.
        if (contentType==6||contentType==2||contentType==3) {
            if (contentType!=6&&contentType!=2 || !ProtectionUtil.hasProtectBookmark(document, word.getSelectionStart())) {
                if (contentType==3) {
                    Vector<TextSegment> formFields = ((FormFieldHandler)word.getDocument().getHandler(25)).getAllFormFields();
                    if (formFields!=null&&formFields.size()>0) {
                        return true;
                    }
                }
                if (prompt&&word.getRSManager()!=null) {
                    word.getRSManager().showMessage("\u6587\u6863\u6b63\u5904\u4e8e\u4fdd\u62a4\u72b6\u6001\uff0c\u4e0d\u652f\u6301\u7f16\u8f91\u64cd\u4f5c\u3002\u5982\u9700\u4fee\u6539\u6587\u6863\u5185\u5bb9\uff0c\u8bf7\u5148\u53d6\u6d88\u6587\u6863\u4fdd\u62a4\uff0c\u4f7f\u6587\u6863\u9000\u51fa\u4fdd\u62a4\u72b6\u6001\u3002");
                }
                return false;
            }
            return true;
        }
        // Type 7 refuses when a type-12 bookmark sits at the selection start.
        if (contentType==7&&ProtectionUtil.hasBookmarkAt(document, word.getSelectionStart())) {
            if (prompt&&word.getRSManager()!=null) {
                word.getRSManager().showMessage("\u6587\u6863\u6b63\u5904\u4e8e\u4fdd\u62a4\u72b6\u6001\uff0c\u4e0d\u652f\u6301\u7f16\u8f91\u64cd\u4f5c\u3002\u5982\u9700\u4fee\u6539\u6587\u6863\u5185\u5bb9\uff0c\u8bf7\u5148\u53d6\u6d88\u6587\u6863\u4fdd\u62a4\uff0c\u4f7f\u6587\u6863\u9000\u51fa\u4fdd\u62a4\u72b6\u6001\u3002");
            }
            return false;
        }
        if (contentType==6&&FUtilities.existHandler(0, document)) {
            BookmarkHandler bookmarkHandler = (BookmarkHandler)document.getHandler(0);
            Bookmark[] bookmarks = bookmarkHandler.getAllBookmark(7);
            if (bookmarks==null||bookmarks.length<=0) {
                if (prompt&&word.getRSManager()!=null) {
                    word.getRSManager().showMessage("\u6587\u6863\u6b63\u5904\u4e8e\u4fdd\u62a4\u72b6\u6001\uff0c\u4e0d\u652f\u6301\u7f16\u8f91\u64cd\u4f5c\u3002\u5982\u9700\u4fee\u6539\u6587\u6863\u5185\u5bb9\uff0c\u8bf7\u5148\u53d6\u6d88\u6587\u6863\u4fdd\u62a4\uff0c\u4f7f\u6587\u6863\u9000\u51fa\u4fdd\u62a4\u72b6\u6001\u3002");
                }
                return false;
            }
        }
        return true;
    }

    /**
     * True when any type-7 bookmark reports hasTextProtectBookmark for start..end. If end lies in
     * a comment shape, both ends become the shape's start position, so the test is made at a
     * single point.
     */
    public static boolean hasTextProtectInRange(Document2 doc, long start, long end) {
        if (ContentTypeUtil.isInComment(doc, end)) {
            EditableObject commentShape = CommentHandler.isInCommentShape(doc, end);
            if (commentShape!=null) {
                start = doc.getPosition(commentShape.getStartPosition());
                end = start;
            }
        }
        BookmarkHandler bookmarkHandler = (BookmarkHandler)doc.getHandler(0);
        Bookmark[] bookmarks = bookmarkHandler.getAllBookmark(7);
        if (bookmarks!=null&&bookmarks.length>0) {
            for (int i = 0; i<bookmarks.length; ++i) {
                if (bookmarkHandler.hasTextProtectBookmark(start, end, bookmarks[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shortens range {from, to} so it stops at the first protected section met while walking from
     * range[0]'s section toward range[1]'s. Content types other than 4 return the range unchanged.
     * A section is not used as a stop when isFillSectionForm holds for range[0]. The array is
     * changed in place and also returned.
     */
    public static long[] adjustProtectedRange(STWord word, long[] range) {
        Document2 document = word.getDocument();
        int contentType = ContentTypeUtil.getContentType(document);
        ProtectionUtil.hasProtectMarkers(document);
        if (contentType!=4) {
            return range;
        }
        STAttrStyleManager styleManager = document.getAttributeStyleManager();
        int i = ProtectionUtil.getSectionIndexAt(word, range[0]);
        int last = ProtectionUtil.getSectionIndexAt(word, range[1]);
        if (i<=last) {
            while (i<=last) {
                Paragraph para = document.getSectionElement(i);
                if (para!=null&&styleManager.isSectionProtected(para.getAttributes())&&!FormFieldUtility.isFillSectionForm(document, range[0])) {
                    // The new end depends on the offsets: a backward range (range[0] > range[1])
                    // ends at the protected section's end offset, and a forward one ends one
                    // before its start offset. So a protected section starting at 200 gives
                    // range[1] = 199, while a section starting at 0 leaves range[1] as it was.
                    if (range[0]>range[1]) {
                        range[1] = para.getEndOffset(document);
                    } else if (para.getStartOffset(document)-1L>=0L) {
                        range[1] = para.getStartOffset(document)-1L;
                    }
                    return range;
                }
                ++i;
            }
        } else {
            // Downward walk, used when range[0]'s section comes after range[1]'s; the same end
            // rule applies to the first protected section found.
            while (i>=last) {
                Paragraph para = document.getSectionElement(i);
                if (styleManager.isSectionProtected(para.getAttributes())&&!FormFieldUtility.isFillSectionForm(document, range[0])) {
                    if (range[0]>range[1]) {
                        range[1] = para.getEndOffset(document);
                    } else if (para.getStartOffset(document)-1L>=0L) {
                        range[1] = para.getStartOffset(document)-1L;
                    }
                    return range;
                }
                --i;
            }
        }
        return range;
    }

    /**
     * Moves point to an offset where the caret may sit when its section is protected, searching
     * forward or backward as `forward` says. Type 6, or a document with protect markers, returns
     * the point unchanged, and so do types 0, 1 and 2. Type 3 gives 0 when the document has no
     * form fields, and keeps a point that is inside a field. For type 4, a point with either of
     * two fixed area masks is first moved to the start of its section.
     */
    public static long adjustCursorPosition(STWord word, long point, boolean forward) {
        Document2 document = word.getDocument();
        int contentType = ContentTypeUtil.getContentType(document);
        boolean hasMarkers = ProtectionUtil.hasProtectMarkers(document);
        if (contentType!=6&&!hasMarkers) {
            if (contentType==3) {
                FormFieldHandler formFieldHandler = (FormFieldHandler)word.getDocument().getHandler(25);
                Vector<TextSegment> formFields = formFieldHandler.getAllFormFields();
                if (formFields==null||formFields.size()<=0) {
                    return 0L;
                }
                if (ControlUtil.isInFormField(word, point, 0L)) {
                    return point;
                }
            } else {
                if (!hasMarkers&&(contentType==0||contentType==1||contentType==2)) {
                    return point;
                }
                if (contentType==4&&(WpTextUtils.getAreaMask(point)==3458764513820540928L||WpTextUtils.getAreaMask(point)==4611686018427387904L)) {
                    Paragraph para = document.getSectionElement(document.getSectionIndex(point));
                    if (para!=null) {
                        point = para.getStartOffset(document);
                    } else {
                        point = 0L;
                    }
                }
            }
            // Only a protected section changes the result. When form fields exist, a point inside
            // a field stays; otherwise the selection is dropped and checkFormDot picks a field
            // position.
            STAttrStyleManager styleManager = document.getAttributeStyleManager();
            Paragraph para = document.getSection(point);
            if (para==null) {
                return point;
            }
            int i = document.getSectionIndex(point);
            if (styleManager.isSectionProtected(para.getAttributes())) {
                FormFieldHandler formFieldHandler = (FormFieldHandler)word.getDocument().getHandler(25);
                Vector<TextSegment> formFields = formFieldHandler.getAllFormFields();
                if (formFields!=null&&formFields.size()>0) {
                    if (ControlUtil.isInFormField(word, point, 0L)) {
                        return point;
                    }
                    if (word.getMediator() != null) {
                        word.getMediator().deSelectAll();
                    }
                    return FormFieldUtility.checkFormDot(word, point, forward);
                }
                // The forward search hides the caret's selection, then returns the start of the
                // next unprotected section after i. It wraps around to the first unprotected
                // section before i. If every section is protected, the point is returned
                // unchanged.
                if (forward) {
                    EditorControl caret = word.getCaret();
                    caret.setSelectionVisible(false);
                    int sections = document.getSectionCount(0L);
                    for (int j = i+1; j<sections; ++j) {
                        para = document.getSectionElement(j);
                        if (para==null||styleManager.isSectionProtected(para.getAttributes())) continue;
                        return para.getStartOffset(document);
                    }
                    int k = 0;
                    while (k<i) {
                        para = document.getSectionElement(k);
                        if (para!=null&&!styleManager.isSectionProtected(para.getAttributes())) {
                            return para.getStartOffset(document);
                        }
                        ++k;
                    }
                } else {
                    // The backward search returns the last offset of the nearest unprotected
                    // section at or before i, that is its end offset minus one: a section ending
                    // at 120 gives 119, and an end of 0 stays 0. It then wraps from the last
                    // section down to i + 1.
                    int k = i;
                    while (k>=0) {
                        para = document.getSectionElement(k);
                        if (para!=null&&!styleManager.isSectionProtected(para.getAttributes())) {
                            long endOffset = para.getEndOffset(document);
                            return endOffset==0L ? 0L : endOffset-1L;
                        }
                        --k;
                    }
                    int j = document.getSectionCount(0L)-1;
                    while (j>i) {
                        para = document.getSectionElement(j);
                        if (para!=null&&!styleManager.isSectionProtected(para.getAttributes())) {
                            long endOffset = para.getEndOffset(document);
                            return endOffset==0L ? 0L : endOffset-1L;
                        }
                        --j;
                    }
                }
            }
        }
        return point;
    }

    /**
     * 判断编辑操作是否可以执行。
     * <p/>
     * 返回true 当编辑操作可以执行，否则返回false。
     */
    public static boolean canEditAt(STWord word, long offset) {
        // Single-offset check with flag false; the rules are in canEditWithFlag.
        return ProtectionUtil.canEditWithFlag(word, offset, false);
    }

    /**
     * Span check with checkRange false. The first gate is therefore the selection-based
     * canEditWord, which may show a message, before start and length go through the content-type
     * tests of checkEditRange.
     */
    public static boolean canEditSpan(STWord word, long start, long length) {
        return ProtectionUtil.checkEditRange(word, start, length, false);
    }

    /**
     * For modes 0, 1 and 2, key codes 92, 93, 124, 111 and 140 always pass. Key codes 21, 22, 19,
     * 20, 122, 123, 61, 4, 67 and 66 pass only while isFillFormField holds. Mode 9 allows only key
     * code 31, and every other case is refused.
     */
    public static boolean isKeyAllowed(STWord word, int mode, int keyCode) {
        if (mode==0||mode==1||mode==2) {
            if (keyCode==92||keyCode==93||keyCode==124||keyCode==111) {
                return true;
            }
            if (keyCode==21||keyCode==22||keyCode==19||keyCode==20||keyCode==122||keyCode==123||keyCode==61||keyCode==4||keyCode==67||keyCode==66) {
                if (FormFieldUtility.isFillFormField(word)) {
                    return true;
                }
            } else if (keyCode==140) {
                return true;
            }
        } else if (mode==9&&keyCode==31) {
            return true;
        }
        return false;
    }

    /**
     * Whether the caret offset may be edited. An offset equal to getLength at its area start is
     * moved back by one, so the end of an area is judged by its last character. Any exception is
     * caught, and editing is then allowed.
     */
    public static boolean canEditWithFlag(STWord word, long offset, boolean flag) {
        try {
            Document2 document = word.getDocument();
            if (offset==document.getLength(ControlUtil.getAreaStart(word, offset))) {
                --offset;
            }
            int contentType = ContentTypeUtil.getContentType(document);
            // Types 2 and 6 pass at once inside a protect bookmark the user may edit; type 3
            // refuses every offset.
            if ((contentType==6||contentType==2)&&ProtectionUtil.hasProtectBookmark(document, offset)) {
                return true;
            }
            STAttrStyleManager styleManager = document.getAttributeStyleManager();
            if (contentType==3) {
                return false;
            }
            // Type 4, or any document with protect markers, refuses offsets with either of two
            // fixed area masks and offsets that lie in a protected section.
            if (contentType==4||ProtectionUtil.hasProtectMarkers(document)) {
                return WpTextUtils.getAreaMask(offset)!=3458764513820540928L && WpTextUtils.getAreaMask(offset)!=4611686018427387904L
                        && !styleManager.isSectionProtected(document.getSection(offset).getAttributes());
            }
            // For type 6, ordinary offsets go to canEditExceptionPosition. For the fixed mask, the
            // object found at the offset decides: object type 23 is refused, and any other object
            // is checked at its shape offset. When no object is found, the method falls through to
            // true.
            if (contentType==6) {
                if (WpTextUtils.getAreaMask(offset)!=5764607523034234880L) {
                    return ControlUtil.canEditExceptionPosition(word, offset, flag);
                }
                EditableObject graphicsObject = TableHelper.findObjectByIndex(document, offset);
                if (graphicsObject!=null) {
                    if (graphicsObject.getObjectType()==23) {
                        return false;
                    }
                    return ControlUtil.canEditExceptionPosition(word, WPShapeUtil.getShapeOffset(document, graphicsObject), flag);
                }
            }
        }
        catch (Exception exception) {
        }
        return true;
    }

    /**
     * 文档受保护时给出提示，返回true表示可以编辑文档。
     */
    public static boolean checkEditable(STWord word) {
        return ProtectionUtil.checkEditPermission(word, true);
    }

    /**
     * Alias of getProtectMode, including the reporting of a stored 4 as 3 for a one-section
     * document.
     */
    public static int getProtectType(Document2 document) {
        return ProtectionUtil.getProtectMode(document);
    }

    /**
     * Turns the end offset into a length: start 10 and end 25 check a span of 15 with
     * canEditSpanDoc.
     */
    public static boolean canEdit(Document2 doc, long start, long end) {
        return ProtectionUtil.canEditSpanDoc(doc, start, end - start);
    }

    /**
     * Whether a cell of the range row1..row2, col1..col2 of the sheet is locked: the check of the
     * sheet's view (ObjectOperation.isRangeProtected).
     */
    public static boolean isRangeProtected(emo.book.model.Sheet sheet, int row1, int col1, int row2, int col2) {
        // choice: the active sheet is always its own view (SheetView extends Sheet)
        return emo.ss.layout.ObjectOperation.isRangeProtected((emo.book.model.SheetView) sheet, row1, col1, row2, col2);
    }
}
