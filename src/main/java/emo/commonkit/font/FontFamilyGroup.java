/*
 * Groups the normal, asian, arab and reserved families with two further fonts into one font object
 * whose superclass state comes from the normal family. The constructor folds traits of the members
 * into flags. Each derivation method applies one change to all six members and builds a new group,
 * so flags are recomputed for the result. Equality and hashing look at the four families, and
 * equality also compares flags.
 */
package emo.commonkit.font;

import com.android.a.a.k;

/**
 * 字体组.
 */
public class FontFamilyGroup extends k {

	/**
	 * Trait bits: 0x4 for a special normal family, 0x8 for a secondary font that is a link font,
	 * with 0x2 added when that font is special, 0x10 for a special reserved family, 0x20 for a
	 * tertiary link font, 0x200000 for an extended normal family, plus whatever bits the
	 * anti-aliasing lookup returns.
	 */
	public int flags;

	public CompatFont normalFamily;
	public CompatFont asianFamily;
	public CompatFont arabFamily;
	public CompatFont reservedFamily;
	/**
	 * These two fonts feed only flags and the derivation methods; equals sees them only through
	 * their flag bits, and hashCode not at all.
	 */
	public k secondaryFont;
	public k tertiaryFont;
	String familyName;

	public FontFamilyGroup(CompatFont normalString, CompatFont asianString, CompatFont arabString,
			CompatFont reserved, k linkFamilyString, k tertiaryFont) {
		super(normalString.b(), normalString.j(), normalString.k());
		this.familyName = normalString.familyName;
		this.normalFamily = normalString;
		this.asianFamily = asianString;
		this.arabFamily = arabString;
		this.reservedFamily = reserved;
		this.secondaryFont = linkFamilyString;
		this.tertiaryFont = tertiaryFont;

		this.flags |= FontNameUtil.isSpecialFamily(this.familyName) ? 4 : 0;
		// 0x2 is tested only inside this branch, so it never appears without 0x8.
		if (FontFileParseKit.isLinkFont(linkFamilyString.b())) {
			this.flags |= 0x8;
			this.flags |= FontNameUtil.isSpecialFamily(linkFamilyString.b()) ? 0x2 : 0;
		}
		
		this.flags |= FontNameUtil.isSpecialFamily(reserved.familyName) ? 0x10: 0;
		if (FontFileParseKit.isLinkFont(tertiaryFont.b()))
			this.flags |= 0x20;
		
		// The anti-aliasing bits of the asian and normal family names are merged, so either family
		// can set them.
		this.flags |= FontFileParseKit.getNeedAntiAliasingFontType(asianString.familyName);
		this.flags |= FontFileParseKit.getNeedAntiAliasingFontType(this.familyName);
		this.flags |= FontNameUtil.isExtendedFamily(this.familyName) ? 0x200000 : 0;
	}

	/**
	 * Each of the six members is derived with the same size and a fresh group is built, so flags
	 * are recomputed rather than copied; the casts need the four families to yield CompatFont.
	 */
	@Override
	public k a(float size) {
		CompatFont normal = (CompatFont) normalFamily.a(size);
		CompatFont asian = (CompatFont) asianFamily.a(size);
		CompatFont arab = (CompatFont) arabFamily.a(size);
		CompatFont reserved = (CompatFont) reservedFamily.a(size);
		k linkFamilyString = secondaryFont.a(size);
		k tertiaryFont = this.tertiaryFont.a(size);
		return new FontFamilyGroup(normal, asian, arab, reserved, linkFamilyString, tertiaryFont);
	}

	@Override
	public k a(int style) {
		CompatFont normal = (CompatFont) normalFamily.a(style);
		CompatFont asian = (CompatFont) asianFamily.a(style);
		CompatFont arab = (CompatFont) arabFamily.a(style);
		CompatFont reserved = (CompatFont) reservedFamily.a(style);
		k linkFamilyString = secondaryFont.a(style);
		k tertiaryFont = this.tertiaryFont.a(style);
		return new FontFamilyGroup(normal, asian, arab, reserved, linkFamilyString, tertiaryFont);
	}

	@Override
	public k a(int style, float size) {
		CompatFont normal = (CompatFont) normalFamily.a(style, size);
		CompatFont asian = (CompatFont) asianFamily.a(style, size);
		CompatFont arab = (CompatFont) arabFamily.a(style, size);
		CompatFont reserved = (CompatFont) reservedFamily.a(style, size);
		k linkFamilyString = secondaryFont.a(style, size);
		k tertiaryFont = this.tertiaryFont.a(style, size);
		return new FontFamilyGroup(normal, asian, arab, reserved, linkFamilyString, tertiaryFont);
	}

	@Override
	public k a(com.android.a.a.d.a transform) {
		CompatFont normal = (CompatFont) normalFamily.a(transform);
		CompatFont asian = (CompatFont) asianFamily.a(transform);
		CompatFont arab = (CompatFont) arabFamily.a(transform);
		CompatFont reserved = (CompatFont) reservedFamily.a(transform);
		k linkFamilyString = secondaryFont.a(transform);
		k tertiaryFont = this.tertiaryFont.a(transform);
		return new FontFamilyGroup(normal, asian, arab, reserved, linkFamilyString, tertiaryFont);
	}
	
    /**
     * Cached: the constructor sets the name from the normal family, and only if that was null is
     * the superclass name fetched once and kept.
     */
    @Override
	public String b() {
		if (familyName == null)
			familyName = super.b();
		return familyName;
	}

	public boolean equals(Object obj) {
    	if (obj == this) {
			return true;
    	}else if (obj instanceof FontFamilyGroup) {
    		FontFamilyGroup same = (FontFamilyGroup) obj;
    		//如果一个字体组，所有字体都相等，则就判断这个字体组相等了
    		if (!(same.normalFamily.equals(this.normalFamily)))
    			return false;
    		if (!(same.asianFamily.equals(this.asianFamily)))
    			return false;
    		if (!(same.arabFamily.equals(this.arabFamily)))
    			return false;
    		if (!(same.reservedFamily.equals(this.reservedFamily)))
    			return false;
    		if (same.flags != this.flags)
    			return false;
    		
    		return true;
    	}
    	return false;
    }
	
	/**
	 * Flags stay out of the hash; equal groups always share the four families, so they still hash
	 * alike.
	 */
	public int hashCode() {
		int hash = 17;
        hash = hash * 37 + this.normalFamily.hashCode();
        hash = hash * 37 + this.asianFamily.hashCode();
        hash = hash * 37 + this.arabFamily.hashCode();
        hash = hash * 37 + this.reservedFamily.hashCode();
        return hash;
	}

    public k getNormalFamily() {
    	return this.normalFamily;
    }
    
    public k getAsianFamily() {
    	return this.asianFamily;
    }
    
    public k getArabFamily() {
    	return this.arabFamily;
    }
    
    public k getReservedFamily() {
    	return this.reservedFamily;
    }

    /** The font of the group's main (Latin) family. */
    public CompatFont getFont() {
    	return this.normalFamily;
    }
    
    public String toString() {
    	StringBuffer sbf = new StringBuffer(10);
    	sbf.append("normalFaimly: ").append(this.normalFamily.toString()).append("      ");
    	sbf.append("asianFamily: ").append(this.asianFamily.toString()).append("      ");
    	sbf.append("arabFamily: ").append(this.arabFamily.toString()).append("      ");
    	sbf.append("reservedFamily: ").append(this.reservedFamily.toString());
    	return sbf.toString();
    }
}
