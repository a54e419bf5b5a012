/*
 * Holds ServiceResult, the outcome every ForumManager call returns: a success flag, the result
 * data and the server's refusal text.
 */
package o3;

import android.content.Context;

import com.wrestling.videos.news.pro.almosar.R;

public class ResponseWrapper {

    public static class ServiceResult<T> {
        public boolean success;
        /**
         * The server's message when it refused the call; null when the call failed before that.
         */
        public String message;
        public T data;

        public String errorMessage(Context context) {
            // A null or empty server message falls back to standard_error_message, as happens
            // after a failed connection.
            return message != null && message.length() > 0 ? message : context.getString(R.string.standard_error_message);
        }
    }
}
