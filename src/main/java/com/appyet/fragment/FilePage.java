/*
 * Lists the files of the app's download directory and lets a row's click open a one-item popup
 * that deletes that file. createAdapter builds the adapter, keeps it in the adapter field and
 * registers this page as its click listener, so onItemClick only works after createAdapter has
 * run. A file is removed from the list only after it has been removed from disk.
 */
package com.appyet.fragment;

import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.table.tennis.news.app.R;

import app.core.ui.ListPage;
import app.explore.list.FileAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The files of the app's download folder; a row's context button offers to delete the file. */
public class FilePage extends ListPage implements FileAdapter.ItemClickListener {
    public FileAdapter adapter;

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        // listFiles returns null when the directory is missing or can't be read, and the next line
        // turns that into an empty list.
        File[] files = appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).listFiles();
        List<File> list = new ArrayList<File>(Arrays.asList(files == null ? new File[0] : files));
        // A null comparator sorts by File's natural order, which compares path names, so "a.mp3"
        // comes before "b.jpg".
        list.sort(null);
        adapter = new FileAdapter(appContext, list, R.layout.file_list_item);
        adapter.setListener(this);
        return adapter;
    }

    @Override
    public void onItemClick(int position, View view) {
        // The File is fetched now, so the popup deletes the file that was clicked even if
        // positions shift before the menu choice.
        final File file = adapter.getFile(position);
        PopupMenu menu = new PopupMenu(getActivity(), view);
        menu.getMenu().add(R.string.delete);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // When delete fails, the row stays. Returning true marks the menu click as
                // handled.
                if (file.delete()) {
                    adapter.removeFile(file);
                }
                return true;
            }
        });
        menu.show();
    }
}
