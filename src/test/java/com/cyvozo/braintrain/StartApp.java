/*
 * Launches the launcher activity and follows every activity the app goes on to start until none
 * appears within five seconds. It then prints the last activity's class and visible text and
 * writes a PNG of its decor view. NATIVE graphics mode makes the draw produce real pixels, so the
 * image shows the window.
 */
package com.cyvozo.braintrain;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: launches the manifest's launcher activity in Robolectric, lets the app navigate, then
 * prints the activity that shows with its visible text and writes target/start.png of its window.
 * Run by the README's start command against the stand-in server named by -Dbraintrain.server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity activity = AppDriver.launch();
        Activity next;
        // Each wait lasts up to 5000 ms; the last activity reached is the one reported.
        while ((next = nextOrNull()) != null) {
            activity = next;
        }
        AppDriver.waitFor(() -> true, 0);
        System.out.println("showing: " + activity.getClass().getName());
        System.out.println("text: " + AppDriver.visibleTexts(activity));
        View root = activity.getWindow().getDecorView();
        // The window must already be laid out, because createBitmap throws on a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window: target/start.png");
    }

    private static Activity nextOrNull() throws ClassNotFoundException {
        try {
            return AppDriver.next(5000);
        } catch (AssertionError timedOut) {
            return null;
        }
    }
}
