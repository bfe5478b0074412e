/*
 * Builds a POST to "/create" on the LIVE base address from caller-supplied name/value pairs plus
 * an optional cover image file, with a NewLiveParser and progress listener attached. The inherited
 * init is left empty, so initRequest is the method that prepares vo. onLoadSuccess turns server
 * code 40002 into an error callback.
 */
package com.duanqu.qupai.live.dao.http.loader;

import com.duanqu.qupai.live.dao.http.parser.NewLiveParser;
import com.duanqu.qupai.support.http.HttpConfig;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.ProgressListener;
import com.duanqu.qupai.support.http.client.BaseAddress;
import com.duanqu.qupai.support.http.client.HttpLoader;
import com.duanqu.qupai.support.http.client.RequestType;
import com.duanqu.qupai.support.http.client.RequestVo;
import com.duanqu.qupai.support.http.token.TokenClient;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.NameValuePair;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class NewLiveLoader extends HttpLoader {

    /**
     * Share targets are distinct bits so they can be OR-combined into one shareFlag value, for
     * example SHARE_QZONE | SHARE_WECHAT = 1 | 8 = 9, while SHARE_MASKED (0) sets no bits.
     */
    public static final int SHARE_MASKED = 0;

    public static final int SHARE_QZONE = 1 << 0;

    public static final int SHARE_SINA = 1 << 1;

    public static final int SHARE_CIRCLE_FRIENDS = 1 << 2;

    public static final int SHARE_WECHAT = 1 << 3;

    public static final String TYPE_LIVE = "0";

    public static final String TYPE_TRAILER = "1";

    public static final String LIVE_DESC = "liveDesc";

    public static final String SHARE_FLAG = "shareFlag";

    public static final String THUMBNAIL_File = "thumbnailFile";

    public static final String TYPE = "type";

    public static final String LOCATION = "location";

    public static final String LONGITUDE = "longitude";

    public static final String LATITUDE = "latitude";

    public NewLiveLoader(TokenClient tokenClient, HttpConfig config) {
        super(tokenClient, config);
    }


    /**
     * A load reported as successful but carrying code 40002 is sent to the listener's onLoadError
     * with a null second argument. Every other code goes through the base success handling. This
     * relies on vo having been built by initRequest first.
     */
    protected void onLoadSuccess(int code, String text) {
        if (code == 40002) {
            vo.listener.onLoadError(code, null, operation);
        } else {
            super.onLoadSuccess(code, text);
        }
    }

    /**
     * Left empty: calling only init leaves vo unset, so callers must use initRequest instead.
     */
    @Override
    public void init(LoadListener listener, ProgressListener pListener, List<Object> objects) {

    }

    /**
     * The method can throw FileNotFoundException, which comes from putting a File into
     * RequestParams. A null pair list simply adds no text fields.
     */
    public void initRequest(LoadListener listener, ProgressListener pListener, List<NameValuePair> objects,File localCoverFile)
            throws FileNotFoundException {
        RequestParams params = new RequestParams();
        if (objects != null) {
            for (NameValuePair nameValuePair : objects) {
                // Each pair is copied under its own name. A later pair with the same name goes
                // through put again for that key.
                params.put(nameValuePair.getName(), nameValuePair.getValue());
            }
        }
        // The cover is attached under thumbnailFile only when the file is non-null and exists on
        // disk, otherwise the request goes out without an image.
        if (localCoverFile != null && localCoverFile.exists()){
            params.put(THUMBNAIL_File,localCoverFile);
        }
        vo = new RequestVo.Builder("/create", listener)
                .buildParams(params)
                .buildParser(new NewLiveParser())
                .buildAddress(BaseAddress.LIVE)
                .progressListener(pListener)
                .requestType(RequestType.POST)
                .build();
        // Called after vo is assigned, so the flag is set only once a request object exists.
        setAllowLoadData(true);
    }
}
