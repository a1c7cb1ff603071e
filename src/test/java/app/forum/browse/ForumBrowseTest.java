/*
 * Walks the forum browser in the main activity: nested levels, a topic list, external links, back
 * navigation, root detection, sync bookkeeping, refresh, search and toolbar hiding. current reads
 * the fragment shown in the page's child frame, since each level replaces that child fragment;
 * open launches page 0 and waits until the first level has an adapter. tap clicks an entry by
 * title and waits until the shown fragment changes or an activity has started, which covers both
 * levels and links. Some tests rewrite the forum data with writeForumData or stop server to make
 * requests fail.
 */
package app.forum.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.appyet.AppTest;
import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumSearchActivity;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.table.tennis.news.app.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class ForumBrowseTest extends AppTest {
    private MainActivity activity;

    private Fragment current() {
        Fragment host = activity.getSupportFragmentManager().findFragmentByTag("page");
        // The page fragment nests each browse level in its child manager, so the visible level is
        // found by the frame id.
        return host.getChildFragmentManager().findFragmentById(R.id.forum_browse_root_frame);
    }

    /** Opens the forum page and waits for its first level. */
    private ForumBrowseFragment open() {
        activity = launch(0);
        waitFor(() -> current() instanceof ForumBrowseFragment && ((ForumBrowseFragment) current()).adapter != null);
        return (ForumBrowseFragment) current();
    }

    private List<String> titles(ForumBrowseFragment fragment) {
        return texts(fragment.listView);
    }

    /** Taps the entry with the title and waits for the next screen. */
    private void tap(ForumBrowseFragment fragment, String title) {
        int index = titles(fragment).indexOf(title);
        // List positions run one ahead of titles, so position 0 is a row titles does not report;
        // an unknown title gives index -1 and clicks position 0.
        fragment.listView.performItemClick(null, index + 1, 0);
        // Links start an activity without changing the fragment, hence the second condition.
        waitFor(() -> current() != fragment || shadowOf(app).peekNextStartedActivity() != null);
    }

    @Test
    public void browsesLevelsTopicsAndLinksAndWalksBack() {
        ForumBrowseFragment root = open();
        assertEquals(Arrays.asList("Equipment", "Tournaments", "Rules"), titles(root));

        tap(root, "Equipment");
        ForumBrowseFragment equipment = (ForumBrowseFragment) current();
        waitFor(() -> equipment.adapter != null);
        // Inside a level, the level's own entry comes first, followed by its children.
        assertEquals(Arrays.asList("Equipment", "Blades", "Rubbers", "Moderators"), titles(equipment));

        tap(equipment, "Blades");
        ForumTopicFragment topics = (ForumTopicFragment) current();
        waitFor(() -> topics.listView.getAdapter() != null);
        assertEquals(Arrays.asList("Best all-round blade?", "Carbon or wood"), texts(topics.listView));

        activity.onBackPressed();
        // Two back presses return to Equipment and then to the root, whose forum id is "-1".
        waitFor(() -> current() == equipment);
        activity.onBackPressed();
        waitFor(() -> current() instanceof ForumBrowseFragment && ((ForumBrowseFragment) current()).forumId.equals("-1"));

        tap((ForumBrowseFragment) current(), "Rules");
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // A link entry opens its URL with ACTION_VIEW instead of a new level.
        assertEquals("https://rules.example.org/", link.getDataString());
    }

    @Test
    public void theCurrentForumsOwnEntryOpensItsTopicsAndAHiddenForumAnotherLevel() {
        ForumBrowseFragment root = open();
        tap(root, "Equipment");
        ForumBrowseFragment equipment = (ForumBrowseFragment) current();
        waitFor(() -> equipment.adapter != null);

        tap(equipment, "Moderators");
        ForumBrowseFragment moderators = (ForumBrowseFragment) current();
        waitFor(() -> moderators.adapter != null);
        // Moderators opens another browse level, listing its child Reports, rather than topics.
        assertEquals(Arrays.asList("Reports"), titles(moderators));

        activity.onBackPressed();
        waitFor(() -> current() == equipment);
        tap(equipment, "Equipment");
        assertTrue(current() instanceof ForumTopicFragment);
        // Tapping Equipment inside its own level opens its topics with forum id "1".
        assertEquals("1", current().getArguments().getString("ARG_FORUM_ID"));
    }

    @Test
    public void withNoRootChildrenTheFirstParentThatIsNoForumIsTheRoot() throws Exception {
        JSONObject forum = forumData();
        // Neither forum has parent "-1"; parent "10" is itself a forum and "0" is not, so "0"
        // becomes the root, listing Club while Juniors stays a level down.
        JSONArray forums = new JSONArray();
        forums.put(new JSONObject().put("id", "10").put("parent", "0").put("name", "Club"));
        forums.put(new JSONObject().put("id", "11").put("parent", "10").put("name", "Juniors"));
        writeForumData(forum.put("forums", forums));
        ForumBrowseFragment root = open();
        assertEquals(Arrays.asList("Club"), titles(root));
        assertEquals("0", root.forumId);
    }

    @Test
    public void theFirstSyncCreatesThePreviousTablesAndBacksUpTheSyncDate() {
        ForumBrowseFragment root = open();
        assertTrue(app.forumManager.hasPreviousTables());
        // After the first sync the module's row has last_sync set and previous_sync still null, as
        // no earlier sync existed to back up.
        Cursor c = app.database.getReadableDatabase().rawQuery("SELECT last_sync, previous_sync FROM forum_sync WHERE module_id = 1", null);
        assertTrue(c.moveToFirst());
        assertFalse(c.isNull(0));
        assertTrue(c.isNull(1));
        c.close();
        assertNotNull(root.forumData.lastSync);
    }

    @Test
    public void refreshPicksUpANewForumAndAServerThatIsDownShowsTheError() throws Exception {
        ForumBrowseFragment root = open();
        JSONObject forum = forumData();
        // Adds a root-level forum (parent "-1"); a refresh must fetch it without reopening the
        // page.
        forum.getJSONArray("forums").put(new JSONObject().put("id", "8").put("parent", "-1").put("name", "Coaching"));
        writeForumData(forum);
        root.onRefresh();
        waitFor(() -> titles(root).contains("Coaching"));

        // With the server stopped, a refresh hides the list, shows the empty view and toasts the
        // standard error message.
        server.stop();
        root.onRefresh();
        waitFor(() -> root.emptyView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, root.listView.getVisibility());
        assertEquals(app.getString(R.string.standard_error_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void submittingASearchStartsTheForumSearch() {
        ForumBrowseFragment root = open();
        assertNotNull(root.searchView);
        // Submitting the query starts the forum search with module id 1 and the query text.
        root.searchView.setQuery("blade", true);
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(1L, search.getLongExtra("ARG_MODULE_ID", 0));
        assertEquals("blade", search.getStringExtra("ARG_SEARCH_QUERY"));
    }

    @Test
    public void scrollingUpHidesTheBarsAndScrollingDownShowsThem() {
        ForumBrowseFragment root = open();
        // ScrollState.UP hides both the toolbar and the bottom bar; DOWN brings both back.
        root.onUpOrCancelMotionEvent(ScrollState.UP);
        assertFalse(activity.isToolbarVisible());
        assertEquals(View.GONE, activity.bottomBar.getVisibility());
        root.onUpOrCancelMotionEvent(ScrollState.DOWN);
        assertTrue(activity.isToolbarVisible());
        assertEquals(View.VISIBLE, activity.bottomBar.getVisibility());
    }
}
