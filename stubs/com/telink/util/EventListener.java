// Stand-in for the Telink BLE mesh SDK's event listener (com.telink.util.EventListener).
package com.telink.util;

public interface EventListener<T> {

    void performed(Event<T> event);
}
