/*
 * Follows a WeChat show-message request into WXEntryActivity, which opens LivePoiActivity carrying
 * the uid from the message. Picking a nearby place ends the picker with code 200 and the place
 * title. Handing that result to the entry finishes the entry and starts LiveRecordActivity. The
 * second test goes through the search screen and checks that a typed place appears in the list on
 * the next launch.
 */
package com.duanqu.qupai.live.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.ui.create.LivePoiActivity;
import com.duanqu.qupai.live.ui.create.LivePoiSearchActivity;
import com.duanqu.qupai.live.ui.record.LiveRecordActivity;
import com.duanqu.qupai.support.http.bean.LoginForm;
import com.duanqu.qupai.support.http.token.TokenService;
import com.duanqu.qupai.testing.Accounts;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubhost.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** F9: a message opened from WeChat leads to the POI picker (F10), whose answer goes back to the entry. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost(TokenService.class);
    /**
     * Set by openPicker so that a test can later deliver the picker's result to the entry.
     */
    private Activity entry;

    /** What WeChat sends when the user opens the app's message (extInfo carries a uid). */
    private Intent fromWeChat(long uid) {
        WXAppExtendObject ext = new WXAppExtendObject();
        // The uid travels as a decimal string in extInfo.
        ext.extInfo = String.valueOf(uid);
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage(ext);
        Bundle b = new Bundle();
        // toBundle writes the request into the extras, which is the form in which the entry
        // receives it.
        req.toBundle(b);
        return new Intent(ctx, WXEntryActivity.class).putExtras(b);
    }

    private LivePoiActivity openPicker() throws Exception {
        LoginForm me = Accounts.loginApp(ctx, "13900040001", "wx");
        // The short idles let the entry forward to the picker and then let the picker start
        // loading places.
        entry = host.launch(WXEntryActivity.class, fromWeChat(me.getUser().getUid()));
        host.idle(100);
        LivePoiActivity poi = (LivePoiActivity) host.current();
        host.idle(600);
        // The uid reaches the picker inside a nested bundle extra named bundle.
        assertEquals(me.getUser().getUid(), poi.getIntent().getBundleExtra("bundle").getLong("uid"));
        // Row 0 opens the search and row 1 shows the current location, so more than two rows means
        // that nearby places have loaded.
        assertTrue(host.waitFor(() -> ((ListView) poi.findViewById(R.id.poi_list)).getCount() > 2, 3000));
        return poi;
    }

    @Test
    public void messageFromWeChatOpensThePoiPickerWithTheNearbyPlaces() throws Exception {
        LivePoiActivity poi = openPicker();
        ListView list = (ListView) poi.findViewById(R.id.poi_list);
        String here = ((TextView) list.getChildAt(1).findViewById(R.id.create_poi_item_name)).getText().toString();
        assertTrue(here.length() > 0);

        Object place = list.getItemAtPosition(2);
        // Clicking row 2 returns result code 200 with that PoiItem's title as curLocation.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(200, shadowOf(poi).getResultCode());
        assertEquals(((com.amap.api.services.core.PoiItem) place).getTitle(),
                shadowOf(poi).getResultIntent().getStringExtra("curLocation"));

        // The picker's answer closes the entry and goes on to the broadcast screen.
        shadowOf(entry).receiveResult(poi.getIntent(), shadowOf(poi).getResultCode(), shadowOf(poi).getResultIntent());
        assertTrue(entry.isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LiveRecordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, next.getAction());
    }

    @Test
    public void aTypedPlaceFromTheSearchIsKeptForNextTime() throws Exception {
        LivePoiActivity poi = openPicker();
        ListView list = (ListView) poi.findViewById(R.id.poi_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        host.idle(300);
        Activity search = host.current();
        assertEquals(LivePoiSearchActivity.class, search.getClass());
        ((TextView) search.findViewById(R.id.search_field)).setText("my studio");
        host.idle(300);
        ListView found = (ListView) search.findViewById(R.id.listview);
        // Once the typed text has settled, the first result row carries that text back as
        // curLocation.
        found.performItemClick(found.getChildAt(0), 0, 0);
        assertEquals("my studio", shadowOf(search).getResultIntent().getStringExtra("curLocation"));

        // Passing the search result on to the picker makes the picker finish with 200 as well.
        shadowOf(poi).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals(200, shadowOf(poi).getResultCode());
        // Clears every launched activity so that openPicker starts fresh.
        host.finishAll();

        LivePoiActivity again = openPicker();
        ListView l2 = (ListView) again.findViewById(R.id.poi_list);
        // The saved place now fills row 2, the first slot after the location rows.
        assertEquals("my studio", ((TextView) l2.getChildAt(2).findViewById(R.id.create_poi_item_name)).getText().toString());
    }
}
