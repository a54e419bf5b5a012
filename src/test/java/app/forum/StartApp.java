/*
 * Runs the app once under Robolectric against a local ForumServer. The server is seeded from a
 * file and listens on the forum URL's port, then the launcher activity is started. Once loading
 * ends, the title and list rows are printed and the window is saved as a PNG.
 */
package app.forum;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.wrestling.videos.news.pro.almosar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import stubs.ForumServer;

// The start command (README), not a test: the app under its host, Robolectric.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The port comes from the forum_url string so the app's own requests reach this server;
        // the forum.seed system property can replace the default seed file.
        ForumServer server = new ForumServer(System.getProperty("forum.seed", ForumServer.SEED), Uri.parse(app.getString(R.string.forum_url)).getPort());
        server.start();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent names the manifest's launcher activity, and setup() takes it through
        // create, start and resume so its views exist.
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Loading counts as finished once the progress view exists and is GONE, and the server
        // must keep running until then.
        ForumTestBase.waitFor(() -> activity.findViewById(R.id.progress) != null && activity.findViewById(R.id.progress).getVisibility() == View.GONE);
        server.stop();
        ListView list = activity.findViewById(R.id.list);
        // When the list is empty, the latest toast text is printed in place of rows.
        System.out.println(activity.getTitle() + (list.getCount() > 0 ? "" : ": " + ShadowToast.getTextOfLatestToast()));
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println("  " + list.getItemAtPosition(i));
        }
        View screen = activity.getWindow().getDecorView();
        // Native graphics mode lets draw() paint real pixels, and the target folder must already
        // exist or FileOutputStream throws.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
