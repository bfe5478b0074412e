/*
 * Supplies UI feature flags and a theme choice with default answers that subclasses can override;
 * applyTheme is final and always routes through getTheme.
 */
package com.duanqu.qupai.session;

import android.view.ContextThemeWrapper;

import java.util.Collections;
import java.util.Map;

public class UISettings {

    /** 将曲库目录的名称和对应的字符串id添加到此map */
    public Map<String, Integer> getGalleryDirTitles() {
        return Collections.emptyMap();
    }

    public int getTheme() {
        return 0;
    }

    public final void applyTheme(ContextThemeWrapper context) {
        int id = getTheme();
        // A theme id of 0, the default, means no override, so the context keeps its current theme.
        if (id != 0) {
            context.setTheme(id);
        }
    }

    public boolean hasImporter() {
        return true;
    }

    public boolean hasEditor() {
        return true;
    }
    public boolean isNewUser(){return true;}//是新用户


    public boolean hasGuide() {
        return true;
    }

    public boolean hasFlashLight() {
        return false;
    }

    public boolean hasSkinBeautifer(){return true;}//默认开启磨皮
}
