package com.huawei.secoclient.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.secoclient.activity.MainActivity;

/**
 * Receives the tap on the connected notification and brings the main screen to the front.
 */
public class NotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent mainIntent = new Intent(context, MainActivity.class);
        // A receiver has no task of its own; REORDER_TO_FRONT reuses a running main screen
        // instead of stacking a new one.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(mainIntent);
    }
}
