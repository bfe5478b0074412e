/*
 * Chooses a streaming bitrate from the network type. On wifi the app probes the given IPs with
 * ConnectSpeedDetect and maps the transfer speed of the reported minResult to a rate. On 3G and 4G
 * it uses fixed rates, and when there is no network it reports an error. The chosen rate is kept
 * in mCurrBitRate on a shared instance, so upBitRate, downBitRate and getCurrBitRate step or read
 * it later. tryStopSpeedDetect depends on selectBitRate having created the detector.
 */
package com.duanqu.qupai.live.utils;

import android.content.Context;

import com.duanqu.qupai.detect.connection.ConnectSpeedDetect;
import com.duanqu.qupai.detect.connection.SpeedDetectCallback;
import com.duanqu.qupai.detect.connection.SpeedDetectResult;

import java.util.List;

public class LiveBitRateSelector {

    public static final String LIVE_BIT_RATE = "live-bit-rate";

    /**
     * LOW and MIDDLE are both 600000, so stepping between them does not change the value.
     */
    public static final int LOW_BIT_RATE = 600 * 1000;

    public static final int MIDDLE_BIT_RATE = 600 * 1000;

    public static final int HIGH_BIT_RATE = 800 * 1000;

    private static LiveBitRateSelector mInstance;

    private ConnectSpeedDetect mSpeedDetector;

    private int mCurrBitRate = 0;

    public interface OnSelectingBitRate{

        public void onFinishSelectBitRate(int bitRate, String dnsName);

        public void onError(Throwable e);
    }

    /**
     * Creates the instance lazily on first call and returns that same object afterwards.
     */
    public static LiveBitRateSelector newInstance(){
        if (mInstance == null){
            mInstance = new LiveBitRateSelector();
        }
        return mInstance;
    }

    /**
     * Every branch ends in exactly one callback call. The wifi branch calls back later from the
     * detector, while the others call back before returning.
     */
    public void selectBitRate(final Context context, final OnSelectingBitRate callback, String[] ips){
        this.mSpeedDetector = new ConnectSpeedDetect();
        int netType = SystemCalculateUtil.getNetworkType(context);
        int providerType = SystemCalculateUtil.getPhoneOperator(context);
        switch (netType){
            case 0: //未接入网络;
                // The callback's onError receives null rather than an exception here.
                callback.onError(null);
                break;
            case 1: //wifi
                mSpeedDetector.detectSpeed(ips, new SpeedDetectCallback() {
                    @Override
                    public void onDetectResult(List<SpeedDetectResult> resultList, SpeedDetectResult minResult) {
                        // The IP of the measured result is passed back as dnsName; without a
                        // result, or on a detector error, the low default rate is used with a null
                        // name.
                        if (minResult != null){
                            mCurrBitRate = determineWifiBitRate(minResult.getTransSpeed());
                            callback.onFinishSelectBitRate(mCurrBitRate, minResult.getIp());
                        }
                        else{
                            mCurrBitRate = getDefaultBitRate();
                            callback.onFinishSelectBitRate(mCurrBitRate, null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        mCurrBitRate = getDefaultBitRate();
                        callback.onFinishSelectBitRate(mCurrBitRate, null);
                    }
                });
                break;
            case 3://3G

                switch(providerType){
                    // Provider 0 leaves mCurrBitRate unchanged, so the callback gets the previous
                    // value, or 0 if none was set.
                    case 0:

                        break;
                    case 1:
                        mCurrBitRate = MIDDLE_BIT_RATE;
                        break;
                    case 2:
                        mCurrBitRate = MIDDLE_BIT_RATE;
                        break;
                    case 3:
                        mCurrBitRate = MIDDLE_BIT_RATE;
                        break;
                }
                callback.onFinishSelectBitRate(mCurrBitRate, null);
                break;
            case 4://4G
                mCurrBitRate = MIDDLE_BIT_RATE;
                callback.onFinishSelectBitRate(mCurrBitRate, null);
                break;
            default:
                mCurrBitRate = getDefaultBitRate();
                callback.onFinishSelectBitRate(mCurrBitRate, null);
        }
    }

    /**
     * Speed thresholds are 112640, 81920 and 61440. For example, 90000 exceeds 81920 but not
     * 112640, giving MIDDLE_BIT_RATE (600000). A speed of 61440 or less returns 0, which
     * getCurrBitRate later turns into the default.
     */
    private final int determineWifiBitRate(int speed){
        int rate = 0;
        if (speed > (110 * 1024)){
            rate = HIGH_BIT_RATE;
        }
        else if (speed > (80 * 1024)){
            rate = MIDDLE_BIT_RATE;
        }
        else if (speed > (60 * 1024)){
            rate = LOW_BIT_RATE;
        }
        else
            rate = 0;
        return rate;
    }

    /**
     * Steps 800000 down to 600000; any current value of 600000 or less becomes LOW_BIT_RATE, which
     * is also 600000.
     */
    public final int downBitRate(){
        if (MIDDLE_BIT_RATE < mCurrBitRate){
            mCurrBitRate = MIDDLE_BIT_RATE;
        }
        else mCurrBitRate = LOW_BIT_RATE;

        return mCurrBitRate;
    }

    /**
     * A current value below 600000 (for example 0) becomes 600000; 600000 or more becomes
     * HIGH_BIT_RATE, 800000.
     */
    public final int upBitRate(){
        if (LOW_BIT_RATE > mCurrBitRate){
            mCurrBitRate = MIDDLE_BIT_RATE ;
        }
        else mCurrBitRate = HIGH_BIT_RATE;
        return mCurrBitRate;
    }

    /**
     * Besides returning LOW_BIT_RATE, this also resets the current rate to it.
     */
    public final int getDefaultBitRate(){
        mCurrBitRate = LOW_BIT_RATE;
        return mCurrBitRate;
    }

    public final int getCurrBitRate(){
        // An unset rate of 0 is replaced by the default and stored.
        return mCurrBitRate == 0 ? getDefaultBitRate() : mCurrBitRate;
    }

    /**
     * The detector is created in selectBitRate, so this must not be called before that.
     */
    public void tryStopSpeedDetect(){
        this.mSpeedDetector.cancel();
    }
}
