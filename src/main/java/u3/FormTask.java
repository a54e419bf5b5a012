/*
 * Base for form screens: subclasses send the form in doInBackground, and onPostExecute, on the
 * main thread, either finishes the activity or shows a toast. ForumConversationBoxActivity passes
 * the result code on to its fragment.
 */
package u3;

import android.app.Activity;
import android.widget.Toast;

import o3.ResponseWrapper.ServiceResult;

/**
 * Sends a form: done, the screen closes with RESULT_FIRST_USER; refused, the server's message shows.
 */
public abstract class FormTask extends LoadTask<Void, Void, ServiceResult<?>> {

    private final Activity activity;

    public FormTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onPostExecute(ServiceResult<?> result) {
        if (result.success) {
            // Set before finish so the calling screen's onActivityResult receives it.
            activity.setResult(Activity.RESULT_FIRST_USER);
            activity.finish();
        } else {
            Toast.makeText(activity, result.errorMessage(activity), Toast.LENGTH_LONG).show();
        }
    }
}
