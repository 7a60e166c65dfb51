package com.solnorex.ministryassistant;

import android.content.Context;
import android.util.Log;

import alarm.AlarmScheduler;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import j0.m_2;
import j0.n_2;
import j0.o_2;

import j1.g_2;

public final class NotificationWorker extends Worker {
    public final Context context;

    public NotificationWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        g_2.e(context, "context");
        g_2.e(workerParams, "workerParams");
        this.context = context;
    }

    /**
     * Same catch-up and reschedule as BootReceiver, without the f_2.l call.
     */
    @Override
    public final o_2 f() {
        Log.d("NotificationWorker", "Background watchdog executing: re-syncing alarms & checking missed notifications");
        try {
            new AlarmScheduler(this.context).runCatchUpAndReschedule();
            return new n_2(j0.g_2.c);
        } catch (Exception e) {
            Log.e("NotificationWorker", "Error in NotificationWorker execution", e);
            return new m_2();
        }
    }
}
