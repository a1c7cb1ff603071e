/*
 * Lists local media files under group headings. Each MediaStoreItem's type field is used directly
 * as the view type: 0 gives a heading row, and any other value gives a file row with name,
 * formatted duration and thumbnail. Fresco shows the first thumbnail that loads, trying in turn
 * the file itself, the item's stored thumbnail path if present, and a URL the application context
 * builds from the title. Once an image loads, a thumbnail for the file is saved through UriUtil
 * unless one is already cached.
 */
package app.explore.list;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import com.appyet.entity.mediastore.MediaStoreItem;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.info.ImageOriginListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.table.tennis.news.app.R;

import app.core.common.DateUtils2;
import app.core.util.UriUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaLocalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final ApplicationContext context;
    public List<MediaStoreItem> items;
    public final ResizeOptions resizeOptions;
    public final int itemLayoutId;

    public MediaLocalAdapter(ApplicationContext context, List<MediaStoreItem> items, int itemLayoutId) {
        this.context = context;
        this.items = items;
        this.itemLayoutId = itemLayoutId;
        // Init Resize
        int size = 200;
        // 200 is used as pixels directly, with no dp conversion, so the decode cap is the same on
        // every screen density.
        resizeOptions = new ResizeOptions(size, size);
    }

    /**
     * Returns null when there is no list, but still throws for an out-of-range position.
     */
    public MediaStoreItem getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type field is passed through unchanged. Only 0 is treated specially; every other
        // value is a file row.
        return items.get(position).type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // getItemViewType re-reads the item's type, so the cast matches the holder that
        // onCreateViewHolder built for this position.
        if (getItemViewType(position) == 0) {
            GroupViewHolder titleHolder = (GroupViewHolder) holder;
            titleHolder.title.setText(items.get(position).title);
        } else {
            FileViewHolder fileHolder = (FileViewHolder) holder;
            MediaStoreItem item = items.get(position);
            // For a null entry the name and duration labels are hidden instead of filled.
            if (item != null) {
                fileHolder.name.setText(item.title);
                fileHolder.name.setVisibility(View.VISIBLE);
                // Duration text is built from item.duration by DateUtils2 on each bind.
                fileHolder.duration.setText(DateUtils2.formatDuration(item.duration));
                fileHolder.duration.setVisibility(View.VISIBLE);
            } else {
                fileHolder.name.setVisibility(View.GONE);
                fileHolder.duration.setVisibility(View.GONE);
            }

            if (fileHolder.name != null) {
                if (context.themeManager.isDarkTheme()) {
                    fileHolder.name.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                    fileHolder.duration.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                } else {
                    fileHolder.name.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                    fileHolder.duration.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                }
            }

            List<ImageRequest> requests = new ArrayList<ImageRequest>();
            // The item's path is turned into a file URI. This URI is the first image source and
            // also the key for the cached thumbnail.
            final Uri fileUri = Uri.fromFile(new File(items.get(position).path));

            ImageRequest fileRequest = ImageRequestBuilder.newBuilderWithSource(fileUri)
                    .setResizeOptions(resizeOptions)
                    .build();
            requests.add(fileRequest);

            // The stored thumbnail path is optional and is left out when null or empty, so the
            // array holds two or three requests.
            if (!TextUtils.isEmpty(item.thumbnailPath)) {
                ImageRequest thumbFileRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(item.thumbnailPath))
                        .setResizeOptions(resizeOptions)
                        .build();
                requests.add(thumbFileRequest);
            }

            // The last fallback asks the application context for a thumbnail URL built from the
            // item title.
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(context.getThumbnailUrl(item.title)))
                    .setResizeOptions(resizeOptions)
                    .build();
            requests.add(imageRequest);

            ImageRequest[] array = requests.toArray(new ImageRequest[requests.size()]);
            // Fresco tries the requests in array order and displays the first that yields an
            // image.
            DraweeController controller = Fresco.newDraweeControllerBuilder().setFirstAvailableImageRequests(array, false)
                    .setAutoPlayAnimations(false)
                    .setOldController(fileHolder.thumb.getController())
                    .setImageOriginListener(new ImageOriginListener() {
                        @Override
                        public void onImageLoaded(String id, int code, boolean status, String message) {
                            // Store a thumbnail for the file when none is cached yet
                            if (!UriUtil.isCached(fileUri)) {
                                UriUtil.saveThumbnail(UriUtil.loadThumbnail(fileUri.toString()), fileUri.toString());
                            }
                        }
                    })
                    .build();
            fileHolder.thumb.setController(controller);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_local_header, parent, false);
            GroupViewHolder titleHolder = new GroupViewHolder(view);
            // The accent color is set once per created header view.
            view.findViewById(R.id.group_bar_tag).setBackgroundColor(context.themeManager.getAccentColor());
            return titleHolder;
        } else {
            // Every nonzero type shares itemLayoutId and FileViewHolder.
            View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
            return new FileViewHolder(view);
        }
    }

    public static class FileViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView duration;
        public SimpleDraweeView thumb;

        public FileViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.media_file_name);
            thumb = view.findViewById(R.id.media_file_image);
            duration = view.findViewById(R.id.media_folder_duration);
        }
    }

    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public GroupViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.group_ba_title);
        }
    }
}
