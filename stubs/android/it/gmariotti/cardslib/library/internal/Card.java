// Stand-in for the card library's Card (it.gmariotti.cardslib), which no registry serves: a card
// that knows its context and builds its own view for CardViewNative.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class Card {
    protected Context mContext;

    public Card(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /** The card's content, added to the CardViewNative that shows it. */
    public View createView(ViewGroup parent) {
        return new View(mContext);
    }
}
