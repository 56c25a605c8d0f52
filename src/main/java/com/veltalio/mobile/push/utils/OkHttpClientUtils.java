package com.veltalio.mobile.push.utils;

import android.content.Context;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 推送服务接口的 HTTP POST；失败时为 null
 */
public class OkHttpClientUtils {

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();

    public static String postJsonString(Context context, String url, String json, String token) {
        RequestBody body = RequestBody.create(json, MediaType.get("application/json; charset=utf-8"));
        return execute(url, body, token);
    }

    public static String postKeyValuePair(Context context, String url, Map<String, ?> params, String token) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, ?> e : params.entrySet()) {
            form.add(e.getKey(), String.valueOf(e.getValue()));
        }
        return execute(url, form.build(), token);
    }

    private static String execute(String url, RequestBody body, String token) {
        Request.Builder request = new Request.Builder().url(url).post(body);
        if (token != null && token.length() > 0) {
            request.header("auth_token", token);
        }
        try (Response response = client.newCall(request.build()).execute()) {
            return response.body() == null ? null : response.body().string();
        } catch (IOException e) {
            LogUtil.eCatch(e.getMessage());
            return null;
        }
    }
}
