/*
 * Exercises one bridge type whose behaviour differs with the int passed to its constructor. It
 * covers the logging of profile-install result codes, a deferred-component channel that answers
 * null, list encoding and decoding, and preference summaries. Logs are read back from
 * Robolectric's shadow log under the ProfileInstaller tag.
 */
package app.profile;

import static org.junit.Assert.*;

import android.content.Context;
import android.util.Log;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.io.Serializable;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;

@RunWith(RobolectricTestRunner.class)
public class ProfileInstallerBridgeTest {
    /**
     * Serializable only so that its class name appears in an object stream, which the decoding
     * test then corrupts.
     */
    static class Q implements Serializable {}

    ProfileInstallerBridge p0 = new ProfileInstallerBridge(0), p25 = new ProfileInstallerBridge(25);

    @Test public void logsInstallResults() {
        String[] names = {"INSTALL_SUCCESS", "ALREADY_INSTALLED", "UNSUPPORTED_ART_VERSION", "NOT_WRITABLE",
            "DESIRED_FORMAT_UNSUPPORTED", "BASELINE_PROFILE_NOT_FOUND", "IO_EXCEPTION", "PARSE_EXCEPTION", null,
            "INSTALL_SKIP_FILE_SUCCESS", "DELETE_SKIP_FILE_SUCCESS"};
        Exception x = new Exception();
        // Codes 1 to 11 map in order to the names. Code 9 logs an empty message; codes 6 to 8 log
        // at error level with the exception, and the rest at debug without one.
        for (int c = 1; c <= 11; c++) p0.onResultReceived(c, x);
        p0.onDiagnosticReceived();
        ProfileInstallerBridge p11 = new ProfileInstallerBridge(11);
        p11.onResultReceived(7, x);
        p11.onDiagnosticReceived();
        List<LogItem> logs = ShadowLog.getLogsForTag("ProfileInstaller");
        // The twelve logs are eleven results plus one diagnostic, all from p0; the instance built
        // with 11 adds no log.
        assertEquals(12, logs.size());
        for (int c = 1; c <= 11; c++) {
            LogItem l = logs.get(c - 1);
            boolean err = c >= 6 && c <= 8;
            assertEquals(names[c - 1] == null ? "" : "RESULT_" + names[c - 1], l.msg);
            assertEquals(err ? Log.ERROR : Log.DEBUG, l.type);
            assertSame(err ? x : null, l.throwable);
        }
        assertEquals("DIAGNOSTIC_PROFILE_IS_COMPRESSED", logs.get(11).msg);
    }

    @Test public void deferredComponentCallsSucceedWithNull() {
        FlutterEngine engine = new FlutterEngine();
        List<Object> got = new ArrayList<>();
        engine.getDartExecutor().handlers.get("flutter/deferredcomponent").onMethodCall(new MethodCall("installDeferredComponent", null), new MethodChannel.Result() {
            public void error(String c, String m, Object d) { got.add("error"); }
            public void notImplemented() { got.add("notImplemented"); }
            public void success(Object v) { got.add(v); }
        });
        // A single null shows that success was called with null and nothing else.
        assertEquals(Collections.singletonList(null), got);
    }

    @Test public void encodesAndDecodesLists() throws Exception {
        List<Object> mixed = Arrays.asList("a", 1, "b");
        // p0 keeps only the strings, so 1 is dropped, while p25 round-trips the whole list.
        assertEquals(Arrays.asList("a", "b"), p0.decodeList(p0.encodeList(mixed)));
        assertEquals(mixed, p25.decodeList(p25.encodeList(mixed)));
        String nul = p25.encodeList(null);
        assertNull(p25.decodeList(nul));
        // Only p25 encodes and decodes null; p0 throws for it.
        assertThrows(NullPointerException.class, () -> p0.encodeList(null));
        assertThrows(NullPointerException.class, () -> p0.decodeList(nul));
        Throwable e = assertThrows(RuntimeException.class, () -> p25.encodeList(List.of(new Object())));
        // Failures come wrapped in RuntimeException with the original cause: not serializable, an
        // unreadable stream, or an unknown class.
        assertTrue(e.getCause() instanceof java.io.NotSerializableException);
        e = assertThrows(RuntimeException.class, () -> p25.decodeList("AAAA"));
        assertTrue(e.getCause() instanceof java.io.IOException);
        // ISO-8859-1 maps each byte to one char and back, so the class name can be edited as text.
        // Test$Q and Test$Z have equal length, so the stream stays well formed except that its
        // class cannot be found. Line breaks are removed first because java.util's basic decoder
        // rejects them.
        String q = new String(java.util.Base64.getDecoder().decode(p0.encodeList(List.of(new Q()))
            .replace("\n", "")), "ISO-8859-1").replace("Test$Q", "Test$Z");
        e = assertThrows(RuntimeException.class,
            () -> p25.decodeList(java.util.Base64.getEncoder().encodeToString(q.getBytes("ISO-8859-1"))));
        assertTrue(e.getCause() instanceof ClassNotFoundException);
        // Malformed input fails with a bare IllegalArgumentException for both instances.
        assertThrows(IllegalArgumentException.class, () -> p0.decodeList("x"));
        assertThrows(IllegalArgumentException.class, () -> p25.decodeList("x"));
    }

    @Test public void summaryShowsTheValueOrNotSet() {
        Context c = RuntimeEnvironment.getApplication();
        String notSet = c.getString(androidx.preference.R.string.not_set);
        ProfileInstallerBridge p6 = new ProfileInstallerBridge(6);
        EditTextPreference et = new EditTextPreference(c);
        ListPreference lp = new ListPreference(c);
        // An empty preference shows the library's not_set string; p6 handles EditTextPreference
        // and p0 handles ListPreference.
        assertEquals(notSet, p6.getSummary(et));
        assertEquals(notSet, p0.getSummary(lp));
        et.setText("Ann");
        lp.setEntries(new CharSequence[] {"Daily"});
        lp.setEntryValues(new CharSequence[] {"d"});
        lp.setValue("d");
        assertEquals("Ann", p6.getSummary(et));
        // The list summary is the entry for the selected value, not the value itself.
        assertEquals("Daily", p0.getSummary(lp));
        // Each instance casts to its own preference type, so swapping them throws.
        assertThrows(ClassCastException.class, () -> p6.getSummary(lp));
        assertThrows(ClassCastException.class, () -> p0.getSummary(et));
    }
}
