/*
 * Hosts the Flutter UI and bridges it to Android over one method channel named by channelName.
 * Incoming intents become Dart calls: a VIEW intent's content is copied to a cache file whose path
 * is sent as handleImportFile, and a NOTIFICATION_CLICK intent's route and record id are sent as
 * handleNotificationClick. Both values are also kept in pending fields. Dart's own calls go to
 * NotificationMethodHandler, and a notification permission request keeps its Result in
 * permissionCallback until onRequestPermissionsResult answers it with the grant outcome.
 */
package com.solnorex.ministryassistant;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;

import androidx.core.app.NotificationManagerCompat;

import app.channel.NotificationMethodHandler;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.MapsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.io.ConstantsKt;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.internal.Intrinsics;

public final class MainActivity extends FlutterActivity {
    /**
     * The handler set in configureFlutterEngine and the calls sent from handleIntent both use this
     * name, so both directions share one channel.
     */
    public final String channelName = "com.solnorex.ministryassistant/notifications";
    /**
     * Last notification-click arguments, a map of route and recordId; it is set even when no
     * Flutter engine is available to deliver them.
     */
    public LinkedHashMap pendingClickParams;
    /**
     * Last import path; it is kept even when the Dart call could not be sent.
     */
    public String pendingImportPath;
    /**
     * Result of an outstanding permission request, cleared after it is answered.
     */
    public MethodChannel.Result permissionCallback;
    /**
     * Request code that onRequestPermissionsResult matches to tell this activity's notification
     * request apart from others.
     */
    public final int permissionRequestCode = 123;

    public final void handleIntent(Intent intent) {
        DartExecutor dartExecutor;
        if (intent != null) {
            if (Intrinsics.areEqual(intent.getAction(), "android.intent.action.VIEW")) {
                Uri data = intent.getData();
                if (data != null) {
                    // If copying throws, path keeps this URI path value, and that is what gets
                    // sent.
                    String path = data.getPath();
                    try {
                        // copy the opened file into the cache so it can be passed on by path
                        InputStream inputStream = getContentResolver().openInputStream(data);
                        // Every import overwrites the same cache file, so only the latest imported
                        // content is kept.
                        File file = new File(getCacheDir(), "imported_person.asp");
                        if (inputStream != null) {
                            try {
                                FileOutputStream fileOutputStream = new FileOutputStream(file);
                                try {
                                    // Each stream is closed on both paths: closeFinally closes it
                                    // and keeps the original exception when an error is rethrown,
                                    // and a plain close follows on success.
                                    ByteStreamsKt.copyTo(inputStream, fileOutputStream, ConstantsKt.DEFAULT_BUFFER_SIZE);
                                } catch (Throwable th) {
                                    CloseableKt.closeFinally(fileOutputStream, th);
                                    throw th;
                                }
                                fileOutputStream.close();
                            } catch (Throwable th2) {
                                CloseableKt.closeFinally(inputStream, th2);
                                throw th2;
                            }
                            inputStream.close();
                        }
                        path = file.getAbsolutePath();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (path != null) {
                        this.pendingImportPath = path;
                        FlutterEngine engine = getFlutterEngine();
                        // If no engine or messenger is available, no call is sent and only the
                        // pending field records the path.
                        if (engine != null && (dartExecutor = engine.getDartExecutor()) != null) {
                            BinaryMessenger messenger = dartExecutor.getBinaryMessenger();
                            if (messenger != null) {
                                new MethodChannel(messenger, this.channelName).invokeMethod("handleImportFile", path, null);
                            }
                        }
                    }
                }
            } else if (Intrinsics.areEqual(intent.getAction(), "NOTIFICATION_CLICK")) {
                String route = intent.getStringExtra("route");
                String recordId = intent.getStringExtra("recordId");
                if (route != null) {
                    // A missing recordId is sent as an empty string, so Dart always receives both
                    // keys; a missing route drops the click entirely.
                    Pair[] pairs = {new Pair("route", route), new Pair("recordId", recordId != null ? recordId : "")};
                    LinkedHashMap clickParams = new LinkedHashMap(MapsKt.mapCapacity(2));
                    MapsKt.putAll(clickParams, pairs);
                    this.pendingClickParams = clickParams;
                    FlutterEngine engine = getFlutterEngine();
                    if (engine != null && (dartExecutor = engine.getDartExecutor()) != null) {
                        BinaryMessenger messenger = dartExecutor.getBinaryMessenger();
                        if (messenger != null) {
                            new MethodChannel(messenger, this.channelName).invokeMethod("handleNotificationClick", clickParams, null);
                        }
                    }
                }
            }
        }
    }

    public final boolean hasPermission(String permission) {
        try {
            // GET_PERMISSIONS is needed for requestedPermissions to be filled. The result only
            // says whether the manifest requests the permission, not whether it is granted. Any
            // failure returns false.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] requestedPermissions = packageInfo.requestedPermissions;
            if (requestedPermissions != null) {
                return ArraysKt.contains(requestedPermissions, permission);
            }
            return false;
        } catch (Exception unused) {
            return false;
        }
    }

    public final void requestNotificationPermission(MethodChannel.Result callback) {
        int sdkInt = Build.VERSION.SDK_INT;
        // Below Android 13 there is no runtime permission for posting notifications, so older
        // versions report success at once.
        if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
            int permissionState;
            if (sdkInt < Build.VERSION_CODES.TIRAMISU && TextUtils.equals("android.permission.POST_NOTIFICATIONS", "android.permission.POST_NOTIFICATIONS")) {
                permissionState = NotificationManagerCompat.from(this).areNotificationsEnabled() ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            } else {
                // checkPermission with this process's pid and uid returns the app's own grant
                // state.
                permissionState = checkPermission("android.permission.POST_NOTIFICATIONS", Process.myPid(), Process.myUid());
            }
            // An already granted permission answers without a prompt.
            if (permissionState == PackageManager.PERMISSION_GRANTED) {
                callback.success(Boolean.TRUE);
                return;
            }
            // The callback is stored before the request so onRequestPermissionsResult can answer
            // it later; a second request before that answer replaces it.
            this.permissionCallback = callback;
            String[] permissions = {"android.permission.POST_NOTIFICATIONS"};
            HashSet permissionsWithoutRequest = new HashSet();
            if (TextUtils.isEmpty(permissions[0])) {
                throw new IllegalArgumentException("Permission request for permissions " + Arrays.toString(permissions) + " must not contain null or empty values");
            }
            if (sdkInt < Build.VERSION_CODES.TIRAMISU && TextUtils.equals(permissions[0], "android.permission.POST_NOTIFICATIONS")) {
                permissionsWithoutRequest.add(0);
            }
            int size = permissionsWithoutRequest.size();
            String[] filteredPermissions = size > 0 ? new String[1 - size] : permissions;
            if (size > 0) {
                if (size == 1) {
                    return;
                }
                if (!permissionsWithoutRequest.contains(0)) {
                    filteredPermissions[0] = permissions[0];
                }
            }
            // The system shows the prompt and delivers the outcome to onRequestPermissionsResult
            // under permissionRequestCode.
            requestPermissions(permissions, this.permissionRequestCode);
            return;
        }
        callback.success(Boolean.TRUE);
    }

    @Override
    public final void configureFlutterEngine(FlutterEngine flutterEngine) {
        Intrinsics.checkNotNullParameter(flutterEngine, "flutterEngine");
        super.configureFlutterEngine(flutterEngine);
        // Dart's calls on the channel reach the handler, which answers them for this activity.
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), this.channelName).setMethodCallHandler(new NotificationMethodHandler(this));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Handles the launching intent, so an import or notification click that started the
        // activity is processed.
        handleIntent(getIntent());
    }

    @Override
    public final void onNewIntent(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent rather than the
        // launching one.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted;
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == this.permissionRequestCode) {
            // An empty grantResults, which the platform gives when the request is interrupted,
            // counts as denied.
            if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                granted = true;
            } else {
                granted = false;
            }
            MethodChannel.Result callback = this.permissionCallback;
            if (callback != null) {
                callback.success(Boolean.valueOf(granted));
            }
            // Clearing the field means a later stray result finds no callback and answers nothing.
            this.permissionCallback = null;
        }
    }
}
