/*
 * Gives DiffUtil two lists held by reference and reads them on demand, so neither list may change
 * while the diff runs.
 */
package app.explore.list;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

/** Rows are the same row when equal, and unchanged only when they are the very same object. */
public class HomeItemDiffCallback<T> extends DiffUtil.Callback {
    public final List<T> newItems;
    public final List<T> oldItems;

    public HomeItemDiffCallback(List<T> newItems, List<T> oldItems) {
        this.newItems = newItems;
        this.oldItems = oldItems;
    }

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldPosition, int newPosition) {
        T oldItem = oldItems.get(oldPosition);
        // A null row matches only a null row, so nulls at both positions count as the same row.
        return oldItem == null ? newItems.get(newPosition) == null : oldItem.equals(newItems.get(newPosition));
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        // Reference check: an equal but rebuilt object counts as changed, so its row is bound
        // again.
        return oldItems.get(oldPosition) == newItems.get(newPosition);
    }
}
