// Stand-in for the Telink BLE mesh SDK's event base class (com.telink.util.Event): a typed event.
package com.telink.util;

public class Event<T> {

    protected final T type;

    public Event(T type) {
        this.type = type;
    }

    public T getType() {
        return type;
    }
}
