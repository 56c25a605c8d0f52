/*
 * Declares an object that supplies a Document2 and can be disposed.
 */
package emo.i.i.document;

import emo.doc.model.Document2;

public interface DocumentHolder
{
    /**
     * @return
     */
    public Document2 getDocument();

    public void dispose();
}
