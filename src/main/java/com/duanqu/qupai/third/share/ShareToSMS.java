/*
 * Joins the description and share URL with no separator into the SMS body passed to
 * MobileUtil.sendSMS, and always returns 0.
 */
package com.duanqu.qupai.third.share;

import com.duanqu.qupai.utils.MobileUtil;

public class ShareToSMS implements ShareLauncher{
    @Override
    public int shareTo(ShareModel shareModel) {
        String phone="";
        MobileUtil.sendSMS(phone,shareModel.getDescription()+shareModel.getShareUrl(),shareModel.getActivity());
        return 0;
    }
}
