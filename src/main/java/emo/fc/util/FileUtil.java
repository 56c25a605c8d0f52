package emo.fc.util;

import emo.fc.para.FileUtil2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.HashSet;
import java.util.Set;

/**
 * File helpers of the loaders and writers: attributes kept across a save, the shared temp root,
 * and small path and byte helpers.
 */
public class FileUtil {

    /** Attribute bit: the file may not be written. */
    public static final int READ_ONLY = 1;

    /** Attribute bit: the file is held by this program (set while a document has it open). */
    public static final int HELD = 2;

    /** The shared temp root of the writers, ending with a separator; made by createTempRoot. */
    public static String tempRoot;

    /** The default color table of the binary spreadsheet format (see FileUtil2.codeTable). */
    public static final com.android.a.a.g[] codeTable = FileUtil2.codeTable;

    private static final Set<String> held = new HashSet<>();

    public static File toFile(String path) {
        if (path == null) {
            return null;
        }
        if (path.startsWith("file://")) {
            path = path.substring(7);
        } else if (path.startsWith("file:")) {
            path = path.substring(5);
        }
        return new File(path);
    }

    public static boolean isAccessible(File file) {
        return file != null && file.exists() && file.canRead();
    }

    public static String getPath(File file) {
        return file == null ? null : file.getAbsolutePath();
    }

    public static String getFileName(File file) {
        return file == null ? null : file.getName();
    }

    /** The attribute bits of an existing file, or -1 when there is no such file. */
    public static int getAttributes(File file) {
        if (file == null || !file.exists()) {
            return -1;
        }
        int attr = 0;
        if (!file.canWrite()) {
            attr |= READ_ONLY;
        }
        synchronized (held) {
            if (held.contains(file.getAbsolutePath())) {
                attr |= HELD;
            }
        }
        return attr;
    }

    /**
     * Sets the attribute bits of a file (as getAttributes returns them). Returns 0, or -1 when the
     * file does not exist or is held already when HELD is asked for.
     */
    public static int setAttributes(File file, int attr) {
        if (file == null || !file.exists() || attr < 0) {
            return -1;
        }
        String key = file.getAbsolutePath();
        synchronized (held) {
            if ((attr & HELD) != 0) {
                if (!held.add(key) && getAttributes(file) == attr) {
                    return -1;
                }
            } else {
                held.remove(key);
            }
        }
        file.setWritable((attr & READ_ONLY) == 0);
        return 0;
    }

    /** Clears the attributes of a file so that it can be written over. */
    public static void stub(File file) {
        if (file != null && file.exists()) {
            synchronized (held) {
                held.remove(file.getAbsolutePath());
            }
            file.setWritable(true);
        }
    }

    /**
     * Checks that no other process holds a lock on the file. Returns 0 when the file could be
     * locked (the lock is released again), -1 when another holder has it.
     */
    public static int tryLock(File file) {
        if (file == null || !file.exists()) {
            return -1;
        }
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw");
             FileChannel channel = raf.getChannel()) {
            FileLock lock = channel.tryLock();
            if (lock == null) {
                return -1;
            }
            lock.release();
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    public static boolean canWriteDir(File dir) {
        return dir != null && dir.isDirectory() && dir.canWrite();
    }

    public static byte[] readBytes(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            if (off < data.length) {
                byte[] cut = new byte[off];
                System.arraycopy(data, 0, cut, 0, off);
                return cut;
            }
            return data;
        }
    }

    /** Whether bit number bit (0 for the lowest) of value is set. */
    public static boolean isBitSet(int value, int bit) {
        return (value & (1 << bit)) != 0;
    }

    /** Makes the writers' temp root under the converter's folder and returns it with a separator. */
    public static String createTempRoot() {
        String root = FileUtil2.getFcDir() + "w" + System.nanoTime() + File.separator;
        createDir(root);
        return root;
    }

    public static boolean createDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void delete(File file) {
        if (file != null && file.exists()) {
            FileUtil2.deleteRecursively(file);
        }
    }
}
