/*
 * Shared setup for the forum tests, run under Robolectric: each test starts a ForumServer with a
 * fixed seed, points the app's module at it, and stops the server afterwards. The helpers open the
 * conversation box, wait for background loads by pumping the main looper, and fill in and send
 * forms.
 */
package app.forum;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.appyet.activity.forum.ForumConversationBoxActivity;
import com.appyet.context.ApplicationContext;
import com.wrestling.videos.news.pro.almosar.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import h3.ForumModule;
import stubs.ForumServer;
import u3.LoadTask;

// Each test gets the stand-in forum server on a free port, and the app's module pointed at it.
@RunWith(RobolectricTestRunner.class)
public abstract class ForumTestBase {

    protected ForumServer server;
    protected ApplicationContext appContext;
    protected ForumModule module;

    @Before
    public void startServer() throws Exception {
        server = new ForumServer(ForumServer.SEED, 0);
        appContext = (ApplicationContext) RuntimeEnvironment.getApplication();
        // Module id 1 must equal the app's forum_module_id, or getModule returns null.
        module = appContext.forumManager.getModule(1);
        // The module is shared app-wide, so every screen in the test talks to this server; tests
        // may change this url to force failures.
        module.url = server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // Runs the main looper until the condition holds; fails after 10 s.
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // LoadTask posts onPostExecute to the main looper, and that post only runs here when
            // the looper is idled.
            shadowOf(Looper.getMainLooper()).idle();
            // Gives worker threads time to finish their requests between checks.
            Thread.sleep(10);
        }
    }

    protected ConversationBoxFragment openBox() throws InterruptedException {
        // A long extra, because the box reads it with getLongExtra.
        Intent intent = new Intent(appContext, ForumConversationBoxActivity.class).putExtra("ARG_MODULE_ID", 1L);
        ForumConversationBoxActivity activity = Robolectric.buildActivity(ForumConversationBoxActivity.class, intent).setup().get();
        ConversationBoxFragment box = (ConversationBoxFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Returns only once the fragment's first load has updated its views.
        waitFor(() -> box.loadTask.getStatus() == LoadTask.LoadStatus.FINISHED);
        return box;
    }

    // Fills in the fields (id, text, ...), taps send and waits until the form closes or shows a message.
    protected static void submit(Activity form, Object... fields) throws InterruptedException {
        // fields alternates view ids and texts, such as R.id.title, "Lunch".
        for (int i = 0; i < fields.length; i += 2) {
            ((TextView) form.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        }
        // Counting toasts first means that only a toast from this send ends the wait.
        int toasts = ShadowToast.shownToastCount();
        form.findViewById(R.id.send).performClick();
        waitFor(() -> form.isFinishing() || ShadowToast.shownToastCount() > toasts);
    }
}
