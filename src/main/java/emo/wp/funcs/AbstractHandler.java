/*
 * Gives ObjectHandler methods bodies that do nothing, so a subclass overrides only what it needs:
 * dispose, remove, paste and the batch hooks are empty, getDocument, copy and cut return null,
 * filter returns 0 and getFlag returns -2.
 */
package emo.wp.funcs;

import emo.doc.model.CopyContext;
import emo.doc.model.Document2;
import emo.doc.model.ObjectHandler;

public abstract class AbstractHandler
        implements ObjectHandler
{
    @Override
    public void dispose()
    {
    }

    @Override
    public Document2 getDocument()
    {
        return null;
    }

    @Override
    public void remove(long start, long end)
    {
    }

    @Override
    public void paste(Document2 document, long start, long end,
            CopyContext context)
    {
    }

    @Override
    public long filter(long start, long end)
    {
        return 0L;
    }

    public int getFlag()
    {
        return -2;
    }

    @Override
    public int[][] copy(Document2 document, long start, long end,
            CopyContext copyContext)
    {
        return null;
    }

    @Override
    public int[][] cut(Document2 document, long start, long end,
            CopyContext copyContext)
    {
        return null;
    }

    /**
     * Both batch hooks are empty, so calling them in any order has no effect here.
     */
    public void batchCopyPasteStart()
    {
    }

    public void batchCopyPasteEnd()
    {
    }
}
