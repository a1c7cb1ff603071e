/*
 * sync streams each feed's RSS through a pull parser and builds one ContentValues per item
 * element. The row is inserted into feed_item when the item's end tag arrives. getItems reads each
 * feed's rows back, attaches the Feed object and merges all feeds into one list, newest first. The
 * two methods share nothing but the feed_item table and its feed_id column.
 */
package com.appyet.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Xml;

import com.appyet.context.ApplicationContext;
import com.appyet.data.Feed;
import com.appyet.data.FeedItem;
import com.appyet.data.Module;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Reads the feeds' RSS into the app's store, and the stored items back. */
public class FeedManager {
    private final ApplicationContext appContext;

    public FeedManager(ApplicationContext appContext) {
        this.appContext = appContext;
    }

    /** Stores the items of each of the module's feeds that the feed has not stored yet (by link). */
    public void sync(Module module) throws Exception {
        // One writable handle serves every feed. An exception from any feed leaves the rows
        // already inserted and skips the feeds after it.
        SQLiteDatabase db = appContext.database.getWritableDatabase();
        for (Feed feed : module.feeds) {
            try (InputStream in = new URL(feed.url).openStream()) {
                XmlPullParser parser = Xml.newPullParser();
                // With namespace processing off, getName returns prefixed names such as
                // "media:thumbnail" and "itunes:duration" literally, and the comparisons below
                // depend on that.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(in, null);
                ContentValues item = null;
                int thumbnails = 0;
                for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    // tag is null for text events, but each equals call below runs only after the
                    // event type has been checked.
                    String tag = parser.getName();
                    if (event == XmlPullParser.START_TAG && tag.equals("item")) {
                        item = new ContentValues();
                        item.put("feed_id", feed.feedId);
                        // The thumbnail counter restarts for every item.
                        thumbnails = 0;
                    } else if (event == XmlPullParser.END_TAG && tag.equals("item")) {
                        db.insertWithOnConflict("feed_item", null, item, SQLiteDatabase.CONFLICT_IGNORE);
                        item = null;
                    } else if (event == XmlPullParser.START_TAG && item != null) {
                        if (tag.equals("enclosure")) {
                            item.put("enclosure_link", parser.getAttributeValue(null, "url"));
                            item.put("enclosure_type", parser.getAttributeValue(null, "type"));
                        } else if (tag.equals("media:thumbnail") && thumbnails < 3) {
                            // Up to three thumbnail URLs go, in document order, to thumbnail,
                            // thumbnail1 and thumbnail2. A fourth one is ignored.
                            item.put(new String[]{"thumbnail", "thumbnail1", "thumbnail2"}[thumbnails++], parser.getAttributeValue(null, "url"));
                        } else if (tag.equals("title") || tag.equals("link") || tag.equals("description")) {
                            // nextText leaves the parser on this element's end tag. description is
                            // stored in the snippet column.
                            item.put(tag.equals("description") ? "snippet" : tag, parser.nextText().trim());
                        } else if (tag.equals("pubDate")) {
                            // The date must match this English pattern. Any other format throws
                            // ParseException and stops the sync. The value is stored as epoch
                            // milliseconds.
                            item.put("pub_date", new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(parser.nextText().trim()).getTime());
                        } else if (tag.equals("itunes:duration")) {
                            int seconds = 0;
                            // The colon-separated parts are folded in base 60: "12:45" gives
                            // 12*60+45 = 765, "1:02:05" gives (1*60+2)*60+5 = 3725 and "90" gives
                            // 90. A non-numeric part throws NumberFormatException.
                            for (String part : parser.nextText().trim().split(":")) {
                                seconds = seconds * 60 + Integer.parseInt(part);
                            }
                            item.put("enclosure_duration", seconds);
                        }
                    }
                }
            }
        }
    }

    /** The module's stored items, newest first. */
    public List<FeedItem> getItems(Module module) {
        List<FeedItem> items = new ArrayList<FeedItem>();
        for (Feed feed : module.feeds) {
            // This runs one query per feed and binds the feed id as a string parameter.
            Cursor c = appContext.database.getReadableDatabase().rawQuery("SELECT id, title, link, snippet, pub_date, enclosure_link, enclosure_type,"
                    + " enclosure_duration, thumbnail, thumbnail1, thumbnail2, is_read, is_star FROM feed_item WHERE feed_id = ?", new String[]{"" + feed.feedId});
            while (c.moveToNext()) {
                FeedItem item = new FeedItem();
                item.feed = feed;
                item.feedItemId = c.getLong(0);
                item.title = c.getString(1);
                item.link = c.getString(2);
                item.snippet = c.getString(3);
                // A null pub_date stays null here and counts as 0 in the sort below, so undated
                // items end up last.
                item.pubDate = c.isNull(4) ? null : new Date(c.getLong(4));
                item.enclosureLink = c.getString(5);
                item.enclosureType = c.getString(6);
                item.enclosureDuration = c.isNull(7) ? null : c.getInt(7);
                item.thumbnail = c.getString(8);
                item.thumbnail1 = c.getString(9);
                item.thumbnail2 = c.getString(10);
                // A flag counts as set only when it equals 1 exactly.
                item.isRead = c.getInt(11) == 1;
                item.isStar = c.getInt(12) == 1;
                items.add(item);
            }
            c.close();
        }
        // Comparing b to a gives descending order. List.sort is stable, so items with the same
        // time keep their feed order, then their row order.
        items.sort((a, b) -> Long.compare(b.pubDate == null ? 0 : b.pubDate.getTime(), a.pubDate == null ? 0 : a.pubDate.getTime()));
        return items;
    }
}
