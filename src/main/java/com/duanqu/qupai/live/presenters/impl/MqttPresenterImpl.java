/*
 * Keeps a single MQTT client for a view through MqttHelper, which creates, disconnects and
 * reconnects the client while tracking a request-in-progress flag. mqttConnect first tears down
 * any earlier connection, then builds a client whose connect listener tells the view on success
 * and calls mqttReconnect on failure. A lost connection with a cause reconnects unless
 * isDisconnect marks an explicit disconnect. Subscribe and unsubscribe act on whichever client
 * mMqttClient currently holds, and their exceptions are only printed.
 */
package com.duanqu.qupai.live.presenters.impl;

import android.content.Context;
import android.util.Log;

import com.duanqu.qupai.live.dao.bean.mqtt.MqttConnectionForm;
import com.duanqu.qupai.live.dao.mqtt.MqttHelper;
import com.duanqu.qupai.live.presenters.MqttPresenter;
import com.duanqu.qupai.live.ui.live.MqttView;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttPresenterImpl implements MqttPresenter
{
    private static final String TAG = "Mqtt";
    private MqttAndroidClient mMqttClient;
    private MqttView mView;
    private MqttHelper mqttHelper = new MqttHelper();
    private String mTopic;

    /**
     * True from mqttDisconnect until mqttConnect finishes creating a client. connectionLost checks
     * it to skip reconnecting.
     */
    private boolean isDisconnect = false;

    public MqttPresenterImpl(MqttView mqttView){
        mView = mqttView;
    }

    @Override
    public void mqttConnect(Context context, MqttConnectionForm mqttConnectionForm) {
        // Sets isDisconnect true, so a loss reported by the old client during setup does not
        // reconnect.
        mqttDisconnect();

        try{
            mMqttClient = mqttHelper.createMqttConnection(context, mqttConnectionForm, new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                    Log.d(TAG, "===== mqtt connection lost =====");
                    // Clearing the request flag lets a later mqttReconnect pass its guard.
                    mqttHelper.setRequest(false);
                    // The reconnect path runs only when a cause is given.
                    if (cause != null){
                        try{
                            mMqttClient.disconnect();
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        if(!isDisconnect){
                            Log.d(TAG,"===== pending reconnect mqtt , current Client is " + mMqttClient.toString() + "===");
                            // Replaces the current client with the one the helper reconnects, so
                            // later subscribe calls use it.
                            mMqttClient = mqttHelper.reconnect();
                            Log.d(TAG,"===== has reconnected mqtt , current Client is " + mMqttClient.toString() + "===");
                        }
                    }
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) throws Exception {
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            }, null, connActionListener, false);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Reset after creation, so later connection losses reconnect again.
        isDisconnect = false;
    }

    IMqttActionListener connActionListener = new IMqttActionListener(){
        @Override
        public void onSuccess(IMqttToken asyncActionToken) {
            Log.d(TAG,"====Connect mqtt server success=====");
            mView.onConnectCreated();
            mqttHelper.setRequest(false);
        }

        @Override
        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
            Log.d(TAG,"=======Connect mqtt server failed======");
            mqttHelper.setRequest(false);
            // The flag was just cleared, so mqttReconnect proceeds whenever a client exists.
            mqttReconnect();
        }
    };

    @Override
    public void mqttSubscribe(String topic, int qos) {
        try{
            // The topic is stored before the subscribe call, so it is kept even if that call
            // throws.
            mTopic = topic;
            mMqttClient.subscribe(topic, qos, null, subActionListener);
        }catch (Exception e){
            e.printStackTrace();
         }
    }

    /**
     * Only logs. A failed subscription is not retried.
     */
    IMqttActionListener subActionListener = new IMqttActionListener(){
        @Override
        public void onSuccess(IMqttToken asyncActionToken) {
            Log.d(TAG, "=====Subscribe mqtt server success======");
        }

        @Override
        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
            if(exception != null){
                Log.d(TAG,"====Subscribe mqtt server failed, failed reason :" + exception.getMessage() + "========");
            }
        }
    };

    @Override
    public void mqttDisconnect() {
        // Set before disconnecting, so the resulting connection loss does not trigger a reconnect.
        isDisconnect = true;
        mqttHelper.disconnect();
    }

    @Override
    public void mqttUnSubscribe(String topic) {
        try{
            mMqttClient.unsubscribe(topic);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void mqttReconnect() {
        // Skipped when no client exists yet or the helper reports a request in progress, which
        // prevents overlapping reconnects.
        if(mMqttClient != null && !mqttHelper.isRequest()){
            mqttHelper.disconnect();
            mMqttClient = mqttHelper.reconnect();
        }
    }
}
