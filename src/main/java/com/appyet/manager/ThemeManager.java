/*
 * Supplies the app's colours. The primary colour is parsed from the Theme object's hex string, and
 * the others are read from colour resources. applyFeedItemStyle colours a feed row's views from
 * the dark_theme preference, reading it again on every call. It skips any null view, so layouts
 * that lack some of these views can share it.
 */
package com.appyet.manager;

import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appyet.context.ApplicationContext;
import com.google.android.material.card.MaterialCardView;
import com.table.tennis.news.app.R;

/** The app's colours, light or dark as the settings say. */
public class ThemeManager {
    public static class Theme {
        /**
         * getPrimaryColor parses this with Color.parseColor, which throws IllegalArgumentException
         * for a malformed string.
         */
        public String ActionBarBgColor = "#1565C0";
    }

    private final ApplicationContext appContext;
    private final Theme theme = new Theme();

    public ThemeManager(ApplicationContext appContext) {
        this.appContext = appContext;
    }

    public Theme getTheme() {
        return theme;
    }

    /** The user's choice, kept in the default shared preferences. */
    public boolean isDarkTheme() {
        // The preference is read on each call, so a change applies to the next styled row without
        // rebuilding this manager.
        return PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("dark_theme", false);
    }

    private int color(int res) {
        return appContext.getResources().getColor(res);
    }

    public int getPrimaryColor() {
        return Color.parseColor(theme.ActionBarBgColor);
    }

    public int getAccentColor() {
        return color(R.color.accent);
    }

    public int getSecondaryColor() {
        return color(R.color.secondary);
    }

    /**
     * Progress indicators use the same accent colour resource as getAccentColor.
     */
    public int getProgressColor() {
        return color(R.color.accent);
    }

    public int getBadgeBackgroundColor() {
        return color(R.color.explore_badge_bg_color);
    }

    public int getBadgeTextColor() {
        return color(R.color.explore_badge_text_color);
    }

    /** Unread titles in the title colour, read ones and the other texts in the footer colour. */
    public void applyFeedItemStyle(boolean isRead, TextView title, TextView pubDate, TextView snippet, TextView podcastText,
                                   TextView subtitle, TextView author, TextView comments, TextView duration,
                                   MaterialCardView card, RelativeLayout frame, String displayStyle) {
        boolean dark = isDarkTheme();
        // The footer colour serves both for read titles and for every secondary text.
        int footer = color(dark ? R.color.theme_dark_footer : R.color.theme_light_footer);
        if (title != null) {
            title.setTextColor(isRead ? footer : color(dark ? R.color.theme_dark_title : R.color.theme_light_title));
        }
        for (TextView text : new TextView[]{pubDate, snippet, podcastText, subtitle, author, comments, duration}) {
            if (text != null) {
                text.setTextColor(footer);
            }
        }
        // The dark theme uses the main dark background. The light theme uses the light card
        // background.
        int background = color(dark ? R.color.main_background_dark : R.color.card_background_light);
        if (card != null) {
            card.setCardBackgroundColor(background);
        }
        // For styles starting with "CARD" only the card is coloured and the frame keeps its own
        // background. A null style also leaves the frame alone.
        if (frame != null && displayStyle != null && !displayStyle.startsWith("CARD")) {
            frame.setBackgroundColor(background);
        }
    }
}
