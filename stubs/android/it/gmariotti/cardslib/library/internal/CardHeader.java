// Stand-in for the card library's CardHeader (it.gmariotti.cardslib): a title and an inner layout
// that subclasses bind in setupInnerViewElements.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CardHeader {
    protected Context mContext;
    protected int mInnerLayout;
    protected String mTitle;

    public CardHeader(Context context, int innerLayout) {
        mContext = context;
        mInnerLayout = innerLayout;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setupInnerViewElements(ViewGroup parent, View view) {
    }

    public View createView(ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(mInnerLayout, parent, false);
        setupInnerViewElements(parent, view);
        return view;
    }
}
