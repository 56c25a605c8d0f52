/*
 * Base Caret implementation bound to a Document2 handle. getElementByOffset and getIndexOfOffset
 * pass that handle to ElementFactory. The range and child methods are empty defaults that return
 * nothing, 0 or null.
 */
package emo.simpletext.model;

import emo.api.text.model.Caret;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;

public abstract class AbstractElement2 implements Caret {

    /**
     * 文档句柄
     */
    protected Document2 handle;

    /**
     * 构造器
     * 
     * @param h
     *            文档句柄
     */
    protected AbstractElement2(Document2 h) {
        handle = h;
    }

    @Override
    public void adjustRange(long start, long end) {
        return;
    }

    @Override
    public int getChildCount() {
        return 0;
    }

    @Override
    public Paragraph getChildAt(int index) {
        return null;
    }

    @Override
    public Paragraph getElementByOffset(long offset) {
        return ElementFactory.getElementAtOffset(handle, offset);
    }

    @Override
    public Paragraph[] getElementsInRange(long start, long end) {
        return null;
    }

    @Override
    public int getIndexOfOffset(long offset) {
        return ElementFactory.findRowIndexByOffset(handle, offset);
    }

    @Override
    public void resetRange(long start, long end) {
        return;
    }
}
