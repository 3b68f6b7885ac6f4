// Stand-in for com.gang.glib.bean.Event: an EventBus message carrying one value.
package com.gang.glib.bean;

public class Event<T> {
    private final T data;

    public Event(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
