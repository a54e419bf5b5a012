/*
 * One message of a conversation as read by ForumManager.getMessages; list rows display its
 * toString.
 */
package h3;

import java.text.DateFormat;
import java.util.Date;

public class Message {
    public String author;
    public String text;
    public Date time;

    // The conversation screen's line
    @Override
    public String toString() {
        // The result is the author, the date and time in the locale's short style, a line break,
        // and then the text, so the text always ends the string.
        return author + ", " + DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(time) + "\n" + text;
    }
}
