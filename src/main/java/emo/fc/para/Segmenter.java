package emo.fc.para;

import java.io.UnsupportedEncodingException;

/**
 * Encodes characters into bytes of one character set (the encoding of the file being read or
 * written). An unknown character set name falls back to the platform default.
 */
public class Segmenter {
    private final String encoding;

    public Segmenter(String encoding) {
        String name = encoding;
        try {
            if (name == null) {
                name = System.getProperty("file.encoding");
            }
            "".getBytes(name);
        } catch (UnsupportedEncodingException e) {
            name = System.getProperty("file.encoding");
        }
        this.encoding = name;
    }

    public byte[] encode(String text) {
        try {
            return text.getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            return text.getBytes();
        }
    }

    public byte[] encodeChars(char[] chars, int offset, int count) {
        return encode(new String(chars, offset, count));
    }

    /**
     * Encodes the characters into the buffer, which then holds the bytes from index 0.
     */
    public void encodeCharsTo(char[] chars, int offset, int count, SegmentBuffer buffer) {
        buffer.set(encodeChars(chars, offset, count));
    }

    public void encodeTo(String text, SegmentBuffer buffer) {
        buffer.set(encode(text));
    }

    /**
     * Same as encodeCharsTo: the buffer holds the bytes of chars[offset, offset + count).
     */
    public void segment(char[] chars, int offset, int count, SegmentBuffer buffer) {
        encodeCharsTo(chars, offset, count, buffer);
    }
}
