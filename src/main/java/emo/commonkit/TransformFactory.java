package emo.commonkit;

/**
 * Hands out affine transforms for one-off coordinate conversions.
 */
public class TransformFactory {

    private TransformFactory() {
    }

    /** A new identity transform that the caller owns and may translate, scale and rotate. */
    public static com.android.a.a.d.a obtain() {
        return new com.android.a.a.d.a();
    }
}
