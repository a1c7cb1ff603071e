/*
 * Creates a RecyclerView with a vertical list layout as the page's whole view and fills it from
 * the subclass's createAdapter. As each row view attaches, it gets click and long-click listeners
 * that look up the row's current adapter position and pass it to onRowClick or onRowLongClick,
 * both of which do nothing by default. appContext is set before createAdapter runs, so subclasses
 * can use it there.
 */
package app.core.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;

/** A page of MainActivity that is one list; a tap and a long press on a row reach the page. */
public abstract class ListPage extends Fragment {
    public ApplicationContext appContext;
    public RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        appContext = (ApplicationContext) getActivity().getApplicationContext();
        recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(final View view) {
                // The position is read at click time, not when the listener is set, so a recycled
                // view reports the row it shows now.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A negative position means the view has no adapter position, as while it
                        // is being removed; such taps are dropped, so subclasses see only valid
                        // indexes.
                        if (recyclerView.getChildAdapterPosition(v) >= 0) {
                            onRowClick(recyclerView.getChildAdapterPosition(v));
                        }
                    }
                });
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // For such rows the result is false, leaving the long press unconsumed.
                        return recyclerView.getChildAdapterPosition(v) >= 0 && onRowLongClick(recyclerView.getChildAdapterPosition(v));
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
        recyclerView.setAdapter(createAdapter());
        return recyclerView;
    }

    protected abstract RecyclerView.Adapter<?> createAdapter();

    protected void onRowClick(int position) {
    }

    protected boolean onRowLongClick(int position) {
        return false;
    }
}
