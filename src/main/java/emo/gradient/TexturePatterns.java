/*
 * Builds small repeating TexturePaint tiles from a foreground and a background color, and hands
 * them out through a static cache. getPatternPaint is the entry point: it replaces null colors
 * with defaults, can translate a normalized index through mapIndexToCode, looks the request up in
 * paintCache using the reused sharedKey, and on a miss picks one builder by pattern code and
 * stores what it returns. Each builder creates a tile with the same width and height it later
 * gives the TexturePaint rectangle. It draws a base fill and then marks in the other color through
 * the object returned by i(), and disposes that object before wrapping the tile.
 */
package emo.gradient;

import com.android.a.a.ae;
import com.android.a.a.d.i;
import com.android.a.a.e.e;
import com.android.a.a.e_2;
import com.android.a.a.g;
import com.android.a.a.q;
import com.java.awt.TexturePaint;

import emo.commonkit.ConstantPool;
import emo.commonkit.font.FontCache;
import emo.ebeans.ThemeColors;

import java.util.Hashtable;

public class TexturePatterns {

    /**
     * Maps a PatternKey (both colors, the resolved code and the normalize flag) to the paint built
     * for it. getPatternPaint reads and adds entries, clearCache empties it, and each cache miss
     * reassigns this field to whatever FontCache.trimCache returns.
     */
    public static Hashtable<PatternKey, TexturePaint> paintCache
            = new Hashtable<PatternKey, TexturePaint>();
    // Reused for cache lookups so a key is only allocated when a new paint is stored.
    private static PatternKey sharedKey = new PatternKey(g.a, g.j, 0, false);

    /**
     * Code 4. Fills an 8 by 8 tile with bg, then draws two parallel fg strokes from the top edge
     * down to row 3, starting at x 0 and x 4, so the strokes repeat every 4 pixels across while
     * rows 4 to 7 stay bg.
     */
    public static TexturePaint chevronDownHatch(g fg, g bg) {
        // The 8 and 8 here match the rectangle passed to TexturePaint at the end; every builder in
        // the class passes the same width and height in both places.
        e img = new e(8, 8, 2);
        q g2 = img.i();
        g2.setColor(bg);
        g2.fillRect(0, 0, 8, 8);
        g2.setColor(fg);
        g2.drawLine(0, 0, 3, 3);
        g2.drawLine(4, 0, 7, 3);
        // Called once drawing is finished and before the tile is wrapped; every builder follows
        // this order.
        g2.dispose();
        ae tileRect = new ae(0, 0, 8, 8);
        return new TexturePaint(img, tileRect);
    }


    /**
     * Code 12. Mirror of chevronDownHatch: the strokes run from (3,0) to (0,3) and from (7,0) to
     * (4,3), leaning the other way, with rows 4 to 7 left as bg.
     */
    public static TexturePaint chevronUpHatch(g fg, g bg) {
        e img = new e(8, 8, 2);
        q g2 = img.i();
        g2.setColor(bg);
        g2.fillRect(0, 0, 8, 8);
        g2.setColor(fg);
        g2.drawLine(3, 0, 0, 3);
        g2.drawLine(7, 0, 4, 3);
        g2.dispose();
        ae tileRect = new ae(0, 0, 8, 8);
        return new TexturePaint(img, tileRect);
    }


    /**
     * Code 20. Draws two 4-pixel fg dashes, x 4 to 7 on row 2 and x 1 to 4 on row 6, so the dashes
     * on alternate rows are offset by 3 pixels when the 8 by 8 tile repeats.
     */
    public static TexturePaint horizontalDashes(g fg, g bg) {
        e img = new e(8, 8, 2);
        q g2 = img.i();
        g2.setColor(bg);
        g2.fillRect(0, 0, 8, 8);
        g2.setColor(fg);
        g2.drawLine(4, 2, 7, 2);
        g2.drawLine(1, 6, 4, 6);
        g2.dispose();
        ae tileRect = new ae(0, 0, 8, 8);
        return new TexturePaint(img, tileRect);
    }


    /**
     * Code 28. Transposed form of horizontalDashes: the dashes run down column 2 from row 4 to 7
     * and down column 6 from row 1 to 4.
     */
    public static TexturePaint verticalDashes(g fg, g bg) {
        e img = new e(8, 8, 2);
        q g2 = img.i();
        g2.setColor(bg);
        g2.fillRect(0, 0, 8, 8);
        g2.setColor(fg);
        g2.drawLine(2, 4, 2, 7);
        g2.drawLine(6, 1, 6, 4);
        g2.dispose();
        ae tileRect = new ae(0, 0, 8, 8);
        return new TexturePaint(img, tileRect);
    }


    /**
     * Code 36. Sets six single fg pixels at irregular spots on an 8 by 8 bg tile; each 1 by 1
     * fillRect covers one pixel, so editing one coordinate pair moves just that dot.
     */
    public static TexturePaint scatterDots(g fg, g bg) {
        e img = new e(8, 8, 2);
        q g2 = img.i();
        g2.setColor(bg);
        g2.fillRect(0, 0, 8, 8);
        g2.setColor(fg);
        g2.fillRect(3, 1, 1, 1);
        g2.fillRect(1, 2, 1, 1);
        g2.fillRect(6, 3, 1, 1);
        g2.fillRect(2, 4, 1, 1);
        g2.fillRect(4, 6, 1, 1);
        g2.fillRect(7, 7, 1, 1);
        g2.dispose();
        ae tileRect = new ae(0, 0, 8, 8);
        return new TexturePaint(img, tileRect);
    }


    /**
     * Code 44. Places seven fg blocks: two 1 by 2 bars at columns 0 and 7 of the top rows, which
     * sit side by side across the tile seam and form one 2 by 2 block when tiled, and five 2 by 2
     * squares.
     */
    public static TexturePaint blockSpeckle(g fg, g bg) {
        e img = new e(8, 8, 2);
        q g2 = img.i();
        g2.setColor(bg);
        g2.fillRect(0, 0, 8, 8);
        g2.setColor(fg);
        g2.fillRect(0, 0, 1, 2);
        g2.fillRect(7, 0, 1, 2);
        g2.fillRect(4, 1, 2, 2);
        g2.fillRect(1, 2, 2, 2);
        g2.fillRect(5, 4, 2, 2);
        g2.fillRect(0, 5, 2, 2);
        g2.fillRect(3, 6, 2, 2);
        g2.dispose();
        ae tileRect = new ae(0, 0, 8, 8);
        return new TexturePaint(img, tileRect);
    }


    /**
     * Code 5. On a 10 by 10 tile the four fg strokes form two stacked peaks, one from (0,5) up to
     * (5,0) and down to (10,5), the other from (0,10) up to (5,5) and down to (10,10).
     */
    public static TexturePaint diamondLattice(g fg, g bg) {
        e img = new e(10, 10, 2);
        q g2 = img.i();
        g2.setColor(bg);
        g2.fillRect(0, 0, 10, 10);
        g2.setColor(fg);
        g2.drawLine(0, 5, 5, 0);
        g2.drawLine(5, 0, 10, 5);
        g2.drawLine(0, 10, 5, 5);
        g2.drawLine(5, 5, 10, 10);
        g2.dispose();
        ae tileRect = new ae(0, 0, 10, 10);
        return new TexturePaint(img, tileRect);
    }


    /**
     * Code 13. The tile is only 4 pixels tall and 8 wide, so the three short fg diagonals between
     * rows 1 and 3 repeat every 4 rows down.
     */
    public static TexturePaint zigzagWave(g fg, g bg) {
        e img = new e(8, 4, 2);
        q g2 = img.i();
        g2.setColor(bg);
        g2.fillRect(0, 0, 8, 4);
        g2.setColor(fg);
        g2.drawLine(1, 2, 2, 3);
        g2.drawLine(5, 1, 3, 3);
        g2.drawLine(8, 3, 6, 1);
        g2.dispose();
        ae tileRect = new ae(0, 0, 8, 4);
        return new TexturePaint(img, tileRect);
    }


    /**
     * Code 21. On a 9 by 9 tile draws two parallel strokes across the upper-left and lower-right
     * corners, both leaning from top right to bottom left, plus one crossing stroke from (2,2) to
     * (6,6) leaning the other way.
     */
    public static TexturePaint diagonalCrossSmall(g fg, g bg) {
        e img = new e(9, 9, 2);
        q g2 = img.i();
        g2.setColor(bg);
        g2.fillRect(0, 0, 9, 9);
        g2.setColor(fg);
        g2.drawLine(4, 0, 0, 4);
        g2.drawLine(4, 9, 9, 4);
        g2.drawLine(2, 2, 6, 6);
        g2.dispose();
        ae tileRect = new ae(0, 0, 9, 9);
        return new TexturePaint(img, tileRect);
    }


    /**
     * Code 37. Draws seven short fg strokes in both diagonal directions plus a single pixel at
     * (7,0) on an 8 by 8 bg tile.
     */
    public static TexturePaint diagonalSpeckle(g fg, g bg) {
        e img = new e(8, 8, 2);
        q g2 = img.i();
        g2.setColor(bg);
        g2.fillRect(0, 0, 8, 8);
        g2.setColor(fg);
        g2.drawLine(0, 1, 2, 3);
        g2.drawLine(5, 0, 2, 3);
        g2.drawLine(0, 5, 2, 7);
        g2.drawLine(8, 1, 3, 6);
        g2.drawLine(7, 4, 8, 5);
        g2.drawLine(5, 6, 7, 8);
        g2.drawLine(3, 0, 4, 1);
        g2.fillRect(7, 0, 1, 1);
        g2.dispose();
        ae tileRect = new ae(0, 0, 8, 8);
        return new TexturePaint(img, tileRect);
    }


    /**
     * Code 29. Draws full-width fg rows at y 0 and y 5 on a 10 by 10 tile, then one vertical joint
     * at x 2 in the upper course and one at x 8 in the lower course, so the joints are staggered
     * between courses like bricks.
     */
    public static TexturePaint brickWall(g fg, g bg) {
        e img = new e(10, 10, 2);
        q g2 = img.i();
        g2.setColor(bg);
        g2.fillRect(0, 0, 10, 10);
        g2.setColor(fg);
        g2.drawLine(0, 5, 9, 5);
        g2.drawLine(0, 0, 9, 0);
        g2.drawLine(2, 0, 2, 5);
        g2.drawLine(8, 5, 8, 9);
        g2.dispose();
        ae tileRect = new ae(0, 0, 10, 10);
        return new TexturePaint(img, tileRect);
    }


    /**
     * Code 6. Two small fg arrowheads: the strokes meeting at (6,2) form a > shape at the upper
     * right, and those meeting at (1,5) form a < shape at the lower left.
     */
    public static TexturePaint crossDots(g fg, g bg) {
        e img = new e(8, 8, 2);
        q g2 = img.i();
        g2.setColor(bg);
        g2.fillRect(0, 0, 8, 8);
        g2.setColor(fg);
        g2.drawLine(5, 1, 6, 2);
        g2.drawLine(5, 3, 6, 2);
        g2.drawLine(1, 5, 2, 4);
        g2.drawLine(1, 5, 2, 6);
        g2.dispose();
        ae tileRect = new ae(0, 0, 8, 8);
        return new TexturePaint(img, tileRect);
    }


    /**
     * Code 45. The vertical bar at x 4 is drawn in fg after setStroke receives an e_2 built with
     * 4.0F; that setStroke value stays in effect for the horizontal bar as well.
     */
    public static TexturePaint dashedCross(g fg, g bg) {
        e img = new e(8, 8, 2);
        q g2 = img.i();
        g2.setColor(bg);
        g2.fillRect(0, 0, 8, 8);
        g2.setColor(fg);
        g2.setStroke(new e_2(4.0F));
        g2.drawLine(4, 0, 4, 8);
        // setPaint replaces the fg color set above, so the horizontal bar at row 4 is drawn with
        // the 2 by 2 tileCrossPaint rather than plain fg; this inner paint is built directly and
        // never goes through paintCache. Swapping the two drawLine calls would change which bar
        // gets which fill.
        g2.setPaint(tileCrossPaint(fg, bg, false));
        g2.drawLine(0, 4, 8, 4);
        g2.dispose();
        ae tileRect = new ae(0, 0, 8, 8);
        return new TexturePaint(img, tileRect);
    }


    /**
     * Code 30. Places nine hand-placed fg runs of one to three pixels on an 8 by 8 tile, including
     * a 1 by 3 bar in column 0 from row 4 to 6.
     */
    public static TexturePaint stairSteps(g fg, g bg) {
        e img = new e(8, 8, 2);
        q g2 = img.i();
        g2.setColor(bg);
        g2.fillRect(0, 0, 8, 8);
        g2.setColor(fg);
        g2.fillRect(2, 0, 1, 1);
        g2.fillRect(5, 0, 1, 1);
        g2.fillRect(3, 1, 2, 1);
        g2.fillRect(5, 2, 2, 1);
        g2.fillRect(7, 3, 1, 1);
        g2.fillRect(0, 4, 1, 3);
        g2.fillRect(7, 6, 1, 1);
        g2.fillRect(1, 7, 1, 1);
        g2.fillRect(6, 7, 1, 1);
        g2.dispose();
        ae tileRect = new ae(0, 0, 8, 8);
        return new TexturePaint(img, tileRect);
    }


    /**
     * Code 14. Draws the same cross as boldGrid, but first gives setStroke an e_2 built from 1.0F,
     * 0, 0, 10.0F, the array {1.0F, 1.0F} and 0.0F, and both lines are drawn with that setting.
     */
    public static TexturePaint dashedGrid(g fg, g bg) {
        e img = new e(8, 8, 2);
        q g2 = img.i();
        g2.setColor(bg);
        g2.fillRect(0, 0, 8, 8);
        g2.setColor(fg);
        g2.setStroke(new e_2(1.0F, 0, 0, 10.0F, new float[]{1.0F, 1.0F}, 0.0F));
        g2.drawLine(4, 0, 4, 8);
        g2.drawLine(0, 4, 8, 4);
        g2.dispose();
        ae tileRect = new ae(0, 0, 8, 8);
        return new TexturePaint(img, tileRect);
    }


    /**
     * Code 22. Sets eight single fg pixels around the centre of the tile: the pair (4,0) and
     * (4,8), the pair (0,4) and (8,4), and the four inner points (2,2), (6,2), (2,6) and (6,6).
     */
    public static TexturePaint dotRing(g fg, g bg) {
        e img = new e(8, 8, 2);
        q g2 = img.i();
        g2.setColor(bg);
        g2.fillRect(0, 0, 8, 8);
        g2.setColor(fg);
        g2.fillRect(4, 0, 1, 1);
        g2.fillRect(4, 8, 1, 1);
        g2.fillRect(2, 2, 1, 1);
        g2.fillRect(6, 2, 1, 1);
        g2.fillRect(2, 6, 1, 1);
        g2.fillRect(6, 6, 1, 1);
        g2.fillRect(0, 4, 1, 1);
        g2.fillRect(8, 4, 1, 1);
        g2.dispose();
        ae tileRect = new ae(0, 0, 8, 8);
        return new TexturePaint(img, tileRect);
    }


    /**
     * Code 38. Fills the top row, the 2 by 2 block at (0,1) and the 2 by 2 block at (2,2) with fg.
     * None of them overlap, so 12 of the 16 pixels are fg and the other four form two 2-pixel bg
     * runs, at the right of row 1 and the left of row 3.
     */
    public static TexturePaint quarterChecker(g fg, g bg) {
        e img = new e(4, 4, 2);
        q g2 = img.i();
        g2.setColor(bg);
        g2.fillRect(0, 0, 4, 4);
        g2.setColor(fg);
        g2.fillRect(0, 0, 4, 1);
        g2.fillRect(0, 1, 2, 2);
        g2.fillRect(2, 2, 2, 2);
        g2.dispose();
        ae tileRect = new ae(0, 0, 4, 4);
        return new TexturePaint(img, tileRect);
    }


    /**
     * Code 46. Builds the 8 by 8 tile from twelve fg rectangles drawn onto bg; all of them use the
     * same color, so their order does not affect the result.
     */
    public static TexturePaint blockStairs(g fg, g bg) {
        e img = new e(8, 8, 2);
        q g2 = img.i();
        g2.setColor(bg);
        g2.fillRect(0, 0, 8, 8);
        g2.setColor(fg);
        g2.fillRect(1, 0, 3, 1);
        g2.fillRect(0, 1, 1, 1);
        g2.fillRect(3, 1, 2, 1);
        g2.fillRect(0, 2, 5, 2);
        g2.fillRect(5, 0, 3, 1);
        g2.fillRect(1, 4, 3, 1);
        g2.fillRect(7, 4, 3, 1);
        g2.fillRect(0, 5, 1, 3);
        g2.fillRect(4, 5, 1, 3);
        g2.fillRect(5, 4, 2, 1);
        g2.fillRect(7, 5, 1, 3);
        g2.fillRect(5, 6, 2, 2);
        g2.dispose();
        ae tileRect = new ae(0, 0, 8, 8);
        return new TexturePaint(img, tileRect);
    }


    /**
     * Code 7. Crosses one fg line at x 2 with one at y 2 on a 4 by 4 tile, giving a grid with
     * 4-pixel cells; boldGrid draws the same cross on an 8 by 8 tile, giving 8-pixel cells.
     */
    public static TexturePaint thinGrid(g fg, g bg) {
        e img = new e(4, 4, 2);
        q g2 = img.i();
        g2.setColor(bg);
        g2.fillRect(0, 0, 4, 4);
        g2.setColor(fg);
        g2.drawLine(2, 0, 2, 4);
        g2.drawLine(0, 2, 4, 2);
        g2.dispose();
        ae tileRect = new ae(0, 0, 4, 4);
        return new TexturePaint(img, tileRect);
    }


    /**
     * Code 15. Same lines as dashedGrid, but makes no setStroke call.
     */
    public static TexturePaint boldGrid(g fg, g bg) {
        e img = new e(8, 8, 2);
        q g2 = img.i();
        g2.setColor(bg);
        g2.fillRect(0, 0, 8, 8);
        g2.setColor(fg);
        g2.drawLine(4, 0, 4, 8);
        g2.drawLine(0, 4, 8, 4);
        g2.dispose();
        ae tileRect = new ae(0, 0, 8, 8);
        return new TexturePaint(img, tileRect);
    }


    /**
     * Code 23. Fills the top-left and bottom-right 2 by 2 quarters with fg, so the repeat is a
     * checkerboard of 2-pixel squares; checkerLarge does the same with 4-pixel squares on an 8 by
     * 8 tile.
     */
    public static TexturePaint checkerSmall(g fg, g bg) {
        e img = new e(4, 4, 2);
        q g2 = img.i();
        g2.setColor(bg);
        g2.fillRect(0, 0, 4, 4);
        g2.setColor(fg);
        g2.fillRect(0, 0, 2, 2);
        g2.fillRect(2, 2, 2, 2);
        g2.dispose();
        ae tileRect = new ae(0, 0, 4, 4);
        return new TexturePaint(img, tileRect);
    }


    /**
     * Code 31, reached from normalized index 58 through mapIndexToCode.
     */
    public static TexturePaint checkerLarge(g fg, g bg) {
        e img = new e(8, 8, 2);
        q g2 = img.i();
        g2.setColor(bg);
        g2.fillRect(0, 0, 8, 8);
        g2.setColor(fg);
        g2.fillRect(0, 0, 4, 4);
        g2.fillRect(4, 4, 4, 4);
        g2.dispose();
        ae tileRect = new ae(0, 0, 8, 8);
        return new TexturePaint(img, tileRect);
    }


    /**
     * Code 39. Draws both corner-to-corner diagonals of the 8 by 8 tile, so repeated tiles form a
     * diamond mesh with crossings at the tile centres and corners.
     */
    public static TexturePaint crossHatch(g fg, g bg) {
        e img = new e(8, 8, 2);
        q g2 = img.i();
        g2.setColor(bg);
        g2.fillRect(0, 0, 8, 8);
        g2.setColor(fg);
        g2.drawLine(0, 0, 8, 8);
        g2.drawLine(8, 0, 0, 8);
        g2.dispose();
        ae tileRect = new ae(0, 0, 8, 8);
        return new TexturePaint(img, tileRect);
    }


    /**
     * Code 47. Passes the four edge midpoints (3.5,0), (7,3.5), (3.5,7) and (0,3.5) to path
     * through one call to a and three to b, then calls b() with no arguments. The path is handed
     * to fill, so the fg shape is filled on the 7 by 7 bg tile rather than drawn as an outline.
     */
    public static TexturePaint rhombusOutline(g fg, g bg) {
        i path = new i();
        e img = new e(7, 7, 2);
        q g2 = img.i();
        g2.setColor(bg);
        g2.fillRect(0, 0, 7, 7);
        g2.setColor(fg);
        path.a(3.5f, 0f);
        path.b(7f, 3.5f);
        path.b(3.5f, 7f);
        path.b(0f, 3.5f);
        path.b();
        g2.fill(path);
        g2.dispose();
        ae tileRect = new ae(0, 0, 7, 7);
        return new TexturePaint(img, tileRect);
    }


    // Translates a pattern index from the normalized ordering into the internal pattern code.
    public static int mapIndexToCode(int idx) {
        // Covers indices 0 to 60, and their results are a permutation of the codes 0 to 60. Any
        // other index, including a negative one, yields -1, which getPatternPaint sends to its
        // default branch. For example, index 0 gives 48 (solidPaint of bg), 1 gives 49 (solidPaint
        // of fg), and 2 gives 0 (lightTilePaint).
        return switch (idx) {
            case 0 -> 48;
            case 1 -> 49;
            case 2 -> 0;
            case 3 -> 8;
            case 4 -> 50;
            case 5 -> 51;
            case 6 -> 16;
            case 7 -> 24;
            case 8 -> 32;
            case 9 -> 52;
            case 10 -> 53;
            case 11 -> 40;
            case 12 -> 54;
            case 13 -> 1;
            case 14 -> 55;
            case 15 -> 9;
            case 16 -> 56;
            case 17 -> 57;
            case 18 -> 17;
            case 19 -> 25;
            case 20 -> 33;
            case 21 -> 58;
            case 22 -> 59;
            case 23 -> 41;
            case 24 -> 60;
            case 25 -> 2;
            case 26 -> 10;
            case 27 -> 18;
            case 28 -> 26;
            case 29 -> 34;
            case 30 -> 42;
            case 31 -> 3;
            case 32 -> 11;
            case 33 -> 19;
            case 34 -> 27;
            case 35 -> 35;
            case 36 -> 43;
            case 37 -> 4;
            case 38 -> 12;
            case 39 -> 28;
            case 40 -> 20;
            case 41 -> 36;
            case 42 -> 44;
            case 43 -> 5;
            case 44 -> 13;
            case 45 -> 21;
            case 46 -> 29;
            case 47 -> 37;
            case 48 -> 45;
            case 49 -> 6;
            case 50 -> 14;
            case 51 -> 22;
            case 52 -> 30;
            case 53 -> 38;
            case 54 -> 46;
            case 55 -> 7;
            case 56 -> 15;
            case 57 -> 23;
            case 58 -> 31;
            case 59 -> 39;
            case 60 -> 47;
            default -> -1;
        };
    }

    /**
     * Passes normalize false, so type is used directly as a pattern code, and an unknown code
     * falls back to the light tile instead of null.
     */
    public static final TexturePaint getPatternPaint(int type, g fg, g bg){
        return getPatternPaint( type, fg, bg, false);
    }
    /**
     * Null colors are replaced before the key is formed, so a null bg and
     * ThemeColors.highlightText passed as that same object share a cache entry. The key holds the
     * resolved code together with the flag: normalized index 7 becomes code 24 stored with the
     * flag set, which keeps it apart from a plain call with type 24.
     */
    public static final TexturePaint getPatternPaint(int type, g fg, g bg, boolean normalize) {
        if (fg == null) {
            fg = ThemeColors.mutedText;
        }
        if (normalize) {
            // Runs on the caller's index before mapping, so it catches only normalized index 0,
            // which would map to code 48, solidPaint of bg. Nothing is cached for this case; a
            // non-normalized type 0 with a null bg still gets the highlightText default.
            if (bg == null && type == 0) {
                return null;
            }
            // An out-of-range index becomes -1 here; since normalize is true, it reaches the
            // default branch below and the method returns null.
            type = mapIndexToCode(type);
        }
        if (bg == null) {
            bg = ThemeColors.highlightText;
        }
        // Overwrites the one shared key in place for the get that follows. Because this object
        // keeps changing, the put below builds its own PatternKey rather than inserting sharedKey.
        sharedKey.update(fg, bg, type, normalize);
        TexturePaint cached = paintCache.get(sharedKey);
        if (cached != null) {
            return cached;
        }
        // Runs only on a miss, before the new paint is built; the later put goes into the table
        // that trimCache returned.
        paintCache = FontCache.trimCache(paintCache);
        TexturePaint result = null;
        // For codes 0, 1, 8, 9, 16, 17, 24, 25, 32, 33, 40 and 41, the normalize flag is passed on
        // as useShortcut, so the flat-gray substitute in those builders appears only for
        // normalized calls. Codes 48 to 60 use solidPaint or two-argument builders, and in those
        // builders the gray substitute does not depend on the flag.
        switch (type) {
            case 0:
                result = lightTilePaint(fg, bg, normalize);
                break;
            case 1:
                result = tileCrossPaint(fg, bg, normalize);
                break;
            case 2:
                result = tileBackDiagonalPaint(fg, bg);
                break;
            case 3:
                result = tileVerticalPaint(fg, bg);
                break;
            case 4:
                result = chevronDownHatch(fg, bg);
                break;
            case 5:
                result = diamondLattice(fg, bg);
                break;
            case 6:
                result = crossDots(fg, bg);
                break;
            case 7:
                result = thinGrid(fg, bg);
                break;
            case 8:
                result = tileDotsPaint(fg, bg, normalize);
                break;
            case 9:
                result = tileHatchPaint(fg, bg, normalize);
                break;
            case 10:
                result = tileBackSlashPaint(fg, bg);
                break;
            case 11:
                result = tileHorizontalPaint(fg, bg);
                break;
            case 12:
                result = chevronUpHatch(fg, bg);
                break;
            case 13:
                result = zigzagWave(fg, bg);
                break;
            case 14:
                result = dashedGrid(fg, bg);
                break;
            case 15:
                result = boldGrid(fg, bg);
                break;
            case 16:
                result = tileCornerPaint(fg, bg, normalize);
                break;
            case 17:
                result = tileStripePaint(fg, bg, normalize);
                break;
            case 18:
                result = tileCrossedArcsPaint(fg, bg);
                break;
            case 19:
                result = tileDoubleVerticalPaint(fg, bg);
                break;
            case 20:
                result = horizontalDashes(fg, bg);
                break;
            case 21:
                result = diagonalCrossSmall(fg, bg);
                break;
            case 22:
                result = dotRing(fg, bg);
                break;
            case 23:
                result = checkerSmall(fg, bg);
                break;
            case 24:
                result = tileSlashPaint(fg, bg, normalize);
                break;
            case 25:
                result = tileArrowPaint(fg, bg, normalize);
                break;
            case 26:
                result = tileLatticePaint(fg, bg);
                break;
            case 27:
                result = tileDoubleHorizontalPaint(fg, bg);
                break;
            case 28:
                result = verticalDashes(fg, bg);
                break;
            case 29:
                result = brickWall(fg, bg);
                break;
            case 30:
                result = stairSteps(fg, bg);
                break;
            case 31:
                result = checkerLarge(fg, bg);
                break;
            case 32:
                result = tileDiagonalPaint(fg, bg, normalize);
                break;
            case 33:
                result = tileGridPaint(fg, bg, normalize);
                break;
            case 34:
                result = tileFanPaint(fg, bg);
                break;
            case 35:
                result = tileThickVerticalPaint(fg, bg);
                break;
            case 36:
                result = scatterDots(fg, bg);
                break;
            case 37:
                result = diagonalSpeckle(fg, bg);
                break;
            case 38:
                result = quarterChecker(fg, bg);
                break;
            case 39:
                result = crossHatch(fg, bg);
                break;
            case 40:
                result = tileBackslashPaint(fg, bg, normalize);
                break;
            case 41:
                result = tileSpeckPaint(fg, bg, normalize);
                break;
            case 42:
                result = tileStarPaint(fg, bg);
                break;
            case 43:
                result = tileBandsPaint(fg, bg);
                break;
            case 44:
                result = blockSpeckle(fg, bg);
                break;
            case 45:
                result = dashedCross(fg, bg);
                break;
            case 46:
                result = blockStairs(fg, bg);
                break;
            case 47:
                result = rhombusOutline(fg, bg);
                break;
            // Code 48 paints flat bg and code 49 flat fg; with normalize these come from indices 0
            // and 1.
            case 48:
                result = solidPaint(bg);
                break;
            case 49:
                result = solidPaint(fg);
                break;
            case 50:
                result = grayTilePaint(fg, bg);
                break;
            case 51:
                result = tileDotsPaint(fg, bg);
                break;
            case 52:
                result = tileSlashPaint(fg, bg);
                break;
            case 53:
                result = tileDiagonalPaint(fg, bg);
                break;
            case 54:
                result = tileBackslashPaint(fg, bg);
                break;
            case 55:
                result = tileHatchPaint(fg, bg);
                break;
            case 56:
                result = tileStripePaint(fg, bg);
                break;
            case 57:
                result = tileArrowPaint(fg, bg);
                break;
            case 58:
                result = tileSpeckPaint(fg, bg);
                break;
            case 59:
                result = tileSparsePaint(fg, bg);
                break;
            case 60:
                result = tileFaintPaint(fg, bg);
                break;
            // Reached by any code outside 0 to 60. Without normalize, such a code still yields the
            // light tile and is cached under that code; for example, type 70 gives
            // lightTilePaint(fg, bg, false). With normalize, the result stays null.
            default:
                if (!normalize) {
                    result = lightTilePaint(fg, bg, normalize);
                }
                break;
        }
        // Null results are not stored, so each such request misses the lookup again and reaches
        // trimCache again.
        if (result != null) {
            PatternKey cacheKey = new PatternKey(fg, bg, type, normalize);
            paintCache.put(cacheKey, result);
        }
        return result;
    }

    /**
     * Fills a 2 by 2 tile entirely with one color; it takes no second color and has no gray
     * substitute.
     */
    public static TexturePaint solidPaint(g color) {
        e img = new e(2, 2, 2);
        q g2 = img.i();
        g2.setColor(color);
        g2.fillRect(0, 0, 2, 2);
        g2.dispose();
        ae tileRect = new ae(0, 0, 2, 2);
        return new TexturePaint(img, tileRect);
    }

    /**
     * Code 50. When fg's d() equals g.j's d() and bg's d() equals g.a's d(), the 8 by 4 tile
     * becomes flat RGB 224 gray whatever the flag; otherwise fg pixels go at (1,1) and (5,3) on
     * bg. The test compares d() values, so different color objects with equal d() also take the
     * gray path.
     */
    public static TexturePaint grayTilePaint(g fg, g bg) {
        e img = new e(8, 4, 2);
        q g2 = img.i();
        if (fg.d() == g.j.d() && bg.d() == g.a.d()) {
            g2.setColor(ConstantPool.colorFromRgb(224, 224, 224));
            g2.fillRect(0, 0, 8, 4);
        } else {
            g2.setColor(bg);
            g2.fillRect(0, 0, 8, 4);
            g2.setColor(fg);
            g2.fillRect(1, 1, 1, 1);
            g2.fillRect(5, 3, 1, 1);
        }
        g2.dispose();
        ae tileRect = new ae(0, 0, 8, 4);
        return new TexturePaint(img, tileRect);
    }

    /**
     * Code 0, and the fallback for unknown codes without normalize. Same scheme as grayTilePaint,
     * but the tile is 8 by 8 with dots at (5,2) and (1,6), and the RGB 243 gray is used only when
     * useShortcut is true and both d() tests match.
     */
    public static TexturePaint lightTilePaint(g fg, g bg, boolean useShortcut) {
        e img = new e(8, 8, 2);
        q g2 = img.i();
        if (useShortcut && fg.d() == g.j.d() && bg.d() == g.a.d()) {
            g2.setColor(ConstantPool.colorFromRgb(243, 243, 243));
            g2.fillRect(0, 0, 8, 8);
        } else {
            g2.setColor(bg);
            g2.fillRect(0, 0, 8, 8);
            g2.setColor(fg);
            g2.fillRect(5, 2, 1, 1);
            g2.fillRect(1, 6, 1, 1);
        }
        g2.dispose();
        ae tileRect = new ae(0, 0, 8, 8);
        return new TexturePaint(img, tileRect);
    }

    /**
     * After this, the next getPatternPaint call for any key rebuilds its paint and stores it
     * again.
     */
    public static synchronized void clearCache() {
        paintCache.clear();
    }

    /**
     * Code 51. Draws the same fg dots as the three-argument form, at (5,1) and (1,3) on an 8 by 4
     * tile, so dots are 8 columns apart in a row and shifted 4 columns between rows 1 and 3. The
     * only difference is the gray substitute: RGB 217 with no flag here, against 230 with
     * useShortcut in the three-argument form.
     */
    public static TexturePaint tileDotsPaint(g fg, g bg) {
        e img = new e(8, 4, 2);
        q g2 = img.i();
        if (fg.d() == g.j.d() && bg.d() == g.a.d()) {
            g2.setColor(ConstantPool.colorFromRgb(217, 217, 217));
            g2.fillRect(0, 0, 8, 4);
        } else {
            g2.setColor(bg);
            g2.fillRect(0, 0, 8, 4);
            g2.setColor(fg);
            g2.fillRect(5, 1, 1, 1);
            g2.fillRect(1, 3, 1, 1);
        }
        g2.dispose();
        ae tileRect = new ae(0, 0, 8, 4);
        return new TexturePaint(img, tileRect);
    }

    /**
     * Code 8, receiving getPatternPaint's normalize flag as useShortcut.
     */
    public static TexturePaint tileDotsPaint(g fg, g bg, boolean useShortcut) {
        e img = new e(8, 4, 2);
        q g2 = img.i();
        if (useShortcut && fg.d() == g.j.d() && bg.d() == g.a.d()) {
            g2.setColor(ConstantPool.colorFromRgb(230, 230, 230));
            g2.fillRect(0, 0, 8, 4);
        } else {
            g2.setColor(bg);
            g2.fillRect(0, 0, 8, 4);
            g2.setColor(fg);
            g2.fillRect(5, 1, 1, 1);
            g2.fillRect(1, 3, 1, 1);
        }
        g2.dispose();
        ae tileRect = new ae(0, 0, 8, 4);
        return new TexturePaint(img, tileRect);
    }

    /**
     * Does not use the three-argument tileCornerPaint; it returns the 4 by 2 tile from
     * tileSlashPaint(fg, bg, false). getPatternPaint calls only the three-argument form.
     */
    public static TexturePaint tileCornerPaint(g fg, g bg) {
        return tileSlashPaint(fg, bg, false);
    }

    /**
     * Code 16. Puts two fg dots on a 4 by 4 bg tile, at (1,0) and (3,2), so each dotted row is
     * shifted 2 columns from the one 2 rows above; the shortcut gray is RGB 204.
     */
    public static TexturePaint tileCornerPaint(g fg, g bg, boolean useShortcut) {
        e img = new e(4, 4, 2);
        q g2 = img.i();
        if (useShortcut && fg.d() == g.j.d() && bg.d() == g.a.d()) {
            g2.setColor(ConstantPool.colorFromRgb(204, 204, 204));
            g2.fillRect(0, 0, 4, 4);
        } else {
            g2.setColor(bg);
            g2.fillRect(0, 0, 4, 4);
            g2.setColor(fg);
            g2.fillRect(1, 0, 1, 1);
            g2.fillRect(3, 2, 1, 1);
        }
        g2.dispose();
        ae tileRect = new ae(0, 0, 4, 4);
        return new TexturePaint(img, tileRect);
    }

    /**
     * Code 52. Fills the 4 by 4 tile with fg and draws bg over it as two diagonal strokes and
     * three single pixels, so here bg is the mark color; its gray substitute, RGB 166, applies
     * without a flag.
     */
    public static TexturePaint tileSlashPaint(g fg, g bg) {
        e img = new e(4, 4, 2);
        q g2 = img.i();
        if (fg.d() == g.j.d() && bg.d() == g.a.d()) {
            g2.setColor(ConstantPool.colorFromRgb(166, 166, 166));
            g2.fillRect(0, 0, 4, 4);
        } else {
            g2.setColor(fg);
            g2.fillRect(0, 0, 4, 4);
            g2.setColor(bg);
            g2.drawLine(1, 0, 4, 3);
            g2.drawLine(0, 1, 3, 4);
            g2.fillRect(3, 0, 1, 1);
            g2.fillRect(0, 3, 1, 1);
            g2.fillRect(2, 2, 1, 1);
        }
        g2.dispose();
        ae tileRect = new ae(0, 0, 4, 4);
        return new TexturePaint(img, tileRect);
    }

    /**
     * Code 24, and also used by the two-argument tileCornerPaint. The tile is only 2 rows tall,
     * with fg dots at (1,0) and (3,1), so a dot recurs on every row; the RGB 192 gray needs
     * useShortcut.
     */
    public static TexturePaint tileSlashPaint(g fg, g bg, boolean useShortcut) {
        e img = new e(4, 2, 2);
        q g2 = img.i();
        if (useShortcut && fg.d() == g.j.d() && bg.d() == g.a.d()) {
            g2.setColor(ConstantPool.colorFromRgb(192, 192, 192));
            g2.fillRect(0, 0, 4, 2);
        } else {
            g2.setColor(bg);
            g2.fillRect(0, 0, 4, 2);
            g2.setColor(fg);
            g2.fillRect(1, 0, 1, 1);
            g2.fillRect(3, 1, 1, 1);
        }
        g2.dispose();
        ae tileRect = new ae(0, 0, 4, 2);
        return new TexturePaint(img, tileRect);
    }

    /**
     * Code 53. Draws a full fg diagonal from (0,0) to (4,4), a shorter parallel one from (0,2) to
     * (2,4) and one pixel at (3,1) on bg, or flat RGB 160 whenever both d() tests match.
     */
    public static TexturePaint tileDiagonalPaint(g fg, g bg) {
        e img = new e(4, 4, 2);
        q g2 = img.i();
        if (fg.d() == g.j.d() && bg.d() == g.a.d()) {
            g2.setColor(ConstantPool.colorFromRgb(160, 160, 160));
            g2.fillRect(0, 0, 4, 4);
        } else {
            g2.setColor(bg);
            g2.fillRect(0, 0, 4, 4);
            g2.setColor(fg);
            g2.drawLine(0, 0, 4, 4);
            g2.drawLine(0, 2, 2, 4);
            g2.fillRect(3, 1, 1, 1);
        }
        g2.dispose();
        ae tileRect = new ae(0, 0, 4, 4);
        return new TexturePaint(img, tileRect);
    }

    /**
     * Code 32. Keeps the main diagonal but replaces the short parallel stroke with single pixels
     * at (3,1) and (1,3); the RGB 179 gray applies only with useShortcut.
     */
    public static TexturePaint tileDiagonalPaint(g fg, g bg, boolean useShortcut) {
        e img = new e(4, 4, 2);
        q g2 = img.i();
        if (useShortcut && fg.d() == g.j.d() && bg.d() == g.a.d()) {
            g2.setColor(ConstantPool.colorFromRgb(179, 179, 179));
            g2.fillRect(0, 0, 4, 4);
        } else {
            g2.setColor(bg);
            g2.fillRect(0, 0, 4, 4);
            g2.setColor(fg);
            g2.drawLine(0, 0, 4, 4);
            g2.fillRect(3, 1, 1, 1);
            g2.fillRect(1, 3, 1, 1);
        }
        g2.dispose();
        ae tileRect = new ae(0, 0, 4, 4);
        return new TexturePaint(img, tileRect);
    }

    /**
     * Code 54. Starts from an fg fill and draws seven bg diagonals spaced 2 pixels apart plus bg
     * pixels at (6,1) and (2,5), leaving fg only in the gaps; the RGB 140 gray applies without a
     * flag.
     */
    public static TexturePaint tileBackslashPaint(g fg, g bg) {
        e img = new e(8, 8, 2);
        q g2 = img.i();
        if (fg.d() == g.j.d() && bg.d() == g.a.d()) {
            g2.setColor(ConstantPool.colorFromRgb(140, 140, 140));
            g2.fillRect(0, 0, 8, 8);
        } else {
            g2.setColor(fg);
            g2.fillRect(0, 0, 8, 8);
            g2.setColor(bg);
            g2.drawLine(0, 0, 8, 8);
            g2.drawLine(2, 0, 8, 6);
            g2.drawLine(4, 0, 8, 4);
            g2.drawLine(6, 0, 8, 2);
            g2.fillRect(6, 1, 1, 1);
            g2.drawLine(0, 2, 6, 8);
            g2.drawLine(0, 4, 4, 8);
            g2.drawLine(0, 6, 2, 8);
            g2.fillRect(2, 5, 1, 1);
        }
        g2.dispose();
        ae tileRect = new ae(0, 0, 8, 8);
        return new TexturePaint(img, tileRect);
    }

    /**
     * Code 40. Draws the same seven bg diagonals, with the two extra bg pixels moved to (6,3) and
     * (2,7); the RGB 153 gray needs useShortcut.
     */
    public static TexturePaint tileBackslashPaint(g fg, g bg, boolean useShortcut) {
        e img = new e(8, 8, 2);
        q g2 = img.i();
        if (useShortcut && fg.d() == g.j.d() && bg.d() == g.a.d()) {
            g2.setColor(ConstantPool.colorFromRgb(153, 153, 153));
            g2.fillRect(0, 0, 8, 8);
        } else {
            g2.setColor(fg);
            g2.fillRect(0, 0, 8, 8);
            g2.setColor(bg);
            g2.drawLine(0, 0, 8, 8);
            g2.drawLine(2, 0, 8, 6);
            g2.drawLine(4, 0, 8, 4);
            g2.drawLine(6, 0, 8, 2);
            g2.drawLine(0, 2, 6, 8);
            g2.drawLine(0, 4, 4, 8);
            g2.drawLine(0, 6, 2, 8);
            g2.fillRect(6, 3, 1, 1);
            g2.fillRect(2, 7, 1, 1);
        }
        g2.dispose();
        ae tileRect = new ae(0, 0, 8, 8);
        return new TexturePaint(img, tileRect);
    }

    /**
     * Forwards with useShortcut false, so the flat gray never replaces the pattern through this
     * form.
     */
    public static TexturePaint tileCrossPaint(g fg, g bg) {
        return tileCrossPaint(fg, bg, false);
    }

    /**
     * Code 1. One fg diagonal from (0,0) to (2,2) on a 2 by 2 bg tile gives a fine repeating
     * diagonal; the RGB 128 gray needs useShortcut.
     */
    public static TexturePaint tileCrossPaint(g fg, g bg, boolean useShortcut) {
        e img = new e(2, 2, 2);
        q g2 = img.i();
        if (useShortcut && fg.d() == g.j.d() && bg.d() == g.a.d()) {
            g2.setColor(ConstantPool.colorFromRgb(128, 128, 128));
            g2.fillRect(0, 0, 2, 2);
        } else {
            g2.setColor(bg);
            g2.fillRect(0, 0, 2, 2);
            g2.setColor(fg);
            g2.drawLine(0, 0, 2, 2);
        }
        g2.dispose();
        ae tileRect = new ae(0, 0, 2, 2);
        return new TexturePaint(img, tileRect);
    }

    /**
     * Code 55. Draws the same 2 by 2 diagonal as tileCrossPaint and differs only in its gray
     * substitute, RGB 115, which applies without a flag.
     */
    public static TexturePaint tileHatchPaint(g fg, g bg) {
        e img = new e(2, 2, 2);
        q g2 = img.i();
        if (fg.d() == g.j.d() && bg.d() == g.a.d()) {
            g2.setColor(ConstantPool.colorFromRgb(115, 115, 115));
            g2.fillRect(0, 0, 2, 2);
        } else {
            g2.setColor(bg);
            g2.fillRect(0, 0, 2, 2);
            g2.setColor(fg);
            g2.drawLine(0, 0, 2, 2);
        }
        g2.dispose();
        ae tileRect = new ae(0, 0, 2, 2);
        return new TexturePaint(img, tileRect);
    }

    /**
     * Code 9. On a 4 by 4 fg fill, three bg pixels and one bg diagonal from (0,1) to (3,4) cut
     * through the fg; the RGB 102 gray needs useShortcut.
     */
    public static TexturePaint tileHatchPaint(g fg, g bg, boolean useShortcut) {
        e img = new e(4, 4, 2);
        q g2 = img.i();
        if (useShortcut && fg.d() == g.j.d() && bg.d() == g.a.d()) {
            g2.setColor(ConstantPool.colorFromRgb(102, 102, 102));
            g2.fillRect(0, 0, 4, 4);
        } else {
            g2.setColor(fg);
            g2.fillRect(0, 0, 4, 4);
            g2.setColor(bg);
            g2.fillRect(1, 0, 1, 1);
            g2.fillRect(3, 0, 1, 1);
            g2.fillRect(3, 2, 1, 1);
            g2.drawLine(0, 1, 3, 4);
        }
        g2.dispose();
        ae tileRect = new ae(0, 0, 4, 4);
        return new TexturePaint(img, tileRect);
    }

    /**
     * Code 56. On a 4 by 4 fg fill, draws a bg diagonal from (0,0) to (4,4) and bg pixels at (3,1)
     * and (1,3); the RGB 96 gray applies without a flag.
     */
    public static TexturePaint tileStripePaint(g fg, g bg) {
        e img = new e(4, 4, 2);
        q g2 = img.i();
        if (fg.d() == g.j.d() && bg.d() == g.a.d()) {
            g2.setColor(ConstantPool.colorFromRgb(96, 96, 96));
            g2.fillRect(0, 0, 4, 4);
        } else {
            g2.setColor(fg);
            g2.fillRect(0, 0, 4, 4);
            g2.setColor(bg);
            g2.fillRect(3, 1, 1, 1);
            g2.fillRect(1, 3, 1, 1);
            g2.drawLine(0, 0, 4, 4);
        }
        g2.dispose();
        ae tileRect = new ae(0, 0, 4, 4);
        return new TexturePaint(img, tileRect);
    }

    /**
     * Code 17, and also used by the two-argument tileGridPaint. The 4 by 2 fg tile gets bg pixels
     * at (3,0) and (1,1), so the bg dots are 4 columns apart in a row and shifted 2 columns on
     * alternate rows; the RGB 76 gray needs useShortcut.
     */
    public static TexturePaint tileStripePaint(g fg, g bg, boolean useShortcut) {
        e img = new e(4, 2, 2);
        q g2 = img.i();
        if (useShortcut && fg.d() == g.j.d() && bg.d() == g.a.d()) {
            g2.setColor(ConstantPool.colorFromRgb(76, 76, 76));
            g2.fillRect(0, 0, 4, 2);
        } else {
            g2.setColor(fg);
            g2.fillRect(0, 0, 4, 2);
            g2.setColor(bg);
            g2.fillRect(3, 0, 1, 1);
            g2.fillRect(1, 1, 1, 1);
        }
        g2.dispose();
        ae tileRect = new ae(0, 0, 4, 2);
        return new TexturePaint(img, tileRect);
    }

    /**
     * Code 57. Draws two bg diagonals, (2,0) to (4,2) and (0,2) to (2,4), and bg pixels at (1,1)
     * and (3,3) on a 4 by 4 fg fill; the RGB 89 gray applies without a flag.
     */
    public static TexturePaint tileArrowPaint(g fg, g bg) {
        e img = new e(4, 4, 2);
        q g2 = img.i();
        if (fg.d() == g.j.d() && bg.d() == g.a.d()) {
            g2.setColor(ConstantPool.colorFromRgb(89, 89, 89));
            g2.fillRect(0, 0, 4, 4);
        } else {
            g2.setColor(fg);
            g2.fillRect(0, 0, 4, 4);
            g2.setColor(bg);
            g2.drawLine(2, 0, 4, 2);
            g2.drawLine(0, 2, 2, 4);
            g2.fillRect(1, 1, 1, 1);
            g2.fillRect(3, 3, 1, 1);
        }
        g2.dispose();
        ae tileRect = new ae(0, 0, 4, 4);
        return new TexturePaint(img, tileRect);
    }

    /**
     * Code 25. Leaves fg everywhere except bg pixels at (3,1) and (1,3); the RGB 64 gray needs
     * useShortcut.
     */
    public static TexturePaint tileArrowPaint(g fg, g bg, boolean useShortcut) {
        e img = new e(4, 4, 2);
        q g2 = img.i();
        if (useShortcut && fg.d() == g.j.d() && bg.d() == g.a.d()) {
            g2.setColor(ConstantPool.colorFromRgb(64, 64, 64));
            g2.fillRect(0, 0, 4, 4);
        } else {
            g2.setColor(fg);
            g2.fillRect(0, 0, 4, 4);
            g2.setColor(bg);
            g2.fillRect(3, 1, 1, 1);
            g2.fillRect(1, 3, 1, 1);
        }
        g2.dispose();
        ae tileRect = new ae(0, 0, 4, 4);
        return new TexturePaint(img, tileRect);
    }

    /**
     * Does not use the three-argument tileGridPaint; it returns the 4 by 2 tile from
     * tileStripePaint(fg, bg, false). getPatternPaint calls only the three-argument form.
     */
    public static TexturePaint tileGridPaint(g fg, g bg) {
        return tileStripePaint(fg, bg, false);
    }

    /**
     * Code 33. An 8 by 4 fg tile with bg pixels at (0,1) and (4,3), so the bg dots are 8 columns
     * apart in a row and row 3's dots are shifted 4 columns from row 1's; the RGB 51 gray needs
     * useShortcut.
     */
    public static TexturePaint tileGridPaint(g fg, g bg, boolean useShortcut) {
        e img = new e(8, 4, 2);
        q g2 = img.i();
        if (useShortcut && fg.d() == g.j.d() && bg.d() == g.a.d()) {
            g2.setColor(ConstantPool.colorFromRgb(51, 51, 51));
            g2.fillRect(0, 0, 8, 4);
        } else {
            g2.setColor(fg);
            g2.fillRect(0, 0, 8, 4);
            g2.setColor(bg);
            g2.fillRect(0, 1, 1, 1);
            g2.fillRect(4, 3, 1, 1);
        }
        g2.dispose();
        ae tileRect = new ae(0, 0, 8, 4);
        return new TexturePaint(img, tileRect);
    }

    /**
     * Code 58. Four bg pixels step across the 8 by 8 fg fill, moving two columns right and two
     * rows down each time from (1,0) to (7,6); the RGB 38 gray applies without a flag.
     */
    public static TexturePaint tileSpeckPaint(g fg, g bg) {
        e img = new e(8, 8, 2);
        q g2 = img.i();
        if (fg.d() == g.j.d() && bg.d() == g.a.d()) {
            g2.setColor(ConstantPool.colorFromRgb(38, 38, 38));
            g2.fillRect(0, 0, 8, 8);
        } else {
            g2.setColor(fg);
            g2.fillRect(0, 0, 8, 8);
            g2.setColor(bg);
            g2.fillRect(1, 0, 1, 1);
            g2.fillRect(3, 2, 1, 1);
            g2.fillRect(5, 4, 1, 1);
            g2.fillRect(7, 6, 1, 1);
        }
        g2.dispose();
        ae tileRect = new ae(0, 0, 8, 8);
        return new TexturePaint(img, tileRect);
    }

    /**
     * Code 41. Only two bg pixels, at (5,0) and (1,4), on the 8 by 8 fg fill; the RGB 25 gray
     * needs useShortcut.
     */
    public static TexturePaint tileSpeckPaint(g fg, g bg, boolean useShortcut) {
        e img = new e(8, 8, 2);
        q g2 = img.i();
        if (useShortcut && fg.d() == g.j.d() && bg.d() == g.a.d()) {
            g2.setColor(ConstantPool.colorFromRgb(25, 25, 25));
            g2.fillRect(0, 0, 8, 8);
        } else {
            g2.setColor(fg);
            g2.fillRect(0, 0, 8, 8);
            g2.setColor(bg);
            g2.fillRect(5, 0, 1, 1);
            g2.fillRect(1, 4, 1, 1);
        }
        g2.dispose();
        ae tileRect = new ae(0, 0, 8, 8);
        return new TexturePaint(img, tileRect);
    }

    /**
     * Code 59. Four bg pixels at (3,0), (5,2), (7,4) and (1,6) on an 8 by 8 fg fill; when both d()
     * tests match, the tile becomes flat RGB 32 with no flag involved.
     */
    public static TexturePaint tileSparsePaint(g fg, g bg) {
        e img = new e(8, 8, 2);
        q g2 = img.i();
        if (fg.d() == g.j.d() && bg.d() == g.a.d()) {
            g2.setColor(ConstantPool.colorFromRgb(32, 32, 32));
            g2.fillRect(0, 0, 8, 8);
        } else {
            g2.setColor(fg);
            g2.fillRect(0, 0, 8, 8);
            g2.setColor(bg);
            g2.fillRect(3, 0, 1, 1);
            g2.fillRect(5, 2, 1, 1);
            g2.fillRect(7, 4, 1, 1);
            g2.fillRect(1, 6, 1, 1);
        }
        g2.dispose();
        ae tileRect = new ae(0, 0, 8, 8);
        return new TexturePaint(img, tileRect);
    }

    /**
     * Code 60, the highest code, reached from normalized index 24. Two bg pixels at (6,2) and
     * (2,6) on the fg fill; the RGB 12 gray applies without a flag.
     */
    public static TexturePaint tileFaintPaint(g fg, g bg) {
        e img = new e(8, 8, 2);
        q g2 = img.i();
        if (fg.d() == g.j.d() && bg.d() == g.a.d()) {
            g2.setColor(ConstantPool.colorFromRgb(12, 12, 12));
            g2.fillRect(0, 0, 8, 8);
        } else {
            g2.setColor(fg);
            g2.fillRect(0, 0, 8, 8);
            g2.setColor(bg);
            g2.fillRect(6, 2, 1, 1);
            g2.fillRect(2, 6, 1, 1);
        }
        g2.dispose();
        ae tileRect = new ae(0, 0, 8, 8);
        return new TexturePaint(img, tileRect);
    }

    /**
     * Code 2. A single fg stroke from (0,0) to (3,3) on a 4 by 4 bg tile gives diagonals 4 pixels
     * apart when repeated; this builder and the ones after it have no gray substitute.
     */
    public static TexturePaint tileBackDiagonalPaint(g fg, g bg) {
        e img = new e(4, 4, 2);
        q g2 = img.i();
        g2.setColor(bg);
        g2.fillRect(0, 0, 4, 4);
        g2.setColor(fg);
        g2.drawLine(0, 0, 3, 3);
        g2.dispose();
        ae tileRect = new ae(0, 0, 4, 4);
        return new TexturePaint(img, tileRect);
    }

    /**
     * Code 10. The stroke runs from (3,0) to (0,3), leaning the opposite way to
     * tileBackDiagonalPaint.
     */
    public static TexturePaint tileBackSlashPaint(g fg, g bg) {
        e img = new e(4, 4, 2);
        q g2 = img.i();
        g2.setColor(bg);
        g2.fillRect(0, 0, 4, 4);
        g2.setColor(fg);
        g2.drawLine(3, 0, 0, 3);
        g2.dispose();
        ae tileRect = new ae(0, 0, 4, 4);
        return new TexturePaint(img, tileRect);
    }

    /**
     * Code 18. Four fg strokes all lean down to the right. The pairs (2,0)-(4,2) with (0,2)-(2,4),
     * and (1,0)-(4,3) with (0,3)-(1,4), line up across the tile edge, giving two diagonals per 4
     * pixels.
     */
    public static TexturePaint tileCrossedArcsPaint(g fg, g bg) {
        e img = new e(4, 4, 2);
        q g2 = img.i();
        g2.setColor(bg);
        g2.fillRect(0, 0, 4, 4);
        g2.setColor(fg);
        g2.drawLine(2, 0, 4, 2);
        g2.drawLine(0, 2, 2, 4);
        g2.drawLine(1, 0, 4, 3);
        g2.drawLine(0, 3, 1, 4);
        g2.dispose();
        ae tileRect = new ae(0, 0, 4, 4);
        return new TexturePaint(img, tileRect);
    }

    /**
     * Code 26. Mirror of tileCrossedArcsPaint: four fg strokes lean down to the left and pair up
     * across the tile edges into two diagonals per 4 pixels.
     */
    public static TexturePaint tileLatticePaint(g fg, g bg) {
        e img = new e(4, 4, 2);
        q g2 = img.i();
        g2.setColor(bg);
        g2.fillRect(0, 0, 4, 4);
        g2.setColor(fg);
        g2.drawLine(2, 0, 0, 2);
        g2.drawLine(4, 2, 2, 4);
        g2.drawLine(3, 0, 0, 3);
        g2.drawLine(4, 3, 3, 4);
        g2.dispose();
        ae tileRect = new ae(0, 0, 4, 4);
        return new TexturePaint(img, tileRect);
    }

    /**
     * Code 34. Six fg strokes form three pairs, and each pair lines up across the tile edge into
     * one diagonal, so the 8 by 8 tile repeats three adjacent parallel diagonals leaning down to
     * the right.
     */
    public static TexturePaint tileFanPaint(g fg, g bg) {
        e img = new e(8, 8, 2);
        q g2 = img.i();
        g2.setColor(bg);
        g2.fillRect(0, 0, 8, 8);
        g2.setColor(fg);
        g2.drawLine(5, 0, 8, 3);
        g2.drawLine(0, 3, 5, 8);
        g2.drawLine(4, 0, 8, 4);
        g2.drawLine(0, 4, 4, 8);
        g2.drawLine(3, 0, 8, 5);
        g2.drawLine(0, 5, 3, 8);
        g2.dispose();
        ae tileRect = new ae(0, 0, 8, 8);
        return new TexturePaint(img, tileRect);
    }

    /**
     * Code 42. Mirror of tileFanPaint: three adjacent diagonal bands lean down to the left, each
     * made of two strokes that meet across the tile edge.
     */
    public static TexturePaint tileStarPaint(g fg, g bg) {
        e img = new e(8, 8, 2);
        q g2 = img.i();
        g2.setColor(bg);
        g2.fillRect(0, 0, 8, 8);
        g2.setColor(fg);
        g2.drawLine(3, 0, 0, 3);
        g2.drawLine(8, 3, 3, 8);
        g2.drawLine(4, 0, 0, 4);
        g2.drawLine(8, 4, 4, 8);
        g2.drawLine(5, 0, 0, 5);
        g2.drawLine(8, 5, 5, 8);
        g2.dispose();
        ae tileRect = new ae(0, 0, 8, 8);
        return new TexturePaint(img, tileRect);
    }

    /**
     * Code 3. One fg column at x 2 in every 4 pixels.
     */
    public static TexturePaint tileVerticalPaint(g fg, g bg) {
        e img = new e(4, 4, 2);
        q g2 = img.i();
        g2.setColor(bg);
        g2.fillRect(0, 0, 4, 4);
        g2.setColor(fg);
        g2.drawLine(2, 0, 2, 4);
        g2.dispose();
        ae tileRect = new ae(0, 0, 4, 4);
        return new TexturePaint(img, tileRect);
    }

    /**
     * Code 11. The horizontal counterpart, one fg row at y 2 in every 4.
     */
    public static TexturePaint tileHorizontalPaint(g fg, g bg) {
        e img = new e(4, 4, 2);
        q g2 = img.i();
        g2.setColor(bg);
        g2.fillRect(0, 0, 4, 4);
        g2.setColor(fg);
        g2.drawLine(0, 2, 4, 2);
        g2.dispose();
        ae tileRect = new ae(0, 0, 4, 4);
        return new TexturePaint(img, tileRect);
    }

    /**
     * Code 19. Columns 1 and 3 are fg, so every second column is fg when repeated.
     */
    public static TexturePaint tileDoubleVerticalPaint(g fg, g bg) {
        e img = new e(4, 4, 2);
        q g2 = img.i();
        g2.setColor(bg);
        g2.fillRect(0, 0, 4, 4);
        g2.setColor(fg);
        g2.drawLine(1, 0, 1, 4);
        g2.drawLine(3, 0, 3, 4);
        g2.dispose();
        ae tileRect = new ae(0, 0, 4, 4);
        return new TexturePaint(img, tileRect);
    }

    /**
     * Code 27. Rows 1 and 3 are fg, so every second row is fg when repeated.
     */
    public static TexturePaint tileDoubleHorizontalPaint(g fg, g bg) {
        e img = new e(4, 4, 2);
        q g2 = img.i();
        g2.setColor(bg);
        g2.fillRect(0, 0, 4, 4);
        g2.setColor(fg);
        g2.drawLine(0, 1, 4, 1);
        g2.drawLine(0, 3, 4, 3);
        g2.dispose();
        ae tileRect = new ae(0, 0, 4, 4);
        return new TexturePaint(img, tileRect);
    }

    /**
     * Code 35. A 2-pixel fg band in columns 1 and 2, so fg and bg each take half of every 4-pixel
     * repeat.
     */
    public static TexturePaint tileThickVerticalPaint(g fg, g bg) {
        e img = new e(4, 4, 2);
        q g2 = img.i();
        g2.setColor(bg);
        g2.fillRect(0, 0, 4, 4);
        g2.setColor(fg);
        g2.fillRect(1, 0, 2, 4);
        g2.dispose();
        ae tileRect = new ae(0, 0, 4, 4);
        return new TexturePaint(img, tileRect);
    }

    /**
     * Code 43. Rows 0 and 3 are fg; when tiled, row 3 of one tile sits against row 0 of the next,
     * giving 2-pixel fg bands with 2-pixel bg gaps.
     */
    public static TexturePaint tileBandsPaint(g fg, g bg) {
        e img = new e(4, 4, 2);
        q g2 = img.i();
        g2.setColor(bg);
        g2.fillRect(0, 0, 4, 4);
        g2.setColor(fg);
        g2.fillRect(0, 0, 4, 1);
        g2.fillRect(0, 3, 4, 1);
        g2.dispose();
        ae tileRect = new ae(0, 0, 4, 4);
        return new TexturePaint(img, tileRect);
    }

    /**
     * Cache key made of both colors, the resolved code and the normalize flag. The sharedKey
     * instance is changed through update for each lookup, while every key passed to put is new and
     * is not changed afterwards, which keeps the hash codes of stored entries stable.
     */
    private static class PatternKey {

        private g foreground;
        private g background;
        private int code;
        /**
         * Holds getPatternPaint's normalize flag; it takes part in both equals and hashCode.
         */
        private boolean inverted;

        public PatternKey(g fg, g bg, int type, boolean normalize) {
            this.foreground = fg;
            this.background = bg;
            this.code = type;
            this.inverted = normalize;
        }

        /**
         * Overwrites all four fields so sharedKey can serve each lookup; doing this to a key
         * already stored in paintCache would change its hash and leave that entry unreachable.
         */
        public void update(g fg, g bg, int type, boolean normalize) {
            this.foreground = fg;
            this.background = bg;
            this.code = type;
            this.inverted = normalize;
        }

        /**
         * Compares the colors by reference, not by d(), so two different g objects with equal d()
         * values make different keys and get separate cache entries.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (obj instanceof PatternKey) {
                PatternKey that = (PatternKey) obj;
                return that.foreground == this.foreground
                        && that.background == this.background
                        && that.code == this.code
                        && that.inverted == this.inverted;
            } else {
                return false;
            }
        }

        /**
         * Multiplies the d() values of both colors and the code by 1000, then XORs them with 1000
         * or 0 for the flag; the multiplications bind before ^. For example, d() values 1 and 2
         * with code 3 and no flag give 1000 ^ 2000 ^ 3000 = 3968. Swapping the two colors gives
         * the same hash, so equals alone tells such keys apart.
         */
        @Override
        public int hashCode() {
            int f = this.foreground.d();
            int b = this.background.d();
            int c = this.code;
            int n = this.inverted ? 1000 : 0;
            return f * 1000 ^ b * 1000 ^ c * 1000 ^ n;
        }
    }

    // Forms that the callers use, joined to getPatternPaint.

}
