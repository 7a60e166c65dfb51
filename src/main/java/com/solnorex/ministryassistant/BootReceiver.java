package com.solnorex.ministryassistant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import alarm.AlarmScheduler;

import j1.g_2;

import alarm.f_2;

public final class BootReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        g_2.e(context, "context");
        g_2.e(intent, "intent");
        Log.d("BootReceiver", "Received action: " + intent.getAction());
        // Any received action triggers catch-up and rescheduling, and that runs before f_2.l.
        new AlarmScheduler(context).runCatchUpAndReschedule();
        f_2.l(context);
    }
}
