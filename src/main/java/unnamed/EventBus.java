/*
 * Keeps listeners in the order they were added and, on dispatch, wraps the event name and data in
 * one Property that is passed to each listener's onResult in turn.
 */
package unnamed;

import java.util.Vector;

public final class EventBus {
    private Vector listeners = new Vector();

    public final Vector getListeners() {
        return listeners;
    }

    public final void addListener(ResultListener2 l) {
        listeners.addElement(l);
    }

    public final void dispatch(String event, Object data) {
        Property result = new Property(event, data);
        for (int i = 0; i < listeners.size(); i++) {
            ((ResultListener2) listeners.elementAt(i)).onResult(result);
        }
    }
}
