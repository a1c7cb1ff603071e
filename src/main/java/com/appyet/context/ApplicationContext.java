/*
 * Creates, once per process, the managers and shared state that screens reach by casting
 * getApplicationContext to this class and reading its public fields. All screens therefore share
 * one instance of each manager. It also starts screens and opens links, each in a new task.
 */
package com.appyet.context;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.appyet.data.Database;
import com.appyet.data.Feed;
import com.appyet.data.Module;
import com.appyet.manager.BarManager;
import com.appyet.manager.FeedManager;
import com.appyet.manager.ModuleManager;
import com.appyet.manager.Preferences;
import com.appyet.manager.Settings;
import com.appyet.manager.SqlBuilder;
import com.appyet.manager.ThemeManager;
import com.facebook.drawee.backends.pipeline.Fresco;

import app.core.data.forum.ForumConversation;
import app.core.data.forum.ForumManager;
import app.core.util.UriUtil;
import app.explore.ads.AdManager;
import app.explore.data.Constants.ImageSize;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The app's Application: the managers and state that every screen reads. */
public class ApplicationContext extends Application {
    /**
     * Holds process-wide state that one screen sets and another reads, such as the current forum
     * conversation.
     */
    public static class Session {
        public ForumConversation currentConversation;
    }

    public static class Config {
        public static class Metadata {
            public boolean IsAutoPlayGif;
        }

        /**
         * Config is created empty, so IsAutoPlayGif starts false and AdInterval starts at 0, which
         * means no ads until something sets them.
         */
        public Metadata MetadataSetting = new Metadata();
        /** An ad slot every this many feed items; 0 turns ads off. */
        public int AdInterval;
    }

    public Database database;
    public Settings settings;
    public Preferences preferences;
    public ThemeManager themeManager;
    public ModuleManager moduleManager;
    public FeedManager feedManager;
    public ForumManager forumManager;
    public SqlBuilder sqlBuilder;
    public BarManager barManager;
    public Session session;
    public Config config;
    public AdManager listAdManager;
    public AdManager magazineAdManager;
    public AdManager highlightListAdManager;
    public AdManager highlightMagazineAdManager;
    public int toolbarMode;
    public Long playingFeedItemId;
    public int playerState;

    /**
     * Android calls this before any activity is created, so every field below is set before a
     * screen reads it. Fresco is initialized first so its image views can be used.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        // Set before any thumbnail path is built, since getThumbnailUrl resolves files through
        // UriUtil.
        UriUtil.thumbnailDir = new File(getCacheDir(), "thumbnails");
        database = new Database(this);
        settings = new Settings(this);
        preferences = new Preferences(this);
        themeManager = new ThemeManager(this);
        config = new Config();
        moduleManager = new ModuleManager(this);
        feedManager = new FeedManager(this);
        forumManager = new ForumManager(this);
        sqlBuilder = new SqlBuilder();
        barManager = new BarManager();
        session = new Session();
        listAdManager = new AdManager();
        magazineAdManager = new AdManager();
        highlightListAdManager = new AdManager();
        highlightMagazineAdManager = new AdManager();
    }

    /** Screens are started from this context, so each starts in a task of its own. */
    @Override
    public void startActivity(Intent intent) {
        // Android rejects starting an activity from a non-activity context without
        // FLAG_ACTIVITY_NEW_TASK, so the flag is added to every intent.
        super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void openUrl(String url) {
        // The system picks the app that views the address. When there is none, startActivity
        // throws ActivityNotFoundException.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Where a stored thumbnail for the given key lives (see UriUtil). */
    public String getThumbnailUrl(String key) {
        return Uri.fromFile(UriUtil.thumbnailFile(key)).toString();
    }

    /** The feed's own icon, then its module's icon; web addresses only. */
    public List<String> getFeedImageUrls(Module module, Feed feed, ImageSize size) {
        // With an http favicon and a module icon the list has two entries, feed first. A favicon
        // not starting with http is skipped, and an empty list means no image.
        List<String> urls = new ArrayList<String>();
        if (feed.getFavIcon() != null && feed.getFavIcon().startsWith("http")) {
            urls.add(feed.getFavIcon());
        }
        if (module != null && !TextUtils.isEmpty(module.getIcon())) {
            urls.add(module.getIcon());
        }
        return urls;
    }

    public boolean isRightToLeft() {
        return getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
