/*
 * Exposes the byte array behind a buffer, as PreviewQueue hands out.
 */
package com.duanqu.qupai.buffer;

public interface ByteArrayHolder {
    byte[] getByteArray();
}
