/*
 * One conversation as read from a get_conversations answer, with users filled from the struct's
 * "participants" entry.
 */
package h3;

import java.util.Date;
import java.util.HashMap;

public class Conversation {
    public String id;
    public String author;
    public String title;
    public Date time;
    /**
     * An author's name to its attribute map: "icon_url" (String) and "username" (byte[]).
     */
    public HashMap<String, Object> users;
}
