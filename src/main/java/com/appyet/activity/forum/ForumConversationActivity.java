package com.appyet.activity.forum;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import app.forum.browse.ForumConversationBoxFragment;

public class ForumConversationActivity extends ForumHostActivity implements ForumConversationBoxFragment.OnConversationSelectedListener {
    @Override
    protected Fragment createFragment() {
        return new ForumConversationBoxFragment();
    }

    /** The selected conversation is in appContext.session; its own screen is not part of the app. */
    @Override
    public void onConversationSelected(Long moduleId, String conversationId) {
    }

    /** A new conversation (request 8) was started by the fragment through this activity. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 8) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
