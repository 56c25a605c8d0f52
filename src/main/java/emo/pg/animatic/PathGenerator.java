/*
 * Cuts given bounds into randomly ordered stripes and deals them out over a number of partitions,
 * returning one entry per partition. Mode 10 cuts along the stored height and mode 5 along the
 * stored width; with any other mode the entries stay null. buildPaths gives each partition only
 * its own stripes. buildPathsWithOverlap builds each entry from the previous one and then appends
 * its own stripes, and it sets the last entry from the bounds. Both use the width and height from
 * the constructor or setSize, and shuffle keeps its last order in a field.
 */
package emo.pg.animatic;

import com.android.a.a.ae;
import com.android.a.a.d.p;
import com.android.a.a.d.i;

/**
 * 画路径
 */
public class PathGenerator {
    private int width;
    private int height;
    private int[] order;

    public PathGenerator(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Returns 0..number-1 in random order: the array is filled in order, then each position is
     * swapped with one drawn from the whole range by Math.random; number 3 may give {2, 0, 1}.
     * Every value stays present exactly once.
     */
    public int[] shuffle(int number) {
        order = new int[number];
        int temp;
        int index;
        for (int i = 0; i < number; i++) {
            order[i] = i;
        }
        for (int i = 0; i < number; i++) {
            index = (int) (Math.random() * number);
            temp = order[index];
            order[index] = order[i];
            order[i] = temp;
        }
        return order;
    }

    /**
     * A null bounds gives null. partitions must be positive, because it sizes the array and is
     * used as a divisor.
     */
    public com.android.a.a.d.i[] buildPaths(int mode, int partitions, com.android.a.a.ae bounds) {
        if (bounds == null) {
            return null;
        }
        int edge;
        int number;
        float stripeWidth;
        int indexShuffled = 0;
        com.android.a.a.d.i[] paths = new com.android.a.a.d.i[partitions];
        switch (mode) {
            case 10:
                edge = height;
                // The stripe count is three quarters of the height, cut down to a multiple of
                // partitions: height 100 and 4 partitions give 75, then 72 stripes, 18 per
                // partition, each 100/72 ≈ 1.39 high.
                number = edge * 3 / 4;
                number = number - (number % partitions);
                int spp = number / partitions;
                stripeWidth = (float) edge / number;
                order = shuffle(number);
                // In that example partition i takes shuffled indices 18i to 18i+17, so no stripe
                // appears twice; each appended shape gets x bounds.a, y bounds.b plus its index
                // times the stripe size, the stored width and the stripe size.
                for (int i = 0; i < partitions; i++) {
                    paths[i] = new com.android.a.a.d.i();
                    for (int j = 0; j < spp; j++) {
                        paths[i].append(new com.android.a.a.d.p.b(bounds.a, bounds.b + order[indexShuffled] * stripeWidth,
                                width, stripeWidth), false);
                        indexShuffled++;
                    }
                }
                break;
            case 5:
                edge = width;
                // Along the width the count is three fifths: width 200 and 4 partitions give 120
                // stripes, 30 per partition, each 200/120 ≈ 1.67 wide.
                number = edge * 3 / 5;
                number = number - (number % partitions);
                spp = number / partitions;
                stripeWidth = (float) edge / number;
                order = shuffle(number);
                for (int i = 0; i < partitions; i++) {
                    paths[i] = new com.android.a.a.d.i();
                    for (int j = 0; j < spp; j++) {
                        paths[i].append(new com.android.a.a.d.p.b(bounds.a + order[indexShuffled] * stripeWidth, bounds.b,
                                stripeWidth, height), false);
                        indexShuffled++;
                    }
                }
        }
        return paths;
    }

    public com.android.a.a.d.i[] buildPathsWithOverlap(int mode, int partitions, com.android.a.a.ae bounds) {
        int edge;
        int number;
        float stripeWidth;
        int indexShuffled = 0;
        com.android.a.a.d.i[] paths = new com.android.a.a.d.i[partitions];
        switch (mode) {
            case 10:
                edge = height;
                number = edge * 3 / 4;
                // With more partitions than stripes, one stripe per partition is built, and the
                // built entries are spread over the rest afterwards.
                int stripes = partitions > number ? number : partitions;
                number = number - (number % stripes);
                int spp = number / stripes;
                stripeWidth = (float) edge / number;
                order = shuffle(number);
                for (int i = 0; i < stripes; i++) {
                    // Each entry is constructed from the one before it and then gets its own
                    // stripes appended.
                    paths[i] = i > 0 ? new com.android.a.a.d.i(paths[i - 1]) : new com.android.a.a.d.i();
                    for (int j = 0; j < spp; j++) {
                        paths[i].append(new com.android.a.a.d.p.b(bounds.a, bounds.b + order[indexShuffled] * stripeWidth,
                                width, stripeWidth), false);
                        indexShuffled++;
                    }
                }
                // Spreads the built entries over all partitions: with 3 stripes and 6 partitions,
                // f is 0.5 and entries 5 to 0 take entries 2, 2, 1, 1, 0, 0. Walking downwards
                // reads each source, whose index is below i, before it is overwritten.
                if (partitions > number) {
                    float f = (float) number / partitions;
                    for (int i = partitions - 1; i >= 0; i--) {
                        paths[i] = paths[(int) (i * f)];
                    }
                }
                break;
            case 5:
                edge = width;
                number = edge * 3 / 5;
                stripes = partitions > number ? number : partitions;
                number = number - (number % stripes);
                spp = number / stripes;
                stripeWidth = (float) edge / number;
                order = shuffle(number);
                for (int i = 0; i < stripes; i++) {
                    paths[i] = i > 0 ? new com.android.a.a.d.i(paths[i - 1]) : new com.android.a.a.d.i();
                    for (int j = 0; j < spp; j++) {
                        paths[i].append(new com.android.a.a.d.p.b(bounds.a + order[indexShuffled] * stripeWidth, bounds.b,
                                stripeWidth, height), false);
                        indexShuffled++;
                    }
                }
                if (partitions > number) {
                    float f = (float) number / partitions;
                    for (int i = partitions - 1; i >= 0; i--) {
                        paths[i] = paths[(int) (i * f)];
                    }
                }
        }
        // Whatever the mode, the last entry is replaced by one built from the bounds alone; with
        // an unknown mode the other entries remain null.
        paths[partitions - 1] = new com.android.a.a.d.i(bounds);
        return paths;
    }
}
