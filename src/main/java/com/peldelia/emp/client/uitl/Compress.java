/*
 * GZIP-compresses strings or bytes and Base64-encodes the result as text, and reverses this by
 * Base64-decoding, gunzipping, then decoding the bytes with the given charset. Each method catches
 * exceptions, logs them and returns null.
 */
package com.peldelia.emp.client.uitl;

import com.peldelia.emp.client.debug.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Compress {
	
	private static final String CLASS_NAME=Compress.class.getName();
	
	public static String zip(String content,String encode){ 
        try{
        	byte[] zipBytes = zipBytesToBytes(
        			content.getBytes(encode));
        	
			// If compression failed, zipBytes is null and Base64Utils.encode turns it into "", so
			// this path returns "" rather than null.
			return Base64Utils.encode(zipBytes);
		}catch(Exception e){
			Log.e(CLASS_NAME,"压缩错误",e);
		}
		return null;
    } 
	
	public static String zipFromUtf8(String content){ 
        return zip(content, "utf8");
    } 
	
	public static byte[] zipBytesToBytes(byte[] bytes){
		try{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();  
			GZIPOutputStream gzip = new GZIPOutputStream(bos);  
			gzip.write(bytes);  
			// Closing the GZIP stream writes its trailer, so bos is read only afterwards to get
			// complete data.
			gzip.close();  
			return bos.toByteArray(); 
		}catch (Exception e) {
			Log.e(CLASS_NAME,"压缩错误",e);
			return null;
		} 
	} 
	
	public static String unzip(String base64,String encode){ 
		try{
			// Empty input makes decodeToBytes return null, unzipByteToByte then yields null, and
			// new String throws, so the result is null.
			byte[] unzipByte=unzipByteToByte(Base64Utils.decodeToBytes(base64));
			return new String(unzipByte,encode);
		}catch(Exception e){
			Log.e(CLASS_NAME,"解压错误",e);
		}
		return null;
    } 
	
	public static byte[] unzipByteToByte(byte[] bytes) { 
		try{
			ByteArrayOutputStream out = new ByteArrayOutputStream();  
			ByteArrayInputStream in = new ByteArrayInputStream(bytes);  
			GZIPInputStream gunzip = new GZIPInputStream(in);  
			byte[] buffer = new byte[256]; 
			int n; 
			// Reads 256-byte chunks until read returns -1 at the end of the GZIP data.
			while ((n = gunzip.read(buffer)) >= 0) {  
				out.write(buffer, 0, n);  
			} 
			return out.toByteArray(); 
		}catch(Exception e){
			Log.e(CLASS_NAME,"解压错误",e);
			return null;
		}	
    } 
	
	/**
	 * Expects raw GZIP bytes, not Base64 text as unzip does.
	 */
	public static String unzipByteToString(byte[] bytes,String encode) { 
		try{
			byte[] unzipByte=unzipByteToByte(bytes);
			return new String(unzipByte,encode);
		}catch(Exception e){
			Log.e(CLASS_NAME,"解压错误",e);
		}
		return null;
    } 
	
	public static String unzipToUtf8(String base64){ 
        return unzip(base64, "utf8");
    } 
	
	
}
