/*
 * Exposes native encryption routines to callers that pass JSON strings and read string results.
 * EDCodeInstance hands the server and app details to the native library and returns "true" only
 * when the library returns 0. IDES3Encrypt and IDES3Decrypt return the output text on status 0 and
 * otherwise return the native status code as a decimal string.
 */
package com.peldelia.emp.client.core.nativeAbility;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.nativemodel.AbilityNativeModel;
import com.prisalin.crypt.EDOutputData;
import com.prisalin.crypt.NativeEncryption;

/**
 * 类描述：加密实现：
 **/

public class YDEncryption extends AbilityNativeModel {
    private static final long serialVersionUID = 1L;

    /**
     * @param params APP校验
     * 	           strServerIPDN:服务器地址
     *             nServerPort: 服务器端口
     *             strToken, strAppVersion, strRSAKey
     */
    public String EDCodeInstance(String params) {
    	JSONObject param = JSONObject.parseObject(params);
    	String strServerIPDN = param.getString("strServerIPDN");
    	// getIntValue yields 0 when nServerPort is absent.
    	int nServerPort = param.getIntValue("nServerPort");
    	String strToken = param.getString("strToken");
    	String strAppVersion = param.getString("strAppVersion");
    	String strRSAKey = param.getString("strRSAKey");
    	boolean result = NativeEncryption.JNI_EDCodeInstance(strServerIPDN,nServerPort,strToken,strAppVersion,strRSAKey) == 0;
        return  String.valueOf(result);
    }
    
    /**
     * @param params 字符串加密:
     * 	           strDataToEncrypt:字符串加密:
     */
    public String IDES3Encrypt(String params) {
    	JSONObject param = JSONObject.parseObject(params);
    	String strDataToEncrypt = param.getString("strDataToEncrypt");
    	EDOutputData  outputData = new EDOutputData();
    	int result = NativeEncryption.JNI_IEncrypt(strDataToEncrypt, outputData);
    	// A non-zero status comes back through the same string result as the data, so a caller
    	// cannot tell a status string from real output by type alone.
    	if(result == 0){
    		return outputData.GetData();
    	}else{
    		return String.valueOf(result);
    	}
    	
    }
    
    /**
     * @param params 
     * 	           strDataToDecrypt:字符串解密:
     */
    public String IDES3Decrypt(String params) {
    	JSONObject param = JSONObject.parseObject(params);
    	String strDataToEncrypt = param.getString("strDataToDecrypt");
    	
    	EDOutputData  outputData = new EDOutputData();
    	// Same status rule as IDES3Encrypt: 0 means outputData holds the decrypted text.
    	int result = NativeEncryption.JNI_IDecrypt(strDataToEncrypt, outputData);
    	if(result == 0){
    		return outputData.GetData();
    	}else{
    		
    		return String.valueOf(result);
    	}
    	
    }
   
}
