/*
 * Shows a channel's items in a RecyclerView as four kinds of rows: header rows, group titles, a
 * search box and image cards. Each item's type string picks a view type number in getItemViewType.
 * onCreateViewHolder inflates the layout for that number, and onBindViewHolder casts the holder
 * back by the same string test, so the three must agree. Card rows get their title style, a badge,
 * a selection background and a thumbnail that Fresco loads from the first usable URL of the item.
 * The items list is shared with the caller and replaced in place by setItems.
 */
package app.explore.list;

import android.app.Activity;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import com.appyet.view.ClearableEditText;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.card.MaterialCardView;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;
import com.table.tennis.news.app.R;

import app.core.util.ErrorLogger;
import app.core.ui.ExploreChannel;
import app.core.util.DimensionUtils;

import java.util.ArrayList;
import java.util.List;

public class ExploreCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ApplicationContext context;
    public List<ExploreChannel.ChannelItem> items;
    /**
     * Built once in the constructor as 150 dp in pixels on both sides, so Fresco decodes each
     * thumbnail down to about that square rather than at full size.
     */
    public ResizeOptions resizeOptions;
    public ExploreChannel source;
    /**
     * Layout inflated for card rows (view type 1); it must contain the ids that ItemViewHolder
     * looks up.
     */
    public int itemLayoutId;
    /**
     * Title size in dip, applied to card titles on every bind.
     */
    public int textSize;

    public ExploreCategoryAdapter(ApplicationContext context, ExploreChannel source, List<ExploreChannel.ChannelItem> items, int itemLayoutId) {
        this.context = context;
        this.items = items;
        this.itemLayoutId = itemLayoutId;
        this.source = source;
        // Init Resize
        int imageSize = DimensionUtils.dpToPx(context, 150);
        this.resizeOptions = new ResizeOptions(imageSize, imageSize);

        textSize = 13;
        if (context.getResources().getBoolean(R.bool.is_tablet)) {
            // The compound assignment casts back to int, so on tablets 13 * 1.2 = 15.6 is
            // truncated to 15 dip.
            textSize *= 1.2f;
        }
    }

    public ExploreChannel.ChannelItem getItem(int position) {
        return items.get(position);
    }

    public List<ExploreChannel.ChannelItem> getItems() {
        return items;
    }

    /**
     * Rebinds the first row equal to item, matched by equals; null or unknown items do nothing.
     * The item goes in as a change payload, but only the two-argument onBindViewHolder is
     * overridden, so the row is bound in full.
     */
    public void refreshItem(ExploreChannel.ChannelItem item) {
        if (items == null || item == null)
            return;
        int position = items.indexOf(item);
        if (position >= 0) {
            notifyItemChanged(position, item);
        }
    }

    /**
     * The diff is computed and dispatched while items still holds the old rows; only then is items
     * refilled in place. Requires items to be non-null. newItems must be a different
     * list object, because clear runs before addAll.
     */
    public void setItems(List<ExploreChannel.ChannelItem> newItems) {
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ExploreDiffCallback(newItems, items));
        diffResult.dispatchUpdatesTo(this);
        items.clear();
        items.addAll(newItems);
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of throwing.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The type strings map to numbers as follows: "_HEADER" is 0, "_GROUP" is 2 and "_SEARCH"
        // is 3. A null or any other type is a card, 1. onCreateViewHolder relies on these exact
        // numbers.
        ExploreChannel.ChannelItem item = items.get(position);
        if (item.type != null && item.type.equals("_HEADER")) {
            return 0;
        } else if (item.type != null && item.type.equals("_GROUP")) {
            return 2;
        } else if (item.type != null && item.type.equals("_SEARCH")) {
            return 3;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ExploreChannel.ChannelItem item = items.get(position);
        // Header rows have nothing to bind; their layout is static.
        if (item.type != null && item.type.equals("_HEADER")) {
        } else if (item.type != null && item.type.equals("_GROUP")) {
            GroupViewHolder titleHolder = (GroupViewHolder) holder;
            titleHolder.title.setText(item.title);
        } else if (item.type != null && item.type.equals("_SEARCH")) {
            SearchViewHolder searchHolder = (SearchViewHolder) holder;
            // In right-to-left layouts the clear icon sits on the left, at the end of the text
            // direction.
            if (context.isRightToLeft()) {
                searchHolder.searchEdit.setClearIconLocation(ClearableEditText.Location.LEFT);
            } else {
                searchHolder.searchEdit.setClearIconLocation(ClearableEditText.Location.RIGHT);
            }
            // Set on every bind, so a recycled search row replaces the listener left from its
            // previous bind.
            searchHolder.searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Only the keyboard's Search action is handled. It hides the soft keyboard and
                    // returns true to mark the event consumed. Any other action returns false and
                    // keeps its default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchHolder.searchEdit.getWindowToken(), 0);
                        handled = true;
                    }
                    return handled;
                }
            });
            searchHolder.searchEdit.setListener(new ClearableEditText.Listener() {
                @Override
                public void didClearText() {
                }
            });
        } else {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;

            itemHolder.title.setText(item.title);
            // Colors are read from resources on each bind, so a rebind after a theme change picks
            // up the new title color.
            if (context.themeManager.isDarkTheme()) {
                itemHolder.title.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
            } else {
                itemHolder.title.setTextColor(context.getResources().getColor(R.color.theme_light_title));
            }

            itemHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            // is_tablet is a resource value fixed for the device, so every card in one run gets
            // the same typeface.
            if (context.getResources().getBoolean(R.bool.is_tablet)) {
                itemHolder.title.setTypeface(null, Typeface.BOLD);
            }

            // With no badge text the badge is hidden without animation; otherwise it shows the
            // item's text.
            if (item.badgeText == null) {
                itemHolder.badge.hide(false);
            } else {
                itemHolder.badge.setBadgeText(item.badgeText);
            }

            // This runs after the badgeText branch: a selected row shows a check mark instead of
            // its badge text, and an unselected row without badge text an empty badge.
            if (item.selected) {
                itemHolder.badge.setBadgeText("√");
                itemHolder.root.setBackgroundColor(context.getResources().getColor(R.color.home_item_background_selected));
            } else {
                if (item.badgeText == null) {
                    itemHolder.badge.setBadgeText("");
                }
                itemHolder.root.setBackgroundColor(context.getResources().getColor(R.color.home_item_background));
            }

            // Each URL becomes a request capped by resizeOptions. A URL whose request throws while
            // being built is logged and skipped, so the remaining URLs are still tried.
            List<ImageRequest> requests = new ArrayList<ImageRequest>();

            if (item.imageUrls != null && item.imageUrls.size() > 0) {
                for (String s : item.imageUrls) {
                    try {
                        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(s))
                                .setLocalThumbnailPreviewsEnabled(false)
                                .setResizeOptions(resizeOptions)
                                .build();
                        requests.add(request);
                    } catch (Exception ex) {
                        ErrorLogger.log(ex);
                    }
                }
            }

            // Fresco shows the first request in array order that yields an image. Passing the old
            // controller lets a recycled view reuse it instead of building a new one.
            ImageRequest[] array = requests.toArray(new ImageRequest[requests.size()]);
            if (array.length > 0) {
                DraweeController controller = Fresco.newDraweeControllerBuilder().setFirstAvailableImageRequests(array, false)
                        .setAutoPlayAnimations(false)
                        .setOldController(itemHolder.thumb.getController())
                        .build();
                itemHolder.thumb.setController(controller);
                itemHolder.thumb.setVisibility(View.VISIBLE);
            } else {
                // When the item has no URLs, or every request failed to build, the thumbnail takes
                // no space.
                itemHolder.thumb.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type numbers must match those returned by getItemViewType.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_list_header_footer, parent, false);
            return new HeaderViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_home_list_group, parent, false);
            // The accent color is applied once when the group view is inflated, not on each bind.
            view.findViewById(R.id.group_title_tag).setBackgroundColor(context.themeManager.getAccentColor());
            return new GroupViewHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_home_list_search, parent, false);
            return new SearchViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
            ItemViewHolder holder = new ItemViewHolder(view);
            // These theme colors replace the resource colors set in the ItemViewHolder
            // constructor, since that constructor runs first.
            holder.badge.setBadgeBackgroundColor(context.themeManager.getBadgeBackgroundColor());
            holder.badge.setBadgeTextColor(context.themeManager.getBadgeTextColor());
            return holder;
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public GroupViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.group_title);
        }
    }

    public static class SearchViewHolder extends RecyclerView.ViewHolder {
        public ClearableEditText searchEdit;

        public SearchViewHolder(View itemView) {
            super(itemView);
            searchEdit = itemView.findViewById(R.id.search_edittext);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public MaterialCardView card;
        public RelativeLayout root;
        public TextView title;
        public TextView subtitle;
        public SimpleDraweeView thumb;
        public LinearLayout thumbWrap;
        public Badge badge;

        public ItemViewHolder(View view) {
            super(view);
            card = view.findViewById(R.id.card_view);
            root = view.findViewById(R.id.home_item_root);
            title = view.findViewById(R.id.home_item_title);
            subtitle = view.findViewById(R.id.home_item_subtitle);
            thumb = view.findViewById(R.id.home_item_thumb);
            thumbWrap = view.findViewById(R.id.home_item_thumb_wrap);

            // The badge is attached to thumbWrap, so it is drawn on the thumbnail area rather than
            // on the title.
            badge = new QBadgeView(view.getContext())
                    .setBadgePadding(0, true)
                    .setBadgeTextSize(17, true)
                    .setBadgeTextColor(view.getContext().getResources().getColor(R.color.explore_badge_text_color))
                    .setBadgeBackgroundColor(view.getContext().getResources().getColor(R.color.explore_badge_bg_color))
                    .setShowShadow(false)
                    .setGravityOffset(0, 0, true)
                    .bindTarget(thumbWrap);
            badge.setBadgeTextColor(view.getContext().getResources().getColor(R.color.explore_badge_text_color));
            badge.setBadgeBackgroundColor(view.getContext().getResources().getColor(R.color.explore_badge_bg_color));
        }
    }
}
