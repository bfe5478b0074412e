/*
 * Builds a POST request to /action/inform on the LIVE address carrying a live ID and, when given,
 * a snapshot image file. The request is assembled by initRequest, which takes the file as a
 * separate argument. init has an empty body, so only initRequest sets vo on this loader.
 */
package com.duanqu.qupai.live.dao.http.loader;

import com.duanqu.qupai.support.http.HttpConfig;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.ProgressListener;
import com.duanqu.qupai.support.http.client.BaseAddress;
import com.duanqu.qupai.support.http.client.HttpLoader;
import com.duanqu.qupai.support.http.client.RequestType;
import com.duanqu.qupai.support.http.client.RequestVo;
import com.duanqu.qupai.support.http.token.TokenClient;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class ReportLiveLoader extends HttpLoader {

    /**
     * 直播ID
     */
    public static final String LIVE_ID = "liveId";

    /**
     * 截图文件
     */
    public static final String SNAPSHOT = "snapshot";

    public ReportLiveLoader(TokenClient tokenClient, HttpConfig httpConfig) {
        super(tokenClient, httpConfig);
    }

    @Override
    public void init(LoadListener listener, ProgressListener progress, List<Object> args) {
    }

    public void initRequest(LoadListener listener, ProgressListener progressListener, List<Object> args, File snapshotFile) {
        RequestParams params = new RequestParams();

        // The live ID is read from index 0 of args with no check, so an empty list throws
        // IndexOutOfBoundsException.
        params.put(LIVE_ID, args.get(0));
        // A null file leaves the snapshot out. If loopj cannot find the file, it throws
        // FileNotFoundException before adding it; that is caught, and the request is still built
        // with the live ID alone.
        if (null != snapshotFile) {
            try {
                params.put(SNAPSHOT, snapshotFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        RequestVo.Builder builder = new RequestVo.Builder("/action/inform", listener)
                .buildAddress(BaseAddress.LIVE)
                .requestType(RequestType.POST)
                .buildParams(params);
        vo = builder.build();
    }
}
