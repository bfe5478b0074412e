/*
 * Single callback through which a transfer reports its progress as an int.
 */
package com.duanqu.qupai.support.http;

/** 上传/下载进度回调 */
public interface ProgressListener {
    void onProgressUpdate(int progress);
}
