/*
 * Fetches the body of an HTTP URL either as raw bytes or as text in a charset the caller names.
 * Both download methods open the connection themselves and pass its stream to getBytes, which
 * reads the stream to its end and joins the pieces into one array. Failures never reach the
 * caller: downBinaryFile answers null and getHtmlText answers an empty string.
 */
package emo.main;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;

/**
 * 通过HTTP读取内容的工具类<br>
 */
class JQuery {

    /**
     * 下载文件到二进制数组
     *
     * @param path 路径
     * @return 下载的数据，失败时返回null
     */
    public static byte[] downBinaryFile(String path) {
        byte[] data = null;
        try {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            DataInputStream is = new DataInputStream(conn.getInputStream());
            data = getBytes(is);
        } catch (Exception e) {
        }
        return data;
    }

    /**
     * Each read lands in a reused 1,024,000-byte buffer, so its bytes are copied into an exactly
     * sized chunk before the next read overwrites them. For example, reads of 1000 and then 500
     * bytes give two chunks, a total of 1500 and a 1500-byte result. A stream that ends without
     * giving any bytes yields null, not an empty array.
     */
    public static byte[] getBytes(InputStream is) throws IOException {
        byte[] buf;
        byte[] result = null;
        ByteArrayOutputStream bs = null;
        int length;
        Collection<byte[]> chunks = new ArrayList<>();
        buf = new byte[1024000];
        int total = 0;
        while ((length = is.read(buf)) != -1) {
            if (length > 0) {
                byte[] chunk = new byte[length];
                System.arraycopy(buf, 0, chunk, 0, length);
                chunks.add(chunk);
                total += length;
            }
        }
        try {
            if (total > 0) {
                bs = new ByteArrayOutputStream(total);
                for (byte[] chunk : chunks) {
                    bs.write(chunk);
                }
                result = bs.toByteArray();
            }
        } finally {
            if (bs != null) {
                bs.close();
            }
        }
        return result;
    }

    /**
     * 从一个url读取内容到String里面
     *
     * @param urla         路径
     * @param encodingsort 编码格式
     * @return 返回http中的String
     */
    public static String getHtmlText(String urla, String encodingsort) {
        String httpLocal = "";
        byte[] data = null;
        try {
            URL url = new URL(urla);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            DataInputStream is = new DataInputStream(conn.getInputStream());
            data = getBytes(is);
            // If the stream gave no bytes, data is null, this constructor throws and the catch
            // turns that into an empty string, the same as an unknown charset name.
            httpLocal = new String(data, encodingsort);
        } catch (Exception ex) {
            httpLocal = "";
        }
        return httpLocal;
    }

}
