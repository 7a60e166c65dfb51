/*
 * Checks the alarm receiver's notification rules and the notification method channel. Each test
 * stores records and logs in shared preferences, fires the receiver with a type and extras, and
 * checks which notifications are posted, on which channel and with what title and text. Once-a-day
 * and once-per-visit rules are checked by cancelling the posted notification and firing again, and
 * resetAlarmPrefs clears that memory between cases.
 */
package com.solnorex.ministryassistant;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import android.app.*;
import android.content.Intent;
import android.content.SharedPreferences;
import java.text.SimpleDateFormat;
import java.util.*;
import org.json.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    static final long MIN = 60_000L, DAY = 86_400_000L;
    final Application app = RuntimeEnvironment.getApplication();
    final NotificationManager nm = app.getSystemService(NotificationManager.class);
    final ShadowNotificationManager snm = shadowOf(nm);
    final SharedPreferences fp = app.getSharedPreferences("FlutterSharedPreferences", 0);

    static long now() { return System.currentTimeMillis(); }

    /**
     * Formats in the default zone, with Locale.US digits.
     */
    static String fmt(String p, long t) { return new SimpleDateFormat(p, Locale.US).format(new Date(t)); }

    static String day(long t) { return fmt("yyyy-MM-dd", t); }

    static JSONObject rec(Object id, String type, String date) throws JSONException {
        return new JSONObject().put("id", id).put("name", "Ann").put("type", type).put("nextVisitDate", date);
    }

    /** A visit record whose date and time are those of t. */
    static JSONObject visit(String id, long t) throws JSONException {
        // Only the date and HH:mm are kept, so the seconds are lost and the stored visit can be up
        // to a minute earlier than t.
        return rec(id, "rv", day(t)).put("nextVisitTime", fmt("HH:mm", t));
    }

    void store(JSONObject... r) {
        // commit writes synchronously, so the receiver reads these records at once.
        fp.edit().putString("flutter.all_records", new JSONArray(Arrays.asList(r)).toString()).commit();
    }

    void resetAlarmPrefs() {
        // Clearing AlarmPrefs lets a once-a-day notification post again, as the repeat after each
        // reset shows.
        app.getSharedPreferences("AlarmPrefs", 0).edit().clear().commit();
        nm.cancelAll();
    }

    void fire(String type, Object... kv) {
        Intent i = new Intent().putExtra("type", type);
        // kv holds name and value pairs. The extra's type follows the value's class, and anything
        // that is not a String, Integer or Long is cast to Boolean.
        for (int k = 0; k < kv.length; k += 2) {
            String n = (String) kv[k];
            Object v = kv[k + 1];
            if (v instanceof String) i.putExtra(n, (String) v);
            else if (v instanceof Integer) i.putExtra(n, (int) (Integer) v);
            else if (v instanceof Long) i.putExtra(n, (long) (Long) v);
            else i.putExtra(n, (boolean) (Boolean) v);
        }
        new AlarmReceiver().onReceive(app, i);
    }

    void posted(int id, String channel, String title, String text) {
        Notification n = snm.getNotification(id);
        assertNotNull("notification " + id, n);
        assertEquals(channel, n.getChannelId());
        assertEquals(title, String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals(text, String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    Object call(String method, Object args) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Starts as a marker string, so an answer of null or an error can be told apart from no
        // answer at all.
        Object[] got = {"no answer"};
        a.getFlutterEngine().getDartExecutor().handlers.get("com.solnorex.ministryassistant/notifications").onMethodCall(new MethodCall(method, args), new MethodChannel.Result() {
            public void error(String c, String m, Object d) { got[0] = "error " + c; }
            public void notImplemented() { got[0] = "not implemented"; }
            public void success(Object v) { got[0] = v; }
        });
        return got[0];
    }

    @Test
    public void channelsExistAndLegacyOnesAreDeleted() {
        String[] ids = {"daily_summary", "visit_reminders", "update_reminders", "overdue_reminders", "weekly_summary"};
        // The v2 channels are created on any receive, even for the type none.
        fire("none"); // no legacy channel exists yet
        for (String c : ids) assertNotNull(c, nm.getNotificationChannel(c + "_v2"));
        for (String c : ids) nm.createNotificationChannel(new NotificationChannel(c, c, NotificationManager.IMPORTANCE_LOW));
        // Now that the legacy ids exist, the next receive deletes each one and keeps its v2
        // channel.
        fire("none");
        for (String c : ids) {
            assertNull(c, nm.getNotificationChannel(c));
            assertNotNull(c, nm.getNotificationChannel(c + "_v2"));
        }
    }

    @Test
    public void dailyCountsTodaysVisitsOnceADayOnlyBeforeEleven() throws Exception {
        String t = day(now());
        // Return visits are rv and the record with only a date; studies are Bible Study and study.
        // The inactive record and tomorrow's visit are left out, which gives 2 and 2.
        store(rec("1", "rv", t), rec("2", "Bible Study", t), rec("3", "study", t), rec("4", "inactive", t),
                new JSONObject().put("nextVisitDate", t), rec("5", "rv", day(now() + DAY)));
        // The only hour-dependent rule: nothing is posted at or after 11:00.
        boolean morning = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 11;
        fire("daily");
        if (morning) posted(1001, "daily_summary_v2", "Good Morning", "Today we have 2 return visits & 2 studies");
        assertEquals(morning ? 1 : 0, snm.size());
        nm.cancelAll();
        // A second daily alarm on the same day posts nothing, even though the first notification
        // was cancelled.
        fire("daily");
        assertEquals(0, snm.size());

        resetAlarmPrefs(); // nothing due: a greeting instead of a count
        store(rec("5", "rv", day(now() + DAY)));
        fire("daily");
        assertEquals(morning ? 1 : 0, snm.size());
        if (morning) {
            Notification n = snm.getNotification(1001);
            assertTrue(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString().startsWith("Good Morning"));
            assertFalse(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Today we have"));
        }
    }

    @Test
    public void eveningPostsOnlyWhenVisitsAreDueTodayOnceADay() throws Exception {
        // Tomorrow's visit and an inactive one today do not count, so nothing is posted.
        store(rec("1", "rv", day(now() + DAY)), rec("2", "inactive", day(now())));
        fire("evening");
        assertEquals(0, snm.size());
        resetAlarmPrefs();
        store(rec("1", "rv", day(now())), rec("2", "study", day(now())));
        // One rv and one study today give the wording that names both.
        fire("evening");
        posted(1002, "update_reminders_v2", "Update Your Visit",
                "Have you completed today's return visit and study? Add the latest details.");
        nm.cancelAll();
        fire("evening");
        assertEquals(0, snm.size());
    }

    @Test
    public void overduePostsOnceADayForAVisitOneDayPast() throws Exception {
        store(rec("1", "rv", day(now() - DAY)));
        fire("overdue");
        posted(1003, "overdue_reminders_v2", "Follow-Up Pending", "You have a return visit that still needs an update.");
        nm.cancelAll();
        fire("overdue");
        assertEquals(0, snm.size());
    }

    @Test
    public void overdueOnlyAtExactlyOneOrAtLeastTenDays() throws Exception {
        for (int d : new int[] {0, 2, 9, 10}) {
            resetAlarmPrefs();
            // The inactive record one day past is stored too, so d == 0 also shows that it does
            // not count.
            store(rec("1", "rv", day(now() - d * DAY)), rec("2", "inactive", day(now() - DAY)));
            fire("overdue");
            assertEquals("days past: " + d, d == 10 ? 1 : 0, snm.size());
        }
    }

    static JSONObject log(long ts, String key, Object v) throws JSONException {
        return new JSONObject().put("timestamp", ts).put(key, v);
    }

    @Test
    public void weeklyTotalsTheCurrentWeekOnceAWeek() throws Exception {
        long n = now();
        // rv and Return Visit both count as return visits, and Bible Study counts as a study. Logs
        // eight days before and after fall outside the week, which gives 2 visits and 1 study.
        store(new JSONObject().put("visitLogs", new JSONArray().put(log(n, "logType", "rv"))
                .put(log(n, "logType", "Return Visit")).put(log(n, "logType", "Bible Study"))
                .put(log(n - 8 * DAY, "logType", "rv")).put(log(n + 8 * DAY, "logType", "study"))));
        // Hours are read from the current month's time_logs key. 1.5 plus 0.5 gives 2, while the 4
        // hours eight days ago fall outside the week.
        fp.edit().putString("flutter.time_logs_" + fmt("yyyy_MM", n), new JSONArray().put(log(n, "hours", 1.5))
                .put(log(n, "hours", 0.5)).put(log(n - 8 * DAY, "hours", 4)).toString()).commit();
        fire("weekly");
        posted(1004, "weekly_summary_v2", "Your Weekly Activity",
                "2 return visits, 1 study and 2 hours were recorded this week.");
        nm.cancelAll();
        fire("weekly");
        assertEquals(0, snm.size());
    }

    @Test
    public void weeklyWindowRunsFromMondayMidnightToTheNextMondayMidnight() throws Exception {
        Locale.setDefault(Locale.GERMANY); // weeks start on Monday here
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) c.add(Calendar.DAY_OF_YEAR, -1);
        long start = c.getTimeInMillis();
        c.add(Calendar.DAY_OF_YEAR, 7);
        long end = c.getTimeInMillis();
        // Each log is kept under its own month, so a week that starts in the month before reads both.
        Map<String, JSONArray> months = new HashMap<>();
        // Hours at start (3) and at now (1) fall inside, and those at end (5) and one millisecond
        // before start (7) do not. The total is therefore 4: the window includes its start and
        // excludes its end.
        for (long[] l : new long[][] {{start, 3}, {end, 5}, {start - 1, 7}, {now(), 1}})
            months.computeIfAbsent(fmt("yyyy_MM", l[0]), k -> new JSONArray()).put(log(l[0], "hours", l[1]));
        for (Map.Entry<String, JSONArray> m : months.entrySet())
            fp.edit().putString("flutter.time_logs_" + m.getKey(), m.getValue().toString()).commit();
        fire("weekly");
        posted(1004, "weekly_summary_v2", "Your Weekly Activity", "4 hours were recorded this week.");
    }

    @Test
    public void reminderPostsBeforeAndAtTheVisitInPlainAndGenZWording() {
        // Not exact, so the before-visit wording is used, and a missing visit type reads as a
        // return visit.
        fire("reminder", "recordId", "r", "name", "Ann", "notificationId", 7, "visitTime", now() + 60 * MIN);
        posted(7, "visit_reminders_v2", "Upcoming Return Visit", "Your return visit with Ann is in 30 minutes.");
        // Exact with Bible Study gives the at-the-visit wording, with Study as the title.
        fire("reminder", "recordId", "r", "name", "Ann", "visitType", "Bible Study", "isExact", true,
                "notificationId", 8, "visitTime", now() + MIN);
        posted(8, "visit_reminders_v2", "Study", "Your study with Ann is now.");
        // With this mode on, the nickname appears trimmed in the text.
        fp.edit().putBoolean("flutter.genz_mode_enabled", true).putString("flutter.genz_nickname", " Max ").commit();
        app.getSharedPreferences("GenZPrefs", 0).edit().putString("pool_Male_exact", "21").commit();
        fire("reminder", "recordId", "s", "name", "Ann", "visitType", "study", "isExact", true,
                "notificationId", 9, "visitTime", now() + MIN);
        posted(9, "visit_reminders_v2", "It's time to Study", "Max 👀 Ann waiting emo… study time ayyindi!");
    }

    @Test
    public void reminderRepeatForTheSameTimeIsSkippedAndStaleOnesDropped() {
        long v = now() + 60 * MIN;
        // The first call posts. After cancelling, the same record, id and visit time count as a
        // repeat and are skipped, while a visit time one minute later posts again.
        fire("reminder", "recordId", "r", "notificationId", 7, "visitTime", v);
        nm.cancelAll();
        fire("reminder", "recordId", "r", "notificationId", 7, "visitTime", v);
        assertEquals(0, snm.size());
        fire("reminder", "recordId", "r", "notificationId", 7, "visitTime", v + MIN);
        assertEquals(1, snm.size());
        nm.cancelAll();
        // A non-exact reminder only four minutes ahead is dropped, and so is an exact one 16
        // minutes past, while an exact one 10 minutes past still posts.
        fire("reminder", "recordId", "r", "notificationId", 7, "visitTime", now() + 4 * MIN);
        fire("reminder", "recordId", "r", "isExact", true, "notificationId", 8, "visitTime", now() - 16 * MIN);
        assertEquals(0, snm.size());
        fire("reminder", "recordId", "r", "isExact", true, "notificationId", 8, "visitTime", now() - 10 * MIN);
        assertEquals(1, snm.size());
    }

    Object[] afterVisit(String id, long scheduled) {
        // scheduledDate must equal the record's stored date; a different date marks the visit as
        // moved.
        return new Object[] {"recordId", id, "scheduledDate", day(scheduled), "name", "Ann", "notificationId", 5};
    }

    @Test
    public void afterVisitPostsInsideItsWindow() throws Exception {
        long v = now() - 20 * MIN;
        store(visit("r", v));
        // Twenty minutes after the visit lies inside the window for the default 15-minute offset.
        fire("after_visit", afterVisit("r", v));
        posted(5, "update_reminders_v2", "Update Return Visit Details", "Add the details from your return visit.");
    }

    @Test
    public void afterVisitSkipsPastWindowMovedDateAndRepeat() throws Exception {
        long late = now() - 50 * MIN, ok = now() - 20 * MIN;
        store(visit("r", late), visit("q", ok));
        fire("after_visit", afterVisit("r", late)); // window ended 5 minutes ago
        fire("after_visit", afterVisit("q", ok - DAY)); // the visit has moved
        assertEquals(0, snm.size());
        fire("after_visit", afterVisit("q", ok));
        assertEquals(1, snm.size());
        nm.cancelAll();
        // Once posted for this visit, a repeat is skipped.
        fire("after_visit", afterVisit("q", ok));
        assertEquals(0, snm.size());
        // With a 60-minute offset a visit 50 minutes ago is inside its window.
        fp.edit().putInt("flutter.after_visit_reminder_offset", 60).commit();
        store(visit("p", late));
        fire("after_visit", afterVisit("p", late));
        assertEquals(1, snm.size());
    }

    @Test
    public void overdueVisitPostsOnlyWhileTheDateMatches() throws Exception {
        // The id is stored as a JSON number and matched by its string form. The notification id is
        // "42".hashCode(), 52 * 31 + 50 = 1662, plus 5000, giving 6662.
        store(rec(42, "rv", "2025-03-01"));
        // This scheduledDate differs from the stored date, so the visit counts as moved and
        // nothing is posted.
        fire("overdue_visit", "recordId", "42", "scheduledDate", "2025-02-28");
        assertEquals(0, snm.size());
        fire("overdue_visit", "recordId", "42", "scheduledDate", "2025-03-01");
        posted(6662, "overdue_reminders_v2", "Follow-Up Pending", "Follow up with Ann for your return visit.");
        nm.cancelAll();
        fire("overdue_visit", "recordId", "42", "scheduledDate", "2025-03-01");
        assertEquals(0, snm.size());
    }

    @Test
    public void switchedOffPostsNothingButStillRearms() {
        AlarmManager am = app.getSystemService(AlarmManager.class);
        fp.edit().putBoolean("flutter.notifications_enabled", false).commit();
        fire("weekly");
        assertEquals(0, snm.size());
        List<org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
        // The single alarm afterwards is the next weekly one, armed even though nothing was
        // posted.
        assertEquals(1, alarms.size());
        assertEquals("weekly", shadowOf(alarms.get(0).operation).getSavedIntent().getStringExtra("type"));
        fp.edit().putBoolean("flutter.notifications_enabled", true).putBoolean("flutter.notify_weekly", false)
                .putBoolean("flutter.notify_reminders", false).commit();
        fire("weekly");
        fire("reminder", "name", "Ann");
        // Each type has its own switch: with notify_weekly and notify_reminders off neither posts,
        // and turning notify_weekly back on lets the weekly summary post.
        assertEquals(0, snm.size());
        fp.edit().putBoolean("flutter.notify_weekly", true).commit();
        fire("weekly");
        assertEquals(1, snm.size());
    }

    @Test
    public void showTestNotificationPostsOnTheDailyChannel() {
        // The channel call answers true and posts under the fixed id 9999.
        assertEquals(true, call("showTestNotification", null));
        posted(9999, "daily_summary_v2", "Test Notification 🔔", "Notifications are set up and working on your device!");
        assertNotNull(nm.getNotificationChannel("daily_summary_v2"));
    }

    @Test
    public void cancelPersonNotificationsCancelsItsFourIds() {
        for (int id : new int[] {97, 1097, 2097, 5097, 98})
            nm.notify(id, new Notification.Builder(app, "c").setSmallIcon(android.R.drawable.star_on).build());
        // An empty or missing recordId cancels nothing but still answers true.
        assertEquals(true, call("cancelPersonNotifications", Collections.singletonMap("recordId", "")));
        assertEquals(true, call("cancelPersonNotifications", null));
        assertEquals(5, snm.size());
        assertEquals(true, call("cancelPersonNotifications", Collections.singletonMap("recordId", "a")));
        // For "a" the four cancelled ids are 97, 1097, 2097 and 5097, the hash 97 plus 0, 1000,
        // 2000 and 5000, so 98 stays.
        assertEquals(1, snm.size());
        assertNotNull(snm.getNotification(98));
    }
}
