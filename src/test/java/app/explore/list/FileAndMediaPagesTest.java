/*
 * Robolectric tests of FilePage and MediaLocalPage, opened through the main activity. Files of
 * chosen lengths are created in the test app's real downloads directory. The MediaStore is
 * replaced by the nested Media provider, registered under the "media" authority. The tests check
 * titles, size texts and icons of the file rows, the popup delete path and icon state on a rebound
 * holder. They also check the folder headers, durations and view types of the media list and its
 * thumbnail lookup.
 */
package app.explore.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.appyet.AppTest;
import com.appyet.activity.MainActivity;
import com.appyet.entity.mediastore.MediaStoreItem;
import com.appyet.fragment.FilePage;
import com.appyet.fragment.MediaLocalPage;
import com.table.tennis.news.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.ui.ListPage;
import app.core.util.UriUtil;

public class FileAndMediaPagesTest extends AppTest {
    private MainActivity activity;

    /**
     * Waits first for the page fragment, then until every adapter item has a laid-out child, so
     * row() returns a holder for each position.
     */
    private <T extends ListPage> T open(int page) {
        activity = launch(page);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("page") != null);
        @SuppressWarnings("unchecked")
        T fragment = (T) activity.getSupportFragmentManager().findFragmentByTag("page");
        waitFor(() -> fragment.recyclerView.getChildCount() == fragment.recyclerView.getAdapter().getItemCount());
        return fragment;
    }

    private File download(String name, long size) throws Exception {
        File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength gives the file an exact size without writing content.
            out.setLength(size);
        }
        return file;
    }

    private FileAdapter.FileViewHolder row(FilePage page, int position) {
        return (FileAdapter.FileViewHolder) page.recyclerView.findViewHolderForAdapterPosition(position);
    }

    private int iconRes(FileAdapter.FileViewHolder row) {
        // Robolectric's drawable shadow reports the resource id the drawable was loaded from.
        return shadowOf(row.iconView.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theFilesPageShowsSizesAndIconsAndDeletesFromTheRowButton() throws Exception {
        // Expected size texts: 2*1024*1024 bytes shows as "2 MB", 1024 as "1024 bytes", 1536 as
        // "1.5 KB" (1536/1024) and 10 as "10 bytes".
        download("a.mp3", 2 * 1024 * 1024);
        download("b.jpg", 1024);
        File notes = download("notes.txt", 1536);
        download("x.zzz", 10);
        // The rows follow FilePage's sort by name.
        FilePage files = open(7);
        assertEquals(Arrays.asList("a.mp3", "2 MB", "b.jpg", "1024 bytes", "notes.txt", "1.5 KB", "x.zzz", "10 bytes"),
                sizes(files));
        // The mp3 is expected to show the audio icon and the jpg an image with a controller. The
        // txt file and the unknown extension both fall back to the generic file icon.
        assertEquals(R.drawable.ic_audio, iconRes(row(files, 0)));
        assertNotNull(row(files, 1).iconView.getController());
        assertEquals(R.drawable.ic_insert_drive_file_grey600_24dp, iconRes(row(files, 2)));
        assertEquals(R.drawable.ic_insert_drive_file_grey600_24dp, iconRes(row(files, 3)));

        // The test expects the context button to open the delete popup. Choosing its only item
        // then deletes notes.txt, and x.zzz moves up to position 2.
        row(files, 2).contextButton.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        assertFalse(notes.exists());
        assertEquals(3, files.adapter.getItemCount());
        assertEquals("x.zzz", files.adapter.getFile(2).getName());

        // The same holder is bound first to a generic-file row, which sets a colour filter, and
        // then to the audio row. This checks that rebinding swaps the icon and clears the tint.
        FileAdapter.FileViewHolder recycled = (FileAdapter.FileViewHolder) files.adapter.createViewHolder(files.recyclerView, 0);
        files.adapter.bindViewHolder(recycled, 2);
        assertNotNull(recycled.iconView.getColorFilter());
        files.adapter.bindViewHolder(recycled, 0);
        assertEquals(R.drawable.ic_audio, iconRes(recycled));
        assertNull(recycled.iconView.getColorFilter());
    }

    private List<String> sizes(FilePage files) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < files.adapter.getItemCount(); i++) {
            texts.add(row(files, i).titleView.getText().toString());
            texts.add(row(files, i).sizeView.getText().toString());
        }
        return texts;
    }

    /** The host's MediaStore: two videos in Movies, one song in Music. */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Every query returns its rows whatever the selection or sort order, already in path
         * order.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection, so the values below fill DATA, TITLE and
            // DURATION in the page's query order.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
                // 65000 ms becomes 65 s ("1:05"), and 3725000 ms becomes 3725 s ("1:02:05").
                cursor.addRow(new Object[]{"/sdcard/Movies/final.mp4", "Final", 65000L});
                cursor.addRow(new Object[]{"/sdcard/Movies/serve.mp4", "Serve", 3725000L});
            } else {
                // Any URI other than the video one, including the audio query, gets the Music row.
                // 180000 ms shows as "3:00".
                cursor.addRow(new Object[]{"/sdcard/Music/anthem.mp3", "Anthem", 180000L});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes return nothing, because the page only queries.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void theMediaPageGroupsFilesByFolderAndFindsAStoredThumbnail() {
        // Registering under the MediaStore authority "media" routes the page's resolver queries to
        // this provider.
        Robolectric.setupContentProvider(Media.class, "media");
        // Only the anthem's file URI gets a stored thumbnail, so only that item should get a
        // thumbnailPath.
        UriUtil.saveThumbnail(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), Uri.fromFile(new File("/sdcard/Music/anthem.mp3")).toString());
        MediaLocalPage media = open(8);
        // Headers are the parent folder names. Each is followed by its files' titles and
        // durations.
        assertEquals(Arrays.asList("Movies", "Final", "1:05", "Serve", "1:02:05", "Music", "Anthem", "3:00"), texts(media.recyclerView));
        RecyclerView.Adapter<?> adapter = media.recyclerView.getAdapter();
        // Headers, whose type MediaLocalPage never sets, report 0. Videos report 1 and audio
        // reports 2.
        assertEquals(Arrays.asList(0, 1, 1, 0, 2), Arrays.asList(adapter.getItemViewType(0), adapter.getItemViewType(1),
                adapter.getItemViewType(2), adapter.getItemViewType(3), adapter.getItemViewType(4)));
        MediaStoreItem anthem = ((MediaLocalAdapter) adapter).getItem(4);
        // MediaLocalPage is expected to build the path from the same file URI string through
        // getThumbnailUrl.
        assertEquals(app.getThumbnailUrl(Uri.fromFile(new File(anthem.path)).toString()), anthem.thumbnailPath);
        // Position 1 ("Final") has no stored thumbnail, so its path stays null.
        assertEquals(null, ((MediaLocalAdapter) adapter).getItem(1).thumbnailPath);
    }
}
