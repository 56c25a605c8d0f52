package emo.fc.oox.drawing;

import com.android.a.a.g;

/**
 * The picture adjustments of a DrawingML blip that BlipFillReader reads and BlipEffectsWriter
 * writes: the blip's references, its colour effects and its crop. Text values are kept as they
 * stand in the XML; -1 marks an integer value that is not set.
 */
public class BlipEffectState {

    public String embedId;
    public String linkId;
    public String cstate;
    public String imageLayerEmbed;

    /** Transparency in percent, 0 when the blip has no alpha modulation. */
    public int alpha;

    public boolean grayscale;
    public int threshold = -1;
    public String lumBright;
    public String lumContrast;

    /** The colour that is made transparent, or null. */
    public g clrChange;

    public String sharpen;
    public String colorTemp;
    public String saturation;
    public String bcBright;
    public String bcContrast;

    /** -1 without duotone, else the mode of the duotone colours. */
    public int duotoneMode = -1;
    public g duotoneColor1;
    public g duotoneColor2;

    public int cropLeft;
    public int cropTop;
    public int cropRight;
    public int cropBottom;

    public int rotWithShape = -1;

    /**
     * Sets every value back to "not set", so the object can hold the next picture.
     */
    public void reset() {
        embedId = null;
        linkId = null;
        cstate = null;
        imageLayerEmbed = null;
        alpha = 0;
        grayscale = false;
        threshold = -1;
        lumBright = null;
        lumContrast = null;
        clrChange = null;
        sharpen = null;
        colorTemp = null;
        saturation = null;
        bcBright = null;
        bcContrast = null;
        duotoneMode = -1;
        duotoneColor1 = null;
        duotoneColor2 = null;
        cropLeft = 0;
        cropTop = 0;
        cropRight = 0;
        cropBottom = 0;
        rotWithShape = -1;
    }

    /**
     * Drops the references that the state holds.
     */
    public void clear() {
        reset();
    }
}
