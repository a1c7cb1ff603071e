/*
 * Hosts the forum statistics fragment, which gets this activity's intent extras as its arguments.
 */
package com.appyet.activity.forum;

import androidx.fragment.app.Fragment;

import app.forum.browse.ForumStatisticsFragment;

public class ForumStatisticsActivity extends ForumHostActivity {
    @Override
    protected Fragment createFragment() {
        return new ForumStatisticsFragment();
    }
}
