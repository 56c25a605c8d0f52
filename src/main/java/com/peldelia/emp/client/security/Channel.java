/*
 * Holds the negotiated channel settings as static fields, which AgreementKeyCallBack fills, and
 * sends requests through HttpTask. post encodes each parameter according to the zip and crypto
 * switches. It then hands the request to a ChannelCallBack that carries the same switches, so the
 * reply is decoded the way the request was encoded. appPost prefixes the service name with the
 * configured app URL, and appPostunSafely sends the parameters without zip or encryption.
 */
package com.peldelia.emp.client.security;

import android.content.Context;

import com.peldelia.emp.client.core.Constants;
import com.peldelia.emp.client.core.component.net.PostParams;
import com.peldelia.emp.client.core.component.net.imple.ConnHttp;
import com.peldelia.emp.client.core.component.net.imple.HttpTask;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.uitl.Base64Utils;
import com.peldelia.emp.client.uitl.Compress;
import com.peldelia.emp.client.uitl.Tools;
import com.peldelia.emp.client.uitl.crypto.AES256;
import com.peldelia.emp.client.uitl.crypto.DES;
import com.peldelia.emp.client.uitl.crypto.SymmetricEncryption;

import org.apache.http.NameValuePair;

/**
 * 安全通道
 *
 */
public class Channel {
	private static boolean crypto;
	private static String cryptoKey;
	private static String algorithm;
	private static boolean zip;
	private static boolean done;
	
	/**
	 * @param urlIdentify   	接口访问URL或标志
	 * @param params    		请求参数
	 * @param useZip    		是否启用zip压缩传输（null:启动默认配置）
	 * @param useCrypto 		是否启用数据加密传输（null:启动默认配置）
	 * @param context
	 * @param result 	网络处理结果类
	 * @throws Throwable
	 */
	public static void post(String urlIdentify,PostParams params,Constants.BOOLEAN useZip,Constants.BOOLEAN useCrypto,Context context,ChannelResultProcessor result) throws Throwable{
		boolean _useZip;
		boolean _useCrypto;
		PostParams _params = PostParams.create();
		
		// Without params the request goes out with an empty parameter list and with neither switch
		// set.
		if(params == null){
			_useZip = false;
			_useCrypto = false;
		} else {
			// A null useZip or useCrypto falls back to the negotiated default; for example, a null
			// useCrypto while crypto is true means the data is encrypted.
			_useZip = useZip == null ? zip : useZip.value();
			_useCrypto = useCrypto == null ? crypto : useCrypto.value();		
			if((!_useZip) && (!_useCrypto)){
				_useZip = false;
				_useCrypto = false;
				_params = params;				
			}else{
				for(int i=0;i<params.getParams().size();i++){
					NameValuePair p = params.getParams().get(i);
					String name = p.getName();
					String content = p.getValue();
					// Empty values are sent as they are, without zip, encryption or Base64.
					if(Tools.isStrEmpty(content)){
						_params.addParams(name, content);
					} else{
						byte[] bytes = content.getBytes("UTF8");
						
						if(_useZip)
							bytes = Compress.zipBytesToBytes(bytes);
						// Only the parameter named data is encrypted; other parameters are zipped
						// and Base64-encoded when zip is on, and otherwise sent as plain text.
						// With zip off and crypto on, user=bob goes out as bob, while data is
						// encrypted and then Base64-encoded.
						if(!p.getName().equals("data")){// 加密存在，业务处理（业务数据）存在时才处理
							if(!_useZip){
								_params.addParams(name, content);
								continue;
							}							
						} else
							if(_useCrypto){
								SymmetricEncryption se;
								
								// The algorithm name from agreement is matched case-insensitively;
								// anything other than AES or DES aborts the whole post with a
								// RuntimeException before any request is sent.
								if("AES".equalsIgnoreCase(algorithm))
									se = new AES256();							
								else if("DES".equalsIgnoreCase(algorithm))
									se = new DES();
								else
									throw new RuntimeException("不支持加密算法："+algorithm);
								
								bytes = se.encryptByteToByte(bytes,cryptoKey);
								if(bytes == null)
									throw new RuntimeException("加密发送异常："+algorithm);
							}
						// Zipping happens before encryption, and ChannelCallBack reverses this by
						// decrypting before unzipping.
						_params.addParams(name, Base64Utils.encode(bytes));
					}
				}				
			}
		}
		HttpTask task = new HttpTask(context,urlIdentify);
		task.setParams(_params.getParams());
		task.request(new ChannelCallBack(result,_useZip,_useCrypto));
	}

	/**
	 * 是否加密交互数据
	 *
	 * @return
	 */
	public static boolean isCrypto() {
		return crypto;
	}

	public static void setCrypto(boolean crypto) {
		Channel.crypto = crypto;
	}

	/**
	 * 交互数据加密秘钥
	 *
	 * @return
	 */
	public static String getCryptoKey() {
		return cryptoKey;
	}

	public static void setCryptoKey(String cryptoKey) {
		Channel.cryptoKey = cryptoKey;
	}

	/**
	 * 交互数据加密算法（AES 或 DES）
	 *
	 * @return
	 */
	public static String getAlgorithm() {
		return algorithm;
	}

	public static void setAlgorithm(String algorithm) {
		Channel.algorithm = algorithm;
	}

	/**
	 * 是否压缩交互数据
	 *
	 * @return
	 */
	public static boolean isZip() {
		return zip;
	}

	public static void setZip(boolean zip) {
		Channel.zip = zip;
	}

	/**
	 * 是否完成安全通道设置
	 *
	 * @return
	 */
	public static boolean isDone() {
		return done;
	}

	public static void setDone(boolean done) {
		Channel.done = done;
	}
	
	/**
	 * 访问web层接口
	 * 
	 * @param serviceName
	 * @param params
	 * @param useZip
	 * @param useCrypto
	 * @param context
	 * @param result
	 * @throws Throwable
	 */
	public static void appPost(String serviceName,PostParams params,Constants.BOOLEAN useZip,Constants.BOOLEAN useCrypto,Context context,ChannelResultProcessor result) throws Throwable{
		// serviceName is appended directly to the app URL, so it must carry any separator the URL
		// lacks.
		Channel.post(ConfigManager.getClientConfig().getAppUrl()+serviceName, params, useZip, useCrypto, context, result);
	}
	
	public static void appPost(String serviceName,PostParams params,Context context,ChannelResultProcessor result) throws Throwable{
		Channel.post(ConfigManager.getClientConfig().getAppUrl()+serviceName, params, null, null, context, result);
	}
	
	/**
	 * 访问web层接口不走任何过滤，加密，压缩
	 * 
	 * @param serviceName
	 * @param params
	 * @param context
	 * @param result
	 * @throws Throwable
	 */
	public static void appPostunSafely(String serviceName,PostParams params,Context context,ChannelResultProcessor result) throws Throwable{
		String urlIdentify =  ConfigManager.getClientConfig().getAppUrl()+serviceName;
		// This sets a static timeout of 3000, so the value stays in effect for requests made
		// afterwards until something changes it.
		ConnHttp.REQUEST_TIMEOUT = 3000;
		HttpTask task = new HttpTask(context,urlIdentify);
		task.setParams(params.getParams());
		task.request(new ChannelCallBack(result,false,false));
	}

}
