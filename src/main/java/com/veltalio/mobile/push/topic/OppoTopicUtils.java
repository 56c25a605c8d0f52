/*
 * Manages push tags for one device registration against a remote push server. Each setTopic call
 * first obtains an auth token by posting the app key, a millisecond timestamp and a SHA-256
 * signature over them and the master secret. It then posts a JSON body of registration id and tags
 * to the add, delete or query endpoint chosen by the request type. The token and a topic-state
 * flag are written to PushSharePref, and all HTTP goes through OkHttpClientUtils, whose string
 * result is parsed with org.json.
 */
package com.veltalio.mobile.push.topic;

import android.content.Context;
import android.text.TextUtils;

import com.veltalio.mobile.push.utils.LogUtil;
import com.veltalio.mobile.push.utils.OkHttpClientUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OppoTopicUtils {


    /**
     * Used for preferences and for every HTTP call.
     */
    Context context;

    public OppoTopicUtils(Context context) {
        this.context = context;
    }

    /**
     * token获取地址
     */
    private static final String TOKENURL = "https://api.push.oppomobile.com/server/v1/auth";

    /**
     * 设置标签url
     */
    private static final String ADDTOPIC = "https://api-device.push.heytapmobi.com/server/v1/device/subscribe_tags";

    private static final String DELTOPIC = "https://api-device.push.heytapmobi.com/server/v1/device/unsubscribe_tags";

    private static final String QTOPIC = "https://api-device.push.heytapmobi.com/server/v1/device/get_all_tags";

    /**
     * The same timestamp is put in the sign and in the timestamp field, so the server can
     * recompute the signature from the values it receives. The raw response text is returned for
     * setTopic to parse.
     */
    private String getAccseToke(AppSecretKey key) {
        long tims = System.currentTimeMillis();
        Map<String, Object> maps = new HashMap<>();
        maps.put(Const.APPKEY, key.getAppKey());
        maps.put(Const.SIGN, getSign(key.getAppKey(), tims, key.getMasterSecret()));
        maps.put(Const.TIMESTAMP, tims);
        return httpPost(TOKENURL, maps);
    }


    /**
     * Returns the raw tag response, or null when an argument is empty, the subscription shortcut
     * applies, the auth code is non-zero, the token is empty, or the request type matches none of
     * the three. If an exception reaches the outer catch, its message is returned instead.
     */
    public String setTopic(AppSecretKey key, String registration_id, String tags, int requestType) {
        if (TextUtils.isEmpty(tags) || TextUtils.isEmpty(registration_id) || key == null) {
            LogUtil.eCatch("参数为空");
            return null;
        }
        try {
            String response = null;
            // Default 1 means no successful tag call has been recorded. Only 0 is ever written
            // back, after any add, delete or query whose response code is 0.
            int topicState = (int) PushSharePref.get(context, Const.SP_TOPIC_STATE, 1);
            // For example, with a stored state of 0, an add request for TOPIC_OPPO_ALL logs
            // success and returns null without fetching a token.
            if (requestType == Const.OPPO_REQUEST_TOPIC_ADD && topicState == 0 && tags.equals(Const.TOPIC_OPPO_ALL)) {
                LogUtil.i("订阅成功");
                return null;
            }
            String tokeData = getAccseToke(key);
            JSONObject tokJsonObj = new JSONObject(tokeData);
            // A missing code field throws here, and the outer catch returns the exception message.
            int coed = tokJsonObj.getInt("code");

            if (coed == 0) {
                JSONObject dataJson = tokJsonObj.optJSONObject("data");
                String auth_token = dataJson.getString("auth_token");
                // The token is stored before the emptiness check below, so an empty token is also
                // written.
                PushSharePref.put(context, Const.SP_AUTH_TOKEN, auth_token);
                if (auth_token == null || TextUtils.isEmpty(auth_token)) {
                    return response;
                }
                Map<String, String> maps = new HashMap<>();
                maps.put(Const.REGISTRATION_ID, registration_id);
                maps.put(Const.TAGS, tags);
                // The body looks like {"registration_id":"r1","tags":"t1"}, with tags passed as
                // one string.
                JSONObject jsonObject = new JSONObject(maps);
                if (requestType == Const.OPPO_REQUEST_TOPIC_ADD) {
                    response = doPostForJson(ADDTOPIC, jsonObject.toString());
                } else if (requestType == Const.OPPO_REQUEST_TOPIC_DEL) {
                    response = doPostForJson(DELTOPIC, jsonObject.toString());
                } else if (requestType == Const.OPPO_REQUEST_TOPIC_Q) {
                    response = doPostForJson(QTOPIC, jsonObject.toString());
                }
            } else {
                LogUtil.i(tokeData);
                return null;
            }
            // A null or non-JSON response only gets logged here; the same response string is still
            // returned.
            try {
                JSONObject jsonObject = new JSONObject(response);
                int code = jsonObject.getInt("code");
                if (code == 0) {
                    PushSharePref.put(context, Const.SP_TOPIC_STATE, code);
                }
            } catch (Exception e) {
                LogUtil.eCatch(e.getMessage());
            }
            return response;
        } catch (Exception e) {
            LogUtil.eCatch(e.getMessage());
            return e.getMessage();
        }
    }


    /**
     * Concatenates the three values without separators before hashing. For example, "k", 123, "s"
     * gives "k123s" and its 64-character SHA-256 hex.
     */
    public static String getSign(String appKey, long timeStamp, String masterSecret) {
        String val = String.format("%s%s%s", appKey, timeStamp, masterSecret);
        String sha256 = encrypt(val, "SHA-256");
        return sha256;
    }


    /**
     * sshType is a MessageDigest algorithm name. Returns null for null or empty input or an
     * unknown algorithm.
     */
    public static String encrypt(String plainText, String sshType) {
        if (plainText == null || plainText.length() <= 0) {
            return null;
        }

        try {
            MessageDigest md = MessageDigest.getInstance(sshType);
            // getBytes uses the platform default charset, so the hash depends on it for non-ASCII
            // input.
            md.update(plainText.getBytes());
            byte byteData[] = md.digest();
            StringBuilder hexString = new StringBuilder(2 * byteData.length);
            for (int i = 0; i < byteData.length; i++) {
                // Masking turns the signed byte into 0..255: -1 becomes "ff", and 10 becomes "a",
                // which is padded to "0a" so every byte gives two digits.
                String hex = Integer.toHexString(0xff & byteData[i]);
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            LogUtil.eCatch(e.getMessage());
        }
        return null;

    }


    /**
     * Sends the json string as the request body; setTopic reads the code field of the returned
     * string.
     */
    public String doPostForJson(String url, String json) {

        return OkHttpClientUtils.postJsonString(context, url, json, "");
    }


    public String httpPost(String url, Map<String, Object> params) {
        // Adds sdk_version to the caller's map itself, so the map passed in gains this entry.
        params.put("sdk_version", "JAVA_SDK_V1.0.0");
        return OkHttpClientUtils.postKeyValuePair(context, url, params, "");
    }
}
