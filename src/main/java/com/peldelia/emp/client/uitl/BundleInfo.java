/*
 * Delivers a string to a Handler from a new background thread: send wraps the string in a Bundle
 * under the key "msg" and posts it as a Message, and recv reads it back from a received Message
 * with the same key.
 */
package com.peldelia.emp.client.uitl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/*****************************************************************
  * Bundle工作类
 ****************************************************************/
 public class BundleInfo extends Thread{
	 private static String KEY_MSG = "msg";
	 private Handler mHandler;
	 String mData;

	 public static void send(Handler handler, String data){
		 // Each call starts its own thread, so messages from separate calls may arrive in any
		 // order.
		 new BundleInfo(handler, data).start();
	 }

	 public static String recv(Message msg){
	     return msg.getData().getString(KEY_MSG);
	 }

	 private BundleInfo(Handler handler, String data){
		 this.mHandler = handler;
		 this.mData = data;
	 }

	 @Override
	 public void run() {
		 this.send();
	 }

	 private void send(){
		 Bundle bundle = new Bundle();
		 bundle.putString(KEY_MSG, mData);
		 Message msg = new Message();
		 msg.setData(bundle);
		 mHandler.sendMessage(msg);
	 }
 }
