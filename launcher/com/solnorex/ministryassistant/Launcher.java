package com.solnorex.ministryassistant;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Starts MainActivity under Robolectric as Android would, and prints what the app sent to Dart.
 * With -Dlaunch.file=PATH it opens that file with the app (a VIEW intent), else it starts the app
 * from the launcher. Then it plays Dart once: it asks the channel for the pending import.
 * Not a test: run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void launch() {
        String path = System.getProperty("launch.file", "");
        Intent intent;
        if (path.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(path).getAbsoluteFile()));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        DartExecutor dart = activity.getFlutterEngine().getDartExecutor();
        System.out.println("MainActivity started; channels with a handler: " + dart.handlers.keySet());
        for (Map.Entry<String, MethodCall> sent : dart.sent) {
            System.out.println("sent to Dart on " + sent.getKey() + ": " + sent.getValue().method + "(" + sent.getValue().arguments + ")");
        }
        dart.handlers.get(activity.channelName).onMethodCall(new MethodCall("getPendingImportFile", null), new MethodChannel.Result() {
            @Override
            public void error(String code, String message, Object details) {
                System.out.println("Dart asked getPendingImportFile: error " + code + " " + message);
            }

            @Override
            public void notImplemented() {
                System.out.println("Dart asked getPendingImportFile: not implemented");
            }

            @Override
            public void success(Object value) {
                System.out.println("Dart asked getPendingImportFile: " + value);
            }
        });
    }
}
