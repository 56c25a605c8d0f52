/*
 * Turns one picture source into a binary picture record: a 44-byte file header, a 24- or 25-byte
 * info header, an optional 34-byte data block, and then the picture bytes. The source can be a
 * file path, a rendered editable object, a numbered tile pattern or a picture object. A caller
 * starts with loadSource or loadResource. These fix mode, filePath and fileSize through
 * resolveSource and prepareSource, then call initFormat, which detects the format, may measure and
 * compress the data, builds both headers and hands the record to emitData or finishOutput.
 * writeTo, writeWithHeader and exportFiles then stream the stored headers and the picture bytes.
 * Each step rewrites the shared fields mode, format, fileSize, filePath and dataBytes, so the
 * steps only give correct output in this order.
 */
package emo.fc.convert;

import emo.fc.util.ExceptionLogger;

import com.android.a.a.x;
import emo.chart.attr.ChartObject;
import emo.commonkit.FileFormatUtil;
import emo.commonkit.ImageFileHelper;
import emo.commonkit.ZlibFileCodec;
import emo.commonkit.image.IMetedata;
import emo.commonkit.image.ImageKit;
import emo.commonkit.image.ImageToFile;
import emo.commonkit.image.PictureService;
import emo.commonkit.image.PictureUtil;
import emo.commonkit.media.MediaObject;
import emo.doors.codec.Delimiters;
import app.doors.ImagePictureObject;
import emo.style.PictureObject;
import emo.fc.d.writer.DocumentWriter;
import emo.fc.d.writer.RecordWriter;
import emo.fc.para.FileUtil2;
import emo.i.build.DataStream;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import app.shape.edit.LayoutHelper;
import app.shape.edit.ObjectRotator;
import emo.ebeans.ThemeColors;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;

/**
 * Holds the encoding state of one picture at a time; exportFiles reuses a single instance for many
 * files by overwriting filePath, format and the headers on each round.
 */
public class PictureWriter {

    /** 缓存使用的空间 */
    private SoundExContext cache;
    /** 当前副本文件名称 */
    private String filePath;
    /** 文件头 */
    private byte[] header;
    /** 信息头 */
    private byte[] infoHeader;

    /**
     * Optional 34-byte block built by buildHeader. It holds the original or zero length at 0, two
     * fixed words at 12 and 16, scaled width and height at 20 and 24, the stored length at 28 and
     * marker bytes at 32 and 33. While it is null, the header sizes leave it out.
     */
    private byte[] dataBytes;
    /** 图片数据来源，可为路径，或对象 */
    private Object source;
    /** 标识数组 */
    private int[] idParts;
    /** 当前的拷贝类型 */
    private int mode = -1;
    /** 如果从源文件拷贝，则为文件长度 */
    private long fileSize;
    /**
     * Target kind set by loadSource or loadResource: 1 and 2 send records to the cache entries, 3
     * to the owner's object list, and 1 or 102 also put the data length into the file header; -1
     * until a load call.
     */
    private byte sourceType = -1;

    /** 图案资源的索引 */
    private int resourceIndex;
    /**
     * Format code: default 1, replaced in initFormat by ImageFileHelper.detectImageType and then
     * adjusted there; 2, 3 and 4 give 24-byte info headers, all others 25.
     */
    private byte format = 1;
    
    /**
     * Set by measureSize; -1 makes buildHeader write fixed default values instead of scaled sizes.
     */
    private double width = -1, height = -1;

    /**
     * Used only for sourceType 3: finishOutput reads its frame and emitData appends to its object
     * list, so setOwner must come before such a load.
     */
    private DocumentWriter owner;

    /**
     * Whether emitData keeps the record it builds; copied from the last load call and forced to
     * false by exportFiles.
     */
    private boolean cached;
    
    /** 是否需要预先计算图片尺寸并生成数据头 */
    private boolean preloadSize = true;

    /**
     * A null context is accepted, but loadSource and loadResource read this.cache whenever caching
     * is on for types 1 to 3, so those calls then need cache set to false.
     */
    public PictureWriter(SoundExContext cache1) {
        if (cache1 != null) {
            this.cache = cache1;
            cache.setDataSize(-1);
        }
    }

    /**
     * 将对象渲染为图片
     *
     * @param obj
     * @return
     */
    public static com.android.a.a.x renderImage(EditableObject obj) {
        // Renders obj for export. Group-like objects (category 2 or drawn shapes) are tried with
        // renderGroup first. Categories 4, 5 and 7 are always re-rendered with the angle cleared,
        // and any earlier result is dropped.
        int type = obj.getType();
        int stype = ShapeUtil.getShapeCategory(obj);
        com.android.a.a.x image = null;
        //组合图渲染
        if (stype == 2 || ShapeUtil.isDrawnShape(obj)) {
            image = LayoutHelper.renderGroup(obj);
        }

        if (stype != 4 && stype != 5 && stype != 7) {
            if (image == null) {
                Vector<EditableObject> temp = null;
                SolidObjectEditor ed = null;
                boolean isEdit = false;
                EditableObject[] objs = null;
                ChartObject chart = null;
                int selItem = -1;
                //设置图表选中状态为false
                if (type == 3) {
                    isEdit = obj.isEditing();
                    ed = obj.getContent();
                    if (ed != null && ed.getContentType() == 3) {
                        chart = (ChartObject) ed;
                        if (isEdit) {
                            chart.setEditing(false);
                            selItem = chart.getChart().getSelectItem();
                            chart.getChart().setSelectedItem(-1);
                        }
                        objs = chart.getShapeModel().getCurrentObjects();
                    }
                    //将宏控件的焦点设置为false
                    if (objs != null) {
                        for (int i = 0, len = objs.length; i < len; i++) {
                            if (objs[i].isFocused()) {
                                objs[i].setFocused(null, false);
                                if (temp == null) {
                                    temp = new Vector<EditableObject>();
                                }
                                temp.add(objs[i]);
                            }
                        }
                    }
                }
                // Rendering must sit between the state changes above and their undoing below, or
                // the image would capture selection and focus marks.
                image = LayoutHelper.renderObject(obj, true);
                if (temp != null) {
                    int size = temp.size();
                    for (int i = 0; i < size; i++) {
                        temp.get(i).setFocused(null, true);
                    }
                }
                //设置图表选中状态为true
                if (type == 3) {
                    if (isEdit && chart != null) {
                        chart.setEditing(true);
                        chart.getChart().setSelectedItem(selItem);
                    }
                }
            }
        } else {
            // Keeps the angle so it can be put back after rendering at angle 0.
            float af = obj.getRotationAngle();
            obj.setAngle(0.0F);
            boolean isFilp = obj.getFlipData() != null;
            if (isFilp) {
                ObjectRotator.flipGroup(obj, true);
                // With exactly one of the two flips set, rotation becomes getAngle() minus 360,
                // otherwise its negation. For example, a value of 30 gives -330 for a single flip
                // and -30 for both or neither.
                if (obj.isFlipH() ^ obj.isFlipV()) {//左右,上下翻转
                    obj.setRotation(obj.getAngle() - 360.0F);
                } else {
                    obj.setRotation(0.0F - obj.getAngle());
                }
            }
            image = LayoutHelper.renderObject(obj, true);
            // Puts the saved angle back and calls flipGroup with false to reverse the earlier true
            // call.
            obj.setAngle(af);
            if (isFilp) {
                ObjectRotator.flipGroup(obj, false);
            }
        }
        return image;
    }

    /**
     * 将图片生成文件
     *
     * @param image
     * @return
     */
    private String saveImage(com.android.a.a.x image, String file) {
        // A null image writes nothing but still returns the path, so the caller's filePath can
        // name a file that does not exist; emitData and writeWithHeader check existence before
        // reading.
        if (image == null) {
            return file;
        }
        ImageToFile.imageToFile(image, file, 3);
        return file;
    }

    /**
     * 准备图片源
     *
     * @param obj
     * @param source
     * @param type
     */
    private void prepareSource(EditableObject obj, Object source, int type) {
        // Sets mode, filePath, fileSize and possibly source for a PictureObject (type 4) or an
        // ImagePictureObject (type 5). A positive size lets stored picture bytes be used;
        // otherwise mode falls back to 1 with fileSize 0 and a file path, which for a type 4
        // object is a freshly rendered PNG. initFormat later re-reads the length of mode 1 files.
        String fileName = null, file = null;
        //如果是编辑图片，可以取当前图片编辑值
        if (type == 4 && source != null) {
            // PictureObject sizes use variant 0 and ImagePictureObject sizes variant 3; the same
            // codes return in getImagePath and readImageData.
            PictureObject pic = (PictureObject) source;
            fileSize = ImageFileHelper.getImageSize(pic, 0);
            file = pic.getFilePath();
            IMetedata md = PictureUtil.getPictureService().getMetedata(file);
            if (md != null) {
                // Only the first suffix from the metadata is checked; a suffix outside the
                // accepted list, with a decoded image present, is rewritten to a new file whose
                // length replaces fileSize.
                String fag = md.getSuffix()[0].toLowerCase();
                //不识别的格式，采用默认形状为新的格式
                boolean notSuppose = !("png".equals(fag) || "jpg".equals(fag)
                        || "jpeg".equals(fag) || "bmp".equals(fag) || "".equals(fag)
                        || "".equals(fag) || "gif".equals(fag) || "".equals(fag));
                if (notSuppose && pic.getImage() != null) {
                    file = ImageToFile.imageToFile(pic.getImage(), 3);
                    File tf = new File(file);
                    fileSize = tf.length();
                }
            }
            //文本框或自选图形
            if (ShapeUtil.isDrawnShape(obj)) {
                fileSize = 0;
            }
            // sourceType is already set by the load call; 102 with a flipped object swaps in a
            // flipped copy of the picture from ImageKit.
            if (sourceType == 102 && obj != null) {
                boolean flipH = obj.isFlipH();
                boolean flipV = obj.isFlipV();
                if (flipH || flipV) {
                    file = ImageKit.getFlipSrcImage(file, pic.getImage(), flipH, flipV);
                }
            }
        }//编辑图片处理
        else if (type == 5 && source != null) {
            ImagePictureObject ipo = (ImagePictureObject) source;
            fileSize = ImageFileHelper.getImageSize(ipo, 3);
            // Only this type 5 branch sets fileName, so type 4 always reaches the no-name branch
            // below and ends in mode 1 with fileSize 0.
            fileName = ipo.getSecondaryLabel();
            file = ipo.getPath();
        }
        if (fileSize > 0) {
            if (fileName != null) {
                // A label containing Delimiters.SEPARATOR switches to the path from
                // ImageFileHelper.getImagePath, read as a plain file in mode 1.
                int index = fileName.indexOf(Delimiters.SEPARATOR);
                if (index != -1) {
                    mode = 1;
                    this.filePath = ImageFileHelper.getImagePath(source, type == 4 ? 0 : 3);
                    fileSize = 0;
                } else {
                    this.filePath = file;
                    String lower = fileName.toLowerCase();
                    // For labels matching the listed suffixes, the stored path decides: with a
                    // separator the object stays the source and mode keeps the object type,
                    // otherwise the file is used directly in mode 1.
                    if (lower.endsWith("")
                            || lower.endsWith("")
                            || lower.endsWith("")
                            || lower.endsWith("")
                            || lower.endsWith(".pict")
                            || lower.endsWith(".picz")
                            || lower.endsWith("")
                            || lower.endsWith("")) {
                        if (file.indexOf(Delimiters.SEPARATOR) != -1) {
                            filePath = fileName.substring(0, fileName.length() - 1).concat("");
                            this.source = source;
                            mode = type;
                        } else {
                            this.filePath = file;
                            mode = 1;
                            fileSize = 0;
                        }
                    } else {
                        // Other labels keep the object as the source, so emitData and
                        // writeWithHeader take bytes through ImageFileHelper; filePath then holds
                        // only the label.
                        this.source = source;
                        mode = type;
                        this.filePath = fileName;
                    }
                }

            } else {
                this.filePath = file;
                mode = 1;
                fileSize = 0;
            }
            // Type 4 BMP files are checked for headers that need a PNG replacement.
            if (type == 4 && source != null) {
                file = filePath;
                if (file != null && file.toLowerCase().endsWith(".bmp")) {
                    convertBmpIfNeeded(source);
                }
            }
        } else {
            fileSize = 0;
            mode = 1;
            if (type == 4 && obj != null) {
                String f3 = FileUtil2.createTempPathInFcDir(".png");
                com.android.a.a.x image = null;
                // Drawn shapes go through renderImage for group and rotation handling; other
                // objects are rendered directly.
                if (!ShapeUtil.isDrawnShape(obj)) {
                    image = LayoutHelper.renderObject(obj, true);
                } else {
                    image = renderImage(obj);
                }
                this.filePath = saveImage(image, f3);
            } else {
                this.filePath = file;
            }
        }
    }

    /**
     * 将源数据写入输出流
     *
     * @param out
     * @param file
     */
    private void writeSourceTo(DataStream out, String file) {
        // Copies the stream of file to out, using readVersion as the byte count, and returns
        // without writing if the storage cannot be opened. For format 7 with a positive size,
        // truncate(14) comes first and 14 fewer bytes are copied, matching the 14 that initFormat
        // takes off fileSize.
        DataStream in = FileUtil2.openStorage(file, "", false);
        if (in == null) {
            return;
        }
        boolean b3 = format == 7 && this.fileSize > 0 && filePath != null;
        if (b3) {
            in.truncate(14);
            FileFormatUtil.transferBytes(in, out, in.readVersion() - 14);
        } else {
            FileFormatUtil.transferBytes(in, out, in.readVersion());
        }
        // mark() is called once the copy is finished; convertBmpIfNeeded and buildHeader end their
        // streams the same way.
        in.mark();
    }

    /**
     * 写字节到文件, 参数 int length 表示字节的长度, 可以根据这个长度来创建字节数组
     *
     * @param file
     * @param in
     * @param length
     * @throws IOException
     */
    private void writeDeflated(File file, DataStream in, int length) throws IOException {
        // Reads exactly length bytes in chunks of at most 2048 and writes them deflate-compressed
        // to file; for example, length 5000 gives reads of 2048, 2048 and 904. A length of 0 or
        // less writes an empty compressed stream.
        FileOutputStream out = new FileOutputStream(file);
        DeflaterOutputStream result = new DeflaterOutputStream(out);
        int count = length;
        byte[] buffer = new byte[2048];
        while (count > 0) {
            int size = count - 2048 > 0 ? 2048 : count;
            in.readBytes(buffer, 0, size);
            result.write(buffer, 0, size);
            count -= size;
        }
        // Closing the deflater writes its last compressed block and also closes out.
        result.close();
        out.close();
    }

    /**
     * 检查BMP图片，必要时转换为PNG图片
     *
     * @param src
     */
    private void convertBmpIfNeeded(Object src) {
        //在写入文件前，先解析出数据的长度
        DataStream in = null;
        // Reads the BMP headers at filePath and may replace filePath with a PNG of the decoded
        // image, updating fileSize. That happens when the pixel data size exceeds the stream
        // length plus 14, or when the listed header fields match the all-zero 32-bit case. Errors
        // are logged and the file is kept.
        try {
            in = FileUtil2.openStorage(filePath, "", false);
            // Skips to offset 10, reads the value kept as totalSize, then the info header size;
            // only an info header size of 40 is examined further.
            in.truncate(10);
            int totalSize = (int) in.readLong();
            long infoHeaderSize = in.readLong();
            if (infoHeaderSize == 40) {
                in.truncate(8);
                short biPlanes = in.readShort();
                short biBitCount = in.readShort();
                long compression = in.readLong();//压缩方式
                long imageDataSize = in.readLong();
                // totalSize minus 14 and minus the info header size gives biClrUsed, and a quarter
                // of that gives cui; for example, a value of 54 gives 54 - 14 - 40 = 0, so cui is
                // 0.
                totalSize -= 14;
                //判断一下数据长度是否不对
                if (imageDataSize > in.readVersion() + 14) {
                    filePath = saveImage(((PictureObject) src).getImage(), FileUtil2.createTempPathInFcDir(".png"));
                    File tempFile = new File(filePath);
                    fileSize = tempFile.length();
                }
                // Both checks can fire; the second one then writes another PNG and its path and
                // length win.
                int rgb = in.readUnsignedByte();
                int palette = in.readUnsignedByte();
                long biClrUsed = totalSize - infoHeaderSize;
                int imageCount = (int) in.readLong();
                long biClrImportant = in.readLong();
                int cui = (int) (biClrUsed / 4);
                if (compression == 0 || compression == 1
                        || compression == 2 || compression == 4
                        || compression == 5) {
                    if (cui == 0 && imageCount == 0 && biBitCount == 32 && biPlanes == 1
                            && rgb == 0 && palette == 0 && biClrImportant == 0) {
                        filePath = saveImage(((PictureObject) src).getImage(), FileUtil2.createTempPathInFcDir(".png"));
                        File tempFile = new File(filePath);
                        fileSize = tempFile.length();
                    }
                }
            }
        } catch (Exception e) {
            ExceptionLogger.log(e);
        } finally {
            if (in != null) {
                in.mark();
            }
        }
    }

    private void resolveSource(Object obj, boolean cache) {
        // Turns obj into a filePath according to mode. -1 inspects an editable object, 1 takes a
        // path, 2 builds a texture path, 3 loads a numbered pattern, and 4 or 5 hand a picture
        // object to prepareSource. Other modes change nothing.
        String file = null;
        switch (mode) {
            case -1:
                EditableObject oj = (EditableObject) obj;
                int type = oj.getType();
                //处理图标图片与自选图形图片
                if (type == 0 || type == 17) {
                    prepareSource(oj, oj.getContent(), 4);
                } else if (type == 5 || type == 6 || type == 12) {
                    MediaObject mediaObject = (MediaObject) oj.getContent();
                    if (mediaObject != null) {
                        filePath = mediaObject.getFilePath();
                        if (filePath != null && new File(filePath).exists()) {
                            mode = 1;
                        }
                    }
                }
                // If neither branch fixed the mode, the object is rendered to a PNG instead; type
                // 1001 takes its temp path from FileFormatUtil rather than the fc temp directory.
                if (mode != -1) {
                    break;
                }
                //将绘制图形转换成图片
                type = oj.getType();
                String f2 = type == 1001 ? FileFormatUtil.newTempPath(".png") : FileUtil2.createTempPathInFcDir(".png");
                file = saveImage(renderImage(oj), f2);
                filePath = file;
                mode = 1;
                break;
            case 1:
                filePath = (String) obj;
                mode = 1;
                break;
            case 2:
                mode = 1;
                // Mode 2 becomes mode 1 with a path in the temp directory; for example, obj 7
                // gives the temp directory followed by FILL_TEXTURE_7.png.
                filePath = FileUtil2.getTempDir().concat("FILL_TEXTURE_").concat(String.valueOf(obj)).concat(".png");
                break;
            case 3:
                // loadResource does its own cache check and calls initFormat itself.
                loadResource(((Integer) obj).intValue(), sourceType, cache);
                break;
            case 4://编辑区图形对象
            case 5://图片对象
                prepareSource(null, obj, mode);
                break;
        }
    }

    /**
     * 生成数据头，需要时将图片数据压缩到临时文件
     */
    private void buildHeader(boolean own) {
        // Fills the 34-byte dataBytes block. With own true, the first field is 0 and the file is
        // used as it is. Otherwise the first fileSize bytes of filePath are compressed to a temp
        // file, filePath is pointed at it, and fileSize becomes the compressed length, while
        // offset 0 keeps the uncompressed size.
        boolean tag = false;
        dataBytes = new byte[34];
        if (own) {
            tag = true;
            writeInt(this.dataBytes, 0, 0);
        } else {
            writeInt(this.dataBytes, 0, (int) fileSize);
        }
        if (!own) {
            String tempFile = FileUtil2.createTempPathInFcDir("");
            File out = new File(tempFile);
            DataStream in = null;
            boolean success = true;
            try {
                in = FileUtil2.openStorage(filePath, "", false);
                //带有该标记的文件跳过前22个字节
                if (format == 3 && in.readUnsignedByte() == 0x9AC6CDD7) {
                    in.setFlags(22);
                    fileSize = fileSize - 22;
                } else {
                    in.setFlags(0);
                }
                writeDeflated(out, in, (int) fileSize);
                filePath = tempFile;
                in.mark();
            } catch (Exception e) {
                success = false;
            }
            if (success) {
                fileSize = out.length();
            }
            tag = success;
        }
        writeInt(this.dataBytes, 12, 0x00000201);
        writeInt(this.dataBytes, 16, 0x00000119);

        // Sizes are scaled by a fixed factor and truncated to int; for example, width 100 gives
        // 950712.
        if (width != -1) {
            double val = width * 9507.1259765625;
            writeInt(this.dataBytes, 20, (int) val);
        } else {
            writeInt(this.dataBytes, 20, 0x004a6b63);
        }

        if (height != -1) {
            double vl = height * 9507.1259765625;
            writeInt(this.dataBytes, 24, (int) vl);
        } else {
            writeInt(this.dataBytes, 24, 0x0028c38e);
        }
        // Offset 28 holds the length actually stored, which after compression differs from the
        // value at offset 0.
        writeInt(this.dataBytes, 28, (int) fileSize);
        // Byte 32 is 0xFE only when compression was attempted and failed; byte 33 is always 0xFE.
        if (!tag) {
            this.dataBytes[32] = (byte) 0xFE;
        }
        this.dataBytes[33] = (byte) 0xFE;
    }

    /**
     * 按小字节序写整数
     *
     * @param bytes
     * @param offset
     * @param x
     */
    public static void writeInt(byte[] bytes, int offset, int x) {
        // Writes x little-endian into four bytes, for example 0x00000201 as 01 02 00 00; the array
        // needs room up to offset+3.
        bytes[offset] = (byte) ((x >>> 0) & 0xff);
        bytes[offset + 1] = (byte) ((x >>> 8) & 0xff);
        bytes[offset + 2] = (byte) ((x >>> 16) & 0xff);
        bytes[offset + 3] = (byte) ((x >>> 24) & 0xff);
    }

    private void emitData(DataStream out) throws IOException {
        // Builds a three-slot record: slot 0 header bytes or embedded picture bytes, slot 1 a path
        // or source object to read later, and slot 2 how to read it. The codes are -1 for none, 0
        // for a file, 1 for a PictureObject and 2 for an ImagePictureObject. length totals every
        // byte the record stands for.
        Object[] record = new Object[3];
        int length = 0;
        record[2] = -1;
        int dataSize = 0;
        // 非平铺
        if (mode != 3) {
            dataSize = infoHeader.length;
            record[0] = infoHeader;
        }
        length += dataSize;
        // With a data block, slot 0 becomes the info header followed by the block, adding 34 to
        // length.
        if (dataBytes != null) {
            byte[] tempData = new byte[infoHeader.length + dataBytes.length];
            System.arraycopy(infoHeader, 0, tempData, 0, infoHeader.length);
            System.arraycopy(dataBytes, 0, tempData, infoHeader.length, dataBytes.length);
            record[0] = tempData;
            length += dataBytes.length;
        }
        // 外部文件
        if (FileFormatUtil.isExistingFile(filePath)) {
            int filehedad = 0;
            boolean b3 = format == 7 && fileSize > 0 && filePath != null;
            // Format 7 files are embedded in slot 0 without their first 14 bytes; for example, a
            // 1078-byte file adds 1064 bytes after the info header.
            if (b3) {
                File file = new File(filePath);
                filehedad = (int) file.length();
                byte[] tempData = new byte[infoHeader.length + filehedad - 14];
                System.arraycopy(infoHeader, 0, tempData, 0, infoHeader.length);
                FileInputStream indata = new FileInputStream(filePath);
                indata.skip(14);
                indata.read(tempData, infoHeader.length, filehedad - 14);
                indata.close();
                record[0] = tempData;
                record[1] = null;
                length += filehedad - 14;
            } else {
                // Other existing files are referenced by path with code 0 and counted by their
                // full length.
                record[1] = filePath;
                record[2] = 0;
                File file = new File(filePath);
                length += filehedad = (int) file.length();
            }
        } else if (mode == 2) {
            // Mode 2 copies a class-path resource into a new temp file and references that file,
            // counting the bytes as they are copied.
            String iks = FileUtil2.createTempPathInFcDir(".abs");
            record[1] = iks;
            record[2] = 0;

            FileOutputStream ox = new FileOutputStream(iks);
            InputStream input = getClass().getResourceAsStream(filePath);
            byte[] buffer = new byte[4096];
            int bytesRead = 0;
            while ((bytesRead = input.read(buffer)) != -1) {
                ox.write(buffer, 0, bytesRead);
                length += bytesRead;
            }
            ox.close();
        } else if (mode == 3) {
            // Patterns carry their bytes from PatternTables directly in slot 0.
            byte[] patternBytes = PatternTables.buildRecord(resourceIndex);
            record[0] = patternBytes;
            record[1] = null;
            length += patternBytes.length;
        } else if (mode == 4 || mode == 5) {
            if (mode == 4) {
                record[1] = source;
                record[2] = 1;
                length += ImageFileHelper.getImageSize(source, 0);
            } else if (mode == 5) {
                record[1] = source;
                record[2] = 2;
                length += ImageFileHelper.getImageSize(source, 3);
            }
        }
        // Only cached records are kept: sourceType 3 adds them to the owner's list and sets out's
        // capacity, and types 1 and 2 add them to the cache entries. out is touched only for type
        // 3, which is why initFormat can pass null.
        if (cached && sourceType == 3) {
            owner.getObjectList().add(record);
            out.setCapacity(length);
        } else if (cached) {
            if ((sourceType == 1) || sourceType == 2) {
                cache.getEntries().add(record);
            }
        }
    }

    /**
     * 确定图片格式并生成文件头与信息头
     */
    private void initFormat(Object obj) {
        // Corrects fileSize, detects the format from filePath and builds the data block when sizes
        // are preloaded. It then builds both headers and, for source types 1 to 3, emits the
        // record. Sources that are neither existing files nor modes 2 to 5 keep the previous
        // format.
        if (FileFormatUtil.isExistingFile(filePath) || mode == 4 || mode == 5) {
            //处理内联文件,注意fileSize的纠正
            if (mode == 1) {
                File file = new File(filePath);
                fileSize = file.length();
            }
            String lower = null;
            switch (mode) {
                // Object sources read their path back from the object, since prepareSource may
                // have left only a label in filePath.
                case 4:
                    if (source != null) {
                        filePath = ((PictureObject) source).getFilePath();
                    } else {
                        filePath = null;
                    }
                    lower = filePath;
                    break;
                case 5:
                    if (source != null) {
                        filePath = ((ImagePictureObject) source).getPath();
                    } else {
                        filePath = null;
                    }
                    lower = filePath;
                    break;
                default:
                    lower = filePath.toLowerCase();
                    break;
            }

            // The detected code is stored in format and then adjusted: 8 and 32 become 6, and all
            // other codes are kept.
            switch (format = ImageFileHelper.detectImageType(filePath)) {
                case 2:
                    if (preloadSize) {
                        measureSize(obj);
                        // Formats 2 and 3 compress the file unless the suffix test on lower says
                        // otherwise; format 4 always keeps its data uncompressed.
                        buildHeader(lower.endsWith(""));
                    }
                    break;
                case 3:
                    if (preloadSize) {
                        measureSize(obj);
                        buildHeader(lower.endsWith(""));
                    }
                    break;
                case 4:
                    format = (byte) 4;
                    if (preloadSize) {
                        measureSize(obj);
                        buildHeader(true);
                    }
                    break;
                case 7:
                    format = 7;
                    // Takes off the 14 bytes that writeSourceTo and emitData skip for format 7.
                    fileSize -= 14;
                    break;
                case 8:
                    // Format 8 is decoded and saved again as a PNG temp file, whose length becomes
                    // fileSize and whose format is recorded as 6.
                    if (mode == 4) {
                        filePath = ImageFileHelper.getImagePath(source, 0);
                    } else if (mode == 5) {
                        filePath = ImageFileHelper.getImagePath(source, 3);
                    }
                    com.android.a.a.x temp = ImageKit.getImage(filePath, false, null, false);
                    filePath = saveImage(temp, FileUtil2.createTempPathInFcDir(".png"));
                    File tempFile = new File(filePath);
                    fileSize = tempFile.length();
                    format = 6;
                    break;
                case 32:
                    format = 6;
                    break;
            }
        } else if (mode == 2) {
            // The size of a mode 2 resource comes from the file if the URL path is a real file,
            // otherwise from skipping through its stream; errors are ignored and leave fileSize
            // unchanged.
            format = 5;
            try {
                URL img = getClass().getResource(filePath);
                String str = img.getPath();
                if (FileFormatUtil.isExistingFile(str)) {
                    File temp = new File(img.getPath());
                    fileSize = temp.length();
                } else {
                    InputStream input = img.openStream();
                    fileSize = input.skip(Long.MAX_VALUE);
                }
            } catch (Exception e) {
            }
        } else if (mode == 3) {
            // Patterns use format 7 with a fixed size of 80, and an index outside 0 to 47 falls
            // back to 0 before PatternTables is indexed.
            format = 7;
            fileSize = 80;
            if (resourceIndex < 0 || resourceIndex > 47) {
                resourceIndex = 0;
            }
        }
        // The file header must come first because buildInfoHeader copies the idParts created
        // there.
        buildFileHeader();
        buildInfoHeader();
        // Type 3 writes into the owner's frame and its errors are dropped without logging; types 1
        // and 2 only record the data.
        if (sourceType == 3) {
            try {
                finishOutput();
            } catch (Exception e) {
            }
        } else if (sourceType == 1 || sourceType == 2) {
            try {
                emitData(null);
            } catch (Exception e) {
                ExceptionLogger.log(e);
            }
        }
    }

    /**
     * 按小字节序写短整数
     *
     * @param bytes
     * @param offset
     * @param x
     */
    private void writeShort(byte[] bytes, int offset, int x) {
        // Writes the low 16 bits of x little-endian and drops higher bits; for example, 0x0000f007
        // becomes 07 F0.
        bytes[offset] = (byte) ((x >>> 0) & 0xff);
        bytes[offset + 1] = (byte) ((x >>> 8) & 0xff);
    }

    /**
     * 生成文件头
     */
    private void buildFileHeader() {
        // Builds the 44-byte file header: a tag at 0 whose first short grows by 0x10 per format
        // step, a length at 4, format bytes at 8 and 9, the id at 10 to 25, and the record size at
        // 28. It also puts a 1 at 32, and finishOutput fills the count at 36. For example, format
        // 6 gives 0x0002 + 0x60 = 0x62.
        this.header = new byte[44];
        writeShort(this.header, 0, 0x0002 + format * 0x0010);
        writeShort(this.header, 2, 0x0000f007);
        long size = 0;
        if (format == 2 || format == 3 || format == 4) {
            size = 24;
        } else {
            size = 25;
        }
        // Only types 102 and 1 count the data here: data plus info header plus 36. For example,
        // fileSize 1000 with no data block and format 6 gives 1000 + 25 + 36 = 1061; other types
        // store just 36.
        if (sourceType == 102 || sourceType == 1) {
            int outSize = (int) (dataBytes != null ? fileSize + dataBytes.length + size : fileSize
                    + size);
            writeInt(this.header, 4, (int) outSize + 12 + 24);
        } else {
            writeInt(this.header, 4, 12 + 24);
        }
        // Format 4 is written as 3 at byte 8, and formats 2 and 3 as 4 at byte 9.
        if (this.format == 4) {
            this.header[8] = 3;
        } else {
            this.header[8] = format;
        }
        if (format == 2 || format == 3) {
            this.header[9] = 4;
        } else {
            this.header[9] = format;
        }
        this.idParts = new int[4];
        // idParts mixes the current time and a random id, each split into two overlapping ints by
        // an 8-bit shift; type 1 leaves them out of the file header.
        long id = System.currentTimeMillis();
        this.idParts[0] = (int) id;
        this.idParts[1] = (int) (id >> 8);
        id = FileUtil2.randomId();
        this.idParts[2] = (int) id;
        this.idParts[3] = (int) (id >> 8);
        if (sourceType != 1) {
            writeInt(this.header, 10, this.idParts[0]);
            writeInt(this.header, 14, this.idParts[1]);
            writeInt(this.header, 18, this.idParts[2]);
            writeInt(this.header, 22, this.idParts[3]);

        }
        if (dataBytes != null) {
            writeInt(this.header, 28, (int) (fileSize + size + dataBytes.length));
        } else {
            writeInt(this.header, 28, (int) (fileSize + size));
        }
        writeInt(this.header, 32, 1);
        // For format 7 one branch sets byte 26 to 0xFF; the other copies 17 bytes of the pattern's
        // tile data over offsets 10 to 26, replacing the id written above.
        if (format == 7) {
            if (!"".equalsIgnoreCase(filePath)) {
                this.header[26] = (byte) 0xFF;
            } else {
                byte[] temp = PatternTables.tileData[resourceIndex];
                System.arraycopy(temp, 0, this.header, 10, 17);
            }
        }
    }

    private void measureSize(Object obj) {
        // Sets width and height, first from the metadata of filePath when its picture type is 11.
        // Otherwise they come from an image's own size, a PictureObject's picture size, or, for
        // other editable objects, the same metadata check. Any other case leaves the earlier
        // values unchanged.
        if (filePath != null) {
            IMetedata md;
            PictureService service = PictureUtil.getPictureService();
            if (service != null) {
                md = service.getMetedata(this.filePath);
            } else {
                md = null;
            }
            if (md != null) {
                int ptyp = md.getPictureType();
                if (ptyp == 11) {
                    width = md.getWidth();
                    height = md.getHeight();
                    return;
                }
            }
        }

        if (obj instanceof com.android.a.a.x) {
            com.android.a.a.x image = (com.android.a.a.x) obj;
            width = image.getWidth(null);
            height = image.getHeight(null);
        } else if (obj instanceof EditableObject) {
            EditableObject editableObject = (EditableObject) obj;
            if (editableObject.getType() == 0) {
                PictureObject pk = (PictureObject) editableObject.getContent();
                if (pk == null) {
                    return;
                }
                width = pk.getPictureWidth();
                height = pk.getPictureHeight();
            } else {
                IMetedata md;
                PictureService service = PictureUtil.getPictureService();
                if (service != null) {
                    md = service.getMetedata(this.filePath);
                } else {
                    md = null;
                }
                if (md == null) {
                    return;
                } else {
                    if (md.getPictureType() == 11) {
                        width = md.getWidth();
                        height = md.getHeight();
                    }
                    return;
                }
            }
        } else if (obj instanceof PictureObject) {
            PictureObject pk = (PictureObject) obj;
            if (pk == null) {
                return;
            }
            width = pk.getPictureWidth();
            height = pk.getPictureHeight();
        } else {
            return;
        }
    }

    /**
     * 生成信息头
     */
    private void buildInfoHeader() {
        // The info header is 24 bytes for formats 2, 3 and 4 and 25 for all others, whose last
        // byte is set to 0xFF.
        if (format == 2 || format == 3 || format == 4) {
            infoHeader = new byte[24];
        } else {
            infoHeader = new byte[25];
        }
        // Each format gets its own tag pair; unknown codes share the tag of format 6.
        if (format == 2) {
            writeShort(this.infoHeader, 0, 0x00003d40);
            writeShort(this.infoHeader, 2, 0x0000f01a);
        } else if (format == 3) {
            writeShort(this.infoHeader, 0, 0x00002160);
            writeShort(this.infoHeader, 2, 0x0000f01b);
        } else if (format == 4) {
            writeShort(this.infoHeader, 0, 0x00005420);
            writeShort(this.infoHeader, 2, 0x0000f01c);
        } else if (format == 5) {
            writeShort(this.infoHeader, 0, 0x000046A0);
            writeShort(this.infoHeader, 2, 0x0000f01d);

        } else if (format == 6) {
            writeShort(this.infoHeader, 0, 0x00006E00);
            writeShort(this.infoHeader, 2, 0x0000f01e);
        } else if (format == 7) {
            writeShort(this.infoHeader, 0, 0x00007A80);
            writeShort(this.infoHeader, 2, 0x0000f01f);
        } else {
            writeShort(this.infoHeader, 0, 0x00006E00);
            writeShort(this.infoHeader, 2, 0x0000f01e);
        }
        // Offset 4 counts the bytes after the first 8; for example, format 2 with a 34-byte block
        // and fileSize 500 gives 500 + 24 - 8 + 34 = 550.
        if (dataBytes != null) {
            writeInt(this.infoHeader, 4, (int) (fileSize + infoHeader.length - 8 + dataBytes.length));
        } else {
            writeInt(this.infoHeader, 4, (int) (fileSize + infoHeader.length - 8));
        }
        // The id is copied only when a data block exists; otherwise offsets 8 to 23 stay zero.
        if (dataBytes != null) {
            writeInt(this.infoHeader, 8, this.idParts[0]);
            writeInt(this.infoHeader, 12, this.idParts[1]);
            writeInt(this.infoHeader, 16, this.idParts[2]);
            writeInt(this.infoHeader, 20, this.idParts[3]);
        }
        if (format != 2 && format != 3 && format != 4) {
            this.infoHeader[24] = -1;
        }
    }

    /**
     * 完成图片的输出
     */
    private void finishOutput() throws IOException {
        // Stores the owner's current frame count at offset 36 of the file header before emitting;
        // setOwner must have been called.
        int pic = owner.getFrame().readCount();
        writeInt(header, 36, pic);
        DataStream o = owner.getFrame();
        emitData(o);
    }

    /**
     * 创建文件，直接不读取文件
     *
     * @param index
     * @param type
     * @param cache
     */
    public void loadResource(int index, byte type, boolean cache) {
        // Loads pattern index as a tile source in mode 3. With caching for types 1 to 3, a stored
        // entry ends the call early after setting its data size on the context and raising the int
        // kept at 32 to 35 of its bytes by one. Otherwise initFormat builds the record and an
        // entry is stored under the index as a string, for example key "12".
        this.sourceType = type;
        this.resourceIndex = index;
        this.mode = 3;
        this.cached = cache;
        //判断是否缓存
        if (cache && (type == 3 || type == 2 || type == 1)) {
            Object obj = this.cache.getProperty(String.valueOf(index));
            if (obj != null) {
                this.cache.setDataSize(((Integer) ((Object[]) obj)[1]).intValue());
                byte[] data = (byte[]) ((Object[]) obj)[0];
                // The counter is rebuilt from bytes 32 to 35 and written back one higher, for
                // example 2 becomes 3.
                int x = FileUtil2.toInt(data[32], data[33], data[34], data[35]);
                writeInt(data, 32, x + 1);
                return;
            }
        }
        initFormat((Object) null);
        if (cache && (type == 3 || type == 2 || type == 1)) {
            this.cache.setProperty(String.valueOf(index), new Object[]{});
        }
    }

    /**
     * 添加文件名称记录
     *
     * @param out
     */
    public void exportFiles(RecordWriter out, Vector filePaths) throws IOException {
        // Writes one container record of picture files. It opens at the current position, adds an
        // inner record per path with the format twice, the info header and the picture bytes, and
        // then closes with finishRecord at the saved offset. Paths whose fileSize is 0 after
        // initFormat add no inner record.
        mode = 1;
        boolean tag = false;
        cached = tag;
        int offset;
        offset = out.getPosition();
        out.writeHeader(0, 0xf, 2040, 0);
        int size = filePaths.size();
        int dpiSf = ThemeColors.dpiScaleX;
        // When dpiScaleX is 1, backslashes in the path become the platform separator before the
        // path is used.
        boolean b5 = dpiSf == 1;
        for (int i = 0; i < size; i++) {
            filePath = (String) filePaths.get(i);
            if (b5) {
                filePath = filePath.replace('\\', File.separatorChar);
            }
            String lower = filePath.toLowerCase();
            //解压压缩的图片文件
            if (lower.endsWith("")
                    || lower.endsWith("")) {
                String file = ImageFileHelper.getTempPath(filePath);
                if (ZlibFileCodec.extractEofFile(filePath, file)) {
                    this.filePath = file;
                    lower = file.toLowerCase();
                }
            }
            //处理bullet的调整
            if (lower.endsWith("")
                    || lower.endsWith("")) {
                this.filePath = ImageKit.bulletAdjust(this.filePath);
                lower = filePath.toLowerCase();
            }
            //转换为PNG图片输出
            if (lower.endsWith("") || lower.endsWith("")) {
                com.android.a.a.x temp = ImageKit.getImage(filePath, false, null, false);
                filePath = saveImage(temp, FileUtil2.createTempPathInFcDir(".png"));
            }
            // initFormat recomputes format, fileSize and headers for this path; because cached is
            // false, any record it emits is not kept.
            initFormat((Object) null);
            if (fileSize > 0) {
                // The inner record length covers the picture data, the info header and 2 more for
                // the two format values.
                out.writeHeader(0, 0, 2041, (int) (fileSize + infoHeader.length + 2));
                out.writeChar(format);
                out.writeChar(format);
                out.writeBytes(infoHeader);
                // Picture bytes go through writeWithHeader on the underlying writer, without the
                // file header.
                writeWithHeader(out.getWriter(), false);
            }
        }
        out.finishRecord(offset);
    }

    public void setOwner(DocumentWriter owner) {
        this.owner = owner;
    }

    public void writeTo(DataStream out) throws IOException {
        // Same as writeWithHeader without the file header.
        writeWithHeader(out, false);
    }

    /**
     * 输出文件头数据，信息头，以及图片数据
     *
     * @param out
     * @param isShape 是否输出文件头
     * @throws IOException
     */
    public void writeWithHeader(DataStream out, boolean isShape) throws IOException {
        // Types 1 and 102 may write the file header. Types 1, 2, 3 and 102 write the info header,
        // except for patterns, and the data block. The picture bytes follow, copied from filePath
        // if it exists or else produced from the mode's source.
        if (sourceType == 1 || sourceType == 102) {
            if (isShape) {
                out.writeBytes(header);
            }
            if (mode != 3) {
                out.writeBytes(infoHeader);
            }
            if (dataBytes != null) {
                out.writeBytes(dataBytes);
            }
        } else if (sourceType == 2 || sourceType == 3) {
            if (mode != 3) {
                out.writeBytes(infoHeader);
            }
            if (dataBytes != null) {
                out.writeBytes(dataBytes);
            }
        }
        // In mode 1 or -1 a missing file writes no picture bytes.
        if (!FileFormatUtil.isExistingFile(filePath)) {
            switch (mode) {
                case 2:
                    writeSourceTo(out, filePath);
                    break;
                case 3:
                    out.writeBytes(PatternTables.buildRecord(resourceIndex));
                    break;
                case 4:
                    // Variant 0 reads PictureObject data and 3 reads ImagePictureObject data,
                    // matching the size lookups.
                    ImageFileHelper.readImageData(source, out, 0);
                    break;
                case 5:
                    ImageFileHelper.readImageData(source, out, 3);
                    break;
            }
        } else {
            writeSourceTo(out, filePath);
        }
    }

    /**
     * 载入图片源，并根据缓存情况生成数据
     */
    public void loadSource(Object obj, byte type, int mode, boolean cache) {
        // Main entry point: sets type, mode and the cache flag, then resolves the source to a
        // path. It then either reuses a cache entry keyed by filePath or runs initFormat and
        // stores a new entry; the cache lookup needs a non-null filePath.
        this.sourceType = type;
        this.mode = mode;
        this.cached = cache;
        resolveSource(obj, cache);
        String newFile = null;
        //如果是bmp查找是否存在修改值
        if (cache && (type == 3 || type == 2 || type == 1)) {
            Object obh = this.cache.getProperty(filePath);
            // BMP paths are remembered so the entry stays keyed by the original path even if
            // initFormat swaps in a converted or compressed file.
            if (filePath.toLowerCase().endsWith(".bmp")) {
                newFile = filePath;
            }
            if (obh != null) {
                this.cache.setDataSize(((Integer) ((Object[]) obh)[1]).intValue());
                byte[] hobh = (byte[]) ((Object[]) obh)[0];
                // Same counter step as loadResource: the int at 32 to 35 of the cached bytes goes
                // up by one.
                int y = FileUtil2.toInt(hobh[32], hobh[33], hobh[34], hobh[35]);
                writeInt(hobh, 32, y + 1);
                return;
            }
        }
        initFormat(obj);
        if (cache && (type == 3 || type == 2 || type == 1)) {
            if (newFile == null) {
                this.cache.setProperty(filePath, new Object[]{});
            } else {
                this.cache.setProperty(newFile, new Object[]{});
            }
        }
    }

    public byte[] getHeader() {
        // Returns the array itself, which is null until initFormat has built it.
        return header;
    }

    public String getFilePath() {
        return filePath;
    }
}
