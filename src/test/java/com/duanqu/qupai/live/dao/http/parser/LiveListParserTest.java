/*
 * Checks how LiveListParser turns a JSON array into IndexForm items, where each item's type picks
 * the class of its obj: 100 gives a BannerForm array, 101 a plain string title, and 102 a
 * NewLiveForm. Any other type leaves obj as a generic Map. The key order inside an item does not
 * matter, but one item without a type makes the whole result null.
 */
package com.duanqu.qupai.live.dao.http.parser;

import com.duanqu.qupai.live.dao.bean.BannerForm;
import com.duanqu.qupai.live.dao.bean.IndexForm;
import com.duanqu.qupai.live.dao.bean.NewLiveForm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LiveListParserTest {

    @Test
    public void theTypeBesideObjPicksBannersTitleOrLiveWhateverTheKeyOrder() {
        // The second item puts obj before type, so the parser cannot depend on reading type first.
        List<IndexForm> l = new LiveListParser().parseJSON("[{\"type\":100,\"obj\":[{\"id\":7,\"title\":\"t\",\"clickUrl\":\"u\"}]},"
                + "{\"obj\":\"Live now\",\"type\":101},{\"type\":102,\"obj\":{\"id\":5,\"status\":1,\"liveDesc\":\"d\"}},"
                + "{\"type\":109,\"obj\":{\"x\":1}}]");
        assertEquals("u", ((BannerForm[]) l.get(0).getObj())[0].getClickUrl());
        assertEquals("Live now", l.get(1).getObj());
        assertEquals(101, l.get(1).getType());
        NewLiveForm live = (NewLiveForm) l.get(2).getObj();
        assertEquals(5, live.getId());
        assertEquals("d", live.getLiveDesc());
        // Type 109 has no mapped class, so obj is left as the parsed Map.
        assertTrue(l.get(3).getObj() instanceof Map);
    }

    @Test
    public void anItemWithoutItsTypeFailsTheWholeListToNull() {
        // A single item without its type makes parseJSON return null for the whole list instead of
        // skipping the item.
        assertNull(new LiveListParser().parseJSON("[{\"obj\":{\"id\":5}}]"));
    }
}
