/*
 * Builds a RelationResolver in memory and checks both of its lookups. findTarget must match a
 * relation added under the Strict prefix when it is asked with the transitional one.
 * addRelationship hands out ids that getTargetById, findById and getTargetsByType then resolve.
 */
package emo.fc.ooxml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Parts of an OOXML package are found through their relationships: by type (a Strict document
 * names the types under purl.oclc.org instead of the transitional schemas URI) and by id.
 */
public class RelationResolverTest {

    private static final String TRANSITIONAL = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/";
    private static final String STRICT = "http://purl.oclc.org/ooxml/officeDocument/relationships/";

    @Test
    public void aStrictRelationIsFoundByItsTransitionalType() {
        RelationResolver rels = new RelationResolver();
        // Registered under the Strict prefix but looked up below under the transitional one; the
        // theme relation next to it shows that a plain transitional match still works.
        rels.addRelationshipWithId("rId1", STRICT + "styles", "styles.xml", null);
        rels.addRelationshipWithId("rId2", TRANSITIONAL + "theme", "theme/theme1.xml", null);
        assertEquals("styles.xml", rels.findTarget(TRANSITIONAL + "styles"));
        assertEquals("theme/theme1.xml", rels.findTarget(TRANSITIONAL + "theme"));
    }

    @Test
    public void addedRelationsGetRunningIdsAndAreFoundById() {
        RelationResolver rels = new RelationResolver();
        String a = rels.addRelationship(TRANSITIONAL + "image", "media/image1.png", null);
        String b = rels.addRelationship(TRANSITIONAL + "image", "media/image2.png", null);
        String c = rels.addRelationship(TRANSITIONAL + "hyperlink", "http://example.org/", "External");
        assertEquals("rId1", a);
        // Ids count up across all relations whatever their type, so the hyperlink, added third,
        // gets rId3.
        assertEquals("rId3", c);
        assertEquals("media/image2.png", rels.getTargetById(b));
        assertEquals("External", rels.findById(c).getTargetMode());
        // Only the two image targets come back, in the order they were added; the hyperlink has
        // another type and is left out.
        assertArrayEquals(new String[] {"media/image1.png", "media/image2.png"},
                rels.getTargetsByType(TRANSITIONAL + "image"));
    }
}
