package com.android.a.a.e;

/*
 * Stands in for the AWT-style graphics port's lookup operation (java.awt.image.LookupOp): maps each
 * colour component (not alpha) of every pixel through a table.
 */
public class aa implements f {

    private final g table;

    public aa(g table, com.android.a.a.af hints) {
        this.table = table;
    }

    @Override
    public e filter(e src, e dst) {
        int w = src.getWidth(), h = src.getHeight();
        if (dst == null) {
            dst = new e(w, h, src.getType());
        }
        int[] px = src.getRGB(0, 0, w, h, null, 0, w);
        for (int k = 0; k < px.length; k++) {
            int p = px[k];
            px[k] = (p & 0xFF000000) | (table.lookup((p >> 16) & 0xFF) << 16) | (table.lookup((p >> 8) & 0xFF) << 8)
                    | table.lookup(p & 0xFF);
        }
        dst.setRGB(0, 0, w, h, px, 0, w);
        return dst;
    }
}
