/*
 * Keeps one ForumAccount per module, built on the first request from the module's url and the
 * forum and forum_sync tables, and shares that object with every later caller. Each server call
 * opens a fresh ForumApi for the module's url. syncForums and getTopics turn the answers into
 * ForumTopic entries and rewrite the stored rows, while loadConfig, loadUser and signIn fill the
 * account, and the conversation and statistics calls return ApiResults. One session and form key
 * are held for the whole manager, not per module: openSession takes them from the preferences when
 * none is held, signIn replaces and saves them, and clearSession drops them. Every method that
 * reaches the server throws on a server or cast failure, except signOut, which returns false.
 */
package app.core.data.forum;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.appyet.context.ApplicationContext;

import app.core.api.ForumApi;
import app.core.api.ForumApi.ApiResult;
import app.data.forum.ForumTopic;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The forum modules' accounts, synced forum trees (cached in the app's store) and the server
 * session. Calls that reach the server run on a background thread.
 */
public class ForumManager {
    private final ApplicationContext appContext;
    /**
     * Accounts by module id, read and filled only inside the synchronized getForumAccount, and
     * kept for the manager's lifetime.
     */
    private final Map<Long, ForumAccount> accounts = new HashMap<Long, ForumAccount>();
    /**
     * The session shared by all modules; null while none has been restored or signed in.
     */
    private String session;
    /**
     * Set and cleared together with the session, and read only when signIn saves it to the
     * preferences.
     */
    private String formKey;

    public ForumManager(ApplicationContext appContext) {
        this.appContext = appContext;
    }

    /**
     * Each call asks the database helper for the writable database again instead of keeping one.
     */
    private SQLiteDatabase db() {
        return appContext.database.getWritableDatabase();
    }

    /**
     * Builds a new client on each call; getForumAccount may create and load the account first.
     */
    private ForumApi api(long moduleId) throws Exception {
        return new ForumApi(getForumAccount(moduleId).url);
    }

    /**
     * Synchronized so two threads asking for the same module get one account. The first request
     * reads the store, and later ones return the cached object without reading it again.
     */
    public synchronized ForumAccount getForumAccount(long moduleId) {
        ForumAccount account = accounts.get(moduleId);
        if (account == null) {
            account = new ForumAccount(moduleId, appContext.moduleManager.getModule(moduleId).getUrl());
            List<ForumTopic> forums = new ArrayList<ForumTopic>();
            // The module id is bound as text; hidden and pinned are stored as 1 or 0.
            Cursor c = db().rawQuery("SELECT id, parent_id, title, url, hidden, pinned FROM forum WHERE module_id = ?", new String[]{"" + moduleId});
            while (c.moveToNext()) {
                forums.add(forum(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getInt(4) == 1, c.getInt(5) == 1));
            }
            c.close();
            // With no stored rows the tree is null, not an empty list, which getForum treats as
            // never synced.
            account.topics = forums.isEmpty() ? null : forums;
            // Only a row with a last_sync value sets lastSync; otherwise lastSync stays null.
            c = db().rawQuery("SELECT last_sync FROM forum_sync WHERE module_id = ? AND last_sync IS NOT NULL", new String[]{"" + moduleId});
            if (c.moveToFirst()) {
                // last_sync holds milliseconds since the epoch, as updateSyncDate writes it.
                account.lastSync = new Date(c.getLong(0));
            }
            c.close();
            accounts.put(moduleId, account);
        }
        return account;
    }

    private static ForumTopic forum(String id, String parentId, String title, String url, boolean hidden, boolean pinned) {
        ForumTopic forum = new ForumTopic();
        forum.id = id;
        forum.parentId = parentId;
        forum.title = title;
        forum.url = url;
        forum.hidden = hidden;
        forum.pinned = pinned;
        return forum;
    }

    /**
     * Linear search of the cached tree; null when the id is absent or the tree was never synced.
     */
    public ForumTopic getForum(long moduleId, String forumId) {
        List<ForumTopic> forums = getForumAccount(moduleId).topics;
        if (forums != null) {
            for (ForumTopic forum : forums) {
                if (forum.id.equals(forumId)) {
                    return forum;
                }
            }
        }
        return null;
    }

    /** Fetches the forum tree (and the server's config, when not yet known) and stores it. */
    @SuppressWarnings("unchecked")
    public void syncForums(long moduleId) throws Exception {
        ForumAccount account = getForumAccount(moduleId);
        // Config is fetched only while the account has none, so later syncs keep the config they
        // already have.
        if (account.config == null) {
            loadConfig(moduleId);
        }
        List<ForumTopic> forums = new ArrayList<ForumTopic>();
        // The whole tree is fetched and converted before the store is touched, so a failed call or
        // cast leaves the stored rows as they were.
        for (Object o : (Object[]) api(moduleId).call("get_forum")) {
            Map<String, Object> m = (Map<String, Object>) o;
            forums.add(forum((String) m.get("forum_id"), (String) m.get("parent_id"), (String) m.get("forum_name"),
                    (String) m.get("url"), Boolean.TRUE.equals(m.get("hidden")), Boolean.TRUE.equals(m.get("pinned"))));
        }
        SQLiteDatabase db = db();
        // The delete and the inserts share one transaction: if any step throws, endTransaction
        // rolls back without setTransactionSuccessful, and the old tree stays stored.
        db.beginTransaction();
        try {
            db.delete("forum", "module_id = ?", new String[]{"" + moduleId});
            for (ForumTopic forum : forums) {
                ContentValues values = new ContentValues();
                values.put("module_id", moduleId);
                values.put("id", forum.id);
                values.put("parent_id", forum.parentId);
                values.put("title", forum.title);
                values.put("url", forum.url);
                values.put("hidden", forum.hidden ? 1 : 0);
                values.put("pinned", forum.pinned ? 1 : 0);
                db.insert("forum", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // The in-memory tree is replaced only after the transaction has ended, so the cache never
        // shows a tree the store rolled back.
        account.topics = forums;
    }

    /** The topics of one forum, fetched from the server and stored. */
    @SuppressWarnings("unchecked")
    public List<ForumTopic> getTopics(long moduleId, String forumId) throws Exception {
        List<ForumTopic> topics = new ArrayList<ForumTopic>();
        // The old rows for this forum are removed first; each fetched topic is then stored and
        // added to the returned list in server order.
        db().delete("forum_topic", "module_id = ? AND forum_id = ?", new String[]{"" + moduleId, forumId});
        for (Object o : (Object[]) api(moduleId).call("get_topic", forumId)) {
            Map<String, Object> m = (Map<String, Object>) o;
            // Topics reuse ForumTopic, with the forum id as parentId and no url, hidden or pinned
            // values.
            ForumTopic topic = forum((String) m.get("topic_id"), forumId, (String) m.get("topic_title"), null, false, false);
            ContentValues values = new ContentValues();
            values.put("module_id", moduleId);
            values.put("forum_id", forumId);
            values.put("id", topic.id);
            values.put("title", topic.title);
            db().insert("forum_topic", null, values);
            topics.add(topic);
        }
        return topics;
    }

    public void clearForums(long moduleId) {
        db().delete("forum", "module_id = ?", new String[]{"" + moduleId});
    }

    public void clearTopics(long moduleId) {
        db().delete("forum_topic", "module_id = ?", new String[]{"" + moduleId});
    }

    /**
     * Counts matching table names in sqlite_master; the result is true only when both
     * previous_forum and previous_forum_topic exist, so either one alone gives false.
     */
    public boolean hasPreviousTables() {
        Cursor c = db().rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name IN (?, ?)", new String[]{"previous_forum", "previous_forum_topic"});
        c.moveToFirst();
        boolean exists = c.getInt(0) == 2;
        c.close();
        return exists;
    }

    /**
     * Runs the two given statements in order, each on its own with no shared transaction.
     */
    public void createPreviousTables(String sqlCreatePreviousCategories, String sqlCreatePreviousTopics) {
        db().execSQL(sqlCreatePreviousCategories);
        db().execSQL(sqlCreatePreviousTopics);
    }

    /**
     * Copies last_sync into previous_sync on the module's row; a module with no row is left
     * unchanged.
     */
    public void backupSyncDate(long moduleId) {
        db().execSQL("UPDATE forum_sync SET previous_sync = last_sync WHERE module_id = ?", new Object[]{moduleId});
    }

    public void updateSyncDate(long moduleId) {
        ForumAccount account = getForumAccount(moduleId);
        // The account and the store are given the same instant.
        account.lastSync = new Date();
        // Adds an empty row when the module has none, so the update that follows has a row to set.
        db().execSQL("INSERT OR IGNORE INTO forum_sync (module_id) VALUES (?)", new Object[]{moduleId});
        db().execSQL("UPDATE forum_sync SET last_sync = ? WHERE module_id = ?", new Object[]{account.lastSync.getTime(), moduleId});
    }

    @SuppressWarnings("unchecked")
    public void loadConfig(long moduleId) throws Exception {
        // A successful call replaces any earlier config; an answer that is not a struct throws at
        // the cast.
        getForumAccount(moduleId).config = (Map<String, Object>) api(moduleId).call("get_config");
    }

    /**
     * Reports the shared session, not any one account's.
     */
    public boolean hasSession() {
        return session != null;
    }

    /**
     * Sets both values as given, nulls included; nothing is written to the preferences here.
     */
    public void restoreSession(String session, String formKey) {
        this.session = session;
        this.formKey = formKey;
    }

    /**
     * Only the in-memory values are dropped; the saved preferences and each account's session
     * field are left as they are.
     */
    public void clearSession() {
        session = null;
        formKey = null;
    }

    /** Uses the saved session, or a guest session ("") when there is none. */
    public void openSession(long moduleId) {
        ForumAccount account = getForumAccount(moduleId);
        // The preferences are read only while no session is held, so a session already held, even
        // one taken for another module, is reused here.
        if (session == null) {
            restoreSession(appContext.preferences.getForumSession(account), appContext.preferences.getForumFormKey(account));
        }
        // After this the account's session is never null.
        account.session = session != null ? session : "";
    }

    /** Loads the user of the current session; without a session, or with one the server no longer knows, there is none. */
    public void loadUser(long moduleId) throws Exception {
        ForumAccount account = getForumAccount(moduleId);
        // Cleared first, so a rejected lookup or a thrown exception leaves no stale user.
        account.user = null;
        if (session != null) {
            ApiResult<Map<String, Object>> result = api(moduleId).result("get_user_info", session);
            if (result.success) {
                ForumUser user = new ForumUser();
                user.userId = (String) result.data.get("user_id");
                // The server sends the name as bytes, which are decoded here with the platform's
                // default charset.
                user.userName = new String((byte[]) result.data.get("username"));
                user.avatarUrl = (String) result.data.get("icon_url");
                account.user = user;
                account.session = session;
            }
        }
    }

    /** Signs in and keeps the session and form key, in memory and in the preferences. */
    public ApiResult<Map<String, Object>> signIn(long moduleId, String userName, String password) throws Exception {
        ForumAccount account = getForumAccount(moduleId);
        // The name and password are sent as byte arrays in the platform's default charset.
        ApiResult<Map<String, Object>> result = api(moduleId).result("login", userName.getBytes(), password.getBytes());
        if (result.success) {
            // Only a successful login changes state; after a failed one the held session stays as
            // it was.
            restoreSession((String) result.data.get("session"), (String) result.data.get("form_key"));
            account.session = session;
            appContext.preferences.setForumSession(account, session);
            appContext.preferences.setForumFormKey(account, formKey);
        }
        return result;
    }

    public boolean signOut(long moduleId) {
        try {
            // The account's session is cleared before the call, even when there is no shared
            // session or the call fails; the shared session and the preferences are not touched.
            getForumAccount(moduleId).session = null;
            // Returns false with no shared session, when the server rejects the logout, or when
            // any exception is thrown.
            return session != null && api(moduleId).result("logout_user", session).success;
        } catch (Exception ex) {
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    public ApiResult<ConversationPage> getConversations(long moduleId, int page, int pageSize) throws Exception {
        // Pages count from 0 and the range is inclusive: page 2 with pageSize 20 asks for items 40
        // to 59.
        ApiResult<Map<String, Object>> result = api(moduleId).result("get_conversations", session == null ? "" : session, page * pageSize, (page + 1) * pageSize - 1);
        if (!result.success) {
            return new ApiResult<ConversationPage>(false, result.message, null);
        }
        ConversationPage data = new ConversationPage();
        data.conversations = new ArrayList<ForumConversation>();
        // A successful answer must carry a "list" array, or this loop throws.
        for (Object o : (Object[]) result.data.get("list")) {
            Map<String, Object> m = (Map<String, Object>) o;
            ForumConversation conversation = new ForumConversation();
            conversation.id = (String) m.get("conv_id");
            conversation.title = (String) m.get("conv_title");
            conversation.authorId = (String) m.get("author_id");
            // The cast holds only when last_update arrives as an XML-RPC dateTime, which the
            // client library decodes to a Date.
            conversation.date = (Date) m.get("last_update");
            // The participant structs are copied into a new HashMap; a missing participants struct
            // makes this throw.
            conversation.participants = new HashMap<String, Object>((Map<String, Object>) m.get("participants"));
            data.conversations.add(conversation);
        }
        return new ApiResult<ConversationPage>(true, null, data);
    }

    public ApiResult<ForumStatistics> getStatistics(long moduleId) throws Exception {
        // Passes the account's session, which stays null until openSession, signIn or loadUser
        // sets it and becomes null again after signOut.
        ApiResult<Map<String, Object>> result = api(moduleId).result("get_board_stat", getForumAccount(moduleId).session);
        if (!result.success) {
            return new ApiResult<ForumStatistics>(false, result.message, null);
        }
        ForumStatistics stats = new ForumStatistics();
        // Each count is cast to Integer; a missing key leaves its field null, and a value of any
        // other type throws.
        stats.totalThreads = (Integer) result.data.get("total_threads");
        stats.totalPosts = (Integer) result.data.get("total_posts");
        stats.totalMembers = (Integer) result.data.get("total_members");
        stats.activeMembers = (Integer) result.data.get("active_members");
        stats.totalOnline = (Integer) result.data.get("total_online");
        stats.guestOnline = (Integer) result.data.get("guest_online");
        return new ApiResult<ForumStatistics>(true, null, stats);
    }
}
