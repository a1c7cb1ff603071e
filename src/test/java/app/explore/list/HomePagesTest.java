/*
 * Drives the home, channel and section list pages of the main activity and checks their adapters
 * and row views. open launches the activity on a page index and returns the fragment tagged
 * "page", and holder polls that page's recycler view until a row is laid out, so rows are read
 * only after layout. Tests act through real view events (editor actions, touches, clicks, long
 * presses) and then assert on adapter counts, items and badge texts. One test builds adapters
 * directly to check that binding a reused holder resets its subtitle, badge and thumbnail.
 */
package app.explore.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.view.inputmethod.EditorInfo;

import androidx.recyclerview.widget.RecyclerView;

import com.app.explore.HomeContent;
import com.appyet.AppTest;
import com.appyet.activity.MainActivity;
import com.table.tennis.news.app.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import app.core.ui.ExploreChannel;
import app.core.ui.HomeSection;
import app.core.ui.ListPage;

public class HomePagesTest extends AppTest {
    /**
     * Set by open; the recycled-row test also uses it as the context for parent layouts, so open
     * has to run first.
     */
    private MainActivity activity;

    /**
     * Polls until the fragment tagged "page" exists, then casts it to whatever type the caller
     * assigns it to, so an unexpected page type fails with a ClassCastException at the call site.
     */
    @SuppressWarnings("unchecked")
    private <T extends ListPage> T open(int page) {
        activity = launch(page);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("page") != null);
        return (T) activity.getSupportFragmentManager().findFragmentByTag("page");
    }

    private RecyclerView.ViewHolder holder(ListPage page, int position) {
        // findViewHolderForAdapterPosition returns null until the position has been laid out, so
        // the lookup is polled before it is returned.
        waitFor(() -> page.recyclerView.findViewHolderForAdapterPosition(position) != null);
        return page.recyclerView.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void homeSearchKeepsTheMatchingModulesAndClearingBringsAllBack() {
        HomeContent home = open(4);
        int all = home.adapter.getItemCount();
        HomeListAdapter.SearchViewHolder search = (HomeListAdapter.SearchViewHolder) holder(home, 1);
        // The padded, lower-case query checks that matching against the "Forum" titles ignores
        // surrounding spaces and case.
        search.searchEdit.setText("  forum ");
        // The done action must leave the list untouched; only the search action on the next step
        // applies the filter.
        search.searchEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(all, home.adapter.getItemCount());
        search.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // After filtering, four rows remain and the two matches sit at positions 2 and 3, behind
        // the rows that precede them.
        assertEquals(4, home.adapter.getItemCount());
        assertEquals("Forum", home.adapter.getItem(2).title);
        assertEquals("Forum", home.adapter.getItem(3).title);

        // A tap 2 pixels inside the field's right edge and 5 pixels from its top is expected to
        // clear the query and restore the count taken at the start.
        long now = SystemClock.uptimeMillis();
        float x = search.searchEdit.getWidth() - 2;
        search.searchEdit.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        search.searchEdit.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
        assertEquals(all, home.adapter.getItemCount());
    }

    @Test
    public void homeRowsHaveTheirKindsAndATapSelectsWithTheCheckBadge() {
        HomeContent home = open(4);
        // Positions 0 to 3 must report view types 0, 3, 2 and 1; the casts in this class treat
        // position 1 as the search row and position 3 as an item row.
        assertEquals(Arrays.asList(0, 3, 2, 1), Arrays.asList(home.adapter.getItemViewType(0), home.adapter.getItemViewType(1),
                home.adapter.getItemViewType(2), home.adapter.getItemViewType(3)));
        HomeListAdapter.ItemViewHolder row = (HomeListAdapter.ItemViewHolder) holder(home, 3);
        assertNull(row.badge.getBadgeText());
        row.itemView.performClick();
        // The holder is looked up again on every poll because the click may rebind position 3 into
        // a different holder than row.
        waitFor(() -> "√".equals(((HomeListAdapter.ItemViewHolder) holder(home, 3)).badge.getBadgeText()));
        assertTrue(home.adapter.getItem(3).selected);
    }

    @Test
    public void aRecycledRowShowsItsOwnSubtitleBadgeAndThumbnail() {
        HomeContent home = open(4);
        HomeContent.HomeItem full = new HomeContent.HomeItem(null, "Forum");
        full.subtitle = "forum";
        full.badgeText = "3";
        full.imageUrls = Collections.singletonList("http://127.0.0.1/icon.png");
        // Built over a fresh list where item 0 has subtitle, badge and image URL and item 1 only a
        // title.
        HomeListAdapter homeAdapter = new HomeListAdapter(app, home,
                new ArrayList<HomeContent.HomeItem>(Arrays.asList(full, new HomeContent.HomeItem(null, "News"))), R.layout.home_list_item, true, false);
        // View type 1 creates an item row inside an unattached FrameLayout.
        HomeListAdapter.ItemViewHolder row = (HomeListAdapter.ItemViewHolder) homeAdapter.createViewHolder(new FrameLayout(activity), 1);
        homeAdapter.bindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.subtitle.getVisibility());
        assertEquals("forum", row.subtitle.getText().toString());
        assertEquals("3", row.badge.getBadgeText());
        assertEquals(View.VISIBLE, row.thumb.getVisibility());
        // Rebinding the same holder to the bare item must hide the thumbnail shown for item 0,
        // catching state left over from recycling.
        homeAdapter.bindViewHolder(row, 1);
        assertEquals(View.GONE, row.thumb.getVisibility());

        ExploreChannel.ChannelItem channel = new ExploreChannel.ChannelItem(null, "Table Tennis Daily");
        channel.imageUrls = full.imageUrls;
        // Starts empty and receives its rows through setItems, so the thumbnail reset is also
        // checked for items set after construction.
        ExploreCategoryAdapter channelAdapter = new ExploreCategoryAdapter(app, null,
                new ArrayList<ExploreChannel.ChannelItem>(), R.layout.home_list_item);
        channelAdapter.setItems(Arrays.asList(channel, new ExploreChannel.ChannelItem(null, "Club Podcast")));
        ExploreCategoryAdapter.ItemViewHolder channelRow = (ExploreCategoryAdapter.ItemViewHolder) channelAdapter.createViewHolder(new FrameLayout(activity), 1);
        channelAdapter.bindViewHolder(channelRow, 0);
        assertEquals(View.VISIBLE, channelRow.thumb.getVisibility());
        channelAdapter.bindViewHolder(channelRow, 1);
        assertEquals(View.GONE, channelRow.thumb.getVisibility());
    }

    @Test
    public void channelsShowTheFeedsWithTheFollowedOneCheckedAndATapUnfollows() {
        ExploreChannel channels = open(5);
        assertEquals("News", channels.adapter.getItem(2).title);
        assertEquals("Table Tennis Daily", channels.adapter.getItem(3).title);
        assertEquals("Club Podcast", channels.adapter.getItem(6).title);
        ExploreCategoryAdapter.ItemViewHolder followed = (ExploreCategoryAdapter.ItemViewHolder) holder(channels, 3);
        // A followed feed shows the check badge, while position 5 must be unselected.
        assertEquals("√", followed.badge.getBadgeText());
        assertFalse(channels.adapter.getItem(5).selected);
        followed.itemView.performClick();
        // Tapping the followed feed must clear its badge and the feed's followed flag.
        waitFor(() -> ((ExploreCategoryAdapter.ItemViewHolder) holder(channels, 3)).badge.getBadgeText() == null);
        assertFalse(channels.adapter.getItem(3).feed.followed);
    }

    @Test
    public void sectionsShowEntriesWithBadgesAndALongPressRemovesOne() {
        HomeSection sections = open(6);
        // Of the ten rows, positions 0 and 9 carry RecyclerView.NO_ID (-1) and NO_ID - 1 (-2) as
        // ids, while position 2 carries id 2.
        assertEquals(10, sections.adapter.getItemCount());
        assertEquals(RecyclerView.NO_ID, sections.adapter.getItemId(0));
        assertEquals(RecyclerView.NO_ID - 1, sections.adapter.getItemId(9));
        assertEquals(2L, sections.adapter.getItemId(2));
        HomeItemAdapter.ItemViewHolder news = (HomeItemAdapter.ItemViewHolder) holder(sections, 2);
        assertEquals("News", news.title.getText().toString());
        assertEquals("1", news.badge.getBadgeText());
        assertNull(((HomeItemAdapter.ItemViewHolder) holder(sections, 1)).badge.getBadgeText());

        // The long press removes News at once: the count drops from 10 to 9 and Magazine moves up
        // to position 2, with no wait.
        news.itemView.performLongClick();
        assertEquals(9, sections.adapter.getItemCount());
        assertEquals("Magazine", sections.adapter.getItem(2).title);
    }
}
