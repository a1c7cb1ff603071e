/*
 * Builds one flat list from two MediaStore queries, videos first and then audio, each ordered by
 * file path. A title-only header item is inserted whenever a row's parent folder differs from the
 * previous row's. Video items get type 1 and audio items get type 2. A thumbnail path is set only
 * when UriUtil reports a cached thumbnail for the file's URI.
 */
package com.appyet.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.appyet.entity.mediastore.MediaStoreItem;
import com.table.tennis.news.app.R;

import app.core.ui.ListPage;
import app.core.util.UriUtil;
import app.explore.list.MediaLocalAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The device's videos and audio from the MediaStore, a header row per folder. */
public class MediaLocalPage extends ListPage {
    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        List<MediaStoreItem> items = new ArrayList<MediaStoreItem>();
        // folder is shared by both queries, so the first audio row gets no new header if it sits
        // in the same folder as the last video.
        String folder = null;
        Uri[] sources = {MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI};
        // type is both the index plus one into sources and the value stored in item.type.
        for (int type = 1; type <= 2; type++) {
            Cursor c = appContext.getContentResolver().query(sources[type - 1], new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.TITLE,
                    MediaStore.MediaColumns.DURATION}, null, null, MediaStore.MediaColumns.DATA);
            while (c != null && c.moveToNext()) {
                File file = new File(c.getString(0));
                // A header is added on each change of parent, so a folder whose rows don't arrive
                // in one run gets one header per run.
                if (!file.getParent().equals(folder)) {
                    folder = file.getParent();
                    MediaStoreItem header = new MediaStoreItem();
                    header.title = file.getParentFile().getName();
                    items.add(header);
                }
                MediaStoreItem item = new MediaStoreItem();
                item.type = type;
                item.path = file.getPath();
                item.title = c.getString(1);
                // DURATION is in milliseconds, and integer division truncates it to whole seconds:
                // 65000 becomes 65 and 3725000 becomes 3725.
                item.duration = (int) (c.getLong(2) / 1000);
                Uri fileUri = Uri.fromFile(file);
                if (UriUtil.isCached(fileUri)) {
                    item.thumbnailPath = appContext.getThumbnailUrl(fileUri.toString());
                }
                items.add(item);
            }
            // The query can return null, in which case the loop above never runs and there is
            // nothing to close.
            if (c != null) {
                c.close();
            }
        }
        return new MediaLocalAdapter(appContext, items, R.layout.media_local_item);
    }
}
