package orge.html.css;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.javax.swing.text.AttributeSet;
import com.javax.swing.text.Style;

import org.junit.Test;

/**
 * The HTML importers read the look of paragraphs and cells from the CSS of style elements and
 * style attributes (CSS 2.1 section 4.1: declarations, strings, comments, at-rules); a rule or a
 * declaration read wrongly loses the formatting of the imported document.
 */
public class WStyleSheetTest {

    @Test
    public void styleAttributeDeclarations() {
        WStyleSheet sheet = new WStyleSheet();
        AttributeSet d = sheet.getDeclaration(
                "FONT-SIZE:12.0pt !important; /* note; */ font-family:\"Times New Roman\";;mso-x:'a;b'");
        assertEquals("12.0pt", d.getAttribute("font-size"));
        assertEquals("Times New Roman", d.getAttribute("font-family"));
        assertEquals("a;b", d.getAttribute("mso-x"));
        assertEquals(3, d.getAttributeCount());
        assertEquals("\"Times New Roman\"",
                sheet.getDeclaration("font-family:\"Times New Roman\"", true).getAttribute("font-family"));
    }

    @Test
    public void rulesAfterAtStatementsAndInMedia() {
        WStyleSheet sheet = new WStyleSheet();
        sheet.addRules("<!-- @charset \"utf-8\";\n@import url(more.css);\np.MsoNormal, li.MsoNormal\n\t{margin:0in;\n\tfont-size:12.0pt;}\n"
                + "@page Section1 {size:8.5in 11.0in;}\n@media print { td {color:red} }\np.MsoNormal {color:blue} -->");
        Style p = sheet.getStyle("p.MsoNormal");
        assertNotNull(p);
        assertEquals("0in", p.getAttribute("margin"));
        assertEquals("blue", p.getAttribute("color"));
        assertEquals("12.0pt", sheet.getStyle("li.msonormal").getAttribute("font-size"));
        assertEquals("red", sheet.getStyle("td").getAttribute("color"));
        assertNull(sheet.getStyle("@page Section1"));
    }
}
