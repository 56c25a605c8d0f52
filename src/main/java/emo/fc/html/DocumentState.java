/*
 * Holds shared scratch state in public fields that callers read and write directly: two temporary
 * attribute sets, a list of attribute sets, a list of strings, a list of int marks, a counter and
 * two flags. The constructor builds empty containers, reset empties the same objects so they can
 * be reused, and release drops them. After release, reset must not be called, because it calls
 * setAttributes on primaryModel, which release has set to null.
 */
package emo.fc.html;

import java.util.Vector;
import emo.style.IntArrayList;
import emo.simpletext.model.SimpleAttributeSet;
import emo.doc.attr.common.DefaultAttrs;

public class DocumentState {
    public boolean hasPendingFlag;
    public boolean modified;
    public SimpleAttributeSet primaryModel;   //记录暂时的属性
    public SimpleAttributeSet secondaryModel; //记录暂时的属性
    public Vector<SimpleAttributeSet> modelList; //记录本地属性集合
    public Vector<String> stringList; //临时的字符串集合
    public IntArrayList bookmarks; //位置标记集合
    public int counter;

    public DocumentState() {
        primaryModel = new SimpleAttributeSet(DefaultAttrs.empty);
        secondaryModel = new SimpleAttributeSet(DefaultAttrs.empty);
        modelList = new Vector<SimpleAttributeSet>();
        stringList = new Vector<String>();
        bookmarks = new IntArrayList();
    }

    /**
     * Keeps every container instance and only empties it, so references that callers already hold
     * stay valid.
     */
    public void reset() {
        primaryModel.setAttributes(DefaultAttrs.empty);
        secondaryModel.setAttributes(DefaultAttrs.empty);
        modelList.clear();
        stringList.clear();
        bookmarks.clear();
        counter = 0;
        hasPendingFlag = false;
        modified = false;
    }

    /**
     * Each list is null-checked before it is cleared, so calling release twice does no harm; the
     * two attribute sets are simply set to null.
     */
    public void release() {
        primaryModel = null;
        secondaryModel = null;
        if (this.modelList != null) {
            this.modelList.clear();
            this.modelList = null;
        }
        if (this.stringList != null) {
            this.stringList.clear();
            this.stringList = null;
        }
        if (this.bookmarks != null) {
            this.bookmarks.clear();
            this.bookmarks = null;
        }
    }
}
