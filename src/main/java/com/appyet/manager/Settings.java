package com.appyet.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.explore.data.Constants.ListStyle;

/** The user's settings, kept in the default shared preferences. */
public class Settings {
    private final SharedPreferences prefs;
    private ListStyle listStyle;

    public Settings(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        load();
    }

    public void load() {
        listStyle = ListStyle.valueOf(prefs.getString("list_style", ListStyle.ClassicRich.name()));
    }

    public ListStyle getListStyle() {
        return listStyle;
    }

    /** 1: search in the menu, 2: quick search in the app bar. */
    public int getSearchMode() {
        return prefs.getInt("search_mode", 1);
    }

    /** 1: round thumbnails, else rounded corners. */
    public int getThumbnailShape() {
        return prefs.getInt("thumbnail_shape", 0);
    }

    /** host:port that replaces the one of the module file's server addresses; none by default. */
    public String getServerAddress() {
        return prefs.getString("server_address", null);
    }
}
