/*
 * Builds a POST that creates a scheduled live entry from free-form name/value pairs plus an
 * optional thumbnail image. Callers must use initRequest, because init is empty here and vo stays
 * unset unless initRequest runs. initRequest targets the live address, reads the reply with
 * NewLiveParser and passes the progress listener to the request. It then marks the loader as
 * allowed to load.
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

public class CreateLiveTrailerLoader extends HttpLoader {
    /**
     * Key names for the form fields. Only THUMBNAIL_File is read in this class; the others are not
     * used here.
     */
    public static final String START_TIME = "startTime";
    public static final String LIVE_DESC = "liveDesc";
    public static final String THUMBNAIL_File = "thumbnailFile";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String LOCATION = "location";

    public CreateLiveTrailerLoader(TokenClient tokenClient, HttpConfig config) {
        super(tokenClient, config);
    }

    /**
     * Left empty, so this entry point builds no request.
     */
    @Override
    public void init(LoadListener listener, ProgressListener progress, List<Object> args) {

    }

    /**
     * FileNotFoundException is declared rather than caught. The exists() check below means put is
     * reached only for a file that exists at that moment.
     */
    public void initRequest(LoadListener listenner, ProgressListener progress, List<NameValuePair> nameValuePairs, File thumbnailFile) throws FileNotFoundException {
        RequestParams rp = new RequestParams();
        // A null list is allowed and adds no text fields. If a name repeats, RequestParams keeps
        // the later value for that plain string key.
        if (null != nameValuePairs) {
            for (NameValuePair np : nameValuePairs) {
                String key = np.getName();
                String value = np.getValue();
                rp.put(key, value);
            }

        }
        // A null or missing file is skipped, so the request can be sent without a thumbnail.
        if (null != thumbnailFile && thumbnailFile.exists()) {
            rp.put(THUMBNAIL_File, thumbnailFile);
        }
        vo = new RequestVo.Builder("/create/advance", listenner)
                .buildParams(rp)
                .buildParser(new NewLiveParser())
                .buildAddress(BaseAddress.LIVE)
                .progressListener(progress)
                .requestType(RequestType.POST)
                .build();
        // The loader is marked as allowed to load only after vo has been built.
        this.setAllowLoadData(true);
    }
}
