/*
 * Plain mutable holder for one format entry: a name, a label, an enabled flag, a value of type g
 * kept as fontInfo, a padded width and a line-break flag. The last two can be set here but have no
 * getter.
 */
package emo.commonkit.format;

public class CellFormatInfo {

    private String name;
    private String label;
    private com.android.a.a.g fontInfo;
    private boolean enabled;
    /**
     * For example, setPaddedWidth(100) stores 104.
     */
    private float paddedWidth;
    private boolean lineBreakSeen;

    // 在给定宽度上加4
    public void setPaddedWidth(float aFloat) {
        paddedWidth = aFloat + 4;
    }

    public void setFontInfo(com.android.a.a.g aColValue) {
        fontInfo = aColValue;
    }

    public void setName(String aStr) {
        name = aStr;
    }

    public void setEnabled(boolean anEnabled) {
        enabled = anEnabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getName() {
        return name;
    }

    public void setLabel(String lbl) {
        label = lbl;
    }

    public com.android.a.a.g getFontInfo() {
        return fontInfo;
    }

    public String getLabel() {
        return label;
    }

    public void setLineBreakSeen(boolean seen) {
        lineBreakSeen = seen;
    }
}
