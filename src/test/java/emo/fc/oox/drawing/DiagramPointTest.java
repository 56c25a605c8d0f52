/*
 * Builds DiagramPoint objects from small dgm:pt snippets and checks the type code each one gets,
 * the prSet values it keeps, and how addChild and setParent link points. Each snippet is parsed
 * with dom4j into a root element, which is passed to the DiagramPoint constructor.
 */
package emo.fc.oox.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;

/**
 * SmartArt data models (diagrams/dataN.xml) are read by SmartArtDiagram into DiagramPoint, whose
 * type codes 1 to 6 follow ECMA-376 ST_PtType (doc, node, parTrans, sibTrans, pres, asst; node
 * when absent) and decide which prSet attributes are read and which points may be linked.
 */
public class DiagramPointTest {

    private static final String NS = " xmlns:dgm=\"http://schemas.openxmlformats.org/drawingml/2006/diagram\"";

    private static DiagramPoint pt(String xml) throws Exception {
        // The dgm prefix is unbound in the snippets, so the namespace declaration is spliced into
        // the opening dgm:pt tag before parsing; without it dom4j would reject the text.
        Element e = DocumentHelper.parseText(xml.replaceFirst("<dgm:pt", "<dgm:pt" + NS)).getRootElement();
        return new DiagramPoint(e);
    }

    @Test
    public void pointTypesFollowStPtType() throws Exception {
        DiagramPoint doc = pt("<dgm:pt modelId=\"0\" type=\"doc\"><dgm:prSet loTypeId=\"urn:lo/hProcess7\""
                + " csTypeId=\"urn:cs/accent1_2\" qsTypeId=\"urn:qs/simple1\"/></dgm:pt>");
        assertEquals(1, doc.type);
        assertEquals("urn:lo/hProcess7", doc.loTypeId);
        // With no type attribute, the point gets code 2, node, and its phldr and phldrT attributes
        // are read.
        DiagramPoint node = pt("<dgm:pt modelId=\"1\"><dgm:prSet phldr=\"1\" phldrT=\"[Text]\"/><dgm:t/></dgm:pt>");
        assertEquals(2, node.type);
        assertTrue(node.isPlaceholder());
        assertEquals("[Text]", node.getPlaceholderText());
        assertEquals(3, pt("<dgm:pt modelId=\"2\" type=\"parTrans\"/>").type);
        assertEquals(4, pt("<dgm:pt modelId=\"3\" type=\"sibTrans\"/>").type);
        assertEquals(6, pt("<dgm:pt modelId=\"5\" type=\"asst\"/>").type);
        DiagramPoint pres = pt("<dgm:pt modelId=\"4\" type=\"pres\"><dgm:prSet presAssocID=\"1\" presName=\"node\""
                + " presStyleIdx=\"0\"><dgm:presLayoutVars><dgm:chMax val=\"1\"/><dgm:bulletEnabled val=\"1\"/>"
                + "</dgm:presLayoutVars></dgm:prSet></dgm:pt>");
        assertEquals(5, pres.type);
        assertEquals("1", pres.getPresAssocId());
        assertEquals("node", pres.getPresName());
        // Layout variables come back as the string in their val attribute, not as numbers.
        assertEquals("1", pres.getChMax());
        assertEquals("1", pres.getBulletEnabled());
    }

    @Test
    public void parOfLinksKeepChildOrderAndTypes() throws Exception {
        DiagramPoint doc = pt("<dgm:pt modelId=\"0\" type=\"doc\"/>");
        DiagramPoint a = pt("<dgm:pt modelId=\"1\"/>");
        DiagramPoint b = pt("<dgm:pt modelId=\"2\" type=\"asst\"/>");
        DiagramPoint pres = pt("<dgm:pt modelId=\"3\" type=\"pres\"/>");
        // srcOrd gives the child's position; a later lower position fills its slot
        doc.addChild(b, 1);
        doc.addChild(a, 0);
        doc.addChild(pres, 2);
        // pres, though added last at position 2, is not taken as a child, and a and b sit in
        // srcOrd order rather than in the order of the calls.
        assertEquals(2, doc.getChildren().size());
        assertSame(a, doc.getChildren().get(0));
        assertSame(b, doc.getChildren().get(1));
        a.setParent(doc);
        pres.setParent(doc);
        assertSame(doc, a.getParent());
        // setParent links only the non-pres point a; pres keeps a null parent.
        assertNull(pres.getParent());
    }
}
