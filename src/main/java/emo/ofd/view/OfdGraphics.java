/*
 * Records drawing calls as OFD page objects instead of painting pixels, through the
 * OContentConvert passed in. Filled or stroked shapes become OPath objects with segment and point
 * arrays, images become OImage objects with a bound and a CTM, and each drawString character
 * becomes or extends a TextObject. All of these are measured against the shared transform, clip,
 * paint, alpha and font state. Text handling depends on call order: setCurrentView supplies a
 * leaf's characters and resets the position, then drawString is called once per character while
 * offset, lastX, lastY and lastW track progress. Adjacent characters are merged into one
 * TextObject when their color, font, font transform and bracket class agree, and bookmarks and
 * semantic-tree elements are linked to the units as they are made.
 */
package emo.ofd.view;

import android.graphics.Paint;
import android.graphics.Path;

import com.android.a.a.aa;
import com.android.a.a.ad;
import com.android.a.a.ae;
import com.android.a.a.af;
import com.android.a.a.ag;
import com.android.a.a.ah;
import com.android.a.a.c.d;
import com.android.a.a.c_2;
import com.android.a.a.d.a;
import com.android.a.a.d.c;
import com.android.a.a.d.l;
import com.android.a.a.d.p;
import com.android.a.a.e.aj;
import com.android.a.a.e.w;
import com.android.a.a.e_2;
import com.android.a.a.g;
import com.android.a.a.h;
import com.android.a.a.k;
import com.android.a.a.q;
import com.android.a.a.x;

import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontNameUtil;
import emo.commonkit.link.FileLink;
import emo.commonkit.media.MediaObject;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.doc.model.Document2;
import emo.i.i.layout.LayoutItem;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.StyledView;
import emo.simpletext.layout.FloatUtil;
import emo.gradient.GradientSpec;
import emo.ofd.control.OUtilities;
import emo.ofd.convert.OContentConvert;
import emo.ofd.convert.SemanticTree;
import emo.ofd.oobject.GotoAction;
import emo.ofd.oobject.GraphicUnit;
import emo.ofd.oobject.MovieAction;
import emo.ofd.oobject.OAction;
import emo.ofd.oobject.OArea;
import emo.ofd.oobject.OBox;
import emo.ofd.oobject.OClip;
import emo.ofd.oobject.ODocElement;
import emo.ofd.oobject.OFont;
import emo.ofd.oobject.OImage;
import emo.ofd.oobject.OObjectRef;
import emo.ofd.oobject.OPath;
import emo.ofd.oobject.SoundAction;
import emo.ofd.oobject.TextObject;
import emo.ofd.oobject.URIAction;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.CodeClassifier;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.funcs.bookmark.BookmarkHandler;

import java.text.AttributedCharacterIterator;
import java.util.Map;
import java.util.Vector;

/**
 * One instance serves one page size and one OContentConvert; create() returns another instance
 * over the same converter, carrying the current drawing state.
 */
public class OfdGraphics extends q{
    /**
     * Every path, image and text object is created through this converter, and the document,
     * object ids and current page are read from it; dispose sets it to null.
     */
    private OContentConvert content;
    /**
     * Text unit that the next character may be merged into when no semantic element covers that
     * character; setCurrentView clears it, and so do the bookmark and semantic-element branches of
     * drawString.
     */
    private TextObject curUnit;
    /**
     * Characters of the current leaf view, used to locate each drawn character by offset; when
     * null, drawString matches against the string it was given.
     */
    private char[] leafText;
    /**
     * Taken from the document at construction and shared by create(); it supplies the bookmarks
     * and element ranges that drawString attaches text units to.
     */
    private SemanticTree semantic;

    private float width;
    private float height;

    /**
     * Paint color of the last unit set up by adjustUnit; drawString compares its d() value with
     * the current paint to decide whether to merge.
     */
    private g oldColor;
    /**
     * Stroke actually written to paths: originalStroke passed through transformStroke after each
     * setTransform, transform or scale call.
     */
    private ah stroke;
    /**
     * Stroke as given to setStroke, kept unscaled so each rescale starts from it instead of
     * compounding.
     */
    private ah originalStroke;
    /**
     * Stroke in effect at the previous draw or fill, passed to setStroketoUnit as the comparison
     * value.
     */
    private ah oldStroke;

    /**
     * Every shape, clip, image corner and text position is mapped through this; translate, rotate,
     * scale, shear, transform and setTransform change it.
     */
    private a transform;
    private h composite;
    /**
     * 255 is treated as opaque and never written to objects; only values 0 to 254 are passed to
     * setAlpha.
     */
    private int alpha = 255;
    private aa paint;
    private k font;
    private OFont oFont;

    private float fontSize;
    /**
     * Held in transformed space, because clip() and setClip() pass the shape through transform
     * before storing it; getClip maps it back.
     */
    private c clip;
    /**
     * lastX and lastY hold the position of the previous drawString call, and hebingUnit measures
     * the gap to the new character from them.
     */
    private float lastX;
    private float lastY;
    /**
     * Index of the next character within leafText; it advances once per drawString call and wraps
     * to 0 when it reaches the leaf length.
     */
    private int offset;
    /**
     * Six values of the CTM built by the last adjustUnit call; drawString compares its first four
     * values with the font transform to decide whether to merge.
     */
    private a oldCTM;
    private String oldFontName;
    /**
     * Layout view of the text being drawn; it supplies the document, text direction, element
     * offsets, link attributes and media objects.
     */
    private LayoutView currentView;
    /**
     * True when the previous character ended a document element; it blocks merging into
     * element-owned units for the next character.
     */
    private boolean isMarkEnd;
    /**
     * Advance width of the previous character, subtracted from the position gap so only extra
     * spacing widens a merged bound.
     */
    private float lastW;

    /**
     * Starts from a fresh transform, paint g.j, a 12-size "sanserif" font, and a clip built from
     * p.b(0, 0, width, height).
     */
    public OfdGraphics(OContentConvert content, float width, float height) {
        this.content = content;
        this.width = width;
        this.height = height;
        transform = new a();
        paint = g.j;
        setFont(new k("sanserif", 0, 12));
        clip = new c(new p.b(0, 0, width, height));
        semantic = content.getDocument().getSemanticTree();
    }

    @Override
    public void addRenderingHints(Map<?, ?> hints) {

    }

    /**
     * 为多媒体对象设置播放动作。
     *
     * @param unit 图形单元
     */
    private void addAction(GraphicUnit unit) {
        // Without a current view there is no editable object to inspect, so the unit is left
        // without an action.
        if(currentView != null) {
            Document2 document = currentView.getDocument();

            EditableObject eo = null;
            // A view of type 26 holds the object directly; a view of type 22 is resolved through
            // its autoshape id in the aux sheet under key 49.
            if(currentView.getType() == 26){
                eo = (EditableObject) ((LayoutItem)currentView).getObject();
            } else if(currentView.getType() == 22) {
                int aid = document.getAttributeStyleManager().getAutoshape(currentView.getElement());
                eo = (EditableObject) CodeClassifier.getValue(document.getAuxSheet(), 49, aid);
            }

            if(eo != null) {
                SolidObjectEditor editor = eo.getEditor();
                if(editor instanceof MediaObject) {
                    OAction action;
                    // Media kind 1 builds action type 4 with the movie resource, and kind 2 builds
                    // type 3 with the sound resource; any other kind returns before setAction, so
                    // the unit keeps whatever action it had.
                    if(((MediaObject)editor).getMediaKind() == 1) {
                        action = OAction.buildAction(content.getDocument(), 4, OAction.CLICK);
                        ((MovieAction)action).setResource(((MediaObject)editor).getResolvedFileName());
                    } else if(((MediaObject)editor).getMediaKind() == 2) {
                        action = OAction.buildAction(content.getDocument(), 3, OAction.CLICK);
                        ((SoundAction)action).setResource(((MediaObject)editor).getResolvedFileName());
                    } else {
                        return;
                    }

                    unit.setAction(action);
                }
            }
        }
    }

    /**
     * The six CTM values are written in the order b, e, d, c, f, g, the same order drawImage reads
     * as m00, m10, m01, m11, m02, m12; when ctm.a() is 0, no CTM is set on the image.
     */
    private OImage addImage(x image, a ctm) {
        OImage img = content.addImage();
        img.setImage(image);
        if(ctm != null && ctm.a() != 0) {
            float[] ctmValue = new float[]{(float)ctm.b(), (float)ctm.e(), (float)ctm.d(),
                    (float)ctm.c(), (float)ctm.f(), (float)ctm.g()};
            img.setCTM(ctmValue);
        }
        return img;
    }

    /**
     * Same as the two-argument overload, except the translation entries are replaced by dx and dy
     * and the two cross terms pass through FloatUtil.normalize.
     */
    private OImage addImage(x image, a ctm, float dx, float dy) {
        OImage img = content.addImage();
        img.setImage(image);
        if(ctm != null && ctm.a() != 0) {
            // The caller passes a ctm built with zero translation, and dx and dy carry the image's
            // offset inside its bound instead.
            float[] ctmValue = new float[]{(float)ctm.b(), FloatUtil.normalize((float)ctm.e()), FloatUtil.normalize((float)ctm.d()),
                    (float)ctm.c(), dx, dy};
            img.setCTM(ctmValue);
        }
        return img;
    }

    /**
     * Every object in the chain down to the attribute style manager is null-checked, because views
     * without an element or document can reach drawString.
     */
    private void addLink(GraphicUnit unit) {
        if(currentView != null && currentView.getElement() != null && currentView.getDocument() != null
                && currentView.getDocument().getAttributeStyleManager() != null) {
            // A negative result means the element has no link attribute under key 32728, so
            // nothing is attached.
            int attr = currentView.getDocument().getAttributeStyleManager().getAttribute(currentView.getElement().getOtherAttr(), 32728);
            if(attr >= 0) {
                FileLink link = (FileLink)currentView.getDocument().getAuxSheet().getRaw(30, attr);
                int linkType = link.getLinkType();
                // Link type 1 with mode 1 becomes a goto action aimed at the bookmark named by the
                // link's tooltip. It is skipped when the label names an existing lookup entry that
                // differs, ignoring case, from the sys sheet's default name.
                if(linkType == 1) {
                    if(link.getMode() == 1) {
                        String destName = link.getLabel();
                        boolean copyMode = destName != null && !currentView.getDocument().getSysSheet().getDefaultName().equalsIgnoreCase(
                                destName) && currentView.getDocument().getSysSheet().getLookup().find(destName, 1) != null;
                        if(!copyMode) {
                            GotoAction action = (GotoAction) OAction.buildAction(content.getDocument(), 1, OAction.CLICK);
                            String bk = link.getTooltip();
                            unit.setAction(action);
                            content.addHyperlinkInfo(action,
                                    ((BookmarkHandler) currentView.getDocument().getHandler(0)).getBookmark(bk));
                        }
                    }
                } else if(linkType == 0) {
                    String url = link.getResolvedPath();
                    if(url.startsWith("www.") || url.startsWith("http:")) {
                        URIAction action = (URIAction) OAction.buildAction(content.getDocument(), 2, OAction.CLICK);
                        action.setURI(url);
                        action.setURI(url);
                        unit.setAction(action);
                    }
                }
            }
        }
    }

    /**
     * Fills a new text unit's bound, local position, CTM, clip and font. It is called once per
     * unit; hebingUnit then grows the unit character by character.
     */
    private void adjustUnit(TextObject tu, float x, float y, com.android.a.a.m fm, float width, long offset, boolean isHalfWidth, boolean lr) {
        // Fill color is written only when it differs from g.k in d(); oldColor is updated whenever
        // the paint is a g, even if no color was written.
        if(paint instanceof g) {
            if(((g)paint).d() != (g.k.d())) {
                tu.setFillColor((g) paint);
            }

            // 设置透明度
            if(alpha >= 0 && alpha < 255) {
                tu.setAlpha(alpha);
            }
            oldColor = (g)paint;
        }

        // The unit size comes from fontSize, which setFont fills from font.k().
        float size = fontSize;
        tu.setSize(size);

        float unitHeight = fm.getHeight();
        float descent = fm.getDescent();

        float unitX = x;
        // The box top is the baseline minus the line height plus the descent. With y = 100, height
        // 16 and descent 4, unitY = 88.
        float unitY = y - unitHeight + descent;
        float unitWidth = width;

        a borderAT;
        borderAT = new a(transform);

        // When the font carries its own transform, it is applied around the baseline point (x,
        // ay). Since unitY = y - height + descent, ay works out to y itself, for example 88 + 16 -
        // 4 = 100.
        a fontTrans = font.f();
        if(fontTrans.a() != 0) {
            float h1 = unitHeight;
            float descent1 = descent;

            float ay = unitY + h1 - descent1;
            borderAT.g(x, ay);
            borderAT.b(fontTrans);
            borderAT.g(-x, -ay);
        }

        OBox box = new OBox();
        tu.setBound(box);

        int dir = 1;
        // A transformed box takes the bounds of the transformed rectangle. An untransformed
        // closing bracket (lr) gets a box anchored 2 units right of its right edge with negative
        // width, and dir = -1 so later padding grows leftward.
        if(borderAT.a() != 0) {
            ag s = borderAT.a(new p.b(unitX, unitY, unitWidth, unitHeight));
            p r = s.getBounds2D();
            box.setX((float)r.a());
            box.setY((float)r.b());
            box.setWidth((float)r.d() * dir);
            box.setHeight((float)r.c());
        } else {
            if (lr) {
                box.setX(unitX + unitWidth + 2);
                box.setY(unitY);
                box.setWidth(-unitWidth);
                dir = -1;
                box.setHeight(unitHeight);
            } else {
                box.setX(unitX);
                box.setY(unitY);
                box.setWidth(unitWidth);
                box.setHeight(unitHeight);
            }
        }

        // With dir = -1 and width -10, the padding gives -12; with dir = 1 and width 10, it gives
        // 12.
        box.setWidth(box.getWidth() + dir * 2);		// 宽高各多加两个单位
        box.setHeight(box.getHeight() + 2);

        // 特定字符额外增加半个字宽
        if(!lr && !isHalfWidth) {
            if(FontNameUtil.isHalfWidth(tu.getText()[0])) {
                box.setWidth(box.getWidth() + unitWidth * 0.5F);
            }
        }

        ae rect2 = clip.getBounds();
        // 剪切区
        ae r1 = new ae((int)(box.getX() + 0.5), (int)(box.getY() + 0.5), (int)(box.getWidth() + 0.5), (int)(box.getHeight() + 0.5));
        // For transformed text, the box is replaced by the clip bounds.
        if(borderAT.a() != 0) {
            box.setX((float) rect2.k());
            box.setY((float)rect2.l());
            box.setWidth((float)rect2.d());
            box.setHeight((float)rect2.c());
        }

        double dx = 0;
        double dy = 0;
        // The unit's x and y are the drawing point relative to the box origin. For example, y =
        // 100 with box y = 88 gives 12. The point is passed through transform only when
        // transform.h() is false.
        if(!transform.h()) {
            com.android.a.a.d.n ptxy = transform.a(new com.android.a.a.d.n.a(x, y), null);
            dx = ptxy.a() - box.getX();
            dy = ptxy.b() - box.getY();
        } else {
            dx = x - box.getX();
            dy = y - box.getY();
        }
        tu.setX((float)dx);
        tu.setY((float)dy);

        // borderAT is rebuilt through the chain j(), g(-box origin), b(transform), g(x, y),
        // b(fontTrans) when the font has a transform, then g(-dx, -dy); its six values become
        // ctmValue.
        borderAT.j();
        float tx = -box.getX();
        float ty = -box.getY();
        borderAT.g(tx, ty);
        borderAT.b(transform);
        borderAT.g(x, y);
        if(fontTrans.a() != 0) {
            borderAT.b(fontTrans);
        }
        borderAT.g(-dx, -dy);

        float[] ctmValue = new float[]{(float) borderAT.b(), (float) borderAT.e(), (float) borderAT.d(),
                (float) borderAT.c(), (float) borderAT.f(), (float) borderAT.g()};

        // The unit CTM is written only when borderAT.a() is non-zero, but oldCTM is updated from
        // ctmValue in every case.
        a qlftrans = a.getTranslateInstance(0, 0);
        if(borderAT.a() != 0) {
            tu.setCTM(ctmValue);

            qlftrans.b(new a(ctmValue));
        }

        oldCTM = new a(ctmValue);
        // When clip.a(r1) is false, the unit gets its own clip path: the clip outline traced
        // through k() of the CTM and shifted by minus the box origin. If k() throws l, only the
        // shift is applied.
        if(clip != null && !clip.a(r1)) {
            int id = content.getDocument().getObjectID();
            OPath qlipPath = new OPath(id);
            OClip oClip = new OClip(new OArea(qlipPath));
            tu.setClip(oClip);

            // 更新clip的界
            qlftrans.j();
            try {
                a mat = new a(ctmValue).k();
                qlftrans.b(mat);
            } catch (l e) {
                e.printStackTrace();
            }
            qlftrans.g(-box.getX(), -box.getY());
            followPath(clip, qlftrans, qlipPath);
            // The clip path bound is fixed at a 1 mm square, converted to pixels by OUtilities.
            OBox bBox = new OBox(0, 0, OUtilities.mmToPixel(1f), OUtilities.mmToPixel(1f));
            qlipPath.setBound(bBox);
        }

        // Each unit gets a new OFont id, but the font actually set on the unit is the one returned
        // by the library's getRefFont. oldFontName is recorded here for the merge test in
        // drawString.
        int fontId = content.getDocument().getObjectID();
        OFont oFont = new OFont(fontId);
        if(font != null) {
            oFont.setFontName(font.d());
            oldFontName = font.d();
            oFont.setFamilyName(font.b());
            oFont.setStyle(font.j());
        }
        tu.setFont(content.getDocument().getLib().getRefFont(oFont));
    }

    /**
     * Traces a clip shape into op using two passes. The first pass, with no matrix, counts
     * segments and floats: 2 for move or line, 4 for quadratic, 6 for cubic and none for close.
     * The second pass, through ctm, fills arrays of exactly those sizes. A rectangle traced as a
     * move, three lines and a close gives 5 segment bytes and 8 floats.
     */
    private void followPath(ag qlip, a ctm, OPath op) {
        a tmp = new a(transform);
        tmp.a(0, 0);
        float[] tcm = new float[]{(float) tmp.b(), (float) tmp.e(), (float) tmp.d(), (float) tmp.c(),
                (float) tmp.f(), (float) tmp.g()};
        // The path CTM comes from a copy of transform after tmp.a(0, 0), and it is set only when
        // tmp.a() is non-zero.
        if(tmp.a() != 0) {
            op.setCTM(tcm);
        }

        // 段类型：0 移动，1 直线，2 二次曲线，3 三次曲线，4 闭合
        float[] coords = new float[6];
        int count = 0;
        int pts = 0;
        {
            com.android.a.a.d.m pi = qlip.getPathIterator(null);
            while(!pi.isDone()) {
                int abstype = pi.currentSegment(coords);
                switch(abstype) {
                    case 0:
                    case 1:
                        count ++;
                        pts += 2;
                        break;
                    case 2:
                        count ++;
                        pts += 4;
                        break;

                    case 3:
                        count ++;
                        pts += 6;
                        break;
                    case 4:
                        count ++;
                        break;
                }
                pi.next();
            }
        }

        // The arrays are sized from the first pass, so both passes must yield the same segment
        // sequence or the indices would run past the arrays.
        byte[] sts = new byte[count];
        float[] pos = new float[pts];
        {
            int index = 0;
            int pos_index = 0;
            // Unlike the first pass, this iterator applies ctm, so the stored points are in the
            // caller's coordinate space.
            com.android.a.a.d.m pi = qlip.getPathIterator(ctm);
            while(!pi.isDone()) {
                int abstype = pi.currentSegment(coords);
                switch(abstype) {
                    case 0:
                        sts[index ++] = 0;
                        pos[pos_index ++] = coords[0];
                        pos[pos_index ++] = coords[1];
                        break;

                    case 1:
                        sts[index ++] = 1;
                        pos[pos_index ++] = coords[0];
                        pos[pos_index ++] = coords[1];
                        break;

                    case 2:
                        sts[index ++] = 2;
                        pos[pos_index ++] = coords[0];
                        pos[pos_index ++] = coords[1];
                        pos[pos_index ++] = coords[2];
                        pos[pos_index ++] = coords[3];
                        break;

                    case 3:
                        sts[index ++] = 3;
                        pos[pos_index ++] = coords[0];
                        pos[pos_index ++] = coords[1];
                        pos[pos_index ++] = coords[2];
                        pos[pos_index ++] = coords[3];
                        pos[pos_index ++] = coords[4];
                        pos[pos_index ++] = coords[5];
                        break;

                    case 4:
                        sts[index ++] = 4;
                        break;
                }
                pi.next();
            }
            op.setSegments(sts);
            op.setPoints(pos);
            op.setRule((byte) pi.getWindingRule());
        }
    }

    /**
     * Traces a drawn or filled shape into op. The shape's bounds are taken after mapping it
     * through transform and are widened by the stroke width iw, with half of it on each side.
     * Points are then re-expressed relative to that bound's origin. For bounds x = 10, w = 100 and
     * iw = 4, the bound becomes x = 8, w = 104.
     */
    private void followPath(ag qlip, OPath op) {
        ae frect;
        a tmp = new a(transform);

        // frect is taken from the transformed shape, so the bound is in page space even though the
        // stored points use qlftrans.
        ag s = tmp.a(qlip);
        frect = s.getBounds();
        tmp.a(0, 0);

        float iw = 0;
        float dx = 0;
        // With no stroke, as in fill calls that never set one, iw and dx stay 0 and the bound
        // matches the shape bounds exactly.
        if(stroke != null) {
            iw = ((e_2)stroke).a();

            dx = iw / 2;
        }

        OBox bound = new OBox();
        bound.setX((float)frect.a() - dx);
        bound.setY((float)frect.b() - dx);
        float tw = (float)(frect.d() + iw);
        float th = (float)(frect.c() + iw);
        // qlftrans keeps transform's b, e, d and c but moves its translation by minus the bound
        // origin. With transform.f() = 100 and bound x = 8, the x translation becomes 92.
        a qlfTmp = a.getTranslateInstance(transform.f(), transform.g());
        qlfTmp.g(-bound.getX(), -bound.getY());
        a qlftrans = new a(transform.b(), transform.e(), transform.d(), transform.c(), qlfTmp.f(), qlfTmp.g());

        // A zero-width or zero-height bound, such as a horizontal line with no stroke, is given
        // size 1 so the path keeps a positive extent.
        bound.setWidth((tw > 0 ? tw : 1));
        bound.setHeight((th > 0 ? th : 1));
        op.setBound(bound);

        float[] tcm = new float[]{(float) tmp.b(), (float) tmp.e(), (float) tmp.d(), (float) tmp.c(),
                (float) tmp.f(), (float) tmp.g()};
        if(tmp.a() != 0) {
            op.setCTM(tcm);
        }

        // 段类型：0 移动，1 直线，2 二次曲线，3 三次曲线，4 闭合
        float[] coords = new float[6];
        // hebingUnit counts segments and fillColor counts floats here, with the same counting rule
        // as the three-argument followPath.
        int hebingUnit = 0;
        int fillColor = 0;
        {
            com.android.a.a.d.m pi = qlip.getPathIterator(null);
            while(!pi.isDone()) {
                int abstype = pi.currentSegment(coords);
                switch(abstype) {
                    case 0:
                    case 1:
                        hebingUnit ++;
                        fillColor += 2;
                        break;
                    case 2:
                        hebingUnit ++;
                        fillColor += 4;
                        break;

                    case 3:
                        hebingUnit ++;
                        fillColor += 6;
                        break;
                    case 4:
                        hebingUnit ++;
                        break;
                }
                pi.next();
            }
        }

        byte[] sts = new byte[hebingUnit];
        float[] pos = new float[fillColor];
        {
            int index = 0;
            int pos_index = 0;
            // The second pass goes through qlftrans, so every stored point is relative to the
            // bound origin set above.
            com.android.a.a.d.m pi = qlip.getPathIterator(qlftrans);
            while(!pi.isDone()) {
                int abstype = pi.currentSegment(coords);
                switch(abstype) {
                    case 0:
                        sts[index ++] = 0;
                        pos[pos_index ++] = coords[0];
                        pos[pos_index ++] = coords[1];
                        break;

                    case 1:
                        sts[index ++] = 1;
                        pos[pos_index ++] = coords[0];
                        pos[pos_index ++] = coords[1];
                        break;

                    case 2:
                        sts[index ++] = 2;
                        pos[pos_index ++] = coords[0];
                        pos[pos_index ++] = coords[1];
                        pos[pos_index ++] = coords[2];
                        pos[pos_index ++] = coords[3];
                        break;

                    case 3:
                        sts[index ++] = 3;
                        pos[pos_index ++] = coords[0];
                        pos[pos_index ++] = coords[1];
                        pos[pos_index ++] = coords[2];
                        pos[pos_index ++] = coords[3];
                        pos[pos_index ++] = coords[4];
                        pos[pos_index ++] = coords[5];
                        break;

                    case 4:
                        sts[index ++] = 4;
                        break;
                }
                pi.next();
            }
            op.setSegments(sts);
            op.setPoints(pos);
            op.setRule((byte) pi.getWindingRule());
        }
    }

    /**
     * Appends one character to an existing unit. It grows the bound along the text direction,
     * appends the position gap divided by the font scale to the unit's delta array, and appends
     * the character to the text. Direction comes from the current view and defaults to 0.
     */
    private void hebingUnit(TextObject tu, char []str, float x, float y, boolean isHalfWidth, float width, long offset, boolean lr) {
        int dir = 0;
        if(currentView != null) {
            dir = currentView.getDirection();
        }

        OBox bound = tu.getBound();
        // The divisor dx is the first absolute value of font.f() entries b, then c, that is
        // neither 0 nor 1; if it is still 0, d and then e are tried. With b = 2, a gap of 12 is
        // stored as 6.
        a m = font.f();
        float dx = Math.abs((float)m.b());
        if(dx == 1 || dx == 0) {
            dx = Math.abs((float)m.c());
        }
        if(dx == 0) {
            dx = Math.abs((float)m.d());
            if(dx == 1 || dx == 0) {
                dx = Math.abs((float)m.e());
            }
        }
        // Directions 2 and 3 grow the bound's height by the advance plus the extra vertical gap.
        // Direction 3 also moves the box up and shifts the unit's x back by that amount divided by
        // dx.
        if(dir == 2) {
            float dv = (Math.abs(y - lastY) - lastW);
            bound.setHeight(bound.getHeight() + width + dv);
        } else if(dir == 3) {
            float dv = (Math.abs(y - lastY) - lastW);
            bound.setHeight(bound.getHeight() + width + dv);
            bound.setY(bound.getY() - width - dv);
            tu.setX(tu.getX() - (dv + width) / dx);
        } else {
            // Direction 1 shrinks the width by the advance plus 0.5. Otherwise the width grows by
            // the advance, plus the gap beyond the previous advance, plus 0.5. With width 30,
            // advance 12, x - lastX = 13 and lastW = 12, the width becomes 30 + 12 + 1 + 0.5 =
            // 43.5.
            float dv = x - lastX;
            if(dir == 1) {
                float fx = bound.getWidth() - (width + 0.50f);
                bound.setWidth(fx);
            } else {
                // Quote characters, as FontNameUtil.isQuoteChar decides, get another 0.5 on top.
                float fx = bound.getWidth() + (width + (Math.abs(dv) - lastW) + 0.50f);
                bound.setWidth(fx);
                if(FontNameUtil.isQuoteChar(str[0])){
                    bound.setWidth(bound.getWidth() + 0.50f);
                }
            }
        }

        // 特定字符额外增加半个字宽
        if(!lr && !isHalfWidth) {
            // The half-advance extra matches the one adjustUnit gives new units. It goes into
            // height for vertical directions, and it is subtracted for direction 1.
            if(FontNameUtil.isHalfWidth(str[0])) {
                if(dir == 2 || dir == 3) {
                    bound.setHeight(bound.getHeight() + width * 0.5F);
                } else {
                    float f = bound.getWidth();
                    f += dir == 1 ? -width * 0.5F : width * 0.5F;
                    bound.setWidth(f);
                }
            }
        }

        // 版面有剪切
        ae rect2 = clip.getBounds();
        // The WP document's aux sheet is flushed on every merge when the OFD document has one.
        Document2 doc = content.getDocument().getWPDocument();
        if(doc != null) {
            doc.getAuxSheet().flush();
        }
        // A unit that has both a CTM and its own clip keeps the clip's size as its bound, as
        // adjustUnit set it.
        if(tu.getCTM() != null) {
            if(tu.getClip() != null) {
                bound.setWidth((float) rect2.d());
                bound.setHeight((float) rect2.c());
            }
        }

        // fontType is the view's flags shifted right by 4, and it is 0 when the view is not a
        // StyledView.
        int fontType = 0;
        if(currentView != null && currentView instanceof StyledView) {
            fontType = ((StyledView)currentView).getFlags() >> 4;
        }
        float[] deltaX;
        // Opening brackets in direction 2 with fontType 0, or direction 0 with fontType 3, store
        // their gaps as y deltas; every other case uses x deltas.
        if(isHalfWidth && ((dir == 2 && fontType == 0) || (dir == 0 && fontType == 3))) {
            // 纵向
            deltaX = tu.getDeltaY();
        } else {
            deltaX = tu.getDeltaX();
        }

        // The delta array is copied into one that is a slot longer. The new slot is the gap from
        // the previous position, negated for direction 3. For example, x - lastX = 12 with dx = 1
        // stores 12.
        int index = deltaX == null ? 0 : deltaX.length;
        float[] delX = new float[index + 1];
        if(deltaX != null) {
            System.arraycopy(deltaX, 0, delX, 0, deltaX.length);
        }

        if(dir == 2) {
            delX[index] = y - lastY;
        } else if(dir == 3) {
            delX[index] = - (y - lastY);
        } else {
            delX[index] = x - lastX;
        }
        delX[index] /= dx;
        if(isHalfWidth && ((dir == 2 && fontType == 0) || (dir == 0 && fontType == 3))) {
            // 纵向
            tu.setDeltaY(delX);
        } else {
            tu.setDeltaX(delX);
        }

        // The text grows by the first character of str only, matching drawString's
        // one-character-per-call use.
        index = tu.getText().length + 1;
        char[] ch = new char[index];
        System.arraycopy(tu.getText(), 0, ch, 0, tu.getText().length);
        ch[index - 1] = str[0];
        tu.setText(ch);
    }

    /**
     * The unit gets newStroke whenever it is non-null, whatever oldStroke is. A null new stroke
     * leaves the unit untouched.
     */
    private void setStroketoUnit(e_2 newStroke, e_2 oldStroke, GraphicUnit gu) {
        if(newStroke != null && newStroke == oldStroke) {
            gu.setStroke(newStroke);
            return;
        } else if(newStroke != null && oldStroke == null) {
            gu.setStroke(newStroke);
            return;
        } else if (newStroke != null && newStroke != oldStroke){
            gu.setStroke(newStroke);
        }
    }

    /**
     * 对旧线宽进行缩放
     * @param oldStroke  原始线宽
     * @return 新线宽
     */
    private ah transformStroke(ah oldStroke) {
        // Strokes that are not e_2 are returned unchanged and never scaled.
        if(!(oldStroke instanceof e_2))
            return oldStroke;
        e_2 stroke = (e_2)oldStroke;
        // 根据转换矩阵计算缩放大小
        float scale = (float)Math.sqrt(Math.abs(transform.i()));
        // 虚线
        float[] newDashArray = stroke.e();
        // The scale is the square root of the absolute value of transform.i(). When that value is
        // 4, the scale is 2, so a width of 1 becomes 2 and dashes [3, 2] become [6, 4]; b, c and d
        // pass through unchanged.
        if(newDashArray != null) {
            for (int i = 0; i < newDashArray.length; i++) {
                newDashArray[i] *= scale;
            }
        }
        return new e_2(
                stroke.a() * scale
                , stroke.b()
                , stroke.c()
                , stroke.d()
                , newDashArray
                , stroke.g()*scale);
    }

    @Override
    public void clearRect(int x, int y, int width, int height) {

    }

    @Override
    public void clip(ag s) {
        // A null shape clears the clip entirely through setClip, instead of intersecting.
        if(s == null) {
            setClip(null);
        } else {
            // The new shape is brought into transformed space before being combined, because clip
            // is stored in that space.
            ag xfmShape = transform.a(s);
            if (clip == null) {
                clip = new c(xfmShape);
            } else {
                // The shape is combined into the existing clip with clip.c. If that throws
                // InternalError, the clip becomes the new shape alone.
                try {
                    clip.c(new c(xfmShape));
                } catch (InternalError e) {
                    clip = new c(xfmShape);
                }
            }
        }
    }

    @Override
    public void clipRect(int x, int y, int width, int height) {
        clip(new p.a(x, y, width, height));
    }

    @Override
    public void copyArea(int x, int y, int width, int height, int dx, int dy) {

    }

    @Override
    public com.android.a.a.p create() {
        // The copy's constructor builds its own default clip, which is then replaced by a copy of
        // this clip. Alpha, composite, current view, leaf text, offset and merge state are not
        // carried over, so the copy starts at alpha 255.
        OfdGraphics newG = new OfdGraphics(content, width, height);
        newG.transform = new a(transform);
        newG.clip = new c(clip);
        newG.paint = paint;
        newG.oFont = oFont;
        newG.font = font;
        newG.stroke = stroke;
        newG.originalStroke = originalStroke;
        newG.oldStroke = oldStroke;
        newG.semantic = semantic;
        return newG;
    }

    @Override
    public void dispose() {
        // After this, every drawing method dereferences content or transform, so the instance is
        // only for discarding.
        content = null;
        if(transform != null) {
            transform = null;
        }
        if(paint != null) {
            paint = null;
        }
        if(oFont != null) {
            oFont = null;
        }
        if(font != null) {
            font = null;
        }
        if(clip != null) {
            clip = null;
        }
        leafText = null;
        curUnit = null;
    }

    @Override
    public void draw(ag s) {		// 绘制线条
        // Stroked paths take the stroke color only when the paint is a g; gradients and other
        // paints leave it unset.
        OPath op = content.addPath();
        if(paint instanceof g) {
            op.setStrokeColor((g)paint);
        }
        op.setStroke(true);
        followPath(s, op);

        // 超出剪切区时设置剪切路径
        if(clip != null) {
            // A clip path is attached only when one of the comparisons of clip bounds a, b, a + c
            // and b + d against the bound's left, top, right and bottom shows the bound reaching
            // past the clip.
            OBox bound = op.getBound();
            ae r2 = clip.getBounds();
            if(r2.a > bound.getX() || r2.b > bound.getY() || r2.a + r2.c < bound.getX() + bound.getWidth()
                    || r2.b + r2.d < bound.getY() + bound.getHeight()) {
                a tmp = a.getTranslateInstance(0, 0);
                tmp.g(-bound.getX(), - bound.getY());

                int id = content.getDocument().getObjectID();
                OPath qlipPath = new OPath(id);
                OClip oClip = new OClip(new OArea(qlipPath));
                op.setClip(oClip);

                // The clip is traced with a translation by minus the bound origin, so its points
                // share the path's local coordinates.
                followPath(clip, tmp, qlipPath);

                OBox bBox = new OBox(0, 0, OUtilities.mmToPixel(1f), OUtilities.mmToPixel(1f));
                qlipPath.setBound(bBox);
            }
        }

        // oldStroke is updated only after this comparison, so the next draw compares against this
        // call's stroke.
        setStroketoUnit((e_2) stroke, (e_2) oldStroke, op);

        // 设置透明度
        if(alpha >= 0 && alpha < 255) {
            op.setAlpha(alpha);
        }
        oldStroke = stroke;
    }

    @Override
    public void drawArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
        // Arc shapes are built with closure argument 0 here and 2 in fillArc.
        draw(new com.android.a.a.d.b.a(x, y, w, h, startAngle, arcAngle, 0));
    }

    @Override
    public void drawGlyphVector(d glyphs, float x, float y) {

    }

    @Override
    public boolean drawGradientShape(Path p, Paint pt) {
        return true;
    }

    @Override
    public void drawImage(com.android.a.a.e.e bitmap, com.android.a.a.e.f op, int x, int y) {

    }

    @Override
    public boolean drawImage(x image, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, w obs) {
        return drawImage(image, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null, obs);
    }

    @Override
    public boolean drawImage(x image, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, g bgcolor, w obs) {
        // Zero-sized source or destination returns true without adding any image.
        double dw = dx2 - dx1;
        double dh = dy2 - dy1;
        double sw = sx2 - sx1;
        double sh = sy2 - sy1;
        if(dw == 0 || dh == 0 || sw == 0 || sh == 0)
            return true;
        // The scale maps the source span onto the destination span, and the translation lines up
        // the source start with the destination start. Source 50 to 150 onto destination 0 to 100
        // gives sx = 1 and tx = -50. This overload does not consult transform, clip or actions.
        double sx = dw / sw;
        double sy = dh / sh;
        double tx = dx1 - (sx1 * sx);
        double ty = dy1 - (sy1 * sy);
        a at = a.getTranslateInstance(tx, ty);
        at.h(sx, sy);
        addImage(image, at);

        return true;
    }

    @Override
    public boolean drawImage(x image, int x, int y, int width, int height, w obs) {
        return drawImage(image, x, y, width, height, null, obs);
    }

    @Override
    public boolean drawImage(x image, int x, int y, int width, int height, g bgcolor, w obs) {
        // All four image corners are mapped through the six transform values, so rotated or
        // mirrored images still get an axis-aligned bound.
        float[] ltPt = new float[2];
        float[] lbPt = new float[2];
        float[] rtPt = new float[2];
        float[] rbPt = new float[2];

        double m00 = transform.b();
        double m11 = transform.c();
        double m01 = transform.d();
        double m10 = transform.e();
        double m02 = transform.f();
        double m12 = transform.g();
        ltPt[0] = (float)(m00 * x + m01 * y + m02);                     // 左上角
        ltPt[1] = (float)(m10 * x + m11 * y + m12);
        lbPt[0] = (float)(m00 * x + m01 * (y + height) + m02);          // 左下角
        lbPt[1] = (float)(m10 * x + m11 * (y + height) + m12);
        rtPt[0] = (float)(m00 * (x + width) + m01 * y + m02);          // 右上角
        rtPt[1] = (float)(m10 * (x + width) + m11 * y + m12);
        rbPt[0] = (float)(m00 * (x + width) + m01 * (y + height) + m02);         // 右下角
        rbPt[1] = (float)(m10 * (x + width) + m11 * (y + height) + m12);
        // The bound is the min and max of the mapped corners. dx and dy are how far the mapped
        // top-left corner lies from that minimum. With m00 = -1, m02 = 200, x = 0 and width 100,
        // the corners lie at 200 and 100, so mx = 100 and dx = 100.
        float mx = Math.min(Math.min(ltPt[0], lbPt[0]), Math.min(rtPt[0], rbPt[0]));
        float my = Math.min(Math.min(ltPt[1], lbPt[1]), Math.min(rtPt[1], rbPt[1]));
        float mtw = Math.max(Math.max(ltPt[0], lbPt[0]), Math.max(rtPt[0], rbPt[0])) - mx;
        float mth = Math.max(Math.max(ltPt[1], lbPt[1]), Math.max(rtPt[1], rbPt[1])) - my;
        float dx = Math.abs(ltPt[0] - mx);
        float dy = Math.abs(ltPt[1] - my);

        a at = a.getTranslateInstance(0, 0);
        at.h(width, height);
        // With a gradient paint, the gradient is painted into the image's own graphics over k() of
        // transform applied to a rectangle the size of a new bitmap; if k() throws l, the fill is
        // skipped.
        if(paint instanceof GradientSpec) {
            GradientSpec spec = (GradientSpec) paint;
            ae r = spec.getBounds();
            int fx = (int) r.d();
            int fy = (int) r.c();
            com.android.a.a.e.e bitmap = new com.android.a.a.e.e(fx, fy, 5);
            q graphics2 = (q) image.getGraphics();
            graphics2.transform(transform);
            try {
                a invert = transform.k();
                double x1 = bitmap.j();
                double y1 = bitmap.n();
                ag area = invert.a(new p.a(0, 0, x1, y1));
                spec.setBounds(area.getBounds());
                graphics2.setPaint(spec);
                graphics2.fill(area);
            } catch (l e) {
                e.printStackTrace();
            }
        }
        // The CTM keeps transform's four linear values, scaled by width and height through h(),
        // the call scale() also uses. Translation is supplied separately as dx and dy.
        a ctm = new a(m00, m10, m01, m11, 0, 0);
        ctm.h(width, height);
        OImage img = addImage(image, ctm, dx, dy);

        OBox box = new OBox();
        box.setX(mx);
        box.setY(my);
        box.setWidth(mtw);
        box.setHeight(mth);
        img.setBound(box);
        if(clip != null) {
            // The clip is traced through at, built from h(1/width, 1/height), g(-x, -y), the call
            // translate() uses, and k() of transform. If k() throws l, it is used without that
            // factor. The clip path bound is set to null.
            int id = content.getDocument().getObjectID();
            OPath op = new OPath(id);
            OArea url = new OArea(op);
            OClip oClip = new OClip(url);

            img.setClip(oClip);

            at.j();
            at.h(1F/width, 1F / height);
            at.g(-x, -y);
            try {
                a mat = transform.k();
                at.b(mat);
            } catch (l e) {
            }
            followPath(clip, at, op);
            op .setBound(null);
        }
        // Images that become media objects are given a bound of at least 200 by 200. A 120 by 80
        // image becomes 200 by 200.
        addAction(img);
        if(img.getAction() != null) {
            if(box.getWidth() < 200) {
                box.setWidth(200);
            }
            if(box.getHeight() < 200) {
                box.setHeight(200);
            }
        }

        // The image's h().d() result is passed directly to setAlpha when it is true.
        if(image instanceof com.android.a.a.e.e) {
            if(((com.android.a.a.e.e)image).h().d()) {
                img.setAlpha(((com.android.a.a.e.e)image).h().d());
            }
        }
        return true;
    }

    @Override
    public boolean drawImage(x img, int x, int y, w observer) {
        return drawImage(img, x, y, null, observer);
    }

    @Override
    public boolean drawImage(x img, int x, int y, g bgcolor, w observer) {
        // Width and height come from the image itself, and the call continues into the
        // six-argument overload.
        return drawImage(img, x, y, img.getWidth(observer), img.getHeight(observer), bgcolor, observer);
    }

    @Override
    public boolean drawImage(x img, a xform, w obs) {
        return false;
    }

    @Override
    public void drawLine(int x1, int y1, int x2, int y2) {
        // Zero-length lines add no path.
        if(x1 == x2 && y1 == y2)
            return;
        draw(new com.android.a.a.d.k.a(x1, y1, x2, y2));
    }

    @Override
    public void drawOval(int x, int y, int width, int height) {
        draw(new com.android.a.a.d.g.b(x, y, width, height));
    }

    @Override
    public void drawPolygon(int[] x, int[] y, int numPts) {
        // Only the first numPts points are used, and the polygon is drawn as one path.
        ad polygon = new ad();
        for (int i = 0; i < numPts; i++) {
            polygon.a(x[i], y[i]);
        }
        draw(polygon);
    }

    @Override
    public void drawPolyline(int[] x, int[] y, int numPts) {
        // One line object is reused: each step sets it from tmp.c() and tmp.d() to the next point
        // and draws it. n points yield n - 1 separate paths.
        com.android.a.a.d.k tmp = new com.android.a.a.d.k.a(x[0], y[0], x[0], y[0]);
        for(int i = 1; i < numPts; i ++) {
            tmp.a(tmp.c(), tmp.d(), x[i], y[i]);
            draw(tmp);
        }
    }

    @Override
    public void drawRenderableImage(com.android.a.a.e.a.b img, a xform) {

    }

    @Override
    public void drawRenderedImage(aj img, a xform) {

    }

    @Override
    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        draw(new com.android.a.a.d.r.a(x, y, width, height, arcWidth, arcHeight));
    }

    @Override
    public void drawString(String str, float x, float y) {		// 绘制文本
        // Empty input, or a converter without a page, still updates lastX and lastY but leaves
        // offset unchanged.
        if(str == null || str.length() == 0 || content.getPage() == null) {
            this.lastX=x;
            this.lastY=y;
            return;
        }

        // 判断坐标点是否在可视区域内
        float rx = x;
        // A point at or beyond a clip edge is nudged by the font size k() toward the inside. When
        // the font is at least as large as the clip, the point is pinned to the clip's k() or l()
        // edge.
        float ry = y;
        ae clipRect = this.getClipBounds();
        // getClipBounds is read once per character, so a clip set mid-line affects only the
        // characters drawn after it.
        if((rx >= clipRect.m() || rx <= clipRect.k()) ){
            int dx = (int)rx - clipRect.a;
            if(dx <= 0){
                rx = x + font.k();  //移动当前绘制点在X轴方向的位置值
            }
            if((int)rx + font.k() + 2 - clipRect.k() >= clipRect.c){
                rx -= font.k();
            }
            // 如果当前字体大小已经大于窗口Width，则左对齐
            if(font.k() >= clipRect.d() && (rx - font.k()) < clipRect.k()) {
                rx = (int)clipRect.k();
            }
        }
        if((ry >= clipRect.n()) || (ry <= clipRect.l())){
            int dy = (int)ry -clipRect.b;
            if(dy <= 0){
                ry = y + font.k();  //移动当前绘制点在Y轴方向的位置值
            }
            if((int)ry + font.k() + 2 - clipRect.l() >= clipRect.d){
                ry -= font.k();
            }
            // 如果当前字体大小已经大于窗口Height，则左对齐
            if(font.k() >= clipRect.c() && (ry - font.k()) < clipRect.l()) {
                ry = (int)clipRect.l();
            }
        }
        // 坐标不在剪切区内时跳过该字符
        if(!clipRect.f((int)rx, (int)ry)){
            // Characters outside the clip add no object but still advance offset, so later
            // characters stay aligned with leafText.
            this.offset++;
            this.lastX=x;
            this.lastY=y;
            return;
        }

        char[] data = str.toCharArray();

        // tmp is the reference text that offset indexes.
        char[] tmp = leafText == null ? str.toCharArray() : leafText;

        // 是否连续多个空格
        boolean isSpace = false;

        // When the leaf begins with a space, a space drawn while every character before offset is
        // also a space is dropped. For leaf "  ab", the spaces at offsets 0 and 1 produce no unit.
        if(tmp[0] == ' ') {
            if(data[0] == ' ') {
                boolean result = true;
                int index = offset >= tmp.length ? tmp.length : offset;
                for(int i = 0; i < index; i ++) {
                    if(tmp[i] == ' ') {
                        continue;
                    }

                    result = false;
                    break;
                }

                if(result) {
                    if(offset < tmp.length) {
                        ++offset;
                    }
                    this.lastX=x;
                    this.lastY=y;
                    return;
                }
            } else if(offset < tmp.length && tmp[offset] != ' ' && tmp[offset - 1] == ' ') {
                // The first non-space character after leading spaces sets isSpace, which forces it
                // into a new unit. For "  ab", 'a' at offset 2 qualifies.
                boolean result = true;
                for(int i = 0; i < offset; i ++) {
                    if(tmp[i] == ' ') {
                        continue;
                    }

                    result = false;
                    break;
                }

                if(result) {
                    isSpace = true;
                }
            }
        }

        // 在叶文本中定位当前字符
        if(offset < tmp.length && tmp[offset] != data[0]){
            // When the character at offset does not match, offset jumps forward to the next
            // matching character in the leaf. If none is found, offset stays where it was.
            for(int i = offset + 1; i < tmp.length; i ++){
                if(tmp[i] == str.charAt(0)){
                    offset = i;
                    break;
                }
            }
        }

        // The unit width is the advance of the first character only, taken from the cached metrics
        // of the current font.
        com.android.a.a.m fm = FontCache.getFontMetrics(font);
        float advance = 0;
        advance = fm.charsWidth(data, 0, 1);	// 确定单元区宽度

        LayoutView view = currentView;

        Document2 doc = null;
        if(view != null){
            doc = view.getDocument();
        }
        long elemStart = -1;
        if (doc != null){
            elemStart = view.getElemStart(doc);
        }
        // This local offset shadows the field. It is the document position: the view's start
        // offset plus the character index, and it is used for all semantic lookups.
        long offset = this.offset;
        if (view != null && doc != null){
            offset += view.getStartOffset(doc);
        }
        // Document elements spanning exactly this one character decide whether the unit is shared
        // with them; bookmarks at this position each get a document element.
        Vector<ODocElement> sameElementsBM = null;
        if (semantic != null){
            sameElementsBM = semantic.getSameElementsBM(doc, offset, offset + 1);
        }
        Vector<Bookmark> bookmarks = null;
        if (semantic != null && doc != null){
            bookmarks =  semantic.getBks(doc, offset);
        }
        int count = sameElementsBM == null ? 0 : sameElementsBM.size();
        int bookmarksCount = bookmarks == null ? 0 : bookmarks.size();

        // Opening brackets take the isHalfWidth path and closing brackets the lr path through
        // adjustUnit and hebingUnit.
        boolean isHalfWidth = FontNameUtil.isOpenBracket(data[0]);
        boolean lr = FontNameUtil.isCloseBracket(data[0]);
        TextObject curUnit2 = null;
        boolean isNewUnit = true;		// 是否新建文本对象
        boolean markEnd = false;
        // A character under any bookmark always gets a new unit, and curUnit is cleared so the
        // next character cannot merge into it.
        if(bookmarksCount > 0) {
            this.curUnit = null;
            curUnit2 = content.addTextObject();
            curUnit2.setText(data);
            adjustUnit(curUnit2, x, y, fm, advance, elemStart, isHalfWidth, lr);
            isNewUnit = false;

            // 书签，有可能是嵌套关系
            for(int i = 0; i < bookmarksCount; i ++) {
                // Nested bookmarks each create their own document element pointing at the same
                // unit.
                Bookmark bookmark = bookmarks.get(i);

                semantic.createDocElement(bookmark,curUnit2);
            }
        }

        // With no covering element, the character may extend curUnit. The units must agree on
        // opening-bracket status, fill color and font name, and on the font transform unless the
        // content type is 5. The character must also not be first or past the leaf end, and must
        // not be marked by isSpace.
        if(count == 0) {
            if(bookmarksCount == 0) {
                // A null curUnit, as after setCurrentView or a bookmark, makes the merge test fail
                // at once.
                TextObject lastObj = curUnit;
                boolean isConform = lastObj != null && lastObj.getText() != null
                        && FontNameUtil.isOpenBracket(lastObj.getText()[0]) == isHalfWidth;

                if(this.oldColor != null && paint instanceof g) {
                    // 前后填充颜色是否一致
                    if(oldColor.d() != ((g) paint).d()) {
                        isConform = false;
                    }
                }
                // oldCTM is null until the first adjustUnit call, and the transform comparison is
                // skipped until then.
                if(oldCTM != null) {
                    if( elemStart >= 0 && ContentTypeUtil.getContentType(elemStart) == 5){
                        // 此类内容无需比较字体变换
                    } else {
                        // 比较字体变换与上次的ctm
                        a curCTM = font.f();
                        if (oldCTM.b() != curCTM.b() ||
                                oldCTM.c() != curCTM.c() ||
                                oldCTM.d() != curCTM.d() ||
                                oldCTM.e() != curCTM.e()) {
                            isConform = false;
                        }
                    }
                }

                if(oldFontName != null && !oldFontName.equals(font.d()))
                    isConform = false;
                // The first character of a leaf never merges, so units do not span views.
                if(this.offset == 0 || (this.offset + 1 > tmp.length)) {
                    isConform = false;
                }
                if(isSpace) {
                    isConform = false;
                }

                if(isConform) {
                    hebingUnit(this.curUnit, data, x, y, isHalfWidth, advance, elemStart, lr);
                    isNewUnit = false;
                } else {
                    // isNewUnit is false here when a bookmark unit was already made; that unit
                    // then becomes curUnit without a link check.
                    if (isNewUnit) {
                        curUnit2 = content.addTextObject();
                        curUnit2.setText(data);
                        adjustUnit(curUnit2, x, y, fm, advance, elemStart, isHalfWidth, lr);
                        isNewUnit = false;

                        // Only units created on this no-element path receive hyperlink actions.
                        addLink(curUnit2);
                    }
                    this.curUnit = curUnit2;
                }
            }
        } else {
            // With covering elements, each element's last object is the merge candidate, and
            // tmp_chars keeps one object from being extended twice when several elements share it.
            this.curUnit = null;
            Vector<TextObject> tmp_chars = new Vector<>();
            // 与其它文档元素中对象复用
            for(int i = 0; i < count; i ++) {
                ODocElement element = sameElementsBM.get(i);

                // The candidate's last character decides the bracket and space tests, unlike the
                // curUnit path, which uses the first character.
                TextObject last = (TextObject) ((OObjectRef)element.getValue().lastElement()).getObject();
                char lastChar = 0;
                if(last != null && last.getText() != null) {
                    lastChar = last.getText()[last.getText().length - 1];
                }

                // A bookmark on this character or an element ending at the previous one rules out
                // merging from the start.
                boolean isConform = !isMarkEnd && bookmarksCount == 0;
                if(isConform) {
                    isConform = FontNameUtil.isOpenBracket(lastChar) == isHalfWidth;
                }

                if(this.oldColor != null && paint instanceof g) {
                    // 前后填充颜色是否一致
                    if(oldColor.d() != ((g) paint).d()) {
                        isConform = false;
                    }
                }
                if(oldCTM != null) {
                    if(elemStart >= 0 && ContentTypeUtil.getContentType(elemStart) == 5){
                        // 此类内容无需比较字体变换
                    } else {
                        // 比较字体变换与上次的ctm
                        a curCTM = font.f();
                        if (oldCTM.b() != curCTM.b() ||
                                oldCTM.c() != curCTM.c() ||
                                oldCTM.d() != curCTM.d() ||
                                oldCTM.e() != curCTM.e()) {
                            isConform = false;
                        }
                    }
                }
                if(oldFontName != null && !oldFontName.equals(font.d()))
                    isConform = false;
                if(isSpace) {
                    isConform = false;
                }

                if(isConform) {
                    isConform = this.offset != 0 && this.offset + 1 <= tmp.length;
                }
                // A non-space character after a space always starts a new unit, unless it is an
                // opening bracket.
                if(lastChar == ' ' && !isHalfWidth && data[0] != ' ') {
                    // 上一字符为空格而当前字符非空格时不合并
                    isConform = false;
                }
                if(isConform) {
                    if(!tmp_chars.contains(last)) {
                        hebingUnit(last, data, x, y, isHalfWidth, advance, elemStart, lr);
                        tmp_chars.add(last);
                    }
                } else {
                    // The new unit is created once, on the first element that cannot merge, and
                    // every later such element shares it.
                    if(isNewUnit)		// 新建单元
                    {
                        curUnit2 = content.addTextObject();
                        curUnit2.setText(data);
                        adjustUnit(curUnit2, x, y, fm, advance, elemStart, isHalfWidth, lr);
                    }
                    semantic.addElement(element, curUnit2);
                    isNewUnit = false;
                }

                // markEnd becomes true when any of the elements ends right after this character.
                if(semantic.endDocElement(doc, element, offset + 1)){
                    markEnd = true;
                }
            }
        }

        // When bookmarks are present, isMarkEnd comes from the bookmark end check; otherwise it
        // comes from markEnd.
        if(bookmarksCount > 0 && semantic.endDocElement(doc, offset + 1)) {
            isMarkEnd = true;
        } else {
            isMarkEnd = markEnd;
        }
        // State for the next call: the field offset advances, and the position and advance are
        // remembered for hebingUnit's gap arithmetic.
        this.offset ++;
        this.lastX=x;
        this.lastY=y;
        this.lastW = advance;
        // At the end of the leaf, leafText is dropped and offset wraps to 0, so the next
        // drawString call without setCurrentView matches against its own string.
        if(this.offset >= tmp.length) {
            leafText = null;
            this.offset = 0;
        }
    }

    @Override
    public void drawString(String str, int x, int y) {		// 绘制文本
        // Integer coordinates are widened to float and follow the same path.
        drawString(str, (float)x, (float)y);
    }

    @Override
    public void drawString(AttributedCharacterIterator iterator, float x, float y) {

    }

    @Override
    public void drawString(AttributedCharacterIterator iterator, int x, int y) {

    }

    @Override
    public void fill(ag s) {			// 绘制几何图形
        // Filled paths take the fill color only when the paint is a g.
        OPath op = content.addPath();
        if(paint instanceof g) {
            op.setFillColor((g)paint);
        }
        // Unlike draw, no stroke object is set on filled paths, but oldStroke is still updated at
        // the end.
        op.setStroke(false);
        followPath(s, op);

        // 超出剪切区时设置剪切路径
        if(clip != null) {
            OBox bound = op.getBound();
            ae r2 = clip.getBounds();
            if(r2.a > bound.getX() || r2.b > bound.getY() || r2.a + r2.c < bound.getX() + bound.getWidth()
                    || r2.b + r2.d < bound.getY() + bound.getHeight()) {
                a tmp = a.getTranslateInstance(0, 0);
                tmp.g(-bound.getX(), - bound.getY());

                int id = content.getDocument().getObjectID();
                OPath qlipPath = new OPath(id);
                OClip oClip = new OClip(new OArea(qlipPath));
                op.setClip(oClip);

                followPath(clip, tmp, qlipPath);

                OBox bBox = new OBox(0, 0, OUtilities.mmToPixel(1f), OUtilities.mmToPixel(1f));
                qlipPath.setBound(bBox);
            }
        }
        // 设置透明度
        if(alpha >= 0 && alpha < 255) {
            op.setAlpha(alpha);
        }
        // Updating oldStroke here means the next draw compares against the stroke that was current
        // at this fill.
        oldStroke = stroke;
    }

    @Override
    public void fillArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
        // Arc shapes are built with closure argument 2 here, versus 0 in drawArc.
        fill(new com.android.a.a.d.b.a(x, y, w, h, startAngle, arcAngle, 2));
    }

    @Override
    public void fillOval(int x, int y, int width, int height) {
        fill(new com.android.a.a.d.g.b(x, y, width, height));
    }

    @Override
    public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        ad polygon = new ad();
        for (int i = 0; i < nPoints; i++) {
            polygon.a(xPoints[i], yPoints[i]);
        }
        fill(polygon);
    }

    @Override
    public void fillRect(int x, int y, int width, int height) {
        // The rectangle is filled through the general shape path, so it gets the same bound and
        // clip handling as any other shape.
        fill(new ae(x, y, width, height));
    }

    @Override
    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        fill(new com.android.a.a.d.r.a(x, y, width, height, arcWidth, arcHeight));
    }

    @Override
    public g getBackground() {
        return null;
    }

    @Override
    public ag getClip() {
        try {
            // The stored clip is mapped back through transform.k(); if that throws l, null is
            // returned.
            return transform.k().a(clip);
        } catch (l e) {
        }
        return null;
    }

    @Override
    public ae getClipBounds() {
        // Returns null when there is no clip; otherwise it gives the bounds of the clip in user
        // space.
        if(clip == null)
            return null;
        return getClip().getBounds();
    }

    @Override
    public g getColor() {
        // Non-color paints such as gradients are reported as g.j.
        return paint instanceof g ? (g) paint : g.j;
    }

    @Override
    public h getComposite() {
        return composite;
    }

    public LayoutView getCurrentView() {
        return currentView;
    }

    @Override
    public com.android.a.a.r getDeviceConfiguration() {
        return null;
    }

    @Override
    public k getFont() {
        return font;
    }

    @Override
    public com.android.a.a.m getFontMetrics(k font) {
        return null;
    }

    @Override
    public com.android.a.a.c.a getFontRenderContext() {
        // getRenderingHint returns null in every case, and an equals call with null is false, so
        // both flags in the returned context are false.
        boolean isAntiAliased = af.o.equals(getRenderingHint(af.n));
        boolean usesFractionalMetrics = af.v.equals(getRenderingHint(af.t));
        return new com.android.a.a.c.a(
                new a(), isAntiAliased, usesFractionalMetrics
        );
    }

    @Override
    public aa getPaint() {
        return paint;
    }

    @Override
    public Object getRenderingHint(af.a hintKey) {
        return null;
    }

    @Override
    public af getRenderingHints() {
        return null;
    }

    @Override
    public ah getStroke() {
        // Returns null in every case, even after setStroke.
        return null;
    }

    @Override
    public a getTransform() {
        return new a(transform);
    }

    @Override
    public boolean hit(ae rect, ag s, boolean onStroke) {
        return false;
    }

    /**
     * Resizes the page and resets the clip to the full new area; transform, paint and font are
     * left as they were.
     */
    public void reset(float width, float height) {
        this.width = width;
        this.height = height;
        clip = new c(new p.b(0, 0, width, height));
    }

    @Override
    public void rotate(double theta) {
        transform.c(theta);
    }

    @Override
    public void rotate(double theta, double x, double y) {
        transform.c(theta, x, y);
    }

    @Override
    public void scale(double sx, double sy) {
        // The stroke is recomputed from originalStroke, so its width depends only on the current
        // transform. Rotate, shear and translate do not rescale it.
        transform.h(sx, sy);
        //对虚线处理
        stroke = transformStroke(originalStroke);
    }

    @Override
    public void setBackground(g color) {

    }

    @Override
    public void setClip(int x, int y, int width, int height) {
        setClip(new p.a(x, y, width, height));
    }

    @Override
    public void setClip(ag s) {
        // The shape is mapped through transform before storing, matching clip(); null removes the
        // clip.
        if(s != null) {
            ag t = transform.a(s);
            s = t;
        }
        clip = s == null ? null : new c(s);
    }

    @Override
    public void setColor(g color) {
        setPaint(color);
    }

    @Override
    public void setComposite(h comp) {
        // alpha goes back to 255 unless the composite is a c_2 of type 3, whose b() value is
        // scaled to 0 to 255, so 0.5 gives 127.
        composite = comp;
        alpha = 255;
        if(composite instanceof c_2) {
            int type = ((c_2) composite).a();
            if(type == 3) {
                alpha = (int)(((c_2)composite).b() * 255);
            }
        }
    }

    public void setCurrentView(LayoutView currentView, char[] leafText) {
        // Call this before drawing a leaf's characters: it supplies the reference text, restarts
        // offset and clears curUnit so no merge crosses views.
        this.currentView = currentView;
        this.leafText = leafText;
        this.offset = 0;
        curUnit = null;
    }

    @Override
    public void setFont(k font) {
        if(font == null)
            return;
        // A null font is ignored, keeping the previous font and size.
        fontSize = font.k();

        {
            this.font = font;
        }
    }

    @Override
    public void setPaint(aa paint) {
        if(paint == null)
            return;
        // A null paint is ignored and leaves alpha unchanged. Otherwise alpha is recomputed from
        // the composite first.
        this.paint = paint;
        alpha = 255;
        if(composite != null) {
            if(composite instanceof c_2) {
                int type = ((c_2) composite).a();
                if(type == 3) {
                    alpha = (int)(((c_2)composite).b() * 255);
                }
            }
        }

        // A color's own alpha g() in 0 to 254 overrides the composite value. With a composite of
        // 0.5 giving 127 and a color alpha of 200, alpha becomes 200.
        if(paint instanceof g) {
            g color = (g)paint;
            if(color.g() >= 0 && color.g() < 255) {
                alpha = color.g();
            }
        }
    }

    @Override
    public void setPaintMode() {

    }

    @Override
    public void setRenderingHint(af.a hintKey, Object o) {

    }

    @Override
    public void setRenderingHints(Map<?, ?> hints) {

    }

    @Override
    public void setStroke(ah s) {
        // The new stroke is used unscaled until the next setTransform, transform or scale call
        // rescales it.
        originalStroke = s;
        stroke = s;
    }

    @Override
    public void setTransform(a t) {
        // The given transform is wrapped in a new instance before storing, and the stroke is
        // rescaled for the new transform.
        transform = new a(t);
        //对虚线处理
        stroke = transformStroke(originalStroke);
    }

    @Override
    public void setXORMode(g color) {

    }

    @Override
    public void shear(double shx, double shy) {
        // The stroke is not rescaled after a shear.
        transform.i(shx, shy);
    }

    @Override
    public void transform(a t) {
        // The given transform is combined into the current one, then the stroke is rescaled from
        // originalStroke.
        transform.b(t);
        //对虚线处理
        stroke = transformStroke(originalStroke);
    }

    @Override
    public void translate(double tx, double ty) {
        // Translation leaves the stroke unchanged.
        transform.g(tx, ty);
    }

    @Override
    public void translate(int x, int y) {
        translate((double)x, (double)y);
    }
}
