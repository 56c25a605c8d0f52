// Stand-in for the afinal library's HTTP part (not on Maven Central): downloads a URL to a file on
// a background thread with HttpURLConnection and reports to the callback on the main thread.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {
    public void onStart() {
    }

    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
