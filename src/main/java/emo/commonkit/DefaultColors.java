package emo.commonkit;

import com.android.a.a.g;

/**
 * Default colours that the file filters fall back to when a colour value is missing or does not
 * parse.
 */
public class DefaultColors {
    /**
     * The default line colour: black, as ShapeStyle.setDefaultColors sets the line colour of a new
     * shape and as the UOF shape loader falls back to for a colour name it cannot parse.
     */
    public static final g LINE = ConstantPool.paletteBlack;

    private DefaultColors() {
    }
}
