/*
 * Shows a paged list of conversations for one forum module. A background task asks the forum
 * manager for pages of 20 and appends each successful page to an ArrayAdapter. A first load starts
 * when the activity is created, and more pages load when the list is scrolled to its end. The
 * refresh menu item, or a result from the new-conversation screen, resets the paging and reloads
 * from page 0. The task, adapter and paging fields are shared by these paths and outlive the list
 * view, so a finished load is shown again when the view is rebuilt. Tapping a row stores the
 * conversation in the session and reports its id to the host activity.
 */
package app.forum.browse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.appyet.activity.forum.ForumNewConversationActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.table.tennis.news.app.R;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import app.core.api.ForumApi.ApiResult;
import app.core.common.BackgroundTask;
import app.core.common.BackgroundTask.TaskStatus;
import app.core.common.MenuIconUtils;
import app.core.data.forum.ConversationPage;
import app.core.data.forum.ForumAccount;
import app.core.data.forum.ForumConversation;
import app.core.util.ColorUtils;
import app.core.util.DateFormatUtils;
import app.core.util.DimensionUtils;
import app.core.util.ErrorLogger;

public class ForumConversationBoxFragment extends Fragment {
	public long moduleId;
	public TextView emptyView = null;
	public ListView listView = null;
	public View footerView = null;
	public ApplicationContext applicationContext;
	public LoadConversationsTask loadTask;
	public ConversationAdapter adapter;
	public OnConversationSelectedListener listener;
	/**
	 * page holds the index of the last page loaded, with -1 meaning none, so each load asks for
	 * page + 1. pageSize is both the request size and the threshold for detecting the last page.
	 */
	public int page = -1, pageSize = 20;
	/**
	 * hasMore turns false once a page comes back short, which stops scroll-triggered loads.
	 * loading is checked by the scroll listener and cleared after a successful load.
	 */
	public boolean hasMore = true, loading = false;
	public ForumAccount account;

	/**
	 * Caches a row's child views in the row's tag so that recycled rows skip the findViewById
	 * lookups.
	 */
	public class ViewHolder {
		public TextView authorView;
		public TextView timeView;
		public TextView titleView;
		public TextView contentView;
		public SimpleDraweeView avatarView;
	}

	/**
	 * Performs one load of the next conversation page; every load path creates a new instance
	 * before executing it.
	 */
	public class LoadConversationsTask extends BackgroundTask<Void, Void, ApiResult<ConversationPage>> {

		@Override
		public void onPreExecute() {
			// hide empty view
			emptyView.setVisibility(View.GONE);
			showLoadingBar();
		}

		@Override
		public ApiResult<ConversationPage> doInBackground(Void... params) {
			try {
				// Because the request uses page + 1, the first load asks for page 0, and after it
				// succeeds the next scroll asks for page 1.
				return applicationContext.forumManager.getConversations(moduleId, page + 1, pageSize);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}

			return null;
		}

		@Override
		public void onProgressUpdate(Void... values) {
		}

		@Override
		public void onPostExecute(ApiResult<ConversationPage> result) {
			// make sure fragment is still added
			if (!isAdded()) {
				// The task can finish after the fragment is detached, when getString and the views
				// below can no longer be used, so the result is dropped.
				return;
			}

			// A missing result, a failed call or missing data all take the error path. A message
			// from the API is shown when present; otherwise the standard error string is shown.
			if (result == null || !result.success || result.data == null || result.data.conversations == null || result.data.conversations.size() < 0) {
				// Conversations already listed stay shown when a later page fails.
				if (adapter == null || adapter.getCount() == 0) {
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}

				String errorMessage;
				if (result != null && result.message != null && result.message.length() > 0) {
					errorMessage = result.message;
				} else {
					errorMessage = getString(R.string.standard_error_message);
				}
				Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
			} else {
				// page advances only on success, so after a failed load the next attempt asks for
				// the same page number again.
				page++;

				// The first successful page creates the adapter with a row layout matching the
				// theme; later pages are appended to it.
				if (adapter == null) {
					if (applicationContext.themeManager.isDarkTheme()) {
						adapter = new ConversationAdapter(applicationContext,
							R.layout.forum_conversation_box, result.data.conversations,
							R.layout.forum_conversation_box_card_dark);
					} else {
						adapter = new ConversationAdapter(applicationContext,
							R.layout.forum_conversation_box, result.data.conversations,
							R.layout.forum_conversation_box_card_light);
					}
					listView.setAdapter(adapter);
				} else {
					adapter.addAll(result.data.conversations);

					// The adapter is set again when the ListView has none, as happens after its
					// view was re-created.
					if (listView.getAdapter() == null) {
						listView.setAdapter(adapter);
					}
				}

				// check if it has more items
				if (result.data.conversations.size() < pageSize) {
					hasMore = false;
				}

				// if no more, remove footer view
				if (!hasMore) {
					listView.removeFooterView(footerView);
				}

				if (adapter == null || adapter.getCount() == 0) {
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				} else {
					listView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				}

				// scroll the listview to top
				if (page == 0) {
					listView.setSelectionAfterHeaderView();
				}

				loading = false;

				// fade out loading bar
				fadeOutLoadingBar();
			}
			fadeOutLoadingBar();
		}
	}

	public interface OnConversationSelectedListener {
		public void onConversationSelected(Long moduleId, String conversationId);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Builds the list each time the view is created. The task, adapter and paging fields
		// outlive the view, so an earlier finished load is redisplayed rather than fetched again.
		final View view = getView();
		try {
			AppCompatActivity activity = (AppCompatActivity) getActivity();
			ActionBar actionBar = activity.getSupportActionBar();
			// update actionBar
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);

			Bundle arguments = this.getArguments();
			// The module id is read under "ARG_MODULE_ID". The account looked up with it later
			// decides whether starting a conversation needs a sign-in first.
			moduleId = arguments.getLong("ARG_MODULE_ID");
			account = applicationContext.forumManager.getForumAccount(moduleId);

			emptyView = view.findViewById(R.id.empty);
			emptyView.setVisibility(View.GONE);
			if (applicationContext.themeManager.isDarkTheme()) {
				emptyView.setTextColor(getResources().getColor(R.color.main_text_dark));
			} else {
				emptyView.setTextColor(getResources().getColor(R.color.main_text_light));
			}

			listView = view.findViewById(R.id.list);
			listView.setVisibility(View.GONE);

			// add a header view to leave room for the actionbar
			View headerView = new View(getActivity());
			// The header spacer is the action bar height plus 2 dp, so the first row starts below
			// the action bar. The spacer occupies list position 0, which openConversation offsets.
			headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				getActionBarHeight() + DimensionUtils.dpToPx(applicationContext, 2.0f)));
			headerView.setMinimumHeight(getActionBarHeight());
			headerView.setClickable(true);
			listView.addHeaderView(headerView);

			// set listeners
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					openConversation(position);
				}
			});
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// see if the page is already scrolled to the bottom
					if (hasMore && visibleItemCount > 0 && totalItemCount > 0 &&
						firstVisibleItem + visibleItemCount == totalItemCount &&
						!loading && loadTask != null && loadTask.getStatus() == TaskStatus.FINISHED) {
						// start to load more
						loadTask = new LoadConversationsTask();
						loadTask.execute();
					}
				}
			});

			// add footer for listview
			if (hasMore) {
				// The footer is added only while more pages may follow, and it is added as a
				// non-selectable item.
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				footerView = inflater.inflate(R.layout.footer_loading, listView, false);
				listView.addFooterView(footerView, null, false);
			}

			// If the earlier task has finished, the list and empty view are restored from the
			// adapter. If it is still running, its onPostExecute fills the list when it completes.
			if (loadTask != null) {
				// restore list if loading is finished
				if (loadTask.getStatus() == TaskStatus.FINISHED) {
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
						listView.setAdapter(adapter);
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// load conversations if this is the first time this view is created
				loadTask = new LoadConversationsTask();
				loadTask.execute();
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	/**
	 * Resolves the theme's actionBarSize attribute to pixels and returns -1 when the attribute
	 * yields no dimension.
	 */
	public int getActionBarHeight() {
		TypedValue tv = new TypedValue();
		int actionBarHeight = 0;
		int actionBarSizeTypedArrayIndex = 0;
		int[] actionBarSizeAttr = new int[] { R.attr.actionBarSize };
		TypedArray a = getActivity().obtainStyledAttributes(tv.data, actionBarSizeAttr);
		actionBarHeight = a.getDimensionPixelSize(actionBarSizeTypedArrayIndex, -1);
		a.recycle();

		return actionBarHeight;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 8 is the one used when the new-conversation screen is started. Result code
		// 1 triggers the same reset as the refresh item: rows are cleared, page returns to -1,
		// hasMore is set again, and loading restarts at page 0.
		if (requestCode == 8 && resultCode == 1) {
			// refresh
			if (adapter != null) {
				adapter.clear();
				adapter.notifyDataSetChanged();
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
			}

			page = -1;
			hasMore = true;

			loadTask = new LoadConversationsTask();
			loadTask.execute();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The host activity must implement OnConversationSelectedListener; otherwise attaching
			// fails with a ClassCastException that names the activity.
			listener = (OnConversationSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
				+ " must implement OnConversationSelectedListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// Set here, before onActivityCreated and the load task read the forum and theme managers
		// from it.
		this.applicationContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_conversationbox_option_menu, menu);

		try {
			MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
			MenuItem newConv = menu.findItem(R.id.menu_new_conversation);

			// Both icons are tinted white when white is the contrast colour for the theme's action
			// bar background, and grey otherwise.
			if (ColorUtils.getContrastColor(applicationContext.themeManager.getTheme().ActionBarBgColor) == Color.WHITE) {
				refreshItem.setIcon(R.drawable.refresh);
				MenuIconUtils.tintIcon(applicationContext, refreshItem, R.color.white);
				newConv.setIcon(R.drawable.pencil_outline);
				MenuIconUtils.tintIcon(applicationContext, newConv, R.color.white);
			} else {
				refreshItem.setIcon(R.drawable.refresh);
				MenuIconUtils.tintIcon(applicationContext, refreshItem, R.color.grey600);

				newConv.setIcon(R.drawable.pencil_outline);
				MenuIconUtils.tintIcon(applicationContext, newConv, R.color.grey600);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.forum_conversation_box, null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_new_conversation:
				// Without a signed-in account the sign-in screen opens instead. A signed-in user
				// gets the new-conversation screen, started with request code 8 so that
				// onActivityResult can reload the list.
				if (!account.isSignedIn()) {
					Intent intent = new Intent(applicationContext, ForumSignInActivity.class);
					intent.putExtra("ARG_MODULE_ID", moduleId);
					applicationContext.startActivity(intent);
				} else {
					Intent intent = new Intent(applicationContext, ForumNewConversationActivity.class);
					intent.putExtra("ARG_MODULE_ID", moduleId);
					getActivity().startActivityForResult(intent, 8);
				}
				break;
			case R.id.menu_refresh:
				// Refresh is ignored while a load is still running, so it does not start a second
				// concurrent load over the same page and adapter.
				if (loadTask == null || loadTask.getStatus() == TaskStatus.FINISHED) {
					// refresh
					if (adapter != null) {
						adapter.clear();
						adapter.notifyDataSetChanged();
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.GONE);
					}

					page = -1;
					hasMore = true;

					loadTask = new LoadConversationsTask();
					loadTask.execute();
				}

				break;
		}

		// Items handled above are still passed to the superclass, and its result is what gets
		// returned.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// enable the refresh button
		MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
		refreshItem.setEnabled(true);

		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();

		this.setMenuVisibility(true);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	public final void openConversation(int position) {
		// position 0 is the header view
		ForumConversation conversation = adapter.getItem(position - 1);

		// Keep the selected conversation in the session
		applicationContext.session.currentConversation = conversation;

		// Notify the host activity
		listener.onConversationSelected(moduleId, conversation.id);
	}

	/**
	 * Binds each row by position from its own reference to the list it was given. Rows use the
	 * themed layout passed as layoutResId, not textViewResourceId.
	 */
	public class ConversationAdapter extends ArrayAdapter<ForumConversation> {
		public ApplicationContext applicationContext;
		public List<ForumConversation> conversations;
		public int layoutResId;
		public LayoutInflater inflater;

		public ConversationAdapter(Context context,
								   int textViewResourceId, List<ForumConversation> conversations, int layoutResId) {
			super(context, textViewResourceId, conversations);

			this.applicationContext = (ApplicationContext) context.getApplicationContext();
			this.conversations = conversations;
			this.layoutResId = layoutResId;
			inflater = (LayoutInflater) applicationContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				ViewHolder holder;

				// re-use views
				if (convertView == null) {
					convertView = inflater.inflate(layoutResId, null, false);

					holder = new ViewHolder();
					holder.authorView = convertView
						.findViewById(R.id.conversationauthor);
					holder.timeView = convertView
						.findViewById(R.id.conversationtime);
					holder.titleView = convertView
						.findViewById(R.id.conversationtitle);
					holder.contentView = convertView
						.findViewById(R.id.shortcontent);
					holder.avatarView = convertView.findViewById(R.id.usericon);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// set conversation data to views
				ForumConversation conversation = conversations.get(position);

				String iconUrl = null;
				String userName = null;
				// The author's name and avatar come from the participants entry keyed by authorId.
				// The username arrives as bytes and is decoded with the platform default charset.
				// When no name is found, the author id is shown.
				if (conversation.participants != null) {
					if (conversation.participants.containsKey(conversation.authorId)) {
						HashMap<String, Object> map = (HashMap<String, Object>) conversation.participants.get(conversation.authorId);
						if (map.containsKey("icon_url")) {
							iconUrl = (String) map.get("icon_url");
						}
						if (map.containsKey("username")) {
							userName = new String((byte[]) map.get("username"));
						}
					}
				}

				// Fresco loads the avatar and reuses the row's old controller; rows without an
				// icon URL get the theme's default avatar.
				if (iconUrl != null && iconUrl.length() > 0) {
					// Sets the icon image
					Uri uri = Uri.parse(iconUrl);
					DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri)
						.setAutoPlayAnimations(true)
						.setOldController(holder.avatarView.getController())
						.build();
					holder.avatarView.setController(controller);
				} else {
					if (applicationContext.themeManager.isDarkTheme()) {
						holder.avatarView.setImageResource(R.drawable.default_avatar_dark);
					} else {
						holder.avatarView.setImageResource(R.drawable.default_avatar_light);
					}
				}

				if (userName == null) {
					userName = conversation.authorId;
				}
				holder.authorView.setText(userName);
				if (conversation.date != null) {
					holder.timeView.setVisibility(View.VISIBLE);
					// Dates that fall on today show only a time, and older ones show a date, both
					// in the device's time zone. A missing date leaves the time view visible but
					// blank.
					if (DateFormatUtils.isSameDay(conversation.date, new Date())) {
						holder.timeView.setText(DateFormatUtils.formatTime(applicationContext, conversation.date,
							TimeZone.getDefault()));
					} else {
						holder.timeView.setText(DateFormatUtils.formatDate(applicationContext, conversation.date,
							TimeZone.getDefault()));
					}
				} else {
					holder.timeView.setVisibility(View.VISIBLE);
					holder.timeView.setText("");
				}

				if (applicationContext.themeManager.isDarkTheme()) {
					holder.titleView.setTextColor(applicationContext.getResources()
						.getColor(R.color.theme_dark_title));
					holder.timeView.setTextColor(applicationContext.getResources()
						.getColor(R.color.theme_dark_footer));
					holder.authorView.setTextColor(applicationContext.getResources()
						.getColor(R.color.theme_dark_footer));
					holder.contentView.setTextColor(applicationContext.getResources()
						.getColor(R.color.theme_dark_footer));
				} else {
					holder.titleView.setTextColor(applicationContext.getResources()
						.getColor(R.color.theme_light_title));
					holder.timeView.setTextColor(applicationContext.getResources()
						.getColor(R.color.theme_light_footer));
					holder.authorView.setTextColor(applicationContext.getResources()
						.getColor(R.color.theme_light_footer));
					holder.contentView.setTextColor(applicationContext.getResources()
						.getColor(R.color.theme_light_footer));
				}

				// display and set subject
				if (conversation.title != null && conversation.title.length() > 0) {
					holder.titleView.setVisibility(View.VISIBLE);
					holder.titleView.setText(conversation.title);
				} else {
					holder.titleView.setVisibility(View.GONE);
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}

			return convertView;
		}
	}

	/**
	 * Hides the progress bar when its fade-out finishes, so the bar stays hidden once the
	 * animation is over.
	 */
	public class FadeOutListener implements Animation.AnimationListener {
		public ProgressBar progressBar;

		public FadeOutListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	public final void fadeOutLoadingBar() {
		try {
			// Skipped when the fragment has no view, as when a load completes after the view was
			// destroyed.
			if (getView() != null) {
				ProgressBar progressBar = getView().findViewById(R.id.progress);
				Animation fadeOutAnimation = AnimationUtils.loadAnimation(
					getActivity(), R.anim.fade_out_fast);
				fadeOutAnimation.setAnimationListener(new FadeOutListener(progressBar));
				progressBar.startAnimation(fadeOutAnimation);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	public final void showLoadingBar() {
		try {
			// Unlike fadeOutLoadingBar, this does not check for a view; when there is none, the
			// exception is only logged.
			ProgressBar progressBar = getView().findViewById(R.id.progress);
			progressBar.setVisibility(View.VISIBLE);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
