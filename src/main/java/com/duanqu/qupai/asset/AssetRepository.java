package com.duanqu.qupai.asset;

/**
 * Store of the assets (effects, music, fonts) a video session can use.
 */
public interface AssetRepository {
}
