/*
 * Builds the DrawingML shape-property XML of one drawing object with dom4j during OOXML export.
 * writeShapeProperties creates the spPr or grpSpPr element and fills it in a fixed order:
 * transform, preset or custom geometry, fill, line, outer shadow and extras. writeFill dispatches
 * to solid, gradient, pattern or picture fills. Picture fills go through addImage, which copies
 * the image into the package media folder, registers its content type and adds a relationship
 * chosen by docType 28, 29 or 27, so for 29 and 27 the matching resolver must be set first. Raw
 * adjustment arrays are kept per object id in xmlWriter, and release drops the references to the
 * context, attribute library, adjustment map and resolvers.
 */
package emo.fc.oox.drawing;

import emo.commonkit.ChartAttributes;
import emo.commonkit.ConstantPool;
import emo.commonkit.FillAttrKit;
import emo.commonkit.ImageFileHelper;
import emo.commonkit.ShadowHelper;
import emo.commonkit.ShapeUtils2;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ZlibFileCodec;
import emo.commonkit.image.IMetedata;
import emo.commonkit.image.ImageToFile;
import emo.commonkit.image.PictureUtil;
import emo.style.PictureObject;
import emo.style2.ColorScheme;
import emo.commonkit.AttrKit;
import app.doors.AttributeTable;
import emo.fc.html.StyleParser;
import emo.fc.para.FileUtil2;
import emo.fc.export.ColorUtil;
import emo.fc.ooxml.ExportContext;
import emo.fc.ooxml.ImagePartHelper;
import emo.fc.ooxml.OoxConstants;
import emo.fc.ooxml.RelationResolver;
import emo.fc.oox.anim.AnimationContext;
import emo.fc.oox.xlsx.SSToXLSX;
import emo.fc.convert.PictureWriter;
import emo.fc.convert.ShapeUtil;
import emo.g.style.BulletAttrs;
import emo.g.style.CharAttrs;
import app.shape.edit.ShapeFlags;
import emo.fc.convert.PictureWriter; // the shape renderer the other exporters call (was emo.graphics.common.ShapeImageRenderer)
import emo.elbow.ArcShape;
import emo.elbow.ElbowConnector;
import emo.elbow.ShapeObject;
import emo.shape.TextArtShape;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;

import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

/**
 * Writes DrawingML shape properties (transform, geometry, fills, lines and shadows) for OOXML export.
 */
public class ShapeWriter {
    /**
     * Shared export state: namespaces, the pics map of already copied images, content types, the
     * main relationship and the property helper. resolveColor, writeGradFill, writeSolidFill,
     * writeOuterShadow and addImage cast it to AnimationContext when docType is 29, and addImage
     * casts it to SSToXLSX when docType is 27, so those docTypes need the matching context type.
     */
    protected ExportContext context;
    /**
     * Set by init from context.sharedAttrLib; line, shadow and text-body attributes are read from
     * it, while writeFill reads fill attributes from the object's own attribute table instead.
     */
    private AttributeTable attrLib;
    /**
     * Counter behind nextId; it starts at 0, so the first image copied by this writer is named 1
     * plus its extension in the media folder.
     */
    private int idCounter;
    /**
     * Relationship targets for images: addImage uses slideRels when docType is 29, chartRels when
     * it is 27 and drawingRels when it is 28; when the needed resolver is null for 29 or 27, no
     * relationship is added and addImage returns null.
     */
    private RelationResolver slideRels;
    private RelationResolver chartRels;
    private RelationResolver drawingRels;
    /**
     * Target document kind; the code tests 27, 28 and 29 to pick folders, relationships,
     * namespaces and theme colors, and any other value is handled like 28 when the media folder is
     * chosen.
     */
    public int docType;
    /**
     * Map from object id to a copy of its adjustment values taken before any conversion; created
     * on first use by writePresetAdjusts or writeCustomGeometry, a later write for the same id
     * replaces the entry, and release clears it.
     */
    public HashMap<Integer, int[]> xmlWriter;

    /**
     * init runs right away and reads context.sharedAttrLib, so the context must be non-null when
     * the writer is built.
     */
    public ShapeWriter(ExportContext exportContext, int i) {
        this.context = exportContext;
        this.docType = i;
        init();
    }

    /**
     * For docType 29 and a theme index from 0 to 7 the scheme color wins even over a stored value;
     * otherwise the stored value is used and the fallback only replaces null. Example: index 3 in
     * a docType 29 export returns colorScheme.getColor(3), while index -1 returns colorValue or,
     * if that is null, colorValue2.
     */
    private com.android.a.a.g resolveColor(com.android.a.a.g colorValue, int i, com.android.a.a.g colorValue2) {
        if (i >= 0 && i <= 7 && this.docType == 29) {
            return ((AnimationContext) this.context).colorScheme.getColor(i);
        }
        return colorValue == null ? colorValue2 : colorValue;
    }

    /**
     * Appends one gs stop with its position and an srgbClr child, both in the w14 namespace when z
     * is set, and returns the srgbClr element because addAttribute2 hands back the element it was
     * given; callers hang alpha children on that returned color. Positions are in 1/1000 percent,
     * so 50000 marks the middle of the gradient.
     */
    private Element addGradientStop(Element element, int i, com.android.a.a.g colorValue, boolean z) {
        ExportContext exportContext = this.context;
        Namespace namespace = z ? exportContext.w14NameSpace : exportContext.appNameSpace;
        Element addElement = element.addElement(new QName("gs", namespace));
        addAttribute2(addElement, "pos", Integer.toString(i), z);
        return addAttribute2(addElement.addElement(new QName("srgbClr", namespace)), "val", ColorUtil.colorToHex(colorValue), z);
    }

    /**
     * Writes the adjustment values (avLst) of a preset geometry, converting the stored
     * 21600-based values into the DrawingML range for each shape type.
     */
    private void writeGeometryAdjusts(ShapeObject renderShape, EditableObject editableObject, Element element) {
        // With no adjustment values nothing is written, not even the avLst element that every
        // other path of this method adds.
        int[] adjustments = renderShape.getAdjustments();
        if (adjustments == null || adjustments.length == 0) {
            return;
        }
        // Working copy: the clamping below rewrites entries of iArr, so those edits stay out of
        // the array that getAdjustments returned.
        int length = adjustments.length;
        int[] iArr = new int[length];
        System.arraycopy(adjustments, 0, iArr, 0, length);
        // Object size in EMU: the size divided by pixelsPerPoint gives points, times 12700 gives
        // EMU, so a 72-point-wide object yields 914400. Several branches divide these to get an
        // aspect ratio in 1/100000 units and skip that ratio when the height is 0.
        int width = (int) ((editableObject.getWidth() * 12700.0f) / MeasureUtil.pixelsPerPoint);
        int height = (int) ((editableObject.getHeight() * 12700.0f) / MeasureUtil.pixelsPerPoint);
        int[] iArr2;
        // Types 7 and 9 scale each value by width over height. Example: width 2000000 and height
        // 1000000 EMU give ratio (int)(2000000 / 10) = 200000, so a stored 5400 becomes 5400 /
        // 21600 * 200000 = 50000. A -1 entry stays -1 and is skipped when the guides are written;
        // when the height is 0 the array keeps its zeros and they are written as val 0.
        if (editableObject.getShapeType() == 7 || editableObject.getShapeType() == 9) {
            iArr2 = new int[length];
            if (width != -1 && height != -1 && height != 0) {
                int ratio = (int) (width / (height / 100000.0f));
                if (ratio != -1 && ratio != 0) {
                    for (int i = 0; i < length; i++) {
                        iArr2[i] = (int) (iArr[i] != -1 ? (iArr[i] / 21600.0f) * ratio : -1.0f);
                    }
                }
            }
        } else if (editableObject.getShapeType() == 86 || editableObject.getShapeType() == 85) {
            iArr2 = new int[length];
            if (width != -1 && height != -1 && height != 0) {
                int ratio = (int) (height / (width / 100000.0f));
                if (ratio != -1 && ratio != 0) {
                    for (int i2 = 0; i2 < length; i2++) {
                        iArr2[i2] = (int) (iArr[i2] != -1 ? (iArr[i2] / 21600.0f) * ratio : -1.0f);
                    }
                }
            }
        } else if (editableObject.getShapeType() == 96) {
            iArr2 = new int[length];
            for (int i3 = 0; i3 < length; i3++) {
                iArr2[i3] = (int) (iArr[i3] != -1 ? ((iArr[i3] / 21600.0f) * 99968.234f) - 76432.34f : -1.0f);
            }
        } else if (editableObject.getShapeType() == 13 || editableObject.getShapeType() == 66 || editableObject.getShapeType() == 69 || editableObject.getShapeType() == 93 || editableObject.getShapeType() == 94) {
            iArr2 = new int[length];
            for (int i4 = 0; i4 < length; i4++) {
                if (i4 == 1) {
                    if (iArr[1] < 0) {
                        iArr[1] = 0;
                    } else if (iArr[1] > 10800) {
                        iArr[1] = 10800;
                    }
                    if (iArr[1] != -1) {
                        iArr[1] = 21600 - (iArr[1] * 2);
                    }
                    iArr2[0] = (int) ((iArr[1] / 21600.0f) * 100000.0f);
                } else if (i4 == 0 && width != -1 && height != -1 && height != 0) {
                    int i5 = (int) (width / (height / 100000.0f));
                    if (iArr[0] > 21600) {
                        iArr[0] = 21600;
                    } else if (iArr[0] < 0) {
                        iArr[0] = 0;
                    }
                    if (editableObject.getShapeType() == 13 || editableObject.getShapeType() == 93 || editableObject.getShapeType() == 94) {
                        iArr[0] = 21600 - iArr[0];
                    }
                    iArr2[1] = (int) ((iArr[0] / 21600.0f) * i5);
                }
            }
        } else if (editableObject.getShapeType() == 67 || editableObject.getShapeType() == 68) {
            iArr2 = new int[length];
            for (int i6 = 0; i6 < length; i6++) {
                if (i6 == 1) {
                    if (iArr[1] < 0) {
                        iArr[1] = 0;
                    } else if (iArr[1] > 10800) {
                        iArr[1] = 10800;
                    }
                    iArr[1] = 21600 - (iArr[1] * 2);
                    iArr2[0] = (int) ((iArr[1] / 21600.0f) * 100000.0f);
                } else if (i6 == 0 && width != -1 && height != -1 && height != 0) {
                    if (iArr[0] > 21600) {
                        iArr[0] = 21600;
                    } else if (iArr[0] < 0) {
                        iArr[0] = 0;
                    }
                    if (editableObject.getShapeType() == 67) {
                        iArr[0] = 21600 - iArr[0];
                    }
                    if (height <= width) {
                        iArr2[1] = (int) ((iArr[0] / 21600.0f) * 100000.0f);
                    } else {
                        iArr2[1] = (int) (iArr[1] != -1 ? (iArr[0] / 21600.0f) * ((int) (height / (width / 100000.0f))) : 1.0f);
                    }
                }
            }
        } else if (editableObject.getShapeType() == 70) {
            iArr2 = new int[length];
            for (int i7 = 0; i7 < length; i7++) {
                if (i7 == 0) {
                    if (iArr[0] < 0) {
                        iArr[0] = 0;
                    } else if (iArr[0] > 10800) {
                        iArr[0] = 10800;
                    }
                    iArr[0] = 21600 - (iArr[0] * 2);
                    iArr2[0] = (int) ((iArr[0] / 21600.0f) * 100000.0f);
                } else if (i7 == 1) {
                    if (iArr[1] > 21600) {
                        iArr[1] = 21600;
                    } else if (iArr[1] < 0) {
                        iArr[1] = 0;
                    }
                    if (width == -1 || width == 0 || height == -1 || height == 0) {
                        iArr2[1] = (int) ((iArr[1] / 21600.0f) * 100000.0f);
                    } else {
                        int i8 = (int) (height / (width / 100000.0f));
                        iArr2[1] = (int) (iArr[1] != -1 ? (iArr[1] * i8) / 21600.0f : -1.0f);
                    }
                }
            }
        } else if (editableObject.getShapeType() == 104 || editableObject.getShapeType() == 105) {
            iArr2 = new int[length];
            int[] copyOf = Arrays.copyOf(iArr, length);
            for (int i9 = 0; i9 < length; i9++) {
                if (i9 == 0 && length > 2) {
                    if (editableObject.getShapeType() == 105) {
                        if (copyOf[2] < 5565) {
                            copyOf[2] = 5565;
                        } else if (copyOf[2] > 21600) {
                            copyOf[2] = 21600;
                        }
                        copyOf[2] = 21600 - copyOf[2];
                    } else if (copyOf[2] > 16035) {
                        copyOf[2] = 16035;
                    } else if (copyOf[2] < 0) {
                        copyOf[2] = 0;
                    }
                    if (copyOf[1] > 21600) {
                        copyOf[1] = 21600;
                    } else if (copyOf[1] < copyOf[0] + ((21600 - copyOf[0]) / 2) + 128) {
                        copyOf[1] = copyOf[0] + ((21600 - copyOf[0]) / 2) + 128;
                    }
                    if (copyOf[0] > 17152) {
                        copyOf[0] = 17152;
                    } else if (copyOf[0] < 11182) {
                        copyOf[0] = 11182;
                    }
                    int i10 = (int) ((((copyOf[1] - copyOf[0]) / (21600.0f - copyOf[0])) * 21600.0f) - 10800.0f);
                    copyOf[1] = 21600 - copyOf[0];
                    copyOf[0] = i10;
                }
                if (i9 != 1 && i9 != 0) {
                    iArr2[i9] = (int) (copyOf[i9] != -1 ? (copyOf[i9] / 21600.0f) * 100000.0f : -1.0f);
                } else if (width != -1 && height != -1 && height != 0) {
                    iArr2[i9] = (int) (copyOf[i9] != -1 ? (copyOf[i9] / 21600.0f) * ((int) (width / (height / 100000.0f))) : -1.0f);
                }
            }
        } else if (editableObject.getShapeType() == 15 || editableObject.getShapeType() == 55) {
            iArr2 = new int[length];
            for (int i11 = 0; i11 < length; i11++) {
                if (width != -1 && height != -1 && height != 0) {
                    float f2 = width;
                    float f3 = height;
                    int i12 = (int) (f2 / (f3 / 100000.0f));
                    if (i12 < 100000) {
                        i12 = 100000;
                    }
                    if (editableObject.getShapeType() == 15) {
                        float f4 = f2 / f3;
                        if (f4 <= 0.5d) {
                            i12 = 100000;
                        } else {
                            i12 = (int) (f4 * 100000.0f);
                        }
                    }
                    if (iArr[i11] > 21600) {
                        iArr[i11] = 21600;
                    } else if (iArr[i11] < 0) {
                        iArr[i11] = 0;
                    }
                    iArr2[i11] = i12 - ((int) ((iArr[i11] / 21600.0f) * i12));
                }
            }
        } else if (editableObject.getShapeType() == 83) {
            iArr2 = new int[length];
            for (int i24 = 0; i24 < length; i24++) {
                if (length > 3 && i24 == 0) {
                    if (iArr[1] < iArr[0]) {
                        iArr[1] = iArr[0];
                    }
                    if (iArr[2] > iArr[0]) {
                        iArr[2] = iArr[0];
                    }
                    if (iArr[3] < iArr[1]) {
                        iArr[3] = iArr[1];
                    }
                    int i25 = 21600 - (iArr[3] * 2);
                    iArr[length - 1] = 21600 - (iArr[0] * 2);
                    iArr[0] = i25;
                    iArr[1] = 10800 - iArr[1];
                }
                iArr2[i24] = (int) (iArr[i24] != -1 ? (iArr[i24] / 21600.0f) * 100000.0f : -1.0f);
            }
        } else if (editableObject.getShapeType() == 77 || editableObject.getShapeType() == 78 || editableObject.getShapeType() == 79 || editableObject.getShapeType() == 80 || editableObject.getShapeType() == 81 || editableObject.getShapeType() == 82) {
            iArr2 = new int[length];
            for (int i13 = 0; i13 < length; i13++) {
                if (i13 == 0 && length > 3) {
                    if (iArr[3] < iArr[1]) {
                        iArr[3] = iArr[1];
                    }
                    int i14 = 21600 - (iArr[3] * 2);
                    float f2 = iArr[1];
                    float f3 = ((21600 - i14) / 21600.0f) * 10800.0f;
                    if (f2 > f3) {
                        iArr[1] = (int) f3;
                    }
                    if (editableObject.getShapeType() == 77 || editableObject.getShapeType() == 79 || editableObject.getShapeType() == 81 || editableObject.getShapeType() == 82) {
                        if (iArr[2] > iArr[0]) {
                            iArr[2] = iArr[0];
                        } else if (iArr[2] < 0) {
                            iArr[2] = 0;
                        }
                    } else if (iArr[2] < iArr[0]) {
                        iArr[2] = iArr[0];
                    } else if (iArr[2] > 21600) {
                        iArr[2] = 21600;
                    }
                    if (iArr[0] < 0) {
                        iArr[0] = 0;
                    } else if (iArr[0] > 21600) {
                        iArr[0] = 21600;
                    }
                    if (editableObject.getShapeType() != 77 && editableObject.getShapeType() != 81 && editableObject.getShapeType() != 79 && editableObject.getShapeType() != 82) {
                        iArr[2] = 21600 - iArr[2];
                    }
                    iArr[1] = 10800 - iArr[1];
                    if (editableObject.getShapeType() == 77 || editableObject.getShapeType() == 79) {
                        iArr[length - 1] = 21600 - iArr[0];
                    } else if (editableObject.getShapeType() == 81 || editableObject.getShapeType() == 82) {
                        iArr[length - 1] = 21600 - (iArr[0] * 2);
                    } else {
                        iArr[length - 1] = iArr[0];
                    }
                    iArr[0] = i14;
                }
                // Output units after the rebuild: for 77, 78 and 81 outputs 0 and 1 are plain
                // percentages and output 2 is scaled by width over height; for 79, 80 and 82 it is
                // the other way round. Outputs from index 3 on are plain percentages, and output 0
                // plus every ratio-scaled output stays 0 when the height is 0.
                if (i13 == 0) {
                    if (width != -1 && height != -1 && height != 0) {
                        if (editableObject.getShapeType() == 77 || editableObject.getShapeType() == 81 || editableObject.getShapeType() == 78) {
                            iArr2[i13] = (int) (iArr[i13] != -1 ? (iArr[i13] / 21600.0f) * 100000.0f : -1.0f);
                        } else {
                            iArr2[i13] = (int) (iArr[i13] != -1 ? (iArr[i13] / 21600.0f) * ((int) (width / (height / 100000.0f))) : -1.0f);
                        }
                    }
                } else if (i13 != 1) {
                    if (i13 == 2) {
                        if (editableObject.getShapeType() == 77 || editableObject.getShapeType() == 81 || editableObject.getShapeType() == 78) {
                            if (width != -1 && height != -1 && height != 0) {
                                iArr2[i13] = (int) (iArr[i13] != -1 ? (iArr[i13] / 21600.0f) * ((int) (width / (height / 100000.0f))) : -1.0f);
                            }
                        } else {
                            iArr2[i13] = (int) (iArr[i13] != -1 ? (iArr[i13] / 21600.0f) * 100000.0f : -1.0f);
                        }
                    } else {
                        iArr2[i13] = (int) (iArr[i13] != -1 ? (iArr[i13] / 21600.0f) * 100000.0f : -1.0f);
                    }
                } else if (editableObject.getShapeType() == 77 || editableObject.getShapeType() == 81 || editableObject.getShapeType() == 78) {
                    iArr2[i13] = (int) (iArr[i13] != -1 ? (iArr[i13] / 21600.0f) * 100000.0f : -1.0f);
                } else if (width != -1 && height != -1 && height != 0) {
                    iArr2[i13] = (int) (iArr[i13] != -1 ? (iArr[i13] / 21600.0f) * ((int) (width / (height / 100000.0f))) : -1.0f);
                }
            }
        } else if (editableObject.getShapeType() == 76 || editableObject.getShapeType() == 182) {
            iArr2 = new int[length];
            for (int i15 = 0; i15 < length; i15++) {
                if (i15 == 0 && length > 2) {
                    if (iArr[0] < iArr[2]) {
                        iArr[0] = iArr[2];
                    }
                    if (iArr[0] > iArr[1]) {
                        iArr[0] = iArr[1];
                    }
                    if (iArr[0] < 0) {
                        iArr[0] = 0;
                    } else if (iArr[0] > 10800) {
                        iArr[0] = 10800;
                    }
                    if (iArr[1] < 0) {
                        iArr[1] = 0;
                    } else if (iArr[1] > 10800) {
                        iArr[1] = 10800;
                    }
                    if (iArr[2] > iArr[0]) {
                        iArr[2] = iArr[0];
                    }
                    int i16 = 10800 - iArr[0];
                    iArr[0] = 21600 - (iArr[1] * 2);
                    iArr[1] = i16;
                }
                iArr2[i15] = (int) (iArr[i15] != -1 ? (iArr[i15] / 21600.0f) * 100000.0f : -1.0f);
            }
        } else if (editableObject.getShapeType() == 91) {
            iArr2 = new int[4];
            int i17 = -1;
            for (int i18 = 0; i18 < length; i18++) {
                if (i18 == 0 && length > 1) {
                    if (iArr[1] < 0) {
                        iArr[1] = 0;
                    }
                    i17 = 21600 - iArr[0];
                    iArr[0] = 12158 - (iArr[1] * 2);
                }
                if (i18 == 0) {
                    if (width != -1 && height != -1 && height != 0) {
                        iArr2[i18] = (int) (iArr[i18] != -1 ? (iArr[i18] / 21600.0f) * 100000.0f : -1.0f);
                    }
                }
            }
            if (width != -1 && height != -1 && height != 0) {
                iArr2[2] = (int) (i17 != -1 ? (i17 / 21600.0f) * ((int) (width / (height / 100000.0f))) : -1.0f);
            }
            iArr2[1] = 25000;
            iArr2[3] = 43750;
        } else if (editableObject.getShapeType() == 89 || editableObject.getShapeType() == 90) {
            iArr2 = new int[length];
            for (int i19 = 0; i19 < length; i19++) {
                if (iArr[0] < 0) {
                    iArr[0] = 0;
                } else if (iArr[0] > 21600) {
                    iArr[0] = 21600;
                }
                if (iArr[1] < 0) {
                    iArr[1] = 0;
                } else if (iArr[1] > 21600) {
                    iArr[1] = 21600;
                }
                if (iArr[2] < 0) {
                    iArr[2] = 0;
                } else if (iArr[2] > 21600) {
                    iArr[2] = 21600;
                }
                if (i19 == 0) {
                    float f5;
                    if ((21600.0f - iArr[0]) / 2.0f + iArr[0] <= 21600.0f) {
                        float half = (21600.0f - iArr[0]) / 2.0f;
                        f5 = iArr[0] + half;
                    } else {
                        f5 = 21600.0f;
                    }
                    int i21 = (int) f5;
                    int i22 = length >= 2
                            ? iArr[1] == 21600 ? 21600
                            : (int) ((iArr[1] - i21) * 2.0f / 21600.0f * 100000.0f)
                            : 0;
                    if (width != -1 && height != -1 && length >= 3) {
                        if (width >= height) {
                            float w = width;
                            iArr[1] = (int) ((w - iArr[0] / 21600.0f * w / height) * 100000.0f / 2.0f);
                            iArr[2] = Math.round(iArr[2] / 21600.0f * 100000.0f);
                        } else {
                            iArr[2] = (int) (iArr[2] / 21600.0f * height / width * 100000.0f);
                            iArr[0] = (int) ((21600.0f - iArr[0]) / 2.0f);
                            iArr[1] = (int) (iArr[0] != -1 ? (iArr[0] / 21600.0f) * 100000.0f : -1.0f);
                        }
                    }
                    iArr[0] = i22;
                }
                iArr2[i19] = iArr[i19];
            }
        } else if (editableObject.getShapeType() == 99) {
            iArr2 = new int[5];
            for (int i35 = 0; i35 < length; i35++) {
                if (i35 == 0) {
                    iArr2[4] = 12500;
                    if (iArr[2] < 0) {
                        iArr[2] = 0;
                    } else if (iArr[2] > 10800) {
                        iArr[2] = 10800;
                    }
                    int i36 = (int) ((1.0f - ((iArr[2] / 21600.0f) * 2.0f)) * (iArr2[4] * 2.0f) * 2.0f);
                    iArr[1] = 1142319;
                    if (iArr[1] <= 11796480) {
                        iArr[2] = (int) ((iArr[1] * 1.08E7f) / 1.179648E7f);
                    } else {
                        iArr[2] = (int) (((iArr[1] * 1.08E7f) / 1.179648E7f) + 2.16E7f);
                    }
                    if (iArr[0] <= 11796480) {
                        iArr2[3] = (int) ((iArr[0] * 1.08E7f) / 1.179648E7f);
                    } else {
                        iArr2[3] = (int) (((iArr[0] * 1.08E7f) / 1.179648E7f) + 2.16E7f);
                    }
                    if (iArr2[3] < 0) {
                        iArr2[3] = -iArr2[3];
                    }
                    iArr[0] = i36;
                }
                iArr2[i35] = iArr[i35];
            }
        } else if (editableObject.getShapeType() == 8) {
            iArr2 = new int[length];
            for (int i = 0; i < length; i++) {
                if (width != -1 && height != -1 && height != 0) {
                    if (iArr[i] < 0) {
                        iArr[i] = 0;
                    } else if (iArr[i] > 10800) {
                        iArr[i] = 10800;
                    }
                    int ratio = (int) (width / (height / 100000.0f));
                    iArr2[i] = (int) (iArr[i] != -1 ? (iArr[i] / 21600.0f) * ratio : -1.0f);
                }
            }
        } else if (editableObject.getShapeType() == 65) {
            iArr2 = new int[length];
            for (int i = 0; i < length; i++) {
                if (width != -1 && height != -1 && height != 0) {
                    if (iArr[i] < 10800) {
                        iArr[i] = 10800;
                    } else if (iArr[i] > 21600) {
                        iArr[i] = 21600;
                    }
                    iArr2[i] = (int) (iArr[i] != -1 ? ((21600 - iArr[i]) / 21600.0f) * 100000.0f : -1.0f);
                }
            }
        } else if (editableObject.getShapeType() == 22) {
            iArr2 = new int[length];
            for (int i = 0; i < length; i++) {
                if (width != -1 && height != -1 && height != 0) {
                    if (iArr[i] < 0) {
                        iArr[i] = 0;
                    } else if (iArr[i] > 10800) {
                        iArr[i] = 10800;
                    }
                    if (width >= height) {
                        iArr2[i] = (int) (iArr[i] != -1 ? (iArr[i] / 21600.0f) * 100000.0f : -1.0f);
                    } else {
                        iArr2[i] = (int) (iArr[i] != -1 ? (iArr[i] / 21600.0f) * ((int) (height / (width / 100000.0f))) : -1.0f);
                    }
                }
            }
        } else if (editableObject.getShapeType() == 88 || editableObject.getShapeType() == 87) {
            iArr2 = new int[length];
            for (int i23 = 0; i23 < length; i23++) {
                if (i23 == 0) {
                    if (width != -1 && height != -1 && height != 0) {
                        iArr2[0] = (int) (iArr[0] != -1 ? (iArr[0] / 21600.0f) * ((int) (height / (width / 100000.0f))) : -1.0f);
                    }
                } else if (i23 == 1) {
                    iArr2[1] = (int) (iArr[1] != -1 ? (iArr[1] / 21600.0f) * 100000.0f : -1.0f);
                }
            }
        } else if (editableObject.getShapeType() == 95) {
            iArr2 = new int[3];
            for (int i = 0; i < 3; i++) {
                if (i == 0) {
                    if (iArr[0] < 0) {
                        iArr[0] += 23592960;
                    }
                    if (iArr[0] > 23592960) {
                        iArr[0] = 23592960;
                    }
                    iArr2[0] = (int) (iArr[0] != -1 ? (iArr[0] / 65536.0f) * 60000.0f : -1.0f);
                }
                if (i == 1) {
                    iArr[1] = 10800 - iArr[1];
                    iArr2[2] = (int) (iArr[1] != -1 ? (iArr[1] / 21600.0f) * 100000.0f : -1.0f);
                }
                if (i == 2) {
                    if (iArr2[0] / 60000.0f >= 0.0f && iArr2[0] / 60000.0f <= 180.0f) {
                        iArr2[1] = 10800000 - iArr2[0];
                    } else {
                        iArr2[1] = 21600000 - (iArr2[0] - 10800000);
                    }
                }
            }
        } else if (editableObject.getShapeType() == 176) {
            iArr2 = null;
        } else {
            iArr2 = new int[length];
            for (int i28 = 0; i28 < length; i28++) {
                if (iArr[i28] != -1) {
                    if (editableObject.getShapeType() == 57) {
                        if (iArr[i28] > 7200) {
                            iArr[i28] = 7200;
                        }
                    } else if (editableObject.getShapeType() == 187 || editableObject.getShapeType() == 58 || editableObject.getShapeType() == 59 || editableObject.getShapeType() == 92 || editableObject.getShapeType() == 60) {
                        if (iArr[i28] < 0) {
                            iArr[i28] = 0;
                        }
                        iArr[i28] = 10800 - iArr[i28];
                    } else if ((editableObject.getShapeType() == 64 || editableObject.getShapeType() == 188) && i28 == 1) {
                        iArr[i28] = iArr[i28] - 10800;
                    } else if (i28 == 0) {
                        if (editableObject.getShapeType() == 54) {
                            int i29 = 21600 - (iArr[0] * 2);
                            iArr[0] = 21600 - iArr[1];
                            iArr[1] = i29;
                        } else if (editableObject.getShapeType() == 53) {
                            int i30 = 21600 - (iArr[0] * 2);
                            iArr[0] = iArr[1];
                            iArr[1] = i30;
                        } else if (editableObject.getShapeType() == 108) {
                            if (iArr[1] > 18900) {
                                iArr[1] = 18900;
                            } else if (iArr[1] < 12600) {
                                iArr[1] = 12600;
                            }
                            int i31 = 21600 - iArr[1];
                            if (iArr[0] < 2700) {
                                iArr[0] = 2700;
                            } else if (iArr[0] > 8096) {
                                iArr[0] = 8096;
                            }
                            if (iArr[2] > 5400) {
                                iArr[2] = 5400;
                            } else if (iArr[2] < 675) {
                                iArr[2] = 675;
                            }
                            iArr[1] = 21600 - (iArr[0] * 2);
                            iArr[0] = i31;
                        } else if (editableObject.getShapeType() == 107) {
                            if (iArr[1] > 9000) {
                                iArr[1] = 9000;
                            } else if (iArr[1] < 2700) {
                                iArr[1] = 2700;
                            }
                            int i32 = iArr[1];
                            if (iArr[2] > 20925) {
                                iArr[2] = 20925;
                            } else if (iArr[2] < 16200) {
                                iArr[2] = 16200;
                            }
                            iArr[2] = 21600 - iArr[2];
                            if (iArr[0] < 2700) {
                                iArr[0] = 2700;
                            } else if (iArr[0] > 8096) {
                                iArr[0] = 8096;
                            }
                            iArr[1] = 21600 - (iArr[0] * 2);
                            iArr[0] = i32;
                        } else if ((editableObject.getShapeType() == 102 || editableObject.getShapeType() == 103)
                                && width != -1 && height != -1 && height != 0) {
                            if (editableObject.getShapeType() == 102) {
                                if (iArr[2] < 0) {
                                    iArr[2] = 0;
                                } else if (iArr[2] > 21600) {
                                    iArr[2] = 21600;
                                }
                                iArr[2] = 21600 - iArr[2];
                            }
                            int i33 = iArr[1];
                            iArr[1] = iArr[0];
                            iArr[0] = i33;
                            if (iArr[0] < 0) {
                                iArr[0] = 0;
                            } else if (iArr[0] > 21600) {
                                iArr[0] = 21600;
                            }
                            if (iArr[1] < 10800) {
                                iArr[1] = 10800;
                            } else if (iArr[1] > 21440) {
                                iArr[1] = 21440;
                            }
                            if (iArr[0] < 0) {
                                iArr[0] = (iArr[1] + 21728) - iArr[0];
                            }
                            double d2 = 21600 - iArr[1];
                            double d3 = width;
                            iArr[1] = (int) (d2 / (d3 / height));
                            iArr[0] = (int) (iArr[1] - (21600 - iArr[0]) / (d3 / (height * 2)));
                        }
                    }
                }
                iArr2[i28] = (int) (iArr[i28] != -1 ? (iArr[i28] / 21600.0f) * 100000.0f : -1.0f);
            }
        }
        // The avLst is added even when no guide follows, so the prstGeom always gets one. A single
        // value is named adj, otherwise adjN by position, so a skipped -1 entry leaves a gap in
        // the numbering. Type 64 keeps its second guide even at -1, and type 9 gets an extra vf
        // guide after the others.
        Element addElement = element.addElement(new QName("avLst", this.context.appNameSpace));
        if (iArr2 != null) {
            int length2 = iArr2.length;
            for (int i37 = 0; i37 < length2; i37++) {
                if (iArr2[i37] != -1) {
                    Element addElement2 = addElement.addElement(new QName("gd", this.context.appNameSpace));
                    int i38 = i37 + 1;
                    addElement2.addAttribute("name", length2 == 1 ? "adj" : "adj" + i38);
                    addElement2.addAttribute("fmla", "val " + iArr2[i37]);
                } else if (i37 == 1 && editableObject.getShapeType() == 64) {
                    Element addElement3 = addElement.addElement(new QName("gd", this.context.appNameSpace));
                    addElement3.addAttribute("name", "adj" + (i37 + 1));
                    addElement3.addAttribute("fmla", "val " + iArr2[i37]);
                }
            }
            if (editableObject.getShapeType() == 9) {
                Element addElement4 = addElement.addElement(new QName("gd", this.context.appNameSpace));
                addElement4.addAttribute("name", "vf");
                addElement4.addAttribute("fmla", "val 115470");
            }
        }
    }

    /**
     * Adds a fillRect to a stretch element so that the picture keeps its aspect ratio inside the shape.
     */
    private void writeStretchFillRect(EditableObject editableObject, Element element, AttributeTable attributeTable, int i, int i2) {
        // The image size comes from the picture metadata divided by pixelsPerPoint, while the
        // shape size is used as getWidth and getHeight return it.
        String imagePath = ImageFileHelper.getImagePath(FillAttrKit.getFillImageRef(attributeTable, i, i2), 3);
        IMetedata metedata = PictureUtil.getPictureService().getMetedata(imagePath);
        float imageWidth = metedata.getWidth() / MeasureUtil.pixelsPerPoint;
        float imageHeight = metedata.getHeight() / MeasureUtil.pixelsPerPoint;
        float shapeWidth = editableObject.getWidth();
        float shapeHeight = editableObject.getHeight();
        Element fillRect = element.addElement(new QName("fillRect", this.context.appNameSpace));
        // The larger scale factor decides which side overflows. Example: a 100 by 100 image in a
        // 200 by 100 shape gives scaleX 2 and scaleY 1; fitted to the width the image is 200 tall,
        // so b = (200 - 100) * -100000 / 100 = -100000, extending the fill rectangle below the
        // shape. In the other case the right edge is extended the same way.
        double scaleX = shapeWidth / imageWidth;
        double scaleY = shapeHeight / imageHeight;
        String value;
        String side;
        if (scaleX >= scaleY) {
            value = Integer.toString((int) (((float) (imageHeight * scaleX) - shapeHeight) * -100000.0f / shapeHeight));
            side = "b";
        } else {
            // Reached only when the comparison fails both ways, as with NaN scales; the fillRect
            // is then left without attributes.
            if (!(scaleX < scaleY)) {
                return;
            }
            value = Integer.toString((int) (((float) (imageWidth * scaleY) - shapeWidth) * -100000.0f / shapeWidth));
            side = "r";
        }
        fillRect.addAttribute(side, value);
    }

    /**
     * Maps a size index to the w and len attributes through the fall-through cases: 0 gives sm/sm,
     * 1 sm/med, 2 sm/lg, 3 med/sm, 5 med/lg, 6 lg/sm, 7 lg/med, 8 lg/lg and any other value
     * med/med. The type comes from ARROW_TYPES[i2 - 1], so i2 must be at least 1; writeLine only
     * passes 1 to 5.
     */
    private void writeArrowEnd(Element element, int i, int i2) {
        String str = "lg";
        String str2 = "med";
        // cases fall through on purpose
        switch (i) {
            case 0:
                str = "sm";
            case 8:
                str2 = str;
                break;
            case 2:
                str2 = "lg";
            case 1:
                str = "sm";
                break;
            case 3:
                str = "med";
            case 6:
                str2 = "sm";
                break;
            case 5:
                str2 = "lg";
                str = "med";
                break;
            case 7:
                break;
            default:
                str = "med";
                break;
        }
        element.addAttribute("type", OoxConstants.ARROW_TYPES[i2 - 1]);
        element.addAttribute("w", str);
        element.addAttribute("len", str2);
    }

    /**
     * Writes already converted guide values unchanged, including any -1. Guides are named adj1,
     * adj2 and so on when there is more than one value or the shape type is 712 or 700 to 702,
     * else a single adj. Types 724 to 726 then get fixed hf guides after the adjustments, and 725
     * also a vf guide.
     */
    private void writeAvList(int[] iArr, Element element, int i) {
        int i2;
        Element addAElement = this.context.addAElement(element, "avLst");
        int length = iArr.length;
        int i3 = 1;
        for (int i4 : iArr) {
            Element addAElement2 = this.context.addAElement(addAElement, "gd");
            if (length > 1 || i == 712 || (i >= 700 && i <= 702)) {
                addAElement2.addAttribute("name", "adj" + i3);
                i2 = i3 + 1;
            } else {
                addAElement2.addAttribute("name", "adj");
                i2 = i3;
            }
            addAElement2.addAttribute("fmla", "val " + i4);
            i3 = i2;
        }
        if (i == 724) {
            Element addAElement3 = this.context.addAElement(addAElement, "gd");
            addAElement3.addAttribute("name", "hf");
            addAElement3.addAttribute("fmla", "val 115470");
        } else if (i == 725) {
            Element addAElement4 = this.context.addAElement(addAElement, "gd");
            addAElement4.addAttribute("name", "hf");
            addAElement4.addAttribute("fmla", "val 102572");
            Element addAElement5 = this.context.addAElement(addAElement, "gd");
            addAElement5.addAttribute("name", "vf");
            addAElement5.addAttribute("fmla", "val 105210");
        } else if (i == 726) {
            Element addAElement6 = this.context.addAElement(addAElement, "gd");
            addAElement6.addAttribute("name", "hf");
            addAElement6.addAttribute("fmla", "val 105146");
        }
    }

    /**
     * Adds a duotone to the blip from fill attributes -607, -608 and -615. When -607 is valid,
     * -608 must be valid too: 0 pairs a black preset with the -608 color, 1 pairs white with it,
     * and any other value writes nothing. When -607 is not valid, both -615 and -608 must be valid
     * and become two srgbClr entries, -608 first. element2 and str hold the second color so the
     * single addAttribute call at the end fills it.
     */
    private void writeDuotone(Element element, AttributeTable attributeTable, int i, int i2) {
        String str;
        int a = attributeTable.getShortValue(i, i2, -607);
        Element element2;

        if (AttrKit.isValid(a)) {
            int a2 = attributeTable.getShortValue(i, i2, -608);
            if (AttrKit.isValid(a2)) {
                if (a == 0) {
                    Element addElement = element.addElement(new QName("duotone", this.context.appNameSpace));
                    addElement.addElement(new QName("prstClr", this.context.appNameSpace)).addAttribute("val", "black");
                    element2 = addElement.addElement(new QName("srgbClr", this.context.appNameSpace));
                    str = ColorUtil.toHex(a2);
                } else if (a != 1) {
                    return;
                } else {
                    Element addElement2 = element.addElement(new QName("duotone", this.context.appNameSpace));
                    addElement2.addElement(new QName("prstClr", this.context.appNameSpace)).addAttribute("val", "white");
                    element2 = addElement2.addElement(new QName("srgbClr", this.context.appNameSpace));
                    str = ColorUtil.toHex(a2);
                }
            } else {
                return;
            }
        } else {
            int a3 = attributeTable.getShortValue(i, i2, -615);
            int a4 = attributeTable.getShortValue(i, i2, -608);
            if (AttrKit.isValid(a3) && AttrKit.isValid(a4)) {
                Element addElement3 = element.addElement(new QName("duotone", this.context.appNameSpace));
                addElement3.addElement(new QName("srgbClr", this.context.appNameSpace)).addAttribute("val", ColorUtil.toHex(a4));
                element2 = addElement3.addElement(new QName("srgbClr", this.context.appNameSpace));
                str = ColorUtil.toHex(a3);
            } else {
                return;
            }
        }
        element2.addAttribute("val", str);
    }

    private void init() {
        this.attrLib = this.context.sharedAttrLib;
    }

    /**
     * Writes the transform: flip flags, rotation in 1/60000 degree, offset relative to the parent
     * and size in EMU.
     */
    private void writeXfrm(Element element, EditableObject editableObject) {
        String str;
        Element addElement = element.addElement(new QName("xfrm", this.context.appNameSpace));
        boolean aH = editableObject.isFlipH();
        boolean aI = editableObject.isFlipV();
        if (aH) {
            addElement.addAttribute("flipH", "1");
        }
        if (aI) {
            addElement.addAttribute("flipV", "1");
        }
        float aJ = editableObject.getRotationAngle();
        // With exactly one flip the rotation direction is mirrored: 30 degrees with flipH is
        // written as 330 * 60000 = 19800000, while with both flips the angle is kept.
        if (aH ^ aI) {
            aJ = 360.0f - aJ;
        }
        addElement.addAttribute("rot", Integer.toString((int) (aJ * 60000.0f)));
        Element addAElement = this.context.addAElement(addElement, "off");
        // Only children get a real offset, measured from the parent's position and converted to
        // EMU; a top-level object is written at 0,0. Elbow-connector types use the a and b fields
        // of the connector's start point instead of getX and getY when it exists, and objects of
        // fill type 2 use the x and y of their bounds.
        if (editableObject.getParent() != null) {
            float T = editableObject.getX();
            float U = editableObject.getY();
            if (ShapeUtils2.isSpecialType(editableObject.getShapeType(), false)) {
                com.android.a.a.d.n.b f = ((ElbowConnector) editableObject.getShapeModel()).getStartPoint();
                if (f != null) {
                    T = f.a;
                    U = f.b;
                }
            } else if (writeFillType(editableObject) == 2) {
                com.android.a.a.d.p aC = editableObject.getBounds();
                T = (float) aC.getX();
                U = (float) aC.getY();
            }
            float T2 = ((EditableObject) editableObject.getParent()).getX();
            float U2 = ((EditableObject) editableObject.getParent()).getY();
            str = Integer.toString((int) (((T - T2) * 12700.0f) / MeasureUtil.pixelsPerPoint));
            addAElement.addAttribute("x", str);
            addAElement.addAttribute("y", Integer.toString((int) (((U - U2) * 12700.0f) / MeasureUtil.pixelsPerPoint)));
        } else {
            addAElement.addAttribute("x", "0");
            str = "y";
            addAElement.addAttribute(str, "0");
        }
        int R = (int) ((editableObject.getWidth() * 12700.0f) / MeasureUtil.pixelsPerPoint);
        int S = (int) ((editableObject.getHeight() * 12700.0f) / MeasureUtil.pixelsPerPoint);
        Element addElement2 = addElement.addElement(new QName("ext", this.context.appNameSpace));
        addElement2.addAttribute("cx", Integer.toString(R));
        addElement2.addAttribute("cy", Integer.toString(S));
        // Group objects (type 22) also get chOff 0,0 and chExt equal to their own size, so the
        // child coordinate space is plain EMU and the parent-relative offsets written for their
        // children need no further scaling.
        if (editableObject.getObjectType() == 22) {
            Element addAElement2 = this.context.addAElement(addElement, "chOff");
            addAElement2.addAttribute("x", "0");
            addAElement2.addAttribute("y", "0");
            Element addAElement3 = this.context.addAElement(addElement, "chExt");
            addAElement3.addAttribute("cx", Integer.toString(R));
            addAElement3.addAttribute("cy", Integer.toString(S));
        }
    }

    /**
     * Word-art objects (type 2) and objects without a shape model get no guides. The raw
     * adjustment values are stored in xmlWriter under the object id first, before any branch below
     * rewrites them.
     */
    private void writePresetAdjusts(Element element, EditableObject editableObject) {
        if (editableObject.getObjectType() == 2) {
            return;
        }
        ShapeObject A = (ShapeObject) editableObject.getShapeModel();
        if (A == null) {
            return;
        }
        int[] adjustments = A.getAdjustments();
        if (adjustments != null) {
            int length = adjustments.length;
            int[] iArr2 = new int[length];
            for (int i4 = 0; i4 < length; i4++) {
                iArr2[i4] = adjustments[i4];
            }
            if (this.xmlWriter == null) {
                this.xmlWriter = new HashMap<>();
            }
            this.xmlWriter.put(editableObject.getId(), iArr2);
        }
        int shapeType = editableObject.getShapeType();
        Element addElement;
        String fmla;
        // Elbow-connector types derive their guides from control points rather than stored
        // adjustments; nothing is written when there are no control points or when the end point's
        // a or b is smaller than the start point's.
        if (ShapeUtils2.isSpecialType(editableObject.getShapeType(), false)) {
            int connectorType = ((ElbowConnector) editableObject.getShapeModel()).getType();
            ElbowConnector elbowConnector = (ElbowConnector) A;
            com.android.a.a.d.n.b[] aU = elbowConnector.getControlPoints();
            if (aU == null || aU.length == 0) {
                return;
            }
            com.android.a.a.d.n.b f = elbowConnector.getStartPoint();
            com.android.a.a.d.n.b q = elbowConnector.getEndPoint();
            if (q.a < f.a || q.b < f.b) {
                return;
            }
            // For docType 28 the span between start and end must exceed 0.05 * pixelsPerPoint in
            // both directions; when it does not, a is called on the end point with start plus that
            // minimum, so the divisions below never see a zero span in that export.
            float f2 = this.docType == 28 ? MeasureUtil.pixelsPerPoint * 0.05f : -1.0f;
            if (f2 != -1.0f) {
                if (q.a - f.a <= f2) {
                    q.a(f.a + f2, q.b);
                }
                if (q.b - f.b <= f2) {
                    q.a(q.a, f.b + f2);
                }
            }
            float f3 = q.a - f.a;
            float f4 = q.b - f.b;
            int value;
            // Each guide is the control point's distance from the start over the span, as a
            // percentage. Example: start 0, end 200 and a control point at 50 give 50 * 21600 /
            // 200 = 5400, written as 25000. Types 34 and 38 write adj1, 35 and 39 add adj2 from
            // the second point's b, 36 and 40 add adj3 from the third point's a; other connector
            // types write nothing.
            switch (connectorType) {
                case 34:
                case 38: {
                    addElement = element.addElement(new QName("avLst", this.context.appNameSpace))
                            .addElement(new QName("gd", this.context.appNameSpace));
                    addElement.addAttribute("name", "adj1");
                    int i5 = (int) ((aU[0].a - f.a) * 21600.0f / f3);
                    value = (int) (i5 != -1 ? (i5 / 21600.0f) * 100000.0f : -1.0f);
                    break;
                }
                case 35:
                case 39: {
                    Element addElement5 = element.addElement(new QName("avLst", this.context.appNameSpace));
                    Element addElement6 = addElement5.addElement(new QName("gd", this.context.appNameSpace));
                    addElement6.addAttribute("name", "adj1");
                    int i6 = (int) ((aU[0].a - f.a) * 21600.0f / f3);
                    addElement6.addAttribute("fmla", "val " + ((int) (i6 != -1 ? (i6 / 21600.0f) * 100000.0f : -1.0f)));
                    addElement = addElement5.addElement(new QName("gd", this.context.appNameSpace));
                    addElement.addAttribute("name", "adj2");
                    int i7 = (int) ((aU[1].b - f.b) * 21600.0f / f4);
                    value = (int) (i7 != -1 ? (i7 / 21600.0f) * 100000.0f : -1.0f);
                    break;
                }
                case 36:
                case 40: {
                    Element addElement8 = element.addElement(new QName("avLst", this.context.appNameSpace));
                    Element addElement9 = addElement8.addElement(new QName("gd", this.context.appNameSpace));
                    addElement9.addAttribute("name", "adj1");
                    int i8 = (int) ((aU[0].a - f.a) * 21600.0f / f3);
                    addElement9.addAttribute("fmla", "val " + ((int) (i8 != -1 ? (i8 / 21600.0f) * 100000.0f : -1.0f)));
                    Element addElement10 = addElement8.addElement(new QName("gd", this.context.appNameSpace));
                    addElement10.addAttribute("name", "adj2");
                    int i9 = (int) ((aU[1].b - f.b) * 21600.0f / f4);
                    addElement10.addAttribute("fmla", "val " + ((int) (i9 != -1 ? (i9 / 21600.0f) * 100000.0f : -1.0f)));
                    addElement = addElement8.addElement(new QName("gd", this.context.appNameSpace));
                    addElement.addAttribute("name", "adj3");
                    int i10 = (int) ((aU[2].a - f.a) * 21600.0f / f3);
                    value = (int) (i10 != -1 ? (i10 / 21600.0f) * 100000.0f : -1.0f);
                    break;
                }
                default:
                    return;
            }
            fmla = "val " + value;
        } else if (editableObject.getShapeType() != 19) {
            if ((shapeType < 41 || shapeType > 52) && (shapeType < 61 || shapeType > 63) && shapeType != 106 && (shapeType < 178 || shapeType > 181)) {
                if (shapeType != 502 && shapeType != 503 && shapeType != 706 && shapeType != 707 && shapeType != 708) {
                    if (shapeType >= 700) {
                        int[] iArr = new ShapeParser().computeAdjustments(editableObject);
                        // Type 729 replaces the parsed values with two of its own: adj3 / 21600 *
                        // 56250, so 10800 gives 28125, and 21600 - adj0, stretched by width over
                        // height when the shape is wider than tall, written as a percentage.
                        if (shapeType == 729) {
                            int[] adjustments2 = ((ShapeObject) editableObject.getShapeModel()).getAdjustments();
                            iArr = new int[2];
                            iArr[0] = (int) ((adjustments2[3] / 21600.0f) * 56250.0f);
                            float f11 = 21600 - adjustments2[0];
                            iArr[1] = (int) ((editableObject.getWidth() > editableObject.getHeight()
                                    ? f11 * (editableObject.getWidth() / editableObject.getHeight()) : f11) / 21600.0f * 100000.0f);
                        }
                        if (iArr != null) {
                            writeAvList(iArr, element, editableObject.getShapeType());
                        }
                        return;
                    }
                    writeGeometryAdjusts(A, editableObject, element);
                }
                return;
            }
            // Shapes in 41..52, 61..63, 106 and 178..181 rewrite the array returned by
            // getAdjustments in place before converting it to percentages.
            int[] adjustments3 = A.getAdjustments();
            if (adjustments3 == null) {
                return;
            }
            int length2 = adjustments3.length;
            if (editableObject.getShapeType() != 61 && editableObject.getShapeType() != 62 && editableObject.getShapeType() != 63 && editableObject.getShapeType() != 106) {
                // Types 178 to 181 reverse the order of their values.
                if (editableObject.getShapeType() == 180 || editableObject.getShapeType() == 178 || editableObject.getShapeType() == 179 || editableObject.getShapeType() == 181) {
                    int[] iArr3 = new int[length2];
                    for (int i10 = 0; i10 < length2; i10++) {
                        iArr3[i10] = adjustments3[(length2 - i10) - 1];
                    }
                    for (int i11 = 0; i11 < length2; i11++) {
                        adjustments3[i11] = iArr3[i11];
                    }
                } else {
                    int length3 = adjustments3.length;
                    // Types 41 to 52 swap from both ends in steps of two: two or four values end
                    // up reversed, while with three values the second step swaps indexes 0 and 2
                    // back and the order stays as stored.
                    for (int i2 = 0; i2 < length3; i2 += 2) {
                        int i12 = length3 - 1 - i2;
                        int i13 = adjustments3[i12];
                        adjustments3[i12] = adjustments3[i2];
                        adjustments3[i2] = i13;
                    }
                }
            } else {
                // Types 61, 62, 63 and 106 shift each value by -10800, so 16200 becomes 5400 and
                // is written as 25000.
                for (int i14 = 0; i14 < length2; i14++) {
                    adjustments3[i14] = adjustments3[i14] - 10800;
                }
            }
            int[] iArr4 = new int[length2];
            for (int i15 = 0; i15 < length2; i15++) {
                iArr4[i15] = (int) (adjustments3[i15] != -1 ? (adjustments3[i15] / 21600.0f) * 100000.0f : -1.0f);
            }
            // Guides are named adj or adjN and -1 entries skipped as in writeGeometryAdjusts; type
            // 62 then gets one more guide, numbered after the stored values, fixed at 16667.
            Element addElement14 = element.addElement(new QName("avLst", this.context.appNameSpace));
            for (int i16 = 0; i16 < length2; i16++) {
                if (iArr4[i16] != -1) {
                    Element addElement15 = addElement14.addElement(new QName("gd", this.context.appNameSpace));
                    int i = i16 + 1;
                    String str;
                    if (length2 != 1) {
                        str = "adj" + i;
                    } else {
                        str = "adj";
                    }
                    addElement15.addAttribute("name", str);
                    addElement15.addAttribute("fmla", "val " + iArr4[i16]);
                }
            }
            if (editableObject.getShapeType() != 62) {
                return;
            }
            addElement = addElement14.addElement(new QName("gd", this.context.appNameSpace));
            addElement.addAttribute("name", "adj" + (length2 + 1));
            fmla = "val 16667";
        } else {
            // Arcs write their start and end angles in 1/60000 degree. Each angle is shifted by
            // -360, reduced while above 360 and made positive, then truncated to whole degrees.
            // Example: a start of 30 becomes -330, then 330, giving 19800000; an end of 90 gives
            // 270, i.e. 16200000.
            ArcShape arcShape = (ArcShape) editableObject.getShapeModel();
            if (arcShape == null) {
                return;
            }
            double k = arcShape.getStartAngle() - 360.0d;
            double l = arcShape.getEndAngle() - 360.0d;
            while (k > 360.0d) {
                k -= 360.0d;
            }
            if (k < 0.0d) {
                k = -k;
            }
            while (l > 360.0d) {
                l -= 360.0d;
            }
            if (l < 0.0d) {
                l = -l;
            }
            if (k > 360.0d) {
                k -= 360.0d;
            }
            int i8 = ((int) k) * 60000;
            if (l > 360.0d) {
                l -= 360.0d;
            }
            int i9 = ((int) l) * 60000;
            if (i8 == -1 || i9 == -1) {
                return;
            }
            Element addElement12 = element.addElement(new QName("avLst", this.context.appNameSpace));
            Element addElement13 = addElement12.addElement(new QName("gd", this.context.appNameSpace));
            addElement13.addAttribute("name", "adj1");
            addElement13.addAttribute("fmla", "val " + i8);
            addElement = addElement12.addElement(new QName("gd", this.context.appNameSpace));
            addElement.addAttribute("name", "adj2");
            fmla = "val " + i9;
        }
        addElement.addAttribute("fmla", fmla);
    }

    /**
     * Writes a custom geometry (custGeom) built from the shape's outline path.
     * Called from {@link ShapeWriter#writeGeometry(Element, EditableObject)}.
     *
     * @param element        - parent element
     * @param editableObject - object to write
     */
    private void writeCustomGeometry(Element element, EditableObject editableObject) {

        // Keep a copy of the adjustment values
        int[] adjustments = ((ShapeObject) editableObject.getShapeModel()).getAdjustments();
        int i = 0;
        if (adjustments != null) {
            int length = adjustments.length;
            int[] iArr = new int[length];
            for (int i2 = 0; i2 < length; i2++) {
                iArr[i2] = adjustments[i2];
            }
            if (this.xmlWriter == null) {
                this.xmlWriter = new HashMap<>();
            }
            this.xmlWriter.put(editableObject.getId(), iArr);
        }
        Element addElement = element.addElement(new QName("custGeom", this.context.appNameSpace));
        ShapeObject A = (ShapeObject) editableObject.getShapeModel();
        // The values from getPathBounds are mapped into a 21600 box relative to the model's left
        // and top and the object's size: round and round3 use the width, round2 and round4 the
        // height. When round is negative, T1 is written as 0 and round3 grows by the same amount,
        // so -2160 moves T3 2160 units further; round2 gets no such correction.
        float left = A.getLeft();
        float top = A.getTop();
        float S = editableObject.getHeight();
        float R = editableObject.getWidth();
        com.android.a.a.d.p az = editableObject.getPathBounds();
        float a = (float) az.a();
        float b = (float) az.b();
        float d = (float) az.d();
        float c = (float) az.c();
        int round = Math.round(((a - left) / R) * 21600.0f);
        int round2 = Math.round(((b - top) / S) * 21600.0f);
        int round3 = Math.round((((d + a) - left) / R) * 21600.0f);
        int round4 = Math.round((((c + b) - top) / S) * 21600.0f);
        if (round < 0) {
            round3 += Math.abs(round);
        } else {
            i = round;
        }
        Element addElement2 = addElement.addElement(new QName("gdLst", this.context.appNameSpace));

        // Guides for the text rectangle
        Element addElement3 = addElement2.addElement(new QName("gd", this.context.appNameSpace));
        addElement3.addAttribute("name", "T1");
        addElement3.addAttribute("fmla", "*/ " + i + " w 21600");

        Element addElement4 = addElement2.addElement(new QName("gd", this.context.appNameSpace));
        addElement4.addAttribute("name", "T2");
        addElement4.addAttribute("fmla", "*/ " + round2 + " h 21600");

        Element addElement5 = addElement2.addElement(new QName("gd", this.context.appNameSpace));
        addElement5.addAttribute("name", "T3");
        addElement5.addAttribute("fmla", "*/ " + round3 + " w 21600");

        Element addElement6 = addElement2.addElement(new QName("gd", this.context.appNameSpace));
        addElement6.addAttribute("name", "T4");
        addElement6.addAttribute("fmla", "*/ " + round4 + " h 21600");

        // Text rectangle bound to the guides above
        Element addElement7 = addElement.addElement(new QName("rect", this.context.appNameSpace));
        addElement7.addAttribute("l", "T1");
        addElement7.addAttribute("t", "T2");
        addElement7.addAttribute("r", "T3");
        addElement7.addAttribute("b", "T4");

        // writePathList appends one path element per subpath to pathLst and returns the last one.
        // An arc (type 19) is written twice: the first copy is stroked but not filled, the second
        // is not stroked, gets a line to the arc center and is closed, so the fill covers the
        // wedge without an outline along its radii.
        Element pathLst = addElement.addElement(new QName("pathLst", this.context.appNameSpace));
        Element writePathList = writePathList(pathLst, editableObject);
        if (editableObject.getShapeType() == 19 && writePathList != null) {
            writePathList.addAttribute("fill", "none");
            Element writePathList2 = writePathList(pathLst, editableObject);
            if (writePathList2 != null) {
                writePathList2.addAttribute("stroke", "0");
                Element addElement8 = writePathList2.addElement(new QName("lnTo", this.context.appNameSpace)).addElement(new QName("pt", this.context.appNameSpace));
                ArcShape arcShape = (ArcShape) editableObject.getShapeModel();
                addElement8.addAttribute("x", Integer.toString(Math.abs((int) (((arcShape.getCenterX() - left) * 21600.0f) / R))));
                addElement8.addAttribute("y", Integer.toString(Math.abs((int) (((arcShape.getCenterY() - top) * 21600.0f) / S))));
                writePathList2.addElement(new QName("close", this.context.appNameSpace));
            }
        }
    }

    /**
     * Walks the render shape's path iterator and writes each coordinate as (p - left) * 21600 /
     * size, truncated: with left 10 and width 200, a point at 110 becomes 10800. Segment code 0
     * opens a new path element with moveTo, 1 adds lnTo, 3 adds cubicBezTo with three points, 4
     * adds close, and any other code writes nothing. Returns the last path element, or null when
     * no code 0 segment came.
     */
    private Element writePathList(Element element, EditableObject editableObject) {
        ShapeObject A = (ShapeObject) editableObject.getShapeModel();
        com.android.a.a.ag renderShape = A.getRenderShape();
        float left = A.getLeft();
        float top = A.getTop();
        float S = editableObject.getHeight();
        float R = editableObject.getWidth();
        Element element2 = null;
        com.android.a.a.d.m pathIterator = renderShape.getPathIterator(null);
        float[] fArr = new float[6];
        // A coordinate mode other than -1 makes every written coordinate non-negative through
        // Math.abs.
        int ci = editableObject.getCoordinateMode();
        // segmentCount counts line and curve segments over the whole walk and is not reset per
        // subpath; i2 and i keep the last moveTo point for the close handling below.
        int segmentCount = 0;
        int i2 = 0;
        int i = 0;
        // Writes the path
        while (!pathIterator.isDone()) {
            int currentSegment = pathIterator.currentSegment(fArr);
            if (currentSegment == 0) {
                // Write a new path
                element2 = element.addElement(new QName("path", this.context.appNameSpace));
                // Use default size of 21,600 units
                element2.addAttribute("w", "21600");
                element2.addAttribute("h", "21600");
                int a = (int) (((fArr[0] - left) * 21600.0f) / R);
                int b = (int) (((fArr[1] - top) * 21600.0f) / S);
                i2 = a;
                i = b;
                Element addElement = element2.addElement(new QName("moveTo", this.context.appNameSpace)).addElement(new QName("pt", this.context.appNameSpace));
                if (ci != -1) {
                    addElement.addAttribute("x", Integer.toString(Math.abs(a)));
                    addElement.addAttribute("y", Integer.toString(Math.abs(b)));
                } else {
                    addElement.addAttribute("x", Integer.toString(a));
                    addElement.addAttribute("y", Integer.toString(b));
                }
            } else if (currentSegment == 1) {
                // Draw line
                segmentCount++;
                if (!Float.isNaN(fArr[0]) || !Float.isNaN(fArr[1])) {
                    Element addElement2 = element2.addElement(new QName("lnTo", this.context.appNameSpace)).addElement(new QName("pt", this.context.appNameSpace));
                    int a2 = (int) (((fArr[0] - left) * 21600.0f) / R);
                    int b2 = (int) (((fArr[1] - top) * 21600.0f) / S);
                    if (ci != -1) {
                        addElement2.addAttribute("x", Integer.toString(Math.abs(a2)));
                        addElement2.addAttribute("y", Integer.toString(Math.abs(b2)));
                    } else {
                        addElement2.addAttribute("x", Integer.toString(a2));
                        addElement2.addAttribute("y", Integer.toString(b2));
                    }
                }
            } else if (currentSegment != 3) {
                if (currentSegment == 4) {
                    // A single segment is closed back to its start point explicitly
                    if (segmentCount == 1) {
                        Element addElement3 = element2.addElement(new QName("lnTo", this.context.appNameSpace)).addElement(new QName("pt", this.context.appNameSpace));
                        if (ci != -1) {
                            addElement3.addAttribute("x", Integer.toString(Math.abs(i2)));
                            addElement3.addAttribute("y", Integer.toString(Math.abs(i)));
                        } else {
                            addElement3.addAttribute("x", Integer.toString(i2));
                            addElement3.addAttribute("y", Integer.toString(i));
                        }
                    }
                    element2.addElement(new QName("close", this.context.appNameSpace));
                }
            } else {
                // Curves of an arc are not counted, so they never make up the single-segment case
                // that adds a line back to the start.
                if (editableObject.getShapeType() != 19) {
                    segmentCount++;
                }
                // Draw curve start
                Element addElement4 = element2.addElement(new QName("cubicBezTo", this.context.appNameSpace));
                int a3 = (int) (((fArr[0] - left) * 21600.0f) / R);
                int b3 = (int) (((fArr[1] - top) * 21600.0f) / S);
                Element addElement5 = addElement4.addElement(new QName("pt", this.context.appNameSpace));
                if (ci != -1) {
                    addElement5.addAttribute("x", Integer.toString(Math.abs(a3)));
                    addElement5.addAttribute("y", Integer.toString(Math.abs(b3)));
                } else {
                    addElement5.addAttribute("x", Integer.toString(a3));
                    addElement5.addAttribute("y", Integer.toString(b3));
                }
                int a4 = (int) (((fArr[2] - left) * 21600.0f) / R);
                int b4 = (int) (((fArr[3] - top) * 21600.0f) / S);
                Element addElement6 = addElement4.addElement(new QName("pt", this.context.appNameSpace));
                if (ci != -1) {
                    addElement6.addAttribute("x", Integer.toString(Math.abs(a4)));
                    addElement6.addAttribute("y", Integer.toString(Math.abs(b4)));
                } else {
                    addElement6.addAttribute("x", Integer.toString(a4));
                    addElement6.addAttribute("y", Integer.toString(b4));
                }
                // Draw curve end
                int a5 = (int) (((fArr[4] - left) * 21600.0f) / R);
                int b5 = (int) (((fArr[5] - top) * 21600.0f) / S);
                Element addElement7 = addElement4.addElement(new QName("pt", this.context.appNameSpace));
                if (ci != -1) {
                    addElement7.addAttribute("x", Integer.toString(Math.abs(a5)));
                    addElement7.addAttribute("y", Integer.toString(Math.abs(b5)));
                } else {
                    addElement7.addAttribute("x", Integer.toString(a5));
                    addElement7.addAttribute("y", Integer.toString(b5));
                }
            }
            pathIterator.next();
        }
        return element2;
    }

    /**
     * Returns the next media number, 1 on the first call; the counter belongs to this writer and
     * release does not reset it.
     */
    public int nextId() {
        int i = this.idCounter + 1;
        this.idCounter = i;
        return i;
    }

    /**
     * Same as the four-argument form with the jpeg renaming flag off.
     */
    public String addImage(EditableObject editableObject, String str, RelationResolver relationResolver) {
        return addImage(editableObject, str, relationResolver, false);
    }

    /**
     * Copies an image into the package media folder once per source path and returns its
     * relationship id, or null. When str is null the source comes from the object: linked shapes
     * of type 0 or 17 are rendered to a temporary PNG, other type 0 or 17 objects use their
     * content's image file, and every other object type is rendered to PNG.
     */
    public String addImage(EditableObject editableObject, String str, RelationResolver relationResolver, boolean z) {
        String i;
        String str2 = null;
        if (str == null) {
            int a = editableObject.getObjectType();
            if (a == 0 || a == 17) {
                if (ShapeUtil.isLinkedShape(editableObject)) {
                    String i2 = FileUtil2.createTempPath(".png");
                    i = ImageToFile.imageToFile(PictureWriter.renderImage(editableObject), i2, 3) ? i2 : null;
                } else {
                    String imagePath = ImageFileHelper.getImagePath(editableObject.getContent(), 0);
                    if (imagePath != null) {
                        try {
                            String lowerCase = imagePath.toLowerCase();
                            // emz and wmz files are unpacked to a temporary path first; if
                            // unpacking fails or throws, the original path is kept.
                            if (lowerCase.endsWith("emz") || lowerCase.endsWith("wmz")) {
                                String tempPath = ImageFileHelper.getTempPath(imagePath);
                                if (ZlibFileCodec.extractEofFile(imagePath, tempPath)) {
                                    imagePath = tempPath;
                                }
                            }
                        } catch (IOException unused) {
                        }
                    }
                    i = imagePath;
                }
            } else {
                String i3 = FileUtil2.createTempPath(".png");
                i = ImageToFile.imageToFile(PictureWriter.renderImage(editableObject), i3, 3) ? i3 : null;
            }
        } else {
            i = str;
        }
        if (i != null) {
            // The extension starts at the last '.' (char 46); a path without one yields null and
            // nothing is copied or registered.
            int lastIndexOf = i.lastIndexOf(46);
            if (lastIndexOf == -1) {
                return null;
            }
            String lowerCase2 = i.substring(lastIndexOf).toLowerCase();
            // Media folder per docType: the ppt folder for 29, the xl folder for 27 and the word
            // folder otherwise; the directory is created when needed.
            String str3 = (this.docType == 29 ? ((AnimationContext) this.context).getPptFolder() : this.docType == 27 ? ((SSToXLSX) this.context).getXLFolder() : this.context.wordFolder) + File.separator + "media";
            FileUtil2.ensureDirectory(str3);
            // A .jpg extension becomes .jpeg for type-10 objects or when z is set; this changes
            // both the copied file name and the registered content type.
            if (editableObject != null && editableObject.getObjectType() == 10 && "jpg".equalsIgnoreCase(lowerCase2.substring(1))) {
                lowerCase2 = ".jpeg";
            }
            if (z && "jpg".equalsIgnoreCase(lowerCase2.substring(1))) {
                lowerCase2 = ".jpeg";
            }
            // context.pics maps a source path to its media number, so a second call with the same
            // path reuses the name and skips the copy. The number is stored only after the
            // relationship step, and an IOException while copying returns null before that, so a
            // later call tries the copy again.
            String num = this.context.pics.containsKey(i) ? this.context.pics.get(i) : Integer.toString(nextId());
            if (!this.context.pics.containsKey(i)) {
                String str4 = str3 + File.separator + num + lowerCase2;
                // A path that is not an existing file is tried as a classpath resource and
                // streamed in 4096-byte blocks; without such a resource the object is rendered to
                // a temporary PNG and that file is copied instead.
                if (new File(i).exists()) {
                    StyleParser.copyContent(i, str4, false);
                } else {
                    try {
                        InputStream resourceAsStream = getClass().getResourceAsStream(i);
                        if (resourceAsStream != null) {
                            OutputStream fileOutputStream = new FileOutputStream(str4);
                            byte[] bArr = new byte[4096];
                            while (true) {
                                int read = resourceAsStream.read(bArr);
                                if (read <= 0) {
                                    break;
                                }
                                fileOutputStream.write(bArr, 0, read);
                            }
                            resourceAsStream.close();
                            fileOutputStream.close();
                        } else {
                            com.android.a.a.x b = PictureWriter.renderImage(editableObject);
                            if (b != null) {
                                String i4 = FileUtil2.createTempPath(".png");
                                if (StyleParser.hasText(i4)) {
                                    ImageToFile.imageToFile(b, i4, 3);
                                    if (new File(i4).exists()) {
                                        StyleParser.copyContent(i4, str4, false);
                                    }
                                }
                            }
                        }
                    } catch (IOException unused2) {
                        return null;
                    }
                }
            }

            // Each extension is registered in the content types once, as image/ plus the
            // extension, except emf for docType 27, which is registered as image/x-emf.
            String substring = lowerCase2.substring(1);
            if (!this.context.contentType.getTypeKeys().contains(substring)) {
                if (this.docType != 27 || !"emf".equals(substring)) {
                    this.context.contentType.addType(substring, "image/" + substring);
                } else {
                    this.context.contentType.addType(substring, "image/x-" + substring);
                }
            }
            // The relationship is added on every call, also when an already copied image is
            // reused. docType 28 uses drawingRels with a ../media/ target, or the passed resolver
            // with a media/ target when drawingRels is null; 29 and 27 use slideRels and chartRels
            // and return null when those are unset; any other docType returns null.
            if (this.docType == 28) {
                if (this.drawingRels != null) {
                    str2 = this.drawingRels.addRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/image", "../media/" + num + lowerCase2, null);
                } else {
                    str2 = relationResolver.addRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/image", "media/" + num + lowerCase2, null);
                }
            } else if (this.docType == 29) {
                if (this.slideRels != null) {
                    str2 = this.slideRels.addRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/image", "../media/" + num + lowerCase2, null);
                }
            } else if (this.docType == 27) {
                if (this.chartRels != null) {
                    str2 = this.chartRels.addRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/image", "../media/" + num + lowerCase2, null);
                }
            }
            if (!this.context.pics.containsKey(i)) {
                this.context.pics.put(i, num);
            }
        }
        return str2;
    }

    /**
     * Qualifies the attribute with the w14 namespace only when z is set and docType is 28, and
     * returns the same element so calls can be chained.
     */
    protected Element addAttribute2(Element element, String str, String str2, boolean z) {
        if (!z || this.docType != 28) {
            element.addAttribute(str, str2);
        } else {
            element.addAttribute(new QName(str, this.context.w14NameSpace), str2);
        }
        return element;
    }

    /**
     * Resolver that addImage uses for docType 27.
     */
    protected void setChartRels(RelationResolver relationResolver) {
        this.chartRels = relationResolver;
    }

    /**
     * Writes a tiled texture fill. Texture indexes of 32 and above refer to a custom image,
     * lower ones to a built-in texture.
     *
     * @param element        - element to which the fill is appended
     * @param attributeTable - attributes holding the fill
     * @param row            - row of the attribute inside <code>attributeTable</code>
     * @param col            - col of the attribute inside <code>attributeTable</code>
     */
    protected void writeBlipFill(Element element, AttributeTable attributeTable, int row, int col) {
        int v = FillAttrKit.getFillStyleId(attributeTable, row, col);
        String str = null;
        PictureWriter pictureWriter = new PictureWriter(null);
        // The source kind passed to loadSource is 0 for docType 27, 2 for 29 and 1 otherwise;
        // image files load with mode 1 and built-in textures with mode 2.
        int i = this.docType == 27 ? 0 : this.docType == 29 ? 2 : 1;
        if (v >= 32) {
            pictureWriter.loadSource(ImageFileHelper.getImagePath(FillAttrKit.getFillImagePath2(attributeTable, row, col), 3), (byte) i, 1, false);
        } else {
            pictureWriter.loadSource(ConstantPool.internInteger(v), (byte) i, 2, false);
        }
        // Without a file path there is no relationship id, and the hasText check below then writes
        // nothing.
        if (pictureWriter.getFilePath() != null) {
            str = addImage(null, pictureWriter.getFilePath(), this.context.mainRelShip);
        }
        if (StyleParser.hasText(str)) {
            Element addElement = element.addElement(new QName("blipFill", this.context.appNameSpace));
            if (!FillAttrKit.isFillTiled(attributeTable, row, col)) { // choice: rotWithShape is the -213 flag that buildGradientFill/buildTextureFillFlag write (ElementLoader passes fillRotates there)
                addElement.addAttribute("rotWithShape", "0");
            }
            Element addElement2 = addElement.addElement(new QName("blip", this.context.appNameSpace));
            addElement2.addAttribute(new QName("embed", this.context.relNameSpace), str);
            // The duotone goes inside blip ahead of alphaModFix, while tile is added as a sibling
            // of blip.
            writeDuotone(addElement2, attributeTable, row, col);
            addElement.addElement(new QName("tile", this.context.appNameSpace));
            // Alpha is written as (100 - d) * 1000, so d of 25 gives amt 75000; a d of 0 or less
            // writes no alphaModFix.
            int d = FillAttrKit.getFillAlphaValue(attributeTable, row, col);
            if (d > 0) {
                addElement2.addElement(new QName("alphaModFix", this.context.appNameSpace)).addAttribute("amt", Integer.toString((100 - d) * 1000));
            }
        }
    }

    /**
     * Writes a gradFill, in the w14 namespace when z is set. gradType 0 is one color plus a
     * derived shade, 1 two colors and 2 a color list with relative positions; any other type gets
     * no stops. t then picks a linear angle or a rect or shape path, and u the variant, where 2
     * and 3 build mirrored color runs.
     */
    protected void writeGradFill(Element element, AttributeTable attributeTable, int i, int i2, boolean z) {
        ExportContext exportContext = this.context;
        Namespace namespace = z ? exportContext.w14NameSpace : exportContext.appNameSpace;
        int gradType = FillAttrKit.getFillAlignment(attributeTable, i, i2);
        float[] positions;
        int[] stops;
        int firstTheme;
        int secondTheme;
        com.android.a.a.g[] colors;
        com.android.a.a.g firstColor;
        com.android.a.a.g secondColor;
        com.android.a.a.g baseColor;
        if (gradType == 0 || gradType == 1) {
            firstColor = FillAttrKit.getFillColorEx(attributeTable, i, i2);
            firstTheme = FillAttrKit.getFillPosition(attributeTable, i, i2);
            // For docType 29 a theme index from 0 to 7 replaces the first color.
            if (firstTheme >= 0 && firstTheme <= 7 && this.docType == 29) {
                firstColor = ((AnimationContext) this.context).colorScheme.getColor(firstTheme);
            }
            if (gradType == 1) {
                secondColor = FillAttrKit.getFillColorSecondary(attributeTable, i, i2);
                secondTheme = FillAttrKit.getFillPositionX(attributeTable, i, i2);
            } else {
                // One-color gradient: the second color is a shade of the first
                int shade = FillAttrKit.getFillColorIndex3(attributeTable, i, i2);
                // A missing or out-of-range shade falls back to 118. Values up to 255 go to
                // transformColor as (1, shade) and higher ones as (2, 510 - shade), so 300 gives
                // (2, 210).
                if (shade == -1 || shade > 510) {
                    shade = 118;
                }
                secondColor = ShapeUtil.transformColor(shade / 256 + 1, shade > 255 ? 510 - shade : shade, firstColor);
                secondTheme = -1;
            }
            positions = null;
            stops = null;
            baseColor = firstColor;
            colors = null;
        } else if (gradType == 2) {
            colors = FillAttrKit.getFillColorsFromLib(attributeTable, i, i2);
            positions = FillAttrKit.getGradientPositions(attributeTable, i, i2);
            // Positions are the relative widths between consecutive colors and are summed into
            // stops: three colors with positions 0.3 and 0.7 give stops 0, 30000 and 100000.
            // Unless there is exactly one position fewer than colors, stops stays null.
            if (colors != null && positions != null && colors.length == positions.length + 1) {
                stops = new int[colors.length];
                stops[0] = 0;
                for (int k = 0; k < colors.length - 1; k++) {
                    stops[k + 1] = (int) (positions[k] * 100000.0f) + stops[k];
                }
            } else {
                stops = null;
            }
            baseColor = null;
            firstTheme = -1;
            secondColor = null;
            secondTheme = -1;
            firstColor = null;
        } else {
            firstColor = null;
            colors = null;
            baseColor = null;
            firstTheme = -1;
            positions = null;
            secondColor = null;
            stops = null;
            secondTheme = -1;
        }
        int t = FillAttrKit.getFillMarginY(attributeTable, i, i2);
        int u = FillAttrKit.getFillMarginZ(attributeTable, i, i2);
        com.android.a.a.g endColor = firstColor;
        int endTheme = secondTheme;
        int angle = -1;
        String pathType = null;
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        // t 0 to 3 give linear angles in 1/60000 degree: t 0 gives 5400000 for u 0 or 2 and
        // 16200000 for u 1 or 3, t 1 gives 0 or 10800000, t 2 gives 2700000 or 13500000, and t 3
        // gives 8100000 or 18900000; angle stays -1 when no case matches.
        if (t == 0) {
            if (u == 0 || u == 2) {
                angle = 5400000;
            } else if (u == 1 || u == 3) {
                angle = 16200000;
            }
        } else if (t == 1) {
            if (u == 0 || u == 2) {
                angle = 0;
            } else if (u == 1 || u == 3) {
                angle = 10800000;
            }
        } else if (t == 2) {
            if (u == 0 || u == 2) {
                angle = 2700000;
            } else if (u == 1 || u == 3) {
                angle = 13500000;
            }
        } else if (t == 3) {
            if (u == 0 || u == 2) {
                angle = 8100000;
            } else if (u == 1 || u == 3) {
                angle = 18900000;
            }
        } else if (t == 4) {
            pathType = "rect";
            if (u == 0) {
                right = 100000;
                bottom = 100000;
            } else if (u == 1) {
                left = 100000;
                bottom = 100000;
            } else if (u == 2) {
                top = 100000;
                right = 100000;
            } else if (u == 3) {
                left = 100000;
                top = 100000;
            }
        } else if (t == 5) {
            pathType = "shape";
            if (u == 0) {
                left = 50000;
                top = 50000;
                right = 50000;
                bottom = 50000;
            } else if (u == 1) {
                if (gradType == 0 || gradType == 1) {
                    // Swap the two colors
                    endTheme = firstTheme;
                    endColor = secondColor;
                    firstTheme = secondTheme;
                    secondColor = firstColor;
                    left = 50000;
                    top = 50000;
                    right = 50000;
                    bottom = 50000;
                } else if (gradType == 2) {
                    com.android.a.a.g[] reversed = new com.android.a.a.g[colors.length];
                    int length = colors.length;
                    for (int k = 0; k < length; k++) {
                        reversed[k] = colors[length - k - 1];
                    }
                    colors = reversed;
                    left = 50000;
                    top = 50000;
                    right = 50000;
                    bottom = 50000;
                }
            }
        }
        com.android.a.a.g[] stopColors;
        com.android.a.a.g startColor;
        com.android.a.a.g[] mirrorColors;
        com.android.a.a.g middleColor;
        // u 2 builds a three-stop mirror for one or two colors: the outer stops take the first
        // color and the 50000 stop the second. For a color list it keeps the list in order and
        // sets mirrorColors to the reversed list, which the stop loop appends as the second half.
        if (u == 2 && t != 4 && t != 5) {
            if (gradType == 0 || gradType == 1) {
                stopColors = colors;
                startColor = endColor;
                middleColor = secondColor;
                mirrorColors = null;
            } else if (gradType == 2) {
                mirrorColors = new com.android.a.a.g[colors.length];
                int length = colors.length;
                for (int k = 0; k < length; k++) {
                    mirrorColors[k] = colors[length - k - 1];
                }
                stopColors = colors;
                startColor = secondColor;
                middleColor = null;
            } else {
                stopColors = colors;
                startColor = secondColor;
                middleColor = null;
                mirrorColors = null;
            }
        } else if (u == 3 && t != 4 && t != 5) {
            if (gradType == 0 || gradType == 1) {
                stopColors = colors;
                middleColor = endColor;
                startColor = secondColor;
                endColor = startColor;
                mirrorColors = null;
            } else if (gradType == 2) {
                stopColors = new com.android.a.a.g[colors.length];
                int length = colors.length;
                for (int k = 0; k < length; k++) {
                    stopColors[k] = colors[length - k - 1];
                }
                com.android.a.a.g[] spareColors = new com.android.a.a.g[colors.length];
                startColor = secondColor;
                mirrorColors = colors;
                middleColor = null;
            } else {
                stopColors = colors;
                startColor = secondColor;
                middleColor = null;
                mirrorColors = null;
            }
        } else {
            stopColors = colors;
            startColor = secondColor;
            middleColor = null;
            mirrorColors = null;
        }
        Element addElement = element.addElement(new QName("gradFill", namespace));
        if (!FillAttrKit.isFillTiled(attributeTable, i, i2)) {
            addAttribute2(addElement, "rotWithShape", "0", z);
        }
        // d is the fill's alpha value and s the value read by getFillMarginX. For one or two
        // colors, d sets the alpha of the first stop and of a middle stop whose color equals the
        // base color, and s the alpha of the last stop, each as (100 - value) * 1000.
        int d = FillAttrKit.getFillAlphaValue(attributeTable, i, i2);
        int s = FillAttrKit.getFillMarginX(attributeTable, i, i2);
        Element addElement2 = addElement.addElement(new QName("gsLst", namespace));
        if (gradType == 0 || gradType == 1) {
            Element firstStop = addGradientStop(addElement2, 0, resolveColor(startColor, firstTheme, com.android.a.a.g.c), z);
            if (baseColor != null && endColor != null && firstStop != null && d > 0 && endColor.equals(baseColor)) {
                addAttribute2(firstStop.addElement(new QName("alpha", namespace)), "val", Integer.toString((100 - d) * 1000), z);
            }
            if (middleColor != null) {
                Element middleStop;
                if (middleColor.equals(endColor)) {
                    middleStop = addGradientStop(addElement2, 50000, resolveColor(middleColor, firstTheme, com.android.a.a.g.c), z);
                } else {
                    middleStop = addGradientStop(addElement2, 50000, resolveColor(middleColor, endTheme, com.android.a.a.g.c), z);
                }
                if (baseColor != null && middleStop != null && d > 0 && middleColor.equals(baseColor)) {
                    addAttribute2(middleStop.addElement(new QName("alpha", namespace)), "val", Integer.toString((100 - d) * 1000), z);
                }
            }
            Element lastStop = addGradientStop(addElement2, 100000, resolveColor(endColor, endTheme, com.android.a.a.g.k), z);
            if (startColor != null && lastStop != null && s > 0) {
                addAttribute2(lastStop.addElement(new QName("alpha", namespace)), "val", Integer.toString((100 - s) * 1000), z);
            }
        } else if (gradType == 2) {
            float alphaScale = -1.0f;
            // In the w14 variant the stop positions are summed from positions while the stops are
            // written, instead of using stops.
            if (z) {
                if (stopColors != null && positions != null) {
                    int length = stopColors.length;
                    Element stop = null;
                    float offset = 0.0f;
                    int pos = 0;
                    int[] alphas = null;
                    for (int k = 0; k < length; k++) {
                        if (k == 0) {
                            stop = addGradientStop(addElement2, 0, stopColors[0], z);
                        } else {
                            int last = length - 1;
                            if (k < last) {
                                int prev = k - 1;
                                pos = (int) ((positions[prev] + offset) * 100000.0f);
                                stop = addGradientStop(addElement2, pos, stopColors[k], z);
                                offset += positions[prev];
                            } else if (k == last) {
                                stop = addGradientStop(addElement2, 1, stopColors[k], z);
                            }
                        }
                        if (d > 0) {
                            alphaScale = d / 100.0f;
                            if (alphas == null) {
                                alphas = new int[length];
                            }
                        }
                        if (alphaScale >= 0.0f && stop != null) {
                            addAttribute2(stop.addElement(new QName("alpha", namespace)), "val",
                                    Integer.toString(100000 - Math.round(pos * alphaScale)), z);
                        }
                    }
                }
            } else if (stopColors != null) {
                int length = stopColors.length;
                // Mirrored lists squeeze the original stops into the first half and place
                // mirrorColors from index 1 at 100000 - stop / 2. Example: stops 0, 30000 and
                // 100000 give first-half stops 0, 15000 and 50000 and second-half stops 85000 and
                // 100000. The alpha then uses d / 50 over the halved positions, and the
                // second-half stops take their alpha from the values stored in alphas.
                if (mirrorColors != null && mirrorColors.length > 0) {
                    // Mirrored gradient: each half uses half of the stop range
                    int[] alphas;
                    if (d > 0) {
                        alphaScale = d / 50.0f;
                        alphas = new int[length];
                    } else {
                        alphas = null;
                    }
                    for (int k = 0; k < length; k++) {
                        Element stop = addGradientStop(addElement2, stops[k] / 2, stopColors[k], z);
                        if (u == 2) {
                            if (alphaScale >= 0.0f) {
                                Element alpha = stop.addElement(new QName("alpha", namespace));
                                int value = 100000 - Math.round(stops[k] / 2 * alphaScale);
                                addAttribute2(alpha, "val", Integer.toString(value), z);
                                alphas[length - k - 1] = value;
                            }
                        } else if (u == 3 && alphaScale >= 0.0f) {
                            Element alpha = stop.addElement(new QName("alpha", namespace));
                            int index = length - k - 1;
                            int value = 100000 - Math.round(stops[index] / 2 * alphaScale);
                            addAttribute2(alpha, "val", Integer.toString(value), z);
                            alphas[index] = value;
                        }
                    }
                    for (int k = 1; k < mirrorColors.length; k++) {
                        Element stop = addGradientStop(addElement2, 100000 - stops[length - 1 - k] / 2, mirrorColors[k], z);
                        if (alphas != null) {
                            addAttribute2(stop.addElement(new QName("alpha", namespace)), "val",
                                    Integer.toString(alphas[k]), z);
                        }
                    }
                } else {
                    if (d > 0) {
                        alphaScale = d / 100.0f;
                        int[] alphas = new int[length];
                    }
                    for (int k = 0; k < stopColors.length; k++) {
                        Element stop = addGradientStop(addElement2, stops[k], stopColors[k], z);
                        if (alphaScale >= 0.0f) {
                            addAttribute2(stop.addElement(new QName("alpha", namespace)), "val",
                                    Integer.toString(100000 - Math.round(stops[k] * alphaScale)), z);
                        }
                    }
                }
            }
        }
        // A gsLst that got no stop, as for an unknown gradient type or missing colors, is removed
        // so no empty list remains.
        if (addElement2.elements() == null || addElement2.elements().size() == 0) {
            addElement2.detach();
        }
        // A linear angle takes precedence over a path, and a path whose fillToRect values are all
        // 0 keeps an empty fillToRect.
        if (angle != -1) {
            Element addElement3 = addElement.addElement(new QName("lin", namespace));
            addAttribute2(addElement3, "ang", Integer.toString(angle), z);
            addAttribute2(addElement3, "scaled", "1", z);
        } else if (StyleParser.hasText(pathType)) {
            Element addElement4 = addElement.addElement(new QName("path", namespace));
            addAttribute2(addElement4, "path", pathType, z);
            Element addElement5 = addElement4.addElement(new QName("fillToRect", namespace));
            if (left != 0 || top != 0 || right != 0 || bottom != 0) {
                addAttribute2(addElement5, "l", Integer.toString(left), z);
                addAttribute2(addElement5, "t", Integer.toString(top), z);
                addAttribute2(addElement5, "r", Integer.toString(right), z);
                addAttribute2(addElement5, "b", Integer.toString(bottom), z);
            }
        }
    }

    /**
     * Writes a solidFill, in the w14 namespace when z2 is set; z marks a line fill. For docType 29
     * a scheme color is tried first: a solid fill uses scheme index 1 for lines and 4 otherwise,
     * other fills the index from getFillCount, and a known scheme name writes schemeClr with its
     * alpha and returns.
     */
    protected void writeSolidFill(Element element, AttributeTable attributeTable, int i, int i2, boolean z, boolean z2) {
        int g;
        ExportContext exportContext = this.context;
        Namespace namespace = z2 ? exportContext.w14NameSpace : exportContext.appNameSpace;
        int d = FillAttrKit.getFillAlphaValue(attributeTable, i, i2);
        if (this.docType == 29) {
            if (FillAttrKit.isFillSolid(attributeTable, i, i2)) {
                g = z ? 1 : 4;
            } else {
                g = FillAttrKit.getFillCount(attributeTable, i, i2);
            }
            if (g != -1) {
                String a = ((AnimationContext) this.context).getSchemeColorName(g);
                if (a != null) {
                    Element addElement = element.addElement(new QName("solidFill", this.context.appNameSpace)).addElement(new QName("schemeClr", this.context.appNameSpace));
                    addElement.addAttribute("val", a);
                    if (d > 0) {
                        addElement.addElement(new QName("alpha", this.context.appNameSpace)).addAttribute("val", Integer.toString((100 - d) * 1000));
                    }
                    return;
                }
            }
        }
        // Otherwise the fill's own color is used, except that a solid fill written into an ln
        // element uses the color built from 0, 0, 0; a null color writes nothing, and alpha is
        // (100 - d) * 1000.
        com.android.a.a.g h = FillAttrKit.isFillSolid(attributeTable, i, i2) && element.getName().equals("ln") ? ConstantPool.colorFromRgb(0, 0, 0) : FillAttrKit.getFillColorByRef(attributeTable, i, i2);
        if (h != null) {
            Element addElement2 = element.addElement(new QName("solidFill", namespace)).addElement(new QName("srgbClr", namespace));
            addAttribute2(addElement2, "val", ColorUtil.colorToHex(h), z2);
            if (d > 0) {
                addAttribute2(addElement2.addElement(new QName("alpha", namespace)), "val", Integer.toString((100 - d) * 1000), z2);
            }
        }
    }

    /**
     * Writes bodyPr in the wps namespace. The element is always added, but it gets attributes only
     * for objectType 7, for objects without content, or for content of type 7.
     */
    protected void writeBodyPr(Element element, EditableObject editableObject) {
        Element addElement = element.addElement(new QName("bodyPr", this.context.wpsNameSpace));
        SolidObjectEditor K = editableObject.getContent();
        if (editableObject.getObjectType() != 7 && K != null && K.getContentType() != 7) {
            return;
        }
        int aV = editableObject.getTextAttrIndex();
        int ct = editableObject.getTextAttrType();
        // z marks word art (objectType 2) in a docType 28 export, which gets wordArtVert when
        // vertical, fromWordArt, upright 0, a prstTxWarp and the extras of ShapeContentWriter.
        boolean z = editableObject.getObjectType() == 2 && this.docType == 28;
        if (z && ((TextArtShape) editableObject.getShapeModel()).isVerticalText()) {
            addElement.addAttribute("vert", "wordArtVert");
        } else if (!z) {
            // Layouts 1 to 5 index VERT_TYPES, with 5 written as 1; layout 4 also sets
            // normalEastAsianFlow on the parent element, not on bodyPr. Any other layout uses
            // VERT_TYPES[0].
            int layout = ChartAttributes.getLayout(this.attrLib, ct, aV);
            if (layout <= 0 || layout >= 6) {
                addElement.addAttribute("vert", OoxConstants.VERT_TYPES[0]);
            } else {
                if (layout == 5) {
                    layout = 1;
                }
                addElement.addAttribute("vert", OoxConstants.VERT_TYPES[layout]);
                if (layout == 4) {
                    element.addAttribute("normalEastAsianFlow", "1");
                }
            }
        }
        addElement.addAttribute("wrap", ChartAttributes.isMode(this.attrLib, ct, aV) ? OoxConstants.WRAP_TYPES[1] : OoxConstants.WRAP_TYPES[0]);
        if (z) {
            addElement.addAttribute("fromWordArt", "1");
        }
        // Insets are converted from points to EMU, so 7.2 pt gives 91440; offset, gap, spacing and
        // size become the left, top, right and bottom insets in that order.
        int offset = (int) (ChartAttributes.getOffset(this.attrLib, ct, aV) * 12700.0f);
        int gap = (int) (ChartAttributes.getGap(this.attrLib, ct, aV) * 12700.0f);
        int spacing = (int) (ChartAttributes.getSpacing(this.attrLib, ct, aV) * 12700.0f);
        int size = (int) (ChartAttributes.getSize(this.attrLib, ct, aV) * 12700.0f);
        addElement.addAttribute("lIns", Integer.toString(offset));
        addElement.addAttribute("tIns", Integer.toString(gap));
        addElement.addAttribute("rIns", Integer.toString(spacing));
        addElement.addAttribute("bIns", Integer.toString(size));
        int kind = ChartAttributes.getKind(this.attrLib, ct, aV);
        // The anchor repeats in threes: kinds 0 and 3 use ANCHOR_TYPES[4], 1 and 4 use [1], 2 and
        // 5 use [0], and any other kind uses [4].
        addElement.addAttribute("anchor", kind != 0 ? kind != 1 ? kind != 2 ? kind != 3 ? kind != 4 ? kind != 5 ? OoxConstants.ANCHOR_TYPES[4] : OoxConstants.ANCHOR_TYPES[0] : OoxConstants.ANCHOR_TYPES[1] : OoxConstants.ANCHOR_TYPES[4] : OoxConstants.ANCHOR_TYPES[0] : OoxConstants.ANCHOR_TYPES[1] : OoxConstants.ANCHOR_TYPES[4]);
        addElement.addAttribute("anchorCtr", "0");
        if (z || ChartAttributes.isEnabled(this.attrLib, ct, aV)) {
            addElement.addAttribute("upright", "0");
        } else {
            addElement.addAttribute("upright", "1");
        }
        if (z) {
            ShapeContentWriter contentWriter = new ShapeContentWriter(28, this.context);
            contentWriter.writeTextWarp(editableObject, addElement.addElement(new QName("prstTxWarp", this.context.appNameSpace)), this.context.appNameSpace);
            contentWriter.writeExtras(addElement, editableObject);
        }
        // The autofit child comes last: spAutoFit when isVisible is true, otherwise noAutofit.
        this.context.addAElement(addElement, ChartAttributes.isVisible(this.attrLib, ct, aV) ? "spAutoFit" : "noAutofit");
    }

    /**
     * Writes the blipFill of a picture element in the pic namespace, or nothing for an empty
     * relationship id. Only objects of fill type 1 whose content is a PictureObject hand the blip
     * to the property helper's writeContent, and every picture ends with stretch and an empty
     * fillRect.
     */
    protected void writePictureFill(Element element, EditableObject editableObject, String str) {
        if (StyleParser.hasText(str)) {
            Element addElement = element.addElement(new QName("blipFill", this.context.picNameSpace));
            Element addAElement = this.context.addAElement(addElement, "blip");
            addAElement.addAttribute(new QName("embed", this.context.relNameSpace), str);
            if (writeFillType(editableObject) == 1) {
                SolidObjectEditor K = editableObject.getContent();
                if (K != null && K instanceof PictureObject) {
                    this.context.getProperty().writeContent((PictureObject) K, addElement, addAElement, this);
                }
            }
            Element addAElement2 = this.context.addAElement(addElement, "stretch");
            this.context.addAElement(addAElement2, "fillRect");
        }
    }

    /**
     * Public entry point: picture elements (z) get spPr in the pic namespace, groups (type 22)
     * grpSpPr in the wpg namespace, and other shapes spPr in the wps namespace.
     */
    public void writeShapeProperties(Element element, EditableObject editableObject, boolean z) {
        QName qName;
        if (z) {
            qName = new QName("spPr", this.context.picNameSpace);
        } else {
            qName = editableObject.getObjectType() == 22 ? new QName("grpSpPr", this.context.wpgNameSpace) : new QName("spPr", this.context.wpsNameSpace);
        }
        Element addElement = element.addElement(qName);
        // The calls follow the DrawingML spPr order: transform, geometry, fill, line, then
        // effects. Word art (type 2) stops after its shadow. Objects of fill type 2 or 3 get no
        // fill here, the line is left out when a shadow effect is enabled, and the outer shadow is
        // written only when readDrawing returns false.
        try {
            writeXfrm(addElement, editableObject);
            writeGeometry(addElement, editableObject);
            if (editableObject.getObjectType() == 2) {
                writeOuterShadow(addElement, editableObject);
                return;
            }
            byte writeFillType = writeFillType(editableObject);
            if (writeFillType != 2 && writeFillType != 3) {
                writeFill(addElement, editableObject);
            }
            if (!ShadowHelper.isEnabled(this.context.sharedAttrLib, editableObject.getEffectAttrType(), editableObject.getEffectAttrIndex())) {
                writeLine(addElement, editableObject);
            }
            if (!this.context.getProperty().readDrawing(editableObject, addElement)) {
                writeOuterShadow(addElement, editableObject);
            }
            if (editableObject.getObjectType() != 0) {
                new ShapeContentWriter(28, this.context).writeExtras(addElement, editableObject);
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /**
     * True only for objects of type 1 with shape type 502 or 503; writeGeometry sends these to a
     * custom geometry.
     */
    protected boolean isConnector(EditableObject editableObject) {
        if (editableObject.getObjectType() == 1 && (editableObject.getShapeType() == 502 || editableObject.getShapeType() == 503)) {
            return true;
        }
        return false;
    }

    /**
     * Classifies the object for fill and position handling.
     *
     * @param editableObject - shape to classify
     * @return 1 for plain shapes, 2 or 3 for special object kinds, otherwise -1
     */
    protected byte writeFillType(EditableObject editableObject) {
        int type = editableObject.getObjectType();
        int cap = editableObject.getShapeType();
        // Types 0 and 17 and any type above 10000 return 1.
        if (type != 0 && type != 17 && type <= 10000) {
            // Returns 2 for types 5, 6, 8, 9, 12, 27 and 1001, for type 13 without editable text,
            // for types 14 and 3 with content, and for shape types 189 to 200.
            if (type != 5 && type != 6 && type != 8 && type != 9 && type != 12 && (type != 13 || editableObject.isEditableText())
                    && (type != 14 || editableObject.getContent() == null) && (type != 3 || editableObject.getContent() == null)
                    && type != 27 && type != 1001 && (cap < 189 || cap > 200)) {
                // Type 11 returns 2 unless its sub type is 4 or 11, which return -1; types 24 and
                // 15 return 3, type 1 with shape 502 or 503 returns 2, and everything else returns
                // -1.
                if (type == 11) {
                    int formType = editableObject.getSubType(); // choice: the sub shape type, as the twin type-11 test (4, 11) in MetafileWriter:1881
                    if (formType != 4 && formType != 11) {
                        return 2;
                    }
                } else {
                    if (type == 24 || type == 15) {
                        return 3;
                    }
                    if (type == 1 && (cap == 502 || cap == 503)) {
                        return 2;
                    }
                }
                return -1;
            }
            return 2;
        }
        return 1;
    }

    public RelationResolver getChartRels() {
        return this.chartRels;
    }

    protected void setSlideRels(RelationResolver relationResolver) {
        this.slideRels = relationResolver;
    }

    /**
     * Writes a pattFill from the preset index: a negative index writes nothing and an index past
     * PATTERN_PRESETS falls back to preset 0. Foreground and background colors go through
     * resolveColor with fallbacks g.c and g.k, and both get the same alpha, (100 - d) * 1000, when
     * d is positive.
     */
    protected void writePattFill(Element element, AttributeTable attributeTable, int i, int i2) {
        Element addElement;
        int z = FillAttrKit.getFillTypeIndex(attributeTable, i, i2);
        com.android.a.a.g B = FillAttrKit.getFillColor(attributeTable, i, i2);
        int A = FillAttrKit.getFillIndex(attributeTable, i, i2);
        com.android.a.a.g D = FillAttrKit.getFillColor2(attributeTable, i, i2);
        int C = FillAttrKit.getFillIndex2(attributeTable, i, i2);
        String str = null;
        if (z >= 0) {
            String[] strArr = OoxConstants.PATTERN_PRESETS;
            if (z >= strArr.length) {
                z = 0;
            }
            str = strArr[z];
        }
        if (StyleParser.hasText(str)) {
            Element addElement2 = element.addElement(new QName("pattFill", this.context.appNameSpace));
            addElement2.addAttribute("prst", str);
            com.android.a.a.g resolveColor = resolveColor(B, A, com.android.a.a.g.c);
            com.android.a.a.g resolveColor2 = resolveColor(D, C, com.android.a.a.g.k);
            Element addElement3 = addElement2.addElement(new QName("fgClr", this.context.appNameSpace)).addElement(new QName("srgbClr", this.context.appNameSpace));
            addElement3.addAttribute("val", ColorUtil.colorToHex(resolveColor));
            int d = FillAttrKit.getFillAlphaValue(attributeTable, i, i2);
            if (d > 0) {
                addElement3.addElement(new QName("alpha", this.context.appNameSpace)).addAttribute("val", Integer.toString((100 - d) * 1000));
            }
            Element addElement4 = addElement2.addElement(new QName("bgClr", this.context.appNameSpace)).addElement(new QName("srgbClr", this.context.appNameSpace));
            addElement4.addAttribute("val", ColorUtil.colorToHex(resolveColor2));
            if (d > 0) {
                addElement = addElement4.addElement(new QName("alpha", this.context.appNameSpace));
                addElement.addAttribute("val", Integer.toString((100 - d) * 1000));
            }
        }
    }

    protected void writeFill(Element element, EditableObject editableObject) {
        AttributeTable H = editableObject.getAttributeTable();
        int cp = editableObject.getFillAttrType();
        int aQ = editableObject.getFillAttrIndex();
        // An absent fill writes noFill, while a disabled fill writes no fill element at all.
        if (!FillAttrKit.hasFill(H, cp, aQ) || FillAttrKit.isFillDisabled(H, cp, aQ)) {
            if (!FillAttrKit.isFillDisabled(H, cp, aQ)) {
                element.addElement(new QName("noFill", this.context.appNameSpace));
            }
            return;
        }
        ImagePartHelper property = this.context.getProperty();
        // The property helper's readNode gets the first chance; when it returns true nothing else
        // is added here.
        if (!property.readNode(editableObject, element, 0, this)) {
            // Effect index -1 is a solid fill, 0 a gradient (in the w14 namespace for word art
            // when appType is 1), 1 a tiled texture, 2 a pattern and 3 a picture; other indexes
            // write nothing.
            int e = FillAttrKit.getFillEffectIndex(H, cp, aQ);
            if (e != -1) {
                if (e == 0) {
                    writeGradFill(element, H, cp, aQ, editableObject.getObjectType() == 2 && this.context.appType == 1);
                } else if (e == 1) {
                    writeBlipFill(element, H, cp, aQ);
                } else if (e == 2) {
                    writePattFill(element, H, cp, aQ);
                } else if (e == 3) {
                    writeBlipFillStretch(element, H, cp, aQ);
                    // For a picture fill of fill type 2, the stretch element just added by
                    // writeBlipFillStretch gets a fillRect sized from the image and shape
                    // dimensions.
                    Element element2 = (Element) StyleParser.getChildByName(element, "blipFill");
                    if (element2 != null) {
                        Element stretch = (Element) StyleParser.getChildByName(element2, "stretch");
                        if (stretch != null && FillAttrKit.getFillType(H, cp, aQ) == 2) { // choice: picture fill mode is the -214 position of buildTextureFill (1 tile, 2 stretch/scaled, as ShapeStyle writes it)
                            writeStretchFillRect(editableObject, stretch, H, cp, aQ);
                        }
                    }
                }
            } else {
                writeSolidFill(element, H, cp, aQ, false, false);
            }
        }
    }

    public RelationResolver getSlideRels() {
        return this.slideRels;
    }

    protected void setDrawingRels(RelationResolver relationResolver) {
        this.drawingRels = relationResolver;
    }

    /**
     * Writes a picture fill from the fill's image reference: tile when the fill type is 1,
     * otherwise stretch, with rotWithShape 0 when the fill is not tiled, a duotone inside the blip
     * and alphaModFix (100 - d) * 1000. The relationship comes from addImage with the main
     * relationship, and an empty result writes nothing.
     */
    protected void writeBlipFillStretch(Element element, AttributeTable attributeTable, int i, int i2) {
        String addImage = addImage(null, ImageFileHelper.getImagePath(FillAttrKit.getFillImageRef(attributeTable, i, i2), 3), this.context.mainRelShip);
        if (StyleParser.hasText(addImage)) {
            int G = FillAttrKit.getFillType(attributeTable, i, i2);
            Element addElement = element.addElement(new QName("blipFill", this.context.appNameSpace));
            if (!FillAttrKit.isFillTiled(attributeTable, i, i2)) {
                addElement.addAttribute("rotWithShape", "0");
            }
            Element addElement2 = addElement.addElement(new QName("blip", this.context.appNameSpace));
            addElement2.addAttribute(new QName("embed", this.context.relNameSpace), addImage);
            writeDuotone(addElement2, attributeTable, i, i2);
            addElement.addElement(G == 1 ? new QName("tile", this.context.appNameSpace) : new QName("stretch", this.context.appNameSpace));
            int d = FillAttrKit.getFillAlphaValue(attributeTable, i, i2);
            if (d > 0) {
                addElement2.addElement(new QName("alphaModFix", this.context.appNameSpace)).addAttribute("amt", Integer.toString((100 - d) * 1000));
            }
        }
    }

    protected void writeLine(Element element, EditableObject editableObject) {
        Namespace namespace;
        Element element2;
        boolean z;
        // Word art text in Writer gets a w14 text outline instead of a line
        if (editableObject.getObjectType() == 2 && this.docType == 28) {
            namespace = this.context.w14NameSpace;
            element2 = element.addElement(new QName("textOutline", namespace));
            z = true;
        } else {
            namespace = this.context.appNameSpace;
            element2 = element.addElement(new QName("ln", namespace));
            z = false;
        }
        // The line fill is read with the fill attribute type and the line fill index; a
        // non-negative transform flag forces the gradient branch.
        int aS = editableObject.getLineFillAttrIndex();
        int cp = editableObject.getFillAttrType();
        if (FillAttrKit.hasFill(this.attrLib, cp, aS)) {
            int e = FillAttrKit.getFillEffectIndex(this.attrLib, cp, aS);
            if (FillAttrKit.getFillTransformFlag(this.attrLib, cp, aS) >= 0) {
                e = 0;
            }
            // One case drops the fill: a solid line (effect -1) on a type-1 object of shape type 0
            // whose color equals g.k, with an enabled shadow that does not rotate with the shape
            // and has angle -135. e becomes -2, which matches no branch below, so the line gets no
            // fill child.
            if (e == -1 && editableObject.getObjectType() == 1 && editableObject.getShapeType() == 0
                    && com.android.a.a.g.k.equals(FillAttrKit.getFillColorByRef(this.attrLib, cp, aS))) {
                int cr = editableObject.getEffectAttrType();
                int aT = editableObject.getEffectAttrIndex();
                if (ShadowHelper.isEnabled(this.attrLib, cr, aT) && !ShadowHelper.isRotatesWithShape(this.attrLib, cr, aT) && ((int) ShadowHelper.getAngle(this.attrLib, cr, aT)) == -135) {
                    e = -2;
                }
            }
            if (e == -1) {
                writeSolidFill(element2, this.attrLib, cp, aS, true, z);
            } else if (e == 2 && !z) {
                writePattFill(element2, this.attrLib, cp, aS);
            } else if (e == 2 && z) {
                com.android.a.a.g D = FillAttrKit.getFillColor2(this.attrLib, cp, aS);
                addAttribute2(element2.addElement(new QName("solidFill", namespace)).addElement(new QName("srgbClr", namespace)), "val", ColorUtil.colorToHex(D), z);
            } else if (e == 0) {
                this.context.getProperty().readNodeWithRel(editableObject, element2, null, 1);
            }
        } else {
            element2.addElement(new QName("noFill", namespace));
        }
        int aR = editableObject.getLineAttrIndex();
        int cq = editableObject.getLineAttrType();
        // The width is converted from points to EMU and written only when non-negative: 0.75 pt
        // gives 9525.
        float c = BulletAttrs.getLineWidth(this.attrLib, cq, aR);
        if (c >= 0.0f) {
            addAttribute2(element2, "w", Integer.toString((int) (c * 12700.0f)), z);
        }
        // Out-of-range compound and dash indexes fall back to entry 0, so cmpd and prstDash are
        // always written.
        int b = BulletAttrs.getCompoundType(this.attrLib, cq, aR);
        if (b < 0 || b > 4) {
            b = 0;
        }
        addAttribute2(element2, "cmpd", OoxConstants.COMPOUND_TYPES[b], z);
        int a = BulletAttrs.getDashType(this.attrLib, cq, aR);
        if (a < 0 || a > 7) {
            a = 0;
        }
        addAttribute2(element2.addElement(new QName("prstDash", namespace)), "val", OoxConstants.DASH_PRESETS[a], z);
        this.context.getProperty().writeDrawing(element2, editableObject);
        ShapeObject A = (ShapeObject) editableObject.getShapeModel();
        if (A == null) {
            return;
        }
        // Arrow ends are written only for styled shape models and only for kinds 1 to 5, and
        // headEnd is always appended before tailEnd, as the DrawingML line element order requires.
        if (A.isStyled()) {
            int fillIndex = A.getFillIndex();
            int startIndex = A.getStartIndex();
            int b2 = editableObject.getShapeType();
            // These shape types store their arrow ends in reverse order
            if ((b2 >= 41 && b2 <= 52) || (b2 >= 178 && b2 <= 181)) {
                // Here headEnd is built from the start kind with getLastIndex and tailEnd from the
                // fill kind with getEndIndex; the other shapes pair them the other way round.
                if (startIndex > 0 && startIndex < 6) {
                    writeArrowEnd(element2.addElement(new QName("headEnd", namespace)), A.getLastIndex(), startIndex);
                }
                if (fillIndex > 0 && fillIndex < 6) {
                    writeArrowEnd(element2.addElement(new QName("tailEnd", namespace)), A.getEndIndex(), fillIndex);
                }
            } else {
                if (fillIndex > 0 && fillIndex < 6) {
                    writeArrowEnd(element2.addElement(new QName("headEnd", namespace)), A.getEndIndex(), fillIndex);
                }
                if (startIndex > 0 && startIndex < 6) {
                    writeArrowEnd(element2.addElement(new QName("tailEnd", namespace)), A.getLastIndex(), startIndex);
                }
            }
        }
    }

    public RelationResolver getDrawingRels() {
        return this.drawingRels;
    }

    protected void writeGeometry(Element element, EditableObject editableObject) {
        int b = editableObject.getShapeType();
        // Shape types 0, 8, 19, 76, 83, 89 to 91, 95, 99 to 101, 182, 500, 501, 204 to 282 and
        // connectors are written as custom geometry from their outline; all other types get a
        // prstGeom.
        if (b != 0 && b != 8 && b != 19 && b != 76 && b != 83 && b != 89 && b != 90 && b != 91 && b != 95 && b != 99 && b != 101 && b != 182 && b != 500 && b != 501 && b != 100 && ((b < 204 || b > 282) && !isConnector(editableObject))) {
            String str = null;
            // Elbow-connector types look up their preset by the connector's own type. The name
            // comes from one of four tables by range: 0..23, 32..135 (index minus 32), 176..188
            // (minus 176) and from 700 (minus 700), with 729 and 738 handled past the end of the
            // last table. Example: type 40 uses PRESET_SHAPES_32[8].
            int b2 = ShapeUtils2.isSpecialType(editableObject.getShapeType(), false) ? ((ElbowConnector) editableObject.getShapeModel()).getType() : b;
            if (b2 >= 0 && b2 < 24) {
                str = OoxConstants.PRESET_SHAPES[b2];
            } else if (b2 >= 32 && b2 < 136) {
                str = OoxConstants.PRESET_SHAPES_32[b2 - 32];
            } else if (b2 >= 176 && b2 < 189) {
                str = OoxConstants.PRESET_SHAPES_176[b2 - 176];
            } else if (b2 >= 700) {
                int i = b2 - 700;
                if (i < OoxConstants.PRESET_SHAPES_700.length) {
                    str = OoxConstants.PRESET_SHAPES_700[i];
                } else if (b2 == 729) {
                    str = "swooshArrow";
                } else if (b2 == 738) {
                    str = OoxConstants.PRESET_SHAPES_32[67];
                }
            }
            Element addElement = element.addElement(new QName("prstGeom", this.context.appNameSpace));
            // An unmapped type falls back to rect and is still followed by its adjustment guides.
            if (StyleParser.hasText(str)) {
                addElement.addAttribute("prst", str);
            } else {
                addElement.addAttribute("prst", "rect");
            }
            writePresetAdjusts(addElement, editableObject);
            return;
        }
        writeCustomGeometry(element, editableObject);
    }

    /**
     * Drops the references to the context, attribute library, adjustment map and resolvers; the
     * write methods read context, so the writer must not write afterwards. docType and the id
     * counter are kept.
     */
    public void release() {
        this.context = null;
        this.attrLib = null;
        HashMap<Integer, int[]> hashMap = this.xmlWriter;
        if (hashMap != null) {
            hashMap.clear();
            this.xmlWriter = null;
        }
        this.slideRels = null;
        this.chartRels = null;
        this.drawingRels = null;
    }

    /**
     * Writes the outer shadow of a shape as an effect list.
     *
     * The stored shadow offsets are corrected per shadow type, then converted into a distance
     * and a direction (dir) in EMU and 60000ths of a degree.
     *
     * @param element        - parent element
     * @param editableObject - shape to write
     */
    public void writeOuterShadow(Element element, EditableObject editableObject) {
        int aU = editableObject.getShadowAttrIndex();
        int cs = editableObject.getShadowAttrType();
        int c = CharAttrs.getCharStyle(this.attrLib, cs, aU);

        // Only shadow styles 0 to 19 are written, and only when the shadow is visible.
        if (c < 0 || c >= 20) {
            return;
        }

        // Writer skips shadow type 19
        if (this.docType == 28 && c == 19) {
            return;
        }

        if (!CharAttrs.isShadowVisible(this.attrLib, cs, aU)) {
            return;
        }

        // Word art in a docType 28 export gets outerShdw, everything else a prstShdw; the prst
        // name is shdw plus style plus 1, from shdw1 to shdw20.
        Element shdw = this.context.addAElement(this.context.addAElement(element, "effectLst"), editableObject.getObjectType() == 2 && this.docType == 28 ? "outerShdw" : "prstShdw");
        shdw.addAttribute("prst", "shdw".concat(Integer.toString(c + 1)));

        // Offsets in points
        float xValue = CharAttrs.getShadowOffsetX(this.attrLib, cs, aU) / MeasureUtil.pixelsPerPoint;
        float yValue = CharAttrs.getShadowOffsetY(this.attrLib, cs, aU) / MeasureUtil.pixelsPerPoint;

        // Some styles correct the stored offset by fixed amounts in points before conversion, so
        // style 5 stored at 0, 0 becomes 6, 6; styles without a case keep their offset.
        switch (c) {
            case 0:
            case 8:
            case 9:
                xValue -= 6.0f;
                yValue -= 6.0f;
                break;
            case 1:
                xValue += 6.0f;
                yValue -= 6.0f;
                break;
            case 4:
                xValue -= 6.0f;
                yValue += 6.0f;
                break;
            case 5:
                xValue += 6.0f;
                yValue += 6.0f;
                break;
            case 12:
                xValue -= 3.0f;
                yValue -= 3.0f;
                break;
            case 13:
                xValue += 2.0f;
                yValue += 2.0f;
                break;
            case 16:
                xValue += 1.0f;
                yValue += 1.0f;
                break;
            case 17:
                xValue -= 1.0f;
                yValue -= 1.0f;
                break;
            default:
                break;
        }

        // Convert from pt to EMU
        xValue *= 12700.0f;
        yValue *= 12700.0f;

        // dist is the length of the offset vector: offsets of 3 pt and 4 pt give 38100 and 50800
        // EMU, so dist is 63500.
        int nDist = (int) Math.sqrt((xValue * xValue) + (yValue * yValue));

        int nDir;

        // dir is the vector's angle in 1/60000 degree from 0 to 21600000, taken from atan per
        // quadrant so each quadrant lands in its own range. The 3, 4 example gives atan(4/3) / pi
        // * 10800000, about 3187806, i.e. 53.13 degrees. With x 0, a positive y gives 5400000, a
        // negative y 16200000 and a zero vector 0.
        if (xValue > 0.0f && yValue >= 0.0f) {
            nDir = (int) (Math.atan(yValue / xValue) / Math.PI * 1.08E07);
        } else if (xValue > 0.0f && yValue < 0.0f) {
            nDir = (int) (2.16E07 - Math.atan(yValue / xValue * -1.0f) / Math.PI * 1.08E07);
        } else if (xValue < 0.0f && yValue >= 0.0f) {
            nDir = (int) (1.08E07 - Math.atan(yValue / xValue * -1.0f) / Math.PI * 1.08E07);
        } else if (xValue < 0.0f && yValue < 0.0f) {
            nDir = (int) (Math.atan(yValue / xValue) / Math.PI * 1.08E07 + 1.08E07);
        } else {
            nDir = xValue == 0.0f && yValue > 0.0f ? 5400000 : xValue == 0.0f && yValue == 0.0f && nDist == 0 ? 0 : 16200000;
        }

        shdw.addAttribute("dist", Integer.toString(nDist));
        shdw.addAttribute("dir", Integer.toString(nDir));

        com.android.a.a.g rgb = CharAttrs.getColor(this.attrLib, cs, aU);
        int alpha = CharAttrs.getCharFont(this.attrLib, cs, aU);

        // For docType 29 a theme index from 0 to 7 in the shadow attributes replaces the color
        // when the color scheme is available.
        if (this.docType == 29) {
            int themeColor = CharAttrs.getCharShade(this.attrLib, cs, aU);
            ColorScheme colorScheme = ((AnimationContext) this.context).getColorScheme();
            if (colorScheme != null && themeColor >= 0 && themeColor <= 7) {
                rgb = colorScheme.getColor(themeColor);
            }
        }

        // A missing color is resolved through ShapeFlags from the object, the alpha value and the
        // shadow style.
        if (rgb == null) {
            AttributeTable attrLib = this.attrLib;
            rgb = ShapeFlags.resolveColor(attrLib, editableObject, null, alpha, c, 0, ShapeFlags.getBaseColor(attrLib, editableObject, c, 0)); // choice: the same shadow-colour fallback as the first-commit twin BaseShapeWriter.writeLabel (resolveColor(doc, obj, null, alpha, type, 0, getBaseColor(doc, obj, type, 0)))
        }

        Element srgbClr = this.context.addAElement(shdw, "srgbClr");
        String rgbColor = ColorUtil.colorToHex(rgb);
        // A color whose hex form is auto is written as 808080.
        srgbClr.addAttribute("val", rgbColor.equalsIgnoreCase("auto") ? "808080" : rgbColor);

        // alpha is scaled from 0..254 to 1/1000 percent as alpha * 3125 / 8, so 128 gives 50000
        // and 254 gives 99218; values above 254 give 100000 and negative ones 0.
        int cc = alpha >= 0 ? alpha > 254 ? 100000 : (alpha * 3125) / 8 : 0;
        this.context.addAElement(srgbClr, "alpha").addAttribute("val", Integer.toString(cc));
    }
}
