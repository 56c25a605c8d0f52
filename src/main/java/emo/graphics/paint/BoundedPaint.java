package emo.graphics.paint;

import com.android.a.a.aa;
import com.android.a.a.ae;

/**
 * A paint that is fitted to the frame it fills, such as the gradient fills (GradientSpec,
 * ExtendedGradientSpec): the frame is handed over before the fill so the paint spans it.
 */
public interface BoundedPaint extends aa {

    /** Fits the paint to the given frame. */
    void setBounds(ae rect);
}
