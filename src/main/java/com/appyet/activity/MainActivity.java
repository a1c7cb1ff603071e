/*
 * Keeps pages and bottom-bar tabs as parallel lists, so a tab's position indexes pages. Selecting
 * a tab builds that page's fragment in showPage and swaps it into content_frame. currentPage and
 * fragmentAttacher hold the state of what is shown: reloadModule and onActivityResult read
 * currentPage to rebuild the page, and onBackPressed gives the attacher the first chance at a back
 * press.
 */
package com.appyet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.app.explore.HomeContent;
import com.appyet.context.ApplicationContext;
import com.appyet.data.Module;
import com.appyet.fragment.FeedPage;
import com.appyet.fragment.FilePage;
import com.appyet.fragment.MediaLocalPage;
import com.google.android.material.tabs.TabLayout;
import com.table.tennis.news.app.R;

import app.core.attach.ForumFragmentAttacher;
import app.core.ui.ExploreChannel;
import app.core.ui.HomeSection;
import app.forum.browse.ForumAccountFragment;
import app.forum.browse.ForumBrowseFragment;
import app.forum.browse.ForumBrowseHostFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: a toolbar, the current page, and a bottom bar with one tab a page. The pages
 * come from the module file; a forum module has two (its forums and its account). The page to
 * open first is the intent's "page" extra (default 0).
 */
public class MainActivity extends AppCompatActivity implements ForumBrowseFragment.ForumBrowseListener {
    /** A page: its module and, for a forum module, whether it is the account page. */
    public static class Page {
        public final Module module;
        public final boolean account;

        Page(Module module, boolean account) {
            this.module = module;
            this.account = account;
        }
    }

    public final List<Page> pages = new ArrayList<Page>();
    public Toolbar toolbar;
    public TabLayout bottomBar;
    public ForumFragmentAttacher fragmentAttacher;
    /**
     * The value is -1 until the first page is shown, and reloadModule and onActivityResult do
     * nothing while it is negative.
     */
    public int currentPage = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationContext appContext = (ApplicationContext) getApplicationContext();
        setContentView(R.layout.main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        bottomBar = findViewById(R.id.bottom_bar);
        // Handed to the shared bar manager before any page is shown, since showPage calls its
        // show().
        appContext.barManager.bar = bottomBar;
        // Pages and tabs are added in pairs, which keeps a tab's position equal to its page's
        // index. A forum module takes two places, its forums and then its account. For example,
        // modules A (feed), B (forum) and C give pages 0 A, 1 B, 2 B's account and 3 C.
        for (Module module : appContext.moduleManager.getModules()) {
            pages.add(new Page(module, false));
            // Added unselected, so no page is built before the listener exists.
            bottomBar.addTab(bottomBar.newTab().setText(module.getName()), false);
            if (module.type.equals("Forum")) {
                pages.add(new Page(module, true));
                bottomBar.addTab(bottomBar.newTab().setText(R.string.account), false);
            }
        }
        bottomBar.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showPage(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Selecting fires onTabSelected, which shows the start page through the same showPage call
        // a tap uses.
        bottomBar.getTabAt(getIntent().getIntExtra("page", 0)).select();
    }

    /** Shows a new instance of the page at the given index. */
    public void showPage(int index) {
        Page page = pages.get(index);
        Fragment fragment;
        // The id goes under two keys because the pages read different ones: FeedPage reads
        // ModuleId, while the forum screens shown here read ARG_MODULE_ID.
        Bundle args = new Bundle();
        args.putLong("ModuleId", page.module.getModuleId());
        args.putLong("ARG_MODULE_ID", page.module.getModuleId());
        switch (page.module.type) {
            case "Forum":
                // Both pages of a forum module land here, and the account flag picks between them.
                fragment = page.account ? new ForumAccountFragment() : new ForumBrowseHostFragment();
                break;
            case "Feed":
                fragment = new FeedPage();
                break;
            case "Home":
                fragment = new HomeContent();
                break;
            case "Explore":
                fragment = new ExploreChannel();
                break;
            case "Section":
                fragment = new HomeSection();
                break;
            case "Files":
                fragment = new FilePage();
                break;
            // Any type not named above gets the local media page.
            default:
                fragment = new MediaLocalPage();
                break;
        }
        fragment.setArguments(args);
        currentPage = index;
        // Cleared so a back press cannot reach the previous page's attacher. The new page may set
        // its own through setFragmentAttacher.
        fragmentAttacher = null;
        getSupportActionBar().setTitle(page.module.getName());
        showToolbar(null);
        ((ApplicationContext) getApplicationContext()).barManager.show();
        // replace drops whatever page fragment was in content_frame, so each call, even for the
        // same index, starts the page afresh.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "page").commit();
    }

    /** Shows the module's page again, anew, when it is the one shown. */
    public void reloadModule(boolean refresh, boolean scrollToTop, long moduleId) {
        // Matches by module id, so either page of a forum module is rebuilt when that module is
        // named.
        if (currentPage >= 0 && pages.get(currentPage).module.getModuleId() == moduleId) {
            showPage(currentPage);
        }
    }

    public void setFragmentAttacher(ForumFragmentAttacher fragmentAttacher) {
        this.fragmentAttacher = fragmentAttacher;
    }

    @Override
    public void onBackPressed() {
        // The attacher returns true when it handled the press. Otherwise the activity's default
        // back behaviour runs.
        if (fragmentAttacher != null && fragmentAttacher.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    public boolean isToolbarVisible() {
        return toolbar.getVisibility() == View.VISIBLE;
    }

    public void hideToolbar(View source) {
        toolbar.setVisibility(View.GONE);
    }

    public void showToolbar(View source) {
        toolbar.setVisibility(View.VISIBLE);
    }

    /** Signing in (3) or up (7) from the account page changes the module: it is shown anew. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads whichever page is current, by its module's id.
        if ((requestCode == 3 || requestCode == 7) && currentPage >= 0) {
            reloadModule(true, false, pages.get(currentPage).module.getModuleId());
        }
    }
}
