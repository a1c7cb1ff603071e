/*
 * Loads the topics of one forum on a background task and lists their titles in a plain ListView.
 * The view is returned empty at once and filled when the task finishes, and a failed load shows a
 * toast instead.
 */
package app.forum.browse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.appyet.context.ApplicationContext;
import com.table.tennis.news.app.R;

import app.core.common.BackgroundTask;
import app.core.util.ErrorLogger;
import app.data.forum.ForumTopic;

import java.util.ArrayList;
import java.util.List;

/** The topic titles of one forum (ARG_FORUM_ID of module ARG_MODULE_ID), from the server. */
public class ForumTopicFragment extends Fragment {
    public ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is created here, before the task starts, so onPostExecute has a view to fill
        // once the topics arrive.
        listView = new ListView(getActivity());
        final ApplicationContext appContext = (ApplicationContext) getActivity().getApplicationContext();
        final long moduleId = getArguments().getLong("ARG_MODULE_ID");
        final String forumId = getArguments().getString("ARG_FORUM_ID");
        new BackgroundTask<Void, Void, List<ForumTopic>>() {
            @Override
            public List<ForumTopic> doInBackground(Void... params) {
                // Any failure is logged and turned into null, which onPostExecute takes as the
                // sign to show the error toast.
                try {
                    return appContext.forumManager.getTopics(moduleId, forumId);
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                    return null;
                }
            }

            @Override
            public void onPostExecute(List<ForumTopic> topics) {
                // The task can finish after the fragment was removed, for instance when another
                // tab replaced it, and getActivity would then be null.
                if (!isAdded()) {
                    return;
                }
                if (topics == null) {
                    Toast.makeText(getActivity(), getString(R.string.standard_error_message), Toast.LENGTH_LONG).show();
                    return;
                }
                // Only titles are kept, in the order the manager returned them. An empty list
                // leaves the view empty without a toast.
                List<String> titles = new ArrayList<String>();
                for (ForumTopic topic : topics) {
                    titles.add(topic.title);
                }
                listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles));
            }
        }.execute();
        return listView;
    }
}
