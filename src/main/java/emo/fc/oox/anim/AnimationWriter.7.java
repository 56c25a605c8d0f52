package emo.fc.oox.anim;

import orge.dom4j.Element;

public class AnimationWriter {

	private int idCounter;
	private AnimationContext context;

    /**
     * Writes the keyframe formulas for effects that are driven by formula animation.
     * @param animateBehavior the element the keyframes are added to
     * @param dxt the effect type
     * @param dyt the effect subtype
     */
    private void writeAnimFormulas(Element animateBehavior, int dxt, int dyt) {
        // Keyframe times are in thousandths of a percent of the effect's duration, so 100000 is
        // its end. Each branch must add them in ascending order. A type or subtype matched by no
        // branch returns without adding anything.
        if (dxt != 20) {
            String finalVal;
            if (dxt == 34) {
                if (dyt == 1) {
                    // This is a symmetric horizontal excursion that peaks at +0.155 at 50000. The
                    // values after the peak mirror the ones before it, and the 100000 key returns
                    // to ppt_x.
                    addTav(animateBehavior, "0", "ppt_x");
                    addTav(animateBehavior, "5000", "ppt_x+0.0242");
                    addTav(animateBehavior, "10000", "ppt_x+0.0479");
                    addTav(animateBehavior, "15000", "ppt_x+0.0704");
                    addTav(animateBehavior, "20000", "ppt_x+0.0911");
                    addTav(animateBehavior, "25000", "ppt_x+0.1096");
                    addTav(animateBehavior, "30000", "ppt_x+0.1254");
                    addTav(animateBehavior, "35000", "ppt_x+0.1381");
                    addTav(animateBehavior, "40000", "ppt_x+0.1474");
                    addTav(animateBehavior, "45000", "ppt_x+0.1531");
                    addTav(animateBehavior, "50000", "ppt_x+0.155");
                    addTav(animateBehavior, "55000", "ppt_x+0.1531");
                    addTav(animateBehavior, "60000", "ppt_x+0.1474");
                    addTav(animateBehavior, "65000", "ppt_x+0.1381");
                    addTav(animateBehavior, "70000", "ppt_x+0.1254");
                    addTav(animateBehavior, "75000", "ppt_x+0.1096");
                    addTav(animateBehavior, "80000", "ppt_x+0.0911");
                    addTav(animateBehavior, "85000", "ppt_x+0.0704");
                    addTav(animateBehavior, "90000", "ppt_x+0.0479");
                    addTav(animateBehavior, "95000", "ppt_x+0.0242");
                    finalVal = "ppt_x";
                } else {
                    if (dyt != 3) {
                        return;
                    }
                    // Unlike subtype 1, this offset keeps growing and is not mirrored. It reaches
                    // +0.31 at 100000, so the shape ends displaced downward in y.
                    addTav(animateBehavior, "0", "ppt_y");
                    addTav(animateBehavior, "5000", "ppt_y+0.0019");
                    addTav(animateBehavior, "10000", "ppt_y+0.0076");
                    addTav(animateBehavior, "15000", "ppt_y+0.0169");
                    addTav(animateBehavior, "20000", "ppt_y+0.0296");
                    addTav(animateBehavior, "25000", "ppt_y+0.0454");
                    addTav(animateBehavior, "30000", "ppt_y+0.0639");
                    addTav(animateBehavior, "35000", "ppt_y+0.0846");
                    addTav(animateBehavior, "40000", "ppt_y+0.1071");
                    addTav(animateBehavior, "45000", "ppt_y+0.1307");
                    addTav(animateBehavior, "50000", "ppt_y+0.155");
                    addTav(animateBehavior, "55000", "ppt_y+0.1792");
                    addTav(animateBehavior, "60000", "ppt_y+0.2029");
                    addTav(animateBehavior, "65000", "ppt_y+0.2253");
                    addTav(animateBehavior, "70000", "ppt_y+0.2461");
                    addTav(animateBehavior, "75000", "ppt_y+0.2646");
                    addTav(animateBehavior, "80000", "ppt_y+0.2804");
                    addTav(animateBehavior, "85000", "ppt_y+0.2931");
                    addTav(animateBehavior, "90000", "ppt_y+0.3024");
                    addTav(animateBehavior, "95000", "ppt_y+0.308");
                    finalVal = "ppt_y+0.31";
                }
                // Subtypes 1 and 3 share this final key. finalVal must be set by whichever branch
                // ran, and subtypes other than 1 and 3 have already returned.
                addTav(animateBehavior, "100000", finalVal);
                return;
            }
            if (dxt == 35) {
                if (dyt == 3) {
                    // Keys are every 5000 up to 20000 and every 10000 after that. The offset rises
                    // to +0.333 and stays there, with no return to ppt_y.
                    addTav(animateBehavior, "0", "ppt_y");
                    addTav(animateBehavior, "5000", "ppt_y+0.026");
                    addTav(animateBehavior, "10000", "ppt_y+0.052");
                    addTav(animateBehavior, "15000", "ppt_y+0.078");
                    addTav(animateBehavior, "20000", "ppt_y+0.103");
                    addTav(animateBehavior, "30000", "ppt_y+0.151");
                    addTav(animateBehavior, "40000", "ppt_y+0.196");
                    addTav(animateBehavior, "50000", "ppt_y+0.236");
                    addTav(animateBehavior, "60000", "ppt_y+0.270");
                    addTav(animateBehavior, "70000", "ppt_y+0.297");
                    addTav(animateBehavior, "80000", "ppt_y+0.317");
                    addTav(animateBehavior, "90000", "ppt_y+0.329");
                    addTav(animateBehavior, "100000", "ppt_y+0.333");
                    return;
                }
                // Subtypes 4, 5 and 6 are upward arcs with keys every 10000, peaking at 50000 at
                // -0.111, -0.037 and -0.0123 respectively. Each branch writes keys up to 80000 and
                // leaves its 90000 value, the mirror of its 10000 value, in lastVal.
                String lastVal;
                if (dyt == 4) {
                    addTav(animateBehavior, "0", "ppt_y");
                    addTav(animateBehavior, "10000", "ppt_y-0.034");
                    addTav(animateBehavior, "20000", "ppt_y-0.065");
                    addTav(animateBehavior, "30000", "ppt_y-0.090");
                    addTav(animateBehavior, "40000", "ppt_y-0.106");
                    addTav(animateBehavior, "50000", "ppt_y-0.111");
                    addTav(animateBehavior, "60000", "ppt_y-0.106");
                    addTav(animateBehavior, "70000", "ppt_y-0.090");
                    addTav(animateBehavior, "80000", "ppt_y-0.065");
                    lastVal = "ppt_y-0.034";
                } else if (dyt == 5) {
                    addTav(animateBehavior, "0", "ppt_y");
                    addTav(animateBehavior, "10000", "ppt_y-0.011");
                    addTav(animateBehavior, "20000", "ppt_y-0.022");
                    addTav(animateBehavior, "30000", "ppt_y-0.030");
                    addTav(animateBehavior, "40000", "ppt_y-0.035");
                    addTav(animateBehavior, "50000", "ppt_y-0.037");
                    addTav(animateBehavior, "60000", "ppt_y-0.035");
                    addTav(animateBehavior, "70000", "ppt_y-0.030");
                    addTav(animateBehavior, "80000", "ppt_y-0.022");
                    lastVal = "ppt_y-0.011";
                } else {
                    if (dyt != 6) {
                        return;
                    }
                    addTav(animateBehavior, "0", "ppt_y");
                    addTav(animateBehavior, "10000", "ppt_y-0.004");
                    addTav(animateBehavior, "20000", "ppt_y-0.007");
                    addTav(animateBehavior, "30000", "ppt_y-0.010");
                    addTav(animateBehavior, "40000", "ppt_y-0.012");
                    addTav(animateBehavior, "50000", "ppt_y-0.0123");
                    addTav(animateBehavior, "60000", "ppt_y-0.012");
                    addTav(animateBehavior, "70000", "ppt_y-0.010");
                    addTav(animateBehavior, "80000", "ppt_y-0.007");
                    lastVal = "ppt_y-0.004";
                }
                // This tail is shared by subtypes 4, 5 and 6: it writes the mirrored 90000 key and
                // then returns the shape to exactly ppt_y.
                addTav(animateBehavior, "90000", lastVal);
                addTav(animateBehavior, "100000", "ppt_y");
                return;
            }
            if (dxt == 44) {
                if (dyt == 3) {
                    // At step n (time n*5000), the offset is n/20 times a term that mixes ppt_x
                    // and (1-ppt_y) through cos and sin of n*18°. For example, at n=1 the scale is
                    // 0.05 and the weights are cos 18° = 0.9511 and sin 18° = 0.3090. Twenty steps
                    // make a full 360° turn while the scale grows linearly to 1.
                    addTav(animateBehavior, "0", "ppt_x");
                    addTav(animateBehavior, "5000", "ppt_x+-0.0500*(ppt_x*0.9511+(1-ppt_y)*0.3090)");
                    addTav(animateBehavior, "10000", "ppt_x+-0.1000*(ppt_x*0.8090+(1-ppt_y)*0.5878)");
                    addTav(animateBehavior, "15000", "ppt_x+-0.1500*(ppt_x*0.5878+(1-ppt_y)*0.8090)");
                    addTav(animateBehavior, "20000", "ppt_x+-0.2000*(ppt_x*0.3090+(1-ppt_y)*0.9511)");
                    addTav(animateBehavior, "25000", "ppt_x+-0.2500*(ppt_x*-0.0000+(1-ppt_y)*1.0000)");
                    addTav(animateBehavior, "30000", "ppt_x+-0.3000*(ppt_x*-0.3090+(1-ppt_y)*0.9511)");
                    addTav(animateBehavior, "35000", "ppt_x+-0.3500*(ppt_x*-0.5878+(1-ppt_y)*0.8090)");
                    addTav(animateBehavior, "40000", "ppt_x+-0.4000*(ppt_x*-0.8090+(1-ppt_y)*0.5878)");
                    addTav(animateBehavior, "45000", "ppt_x+-0.4500*(ppt_x*-0.9511+(1-ppt_y)*0.3090)");
                    addTav(animateBehavior, "50000", "ppt_x+-0.5000*(ppt_x*-1.0000+(1-ppt_y)*-0.0000)");
                    addTav(animateBehavior, "55000", "ppt_x+-0.5500*(ppt_x*-0.9511+(1-ppt_y)*-0.3090)");
                    addTav(animateBehavior, "60000", "ppt_x+-0.6000*(ppt_x*-0.8090+(1-ppt_y)*-0.5878)");
                    addTav(animateBehavior, "65000", "ppt_x+-0.6500*(ppt_x*-0.5878+(1-ppt_y)*-0.8090)");
                    addTav(animateBehavior, "70000", "ppt_x+-0.7000*(ppt_x*-0.3090+(1-ppt_y)*-0.9511)");
                    addTav(animateBehavior, "75000", "ppt_x+-0.7500*(ppt_x*0.0000+(1-ppt_y)*-1.0000)");
                    addTav(animateBehavior, "80000", "ppt_x+-0.8000*(ppt_x*0.3090+(1-ppt_y)*-0.9511)");
                    addTav(animateBehavior, "85000", "ppt_x+-0.8500*(ppt_x*0.5878+(1-ppt_y)*-0.8090)");
                    addTav(animateBehavior, "90000", "ppt_x+-0.9000*(ppt_x*0.8090+(1-ppt_y)*-0.5878)");
                    addTav(animateBehavior, "95000", "ppt_x+-0.9500*(ppt_x*0.9511+(1-ppt_y)*-0.3090)");
                    // This evaluates to ppt_x - ppt_x, which is 0, so the x value ends at 0 rather
                    // than back at ppt_x.
                    finalVal = "ppt_x+-1.0000*(ppt_x*1.0000+(1-ppt_y)*0.0000)";
                } else {
                    if (dyt != 4) {
                        return;
                    }
                    // This branch uses the same angle steps as subtype 3, but the sin and cos
                    // weights are swapped and the terms are subtracted. It is the y counterpart of
                    // the rotating offset.
                    addTav(animateBehavior, "0", "ppt_y");
                    addTav(animateBehavior, "5000", "ppt_y+-0.0500*(ppt_x*0.3090-(1-ppt_y)*0.9511)");
                    addTav(animateBehavior, "10000", "ppt_y+-0.1000*(ppt_x*0.5878-(1-ppt_y)*0.8090)");
                    addTav(animateBehavior, "15000", "ppt_y+-0.1500*(ppt_x*0.8090-(1-ppt_y)*0.5878)");
                    addTav(animateBehavior, "20000", "ppt_y+-0.2000*(ppt_x*0.9511-(1-ppt_y)*0.3090)");
                    addTav(animateBehavior, "25000", "ppt_y+-0.2500*(ppt_x*1.0000-(1-ppt_y)*-0.0000)");
                    addTav(animateBehavior, "30000", "ppt_y+-0.3000*(ppt_x*0.9511-(1-ppt_y)*-0.3090)");
                    addTav(animateBehavior, "35000", "ppt_y+-0.3500*(ppt_x*0.8090-(1-ppt_y)*-0.5878)");
                    addTav(animateBehavior, "40000", "ppt_y+-0.4000*(ppt_x*0.5878-(1-ppt_y)*-0.8090)");
                    addTav(animateBehavior, "45000", "ppt_y+-0.4500*(ppt_x*0.3090-(1-ppt_y)*-0.9511)");
                    addTav(animateBehavior, "50000", "ppt_y+-0.5000*(ppt_x*-0.0000-(1-ppt_y)*-1.0000)");
                    addTav(animateBehavior, "55000", "ppt_y+-0.5500*(ppt_x*-0.3090-(1-ppt_y)*-0.9511)");
                    addTav(animateBehavior, "60000", "ppt_y+-0.6000*(ppt_x*-0.5878-(1-ppt_y)*-0.8090)");
                    addTav(animateBehavior, "65000", "ppt_y+-0.6500*(ppt_x*-0.8090-(1-ppt_y)*-0.5878)");
                    addTav(animateBehavior, "70000", "ppt_y+-0.7000*(ppt_x*-0.9511-(1-ppt_y)*-0.3090)");
                    addTav(animateBehavior, "75000", "ppt_y+-0.7500*(ppt_x*-1.0000-(1-ppt_y)*0.0000)");
                    addTav(animateBehavior, "80000", "ppt_y+-0.8000*(ppt_x*-0.9511-(1-ppt_y)*0.3090)");
                    addTav(animateBehavior, "85000", "ppt_y+-0.8500*(ppt_x*-0.8090-(1-ppt_y)*0.5878)");
                    addTav(animateBehavior, "90000", "ppt_y+-0.9000*(ppt_x*-0.5878-(1-ppt_y)*0.8090)");
                    addTav(animateBehavior, "95000", "ppt_y+-0.9500*(ppt_x*-0.3090-(1-ppt_y)*0.9511)");
                    // This evaluates to ppt_y + (1 - ppt_y), which is 1, so the y value ends at 1.
                    finalVal = "ppt_y+-1.0000*(ppt_x*0.0000-(1-ppt_y)*1.0000)";
                }
                addTav(animateBehavior, "100000", finalVal);
                return;
            }
            if (dxt != 49) {
                return;
            }
            if (dyt == 0) {
                // This is a cosine of the width with an 80000 period. The factors are cos 22.5°,
                // 45° and 67.5° (0.92, 0.71 and 0.38), and a 5000 step is 22.5°. For example,
                // 40000 is 180°, which gives -ppt_w, and 80000 is 360°, which gives ppt_w again.
                addTav(animateBehavior, "0", "ppt_w");
                addTav(animateBehavior, "5000", "0.92*ppt_w");
                addTav(animateBehavior, "10000", "0.71*ppt_w");
                addTav(animateBehavior, "15000", "0.38*ppt_w");
                // The keys whose value is a plain 0 go through addTimeValue rather than addTav.
                // The 20000 and 60000 zero crossings keep that split.
                addTimeValue(animateBehavior, "20000", "0");
                addTav(animateBehavior, "25000", "-0.38*ppt_w");
                addTav(animateBehavior, "30000", "-0.71*ppt_w");
                addTav(animateBehavior, "35000", "-0.92*ppt_w");
                addTav(animateBehavior, "40000", "-ppt_w");
                addTav(animateBehavior, "45000", "-0.92*ppt_w");
                addTav(animateBehavior, "50000", "-0.71*ppt_w");
                addTav(animateBehavior, "55000", "-0.38*ppt_w");
                addTimeValue(animateBehavior, "60000", "0");
                addTav(animateBehavior, "65000", "0.38*ppt_w");
                addTav(animateBehavior, "70000", "0.71*ppt_w");
                addTav(animateBehavior, "75000", "0.92*ppt_w");
                addTav(animateBehavior, "80000", "ppt_w");
                addTav(animateBehavior, "85000", "0.92*ppt_w");
                addTav(animateBehavior, "90000", "0.71*ppt_w");
                addTav(animateBehavior, "95000", "0.38*ppt_w");
            } else {
                if (dyt != 1) {
                    return;
                }
                // This is the same cosine table as subtype 0, driven by ppt_h instead of ppt_w.
                // Keep the two tables in step.
                addTav(animateBehavior, "0", "ppt_h");
                addTav(animateBehavior, "5000", "0.92*ppt_h");
                addTav(animateBehavior, "10000", "0.71*ppt_h");
                addTav(animateBehavior, "15000", "0.38*ppt_h");
                addTimeValue(animateBehavior, "20000", "0");
                addTav(animateBehavior, "25000", "-0.38*ppt_h");
                addTav(animateBehavior, "30000", "-0.71*ppt_h");
                addTav(animateBehavior, "35000", "-0.92*ppt_h");
                addTav(animateBehavior, "40000", "-ppt_h");
                addTav(animateBehavior, "45000", "-0.92*ppt_h");
                addTav(animateBehavior, "50000", "-0.71*ppt_h");
                addTav(animateBehavior, "55000", "-0.38*ppt_h");
                addTimeValue(animateBehavior, "60000", "0");
                addTav(animateBehavior, "65000", "0.38*ppt_h");
                addTav(animateBehavior, "70000", "0.71*ppt_h");
                addTav(animateBehavior, "75000", "0.92*ppt_h");
                addTav(animateBehavior, "80000", "ppt_h");
                addTav(animateBehavior, "85000", "0.92*ppt_h");
                addTav(animateBehavior, "90000", "0.71*ppt_h");
                addTav(animateBehavior, "95000", "0.38*ppt_h");
            }
        } else {
            // Type 20 writes the same width cosine as type 49 subtype 0. A change to one table
            // should be copied to the other.
            addTav(animateBehavior, "0", "ppt_w");
            addTav(animateBehavior, "5000", "0.92*ppt_w");
            addTav(animateBehavior, "10000", "0.71*ppt_w");
            addTav(animateBehavior, "15000", "0.38*ppt_w");
            addTimeValue(animateBehavior, "20000", "0");
            addTav(animateBehavior, "25000", "-0.38*ppt_w");
            addTav(animateBehavior, "30000", "-0.71*ppt_w");
            addTav(animateBehavior, "35000", "-0.92*ppt_w");
            addTav(animateBehavior, "40000", "-ppt_w");
            addTav(animateBehavior, "45000", "-0.92*ppt_w");
            addTav(animateBehavior, "50000", "-0.71*ppt_w");
            addTav(animateBehavior, "55000", "-0.38*ppt_w");
            addTimeValue(animateBehavior, "60000", "0");
            addTav(animateBehavior, "65000", "0.38*ppt_w");
            addTav(animateBehavior, "70000", "0.71*ppt_w");
            addTav(animateBehavior, "75000", "0.92*ppt_w");
            addTav(animateBehavior, "80000", "ppt_w");
            addTav(animateBehavior, "85000", "0.92*ppt_w");
            addTav(animateBehavior, "90000", "0.71*ppt_w");
            addTav(animateBehavior, "95000", "0.38*ppt_w");
        }
        // Only the type 20 branch and the type 49 subtype 0 and 1 branches reach this line. Every
        // other branch writes its own 100000 key and returns, or returns having written nothing.
        // Here the 95000 value of 0.38 falls to 0 at the end.
        addTimeValue(animateBehavior, "100000", "0");
    }
}
