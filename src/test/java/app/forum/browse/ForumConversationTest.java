/*
 * Drives the conversation box inside a Robolectric-built conversation activity: paged loading
 * through the list's scroll listener, selection, refresh, a failed later page, composing a new
 * conversation, and the signed-out and server-down states. openSignedIn signs in and loads the
 * user through the forum manager before building the activity, then waits until the first page is
 * in, marked by page reaching 0. Tests follow each load through the box's page counter, hasMore
 * flag, adapter and loading footer; after a new conversation the page reads -1 until the reload
 * from the start finishes.
 */
package app.forum.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.appyet.AppTest;
import com.appyet.activity.forum.ForumConversationActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.table.tennis.news.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.core.common.BackgroundTask;


public class ForumConversationTest extends AppTest {
    private ForumConversationActivity activity;

    private ForumConversationBoxFragment open() {
        // The box fragment is read from the activity's fragment field once setup has run.
        activity = Robolectric.buildActivity(ForumConversationActivity.class,
                new Intent(app, ForumConversationActivity.class).putExtra("ARG_MODULE_ID", 1L)).setup().get();
        return (ForumConversationBoxFragment) activity.fragment;
    }

    private ForumConversationBoxFragment openSignedIn() throws Exception {
        // Sign-in and user loading run on the forum manager before the activity exists, so the box
        // starts signed in.
        assertTrue(app.forumManager.signIn(1, "alice", "alice-pass").success);
        app.forumManager.loadUser(1);
        ForumConversationBoxFragment box = open();
        waitFor(() -> box.page == 0);
        return box;
    }

    @Test
    public void listsTheUsersConversationsPageByPageAndSelectsOne() throws Exception {
        ForumConversationBoxFragment box = openSignedIn();
        // The first page holds 20 conversations and more are expected.
        assertEquals(20, box.adapter.getCount());
        assertTrue(box.hasMore);
        View first = box.adapter.getView(0, null, box.listView);
        assertEquals("Training plan week 23", ((TextView) first.findViewById(R.id.conversationtitle)).getText().toString());
        assertEquals("bob", ((TextView) first.findViewById(R.id.conversationauthor)).getText().toString());

        AbsListView.OnScrollListener scroll = shadowOf(box.listView).getOnScrollListener();
        // First visible 2, visible count 20, total 22: the last visible index 21 is the final row,
        // which loads the next page; it adds 3 rows for 23, ends paging and removes the loading
        // footer.
        scroll.onScroll(box.listView, 2, 20, 22);
        waitFor(() -> box.page == 1);
        assertEquals(23, box.adapter.getCount());
        assertFalse(box.hasMore);
        assertEquals(0, box.listView.getFooterViewsCount());

        box.listView.performItemClick(null, 1, 0);
        // List position 1 is expected to select conversation c23.
        assertEquals("c23", app.session.currentConversation.id);

        // Refresh resets to page 0; scrolling to the end again (first 1, 20 visible, total 21)
        // yields 23 rows, not 43, so the refreshed first page replaced the old rows.
        box.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
        waitFor(() -> box.page == 0);
        scroll.onScroll(box.listView, 1, 20, 21);
        waitFor(() -> box.page == 1);
        assertEquals(23, box.adapter.getCount());
    }

    @Test
    public void aFailedLaterPageKeepsTheListAndTheLoadingRowOpensNothing() throws Exception {
        ForumConversationBoxFragment box = openSignedIn();
        server.stop();
        // Selecting past the last row reaches the end and starts loading page 1 against the
        // stopped server.
        box.listView.setSelection(box.adapter.getCount());
        waitFor(() -> box.loadTask.getStatus() == BackgroundTask.TaskStatus.FINISHED && ShadowToast.getTextOfLatestToast() != null);
        // The failure keeps page 0 and the rows already shown, with no empty view.
        assertEquals(0, box.page);
        assertEquals(View.VISIBLE, box.listView.getVisibility());
        assertEquals(View.GONE, box.emptyView.getVisibility());

        waitFor(() -> box.footerView.isShown());
        // A tap in the middle of the loading footer, then one idle second so any posted click
        // runs, must leave no conversation selected.
        long now = SystemClock.uptimeMillis();
        float y = box.footerView.getTop() + box.footerView.getHeight() / 2f;
        box.listView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        box.listView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(app.session.currentConversation);
    }

    @Test
    public void aNewConversationReloadsFromTheFirstPage() throws Exception {
        ForumConversationBoxFragment box = openSignedIn();
        box.onOptionsItemSelected(new RoboMenuItem(R.id.menu_new_conversation));
        Intent compose = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(compose.getComponent().getClassName().endsWith("ForumNewConversationActivity"));
        // Result code 1 from the compose screen sets page to -1 at once, and the reload ends back
        // at page 0 with the first 20 rows.
        shadowOf(activity).receiveResult(compose, 1, null);
        assertEquals(-1, box.page);
        waitFor(() -> box.page == 0);
        assertEquals(20, box.adapter.getCount());
    }

    @Test
    public void signedOutTheServersMessageShowsAndNewConversationSignsIn() {
        ForumConversationBoxFragment box = open();
        // Without a session the server's message is toasted and the empty view shown; new
        // conversation then opens the sign-in screen instead of the compose screen.
        waitFor(() -> box.emptyView.getVisibility() == View.VISIBLE);
        assertEquals("Please sign in first", ShadowToast.getTextOfLatestToast());
        box.onOptionsItemSelected(new RoboMenuItem(R.id.menu_new_conversation));
        assertEquals(ForumSignInActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aServerThatIsDownShowsTheStandardMessage() {
        // Stopping the server before the activity is built makes the first load fail with the
        // standard message.
        server.stop();
        ForumConversationBoxFragment box = open();
        waitFor(() -> box.emptyView.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.standard_error_message), ShadowToast.getTextOfLatestToast());
    }
}
