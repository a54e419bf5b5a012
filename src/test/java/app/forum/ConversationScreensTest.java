/*
 * Tests the screens around the box: opening a conversation from a card, signing in from the
 * new-conversation menu, and sending a new conversation. Each test follows the intents the screens
 * start and checks the ForumServer's answers.
 */
package app.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.appyet.activity.forum.ForumConversationActivity;
import com.appyet.activity.forum.ForumNewConversationActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.wrestling.videos.news.pro.almosar.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import u3.LoadTask;

public class ConversationScreensTest extends ForumTestBase {

    @Test
    public void tappingACardOpensTheConversationWithItsMessages() throws Exception {
        appContext.forumManager.signIn(1, "alice", "alice-pw");
        ConversationBoxFragment box = openBox();
        box.listView.performItemClick(null, 1, 0);

        // The intent the box started is used to build the next screen for real, and its message
        // list is then awaited.
        ForumConversationActivity screen = Robolectric.buildActivity(ForumConversationActivity.class,
                shadowOf(box.getActivity()).getNextStartedActivity()).setup().get();
        ListView list = screen.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        // The title is read from ForumSession's current conversation, so it shows which card was
        // tapped.
        assertEquals("Meetup on Friday", screen.getTitle().toString());
        assertEquals(1, list.getCount());
        // Message.toString ends with the text, so endsWith checks the one message without
        // depending on the date format.
        assertTrue(list.getItemAtPosition(0).toString().endsWith("Who is coming on Friday?"));
    }

    @Test
    public void signedOutNewConversationOpensSignInWhichRefusesAWrongPassword() throws Exception {
        ShadowActivity host = shadowOf(openBox().getActivity());
        // Signed out, this menu item opens the sign-in screen instead of the form.
        host.clickMenuItem(R.id.menu_new_conversation);
        ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, host.getNextStartedActivity()).setup().get();
        submit(signIn, R.id.username, "alice", R.id.password, "wrong");
        // A refusal keeps the form open.
        assertEquals("Wrong username or password.", ShadowToast.getTextOfLatestToast());
        assertFalse(signIn.isFinishing());

        // Only the password is replaced; the username field keeps the name entered before.
        submit(signIn, R.id.password, "alice-pw");
        assertTrue(signIn.isFinishing());
        // The token from the successful login is now stored on the shared module.
        assertTrue(module.isSignedIn());
    }

    @Test
    public void aSentConversationClosesTheFormAndTheBoxReloadsWithItOnTop() throws Exception {
        appContext.forumManager.signIn(1, "alice", "alice-pw");
        ConversationBoxFragment box = openBox();
        ShadowActivity host = shadowOf(box.getActivity());
        host.clickMenuItem(R.id.menu_new_conversation);
        ShadowActivity.IntentForResult started = host.getNextStartedActivityForResult();
        // The form is started for a result, so its result code reaches the box's activity.
        assertEquals(8, started.requestCode);
        ForumNewConversationActivity form = Robolectric.buildActivity(ForumNewConversationActivity.class, started.intent).setup().get();
        submit(form, R.id.recipients, "bob, nobody", R.id.title, "Lunch", R.id.message, "Noon?");
        // The server refuses the whole send because of one unknown name, and the form stays open
        // with its fields filled.
        assertEquals("Unknown recipient: nobody", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        // Title and message stay filled; only the recipients change.
        submit(form, R.id.recipients, "bob");
        assertTrue(form.isFinishing());
        // Delivers RESULT_FIRST_USER to the box's activity, which passes it to the fragment and
        // starts a reload.
        host.receiveResult(started.intent, shadowOf(form).getResultCode(), null);
        waitFor(() -> box.loadTask.getStatus() == LoadTask.LoadStatus.FINISHED);
        assertEquals(3, box.adapter.getCount());
        // The new conversation comes first, ahead of the two already in the box.
        assertEquals("Lunch", box.adapter.getItem(0).title);
    }
}
