/*
 * Writes an exception with its stack trace to the error log under the tag "Forum".
 */
package n3;

import android.util.Log;

public class ErrorLogger {

    public static void log(Throwable ex) {
        Log.e("Forum", "error", ex);
    }
}
