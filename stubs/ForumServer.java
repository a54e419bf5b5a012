/*
 * Reads users, forums, conversations and messages from a pipe-separated seed file, then answers
 * XML-RPC calls on loopback, where `start()` returns the endpoint URL and `stop()` ends it. Each
 * request's parameters go to one synchronized dispatcher. `login` issues a random token, and
 * `get_forums` needs none. Every other call takes the token first, and any unmatched method name
 * is handled as `new_conversation`. Conversation pages are sorted newest first and start at page
 * times size, clamped to the list length. A new conversation's id is the conversation count plus
 * one.
 */
package stubs;

import org.apache.xmlrpc.webserver.WebServer;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.*;

/**
 * Stand-in for the forum's real server (tests, start command): an XML-RPC server on loopback that serves
 * h3.ForumManager's calls from a seed data file. A refusal answers "result" false and its "result_text".
 */
public class ForumServer {

    public static final String SEED = "stubs/forum-seed.txt";

    static class Conversation {
        String id, title, author;
        List<String> participants;
        Date time;
        List<Map<String, Object>> messages = new ArrayList<>();
    }

    /** Name to password, display name and icon URL. */
    private final Map<String, String[]> users = new HashMap<>();
    private final List<String> forums = new ArrayList<>();
    private final Map<String, Conversation> conversations = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final WebServer webServer;

    /** Port 0 takes a free port. */
    public ForumServer(String seedPath, int port) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (String line : Files.readAllLines(Paths.get(seedPath), StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|", -1);
            if (f[0].equals("user")) {
                users.put(f[1], new String[]{f[2], f[3], f[4]});
            } else if (f[0].equals("forum")) {
                forums.add(f[1]);
            } else if (f[0].equals("conversation")) {
                add(f[1], f[2], f[3], Arrays.asList(f[4].split(",")), format.parse(f[5]));
            } else if (f[0].equals("message")) {
                conversations.get(f[1]).messages.add(struct("author", f[2], "time", format.parse(f[3]), "text", f[4]));
            }
        }
        webServer = new WebServer(port, InetAddress.getLoopbackAddress());
        webServer.getXmlRpcServer().setHandlerMapping(method -> request -> {
            Object[] params = new Object[request.getParameterCount()];
            for (int i = 0; i < params.length; i++) {
                params[i] = request.getParameter(i);
            }
            return answer(method, params);
        });
    }

    public String start() throws IOException {
        webServer.start();
        return "http://127.0.0.1:" + webServer.getPort() + "/mobiquo";
    }

    public void stop() {
        webServer.shutdown();
    }

    private Conversation add(String id, String title, String author, List<String> participants, Date time) {
        Conversation c = new Conversation();
        c.id = id;
        c.title = title;
        c.author = author;
        c.participants = participants;
        c.time = time;
        conversations.put(id, c);
        return c;
    }

    private synchronized Map<String, Object> answer(String method, Object[] params) {
        if (method.equals("login")) {
            String[] user = users.get(params[0]);
            if (user == null || !user[0].equals(params[1])) {
                return refusal("Wrong username or password.");
            }
            String token = UUID.randomUUID().toString();
            sessions.put(token, (String) params[0]);
            return struct("result", true, "token", token);
        }
        if (method.equals("get_forums")) {
            return struct("result", true, "forums", forums.toArray());
        }
        String user = sessions.get(params[0]);
        if (user == null) {
            return refusal("Please sign in to see your conversations.");
        }
        if (method.equals("get_conversations")) {
            List<Conversation> mine = new ArrayList<>();
            for (Conversation c : conversations.values()) {
                if (c.participants.contains(user)) {
                    mine.add(c);
                }
            }
            mine.sort((first, second) -> second.time.compareTo(first.time));
            int size = (Integer) params[2];
            int from = Math.min(mine.size(), (Integer) params[1] * size);
            List<Object> page = new ArrayList<>();
            for (Conversation c : mine.subList(from, Math.min(mine.size(), from + size))) {
                Map<String, Object> participants = new HashMap<>();
                for (String name : c.participants) {
                    // display names go as base64
                    participants.put(name, struct("icon_url", users.get(name)[2], "username", users.get(name)[1].getBytes(StandardCharsets.UTF_8)));
                }
                page.add(struct("id", c.id, "title", c.title, "author", c.author, "time", c.time, "participants", participants));
            }
            return struct("result", true, "conversations", page.toArray());
        }
        if (method.equals("get_conversation")) {
            Conversation c = conversations.get(params[1]);
            if (c == null || !c.participants.contains(user)) {
                return refusal("No such conversation.");
            }
            return struct("result", true, "messages", c.messages.toArray());
        }
        // new_conversation
        List<String> participants = new ArrayList<>(Collections.singletonList(user));
        for (Object recipient : (Object[]) params[1]) {
            if (!users.containsKey(recipient)) {
                return refusal("Unknown recipient: " + recipient);
            }
            participants.add((String) recipient);
        }
        String title = ((String) params[2]).trim();
        if (title.isEmpty()) {
            return refusal("A conversation needs a title.");
        }
        Conversation c = add(String.valueOf(conversations.size() + 1), title, user, participants, new Date());
        c.messages.add(struct("author", user, "time", c.time, "text", params[3]));
        return struct("result", true, "id", c.id);
    }

    private static Map<String, Object> struct(Object... keysAndValues) {
        Map<String, Object> struct = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            struct.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return struct;
    }

    private static Map<String, Object> refusal(String text) {
        return struct("result", false, "result_text", text);
    }
}
