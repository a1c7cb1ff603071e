/*
 * Shows a forum module's account screen as two cards. The account card's rows depend on whether
 * the user is signed in and which features are enabled, and the forum card holds people and
 * statistics rows. onCreate keeps the application context. onActivityCreated reads the module id
 * and the session's ForumAccount, hides both cards, and starts LoadAccountTask, which fills in
 * missing config and user data, rebuilds both cards, and shows the progress bar around the work.
 * Row clicks start the matching forum activity with the module id, and sign-out clears the stored
 * session before reloading the module. The options menu offers refresh, which reuses
 * LoadAccountTask, and a search view that opens the forum search activity.
 */
package app.forum.browse;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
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

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumConversationActivity;
import com.appyet.activity.forum.ForumMessageActivity;
import com.appyet.activity.forum.ForumPeopleActivity;
import com.appyet.activity.forum.ForumProfileActivity;
import com.appyet.activity.forum.ForumSearchActivity;
import com.appyet.activity.forum.ForumSettingsActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.activity.forum.ForumSignUpActivity;
import com.appyet.activity.forum.ForumStatisticsActivity;
import com.appyet.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.table.tennis.news.app.R;

import app.core.common.BackgroundTask;
import app.core.common.MenuIconUtils;
import app.core.data.forum.ForumAccount;
import app.core.util.ColorUtils;
import app.core.util.ErrorLogger;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.prototypes.LinearListView;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own SearchView listener; setupSearchView registers it for query and close
 * events.
 */
public class ForumAccountFragment extends Fragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {

    /**
     * Finishes a fade-out by setting the progress bar to GONE. A view animation does not change
     * the view's visibility, so without this the bar would draw again once the fade completes.
     */
    public class HideProgressListener implements Animation.AnimationListener {
        public ProgressBar progressBar = null;

        public HideProgressListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(android.view.View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Card for forum-wide entries. initChildren builds its rows from the fragment's session flags,
     * and setupChildView binds each row into the themed layout.
     */
    public class ForumListCard extends CardWithList {
        /**
         * Rebuilt on each initChildren call and holds only ForumListItem objects.
         */
        public List<CardWithList.ListObject> items;

        public ForumListCard(Context context) {
            super(context);
        }

        @Override
        public void initCard() {
        }

        @Override
        public int getChildLayoutId() {
            // The row layout follows the current theme, and setupChildView binds the views inside it.
            if (appContext.themeManager.isDarkTheme()) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        @Override
        public CardHeader initCardHeader() {
            // The forum header is given only a title, so setupInnerViewElements finds no avatar
            // URL and hides the image.
            ForumAccountFragment.ForumListCard.ForumHeaderCard header = new ForumAccountFragment.ForumListCard.ForumHeaderCard(getContext());
            header.setTitle(getString(R.string.forum));
            return header;
        }

        @Override
        public List<CardWithList.ListObject> initChildren() {
            // Each row is added only when the session reports the feature as enabled, so with both
            // flags off the card shows a header and no rows. The action string is the value the
            // click handler matches on.
            items = new ArrayList<CardWithList.ListObject>();
            if (getSessionData(ForumAccountFragment.this).isPeopleEnabled()) {
                ForumAccountFragment.ForumListCard.ForumListItem item = new ForumAccountFragment.ForumListCard.ForumListItem(this);
                item.title = getString(R.string.people);
                item.action = "PEOPLE";
                item.iconRes = R.drawable.account_outline;
                items.add(item);
            }
            if (getSessionData(ForumAccountFragment.this).isStatisticsEnabled()) {
                ForumAccountFragment.ForumListCard.ForumListItem item = new ForumAccountFragment.ForumListCard.ForumListItem(this);
                item.title = getString(R.string.statistics);
                item.action = "STATISTICS";
                item.iconRes = R.drawable.label_variant_outline;
                items.add(item);
            }
            return items;
        }

        @Override
        public View setupChildView(int position, CardWithList.ListObject object, View convertView, ViewGroup parent) {
            TextView row_label = convertView.findViewById(R.id.row_label);
            TextView row_value = convertView.findViewById(R.id.row_value);
            ImageView icon = convertView.findViewById(R.id.icon);

            // The cast holds because initChildren adds only ForumListItem objects to this card.
            ForumAccountFragment.ForumListCard.ForumListItem item = (ForumAccountFragment.ForumListCard.ForumListItem) object;
            row_label.setText(item.title);
            row_value.setText(item.summary);
            icon.setImageResource(item.iconRes);

            // Tints the icon with the value text colour, which comes from the themed row layout,
            // so one drawable serves both themes.
            icon.setColorFilter(row_value.getCurrentTextColor());
            return convertView;
        }

        public class ForumHeaderCard extends CardHeader {
            public String avatarUrl;

            public ForumHeaderCard(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void setupInnerViewElements(ViewGroup parent, View view) {
                // Returns early on a null view, leaving the header unbound.
                if (view == null) {
                    return;
                }

                SimpleDraweeView avatarImage = view.findViewById(R.id.card_header_ico);
                if (avatarImage != null) {
                    // An empty or null URL hides the avatar instead of loading a placeholder.
                    if (TextUtils.isEmpty(avatarUrl)) {
                        avatarImage.setVisibility(View.GONE);
                    } else {
                        // Failures from Uri parsing or controller setup are logged, so the title
                        // below is still bound.
                        try {
                            // Passing the current controller lets Fresco reuse it when the header
                            // is rebound. Animated images are not auto-played.
                            avatarImage.setController(Fresco.newDraweeControllerBuilder()
                                    .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build())
                                    .setAutoPlayAnimations(false)
                                    .setOldController(avatarImage.getController())
                                    .build());
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                        }
                    }
                }

                TextView title = view.findViewById(R.id.card_header_title);
                if (title != null) {
                    // header title as set through setTitle()
                    title.setText(mTitle);
                    if (appContext.themeManager.isDarkTheme()) {
                        title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                    } else {
                        title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }
        }

        /**
         * A forum row whose action string picks the activity to open on click. The constructor
         * attaches the handler, so each row is clickable as soon as it exists.
         */
        public class ForumListItem extends CardWithList.DefaultListObject {
            public String title;
            public String summary;
            public int iconRes;
            public String action;

            public ForumListItem(Card card) {
                super(card);
                bindClickHandler();
            }

            /**
             * Final because the constructor calls it, so no override can run before a subclass is
             * initialised.
             */
            public final void bindClickHandler() {
                setOnItemClickListener(new CardWithList.OnItemClickListener() {
                    @Override
                    public void onItemClick(LinearListView parent, View view, int position, CardWithList.ListObject object) {
                        ForumAccountFragment.ForumListCard.ForumListItem item = (ForumAccountFragment.ForumListCard.ForumListItem) object;
                        // Both targets receive only the module id, and an unmatched action does
                        // nothing.
                        if (item.action.equals("STATISTICS")) {
                            Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.action.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    /**
     * Card for the user's own account. Its header and rows switch between a signed-out set and a
     * signed-in set, read from the session each time the card is built.
     */
    public class AccountListCard extends CardWithList {
        public List<CardWithList.ListObject> items;

        public AccountListCard(Context context) {
            super(context);
        }

        @Override
        public void initCard() {
        }

        @Override
        public int getChildLayoutId() {
            // Uses the same theme-dependent row layouts as the forum card.
            if (appContext.themeManager.isDarkTheme()) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        @Override
        public CardHeader initCardHeader() {
            AccountHeaderCard header = new AccountHeaderCard(getContext());
            // A signed-in user with a non-empty user name gets that name as the title and their
            // avatar URL. Otherwise the header gets the generic account title and no URL, and
            // AccountHeaderCard then shows the default avatar.
            if (getSessionData(ForumAccountFragment.this).isSignedIn() && !TextUtils.isEmpty(getSessionData(ForumAccountFragment.this).user.userName)) {
                header.setTitle(getSessionData(ForumAccountFragment.this).user.userName);
                header.avatarUrl = getSessionData(ForumAccountFragment.this).user.avatarUrl;
            } else {
                header.setTitle(getString(R.string.account));
            }
            return header;
        }

        @Override
        public List<CardWithList.ListObject> initChildren() {
            // The add order is the display order. For example, a signed-out user with sign-up
            // enabled sees Sign in and Sign up. A signed-in user with messages on and
            // conversations off sees Messages, Profile and Sign out.
            items = new ArrayList<CardWithList.ListObject>();
            if (!getSessionData(ForumAccountFragment.this).isSignedIn()) {
                AccountListItem item = new AccountListItem(this);
                item.title = getString(R.string.sign_in);
                item.action = "SIGNIN";
                item.iconRes = R.drawable.account_outline;
                items.add(item);
            }

            // Sign-up needs both a signed-out session and the sign-up feature flag.
            if (!getSessionData(ForumAccountFragment.this).isSignedIn() && getSessionData(ForumAccountFragment.this).isSignUpEnabled()) {
                AccountListItem item = new AccountListItem(this);
                item.title = getString(R.string.sign_up);
                item.action = "SIGNUP";
                item.iconRes = R.drawable.account_outline;
                items.add(item);
            }

            if (getSessionData(ForumAccountFragment.this).isSignedIn() && getSessionData(ForumAccountFragment.this).isMessageEnabled()) {
                AccountListItem item = new AccountListItem(this);
                item.title = getString(R.string.messages);
                item.action = "MESSAGE";
                item.iconRes = R.drawable.message_text_outline;
                items.add(item);
            }

            if (getSessionData(ForumAccountFragment.this).isSignedIn() && getSessionData(ForumAccountFragment.this).isConversationEnabled()) {
                AccountListItem item = new AccountListItem(this);
                item.title = getString(R.string.conversations);
                item.action = "CONVERSATION";
                item.iconRes = R.drawable.message_text_outline;
                items.add(item);
            }

            // Profile and Sign out appear for every signed-in user, regardless of feature flags.
            if (getSessionData(ForumAccountFragment.this).isSignedIn()) {
                AccountListItem item = new AccountListItem(this);
                item.title = getString(R.string.profile);
                item.action = "PROFILE";
                item.iconRes = R.drawable.account_outline;
                items.add(item);
            }

            if (getSessionData(ForumAccountFragment.this).isSignedIn()) {
                AccountListItem item = new AccountListItem(this);
                item.title = getString(R.string.sign_out);
                item.action = "SIGNOUT";
                item.iconRes = R.drawable.logout_variant;
                items.add(item);
            }

            return items;
        }

        @Override
        public View setupChildView(int position, CardWithList.ListObject object, View convertView, ViewGroup parent) {
            TextView row_label = convertView.findViewById(R.id.row_label);
            TextView row_value = convertView.findViewById(R.id.row_value);
            ImageView icon = convertView.findViewById(R.id.icon);

            // The cast holds because initChildren adds only AccountListItem objects to this card.
            AccountListItem item = (AccountListItem) object;
            row_label.setText(item.title);
            row_value.setText(item.summary);
            icon.setImageResource(item.iconRes);

            icon.setColorFilter(row_value.getCurrentTextColor());
            return convertView;
        }

        /**
         * An account row whose action string picks what a click does. The handler is attached in
         * the constructor, as with ForumListItem.
         */
        public class AccountListItem extends CardWithList.DefaultListObject {
            public String title;
            public String summary;
            public int iconRes;
            public String action;

            public AccountListItem(Card card) {
                super(card);
                bindClickHandler();
            }

            /**
             * Final because the constructor calls it.
             */
            public final void bindClickHandler() {
                setOnItemClickListener(new CardWithList.OnItemClickListener() {
                    @Override
                    public void onItemClick(LinearListView parent, View view, int position, CardWithList.ListObject object) {
                        // Each branch passes the module id, and an action with no branch is
                        // ignored.
                        AccountListItem item = (AccountListItem) object;
                        if (item.action.equals("MESSAGE")) {
                            Intent intent = new Intent(appContext, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.action.equals("CONVERSATION")) {
                            Intent intent = new Intent(appContext, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.action.equals("SETTINGS")) {
                            Intent intent = new Intent(appContext, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.action.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.action.equals("PROFILE")) {
                            // Re-checks the session at click time, because the rows were fixed
                            // when the card was built. This guards the reads of user below, and
                            // the profile activity also receives the user name and id.
                            if (getSessionData(ForumAccountFragment.this).isSignedIn()) {
                                Intent intent = new Intent(appContext, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", getSessionData(ForumAccountFragment.this).user.userName);
                                intent.putExtra("ARG_USER_ID", getSessionData(ForumAccountFragment.this).user.userId);
                                appContext.startActivity(intent);
                            }
                        } else if (item.action.equals("SIGNIN")) {
                            // Started through the host activity, so the result reaches the
                            // activity's onActivityResult under request code 3, or 7 for sign-up
                            // below.
                            Intent intent = new Intent(appContext, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(intent, 3);
                        } else if (item.action.equals("SIGNUP")) {
                            Intent intent = new Intent(appContext, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(intent, 7);
                        } else if (item.action.equals("SIGNOUT")) {
                            // Sign-out asks for confirmation first; choosing No just dismisses the
                            // dialog.
                            new MaterialAlertDialogBuilder(getActivity())
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage(getString(R.string.sign_out_prompt))
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // Drops the in-memory user and writes null for the
                                            // stored session and form key before anything else.
                                            // Server sign-out then runs in SignOutTask, and the
                                            // module reload starts right after, without waiting
                                            // for that task to finish.
                                            getSessionData(ForumAccountFragment.this).user = null;
                                            appContext.preferences.setForumSession(getSessionData(ForumAccountFragment.this), null);
                                            appContext.preferences.setForumFormKey(getSessionData(ForumAccountFragment.this), null);
                                            new SignOutTask().execute();
                                            ((MainActivity) getActivity()).reloadModule(true, false, moduleId);
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), null)
                                    .show();
                        }
                    }
                });
            }
        }

        /**
         * Unlike the forum header, an empty avatar URL here shows a default avatar that matches
         * the theme instead of hiding the image.
         */
        public class AccountHeaderCard extends CardHeader {
            public String avatarUrl;

            public AccountHeaderCard(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void setupInnerViewElements(ViewGroup parent, View view) {
                if (view == null) {
                    return;
                }

                SimpleDraweeView avatarImage = view.findViewById(R.id.card_header_ico);
                if (avatarImage != null) {
                    // One try covers all three image loads, so any failure is logged and the title
                    // is still set.
                    try {
                        if (TextUtils.isEmpty(avatarUrl)) {
                            // Empty URL: the default avatar is loaded from a resource id chosen by
                            // the dark or light theme.
                            if (appContext.themeManager.isDarkTheme()) {
                                avatarImage.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build())
                                        .setAutoPlayAnimations(false)
                                        .setOldController(avatarImage.getController())
                                        .build());
                            } else {
                                avatarImage.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build())
                                        .setAutoPlayAnimations(false)
                                        .setOldController(avatarImage.getController())
                                        .build());
                            }
                        } else {
                            avatarImage.setController(Fresco.newDraweeControllerBuilder()
                                    .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build())
                                    .setAutoPlayAnimations(false)
                                    .setOldController(avatarImage.getController())
                                    .build());
                        }
                    } catch (Exception ex) {
                        ErrorLogger.log(ex);
                    }
                }

                TextView title = view.findViewById(R.id.card_header_title);
                if (title != null) {
                    // header title as set through setTitle()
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

    /**
     * Signs out of the forum for this module, then clears the manager's session whatever signOut
     * returned.
     */
    public class SignOutTask extends BackgroundTask<Void, Void, Void> {
        public boolean syncResult;

        public SignOutTask() {
        }

        @Override
        public Void doInBackground(Void... args) {
            syncResult = appContext.forumManager.signOut(moduleId);
            appContext.forumManager.clearSession();
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            try {
                // Returns when the fragment is no longer attached; nothing else follows the
                // sign-out.
                if (!isAdded()) {
                    return;
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Set in onCreate and read throughout the inner classes, so it must exist before onCreateView
     * and the tasks run.
     */
    public ApplicationContext appContext;
    /**
     * Read from the ARG_MODULE_ID argument in onActivityCreated. Each launched activity receives
     * it, as do the manager's config, user and sign-out calls.
     */
    public long moduleId;
    /**
     * The latest load. Refresh checks its status so it never starts a second load while one is
     * running.
     */
    public LoadAccountTask loadTask;
    /**
     * ForumAccount for moduleId, fetched in onActivityCreated. The cards, the menu and both tasks
     * read sign-in state and feature flags from it.
     */
    public ForumAccount sessionData;
    /**
     * Card views found in the activity layout. They stay hidden until the first load finishes.
     */
    public CardViewNative accountCard;
    public CardViewNative forumCard;
    public SearchView searchView;
    /**
     * Kept so a submitted query can collapse the search action view.
     */
    public MenuItem searchMenuItem = null;

    /**
     * Static accessors that the inner classes call with ForumAccountFragment.this; each reads the
     * field directly.
     */
    public static ForumAccount getSessionData(ForumAccountFragment fragment) {
        return fragment.sessionData;
    }

    public static CardViewNative getAccountCard(ForumAccountFragment fragment) {
        return fragment.accountCard;
    }

    public static CardViewNative getForumCard(ForumAccountFragment fragment) {
        return fragment.forumCard;
    }

    /**
     * hideProgress fades the bar out, while showProgress makes it visible at once.
     */
    public static void hideProgress(ForumAccountFragment fragment) {
        fragment.fadeOutProgress();
    }

    public static void showProgress(ForumAccountFragment fragment) {
        fragment.setProgressVisible();
    }

    @Override
    public boolean onClose() {
        // Returning false keeps SearchView's own close handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing is not handled here; returning false leaves SearchView's default behaviour in
        // place.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Opens the search activity with the module id and the raw query. Returning true tells
        // SearchView the submit is handled, so it does not send its own searchable intent.
        Intent intent = new Intent(appContext, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        appContext.startActivity(intent);

        // Collapses the expanded search field so the menu returns to its icon after submitting.
        if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
            searchMenuItem.collapseActionView();
        }

        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Bundle.getLong yields 0 when the argument is absent.
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        sessionData = appContext.forumManager.getForumAccount(moduleId);

        // Account
        accountCard = getActivity().findViewById(R.id.card_account);
        // Both cards stay hidden until LoadAccountTask.onPostExecute fills and shows them.
        accountCard.setVisibility(View.GONE);

        // Forum
        forumCard = getActivity().findViewById(R.id.card_forum);
        forumCard.setVisibility(View.GONE);

        // Started here without the status check that refresh uses.
        loadTask = new ForumAccountFragment.LoadAccountTask();
        loadTask.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        // Only request code 111 triggers a reload; other codes go to super alone.
        if (requestCode == 111) {
            loadTask = new ForumAccountFragment.LoadAccountTask();
            loadTask.execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);

        // Fetched here because onCreateView and the tasks read it, and onCreate runs before them.
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.forum_browse_option_menu, menu);

        try {
            MenuItem refreshMenuItem = menu.findItem(R.id.menu_refresh);

            searchMenuItem = menu.findItem(R.id.menu_search);
            // Search is shown when guest search is allowed or the user is signed in, and only
            // inside MainActivity. Otherwise the item is hidden and no search view is set up.
            if ((sessionData.isGuestSearchEnabled() || sessionData.isSignedIn()) && getActivity() instanceof MainActivity) {
                searchMenuItem.setVisible(true);
                searchView = (SearchView) searchMenuItem.getActionView();
                setupSearchView();

                // Icons are tinted white when the contrast colour for the action bar background is
                // white, otherwise grey600. The refresh icon is re-tinted only in this branch, so
                // when search is hidden it keeps its inflated icon.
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
            } else {
                searchMenuItem.setVisible(false);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root layout follows the current theme. It holds the progress bar that
        // setProgressVisible and fadeOutProgress look up.
        if (appContext.themeManager.isDarkTheme()) {
            return inflater.inflate(R.layout.forum_account_dark, null);
        } else {
            return inflater.inflate(R.layout.forum_account_light, null);
        }
    }

    public final void fadeOutProgress() {
        try {
            // Returns when there is no view yet or no longer, so nothing is animated.
            if (getView() == null) {
                return;
            }

            final ProgressBar progressBar = getView().findViewById(R.id.progress);
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
            // The listener sets the bar to GONE when the fade ends.
            animation.setAnimationListener(new HideProgressListener(progressBar));
            progressBar.startAnimation(animation);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_refresh) {
            // A new load starts only when there is none or the last one is FINISHED, so taps while
            // a load is running do nothing.
            if (loadTask == null || loadTask.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
                loadTask = new ForumAccountFragment.LoadAccountTask();
                loadTask.execute();
            }
        }
        // Always defers to super, so the refresh tap is not reported as consumed here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks this fragment's menu items visible again on every resume.
        setMenuVisibility(true);
    }

    public final void setProgressVisible() {
        try {
            // If the view or the bar is missing, the exception is caught and logged.
            ProgressBar progressBar = getView().findViewById(R.id.progress);
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    public final void setupSearchView() {
        try {
            // Text alignment and direction follow the locale, and the view stays collapsed to an
            // icon until the user expands it.
            searchView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            searchView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
            searchView.setIconifiedByDefault(true);
            searchView.setQueryHint(getString(R.string.search));

            SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
            if (searchManager != null) {
                // Searchable configuration comes from the host activity's component. It is skipped
                // when no SearchManager is available.
                SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
                searchView.setSearchableInfo(info);
            }

            // This fragment receives the query and close events.
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(this);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Fills in whatever the session lacks, then rebuilds both cards. doInBackground reports
     * success as a Boolean.
     */
    public class LoadAccountTask extends BackgroundTask<Void, Void, Boolean> {
        public LoadAccountTask() {
        }

        @Override
        public Boolean doInBackground(Void... urls) {
            try {
                // Config is loaded only while the session has none, so a refresh after the first
                // success skips it.
                if (getSessionData(ForumAccountFragment.this).config == null) {
                    appContext.forumManager.loadConfig(moduleId);
                }

                // User data loads only while no user is known. If the manager holds no session,
                // the session and form key saved in preferences are restored first, before
                // loadUser runs.
                if (getSessionData(ForumAccountFragment.this).user == null) {
                    if (!appContext.forumManager.hasSession()) {
                        String session = appContext.preferences.getForumSession(getSessionData(ForumAccountFragment.this));
                        String formKey = appContext.preferences.getForumFormKey(getSessionData(ForumAccountFragment.this));
                        appContext.forumManager.restoreSession(session, formKey);
                    }
                    appContext.forumManager.loadUser(moduleId);
                }
            } catch (Exception ex) {
                // Any failure in either step is logged and reported as false.
                ErrorLogger.log(ex);
                return false;
            }

            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // Returns when the fragment is detached and the card views no longer belong to it.
            // Past this check, result is never read, so the cards are rebuilt from the current
            // session even after a failed load.
            if (!isAdded()) {
                return;
            }

            // Account
            AccountListCard accountCardData = new AccountListCard(appContext);
            // init() runs the card's initCardHeader, initCard and initChildren overrides, so rows
            // and header reflect the session at this moment.
            accountCardData.init();
            // setCard is used the first time; replaceCard is used once a card is already attached
            // to the view.
            if (getAccountCard(ForumAccountFragment.this).getCard() == null) {
                getAccountCard(ForumAccountFragment.this).setCard(accountCardData);
            } else {
                getAccountCard(ForumAccountFragment.this).replaceCard(accountCardData);
            }
            getAccountCard(ForumAccountFragment.this).setVisibility(View.VISIBLE);

            // Forum
            ForumListCard forumCardData = new ForumListCard(appContext);
            // Built the same way as the account card, from the current session flags.
            forumCardData.init();
            if (getForumCard(ForumAccountFragment.this).getCard() == null) {
                getForumCard(ForumAccountFragment.this).setCard(forumCardData);
            } else {
                getForumCard(ForumAccountFragment.this).replaceCard(forumCardData);
            }
            getForumCard(ForumAccountFragment.this).setVisibility(View.VISIBLE);

            // The progress bar fades out only after both cards are visible.
            hideProgress(ForumAccountFragment.this);
        }

        @Override
        public void onPreExecute() {
            // Shows the progress bar before the load starts; onPostExecute fades it out.
            showProgress(ForumAccountFragment.this);
        }

        @Override
        public void onProgressUpdate(Void... values) {
        }
    }
}
