// Stand-in for the card library's CardWithList (it.gmariotti.cardslib): a card of a header and a
// list of rows; subclasses give the header, the rows, the row layout and how a row is bound, and
// a tap on a row reaches that row's OnItemClickListener.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

public abstract class CardWithList extends Card {
    public interface ListObject {
        OnItemClickListener getOnItemClickListener();
    }

    public interface OnItemClickListener {
        void onItemClick(LinearListView parent, View view, int position, ListObject object);
    }

    public static class DefaultListObject implements ListObject {
        protected Card mParentCard;
        protected OnItemClickListener mOnItemClickListener;

        public DefaultListObject(Card parentCard) {
            mParentCard = parentCard;
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            mOnItemClickListener = listener;
        }

        @Override
        public OnItemClickListener getOnItemClickListener() {
            return mOnItemClickListener;
        }
    }

    protected CardHeader mCardHeader;
    protected List<ListObject> mChildren;

    public CardWithList(Context context) {
        super(context);
    }

    public void init() {
        mCardHeader = initCardHeader();
        mChildren = initChildren();
        initCard();
    }

    public abstract CardHeader initCardHeader();

    public abstract void initCard();

    public abstract List<ListObject> initChildren();

    public abstract int getChildLayoutId();

    public abstract View setupChildView(int position, ListObject object, View convertView, ViewGroup parent);

    @Override
    public View createView(ViewGroup parent) {
        final LinearListView list = new LinearListView(mContext);
        if (mCardHeader != null) {
            list.addView(mCardHeader.createView(list));
        }
        for (int i = 0; i < mChildren.size(); i++) {
            final int position = i;
            final ListObject object = mChildren.get(i);
            View row = setupChildView(i, object, LayoutInflater.from(mContext).inflate(getChildLayoutId(), list, false), list);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (object.getOnItemClickListener() != null) {
                        object.getOnItemClickListener().onItemClick(list, view, position, object);
                    }
                }
            });
            list.addView(row);
        }
        return list;
    }
}
