/*
 * Negotiates message protection with the server, then encodes outgoing and decodes incoming text
 * under the negotiated settings. createSecurityChannel sends a fresh RSA public key to the server
 * and stores the reply's algorithm, key, and zip, crypto and channel flags in ChannelConfig's
 * static fields. The encode and decode overloads without settings read those fields on each call,
 * so they depend on the last handshake or reset; the overloads taking explicit settings do the
 * work. Encoding compresses, then encrypts, then Base64-encodes; decoding decrypts, then
 * decompresses.
 */
package com.peldelia.emp.client.core.security;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.http.HttpClientFactory;
import com.peldelia.emp.client.http.IHttpClient;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.security.ChannelException;
import com.peldelia.emp.client.uitl.Base64Utils;
import com.peldelia.emp.client.uitl.Compress;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Tools;
import com.peldelia.emp.client.uitl.crypto.AES256;
import com.peldelia.emp.client.uitl.crypto.DES;
import com.peldelia.emp.client.uitl.crypto.RSA;
import com.peldelia.emp.client.uitl.crypto.SymmetricEncryption;

import java.io.UnsupportedEncodingException;

public class SecurityMananger {
    /**
     * 进行安全通道协商,密钥协商
     * @return
     */
    public static boolean createSecurityChannel() {
        Log.d("ChannelAgreement", "开始创建安全通道......");
        try{
            // A fresh key pair is generated on each call; its private half stays in rsa and is
            // needed below to decrypt the key the server returns.
            RSA rsa = new RSA();
            rsa.generateKeys();
            String publicKeyMod=rsa.getPubModulus();//获取公钥模数
            String publicKeyExp=rsa.getPubExponent();//获取公钥指数
            JSONObject obj = new JSONObject();
            obj.put("funcId","InitHttpCrypto");//功能点名称
            JSONObject data = new JSONObject();
            data.put("publicKeyMod",publicKeyMod);
            data.put("publicKeyExp",publicKeyExp);
            obj.put("data",data);// 业务数据部分
            // The handshake goes to the configured app URL with /mobile/shake appended, sent as a
            // body whose data parameter is the request JSON on one line.
            String url = ConfigManager.getClientConfig().getAppUrl() + "/mobile/shake";
            Log.d("dev","安全通道握手地址:"+url);
            IHttpClient client = HttpClientFactory.getHttpClient();
            client.setRequestURL(url);
            client.send("data="+ JsonUtil.toOneLineString(obj));
            try {
                byte[] buf1 = client.getOutputStream().toByteArray();
                String responseDecode = new String(buf1,"utf8");
                Log.d("SecurityMananger", "recived data:"+responseDecode);
                JSONObject objResponse =JSONObject.parseObject(responseDecode);
                // A false success flag is passed to ChannelException.raise with errCode and errMsg
                // concatenated as the message.
                if(!JsonUtil.getBoolean(objResponse, "success")){
                    ChannelException.raise(ChannelException.Error.SERVER_ERROR, null, objResponse.getString("errCode")+objResponse.getString("errMsg"));
                }
                ChannelConfig.setAlgorithm(JsonUtil.getString(objResponse, "algorithm"));
                ChannelConfig.setCrypto(JsonUtil.getBoolean(objResponse, "isCrypto"));
                String key = JsonUtil.getString(objResponse, "cryptoKey");
                // An empty key is kept empty; otherwise the value is decrypted with the private
                // key generated above, so it only works for a key encrypted against the public key
                // sent in this same handshake.
                if(Tools.isStrEmpty(key)){
                    ChannelConfig.setCryptoKey("");
                }else {
                    key = rsa.decryptByPrivateKey(key,"utf8");
                }
                ChannelConfig.setCryptoKey(key);
                ChannelConfig.setZip(JsonUtil.getBoolean(objResponse, "isZip"));
                ChannelConfig.setUseChannel(JsonUtil.getBoolean(objResponse,"isUseChannel"));
                Log.d("SecurityMananger", "是否使用安全通道:" + ChannelConfig.isUseChannel());
                // done becomes true only after every setting above is stored, so a failure earlier
                // leaves it as it was.
                ChannelConfig.setDone(true);
            }catch(Exception e){
                Log.e("ChannelAgreement","安全通道协商处理错误", e) ;
                return false ;
            }
        }
        catch(Exception e)
        {
            Log.e("ChannelAgreement","安全通道协商处理错误", e) ;
            return false ;
        }
        Log.d("ChannelAgreement", "创建安全通道完成......");
        return true ;
    }
    /**
     * 领域消息编码，压缩、加密处理.
     * 根据当前配置，对明文消息编码处理，如果配置使用安全通道，则按照指定规则，进行加密和压缩处理
     * @param msg
     * @return
     */
    public static String encode(String msg){
        Log.d("encode", "encode message:" + msg);
        String rs = encode(msg, ChannelConfig.isUseChannel(), ChannelConfig.isZip(),
                ChannelConfig.isCrypto(), ChannelConfig.getAlgorithm(), ChannelConfig.getCryptoKey());
        Log.d("encode", "encoded msg:" + rs);
        return rs;
    }
    /**
     * 领域消息编码，压缩、加密处理.
     * 输入消息，按照指定加密与压缩规则，对明文消息进行压缩、加密处理
     * @param msg
     *            输入，明文形式的业务数据
     * @return 消息处理结果
     */
    public static String encode(String msg, boolean useChannel, boolean isZip, boolean isCrypto,
                                String algorithm, String cryptoKey) {
        byte[] bytemsg=null;

        // With the channel off the text is returned as given, skipping all byte work.
        if (!useChannel) {
            Log.d("encode", "服务端未启用加密通道");
            return msg;
        }

        Log.d("encode", "encode algorithm:" + algorithm);

        try {
            bytemsg = msg.getBytes("UTF8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        // ①压缩处理
        if (isZip) {//如果需要压缩
            Log.d("encode", "数据压缩");
            bytemsg = Compress.zipBytesToBytes(bytemsg);
        }

        // ②加密处理
        if (isCrypto) {//如果需要加密
            SymmetricEncryption crypto;
            // Algorithm names match case-insensitively: AES selects AES256, DES selects DES,
            // anything else throws here, whereas decode returns an empty string for the same
            // input.
            if ("AES".equalsIgnoreCase(algorithm)) {
                Log.d("encode", "AES256 加密");
                crypto = new AES256();
            } else if ("DES".equalsIgnoreCase(algorithm)) {
                Log.d("encode", "DES 加密");
                crypto = new DES();//DES对称加密
            } else {
                throw new RuntimeException("不支持加密算法：" + algorithm);
            }
            bytemsg = crypto.encryptByteToByte(bytemsg, cryptoKey);
            Log.d("encode", "数据加密");
            // A null result from the cipher is treated as failure and thrown as a
            // RuntimeException.
            if (bytemsg == null) {
                throw new RuntimeException("加密发生异常："+algorithm);
            }
        }

        // When neither step ran, the bytes are still plain UTF-8 text and are returned without
        // Base64; otherwise the binary result is Base64-encoded. Example: zip on, crypto off gives
        // UTF-8 bytes, then zipped bytes, then a Base64 string.
        if (!isZip && !isCrypto) {
            Log.d("encode", "数据未进行安全处理");
            try {
                //如果没进行加密或压缩，原样传输
                return new String(bytemsg, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        //③二进制数据无法直接传送，使用base64编码为字符串
        return Base64Utils.encode(bytemsg);
    }
    /**
     * 服务端消息解码
     * @param msg
     *            输入消息，可以是明文消息，也可以是压缩或加密消息
     * @return 消息处理结果
     */
    public static String decode(String msg) {

        return decode(msg, ChannelConfig.isUseChannel(), ChannelConfig.isZip(),
                ChannelConfig.isCrypto(), ChannelConfig.getAlgorithm(), ChannelConfig.getCryptoKey());
    }

    /**
     * 领域响应消息解码
     * @param data   输入，加密、压缩处理后的业务结果消息
     * @return 消息处理结果
     */
    public static String decode(byte[] data) {
        return decode(data, ChannelConfig.isUseChannel(), ChannelConfig.isZip(),
                ChannelConfig.isCrypto(), ChannelConfig.getAlgorithm(), ChannelConfig.getCryptoKey());
    }

    /**
     * Returns msg unchanged when the channel is off; otherwise its UTF-8 bytes are handed to the
     * byte array overload as they are.
     */
    public static String decode(String msg, boolean useChannel, boolean isZip, boolean isCrypto,
                                String algorithm, String cryptoKey) {
        if (!useChannel) {
            return msg;
        }

        byte[] bytemsg=null;


        try {
            bytemsg = msg.getBytes("UTF8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        return decode(bytemsg, useChannel, isZip, isCrypto, algorithm, cryptoKey);
    }

    public static String decode(byte[] data, boolean useChannel, boolean isZip, boolean isCrypto,
                                String algorithm, String cryptoKey) {
        String rs="";
        byte[] bytemsg=data;
        if (useChannel) {
            if (isCrypto) {//如果需要解密
                SymmetricEncryption crypto;
                if ("AES".equalsIgnoreCase(algorithm)) {
                    crypto = new AES256();
                } else if ("DES".equalsIgnoreCase(algorithm)) {
                    crypto = new DES();//DES对称加密
                } else {
                    Log.d("decode", "处理服务器响应异常：不支持加密算法：" + algorithm);
                    return "";
                }

                // An unknown algorithm or a null from decryption both yield an empty string
                // instead of an exception.
                bytemsg=crypto.decryptByteToByte(bytemsg, cryptoKey);

                if (bytemsg == null) {
                    Log.d("decode", "处理服务器响应异常：解密失败：" + algorithm);
                    //解密失败时返回空结果
                    return "";
                }
                Log.d("decode", "解密报文成功");

            }
            if (isZip) {    //如果需要解压
                bytemsg = Compress.unzipByteToByte(bytemsg);
            }
        }
        // If the UTF-8 conversion throws, the error is printed and the initial empty string is
        // returned.
        try {
            rs = new String(bytemsg, "UTF8");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return rs;
    }
    /**
     * Later single-argument encode and decode calls see the cleared values, apart from the channel
     * flag, which ChannelConfig.reset keeps.
     */
    public static void reset() {
        ChannelConfig.reset();
        Log.d("init", "安全通道配置清除");
    }
}
