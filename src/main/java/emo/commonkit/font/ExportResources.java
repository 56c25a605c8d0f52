package emo.commonkit.font;

import java.util.Arrays;

/**
 * A key of the effect image caches (see emo.commonkit.image.EnhancedEffectImageLib) that is
 * compared by value: two keys made of equal parts find the same cached image, where other keys
 * are found only by identity. The cache keeps a clone, so that later changes to the parts the
 * caller holds do not change the stored key.
 */
public class ExportResources implements Cloneable {
    private Object[] parts;

    public ExportResources(Object... parts) {
        this.parts = parts != null ? parts.clone() : new Object[0];
    }

    /** Whether the other key has the same parts, compared by value (arrays element by element). */
    public boolean matches(ExportResources other) {
        return other != null && Arrays.deepEquals(parts, other.parts);
    }

    @Override
    public ExportResources clone() {
        try {
            ExportResources copy = (ExportResources) super.clone();
            copy.parts = parts.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            return new ExportResources(parts);
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ExportResources && matches((ExportResources) obj);
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(parts);
    }
}
