package emo.fc.ofd;

/**
 * Unit conversions of the OFD reader: OFD page coordinates and transform factors are in
 * millimetres.
 */
public class OFDProcessor {

    private OFDProcessor() {
    }

    /** Millimetres to the reader's page units (OfdDocument.toPoints). */
    public static float toPoints(float mm) {
        return OfdDocument.toPoints(mm);
    }
}
