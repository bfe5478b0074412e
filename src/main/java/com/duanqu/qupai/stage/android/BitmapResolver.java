package com.duanqu.qupai.stage.android;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Loads the bitmap of a stage texture url; null if this resolver does not handle the uri.
 */
public interface BitmapResolver {
    Bitmap resolveBitmap(Uri uri);
}
