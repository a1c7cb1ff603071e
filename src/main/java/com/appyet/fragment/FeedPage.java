/*
 * Shows a feed module's items in a RecyclerView inside a SwipeRefreshLayout. Opening the page and
 * each pull run onRefresh, which syncs the module's feeds, reads the stored items and builds the
 * row list off the main thread. The first result creates the adapter, and later ones replace its
 * rows. rows adds null placeholder rows for the header spacer and ads.
 */
package com.appyet.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.appyet.context.ApplicationContext;
import com.appyet.data.Feed;
import com.appyet.data.FeedItem;
import com.appyet.data.Module;
import com.table.tennis.news.app.R;

import app.core.common.BackgroundTask;
import app.core.util.ErrorLogger;
import app.explore.list.FeedItemAdapter;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/** A feed module's page: its stored items after a sync of its feeds, in the module's style. */
public class FeedPage extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    public ApplicationContext appContext;
    public Module module;
    public SwipeRefreshLayout swipeRefresh;
    public RecyclerView recyclerView;
    public FeedItemAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        appContext = (ApplicationContext) getActivity().getApplicationContext();
        // The id comes under the ModuleId argument that MainActivity.showPage sets.
        module = appContext.moduleManager.getModule(getArguments().getLong("ModuleId"));
        recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        swipeRefresh = new SwipeRefreshLayout(getActivity());
        swipeRefresh.addView(recyclerView);
        swipeRefresh.setOnRefreshListener(this);
        // The first load is started here, without the refresh spinner that a pull would show.
        onRefresh();
        return swipeRefresh;
    }

    /** A null first row for the header spacer, and a null row for an ad after every AdInterval items. */
    public List<FeedItem> rows(List<FeedItem> items) {
        List<FeedItem> rows = new ArrayList<FeedItem>();
        rows.add(null);
        for (int i = 0; i < items.size(); i++) {
            rows.add(items.get(i));
            // With AdInterval 3 and seven items the rows are null, 1, 2, 3, null, 4, 5, 6, null,
            // 7, ten in all. With AdInterval 0 only the leading null is added, and the check for a
            // value above 0 keeps the modulo from dividing by zero.
            if (appContext.config.AdInterval > 0 && (i + 1) % appContext.config.AdInterval == 0) {
                rows.add(null);
            }
        }
        return rows;
    }

    @Override
    public void onRefresh() {
        new BackgroundTask<Void, Void, List<FeedItem>>() {
            @Override
            public List<FeedItem> doInBackground(Void... params) {
                try {
                    // A failed sync is only logged, so the page still shows what was stored
                    // before.
                    appContext.feedManager.sync(module);
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
                return rows(appContext.feedManager.getItems(module));
            }

            @Override
            public void onPostExecute(List<FeedItem> rows) {
                // The task may end after the page was replaced, when getActivity is null.
                if (!isAdded()) {
                    return;
                }
                swipeRefresh.setRefreshing(false);
                // One row means just the header spacer, so there are no items. The toast is shown,
                // but the empty list is still set.
                if (rows.size() == 1) {
                    Toast.makeText(getActivity(), getString(R.string.standard_error_message), Toast.LENGTH_LONG).show();
                }
                // After the first load the same adapter stays and only its rows change, keeping
                // the layouts it was built with.
                if (adapter != null) {
                    adapter.replaceItems(rows);
                    return;
                }
                Hashtable<Long, Feed> feedsById = new Hashtable<Long, Feed>();
                for (Feed feed : module.feeds) {
                    feedsById.put(feed.getFeedId(), feed);
                }
                Hashtable<Long, Module> modulesById = new Hashtable<Long, Module>();
                modulesById.put(module.getModuleId(), module);
                // CARD_MAGAZINE picks the card layouts, and any other layout value picks the plain
                // list ones.
                boolean magazine = "CARD_MAGAZINE".equals(module.getLayout());
                adapter = new FeedItemAdapter(appContext, rows, module, feedsById, modulesById,
                        magazine ? R.layout.feeditem_list_item_classic_mg_card_light : R.layout.feeditem_list_item_list,
                        magazine ? R.layout.feeditem_list_item_classic_mg_card_light_thumbs : R.layout.feeditem_list_item_list_thumbs,
                        0, false, true, module.getLayout(), false, -1);
                recyclerView.setAdapter(adapter);
            }
        }.execute();
    }
}
