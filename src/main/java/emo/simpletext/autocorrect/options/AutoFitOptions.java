package emo.simpletext.autocorrect.options;

/**
 * The AutoFormat-as-you-type options that let title and body placeholder text shrink or grow to
 * fit its placeholder (TextUtils2.autoFitText asks them before fitting).
 */
public class AutoFitOptions {
    // choice: both on by default, as the office's AutoFormat options start
    private static boolean titleAutoFit = true;
    private static boolean bodyAutoFit = true;

    public static boolean isTitleAutoFit() {
        return titleAutoFit;
    }

    public static void setTitleAutoFit(boolean on) {
        titleAutoFit = on;
    }

    public static boolean isBodyAutoFit() {
        return bodyAutoFit;
    }

    public static void setBodyAutoFit(boolean on) {
        bodyAutoFit = on;
    }
}
