/*
 * Builds the request for /task/list on the LIVE address, sending one "set" parameter and parsing
 * the reply into a TaskBean through ObjectParser. No request type is chosen, so the builder's
 * default applies.
 */
package com.duanqu.qupai.live.dao.http.loader;

import com.duanqu.qupai.live.dao.bean.TaskBean;
import com.duanqu.qupai.live.dao.http.parser.ObjectParser;
import com.duanqu.qupai.support.http.HttpConfig;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.ProgressListener;
import com.duanqu.qupai.support.http.client.BaseAddress;
import com.duanqu.qupai.support.http.client.HttpLoader;
import com.duanqu.qupai.support.http.client.RequestVo;
import com.duanqu.qupai.support.http.token.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 任务列表加载类
 */
public class TaskListLoader extends HttpLoader {

    public static final String SET = "set";

    public TaskListLoader(TokenClient tokenClient, HttpConfig httpConfig) {
        super(tokenClient, httpConfig);
    }

    @Override
    public void init(LoadListener listener, ProgressListener progress, List<Object> args) {
        RequestParams params = new RequestParams();

        // The set value is the first element of args and is passed through as given; an empty args
        // list throws IndexOutOfBoundsException.
        params.put(SET, args.get(0));

        RequestVo.Builder builder = new RequestVo.Builder("/task/list", listener)
                .buildParser(new ObjectParser<TaskBean>(TaskBean.class))
                .buildAddress(BaseAddress.LIVE)
                .buildParams(params);

        vo = builder.build();
    }
}
