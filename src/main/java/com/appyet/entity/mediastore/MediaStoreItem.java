package com.appyet.entity.mediastore;

/** A row of the local media page: type 0 is a folder's header, any other type a file. */
public class MediaStoreItem {
    public int type;
    public String title;
    public String path;
    /** Seconds. */
    public Integer duration;
    public String thumbnailPath;
}
