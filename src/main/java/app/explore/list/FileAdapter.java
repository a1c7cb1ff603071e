/*
 * Shows a list of files as rows, each with name, last-modified date, size, a type icon and a
 * context button whose clicks go to a registered ItemClickListener. RecyclerView asks for a row
 * with onCreateViewHolder, which inflates the layoutId given at construction, and then fills it in
 * onBindViewHolder. The adapter reads and changes the List passed to its constructor, so
 * removeFile also removes the entry from the caller's list.
 */
package app.explore.list;

import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.util.ErrorLogger;
import app.core.util.DateFormatUtils;
import app.core.util.DimensionUtils;
import com.app.util.MimeUtils;
import com.appyet.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.table.tennis.news.app.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

public class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Read through getListener at click time, so a listener set after rows are bound still gets
     * their clicks.
     */
    public ItemClickListener listener;
    public ApplicationContext context;
    public List<File> files;
    public int layoutId;
    /**
     * Square target of 150 dp converted to pixels.
     */
    public ResizeOptions resizeOptions;

    public FileAdapter(ApplicationContext context, List<File> files, int layoutId) {
        this.context = context;
        this.files = files;
        this.layoutId = layoutId;
        int thumbSize = DimensionUtils.dpToPx(context, 150.0F);
        this.resizeOptions = new ResizeOptions(thumbSize, thumbSize);
    }

    /**
     * Throws if position is outside the list; returns null only when no list was given.
     */
    public File getFile(int position) {
        if (files != null) {
            return files.get(position);
        }

        return null;
    }

    /**
     * indexOf matches by File.equals, so a different File object with the same path is also found;
     * a file not in the list does nothing.
     */
    public void removeFile(File file) {
        if (files != null && file != null) {
            int position = files.indexOf(file);
            if (position >= 0) {
                files.remove(position);
                notifyItemRemoved(position);
                // Rebinds the rows from the removed slot onward, because each bound click listener
                // holds the position it was bound with and those rows have shifted down by one.
                notifyItemRangeChanged(position, files.size());
            }
        }
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (files != null) {
            return files.size();
        }

        return 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        FileViewHolder viewHolder = (FileViewHolder) holder;

        try {
            // Captures this bind's position; the listener reports it unchanged until the row is
            // bound again.
            viewHolder.contextButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (getListener(FileAdapter.this) != null) {
                        getListener(FileAdapter.this).onItemClick(position, v);
                    }
                }
            });

            File entry = getFile(position);

            // Colors are set on every bind because a recycled holder may still carry the other
            // theme's colors.
            if (context.themeManager.isDarkTheme()) {
                viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                viewHolder.modifiedView.setTextColor(context.getResources().getColor(R.color.theme_dark_footer));
                viewHolder.sizeView.setTextColor(context.getResources().getColor(R.color.theme_dark_footer));
            } else {
                viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                viewHolder.modifiedView.setTextColor(context.getResources().getColor(R.color.theme_light_footer));
                viewHolder.sizeView.setTextColor(context.getResources().getColor(R.color.theme_light_footer));
            }

            String name = "";
            if (entry != null) {
                name = entry.getName();
            }
            viewHolder.titleView.setText(name);

            String modified = DateFormatUtils.formatDate(context, new Date(entry.lastModified()), null);
            viewHolder.modifiedView.setText(modified);

            // Human-readable size in MB, KB or bytes
            String size = "";
            // Pattern "#.#" keeps at most one decimal and drops a trailing zero: 1,572,864 bytes
            // is 1.5 MB and 2,048 bytes is 2 KB.
            DecimalFormat df = new DecimalFormat("#.#");
            // Strictly greater, so exactly 1,048,576 bytes shows as 1024 KB and exactly 1,024
            // bytes shows as 1024 bytes.
            if (entry.length() > 1024 * 1024) {
                size = df.format(entry.length() / (1024 * 1024d)) + " " + context.getResources().getString(R.string.megabyte_short);
            } else if (entry.length() > 1024) {
                size = df.format(entry.length() / 1024d) + " " + context.getResources().getString(R.string.kilobyte_short);
            } else {
                size = df.format(entry.length()) + " " + context.getResources().getString(R.string.bytes);
            }

            viewHolder.sizeView.setText(size);

            String type = MimeUtils.getMimeType(entry.getPath());
            // A recycled holder may still carry the tint from a generic-file row, so it is cleared
            // before any icon is chosen.
            viewHolder.iconView.clearColorFilter();
            if (type != null) {
                // Matching is by substring, so any MIME type containing "audio" gets the audio
                // icon.
                if (type.contains("audio")) {
                    viewHolder.iconView.setImageResource(R.drawable.ic_audio);
                } else if (type.contains("image") || type.contains("video")) {
                /*
                  Generate Preview Images
                 */
                    ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(entry))
                            .setProgressiveRenderingEnabled(false)
                            .setLocalThumbnailPreviewsEnabled(false)
                            .build();

                    // Passing the view's current controller lets Fresco reuse it for the recycled
                    // view instead of creating a new one.
                    PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                            .setOldController(viewHolder.iconView.getController());

                    controllerBuilder.setImageRequest(request);
                    controllerBuilder.setAutoPlayAnimations(false);
                    controllerBuilder.setControllerListener(new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                            super.onFinalImageSet(id, imageInfo, anim);
                        }

                        @Override
                        public void onIntermediateImageSet(String id, ImageInfo imageInfo) {

                        }

                        @Override
                        public void onFailure(String id, Throwable throwable) {
                        }
                    });
                    viewHolder.iconView.setController(controllerBuilder.build());
                } else {
                    viewHolder.iconView.setImageResource(R.drawable.ic_insert_drive_file_grey600_24dp);
                    // The tint's alpha is 200 out of 255, so the icon stays partly translucent.
                    viewHolder.iconView.setColorFilter(Color.argb(200, 60, 178, 239));
                }
            } else {
                // A file with no known MIME type gets the same tinted generic icon as an unmatched
                // type.
                viewHolder.iconView.setImageResource(R.drawable.ic_insert_drive_file_grey600_24dp);
                viewHolder.iconView.setColorFilter(Color.argb(200, 60, 178, 239));
            }

        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);

        return new FileViewHolder(itemView);
    }


    /**
     * Looks up its child views once, when the row is created, so binding does not search the view
     * tree again.
     */
    public static class FileViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView modifiedView;
        public TextView sizeView;
        public SimpleDraweeView iconView;
        public ImageView contextButton;

        public FileViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            modifiedView = itemView.findViewById(R.id.modified);
            sizeView = itemView.findViewById(R.id.size);
            iconView = itemView.findViewById(R.id.icon);
            contextButton = itemView.findViewById(R.id.context);
        }
    }

    public interface ItemClickListener {
        void onItemClick(int position, View view);
    }

    /**
     * Static accessor for the listener field, used by the click handler in onBindViewHolder.
     */
    public static ItemClickListener getListener(FileAdapter adapter) {
        return adapter.listener;
    }
}
