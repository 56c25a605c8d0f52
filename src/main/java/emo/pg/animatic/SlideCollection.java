/*
 * Holds presentation models for a slide show: toArray copies the first count entries of the item
 * list into a new array on each call, and release disposes the document view and cleans the
 * document registry when a view is set.
 */
package emo.pg.animatic;

import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import emo.pg.model.PresentationModel;

import java.util.Vector;

/**
 * SlideCollection Trida reprezentujici kolekci slidu
 */
public class SlideCollection {
    private DoorsDocument view;
    private PresentationModel[] slides;
    private int count;
    private Vector items;

    public SlideCollection(String fileName) {
    }

    public void release() {
        if (view != null) {
            view.dispose();
            DocumentRegistry.cleanup();
        }
    }

    public PresentationModel[] toArray() {
        slides = new PresentationModel[count];
        for (int i = 0; i <= count - 1; i++) {
            slides[i] = (PresentationModel) items.elementAt(i);
        }
        return slides;
    }
}
