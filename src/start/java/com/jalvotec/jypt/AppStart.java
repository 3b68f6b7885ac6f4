/*
 * Runs the app's start as a test: it builds the launcher activity and then builds whichever screen
 * the launcher started, from that intent. After a short wait with the looper running, it prints
 * the screen's texts and draws its window to a PNG.
 */
package com.jalvotec.jypt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start on this machine: the backend stand-in runs, Android (here Robolectric) starts the
 * launcher activity, and the screen it reaches is printed as text and drawn to target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The launcher has to have started another activity; if it started none, intent is null
        // and the next line throws NullPointerException.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        // Gives the screen 1.5 seconds of looper runs so that its first answers can arrive; this
        // is well below waitFor's own 10-second limit, so the wait never fails.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        System.out.println("Screen reached: " + type.getSimpleName() + "\n" + texts(screen));

        View root = screen.getWindow().getDecorView();
        // Nothing has measured the window here, so it is laid out at a fixed 480 by 800 pixels;
        // the native graphics mode on the class lets draw produce real pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        // Creates the target directory if it does not exist yet; PNG is lossless, so the quality
        // value has no effect.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
