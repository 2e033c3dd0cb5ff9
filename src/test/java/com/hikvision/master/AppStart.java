/*
 * Starts PlatformServer, points Config at it and builds the app's launcher activity, then follows
 * each activity it starts until none is left. It prints the visible texts of the last screen and
 * draws that screen into a PNG. Native graphics mode lets decor.draw produce real pixels, and the
 * qualifier fixes the screen size. The server is stopped in finally even when launching or saving
 * fails.
 */
package com.hikvision.master;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.hikvision.master.server.stub.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The program's start (README): starts the platform server replacement, stores it as the app's
 * server the way the server settings screen does, launches the launcher activity under
 * MasterApplication, prints the texts of the screen on top and saves it to target/screen.png.
 * Not a *Test, so the plain test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        PlatformServer server = PlatformServer.start(0);
        try {
            Config.getIns().setServerAddress("127.0.0.1");
            Config.getIns().setServerPort(String.valueOf(server.port()));
            System.out.println("Platform server: https://127.0.0.1:" + server.port() + "/msp/mobile/");

            // The launcher intent comes from the package manager, so the test starts whatever
            // activity the manifest declares as the launcher rather than a fixed class.
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The class is loaded by name and checked with asSubclass, which throws
            // ClassCastException if the component is not an Activity.
            Activity top = Robolectric.buildActivity(Activity.class.getClassLoader()
                    .loadClass(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
            // Follow the screens the launcher opens by itself (the server settings when none is set).
            Intent next;
            // Each started intent becomes the new top, and the loop ends when the newest screen
            // starts nothing.
            while ((next = shadowOf(top).getNextStartedActivity()) != null) {
                top = Robolectric.buildActivity(Activity.class.getClassLoader()
                        .loadClass(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
            // Runs the tasks the screens posted after setup, so the captured screen includes their
            // effects.
            ShadowLooper.idleMainLooper();

            View decor = top.getWindow().getDecorView();
            System.out.println("Screen: " + top.getClass().getName());
            printTexts(decor);
            // The bitmap takes the decor view's laid-out size, which follows the w360dp-h640dp
            // qualifier.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // The path is relative to the test run's working directory, and the target directory
            // must already exist or FileOutputStream throws.
            File out = new File("target/screen.png");
            OutputStream stream = new FileOutputStream(out);
            try {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            } finally {
                stream.close();
            }
            System.out.println("Saved " + out.getPath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with its whole subtree, and INVISIBLE
        // counts as hidden too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Non-empty text is printed as it is; an empty EditText prints its hint in brackets
            // instead, so empty fields still show what they ask for.
            if (text.getText().length() > 0) {
                System.out.println("  " + text.getText());
            } else if (text instanceof EditText && text.getHint() != null) {
                System.out.println("  [" + text.getHint() + "]");
            }
        }
        // Children are visited in child order after the view itself, which gives a depth-first
        // listing of the hierarchy.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
