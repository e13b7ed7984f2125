/*
 * Overrides the Parse push receiver's onPushReceive with an empty body, so received pushes get no
 * handling here.
 */
package com.qualetor.sdk;

import android.content.Context;
import android.content.Intent;

import com.parse.ParsePushBroadcastReceiver;

public class PushBroadcastReceiver extends ParsePushBroadcastReceiver {

    @Override
    protected void onPushReceive(Context context, Intent intent) {
    }

}
