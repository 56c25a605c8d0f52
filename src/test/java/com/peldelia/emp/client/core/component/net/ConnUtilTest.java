/*
 * Exercises four static helpers of ConnUtil with no Android runtime. They split a query string
 * into name/value pairs and read a parameter from a list before falling back to the URL. They also
 * take a URL's base up to the last slash and escape bare ampersands in XML text.
 */
package com.peldelia.emp.client.core.component.net;

import static org.junit.Assert.assertEquals;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A request whose URL holds "|" is posted with its query as form fields, and page parameters are
 * read from the request or its URL; the query must split into the same name/value pairs.
 */
public class ConnUtilTest {

    @Test
    public void queryIsSplitIntoPairs() {
        // A part without "=" (flag) is dropped, and a value keeps any later "=". Repeated names
        // are kept in order, and a trailing "=" gives an empty value.
        List<NameValuePair> pairs = ConnUtil.getParamsFromQuery("a=1&flag&c=2=3&a=|x&empty=");
        assertEquals(4, pairs.size());
        String[][] expected = {{"a", "1"}, {"c", "2=3"}, {"a", "|x"}, {"empty", ""}};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], pairs.get(i).getName());
            assertEquals(expected[i][1], pairs.get(i).getValue());
        }
    }

    @Test
    public void paramIsTakenFromParamsBeforeTheUrl() throws Exception {
        URL url = new URL("http://example.com/app/page.do?ID=7&name=url");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("name", "param"));
        // Names match regardless of case, and a name found in both the list and the URL takes the
        // list's value. A name found in neither gives an empty string.
        assertEquals("param", ConnUtil.getParam(url, params, "NAME"));
        assertEquals("7", ConnUtil.getParam(url, params, "id"));
        assertEquals("", ConnUtil.getParam(url, params, "none"));
        assertEquals("http://example.com/app/", ConnUtil.getBaseUrl(url));
        assertEquals("https://example.com:8443/", ConnUtil.getBaseUrl(new URL("https://example.com:8443/x")));
    }

    @Test
    public void bareAmpersandsAreEscaped() {
        // Existing entities such as &lt; and &#38; stay as they are. A lone & becomes &amp;, and
        // an unterminated &amp becomes &amp;amp.
        assertEquals("<a t=\"x&amp;y\">&lt;b&gt; &amp; &#38; &amp;amp</a>",
                ConnUtil.xmlCorrect("<a t=\"x&y\">&lt;b&gt; & &#38; &amp</a>"));
    }
}
