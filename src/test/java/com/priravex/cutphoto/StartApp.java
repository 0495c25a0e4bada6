/*
 * Renders MainActivity's window to a PNG file so the start screen can be viewed without a device.
 */
package com.priravex.cutphoto;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.priravex.cutphoto.hapi.cutpage.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, its host here: MainActivity is created and resumed, and its
 * screen is written to target/start-screen.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // setup() runs create, start, postCreate, resume and visible, so the decor view is laid
        // out and has a size.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        // createBitmap throws for a zero width or height, so this line depends on the layout
        // above.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory; if target does not exist, the constructor
        // throws and the test fails.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
