/*
 * Checks MqttMsgHandler's dispatch of MQTT messages by the integer type in their JSON payload.
 * Each type has one registered action, and it runs only when the message's topic equals the
 * action's topic. Registering a type again replaces the action, and unregistering removes it.
 * handleMessage returns what the action returned, and false when no action ran. The seen list
 * records each run so that order and count can be checked.
 */
package com.duanqu.qupai.live.dao.mqtt;

import com.duanqu.qupai.live.dao.bean.mqtt.MqttStyleForm;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MqttMsgHandlerTest {
    /**
     * Each action run appends name:key@time, so the test sees which action ran and with what data.
     */
    private final List<String> seen = new ArrayList<>();

    /**
     * The action returns true, and that is the value handleMessage passes back.
     */
    private MqttMessageAction<MqttStyleForm> action(final String name, String topic) {
        return new MqttMessageAction<MqttStyleForm>(topic, MqttStyleForm.class) {
            @Override
            public boolean onReceiveMqttMessage(MqttStyleForm data, long time, String t) {
                seen.add(name + ":" + data.getKey() + "@" + time);
                return true;
            }
        };
    }

    private static MqttMessage message(int type) {
        // data is a JSON string inside the JSON, decoded into MqttStyleForm with key live_show;
        // time 77 reaches the action as its long argument.
        String json = "{\"type\":" + type + ",\"data\":\"{\\\"key\\\":\\\"live_show\\\"}\",\"time\":77}";
        return new MqttMessage(json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void eachTypeHasOneActionAndItRunsOnlyForItsTopic() {
        MqttMsgHandler h = MqttMsgHandler.getInstance();
        h.registerMsgAction(5, action("first", "live/1"));

        // A different topic, a null topic, an unregistered type and a null message all return
        // false without running the action.
        assertFalse(h.handleMessage(message(5), "live/2"));
        assertFalse(h.handleMessage(message(5), null));
        assertFalse(h.handleMessage(message(7), "live/1"));
        assertFalse(h.handleMessage(null, "live/1"));
        assertTrue(h.handleMessage(message(5), "live/1"));
        assertEquals("[first:live_show@77]", seen.toString());

        // A second registration for type 5 replaces the first, so only "second" is appended.
        h.registerMsgAction(5, action("second", "live/1"));
        assertTrue(h.handleMessage(message(5), "live/1"));
        assertEquals("[first:live_show@77, second:live_show@77]", seen.toString());

        // Unregistering leaves type 5 unhandled; seen stays at its two entries.
        h.unregisterMsgAction(5);
        assertFalse(h.handleMessage(message(5), "live/1"));
        assertEquals(2, seen.size());
    }
}
