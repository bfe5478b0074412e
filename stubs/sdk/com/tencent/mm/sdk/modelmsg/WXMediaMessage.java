// Stand-in for the WeChat SDK's WXMediaMessage: a shared message and its media object.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class WXMediaMessage {
    public static final int THUMB_LENGTH_LIMIT = 32768;

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject object) {
        mediaObject = object;
    }

    /**
     * Only the media object and the thumbnail size are checked; the WeChat SDK's check also
     * rejects an overly long title or description.
     */
    boolean checkArgs() {
        return mediaObject != null && mediaObject.checkArgs()
                && (thumbData == null || thumbData.length <= THUMB_LENGTH_LIMIT);
    }

    public interface IMediaObject {
        void serialize(Bundle bundle);

        void unserialize(Bundle bundle);

        boolean checkArgs();
    }

    public static class Builder {
        public static Bundle toBundle(WXMediaMessage msg) {
            Bundle b = new Bundle();
            b.putString("_wxobject_title", msg.title);
            b.putString("_wxobject_description", msg.description);
            b.putByteArray("_wxobject_thumbdata", msg.thumbData);
            if (msg.mediaObject != null) {
                b.putString("_wxobject_identifier_", msg.mediaObject.getClass().getName());
                msg.mediaObject.serialize(b);
            }
            return b;
        }

        public static WXMediaMessage fromBundle(Bundle b) {
            WXMediaMessage msg = new WXMediaMessage();
            msg.title = b.getString("_wxobject_title");
            msg.description = b.getString("_wxobject_description");
            msg.thumbData = b.getByteArray("_wxobject_thumbdata");
            String cls = b.getString("_wxobject_identifier_");
            if (cls != null) {
                try {
                    msg.mediaObject = (IMediaObject) Class.forName(cls).newInstance();
                    msg.mediaObject.unserialize(b);
                } catch (Exception e) {
                    msg.mediaObject = null;
                }
            }
            return msg;
        }
    }
}
