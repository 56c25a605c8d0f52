package emo.style.scheme;

/**
 * Whether the slide views draw the grid over the slides. It is off until the view options turn it
 * on, and every open presentation shares it. (Guide visibility is DisplayPrefs.isGuideVisible.)
 */
public final class ViewOptions {

    private static boolean gridVisible;

    private ViewOptions() {
    }

    public static boolean isGridVisible() {
        return gridVisible;
    }

    public static void setGridVisible(boolean visible) {
        gridVisible = visible;
    }
}
