package com.evrorex.mynewstand;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        // Only broadcasts whose action is com.evrorex.pushreceived are matched.
        if(intent!=null) {
            if(intent.getAction().equals("com.evrorex.pushreceived")) {
            }
        }
    }
}
