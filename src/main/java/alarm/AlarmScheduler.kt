package alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import app.channel.NotificationHelper
import com.solnorex.ministryassistant.AlarmReceiver
import org.json.JSONArray
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Arms the AlarmManager alarms that reach AlarmReceiver: the four recurring summaries and the
 * one-shot alarms of each upcoming visit. Re-arming replaces the alarm under the same request code.
 */
class AlarmScheduler(private val context: Context) {
    companion object {
        // Summary times (hour of day). The daily summary is before AlarmReceiver's 11:00 cutoff,
        // and the weekly one falls on Sunday, the last day of AlarmReceiver's Monday-to-Monday week.
        const val DAILY_HOUR = 8
        const val OVERDUE_HOUR = 9
        const val EVENING_HOUR = 19
        const val WEEKLY_HOUR = 20

        private const val MINUTE = 60 * 1000L
    }

    private val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    fun scheduleDailySummary() = scheduleSummary("daily", 1, DAILY_HOUR)

    fun scheduleEveningUpdate() = scheduleSummary("evening", 2, EVENING_HOUR)

    fun scheduleOverdueSummary() = scheduleSummary("overdue", 3, OVERDUE_HOUR)

    fun scheduleWeeklySummary() = scheduleSummary("weekly", 4, WEEKLY_HOUR, Calendar.SUNDAY)

    /**
     * For each active record with an id, a date and a time: a reminder 30 minutes before and one
     * at the time, the after-visit and the overdue follow-ups. Times already past are not set.
     */
    fun scheduleVisitAlarms() {
        val flutterPrefs = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
        val afterOffset = flutterPrefs.getInt("flutter.after_visit_reminder_offset", 15)
        val overdueOffset = flutterPrefs.getInt("flutter.overdue_reminder_offset", 120)
        val parser = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
        val records = try {
            JSONArray(flutterPrefs.getString("flutter.all_records", "[]") ?: "[]")
        } catch (e: Exception) {
            JSONArray()
        }

        for (i in 0 until records.length()) {
            val obj = records.optJSONObject(i) ?: continue
            val visitType = obj.optString("type", "rv")
            if (visitType.equals("inactive", ignoreCase = true)) continue
            val recordId = obj.optString("id", "")
            val date = obj.optString("nextVisitDate", "").trim()
            val time = obj.optString("nextVisitTime", "").trim()
            if (recordId.isEmpty() || date.isEmpty() || time.isEmpty()) continue
            val visitTime = try {
                parser.parse("$date $time")?.time ?: continue
            } catch (e: Exception) {
                continue
            }

            // One alarm each: the reminder before the visit and the one at it, the after-visit and
            // the overdue follow-ups. Their ids are the ones "cancelPersonNotifications" cancels:
            // the record id's hash, +1000, +2000 and +5000, masked non-negative.
            val now = System.currentTimeMillis()
            val alarms = listOf(
                Triple(visitTime - 30 * MINUTE, "reminder", 0),
                Triple(visitTime, "reminder", 1000),
                Triple(visitTime + afterOffset * MINUTE, "after_visit", 2000),
                Triple(visitTime + overdueOffset * MINUTE, "overdue_visit", 5000)
            )
            for ((triggerAt, type, idOffset) in alarms) {
                if (triggerAt <= now) continue
                val notificationId = (recordId.hashCode() + idOffset) and 0x7FFFFFFF
                val intent = Intent(context, AlarmReceiver::class.java)
                    .putExtra("type", type)
                    .putExtra("recordId", recordId)
                    .putExtra("scheduledDate", date)
                    .putExtra("name", obj.optString("name", "Someone"))
                    .putExtra("visitType", visitType)
                    .putExtra("notificationId", notificationId)
                    // Only the reminder at the visit time is the exact one.
                    .putExtra("isExact", idOffset == 1000)
                    .putExtra("visitTime", visitTime)
                setAlarm(triggerAt, notificationId, intent)
            }
        }
    }

    /**
     * Posts what was missed today, under the same switches AlarmReceiver.onReceive applies: each
     * summary whose time has passed goes through its sender, which dedupes and drops what is
     * stale. Then re-arms the summaries and the visit alarms.
     */
    fun runCatchUpAndReschedule() {
        val prefs = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
        if (prefs.getBoolean("flutter.notifications_enabled", true)) {
            val now = Calendar.getInstance()
            val hour = now.get(Calendar.HOUR_OF_DAY)
            val notifications by lazy { NotificationHelper(context) }
            if (hour >= DAILY_HOUR && prefs.getBoolean("flutter.notify_daily", true)) {
                AlarmReceiver.sendDailySummary(context, notifications)
            }
            if (hour >= OVERDUE_HOUR && prefs.getBoolean("flutter.notify_overdue", true)) {
                AlarmReceiver.sendOverdueSummary(context, notifications)
            }
            if (hour >= EVENING_HOUR && prefs.getBoolean("flutter.notify_evening", true)) {
                AlarmReceiver.sendEveningCheck(context, notifications)
            }
            if (now.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY && hour >= WEEKLY_HOUR &&
                prefs.getBoolean("flutter.notify_weekly", true)) {
                AlarmReceiver.sendWeeklySummary(context, notifications)
            }
        }
        scheduleDailySummary()
        scheduleEveningUpdate()
        scheduleOverdueSummary()
        scheduleWeeklySummary()
        scheduleVisitAlarms()
    }

    /** The next time at hour:00 still ahead, on the given day of the week when one is given. */
    private fun scheduleSummary(type: String, requestCode: Int, hour: Int, dayOfWeek: Int? = null) {
        val now = System.currentTimeMillis()
        val next = Calendar.getInstance()
        next.set(Calendar.HOUR_OF_DAY, hour)
        next.set(Calendar.MINUTE, 0)
        next.set(Calendar.SECOND, 0)
        next.set(Calendar.MILLISECOND, 0)
        while (next.timeInMillis <= now || (dayOfWeek != null && next.get(Calendar.DAY_OF_WEEK) != dayOfWeek)) {
            next.add(Calendar.DAY_OF_YEAR, 1)
        }
        setAlarm(next.timeInMillis, requestCode, Intent(context, AlarmReceiver::class.java).putExtra("type", type))
    }

    /** Exact where the app may set exact alarms (always before API 31), else inexact. */
    private fun setAlarm(triggerAt: Long, requestCode: Int, intent: Intent) {
        val pendingIntent = PendingIntent.getBroadcast(
            context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent)
        } else {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent)
        }
    }
}
