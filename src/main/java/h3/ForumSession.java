/*
 * Holds the conversation that ForumConversationActivity shows; it is shared app-wide through
 * ApplicationContext.
 */
package h3;

public class ForumSession {
    public Conversation currentConversation;
}
