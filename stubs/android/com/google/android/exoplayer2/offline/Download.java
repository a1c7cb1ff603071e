// Stand-in for ExoPlayer's Download (com.google.android.exoplayer2.offline): a media download's
// state and how far it has come.
package com.google.android.exoplayer2.offline;

public class Download {
    public static final int STATE_QUEUED = 0;
    public static final int STATE_STOPPED = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_COMPLETED = 3;
    public static final int STATE_FAILED = 4;

    public final String uri;
    public final int state;
    private final float percentDownloaded;

    public Download(String uri, int state, float percentDownloaded) {
        this.uri = uri;
        this.state = state;
        this.percentDownloaded = percentDownloaded;
    }

    public float getPercentDownloaded() {
        return percentDownloaded;
    }
}
