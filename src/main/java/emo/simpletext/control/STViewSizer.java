package emo.simpletext.control;

import app.table.action.EditController;
import emo.simpletext.layout.ContainerView2;

/**
 * A text UI whose body view (the layout root) and overlay (the document listener that relays
 * edits to it) are made by a subclass; the word processor's view sizer makes word views there.
 * Layout queries, painting and measuring are those of {@link SimpleTextController}.
 */
public abstract class STViewSizer extends SimpleTextController {

    /** The layout root of the word, made by createBodyView. */
    protected ContainerView2 bodyView;

    /** The document listener of the word, made by createOverlay. */
    protected EditController overlay;

    /** Makes (or returns the one already made) body view of view. */
    protected abstract ContainerView2 createBodyView(STWord view);

    /** Makes (or returns the one already made) overlay of view. */
    protected abstract EditController createOverlay(STWord view);

    /** Called once the word is attached and its views are made. */
    protected abstract void onInit();

    /**
     * Closes the body view and the overlay; with keepShared a body view other words still show is
     * left open.
     */
    public abstract void close(boolean keepShared);

    @Override
    protected ContainerView2 createLayout(STWord word) {
        layout = createBodyView(word);
        return layout;
    }

    @Override
    protected EditController createListener(STWord word) {
        documentListener = createOverlay(word);
        return documentListener;
    }

    @Override
    public void attachWord(STWord word) {
        super.attachWord(word);
        onInit();
    }

    /** With all the shared body view is closed too, else only this word's use of it. */
    @Override
    public void release(boolean all) {
        if (word != null && word.getDocument() != null && overlay != null) {
            word.getDocument().removeDocumentListener(overlay);
        }
        layout = null;
        documentListener = null;
        close(!all);
    }
}
