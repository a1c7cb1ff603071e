/*
 * Hosts the forum browse screen. It inflates a root frame and reads the module id from its
 * arguments. Once its activity exists, it places a ForumBrowseFragment in that frame through the
 * child fragment manager and passes the same module id on. On each resume it registers a
 * ForumFragmentAttacher for itself with the MainActivity.
 */
package app.forum.browse;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentTransaction;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.table.tennis.news.app.R;

import app.core.attach.ForumFragmentAttacher;
import app.core.util.ErrorLogger;

public class ForumBrowseHostFragment extends Fragment {
	public ApplicationContext applicationContext;
	public long moduleId;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
			// The child transaction is posted instead of run inside this callback. The fragment
			// can be detached before the post runs, which is why isAdded is checked first.
			// moduleId is already set by then because onCreateView runs before onActivityCreated.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// make sure fragment is still added
					if (!isAdded()) {
						return;
					}

					// The tag lookup stops a second browse fragment from being added when the
					// host's activity is created again while the child is still present.
					if (getChildFragmentManager().findFragmentByTag("ForumBrowseFragment") == null) {
						// Create a new Fragment to be placed in the root frame

						Fragment newFragment = new ForumBrowseFragment();

						Bundle args = new Bundle();
						args.putLong("ModuleId", moduleId);
						newFragment.setArguments(args);
                        newFragment.setRetainInstance(true);

						FragmentTransaction ft = getChildFragmentManager().beginTransaction();
						// Put the fragment into the root frame
						ft.replace(R.id.forum_browse_root_frame, newFragment, "ForumBrowseFragment");
						// fragment open transition
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
						ft.commit();
					}
				}
			}, 0);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.applicationContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		moduleId = this.getArguments().getLong("ModuleId");
		return inflater.inflate(R.layout.forum_browse_root, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			this.setMenuVisibility(true);

			// Register this fragment with the main activity
			MainActivity activity = (MainActivity) getActivity();
			activity.setFragmentAttacher(new ForumFragmentAttacher(activity, this));
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
