package com.solnorex.ministryassistant;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.Map;

import F0.b_2;

import N0.k_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import s0.e_2;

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
        b_2 dart = activity.h.b.c;
        System.out.println("MainActivity started; channels with a handler: " + dart.handlers.keySet());
        for (Map.Entry<String, e_2> sent : dart.sent) {
            System.out.println("sent to Dart on " + sent.getKey() + ": " + sent.getValue().h + "(" + sent.getValue().i + ")");
        }
        dart.handlers.get(activity.channelName).b(new e_2("getPendingImportFile", null), new k_2() {
            @Override
            public void a(String code, String message, Object details) {
                System.out.println("Dart asked getPendingImportFile: error " + code + " " + message);
            }

            @Override
            public void b() {
                System.out.println("Dart asked getPendingImportFile: not implemented");
            }

            @Override
            public void c(Object value) {
                System.out.println("Dart asked getPendingImportFile: " + value);
            }
        });
    }
}
