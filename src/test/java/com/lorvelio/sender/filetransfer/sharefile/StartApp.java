/*
 * Starts each activity named by a launch intent through its full setup, advances the main looper
 * 6500 ms, and follows the next started activity. The loop ends when a screen starts no other. The
 * last screen's decor view is then measured, laid out and drawn at display size into an ARGB_8888
 * bitmap and saved as a PNG. A static initializer points the app's statistics URL at a local
 * StatsServer before the test runs.
 */
package com.lorvelio.sender.filetransfer.sharefile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;

import statsserver.StatsServer;

/**
 * The README's start command: starts the app as a launcher would (the Application, then the
 * manifest's launcher activity), runs the main looper through the splash delay, follows the
 * screens it opens and writes a PNG of the one that then shows to -Dstart.png
 * (target/start.png by default).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    static {
        // the app's statistics go to a local stand-in of its server
        try {
            // A static initializer cannot throw a checked exception, so an IOException from the
            // server is rethrown as UncheckedIOException and fails class loading.
            System.setProperty("stats.report.url", new StatsServer(0).url());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        while (intent != null) {
            // The class named by the intent's component is loaded by name, and asSubclass throws
            // ClassCastException if it is not an Activity.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(screen, intent).setup().get();
            // the splash moves on after 6000 ms
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6500));
            // getNextStartedActivity returns null when the screen started nothing, which ends the
            // loop with the last screen in activity.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        View decor = activity.getWindow().getDecorView();
        int width = app.getResources().getDisplayMetrics().widthPixels;
        int height = app.getResources().getDisplayMetrics().heightPixels;
        // Measuring with EXACTLY specs and laying out by hand gives the decor view the full
        // display size before it is drawn.
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The start.png system property overrides the default path, which is made absolute so the
        // printed location is unambiguous. Missing parent folders are created next.
        File file = new File(System.getProperty("start.png", "target/start.png")).getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Start screen " + activity.getClass().getSimpleName() + ": " + file);
        // A non-empty file shows that the bitmap was actually compressed and written.
        assertTrue(file.length() > 0);
    }
}
