package emo.fc.compound;

import app.doors.DoorsDocument;
import app.doors.Document2;
import emo.commonkit.ZlibFileCodec;
import emo.commonkit.format.NumberParser2;
import emo.fc.para.FileUtil2;
import emo.i.build.DataStream;
import emo.main.MainControl;
import emo.style.FormulaException;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Extracts VBA (Visual Basic for Applications) macro and form storages from a
 * compound document. Decompresses module streams, parses form properties, and
 * saves the extracted VBA storage to a temporary file whose path is recorded on
 * the document so it can be read back as a {@code DirEntry} storage or as raw bytes.
 *
 * @see CompoundFileWriter
 */
public class VbaExtractor {

    private boolean enabled;

    private boolean configLoaded;

    public final String macrosStorageName = "Macros";

    public final String docFibStreamName = "VBA_DOC_FIB";

    public final String projectCurStreamName = "_VBA_PROJECT_CUR";

    public final String xlsNameStreamName = "VBA_XLS_NAME";

    public final String pgStreamName = "VBA_PG";

    public final String docxStreamName = "VBA_DOCX";

    public final String wordDataStreamName = "VBA_WORD_DATA";

    public final String xlsxStreamName = "VBA_XLSX";

    public final String pptxStreamName = "VBA_PPTX";

    private final int minDataSize = 6;

    private final int blockSize = 4096;

    private int fileCounter = 0;

    private Vector<String> streamNames = new Vector<String>();

    private Vector<String> baseClassNames = new Vector<String>();

    private Vector<String> moduleFileNames = new Vector<String>();

    private Vector<VbaFormInfo> formInfos = new Vector<VbaFormInfo>();

    private Vector<StringBuffer> moduleBuffers = new Vector<StringBuffer>();

    private Vector<String> placeholders = new Vector<String>();

    private Vector<String> decodedStrings = new Vector<String>();

    private int readModuleType(DataStream input, boolean unicode) {
        StringBuffer sb = new StringBuffer();
        int position = input.available();
        int len = input.readInt();
        int b = 0;
        if (len >= 6) {
            len /= (unicode ? 2 : 1);
            int moduleType = 0;
            for (int i = 0; i < len; i++) {
                if (unicode) {
                    b = input.readChar();
                } else {
                    b = input.readStatus();
                }

                sb.append((char) b);
                if (i == 2) {
                    if (b == 71 || b == 72 || b == 67 || b == 68) {
                        moduleType = b;
                    }
                    if (moduleType == 0) {
                        // step back over the characters read so far and the length field
                        b = (unicode ? 2 : 1);
                        b *= 3;
                        b += 2;
                        input.setFlags(input.available() - b);
                        break;
                    }
                }
            }

            b = moduleType;
            decodedStrings.addElement(sb.toString());
        } else {
            input.setFlags(position);
        }

        return b;
    }

    private DirEntry findEntry(DirEntry root, String name) {
        try {
            int count = root.childCount();
            for (int i = 0; i < count; i++) {
                DirEntry child = root.getChild(i);
                DirectoryEntry entry = (DirectoryEntry) child.getEntry();
                if (name.equals(entry.name)) {
                    return child;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    private String newFormPath(String basePath) {
        String dir = basePath + "Form/";
        FileUtil2.ensureDirectory(dir);
        return dir + ++fileCounter + System.currentTimeMillis() + ".VBA";
    }

    private Hashtable<String, Integer> readModuleOffsets(CompoundDocument doc, DirEntry dirEntry) {
        try {
            DirectoryEntry entry = (DirectoryEntry) dirEntry.getEntry();
            if (entry.getType() != 2 || entry.size < 0 || entry.startSector < 0) {
                return null;
            }

            PagedStream stream = new PagedStream(entry.startSector, entry.size, doc);
            if (stream.readUnsignedShort() != 25036) {
                return null;
            }

            stream.skip(3);
            int flags = stream.readByte();
            boolean unicode;
            if ((flags & 1) == 1) {
                unicode = true;
            } else if (flags == 14) {
                unicode = false;
            } else {
                return null;
            }

            stream.skip(2);
            stream.skip(22);
            stream.skip(2);
            if (stream.readUnsignedShort() != 2) {
                return null;
            }

            while (true) {
                int moduleType = readModuleType(stream, unicode);
                if (moduleType == 67 || moduleType == 68) {
                    moduleType = readModuleType(stream, unicode);
                    if (moduleType != 67 && moduleType != 68) {
                        return null;
                    }
                }

                if (moduleType == 0) {
                    break;
                }

                stream.skip(10);
                boolean hasName = stream.readUnsignedShort() != 0;
                if (hasName) {
                    int len = stream.readUnsignedShort();
                    if (len < 6) {
                        stream.skip(18);
                    } else {
                        stream.seek(stream.getPosition() - 2);
                    }
                }
            }

            int len = stream.readUnsignedShort();
            if (len == 0) {
                return null;
            }
            stream.skip(len * 2);

            len = stream.readUnsignedShort();
            if (len == 0) {
                return null;
            }
            stream.skip(len * 4);
            stream.skip(2);

            for (int i = 0; i < 3; i++) {
                len = stream.readUnsignedShort();
                if (len != 65535) {
                    stream.skip(len);
                }
            }

            stream.skip(100);
            len = stream.readUnsignedShort();
            if (len == 65535 || len == 0) {
                return null;
            }

            // maps each module name to the offset of its compressed source
            Hashtable<String, Integer> modules = new Hashtable<String, Integer>();
            for (int i = 0; i < len; i++) {
                int nameLen = stream.readUnsignedShort();
                String name;
                if (unicode) {
                    name = stream.readStringAt(nameLen / 2, 1);
                } else {
                    name = stream.readStringAt(nameLen, 0);
                }

                nameLen = stream.readUnsignedShort();
                stream.skip(nameLen);

                nameLen = stream.readUnsignedShort();
                if (nameLen == 65535) {
                    stream.skip(2);
                    nameLen = stream.readUnsignedShort();
                    stream.skip(nameLen);
                } else {
                    nameLen += 2;
                    stream.skip(nameLen);
                }

                if (stream.readUnsignedShort() != 65535) {
                    return null;
                }

                stream.skip(6);
                nameLen = stream.readUnsignedShort();
                for (int j = 0; j < nameLen; j++) {
                    stream.skip(8);
                }

                stream.skip(5);
                nameLen = stream.readInt();
                stream.skip(2);
                modules.put(name, nameLen);
            }

            return modules;
        } catch (Exception e) {
            return null;
        }
    }

    private void readFormProperties(CompoundDocument doc, DirEntry root, int index) {
        try {
            DirEntry frame = findEntry(root, "\u0003VBFrame");
            if (frame == null) {
                return;
            }

            DirectoryEntry entry = (DirectoryEntry) frame.getEntry();
            PagedStream stream = new PagedStream(entry.startSector, entry.size, doc);
            byte[] data = new byte[entry.size];
            if (stream.readBytes(data, 0, entry.size) <= 0) {
                return;
            }

            VbaFormInfo info = new VbaFormInfo();
            String lines = new String(data);
            StringTokenizer tokens = new StringTokenizer(lines, "\t\n\r\f");
            while (tokens.hasMoreTokens()) {
                String token = tokens.nextToken();
                int pos = token.indexOf("=");
                if (pos <= 0) {
                    continue;
                }
                String key = token.substring(0, pos).trim();
                String value = token.substring(pos + 1).trim();
                if ("Caption".equals(key)) {
                    info.caption = value.substring(1, value.length() - 1).replaceAll("\"\"", "\"");
                } else if ("ClientWidth".equals(key)) {
                    info.width = NumberParser2.parseInt(value, 0);
                } else if ("ClientHeight".equals(key)) {
                    info.height = NumberParser2.parseInt(value, 0);
                } else if ("ClientLeft".equals(key)) {
                    info.left = NumberParser2.parseInt(value, 0);
                } else if ("ClientTop".equals(key)) {
                    info.top = NumberParser2.parseInt(value, 0);
                } else if ("StartUpPosition".equals(key)) {
                    if ("1  '\u6240\u6709\u8005\u4e2d\u5fc3".equals(value)) {
                        info.startupPosition = 1;
                    } else if ("2  '\u5c4f\u5e55\u4e2d\u5fc3".equals(value)) {
                        info.startupPosition = 2;
                    } else if ("3  '\u7a97\u53e3\u7f3a\u7701".equals(value)) {
                        info.startupPosition = 3;
                    }
                }
            }

            formInfos.setElementAt(info, index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void writeModules(CompoundDocument doc, DirEntry root,
            Hashtable<String, Integer> offsets, String outputPath) {
        int count = root.childCount();
        for (int i = 0; i < count; i++) {
            DirEntry child = root.getChild(i);
            DirectoryEntry entry = (DirectoryEntry) child.getEntry();
            Integer offset = offsets.get(entry.name);
            if (offset != null) {
                decompressModule(doc, entry, offset.intValue(), outputPath);
            }
        }
    }

    private void decompressModule(CompoundDocument doc, DirectoryEntry entry, int offset,
            String outputPath) {
        DataStream output = null;
        try {
            if (entry.getType() != 2 || entry.size < 0 || entry.startSector < 0) {
                return;
            }

            PagedStream input = new PagedStream(entry.startSector, entry.size, doc);
            int limit = input.length();
            if (offset + 3 >= limit) {
                return;
            }

            input.seek(offset);
            int header = input.readUnsignedByte();
            if (header != 1) {
                return;
            }

            byte[] window = new byte[blockSize];
            String parent = outputPath.substring(0, outputPath.lastIndexOf(46)).concat(File.separator);
            String target = parent.concat(entry.name);
            if (!isWithinDirectory(parent, target)) {
                return;
            }
            FileUtil2.ensureDirectory(parent);
            output = FileUtil2.openStorage(target, "rw", true);
            streamNames.addElement(entry.name);
            placeholders.addElement(null);

            StringBuffer moduleText = new StringBuffer();
            moduleBuffers.addElement(moduleText);

            int sourcePosition = input.getPosition();
            int windowPos = 0;
            while (sourcePosition < limit) {
                // chunk header: low 12 bits hold the chunk size, the top bit marks compression
                int flags = input.readUnsignedShort();
                int blockEnd = Math.min(limit, (flags & 4095) + 3 + sourcePosition);
                sourcePosition += 2;
                int mode = (flags & 32768) >> 15;
                if (mode == 1) {
                    int chunkStart = windowPos;
                    while (sourcePosition < blockEnd) {
                        int control = input.readUnsignedByte();
                        sourcePosition++;
                        if (sourcePosition < blockEnd) {
                            for (int bit = 0; bit < 8; bit++) {
                                if (sourcePosition >= blockEnd) {
                                    break;
                                }

                                if (((control >> bit) & 1) == 0) {
                                    window[windowPos % blockSize] = input.readByte();
                                    windowPos++;
                                    sourcePosition++;
                                } else {
                                    // copy token: offset and length bit widths depend on the bytes decoded in this chunk
                                    int symbol = input.readUnsignedShort();
                                    int windowCells = windowPos - chunkStart;
                                    int distanceBits = Math.max((int) Math.ceil(Math.log(windowCells) / Math.log(2)), 4);
                                    int lengthMask = 65535 >> distanceBits;
                                    int copyLength = (symbol & lengthMask) + 3;
                                    int copyDistance = ((~lengthMask & symbol) >> (16 - distanceBits)) + 1;
                                    int copyStart = windowPos - copyDistance;
                                    for (int i = 0; i < copyLength; i++) {
                                        window[(windowPos + i) % blockSize] = window[(copyStart + i) % blockSize];
                                    }
                                    windowPos += copyLength;
                                    sourcePosition += 2;
                                }
                            }
                        }
                    }

                    if (windowPos % blockSize == 0) {
                        output.writeBytes(window);
                    } else {
                        output.writeBytesRange(window, 0, windowPos % blockSize);
                    }
                } else {
                    input.readBytes(window, sourcePosition, blockSize);
                    output.writeBytes(window);
                    windowPos += blockSize;
                    sourcePosition += blockSize;
                }
            }

            moduleText.append(new String(output.toByteArray()));
        } catch (Exception e) {
        } finally {
            if (output != null) {
                output.mark();
            }
        }
    }

    private boolean isWithinDirectory(String dir, String path) throws IOException {
        String base = new File(dir).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return new File(path).getCanonicalPath().startsWith(base);
    }

    private void processVbaFile(String inputFile, String outputPath) {
        CompoundDocument doc = null;
        File tempFile = null;
        try {
            tempFile = new File(inputFile);
            doc = new CompoundDocument();
            doc.openFile(tempFile, false);
            findVbaModules(doc, doc.directory, outputPath);
        } catch (FormulaException fe) {
        } catch (Exception e) {
        } finally {
            if (doc != null) {
                doc.close();
            }

            if (tempFile != null) {
                tempFile.delete();
            }
        }
    }

    private String newVbaTempPath() {
        String base = FileUtil2.getFcDir() + "VBA" + File.separator;
        FileUtil2.ensureDirectory(base);
        return base + ++fileCounter + System.currentTimeMillis() + ".VBA";
    }

    private void extractBaseClasses(CompoundDocument doc, DirEntry root, String outputPath) {
        try {
            DirEntry entry = findEntry(root, "PROJECT");
            if (entry == null) {
                return;
            }

            DirectoryEntry dirEntry = (DirectoryEntry) entry.getEntry();
            PagedStream stream = new PagedStream(dirEntry.startSector, dirEntry.size, doc);
            byte[] data = new byte[dirEntry.size];
            if (stream.readBytes(data, 0, dirEntry.size) <= 0) {
                return;
            }

            String projectText = new String(data);
            StringTokenizer tokens = new StringTokenizer(projectText);
            int count = 0;
            while (tokens.hasMoreTokens()) {
                String token = tokens.nextToken();
                int pos = token.indexOf("=");
                if (pos > 0 && "BaseClass".equals(token.substring(0, pos))) {
                    baseClassNames.addElement(token.substring(pos + 1));
                    moduleFileNames.addElement(null);
                    formInfos.addElement(null);
                    count++;
                }
            }

            for (int i = 0; i < count; i++) {
                DirEntry formEntry = findEntry(root, baseClassNames.get(i));
                if (formEntry != null) {
                    String formPath = newFormPath(outputPath);
                    if (writeCompoundFile(doc, formEntry, formPath)) {
                        moduleFileNames.setElementAt(formPath, i);
                    }
                    readFormProperties(doc, formEntry, i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean writeCompoundFile(CompoundDocument doc, DirEntry root, String outputPath) {
        try {
            CompoundFileWriter writer = new CompoundFileWriter();
            DirEntry source = writer.buildTree(root, doc, false, true);
            DirectoryEntry entry = (DirectoryEntry) source.getEntry();
            entry.setName("Root Entry");
            entry.setType(5);
            File out = new File(outputPath);
            writer.save(source, out, MainControl.isWeb);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private Hashtable<String, Integer> findVbaModules(CompoundDocument doc, DirEntry root, String outputPath) {
        DirEntry vba = findEntry(root, "VBA");
        if (vba == null) {
            return null;
        }

        DirEntry project = findEntry(vba, "_VBA_PROJECT");
        if (project == null) {
            return null;
        }

        Hashtable<String, Integer> offsets = readModuleOffsets(doc, project);
        if (offsets != null) {
            writeModules(doc, vba, offsets, outputPath);
        }

        return offsets;
    }

    public String getVbaFilePath(DoorsDocument doc, int id, String name) {
        Hashtable<String, String> map = ((Document2) doc).getLinkMap(false);
        if (map == null) {
            return null;
        }

        String key = String.valueOf(id);
        if (docFibStreamName.equals(name) || xlsNameStreamName.equals(name)) {
            key = key + "01";
        } else if (wordDataStreamName.equals(name)) {
            key = key + "11";
        }

        return map.get(key);
    }

    public void importVba(DoorsDocument doc, int id, CompoundDocument source, String streamName) {
        if (!isEnabled()) {
            return;
        }

        DirEntry vba = findEntry(source.directory, streamName);
        if (vba == null) {
            return;
        }

        String path = newVbaTempPath();
        String outputDir = path.substring(0, path.lastIndexOf(File.separator) + 1);
        findVbaModules(source, vba, path);
        extractBaseClasses(source, vba, outputDir);
        if (!saveCompoundFile(source, vba, path)) {
            return;
        }

        recordVbaPath(doc, path, id, streamName);
    }

    public void recordVbaPath(DoorsDocument doc, String path, int id, String name) {
        Hashtable<String, String> map = ((Document2) doc).getLinkMap(true);
        String key = String.valueOf(id);
        if (docFibStreamName.equals(name) || xlsNameStreamName.equals(name)) {
            key = key + "01";
        } else if (wordDataStreamName.equals(name)) {
            key = key + "11";
        }

        map.put(key, path);
    }

    public boolean isEnabled() {
        if (MainControl.forEIOConvert) {
            return false;
        }

        if (!configLoaded) {
            DataInputStream config = null;
            try {
                ClassLoader loader = ClassLoader.getSystemClassLoader();
                URL url = loader.getResource("org/html/sax/vba.config");
                config = new DataInputStream(url.openStream());
                String line;
                while ((line = config.readLine()) != null) {
                    line = line.trim();
                    if (line.length() <= 0 || line.charAt(0) == '#' || line.charAt(0) == '*') {
                        continue;
                    }

                    int pos = line.indexOf('=');
                    if (pos != -1 && "vba".equalsIgnoreCase(line.substring(0, pos).trim())) {
                        String value = line.substring(pos + 1);
                        if (value != null && value.length() > 0) {
                            pos = value.indexOf(';');
                            if (pos != -1) {
                                value = value.substring(0, pos);
                            }

                            value = value.trim();
                            if (value != null) {
                                try {
                                    enabled = Boolean.valueOf(value).booleanValue();
                                    break;
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            }

            configLoaded = true;
        }

        return enabled;
    }

    public boolean writeVbaData(DoorsDocument doc, int id, byte[] vbaData, String name)
            throws IOException {
        if (!isEnabled()) {
            return false;
        }

        String path = newVbaTempPath();
        RandomAccessFile raf = null;
        RandomAccessFile dir = null;
        try {
            raf = new RandomAccessFile(path, "rw");
            raf.write(vbaData);
            recordVbaPath(doc, path, id, name);
            if (pgStreamName == name) {
                String extractedPath = path.substring(0, path.lastIndexOf('.'));
                extractedPath += File.separator;
                FileUtil2.ensureDirectory(extractedPath);
                extractedPath = extractedPath + "1";
                dir = new RandomAccessFile(extractedPath, "rw");
                raf.seek(4L);
                ZlibFileCodec.inflateInto(raf, dir, vbaData.length - 4);
                dir.close();
                raf.close();
                processVbaFile(extractedPath, path);
            } else {
                raf.close();
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (raf != null) {
                raf.close();
            }

            if (dir != null) {
                dir.close();
            }
        }

        return true;
    }

    public boolean saveCompoundFile(CompoundDocument doc, DirEntry root, String outputPath) {
        try {
            CompoundFileWriter writer = new CompoundFileWriter();
            DirEntry source = writer.buildTree(root, doc, false, true);
            DirectoryEntry entry = (DirectoryEntry) source.getEntry();
            entry.setName("Root Entry");
            entry.setType(5);
            File out = new File(outputPath);
            writer.save(source, out, MainControl.isWeb);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public DirEntry readVbaStorage(DoorsDocument doc, int id, String name) {
        if (!isEnabled()) {
            return null;
        }

        String path = getVbaFilePath(doc, id, name);
        if (path == null) {
            return null;
        }

        File file = new File(path);
        if (!file.exists() || !file.canRead() || file.isDirectory()) {
            return null;
        }

        CompoundDocument compound = new CompoundDocument();
        try {
            compound.openFile(file, false);
            CompoundFileWriter writer = new CompoundFileWriter();
            DirEntry entry = writer.buildTree(compound.directory, compound, false, true);
            ((DirectoryEntry) entry.getEntry()).setName(name);
            return entry;
        } catch (Exception e) {
            return null;
        } finally {
            compound.close();
        }
    }

    public byte[] readVbaBytes(DoorsDocument doc, int id, String name) {
        if (!isEnabled()) {
            return null;
        }

        String path = getVbaFilePath(doc, id, name);
        if (path == null) {
            return null;
        }

        File file = new File(path);
        if (!file.exists() || !file.canRead() || file.isDirectory()) {
            return null;
        }

        try {
            DataStream input = FileUtil2.openStorage(file, "r", MainControl.isWeb);
            input.setFlags(0);
            int length = input.readVersion();
            byte[] data = new byte[length];
            input.readBytes(data, 0, data.length);
            return data;
        } catch (IOException e) {
            return null;
        }
    }
}
