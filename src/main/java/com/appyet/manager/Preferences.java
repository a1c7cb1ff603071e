/*
 * Keeps per-module forum strings in the private "app" preferences file, under keys made of a
 * prefix and the account's moduleId. Two accounts with the same moduleId share their values.
 * Getters return null until a value has been saved.
 */
package com.appyet.manager;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.data.forum.ForumAccount;

/** What the app keeps between runs: a forum module's session and form key. */
public class Preferences {
    private final SharedPreferences prefs;

    public Preferences(Context context) {
        prefs = context.getSharedPreferences("app", Context.MODE_PRIVATE);
    }

    public String getForumSession(ForumAccount account) {
        return prefs.getString("forum_session_" + account.moduleId, null);
    }

    public void setForumSession(ForumAccount account, String session) {
        // apply writes to disk in the background, but the getter sees the new value at once.
        prefs.edit().putString("forum_session_" + account.moduleId, session).apply();
    }

    public String getForumFormKey(ForumAccount account) {
        return prefs.getString("forum_form_key_" + account.moduleId, null);
    }

    public void setForumFormKey(ForumAccount account, String formKey) {
        prefs.edit().putString("forum_form_key_" + account.moduleId, formKey).apply();
    }
}
