/*
 * Base for the app's Robolectric tests. Before each test it copies forum.json and the feeds folder
 * from STUBS into a fresh temporary folder, starts a StubServer over that copy on a free port,
 * points the server_address preference at it and then builds a new ModuleManager. After each test
 * it stops the server. Subclasses edit the copied data with forumData and writeForumData, start
 * MainActivity with launch, let background work finish with waitFor and read the screen with
 * texts. Each test has its own copy, so edits never reach STUBS or other tests.
 */
package com.appyet;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.appyet.manager.ModuleManager;

import org.junit.After;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/** Runs the app with the stub server on a free loopback port, which the server_address setting points at. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public abstract class AppTest {
    /**
     * Taken from the stubs.dir system property, or ../stubs relative to the working directory;
     * startServer only reads it, while Launcher serves it directly.
     */
    public static final File STUBS = new File(System.getProperty("stubs.dir", "../stubs"));
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    protected StubServer server;
    protected ApplicationContext app;

    /** Serves a copy of stubs/ that a test may change. */
    @Before
    public void startServer() throws Exception {
        Files.copy(new File(STUBS, "forum.json").toPath(), data.getRoot().toPath().resolve("forum.json"));
        data.newFolder("feeds");
        // STUBS must contain a feeds folder, or listFiles returns null and the loop throws a
        // NullPointerException; each file is copied under its own name.
        for (File feed : new File(STUBS, "feeds").listFiles()) {
            Files.copy(feed.toPath(), data.getRoot().toPath().resolve("feeds/" + feed.getName()));
        }
        // Port 0 makes the server take any free port, which getPort then reports.
        server = new StubServer(data.getRoot(), 0);
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_address", "127.0.0.1:" + server.getPort()).commit();
        app.moduleManager = new ModuleManager(app);
    }

    /**
     * Runs even when the test fails, so the server's port is freed every time.
     */
    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Reads this test's copy, which the server reads again on every call.
     */
    protected JSONObject forumData() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(data.getRoot().toPath().resolve("forum.json")), "UTF-8"));
    }

    /**
     * A change written here shows up on the app's next request to the server.
     */
    protected void writeForumData(JSONObject forum) throws Exception {
        Files.write(data.getRoot().toPath().resolve("forum.json"), forum.toString().getBytes("UTF-8"));
    }

    /** Starts the main screen on the given page. */
    protected MainActivity launch(int page) {
        // setup takes the activity through create, start and resume and makes it visible, so its
        // views exist when launch returns.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("page", page));
        return controller.setup().get();
    }

    /** Runs the main looper until the condition holds (background work included), for ten seconds at most. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is ten seconds of wall-clock time; each pass first runs the tasks queued on
        // the main looper, so results posted back from background threads are handled before the
        // check.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                // The 20 ms pause gives other threads time to work; an interrupt becomes a test
                // failure.
                Thread.sleep(20);
            } catch (InterruptedException ex) {
                throw new AssertionError(ex);
            }
        }
    }

    /** The texts of the shown TextViews under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // isShown is false when this view or any ancestor is not visible, so a hidden group adds
        // nothing, not even from its children.
        if (!view.isShown()) {
            return texts;
        }
        // The walk lists a view before its children and takes the children in index order.
        // Example: a visible layout with TextViews "A", "" and a hidden "B" gives ["A"].
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
