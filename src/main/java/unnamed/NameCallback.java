/*
 * Single-method callback, so background work can report back without knowing its caller.
 */
package unnamed;

/**
 * One-argument result callback of the background calls; a null result means the call failed.
 */
public interface NameCallback {
    void onResult(Object result);
}
