package com.duanqu.qupai.jni;

/**
 * Base of the Java handles of native writers and adapters. The native side stores its handle in
 * _NativeHandle when the handle is initialized.
 */
public abstract class ANativeHandle {

    protected long _NativeHandle;

    public boolean initCheck() {
        return _NativeHandle != 0;
    }
}
