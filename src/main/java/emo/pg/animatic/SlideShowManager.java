/*
 * Keeps slide views and their file names in two parallel Vectors, so a slide and its name share an
 * index.
 */
package emo.pg.animatic;

import java.util.Vector;

public class SlideShowManager {
    private Vector slides;
    private Vector names;

    public SlideShowManager() {
        slides = new Vector();
        names = new Vector();
    }

    public int getSlideCount() {
        return slides.size();
    }

    public SlideView getSlide(int index) {
        return (SlideView) slides.elementAt(index);
    }

    public void addSlide(SlideView slide, String fileName) {
        slides.add(slide);
        names.add(fileName);
    }

    public String getSlideName(int index) {
        return (String) names.elementAt(index);
    }

    public void removeSlide(SlideView slide, String fileName) {
        // For each stored name equal to fileName ignoring case, removes the first slide equal to
        // slide and the first name equal to fileName; the loop bound is re-read as the lists
        // shrink.
        for (int i = 0; i <= slides.size() - 1; i++) {
            if (fileName.equalsIgnoreCase((String) names.get(i))) {
                slides.removeElement(slide);
                names.removeElement(fileName);
            }
        }

    }
}
