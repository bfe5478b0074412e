/*
 * A view contract with no members beyond BaseView. The bottom bar fragment implements it.
 */
package com.duanqu.qupai.live.ui.live;

import com.duanqu.qupai.live.ui.base.BaseView;

public interface LiveThemePlayView extends BaseView {

}
