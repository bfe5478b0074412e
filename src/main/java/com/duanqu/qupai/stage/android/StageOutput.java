package com.duanqu.qupai.stage.android;

import com.duanqu.qupai.jni.ANativeObject;

/**
 * Output of a Stage; the native side keeps its object in the inherited handle.
 */
public abstract class StageOutput extends ANativeObject {
}
