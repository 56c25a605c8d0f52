/*
 * Wraps a base font object with an exact float size, a resolved family name, a CJK flag and an
 * optional fallback family that FontMetrics must recognise. The constructor resolves these values
 * once. The derive methods build a new instance from a copied attribute map and set the cached
 * fields themselves, because the private map constructor sets none of them. equals and hashCode
 * use the cached size, CJK flag and family hash, so two fonts whose integer base sizes round alike
 * still differ.
 */
package emo.commonkit.font;

import java.awt.font.TextAttribute;
import java.util.Hashtable;
import java.util.Map;

public class CompatFont extends com.android.a.a.k {
    public boolean cjk;
    /**
     * Hash of family, or of the accepted fallback family once one replaces it; 0 when the name is
     * null.
     */
    public int familyHash;
    public boolean fallbackCjk;
    public int fallbackHash;
    /**
     * Exact requested size; the base object only receives it rounded to an int.
     */
    public float size;
    public String family;
    public String fallbackFamily;

    public CompatFont(String name, int style, float size, String fallbackName) {
        // Rounds half up for the base size, so 10.6 becomes 11 and 10.4 becomes 10.
        super(name, style, (int) (0.5f + size));
        // Runs the override below, which fills family from the base object or falls back to "Droid
        // Sans".
        String resolvedFamily = b();
        this.family = resolvedFamily;
        if (resolvedFamily == null) {
            this.family = d();
        }
        this.size = size;
        this.cjk = FontFileParseKit.isCJKFont(this.family);
        String currentFamily = this.family;
        this.familyHash = currentFamily == null ? 0 : currentFamily.hashCode();
        // No fallback is kept when none is given or when it names the font itself.
        if (fallbackName == null || fallbackName.equals(name)) {
            return;
        }
        if (FontMetrics.isKnownFont(fallbackName)) {
            this.fallbackFamily = fallbackName;
            this.fallbackCjk = FontFileParseKit.isCJKFont(fallbackName);
            this.fallbackHash = fallbackName == null ? 0 : fallbackName.hashCode();
        } else {
            // An unknown fallback name gets one retry after normalizing. If it is still unknown,
            // the constructor returns and keeps the primary family's hash and flag.
            String normalizedName = FontNameUtil.normalizeFontName(fallbackName);
            if (!FontMetrics.isKnownFont(normalizedName)) {
                return;
            }
            this.fallbackFamily = normalizedName;
            this.fallbackCjk = FontFileParseKit.isCJKFont(normalizedName);
            this.fallbackHash = normalizedName != null ? normalizedName.hashCode() : 0;
        }
        // A known fallback family takes over the hash and CJK flag of the font
        this.familyHash = this.fallbackHash;
        this.cjk = this.fallbackCjk;
    }

    private CompatFont(Map map) {
        super(map);
    }

    /**
     * Copies the map so the caller's attributes stay unchanged.
     */
    private static Hashtable attributesWithSize(float newSize, Map map) {
        Hashtable hashtable = new Hashtable(map);
        hashtable.put(TextAttribute.SIZE, new Float(newSize));
        return hashtable;
    }

    /**
     * Bit 1 sets bold and bit 2 sets oblique, and a clear bit removes the attribute. So style 2 on
     * a bold map gives oblique only, and style 0 gives plain.
     */
    private static Hashtable attributesWithStyle(int style, Map map) {
        Hashtable hashtable = new Hashtable(map);
        if ((style & 1) != 0) {
            hashtable.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
        } else {
            hashtable.remove(TextAttribute.WEIGHT);
        }
        if ((style & 2) != 0) {
            hashtable.put(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE);
        } else {
            hashtable.remove(TextAttribute.POSTURE);
        }
        return hashtable;
    }

    private static Hashtable attributesWithTransform(com.android.a.a.d.a transform, Map map) {
        Hashtable hashtable = new Hashtable(map);
        hashtable.put(TextAttribute.TRANSFORM, new com.android.a.a.c.j(transform));
        return hashtable;
    }

    /**
     * The map constructor leaves every cached field unset, so each one is copied here; only size
     * takes the new value.
     */
    @Override
    public com.android.a.a.k a(float newSize) {
        CompatFont compatFont = new CompatFont(attributesWithSize(newSize, a()));
        compatFont.size = newSize;
        compatFont.family = this.family;
        compatFont.cjk = this.cjk;
        compatFont.familyHash = this.familyHash;
        compatFont.fallbackFamily = this.fallbackFamily;
        compatFont.fallbackCjk = this.fallbackCjk;
        compatFont.fallbackHash = this.fallbackHash;
        return compatFont;
    }

    @Override
    public com.android.a.a.k a(int style) {
        CompatFont compatFont = new CompatFont(attributesWithStyle(style, a()));
        compatFont.size = this.size;
        compatFont.family = this.family;
        compatFont.cjk = this.cjk;
        compatFont.familyHash = this.familyHash;
        compatFont.fallbackFamily = this.fallbackFamily;
        compatFont.fallbackCjk = this.fallbackCjk;
        compatFont.fallbackHash = this.fallbackHash;
        return compatFont;
    }

    @Override
    public com.android.a.a.k a(int style, float newSize) {
        // Applies size first and then style to one copied map; only size is set on the result.
        CompatFont compatFont = new CompatFont(attributesWithStyle(style, attributesWithSize(newSize, a())));
        compatFont.size = newSize;
        return compatFont;
    }

    @Override
    public com.android.a.a.k a(com.android.a.a.d.a transform) {
        CompatFont compatFont = new CompatFont(attributesWithTransform(transform, a()));
        compatFont.size = this.size;
        compatFont.family = this.family;
        compatFont.cjk = this.cjk;
        compatFont.familyHash = this.familyHash;
        compatFont.fallbackFamily = this.fallbackFamily;
        compatFont.fallbackCjk = this.fallbackCjk;
        compatFont.fallbackHash = this.fallbackHash;
        return compatFont;
    }

    @Override
    public Map a() {
        return super.a();
    }

    /**
     * Fills family lazily from the base object, then from a fixed default, so the returned name is
     * not null.
     */
    @Override
    public String b() {
        if (this.family == null) {
            this.family = super.d();
        }
        if (this.family == null) {
            this.family = super.d();
        }
        if (this.family == null) {
            this.family = "Droid Sans";
        }
        return this.family;
    }

    @Override
    public String d() {
        return this.b;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof CompatFont) {
            CompatFont compatFont = (CompatFont) obj;
            String otherFallback = this.fallbackFamily;
            // Fallback fields are compared only when this font has a fallback; the base equality
            // check runs last.
            if ((otherFallback == null || (otherFallback.equals(compatFont.fallbackFamily) && this.fallbackCjk == compatFont.fallbackCjk)) && this.size == compatFont.size && this.cjk == compatFont.cjk && this.familyHash == compatFont.familyHash && super.equals(obj)) {
                return true;
            }
            return false;
        }
        return super.equals(obj);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public int hashCode() {
        // 629 is 17*37. The size is scaled by 1000 and truncated, so 12.5 adds 12500, and sizes
        // that differ by less than 0.001 can share a hash.
        int base = (((629 + ((int) (this.size * 1000.0f))) * 37) + (this.cjk ? 1 : 0)) * 37;
        int hash = base + this.familyHash;
        // With a fallback present, the hash of field b is mixed in as a further step.
        return this.fallbackFamily != null ? (hash * 37) + this.b.hashCode() : hash;
    }

    public float getSize() {
        return this.size;
    }

    @Override
    public String toString() {
        return "[ family : " + this.family + ", style : " + this.c + ", size : " + this.d + " ]";
    }
}
