/*
 * Shows the forum names of one module in a list and offers a menu item that opens that module's
 * conversation box. onCreate reads the module id from the "ModuleId" argument, onCreateView
 * inflates the list layout and starts a background load through ForumManager.getForums, and
 * ListLoadTask fills the list when the answer arrives. The module id is passed on to the box under
 * the "ARG_MODULE_ID" extra key.
 */
package app.forum;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.appyet.activity.forum.ForumConversationBoxActivity;
import com.appyet.context.ApplicationContext;
import com.wrestling.videos.news.pro.almosar.R;

import java.util.List;

import o3.ResponseWrapper.ServiceResult;
import u3.ListLoadTask;

/**
 * The forums of the "ModuleId" module, by name; its menu opens the module's conversation box.
 */
public class ForumBrowseFragment extends Fragment {

    public long moduleId;
    public ApplicationContext appContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        appContext = (ApplicationContext) getActivity().getApplicationContext();
        // The id has to match ForumManager's module id, or getModule returns null and the forum
        // load fails.
        moduleId = getArguments().getLong("ModuleId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The conversation-box layout is reused because ListLoadTask looks up its list, progress
        // and empty views by id inside this view.
        View view = inflater.inflate(R.layout.forum_conversation_box, container, false);
        new ListLoadTask<String>(view) {
            @Override
            public ServiceResult<List<String>> doInBackground(Void... params) {
                // Runs on a worker thread; moduleId and appContext are already set because
                // onCreate runs before onCreateView.
                return appContext.forumManager.getForums(moduleId);
            }
        }.execute();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.forum_browse_option_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.menu_conversations) {
            return super.onOptionsItemSelected(item);
        }
        Intent intent = new Intent(getActivity(), ForumConversationBoxActivity.class);
        // The box screen reads its module from this key, not from "ModuleId".
        intent.putExtra("ARG_MODULE_ID", moduleId);
        startActivity(intent);
        return true;
    }
}
