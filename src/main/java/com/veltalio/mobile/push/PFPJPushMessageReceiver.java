/*
 * Base broadcast receiver that turns the PushType and MessagData extras sent by XiaomiPushReceiver
 * into a PushMessage and routes it to a subclass hook.
 */
package com.veltalio.mobile.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PFPJPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {


        String pushType = intent.getStringExtra("PushType");
        String messageData = intent.getStringExtra("MessagData");

       PushMessage pushMessage =   new PushMessage();
       pushMessage.setData(messageData);
       pushMessage.setType(pushType);

        // Only the exact type "passthrough" goes to the pass-through hook; any other type, or a
        // missing one, is treated as a notification click.
        if(pushType!=null &&  pushType.equals("passthrough") ){

            onReceivePassThroughMessage(context,pushMessage);
        }
        else{
            onNotificationMessageClicked(context,pushMessage);
        }


    }

    public abstract  void onReceivePassThroughMessage( Context context,  PushMessage message);
    public abstract  void onNotificationMessageClicked( Context context,  PushMessage message);

}
