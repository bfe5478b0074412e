// Stand-in for the WeChat SDK's WXAppExtendObject: app-defined data handed back to the app.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;

    public void serialize(Bundle b) {
        b.putString("_wxappextendobject_extInfo", extInfo);
    }

    public void unserialize(Bundle b) {
        extInfo = b.getString("_wxappextendobject_extInfo");
    }

    public boolean checkArgs() {
        return extInfo != null && extInfo.length() > 0 && extInfo.length() <= 2048;
    }
}
