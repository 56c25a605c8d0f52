package emo.fc.html;

import static org.junit.Assert.assertEquals;

import emo.fc.field.Constants2;

import org.junit.Test;

/**
 * When an HTML or MSO web page is imported, StyleParser turns a colour name into a colour by
 * looking it up in PresetTables.colorNames and taking the hex at the same index of
 * colorHexValues: CSS keywords must give their CSS Color Module values and the Office palette
 * names (gray-25%, rose ...) the Office palette values. DocumentLoader looks names up the same way
 * in the twin tables of Constants2.
 */
public class PresetTablesTest {

    /** The lookup of StyleParser: the first entry with the name, its hex at the same index. */
    private static String hexOf(String name) {
        assertEquals(PresetTables.colorNames.length, PresetTables.colorHexValues.length);
        for (int k = 0; k < PresetTables.colorNames.length; k++) {
            if (name.equals(PresetTables.colorNames[k])) {
                return PresetTables.colorHexValues[k].toUpperCase();
            }
        }
        return null;
    }

    private static void assertColours(String[] namesAndHex) {
        for (int i = 0; i < namesAndHex.length; i += 2) {
            assertEquals(namesAndHex[i], namesAndHex[i + 1], hexOf(namesAndHex[i]));
        }
    }

    @Test
    public void cssKeywordsGiveCssColours() {
        assertColours(new String[] {
                "aqua", "#00FFFF", "aquamarine", "#7FFFD4", "blueviolet", "#8A2BE2",
                "cornflowerblue", "#6495ED", "darkblue", "#00008B", "darkred", "#8B0000",
                "cadetblue", "#5F9EA0", "darkseagreen", "#8FBC8B", "darkolivegreen", "#556B2F", "darkslategray", "#2F4F4F",
                "darkslateblue", "#483D8B", "lawngreen", "#7CFC00", "lightseagreen", "#20B2AA",
                "mediumseagreen", "#3CB371", "mediumslateblue", "#7B68EE", "royalblue", "#4169E1",
                "seagreen", "#2E8B57", "springgreen", "#00FF7F", "slateblue", "#6A5ACD",
                "steelblue", "#4682B4", "yellowgreen", "#9ACD32", "crimson", "#DC143C",
                "peachpuff", "#FFDAB9"});
    }

    @Test
    public void officePaletteNamesGiveOfficeColours() {
        assertColours(new String[] {
                "blue-gray", "#666699", "brightgreen", "#00FF00", "darkteal", "#003366",
                "darkyellow", "#808000", "gray-25%", "#C0C0C0", "gray-40%", "#969696",
                "gray-50%", "#808080", "gray-80%", "#333333", "lightorange", "#FF9900",
                "lightturquoise", "#CCFFFF", "olivegreen", "#333300", "paleblue", "#99CCFF",
                "rose", "#FF99CC"});
    }

    @Test
    public void theDocumentLoaderTableGivesTheSameCssColours() {
        String[] namesAndHex = {"aquamarine", "7FFFD4", "cadet-blue", "5F9EA0",
                "dark-olive-green", "556B2F", "dark-slate-blue", "483D8B", "sea-green", "2E8B57"};
        for (int i = 0; i < namesAndHex.length; i += 2) {
            int k = java.util.Arrays.asList(Constants2.colorNames).indexOf(namesAndHex[i]);
            assertEquals(namesAndHex[i], namesAndHex[i + 1], k < 0 ? null : Constants2.colorHexCodes[k]);
        }
    }
}
