/*
 * Checks the forum statistics screen for module 1: the card of label and value rows filled from
 * the server, the toast with a row's whole value, the empty view on failure, value truncation and
 * the refresh icon's tint on a white action bar. open builds the statistics activity with
 * Robolectric and returns its fragment, which loads on its own, so tests poll for the card or the
 * empty view.
 */
package app.forum.browse;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.appyet.AppTest;
import com.appyet.activity.forum.ForumStatisticsActivity;
import com.table.tennis.news.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import app.core.data.StatisticRow;

public class ForumStatisticsTest extends AppTest {
    private ForumStatisticsFragment open() {
        ForumStatisticsActivity activity = Robolectric.buildActivity(ForumStatisticsActivity.class,
                new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L)).setup().get();
        return (ForumStatisticsFragment) activity.fragment;
    }

    @Test
    public void showsTheBoardsFiguresAndATapShowsTheWholeValue() {
        ForumStatisticsFragment statistics = open();
        waitFor(() -> statistics.statisticsCard.getVisibility() == View.VISIBLE);
        // After the heading at child 0 and Threads at child 1, the tap that follows hits child 2,
        // Posts, so its toast must be the whole value "27".
        assertEquals(Arrays.asList("Statistics", "Threads", "5", "Posts", "27", "Members", "4", "Active members", "3",
                "Online", "5", "Guests online", "3"), texts(statistics.statisticsCard));
        ((ViewGroup) statistics.statisticsCard.getChildAt(0)).getChildAt(2).performClick();
        assertEquals("27", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailureShowsTheEmptyView() {
        server.stop();
        ForumStatisticsFragment statistics = open();
        waitFor(() -> statistics.emptyView.getVisibility() == View.VISIBLE);
        // On failure the card stays hidden.
        assertEquals(View.GONE, statistics.statisticsCard.getVisibility());
    }

    @Test
    public void aValueOverTwentyCharactersIsCut() {
        ForumStatisticsFragment statistics = open();
        // A 25-character value is cut to its first 19 characters plus "...", 22 characters in all.
        StatisticRow row = new StatisticRow();
        row.label = "Posts";
        row.value = "1234567890123456789012345";
        // StatisticsListCard is an inner class, so it is created through the fragment instance.
        ForumStatisticsFragment.StatisticsListCard card = statistics.new StatisticsListCard(app);
        card.setRows(Collections.singletonList(row));
        View view = card.createView(new FrameLayout(app));
        assertEquals("1234567890123456789...", ((TextView) view.findViewById(R.id.row_value)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void onAWhiteBarTheRefreshIconIsGrey() {
        // The bar color is set before the fragment is created so its menu reads the white theme.
        app.themeManager.getTheme().ActionBarBgColor = "#FFFFFF";
        RoboMenu menu = new RoboMenu(app);
        open().onCreateOptionsMenu(menu, new MenuInflater(app));
        Drawable icon = menu.findItem(R.id.menu_refresh).getIcon();
        // The icon is drawn into a 48 by 48 bitmap and its centre pixel (24, 24) compared with
        // grey600; native graphics mode makes the draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, 48, 48);
        icon.draw(new Canvas(bitmap));
        assertEquals(app.getColor(R.color.grey600), bitmap.getPixel(24, 24));
    }
}
