/*
 * Builds shape templates from three raw text resources of VML-like lines and hands out duplicates
 * of them by type number. getShape picks a resource from the requested type's range, loads it at
 * most once, then searches every shape parsed so far. loadResource reads line by line: each
 * <v:shapetype line opens a new current shape, and later stroke, formula, handle, path and
 * highlight lines change that shape until the next shapetype. Handle lines are buffered and
 * attached as path segments when the next shape starts or the file ends. The attribute parsers
 * share the range array filled by findQuotedRange, and release must be the final call.
 */
package emo.elbow;

import com.syrotro.office.base.R;

import emo.main.MainTool;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class ShapeLibrary {
    /**
     * Scratch start/end pair filled by findQuotedRange. The array it returns is this same object,
     * so callers read both indices before the next lookup.
     */
    int[] range = new int[2];
    /**
     * Every shape parsed from every loaded resource, in file order. getShape searches the whole
     * list, so a type found in an earlier resource wins.
     */
    ArrayList<ShapeObject> shapes = new ArrayList<>(300);
    /**
     * One flag per resource index 0 to 2, set once that resource has been read so it is never
     * parsed twice.
     */
    boolean[] loaded = new boolean[3];

    /**
     * Type 504 is built in code and never read from a resource, and each call returns a new
     * object. It has one adjustment value of 800, three formulas that refer to #0 and to the width
     * and height, and a single handle in its reset mode.
     */
    public static final ShapeObject createDefaultShape() {
        ShapeObject shape = new ShapeObject();
        shape.setType(504);
        shape.setLabel("m@2,qx0,@2l0,@1qy@2,21600l@0,21600qx21600@1l21600,@2qy@0,xe");
        shape.parseAdjustments("800");
        shape.addSegment("sum width 0 #0");
        shape.addSegment("sum height 0 #0");
        shape.addSegment("val #0");
        Connector hl = new Connector();
        hl.resetMode();
        shape.setPathSegments(new Connector[]{hl});
        return shape;
    }

    // Returns the start and end index of the quoted value that follows
    // the attribute name of the given length at index i.
    private int[] findQuotedRange(String xml, int i, int count) {
        // The attribute name ends at i + count, and any spaces after it are skipped.
        int pos = i + count;
        while (xml.charAt(pos) == ' ') {
            pos++;
        }
        // Scanning starts one past pos, so the character there (normally '=') is passed over
        // without being checked. For adj="800" at i = 0, pos is 3, the opening quote is at 4, and
        // the result is [5, 8], which gives substring "800".
        int openQuote = pos + 1;
        while (xml.charAt(openQuote) != '\"') {
            openQuote++;
        }
        int valueStart = openQuote + 1;
        int valueEnd = valueStart;
        // A value with no closing quote runs off the end of the string and throws. loadResource
        // catches that and stops loading.
        while (xml.charAt(valueEnd) != '\"') {
            valueEnd++;
        }
        int[] result = this.range;
        result[0] = valueStart;
        result[1] = valueEnd;
        return result;
    }

    /**
     * Resource 0, 1 or anything else maps to one of three raw resources. Each shape is appended to
     * shapes as soon as its shapetype line is seen.
     */
    private void loadResource(int dataType) {
        int res = dataType == 0 ? R.raw.a0000_shapes : dataType == 1 ? R.raw.a0000_wordart : R.raw.a0000_others;
        try {
            ArrayList<Connector> handles = new ArrayList<>();
            ShapeObject shape = null;
            // The resource is opened through the application context from MainTool.
            BufferedReader reader = new BufferedReader(new InputStreamReader(MainTool.getContext().getResources().openRawResource(res)));
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                // Lines are trimmed and lower-cased before matching, so element and attribute
                // names match in any case, and every attribute value handed to a setter is lower
                // case too.
                String trimmed = line.trim().toLowerCase();
                int len = trimmed.length();
                // The trailing space in each prefix keeps "<v:f " apart from "<v:formulas" and
                // "<v:h " apart from "<v:highlight".
                if (trimmed.startsWith("<v:shapetype ")) {
                    // Before the new shape replaces it, any handles buffered for the previous
                    // shape are attached to it and the buffer is cleared, so handles never carry
                    // over into the next shape.
                    if (shape != null) {
                        int hsize = handles.size();
                        // A shape with no handle lines gets no setPathSegments call here.
                        if (hsize > 0) {
                            Connector[] segs = new Connector[hsize];
                            handles.toArray(segs);
                            shape.setPathSegments(segs);
                            handles.clear();
                        }
                    }
                    shape = new ShapeObject();
                    shapes.add(shape);
                    // 13 is the length of "<v:shapetype ". Each pass skips spaces, matches a known
                    // attribute name at the cursor, and moves the cursor to the value's closing
                    // quote. The cursor++ at the end then steps past that quote. Text that matches
                    // no name is stepped over one character at a time.
                    int cursor = 13;
                    while (cursor < len) {
                        while (cursor < len && trimmed.charAt(cursor) == ' ') {
                            cursor++;
                        }
                        if (trimmed.startsWith("coordsize", cursor)) {
                            int[] quoted = findQuotedRange(trimmed, cursor, 9);
                            this.range = quoted;
                            int start = quoted[0];
                            // The line and both value indices go to setFrameSize, so it reads the
                            // value in place instead of from a substring.
                            shape.setFrameSize(trimmed, start, quoted[1]);
                            cursor = this.range[1];
                        } else if (trimmed.startsWith("coordorigin", cursor)) {
                            int[] quoted = findQuotedRange(trimmed, cursor, 11);
                            this.range = quoted;
                            int start = quoted[0];
                            shape.setTextInsets(trimmed, start, quoted[1]);
                            cursor = this.range[1];
                        } else if (trimmed.startsWith("o:spt", cursor)) {
                            int[] quoted = findQuotedRange(trimmed, cursor, 5);
                            this.range = quoted;
                            int start = quoted[0];
                            // The o:spt value becomes the type number that getShape later matches
                            // against shapeType.
                            shape.setType(FormulaEvaluator.parseInt(trimmed, start, quoted[1]));
                            cursor = this.range[1];
                        } else if (trimmed.startsWith("adj", cursor)) {
                            int[] quoted = findQuotedRange(trimmed, cursor, 3);
                            this.range = quoted;
                            int start = quoted[0];
                            shape.parseAdjustments(trimmed.substring(start, quoted[1]));
                            cursor = this.range[1];
                        } else if (trimmed.startsWith("path", cursor)) {
                            int[] quoted = findQuotedRange(trimmed, cursor, 4);
                            this.range = quoted;
                            int start = quoted[0];
                            shape.setLabel(trimmed.substring(start, quoted[1]));
                            cursor = this.range[1];
                        } else if (trimmed.startsWith("fillpath", cursor)) {
                            int[] quoted = findQuotedRange(trimmed, cursor, 8);
                            this.range = quoted;
                            int start = quoted[0];
                            shape.setEndpointHead(trimmed.substring(start, quoted[1]), false);
                            cursor = this.range[1];
                        } else if (trimmed.startsWith("colordata", cursor)) {
                            int[] quoted = findQuotedRange(trimmed, cursor, 9);
                            this.range = quoted;
                            int start = quoted[0];
                            shape.setEndpointName(trimmed.substring(start, quoted[1]), false);
                            cursor = this.range[1];
                        } else if (trimmed.startsWith("filled", cursor)) {
                            int[] quoted = findQuotedRange(trimmed, cursor, 6);
                            this.range = quoted;
                            int start = quoted[0];
                            // Only the value's start index is passed. The setter reads the value
                            // straight from the line.
                            shape.setStrokedFlag(trimmed, start);
                            cursor = this.range[1];
                        } else if (trimmed.startsWith("stroked", cursor)) {
                            int[] quoted = findQuotedRange(trimmed, cursor, 7);
                            this.range = quoted;
                            int start = quoted[0];
                            shape.setFillFlag(trimmed, start);
                            cursor = this.range[1];
                        }
                        cursor++;
                    }
                    continue;
                } else if (trimmed.startsWith("<v:stroke ")) {
                    // 10 is the length of "<v:stroke ". Only joinstyle is read, and other
                    // attributes are skipped.
                    int cursor = 10;
                    while (cursor < len) {
                        while (cursor < len && trimmed.charAt(cursor) == ' ') {
                            cursor++;
                        }
                        if (trimmed.startsWith("joinstyle", cursor)) {
                            int[] quoted = findQuotedRange(trimmed, cursor, 9);
                            this.range = quoted;
                            int start = quoted[0];
                            shape.setJoinStyle(trimmed.substring(start, quoted[1]));
                            cursor = this.range[1];
                        }
                        cursor++;
                    }
                    continue;
                } else if (trimmed.startsWith("<v:f ")) {
                    // 5 is the length of "<v:f ". Each eqn value is added to the current shape, so
                    // formulas keep their order in the file.
                    int cursor = 5;
                    while (cursor < len) {
                        while (cursor < len && trimmed.charAt(cursor) == ' ') {
                            cursor++;
                        }
                        if (trimmed.startsWith("eqn", cursor)) {
                            int[] quoted = findQuotedRange(trimmed, cursor, 3);
                            this.range = quoted;
                            int start = quoted[0];
                            shape.addSegment(trimmed.substring(start, quoted[1]));
                            cursor = this.range[1];
                        }
                        cursor++;
                    }
                    continue;
                } else if (trimmed.startsWith("<v:h ")) {
                    // Each handle line builds its own Connector, which is buffered until the
                    // current shape is finished.
                    Connector hl = new Connector();
                    int cursor = 5;
                    while (cursor < len) {
                        while (cursor < len && trimmed.charAt(cursor) == ' ') {
                            cursor++;
                        }
                        if (trimmed.startsWith("position", cursor)) {
                            int[] quoted = findQuotedRange(trimmed, cursor, 8);
                            this.range = quoted;
                            int start = quoted[0];
                            hl.setStartText(trimmed.substring(start, quoted[1]));
                            cursor = this.range[1];
                        } else if (trimmed.startsWith("xrange", cursor)) {
                            int[] quoted = findQuotedRange(trimmed, cursor, 6);
                            this.range = quoted;
                            int start = quoted[0];
                            // xrange and yrange go to the same setter, told apart by the boolean.
                            hl.setFlagged(trimmed.substring(start, quoted[1]), true);
                            cursor = this.range[1];
                        } else if (trimmed.startsWith("yrange", cursor)) {
                            int[] quoted = findQuotedRange(trimmed, cursor, 6);
                            this.range = quoted;
                            int start = quoted[0];
                            hl.setFlagged(trimmed.substring(start, quoted[1]), false);
                            cursor = this.range[1];
                        } else if (trimmed.startsWith("polar", cursor)) {
                            int[] quoted = findQuotedRange(trimmed, cursor, 5);
                            this.range = quoted;
                            int start = quoted[0];
                            hl.setEndText(trimmed.substring(start, quoted[1]));
                            cursor = this.range[1];
                        } else if (trimmed.startsWith("switch", cursor)) {
                            // The switch value is located only so the cursor can skip past it.
                            // resetMode is called whatever the value says.
                            this.range = findQuotedRange(trimmed, cursor, 6);
                            hl.resetMode();
                            cursor = this.range[1];
                        } else if (trimmed.startsWith("radiusrange", cursor)) {
                            int[] quoted = findQuotedRange(trimmed, cursor, 11);
                            this.range = quoted;
                            int start = quoted[0];
                            hl.setLabelText(trimmed.substring(start, quoted[1]));
                            cursor = this.range[1];
                        } else if (trimmed.startsWith("mark", cursor)) {
                            int[] quoted = findQuotedRange(trimmed, cursor, 4);
                            this.range = quoted;
                            int start = quoted[0];
                            // Like the shapetype flags, mark passes the whole line and the value's
                            // start index.
                            hl.parseInto(trimmed, start);
                            cursor = this.range[1];
                        }
                        cursor++;
                    }
                    // The handle is buffered, not attached right away. It reaches the shape only
                    // when the shape is flushed.
                    handles.add(hl);
                } else if (trimmed.startsWith("<v:path ")) {
                    // 8 is the length of "<v:path ". Each recognised attribute fills its own
                    // numbered style slot on the current shape, from 2 to 8.
                    int cursor = 8;
                    while (cursor < len) {
                        while (cursor < len && trimmed.charAt(cursor) == ' ') {
                            cursor++;
                        }
                        if (trimmed.startsWith("arrowok", cursor)) {
                            int[] quoted = findQuotedRange(trimmed, cursor, 7);
                            this.range = quoted;
                            int start = quoted[0];
                            shape.setStyleProperty(2, trimmed.substring(start, quoted[1]));
                            cursor = this.range[1];
                        } else if (trimmed.startsWith("textboxrect", cursor)) {
                            int[] quoted = findQuotedRange(trimmed, cursor, 11);
                            this.range = quoted;
                            int start = quoted[0];
                            shape.setStyleProperty(3, trimmed.substring(start, quoted[1]));
                            cursor = this.range[1];
                        } else if (trimmed.startsWith("o:connectlocs", cursor)) {
                            int[] quoted = findQuotedRange(trimmed, cursor, 13);
                            this.range = quoted;
                            int start = quoted[0];
                            shape.setStyleProperty(4, trimmed.substring(start, quoted[1]));
                            cursor = this.range[1];
                        } else if (trimmed.startsWith("o:connectangles", cursor)) {
                            int[] quoted = findQuotedRange(trimmed, cursor, 15);
                            this.range = quoted;
                            int start = quoted[0];
                            shape.setStyleProperty(5, trimmed.substring(start, quoted[1]));
                            cursor = this.range[1];
                        } else if (trimmed.startsWith("o:connecttype", cursor)) {
                            int[] quoted = findQuotedRange(trimmed, cursor, 13);
                            this.range = quoted;
                            int start = quoted[0];
                            shape.setStyleProperty(6, trimmed.substring(start, quoted[1]));
                            cursor = this.range[1];
                        } else if (trimmed.startsWith("o:extrusionok", cursor)) {
                            int[] quoted = findQuotedRange(trimmed, cursor, 13);
                            this.range = quoted;
                            int start = quoted[0];
                            shape.setStyleProperty(7, trimmed.substring(start, quoted[1]));
                            cursor = this.range[1];
                        } else if (trimmed.startsWith("gradientshapeok", cursor)) {
                            int[] quoted = findQuotedRange(trimmed, cursor, 15);
                            this.range = quoted;
                            int start = quoted[0];
                            shape.setStyleProperty(8, trimmed.substring(start, quoted[1]));
                            cursor = this.range[1];
                        }
                        cursor++;
                    }
                    continue;
                } else if (trimmed.startsWith("<v:highlight ")) {
                    // 13 is the length of "<v:highlight ". These are the shapetype's fillpath and
                    // colordata setters, called with true so the values go to the highlight rather
                    // than the shape itself.
                    int cursor = 13;
                    while (cursor < len) {
                        while (cursor < len && trimmed.charAt(cursor) == ' ') {
                            cursor++;
                        }
                        if (trimmed.startsWith("fillpath", cursor)) {
                            int[] quoted = findQuotedRange(trimmed, cursor, 8);
                            this.range = quoted;
                            int start = quoted[0];
                            shape.setEndpointHead(trimmed.substring(start, quoted[1]), true);
                            cursor = this.range[1];
                        } else if (trimmed.startsWith("colordata", cursor)) {
                            int[] quoted = findQuotedRange(trimmed, cursor, 9);
                            this.range = quoted;
                            int start = quoted[0];
                            shape.setEndpointName(trimmed.substring(start, quoted[1]), true);
                            cursor = this.range[1];
                        }
                        cursor++;
                    }
                }
            }
            // The last shape in the file has no following shapetype line to flush its handles, so
            // they are attached here after end of input.
            if (shape != null) {
                int hsize = handles.size();
                if (hsize > 0) {
                    Connector[] paths = new Connector[hsize];
                    handles.toArray(paths);
                    shape.setPathSegments(paths);
                    handles.clear();
                }
            }
            reader.close();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Parses one handle element with the same attribute rules as the <v:h branch of loadResource.
     * The cursor starts at 5, so text must begin with a five-character prefix such as "<v:h ". No
     * lower-casing is done here, so attribute names must already be lower case to match.
     */
    Connector parseHandle(String text) {
        Connector hl = new Connector();
        int len = text.length();
        int cursor = 5;
        while (cursor < len) {
            while (cursor < len && text.charAt(cursor) == ' ') {
                cursor++;
            }
            if (text.startsWith("position", cursor)) {
                int[] quoted = findQuotedRange(text, cursor, 8);
                this.range = quoted;
                int start = quoted[0];
                hl.setStartText(text.substring(start, quoted[1]));
                cursor = this.range[1];
            } else if (text.startsWith("xrange", cursor)) {
                int[] quoted = findQuotedRange(text, cursor, 6);
                this.range = quoted;
                int start = quoted[0];
                hl.setFlagged(text.substring(start, quoted[1]), true);
                cursor = this.range[1];
            } else if (text.startsWith("yrange", cursor)) {
                int[] quoted = findQuotedRange(text, cursor, 6);
                this.range = quoted;
                int start = quoted[0];
                hl.setFlagged(text.substring(start, quoted[1]), false);
                cursor = this.range[1];
            } else if (text.startsWith("polar", cursor)) {
                int[] quoted = findQuotedRange(text, cursor, 5);
                this.range = quoted;
                int start = quoted[0];
                hl.setEndText(text.substring(start, quoted[1]));
                cursor = this.range[1];
            } else if (text.startsWith("switch", cursor)) {
                // As in loadResource, the switch value is only skipped, and resetMode runs
                // whatever the value is.
                this.range = findQuotedRange(text, cursor, 6);
                hl.resetMode();
                cursor = this.range[1];
            } else if (text.startsWith("radiusrange", cursor)) {
                int[] quoted = findQuotedRange(text, cursor, 11);
                this.range = quoted;
                int start = quoted[0];
                hl.setLabelText(text.substring(start, quoted[1]));
                cursor = this.range[1];
            } else if (text.startsWith("mark", cursor)) {
                int[] quoted = findQuotedRange(text, cursor, 4);
                this.range = quoted;
                int start = quoted[0];
                hl.parseInto(text, start);
                cursor = this.range[1];
            }
            cursor++;
        }
        return hl;
    }

    /**
     * Returns null when no loaded shape has the requested type, including after a failed load. The
     * caller gets the result of duplicate(true), not the stored template.
     */
    public ShapeObject getShape(int type) {
        // Type 504 skips resource loading and is built fresh on every call.
        if (type == 504) {
            return createDefaultShape();
        }
        // Load the resource that holds this type range on first use
        if (type >= 204 && type <= 282) {
            if (!this.loaded[2]) {
                loadResource(2);
                this.loaded[2] = true;
            }
        } else if (type < 136 || type > 175) {
            if (!this.loaded[0]) {
                loadResource(0);
                this.loaded[0] = true;
            }
        } else if (!this.loaded[1]) {
            loadResource(1);
            this.loaded[1] = true;
        }
        int len = this.shapes.size();
        // The linear search covers shapes from every resource loaded so far, not only the one just
        // chosen, and returns the first match.
        for (int i = 0; i < len; i++) {
            if (type == this.shapes.get(i).shapeType) {
                ShapeObject shape = this.shapes.get(i).duplicate(true);
                // For styled shapes, the fill and start indices are set to 0 on the returned
                // object before it is handed out.
                if (shape.isStyled()) {
                    shape.setFillIndex(0);
                    shape.setStartIndex(0);
                }
                return shape;
            }
        }
        return null;
    }

    /**
     * Each shape is released before the list is emptied. The list and the load flags are then set
     * to null, so any later getShape call other than type 504 throws.
     */
    public void release() {
        int len = this.shapes.size();
        for (int i = 0; i < len; i++) {
            this.shapes.get(i).release();
        }
        this.shapes.clear();
        this.shapes = null;
        this.loaded = null;
    }
}
