/*
 * Holds what the document model knows about one font: family name, character set, PANOSE bytes, a
 * similar family, extra data and a family code. The name-based constructors look up PANOSE,
 * character set and extra data through FontFileParseKit and FontNameUtil. Equality and hashing use
 * only the family name, and clone deep-copies both byte arrays. The DoorsObject hooks for opening,
 * saving, moving and clearing have empty bodies, and getBytes and the record-based clone return
 * null.
 */
package emo.commonkit.font;

import app.doors.DoorsObject;
import app.doors.DoorsRecord;

public class FontDescriptor implements DoorsObject {
    private String familyName;
    private byte charSet;
    private byte[] panose;
    private String similarFamily;
    private byte[] extraData;
    private byte family;

    public FontDescriptor() {
    }

    public FontDescriptor(String fname) {
        // Uses the same name as both family and similar family, and passes 0 as the second
        // argument of the PANOSE lookup.
        this(FontFileParseKit.getPanose(fname, 0), fname, FontNameUtil.getCharSet(fname), fname, FontNameUtil.getExtraData(fname));
    }

    public FontDescriptor(String fname, String fallback) {
        // PANOSE and extra data are looked up for fname, but the character set is looked up for
        // fallback, which also becomes the similar family.
        this(FontFileParseKit.getPanose(fname, 0), fname, FontNameUtil.getCharSet(fallback), fallback, FontNameUtil.getExtraData(fname));
    }

    public FontDescriptor(byte[] paras, String fontName, byte charset, String fallbackName) {
        this(paras, fontName, charset, fallbackName, null);
    }

    public FontDescriptor(byte[] paras, String fontName, byte charset, String fallbackName, byte[] extra) {
        // The arrays are stored as given, so later changes by the caller show through; only clone
        // makes copies of them.
        panose = paras;
        familyName = fontName;
        charSet = charset;
        similarFamily = fallbackName;
        extraData = extra;
    }

    /** The font family code (as RTF's \froman, \fswiss ... and UOF's 字体族 give it); 0 when unknown. */
    public void setFamily(byte family) {
        this.family = family;
    }

    public byte getFamily() {
        return family;
    }

    public void setCharSet(byte charSet) {
        this.charSet = charSet;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public void setPanose(byte[] panose) {
        this.panose = panose;
    }

    public byte[] getPanose() {
        return panose;
    }

    public void adjustAfterOpen(DoorsRecord attrStyle, int version, int pos) {
    }

    public void adjustAfterSave(DoorsRecord attrStyle, int version, int pos) {

    }

    public void adjustBeforeSave(DoorsRecord attrStyle, int version, int pos) {
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setSimilarFamily(String similarFamily) {
        this.similarFamily = similarFamily;
    }

    public void setExtraData(byte[] extraData) {
        this.extraData = extraData;
    }

    public byte getCharSet() {
        return charSet;
    }

    public void clear(DoorsRecord attrStyle, int version, int pos) {
    }

    public DoorsObject clone(DoorsRecord attrStyle, int version, DoorsRecord attrStyle1, int pos, int pos1) {
        return null;
    }

    @Override
    public Object clone() {
        try {
            // super.clone already copies every field, including the family code. The assignments
            // below repeat this for the strings and the charset, and only the two arrays are
            // replaced with copies.
            FontDescriptor font = (FontDescriptor) super.clone();
            if (panose != null) {
                font.panose = panose.clone();
            }
            font.familyName = familyName;
            font.charSet = charSet;
            font.similarFamily = similarFamily;
            if (extraData != null) {
                font.extraData = extraData.clone();
            }
            return font;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public String getSimilarFamily() {
        return similarFamily;
    }

    public byte[] getExtraData() {
        return extraData;
    }

    public boolean equals(Object o) {
        // Two descriptors are equal when the other's family name is non-null and equal to this
        // one's. A descriptor with a null family name equals only itself, and charset, PANOSE and
        // the other fields are ignored.
        boolean yesorno = false;
        if (o == this) {
            yesorno = true;
        } else if (o instanceof FontDescriptor) {
            String name = ((FontDescriptor) o).familyName;
            if (name != null) {
                yesorno = name.equals(familyName);
            }
        }
        return yesorno;
    }

    public byte[] getBytes(DoorsRecord attrStyle, int version) {
        return null;
    }

    public int getDoorsObjectType() {
        // Returns the same constant as getInternalType.
        return 4784128;
    }

    public int getSharedAttrIndex() {
        return 0;
    }

    public int hashCode() {
        // Follows equals by hashing only the family name, so it requires familyName to be set.
        return familyName.hashCode();
    }

    public void prepareMove(DoorsRecord attrStyle, int version, DoorsRecord attrStyle1, int pos, int pos1,
                            int pos2) {

    }

    public String toString() {
        String xx = "family :" + familyName + " similar family :" + similarFamily;
        return xx;
    }

    public int getInternalType() {
        return 4784128;
    }
}
