/*
 * Connects one native keyboard session to an Android activity and to broadcast traffic. The
 * constructor creates the CKbdJniLib session at once. initCSoftKeyBoard copies input rules from a
 * CEditTextAttrSet into that session and sets initial. Most public methods then return false,
 * null, 0 or -1, or do nothing, until initialization has happened. openCKbd starts CKbdActivity
 * with display attributes in a Bundle and registers a receiver on an action suffixed with the
 * session handle. closeCKbd broadcasts a close command on a second handle-suffixed action and
 * unregisters that receiver. Methods that touch attrSet need initCSoftKeyBoard to have run first,
 * because attrSet is set only there.
 */
package cn.zalreria.iprotect.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public class CKeyBoard{	

	private Context context; 

	/**
	 * Created in the constructor and used by every call that reaches the native side, including
	 * the broadcast action names built from its kbd_handle.
	 */
	private CKbdJniLib ckbd = null;
	
	/**
	 * Set only by initCSoftKeyBoard. Its display fields are read by createKbdAttrSet each time the
	 * keyboard is opened.
	 */
	private CEditTextAttrSet attrSet; 

	private String cKbdName;

	/**
	 * Defaults to true. setPopMode updates both this field and the native session, and the value
	 * reaches the activity through the Bundle.
	 */
	private boolean popMode = true;
	
	/**
	 * Becomes true only after initCSoftKeyBoard has pushed every rule into the native session.
	 * Most public methods check it.
	 */
	private boolean initial = false;
	
	private CKeyBoardUpdateInterface ckbdInterface = null;
	
	/**
	 * Passed as the first argument of each update callback, together with the keyboard name.
	 */
	private String skbFuncName = null;
	
	public CKeyBoard(Context context,String ckName){ 
		
		this.context = context; 
		
		this.cKbdName  = ckName;
	
		this.ckbd = new CKbdJniLib(ckName);
		
	}
	
	public boolean initCSoftKeyBoard( CEditTextAttrSet eTextAttrSet ){ 

		// A null attribute set is rejected without changing attrSet or initial.
		if( eTextAttrSet == null ) return false;

		this.attrSet = eTextAttrSet;
		
		// The attribute set's name is overwritten with this keyboard's name, so cEditTextName in
		// the Bundle matches the name the native session was created with.
		this.attrSet.name = this.cKbdName;
	
		/* initial native CKbdJniLib Property */
		this.ckbd.setKbdType(eTextAttrSet.softkbdType);
		
		this.ckbd.setKbdStyle(eTextAttrSet.softkbdStype);
		
		this.ckbd.setAccepts(eTextAttrSet.accepts);	

		this.ckbd.setMaxLength(eTextAttrSet.maxLength);
		
		this.ckbd.setMinLength(eTextAttrSet.minLength);

		this.ckbd.setKbdRandom(eTextAttrSet.kbdRandom);

		this.ckbd.setContentType(eTextAttrSet.contentType);
		
		this.ckbd.setKbdMode(eTextAttrSet.softkbdMode);
		
		this.ckbd.setSwitchMode(eTextAttrSet.switchMode);
		
		// Set last, so guarded methods work only once all of the settings above have been applied.
		initial = true; 
		
		return true;
	}

	/***********************************************************************
	 * Activity Life Function.
	 */
	private String CKBD_RECEIVED = "CKBD.ACTION_EDIT.HANDLE";
	

	/**
	 * Prefix for actions this object listens on; CKBD_RECEIVED is the prefix for commands it
	 * sends. With handle 7, for example, the listening action is CET.ACTION_EDIT.HANDLE_7.
	 */
	private String CET_RECEIVED = "CET.ACTION_EDIT.HANDLE";
	
	private CEditTextReceiver infoReceiver = null;
	
	
	private void onStartActivity(){

		// Already registered, so a repeated open or an OpenInfo notice does not register a second
		// receiver.
		if (infoReceiver != null) return;
		// Register broadcast receiver for keyboard events
		String action = CET_RECEIVED + "_" + ckbd.kbd_handle;
		
		infoReceiver = new CEditTextReceiver();
      
		IntentFilter filter = new IntentFilter();
		filter.addAction(action);
		context.registerReceiver(infoReceiver, filter);
	
		return;
	}
	
	private void onCloseActivity(){

		// Skips unregistering when nothing is registered; unregisterReceiver throws
		// IllegalArgumentException for an unknown receiver.
		if (infoReceiver == null) return;
		
		context.unregisterReceiver(infoReceiver);

		// Clearing the field allows a later onStartActivity to register again.
		infoReceiver = null;

		return;
	}
	
	private Bundle createKbdAttrSet(){
		
		Bundle bundle = new Bundle(); 
		
		bundle.putString("cEditTextName",  attrSet.name);

		bundle.putBoolean("kbdVibrator", attrSet.kbdVibrator);
		
		// Concatenating with an empty string turns the char into a one-character String.
		bundle.putString("maskStr", attrSet.maskChar + "");
		
		bundle.putInt("textColor", attrSet.textColor);
		
		bundle.putShort("softkbdView", attrSet.softkbdView);
		
		bundle.putShort("softkbdType", attrSet.softkbdType);

		bundle.putBoolean("popMode", popMode);


		return bundle;
	}
	/***********************************************************************
	 * Methods Function.
	 */
	public void openCKbd(){
		  
		// Before initialization this method does nothing, so no activity is started and no
		// receiver is registered.
		if(initial == false) return ;
	
		Intent  intent = new Intent(context, CKbdActivity.class);
		
		intent.putExtras(createKbdAttrSet()); 
		
		context.startActivity(intent);	
		
		// The receiver is registered after the activity has been started.
		onStartActivity(); 		
	}
	

	public void closeCKbd(){
		
		if(initial == false) return ; 
		
		Intent intent = new Intent(); 

		// The activity side can pick the command by the handle-suffixed action and by the
		// CKbdHandle extra.
		intent.setAction(CKBD_RECEIVED + "_" + ckbd.kbd_handle);

		intent.putExtra("CKbdHandle", ckbd.kbd_handle);

		intent.putExtra("CKbdCommand", "close");
		
		context.sendBroadcast(intent);
		
		// Unregistering after the broadcast means no further notices from this session are
		// handled.
		onCloseActivity();
	}
	
	/**
	 * Releases only the native session; the receiver registration and initial are left as they
	 * are.
	 */
	public void destroy(){ ckbd.destroy(); }
	
	/* setUpdateInterface */
	public void setUpdateInterface(CKeyBoardUpdateInterface uInterface){ this.ckbdInterface = uInterface; };

	public void setWebViewUpdateFuncName(String functionName){ this.skbFuncName = functionName; };
	
	/* Get Plaintext Methods */
	public String getValue( String iv ){ 
	
		if(initial == false) return null; 
		
		// Returns the ciphertext that the native session produces for the given iv.
		return ckbd.getCiphertext(iv); 

	}
	
	public String getPinValue( String kdcUnix ){ 
		
		if(!initial) return null; 
		
		return ckbd.getPinCiphertext(kdcUnix); 
	}
	
	
	public boolean publicKeyModulus( String modulus ){
		
		if(this.initial == false) return false; 
		
		return ckbd.publicKeyModulus(modulus);
	}
	
	
	public boolean publicKeyDER( String publicKeyDER ){

		if(this.initial == false) return false;  

		return ckbd.publicKeyDER(publicKeyDER); 
	}
			

	public boolean publicKeyBlob( String publicKeyBlob ){
		
		if(this.initial == false) return false; 
		
		return ckbd.publicKeyBlob(publicKeyBlob);
	}
	
	
	public boolean publicKeyAppModulus( String modulus ){
		
		if(this.initial == false) return false; 
		
		return ckbd.publicKeyAppModulus(modulus);
	}
	
	
	public boolean publicKeyAppDER( String publicKeyDER ){

		if(this.initial == false) return false;  

		return ckbd.publicKeyAppDER(publicKeyDER); 
	}
			
	
	public boolean publicKeyAppBlob( String publicKeyBlob ){
		
		if(this.initial == false) return false; 
		
		return ckbd.publicKeyAppBlob(publicKeyBlob);
	}
		

	/**
	 * Unlike the other key setters, this one does not check initial.
	 */
	public boolean publicKeyECC( String xbinofhex, String ybinofhex ){
	
		return ckbd.publicKeyECC( xbinofhex, ybinofhex );
	
	}	
	
	
	/* verify ret */
	public short verify(){
		
		// Before initialization this returns -1, a value the native verify result is not required
		// to avoid.
		if(this.initial == false) return (-1);
		
		return ckbd.verify();
	}
	
	
	/* Clear Methods */
	public void clear(){ 
		
		if(this.initial == false) return ; 
		
		ckbd.clearPlaintext(); 
	}
	
	
	/* Get Methods */
	public short getLength(){
		
		if(this.initial == false) return 0; 
		
		return ckbd.getPlaitextLen(); 
	}
	
	
	public long getVersion(){
		
		if(this.initial == false) return 0; 
		
		return ckbd.getVersion(); 
	}
	
	
	public char getComplexDegree(){
	
		if(this.initial == false) return 0; 
		
		return ckbd.getComplexDegree();
	}
	
	

	public String lastError(){ 
	
		if(this.initial == false) return null; 
		
		return ckbd.lastError();
	}
	
	
	/* Set Methods */
	public void setChallengeCode( byte[] cahCode ){
	
		if(this.initial == false) return ; 
		
		ckbd.setChallengeCode(cahCode);
		
	}

	
	public byte[] getEncryptedPinCode()	{
		
		if(this.initial == false) return null; 
		
		return ckbd.getEncryptedPinCode();
	}
	
	
	public void setCalcFactor( String calcFactor ){

		if(this.initial == false) return ; 
		
		ckbd.setCalcFactor( calcFactor );
		
	}
	
	
	public void setContentType(int contentType){ 
		
		if(this.initial == false) return ; 
		
		ckbd.setContentType(contentType); 
	}
	
	
	public void setSoftkbdType( short softkbdType){
		
		if(this.initial == false) return ; 
		
		ckbd.setKbdType(softkbdType);
	}

	
	public void setSoftkbdStyle( short softkbdStyle){
		
		if(this.initial == false) return ; 
		
		ckbd.setKbdStyle(softkbdStyle);
	}
	
	
	public void setSoftkbdView( short softkbdView){
		
		if(this.initial == false) return ; 
		
		// Only stored in attrSet; it reaches the activity through the Bundle at the next openCKbd.
		attrSet.softkbdView = softkbdView;
	}
	
	
	public void setSoftkbdMode( short softkbdMode){
		
		if(this.initial == false) return ; 
		
		ckbd.setKbdMode(softkbdMode);
	}

	
	public void setAccepts( String accepts ){
		
		if(this.initial == false) return ; 
		
		ckbd.setAccepts(accepts);
	}
	
	
	public void setMaxLength( short maxLength ){ 
		
		if(this.initial == false) return ; 
		
		ckbd.setMaxLength(maxLength);
	}
	
	
	public void setMinLength( short minLength){ 
		
		if(this.initial == false) return ; 
		
		ckbd.setMinLength(minLength);
	}
	
	
	public void setMode(short Mode){
		
		if(this.initial == false) return;  
		
		ckbd.setMode( Mode ); 
	}
	
	
	/**
	 * This setter and the three after it forward to the native session without checking initial.
	 */
	public void setAlgorithmCode( String algCode ){

		ckbd.setAlgorithmCode( algCode );
		
	}


	public void setHashRandom( String hashRandom ){

		ckbd.setHashRandom( hashRandom );
		
	}
	
	public void setDictionaryFilter( String dicFilter ){

		ckbd.setDictionaryFilter( dicFilter );
		
	}
	
	public String getReceiverAction()
	{
		// Builds the same string the receiver filters on, so outside code can broadcast notices to
		// this keyboard.
		return CET_RECEIVED + "_" + ckbd.kbd_handle;
	}
	
	public String getMeasureValue()
	{
		return ckbd.getMeasureValue();
	}
	
	
	public void setPopMode(boolean popMode)
	{
		this.popMode = popMode;
		// The field feeds the next Bundle and the native call updates the session, so both places
		// keep the same value.
		this.ckbd.setPopMode(popMode);
	}
	
	public void setSoftkbdRandom(boolean softkbdRandom)
	{
		ckbd.setKbdRandom(softkbdRandom);
	}
	
	public void setFinishMode(short finishMode)
	{
		ckbd.setFinishMode(finishMode);
	}
	
	public void setMaskChar( char maskChar )
	{
		// Stored in attrSet and sent as maskStr at the next openCKbd; calling it before
		// initCSoftKeyBoard finds attrSet null.
		attrSet.maskChar = maskChar;
	}

	public char getMaskChar( )
	{
		return attrSet.maskChar;
	}

	public void setVibrator( boolean vibrator )
	{
		attrSet.kbdVibrator = vibrator;
	}
	
	/**
	 * Internal class
	 */
	private class CEditTextReceiver extends BroadcastReceiver{
		String 			 cKbdInfo;
		int 			 kbdHandle;
		/**
		 * Computed when the receiver is constructed, from the handle the session had at that time.
		 */
		String 			 receiverHandle = CET_RECEIVED + "_" + ckbd.kbd_handle;
		String   updateInfo     = "UpdateInfo";
		String   closeInfo      = "CloseInfo";
		String   openInfo       = "OpenInfo";
		
		@Override
		public void onReceive(Context context, Intent intent){
		
			// Broadcasts carrying any other action are ignored.
			if(intent.getAction().equals(this.receiverHandle) == false) return ;
			
			this.kbdHandle = intent.getIntExtra("CKbdHandle", -1);
			
			// A missing CKbdHandle extra yields -1, which matches only if the session handle
			// itself is -1.
			if( this.kbdHandle != ckbd.getNativeHandle() ) return ;
			
			this.cKbdInfo = intent.getStringExtra("CKbdInfo");

			// The three checks below compare the notice case-insensitively, so updateinfo and
			// UPDATEINFO both match UpdateInfo. An unknown notice falls through all three checks.
			if( this.cKbdInfo == null ) return ;
			
			/* WebView Update Interface */
			if( this.cKbdInfo.toLowerCase().compareTo(this.updateInfo.toLowerCase()) == 0 && ckbdInterface != null){
				
				// Reports the current plaintext length from the native session, along with the
				// stored function name and the keyboard name.
				ckbdInterface.update( skbFuncName, cKbdName, ckbd.getPlaitextLen() );
			
			}
			/* Close Y/N Activity */
			if( this.cKbdInfo.toLowerCase().compareTo(this.closeInfo.toLowerCase()) == 0 ) onCloseActivity();
			
			/* Open Keyboard Y/N Activity */
			if( this.cKbdInfo.toLowerCase().compareTo(this.openInfo.toLowerCase()) == 0 ) onStartActivity();
			
			// A notice matches at most one of the three names, because they differ even after
			// lowercasing.
			return ;
		}
		
		
	};
	
}
