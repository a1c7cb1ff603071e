/*
 * Holds one stored feed item together with the state screens keep on it: read and star flags,
 * article download status, and player and media-download progress. Only feedItemId takes part in
 * equality, so copies loaded at different times compare equal.
 */
package com.appyet.data;

import java.util.Date;

/** One stored item of a feed; two items are the same item when their ids are. */
public class FeedItem {
    public enum ArticleStatusEnum { None, DownloadPending, DownloadCompleted }

    public Long feedItemId;
    public Feed feed;
    public String title;
    public String link;
    public String snippet;
    public Date pubDate;
    public String enclosureLink;
    public String enclosureType;
    public Integer enclosureDuration;
    public Integer enclosureCurrentPosition;
    public String thumbnail;
    public String thumbnail1;
    public String thumbnail2;
    public String thumbnailMD5;
    public boolean isRead;
    public boolean isStar;
    public ArticleStatusEnum articleStatus = ArticleStatusEnum.None;
    public boolean isPlaying;
    public int playState;
    /** -2 until the download tracker was asked, then a Download state or -1 for none. */
    public int DownloadState = -2;
    public float PercentDownloaded;

    public Long getFeedItemId() {
        return feedItemId;
    }

    public Feed getFeed() {
        return feed;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public Date getPubDate() {
        return pubDate;
    }

    public String getEnclosureLink() {
        return enclosureLink;
    }

    public String getEnclosureType() {
        return enclosureType;
    }

    public Integer getEnclosureDuration() {
        return enclosureDuration;
    }

    public Integer getEnclosureCurrentPosition() {
        return enclosureCurrentPosition;
    }

    /**
     * Returns the same value as getEnclosureLink, since the enclosure is the item's media.
     */
    public String getMediaUrl() {
        return enclosureLink;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getThumbnail1() {
        return thumbnail1;
    }

    public String getThumbnail2() {
        return thumbnail2;
    }

    public String getThumbnailMD5() {
        return thumbnailMD5;
    }

    public boolean getIsRead() {
        return isRead;
    }

    public boolean getIsStar() {
        return isStar;
    }

    public ArticleStatusEnum getArticleStatus() {
        return articleStatus;
    }

    @Override
    public boolean equals(Object other) {
        // Two items match only when both ids are non-null and equal, whatever their other fields
        // hold.
        return other instanceof FeedItem && feedItemId != null && feedItemId.equals(((FeedItem) other).feedItemId);
    }

    @Override
    public int hashCode() {
        // Built from the id alone to match equals: items with equal ids hash alike, and null ids
        // hash to 0.
        return feedItemId == null ? 0 : feedItemId.hashCode();
    }
}
