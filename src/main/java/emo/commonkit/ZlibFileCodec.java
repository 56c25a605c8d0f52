/*
 * Converts between a plain file and its zlib-compressed form using java.util.zip. toEofPath
 * derives a .eof path and, if that file is missing, calls extractEofFile. extractEofFile inflates
 * either a whole .ezf file or a slice given as path, start and length joined by
 * Delimiters.SEPARATOR, and both cases stream through inflateInto. compressToEzf writes a .ezf
 * next to the source through deflateInto. Both stream methods start reading at the source
 * RandomAccessFile's current pointer and work in 4096-byte input chunks.
 */
package emo.commonkit;

import emo.doors.codec.Delimiters;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import java.util.zip.ZipException;

/**
 * ZLIB 文件编解码工具类。
 *
 * 提供解压生成 .eof 文件与压缩生成 .ezf 文件的操作。
 */
public class ZlibFileCodec {

    // ==================== 解压相关 ====================

    /**
     * 获取 .ezf 文件对应的 .eof 文件路径。
     *
     * 如果 .eof 文件不存在，自动从 .ezf 解压生成。
     *
     * @param path .ezf 文件路径
     * @return .eof 文件路径，失败返回 null
     * @throws IOException IO 异常
     */
    public static String toEofPath(String path) throws IOException {
        if (path == null || path.length() == 0) return null;

        // Everything after the last dot is replaced, so a/b.ezf becomes a/b.eof; an existing .eof
        // is returned without being decompressed again.
        String eofPath = path.substring(0, path.lastIndexOf('.')).concat(".eof");
        File src = new File(eofPath);
        if (src.exists()) return eofPath;

        boolean result = extractEofFile(path, eofPath);
        return result ? eofPath : null;
    }

    /**
     * ZLIB 解压数据流。
     *
     * 将 RandomAccessFile 中的 ZLIB 压缩数据解压到目标输出流。
     *
     * @param iRaf 源文件（ZLIB 压缩数据）
     * @param oRaf 目标文件（解压后数据）
     * @param nlength 要解压的压缩数据长度
     * @return 是否成功
     */
    public static boolean inflateInto(RandomAccessFile iRaf, RandomAccessFile oRaf, int nlength) {
        try {
            if (iRaf == null || oRaf == null || nlength <= 0) return false;

            // The requested length is capped at the bytes left after the current pointer, so
            // reading begins wherever the caller has positioned iRaf.
            int rest = (int) (iRaf.length() - iRaf.getFilePointer());
            if (rest < nlength) {
                nlength = rest;
            }

            Inflater decompresser = new Inflater();
            int n;
            byte[] readBuff = new byte[4096];
            byte[] writeBuff = new byte[4096];
            // The loop runs while compressed bytes remain to be fed or the inflater still holds
            // input it has not consumed.
            while (nlength > 0 || (!decompresser.needsInput())) {
                try {
                    n = decompresser.inflate(writeBuff, 0, writeBuff.length);
                    // Zero output means the stream is done, or a preset dictionary is required and
                    // the loop stops without one, or more input is needed. Input is fed in chunks
                    // of at most 4096 bytes, and nlength counts down by the bytes actually read.
                    if (n == 0) {
                        if (decompresser.finished() ||
                                decompresser.needsDictionary()) {
                            decompresser.end();
                            break;
                        }
                        if (decompresser.needsInput()) {
                            if (nlength > 0) {
                                int len = (nlength > writeBuff.length ? writeBuff.length
                                             : nlength);
                                n = iRaf.read(readBuff, 0, len);
                                nlength -= n;
                                decompresser.setInput(readBuff, 0, n);
                            }
                        }
                        continue;
                    }
                    if (n > 0) {
                        oRaf.write(writeBuff, 0, n);
                    }
                } catch (DataFormatException ex) {
                    // Malformed data is rethrown as ZipException. The outer catch passes every
                    // throwable through sneakyThrow, so failures reach the caller as exceptions
                    // rather than as a false return.
                    throw new ZipException(ex.getMessage() != null ? ex.getMessage()
                                    : "Invalid ZLIB data format");
                }
            }
            decompresser.end();

            return true;
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * 从 .ezf 文件中提取 ZLIB 压缩数据流，解压生成 .eof 文件。
     *
     * @param src .ezf 文件路径
     * @param out 生成的 .eof 文件路径
     * @return 是否成功
     */
    public static boolean extractEofFile(String src, String out) throws IOException {
        RandomAccessFile raf = null;
        RandomAccessFile outRaf = null;
        try {
            File outFile = new File(out);
            // A non-empty output file counts as already extracted and is reused as is.
            if (outFile.exists() && outFile.length() > 0) {// 已解压的文件
                return true;
            }

            outRaf = new RandomAccessFile(outFile, "rw");
            // A source with no separator is treated as one whole compressed file and inflated from
            // its start.
            if (src != null && src.indexOf(Delimiters.SEPARATOR) == -1) {// 解压单个文件
                raf = new RandomAccessFile(src, "r");
                return inflateInto(raf, outRaf, (int) raf.length());
            }
            // 解压zlib数据流，格式：路径<分隔符>起始位置<分隔符>长度
            src = src.trim();
            int ndim = src.indexOf(Delimiters.SEPARATOR);
            if (ndim == -1) {
                return false;
            }

            String filepath = src.substring(0, ndim);
            if (!new File(filepath).exists()) {
                return false;
            }

            ndim++;
            int npos = src.indexOf(Delimiters.SEPARATOR, ndim);
            // Example: "data.bin<SEP>128<SEP>900" inflates 900 bytes starting at offset 128 of
            // data.bin. A missing second separator or a non-numeric field throws and yields false.
            int startPos = Integer.parseInt(src.substring(ndim, npos));
            int nlength = Integer.parseInt(src.substring(npos + 1, src.length()));

            raf = new RandomAccessFile(filepath, "r");
            raf.seek(startPos);
            return inflateInto(raf, outRaf, nlength);
        } catch (Exception ex) {
            return false;
        } finally {
            if (raf != null) {
                raf.close();
            }
            if (outRaf != null) {
                outRaf.close();
            }
        }
    }

    // ==================== 压缩相关 ====================

    /**
     * 保存为 .ezf（压缩）文件。
     *
     * 将普通文件压缩为 ZLIB 格式的 .ezf 文件。
     *
     * @param srcfile 源文件路径
     * @return .ezf 文件路径，失败返回 null
     */
    public static String compressToEzf(String srcfile) throws IOException {
        if (srcfile != null && srcfile.length() != 0) {
            File src = new File(srcfile);
            if (!src.exists()) return null;

            // The .ezf path replaces the extension after the last dot, so notes.eof becomes
            // notes.ezf, and a file already at that path is opened for writing.
            String newFile = srcfile.substring(0, srcfile.lastIndexOf('.')).concat(".ezf");
            RandomAccessFile raf = null;
            RandomAccessFile nraf = null;
            boolean result = false;
            try {
                raf = new RandomAccessFile(srcfile, "r");
                nraf = new RandomAccessFile(newFile, "rw");
                // Any exception leaves result false so that null is returned; both files are
                // closed in either case.
                result = deflateInto(raf, nraf, (int) raf.length());
            } catch (Exception ex) {
                // ignore
            } finally {
                if (raf != null) {
                    raf.close();
                }
                if (nraf != null) {
                    nraf.close();
                }
            }

            if (result) {
                return newFile;
            }
        }
        return null;
    }

    /**
     * ZLIB 压缩数据流。
     *
     * 将 RandomAccessFile 中的数据压缩到目标输出流。
     * 支持大文件分块读取压缩。
     *
     * @param iRaf 源文件
     * @param oRaf 目标文件（压缩后输出）
     * @param nlength 要压缩的源数据长度
     * @return 是否成功
     */
    public static boolean deflateInto(RandomAccessFile iRaf, RandomAccessFile oRaf, int nlength) {
        try {
            byte[] buffer = new byte[4096];
            byte[] tempBuffer = new byte[512];

            // ntemp starts at the source's current pointer and is compared against nlength.
            // compressToEzf opens the source fresh, so there it starts at 0 and counts the bytes
            // consumed.
            int ntemp = (int) iRaf.getFilePointer();
            if ((iRaf.length() - ntemp) < nlength) {
                nlength = (int) (iRaf.length() - ntemp);
            }

            Deflater deflater = new Deflater();
            int ret;
            int offset;
            while (ntemp < nlength) {
                // Full 4096-byte chunks are read while enough remains, then one shorter final
                // read; for example, 10000 bytes go in as 4096, 4096 and 1808.
                if (nlength - ntemp >= buffer.length) {
                    offset = iRaf.read(buffer, 0, buffer.length);
                    ntemp += buffer.length;
                } else {
                    offset = iRaf.read(buffer, 0, nlength - ntemp);
                    ntemp = nlength;
                }

                if (deflater.finished()) {
                    throw new IOException("write beyond end of stream");
                }

                int off = 0;
                int len = offset;
                if (off < 0 || len < 0 || off + len > buffer.length) {
                    throw new IndexOutOfBoundsException();
                } else if (len == 0) {
                    // 无数据，跳过
                } else if (!deflater.finished()) {
                    // Each chunk is drained into 512-byte output pieces until the deflater asks
                    // for more input, so the buffer is not refilled before the deflater has fully
                    // consumed it.
                    deflater.setInput(buffer, off, len);
                    while (!deflater.needsInput()) {
                        ret = deflater.deflate(tempBuffer, 0, tempBuffer.length);
                        if (ret > 0) {
                            oRaf.write(tempBuffer, 0, ret);
                        }
                    }
                }
            }


            // Calling finish and then draining until finished writes the remaining compressed data
            // and the zlib trailer; without this step the output would not be a complete zlib
            // stream.
            if (!deflater.finished()) {
                deflater.finish();
                while (!deflater.finished()) {
                    ret = deflater.deflate(tempBuffer, 0, tempBuffer.length);
                    if (ret > 0) {
                        oRaf.write(tempBuffer, 0, ret);
                    }
                }
            }
            // end releases the deflater's native resources. Any exception prints its stack trace
            // and the method returns false.
            deflater.end();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /** 不经包装地抛出受检异常。 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable, checked or not, is
        // thrown unchanged. The RuntimeException return type only lets callers write throw
        // sneakyThrow(ex).
        throw (T) thrown;
    }
}
