// Stand-in for the forum server and the news site, which can't be had here: one HTTP server on
// 127.0.0.1 that answers the app's forum calls over XML-RPC (POST /forum), computed from the data
// file forum.json, and serves the RSS files in feeds/ (GET /feeds/NAME). The data file is read
// anew for every call, so a change to it shows on the app's next refresh.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcHandler;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.common.ServerStreamConnection;
import org.apache.xmlrpc.common.XmlRpcHttpRequestConfigImpl;
import org.apache.xmlrpc.server.XmlRpcStreamServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class StubServer implements XmlRpcHandler {
    private final File dir;
    private final HttpServer http;
    private final XmlRpcStreamServer xmlRpc = new XmlRpcStreamServer() {
    };
    /** Signed-in sessions: session id to user id. */
    private final Map<String, String> sessions = new HashMap<String, String>();

    /** Serves the files of dir (forum.json, feeds/) on 127.0.0.1:port; port 0 takes a free one. */
    public StubServer(File dir, int port) throws Exception {
        this.dir = dir;
        xmlRpc.setHandlerMapping(name -> this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/forum", this::forum);
        http.createContext("/feeds/", exchange -> {
            File file = new File(dir, exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void forum(final HttpExchange exchange) {
        final ByteArrayOutputStream response = new ByteArrayOutputStream();
        try {
            xmlRpc.execute(new XmlRpcHttpRequestConfigImpl(), new ServerStreamConnection() {
                public InputStream newInputStream() {
                    return exchange.getRequestBody();
                }

                public OutputStream newOutputStream() {
                    return response;
                }

                public void close() {
                }
            });
            exchange.getResponseHeaders().set("Content-Type", "text/xml");
            exchange.sendResponseHeaders(200, response.size());
            exchange.getResponseBody().write(response.toByteArray());
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    private static Map<String, Object> struct(Object... pairs) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                map.put((String) pairs[i], pairs[i + 1]);
            }
        }
        return map;
    }

    private static String text(Object value) {
        return value instanceof byte[] ? new String((byte[]) value) : (String) value;
    }

    @Override
    public Object execute(XmlRpcRequest request) throws XmlRpcException {
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(dir, "forum.json").toPath()), "UTF-8"));
            String method = request.getMethodName();
            String user = request.getParameterCount() > 0 ? sessions.get(text(request.getParameter(0))) : null;
            JSONArray users = data.getJSONArray("users");
            JSONArray topics = data.getJSONArray("topics");
            switch (method) {
                case "get_config": {
                    Map<String, Object> config = new HashMap<String, Object>();
                    for (java.util.Iterator<String> keys = data.getJSONObject("config").keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        config.put(key, data.getJSONObject("config").get(key));
                    }
                    return config;
                }
                case "get_forum": {
                    List<Object> forums = new ArrayList<Object>();
                    for (int i = 0; i < data.getJSONArray("forums").length(); i++) {
                        JSONObject f = data.getJSONArray("forums").getJSONObject(i);
                        forums.add(struct("forum_id", f.getString("id"), "parent_id", f.getString("parent"), "forum_name", f.getString("name"),
                                "url", f.optString("url", null), "hidden", f.optBoolean("hidden"), "pinned", f.optBoolean("pinned")));
                    }
                    return forums.toArray();
                }
                case "get_topic": {
                    List<Object> list = new ArrayList<Object>();
                    for (int i = 0; i < topics.length(); i++) {
                        if (topics.getJSONObject(i).getString("forum").equals(request.getParameter(0))) {
                            list.add(struct("topic_id", topics.getJSONObject(i).getString("id"), "topic_title", topics.getJSONObject(i).getString("title")));
                        }
                    }
                    return list.toArray();
                }
                case "login":
                    for (int i = 0; i < users.length(); i++) {
                        JSONObject u = users.getJSONObject(i);
                        if (u.getString("name").equals(text(request.getParameter(0))) && u.getString("password").equals(text(request.getParameter(1)))) {
                            String session = UUID.randomUUID().toString();
                            sessions.put(session, u.getString("id"));
                            return struct("result", true, "session", session, "form_key", UUID.randomUUID().toString());
                        }
                    }
                    return struct("result", false, "result_text", "Wrong user name or password");
                case "logout_user":
                    return struct("result", sessions.remove(text(request.getParameter(0))) != null);
                case "get_user_info": {
                    JSONObject u = find(users, user);
                    return u == null ? struct("result", false, "result_text", "Not signed in")
                            : struct("result", true, "user_id", user, "username", u.getString("name").getBytes(), "icon_url", u.optString("avatar", null));
                }
                case "get_board_stat": {
                    int posts = 0;
                    Set<String> authors = new HashSet<String>();
                    for (int i = 0; i < topics.length(); i++) {
                        posts += topics.getJSONObject(i).getInt("posts");
                        authors.add(topics.getJSONObject(i).getString("author"));
                    }
                    JSONObject online = data.getJSONObject("online");
                    return struct("result", true, "total_threads", topics.length(), "total_posts", posts, "total_members", users.length(),
                            "active_members", authors.size(), "total_online", online.getJSONArray("members").length() + online.getInt("guests"),
                            "guest_online", online.getInt("guests"));
                }
                case "get_conversations": {
                    if (user == null) {
                        return struct("result", false, "result_text", "Please sign in first");
                    }
                    List<JSONObject> mine = new ArrayList<JSONObject>();
                    JSONArray all = data.getJSONArray("conversations");
                    for (int i = 0; i < all.length(); i++) {
                        if (all.getJSONObject(i).getJSONArray("participants").toString().contains("\"" + user + "\"")) {
                            mine.add(all.getJSONObject(i));
                        }
                    }
                    mine.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
                    List<Object> page = new ArrayList<Object>();
                    int start = (Integer) request.getParameter(1);
                    int end = (Integer) request.getParameter(2);
                    for (int i = start; i <= end && i < mine.size(); i++) {
                        JSONObject c = mine.get(i);
                        Map<String, Object> participants = new HashMap<String, Object>();
                        for (int p = 0; p < c.getJSONArray("participants").length(); p++) {
                            JSONObject u = find(users, c.getJSONArray("participants").getString(p));
                            participants.put(u.getString("id"), struct("username", u.getString("name").getBytes(), "icon_url", u.optString("avatar", null)));
                        }
                        page.add(struct("conv_id", c.getString("id"), "conv_title", c.getString("title"), "author_id", c.getString("author"),
                                "last_update", Date.from(Instant.parse(c.getString("date"))), "participants", participants));
                    }
                    return struct("result", true, "list", page.toArray());
                }
                // Only the methods in the cases above are answered, and any other method name ends
                // as an XML-RPC fault, although the real forum server has many more calls.
                default:
                    throw new XmlRpcException("No such method: " + method);
            }
        } catch (XmlRpcException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new XmlRpcException(ex.toString(), ex);
        }
    }

    private static JSONObject find(JSONArray users, String id) {
        for (int i = 0; id != null && i < users.length(); i++) {
            if (users.optJSONObject(i).optString("id").equals(id)) {
                return users.optJSONObject(i);
            }
        }
        return null;
    }
}
