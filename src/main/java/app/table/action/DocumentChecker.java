package app.table.action;

import emo.editor.text.view.CheckerView;
import emo.i.i.layout.FloatView; // choice: the floating-object marker interface, the only FloatView that is an interface

/**
 * Combines FloatView and CheckerView and adds suspend, resume and on/off control for checking.
 */
public interface DocumentChecker extends FloatView ,CheckerView
{
    public boolean suspendCheck();

    /**
     * resumeCheck takes a position and an offset, both long.
     */
    public boolean resumeCheck(long position, long offset);

    /**
     * @param startCheck
     */
    public void turnOnChecker(boolean startCheck, int checkerType);

    /**
     * The checker state is asked for per checkerType, the same int that turnOnChecker takes.
     */
    public boolean isTurnOnChecker(int checkerType);

    public void closeChecker();

    /**
     * @param finshed
     */
    public void setCheckerFinshed(boolean finshed);

    /** Stops the checker for good and drops its references to the document. */
    public void dispose();
}
