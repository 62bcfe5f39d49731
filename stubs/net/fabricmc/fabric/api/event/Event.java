// Stand-in for Fabric API's Event: keeps what register is given, for the host to call.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    /**
     * listeners() is not in Fabric API, which fires its events through invoker().
     */
    public List<T> listeners() {
        return listeners;
    }
}
