package stubs;

import org.apache.xmlrpc.webserver.WebServer;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the forum's real server, for the tests and the start command: xmlrpc-server's WebServer on
 * loopback, serving the XML-RPC calls that h3.ForumManager makes (login, get_forums, get_conversations,
 * get_conversation, new_conversation) from a seed data file (forum-seed.txt beside this file says its format).
 * Every answer is a struct whose "result" tells success; a refusal carries its message in "result_text".
 */
public class ForumServer {

    public static final String SEED = "stubs/forum-seed.txt";

    static class Conversation {
        String id;
        String title;
        String author;
        List<String> participants;
        Date time;
        List<Map<String, Object>> messages = new ArrayList<>();
    }

    private final Map<String, String[]> users = new HashMap<>();
    private final List<String> forums = new ArrayList<>();
    private final Map<String, Conversation> conversations = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final WebServer webServer;

    /**
     * Loads the seed file; port 0 takes a free port.
     */
    public ForumServer(String seedPath, int port) throws IOException, ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (String line : Files.readAllLines(Paths.get(seedPath), StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|", -1);
            if (f[0].equals("user")) {
                users.put(f[1], new String[]{f[2], f[3], f[4]});
            } else if (f[0].equals("forum")) {
                forums.add(f[1]);
            } else if (f[0].equals("conversation")) {
                Conversation c = new Conversation();
                c.id = f[1];
                c.title = f[2];
                c.author = f[3];
                c.participants = Arrays.asList(f[4].split(","));
                c.time = format.parse(f[5]);
                conversations.put(c.id, c);
            } else if (f[0].equals("message")) {
                conversations.get(f[1]).messages.add(message(f[2], format.parse(f[3]), f[4]));
            }
        }
        webServer = new WebServer(port, InetAddress.getLoopbackAddress());
        webServer.getXmlRpcServer().setHandlerMapping(method -> request -> {
            List<Object> params = new ArrayList<>();
            for (int i = 0; i < request.getParameterCount(); i++) {
                params.add(request.getParameter(i));
            }
            synchronized (this) {
                return answer(method, params);
            }
        });
    }

    public String start() throws IOException {
        webServer.start();
        return "http://127.0.0.1:" + webServer.getPort() + "/mobiquo";
    }

    public void stop() {
        webServer.shutdown();
    }

    private Object answer(String method, List<Object> params) {
        if (method.equals("login")) {
            String[] user = users.get(params.get(0));
            if (user == null || !user[0].equals(params.get(1))) {
                return refusal("Wrong username or password.");
            }
            String token = UUID.randomUUID().toString();
            sessions.put(token, (String) params.get(0));
            return done("token", token);
        }
        if (method.equals("get_forums")) {
            return done("forums", forums.toArray());
        }
        String user = sessions.get(params.get(0));
        if (user == null) {
            return refusal("Please sign in to see your conversations.");
        }
        switch (method) {
            case "get_conversations": {
                List<Conversation> mine = new ArrayList<>();
                for (Conversation c : conversations.values()) {
                    if (c.participants.contains(user)) {
                        mine.add(c);
                    }
                }
                mine.sort((first, second) -> second.time.compareTo(first.time));
                int size = (Integer) params.get(2);
                int from = Math.min(mine.size(), (Integer) params.get(1) * size);
                List<Object> page = new ArrayList<>();
                for (Conversation c : mine.subList(from, Math.min(mine.size(), from + size))) {
                    page.add(struct(c));
                }
                return done("conversations", page.toArray());
            }
            case "get_conversation": {
                Conversation c = conversations.get(params.get(1));
                if (c == null || !c.participants.contains(user)) {
                    return refusal("No such conversation.");
                }
                return done("messages", c.messages.toArray());
            }
            case "new_conversation": {
                Conversation c = new Conversation();
                c.participants = new ArrayList<>();
                c.participants.add(user);
                for (Object recipient : (Object[]) params.get(1)) {
                    if (!users.containsKey(recipient)) {
                        return refusal("Unknown recipient: " + recipient);
                    }
                    c.participants.add((String) recipient);
                }
                c.title = ((String) params.get(2)).trim();
                if (c.title.isEmpty()) {
                    return refusal("A conversation needs a title.");
                }
                c.id = String.valueOf(conversations.size() + 1);
                c.author = user;
                c.time = new Date();
                c.messages.add(message(user, c.time, (String) params.get(3)));
                conversations.put(c.id, c);
                return done("id", c.id);
            }
            default:
                return refusal("Unknown method " + method);
        }
    }

    private Map<String, Object> struct(Conversation c) {
        Map<String, Object> participants = new HashMap<>();
        for (String name : c.participants) {
            Map<String, Object> attributes = new HashMap<>();
            attributes.put("icon_url", users.get(name)[2]);
            // base64 in XML-RPC
            attributes.put("username", users.get(name)[1].getBytes(StandardCharsets.UTF_8));
            participants.put(name, attributes);
        }
        Map<String, Object> struct = new HashMap<>();
        struct.put("participants", participants);
        struct.put("id", c.id);
        struct.put("title", c.title);
        struct.put("author", c.author);
        struct.put("time", c.time);
        return struct;
    }

    private static Map<String, Object> message(String author, Date time, String text) {
        Map<String, Object> message = new HashMap<>();
        message.put("author", author);
        message.put("time", time);
        message.put("text", text);
        return message;
    }

    private static Map<String, Object> done(String key, Object value) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("result", true);
        answer.put(key, value);
        return answer;
    }

    private static Map<String, Object> refusal(String text) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("result", false);
        answer.put("result_text", text);
        return answer;
    }
}
