// Stand-in for the app's backend server at Utils.HOST and Utils.HOST_MEDIA, which can't be had
// here. A JDK HttpServer on this machine's loopback at a free port, with its state in memory
// (optionally seeded from a JSON file), serving the endpoints the app calls, in the JSON shapes
// the app's Parser reads. An unknown user or post gives 404.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend {
    private static final int PAGE_SIZE = 10;
    private static final Pattern POST_PATH = Pattern.compile("ryarengas/(\\d+)(/responses|/delete)?");
    private static final Pattern FOLLOW_PATH = Pattern.compile("users/([^/]+)/(follow|unfollow)");

    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> posts = new LinkedHashMap<>();
    private final Map<String, byte[]> media = new HashMap<>();
    /** Each entry is {follower, followed}. */
    public final List<String[]> follows = Collections.synchronizedList(new ArrayList<String[]>());
    public final List<Map<String, String>> messages = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<Map<String, String>> registrations = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<String> pushes = Collections.synchronizedList(new ArrayList<String>());
    private int nextId = 1;
    private HttpServer server;

    /** Seeds the state from a JSON file: users, follows, posts and media files beside it. */
    public synchronized Backend seed(Path file) throws IOException, JSONException {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        JSONArray seedUsers = seed.getJSONArray("users");
        for (int i = 0; i < seedUsers.length(); i++) {
            JSONObject user = seedUsers.getJSONObject(i);
            users.put(user.getString("username"), user);
        }
        JSONArray seedFollows = seed.getJSONArray("follows");
        for (int i = 0; i < seedFollows.length(); i++) {
            follows.add(new String[]{seedFollows.getJSONArray(i).getString(0), seedFollows.getJSONArray(i).getString(1)});
        }
        JSONArray seedPosts = seed.getJSONArray("posts");
        for (int i = 0; i < seedPosts.length(); i++) {
            JSONObject post = seedPosts.getJSONObject(i);
            post.put("id", nextId++);
            posts.put(post.getInt("id"), post);
        }
        JSONObject seedMedia = seed.getJSONObject("media");
        for (java.util.Iterator<String> it = seedMedia.keys(); it.hasNext(); ) {
            String name = it.next();
            media.put(name, Files.readAllBytes(file.resolveSibling(seedMedia.getString(name))));
        }
        return this;
    }

    /** Adds a user with no details. */
    public synchronized Backend user(String username) throws JSONException {
        users.put(username, new JSONObject().put("username", username));
        return this;
    }

    /** Adds a post, now, and returns its id. */
    public synchronized int post(String username, String info) throws JSONException {
        JSONObject post = new JSONObject().put("id", nextId++).put("username", username).put("info", info)
                .put("created_at", format(new Date()));
        posts.put(post.getInt("id"), post);
        return post.getInt("id");
    }

    public synchronized JSONObject userState(String username) {
        return users.get(username);
    }

    public synchronized JSONObject postState(int id) {
        return posts.get(id);
    }

    public Backend start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The value for Utils.HOST. */
    public String host() {
        return base() + "api/";
    }

    /** The value for Utils.HOST_MEDIA. */
    public String hostMedia() {
        return base() + "media/";
    }

    private String base() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, byte[]> files = new HashMap<>();
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            multipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), params, files);
        } else {
            params.putAll(form(new String(body, StandardCharsets.UTF_8)));
        }
        try {
            if (path.startsWith("/media/")) {
                byte[] file = media.get(path.substring("/media/".length()));
                send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file, "application/octet-stream");
                return;
            }
            Object reply = route(exchange.getRequestMethod(), path.substring("/api/".length()), params, files);
            if (reply == null) {
                send(exchange, 404, "{}".getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
            } else if (reply instanceof Integer) {
                send(exchange, (Integer) reply, "{}".getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
            } else {
                send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
            }
        } catch (JSONException | RuntimeException e) {
            send(exchange, 400, "{}".getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }
    }

    /** Returns the reply (a JSON value), an HTTP status code, or null for 404. */
    private Object route(String method, String path, Map<String, String> p, Map<String, byte[]> files) throws JSONException {
        boolean isPost = method.equals("POST");
        Matcher postPath = POST_PATH.matcher(path);
        Matcher followPath = FOLLOW_PATH.matcher(path);
        if (path.equals("ryarengas") && !isPost) {
            List<JSONObject> top = new ArrayList<>();
            for (JSONObject item : newestFirst()) {
                if (!item.has("parent")) top.add(item);
            }
            int page = Integer.parseInt(p.getOrDefault("page", "1"));
            return postsJson(top.subList(Math.min(top.size(), (page - 1) * PAGE_SIZE), Math.min(top.size(), page * PAGE_SIZE)));
        } else if (path.equals("ryarengas") && isPost) {
            if (!users.containsKey(p.get("username"))) return null;
            int id = post(p.get("username"), p.get("info"));
            if (p.containsKey("parent")) posts.get(id).put("parent", Integer.parseInt(p.get("parent")));
            return postJson(posts.get(id)).put("id", id).put("push", true);
        } else if (postPath.matches()) {
            JSONObject item = posts.get(Integer.parseInt(postPath.group(1)));
            if (item == null) return null;
            if (postPath.group(2) == null) return postJson(item);
            if (postPath.group(2).equals("/responses")) {
                List<JSONObject> responses = new ArrayList<>();
                for (JSONObject other : newestFirst()) {
                    if (other.optInt("parent", -1) == item.getInt("id")) responses.add(other);
                }
                return postsJson(responses);
            }
            if (!isPost) return 405;
            if (!item.getString("username").equals(p.get("username"))) return 403;
            posts.remove(item.getInt("id"));
            return new JSONObject().put("status", "deleted");
        } else if (path.equals("ryarengasbytag")) {
            Pattern tag = Pattern.compile("#" + Pattern.quote(p.getOrDefault("tag", "")) + "\\b");
            List<JSONObject> tagged = new ArrayList<>();
            for (JSONObject item : newestFirst()) {
                if (tag.matcher(item.getString("info")).find()) tagged.add(item);
            }
            return postsJson(tagged);
        } else if (path.equals("userpost")) {
            if (!users.containsKey(p.get("username"))) return null;
            List<JSONObject> own = new ArrayList<>();
            for (JSONObject item : newestFirst()) {
                if (item.getString("username").equals(p.get("username"))) own.add(item);
            }
            return postsJson(own);
        } else if (path.equals("user")) {
            return users.containsKey(p.get("username")) ? userJson(p.get("username")) : null;
        } else if (path.equals("usermodifs") && isPost) {
            JSONObject user = users.get(p.get("username"));
            if (user == null) return null;
            user.put("description", p.get("description")).put("email", p.get("email")).put("last_name", p.get("lastname"))
                    .put("first_name", p.get("firstname")).put("emploi", p.get("job"));
            return userJson(p.get("username"));
        } else if (path.equals("userphotos") && isPost) {
            JSONObject user = users.get(p.get("username"));
            if (user == null) return null;
            if (!files.containsKey("photo")) return 400;
            String name = p.get("username") + "-" + nextId++ + ".png";
            media.put("profil/" + name, files.get("photo"));
            user.put("photo", name);
            return userJson(p.get("username"));
        } else if (followPath.matches() && isPost) {
            if (!users.containsKey(followPath.group(1)) || !users.containsKey(p.get("username"))) return null;
            String[] follow = {p.get("username"), followPath.group(1)};
            follows.removeIf(f -> f[0].equals(follow[0]) && f[1].equals(follow[1]));
            if (followPath.group(2).equals("follow")) follows.add(follow);
            return new JSONObject().put("status", followPath.group(2));
        } else if (path.equals("usertofollow")) {
            String me = p.get("username");
            JSONArray others = new JSONArray();
            for (String username : users.keySet()) {
                if (username.equals(me)) continue;
                String status = follows(username, me) ? "follower" : follows(me, username) ? "unfollow" : "following";
                others.put(userJson(username).put("status", status));
            }
            return others;
        } else if (path.equals("sendmessages") && isPost) {
            messages.add(p);
            return new JSONObject().put("status", "sent");
        } else if (path.equals("news/fcms") && isPost) {
            registrations.add(p);
            return new JSONObject().put("status", "registered");
        } else if (path.startsWith("pushs/") && "push".equals(p.get("type"))) {
            String id = path.substring("pushs/".length());
            if (!id.matches("\\d+") || !posts.containsKey(Integer.parseInt(id))) return null;
            pushes.add(id);
            return new JSONObject().put("status", "pushed");
        }
        return null;
    }

    private boolean follows(String follower, String followed) {
        synchronized (follows) {
            for (String[] follow : follows) {
                if (follow[0].equals(follower) && follow[1].equals(followed)) return true;
            }
        }
        return false;
    }

    private int count(int side, String username) {
        int count = 0;
        synchronized (follows) {
            for (String[] follow : follows) {
                if (follow[side].equals(username)) count++;
            }
        }
        return count;
    }

    private List<JSONObject> newestFirst() {
        List<JSONObject> list = new ArrayList<>(posts.values());
        Collections.reverse(list);
        return list;
    }

    private JSONObject userJson(String username) throws JSONException {
        JSONObject user = users.get(username);
        int pts = 0;
        for (JSONObject item : posts.values()) {
            if (item.getString("username").equals(username)) pts++;
        }
        String links = "users/" + username + "/";
        return new JSONObject().put("username", username).put("photo", user.optString("photo", "default"))
                .put("description", user.optString("description")).put("first_name", user.optString("first_name"))
                .put("last_name", user.optString("last_name")).put("email", user.optString("email"))
                .put("emploi", user.optString("emploi")).put("pts", pts)
                .put("_links", new JSONObject().put("url_follow", href(links + "follow"))
                        .put("url_acceptfollower", href(links + "accept")).put("url_unfollow", href(links + "unfollow"))
                        .put("url_followers", href(links + "followers")).put("url_followings", href(links + "followings"))
                        .put("num_follower", new JSONObject().put("href", count(1, username)))
                        .put("num_follower_accepted", new JSONObject().put("href", count(0, username))));
    }

    private JSONObject postJson(JSONObject item) throws JSONException {
        int id = item.getInt("id");
        int children = 0;
        for (JSONObject other : posts.values()) {
            if (other.optInt("parent", -1) == id) children++;
        }
        JSONObject json = new JSONObject().put("created_at", item.getString("created_at")).put("info", item.getString("info"))
                .put("views", item.optInt("views")).put("likes", item.optInt("likes")).put("is_pub", false)
                .put("auteur", userJson(item.getString("username")))
                .put("_links", new JSONObject().put("url_ryarenga", href("ryarengas/" + id))
                        .put("url_delete", href("ryarengas/" + id + "/delete"))
                        .put("url_response", href("ryarengas/" + id + "/responses"))
                        .put("url_comment", href("ryarengas/" + id + "/responses"))
                        .put("num_children", new JSONObject().put("href", children)));
        for (String optional : new String[]{"photo1", "photo2", "audio", "video", "url_meta", "titre_meta", "desc_meta",
                "photo_meta", "audio_meta", "video_meta"}) {
            if (item.has(optional)) json.put(optional, item.getString(optional));
        }
        return json;
    }

    private JSONArray postsJson(List<JSONObject> items) throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject item : items) {
            array.put(postJson(item));
        }
        return array;
    }

    private static JSONObject href(String path) throws JSONException {
        return new JSONObject().put("href", path);
    }

    private static String format(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> params = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) return params;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    /** Splits a multipart body into its text fields and its files. */
    private static void multipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, part.length() - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            if (headers.contains("filename=")) {
                files.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                params.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
