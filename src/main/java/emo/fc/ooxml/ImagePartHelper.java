/*
 * Copies pictures into a package's media folder, registers their content types and image
 * relationships, and routes drawing and run-style work to three writers. The writers are created
 * lazily and share the owning ExportContext. partType picks the media folder (xl, word or ppt) and
 * the relative path used in relationship targets. saveImage numbers each distinct source path
 * once, so a repeated picture reuses a single pimgN file. release disposes the writers and drops
 * the owner, so it belongs after every other call.
 */
package emo.fc.ooxml;

import emo.commonkit.FillAttrKit;
import emo.editor.control.EditableObject;
import emo.doc.model.AttributeSet2;
import emo.fc.html.StyleParser;
import emo.fc.oox.anim.AnimationContext;
import emo.fc.oox.drawing.BlipEffectsWriter;
import emo.fc.oox.drawing.RunStyleWriter;
import emo.fc.oox.drawing.ShapeStyleWriter;
import emo.fc.oox.drawing.ShapeWriter;
import emo.fc.oox.xlsx.SSToXLSX;
import emo.fc.para.FileUtil2;
import emo.simpletext.model.STAttrStyleManager;
import emo.style.PictureObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import org.dom4j.Element;

public class ImagePartHelper
{
    public static int DEFAULT_MODE;
    public static int DEFAULT_STEP;
    private ShapeStyleWriter pictureHelper;
    private RunStyleWriter mediaHelper;
    private BlipEffectsWriter mainHelper;
    /**
     * Maps each source path to the pimg number it was saved under; imageCounter is the highest
     * number handed out so far.
     */
    private HashMap<String, Integer> imageIds;
    private int imageCounter;
    private int partType;
    private ExportContext owner;

    static {
        ImagePartHelper.DEFAULT_STEP = 1;
        ImagePartHelper.DEFAULT_MODE = 0;
    }

    public ImagePartHelper(final int partType, final ExportContext owner) {
        this.imageIds = new HashMap<String, Integer>();
        this.imageCounter = 0;
        this.partType = partType;
        this.owner = owner;
    }

    /**
     * s is the lowercased extension with its dot, such as ".png". The key without the dot
     * registers "image/png", except that "emf" in part type 0 registers "image/x-emf". Keys
     * already present are skipped, so each extension is registered once.
     */
    private String imageRelTarget(final String s, final RelationResolver relationResolver) {
        final String substring = s.substring(1);
        if (!this.owner.contentType.getTypeKeys().contains(substring)) {
            if (this.partType == 0 && "emf".equals(substring)) {
                this.owner.contentType.addType(substring, "image/x-" + substring);
            }
            else {
                this.owner.contentType.addType(substring, "image/" + substring);
            }
        }
        String s2;
        // Part type 1 writes targets as "media/...", while every other type steps one folder up
        // with "../media/...".
        if (this.partType == 1) {
            s2 = "media/pimg";
        }
        else {
            s2 = "../media/pimg";
        }
        // The number in the target is imageCounter, which saveImage sets to this image's number
        // just before the call.
        return relationResolver.addRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/image", s2 + this.imageCounter + s, null);
    }

    private String getMediaFolder() {
        String d = null;
        // Only part types 0, 1 and 2 yield a folder, and for those the media subfolder is created;
        // any other type returns null, which makes saveImage return null.
        if (this.partType == 2) {
            d = ((AnimationContext)this.owner).getPptFolder(); // choice: the ppt folder, twin of SSToXLSX.getXLFolder below (ShapeWriter:1442 reads it so)
        }
        if (this.partType == 0) {
            d = ((SSToXLSX)this.owner).getXLFolder();
        }
        else if (this.partType == 1) {
            d = this.owner.wordFolder;
        }
        if (d != null) {
            d = d + File.separator + "media";
            FileUtil2.ensureDirectory(d);
        }
        return d;
    }

    public ShapeStyleWriter getPictureHelper() {
        if (this.pictureHelper == null) {
            this.pictureHelper = new ShapeStyleWriter(this.owner);
        }
        return this.pictureHelper;
    }

    public String saveImage(final String s, final RelationResolver relationResolver) {
        if (s == null || relationResolver == null) {
            return null;
        }
        // Char code 46 is '.'; a path without one has no extension and is refused.
        final int lastIndex = s.lastIndexOf(46);
        if (lastIndex == -1) {
            return null;
        }
        final String mediaFolder = this.getMediaFolder();
        if (mediaFolder == null) {
            return null;
        }
        // The counter is saved so that a repeated source can borrow its old number and the counter
        // can be restored afterwards. Example: after A became pimg1 and B pimg2, saving A again
        // targets pimg1 and puts the counter back to 2, so the next new image becomes pimg3.
        final int imageCounter = this.imageCounter;
        final String lowerCase = s.substring(lastIndex).toLowerCase();
        if (!this.imageIds.containsKey(s)) {
            this.imageCounter++;
        }
        else {
            this.imageCounter = this.imageIds.get(s);
        }
        final String string = mediaFolder + File.separator + "pimg" + this.imageCounter + lowerCase;
        // Copy the image only the first time this source is seen
        if (!this.imageIds.containsKey(s)) {
            // A path that is not an existing file is tried as a classpath resource; if the
            // resource is missing, nothing is copied but the relationship is still added.
            if (new File(s).exists()) {
                StyleParser.copyContent(s, string, false);
            }
            else {
                try {
                    final InputStream resourceAsStream = this.getClass().getResourceAsStream(s);
                    if (resourceAsStream != null) {
                        final OutputStream outputStream = new FileOutputStream(string);
                        final byte[] array = new byte[4096];
                        int read;
                        while ((read = resourceAsStream.read(array)) > 0) {
                            outputStream.write(array, 0, read);
                        }
                        resourceAsStream.close();
                        outputStream.close();
                    }
                }
                catch (IOException ex) {
                    return null;
                }
            }
        }
        // A relationship is added on every call, repeated sources included, and the resolver's
        // return value is passed on to the caller.
        final String imageRelTarget = this.imageRelTarget(lowerCase, relationResolver);
        if (!this.imageIds.containsKey(s)) {
            this.imageIds.put(s, this.imageCounter);
        }
        else {
            this.imageCounter = imageCounter;
        }
        return imageRelTarget;
    }

    public void writeContent(final PictureObject pictureObject, final Element element, final Element element2, final ShapeWriter shapeWriter) {
        // The picture is loaded into the shared blip writer before a resolver is chosen, so the
        // writeBlip call below works on this picture.
        this.getTableHelper().loadFromPicture(pictureObject);
        RelationResolver relationResolver = null;
        if (shapeWriter != null) {
            // The resolver follows the shape's docType: 28 uses the owner's main relationships, 27
            // the chart's and 29 the slide's. Any other type, or a null shapeWriter, leaves it
            // null.
            if (shapeWriter.docType == 28) {
                relationResolver = this.owner.mainRelShip;
            }
            else if (shapeWriter.docType == 27) {
                relationResolver = shapeWriter.getChartRels();
            }
            if (shapeWriter.docType == 29) {
                relationResolver = shapeWriter.getSlideRels();
            }
        }
        this.getTableHelper().writeBlip(element, element2, relationResolver);
    }

    public void writeDrawing(final Element element, final EditableObject editableObject) {
        this.getPictureHelper().writeLineCap(element, editableObject);
    }

    public void writeStyle(final Element element, final STAttrStyleManager stAttrStyleManager, final AttributeSet2 set, final RelationResolver relationResolver) {
        // Part type 1 writes end-of-run properties; every other type writes ordinary run
        // properties.
        if (this.partType == 1) {
            this.getChartHelper().writeEndRunProperties(element, stAttrStyleManager, set, relationResolver);
        }
        else {
            this.getChartHelper().writeRunProperties(element, stAttrStyleManager, set, relationResolver);
        }
    }

    public boolean readDrawing(final EditableObject editableObject, final Element element) {
        return this.getPictureHelper().writeLineProperties(editableObject, element);
    }

    public boolean readNode(final EditableObject editableObject, final Element element, final int n, final ShapeWriter shapeWriter) {
        if (shapeWriter != null) {
            RelationResolver relationResolver = null;
            if (shapeWriter.docType == 28) {
                relationResolver = this.owner.mainRelShip;
            }
            else if (shapeWriter.docType == 27) {
                relationResolver = shapeWriter.getChartRels();
            }
            if (shapeWriter.docType == 29) {
                relationResolver = shapeWriter.getSlideRels();
            }
            return this.readNodeWithRel(editableObject, element, relationResolver, n);
        }
        return false;
    }

    public boolean readNodeWithRel(final EditableObject editableObject, final Element element, final RelationResolver relationResolver, final int n) {
        return this.getPictureHelper().writeShapeStyle(editableObject, element, relationResolver, n);
    }

    public boolean hasStyle(final STAttrStyleManager stAttrStyleManager, final AttributeSet2 set) {
        // A style value above -1 means the set carries this property.
        return FillAttrKit.getStyleInt518(stAttrStyleManager, set, null) > -1;
    }

    public RunStyleWriter getChartHelper() {
        if (this.mediaHelper == null) {
            this.mediaHelper = new RunStyleWriter(this.owner);
        }
        return this.mediaHelper;
    }

    public BlipEffectsWriter getTableHelper() {
        if (this.mainHelper == null) {
            this.mainHelper = new BlipEffectsWriter(this.owner);
        }
        return this.mainHelper;
    }

    public void release() {
        this.owner = null;
        if (this.pictureHelper != null) {
            this.pictureHelper.dispose();
            this.pictureHelper = null;
        }
        if (this.mediaHelper != null) {
            this.mediaHelper.release();
            this.mediaHelper = null;
        }
        if (this.mainHelper != null) {
            this.mainHelper.release();
            this.mainHelper = null;
        }
    }
}
