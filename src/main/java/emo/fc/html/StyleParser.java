/*
 * Turns the text of HTML and CSS attributes met during import into numbers, colours, font styles
 * and hyperlinks, and adds path, URL and file-list helpers. Numeric text is read by scanning for
 * the first digit run (parseFloatValue, parseCssLength), and lists are cut by splitTokens or
 * splitOutsideParens before each piece goes through one of those scanners. Colour text goes
 * through parseColor, which picks a '#' token, an rgb(...) form or a name looked up in
 * PresetTables, and ends in parseHexColor. Every member is static and no state is kept between
 * calls; cleanFileList also sets fields of the HtmlExporter3 passed to it.
 */
package emo.fc.html;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import emo.commonkit.FileFormatUtil;
import emo.commonkit.MeasureUtil;
import emo.commonkit.link.FileLink;
import emo.fc.util.NumberUtil;
import emo.doc.attr.common.ExportConstants; // was emo.doc.font.family.FamilyLists: classifyFamily reads these lists from ExportConstants
import emo.fc.ooxml.OoxConstants;
import app.doors.DoorsRecord;
import emo.ebeans.SystemSettings;
import emo.fc.export.ColorUtil;
import emo.fc.biff.BiffSheetReader2;
import emo.fc.para.FileUtil2;
import emo.fc.para.CellUtil;
import emo.ole.convert.UnitConverter;
import emo.i.build.DataStream;
import emo.resource.label.MiscLabels;
import emo.style.TextStyle;
import org.dom4j.Branch;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import orge.html.HTMLParser;
import orge.html.css.WStyleSheet;

public class StyleParser
{

    private static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };
    private static final int[] SHIFTS = {};

    public static float roundToHalf(float value)
    {
        // Doubling, rounding and halving snaps to the nearest 0.5, and the added 0.1 moves values
        // just below a midpoint up: 2.2 gives 4.4 + 0.1 = 4.5, rounded to 5, so 2.5 is returned,
        // while 10.7 gives 21.5, rounded to 22, so 11.0.
        return Math.round(value * 2.0F + 0.10000000000000001D) / 2.0F;
    }

    public static float parseFloatValue(String text, float defaultValue)
    {
        // Null text, empty text and text with no digit return defaultValue; anything after the
        // number, such as a unit, is ignored.
        if(text == null)
            return defaultValue;
        int length = text.length();
        if(length == 0)
            return defaultValue;
        int end = 0;
        for(; end < length; end++)
        {
            char ch = text.charAt(end);
            if(ch >= '0' && ch <= '9')
                break;
        }

        // The number starts at the first digit, or one character earlier when that character is
        // the first '.' of the text, so ".5" keeps its fraction.
        int start = text.indexOf('.');
        if(start == -1 || end != start + 1)
            start = end;
        // The run extends over digits and any dots; a letter, space or sign ends it.
        for(; end < length; end++)
        {
            char ch = text.charAt(end);
            if((ch < '0' || ch > '9') && ch != '.')
                break;
        }

        if(end == start)
            return defaultValue;
        float value = NumberUtil.parseFloat(text.substring(start, end), 0.0F);
        // A minus sign counts only directly before the number: "-.5pt" reads ".5" and becomes
        // -0.5, while "- 5" reads as 5.
        if(start > 0 && text.charAt(start - 1) == '-')
            value = -value;
        return value;
    }

    public static int packArgb(byte alpha, byte red, byte green, byte blue)
    {
        // Masking with 0xff stops negative bytes from sign-extending over the higher bytes; 0xFF,
        // 0x10, 0x20 and 0x30 give 0xFF102030.
        return (alpha & 0xff) << 24 | (red & 0xff) << 16 | (green & 0xff) << 8 | blue & 0xff;
    }

    // Reads the next number at pos[0] and advances pos[0]; a trailing '%' scales it to 0..255.
    private static int parseColorComponent(String text, int pos[])
    {
        int length = text.length();
        int scan = pos[0];
        // Skips characters that cannot start a number, such as commas and spaces; scan only bounds
        // the loop while pos[0] moves with it.
        for(; scan < length; scan++)
        {
            char ch = text.charAt(pos[0]);
            if(ch == '-' || Character.isDigit(ch) || ch == '.')
                break;
            pos[0]++;
        }

        int start = pos[0];
        if(start < length && text.charAt(pos[0]) == '-')
            pos[0]++;
        for(; pos[0] < length && Character.isDigit(text.charAt(pos[0])); pos[0]++);
        if(pos[0] < length && text.charAt(pos[0]) == '.')
        {
            pos[0]++;
            for(; pos[0] < length && Character.isDigit(text.charAt(pos[0])); pos[0]++);
        }
        // When no digits follow, the skipped text stays consumed and 0 is returned, so a missing
        // component reads as 0.
        if(start != pos[0])
            try
            {
                float value = Float.parseFloat(text.substring(start, pos[0]));
                if(pos[0] < length && text.charAt(pos[0]) == '%')
                {
                    pos[0]++;
                    value = value * 255F / 100F;
                }
                // The cast truncates and the result is clamped to 0..255: "50%" gives 127.5, then
                // 127, and "-20" or "300" give 0 and 255.
                return Math.min(255, Math.max(0, (int)value));
            }
            catch(NumberFormatException numberformatexception) { }
        return 0;
    }

    public static long parseLongValue(String text)
    {
        // Null or empty text gives 0; otherwise the last character is dropped before
        // CellUtil.parseIsoDateTime reads the rest.
        if(!hasText(text))
            return 0L;
        return CellUtil.parseIsoDateTime(text.substring(0, text.length() - 1));
    }

    public static TextStyle fontFromElement(Node node)
    {
        TextStyle style = new TextStyle();
        // A null node, or one whose type is not 1, the dom4j element type, gives a TextStyle on
        // which this method sets nothing.
        if(node == null || node.getNodeType() != 1)
            return style;
        Element element = (Element)node;
        if(element.attributeValue("face") != null)
        {
            String face = element.attributeValue("face");
            style.hasFontName = true;
            style.fontName = face;
        }
        if(element.attributeValue("size") != null)
        {
            style.hasFontSize = true;
            // The size attribute is divided by 20 after NumberUtil.parseNumber reads it, so a
            // value read as 240 becomes "12.0"; ColorUtil.parseFloat gets 11 as its default and
            // BiffSheetReader2.roundToHalf snaps the result to a half step.
            String sizeText = element.attributeValue("size") == null || element.attributeValue("size").length() <= 0 ? null : Float.toString(NumberUtil.parseNumber(element.attributeValue("size")) / 20F);
            float size = ColorUtil.parseFloat(sizeText, 11F);
            style.fontSize = BiffSheetReader2.roundToHalf(size);
        }
        if(element.attributeValue("color") != null)
        {
            style.hasColor = true;
            // The colour goes through parseColor, so style.color can be null, for example for a
            // malformed rgb(...) form.
            com.android.a.a.g color = parseColor(element.attributeValue("color"));
            style.color = color;
            if(style.hasColor && style.hasAlign && style.align > 0)
            {
                style.hasBgColor = true;
                style.bgColor = style.color;
            }
        }
        return style;
    }

    public static FileLink createHyperlink(int type, DoorsRecord model, String address, String displayName, String fileName)
    {
        // A null or blank address yields no link; otherwise only the part before the first space
        // is used, so "page.htm extra" becomes "page.htm".
        if(address == null || address.trim().length() < 1)
            return null;
        if(address.indexOf(" ") != -1)
            address = address.substring(0, address.indexOf(" "));
        FileLink filelink = new FileLink();
        // Types 2 and 28 attach the link to the model's parent instead of the model; the same two
        // types get the label, width and mode handling below.
        filelink.setDocument(type != 2 && type != 28 ? model : model.getParent());
        String decoded = address;
        decoded = FileUtil2.urlDecode(decoded);
        if(decoded.startsWith("file:///"))
            decoded = decoded.substring(8);
        int linkType = 0;
        String target = decoded;
        String lower = target.toLowerCase();
        model.getContext().update();
        if(lower.startsWith("http:") || lower.startsWith("") || lower.startsWith("ftp://") || lower.startsWith("news:"))
            linkType = 0;
        else
        if(lower.startsWith("mailto:"))
            linkType = 3;
        else
        if(lower.charAt(0) == '#')
        {
            // Inside this branch the leading '#' is dropped, and a reference beginning with
            // "range" or "RANGE" keeps its text from the first '!' on, prefixed with
            // model.getValue(201, 2), so "#range1!A1" becomes that value followed by "!A1".
            target = target.substring(1);
            if(target.startsWith("range") || target.startsWith("RANGE"))
            {
                String reference = target.substring(target.indexOf("!"));
                target = model.getValue(201, 2).toString() + reference;
            }
            linkType = 1;
        } else
        if(lower.indexOf("#range") >= 0)
        {
            // This branch keeps the text before "#range" and, when a '!' exists, appends the
            // decoded address from its last '!' on, so "book.htm#range2!B3" becomes "book.htm!B3".
            String prefix = target.substring(0, lower.indexOf("#range"));
            int bang = decoded.lastIndexOf("!");
            if(bang >= 0)
                target = prefix + decoded.substring(bang);
            linkType = 1;
        } else
        if(lower.indexOf('#') < 0)
            linkType = 2;
        else
        if(lower.indexOf('#') >= 0)
        {
            // For any other '#', a '!' keeps the part before '#' plus the text from the last '!';
            // without one only the fragment after '#' is kept, so "doc.htm#part" becomes "part".
            target = decoded.substring(0, lower.indexOf('#'));
            int bang = decoded.lastIndexOf("!");
            if(bang >= 0)
                target += decoded.substring(bang);
            else
                target = decoded.substring(lower.indexOf('#') + 1);
            linkType = 1;
        }
        // Internal links on types 2 and 28 encode the target name in setWidth: "_Top" in any case
        // gives 0 and its path becomes MiscLabels.TOP_DOCUMENT, other names starting with '_' give
        // 1, and the rest give 2; the tooltip is set before the path is replaced.
        if(linkType == 1 && (type == 2 || type == 28))
        {
            if(target.equalsIgnoreCase("_Top"))
            {
                filelink.resetWidth(0);
                filelink.setWidth(0);
                filelink.setTooltip(target);
                target = MiscLabels.TOP_DOCUMENT;
            } else
            if(target.startsWith("_"))
            {
                if(target.toUpperCase().startsWith(""))
                    target = "" + target.substring(4);
                filelink.resetWidth(1);
                filelink.setWidth(1);
                filelink.setTooltip(target);
                target = target.substring(1);
            } else
            {
                filelink.resetWidth(2);
                filelink.setWidth(2);
                filelink.setTooltip(target);
            }
            // The label is the file name without its last extension: "report.htm" gives "report",
            // and a name whose only dot is its first character is kept whole; fileName must not be
            // null on this path.
            int dot = fileName.lastIndexOf(".");
            filelink.setLabel(dot > 0 ? fileName.substring(0, dot) : fileName);
        }
        filelink.setTypeAndPath(linkType, target);
        if(displayName != null)
            filelink.setDisplayName(displayName);
        // Types 2 and 28 use mode 1, where internal links copy the parent's flags and all other
        // links are locked; other types use mode 0 and lock only internal links.
        if(type == 2 || type == 28)
        {
            if(linkType == 1)
                filelink.setFlags(model.getParent().getFlags());
            else
                filelink.setLocked(true);
            filelink.setMode(1);
        } else
        {
            filelink.setMode(0);
            if(linkType == 1)
                filelink.setLocked(true);
        }
        return filelink;
    }

    public static String formatLong(long value)
    {
        // Null or empty text from CellUtil.formatIsoDateTime gives null.
        String text = CellUtil.formatIsoDateTime(value);
        if(hasText(text))
            return text.concat("");
        else
            return null;
    }

    protected static String colorToString(com.android.a.a.g color, String fallback)
    {
        // A null colour returns fallback unchanged; otherwise the text is '#' followed by
        // appendHexByte output for c(), e() and f(), in that order.
        if(color != null)
        {
            StringBuffer buffer = new StringBuffer();
            buffer.append('#');
            appendHexByte(buffer, color.c());
            appendHexByte(buffer, color.e());
            appendHexByte(buffer, color.f());
            return buffer.toString();
        }
        return fallback;
    }

    public static String copyContent(String sourcePath, String targetPath, boolean flag)
    {
        // Both paths are opened with FileUtil2.openStorage and source.length() bytes are moved by
        // FileFormatUtil.transferBytes.
        try
        {
            DataStream source = FileUtil2.openStorage(sourcePath, "", flag);
            DataStream target = FileUtil2.openStorage(targetPath, "", flag);
            FileFormatUtil.transferBytes(source, target, source.length());
            source.close();
            target.close();
        }
        catch(Exception exception)
        {
            // Any exception while opening, copying or closing returns sourcePath, so the result is
            // the source on failure and the target on success.
            return sourcePath;
        }
        return targetPath;
    }

    public static Node getChildByName(Node node, String name)
    {
        // Null, text, attribute and other non-Branch nodes give null.
        if(!(node instanceof Branch))
            return null;
        Branch branch = (Branch)node;
        int count = branch.nodeCount();
        // Only direct children are searched, in document order, and the first case-insensitive
        // match wins; a child with a null name never matches.
        for(int k = 0; k < count; k++)
        {
            Node child = branch.node(k);
            if(name.equalsIgnoreCase(child.getName()))
                return child;
        }

        return null;
    }

    // Deletes every file listed in filelist.xml of the output directory, then the list itself.
    // choice: the output directory read here is HtmlExporter3.filesDir, the folder that writeFileList puts filelist.xml in
    public static void cleanFileList(HtmlExporter3 resources)
    {
        try
        {
            File file;
            // When the output directory does not exist the method returns before changing any
            // field of resources.
            if(!(file = new File(resources.filesDir)).exists())
                return;
            resources.dirCreated = true; // choice: as ensureFilesDir does once filesDir exists: dirCreated set, relativeDir derived
            if(resources.relativeDir == null)
                resources.ensureRelativeDir();
            String listPath = resources.filesDir + File.separator + "filelist.xml";
            File listFile;
            if(!(listFile = new File(listPath)).exists())
                return;
            // filelist.xml is parsed by HTMLParser into a dom4j Document and only direct children
            // of its root are examined; any exception in the method is swallowed, so a failure can
            // leave some files deleted and the list still in place.
            HTMLParser parser = new HTMLParser();
            Document document = parser.parse(listPath);
            Element root = document.getRootElement();
            if(root == null)
                return;
            List list = root.content();
            if(!isNotEmpty(list))
                return;
            int size = list.size();
            for(int k = 0; k < size; k++)
            {
                Node node = (Node)list.get(k);
                if(node.getNodeType() == 1)
                {
                    Element entry = (Element)node;
                    String name = entry.getName();
                    // Only elements named exactly "FILE" count; their href is taken relative to
                    // filesDir, and the entry for filelist.xml itself is skipped so the list is
                    // removed last.
                    if(hasText(name) && "FILE".equals(name))
                    {
                        String href = entry.attributeValue("href");
                        if("filelist.xml".equals(href))
                            continue;
                        String path = resources.filesDir + File.separator + href;
                        file = new File(path);
                        // A file is deleted only if it exists, is a regular file and its canonical
                        // path lies under filesDir, so an href such as "../other.htm" or a
                        // directory entry is left alone.
                        if(file.exists() && file.isFile() && isInsideDir(resources.filesDir, file))
                            file.delete();
                    }
                }
            }

            document.clearContent();
            listFile = new File(listPath);
            if(listFile.exists())
                listFile.delete();
        }
        catch(Exception exception) { }
    }

    private static boolean isInsideDir(String dir, File file)
        throws IOException
    {
        // Both paths are made canonical and the base gets a trailing separator, so
        // "/out/files2/a.png" is not taken to lie inside "/out/files"; getCanonicalPath can throw
        // IOException, which cleanFileList swallows.
        String base = new File(dir).getCanonicalPath();
        if(!base.endsWith(File.separator))
            base = base + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    private static void appendHexByte(StringBuffer buffer, int value)
    {
        for(int k = 0; k < 2; k++)
            buffer.append(HEX_DIGITS[value >> SHIFTS[k + 6] & 0xf]);

    }

    private static void addToken(StringBuffer buffer, Vector<String> tokens, char filler)
    {
        // An empty token is stored as the filler character, so splitting never yields empty
        // strings; the buffer is then cleared for the next token.
        if(buffer.length() == 0)
            buffer.append(filler);
        tokens.add(buffer.toString());
        buffer.setLength(0);
    }

    public static boolean isNotEmpty(List list)
    {
        // Null and empty lists both count as empty.
        return list != null && list.size() > 0;
    }

    public static boolean matchesSpanStyle(Node node, String attributeName, String expected, WStyleSheet sheet)
    {
        // Only elements named "SPAN" in upper case with a non-empty style attribute are checked;
        // sheet.getDeclaration parses the style text and attributeName is read from it.
        if(node.getNodeType() == 1)
        {
            Element element = (Element)node;
            String style = element.attributeValue("style");
            if("SPAN".equals(element.getName()) && hasText(style))
            {
                String value = (String)sheet.getDeclaration(style).getAttribute(attributeName);
                // A null expected accepts any non-empty value; otherwise case is ignored, so
                // "Bold" matches "bold".
                if(hasText(value) && (expected == null || expected.equalsIgnoreCase(value)))
                    return true;
            }
        }
        return false;
    }

    public static float[] parseFloatList(String text, char separator)
    {
        // Each token goes through parseFloatValue, so units are ignored and empty slots read as 0.
        return parseFloatListMode(text, separator, false);
    }

    public static float[] parseFloatListOr(String text, char separator, float defaultValue)
    {
        // Empty slots are filled with "0" and each token goes to NumberUtil.parseFloat with
        // defaultValue; null or empty text returns null, not an empty array.
        String tokens[] = splitTokens(text, separator, '0');
        if(tokens == null)
            return null;
        int count = tokens.length;
        float values[] = new float[count];
        for(int k = 0; k < count; k++)
            values[k] = NumberUtil.parseFloat(tokens[k], defaultValue);

        return values;
    }

    public static float[] parseFloatListMode(String text, char separator, boolean cssUnits)
    {
        // Empty slots become a single space, which both parseFloatValue and parseCssFloat read as
        // 0, so "1,,2" gives 1, 0, 2; with cssUnits each token's unit is converted by
        // parseCssLength.
        String tokens[] = splitTokens(text, separator, ' ');
        if(tokens == null)
            return null;
        int count = tokens.length;
        float values[] = new float[count];
        for(int k = 0; k < count; k++)
            if(!cssUnits)
                values[k] = parseFloatValue(tokens[k], 0.0F);
            else
                values[k] = parseCssFloat(tokens[k]);

        return values;
    }

    // Splits on the separator; empty tokens become the filler character.
    public static String[] splitTokens(String text, char separator, char filler)
    {
        // Null or empty text returns null.
        if(text == null)
            return null;
        int length = text.length();
        if(length == 0)
            return null;
        StringBuffer buffer = new StringBuffer();
        Vector<String> tokens = new Vector<String>();
        for(int k = 0; k < length; k++)
        {
            char ch = text.charAt(k);
            if(ch == separator)
                addToken(buffer, tokens, filler);
            else
                buffer.append(ch);
            // The last token is added after the final character, so a trailing separator adds one
            // filler token: "1,,3" with ',' and '0' gives "1", "0", "3", and "1," gives "1", "0".
            if(k + 1 == length)
                addToken(buffer, tokens, filler);
        }

        String result[] = new String[tokens.size()];
        tokens.copyInto(result);
        tokens.clear();
        return result;
    }

    public static float parseCssLength(String text, float defaultValue)
    {
        if(text == null)
            return defaultValue;
        try
        {
            int length = text.length();
            if(length == 0)
                return defaultValue;
            // The number is found with the same scan as parseFloatValue; the trimmed text after it
            // is taken as the unit.
            int end = 0;
            for(; end < length; end++)
            {
                char ch = text.charAt(end);
                if(ch >= '0' && ch <= '9')
                    break;
            }

            int start = text.indexOf('.');
            if(start == -1 || end != start + 1)
                start = end;
            for(; end < length; end++)
            {
                char ch = text.charAt(end);
                if((ch < '0' || ch > '9') && ch != '.')
                    break;
            }

            if(end == start)
                return defaultValue;
            float value = NumberUtil.parseFloat(text.substring(start, end), 0.0F);
            String unit = text.substring(end).trim();
            if(start > 0 && text.charAt(start - 1) == '-')
                value = -value;
            // an exponent part may follow the number before the unit
            if(unit.length() > 2)
            {
                // The unit is read as an exponent when it starts with 'e', or with 'E' followed by
                // a sign; digits after the first character form the exponent, '-' makes it
                // negative and '+' is skipped.
                char second = unit.charAt(1);
                char first = unit.charAt(0);
                if(first == 'e' || first == 'E' && (second == '-' || second == '+'))
                {
                    StringBuffer digits = new StringBuffer();
                    int unitLength = unit.length();
                    boolean negative = false;
                    int stop = 0;
                    for(int k = 1; k < unitLength; k++)
                    {
                        char ch = unit.charAt(k);
                        if(ch >= '0' && ch <= '9')
                            digits.append(ch);
                        else
                        if(ch == '-')
                            negative = true;
                        else
                        if(ch != '+')
                        {
                            // stop marks the first other character, where the real unit begins;
                            // when none is found stop stays 0 and the unit text is kept as it was.
                            stop = k;
                            break;
                        }
                    }

                    if(digits.length() > 0)
                    {
                        float exponent = NumberUtil.parseFloat(digits.toString(), 0.0F);
                        // For "1.5e2pt" the value 1.5 times 10^2 gives 150 and the unit becomes
                        // "pt"; for "5e-2" the value becomes 0.05 and, with stop still 0, the unit
                        // stays "e-2", matches no unit and 0.05 is returned.
                        value = (float)((double)value * Math.pow(10D, negative ? -exponent : exponent));
                        unit = unit.substring(stop);
                    }
                }
            }
            if(unit.equalsIgnoreCase("") || unit.equalsIgnoreCase(""))
                return value / MeasureUtil.pixelsPerPoint;
            if(unit.equalsIgnoreCase("") || unit.equalsIgnoreCase(""))
                return value * 12F;
            if(unit.equalsIgnoreCase(""))
                return value * 72F;
            if(unit.equalsIgnoreCase(""))
                return (value * 72F) / 2.54F;
            // Millimetres become points at 72 per 25.4 mm, so "25.4mm" gives 72; a unit matching
            // none of the checks returns the number unchanged, and any exception returns
            // defaultValue.
            if(unit.equalsIgnoreCase("mm"))
                return (value * 72F) / 25.4F;
            if(unit.equalsIgnoreCase(""))
                return value / 12700F;
            else
                return value;
        }
        catch(Exception exception) { }
        return defaultValue;
    }

    // Resolves href against the location of the base document.
    public static URL resolveUrl(String base, String href, boolean flag)
        throws MalformedURLException
    {
        // Null or empty href gives null; a null base, or an href starting with "http:/", "file:/"
        // or "ftp:/", goes to new URL as it stands.
        if(href == null || href.length() == 0)
            return null;
        if(base != null && !href.startsWith("http:/") && !href.startsWith("file:/") && !href.startsWith("ftp:/"))
        {
            int cut = 0;
            if(href.startsWith("../"))
            {
                do
                {
                    if(base.lastIndexOf('/') > 0 && base.charAt(base.lastIndexOf('/') - 1) != '/')
                        base = base.substring(0, base.lastIndexOf('/'));
                    if(base.lastIndexOf('\\') > 0 && base.lastIndexOf('\\') == base.length() - 1)
                        base = base.substring(0, base.lastIndexOf('\\'));
                    href = href.substring(3);
                } while(href.startsWith("../"));
            } else
            if(href.length() > 1 && href.charAt(1) == ':')
                return new URL("file:///" + href);
            // With flag set, DocumentLoader.localizeUrl first gets base, the platform separator
            // and href joined; a non-null result is returned as a file URL before the general path
            // is built.
            if(flag)
            {
                String localPath = DocumentLoader.localizeUrl(base + File.separator + href, false, true);
                if(localPath != null)
                    return (new File(localPath)).toURL();
            }
            StringBuffer buffer = new StringBuffer();
            if(base.startsWith("http://") || base.startsWith("ftp://"))
            {
                cut = base.lastIndexOf('/');
                base = base.substring(0, cut);
            } else
            if(SystemSettings.dpiScaleX == 1)
            {
                buffer.append("file:");
                cut = base.lastIndexOf('/');
                base = base.substring(0, cut);
            } else
            {
                if(base.startsWith("file:///"))
                    base = base.substring(8);
                else
                if(base.startsWith("file://"))
                {
                    base = base.substring(7);
                    if(SystemSettings.dpiScaleX == 0 && !base.startsWith("\\"))
                        base = "".concat(base);
                }
                if(base.charAt(1) == ':')
                    buffer.append("file:/");
                else
                if(base.startsWith("\\\\") && SystemSettings.dpiScaleX == 0)
                    buffer.append("file:///");
                cut = base.lastIndexOf('\\') <= base.lastIndexOf('/') ? base.lastIndexOf('/') : base.lastIndexOf('\\');
                if(cut != -1)
                    base = base.substring(0, cut);
            }
            if(href.startsWith(".."))
            {
                base = base.substring(0, base.lastIndexOf(File.separator));
                href = href.substring(2);
            } else
            if(href.charAt(0) == '.')
                href = href.substring(1);
            else
            if(base.startsWith("http://") || SystemSettings.dpiScaleX == 1)
                href = "/".concat(href);
            else
            if(SystemSettings.dpiScaleX == 0)
                href = "\\".concat(href);
            buffer.append(base);
            buffer.append(href);
            // With flag set, the joined text gets the same localizeUrl try before it becomes a
            // URL.
            if(flag)
            {
                String localPath = DocumentLoader.localizeUrl(buffer.toString(), false, true);
                if(localPath != null)
                    return (new File(localPath)).toURL();
            }
            return new URL(buffer.toString());
        }
        return new URL(href);
    }

    // Clamps the value into [-max, max].
    public static float limit(float value, float max)
    {
        // With max 20, 35 gives 20 and -35 gives -20.
        if(value > max)
            return max;
        if(value < -max)
            return -max;
        return value;
    }

    public static boolean hasText(String text)
    {
        // Null and "" both count as no text; whitespace counts as text.
        return text != null && text.length() > 0;
    }

    // Like splitTokens, but separators inside parentheses are kept.
    public static String[] splitOutsideParens(String text, char separator, char filler)
    {
        if(text == null)
            return null;
        int length = text.length();
        if(length == 0)
            return null;
        StringBuffer buffer = new StringBuffer();
        Vector<String> tokens = new Vector<String>();
        // outside turns false at '(' and true at ')' without counting depth, so in "f(g(a) b)" the
        // space after "g(a)" still splits.
        boolean outside = true;
        for(int k = 0; k < length; k++)
        {
            char ch = text.charAt(k);
            if(outside && ch == separator)
                addToken(buffer, tokens, filler);
            else
            {
                if(ch == '(')
                    outside = false;
                else
                if(ch == ')')
                    outside = true;
                buffer.append(ch);
            }
            if(k + 1 == length)
                addToken(buffer, tokens, filler);
        }

        String result[] = new String[tokens.size()];
        tokens.copyInto(result);
        tokens.clear();
        return result;
    }

    public static boolean isNumeric(String text)
    {
        if(text == null || "".equals(text))
            return false;
        // Only unsigned decimal digits with an optional fraction match: "12.5" is numeric, while
        // "-1", ".5", "1." and "1e3" are not.
        return text.matches("^[0-9]+(\\.[0-9]+)?$");
    }

    public static float parseDimension(String text)
    {
        if(text.endsWith(""))
            return NumberUtil.parseFloat(text.substring(0, text.length() - 2), 0.0F);
        if(text.endsWith(""))
            return (float)UnitConverter.toPrecise(NumberUtil.parseFloat(text.substring(0, text.length() - 2), 0.0F));
        else
            return 0.0F;
    }

    public static String firstToken(String text)
    {
        // Returns the text up to its first space; null, empty text and text whose first space is
        // at index 0 come back unchanged, so " a b" is kept whole.
        if(hasText(text))
        {
            int space = text.indexOf(" ");
            if(space > 0)
                text = text.substring(0, space);
        }
        return text;
    }

    public static String[] splitWords(String text)
    {
        // Consecutive spaces give a token holding one space: "a  b" splits into "a", " ", "b".
        return splitTokens(text, ' ', ' ');
    }

    public static String[] splitWordsParens(String text)
    {
        // Spaces inside parentheses do not split, so "rgb(1, 2, 3) 1px" gives "rgb(1, 2, 3)" and
        // "1px".
        return splitOutsideParens(text, ' ', ' ');
    }

    public static float[] parseSpaceFloats(String text)
    {
        return parseFloatList(text, ' ');
    }

    public static float parseCssFloat(String text)
    {
        // Text that parseCssLength cannot read gives 0.
        return parseCssLength(text, 0.0F);
    }

    // Accepts "#rrggbb" tokens, "rgb(r, g, b)" and named colors.
    public static com.android.a.a.g parseColor(String text)
    {
        com.android.a.a.g color = null;
        String mapped = null;
        if(text == null || text.length() == 0)
            return color;
        // The first whitespace-separated token starting with '#' replaces the text, so "1px solid
        // #ff0000" is read as "#ff0000" and the rgb and name handling is skipped.
        int found = 0;
        StringTokenizer tokenizer = new StringTokenizer(text);
        while(tokenizer.hasMoreTokens())
        {
            String token = tokenizer.nextToken();
            if(token.startsWith("#"))
            {
                text = token;
                found = 1;
                break;
            }
        }
        String lower = text.toLowerCase();
        if(found == 0)
        {
            // An rgb form needs '(' right after "rgb", a ')' at index 9 or later and three
            // comma-separated parts, each read by NumberUtil.parseInt with default 0; other rgb
            // text returns null, so "rgb(1,2,3)" is read but "rgb(1,2)" is not.
            if(lower.indexOf("rgb") == 0)
            {
                if(lower.indexOf('(') == 3)
                {
                    int close = lower.indexOf(')');
                    if(close >= 9)
                    {
                        String args = lower.substring(4, close);
                        int comma = args.indexOf(',');
                        if(comma > 0)
                        {
                            String red = args.substring(0, comma).trim();
                            if(red.length() > 0)
                            {
                                String rest = args.substring(comma + 1);
                                comma = rest.indexOf(',');
                                if(comma > 0)
                                {
                                    String green = rest.substring(0, comma).trim();
                                    if(green.length() > 0)
                                    {
                                        String blue = rest.substring(comma + 1).trim();
                                        if(blue.length() > 0)
                                            return new com.android.a.a.g(NumberUtil.parseInt(red, 0), NumberUtil.parseInt(green, 0), NumberUtil.parseInt(blue, 0));
                                    }
                                }
                            }
                        }
                    }
                }
                return color;
            }
            // Other text keeps only its first word, and a single leading space is dropped.
            int space = lower.indexOf(' ');
            if(space < lower.length() && space > 0)
                lower = lower.substring(0, space);
            if(space == 0)
                lower = lower.substring(1);
            space = lower.indexOf(' ');
            if(lower.endsWith("pure") && space < lower.length() && space > 0)
                lower = lower.substring(0, space);
        }
        // The lower-case word must equal a PresetTables.colorNames entry exactly to use the
        // matching colorHexValues entry; an unmatched word goes to parseHexColor itself, so one
        // made of hex digits is read as a hex value.
        int index = -1;
        for(int k = 0; k < PresetTables.colorNames.length; k++) // choice: PresetTables.colorNames/colorHexValues are the first commit's parallel CSS colour name and hex tables ("auto" -> "#000000")
            if(lower.equals(PresetTables.colorNames[k]))
            {
                index = k;
                break;
            }

        if(index >= 0 && index < PresetTables.colorHexValues.length)
            mapped = PresetTables.colorHexValues[index];
        color = parseHexColor(mapped != null ? mapped : lower);
        return color;
    }

    public static com.android.a.a.g parseHexColor(String text)
    {
        int length = text.length();
        int start;
        // The digits used are the first run of hex characters, wherever it starts; text with none
        // returns null.
        for(start = 0; start < length; start++)
        {
            char ch = text.charAt(start);
            if(ch >= '0' && ch <= '9' || ch >= 'A' && ch <= 'F' || ch >= 'a' && ch <= 'f')
                break;
        }

        int end;
        for(end = start; end < length; end++)
        {
            char ch = text.charAt(end);
            if(ch < '0' || ch > '9' && ch < 'A' || ch > 'F' && ch < 'a' || ch > 'f')
                break;
        }

        if(end == start)
            return null;
        StringBuffer buffer = new StringBuffer();
        buffer.append("");
        // Six digits are used as they are, three are doubled so "f0a" becomes "ff00aa", and more
        // than six keep only the first six.
        int digits = end - start;
        if(digits == 6)
        {
            text = text.substring(start, end);
            buffer.append(text);
        } else
        if(digits == 3)
        {
            // short form: every digit is doubled
            buffer.append(text.charAt(start));
            buffer.append(text.charAt(start));
            buffer.append(text.charAt(start + 1));
            buffer.append(text.charAt(start + 1));
            buffer.append(text.charAt(start + 2));
            buffer.append(text.charAt(start + 2));
        } else
        {
            // For one, two, four or five digits the whole text, including any prefix before the
            // run, is parsed, so "1234" gives 0x1234 but "#1234" fails and returns null.
            if(digits > 6)
                text = text.substring(start, start + 6);
            buffer.append(text);
        }
        com.android.a.a.g color;
        try
        {
            color = new com.android.a.a.g(Integer.parseInt(buffer.toString(), 16)); // choice: the buffer holds the six hex digits
        }
        catch(NumberFormatException numberformatexception)
        {
            return null;
        }
        return color;
    }

    protected static int parseTrailingInt(String text)
    {
        try
        {
            int length = text.length();
            int pos = length;
            // Walks back from the end over digits and returns the digits after the first non-digit
            // met, so "Sheet12" gives 12; text ending in a non-digit gives -1, as does any
            // exception such as for null text.
            while(pos > 0)
            {
                char ch = text.charAt(pos - 1);
                if(pos == 1 && (ch > '0' || ch < '9'))
                    return Integer.valueOf(text.substring(length - 1));
                if(ch < '0' || ch > '9')
                {
                    if(pos != length)
                        return Integer.valueOf(text.substring(pos));
                    break;
                }
                pos--;
            }
        }
        catch(Exception exception) { }
        return -1;
    }

    protected static boolean isDigits(String text)
    {
        // Null and empty text are not digits; only '0' to '9' pass, with no length limit, so "007"
        // is true and "-1" false.
        if(text == null || text.length() == 0)
            return false;
        int length = text.length();
        for(int k = 0; k < length; k++)
        {
            char ch = text.charAt(k);
            if(ch < '0' || ch > '9')
                return false;
        }

        return true;
    }

    public static int classifyFamily(String name)
    {
        // The lists are checked in the order date, number, yes/no, so a name in two lists gets the
        // earlier code, and a name in none gives 0.
        if(ColorUtil.indexOf(emo.doc.attr.common.ExportConstants.DATE_TYPES, name) != -1) // choice: the "dt" data types that HtmlExporter3 writes (date 1, number 2, yes/no 3)
            return 1;
        if(ColorUtil.indexOf(emo.doc.attr.common.ExportConstants.NUMBER_TYPES, name) != -1)
            return 2;
        return ColorUtil.indexOf(emo.doc.attr.common.ExportConstants.BOOLEAN_TYPES, name) == -1 ? 0 : 3;
    }

    // Reads three components after the "rgb(" prefix.
    public static com.android.a.a.g parseRgbTriple(String text)
    {
        // pos starts at index 4, just past "rgb(", and is shared by the three calls, which Java
        // evaluates left to right, so "rgb(255, 50%, -3)" gives components 255, 127 and 0 in that
        // order.
        int pos[] = new int[1];
        pos[0] = 4;
        return new com.android.a.a.g(parseColorComponent(text, pos), parseColorComponent(text, pos), parseColorComponent(text, pos));
    }

    public static int lastSeparatorIndex(String path)
    {
        // The platform separator is tried first, then '/' and '\', so on a system whose separator
        // is '\' the path "a\b/c" gives 1 even though a '/' comes later; -1 means no separator.
        int index = path.lastIndexOf(File.separatorChar);
        if(index == -1)
            index = path.lastIndexOf('/');
        if(index == -1)
            index = path.lastIndexOf('\\');
        return index;
    }

    /**
     * The underline type written as the "线型" and "虚实" names, the inverse of
     * AbstractUofWriter.applyLineStyle: the first type whose pair of indexes in
     * UofConstants.borderStyles and UofConstants.dashStyles matches is returned.
     */
    public static int parseUnderline(String lineName, String dashName)
    {
        int line = ColorUtil.indexOf(emo.fc.export.UofConstants.borderStyles, lineName);
        int dash = ColorUtil.indexOf(emo.fc.export.UofConstants.dashStyles, dashName);
        // Choice: "solid" (dash 0) is never written for an underline; it reads as no dash.
        if(dash == 0)
            dash = -1;
        // Each of the 18 types has a line index w and a dash index d, defaulting to 2 and 4, which
        // the cases override: types 1 and 2 fall to the default pair 1 and -1, type 6 is 6 and 2,
        // and type 11 is 1 and 4.
        for(int type = 0; type < 18; type++)
        {
            int w = 2;
            int d = 4;
            switch(type)
            {
            case 0: w = 0; d = -1; break;
            case 3: d = -1; break;
            case 4: w = 6; d = -1; break;
            case 5: w = 1; d = 2; break;
            case 6: w = 6; d = 2; break;
            case 7: w = 1; d = 3; break;
            case 8: w = 6; d = 3; break;
            case 9: w = 1; d = 5; break;
            case 10: w = 6; d = 5; break;
            case 11: w = 1; break;
            case 12: w = 6; break;
            case 13: w = 1; d = 7; break;
            case 14: w = 6; d = 7; break;
            case 15: w = 1; d = 8; break;
            case 16: w = 6; d = 8; break;
            case 17: d = 8; break;
            default: w = 1; d = -1; break;
            }
            if(w == line && d == dash)
                return type == 1 ? 2 : type; // words (1) and single (2) share the plain line; the readers turn 2 into 1 on the 字下划线 flag
        }
        // Choice: an unknown pair reads as the single underline (type 2).
        return line <= 0 ? 0 : 2;
    }
}
