/*
 * Ties a picture object to a file on disk that holds embedded or linked data, and moves that data
 * between packed .ezf and unpacked .eof forms around saves and copies. Before a save,
 * adjustBeforeSave packs an unpacked .eof file, records the result in sourcePath through
 * Delimiters and then clears filePath; after the save, adjustAfterSave can put filePath back from
 * savedPath. resolveOutputPath goes the other way: it copies or unpacks whatever sourcePath and
 * filePath name into a temp file and marks it resolved. getBytes runs the whole cycle in order,
 * and all instances share one static temp folder.
 */
package emo.ole.embed;

import emo.autosave.DocumentSaver;
import emo.commonkit.ZlibFileCodec;
import app.doors.Disposable;
import app.doors.DoorsRecord;
import emo.doors.codec.ArrayCodec;
import emo.doors.codec.ByteBuf;
import emo.doors.codec.Delimiters;
import emo.fc.para.FileUtil2;
import emo.style.PictureObject;
import emo.system.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class EmbeddedPicture extends PictureObject implements Disposable, Runnable {
    /**
     * Shared by all instances and built lazily by createTempPath; any instance's dispose clears it
     * for everyone.
     */
    private static transient String tempDir;
    // bit 0: mode, bit 1: prefer .emf when unpacking .pzf, bit 4: linked
    private int flags;
    /**
     * Path as recorded for the saved document; Delimiters rewrites it on open and save, and
     * getBytes writes it last.
     */
    private String sourcePath;
    /** Text saved after the flags when the picture has one; no reader of this class sets it. */
    private String extraText;
    private transient String tempPath;
    /**
     * When set, adjustBeforeSave packs the .eof beside filePath instead of filePath itself and
     * then clears the flag; this class never sets it to true.
     */
    private transient boolean eofPending;
    private transient int mark = -1;
    /**
     * Set in adjustBeforeSave when sourcePath and filePath name the same file, so adjustAfterSave
     * can restore filePath from it.
     */
    private transient String savedPath;
    /**
     * True once resolveOutputPath has copied or unpacked the data into a file of this picture's
     * own; reset clears it.
     */
    private transient boolean resolved = false;
    /**
     * Working data file; adjustBeforeSave clears it after recording, and resolveOutputPath or
     * resolveFilePath rebuild it.
     */
    private String filePath;

    public EmbeddedPicture() {
        this(true);
    }

    public EmbeddedPicture(String filePath, String imagePath) {
        this.filePath = filePath;
        this.setImagePath(imagePath);
    }

    /**
     * With empty false, names a fresh temp .eof data file and an .emf image path with the same
     * timestamp stem, e.g. <temp>123.eof and <temp>123.emf.
     */
    public EmbeddedPicture(boolean empty) {
        if (!empty) {
            String path = this.createTempPath(1);
            this.filePath = path;
            String imagePath = path.substring(0, path.lastIndexOf("."));
            imagePath = imagePath.concat(".emf");
            this.setImagePath(imagePath);
        }

    }

    /**
     * Copies length bytes from offset in the container named by reference into targetPath, only
     * when the target is missing or empty, so an earlier copy is kept. A missing separator or
     * container leaves an empty target, parse and read errors are swallowed, and both files are
     * closed.
     */
    private void copyEmbeddedData(String reference, String targetPath) throws IOException {
        RandomAccessFile input = null;
        RandomAccessFile output = null;

        try {
            File target = new File(targetPath);
            if (!target.exists() || target.length() <= 0L) {
                output = new RandomAccessFile(target, "rw");
                // reference is <container file><separator><offset><separator><length>
                String trimmed = reference.trim();
                int first = trimmed.indexOf(Delimiters.SEPARATOR);
                int second;
                if (first != -1) {
                    String containerPath = trimmed.substring(0, first);
                    if (new File(containerPath).exists()) {
                        // For container<sep>100<sep>20, the 20 bytes starting at offset 100 are
                        // copied.
                        second = trimmed.indexOf(Delimiters.SEPARATOR, first + 1);
                        int offset = Integer.parseInt(trimmed.substring(first + 1, second));
                        int length = Integer.parseInt(trimmed.substring(second + 1, trimmed.length()));
                        input = new RandomAccessFile(containerPath, "r");
                        input.seek((long)offset);
                        byte[] data = new byte[length];
                        input.read(data);
                        output.write(data);
                    }
                }

            }
        } catch (Exception e) {
        } finally {
            if (input != null) {
                input.close();
            }

            if (output != null) {
                output.close();
            }

        }

    }

    /**
     * Copies the whole source to targetPath through DocumentSaver and returns its success flag.
     */
    private static boolean copyFile(File source, String targetPath) {
        File target = new File(targetPath);
        return DocumentSaver.writeTo(source, target, 0, -1L);
    }

    public void setMode(int mode) {
        int value = mode;
        if (mode == 64) {
            value = 1;
        }

        // Only bit 0 changes: mode 64 counts as 1, any other mode keeps its low bit, so mode 3
        // stores 1 and mode 2 stores 0.
        this.flags = (this.flags & -2) + (value & 1);
    }

    public void loadFile(String path) {
        String imagePath = path;
        // An existing .pzf file yields a sibling .emf or .wmf image, chosen by flags bit 1, e.g.
        // a.pzf gives a.wmf when the bit is clear. The sibling is unpacked only when it is
        // missing, and a failed unpack leaves the image path null; other paths are used as given.
        if (path.endsWith(".pzf") && (new File(path)).exists()) {
            String converted;
            if ((this.flags & 2) != 0) {
                converted = path.substring(0, path.length() - 4).concat(".emf");
            } else {
                converted = path.substring(0, path.length() - 4).concat(".wmf");
            }

            if (!(new File(converted)).exists()) {
                try {
                    ZlibFileCodec.extractEofFile(path, converted);
                    imagePath = converted;
                } catch (IOException e) {
                    imagePath = null;
                }
            } else {
                imagePath = converted;
            }
        }

        this.setSourcePath(imagePath, true);
    }

    public void setSourcePath(String path, boolean refresh) {
        // refresh is ignored; only the image path changes.
        this.setImagePath(path);
    }

    public void setLinked(boolean linked) {
        if (linked) {
            this.flags |= 16;
        } else {
            this.flags &= -17;
        }

    }

    @Override
    public void adjustAfterOpen(DoorsRecord record, int start, int end) {
        // filePath is cleared first, dropping any working file from before the open; sourcePath is
        // then aliased through Delimiters and registered with the record.
        this.filePath = null;
        super.adjustAfterOpen(record, start, end);
        this.sourcePath = Delimiters.aliasFile(this.sourcePath, this.filePath);
        Delimiters.register(this.sourcePath, record);
    }

    @Override
    public void adjustAfterSave(DoorsRecord record, int start, int end) {
        // filePath is restored only when the saved path still matches sourcePath or is a packed
        // .ezf file.
        if (this.savedPath != null && (Delimiters.samePath(this.sourcePath, this.savedPath) || this.savedPath.endsWith(".ezf"))) {
            this.filePath = this.savedPath;
        }

    }

    @Override
    public void adjustBeforeSave(DoorsRecord record, int start, int end) {
        super.adjustBeforeSave(record, start, end);

        try {
            // With nothing resolved and no working or saved file, sourcePath only passes through
            // resolveImageOrSkip with the joined path.
            if (!this.resolved && this.savedPath == null && this.filePath == null) {
                this.sourcePath = Delimiters.resolveImageOrSkip(this.sourcePath, Delimiters.joinPath(this.sourcePath, null), false, record);
                return;
            }

            this.filePath = this.resolveFilePath();
            // A path equal to sourcePath is kept in savedPath so adjustAfterSave can put it back
            // after filePath is cleared below.
            if (Delimiters.samePath(this.sourcePath, this.filePath)) {
                this.savedPath = this.filePath;
            }

            if (this.filePath == null) {
                return;
            }

            File file = new File(this.filePath);
            if (file.exists()) {
                if (this.filePath.endsWith(".eof")) {
                    if (!file.exists()) {
                        return;
                    }

                    // An unpacked .eof is compressed to .ezf, and sourcePath takes the packed
                    // path.
                    String packed = ZlibFileCodec.compressToEzf(this.filePath);
                    this.sourcePath = Delimiters.resolveImageOrSkip(this.sourcePath, packed, false, record);
                } else {
                    // Otherwise the .eof beside filePath, e.g. x.eof for x.ezf, is packed only
                    // when eofPending is set; if not, filePath itself is recorded.
                    String eofPath = this.filePath.substring(0, this.filePath.length() - 4).concat(".eof");
                    if ((new File(eofPath)).exists() && this.eofPending) {
                        String packed = ZlibFileCodec.compressToEzf(eofPath);
                        this.sourcePath = Delimiters.resolveImageOrSkip(this.sourcePath, packed, false, record);
                        this.filePath = null;
                        this.eofPending = false;
                    } else {
                        this.sourcePath = Delimiters.resolveImageOrSkip(this.sourcePath, this.filePath, false, record);
                    }
                }
            } else {
                this.sourcePath = Delimiters.resolveImageOrSkip(this.sourcePath, this.filePath, false, record);
            }

            // Each branch that reaches here clears filePath, so the next resolveOutputPath must
            // rebuild the working file.
            this.filePath = null;
        } catch (IOException e) {
        }

    }

    public String getFilePath() {
        // Returns the image path, not the filePath field, so setFilePath and getFilePath act on
        // different values.
        return this.getImagePath();
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /** The file that holds the embedded object's data. */
    public void setDataPath(String dataPath) {
        this.filePath = dataPath;
    }

    /**
     * Returns a file holding the data after copying or unpacking it when needed; if no case
     * applies, filePath is returned unchanged and may be null.
     */
    public String resolveOutputPath() {
        boolean extract = false;
        String target;
        String source = null;
        int embedded;
        // On the first call, after reset, or whenever filePath is null, a set sourcePath has its
        // joined path copied to a fresh temp .ezf that this picture owns; resolved becomes true
        // even if the copy fails.
        if (!this.resolved || this.filePath == null) {
            if (this.sourcePath != null) {
                this.filePath = Delimiters.joinPath(this.sourcePath, this.filePath);
                File file = new File(this.filePath);
                if (file.exists()) {
                    String copyPath = FileUtil2.createTempPath(".ezf");
                    if (DocumentSaver.writeTo(file, new File(copyPath), 0, file.length())) {
                        this.filePath = copyPath;
                    }
                }

                this.resolved = true;
            }
        }

        // For an invalid pair, an .ezf filePath that differs from sourcePath is read as a
        // container reference and copied out. One equal to sourcePath is unpacked beside itself,
        // e.g. a.ezf to a.eof.
        if (!Delimiters.isValidPath(this.sourcePath, this.filePath)) {
            if (this.filePath != null && this.filePath.endsWith(".ezf")) {
                if (!Delimiters.samePath(this.sourcePath, this.filePath)) {
                    // the path without its extension is a reference into a container file
                    embedded = 1;
                    target = this.createTempPath(1);
                    source = this.filePath;
                    source = source.substring(0, source.lastIndexOf('.'));
                } else {
                    source = this.filePath;
                    embedded = 0;
                    StringBuilder builder = new StringBuilder();
                    builder.append(this.filePath.substring(0, this.filePath.lastIndexOf(".")));
                    builder.append(".eof");
                    target = builder.toString();
                }
                extract = true;
            } else {
                embedded = 0;
                target = null;
            }
        } else if (!Delimiters.samePath(this.sourcePath, this.filePath)) {
            // For a valid but different pair, a packed sourcePath is unpacked from filePath into
            // the temp folder under sourcePath's stem with .eof.
            if (this.sourcePath.endsWith(".ezf")) {
                StringBuilder builder = new StringBuilder();
                builder.append(Delimiters.getTempDir()); // choice: the base folder of the unpacked file is the temp folder
                builder.append(this.sourcePath.substring(0, this.sourcePath.lastIndexOf('.')));
                builder.append(".eof");
                target = builder.toString();
                source = this.filePath;
                extract = true;
            } else {
                target = null;
            }

            embedded = 0;
        } else if (this.filePath != null && this.filePath.endsWith(".ezf")) {
            target = this.filePath;
            target = target.substring(0, target.length() - 4);
            target = target.concat(".eof");
            embedded = 0;
            if ((new File(target)).exists()) {
                this.filePath = target;
                target = null;
            } else {
                source = this.filePath;
                extract = true;
            }
        } else {
            embedded = 0;
            target = null;
        }

        // A container copy always moves filePath to the target, since copyEmbeddedData swallows
        // most errors. An unpack moves it only when extractEofFile reports success.
        if (extract) {
            try {
                if (embedded != 0 && source != null && target != null) {
                    this.copyEmbeddedData(source, target);
                    this.filePath = target;
                    this.resolved = true;
                } else if (source != null && target != null && ZlibFileCodec.extractEofFile(source, target)) {
                    this.filePath = target;
                    this.resolved = true;
                }
            } catch (IOException e) {
            }
        }

        return this.filePath;
    }

    @Override
    public Object clone() {
        // The copy gets its own temp copies of the data and image files when they exist, each
        // keeping its extension; a failed data copy sets the copy's filePath to null.
        EmbeddedPicture copy = (EmbeddedPicture)super.clone();
        String outputPath = this.resolveOutputPath();
        if (outputPath != null) {
            File outputFile = new File(outputPath);
            if (outputFile.exists()) {
                String extension = outputPath.substring(outputPath.lastIndexOf("."), outputPath.length());
                // The temp name gives only a timestamp stem; the source's extension replaces .eof,
                // e.g. 123.eof becomes 123.ezf.
                String copyPath = this.createTempPath(1);
                copyPath = copyPath.substring(0, copyPath.lastIndexOf("."));
                copyPath = copyPath.concat(extension);
                if (!copyFile(outputFile, copyPath)) {
                    copyPath = null;
                }

                copy.setFilePath(copyPath);
            }
        }

        if (this.getFilePath() != null) {
            File imageFile = new File(this.getFilePath());
            if (imageFile.exists()) {
                String extension = this.getFilePath().substring(this.getFilePath().lastIndexOf("."), this.getFilePath().length());
                String copyPath = this.createTempPath(0);
                copyPath = copyPath.substring(0, copyPath.lastIndexOf("."));
                copyPath = copyPath.concat(extension);
                if (copyFile(imageFile, copyPath)) {
                    // loadFile is used so that a copied .pzf image is also unpacked for the copy.
                    copy.loadFile(copyPath);
                }
            }
        }

        return copy;
    }

    /**
     * Takes the picture's own temp copy of the file it points into, as resolveOutputPath does on
     * its first call, so the file can be overwritten.
     */
    public void reset() {
        this.resolved = false; // choice: forces resolveOutputPath to copy the referenced file again
        this.resolveOutputPath();
    }

    public String resolveFilePath() {
        // Fills filePath from sourcePath through joinPath only when it is null; an existing
        // filePath is returned unchanged.
        if (this.filePath == null) {
            this.filePath = Delimiters.joinPath(this.sourcePath, this.filePath);
        }

        return this.filePath;
    }

    @Override
    public void dispose() {
        super.dispose();
        this.filePath = null;
        this.tempPath = null;
        // Clearing the static tempDir affects every instance until createTempPath rebuilds it.
        tempDir = null;
    }

    public int getMode() {
        // Only bit 0 is returned, so setMode(64) reads back as 1.
        return this.flags & 1;
    }

    public boolean isLinked() {
        return (this.flags & 16) != 0;
    }

    /**
     * The path of the file that a linked picture points to, or null when the picture is embedded.
     */
    public String getLinkPath() {
        // Choice: a linked picture's link is its resolved file path.
        return this.isLinked() ? this.resolveFilePath() : null;
    }

    public String getDisplayName() {
        return null;
    }

    /**
     * mode 1 gives a .eof name and any other mode .emf, both stamped with the current time in
     * milliseconds under the storage path plus /Temp/ole/. The folder is created if missing, and
     * any exception yields an empty string.
     */
    protected String createTempPath(int mode) {
        if (tempDir == null) {
            StringBuilder builder = new StringBuilder();
            builder.append(StoragePaths.getPath(6));
            builder.append("/Temp/ole/");
            tempDir = builder.toString();
        }

        File dir = new File(tempDir);
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }

        try {
            String stamp = String.valueOf(System.currentTimeMillis());
            StringBuilder eofBuilder = new StringBuilder();
            eofBuilder.append(stamp);
            eofBuilder.append(".eof");
            String eofName = eofBuilder.toString();
            StringBuilder emfBuilder = new StringBuilder();
            emfBuilder.append(stamp);
            emfBuilder.append(".emf");
            String emfName = emfBuilder.toString();
            String name;
            if (mode == 1) {
                name = eofName;
            } else {
                name = emfName;
            }

            return tempDir.concat(name);
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public byte[] getBytes(DoorsRecord record, int mode) {
        // adjustBeforeSave must run first so the data is packed and sourcePath recorded before
        // anything is written. The layout is parent bytes, image path, output path, four bytes of
        // flags, then extraText and sourcePath when set.
        this.adjustBeforeSave(record, -1, -1);
        ByteBuf out = new ByteBuf();
        byte[] data = super.getBytes(record, mode);
        if (data != null) {
            out.writeBytes(data);
        }

        data = ArrayCodec.encodeString(this.getFilePath());
        if (data != null) {
            out.writeBytes(data);
        }

        // adjustBeforeSave has cleared filePath by now, so resolveOutputPath rebuilds the working
        // file from the freshly recorded sourcePath.
        byte[] outputData = ArrayCodec.encodeString(this.resolveOutputPath());
        if (outputData != null) {
            out.writeBytes(outputData);
        }

        out.reserve(4);
        int size = out.size;
        // flags are written at offset size - 4, the final four bytes after reserve.
        ArrayCodec.writeInt(out.buffer, size - 4, this.flags);
        if (this.extraText != null) {
            out.writeBytes(ArrayCodec.encodeString(this.extraText));
        }

        if (this.sourcePath != null) {
            out.writeBytes(ArrayCodec.encodeString(this.sourcePath));
        }

        // Runs only after every field is out, so a restored filePath cannot leak into the written
        // bytes.
        this.adjustAfterSave(record, -1, -1);
        return out.toByteArray();
    }

    @Override
    public int getContentType() {
        return 17;
    }

    @Override
    public int getDoorsObjectType() {
        return 1708032;
    }

    @Override
    public boolean hasContent() {
        return true;
    }

    @Override
    public void run() {
    }

    /**
     * This class only ever clears eofPending.
     */
    public boolean isPendingEof() {
        return this.eofPending;
    }
}
