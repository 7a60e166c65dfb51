/*
 * Answers Flutter method-channel calls from Dart with Android platform work: it opens settings
 * screens, reports and requests permissions, switches launcher icon aliases, posts a test
 * notification, cancels a record's notifications and reschedules alarms. Most branches of
 * onMethodCall answer the result directly. The runtime notification-permission paths instead hand
 * the result to MainActivity, which must answer it later. Pending click and import values are
 * stored on MainActivity and are read once, then cleared. The same class also serves as a message
 * reply that forwards a key event's handled flag to a response handler reached through two levels
 * of the activity field.
 */
package app.channel

import alarm.AlarmScheduler
import android.Manifest
import android.app.AlarmManager
import android.app.AppOpsManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.os.Process
import android.provider.Settings
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.solnorex.ministryassistant.BootReceiver
import com.solnorex.ministryassistant.MainActivity
import com.solnorex.ministryassistant.R
import io.flutter.embedding.engine.systemchannels.KeyEventChannel
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONException
import org.json.JSONObject

/**
 * This class serves two roles. For method calls, activity must be a MainActivity. For reply(),
 * activity must be another NotificationMethodHandler whose own activity is an EventResponseHandler.
 */
class NotificationMethodHandler(@JvmField val activity: Any?) : MethodChannel.MethodCallHandler, BasicMessageChannel.Reply {

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val method: String? = call.method
        if (method == null) {
            result.notImplemented()
            return
        }
        // The cast runs before the when, so every named method, unknown ones included, needs
        // activity to be a MainActivity. A call with no method name gets notImplemented before the
        // cast.
        val activity = this.activity as MainActivity
        when (method) {
            "openAppSettings" -> {
                try {
                    // The package: URI scopes the details screen to this app. If the launch fails,
                    // for example because no activity resolves the intent, Dart gets false instead
                    // of an exception.
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:${activity.packageName}"))
                    activity.startActivity(intent)
                    result.success(true)
                } catch (e: Exception) {
                    result.success(false)
                }
            }

            "getPendingNotificationClick" -> {
                // Read-and-clear: the first call returns the stored params and later calls get
                // null until the field is set again.
                val clickParams = activity.pendingClickParams
                activity.pendingClickParams = null
                result.success(clickParams)
            }

            "getPendingImportFile" -> {
                // Same read-and-clear rule as the click params, so an import path is handed to
                // Dart at most once.
                val path = activity.pendingImportPath
                activity.pendingImportPath = null
                result.success(path)
            }

            "changeAppIcon" -> {
                val iconName = call.argument<String>("iconName")
                try {
                    val pm = activity.packageManager
                    val base = activity.packageName
                    // Alias names are the package name plus a suffix, so package a.b gives
                    // a.b.MainActivityAliasTeal. DONT_KILL_APP keeps the running process alive
                    // across the switch.
                    val teal = ComponentName(base, "$base.MainActivityAliasTeal")
                    val default = ComponentName(base, "$base.MainActivityAliasDefault")
                    // Any other iconName, null included, selects the default alias. Enabling the
                    // chosen alias before disabling the other means both are never disabled at
                    // once.
                    if (iconName == "teal") {
                        pm.setComponentEnabledSetting(teal, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
                        pm.setComponentEnabledSetting(default, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)
                    } else {
                        pm.setComponentEnabledSetting(default, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
                        pm.setComponentEnabledSetting(teal, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)
                    }
                } catch (e: Exception) {
                    // Failures are only logged, and the reply below is true even if a switch did
                    // not take effect.
                    e.printStackTrace()
                }
                result.success(true)
            }

            "getAllPermissionsStatus" -> {
                // Every key is written on each call, so Dart always receives all six entries with
                // a true or false value.
                val status = mutableMapOf<String, Boolean>()
                val notificationManagerCompat = NotificationManagerCompat.from(activity)
                status["POST_NOTIFICATIONS"] = notificationManagerCompat.areNotificationsEnabled()

                // Before Android 12 (S), exact alarms need no user grant, so true is reported
                // there.
                status["SCHEDULE_EXACT_ALARM"] = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    val alarmManager = activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                    alarmManager.canScheduleExactAlarms()
                } else {
                    true
                }

                status["PACKAGE_USAGE_STATS"] = try {
                    val appOps = activity.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
                    // Usage access is an app-op, not a runtime permission. Only MODE_ALLOWED
                    // counts, so MODE_DEFAULT, MODE_IGNORED or a thrown error all report false.
                    val mode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), activity.packageName)
                    } else {
                        appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), activity.packageName)
                    }
                    mode == AppOpsManager.MODE_ALLOWED
                } catch (e: Exception) {
                    false
                }

                val powerManager = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
                status["REQUEST_IGNORE_BATTERY_OPTIMIZATIONS"] = powerManager.isIgnoringBatteryOptimizations(activity.packageName)

                status["RECEIVE_BOOT_COMPLETED"] = activity.hasPermission(Manifest.permission.RECEIVE_BOOT_COMPLETED)
                status["VIBRATE"] = activity.hasPermission(Manifest.permission.VIBRATE)

                result.success(status)
            }

            "requestPermission" -> {
                // A missing permission argument yields INVALID_ARGUMENT, and an unrecognised name
                // yields UNKNOWN_PERMISSION.
                val permissionName = call.argument<String>("permission")
                if (permissionName != null) {
                    when (permissionName) {
                        "POST_NOTIFICATIONS" -> {
                            // On Android 13 and later the runtime prompt is used, and the activity
                            // answers result. Earlier versions open the app's notification
                            // settings and reply true at once, without knowing what the user
                            // chooses.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                activity.requestNotificationPermission(result)
                            } else {
                                val intent = Intent()
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
                                } else {
                                    intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                                    intent.putExtra("app_package", activity.packageName)
                                    intent.putExtra("app_uid", activity.applicationInfo.uid)
                                }
                                activity.startActivity(intent)
                                result.success(true)
                            }
                        }
                        "SCHEDULE_EXACT_ALARM" -> {
                            // True here only means a settings screen was opened. If the
                            // exact-alarm request screen cannot launch, the app details screen is
                            // opened instead.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                try {
                                    val intent = Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:${activity.packageName}"))
                                    activity.startActivity(intent)
                                } catch (e: Exception) {
                                    activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:${activity.packageName}")))
                                }
                                result.success(true)
                            } else {
                                result.success(true)
                            }
                        }
                        "PACKAGE_USAGE_STATS" -> {
                            try {
                                // If the package-scoped usage-access intent fails to launch, the
                                // general usage-access list is opened instead.
                                activity.startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS, Uri.parse("package:${activity.packageName}")))
                            } catch (e: Exception) {
                                activity.startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))
                            }
                            result.success(true)
                        }
                        "REQUEST_IGNORE_BATTERY_OPTIMIZATIONS" -> {
                            // If the direct exemption request cannot launch, the general battery
                            // optimisation list is opened instead.
                            try {
                                val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:${activity.packageName}"))
                                activity.startActivity(intent)
                            } catch (e: Exception) {
                                activity.startActivity(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))
                            }
                            result.success(true)
                        }
                        "RECEIVE_BOOT_COMPLETED", "VIBRATE" -> {
                            result.success(true)
                        }
                        else -> {
                            result.error("UNKNOWN_PERMISSION", "Unknown permission: $permissionName", null)
                        }
                    }
                } else {
                    result.error("INVALID_ARGUMENT", "Permission name is null", null)
                }
            }

            "showTestNotification" -> {
                // Request code and notification id are both 9999, so showing the test again
                // replaces the earlier test notification rather than stacking a new one.
                val notificationHelper = NotificationHelper(activity)
                val intent = Intent(activity, MainActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                }
                val pendingIntent = PendingIntent.getActivity(
                    activity, 9999, intent, PendingIntent.FLAG_IMMUTABLE
                )
                // On Android 8 and later the daily_summary_v2 channel must already exist, or the
                // notification is not shown.
                val builder = NotificationCompat.Builder(activity, "daily_summary_v2")
                builder.setSmallIcon(R.drawable.ic_stat_ministry_assistant)
                builder.setColor(notificationHelper.getAccentColor())
                builder.setContentTitle("Test Notification 🔔")
                builder.setContentText("Notifications are set up and working on your device!")
                builder.setPriority(NotificationCompat.PRIORITY_HIGH)
                builder.setCategory(NotificationCompat.CATEGORY_EVENT)
                builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                builder.setAutoCancel(true)
                builder.setContentIntent(pendingIntent)
                builder.setShowWhen(true)
                val manager = NotificationManagerCompat.from(activity)
                try {
                    // On Android 13 and later, notify can throw SecurityException while
                    // POST_NOTIFICATIONS is denied. The exception is logged and the method still
                    // replies.
                    manager.notify(9999, builder.build())
                } catch (e: SecurityException) {
                    e.printStackTrace()
                }
                // Nothing shows while notifications are blocked, so the reply is false then.
                result.success(manager.areNotificationsEnabled())
            }

            "cancelPersonNotifications" -> {
                // A missing recordId becomes an empty string, which skips cancelling but still
                // replies true.
                val personId = call.argument<String>("recordId") ?: ""
                val notificationHelper = NotificationHelper(activity)
                if (personId.isNotEmpty()) {
                    val manager = NotificationManagerCompat.from(activity)
                    // Ids come from String.hashCode plus offsets of 0, 1000, 2000 and 5000, masked
                    // with 0x7FFFFFFF to stay non-negative. For example, a hash of -5 gives
                    // 2147483643, and -5 + 1000 gives 995. Only notifications posted under exactly
                    // these ids are removed.
                    val baseHash = personId.hashCode()
                    val notificationIds = intArrayOf(
                        baseHash and 0x7FFFFFFF,
                        (baseHash + 1000) and 0x7FFFFFFF,
                        (baseHash + 2000) and 0x7FFFFFFF,
                        (baseHash + 5000) and 0x7FFFFFFF
                    )
                    for (id in notificationIds) {
                        try {
                            manager.cancel(id)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                result.success(true)
            }

            "scheduleAlarms" -> {
                // The reply is sent only after both calls return, so a Dart caller awaiting it
                // knows both have been invoked.
                AlarmScheduler(activity).runCatchUpAndReschedule()
                BootReceiver.reschedule(activity)
                result.success(null)
            }

            "requestNotificationPermission" -> {
                // Unlike other branches, the activity owns result here and must answer it.
                activity.requestNotificationPermission(result)
            }

            else -> {
                result.notImplemented()
            }
        }
    }

    /**
     * The message is expected to be a JSONObject with a boolean handled field. A null message or a
     * JSON lookup failure leaves handled false. In either case, onFrameworkResponse is called
     * after the parse attempt.
     */
    override fun reply(message: Any?) {
        var handled = false
        if (message != null) {
            try {
                val json = message as JSONObject
                handled = json.getBoolean("handled")
            } catch (e: JSONException) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: $e")
            }
        }
        ((activity as NotificationMethodHandler).activity as KeyEventChannel.EventResponseHandler).onFrameworkResponse(handled)
    }
}
