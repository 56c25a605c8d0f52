package emo.fc.html;
import emo.commonkit.CellTextUtil;
import emo.commonkit.ImageFileHelper;
import emo.commonkit.MeasureUtil;
import emo.book.model.SheetView;
import emo.elbow.ArcShape;
import emo.elbow.ElbowConnector;
import emo.main.MainControl;
import java.io.File;

import orge.dom4j.Attribute;
import orge.dom4j.Element;
import orge.dom4j.QName;
import orge.dom4j.tree.AbstractElement;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

public class VmlShapeWriter {
    private boolean enabled;
    protected emo.fc.html.ExportResources context;
    private emo.editor.control.EditableObject shape;
    private int docType;

    private app.doors.IntHashtable2 idTable;

    private SheetView sheet;

    private boolean excelMode;

    private int boundsY;

    private int boundsX;

    private String unitSuffix = "pt";

    protected boolean convertToGif;

    private ShapeHelper shapeHelper;
    
    private LongMap pathMap;

    private void writeShapeElement(Element root, boolean checkDrawing, boolean isGif) {
        if (context.clipMode) {
            return;
        }
        String rt = null;
        Element e = root;
        rt = e.getName();
        // 跳过外层的 GROUP 元素
        while (rt.equalsIgnoreCase("GROUP")) {
            Element parent = e.getParent();
            if (parent == null) {
                break;
            }
            e = parent;
            rt = e.getName();
        }
        // A conditional "[if gte vml 1]" wrapper is skipped, so the fallback image is added beside
        // it instead of inside it.
        if (rt.equalsIgnoreCase("[if gte vml 1]")) {
            Element parent = e.getParent();
            if (parent != null) {
                e = parent;
            }
        }
        boolean rotText = false;
        // The image goes inside a conditional block: "[if !ppt]" for docType 5, "[if !RotText]"
        // for vertical text frames in docType 1 or 2, and "[if !vml]" otherwise. In excel mode no
        // wrapper is added.
        if (docType == 5 && checkDrawing) {
            e = e.addIFElement("[if !ppt]", (short) 15);
        } else if (!this.excelMode) {

            if ((docType == 2 || docType == 1) && hasTextFrame(this.shape) && !this.shape.isTextHorizontal()) {

                rotText = true;
            }

            if (rotText) {
                e = e.addIFElement("[if !RotText]", (short) 15);
            } else {
                e = e.addIFElement("[if !vml]", (short) 15);
            }
        }

        float dw = this.shape.getLayoutX(true);

        float dh = this.shape.getLayoutY(true);
        boolean excel = false;
        Element el;
        // In docType 2, the layout offsets decide the wrapper. Layout types 0 and 6 get a bare
        // img, type 3 gets a table cell with the offsets as its size, and all others get a styled
        // SPAN.
        if (docType == 2 && (dw != 0 || dh != 0)) {

            Element spanElement;
            DefaultIValue style;

            byte layoutType = this.shape.getLayoutType();

            if ((layoutType == 6) || (layoutType == 0)) {
                el = e.addElement("img");
            } else {

                spanElement = e.addElement("SPAN");
                style = new DefaultIValue();

                style.addAttribute("mso-ignore", "vglayout");

                if (layoutType == 3) {
                    Element table = spanElement.addElement("table");
                    Element tr = table.addElement("tr");
                    Element td = tr.addElement("td");
                    td.addAttribute("width", dw+"");
                    td.addAttribute("height", dh+"");

                    tr = table.addElement("tr");
                    tr.addElement("td");
                    td = tr.addElement("td");

                    el = td.addElement("img");
                } else {

                    el = spanElement.addElement("img");

                    if (layoutType == 0 || layoutType == 1 || layoutType == 2) {
                        el.addAttribute("align", "left"); // 图片左对齐
                    } else {
                        style.addAttribute("position", "absolute");
                        if (layoutType == 4) {
                            style.addAttribute("z-index", "-1");
                        }
                    }

                    writePosition(false, style, false, null);
                }

                spanElement.add(new CompoundAttribute("STYLE", style));
            }

        } else if (docType == 1 && !excelMode) {
            Element spanElement;
            DefaultIValue style;

            spanElement = e.addElement("SPAN");
            style = new DefaultIValue();
            style.addAttribute("mso-ignore", "vglayout");
            style.addAttribute("position", "absolute");

            writePosition(false, style, false, null);
            spanElement.add(new CompoundAttribute("STYLE", style));

            // For object type 3, an "[if !excel]" block goes around the img and is closed by a
            // "[if !vml]" end marker. The excel flag adds the class and dpi attributes later.
            if (this.shape.getObjectType() == 3 && !this.context.clipMode) {

                spanElement.addIFElement("", (short) 19);

                el = spanElement.addIFElement("[if !excel]", (short) 15);
                el = el.addElement("img");

                spanElement.addIFElement("[if !vml]", (short) 18);
                excel = true;
            } else {
                el = spanElement.addElement("img");
            }

        } else {
            el = e.addElement("img");
        }

        writeImageAttributes(el, true, isGif, excel, rotText);
    }

    private void writeImageAttributes(Element el, boolean buffer1, boolean isClip, boolean excel, boolean html) {
        String fileName = exportImage(isClip, excel);

        if (context.clipMode) {
            fileName = "file:///" + fileName;
        }

        // When a path map exists and the files directory contains a separator, the source becomes
        // the last folder name joined to the file name.
        fileName = pathMap == null || context.filesDir == null ||context.filesDir.lastIndexOf(File.separator) == -1 ?  fileName : context.filesDir.substring(context.filesDir.lastIndexOf(File.separator)+1) + File.separator + fileName;
        el.addAttribute("src", fileName); // src

        if (buffer1) {
            if (this.shape.isStandalone() || docType != 1) {
                // Standalone shapes, and every document type other than 1, look up their id in the
                // table. Otherwise the shapes XML string is written unescaped.
                el.addAttribute(new QName("shapes", context.vmlNs), (String)idTable.get(this.shape.getId()));
            } else {
                String str = this.shape.getShapesXml();
                Attribute shapesAttr = ((AbstractElement)el).getDocumentFactory().createAttribute(el, new QName("shapes", context.vmlNs),str);
                shapesAttr.setEscapeText(false);
                el.add(shapesAttr);
            }
        } 
        if (docType == 5) {
            DefaultIValue style = new DefaultIValue();
            style.addAttribute("position", "absolute");
            String heightValue;
            if (isClip) {
                com.android.a.a.d.p.b ct = this.shape.getBoundsShape();
                style.addAttribute("left", this.shapeHelper.formatLength((float)ct.a(), true));
                style.addAttribute("top", this.shapeHelper.formatLength((float)ct.b(), false));
                style.addAttribute("width", this.shapeHelper.formatLength((float)ct.d(), true));
                heightValue = this.shapeHelper.formatLength((float)ct.c(), false);
            } else {
                style.addAttribute("left", this.shapeHelper.formatLength(this.shape.getLeft(), true));
                style.addAttribute("top", this.shapeHelper.formatLength(this.shape.getTop(), false));
                style.addAttribute("width", this.shapeHelper.formatLength(this.shape.getWidth(), true));
                heightValue = this.shapeHelper.formatLength(this.shape.getHeight(), false);
            }

            style.addAttribute("height", heightValue);
            CompoundAttribute style1 = new CompoundAttribute("STYLE", style);
            el.add(style1);
        } else {
            double filename = 0;
            double style2 = 0;
            filename = this.shape.getBoundsShape().d();
            style2 = this.shape.getBoundsShape().c();
            // The pixel size is clamped to at least 1 on each axis, so the img is never
            // zero-sized.
            if (style2 < 1) {
                style2 = 1;
            }
            if (filename < 1) {
                filename = 1;
            }

            el.addAttribute("width", String.valueOf(filename));
            el.addAttribute("height", String.valueOf(style2));
        }
        if (excel || html) {
            el.addAttribute("class", "shape");
            el.addAttribute(new QName("dpi", context.vmlNs), "96");
        }
        // An image inside a link gets border="0".
        if(el.getParent() != null && "a".equalsIgnoreCase(el.getParent().getName())){
            el.addAttribute("border", "0");
        }
    }

    private void writeAdjustValues(Element el, int[] adps) {

        int kind = this.shape.getShapeType();

        if (emo.commonkit.ShapeUtils2.isSpecialType(kind, false)) { // 转换调节值

            StringBuffer values = new StringBuffer();

            ElbowConnector jd = (ElbowConnector)this.shape.getShapeObject();
            int type = jd.getType();

            com.android.a.a.d.n.b[] pts = jd.getRotatedPoints();

            if (pts != null && pts.length > 0) {

                float actualWidth, actualHeight;

                com.android.a.a.d.n.b p1 = jd.getStartBounds(), p2 = jd.getEndBounds();

                float bodySize = 1; // 最小尺寸

                if (this.docType == 2) {
                    // Word-type documents (docType 2) use a minimum span of 0.05 pt expressed in
                    // pixels; every other type uses 1.
                    bodySize = 0.05f * MeasureUtil.pixelsPerPoint;
                }

                // Each axis is widened to at least bodySize, so the divisions below never divide
                // by zero or a negative span. This moves the shared end-bounds point of the
                // connector.
                if (p2.a - p1.a < bodySize) { // 防高宽为0, 这里以最小尺寸为标准
                    p2.a(p1.a + bodySize, p2.b);
                }

                if (p2.b - p1.b < bodySize) {
                    p2.a(p2.a, p1.b + bodySize);
                }

                actualWidth = p2.a - p1.a;
                actualHeight = p2.b - p1.b;

                // Only connector types 34-36 and 38-40 produce values. Any other type adds
                // nothing, and no "adj" attribute is written.
                switch (type) {
                case 34:
                case 38:
                    // Each adjust value is a coordinate relative to the start bounds, scaled so
                    // that the full span equals 21600. Example: a point at 30 inside a 60-wide
                    // span gives 10800.
                    values.append((int)((pts[0].a - p1.a) * 21600.0f / actualWidth));
                    break;
                case 35:
                case 39:
                    values.append((int)((pts[0].a - p1.a) * 21600.0f / actualWidth));
                    values.append(',');
                    values.append((int)((pts[1].b - p1.b) * 21600.0f / actualHeight));
                    break;
                case 36:
                case 40:
                    values.append((int)((pts[0].a - p1.a) * 21600.0f / actualWidth));
                    values.append(',');
                    values.append((int)((pts[1].b - p1.b) * 21600.0f / actualHeight));
                    values.append(',');
                    values.append((int)((pts[2].a - p1.a) * 21600.0f / actualWidth));
                    break;
                }
            }

            if (values.length() > 0) {
                el.addAttribute("adj", values.toString());
            }
        } else if (kind == 19) { // 圆弧张角及圆弧弯度
        	ArcShape arcShape = (ArcShape)(this.shape.getShapeObject());
            
            // The flip is applied to the arc object only when no cached geometry exists. The
            // centre, end points and angles below are all read after this step.
            if(this.shape.getCachedGeometry() == null) {
                arcShape.applyFlip(shape.isFlipHorizontal(), shape.isFlipVertical());
            }

            float x = this.shape.getLeft();
            float y = this.shape.getTop();
            float rx = arcShape.getWidth()/2.0F;// 半径 
            float ry = arcShape.getHeight()/2.0F;
            float cx = arcShape.getCenterX();
            float cy = arcShape.getCenterY();
            float lurx = cx - rx;
            float lury = cy - ry;
            float rdrx = cx + rx;
            float rdry = cy + ry;
            
            // The scales map one radius to 21600 units. Example: rx = 50 gives f = 432, so a point
            // 25 right of the shape's left edge maps to 10800.
            float f = 21600.0F/rx;
            float f1 = 21600.0F/ry;
            
            int x3, x4, y3, y4, left, top, right, bottom;

            float px0 = 0;
            float py0 = 0;
            float px1 = 0;
            float py1 = 0;
            
            // 计算(0-21600)之间的相对值
            
            com.android.a.a.d.n[] dpts = arcShape.getEndPoints();
            px0 = (float)dpts[0].a();
            py0 = (float)dpts[0].b();
            px1 = (float)dpts[1].a();
            py1 = (float)dpts[1].b();


            x3 = (int)((cx - x) * f); // 计算调节值
            y3 = (int)((cy - y) * f1); 
            
            left = (int)((lurx - x) * f);
            top = (int)((lury - y) * f1);
            right = (int)((rdrx - x) * f);
            bottom = (int)((rdry - y) * f1);
            
            
            x4 = (int)((px0 - x) * f);
            y4 = (int)((py0 - y) * f1);
            
            
            
			int x5 = (int)((px1 - x) * f);
			// Both endpoints use the same transform as the bounds: offset from the shape's left
			// and top, then scaled into the 0..21600 space.
			int y5 = (int)((py1 - y) * f1);
            
            
            
            // Entries 0-7 and 8-15 hold the same values. The caller's array must have at least 20
            // entries or this throws.
            adps[0] = left; // 起始尺寸
            adps[1] = top;
            adps[2] = right;
            adps[3] = bottom;
            adps[4] = x4; // 起始点
            adps[5] = y4;
            adps[6] = x5; // 终止点
            adps[7] = y5;
        
            adps[8] = left;
            adps[9] = top;
            adps[10] = right;
            adps[11] = bottom;
            adps[12] = x4;
            adps[13] = y4;
            adps[14] = x5;
            adps[15] = y5;
            
            adps[16] = x3; // 圆心
            adps[17] = y3;

            // Entries 18 and 19 are the shape's full width and height in the same scaled units.
            adps[18] = (int)(f*shape.getWidth());
            adps[19] = (int)(f1*shape.getHeight());
            
            double startAngle = 0;
            double swingAngle = 0;
            
            // This repeats the flip step above and uses the same condition, so both steps run or
            // neither does; the angles are read after it.
            if(this.shape.getCachedGeometry() == null) {
                arcShape.applyFlip(shape.isFlipHorizontal(), shape.isFlipVertical());
            }

            startAngle = arcShape.getStartAngle(); // 角度
            swingAngle = arcShape.getSwingAngle();

            // Subtract 360, keep subtracting while above 360, then take the absolute value.
            // Example: 90 gives -270 and then 270; 400 gives 40.
            startAngle = startAngle - 360;
            while(startAngle > 360)
                startAngle = startAngle - 360;
            if (startAngle < 0)
                startAngle = -startAngle;

            // Same folding as the start angle. A swing of 90 becomes 270 here.
            swingAngle = swingAngle - 360;

            while(swingAngle > 360)
                swingAngle = swingAngle - 360;
            if (swingAngle < 0)
                swingAngle = -swingAngle;

            // The cast to int comes before the multiply, so any fraction of a degree is dropped.
            // Example: 45.7 degrees becomes 45 * 65536 = 2949120.
            int agl0 = (int)startAngle * 65536; // 调整角度
            int agl1 = (int)swingAngle * 65536;

            StringBuffer values = new StringBuffer();
            values.append(agl0);
            values.append(',');
            values.append(agl1);
            values.append(',');
            values.append(x3);
            values.append(',');
            values.append(y3);
            el.addAttribute("adj", values.toString());

        } else {

            int[] res = this.shape.getShapeObject().getAdjustValues();
            if (res == null) {
                return;
            }
            StringBuffer buffer = new StringBuffer();
            // Values are joined with commas and no trailing comma. An empty array writes adj="".
            for(int i = 0; i < res.length; i++){
                buffer.append(res[i]);
                if (i + 1 != res.length){
                    buffer.append(',');
                }
            }
            el.addAttribute("adj", buffer.toString());
        }
    }

    

    private void writeRotation(boolean isLine, DefaultIValue style) {
        float ft = 0F;

        emo.elbow.ShapeObject sobj = this.shape.getShapeObject();

        if (isLine) {
            ft = ((emo.elbow.ElbowConnector) sobj).getLineRotation();
        } else {
            ft = this.shape.getRotation();
        }

        String ret = null;

        if (ft != 0) {
        	// 保留三位小数
        	ft = (int)(ft * 1000) / 1000f;
            ret = String.valueOf(ft);
        }

        if (ret != null) {
            style.addAttribute("rotation", ret);
        }
    }

    private void writeFlip(boolean isLin, DefaultIValue style, int kind) {

        String ret = null;
        boolean x = false;
        boolean y = false;

        if (isLin) {

            ElbowConnector link = (ElbowConnector) this.shape.getShapeObject();
            x = link.isFlipHorizontal();
            y = link.isFlipVertical();
        } else {
            x = this.shape.isFlipHorizontal();
            y = this.shape.isFlipVertical();

            // For kind 75 the flip is kept only on the listed object types and only when their
            // image source reports a positive size; otherwise both flags are cleared.
            if (kind == 75) {

                int type = this.shape.getObjectType();

                if (type == 0 || type == 17 || type == 5 || type == 6 || type == 12) {

                    long size = ImageFileHelper.getImageSize(this.shape.getImageSource(), 0);

                    if (size <= 0) {
                        x = false;
                        y = false;
                    }
                } else {
                    x = false;
                    y = false;
                }
            }
        }

        if (x && y) {
            ret = "x y";
        } else if (x) {
            ret = "x";
        } else if (y) {
            ret = "y";
        }

        if (ret != null) {
            style.addAttribute("flip", ret);
        }
             
    }

    private void writePosition(boolean clip, DefaultIValue style, boolean newBounds, Element link) {
        float left = 0;
        float top = 0;
        float width = 0;
        float height = 0;

        String coordorigin = null;
        String coordsize = null;

        int kind = 0;
        String position = "top";
        String positionLeft = "left";
        
        if (!clip) {

            kind = this.shape.getShapeType();

            if (MainControl.forEIOConvert && this.docType == 2) {
                style.addAttribute("left", "0");
            }

            if (emo.commonkit.ShapeUtils2.isSpecialType(kind, false)) {

                float[] fts = computeScaledBounds(false);

                left = fts[0];
                top = fts[1];
                width = fts[2] - left;
                height = fts[3] - top;

                if (this.docType == 1) {

                    // In sheets, the heights of rows before boundsX and the widths of columns
                    // before boundsY are subtracted. This makes the position relative to that
                    // cell, and the result is then converted from pixels to points.
                    for (int i = 0; i < boundsX; i++) {
                        top -= (float) sheet.getRowHeight(i);
                    }

                    for (int i = 0; i < boundsY; i++) {
                        left -= (float) sheet.getColumnWidth(i, true);
                    }
                    left = left/MeasureUtil.pixelsPerPoint;
                    top = top/MeasureUtil.pixelsPerPoint;
                    width = width/MeasureUtil.pixelsPerPoint;
                    height = height/MeasureUtil.pixelsPerPoint;
                } else if (this.docType == 2) {
                    // 不作单位换算
                } else {

                    left = left/MeasureUtil.pixelsPerPoint;
                    top = top/MeasureUtil.pixelsPerPoint;
                    width = width/MeasureUtil.pixelsPerPoint;
                    height = height/MeasureUtil.pixelsPerPoint;
                }
            } else {
                
                int temp = emo.fc.convert.ShapeUtil.getShapeCategory(this.shape);
                boolean graphROtate = false;
                
                if (temp == 3) {
                    graphROtate = true;
                }
                else if (temp != -1 && this.shape.getRotation() != 0) {
                    graphROtate = true;
                }
                else if (this.shape.hasPictureFill()) graphROtate = true; // 图形有填充图象时
                
         
                com.android.a.a.ae graphBounds = null;
                // Rotated shapes, picture-filled shapes and category 3 shapes take their position
                // from the rotated bounding box instead of their own left and top.
                if (graphROtate) {
                    graphBounds = this.shape.getBoundsShape().getBounds();
                }
                if (this.docType == 2) {

                    left = this.shape.getLayoutX(true) /MeasureUtil.pixelsPerPoint;
                    top = this.shape.getLayoutY(true) /MeasureUtil.pixelsPerPoint;

                    if (graphROtate) {
                        com.android.a.a.d.n dp = this.shape.getAnchorOffset();
                        float fx = (dp==null?0:(float)dp.a());
                        float fy = (dp==null?0:(float)dp.b());
                        // The anchor offset is removed so the position is relative to the anchor.
                        // A null offset counts as zero.
                        left = (graphBounds.a-fx) /MeasureUtil.pixelsPerPoint;
                        top = (graphBounds.b-fy) /MeasureUtil.pixelsPerPoint;
                    }

                } else if (this.docType == 1) {

                    if (!this.excelMode) {

                        float[] fts = getPosition(this.shape);

                        left = fts[0];
                        top = fts[1];
                    } else {
                        top = 0;
                        left = 0;
                    }
                } else {
                        
                    left = this.shape.getLeft() /MeasureUtil.pixelsPerPoint;
                    top = this.shape.getTop() / MeasureUtil.pixelsPerPoint;

                    if (graphROtate) {
                        left = graphBounds.a/ MeasureUtil.pixelsPerPoint;
                        top = graphBounds.b/ MeasureUtil.pixelsPerPoint;
                    }

                }

                width = this.shape.getWidth()/ MeasureUtil.pixelsPerPoint;
                height = this.shape.getHeight()/ MeasureUtil.pixelsPerPoint;

                // The size of the rotated box is used only when the category is -1 or there is no
                // rotation.
                if (graphROtate &&(temp == -1||this.shape.getRotation() == 0)) {

                        width = (float)(graphBounds.d()/MeasureUtil.pixelsPerPoint);
                        height= (float)(graphBounds.c()/MeasureUtil.pixelsPerPoint);
                }
                
                // In excel mode a zero width or height is rebuilt from the spanned cell range. The
                // width comes from the columns and the height from the rows, through the helpers
                // as called here.
                if (this.docType == 1 && this.excelMode) {

                    if (width == 0) {
                        width = CellTextUtil.getRowsHeightScaled(sheet, shape.getStartColumn(), shape.getEndColumn() -1, 1.0F) /MeasureUtil.pixelsPerPoint;
                    }

                    if (height == 0) {
                        height = CellTextUtil.getColumnRangeWidthScaled(sheet, shape.getStartRow(), shape.getEndRow()-1, 1.0F) /MeasureUtil.pixelsPerPoint;
                    }
                } else if (MainControl.forEIOConvert && this.docType == 2 && this.shape.getObjectType() == 7 && width == 0 && height == 0) {

                    com.android.a.a.ae gbounds = this.shape.getBoundsShape().getBounds();

                    width = (float)(gbounds.d()/MeasureUtil.pixelsPerPoint);
                    height= (float)(gbounds.c()/MeasureUtil.pixelsPerPoint);
                }
            }
            // Layout type 6 in Word writes no position, only the size.
            if (this.docType == 2 && this.shape.getLayoutType() == 6) {// 此布局下不写位置
            } else {
                if (this.docType == 2 && !this.shape.isTableLayout() && !MainControl.forEIOConvert) {
                    style.addAttribute("left", "0");
                }
                if(position.length()>0){
                    // Sheets (1) and Word (2) use margin-left and margin-top in place of left and
                    // top.
                    if (this.docType == 1 || this.docType == 2){
                        position = "margin-top";
                    }
                    
                }
                if(positionLeft.length()>0){
                    if (this.docType == 1 || this.docType == 2){
                        positionLeft = "margin-left";
                    }
                    
                }
                style.addAttribute(positionLeft, left + unitSuffix);
                style.addAttribute(position, top + unitSuffix);
            }

            style.addAttribute("width", width + unitSuffix);
            style.addAttribute("height", height + unitSuffix);

            if (newBounds) { // for vml

                float shapeLeft = this.shape.getLeft();
                float shapeTop = this.shape.getTop();

                int originX;
                int originY;
                float scale;
                int sizeX;

                if (this.docType == 2) {

                    originX = (int) (shapeLeft * emo.doc.attr.constant.ClassIdConstants.wordScale);
                    originY = (int) (shapeTop * emo.doc.attr.constant.ClassIdConstants.wordScale);
                    scale = 20.0F;
                    // The coordinate size is the width in points times 20, or times 8 for other
                    // document types. In sheets it is the pixel width.
                    sizeX = (int) (width * scale);

                } else if (this.docType == 1) {

                    originX = (int) shapeLeft;
                    originY = (int) shapeTop;
                    sizeX = (int) (width * MeasureUtil.pixelsPerPoint);
                    scale = MeasureUtil.pixelsPerPoint;

                } else {
                    originX = (int) (shapeLeft * emo.doc.attr.constant.ClassIdConstants.defaultScale);
                    originY = (int) (shapeTop * emo.doc.attr.constant.ClassIdConstants.defaultScale);
                    scale = 8.0F;
                    sizeX = (int) (width * scale);
                }

                int sizeY = (int) (height * scale);

                coordorigin = originX + "," + originY;
                coordsize = sizeX + "," + sizeY;
            }
        } else {

            kind = this.shape.getShapeType();

            if (emo.commonkit.ShapeUtils2.isSpecialType(kind, false)) {

                float[] fts = computeScaledBounds(true);

                left = fts[0];
                top = fts[1];

                float right = fts[2];
                float bottom = fts[3];

                width = right - left;
                height = bottom - top;
            } else {
                left = this.shape.getLeft();
                top = this.shape.getTop();

                float right = this.shape.getRight();
                float bottom = this.shape.getBottom();

                width = this.shape.getWidth();
                height = this.shape.getHeight();

                int temp = emo.fc.convert.ShapeUtil.getShapeCategory(this.shape);

                if (temp == 4 || temp == 5) {

                    // 按线宽的一半扩展边界
                    float tiem = ((emo.elbow.LineShape) this.shape.getShapeObject()).getLineWidth() / 2.0F;

                    if (temp == 4) {
                        top -= tiem;
                        right += tiem;
                    } else if (temp == 5) {
                        left -= tiem;
                        top -= tiem;
                        right += tiem;
                    }

                }

                width = right - left;
                height = bottom - top;

                if (this.docType == 2) {
                    left = (left * emo.doc.attr.constant.ClassIdConstants.wordScale);
                    top = (top * emo.doc.attr.constant.ClassIdConstants.wordScale);

                    width = (width * emo.doc.attr.constant.ClassIdConstants.wordScale);
                    height = (height * emo.doc.attr.constant.ClassIdConstants.wordScale);

                } else if (this.docType == 1) {

                } else {
                    left = (left * emo.doc.attr.constant.ClassIdConstants.defaultScale);
                    top = (top * emo.doc.attr.constant.ClassIdConstants.defaultScale);

                    width = (width * emo.doc.attr.constant.ClassIdConstants.defaultScale);
                    height = (height * emo.doc.attr.constant.ClassIdConstants.defaultScale);
                }
            }

            // In clip mode every value is cut to an integer, and the style uses the same numbers
            // as the coordinate origin and size.
            int x = (int) left;
            int y = (int) top;
            int w = (int) width;
            int h = (int) height;

            style.addAttribute("left", String.valueOf(x));
            style.addAttribute("top", String.valueOf(y));
            style.addAttribute("width", String.valueOf(w));
            style.addAttribute("height", String.valueOf(h));

            coordorigin = x + "," + y;
            coordsize = w + "," + h;
        }

        // The link element is used only when newBounds is true; in that case it must not be null.
        if (newBounds && coordorigin != null && coordsize != null) {

            link.addAttribute("coordorigin", coordorigin);
            link.addAttribute("coordsize", coordsize);
        }
    }

  

}
