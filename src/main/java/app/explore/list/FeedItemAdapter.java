/*
 * Binds a list of feed items into a RecyclerView, choosing each row's layout from the display
 * style and from whether the item carries three thumbnails. Null entries in the item list become
 * special rows: a null at position 0 becomes a toolbar spacer, and a null anywhere else becomes an
 * ad banner. getItemViewType picks a numeric row type, onCreateViewHolder inflates either layoutId
 * or altLayoutId for it, and onBindViewHolder fills the row from the FeedItem, its Feed (looked up
 * in feedsById) and shared player, download and theme state held on ApplicationContext. The bind
 * step also writes playback and download state back onto each FeedItem, so later binds can skip
 * lookups already done.
 */
package app.explore.list;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import com.table.tennis.news.app.R;

import app.explore.ads.AdBanner;
import app.explore.data.Constants.ImageSize;
import app.explore.data.Constants.ListStyle;
import app.core.common.DateUtils2;
import app.core.util.DimensionUtils;
import app.core.util.ErrorLogger;

import com.appyet.context.ApplicationContext;
import com.appyet.data.Feed;
import com.appyet.data.FeedItem;
import com.appyet.exoplayer.DownloadTracker;
import com.appyet.exoplayer.ExoDownLoadManger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Holds a private copy of the items. appendItems, removeItem, refreshItem and replaceItems change
 * that copy and send the matching RecyclerView notifications, so rows stay in step with the list.
 */
public class FeedItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	/**
	 * One holder class serves every feed-item layout, so any of these views can be null when the
	 * inflated layout lacks that id. The bind code checks each optional view before using it.
	 */
	public static class FeedItemViewHolder extends RecyclerView.ViewHolder
	{
		public TextView titleView;
		public TextView snippetView;
		public SimpleDraweeView thumbView;
		public SimpleDraweeView thumb1View;
		public SimpleDraweeView thumb2View;
		public SimpleDraweeView subtitleIcon;
		public TextView subtitleView;
		public TextView pubDateView;
		public TextView commentsView;
		public ImageView commentsIcon;
		public ImageView starIcon;
		public ImageView podcastIcon;
		public ImageView articleIcon;
		public ProgressBar progressBar;
		public LinearLayout contentLayout;
		public LinearLayout subtitleLayout;
		public LinearLayout podcastLayout;
		public TextView podcastTextView;
		public FrameLayout selectableFrame;
		public LinearLayout mediaInfoLayout;
		public TextView mediaInfoText;
		public MaterialCardView cardView;
		public RelativeLayout downloadWrap;
		public ImageView downloadIcon;
		public CircularProgressIndicator downloadProgress;
        public ImageView playingIcon;
        public ImageView pauseIcon;
        public RelativeLayout frameLayout;
	    public AnimationDrawable playingAnimation;

		/**
		 * Looks up every view once at creation, so binding never has to search the view tree
		 * again.
		 */
		public FeedItemViewHolder(View v)
		{
			super(v);
			downloadWrap = v.findViewById(com.table.tennis.news.app.R.id.exo_media_player_download_wrap);
			downloadProgress = v.findViewById(com.table.tennis.news.app.R.id.exo_media_player_download_progress);
			downloadIcon = v.findViewById(com.table.tennis.news.app.R.id.exo_media_player_download);
			mediaInfoLayout = v.findViewById(com.table.tennis.news.app.R.id.feeditem_item_media_info);
			mediaInfoText = v.findViewById(com.table.tennis.news.app.R.id.feeditem_item_media_info_text);
			titleView = v.findViewById(com.table.tennis.news.app.R.id.feeditem_item_title);
			snippetView = v.findViewById(com.table.tennis.news.app.R.id.feeditem_item_snippet);
			subtitleView = v.findViewById(com.table.tennis.news.app.R.id.feeditem_item_subtitle);
			pubDateView =  v.findViewById(com.table.tennis.news.app.R.id.feeditem_item_pubdate);
			podcastTextView = v.findViewById(com.table.tennis.news.app.R.id.feeditem_item_podcasttxt);
			selectableFrame = v.findViewById(com.table.tennis.news.app.R.id.selectableItem);
			starIcon =  v.findViewById(com.table.tennis.news.app.R.id.feeditem_item_star);
			podcastIcon =  v.findViewById(com.table.tennis.news.app.R.id.feeditem_item_podcast);
			articleIcon =  v.findViewById(com.table.tennis.news.app.R.id.feeditem_item_article);
			progressBar = v.findViewById(com.table.tennis.news.app.R.id.feeditem_item_progressbar);
			thumbView = v.findViewById(com.table.tennis.news.app.R.id.feeditem_item_thumb);
			thumb1View = v.findViewById(com.table.tennis.news.app.R.id.feeditem_item_thumb1);
			thumb2View = v.findViewById(com.table.tennis.news.app.R.id.feeditem_item_thumb2);
			contentLayout =  v.findViewById(com.table.tennis.news.app.R.id.feeditem_item_content);
			podcastLayout = v.findViewById(com.table.tennis.news.app.R.id.feeditem_item_podcast_layout);
			commentsView =  v.findViewById(com.table.tennis.news.app.R.id.feeditem_item_comments);
			commentsIcon =  v.findViewById(com.table.tennis.news.app.R.id.feeditem_item_comments_icon);
			subtitleIcon =  v.findViewById(com.table.tennis.news.app.R.id.feeditem_item_subtitle_icon);
			subtitleLayout = v.findViewById(com.table.tennis.news.app.R.id.feeditem_item_subtitle_layout);
			cardView = v.findViewById(com.table.tennis.news.app.R.id.feeditem_item_cardview);
            frameLayout = v.findViewById(com.table.tennis.news.app.R.id.feeditem_item_frame);

            // playingAnimation is read from the playing icon's background, so that background must
            // be an AnimationDrawable or the cast throws. When the layout has no playing icon,
            // playingAnimation stays null, and the bind code only touches it after checking
            // playingIcon.
            playingIcon = v.findViewById(com.table.tennis.news.app.R.id.exo_media_player_playing);
            if (playingIcon != null) {
                playingAnimation = (AnimationDrawable) playingIcon.getBackground();
            }

            pauseIcon = v.findViewById(com.table.tennis.news.app.R.id.exo_media_player_pause);
		}
	}

	/**
	 * Holds the containers an ad banner is shown into; which ad manager fills them is decided in
	 * onBindViewHolder.
	 */
	public static class AdViewHolder extends RecyclerView.ViewHolder
	{
		public RelativeLayout adViewLayout;
		public LinearLayout adRoot;
		public AdViewHolder(View v)
		{
			super(v);
			this.adViewLayout = v.findViewById(com.table.tennis.news.app.R.id.ad_view_layout);
			this.adRoot = v.findViewById(com.table.tennis.news.app.R.id.ad_root);
		}

	}

	/**
	 * Has no views of its own; its height is set in onCreateViewHolder so list content starts
	 * below the toolbar.
	 */
	public static class HeaderViewHolder extends RecyclerView.ViewHolder
	{

		public HeaderViewHolder(View v)
		{
			super(v);
		}
	}

	public ApplicationContext appContext;
	/**
	 * Adapter-owned list built in the constructor; positions in it are the adapter positions, and
	 * null entries mark spacer or ad rows.
	 */
	public List<FeedItem> items;
	/**
	 * Keyed by feed id. onBindViewHolder resolves each item's Feed here, and a missing entry gives
	 * a null feed, which several branches handle separately.
	 */
	public final Hashtable<Long, Feed> feedsById;
	public final Hashtable<Long, com.appyet.data.Module> modulesById;
	public final int layoutId;
	/**
	 * Layout inflated for rows with three thumbnails; a value of -1 turns three-thumbnail rows off
	 * in getItemViewType.
	 */
	public final int altLayoutId;
	public final int thumbWidthPx;
	public final int paddingPx;
	/**
	 * Adapter position whose ad row is served by the highlight ad managers instead of the regular
	 * ones.
	 */
	public final int highlightPosition;
	/**
	 * When true, rows show only the title, with a colour that depends on read state, and skip the
	 * full bind.
	 */
	public boolean compactMode;
	public boolean showImages;
	public String displayStyle;
	/**
	 * Decode size for the main thumbnail and the two extra thumbnails, set once in the
	 * constructor.
	 */
	public ResizeOptions largeResizeOptions;
	/**
	 * Decode size for the small feed icon beside the subtitle.
	 */
	public ResizeOptions smallResizeOptions;
	public boolean selectMode;
	public final boolean hasTopPadding;
	/**
	 * Extra height in pixels added to the spacer row's layout params; it is not converted from dp.
	 */
	public int topOffset;
	public int iconSizePx;
	public com.appyet.data.Module module;

	/**
	 * Fresco asset URI shown in an image view when building its image request throws.
	 */
	public static  final Uri placeholderImage = Uri.parse("assets://html/pixel.webp");

	/**
	 * The displayStyle passed here must not be null, since getItemViewType calls equals on it for
	 * every non-null item.
	 */
	public FeedItemAdapter(ApplicationContext appContext, List<FeedItem> items,
                           com.appyet.data.Module module, Hashtable<Long, Feed> feedsById,
                           Hashtable<Long, com.appyet.data.Module> modulesById,
                           int layoutId, int altLayoutId,
                           int topOffset,
                           boolean compactMode,
                           boolean showImages,
                           String displayStyle,
                           boolean hasTopPadding, int highlightPosition)
	{
	    this.topOffset = topOffset;
        this.hasTopPadding = hasTopPadding;
        this.module = module;
		this.feedsById = feedsById;
		this.modulesById = modulesById;
		// Copies the passed items into a new list, so later appends and removals change only the
		// adapter's list and not the caller's.
		this.items = new ArrayList<FeedItem>();
		this.items.addAll(items);
		this.layoutId = layoutId;
		this.altLayoutId = altLayoutId;
		this.compactMode = compactMode;
		this.showImages = showImages;
		this.appContext = appContext;
		this.displayStyle = displayStyle;
        this.highlightPosition = highlightPosition;

		// One dp converted to pixels on this device.
		this.iconSizePx = DimensionUtils.dpToPx(appContext, 1);

		// Loads the settings that onBindViewHolder later reads through getListStyle.
		this.appContext.settings.load();

        // Thumbnail width is 140 dp on layouts flagged as tablet and 130 dp otherwise, converted
        // to pixels with the display metrics.
        this.thumbWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                this.appContext.getResources().getBoolean(R.bool.is_tablet) ? 140 : 130,
                this.appContext.getResources().getDisplayMetrics());
		this.paddingPx = DimensionUtils.dpToPx(appContext, 12);

		// Reads the full screen size in pixels from the default display; it is only needed to size
		// magazine images.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) this.appContext.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		int width = displayMetrics.widthPixels;
		int height = displayMetrics.heightPixels;

		// For the CARD_MAGAZINE module layout, the decode size is a square on the shorter screen
		// side, so images that span the width are not downscaled too far.
		if (module != null && module.getLayout() != null && module.getLayout().equals("CARD_MAGAZINE")) {
		    if (height < width) {
		        width = height;
            }

            // Example: a 1080 by 2340 portrait screen keeps width 1080, because 2340 is not less
            // than 1080, giving 1080 by 1080. In landscape, 2340 by 1080 swaps to 1080.
            largeResizeOptions = new ResizeOptions(width, width);
        } else {
            // All other layouts decode the large images at a fixed 140 dp square.
            int dpLarge = DimensionUtils.dpToPx(this.appContext, 140);
            largeResizeOptions = new ResizeOptions(dpLarge , dpLarge);
        }

        // Subtitle feed icons are decoded at 24 dp square.
        int dpSmall = DimensionUtils.dpToPx(this.appContext, 24);
		smallResizeOptions = new ResizeOptions(dpSmall , dpSmall);
	}

	/**
	 * Does nothing when the list is null, or when appendItems is null or empty.
	 */
	public void appendItems(List<FeedItem> appendItems)
	{
		if (this.items != null && appendItems != null && appendItems.size() > 0)
		{
			// The old size is where the new rows begin. Example: 20 items plus 5 appended sends
			// notifyItemRangeInserted(20, 5).
			int start = this.items.size();
			this.items.addAll(appendItems);
			this.notifyItemRangeInserted(start, appendItems.size());
		}
	}

	public List<FeedItem> getItems()
	{
		return items;
	}

	/**
	 * Returns null for an out-of-range position as well as for a null entry, and getItemViewType
	 * treats both the same way.
	 */
	public FeedItem getItem(int position)
	{
		if (this.items != null && position >= 0 && position < this.items.size())
		{
			return this.items.get(position);
		}

		return null;
	}

	/**
	 * indexOf matches with equals and removes only the first match; an item not in the list
	 * changes nothing.
	 */
	public void removeItem(FeedItem item)
	{

		if (this.items != null && item != null)
		{
			int index = this.items.indexOf(item);

			if (index >= 0)
			{
				this.items.remove(index);
				notifyItemRemoved(index);
				// Rows after the removed one shift up by one, so the range from index to the end
				// is marked changed and rebinds. Example: removing index 3 from 10 items leaves 9,
				// and notifies range 3 with count 9.
				notifyItemRangeChanged(index, this.items.size());
			}
		}

	}

	/**
	 * Only stores the flag; no row is rebound here.
	 */
	public void setSelectMode(boolean selectMode)
	{
		this.selectMode = selectMode;
	}

	@Override
	public int getItemCount()
	{
		// A null list counts as empty rather than throwing.
		if (this.items == null)
		{
			return 0;
		}

		return this.items.size();
	}

	/**
	 * Row types: a null entry at position 0 is a spacer (-2 or -1); any other null entry is an ad
	 * (0). A real item gets a type from displayStyle, in the 2 and 5 to 16 and 30 range when it
	 * has three thumbnails, and in the 1 and 17 to 28 and 31 range otherwise.
	 */
	@Override
	public int getItemViewType(int position)
	{
		FeedItem feedItem = this.getItem(position);

		if (feedItem != null)
		{
            // The three-thumbnail variant needs an alternate layout and all three thumbnail fields
            // non-null. Example: style GRID with three thumbnails gives 15; with one missing it
            // gives 27.
            if (this.altLayoutId != -1 && feedItem.getThumbnail() != null && feedItem.getThumbnail1() != null && feedItem.getThumbnail2() != null) {
                if (this.displayStyle.equals("LIST")) {
                    return 5;
                } else if (this.displayStyle.equals("LIST_RICH")) {
                    return 30;
                } else if (this.displayStyle.equals("CARD_LIST")) {
                    return 6;
                } else if (this.displayStyle.equals("CARD_FLAT")) {
                    return 7;
                } else if (this.displayStyle.equals("CARD_MAGAZINE")) {
                    return 8;
                } else if (this.displayStyle.equals("CARD_MAGAZINE_FLAT")) {
                    return 9;
                } else if (this.displayStyle.equals("CARD_MAGAZINE_X2")) {
                    return 10;
                } else if (this.displayStyle.equals("CARD_MAGAZINE_FLAT_X2")) {
                    return 11;
                } else if (this.displayStyle.equals("CARD_MAGAZINE_X3")) {
                    return 12;
                } else if (this.displayStyle.equals("CARD_MAGAZINE_FLAT_X3")) {
                    return 13;
                } else if (this.displayStyle.equals("TILE")) {
                    return 14;
                } else if (this.displayStyle.equals("GRID")) {
                    return 15;
                } else if (this.displayStyle.equals("GRID_COMPACT")) {
                    return 16;
                } else {
                    // A style not named above falls back to 2 here, and to 1 in the branch below.
                    return 2;
                }
            } else {
                if (this.displayStyle.equals("LIST")) {
                    return 17;
                } else if (this.displayStyle.equals("LIST_RICH")) {
                    return 31;
                } else if (this.displayStyle.equals("CARD_LIST")) {
                    return 18;
                } else if (this.displayStyle.equals("CARD_FLAT")) {
                    return 19;
                } else if (this.displayStyle.equals("CARD_MAGAZINE")) {
                    return 20;
                } else if (this.displayStyle.equals("CARD_MAGAZINE_FLAT")) {
                    return 21;
                } else if (this.displayStyle.equals("CARD_MAGAZINE_X2")) {
                    return 22;
                } else if (this.displayStyle.equals("CARD_MAGAZINE_FLAT_X2")) {
                    return 23;
                } else if (this.displayStyle.equals("CARD_MAGAZINE_X3")) {
                    return 24;
                } else if (this.displayStyle.equals("CARD_MAGAZINE_FLAT_X3")) {
                    return 25;
                } else if (this.displayStyle.equals("TILE")) {
                    return 26;
                } else if (this.displayStyle.equals("GRID")) {
                    return 27;
                } else if (this.displayStyle.equals("GRID_COMPACT")) {
                    return 28;
                } else {
                    return 1;
                }
            }

		}
        else if (position == 0) {
            // A toolbarMode of 2 selects the -2 spacer, which onCreateViewHolder makes 48 dp tall
            // rather than 56 dp.
            if(this.appContext.toolbarMode == 2)
			    return -2;
			else
			    return -1;
        }
		// Reached for a null entry at any position after 0, so such entries render as ad rows.
		return 0;
	}

	/**
	 * Only the first equal item's row is updated; an item not in the list is ignored.
	 */
	public void refreshItem(FeedItem feedItem)
	{
		if (this.items != null && feedItem != null)
		{
			int index = this.items.indexOf(feedItem);

			if (index >= 0)
			{
                // The item is passed as a payload, but only the two-argument onBindViewHolder is
                // overridden, so RecyclerView's default handling rebinds the whole row.
                this.notifyItemChanged(index, feedItem);
			}
		}

	}

	/**
	 * Diffs the passed list against the current one and dispatches the resulting row
	 * notifications, then replaces the contents of the adapter's own list instead of keeping the
	 * passed list.
	 */
	public void replaceItems(List<FeedItem> feedItems)
	{
		DiffUtil.calculateDiff(new FeedItemDiffCallback(this.appContext, feedItems, this.items)).dispatchUpdatesTo(this);
		this.items.clear();
		this.items.addAll(feedItems);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		// Switches on the holder's type, which onCreateViewHolder used to pick the holder class,
		// so each cast below matches the holder built for that type.
		switch(holder.getItemViewType())
		{
			case 0://Ad
			{
				AdViewHolder adHolder = (AdViewHolder) holder;

				// Ads use the large banner size in list styles and the rectangle size in any
				// CARD_MAGAZINE style, including the flat and multi-column ones.
				AdBanner.AdSize adSize = AdBanner.AdSize.LARGE_BANNER;

				if (this.displayStyle != null && this.displayStyle.startsWith("CARD_MAGAZINE")) {
					adSize = AdBanner.AdSize.RECTANGLE;
				}

				// Only the row at highlightPosition uses the highlight ad managers; every other ad
				// row uses the regular magazine or list manager.
				if (position == this.highlightPosition) {
                    if (this.displayStyle != null && this.displayStyle.startsWith("CARD_MAGAZINE")) {
                        this.appContext.highlightMagazineAdManager.showBanner(adHolder.adViewLayout, adSize);
                    } else {
                        this.appContext.highlightListAdManager.showBanner(adHolder.adViewLayout, adSize);
                    }
                } else {
				    if (this.displayStyle != null && this.displayStyle.startsWith("CARD_MAGAZINE")) {
                        this.appContext.magazineAdManager.showBanner(adHolder.adViewLayout, adSize);
                    } else {
                        this.appContext.listAdManager.showBanner(adHolder.adViewLayout, adSize);
                    }
                }
				break;
			}
            // Spacer rows keep the height set at creation and have nothing to bind.
            case -1:
            case -2:
            {
                //action bar spacer
                break;
			}
			// Every feed-item type, single-thumbnail or three-thumbnail, shares this one bind
			// path; views a layout lacks are skipped by the null checks.
			case 1://default
			case 2://default, three thumbnails
            case 5://LIST, three thumbnails
            case 6://CARD_LIST, three thumbnails
            case 7://CARD_FLAT, three thumbnails
            case 8://CARD_MAGAZINE, three thumbnails
            case 9://CARD_MAGAZINE_FLAT, three thumbnails
            case 10://CARD_MAGAZINE_X2, three thumbnails
            case 11://CARD_MAGAZINE_FLAT_X2, three thumbnails
            case 12://CARD_MAGAZINE_X3, three thumbnails
            case 13://CARD_MAGAZINE_FLAT_X3, three thumbnails
            case 14://TILE, three thumbnails
            case 15://GRID, three thumbnails
            case 16://GRID_COMPACT, three thumbnails
			case 17://LIST
			case 18://CARD_LIST
			case 19://CARD_FLAT
			case 20://CARD_MAGAZINE
			case 21://CARD_MAGAZINE_FLAT
			case 22://CARD_MAGAZINE_X2
			case 23://CARD_MAGAZINE_FLAT_X2
			case 24://CARD_MAGAZINE_X3
			case 25://CARD_MAGAZINE_FLAT_X3
			case 26://TILE
			case 27://GRID
			case 28://GRID_COMPACT
			case 30://LIST_RICH, three thumbnails
			case 31://LIST_RICH
			{
				try {
					FeedItemViewHolder viewHolder = (FeedItemViewHolder)holder;
					// Only feed-item types reach here, and getItemViewType gives those only to
					// non-null entries, so the item here is not null.
					FeedItem feedItem = this.items.get(position);
					// The feed is looked up by id, so a feed missing from feedsById leaves this
					// null.
					Feed feed = this.feedsById.get(feedItem.getFeed().getFeedId());

					// Exceptions here are caught so that a playback or feed lookup failure hides
					// the thumbnail instead of abandoning the whole row.
					try {//show playing animation
                        if (viewHolder.playingIcon != null) {
                            // The row is marked playing only when its id equals the app's current
                            // playing id; the flag and the player state are stored on the item
                            // itself.
                            if (feedItem.getFeedItemId() != null && feedItem.getFeedItemId().equals(this.appContext.playingFeedItemId)) {
                                feedItem.isPlaying = true;
                                feedItem.playState = this.appContext.playerState;
                            } else {
                                feedItem.isPlaying = false;
                            }

                            if (feedItem.isPlaying) {
                                // A playerState of 1 runs the animated playing icon in the accent
                                // colour; any other state of the playing item shows the pause icon
                                // instead.
                                if (this.appContext.playerState == 1) {
                                    if (!viewHolder.playingAnimation.isRunning()) {
                                        viewHolder.playingAnimation.start();
                                    }

                                    viewHolder.playingIcon.setVisibility(View.VISIBLE);
                                    viewHolder.playingIcon.setBackgroundTintList(ColorStateList.valueOf(this.appContext.themeManager.getAccentColor()));
                                    viewHolder.pauseIcon.setVisibility(View.GONE);
                                } else {
                                    viewHolder.playingIcon.setVisibility(View.GONE);
                                    viewHolder.pauseIcon.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // Stopping the animation on rows that are not playing matters
                                // because holders are recycled and may still run the previous
                                // item's animation.
                                if (viewHolder.playingAnimation.isRunning()) {
                                    viewHolder.playingAnimation.stop();
                                }

                                viewHolder.playingIcon.setVisibility(View.GONE);
                                viewHolder.pauseIcon.setVisibility(View.GONE);
                            }

                        }

                        // The thumbnail shows when the feed is unknown, the item has an enclosure,
                        // or it has a thumbnail hash. Otherwise it shows only in compact mode or
                        // when the feed uses the module image as default.
                        if (feed == null || feedItem.getEnclosureLink() != null || feedItem.getThumbnailMD5() != null || (feed.getFavIcon() != null && feed.getFavIcon().startsWith("http") && feedItem.getEnclosureLink() != null)) {
                            viewHolder.thumbView.setVisibility(View.VISIBLE);
                        } else {
                            if (this.compactMode || feed.getIsModuleImageDefault()) {
                                viewHolder.thumbView.setVisibility(View.VISIBLE);
                            } else {
                                viewHolder.thumbView.setVisibility(View.GONE);
                            }
                        }


                    } catch (Exception ex) {
                        // On failure the thumbnail is hidden, so the image loading below is
                        // skipped for this row.
                        viewHolder.thumbView.setVisibility(View.GONE);
				        ErrorLogger.log(ex);
                    }

					// thumbUrlList is shared with the subtitle icon step below, which reuses it to
					// avoid fetching the feed's image URLs a second time.
					Download download = null;
					List<String> thumbUrlList = null;

					try {
						// Images load only into a visible thumbnail, so visibility must be decided
						// above before this step.
						if (viewHolder.thumbView != null && viewHolder.thumbView.getVisibility() == View.VISIBLE) {
							List<ImageRequest> requests = new ArrayList<ImageRequest>();

							// The item's own thumbnail is first in the request list when it is an
							// http(s) URL, and the feed's small images follow as fallbacks.
							if (feedItem.getThumbnail() != null && feedItem.getThumbnail().startsWith("http")) {
								ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(feedItem.getThumbnail())).setLocalThumbnailPreviewsEnabled(false).setProgressiveRenderingEnabled(false).setResizeOptions(largeResizeOptions).build();
								requests.add(request);
							}

							if (feed != null && viewHolder.thumbView != null && viewHolder.thumbView.getVisibility() == View.VISIBLE) {
								// The module is found by the feed's module id; getFeedImageUrls is
								// called even if that module is not in modulesById.
								thumbUrlList = this.appContext.getFeedImageUrls(this.modulesById.get(feed.getModuleId()), feed, ImageSize.Small);

								if (thumbUrlList != null) {
									for (String thumbUrlListItem: thumbUrlList) {
										try {
											ImageRequest requestItem = ImageRequestBuilder.newBuilderWithSource(Uri.parse(thumbUrlListItem)).setLocalThumbnailPreviewsEnabled(false).setResizeOptions(largeResizeOptions).build();
											requests.add(requestItem);
										} catch (Exception ex) {
											ErrorLogger.log(ex);
										}
									}
								}
							}

							// With no requests at all, the view keeps whatever controller it
							// already had.
							if (viewHolder.thumbView != null && requests.size() > 0) {
								ImageRequest[] requestArray = requests.toArray(new ImageRequest[requests.size()]);

								// Fresco shows the first request in the array that can be loaded.
								// Passing the old controller lets Fresco reuse it for the recycled
								// view, and GIF autoplay follows the app's metadata setting.
								DraweeController thumbController = Fresco.newDraweeControllerBuilder().setFirstAvailableImageRequests(requestArray, false).setAutoPlayAnimations(this.appContext.config.MetadataSetting.IsAutoPlayGif).setOldController(viewHolder.thumbView.getController()).build();
								viewHolder.thumbView.setController(thumbController);
							}
						}
					} catch (Exception ex) {
						// If building the requests throws, the placeholder image is shown instead
						// of the previous row's image.
						viewHolder.thumbView.setImageURI(placeholderImage);
						ErrorLogger.log(ex);
					}

                    // Both extra thumbnails must be http(s) URLs; if either fails this check, both
                    // views are hidden.
                    if (feedItem.getThumbnail1() != null && feedItem.getThumbnail1().startsWith("http") && feedItem.getThumbnail2() != null && feedItem.getThumbnail2().startsWith("http")) {
                        if (viewHolder.thumb1View != null) {
                            try {
                                viewHolder.thumb1View.setVisibility(View.VISIBLE);

                                ImageRequest request1 = ImageRequestBuilder.newBuilderWithSource(Uri.parse(feedItem.getThumbnail1())).setLocalThumbnailPreviewsEnabled(false).setProgressiveRenderingEnabled(false).setResizeOptions(largeResizeOptions).build();
                                ImageRequest[] requestArray1 = new ImageRequest[1];
                                requestArray1[0] = request1;

                                DraweeController thumb1Controller = Fresco.newDraweeControllerBuilder().setFirstAvailableImageRequests(requestArray1).setAutoPlayAnimations(this.appContext.config.MetadataSetting.IsAutoPlayGif).setOldController(viewHolder.thumb1View.getController()).build();
                                viewHolder.thumb1View.setController(thumb1Controller);
                            } catch (Exception ex) {
                                viewHolder.thumb1View.setImageURI(placeholderImage);
                                ErrorLogger.log(ex);
                            }
                        }

                        if (viewHolder.thumb2View != null) {
                            try {
                                viewHolder.thumb2View.setVisibility(View.VISIBLE);

                                ImageRequest request2 = ImageRequestBuilder.newBuilderWithSource(Uri.parse(feedItem.getThumbnail2())).setLocalThumbnailPreviewsEnabled(false).setProgressiveRenderingEnabled(false).setResizeOptions(largeResizeOptions).build();
                                ImageRequest[] requestArray2 = new ImageRequest[1];
                                requestArray2[0] = request2;
                                DraweeController thumb2Controller = Fresco.newDraweeControllerBuilder().setFirstAvailableImageRequests(requestArray2).setAutoPlayAnimations(this.appContext.config.MetadataSetting.IsAutoPlayGif).setOldController(viewHolder.thumb2View.getController()).build();
                                viewHolder.thumb2View.setController(thumb2Controller);
                            } catch (Exception ex) {
                                viewHolder.thumb2View.setImageURI(placeholderImage);
                                ErrorLogger.log(ex);
                            }
                        }
                    } else {
                        // The extra thumbnails are hidden only when both views exist in the
                        // layout.
                        if (viewHolder.thumb1View != null && viewHolder.thumb2View != null) {
                            viewHolder.thumb1View.setVisibility(View.GONE);
                            viewHolder.thumb2View.setVisibility(View.GONE);
                        }
                    }

					// Compact mode sets only the title text and its read-state colour, and skips
					// every other field below.
					if (this.compactMode) {//title only
						if (viewHolder.titleView != null) {
							viewHolder.titleView.setText(feedItem.getTitle());
							viewHolder.titleView.setVisibility(View.VISIBLE);
							// Unread titles use the title colour and read titles use the dimmer
							// footer colour.
							if (!feedItem.getIsRead()) {
								viewHolder.titleView.setTextColor(this.appContext.getResources().getColor(com.table.tennis.news.app.R.color.theme_dark_title));
							} else {
								viewHolder.titleView.setTextColor(this.appContext.getResources().getColor(com.table.tennis.news.app.R.color.theme_dark_footer));
							}
						}

					} else {
						if (viewHolder.titleView != null) {
							viewHolder.titleView.setText(feedItem.getTitle());
						}

						if (viewHolder.subtitleView != null) {
							// The publisher line shows only when the feed is known, has a
							// non-blank title and is set to show its publisher.
							if (feed != null && feed.getTitle() != null && feed.getTitle().trim().length() != 0 && feed.getIsShowPublisher()) {
								if (viewHolder.subtitleLayout != null) {
									viewHolder.subtitleLayout.setVisibility(View.VISIBLE);
								}
								viewHolder.subtitleView.setText(feed.getTitle());

								if (viewHolder.subtitleIcon != null) {
									// Fetches the feed image URLs here only when the thumbnail
									// step did not already fetch them.
									if (thumbUrlList == null) {
										thumbUrlList = this.appContext.getFeedImageUrls(this.modulesById.get(feed.getModuleId()), feed, ImageSize.Small);
									}

									if (thumbUrlList != null) {
										List<ImageRequest> requests = new ArrayList<ImageRequest>();
										for (String thumbUrlListItem: thumbUrlList) {
											try {
												ImageRequest requestItem = ImageRequestBuilder.newBuilderWithSource(Uri.parse(thumbUrlListItem)).setLocalThumbnailPreviewsEnabled(false).setResizeOptions(smallResizeOptions).build();
												requests.add(requestItem);
											} catch (Exception ex) {
												ErrorLogger.log(ex);
											}
										}

										if (requests.size() > 0) {
											ImageRequest[] requestArray = requests.toArray(new ImageRequest[requests.size()]);

											// GIF autoplay is always off for this small icon,
											// whatever the metadata setting says.
											DraweeController imageController = Fresco.newDraweeControllerBuilder().setFirstAvailableImageRequests(requestArray, false).setAutoPlayAnimations(false).setOldController(viewHolder.subtitleIcon.getController()).build();
											viewHolder.subtitleIcon.setController(imageController);
											viewHolder.subtitleIcon.setVisibility(View.VISIBLE);
										} else {
											// When no request could be built, the icon is made
											// INVISIBLE rather than GONE, so it still takes space
											// in the subtitle row.
											viewHolder.subtitleIcon.setVisibility(View.INVISIBLE);
										}

									} else if (viewHolder.subtitleIcon != null) {
										viewHolder.subtitleIcon.setVisibility(View.GONE);
									}
								}
							} else {
								// Hides the whole subtitle row when the layout has one, and
								// otherwise hides only the text.
								if (viewHolder.subtitleLayout != null) {
									viewHolder.subtitleLayout.setVisibility(View.GONE);
								} else {
									viewHolder.subtitleView.setVisibility(View.GONE);
								}
							}
						} else if (viewHolder.subtitleLayout != null) {
							viewHolder.subtitleLayout.setVisibility(View.GONE);
						}

						if (viewHolder.snippetView != null) {
							viewHolder.snippetView.setText(feedItem.getSnippet());
						}

						if (viewHolder.starIcon != null) {
							if (feedItem.getIsStar()) {
								viewHolder.starIcon.setVisibility(View.VISIBLE);
								viewHolder.starIcon.setColorFilter(this.appContext.themeManager.getAccentColor());
							} else {
								viewHolder.starIcon.setVisibility(View.GONE);
							}
						}

						if (viewHolder.podcastIcon != null) {
							if (feedItem.getEnclosureLink() != null) {
								viewHolder.podcastIcon.setVisibility(View.VISIBLE);

								// An enclosure type containing "video" in any case gets the movie
								// icon; any other type gets the audio icon.
								if (feedItem.getEnclosureType().toLowerCase().contains("video")) {
									viewHolder.podcastIcon.setImageResource(com.table.tennis.news.app.R.drawable.status_movie);
								} else {
									viewHolder.podcastIcon.setImageResource(com.table.tennis.news.app.R.drawable.status_audio);
								}
							} else {
								viewHolder.podcastIcon.setVisibility(View.GONE);
							}
						}

						if (viewHolder.progressBar != null) {

							if (feedItem.getEnclosureLink() != null) {


								// A missing or non-positive duration sets max to 1 so the bar
								// keeps a positive range. Example: a duration of 0 with a saved
								// position of 0 gives max 1 and an empty bar.
								if (feedItem.getEnclosureDuration() != null && feedItem.getEnclosureDuration() > 0) {
									viewHolder.progressBar.setMax(feedItem.getEnclosureDuration());
								} else {
									viewHolder.progressBar.setMax(1);
								}

								// The bar shows only when a playback position has been saved for
								// the enclosure.
								if (feedItem.getEnclosureCurrentPosition() != null) {
									viewHolder.progressBar.setProgress(feedItem.getEnclosureCurrentPosition());

									viewHolder.progressBar.setVisibility(View.VISIBLE);
								} else {
									viewHolder.progressBar.setVisibility(View.GONE);
								}
							} else {
								viewHolder.progressBar.setVisibility(View.GONE);
							}
						}

						if (feedItem.getPubDate() == null)
						{
							if (viewHolder.pubDateView != null)
							{
								viewHolder.pubDateView.setVisibility(View.INVISIBLE);
							}
						}
						else
						{
							// Formats the publish time relative to now, at one-minute resolution
							// and in abbreviated form.
							CharSequence timeSpan = DateUtils.getRelativeTimeSpanString(
									feedItem.getPubDate().getTime(),
									System.currentTimeMillis(),
									DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
							if (viewHolder.pubDateView != null) {
								viewHolder.pubDateView.setText(timeSpan);
								// An unknown feed shows the date, as a feed does by default.
								if(feed == null || feed.getIsShowPubDate())
								    viewHolder.pubDateView.setVisibility(View.VISIBLE);
								else
                                    viewHolder.pubDateView.setVisibility(View.GONE);
							}
						}


						// The comment count and its icon are always hidden in this bind path.
						if (viewHolder.commentsView != null && viewHolder.commentsIcon != null) {
							viewHolder.commentsView.setVisibility(View.GONE);
							viewHolder.commentsIcon.setVisibility(View.GONE);
						}

						if (viewHolder.downloadWrap != null) {

							// A DownloadState of -2 means the tracker has not been asked about
							// this item yet. After one lookup it becomes the tracker's state, or
							// -1 if there is no download, so later binds skip the lookup.
							if (feedItem.DownloadState == -2) {
								DownloadTracker downloadTracker = ExoDownLoadManger.getSingle().getExoDownloadTracker();

								if (feedItem.getMediaUrl() != null && downloadTracker != null) {
									download = downloadTracker.getDownload(feedItem.getMediaUrl());
								}

								if (download != null) {
									// The state and percentage are stored on the item, so they are
									// not refreshed on later binds unless DownloadState is set
									// back to -2.
									feedItem.DownloadState = download.state;

									feedItem.PercentDownloaded = download.getPercentDownloaded();
								} else {
									feedItem.DownloadState = -1;
								}
							}

							// Negative states, which mean no download, hide the whole download
							// control; ExoPlayer's download states are all zero or above.
							if (feedItem.DownloadState >= 0) {
								if (feedItem.DownloadState == Download.STATE_COMPLETED) {
									viewHolder.downloadIcon.setImageResource(R.drawable.arrow_down_circle_outline);
									viewHolder.downloadIcon.setColorFilter(this.appContext.themeManager.getSecondaryColor());


									viewHolder.downloadProgress.setVisibility(View.GONE);

								} else if (feedItem.DownloadState == Download.STATE_DOWNLOADING) {
									// The percentage is cut to a whole number, so 37.9 becomes 37.
									int percentDownloaded = (int)feedItem.PercentDownloaded;

									// Progress going down jumps there without animation, progress
									// going up animates, and equal progress leaves the ring alone.
									// Example: showing 40 and new 25 jumps back; new 60 animates
									// forward.
									if (viewHolder.downloadProgress.getProgress() > percentDownloaded) {
										viewHolder.downloadProgress.setAnimationEnabled(false);
										viewHolder.downloadProgress.setCurrentProgress(percentDownloaded);

									} else if (viewHolder.downloadProgress.getProgress() < percentDownloaded) {
										viewHolder.downloadProgress.setAnimationEnabled(true);
										viewHolder.downloadProgress.setCurrentProgress(percentDownloaded);
									}



									// At zero percent the ring is hidden and the plain download
									// icon is shown in the accent colour.
									if (percentDownloaded <= 0) {
										if (viewHolder.downloadProgress.getVisibility() != View.GONE) {
											viewHolder.downloadProgress.setVisibility(View.GONE);
										}

										viewHolder.downloadIcon.setImageResource(R.drawable.arrow_down_circle_outline);
										viewHolder.downloadIcon.setColorFilter(this.appContext.themeManager.getAccentColor());
									} else {
										// The ring's colour is set only as it becomes visible, not
										// on every progress update.
										if (viewHolder.downloadProgress.getVisibility() != View.VISIBLE) {
											viewHolder.downloadProgress.setVisibility(View.VISIBLE);

											viewHolder.downloadProgress.setProgressColor(this.appContext.themeManager.getAccentColor());
										}

										viewHolder.downloadIcon.setImageResource(com.table.tennis.news.app.R.drawable.arrow_down_circle_outline_down);
										viewHolder.downloadIcon.setColorFilter(this.appContext.themeManager.getAccentColor());
									}

								} else if (feedItem.DownloadState == Download.STATE_QUEUED) {
									viewHolder.downloadIcon.setImageResource(com.table.tennis.news.app.R.drawable.clock_check_outline);
									viewHolder.downloadIcon.setColorFilter(this.appContext.themeManager.getAccentColor());

									viewHolder.downloadProgress.setVisibility(View.GONE);
								} else {
									viewHolder.downloadIcon.setImageResource(R.drawable.arrow_down_circle_outline);
									viewHolder.downloadIcon.setColorFilter(this.appContext.themeManager.getAccentColor());

									viewHolder.downloadProgress.setVisibility(View.GONE);
								}

								viewHolder.downloadIcon.setVisibility(View.VISIBLE);
								viewHolder.downloadWrap.setVisibility(View.VISIBLE);

							} else {
								viewHolder.downloadWrap.setVisibility(View.GONE);
								viewHolder.downloadIcon.setVisibility(View.GONE);

								viewHolder.downloadProgress.setVisibility(View.GONE);
							}
						}

						// Shows the enclosure duration formatted by DateUtils2 next to the podcast
						// marker.
						if (viewHolder.podcastLayout != null && viewHolder.podcastTextView != null) {
							if (feedItem.getEnclosureLink() != null) {
								viewHolder.podcastLayout.setVisibility(View.VISIBLE);
								viewHolder.podcastTextView.setText(DateUtils2.formatDuration(feedItem.getEnclosureDuration()));
							} else {
								viewHolder.podcastLayout.setVisibility(View.GONE);
							}
						}

						// Text sizes are scaled by 1.2 on layouts flagged as tablet. Example: the
						// 17 dp title becomes 20.4 dp.
						float sizeMultiplier = 1;
						if (this.appContext.getResources().getBoolean(R.bool.is_tablet)) {
							sizeMultiplier = 1.2f;
						}


						if (viewHolder.snippetView != null) {
							// The snippet shows only for the ClassicRich list style; every other
							// style hides it.
							if (this.appContext.settings.getListStyle() == ListStyle.ClassicSimple) {
								viewHolder.snippetView.setVisibility(View.GONE);
							} else if (this.appContext.settings.getListStyle() == ListStyle.ClassicRich) {
								viewHolder.snippetView.setVisibility(View.VISIBLE);
							} else if (this.layoutId == com.table.tennis.news.app.R.layout.feeditem_list_item_classic_mg_card_light && (feedItem.getThumbnailMD5() != null || viewHolder.thumbView.getVisibility() == View.VISIBLE)) {
								viewHolder.snippetView.setVisibility(View.GONE);
							} else {
								viewHolder.snippetView.setVisibility(View.GONE);
							}
						}

						if (viewHolder.articleIcon != null) {
							// Only a pending article download shows the red article icon;
							// completed and any other status hide it.
							if (feedItem.getArticleStatus() == FeedItem.ArticleStatusEnum.DownloadCompleted) {
								viewHolder.articleIcon.setVisibility(View.GONE);
							} else if (feedItem.getArticleStatus() == FeedItem.ArticleStatusEnum.DownloadPending) {
								viewHolder.articleIcon.setImageResource(com.table.tennis.news.app.R.drawable.article_red);
								viewHolder.articleIcon.setVisibility(View.VISIBLE);
							} else {
								viewHolder.articleIcon.setVisibility(View.GONE);
							}
						}

						if (viewHolder.titleView != null) {
							// Base sizes in dp are title 17, subtitle 11, snippet 14, date 12 and
							// podcast text 14, each multiplied by sizeMultiplier.
							viewHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f * sizeMultiplier);

							if (viewHolder.subtitleView != null) {
								viewHolder.subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f * sizeMultiplier);
							}

							if (viewHolder.snippetView != null) {
								viewHolder.snippetView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f * sizeMultiplier);
							}

							if (viewHolder.pubDateView != null) {
								viewHolder.pubDateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f * sizeMultiplier);
							}

							if (viewHolder.podcastTextView != null) {
								viewHolder.podcastTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f * sizeMultiplier);
							}
						}

						// Read state, display style and the row's text views, card and frame go to
						// the theme manager after all sizes and visibilities are set.
						this.appContext.themeManager.applyFeedItemStyle(feedItem.getIsRead(), viewHolder.titleView, viewHolder.pubDateView, viewHolder.snippetView, viewHolder.podcastTextView, viewHolder.subtitleView, null, null, null, viewHolder.cardView, viewHolder.frameLayout, this.displayStyle);
					}

					// This runs after both the compact and the full branch, so a starred item
					// shows its star even on title-only rows.
					if (viewHolder.starIcon != null) {
						if (feedItem.getIsStar()) {
							viewHolder.starIcon.setVisibility(View.VISIBLE);
							viewHolder.starIcon.setColorFilter(this.appContext.themeManager.getAccentColor());
						} else {
							viewHolder.starIcon.setVisibility(View.GONE);
						}
					}

					if (viewHolder.mediaInfoLayout != null) {
						// Media info needs both an enclosure and a visible thumbnail, so it
						// depends on the visibility set at the start of the bind.
						if (feedItem.getEnclosureLink() != null && viewHolder.thumbView.getVisibility() == View.VISIBLE) {
							viewHolder.mediaInfoLayout.setVisibility(View.VISIBLE);

                            if (feedItem.getEnclosureDuration() != null && feedItem.getEnclosureDuration() > 0) {
                                viewHolder.mediaInfoText.setVisibility(View.VISIBLE);
                                viewHolder.mediaInfoText.setText(DateUtils2.formatDuration(feedItem.getEnclosureDuration()));
                            } else {
                                viewHolder.mediaInfoText.setVisibility(View.GONE);
                            }
						} else {
							viewHolder.mediaInfoLayout.setVisibility(View.GONE);
						}
					}

				} catch (Exception ex) {
					// Any failure while binding is logged, and the row is left partly bound rather
					// than crashing the list.
					ErrorLogger.log(ex);
				}
				break;
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		RecyclerView.ViewHolder viewHolder = null;
        int topPadding = 0;

        // The optional top padding adds 46 dp to the spacer height before conversion to pixels.
        if (this.hasTopPadding) {
            topPadding += 46;
        }

		switch(viewType)
		{
			case 0://Ad
			{
				View view = AdBanner.createView(this.appContext);
				viewHolder = new AdViewHolder(view);
				break;
			}
            case -1://action bar spacer
            case -2://action bar spacer
            {
                // Example: with top padding, type -2 gets dpToPx(94) and type -1 gets dpToPx(102);
                // without it, 48 dp and 56 dp.
                int height;
                if (viewType == -2) {
                    height = DimensionUtils.dpToPx(this.appContext, topPadding + 48);
                } else {
                    height = DimensionUtils.dpToPx(this.appContext, topPadding + 56);
                }
                View view = LayoutInflater.from(parent.getContext()).inflate(com.table.tennis.news.app.R.layout.actionbar_adapter_item, parent, false);
                // The layout height adds topOffset in pixels on top of the converted height, while
                // the minimum height below leaves it out.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height + this.topOffset);
                view.setLayoutParams(layoutParams);

                view.setMinimumHeight(height);

                viewHolder = new HeaderViewHolder(view);
                break;
            }
			case 1://default
            case 17://LIST
            case 18://CARD_LIST
            case 19://CARD_FLAT
            case 20://CARD_MAGAZINE
            case 21://CARD_MAGAZINE_FLAT
            case 22://CARD_MAGAZINE_X2
            case 23://CARD_MAGAZINE_FLAT_X2
            case 24://CARD_MAGAZINE_X3
            case 25://CARD_MAGAZINE_FLAT_X3
            case 26://TILE
            case 27://GRID
            case 28://GRID_COMPACT
            case 31://LIST_RICH
			{
				// Single-thumbnail types inflate layoutId; every value getItemViewType can return
				// has a case in this switch.
				View view = LayoutInflater.from(parent.getContext()).inflate(this.layoutId, parent, false);
				viewHolder = new FeedItemViewHolder(view);

				// The progress bar is tinted once here with the theme's progress colour using
				// SRC_IN, so binding only sets its values.
				if (((FeedItemViewHolder)viewHolder).progressBar != null) {
					((FeedItemViewHolder)viewHolder).progressBar.getProgressDrawable().setColorFilter(this.appContext.themeManager.getProgressColor(), PorterDuff.Mode.SRC_IN);
				}
				break;
			}
			case 2://default, three thumbnails
            case 5://LIST, three thumbnails
			case 6://CARD_LIST, three thumbnails
			case 7://CARD_FLAT, three thumbnails
			case 8://CARD_MAGAZINE, three thumbnails
			case 9://CARD_MAGAZINE_FLAT, three thumbnails
            case 10://CARD_MAGAZINE_X2, three thumbnails
            case 11://CARD_MAGAZINE_FLAT_X2, three thumbnails
            case 12://CARD_MAGAZINE_X3, three thumbnails
            case 13://CARD_MAGAZINE_FLAT_X3, three thumbnails
            case 14://TILE, three thumbnails
			case 15://GRID, three thumbnails
			case 16://GRID_COMPACT, three thumbnails
            case 30://LIST_RICH, three thumbnails
			{
				// Three-thumbnail types inflate altLayoutId; getItemViewType chooses them only
				// when altLayoutId is not -1.
				View view = LayoutInflater.from(parent.getContext()).inflate(this.altLayoutId, parent, false);
				viewHolder = new FeedItemViewHolder(view);

				if (((FeedItemViewHolder)viewHolder).progressBar != null) {
					((FeedItemViewHolder)viewHolder).progressBar.getProgressDrawable().setColorFilter(this.appContext.themeManager.getProgressColor(), PorterDuff.Mode.SRC_IN);
				}
				break;
			}
		}

		return viewHolder;
	}
}
