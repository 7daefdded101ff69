/*
 * Base of the game's services and screens that talk by named events. Each one is a publisher, with
 * its own listener list, and also a listener, through the empty onResult that subclasses override.
 * Links are made by looking services up in GameApp.registry, so the registry must be filled before
 * attach runs. The empty release and update hooks are there for subclasses to override.
 */
package unnamed;

import java.util.Vector;

/**
 * Named events between services. attach makes this object a listener of a registered service;
 * fireEvent hands a Property to every listener, in the order they attached.
 */
public class EventDispatcher implements ResultListener2 {
    private final Vector listeners = new Vector();

    public final void addListener(ResultListener2 listener) {
        // Adding the same listener twice is ignored, so each listener hears an event once.
        if (!listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    /**
     * Listens to the service registered under type. A type with no service is skipped.
     */
    protected final void attach(Class type) {
        Object service = GameApp.registry.get(type);
        if (service instanceof EventDispatcher) {
            ((EventDispatcher) service).addListener(this);
        }
    }

    protected final void attachAll(Class[] types) {
        for (int i = 0; i < types.length; ++i) {
            attach(types[i]);
        }
    }

    /**
     * Stops listening to the services of types; a screen that attached calls it when it is left.
     */
    protected final void detachAll(Class[] types) {
        for (int i = 0; i < types.length; ++i) {
            Object service = GameApp.registry.get(types[i]);
            if (service instanceof EventDispatcher) {
                ((EventDispatcher) service).listeners.removeElement(this);
            }
        }
    }

    protected final void fireEvent(String event, Object data) {
        Property property = new Property(event, data);
        // The size is read on each pass, so a listener added while an event is being dispatched is
        // told as well.
        for (int i = 0; i < listeners.size(); ++i) {
            ((ResultListener2) listeners.elementAt(i)).onResult(property);
        }
    }

    public void onResult(Property event) {
    }

    public void release() {
    }

    protected void update() {
    }

    protected void update(float delta) {
    }
}
