/*
 * Shows one level of a module's forum tree as a list and opens whatever the user taps.
 * onActivityCreated reads the module id and an optional forum id from the arguments, then starts a
 * LoadForumTask. The task syncs the account's forums in the background when its cache is empty,
 * then fills the shared topics list with the children of forumId. A tap either opens the row's URL
 * or replaces this fragment in the parent fragment's child frame with a deeper browse level or a
 * topic list. Menu refresh and pull-to-refresh clear the cached forums and reload, and scrolling
 * hides or shows the toolbar.
 */
package app.forum.browse;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumSearchActivity;
import com.appyet.context.ApplicationContext;
import com.appyet.view.MultiSwipeRefreshLayout;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.table.tennis.news.app.R;

import app.core.data.forum.ForumAccount;
import app.data.forum.ForumTopic;
import app.core.common.BackgroundTask;
import app.core.common.MenuIconUtils;
import app.helper.TitleFormatter;
import app.model.ForumDisplay;
import app.core.util.ColorUtils;
import app.core.util.DimensionUtils;
import app.core.util.ErrorLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * onAttach, then onCreate, must run before onActivityCreated, because they set the listener,
 * mainActivity and appContext that the later callbacks dereference.
 */
public class ForumBrowseFragment extends Fragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener, SwipeRefreshLayout.OnRefreshListener, ObservableScrollViewCallbacks {
	// region Fields
	public ApplicationContext appContext;
	/**
	 * Holds the host activity cast in onAttach; the interface declares no methods, so the cast
	 * only checks the host's type.
	 */
	public ForumBrowseListener listener;
	public MainActivity mainActivity;
	public SearchView searchView;
	public MenuItem searchMenuItem = null;
	public ObservableListView listView;
	public TextView emptyView;
	/**
	 * Rows currently listed; the adapter is built over this same list object, which onPostExecute
	 * clears and refills.
	 */
	public List<ForumTopic> topics;
	public ForumAdapter adapter;
	/**
	 * The field outlives the view, so when the view is recreated onActivityCreated rebinds a
	 * finished task's adapter instead of loading again.
	 */
	public LoadForumTask loadTask;

	public MultiSwipeRefreshLayout swipeRefresh;
	/**
	 * Posts the one-second delayed stop of the swipe spinner in onRefresh.
	 */
	public final Handler handler = new Handler();

	/**
	 * Blank spacer at list position 0, so rows start below the toolbar; because of it, click
	 * positions are one greater than adapter indexes.
	 */
	public View headerView;
	public long moduleId;
	public int selectedIndex = -1;
    /**
     * "-1" marks the root level; onPostExecute may replace it with the first parent that is not
     * itself a listed forum.
     */
    public String forumId = "-1";
    /**
     * Forum whose children are shown, or null at the root; when not hidden it is also listed as
     * the first row.
     */
    public ForumTopic selectedForum = null;

	public com.appyet.data.Module module;
	public ForumAccount forumData;
	// endregion

	public ForumBrowseFragment() {
	}

	// region Overrides
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
            Bundle args = getArguments();
            // With no arguments this line throws; the catch below only logs, so the list is never
            // set up.
            moduleId = args.getLong("ModuleId");
            module = appContext.moduleManager.getModule(moduleId);

            forumData = appContext.forumManager.getForumAccount(moduleId);

            // The presence of ForumId, which openForum sets when pushing a deeper level, decides
            // between a child level and the root.
            if (args.containsKey("ForumId")) {
                forumId = args.getString("ForumId");
                selectedForum = appContext.forumManager.getForum(moduleId, forumId);
            } else {
                forumId = "-1";
                selectedForum = null;
            }

            View view = getView();
			listView = view.findViewById(R.id.list);
			headerView = new View(getActivity());
			// Example: with a 168 px action bar and 54 dp at 3x density (162 px), the spacer is
			// 330 px tall.
			headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getActionBarSize() + DimensionUtils.dpToPx(appContext, 54)));
			headerView.setMinimumHeight(getActionBarSize());
			headerView.setClickable(true);
			listView.addHeaderView(headerView);
			// The list stays hidden until a load result decides between the list and the empty
			// view.
			listView.setVisibility(View.GONE);
			listView.setScrollViewCallbacks(this);

			emptyView = view.findViewById(R.id.empty);
			emptyView.setVisibility(View.GONE);
			if (appContext.themeManager.isDarkTheme()) {
				emptyView.setTextColor(getResources().getColor(R.color.main_text_dark));
			} else {
				emptyView.setTextColor(getResources().getColor(R.color.main_text_light));
			}

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// the header view takes position 0
					selectedIndex = position - 1;
					openTopic(selectedIndex);
				}
			});

			// A task that is still running is left alone here, because its onPostExecute binds the
			// adapter and sets visibility itself.
			if (loadTask != null) {
				if (loadTask.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
					if (adapter != null) {
						if (adapter.getCount() > 0) {
							listView.setAdapter(adapter);
							listView.setVisibility(View.VISIBLE);
							emptyView.setVisibility(View.GONE);
						} else {
							listView.setAdapter(adapter);
							listView.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
						}
					} else {
						// With no adapter the list is bound to nothing and the empty view is
						// shown.
						listView.setAdapter(adapter);
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// First time the view is built for this instance: start the load, which shows the
				// progress bar first.
				loadTask = new LoadForumTask();
				loadTask.execute();
			}

			setUserVisibleHint(true);

		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails fast with a clearer message when the host does not implement
			// ForumBrowseListener.
			listener = (ForumBrowseListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement ForumBrowseListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called and the search and refresh items never
		// appear.
		setHasOptionsMenu(true);

		// The cast assumes the host is a MainActivity; onUpOrCancelMotionEvent relies on its
		// toolbar methods.
		mainActivity = (MainActivity) getActivity();
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.forum_browse_option_menu, menu);
		try {
			MenuItem refreshMenuItem = menu.findItem(R.id.menu_refresh);
			searchMenuItem = menu.findItem(R.id.menu_search);
			// The next check sets visibility again, so the account flags decide the final state of
			// the search item.
			if (appContext.settings.getSearchMode() == 1) {
				searchMenuItem.setVisible(true);
			}

			// searchView is wired up only in this branch, so it stays null when neither guest
			// search nor the account is enabled.
			if (forumData.isGuestSearchEnabled() || forumData.isEnabled()) {
				searchMenuItem.setVisible(true);
				searchView = (SearchView) searchMenuItem.getActionView();
                setupSearchView();
			} else {
				searchMenuItem.setVisible(false);
			}

			// A white contrast colour means the action bar is dark, so the icons are tinted white;
			// otherwise grey600.
			if (ColorUtils.getContrastColor(appContext.themeManager.getTheme().ActionBarBgColor) == Color.WHITE) {
				refreshMenuItem.setIcon(R.drawable.refresh);
				MenuIconUtils.tintIcon(appContext, refreshMenuItem, R.color.white);
				searchMenuItem.setIcon(R.drawable.magnify);
				MenuIconUtils.tintIcon(appContext, searchMenuItem, R.color.white);
			} else {
				refreshMenuItem.setIcon(R.drawable.refresh);
				MenuIconUtils.tintIcon(appContext, refreshMenuItem, R.color.grey600);
				searchMenuItem.setIcon(R.drawable.magnify);
				MenuIconUtils.tintIcon(appContext, searchMenuItem, R.color.grey600);
			}

		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.forum_browse, null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Refresh is ignored while a load is running. Clearing the manager's caches and nulling
		// the account's topics makes doInBackground sync again.
		if (id == R.id.menu_refresh) {
			if (loadTask == null || loadTask.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
				appContext.forumManager.clearForums(moduleId);
				appContext.forumManager.clearTopics(moduleId);
				forumData.topics = null;
				loadTask = new LoadForumTask();
				loadTask.execute();
			}

		}

		// Returns the superclass result, so the item is not marked handled here.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();

		try {
			// Runs on every resume, so the title is set again when this level returns from the
			// back stack.
			this.setMenuVisibility(true);
			updateTitle();

			// The quick-search bar is a view in the activity layout; tapping it expands the search
			// item created in onCreateOptionsMenu.
			TextView searchText = getActivity().findViewById(R.id.app_bar_search);
			searchText.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					searchMenuItem.expandActionView();
				}
			});

			// Mode 2 shows the quick-search bar; any other mode hides it.
			if (appContext.settings.getSearchMode() == 2) {
				// quick search
				searchText.setVisibility(View.VISIBLE);
			} else {
				searchText.setVisibility(View.GONE);
			}

		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// false leaves typing to SearchView's default handling.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// A submitted query is handed to ForumSearchActivity with this module's id.
		Intent intent = new Intent(appContext, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		appContext.startActivity(intent);

		// Collapsing the action view means the search field is closed when the user comes back.
		if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
			searchMenuItem.collapseActionView();
		}

		// true marks the submit handled, so SearchView takes no default action of its own.
		return true;
	}

	public boolean onClose() {
		// false lets SearchView perform its default close behaviour.
		return false;
	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
		// UP hides the toolbar and the bar manager, and DOWN shows them; the visibility checks
		// make each call happen only on a change of state.
		if (scrollState == ScrollState.UP) {
			if (mainActivity.isToolbarVisible()) {
				mainActivity.hideToolbar(null);
				appContext.barManager.hide();
			}
		} else if (scrollState == ScrollState.DOWN) {
			if (!mainActivity.isToolbarVisible()) {
				mainActivity.showToolbar(null);
				appContext.barManager.show();
			}
		}
	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
	}

	@Override
	public void onDownMotionEvent() {
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Setup refresh listener which triggers new data loading
		swipeRefresh = view.findViewById(R.id.swipe_container);
		swipeRefresh.setOnRefreshListener(this);
		// Set the scrolling view in the custom SwipeRefreshLayout.
		swipeRefresh.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light,
				android.R.color.holo_orange_light, android.R.color.holo_green_light);
		// Both the list and the empty view can start a pull, so refresh still works when the list
		// is hidden.
		swipeRefresh.setSwipeableChildren(R.id.list, R.id.empty);

		// Set the distance that the refresh progress bar should appear from the
		// top during the refresh event.
		final int swipeRefreshStart = this.getResources().getDimensionPixelSize(
				R.dimen.swipe_refresh_progress_bar_start_margin);
		final int swipeRefreshEnd = this.getResources().getDimensionPixelSize(
				R.dimen.swipe_refresh_progress_bar_end_margin);

		// The spinner is moved below the toolbar plus 50 dp; for example, a 40 px start margin, a
		// 168 px bar and 150 px gives 358 px.
		swipeRefresh.setProgressViewOffset(false, swipeRefreshStart + getActionBarSize() + DimensionUtils
				.dpToPx(getContext(), 50), swipeRefreshEnd + getActionBarSize() + DimensionUtils.dpToPx(getContext(), 50));
		if (appContext.themeManager.isDarkTheme()) {
			swipeRefresh.setBackgroundColor(this.getResources().getColor(R.color.main_background_dark));
		} else {
			swipeRefresh.setBackgroundColor(this.getResources().getColor(R.color.main_background_light));
		}
	}

	public void onRefresh() {
		// The swipe spinner always stops after 1000 ms; load progress is shown by the separate
		// progress bar.
		handler.postDelayed(new Runnable() {
			public void run() {
				swipeRefresh.setRefreshing(false);
			}
		}, 1000);

		try {
			// Unlike the menu refresh, this starts a load only when a task already exists and has
			// finished; a running load is left to finish.
			if (loadTask != null && loadTask.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
				appContext.forumManager.clearForums(moduleId);
				appContext.forumManager.clearTopics(moduleId);
				forumData.topics = null;
				loadTask = new LoadForumTask();
				loadTask.execute();
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	// endregion

	// region Public Methods
	public static interface ForumBrowseListener {

	}

	// endregion

	// region Helper Methods
	public final void setupSearchView() {
		// Needs searchView to be set; only onCreateOptionsMenu calls this, right after assigning
		// it.
		try {
            searchView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            searchView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
			searchView.setIconifiedByDefault(true);
			searchView.setQueryHint(getString(R.string.search));
			SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
			if (null != searchManager) {
				// Links the view to the search configuration of the host activity's component.
				SearchableInfo searchableInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
				searchView.setSearchableInfo(searchableInfo);
			}

			searchView.setOnQueryTextListener(this);
			searchView.setOnCloseListener(this);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	public void updateTitle() {
		try {
			SpannableString s;
            // The module name is the title at the root; at a deeper level the selected forum's
            // title is used.
            if (this.selectedForum == null) {
                s = new SpannableString(TitleFormatter.format(appContext, module.getName()));
            } else {
                s = new SpannableString(TitleFormatter.format(appContext, this.selectedForum.title));
            }

			// Colours the whole title with the title colour chosen for the theme's action bar
			// background.
			s.setSpan(new ForegroundColorSpan(ColorUtils.getTitleColor(Color.parseColor(appContext.themeManager.getTheme().ActionBarBgColor))),
					0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(s);
		} catch (Exception ex) {
			// Exceptions without a message are dropped without logging.
			if (ex.getMessage() != null) {
				ErrorLogger.log(ex);
			}
		}
	}

	/**
	 * Returns the theme's action bar height in pixels, or -1 when the attribute has no dimension;
	 * callers add this value straight into heights and offsets.
	 */
	public int getActionBarSize() {
		TypedValue typedValue = new TypedValue();
		int[] actionBarSizeAttr = new int[]{R.attr.actionBarSize};
		int indexOfAttrActionBarSize = 0;
		TypedArray a = getActivity().obtainStyledAttributes(typedValue.data, actionBarSizeAttr);
		int actionBarHeight = a.getDimensionPixelSize(indexOfAttrActionBarSize, -1);
		// The TypedArray has to be recycled after the read.
		a.recycle();
		return actionBarHeight;
	}

	/**
	 * The progress bar is in this fragment's layout; with no view the lookup throws and only a log
	 * entry results.
	 */
	public final void showProgress() {
		try {
			ProgressBar progressBar = getView().findViewById(R.id.progress);
			progressBar.setVisibility(View.VISIBLE);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	public final void hideProgress() {
		try {
			// The load can finish after the view is gone, so a missing view skips the fade.
			if (getView() != null) {
				ProgressBar progressBar = getView().findViewById(R.id.progress);
				Animation out = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
				out.setAnimationListener(new ProgressBarHider(progressBar));
				progressBar.startAnimation(out);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	/**
	 * Uses its own lookups rather than the fragment's fields, so the forum and account come from
	 * the manager at the time of the tap. If the forum is unknown, nothing happens.
	 */
	public void openForum(Long moduleId, String forumId, String currentForumId) {
		ForumAccount forumData = appContext.forumManager.getForumAccount(moduleId);
		ForumTopic forum = appContext.forumManager.getForum(moduleId, forumId);

		if (forum != null) {
			boolean hasChild = false;
			// Hidden forums skip the scan, so hasChild stays false for them.
			if (!forum.hidden) {
				for (ForumTopic forumTopic : forumData.topics) {
					if (forumTopic.parentId.equals(forumId)) {
						hasChild = true;
						break;
					}
				}
			}

			// A visible forum with no children, or the current level's own row, opens its topic
			// list. Example: at level "10", tapping the row for forum "10" opens its topics, and
			// tapping child "12" that has children pushes a browse level at "12". A hidden forum
			// that is not the current one always gets a browse level.
			if ((!forum.hidden && !hasChild) || Objects.equals(currentForumId, forumId)) {
				// navigate to the forum itself
				Fragment newFragment = new ForumTopicFragment();
				Bundle arg = new Bundle();
				arg.putString("ARG_FORUM_ID", forumId);
				arg.putLong("ARG_MODULE_ID", moduleId);
				arg.putSerializable("ARG_DISPLAY_MODE", ForumDisplay.DisplayMode.Browse);
				newFragment.setArguments(arg);

				// Requires a parent fragment; the new fragment replaces this one in the shared
				// root frame, and the back stack entry returns here on back.
				FragmentTransaction transaction = getParentFragment().getChildFragmentManager().beginTransaction();
				transaction.replace(R.id.forum_browse_root_frame, newFragment, "ForumTopicFragment");
				transaction.addToBackStack("ForumTopicFragment");
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				transaction.commit();

			} else {
				// navigate to the forumBrowse
				Fragment newFragment = new ForumBrowseFragment();
				Bundle arg = new Bundle();
				// These keys match what onActivityCreated reads, unlike the ARG_ keys used for the
				// topic fragment.
				arg.putString("ForumId", forumId);
				arg.putLong("ModuleId", moduleId);
				newFragment.setArguments(arg);

				FragmentTransaction transaction = getParentFragment().getChildFragmentManager().beginTransaction();
				transaction.replace(R.id.forum_browse_root_frame, newFragment, "ForumBrowseFragment");
				transaction.addToBackStack("ForumBrowseFragment");
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				transaction.commit();
			}
		}
	}

	/**
	 * position is an adapter index, not a list position. A row with a valid URL is opened as a
	 * link; otherwise its id is treated as a forum id. Passing forumId as the current id is what
	 * makes the selected-forum row open its topics.
	 */
	public final void openTopic(int position) {
		ForumTopic model = adapter.getItem(position);
		try {
			if (model.url != null && model.url.length() > 0 && URLUtil.isValidUrl(model.url)) {
				appContext.openUrl(model.url);
			} else {
				openForum(moduleId, model.id, forumId);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	/**
	 * Keeps its own reference to the same list given to ArrayAdapter, and getView reads rows from
	 * it directly.
	 */
	public class ForumAdapter extends ArrayAdapter<ForumTopic> {
		public List<ForumTopic> topics;
		public LayoutInflater inflater;
		public ApplicationContext appContext;
		public int layoutResId;

		public ForumAdapter(Context context, int textViewResourceId, List<ForumTopic> topics, int layoutResId) {
			super(context, textViewResourceId, topics);
			this.appContext = (ApplicationContext) context.getApplicationContext();
			this.topics = topics;
			this.layoutResId = layoutResId;
			inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Inflates a row from layoutResId only when there is no view to recycle, and caches the
		 * child views in the row's tag so recycled rows skip findViewById.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			try {
				if (convertView == null) {
					convertView = inflater.inflate(layoutResId, null, false);
					viewHolder = new ViewHolder();

					viewHolder.icon = convertView.findViewById(R.id.icon);
					viewHolder.title = convertView.findViewById(R.id.title);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				ForumTopic model = topics.get(position);
				viewHolder.title.setText(model.title);
				if (appContext.themeManager.isDarkTheme()) {
					// When the account is signed in and enabled, rows that are not pinned get the
					// footer colour; pinned rows, and every row otherwise, get the title colour.
					if (forumData.isSignedIn() && forumData.isEnabled() && !model.pinned) {
						viewHolder.title.setTextColor(appContext.getResources().getColor(
								R.color.theme_dark_footer));
						viewHolder.icon.setColorFilter(appContext.getResources().getColor(
								R.color.theme_dark_footer));
					} else {
						viewHolder.title.setTextColor(appContext.getResources().getColor(
								R.color.theme_dark_title));
						viewHolder.icon.setColorFilter(appContext.getResources().getColor(
								R.color.theme_dark_title));
					}
				} else {
					if (forumData.isSignedIn() && forumData.isEnabled() && !model.pinned) {
						viewHolder.title.setTextColor(appContext.getResources().getColor(
								R.color.theme_light_footer));
						viewHolder.icon.setColorFilter(appContext.getResources().getColor(
								R.color.theme_light_footer));
					} else {
						viewHolder.title.setTextColor(appContext.getResources().getColor(
								R.color.theme_light_title));
						viewHolder.icon.setColorFilter(appContext.getResources().getColor(
								R.color.theme_light_title));
					}
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}

			return convertView;
		}
	}

	/**
	 * Child views cached in each row's tag by ForumAdapter.getView.
	 */
	public class ViewHolder {
		public TextView title;
		public ImageView icon;
	}

	/**
	 * Shows the progress bar, syncs forums when needed, then rebuilds the rows and switches
	 * between the list and the empty view.
	 */
	public class LoadForumTask extends BackgroundTask<Void, Void, Boolean> {
		@Override
		public void onPreExecute() {
			emptyView.setVisibility(View.GONE);
			showProgress();
		}

		@Override
		public void onProgressUpdate(Void... values) {
		}

		@Override
		public Boolean doInBackground(Void... params) {
			try {
				// A non-empty account cache is used as is; the refresh handlers null it to force
				// this sync.
				if (forumData.topics == null || forumData.topics.size() == 0) {
					appContext.forumManager.syncForums(moduleId);

					// When the account has no lastSync, the previous tables are created from the
					// account's SQL if they are missing, and the sync date is backed up before it
					// is updated.
					if (forumData.lastSync == null) {
						if (!appContext.forumManager.hasPreviousTables()) {
							String sqlCreatePreviousCategories = appContext.sqlBuilder.buildPreviousCategoriesSql(forumData);
							String sqlCreatePreviousTopics = appContext.sqlBuilder.buildPreviousTopicsSql(forumData);
							appContext.forumManager.createPreviousTables(sqlCreatePreviousCategories, sqlCreatePreviousTopics);
						}

						appContext.forumManager.backupSyncDate(moduleId);
					}

					appContext.forumManager.updateSyncDate(moduleId);
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				// Any failure makes onPostExecute show the empty view and an error toast.
				return false;
			}

			return true;
		}

		@Override
		public void onPostExecute(Boolean success) {
			// A null result is treated as a failure.
			if (success != null && success) {
				try {
					// The existing list is cleared rather than replaced, so it stays the same
					// object.
					if (topics == null) {
						topics = new ArrayList<ForumTopic>();
					} else {
						topics.clear();
					}
					// The current forum goes first, and openForum opens this row as a topic list
					// because its id equals forumId.
					if (selectedForum != null && !selectedForum.hidden) {
                        topics.add(selectedForum);
                    }

                    for (ForumTopic forumTopic : forumData.topics) {
                        // Every topic's parentId must be non-null, because equals is called on it.
                        if (forumTopic.parentId.equals(forumId)) {
                            topics.add(forumTopic);
                        }
                    }

                    // nothing at the root: use the first parent that is not itself a listed forum
                    if (forumId.equals("-1") && forumData.topics.size() > 0 && topics.size() == 0) {
                        for (ForumTopic forumTopic : forumData.topics) {
                            boolean exists = false;
                            for (ForumTopic f : forumData.topics) {
                                if (forumTopic.parentId.equals(f.id)) {
                                    exists = true;
                                    break;
                                }
                            }

                            if (!exists) {
                                forumId = forumTopic.parentId;
                                for (ForumTopic forumLevel2 : forumData.topics) {
                                    if (forumLevel2.parentId.equals(forumId)) {
                                        topics.add(forumLevel2);
                                    }
                                }
                                break;
                            }
                        }
                    }

					// A new adapter is created on every successful load, over the refilled list.
					adapter = new ForumAdapter(appContext, R.layout.forum_browse, topics, R.layout.forum_browse_item);
					listView.setAdapter(adapter);
					if (adapter == null || adapter.getCount() == 0) {
						emptyView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					} else {
						emptyView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}
				} catch (Exception ex) {
					// An error while building the rows falls back to the empty view and an error
					// toast.
					emptyView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					Toast.makeText(getActivity(), getString(R.string.standard_error_message), Toast.LENGTH_LONG).show();
				}
			} else {
				emptyView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				Toast.makeText(getActivity(), getString(R.string.standard_error_message), Toast.LENGTH_LONG).show();
			}

			// The progress bar is faded out after every outcome.
			hideProgress();
		}

	}

	/**
	 * Sets the bar to GONE when the fade ends; once the fade finishes the bar would otherwise be
	 * drawn again.
	 */
	public class ProgressBarHider implements Animation.AnimationListener {
		public ProgressBar progressBar;

		public ProgressBarHider(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
	}
	// endregion

}
