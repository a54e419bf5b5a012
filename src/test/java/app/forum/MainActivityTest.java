/*
 * Tests the launch screen: the forum list loads from the server, its menu opens the conversation
 * box, and recreating the activity keeps the browse fragment.
 */
package app.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumConversationBoxActivity;
import com.wrestling.videos.news.pro.almosar.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends ForumTestBase {

    @Test
    public void launchListsTheForumsAndARecreatedRootKeepsItsBrowseList() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until the list exists and ListLoadTask has given it an adapter.
        waitFor(() -> {
            ListView list = controller.get().findViewById(R.id.list);
            return list != null && list.getAdapter() != null;
        });
        ListView list = controller.get().findViewById(R.id.list);
        // The server answers get_forums with three names.
        assertEquals(3, list.getCount());
        assertEquals("General discussion", list.getItemAtPosition(0));
        shadowOf(controller.get()).clickMenuItem(R.id.menu_conversations);
        assertEquals(ForumConversationBoxActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());

        // The browse fragment sits at forum_browse_root_frame in the child fragment manager of
        // action's fragment.
        Fragment browse = controller.get().action.fragment.getChildFragmentManager().findFragmentById(R.id.forum_browse_root_frame);
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreation, the same fragment instance has to be found there.
        assertSame(browse, controller.get().action.fragment.getChildFragmentManager().findFragmentById(R.id.forum_browse_root_frame));
    }
}
