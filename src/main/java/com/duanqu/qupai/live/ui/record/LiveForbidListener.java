/*
 * A single callback that hands a ForbidForm to whoever implements it.
 */
package com.duanqu.qupai.live.ui.record;

import com.duanqu.qupai.live.dao.bean.mqtt.ForbidForm;

public interface LiveForbidListener {
    void forbidRecord(ForbidForm forbidForm);
}
