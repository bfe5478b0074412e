package com.duanqu.qupai.jni;

/**
 * Base of the Java peers of native objects. The native side stores its object pointer in
 * _NativeObject when it initializes the peer and clears it when the peer is disposed.
 */
public abstract class ANativeObject {

    protected long _NativeObject;

    /**
     * True while the native object exists.
     */
    public boolean initCheck() {
        return _NativeObject != 0;
    }
}
