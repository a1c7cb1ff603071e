/*
 * Builds the rows for ListPage: a header entry, then one entry per module with its id, name, feed
 * count as badge and icon, then a footer entry, and gives them to a HomeItemAdapter. The header
 * and the footer both set isHeader and have no id. A long press removes a module's entry from the
 * adapter only; the module itself is not touched here.
 */
package app.core.ui;

import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.appyet.data.Module;
import com.table.tennis.news.app.R;

import app.explore.list.HomeItemAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The sections page: an entry per module between a header and a footer; a long press removes one. */
public class HomeSection extends ListPage {
    public static class HomeEntry {
        public Long id;
        public String title;
        public String badgeText;
        public List<String> imageUrls;
        public boolean isHeader;
    }

    public HomeItemAdapter adapter;

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        List<HomeEntry> entries = new ArrayList<HomeEntry>();
        HomeEntry header = new HomeEntry();
        header.isHeader = true;
        entries.add(header);
        for (Module module : appContext.moduleManager.getModules()) {
            HomeEntry entry = new HomeEntry();
            entry.id = module.getModuleId();
            entry.title = module.getName();
            // A module with 3 feeds shows the badge "3"; a module with none shows no badge.
            entry.badgeText = module.feeds.isEmpty() ? null : String.valueOf(module.feeds.size());
            entry.imageUrls = TextUtils.isEmpty(module.getIcon()) ? null : Collections.singletonList(module.getIcon());
            entries.add(entry);
        }
        HomeEntry footer = new HomeEntry();
        footer.isHeader = true;
        entries.add(footer);
        adapter = new HomeItemAdapter(appContext, new ArrayList<HomeEntry>(), R.layout.home_list_item, true);
        adapter.setItems(entries);
        return adapter;
    }

    @Override
    protected boolean onRowLongClick(int position) {
        // The header and footer rows ignore the long press and return false, so the press is not
        // consumed.
        if (adapter.getItem(position).isHeader) {
            return false;
        }
        adapter.removeItem(adapter.getItem(position));
        return true;
    }
}
