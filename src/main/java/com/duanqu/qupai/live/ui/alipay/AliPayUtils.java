/*
 * Runs an Alipay payment for a server-supplied AlipayForm and reports the outcome to a
 * PaymentListener. alipay() builds the order string from the form's fields, adds the URL-encoded
 * signature and the sign type, and calls the blocking PayTask.pay on a new thread. The result
 * string is posted back through a Handler. There, status 9000 starts a payment check by
 * out_trade_no, and any other status is reported as a failure and shown in a toast. setPaymentInfo
 * must be called before alipay(). The Handler is built on the thread that constructs this object,
 * so that thread needs a running Looper.
 */
package com.duanqu.qupai.live.ui.alipay;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;

import com.alipay.sdk.app.PayTask;
import com.duanqu.qupai.live.dao.bean.AlipayForm;
import com.duanqu.qupai.live.ui.recharge.PaymentListener;
import com.duanqu.qupai.live.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AliPayUtils{
    /**
     * Tags pay results posted from the worker thread to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    private PaymentListener mListener;
    private FragmentActivity mActivity;

    public AliPayUtils(FragmentActivity activity){
        mActivity = activity;
    }

    public void setListener(PaymentListener listener){
        mListener = listener;
    }

    private AlipayForm mAlipayFrom;
    public void setPaymentInfo(AlipayForm alipayForm){
        mAlipayFrom = alipayForm ;
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj holds the raw string returned by PayTask.pay; PayResult is built
                    // from it and supplies the status checked below.
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    payResult.getResult();// 同步返回需要验证的信息

                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        alipayCheck();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        payFailed(Integer.valueOf(resultStatus));
                        // The listener is told first, then one toast is chosen: one message for
                        // 8000, one for 6001, and a general one for any other code; a non-numeric
                        // status would throw in Integer.valueOf before any toast.
                        if (TextUtils.equals(resultStatus, "8000")) {
                            ToastUtil.showToast(mActivity,mActivity.getString(2131100201), Gravity.CENTER);
                        }else if (TextUtils.equals(resultStatus, "6001")){
                            ToastUtil.showToast(mActivity,mActivity.getString(2131100199), Gravity.CENTER);
                        }else{
                            ToastUtil.showToast(mActivity,mActivity.getString(2131100202), Gravity.CENTER);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };

    public void alipay() {

        // A null form, meaning setPaymentInfo was never called, throws here; total_fee is turned
        // into text with String.valueOf.
        String orderInfo = getOrderInfo(mAlipayFrom.getSubject(), mAlipayFrom.getBody(), String.valueOf(mAlipayFrom.getTotal_fee()));

        String sign = mAlipayFrom.getSign();
        try {
            // UTF-8 encoding keeps characters such as '+', '/' and '=' in the signature from
            // breaking the key=value string; if encoding failed, the raw sign would be sent.
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Final shape: <orderInfo>&sign=<encoded sign>&sign_type=RSA.
        final String payInfo = orderInfo + "&sign=" + sign + "&" + getSignType();

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(mActivity);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo, true);

                // The blocking pay call has returned on the worker thread; posting to mHandler
                // moves the toasts and listener calls onto the handler's thread.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable,"payThread");
        // alipay() returns at once; the outcome arrives later in handleMessage.
        payThread.start();
    }

    /**
     * Joins the form fields as unencoded key=value pairs with '&', keys in fixed alphabetical
     * order; for example, subject "Coins" and price "6.0" end the string with
     * "&subject=Coins&total_fee=6.0".
     */
    private String getOrderInfo(String subject, String body, String price) {

        String orderInfo = "_input_charset=" + mAlipayFrom.get_input_charset();
        orderInfo += "&body=" + body;
        orderInfo += "&notify_url=" + mAlipayFrom.getNotify_url();
        orderInfo += "&out_trade_no=" + mAlipayFrom.getOut_trade_no();
        orderInfo += "&partner=" + mAlipayFrom.getPartner();
        orderInfo += "&payment_type=" + mAlipayFrom.getPayment_type();
        orderInfo += "&seller_id=" + mAlipayFrom.getSeller_id();
        orderInfo += "&service=" + mAlipayFrom.getService();
        orderInfo += "&subject=" + subject;
        orderInfo += "&total_fee=" + price;

        return orderInfo;
    }

    private String getSignType() {
        return "sign_type=RSA";
    }

    /**
     * 等待用户线下支付完毕以后,查询本笔订单的支付结果
     */
    private void alipayCheck(){
        // out_trade_no must be decimal digits that fit in a long, or Long.parseLong throws; with
        // no listener set, the check is skipped.
        if (mListener != null){
            mListener.checkPayResult(Long.parseLong(mAlipayFrom.getOut_trade_no()));
        }
    }

    /**
     * errorCode is the numeric result status, which here is anything other than 9000.
     */
    private void payFailed(int errorCode){
        if (mListener != null){
            mListener.payFailed(errorCode);
        }
    }
}
