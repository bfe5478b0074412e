// Stand-in for the QQ SDK's IUiListener: result callback of login and share calls.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
