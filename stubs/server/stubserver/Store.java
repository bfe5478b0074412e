// Stands in for the app server's data: users, tokens, lives, heralds, missions, coins and messages, in memory.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** All access except token look-ups happens under the Store's own lock. */
final class Store {
    static final String HOST = "127.0.0.1";
    static final String RTMP = "rtmp://" + HOST + ":1935/live/";
    static final int START_QUBI = 100, AWARD_QUBI = 50, REPORTS_TO_FORBID = 3, FORBID_SECONDS = 86400;
    /** Mission accept window, completion window, anchor hang-up and robot-like period, in ms. */
    static volatile long acceptMs = 60000, completeMs = 120000, hangupMs = 60000, robotMs = 15000;

    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final class User {
        long uid, qubi = START_QUBI, qudou, followSeen, forbiddenUntil;
        String nickName = "", avatar = "", signature = "", mobile, countryCode, clientId;
        int sex = -1;
        boolean awardReceived;
        final Map<Integer, Agent> agents = new TreeMap<>();
        final Set<Long> follows = new LinkedHashSet<>(), fans = new LinkedHashSet<>();
    }

    static final class Agent {
        int type;
        String agentId, agentToken, expires, nickName;
    }

    static final class Live {
        long id, anchor, createTime, beginTime, endTime, inactiveSince, lastRobot;
        int status, likeNum, commentNum, shareFlag;
        String desc = "", location = "", thumb = "", styleKey = "qupai_girl", latitude = "999", longitude = "999";
        boolean deleted;
        final Set<Long> viewers = new LinkedHashSet<>(), online = new LinkedHashSet<>(),
                interested = new LinkedHashSet<>(), reporters = new HashSet<>();

        boolean active() {
            return status == 1 || status == 3 || status == 4;
        }
    }

    static final class Mission {
        int id, status, raiseNum, star;
        long liveId, publisher, qubi, deadline;
        String description = "";
        final Map<Long, Long> paid = new LinkedHashMap<>();
    }

    static final class Message {
        long id, to, from, time, advanceId;
        int type;
        String content = "", thumbnail = "";
        boolean unread = true;
    }

    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Long> tokens = new ConcurrentHashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Set<String> verified = new HashSet<>();
    final Map<Long, Live> lives = new LinkedHashMap<>();
    final Map<Integer, Mission> missions = new LinkedHashMap<>();
    final List<Message> messages = new ArrayList<>();
    final Map<Long, Long> orders = new HashMap<>();
    /** Coins an order buys (price x 10), and the orders the payment side reported paid. */
    final Map<Long, Long> orderQubi = new HashMap<>();
    final Set<Long> paidOrders = new HashSet<>();
    final Map<Integer, byte[]> files = new ConcurrentHashMap<>();
    final List<JSONObject> banners = new ArrayList<>(), tasks = new ArrayList<>(), exchanges = new ArrayList<>();
    JSONObject version;
    final List<Map<String, String>> received = new ArrayList<>();
    long nextUid, nextLive, nextMessage, nextOrder, nextComment;
    int nextMission, nextFile;
    final Broker broker;
    final String base;

    Store(Broker broker, String base) {
        this.broker = broker;
        this.base = base;
        reset();
    }

    void reset() {
        users.clear();
        tokens.clear();
        codes.clear();
        verified.clear();
        lives.clear();
        missions.clear();
        messages.clear();
        orders.clear();
        orderQubi.clear();
        paidOrders.clear();
        files.clear();
        received.clear();
        nextUid = 10000;
        nextLive = 1000;
        nextMessage = 0;
        nextOrder = 2016000000L;
        nextComment = 0;
        nextMission = 0;
        nextFile = 0;
        version = Json.obj("appVersion", "1", "description", "", "updateForce", 0, "updateNotify", 0);
        publishBanners("欢迎来到直播");
        tasks.clear();
        String[] t = {"唱一首歌", "跳一段舞", "讲个笑话", "做个鬼脸", "说一段绕口令", "模仿一位明星",
                "学一声猫叫", "比个心", "做十个俯卧撑", "秀一下才艺", "说一句家乡话", "给大家讲个故事"};
        for (int i = 0; i < t.length; i++) {
            tasks.add(Json.obj("id", i + 1, "qubi", 5 * (i % 4 + 1), "description", t[i], "icon", ""));
        }
        exchanges.clear();
        int[] ex = {10, 50, 100, 500};
        for (int i = 0; i < ex.length; i++) {
            exchanges.add(Json.obj("id", i + 1, "qudou", ex[i], "qubi", ex[i], "type", 1));
        }
    }

    /** Banner k+1 gets titles[k], its page and its picture. */
    void publishBanners(String... titles) {
        banners.clear();
        for (int k = 0; k < titles.length; k++) {
            banners.add(Json.obj("id", k + 1, "title", titles[k], "clickUrl", base + "/banner/" + (k + 1),
                    "showUrl", base + "/files/banner-" + (k + 1) + ".jpg"));
        }
    }

    // ---- users and tokens ----

    User byToken(String token) {
        Long uid = token == null ? null : tokens.get(token);
        return uid == null ? null : users.get(uid);
    }

    boolean tokenValid(String uid, String token) {
        Long u = token == null ? null : tokens.get(token);
        return u != null && (uid == null || uid.equals(String.valueOf(u)));
    }

    String newToken(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u.uid);
        return t;
    }

    User newUser() {
        User u = new User();
        u.uid = ++nextUid;
        u.nickName = "user" + u.uid;
        users.put(u.uid, u);
        return u;
    }

    User user(long uid) {
        User u = users.get(uid);
        if (u == null) throw new Fail(30001, "user not found");
        return u;
    }

    User byMobile(String countryCode, String mobile) {
        for (User u : users.values()) {
            if (mobile.equals(u.mobile) && countryCode.equals(u.countryCode)) return u;
        }
        return null;
    }

    User byAgent(int type, String agentId) {
        for (User u : users.values()) {
            Agent a = u.agents.get(type);
            if (a != null && a.agentId.equals(agentId)) return u;
        }
        return null;
    }

    String storeFile(byte[] b) {
        int n = ++nextFile;
        files.put(n, b);
        return base + "/files/" + n + ".jpg";
    }

    // ---- JSON views ----

    JSONObject mqttUser(User u) {
        return Json.obj("uid", u.uid, "avatar", u.avatar, "nickName", u.nickName, "sex", u.sex);
    }

    JSONObject viewer(User u, User me) {
        boolean f = me != null && me.follows.contains(u.uid);
        JSONObject o = mqttUser(u);
        o.putAll(Json.obj("memo", "", "signature", u.signature, "followed", f, "relation", f ? 1 : 0,
                "canFollow", me == null || me.uid != u.uid));
        return o;
    }

    List<JSONObject> viewers(Iterable<Long> uids, User me) {
        List<JSONObject> l = new ArrayList<>();
        for (Long id : uids) {
            User u = users.get(id);
            if (u != null) l.add(viewer(u, me));
        }
        return l;
    }

    JSONObject loginForm(User u, String token) {
        List<JSONObject> agents = new ArrayList<>();
        for (Agent a : u.agents.values()) agents.add(agent(a));
        return Json.obj("user", Json.obj("uid", u.uid, "token", token, "nickName", u.nickName, "avatar", u.avatar,
                "sex", u.sex, "signature", u.signature, "mobile", u.mobile, "roleId", 0, "tagList", new String[0]),
                "agents", agents);
    }

    JSONObject agent(Agent a) {
        return Json.obj("type", a.type, "agentId", a.agentId, "agentToken", a.agentToken, "expires", a.expires,
                "nickName", a.nickName);
    }

    String topic(Live l) {
        return "live/" + l.id;
    }

    JSONObject live(Live l, User me) {
        JSONObject o = Json.obj("id", l.id, "status", l.status, "anchor", viewer(users.get(l.anchor), me),
                "liveDesc", l.desc, "location", l.location, "latitude", l.latitude, "longitude", l.longitude,
                "shareFlag", l.shareFlag, "thumbnailUrl", l.thumb, "shareUrl", base + "/share/" + l.id,
                "playUrlRtmp", RTMP + l.id, "pushUrlRtmp", RTMP + l.id, "playVideoUrl", base + "/replay/" + l.id + ".m3u8",
                "ip", HOST, "port", StubServers.MQTT_PORT, "topic", topic(l), "styleKey", l.styleKey,
                "likeNum", l.likeNum, "commentNum", l.commentNum, "viewerNum", l.viewers.size(),
                "beginTime", l.beginTime, "endTime", l.endTime, "createTime", l.createTime,
                "interestedNum", l.interested.size(), "interested", me != null && l.interested.contains(me.uid));
        Mission m = null;
        for (Mission x : missions.values()) if (x.liveId == l.id && x.status != 5) m = x;
        if (m != null) {
            o.put("mission", Json.obj("missionUser", mqttUser(users.get(m.publisher)), "description", m.description,
                    "qubi", m.qubi, "receivedQudou", m.status == 2 ? m.qubi : 0));
        }
        return o;
    }

    JSONObject closeForm(Live l) {
        return Json.obj("id", l.id, "likeNum", l.likeNum, "commentNum", l.commentNum, "viewerNum", l.viewers.size(),
                "beginTime", l.beginTime, "endTime", l.endTime, "shareUrl", base + "/share/" + l.id, "status", l.status);
    }

    long remaining(Mission m) {
        return m.status == 0 || m.status == 1 ? Math.max(0, m.deadline - System.currentTimeMillis()) : 0;
    }

    JSONObject missionForm(Mission m, User me) {
        return Json.obj("id", m.id, "description", m.description, "qubi", m.qubi, "expireTime", remaining(m),
                "completeWaitTime", completeMs, "status", m.status, "raiseNum", m.raiseNum, "star", m.star,
                "participation", me != null && m.paid.containsKey(me.uid));
    }

    JSONObject missionData(Mission m, User me) {
        return Json.obj("missionForm", missionForm(m, me), "missionUser", mqttUser(users.get(m.publisher)));
    }

    JSONObject mqttMission(Mission m, long actor) {
        return Json.obj("id", m.id, "user", mqttUser(users.get(m.publisher)), "description", m.description,
                "qubi", m.qubi, "expireTime", remaining(m), "star", m.star, "completeWaitTime", completeMs,
                "raiseNum", m.raiseNum, "publisher", actor, "status", m.status);
    }

    // ---- lives ----

    Live live(long id) {
        Live l = lives.get(id);
        if (l == null || l.deleted) throw new Fail(30001, "live not found");
        return l;
    }

    Live own(long id, User me) {
        Live l = live(id);
        if (l.anchor != me.uid) throw new Fail(10003, "not your live");
        return l;
    }

    Live newLive(User anchor, int status) {
        Live l = new Live();
        l.id = ++nextLive;
        l.anchor = anchor.uid;
        l.status = status;
        l.createTime = System.currentTimeMillis();
        lives.put(l.id, l);
        return l;
    }

    Live activeLiveOf(long uid) {
        for (Live l : lives.values()) if (l.anchor == uid && !l.deleted && l.active()) return l;
        return null;
    }

    void pub(Live l, int type, Object data) {
        broker.publish(topic(l), type, data);
    }

    /** Ends a live with the given status and tells the room with the given MQTT type. */
    void close(Live l, int status, int type, Object payload) {
        l.status = status;
        l.endTime = System.currentTimeMillis();
        for (Mission m : missions.values()) {
            if (m.liveId == l.id && (m.status == 0 || m.status == 1)) expire(m, 4);
        }
        l.online.clear();
        pub(l, type, payload != null ? payload : closeForm(l));
    }

    void forbid(Live l) {
        User a = users.get(l.anchor);
        a.forbiddenUntil = System.currentTimeMillis() + FORBID_SECONDS * 1000L;
        l.status = 5;
        l.endTime = System.currentTimeMillis();
        JSONObject f = closeForm(l);
        f.put("expire", FORBID_SECONDS);
        close(l, 5, 17, f);
    }

    // ---- missions and coins ----

    Mission mission(long id) {
        Mission m = missions.get((int) id);
        if (m == null) throw new Fail(3006, "mission not found");
        return m;
    }

    /** Closes an open mission (4 timed out, 5 ignored), gives the coins back; a timeout is told to the room (the anchor's app handles its own ignore). */
    void expire(Mission m, int status) {
        m.status = status;
        for (Map.Entry<Long, Long> e : m.paid.entrySet()) {
            User u = users.get(e.getKey());
            if (u != null) u.qubi += e.getValue();
        }
        Live l = lives.get(m.liveId);
        if (l != null && status == 4) pub(l, 12, mqttMission(m, m.publisher));
    }

    long frozen(User u) {
        long f = 0;
        for (Mission m : missions.values()) {
            if ((m.status == 0 || m.status == 1) && m.paid.containsKey(u.uid)) f += m.paid.get(u.uid);
        }
        return f;
    }

    void pay(User u, long qubi) {
        if (u.qubi < qubi) throw new Fail(3001, "balance not enough");
        u.qubi -= qubi;
    }

    // ---- messages ----

    void message(long to, long from, int type, String content, Live herald) {
        Message m = new Message();
        m.id = ++nextMessage;
        m.to = to;
        m.from = from;
        m.type = type;
        m.content = content;
        m.time = System.currentTimeMillis() / 1000;
        if (herald != null) {
            m.advanceId = herald.id;
            m.thumbnail = herald.thumb;
        }
        messages.add(m);
    }

    JSONObject messageJson(Message m, User me) {
        User from = users.get(m.from);
        JSONObject u = from != null ? viewer(from, me) : Json.obj("uid", 0, "nickName", "", "avatar", "", "sex", -1, "memo", "");
        return Json.obj("messageId", String.valueOf(m.id), "type", m.type, "user", u, "newMessage", m.unread ? 1 : 0,
                "content", m.content, "time", m.time, "thumbnail", m.thumbnail, "advanceId", m.advanceId,
                "follow", from != null && me.follows.contains(from.uid));
    }

    // ---- timeouts: run every half second ----

    void sweep() {
        long now = System.currentTimeMillis();
        for (Mission m : missions.values()) {
            if ((m.status == 0 || m.status == 1) && now > m.deadline) expire(m, 4);
        }
        for (Live l : lives.values()) {
            if (l.deleted) continue;
            if (l.status == 3 && now - l.inactiveSince > hangupMs) {
                close(l, 5, 18, null);
            } else if (l.status == 1 && !l.online.isEmpty() && now - Math.max(l.lastRobot, l.beginTime) > robotMs) {
                l.lastRobot = now;
                int count = l.online.size();
                l.likeNum += count;
                pub(l, 16, Json.obj("likeType", 1, "createTime", now, "count", count, "likeNum", l.likeNum));
            }
        }
    }
}
