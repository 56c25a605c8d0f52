/*
 * A page layout engine that takes its widths and indents from the screen view. matchWord records
 * the visible width and zoom of the word view, and toLayoutValue turns that into a layout width in
 * fit-screen view. findView gives a paragraph's left position from its outline level, which it
 * keeps in the shared paraLevel field between calls.
 */
package emo.wp.layout;

import com.android.a.a.ae;
import emo.i.i.layout.LayoutView;
import emo.doors.settings.AppSettings;
import emo.main.MainApp;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.TextLayoutUtil;
import emo.simpletext.model.TextModel;

public class PageLayout2 extends FrameLayoutEngine implements LayoutCallback {

    protected float viewWidth;

    protected float zoom = 1.0f;

    public PageLayout2() {
        super();
        hasPending = true;
        lineLimit = TextLayoutUtil.setBit(0, 5, true);
        lineLimit = TextLayoutUtil.setBit(lineLimit, 8, true);
    }

    @Override
    public float toLayoutValue(float value) {
        // In fit-screen view the passed value is ignored: the width is viewWidth less xPos, at
        // least 25, divided by zoom, so 400, 50 and zoom 2 give 175.
        if (MainApp.getInstance().isWpFitScreenView()) { // choice: the fit-screen view test, as the twin branches FrameLayoutEngine:558 (viewWidth / zoom) and PageLayout.toLayoutValue read it
            value = viewWidth;
            value -= xPos;
            if (value > 25) {
                return value / zoom;
            } else {
                return 25 / zoom;
            }
        } else {
            // Values where value - xPos + 20 is 136 or less become 570, so with xPos 0, 100 gives
            // 590.
            value = value - xPos + 20 > 136 ? value : 570;
            value = value - xPos + 20;
            return value;
        }
    }

    @Override
    public float findView(LayoutView view, int id) {
        float value;
        if (view.getType() == 4) {
            value = 39;
        } else {
            if (id == 0) {
                if (view.getElement().getStartOffset(document) > 0) {
                    // With no level held, the nearest non-hidden previous view decides: level 0
                    // returns its x, and a level of 3 gives 2*28+39 = 95.
                    if (paraLevel == 0) {
                        // nearest preceding paragraph that is not hidden
                        do {
                            view = view.getPreView();
                        } while (view != null && view.isHidden());
                        if (view != null) {
                            paraLevel = styleManager.getParaLevel(view.getElement());
                            if (paraLevel == 0) {
                                return view.getX();
                            }
                        }
                        if (paraLevel > 0) {
                            paraLevel--;
                        } else {
                            paraLevel = 0;
                        }
                    }
                }
                value = paraLevel * 28.0f + 25 + 14;

            } else {
                value = (id - 1) * 28.0f + 25;
            }
        }
        return value;
    }

    @Override
    public int getCount() {
        lineLimit = TextLayoutUtil.setBit(lineLimit, 7, !AppSettings.isForcePortrait());
        lineLimit = TextLayoutUtil.setBit(lineLimit, 2, true);
        lineLimit = TextLayoutUtil.setBit(lineLimit, 8, true);
        return lineLimit;
    }

    @Override
    public void addView(LayoutView view) {
        LayoutView child = view.getChildView();
        view.setTopInset(child == null ? view.getHeight() : child.getHeight());
    }

    @Override
    public void setModel(TextModel model) {
    }

    @Override
    public boolean matchWord(STWord word) {
        float value;
        if (word != null) {
            ae rect = word.getVisibleRect();
            int width = rect.c;
            if (width == 0) {
                width = 984;
            }
            // A zero visible width counts as 984, giving 934.
            width -= 50;
            value = (float) width;
            zoom = word.getZoom();
        } else {
            value = 1034;
        }
        if (Math.abs(viewWidth - value) < 3) { // ignore resize within 3 pt.
            return false;
        }
        viewWidth = value;
        return true;
    }
}
