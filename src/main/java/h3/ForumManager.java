/*
 * Talks to the forum server over XML-RPC for one module, whose id and address come from app
 * resources. Each public method looks up the module by id and hands call a remote method name, a
 * reader that turns a successful answer into the result, and the parameters. call then wraps the
 * outcome in a ServiceResult. signIn stores the returned token on the module, and the other calls
 * except get_forums send that token as their first parameter, so they carry whatever token the
 * last successful sign-in left.
 */
package h3;

import android.content.Context;

import com.wrestling.videos.news.pro.almosar.R;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import n3.ErrorLogger;
import o3.ResponseWrapper.ServiceResult;

/**
 * The forum's server over XML-RPC. Each answer is a struct: "result" false is a refusal, with "result_text".
 */
@SuppressWarnings("unchecked")
public class ForumManager {

    /**
     * A single module; getModule hands out this same object, so changes to its url or token are
     * seen by every later call.
     */
    private final ForumModule module = new ForumModule();

    public ForumManager(Context context) {
        module.id = context.getResources().getInteger(R.integer.forum_module_id);
        module.url = context.getString(R.string.forum_url);
    }

    public ForumModule getModule(long moduleId) {
        // Any other id gives null.
        return module.id == moduleId ? module : null;
    }

    public ServiceResult<Void> signIn(long moduleId, String username, String password) {
        final ForumModule forumModule = getModule(moduleId);
        return call(forumModule, "login", answer -> {
            // Runs only after the server accepts the login, so a refused login leaves the previous
            // token in place.
            forumModule.token = (String) answer.get("token");
            return null;
        }, username, password);
    }

    public ServiceResult<ConversationPage> getConversations(long moduleId, int pageIndex, int pageSize) {
        ForumModule forumModule = getModule(moduleId);
        return call(forumModule, "get_conversations", answer -> {
            ConversationPage page = new ConversationPage();
            // XML-RPC arrays arrive as Object[] and structs as maps, which is why the casts are
            // needed; a value of another type throws inside call's try and turns the whole page
            // into a failure.
            for (Object item : (Object[]) answer.get("conversations")) {
                Map<String, Object> struct = (Map<String, Object>) item;
                Conversation conversation = new Conversation();
                conversation.id = (String) struct.get("id");
                conversation.author = (String) struct.get("author");
                conversation.title = (String) struct.get("title");
                conversation.time = (Date) struct.get("time");
                conversation.users = (HashMap<String, Object>) struct.get("participants");
                page.conversations.add(conversation);
            }
            return page;
        }, forumModule.token, pageIndex, pageSize);
    }

    public ServiceResult<List<Message>> getMessages(long moduleId, String conversationId) {
        ForumModule forumModule = getModule(moduleId);
        return call(forumModule, "get_conversation", answer -> {
            List<Message> messages = new ArrayList<>();
            for (Object item : (Object[]) answer.get("messages")) {
                Map<String, Object> struct = (Map<String, Object>) item;
                Message message = new Message();
                message.author = (String) struct.get("author");
                message.text = (String) struct.get("text");
                message.time = (Date) struct.get("time");
                messages.add(message);
            }
            return messages;
        }, forumModule.token, conversationId);
    }

    public ServiceResult<String> newConversation(long moduleId, String[] recipients, String title, String message) {
        ForumModule forumModule = getModule(moduleId);
        // The reader returns the new conversation's id from the answer.
        return call(forumModule, "new_conversation", answer -> (String) answer.get("id"),
                forumModule.token, recipients, title, message);
    }

    public ServiceResult<List<String>> getForums(long moduleId) {
        return call(getModule(moduleId), "get_forums", answer -> {
            Object[] names = (Object[]) answer.get("forums");
            // copyOf with String[].class turns the Object[] into a String[], and throws if any
            // name isn't a String; asList then wraps it, so three names give a three-item list.
            return Arrays.asList(Arrays.copyOf(names, names.length, String[].class));
        });
    }

    private <T> ServiceResult<T> call(ForumModule forumModule, String method, Function<Map<String, Object>, T> read, Object... params) {
        ServiceResult<T> result = new ServiceResult<>();
        try {
            XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
            // A new client is set up from the module's url on every call, so a changed url takes
            // effect on the next request.
            config.setServerURL(new URL(forumModule.url));
            XmlRpcClient client = new XmlRpcClient();
            client.setConfig(config);
            Map<String, Object> answer = (Map<String, Object>) client.execute(method, params);
            // Only a Boolean true counts as success; a missing or false "result" goes to the
            // refusal branch.
            if (Boolean.TRUE.equals(answer.get("result"))) {
                // success is set after the reader runs, so a reader that throws leaves the result
                // marked as failed.
                result.data = read.apply(answer);
                result.success = true;
            } else {
                // This can be null when the server sent no text; errorMessage then falls back to
                // the standard message.
                result.message = (String) answer.get("result_text");
            }
        } catch (Exception ex) {
            // Connection errors, bad casts and a null module all end here: success stays false and
            // message stays null.
            ErrorLogger.log(ex);
        }
        return result;
    }
}
