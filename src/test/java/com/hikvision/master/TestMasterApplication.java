/*
 * Clears what the previous test's application leaves in shared static state before the app's own
 * onCreate runs. It releases the previous instance's resources, resets Notifier's singleton field
 * by reflection, and puts the runner's default uncaught-exception handler back once super.onCreate
 * has replaced it.
 */
package com.hikvision.master;

import com.hikvision.master.ys7.buiness.Notifier;

import java.lang.reflect.Field;

/**
 * Robolectric runs this in place of MasterApplication (a "Test" class beside the manifest's
 * application). onCreate is the app's own. Around it, what one JVM running many tests needs, where
 * the app expects a process of its own: the app of the previous test ends (its call-in and hang-up
 * listeners would otherwise keep answering calls in the shared message manager, and Notifier keeps
 * that app's notification service), and CrashHandler's default handler is taken back afterwards,
 * because it ends the process with System.exit, which would end the whole test JVM on the first
 * uncaught exception of a background thread.
 */
public class TestMasterApplication extends MasterApplication {
    @Override
    public void onCreate() {
        MasterApplication previous = getIns();
        if (previous != null) {
            previous.releaseResource();
        }
        try {
            // Setting the static field to null drops the instance kept from the previous app. If
            // the field is renamed, the lookup throws and the start fails with
            // IllegalStateException instead of silently keeping the old instance.
            Field notifier = Notifier.class.getDeclaredField("mSingleton");
            notifier.setAccessible(true);
            notifier.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Read before super.onCreate, because that call installs CrashHandler as the default
        // handler.
        Thread.UncaughtExceptionHandler testHandler = Thread.getDefaultUncaughtExceptionHandler();
        super.onCreate();
        Thread.setDefaultUncaughtExceptionHandler(testHandler);
    }
}
