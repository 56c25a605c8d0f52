package emo.fc.html;

import com.javax.swing.text.AttributeSet;
import emo.commonkit.FillAttrKit;
import emo.data.attr.common.DefaultAttrs;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.spacing.ZoomData2;
import emo.style.IntArrayList;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.PageSetup;
import emo.wp.model.WPDocument;
import java.util.Hashtable;

// Imports MSO/HTML style definitions into the word-processing document model.
public class MsoStyleImporter {

    /**
     * This holds the TextRecord for each collected style, keyed by style number.
     * applyStyleHierarchy casts every value to TextRecord.
     */
    private IntHashtable2 ignoredStyles = new IntHashtable2(12);
    protected IntArrayList numberBuffer = new IntArrayList();
    /**
     * This bounds the name table built in applyStyleHierarchy, so style numbers must stay below
     * it.
     */
    private int maxNestingLevel = 15;
    private WPDocument document;
    private PageSetup docModel;
    private TextRecord cacheIndex;
    private AttributeStyleManager attrModifier;
    private DoorsRecord attributeStore;
    /**
     * Hashtable rejects null keys and values, so every stored style needs a name and a model.
     */
    private Hashtable<String, SimpleAttributeSet> modelByName = new Hashtable<String, SimpleAttributeSet>();
    /**
     * This starts from DefaultAttrs.DEFAULTS, and applyDefaultDocSettings writes the document-wide
     * settings into it.
     */
    protected SimpleAttributeSet baseStyle2 = new SimpleAttributeSet(DefaultAttrs.DEFAULTS);
    private String baseName;
    protected boolean changed;

    // Maps an mso-pattern keyword to its shading pattern index.
    public int parsePattern(String str) {
        // Keywords match by prefix, so any text after a keyword is ignored. An unrecognised or
        // empty keyword yields 0, and a null string throws NullPointerException.
        int result = 0;
        if (str.startsWith("solid")) {
            result = 1;
        }
        else if (str.startsWith("gray-55")) {
            result = 14;
        }
        else if (str.startsWith("gray-50")) {
            result = 13;
        }
        else if (str.startsWith("gray-5")) {
            result = 2;
        }
        else if (str.startsWith("gray-10")) {
            result = 3;
        }
        else if (str.startsWith("gray-125")) {
            result = 4;
        }
        else if (str.startsWith("gray-15")) {
            result = 5;
        }
        else if (str.startsWith("gray-20")) {
            result = 6;
        }
        else if (str.startsWith("gray-25")) {
            result = 7;
        }
        else if (str.startsWith("gray-30")) {
            result = 8;
        }
        else if (str.startsWith("gray-35")) {
            result = 9;
        }
        else if (str.startsWith("gray-375")) {
            result = 10;
        }
        else if (str.startsWith("gray-40")) {
            result = 11;
        }
        else if (str.startsWith("gray-45")) {
            result = 12;
        }
        else if (str.startsWith("gray-60")) {
            result = 15;
        }
        else if (str.startsWith("gray-625")) {
            result = 16;
        }
        else if (str.startsWith("gray-65")) {
            result = 17;
        }
        else if (str.startsWith("gray-70")) {
            result = 18;
        }
        else if (str.startsWith("gray-75")) {
            result = 19;
        }
        else if (str.startsWith("gray-80")) {
            result = 20;
        }
        else if (str.startsWith("gray-85")) {
            result = 21;
        }
        else if (str.startsWith("gray-875")) {
            result = 22;
        }
        else if (str.startsWith("gray-90")) {
            result = 23;
        }
        else if (str.startsWith("gray-95")) {
            result = 24;
        }
        else if (str.startsWith("horz-stripe")) {
            result = 36;
        }
        else if (str.startsWith("vert-stripe")) {
            result = 35;
        }
        else if (str.startsWith("reverse-diag-stripe")) {
            result = 27;
        }
        else if (str.startsWith("diag-stripe")) {
            result = 28;
        }
        else if (str.startsWith("horz-cross")) {
            result = 57;
        }
        else if (str.startsWith("diag-cross")) {
            result = 53;
        }
        else if (str.startsWith("thin-horz-stripe")) {
            result = 32;
        }
        else if (str.startsWith("thin-vert-stripe")) {
            result = 31;
        }
        else if (str.startsWith("thin-reverse-diag-stripe")) {
            result = 25;
        }
        else if (str.startsWith("thin-diag-stripe")) {
            result = 26;
        }
        else if (str.startsWith("thin-horz-cross")) {
            result = 55;
        }
        else if (str.startsWith("thin-diag-cross")) {
            result = 53;
        }
        return result;
    }

    // Numbers the collected styles, links their based-on and follow styles and stores the style table.
    protected void applyStyleHierarchy() {
        // The name table has maxNestingLevel (15) slots, so every key in ignoredStyles must lie in
        // 0..14, or the store into namesByNumber[i] throws.
        String[] namesByNumber = new String[maxNestingLevel];

        int[] ids = ignoredStyles.keys();
        for (int i : ids) {
            // cacheIndex is a field reused as the loop cursor, so after the loop it still refers
            // to the last record processed.
            cacheIndex = (TextRecord) ignoredStyles.get(i);
            // Prefix the style name with a digit derived from the two flags.
            if (cacheIndex.flagE) {
                if (!cacheIndex.flagF) {
                    cacheIndex.text = Integer.toString(0) + cacheIndex.text;
                }
                else {
                    cacheIndex.text = Integer.toString(2) + cacheIndex.text;
                }
            }
            else {
                if (cacheIndex.flagF) {
                    cacheIndex.text = Integer.toString(3) + cacheIndex.text;
                }
                else {
                    cacheIndex.text = Integer.toString(1) + cacheIndex.text;
                }
            }
            namesByNumber[i] = cacheIndex.text;

            if (StyleParser.hasText(cacheIndex.name)) {
                int changedIndex = indexOf2(cacheIndex.name);
                // Index 0 is never taken as a parent through a name lookup, and a style whose name
                // resolves to its own number gets no parent.
                if (changedIndex > 0 && changedIndex != i) {
                    attrModifier.setBasedStyle(cacheIndex.buffer, changedIndex);
                }
            }
            else if (cacheIndex.name == null && i != 0) {
                attrModifier.setBasedStyle(cacheIndex.buffer, cacheIndex.flagE? 10 : 0);
            }
            if (StyleParser.hasText(cacheIndex.label)) {
                int foundIndex = indexOf2(cacheIndex.label);
                // Unlike the parent lookup above, index 0 is accepted here. An unresolved label
                // makes the style follow itself.
                if (foundIndex > -1) {
                    attrModifier.setFollowStyle(cacheIndex.buffer, foundIndex);
                }
                else {
                    attrModifier.setFollowStyle(cacheIndex.buffer, i);
                }
            }
            else {
                attrModifier.setFollowStyle(cacheIndex.buffer, i);
            }
            // Style i is stored under key i + 2 of group 50, and key 0 of the same group receives
            // the name table after the loop.
            attributeStore.setValue(50, (i + 2), cacheIndex.buffer.getAttributes(document));
        }
        attributeStore.setValue(50, 0, namesByNumber);
    }

    // Applies text fill, outline, shadow, reflection and glow effects.
    public void applyTextEffects(AttributeSet attr, SimpleAttributeSet model) {
        String type_value = (String) attr.getAttribute("mso-style-textfill-type");
        // Each effect is checked on its own. A textfill type other than gradient or none leaves
        // the fill untouched.
        if ("gradient".equals(type_value)) {
            applyGradientFill(attr, attrModifier, model, true);
        }
        else if ("none".equals(type_value)) {
            FillAttrKit.setFillTypeStyle(model, 0);
        }

        type_value = (String) attr.getAttribute("mso-style-textoutline-type");
        if ("gradient".equals(type_value) || "solid".equals(type_value)) {
            applyTextOutline(attr, attrModifier, model);
        }

        String color_value = (String) attr.getAttribute("mso-effects-shadow-color");
        if (StyleParser.hasText(color_value)) {
            applyTextShadow(attr, model);
        }

        // Reflection is applied only for the two bottom alignments; any other value is ignored.
        type_value = (String) attr.getAttribute("mso-effects-reflection-align");
        if ("bottomleft".equals(type_value) || "bottom".equals(type_value)) {
            applyTextReflection(attr, model);
        }

        color_value = (String) attr.getAttribute("mso-effects-glow-color");
        if (StyleParser.hasText(color_value)) {
            applyTextGlow(attr, model);
        }
    }

    // Applies background color and pattern shading to character or paragraph attributes.
    public void applyBackground(AttributeSet attr, SimpleAttributeSet model, boolean isChar, boolean isList) {
        boolean b0 = false;
        com.android.a.a.g bgColor = null;
        com.android.a.a.g fgColor = null;
        String value = (String) attr.getAttribute("background");
        // && binds tighter than ||, so the background shorthand is dropped when it is empty or
        // when the attributes are for characters in a list. The background-color and mso-shading
        // properties below still apply in that case.
        if (isChar && isList || !StyleParser.hasText(value)) {
            value = null;
        }
        else {
            // "transparent" clears the color but still sets b0, so shading is written with a null
            // background.
            if ("transparent".equalsIgnoreCase(value)) {
                value = null;
            }
            else {
                bgColor = StyleParser.parseColor(value);
            }
            b0 = true;
        }

        // Later properties override earlier ones: background-color replaces the shorthand color,
        // and mso-shading below replaces both.
        value = (String) attr.getAttribute("background-color");
        if (StyleParser.hasText(value)) {
            bgColor = StyleParser.parseColor(value);
            b0 = true;
        }

        value = (String) attr.getAttribute("mso-shading");
        if (StyleParser.hasText(value)) {
            if (!"windowtext".equalsIgnoreCase(value)) {
                bgColor = StyleParser.parseColor(value);
            }
            else {
                // "windowtext" leaves no background color while still marking shading as present.
                bgColor = null;
            }
            b0 = true;
        }

        int index = 0;
        value = (String) attr.getAttribute("mso-pattern");
        if (StyleParser.hasText(value)) {
            String[] atoms = StyleParser.splitWords(value);
            if (atoms.length > 0) {
                index = parsePattern(atoms[0]);
                // A pattern keyword with no second word sets the index but does not set b0 by
                // itself. It is applied only when one of the background properties above was
                // present. Example: "gray-10 auto" gives index 3 and a foreground color parsed
                // from "auto".
                if (atoms.length > 1) {
                    fgColor = StyleParser.parseColor(atoms[1]);
                    // A pattern with its own color is applied even without a background.
                    b0 = true;
                }
            }
        }
        if (b0) {
            // Each call takes the array returned by the previous one, so foreground, background
            // and pattern index build up into one shading value. The three calls must stay in this
            // order.
            short[] foregroundShader = attrModifier.setShadingForeground(fgColor, null);
            short[] backgroundShader = attrModifier.setShadingBackground(bgColor, foregroundShader);
            short[] indexShader = attrModifier.setShadingIndex(index, backgroundShader);
            if (isChar) {
                attrModifier.setCharShading(model, indexShader);
            }
            else {
                attrModifier.setParaShading(model, indexShader);
            }
        }
    }

    // Maps a border style keyword to its line type.
    protected int parseBorderStyle(String str) {
        // Matching is exact and case-sensitive. Unknown and null keywords give 0, the same as
        // solid.
        int outline = 0;
        if ("solid".equals(str)) {
            outline = 0;
        }
        else if ("dotted".equals(str)) {
            outline = 1;
        }
        else if ("dash-small-gap".equals(str)) {
            outline = 2;
        }
        else if ("dashed".equals(str)) {
            outline = 3;
        }
        else if ("dot-dash".equals(str)) {
            outline = 4;
        }
        else if ("dot-dot-dash".equals(str)) {
            outline = 5;
        }
        else if ("double".equals(str)) {
            outline = 6;
        }
        else if ("triple".equals(str)) {
            outline = 7;
        }
        else if ("thin-thick-small-gap".equals(str)) {
            outline = 8;
        }
        else if ("thick-thin-small-gap".equals(str)) {
            outline = 9;
        }
        else if ("thin-thick-thin-small-gap".equals(str)) {
            outline = 10;
        }
        else if ("thin-thick-medium-gap".equals(str)) {
            outline = 11;
        }
        else if ("thick-thin-medium-gap".equals(str)) {
            outline = 12;
        }
        else if ("thin-thick-thin-medium-gap".equals(str)) {
            outline = 13;
        }
        else if ("thin-thick-large-gap".equals(str)) {
            outline = 14;
        }
        else if ("thick-thin-large-gap".equals(str)) {
            outline = 15;
        }
        else if ("thin-thick-thin-large-gap".equals(str)) {
            outline = 16;
        }
        else if ("wave".equals(str)) {
            outline = 17;
        }
        else if ("double-wave".equals(str)) {
            outline = 18;
        }
        else if ("dash-dot-stroked".equals(str)) {
            outline = 19;
        }
        else if ("three-d-emboss".equals(str)) {
            outline = 20;
        }
        else if ("three-d-engrave".equals(str)) {
            outline = 21;
        }
        else if ("outset".equals(str)) {
            outline = 22;
        }
        else if ("inset".equals(str)) {
            outline = 23;
        }
        return outline;
    }

    // Sets document defaults: punctuation, grid, table and view settings.
    protected void applyDefaultDocSettings() {
        attrModifier.setAdjustEnglishPunctuationSpace(baseStyle2, false);
        attrModifier.setOnlyCompressPunctuationSpace(baseStyle2, false);

        attrModifier.setGridHorizontalSpace(baseStyle2, 9F);
        attrModifier.setGridVerticalSpace(baseStyle2, 9F);
        attrModifier.setShowGridType(baseStyle2, 0);
        attrModifier.setGridVerticalSpan(baseStyle2, 1);
        attrModifier.setGridHorizontalSpan(baseStyle2, 1);
        attrModifier.setGridVerticalStart(baseStyle2, 99.2F);
        attrModifier.setGridHorizontalStart(baseStyle2, 85.05F);
        attrModifier.setDocFullAngleHalfAngle(baseStyle2, false);

        attrModifier.setDocNotChangeTableRowHeightToGrid(baseStyle2, false) ;
        attrModifier.setAddNoSpaceForShift(baseStyle2, false) ;
        attrModifier.setDocSnapToTableRow(baseStyle2, false);
        attrModifier.setDocNotAllowTableCrossPage(baseStyle2, true);
        attrModifier.setDocAddUnderlineForEndSpace(baseStyle2, false);

        // Files named *.doc get view type 0, all others view type 2.
        int viewType = (StyleParser.hasText(baseName) && baseName.toLowerCase().endsWith(".doc") ? 0 : 2);
        // The suffix check ignores case, and a null or empty baseName yields 2. The same value
        // drives both the zoom level and the view type.
        ZoomData2 zoomData = new ZoomData2();
        zoomData.setLevel(viewType);
        attrModifier.setPageViewZoom(baseStyle2, zoomData);
        attrModifier.setDocViewType(baseStyle2, viewType);
    }

    // Maps an MSO class or HTML tag name to a built-in style index; 4094 when unknown.
    protected int parseStyleId(String name) {
        // Comparisons ignore case, and a null name falls through to 4094. Indices 65, 92, 93 and
        // 105 are never returned, so the results are not a contiguous range.
        if ("MsoNormal".equalsIgnoreCase(name)) {
            return 0;
        }
        else if ("h1".equalsIgnoreCase(name)) {
            return 1;
        }
        else if ("h2".equalsIgnoreCase(name)) {
            return 2;
        }
        else if ("h3".equalsIgnoreCase(name)) {
            return 3;
        }
        else if ("h4".equalsIgnoreCase(name)) {
            return 4;
        }
        else if ("h5".equalsIgnoreCase(name)) {
            return 5;
        }
        else if ("h6".equalsIgnoreCase(name)) {
            return 6;
        }
        else if ("MsoHeading7".equalsIgnoreCase(name)) {
            return 7;
        }
        else if ("MsoHeading8".equalsIgnoreCase(name)) {
            return 8;
        }
        else if ("MsoHeading9".equalsIgnoreCase(name)) {
            return 9;
        }
        else if ("MsoIndex1".equalsIgnoreCase(name)) {
            return 10;
        }
        else if ("MsoIndex2".equalsIgnoreCase(name)) {
            return 11;
        }
        else if ("MsoIndex3".equalsIgnoreCase(name)) {
            return 12;
        }
        else if ("MsoIndex4".equalsIgnoreCase(name)) {
            return 13;
        }
        else if ("MsoIndex5".equalsIgnoreCase(name)) {
            return 14;
        }
        else if ("MsoIndex6".equalsIgnoreCase(name)) {
            return 15;
        }
        else if ("MsoIndex7".equalsIgnoreCase(name)) {
            return 16;
        }
        else if ("MsoIndex8".equalsIgnoreCase(name)) {
            return 17;
        }
        else if ("MsoIndex9".equalsIgnoreCase(name)) {
            return 18;
        }
        else if ("MsoToc1".equalsIgnoreCase(name)) {
            return 19;
        }
        else if ("MsoToc2".equalsIgnoreCase(name)) {
            return 20;
        }
        else if ("MsoToc3".equalsIgnoreCase(name)) {
            return 21;
        }
        else if ("MsoToc4".equalsIgnoreCase(name)) {
            return 22;
        }
        else if ("MsoToc5".equalsIgnoreCase(name)) {
            return 23;
        }
        else if ("MsoToc6".equalsIgnoreCase(name)) {
            return 24;
        }
        else if ("MsoToc7".equalsIgnoreCase(name)) {
            return 25;
        }
        else if ("MsoToc8".equalsIgnoreCase(name)) {
            return 26;
        }
        else if ("MsoToc9".equalsIgnoreCase(name)) {
            return 27;
        }
        else if ("MsoNormalIndent".equalsIgnoreCase(name)) {
            return 28;
        }
        else if ("MsoFootnoteText".equalsIgnoreCase(name)) {
            return 29;
        }
        else if ("MsoCommentText".equalsIgnoreCase(name)) {
            return 30;
        }
        else if ("MsoHeader".equalsIgnoreCase(name)) {
            return 31;
        }
        else if ("MsoFooter".equalsIgnoreCase(name)) {
            return 32;
        }
        else if ("MsoIndexHeading".equalsIgnoreCase(name)) {
            return 33;
        }
        else if ("MsoCaption".equalsIgnoreCase(name)) {
            return 34;
        }
        else if ("MsoTof".equalsIgnoreCase(name)) {
            return 35;
        }
        else if ("MsoEnvelopeAddress".equalsIgnoreCase(name)) {
            return 36;
        }
        else if ("MsoEnvelopeReturn".equalsIgnoreCase(name)) {
            return 37;
        }
        else if ("MsoFootnoteReference".equalsIgnoreCase(name)) {
            return 38;
        }
        else if ("MsoCommentReference".equalsIgnoreCase(name)) {
            return 39;
        }
        else if ("MsoLineNumber".equalsIgnoreCase(name)) {
            return 40;
        }
        else if ("MsoPageNumber".equalsIgnoreCase(name)) {
            return 41;
        }
        else if ("MsoEndnoteReference".equalsIgnoreCase(name)) {
            return 42;
        }
        else if ("MsoEndnoteText".equalsIgnoreCase(name)) {
            return 43;
        }
        else if ("MsoToa".equalsIgnoreCase(name)) {
            return 44;
        }
        else if ("MsoMacroText".equalsIgnoreCase(name)) {
            return 45;
        }
        else if ("MsoToaHeading".equalsIgnoreCase(name)) {
            return 46;
        }
        else if ("MsoList".equalsIgnoreCase(name)) {
            return 47;
        }
        else if ("MsoListBullet".equalsIgnoreCase(name)) {
            return 48;
        }
        else if ("MsoListNumber".equalsIgnoreCase(name)) {
            return 49;
        }
        else if ("MsoList2".equalsIgnoreCase(name)) {
            return 50;
        }
        else if ("MsoList3".equalsIgnoreCase(name)) {
            return 51;
        }
        else if ("MsoList4".equalsIgnoreCase(name)) {
            return 52;
        }
        else if ("MsoList5".equalsIgnoreCase(name)) {
            return 53;
        }
        else if ("MsoListBullet2".equalsIgnoreCase(name)) {
            return 54;
        }
        else if ("MsoListBullet3".equalsIgnoreCase(name)) {
            return 55;
        }
        else if ("MsoListBullet4".equalsIgnoreCase(name)) {
            return 56;
        }
        else if ("MsoListBullet5".equalsIgnoreCase(name)) {
            return 57;
        }
        else if ("MsoListNumber2".equalsIgnoreCase(name)) {
            return 58;
        }
        else if ("MsoListNumber3".equalsIgnoreCase(name)) {
            return 59;
        }
        else if ("MsoListNumber4".equalsIgnoreCase(name)) {
            return 60;
        }
        else if ("MsoListNumber5".equalsIgnoreCase(name)) {
            return 61;
        }
        else if ("MsoTitle".equalsIgnoreCase(name)) {
            return 62;
        }
        else if ("MsoClosing".equalsIgnoreCase(name)) {
            return 63;
        }
        else if ("MsoSignature".equalsIgnoreCase(name)) {
            return 64;
        }
        else if ("MsoBodyText".equalsIgnoreCase(name)) {
            return 66;
        }
        else if ("MsoBodyTextIndent".equalsIgnoreCase(name)) {
            return 67;
        }
        else if ("MsoListContinue".equalsIgnoreCase(name)) {
            return 68;
        }
        else if ("MsoListContinue2".equalsIgnoreCase(name)) {
            return 69;
        }
        else if ("MsoListContinue3".equalsIgnoreCase(name)) {
            return 70;
        }
        else if ("MsoListContinue4".equalsIgnoreCase(name)) {
            return 71;
        }
        else if ("MsoListContinue5".equalsIgnoreCase(name)) {
            return 72;
        }
        else if ("MsoMessageHeader".equalsIgnoreCase(name)) {
            return 73;
        }
        else if ("MsoSubtitle".equalsIgnoreCase(name)) {
            return 74;
        }
        else if ("MsoSalutation".equalsIgnoreCase(name)) {
            return 75;
        }
        else if ("MsoDate".equalsIgnoreCase(name)) {
            return 76;
        }
        else if ("MsoBodyTextFirstIndent".equalsIgnoreCase(name)) {
            return 77;
        }
        else if ("MsoBodyTextFirstIndent2".equalsIgnoreCase(name)) {
            return 78;
        }
        else if ("MsoNoteHeading".equalsIgnoreCase(name)) {
            return 79;
        }
        else if ("MsoBodyText2".equalsIgnoreCase(name)) {
            return 80;
        }
        else if ("MsoBodyText3".equalsIgnoreCase(name)) {
            return 81;
        }
        else if ("MsoBodyTextIndent2".equalsIgnoreCase(name)) {
            return 82;
        }
        else if ("MsoBodyTextIndent3".equalsIgnoreCase(name)) {
            return 83;
        }
        else if ("MsoBlockText".equalsIgnoreCase(name)) {
            return 84;
        }
        else if ("MsoHyperlink".equalsIgnoreCase(name)) {
            return 85;
        }
        else if ("MsoHyperlinkFollowed".equalsIgnoreCase(name)) {
            return 86;
        }
        else if ("strong".equalsIgnoreCase(name)) {
            return 87;
        }
        else if ("em".equalsIgnoreCase(name)) {
            return 88;
        }
        else if ("MsoDocumentMap".equalsIgnoreCase(name)) {
            return 89;
        }
        else if ("MsoPlainText".equalsIgnoreCase(name)) {
            return 90;
        }
        else if ("MsoAutoSig".equalsIgnoreCase(name)) {
            return 91;
        }
        else if ("p".equalsIgnoreCase(name)) {
            return 94;
        }
        else if ("acronym".equalsIgnoreCase(name)) {
            return 95;
        }
        else if ("address".equalsIgnoreCase(name)) {
            return 96;
        }
        else if ("cite".equalsIgnoreCase(name)) {
            return 97;
        }
        else if ("code".equalsIgnoreCase(name)) {
            return 98;
        }
        else if ("dfn".equalsIgnoreCase(name)) {
            return 99;
        }
        else if ("kbd".equalsIgnoreCase(name)) {
            return 100;
        }
        else if ("pre".equalsIgnoreCase(name)) {
            return 101;
        }
        else if ("samp".equalsIgnoreCase(name)) {
            return 102;
        }
        else if ("tt".equalsIgnoreCase(name)) {
            return 103;
        }
        else if ("var".equalsIgnoreCase(name)) {
            return 104;
        }
        else if ("MsoCommentSubject".equalsIgnoreCase(name)) {
            return 106;
        }
        else if ("MsoAcetate".equalsIgnoreCase(name)) {
            return 153;
        }
        else {
            // Every unmatched name, including null, gets this value, so it must not coincide with
            // any built-in index above.
            return 4094;
        }
    }

    protected PageSetup getSection() {
        return docModel;
    }

    protected SimpleAttributeSet getStyle(String str) {
        // The lookup is by exact, case-sensitive name. A missing name returns null, and a null
        // name throws because Hashtable rejects null keys.
        return modelByName.get(str);
    }
}
