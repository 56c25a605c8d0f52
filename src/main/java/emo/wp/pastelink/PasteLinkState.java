package emo.wp.pastelink;

/**
 * The paste-link state shared by the editors: whether the text being inserted now is put in by
 * the program itself (PAction inserts a paragraph mark at a line end between setAutoInput(true)
 * and setAutoInput(false)) rather than typed or pasted by the user.
 */
public final class PasteLinkState {

    /** Set while the program inserts text on its own. */
    private static boolean autoInput;

    private PasteLinkState() {
    }

    /** Marks the start (true) or the end (false) of a program-made insertion. */
    public static void setAutoInput(boolean auto) {
        autoInput = auto;
    }
}
