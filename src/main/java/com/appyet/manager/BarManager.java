package com.appyet.manager;

import android.view.View;

/** Hides and shows the main screen's bottom bar. */
public class BarManager {
    public View bar;

    public void hide() {
        if (bar != null) {
            bar.setVisibility(View.GONE);
        }
    }

    public void show() {
        if (bar != null) {
            bar.setVisibility(View.VISIBLE);
        }
    }
}
