// A small working replacement of the app's API server for runs and tests: the JDK's HTTP server, state in memory seeded from seed.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Endpoints are the API names (POST form fields or query); answers are {"code","message","result"}.
 * Pictures: /pic/WxH-RRGGBB.png (a solid PNG made on demand) and uploaded avatars; /page/NAME is a
 * tiny HTML page for ad and share links. Lists are paged 20 to a page from page 1.
 */
public class StubServer {
    public static final String OK = "0", NODATA = "1", FAIL = "2";
    private static final int ROWS = 20;
    private static final Pattern PIC = Pattern.compile("(\\d{1,3})x(\\d{1,3})-([0-9a-fA-F]{6})\\.png");

    static class Coll { int id; String name, desc, cover; }
    static class Post { int id, cid, dig, share; long ago, addtime; String title; List<String> imgs; }
    static class Comment { int id, pid; long ago, addtime; String uid, touid, content, posi; }
    static class User {
        String uid, username, avatar;
        int sex = -1, at = 1;
        TreeMap<String, String> binds = new TreeMap<String, String>(); // platform "1|2|3" -> its uid
        LinkedHashSet<Integer> subs = new LinkedHashSet<Integer>(), digs = new LinkedHashSet<Integer>();
    }
    static class Seed {
        List<Coll> collections; List<Post> posts; List<User> users; List<Comment> comments;
        JsonArray focusApp, focusDetail, feedAds, apps; JsonObject viewAd, share;
    }
    static class Fail extends RuntimeException {
        final String code; // null: no such endpoint (404)
        Fail(String code, String message) { super(message); this.code = code; }
    }

    private final HttpServer http;
    private final String url;
    private final Gson gson = new Gson();
    private final Seed seed;
    private final Map<Integer, Coll> colls = new LinkedHashMap<Integer, Coll>();
    private final Map<Integer, Post> posts = new LinkedHashMap<Integer, Post>(); // newest first
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final List<Comment> comments = new ArrayList<Comment>(); // oldest first
    private final Map<String, String> accounts = new HashMap<String, String>(); // "bind:platform uid" -> uid
    private final Map<String, byte[]> pics = new HashMap<String, byte[]>();
    private int lastUid, lastComment, lastPic;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        InputStream in = StubServer.class.getResourceAsStream("/stubserver/seed.json");
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        in.close();
        seed = gson.fromJson(text.replace("{base}", url), Seed.class);
        long now = now();
        for (Coll c : seed.collections) colls.put(c.id, c);
        Collections.sort(seed.posts, new Comparator<Post>() {
            public int compare(Post a, Post b) { return a.ago != b.ago ? Long.compare(a.ago, b.ago) : b.id - a.id; }
        });
        for (Post p : seed.posts) { p.addtime = now - p.ago * 60; posts.put(p.id, p); }
        for (User u : seed.users) {
            users.put(u.uid, u);
            lastUid = Math.max(lastUid, Integer.parseInt(u.uid));
            for (Map.Entry<String, String> b : u.binds.entrySet()) accounts.put(b.getKey() + ":" + b.getValue(), u.uid);
            for (int id : u.digs) posts.get(id).dig++;
        }
        for (Comment c : seed.comments) { c.addtime = now - c.ago * 60; lastComment = Math.max(lastComment, c.id); comments.add(c); }
        Collections.sort(comments, new Comparator<Comment>() {
            public int compare(Comment a, Comment b) { return Long.compare(a.addtime, b.addtime); }
        });
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException { serve(ex); }
        });
        http.start();
    }

    public static StubServer start(int port) throws IOException { return new StubServer(port); }
    public int port() { return http.getAddress().getPort(); }
    public String url() { return url; }
    public void stop() { http.stop(0); }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
    }

    private synchronized void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        byte[] body = null;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            Map<String, String> p = params(ex);
            if (path.startsWith("pic/")) {
                body = picture(path.substring(4));
                type = body == null ? null : URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(body));
            } else if (path.startsWith("page/")) {
                body = ("<html><body><h1>" + path.substring(5) + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                Object result = null;
                String code = OK, message = "成功";
                try {
                    result = answer(path, p);
                } catch (Fail f) {
                    code = f.code;
                    message = f.getMessage();
                }
                if (code != null) body = gson.toJson(map("code", code, "message", message, "result", result)).getBytes(StandardCharsets.UTF_8);
            }
            if (body == null) status = 404;
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            status = 500;
            body = null;
        }
        if (body == null) {
            ex.sendResponseHeaders(status, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
        }
        ex.close();
    }

    private Object answer(String path, Map<String, String> p) throws IOException {
        String uid = p.get("uid");
        switch (path) {
            case "userLogin": return login(p);
            case "getUserInfo": return userJson(user(uid));
            case "editUserName": { User u = user(uid); u.username = need(p, "username").trim(); return userJson(u); }
            case "editUserSex": {
                User u = user(uid);
                int sex = num(need(p, "sex"), 9);
                if (sex < -1 || sex > 1) throw new Fail(FAIL, "性别参数错误");
                u.sex = sex;
                return userJson(u);
            }
            case "editUserAvatar": return avatar(user(uid), need(p, "avatar"));
            case "unBind": {
                User u = user(uid);
                String bind = need(p, "bind"), openid = u.binds.remove(bind);
                if (openid == null) throw new Fail(FAIL, "未绑定该平台");
                accounts.remove(bind + ":" + openid);
                return userJson(u);
            }
            case "getFocusApp": return map("gdt", "0", "list", seed.focusApp);
            case "getFocusDetail": return map("gdt", "0", "list", seed.focusDetail);
            case "getShareSetting": return seed.share;
            case "getListApp": return page(seed.apps.asList(), p);
            case "getAt": return map("notice", user(uid).at);
            case "setAt": { User u = user(uid); u.at = 1 - u.at; return map("notice", u.at); }
            case "getListCollect": {
                User u = optUser(uid);
                List<Object> r = new ArrayList<Object>();
                for (Coll c : page(new ArrayList<Coll>(colls.values()), p)) {
                    r.add(map("id", c.id + "", "name", c.name, "desc", c.desc, "cover", c.cover,
                            "ordernum", subscribers(c.id) + "", "isorder", u != null && u.subs.contains(c.id) ? 1 : 0));
                }
                return r;
            }
            case "getList": {
                Coll c = coll(p.get("cid"));
                User u = optUser(uid);
                List<Post> l = inColls(Collections.singleton(c.id));
                return map("count", l.size() + "", "ordernum", subscribers(c.id) + "",
                        "isorder", u != null && u.subs.contains(c.id) ? 1 : 0, "list", rows(page(l, p), liked(u)));
            }
            case "saveCollect":
            case "deleteCollect": {
                User u = user(uid);
                Coll c = coll(p.get("cid"));
                if (path.equals("saveCollect")) u.subs.add(c.id); else u.subs.remove(c.id);
                return map("cid", c.id, "ordernum", subscribers(c.id) + "");
            }
            case "getMyCollect": {
                List<Object> r = new ArrayList<Object>();
                for (int cid : subscribed(p)) {
                    int n = 0;
                    for (Post x : inColls(Collections.singleton(cid))) if (x.addtime > now() - 86400) n++;
                    Coll c = colls.get(cid);
                    r.add(map("cid", c.id, "name", c.name, "cover", c.cover, "newnum", n));
                }
                if (r.isEmpty()) throw new Fail(NODATA, "还没有订阅");
                return r;
            }
            case "getListNew": {
                List<Object> r = rows(page(new ArrayList<Post>(posts.values()), p), liked(null));
                for (int i = 0; !r.isEmpty() && num(p.get("page"), 1) <= 1 && i < seed.feedAds.size(); i++) {
                    r.add(Math.min(2 + i, r.size()), seed.feedAds.get(i));
                }
                return r;
            }
            case "getListOrder": return rows(page(inColls(subscribed(p)), p), liked(optUser(uid)));
            case "getListDig": {
                User u = optUser(uid);
                Set<Integer> ids = u != null ? u.digs : ids(p.get("ids"));
                return rows(page(digged(ids), p), ids);
            }
            case "saveDig":
            case "delDig": {
                User u = user(uid);
                Post x = post(p.get("id"));
                if (path.equals("saveDig")) {
                    if (!u.digs.add(x.id)) throw new Fail(FAIL, "已经赞过了");
                    x.dig++;
                } else {
                    if (!u.digs.remove(x.id)) throw new Fail(FAIL, "还没有赞过");
                    x.dig--;
                }
                return map("id", x.id, "dig", x.dig);
            }
            case "getView": return view(post(p.get("id")), optUser(uid), p.get("from"), p.get("cid"));
            case "saveComment": {
                User u = user(uid);
                Post x = post(p.get("id"));
                Comment c = new Comment();
                c.touid = p.get("touid") == null ? null : user(p.get("touid")).uid;
                c.content = need(p, "cot");
                c.posi = p.get("posi");
                c.id = ++lastComment;
                c.pid = x.id;
                c.uid = u.uid;
                c.addtime = now();
                comments.add(c);
                return map("id", c.id);
            }
            case "getListComment":
            case "getListFeed": {
                User u = user(uid);
                boolean mine = path.equals("getListComment");
                List<Object> r = new ArrayList<Object>();
                for (Comment c : page(comments(u.uid, mine), p)) {
                    User w = users.get(c.uid);
                    r.add(map("id", c.pid + "", "touid", c.touid, "content", enc(c.content), "username", w.username,
                            "avatar", w.avatar, "thumb", thumb(posts.get(c.pid)), "addtime", c.addtime));
                }
                return r;
            }
            case "getNotice": {
                User u = optUser(uid);
                Set<Integer> subs = subscribed(p);
                int did = num(p.get("did"), 0), oid = num(p.get("oid"), 0), fid = num(p.get("fid"), 0), aid = num(p.get("aid"), 0);
                int day = 0, order = 0, feed = 0, app = 0;
                for (Post x : posts.values()) {
                    if (x.id > did) day++;
                    if (x.id > oid && subs.contains(x.cid)) order++;
                }
                if (u != null) for (Comment c : comments(u.uid, false)) if (c.pid > fid) feed++;
                for (JsonElement a : seed.apps) if (a.getAsJsonObject().get("id").getAsInt() > aid) app++;
                return map("day", day, "order", order, "feed", feed, "app", app);
            }
            default: throw new Fail(null, "");
        }
    }

    private Object login(Map<String, String> p) {
        String openid = need(p, "openid"), bind = need(p, "bind");
        if (!bind.matches("[123]")) throw new Fail(FAIL, "不支持的登录平台");
        User u = users.get(accounts.get(bind + ":" + openid)), me = users.get(p.get("uid"));
        if (me != null) { // a signed-in user binds the platform account, taken from any other user that held it
            if (u != null) u.binds.remove(bind);
            String old = me.binds.put(bind, openid);
            if (old != null) accounts.remove(bind + ":" + old);
            accounts.put(bind + ":" + openid, me.uid);
            return userJson(me);
        }
        if (u == null) {
            u = new User();
            u.uid = String.valueOf(++lastUid);
            u.username = p.containsKey("username") ? p.get("username") : "用户" + u.uid;
            u.avatar = p.containsKey("avatar") ? p.get("avatar") : url + "pic/96x96-9e9e9e.png";
            u.sex = Math.max(-1, Math.min(1, num(p.get("sex"), -1)));
            u.binds.put(bind, openid);
            users.put(u.uid, u);
            accounts.put(bind + ":" + openid, u.uid);
        }
        return userJson(u);
    }

    private Object avatar(User u, String base64) throws IOException {
        byte[] b;
        try {
            b = Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            b = new byte[0];
        }
        if (b.length == 0 || ImageIO.read(new ByteArrayInputStream(b)) == null) throw new Fail(FAIL, "头像图片无效");
        String name = "avatar-" + u.uid + "-" + (++lastPic);
        pics.put(name, b);
        u.avatar = url + "pic/" + name;
        return map("avatar", u.avatar);
    }

    private Object view(Post x, User u, String from, String cid) {
        List<Post> l;
        if ("collect".equals(from)) l = inColls(Collections.singleton(cid == null ? x.cid : coll(cid).id));
        else if (u != null && "order".equals(from)) l = inColls(u.subs);
        else if (u != null && "dig".equals(from)) l = digged(u.digs);
        else if (u != null && ("comment".equals(from) || "feed".equals(from))) {
            LinkedHashSet<Post> s = new LinkedHashSet<Post>();
            for (Comment c : comments(u.uid, "comment".equals(from))) s.add(posts.get(c.pid));
            l = new ArrayList<Post>(s);
        } else l = new ArrayList<Post>(posts.values());
        int i = l.indexOf(x);
        List<Object> imgs = new ArrayList<Object>(), cs = new ArrayList<Object>();
        for (String s : x.imgs) {
            Matcher m = PIC.matcher(s.substring(s.lastIndexOf('/') + 1));
            imgs.add(m.matches() ? map("path", s, "width", m.group(1), "height", m.group(2)) : map("path", s));
        }
        for (Comment c : comments) {
            if (c.pid == x.id) cs.add(map("uid", c.uid, "content", enc(c.content), "avatar", users.get(c.uid).avatar, "posi", c.posi));
        }
        return map("id", x.id + "", "title", x.title, "shareurl", url + "page/post-" + x.id, "comment", cs.size() + "",
                "imgs", imgs, "comments", cs, "pre_id", i > 0 ? l.get(i - 1).id + "" : null,
                "next_id", i >= 0 && i + 1 < l.size() ? l.get(i + 1).id + "" : null, "ad", seed.viewAd);
    }

    /** Rows of GetListNew / GetList / GetListOrder. */
    private List<Object> rows(List<Post> l, Set<Integer> liked) {
        List<Object> r = new ArrayList<Object>();
        for (Post x : l) {
            Coll c = colls.get(x.cid);
            int n = 0;
            for (Comment m : comments) if (m.pid == x.id) n++;
            r.add(map("id", x.id, "cid", x.cid, "name", c.name, "cover", c.cover, "title", x.title, "addtime", x.addtime,
                    "imgnum", x.imgs.size(), "thumb", thumb(x), "shareurl", url + "page/post-" + x.id, "comment", n,
                    "share", x.share, "dig", x.dig, "isdig", liked.contains(x.id) ? 1 : 0));
        }
        return r;
    }

    private Object userJson(User u) {
        return map("uid", u.uid, "username", u.username, "sex", u.sex, "avatar", u.avatar, "bind", String.join("|", u.binds.keySet()));
    }

    private User user(String uid) {
        User u = uid == null ? null : users.get(uid);
        if (u == null) throw new Fail(FAIL, "用户不存在");
        return u;
    }

    private User optUser(String uid) { return uid == null ? null : user(uid); }

    private Post post(String id) {
        Post x = posts.get(num(id, -1));
        if (x == null) throw new Fail(FAIL, "内容不存在");
        return x;
    }

    private Coll coll(String cid) {
        Coll c = colls.get(num(cid, -1));
        if (c == null) throw new Fail(FAIL, "专辑不存在");
        return c;
    }

    private int subscribers(int cid) {
        int n = 0;
        for (User u : users.values()) if (u.subs.contains(cid)) n++;
        return n;
    }

    /** The user's subscriptions, or a guest's "cids" (comma separated, unknown ones left out). */
    private Set<Integer> subscribed(Map<String, String> p) {
        if (p.get("uid") != null) return user(p.get("uid")).subs;
        Set<Integer> s = ids(p.get("cids"));
        s.retainAll(colls.keySet());
        return s;
    }

    private List<Post> inColls(Collection<Integer> cids) {
        List<Post> l = new ArrayList<Post>();
        for (Post x : posts.values()) if (cids.contains(x.cid)) l.add(x);
        return l;
    }

    /** Liked posts, last liked first. */
    private List<Post> digged(Collection<Integer> ids) {
        List<Post> l = new ArrayList<Post>();
        for (int id : ids) if (posts.containsKey(id)) l.add(0, posts.get(id));
        return l;
    }

    /** Comments written by uid (mine) or addressed to uid, newest first. */
    private List<Comment> comments(String uid, boolean mine) {
        List<Comment> l = new ArrayList<Comment>();
        for (Comment c : comments) if (uid.equals(mine ? c.uid : c.touid)) l.add(0, c);
        return l;
    }

    private Set<Integer> liked(User u) { return u == null ? Collections.<Integer>emptySet() : u.digs; }

    private static String thumb(Post x) { return x.imgs.isEmpty() ? null : x.imgs.get(0); }

    private static Set<Integer> ids(String s) {
        Set<Integer> r = new LinkedHashSet<Integer>();
        for (String id : s == null ? new String[0] : s.split(",")) if (num(id.trim(), -1) >= 0) r.add(num(id.trim(), -1));
        return r;
    }

    private static <T> List<T> page(List<T> l, Map<String, String> p) {
        int from = (int) Math.min(l.size(), (Math.max(1, num(p.get("page"), 1)) - 1L) * ROWS);
        return new ArrayList<T>(l.subList(from, Math.min(l.size(), from + ROWS)));
    }

    private byte[] picture(String name) throws IOException {
        Matcher m = PIC.matcher(name);
        if (!pics.containsKey(name) && m.matches()) {
            BufferedImage im = new BufferedImage(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), BufferedImage.TYPE_INT_RGB);
            int[] row = new int[im.getWidth()];
            Arrays.fill(row, Integer.parseInt(m.group(3), 16));
            for (int y = 0; y < im.getHeight(); y++) im.setRGB(0, y, row.length, 1, row, 0, row.length);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(im, "png", out);
            pics.put(name, out.toByteArray());
        }
        return pics.get(name);
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        String q = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String s : ((q == null ? "" : q) + "&" + body).split("&")) {
            int i = s.indexOf('=');
            if (i > 0 && i < s.length() - 1) {
                p.put(URLDecoder.decode(s.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(s.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    private static String need(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) throw new Fail(FAIL, "缺少参数 " + key);
        return v;
    }

    private static int num(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Comment text goes out URL-encoded: every screen URL-decodes it. */
    private static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }

    private static long now() { return System.currentTimeMillis() / 1000; }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
