/*
 * Runs the periodic background job that keeps alarms in step. Each run has AlarmScheduler perform
 * its catch-up and reschedule pass and reports success; if that throws, it logs the exception and
 * reports failure.
 */
package com.solnorex.ministryassistant;

import android.content.Context;
import android.util.Log;

import alarm.AlarmScheduler;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import kotlin.jvm.internal.Intrinsics;

public final class NotificationWorker extends Worker {
    /**
     * Context kept from construction, used to build the AlarmScheduler on each run.
     */
    public final Context context;

    public NotificationWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(workerParams, "workerParams");
        this.context = context;
    }

    /**
     * Same catch-up and reschedule as BootReceiver, without the reschedule call.
     */
    @Override
    public final ListenableWorker.Result doWork() {
        Log.d("NotificationWorker", "Background watchdog executing: re-syncing alarms & checking missed notifications");
        try {
            new AlarmScheduler(this.context).runCatchUpAndReschedule();
            return ListenableWorker.Result.success();
        } catch (Exception e) {
            Log.e("NotificationWorker", "Error in NotificationWorker execution", e);
            // Result.failure() marks only this run as failed; under WorkManager, periodic work
            // still runs again at its next period.
            return ListenableWorker.Result.failure();
        }
    }
}
