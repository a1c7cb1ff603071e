/*
 * Lists home entries in a RecyclerView as header rows and thumbnail cards. isHeader alone decides
 * the view type, and showTabBar chooses which header layout is inflated. Card holders get theme
 * badge colors and Fresco rounding once when they are created. Each bind then sets the title, the
 * badge and a thumbnail loaded from the first available of the entry's image URLs. Stable ids come
 * from the entry id, with reserved values for an id-less first or last row, and setItems and
 * removeItem edit the caller's list in place before or after notifying the adapter.
 */
package app.explore.list;

import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.RoundingParams;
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
import app.core.ui.HomeSection;
import app.core.util.DimensionUtils;
import app.core.util.UriUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ApplicationContext context;
    public List<HomeSection.HomeEntry> items;
    public ResizeOptions resizeOptions;
    public int itemLayoutId;
    public boolean showTabBar;
    public int textSize;

    public HomeItemAdapter(ApplicationContext context, List<HomeSection.HomeEntry> items, int itemLayoutId, boolean showTabBar) {
        this.context = context;
        this.items = items;
        this.itemLayoutId = itemLayoutId;
        this.showTabBar = showTabBar;
        // Init Resize
        int size = DimensionUtils.dpToPx(context, 144);
        // 144 dp converted to pixels on both sides caps the decoded thumbnail size.
        this.resizeOptions = new ResizeOptions(size, size);

        textSize = 13;
        if (context.getResources().getBoolean(R.bool.is_tablet)) {
            // Integer truncation applies: 13 * 1.2 = 15.6 is stored as 15 dip on tablets.
            textSize *= 1.2f;
        }
    }

    public HomeSection.HomeEntry getItem(int position) {
        return items.get(position);
    }

    /**
     * Removes the first entry equal to item; null or absent entries do nothing. After the removal
     * animation, the range change rebinds rows from that position onward, passing the new list
     * size as the count.
     */
    public void removeItem(HomeSection.HomeEntry item) {
        if (items == null || item == null)
            return;
        int position = items.indexOf(item);
        if (position >= 0) {
            items.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, items.size());
        }
    }

    /**
     * The diff is taken against the old contents before they are cleared, so newItems must be a
     * different list object than items. Otherwise clear would empty both lists before addAll runs.
     */
    public void setItems(List<HomeSection.HomeEntry> newItems) {
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new HomeItemDiffCallback(newItems, items));
        diffResult.dispatchUpdatesTo(this);
        items.clear();
        items.addAll(newItems);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // An id-less first row gets NO_ID (-1) and an id-less last row NO_ID - 1 (-2), so a header
        // and a footer can share the list without ids. In a one-row list the first test wins. Any
        // other row's id is unboxed and must not be null.
        if (position == 0 && items.get(position).id == null) {
            return RecyclerView.NO_ID;
        } else if (position == items.size() - 1 && items.get(position).id == null) {
            return RecyclerView.NO_ID - 1;
        } else {
            return items.get(position).id;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Header entries are view type 0 and all others are 1, matching the branches in
        // onCreateViewHolder.
        return items.get(position).isHeader ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HomeSection.HomeEntry item = items.get(position);
        // Header rows bind nothing.
        if (item.isHeader) {
        } else {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.title.setText(item.title);
            if (context.themeManager.isDarkTheme()) {
                itemHolder.title.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
            } else {
                itemHolder.title.setTextColor(context.getResources().getColor(R.color.theme_light_title));
            }

            itemHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            if (context.getResources().getBoolean(R.bool.is_tablet)) {
                itemHolder.title.setTypeface(null, Typeface.BOLD);
            }

            if (item.badgeText == null) {
                // Entries without badge text hide the badge at once, without animation.
                itemHolder.badge.hide(false);
            } else {
                itemHolder.badge.setBadgeText(item.badgeText);
            }

            List<ImageRequest> cachedRequests = new ArrayList<ImageRequest>();
            List<ImageRequest> requests = new ArrayList<ImageRequest>();
            if (!item.isHeader && item.imageUrls != null && item.imageUrls.size() > 0) {
                for (String image : item.imageUrls) {
                    // A URL whose request fails to build is logged and skipped; the rest are still
                    // tried in order.
                    try {
                        Uri uri = Uri.parse(image);
                        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                                .setLocalThumbnailPreviewsEnabled(false)
                                .setResizeOptions(resizeOptions)
                                .build();
                        requests.add(request);
                        if (UriUtil.isCached(uri)) {
                            cachedRequests.add(request);
                        }
                    } catch (Exception ex) {
                        ErrorLogger.log(ex);
                    }
                }

                ImageRequest[] array = requests.toArray(new ImageRequest[requests.size()]);
                // If no request could be built, or the entry has no URLs at all, the thumbnail is
                // hidden.
                if (array.length > 0) {
                    DraweeController controller = Fresco.newDraweeControllerBuilder().setFirstAvailableImageRequests(array, false)
                            .setAutoPlayAnimations(false)
                            .setOldController(itemHolder.thumb.getController())
                            .build();
                    itemHolder.thumb.setController(controller);
                    itemHolder.thumb.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.thumb.setVisibility(View.GONE);
                }
            } else {
                itemHolder.thumb.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            // Both header layouts use HeaderViewHolder; only the inflated layout differs with
            // showTabBar.
            if (showTabBar) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_list_header_footer, parent, false);
                return new HeaderViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_list_header_footer_notabbar, parent, false);
                return new HeaderViewHolder(view);
            }
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
            ItemViewHolder holder = new ItemViewHolder(view);
            // Theme badge colors are set once per created holder, not per bind.
            holder.badge.setBadgeBackgroundColor(context.themeManager.getBadgeBackgroundColor());
            holder.badge.setBadgeTextColor(context.themeManager.getBadgeTextColor());

            // Rounding starts with square corners. Thumbnail shape 1 makes the image a circle, and
            // any other value gives 10 dp corners. The overlay color matches the dark main
            // background or the light card background, so the cut corners are painted to blend
            // with that surface.
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(0.0f);

            if (context.settings.getThumbnailShape() == 1) {
                roundingParams.setRoundAsCircle(true);
            } else {
                roundingParams.setCornersRadius(DimensionUtils.dpToPx(context, 10f));
            }
            if (context.themeManager.isDarkTheme()) {
                roundingParams.setOverlayColor(context.getResources().getColor(R.color.main_background_dark));
            } else {
                roundingParams.setOverlayColor(context.getResources().getColor(R.color.card_background_light));
            }
            holder.thumb.getHierarchy().setRoundingParams(roundingParams);
            return holder;
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public MaterialCardView card;
        public TextView title;
        public TextView subtitle;
        public SimpleDraweeView thumb;
        public LinearLayout thumbWrap;
        public Badge badge;

        public ItemViewHolder(View view) {
            super(view);
            card = view.findViewById(R.id.card_view);
            title = view.findViewById(R.id.home_item_title);
            subtitle = view.findViewById(R.id.home_item_subtitle);
            thumb = view.findViewById(R.id.home_item_thumb);
            thumbWrap = view.findViewById(R.id.home_item_thumb_wrap);

            // The badge is bound to thumbWrap; its colors are set afterwards in
            // onCreateViewHolder.
            badge = new QBadgeView(view.getContext())
                    .setShowShadow(false)
                    .setGravityOffset(0, 0, true)
                    .bindTarget(thumbWrap);
        }
    }
}
