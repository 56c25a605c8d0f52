/*
 * Keeps the negotiated channel settings in static fields shared by the whole process, so every
 * caller sees the same values. SecurityMananger fills them during the handshake and sets done
 * last; its encode and decode overloads without explicit settings read them on each call.
 */
package com.peldelia.emp.client.core.security;

public class ChannelConfig {
    /**是否使用安全通道*/
    private static boolean useChannel;

    /**是否进行加密*/
    private static boolean crypto;

    /**加密密码*/
    private static String cryptoKey;

    /**加密算法*/
    private static String algorithm;

    /**是否进行压缩*/
    private static boolean zip;

    /**标记配置是否完成*/
    private static boolean done;

    public static boolean isCrypto() {
        return crypto;
    }

    public  static void setCrypto(boolean crypto) {
        ChannelConfig.crypto = crypto;
    }

    public static String getCryptoKey() {
        return cryptoKey;
    }

    public static void setCryptoKey(String cryptoKey) {
        ChannelConfig.cryptoKey = cryptoKey;
    }

    public static String getAlgorithm() {
        return algorithm;
    }

    public static void setAlgorithm(String algorithm) {
        ChannelConfig.algorithm = algorithm;
    }

    public static boolean isZip() {
        return zip;
    }

    public static void setZip(boolean zip) {
        ChannelConfig.zip = zip;
    }

    public static boolean isDone() {
        return done;
    }

    public static void setDone(boolean done) {
        ChannelConfig.done = done;
    }

    /**
     * Clears crypto, key, algorithm, zip and done to empty or false, but leaves useChannel
     * unchanged, so encode still sees the last negotiated channel flag after a reset.
     */
    public static void reset(){
        crypto = false ;
        cryptoKey = "" ;
        algorithm = "" ;
        zip = false ;
        done = false ;
    }

    public static boolean isUseChannel() {
        return useChannel;
    }

    public static void setUseChannel(boolean useChannel) {
        ChannelConfig.useChannel = useChannel;
    }
}
