// Stands in for the app server's MQTT broker (moquette) and the server side that publishes live events.
package stubserver;

import com.alibaba.fastjson.JSON;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthenticator;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class Broker {
    private Server server;
    private ExecutorService out;

    void start(String host, int port, IAuthenticator auth) throws IOException {
        Properties p = new Properties();
        p.setProperty("host", host);
        p.setProperty("port", String.valueOf(port));
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        p.setProperty("websocket_port", "disabled");
        p.setProperty("data_path", new File(System.getProperty("java.io.tmpdir"), "stubserver-mqtt").getPath());
        Server s = new Server();
        s.startServer(new MemoryConfig(p), null, null, auth, null);
        server = s;
        out = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "stubserver-mqtt-out");
            t.setDaemon(true);
            return t;
        });
    }

    /** Sends {"type","data","time"} to the topic, in order, off the caller's thread. */
    void publish(String topic, int type, Object data) {
        ExecutorService o = out;
        final Server s = server;
        if (o == null || s == null) return;
        final byte[] body = JSON.toJSONString(Json.obj("type", type, "data", Json.text(data),
                "time", System.currentTimeMillis())).getBytes(StandardCharsets.UTF_8);
        o.execute(() -> s.internalPublish(MqttMessageBuilders.publish().topicName(topic).retained(false)
                .qos(MqttQoS.AT_MOST_ONCE).payload(Unpooled.wrappedBuffer(body)).build(), "stubserver"));
    }

    void stop() {
        if (out != null) out.shutdownNow();
        if (server != null) server.stopServer();
        out = null;
        server = null;
    }
}
