/*
 * Reads a MIME "multipart/related" archive fully into memory, splits it at the boundary named in
 * the top-level Content-Type, decodes each part's body (base64, quoted-printable or raw) and
 * writes it to its own file in a temporary folder. Each part is indexed by its lower-cased
 * Content-Location (both as written and percent-decoded), its Content-ID and the last segment of
 * its location, so that find can map a reference in the page to a written file. The main page is
 * the first text/html part, or else the first part. parse starts with clear, so reading another
 * archive deletes the files of the previous one; dispose also removes the folder.
 */
package emo.fc.html;

import emo.fc.para.FileUtil2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;

/**
 * A web archive (MHT, MIME "multipart/related"): its parts are written to a temporary folder, so
 * that the HTML reader reads the main page from a file and finds the pictures, style sheets and
 * other parts that the page names through resolve.
 */
public class MhtArchive {

    /** One part of the archive: where the page names it and where it was written. */
    private static final class Part {
        /**
         * The Content-Location header of the part as read, untrimmed, or null when the part has
         * none.
         */
        String location;
        /**
         * The Content-ID with any surrounding angle brackets removed.
         */
        String contentId;
        String contentType;
        /**
         * Set by addPart before the part is added to the list, so it is never null for a listed
         * part.
         */
        File file;
    }

    /**
     * The parts in archive order; a part's position plus one prefixes its file name.
     */
    private final ArrayList<Part> parts = new ArrayList<>();

    /**
     * A later part with the same location replaces the earlier one here.
     */
    private final HashMap<String, Part> byLocation = new HashMap<>();

    private final HashMap<String, Part> byContentId = new HashMap<>();

    /**
     * The first part with a given file name keeps the entry (putIfAbsent in addPart).
     */
    private final HashMap<String, Part> byName = new HashMap<>();

    private Part mainPart;

    /**
     * The top-level Content-Location, or else the main part's location; relative references are
     * resolved against it.
     */
    private String rootLocation;

    /**
     * Created on first use and kept by clear, so later archives reuse it.
     */
    private File folder;

    /** Reads the archive of the file. */
    public void loadFile(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            loadStream(in);
        }
    }

    /** Reads the archive from the stream (the stream is read to its end, not closed). */
    public void loadStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        // read returns -1 at end of stream, which ends the loop.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        parse(out.toByteArray());
    }

    /** The file the main page (the first HTML part) was written to, or null. */
    public String getMainPath() {
        return mainPart == null ? null : mainPart.file.getPath();
    }

    /** The file of the part that the name (a location, a file name or "cid:" id) names. */
    public String getPartPath(String name) {
        Part part = find(name);
        return part == null ? null : part.file.getPath();
    }

    /**
     * The file of the part that the reference of the page names; a reference to no part of the
     * archive is given back as it is.
     */
    public String resolve(String ref) {
        // A reference to nothing in the archive, such as an outside web address, comes back
        // unchanged, so callers can use the result in every case.
        Part part = find(ref);
        return part == null ? ref : part.file.getPath();
    }

    /** The file of a picture the page names (see resolve). */
    public String resolveImage(String ref) {
        return resolve(ref);
    }

    /** The file of a part the page names (see resolve). */
    public String getLocalPath(String ref) {
        return resolve(ref);
    }

    /** Deletes the written parts and forgets them, so that another archive can be read. */
    public void clear() {
        // Only the part files are deleted here; the folder itself stays until dispose.
        for (Part part : parts) {
            if (part.file != null) {
                part.file.delete();
            }
        }
        parts.clear();
        byLocation.clear();
        byContentId.clear();
        byName.clear();
        mainPart = null;
        rootLocation = null;
    }

    /** Clears the archive and deletes its folder. */
    public void dispose() {
        clear();
        if (folder != null) {
            folder.delete();
            folder = null;
        }
    }

    private Part find(String ref) {
        if (ref == null || ref.length() == 0 || parts.isEmpty()) {
            return null;
        }
        String key = ref.trim();
        // "cid:" is matched case-insensitively; for example, "cid:Image%401" is decoded to
        // "Image@1" and lower-cased, which matches a Content-ID of "<IMAGE@1>".
        if (key.regionMatches(true, 0, "cid:", 0, 4)) {
            return byContentId.get(decode(key.substring(4)).toLowerCase(Locale.ROOT)); // %hh decoded (RFC 2392)
        }
        // An exact (case-insensitive) location match is tried first.
        Part part = byLocation.get(key.toLowerCase(Locale.ROOT));
        if (part == null && rootLocation != null) {
            try {
                String absolute = URI.create(rootLocation.replace('\\', '/').replace(" ", "%20"))
                        .resolve(key.replace('\\', '/').replace(" ", "%20")).toString();
                part = byLocation.get(absolute.toLowerCase(Locale.ROOT));
                if (part == null) {
                    part = byLocation.get(decode(absolute).toLowerCase(Locale.ROOT));
                }
            } catch (IllegalArgumentException ex) {
                part = null;
            }
        }
        if (part == null) {
            // As a last resort, any part with the same file name is taken, even if it lies in
            // another folder.
            part = byName.get(fileName(key).toLowerCase(Locale.ROOT));
        }
        return part;
    }

    private void parse(byte[] data) throws IOException {
        clear();
        int[] pos = {0};
        HashMap<String, String> headers = readHeaders(data, pos);
        String contentType = headers.get("content-type");
        // Without a boundary, the whole body after the headers becomes one part.
        String boundary = parameter(contentType, "boundary");
        rootLocation = headers.get("content-location");
        if (boundary == null) {
            addPart(headers, data, pos[0], data.length);
        } else {
            // Each boundary line is "--" followed by the boundary, compared as single bytes.
            byte[] mark = ("--" + boundary).getBytes("ISO-8859-1");
            int start = indexOf(data, mark, pos[0]);
            while (start >= 0) {
                int bodyStart = start + mark.length;
                // "--boundary--" is the closing boundary; nothing after it is read.
                if (bodyStart + 1 < data.length && data[bodyStart] == '-' && data[bodyStart + 1] == '-') {
                    break; // the closing boundary
                }
                int next = indexOf(data, mark, bodyStart);
                // A last part with no closing boundary runs to the end of the data.
                int end = next < 0 ? data.length : next;
                // The rest of the boundary line, including its line break, is skipped before the
                // part's headers.
                int[] partPos = {skipLineEnd(data, bodyStart)};
                HashMap<String, String> partHeaders = readHeaders(data, partPos);
                // The line break before the next boundary belongs to the boundary, not to the
                // body.
                addPart(partHeaders, data, partPos[0], trimLineEnd(data, partPos[0], end));
                start = next;
            }
        }
        // When no part is text/html, the first part is taken as the main page.
        if (mainPart == null && !parts.isEmpty()) {
            mainPart = parts.get(0);
        }
        if (rootLocation == null && mainPart != null) {
            rootLocation = mainPart.location;
        }
    }

    private void addPart(HashMap<String, String> headers, byte[] data, int start, int end) throws IOException {
        Part part = new Part();
        part.location = headers.get("content-location");
        part.contentType = headers.get("content-type");
        String id = headers.get("content-id");
        if (id != null) {
            id = id.trim();
            if (id.startsWith("<") && id.endsWith(">")) {
                id = id.substring(1, id.length() - 1);
            }
            part.contentId = id;
        }
        String encoding = headers.get("content-transfer-encoding");
        // A missing encoding becomes "", which copies the body as it is.
        byte[] body = decode(data, start, end, encoding == null ? "" : encoding.trim().toLowerCase(Locale.ROOT));
        // The index prefix keeps file names unique when parts share a name, for example
        // "3_image001.png".
        part.file = new File(folder(), (parts.size() + 1) + "_" + safeName(part));
        try (OutputStream out = new FileOutputStream(part.file)) {
            out.write(body);
        }
        parts.add(part);
        if (part.location != null) {
            String location = part.location.trim();
            byLocation.put(location.toLowerCase(Locale.ROOT), part);
            // Both the written and the decoded form are stored, so either spelling of a reference
            // finds the part.
            byLocation.put(decode(location).toLowerCase(Locale.ROOT), part);
            byName.putIfAbsent(fileName(location).toLowerCase(Locale.ROOT), part);
        }
        if (part.contentId != null) {
            byContentId.put(part.contentId.toLowerCase(Locale.ROOT), part);
        }
        // Only the first text/html part becomes the main page.
        if (mainPart == null && part.contentType != null
                && part.contentType.toLowerCase(Locale.ROOT).startsWith("text/html")) {
            mainPart = part;
        }
    }

    private File folder() throws IOException {
        if (folder == null) {
            folder = new File(FileUtil2.createTempPathInFcDir("_mht"));
            // mkdirs returns false for a folder that already exists, so the folder only counts as
            // failed when it is also no directory.
            if (!folder.mkdirs() && !folder.isDirectory()) {
                throw new IOException("cannot create " + folder);
            }
        }
        return folder;
    }

    /** The name of the part's file: the last segment of its location, else by its type. */
    private static String safeName(Part part) {
        String name = part.location != null ? fileName(part.location) : "";
        if (name.length() == 0) {
            String type = part.contentType == null ? "" : part.contentType.toLowerCase(Locale.ROOT);
            name = type.startsWith("text/html") ? "page.htm"
                    : type.startsWith("text/css") ? "style.css"
                    : type.startsWith("text/xml") ? "part.xml"
                    : type.startsWith("image/") ? "image." + type.substring(6).split("[;\\s]")[0]
                    : "part.dat";
        }
        // Characters that Windows forbids in file names are replaced by "_".
        return name.replaceAll("[\\\\/:*?\"<>|]", "_");
    }

    private static String fileName(String location) {
        // For example, "files/b%20c.png?v=1" gives "b c.png": decoded, query dropped, last segment
        // kept.
        String path = decode(location).replace('\\', '/');
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static String decode(String text) {
        if (text.indexOf('%') < 0) {
            return text;
        }
        try {
            // '+' is escaped first, so that URLDecoder keeps it as '+' instead of turning it into
            // a space.
            return URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
        } catch (IllegalArgumentException | IOException ex) {
            // A malformed escape leaves the text undecoded.
            return text;
        }
    }

    private static byte[] decode(byte[] data, int start, int end, String encoding) {
        if ("base64".equals(encoding)) {
            // Whitespace is dropped before decoding, so line breaks inside the base64 do not
            // matter.
            StringBuilder text = new StringBuilder(end - start);
            for (int i = start; i < end; i++) {
                char c = (char) (data[i] & 0xff);
                if (!Character.isWhitespace(c)) {
                    text.append(c);
                }
            }
            try {
                return Base64.getMimeDecoder().decode(text.toString());
            } catch (IllegalArgumentException ex) {
                // Invalid base64 gives an empty body, so the part's file is written empty.
                return new byte[0];
            }
        }
        if ("quoted-printable".equals(encoding)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream(end - start);
            for (int i = start; i < end; i++) {
                byte b = data[i];
                if (b == '=') {
                    // "=" at the end of a line is a soft line break: the "=" and the CR, LF or
                    // CRLF after it are dropped.
                    if (i + 1 < end && (data[i + 1] == '\r' || data[i + 1] == '\n')) {
                        i++; // a soft line break
                        if (data[i] == '\r' && i + 1 < end && data[i + 1] == '\n') {
                            i++;
                        }
                        continue;
                    }
                    if (i + 2 < end) {
                        // For example, "=3D" writes the byte '='; an "=" not followed by two hex
                        // digits is written literally.
                        int hi = Character.digit(data[i + 1], 16), lo = Character.digit(data[i + 2], 16);
                        if (hi >= 0 && lo >= 0) {
                            out.write(hi << 4 | lo);
                            i += 2;
                            continue;
                        }
                    }
                }
                out.write(b);
            }
            return out.toByteArray();
        }
        // Any other encoding (7bit, 8bit, binary or none) is copied byte for byte.
        byte[] raw = new byte[end - start];
        System.arraycopy(data, start, raw, 0, raw.length);
        return raw;
    }

    /** Reads the header lines from pos up to the empty line; names in lower case, folded lines joined. */
    private static HashMap<String, String> readHeaders(byte[] data, int[] pos) {
        HashMap<String, String> headers = new HashMap<>();
        String last = null;
        while (pos[0] < data.length) {
            int lineEnd = pos[0];
            while (lineEnd < data.length && data[lineEnd] != '\n') {
                lineEnd++;
            }
            String line = latin1(data, pos[0], lineEnd);
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            // pos moves past the newline, ready for the body or the next header line.
            pos[0] = Math.min(lineEnd + 1, data.length);
            // The empty line ends the headers; pos then points to the body.
            if (line.length() == 0) {
                break;
            }
            // A line starting with a space or tab continues the previous header and is joined with
            // one space.
            if ((line.charAt(0) == ' ' || line.charAt(0) == '\t') && last != null) {
                headers.put(last, headers.get(last) + " " + line.trim());
                continue;
            }
            int colon = line.indexOf(':');
            // Lines without a colon are ignored; a repeated header replaces the earlier value.
            if (colon > 0) {
                last = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
                headers.put(last, line.substring(colon + 1).trim());
            }
        }
        return headers;
    }

    /** The value of a parameter ("boundary") of a header value, unquoted. */
    private static String parameter(String value, String name) {
        if (value == null) {
            return null;
        }
        String lower = value.toLowerCase(Locale.ROOT);
        // The name is searched in a lower-cased copy, but the value is cut from the original, so
        // its case is kept; for example, boundary="Part_A" gives "Part_A".
        int i = lower.indexOf(name + "=");
        if (i < 0) {
            return null;
        }
        String rest = value.substring(i + name.length() + 1).trim();
        if (rest.startsWith("\"")) {
            int close = rest.indexOf('"', 1);
            // A quote that is never closed gives the rest of the value after the opening quote.
            return close > 0 ? rest.substring(1, close) : rest.substring(1);
        }
        int end = 0;
        while (end < rest.length() && rest.charAt(end) != ';' && !Character.isWhitespace(rest.charAt(end))) {
            end++;
        }
        return rest.substring(0, end);
    }

    private static String latin1(byte[] data, int start, int end) {
        // Each byte maps to the char of the same value (0 to 255), so header bytes survive
        // unchanged.
        StringBuilder text = new StringBuilder(end - start);
        for (int i = start; i < end; i++) {
            text.append((char) (data[i] & 0xff));
        }
        return text.toString();
    }

    private static int skipLineEnd(byte[] data, int pos) {
        while (pos < data.length && data[pos] != '\n') {
            pos++; // the rest of the boundary line
        }
        return Math.min(pos + 1, data.length);
    }

    /** The end of a part's body: before the line break that precedes the next boundary. */
    private static int trimLineEnd(byte[] data, int start, int end) {
        if (end > start && data[end - 1] == '\n') {
            end--;
            if (end > start && data[end - 1] == '\r') {
                end--;
            }
        }
        return end;
    }

    private static int indexOf(byte[] data, byte[] mark, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - mark.length; i++) {
            for (int j = 0; j < mark.length; j++) {
                if (data[i + j] != mark[j]) {
                    continue outer;
                }
            }
            // A boundary starts a line.
            if (i == 0 || data[i - 1] == '\n') {
                // A match that does not start a line is skipped and the search goes on.
                return i;
            }
        }
        return -1;
    }
}
