/*
 * Wraps the WeChat open SDK behind static methods. One shared IWXAPI, registered with the app id
 * from resources, is created lazily by whichever entry point runs first and then reused. The share
 * methods build a WXMediaMessage for a GIF emoji, an image or a webpage link. Each attaches a JPEG
 * thumbnail, made by scaling the bitmap to one sixth and compressing it toward 30 KB.
 * sendRequestToWX then wraps the message in a SendMessageToWX.Req for the given scene and shows a
 * toast if sending fails.
 */
package com.duanqu.qupai.third.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;

import com.duanqu.qupai.third.R;
import com.duanqu.qupai.utils.ToastUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXEmojiObject;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class WeChatEntity {

    private static WeChatEntity wx;
    /**
     * IWXAPI 是第三方app和微信通信的openapi接口
     */
    private static IWXAPI m_wbchat_api = null;
    private static Context mContext = null;

    /**
     * Each share method re-runs initInstance when this is false. Since initInstance does nothing
     * once the API exists, in effect only a null API leads to creation.
     */
    private static boolean allowWechat = true;
    /**
     * Only initInstance takes this lock; isWxInstall and shareMessage create the API without it.
     */
    private static Object INSTANCE_LOCK = new Object();


    /**
     * 构造用于标识一个微信请求的唯一的String
     *
     * @param type
     * @return
     */
    private static String buildTransaction(final String type) {
        // Uses the current time in milliseconds as the id, so two calls in the same millisecond
        // get the same string.
        return String.valueOf(System.currentTimeMillis());
    }


    /**
     * 首次使用初始化单例
     *
     * @param context
     * @return
     */
    public static IWXAPI initInstance(final Context context) {
        // Creation happens under the lock, so the first caller builds and registers the API. Later
        // calls return that same API whatever context they pass.
        synchronized (INSTANCE_LOCK) {
            if (m_wbchat_api == null) {
                String mWxAppID = context.getString(R.string.wx_app_id);
                m_wbchat_api = WXAPIFactory.createWXAPI(context, mWxAppID, false);
                m_wbchat_api.registerApp(mWxAppID);
                wx = new WeChatEntity();
                if (context != null && mContext != null) {
                    mContext = context;
                }
            }
            return m_wbchat_api;
        }
    }

    /**
     * 确保IWXAPI单例唯一，检查微信是否安装
     *
     * @param context
     * @return 是否安装微信
     */
    public static boolean isWxInstall(final Context context) {
        // Builds the API the same way initInstance does when none exists yet, then asks the SDK
        // whether the WeChat app is installed.
        if (m_wbchat_api == null) {
            String mWxAppID = context.getString(R.string.wx_app_id);
            m_wbchat_api = WXAPIFactory.createWXAPI(context, mWxAppID, false);
            m_wbchat_api.registerApp(mWxAppID);
        }
        return m_wbchat_api.isWXAppInstalled();
    }

    /**
     * 分享gif图片
     *
     * @param mcontext    主context
     * @param bmp         gif缩略图
     * @param title       标题用户昵称
     * @param scene       会话场景
     * @param transaction 作品Id标识
     * @param gifFilePath gif文件路径
     * @param isMe        是否为作品
     */
    public static void shareWxOfGif(final Context mcontext, Bitmap bmp,
                                    String title, final int scene, String transaction,
                                    String gifFilePath, boolean isMe) {
        // The thumbnail step recycles the caller's bmp, and bmpToByteArray recycles the scaled
        // copy, so bmp must not be used after this call.
        if (!allowWechat || m_wbchat_api == null) {
            initInstance(mcontext);
        }
        WXEmojiObject gif = new WXEmojiObject(gifFilePath);
        WXMediaMessage msg = new WXMediaMessage();
        msg.thumbData = bmpToByteArray(scaleToTiminiForThumbnail(bmp, true), true);
        msg.mediaObject = gif;
        msg.title = title;

        sendRequestToWX(mcontext, msg, scene, transaction, isMe);

    }

    /**
     * 分享图片
     *
     * @param mcontext    主context
     * @param scene       会话场景
     * @param transaction 作品ID
     * @param title       标题用户昵称
     * @param bitmap      Bitmap 图片
     * @param isMe        是否为作品
     */
    public static void shareWxOfImage(final Context mcontext, final int scene,
                                      String transaction, String title,
                                      Bitmap bitmap, boolean isMe) {
        if (!allowWechat || m_wbchat_api == null) {
            initInstance(mcontext);
        }
        // The full bitmap goes into the image object. The thumbnail uses the non-recycling scale,
        // so only the scaled copy is recycled and the caller's bitmap stays usable.
        WXImageObject image = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();

        msg.thumbData = bmpToByteArray(scaleToTiminiForThumbnail(bitmap), true);
        msg.mediaObject = image;
        msg.title = title;

        sendRequestToWX(mcontext, msg, scene, transaction, isMe);
    }

    /**
     * 分享视频
     *
     * @param context     activity
     * @param scene       会话场景
     * @param transaction 唯一标示
     * @param videlUrl    视频的URL地址
     * @param title       标题用户昵称
     * @param description 标题视频描述
     * @param bitmap      缩略图
     * @param isOwnSelf   是否为作品
     */
    public static void shareWxOfVideo(final Context context, final int scene,
                                      String transaction, String videlUrl, String title,
                                      String description, Bitmap bitmap, boolean isOwnSelf) {
        if (!allowWechat || m_wbchat_api == null) {
            initInstance(context);
        }

        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = videlUrl;
        WXMediaMessage wxMediaMessage = new WXMediaMessage(webpageObject);
        wxMediaMessage.title = title;
        wxMediaMessage.description = description;

        // Making the thumbnail recycles the caller's bitmap. Without a bitmap the message is sent
        // with no thumbData.
        if (bitmap != null) {
            wxMediaMessage.thumbData = bmpToByteArray(scaleToTiminiForThumbnail(bitmap, true), true);
        }

        sendRequestToWX(context, wxMediaMessage, scene, transaction, isOwnSelf);
    }

    /**
     * 发送Request到微信
     *
     * @param mcontext    上下文
     * @param msg     WXMediaMessage
     * @param scene       会话场景（朋友还是朋友圈）
     * @param transaction 唯一标示
     * @param isMe        是否为作品
     */
    private static void sendRequestToWX(Context mcontext, WXMediaMessage msg, int scene, String transaction, boolean isMe) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.scene = scene;
        req.transaction = transaction;
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        // When sendReq returns false a fixed toast is shown; nothing is reported when it returns
        // true.
        boolean ok = m_wbchat_api.sendReq(req);

        if (!ok) {
            ToastUtil.showToast(mcontext, "分享失败.参数错误");
        }
    }

    /**
     * @param mContext
     * @param scene    0:朋友 1:朋友圈 ,2:好友收藏
     * @param desc     分享的描述
     * @param uid      传递的额外信息
     */
    public static void shareMessage(Context mContext, int scene, String desc,
                                    long uid) {
        // The API is created here without the lock. The uid travels as the extInfo string, and the
        // scene number also serves as the transaction id.
        if (m_wbchat_api == null) {
            String mWxAppID = mContext.getString(R.string.wx_app_id);
            m_wbchat_api = WXAPIFactory.createWXAPI(mContext, mWxAppID, false);
            m_wbchat_api.registerApp(mWxAppID);
        }

        WXAppExtendObject appdata = new WXAppExtendObject();
        appdata.extInfo = uid + "";

        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = "www.baidu.com";
        WXMediaMessage msg = new WXMediaMessage(webpageObject);

        msg.title = mContext.getResources().getString(R.string.share_title_wx);
        msg.description = desc;
        msg.mediaObject = appdata;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = scene + "";
        req.message = msg;
        req.scene = scene;
        m_wbchat_api.sendReq(req);
    }

    /**
     * 压缩图片，用于缩略图
     *
     * @param bitmap
     * @return
     */
    private static Bitmap scaleToTiminiForThumbnail(Bitmap bitmap) {
        // Leaves the input bitmap intact, for callers that still need it after the thumbnail is
        // made.
        return scaleToTiminiForThumbnail(bitmap, false);
    }

    /**
     * 压缩图片，用于缩略图（缩放到原尺寸的1/6）
     *
     * @param bitmap
     * @return
     */
    private static Bitmap scaleToTiminiForThumbnail(final Bitmap bitmap,
                                                    boolean needRecycle) {
        // Both axes are scaled by 1/6 with filtering on, so a 480x480 bitmap becomes 80x80 and a
        // 600x300 one becomes 100x50.
        final int imageWidth = bitmap.getWidth();
        final int imageHeight = bitmap.getHeight();

        Matrix matrix = new Matrix();
        matrix.postScale(0.1666667F, 0.1666667F);
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, imageWidth, imageHeight, matrix, true);
        // With needRecycle the source bitmap is no longer usable, so callers passing true must not
        // touch it again.
        if (needRecycle) {
            bitmap.recycle();
        }
        return newBitmap;
    }

    /**
     * Bitmap转换为字节数组，并判断大小不得超过30k(用于缩略图)
     *
     * @param b
     * @return
     */
    public static byte[] bmpToByteArray(final Bitmap b, boolean needRecycle) {
        int i;
        int j;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The first pass of the loop resets the stream, so this quality-100 result is thrown away.
        b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        // Quality steps through 100, 90, down to 10 and stops at the first result where j/1024 is
        // at most 30. Because of integer division, anything under 31744 bytes passes. For example,
        // 50 KB at 100, 35 KB at 90 and 29 KB at 80 stops at 80. If even quality 10 is too large,
        // that last output is kept.
        for (i = 100; i > 0; i -= 10) {
            out.reset();
            b.compress(Bitmap.CompressFormat.JPEG, i, out);
            j = out.toByteArray().length;
            if (j / 1024 <= 30) {
                break;
            }
        }
        byte[] data = out.toByteArray();
        Log.d("THUMB", "缩略图长度：" + data.length);
        // The bitmap is recycled only after its bytes are copied out. The share methods pass true
        // with a freshly scaled copy.
        if (needRecycle) {
            b.recycle();
        }

        // Closing a ByteArrayOutputStream has no effect; any exception is only printed, and the
        // data is still returned.
        try {
            out.close();
        } catch (Exception err) {
            err.printStackTrace();
        }

        return data;
    }


}
