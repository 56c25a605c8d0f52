/*
 * Decodes a channel reply using the zip and crypto switches chosen for its request, then passes
 * the bytes to the processor. A null reply or a non-200 code becomes an error. With crypto on, the
 * bytes are decrypted with the algorithm and key held by Channel, and with zip on they are
 * unzipped afterwards.
 */
package com.peldelia.emp.client.security;

import com.peldelia.emp.client.core.component.net.imple.NetCallBack;
import com.peldelia.emp.client.core.component.net.imple.NetResult;
import com.peldelia.emp.client.uitl.Compress;
import com.peldelia.emp.client.uitl.crypto.AES256;
import com.peldelia.emp.client.uitl.crypto.DES;
import com.peldelia.emp.client.uitl.crypto.SymmetricEncryption;

/**
 * 安全通道通讯回调处理类
 *
 */
public class ChannelCallBack implements NetCallBack {

	private ChannelResultProcessor processor;
	private boolean zip;
	private boolean crypto;

	public ChannelCallBack(ChannelResultProcessor processor, boolean zip,
			boolean crypto) {
		this.processor = processor;
		this.zip = zip;
		this.crypto = crypto;
	}

	@Override
	public void callBack(NetResult result) {
		if (result == null) {
			processor.pushError("", "通讯异常，返回空值", null);
			return;
		}
		if (200 != result.getCode()) {// 通讯异常
			processor.pushError("", "通讯异常：" + result.getCode(), null);
			return;
		} else {
			byte[] bytes = result.getBytes();
			if (crypto) {
				SymmetricEncryption se;
				
				// An unknown algorithm here, or a null decryption result below, ends with an error
				// and no call to complete for that reply.
				if("AES".equalsIgnoreCase(Channel.getAlgorithm()))
					se = new AES256();							
				else if("DES".equalsIgnoreCase(Channel.getAlgorithm()))
					se = new DES();
				else{
					processor.pushError("", "处理服务器响应异常：不支持加密算法："+Channel.getAlgorithm(), null);
					return;
				}
				
				
				bytes = se.decryptByteToByte(bytes,Channel.getCryptoKey());
				if(bytes == null){
					processor.pushError("", "处理服务器响应异常：解密失败："+Channel.getAlgorithm(), null);
					return;
				}			
			}
			if (zip) {
				bytes = Compress.unzipByteToByte(bytes);
			}
			processor.complete(bytes);
		}
	}

}
