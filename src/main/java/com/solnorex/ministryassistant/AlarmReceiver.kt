/*
 * Handles alarm broadcasts: onReceive holds a short wake lock, re-arms the recurring alarms
 * through AlarmScheduler, checks the user's notification switches in the Flutter shared
 * preferences, and then passes the work to one companion handler chosen by the "type" extra. Each
 * handler reads the JSON record list stored under "flutter.all_records" and finds visits by their
 * yyyy-MM-dd next-visit date. The weekly summary also reads visit logs and monthly time logs.
 * Duplicate control lives in the "AlarmPrefs" preferences, keyed by day, by week, by record and
 * date, or by record and visit time, and the handlers write these keys before they post. Most
 * notifications are posted through NotificationHelper, but showVisitReminder builds its own
 * notification, which opens MainActivity when tapped.
 */
package com.solnorex.ministryassistant

import alarm.AlarmScheduler
import app.channel.NotificationHelper
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.PowerManager
import android.text.Html
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import org.json.JSONArray
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The companion functions keep no receiver state and take the context and helper as parameters, so
 * each alarm is handled only from what is stored in preferences.
 */
class AlarmReceiver : BroadcastReceiver() {
    companion object {
        /**
         * Counts today's active visits, split into studies and return visits, and posts the
         * summary at most once per calendar day. Today is formatted in the device's default time
         * zone. For example, a record of type "Bible Study" is lowercased, contains "study" and is
         * counted as a study, while "rv" or any other type is counted as a return visit.
         */
        fun sendDailySummary(context: Context, notifications: NotificationHelper) {
            val prefs = context.getSharedPreferences("AlarmPrefs", Context.MODE_PRIVATE)
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            val todayString = sdf.format(Date())
            // The empty default never equals a formatted date, so the first run on a device always
            // goes ahead.
            val lastSent = prefs.getString("last_daily_summary_date", "")
            if (lastSent == todayString) {
                Log.d("AlarmReceiver", "Daily summary already sent today. Skipping.")
                return
            }

            // A morning summary delivered late in the day is stale; mark it as sent and drop it
            val calendar = Calendar.getInstance()
            // The cutoff is the hour value, so an alarm at 10:59 still posts and one at 11:00 does
            // not. Today is still marked as sent, so no later alarm on the same day tries again.
            if (calendar.get(Calendar.HOUR_OF_DAY) >= 11) {
                Log.d("AlarmReceiver", "Daily summary alarm fired after 11:00 AM cutoff (${calendar.get(Calendar.HOUR_OF_DAY)}:${calendar.get(Calendar.MINUTE)}). Suppressing stale notification.")
                prefs.edit().putString("last_daily_summary_date", todayString).apply()
                return
            }

            val flutterPrefs = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
            // A missing key, or a null value, falls back to "[]", which gives zero records and
            // zero counts.
            val recordsString = flutterPrefs.getString("flutter.all_records", "[]") ?: "[]"

            try {
                val recordsArray = JSONArray(recordsString)
                var rvCount = 0
                var studyCount = 0

                for (i in 0 until recordsArray.length()) {
                    val obj = recordsArray.getJSONObject(i)
                    // The inactive check ignores case. A record with no type defaults to "rv", so
                    // it is kept and counted as a return visit.
                    if (obj.optString("type", "rv").equals("inactive", ignoreCase = true)) continue

                    val nextDate = obj.optString("nextVisitDate", "")
                    // This is an exact string match, so a date stored with a time part or in
                    // another format is not counted as today.
                    if (nextDate == todayString) {
                        val type = obj.optString("type", "rv").lowercase(Locale.ROOT)
                        if (type.contains("study")) studyCount++ else rvCount++
                    }
                }

                // The day is marked even when both counts are zero, and the helper is still called
                // with the zeros. Only an exception inside the try leaves the key unset, so a
                // later alarm on the same day can try again.
                prefs.edit().putString("last_daily_summary_date", todayString).apply()
                notifications.postDailySummary(rvCount, studyCount)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Posts one generic overdue reminder per day, but only if at least one active visit is
         * exactly one day overdue or ten or more days overdue.
         */
        fun sendOverdueSummary(context: Context, notifications: NotificationHelper) {
            val prefs = context.getSharedPreferences("AlarmPrefs", Context.MODE_PRIVATE)
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            val todayString = sdf.format(Date())
            val lastSent = prefs.getString("last_overdue_summary_date", "")
            if (lastSent == todayString) {
                Log.d("AlarmReceiver", "Daily overdue summary already sent today. Skipping.")
                return
            }

            val flutterPrefs = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
            val recordsString = flutterPrefs.getString("flutter.all_records", "[]") ?: "[]"

            try {
                val recordsArray = JSONArray(recordsString)
                val today = Calendar.getInstance().time
                val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)

                var hasEligibleVisit = false
                for (i in 0 until recordsArray.length()) {
                    val obj = recordsArray.getJSONObject(i)
                    val type = obj.optString("type", "rv")
                    if (type.equals("inactive", ignoreCase = true)) continue

                    val nextVisitStr = obj.optString("nextVisitDate", "")
                    if (nextVisitStr.isNotEmpty()) {
                        // SimpleDateFormat.parse throws on a malformed date string. The catch then
                        // ends the whole scan, and today is not marked as checked.
                        val visitDate = format.parse(nextVisitStr)
                        // Formatting today and parsing it back gives today's midnight, so a visit
                        // dated today does not count as overdue. Only earlier dates pass.
                        if (visitDate != null && visitDate.before(format.parse(format.format(today)))) {
                            // The difference is taken from the current time, not from midnight.
                            // The visit date parses to its own midnight, so the whole days elapsed
                            // are what remain after the division.
                            val diff = today.time - visitDate.time
                            // Example: the visit is dated yesterday and it is now 08:00, so the
                            // difference is 32 hours and days is 1, which notifies. A visit two
                            // days back gives 56 hours, so days is 2 and is skipped. The divisor
                            // 86,400,000 fits in an Int.
                            val days = (diff / (1000 * 60 * 60 * 24)).toInt()

                            // Only notify on the first overdue day or once a visit is long overdue
                            if (days == 1 || days >= 10) {
                                hasEligibleVisit = true
                                // One eligible visit is enough, so the scan stops at the first
                                // match.
                                break
                            }
                        }
                    }
                }

                // Both branches mark today, so a day with no eligible visit is also recorded and
                // the scan does not run again that day.
                if (hasEligibleVisit) {
                    prefs.edit().putString("last_overdue_summary_date", todayString).apply()
                    notifications.postOverdueReminder()
                } else {
                    prefs.edit().putString("last_overdue_summary_date", todayString).apply()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Posts an overdue reminder for one record named by the intent extras. It posts only if
         * that record's stored next-visit date still equals the date the alarm was scheduled for.
         */
        fun handlePerVisitOverdue(context: Context, intent: Intent, notifications: NotificationHelper) {
            // If either extra is missing, the alarm is dropped without touching any preferences.
            val recordId = intent.getStringExtra("recordId") ?: return
            val scheduledDate = intent.getStringExtra("scheduledDate") ?: return
            val prefs = context.getSharedPreferences("AlarmPrefs", Context.MODE_PRIVATE)

            // This key holds, for each record, the scheduled date already notified, so each record
            // gets at most one overdue notification per scheduled date.
            val lastSeededDate = prefs.getString("last_overdue_visit_$recordId", "")
            if (lastSeededDate == scheduledDate) {
                Log.d("AlarmReceiver", "Per-visit overdue notification already sent for record $recordId on $scheduledDate. Skipping.")
                return
            }

            val flutterPrefs = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
            val recordsString = flutterPrefs.getString("flutter.all_records", "[]") ?: "[]"

            try {
                val recordsArray = JSONArray(recordsString)
                for (i in 0 until recordsArray.length()) {
                    val obj = recordsArray.getJSONObject(i)
                    if (obj.optString("type", "rv").equals("inactive", ignoreCase = true)) continue

                    // optString gives the string form of a numeric id, so numeric ids compare
                    // equal to the string extra. The fallback is used only when the id field is
                    // missing.
                    val id = obj.optString("id", obj.opt("id")?.toString() ?: "")
                    if (id == recordId) {
                        val currentNextDate = obj.optString("nextVisitDate", "")
                        // A rescheduled visit returns without writing the key, so an alarm for the
                        // new date is still handled. If no record matches at all, nothing is
                        // written either.
                        if (currentNextDate.trim() != scheduledDate.trim()) {
                            return
                        }

                        val name = obj.optString("name", "Someone")
                        val visitType = obj.optString("type", "rv")
                        // Adds 5000 to the id's hash and masks off the sign bit, which keeps the
                        // id non-negative even when the addition overflows. For example, a hash of
                        // -10 gives 4990, and a hash near Int.MAX_VALUE wraps to a negative number
                        // that the mask turns back to a positive one.
                        val notificationId = (id.hashCode() + 5000) and 0x7FFFFFFF

                        prefs.edit().putString("last_overdue_visit_$recordId", scheduledDate).apply()
                        notifications.postOverdueReminder(name, visitType, notificationId)
                        return
                    }
                }
            } catch (e: Exception) {
                Log.e("AlarmReceiver", "Error in handlePerVisitOverdue", e)
            }
        }

        /**
         * Posts the after-visit reminder once per record and scheduled date. The name, type and
         * notification id come from the intent extras, not from the stored record.
         */
        fun handleAfterVisit(context: Context, intent: Intent, notifications: NotificationHelper) {
            val recordId = intent.getStringExtra("recordId") ?: return
            val scheduledDate = intent.getStringExtra("scheduledDate") ?: return
            val name = intent.getStringExtra("name") ?: "Someone"
            val visitType = intent.getStringExtra("visitType") ?: "rv"
            // If the extra is missing, the notification id is 0.
            val notificationId = intent.getIntExtra("notificationId", 0)

            val prefs = context.getSharedPreferences("AlarmPrefs", Context.MODE_PRIVATE)
            val lastSeededDate = prefs.getString("last_after_visit_$recordId", "")
            if (lastSeededDate == scheduledDate) {
                Log.d("AlarmReceiver", "After-visit notification already sent for record $recordId on $scheduledDate. Skipping duplicate.")
                return
            }

            val flutterPrefs = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
            val recordsString = flutterPrefs.getString("flutter.all_records", "[]") ?: "[]"

            try {
                val recordsArray = JSONArray(recordsString)
                for (i in 0 until recordsArray.length()) {
                    val obj = recordsArray.getJSONObject(i)
                    if (obj.optString("type", "rv").equals("inactive", ignoreCase = true)) continue

                    val id = obj.optString("id", obj.opt("id")?.toString() ?: "")
                    if (id == recordId) {
                        val currentNextDate = obj.optString("nextVisitDate", "").trim()
                        if (currentNextDate != scheduledDate.trim()) {
                            Log.d("AlarmReceiver", "Visit date for $name changed from $scheduledDate to $currentNextDate. Skipping after-visit reminder.")
                            return
                        }

                        // This is the number of minutes after the visit time that the reminder is
                        // meant to fire; it defaults to 15.
                        val offsetMinutes = flutterPrefs.getInt("flutter.after_visit_reminder_offset", 15)
                        val nextVisitDate = obj.optString("nextVisitDate", "").trim()
                        // A record with no time is treated as a visit at midnight of its date.
                        val nextVisitTime = obj.optString("nextVisitTime", "00:00").trim()

                        val visitDateTimeString = "$nextVisitDate $nextVisitTime"
                        var visitTime = 0L
                        // If parsing fails, visitTime stays 0. That turns off the deadline check
                        // below, so the reminder still posts.
                        try {
                            val dateParser = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
                            visitTime = dateParser.parse(visitDateTimeString)?.time ?: 0L
                        } catch (e: Exception) {}

                        // The reminder stays valid for 30 minutes after its trigger time
                        val triggerTime = visitTime + (offsetMinutes.toLong() * 60 * 1000L)
                        val deadlineTime = triggerTime + (30 * 60 * 1000L)
                        val now = System.currentTimeMillis()

                        // Example: a visit at 14:00 with a 15-minute offset gives a trigger at
                        // 14:15 and a deadline at 14:45. An alarm handled at 14:44 posts, while
                        // one at 14:45 or later is suppressed but still marked as handled.
                        if (visitTime > 0 && now >= deadlineTime) {
                            Log.d("AlarmReceiver", "After-visit notification missed for $name (now=$now, cutoff=$deadlineTime). Suppressing.")
                            prefs.edit().putString("last_after_visit_$recordId", scheduledDate).apply()
                            return
                        }

                        // The key is written before posting, so this record and date are never
                        // posted twice, even if the same alarm is delivered again.
                        prefs.edit().putString("last_after_visit_$recordId", scheduledDate).apply()
                        notifications.postAfterVisitReminder(name, visitType, notificationId)
                        return
                    }
                }
            } catch (e: Exception) {
                Log.e("AlarmReceiver", "Error in handleAfterVisit", e)
            }
        }

        /**
         * Uses the same counting as the daily summary but has no time-of-day cutoff. It posts only
         * when at least one visit is scheduled for today, and it marks the day as checked even
         * when nothing is posted.
         */
        fun sendEveningCheck(context: Context, notifications: NotificationHelper) {
            val prefs = context.getSharedPreferences("AlarmPrefs", Context.MODE_PRIVATE)
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            val todayString = sdf.format(Date())
            val lastSent = prefs.getString("last_evening_check_date", "")
            if (lastSent == todayString) {
                Log.d("AlarmReceiver", "Evening notification already sent today. Skipping.")
                return
            }

            val flutterPrefs = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
            val recordsString = flutterPrefs.getString("flutter.all_records", "[]") ?: "[]"

            try {
                val recordsArray = JSONArray(recordsString)

                var rvCount = 0
                var studyCount = 0

                for (i in 0 until recordsArray.length()) {
                    val obj = recordsArray.getJSONObject(i)
                    if (obj.optString("type", "rv").equals("inactive", ignoreCase = true)) continue

                    val nextDate = obj.optString("nextVisitDate", "")
                    if (nextDate == todayString) {
                        val type = obj.optString("type", "rv").lowercase(Locale.ROOT)
                        if (type.contains("study")) studyCount++ else rvCount++
                    }
                }

                prefs.edit().putString("last_evening_check_date", todayString).apply()
                if (rvCount > 0 || studyCount > 0) {
                    notifications.postUpdateReminder(rvCount, studyCount)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Shows either an exact reminder, at the visit time, or a before-visit reminder. Each
         * record and kind has its own key that stores the visit time, so the same time is skipped,
         * while a new time for the same record is allowed.
         */
        fun showVisitReminder(context: Context, name: String, visitType: String, isExact: Boolean, notificationId: Int, recordId: String, visitTime: Long, notifications: NotificationHelper) {
            val prefs = context.getSharedPreferences("AlarmPrefs", Context.MODE_PRIVATE)
            val reminderKey = "last_reminder_${recordId}_${if (isExact) "exact" else "before"}"
            val lastReminderTimestamp = prefs.getLong(reminderKey, 0L)
            // When visitTime is 0, both the duplicate check and the stale checks are bypassed, so
            // such reminders post every time they arrive.
            if (lastReminderTimestamp == visitTime && visitTime > 0L) {
                Log.d("AlarmReceiver", "Reminder already sent for record $recordId at $visitTime. Skipping duplicate.")
                return
            }

            // Drop reminders that arrive too late to be useful, but remember them as handled
            val now = System.currentTimeMillis()
            // Example for a visit at 15:00: an exact reminder posts up to 15:14 and is suppressed
            // from 15:15. A before-visit reminder posts up to 14:54 and is suppressed from 14:55.
            if (visitTime > 0L) {
                if (isExact) {
                    if (now >= visitTime + 15 * 60 * 1000L) {
                        Log.d("AlarmReceiver", "Exact visit-time reminder missed/stale for $name (now=$now, cutoff=${visitTime + 15 * 60 * 1000L}). Suppressing.")
                        prefs.edit().putLong(reminderKey, visitTime).apply()
                        return
                    }
                } else {
                    if (now >= visitTime - 5 * 60 * 1000L) {
                        Log.d("AlarmReceiver", "Before-visit reminder missed/stale for $name (now=$now, cutoff=${visitTime - 5 * 60 * 1000L}). Suppressing.")
                        prefs.edit().putLong(reminderKey, visitTime).apply()
                        return
                    }
                }
                // The visit time is recorded before the notification is built, so this time counts
                // as handled even if posting later fails.
                prefs.edit().putLong(reminderKey, visitTime).apply()
            }

            // The helper's context is used for the preferences, the tap intent and the
            // notification manager.
            val appContext = notifications.context
            val flutterPrefs = appContext.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
            val isGenZMode = flutterPrefs.getBoolean("flutter.genz_mode_enabled", false)

            val intent = Intent(appContext, MainActivity::class.java).apply {
                action = "NOTIFICATION_CLICK"
                putExtra("route", "profile")
                putExtra("recordId", recordId)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }

            // The notification id is used as the request code, so each reminder gets its own
            // PendingIntent. FLAG_UPDATE_CURRENT replaces the extras when the same id is reused.
            val contentPendingIntent = PendingIntent.getActivity(
                appContext,
                notificationId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            var visitTypeLabel = "return visit"
            val title: String
            val bodyText: String
            // The template text is used only when the mode is on and the visit time is known;
            // otherwise the plain wording below is used.
            if (isGenZMode && visitTime > 0) {
                val boldName = "<b>$name</b>"
                val isStudy = visitType.lowercase(Locale.ROOT).contains("study")
                title = if (isExact) {
                    if (isStudy) "It's time to Study" else "It's time to Return Visit"
                } else {
                    if (isStudy) "Upcoming Study" else "Upcoming Return Visit"
                }

                // Any gender value other than "Female", including the default, selects the male
                // templates and the "Bro" salutation.
                val gender = flutterPrefs.getString("flutter.user_gender", "Male") ?: "Male"
                val nickname = flutterPrefs.getString("flutter.genz_nickname", "")?.trim() ?: ""
                val userName = flutterPrefs.getString("flutter.user_name", "")?.trim() ?: ""
                val defaultSal = if (gender == "Female") "Heyy" else "Bro"
                // The salutation comes from the nickname if one is set, otherwise from the first
                // space-separated word of the user name, and otherwise from the gender default.
                val sal = if (nickname.isEmpty()) {
                    if (userName.isNotEmpty()) userName.split(" ").first() else defaultSal
                } else {
                    nickname
                }

                val savedTemplates = if (isExact) {
                    if (gender == "Female") notifications.femaleStartTemplates else notifications.maleStartTemplates
                } else {
                    if (gender == "Female") notifications.femaleVisitTemplates else notifications.maleVisitTemplates
                }
                // The key combines gender and reminder kind, for example "Female_exact", and the
                // returned index is used directly to pick from the chosen template list.
                val index = notifications.pickRandomIndex("${gender}_${if (isExact) "exact" else "before"}", savedTemplates.size)
                var template = savedTemplates[index]

                // The name is wrapped in <b> tags, which Html.fromHtml renders as bold. A template
                // that literally contains "John" has that word replaced by the bolded name too.
                template = template.replace("{name}", boldName)
                template = template.replace("John", boldName)
                template = template.replace("{nickname/name}", sal)
                template = template.replace("{nickname}", sal)

                // "return visit" is replaced first so that it becomes "study" and not "return
                // study". Any remaining "visit", in any case, then becomes "study".
                if (isStudy) {
                    template = template.replace("return visit", "study", ignoreCase = true)
                        .replace("visit", "study", ignoreCase = true)
                }
                bodyText = template
            } else {
                val isStudy = visitType.lowercase(Locale.ROOT).contains("study")
                if (isStudy) {
                    visitTypeLabel = "study"
                }
                title = if (isExact) {
                    if (isStudy) "Study" else "Return Visit"
                } else {
                    if (isStudy) "Upcoming Study" else "Upcoming Return Visit"
                }

                // The plain wording is fixed: "is now" for exact reminders and "in 30 minutes" for
                // before-visit ones.
                bodyText = if (isExact) {
                    "Your $visitTypeLabel with $name is now."
                } else {
                    "Your $visitTypeLabel with $name is in 30 minutes."
                }
            }

            // Both paths pass through Html.fromHtml. Plain text without tags comes out unchanged,
            // and the template path keeps its bold name.
            val builder = NotificationCompat.Builder(appContext, "visit_reminders_v2")
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(notifications.getAccentColor())
                .setContentTitle(title)
                .setContentText(Html.fromHtml(bodyText, Html.FROM_HTML_MODE_LEGACY))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setContentIntent(contentPendingIntent)
                .setAutoCancel(true)

            val manager = NotificationManagerCompat.from(appContext)
            try {
                // notify can throw SecurityException when posting is not permitted. It is caught
                // here so the handler returns normally and onReceive's finally block still
                // releases the wake lock.
                manager.notify(notificationId, builder.build())
            } catch (e: SecurityException) {
                e.printStackTrace()
            }
        }

    /**
     * Sends once per year-and-week key. It counts the visit logs of every record and adds up the
     * hours in the time logs whose timestamps fall within the Monday-to-Monday window.
     */
    fun sendWeeklySummary(context: Context, notifications: NotificationHelper) {
            val prefs = context.getSharedPreferences("AlarmPrefs", Context.MODE_PRIVATE)
            val nowCal = Calendar.getInstance()
            val weekOfYear = nowCal.get(Calendar.WEEK_OF_YEAR)
            val year = nowCal.get(Calendar.YEAR)
            // The week number follows the default Calendar's locale rules, which can differ from
            // the Monday-based window used below for counting.
            val weekKey = "${year}_$weekOfYear"
            val lastSentWeek = prefs.getString("last_weekly_summary_week", "")
            if (lastSentWeek == weekKey) {
                Log.d("AlarmReceiver", "Weekly summary already sent for week $weekKey. Skipping.")
                return
            }

            val flutterPrefs = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
            val recordsString = flutterPrefs.getString("flutter.all_records", "[]") ?: "[]"

            // Week runs from Monday 00:00 to the following Monday; Sunday belongs to the week before
            val weekStart = nowCal.clone() as Calendar
            // Example: on a Wednesday the window starts at that week's Monday 00:00 and ends seven
            // days later. On a Sunday the start is moved back one week. Weeks are counted from Sunday
            // here, so that setting Monday stays within the week in every locale.
            weekStart.firstDayOfWeek = Calendar.SUNDAY
            weekStart.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
            if (nowCal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                weekStart.add(Calendar.WEEK_OF_YEAR, -1)
            }
            weekStart.set(Calendar.HOUR_OF_DAY, 0)
            weekStart.set(Calendar.MINUTE, 0)
            weekStart.set(Calendar.SECOND, 0)
            weekStart.set(Calendar.MILLISECOND, 0)

            val weekEnd = weekStart.clone() as Calendar
            // weekEnd is an exclusive bound. Calendar.add carries over month and year ends, so a
            // window that crosses into the next year stays seven days long.
            weekEnd.add(Calendar.DAY_OF_YEAR, 7)

            try {
                val recordsArray = JSONArray(recordsString)
                var rvCount = 0
                var studyCount = 0

                for (i in 0 until recordsArray.length()) {
                    val obj = recordsArray.getJSONObject(i)
                    // Records with no visitLogs give an empty array. Inactive records are not
                    // skipped here, so their logs still count toward the week.
                    val logs = obj.optJSONArray("visitLogs") ?: JSONArray()
                    for (j in 0 until logs.length()) {
                        val log = logs.getJSONObject(j)
                        // A log with no timestamp gets 0, which falls outside the window.
                        val timestamp = log.optLong("timestamp", 0L)
                        if (timestamp >= weekStart.timeInMillis && timestamp < weekEnd.timeInMillis) {
                            val logType = log.optString("logType", "rv").lowercase(Locale.ROOT)
                            if (logType.contains("study")) {
                                studyCount++
                            } else {
                                rvCount++
                            }
                        }
                    }
                }

                val monthFormat = SimpleDateFormat("yyyy_MM", Locale.US)
                // A week that starts in the previous month reads that month's time logs too.
                val monthKeys = linkedSetOf(monthFormat.format(weekStart.time), monthFormat.format(nowCal.time))
                var totalHours = 0.0
                for (monthKey in monthKeys) {
                    val timeLogsString = flutterPrefs.getString("flutter.time_logs_$monthKey", "[]") ?: "[]"
                    val timeLogsArray = JSONArray(timeLogsString)
                    for (k in 0 until timeLogsArray.length()) {
                        val log = timeLogsArray.getJSONObject(k)
                        val timestamp = log.optLong("timestamp", 0L)
                        if (timestamp >= weekStart.timeInMillis && timestamp < weekEnd.timeInMillis) {
                            // A log with no hours field adds 0.
                            totalHours += log.optDouble("hours", 0.0)
                        }
                    }
                }

                // The week is marked only after both scans parse without error. A JSON failure
                // leaves it unmarked, so a later alarm can try again.
                prefs.edit().putString("last_weekly_summary_week", weekKey).apply()
                notifications.postWeeklySummary(rvCount, studyCount, totalHours)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * A broadcast with no "type" extra is ignored before any wake lock is taken.
     */
    override fun onReceive(context: Context, intent: Intent) {
        val type = intent.getStringExtra("type") ?: return

        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        val wakeLock = pm.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            "MinistryAssistant:AlarmWakeLock"
        )
        // The 10-second timeout lets the lock end on its own if the handler hangs, and the finally
        // block releases it sooner on normal exit.
        wakeLock.acquire(10_000L)

        try {
            val notifications = NotificationHelper(context)
            val scheduler = AlarmScheduler(context)

            Log.d("AlarmReceiver", "Received alarm trigger of type: $type")

            // Re-arm the recurring alarms before handling this one
            when (type) {
                "daily" -> {
                    scheduler.scheduleDailySummary()
                    scheduler.scheduleVisitAlarms()
                }
                "evening" -> {
                    scheduler.scheduleEveningUpdate()
                    scheduler.scheduleVisitAlarms()
                }
                "overdue" -> {
                    scheduler.scheduleOverdueSummary()
                }
                "weekly" -> {
                    scheduler.scheduleWeeklySummary()
                }
            }

            val prefs = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)

            // The master switch defaults to on, so a fresh install receives notifications.
            if (!prefs.getBoolean("flutter.notifications_enabled", true)) {
                Log.d("AlarmReceiver", "All notifications are disabled by user. Skipping $type")
                return
            }

            // Each per-type switch defaults to on. "overdue" and "overdue_visit" share the same
            // flutter.notify_overdue switch, and an unknown type does nothing.
            when (type) {
                "daily" -> {
                    val isEnabled = prefs.getBoolean("flutter.notify_daily", true)
                    if (isEnabled) sendDailySummary(context, notifications)
                }
                "evening" -> {
                    val isEnabled = prefs.getBoolean("flutter.notify_evening", true)
                    if (isEnabled) sendEveningCheck(context, notifications)
                }
                "overdue" -> {
                    val isEnabled = prefs.getBoolean("flutter.notify_overdue", true)
                    if (isEnabled) sendOverdueSummary(context, notifications)
                }
                "weekly" -> {
                    val isEnabled = prefs.getBoolean("flutter.notify_weekly", true)
                    if (isEnabled) sendWeeklySummary(context, notifications)
                }
                "reminder" -> {
                    val isEnabled = prefs.getBoolean("flutter.notify_reminders", true)
                    if (isEnabled) {
                        // Missing extras fall back to "Someone", "rv", false, 0, an empty record
                        // id and a visit time of 0. A visit time of 0 skips the duplicate and
                        // stale checks in showVisitReminder.
                        val name = intent.getStringExtra("name") ?: "Someone"
                        val visitType = intent.getStringExtra("visitType") ?: "rv"
                        val isExact = intent.getBooleanExtra("isExact", false)
                        val notificationId = intent.getIntExtra("notificationId", 0)
                        val recordId = intent.getStringExtra("recordId") ?: ""
                        val visitTime = intent.getLongExtra("visitTime", 0L)
                        showVisitReminder(context, name, visitType, isExact, notificationId, recordId, visitTime, notifications)
                    }
                }
                "after_visit" -> {
                    val isEnabled = prefs.getBoolean("flutter.notify_after_visit", true)
                    if (isEnabled) handleAfterVisit(context, intent, notifications)
                }
                "overdue_visit" -> {
                    val isEnabled = prefs.getBoolean("flutter.notify_overdue", true)
                    if (isEnabled) handlePerVisitOverdue(context, intent, notifications)
                }
            }
        } finally {
            if (wakeLock.isHeld) wakeLock.release()
        }
    }
}
