package com.duanqu.qupai.mediaplayer;

public interface DataSource {
    /**
     * 返回资源uri
     *
     * @return
     */
    String getUri();

    /**
     * 返回资源当前位置
     *
     * @return
     */
    long getPosition();

    /**
     * 是否可定位
     *
     * @return
     */
    boolean seekable();

    /**
     * 是否可缓冲
     *
     * @return
     */
    boolean cacheable();

    /**
     * Read by TranscoderImpl.setDataSource along with the uri and both flags.
     */
    boolean isLooping();
}
