/*
 * View contract receiving lists of viewer entries, with one call for the initial list and one for
 * more.
 */
package com.duanqu.qupai.live.presenters.views;

import com.duanqu.qupai.live.dao.bean.LiveViewerForm;

import java.util.List;

public interface RelationListView {
    void showRelationList(List<LiveViewerForm> viewerForms);

    void showMoreRelationData(List<LiveViewerForm> viewerForms);
}
