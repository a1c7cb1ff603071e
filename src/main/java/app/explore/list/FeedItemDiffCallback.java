/*
 * HomeItemDiffCallback for FeedItem lists: rows match by equals, and contents are unchanged only
 * when the rows are the same object.
 */
package app.explore.list;

import android.content.Context;

import com.appyet.data.FeedItem;

import java.util.List;

public class FeedItemDiffCallback extends HomeItemDiffCallback<FeedItem> {
    public FeedItemDiffCallback(Context context, List<FeedItem> newItems, List<FeedItem> oldItems) {
        super(newItems, oldItems);
    }
}
