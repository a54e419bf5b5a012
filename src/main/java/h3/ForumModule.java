/*
 * Holds one forum module's id, server address and sign-in token; ForumManager updates it in place.
 */
package h3;

public class ForumModule {
    public long id;
    /**
     * The forum server's XML-RPC address.
     */
    public String url;
    /**
     * The session token that sign-in gives; empty while signed out.
     */
    public String token = "";

    public boolean isSignedIn() {
        return token.length() > 0;
    }
}
