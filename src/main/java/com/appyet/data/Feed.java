/*
 * Holds one feed of a module as plain fields with getters. FeedPage maps feeds by feedId, and
 * ApplicationContext uses favIcon as an image only when it starts with http.
 */
package com.appyet.data;

public class Feed {
    public Long feedId;
    public Long moduleId;
    public String title;
    public String url;
    public String favIcon;
    public boolean isModuleImageDefault;
    public boolean isShowPublisher;
    public boolean isShowPubDate;
    public boolean followed;

    public Long getFeedId() {
        return feedId;
    }

    public Long getModuleId() {
        return moduleId;
    }

    public String getTitle() {
        return title;
    }

    public String getFavIcon() {
        return favIcon;
    }

    public boolean getIsModuleImageDefault() {
        return isModuleImageDefault;
    }

    public boolean getIsShowPublisher() {
        return isShowPublisher;
    }

    public boolean getIsShowPubDate() {
        return isShowPubDate;
    }
}
