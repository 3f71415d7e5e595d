/*
 * Declares two nested interfaces for JSON events: a Service that registers Customers by
 * message-type string, and a Customer that receives posted messages.
 */
package com.jalrovik.jsbridge.obser;

import org.json.JSONObject;

/**
 * 事件订阅-发布框架
 */
public interface JSEventObserver {

    interface Service {
        void registerCustomer(String msgType, Customer cst);

        void unRegisterCustomer(String msgType);

        void unRegisterAllCustomer();

        void notify(String msgType, JSONObject jsonMsg);
    }

    interface Customer {
        void postEvent(JSONObject jsonMsg);
    }
}
