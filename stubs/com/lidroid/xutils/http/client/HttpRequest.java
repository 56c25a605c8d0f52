// Stand-in for the xUtils library's HTTP part (not on Maven Central): GET or POST a URL on a
// background thread and hand the text of the answer to the callback on the main thread.
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod { GET, POST }
}
