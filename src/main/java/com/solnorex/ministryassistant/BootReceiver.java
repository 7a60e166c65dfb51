package com.solnorex.ministryassistant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import alarm.AlarmScheduler;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;

public final class BootReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        Log.d("BootReceiver", "Received action: " + intent.getAction());
        // Any received action triggers catch-up and rescheduling, and that runs before reschedule.
        new AlarmScheduler(context).runCatchUpAndReschedule();
        reschedule(context);
    }

    /**
     * Keeps the watchdog worker enqueued as one unique periodic work; one already there is kept.
     */
    public static void reschedule(Context context) {
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(NotificationWorker.class, 15, TimeUnit.MINUTES).build();
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("notification_watchdog", ExistingPeriodicWorkPolicy.KEEP, request);
    }
}
