package com.appyet.exoplayer;

/** The one download manager of the app, holding its download tracker. */
public class ExoDownLoadManger {
    private static final ExoDownLoadManger SINGLE = new ExoDownLoadManger();
    private final DownloadTracker tracker = new DownloadTracker();

    public static ExoDownLoadManger getSingle() {
        return SINGLE;
    }

    public DownloadTracker getExoDownloadTracker() {
        return tracker;
    }
}
