/*
 * Draws a run of text as a graphic unit. The text is stored as a list of TextCode segments, each
 * with its own characters, start position and per-character advances. paint walks the segments,
 * resolves a font from the document's font library and draws each character at its accumulated
 * offset. Single-value accessors such as getX, setDeltaX or setText act on the first segment and
 * create it when the list is empty. The graphics transform, clip and color are saved before each
 * segment and restored afterward.
 */
package emo.ofd.oobject;

import com.android.a.a.q;
import com.android.a.a.p;
import com.android.a.a.e_2;
import com.android.a.a.g;
import com.android.a.a.k;
import com.android.a.a.d_2;
import com.android.a.a.af;
import com.android.a.a.ag;
import com.android.a.a.d.i;
import com.android.a.a.d.a;
import com.android.internal.awt.AndroidGraphics2D;

import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontGraphics;
import emo.commonkit.font.FontNameUtil;
import emo.ebeans.ThemeColors;
import emo.ofd.convert.ObjPool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public class TextObject extends GraphicUnit {
    /**
     * Built once at class load from the font names that FontFileParseKit reports; paint uses it to
     * test whether a family name can be used directly.
     */
    public static TreeSet fontTree = new TreeSet(FontFileParseKit.getAllFontName());
    /**
     * When true, a missing font goes straight to createFirstFont instead of a similar-font search.
     */
    private static boolean isLinux;
    private int font;
    /**
     * Bit 0 is bold and bit 1 is italic, so the value ranges from 0 to 3 and maps one to one onto
     * the OFont style in paint.
     */
    private int fontStyle;
    /**
     * Horizontal scale applied to the graphics before drawing; it starts at 1, which means no
     * extra scaling.
     */
    private float HScale;
    private ODocument doc;
    private List<TextCode> textCodeList;
    private float size;

    /**
     * Takes its ID from doc.getObjectID(), while the second constructor uses the given ID instead.
     */
    public TextObject(ODocument doc) {
        this.HScale = 1.0F;
        this.doc = doc;
        this.setID(doc.getObjectID());
        this.textCodeList = new ArrayList<>();
    }

    public TextObject(ODocument doc, int objectID) {
        this.HScale = 1.0F;
        this.doc = doc;
        this.setID(objectID);
        this.textCodeList = new ArrayList<>();
    }

    /**
     * Applies the clip path's transform, stroke and stroke-or-fill color to g, and returns the
     * path's shape, or null when there is no clip area path. The changes to g stay in effect until
     * paint restores the saved transform and color.
     */
    private com.android.a.a.d.i getTextClip(com.android.a.a.q g) {
        OPath path =this.getClip()!=null && this.getClip().getArea()!=null ? this.getClip().getArea().getPath() : null;
        com.android.a.a.d.i inkPath = null;
        if (path != null) {
            com.android.a.a.d.a shapeContentWriter = path.getAffineTransform();
            if (shapeContentWriter != null) {
                g.transform(shapeContentWriter);
            }

            if (path.getStroke() != null) {
                g.setStroke(path.getStroke());
            }

            com.android.a.a.g color;
            if (path.isStroke()) {
                color = path.getStrokeColor();
            } else {
                color = path.getFillColor();
            }

            if (color != null) {
                g.setColor(color);
            }

            inkPath = path.getPath();
        }

        return inkPath;
    }

    /**
     * Sets the text antialiasing hint for one character from the global hint mode. System mode
     * uses the default value. Custom mode picks ON for fonts that FontNameUtil reports as smooth;
     * otherwise it uses the hint mode value itself, except for two specific family hash codes that
     * get ON or OFF depending on size and the isNumber flag. Any other mode returns without
     * touching g.
     */
    private void openRenderingHint(com.android.a.a.q g, boolean isVertical, float fontSize, com.android.a.a.k font, boolean isNumber) {
        com.android.a.a.af.a hintKeys = null;
        Object hintValue = null;
        if (FontNameUtil.getHintMode() == FontNameUtil.HINT_MODE_SYSTEM) {
            hintKeys = com.android.a.a.af.KEY_TEXT_ANTIALIASING;
            hintValue = com.android.a.a.af.VALUE_TEXT_ANTIALIAS_DEFAULT;

        } else if (FontNameUtil.getHintMode() == FontNameUtil.HINT_MODE_CUSTOM) {
            if (isVertical) {
                // Vertical text checks the font name, while horizontal text checks the family.
                if(!FontNameUtil.isSmoothFont(font.getName(), font.getName().hashCode())){
                    hintKeys = com.android.a.a.af.KEY_TEXT_ANTIALIASING;
                    hintValue = FontNameUtil.getHintMode();
                }
                else{
                    hintKeys = com.android.a.a.af.KEY_TEXT_ANTIALIASING;
                    hintValue = com.android.a.a.af.VALUE_TEXT_ANTIALIAS_ON;

                }

            } else {
                if (FontNameUtil.isSmoothFont(font.getFamily(), font.getFamily().hashCode())) {
                    hintKeys = com.android.a.a.af.KEY_TEXT_ANTIALIASING;
                    hintValue = com.android.a.a.af.VALUE_TEXT_ANTIALIAS_ON;
                } else if(ThemeColors.dpiScaleX != 0){
                    hintKeys = com.android.a.a.af.KEY_TEXT_ANTIALIASING;
                    hintValue = FontNameUtil.getHintMode();
                }
                else{
                    if(font==null){
                        return;
                    }
                    int familyHasCode = font.getFamily().hashCode();

                    // Only sizes above 11 and at most 17 qualify, so size 11 falls through to the
                    // later branches while 17 still gets ON; paint passes the size rounded to an
                    // int.
                    if(familyHasCode == 746792 && fontSize > 11.0F && fontSize <= 17.0F && !isNumber){
                        hintKeys = com.android.a.a.af.KEY_TEXT_ANTIALIASING;
                        hintValue = com.android.a.a.af.VALUE_TEXT_ANTIALIAS_ON;
                    }

                    else if (fontSize < 13.0F && familyHasCode == -2081769026) {
                        hintKeys = com.android.a.a.af.KEY_TEXT_ANTIALIASING;
                        hintValue=com.android.a.a.af.VALUE_TEXT_ANTIALIAS_OFF;
                    } else {
                        hintKeys = com.android.a.a.af.KEY_TEXT_ANTIALIASING;
                        hintValue = FontNameUtil.getHintMode();
                    }
                }
            }
        } else {
            return;
        }

        g.setRenderingHint(hintKeys, hintValue);
    }

    /**
     * Fills and outlines the box in the decorator colors, truncating each coordinate to an int.
     */
    private void paintDecorator(com.android.a.a.q g, OBox box) {
        g.setColor(com.android.a.a.g.DECORATOR_FILL);
        g.fillRect((int) box.getX(), (int) box.getY(), (int) box.getWidth(), (int) box.getHeight());
        g.setColor(com.android.a.a.g.DECORATOR_BORDER);
        g.drawRect((int) box.getX(), (int) box.getY(), (int) box.getWidth(), (int) box.getHeight());
    }

    public void appendTextCode(TextCode code) {
        this.textCodeList.add(code);
    }

    @Override
    public void dispose() {
        super.dispose();
        Iterator it = this.textCodeList.iterator();
        // The update clause disposes each segment after the body fetches it, so every segment is
        // disposed before the list is cleared.
        for (TextCode code = null; it.hasNext(); code.dispose()) {
            code = (TextCode)it.next();
        }

        this.textCodeList.clear();
    }

    public Boolean getBold() {
        // Reads bit 0 of fontStyle, which setBold ORs in.
        return (this.fontStyle & 1) == 1;
    }

    public float[] getDeltaX() {
        return this.textCodeList.size() > 0 ? ((TextCode)this.textCodeList.get(0)).getDeltaX() : null;
    }

    public float[] getDeltaY() {
        return this.textCodeList.size() > 0 ? ((TextCode)this.textCodeList.get(0)).getDeltaY() : null;
    }

    public int getFont() {
        return this.font;
    }

    public float getHScale() {
        return this.HScale;
    }

    public Boolean getItalic() {
        // Example: a fontStyle of 3 has bit 1 set, so this reports true, and so does getBold.
        return (this.fontStyle >> 1 & 1) == 1;
    }

    public float getSize() {
        return this.size;
    }

    public char[] getText() {
        StringBuffer buffer = new StringBuffer();

        Iterator it;
        TextCode code;
        for(it = this.textCodeList.iterator(); it.hasNext(); buffer.append(code.getText())) {
            code = (TextCode)it.next();
        }

        String text = buffer.toString();
        // Concatenates all segments and returns null rather than an empty array when no characters
        // result; getTextString returns an empty string in that case.
        return text.length() > 0 ? text.toCharArray() : null;
    }

    public String getTextString() {
        StringBuffer buffer = new StringBuffer();

        TextCode code;
        for(Iterator it = this.textCodeList.iterator(); it.hasNext(); buffer.append(code.getText())) {
            code = (TextCode)it.next();
        }

        return buffer.toString();
    }

    public float getX() {
        return this.textCodeList.size() > 0 ? ((TextCode)this.textCodeList.get(0)).getX() : 0.0F;
    }

    public float getY() {
        return this.textCodeList.size() > 0 ? ((TextCode)this.textCodeList.get(0)).getY() : 0.0F;
    }

    @Override
    public void paint(com.android.a.a.q g, float space) {
        // Segments are skipped while the object reports itself invisible. Because isVisible does
        // not depend on the segment, an invisible object drains the iterator and paints nothing.
        if (this.textCodeList.size() > 0) {
            Iterator it = this.textCodeList.iterator();

            codeLoop:
            while(true) {
                char[] chs;
                float particleX;
                float particleY;
                float[] particleDeltaX;
                float[] particleDeltaY;
                do {
                    if (!it.hasNext()) {
                        break codeLoop;
                    }

                    TextCode code = (TextCode)it.next();
                    chs = code.getText();
                    particleX = code.getX();
                    particleY = code.getY();
                    particleDeltaX = code.getDeltaX();
                    particleDeltaY = code.getDeltaY();
                } while(!this.isVisible());

                // Null or empty segments are skipped before any graphics state is saved.
                if (chs != null && chs.length > 0) {
                    com.android.a.a.d.a oldTransform = g.getTransform();
                    com.android.a.a.g oldColor = g.getColor();
                    g.getClipBounds();
                    this.getTextClip(g);
                    // The clip is saved after getTextClip has adjusted g, so the restore at the
                    // end brings back this clip.
                    com.android.a.a.ag oldShape = (com.android.a.a.ag) com.android.a.a.d_2.saveClip(g);

                    // The page scale is applied before the bound offset, so bound coordinates are
                    // in unscaled page units.
                    g.scale((double) space, (double) space);

                    boolean isVerticalTTFLine = FontNameUtil.isVerticalTTFChar(chs[0]);
                    boolean isOtherCharacter = FontNameUtil.isOtherCharacter(chs[0]);
                    OBox bound = this.getBound();
                    // Adding 0.5 before the int cast rounds non-negative values to the nearest
                    // integer; a bound x of 3.6 becomes 4 and 3.4 becomes 3.
                    g.clipRect((int) (bound.getX() + 0.5), (int) (bound.getY() + 0.5), (int) (bound.getWidth() + 0.5), (int) (bound.getHeight() + 0.5));
                    g.translate((int) (bound.getX() + 0.5), (int) (bound.getY() + 0.5));
                    com.android.a.a.d.a transform = this.getAffineTransform();
                    if (transform != null) {
                        g.transform(transform);
                    }

                    g.setColor(this.getFillColor() == null ? oldColor : this.getFillColor());
                    // The object stores a font index; the OFont comes from the document library
                    // and receives this object's bold and italic bits as its style.
                    OFont oFont = this.doc.getLib().getFont(this.getFont());
                    int style = this.fontStyle;
                    // Values outside 0 to 3 leave the font's existing style unchanged.
                    switch(style) {
                        case 0:
                            oFont.setStyle(0);
                            break;
                        case 1:
                            oFont.setStyle(1);
                            break;
                        case 2:
                            oFont.setStyle(2);
                            break;
                        case 3:
                            oFont.setStyle(3);
                    }

                    // Fills a missing family name from the font name so the lookups below have a
                    // name to test.
                    if (oFont.getFamilyName() == null && oFont.getFontName() != null) {
                        oFont.setFamilyName(oFont.getFontName());
                    }

                    // Resolution order: keep the family if it is installed or named Dialog; else
                    // use the font name if that is installed; else ask OFDSimilarFont. Outside the
                    // isLinux case, a similar font that is still not installed falls back to
                    // createFirstFont.
                    if (!fontTree.contains(oFont.getFamilyName()) && !"Dialog".equals(oFont.getFamilyName())) {
                        if (fontTree.contains(oFont.getFontName())) {
                            oFont.setFamilyName(oFont.getFontName());
                        } else {
                            OFDSimilarFont simFontUtil = OFDSimilarFont.getInstance();
                            if (isLinux) {
                                oFont = simFontUtil.createFirstFont(this.doc, oFont);
                            } else {
                                oFont = simFontUtil.getSimilarFont(this.doc, oFont);
                                if (!fontTree.contains(oFont.getFamilyName())) {
                                    oFont = simFontUtil.createFirstFont(this.doc, oFont);
                                }
                            }
                        }
                    }


                    // Size is rounded to an int, so 10.5 becomes 11 and 10.4 becomes 10.
                    k fontSpec = ObjPool.getAWTFont(oFont, (int)(this.size+0.5));
                    g.setFont(fontSpec);
                    int familyHasCode = g.getFont().getFamily().hashCode();
                    boolean has = false;
                    // Marks one specific family so that the digits 4 and 7 get their own flag in
                    // openRenderingHint.
                    if(familyHasCode == 746792){
                        has=true;
                    }

                    int length =chs.length;

                    // The horizontal scale is applied after the object transform and stretches or
                    // squeezes x only.
                    if(HScale != 1f){
                        g.scale(HScale,1.0);
                    }

                    g.setStroke(new com.android.a.a.e_2(getLineWidth()));
                    this.paintFillColor(g);
                    for(int i=0; i<length; i++) {
                        if (i>0) {
                            // Advances are divided by HScale because g is already scaled by it.
                            // With HScale 0.5 and an advance of 10, x grows by 20 in scaled space,
                            // which lands 10 units further on the page. Character i uses the
                            // advance at index i-1, so advance arrays, when present, need at least
                            // length-1 entries.
                            particleX += (particleDeltaX == null ? 0 : particleDeltaX[i-1]/HScale);
                            particleY += (particleDeltaY == null ? 0 : particleDeltaY[i-1]);
                        }
                        boolean isNumber=false;
                        //数字
                        if(has && (chs[i] == '4' || chs[i] == '7')){
                            isNumber=true;
                        }

                        // The hint is set per character because isNumber can change from one
                        // character to the next.
                        openRenderingHint(g,isVerticalTTFLine,(int)(size+0.5),g.getFont(),isNumber);

                        if(isVerticalTTFLine){
                            g.drawChars(chs, i, 1, (int)(particleX+0.5), (int)(particleY+0.5));
                        }
                        else if(isOtherCharacter){
                            // Characters flagged as other characters are shifted half a unit left
                            // before truncation, so an x of 5.2 draws at 4 rather than 5.
                            g.drawChars(chs, i, 1, (int)(particleX-0.5), (int)(particleY+0.5));
                        }

                        else{
                            g.drawChars(chs, i, 1, (int)(particleX+0.5), (int)(particleY+0.5));

                        }
                        // Reset after each character so the next character's hint starts from OFF.
                        g.setRenderingHint(com.android.a.a.af.KEY_TEXT_ANTIALIASING, com.android.a.a.af.VALUE_TEXT_ANTIALIAS_OFF);
                    }
                    // When g wraps an AndroidGraphics2D, its paint's shader is cleared and its
                    // color set to -1, so this segment's fill state does not carry into later
                    // drawing.
                    if(g instanceof FontGraphics){
                        AndroidGraphics2D delegate = ((AndroidGraphics2D)((FontGraphics)g).getDelegate());
                        delegate.mP.setShader(null);
                        delegate.mP.setColor(-1);

                    }

                    // Restores the transform, clip and color in that order; the font and stroke
                    // set above are not restored here.
                    g.setTransform(oldTransform);
                    com.android.a.a.d_2.restoreClip((com.android.a.a.p) g, (Object) oldShape);
                    g.setColor(oldColor);
                }
            }
        }

    }

    public void setBold(Boolean bold) {
        // ORs in bit 0; passing false leaves the style as it was, so a bold bit once set stays
        // set.
        this.fontStyle |= (bold ? 1 : 0);
    }

    public void setDeltaX(float[] deltaX) {
        if (this.textCodeList.size() > 0) {
            ((TextCode)this.textCodeList.get(0)).setDeltaX(deltaX);
        } else {
            TextCode code = new TextCode();
            code.setDeltaX(deltaX);
            this.textCodeList.add(code);
        }

    }

    public void setDeltaY(float[] deltaY) {
        if (this.textCodeList.size() > 0) {
            ((TextCode)this.textCodeList.get(0)).setDeltaY(deltaY);
        } else {
            TextCode code = new TextCode();
            code.setDeltaY(deltaY);
            this.textCodeList.add(code);
        }

    }

    public void setFont(int font) {
        this.font = font;
    }

    public void setHScale(float hScale) {
        this.HScale = hScale;
    }

    public void setItalic(Boolean italic) {
        this.fontStyle |= (italic ? 2 : 0);
    }

    public void setSize(float size) {
        this.size = size;
    }

    public void setText(char[] text) {
        // With exactly one segment, only its text changes. With none or several, the list is reset
        // to one new segment, so three positioned segments collapse into one that keeps no x, y or
        // advances.
        if (this.textCodeList.size() == 1) {
            ((TextCode)this.textCodeList.get(0)).setText(text);
        } else {
            this.textCodeList.clear();
            TextCode code = new TextCode();
            code.setText(text);
            this.textCodeList.add(code);
        }

    }

    public void setX(float x) {
        // Changes only the first segment's start and creates that segment if the list is empty;
        // later segments keep their own positions.
        if (this.textCodeList.size() > 0) {
            ((TextCode)this.textCodeList.get(0)).setX(x);
        } else {
            TextCode code = new TextCode();
            code.setX(x);
            this.textCodeList.add(code);
        }

    }

    public void setY(float y) {
        if (this.textCodeList.size() > 0) {
            ((TextCode)this.textCodeList.get(0)).setY(y);
        } else {
            TextCode code = new TextCode();
            code.setY(y);
            this.textCodeList.add(code);
        }

    }

    static {
        // Evaluated once when the class loads, so later changes to dpiScaleX do not affect it.
        isLinux = ThemeColors.dpiScaleX == 1;
    }
}
