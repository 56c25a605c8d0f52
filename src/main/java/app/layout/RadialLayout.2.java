package app.layout;

import com.android.a.a.ac;
import emo.editor.control.EditableObject;

public class RadialLayout implements Layout2
{

    // ---- Private Methods ----


    // Places the children in rows of equal cells and links each item to the next with its connector.
    private static void layoutGridRows(EditableObject parent) {
        EditableObject[] kids = parent.getChildren();
        if (kids == null || kids.length == 0) return;

        int n = kids.length;
        float px = parent.getX(), py = parent.getY();
        float pw = parent.getWidth(), ph = parent.getHeight();
        ac out = new ac();
        // The factors passed here match the spacing below: item height 0.6 of the cell and gaps of
        // 0.23 cells. The code reads out.a as the column count and out.b as the row count.
        float cell = fitCellSize(pw, ph, n, 0.6f, 0.23f, 0.23f, out);

        double d = cell;
        // ccx and ccy are the steps between cells: a width plus a 0.23 gap is 1.23 cells, and a
        // height plus a gap is 0.83 cells. ll is one gap.
        float cH = (float) (0.6 * d), ccx = (float) (1.23 * d), ll = (float) (0.23 * d), ccy = (float) (d * 0.83);
        int nCols = out.x, nRows = out.y;
        // Adding ll back removes the trailing gap, so the block is centered. For example, 3
        // columns of cell 100 span 3*123 - 23 = 346.
        float startX = (pw - nCols * ccx + ll) / 2f;
        float startY = (ph - nRows * ccy + ll) / 2f;

        if (parent.isLeftToRight()) {
            // Left to right, top to bottom
            int col = 0, row = 0;
            for (int i = 0; i < n; i++) {
                // Wrapping happens by position rather than by non-null count, so a null child
                // still takes up its cell.
                if (i != 0 && i % nCols == 0) { col = 0; row++; }
                if (kids[i] != null) {
                    kids[i].setRotation(0f);
                    kids[i].setBounds(px + startX + col * ccx, py + startY + row * ccy, cell, cH);
                }
                col++;
            }
            // Connectors between neighbouring items
            for (int i = 0; i < n; i++) {
                if (kids[i] == null) continue;
                EditableObject[] las = kids[i].getConnectors();
                if (las == null || las.length <= 0 || las[0] == null) continue;
                // The last item has no successor, so its connector is left as it is.
                if (i < n - 1) {
                    // When the next item starts a new row, the connector gets a different
                    // direction and the flag value 0.
                    float midShift = (i + 1) % nCols == 0 ? 0f : 1f;
                    int rtlDir = midShift > 0 ? 3 : 2;
                    applyLabelStyle(las[0], kids[i], rtlDir, kids[i + 1], midShift > 0 ? 1 : 0);
                }
            }
        } else {
            // Right to left: first item at the right edge, top to bottom
            float baseX = pw - startX - cell;
            int col = 0, row = 0;
            for (int i = 0; i < n; i++) {
                if (i != 0 && i % nCols == 0) { col = 0; row++; }
                if (kids[i] != null) {
                    kids[i].setRotation(0f);
                    kids[i].setBounds(px + baseX - col * ccx, py + startY + row * ccy, cell, cH);
                }
                col++;
            }
            for (int i = 0; i < n; i++) {
                if (kids[i] == null) continue;
                EditableObject[] las = kids[i].getConnectors();
                if (las == null || las.length <= 0 || las[0] == null) continue;
                if (i < n - 1) {
                    float nextShift = (i + 1) % nCols == 0 ? 0f : 1f;
                    // Right-to-left uses mirrored direction codes from those in the left-to-right
                    // branch.
                    int leftDir = nextShift > 0 ? 1 : 2;
                    applyLabelStyle(las[0], kids[i], leftDir, kids[i + 1], nextShift > 0 ? 3 : 0);
                }
            }
        }
    }


    // Places the children in columns that run down and up in turn, with a connector after each item.
    private static void layoutGridColumns(EditableObject parent) {
        EditableObject[] kids = parent.getChildren();
        if (kids == null || kids.length == 0) return;

        int n = kids.length;
        float px = parent.getX(), py = parent.getY();
        float pw = parent.getWidth(), ph = parent.getHeight();

        // Items per column, as for a square grid
        int nCols = (int)Math.sqrt((double)n - 0.5D);
        ++nCols;

        // In this method row counts the columns across and col is the position inside a column. nR
        // is the number of columns: for n = 5 and 3 per column it is 2.
        int nR = n / nCols;
        if (n % nCols > 0) ++nR;

        // Extent of the whole layout in item widths and item heights
        float totalW = (float) (nR * 1.33 - 0.33);
        float totalH = (float) (nCols * 1.25 - 0.25);
        float cellW = pw / totalW;
        // Items keep a 0.6 height-to-width ratio. The first attempt fits the width of the parent.
        float cellH = (float) (cellW * 0.6);
        float layoutH = cellH * totalH;
        float offY = (ph - layoutH) / 2f;
        float startX;

        // Too tall for the parent: fit the height instead and center horizontally
        if (layoutH > ph) {
            cellH = ph / totalH;
            cellW = (float) (cellH / 0.6);
            startX = (pw - totalW * cellW) / 2.0F;
            offY = 0.0F;
        } else {
            startX = 0f;
        }

        double dH = cellH, dW = cellW;
        float ccy = (float) (1.25 * dH);
        float ccx = (float) (dW * 1.33);
        float ll = (float) (dW * 0.2);
        float lll = (float) (dH * 0.145);
        float lll2 = (float) (dW * 0.09);
        // A connector turned by 90 degrees has length ccy and thickness lll2. Shifting it by llll,
        // half the difference between the two, lines its turned extent up with the gap between
        // slots.
        float llll = (ccy - lll2) / 2f;
        float lOX = cellW - ll;
        // This is the y of the bottom slot. Odd columns start here and climb by ccy.
        float lEY = ph - offY - cellH;
        float lHalf = lll2 / 2f;

        if (parent.isLeftToRight()) {
            int col = 0, row = 0;
            for (int i = 0; i < n; i++) {
                if (i != 0 && i % nCols == 0) { col = 0; row++; }
                if (kids[i] != null) {
                    if (row % 2 == 0) {
                        // Even row index: top to bottom
                        kids[i].setRotation(0f);
                        float kx = startX + row * ccx + px;
                        float ky = py + (col * ccy + offY);
                        kids[i].setBounds(kx, ky, cellW, cellH);
                        EditableObject[] las = kids[i].getConnectors();
                        if (las != null && las.length > 0 && las[0] != null) {
                            // The last item of a column links sideways to the next column, so its
                            // connector stays horizontal with length ccx. Other items link
                            // vertically to the neighbour in the same column.
                            if ((i + 1) % nCols == 0) {
                                las[0].setRotation(0f);
                                las[0].setBounds(kx + ll, ky - lHalf + lll, ccx, lll2);
                            } else {
                                las[0].setRotation(90f);
                                las[0].setBounds(kx - lHalf + ll - llll, ky + lll + llll, ccy, lll2);
                            }
                        }
                    } else {
                        // Odd row index: bottom to top
                        kids[i].setRotation(0f);
                        float kx = startX + row * ccx + px;
                        float ky = py + (lEY - col * ccy);
                        kids[i].setBounds(kx, ky, cellW, cellH);
                        EditableObject[] las = kids[i].getConnectors();
                        if (las != null && las.length > 0 && las[0] != null) {
                            if ((i + 1) % nCols == 0) {
                                las[0].setRotation(0f);
                                las[0].setBounds(kx + ll, ky - lHalf + lll, ccx, lll2);
                            } else {
                                // On odd columns the next item sits above, so the connector points
                                // up and is placed one ccy higher.
                                las[0].setRotation(-90f);
                                las[0].setBounds(kx - lHalf + ll - llll, ky + lll - ccy + llll, ccy, lll2);
                            }
                        }
                    }
                }
                col++;
            }
        } else {
            // Right to left: first column at the right edge, columns grow leftward
            float colOffX = pw - startX - cellW;
            int col = 0, row = 0;
            for (int i = 0; i < n; i++) {
                if (i != 0 && i % nCols == 0) { col = 0; row++; }
                if (kids[i] != null) {
                    if (row % 2 == 0) {
                        kids[i].setRotation(0f);
                        float kx = px + (colOffX - row * ccx);
                        float ky = py + (offY + col * ccy);
                        kids[i].setBounds(kx, ky, cellW, cellH);
                        EditableObject[] las = kids[i].getConnectors();
                        if (las == null || las.length <= 0 || las[0] == null) {}
                        else if ((i + 1) % nCols == 0) {
                            // In right-to-left order the next column lies to the left, so the
                            // sideways connector is turned by 180 degrees and starts ccx left of
                            // its usual origin.
                            las[0].setRotation(180f);
                            las[0].setBounds(kx + lOX - ccx, ky - lHalf + lll, ccx, lll2);
                        } else {
                            las[0].setRotation(90f);
                            las[0].setBounds(kx - lHalf + lOX - llll, ky + lll + llll, ccy, lll2);
                        }
                    } else {
                        kids[i].setRotation(0f);
                        float kx = px + (colOffX - row * ccx);
                        float ky = py + (lEY - col * ccy);
                        kids[i].setBounds(kx, ky, cellW, cellH);
                        EditableObject[] las = kids[i].getConnectors();
                        if (las == null || las.length <= 0 || las[0] == null) {}
                        else if ((i + 1) % nCols == 0) {
                            las[0].setRotation(180f);
                            las[0].setBounds(kx + lOX - ccx, ky - lHalf + lll, ccx, lll2);
                        } else {
                            las[0].setRotation(-90f);
                            las[0].setBounds(kx - lHalf + lOX - llll, ky + lll - ccy + llll, ccy, lll2);
                        }
                    }
                }
                col++;
            }
        }
    }


    // Places the children in columns that run down and up in turn; the first and last items are
    // drawn larger than the ones between them.
    private static void layoutBrackets(EditableObject parent) {
        EditableObject[] kids = parent.getChildren();
        if (kids == null || kids.length == 0) return;

        int n = kids.length;
        float px = parent.getX(), py = parent.getY();
        float pw = parent.getWidth(), ph = parent.getHeight();
        ac out = new ac();
        float cell = fitCellSize(pw, ph, n, 1.0f, 0.5f, 0.3335f, out);

        // out.b is used here as the number of items per column, and cnt is the number of columns,
        // rounded up.
        int cnt = n / out.y;
        if (n % out.y > 0) ++cnt;

        double d = cell;
        // Columns step 1.5 cells and slots step 1.3335 cells. The trailing gap (0.5 or 0.3335) is
        // removed before centering.
        float startX = (float) (pw - (cnt * 1.5 - 0.5) * d) / 2f;
        float startY = (float) (ph - (out.y * 1.3335 - 0.3335) * d) / 2f;
        // A middle item is 0.667 of a cell and is inset by vy = 0.1665 on each side, so 0.1665 +
        // 0.667 + 0.1665 = 1 cell. This keeps it centered in the same slot as an end item.
        float ss = (float) (0.667 * d), nn = (float) (0.35 * d), wxwy = (float) (d * 1.3335), vx = (float) (d * 0.275);
        float wxwx = (float) (d * 1.5), vy = (float) (d * 0.1665), vh = (float) (d * 0.125), vz = (float) (d * 0.325);
        // vblx is half the difference between the connector's width nn and its height vx. It
        // shifts connectors turned by 90 degrees so that they line up with unturned ones.
        float vza = (float) (d * 0.20825), vzb = (float) (d * 0.2915), vblx = 0.5f * (nn - vx);
        // This is the y of the bottom slot, where odd columns begin.
        float endY = ph - startY - cell;

        if (parent.isLeftToRight()) {
            int col = 0, row = 0;
            for (int i = 0; i < n; i++) {
                if (i != 0 && i % out.y == 0) { col = 0; row++; }
                if (kids[i] != null) {
                    if (row % 2 == 0) {
                        // Even row index: top to bottom
                        float x0 = row * wxwx + startX;
                        float y0 = col * wxwy + startY;
                        kids[i].setRotation(0f);
                        if (i == 0 || i == n - 1) kids[i].setBounds(px + x0, py + y0, cell, cell);
                        else kids[i].setBounds(px + vy + x0, py + vy + y0, ss, ss);
                        EditableObject[] las = kids[i].getConnectors();
                        if (las != null && las.length > 0 && las[0] != null) {
                            if ((i + 1) % out.y == 0) {
                                las[0].setRotation(90f);
                                if (i == 0 && i + 2 == n) las[0].setBounds(px + cell - vblx + vh + x0, py + vz + vblx + y0, nn, vx);
                                else if (i == 0) las[0].setBounds(px + cell + vza - vblx + x0, py + vz + vblx + y0, nn, vx);
                                else if (i + 2 == n) las[0].setBounds(px + ss + vza - vblx + vy + x0, py + vz + vblx + y0, nn, vx);
                                else las[0].setBounds(px + ss + vzb - vblx + vy + x0, py + vz + vblx + y0, nn, vx);
                            } else {
                                las[0].setRotation(180f);
                                // With only two items both are end items, so the gap between them
                                // is shorter and the connector gets its own thickness.
                                if (i == 0 && i + 2 == n) las[0].setBounds(px + vz + x0, py + cell + y0 + (float) (d * 0.076705), nn, (float) (d * 0.18009));
                                else if (i != 0 && i + 2 != n) las[0].setBounds(px + vz + x0, py + ss + vy + vza + y0, nn, vx);
                                else if (i != 0) las[0].setBounds(px + vz + x0, py + ss + vy + vh + y0, nn, vx);
                                else las[0].setBounds(px + vz + x0, py + cell + vh + y0, nn, vx);
                            }
                        }
                    } else {
                        // Odd row index: bottom to top
                        float x0 = startX + row * wxwx;
                        float y0 = endY - col * wxwy;
                        kids[i].setRotation(0f);
                        if (i == 0 || i == n - 1) kids[i].setBounds(px + x0, py + y0, cell, cell);
                        else kids[i].setBounds(px + vy + x0, py + vy + y0, ss, ss);
                        EditableObject[] las = kids[i].getConnectors();
                        if (las != null && las.length > 0 && las[0] != null) {
                            if ((i + 1) % out.y == 0) {
                                las[0].setRotation(90f);
                                if (i != 0 && i + 2 != n) las[0].setBounds(px + ss + vzb - vblx + vy + x0, py + vz + vblx + y0, nn, vx);
                                else if (i == 0) las[0].setBounds(px + cell + vza - vblx + x0, py + vz + vblx + y0, nn, vx);
                                else las[0].setBounds(px + ss + vza - vblx + vy + x0, py + vz + vblx + y0, nn, vx);
                            } else {
                                // On odd columns the next item is above, so the connector is
                                // placed above this item (y minus vx) instead of below it.
                                las[0].setRotation(0f);
                                if (i != 0 && i + 2 != n) las[0].setBounds(px + vz + x0, py + vy - vza + y0 - vx, nn, vx);
                                else if (i != 0) las[0].setBounds(px + vz + x0, py + vy - vh + y0 - vx, nn, vx);
                                else las[0].setBounds(px + vz + x0, py - vh + y0 - vx, nn, vx);
                            }
                        }
                    }
                }
                col++;
            }
        } else {
            // Right to left: first column at the right edge
            float baseX = pw - startX - cell;
            int col = 0, row = 0;
            for (int i = 0; i < n; i++) {
                if (i != 0 && i % out.y == 0) { col = 0; row++; }
                if (kids[i] != null) {
                    if (row % 2 == 0) {
                        float x0 = baseX - row * wxwx;
                        float y0 = startY + col * wxwy;
                        kids[i].setRotation(0f);
                        if (i == 0 || i == n - 1) kids[i].setBounds(px + x0, py + y0, cell, cell);
                        else kids[i].setBounds(px + vy + x0, py + vy + y0, ss, ss);
                        EditableObject[] las = kids[i].getConnectors();
                        if (las != null && las.length > 0 && las[0] != null) {
                            if ((i + 1) % out.y == 0) {
                                las[0].setRotation(-90f);
                                if (i == 0 && i + 2 == n) las[0].setBounds(px - vx - vblx - vh + x0, py + vz + vblx + y0, nn, vx);
                                else if (i == 0) las[0].setBounds(px - vx - vza - vblx + x0, py + vz + vblx + y0, nn, vx);
                                else if (i + 2 == n) las[0].setBounds(px - vx - vza - vblx + vy + x0, py + vz + vblx + y0, nn, vx);
                                else las[0].setBounds(px - vx - vzb - vblx + vy + x0, py + vz + vblx + y0, nn, vx);
                            } else {
                                las[0].setRotation(180f);
                                if (i == 0 && i + 2 == n) las[0].setBounds(px + vz + x0, py + cell + y0 + (float) (d * 0.076705), nn, (float) (d * 0.18009));
                                else if (i != 0 && i + 2 != n) las[0].setBounds(px + vz + x0, py + ss + vy + vza + y0, nn, vx);
                                else if (i != 0) las[0].setBounds(px + vz + x0, py + ss + vy + vh + y0, nn, vx);
                                else las[0].setBounds(px + vz + x0, py + cell + vh + y0, nn, vx);
                            }
                        }
                    } else {
                        float x0 = baseX - row * wxwx;
                        float y0 = endY - col * wxwy;
                        kids[i].setRotation(0f);
                        if (i == 0 || i == n - 1) kids[i].setBounds(px + x0, py + y0, cell, cell);
                        else kids[i].setBounds(px + vy + x0, py + vy + y0, ss, ss);
                        EditableObject[] las = kids[i].getConnectors();
                        if (las != null && las.length > 0 && las[0] != null) {
                            if ((i + 1) % out.y == 0) {
                                las[0].setRotation(-90f);
                                if (i != 0 && i + 2 != n) las[0].setBounds(px - vx - vzb - vblx + vy + x0, py + vz + vblx + y0, nn, vx);
                                else if (i == 0) las[0].setBounds(px - vx - vza - vblx + x0, py + vz + vblx + y0, nn, vx);
                                else las[0].setBounds(px - vx - vza - vblx + vy + x0, py + vz + vblx + y0, nn, vx);
                            } else {
                                las[0].setRotation(0f);
                                if (i != 0 && i + 2 != n) las[0].setBounds(px + vz + x0, py + vy - vza + y0 - vx, nn, vx);
                                else if (i == 0) las[0].setBounds(px + vz + x0, py - vh + y0 - vx, nn, vx);
                                else las[0].setBounds(px + vz + x0, py + vy - vh + y0 - vx, nn, vx);
                            }
                        }
                    }
                }
                col++;
            }
        }
    }

}
