/*
 * Routes JSON events by message type to the one customer registered for it; registering again
 * replaces the earlier customer, and events of an unregistered type are dropped.
 */
package com.jalrovik.jsbridge.obser;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** The bridge's event bus: one customer per message type. */
public class EventHandler implements JSEventObserver.Service {
    private static final EventHandler INSTANCE = new EventHandler();
    private final Map<String, JSEventObserver.Customer> customers = new HashMap<>();

    public static EventHandler getInstance() { return INSTANCE; }

    @Override public synchronized void registerCustomer(String msgType, JSEventObserver.Customer cst) { customers.put(msgType, cst); }
    @Override public synchronized void unRegisterCustomer(String msgType) { customers.remove(msgType); }
    @Override public synchronized void unRegisterAllCustomer() { customers.clear(); }

    @Override
    public void notify(String msgType, JSONObject jsonMsg) {
        JSEventObserver.Customer customer;
        // Only the lookup holds the lock, so other threads can change customers while postEvent
        // runs.
        synchronized (this) { customer = customers.get(msgType); }
        if (customer != null) customer.postEvent(jsonMsg);
    }
}
