/*
 * Routes fill, line, run-property and 3D reads and writes for drawing and table elements to three
 * helpers. Each helper is built lazily around the owning OoxmlDocument. partType is compared with
 * 28 to choose the variant calls for that format. The blip-fill helper is loaded by readBlipFill
 * and then used by a second call, so those pairs must run in order. release drops the owner and
 * releases each helper.
 */
package emo.fc.ooxml;

import com.android.a.a.g;
import app.doors.AttributeTable;
import emo.editor.control.EditableObject;
import emo.fc.oox.drawing.BlipFillReader;
import emo.fc.oox.drawing.DrawingStyleParser;
import emo.fc.oox.drawing.FillEffectConverter;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style.PictureObject;

import org.dom4j.Element;

public class TablePartHelper
{
    public static int DEFAULT_MODE;
    public static int DEFAULT_STEP;
    private FillEffectConverter readerHelper;
    private DrawingStyleParser writerHelper;
    private BlipFillReader styleHelper;
    private int partType;
    private OoxmlDocument owner;

    static {
        TablePartHelper.DEFAULT_STEP = 1;
        TablePartHelper.DEFAULT_MODE = 0;
    }

    public TablePartHelper(final int partType, final OoxmlDocument owner) {
        this.partType = partType;
        this.owner = owner;
    }

    /**
     * The fill is first loaded from element with the g value and n3, then painted into the table
     * over n and n2; the int from that painting step is returned.
     */
    public int writeTable(final Element element, final AttributeTable attributeTable, final int n, final int n2, final com.android.a.a.g colorValue, final int n3) {
        this.getStyleHelper().readBlipFill(element, colorValue, n3);
        return this.getStyleHelper().fillPaint(attributeTable, n, n2);
    }

    public FillEffectConverter getReaderHelper() {
        if (this.readerHelper == null) {
            this.readerHelper = new FillEffectConverter(this.owner);
        }
        return this.readerHelper;
    }

    public void readTable(final EditableObject editableObject, final Element element) {
        this.getReaderHelper().applyEffectList(element, editableObject, null, -1, false);
    }

    public void readCell(final EditableObject editableObject, final Element element, final com.android.a.a.g colorValue, final int n) {
        // Only an object of type 2 in part type 28 gets true as the last argument; all other cases
        // pass false.
        if (editableObject.getObjectType() == 2 && this.partType == 28) {
            this.getReaderHelper().applyEffectList(element, editableObject, colorValue, n, true);
        }
        else {
            this.getReaderHelper().applyEffectList(element, editableObject, colorValue, n, false);
        }
    }

    public void writeRowRange(final Element element, final RelationResolver relationResolver, final PictureObject pictureObject) {
        // The fill is loaded with no g value and -1, then applied to the picture through the
        // resolver.
        this.getStyleHelper().readBlipFill(element, null, -1);
        this.getStyleHelper().applyToPicture(relationResolver, pictureObject);
    }

    public void readRow(final Element element, final EditableObject editableObject) {
        this.getReaderHelper().applyLineStyle(element, editableObject);
    }

    public void writeCellStyle(final Element element, final STAttrStyleManager stAttrStyleManager, final SimpleAttributeSet set, final RelationResolver relationResolver) {
        // A missing element, manager or set makes this call a no-op.
        if (element == null || stAttrStyleManager == null || set == null) {
            return;
        }
        // In part type 28 an element with the "w" prefix goes to applyRunPropertiesSafe; any other
        // prefix or part type uses applyRunProperties.
        if (this.partType == 28 && "w".equals(element.getNamespacePrefix())) {
            this.getWriterHelper().applyRunPropertiesSafe(element, stAttrStyleManager, set, relationResolver);
        }
        else {
            this.getWriterHelper().applyRunProperties(element, stAttrStyleManager, set, relationResolver);
        }
    }

    public void read3DProps(final Element element, final SimpleAttributeSet set, final STAttrStyleManager stAttrStyleManager) {
        // Outside part type 28 the element itself goes to applyBodyProperties; in 28 only its
        // props3d child is used, and without that child nothing is applied.
        if (this.partType != 28) {
            this.getWriterHelper().applyBodyProperties(element, set, stAttrStyleManager);
        }
        else {
            final Element element2 = element.element("props3d");
            if (element2 != null) {
                this.getWriterHelper().applyScene3d(element2, set, stAttrStyleManager);
            }
        }
    }

    public boolean readWithRel(final Element element, final EditableObject editableObject, final RelationResolver relationResolver, final int n) {
        // Equivalent to readFull with no g value, -1 and false.
        return this.readFull(element, editableObject, relationResolver, n, null, -1, false);
    }

    public boolean readFull(final Element element, final EditableObject editableObject, final RelationResolver relationResolver, final int n, final com.android.a.a.g colorValue, final int n2, final boolean b) {
        return this.getReaderHelper().applyFillToTarget(element, editableObject, relationResolver, n, colorValue, n2, b);
    }

    public DrawingStyleParser getWriterHelper() {
        if (this.writerHelper == null) {
            this.writerHelper = new DrawingStyleParser(this.owner);
        }
        return this.writerHelper;
    }

    public BlipFillReader getStyleHelper() {
        if (this.styleHelper == null) {
            this.styleHelper = new BlipFillReader(this.owner);
        }
        return this.styleHelper;
    }

    public void release() {
        this.owner = null;
        if (this.readerHelper != null) {
            this.readerHelper.release();
            this.readerHelper = null;
        }
        if (this.writerHelper != null) {
            this.writerHelper.clear();
            this.writerHelper = null;
        }
        if (this.styleHelper != null) {
            this.styleHelper.release();
            this.styleHelper = null;
        }
    }
}
