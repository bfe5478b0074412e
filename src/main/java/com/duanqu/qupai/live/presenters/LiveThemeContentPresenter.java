/*
 * Contract for theme content during a live: loading audience pages, likes, picking the comment
 * text colour from a TypedArray, and fetching the mission that follows the current one.
 */
package com.duanqu.qupai.live.presenters;

import android.content.res.TypedArray;

import com.duanqu.qupai.support.http.token.TokenClient;

public interface LiveThemeContentPresenter extends BasePresenter {

    static final int VIEWER_LOAD = 0;
    static final int VIEWER_SYNC = 1;

    void loadAudience(TokenClient client, long id, int page);

    public void like(int resId, TokenClient client, long id);

    int getCommentTextColor(TypedArray typedArray);

    void getNextMission(TokenClient tokenClient, long currMissionId, long currThemeId);
    void onStart();

}
