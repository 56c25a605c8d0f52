/*
 * Holds the shared constants of the push code. They cover RSA decrypt type codes, topic names, tag
 * request types, SharedPreferences keys, Intent extra keys and the receiver suffix. They also
 * cover device vendor codes and the parameter names used in the server auth and tag requests.
 */
package com.veltalio.mobile.push.topic;

public class Const {

    /**
     * Passed to PushUtils.RSAdecrypt to select the key size when decrypting pushed payloads.
     */
    public static final int DECRYPT_TYPE_RSA_1024 = 1;
    public static final int DECRYPT_TYPE_RSA_2048 = 2;
    public static final String PUBLIC_KEY = "publicKey";
    /**
     * When this is the tag being added and the stored topic state is 0, OppoTopicUtils.setTopic
     * returns without any network call.
     */
    public static final String TOPIC_OPPO_ALL = "psbc-oppo-all";
    public static final String TOPIC_HUAWEI_ALL = "psbc-huawei-all";
	
	public static final String SOCKET_URL = "pfpj.socket.url";

    /**
     * OppoTopicUtils.setTopic picks the add, delete or query endpoint from these values. Any other
     * value sends no tag request.
     */
    public static final int OPPO_REQUEST_TOPIC_ADD = 1;
    public static final int OPPO_REQUEST_TOPIC_DEL = 2;
    public static final int OPPO_REQUEST_TOPIC_Q = 3;

    public static final boolean SERVER_VERSION = false;

    //sp
    public static final String DEBUG_CHANNLE_TOKEN = "debug_channle_token";
    /**
     * Holds an int that setTopic reads with default 1 and overwrites with 0 after a response whose
     * code is 0.
     */
    public static final String SP_TOPIC_STATE = "topic_state";
    public static final String SP_AUTH_TOKEN = "auth_token";

    //消息
    public static final String PUSH_TYPE_NOTIFF = "notify";
    /**
     * Values of the PUSH_TYPE extra, telling the receiver whether data came from a tapped
     * notification or a direct passthrough.
     */
    public static final String PUSH_TYPE_PASST = "passthrough";
    public static final String PUSH_TYPE = "PushType";
    public static final String PUSH_DATA = "MessagData";
    /**
     * Appended to the app process name to form both the broadcast action and the receiver class
     * name.
     */
    public static final String PUSH_RECEIVE_NAME = ".pfpj.PFPJPushManangerReceiver";

    /**
     * String codes rather than ints, one per device vendor, with "7" for debug.
     */
    public interface FirmType {
        public static final String IOS = "1";
        public static final String HUAWEI = "2";
        public static final String XIAOMI = "3";
        public static final String OPPO = "4";
        public static final String VIVO = "5";
        public static final String MEIZU = "6";
        public static final String DEBUG = "7";
    }

    /**
     * Form keys of the auth request; REGISTRATION_ID and TAGS are the JSON keys of the tag request
     * body.
     */
    public static final String APPKEY = "app_key";
    public static final String SIGN = "sign";
    public static final String TAGS = "tags";
    public static final String REGISTRATION_ID = "registration_id";
    public static final String TIMESTAMP = "timestamp";

    public static final String URL = "url";
    public static final String MEDIA = "media";
    public static final String DEVIC_ID = "devic_id";
    public static final String DEVIC_INFO = "devic_info";

}
