// Stand-in for the xUtils library's HTTP part (not on Maven Central): GET or POST a URL on a
// background thread and hand the text of the answer to the callback on the main thread.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
    public final T result;
    public final int statusCode;

    public ResponseInfo(T result, int statusCode) {
        this.result = result;
        this.statusCode = statusCode;
    }
}
