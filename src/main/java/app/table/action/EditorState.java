/*
 * Declares access to the editor's STWord instances (current, active, top and bottom), the document
 * mode and app type, status bar setup, revalidation and a review-comment flag.
 */
package app.table.action;

import emo.simpletext.control.STWord;

public interface EditorState {

    public STWord getEditor();

    public STWord getActiveWord();

    public STWord getBottomWord();

     public STWord getTopWord();

    public boolean isOneComponent();

    public int getDocCurrentMode();

    public void initStatusBar();

    public com.android.a.a.j getSizeForWord(STWord word);

    public void revalidate();

    /**
     * @param reviewComment the reviewComment to set
     */
    public void setReviewComment(boolean reviewComment) ;

    /**
     * @return the reviewComment
     */
    public boolean isReviewComment();

	public int getAPPType();
}
