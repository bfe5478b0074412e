// Stand-in for the WeChat SDK's WXEmojiObject: a shared animated emoji (GIF) file.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import java.io.File;

public class WXEmojiObject implements WXMediaMessage.IMediaObject {
    /**
     * Only a path is kept; the WeChat SDK's emoji object can also carry the GIF as bytes.
     */
    public String emojiPath;

    public WXEmojiObject() {
    }

    public WXEmojiObject(String path) {
        emojiPath = path;
    }

    public void serialize(Bundle b) {
        b.putString("_wxemojiobject_emojiPath", emojiPath);
    }

    public void unserialize(Bundle b) {
        emojiPath = b.getString("_wxemojiobject_emojiPath");
    }

    public boolean checkArgs() {
        if (emojiPath == null) {
            return false;
        }
        File f = new File(emojiPath);
        return f.isFile() && f.length() <= 10485760;
    }
}
