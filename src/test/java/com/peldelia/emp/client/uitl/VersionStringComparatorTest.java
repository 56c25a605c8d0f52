package com.peldelia.emp.client.uitl;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Updates compare the server's version strings with the installed client's: an app whose lowest
 * client version is above the installed one is not installed, and a newer client is offered.
 * Parts compare as numbers, missing parts count as 0.
 */
public class VersionStringComparatorTest {

    @Test
    public void partsCompareAsNumbers() {
        VersionStringComparator c = new VersionStringComparator();
        assertEquals(1, c.compare("1.10.2", "1.9"));
        assertEquals(-1, c.compare("1.2", "1.10"));
        assertEquals(-1, c.compare("2.3.9", "2.4"));
        assertEquals(0, c.compare("2.0", "2.0.0"));
        assertEquals(1, c.compare("2.0.1", "2"));
        assertEquals(0, c.compare(" 3.1 ", "3.1"));
    }

    @Test
    public void lettersInAPartAreSkipped() {
        VersionStringComparator c = new VersionStringComparator();
        // "v2" is 2 and "0-beta" is 0; a part with no digits counts as 0
        assertEquals(1, c.compare("v2.0", "1.9"));
        assertEquals(0, c.compare("3.1.0-beta", "3.1"));
        assertEquals(0, c.compare("1.x", "1.0"));
        assertEquals(-1, c.compare("1.0-rc2", "1.3"));
    }
}
