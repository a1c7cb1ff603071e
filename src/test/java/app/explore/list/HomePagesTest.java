package app.explore.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;

import androidx.recyclerview.widget.RecyclerView;

import com.app.explore.HomeContent;
import com.appyet.AppTest;
import com.appyet.activity.MainActivity;

import org.junit.Test;

import java.util.Arrays;

import app.core.ui.ExploreChannel;
import app.core.ui.HomeSection;
import app.core.ui.ListPage;

public class HomePagesTest extends AppTest {
    private MainActivity activity;

    @SuppressWarnings("unchecked")
    private <T extends ListPage> T open(int page) {
        activity = launch(page);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("page") != null);
        return (T) activity.getSupportFragmentManager().findFragmentByTag("page");
    }

    private RecyclerView.ViewHolder holder(ListPage page, int position) {
        waitFor(() -> page.recyclerView.findViewHolderForAdapterPosition(position) != null);
        return page.recyclerView.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void homeSearchKeepsTheMatchingModulesAndClearingBringsAllBack() {
        HomeContent home = open(4);
        int all = home.adapter.getItemCount();
        HomeListAdapter.SearchViewHolder search = (HomeListAdapter.SearchViewHolder) holder(home, 1);
        search.searchView.setText("  forum ");
        search.searchView.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(all, home.adapter.getItemCount());
        search.searchView.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(4, home.adapter.getItemCount());
        assertEquals("Forum", home.adapter.getItem(2).title);
        assertEquals("Forum", home.adapter.getItem(3).title);

        long now = SystemClock.uptimeMillis();
        float x = search.searchView.getWidth() - 2;
        search.searchView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        search.searchView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
        assertEquals(all, home.adapter.getItemCount());
    }

    @Test
    public void homeRowsHaveTheirKindsAndATapSelectsWithTheCheckBadge() {
        HomeContent home = open(4);
        assertEquals(Arrays.asList(0, 3, 2, 1), Arrays.asList(home.adapter.getItemViewType(0), home.adapter.getItemViewType(1),
                home.adapter.getItemViewType(2), home.adapter.getItemViewType(3)));
        HomeListAdapter.ItemViewHolder row = (HomeListAdapter.ItemViewHolder) holder(home, 3);
        assertNull(row.badge.getBadgeText());
        row.itemView.performClick();
        waitFor(() -> "√".equals(((HomeListAdapter.ItemViewHolder) holder(home, 3)).badge.getBadgeText()));
        assertTrue(home.adapter.getItem(3).selected);
    }

    @Test
    public void channelsShowTheFeedsWithTheFollowedOneCheckedAndATapUnfollows() {
        ExploreChannel channels = open(5);
        assertEquals("News", channels.adapter.getItem(2).title);
        assertEquals("Table Tennis Daily", channels.adapter.getItem(3).title);
        assertEquals("Club Podcast", channels.adapter.getItem(6).title);
        ExploreCategoryAdapter.ItemViewHolder followed = (ExploreCategoryAdapter.ItemViewHolder) holder(channels, 3);
        assertEquals("√", followed.badge.getBadgeText());
        assertFalse(channels.adapter.getItem(5).selected);
        followed.itemView.performClick();
        waitFor(() -> ((ExploreCategoryAdapter.ItemViewHolder) holder(channels, 3)).badge.getBadgeText() == null);
        assertFalse(channels.adapter.getItem(3).feed.followed);
    }

    @Test
    public void sectionsShowEntriesWithBadgesAndALongPressRemovesOne() {
        HomeSection sections = open(6);
        assertEquals(10, sections.adapter.getItemCount());
        assertEquals(RecyclerView.NO_ID, sections.adapter.getItemId(0));
        assertEquals(RecyclerView.NO_ID - 1, sections.adapter.getItemId(9));
        assertEquals(2L, sections.adapter.getItemId(2));
        HomeItemAdapter.ItemViewHolder news = (HomeItemAdapter.ItemViewHolder) holder(sections, 2);
        assertEquals("News", news.title.getText().toString());
        assertEquals("1", news.badge.getBadgeText());
        assertNull(((HomeItemAdapter.ItemViewHolder) holder(sections, 1)).badge.getBadgeText());

        news.itemView.performLongClick();
        assertEquals(9, sections.adapter.getItemCount());
        assertEquals("Magazine", sections.adapter.getItem(2).title);
    }
}
