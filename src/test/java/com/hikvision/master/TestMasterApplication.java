package com.hikvision.master;

/**
 * Robolectric runs this in place of MasterApplication (a "Test" class beside the manifest's
 * application). onCreate is the app's own; only CrashHandler's default handler is taken back
 * afterwards, because it ends the process with System.exit, which would end the whole test JVM on
 * the first uncaught exception of a background thread.
 */
public class TestMasterApplication extends MasterApplication {
    @Override
    public void onCreate() {
        Thread.UncaughtExceptionHandler testHandler = Thread.getDefaultUncaughtExceptionHandler();
        super.onCreate();
        Thread.setDefaultUncaughtExceptionHandler(testHandler);
    }
}
