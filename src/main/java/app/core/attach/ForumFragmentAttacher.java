package app.core.attach;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.appyet.activity.MainActivity;

/** Lets the back key walk up a forum page's levels before it leaves the page. */
public class ForumFragmentAttacher {
    public final MainActivity activity;
    public final Fragment host;

    public ForumFragmentAttacher(MainActivity activity, Fragment host) {
        this.activity = activity;
        this.host = host;
    }

    /** Pops one level off the host's child back stack; false when there is none left. */
    public boolean onBackPressed() {
        FragmentManager children = host.getChildFragmentManager();
        if (host.isAdded() && children.getBackStackEntryCount() > 0) {
            children.popBackStack();
            return true;
        }
        return false;
    }
}
