/*
 * Robolectric tests that drive MainActivity's notification channel with no Dart running. Each test
 * launches the activity with an intent, which builds the engine and registers the channel handler.
 * It then plays Dart by handing calls to that handler and checks what the engine's DartExecutor
 * recorded as sent to Dart. Rec collects every answer as a list entry, so a one-element list means
 * exactly one answer and an empty list means none yet.
 */
package com.solnorex.ministryassistant;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import app.channel.NotificationMethodHandler;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.systemchannels.KeyEventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * CH is the channel name the handler is registered and looked up under; POST is the runtime
     * permission the prompt tests grant, deny and request.
     */
    static final String CH = "com.solnorex.ministryassistant/notifications", POST = "android.permission.POST_NOTIFICATIONS";
    static final String[] PERMS = {POST};

    /**
     * Success values are kept as they are, errors become "error " plus the code, and
     * notImplemented becomes its own string. That lets one list comparison check which kind of
     * answer came back and its value.
     */
    static class Rec implements MethodChannel.Result {
        final List<Object> got = new ArrayList<>();
        public void error(String code, String msg, Object d) { got.add("error " + code); }
        public void notImplemented() { got.add("notImplemented"); }
        public void success(Object v) { got.add(v); }
    }

    MainActivity act;

    /**
     * setup runs the activity through create, start and resume. Creating it builds the engine and
     * calls configureFlutterEngine, so handlers holds the channel handler once this returns.
     */
    void start(Intent i) { act = Robolectric.buildActivity(MainActivity.class, i).setup().get(); }

    DartExecutor dart() { return act.getFlutterEngine().getDartExecutor(); }

    List<Object> call(String m, Object args) { return rec(m, args).got; }

    /**
     * The call goes straight to the handler registered under CH. If none is registered, get
     * returns null and the call throws NullPointerException.
     */
    Rec rec(String m, Object args) {
        Rec r = new Rec();
        dart().handlers.get(CH).onMethodCall(new MethodCall(m, args), r);
        return r;
    }

    static List<Object> one(Object v) { return Collections.singletonList(v); }

    /**
     * Takes alternating keys and values. An odd count throws ArrayIndexOutOfBoundsException, a
     * non-String key throws ClassCastException, and a repeated key keeps its last value.
     */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /**
     * Checks the total number of sends but inspects only the last one. Count must be at least 1,
     * since it reads index count - 1.
     */
    void assertSent(int count, String method, Object args) {
        List<Map.Entry<String, MethodCall>> sent = dart().sent;
        assertEquals(count, sent.size());
        assertEquals(CH, sent.get(count - 1).getKey());
        assertEquals(method, sent.get(count - 1).getValue().method);
        assertEquals(args, sent.get(count - 1).getValue().arguments);
    }

    @Test public void launchRegistersHandlerThatAnswersForThisActivity() {
        start(new Intent(Intent.ACTION_MAIN));
        assertTrue(dart().handlers.get(CH) instanceof NotificationMethodHandler);
        assertTrue(dart().sent.isEmpty());
        // Setting the field directly shows that the handler reads this activity's own pending
        // path.
        act.pendingImportPath = "/x";
        assertEquals(one("/x"), call("getPendingImportFile", null));
    }

    @Test public void viewIntentCopiesFileToCacheAndSendsPath() throws Exception {
        File f = File.createTempFile("person", ".asp");
        f.deleteOnExit();
        Files.write(f.toPath(), "one".getBytes());
        start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(f)));
        // createTempFile puts generated characters between prefix and suffix. The expected copy
        // name is still fixed at imported_person.asp.
        File copy = new File(act.getCacheDir(), "imported_person.asp");
        String path = copy.getAbsolutePath();
        assertSent(1, "handleImportFile", path);
        assertEquals("one", new String(Files.readAllBytes(copy.toPath())));
        assertEquals(one(path), call("getPendingImportFile", null));
        // Reading the pending path clears it, so a second read answers null.
        assertEquals(one(null), call("getPendingImportFile", null));

        // A second VIEW intent overwrites the same cached copy and sends the same path again,
        // raising the send count to 2.
        Files.write(f.toPath(), "two".getBytes());
        act.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(f)));
        assertSent(2, "handleImportFile", path);
        assertEquals("two", new String(Files.readAllBytes(copy.toPath())));
        assertEquals(one(path), call("getPendingImportFile", null));
    }

    @Test public void notificationClickSendsRouteAndRecordIdOnce() {
        start(new Intent("NOTIFICATION_CLICK").putExtra("route", "/visits"));
        // A missing recordId extra reaches Dart as an empty string, not null.
        Map<String, Object> click = map("route", "/visits", "recordId", "");
        assertSent(1, "handleNotificationClick", click);
        assertEquals(one(click), call("getPendingNotificationClick", null));
        assertEquals(one(null), call("getPendingNotificationClick", null));

        // A click intent carrying only recordId and no route sends nothing and leaves no pending
        // click.
        act.onNewIntent(new Intent("NOTIFICATION_CLICK").putExtra("recordId", "r1"));
        assertEquals(1, dart().sent.size());
        assertEquals(one(null), call("getPendingNotificationClick", null));

        act.onNewIntent(new Intent("NOTIFICATION_CLICK").putExtra("route", "/p").putExtra("recordId", "r1"));
        assertSent(2, "handleNotificationClick", map("route", "/p", "recordId", "r1"));
    }

    @Test public void notificationPermissionAnswersAtOnceOrAfterPrompt() {
        start(new Intent(Intent.ACTION_MAIN));
        // While the permission is granted, both method names answer true at once and no permission
        // request is started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(POST);
        assertEquals(one(true), call("requestNotificationPermission", null));
        assertEquals(one(true), call("requestPermission", map("permission", "POST_NOTIFICATIONS")));
        assertNull(shadowOf(act).getLastRequestedPermission());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(POST);
        Rec r = rec("requestPermission", map("permission", "POST_NOTIFICATIONS"));
        assertArrayEquals(PERMS, shadowOf(act).getLastRequestedPermission().requestedPermissions);
        assertTrue(r.got.isEmpty());
        // Request code 7 through onRequestPermissionsResult does not answer the pending call. The
        // answer arrives only through the activity result that reply plays.
        act.onRequestPermissionsResult(7, PERMS, new int[] {0});
        assertTrue(r.got.isEmpty());
        // -1 is PackageManager.PERMISSION_DENIED, so the pending call answers false.
        reply(-1);
        assertEquals(one(false), r.got);

        // A second prompt gets its own answer from the grant, 0 being PERMISSION_GRANTED. The
        // first Rec still holds its single false, so it is not answered twice.
        Rec r2 = rec("requestNotificationPermission", null);
        reply(0);
        assertEquals(one(true), r2.got);
        assertEquals(one(false), r.got);
    }

    /** Plays the system's permission dialog answering the pending request. */
    void reply(int grant) {
        // The permission request shows up as the next activity started for a result. Its intent is
        // answered with RESULT_OK (-1) and extras listing the requested names and their grant
        // results.
        ShadowActivity s = shadowOf(act);
        s.receiveResult(s.getNextStartedActivityForResult().intent, -1, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", PERMS)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {grant}));
    }

    @Test public void otherPermissionsOpenSettingsOrAnswerTrue() {
        start(new Intent(Intent.ACTION_MAIN));
        // Each pair is a permission name and the settings action its request is expected to open
        // with this package's URI.
        String[][] screens = {
            {"SCHEDULE_EXACT_ALARM", Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM},
            {"PACKAGE_USAGE_STATS", Settings.ACTION_USAGE_ACCESS_SETTINGS},
            {"REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS}};
        for (String[] s : screens) {
            // These answer true as soon as the settings screen is started, without waiting for the
            // user.
            assertEquals(one(true), call("requestPermission", map("permission", s[0])));
            Intent i = shadowOf(act).getNextStartedActivity();
            assertEquals(s[1], i.getAction());
            assertEquals("package:" + act.getPackageName(), i.getDataString());
        }
        // These two answer true without starting any screen.
        for (String p : new String[] {"RECEIVE_BOOT_COMPLETED", "VIBRATE"}) {
            assertEquals(one(true), call("requestPermission", map("permission", p)));
            assertNull(shadowOf(act).getNextStartedActivity());
        }
    }

    @Test public void requestPermissionErrors() {
        start(new Intent(Intent.ACTION_MAIN));
        // An unrecognised name gives UNKNOWN_PERMISSION. A missing key or null arguments gives
        // INVALID_ARGUMENT, since MethodCall.argument returns null for both.
        assertEquals(one("error UNKNOWN_PERMISSION"), call("requestPermission", map("permission", "CAMERA")));
        assertEquals(one("error INVALID_ARGUMENT"), call("requestPermission", map()));
        assertEquals(one("error INVALID_ARGUMENT"), call("requestPermission", null));
    }

    @Test public void allPermissionsStatusHasSixEntriesAndManifestOnes() {
        start(new Intent(Intent.ACTION_MAIN));
        // The status map is keyed by short permission names, not the full android.permission
        // names.
        Map<?, ?> st = (Map<?, ?>) call("getAllPermissionsStatus", null).get(0);
        assertEquals(new HashSet<>(Arrays.asList("POST_NOTIFICATIONS", "SCHEDULE_EXACT_ALARM", "PACKAGE_USAGE_STATS",
                "REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", "RECEIVE_BOOT_COMPLETED", "VIBRATE")), st.keySet());
        assertEquals(true, st.get("RECEIVE_BOOT_COMPLETED"));
        assertEquals(true, st.get("VIBRATE"));
        // hasPermission is false for a permission that was never granted.
        assertFalse(act.hasPermission("android.permission.CAMERA"));
    }

    @Test public void openAppSettingsOpensDetailsScreen() {
        start(new Intent(Intent.ACTION_MAIN));
        assertEquals(one(true), call("openAppSettings", null));
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, i.getAction());
        assertEquals("package:" + act.getPackageName(), i.getDataString());
    }

    @Test public void changeAppIconSwitchesAliases() {
        start(new Intent(Intent.ACTION_MAIN));
        PackageManager pm = act.getPackageManager();
        // Icon changes are made by enabling one launcher alias and disabling the other.
        ComponentName teal = new ComponentName(act, act.getPackageName() + ".MainActivityAliasTeal");
        ComponentName def = new ComponentName(act, act.getPackageName() + ".MainActivityAliasDefault");
        assertEquals(one(true), call("changeAppIcon", map("iconName", "teal")));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(teal));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(def));
        // "blue" switches back by enabling the default alias and disabling teal.
        assertEquals(one(true), call("changeAppIcon", map("iconName", "blue")));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(teal));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(def));
    }

    @Test public void unknownOrMissingMethodIsNotImplemented() {
        start(new Intent(Intent.ACTION_MAIN));
        assertEquals(one("notImplemented"), call("noSuchMethod", null));
        // A null method name is answered notImplemented as well, not with an error.
        assertEquals(one("notImplemented"), call(null, null));
    }

    @Test public void keyEventReplyHandsHandledFlag() throws Exception {
        List<Boolean> got = new ArrayList<>();
        // The outer handler wraps a handler built from a key-event response handler, and each
        // reply should reach the inner callback.
        NotificationMethodHandler h = new NotificationMethodHandler(new NotificationMethodHandler((KeyEventChannel.EventResponseHandler) got::add));
        h.reply(new JSONObject("{\"handled\":true}"));
        h.reply(new JSONObject("{\"other\":true}"));
        h.reply(null);
        // Only a JSON reply whose handled value is true gives true. A reply without that key, or a
        // null reply, gives false.
        assertEquals(Arrays.asList(true, false, false), got);
    }
}
