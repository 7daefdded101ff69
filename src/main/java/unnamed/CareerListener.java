/*
 * Implementations free whatever they hold when release is called.
 */
package unnamed;

/**
 * A service that ServiceRegistry.drainWaiters releases once every update.
 */
public interface CareerListener {
    void release();
}
