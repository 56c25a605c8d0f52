/*
 * Declares zoom handling per STWord: parsing and setting zoom strings, reading and writing the
 * current ZoomData2, reacting to window size and shown page changes, and text box zoom.
 */
package emo.i.i.document;

import app.table.action.TextEditor;
import emo.simpletext.control.STWord;
import emo.simpletext.table.zoom.ZoomData2;

public abstract interface ZoomController {

	/**
	 * Fields in an interface are implicitly public static final, so both ZoomData2 instances are
	 * created once when the interface initializes and are shared by every implementer. They differ
	 * only in the third, fourth and fifth constructor arguments.
	 */
	public static ZoomData2 hiddenZoomData = new ZoomData2(
            (short) 100,
            (byte) 0, (byte) -30,
            (byte) -30, 0);

    public static ZoomData2 defaultZoomData = new ZoomData2(
            (short) 100,
            (byte) 0, (byte) 1,
            (byte) 1, 25);

    /**
     * The two setZoomData overloads both return a short; this one adds a forceFullScreen flag.
     */
    public abstract short setZoomData(final STWord curWord, String oldZoomValue, boolean forceFullScreen);

    public abstract short setZoomData(final STWord curWord, String newZoomValue);

    public abstract short parseString(final STWord curWord, String zoomValue, ZoomData2 zoomData);

    public abstract int getShowPageIndex();

    public abstract void windowSizeChanged(final STWord curWord);

    /**
     * This overload adds a paginationView flag to the two-argument form below.
     */
    public abstract void setCurrentViewZoomData(final STWord activeWord, ZoomData2 zoomData, boolean paginationView);
	
	public abstract void setCurrentViewZoomData(final STWord curWord, ZoomData2 zoomData);

    public abstract ZoomData2 getCurrentViewZoomData(final STWord curWord);

	public abstract float getCurrentViweZoom(STWord word);
 
	public abstract int showPageChanged(STWord editor, int divStartPage);

	public abstract void setTextBoxZoomData(STWord myEWord, TextEditor textEditor, ZoomData2 zoomData2);
}
