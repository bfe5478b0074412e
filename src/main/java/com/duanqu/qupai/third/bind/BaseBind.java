/*
 * Callback contract the Sina and Tencent binders use to report bind progress.
 */
package com.duanqu.qupai.third.bind;

import com.duanqu.qupai.third.bean.BindSubmit;

public interface BaseBind {
	void bindStart();	//开始请求新的数据
	void bindSuccess(BindSubmit bindSubmit);	/*第三方授权成功,返回BindSubmit*/
	void bindSuccess(int loginResult);
	void bindFailed();
}
