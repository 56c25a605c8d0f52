package emo.style.scheme;

/**
 * What the slide views draw over the slides besides their shapes: the grid and the drawing guides.
 * Both are off until the view options turn them on, and every open presentation shares them.
 */
public final class ViewOptions {

    private static boolean gridVisible;
    private static boolean guideVisible;

    private ViewOptions() {
    }

    public static boolean isGridVisible() {
        return gridVisible;
    }

    public static void setGridVisible(boolean visible) {
        gridVisible = visible;
    }

    public static boolean isGuideVisible() {
        return guideVisible;
    }

    public static void setGuideVisible(boolean visible) {
        guideVisible = visible;
    }
}
