package app.explore.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.table.tennis.news.app.R;

/** An ad row of a list: the view that an AdManager fills with a banner. */
public class AdBanner {
    public enum AdSize {
        LARGE_BANNER(320, 100), RECTANGLE(300, 250);

        public final int widthDp;
        public final int heightDp;

        AdSize(int widthDp, int heightDp) {
            this.widthDp = widthDp;
            this.heightDp = heightDp;
        }
    }

    public static View createView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.ad_item, null, false);
    }
}
