/*
 * Builds a flat row list for ListPage: a header row, a search row, and then, for each module with
 * feeds, a group row with the module's name followed by one row per feed. Feed rows carry their
 * Feed, its followed state as selected and its favicon as a one-image list. The rows go to an
 * ExploreCategoryAdapter.
 */
package app.core.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.appyet.data.Feed;
import com.appyet.data.Module;
import com.table.tennis.news.app.R;

import app.explore.list.ExploreCategoryAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The channels page: every feed of the module file, under its module; a tap follows or unfollows it. */
public class ExploreChannel extends ListPage {
    /**
     * One list row; type marks the header, search and group rows and is null for feed rows, which
     * are the only rows with feed set.
     */
    public static class ChannelItem {
        public String type;
        public String title;
        public List<String> imageUrls;
        public String badgeText;
        public boolean selected;
        public Feed feed;

        public ChannelItem(String type, String title) {
            this.type = type;
            this.title = title;
        }
    }

    public ExploreCategoryAdapter adapter;

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        List<ChannelItem> items = new ArrayList<ChannelItem>();
        items.add(new ChannelItem("_HEADER", null));
        items.add(new ChannelItem("_SEARCH", null));
        for (Module module : appContext.moduleManager.getModules()) {
            // A module without feeds gets no group row, and its empty feed loop adds nothing, so
            // it does not appear in the list.
            if (!module.feeds.isEmpty()) {
                items.add(new ChannelItem("_GROUP", module.getName()));
            }
            for (Feed feed : module.feeds) {
                ChannelItem item = new ChannelItem(null, feed.getTitle());
                item.feed = feed;
                item.selected = feed.followed;
                item.imageUrls = feed.getFavIcon() == null ? null : Collections.singletonList(feed.getFavIcon());
                items.add(item);
            }
        }
        adapter = new ExploreCategoryAdapter(appContext, this, new ArrayList<ChannelItem>(), R.layout.home_list_item);
        adapter.setItems(items);
        return adapter;
    }

    @Override
    protected void onRowClick(int position) {
        ChannelItem item = adapter.getItem(position);
        if (item.feed != null) {
            // The toggled flag is written to the Feed itself and mirrored into the row: a followed
            // feed becomes unfollowed and its row unselected. Taps on header, search and group
            // rows change nothing.
            item.selected = item.feed.followed = !item.feed.followed;
            adapter.refreshItem(item);
        }
    }
}
