// Stand-in for the xUtils library's HTTP part (not on Maven Central): GET or POST a URL on a
// background thread and hand the text of the answer to the callback on the main thread.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    private final int exceptionCode;

    public HttpException(int code, String message) {
        super(message);
        exceptionCode = code;
    }

    public HttpException(Throwable cause) {
        super(cause);
        exceptionCode = 0;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
