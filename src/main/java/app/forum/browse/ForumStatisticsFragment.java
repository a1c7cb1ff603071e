/*
 * Shows a forum's statistics in one list card, loading them off the main thread. When the activity
 * is created, the fragment looks up the forum account for the module id argument, hides both the
 * card and the empty view, and starts a LoadStatisticsTask. The refresh menu item and a result for
 * request code 111 each start another task. The task shows the progress bar, opens a session if
 * the account has none, fetches the statistics and turns each non-null count into a labelled,
 * number-formatted row. A StatisticsListCard built from those rows is attached to or replaced on
 * the card view, or else the empty view is shown, and the progress bar then fades out.
 */
package app.forum.browse;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.appyet.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.table.tennis.news.app.R;

import app.core.api.ForumApi.ApiResult;
import app.core.data.StatisticRow;
import app.core.data.forum.ForumAccount;
import app.core.data.forum.ForumStatistics;
import app.core.common.BackgroundTask;
import app.core.common.MenuIconUtils;
import app.core.util.ColorUtils;
import app.core.util.ErrorLogger;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.prototypes.LinearListView;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ForumStatisticsFragment extends Fragment {
    /**
     * Read from the arguments in onActivityCreated and passed to the forum manager for both the
     * session call and the statistics call.
     */
    public long moduleId;
    /**
     * Looked up once in onActivityCreated; each background load checks its session field before
     * fetching.
     */
    public ForumAccount moduleData;
    /**
     * Set in onCreate, which runs before onCreateView and onActivityCreated, so those methods and
     * the inner classes can read it. The cast needs the application object to be an
     * ApplicationContext, or it throws ClassCastException.
     */
    public ApplicationContext appContext;
    /**
     * Holds the most recently started load. Only onOptionsItemSelected checks its status;
     * onActivityCreated and onActivityResult replace it without checking.
     */
    public LoadStatisticsTask statisticsTask;
    /**
     * Found through the activity's view tree. After each load that finishes while attached,
     * exactly one of this card and emptyView is visible.
     */
    public CardViewNative statisticsCard;
    public TextView emptyView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Bundle.getLong returns 0 when the key is missing, so a fragment created without this
        // argument looks up module 0.
        moduleId = this.getArguments().getLong("ARG_MODULE_ID");
        moduleData = appContext.forumManager.getForumAccount(moduleId);

        // Both views start hidden so neither shows until the first load decides between them.
        statisticsCard = getActivity().findViewById(R.id.card_statistics_stats);
        statisticsCard.setVisibility(View.GONE);

        emptyView = getActivity().findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);

        // Each time the activity is recreated, a fresh load runs here.
        statisticsTask = new LoadStatisticsTask();
        statisticsTask.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads after an activity started with request code 111 returns; resultCode and data are
        // ignored, so a cancelled result also reloads.
        if (requestCode == 111) {
            statisticsTask = new LoadStatisticsTask();
            statisticsTask.execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the framework would not invoke onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The menu must be inflated before findItem can return the refresh item.
        inflater.inflate(R.menu.forum_statistics_option_menu, menu);

        try {
            MenuItem menuItem = menu.findItem(R.id.menu_refresh);
            // Icons are tinted white when white contrasts with the action bar color, and grey
            // otherwise. Any failure here is logged so the menu still shows.
            if (ColorUtils.getContrastColor(appContext.themeManager.getTheme().ActionBarBgColor) == Color.WHITE) {
                menuItem.setIcon(R.drawable.refresh);
                MenuIconUtils.tintIcon(appContext, menuItem, R.color.white);
            } else {
                menuItem.setIcon(R.drawable.refresh);
                MenuIconUtils.tintIcon(appContext, menuItem, R.color.grey600);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means no layout params from the container are applied to
        // the root view; the theme picks the dark or light layout.
        if (appContext.themeManager.isDarkTheme()) {
            return inflater.inflate(R.layout.forum_statistics_dark, null);
        } else {
            return inflater.inflate(R.layout.forum_statistics_light, null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            // A tap while a load is still running does nothing, so at most one refresh started
            // from the menu runs at a time. The super call still decides the return value.
            if (statisticsTask == null || statisticsTask.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
                statisticsTask = new LoadStatisticsTask();
                statisticsTask.execute();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Makes the options menu visible again on every resume.
        this.setMenuVisibility(true);
    }

    public final void fadeOutProgress() {
        // Returns early when the view is already gone. HideProgressListener hides the bar only
        // when the fade ends, so the bar stays on screen while it fades.
        try {
            if (getView() != null) {
                ProgressBar progressBar = getView().findViewById(R.id.progress);
                Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                fadeOutAnimation.setAnimationListener(new HideProgressListener(progressBar));
                progressBar.startAnimation(fadeOutAnimation);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    public final void showProgress() {
        try {
            // No null check on getView here; if the view is gone the resulting exception is caught
            // and logged.
            ProgressBar progressBar = getView().findViewById(R.id.progress);
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////
    // Async Tasks
    // ///////////////////////////////////////////////////////////////////////////////////////////
    public class LoadStatisticsTask extends BackgroundTask<Void, Void, ApiResult<ForumStatistics>> {
        /**
         * The task runs showProgress, then the fetch, then fills the card or the empty view. It is
         * an inner class, so it reads moduleId, moduleData and the views of the fragment that
         * started it.
         */
        public LoadStatisticsTask() {
        }

        @Override
        public void onPreExecute() {
            // Update UI
            ForumStatisticsFragment.this.showProgress();
        }

        @Override
        public ApiResult<ForumStatistics> doInBackground(Void... params) {
            // Any exception from openSession or getStatistics is logged and returned as null.
            // onPostExecute treats null like a failed result: empty view, no toast.
            try {
                // Open a session first if the forum has none
                if (moduleData.session == null) {
                    appContext.forumManager.openSession(moduleId);
                }
                return appContext.forumManager.getStatistics(moduleId);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                return null;
            }
        }

        @Override
        public void onPostExecute(ApiResult<ForumStatistics> result) {
            // getString, getActivity and the views need an attached fragment. A late result after
            // detaching is dropped and the progress bar is left as it is.
            if (!isAdded()) return;

            // Check result
            if (result != null && result.success && result.data != null) {
                // Store in cards
                DecimalFormat formatter = new DecimalFormat();
                // Rows follow a fixed order: threads, posts, members, active members, online,
                // guests. A null count is skipped, so a forum that reports only posts yields one
                // row.
                List<StatisticRow> rows = new ArrayList<StatisticRow>();
                if (result.data.totalThreads != null) {
                    StatisticRow row = new StatisticRow();
                    row.label = getString(R.string.total_threads);
                    row.value = formatter.format(result.data.totalThreads);
                    rows.add(row);
                }
                if (result.data.totalPosts != null) {
                    StatisticRow row = new StatisticRow();
                    row.label = getString(R.string.total_posts);
                    row.value = formatter.format(result.data.totalPosts);
                    rows.add(row);
                }
                if (result.data.totalMembers != null) {
                    StatisticRow row = new StatisticRow();
                    row.label = getString(R.string.total_members);
                    row.value = formatter.format(result.data.totalMembers);
                    rows.add(row);
                }
                if (result.data.activeMembers != null) {
                    StatisticRow row = new StatisticRow();
                    row.label = getString(R.string.active_members);
                    row.value = formatter.format(result.data.activeMembers);
                    rows.add(row);
                }
                if (result.data.totalOnline != null) {
                    StatisticRow row = new StatisticRow();
                    row.label = getString(R.string.total_online);
                    row.value = formatter.format(result.data.totalOnline);
                    rows.add(row);
                }
                if (result.data.guestOnline != null) {
                    StatisticRow row = new StatisticRow();
                    row.label = getString(R.string.guest_online);
                    row.value = formatter.format(result.data.guestOnline);
                    rows.add(row);
                }
                // When all six counts are null the empty view is shown, even though the request
                // succeeded.
                if (rows.size() > 0) {
                    // A new card is built on every load, so it never carries old rows.
                    StatisticsListCard statisticsListCard = new StatisticsListCard(appContext);
                    statisticsListCard.setRows(rows);
                    // The first load attaches the card to the view. Later loads hand the new card
                    // to replaceCard on the view that already holds one, instead of calling setCard again.
                    if (statisticsCard.getCard() == null) {
                        statisticsCard.setCard(statisticsListCard);
                    } else {
                        statisticsCard.replaceCard(statisticsListCard);
                    }
                    statisticsCard.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    statisticsCard.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                // Reached on a null result, a result marked unsuccessful, or a result with no
                // data.
                statisticsCard.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);

                // Show error
                if (result != null && result.message != null && result.message.length() > 0) {
                    Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
                }
            }

            // Runs on every path except the detached early return, success or failure alike.
            ForumStatisticsFragment.this.fadeOutProgress();
        }

        @Override
        public void onProgressUpdate(Void... values) {
        }
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////
    // Card Layout
    // ///////////////////////////////////////////////////////////////////////////////////////////
    public class StatisticsListCard extends CardWithList {
        /**
         * Must be set through setRows before init; initChildren iterates it and would throw on
         * null.
         */
        public List<StatisticRow> statisticRows;
        /**
         * Rebuilt from scratch on each initChildren call.
         */
        public List<CardWithList.ListObject> items;

        public StatisticsListCard(Context context) {
            super(context);
        }

        @Override
        public void initCard() {

        }

        @Override
        public int getChildLayoutId() {
            // Each child layout must contain row_label, row_value and icon, which setupChildView
            // reads.
            if (appContext.themeManager.isDarkTheme()) {
                return R.layout.forum_statistics_cardwithlist_item_dark;
            } else {
                return R.layout.forum_statistics_cardwithlist_item_light;
            }
        }

        @Override
        public CardHeader initCardHeader() {
            StatisticsHeaderCard header = new StatisticsHeaderCard(getContext());
            header.setTitle(getString(R.string.statistics));
            return header;
        }

        @Override
        public List<CardWithList.ListObject> initChildren() {
            items = new ArrayList<CardWithList.ListObject>();
            for (StatisticRow statisticRow : statisticRows) {
                // Each item is built with the same icon; only the label and value differ.
                StatisticRowItem item = new StatisticRowItem(this);
                item.label = statisticRow.label;
                item.value = statisticRow.value;
                item.iconRes = R.drawable.label_variant_outline;
                items.add(item);
            }
            return items;
        }

        @Override
        public View setupChildView(int index, CardWithList.ListObject object, View convertView, ViewGroup parent) {
            // convertView is used directly, so it is expected to be inflated from
            // getChildLayoutId.
            TextView labelView = convertView.findViewById(R.id.row_label);
            TextView valueView = convertView.findViewById(R.id.row_value);
            ImageView iconView = convertView.findViewById(R.id.icon);
            StatisticRowItem item = (StatisticRowItem) object;
            labelView.setText(item.label);
            // A value longer than 20 characters shows only its first 19 plus "...". For example, a
            // 25-character value displays as 22 characters, and a value of exactly 20 is shown
            // whole.
            if (item.value.length() > 20) {
                valueView.setText(item.value.substring(0, 19) + "...");
            } else {
                valueView.setText(item.value);
            }
            iconView.setImageResource(item.iconRes);
            // The icon takes the value's text color, so it follows the dark or light item layout.
            iconView.setColorFilter(valueView.getCurrentTextColor());

            return convertView;
        }

        /**
         * init() builds the card from the rows just stored, so the rows must be assigned before it
         * is called.
         */
        public void setRows(List<StatisticRow> rows) {
            statisticRows = rows;

            init();
        }

        public class StatisticsHeaderCard extends CardHeader {
            public String headerIconUrl;

            public StatisticsHeaderCard(Context context) {
                // The header layout is expected to hold card_header_ico and card_header_title, and
                // each is null-checked before use.
                super(context, R.layout.forum_statistics_cardwithlist_header_info);
            }

            @Override
            public void setupInnerViewElements(ViewGroup parent, View view) {
                if (view != null) {
                    SimpleDraweeView ico = view.findViewById(R.id.card_header_ico);
                    if (ico != null) {
                        // TextUtils.isEmpty covers both null and "", and either one hides the
                        // icon.
                        if (TextUtils.isEmpty(headerIconUrl)) {
                            ico.setVisibility(View.GONE);
                        } else {
                            try {
                                // Passing the old controller lets Fresco reuse it, and animated
                                // images stay paused. A failure while parsing or building is
                                // logged and leaves the icon as it was.
                                ico.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(headerIconUrl)).build())
                                        .setAutoPlayAnimations(false).setOldController(ico.getController())
                                        .build());
                            } catch (Exception ex) {
                                ErrorLogger.log(ex);
                            }
                        }
                    }

                    TextView title = view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        // mTitle is the text given through setTitle in initCardHeader.
                        title.setText(mTitle);

                        if (appContext.themeManager.isDarkTheme()) {
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        public class StatisticRowItem extends CardWithList.DefaultListObject {
            public String label;
            public String value;
            public int iconRes;

            /**
             * Every item gets its click listener at construction time, so no row is ever left
             * without one.
             */
            public StatisticRowItem(Card parentCard) {
                super(parentCard);

                // Set onClick listener
                attachClickListener();
            }

            public final void attachClickListener() {
                this.setOnItemClickListener(new CardWithList.OnItemClickListener() {
                    @Override
                    public void onItemClick(LinearListView parent, View view, int position, CardWithList.ListObject object) {
                        // The toast shows the full value, so a value cut off in the row can still
                        // be read.
                        StatisticRowItem statisticRowItem = (StatisticRowItem) object;
                        Toast.makeText(appContext, statisticRowItem.value, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    public class HideProgressListener implements Animation.AnimationListener {
        /**
         * The bar captured in fadeOutProgress; it is hidden only when the animation ends.
         */
        public ProgressBar progressBar;

        public HideProgressListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Without this, the bar's visibility would stay VISIBLE after the fade-out animation
            // finishes.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

}
