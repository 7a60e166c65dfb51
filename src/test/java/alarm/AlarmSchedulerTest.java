/*
 * Checks the scheduling of alarms for visit records kept in shared preferences: the four recurring
 * summary alarms, the per-visit alarms with their ids, offsets and extras, the catch-up pass that
 * posts a missed summary, and the unique watchdog work. Each test stores records as a JSON array
 * and then triggers a boot broadcast, a method-channel call, the receiver, the worker or the
 * scheduler directly. It then reads back the shadow alarm manager. The local hour is controlled by
 * swapping the default time zone, and worker bodies wait in the work list until a test drains it.
 */
package alarm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;
import androidx.work.*;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;
import com.solnorex.ministryassistant.*;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.text.SimpleDateFormat;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulerTest {
    static final long M = 60_000L, H = 60 * M, D = 24 * H;
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences fp = app.getSharedPreferences("FlutterSharedPreferences", 0);
    final ShadowAlarmManager am = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    final ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    final TimeZone zone = TimeZone.getDefault();
    /** Workers' doWork waits here until a test runs it, as it runs later than its enqueueing on a device. */
    final List<Runnable> work = new ArrayList<>();

    @Before
    public void setUp() {
        // Background work goes into the work list instead of running, while WorkManager's internal
        // tasks run inline on the calling thread.
        Configuration c = new Configuration.Builder().setExecutor(work::add).setTaskExecutor(Runnable::run).build();
        // Installed as the delegate so that WorkManager.getInstance, in the tests and in the app
        // code, uses this configuration.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, c, new WorkManagerTaskExecutor(c.getTaskExecutor()), true));
        // Exact alarms are allowed unless a test turns them off; exactOnlyWhereAllowed checks both
        // cases.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        hour(12);
    }

    @After
    public void tearDown() {
        // hour changes the JVM-wide default zone, so the original zone is put back for later
        // tests.
        TimeZone.setDefault(zone);
    }

    /**
     * The current UTC hour, read once at class load. Milliseconds divided by an hour give whole
     * hours since the epoch, and the remainder by 24 is the hour of the UTC day.
     */
    static final long UTC_HOUR = System.currentTimeMillis() / H % 24;

    /** Controls the local hour: the default zone is set so that it is h:xx now, on the UTC date. */
    static void hour(int h) {
        // The offset is h minus the UTC hour. With UTC_HOUR 14 and h 12 this gives GMT-02:00,
        // because %+03d always writes a sign and two digits.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", h - UTC_HOUR)));
    }

    static String day(int d) {
        // Formatted in the default zone, so the date follows the zone set by hour; d may be
        // negative for past dates.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + d * D));
    }

    static String rec(String id, String type, String date, String time) {
        return String.format("{\"id\":\"%s\",\"type\":\"%s\",\"name\":\"Ann\",\"nextVisitDate\":\"%s\",\"nextVisitTime\":\"%s\"}", id, type, date, time);
    }

    void records(String... r) {
        fp.edit().putString("flutter.all_records", "[" + String.join(",", r) + "]").apply();
    }

    static Intent in(ScheduledAlarm a) {
        // Recovers the intent saved in the alarm's pending intent, which carries the type and the
        // visit extras.
        return shadowOf(a.operation).getSavedIntent();
    }

    ScheduledAlarm alarm(String key, Object v) {
        // Returns the first alarm whose extra under key equals v; because v.equals is used, an
        // Integer v matches only an int extra.
        for (ScheduledAlarm a : am.getScheduledAlarms()) if (v.equals(in(a).getExtras().get(key))) return a;
        throw new AssertionError("no alarm " + v);
    }

    /** The next hour:00 still ahead, within a day (within a week, on Sunday, for the weekly one). */
    void summary(String type, int hour) {
        long at = alarm("type", type).triggerAtTime, now = System.currentTimeMillis();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(at);
        assertEquals(hour, c.get(Calendar.HOUR_OF_DAY));
        // Test zones are whole hours from UTC, so a local hour:00 is also a multiple of an hour in
        // epoch milliseconds.
        assertEquals(0, at % H);
        // Hour 20 is the weekly alarm, which may lie up to seven days ahead; the others must fall
        // within one day.
        assertTrue(at > now && at <= now + (hour == 20 ? 7 : 1) * D);
        if (hour == 20) assertEquals(Calendar.SUNDAY, c.get(Calendar.DAY_OF_WEEK));
    }

    void alarmsArmed() {
        List<String> t = new ArrayList<>();
        for (ScheduledAlarm a : am.getScheduledAlarms()) t.add(in(a).getStringExtra("type"));
        Collections.sort(t);
        // One record a day ahead gives eight alarms: the four summaries, two reminders (30 minutes
        // before and at the visit), an after-visit alarm and an overdue-visit alarm.
        assertEquals(Arrays.asList("after_visit", "daily", "evening", "overdue", "overdue_visit", "reminder", "reminder", "weekly"), t);
        summary("daily", 8);
        summary("evening", 19);
        summary("overdue", 9);
        summary("weekly", 20);
    }

    UUID armed() throws Exception {
        alarmsArmed();
        // Runs what is pending on the main looper before the unique work is queried.
        shadowOf(Looper.getMainLooper()).idle();
        List<WorkInfo> w = WorkManager.getInstance(app).getWorkInfosForUniqueWork("notification_watchdog").get();
        assertEquals(1, w.size());
        assertFalse(w.get(0).getState().isFinished());
        assertTrue(w.get(0).getTags().contains(NotificationWorker.class.getName()));
        // The id is returned so that a later boot can check the watchdog was kept, not replaced.
        return w.get(0).getId();
    }

    @Test
    public void bootArmsSummariesVisitsAndWatchdog() throws Exception {
        records(rec("a", "rv", day(1), "12:00"));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        UUID work = armed();
        // A second boot replaces each alarm and keeps the enqueued watchdog.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(work, armed());
    }

    @Test
    public void scheduleAlarmsFromDartArmsAndAnswersNull() throws Exception {
        records(rec("a", "rv", day(1), "12:00"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Starts as a non-null marker, so a null afterwards proves that success was called with
        // null.
        Object[] got = {"nothing"};
        activity.getFlutterEngine().getDartExecutor().handlers.get("com.solnorex.ministryassistant/notifications").onMethodCall(new MethodCall("scheduleAlarms", null), new MethodChannel.Result() {
            public void error(String code, String msg, Object details) { got[0] = "error"; }
            public void notImplemented() { got[0] = "notImplemented"; }
            public void success(Object value) { got[0] = value; }
        });
        assertNull(got[0]);
        armed();
    }

    @Test
    public void eachRecurringAlarmArmsItsNextOne() {
        records(rec("a", "rv", day(1), "12:00"));
        // Re-arming does not depend on notifications being on.
        fp.edit().putBoolean("flutter.notifications_enabled", false).apply();
        String[] types = {"daily", "evening", "overdue", "weekly"};
        int[] hours = {8, 19, 9, 20};
        for (int i = 0; i < 4; i++) {
            // Every alarm is cancelled first, so whatever remains afterwards was armed by this one
            // receiver call.
            for (ScheduledAlarm a : am.getScheduledAlarms()) ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(a.operation);
            new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class).putExtra("type", types[i]));
            summary(types[i], hours[i]);
            // The daily and the evening alarm also re-arm the visit alarms.
            if (i < 2) assertEquals(5, am.getScheduledAlarms().size());
        }
    }

    WorkInfo.State runWorker() throws Exception {
        OneTimeWorkRequest r = OneTimeWorkRequest.from(NotificationWorker.class);
        WorkManager.getInstance(app).enqueue(r);
        shadowOf(Looper.getMainLooper()).idle(); // startWork is called on the main thread
        while (!work.isEmpty()) work.remove(0).run();
        return WorkManager.getInstance(app).getWorkInfoById(r.getId()).get().getState();
    }

    @Test
    public void watchdogRearmsOrFails() throws Exception {
        records(rec("a", "rv", day(1), "12:00"));
        // With valid preferences the worker succeeds and every alarm is armed, as alarmsArmed
        // checks.
        assertEquals(WorkInfo.State.SUCCEEDED, runWorker());
        alarmsArmed();
        fp.edit().putString("flutter.after_visit_reminder_offset", "15").apply();
        assertEquals(WorkInfo.State.FAILED, runWorker());
    }

    @Test
    public void catchUpPostsMissedSummaryOnce() {
        hour(7);
        records(rec("a", "rv", day(-1), "10:00"));
        AlarmScheduler s = new AlarmScheduler(app);
        s.runCatchUpAndReschedule();
        assertNull(nm.getNotification(1003)); // before 09:00
        hour(12); // same day, 09:00 passed
        s.runCatchUpAndReschedule();
        assertNotNull(nm.getNotification(1003));
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // The missed summary is posted only once a day, so a third run after cancelling posts
        // nothing.
        s.runCatchUpAndReschedule();
        assertEquals(0, nm.size());
    }

    @Test
    public void catchUpHonoursSwitchesAndStillRearms() {
        records(rec("a", "rv", day(-1), "10:00"));
        fp.edit().putBoolean("flutter.notify_overdue", false).apply();
        new AlarmScheduler(app).runCatchUpAndReschedule();
        assertNull(nm.getNotification(1003));
        fp.edit().putBoolean("flutter.notify_overdue", true).putBoolean("flutter.notifications_enabled", false).apply();
        new AlarmScheduler(app).runCatchUpAndReschedule();
        assertEquals(0, nm.size());
        // Only the four summary alarms remain: the record's visit is past, so it gets no visit
        // alarms, yet the switches do not stop re-arming.
        assertEquals(4, am.getScheduledAlarms().size());
    }

    @Test
    public void onlyActiveTimedUpcomingRecordsGetAlarms() {
        // The visit time 20 minutes from now, as HH:mm in the current zone.
        String soon = new SimpleDateFormat("HH:mm", Locale.US).format(new Date(System.currentTimeMillis() + 20 * M));
        // The first four records are left out, in turn for an inactive type, no time, a past date
        // and an empty id; only the last one qualifies.
        records(rec("i", "inactive", day(1), "12:00"), rec("n", "rv", day(1), ""), rec("p", "rv", day(-1), "12:00"),
                rec("", "rv", day(1), "12:00"), rec("a", "rv", day(0), soon));
        new AlarmScheduler(app).scheduleVisitAlarms();
        // Only the visit in 20 minutes, and of it not the reminder 30 minutes before.
        List<Integer> ids = new ArrayList<>();
        for (ScheduledAlarm a : am.getScheduledAlarms()) ids.add(in(a).getIntExtra("notificationId", -1));
        Collections.sort(ids);
        // The ids are the record id's hash plus 0, 1000, 2000 and 5000. "a".hashCode() is 97,
        // which gives 1097 for the alarm at the visit, 2097 after it and 5097 overdue. The early
        // reminder, 97, is absent.
        assertEquals(Arrays.asList(1097, 2097, 5097), ids);
    }

    void visit(int id, String type, long at, boolean exact, long t) {
        ScheduledAlarm a = alarm("notificationId", id);
        Intent i = in(a);
        assertEquals(at, a.triggerAtTime);
        assertEquals(AlarmReceiver.class.getName(), i.getComponent().getClassName());
        assertEquals(type, i.getStringExtra("type"));
        // The default is the opposite of exact, so a missing isExact extra fails the check.
        assertEquals(exact, i.getBooleanExtra("isExact", !exact));
        assertEquals(t, i.getLongExtra("visitTime", 0));
        assertEquals("1700000000000|" + day(1) + "|Ann|study", i.getStringExtra("recordId") + "|"
                + i.getStringExtra("scheduledDate") + "|" + i.getStringExtra("name") + "|" + i.getStringExtra("visitType"));
    }

    @Test
    public void visitAlarmsCarryExtrasIdsAndOffsets() throws Exception {
        records(rec("1700000000000", "study", day(1), "12:00"));
        // The visit's epoch time, parsed in the current zone; every trigger below is an offset
        // from it.
        long t = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(day(1) + " 12:00").getTime();
        AlarmScheduler s = new AlarmScheduler(app);
        s.scheduleVisitAlarms();
        // The id's hash is negative; the ids are masked non-negative.
        visit(230778954, "reminder", t - 30 * M, false, t);
        // The defaults are 30 minutes before, at the visit (the only exact one), 15 minutes after
        // and 120 minutes after. The ids step up from the base by 1000, 2000 and 5000.
        visit(230779954, "reminder", t, true, t);
        visit(230780954, "after_visit", t + 15 * M, false, t);
        visit(230783954, "overdue_visit", t + 120 * M, false, t);
        fp.edit().putInt("flutter.after_visit_reminder_offset", 45).putInt("flutter.overdue_reminder_offset", 200).apply();
        s.scheduleVisitAlarms();
        visit(230780954, "after_visit", t + 45 * M, false, t);
        visit(230783954, "overdue_visit", t + 200 * M, false, t);
        // Rescheduling replaces the alarms under the same ids rather than adding to them, so four
        // remain.
        assertEquals(4, am.getScheduledAlarms().size());
    }

    @Test
    public void exactOnlyWhereAllowed() {
        records(rec("a", "rv", day(1), "12:00"));
        for (boolean allowed : new boolean[] {true, false}) {
            ShadowAlarmManager.setCanScheduleExactAlarms(allowed);
            new AlarmScheduler(app).runCatchUpAndReschedule();
            // Eight on both passes, because the second run replaces the first run's alarms.
            assertEquals(8, am.getScheduledAlarms().size());
            for (ScheduledAlarm a : am.getScheduledAlarms())
                assertEquals(allowed ? ShadowAlarmManager.WINDOW_EXACT : ShadowAlarmManager.WINDOW_HEURISTIC, a.getWindowLengthMs());
        }
    }
}
