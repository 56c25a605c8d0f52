package com.android.a.a;

/*
 * Stands in for the AWT-style graphics port's alpha composite (java.awt.AlphaComposite): a Porter-Duff
 * rule and an extra alpha; the Canvas-backed graphics apply them through android.graphics.PorterDuff.
 * Short-scheme members: a() the rule, b() the alpha, a(rule) / a(rule, alpha) the factories.
 */
public final class c_2 implements h {

    /** The Porter-Duff rules, as a() gives them. */
    public static final int CLEAR = 1, SRC = 2, RULE_SRC_OVER = 3, DST_OVER = 4, SRC_IN = 5, DST_IN = 6,
            SRC_OUT = 7, DST_OUT = 8, DST = 9, SRC_ATOP = 10, DST_ATOP = 11, XOR = 12;

    public static final c_2 a = new c_2(CLEAR, 1f);
    public static final c_2 b = new c_2(SRC, 1f);
    public static final c_2 c = new c_2(DST, 1f);
    public static final c_2 d = new c_2(RULE_SRC_OVER, 1f);
    public static final c_2 e = new c_2(DST_OVER, 1f);
    public static final c_2 f = new c_2(SRC_IN, 1f);
    public static final c_2 g = new c_2(DST_IN, 1f);
    public static final c_2 h = new c_2(SRC_OUT, 1f);
    public static final c_2 i = new c_2(DST_OUT, 1f);
    public static final c_2 j = new c_2(SRC_ATOP, 1f);
    public static final c_2 k = new c_2(DST_ATOP, 1f);
    public static final c_2 l = new c_2(XOR, 1f);
    public static final c_2 SrcOver = d, SRC_OVER = d;

    private final int rule;
    private final float alpha;

    private c_2(int rule, float alpha) {
        if (rule < CLEAR || rule > XOR) {
            throw new IllegalArgumentException("unknown composite rule " + rule);
        }
        if (alpha < 0f || alpha > 1f) {
            throw new IllegalArgumentException("alpha out of 0..1: " + alpha);
        }
        this.rule = rule;
        this.alpha = alpha;
    }

    public static c_2 a(int rule) {
        // Builds a new object on every call, while AlphaComposite.getInstance(rule) hands back its
        // shared constant, so == between two results fails here though equals holds.
        return new c_2(rule, 1f);
    }

    public static c_2 a(int rule, float alpha) {
        // An alpha of 1 also gives a new object here; AlphaComposite.getInstance(rule, alpha)
        // returns the rule's shared constant then.
        return new c_2(rule, alpha);
    }

    public static c_2 getInstance(int rule) {
        return a(rule);
    }

    public static c_2 getInstance(int rule, float alpha) {
        return a(rule, alpha);
    }

    public static c_2 create(int rule, float alpha) {
        return a(rule, alpha);
    }

    /** The Porter-Duff rule. */
    public int a() {
        return rule;
    }

    /** The extra alpha, 0..1. */
    public float b() {
        return alpha;
    }

    public int getRule() {
        return rule;
    }

    public float getAlpha() {
        return alpha;
    }

    /** The android transfer mode of the rule. */
    public android.graphics.PorterDuff.Mode toMode() {
        switch (rule) {
            case CLEAR: return android.graphics.PorterDuff.Mode.CLEAR;
            case SRC: return android.graphics.PorterDuff.Mode.SRC;
            case DST_OVER: return android.graphics.PorterDuff.Mode.DST_OVER;
            case SRC_IN: return android.graphics.PorterDuff.Mode.SRC_IN;
            case DST_IN: return android.graphics.PorterDuff.Mode.DST_IN;
            case SRC_OUT: return android.graphics.PorterDuff.Mode.SRC_OUT;
            case DST_OUT: return android.graphics.PorterDuff.Mode.DST_OUT;
            case DST: return android.graphics.PorterDuff.Mode.DST;
            case SRC_ATOP: return android.graphics.PorterDuff.Mode.SRC_ATOP;
            case DST_ATOP: return android.graphics.PorterDuff.Mode.DST_ATOP;
            case XOR: return android.graphics.PorterDuff.Mode.XOR;
            default: return android.graphics.PorterDuff.Mode.SRC_OVER;
        }
    }

    @Override
    public i createContext(com.android.a.a.e.h srcColorModel, com.android.a.a.e.h dstColorModel, af hints) {
        final c_2 self = this;
        return new i() {
            public void dispose() {
            }

            public void compose(com.android.a.a.e.ah src, com.android.a.a.e.ah dstIn, com.android.a.a.e.ap dstOut) {
                com.android.a.a.e.ah.compose(self, src, dstIn, dstOut);
            }
        };
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof c_2 && ((c_2) o).rule == rule && ((c_2) o).alpha == alpha;
    }

    @Override
    public int hashCode() {
        return Float.floatToIntBits(alpha) * 31 + rule;
    }

    /** The same rule with another alpha (AlphaComposite.derive(alpha)). */
    public c_2 a(float alpha) {
        // Always a new object, even for an unchanged alpha, where AlphaComposite.derive(alpha)
        // returns this.
        return new c_2(rule, alpha);
    }
}
