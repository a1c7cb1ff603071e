/*
 * HomeItemDiffCallback for channel rows; ChannelItem defines no equals, so both checks compare by
 * reference.
 */
package app.explore.list;

import app.core.ui.ExploreChannel;

import java.util.List;

public class ExploreDiffCallback extends HomeItemDiffCallback<ExploreChannel.ChannelItem> {
    public ExploreDiffCallback(List<ExploreChannel.ChannelItem> newItems, List<ExploreChannel.ChannelItem> oldItems) {
        super(newItems, oldItems);
    }
}
