/*
 * Abstract source of the objects a video session needs. Subclasses must supply JSON support,
 * create info, a workspace, project options and an asset repository. The tracker, UI settings and
 * page navigator have defaults.
 */
package com.duanqu.qupai.session;

import android.app.Activity;
import android.content.Context;

import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.json.JSONSupport;
import com.duanqu.qupai.project.WorkspaceClient;
import com.duanqu.qupai.tracking.Tracker;

public abstract class VideoSessionClient {

	public abstract JSONSupport getJSONSupport();

    public abstract VideoSessionCreateInfo getCreateInfo();

	public abstract WorkspaceClient createWorkspace(Context ctx);

	public abstract ProjectOptions getProjectOptions();

	public abstract AssetRepository getAssetRepository();

    public Tracker createTracker(Activity context) {
        return new Tracker();
    }

    public UISettings getUISettings() {
        return new UISettings();
    }

    public PageNavigator getPageNavigator(){
        // Returns null by default, so callers must handle a session that has no navigator.
        return null;
    }
}
