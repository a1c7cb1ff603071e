/*
 * Builds a home screen list that mixes four kinds of rows, chosen by each item's type string:
 * header, group title, search box and ordinary entry. getItemViewType maps the type to a number,
 * onCreateViewHolder inflates and themes a matching holder, and onBindViewHolder fills it from the
 * item. Search input is passed back to the HomeContent host, which is also read at event time
 * through getHost. replaceItems and updateItem change the rows shown, and replaceItems rewrites
 * the same List object given at construction.
 */
package app.explore.list;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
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

import app.core.util.ErrorLogger;
import com.app.explore.HomeContent;
import app.core.util.DimensionUtils;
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

import java.util.ArrayList;
import java.util.List;

public class HomeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ApplicationContext context;
    public List<HomeContent.HomeItem> items;
    public int layoutId;
    public boolean darkTheme;
    public HomeContent host;
    public ResizeOptions resizeOptions;
    /**
     * Size in dp: 13 on phones, and on tablets 13 × 1.2 = 15.6, which the int cast cuts to 15.
     */
    public int textSize;
    /**
     * Only picks the header layout; it has no effect on other rows.
     */
    public boolean showTabBar;

    public HomeListAdapter(ApplicationContext context, HomeContent host, List<HomeContent.HomeItem> items, int layoutId, boolean showTabBar, boolean darkTheme) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
        this.darkTheme = darkTheme;
        this.host = host;
        this.showTabBar = showTabBar;
        int thumbSize = DimensionUtils.dpToPx(context, 150.0F);
        this.resizeOptions = new ResizeOptions(thumbSize, thumbSize);
        textSize = 13;
        if (context.getResources().getBoolean(R.bool.is_tablet)) {
            textSize = (int) (textSize * 1.2f);
        }
    }

    /**
     * No null check here, unlike getItemCount; throws if position is out of range.
     */
    public HomeContent.HomeItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Found by equals; an item not in the list is ignored. The item is passed as a payload, but
     * only the two-argument onBindViewHolder is overridden, so RecyclerView rebinds the whole row.
     */
    public void updateItem(HomeContent.HomeItem item) {
        if (items != null && item != null) {
            int position = items.indexOf(item);
            if (position >= 0) {
                notifyItemChanged(position, item);
            }
        }
    }

    public void replaceItems(List<HomeContent.HomeItem> newItems) {
        // The diff is worked out against the current list before it changes, and its insert,
        // remove and move events are sent to this adapter.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new HomeItemDiffCallback(newItems, items));
        diffResult.dispatchUpdatesTo(this);
        // Copies the new items into the existing list, so any other holder of that list object
        // also sees the new contents.
        items.clear();
        items.addAll(newItems);
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }

        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        HomeContent.HomeItem item = items.get(position);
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
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final HomeContent.HomeItem item = items.get(position);
        if (item.type != null && item.type.equals("_HEADER")) {
            // Header
        } else if (item.type != null && item.type.equals("_GROUP")) {
            GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
            groupViewHolder.titleView.setText(item.title);
            if (darkTheme) {
                groupViewHolder.titleView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
            } else {
                groupViewHolder.titleView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
            }
        } else if (item.type != null && item.type.equals("_SEARCH")) {
            final SearchViewHolder searchViewHolder = (SearchViewHolder) holder;
            // In right-to-left layouts the clear icon goes on the left so it stays at the end of
            // the text.
            if (context.isRightToLeft()) {
                searchViewHolder.searchEdit.setClearIconLocation(ClearableEditText.Location.LEFT);
            } else {
                searchViewHolder.searchEdit.setClearIconLocation(ClearableEditText.Location.RIGHT);
            }
            // Listeners are set again on each bind, replacing those from an earlier bind of a
            // recycled holder.
            searchViewHolder.searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the keyboard's search action is handled; returning false for other
                    // actions leaves them to the default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        getHost(HomeListAdapter.this).search(v.getText().toString().trim());
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Hides the keyboard after the query is sent, using this field's window
                        // token.
                        imm.hideSoftInputFromWindow(searchViewHolder.searchEdit.getWindowToken(), 0);
                        return true;
                    }

                    return false;
                }
            });
            searchViewHolder.searchEdit.setListener(new ClearableEditText.Listener() {
                @Override
                public void didClearText() {
                    // Clearing the field sends null rather than an empty string to the host.
                    getHost(HomeListAdapter.this).search(null);
                }
            });
            if (darkTheme) {
                searchViewHolder.searchEdit.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
            } else {
                searchViewHolder.searchEdit.setTextColor(context.getResources().getColor(R.color.theme_light_title));
            }
        } else {
            final ItemViewHolder viewHolder = (ItemViewHolder) holder;
            viewHolder.title.setText(item.title);

            if (darkTheme) {
                viewHolder.title.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                viewHolder.subtitle.setTextColor(context.getResources().getColor(R.color.theme_dark_footer));
            } else {
                viewHolder.title.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                viewHolder.subtitle.setTextColor(context.getResources().getColor(R.color.theme_light_footer));
            }

            // Set on every bind so recycled holders pick up the device-dependent size.
            viewHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            if (context.getResources().getBoolean(R.bool.is_tablet)) {
                viewHolder.title.setTypeface(null, Typeface.BOLD);
            }

            // An empty or null subtitle hides the line entirely so it takes no space.
            if (TextUtils.isEmpty(item.subtitle)) {
                viewHolder.subtitle.setVisibility(View.GONE);
            } else {
                viewHolder.subtitle.setVisibility(View.VISIBLE);

                viewHolder.subtitle.setText(item.subtitle);
            }

            // A null badge text hides the badge; any other text, even empty, is shown.
            if (item.badgeText == null) {
                viewHolder.badge.hide(false);
            } else {
                viewHolder.badge.setBadgeText(item.badgeText);
            }

            // Selected items show a check mark badge and a highlighted background
            if (item.selected) {
                // Selection replaces any badge text with a check mark. Because the background is
                // also reset in the other branch, a recycled row never keeps an earlier row's
                // highlight.
                viewHolder.badge.setBadgeText("√");
                viewHolder.root.setBackgroundColor(context.getResources().getColor(R.color.home_item_background_selected));
            } else {
                // Hides the badge again when the row is not selected, clearing a check mark left
                // by an earlier bind of this holder.
                if (item.badgeText == null) {
                    viewHolder.badge.hide(false);
                }
                viewHolder.root.setBackgroundColor(context.getResources().getColor(R.color.home_item_background));
            }

            // Each URL becomes a resized request; a URL that throws while building is logged and
            // skipped, so the array may be shorter than imageUrls.
            List<ImageRequest> requestList = new ArrayList<ImageRequest>();
            if (item.imageUrls != null && item.imageUrls.size() > 0) {
                for (String url : item.imageUrls) {
                    try {
                        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                                .setLocalThumbnailPreviewsEnabled(false)
                                .setResizeOptions(resizeOptions)
                                .build();
                        requestList.add(request);
                    } catch (Exception ex) {
                        ErrorLogger.log(ex);
                    }
                }
            }

            ImageRequest[] requests = requestList.toArray(new ImageRequest[requestList.size()]);
            if (requests.length > 0) {
                // Fresco shows the first request in the array that can be loaded, so later URLs
                // act as fallbacks.
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setFirstAvailableImageRequests(requests, false)
                        .setAutoPlayAnimations(false)
                        .setOldController(viewHolder.thumb.getController())
                        .build();

                viewHolder.thumb.setController(controller);
                viewHolder.thumb.setVisibility(View.VISIBLE);
            } else {
                // With no usable URL the thumbnail is hidden; the badge stays bound to thumbWrap.
                viewHolder.thumb.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type numbers come from getItemViewType.
        if (viewType == 0) {
            int headerFooterLayout = showTabBar ? R.layout.home_list_header_footer : R.layout.home_list_header_footer_notabbar;
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(headerFooterLayout, parent, false);

            return new HeaderViewHolder(itemView);
        } else if (viewType == 2) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.explore_home_list_group, parent, false);

            // The group tag's color is read from the theme once, when the holder is created, so a
            // later theme change only shows on newly created holders.
            itemView.findViewById(R.id.group_title_tag).setBackgroundColor(context.themeManager.getPrimaryColor());

            return new GroupViewHolder(itemView);
        } else if (viewType == 3) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.explore_home_list_search, parent, false);

            return new SearchViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(layoutId, parent, false);

            ItemViewHolder viewHolder = new ItemViewHolder(itemView);

            // These theme colors replace the badge colors set in the ItemViewHolder constructor.
            viewHolder.badge.setBadgeBackgroundColor(context.themeManager.getBadgeBackgroundColor());
            viewHolder.badge.setBadgeTextColor(context.themeManager.getBadgeTextColor());

            return viewHolder;
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout root;
        public MaterialCardView card;
        public TextView title;
        public SimpleDraweeView thumb;
        public LinearLayout thumbWrap;
        public TextView subtitle;
        public Badge badge;

        public ItemViewHolder(View itemView) {
            super(itemView);

            root = itemView.findViewById(R.id.home_item_root);
            card = itemView.findViewById(R.id.card_view);
            title = itemView.findViewById(R.id.home_item_title);
            subtitle = itemView.findViewById(R.id.home_item_subtitle);
            thumb = itemView.findViewById(R.id.home_item_thumb);
            thumbWrap = itemView.findViewById(R.id.home_item_thumb_wrap);
            // The badge is attached to the thumbnail wrapper with zero padding, text size 17, no
            // shadow and no gravity offset.
            badge = new QBadgeView(itemView.getContext())
                    .setBadgePadding(0, true)
                    .setBadgeTextSize(17, true)
                    .setBadgeTextColor(itemView.getContext().getResources().getColor(R.color.explore_badge_text_color))
                    .setBadgeBackgroundColor(itemView.getContext().getResources().getColor(R.color.explore_badge_bg_color))
                    .setShowShadow(false)
                    .setGravityOffset(0, 0, true)
                    .bindTarget(thumbWrap);
        }
    }

    /**
     * Holds no views; the header layout is shown as it is inflated and binding leaves it
     * unchanged.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public GroupViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.group_title);
        }
    }

    public static class SearchViewHolder extends RecyclerView.ViewHolder {
        public ClearableEditText searchEdit;

        public SearchViewHolder(View itemView) {
            super(itemView);

            searchEdit = itemView.findViewById(R.id.search_edittext);
        }
    }

    /**
     * Static accessor for host, used by the search callbacks so they get the host at the moment of
     * the event.
     */
    public static HomeContent getHost(HomeListAdapter adapter) {
        return adapter.host;
    }
}
