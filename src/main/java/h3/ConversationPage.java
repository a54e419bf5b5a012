/*
 * One page of conversations; the list starts empty and ForumManager appends to it in answer order.
 */
package h3;

import java.util.ArrayList;
import java.util.List;

public class ConversationPage {
    public List<Conversation> conversations = new ArrayList<>();
}
