package emo.system.link.paste;

/**
 * Process-wide switches for the paste-link records of the text documents (LinkRangeHandler reads
 * them): kept in static fields like LinkOptions, shared by all documents, not synchronized.
 */
public class RecordUtil {

    /** Set while link ranges must not be marked dirty, copied or pasted. */
    private static boolean linkUpdateDisabled;
    /** Set while text is moved (cut and pasted back), so link markers travel with the text. */
    private static boolean movingText;
    /** Set while a paste must not bring link ranges with it. */
    private static boolean pasteLinkDisabled;

    public static void setLinkUpdateDisabled(boolean disabled) {
        RecordUtil.linkUpdateDisabled = disabled;
    }

    public static boolean isLinkUpdateDisabled() {
        return linkUpdateDisabled;
    }

    public static void setMovingText(boolean moving) {
        RecordUtil.movingText = moving;
    }

    public static boolean isMovingText() {
        return movingText;
    }

    public static void setPasteLinkDisabled(boolean disabled) {
        RecordUtil.pasteLinkDisabled = disabled;
    }

    public static boolean isPasteLinkDisabled() {
        return pasteLinkDisabled;
    }
}
