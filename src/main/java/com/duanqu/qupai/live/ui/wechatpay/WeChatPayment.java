/*
 * Runs a WeChat app payment in three steps: a server loader returns an init form with the app id,
 * trade number and order fields, a background task posts those fields as XML to the unified-order
 * URL and reads prepay_id, and a second loader swaps the prepay id for the signed fields that
 * sendPayReq hands to the WeChat SDK. One shared instance holds all state between steps. init must
 * supply a BaseActivity context and a token client, and setWXPayInfo must run before weChatPay,
 * because the price is read when the first loader is built. A failed step shows a pay dialog.
 * weChatCheck and weChatFail pass outcomes to the listener, and weChatCheck needs the trade number
 * from step one.
 */
package com.duanqu.qupai.live.ui.wechatpay;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.duanqu.qupai.live.dao.bean.WeChatPaymentInitForm;
import com.duanqu.qupai.live.dao.bean.WeChatRechargeForm;
import com.duanqu.qupai.live.dao.http.LiveHttpConfig;
import com.duanqu.qupai.live.dao.http.loader.WeChatPaymentInitLoader;
import com.duanqu.qupai.live.dao.http.loader.WeChatRechargeLoader;
import com.duanqu.qupai.live.ui.base.BaseActivity;
import com.duanqu.qupai.live.ui.dialog.RechargePayDialog;
import com.duanqu.qupai.live.ui.recharge.PaymentListener;
import com.duanqu.qupai.live.utils.Util;
import com.duanqu.qupai.support.http.DataLoader;
import com.duanqu.qupai.support.http.LoadListener;
import com.duanqu.qupai.support.http.token.TokenClient;
import com.duanqu.qupai.third.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class WeChatPayment {

	private IWXAPI api;
	private String appId;
	private TokenClient mTokenClient;
	private Context mContext;
	private double mPrice;
	private String tradeNo;
	private PaymentListener paymentListener;

	private WeChatPaymentInitLoader weChatPaymentInitLoader;
	private WeChatRechargeLoader weChatRechargeLoader;
	private WeChatPaymentInitForm paymentForm;
	private WeChatRechargeForm rechargeForm;

	private static final String TAG = WeChatPayment.class.getSimpleName();

	private static WeChatPayment instance;

	/**
	 * Created on first call; later calls return the same object, still holding fields from earlier
	 * payments until they are overwritten.
	 */
	public static WeChatPayment getInstance() {

		if (instance == null) {
			instance = new WeChatPayment();
		}
		return instance;
	}

	/**
	 * The context is later cast to BaseActivity to wait for the token manager, so it must be one.
	 */
	public void init(Context context, TokenClient tokenClient) {
		mContext = context;
		mTokenClient = tokenClient;
	}

	public void weChatPay() {
		// Without a token manager the first loader is deferred until the activity reports one
		// available.
		if (mTokenClient.getTokenManager() == null) {
			((BaseActivity) mContext).registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {

				@Override
				public void onTokenManagerAvailable() {

					initWeChatPaymentLoader();
				}
			});
		} else {

			initWeChatPaymentLoader();
		}
	}
	
	public void initWXApi() {

		// Only called once appId has come back non-null from the init form, so registration uses
		// the server's app id.
		api = WXAPIFactory.createWXAPI(mContext, null);
		api.registerApp(appId);
	}
	
	public void setWXPayInfo(double price){
		mPrice = price;
	}
	
	public void setListener(PaymentListener listener){
		
		this.paymentListener = listener;
	}

	private void initWeChatPaymentLoader() {

		List<Object> list = new ArrayList<Object>();
		list.add(mContext.getString(R.string.recharge_neturl));
		// The price is multiplied by 100 and added as a Double, e.g. 12.5 becomes 1250.0.
		list.add(mPrice * 100);
		weChatPaymentInitLoader = new WeChatPaymentInitLoader(mTokenClient, LiveHttpConfig.getInstance(mContext));

		weChatPaymentInitLoader.init(paymentLoader, null, list);
		weChatPaymentInitLoader.loadData();
	}

	private void initWeChatRechargeLoader(String prepayId) {

		List<Object> list = new ArrayList<Object>();
		list.add(prepayId);
		weChatRechargeLoader = new WeChatRechargeLoader(mTokenClient, LiveHttpConfig.getInstance(mContext));
		weChatRechargeLoader.init(rechargeLoader, null, list);
		weChatRechargeLoader.loadData();
	}
	
	private LoadListener paymentLoader = new LoadListener() {

		@Override
		public void onLoadEnd(Object extras, int statecode, DataLoader.LoadType type) {
			
			// Null extras end the flow silently, as does a null app id, with no dialog shown.
			if (extras != null) {
				// Kept in a field because the background task builds its XML request from this
				// form.
				paymentForm = (WeChatPaymentInitForm) extras;
				appId = paymentForm.getAppid();
				tradeNo = paymentForm.getOut_trade_no();
				if (appId != null) {
					initWXApi();
					// The unified-order HTTP post runs on a background thread via the task.
					new GetPrepayIdTask().execute();
				}
			}
		}

		@Override
		public void onLoadError(int statecode, Object extras, DataLoader.LoadType type) {

			Log.d(TAG, "====== paymentLoader failed ======" + statecode);
			RechargePayDialog.showPayDialog(mContext, R.string.recharge_paykey_error);
		}
	};
	
	private LoadListener rechargeLoader = new LoadListener() {

		@Override
		public void onLoadEnd(Object extras, int statecode, DataLoader.LoadType type) {
			
			if (extras != null) {
				rechargeForm = (WeChatRechargeForm) extras;
				sendPayReq(rechargeForm);
			}
		}

		@Override
		public void onLoadError(int statecode, Object extras, DataLoader.LoadType type) {
			
			Log.d(TAG, "====== rechargeForm failed ======" + statecode);
			RechargePayDialog.showPayDialog(mContext, R.string.recharge_paykey_error);
		}
	};

	private void sendPayReq(WeChatRechargeForm form) {

		PayReq req = new PayReq();

		req.appId = form.getAppid();
		req.partnerId = form.getPartnerid();
		req.prepayId = form.getPrepayid();
		// The package value is the fixed string "Sign=WXPay"; every other field comes from the
		// server's recharge form.
		req.packageValue = "Sign=WXPay";
		req.nonceStr = form.getNoncestr();
		req.timeStamp = form.getTimestamp();
		req.sign = form.getSign();

		api.sendReq(req);
	}

	public void weChatCheck() {

		// tradeNo must be numeric text; Long.parseLong throws NumberFormatException otherwise.
		if (paymentListener != null && tradeNo != null && !"".equals(tradeNo)) {
			paymentListener.checkPayResult(Long.parseLong(tradeNo));
		}
	}

	public void weChatFail(int errorCode) {

		if (paymentListener != null) {
			paymentListener.payFailed(errorCode);
		}
	}

	/**
	 * ERR_JSON marks an empty or unparsable XML response, ERR_HTTP an empty HTTP reply, and ERR_OK
	 * a found prepay_id.
	 */
	private enum LocalRetCode {
		ERR_OK, ERR_HTTP, ERR_JSON, ERR_OTHER,
	}

	private static class GetPrepayIdResult {

		/**
		 * Stays ERR_OTHER when the XML parses but has no prepay_id child.
		 */
		public LocalRetCode localRetCode = LocalRetCode.ERR_OTHER;
		public String prepayId;
		public String errCode;
		public String errMsg;

		public void parserXML(String orderInfo) {
			if (orderInfo != null && orderInfo.length() > 0) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				try {
					// keep the server response from pulling in DTDs or external entities
					factory.setExpandEntityReferences(false);
					try {
						factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					} catch (ParserConfigurationException ignored) {
						// parser does not know this feature
					}
					DocumentBuilder builder = factory.newDocumentBuilder();
					StringReader sr = new StringReader(orderInfo);
					InputSource is = new InputSource(sr);
					Document doc = builder.parse(is);
					Element rootElement = doc.getDocumentElement();
					NodeList phones = rootElement.getChildNodes();

					// Only direct children of the root element are checked, and finding prepay_id
					// alone sets ERR_OK whatever return_code holds.
					for (int i = 0; i < phones.getLength(); i++) {
						Node phone = phones.item(i);
						String nodeName = phone.getNodeName();
						if (nodeName.equals("prepay_id")) {
							prepayId = phone.getFirstChild().getNodeValue();
							localRetCode = LocalRetCode.ERR_OK;
						} else if (nodeName.equals("return_code")) {
							errCode = phone.getFirstChild().getNodeValue();
						} else if (nodeName.equals("return_msg")) {
							errMsg = phone.getFirstChild().getNodeValue();
						}
					}
				} catch (ParserConfigurationException e) {
					localRetCode = LocalRetCode.ERR_JSON;
					e.printStackTrace();
				} catch (SAXException e) {
					localRetCode = LocalRetCode.ERR_JSON;
					e.printStackTrace();
				} catch (IOException e) {
					localRetCode = LocalRetCode.ERR_JSON;
					e.printStackTrace();
				}
			} else {
				localRetCode = LocalRetCode.ERR_JSON;
			}
		}
	}

	private class GetPrepayIdTask extends AsyncTask<Void, Void, GetPrepayIdResult> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(final GetPrepayIdResult result) {
			// Like weChatPay, the recharge loader waits for the token manager if it is not yet
			// available.
			if (result.localRetCode == LocalRetCode.ERR_OK) {

				if (mTokenClient.getTokenManager() == null) {
					((BaseActivity) mContext).registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
						
						@Override
						public void onTokenManagerAvailable() {
							initWeChatRechargeLoader(result.prepayId);
						}
					});
				} else {
					initWeChatRechargeLoader(result.prepayId);
				}
			} else {
				Log.d(TAG, "get prepayid failed" + result.localRetCode);
				RechargePayDialog.showPayDialog(mContext, R.string.recharge_paykey_error);
			}
		}

		@Override
		protected GetPrepayIdResult doInBackground(Void... params) {

			String url = mContext.getString(com.duanqu.qupai.live.R.string.wechat_unified_order_url);

			String entity = createXML(paymentForm);
			GetPrepayIdResult result = new GetPrepayIdResult();

			// A null or zero-length reply counts as ERR_HTTP; a non-empty reply is decoded with
			// the platform default charset.
			byte[] buf = Util.httpPost(url, entity);
			if (buf != null && buf.length != 0) {
				String content = new String(buf);
				Log.d(TAG, "doInBackground, content = " + content);
				result.parserXML(content);
			} else {
				result.localRetCode = LocalRetCode.ERR_HTTP;
			}
			return result;
		}
	}

	/**
	 * Builds an xml root with the form's fields in fixed order, trade_type always "APP" and
	 * total_fee via String.valueOf; any parser or transformer exception is printed and null is
	 * returned.
	 */
	public String createXML(WeChatPaymentInitForm form) {

		String xmlStr = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.newDocument();

			Element root = document.createElement("xml");
			document.appendChild(root);

			Element appid = document.createElement("appid");
			appid.setTextContent(form.getAppid());
			root.appendChild(appid);

			Element mch_id = document.createElement("mch_id");
			mch_id.setTextContent(form.getMch_id());
			root.appendChild(mch_id);

			Element nonce_str = document.createElement("nonce_str");
			nonce_str.setTextContent(form.getNonce_str());
			root.appendChild(nonce_str);

			Element sign = document.createElement("sign");
			sign.setTextContent(form.getSign());
			root.appendChild(sign);

			Element body = document.createElement("body");
			body.setTextContent(form.getBody());
			root.appendChild(body);

			Element out_trade_no = document.createElement("out_trade_no");
			out_trade_no.setTextContent(form.getOut_trade_no());
			root.appendChild(out_trade_no);

			Element total_fee = document.createElement("total_fee");
			total_fee.setTextContent(String.valueOf(form.getTotal_fee()));
			root.appendChild(total_fee);

			Element spbill_create_ip = document.createElement("spbill_create_ip");
			spbill_create_ip.setTextContent(form.getSpbill_create_ip());
			root.appendChild(spbill_create_ip);

			Element notify_url = document.createElement("notify_url");
			notify_url.setTextContent(form.getNotify_url());
			root.appendChild(notify_url);

			Element trade_type = document.createElement("trade_type");
			trade_type.setTextContent("APP");
			root.appendChild(trade_type);

			TransformerFactory transFactory = TransformerFactory.newInstance();
			Transformer transFormer = transFactory.newTransformer();
			DOMSource domSource = new DOMSource(document);

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			transFormer.transform(domSource, new StreamResult(bos));
			// Converts the bytes with the platform default charset.
			xmlStr = bos.toString();

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}
		return xmlStr;

	}
}
