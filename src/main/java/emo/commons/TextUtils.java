package emo.commons;

import emo.layout.TextUtils2;

/**
 * The text helpers of the presentation's outline under the name its text actions use; they are
 * those of TextUtils2.
 */
public class TextUtils extends TextUtils2 {

    /** Set while a presentation text key action runs (PAction.actionPerformed). */
    public static boolean inKeyAction;
}
