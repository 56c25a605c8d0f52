package orge.dom4j.io;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.ElementPath;
import org.junit.Test;

import orge.dom4j.ElementHandler;
import orge.dom4j.tree.DispatchDocument;
import orge.dom4j.tree.DispatchDocumentFactory;

/**
 * The HTML and UOF importers register a handler per element path ("/HTML/BODY/TABLE/TR") and
 * get each matching element once it is complete; an element a handler dealt with is dropped
 * from the tree, so that a large table is not kept in memory twice.
 */
public class DispatchHandlerTest {

    /** Records the text of each element it ends; answers flag when it is an ISpecailFlag. */
    private static class Recorder implements ElementHandler, ISpecailFlag {
        final List<String> ended = new ArrayList<>();
        final boolean flag;

        Recorder(boolean flag) {
            this.flag = flag;
        }

        public boolean onStart(ElementPath path) {
            return false;
        }

        public boolean onEnd(ElementPath path) {
            ended.add(path.getCurrent().getTextTrim());
            return false;
        }

        public boolean returnbooleanFlag() {
            return flag;
        }
    }

    private static DispatchDocument table() {
        DispatchDocument doc = (DispatchDocument) DispatchDocumentFactory.getInstance().createDocument();
        Element table = doc.addElement("HTML").addElement("BODY").addElement("TABLE");
        table.addElement("TR").addText("r1");
        table.addElement("TBODY").addElement("TR").addText("nested");
        table.addElement("TR").addText("r2");
        doc.getRootElement().element("BODY").addElement("P").addText("p");
        return doc;
    }

    @Test
    public void onlyTheExactPathIsDispatchedAndHandledElementsAreDropped() throws Exception {
        DispatchDocument doc = table();
        Recorder rows = new Recorder(true);
        Recorder paragraphs = new Recorder(false);
        doc.addHandler("/HTML/BODY/TABLE/TR", rows);
        doc.addHandler("//HTML/BODY//P/", paragraphs); // empty segments do not count
        ElementStack.replay(doc);

        assertEquals("[r1, r2]", rows.ended.toString());
        assertEquals("[p]", paragraphs.ended.toString());
        // rows reported success and were dropped; the paragraph handler reported failure
        assertEquals("<HTML><BODY><TABLE><TBODY><TR>nested</TR></TBODY></TABLE><P>p</P></BODY></HTML>",
                doc.getRootElement().asXML());
    }

    @Test
    public void uofPathsAreMadeOfLocIds() throws Exception {
        DispatchDocument doc = (DispatchDocument) DispatchDocumentFactory.getInstance().createDocument();
        Element root = doc.addElement("UOF").addAttribute("locID", "u0000");
        root.addElement("body").addAttribute("locID", "u0001").addElement("x").addText("a");
        root.addElement("body").addAttribute("locID", "u0001").addElement("x")
                .addAttribute("locID", "u0002").addText("b");
        Recorder recorder = new Recorder(false);
        doc.addHandler("/u0000/u0001/u0002", recorder);
        doc.getDispatchHandler().setUOF(true);
        ElementStack.replay(doc);
        assertEquals("[b]", recorder.ended.toString());
    }
}
