/*
 * View contract receiving lists of live entries, with one call for the initial list and one for
 * more.
 */
package com.duanqu.qupai.live.presenters.views;

import com.duanqu.qupai.live.dao.bean.NewLiveForm;

import java.util.List;

public interface HistoricalLiveListView {
    void showLiveList(List<NewLiveForm> liveList);

    void showMoreLiveList(List<NewLiveForm> liveList);
}
