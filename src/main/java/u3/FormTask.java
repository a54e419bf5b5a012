package u3;

import android.app.Activity;
import android.widget.Toast;

import o3.ResponseWrapper.ServiceResult;

/**
 * Sends a form: done, the screen closes with result code 1; refused, the server's message shows.
 */
public abstract class FormTask extends LoadTask<Void, Void, ServiceResult<?>> {

    private final Activity activity;

    public FormTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onPostExecute(ServiceResult<?> result) {
        if (result.success) {
            activity.setResult(1);
            activity.finish();
        } else {
            Toast.makeText(activity, result.errorMessage(activity), Toast.LENGTH_LONG).show();
        }
    }
}
