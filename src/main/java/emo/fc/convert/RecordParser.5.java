package emo.fc.convert;

import emo.chart.attr.ChartObject;
import emo.commonkit.ConstantPool;
import emo.commonkit.FillAttrKit;
import app.doors.AttributeStore;
import app.doors.DoorsRecord;
import app.doors.IntObjectMap;
import emo.editor.app.AppContext;
import emo.i.build.DataStream;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.fc.drawing.AttrCache;
import emo.fc.drawing.doc.ChartData;
import emo.fc.d.writer.WpRecordReader;
import emo.fc.chart.SheetLoader;
import emo.fc.para.FileUtil2;
import emo.fc.util.StorageContext;
import emo.g.style.BulletAttrs;
import emo.g.style.CharAttrs;
import emo.graphics.entity.ShapeObject;
import emo.elbow.ArcShape;
import emo.graphics.shape.anim.AnimationObject;
import emo.shape.TextArtShape;
import emo.pg.model.page.PageModel;
import emo.pg.model.shape.SlideObject;
import emo.ss.autoshape.AutoShapeManager;
import emo.style.IntArrayList;
import emo.system.ErrorLog;
import app.wp.control.TextObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.HashMap;

public class RecordParser {

    private byte mode = -1;
    private int kind;
    private EditableObject currentShape;
    private DoorsRecord context;

    private DataStream recordStream;
    private boolean hasChart;
    private int chartIndex = -1;
    private boolean autoFlag;
    private FileContext contentInfo;
    private ArrayList<Object> items;
    private DataStream cellReader;
    private RecordDecoder handler;
    private WpRecordReader cellWriter;
    private IntArrayList anchorMap;

    private int[] recordAttrs;
    private ShapeStyle currentStyle;
    private ShapeStyle defaultStyle;
    private EditableObject contextItem;

    private int counter;
    private HashMap<Integer, ObjectEntry> objectEntries;
    private int bookmark;
    private ChartObject chartObject;
    private StorageContext storage;
    private PageModel pageModel;
    private AppContext appContext;
    private AttrCache attrCache;
    private IntObjectMap context2;
    private boolean editFlag;
    private ChartData chartData;

    /**
     * Finishes a shape after its record is read. It may rotate the bounds, read or skip the
     * following text box data from recordStream, load chart data for type 3 shapes, and apply
     * rotation, arc, freeform or placeholder geometry. Steps that read recordStream must keep this
     * order, because each read moves the stream position.
     */
    private void finishInsert(boolean reEdit, boolean knownImg, boolean clearRot, Bounds bounds, ShapeStyle editAttr, boolean editText){
        if(reEdit && !knownImg){
            if(!clearRot && mode == 1){
                bounds.scale = editAttr.scaleFactor;
            }
            else if(editAttr.scaleFactor >= 45.0F && editAttr.scaleFactor < 135.0F
                    || editAttr.scaleFactor >= 225.0F && editAttr.scaleFactor < 315.0F){
                float[] position = ShapeUtil
                        .rotateCorners(new float[]{bounds.left, bounds.top, bounds.right, bounds.bottom});

                bounds.left = position[0];
                bounds.top = position[1];
                bounds.right = position[2];
                bounds.bottom = position[3];
            }
        }

        // Nothing below applies without a current shape, so the scaling above still happens when
        // currentShape is null.
        EditableObject anchorItem = currentShape;
        if(anchorItem == null) {
            return;
        }

        if(mode == 1){
            // In mode 1 the next int is always consumed here, whatever the shape, so later reads
            // start after it.
            int code = recordStream.readInt();
            if(code == 438 && recordAttrs[0] != 2){
                // The result of this call is discarded.
                currentShape.getContent();
                if (editText) {
                    SolidObjectEditor primaryEditor = currentShape.getContent();
                    TextObject text = null;
                    if(primaryEditor!=null && primaryEditor.getContentType()==7){
                        text = (TextObject)primaryEditor;
                    }
                    if(text == null){
                        // An existing content of another type is removed from context slot 48
                        // before a new TextObject replaces it. A negative index or
                        // Integer.MAX_VALUE means there is nothing stored to remove.
                        int saveIndex = currentShape.getContentIndex();
                        if(saveIndex>=0 && saveIndex!=Integer.MAX_VALUE){
                            context.removeData(48,saveIndex,null);
                        }
                        text = new TextObject(context,12);
                        currentShape.setContent(text);
                    }
                    readTextBox(text, recordStream.readInt());
                    int atrType = currentShape.getShapeKind();
                    if(atrType == 75 || atrType==201){
                        currentShape.setVerticalAlign(1);
                    }
                    if(kind==7){
                        AttributeStore store = context.getWorkbook().getAttributeStore();
                        currentShape.setFillColorAttr(FillAttrKit.setFillColor(
                               store, currentShape.getShapeAttr(), currentShape.getFillColorKey(), ConstantPool
                                       .colorFromRgb(236, 233, 216)));
                        currentShape.setCharAttr(CharAttrs.setCharFormat(
                                store, currentShape.getCharAttr(), currentShape.getCharKey(), true,
                                13,-1,-1,-1,com.android.a.a.g.e,-1));
                        currentShape.setFillFlagAttr(FillAttrKit.setFillFlag(store,
                                currentShape.getShapeAttr(), currentShape.getFillFlagKey(), false));
                    }
                }else{
                    // The text box data is skipped rather than parsed, but its length must still
                    // be read so the stream stays aligned.
                    skipArrayData(recordStream.readInt());
                }
            } else if(code != 438){
                // Any code other than 438 is not text data. The stream position is moved to two
                // bytes before the current available count.
                recordStream.setFlags(recordStream.available() - 2);
            }else{
                skipArrayData(recordStream.readInt());
            }
            if(currentShape.getType() == 3){
                // A failure while loading the chart is logged, and the shape is turned into kind
                // 201 instead of being dropped.
                try{
                    SheetLoader itemFinder = new SheetLoader(cellReader,appContext,context,
                            chartIndex,0);
                    itemFinder.setModel(chartData);
                    itemFinder.load();
                    // Which manager deletes the shape depends on hasChart. Without a chart, the
                    // application object manager must be an AutoShapeManager or this cast fails.
                    if(!hasChart) {
                        ((AutoShapeManager)appContext.getObjectManager()).deleteObject(currentShape,false);
                    }else{
                        chartObject.getShapeModel().deleteObject(currentShape,false);
                    }
                    int offset = itemFinder.getRecordOffset();
                    if(offset!=-1){
                        // The cellReader position is saved and restored around the nested parse,
                        // so later reads from cellReader are not disturbed.
                        int flag = cellReader.available();
                        RecordStreamParser lt = new RecordStreamParser();
                        cellReader.setFlags(offset);
                        lt.setStreams(chartData,cellReader,FileUtil2.openStorage(new File(FileUtil2
                                .createTempPathInFcDir("xlschartshape.data")),"rw",false));
                        lt.parse(appContext,chartData.colorPalette,attrCache,true,(ChartObject)currentShape.getContent());
                        cellReader.setFlags(flag);
                    }
                }catch(Exception e){
                    ErrorLog.logException(e);
                    currentShape.changeShapeKind(201,false);
                }
            }
        }else if(mode==3 && !editText){
            int anchor = anchorItem.getAnchorType();
            if((anchor == 13||anchor == 14
                    ||anchor == 17||anchor == 18
                    ||anchor == 16||anchor == 15)
                    && currentShape.getContent() instanceof TextObject){
                currentShape.setContent((SolidObjectEditor)null);
                currentShape.setContentKind(-1);
            }
        }
        // Rotation and geometry fixes apply only to newly read shapes, not to re-edited ones.
        if(!reEdit){
            float angle = currentShape.getRotation();
            float[] pos = null;
            if(angle >= 45.0F && angle < 135.0F || angle >= 225.0F && angle < 315.0F){
                float left = currentShape.getLeft();
                float top = currentShape.getTop();
                pos = ShapeUtil
                        .rotateCorners(new float[]{left,top,
                                currentShape.getWidth() + left,
                                currentShape.getHeight() + top});
                // Mode 1 applies the rotated box only when clearRot is set, and then also
                // transforms the shape to that box first.
                if(mode == 2){
                    currentShape.setBounds(pos[0],pos[1],pos[2],pos[3],true);
                }else if(mode==1 && clearRot){
                    transformShape(currentShape,pos[0],pos[1],pos[2],pos[3]);
                    currentShape.setBounds(pos[0],pos[1],pos[2],pos[3],true);
                }else if(mode == 3){
                    currentShape.setBounds(pos[0],pos[1],pos[2],pos[3],true);
                }
            }
            if(editAttr.hasReflection){
                currentShape.setReflection(false);
            }
            // Values 20 and 0 in recordAttrs[1] take the path-shape branch below. Values 32 to 40
            // and 19 get their own geometry here, and any other value gets no extra geometry.
            if(recordAttrs[1]!=20 && recordAttrs[1]!=0){
                if(recordAttrs[1]>=32&&recordAttrs[1]<=40&&editAttr!=null){
                    // Without a rotation, the plain box is used, as left, top, right, bottom.
                    if(pos==null){
                        float left = currentShape.getLeft();
                        float top = currentShape.getTop();
                        pos = new float[]{left,top,currentShape.getWidth() + left,
                                currentShape.getHeight() + top};
                    }
                    fillShapeGraphics(recordAttrs[1],pos,editAttr.tabStops,clearRot);
                    // The tab stops are cleared once used, so they are not applied a second time.
                    editAttr.tabStops = null;
                }else if(recordAttrs[1]==19&&editAttr!=null){
                    if(!clearRot&&mode == 1){
                        // Layout of this array: slots 0 to 9 are tab stop positions (-1 when
                        // none), 10 is the count, 11 is the index, and 12 and 13 are the flip bits
                        // 6 and 7 of recordAttrs[3].
                        int[] tabstopAdjust = {-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,0,0};
                        if(editAttr.tabStopPositions!=null){
                            System.arraycopy(editAttr.tabStopPositions,0,tabstopAdjust,0,10);
                        }
                        tabstopAdjust[10] = editAttr.tabStopCount;
                        tabstopAdjust[11] = editAttr.tabStopIndex;
                        tabstopAdjust[12] = FileUtil2.isBitSet(recordAttrs[3],6)?1:0;
                        tabstopAdjust[13] = FileUtil2.isBitSet(recordAttrs[3],7)?1:0;
                        if(chartData!=null){
                            if(chartData.shapeLoader.shapeOverrides==null){
                                chartData.shapeLoader.shapeOverrides = new HashMap<>();
                            }
                            // In mode 1 without clearRot the values are only stored per shape id
                            // for later use. They are applied only when chartData is present.
                            chartData.shapeLoader.shapeOverrides.put(currentShape.getId(),
                                    tabstopAdjust);
                        }
                    }else{
                        // This branch assumes the shape geometry is an ArcShape; any other
                        // geometry throws ClassCastException.
                        ArcShape arcShape = (ArcShape) currentShape.getShape();
                        if(editAttr.tabStopPositions!=null){
                            editAttr.applyTabStops(currentShape);
                        }else{
                            float left = currentShape.getLeft();
                            float bottom = currentShape.getBottom();
                            float width = currentShape.getWidth();
                            float height = currentShape.getHeight();
                            // With no stored positions, the arc is built on a box twice the shape
                            // size anchored at its bottom-left, so the shape covers one quarter of
                            // it.
                            arcShape.setGeometry(width*2.0F,2.0F*height,left,bottom);
                            arcShape.moveHandle(new com.android.a.a.d.n.b(left,bottom - height),0);
                            arcShape.moveHandle(new com.android.a.a.d.n.b(left + width,bottom),1);
                        }
                        arcShape.setShapeType(currentShape,19);
                        boolean flipX = FileUtil2.isBitSet(recordAttrs[3], 6);
                        boolean flipY = FileUtil2.isBitSet(recordAttrs[3], 7);
                        if (flipX || flipY) {
                            arcShape.setFlip(flipX, flipY);
                            if (flipX) {
                                currentShape.setFlipH(true);
                            }
                            if (flipY) {
                                currentShape.setFlipV(true);
                            }
                        }
                    }
                }
            }else{
                // For recordAttrs[1] of 20 or 0 the geometry must be an AnimationObject.
                AnimationObject animationGeometry = (AnimationObject) currentShape.getShape();
                // Path type 3 is forced for kind 20, or when no points were read, except in mode 1
                // without clearRot.
                if((clearRot || mode != 1) && (recordAttrs[1] == 20 || animationGeometry.getPoints() == null)){
                    animationGeometry.setPathType(3);
                    animationGeometry.updatePath();
                }
                if(recordAttrs[1]==0 && editAttr.isPlaceholder){
                    animationGeometry.setPlaceholder(true);
                    currentShape
                        .setParaAttr(BulletAttrs.setNumberStyle(
                                context.getWorkbook().getAttributeStore(), currentShape.getParaAttr(),
                                currentShape.getParaKey(), 1));
                }
            }
        }
    }

    /**
     * Reads a Java-serialized String[] from nbin and stores it as the names of currentShape.
     * currentShape must be non-null when the payload decodes to a String[].
     */
    private void deserializeNames(byte[] nbin){
        ObjectInputStream ojs = null;
        ByteArrayInputStream bin = null;
        try{
            bin = new ByteArrayInputStream(nbin);
            // Only java.lang.String and String[] may be resolved; any other class in the stream
            // throws InvalidClassException before it is loaded, and that exception is then
            // swallowed by the catch below.
            ojs = new ObjectInputStream(bin){
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException{
                    String name = desc.getName();
                    if(!String[].class.getName().equals(name)
                            && !String.class.getName().equals(name)){
                        throw new InvalidClassException(name);
                    }
                    return super.resolveClass(desc);
                }
            };
            // If the stream holds anything other than a String[], or reading fails, the names on
            // currentShape are left as they were.
            Object is = ojs.readObject();
            if(is instanceof String[]){
                String[] names = (String[]) is;
                currentShape.setNames(names);
            }
        }catch(Exception e){
        }finally{
            try{
                if(bin!=null){
                    bin.close();
                }
                if(ojs!=null){
                    ojs.close();
                }
            }catch(IOException e){
            }
        }
    }

    /**
     * Recursive quicksort of ar[l..h], inclusive, by firstItemValue. It sorts in place, is not
     * stable, and does nothing when h <= l.
     */
    private void sortRange(Object[] ar, int l, int h){
        if(h > l){
            int i = l, j = h;

            int p = firstItemValue(ar, (l + h) / 2);
            Object t;
            while(i <= j){
                // The bounds checks i < h and j > l stop the scans at the range ends even if the
                // pivot value is the extreme.
                while(i < h && firstItemValue(ar, i) < p){
                    i++;
                }
                while(j > l && firstItemValue(ar, j) > p){
                    j--;
                }
                if(i <= j){
                    t = ar[i];
                    ar[i] = ar[j];
                    ar[j] = t;
                    i++;
                    j--;
                }
            }
            if(l < j){
                sortRange(ar, l, j);
            }
            if(i < h){
                sortRange(ar, i, h);
            }
        }
    }

    /**
     * Adds shape to the first list whose first entry has the same typeId. If no list matches, it
     * goes into the last empty list seen (defPos, index 1 when none was empty). The array is then
     * re-sorted by first entry.
     */
    private void placeInGroup(Object[] clsRecs, ShapeInfo shape){
        ArrayList<ShapeInfo> list = null;

        int defPos = 1;
        int recNum = clsRecs.length;
        for(int i = 0; i < recNum; i++){
            list = (ArrayList<ShapeInfo>) clsRecs[i];
            int itemNum = list.size();
            ShapeInfo entry = null;
            if(itemNum > 0){
                entry = list.get(0);
            }else{
                defPos = i;
            }
            if(entry == null && i != recNum - 1){
                continue;
            }if(entry != null && shape.typeId != entry.typeId){
                if(i == recNum - 1){
                    list = (ArrayList<ShapeInfo>) clsRecs[defPos];
                    insertSorted(list, shape);
                    break;
                }else{
                    continue;
                }
            }
            insertSorted(list, shape);
            break;
        }
        sortRange(clsRecs, 0, clsRecs.length - 1);
    }

    /**
     * Resolves a linked fill for currentShape. In mode 3 it may replace currentShape with an
     * embedded object under the same id. It returns true when currentShape was replaced or retyped
     * and its content cleared. linkFlags is updated in place when the link cannot be built.
     */
    private boolean resolveLink(ShapeStyle singleFill, int[] linkFlags)
            throws IOException{
        boolean nodeIndex = false;
        if(singleFill.verticalAlignment!=-1){
            if(mode == 3){
                int[] fillXlsList = null;
                if(cellWriter.context.linkTable!=null){
                    fillXlsList = (int[]) cellWriter.context.linkTable.get(singleFill.verticalAlignment);
                }
                if(fillXlsList!=null){
                    // The stream position is restored after reading the embedded file, so record
                    // parsing resumes where it was.
                    int pos = recordStream.available();
                    EditableObject link = ShapeUtil.buildObject(readEmbeddedFile(((Integer) cellWriter.context.fileTable
                            .get(fillXlsList[1])).intValue(),true),
                            context,14,null);
                    if(link!=null){
                        link.setBounds(currentShape.getLeft(),currentShape.getTop(),
                                currentShape.getRight(),currentShape
                                        .getBottom(),true);
                        // The replacement keeps the old id and takes its slot in contentInfo, so
                        // references by id still find the shape.
                        int key = currentShape.getId();
                        currentShape = link;
                        link.setId(key);
                        contentInfo.removeItemById(key);
                        contentInfo.putItemById(key,currentShape);
                        nodeIndex = true;
                    }else{
                        // When no object can be built from the embedded file, the caller gets
                        // kinds 17 and 75 through linkFlags instead.
                        linkFlags[1] = 75;
                        linkFlags[0] = 17;
                    }
                    recordStream.setFlags(pos);
                }
                return nodeIndex;
            }
            if(mode == 1){
                int type = currentShape.getType();
                if(type != 15 && type != 27){
                    return nodeIndex;
                }
                // In mode 1, only types 15 and 27 count as linked, and their content is kept.
                return true;
            }
            if(mode != 2 && mode != 102){
                return nodeIndex;
            }
            if(singleFill.textAnchor==1){
                currentShape.setType(15);
            }else if(singleFill.textAnchor==2){
                currentShape.setType(27);
            }
        }else{
            if(mode!=102||bookmark==-1||linkFlags[1]!=201){
                return nodeIndex;
            }
            if(singleFill.textAnchor==1){
                currentShape.setType(15);
            }else if(singleFill.textAnchor==2){
                currentShape.setType(27);
            }
        }
        currentShape.setContent((SolidObjectEditor)null);
        return true;
    }

    /**
     * Returns a value array for codes. It returns null when codes is null. When sub is 0, or the
     * record gives no values, a four-entry default is built whose second entry is half of
     * codes.length minus 2; for example, a length of 10 gives 4.
     */
    private int[] readValues(int[] codes, int sub){
        if(codes==null){
            return null;
        }
        if(sub ==0){
            return new int[]{16384,(codes.length - 2) / 2,24576,32768};
        }
        int[] ints = null;
        int pos = recordStream.readInt();
        // Two units are dropped between the count and the type field.
        recordStream.truncate(2);
        int type = recordStream.readInt();
        if(type == 2){
            if(pos == 0){
                ints = new int[]{16384,(codes.length - 2) / 2,24576,32768};
            }else{
                ints = new int[pos];
                for(int i = 0; i < pos; i++){
                    ints[i] = recordStream.readInt();
                }
            }
        }else if(type == 4||type==8){
            if(pos == 0){
                currentShape.getShape().setAttribute(2,"true");
            }
            ints = new int[]{16384,(codes.length - 2) / 2,24576,32768};
        }
        // For type values other than 2, 4 and 8, null is returned even though the count and type
        // were read.
        return ints;
    }

    /**
     * Builds currentShape from recordAttrs, which may be rewritten on the way. It returns true
     * only for locked objects whose content is fixed here. Any failure falls back to a plain 1/1
     * shape and returns false.
     */
    private boolean createObject(boolean reEdit,int dataid){
        try{
            if(mode==3&&!reEdit){
                int cName = findValueRecord(dataid);
                if((cName!=-1&&recordAttrs[1]!=75)
                        ||(recordAttrs[1]==75&&cName==22)
                        ||cName==5||cName==11){
                    if(recordAttrs[1]!=201&&recordAttrs[0]!=2){
                        if(cName==1||cName==2||cName==3||cName==4||cName==6){
                            recordAttrs[0] = 7;
                            currentShape = new ShapeObject(context,recordAttrs[0],
                                    recordAttrs[1],null,null);
                            currentShape.setLocked(true);
                            if(recordAttrs[1]==100){
                                currentShape.getShape().attachSheet(context);
                            }
                            return true;
                        }else if(cName==13||cName==14||cName==15||cName==16
                                ||cName==17||cName==18){
                            recordAttrs[0] = 7;
                            currentShape = new ShapeObject(context,new TextObject(context,10),
                                    recordAttrs[1],null,null);
                            currentShape.setType(recordAttrs[0]);
                            currentShape.setTextEnabled(false);
                            if(recordAttrs[1]==100){
                                currentShape.getShape().attachSheet(context);
                            }
                            return false;
                        }else if(cName==7||cName==8||cName==9||cName==10||cName==12){
                            recordAttrs[0] = 7;
                            currentShape = new ShapeObject(context,new TextObject(context,14),
                                    recordAttrs[1],null,null);
                            currentShape.setType(recordAttrs[0]);
                            currentShape.setTextEnabled(false);
                            if(recordAttrs[1]==100){
                                currentShape.getShape().attachSheet(context);
                            }
                            return false;
                        }else if(cName==5||cName==11){
                            SlideObject slide = new SlideObject();
                            slide.setSheet(context);
                            recordAttrs[1] = 1;
                            // Value 5, or zoom 3, gives a locked slide shape with content kind 4;
                            // otherwise the slide shape is left unlocked.
                            if(cName!=5&&pageModel.getZoom()!=3){
                                currentShape = new ShapeObject(context,slide,recordAttrs[1],null,null);
                                currentShape.setTextEnabled(false);
                                if(recordAttrs[1]==100){
                                    currentShape.getShape().attachSheet(context);
                                }
                                return false;
                            }else {
                                currentShape = new ShapeObject(context,slide,recordAttrs[1],null,null);
                                currentShape.setLocked(true);
                                currentShape.setContentKind(4);
                                if(recordAttrs[1]==100){
                                    currentShape.getShape().attachSheet(context);
                                }
                                return true;
                            }
                        }else if(cName==20||cName==21||cName==22||cName==24){
                            if(cName==20){
                                recordAttrs[0] = 14;
                            }else if(cName==21){
                                recordAttrs[0] = 13;
                            }else if(cName==22){
                                recordAttrs[0] = 0;
                            }else if(cName==24){
                                recordAttrs[0] = 6;
                            }
                        }
                    }
                }
            }
            if(recordAttrs[0]==2){
                // For kind 2, the text art type is recordAttrs[1] minus 135, with four values
                // mapped explicitly; for example, 140 gives 5.
                int type = recordAttrs[1] - 135;
                if(recordAttrs[1]==154){
                    type = 39;
                }else if(recordAttrs[1]==155){
                    type = 40;
                }else if(recordAttrs[1]==174){
                    type = 19;
                }else if(recordAttrs[1]==175){
                    type = 20;
                }
                currentShape = new ShapeObject(context,recordAttrs[0],new TextArtShape(null,context,type),
                        null,null);
            }else if(recordAttrs[0]==7){
                int ot = 12;
                if(mode == 3){
                    ot = 14;
                }else if(mode != 1){
                    ot = 13;
                }
                currentShape = new ShapeObject(context,new TextObject(context,ot),recordAttrs[1],
                        null,null);
                currentShape.setType(recordAttrs[0]);
            }else{
                // Kind 17 with value 100 is rewritten to 75 before construction, so it skips the
                // sheet attachment.
                if(recordAttrs[1]==100&&recordAttrs[0]==17){
                    recordAttrs[1] = 75;
                }
                currentShape = new ShapeObject(context,recordAttrs[0],recordAttrs[1],null,null);
                if(recordAttrs[1]==100){
                    currentShape.getShape().attachSheet(context);
                }
            }
        }catch(Exception e){
            ShapeUtil.logException(e);
            currentShape = new ShapeObject(context,1,1,null,null);
        }
        return false;
    }

    /**
     * Returns the entry for the next anchor when id has reached it, and moves counter forward by
     * one. Otherwise it returns -1. Ids are expected to arrive in ascending anchor order.
     */
    private int readNextEntry(int id){
        int startId = -1;
        if(anchorMap!=null&&anchorMap.size()>0){
            startId = anchorMap.at(counter);
            if(id>=startId){
                counter++;
                return (Integer)context2.get(startId);
            }
        }
        return -1;
    }

    // Maps a record id, together with its sub-type, to a category number.
    private static int categoryOf(int id,int formula){
        switch(id){
            case 1:
            case 2:
                return 2;
            case 3:
                return 1;
            case 5:
            case 42:
                return 3;
            case 10:
                return 1;
            case 12:
                return 3;
            case 13:
            case 14:
            case 17:
            case 18:
                return 2;
            case 15:
            case 16:
                return 1;
            case 19:
            case 49:
                if(formula == 1){
                    return 2;
                }else if(formula == 7){
                    return 5;
                }else if(formula == 8){
                    return 6;
                }else{
                    return 4;
                }
            default:
                // Ids not listed use only the sub-type: 0 maps to 1, 1 maps to 2, and any other
                // value maps to 4.
                if(formula==0){
                    return 1;
                }else if(formula==1){
                    return 2;
                }else {
                    return 4;
                }
        }
    }

}
