/*
 * Gives each subclass's fragment a frame built in code and passes it the intent's extras as its
 * arguments. Subclasses only supply the fragment.
 */
package com.appyet.activity.forum;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.table.tennis.news.app.R;

/** A forum screen that is one fragment, which gets the intent's extras as its arguments. */
public abstract class ForumHostActivity extends AppCompatActivity {
    public Fragment fragment;

    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        // The frame takes the content_frame id so the transaction below can find it.
        frame.setId(R.id.content_frame);
        setContentView(frame);
        // This runs on every onCreate, after recreation too, so a new fragment replaces any
        // restored one. The field stays public so subclasses can forward results to it.
        fragment = createFragment();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }
}
