/*
 * Singleton fan-out of integer event types: each dispatch wraps the type and optional bundle in
 * one DQLiveEvent shared by every subscriber, called in subscription order on the caller's thread.
 */
package com.duanqu.qupai.logger.event;

import android.os.Bundle;

import com.duanqu.qupai.sdk.qupailiverecord.event.DQLiveEvent;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-process bus for recorder and stream events. Events are delivered synchronously on the
 * dispatching thread.
 */
public class LiveEventBus {

    public interface EventSubscriber {
        void onEvent(DQLiveEvent event);
    }

    private static final LiveEventBus INSTANCE = new LiveEventBus();

    /**
     * Subscribers may be added or removed during a dispatch; the loop walks the snapshot taken
     * when it began, so a new subscriber misses the current event.
     */
    private final CopyOnWriteArrayList<EventSubscriber> mSubscribers = new CopyOnWriteArrayList<>();

    private LiveEventBus() {
    }

    public static LiveEventBus getInstance() {
        return INSTANCE;
    }

    public void subscribe(EventSubscriber subscriber) {
        // Subscribing the same object twice still delivers each event once.
        mSubscribers.addIfAbsent(subscriber);
    }

    public void unsubscribe(EventSubscriber subscriber) {
        mSubscribers.remove(subscriber);
    }

    /**
     * @param data may be null
     */
    public void dispatchEvent(int eventType, Bundle data) {
        DQLiveEvent event = new DQLiveEvent(eventType, data);
        for (EventSubscriber s : mSubscribers) {
            // An exception from one subscriber stops delivery to the later ones and reaches the
            // dispatcher.
            s.onEvent(event);
        }
    }
}
