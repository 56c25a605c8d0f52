package emo.system;

/**
 * Application-wide state that the views publish for each other.
 */
public class SystemState {

    /**
     * The view state (emo.ss1.SheetView.getViewState) of the sheet that the embedded sheet view
     * shows; the view sets it each time the active sheet changes.
     */
    public static int sheetViewState;
}
