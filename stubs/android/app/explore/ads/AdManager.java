// Stand-in for the ad network: no network ad is requested or shown; a banner is a plain labelled
// placeholder box of the banner's size.
package app.explore.ads;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.util.DimensionUtils;

public class AdManager {
    public void showBanner(ViewGroup container, AdBanner.AdSize size) {
        TextView placeholder = new TextView(container.getContext());
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.DKGRAY);
        placeholder.setBackgroundColor(Color.LTGRAY);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DimensionUtils.dpToPx(container.getContext(), size.widthDp),
                DimensionUtils.dpToPx(container.getContext(), size.heightDp));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        container.removeAllViews();
        container.addView(placeholder, params);
    }
}
