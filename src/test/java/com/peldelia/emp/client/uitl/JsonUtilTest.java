package com.peldelia.emp.client.uitl;

import static org.junit.Assert.assertEquals;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/**
 * Servers that speak XML are reached through the same page requests: the request parameters are
 * sent as an XML body, and the XML reply is turned into the JSON text the page script reads.
 */
public class JsonUtilTest {

    @Test
    public void xmlReplyBecomesJson() {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<reply code=\"0\"><item>甲</item><item> b </item><acct><no>6222</no></acct></reply>";
        // attributes as "@name", repeated elements as an array, text trimmed, nesting kept
        assertEquals("{\"reply\":{\"@code\":\"0\",\"item\":[\"甲\",\"b\"],\"acct\":{\"no\":\"6222\"}}}",
                JsonUtil.xml2JSON(xml));
    }

    @Test
    public void requestParametersBecomeEscapedXml() {
        List<NameValuePair> params = Arrays.<NameValuePair>asList(
                new BasicNameValuePair("funcId", "query"),
                new BasicNameValuePair("memo", "a<b & c>d"));
        assertEquals("<req><funcId>query</funcId><memo>a&lt;b &amp; c&gt;d</memo></req>",
                JsonUtil.listNameValuePairToXml(params, "req"));
    }
}
