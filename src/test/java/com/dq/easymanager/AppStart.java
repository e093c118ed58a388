/*
 * Starts the launcher activity under Robolectric and waits for the file scan to finish. It then
 * renders the window at 480×800 with native graphics, saves the picture as target/screen.png and
 * prints the text of every visible TextView.
 */
package com.dq.easymanager;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dq.easymanager.providers.FilelistManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The app's start (README): the launcher's first screen, its texts on stdout and its picture in target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        FileManagerAppFrame frame = Robolectric.buildActivity(FileManagerAppFrame.class).setup().get();
        // Polls up to 2000 times at 5 ms, about 10 s, for the scan to end. The extra 50 ms and the
        // idle that follow let the results posted to the main thread be applied.
        for (int i = 0; i < 2000 && FilelistManager.getInstance(frame).isScanning(); i++) Thread.sleep(5);
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        View decor = frame.getWindow().getDecorView();
        // Exact 480×800 measure specs, then a matching layout, so the decor view draws at the
        // bitmap's size.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode makes this draw real pixels into the bitmap.
        decor.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        print(decor);
    }

    private static void print(View view) {
        // Depth-first walk that prints only TextViews that are shown, skipping any under a hidden
        // parent.
        if (view instanceof TextView && view.isShown()) System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
}
