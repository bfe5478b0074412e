// Stands in for the app server's reply envelope and JSON shaping.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class Json {
    static final int PAGE_SIZE = 20;

    private Json() {
    }

    /** An ordered object from key, value pairs. */
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    /** The app reads `data` as a string: JSON text of an object or array, or a bare value. */
    static String text(Object v) {
        if (v == null) return "";
        if (v instanceof String) return (String) v;
        return JSON.toJSONString(v, SerializerFeature.DisableCircularReferenceDetect);
    }

    static byte[] envelope(int code, Object data, String message, int pages, int total) {
        JSONObject o = obj("code", code, "data", text(data), "message", message, "pages", pages,
                "total", total, "time", System.currentTimeMillis());
        return JSON.toJSONString(o).getBytes(StandardCharsets.UTF_8);
    }

    /** One page of a list; pages and total go into the envelope. */
    static final class Page {
        final List<Object> items;
        final int pages, total;
        /** What goes into `data` instead of the bare items, when the list sits inside an object. */
        Object data;

        Page(List<?> all, int page) {
            total = all.size();
            pages = Math.max(1, (total + PAGE_SIZE - 1) / PAGE_SIZE);
            int from = (Math.max(page, 1) - 1) * PAGE_SIZE;
            items = from >= total ? Collections.emptyList()
                    : new ArrayList<Object>(all.subList(from, Math.min(total, from + PAGE_SIZE)));
        }
    }
}
