/*
 * Wraps one native keyboard session behind an integer handle. The constructor asks the native
 * library for a session and keeps the returned handle, and most public methods forward that handle
 * plus their arguments to a matching private native method and return what the native side
 * returns. Rendering callbacks for three surfaces, touch input, public-key setup, input rules and
 * ciphertext retrieval all act on that same handle. The static initializer loads the library when
 * the class is first initialized, so it runs before any native method can be called. A separate
 * static root probe runs a su process and needs no session.
 */
package cn.zalreria.iprotect.plugin;

import java.io.DataOutputStream;

public class CKbdJniLib {
	
	/**
	 * Starts at -1 and is replaced in the constructor by whatever createNativeSession returns.
	 * CKeyBoard appends it to broadcast action names and compares it with intent extras, so it
	 * also serves as the session's identity outside this class.
	 */
	public int 		kbd_handle  = -1;
	/**
	 * Assigned only after the native session has been created from the same name.
	 */
	public String 	kbd_name	= null;
	
	static {	/* Now Load Key JNI Library */
		// Runs once, at class initialization; if the library cannot be found, System.loadLibrary
		// throws UnsatisfiedLinkError and the class cannot be used.
		System.loadLibrary("iProtectGDRC");
	}
	
	public CKbdJniLib(String ckName){ 
		// The native session is created before kbd_name is set, so a failing native call leaves
		// kbd_name null.
		this.kbd_handle = createNativeSession(ckName);
		this.kbd_name	= ckName;		
	}		

	/**
	 * Passes the handle to the native side but leaves kbd_handle unchanged.
	 */
	public void destroy(){ destroyNativeSession(this.kbd_handle); }
	
	
	/**
	 * The surface methods come in created / changed / draw-frame groups for the main surface, the
	 * pop surface and the pop-top surface, each forwarded with the handle.
	 */
	public void setSurfaceCreated(){ setNativeSurfaceCreated(this.kbd_handle); }
	
	public void setDrawFrame(){ setNativeDrawFrame(this.kbd_handle); }
	
	public void setSurfaceChanged(int format, int w, int h){ setNativeSurfaceChanged(this.kbd_handle,format, w, h); }
	
	public void setSurfaceClose(){ setNativeSurfaceClose(this.kbd_handle); }
	
	public void setPopSurfaceCreated(){ setNativePopSurfaceCreated(this.kbd_handle); }
	
	/**
	 * touchDown is passed through so the native side can draw the pop surface's pressed state.
	 */
	public void setPopDrawFrame(boolean touchDown){ setNativePopDrawFrame(this.kbd_handle, touchDown); }
	
	public void setPopSurfaceChanged(int w, int h){ setNativePopSurfaceChanged(this.kbd_handle, w, h); }
	
	public void setPopTopSurfaceCreated(){ setNativePopTopSurfaceCreated(this.kbd_handle); }

	public void setPopTopDrawFrame(){ setNativePopTopDrawFrame(this.kbd_handle); }

	public void setPopTopSurfaceChanged(int w, int h){ setNativePopTopSurfaceChanged(this.kbd_handle, w, h); }	
	
	/**
	 * Forwards the action code and coordinates and returns the native int result unchanged.
	 */
	public int touchEvent( int action, float x, float y ){ return setNativeTouchPos( this.kbd_handle, action, x, y ); }
		
	/**
	 * The three App-prefixed setters and the three plain setters each accept a modulus, DER or
	 * blob string and return the native boolean result.
	 */
	public boolean publicKeyAppModulus(String modulus){ return setNativePublicKeyAppModulus(this.kbd_handle, modulus); }	
	
	public boolean publicKeyAppDER(String publicKeyDER){ return setNativePublicKeyAppDER(this.kbd_handle, publicKeyDER); }
	
	public boolean publicKeyAppBlob(String publicKeyBlob){ return setNativePublicKeyAppBlob(this.kbd_handle, publicKeyBlob); }
	
	public boolean publicKeyModulus(String modulus){ return setNativePublicKeyModulus(this.kbd_handle, modulus); }
	
	public boolean publicKeyDER(String publicKeyDER){ return setNativePublicKeyDER(this.kbd_handle, publicKeyDER); }
	
	public boolean publicKeyBlob(String publicKeyBlob){ return setNativePublicKeyBlob(this.kbd_handle, publicKeyBlob); }
	
	/**
	 * Takes the two curve-point coordinates as separate hex strings.
	 */
	public boolean publicKeyECC(String xhex, String yhex){ return setNativePublicKeyECC(this.kbd_handle, xhex, yhex); }
	
	public void setAccepts(String accepts){ setNativeAccepts( this.kbd_handle, accepts ); }	
	
	/**
	 * Lengths travel as short, so values are limited to -32768..32767.
	 */
	public void setMinLength(short minLength){ setNativeMinLength(this.kbd_handle, minLength); }
	
	public void setMaxLength(short maxLength){ setNativeMaxLength(this.kbd_handle, maxLength); }	
	
	public void setKbdRandom(boolean isRandom){ setNativeKbdRandom(this.kbd_handle, isRandom); }
	
	public void setKbdVibrator(boolean isVibrator){ setNativeKbdVibrator(this.kbd_handle, isVibrator); }
	
	/**
	 * Returns the current input length as a short straight from the native session.
	 */
	public short getPlaitextLen(){ return getNativeContentLen(this.kbd_handle);	}	
	
	public String getCiphertext( String iv)	{ return getNativeContent(this.kbd_handle, iv); }
	
	/**
	 * The wrapper's iv argument arrives as the native kdcUnix parameter.
	 */
	public String getPinCiphertext( String iv) { return getNativePinContent(this.kbd_handle, iv); }
	
	public int clearPlaintext(){ return clearNativePlaintext(this.kbd_handle); }
		
	public char getComplexDegree() { return getNativeDegree( this.kbd_handle ); }
	
	public long getVersion() { return getNativeVersion( this.kbd_handle ); }
	
	/**
	 * CKeyBoard's receiver compares the CKbdHandle intent extra against this value to drop
	 * broadcasts meant for other sessions.
	 */
	public int getNativeHandle(){ return this.kbd_handle; }
	
	public short verify(){ return getNativeVerify(this.kbd_handle); }
	
	public void setContentType(int contentType){ setNativeContentType( this.kbd_handle, contentType ); }	
	
	public void setKbdType(short keyboardType){ setNativeKbdType( this.kbd_handle, keyboardType); }

	public void setKbdStyle(short keyboardStyle){ setNativeKbdStyle(this.kbd_handle, keyboardStyle); }
	
	public void setKbdMode(short keyboardMode){ setNativeKbdMode(this.kbd_handle, keyboardMode); }
	
	public String lastError(){ return getNativeLastError( this.kbd_handle ); }
	
	public void setChallengeCode(byte[] chapCode){ setNativeChallengeCode(this.kbd_handle, chapCode); }
	
	public void setCalcFactor(String calcFactor){ setNativeKbdFactor( this.kbd_handle, calcFactor ); }
	
	public byte[] getEncryptedPinCode(){ return getNativeEncryptedPinCode(this.kbd_handle); }
	
	public String getMeasureValue(){ return getNativeMeasureValue(this.kbd_handle); }
	
	/**
	 * Unlike the other forwarding methods, this call passes no handle.
	 */
	public String[] getStringMessages(){ return getNativeMessages(); }
	
	public void setMode(short Mode){ setNativeMode(this.kbd_handle, Mode); }
	
	public void setAlgorithmCode(String modeString){ setNativeAlgorithmCode( this.kbd_handle, modeString ); }
	
	public void setHashRandom(String hashRandom){ setNativeHashRandom( this.kbd_handle, hashRandom ); }
	
	public void setDictionaryFilter(String dicString){ setNativeDictionaryFilter( this.kbd_handle, dicString ); }
	
	
	public void setPopMode(boolean popMode){ setNativePopMode( this.kbd_handle, popMode ); }
	
	public void setSwitchMode( short switchMode){ setNativeSwitchMode( this.kbd_handle, switchMode ); }
	
	public void setFinishMode( short finishMode){ setNativeFinishMode( this.kbd_handle, finishMode ); }
	

	
	/**
	 * Treats the device as rooted only if a su process starts and exits with code 0 after being
	 * sent exit. Any exception, such as exec failing to find su, leaves rootValue false. Because
	 * the method is synchronized and static, concurrent isRoot calls run their probes one at a
	 * time.
	 */
	private synchronized static boolean checkRoot() {
		boolean rootValue = false;
	
		Process process = null;
		DataOutputStream os = null;
			try {
				String suCmd = "su";
				process = Runtime.getRuntime().exec(suCmd);
				os = new DataOutputStream(process.getOutputStream());
				// Sending exit lets the shell terminate, so waitFor below can return.
				os.writeBytes("exit\n");
				os.flush();
	
				int exitCode = process.waitFor();
				if (exitCode == 0) {
					rootValue = true;
				} else {
					rootValue = false;
				}
			} catch (Exception e) {// su could not be run: treated as not rooted
				
			} finally {
				try {
					if (os != null) {
						os.close();
					}
					// If exec threw, process is still null; the exception from this call is caught
					// and printed by the handler below, and false is returned.
					process.destroy();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return rootValue;
	}
	
	public static boolean isRoot(){ return checkRoot(); }
	
	/* JNI Functions call by java */
	
	private native int createNativeSession(String ckName); /* Create Native Session */
	
	/**
	 * Receives the handle that createNativeSession returned.
	 */
	private native void destroyNativeSession( int kbd_handle );
	
	// Surface Rendering Native Methods
	private native void setNativeSurfaceCreated( int kbd_handle );
	
	private native void setNativeDrawFrame( int kbd_handle );
	
	private native void setNativeSurfaceChanged( int kbd_handle,int format, int w, int h );
	
	private native void setNativeSurfaceClose( int kbd_handle );
	
	private native void setNativePopSurfaceCreated( int kbd_handle );
	
	private native void setNativePopDrawFrame( int kbd_handle, boolean touchDown );
	
	private native void setNativePopSurfaceChanged( int kbd_handle, int w, int h );
	
	private native void setNativePopTopSurfaceCreated( int kbd_handle );
	
	private native void setNativePopTopDrawFrame( int kbd_handle );
	
	private native void setNativePopTopSurfaceChanged( int kbd_handle, int w, int h );

	// Touch Event Native Method
	private native int setNativeTouchPos( int kbd_handle,  int action, float x, float y );
	
	// Config Input Content Mode Method
	
	private native boolean setNativePublicKeyAppModulus( int kbd_handle,  String Modulus );
	
	private native boolean setNativePublicKeyAppDER( int kbd_handle,  String publicKeyDER );
	
	private native boolean setNativePublicKeyAppBlob( int kbd_handle, String PublicKeyBlob );
	
	private native boolean setNativePublicKeyModulus( int kbd_handle, String Modulus );
	
	private native boolean setNativePublicKeyDER( int kbd_handle, String publicKeyDER );
	
	private native boolean setNativePublicKeyBlob( int kbd_handle , String publicKeyBlob );

	private native boolean setNativePublicKeyECC( int kbd_handle,  String xbinHex, String ybinHex );
	
	private native void setNativeKbdFactor( int kbd_handle,  String kbdFactor );
	
	private native void setNativeAccepts( int kbd_handle,  String accepts );	

	private native void setNativeMinLength( int kbd_handle, short minLength ); 
	
	private native void setNativeMaxLength( int kbd_handle, short maxLength );
	
	private native void setNativeKbdRandom( int kbd_handle, boolean bRandom );
	
	private native void setNativeKbdVibrator( int kbd_handle, boolean bVibrator );
	
	private native void setNativeContentType( int kbd_handle, int contentType );
	
	private native void setNativeKbdType( int kbd_handle, short keyboardType );
	
	private native void setNativeKbdStyle( int kbd_handle, short keyboardStyle );
	
	private native void setNativeKbdMode( int kbd_handle, short keyboardMode );
	
    private native void setNativeChallengeCode (int kbd_handle, byte[] chapCode);	
    
    private native void setNativeMode(int kbd_handle, short Mode);
    
    private native void setNativePopMode(int kbd_handle, boolean popMode);
    
    private native void setNativeSwitchMode( int kbd_handle, short switchMode);
    
    private native void setNativeFinishMode( int kbd_handle, short finishMode);
    
    // Get Input Content Methods
	private native short getNativeContentLen( int kbd_handle );	
	
	private native String getNativeContent( int kbd_handle, String iv);
	
	/**
	 * The parameter named kdcUnix here receives the iv argument of getPinCiphertext.
	 */
	private native String getNativePinContent( int kbd_handle, String kdcUnix);
	
	private native int clearNativePlaintext( int kbd_handle );
	
	/* Get Input Content Verify Code */
	private native short getNativeVerify( int kbd_handle );
		
	/* Get Object Version */
	private native long getNativeVersion( int kbd_handle );

	/* Get Object Last Error */
	private native String getNativeLastError( int kbd_handle );	
	
	private native char getNativeDegree( int kbd_handle ); 
	
	private native byte[] getNativeEncryptedPinCode( int kbd_handle );
	
	private native String getNativeMeasureValue( int kbd_handle );
	
	private native void setNativeAlgorithmCode( int kbd_handle, String modeString );
	
	private native void setNativeHashRandom( int kbd_handle, String hashRandom );

	private native void setNativeDictionaryFilter( int kbd_handle, String dicString );	
	
	/**
	 * Declared without a handle parameter and reached through getStringMessages.
	 */
	private native String[] getNativeMessages();
}
