/*
 * Builds the home rows once from the module list and keeps them in all, while the adapter holds
 * the rows now shown. search filters all into a new row list for the adapter, and a tap on a
 * module row flips its selected flag. Rows are told apart by type: a marker string for the header,
 * search and group rows, and null for a module.
 */
package com.app.explore;

import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.appyet.data.Module;
import com.table.tennis.news.app.R;

import app.core.ui.ListPage;
import app.explore.list.HomeListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The home page: the app's modules grouped by kind, with a search row; a tap selects a module. */
public class HomeContent extends ListPage {
    public static class HomeItem {
        public String type;
        public String title;
        public String subtitle;
        public List<String> imageUrls;
        public String badgeText;
        public boolean selected;

        public HomeItem(String type, String title) {
            this.type = type;
            this.title = title;
        }
    }

    public final List<HomeItem> all = new ArrayList<HomeItem>();
    public HomeListAdapter adapter;

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        all.add(new HomeItem("_HEADER", null));
        all.add(new HomeItem("_SEARCH", null));
        // A group row is added each time a module's type differs from the one before. Modules of
        // one kind therefore share a header only when they sit next to each other in the list.
        String group = null;
        for (Module module : appContext.moduleManager.getModules()) {
            if (!module.type.equals(group)) {
                group = module.type;
                all.add(new HomeItem("_GROUP", group));
            }
            HomeItem item = new HomeItem(null, module.getName());
            item.subtitle = module.type;
            item.imageUrls = TextUtils.isEmpty(module.getIcon()) ? null : Collections.singletonList(module.getIcon());
            all.add(item);
        }
        // The adapter gets its own copy of the rows, so changes to its list do not reach all,
        // which search filters from.
        adapter = new HomeListAdapter(appContext, this, new ArrayList<HomeItem>(all), R.layout.home_list_item, true, appContext.themeManager.isDarkTheme());
        return adapter;
    }

    /** Shows the modules whose title holds the text, ignoring case, under their groups; null shows all. */
    public void search(String text) {
        List<HomeItem> shown = new ArrayList<HomeItem>();
        HomeItem group = null;
        // Header and search rows always stay. A group row is held back and added just before its
        // first matching module, so groups with no match drop out. With text "news" and rows
        // header, search, group Feed, "Table News", "Scores", group Forum, "Club Talk", the result
        // is header, search, group Feed, "Table News".
        for (HomeItem item : all) {
            if ("_GROUP".equals(item.type)) {
                group = item;
            } else if (item.type != null || text == null || item.title.toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))) {
                if (item.type == null && group != null) {
                    shown.add(group);
                    group = null;
                }
                shown.add(item);
            }
        }
        adapter.replaceItems(shown);
    }

    @Override
    protected void onRowClick(int position) {
        HomeItem item = adapter.getItem(position);
        // Only module rows toggle. Header, search and group rows ignore taps.
        if (item.type == null) {
            item.selected = !item.selected;
            adapter.updateItem(item);
        }
    }
}
