// Stands in for the app's back end as a whole: the HTTP API on 127.0.0.1:18765 and the MQTT broker on 127.0.0.1:18766.
package stubserver;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class StubServers {
    public static final int HTTP_PORT = 18765, MQTT_PORT = 18766;
    public static final String BASE_URL = "http://" + Store.HOST + ":" + HTTP_PORT;

    private static Store store;
    private static Broker broker;
    private static ApiServer api;
    private static ScheduledExecutorService sweeper;

    private StubServers() {
    }

    /** Starts both servers; does nothing when they already run. */
    public static synchronized void start() {
        if (api != null) return;
        broker = new Broker();
        final Store s = store = new Store(broker, BASE_URL);
        try {
            broker.start(Store.HOST, MQTT_PORT, (clientId, username, password) ->
                    s.tokenValid(username, password == null ? null : new String(password)));
            api = new ApiServer(store);
            api.start(Store.HOST, HTTP_PORT);
        } catch (IOException | RuntimeException e) {
            stop();
            throw new IllegalStateException("stub servers failed to start", e);
        }
        sweeper = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "stubserver-sweep");
            t.setDaemon(true);
            return t;
        });
        sweeper.scheduleWithFixedDelay(() -> {
            synchronized (s) {
                s.sweep();
            }
        }, 500, 500, TimeUnit.MILLISECONDS);
    }

    public static synchronized void stop() {
        if (sweeper != null) sweeper.shutdownNow();
        if (api != null) api.stop();
        if (broker != null) broker.stop();
        sweeper = null;
        api = null;
        broker = null;
    }

    /** Clears all users, lives, missions and messages. */
    public static synchronized void reset() {
        if (store != null) {
            synchronized (store) {
                store.reset();
            }
        }
    }

    /** The push client id the user's device last registered through /device/update, or null. */
    public static synchronized String pushClientId(long uid) {
        synchronized (store) {
            Store.User u = store.users.get(uid);
            return u == null ? null : u.clientId;
        }
    }

    /** Publishes an app version, as the operators would; reset() brings back version 1 with no prompt. */
    public static synchronized void publishVersion(String appVersion, String description, boolean force) {
        synchronized (store) {
            store.version = Json.obj("appVersion", appVersion, "description", description,
                    "updateForce", force ? 1 : 0, "updateNotify", 1);
        }
    }

    /** Publishes the home banners, as the operators would: banner k+1 gets titles[k], its page and its picture;
     *  reset() brings back the one welcome banner. */
    public static synchronized void publishBanners(String... titles) {
        synchronized (store) {
            store.publishBanners(titles);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Runtime.getRuntime().addShutdownHook(new Thread(StubServers::stop));
        System.out.println("stub servers: " + BASE_URL + " and tcp://" + Store.HOST + ":" + MQTT_PORT);
        Thread.currentThread().join();
    }

    /** The requests the server only records (/live/play/pause, /live/debug/status, ...) for the path, oldest first. */
    public static synchronized java.util.List<java.util.Map<String, String>> received(String path) {
        java.util.List<java.util.Map<String, String>> l = new java.util.ArrayList<>();
        if (store != null) {
            synchronized (store) {
                for (java.util.Map<String, String> m : store.received) if (path.equals(m.get("path"))) l.add(m);
            }
        }
        return l;
    }
}
