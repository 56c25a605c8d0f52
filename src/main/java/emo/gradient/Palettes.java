/*
 * Holds two fixed series of gradient presets, 24 primary and 28 secondary. Each preset is a pair
 * of static arrays: stop entries built by ConstantPool.colorFromRgb from three integer components,
 * and a float fraction array with exactly one element fewer. loadPrimaryPalette and
 * loadSecondaryPalette map a 1-based preset number to one pair through a switch. They append the
 * entries to the caller's list, record them in the shared currentStops field and return the
 * fractions. An unmatched number yields null and adds nothing, and the static arrays are handed
 * out directly rather than copied.
 */
package emo.gradient;

import emo.commonkit.ConstantPool;

import com.android.a.a.g;

import java.util.ArrayList;

public class Palettes {

    /**
     * Set by every call of either loader, to the array just chosen or to null when the number
     * matched no preset. It holds the static preset array itself, not a copy.
     */
    private static com.android.a.a.g[] currentStops; //当前选用的色标

	/** 第1个预设 */
	final static com.android.a.a.g[] primaryColors1 = new com.android.a.a.g[] { ConstantPool.colorFromRgb(0, 0, 130), ConstantPool.colorFromRgb(102, 0, 143), ConstantPool.colorFromRgb(186, 0, 102), ConstantPool.colorFromRgb(255, 0, 0), ConstantPool.colorFromRgb(255, 130, 0) };
	/**
	 * Every preset in this class has one fraction fewer than it has entries; here that is 5
	 * entries and 4 fractions. Literals such as 0.30000305f sit within a few millionths of round
	 * values, and these four add to about 1.0.
	 */
	final static float[] primaryFractions1 = new float[] {0.30000305f, 0.34999084f, 0.25f, 0.1000061f };
	/** 第2个预设 */
	final static com.android.a.a.g[] primaryColors2 = new com.android.a.a.g[] { ConstantPool.colorFromRgb(0, 0, 0), ConstantPool.colorFromRgb(0, 0, 64), ConstantPool.colorFromRgb(64, 0, 64), ConstantPool.colorFromRgb(143, 0, 64), ConstantPool.colorFromRgb(242, 115, 0), ConstantPool.colorFromRgb(255, 191, 0) };
	/**
	 * Six entries and five fractions; 0.2 + 0.3 + 0.25 + 0.15 + 0.1 comes to about 1.0, the same
	 * total most presets here reach.
	 */
	final static float[] primaryFractions2 = new float[] {0.19999695f, 0.30000305f, 0.25f, 0.1499939f, 0.1000061f };
	/** 第3个预设 */
	final static com.android.a.a.g[] primaryColors3 = new com.android.a.a.g[] { ConstantPool.colorFromRgb(0, 0, 0), ConstantPool.colorFromRgb(10, 18, 140), ConstantPool.colorFromRgb(24, 28, 199), ConstantPool.colorFromRgb(112, 5, 212), ConstantPool.colorFromRgb(140, 61, 145) };
	/**
	 * Five entries and four fractions: 0.4 + 0.3 + 0.18 + 0.12 is about 1.0.
	 */
	final static float[] primaryFractions3 = new float[] {0.3999939f, 0.30000305f, 0.18000793f, 0.11999512f };
	/** 第4个预设 */
	final static com.android.a.a.g[] primaryColors4 = new com.android.a.a.g[] { ConstantPool.colorFromRgb(94, 158, 255), ConstantPool.colorFromRgb(133, 194, 255), ConstantPool.colorFromRgb(196, 214, 232), ConstantPool.colorFromRgb(255, 235, 250) };
	/**
	 * Four entries and three fractions; the second fraction repeats the first exactly.
	 */
	final static float[] primaryFractions4 = new float[] {0.3999939f, 0.3999939f, 0.30000305f };
	/** 第5个预设 */
	final static com.android.a.a.g[] primaryColors5 = new com.android.a.a.g[] { ConstantPool.colorFromRgb(220, 235, 245), ConstantPool.colorFromRgb(131, 167, 195), ConstantPool.colorFromRgb(118, 143, 185), ConstantPool.colorFromRgb(131, 167, 195), ConstantPool.colorFromRgb(255, 255, 255), ConstantPool.colorFromRgb(156, 101, 99), ConstantPool.colorFromRgb(128, 48, 45), ConstantPool.colorFromRgb(192, 82, 78), ConstantPool.colorFromRgb(235, 218, 212), ConstantPool.colorFromRgb(85, 38, 28) };
	/**
	 * Ten entries and nine fractions. The second and fourth entries are the same triple (131, 167,
	 * 195), so that value is appended twice to the caller's list.
	 */
	final static float[] primaryFractions5 = new float[] {0.08000183f, 0.05000305f, 0.08000183f, 0.30999756f, 0.039993286f, 0.020004272f, 0.13000488f, 0.22999573f, 0.05999756f };
	/** 第6个预设 */
	final static com.android.a.a.g[] primaryColors6 = new com.android.a.a.g[] { ConstantPool.colorFromRgb(252, 159, 203), ConstantPool.colorFromRgb(248, 176, 73), ConstantPool.colorFromRgb(248, 176, 73), ConstantPool.colorFromRgb(254, 231, 242), ConstantPool.colorFromRgb(249, 82, 160), ConstantPool.colorFromRgb(197, 8, 73), ConstantPool.colorFromRgb(180, 62, 133), ConstantPool.colorFromRgb(248, 176, 73) };
	/**
	 * Eight entries and seven fractions; the second, third and last entries share (248, 176, 73).
	 * Presets 19 and 22 repeat this exact fraction sequence in their own arrays, so editing one of
	 * the three does not change the others.
	 */
	final static float[] primaryFractions6 = new float[] {0.13000488f, 0.08000183f, 0.41999817f, 0.039993286f, 0.020004272f, 0.13000488f, 0.17999268f };
	/** 第7个预设 */
	final static com.android.a.a.g[] primaryColors7 = new com.android.a.a.g[] { ConstantPool.colorFromRgb(3, 212, 168), ConstantPool.colorFromRgb(33, 214, 224), ConstantPool.colorFromRgb(0, 135, 230), ConstantPool.colorFromRgb(0, 92, 191) };
	/**
	 * Four entries with fractions 0.25, 0.5 and 0.25, all exact in float.
	 */
	final static float[] primaryFractions7 = new float[] {0.25f, 0.5f, 0.25f };
	/** 第8个预设 */
	final static com.android.a.a.g[] primaryColors8 = new com.android.a.a.g[] { ConstantPool.colorFromRgb(204, 204, 255), ConstantPool.colorFromRgb(153, 204, 255), ConstantPool.colorFromRgb(153, 102, 255), ConstantPool.colorFromRgb(204, 153, 255), ConstantPool.colorFromRgb(153, 204, 255), ConstantPool.colorFromRgb(204, 204, 255) };
	/**
	 * Six entries mirrored at the ends: the first equals the last and the second equals the fifth.
	 * The five fractions add to about 1.0.
	 */
	final static float[] primaryFractions8 = new float[] {0.17999268f, 0.18000793f, 0.25f, 0.21000671f, 0.17999268f };
	/** 第9个预设 */
	final static com.android.a.a.g[] primaryColors9 = new com.android.a.a.g[] { ConstantPool.colorFromRgb(255, 242, 0), ConstantPool.colorFromRgb(255, 122, 0), ConstantPool.colorFromRgb(255, 3, 0), ConstantPool.colorFromRgb(77, 8, 8) };
	/**
	 * Four entries and three fractions: 0.45 + 0.25 + 0.3 is about 1.0.
	 */
	final static float[] primaryFractions9 = new float[] {0.44999695f, 0.25f, 0.30000305f };
	/** 第10个预设 */
	final static com.android.a.a.g[] primaryColors10 = new com.android.a.a.g[] { ConstantPool.colorFromRgb(132, 136, 196), ConstantPool.colorFromRgb(212, 222, 255), ConstantPool.colorFromRgb(212, 222, 255), ConstantPool.colorFromRgb(150, 171, 148) };
	/**
	 * The two middle entries are identical (212, 222, 255); there are three fractions for four
	 * entries.
	 */
	final static float[] primaryFractions10 = new float[] {0.5299988f, 0.30000305f, 0.16999817f };
	/** 第11个预设 */
	final static com.android.a.a.g[] primaryColors11 = new com.android.a.a.g[] { ConstantPool.colorFromRgb(221, 235, 207), ConstantPool.colorFromRgb(156, 184, 110), ConstantPool.colorFromRgb(21, 107, 19) };
	/**
	 * Smallest primary preset: three entries and two equal halves.
	 */
	final static float[] primaryFractions11 = new float[] {0.5f, 0.5f };
	/** 第12个预设 */
	final static com.android.a.a.g[] primaryColors12 = new com.android.a.a.g[] { ConstantPool.colorFromRgb(51, 153, 255), ConstantPool.colorFromRgb(0, 204, 204), ConstantPool.colorFromRgb(153, 153, 255), ConstantPool.colorFromRgb(46, 103, 146), ConstantPool.colorFromRgb(51, 51, 204), ConstantPool.colorFromRgb(17, 112, 255), ConstantPool.colorFromRgb(0, 102, 153) };
	/**
	 * Seven entries and six fractions summing to about 1.0.
	 */
	final static float[] primaryFractions12 = new float[] {0.15997314f, 0.3102417f, 0.13000488f, 0.11000061f, 0.099990845f, 0.19000244f };
	/** 第13个预设 */
	final static com.android.a.a.g[] primaryColors13 = new com.android.a.a.g[] { ConstantPool.colorFromRgb(251, 234, 199), ConstantPool.colorFromRgb(254, 231, 242), ConstantPool.colorFromRgb(255, 204, 143), ConstantPool.colorFromRgb(235, 162, 121), ConstantPool.colorFromRgb(255, 204, 143), ConstantPool.colorFromRgb(254, 213, 242) };
	/**
	 * Six entries and five fractions written as short decimals; the third and fifth entries are
	 * both (255, 204, 143).
	 */
	final static float[] primaryFractions13 = new float[] {0.2f, 0.15f, 0.25f, 0.2f, 0.2f };
	/** 第14个预设 */
	final static com.android.a.a.g[] primaryColors14 = new com.android.a.a.g[] { ConstantPool.colorFromRgb(255, 239, 209), ConstantPool.colorFromRgb(240, 235, 213), ConstantPool.colorFromRgb(209, 195, 159) };
	/**
	 * Three entries split about 0.65 and 0.35.
	 */
	final static float[] primaryFractions14 = new float[] {0.6499939f, 0.3500061f };
	/** 第15个预设 */
	final static com.android.a.a.g[] primaryColors15 = new com.android.a.a.g[] { ConstantPool.colorFromRgb(214, 177, 108), ConstantPool.colorFromRgb(212, 158, 108), ConstantPool.colorFromRgb(166, 85, 40), ConstantPool.colorFromRgb(102, 48, 18) };
	/**
	 * Four entries; the fractions are 0.3, 0.4 and 0.3 to within float rounding.
	 */
	final static float[] primaryFractions15 = new float[] {0.30000305f, 0.3999939f, 0.30000305f };
	/** 第16个预设 */
	final static com.android.a.a.g[] primaryColors16 = new com.android.a.a.g[] { ConstantPool.colorFromRgb(166, 3, 171), ConstantPool.colorFromRgb(8, 25, 251), ConstantPool.colorFromRgb(26, 141, 72), ConstantPool.colorFromRgb(255, 255, 0), ConstantPool.colorFromRgb(238, 63, 23), ConstantPool.colorFromRgb(232, 23, 102), ConstantPool.colorFromRgb(166, 3, 171) };
	/**
	 * Seven entries whose first and last are both (166, 3, 171), with six fractions.
	 */
	final static float[] primaryFractions16 = new float[] {0.21000671f, 0.13999939f, 0.16999817f, 0.20999146f, 0.15000916f, 0.11999512f };
	/** 第17个预设 */
	final static com.android.a.a.g[] primaryColors17 = new com.android.a.a.g[] { ConstantPool.colorFromRgb(255, 51, 153), ConstantPool.colorFromRgb(255, 102, 51), ConstantPool.colorFromRgb(255, 255, 0), ConstantPool.colorFromRgb(1, 167, 143), ConstantPool.colorFromRgb(51, 102, 255) };
	/**
	 * Five distinct entries and four equal quarters of 0.25 each.
	 */
	final static float[] primaryFractions17 = new float[] {0.25f, 0.25f, 0.25f, 0.25f };
	/** 第18个预设 */
	final static com.android.a.a.g[] primaryColors18 = new com.android.a.a.g[] { ConstantPool.colorFromRgb(230, 220, 172), ConstantPool.colorFromRgb(230, 215, 138), ConstantPool.colorFromRgb(199, 172, 76), ConstantPool.colorFromRgb(230, 215, 138), ConstantPool.colorFromRgb(199, 172, 76), ConstantPool.colorFromRgb(230, 220, 172) };
	/**
	 * Six entries: the first equals the last, the second equals the fourth and the third equals
	 * the fifth. There are five fractions.
	 */
	final static float[] primaryFractions18 = new float[] {0.11999512f, 0.18000793f, 0.1499939f, 0.32000732f, 0.22999573f };
	/** 第19个预设 */
	final static com.android.a.a.g[] primaryColors19 = new com.android.a.a.g[] { ConstantPool.colorFromRgb(251, 228, 174), ConstantPool.colorFromRgb(189, 146, 42), ConstantPool.colorFromRgb(189, 146, 42), ConstantPool.colorFromRgb(251, 228, 174), ConstantPool.colorFromRgb(189, 146, 42), ConstantPool.colorFromRgb(131, 94, 23), ConstantPool.colorFromRgb(162, 137, 73), ConstantPool.colorFromRgb(250, 227, 183) };
	/**
	 * Same fraction values as presets 6 and 22, held in a separate array.
	 */
	final static float[] primaryFractions19 = new float[] {0.13000488f, 0.08000183f, 0.41999817f, 0.039993286f, 0.020004272f, 0.13000488f, 0.17999268f };
	/** 第20个预设 */
	final static com.android.a.a.g[] primaryColors20 = new com.android.a.a.g[] { ConstantPool.colorFromRgb(130, 86, 0), ConstantPool.colorFromRgb(255, 168, 0), ConstantPool.colorFromRgb(130, 86, 0), ConstantPool.colorFromRgb(255, 168, 0), ConstantPool.colorFromRgb(130, 86, 0), ConstantPool.colorFromRgb(255, 168, 0), ConstantPool.colorFromRgb(130, 86, 0), ConstantPool.colorFromRgb(255, 168, 0) };
	/**
	 * Eight entries alternating (130, 86, 0) and (255, 168, 0). The seven fractions match preset
	 * 24's, again in a separate array.
	 */
	final static float[] primaryFractions20 = new float[] {0.13000488f, 0.1499939f, 0.1499939f, 0.15000916f, 0.13999939f, 0.1499939f, 0.13000488f };
	/** 第21个预设 */
	final static com.android.a.a.g[] primaryColors21 = new com.android.a.a.g[] { ConstantPool.colorFromRgb(255, 255, 255), ConstantPool.colorFromRgb(31, 31, 31), ConstantPool.colorFromRgb(255, 255, 255), ConstantPool.colorFromRgb(99, 99, 99), ConstantPool.colorFromRgb(207, 207, 207), ConstantPool.colorFromRgb(207, 207, 207), ConstantPool.colorFromRgb(31, 31, 31), ConstantPool.colorFromRgb(255, 255, 255), ConstantPool.colorFromRgb(127, 127, 127) };
	/**
	 * Nine entries and eight fractions summing to about 1.0; the second and seventh fractions are
	 * only about 0.02 and 0.03.
	 */
	final static float[] primaryFractions21 = new float[] {0.15997314f, 0.019989014f, 0.2400055f, 0.11000061f, 0.13000488f, 0.099990845f, 0.02999878f, 0.21000671f };
	/** 第22个预设 */
	final static com.android.a.a.g[] primaryColors22 = new com.android.a.a.g[] { ConstantPool.colorFromRgb(203, 203, 203), ConstantPool.colorFromRgb(95, 95, 95), ConstantPool.colorFromRgb(95, 95, 95), ConstantPool.colorFromRgb(255, 255, 255), ConstantPool.colorFromRgb(178, 178, 178), ConstantPool.colorFromRgb(41, 41, 41), ConstantPool.colorFromRgb(119, 119, 119), ConstantPool.colorFromRgb(234, 234, 234) };
	/**
	 * Eight entries; the fractions again equal those of presets 6 and 19.
	 */
	final static float[] primaryFractions22 = new float[] {0.13000488f, 0.08000183f, 0.41999817f, 0.039993286f, 0.020004272f, 0.13000488f, 0.17999268f };
	/** 第23个预设 */
	final static com.android.a.a.g[] primaryColors23 = new com.android.a.a.g[] { ConstantPool.colorFromRgb(255, 255, 255), ConstantPool.colorFromRgb(230, 230, 230), ConstantPool.colorFromRgb(125, 132, 150), ConstantPool.colorFromRgb(230, 230, 230), ConstantPool.colorFromRgb(125, 132, 150), ConstantPool.colorFromRgb(230, 230, 230) };
	/**
	 * Six entries: the second, fourth and sixth are all (230, 230, 230), and the third and fifth
	 * are both (125, 132, 150). There are five fractions.
	 */
	final static float[] primaryFractions23 = new float[] {0.070007324f, 0.25f, 0.1499939f, 0.38000488f, 0.1499939f };
	/** 第24个预设 */
	final static com.android.a.a.g[] primaryColors24 = new com.android.a.a.g[] { ConstantPool.colorFromRgb(0, 0, 130), ConstantPool.colorFromRgb(0, 71, 255), ConstantPool.colorFromRgb(0, 0, 130), ConstantPool.colorFromRgb(0, 71, 255), ConstantPool.colorFromRgb(0, 0, 130), ConstantPool.colorFromRgb(0, 71, 255), ConstantPool.colorFromRgb(0, 0, 130), ConstantPool.colorFromRgb(0, 71, 255) };
	/**
	 * Eight entries alternating (0, 0, 130) and (0, 71, 255), with the same fraction values as
	 * preset 20.
	 */
	final static float[] primaryFractions24 = new float[] {0.13000488f, 0.1499939f, 0.1499939f, 0.15000916f, 0.13999939f, 0.1499939f, 0.13000488f };
	
	/** 第二个系列-第1个预设 */
	final static com.android.a.a.g[] secondaryColors1 = new com.android.a.a.g[] { ConstantPool.colorFromRgb(255, 120, 189), ConstantPool.colorFromRgb(238, 155, 160), ConstantPool.colorFromRgb(73, 87, 120), ConstantPool.colorFromRgb(254, 101, 0), ConstantPool.colorFromRgb(117, 197, 240), ConstantPool.colorFromRgb(185, 0, 84) };
	/**
	 * The second series writes its fractions as two- or three-decimal literals. Here there are six
	 * entries and five fractions adding to about 1.0.
	 */
	final static float[] secondaryFractions1 = new float[] {0.07f, 0.24f, 0.19f, 0.3f, 0.2f};	
	/** 第二个系列-第2个预设 */
	final static com.android.a.a.g[] secondaryColors2 = new com.android.a.a.g[] { ConstantPool.colorFromRgb(222, 63, 111), ConstantPool.colorFromRgb(255, 251, 157), ConstantPool.colorFromRgb(124, 197, 161), ConstantPool.colorFromRgb(184, 81, 144), ConstantPool.colorFromRgb(231, 120, 69) };
	/**
	 * Five entries and four fractions: 0.25 + 0.28 + 0.27 + 0.2 is about 1.0.
	 */
	final static float[] secondaryFractions2 = new float[] {0.25f, 0.28f, 0.27f, 0.2f };
	/** 第二个系列-第3个预设 */
	final static com.android.a.a.g[] secondaryColors3 = new com.android.a.a.g[] { ConstantPool.colorFromRgb(231, 121, 25), ConstantPool.colorFromRgb(195, 195, 195), ConstantPool.colorFromRgb(155, 163, 183), ConstantPool.colorFromRgb(186, 113, 164), ConstantPool.colorFromRgb(248, 196, 0) };
	/**
	 * Five entries and four fractions.
	 */
	final static float[] secondaryFractions3 = new float[] {0.23f, 0.27f, 0.25f, 0.25f };
	/** 第二个系列-第4个预设 */
	final static com.android.a.a.g[] secondaryColors4 = new com.android.a.a.g[] { ConstantPool.colorFromRgb(109, 91, 158), ConstantPool.colorFromRgb(231, 121, 25), ConstantPool.colorFromRgb(41, 22, 111) };
	/**
	 * Three entries split 0.6 and 0.4; loadSecondaryPalette(4, list) adds these three and returns
	 * this array.
	 */
	final static float[] secondaryFractions4 = new float[] {0.6f, 0.4f };
	/** 第二个系列-第5个预设 */
	final static com.android.a.a.g[] secondaryColors5 = new com.android.a.a.g[] { ConstantPool.colorFromRgb(255, 245, 0), ConstantPool.colorFromRgb(163, 71, 42), ConstantPool.colorFromRgb(128, 193, 52), ConstantPool.colorFromRgb(246, 212, 88), ConstantPool.colorFromRgb(142, 133, 183) };
	/**
	 * Five entries and four fractions; the last fraction, 0.38, is the largest.
	 */
	final static float[] secondaryFractions5 = new float[] {0.28f, 0.17f, 0.17f, 0.38f };
	/** 第二个系列-第6个预设 */
	final static com.android.a.a.g[] secondaryColors6 = new com.android.a.a.g[] { ConstantPool.colorFromRgb(0, 146, 64), ConstantPool.colorFromRgb(0, 165, 61), ConstantPool.colorFromRgb(0, 123, 102), ConstantPool.colorFromRgb(0, 81, 53) };
	/**
	 * Four entries with three fractions: 0.32, 0.34 and 0.34.
	 */
	final static float[] secondaryFractions6 = new float[] {0.32f, 0.34f, 0.34f };
	/** 第二个系列-第7个预设 */
	final static com.android.a.a.g[] secondaryColors7 = new com.android.a.a.g[] { ConstantPool.colorFromRgb(223, 223, 223), ConstantPool.colorFromRgb(153, 176, 191), ConstantPool.colorFromRgb(66, 147, 159) };
	/**
	 * Three entries and two halves.
	 */
	final static float[] secondaryFractions7 = new float[] {0.5f, 0.5f };
	/** 第二个系列-第8个预设 */
	final static com.android.a.a.g[] secondaryColors8 = new com.android.a.a.g[] { ConstantPool.colorFromRgb(117, 197, 240), ConstantPool.colorFromRgb(10, 64, 138), ConstantPool.colorFromRgb(0, 76, 146), ConstantPool.colorFromRgb(0, 124, 195), ConstantPool.colorFromRgb(0, 76, 146), ConstantPool.colorFromRgb(117, 197, 240) };
	/**
	 * Six entries: the first equals the last (117, 197, 240) and the third equals the fifth (0,
	 * 76, 146). There are five fractions.
	 */
	final static float[] secondaryFractions8 = new float[] {0.25f, 0.25f, 0.25f, 0.13f, 0.12f };
	/** 第二个系列-第9个预设 */
	final static com.android.a.a.g[] secondaryColors9 = new com.android.a.a.g[] { ConstantPool.colorFromRgb(219, 33, 77), ConstantPool.colorFromRgb(219, 33, 77), ConstantPool.colorFromRgb(255, 245, 0), ConstantPool.colorFromRgb(255, 245, 0), ConstantPool.colorFromRgb(219, 33, 77), ConstantPool.colorFromRgb(219, 33, 77), ConstantPool.colorFromRgb(255, 245, 0), ConstantPool.colorFromRgb(219, 33, 77), ConstantPool.colorFromRgb(219, 33, 77) };
	/**
	 * Nine entries built from only two triples, (219, 33, 77) and (255, 245, 0), with equal
	 * neighbours such as the first two. There are eight fractions.
	 */
	final static float[] secondaryFractions9 = new float[] {0.25f, 0.02f, 0.03f, 0.03f, 0.38f, 0.04f, 0.03f, 0.22f };
	/** 第二个系列-第10个预设 */
	final static com.android.a.a.g[] secondaryColors10 = new com.android.a.a.g[] { ConstantPool.colorFromRgb(195, 195, 195), ConstantPool.colorFromRgb(195, 195, 195), ConstantPool.colorFromRgb(170, 169, 169), ConstantPool.colorFromRgb(255, 255, 255), ConstantPool.colorFromRgb(170, 169, 169), ConstantPool.colorFromRgb(255, 255, 255), ConstantPool.colorFromRgb(255, 255, 255), ConstantPool.colorFromRgb(195, 195, 195) };
	/**
	 * Eight entries, of which the first two and the last are all (195, 195, 195); there are seven
	 * fractions.
	 */
	final static float[] secondaryFractions10 = new float[] {0.15f, 0.16f, 0.12f, 0.14f, 0.07f, 0.11f, 0.25f };
	/** 第二个系列-第11个预设 */
	final static com.android.a.a.g[] secondaryColors11 = new com.android.a.a.g[] { ConstantPool.colorFromRgb(255, 245, 0), ConstantPool.colorFromRgb(192, 176, 34), ConstantPool.colorFromRgb(245, 235, 81), ConstantPool.colorFromRgb(246, 212, 88), ConstantPool.colorFromRgb(255, 245, 0) };
	/**
	 * The first and last entries are both (255, 245, 0); there are four fractions for five
	 * entries.
	 */
	final static float[] secondaryFractions11 = new float[] {0.225f, 0.275f, 0.33f, 0.17f };
	/** 第二个系列-第12个预设 */
	final static com.android.a.a.g[] secondaryColors12 = new com.android.a.a.g[] { ConstantPool.colorFromRgb(219, 33, 77), ConstantPool.colorFromRgb(221, 127, 44), ConstantPool.colorFromRgb(225, 245, 0), ConstantPool.colorFromRgb(0, 161, 59), ConstantPool.colorFromRgb(26, 172, 140), ConstantPool.colorFromRgb(54, 178, 198), ConstantPool.colorFromRgb(117, 107, 164) };
	/**
	 * Seven distinct entries with six fractions of roughly one sixth each.
	 */
	final static float[] secondaryFractions12 = new float[] {0.14f, 0.18f, 0.18f, 0.17f, 0.16f, 0.17f };
	/** 第二个系列-第13个预设 */
	final static com.android.a.a.g[] secondaryColors13 = new com.android.a.a.g[] { ConstantPool.colorFromRgb(117, 197, 240), ConstantPool.colorFromRgb(168, 211, 153), ConstantPool.colorFromRgb(124, 197, 161), ConstantPool.colorFromRgb(145, 197, 230), ConstantPool.colorFromRgb(185, 221, 200), ConstantPool.colorFromRgb(62, 115, 172) };
	/**
	 * Six entries; the last three fractions are each 0.25.
	 */
	final static float[] secondaryFractions13 = new float[] {0.13f, 0.12f, 0.25f, 0.25f, 0.25f};
	/** 第二个系列-第14个预设 */
	final static com.android.a.a.g[] secondaryColors14 = new com.android.a.a.g[] { ConstantPool.colorFromRgb(90, 53, 48), ConstantPool.colorFromRgb(141, 93, 70), ConstantPool.colorFromRgb(115, 64, 49), ConstantPool.colorFromRgb(189, 132, 105), ConstantPool.colorFromRgb(135, 78, 54) };
	/**
	 * Five entries and four fractions: 0.2 + 0.33 + 0.35 + 0.12 is about 1.0.
	 */
	final static float[] secondaryFractions14 = new float[] {0.2f, 0.33f, 0.35f, 0.12f};
	/** 第二个系列-第15个预设 */
	final static com.android.a.a.g[] secondaryColors15 = new com.android.a.a.g[] { ConstantPool.colorFromRgb(151, 73, 43), ConstantPool.colorFromRgb(151, 73, 43), ConstantPool.colorFromRgb(201, 140, 107), ConstantPool.colorFromRgb(151, 73, 43), ConstantPool.colorFromRgb(151, 73, 43), ConstantPool.colorFromRgb(183, 104, 62), ConstantPool.colorFromRgb(151, 73, 43), ConstantPool.colorFromRgb(151, 73, 43), ConstantPool.colorFromRgb(188, 131, 92), ConstantPool.colorFromRgb(151, 73, 43), ConstantPool.colorFromRgb(151, 73, 43) };
	/**
	 * Largest preset in either series: eleven entries, eight of them (151, 73, 43), and ten
	 * fractions.
	 */
	final static float[] secondaryFractions15 = new float[] {0.19f, 0.04f, 0.04f, 0.1f, 0.02f, 0.09f, 0.07f, 0.03f, 0.07f, 0.35f};
	/** 第二个系列-第16个预设 */
	final static com.android.a.a.g[] secondaryColors16 = new com.android.a.a.g[] { ConstantPool.colorFromRgb(12, 12, 14), ConstantPool.colorFromRgb(0, 147, 221), ConstantPool.colorFromRgb(12, 14, 16), ConstantPool.colorFromRgb(12, 12, 14), ConstantPool.colorFromRgb(0, 124, 195), ConstantPool.colorFromRgb(117, 197, 240), ConstantPool.colorFromRgb(12, 12, 14), ConstantPool.colorFromRgb(12, 12, 14) };
	/**
	 * Eight entries, of which the first, fourth, seventh and eighth are (12, 12, 14); there are
	 * seven fractions.
	 */
	final static float[] secondaryFractions16 = new float[] {0.14f, 0.11f, 0.21f, 0.14f, 0.09f, 0.22f, 0.09f};
	/** 第二个系列-第17个预设 */
	final static com.android.a.a.g[] secondaryColors17 = new com.android.a.a.g[] { ConstantPool.colorFromRgb(255, 255, 255), ConstantPool.colorFromRgb(136, 199, 243), ConstantPool.colorFromRgb(36, 0, 156), ConstantPool.colorFromRgb(47, 125, 209), ConstantPool.colorFromRgb(255, 255, 255) };
	/**
	 * Five entries starting and ending with (255, 255, 255); the second fraction is only 0.02.
	 */
	final static float[] secondaryFractions17 = new float[] {0.34f, 0.02f, 0.31f, 0.33f };
	/** 第二个系列-第18个预设 */
	final static com.android.a.a.g[] secondaryColors18 = new com.android.a.a.g[] { ConstantPool.colorFromRgb(112, 69, 139), ConstantPool.colorFromRgb(145, 105, 161), ConstantPool.colorFromRgb(187, 144, 187), ConstantPool.colorFromRgb(95, 60, 117), ConstantPool.colorFromRgb(139, 124, 175), ConstantPool.colorFromRgb(95, 60, 117), ConstantPool.colorFromRgb(112, 69, 139) };
	/**
	 * Seven entries: the first equals the last (112, 69, 139) and the fourth equals the sixth (95,
	 * 60, 117). There are six fractions.
	 */
	final static float[] secondaryFractions18 = new float[] {0.2f, 0.02f, 0.4f, 0.01f, 0.25f, 0.12f};
	/** 第二个系列-第19个预设 */
	final static com.android.a.a.g[] secondaryColors19 = new com.android.a.a.g[] { ConstantPool.colorFromRgb(12, 12, 14), ConstantPool.colorFromRgb(12, 12, 14), ConstantPool.colorFromRgb(195, 195, 195), ConstantPool.colorFromRgb(12, 12, 14), ConstantPool.colorFromRgb(12, 12, 14) };
	/**
	 * Five entries: a single (195, 195, 195) with two (12, 12, 14) entries on each side.
	 */
	final static float[] secondaryFractions19 = new float[] {0.19f, 0.07f, 0.06f, 0.66f };	
	/** 第二个系列-第20个预设 */
	final static com.android.a.a.g[] secondaryColors20 = new com.android.a.a.g[] { ConstantPool.colorFromRgb(132, 195, 38), ConstantPool.colorFromRgb(227, 86, 181), ConstantPool.colorFromRgb(246, 198, 181), ConstantPool.colorFromRgb(184, 81, 144), ConstantPool.colorFromRgb(188, 131, 92), ConstantPool.colorFromRgb(186, 113, 164) };
	/**
	 * Six entries; the fractions 0.45 and 0.42 sit at the ends with three small ones between them.
	 */
	final static float[] secondaryFractions20 = new float[] {0.45f, 0.05f, 0.01f, 0.07f, 0.42f };
	/** 第二个系列-第21个预设 */
	final static com.android.a.a.g[] secondaryColors21 = new com.android.a.a.g[] { ConstantPool.colorFromRgb(0, 124, 195), ConstantPool.colorFromRgb(255, 255, 255), ConstantPool.colorFromRgb(255, 255, 255), ConstantPool.colorFromRgb(0, 161, 59), ConstantPool.colorFromRgb(0, 161, 59), ConstantPool.colorFromRgb(183, 104, 62) };
	/**
	 * Six entries: the second and third are both (255, 255, 255), and the fourth and fifth are
	 * both (0, 161, 59).
	 */
	final static float[] secondaryFractions21 = new float[] {0.29f, 0.07f, 0.26f, 0.14f, 0.24f};
	/** 第二个系列-第22个预设 */
	final static com.android.a.a.g[] secondaryColors22 = new com.android.a.a.g[] { ConstantPool.colorFromRgb(12, 12, 14), ConstantPool.colorFromRgb(144, 43, 53), ConstantPool.colorFromRgb(255, 255, 255), ConstantPool.colorFromRgb(255, 255, 255), ConstantPool.colorFromRgb(144, 43, 53), ConstantPool.colorFromRgb(144, 43, 53), ConstantPool.colorFromRgb(12, 12, 14) };
	/**
	 * Seven entries beginning and ending with (12, 12, 14), with six fractions.
	 */
	final static float[] secondaryFractions22 = new float[] {0.24f, 0.09f, 0.07f, 0.06f, 0.13f, 0.41f};
	/** 第二个系列-第23个预设 */
	final static com.android.a.a.g[] secondaryColors23 = new com.android.a.a.g[] { ConstantPool.colorFromRgb(31, 26, 23), ConstantPool.colorFromRgb(223, 223, 222), ConstantPool.colorFromRgb(78, 75, 74), ConstantPool.colorFromRgb(195, 195, 194), ConstantPool.colorFromRgb(225, 225, 225), ConstantPool.colorFromRgb(170, 169, 169) };
	/**
	 * Six entries and five fractions adding to about 1.0.
	 */
	final static float[] secondaryFractions23 = new float[] {0.33f, 0.18f, 0.13f, 0.26f, 0.1f };
	/** 第二个系列-第24个预设 */
	final static com.android.a.a.g[] secondaryColors24 = new com.android.a.a.g[] { ConstantPool.colorFromRgb(219, 33, 77), ConstantPool.colorFromRgb(255, 255, 255), ConstantPool.colorFromRgb(12, 12, 14) };
	/**
	 * Three entries split 0.8 and 0.2.
	 */
	final static float[] secondaryFractions24 = new float[] {0.8f, 0.2f};
	/** 第二个系列-第25个预设 */
	final static com.android.a.a.g[] secondaryColors25 = new com.android.a.a.g[] { ConstantPool.colorFromRgb(0, 147, 221), ConstantPool.colorFromRgb(98, 98, 209), ConstantPool.colorFromRgb(117, 197, 240), ConstantPool.colorFromRgb(106, 193, 239), ConstantPool.colorFromRgb(0, 159, 223) };
	/**
	 * Five entries; the second fraction is just 0.02.
	 */
	final static float[] secondaryFractions25 = new float[] {0.5f, 0.02f, 0.26f, 0.22f };
	/** 第二个系列-第26个预设 */
	final static com.android.a.a.g[] secondaryColors26 = new com.android.a.a.g[] { ConstantPool.colorFromRgb(255, 120, 189), ConstantPool.colorFromRgb(229, 33, 65), ConstantPool.colorFromRgb(217, 124, 37), ConstantPool.colorFromRgb(185, 0, 84) };
	/**
	 * Four entries and three fractions: 0.3 + 0.44 + 0.26 is about 1.0.
	 */
	final static float[] secondaryFractions26= new float[] {0.3f, 0.44f, 0.26f};
	/** 第二个系列-第27个预设 */
	final static com.android.a.a.g[] secondaryColors27 = new com.android.a.a.g[] { ConstantPool.colorFromRgb(238, 152, 104), ConstantPool.colorFromRgb(162, 146, 143), ConstantPool.colorFromRgb(99, 99, 100), ConstantPool.colorFromRgb(57, 54, 51) };
	/**
	 * Four entries and three fractions.
	 */
	final static float[] secondaryFractions27= new float[] {0.47f, 0.3f, 0.23f};
	/** 第二个系列-第28个预设 */
	final static com.android.a.a.g[] secondaryColors28 = new com.android.a.a.g[] { ConstantPool.colorFromRgb(162, 146, 143), ConstantPool.colorFromRgb(238, 152, 104), ConstantPool.colorFromRgb(182, 142, 117), ConstantPool.colorFromRgb(99, 99, 100), ConstantPool.colorFromRgb(57, 54, 51) };
	/**
	 * Reuses every triple of preset 27, with the first two swapped and (182, 142, 117) inserted
	 * third. There are four fractions for five entries.
	 */
	final static float[] secondaryFractions28= new float[] {0.52f, 0.2f, 0.2f, 0.08f};

	/**
	 * Selects a secondary preset by its 1-based number, from 1 to 28. It appends that preset's
	 * entries in order to colorStops, records them in currentStops and returns the matching
	 * fraction array. For example, which = 4 adds three entries and returns {0.6, 0.4}. The
	 * returned array is the static field itself, so a caller that writes into it changes the
	 * preset for every later call.
	 */
	public final static float[] loadSecondaryPalette(final int which, final ArrayList colorStops ) {
		// Both locals stay null unless a case below matches, and that null is what the caller gets
		// back for an unknown number.
		float[] fractions = null;
		com.android.a.a.g[] stops = null;
		// There is no default branch, so 0, negative numbers and anything above 28 leave stops and
		// fractions null.
		switch( which ) 
		{
			// Each case assigns both arrays of the same preset, keeping an entry array paired with
			// its own fractions.
			case 1:	stops = secondaryColors1; fractions = secondaryFractions1;
				break;
			case 2:	stops = secondaryColors2; fractions = secondaryFractions2;
				break;				
			case 3:	stops = secondaryColors3; fractions = secondaryFractions3;
				break;
			case 4:	stops = secondaryColors4; fractions = secondaryFractions4;
				break;	
			case 5:	stops = secondaryColors5; fractions = secondaryFractions5;
				break;
			case 6:	stops = secondaryColors6; fractions = secondaryFractions6;
				break;	
			case 7:	stops = secondaryColors7; fractions = secondaryFractions7;
				break;
			case 8:	stops = secondaryColors8; fractions = secondaryFractions8;
				break;	
			case 9:	stops = secondaryColors9; fractions = secondaryFractions9;
				break;
			case 10:	stops = secondaryColors10; fractions = secondaryFractions10;
				break;	
			case 11:	stops = secondaryColors11; fractions = secondaryFractions11;
				break;
			case 12:	stops = secondaryColors12; fractions = secondaryFractions12;
				break;	
			case 13:	stops = secondaryColors13; fractions = secondaryFractions13;
				break;
			case 14:	stops = secondaryColors14; fractions = secondaryFractions14;
				break;		
			case 15:	stops = secondaryColors15; fractions = secondaryFractions15;
				break;
			case 16:	stops = secondaryColors16; fractions = secondaryFractions16;
				break;	
			case 17:	stops = secondaryColors17; fractions = secondaryFractions17;
				break;
			case 18:	stops = secondaryColors18; fractions = secondaryFractions18;
				break;	
			case 19:	stops = secondaryColors19; fractions = secondaryFractions19;
				break;
			case 20:	stops = secondaryColors20; fractions = secondaryFractions20;
				break;
			case 21:	stops = secondaryColors21; fractions = secondaryFractions21;
				break;
			case 22:	stops = secondaryColors22; fractions = secondaryFractions22;
				break;				
			case 23:	stops = secondaryColors23; fractions = secondaryFractions23;
				break;
			case 24:	stops = secondaryColors24; fractions = secondaryFractions24;
				break;
			case 25:	stops = secondaryColors25; fractions = secondaryFractions25;
				break;
			case 26:	stops = secondaryColors26; fractions = secondaryFractions26;
				break;			
			case 27:	stops = secondaryColors27; fractions = secondaryFractions27;
				break;
			case 28:	stops = secondaryColors28; fractions = secondaryFractions28;
				break;
		}
		// This is written before the null check, so an unknown number replaces the earlier
		// selection with null, whichever loader made it.
		currentStops = stops;
		// The single & evaluates both null checks, and since neither has side effects the result
		// is the same as with &&. A null colorStops skips the copy but still returns the
		// fractions. The list is appended to and never cleared, so loading 4 and then 7 leaves six
		// entries in it.
		if( stops != null & colorStops != null )
			for(int i = 0, length = stops.length;i < length; ++i)
				colorStops.add(stops[i]);

		/** 返回所有色标对应的百分比 */
		return fractions;
	}

	/**
	 * Same contract as loadSecondaryPalette, over the primary presets numbered 1 to 24. For
	 * example, which = 11 appends three entries and returns {0.5, 0.5}.
	 */
	public final static float[] loadPrimaryPalette(final int which, final ArrayList colorStops ) {
		float[] fractions = null;
		com.android.a.a.g[] stops = null;
		// Numbers 25 to 28, which the secondary loader accepts, match no case here and yield null.
		switch( which ) 
		{
			case 1:	stops = primaryColors1; fractions = primaryFractions1;
				break;				
			case 2:	stops = primaryColors2; fractions = primaryFractions2;
				break;
			case 3:	stops = primaryColors3; fractions = primaryFractions3;
				break;
			case 4:	stops = primaryColors4; fractions = primaryFractions4;
				break;	
			case 5:	stops = primaryColors5; fractions = primaryFractions5;
				break;
			case 6:	stops = primaryColors6; fractions = primaryFractions6;
				break;	
			case 7:	stops = primaryColors7; fractions = primaryFractions7;
				break;
			case 8:	stops = primaryColors8; fractions = primaryFractions8;
				break;	
			case 9:	stops = primaryColors9; fractions = primaryFractions9;
				break;
			case 10:	stops = primaryColors10; fractions = primaryFractions10;
				break;	
			case 11:	stops = primaryColors11; fractions = primaryFractions11;
				break;
			case 12:	stops = primaryColors12; fractions = primaryFractions12;
				break;	
			case 13:	stops = primaryColors13; fractions = primaryFractions13;
				break;
			case 14:	stops = primaryColors14; fractions = primaryFractions14;
				break;		
			case 15:	stops = primaryColors15; fractions = primaryFractions15;
				break;
			case 16:	stops = primaryColors16; fractions = primaryFractions16;
				break;	
			case 17:	stops = primaryColors17; fractions = primaryFractions17;
				break;
			case 18:	stops = primaryColors18; fractions = primaryFractions18;
				break;	
			case 19:	stops = primaryColors19; fractions = primaryFractions19;
				break;
			case 20:	stops = primaryColors20; fractions = primaryFractions20;
				break;
			case 21:	stops = primaryColors21; fractions = primaryFractions21;
				break;
			case 22:	stops = primaryColors22; fractions = primaryFractions22;
				break;				
			case 23:	stops = primaryColors23; fractions = primaryFractions23;
				break;
			case 24:	stops = primaryColors24; fractions = primaryFractions24;
				break;
		}
		// Overwrites whatever loadSecondaryPalette stored, so currentStops reflects whichever
		// loader ran last.
		currentStops = stops;
		// Entries are added in array order, so each one keeps its position relative to the others,
		// offset by whatever the list already held.
		if( stops != null & colorStops != null )
			for(int i = 0, length = stops.length;i < length; ++i)
				colorStops.add(stops[i]);
		
		/** 返回所有色标对应的百分比 */
		return fractions;
	}
	
}
