/*
 * Contract for loading an anchor's profile by uid, following or unfollowing that user, and
 * reporting them with an attached image file.
 */
package com.duanqu.qupai.live.presenters;

import com.duanqu.qupai.support.http.token.TokenClient;

import java.io.File;

public interface AnchorInfoPresenter extends BasePresenter {

    void loadAnchorInfo(TokenClient client, long uid);

    void follow(TokenClient client, long uid);

    void followCancel(TokenClient client, long uid);

    void report(TokenClient client, long uid, File img);
}
