/*
 * Service locator keyed by Class. keys and values are parallel Vectors that share indices, so the
 * key at index i maps to the value at i. put and register store services and get looks them up.
 * Any service that is itself a BaseApi is also kept in updatables, and both update overloads
 * forward to those services in insertion order. drainWaiters walks the values, releasing
 * CareerListener services and pausing briefly after each non-null entry.
 */
package unnamed;

import java.util.Vector;

public final class ServiceRegistry extends BaseApi {
  private Vector values;
  private Vector keys;
  private Vector updatables;

  public ServiceRegistry() {
    this.values = new Vector();
    this.keys = new Vector();
    this.updatables = new Vector();
  }

  /**
   * Linear indexOf over keys; an unregistered type returns null.
   */
  public final Object get(Class type) {
    int index;
    if((index = this.keys.indexOf(type)) >= 0) {
      return this.values.elementAt(index);
    }

    return null;
  }

  /**
   * Replacing keeps the existing slot, stops updating the old service and returns it. A new key
   * returns null.
   */
  public final Object put(Class type, Object service) {
    Object previous = null;
    if(this.keys.contains(type)) {
      int index = this.keys.indexOf(type);
      previous = this.values.elementAt(index);
      this.values.setElementAt(service, index);
      // Dropping the old service from updatables before the new one may be added keeps a replaced
      // service from being updated alongside its successor.
      this.updatables.removeElement(previous);
    } else {
      this.keys.addElement(type);
      this.values.addElement(service);
    }

    // A BaseApi service stored under two different keys is added twice and is then updated twice
    // per pass.
    if(service instanceof BaseApi) {
      this.updatables.addElement(service);
    }

    return previous;
  }

  public final void drainWaiters() {
    int count = this.values.size();

    for(int index = 0; index < count; ++index) {
      Object service;
      if((service = this.values.elementAt(index)) != null) {
        if(service instanceof CareerListener) {
          ((CareerListener)service).release();
        }

        try {
          Thread.yield();
          // The yield plus a 5 ms sleep per service gives other threads time to run; any
          // interruption is swallowed.
          Thread.sleep(5L);
        } catch (Exception e) {
          ;
        }
      }
    }

  }

  public final void register(Object service) {
    // Keyed by the runtime class, so get must be called with that concrete class, not an interface
    // or a superclass.
    this.put(service.getClass(), service);
  }

  protected final void update() {
    for(int index = 0; index < this.updatables.size(); ++index) {
      ((BaseApi)this.updatables.elementAt(index)).update();
    }

  }

  protected final void update(float delta) {
    for(int index = 0; index < this.updatables.size(); ++index) {
      ((BaseApi)this.updatables.elementAt(index)).update(delta);
    }

  }
}
