package emo.fc.ooxml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Opening an OOXML package looks up each part's content type from [Content_Types].xml, where an
 * Override for the part wins over the Default for its extension, both matched case-insensitively
 * (ECMA-376 Part 2, OPC).
 */
public class ContentTypeRegistryTest {

    private static ContentTypeRegistry registry() {
        ContentTypeRegistry r = new ContentTypeRegistry();
        // as OoxmlDocument reads the Default and Override entries (part name without the '/')
        r.addType("xml", "application/xml");
        r.addType("PNG", "image/png");
        r.addAlt("word/document.xml", "application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml");
        return r;
    }

    @Test
    public void overrideWinsOverTheExtensionDefault() {
        assertEquals("application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml",
                registry().getContentType("/Word/Document.xml"));
        assertEquals("application/xml", registry().getContentType("/word/styles.xml"));
        assertEquals("image/png", registry().getContentType("word/media/image1.png"));
    }

    @Test
    public void aPartWithoutAListedTypeHasNone() {
        assertNull(registry().getContentType("/word/media/image1.emf"));
        assertNull(registry().getContentType("/a.xml/noext"));
    }
}
