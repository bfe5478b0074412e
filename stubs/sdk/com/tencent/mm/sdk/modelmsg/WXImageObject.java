// Stand-in for the WeChat SDK's WXImageObject: a shared image, kept as JPEG bytes.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    /**
     * Only bytes are kept; the WeChat SDK's image object can also take an image file path.
     */
    public byte[] imageData;

    public WXImageObject() {
    }

    public WXImageObject(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        imageData = out.toByteArray();
    }

    public void serialize(Bundle b) {
        b.putByteArray("_wximageobject_imageData", imageData);
    }

    public void unserialize(Bundle b) {
        imageData = b.getByteArray("_wximageobject_imageData");
    }

    public boolean checkArgs() {
        return imageData != null && imageData.length > 0 && imageData.length <= 10485760;
    }
}
