package com.appyet.exoplayer;

import com.google.android.exoplayer2.offline.Download;

import java.util.HashMap;
import java.util.Map;

/** The app's record of media downloads, by media address. */
public class DownloadTracker {
    private final Map<String, Download> downloads = new HashMap<String, Download>();

    public void put(Download download) {
        downloads.put(download.uri, download);
    }

    public Download getDownload(String uri) {
        return downloads.get(uri);
    }
}
