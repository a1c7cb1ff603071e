package com.appyet.activity.forum;

import androidx.appcompat.app.AppCompatActivity;

/** A launch target whose screen is not part of the app. */
public class ForumSearchActivity extends AppCompatActivity {
}
