package com.appyet;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.appyet.activity.MainActivity;
import com.table.tennis.news.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.StubServer;

/**
 * The README's start command (not part of the test run): starts the stub server on the module
 * file's port, launches the app on page -Dpage (default 0), prints the page's visible texts and
 * saves a picture of the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class Launcher {
    @Test
    public void start() throws Exception {
        StubServer server = new StubServer(AppTest.STUBS, 8765);
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("page", Integer.getInteger("page", 0))).setup().get();
            long end = System.currentTimeMillis() + 3000;
            AppTest.waitFor(() -> System.currentTimeMillis() > end);
            View screen = activity.getWindow().getDecorView();
            System.out.println("== page " + activity.currentPage + ": " + activity.bottomBar.getTabAt(activity.currentPage).getText());
            for (String text : AppTest.texts(activity.findViewById(R.id.content_frame))) {
                System.out.println(text);
            }
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File("target/screen.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screen saved to app/target/screen.png");
        } finally {
            server.stop();
        }
    }
}
