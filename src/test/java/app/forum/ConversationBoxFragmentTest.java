/*
 * Tests ConversationBoxFragment against the ForumServer from ForumTestBase. The tests cover what a
 * signed-in first page shows, paging and refreshing, and how server refusals and failed
 * connections appear.
 */
package app.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.wrestling.videos.news.pro.almosar.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import u3.LoadTask;

public class ConversationBoxFragmentTest extends ForumTestBase {

    @Test
    public void signedInTheFirstPageShowsAsCardsAndAShortPageEndsPaging() throws Exception {
        assertTrue(appContext.forumManager.signIn(1, "alice", "alice-pw").success);
        ConversationBoxFragment box = openBox();

        // This user's box holds two conversations, fewer than a page, so paging stops and no
        // footer row is added.
        assertEquals(2, box.adapter.getCount());
        View card = box.adapter.getView(0, null, box.listView);
        assertEquals("Meetup on Friday", ((TextView) card.findViewById(R.id.conversationtitle)).getText().toString());
        assertEquals("Carol White", ((TextView) card.findViewById(R.id.conversationauthor)).getText().toString());
        assertEquals(View.VISIBLE, box.listView.getVisibility());
        assertFalse(box.hasMore);
        assertEquals(0, box.listView.getFooterViewsCount());
    }

    @Test
    public void aRefreshPagesAgainAndAFailedLaterPageKeepsTheCardsShown() throws Exception {
        appContext.forumManager.signIn(1, "bob", "bob-pw");
        ConversationBoxFragment box = openBox();
        // A page size of 2 makes this user's three conversations span two pages.
        box.pageSize = 2;
        shadowOf(box.getActivity()).clickMenuItem(R.id.menu_refresh);
        // the loading row takes no tap
        assertFalse(box.listView.getAdapter().isEnabled(box.listView.getCount() - 1));
        waitFor(() -> box.adapter.getCount() == 2);
        // Scrolling to the end asks for the second page, which adds the third card.
        box.listView.scrollListBy(1000);
        waitFor(() -> box.adapter.getCount() == 3);

        // ForumManager builds its client from module.url on each call, so the next load fails to
        // connect.
        module.url = "http://127.0.0.1:1/mobiquo";
        (box.loadTask = box.new ConversationLoadTask()).execute();
        waitFor(() -> box.loadTask.getStatus() == LoadTask.LoadStatus.FINISHED);
        // The failed page leaves the cards already shown visible.
        assertEquals(View.VISIBLE, box.listView.getVisibility());
    }

    @Test
    public void aRefusalShowsTheServersMessageAndAFailedConnectionTheStandardOne() throws Exception {
        ConversationBoxFragment box = openBox();
        // Signed out, the server refuses the request and its own text is shown.
        assertEquals("Please sign in to see your conversations.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, box.emptyView.getVisibility());
        assertEquals(View.GONE, box.listView.getVisibility());

        module.url = "http://127.0.0.1:1/mobiquo";
        box = openBox();
        // No answer arrives, so message is null and errorMessage falls back to the standard text.
        assertEquals(appContext.getString(R.string.standard_error_message), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, box.emptyView.getVisibility());
    }
}
