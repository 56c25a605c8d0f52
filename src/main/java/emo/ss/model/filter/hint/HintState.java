package emo.ss.model.filter.hint;

/**
 * The pivot drag hint shown at the moment (the object being dragged over a pivot table) and
 * whether its drop zones are visible; the painter draws the zones only while both are set.
 */
public final class HintState {

	private static Object currentHint;

	private static boolean hintVisible;

	private HintState() {
	}

	public static Object getCurrentHint() {
		return currentHint;
	}

	/** Sets the hint being dragged (null when none) and shows its zones while one is set. */
	public static void setCurrentHint(Object hint) {
		currentHint = hint;
		hintVisible = hint != null;
	}

	public static boolean isHintVisible() {
		return hintVisible;
	}

	public static void setHintVisible(boolean visible) {
		hintVisible = visible;
	}
}
