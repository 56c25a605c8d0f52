/*
 * Pairs a short code with text; unset fields stay -1 and the empty string.
 */
package emo.commonkit.format;

public final class CodedText {

    public short code = -1;

    public String text = "";

    public CodedText() {
    }

    CodedText(short aCode) {
        code = aCode;
    }

    public CodedText(short aCode, String aText) {
        this(aCode);
        text = aText;
    }

}
