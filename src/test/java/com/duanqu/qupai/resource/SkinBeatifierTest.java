/*
 * Round-trips SkinBeatifier through Jackson. Level and radius are written and read by name, and
 * fields absent from the JSON keep their defaults.
 */
package com.duanqu.qupai.resource;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SkinBeatifierTest {

    @Test
    public void levelAndRadiusGoThroughJsonOthersKeepTheirDefaults() throws Exception {
        ObjectMapper json = new ObjectMapper();
        // readTree checks the field names exactly as they were written.
        JsonNode out = json.readTree(json.writeValueAsString(new SkinBeatifier(5, 3)));
        assertEquals(5, out.get("level").asInt());
        assertEquals(3, out.get("radius").asInt());

        SkinBeatifier in = json.readValue("{\"level\":9,\"radius\":2}", SkinBeatifier.class);
        assertEquals(9, in.level);
        assertEquals(2, in.radius);
        // A delta of 0 demands the exact float default.
        assertEquals(0.49803922f, in.skinRed, 0f);
        assertEquals(2f, in.sigma, 0f);
        // An empty object yields level 7.
        assertEquals(7, json.readValue("{}", SkinBeatifier.class).level);
    }
}
