package orge.html;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.URI;

import org.junit.Test;

/**
 * The HTML reader opens linked pages and style sheets of a page read from the web by addresses
 * it builds with File, which turns "http://host/a" into "http:/host/a" (or back slashes); they
 * must come back as URIs (RFC 3986: "//" before the host, a space as %20).
 */
public class HTMLScannerTest {

    @Test
    public void addressesBuiltFromFilePathsBecomeUris() throws Exception {
        String built = new File("http://example.com/doc" + File.separatorChar + "my page.htm").getPath();
        String uri = HTMLScanner.fixURI(built);
        assertEquals("http://example.com/doc/my%20page.htm", uri);
        assertEquals("example.com", new URI(uri).getHost());
        assertEquals("http://example.com/a/b.css", HTMLScanner.fixURI("http:\\example.com\\a\\b.css"));
        // a drive letter is no scheme, a file URI keeps its single slash
        assertEquals("C:/doc/a.htm", HTMLScanner.fixURI("C:\\doc\\a.htm"));
        assertEquals("file:/c:/a.htm", HTMLScanner.fixURI("file:/c:/a.htm"));
    }
}
