package com.veltalio.mobile.push;

/**
 * Description 常量定义
 *
 */
public class ConstCode {

    /**
     * 成功
     */
    public static final String SUCCESS = "0";

    /**
     * 参数异常
     */
    public static final String ERROR_ARGUMENTS_INVALID = "800101";
    
    /**
     * appid与apk包名或签名指纹不符
     */
    public static final String ERROR_CERT_FINGERPRINT_ERROR = "800102";

    /**
     * 消息订阅失败
     */
    public static final String ERROR_SUBSCRIBE = "800201";

    /**
     * 消息取消订阅失败
     */
    public static final String ERROR_UNSUBSCRIBE = "800202";

    /**
     * 网络错误
     */
    public static final String ERROR_NETWORK = "800203";

    /**
     * 消息内容错误：*号开始，topic为空
     */
    public static final String ERROR_CONTENT = "800204";
    /**
     * 传输的参数签名公钥非法,获取不到公钥
     */
    public static final String ERROR_PUBLICKEY_ILLEGAL = "800302";
    
    /**
     * 公钥为空
     */
    public static final String ERROR_PUBLICKEY_NULL = "800303";
    
    /**
     * 公钥算法不一致
     */
    public static final String ERROR_ALGORITHM = "800301";

    /**
     * 默认异常
     */
    public static final String DEFAULT_EXCEPTION = "-1";
}
