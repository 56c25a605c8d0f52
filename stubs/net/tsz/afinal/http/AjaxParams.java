// Stand-in for the afinal library's HTTP part (not on Maven Central): downloads a URL to a file on
// a background thread with HttpURLConnection and reports to the callback on the main thread.
package net.tsz.afinal.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {
    final Map<String, String> params = new LinkedHashMap<>();

    public void put(String key, String value) {
        params.put(key, value);
    }
}
