/*
 * Tests FeedItemAdapter in two ways: through launched feed pages 2 and 3, and through adapters
 * built directly over hand-made items of module 2's first feed. The tests fix the adapter's view
 * type numbers for each display style and thumbnail count. They also check thumbnail visibility,
 * binding of items whose feed is missing from the adapter's map, and download state taken from the
 * download tracker. Tablet text sizes and the change notifications of appendItems, removeItem and
 * replaceItems are covered as well. The module and feed fields are set by every adapter() call,
 * and some tests change the feed afterwards.
 */
package app.explore.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.appyet.AppTest;
import com.appyet.activity.MainActivity;
import com.appyet.data.Feed;
import com.appyet.data.FeedItem;
import com.appyet.data.Module;
import com.appyet.exoplayer.ExoDownLoadManger;
import com.appyet.fragment.FeedPage;
import com.google.android.exoplayer2.offline.Download;
import com.table.tennis.news.app.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class FeedItemAdapterTest extends AppTest {
    /**
     * Waits until the page has an adapter and more than one row is laid out, so that row() can
     * find view holders.
     */
    private FeedPage open(int page) {
        MainActivity activity = launch(page);
        FeedPage feeds = (FeedPage) activity.getSupportFragmentManager().findFragmentByTag("page");
        waitFor(() -> feeds.adapter != null && feeds.recyclerView.getChildCount() > 1);
        return feeds;
    }

    /**
     * Returns the holder of the first non-null item with the given title. Null entries, which
     * occupy positions without an item, are skipped.
     */
    private FeedItemAdapter.FeedItemViewHolder row(FeedPage feeds, String title) {
        for (int i = 0; i < feeds.adapter.getItemCount(); i++) {
            FeedItem item = feeds.adapter.getItem(i);
            if (item != null && item.getTitle().equals(title)) {
                return (FeedItemAdapter.FeedItemViewHolder) feeds.recyclerView.findViewHolderForAdapterPosition(i);
            }
        }
        // Fails the test with the missing title in the message.
        throw new AssertionError("no row " + title);
    }

    @Test
    public void theFeedPageListsTheRssItemsWithAnAdRowInTheModulesStyle() {
        FeedPage news = open(2);
        List<String> texts = texts(news.recyclerView);
        assertTrue(texts.containsAll(Arrays.asList("National final goes to five games", "Coach's corner: the backhand flick",
                "Photos from the club championship", "Table Tennis Daily")));
        FeedItemAdapter.FeedItemViewHolder podcast = row(news, "Coach's corner: the backhand flick");
        assertEquals(View.VISIBLE, podcast.podcastIcon.getVisibility());
        // "12:45" is the podcast duration text: 12*60+45 = 765 seconds.
        assertEquals("12:45", podcast.podcastTextView.getText().toString());
        assertEquals(View.VISIBLE, podcast.pubDateView.getVisibility());
        // Type 0 is also the type the next test gets for a null entry past position 0.
        assertEquals(0, news.adapter.getItemViewType(4));
        assertEquals(5, news.adapter.getItemViewType(3));
        assertEquals(17, news.adapter.getItemViewType(1));

        FeedPage magazine = open(3);
        // Page 3 is expected to use the light magazine card layout.
        assertEquals(R.layout.feeditem_list_item_classic_mg_card_light, magazine.adapter.layoutId);
        // 20 matches the CARD_MAGAZINE type of an item without three thumbnails in the next test.
        assertEquals(20, magazine.adapter.getItemViewType(1));
        assertNotNull(row(magazine, "Episode 1: Footwork").cardView);
    }

    /**
     * adapter() sets these two fields, and tests change the feed through them after the adapter is
     * built.
     */
    private Module module;
    private Feed feed;

    /**
     * The adapter's maps hold only module 2 and its first feed, so an item of any other feed is
     * missing from them.
     */
    private FeedItemAdapter adapter(String style, int altLayoutId, FeedItem... items) {
        module = app.moduleManager.getModule(2);
        feed = module.feeds.get(0);
        Hashtable<Long, Feed> feeds = new Hashtable<Long, Feed>();
        feeds.put(feed.feedId, feed);
        Hashtable<Long, Module> modules = new Hashtable<Long, Module>();
        modules.put(module.moduleId, module);
        return new FeedItemAdapter(app, new ArrayList<FeedItem>(Arrays.asList(items)), module, feeds, modules,
                R.layout.feeditem_list_item_list, altLayoutId, 0, false, true, style, false, -1);
    }

    /**
     * Thumbnails are set only when exactly three are given. Each item uses the same
     * getModule(2).feeds.get(0) lookup as adapter().
     */
    private FeedItem item(long id, String... thumbnails) {
        FeedItem item = new FeedItem();
        item.feedItemId = id;
        item.feed = app.moduleManager.getModule(2).feeds.get(0);
        item.title = "item " + id;
        if (thumbnails.length == 3) {
            item.thumbnail = thumbnails[0];
            item.thumbnail1 = thumbnails[1];
            item.thumbnail2 = thumbnails[2];
        }
        return item;
    }

    /**
     * Each call creates a fresh holder inside a bare FrameLayout, so nothing carries over from an
     * earlier bind.
     */
    private FeedItemAdapter.FeedItemViewHolder bind(FeedItemAdapter adapter, int position) {
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(app), adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return (FeedItemAdapter.FeedItemViewHolder) holder;
    }

    @Test
    public void theViewTypeFollowsTheStyleAndTheThreeThumbnails() {
        FeedItem three = item(1, "http://a", "http://b", "http://c");
        FeedItem one = item(2);
        // In CARD_MAGAZINE an item with three thumbnails gets 8 and an item without thumbnails
        // gets 20.
        assertEquals(8, adapter("CARD_MAGAZINE", R.layout.feeditem_list_item_list_thumbs, three, one).getItemViewType(0));
        assertEquals(20, adapter("CARD_MAGAZINE", R.layout.feeditem_list_item_list_thumbs, three, one).getItemViewType(1));
        // In another style three thumbnails give 2 and none give 1.
        assertEquals(2, adapter("OTHER", R.layout.feeditem_list_item_list_thumbs, three).getItemViewType(0));
        assertEquals(1, adapter("OTHER", R.layout.feeditem_list_item_list_thumbs, one).getItemViewType(0));
        // LIST with no alternative layout gives 17 even when the item has three thumbnails.
        assertEquals(17, adapter("LIST", -1, three).getItemViewType(0));

        // The null entries stand at positions 0 and 2.
        FeedItemAdapter rows = adapter("LIST", -1, null, one, null);
        // A null entry at position 0 gives -1, and a null entry further down gives 0.
        assertEquals(-1, rows.getItemViewType(0));
        assertEquals(0, rows.getItemViewType(2));
        // toolbarMode is a field on app, so it stays 2 for the rest of this test. It turns the
        // null entry at position 0 into type -2.
        app.toolbarMode = 2;
        assertEquals(-2, rows.getItemViewType(0));
    }

    @Test
    public void theThumbnailShowsForMediaOrTheModuleImageOnly() {
        FeedItem plain = item(1);
        FeedItem media = item(2);
        media.enclosureLink = "http://media/2.mp3";
        media.enclosureType = "audio/mpeg";
        FeedItemAdapter adapter = adapter("LIST", -1, plain, media);
        // An item without an enclosure hides the thumbnail, and an audio enclosure shows it.
        assertEquals(View.GONE, bind(adapter, 0).thumbView.getVisibility());
        assertEquals(View.VISIBLE, bind(adapter, 1).thumbView.getVisibility());
        // The flag is changed after the adapter was built, so the adapter must read it at bind
        // time for the plain item to show a thumbnail.
        feed.isModuleImageDefault = true;
        assertEquals(View.VISIBLE, bind(adapter, 0).thumbView.getVisibility());
    }

    @Test
    public void anItemOfAFeedMissingFromTheMapIsBoundWhole() {
        FeedItem missing = item(2);
        // Feed id 99 is absent from the adapter's feed and module maps.
        missing.feed = new Feed();
        missing.feed.feedId = 99L;
        missing.pubDate = new Date();
        missing.enclosureLink = "http://media/2.mp3";
        missing.enclosureType = "audio/mpeg";
        // 765 seconds is the same 12:45 the feed page shows for its podcast.
        missing.enclosureDuration = 765;
        FeedItemAdapter adapter = adapter("LIST", -1, item(1), missing);
        FeedItemAdapter.FeedItemViewHolder holder = bind(adapter, 0);
        // Item 1 has no enclosure, so the podcast layout is hidden. Rebinding the same holder
        // below checks that binding shows it again.
        assertEquals(View.GONE, holder.podcastLayout.getVisibility());
        adapter.bindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.pubDateView.getVisibility());
        assertEquals(View.VISIBLE, holder.podcastLayout.getVisibility());
    }

    @Test
    public void theDownloadStateComesFromTheTrackerOnce() {
        FeedItem done = item(1);
        FeedItem running = item(2);
        FeedItem queued = item(3);
        FeedItem none = item(4);
        done.enclosureLink = "http://media/done.mp3";
        running.enclosureLink = "http://media/running.mp3";
        queued.enclosureLink = "http://media/queued.mp3";
        none.enclosureLink = "http://media/none.mp3";
        for (FeedItem item : new FeedItem[]{done, running, queued, none}) {
            item.enclosureType = "audio/mpeg";
        }
        // Tracker entries are keyed by enclosure link. The "none" item has no entry.
        ExoDownLoadManger.getSingle().getExoDownloadTracker().put(new Download(done.enclosureLink, Download.STATE_COMPLETED, 100));
        ExoDownLoadManger.getSingle().getExoDownloadTracker().put(new Download(running.enclosureLink, Download.STATE_DOWNLOADING, 40.7f));
        ExoDownLoadManger.getSingle().getExoDownloadTracker().put(new Download(queued.enclosureLink, Download.STATE_QUEUED, 0));
        FeedItemAdapter adapter = adapter("LIST", -1, done, running, queued, none);

        FeedItemAdapter.FeedItemViewHolder holder = bind(adapter, 0);
        // Binding writes the tracker's state onto the item itself.
        assertEquals(Download.STATE_COMPLETED, done.DownloadState);
        assertEquals(View.VISIBLE, holder.downloadWrap.getVisibility());
        assertEquals(View.GONE, holder.downloadProgress.getVisibility());

        holder = bind(adapter, 1);
        assertEquals(View.VISIBLE, holder.downloadProgress.getVisibility());
        // A progress of 40.7 is shown as 40.
        assertEquals(40.0, holder.downloadProgress.getProgress(), 0);

        assertEquals(View.GONE, bind(adapter, 2).downloadProgress.getVisibility());
        assertEquals(View.GONE, bind(adapter, 3).downloadWrap.getVisibility());
        // An item without a tracker entry gets -1.
        assertEquals(-1, none.DownloadState);

        // The item already holds -1 from its first bind, and the test expects a later tracker
        // entry to be ignored.
        ExoDownLoadManger.getSingle().getExoDownloadTracker().put(new Download(none.enclosureLink, Download.STATE_COMPLETED, 100));
        assertEquals(View.GONE, bind(adapter, 3).downloadWrap.getVisibility());
    }

    @Test
    @Config(qualifiers = "sw600dp-mdpi")
    public void tabletsScaleTheTexts() {
        FeedItemAdapter.FeedItemViewHolder holder = bind(adapter("LIST", -1, item(1)), 0);
        assertEquals(20.4f, holder.titleView.getTextSize(), 0.01f);
        assertEquals(13.2f, holder.subtitleView.getTextSize(), 0.01f);
    }

    @Test
    public void appendRemoveAndReplaceNotifyTheirPositions() {
        // The adapter starts as [null, a, b].
        FeedItem a = item(1), b = item(2), c = item(3), d = item(4);
        FeedItemAdapter adapter = adapter("LIST", -1, null, a, b);
        final List<String> events = new ArrayList<String>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                events.add("insert " + start + " " + count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                events.add("remove " + start + " " + count);
            }

            @Override
            public void onItemRangeChanged(int start, int count, Object payload) {
                events.add("change " + start + " " + count);
            }
        });
        // Appending two rows to three gives "insert 3 2" and the list [null, a, b, c, d]. Removing
        // b at index 2 gives "remove 2 1".
        adapter.appendItems(Arrays.asList(c, d));
        adapter.removeItem(b);
        // Replacing the four rows with three produces a change from position 2 and then one
        // removal at 2, as pinned below.
        adapter.replaceItems(Arrays.asList(null, a, d));
        assertEquals(Arrays.asList("insert 3 2", "remove 2 1", "change 2 4", "remove 2 1"), events);
        assertEquals(Arrays.asList(null, a, d), adapter.getItems());
    }
}
