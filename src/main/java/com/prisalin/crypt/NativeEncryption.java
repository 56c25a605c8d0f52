/*
 * Static bridge to native encrypt and decrypt routines; the native library loads when the class is
 * first initialised.
 */
package com.prisalin.crypt;

public class NativeEncryption {
    /**
     * Empty: calling it only triggers that class initialisation and library load.
     */
    public static void Instance(){

    }

    static {
        System.loadLibrary("YDEncryption");
    }

    public static native int JNI_EDCodeInstance(String filename,int len,String hid,String key,String iv);
    public static native int JNI_IEncrypt(String ccPlaintext,EDOutputData edOutData);
    public static native int JNI_IDecrypt(String ccCipherData,EDOutputData outData);
}
