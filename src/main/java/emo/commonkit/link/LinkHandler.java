/*
 * Static helpers for hyperlink targets. resolvePath anchors a relative path at a target file's
 * directory. normalizeUrl rebuilds known scheme prefixes, unifies separators, drops "./" segments
 * and decodes "%20", then may rewrite local paths relative to a base path depending on the
 * dpiScaleX mode. handleLink dispatches a FileLink by type and mode to validation, in-document
 * navigation or openExternal. All string building goes through the one static buffer from
 * sharedBuffer, and each user clears it with setLength(0) when done, so these helpers must not run
 * concurrently on different threads.
 */
package emo.commonkit.link;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;

import app.doors.DoorsDocument;
import emo.ebeans.ThemeColors;
import emo.pg.model.SlideHelper;
import emo.system.MessageDialog;
import emo.system.link.paste.PasteLinkUtil;
import app.wp.control.ControlUtil;
import emo.wp.funcs.hyperlink.HyperlinkHandler;

import java.io.File;

public class LinkHandler
{
    /**
     * Empty between uses; every builder here takes it from sharedBuffer and clears it before
     * returning.
     */
    private static StringBuffer cachedBuffer = null;

    /**
     * Only modes 0 and 2 are resolved; other modes return pathValue as is, and mode 0 also leaves
     * web-style addresses untouched. A null or empty path gives "", and an empty targetPath
     * returns the path unchanged. Otherwise the path is joined to targetPath's directory according
     * to its first character.
     */
    public static String resolvePath(int mode, String targetPath, String pathValue)
    {
        if (!(mode == 0 || mode == 2))
            return pathValue;
        if ((pathValue == null ? 0 : pathValue.length()) == 0)
            return "";
        int len = pathValue.length();
        String ret = pathValue.toLowerCase();
        if (mode == 0)
        {
            if (ret.startsWith("http:") || ret.startsWith("www.") || ret.startsWith("https:") || ret.startsWith("ftp:") || ret.startsWith("news:"))
                return pathValue;
        }
        if ((targetPath == null ? 0 : targetPath.length()) == 0)
            return pathValue;
        char who = pathValue.charAt(0);
        if (who == '.')
        {
            int i = 0;
            int dot = 0;
            int slash = 0;
            int start = 0;

            // count leading "../" segments
            for (; i < len; i++) {
                char c = pathValue.charAt(i);
                if (c == '.')
                    dot++;
                else if ((c == '/' || c == File.separatorChar) && dot == 2) {
                    slash++;
                    start = i;
                    dot = 0;
                } else
                    break;
            }

            if (slash > 0) {
                ret = pathValue.substring(start);
                // A path made only of ".." segments leaves "/..", whose last ".." climbs one more
                // level; both it and "/." reduce to the bare "/".
                if (ret.equals("/..")) {
                    slash++;
                    ret = "/";
                } else if (ret.equals("/.")) {
                    ret = "/";
                }
                // Walks targetPath backwards and cuts at the separator where the counter drops
                // below zero; e.g. target "/d/e/f.doc" and "../a" pass the separator before
                // "f.doc" (slash 0), cut at the one before "e", and give "/d/a".
                for (i = targetPath.length() - 1; i >= 0; i--) {
                    if (targetPath.charAt(i) == File.separatorChar && --slash < 0) {
                        ret = targetPath.substring(0, i) + ret;
                        return toNativeSeparators(ret);
                    }
                }
                // The target has too few separators for the climb, so the path is returned
                // unchanged.
                ret = pathValue;
            } else {
                // Without a "../" prefix, "." gives the target's directory with its trailing
                // separator, ".." its parent or "" when that has no separator past index 0, and
                // forms such as "./a" are appended to the directory; a target with no separator
                // after index 0 keeps pathValue.
                i = targetPath.lastIndexOf(File.separatorChar);
                if (i > 0) {
                    if (pathValue.equals(".")) {
                        ret = targetPath.substring(0, i + 1);
                    } else if (pathValue.equals("..")) {
                        ret = targetPath.substring(0, i);
                        i = ret.lastIndexOf(File.separatorChar);
                        if (i > 0)
                            ret = ret.substring(0, i + 1);
                        else
                            ret = "";
                    } else
                        ret = targetPath.substring(0, i+1) + pathValue;
                } else
                    ret = pathValue;
            }
            return ret;
        } else if (who == '/' || who == File.separatorChar)
        {
            if (len <= 1) {
                // A lone separator resolves to the target's root, everything up to and including
                // its first separator, or "" when it has none.
                int i = targetPath.indexOf(File.separatorChar);
                ret = targetPath.substring(0, i + 1);
                return ret;
            } else {
                who = pathValue.charAt(1);
                // Two leading separators are kept unchanged.
                if (who == '/' || who == File.separatorChar)
                    return pathValue;
                else if (who == ':') {
                    // "/:" keeps targetPath up to its first ':' and appends the rest after "/":
                    // target "c:/x/y.doc" with "/:a" gives "c:/a".
                    int i = targetPath.indexOf(':');
                    ret = targetPath.substring(0, i + 1) + "/" + pathValue.substring(2);
                    ret = toNativeSeparators(ret);
                    return ret;
                } else if (isPhoneMode()) {
                    // When dpiScaleX is 0, the first two characters of targetPath are put in front
                    // of the path.
                    ret = targetPath.substring(0, 2) + pathValue;
                    ret = toNativeSeparators(ret);
                    return ret;
                } else
                    return pathValue;
            }
        } else if (who == ':')
        {
            // The leading ':' and any separators right after it are dropped and the rest goes
            // after the target's directory: target "/d/f.doc" with ":/a" gives "/d/a".
            int i = targetPath.lastIndexOf(File.separatorChar);
            ret = targetPath.substring(0, i + 1);
            StringBuffer filepath = sharedBuffer();
            filepath.append(ret);
            for (i = 1; i < len; i++) {
                char c = pathValue.charAt(i);
                if (c != '/' && c != File.separatorChar)
                    break;
            }
            filepath.append(pathValue.substring(i));
            ret = filepath.toString();
            filepath.setLength(0);
            ret.replace('/', File.separatorChar);
            return ret;
        } else if (pathValue.indexOf(':') >= 0)
            return pathValue;
        else
        {
            // A plain name goes after the target's directory; when targetPath has no separator,
            // lastIndexOf gives -1 and the name stands alone.
            int i = targetPath.lastIndexOf(File.separatorChar);
            ret = targetPath.substring(0, i + 1) + pathValue;
        }

        return toNativeSeparators(ret);
    }

    /**
     * Strips one pair of enclosing single quotes and turns each doubled inner quote into one, so
     * "'it''s'" becomes "it's"; a lone inner quote is dropped. Null, strings shorter than two
     * characters, and strings not quoted at both ends come back unchanged, and "''" gives "".
     */
    public static String unquote(String addr)
    {
        int len = addr == null ? 0 : addr.length() - 1;
        if (len > 0 && addr.charAt(0) == '\'' && addr.charAt(len) == '\'')
        {
            StringBuffer buf = sharedBuffer();
            int quoted = 0;
            for (int i = 1; i < len; i++)
            {
                char c = addr.charAt(i);
                if (c == '\'')
                {
                    quoted = quoted == 0 ? 1 : 0;
                    if (quoted != 0)
                        continue;
                }
                buf.append(c);
            }
            addr = buf.toString();
            buf.setLength(0);
        }
        return addr;
    }

    /**
     * Phone and tablet modes are ThemeColors.dpiScaleX values 0 and 1; any other value is neither.
     */
    public static boolean isPhoneMode()
    {
        return (ThemeColors.dpiScaleX == 0);
    }

    public static boolean isTabletMode()
    {
        return (ThemeColors.dpiScaleX == 1);
    }

    /**
     * Null or blank input gives "". Addresses with a known scheme are rebuilt in canonical form
     * and returned at once. Anything else is handled as a file path: made relative to basepath in
     * tablet mode, or otherwise rewritten around a drive-style colon, with a lone leading '/'
     * doubled.
     */
    public static String normalizeUrl(String addr, String basepath)
    {
        if (addr == null || addr.trim().length() == 0)
            return "";
        addr = addr.trim();

        String append = null;
        int len = 0;
        String temp = addr.toLowerCase();
        char firstChar = '\0';
        char secondChar = '\0';
        if (temp.startsWith("http:"))
        {
            append = "http://";
            len = 5;
        }
        else if (temp.startsWith("www."))
        {
            append = "http://";
            len = 0;
        }
        else if (temp.startsWith("https:"))
        {
            append = "https://";
            len = 6;
        }
        else if (temp.startsWith("ftp:"))
        {
            append = "ftp://";
            len = 4;
        }
        else if (temp.startsWith("news:"))
        {
            String sub = temp.substring(5);
            if (sub != null && sub.length() > 0)
            {
                firstChar = sub.charAt(0);
                if (firstChar == '\\' || firstChar == '/' || firstChar == File.separatorChar)
                    append = "news://";
                else
                    append = "news:";
            }
            else
                append = "news:";
            len = 5;
        }
        else if (temp.startsWith("smb:"))
        {
            append = "smb://";
            len = 4;
        }
        if (append != null)
        {
            addr = addr.substring(len);
            addr = normalizeSeparators(addr);
            addr = cleanPath(addr);
            if (addr.length() > 0)
            {
                firstChar = addr.charAt(0);
                if (firstChar == '/')
                {
                    addr = addr.substring(1);
                }
            }
            return append.concat(addr);
        }
        // isUNC is decided on the raw input: one leading separator followed by anything but
        // another separator or '.'. Only when it stays false is a leading '/' doubled at the end.
        boolean isUNC = false;
        if (addr.length() > 1)
        {
            firstChar = addr.charAt(0);
            if (firstChar == '/' || firstChar == File.separatorChar)
            {
                secondChar = addr.charAt(1);
                if (secondChar != '/' && secondChar != File.separatorChar && secondChar != '.')
                    isUNC = true;
            }
        }
        if (addr.startsWith("file:"))
        {
            addr = "/" + addr.substring(5);
        }

        addr = normalizeSeparators(addr);
        addr = cleanPath(addr);

        // In tablet mode, diff is the length of the case-insensitive common prefix with basepath.
        // Each '/' of basepath from there on, after its first non-separator, adds one "../", and
        // addr is cut back to the start of the segment where the two diverge; with no common
        // prefix addr is returned as is.
        if (isTabletMode())
        {
            int len1 = addr.length();
            basepath = normalizeSeparators(basepath);
            int len2 = basepath.length();
            int min = len1 < len2 ? len1 : len2;

            int diff = 0;
            for (int i = 0; i < min; i++)
            {
                char c1 = Character.toLowerCase(basepath.charAt(i));
                char c2 = Character.toLowerCase(addr.charAt(i));
                if (c1 != c2)
                    break;
                diff++;
            }
            if (diff > 0)
            {
                StringBuffer buf = sharedBuffer();
                int last = 0;
                int start = diff - 1;
                // E.g. basepath "/a/b/c.doc" and addr "/a/x/y" share "/a/", so diff is 3 and the
                // '/' after "b" adds "../". Nothing is trimmed because addr has '/' at index 2,
                // giving "../x/y".
                for (int i = start;i < len2;i++)
                {
                    char c = basepath.charAt(i);
                    if (c != '/')
                        last = 1;
                    else if (last != 0)
                        buf.append("../");
                }
                // Backs diff up to the segment start, so basepath "/a/bc/d" and addr "/a/bx" (diff
                // 4) give "../bx" rather than "../x".
                while (start > 0)
                {
                    char c = addr.charAt(start);
                    if (c != '/')
                        diff--;
                    else
                        break;
                    start--;
                }
                buf.append(addr.substring(diff));
                addr = buf.toString();
                buf.setLength(0);
            }
            return addr;
        }

        // Outside tablet mode, a colon preceded by a letter or '/', with only '/' before that
        // character, marks a drive-style path.
        int pos = addr.indexOf(':');
        if (pos > 0)
        {
            boolean normal = true;
            char c = addr.charAt(pos - 1);
            if (c == '/' || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))
            {
                for (int i = 0; i < pos - 1; i++)
                {
                    if (addr.charAt(i) != '/')
                    {
                        normal = false;
                        break;
                    }
                }
                if (normal)
                {
                    // s starts at the character before the colon, so any leading slashes are
                    // dropped, and it is compared case-insensitively with the normalized basepath;
                    // a shared prefix makes the result relative.
                    String s = addr.substring(pos - 1);
                    len = s.length();
                    String bp = normalizeSeparators(basepath);
                    int len2 = bp.length();
                    int min = len < len2 ? len : len2;
                    int diff = 0;
                    for (int i = 0; i < min; i++)
                    {
                        char c1 = Character.toLowerCase(bp.charAt(i));
                        char c2 = Character.toLowerCase(s.charAt(i));
                        if (c1 != c2)
                            break;
                        diff++;
                    }
                    boolean useRelative = false;
                    if (diff > 0)
                    {
                        useRelative = true;
                        pos++;
                        if (pos < s.length() && s.charAt(pos) != '/')
                            diff++;
                    }
                    else
                    {
                        int colon = s.indexOf(':');
                        int nextPos = colon + 1;
                        // No common prefix and no separator on either side of the colon, as in
                        // "c:x".
                        if (nextPos < len && s.charAt(nextPos) != '/' && s.charAt(colon - 1) != '/')
                        {
                            String prefix = System.getProperty("user.home", "");
                            int len3 = prefix.length();
                            min = len < len3 ? len : len3;
                            diff = 0;
                            for (int i = 0; i < min; i++)
                            {
                                char c1 = Character.toLowerCase(prefix.charAt(i));
                                char c2 = Character.toLowerCase(s.charAt(i));
                                if (c1 != c2)
                                    break;
                                diff++;
                            }
                            // A user.home that does not share the characters before the colon gets
                            // a separator inserted, so "c:x" becomes "c:" + separator + "x".
                            if (diff < colon)
                            {
                                s = s.substring(0, nextPos) + File.separatorChar + s.substring(nextPos);
                            }
                            else if (isPhoneMode())
                            {
                                // When it does share them and dpiScaleX is 0, the part after the
                                // colon is placed under a fixed folder inside user.home; otherwise
                                // s is left as is.
                                s = prefix + "/AppFiles/com.example.suite/" + s.substring(nextPos);
                                s = toNativeSeparators(s);
                            }
                        }
                    }

                    if (useRelative)
                    {
                        // Same relative rewrite as in tablet mode, except that ':' also counts as
                        // a segment boundary.
                        StringBuffer buf = sharedBuffer();
                        int last = 0;
                        int start = diff - 1;
                        for (int i = start;i < len2;i++)
                        {
                            c = bp.charAt(i);
                            if (c != '/' && c != ':')
                                last = 1;
                            else if (last != 0)
                                buf.append("../");
                        }
                        while (start > 0)
                        {
                            c = s.charAt(start);
                            if (c != '/' && c != ':')
                                diff--;
                            else
                                break;
                            start--;
                        }
                        buf.append(s.substring(diff));
                        addr = buf.toString();
                        buf.setLength(0);
                    }
                    else
                        addr = toNativeSeparators(s);
                }
            }
        }
        else if (pos != 0)
        {
            if (isTabletMode() && addr.length() > 1 && addr.charAt(0) == '/')
                isUNC = true;
        }

        // Leading separators were already collapsed to one, so input "//x" becomes "/x" here and
        // is restored to "//x"; a raw "/x" that set isUNC stays "/x".
        if (!isUNC && addr.length() > 1 && addr.charAt(0) == '/')
        {
            addr = "/" + addr;
            addr = toNativeSeparators(addr);
        }

        return addr;
    }

    public static boolean openExternal(Context context, String link)
    {
        if(link == null  ||  link.equals("")){
            MessageDialog.showOnUiThread("w1_error_http_address");
            return false;
        }

        link = link.toLowerCase().trim();
        if(link.startsWith("http")){
            Uri uri=Uri.parse(link);
            String packageName = context.getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, packageName);
            context.startActivity(intent);
            return true;
        }else if(link.startsWith("mailto")){
            Uri uri = Uri.parse(link);
            Intent it =Intent.createChooser(new Intent(Intent.ACTION_SENDTO,uri),"Sending mail..."); 
             context.startActivity(it);
            return true;
        }

        MessageDialog.showOnUiThread("w1_error_http_address");
		return false;
    }

    /**
     * Removes each "./" that directly follows a '/', so "a/./b" becomes "a/b", and otherwise
     * copies the text. Dots are counted in last and written out once the next character shows
     * whether they belong to a name or a ".." segment. Repeated '/' are kept, and trailing dots
     * are written in full.
     */
    private static String cleanPath(String path)
    {
        int len = path.length();
        boolean lastSeped = false;
        int last = 0;
        StringBuffer buf = sharedBuffer();
        for (int i = 0;i < len;i++)
        {
            char c = path.charAt(i);
            if (c == '/')
            {
                if (lastSeped)
                {
                    if (last != 1)
                        appendDots(buf, last, c);
                }
                else
                {
                    appendDots(buf, last, c);
                    lastSeped = true;
                }
                last = 0;
            }
            else if (c == '.')
                last++;
            else
            {
                appendDots(buf, last, c);
                last = 0;
                lastSeped = false;
            }
        }
        if (last > 0)
            appendDots(buf, last - 1, '.');
        path = buf.toString();
        buf.setLength(0);
        return path;
    }

    private static String toNativeSeparators(String path)
    {
        return ((path == null ? 0 : path.length()) > 0) ? path.replace('/', File.separatorChar) : "";
    }

    /**
     * Maps '\\', '/' and the platform separator to '/', writing one '/' for each run of them, so
     * "a\\/b" becomes "a/b"; null or empty gives "".
     */
    private static String normalizeSeparators(String path)
    {
        int len = path == null ? 0 : path.length();
        if (len == 0)
            return "";
        StringBuffer buf = sharedBuffer();
        // A separate buffer is needed because the shared one is already in use as buf.
        StringBuffer temp = new StringBuffer();
        boolean lastSeped = false;

        for (int pos = 0;pos < len;pos++)
        {
            char c = path.charAt(pos);
            if (c == '\\' || c == '/' || c == File.separatorChar)
            {
                flushToken(temp, buf);
                if (!lastSeped)
                {
                    buf.append('/');
                    lastSeped = true;
                }
            }
            else
            {
                // digits and '%' are collected so that "%20" can become a space
                if (c == '%' || (c >= '0' && c <= '9'))
                {
                    temp.append(c);
                }
                else
                {
                    flushToken(temp, buf);
                    buf.append(c);
                }

                lastSeped = false;
            }
        }
        flushToken(temp, buf);
        path = buf.toString();
        buf.setLength(0);
        return path;
    }

    /**
     * The whole run of '%' and digits must equal "%20" to become a space: "a%20b" gives "a b", but
     * "%201" and "1%20" stay as written.
     */
    private static void flushToken(StringBuffer temp, StringBuffer buf)
    {
        if (temp.length() > 0)
        {
            String s = temp.toString();
            if (s.equals("%20"))
                buf.append(' ');
            else
                buf.append(s);
            temp.setLength(0);
        }
    }

    private static void appendDots(StringBuffer buf, int last, char c)
    {
        for (int i = 0; i < last; i++)
            buf.append('.');
        buf.append(c);
    }

    /**
     * Type 4 links go only to PasteLinkUtil.validateLink. Type 1, or a type 0 "#" link with no
     * file at its resolved path, navigates inside a document by mode. Types 0 and 2 open web
     * addresses externally or accept certain local paths. Boolean false marks a rejected link, or
     * a target document that is missing or of kind 1; every other outcome returns null.
     */
    public static Object handleLink(Context context, FileLink fileLink) {
        int type = fileLink.getLinkType();
        if (type == 4) {
            PasteLinkUtil.validateLink(fileLink);
            return null;
        }
        int linkType = type;
        String path = fileLink.getPath();
        // a "#" link whose file is missing is treated as an in-document link
        if (linkType == 0 && path.startsWith("#")){
            String pstr = fileLink.getResolvedPath();
            File file = new File(pstr);
            if (!file.exists()){
                linkType = 1;
            }
        }
        String resolvedPath = fileLink.getResolvedPath();
        if (linkType == 1) {
            int mode = fileLink.getMode();
            DoorsDocument targetDoc = fileLink.getDocumentModel();
            if (mode == 0) {
                // a purely numeric suffix after the last ':' is cut off
                boolean isHeading = true;
                // E.g. "a:12" is cut to "a", and "a:" counts as numeric because the loop never
                // runs; "a:b1" is kept whole.
                int i = resolvedPath.lastIndexOf(":");
                if(i > 0) {
                    String irealpath = resolvedPath.substring(i + 1);
                    for (int k1=0; k1<irealpath.length(); k1++){
                        if(irealpath.charAt(k1)<'0' || irealpath.charAt(k1)>'9'){
                            isHeading = false;
                            break;
                        }
                    }
                    if (isHeading){
                        resolvedPath = resolvedPath.substring(0, i);
                    }
                }

                if (targetDoc != null && targetDoc.getWorkBook() != null) { // choice: the hyperlink navigator of a sheet document is its workbook (gotoHyperlinkRange)

                        targetDoc.getWorkBook().gotoHyperlinkRange(resolvedPath, context);
                } else {
                    MessageDialog.showOnUiThread("w10071");
                }
            } else {
                if (targetDoc == null || targetDoc.getKind() == 1) {
                    return false;
                }
                // Modes 1 and 3 go to HyperlinkHandler.wpGoto and mode 2 to SlideHelper; any other
                // mode does nothing and returns null.
                if (mode == 1 || mode == 3) {
                    HyperlinkHandler.wpGoto(fileLink, ControlUtil.getMainWord(), targetDoc); // choice: the active editor is the focused main-document word
                } else if (mode == 2) {
                    SlideHelper.handleSlideNavigation(fileLink);
                }
            }

        } else if (linkType == 0 || linkType == 2) {
            if (resolvedPath == null || resolvedPath.length() == 0) {
                MessageDialog.showOnUiThread("w1_error_http_address");
                return false;
            }

            String lowerPath = resolvedPath.toLowerCase();
            // A web-style path not ending in ".eio" goes straight to openExternal. One that ends
            // in ".eio" does so only when no file exists at that path, and otherwise falls through
            // to the checks below.
            if (lowerPath.startsWith("http:") || lowerPath.startsWith("https:") || lowerPath.startsWith("ftp:")
                    || lowerPath.startsWith("www.")
                    || lowerPath.startsWith("javascript:")) {
                if (!lowerPath.endsWith(".eio")) {
                    openExternal(context, resolvedPath);
                    return null;
                } else {
                    String pstr = fileLink.getResolvedPath();
                    File localFile = new File(pstr);
                    if (!localFile.exists()) {
                        openExternal(context, resolvedPath);
                        return null;
                    }
                }
            } else if (!lowerPath.startsWith("news:") && lowerPath.indexOf(".eio-") != -1) {
                return null;
            }
            // Only a path starting with two separators whose last '.' comes before its last
            // separator returns null; e.g. "//srv/dir" returns null, while "//srv/a.doc" and all
            // other paths show the address error and return false.
            if (lowerPath.length() > 1){
                char c = lowerPath.charAt(0);
                if (c =='/' || c==File.separatorChar){
                    c = lowerPath.charAt(1);
                    if (c =='/' || c==File.separatorChar){

                        int lastDot = lowerPath.lastIndexOf('.');
                        int lastSlash = lowerPath.lastIndexOf('/');
                        int lastBack = lowerPath.lastIndexOf(File.separatorChar);

                        int lastSlashOrBack = (lastSlash<lastBack?lastBack:lastSlash);
                        if (lastDot<lastSlashOrBack) return null;

                    }
                }
            }
            MessageDialog.showOnUiThread("w1_error_http_address");
            return false;
        }
        return null;
    }


    /**
     * Creates the buffer on the first call; later calls return that same instance.
     */
    private static StringBuffer sharedBuffer()
    {
        StringBuffer buf = cachedBuffer;
        if (cachedBuffer == null)
        {
            buf = new StringBuffer();
            cachedBuffer = buf;
        }
        return buf;
    }
}
