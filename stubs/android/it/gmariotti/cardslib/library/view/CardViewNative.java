// Stand-in for the card library's CardViewNative (it.gmariotti.cardslib): shows one card's view,
// and shows a new card in its place on replaceCard.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import it.gmariotti.cardslib.library.internal.Card;

public class CardViewNative extends FrameLayout {
    protected Card mCard;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Card getCard() {
        return mCard;
    }

    public void setCard(Card card) {
        mCard = card;
        removeAllViews();
        addView(card.createView(this));
    }

    public void replaceCard(Card card) {
        setCard(card);
    }
}
