/*
 * Builds and connects a Paho Android MQTT client from a MqttConnectionForm, keeping every argument
 * so that reconnect can tear down the current client and build a new one the same way.
 * createMqttConnection assembles the broker URI and the MqttConnectOptions, installs a wrapping
 * callback, then calls connect. connect sends a request only while the isRequest flag is false,
 * and sets the flag first. Each arriving message goes first to the MqttMsgHandler singleton and
 * then to the caller's callback.
 */
package com.duanqu.qupai.live.dao.mqtt;

import android.content.Context;
import android.util.Log;

import com.duanqu.qupai.live.dao.bean.mqtt.MqttConnectionForm;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.android.service.MqttTraceHandler;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;

/**
 * MQTT 连接帮助类
 */
public class MqttHelper {
	
	private final static String TAG = MqttHelper.class.getSimpleName();

	private Context mContext;
	private MqttCallback mMqttCallback;
	private IMqttActionListener mActionListener;
	private MqttTraceHandler mMqttTraceHandler;
	private MqttConnectionForm mConnectionForm;
	private boolean useSSL = false;

	private MqttAndroidClient mMqttClient;
	private MqttConnectOptions mConOpt;
	private Object mUserContext;
	
	/**
	 * Guards connect: while it is true, further connect calls do nothing, and apart from connect
	 * only setRequest changes it.
	 */
	private boolean isRequest = false;


	/**
	 * Stores every argument in the fields that reconnect reuses, then starts an asynchronous
	 * connect, so the returned client may still be connecting and the outcome reaches
	 * actionListener.
	 */
	public MqttAndroidClient createMqttConnection(Context context,
			MqttConnectionForm connectionForm, MqttCallback mqttCallback,
			MqttTraceHandler mqttTraceHandler , IMqttActionListener actionListener,  boolean useSSL) {
		this.mContext = context;
		this.mConnectionForm = connectionForm;
		this.mMqttCallback = mqttCallback;
		this.mMqttTraceHandler = mqttTraceHandler;
		this.mActionListener = actionListener;
		this.useSSL = useSSL;
		// A fresh options object on each call, so values from an earlier connection do not carry
		// over.
		this.mConOpt = new MqttConnectOptions();

		String protocol = "tcp://";
		String sslKey = "";

		if (useSSL) {
			protocol = "ssl://";
		}

		String mqttConnSpec = protocol + connectionForm.getServerIp() + ":"
				+ connectionForm.getPort();
		mMqttClient = new MqttAndroidClient(context,
				mqttConnSpec, connectionForm.getClientId());


				// A socket factory is set only when the key path is non-empty; a key or
				// missing-file error is logged and leaves the options without a custom factory.
				if (useSSL && sslKey != null) {
					try {
						if (!sslKey.equalsIgnoreCase("")) {
							FileInputStream key = new FileInputStream(sslKey);
							mConOpt.setSocketFactory(mMqttClient.getSSLSocketFactory(
									key, "mqtttest"));
						}

					} catch (MqttSecurityException e) {
						Log.e(context.getClass().getCanonicalName(),
								"MqttException Occured: ", e);
					} catch (FileNotFoundException e) {
						Log.e(context.getClass().getCanonicalName(),
								"MqttException Occured: SSL Key file not found", e);
					}
				}
				int mConTimeout = connectionForm.getTimeOut();
				int mKeepAliveInterval = connectionForm.getKeepAlive();

				// A null username or password leaves that option unset.
				if (connectionForm.getUsername() != null) {
					mConOpt.setUserName(connectionForm.getUsername());
				}

				if (connectionForm.getPassword() != null) {
					mConOpt.setPassword(connectionForm.getPassword().toCharArray());
				}

				mConOpt.setCleanSession(connectionForm.isCleanSession());

				// A timeout of 0 or less keeps the library's default connection timeout.
				if (mConTimeout > 0) {
					mConOpt.setConnectionTimeout(mConTimeout);
				}

				// Unlike the timeout, 0 is passed through here, and in Paho a keep-alive of 0
				// turns off keep-alive pings; negative values keep the default.
				if (mKeepAliveInterval >= 0) {
					mConOpt.setKeepAliveInterval(mKeepAliveInterval);
				}

				// The caller's callback is wrapped so that MqttMsgHandler sees each message before
				// it does.
				mMqttClient.setCallback(setMqttCallback(mqttCallback));
				mMqttClient.setTraceCallback(mqttTraceHandler);


				// No user context is passed; actionListener learns whether this connect attempt
				// succeeded or failed.
				connect(mMqttClient, mConOpt, null, actionListener);

		return mMqttClient;
	}

	private void connect(MqttAndroidClient client,
			MqttConnectOptions conOpt, Object userContext,
			IMqttActionListener listener) {

		if (client != null) {
			try {
				// Locking on the client makes checking and setting isRequest one step for threads
				// that connect the same client.
				synchronized (client) {
					if (!isRequest()) {
						setRequest(true);
						client.connect(conOpt, null, listener);
					}
				}
			} catch (MqttException mqttException) {
				// A MqttException thrown by connect is only printed, and this method does not
				// report it to the caller.
				mqttException.printStackTrace();

			}
		}

	}

	/**
	 * Needs an earlier createMqttConnection, since the stored context, form and listeners come
	 * from it; errors from disconnect are ignored so the old client is still unregistered and
	 * replaced.
	 */
	public MqttAndroidClient reconnect() {
		if (mMqttClient != null) {
			try {
				mMqttClient.disconnect();
			} catch (Exception e) {
			}
			// Releases the old client's registrations with the Android service before a new client
			// replaces it.
			mMqttClient.unregisterResources();
		}
		mMqttClient = createMqttConnection(mContext, mConnectionForm, mMqttCallback,
				mMqttTraceHandler, mActionListener, useSSL);
		return mMqttClient;
	}

	/**
	 * A null mqttCallback is allowed; then only the dispatch to MqttMsgHandler takes place.
	 */
	private MqttCallback setMqttCallback(final MqttCallback mqttCallback) {
		MqttCallback callback = new MqttCallback() {
			@Override
			public void connectionLost(Throwable cause) {
				if (mqttCallback != null) {
					mqttCallback.connectionLost(cause);
				}
			}

			@Override
			public void messageArrived(String topic, MqttMessage message) throws Exception {
				// The payload is decoded as UTF-8 only for the debug log; the handler receives the
				// raw message.
				String payload = null == message.getPayload() ? null: new String(message.getPayload(), "UTF-8");
				Log.d(TAG, "====== messageArrived, topic = " + topic + ", message content = " + payload);
				//  派发  MQTT 消息
                MqttMsgHandler.getInstance().handleMessage(message, topic);
				// The caller's callback runs after the handler, whether or not the handler handled
				// the message.
				if (mqttCallback != null) {
					mqttCallback.messageArrived(topic, message);
				}
			}

			@Override
			public void deliveryComplete(IMqttDeliveryToken token) {
				if (mqttCallback != null) {
					mqttCallback.deliveryComplete(token);
				}
			}
		};
		return callback;
	}

	/**
	 * Any exception is swallowed; if disconnect throws, unregisterResources is skipped and
	 * mMqttClient keeps its reference.
	 */
	public void disconnect() {
		if (mMqttClient != null) {
			try {
				mMqttClient.disconnect();
				mMqttClient.unregisterResources();
				mMqttClient = null;
			} catch (Exception e) {
			}
		}
	}

	public boolean isRequest() {
		return isRequest;
	}

	public void setRequest(boolean isRequest) {
		this.isRequest = isRequest;
	}

}
