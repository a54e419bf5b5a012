/*
 * Base for list screens: subclasses fetch a list wrapped in a ServiceResult in doInBackground, and
 * onPostExecute fills the list. The given view must contain views with the list, progress and
 * empty ids.
 */
package u3;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.wrestling.videos.news.pro.almosar.R;

import java.util.List;

import o3.ResponseWrapper.ServiceResult;

/**
 * Loads a list into a forum_conversation_box view; a failure shows as in the conversation box.
 */
public abstract class ListLoadTask<T> extends LoadTask<Void, Void, ServiceResult<List<T>>> {

    private final View view;

    public ListLoadTask(View view) {
        this.view = view;
    }

    @Override
    public void onPostExecute(ServiceResult<List<T>> result) {
        ListView list = view.findViewById(R.id.list);
        Context context = list.getContext();
        // The spinner is hidden whatever the outcome.
        view.findViewById(R.id.progress).setVisibility(View.GONE);
        if (result.success) {
            // simple_list_item_1 shows each item's toString, such as a forum name or a Message
            // line.
            list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, result.data));
        } else {
            Toast.makeText(context, result.errorMessage(context), Toast.LENGTH_LONG).show();
        }
        // Shown on failure or for an empty list; on failure success is false, so data, which stays
        // null, is never read.
        view.findViewById(R.id.empty).setVisibility(result.success && !result.data.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
