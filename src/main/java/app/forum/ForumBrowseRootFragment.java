/*
 * Hosts the forum browse screen for one module by placing a ForumBrowseFragment in its own child
 * frame, and registers itself with MainActivity on resume. The module id is read from the ModuleId
 * argument in onCreateView and passed to the child under the same key. The child is added from a
 * posted runnable, only when the child manager holds no fragment under its tag.
 */
package app.forum;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.wrestling.videos.news.pro.almosar.R;

import e3.MainActivityAction;
import n3.ErrorLogger;

public class ForumBrowseRootFragment extends Fragment {

    public long moduleId;
    public ApplicationContext appContext;

    public ForumBrowseRootFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {

            // Posting with no delay runs the child transaction after this lifecycle callback
            // returns. The isAdded check skips it if the fragment was detached in the meantime.
            new Handler().postDelayed(new Runnable() {

                public void run() {
                    if (!isAdded()) {
                        return;
                    }

                    // Add the browse fragment only if it is not there yet
                    Fragment fragment = getChildFragmentManager().findFragmentByTag("ForumBrowseFragment");

                    // The tag lookup stops a re-created root from adding a second browse fragment
                    // on top of one the child manager already holds.
                    if (fragment == null) {
                        fragment = new ForumBrowseFragment();
                        Bundle args = new Bundle();
                        args.putLong("ModuleId", moduleId);
                        fragment.setArguments(args);
                        fragment.setRetainInstance(true);

                        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                        transaction.replace(R.id.forum_browse_root_frame, fragment, "ForumBrowseFragment");
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        transaction.commit();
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

        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // moduleId is set here, before the posted runnable in onActivityCreated copies it into the
        // child's arguments.
        moduleId = getArguments().getLong("ModuleId");

        return inflater.inflate(R.layout.forum_browse_root, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Set Menu
            setMenuVisibility(true);

            // Assumes the host is MainActivity. Any other host makes the cast throw, and the
            // exception is logged.
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.setAction(new MainActivityAction(mainActivity, this));
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }
}
