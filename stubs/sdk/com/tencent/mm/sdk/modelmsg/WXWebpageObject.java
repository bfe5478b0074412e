// Stand-in for the WeChat SDK's WXWebpageObject: a shared web page link.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;

    public void serialize(Bundle b) {
        b.putString("_wxwebpageobject_webpageUrl", webpageUrl);
    }

    public void unserialize(Bundle b) {
        webpageUrl = b.getString("_wxwebpageobject_webpageUrl");
    }

    public boolean checkArgs() {
        return webpageUrl != null && webpageUrl.length() > 0 && webpageUrl.length() <= 10240;
    }
}
