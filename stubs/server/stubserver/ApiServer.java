// Stands in for the app's own HTTP API server: every path the loaders call, answered from the in-memory Store;
// also for the image and page hosts behind the addresses it and the sign-in stand-ins hand out (files, banners, avatars).
package stubserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import stubserver.Store.Fail;
import stubserver.Store.Live;
import stubserver.Store.Mission;
import stubserver.Store.User;

final class ApiServer {
    interface Route {
        Object run(Req r) throws Exception;
    }

    static final class Req {
        final Map<String, String> p = new HashMap<>();
        String token;
        User user;

        boolean has(String k) {
            return p.get(k) != null && !p.get(k).isEmpty();
        }

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        long l(String k) {
            try {
                return (long) Double.parseDouble(s(k));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        int i(String k) {
            return (int) l(k);
        }

        boolean b(String k) {
            return "true".equalsIgnoreCase(s(k)) || "1".equals(s(k));
        }
    }

    private static final long HALF_HOUR = 30 * 60 * 1000L;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Boolean> needToken = new HashMap<>();
    private final Store st;
    private final Random rnd = new Random();
    private HttpServer http;
    private ExecutorService pool;

    ApiServer(Store st) {
        this.st = st;
        login();
        social();
        room();
        missions();
        payment();
    }

    void start(String host, int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(host, port), 50);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stubserver-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    void stop() {
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
        http = null;
        pool = null;
    }

    private void on(boolean token, Route r, String... paths) {
        for (String p : paths) {
            routes.put(p, r);
            needToken.put(p, token);
        }
    }

    // ---- transport ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                byte[] b = null;
                try {
                    b = st.files.get(Integer.parseInt(path.substring(7).replace(".jpg", "")));
                } catch (NumberFormatException ignored) {
                }
                JSONObject banner = banner(path, "/files/banner-");
                // A banner image is a plain 320 x 120 JPEG coloured from the banner's title, not
                // picture content. It takes the place of any stored file matched by a number.
                if (banner != null) b = image(banner.getString("title"), 320, 120);
                send(ex, b == null ? 404 : 200, "image/jpeg", b == null ? new byte[0] : b);
                return;
            }
            if (path.startsWith("/avatar/")) {
                // the avatar hosts of the sign-in stand-ins: /avatar/<site>/<account…>/<size>.jpg, coloured by the account
                String name = path.substring(path.lastIndexOf('/') + 1);
                // Any /avatar path answers 200 with a single-colour JPEG coloured from its
                // directory part, unlike a sign-in site's avatar host, which serves the account's
                // own picture. For example, ".../40.jpg" gives 40 x 40, while a name outside 1 to
                // 999 followed by .jpg gives 100 x 100.
                int size = name.matches("[1-9]\\d{0,2}\\.jpg") ? Integer.parseInt(name.replace(".jpg", "")) : 100;
                send(ex, 200, "image/jpeg", image(path.substring(0, path.lastIndexOf('/')), size, size));
                return;
            }
            if (path.startsWith("/banner/")) {
                JSONObject banner = banner(path, "/banner/");
                String t = banner == null ? null : banner.getString("title");
                // A banner's link opens a minimal HTML page holding only the banner's title, in
                // the page title and as a heading. An unknown id gets an empty 404.
                send(ex, banner == null ? 404 : 200, "text/html;charset=utf-8", banner == null ? new byte[0]
                        : ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t + "</title></head><body><h1>"
                        + t + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (outside(ex, path)) return;
            Route route = routes.get(path);
            if (route == null) {
                send(ex, 404, "application/json;charset=utf-8", Json.envelope(404, null, "no such path", 0, 0));
                return;
            }
            Req r = parse(ex);
            int code = 200, pages = 0, total = 0;
            String message = "ok";
            Object data;
            synchronized (st) {
                r.user = st.byToken(r.token);
                try {
                    if (needToken.get(path) && r.user == null) throw new Fail(10101, "token invalid");
                    data = route.run(r);
                    if (data instanceof Json.Page) {
                        Json.Page pg = (Json.Page) data;
                        pages = pg.pages;
                        total = pg.total;
                        // An empty page carries empty data: the app's loaders read that as the list's end.
                        data = pg.data != null ? pg.data : pg.items.isEmpty() ? null : pg.items;
                    }
                } catch (Fail f) {
                    code = f.code;
                    message = f.getMessage();
                    data = null;
                }
            }
            send(ex, 200, "application/json;charset=utf-8", Json.envelope(code, data, message, pages, total));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The banner the path names by id after the prefix (…/1, …-1.jpg), or null. */
    private JSONObject banner(String path, String prefix) {
        if (!path.startsWith(prefix)) return null;
        String id = path.substring(prefix.length()).replace(".jpg", "");
        synchronized (st) {
            for (JSONObject b : st.banners) if (String.valueOf(b.get("id")).equals(id)) return b;
        }
        return null;
    }

    /** A plain w x h JPEG of one colour, made from the key: one colour per banner or account. */
    private static byte[] image(String key, int w, int h) throws IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | key.hashCode() & 0xbfbfbf;
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        java.io.ByteArrayOutputStream o = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "jpg", o);
        return o.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.token = ex.getRequestHeaders().getFirst("token");
        form(r.p, ex.getRequestURI().getRawQuery());
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
            body = b.toByteArray();
        }
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.toLowerCase().startsWith("multipart/")) {
            multipart(r.p, body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim());
        } else if (body.length > 0) {
            form(r.p, new String(body, StandardCharsets.UTF_8));
        }
        return r;
    }

    private static void form(Map<String, String> p, String s) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq), v = eq < 0 ? "" : kv.substring(eq + 1);
            p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /** Text parts become parameters; a file part is stored and its parameter becomes the stored URL. */
    private void multipart(Map<String, String> p, byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int from = headEnd + 4, to = Math.max(from, next - 2);
            String name = attr(head, "name");
            if (name != null) {
                if (attr(head, "filename") != null) {
                    synchronized (st) {
                        p.put(name, st.storeFile(java.util.Arrays.copyOfRange(body, from, to)));
                    }
                } else {
                    p.put(name, new String(body, from, to - from, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- shared checks ----

    private static String cc(Req r) {
        String c = r.s("countryCode").replace("+", "");
        return c.isEmpty() ? "86" : c;
    }

    private static String mobile(Req r) {
        String m = r.s("mobile");
        if (!m.matches("\\d{5,15}")) throw new Fail(20106, "mobile error");
        return m;
    }

    private static String key(Req r) {
        return cc(r) + "-" + mobile(r);
    }

    private String checkCode(Req r) {
        String k = key(r), c = st.codes.get(k);
        if (c == null || !c.equals(r.s("code"))) throw new Fail(20105, "wrong verification code");
        st.codes.remove(k);
        return k;
    }

    private static String agentId(Req r) {
        int t = r.i("type");
        if ((t != 1 && t != 2 && t != 5) || !r.has("agentId")) throw new Fail(20406, "json fail");
        return r.s("agentId");
    }

    private static Store.Agent agent(Req r, String nickName) {
        Store.Agent a = new Store.Agent();
        a.type = r.i("type");
        a.agentId = agentId(r);
        a.agentToken = r.s("agentToken");
        a.expires = r.s("agentTokenExpires");
        a.nickName = nickName;
        return a;
    }

    private void record(Req r, String path) {
        Map<String, String> m = new HashMap<>(r.p);
        m.put("path", path);
        m.put("uid", r.user == null ? "" : String.valueOf(r.user.uid));
        st.received.add(m);
    }

    private Live onAir(long id) {
        Live l = st.live(id);
        if (!l.active()) throw new Fail(30002, "live is not on");
        return l;
    }

    private List<Live> lives(Predicate<Live> p, Comparator<Live> order) {
        List<Live> l = new ArrayList<>();
        for (Live x : st.lives.values()) if (!x.deleted && p.test(x)) l.add(x);
        l.sort(order);
        return l;
    }

    private Live trailer(User me) {
        List<Live> l = lives(x -> x.anchor == me.uid && x.status == 0, Comparator.comparingLong(x -> x.beginTime));
        return l.isEmpty() ? null : l.get(0);
    }

    private void section(List<Object> items, String title, List<Live> lives, User me) {
        if (lives.isEmpty()) return;
        if (title != null) items.add(Json.obj("type", 101, "obj", title));
        for (Live l : lives) items.add(Json.obj("type", 102, "obj", st.live(l, me)));
    }

    private void fill(Live l, Req r) {
        l.desc = r.s("liveDesc");
        l.location = r.s("location");
        if (r.has("latitude")) l.latitude = r.s("latitude");
        if (r.has("longitude")) l.longitude = r.s("longitude");
        l.shareFlag = r.i("shareFlag");
        l.thumb = r.s("thumbnailFile");
    }

    // ---- login and account ----

    private void login() {
        on(false, r -> {
            String code = String.format("%04d", rnd.nextInt(10000));
            st.codes.put(key(r), code);
            return code;
        }, "/login/code/acquire");
        on(false, r -> {
            int type = r.i("type");
            User u;
            if (type == 3) {
                String k = checkCode(r);
                u = st.byMobile(cc(r), r.s("mobile"));
                if (u == null) {
                    st.verified.add(k);
                    throw new Fail(2004, "not registered");
                }
            } else {
                u = st.byAgent(type, agentId(r));
                if (u == null) throw new Fail(2004, "not registered");
                u.agents.get(type).agentToken = r.s("agentToken");
                u.agents.get(type).expires = r.s("agentTokenExpires");
            }
            return st.loginForm(u, st.newToken(u));
        }, "/login/action");
        on(false, r -> {
            User u;
            if (r.i("type") == 3) {
                String m = mobile(r), k = key(r);
                if (!st.verified.contains(k)) throw new Fail(20105, "mobile not verified");
                if (st.byMobile(cc(r), m) != null) throw new Fail(20104, "mobile already registered");
                st.verified.remove(k);
                u = st.newUser();
                u.mobile = m;
                u.countryCode = cc(r);
            } else {
                if (st.byAgent(r.i("type"), agentId(r)) != null) throw new Fail(20403, "account already registered");
                u = st.newUser();
                Store.Agent a = agent(r, r.s("agentName"));
                u.agents.put(a.type, a);
            }
            if (r.has("name")) u.nickName = r.s("name");
            u.sex = r.has("sex") ? r.i("sex") : -1;
            u.avatar = r.has("avatar") ? r.s("avatar") : r.s("avatarUrl");
            return st.loginForm(u, st.newToken(u));
        }, "/login/create");
        on(false, r -> {
            if (r.token != null) st.tokens.remove(r.token);
            return null;
        }, "/user/logout");
        on(false, r -> {
            if (r.user != null) r.user.clientId = r.s("clientId");
            return null;
        }, "/device/update");
        on(true, r -> {
            User me = r.user;
            if (r.i("type") == 3) {
                String m = mobile(r);
                User other = st.byMobile(cc(r), m);
                if (other != null && other != me) throw new Fail(20104, "mobile already taken");
                checkCode(r);
                me.mobile = m;
                me.countryCode = cc(r);
            } else {
                User other = st.byAgent(r.i("type"), agentId(r));
                if (other != null && other != me) throw new Fail(20404, "account bound elsewhere");
                Store.Agent a = agent(r, r.s("nickName"));
                me.agents.put(a.type, a);
            }
            return null;
        }, "/user/bind");
        on(true, r -> {
            r.user.agents.remove(r.i("type"));
            return null;
        }, "/user/unbind");
        on(true, r -> {
            List<JSONObject> agents = new ArrayList<>();
            for (Store.Agent a : r.user.agents.values()) agents.add(st.agent(a));
            return Json.obj("agents", agents, "mobile", r.user.mobile);
        }, "/user/settings/info");
        on(true, r -> {
            User me = r.user;
            if (r.has("nickName")) me.nickName = r.s("nickName");
            if (r.p.containsKey("signature")) me.signature = r.s("signature");
            if (r.has("sex")) me.sex = r.i("sex");
            if (r.has("avatar")) me.avatar = r.s("avatar");
            return null;
        }, "/user/settings/update");
        on(true, r -> st.version, "/version");
        on(true, r -> {
            record(r, "/feedback");
            return null;
        }, "/feedback");
    }

    // ---- home lists, heralds, follows, messages ----

    private void social() {
        on(true, r -> {
            User me = r.user;
            List<Object> items = new ArrayList<>();
            if (!st.banners.isEmpty()) items.add(Json.obj("type", 100, "obj", st.banners));
            section(items, "正在直播", lives(Live::active, (a, b) -> b.viewers.size() - a.viewers.size()), me);
            section(items, "直播预告", lives(x -> x.status == 0, Comparator.comparingLong(x -> x.beginTime)), me);
            section(items, "精彩回放", lives(x -> x.status == 2, (a, b) -> Long.compare(b.endTime, a.endTime)), me);
            return new Json.Page(items, r.i("page"));
        }, "/index/hot", "/live/list", "/live/list/recommend");
        on(true, r -> {
            User me = r.user;
            List<Object> items = new ArrayList<>();
            Predicate<Live> followed = x -> me.follows.contains(x.anchor);
            section(items, null, lives(followed.and(Live::active), (a, b) -> Long.compare(b.beginTime, a.beginTime)), me);
            section(items, null, lives(followed.and(x -> x.status == 0), Comparator.comparingLong(x -> x.beginTime)), me);
            section(items, null, lives(followed.and(x -> x.status == 2), (a, b) -> Long.compare(b.endTime, a.endTime)), me);
            me.followSeen = System.currentTimeMillis();
            Json.Page pg = new Json.Page(items, r.i("page"));
            pg.data = Json.obj("hasFollows", !me.follows.isEmpty(), "list", pg.items);
            return pg;
        }, "/index/follow");
        on(true, r -> {
            st.live(r.l("liveId")).interested.add(r.user.uid);
            return null;
        }, "/action/interested");
        on(true, r -> {
            st.live(r.l("liveId")).interested.remove(r.user.uid);
            return null;
        }, "/action/interested/cancel");
        on(true, r -> {
            Live l = st.lives.get(r.l("advanceId"));
            if (l == null || l.deleted) throw new Fail(2007, "herald deleted");
            List<JSONObject> users = new ArrayList<>();
            for (Long id : l.interested) users.add(st.mqttUser(st.users.get(id)));
            return Json.obj("advance", st.live(l, r.user), "users", users);
        }, "/advance/detail");
        on(true, r -> {
            st.own(r.l("advanceId"), r.user).deleted = true;
            return null;
        }, "/delete/advance");
        on(true, r -> {
            Live l = st.own(r.l("liveId"), r.user);
            if (l.active()) st.close(l, 2, 3, null);
            l.deleted = true;
            return null;
        }, "/delete/live");
        on(true, r -> {
            long uid = r.l("uid");
            List<Object> out = new ArrayList<>();
            for (Live l : lives(x -> x.anchor == uid && x.status != 0, (a, b) -> Long.compare(b.createTime, a.createTime))) {
                out.add(st.live(l, r.user));
            }
            return new Json.Page(out, r.i("page"));
        }, "/home/live/info");
        on(true, r -> {
            User u = st.user(r.l("uid"));
            return Json.obj("subscriberForm", st.viewer(u, r.user), "follows", u.follows.size(), "fans", u.fans.size());
        }, "/home/index");
        on(true, r -> {
            User me = r.user, u = st.user(r.l("uid"));
            if (u == me) throw new Fail(20505, "cannot follow yourself");
            if (me.follows.add(u.uid)) {
                u.fans.add(me.uid);
                st.message(u.uid, me.uid, 2, "关注了你", null);
                Live on = st.activeLiveOf(u.uid);
                if (on != null) st.pub(on, 10, st.mqttUser(me));
            }
            return null;
        }, "/home/follow");
        on(true, r -> {
            User u = st.user(r.l("uid"));
            r.user.follows.remove(u.uid);
            u.fans.remove(r.user.uid);
            return null;
        }, "/home/unfollow");
        on(true, r -> {
            List<Long> ids = new ArrayList<>(st.user(r.l("uid")).follows);
            Collections.reverse(ids);
            return new Json.Page(st.viewers(ids, r.user), r.i("page"));
        }, "/home/follow/info");
        on(true, r -> {
            List<Long> ids = new ArrayList<>(st.user(r.l("uid")).fans);
            Collections.reverse(ids);
            return new Json.Page(st.viewers(ids, r.user), r.i("page"));
        }, "/home/fans/info");
        on(true, r -> {
            List<Store.Message> mine = new ArrayList<>();
            for (Store.Message m : st.messages) if (m.to == r.user.uid) mine.add(m);
            Collections.reverse(mine);
            Json.Page pg = new Json.Page(mine, r.i("page"));
            List<Object> out = new ArrayList<>();
            for (Object o : pg.items) {
                out.add(st.messageJson((Store.Message) o, r.user));
                ((Store.Message) o).unread = false;
            }
            pg.data = out;
            return pg;
        }, "/home/messages");
        on(true, r -> {
            st.messages.removeIf(m -> m.to == r.user.uid && String.valueOf(m.id).equals(r.s("id")));
            return null;
        }, "/home/messages/delete");
        on(true, r -> {
            User me = r.user;
            int unread = 0;
            for (Store.Message m : st.messages) if (m.to == me.uid && m.unread) unread++;
            boolean fresh = !lives(x -> me.follows.contains(x.anchor) && (x.status == 0 || x.active())
                    && x.createTime > me.followSeen, (a, b) -> 0).isEmpty();
            return Json.obj("messageNum", unread, "followNum", fresh ? 1 : 0);
        }, "/home/messages/new", "/home/messages/new#");
        on(true, r -> {
            st.live(r.l("liveId"));
            if (!r.user.agents.containsKey(r.i("type"))) throw new Fail(20408, "account not bound");
            if (r.s("text").isEmpty()) throw new Fail(30001, "share text empty");
            for (Map<String, String> m : st.received) {
                if ("/share".equals(m.get("path")) && m.get("uid").equals(String.valueOf(r.user.uid))
                        && r.s("liveId").equals(m.get("liveId"))) throw new Fail(20408, "already shared");
            }
            record(r, "/share");
            return null;
        }, "/share");
    }

    // ---- watching and broadcasting ----

    private void room() {
        on(true, r -> {
            Live l = st.live(r.l("liveId"));
            User me = r.user;
            if (l.active() && l.anchor != me.uid && l.online.add(me.uid)) {
                l.viewers.add(me.uid);
                st.pub(l, 2, Json.obj("user", st.mqttUser(me), "viewerNum", l.viewers.size()));
            }
            return st.live(l, me);
        }, "/action/join");
        on(true, r -> {
            Live l = st.live(r.l("liveId"));
            if (l.online.remove(r.user.uid)) {
                st.pub(l, 4, Json.obj("viewerNum", l.viewers.size(), "uid", r.user.uid));
            }
            return null;
        }, "/action/quit");
        on(true, r -> {
            Live l = onAir(r.l("liveId"));
            l.commentNum++;
            st.pub(l, 0, Json.obj("id", ++st.nextComment, "commentTxt", r.s("comment"),
                    "createTime", System.currentTimeMillis(), "sender", st.mqttUser(r.user)));
            return null;
        }, "/action/comment");
        on(true, r -> {
            Live l = onAir(r.l("liveId"));
            l.likeNum++;
            st.pub(l, 1, Json.obj("likeType", r.has("likeType") ? r.i("likeType") : 1,
                    "createTime", System.currentTimeMillis(), "sender", st.mqttUser(r.user), "likeNum", l.likeNum));
            return null;
        }, "/action/like");
        on(true, r -> {
            Live l = st.live(r.l("liveId"));
            List<Long> ids = new ArrayList<>(l.online);
            Collections.reverse(ids);
            return new Json.Page(st.viewers(ids, r.user), r.i("page"));
        }, "/action/viewers");
        on(true, r -> {
            Live l = st.live(r.l("liveId"));
            if (l.anchor != r.user.uid && l.reporters.add(r.user.uid)) {
                st.pub(l, 19, Json.obj("type", 0, "from", "系统", "commentTxt", "直播间被举报，请注意直播内容"));
                if (l.active() && l.reporters.size() >= Store.REPORTS_TO_FORBID) st.forbid(l);
            }
            return null;
        }, "/action/inform");
        on(true, r -> {
            record(r, "/live/play/pause");
            return null;
        }, "/live/play/pause");
        on(true, r -> {
            record(r, "/live/debug/status");
            return null;
        }, "/live/debug/status");
        on(true, r -> {
            record(r, "/log");
            return null;
        }, "/log");
        on(true, r -> {
            User me = r.user;
            long now = System.currentTimeMillis();
            if (me.forbiddenUntil > now) throw new Fail(2014, "live forbidden");
            Live l;
            if ("1".equals(r.s("type"))) {
                l = trailer(me);
                if (l == null) throw new Fail(40002, "no herald to start");
            } else {
                l = st.newLive(me, 1);
                fill(l, r);
            }
            Live old = st.activeLiveOf(me.uid);
            if (old != null && old != l) st.close(old, 2, 3, null);
            l.status = 1;
            l.beginTime = now;
            return st.live(l, me);
        }, "/create");
        on(true, r -> {
            User me = r.user;
            long start = r.l("startTime") * 1000;
            if (start <= System.currentTimeMillis()) throw new Fail(40002, "start time error");
            Live l = st.newLive(me, 0);
            fill(l, r);
            l.beginTime = start;
            for (Long fan : me.fans) st.message(fan, me.uid, 1, l.desc, l);
            return st.live(l, me);
        }, "/create/advance");
        on(true, r -> {
            Live l = st.own(r.l("liveId"), r.user);
            if (l.active() && l.status != 1) {
                l.status = 1;
                st.pub(l, 14, Json.obj("active", true));
            }
            return st.live(l, r.user);
        }, "/continue");
        on(true, r -> {
            Live l = st.own(r.l("liveId"), r.user);
            if (l.active()) st.close(l, 2, 3, null);
            else if (l.status == 0) l.deleted = true;
            return st.live(l, r.user);
        }, "/cancel");
        on(true, r -> {
            User me = r.user;
            JSONObject o = Json.obj();
            Live on = st.activeLiveOf(me.uid), t = trailer(me);
            if (on != null) o.put("online", st.live(on, me));
            if (t != null && t.beginTime <= System.currentTimeMillis() + HALF_HOUR) o.put("trailer", st.live(t, me));
            return o;
        }, "/check");
        on(true, r -> String.valueOf(lives(x -> x.anchor == r.user.uid && x.status != 0, (a, b) -> 0).isEmpty()),
                "/live/need/warning");
        on(true, r -> {
            Live l = st.own(r.l("liveId"), r.user);
            boolean active = r.b("active");
            if (l.active()) {
                if (active && l.status == 3) {
                    l.status = 1;
                    st.pub(l, 14, Json.obj("active", true));
                } else if (!active && l.status == 1) {
                    l.status = 3;
                    l.inactiveSince = System.currentTimeMillis();
                }
                st.pub(l, 6, Json.obj("active", active));
            }
            return null;
        }, "/live/daemon");
        on(true, r -> {
            Live l = st.own(r.l("liveId"), r.user);
            l.styleKey = r.s("styleKey");
            st.pub(l, 5, Json.obj("key", l.styleKey));
            return null;
        }, "/live/style");
    }

    // ---- missions ----

    private Mission anchorsMission(Req r, int status) {
        Mission m = st.mission(r.l("missionId"));
        if (st.live(m.liveId).anchor != r.user.uid) throw new Fail(10003, "not your live");
        if (m.status != status) throw new Fail(3006, "mission is not in that state");
        return m;
    }

    private void missions() {
        on(true, r -> {
            int sets = (st.tasks.size() + 3) / 4;
            int set = r.s("set").matches("\\d+") ? (int) ((r.l("set") + 1) % sets) : 0;
            return Json.obj("set", String.valueOf(set),
                    "taskList", st.tasks.subList(set * 4, Math.min(st.tasks.size(), set * 4 + 4)));
        }, "/task/list");
        on(true, r -> {
            Live l = onAir(r.l("liveId"));
            long q = r.l("qubi");
            if (q <= 0) throw new Fail(3007, "bad amount");
            st.pay(r.user, q);
            Mission m = new Mission();
            m.id = ++st.nextMission;
            m.liveId = l.id;
            m.publisher = r.user.uid;
            m.qubi = q;
            m.description = r.s("description");
            for (JSONObject t : st.tasks) {
                if (m.description.isEmpty() && t.getIntValue("id") == r.i("taskId")) m.description = t.getString("description");
            }
            m.deadline = System.currentTimeMillis() + Store.acceptMs;
            m.paid.put(r.user.uid, q);
            st.missions.put(m.id, m);
            st.pub(l, 8, st.mqttMission(m, m.publisher));
            return st.missionForm(m, r.user);
        }, "/mission/publish");
        on(true, r -> {
            Mission m = anchorsMission(r, 0);
            for (Mission o : st.missions.values()) {
                if (o.liveId == m.liveId && o.status == 1) throw new Fail(3006, "another mission is under way");
            }
            m.status = 1;
            m.deadline = System.currentTimeMillis() + 2 * Store.completeMs;
            st.pub(st.live(m.liveId), 9, st.mqttMission(m, m.publisher));
            return null;
        }, "/mission/accept");
        on(true, r -> {
            Mission m = anchorsMission(r, 1);
            m.status = 2;
            r.user.qudou += m.qubi;
            st.pub(st.live(m.liveId), 13, st.mqttMission(m, m.publisher));
            return null;
        }, "/mission/complete");
        on(true, r -> {
            st.expire(anchorsMission(r, 0), 5);
            return null;
        }, "/mission/ignore");
        on(true, r -> {
            Mission m = st.mission(r.l("missionId"));
            if (m.status != 0) throw new Fail(3006, "mission is not open");
            long q = r.l("qubi");
            if (q <= 0) throw new Fail(3007, "bad amount");
            Live l = st.live(m.liveId);
            if (!l.active()) throw new Fail(3008, "live is over");
            st.pay(r.user, q);
            m.qubi += q;
            m.raiseNum++;
            m.paid.merge(r.user.uid, q, Long::sum);
            st.pub(l, 11, st.mqttMission(m, r.user.uid));
            return st.missionData(m, r.user);
        }, "/mission/price/raise");
        on(true, r -> {
            Mission m = st.mission(r.l("missionId"));
            if (m.status != 1 && m.status != 2 || !m.paid.containsKey(r.user.uid)) throw new Fail(3006, "mission cannot be rated");
            m.star = Math.max(1, Math.min(5, r.i("star")));
            return null;
        }, "/mission/evaluate");
        on(true, r -> {
            Live l = st.live(r.l("liveId"));
            for (Mission m : st.missions.values()) {
                if (m.liveId == l.id && m.id > r.l("missionId") && (m.status == 0 || m.status == 1)) {
                    return st.missionData(m, r.user);
                }
            }
            return null;
        }, "/mission/display/next");
        on(true, r -> {
            Live l = st.live(r.l("liveId"));
            List<Object> data = new ArrayList<>();
            long received = 0;
            for (Mission m : st.missions.values()) {
                if (m.liveId != l.id || m.status > 2) continue;
                data.add(st.missionData(m, r.user));
                if (m.status == 2) received += m.qubi;
            }
            Json.Page pg = new Json.Page(data, r.i("page"));
            pg.data = Json.obj("total", data.size(), "receivedQubi", received, "avatar", r.user.avatar, "data", pg.items);
            return pg;
        }, "/mission/display/viewer", "/mission/display/anchor");
        on(true, r -> {
            long id = st.live(r.l("liveId")).id;
            boolean underway = false;
            for (Mission m : st.missions.values()) underway |= m.liveId == id && m.status == 1;
            return Json.obj("underway", underway);
        }, "/mission/display/underway");
    }

    // ---- coins; no payment is ever made here ----

    private void payment() {
        on(true, r -> Json.obj("qubi", r.user.qubi, "qudou", r.user.qudou, "frozenQubi", st.frozen(r.user),
                "frozenQudou", 0), "/payment/account");
        on(true, r -> {
            List<JSONObject> l = new ArrayList<>();
            int type = r.has("type") ? r.i("type") : 1;
            for (JSONObject e : st.exchanges) if (e.getIntValue("type") == type) l.add(e);
            return l;
        }, "/payment/exchange/info");
        on(true, r -> {
            for (JSONObject e : st.exchanges) {
                if (e.getLongValue("id") != r.l("id")) continue;
                if (r.user.qudou < e.getLongValue("qudou")) throw new Fail(3001, "balance not enough");
                r.user.qudou -= e.getLongValue("qudou");
                r.user.qubi += e.getLongValue("qubi");
                return null;
            }
            throw new Fail(30001, "no such exchange");
        }, "/payment/exchange");
        on(true, r -> Json.obj("qubi", Store.AWARD_QUBI, "received", r.user.awardReceived), "/payment/award/display");
        on(true, r -> {
            if (r.user.awardReceived) throw new Fail(3009, "award already received");
            r.user.awardReceived = true;
            r.user.qubi += Store.AWARD_QUBI;
            return null;
        }, "/payment/award/receive");
        on(true, r -> {
            long order = ++st.nextOrder;
            st.orders.put(order, r.user.uid);
            st.orderQubi.put(order, r.l("totalFee") * 10);
            return Json.obj("_input_charset", "utf-8", "body", r.s("body"), "notify_url", st.base + "/payment/notify",
                    "out_trade_no", String.valueOf(order), "partner", "", "payment_type", "1", "seller_id", "",
                    "service", "mobile.securitypay.pay", "subject", r.s("subject"), "total_fee", r.s("totalFee"), "sign", "");
        }, "/payment/recharge/init/alipay");
        on(true, r -> {
            long order = ++st.nextOrder;
            st.orders.put(order, r.user.uid);
            st.orderQubi.put(order, r.l("totalFee") / 10);
            return Json.obj("appid", "wxstub", "mch_id", "stub", "total_fee", r.i("totalFee"), "nonce_str", nonce(),
                    "sign", "stub", "notify_url", st.base + "/payment/notify", "out_trade_no", String.valueOf(order),
                    "body", r.s("body"), "spbill_create_ip", Store.HOST);
        }, "/payment/recharge/init/wechat");
        on(true, r -> Json.obj("appid", "wxstub", "partnerid", "stub", "prepayid", r.s("prepayid"), "noncestr", nonce(),
                "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", "stub"), "/payment/recharge/pay/wechat");
        on(true, r -> Json.obj("success", r.user.uid == st.orders.getOrDefault(r.l("rechargeId"), -1L)
                && st.paidOrders.contains(r.l("rechargeId")), "qubi", r.user.qubi), "/payment/recharge/check");
        // the payment side's notice that an order was paid (notify_url); nothing here ever sends it
        on(false, r -> {
            long order = r.l("out_trade_no");
            if ("TRADE_SUCCESS".equals(r.s("trade_status")) && st.orders.containsKey(order) && st.paidOrders.add(order)) {
                st.users.get(st.orders.get(order)).qubi += st.orderQubi.get(order);
            }
            return "success";
        }, "/payment/notify");
    }

    /** Answers on this machine what the app's code asks of outside hosts: the speed-test upload (POST /),
     *  HttpDNS (/multi_dns_resolve: tab-separated domains in, each resolved to loopback) and
     *  WeChat's unified order (/pay/unifiedorder: XML in, a prepay id out). */
    private boolean outside(HttpExchange ex, String path) throws IOException {
        if (!path.equals("/") && !path.equals("/multi_dns_resolve") && !path.equals("/pay/unifiedorder")) return false;
        java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[65536];
            for (int n; (n = in.read(buf)) > 0; ) if (!path.equals("/")) b.write(buf, 0, n);
        }
        String body = b.toString("UTF-8"), out;
        if (path.equals("/")) {
            // The speed-test upload is read to its end and dropped, and any upload is answered
            // with "ok". No speed is measured here.
            out = "ok";
        } else if (path.startsWith("/multi")) {
            List<JSONObject> dns = new ArrayList<>();
            // A real HttpDNS service answers with each domain's own addresses. Here every
            // non-blank tab-separated name resolves to Store.HOST with a fixed ttl of 300, and
            // client_ip echoes the clientIp query parameter or falls back to Store.HOST.
            for (String d : body.split("\t")) {
                if (!d.trim().isEmpty()) dns.add(Json.obj("host", d.trim(), "ips", Collections.singletonList(Store.HOST), "ttl", 300));
            }
            Map<String, String> q = new HashMap<>();
            form(q, ex.getRequestURI().getRawQuery());
            out = Json.obj("client_ip", q.getOrDefault("clientIp", Store.HOST), "dns", dns).toJSONString();
        } else {
            // Any body with a numeric out_trade_no gets SUCCESS and the prepay id "wx" plus that
            // number. No sign, appid or amount is checked, unlike WeChat Pay's unified order,
            // which answers FAIL when the signature does not verify.
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("<out_trade_no>(\\d+)</out_trade_no>").matcher(body);
            out = m.find() ? "<xml><return_code>SUCCESS</return_code><return_msg>OK</return_msg><prepay_id>wx"
                    + m.group(1) + "</prepay_id></xml>" : "<xml><return_code>FAIL</return_code><return_msg>no order</return_msg></xml>";
        }
        send(ex, 200, path.startsWith("/pay") ? "text/xml" : "text/plain", out.getBytes(StandardCharsets.UTF_8));
        return true;
    }

    private static String nonce() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
