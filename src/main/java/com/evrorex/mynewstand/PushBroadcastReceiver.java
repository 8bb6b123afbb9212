package com.evrorex.mynewstand;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        // Only broadcasts whose action is com.evrorex.pushreceived are matched.
        if(intent!=null) {
            if(intent.getAction().equals("com.evrorex.pushreceived")) {
                // The plain receiver is the home screen's: a stored push opens the notification
                // centre, whose answers (gold 781 and 126, home pages 127 and 129) the home screen
                // handles. The centre's own receiver extends this one and reloads its list instead.
                if (getClass() == PushBroadcastReceiver.class && context instanceof Activity)
                    ((Activity) context).startActivityForResult(new Intent(context, NotificationCenterActivity.class), 130);
            }
        }
    }
}
